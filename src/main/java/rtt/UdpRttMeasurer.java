/*
 * Measures UDP round-trip times against an echo server and stores the outcome. execute first
 * checks that the helper allows a run. It then fills a result row with an id, the time, the
 * foreground app, the location and the network details. measure sends each numbered packet in
 * turn, and receiveEcho waits for the echo carrying that number until a per-packet deadline. The
 * row and one UdpRtt per sent packet go to helper.save, and the listener hears true or false. The
 * socket is the only state shared with shutdown, and both take the object lock around it.
 */
package rtt;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRtt;
import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRttResult;
import jp.co.ixvano.areainfo.server.module.response.base.ApiResponse;
import jp.co.ixvano.areainfomodule.log.util.Logger;

import collector.NetworkCollector;
import collector.UdpRttHelper;

/**
 * Sends packetSendCount numbered UDP packets of packetSendDataSize bytes to the echo server, one
 * at a time, and times each echo (waiting packetWaitTime at most). The result and each round trip
 * are recorded as UdpRttResult / UdpRtt rows.
 */
public class UdpRttMeasurer implements UdpRttTask {
    private static final String TAG = UdpRttMeasurer.class.getSimpleName();

    private final Location location;
    private final String foregroundApp;
    private final NetworkCollector networkCollector;
    private final UdpRttHelper helper;
    private final UdpRttListener listener;
    private DatagramSocket socket;

    public UdpRttMeasurer(Context context, Location location, String foregroundApp,
                          NetworkCollector networkCollector, UdpRttHelper helper, UdpRttListener listener) {
        this.location = location;
        this.foregroundApp = foregroundApp;
        this.networkCollector = networkCollector;
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void execute() {
        // When the helper reports no run, the listener still gets a FALSE result, so the caller
        // gets its callback even though nothing is measured or saved.
        if (!helper.isRun()) {
            listener.onFinish(new UdpRttTaskResult(Boolean.FALSE));
            return;
        }
        UdpRttResult result = new UdpRttResult();
        result.udpRttId = UUID.randomUUID().toString();
        result.measureDate = System.currentTimeMillis();
        result.foregroundApp = foregroundApp;
        setLocation(result);
        networkCollector.collect(result);

        ArrayList<UdpRtt> rtts = new ArrayList<>();
        boolean measured = measure(result, rtts);
        // A run that failed on I/O is still saved, marked RESULT_NG, together with the rows
        // gathered before the failure.
        result.executeResult = measured ? ApiResponse.ResultCode.RESULT_OK : ApiResponse.ResultCode.RESULT_NG;
        helper.save(result, rtts);
        listener.onFinish(new UdpRttTaskResult(measured));
    }

    private boolean measure(UdpRttResult result, ArrayList<UdpRtt> rtts) {
        int count = helper.getPacketSendCount();
        // The payload must hold at least the 4-byte packet number, so a configured size below
        // Integer.BYTES is raised. For example, a size of 2 becomes 4, while 64 stays 64.
        int size = (int) Math.max(Integer.BYTES, helper.getPacketSendDataSize());
        result.sendPacketNum = 0;
        result.receivePacketNum = 0;
        result.sendPacketDataSize = (long) size;
        // Sum in milliseconds of the answered round trips only; it feeds the average below.
        long rttTotal = 0L;
        try {
            // The socket is created under the same lock that shutdown takes, so shutdown sees
            // either no socket or the finished one.
            synchronized (this) {
                socket = new DatagramSocket();
            }
            // Connecting fixes the peer, so datagrams from other addresses are not delivered to
            // this socket.
            socket.connect(InetAddress.getByName(helper.getServerUrl()), helper.getServerPort());
            socket.setSoTimeout((int) helper.getPacketWaitTime());
            // One receive buffer is reused for every packet. It has the payload size, so a longer
            // echo is cut short, but its leading number still fits.
            byte[] received = new byte[size];
            for (int number = 0; number < count; number++) {
                // The packet number sits big-endian in the first four bytes and the rest stays
                // zero. For example, packet 2 with size 8 is 00 00 00 02 00 00 00 00.
                byte[] data = ByteBuffer.allocate(size).putInt(number).array();
                // Times come from the monotonic nanoTime clock converted to milliseconds, so a
                // change of the wall clock does not skew a round trip.
                long sentAt = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
                socket.send(new DatagramPacket(data, size));
                result.sendPacketNum++;
                UdpRtt rtt = new UdpRtt();
                rtt.udpRttId = result.udpRttId;
                rtt.rowId = (long) number;
                // A null rtt marks a lost packet. Its row is still added, so rowId runs from 0 to
                // count-1 without gaps as long as no I/O error occurs.
                rtt.rtt = receiveEcho(number, received, sentAt);
                if (rtt.rtt != null) {
                    result.receivePacketNum++;
                    rttTotal += rtt.rtt;
                }
                rtts.add(rtt);
            }
        } catch (IOException e) {
            Logger.error(e);
            return false;
        } finally {
            // The socket is closed both after a full run and after a failure.
            shutdown();
        }
        // The average counts only the echoes that came back. For example, echoes of 10 and 20 ms
        // with one packet lost give 15.0; with none received, rttAvg is not assigned.
        if (result.receivePacketNum > 0) {
            result.rttAvg = (double) rttTotal / result.receivePacketNum;
        }
        return true;
    }

    /**
     * Milliseconds until the echo of the packet came back, or null when it did not within the
     * wait time. Late echoes of earlier packets are skipped.
     */
    private Integer receiveEcho(int number, byte[] buffer, long sentAt) throws IOException {
        // The deadline is counted from the send time, so time spent skipping stale echoes comes
        // out of the same wait budget.
        long deadline = sentAt + helper.getPacketWaitTime();
        while (true) {
            long left = deadline - TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
            // This also ends the wait when stale echoes have used up the whole budget before the
            // matching one arrives.
            if (left <= 0) {
                return null;
            }
            // The timeout is narrowed to the time left on each pass. left is above 0 here, so the
            // socket never gets a timeout of 0, which would mean waiting forever.
            socket.setSoTimeout((int) left);
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                return null;
            }
            // An echo shorter than four bytes, or one carrying another number such as a late echo
            // of an earlier packet, is dropped, and the loop waits again.
            if (packet.getLength() >= Integer.BYTES && ByteBuffer.wrap(buffer).getInt() == number) {
                return (int) (TimeUnit.NANOSECONDS.toMillis(System.nanoTime()) - sentAt);
            }
        }
    }

    private void setLocation(UdpRttResult result) {
        // Without a location, none of the location fields are assigned.
        if (location == null) {
            return;
        }
        // Provider codes: 1 GPS, 2 network, 0 any other.
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            result.locationProvider = 1;
        } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            result.locationProvider = 2;
        } else {
            result.locationProvider = 0;
        }
        result.locationLat = location.getLatitude();
        result.locationLon = location.getLongitude();
        // Optional values stay null when the fix lacks them, so a missing altitude is not stored
        // as 0.
        result.locationAltitude = location.hasAltitude() ? location.getAltitude() : null;
        result.locationAccuracy = location.hasAccuracy() ? location.getAccuracy() : null;
        result.locationSpeed = location.hasSpeed() ? location.getSpeed() : null;
        result.locationBearing = location.hasBearing() ? location.getBearing() : null;
    }

    @Override
    public synchronized void shutdown() {
        // Closing and clearing the field makes a second call do nothing. Closing also makes a
        // receive blocked in measure throw, which ends the run as failed.
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
