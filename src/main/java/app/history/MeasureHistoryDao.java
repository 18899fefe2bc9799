/*
 * Stores speed-measurement history rows in a local SQLite table and turns them back into
 * MeasureRecord objects. A private SQLiteOpenHelper subclass creates the table and migrates older
 * schema versions, and each DAO method opens a database through it per call. Writes (insert,
 * delete, star update) run inside a transaction while holding a lock on the DAO class, then close
 * the database. Reads return an empty list or zero on any error. Once the row count reaches
 * maxRecords, inserting first removes the row with the smallest DATE.
 */
package app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanvivel.speedtest.NetworkProfile;

import java.util.ArrayList;
import java.util.List;

public class MeasureHistoryDao
{
  /**
   * Row limit for the history table. insertMeasureHistory deletes one oldest row when the count
   * equals this value, so with 200 rows an insert goes 200 to 199 to 200.
   */
  private static int maxRecords = 200;
  /**
   * Created once per DAO in the constructor; every query opens its database from this helper.
   */
  private MeasureHistoryDbHelper dbHelper = null;
  
  public MeasureHistoryDao(Context context)
  {
    this.dbHelper = new MeasureHistoryDbHelper(context);
  }
  
  /**
   * Removes the row whose ID equals id. The class-wide lock serializes this with inserts and star
   * updates from any DAO instance. If delete throws, setTransactionSuccessful is skipped, so
   * endTransaction in the finally block rolls the transaction back; the database is closed in
   * either case.
   */
  public boolean deleteMeasureHistory(int id)
  {
    SQLiteDatabase database = null;
    boolean deleted = false;
    try
    {
      synchronized (MeasureHistoryDao.class)
      {
        database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        deleted = database.delete("measurehistory", "ID=" + id, null) > 0;
        database.setTransactionSuccessful();
      }
    }
    catch (SQLException e)
    {
      Log.e(getClass().getName(), "deleteSelectMeasureHistory Error", e);
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "deleteSelectMeasureHistory SystemError", e);
    }
    finally
    {
      if (database != null)
      {
        database.endTransaction();
        database.close();
      }
    }
    // True only when a row was deleted; false for an id with no row or on an error.
    return deleted;
  }
  
  /**
   * Every row, sorted by the DATE text in descending order; delegates to getSortedMeasureHistory
   * with an accepted column and direction.
   */
  public List getAllMeasureHistory()
  {
    return getSortedMeasureHistory("DATE", " DESC");
  }
  
  /**
   * Counts rows with count(ID). Because the expression has no alias, the result column is named by
   * its text, which the loop matches to find the index. Returns 0 when the cursor is null or
   * empty, or when any exception is caught.
   */
  public int getCountMeasureHistory()
  {
    String query = "SELECT " + "count(ID)" + " FROM " + "measurehistory";
    int count = 0;
    try
    {
      Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(query, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        String[] columnNames = cursor.getColumnNames();
        for (int i = 0; i < columnNames.length; i++)
        {
          if ("count(ID)".equals(columnNames[i]))
          {
            count = cursor.getInt(i);
            break;
          }
        }
        cursor.close();
      }
    }
    catch (SQLException e)
    {
      Log.e(getClass().getName(), "getCountMeasureHistory Error", e);
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "getCountMeasureHistory SystemError", e);
    }
    return count;
  }
  
  /**
   * Reads every row ordered by column and order, which are concatenated straight into the SQL, so
   * order carries its own leading space: "DATE" and " DESC" give "ORDER BY DATE DESC". A null
   * column, or "DESC" without the space, yields an empty list without touching the database.
   */
  public List getSortedMeasureHistory(String column, String order)
  {
    // Only known columns and directions may reach the ORDER BY clause
    if ((!"DATE".equals(column)) && (!"DOWN_SPEED".equals(column)) && (!"UP_SPEED".equals(column)))
    {
      return new ArrayList();
    }
    if ((!" ASC".equals(order)) && (!" DESC".equals(order)))
    {
      return new ArrayList();
    }
    // The select list fixes the cursor indexes 0 to 27 used below, which follow the parameter
    // order of the MeasureRecord constructor that takes an id; adding or moving a column means
    // changing both.
    String query = "SELECT ID,LINE_TYPE,DATE,DOWN_SPEED,UP_SPEED,SIGNAL,SIGNAL_TYPE,PING,MEASURE_ADDRESS,MEASURE_LOCATION_LAT,MEASURE_LOCATION_LON,CORRECTION_ADDRESS,CORRECTION_LOCATION_LAT,CORRECTION_LOCATION_LON,FACILITY_NAME,FACILITY_ADDRESS,FACILITY_LOCATION_LAT,FACILITY_LOCATION_LON,WIFI_KIND,WIFI_SPOT,RSRP,RSRQ,CELL_IDENTITY,SATISFACTION_STAR,WIFI_LINE_TYPE,WIFI_LINE_KIND,WIFI_CARRIER,WIFI_PROVIDER FROM " + "measurehistory" + " ORDER BY " + column + order;
    List list = new ArrayList();
    try
    {
      Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(query, null);
      // moveToFirst is false for an empty table, so the loop runs zero times and an empty list is
      // returned.
      for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext())
      {
        MeasureRecord record = new MeasureRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getInt(20), cursor.getInt(21), cursor.getInt(22), cursor.getInt(23), cursor.getString(24), cursor.getString(25), cursor.getString(26), cursor.getString(27));
        list.add(record);
      }
      cursor.close();
      return list;
    }
    catch (SQLException e)
    {
      Log.e(getClass().getName(), "getAllMeasureHistory Error", e);
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "getAllMeasureHistory SystemError", e);
    }
    // On an exception any rows already added are discarded, so callers get either the full result
    // or an empty list.
    list.clear();
    return list;
  }
  
  /**
   * Adds one record and returns true when SQLite reports a positive row id. ID is not put into the
   * values, so the AUTOINCREMENT key assigns it and the record's own id is ignored. Correction
   * coordinates are stored as their raw text, not as the parsed doubles.
   */
  public boolean insertMeasureHistory(MeasureRecord record)
  {
    new NetworkProfile();
    SQLiteDatabase database = null;
    boolean inserted = false;
    try
    {
      synchronized (MeasureHistoryDao.class)
      {
        database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("LINE_TYPE", record.getLineType());
        values.put("DATE", record.getDate());
        values.put("DOWN_SPEED", record.getDownSpeed());
        values.put("UP_SPEED", record.getUpSpeed());
        values.put("SIGNAL", record.getSignal());
        values.put("SIGNAL_TYPE", record.getSignalType());
        values.put("PING", record.getPing());
        values.put("MEASURE_ADDRESS", record.getMeasureAddress());
        values.put("MEASURE_LOCATION_LAT", record.getMeasureLocationLat());
        values.put("MEASURE_LOCATION_LON", record.getMeasureLocationLon());
        values.put("CORRECTION_ADDRESS", record.getCorrectionAddress());
        values.put("CORRECTION_LOCATION_LAT", record.getCorrectionLatitudeText());
        values.put("CORRECTION_LOCATION_LON", record.getCorrectionLongitudeText());
        values.put("FACILITY_NAME", record.getFacilityName());
        values.put("FACILITY_ADDRESS", record.getFacilityAddress());
        values.put("FACILITY_LOCATION_LAT", record.getFacilityLocationLat());
        values.put("FACILITY_LOCATION_LON", record.getFacilityLocationLon());
        values.put("WIFI_KIND", record.getWifiKind());
        values.put("WIFI_SPOT", record.getWifiSpot());
        values.put("RSRP", record.getRsrp());
        values.put("RSRQ", record.getRsrq());
        values.put("CELL_IDENTITY", record.getCellIdentity());
        values.put("SATISFACTION_STAR", record.getSatisfactionStar());
        values.put("WIFI_LINE_TYPE", record.getWifiLineType());
        values.put("WIFI_LINE_KIND", record.getWifiLineKind());
        values.put("WIFI_CARRIER", record.getWifiCarrier());
        values.put("WIFI_PROVIDER", record.getWifiProvider());
        // When the history is full, the oldest record makes room for the new one
        if (getCountMeasureHistory() == maxRecords)
        {
          // The first row of this ascending DATE ordering is taken as the oldest. If no row comes
          // back, oldestId stays 0 and the delete below removes only a row whose ID is 0.
          Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT ID FROM measurehistory ORDER BY DATE", null);
          int oldestId = 0;
          if ((cursor != null) && (cursor.moveToFirst()))
          {
            String[] columnNames = cursor.getColumnNames();
            for (int i = 0; i < columnNames.length; i++)
            {
              if ("ID".equals(columnNames[i]))
              {
                oldestId = cursor.getInt(i);
                break;
              }
            }
            cursor.close();
          }
          database.delete("measurehistory", "ID=" + oldestId, null);
        }
        // insert returns the new row id, or -1 on failure, so only a positive id counts as
        // success.
        if (database.insert("measurehistory", null, values) > 0L) {
          inserted = true;
        }
        // Marking success after both the trimming delete and the insert lets them commit together
        // when endTransaction runs.
        database.setTransactionSuccessful();
      }
    }
    catch (SQLException e)
    {
      Log.e(getClass().getName(), "insertMeasureHistory insertError", e);
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "insertMeasureHistory SystemError", e);
    }
    finally
    {
      if (database != null)
      {
        database.endTransaction();
        database.close();
      }
    }
    return inserted;
  }
  
  /**
   * Sets SATISFACTION_STAR on every row whose DATE equals date, so rows sharing a DATE all change.
   * Returns true if at least one row matched. A null date becomes the text "null" through
   * String.valueOf before binding.
   */
  public boolean updateSatisfactionStar(int star, String date)
  {
    SQLiteDatabase database = null;
    boolean updated = false;
    try
    {
      synchronized (MeasureHistoryDao.class)
      {
        database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("SATISFACTION_STAR", star);
        int rows = database.update("measurehistory", values, "DATE = ?", new String[] { String.valueOf(date) });
        if (rows > 0) {
          updated = true;
        }
        database.setTransactionSuccessful();
      }
    }
    catch (SQLException e)
    {
      Log.e(getClass().getName(), "insertMeasureHistory insertError", e);
    }
    catch (Exception e)
    {
      Log.e(getClass().getName(), "insertMeasureHistory SystemError", e);
    }
    finally
    {
      if (database != null)
      {
        database.endTransaction();
        database.close();
      }
    }
    return updated;
  }
  
  /**
   * Owns the schema. The constructor names the database file and schema version 4, and
   * SQLiteOpenHelper calls onCreate for a new file or onUpgrade when the stored version is lower.
   */
  private static class MeasureHistoryDbHelper
    extends SQLiteOpenHelper
  {
    MeasureHistoryDbHelper(Context context)
    {
      super(context, "rbbspeedtest.sqlite", null, 4);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database)
    {
      // Creates the current 28-column layout. Queries name their columns explicitly, so this
      // column order need not match the SELECT list.
      database.execSQL("CREATE TABLE IF NOT EXISTS measurehistory (ID INTEGER PRIMARY KEY AUTOINCREMENT,LINE_TYPE TEXT,DATE TEXT,DOWN_SPEED INTEGER,UP_SPEED INTEGER,SIGNAL INTEGER,SIGNAL_TYPE NUMERIC,PING INTEGER,MEASURE_ADDRESS TEXT,MEASURE_LOCATION_LAT TEXT,MEASURE_LOCATION_LON TEXT,CORRECTION_ADDRESS TEXT,CORRECTION_LOCATION_LAT TEXT,CORRECTION_LOCATION_LON TEXT,FACILITY_NAME TEXT,FACILITY_ADDRESS TEXT,FACILITY_LOCATION_LAT TEXT,FACILITY_LOCATION_LON TEXT,WIFI_KIND TEXT,WIFI_SPOT TEXT,RSRP INTEGER,RSRQ INTEGER,CELL_IDENTITY INTEGER,SATISFACTION_STAR INTEGER,WIFI_LINE_TYPE TEXT,WIFI_LINE_KIND TEXT,WIFI_CARRIER TEXT,WIFI_PROVIDER TEXT);");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
      try
      {
        // The version checks are cumulative, not exclusive. From version 1 all three blocks run,
        // from 2 the last two, and from 3 only the last, so each older file ends with the full set
        // of columns.
        if (oldVersion < 4)
        {
          if (oldVersion == 1)
          {
            // The defaults give migrated rows the values the record treats as unset; PING -1 shows
            // as a dash in getPingText.
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN PING INTEGER DEFAULT '-1';");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN MEASURE_ADDRESS TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN MEASURE_LOCATION_LAT TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN MEASURE_LOCATION_LON TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN CORRECTION_ADDRESS TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN CORRECTION_LOCATION_LAT TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN CORRECTION_LOCATION_LON TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN FACILITY_NAME TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN FACILITY_ADDRESS TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN FACILITY_LOCATION_LAT TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN FACILITY_LOCATION_LON TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN WIFI_KIND TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN WIFI_SPOT TEXT DEFAULT NULL;");
          }
          if (oldVersion <= 2)
          {
            // RSRP and RSRQ default to 99, and CELL_IDENTITY to Integer.MAX_VALUE, for rows stored
            // before these columns existed.
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN RSRP INTEGER DEFAULT '99';");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN RSRQ INTEGER DEFAULT '99';");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN CELL_IDENTITY INTEGER DEFAULT '2147483647';");
          }
          if (oldVersion <= 3)
          {
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN SATISFACTION_STAR INTEGER DEFAULT '-1';");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN WIFI_LINE_TYPE TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN WIFI_LINE_KIND TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN WIFI_CARRIER TEXT DEFAULT NULL;");
            database.execSQL("ALTER TABLE measurehistory ADD COLUMN WIFI_PROVIDER TEXT DEFAULT NULL;");
          }
        }
        else
        {
          // A stored version of 4 or more with a higher target has no migration path, so the table
          // is rebuilt empty and all history is lost.
          database.execSQL("DROP TABLE IF EXISTS measurehistory");
          database.execSQL("CREATE TABLE IF NOT EXISTS measurehistory (ID INTEGER PRIMARY KEY AUTOINCREMENT,LINE_TYPE TEXT,DATE TEXT,DOWN_SPEED INTEGER,UP_SPEED INTEGER,SIGNAL INTEGER,SIGNAL_TYPE NUMERIC,PING INTEGER,MEASURE_ADDRESS TEXT,MEASURE_LOCATION_LAT TEXT,MEASURE_LOCATION_LON TEXT,CORRECTION_ADDRESS TEXT,CORRECTION_LOCATION_LAT TEXT,CORRECTION_LOCATION_LON TEXT,FACILITY_NAME TEXT,FACILITY_ADDRESS TEXT,FACILITY_LOCATION_LAT TEXT,FACILITY_LOCATION_LON TEXT,WIFI_KIND TEXT,WIFI_SPOT TEXT,RSRP INTEGER,RSRQ INTEGER,CELL_IDENTITY INTEGER,SATISFACTION_STAR INTEGER,WIFI_LINE_TYPE TEXT,WIFI_LINE_KIND TEXT,WIFI_CARRIER TEXT,WIFI_PROVIDER TEXT);");
        }
      }
      catch (SQLException e)
      {
        Log.e(getClass().getName(), e.toString());
        // If any ALTER fails, the table is dropped and rebuilt with the current layout, losing
        // existing rows; an exception raised here is not caught.
        database.execSQL("DROP TABLE IF EXISTS measurehistory");
        database.execSQL("CREATE TABLE IF NOT EXISTS measurehistory (ID INTEGER PRIMARY KEY AUTOINCREMENT,LINE_TYPE TEXT,DATE TEXT,DOWN_SPEED INTEGER,UP_SPEED INTEGER,SIGNAL INTEGER,SIGNAL_TYPE NUMERIC,PING INTEGER,MEASURE_ADDRESS TEXT,MEASURE_LOCATION_LAT TEXT,MEASURE_LOCATION_LON TEXT,CORRECTION_ADDRESS TEXT,CORRECTION_LOCATION_LAT TEXT,CORRECTION_LOCATION_LON TEXT,FACILITY_NAME TEXT,FACILITY_ADDRESS TEXT,FACILITY_LOCATION_LAT TEXT,FACILITY_LOCATION_LON TEXT,WIFI_KIND TEXT,WIFI_SPOT TEXT,RSRP INTEGER,RSRQ INTEGER,CELL_IDENTITY INTEGER,SATISFACTION_STAR INTEGER,WIFI_LINE_TYPE TEXT,WIFI_LINE_KIND TEXT,WIFI_CARRIER TEXT,WIFI_PROVIDER TEXT);");
      }
    }
  }
}
