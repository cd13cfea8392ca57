/*
 * Callbacks that ElmeliaJSInterface forwards: return to app, replay, play a video URL.
 */
package com.elmelia.client.android;

interface ElmeliaJSInterface$ElmeliaJSInterfaceListener {
	public void goToApp();

	public void replay();

	public void playVideo(String url);

}
