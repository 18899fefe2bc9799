/*
 * Checks MeasureHistoryDao against the Robolectric application's database. Rows go in through
 * insertMeasureHistory and come back through getAllMeasureHistory, newest date first, or through
 * getSortedMeasureHistory, which takes a column name and a separate order string. They are removed
 * by id through deleteMeasureHistory. The second test fills the table to 200 rows, then checks
 * that one more insert still succeeds while the count stays at 200.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history table: insert, sorted reads, delete and the 200-row cap. */
@RunWith(RobolectricTestRunner.class)
public class MeasureHistoryDaoTest {
  private final MeasureHistoryDao dao = new MeasureHistoryDao(RuntimeEnvironment.getApplication());

  /**
   * Only the date and the down and up speeds vary between rows; every other field is fixed,
   * including the Wi-Fi spot "home-ap" read back below.
   */
  private static MeasureRecord record(String date, int down, int up) {
    return new MeasureRecord("6", date, down, up, 99, 0, 20, "Tokyo", "35.68", "139.76", "Tokyo", "35.68", "139.76",
        null, null, null, null, "2", "home-ap", 99, 99, 2147483647, -1, "6", "61", "c1", "p1");
  }

  @Test
  public void insertReadSortedAndDelete() {
    assertTrue(dao.insertMeasureHistory(record("2024/05/01 10:00:00", 30000000, 5000000)));
    assertTrue(dao.insertMeasureHistory(record("2024/05/03 10:00:00", 10000000, 9000000)));
    assertTrue(dao.insertMeasureHistory(record("2024/05/02 10:00:00", 20000000, 1000000)));

    // Rows were inserted out of order (01, 03, 02), so index 0 being 05/03 and index 2 being 05/01
    // shows the read sorts by date, newest first.
    List<MeasureRecord> byDate = dao.getAllMeasureHistory();
    assertEquals(3, byDate.size());
    assertEquals("2024/05/03 10:00:00", byDate.get(0).getDate());
    assertEquals("2024/05/01 10:00:00", byDate.get(2).getDate());
    assertEquals("home-ap", byDate.get(0).getWifiSpot());
    // The order string carries its own leading space, so the column and the order appear to be
    // joined as given.
    List<MeasureRecord> byDown = dao.getSortedMeasureHistory("DOWN_SPEED", " ASC");
    assertEquals(10000000, byDown.get(0).getDownSpeed());
    List<MeasureRecord> byUp = dao.getSortedMeasureHistory("UP_SPEED", " DESC");
    assertEquals(9000000, byUp.get(0).getUpSpeed());
    // anything outside the allowed columns and orders reads nothing
    assertEquals(0, dao.getSortedMeasureHistory("PING", " ASC").size());
    // "ASC" without the leading space is rejected just like an unknown column, and reads nothing.
    assertEquals(0, dao.getSortedMeasureHistory("DATE", "ASC").size());

    // Index 1 of the date-sorted list is the 05/02 row; once it is deleted, the 05/01 row moves up
    // to index 1.
    assertTrue(dao.deleteMeasureHistory(byDate.get(1).getId()));
    assertEquals(2, dao.getCountMeasureHistory());
    assertEquals("2024/05/01 10:00:00", ((MeasureRecord) dao.getAllMeasureHistory().get(1)).getDate());
  }

  @Test
  public void oldestRowMakesRoomAt200() {
    for (int i = 0; i < 200; i++) {
      // The minute is i / 60 and the second is i % 60, so i = 0 gives 00:00:00 and i = 199 gives
      // 00:03:19; the dates sort in insertion order.
      dao.insertMeasureHistory(record(String.format(Locale.US, "2024/01/01 00:%02d:%02d", i / 60, i % 60), i, i));
    }
    assertEquals(200, dao.getCountMeasureHistory());
    // This is the 201st row, and the insert still returns true.
    assertTrue(dao.insertMeasureHistory(record("2024/02/01 00:00:00", 999, 999)));
    assertEquals(200, dao.getCountMeasureHistory());
    List<MeasureRecord> rows = dao.getSortedMeasureHistory("DATE", " ASC");
    // The 00:00:00 row was the oldest, so it is the one removed, and the i = 1 row now comes
    // first.
    assertEquals("2024/01/01 00:00:01", rows.get(0).getDate());
    assertEquals("2024/02/01 00:00:00", rows.get(199).getDate());
  }
}
