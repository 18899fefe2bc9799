package rtt;

/**
 * What a UDP round-trip task hands its listener: Boolean.TRUE once a measurement is recorded.
 */
public class UdpRttResult2 {
    private final Object value;

    public UdpRttResult2(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
