/*
 * Static helpers over one SQLite file with two tables. write and writeTraffic each insert one row
 * built from a log object's fields, readNetworkChanges and readTraffic turn rows back into those
 * objects, and the two delete methods remove rows by the same inclusive measure_date cut-off.
 * Every call goes through getDatabase, which shares one open helper across the process. Reading
 * and then deleting with the same untilMillis covers the same rows, so a caller can send the batch
 * it read and drop exactly that batch, provided no row dated at or before untilMillis is inserted
 * in between.
 */
package networklog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.co.ixvano.areainfo.server.module.logdata.v1.NetworkTypeChange;
import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;

import networkstate.NetworkState;

/**
 * The module's log database: network-type changes and traffic samples, one column per log-data
 * field, kept until they are sent or grow too old.
 */
public class NetworkChangeWriter {

    /**
     * File name in the app's private database directory; renaming it starts an empty database and
     * leaves the old file and its rows behind.
     */
    private static final String DATABASE_NAME = "areainfomodule.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files instead of onCreate, so
     * new columns reach existing installs only through onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NETWORK_TYPE_CHANGE = "network_type_change";
    private static final String TABLE_TRAFFIC = "traffic";

    /**
     * Process-wide helper, replaced only inside the synchronized getDatabase.
     */
    private static Database database;

    /**
     * Open helper that remembers the application context it was built with, so getDatabase can
     * tell whether it still matches.
     */
    private static class Database extends SQLiteOpenHelper {
        final Context context;

        Database(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Runs once, when the file does not exist yet. The columns mirror the fields of
         * NetworkTypeChange and Traffic one to one, and the write and read methods address them by
         * these exact names, so a column renamed here must be renamed in both places.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT gives each row a rising _id, which query uses to break ties when two
            // rows share a measure_date.
            db.execSQL("CREATE TABLE " + TABLE_NETWORK_TYPE_CHANGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "measure_date INTEGER,"
                    + "operator_name TEXT,"
                    + "access_point_name TEXT,"
                    + "before_lac INTEGER,"
                    + "before_cid INTEGER,"
                    + "before_psc INTEGER,"
                    + "before_cdma_network_id INTEGER,"
                    + "before_cdma_system_id INTEGER,"
                    + "after_lac INTEGER,"
                    + "after_cid INTEGER,"
                    + "after_psc INTEGER,"
                    + "after_cdma_network_id INTEGER,"
                    + "after_cdma_system_id INTEGER,"
                    + "ssid TEXT,"
                    + "range_flg INTEGER,"
                    + "data_activity INTEGER,"
                    + "before_mobile_network_type INTEGER,"
                    + "before_network_detail INTEGER,"
                    + "after_mobile_network_type INTEGER,"
                    + "after_network_detail INTEGER,"
                    + "module_version INTEGER,"
                    + "apk_package_name TEXT,"
                    + "apk_version INTEGER,"
                    + "os_version TEXT,"
                    + "model TEXT)");
            // Shares the time, operator and device columns with the change table, but stores a
            // single network and cell plus the traffic counters instead of before and after pairs.
            db.execSQL("CREATE TABLE " + TABLE_TRAFFIC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "measure_date INTEGER,"
                    + "operator_name TEXT,"
                    + "access_point_name TEXT,"
                    + "mobile_download_traffic INTEGER,"
                    + "mobile_upload_traffic INTEGER,"
                    + "wifi_download_traffic INTEGER,"
                    + "wifi_upload_traffic INTEGER,"
                    + "traffic_interval_time INTEGER,"
                    + "timing INTEGER,"
                    + "network_type INTEGER,"
                    + "network_detail INTEGER,"
                    + "ssid TEXT,"
                    + "lac INTEGER,"
                    + "cid INTEGER,"
                    + "psc INTEGER,"
                    + "cdma_network_id INTEGER,"
                    + "cdma_system_id INTEGER,"
                    + "module_version INTEGER,"
                    + "apk_package_name TEXT,"
                    + "apk_version INTEGER,"
                    + "os_version TEXT,"
                    + "model TEXT)");
        }

