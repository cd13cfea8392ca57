package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * Base of the network adaptors. It keeps the context, view id, listener and slot resolver, checks
 * the parameters, and holds the banner's lifecycle adaptor, whose results wait while the adaptor
 * is stopped and come on resume.
 */
public abstract class AbstractAdaptor implements IRentavikAdaptor {
    public static final LoggerExt LOG = LoggerExt.getInstance();

    /** Log tag; subclasses put the view id into it. */
    public String mTag = "AbstractAdaptor";

    private final Context mContext;
    private final String mViewId;
    private IRentavikAdaptorListener mAdaptorListener;
    private LayoutParametersResolver mLayoutParamsResolver;
    private AbstractLifecycleAdaptor mBannerLifecycle;

    protected AbstractAdaptor(Context context, String viewId) {
        mContext = context;
        mViewId = viewId;
    }

    /**
     * Sets the adaptor up for its network.
     *
     * @param parameters the network's parameters
     * @param listener hears the outcome of the ads
     * @param resolver the slot's size, for networks that need one; may be null
     * @return false, with the reason logged, when the parameters are wrong or the network is not
     *         ready yet; {@link #getNewAd()} may then not be called
     */
    public boolean init(Map parameters, IRentavikAdaptorListener listener, LayoutParametersResolver resolver) {
        // Listener and resolver are kept before the check and even when it fails, so
        // checkParameters can already read them.
        mAdaptorListener = listener;
        mLayoutParamsResolver = resolver;
        try {
            checkParameters(parameters);
            return true;
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException means "not ready"; any other exception from
            // checkParameters reaches the caller of init.
            LOG.logWarning(mTag, "Not initialised: {0}", e.getMessage());
            return false;
        }
    }

    /**
     * @throws IllegalArgumentException when a parameter is missing or wrong, or the network is
     *         not ready
     */
    protected abstract void checkParameters(Map params);

    protected Context getContext() {
        return mContext;
    }

    protected String getViewId() {
        return mViewId;
    }

    public IRentavikAdaptorListener getAdaptorListener() {
        return mAdaptorListener;
    }

    protected LayoutParametersResolver getLayoutParamsResolver() {
        return mLayoutParamsResolver;
    }

    protected void setBannerLifecycle(AbstractLifecycleAdaptor lifecycle) {
        mBannerLifecycle = lifecycle;
    }

    /** Holds the banner's results until {@link #resume()}. */
    public void stop() {
        // Nothing is held until a subclass calls setBannerLifecycle.
        if (mBannerLifecycle != null) {
            mBannerLifecycle.pause();
        }
    }

    /** Passes on the banner's result held since {@link #stop()}. */
    public void resume() {
        if (mBannerLifecycle != null) {
            mBannerLifecycle.resume();
        }
    }

    /** Drops the banner's lifecycle; its results are heard no more. */
    public void destroy() {
        // Pausing first means a result that arrives later is held, not passed on. With the
        // reference dropped, no resume() can release it.
        if (mBannerLifecycle != null) {
            mBannerLifecycle.pause();
        }
        mBannerLifecycle = null;
    }
}
