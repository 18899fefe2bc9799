package task;

import java.util.concurrent.TimeUnit;

/**
 * Background tasks that hold the module's wake lock, with the longest time each may hold it.
 */
public enum TaskTypes {
    /**
     * The wake lock drops after 3 minutes (180000 ms) even if end() is never called.
     */
    UDP_RTT(TimeUnit.MINUTES.toMillis(3));

    private final long timeoutMillis;

    TaskTypes(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
