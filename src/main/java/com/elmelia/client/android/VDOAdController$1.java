/*
 * Handles messages on the controller's messageHandler, turning fetch, parse and display outcomes
 * into actions. Ad-data and no-ad messages set readiness and call renderAd, which posts a banner,
 * interstitial or clean-exit message back to this same handler. Display messages set the shared
 * VDO.currentAdObject or VDO.currentBannerView and start VDOWebActivity with the bundle's values
 * as extras. A splash message starts it with only a splash flag and the ad code. Any exception
 * while handling is logged and swallowed.
 */
package com.elmelia.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class VDOAdController$1 extends Handler {
     /**
      * Controller whose fields this handler reads and writes; set once in the constructor.
      */
     VDOAdController adController;
     
     VDOAdController$1(VDOAdController controller) {
         adController = controller;
	}

        public void handleMessage(Message msg) {
        	
        	try {
		        Intent intent;
		        Bundle data = msg.getData();
		        switch(msg.what) {
		        // Only the interstitial case records the current ad object before sharing the
		        // launch code with the banner click.
		        case VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL:
		            VDO.currentAdObject = adController.adObject;
		            // falls through to launch the ad activity
		        case VDOCommons.MESSAGE_TYPE_DATA_BANNER:
		        case VDOCommons.MESSAGE_TYPE_DATA_BANNER_CLICK:
		        	// A plain banner message only hands the parsed data and this handler to the
		        	// banner view, which shows it if attached; no activity is launched.
		        	if (msg.what==VDOCommons.MESSAGE_TYPE_DATA_BANNER) {
		        		adController.currentBannerView.adParseStatus(true, data, adController.messageHandler);
		        		break;
		        		
		        	} 
		        
		        	VDO.currentBannerView = adController.currentBannerView;
		        	String adData = data.getString("AdData");
		            intent = new Intent();
		            intent.setClass(adController.acContext, VDOWebActivity.class);
		            intent.putExtra("AdData", adData);
		            intent.putExtra("FormatType", "interstitial");
			        intent.putExtra("vdoTransparentView", data.getString("vdoTransparentView"));
			        intent.putExtra("vdoTitle", data.getString("vdoTitle"));
			        intent.putExtra("skBtnLoc", data.getString("skBtnLoc"));
			        intent.putExtra("skBarLoc", data.getString("skBarLoc"));
			        intent.putExtra("animationID", data.getString("animationID"));
			        intent.putExtra("vdoAlpha", data.getString("vdoAlpha"));
			        intent.putExtra("adCode", adController.adObject.returnAdtypeForObject());
			        
			        // A click is reported as a banner tap, while the interstitial path reports
			        // interstitialWillShow instead.
			        if(msg.what==VDOCommons.MESSAGE_TYPE_DATA_BANNER_CLICK) {
			        	intent.putExtra("isClick", "1");
			        	intent.putExtra("clickurl", data.getString("clickurl"));
			        	VDO.bannerTapStarted(adController.currentBannerView);
			        	VDOCommons.checkIfAdIsPlaying(false);
			        		
			        }else {
			        	intent.putExtra("isClick", "0");
			        	VDO.interstitialWillShow(VDO.currentAdObject);
			        }
 
			        adController.adObject.setPlayingstate(true);
		            // Needed because acContext may not be an Activity context.
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            adController.acContext.startActivity(intent);
		            
		            
		            break;
		        
		        case VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH:
			    	// show  the splash screen

			    	//set current AdObject
			    	VDO.currentAdObject = adController.adObject;
			    	//mark adObject as playing
			    	adController.adObject.setPlayingstate(true);
			    	//mark this object as playing centrally
			    	VDOCommons.checkIfAdIsPlaying(false);
		        	
		            intent = new Intent();
		            intent.setClass(adController.acContext, VDOWebActivity.class);

			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			        // Launched before ad data arrives; renderAd later dismisses the splash through
			        // VDO.splashHandler or sets VDO.dismiss.
			        intent.putExtra("startWithSplash","1");
			        intent.putExtra("adCode",adController.adObject.returnAdtypeForObject());
			        adController.acContext.startActivity(intent);
		        	break;
		        case VDOCommons.MESSAGE_FAILURE_AD_CLEAN_EXIT:
		        	// Re-creates the background playlist only when VDO.boLoaded is false, then
		        	// reports the failure.
		        	if (!VDO.boLoaded.get())
		        		adController.initBackGroundPlaylist();
		        	VDOCommons.invokeCallback(adController.adObject,-1,false,false);
		        	break;
		        case VDOCommons.MESSAGE_AD_DATA_RECEIVED:
		        	// Copied into the controller, where renderAd passes it on as the display
		        	// message's data.
		        	adController.adDataReceived = new Bundle(data);
		        	adController.isReadyToDisplay = true;
		        	adController.renderAd(true);
		        	break;
		        case VDOCommons.MESSAGE_NO_AD_DATA_RECEIVED:
		        	adController.isReadyToDisplay = false;
		        	adController.renderAd(false);
		        	break;
		        default:
		            break;
		        }
		        
			    	} catch (Exception e) {
		        		Elmelia.VLog.d(this, "Exception in message handler " + e);
			    	}
	        }
	    }
