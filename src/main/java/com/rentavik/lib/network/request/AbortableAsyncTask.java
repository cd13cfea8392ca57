package com.rentavik.lib.network.request;

import android.os.AsyncTask;

/**
 * A request run as an {@link AsyncTask}. Aborting it, when it can be aborted, cancels the task
 * and keeps it from calling back.
 */
public abstract class AbortableAsyncTask extends AsyncTask<Void, Void, Object> implements IAbortableRequest {
    private volatile boolean mCanBeAborted = true;
    private volatile boolean mAborted;

    public void setCanBeAborted(boolean canBeAborted) {
        mCanBeAborted = canBeAborted;
    }

    @Override
    public void abortRequest() {
        // With aborting turned off this does nothing: the task runs on and calls back.
        if (mCanBeAborted) {
            mAborted = true;
            // cancel(true) may interrupt the background thread during its request.
            cancel(true);
        }
    }

    protected boolean isAborted() {
        return mAborted;
    }
}
