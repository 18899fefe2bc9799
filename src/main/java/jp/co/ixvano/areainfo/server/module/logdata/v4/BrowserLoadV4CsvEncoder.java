/*
 * Turns one version 4 browser-load record into a single CSV line. Each of the 43 fields is passed
 * in declaration order to BaseCsv.appendIfNotNull, which builds the text in a shared
 * StringBuilder. The final step removes the last comma from the built text before the string is
 * returned. Column position is fixed by call order, so readers of this CSV depend on that
 * sequence.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v4;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

/**
 * 計測ログ（ブラウザ計測）Version 4のレコードをCSV文字列に変換するクラス
 */
public class BrowserLoadV4CsvEncoder extends BaseCsv {

    /**
     * browserLoadV4 must be non-null; the builder starts with capacity 256 and grows as needed for
     * long URLs or SSIDs.
     */
    public static String encode(BrowserLoadV4 browserLoadV4) {
        StringBuilder record = new StringBuilder(256);
        // Column 1; for example startEarfcnUarfcn lands in column 24 and endTadv in column 43, so
        // inserting or reordering a call here shifts every later column.
        appendIfNotNull(record, browserLoadV4.udpRttId);
        appendIfNotNull(record, browserLoadV4.rowId);
        appendIfNotNull(record, browserLoadV4.isServerSetting);
        appendIfNotNull(record, browserLoadV4.isAuthentication);
        appendIfNotNull(record, browserLoadV4.result);
        appendIfNotNull(record, browserLoadV4.measureType);
        appendIfNotNull(record, browserLoadV4.uaType);
        appendIfNotNull(record, browserLoadV4.url);
        appendIfNotNull(record, browserLoadV4.loadTime);
        appendIfNotNull(record, browserLoadV4.startMeasureDate);
        appendIfNotNull(record, browserLoadV4.endMeasureDate);
        appendIfNotNull(record, browserLoadV4.startNetworkType);
        appendIfNotNull(record, browserLoadV4.startNetworkDetail);
        appendIfNotNull(record, browserLoadV4.endNetworkType);
        appendIfNotNull(record, browserLoadV4.endNetworkDetail);
        appendIfNotNull(record, browserLoadV4.startSsid);
        appendIfNotNull(record, browserLoadV4.endSsid);
        appendIfNotNull(record, browserLoadV4.startLac);
        appendIfNotNull(record, browserLoadV4.startCid);
        appendIfNotNull(record, browserLoadV4.startPsc);
        appendIfNotNull(record, browserLoadV4.startCdmaNetworkId);
        appendIfNotNull(record, browserLoadV4.startCdmaSystemId);
        appendIfNotNull(record, browserLoadV4.startTac);
        appendIfNotNull(record, browserLoadV4.startEarfcnUarfcn);
        appendIfNotNull(record, browserLoadV4.endLac);
        appendIfNotNull(record, browserLoadV4.endCid);
        appendIfNotNull(record, browserLoadV4.endPsc);
        appendIfNotNull(record, browserLoadV4.endCdmaNetworkId);
        appendIfNotNull(record, browserLoadV4.endCdmaSystemId);
        appendIfNotNull(record, browserLoadV4.endTac);
        appendIfNotNull(record, browserLoadV4.endEarfcnUarfcn);
        appendIfNotNull(record, browserLoadV4.startRsrp);
        appendIfNotNull(record, browserLoadV4.startRsrq);
        appendIfNotNull(record, browserLoadV4.startRssi);
        appendIfNotNull(record, browserLoadV4.startRssnr);
        appendIfNotNull(record, browserLoadV4.startCqi);
        appendIfNotNull(record, browserLoadV4.startTadv);
        appendIfNotNull(record, browserLoadV4.endRsrp);
        appendIfNotNull(record, browserLoadV4.endRsrq);
        appendIfNotNull(record, browserLoadV4.endRssi);
        appendIfNotNull(record, browserLoadV4.endRssnr);
        appendIfNotNull(record, browserLoadV4.endCqi);
        appendIfNotNull(record, browserLoadV4.endTadv);
        // Removes the last comma anywhere in the built text; if the text contains no comma,
        // lastIndexOf returns -1 and deleteCharAt throws StringIndexOutOfBoundsException.
        record.deleteCharAt(record.lastIndexOf(","));
        return record.toString();
    }
}
