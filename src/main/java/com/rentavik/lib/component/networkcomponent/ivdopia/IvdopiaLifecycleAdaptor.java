/*
 * Turns each VDO outcome callback into an ad-type constant and back again. The callback hands
 * VDO.AD_TYPE_PRE_APP_VIDEO, AD_TYPE_IN_APP_VIDEO or AD_TYPE_BANNER to the base class's success or
 * fail. The invoke hooks, which the base class declares, then switch on that constant to call the
 * matching method of the wrapped listener. The SDK's own argument is dropped on that path, so the
 * wrapped listener receives null for the view or ad object.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDO$AdEventListener;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;

/**
 * Bridges Elmelia ad events into the shared lifecycle: outcome callbacks go through success/fail,
 * tap and interstitial callbacks pass straight to the wrapped listener.
 */
final class IvdopiaLifecycleAdaptor extends AbstractLifecycleAdaptor
    implements VDO$AdEventListener {
    /**
     * Downstream listener: outcome events reach it only through the Integer invoke hooks, while
     * tap and interstitial events reach it directly.
     */
    private final VDO$AdEventListener mListener;

    IvdopiaLifecycleAdaptor(VDO$AdEventListener listener, String unitId) {
        // The base tag is the unit id followed by the class name, e.g. unit "u1" gives "u1
        // IvdopiaLifecycleAdaptor".
        super(unitId + " IvdopiaLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(Object what, Object[] params) {
        // The cast is what selects the Integer overload; without it the call would resolve to this
        // same method and recurse.
        invokeFailImpl((Integer) what, params);
    }

    @Override
    protected final void invokeSuccessImpl(Object what, Object[] params) {
        invokeSuccessImpl((Integer) what, params);
    }
    
    /**
     * A null what is ignored, and so is any value other than the three ad-type constants; params
     * is not used.
     */
    protected final void invokeFailImpl(Integer what, Object... params) {
        if(what != null) {
            // The Integer is unboxed for the switch, and the case labels need VDO's ad-type
            // constants to be compile-time int constants.
            switch (what) {
            case VDO.AD_TYPE_PRE_APP_VIDEO:
                mListener.noPreApp(null);
                break;
            case VDO.AD_TYPE_IN_APP_VIDEO:
                mListener.noInApp(null);
                break;
            case VDO.AD_TYPE_BANNER:
                mListener.noBanner(null);
                break;
            }
        }
    }

    protected final void invokeSuccessImpl(Integer what, Object... params) {
        // There is no null check before the switch, which unboxes what, so what must be non-null
        // here.
        switch(what) {
        case VDO.AD_TYPE_PRE_APP_VIDEO:
            mListener.playedPreApp(null);
            break;
        case VDO.AD_TYPE_IN_APP_VIDEO:
            mListener.playedInApp(null);
            break;
        case VDO.AD_TYPE_BANNER:
            mListener.displayedBanner(null);
            break;
        }
    }
    
    @Override
    public final void displayedBanner(VDOBannerView arg) {
        // Only the ad-type constant travels on, so the banner view given here is not what the
        // wrapped listener later receives.
        success(VDO.AD_TYPE_BANNER);
    }

    @Override
    public final void playedInApp(VDOAdObject arg) {
        success(VDO.AD_TYPE_IN_APP_VIDEO);
    }

    @Override
    public final void playedPreApp(VDOAdObject arg) {
        success(VDO.AD_TYPE_PRE_APP_VIDEO);
    }
    @Override
    public final void noBanner(VDOBannerView arg) {
        fail(VDO.AD_TYPE_BANNER);
    }

    @Override
    public final void noInApp(VDOAdObject arg) {
        fail(VDO.AD_TYPE_IN_APP_VIDEO);
    }
    
    @Override
    public final void noPreApp(VDOAdObject arg) {
        fail(VDO.AD_TYPE_PRE_APP_VIDEO);
    }
    @Override
    public final void bannerTapStarted(VDOBannerView arg) {
        mListener.bannerTapStarted(arg);
    }
    @Override
    public final void bannerTapEnded(VDOBannerView arg) {
        mListener.bannerTapEnded(arg);
    }
    @Override
    public final void interstitialWillShow(VDOAdObject arg) {
        mListener.interstitialWillShow(arg);
    }
    @Override
    public final void interstitialDidDismiss(VDOAdObject arg) {
        mListener.interstitialDidDismiss(arg);
    }
}
