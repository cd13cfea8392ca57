package com.elmelia.client.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import com.elmelia.client.android.Elmelia.VLog;

/**
 * Parses the body of an ad fetch. The server answers with the ad's xhtml markup, which is shown
 * as it is; the display settings stay unset, so the playlist's channel settings apply.
 */
class VDOParser {

	interface AdParseEventListener {

		void adParseStatus(boolean isAdDataParsed, FetchedAdInfo adInfo);

	}

	/**
	 * Reads the whole body and tells the listener once, on the calling thread: (true, info) for
	 * an ad, (false, null) for an empty body or a read error.
	 */
	void initParser(InputStream in, AdParseEventListener listener) {
		FetchedAdInfo adInfo = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1 at end of stream; the stream is not closed here.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Decoded in the platform's default charset.
			String body = out.toString();
			// A blank body means no ad and is reported like a failure.
			if (body.trim().length() != 0) {
				adInfo = new FetchedAdInfo();
				adInfo.adDataString = body;
			}
		} catch (Exception e) {
			VLog.d(this, "Exception while parsing ad data " + e);
		}
		// Also reached after an exception, with adInfo null, so the listener hears exactly once.
		listener.adParseStatus(adInfo != null, adInfo);
	}
}
