/*
 * Holds the UDP packet loss and round-trip time settings that GetSettingResponse nests under
 * udpRttSetting. These are the on/off flag, the number of packets to send and their data size, the
 * wait and detection times, the measurement interval and an accuracy value. The class only stores
 * these values; it converts no units and checks no ranges, so zero, negative or null values pass
 * through unchanged.
 */
package jp.co.ixvano.areainfo.server.module.response.v1.getsetting;

public class GetSettingUdpRttResponse {

    /**
     * パケットロス率・パケットRTTの少数第２位までで四捨五入する
     **/
    private Float packetAccuracy;

    /**
     * パケットのドロップ時間の最大値
     **/
    private Integer packetHighAccuracyDetectTime;

    /**
     * パケット計測（パケットを異なる送信元・宛先に送信する）の実行間隔
     **/
    private Long packetMeasureInterval;

    /**
     * パケットの送信回数
     **/
    private Integer packetSendCount;

    /**
     * 送信パケットのデータサイズ
     **/
    private Long packetSendDataSize;

    /**
     * パケットの待ち受け時間（UDPパケットロス・ラウンドトリップ時間計測）
     **/
    private Long packetWaitTime;

    /**
     * UDPパケットロス・ラウンドトリップ時間計測の有無フラグ
     **/
    private Boolean udpRttMeasureIsRun;

    /**
     * Returns the stored Float as is; the rounding to two decimal places described on the field is
     * not done in this class.
     */
    public Float getPacketAccuracy() {
        return packetAccuracy;
    }

    public Integer getPacketHighAccuracyDetectTime() {
        return packetHighAccuracyDetectTime;
    }

    public Long getPacketMeasureInterval() {
        return packetMeasureInterval;
    }

    public Integer getPacketSendCount() {
        return packetSendCount;
    }

    public Long getPacketSendDataSize() {
        return packetSendDataSize;
    }

    public Long getPacketWaitTime() {
        return packetWaitTime;
    }

    public Boolean getUdpRttMeasureIsRun() {
        return udpRttMeasureIsRun;
    }

    public void setPacketAccuracy(Float packetAccuracy) {
        this.packetAccuracy = packetAccuracy;
    }

    public void setPacketHighAccuracyDetectTime(Integer packetHighAccuracyDetectTime) {
        this.packetHighAccuracyDetectTime = packetHighAccuracyDetectTime;
    }

    public void setPacketMeasureInterval(Long packetMeasureInterval) {
        this.packetMeasureInterval = packetMeasureInterval;
    }

    /**
     * Takes an Integer, so the send count can be null, and the class does not reject a count of
     * zero or below.
     */
    public void setPacketSendCount(Integer packetSendCount) {
        this.packetSendCount = packetSendCount;
    }

    public void setPacketSendDataSize(Long packetSendDataSize) {
        this.packetSendDataSize = packetSendDataSize;
    }

    public void setPacketWaitTime(Long packetWaitTime) {
        this.packetWaitTime = packetWaitTime;
    }

    public void setUdpRttMeasureIsRun(Boolean udpRttMeasureIsRun) {
        this.udpRttMeasureIsRun = udpRttMeasureIsRun;
    }
}
