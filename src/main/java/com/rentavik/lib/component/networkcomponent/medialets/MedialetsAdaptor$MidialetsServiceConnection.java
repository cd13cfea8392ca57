/*
 * Keeps the AdManagerService handed over when the Android service binding connects, and clears it
 * when the binding drops. MedialetsAdaptor reads getService() before each reflective call, so null
 * means the service is not yet connected or has disconnected.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.medialets.advertising.AdManagerService;
import com.medialets.advertising.AdManagerService$AdBinder;

class MedialetsAdaptor$MidialetsServiceConnection implements ServiceConnection {

    private AdManagerService mService;

    private final String mLogTag;

    MedialetsAdaptor$MidialetsServiceConnection(String logTag) {
        mLogTag = logTag;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
        MedialetsAdaptor.LOG.logDebug(mLogTag, "Disconnected from Medialets service.");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be the SDK's AdBinder, or this cast throws ClassCastException.
        mService = ((AdManagerService$AdBinder)service).getService();
        MedialetsAdaptor.LOG.logDebug(mLogTag, "Connected to Medialets service.");
    }

    AdManagerService getService() {
        return mService;
    }
}
