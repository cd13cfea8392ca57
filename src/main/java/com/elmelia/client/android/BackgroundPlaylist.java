package com.elmelia.client.android;

import android.content.Context;

import java.net.URL;
import java.net.URLConnection;
import java.util.EnumMap;
import java.util.Map;

import com.elmelia.client.android.Elmelia.AdType;
import com.elmelia.client.android.Elmelia.TrackerType;
import com.elmelia.client.android.Elmelia.VLog;

/**
 * 
 * Class used for making playlist calls in background and setting up tracker
 * urls.
 * 
 */
class BackgroundPlaylist implements Runnable {

	/** The background thread. */
	private Thread thd = null;

	/** The single instance. */
	private static BackgroundPlaylist instance = null;

	/** The m ctx,to store the reference of the context. */
	private Context mCtx = null;

	/** The apiKey. */
	private String apiKey = null;

	/** The object mutex. */
	private static final Object objMutex = new Object();

	/**
	 * Returns instance for the class to make play list calls.
	 * 
	 * @param ctx
	 *            - the ctx
	 * @param apiKey
	 *            - the API key
	 * @return the instance
	 */
	static synchronized BackgroundPlaylist getInstance(Context ctx,
			String apiKey) {
		// One shared instance; later calls replace the API key and restart the thread if it has
		// finished.
		if (instance == null) {
			instance = new BackgroundPlaylist(ctx, apiKey);
		}
		instance.apiKey = apiKey;

		// Every call after the first, when the thread has terminated, runs a new playlist fetch
		// with the latest key.
		instance.revive(ctx);

		return instance;

	}

	private BackgroundPlaylist(Context ctx, String apiKey) {
		this.mCtx = ctx;
		this.apiKey = apiKey;

		thd = new Thread(this);
		thd.start();

	}

	/**
	 * starts the background thread if it is not running.
	 */
	private void revive(Context ctx) {
		// The context is only replaced when a new thread starts, so a running fetch keeps its old
		// context.
		if (thd == null || thd.getState() == Thread.State.TERMINATED) {
			this.mCtx = ctx;
			thd = new Thread(this);
			thd.start();
		}
		synchronized (objMutex) {
			objMutex.notifyAll();
		}
	}

	@Override
	public void run() {
		VLog.d(this, "run method called on thread:" + thd.getId());
		try {
			fetchPlayList();
		} catch (Exception e) {
			VLog.d(this, "Exception in background thread: "+ Elmelia.getExceptionStack(e)+e);
		}
	}

	private boolean fetchPlayList() {
		boolean success = true;
		boolean retval = true;
		try {
				VLog.d(this, "Starting plist download");
				String urlString = VDOCommons.getPlaylistUrl(apiKey, mCtx);
				VLog.v(this, "PL url = " + urlString);
				URLConnection connection = new URL(urlString).openConnection();
				// Only a read timeout of 3 s is set; connecting has no explicit timeout.
				connection.setReadTimeout(3000);
				try {
					PropertyList.initialize(connection.getInputStream());
					// Modify the tracker urls
					createTrackers(PropertyList.getConfiguration("basetracker"));

				} 
				catch (Exception e) {
					success = false;
					retval = false;
					VLog.d(this,"Exception in background thread in function fetchPlayList:  "+ Elmelia.getExceptionStack(e)+e);
				}
		} 
		catch (Exception e) {
			success = false;
			retval = false;
			VLog.d(this,"Exception in background thread in function fetchPlayList:  "+ Elmelia.getExceptionStack(e)+e);
		} 
		finally {
			// The result is false only if an exception occurred in either try block.
			if (success == true) {
				retval= true;
			} else {
				retval= false;
			}
		}
		return retval;

	}

	@SuppressWarnings("unchecked")
	/**
	 * it creates the tracker urls,fills the relevant strings with variables and updates the plist.
	 */
	void createTrackers(String baseTrackerString) {

		// One tracker map per ad type, stored under "<adtype>tracker"; a null base string stores
		// null values.
		for (AdType adType : AdType.values()) {
			EnumMap<TrackerType, String> trackerMap = new EnumMap<TrackerType, String>(
					TrackerType.class);

			Map<String, String> templateMap = Elmelia.createInitReplaceMap(
					"na", "na", adType, "apiKey");

			for (TrackerType trackerType : TrackerType.values()) {
				Elmelia.updateReplaceMap(templateMap, trackerType);

				String trackerUrl = null;

				if (baseTrackerString != null) {
					trackerUrl = Elmelia.replaceVars(baseTrackerString,
							templateMap);

				}

				trackerMap.put(trackerType, trackerUrl);
				String key = adType.toString().concat("tracker");
				VLog.d(this, "Created tracker :" + key + "And value :"
						+ trackerMap);
				// The same map is stored again after each tracker type is added, so the final map
				// holds all types.
				PropertyList.setPropertyValueForKey(key, trackerMap);
			}
		}
	}

}
