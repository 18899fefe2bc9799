package o6;

/**
 * Something that wakes the device after a delay: schedule arms it, cancel drops it.
 */
public interface WakeScheduler {

    /**
     * delayMillis counts from the moment of the call.
     */
    void schedule(long delayMillis);

    void cancel();
}
