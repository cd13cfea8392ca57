package com.rentavik.lib.service;

import java.util.Map;

/**
 * First task of the configuration service: on the first run after start or shutdown it restores
 * the saved configuration, so that recipients get it when the server can't be reached, then runs
 * the load from the server.
 */
class InitialConfigurationRunnable implements Runnable {
    private final Runnable mLoadCfg;

    InitialConfigurationRunnable(Runnable loadCfg) {
        mLoadCfg = loadCfg;
    }

    @Override
    public void run() {
        if (ServerConfigurationService.sLoadConfig) {
            Map saved = (Map) ServerConfigurationService.sFileHandler.load();
            if (saved != null) {
                // A saved map replaces the data entirely; when nothing was saved (null), the
                // current data stays.
                ServerConfigurationService.CONFIGURATION_DATA.clear();
                ServerConfigurationService.CONFIGURATION_DATA.putAll(saved);
            }
        }
        mLoadCfg.run();
        // Cleared only after the load has run, so a load that throws leaves the flag set and the
        // next run restores the saved configuration again.
        ServerConfigurationService.sLoadConfig = false;
    }
}
