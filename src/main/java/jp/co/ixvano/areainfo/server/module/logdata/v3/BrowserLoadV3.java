/*
 * Holds one browser page-load measurement record as public boxed fields that may each be null.
 * Besides the identifiers, outcome, url and loadTime, it keeps paired start and end fields for
 * network type and detail, SSID, cell identifiers and signal readings. The V3 converter fills it,
 * and the V3 CSV encoder emits its fields in declaration order. New fields must therefore be
 * mirrored in both of those classes and in clear().
 */
package jp.co.ixvano.areainfo.server.module.logdata.v3;

public class BrowserLoadV3 {
	public String udpRttId;
	public Long rowId;
	public Integer isServerSetting;
	public Integer isAuthentication;
	public Integer result;
	public Integer measureType;
	public Integer uaType;
	public String url;
	public Long loadTime;
	public Long startMeasureDate;
	public Long endMeasureDate;
	public Integer startNetworkType;
	public Integer startNetworkDetail;
	public Integer endNetworkType;
	public Integer endNetworkDetail;
	public String startSsid;
	public String endSsid;
	public Integer startLac;
	public Integer startCid;
	public Integer startPsc;
	public Integer startCdmaNetworkId;
	public Integer startCdmaSystemId;
	public Integer startTac;
	public Integer endLac;
	public Integer endCid;
	public Integer endPsc;
	public Integer endCdmaNetworkId;
	public Integer endCdmaSystemId;
	public Integer endTac;
	public Integer startRsrp;
	public Integer startRsrq;
	public Integer startRssi;
	public Integer startRssnr;
	public Integer startCqi;
	public Integer endRsrp;
	public Integer endRsrq;
	public Integer endRssi;
	public Integer endRssnr;
	public Integer endCqi;

	/**
	 * Nulls every field so the instance can be reused without leaking values from the previous
	 * record into the next encoded line.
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
		endLac = null;
		endCid = null;
		endPsc = null;
		endCdmaNetworkId = null;
		endCdmaSystemId = null;
		endTac = null;
		startRsrp = null;
		startRsrq = null;
		startRssi = null;
		startRssnr = null;
		startCqi = null;
		endRsrp = null;
		endRsrq = null;
		endRssi = null;
		endRssnr = null;
		endCqi = null;
	}
}
