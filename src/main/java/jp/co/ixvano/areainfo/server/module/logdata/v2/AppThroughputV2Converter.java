/*
 * Copies a v1 AppThroughput into a new AppThroughputV2 field by field, passing values through
 * unchanged. A null src throws NullPointerException on the first read.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v1.AppThroughput;

public class AppThroughputV2Converter extends BaseCsv {
    public static AppThroughputV2 fromV1(AppThroughput src) {
        AppThroughputV2 dst = new AppThroughputV2();
        dst.throughputId = src.throughputId;
        dst.rowId = src.rowId;
        dst.trafficByte = src.trafficByte;
        dst.uidTrafficByte = src.uidTrafficByte;
        dst.timeMilli = src.timeMilli;
        dst.throughputBps = src.throughputBps;
        dst.networkType = src.networkType;
        dst.networkDetail = src.networkDetail;
        dst.lac = src.lac;
        dst.cid = src.cid;
        dst.psc = src.psc;
        dst.cdmaNetworkId = src.cdmaNetworkId;
        dst.cdmaSystemId = src.cdmaSystemId;
        // tac, rssnr and cqi have no v1 source and are always left null, so their CSV columns come
        // out empty.
        dst.tac = null;
        dst.rsrp = src.rsrp;
        dst.rsrq = src.rsrq;
        dst.rssi = src.rssi;
        dst.rssnr = null;
        dst.cqi = null;
        return dst;
    }
}
