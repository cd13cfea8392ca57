package com.rentavik.lib.component;

import android.view.ViewGroup;

/**
 * Tells an adaptor the size of the slot its ad goes into.
 */
public interface LayoutParametersResolver {

    /**
     * Asked by adaptors whose network needs the slot's size.
     */
    public ViewGroup.LayoutParams resolveParameters();
}
