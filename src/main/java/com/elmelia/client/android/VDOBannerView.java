package com.elmelia.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Banner Ad Rendering Class
 * <p>
 * This element of VDO provides a method for rendering AD's as Banners<br>
 * The AD starts loading when the view is created and is shown once the view is attached to a window and the AD is ready.<br>
 * PARAMETERS FOR SUPPORTED AD-RESOLUTIONS:<br>
 * VDO.STANDARD_BANNER - 320x48<br>
 * VDO.RECTANGLE_BANNER - 300x250<br>
 * VDO.MINI_VDO_BANNER - 320x75<br>
 */
public class VDOBannerView extends RelativeLayout {

    private VDOAdObject bannerObject;
    private Context context;
    private RelativeLayout.LayoutParams frameParams;
    private Bundle adDataReceived;
    VDOWebViewClient bannerView;
    private Handler messageHandler;
    private boolean isBannerExpanded;

    public VDOBannerView(Context context, String banner, int location) {
        this(context, null, 0, banner, location);
    }

    VDOBannerView(Context context, AttributeSet attr, String banner, int location) {
        this(context, attr, 0, banner, location);
    }

    VDOBannerView(Context context, AttributeSet attr, int defStyle, String banner, int location) {
        super(context, attr, defStyle);

        this.context = context;
        // Without a stored key the view stays invisible with no ad object, and the other fields
        // stay null.
        if (!VDO.isInitialized(getContext().getApplicationContext())) {
            this.setVisibility(INVISIBLE);
            return;
        }
        // "300x50" is accepted as the standard size, and matching ignores case, e.g. "320x48".
        if (banner.equalsIgnoreCase(VDO.STANDARD_BANNER) || banner.equals("300x50")) {
            banner = VDO.STANDARD_BANNER;
            frameParams = new RelativeLayout.LayoutParams(returnPixelsFromDensity(320), returnPixelsFromDensity(48));
        } else if (banner.equalsIgnoreCase(VDO.RECTANGLE_BANNER)) {
            banner = VDO.RECTANGLE_BANNER;
            frameParams = new RelativeLayout.LayoutParams(returnPixelsFromDensity(300), returnPixelsFromDensity(250));
        } else if (banner.equalsIgnoreCase(VDO.MINI_VDO_BANNER)) {
            banner = VDO.MINI_VDO_BANNER;
            frameParams = new RelativeLayout.LayoutParams(returnPixelsFromDensity(320), returnPixelsFromDensity(75));
        }

        // Any other size leaves frameParams null, and the view takes the layout params its parent
        // gives it.
        bannerObject = new VDOAdObject(context, banner, location, this);
        if (frameParams != null) setLayoutParams(frameParams);
    }

    //Returns the equivalent density px of the given pixel for the current screen. Useful to
    //provide the constant values as to what they exactly are on any screen
    private int returnPixelsFromDensity(float pixels) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // no banner object exists when the SDK was not initialised
        if (bannerObject != null && bannerObject.isAdReady()) {

            showBannerAd(bannerObject);
        } else {
            noBanner();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        removeAllViews();
        // The web view is destroyed on detach; reattaching creates a new one only if the ad is
        // ready.
        if (bannerView != null) bannerView.destroy();
    }

    public void sendMessage(Message message) {
        // Throws until adParseStatus has stored a handler.
        messageHandler.sendMessage(message);
    }

    private void showBannerAd(VDOAdObject bannerObj) {

        bannerView = new VDOWebViewClient(context, null, adDataReceived, this);
        bannerView.setEventListener(this);
        this.addView(bannerView);

        // Needs adDataReceived set by a successful adParseStatus; otherwise this throws.
        String adData = (String) (adDataReceived.get("AdData"));
        bannerView.loadAdData(adData, false);
    }

    // Stores the parsed ad data and the controller's message handler, and shows the ad if the view
    // is already attached to a window
    public void adParseStatus(Boolean status, Bundle bundle, Handler handler) {
        // A failed status keeps any earlier ad data and only swaps the handler.
        if (status) {
            adDataReceived = new Bundle(bundle);
            if (getWindowToken() != null) showBannerAd(bannerObject);
        }
        messageHandler = handler;
    }

    public void displayedBanner() {
        VDO.displayedBanner(this);
    }

    public void noBanner() {
        VDO.noBanner(this);
    }


    private void initBackGroundPlaylist() {
        BackgroundPlaylist.getInstance(context, VDO.getApiKey(context));
    }

    public void setExpandState(boolean expanded) {
        isBannerExpanded = expanded;
    }

    public boolean isBannerExpanded() {
        return isBannerExpanded;
    }


    public void closeCurrentBanner() {
        VDO.currentActivity.finish();
    }
}
