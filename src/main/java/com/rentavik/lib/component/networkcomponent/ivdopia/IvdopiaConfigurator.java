/*
 * Reads and checks the iElmelia settings from the parameter map and keeps them for the adaptor.
 * initConfigurator maps the string values to SDK values: the ad type to a VDO constant, the banner
 * size to one of three accepted VDO size strings, and the location to 0 for top or 1 for bottom.
 * Unknown or absent values become null. The app key and ad type are always required, while size
 * and location are required only for banners. The getters return what initConfigurator stored, so
 * they return null until it has run.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.elmelia.client.android.VDO;

import java.util.Map;

class IvdopiaConfigurator extends AbstractNetworkConfigurator {
    private static String sTag = "IvdopiaConfigurator";
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String AD_TYPE = "adType";
    private static final String AD_TYPE_IN_APP = "inApp";
    /**
     * Parameter value for banners, distinct from the numeric VDO.AD_TYPE_BANNER it is mapped to.
     */
    static final String  AD_TYPE_BANNER = "banner";

    private Integer mAdType;
    private static final String APP_KEY = "appKey";
    private static final String BANNER_SIZE = "bannerSize";
    private static final String BANNER_LOCATION = "bannerLocation";
    private static final String BANNER_LOCATION_BOTTOM = "bottom";
    private static final String BANNER_LOCATION_TOP = "top";
    private static final int  BANNER_LOCATION_BOTTOM_VALUE = 1;
    /**
     * Package-private so IvdopiaAdaptor can compare the stored location against it when placing
     * the banner.
     */
    static final int BANNER_LOCATION_TOP_VALUE = 0;

    private String mAppKey;
    private String mBannerSize;
    private Integer mBannerLocation;

    IvdopiaConfigurator() {	    
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator#configure(java.lang.Object)
     */
    public void configure(Object a_controller) {        
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator#initConfigurator(java.util.Map)
     */
    public void initConfigurator(Map a_parameters) {
        // The inherited targeting step runs before any required field is read.
        applyClientTargetingIfAllowed(a_parameters);
        mAppKey = (String) a_parameters.get(APP_KEY);        
        Utils.checkNotNull(mAppKey, "appKey can not be null");
        // An absent adType, or one other than banner or inApp ignoring case, maps to null and so
        // fails the check below.
        mAdType = getAdType((String)a_parameters.get(AD_TYPE));
        Utils.checkNotNull(mAdType, "adType can not be null");
        mBannerSize = getBannerSize((String) a_parameters.get(BANNER_SIZE));
        mBannerLocation = getBannerLocation((String) a_parameters.get(BANNER_LOCATION));
        // Example: adType "inApp" with no size or location passes, because only banners need them.
        // adType "BANNER" with location "left" stores a null location and fails the second check.
        if (mAdType.intValue() == VDO.AD_TYPE_BANNER) {
            Utils.checkNotNull(mBannerSize, "If adType is banner, then bannerSize can not be null");
            Utils.checkNotNull(mBannerLocation, "If adType is banner, then bannerLocation can not be null");
        }
        LOG.logInfo(sTag, "appKey for vdoView: {0}", mAppKey);
    }
    
    /* (non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator#applyClientTargetingParamsToNetwork(java.util.Map)
     */
    protected void applyClientTargetingParamsToNetwork(Map a_parameters) {	    
    }

    private Integer getAdType(String a_adType) {
        Integer result = null;
        if (a_adType != null) {
            if (a_adType.equalsIgnoreCase(AD_TYPE_BANNER)) {
                result = VDO.AD_TYPE_BANNER;
            } else if (a_adType.equalsIgnoreCase(AD_TYPE_IN_APP)) {
                result = VDO.AD_TYPE_IN_APP_VIDEO;
            }
        }
        return result;
    }

    private String getBannerSize(String a_bannerSize) {
        String result = null;
        if (a_bannerSize != null) {
            if (a_bannerSize.equalsIgnoreCase(VDO.STANDARD_BANNER)) {
                // The input string is kept as given, so its case may differ from the VDO constant
                // it matched; any other size becomes null.
                result = a_bannerSize;
            } else if (a_bannerSize.equalsIgnoreCase(VDO.RECTANGLE_BANNER)) {
                result = a_bannerSize;
            } else if (a_bannerSize.equalsIgnoreCase(VDO.MINI_VDO_BANNER)) {
                result = a_bannerSize;
            }
        }
        return result;
    }

    private Integer getBannerLocation(String a_bannerLocation) {
        Integer result = null;
        if (a_bannerLocation != null) {
            if (a_bannerLocation.equalsIgnoreCase(BANNER_LOCATION_TOP)) {
                result = BANNER_LOCATION_TOP_VALUE;
            } else if (a_bannerLocation.equalsIgnoreCase(BANNER_LOCATION_BOTTOM)) {
                result = BANNER_LOCATION_BOTTOM_VALUE;
            }
        }
        return result;
    }

    /**
     * Must be called after initConfigurator, because mAdType is null before then. Every type
     * but the banner is an interstitial.
     */
    boolean isInterstitial() {
        return mAdType.intValue() != VDO.AD_TYPE_BANNER;
    }

    Integer getAdType() {
        return mAdType;
    }

    String getBannerSize() {
        return mBannerSize;
    }

    Integer getBannerLocation() {
        return mBannerLocation;
    }

    String getAppKey() {
        return mAppKey;
    }
}
