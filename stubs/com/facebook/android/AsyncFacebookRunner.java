package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's asynchronous graph requests: on a background thread it answers
 * "me" and "me/friends" as JSON from what the test's signIn call set.
 */
public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Unlike the Facebook SDK, which sends each graph request over the network, this stub answers
	 * only "me" and "me/friends" from static test data.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread(() -> {
			if (!facebook.isSessionValid()) {
				listener.onFacebookError(new FacebookError("no valid session"), null);
			} else if (graphPath.equals("me")) {
				listener.onComplete(Facebook.getUser().toString(), null);
			} else if (graphPath.equals("me/friends")) {
				try {
					listener.onComplete(new JSONObject().put("data", Facebook.getFriends()).toString(), null);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
			} else {
				listener.onFileNotFoundException(new FileNotFoundException(graphPath), null);
			}
		}, "AsyncFacebookRunner").start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
