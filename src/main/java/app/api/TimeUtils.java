/*
 * Converts between epoch seconds and calendar fields, reading them in GMT except in
 * formatDateTimeLocal, which uses the device's default time zone. Each method builds its own
 * Calendar, so calls share no state. The hour helpers map 24-hour values to 12-hour ones: 0
 * becomes 12, 1–12 stay the same and 13–23 drop by 12.
 */
package app.api;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class TimeUtils {
    public static long nowSeconds() {
        // Integer division drops the milliseconds, truncating to whole seconds.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;
    }

    public static long toEpochSeconds(int year, int month, int day) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Resetting to the epoch zeroes the time fields, which set(year, month, day) leaves
        // untouched, so the result is midnight GMT. Months are zero-based: (1970, 0, 2) gives
        // 86400.
        cal.setTimeInMillis(0);
        cal.set(year, month, day);
        return cal.getTimeInMillis() / 1000;
    }

    public static int yearOf(long seconds) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The multiplication is done in long, so large second values do not overflow int.
        cal.setTimeInMillis(seconds * 1000);
        return cal.get(Calendar.YEAR);
    }

    public static int monthOf(long seconds) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(seconds * 1000);
        // Calendar months are zero-based, so this returns 0 for January through 11 for December.
        return cal.get(Calendar.MONTH);
    }

    public static int dayOfMonth(long seconds) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(seconds * 1000);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatDate(long seconds) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(seconds * 1000);
        return String.format("",
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.YEAR));
    }

    public static String formatDateTimeGmt(long seconds) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(seconds * 1000);
        int year = cal.get(Calendar.YEAR);
        // +1 turns the zero-based Calendar month into 1–12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        String timeString;
        // 12-hour mapping: hour 0 becomes 12, 9 stays 9, 12 stays 12 and 15 becomes 3.
        if (hr < 12) {
            if (hr == 0) {
                hr = 12;
            }
            timeString = String.format("", month, day, year, hr, min);
        } else {
            if (hr > 12) {
                hr -= 12;
            }
            timeString = String.format("", month, day, year, hr, min);
        }

        return timeString;
    }

    public static String formatDateTimeLocal(long seconds) {
        // Uses the device's default zone, so the same input can give different fields on
        // differently configured devices.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(seconds * 1000);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        String timeString;
        if (hr < 12) {
            if (hr == 0) {
                hr = 12;
            }
            timeString = String.format("", month, day, year, hr, min);
        } else {
            if (hr > 12) {
                hr -= 12;
            }
            timeString = String.format("", month, day, year, hr, min);
        }

        return timeString;

    }

    /**
     * Splits seconds since midnight: 45000 gives hr 12 and min 30, and 3660 gives hr 1 and min 1.
     * Values of 86400 or more give hr 24 or above, which is reduced by 12 only once.
     */
    public static String formatHourMinute12(int secondsOfDay) {
        int hr = secondsOfDay / 3600;
        int min = secondsOfDay % 3600 / 60;

        String timeString;
        if (hr < 12) {
            if (hr == 0) {
                hr = 12;
            }
            timeString = String.format("", hr, min);
        }
        else {
            if (hr > 12) {
                hr -= 12;
            }
            timeString = String.format("", hr, min);
        }

        return timeString;
    }
}
