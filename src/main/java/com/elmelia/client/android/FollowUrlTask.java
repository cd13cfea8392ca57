package com.elmelia.client.android;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import com.elmelia.client.android.Elmelia.VLog;

/**
 * A simple HTTP task that follows URLs. This class extends
 * {@link ThreadTask} and is designed to execute many URLs in a serial manner.
 */
class FollowUrlTask extends ThreadTask {

	@Override
	public Object doInBackground(Object... params) {
		// The cast needs the task to be run with a String[]; any other array type throws
		// ClassCastException.
		return doInBackground((String[]) params);
	}

	/**
	 * Opens each of the given URLs in turn.
	 */
	public Void doInBackground(String... urls) {
		for (String url : urls) {
			try {
				VLog.d(this, "FOLLOWING URL = " + url);
				URL requestURL = new URL(url);
				URLConnection conn = requestURL.openConnection();
				// reading forces the request to be sent
				InputStream in = conn.getInputStream();
				in.read();
				in.close();
			} catch (Exception e) {
				// A failing URL is logged and skipped, so later URLs are still followed.
				VLog.i(this, "Exception while following URL connection " + e
						+ " - " + url);
			}
		}

		return null;
	}
}
