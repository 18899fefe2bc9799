package collector;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvivel.speedtest.R;

import java.util.List;

import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRtt;
import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRttResult;

/**
 * Settings of the UDP round-trip measurement (the fields of the UDP RTT setting responses; the
 * server and port default to the module_udp_rtt_* resources) and the store of its results.
 */
public class UdpRttHelper {
    private static final String PREFERENCE_NAME = "jp.co.ixvano.areainfomodule.udp_rtt_setting";

    private final Context context;

    public UdpRttHelper(Context context) {
        this.context = context;
    }

    /**
     * Every getter below returns its default when no value is stored. A stored value of a
     * different type makes the typed getter throw ClassCastException.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isRun() {
        // Measuring is on unless a setting has turned it off.
        return getPreferences().getBoolean("udpRttMeasureIsRun", true);
    }

    public String getServerUrl() {
        return getPreferences().getString("serverUrl", context.getString(R.string.module_udp_rtt_server));
    }

    public int getServerPort() {
        // The port default comes from an integer resource; the server default comes from a string
        // resource.
        return getPreferences().getInt("serverPort", context.getResources().getInteger(R.integer.module_udp_rtt_port));
    }

    public int getPacketSendCount() {
        // Defaults: 10 packets with a data size of 64.
        return getPreferences().getInt("packetSendCount", 10);
    }

    public long getPacketSendDataSize() {
        return getPreferences().getLong("packetSendDataSize", 64L);
    }

    /**
     * How long to wait for each echo, in milliseconds.
     */
    public long getPacketWaitTime() {
        return getPreferences().getLong("packetWaitTime", 1000L);
    }

    public void save(UdpRttResult result, List<UdpRtt> rtts) {
        UdpRttDatabase.write(context, result, rtts);
    }
}
