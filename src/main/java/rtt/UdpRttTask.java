package rtt;

public interface UdpRttTask {

    interface UdpRttListener {
        void onFinish(UdpRttResult2 result);
    }

    void execute();

    void shutdown();
}
