/*
 * Stores UDP round-trip results and their round trips as pre-encoded CSV lines in two SQLite
 * tables of the same shape, keyed by measure date. write adds a result and its round trips in one
 * transaction. read and delete select rows with the same measure-date bound, so a sender can read
 * up to a date and later delete up to that date. The static methods share one helper opened on the
 * application context.
 */
package collector;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRtt;
import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRttCsvEncoder;
import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRttResult;
import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRttResultCsvEncoder;

/**
 * The UDP round-trip measurements waiting to be sent: each result and each of its round trips as
 * its log-data CSV row, with the measure date.
 */
public class UdpRttDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "areainfomodule_udprtt.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_RESULT = "udp_rtt_result";
    public static final String TABLE_RTT = "udp_rtt";

    /**
     * Shared by all the static methods; getDatabase creates it lazily under the class lock.
     */
    private static UdpRttDatabase instance;

    private final Context context;

    /**
     * One stored row.
     */
    public static class Row {
        public final long measureDate;
        public final String line;

        Row(long measureDate, String line) {
            this.measureDate = measureDate;
            this.line = line;
        }
    }

    private UdpRttDatabase(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // The stored context is compared by identity with the application context; a different one
        // replaces the helper, so the database is reopened through the new context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UdpRttDatabase(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_RESULT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, measure_date INTEGER, line TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RTT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, measure_date INTEGER, line TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void write(Context context, UdpRttResult result, List<UdpRtt> rtts) {
        SQLiteDatabase db = getDatabase(context);
        // A result and its round trips are stored together or not at all: if an encoder throws on
        // the third round trip, endTransaction runs without setTransactionSuccessful and the
        // earlier inserts roll back.
        db.beginTransaction();
        try {
            insert(db, TABLE_RESULT, result.measureDate, UdpRttResultCsvEncoder.encode(result));
            for (UdpRtt rtt : rtts) {
                // Round-trip rows take the result's measure date, so a date bound selects a result
                // and its round trips together.
                insert(db, TABLE_RTT, result.measureDate, UdpRttCsvEncoder.encode(rtt));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void insert(SQLiteDatabase db, String table, long measureDate, String line) {
        ContentValues values = new ContentValues();
        values.put("measure_date", measureDate);
        values.put("line", line);
        db.insert(table, null, values);
    }

    /**
     * Rows with measure_date <= untilMillis, oldest first.
     */
    public static ArrayList<Row> read(Context context, String table, long untilMillis) {
        ArrayList<Row> rows = new ArrayList<>();
        try (Cursor cursor = getDatabase(context).query(table, new String[]{"measure_date", "line"},
                "measure_date <= ?", new String[]{String.valueOf(untilMillis)}, null, null, "measure_date, _id")) {
            while (cursor.moveToNext()) {
                rows.add(new Row(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return rows;
    }

    public static int delete(Context context, String table, long untilMillis) {
        // Returns the number of rows removed.
        return getDatabase(context).delete(table, "measure_date <= ?", new String[]{String.valueOf(untilMillis)});
    }
}
