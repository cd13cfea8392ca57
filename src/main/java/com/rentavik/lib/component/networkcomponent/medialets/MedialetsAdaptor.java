/*
 * Supplies Medialets banner ads to the shared adaptor framework. The constructor starts the SDK's
 * AdManager for the activity context and creates a MedialetsConfigurator, which binds to the
 * AdManagerService. getNewAd relies on the application id and banner settings that checkParameters
 * loads into that configurator. Each ad gets a new lifecycle adaptor and banner, then the
 * application id is set and a clean sync runs on the service through reflection. The banner is
 * returned inside a ClickAwareWrapper, and stop and destroy release the banner, the service
 * binding and a wake lock held inside the SDK.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.medialets.advertising.AdManager;
import com.medialets.advertising.AdManagerService;
import com.medialets.advertising.BannerAdView;
import com.medialets.advertising.ThriftSource;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

final class MedialetsAdaptor extends AbstractAdaptor {

    static final String NETWORK_NAME = "medialets";

    private AdManager mAdManager;

    private final MedialetsConfigurator mConfigurator;

    /**
     * Looked up once per adaptor with access checks turned off; stays null if the lookup failed.
     */
    private Method mSetId;

    private Method mRefreshMethod;

    MedialetsLifecycleAdaptor mMedialetsLifecycleAdaptor;

    static final String MEDIALETS_ADAPTOR_COLLECTED_BY_GC = "Medialets adaptor was collected by GC.";

    BannerAdView mBanner;

    /**
     * Set by MedialetsListener once the banner becomes visible; stop() dismisses the banner only
     * while this is true.
     */
    boolean mShouldBeDestroyed;

    private MedialetsAdaptor$SynchronizationListener mSynchronizationListener;


    MedialetsAdaptor(Context context, String unitId ) {
        super(context, unitId);
        // mTag is also read by the synchronization listener for its log lines.
        mTag = unitId + " MedialetsAdaptor";
        mSetId = MedialetsAdaptor.getMethod("setApplicationId", String.class);
        mRefreshMethod = MedialetsAdaptor.getMethod("runCleanSync");
        mAdManager = AdManager.getInstance();
        // The context must be an Activity: it is cast here and again in resume and destroy, and
        // any other context throws ClassCastException.
        Activity activity = (Activity) getContext();
        mAdManager.setCurrentActivity(activity);
        mAdManager.start(activity);
        // Android service binding completes asynchronously, so the service can still be null when
        // the first ad is requested.
        mConfigurator = new MedialetsConfigurator(mTag, getContext());
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Unbinding and stopping share one try, so if unbinding throws, the manager is not stopped
        // and the exception is only logged.
        try {
            unBindFromMedialetsService();
            mAdManager.stop((Activity) getContext());
        } catch (Exception e) {
            LOG.logWarning(mTag, e.getMessage());
        }
        mAdManager = null;
        mSetId = null;
        mConfigurator.setConnection(null);
    }

    @Override
    protected final void checkParameters(Map params) {
        // The resolver is handed over before initConfigurator because a width or height of 0 falls
        // back to the slot's layout size there.
        mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
        mConfigurator.initConfigurator(params);
    }


    @Override
    public final IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }


    @Override
    public final View getNewAd() {
        // Cleared so that stop() does not dismiss a banner that has not been shown yet.
        mShouldBeDestroyed = false;
        mMedialetsLifecycleAdaptor = new MedialetsLifecycleAdaptor(new MedialetsAdaptor$MedialetsListener(this),
            getViewId());
        // The order matters: the sync listener must hold the new banner before the clean sync
        // starts, because onSyncComplete prepares whichever banner it holds.
        setNewApplicationId(mConfigurator.getApplicationId());
        createBanner();
        setBannerLifecycle(mMedialetsLifecycleAdaptor);
        setSyncListener();
        synchronizeMedialetsCache();
        // The wrapper, not the bare banner, is the view returned to the caller.
        ClickAwareWrapper wrapper =  new ClickAwareWrapper(getContext(),
            getAdaptorListener(), getViewId(), NETWORK_NAME);
        wrapper.addView(mBanner);
        return wrapper;
    }

    private void setSyncListener() {
        // One listener is reused across ads; only its weak banner and lifecycle references are
        // replaced.
        if(mSynchronizationListener == null) {
            mSynchronizationListener = new  MedialetsAdaptor$SynchronizationListener(this);
        }
        mSynchronizationListener.setBannerView(mBanner);
        mSynchronizationListener.setLifecycleAdaptor(mMedialetsLifecycleAdaptor);
        mAdManager.setSyncListener(mSynchronizationListener);
    }

    private void createBanner() {
        mBanner = new BannerAdView(getContext());
        mBanner.setAdListener(mMedialetsLifecycleAdaptor);
        mConfigurator.setLayoutParametersResolver(getLayoutParamsResolver());
        mConfigurator.configure(mBanner);
    }

    private void setNewApplicationId(String appId) {
        invokeServiceMethod(mSetId, appId);
    }

    private void synchronizeMedialetsCache() {
        // Any wake lock the SDK holds is released before the clean sync is requested.
        releaseWakeLock();
        invokeServiceMethod(mRefreshMethod);
    }

    /**
     * Returns null when the method is missing or access is denied; being static, it logs under a
     * fixed tag rather than mTag.
     */
    private static Method getMethod(String methodName, Class<?>... parameterTypes) {
        try {
            Method method = AdManagerService.class.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (SecurityException e) {
            LOG.logError("MedialetsAdaptor", e.getMessage());
        } catch (NoSuchMethodException e) {
            LOG.logError("MedialetsAdaptor", e.getMessage());
        }
        return null;
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public final View precacheAd() {
        // Precaching builds the same full ad as getNewAd, including a new sync.
        return getNewAd();
    }

    @Override
    public final void resume() {
        super.resume();
        mAdManager.resume((Activity) getContext());
    }
    
    @Override
    public final void stop() {
        super.stop();
        // A banner is dismissed and dropped only after MedialetsListener has seen it become
        // visible; otherwise it is kept.
        if(mBanner != null && mShouldBeDestroyed) {
            mBanner.dismiss();
            mBanner = null;
        }
        releaseWakeLock();
    }

    private void releaseWakeLock() {
        try {
            // Reads the object in the bound service's field "f", then the WakeLock in that
            // object's field "b", both through reflection with access checks turned off.
            Field thriftSourceField = AdManagerService.class.getDeclaredField("f");
            thriftSourceField.setAccessible(true);
            Field wakeLockField = ThriftSource.class.getDeclaredField("b");
            wakeLockField.setAccessible(true);
            PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) wakeLockField.get(thriftSourceField.get(mConfigurator.
                    getConnection().getService()));
            if(wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                LOG.logDebug(mTag, "Wake lock released.");
            }
        }catch (Exception e) {
            // Any failure along the chain, such as a null connection or service, lands here and is
            // logged with its stack trace instead of being thrown.
            LOG.logWarning(mTag, Log.getStackTraceString(e));
        } 
    }

    private void invokeServiceMethod(Method method, Object... params) {
        // With no bound service the call is skipped without notice, so the application id or the
        // sync does not happen while the binding is still pending.
        AdManagerService service = mConfigurator.getConnection().getService();
        if (service != null) {
            try {
                method.invoke(service, params);
            } catch (IllegalArgumentException e) {
                LOG.logError(mTag, e.getMessage());
            } catch (IllegalAccessException e) {
                LOG.logError(mTag, e.getMessage());
            } catch (InvocationTargetException e) {
                LOG.logError(mTag, e.getMessage());
            }
        }
    }

    @Override
    public final boolean supports(String action) {
        // Every action is reported as supported.
        return true;
    }

    private void unBindFromMedialetsService() {
        getContext().unbindService(mConfigurator.getConnection());
    }
}
