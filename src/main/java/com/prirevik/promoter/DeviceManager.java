package com.prirevik.promoter;

import android.content.Context;

import com.prirevik.promoter.pref.PreferenceManager;

import java.util.UUID;

/**
 * The id this install reports for its device: made once, then kept in the promoter's preferences.
 */
public class DeviceManager {

	private static final String DEVICE_ID_KEY = "DEVICE_ID";

	private final PreferenceManager preference;

	public DeviceManager(Context context) {
		preference = new PreferenceManager(context);
	}

	/**
	 * The first call makes a random UUID and stores it; every later call returns the stored one,
	 * so the id lasts as long as the preferences do.
	 */
	public String getDeviceID() {
		String id = preference.getString(DEVICE_ID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preference.setString(DEVICE_ID_KEY, id);
		}
		return id;
	}
}
