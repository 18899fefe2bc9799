/*
 * Turns a ModuleThroughput into one CSV line of 7 columns via BaseCsv.appendIfNotNull.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class ModuleThroughputCsvEncoder extends BaseCsv {
	public static String encode(ModuleThroughput data)
	{
		StringBuilder builder = new StringBuilder(256);
		appendIfNotNull(builder, data.throughputId);
		appendIfNotNull(builder, data.rowId);
		appendIfNotNull(builder, data.trafficByte);
		appendIfNotNull(builder, data.timeMilli);
		appendIfNotNull(builder, data.throughputBps);
		appendIfNotNull(builder, data.sectionType);
		appendIfNotNull(builder, data.networkType);

		// Removes the trailing comma. For example, throughputId "a", rowId 5 and the rest null
		// gives a,5 followed by five commas.
		builder.deleteCharAt(builder.lastIndexOf(","));

		return builder.toString();
	}
}
