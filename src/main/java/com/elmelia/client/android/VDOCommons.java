/*
 * Static helpers for the ad client: they build and MD5-sign the ad server's first request URL,
 * read channel settings from the "chsettings" configuration map with built-in defaults and bounds,
 * fire tracker URLs, and route playback outcomes to VDO's callbacks. A request URL is built by
 * getPlaylistUrl: getURL loads the templates, createInitReplaceMap collects values, replaceVars
 * fills the placeholders, and signUrl adds the signature. The shared static devId must be set by
 * initialize before the map is built, or the request carries "noinit". Each settings reader looks
 * up the configuration again on every call and falls back to a constant when the map, key or parse
 * is missing.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.elmelia.client.android.Elmelia.TrackerType;
import com.elmelia.client.android.Elmelia.VLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class VDOCommons {
	/**
	 * Holds "noinit" until initialize runs, and after that either the platform's ANDROID_ID or a
	 * fixed placeholder when the platform returns null.
	 */
	static String          devId = "noinit";
	static final int       VDO_IDLE_TTM_TIMER        = 10;
	static final int       VDO_BUFFER_KILL_TIMER     = 10;
	static final int       VDO_ANIM                  = 1;
	static final double    VDO_BG_ALPHA              = 0.65;
	static final int       VDO_SK_BTN_LOC            = 0;
	static final int       VDO_SK_BAR_LOC            = 0;
	static final int       VDO_SKIP_AFTER            = 2; 
	static final int       VDO_AD_PREPP_AFTER        = 300;
	static final String    VDO_AD_TITLE              = "Advertisement";
	static final int       VDO_PREAPP_TIMEOUT        = 5;
	static final double    VDO_MINIMUM_AD_TIMEOUT    = 3;
	static final double    AD_ANIM_PERIOD   		 = 0.5;
	/**
	 * Set only inside the synchronized initialize, so concurrent first calls read the device id
	 * once.
	 */
	static boolean initialized = false;
	
	/**
	 * <p>Reads the device id once; later calls do nothing.</p>
	 * @param context
	 */
	static synchronized void
	initialize(Context context){
		// Returns early on later calls, so a context passed after the first call is never used.
		if (initialized)
			return;
        devId              = Settings.Secure.getString(context.getContentResolver(),
                             Settings.Secure.ANDROID_ID);
        if(null == devId){
        	devId="NO_ID_FROM_ANDROID";
        }
		initialized = true;
	}
	
	/**
	 * <p>Sets the ad server URL templates, read on every call from the system properties named
	 * after each field, with the ad server's own URLs as the defaults.</p>
	 */
	public static void getURL(){
		// The templates are read again on every call rather than cached, so a system property
		// changed at runtime takes effect on the next playlist request.
		VDOADS_API_URI     = System.getProperty("com.elmelia.client.android.VDOCommons.VDOADS_API_URI", "http://ads.example/adserver/appResolver.php?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1&os=[vdo_os]&t=[vdo_sign]");
		AD_FETCH_URI           = System.getProperty("com.elmelia.client.android.VDOCommons.AD_FETCH_URI", "http://ads.example/adserver/html5/adFetch/?output=xhtml");
	}
	final static int LIVE_SERVER_TEST = 0;
	final static int SLOW_SERVER_TEST = 0;
	final static int DEV_PACKAGE = 0;
	static String VDOADS_API_URI;
	final static String PLAYLIST_VER = "2_8_A";
	static String AD_FETCH_URI;
	
	
	/**
	 * Each key is a regular expression with escaped brackets because replaceAll and replaceFirst
	 * treat it as a pattern; an unescaped "[vdo_ver]" would match a single character from that
	 * set.
	 */
	final static String REPLACE_STR_KEY_VER = "\\[vdo_ver\\]";
	final static String REPLACE_STR_KEY_DEVTYPE = "\\[vdo_dt\\]";
	final static String REPLACE_STR_KEY_DEVID = "\\[vdo_di\\]";
	final static String REPLACE_STR_KEY_NT  = "\\[vdo_nt\\]";
	final static String REPLACE_STR_KEY_ST = "\\[vdo_st\\]";
	final static String REPLACE_STR_KEY_DUR = "\\[vdo_du\\]";
	final static String REPLACE_STR_KEY_OS  = "\\[vdo_os\\]";
	final static String REPLACE_STR_KEY_AK  = "\\[vdo_ak\\]";
	final static String REPLACE_STR_KEY_SIGN= "\\[vdo_sign\\]";
	final static String REPLACE_STR_KEY_TS  = "\\[vdo_ts\\]";
	final static String REPLACE_STR_KEY_CHID = "\\[vdo_chi\\]";
	final static String REPLACE_STR_KEY_ADID = "\\[vdo_ai\\]";
	final static String REPLACE_STR_KEY_CID = "\\[vdo_ci\\]";
	final static String REPLACE_STR_KEY_MEAS = "\\[vdo_measure\\]";
	
	final static String REPLACE_STR_KEY_ADTYPE = "\\[vdo_at\\]";
	
	final static int    MESSAGE_TYPE_DATA_INTERSTITIAL    					= 1;
	final static int    MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH      	= 2;
	final static int    MESSAGE_TYPE_DATA_BANNER 							= 3;
	final static int	MESSAGE_TYPE_DATA_BANNER_CLICK 						= 4;
	final static int    MESSAGE_DISMISS_SPLASH  = 5;
	final static int    MESSAGE_FAILURE_AD_DISMISS_SPLASH  = 6;
	final static int    MESSAGE_FAILURE_AD_CLEAN_EXIT  = 7;
	final static int    MESSAGE_AD_DATA_RECEIVED  = 8;
	final static int    MESSAGE_NO_AD_DATA_RECEIVED = 9;
	
	
    /**
     * Default for returnIsTakeOver when the setting is missing or empty.
     */
    static final Boolean VDO_AD_TRANS_TAKEOVER = true;
	
	/**
	 * <p>
	 * Method to fetch the initial hit url for GetAds.</p>
	 * @param apiKey
	 * @param context
	 * @return
	 */
	static String
	getPlaylistUrl(String apiKey, Context context){			
		// Must run before replaceVars, since VDOADS_API_URI is null until getURL has assigned it.
		getURL();
		Map urlReplacemap = createInitReplaceMap(apiKey, context);
		String unsignedUrl = replaceVars(VDOADS_API_URI, urlReplacemap);
		// Signing comes last because the hash covers the query string after every placeholder
		// except the sign has been filled.
		return signUrl(unsignedUrl);
	}
	
	/**
	 * <p>Replaces the sign placeholder with the MD5 of the query string up to "&t=".
	 * </p>
	 * @param url
	 * @return
	 */
	static String
	signUrl(String url){
		String md5 = "";
		int idx1   = url.indexOf('?') + 1, idx2 = url.indexOf("&t=");
		String substr = "";
		// When "&t=" is absent or comes before the query, nothing is hashed and md5 stays empty,
		// so the sign placeholder is replaced with an empty string.
		if(idx1 >= 0 && idx1 < url.length() && idx2 > idx1 && idx2 < url.length()){
			substr = url.substring(idx1, idx2);
			// The fixed suffix is part of the hashed input, so changing it changes every signature
			// this method produces.
			substr+="test string to check logging";
			try{
				MessageDigest md    = MessageDigest.getInstance("MD5");
				byte[]        digest= md.digest(substr.getBytes());
				md5   = convertDigest(digest);
				VLog.x("Elmelia:signTrk", "substr:"+substr+". md5:"+md5+". str:"+url );
			}catch(Exception e){
			 VLog.i("Elmelia", "Exception while creating digest");
			}
		}
		
		// Only the first sign placeholder is replaced; any later one stays in the URL.
		url = url.replaceFirst(REPLACE_STR_KEY_SIGN, md5);

		return url;
	}
	
	/**
	 * <p>Creates a hashmap containing initial set of key-value pairs for replacing in VDOADS_API_URI string
	 * </p>
	 * @param apiKey
	 * @param context
	 * @return
	 */
	static Map 
	createInitReplaceMap(String apiKey, Context context){
		Map map = new HashMap();
		String network = "unknown";
		try{
		// Any exception here, including a missing permission or a null NetworkInfo from a device
		// without that network type, leaves the type as "unknown".
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Wi-Fi is checked first, so a device that has both reports "wifi".
		if (wifiInfo.isAvailable())
			network = "wifi";
		else if (mobileInfo.isAvailable())
			network = "carrier";
		}catch(Exception securityException){
			VLog.d("ELMELIA", "No permission to access network state");
			network = "unknown";
		}
		
		VLog.d("ELMELIA", Build.VERSION.RELEASE);
		VLog.d("ELMELIA", "network type = "+network);	
		VLog.d("ELMELIA", "StartTime = "+VDO.getStartTimeSec(context));
		VLog.d("ELMELIA", "Duration "+((System.currentTimeMillis()/1000)-VDO.getStartTimeSec(context)));
		// The map covers every placeholder in the default template except the sign, which signUrl
		// fills later.
		map.put(REPLACE_STR_KEY_VER, PLAYLIST_VER);
		try {
			// When encoding fails the key is left out, so "[vdo_dt]" stays in the URL unreplaced.
			map.put(REPLACE_STR_KEY_DEVTYPE, URLEncoder.encode("A_"+Build.MODEL, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		// Reads the static devId, which stays "noinit" unless initialize ran first.
		map.put(REPLACE_STR_KEY_DEVID, devId);
		map.put(REPLACE_STR_KEY_NT, network);
		map.put(REPLACE_STR_KEY_ST,(VDO.getStartTimeSec(context)+""));
		// Session duration in whole seconds: current epoch seconds minus the stored start time,
		// e.g. now 1000 and start 940 gives "60".
		map.put(REPLACE_STR_KEY_DUR, (((System.currentTimeMillis()/1000)-VDO.getStartTimeSec(context))+""));
		map.put(REPLACE_STR_KEY_OS, Build.VERSION.RELEASE);
		map.put(REPLACE_STR_KEY_AK, apiKey);
		return map;
	}
	
	/**
	 * Helper method to form original string from replace vars
	 * @param origString
	 * @param replaceMap
	 * @return
	 */
	static String
	replaceVars(String origString, Map replaceMap){
		String url = origString;
		// HashMap iteration order is unspecified, so the result holds only while no value contains
		// another key's placeholder text.
		for(String key:(Set<String>)replaceMap.keySet()){
			String value = (String)replaceMap.get(key);
			// The key is matched as a regex and the value is used as a replacement pattern, so a
			// '$' or '\' inside a value is read as group syntax, not as literal text.
			url = url.replaceAll(key, value);
		}
		VLog.x("Elmelia", origString+" converted to "+url);
		return url;
	}
	
	
	/**
	 * <p>Converts the digest bytes to a lowercase hex string.
	 * </p>
	 * @param digest
	 * @return
	 */
	static String 
	convertDigest(byte[] digest){
		StringBuffer md5 = new StringBuffer();
        // A 16-byte MD5 digest gives a 32-character string.
        for (int n=0; n<digest.length; n++) {
                  // Pads bytes below 0x10 with a leading zero so each byte yields exactly two
                  // digits, e.g. 0x0A gives "0a", not "a".
                  if ((digest[n] & 0xff) < 0x10)
                    md5.append("0");
                  
                  md5.append(Integer.toHexString(0xFF & digest[n]));
                }
        return md5.toString();
	}
	
    static int 
    returnPreAppTimeOut(){
    	// Stays 5 when there are no settings or when parsing throws; in the second case the clamp
    	// below leaves it unchanged.
    	int            preappTimeOut   = VDO_PREAPP_TIMEOUT;
	    HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	try{
	    	String preAppStr = (String)chSettings.get("preapptimeout");
	    	if(preAppStr!=null)
	    		preappTimeOut= Integer.parseInt(preAppStr);
	    	else
	    		preappTimeOut = VDO_PREAPP_TIMEOUT;
	    	}catch(Exception e){
	    		VLog.i("Elmelia", "Exception while parsing Integer in returnPreAppTimeOut");
	    	}
	    	
	    	// A configured 0 means the default of 5; other values are clamped to 2..20, e.g. "1"
	    	// gives 2 and "30" gives 20.
	    	if(preappTimeOut == 0 ){
		    	preappTimeOut = VDO_PREAPP_TIMEOUT;
		    }else if(preappTimeOut < 2){
		    	preappTimeOut = 2;
		    }else if(preappTimeOut > 20){
		    	preappTimeOut = 20;
		    }
	    }
	    return preappTimeOut;
    }
    
    static String[]
    returnCacheIncludeHost(){
    	// All four cache host readers return null when the settings map or the list is missing;
    	// callers must handle null as distinct from an empty array.
    	String[] retVal = null;
    	HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	ArrayList<Object> list = (ArrayList<Object>)chSettings.get("cache_include_host_substring");
		    if(null != list)
		    	retVal = convertObjectToString(list.toArray());
	    }
    	return retVal;
    }
    
    static String[]
    returnCacheExcludeHost(){
    	String[] retVal = null;
    	HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	ArrayList<Object> list = (ArrayList<Object>)chSettings.get("cache_exclude_host_substring");
	    	if(null != list)
	    		retVal = convertObjectToString(list.toArray());
	    }
    	return retVal;
    }
    
    static String[]
    returnCacheIncludeNonHost(){
    	String[] retVal = null;
    	HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	ArrayList<Object> list = (ArrayList<Object>)chSettings.get("cache_include_nonhost_substring");
		    if(null != list)
		    	retVal = convertObjectToString(list.toArray());
	    }
    	return retVal;
    }
    
    static String[]
    returnCacheExcludeNonHost(){
    	String[] retVal = null;
    	HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	ArrayList<Object> list = (ArrayList<Object>)chSettings.get("cache_exclude_nonhost_substring");
	    	if(null != list)
	    		retVal = convertObjectToString(list.toArray());
	    }
    	return retVal;
    }
    
    /**
     * Internal helper method to convert object to string
     * @param objList
     * @return
     */
    static String[]
    convertObjectToString(Object[] objList){
    	String[] strings = new String[objList.length];
    	for(int cnt=0;cnt < objList.length;cnt++){
    		// Each element must be non-null, since toString is called on it directly.
    		strings[cnt] = objList[cnt].toString();
    	}
    	return strings;
    }
    
    static String 
    returnAdTitle(){
    	String            adTitle   = VDO_AD_TITLE;
	    HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	// A missing "vdoTitle" key falls back to the default title below; a non-String value
	    	// would throw a ClassCastException out of this method.
	    	adTitle  = (String)chSettings.get("vdoTitle");
	    	if(null == adTitle){
	    		adTitle = VDO_AD_TITLE;
	    	}
	    }else{
	    	adTitle = VDO_AD_TITLE;
	    }
	    
	return adTitle;
    }
    
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	static int 
	findStatusBarHeight(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		
		Rect rectangle = new Rect();
		Window window= activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the window's visible display frame is taken as the status bar height; the
		// metrics and content top read above do not affect the result.
		int statusBarH = rectangle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		
		return (statusBarH);
	}
	
	static Boolean returnIsTakeOver(){
		String setting = null;
		Boolean retValue = VDO_AD_TRANS_TAKEOVER;
		HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	try{
	    		setting = (String)chSettings.get("transTO");
	    	// Boolean.parseBoolean gives true only for "true" ignoring case, so any other
	    	// non-empty text turns the takeover off; a missing or empty value keeps the default.
	    	if(setting!=null && setting.length() != 0)
	    			retValue = Boolean.parseBoolean(setting);
	    	}catch(Exception e){
	    		VLog.i("Elmelia", "Exception while parsing booelan in returnIsTakeOver");
	    	}
	    }
		return retValue;
	}
    
	static int returnBtnLoc(){
		String setting = null;
		int retValue = VDO_SK_BTN_LOC;
		HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	try{
	    		setting = (String)chSettings.get("vdoskLoc");
	    	// Non-numeric text or a non-String value throws and is caught, leaving the default
	    	// location 0.
	    	if(setting!=null && setting.length() != 0)
	    			retValue = Integer.parseInt(setting);
	    	}catch(Exception e){
	    		VLog.i("Elmelia", "Exception while parsing Integer in returnBtnLoc");
	    	}
	    }
		return retValue;
	}
	
	static int returnSkBarLoc(){
		String setting = null;
		int retValue = VDO_SK_BAR_LOC;
		HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	try{
	    		setting = (String)chSettings.get("vdoBarLoc");
	    	// Same fallback as returnBtnLoc: a bad or missing "vdoBarLoc" keeps the default of 0.
	    	if(setting!=null && setting.length() != 0)
	    			retValue = Integer.parseInt(setting);
	    	}catch(Exception e){
	    		VLog.i("Elmelia", "Exception while parsing Integer in returnSkBarLoc");
	    	}
	    }
		return retValue;
	}
	
	static int    returnAnimationID(){
		String setting = null;
		int retValue = VDO_ANIM;
		HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	try{
	    		setting = (String)chSettings.get("vdoAnim");
	    	// A bad or missing "vdoAnim" keeps the default animation id of 1.
	    	if(setting!=null && setting.length() != 0)
	    			retValue = Integer.parseInt(setting);
	    	}catch(Exception e){
	    		VLog.i("Elmelia", "Exception while parsing Integer in returnAnimationID");
	    	}
	    }
		return retValue;
	}
	
	static double returnAlpha(){
		double retValue = VDO_BG_ALPHA;
		String setting = null;
		HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	try{
	    		setting = (String)chSettings.get("alpha");
	    		// A bad or missing "alpha" keeps 0.65; the parsed value is not range-checked.
	    		if(setting!=null && setting.length() != 0)
	    			retValue = Double.parseDouble(setting);
	    	}catch(Exception e){
	    		VLog.i("Elmelia", "Exception while parsing Double in returnAlpha");
	    	}
	    }
		return retValue;
	}
	
	static int showCloseButtonAfter(){
    	int            skipAfter   = VDO_SKIP_AFTER;
	    HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    Integer retValue = 0;
	    if(null != chSettings){
	    	try{
	    		// The value must be stored as an Integer; a String throws ClassCastException, and
	    		// a missing key unboxes null in the comparison and throws. Both are caught,
	    		// leaving the default of 2. Negative values also fall back to 2.
	    		retValue = (Integer)chSettings.get("skipas");
	    		if(retValue < 0)
	    			skipAfter = VDO_SKIP_AFTER;
	    		else
	    			skipAfter = retValue;
	    	}catch(Exception e){
	    		VLog.i("Elmelia", "Exception while parsing Integer in showCloseButtonAfter");
	    	}
	    }
	return skipAfter;
    }
	
	static double returnMinAdFetchTO(){
		double retValue = VDO_MINIMUM_AD_TIMEOUT;
		HashMap<String, Object>  chSettings   = PropertyList.getHashConfiguration("chsettings");
	    if(null != chSettings){
	    	Object to = chSettings.get("vdoAdTO");
	    	String retStr =  null;
	    	if(null!= to){
	    		// Uses toString, so both numeric and string values are accepted, e.g. Integer 4 or
	    		// "4" both give 4.0.
	    		retStr = to.toString();
	    	}
	    	if(retStr != null && retStr.length()!=0){
	    		try{
		        retValue = Double.parseDouble(retStr);
	    		}catch(Exception e){
	    			VLog.i("Elmelia", "Exception while parsing Double in returnMinAdFetchTO");
	    		}
	    	}
	    }
		return retValue;
	}
    
    static int 
    convertAdTypeStringToID(String adStr){
    	int retVal = -1;	
    	// "vdobanner" maps to the pre-app video type as well; any unrecognised string gives -1,
    	// and a null argument throws.
    	if ((adStr.equalsIgnoreCase("preappvideo")) || adStr.equalsIgnoreCase("vdobanner")){
			retVal = VDO.AD_TYPE_PRE_APP_VIDEO;
		}
		else if (adStr.equalsIgnoreCase("inappvideo")){
			retVal = VDO.AD_TYPE_IN_APP_VIDEO;
		}
    	return retVal;
    }
    
    static boolean
    checkIfAdIsPlaying(boolean isInsideVDO){
    	boolean retValue = true;
    	// The first call with no flag set returns false; a call from outside VDO then sets the
    	// flag, so every later call returns true.
    	if (PropertyList.getConfiguration("kTempLinearAds") == null){
			retValue = false;
			if(!isInsideVDO){
				PropertyList.setPropertyValueForKey("kTempLinearAds","true");
			}	
		}
    	else{
			if(!isInsideVDO){
				// When the flag is already set, an outside call reports the attempt with the apl
				// tracker, using "na", which maps to the banner tracker category.
				updateAndSendTracker("na", TrackerType.apl);
			}
		}
    	return retValue;
	}
    
    static void
    updateAndSendTracker(String adType, TrackerType trackerType){
    	// Any ad type other than pre-app or in-app video, "na" included, reads the banner tracker
    	// set.
    	String category = "bannertracker";
		
		if(adType.equalsIgnoreCase("preappvideo")){
			category ="preapptracker";
		}else if(adType.equalsIgnoreCase("inappvideo")){
			category ="inapptracker";
		}
		
		VLog.d(VDOCommons.class, "Sending tracker for adtype :"+category);
		
		
		@SuppressWarnings("unchecked")
		EnumMap<TrackerType, String> trackers = (EnumMap<TrackerType, String>) PropertyList.getConfigurationObject(category);
		if(null != trackers){
			String trackerUrl = trackers.get(trackerType);
			if(null != trackerUrl){
				// Fills the tracker's placeholders and signs it with Elmelia's versions of these
				// helpers, then requests the URL in the background; a missing tracker set or URL
				// sends nothing.
				trackerUrl = Elmelia.replaceVars(trackerUrl,
						Elmelia.createFinalReplaceMap(-1));
				
				VLog.d(VDOCommons.class, "Calling tracker :"+trackerUrl);
				trackerUrl = Elmelia.signUrl(trackerUrl);
				new FollowUrlTask().execute(new String[] {trackerUrl});
			}
		}
    }

    static void invokeCallback(VDOAdObject adObject ,int adTypeParam, boolean didPlay, boolean bannerDismiss){
    	 
		 int adType;
		 // With no ad object, the type comes from the parameter and the callbacks receive VDO's
		 // current ad object.
		 if(null != adObject){
			 adType = adObject.returnAdtypeForObject();
		 }else{
			 adType = adTypeParam;
			 adObject = VDO.currentAdObject;
		 }
			 
		 if ( adType == VDO.AD_TYPE_IN_APP_VIDEO){
				// The dismiss callback runs before the played or not-played callback, and the
				// current ad object is cleared only after it has been passed to the dismiss
				// callback.
				if (bannerDismiss) {
					VDO.interstitialDidDismiss(adObject);
					VDO.currentAdObject = null;
				}
				if(!didPlay){
					VDO.noInApp(adObject);
				}else{
					VDO.playedInApp(adObject);
				}
			}
		 else if ( adType == VDO.AD_TYPE_PRE_APP_VIDEO){
				if (bannerDismiss) {
					VDO.interstitialDidDismiss(adObject);
					VDO.currentAdObject = null;
				}
				if(!didPlay){
					VDO.noPreApp(adObject);
				}else{
					VDO.playedPreApp(adObject);
				}
			}
		 else if ( adType == VDO.AD_TYPE_BANNER){
			 // For banners only a dismiss has an effect: didPlay is ignored, and the current
			 // banner view is cleared after the tap-ended callback. Any other ad type triggers no
			 // callback.
			 if(bannerDismiss) {
				VDO.bannerTapEnded(VDO.currentBannerView);
				VDO.currentBannerView = null;
			 }
			}	 

    }

}
