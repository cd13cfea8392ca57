package com.rentavik.lib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean$ResponseData;

/**
 * Keeps the last ad response of a publisher so that it can be shown again after a restart. A
 * response expires at the earliest {@code expiresAfter} (seconds from saving) of its ads; one with
 * no such value does not expire.
 */
public class ResponseSaver {
    private static final String EXPIRY_KEY = "expiry";

    private final ObjectSaveLoadHandler mFileHandler;
    private final SharedPreferences mPreferences;

    public ResponseSaver(Context appContext, String publisherId) {
        mFileHandler = new ObjectSaveLoadHandler(appContext, "last_response_" + publisherId);
        mPreferences = appContext.getSharedPreferences("rentavik_response_" + publisherId,
                Context.MODE_PRIVATE);
    }

    /** @return true while a saved response has not expired; reads no file */
    public boolean isAllowedToLoad() {
        // With no expiry saved this reads 0, so nothing loads before the first save.
        return System.currentTimeMillis() < mPreferences.getLong(EXPIRY_KEY, 0);
    }

    /** @return the saved response, or null when there is none or it has expired */
    public Object loadLastResponse() {
        return isAllowedToLoad() ? mFileHandler.load() : null;
    }

    public void saveResponse(ResponseBean response) {
        // Stays Long.MAX_VALUE when no ad has expiresAfter, so the response never expires.
        long expiry = Long.MAX_VALUE;
        ResponseBean$ResponseData[] data = response.getData();
        for (int i = 0; data != null && i < data.length; i++) {
            Long expiresAfter = data[i].getExpiresAfter();
            if (expiresAfter != null) {
                // E.g. saved at t ms with ads expiring after 60 and 300 s, the expiry is t +
                // 60000.
                expiry = Math.min(expiry, System.currentTimeMillis() + expiresAfter.longValue() * 1000);
            }
        }
        mFileHandler.save(response);
        mPreferences.edit().putLong(EXPIRY_KEY, expiry).commit();
    }
}
