package com.greystripe.android.sdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Greystripe SDK's banner (the SDK is not served).
 */
public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
    }
}
