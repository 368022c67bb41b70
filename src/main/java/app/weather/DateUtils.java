/*
 * Converts a "yyyy/MM/dd" Gregorian date to Jalali parts by counting days and taking off whole
 * cycles, then looks up Persian month names from the result. getDayName alone uses Calendar
 * instead.
 */
package app.weather;

import java.util.Calendar;

/** The Persian (Jalali) calendar parts of a Gregorian date given as "yyyy/MM/dd". */
public class DateUtils {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // Indexed by Calendar.DAY_OF_WEEK - 1, Sunday first.
    private static final String[] DAYS = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};
    /**
     * Days before each Gregorian month in a common year: 0, 31, 31 + 28 = 59 and so on. gy2 adds
     * the current year's leap day for dates after February.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /** {year, month 1..12, day} in the Jalali calendar. */
    public static int[] toJalali(String date) {
        String[] parts = date.split("/");
        int gy = Integer.parseInt(parts[0]);
        int gm = Integer.parseInt(parts[1]);
        int gd = Integer.parseInt(parts[2]);
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
                + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // Example: 400 leftover days add 399 / 365 = 1 year and leave 399 % 365 = 34.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days (6 × 31 = 186) and the rest 30. For example, day index
        // 200 gives month 7 + 14 / 30 = 7 and day 1 + 14 % 30 = 15.
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    public static int getDay(String date) {
        return toJalali(date)[2];
    }

    public static String getDayName(String date) {
        String[] parts = date.split("/");
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, hence the - 1; clear() first drops the current time so
        // only the date is set.
        c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getMonthName(String date) {
        return MONTHS[toJalali(date)[1] - 1];
    }

    public static String getYear(String date) {
        return String.valueOf(toJalali(date)[0]);
    }
}
