/*
 * Keeps at most one partial wake lock in a static field so the CPU keeps running while the screen
 * is off. Acquiring again first releases the lock already held.
 */
package app.audio;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper {

    //keep the CPU running while the screen is off by holding a wakelock.

    private static PowerManager.WakeLock wakeLock = null;

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Clearing the field after release makes a second release call do nothing.
        wakeLock = null;
    }

    public static void acquireWakeLock(Context context) {
        if (wakeLock != null) {
            wakeLock.release();
        }
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "bionicear:tag");
        wakeLock.acquire();
    }
}
