/*
 * Writes one AppThroughputV2 as a comma-separated line of 19 columns, in the order of the
 * appendIfNotNull calls, which any reader of these rows must match.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class AppThroughputV2CsvEncoder extends BaseCsv {
    public static String encode(AppThroughputV2 data) {
        StringBuilder sb = new StringBuilder(256);
        appendIfNotNull(sb, data.throughputId);
        appendIfNotNull(sb, data.rowId);
        appendIfNotNull(sb, data.trafficByte);
        appendIfNotNull(sb, data.uidTrafficByte);
        appendIfNotNull(sb, data.timeMilli);
        appendIfNotNull(sb, data.throughputBps);
        appendIfNotNull(sb, data.networkType);
        appendIfNotNull(sb, data.networkDetail);
        appendIfNotNull(sb, data.lac);
        appendIfNotNull(sb, data.cid);
        appendIfNotNull(sb, data.psc);
        appendIfNotNull(sb, data.cdmaNetworkId);
        appendIfNotNull(sb, data.cdmaSystemId);
        appendIfNotNull(sb, data.tac);
        appendIfNotNull(sb, data.rsrp);
        appendIfNotNull(sb, data.rsrq);
        appendIfNotNull(sb, data.rssi);
        appendIfNotNull(sb, data.rssnr);
        appendIfNotNull(sb, data.cqi);
        // Each append ends with a comma. Removing the last one leaves 19 columns with 18
        // separators. For example, a sample with only rowId 5 set gives a comma, then 5, then 17
        // commas.
        sb.deleteCharAt(sb.lastIndexOf(","));
        return sb.toString();
    }
}
