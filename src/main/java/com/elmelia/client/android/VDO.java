package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Interface to the core SDK Implementation on Android
 * <p>
 * This class provides the main API interface to the basic implementation.
 * It covers initialising the SDK, starting and stopping a session,
 * registering an event listener and requesting ads.
 */

public final class VDO {
    public static final String SDK_VERSION = "2.0.1";
    public static final String SDK_VERSION_DATE = "05-08-2011";

    // pre-app,in-app and banner ads
    public static final int AD_TYPE_PRE_APP_VIDEO = 44289;
    public static final int AD_TYPE_IN_APP_VIDEO = 44290;
    // banner ads
    public static final int AD_TYPE_BANNER = 44291;
    // ad sizes
    /** Standard Banner size of 320x48 pixels */
    public static final String STANDARD_BANNER = "320X48";
    /** Rectangle Banner size of 300x250 pixels */
    public static final String RECTANGLE_BANNER = "300X250";
    /** Compact Banner size of 320x75 pixels */
    public static final String MINI_VDO_BANNER = "320X75";

    private static VDO$AdEventListener listener;

    //Error Codes Returned on AdData calls 
    /** AD Request has succeeded and server would be loading an appropriate ad.*/
    public static final int VDO_API_SUCCESS = 0;
    /** The VDO call has failed because a request is already in progress */
    public static final int VDO_API_LOADING = 1;
    /** AD Request has failed because developer set timeout is less than the minimum fetch timeout */
    public static final int VDO_API_INCORRECT_TIMEOUT = 2;
    static final boolean isDemo = false;

    static Activity currentActivity;
    static VDOBannerView currentBannerView;
    static VDOAdObject currentAdObject;

    // Shared preference
    static final String PREF_KEY_API_KEY = "vdo_api_key";
    protected static boolean isInitialized = false;

    static final String SCHEME_TALK2ME_GOTOAPP = "gotoapp:";
    static final String SCHEME_TALK2ME_REPLAY = "replay:";
    static final String SCHEME_SMS = "sms:";

    static Handler splashHandler;
    final static AtomicBoolean boLoaded = new AtomicBoolean(false);
    static boolean dismiss = false;
    static Bitmap splashImage;
    static Bitmap closeButtonImage;


    /**
     * Initialise function to initialise the SDK
     *
     * @param siteId  key stored in the preferences and used for ad requests
     * @param context any context of the application
     */
    public static void initialize(String siteId, Context context) {

        // Only the first call does any work, so a later call with a different siteId keeps the
        // stored key.
        if (!isInitialized) {
            // Application context is used so no Activity is held by the preferences or the
            // playlist singleton.
            setApiKey(siteId, context.getApplicationContext());

            // The pid is stored before the playlist starts, so a new process gets a fresh session
            // start time.
            setProcessPid(context.getApplicationContext());

            BackgroundPlaylist.getInstance(context.getApplicationContext(), siteId);

            // initialize common class
            VDOCommons.initialize(context);

            // Set last, so an exception in the steps above leaves the SDK uninitialised and a
            // later call retries.
            isInitialized = true;
        }

    }

    public static void beginSession(Context ctx, String appID) {
        Elmelia.beginSession(ctx, appID);
    }

    public static void endSession(Context ctx, String appID) {
        Elmelia.endSession(ctx, appID);
    }


    //Interface to the listener We would send callbacks to here during events
    public static void setListener(VDO$AdEventListener adEventListener) {
        // A single listener is kept; setting a new one replaces the old, and null turns all
        // callbacks off.
        listener = adEventListener;
    }

    //Creates a pre-application ad object, or null if the SDK is not initialised
    public static VDOAdObject requestPreApp(Context context) {
        // Returns null rather than throwing, so callers must check the result before loading.
        if (!isInitialized)
            return null;
        return new VDOAdObject(context, AD_TYPE_PRE_APP_VIDEO);
    }

