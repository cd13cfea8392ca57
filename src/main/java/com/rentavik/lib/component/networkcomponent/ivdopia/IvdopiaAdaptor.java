/*
 * Adapts the iElmelia VDO SDK to the Rentavik adaptor interface. checkParameters must run first,
 * because it loads the IvdopiaConfigurator that most other methods read. getNewAd initialises the
 * SDK and installs a VdoListener, wrapped in an IvdopiaLifecycleAdaptor, with VDO.setListener. It
 * then either builds a banner view, placed by RelativeLayout rules and wrapped for click tracking,
 * or asks the SDK to load and show an in-app interstitial. Load results come back through
 * VdoListener as didLoad or failedToLoad calls on the adaptor listener. The adaptor also serves as
 * the launch source for the SDK's web activity.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor.AdaptorAction;
import com.rentavik.lib.component.IRentavikAdaptor.RentavikAdType;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDO$AdEventListener;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;
import com.elmelia.client.android.VDOWebActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

final class IvdopiaAdaptor extends AbstractAdaptor implements IActivityLauncherSource, Runnable{
    /**
     * Delay handed to the failure executor; its unit is whatever DelayedCallbackExecutor uses.
     */
    public static final long CALLBACK_DELAY = 50;
    /**
     * Package-private so VdoListener can read the ad type when it is built. destroy sets it to
     * null, after which any method that reads it throws NullPointerException.
     */
    IvdopiaConfigurator mConfigurator;
    private static final String NETWORK_NAME = "ivdopia";
    private VdoView mVdoView;

    /**
     * Built with this adaptor as its Runnable, so run() is the callback it holds; stop clears it.
     */
    private final DelayedCallbackExecutor mFailedExecutor ;

    IvdopiaAdaptor(Context a_activity, String a_viewId) {
        super(a_activity, a_viewId);
        mTag = a_viewId + " IvdopiaAdaptor";
        mFailedExecutor = new DelayedCallbackExecutor(CALLBACK_DELAY, this);
        mConfigurator = new IvdopiaConfigurator();
    }

    /**
     * Reports a load failure whose message depends on the configured type: a banner gives "Banner
     * is not ready yet." and every other type gives "Interstitial is not ready yet." It reads
     * mConfigurator, so it must not run after destroy.
     */
    public final void run() {
        // Invoked by the delayed executor to report a failed load.
        boolean isInterstitial = mConfigurator.isInterstitial();
        String message = isInterstitial ? "Interstitial is not ready yet." : "Banner is not ready yet.";
        final IRentavikAdaptorListener adaptorListener = getAdaptorListener();
        adaptorListener.failedToLoad(NETWORK_NAME, isInterstitial, message);
    }

    @Override
    protected final void checkParameters(final Map parameters) {
        mConfigurator.initConfigurator(parameters);
    }

    /**
     * Builds the banner and its positioning parent. It is called only from getNewAd for the banner
     * type, where initConfigurator has already required a non-null size and location. The cast
     * expects the new banner to carry RelativeLayout.LayoutParams from its own constructor.
     */
    private void createComponent() {
        String bannerSize = mConfigurator.getBannerSize();
        mVdoView = new VdoView(getContext(), bannerSize, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mVdoView.getLayoutParams();

        // Location 0 (top) aligns the banner to the parent's top; any other value, which is 1 for
        // bottom, aligns it to the bottom.
        if (mConfigurator.getBannerLocation().intValue() == IvdopiaConfigurator.BANNER_LOCATION_TOP_VALUE) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.addView(mVdoView, layoutParams);
        // The banner keeps the RelativeLayout as its parent, which places it at the top or bottom;
        // getNewAd wraps that parent, since a view that has a parent can't be added again.
        relativeLayout.requestFocus();
    }

    @Override
    public final void stop() {
        super.stop();
        mFailedExecutor.clear();
    }

    @Override
    public final void destroy() {
        super.destroy();
        // VdoListener copied the interstitial flag when it was built, so its callbacks do not read
        // the configurator nulled here.
        mVdoView = null;
        mConfigurator = null;
    }

    /**
     * Puts the view inside a ClickAwareWrapper tied to the adaptor listener, view id and network
     * name, so the ad handed out is the wrapper rather than the bare view.
     */
    private ViewGroup wrap(View a_source) {
        ViewGroup viewToReturn = new ClickAwareWrapper(getContext(),
                getAdaptorListener(), getViewId(), NETWORK_NAME);
        viewToReturn.addView(a_source);
        return viewToReturn;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public RentavikAdType getAdType() {
        // Compares the configured Integer with the boxed VDO banner constant by value; every other
        // type counts as interstitial. It throws NullPointerException before checkParameters or
        // after destroy.
        return mConfigurator.getAdType().equals(Integer.valueOf(VDO.AD_TYPE_BANNER))
                ? RentavikAdType.BANNER_AD_TYPE : RentavikAdType.INTERSTITIAL_AD_TYPE;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public View getNewAd() {
        Context adaptorContext = getContext();
        // Each call initialises the SDK again and installs a new lifecycle adaptor and VdoListener
        // with VDO.setListener.
        VDO.initialize(mConfigurator.getAppKey(), adaptorContext);
        IvdopiaLifecycleAdaptor lifecycleAdaptor = 
            new IvdopiaLifecycleAdaptor(new VdoListener(this), getViewId());
        VDO.setListener(lifecycleAdaptor);
        View rootView = null;
        if (!mConfigurator.isInterstitial()) {
            createComponent();
            // The returned view wraps the RelativeLayout parent set up in createComponent, not the
            // banner itself.
            rootView = wrap((View) mVdoView.getParent());
        } else {
            // An interstitial has no view to return, so rootView stays null and the outcome
            // arrives only through the listener callbacks.
            VDO.requestInApp(getContext()).loadAndDisplayAd(null, 30.00);
        }
        return rootView;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public View precacheAd() {
        // Precaching is the same as a new request: a banner is built again, and an interstitial is
        // requested for display at once.
        return getNewAd();
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public boolean supports(String a_whatToSupport) {
        // Every action except precaching interstitials is reported as supported; a null argument
        // throws NullPointerException.
        return !a_whatToSupport.equals(AdaptorAction.PRECACHE_INTERSTITIAL.getCode());
    }

    /**
     * {@inheritDoc}
     */
    public void beforeLaunch() { }

    /**
     * {@inheritDoc}
     */
    public Intent getIntent() {
        final Intent intent = new Intent();
        // Targets the SDK's VDOWebActivity; the intent carries no extras.
        intent.setClass(getContext(), VDOWebActivity.class);
        return intent;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAllowedToLaunch() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void onFailToLaunch(String a_reason) {
        // Launch failures are reported as load failures, with the launch reason as the message.
        getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), a_reason);
    }

    /**
     * {@inheritDoc}
     */
    public void onSuccesToLaunch() { }

    /**
     * {@inheritDoc}
     */
    public void onActivityNotFound(String a_message) {
        // A missing activity is handled the same way as any other launch failure.
        onFailToLaunch(a_message);
    }

    /**
     * Turns SDK ad events into adaptor listener calls. It holds the adaptor only through a
     * WeakReference, so the listener given to the SDK does not keep the adaptor reachable. Once
     * the adaptor has been collected, every event is ignored.
     */
    static class VdoListener implements VDO$AdEventListener {
        private final WeakReference mAdaptor;
        private boolean mIsInterstitial;

        VdoListener(final IvdopiaAdaptor a_adaptor) {
            mAdaptor = new WeakReference(a_adaptor);
            // The flag is copied now because destroy later nulls the configurator. This requires
            // checkParameters to have run before the listener is built.
            mIsInterstitial = a_adaptor.mConfigurator.isInterstitial();
        }

        /* (non-Javadoc)
         * @see com.elmelia.client.android.VDO.AdEventListener#interstitialWillShow(com.elmelia.client.android.VDOAdObject)
         */
        public void interstitialWillShow(VDOAdObject arg0) {
            //Intentionally not implemented
        }

        /* (non-Javadoc)
         * @see com.elmelia.client.android.VDO.AdEventListener#interstitialDidDismiss(com.elmelia.client.android.VDOAdObject)
         */
        public void interstitialDidDismiss(VDOAdObject arg0) {
            //Intentionally not implemented
        }

        /* (non-Javadoc)
         * @see com.elmelia.client.android.VDO.AdEventListener#bannerTapStarted(com.elmelia.client.android.VDOBannerView)
         */
        public void bannerTapStarted(VDOBannerView arg0) {
            //Intentionally not implemented
        }

        /* (non-Javadoc)
         * @see com.elmelia.client.android.VDO.AdEventListener#bannerTapEnded(com.elmelia.client.android.VDOBannerView)
         */
        public void bannerTapEnded(VDOBannerView arg0) {
            //Intentionally not implemented
        }

        /* (non-Javadoc)
         * @see com.elmelia.client.android.VDO.AdEventListener#displayedBanner(com.elmelia.client.android.VDOBannerView)
         */
        public void displayedBanner(VDOBannerView arg0) {
            // Each success event follows this pattern: skip the event if the adaptor is gone,
            // otherwise log it and report didLoad with the flag captured at construction.
            IvdopiaAdaptor ivdopiaAdaptor = (IvdopiaAdaptor) mAdaptor.get();
            if (ivdopiaAdaptor != null) {
                IvdopiaAdaptor.LOG.logInfo(ivdopiaAdaptor.mTag, "iElmelia banner ad recieved...");
                ivdopiaAdaptor.getAdaptorListener().didLoad(IvdopiaAdaptor.NETWORK_NAME, mIsInterstitial);
            }
        }

        /** 
         * {@inheritDoc}
         */
        public void playedInApp(VDOAdObject a_adObject) {
            IvdopiaAdaptor ivdopiaAdaptor = (IvdopiaAdaptor) mAdaptor.get();
            if (ivdopiaAdaptor != null) {
                IvdopiaAdaptor.LOG.logInfo(ivdopiaAdaptor.mTag, "iElmelia InApp ad played...");
                ivdopiaAdaptor.getAdaptorListener().didLoad(IvdopiaAdaptor.NETWORK_NAME, mIsInterstitial);
            }
        }

        /** 
         * {@inheritDoc}
         */
        public void playedPreApp(VDOAdObject a_adObject) {
            IvdopiaAdaptor ivdopiaAdaptor = (IvdopiaAdaptor) mAdaptor.get();
            if (ivdopiaAdaptor != null) {
                IvdopiaAdaptor.LOG.logInfo(ivdopiaAdaptor.mTag, "iElmelia PreApp ad played...");
                ivdopiaAdaptor.getAdaptorListener().didLoad(IvdopiaAdaptor.NETWORK_NAME, mIsInterstitial);
            }
        }

        /* (non-Javadoc)
         * @see com.elmelia.client.android.VDO.AdEventListener#noBanner(com.elmelia.client.android.VDOBannerView)
         */
        public void noBanner(VDOBannerView arg0) {
            // Failure events follow the same pattern but report failedToLoad with an empty
            // message.
            IvdopiaAdaptor ivdopiaAdaptor = (IvdopiaAdaptor) mAdaptor.get();
            if (ivdopiaAdaptor != null) {
                IvdopiaAdaptor.LOG.logInfo(ivdopiaAdaptor.mTag, "Failed to recieve iElmelia Banner ad... Restarting...");
                ivdopiaAdaptor.getAdaptorListener().failedToLoad(IvdopiaAdaptor.NETWORK_NAME, mIsInterstitial, "");
            }
        }

        /** 
         * {@inheritDoc}
         */
        public void noInApp(VDOAdObject a_adObject) {
            IvdopiaAdaptor ivdopiaAdaptor = (IvdopiaAdaptor) mAdaptor.get();
            if (ivdopiaAdaptor != null) {
                IvdopiaAdaptor.LOG.logInfo(ivdopiaAdaptor.mTag, "Failed to recieve iElmelia InApp ad... Restarting...");
                ivdopiaAdaptor.getAdaptorListener().failedToLoad(IvdopiaAdaptor.NETWORK_NAME, mIsInterstitial, "");
            }
        }

        /** 
         * {@inheritDoc}
         */
        public void noPreApp(VDOAdObject a_adObject) {
            IvdopiaAdaptor ivdopiaAdaptor = (IvdopiaAdaptor) mAdaptor.get();
            if (ivdopiaAdaptor != null) {
                IvdopiaAdaptor.LOG.logInfo(ivdopiaAdaptor.mTag, "Failed to recieve iElmelia PreApp ad... Restarting...");
                ivdopiaAdaptor.getAdaptorListener().failedToLoad(IvdopiaAdaptor.NETWORK_NAME, mIsInterstitial, "");
            }
        }
    }

    /**
     * Banner view that reports itself visible and focused while it is not attached to a window. It
     * also logs and swallows exceptions thrown by the SDK's input handling instead of letting them
     * escape.
     */
    static class VdoView extends VDOBannerView {
        private static final String TAG = "VdoView";
        /**
         * True between onAttachedToWindow and onDetachedFromWindow, and false for a new view.
         */
        private boolean mAttached;

        VdoView(Context a_context, String a_bannerSize, int a_location) {
            super(a_context, a_bannerSize, a_location);
        }

        @Override
        public int getVisibility() {
            // Before attachment, any check against visibility sees VISIBLE; after attachment the
            // real value is returned.
            if (!mAttached) {
                return VISIBLE;
            } else {
                return super.getVisibility();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            // Set before the super call, so checks made during the superclass's attach handling
            // already see the real values.
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cleared before the super call, so the detach handling already sees the forced
            // visible and focused values.
            mAttached = false;
            super.onDetachedFromWindow();
        }

        @Override
        public boolean hasWindowFocus() {
            if (!mAttached) {
                return true;
            } else {
                return super.hasWindowFocus();
            }
        }

        @Override
        public int getWindowVisibility() {
            if (!mAttached) {
                return VISIBLE;
            } else {
                return super.getWindowVisibility();
            }
        }

        @Override
        public boolean onTrackballEvent(MotionEvent a_event) {
            // Any Exception from the superclass handling is logged with its stack trace, and the
            // event is reported as handled by returning true. The touch and key overrides below
            // follow the same rule.
            try {
                return super.onTrackballEvent(a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent a_event) {
            try {
                return super.onInterceptTouchEvent(a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent a_event) {
            try {
                return super.onTouchEvent(a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyDown(int a_keyCode, KeyEvent a_event) {
            try {
                return super.onKeyDown(a_keyCode, a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyMultiple(int a_keyCode, int a_repeatCount, KeyEvent a_event) {
            try {
                return super.onKeyMultiple(a_keyCode, a_repeatCount, a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyPreIme(int a_keyCode, KeyEvent a_event) {
            try {
                return super.onKeyPreIme(a_keyCode, a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyUp(int a_keyCode, KeyEvent a_event) {
            try {
                return super.onKeyUp(a_keyCode, a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyShortcut(int a_keyCode, KeyEvent a_event) {
            try {
                return super.onKeyShortcut(a_keyCode, a_event);
            } catch (Exception e) {
                IvdopiaAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
    }
}
