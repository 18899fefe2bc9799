/*
 * Holds one UDP round-trip measurement record as a mutable set of public boxed fields, each of
 * which may be null to mark an absent value. The converter in this package fills it from the
 * version-one record, and the CSV encoder reads its fields in a fixed order to build one line. Any
 * field added here therefore has to be added in the same position there and in clear().
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

public class UdpRttResultV2 {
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
	public Integer rsrp;
	public Integer rsrq;
	public Integer rssi;
	public Integer rssnr;
	public Integer cqi;
	public Integer moduleVersion;
	public String apkPackageName;
	public Integer apkVersion;
	public String osVersion;
	public String model;

	/**
	 * Resets every field to null so one instance can be reused for the next record; a field left
	 * out here would carry its old value into the next encoded line.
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
		rsrp = null;
		rsrq = null;
		rssi = null;
		rssnr = null;
		cqi = null;
		moduleVersion = null;
		apkPackageName = null;
		apkVersion = null;
		osVersion = null;
		model = null;
	}
}
