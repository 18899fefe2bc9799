/*
 * Turns a version-two UDP round-trip record into a single comma-separated line. The column order
 * is the order of the appendIfNotNull calls, which matches the field order of the record class.
 * Each call hands one field to the shared BaseCsv helper, and the final step strips the trailing
 * separator.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class UdpRttResultV2CsvEncoder extends BaseCsv {

	/**
	 * Call order fixes column positions, so reordering or inserting a call shifts every later
	 * column. The capacity of 256 is only a starting size; the builder grows if the line is
	 * longer.
	 */
	public static String encode(UdpRttResultV2 entity) {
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
		appendIfNotNull(sb, entity.rsrp);
		appendIfNotNull(sb, entity.rsrq);
		appendIfNotNull(sb, entity.rssi);
		appendIfNotNull(sb, entity.rssnr);
		appendIfNotNull(sb, entity.cqi);
		appendIfNotNull(sb, entity.moduleVersion);
		appendIfNotNull(sb, entity.apkPackageName);
		appendIfNotNull(sb, entity.apkVersion);
		appendIfNotNull(sb, entity.osVersion);
		appendIfNotNull(sb, entity.model);
		// Deletes the last comma in the buffer; if no comma was written, lastIndexOf returns -1
		// and deleteCharAt throws StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.lastIndexOf(","));
		return sb.toString();
	}
}
