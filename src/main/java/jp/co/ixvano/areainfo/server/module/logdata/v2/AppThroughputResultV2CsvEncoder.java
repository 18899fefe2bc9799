/*
 * Writes one AppThroughputResultV2 as a single comma-separated line with one column per field, in
 * the fixed order of the appendIfNotNull calls below. It builds the line in a StringBuilder with
 * appendIfNotNull from BaseCsv, then trims the final separator.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class AppThroughputResultV2CsvEncoder extends BaseCsv {
    /**
     * A null field adds nothing of its own, and its column comes out empty, so the count of
     * columns stays the same. A null data argument throws NullPointerException.
     */
    public static String encode(AppThroughputResultV2 data) {
        // 256 is only the starting capacity; the builder grows if a row with long strings needs
        // more.
        StringBuilder sb = new StringBuilder(256);
        // The call order sets the column order, not the field declaration order. Moving a line
        // here shifts every later column for whatever parses these rows, so keep the two in step.
        appendIfNotNull(sb, data.throughputId);
        appendIfNotNull(sb, data.startMeasureDate);
        appendIfNotNull(sb, data.endMeasureDate);
        appendIfNotNull(sb, data.operatorName);
        appendIfNotNull(sb, data.accessPointName);
        appendIfNotNull(sb, data.packageName);
        appendIfNotNull(sb, data.downloadDataNum);
        appendIfNotNull(sb, data.downloadMax);
        appendIfNotNull(sb, data.downloadMin);
        appendIfNotNull(sb, data.downloadAvg);
        appendIfNotNull(sb, data.downloadMed);
        appendIfNotNull(sb, data.uploadDataNum);
        appendIfNotNull(sb, data.uploadMax);
        appendIfNotNull(sb, data.uploadMin);
        appendIfNotNull(sb, data.uploadAvg);
        appendIfNotNull(sb, data.uploadMed);
        appendIfNotNull(sb, data.startLocationProvider);
        appendIfNotNull(sb, data.startLocationLat);
        appendIfNotNull(sb, data.startLocationLon);
        appendIfNotNull(sb, data.startLocationAltitude);
        appendIfNotNull(sb, data.startLocationAccuracy);
        appendIfNotNull(sb, data.startLocationSpeed);
        appendIfNotNull(sb, data.startLocationBearing);
        appendIfNotNull(sb, data.endLocationProvider);
        appendIfNotNull(sb, data.endLocationLat);
        appendIfNotNull(sb, data.endLocationLon);
        appendIfNotNull(sb, data.endLocationAltitude);
        appendIfNotNull(sb, data.endLocationAccuracy);
        appendIfNotNull(sb, data.endLocationSpeed);
        appendIfNotNull(sb, data.endLocationBearing);
        appendIfNotNull(sb, data.startNetworkType);
        appendIfNotNull(sb, data.startNetworkDetail);
        appendIfNotNull(sb, data.endNetworkType);
        appendIfNotNull(sb, data.endNetworkDetail);
        appendIfNotNull(sb, data.startSsid);
        appendIfNotNull(sb, data.endSsid);
        appendIfNotNull(sb, data.startLac);
        appendIfNotNull(sb, data.startCid);
        appendIfNotNull(sb, data.startPsc);
        appendIfNotNull(sb, data.startCdmaNetworkId);
        appendIfNotNull(sb, data.startCdmaSystemId);
        // startTac and endTac stay null for records built by fromV1, so these two columns come out
        // empty for converted v1 data.
        appendIfNotNull(sb, data.startTac);
        appendIfNotNull(sb, data.endLac);
        appendIfNotNull(sb, data.endCid);
        appendIfNotNull(sb, data.endPsc);
        appendIfNotNull(sb, data.endCdmaNetworkId);
        appendIfNotNull(sb, data.endCdmaSystemId);
        appendIfNotNull(sb, data.endTac);
        appendIfNotNull(sb, data.moduleVersion);
        appendIfNotNull(sb, data.apkPackageName);
        appendIfNotNull(sb, data.apkVersion);
        appendIfNotNull(sb, data.osVersion);
        appendIfNotNull(sb, data.model);
        // Each append ends with a comma. This line removes the last comma so the 53 columns end
        // without a separator.
        sb.deleteCharAt(sb.lastIndexOf(","));
        // Example: with only throughputId set to T1, the 53 appends give T1 and 53 commas, and
        // removing the last leaves T1 followed by 52 commas, one per remaining empty column.
        return sb.toString();
    }
}
