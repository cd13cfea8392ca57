/*
 * Holds video player parameters in one static map keyed by string. Each get, set and remove is
 * synchronized on that map, so callers on different threads see consistent state.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import java.util.HashMap;
import java.util.Map;

/**
 * Thread-safe registry of video player parameters, keyed by string.
 */
public final class RentavikVideoPlayerConfiguration {
    private RentavikVideoPlayerConfiguration() {
    }

    /**
     * Setting an existing key replaces the earlier params, and getting an absent key returns null.
     */
    private static final Map PLAYER_PARAMS_MAP = new HashMap(10);

    static VideoPlayerParams getVideoPlayerParams(String key) {
        synchronized (PLAYER_PARAMS_MAP) {
            return (VideoPlayerParams) PLAYER_PARAMS_MAP.get(key);
        }
    }

    static void setVideoPlayerParams(String key, VideoPlayerParams params) {
        synchronized (PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.put(key, params);
        }
    }

    static void removeVideoPlayerParams(String key) {
        synchronized (PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.remove(key);
        }
    }


}
