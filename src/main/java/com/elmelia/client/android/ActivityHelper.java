/*
 * Abstract base for objects that run a video or interstitial ad inside a host Activity. Subclasses
 * build the ad UI and receive the Activity's lifecycle, key and result callbacks, using the
 * activity, ad type and ad code given at construction.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * ActivityHelper for video and interstitial.
 */
abstract class ActivityHelper {

	Activity activity;
	String adType;
	int adCode;

	ActivityHelper(Activity activity, String adType, int adCode) {
		this.activity = activity;
		this.adType = adType;
		this.adCode = adCode;
	}

	/**
	 * Leaves activity and adType null and adCode zero.
	 */
	ActivityHelper() {
	}

	/**
	 * setup ui for ads.
	 * 
	 */
	abstract void setupLayout();

	abstract Dialog onCreateDialog(int id);

	/*
	 * Activity related callbacks
	 */
	abstract void onUserLeaveHint();

	abstract boolean onKeyDown(int keyCode, KeyEvent event);

	abstract void onPause();

	abstract void onStop();

	abstract void onDestroy();

	abstract void onResume();

	abstract void onStart();

	abstract void setExitStatus(boolean status);

	abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	abstract String getAdType();

}
