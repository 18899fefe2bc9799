/*
 * Holds one version-three UDP round-trip measurement record as public boxed fields, each nullable.
 * It has the version-two fields in the same order, plus earfcnUarfcn right after tac and tadv
 * right after cqi. The V3 CSV encoder writes columns in this order, so compared with version two
 * every column after tac shifts by one and every column after cqi by two. The V3 converter fills
 * it from a version-two record.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v3;

public class UdpRttResultV3 {
	public String udpRttId;
	public String operatorName;
	public String simOperatorName;
	public String accessPointName;
	public Long measureDate;
	public Integer executeResult;
	public String foregroundApp;
	public Integer sendPacketNum;
	public Integer receivePacketNum;
	public Long sendPacketDataSize;
	public Double rttAvg;
	public Integer locationProvider;
	public Double locationLat;
	public Double locationLon;
	public Double locationAltitude;
	public Float locationAccuracy;
	public Float locationSpeed;
	public Float locationBearing;
	public Integer networkType;
	public Integer networkDetail;
	public String ssid;
	public Integer lac;
	public Integer cid;
	public Integer psc;
	public Integer cdmaNetworkId;
	public Integer cdmaSystemId;
	public Integer tac;
	public Integer earfcnUarfcn;
	public Integer rsrp;
	public Integer rsrq;
	public Integer rssi;
	public Integer rssnr;
	public Integer cqi;
	public Integer tadv;
	public Integer moduleVersion;
	public String apkPackageName;
	public Integer apkVersion;
	public String osVersion;
	public String model;

	/**
	 * Nulls every field, including the two added ones, so a reused instance starts blank; a field
	 * left out here would carry its old value into the next encoded line.
	 */
	public void clear() {
		udpRttId = null;
		operatorName = null;
		simOperatorName = null;
		accessPointName = null;
		measureDate = null;
		executeResult = null;
		foregroundApp = null;
		sendPacketNum = null;
		receivePacketNum = null;
		sendPacketDataSize = null;
		rttAvg = null;
		locationProvider = null;
		locationLat = null;
		locationLon = null;
		locationAltitude = null;
		locationAccuracy = null;
		locationSpeed = null;
		locationBearing = null;
		networkType = null;
		networkDetail = null;
		ssid = null;
		lac = null;
		cid = null;
		psc = null;
		cdmaNetworkId = null;
		cdmaSystemId = null;
		tac = null;
		earfcnUarfcn = null;
		rsrp = null;
		rsrq = null;
		rssi = null;
		rssnr = null;
		cqi = null;
		tadv = null;
		moduleVersion = null;
		apkPackageName = null;
		apkVersion = null;
		osVersion = null;
		model = null;
	}
}
