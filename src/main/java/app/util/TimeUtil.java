package app.util;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time utilities.
 */
public final class TimeUtil {

  /**
   * No zone suffix: it formats and parses in the device default zone. The formatter and the
   * calendar are shared static state, so call the format and parse methods from one thread at a
   * time.
   */
  public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
  public static final GregorianCalendar gmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.ROOT);

  /**
   * Epoch milliseconds.
   * <p>
   * This cannot be used to calculate elapsed time,
   * it will not work when the user updates the device time.
   * </p>
   *
   * @return long
   */
  public static long currentTime() {
    return System.currentTimeMillis();
  }

  /**
   * Milliseconds since boot. Does NOT include deep sleep.
   *
   * @return long
   */
  public static long uptimeMillis() {
    return SystemClock.uptimeMillis();
  }

  /**
   * Milliseconds since boot. Includes deep sleep.
   *
   * @return long
   */
  public static long elapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }

  /**
   * Format date as ISO 8601.
   *
   * @param millis long
   * @return String
   */
  public static String formatIso(final long millis) {
    Date date = new Date(millis);
    return isoFormat.format(date);
  }

  /**
   * Parse ISO 8601 date string as epoch millis.
   *
   * @param value String
   * @return long, or -1 if the string cannot be parsed
   */
  public static long parseIso(final String value) {
    try {
      Date date = isoFormat.parse(value);
      // Mutates the shared calendar.
      gmtCalendar.setTime(date);
      return gmtCalendar.getTimeInMillis();
    }
    catch (ParseException ex) {
      return -1;
    }
  }
}
