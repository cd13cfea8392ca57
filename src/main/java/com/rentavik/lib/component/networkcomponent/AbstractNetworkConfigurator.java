package com.rentavik.lib.component.networkcomponent;

import java.util.Map;

/**
 * Base of the network configurators: reads a network's parameters and applies them to its ad
 * views.
 */
public abstract class AbstractNetworkConfigurator {

    /**
     * @throws IllegalArgumentException when a parameter is missing or wrong
     */
    public abstract void initConfigurator(Map params);

    /** Applies the parameters to the network's ad view or controller. */
    public abstract void configure(Object target);

    /** Applies the client targeting values (e.g. "keyWords") to the network. */
    protected abstract void applyClientTargetingParamsToNetwork(Map params);

    /**
     * Applies the client targeting values found in the parameters; no setting turns targeting
     * off.
     */
    protected void applyClientTargetingIfAllowed(Map params) {
        // No flag is checked here, so targeting values in params always reach the network.
        applyClientTargetingParamsToNetwork(params);
    }
}
