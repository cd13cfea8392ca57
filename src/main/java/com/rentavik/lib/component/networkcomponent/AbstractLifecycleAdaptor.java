package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.util.LoggerExt;

/**
 * Passes a network's success or failure on to its listener, through
 * {@link #invokeSuccessImpl(Object, Object[])} and {@link #invokeFailImpl(Object, Object[])}. While
 * it is paused the last result is held instead, and passed on when it resumes; the held call's
 * arguments then come as missedCallArgs, which are null for a call passed on at once.
 */
public abstract class AbstractLifecycleAdaptor {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final String mTag;
    private boolean mPaused;
    private Object[] mMissedCall;
    private boolean mMissedSuccess;

    protected AbstractLifecycleAdaptor(String tag) {
        mTag = tag;
    }

    public void success(Object instance) {
        // hold returns true when paused; the result was then stored instead of passed on.
        if (!hold(true, instance)) {
            invokeSuccessImpl(instance, null);
        }
    }

    public void fail(Object instance) {
        if (!hold(false, instance)) {
            invokeFailImpl(instance, null);
        }
    }

    /** Results are held from now on. */
    public synchronized void pause() {
        mPaused = true;
    }

    /** Passes on the result held while paused, if any. */
    public void resume() {
        Object[] missed;
        boolean success;
        // State is read and cleared under the lock, but the callback runs outside it, so success
        // or fail from another thread is not blocked by the listener.
        synchronized (this) {
            mPaused = false;
            missed = mMissedCall;
            success = mMissedSuccess;
            mMissedCall = null;
        }
        if (missed != null) {
            LOG.logDebug(mTag, "Passing on the result held while paused.");
            if (success) {
                // missed[0] is the held instance. A non-null missedCallArgs tells the
                // implementation that the call was held.
                invokeSuccessImpl(missed[0], missed);
            } else {
                invokeFailImpl(missed[0], missed);
            }
        }
    }

    private synchronized boolean hold(boolean success, Object instance) {
        if (mPaused) {
            // Only the last result is kept: a newer one replaces the earlier, whether success or
            // failure.
            mMissedCall = new Object[] {instance};
            mMissedSuccess = success;
        }
        return mPaused;
    }

    protected abstract void invokeSuccessImpl(Object instance, Object[] missedCallArgs);

    protected abstract void invokeFailImpl(Object instance, Object[] missedCallArgs);
}
