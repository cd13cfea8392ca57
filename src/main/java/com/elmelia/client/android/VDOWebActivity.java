/*
 * onCreate builds an InterstitialHelper from the Intent's adCode and calls setupLayout before any
 * lifecycle call reaches the helper. It then stores this activity in the shared
 * VDO.currentActivity. onDestroy runs the helper's own onDestroy and then clears the field, which
 * sends every later callback down the finish path.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Full-screen Activity that shows an interstitial web ad. The lifecycle events
 * are forwarded to the ActivityHelper; the activity finishes itself when no
 * helper is present.
 */
public class VDOWebActivity extends Activity {
	protected ActivityHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Elmelia.VLog.d(this, "Activity onCreate()");

		// getExtras() returns null when the Intent carries no extras, which makes this throw;
		// getInt gives 0 if "adCode" is absent.
		helper = new InterstitialHelper(this, "interstitial", getIntent().getExtras().getInt("adCode"));

		helper.setupLayout();

		VDO.currentActivity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Elmelia.VLog.d(this, "Activity onStart()");

		if (helper == null)
			finish();
		else
			helper.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (helper == null)
			finish();
		else {
			helper.onPause();
			// Logged after the helper has paused.
			Elmelia.VLog.d(this, "Activity onPause()");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Elmelia.VLog.d(this, "Activity onStop()");
		if (helper == null)
			finish();
		else
			helper.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Elmelia.VLog.d(this, "Activity onResume()");
		if (helper == null)
			finish();
		else
			helper.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Elmelia.VLog.d(this, "Configuration change received for " + newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (helper == null) {
			finish();
			// Returning false reports the key as unhandled when there is no helper.
			return false;
		} else
			return helper.onKeyDown(keyCode, event);
	}

	@Override
	public void onUserLeaveHint() {
		if (helper == null) {
			finish();
		} else
			helper.onUserLeaveHint();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Elmelia.VLog.d(this, "ACTIVITY is being detroyed");
		if (helper != null) {
			helper.onDestroy();
			// With the field cleared, a callback arriving after destruction finishes the activity
			// instead of reaching a destroyed helper.
			helper = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Elmelia.VLog.d(this, "FINISING ACTIVITY requestCOde = " + requestCode + "\tresultCOde = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setExitStatus(boolean status) {
		// Valid only between onCreate and onDestroy; outside that span helper is null and this
		// throws NullPointerException.
		helper.setExitStatus(status);
	}
}
