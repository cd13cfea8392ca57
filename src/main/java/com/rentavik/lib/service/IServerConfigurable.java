package com.rentavik.lib.service;

import java.util.Map;

/**
 * A recipient of the server configuration, registered with
 * {@link ServerConfigurationService#addRecipient(IServerConfigurable)}.
 */
public interface IServerConfigurable {

    /**
     * Applies the configuration; called on the configuration service's thread.
     */
    public void configure(Map config);

    /**
     * @return true if the recipient should stay registered over a shutdown of the service
     */
    public boolean isConstantRecepient();
}
