package app.history;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Counts the network hops to a host: the smallest time-to-live with which the host answers.
 */
public class TraceRouter {
	private static final int MAX_HOPS = 30;
	private static final int TIMEOUT_MS = 1000;

	/**
	 * Returns the hop count, or 0 when the host does not answer within MAX_HOPS.
	 */
	public int countHops(String ip) throws IOException {
		InetAddress address = InetAddress.getByName(ip);
		// Each try waits up to TIMEOUT_MS, so a host that never answers takes about 30 seconds
		// before 0 is returned.
		for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
			if (address.isReachable(null, ttl, TIMEOUT_MS)) {
				return ttl;
			}
		}
		return 0;
	}
}
