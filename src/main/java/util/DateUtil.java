package util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
  /**
   * Whole calendar days from the first date to the second, in the default time zone: 0 on the
   * same day, 1 on the next day, negative when the second date is earlier.
   */
  public static int compare(Date from, Date to) {
    return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24.0 * 60 * 60 * 1000));
  }

  private static long startOfDay(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }
}
