/*
 * Turns a version-three UDP round-trip record into one comma-separated line, passing each field in
 * declaration order to the shared BaseCsv helper and then removing the final separator. The calls
 * match the V2 encoder except for earfcnUarfcn right after tac and tadv right after cqi. Lines
 * from the two encoders therefore differ in column positions after tac.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v3;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class UdpRttResultV3CsvEncoder extends BaseCsv {

	/**
	 * Call order fixes column order; inserting a field anywhere but its matching place shifts all
	 * later columns. A null entity throws NullPointerException on the first read.
	 */
	public static String encode(UdpRttResultV3 entity) {
		StringBuilder sb = new StringBuilder(256);
		appendIfNotNull(sb, entity.udpRttId);
		appendIfNotNull(sb, entity.operatorName);
		appendIfNotNull(sb, entity.simOperatorName);
		appendIfNotNull(sb, entity.accessPointName);
		appendIfNotNull(sb, entity.measureDate);
		appendIfNotNull(sb, entity.executeResult);
		appendIfNotNull(sb, entity.foregroundApp);
		appendIfNotNull(sb, entity.sendPacketNum);
		appendIfNotNull(sb, entity.receivePacketNum);
		appendIfNotNull(sb, entity.sendPacketDataSize);
		appendIfNotNull(sb, entity.rttAvg);
		appendIfNotNull(sb, entity.locationProvider);
		appendIfNotNull(sb, entity.locationLat);
		appendIfNotNull(sb, entity.locationLon);
		appendIfNotNull(sb, entity.locationAltitude);
		appendIfNotNull(sb, entity.locationAccuracy);
		appendIfNotNull(sb, entity.locationSpeed);
		appendIfNotNull(sb, entity.locationBearing);
		appendIfNotNull(sb, entity.networkType);
		appendIfNotNull(sb, entity.networkDetail);
		appendIfNotNull(sb, entity.ssid);
		appendIfNotNull(sb, entity.lac);
		appendIfNotNull(sb, entity.cid);
		appendIfNotNull(sb, entity.psc);
		appendIfNotNull(sb, entity.cdmaNetworkId);
		appendIfNotNull(sb, entity.cdmaSystemId);
		appendIfNotNull(sb, entity.tac);
		appendIfNotNull(sb, entity.earfcnUarfcn);
		appendIfNotNull(sb, entity.rsrp);
		appendIfNotNull(sb, entity.rsrq);
		appendIfNotNull(sb, entity.rssi);
		appendIfNotNull(sb, entity.rssnr);
		appendIfNotNull(sb, entity.cqi);
		appendIfNotNull(sb, entity.tadv);
		appendIfNotNull(sb, entity.moduleVersion);
		appendIfNotNull(sb, entity.apkPackageName);
		appendIfNotNull(sb, entity.apkVersion);
		appendIfNotNull(sb, entity.osVersion);
		appendIfNotNull(sb, entity.model);
		// Deletes the last comma in the buffer; if none was written, deleteCharAt(-1) throws
		// StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.lastIndexOf(","));
		return sb.toString();
	}
}
