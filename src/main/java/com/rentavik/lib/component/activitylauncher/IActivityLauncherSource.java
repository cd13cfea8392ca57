package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * A source of an activity to launch, with the callbacks of its launch.
 */
public interface IActivityLauncherSource {

    public void beforeLaunch();

    public Intent getIntent();

    public boolean isAllowedToLaunch();

    public void onFailToLaunch(String reason);

    public void onSuccesToLaunch();

    public void onActivityNotFound(String message);
}
