package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;

/**
 * Holds a network's ad view and reports each tap on it to the adaptor listener; the ad view
 * still gets the touch.
 */
public class ClickAwareWrapper extends FrameLayout {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final IRentavikAdaptorListener mListener;
    private final String mViewId;
    private final String mNetworkName;

    public ClickAwareWrapper(Context context, IRentavikAdaptorListener listener, String viewId,
            String networkName) {
        super(context);
        mListener = listener;
        mViewId = viewId;
        mNetworkName = networkName;
    }

    /** Takes the gesture when the ad view does not, so that its end is seen. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The child gets the event first, so the tap reaches the ad view before it is reported.
        boolean handled = super.dispatchTouchEvent(event);
        // Every ACTION_UP counts as a click, including the end of a swipe.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LOG.logDebug(mViewId, "Click on the {0} ad.", mNetworkName);
            mListener.didClick(mNetworkName);
        }
        // Claiming ACTION_DOWN even when the child ignores it keeps the rest of the gesture,
        // ACTION_UP included, coming to this view.
        return handled || event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
