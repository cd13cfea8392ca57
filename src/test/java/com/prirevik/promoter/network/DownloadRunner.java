package com.prirevik.promoter.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The system's part for AssetDownloader under Robolectric, which records service starts but runs
 * none: each start the app asked for runs through the service, then its broadcasts are delivered.
 */
public final class DownloadRunner {
    private DownloadRunner() {
    }

    /** Runs the started downloads, and those they lead to, until none is left. */
    public static void runStarted() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Each run may start further downloads, so the queue is asked again after every run until
        // it is empty.
        for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
            // A start for any other service fails the test instead of being run as a download.
            assertEquals(AssetDownloader.class.getName(), intent.getComponent().getClassName());
            run(intent);
        }
    }

    static void run(Intent intent) {
        // onHandleIntent is called directly on this thread, because the recorded start runs
        // nothing by itself.
        Robolectric.buildService(AssetDownloader.class, intent).create().get().onHandleIntent(intent);
        // Broadcasts sent during the run are delivered here, before the next start is taken from
        // the queue.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
