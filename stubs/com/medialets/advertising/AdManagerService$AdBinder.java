package com.medialets.advertising;

import android.os.Binder;

/**
 * Stand-in for the Medialets SDK's service binder (the SDK is not served).
 */
public class AdManagerService$AdBinder extends Binder {
    private final AdManagerService mService;

    AdManagerService$AdBinder(AdManagerService service) {
        mService = service;
    }

    public AdManagerService getService() {
        return mService;
    }
}
