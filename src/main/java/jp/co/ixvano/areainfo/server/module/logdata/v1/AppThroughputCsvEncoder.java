/*
 * Turns an AppThroughput into one CSV line of 16 columns through BaseCsv.appendIfNotNull.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class AppThroughputCsvEncoder extends BaseCsv {
	public static String encode(AppThroughput data)
	{
		StringBuilder builder = new StringBuilder(256);
					  
        appendIfNotNull(builder, data.throughputId);
        
        appendIfNotNull(builder, data.rowId);
        appendIfNotNull(builder, data.trafficByte);
        appendIfNotNull(builder, data.uidTrafficByte);
        appendIfNotNull(builder, data.timeMilli);
        appendIfNotNull(builder, data.throughputBps);
        
        appendIfNotNull(builder, data.networkType);
        appendIfNotNull(builder, data.networkDetail);
        
        appendIfNotNull(builder, data.lac);
        appendIfNotNull(builder, data.cid);
        appendIfNotNull(builder, data.psc);
        appendIfNotNull(builder, data.cdmaNetworkId);
        appendIfNotNull(builder, data.cdmaSystemId);
        appendIfNotNull(builder, data.rsrp);
        appendIfNotNull(builder, data.rsrq);
        appendIfNotNull(builder, data.rssi);
        
		// appendIfNotNull ends every field with a comma placed outside any quotes, so the last
		// comma is always the trailing one and removing it leaves 16 columns. Example:
		// throughputId "t1", rowId 3 and the rest null gives "t1,3" followed by 15 commas, trimmed
		// to "t1,3" followed by 14.
		builder.deleteCharAt(builder.lastIndexOf(","));
		
		return builder.toString();
	}
}
