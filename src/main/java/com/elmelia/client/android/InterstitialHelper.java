/*
 * Shows a full-screen interstitial ad in the host Activity. setupLayout removes the title bar and
 * sets full screen, then 100 ms later builds the views: either a splash image plus a Handler
 * published as VDO.splashHandler that later swaps in the ad, or the VDOWebViewClient straight from
 * the intent extras. onExitAnimationEnd records the status, clears the banner or ad object state
 * and finishes the activity; onDestroy then delivers that status through
 * VDOCommons.invokeCallback.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

class InterstitialHelper extends ActivityHelper implements VDOWebViewClient.animationEndListener {

	ImageView splashImage;

	VDOWebViewClient mywebView;

	/**
	 * Passed to invokeCallback in onDestroy; false unless onExitAnimationEnd or setExitStatus sets
	 * it.
	 */
	boolean status;

	/**
	 * Shadows the base class field; the constructor sets both to the same Activity.
	 */
	Activity activity;

	InterstitialHelper(Activity activity, String adType, int adCode) {
		super(activity, adType, adCode);
		this.activity = activity;

	}

	@Override
	void setupLayout() {

		// Window features must be requested before content is set, so the views are created
		// afterwards.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				createViews();
			}
		}, 100);

	}

	void createViews() {
		// A pending dismiss closes the activity with status false before anything is shown, and
		// clears the flag.
		if (VDO.dismiss) {
			VDO.dismiss = false;
			onExitAnimationEnd(false);
			return;
		}

		Bundle extras = activity.getIntent().getExtras();

		String start = (String) extras.get("startWithSplash");
		// Only the value "1" shows the splash; a missing or other value loads the ad from these
		// extras at once.
		if (start != null && start.equals("1")) {
			splashImage = new ImageView(activity.getApplicationContext());
			splashImage.setImageBitmap(VDO.splashImage);
			splashImage.setScaleType(ScaleType.FIT_XY);
			VDO.splashImage = null;
			RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			splashImage.setLayoutParams(adsLayoutParams);
			splashImage.setBackgroundColor(Color.RED);
			activity.setContentView(splashImage);
			createHandler();

		} else {
			updateActivityUI(extras);
		}
	}

	private void createHandler() {
		VDO.splashHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Swaps the splash for the ad, using the Bundle in msg.obj.
				case VDOCommons.MESSAGE_DISMISS_SPLASH: {
					splashImage.setVisibility(View.GONE);
					Bundle data = (Bundle) msg.obj;
					updateActivityUI(data);
				}
					break;
				// Closes without an ad, first starting a playlist fetch if none has loaded.
				case VDOCommons.MESSAGE_FAILURE_AD_DISMISS_SPLASH: {
					if (!VDO.boLoaded.get()) {
						BackgroundPlaylist.getInstance(activity
								.getApplicationContext(),
								VDO.getApiKey(activity.getApplicationContext()));
					}
					splashImage.setVisibility(View.GONE);
					updateActivityUI(null);

				}
					break;
				default:
					break;
				}
			}
		};
	}

	final void updateActivityUI(Bundle extras) {
		// Null extras, as sent on ad failure, end the activity with status false.
		if (extras == null) {
			onExitAnimationEnd(false);
			return;
		}

		String type = (String) extras.get("FormatType");
		// Any other format type sets no content and leaves the activity open.
		if (type.equals("interstitial")) {
			mywebView = new VDOWebViewClient(activity, extras, this);
			activity.setContentView(mywebView);
		}

	}

	@Override
	Dialog onCreateDialog(int id) {

		return null;
	}

	@Override
	void onDestroy() {
		// Reports the recorded status, then clears kTempLinearAds and VDO.currentActivity.
		VDOCommons.invokeCallback(null, adCode, status, true);
		PropertyList.setPropertyValueForKey("kTempLinearAds", null);
		VDO.currentActivity = null;
	}

	@Override
	boolean onKeyDown(int keyCode, KeyEvent event) {
		// On key down, back steps back in the web view if it has history, otherwise asks the web
		// view to exit, or finishes directly without one; true is returned for every key and
		// action.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				if (mywebView != null) {
					boolean back = mywebView.goBack();
					if (back)
						break;
					mywebView.exitFromActivity(this);
				} else {
					activity.finish();
				}
				break;
			}
			break;
		}
		return true;
	}

	@Override
	void onPause() {

	}

	@Override
	void onUserLeaveHint() {

	}

	@Override
	void onStop() {

	}

	@Override
	void onResume() {

	}

	@Override
	void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onExitAnimationEnd(boolean status) {
		this.status = status;
		// A banner ad clears the current banner view's expanded state; any other ad code clears
		// the current ad object's playing flag.
		if (adCode == VDO.AD_TYPE_BANNER)
			VDO.currentBannerView.setExpandState(false);
		else {
			VDO.currentAdObject.setPlayingstate(false);
		}
		activity.finish();

	}

	@Override
	void onStart() {

	}

	@Override
	String getAdType() {

		return null;
	}

	@Override
	public void onEnterAnimationEnd(Bundle data) {

		// When isClick is "1" the click URL is loaded with the flag true; otherwise the ad markup
		// in AdData is loaded with false.
		String adData = (String) data.get("AdData");

		String click = (String) data.get("isClick");
		if (click != null && click.equals("1")) {
			String clickUrl = (String) data.get("clickurl");
			mywebView.loadAdData(clickUrl, true);
		} else {
			mywebView.loadAdData(adData, false);
		}
	}

	@Override
	void setExitStatus(boolean status) {
		this.status = status;

	}

}
