package com.tencent.zebra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/** The date and distance rules the watermarks and the location history rest on, on known values. */
public class DateAndDistanceTest {

    @Test
    public void memorialDayCountsAndBabyAgeFollowTheCalendar() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        assertEquals(2, DateUtils.getDaysBetween(format.parse("2014-03-01 23:30"), "2014-03-03"));
        assertEquals(-365, DateUtils.getDaysBetween(format.parse("2014-03-01 08:00"), "2013-03-01"));
        assertEquals(0, DateUtils.getDaysBetween(format.parse("2014-03-01 08:00"), "2014-03-01"));

        assertArrayEquals(new int[] { 0, 1, 23 },
                DateUtils.getDateDiff(format.parse("2014-01-15 00:00"), format.parse("2014-03-10 09:00")));
        assertArrayEquals(new int[] { 2, 1, 1 },
                DateUtils.getDateDiff(format.parse("2012-01-31 00:00"), format.parse("2014-03-01 09:00")));
    }

    @Test
    public void distanceIsTheGreatCircleInMetresLongitudeFirst() {
        assertEquals(111319.5, Util.calculateDistance(0, 0, 0, 1), 1);
        assertEquals(111319.5, Util.calculateDistance(0, 0, 1, 0), 1);
        // Beijing to Shanghai, about 1068 km.
        assertEquals(1068000, Util.calculateDistance(116.4074, 39.9042, 121.4737, 31.2304), 3000);
    }

    @Test
    public void sunriseAndSunsetAreLocalTimesOfTheDay() {
        Calendar midsummer = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"), Locale.UK);
        midsummer.set(2014, Calendar.JUNE, 21, 12, 0, 0);
        SunRiseSet sun = new SunRiseSet();
        // Published times for London that day: 04:43 and 21:21 (summer time).
        assertEquals(4 + 43 / 60.0, sun.calculate(midsummer, -0.1278, 51.5074, true), 3 / 60.0);
        assertEquals(21 + 21 / 60.0, sun.calculate(midsummer, -0.1278, 51.5074, false), 3 / 60.0);
    }
}