        /**
         * With DATABASE_VERSION at 1 this never runs, and a higher version would leave both tables
         * as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Compares against the application context rather than the caller's, so activities, services
     * and jobs of one process reuse one helper; synchronized keeps two threads from each building
     * a helper. getWritableDatabase opens the file on first use and creates the tables through
     * onCreate at that point.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // Example: the first call finds database null and builds the helper; later calls from any
        // component of the same app see the same application context and skip the rebuild.
        if (database == null || database.context != context.getApplicationContext()) {
            database = new Database(context.getApplicationContext());
        }
        return database.getWritableDatabase();
    }

    /**
     * Stores one NetworkState as a change row. A null Integer or String field is stored as SQL
     * NULL, which the read side turns back into null. insertOrThrow raises SQLException on failure
     * instead of returning -1, so a failed write reaches the caller.
     */
    public static void write(Context context, NetworkState state) {
        ContentValues values = new ContentValues();
        values.put("measure_date", state.measureDate);
        values.put("operator_name", state.operatorName);
        values.put("access_point_name", state.accessPointName);
        values.put("before_lac", state.beforeLac);
        values.put("before_cid", state.beforeCid);
        values.put("before_psc", state.beforePsc);
        values.put("before_cdma_network_id", state.beforeCdmaNetworkId);
        values.put("before_cdma_system_id", state.beforeCdmaSystemId);
        values.put("after_lac", state.afterLac);
        values.put("after_cid", state.afterCid);
        values.put("after_psc", state.afterPsc);
        values.put("after_cdma_network_id", state.afterCdmaNetworkId);
        values.put("after_cdma_system_id", state.afterCdmaSystemId);
        values.put("ssid", state.ssid);
        values.put("range_flg", state.rangeFlg);
        values.put("data_activity", state.dataActivity);
        values.put("before_mobile_network_type", state.beforeMobileNetworkType);
        values.put("before_network_detail", state.beforeNetworkDetail);
        values.put("after_mobile_network_type", state.afterMobileNetworkType);
        values.put("after_network_detail", state.afterNetworkDetail);
        values.put("module_version", state.moduleVersion);
        values.put("apk_package_name", state.apkPackageName);
        values.put("apk_version", state.apkVersion);
        values.put("os_version", state.osVersion);
        values.put("model", state.model);
        // Runs on the calling thread, and the first call may create the file here, so this is disk
        // work.
        getDatabase(context).insertOrThrow(TABLE_NETWORK_TYPE_CHANGE, null, values);
    }

    /**
     * Same pattern as write, for one Traffic sample. The traffic counters and the interval are
     * read back with getLong; SQLite INTEGER holds 64 bits, so they keep their full range.
     */
    public static void writeTraffic(Context context, Traffic traffic) {
        ContentValues values = new ContentValues();
        values.put("measure_date", traffic.measureDate);
        values.put("operator_name", traffic.operatorName);
        values.put("access_point_name", traffic.accessPointName);
        values.put("mobile_download_traffic", traffic.mobileDownloadTraffic);
        values.put("mobile_upload_traffic", traffic.mobileUploadTraffic);
        values.put("wifi_download_traffic", traffic.wifiDownloadTraffic);
        values.put("wifi_upload_traffic", traffic.wifiUploadTraffic);
        values.put("traffic_interval_time", traffic.trafficIntervalTime);
        values.put("timing", traffic.timing);
        values.put("network_type", traffic.networkType);
        values.put("network_detail", traffic.networkDetail);
        values.put("ssid", traffic.ssid);
        values.put("lac", traffic.lac);
        values.put("cid", traffic.cid);
        values.put("psc", traffic.psc);
        values.put("cdma_network_id", traffic.cdmaNetworkId);
        values.put("cdma_system_id", traffic.cdmaSystemId);
        values.put("module_version", traffic.moduleVersion);
        values.put("apk_package_name", traffic.apkPackageName);
        values.put("apk_version", traffic.apkVersion);
        values.put("os_version", traffic.osVersion);
        values.put("model", traffic.model);
        getDatabase(context).insertOrThrow(TABLE_TRAFFIC, null, values);
    }

    /**
     * Network-type changes measured at or before untilMillis, oldest first.
     */
    public static ArrayList<NetworkTypeChange> readNetworkChanges(Context context, long untilMillis) {
        ArrayList<NetworkTypeChange> list = new ArrayList<>();
        // Rows come sorted by measure_date and then _id, which gives the promised oldest-first
        // order even for equal timestamps.
        Cursor cursor = query(context, TABLE_NETWORK_TYPE_CHANGE, untilMillis);
        // If the table is empty or no row is at or before untilMillis, the loop never runs and an
        // empty list is returned, never null.
        while (cursor.moveToNext()) {
            NetworkTypeChange change = new NetworkTypeChange();
            // The nullable getters keep a NULL column as null instead of the 0 that Cursor.getLong
            // or getInt would give, so unknown cells and types stay apart from a real 0.
            change.measureDate = getLong(cursor, "measure_date");
            change.operatorName = getString(cursor, "operator_name");
            change.accessPointName = getString(cursor, "access_point_name");
            change.beforeLac = getInteger(cursor, "before_lac");
            change.beforeCid = getInteger(cursor, "before_cid");
            change.beforePsc = getInteger(cursor, "before_psc");
            change.beforeCdmaNetworkId = getInteger(cursor, "before_cdma_network_id");
            change.beforeCdmaSystemId = getInteger(cursor, "before_cdma_system_id");
            change.afterLac = getInteger(cursor, "after_lac");
            change.afterCid = getInteger(cursor, "after_cid");
            change.afterPsc = getInteger(cursor, "after_psc");
            change.afterCdmaNetworkId = getInteger(cursor, "after_cdma_network_id");
            change.afterCdmaSystemId = getInteger(cursor, "after_cdma_system_id");
            change.ssid = getString(cursor, "ssid");
            change.rangeFlg = getInteger(cursor, "range_flg");
            change.dataActivity = getInteger(cursor, "data_activity");
            change.beforeMobileNetworkType = getInteger(cursor, "before_mobile_network_type");
            change.beforeNetworkDetail = getInteger(cursor, "before_network_detail");
            change.afterMobileNetworkType = getInteger(cursor, "after_mobile_network_type");
            change.afterNetworkDetail = getInteger(cursor, "after_network_detail");
            change.moduleVersion = getInteger(cursor, "module_version");
            change.apkPackageName = getString(cursor, "apk_package_name");
            change.apkVersion = getInteger(cursor, "apk_version");
            change.osVersion = getString(cursor, "os_version");
            change.model = getString(cursor, "model");
            list.add(change);
        }
        // The list holds plain objects, so it stays usable after the cursor is closed.
        cursor.close();
        return list;
    }

