package com.prirevik.flyer;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Initialises crash reporting before anything can report to it.
 */
@ReportsCrashes(formKey = "")
public class FlyerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so crashes are caught from the start.
		ACRA.init(this);
	}
}
