/*
 * Turns a version-three browser-load record into one comma-separated line, appending fields
 * through BaseCsv.appendIfNotNull in the class's declaration order and then stripping the last
 * separator. Column positions are fixed by call order. The general measurement fields come first,
 * then start-then-end network type and detail, SSIDs and cell identifiers, and finally
 * start-then-end signal readings.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v3;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class BrowserLoadV3CsvEncoder extends BaseCsv {
	/**
	 * A null entity throws NullPointerException on the first field read. The 256-character
	 * capacity is only a starting size; the builder grows as needed for long URLs.
	 */
	public static String encode(BrowserLoadV3 entity) {
		StringBuilder sb = new StringBuilder(256);
		appendIfNotNull(sb, entity.udpRttId);
		appendIfNotNull(sb, entity.rowId);
		appendIfNotNull(sb, entity.isServerSetting);
		appendIfNotNull(sb, entity.isAuthentication);
		appendIfNotNull(sb, entity.result);
		appendIfNotNull(sb, entity.measureType);
		appendIfNotNull(sb, entity.uaType);
		appendIfNotNull(sb, entity.url);
		appendIfNotNull(sb, entity.loadTime);
		appendIfNotNull(sb, entity.startMeasureDate);
		appendIfNotNull(sb, entity.endMeasureDate);
		appendIfNotNull(sb, entity.startNetworkType);
		appendIfNotNull(sb, entity.startNetworkDetail);
		appendIfNotNull(sb, entity.endNetworkType);
		appendIfNotNull(sb, entity.endNetworkDetail);
		appendIfNotNull(sb, entity.startSsid);
		appendIfNotNull(sb, entity.endSsid);
		appendIfNotNull(sb, entity.startLac);
		appendIfNotNull(sb, entity.startCid);
		appendIfNotNull(sb, entity.startPsc);
		appendIfNotNull(sb, entity.startCdmaNetworkId);
		appendIfNotNull(sb, entity.startCdmaSystemId);
		appendIfNotNull(sb, entity.startTac);
		appendIfNotNull(sb, entity.endLac);
		appendIfNotNull(sb, entity.endCid);
		appendIfNotNull(sb, entity.endPsc);
		appendIfNotNull(sb, entity.endCdmaNetworkId);
		appendIfNotNull(sb, entity.endCdmaSystemId);
		appendIfNotNull(sb, entity.endTac);
		appendIfNotNull(sb, entity.startRsrp);
		appendIfNotNull(sb, entity.startRsrq);
		appendIfNotNull(sb, entity.startRssi);
		appendIfNotNull(sb, entity.startRssnr);
		appendIfNotNull(sb, entity.startCqi);
		appendIfNotNull(sb, entity.endRsrp);
		appendIfNotNull(sb, entity.endRsrq);
		appendIfNotNull(sb, entity.endRssi);
		appendIfNotNull(sb, entity.endRssnr);
		appendIfNotNull(sb, entity.endCqi);
		// Deletes the last comma in the buffer; with no comma present, lastIndexOf gives -1 and
		// deleteCharAt throws StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.lastIndexOf(","));
		return sb.toString();
	}
}
