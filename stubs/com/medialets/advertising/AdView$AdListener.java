package com.medialets.advertising;

/**
 * Stand-in for the Medialets SDK's ad listener (the SDK is not served).
 */
public interface AdView$AdListener {

    void onAdVisible(AdView adView);

    void onFinishedLoadingView(AdView adView);

    void onInterstitialDismissed(AdView adView);

    void onNoAdsAvailable(AdView adView);
}
