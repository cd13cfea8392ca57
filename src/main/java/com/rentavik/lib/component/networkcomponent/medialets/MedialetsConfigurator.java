/*
 * Holds the banner settings for one Medialets adaptor and the Android service binding to the SDK's
 * AdManagerService. The constructor starts the binding. initConfigurator reads the ad-unit
 * parameters, falls back to the slot layout size for a missing width or height, and throws while
 * the service is not yet connected. configure then copies the stored values onto a BannerAdView,
 * and MedialetsAdaptor reads the connection and the application id from here for its reflective
 * service calls.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.rentavik.lib.component.LayoutParametersResolver;
import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.medialets.advertising.AdManagerService;
import com.medialets.advertising.BannerAdView;

import java.util.Map;

class MedialetsConfigurator extends AbstractNetworkConfigurator {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Static, and each constructor assigns it the same value again.
     */
    private static String sTag;

    private static final String SLOT_NAME_KEY = "slotName";

    private static final String SLOT_KEYWORDS_KEY = "slotKeywords";

    private static final String BLOCKED_KEYWORDS_KEY = "blockedKeywords";

    private static final String WIDTH_KEY = "width";

    private static final String HEIGHT_KEY = "heigth";

    private static final String APP_ID_KEY = "appId";

    private String mSlotName;

    private String mSlotKeywords;

    private String mBlockedKeywords;

    private String mApplicationId;

    private Integer mWidth;

    private Integer mHeight;

    private LayoutParametersResolver mLayoutParametersResolver;

    private MedialetsAdaptor$MidialetsServiceConnection mConnection;

    private Context mContext;

    /**
     * True once bindService has accepted a request; nothing here resets it, so later bind calls do
     * nothing after one success.
     */
    private boolean mConnected;

    MedialetsConfigurator(String logTag, Context context) {
        mConnection = new MedialetsAdaptor$MidialetsServiceConnection(logTag);
        mContext = context;
        sTag = "MedialetsConfigurator";
        bindToMedialetsService();
    }

    @Override
    public void initConfigurator(Map params) {
        // Runs before slotKeywords is read, so mSlotKeywords keeps any earlier value unless the
        // params carry slotKeywords.
        applyClientTargetingIfAllowed(params);
        mApplicationId = (String) params.get(APP_ID_KEY);
        Utils.checkNotNull(mApplicationId, "appId can not be null");
        mSlotName = (String) params.get(SLOT_NAME_KEY);
        // 0 marks a dimension as unset; it falls back to the resolver's layout size below, or
        // stays 0 when there is no resolver.
        mWidth = Utils.getIntValue((String) params.get(WIDTH_KEY), 0);
        mHeight = Utils.getIntValue((String) params.get(HEIGHT_KEY), 0);

        if (mLayoutParametersResolver != null) {
            ViewGroup.LayoutParams layoutParams = mLayoutParametersResolver.resolveParameters();
            // Example: with width "320" in the params and a 320x50 slot, mWidth stays 320 while an
            // unset height becomes 50.
            if(mWidth == 0) {
                LOG.logInfo(sTag, "No 'width' in params. Using slot size by default.");
                // A MATCH_PARENT or WRAP_CONTENT slot passes its negative layout constant through
                // unchanged.
                mWidth = layoutParams.width;
            }
            if(mHeight == 0) {
                LOG.logInfo(sTag, "No 'height' in params. Using slot size by default.");
                mHeight = layoutParams.height;
            }
        }
        mBlockedKeywords = (String) params.get(BLOCKED_KEYWORDS_KEY);
        Object value = params.get(SLOT_KEYWORDS_KEY);
        mSlotKeywords = (value != null)? (String) value: mSlotKeywords;
        // All values above are already stored when this runs; the exception only signals that the
        // binding is still pending, after one more bind attempt.
        if(mConnection.getService() == null) {
            bindToMedialetsService();
            throw new IllegalArgumentException(
                "Not connected to Medialets service yet. Try later.");
        }
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(Map clientTargetingParams) {
        String keyWords =(String) clientTargetingParams.get("keyWords");
        if (keyWords != null) {
            // Spaces become commas, e.g. "car sport" becomes "car,sport".
            mSlotKeywords = keyWords.replace(' ', ',');
        }
    }

    @Override
    public void configure(Object object) {
        // The cast selects the BannerAdView overload; without it this method would call itself.
        this.configure((BannerAdView) object);
    }

    public void configure(BannerAdView bannerAdView) {
        bannerAdView.setSlotName(mSlotName);
        bannerAdView.setSlotKeywords(mSlotKeywords);
        bannerAdView.setBlockedKeywords(mBlockedKeywords);
        bannerAdView.setWidth(mWidth);
        bannerAdView.setHeight(mHeight);
    }

    private void bindToMedialetsService() {
        if(!mConnected) {
            try {
                // bindService only reports whether the request was accepted; the service itself
                // arrives later through onServiceConnected.
                mConnected = mContext.bindService(new Intent(mContext, AdManagerService.class),
                    mConnection, Context.BIND_AUTO_CREATE);
                
            } catch (Exception e) {
                LOG.logWarning(sTag, e.getMessage());
            }
            if(!mConnected) {
                LOG.logError(sTag, "Could not bind to AdManager service!");
            }
        }
    }
    void setLayoutParametersResolver(LayoutParametersResolver parametersResolver) {
        mLayoutParametersResolver = parametersResolver;
    }

    MedialetsAdaptor$MidialetsServiceConnection getConnection() {
        return mConnection;
    }

    void setConnection(MedialetsAdaptor$MidialetsServiceConnection connection) {
        mConnection = connection;
    }

    String getApplicationId() {
        return mApplicationId;
    }
}
