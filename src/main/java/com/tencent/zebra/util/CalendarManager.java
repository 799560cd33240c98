/*
 * Walks a fixed table in calendar order and returns the first festival on or after the given day,
 * wrapping to the next year's first entry. The date string is built from the table's month and day
 * with the year passed in.
 */
package com.tencent.zebra.util;

/**
 * The fixed-date festivals offered as memorial days.
 */
public class CalendarManager {

    /** Month, day and name of each festival, in calendar order. */
    private static final Object[][] FESTIVALS = {
            { 1, 1, "New Year's Day" },
            { 2, 14, "Valentine's Day" },
            { 3, 8, "Women's Day" },
            { 4, 1, "April Fools' Day" },
            { 5, 1, "Labour Day" },
            { 6, 1, "Children's Day" },
            { 9, 10, "Teachers' Day" },
            { 10, 1, "National Day" },
            { 10, 31, "Halloween" },
            { 12, 25, "Christmas" },
    };

    /**
     * The first festival on or after the given day (month 1-12): {name, "yyyy-MM-dd"}. After the
     * last one of a year it is the first one of the next year.
     */
    public static String[] getNearestMemorialDay(int year, int month, int day) {
        for (Object[] festival : FESTIVALS) {
            int festivalMonth = (Integer) festival[0];
            int festivalDay = (Integer) festival[1];
            // Example: March 9 skips Women's Day (3/8) and returns April Fools' Day. On March 8
            // itself, the >= keeps Women's Day.
            if (festivalMonth > month || (festivalMonth == month && festivalDay >= day)) {
                return memorialDay(year, festival);
            }
        }
        // Reached only after the last entry; December 26, for example, gives New Year's Day of
        // year + 1.
        return memorialDay(year + 1, FESTIVALS[0]);
    }

    private static String[] memorialDay(int year, Object[] festival) {
        return new String[] { (String) festival[2],
                String.format(java.util.Locale.US, "%04d-%02d-%02d", year, festival[0], festival[1]) };
    }
}
