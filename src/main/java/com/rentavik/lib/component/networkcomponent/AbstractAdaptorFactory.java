package com.rentavik.lib.component.networkcomponent;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;

/**
 * Base of the factories of network adaptors. An adaptor is created only when its network's SDK
 * is present.
 */
public abstract class AbstractAdaptorFactory {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final String mSdkClassName;
    private final String mTag;

    /**
     * @param sdkClassName a class of the network's SDK, looked up to tell whether it is present
     * @param tag log tag
     */
    protected AbstractAdaptorFactory(String sdkClassName, String tag) {
        mSdkClassName = sdkClassName;
        mTag = tag;
    }

    /**
     * @param context the context of the ads; an Activity for networks that need one
     * @param viewId identifies the view the ads are for
     * @return a new adaptor, or null when the network's SDK is missing
     */
    public IRentavikAdaptor createAdaptor(Context context, String viewId) {
        try {
            // A missing SDK shows up here as ClassNotFoundException, before createInstance touches
            // any of its classes.
            Class.forName(mSdkClassName);
        } catch (ClassNotFoundException e) {
            LOG.logError(mTag, "SDK class {0} is missing, no adaptor created.", mSdkClassName);
            // Callers must expect null from createAdaptor.
            return null;
        }
        return createInstance(context, viewId);
    }

    /**
     * Called only once the SDK class has been found.
     */
    protected abstract IRentavikAdaptor createInstance(Context context, String viewId);
}
