package com.medialets.advertising;

/**
 * Stand-in for the Medialets SDK's sync listener (the SDK is not served).
 */
public interface AdManager$SyncListener {

    void onSyncStarted();

    void onSyncFailed(int code);

    void onSyncComplete();
}