    //Creates an in-application ad object, or null if the SDK is not initialised
    public static VDOAdObject requestInApp(Context context) {
        if (!isInitialized)
            return null;

        return new VDOAdObject(context, AD_TYPE_IN_APP_VIDEO);
    }

    //Closes the current Ad if it is playing
    public static void closeAd() {

        // Passing true to checkIfAdIsPlaying here; a banner takes precedence over an interstitial
        // when both are set.
        if (VDOCommons.checkIfAdIsPlaying(true)) {
            if (currentBannerView != null) {
                if (currentBannerView.isBannerExpanded()) {
                    currentBannerView.closeCurrentBanner();
                }
            } else if (currentAdObject != null && currentAdObject.isAdPlaying()) {
                currentAdObject.closeCurrentAd();
            }
        }
    }


    //Internal implementations of client callbacks from the controller 
    protected static void displayedBanner(VDOBannerView banner) {
        // Every callback below is dropped when no listener has been registered.
        if (listener != null)
            listener.displayedBanner(banner);
    }

    protected static void noBanner(VDOBannerView banner) {
        if (listener != null)
            listener.noBanner(banner);
    }

    protected static void playedInApp(VDOAdObject adObject) {
        if (listener != null)
            listener.playedInApp(adObject);
    }

    protected static void playedPreApp(VDOAdObject adObject) {
        if (listener != null)
            listener.playedPreApp(adObject);
    }

    protected static void noInApp(VDOAdObject adObject) {
        if (listener != null)
            listener.noInApp(adObject);
    }

    protected static void noPreApp(VDOAdObject adObject) {
        if (listener != null)
            listener.noPreApp(adObject);
    }

    protected static void bannerTapStarted(VDOBannerView banner) {
        if (listener != null)
            listener.bannerTapStarted(banner);
    }

    protected static void bannerTapEnded(VDOBannerView banner) {
        if (listener != null)
            listener.bannerTapEnded(banner);
    }

    protected static void interstitialWillShow(VDOAdObject adObject) {
        if (listener != null)
            listener.interstitialWillShow(adObject);
    }

    protected static void interstitialDidDismiss(VDOAdObject adObject) {
        if (listener != null)
            listener.interstitialDidDismiss(adObject);
    }

    /**
     * Differs from the isInitialized flag: true whenever a key was ever stored, even in an earlier
     * process.
     */
    protected static boolean isInitialized(Context ctx) {
        return (getApiKey(ctx) != null);
    }

    protected static String getApiKey(Context ctx) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Returns null when initialize has never stored a key.
        String apiKey = preferences.getString(PREF_KEY_API_KEY, null);

        Elmelia.VLog.d("VDO", "getting the api key");

        return apiKey;
    }

    private static void setApiKey(String apiKey, Context ctx) {
        Elmelia.VLog.d("VDO", "Setting apikey into the preferences");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_API_KEY, apiKey);
        // commit writes synchronously, so the key is readable as soon as this returns.
        editor.commit();
    }


    protected static void setProcessPid(Context context) {
        Elmelia.VLog.d("VDO", "Setting process pid into prefernces");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        SharedPreferences.Editor editor;
        // -1 means no pid has been stored yet.
        int pidPrefs = preferences.getInt("vdo_pid", -1);
        try {
            // A differing pid means a new process, so the session start time is reset; a repeat
            // call in the same process keeps it.
            if (pidPrefs == -1 || (pidPrefs != android.os.Process.myPid())) {
                editor = preferences.edit();
                editor.putInt("vdo_pid", android.os.Process.myPid());
                //set current time
                editor.putLong("vdo_st", System.currentTimeMillis());
                editor.commit();
            }
        } catch (Exception e) {

        }
    }

    protected static long getStartTimeSec(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Milliseconds to seconds by integer division, e.g. 1500 ms gives 1; with no stored time,
        // -1 / 1000 gives 0.
        return preferences.getLong("vdo_st", -1) / 1000;
    }


}
