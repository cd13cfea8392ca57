package com.rentavik.lib.network.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by {@link RequestManager#initRquestManager(Context)} for connectivity changes; logs
 * the new connection. The watched views have no network hook to be told through.
 */
class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // It only logs, so no failed request is retried when the connection comes back.
        RequestManager.LOG.logInfo(TAG, "Network changed: {0}, online {1}, {2} views watched",
                RequestManager.getConnectionInfo(), Boolean.valueOf(RequestManager.isOnline()),
                Integer.valueOf(RequestManager.VIEWS.size()));
    }
}
