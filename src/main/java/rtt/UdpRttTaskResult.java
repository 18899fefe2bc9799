package rtt;

/**
 * What a UDP round-trip task hands its listener: Boolean.TRUE once a measurement is recorded.
 */
public class UdpRttTaskResult {
    /**
     * Boolean.FALSE when nothing ran or the measurement failed.
     */
    private final Object value;

    public UdpRttTaskResult(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
