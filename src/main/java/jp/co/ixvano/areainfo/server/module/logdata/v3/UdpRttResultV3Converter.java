/*
 * Lifts a version-two UDP round-trip record to version three by copying each field of the same
 * name one to one. The two fields that version three adds, earfcnUarfcn and tadv, are set to null.
 * All other values pass through unchanged, including any nulls the V2 record got from its own
 * converter. Chained after UdpRttResultV2Converter.fromV1, this carries a version-one record up to
 * version three.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v3;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v2.UdpRttResultV2;

public class UdpRttResultV3Converter extends BaseCsv {

	/**
	 * Allocates a new record per call and only reads the argument; a null argument throws
	 * NullPointerException.
	 */
	public static UdpRttResultV3 fromV2(UdpRttResultV2 entityV2) {
		UdpRttResultV3 entity = new UdpRttResultV3();
		entity.udpRttId = entityV2.udpRttId;
		entity.operatorName = entityV2.operatorName;
		entity.simOperatorName = entityV2.simOperatorName;
		entity.accessPointName = entityV2.accessPointName;
		entity.measureDate = entityV2.measureDate;
		entity.executeResult = entityV2.executeResult;
		entity.foregroundApp = entityV2.foregroundApp;
		entity.sendPacketNum = entityV2.sendPacketNum;
		entity.receivePacketNum = entityV2.receivePacketNum;
		entity.sendPacketDataSize = entityV2.sendPacketDataSize;
		entity.rttAvg = entityV2.rttAvg;
		entity.locationProvider = entityV2.locationProvider;
		entity.locationLat = entityV2.locationLat;
		entity.locationLon = entityV2.locationLon;
		entity.locationAltitude = entityV2.locationAltitude;
		entity.locationAccuracy = entityV2.locationAccuracy;
		entity.locationSpeed = entityV2.locationSpeed;
		entity.locationBearing = entityV2.locationBearing;
		entity.networkType = entityV2.networkType;
		entity.networkDetail = entityV2.networkDetail;
		entity.ssid = entityV2.ssid;
		entity.lac = entityV2.lac;
		entity.cid = entityV2.cid;
		entity.psc = entityV2.psc;
		entity.cdmaNetworkId = entityV2.cdmaNetworkId;
		entity.cdmaSystemId = entityV2.cdmaSystemId;
		entity.tac = entityV2.tac;
		// The version-two record has no field to copy here, so null is assigned; tadv below is
		// handled the same way.
		entity.earfcnUarfcn = null;
		entity.rsrp = entityV2.rsrp;
		entity.rsrq = entityV2.rsrq;
		entity.rssi = entityV2.rssi;
		entity.rssnr = entityV2.rssnr;
		entity.cqi = entityV2.cqi;
		entity.tadv = null;
		entity.moduleVersion = entityV2.moduleVersion;
		entity.apkPackageName = entityV2.apkPackageName;
		entity.apkVersion = entityV2.apkVersion;
		entity.osVersion = entityV2.osVersion;
		entity.model = entityV2.model;
		return entity;
	}
}
