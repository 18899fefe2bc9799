/*
 * Holds one throughput sample in the v2 layout as 19 nullable boxed fields: traffic counts,
 * elapsed time and rate, cell identity and radio readings, plus a throughputId field like the one
 * on AppThroughputResultV2. AppThroughputV2Converter fills it from v1 and
 * AppThroughputV2CsvEncoder writes it as one CSV row. clear() resets all 19 fields to null for
 * reuse.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

public class AppThroughputV2 {
    public String throughputId;
    public Long rowId;
    public Long trafficByte;
    public Long uidTrafficByte;
    public Long timeMilli;
    public Long throughputBps;
    public Integer networkType;
    public Integer networkDetail;
    public Integer lac;
    public Integer cid;
    public Integer psc;
    public Integer cdmaNetworkId;
    public Integer cdmaSystemId;
    public Integer tac;
    public Integer rsrp;
    public Integer rsrq;
    public Integer rssi;
    public Integer rssnr;
    public Integer cqi;

    public void clear() {
        throughputId = null;
        rowId = null;
        trafficByte = null;
        uidTrafficByte = null;
        timeMilli = null;
        throughputBps = null;
        networkType = null;
        networkDetail = null;
        lac = null;
        cid = null;
        psc = null;
        cdmaNetworkId = null;
        cdmaSystemId = null;
        tac = null;
        rsrp = null;
        rsrq = null;
        rssi = null;
        rssnr = null;
        cqi = null;
    }
}
