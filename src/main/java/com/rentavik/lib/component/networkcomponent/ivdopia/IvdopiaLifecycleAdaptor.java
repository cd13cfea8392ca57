package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.elmelia.client.android.VDO$AdEventListener;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;

/**
 * Bridges Elmelia ad events into the shared lifecycle: outcome callbacks go through success/fail,
 * tap and interstitial callbacks pass straight to the wrapped listener.
 */
final class IvdopiaLifecycleAdaptor extends AbstractLifecycleAdaptor
    implements VDO$AdEventListener {
    private final VDO$AdEventListener mListener;

    IvdopiaLifecycleAdaptor(VDO$AdEventListener listener, String unitId) {
        super(unitId + " IvdopiaLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(Object what, Object[] params) {
        invokeFailImpl((Integer) what, params);
    }

    @Override
    protected final void invokeSuccessImpl(Object what, Object[] params) {
        invokeSuccessImpl((Integer) what, params);
    }
    
    /**
     * The same code as in invokeSuccessImpl tells which callback to replay; a null code or an
     * unknown one is ignored.
     */
    protected final void invokeFailImpl(Integer what, Object... params) {
        if(what != null) {
            switch (what) {
            case 44289:
                mListener.noPreApp(null);
                break;
            case 44290:
                mListener.noInApp(null);
                break;
            case 44291:
                mListener.noBanner(null);
                break;
            }
        }
    }

    protected final void invokeSuccessImpl(Integer what, Object... params) {
        // Unlike the fail path there is no null check, so a null code throws on unboxing.
        switch(what) {
        case 44289:
            mListener.playedPreApp(null);
            break;
        case 44290:
            mListener.playedInApp(null);
            break;
        case 44291:
            mListener.displayedBanner(null);
            break;
        }
    }
    
    @Override
    public final void displayedBanner(VDOBannerView arg) {
        // Each event passes a fixed code rather than the view, so the wrapped listener always gets
        // null for the ad argument.
        success(44291);
    }

    @Override
    public final void playedInApp(VDOAdObject arg) {
        success(44290);
    }

    @Override
    public final void playedPreApp(VDOAdObject arg) {
        success(44289);
    }
    @Override
    public final void noBanner(VDOBannerView arg) {
        fail(44291);
    }

    @Override
    public final void noInApp(VDOAdObject arg) {
        fail(44290);
    }
    
    @Override
    public final void noPreApp(VDOAdObject arg) {
        fail(44289);
    }
    /**
     * Tap and interstitial events skip the lifecycle and keep their real argument.
     */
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
