/*
 * Turns an AppThroughputResult into one CSV line through BaseCsv.appendIfNotNull, walking the
 * fields in declaration order. The groups run from identity and names, through download and then
 * upload statistics, start and end location, network types and SSIDs, to start and end cell
 * identifiers and device and module details. Null fields become empty cells, so every line has the
 * same column count whatever is set.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class AppThroughputResultCsvEncoder extends BaseCsv {
	/**
	 * Writes 51 columns in a fixed order. Changing the order or count moves every later column for
	 * readers of the file.
	 */
	public static String encode(AppThroughputResult data)
	{
		// 256 is only the initial capacity; the builder grows if the row is longer.
		StringBuilder builder = new StringBuilder(256);
					  
        // A null data argument throws NullPointerException here, at the first field access.
        appendIfNotNull(builder, data.throughputId);
        appendIfNotNull(builder, data.startMeasureDate);
        appendIfNotNull(builder, data.endMeasureDate);
        appendIfNotNull(builder, data.operatorName);
        appendIfNotNull(builder, data.accessPointName);
        appendIfNotNull(builder, data.packageName);
        
        appendIfNotNull(builder, data.downloadDataNum);
        appendIfNotNull(builder, data.downloadMax);
        appendIfNotNull(builder, data.downloadMin);
        appendIfNotNull(builder, data.downloadAvg);
        appendIfNotNull(builder, data.downloadMed);
        
        appendIfNotNull(builder, data.uploadDataNum);
        appendIfNotNull(builder, data.uploadMax);
        appendIfNotNull(builder, data.uploadMin);
        appendIfNotNull(builder, data.uploadAvg);
        appendIfNotNull(builder, data.uploadMed);
        
        appendIfNotNull(builder, data.startLocationProvider);
        appendIfNotNull(builder, data.startLocationLat);
        appendIfNotNull(builder, data.startLocationLon);
        appendIfNotNull(builder, data.startLocationAltitude);
        appendIfNotNull(builder, data.startLocationAccuracy);
        appendIfNotNull(builder, data.startLocationSpeed);
        appendIfNotNull(builder, data.startLocationBearing);
       
        appendIfNotNull(builder, data.endLocationProvider);
        appendIfNotNull(builder, data.endLocationLat);
        appendIfNotNull(builder, data.endLocationLon);
        appendIfNotNull(builder, data.endLocationAltitude);
        appendIfNotNull(builder, data.endLocationAccuracy);
        appendIfNotNull(builder, data.endLocationSpeed);
        appendIfNotNull(builder, data.endLocationBearing);
        
        appendIfNotNull(builder, data.startNetworkType);
        appendIfNotNull(builder, data.startNetworkDetail);
        appendIfNotNull(builder, data.endNetworkType);
        appendIfNotNull(builder, data.endNetworkDetail);
        
        // Free-text fields such as these SSIDs are quoted by appendIfNotNull when they hold a
        // comma, quote or line break, which keeps each in one column.
        appendIfNotNull(builder, data.startSsid);
        appendIfNotNull(builder, data.endSsid);
        
        appendIfNotNull(builder, data.startLac);
        appendIfNotNull(builder, data.startCid);
        appendIfNotNull(builder, data.startPsc);
        appendIfNotNull(builder, data.startCdmaNetworkId);
        appendIfNotNull(builder, data.startCdmaSystemId);

        appendIfNotNull(builder, data.endLac);
        appendIfNotNull(builder, data.endCid);
        appendIfNotNull(builder, data.endPsc);
        appendIfNotNull(builder, data.endCdmaNetworkId);
        appendIfNotNull(builder, data.endCdmaSystemId);
        
        appendIfNotNull(builder, data.moduleVersion);
        appendIfNotNull(builder, data.apkPackageName);
        appendIfNotNull(builder, data.apkVersion);
        appendIfNotNull(builder, data.osVersion);
        appendIfNotNull(builder, data.model);

		// Every appendIfNotNull call ends with a comma outside any quotes, so lastIndexOf finds
		// the trailing separator and removing it leaves 51 cells. With only throughputId "r1" set,
		// the line is "r1" followed by 51 commas before trimming and by 50 after.
		builder.deleteCharAt(builder.lastIndexOf(","));
		
		return builder.toString();
	}
}