    /**
     * Returns the number of rows removed, 0 when none is dated at or before untilMillis.
     */
    public static int deleteNetworkChanges(Context context, long untilMillis) {
        return delete(context, TABLE_NETWORK_TYPE_CHANGE, untilMillis);
    }

    /**
     * Traffic samples measured at or before untilMillis, oldest first.
     */
    public static ArrayList<Traffic> readTraffic(Context context, long untilMillis) {
        ArrayList<Traffic> list = new ArrayList<>();
        Cursor cursor = query(context, TABLE_TRAFFIC, untilMillis);
        while (cursor.moveToNext()) {
            Traffic traffic = new Traffic();
            traffic.measureDate = getLong(cursor, "measure_date");
            traffic.operatorName = getString(cursor, "operator_name");
            traffic.accessPointName = getString(cursor, "access_point_name");
            // Traffic counters and the interval are 64-bit, while timing and the network and cell
            // fields below are read as Integer.
            traffic.mobileDownloadTraffic = getLong(cursor, "mobile_download_traffic");
            traffic.mobileUploadTraffic = getLong(cursor, "mobile_upload_traffic");
            traffic.wifiDownloadTraffic = getLong(cursor, "wifi_download_traffic");
            traffic.wifiUploadTraffic = getLong(cursor, "wifi_upload_traffic");
            traffic.trafficIntervalTime = getLong(cursor, "traffic_interval_time");
            traffic.timing = getInteger(cursor, "timing");
            traffic.networkType = getInteger(cursor, "network_type");
            traffic.networkDetail = getInteger(cursor, "network_detail");
            traffic.ssid = getString(cursor, "ssid");
            traffic.lac = getInteger(cursor, "lac");
            traffic.cid = getInteger(cursor, "cid");
            traffic.psc = getInteger(cursor, "psc");
            traffic.cdmaNetworkId = getInteger(cursor, "cdma_network_id");
            traffic.cdmaSystemId = getInteger(cursor, "cdma_system_id");
            traffic.moduleVersion = getInteger(cursor, "module_version");
            traffic.apkPackageName = getString(cursor, "apk_package_name");
            traffic.apkVersion = getInteger(cursor, "apk_version");
            traffic.osVersion = getString(cursor, "os_version");
            traffic.model = getString(cursor, "model");
            list.add(traffic);
        }
        // The cursor is closed only after the loop has read every row.
        cursor.close();
        return list;
    }

    /**
     * Uses the same inclusive cut-off as readTraffic and returns how many rows were removed.
     */
    public static int deleteTraffic(Context context, long untilMillis) {
        return delete(context, TABLE_TRAFFIC, untilMillis);
    }

    /**
     * Inclusive bound: with rows dated 999, 1000 and 1001 and untilMillis 1000, the first two
     * match. The value is bound as a string, and SQLite converts it to a number when comparing it
     * with the INTEGER column, so the comparison is numeric rather than textual. Passing null
     * columns returns every column.
     */
    private static Cursor query(Context context, String table, long untilMillis) {
        return getDatabase(context).query(table, null, "measure_date <= ?",
                new String[]{String.valueOf(untilMillis)}, null, null, "measure_date, _id");
    }

    /**
     * Same where clause and argument as query, so a read and a delete with one untilMillis select
     * the same rows.
     */
    private static int delete(Context context, String table, long untilMillis) {
        return getDatabase(context).delete(table, "measure_date <= ?", new String[]{String.valueOf(untilMillis)});
    }

    /**
     * Returns a boxed Long that is null when the column is SQL NULL.
     */
    private static Long getLong(Cursor cursor, String column) {
        // getColumnIndexOrThrow raises IllegalArgumentException when the column is absent, so a
        // name mismatch with the schema fails loudly rather than reading a wrong column.
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    /**
     * Same as getLong, but for int-sized fields.
     */
    private static Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * Unlike the numeric getters, this has no isNull check; the value comes back exactly as the
     * cursor returns it.
     */
    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
