/*
 * Relays calls from the ad page's JavaScript to the listener given at construction, logging each
 * one at debug level first; loadVideo maps onto playVideo.
 */
package com.elmelia.client.android;

class ElmeliaJSInterface {
	private ElmeliaJSInterface$ElmeliaJSInterfaceListener helper;

	public ElmeliaJSInterface(ElmeliaJSInterface$ElmeliaJSInterfaceListener helper) {
		// Not null-checked, so a null listener fails on the first bridge call.
		this.helper = helper;
	}

	// used from javascript in elmelia video-player
	public void replay() {
		Elmelia.VLog.d(this, "Replaying the VIDEO");
		helper.replay();
	}

	public void goToApp() {
		Elmelia.VLog.d(this, "Skipping to Application");
		helper.goToApp();
	}

	public void loadVideo(String url) {
		Elmelia.VLog.d(this, "Playing the Video from the URL = " + url);
		helper.playVideo(url);
	}
}
