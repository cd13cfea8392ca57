package com.rentavik.lib.component;

import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rentavik.lib.network.beans.ResponseBean$ResponseData;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.IRentavikAdListener;

import java.util.Map;

/**
 * Contract for one ad component in the queue: lifecycle calls, visibility, listener wiring and the
 * ad data it currently holds.
 */
public interface IAdaptorController {

    /**
     * Sets additional data from ad-server
     */
    public void setClientTargetParams(Map clientTargetParams);

    /**
     * Sets {@link AttributeSet}
     */
    public void setXMLAttributes(AttributeSet attrs);

    /**
     * Returns the network name
     */
    public String getNetworkName();

    /**
     * Responsible for registering listener for predefined callbacks
     * 
     * @param listener the {@link IAdaptorController$IComponentQueueLifecycleListener}
     *        object to register listener
     */
    public void setLifeCycleListener(IAdaptorController$IComponentQueueLifecycleListener listener);

    /**
     * Returns a {@link IRentavikAdaptor} object
     */
    public IRentavikAdaptor getAdaptor();

    /**
     * Responsible for hiding the component previously shown
     */
    public void hideComponent();

    /**
     * Responsible for showing the component previously hidden
     */
    public void showComponent();

    /**
     * Responsible for destroying the component
     */
    public void destroy();

    /**
     * Responsible for pausing the component
     */
    public void pause();

    /**
     * Responsible for resuming the paused component
     */
    public void resume();

    /**
     * Responsible for stopping the component
     */
    public void stop();

    /**
     * Responsible for starting the component
     */
    public void start();

    /**
     * Responsible for performing the functionality with component on click
     */
    public void click();

    /**
     * Returns a string identifying the component's view; its format is defined by the
     * implementation.
     */
    public String getViewId();

    /**
     * Sets the container the component's view is placed into.
     */
    public void setParent(ViewGroup parent);

    /**
     * Responsible for setting a {@link IRentavikAdListener} callback
     * 
     * @param rentavikAdListener the {@link IRentavikAdListener} callback
     */
    public void setRentavikAdListener(IRentavikAdListener rentavikAdListener);

    /**
     * Responsible for returning {@link IRentavikAdListener} callback
     * 
     * @return {@link IRentavikAdListener} callback to be called
     */
    public IRentavikAdListener getRentavikAdListener();

    /**
     * @return Current {@link ResponseBean$ResponseData}
     */
    public ResponseBean$ResponseData getCurrentAdData();

    /**
     * Sets the {@link ResponseSaver}
     * 
     * @param responseSaver the response saver to use
     */
    public void setResponseSaver(ResponseSaver responseSaver);

    /**
     * Shows the currently loaded precached ad
     */
    public void showPrecachedAd();

    /**
     * @return true if this component is just prefetching content to cache.
     *         false otherwise.
     */
    public boolean isPrefetchRequest();

    /**
     * @param isPrefetch true if this component used for prefetching ad content
     *        to local cache
     */
    public void setPrefetchedRequest(boolean isPrefetch);
}
