/*
 * Holds one partial wake lock per application context behind a synchronized singleton. The lock is
 * not reference counted, so a single release undoes any number of acquires. Each acquire carries a
 * timeout, after which the system lets the lock go even without a release.
 */
package util;

import android.content.Context;
import android.os.PowerManager;

import task.TaskTypes;

/**
 * Keeps the device awake while the module's services work: acquire/release around a log send,
 * begin/end around a task such as the UDP round-trip measurement.
 */
public class ServiceHelper {
    private static final String WAKE_LOCK_TAG = "areainfomodule:ServiceHelper";

    private static ServiceHelper instance;

    private final Context context;
    private final PowerManager.WakeLock wakeLock;

    private ServiceHelper(Context context) {
        this.context = context.getApplicationContext();
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        wakeLock.setReferenceCounted(false);
    }

    public static synchronized ServiceHelper getInstance(Context context) {
        // When a different application context is passed, a new instance with its own wake lock
        // replaces the old one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ServiceHelper(context);
        }
        return instance;
    }

    public synchronized void acquire(long timeoutMillis) {
        wakeLock.acquire(timeoutMillis);
    }

    public synchronized void release() {
        // After the timeout has released the lock, isHeld is false, so a late release does
        // nothing.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void begin(TaskTypes task) {
        // The task type's timeout bounds how long the device stays awake if end is never called.
        acquire(task.getTimeoutMillis());
    }

    public void end() {
        release();
    }
}
