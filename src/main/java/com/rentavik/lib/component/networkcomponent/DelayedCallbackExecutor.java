package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread after a delay; {@link #clear()} drops the runs still
 * pending.
 */
public class DelayedCallbackExecutor {
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread made the
     * executor.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelay;
    private final Runnable mCallback;

    /**
     * @param delay in ms
     */
    public DelayedCallbackExecutor(long delay, Runnable callback) {
        mDelay = delay;
        mCallback = callback;
    }

    public void clear() {
        // Removes every pending post of this same Runnable object.
        mHandler.removeCallbacks(mCallback);
    }
}
