package com.medialets.advertising;

import android.app.Activity;

/**
 * Stand-in for the Medialets SDK's ad manager (the SDK is not served): it keeps the activity the
 * ads show in, while started, and the listener that {@link AdManagerService}'s sync reports to.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private Activity mCurrentActivity;
    private AdManager$SyncListener mSyncListener;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public void start(Activity activity) {
        mCurrentActivity = activity;
    }

    public void resume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void stop(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    public void setSyncListener(AdManager$SyncListener listener) {
        mSyncListener = listener;
    }

    Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    AdManager$SyncListener getSyncListener() {
        return mSyncListener;
    }
}
