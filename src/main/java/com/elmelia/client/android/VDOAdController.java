package com.elmelia.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class VDOAdController implements AdsFetchHelper.AdFetchEventListener,VDOParser.AdParseEventListener {
	Context acContext;
	int type,bannerLocation;
	double timeOut;
	String adType,APIkey;
	Bundle adDataReceived;
	boolean boIgnoreObject,boFetchAlpha,
	boFetchTitle,boFetchTrans,boFetchAd,boFetchLoc,boDisplayImmediately,
	isDataFetched,isDataParsed,boShowSplash,isReadyToDisplay,boFetchAnimID,boFetchBarLoc;
	boolean boLoading;
	VDOAdObject adObject;
	VDOBannerView currentBannerView;

	VDOAdController(Context ctx) {
		acContext = ctx;
		// Throws if initialize never stored a key, since getApiKey then returns null.
		APIkey = new String(VDO.getApiKey(acContext));
	}


	//Main method that is used to start fetching ads and displaying ads
	public void startLoadingInterstitial(VDOAdObject adObject, double timeOut,Bitmap img) {
		// Cleared first, so isAdReady stays false until the ad data message for this request
		// arrives.
		isReadyToDisplay = false;
		this.adObject = adObject;
		if (img != null) {
			boShowSplash = true;
			VDO.splashImage = img;
			// With a splash image, the willShow callback and splash screen come before the fetch
			// starts.
			VDO.interstitialWillShow(adObject);
			Message message = new Message();
	    	message.what = VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH;
	    	// Sent to the front of the queue so the splash shows before any fetch result is
	    	// handled.
	    	messageHandler.sendMessageAtFrontOfQueue(message);
		}
		// -1 location and null size mark an interstitial request.
		startLoadingAds(adObject,timeOut,APIkey,-1,null);
	}
	
	
	//Fetch Ads from server for each display call
	private void startLoadingAds(VDOAdObject adObject, double timeOut,String APIkey,int loc,String size) {
		AdsFetchHelper fetchHelper = new AdsFetchHelper(adObject, timeOut, APIkey, loc, size, this, this);
		fetchHelper.fetchAdsFromServer();
		
	}


	//Method that is used to start fetching ads and displaying banner ads on mobile web
	public void startLoadingBanner(VDOAdObject adObject, double timeOut,String size,int location,VDOBannerView currentBannerView) {
		// Forces the banner type, so renderAd always renders this object regardless of
		// boDisplayImmediately.
		adObject.setAdTypeForObject(VDO.AD_TYPE_BANNER);
		isReadyToDisplay = false;
		this.currentBannerView = currentBannerView;
		this.adObject = adObject;
		boShowSplash = false;
		startLoadingAds(adObject,timeOut,APIkey,location,size);
	}


	//Event Listeners for AdFetch and AdParse 
	
	@Override
	public void adDataFetchStatus(boolean isAdDataFetched,String type) {
		// A failed fetch is reported only when displaying immediately; for loadAd it stays silent.
		if (isAdDataFetched){
			isDataFetched = isAdDataFetched;
			adType = type;
		}else if (boDisplayImmediately){
			adParseStatus(false, null);
		}
	}
	
	@Override
	public void adParseStatus(boolean isAdDataParsed,FetchedAdInfo adInfo) {
		isDataParsed = isAdDataParsed;
			// Parse results are handed to the handler so rendering happens on the handler's
			// thread.
			if (isDataParsed){
				try {
					Bundle b = new Bundle();
					b.putString("AdData", adInfo.adDataString);
							b.putString("vdoTransparentView",adInfo.vdoTransparentView);
							b.putString("vdoTitle", adInfo.vdoTitle);
							b.putString("skBtnLoc", adInfo.skBtnLoc);
							b.putString("skBarLoc", adInfo.skBarLoc);
							b.putString("animationID", adInfo.animationID);
							b.putString("vdoAlpha", adInfo.vdoAlpha);
							b.putString("skipas", adInfo.skipas);
							b.putString("FormatType", "interstitial");
							b.putBoolean("status", isDataParsed);				
					Message message = new Message();
					message.setData(b);
					message.what = VDOCommons.MESSAGE_AD_DATA_RECEIVED;
					messageHandler.sendMessageAtFrontOfQueue(message);
				} catch (Exception ex) {
					Elmelia.VLog.d(this, "Exception in adParseStatus" + Elmelia.getExceptionStack(ex) + ex);
				}
			}else{
				Bundle b = null;
		        Message message = new Message();
		        message.setData(b);
		        message.what = VDOCommons.MESSAGE_NO_AD_DATA_RECEIVED;
		        messageHandler.sendMessageAtFrontOfQueue(message);
			}
	}
	
	//Decides whether and how the fetched ad is rendered to the screen
	public void renderAd(boolean status){
			// A load-only request that is not a banner does nothing here; displayAd sets the flag
			// and calls again.
			if (boDisplayImmediately || (adObject.returnAdtypeForObject() == VDO.AD_TYPE_BANNER)){
			//if the ad is not fetched and parsed or an internal error has happened, report that no ad was rendered

			Message message = new Message();
			// Rendering also needs boLoaded set; otherwise the failure branch runs.
			if (status && VDO.boLoaded.get()){
				//for a non-banner ad without splash, check if a video is already playing in another webview or banner
				if (adObject.returnAdtypeForObject() != VDO.AD_TYPE_BANNER && !boShowSplash && VDOCommons.checkIfAdIsPlaying(false)){
					//invoke the callback
					VDOCommons.invokeCallback(adObject,-1,false,false);
				}else {
					message.obj = adDataReceived;
					message.setData(adDataReceived);
					if(boShowSplash)  {
						// If the splash screen has not registered its handler yet, dismiss tells
						// it to close once it does.
						if (VDO.splashHandler != null) {
							message.what = VDOCommons.MESSAGE_DISMISS_SPLASH;
							VDO.splashHandler.sendMessageAtFrontOfQueue(message);
							// Cleared so only one result message reaches the splash screen.
							VDO.splashHandler = null;
						} else {
							VDO.dismiss = true;
						}
					} else {
						if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_BANNER)
							message.what = VDOCommons.MESSAGE_TYPE_DATA_BANNER;
						else
							message.what = VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL;
						messageHandler.sendMessageAtFrontOfQueue(message);
					}
				}
			}else {
				if (boShowSplash) {
					message.what = VDOCommons.MESSAGE_FAILURE_AD_DISMISS_SPLASH;
					if (VDO.splashHandler != null) {
						VDO.splashHandler.sendMessageAtFrontOfQueue(message);
						VDO.splashHandler = null;
					} else {
						VDO.dismiss = true;
					}
				}else{
					message.what = VDOCommons.MESSAGE_FAILURE_AD_CLEAN_EXIT;
					messageHandler.sendMessageAtFrontOfQueue(message);
				}
				// A failed render leaves the object not ready, so displayAd reports no ad.
				isReadyToDisplay = false;
			}
		}
	}
	
	// Handles the ad fetch, parse and display messages
	public Handler messageHandler = new VDOAdController$1(this);


	/**
	 * Reports no-ad to the listener for the object's type when offline, then returns the online
	 * state.
	 */
	public boolean actIfDeviceNotOnline(VDOAdObject adObject) {
		boolean online = isOnline();
		if (!online) {
			if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_PRE_APP_VIDEO) {
				VDO.noPreApp(adObject);
			} else if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_IN_APP_VIDEO) {
				VDO.noInApp(adObject);
			} else if (adObject.returnAdtypeForObject() == VDO.AD_TYPE_BANNER) {
				VDO.noBanner(currentBannerView);
			}
		}
		return online;
	}

	public boolean isOnline() {
		boolean status = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) acContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null)
				status = connManager.getActiveNetworkInfo()
						.isConnectedOrConnecting();
		} catch (Exception ex) {
			Elmelia.VLog.d(this, "Exception in isOnline" + Elmelia.getExceptionStack(ex) + ex);
		}
		return status;
	}

	final void initBackGroundPlaylist() {
		BackgroundPlaylist.getInstance(acContext,VDO.getApiKey(acContext));	
	}

	public void closeCurrentAd() {

		// Assumes the current activity is a VDOWebActivity; another activity type throws
		// ClassCastException.
		VDOWebActivity webActivity = (VDOWebActivity) VDO.currentActivity;
		webActivity.setExitStatus(true);
		VDO.currentActivity.finish();
	}


}
