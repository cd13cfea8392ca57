/*
 * Builds an ad request URL from the ad object's type, the API key and banner options, then fetches
 * it on one thread while a waitThread waits up to the timeout. The fetch thread stores the
 * response body in fetchedData and sets threadStatus. The waitThread reads that flag once, sends
 * the ato tracker on failure, reports the result to the fetch listener and, on success, hands the
 * body to a new VDOParser. Construct the helper, then call fetchAdsFromServer once.
 */
package com.elmelia.client.android;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

import com.elmelia.client.android.VDOParser.AdParseEventListener;
import com.elmelia.client.android.Elmelia.TrackerType;
import com.elmelia.client.android.Elmelia.VLog;

public class AdsFetchHelper implements Runnable {

	// Request data
	private URL requestURL;
	String strURL;
	double timeOut;
	Thread thd;
	String adType;

	// Fetched data
	HttpResponse response = null;
	BufferedReader in;
	/**
	 * Volatile so the waitThread sees what the fetch thread writes; it stays false unless the
	 * whole body was read.
	 */
	volatile boolean threadStatus;
	// Set by whichever thread sends the timeout tracker first, so a fetch counts once.
	final AtomicBoolean timeoutTracked = new AtomicBoolean();
	boolean messageSent;
	String fetchedData = null;
	AdFetchEventListener adEventlistener;
	AdParseEventListener adParseEventlistener;
	String bannerSize;

	/**
	 * adType is preappvideo by default, or vdobanner or inappvideo by the object's type; banners
	 * also append bannerSize and locbot, e.g. size 320x50 with locBot 1 adds
	 * &bannerSize=320x50&locbot=1. Any exception is logged, which can leave thd and strURL unset.
	 */
	AdsFetchHelper(VDOAdObject adObject, double requestTimeOut, String apiKey,
			int locBot, String bannerSize, AdFetchEventListener adEventlistener,
			AdParseEventListener parseEventListener) {
		try {
			// Form the request URL from the api key
			String baseURI = new String(VDOCommons.AD_FETCH_URI);
			adType = "preappvideo";

			if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_BANNER) {
				adType = "vdobanner";
				this.bannerSize = new String(bannerSize);
			} else if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_IN_APP_VIDEO) {
				adType = "inappvideo";

			}

			baseURI = String.format(
					"%s&caller=vdosdk&adFormat=%s&ak=%s&version=1.0&fullscreen=1&showClose=0&vdo=1&container=androidWeb&sleepAfter=0",
					baseURI, adType, apiKey);
			if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_BANNER) {
				baseURI = String.format("%s&bannerSize=%s&locbot=%d",
						baseURI, bannerSize, locBot);

			}

			// Timeout in seconds
			timeOut = requestTimeOut;
			// Created unstarted; fetchAdsFromServer starts it.
			thd = new Thread(this);
			this.adEventlistener = adEventlistener;
			this.adParseEventlistener = parseEventListener;
			strURL = baseURI;
			VLog.d(this, "URL request is " + strURL);

			try {
				requestURL = new URL(baseURI);
			} catch (MalformedURLException e) {
				VLog.d(this, "Bad URL: " + requestURL);
			}
		} catch (Exception exp) {
			VLog.d(this, "Exception caught " + exp);
		}

	}

	/**
	 * Starts the fetch and its watcher together; a second call throws IllegalThreadStateException
	 * from thd.start.
	 */
	public void fetchAdsFromServer() {
		thd.start();
		waitThread timerThread = new waitThread(this);
		timerThread.start();
	}

	@Override
	public void run() {

		BufferedReader in = null;
		try {
			threadStatus = false;
			VLog.d(this, "run method called on thread:" + thd.getId());

			HttpGet method = new HttpGet(strURL);
			BasicHttpParams httpParams = new BasicHttpParams();
			DefaultHttpClient client = new DefaultHttpClient(httpParams);
			response = client.execute(method);

			// A non-200 reply returns with threadStatus false, so the waitThread reports failure
			// and sends the ato tracker.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return;
			}

			try {
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				// Every line, the last included, gets the platform separator appended, so a
				// two-line body also ends with a separator.
				String lineSeparator = System.getProperty("line.separator");
				while (true) {
					if ((line = in.readLine()) == null) {
						break;
					}
					buffer.append(line + lineSeparator);
				}
				in.close();

				fetchedData = buffer.toString();
				threadStatus = true;
			} 
			catch (Exception exp) {
				VLog.d(this, "Exception in BufferedReader stream: "+ Elmelia.getExceptionStack(exp)+exp);
			} 
			finally {
				if (in != null) {
					try {
						in.close();
					} 
					catch (Exception exp) {
						VLog.d(this, "Exception in closing stream: "+ Elmelia.getExceptionStack(exp)+exp);
					}
				}
			}
		} 
		catch (Exception exp) {
			// Socket errors send the ato tracker unless the waitThread has already sent it; other
			// errors are only logged.
			if((exp instanceof SocketTimeoutException || exp instanceof SocketException) && !timeoutTracked.getAndSet(true)){
				VDOCommons.updateAndSendTracker(adType,TrackerType.ato);
			}
			VLog.d(this,"Exception in background thread in function fetchAdsFromServer:  "+ Elmelia.getExceptionStack(exp)+exp);
		}
	}

	interface AdFetchEventListener {

		void adDataFetchStatus(boolean status , String adType);

	}

	/**
	 * Waits for the fetch thread up to the timeout, then reports the result
	 * and starts parsing the fetched data.
	 */
	static class waitThread extends Thread {
		final AdsFetchHelper helper;

		waitThread(AdsFetchHelper helper) {
			super();
			this.helper = helper;
		}

		@Override
		public void run() {
			// Read once, so the tracker, the listener and the parse agree.
			boolean status = false;
			try {

				// Seconds to milliseconds, e.g. 2.5 becomes 2500; a result of 0 makes join wait
				// with no limit.
				int timeout = (int) (helper.timeOut * 1000);
				// Wait for AdsFetchHelper for the above timeout
				helper.thd.join(timeout);
				status = helper.threadStatus;
				if (!status && !helper.timeoutTracked.getAndSet(true)) {
					VDOCommons.updateAndSendTracker(helper.adType, TrackerType.ato);
				}
			} catch (InterruptedException e) {
				VLog.d(this, "Exception in class WaitThread: "+ Elmelia.getExceptionStack(e)+e);
			} finally {
				if (helper.in != null) {
					try {
						helper.in.close();
						helper.in = null;
					} catch (Exception exp) {
						VLog.d(this, "Exception in closing stream: "
								+ Elmelia.getExceptionStack(exp) + exp);
					}
				}
				// Runs in finally, so the listener is told even after an interrupt, with status
				// false; it is called on this waiting thread.
				helper.adEventlistener
						.adDataFetchStatus(status, helper.adType);
				if (status) {
					// Parsing also runs on this thread; the body becomes bytes in the platform
					// default charset.
					VDOParser parser = new VDOParser();
					parser.initParser(new ByteArrayInputStream(helper.fetchedData
							.getBytes()), helper.adParseEventlistener);
				}

			}
		}

	}

}
