package com.rentavik.lib.component.networkcomponent.medialets;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * The named SDK class is passed to the parent factory, which checks with it that the SDK is
 * present.
 */
public class MedialetsAdaptorFactory extends AbstractAdaptorFactory {

    private static final String FULL_CLASS_NAME =  "com.medialets.advertising.AdManager";

    public MedialetsAdaptorFactory() {
        super(FULL_CLASS_NAME, "MedialetsAdaptorFactory");
    }
    
    @Override
    protected IRentavikAdaptor createInstance(Context context, String unitId) {
        return new MedialetsAdaptor(context, unitId);
    }
}
