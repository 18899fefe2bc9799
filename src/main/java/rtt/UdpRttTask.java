/*
 * Contract for a round-trip task: execute runs it, shutdown stops it, and the listener receives
 * the outcome.
 */
package rtt;

public interface UdpRttTask {

    interface UdpRttListener {
        void onFinish(UdpRttTaskResult result);
    }

    void execute();

    void shutdown();
}
