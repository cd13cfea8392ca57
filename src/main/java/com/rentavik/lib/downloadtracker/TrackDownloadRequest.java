package com.rentavik.lib.downloadtracker;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.network.request.RentavikRequestTask;
import com.rentavik.lib.util.Utils;

/**
 * Reports the install of an application to the server, once: after a report the server has
 * answered, later requests for the same application send nothing and call nobody back.
 */
public class TrackDownloadRequest extends RentavikRequestTask {
    private final SharedPreferences mPreferences;
    private final String mKey;

    public TrackDownloadRequest(String applicationId, Context context, String publisher) {
        super(null, trackUri(applicationId, context, publisher), null, null);
        mPreferences = context.getSharedPreferences("rentavik_tracking", Context.MODE_PRIVATE);
        mKey = "installed_" + applicationId;
    }

    private static String trackUri(String applicationId, Context context, String publisher) {
        // Utils.init must run before getDeviceId. This runs inside the super call, before the
        // constructor body.
        Utils.init(context);
        return UriConstants.TRACK_DOWNLOAD_URI + "?pub=" + publisher + "&appId=" + applicationId
                + "&deviceId=" + Utils.getDeviceId();
    }

    @Override
    protected Object doInBackground(Void... params) {
        // Once marked, no request is sent, so neither background callback runs and the null result
        // gets no UI callback.
        return mPreferences.getBoolean(mKey, false) ? null : super.doInBackground(params);
    }

    @Override
    protected Object parse(String body) {
        // parse is reached only on a 200 answer, so only a report the server answered is marked.
        mPreferences.edit().putBoolean(mKey, true).commit();
        return super.parse(body);
    }
}
