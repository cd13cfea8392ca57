package com.rentavik.lib.component.networkcomponent.greystripe;

import android.os.AsyncTask;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.util.Utils;
import com.greystripe.android.sdk.GSSDK;

/**
 * Background AsyncTask that polls Greystripe until an interstitial is ready
 * and reports the result to the lifecycle listener.
 */
final class GsInterstitialFetcher extends AsyncTask<Void, Void, Void> {
    private final GSSDK mGssdk;
    private final AbstractLifecycleAdaptor mListener;
    private volatile boolean mFetched;
    /** ms to sleep between attempts */
    private static final int SLEEP_BETWEEN_ATTEMPTS = 1000;
    /** Total attempts to fetch ad  */
    private static final int TOTAL_ATTEMPTS_TO_FETCH = 15;

    GsInterstitialFetcher(final AbstractLifecycleAdaptor listener,
            final GSSDK gssdk) {
        mListener = listener;
        mGssdk = gssdk;
    }

    @Override
    protected final Void doInBackground(final Void... unused) {
        // Polling sleeps most of the time, so lowering the priority keeps it from competing with
        // the UI thread.
        Utils.lowerCurrentThreadPriority();
        boolean ready = false;
        final Thread thisThread = Thread.currentThread();
        // Runs at most 15 checks one second apart, about 15 seconds in all. It stops early once
        // the ad is ready or the thread is interrupted.
        for (int i = 0; i < TOTAL_ATTEMPTS_TO_FETCH && !thisThread.isInterrupted(); i++) {
            ready = mGssdk.isAdReady();
            if (ready) {
                break;
            }
            // The loop also sleeps after the last failed check, so a full miss costs 15 seconds
            // before fail is reported.
            sleep();
        }
        // After an interruption, such as a cancelled task, neither success nor fail is reported.
        if (!thisThread.isInterrupted()) {
            if (ready) {
                // This is set before success is called, so a listener that queries isFetched()
                // during the callback already sees true.
                mFetched = true;
                mListener.success(null);
            } else {
                mListener.fail(null);
            }
        }
        return null;
    }

    /** @return TRUE if an interstitial has been fetched */
    final boolean isFetched() {
        return mFetched;
    }

    /** Fetch an interstitial by executing this task */
    final void fetchInterstitial() {
        // An AsyncTask runs only once, so a second call on the same instance throws
        // IllegalStateException. Each fetch needs a new fetcher.
        execute();
    }

    /** Helper method to sleep between attempts, keeping the interrupt flag set when interrupted */
    private static void sleep() {
        try {
            Thread.sleep(SLEEP_BETWEEN_ATTEMPTS);
        } catch (final InterruptedException e) {
            // Restore the flag so the fetch loop sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
