package util;

import java.util.Date;

public class DateUtil {
  /**
   * Whole days from the first date to the second: 0 within 24 hours, 1 from 24 hours on, negative
   * when the second date is a day or more earlier.
   */
  public static int compare(Date from, Date to) {
    // Integer division truncates toward zero; e.g. 36 hours give 1, minus 36 hours give -1.
    return (int) ((to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000));
  }
}
