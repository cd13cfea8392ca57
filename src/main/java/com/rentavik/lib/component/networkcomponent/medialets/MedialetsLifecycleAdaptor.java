/*
 * Sits between a Medialets banner's ad listener events and a MedialetsListener. Visibility and
 * no-ads events go through the base class's success and fail with the AdView as the value. The
 * AdView invoke hooks then pass that view on to the wrapped listener's onAdVisible or
 * onNoAdsAvailable, while finish-loading and interstitial-dismissed events are forwarded directly.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.medialets.advertising.AdView;
import com.medialets.advertising.AdView$AdListener;

final class MedialetsLifecycleAdaptor extends AbstractLifecycleAdaptor
    implements AdView$AdListener {

    private final AdView$AdListener mListener;

    MedialetsLifecycleAdaptor(AdView$AdListener listener, String unitId) {
        super(unitId + " MedialetsLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(Object what, Object[] params) {
        // Casting selects the AdView overload; without it this method would call itself.
        invokeFailImpl((AdView) what, params);
    }

    @Override
    protected final void invokeSuccessImpl(Object what, Object[] params) {
        invokeSuccessImpl((AdView) what, params);
    }

    /**
     * Unlike the VDO adaptor, the original AdView is kept and forwarded, and params is ignored.
     */
    protected final void invokeFailImpl(AdView what, Object... params) {
        mListener.onNoAdsAvailable(what);
    }

    protected final void invokeSuccessImpl(AdView what, Object... params) {
        mListener.onAdVisible(what);
    }

    @Override
    public final void onAdVisible(AdView adView) {
        success(adView);
    }

    @Override
    public final void onFinishedLoadingView(AdView adView) {
        mListener.onFinishedLoadingView(adView);
    }

    @Override
    public final void onInterstitialDismissed(AdView adView) {
        mListener.onInterstitialDismissed(adView);
    }

    @Override
    public final void onNoAdsAvailable(AdView adView) {
        fail(adView);
    }

}
