package com.rentavik.lib.component;

/**
 * Hears the outcome of an adaptor's ads.
 */
public interface IRentavikAdaptorListener {

    /**
     * isInterstitial tells which kind of ad the result is about.
     */
    public void didLoad(String network, boolean isInterstitial);

    public void failedToLoad(String network, boolean isInterstitial, String message);

    /** The user tapped the ad of the network. */
    public void didClick(String network);
}
