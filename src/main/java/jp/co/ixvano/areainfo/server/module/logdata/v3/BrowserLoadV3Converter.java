/*
 * Builds a version-three browser-load record from a v1.BrowserLoad passed in as entityV2. It
 * copies the identifiers, flags, outcome, url, load time and start and end dates. Every start and
 * end network, cell and signal field is set to null, so a converted record carries none of those
 * readings and its encoded line has all of those columns on the null path.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v3;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v1.BrowserLoad;

public class BrowserLoadV3Converter extends BaseCsv {

	public static BrowserLoadV3 fromV2(BrowserLoad entityV2) {
		BrowserLoadV3 entity = new BrowserLoadV3();
		entity.udpRttId = entityV2.udpRttId;
		entity.rowId = entityV2.rowId;
		entity.isServerSetting = entityV2.isServerSetting;
		entity.isAuthentication = entityV2.isAuthentication;
		entity.result = entityV2.result;
		entity.measureType = entityV2.measureType;
		entity.uaType = entityV2.uaType;
		entity.url = entityV2.url;
		entity.loadTime = entityV2.loadTime;
		entity.startMeasureDate = entityV2.startMeasureDate;
		entity.endMeasureDate = entityV2.endMeasureDate;
		// From here to the end, each network, cell and signal field gets null instead of a copied
		// value.
		entity.startNetworkType = null;
		entity.startNetworkDetail = null;
		entity.endNetworkType = null;
		entity.endNetworkDetail = null;
		entity.startSsid = null;
		entity.endSsid = null;
		entity.startLac = null;
		entity.startCid = null;
		entity.startPsc = null;
		entity.startCdmaNetworkId = null;
		entity.startCdmaSystemId = null;
		entity.startTac = null;
		entity.endLac = null;
		entity.endCid = null;
		entity.endPsc = null;
		entity.endCdmaNetworkId = null;
		entity.endCdmaSystemId = null;
		entity.endTac = null;
		entity.startRsrp = null;
		entity.startRsrq = null;
		entity.startRssi = null;
		entity.startRssnr = null;
		entity.startCqi = null;
		entity.endRsrp = null;
		entity.endRsrq = null;
		entity.endRssi = null;
		entity.endRssnr = null;
		entity.endCqi = null;
		return entity;
	}
}
