/*
 * Builds a version-two UDP round-trip record from a version-one record by copying each shared
 * field, one assignment per field. Four fields, simOperatorName, tac, rssnr and cqi, are set to
 * null rather than copied. Records lifted from the older format therefore reach the CSV encoder
 * with those four columns empty of values and go through its null path.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRttResult;

public class UdpRttResultV2Converter extends BaseCsv {

	/**
	 * Creates a fresh record on each call and only reads the input; a null argument throws
	 * NullPointerException on the first field read.
	 */
	public static UdpRttResultV2 fromV1(UdpRttResult entity) {
		UdpRttResultV2 entityV2 = new UdpRttResultV2();
		entityV2.udpRttId = entity.udpRttId;
		entityV2.operatorName = entity.operatorName;
		// Set to null, not copied, so this column has no value for any converted record.
		entityV2.simOperatorName = null;
		entityV2.accessPointName = entity.accessPointName;
		entityV2.measureDate = entity.measureDate;
		entityV2.executeResult = entity.executeResult;
		entityV2.foregroundApp = entity.foregroundApp;
		entityV2.sendPacketNum = entity.sendPacketNum;
		entityV2.receivePacketNum = entity.receivePacketNum;
		entityV2.sendPacketDataSize = entity.sendPacketDataSize;
		entityV2.rttAvg = entity.rttAvg;
		entityV2.locationProvider = entity.locationProvider;
		entityV2.locationLat = entity.locationLat;
		entityV2.locationLon = entity.locationLon;
		entityV2.locationAltitude = entity.locationAltitude;
		entityV2.locationAccuracy = entity.locationAccuracy;
		entityV2.locationSpeed = entity.locationSpeed;
		entityV2.locationBearing = entity.locationBearing;
		entityV2.networkType = entity.networkType;
		entityV2.networkDetail = entity.networkDetail;
		entityV2.ssid = entity.ssid;
		entityV2.lac = entity.lac;
		entityV2.cid = entity.cid;
		entityV2.psc = entity.psc;
		entityV2.cdmaNetworkId = entity.cdmaNetworkId;
		entityV2.cdmaSystemId = entity.cdmaSystemId;
		// tac, rssnr and cqi below follow the same rule: assigned null regardless of the input
		// record.
		entityV2.tac = null;
		entityV2.rsrp = entity.rsrp;
		entityV2.rsrq = entity.rsrq;
		entityV2.rssi = entity.rssi;
		entityV2.rssnr = null;
		entityV2.cqi = null;
		entityV2.moduleVersion = entity.moduleVersion;
		entityV2.apkPackageName = entity.apkPackageName;
		entityV2.apkVersion = entity.apkVersion;
		entityV2.osVersion = entity.osVersion;
		entityV2.model = entity.model;
		return entityV2;
	}
}
