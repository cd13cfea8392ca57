package com.rentavik.lib.component;

/**
 * Listener of a component's lifecycle in the queue of components; see
 * {@link IAdaptorController#setLifeCycleListener}.
 */
public interface IAdaptorController$IComponentQueueLifecycleListener {
}
