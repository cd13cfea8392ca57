package com.medialets.advertising;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Stand-in for the Medialets SDK's service (the SDK is not served). Its private members are
 * reached by reflection: {@code setApplicationId}, {@code runCleanSync} and the field {@code f}.
 * A sync reports, on the main thread, to the {@link AdManager}'s sync listener: complete once an
 * application id is set, else failed.
 */
public class AdManagerService extends Service {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ThriftSource f = new ThriftSource();
    private String mApplicationId;

    @Override
    public IBinder onBind(Intent intent) {
        return new AdManagerService$AdBinder(this);
    }

    private void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    private void runCleanSync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdManager$SyncListener listener = AdManager.getInstance().getSyncListener();
                if (listener != null) {
                    listener.onSyncStarted();
                    if (mApplicationId == null) {
                        listener.onSyncFailed(1);
                    } else {
                        listener.onSyncComplete();
                    }
                }
            }
        });
    }
}
