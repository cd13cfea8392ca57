package com.greystripe.android.sdk;

/**
 * Stand-in for the Greystripe SDK (not served). Its ad server can't be reached, so no
 * interstitial is ever fetched and none is ready.
 */
public class GSSDK {

    public boolean isAdReady() {
        return false;
    }
}
