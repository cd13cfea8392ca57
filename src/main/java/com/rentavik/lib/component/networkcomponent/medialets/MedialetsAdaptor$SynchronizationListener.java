/*
 * Listens for Medialets cache synchronization on behalf of one MedialetsAdaptor and prepares the
 * current banner once a sync completes. The adaptor, banner and lifecycle adaptor are all held
 * weakly. MedialetsAdaptor.setSyncListener sets the banner and the lifecycle adaptor for each new
 * ad before it triggers the sync. onSyncComplete relies on both setters having run, and start and
 * failure are only logged.
 */
package com.rentavik.lib.component.networkcomponent.medialets;

import com.medialets.advertising.AdManager$SyncListener;
import com.medialets.advertising.BannerAdView;

import java.lang.ref.WeakReference;

class MedialetsAdaptor$SynchronizationListener implements AdManager$SyncListener {

    private final WeakReference mAdaptor;

    /**
     * Replaced for each new banner, so a sync that completes later prepares the most recently set
     * banner.
     */
    private WeakReference mBannerView;

    private WeakReference mLifecycleAdaptor;

    private static final String LOG_TAG = "MedialetsSynchronizationListener";

    MedialetsAdaptor$SynchronizationListener(MedialetsAdaptor adaptor) {
        mAdaptor = new WeakReference(adaptor);
    }

    public void onSyncStarted() {
        MedialetsAdaptor adaptor = (MedialetsAdaptor) mAdaptor.get();
        if (adaptor == null) {
            MedialetsAdaptor.LOG.logDebug(LOG_TAG, MedialetsAdaptor.MEDIALETS_ADAPTOR_COLLECTED_BY_GC);
        } else {
            MedialetsAdaptor.LOG.logDebug(adaptor.mTag, "onSyncStarted");
        }
    }

    public void onSyncFailed(int code) {
        MedialetsAdaptor adaptor = (MedialetsAdaptor) mAdaptor.get();
        if (adaptor == null) {
            MedialetsAdaptor.LOG.logDebug(LOG_TAG, MedialetsAdaptor.MEDIALETS_ADAPTOR_COLLECTED_BY_GC);
        } else {
            MedialetsAdaptor.LOG.logDebug(adaptor.mTag, "onSyncFailed");
        }
    }

    public void onSyncComplete() {
        MedialetsAdaptor adaptor = (MedialetsAdaptor) mAdaptor.get();
        BannerAdView view = (BannerAdView) mBannerView.get();
        MedialetsLifecycleAdaptor lifecycleAdaptor = (MedialetsLifecycleAdaptor) mLifecycleAdaptor.get();
        // If any of the three has been collected, prepare is skipped and the shared
        // collected-by-GC message is logged instead.
        if (adaptor == null || view == null || lifecycleAdaptor == null) {
            MedialetsAdaptor.LOG.logDebug(LOG_TAG, MedialetsAdaptor.MEDIALETS_ADAPTOR_COLLECTED_BY_GC);
        } else {
            MedialetsAdaptor.LOG.logDebug(adaptor.mTag, "onSyncComplete");
            view.prepare();
        }
    }

    final void setLifecycleAdaptor(MedialetsLifecycleAdaptor lifecycleAdaptor) {
        mLifecycleAdaptor = new WeakReference(lifecycleAdaptor);
    }

    final void setBannerView(BannerAdView banner) {
        mBannerView = new WeakReference(banner);
    }
}
