package com.medialets.advertising;

import android.os.PowerManager;

/**
 * Stand-in for the Medialets SDK's data source (the SDK is not served). Its private wake lock
 * {@code b} is read by reflection; the stand-in's sync takes none, so it stays null.
 */
public class ThriftSource {
    private PowerManager.WakeLock b;
}
