/*
 * Receives the lifecycle adaptor's forwarded Medialets events and reports load outcomes to the
 * owning adaptor's listener under the "medialets" network name. It holds the adaptor only weakly,
 * so each outcome callback first checks that the adaptor still exists, and only logs if it has
 * been collected. Finish-loading and interstitial-dismissed events are only logged.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import com.medialets.advertising.AdView;
import com.medialets.advertising.AdView$AdListener;

import java.lang.ref.WeakReference;

class MedialetsAdaptor$MedialetsListener implements AdView$AdListener {

    /**
     * Weak, so this listener, held through the lifecycle adaptor that is set on the banner, does
     * not keep the adaptor alive.
     */
    private final WeakReference mAdaptor;

    private static final String LOG_TAG = "MedialetsListener";

    MedialetsAdaptor$MedialetsListener(MedialetsAdaptor adaptor) {
        mAdaptor = new WeakReference(adaptor);
    }

    public void onAdVisible(AdView adView) {
        MedialetsAdaptor adaptor = (MedialetsAdaptor) mAdaptor.get();
        if (adaptor == null) {
            MedialetsAdaptor.LOG.logDebug(LOG_TAG, MedialetsAdaptor.MEDIALETS_ADAPTOR_COLLECTED_BY_GC);
        } else {
            // Marks the banner as shown, which lets stop() dismiss and drop it; getNewAd() clears
            // the flag again for the next ad.
            adaptor.mShouldBeDestroyed = true;
            adaptor.getAdaptorListener().didLoad(MedialetsAdaptor.NETWORK_NAME, false);
        }
    }

    public void onFinishedLoadingView(AdView adView) {
        MedialetsAdaptor.LOG.logDebug(LOG_TAG, "onFinishedLoadingView");			
    }

    public void onInterstitialDismissed(AdView adView) {
        MedialetsAdaptor.LOG.logDebug(LOG_TAG, "onInterstitialDismissed");			
    }

    public void onNoAdsAvailable(AdView adView) {
        MedialetsAdaptor adaptor = (MedialetsAdaptor) mAdaptor.get();
        if (adaptor == null) {
            MedialetsAdaptor.LOG.logDebug(LOG_TAG, MedialetsAdaptor.MEDIALETS_ADAPTOR_COLLECTED_BY_GC);
        } else {
            adaptor.getAdaptorListener().failedToLoad(MedialetsAdaptor.NETWORK_NAME, false,
                "No ads available");
        }
    }
}
