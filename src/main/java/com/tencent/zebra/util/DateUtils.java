/*
 * Provides shared SimpleDateFormat instances for watermark dates and English names for weekdays
 * and months. Day and calendar differences are measured between midnights. The day-or-night test
 * compares the current minute of the day with the stored sunrise and sunset.
 */
package com.tencent.zebra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats and date arithmetic for the watermarks, and the time-cost helper of the logs.
 */
public class DateUtils {

    public static final SimpleDateFormat DATE_YYMMDD_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** EXIF date and time. */
    public static final SimpleDateFormat DATE_YYMMDD_HHMMSS_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATE_YY_MM_DD_HHMMSS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat DATE_YY_DOT_MM_DOT_DD_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    public static final SimpleDateFormat DATE_M_D_FORMAT = new SimpleDateFormat("M/d", Locale.US);
    public static final SimpleDateFormat DATE_HHMMSS_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * hh and a give a 12-hour clock with an English AM/PM marker.
     */
    public static final SimpleDateFormat DATE_12_HOUR_AND_MIN_FORMAT = new SimpleDateFormat("hh:mm a", Locale.US);

    private static final String[] WEEKS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December" };

    /** Used while no sunrise or sunset has been stored. */
    private static final String DEFAULT_SUNRISE = "06:00";
    private static final String DEFAULT_SUNSET = "18:00";

    /**
     * A fixed 24 hours. Across a daylight-saving change a day is one hour shorter or longer, which
     * the rounding in getDaysBetween absorbs.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Milliseconds since startTime. */
    public static long calcTimeCost(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public static String toTwoChars(int value) {
        // Example: 7 gives "07" and 12 gives "12"; a negative value also gets the 0 prefix.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** The English day name, or its first three letters when shortName is set. */
    public static String getWeek(Calendar calendar, boolean shortName) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 when indexing WEEKS.
        String week = WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        return shortName ? week.substring(0, 3) : week;
    }

    /** The English month name, or its first three letters when shortName is set. */
    public static String getMonth(Calendar calendar, boolean shortName) {
        // MONTH is 0-based, so it indexes MONTHS directly.
        String month = MONTHS[calendar.get(Calendar.MONTH)];
        return shortName ? month.substring(0, 3) : month;
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Compares year and day of year in the default time zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Zeroing the time fields makes differences count whole days.
     */
    private static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Whole days from date's day to day ("yyyy-MM-dd"): positive when day is later, negative when
     * it has passed.
     */
    public static int getDaysBetween(Date date, String day) throws ParseException {
        // Throws ParseException when day does not start with yyyy-MM-dd.
        Date target = DATE_YYMMDD_FORMAT.parse(day);
        // Both ends are moved to midnight, so 23:00 today to tomorrow's date gives 1, not 0.
        long diff = startOfDay(target).getTime() - startOfDay(date).getTime();
        // Rounded, not truncated: a 23-hour day would otherwise count as 0.
        return (int) Math.round((double) diff / DAY_MILLIS);
    }

    /**
     * Whole years, months and days from start to end, for an end not before start. A month is
     * counted from a day to the same day of the next month, or that month's last day when it is
     * shorter.
     */
    public static int[] getDateDiff(Date start, Date end) {
        Calendar from = Calendar.getInstance();
        from.setTime(startOfDay(start));
        Calendar to = Calendar.getInstance();
        to.setTime(startOfDay(end));
        // Example: from the 20th of a month to the 5th of the next month, months starts at 1. The
        // anchor (the 20th of the next month) lies after the end, so months drops to 0, the anchor
        // stays on the start, and days is the remaining gap.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        Calendar anchor = (Calendar) from.clone();
        anchor.add(Calendar.MONTH, months);
        // Adding the months to the start overshoots the end whenever the end's day falls earlier
        // in its month.
        if (anchor.after(to)) {
            months--;
            anchor = (Calendar) from.clone();
            anchor.add(Calendar.MONTH, months);
        }
        int days = (int) Math.round((double) (to.getTimeInMillis() - anchor.getTimeInMillis()) / DAY_MILLIS);
        // Example: 14 months gives {1, 2, days}.
        return new int[] { months / 12, months % 12, days };
    }

    private static long toMinutes(String time, String defaultTime) {
        // A null or empty value falls back to the default. A value without a colon throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String value = (time == null || time.length() == 0) ? defaultTime : time;
        String[] parts = value.split(":");
        // Example: "6:30" gives 390.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /** Minutes after midnight of the last stored sunrise, 06:00 when none is stored. */
    public static long getSunrizeMins() {
        return toMinutes(GlobalConfig.getLastSunriseTime(), DEFAULT_SUNRISE);
    }

    public static long getSunsetMins() {
        // Minutes after midnight of the last stored sunset, or 1080 (18:00) when none is stored.
        return toMinutes(GlobalConfig.getLastSunsetTime(), DEFAULT_SUNSET);
    }

    /** True in daytime: now lies between sunrise and sunset, both included. */
    public static boolean isDayOrNight() {
        Calendar c = Calendar.getInstance();
        // Example: 19:15 is minute 1155, after the default sunset at 1080, so it is night. A
        // stored sunset earlier than sunrise makes the test false all day.
        long now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return now >= getSunrizeMins() && now <= getSunsetMins();
    }
}
