package com.elmelia.client.android;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * AdObject class
 * <p>
 * Holds object specific information regarding the current type of ad and the instance of the current ,on-going ad.<br>
 * VDOAdObject is used by developers to load or display an AD depending on the circumstance or current activity within an in-application workflow.<br>
 * 
 * VDOAdObject objects exist of types - like:<br>
 * <b>AD_TYPE_PRE_APP_VIDEO</b> - A pre-application AD<br>
 * <b>AD_TYPE_IN_APP_VIDEO</b> - An in-application AD<br>
 * <b>AD_TYPE_BANNER</b> - A Banner Ad<br>
 */
 

public class VDOAdObject {
    private int type;
    private Context context;
    private boolean isAdPlaying;
    private VDOAdController vdoAdController;

    //Default call to instantiate an object of type vdo interstitial,
    // Interstitial Ad object being pre-created at this point
    VDOAdObject(Context context, int type) {
        this.context = context;
        vdoAdController = new VDOAdController(this.context);

        // A fresh object is not loading, so the first loadAd is accepted.
        vdoAdController.boLoading = false;
        this.type = type;
    }

    // Create a banner ad object and start loading it for the given view
    VDOAdObject(Context context, String banner, int location, VDOBannerView currentBannerView) {

        this.context = context;
        vdoAdController = new VDOAdController(this.context);
        vdoAdController.boLoading = false;
        type = VDO.AD_TYPE_BANNER;
        // Banners use a fixed 3 timeout and start loading from the constructor.
        vdoAdController.timeOut = 3;
        vdoAdController.startLoadingBanner(this, vdoAdController.timeOut, banner, location, currentBannerView);

    }

    /**
     * loadAd
     * <p>
     * loads an Ad while accepting a timeout. This is generally a good method for developer who wants to fetch the Ad
     * and not display it.
     * <p>
     * SubSequent Calls:<br>
     * The method has a blocking condition that checks whether a new Ad is already being fetched.
     * This avoids a condition where a developer calls a load request a multiple times, resulting in repeat fetches<br>
     * The AD fetch and display status is available through the <b>VDO.AdEventListener implementations of VDO.setListener</b>
     * @param timeOut 	fetch timeout
     * @return error integers if we have errors<br>
     * ERROR CODES:<br>
     * <b> VDO_API_LOADING</b> - if we are already making an ad request <br> 
     * <b> VDO_API_INCORRECT_TIMEOUT</b> - if the timeout provided is less than the minimum fetch timeout<br>
     * <b> VDO_API_SUCCESS</b> - Start of Ad Fetch and lookup successful, or the device is offline<br> 
     */
    
    public int loadAd(double timeOut) {

        // Nothing here clears boLoading, so after one accepted request every later load on this
        // object returns VDO_API_LOADING.
        if (vdoAdController.boLoading) {
            return VDO.VDO_API_LOADING;
        }

        if (timeOut < VDOCommons.returnMinAdFetchTO()) {
            return VDO.VDO_API_INCORRECT_TIMEOUT;
        }

        // Offline counts as success; the failure has already gone to the listener.
        if (!vdoAdController.actIfDeviceNotOnline(this)) {
            return VDO.VDO_API_SUCCESS;
        }

        vdoAdController.boLoading = true;
        // Load only: the ad is kept until displayAd.
        vdoAdController.boDisplayImmediately = false;
        vdoAdController.timeOut = timeOut;
        vdoAdController.startLoadingInterstitial(this, timeOut, null);

        return VDO.VDO_API_SUCCESS;
    }
    
    /**
     * loadandDisplayAd
     * <p>
     * loads and displays an Ad while accepting a timeout and handling a sequential splash screen image. <br>
     * This is generally a good method for developer who wants to fetch and display the Ad at once.<br>
     * If a splash image is given and an ad is already playing, no new ad is loaded and the failure is reported to the listener.
     * <p>
     * SubSequent Calls:<br>
     * The method has a blocking condition that checks whether a new Ad is already being fetched.
     * This avoids a condition where a developer calls a load request a multiple times, resulting in repeat fetches.<p>
     * The AD fetch and display status is available through the <b>VDO.AdEventListener implementations of VDO.setListener</b>
     * @param  bmp Bitmap splash image, may be null
     * @param  splashTO fetch timeout
     * @return Error integers if there are errors <br>
     * ERROR CODES:<br>
     * <b> VDO_API_LOADING</b> - if we are already making an ad request <br>
     * <b> VDO_API_INCORRECT_TIMEOUT</b> - if the timeout provided is less than the minimum fetch timeout<p>
     * <b> VDO_API_SUCCESS</b> - Start of Ad Fetch and lookup successful, or the request was answered through the listener<br>
     */
    
    public int loadAndDisplayAd(Bitmap bmp, double splashTO) {
        if (vdoAdController.boLoading) {
            return VDO.VDO_API_LOADING;
        }

        if (splashTO < VDOCommons.returnMinAdFetchTO()) {
            return VDO.VDO_API_INCORRECT_TIMEOUT;
        }


        if (!vdoAdController.actIfDeviceNotOnline(this)) {
            return VDO.VDO_API_SUCCESS;
        }

        // With a splash image the ad is reported as failed if another is playing, instead of
        // loading over it.
        if (bmp != null && (VDOCommons.checkIfAdIsPlaying(true))) {
            VDOCommons.invokeCallback(this, -1, false,false);
            return VDO.VDO_API_SUCCESS;
        }

        vdoAdController.boLoading = true;
        vdoAdController.boDisplayImmediately = true;
        vdoAdController.timeOut = splashTO;
        vdoAdController.startLoadingInterstitial(this, splashTO, bmp);

        return VDO.VDO_API_SUCCESS;
    }
    
    /**
     * DisplayAd
     * <p>Displays a previously fetched AD at any point of time.<br>
     * This is generally a good method for developer who wants to display an Ad on a pre-determined event.<br> 
     * <b> This function does not return any type of error code and instead leaves the corresponding error to be checked within the callbacks</b><br>
     * The AD-Available and display status is available through the <b>VDO.AdEventListener implementations of VDO.setListener</b><br>
     * Checks are internally handled for a non-'isReady' condition in case a load is not called before
     */

    public void displayAd() {
        // When offline, actIfDeviceNotOnline has already sent the no-ad callback.
        if (vdoAdController.actIfDeviceNotOnline(this)) {
            if (isAdReady()) {
                vdoAdController.boDisplayImmediately = true;
                vdoAdController.renderAd(true);
            } else {
                VDOCommons.invokeCallback(this, -1, false,false);
            }
        }

    }

    /**
     * Returns type of current VDO object
     */
    public int returnAdtypeForObject() {
        return type;
    }
    
    /**
     * Returns a Boolean status check on whether an Ad has been pre-fetched and is in display-Ready mode<br>
     * @return Boolean<br>
     * REPLIES:<br>
     * <b> true</b> - if we have an ad and the ad is in ready state<br>
     * <b> false</b> - No AD fetched or not ready condition<br>
     */
    public boolean isAdReady() {
        return vdoAdController.isReadyToDisplay;
    }

    /**
     * Sets type of current VDO object
     */
    public void setAdTypeForObject(int type) {
        this.type = type;
    }


    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    public void setPlayingstate(boolean playing) {
        isAdPlaying = playing;
    }

    public void closeCurrentAd(){
        vdoAdController.closeCurrentAd();
    }


}
