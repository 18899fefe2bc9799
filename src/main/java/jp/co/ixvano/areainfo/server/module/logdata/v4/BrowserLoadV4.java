/*
 * Mutable record for one version 4 browser-load measurement log row, with nullable wrapper fields
 * for the measurement itself and for the network and radio readings taken at its start and end.
 * Fields are declared in the same order that BrowserLoadV4CsvEncoder writes them as CSV columns,
 * so each field's position here is its column position. Instances come either from
 * BrowserLoadV4Converter.fromV3 or from direct field assignment. clear() resets an instance for
 * reuse.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v4;

public class BrowserLoadV4 {
    public String udpRttId; // ID
    public Long rowId; // ROW_ID
    public Integer isServerSetting; // サーバ設定取得
    public Integer isAuthentication; // ID JWT認証取得
    public Integer result; // 計測結果
    public Integer measureType; // 無線間計測
    public Integer uaType; // UA種別（IA/AA）
    public String url; // 計測URL
    public Long loadTime; // 遅延時間
    public Long startMeasureDate; // 始端計測時刻（現時刻ミリ秒）
    public Long endMeasureDate; // 終端計測時刻（現時刻ミリ秒）
    public Integer startNetworkType; // 始端計測時ネットワーク種別
    public Integer startNetworkDetail; // 始端計測時ネットワーク種別詳細
    public Integer endNetworkType; // 終端計測時ネットワーク種別
    public Integer endNetworkDetail; // 終端計測時ネットワーク種別詳細
    public String startSsid; // 始端SSID
    public String endSsid; // 終端SSID
    public Integer startLac; // 始端LAC
    public Integer startCid; // 始端Cell ID
    public Integer startPsc; // 始端PSC
    public Integer startCdmaNetworkId; // 始端Network ID
    public Integer startCdmaSystemId; // 始端System ID
    public Integer startTac; // 始端TAC
    /**
     * BrowserLoadV4Converter.fromV3 always sets this and endEarfcnUarfcn to null, so rows
     * converted from version 3 never carry these values.
     */
    public Integer startEarfcnUarfcn; // 始端Earfcn/Uarfcn
    public Integer endLac; // 終端LAC
    public Integer endCid; // 終端Cell ID
    public Integer endPsc; // 終端PSC
    public Integer endCdmaNetworkId; // 終端Network ID
    public Integer endCdmaSystemId; // 終端System ID
    public Integer endTac; // 終端TAC
    public Integer endEarfcnUarfcn; // 終端Earfcn/Uarfcn
    public Integer startRsrp; // 始端RSRP
    public Integer startRsrq; // 始端RSRQ
    public Integer startRssi; // 始端RSSI
    public Integer startRssnr; // 始端Rssnr
    public Integer startCqi; // 始端CQI
    /**
     * fromV3 always leaves this and endTadv null.
     */
    public Integer startTadv; // 始端Timing Advance
    public Integer endRsrp; // 終端RSRP
    public Integer endRsrq; // 終端RSRQ
    public Integer endRssi; // 終端RSSI
    public Integer endRssnr; // 終端Rssnr
    public Integer endCqi; // 終端CQI
    public Integer endTadv; // 終端Timing Advance

    /**
     * Nulls each of the 43 fields, which puts the object back in the same state as a freshly
     * constructed one; any field added to the class must also be added here, or its old value
     * survives reuse.
     */
    public void clear() {
        udpRttId = null;
        rowId = null;
        isServerSetting = null;
        isAuthentication = null;
        result = null;
        measureType = null;
        uaType = null;
        url = null;
        loadTime = null;
        startMeasureDate = null;
        endMeasureDate = null;
        startNetworkType = null;
        startNetworkDetail = null;
        endNetworkType = null;
        endNetworkDetail = null;
        startSsid = null;
        endSsid = null;
        startLac = null;
        startCid = null;
        startPsc = null;
        startCdmaNetworkId = null;
        startCdmaSystemId = null;
        startTac = null;
        startEarfcnUarfcn = null;
        endLac = null;
        endCid = null;
        endPsc = null;
        endCdmaNetworkId = null;
        endCdmaSystemId = null;
        endTac = null;
        endEarfcnUarfcn = null;
        startRsrp = null;
        startRsrq = null;
        startRssi = null;
        startRssnr = null;
        startCqi = null;
        startTadv = null;
        endRsrp = null;
        endRsrq = null;
        endRssi = null;
        endRssnr = null;
        endCqi = null;
        endTadv = null;
    }
}
