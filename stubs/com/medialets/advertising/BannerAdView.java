package com.medialets.advertising;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the Medialets SDK's banner (the SDK is not served and its ad server can't be
 * reached): {@link #prepare()} shows the slot's name and keywords as a plain banner of the set
 * size, or reports that no ads are available when the slot has no name or the
 * {@link AdManager} has no activity.
 */
public class BannerAdView extends AdView {
    private AdView$AdListener mListener;
    private String mSlotName;
    private String mSlotKeywords;
    private String mBlockedKeywords;
    private int mWidth;
    private int mHeight;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdView$AdListener listener) {
        mListener = listener;
    }

    public void setSlotName(String slotName) {
        mSlotName = slotName;
    }

    public void setSlotKeywords(String slotKeywords) {
        mSlotKeywords = slotKeywords;
    }

    public void setBlockedKeywords(String blockedKeywords) {
        mBlockedKeywords = blockedKeywords;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void prepare() {
        if (mSlotName == null || AdManager.getInstance().getCurrentActivity() == null) {
            mListener.onNoAdsAvailable(this);
            return;
        }
        TextView banner = new TextView(getContext());
        banner.setText(mSlotName + (mSlotKeywords == null ? "" : " [" + mSlotKeywords + "]"));
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        removeAllViews();
        addView(banner, new LayoutParams(mWidth, mHeight));
        setVisibility(VISIBLE);
        mListener.onFinishedLoadingView(this);
        mListener.onAdVisible(this);
    }

    public void dismiss() {
        removeAllViews();
        setVisibility(GONE);
    }
}
