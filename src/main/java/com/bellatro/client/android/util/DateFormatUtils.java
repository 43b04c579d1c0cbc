package com.bellatro.client.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date texts in the default time zone. */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String format(String pattern, long millis) {
        return format(millis, pattern);
    }

    /**
     * Time of a chat list row: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else
     * "yyyy-MM-dd". No time (0 or less, or Long.MAX_VALUE) gives "".
     */
    public static String formatTime(long millis) {
        if (millis <= 0 || millis == Long.MAX_VALUE) {
            return "";
        }
        int days = daysBefore(millis);
        if (days <= 0) {
            return format(millis, "HH:mm");
        }
        if (days == 1) {
            return "昨天";
        }
        return format(millis, sameYear(millis) ? "MM-dd" : "yyyy-MM-dd");
    }

    /**
     * Time shown on a post: "刚刚" within a minute, "N分钟前" within an hour, "HH:mm" today,
     * "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
     */
    public static String formatShowTime(long millis) {
        long ago = System.currentTimeMillis() - millis;
        if (ago < 60000L) {
            return "刚刚";
        }
        if (ago < 3600000L) {
            return (ago / 60000L) + "分钟前";
        }
        int days = daysBefore(millis);
        if (days <= 0) {
            return format(millis, "HH:mm");
        }
        if (days == 1) {
            return format(millis, "昨天 HH:mm");
        }
        return format(millis, sameYear(millis) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /** Whole calendar days from the day of millis to today (negative in the future). */
    private static int daysBefore(long millis) {
        Calendar day = startOfDay(millis);
        Calendar today = startOfDay(System.currentTimeMillis());
        int days = 0;
        while (day.before(today) && days < 2) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return day.after(today) ? -1 : days;
    }

    private static Calendar startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static boolean sameYear(long millis) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR) == year;
    }
}
