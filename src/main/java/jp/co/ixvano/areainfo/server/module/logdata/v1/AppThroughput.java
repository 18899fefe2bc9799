/*
 * Holds one row of throughput samples in 16 nullable fields. AppThroughputCsvEncoder writes them
 * in declaration order, and a null field becomes an empty cell.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class AppThroughput {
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
    public Integer rsrp;
    public Integer rsrq;
    public Integer rssi;
    
    public AppThroughput() {
    }
    
    /**
     * Nulls all 16 fields, so a refilled instance carries no value from the previous row into the
     * next encoded line.
     */
    public void clear() {
        this.throughputId = null;
        this.rowId = null;
        this.trafficByte = null;
        this.uidTrafficByte = null;
        this.timeMilli = null;
        this.throughputBps = null;
        this.networkType = null;
        this.networkDetail = null;
        this.lac = null;
        this.cid = null;
        this.psc = null;
        this.cdmaNetworkId = null;
        this.cdmaSystemId = null;
        this.rsrp = null;
        this.rsrq = null;
        this.rssi = null;
    }
}
