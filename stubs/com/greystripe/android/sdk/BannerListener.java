package com.greystripe.android.sdk;

/**
 * Stand-in for the Greystripe SDK's banner listener (the SDK is not served).
 */
public interface BannerListener {

    void onFailedToReceiveAd(BannerView view);

    void onReceivedAd(BannerView view);
}
