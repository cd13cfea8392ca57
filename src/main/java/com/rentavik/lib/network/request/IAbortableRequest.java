package com.rentavik.lib.network.request;

/**
 * A request that can be aborted; an aborted request calls none of its callbacks.
 */
public interface IAbortableRequest {

    /**
     * May do nothing; see AbortableAsyncTask.setCanBeAborted.
     */
    public void abortRequest();
}
