/*
 * Checks LunarCalendar's texts for fixed Gregorian days: a lunar date, a solar-term label and a
 * moon-phase key. day builds each date at noon local time, away from the boundary with the
 * neighbouring days, and takes a one-based month that it converts to Calendar's zero-based field.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The lunar date, solar term and moon phase a watermark shows for a day. */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    private static Calendar day(int year, int month, int date) {
        Calendar cal = Calendar.getInstance();
        // For example, day(2024, 2, 10) sets month index 1, which is February, at 12:00:00; the
        // milliseconds keep whatever value getInstance gave them.
        cal.set(year, month - 1, date, 12, 0, 0);
        return cal;
    }

    @Test
    public void dayShowsItsLunarDateTermAndMoon() {
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());

        assertEquals("正月初一", LunarCalendar.getFinalLunarTerm(day(2024, 2, 10)));
        assertEquals("节气春分", LunarCalendar.getFinalLunarTerm(day(2024, 3, 20)));
        assertEquals("moonPhase05", LunarCalendar.getMoonPhase(day(2024, 2, 24)));
    }
}
