package com.rentavik.lib.component;

import android.view.View;

/**
 * An ad network's adaptor: loads the network's ads and reports them to its
 * {@link IRentavikAdaptorListener}. Created by a network's factory
 * ({@code AbstractAdaptorFactory.createAdaptor}) and set up through
 * {@link AbstractAdaptor#init(java.util.Map, IRentavikAdaptorListener, LayoutParametersResolver)}.
 */
public interface IRentavikAdaptor {

    /** Actions an adaptor may or may not support, by code. */
    public enum AdaptorAction {
        /**
         * The code string, not the constant's name, is what supports(String) receives.
         */
        PRECACHE_INTERSTITIAL("precacheInterstitial");

        private final String mCode;

        private AdaptorAction(String code) {
            mCode = code;
        }

        /**
         * Compare this with the argument of supports(String).
         */
        public String getCode() {
            return mCode;
        }
    }

    /** Kinds of ads. */
    public enum RentavikAdType {
        BANNER_AD_TYPE, INTERSTITIAL_AD_TYPE
    }

    public RentavikAdType getAdType();

    public String getNetworkName();

    /**
     * Requests a new ad.
     *
     * @return the view showing it, or null when the network shows the ad itself
     */
    public View getNewAd();

    /** Requests an ad to be shown later; the view as for {@link #getNewAd()}. */
    public View precacheAd();

    /** @param action the code of an {@link AdaptorAction} */
    public boolean supports(String action);

    public void stop();

    public void resume();

    public void destroy();
}
