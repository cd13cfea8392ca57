package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * Class that creates the iElmelia adaptors.
 */
public class IvdopiaAdaptorFactory extends AbstractAdaptorFactory {
    /**
     * The factory looks up this SDK class by name to tell whether the library is present.
     */
    private static final String FULL_CLASS_NAME = "com.elmelia.client.android.VDO";

    public IvdopiaAdaptorFactory() {
        super(FULL_CLASS_NAME, "IvdopiaAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context a_activity, String a_viewId) {
        // Each call returns a new adaptor for the given view id.
        return new IvdopiaAdaptor(a_activity, a_viewId);
    }
}
