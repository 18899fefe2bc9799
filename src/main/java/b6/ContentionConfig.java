package b6;

/**
 * Contention control: when enabled, only the highest-priority app carrying the module runs it.
 */
public class ContentionConfig {
    /**
     * A compile-time constant: readers inline it, so changing it requires recompiling them.
     */
    public static final boolean enabled = true;
}
