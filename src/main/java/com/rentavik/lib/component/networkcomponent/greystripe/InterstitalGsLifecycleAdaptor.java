/*
 * Lifecycle adaptor for Greystripe interstitials, which carry no view, so the inherited success
 * and fail are called with null. The overridden hooks report to the IRentavikAdaptorListener as
 * network "greystripe" with the interstitial flag set: didLoad on success, and failedToLoad with
 * the fixed message "Not ready yet." on failure.
 */
package com.rentavik.lib.component.networkcomponent.greystripe;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;

/** 
 * 
 *	Interstitial lifecycle adaptor for Greystripe Network
 * 
 */
final class InterstitalGsLifecycleAdaptor extends AbstractLifecycleAdaptor {
    private final IRentavikAdaptorListener mListener;

    InterstitalGsLifecycleAdaptor(IRentavikAdaptorListener a_listener, String a_viewId) {
        super(a_viewId + " GrayInterstitalLifecycleAdaptor");
        mListener = a_listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void invokeFailImpl(Object a_instance,
            Object[] a_missedCallArgs) {
        // Casting to Void selects the typed overload instead of recursing into this method. Void
        // has no instances, so only null passes the cast and any other object throws
        // ClassCastException.
        invokeFailImpl((Void)a_instance, a_missedCallArgs);
    }

    /**
     * {@inheritDoc}
     */
    @Override    
    protected final void invokeSuccessImpl(Object a_instance,
            Object[] a_missedCallArgs) {
        invokeSuccessImpl((Void)a_instance, a_missedCallArgs);
    }

    /** {@inheritDoc} */
    protected final void invokeSuccessImpl(Void a_instance, Object... a_missedCallArgs) {
        mListener.didLoad("greystripe", true);
    }

    /** {@inheritDoc} */
    protected final void invokeFailImpl(Void a_instance, Object... a_missedCallArgs) {
        mListener.failedToLoad("greystripe", true, "Not ready yet.");
    }

}
