/*
 * Builds a version 4 browser-load record from a version 3 one by copying each field of the same
 * name. Four fields are set to null instead of copied: EARFCN/UARFCN and timing advance at both
 * start and end. The result is a new object, and the input is not modified.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v4;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v3.BrowserLoadV3;

/**
 * 計測ログ（ブラウザ計測）Version 3のレコードをVersion 4に変換するクラス
 */
public class BrowserLoadV4Converter extends BaseCsv {

    /**
     * v3 must be non-null, or the first field read throws NullPointerException; String and wrapper
     * values are shared by reference, which is harmless because those types are immutable.
     */
    public static BrowserLoadV4 fromV3(BrowserLoadV3 v3) {
        BrowserLoadV4 v4 = new BrowserLoadV4();
        v4.udpRttId = v3.udpRttId;
        v4.rowId = v3.rowId;
        v4.isServerSetting = v3.isServerSetting;
        v4.isAuthentication = v3.isAuthentication;
        v4.result = v3.result;
        v4.measureType = v3.measureType;
        v4.uaType = v3.uaType;
        v4.url = v3.url;
        v4.loadTime = v3.loadTime;
        v4.startMeasureDate = v3.startMeasureDate;
        v4.endMeasureDate = v3.endMeasureDate;
        v4.startNetworkType = v3.startNetworkType;
        v4.startNetworkDetail = v3.startNetworkDetail;
        v4.endNetworkType = v3.endNetworkType;
        v4.endNetworkDetail = v3.endNetworkDetail;
        v4.startSsid = v3.startSsid;
        v4.endSsid = v3.endSsid;
        v4.startLac = v3.startLac;
        v4.startCid = v3.startCid;
        v4.startPsc = v3.startPsc;
        v4.startCdmaNetworkId = v3.startCdmaNetworkId;
        v4.startCdmaSystemId = v3.startCdmaSystemId;
        v4.startTac = v3.startTac;
        // Set to null rather than copied from v3; the same applies to endEarfcnUarfcn, startTadv
        // and endTadv below.
        v4.startEarfcnUarfcn = null;
        v4.endLac = v3.endLac;
        v4.endCid = v3.endCid;
        v4.endPsc = v3.endPsc;
        v4.endCdmaNetworkId = v3.endCdmaNetworkId;
        v4.endCdmaSystemId = v3.endCdmaSystemId;
        v4.endTac = v3.endTac;
        v4.endEarfcnUarfcn = null;
        v4.startRsrp = v3.startRsrp;
        v4.startRsrq = v3.startRsrq;
        v4.startRssi = v3.startRssi;
        v4.startRssnr = v3.startRssnr;
        v4.startCqi = v3.startCqi;
        v4.startTadv = null;
        v4.endRsrp = v3.endRsrp;
        v4.endRsrq = v3.endRsrq;
        v4.endRssi = v3.endRssi;
        v4.endRssnr = v3.endRssnr;
        v4.endCqi = v3.endCqi;
        v4.endTadv = null;
        return v4;
    }
}
