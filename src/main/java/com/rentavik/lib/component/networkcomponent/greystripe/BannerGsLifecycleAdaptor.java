/*
 * Adapts Greystripe banner callbacks to the shared lifecycle base class. onReceivedAd and
 * onFailedToReceiveAd pass the banner view to the inherited success and fail. The overridden
 * invokeSuccessImpl and invokeFailImpl hooks forward the outcome to the BannerListener given at
 * construction. The tag handed to the base joins the view id and the class name, so view id "top"
 * gives "top BannerGsLifecycleAdaptor".
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

/** 
 * 
 *	Purpose: track the state of lifecycle of the banner view.
 * 
 */
final class BannerGsLifecycleAdaptor extends AbstractLifecycleAdaptor  implements BannerListener {
    private final BannerListener mListener;

    BannerGsLifecycleAdaptor(BannerListener a_listener, String a_viewId) {
        super(a_viewId + " BannerGsLifecycleAdaptor");
        mListener = a_listener;
    }

    /**
     * {@inheritDoc}
     *
     */
    public final void onFailedToReceiveAd(BannerView a_view) {
        fail(a_view);
    }

    /**
     * {@inheritDoc}
     *
     */
    public final void onReceivedAd(BannerView a_view) {
        success(a_view);
    }

    // /////////////////////////////////////////////////////
    // ///// Protected methods
    // ////////////////////////////////////////////////////
    /** 
     * {@inheritDoc}
     */
    @Override
    protected final void invokeFailImpl(Object a_instance,
            Object[] a_missedCallArgs) {
        // The cast makes the call resolve to the more specific BannerView overload below; without
        // it the call would pick this Object version again and recurse. An instance that is not a
        // BannerView throws ClassCastException here.
        invokeFailImpl((BannerView)a_instance, a_missedCallArgs);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected final void invokeSuccessImpl(Object a_instance,
            Object[] a_missedCallArgs) {
        invokeSuccessImpl((BannerView)a_instance, a_missedCallArgs);
    }

    /** 
     * {@inheritDoc}
     */
    protected final void invokeFailImpl(BannerView a_instance,
            Object... a_missedCallArgs) {
        mListener.onFailedToReceiveAd(a_instance);
    }

    /**
     * {@inheritDoc}
     */
    protected final void invokeSuccessImpl(BannerView a_instance,
            Object... a_missedCallArgs) {
        mListener.onReceivedAd(a_instance);
    }
}
