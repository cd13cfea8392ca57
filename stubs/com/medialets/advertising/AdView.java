package com.medialets.advertising;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Medialets SDK's ad view (the SDK is not served).
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }
}
