package com.rentavik.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a host application places its ads in, from code or from a layout. It can be watched
 * for network changes through {@code RequestManager.addToNetworkStateWatcher}.
 */
public class RentavikView extends FrameLayout {

    public RentavikView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so the view can be declared in a
     * layout only while it exists.
     */
    public RentavikView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
