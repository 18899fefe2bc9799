/*
 * Turns a BrowserLoad into one CSV line via BaseCsv.appendIfNotNull.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class BrowserLoadCsvEncoder extends BaseCsv {
	/**
	 * Writes 11 columns.
	 */
	public static String encode(BrowserLoad data)
	{
		StringBuilder builder = new StringBuilder(256);
		
		appendIfNotNull(builder, data.udpRttId);
		appendIfNotNull(builder, data.rowId);
		appendIfNotNull(builder, data.isServerSetting);
		appendIfNotNull(builder, data.isAuthentication);
		appendIfNotNull(builder, data.result);
		appendIfNotNull(builder, data.measureType);
		appendIfNotNull(builder, data.uaType);
		// A URL containing a comma, such as a query string a=1,2, is quoted by appendIfNotNull so
		// it stays in one column.
		appendIfNotNull(builder, data.url);
		appendIfNotNull(builder, data.loadTime);
		appendIfNotNull(builder, data.startMeasureDate);
		appendIfNotNull(builder, data.endMeasureDate);

		// Drops the trailing comma that appendIfNotNull adds after the last field.
		builder.deleteCharAt(builder.lastIndexOf(","));

		return builder.toString();
	}
}
