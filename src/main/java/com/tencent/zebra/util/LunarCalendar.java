/*
 * Converts Gregorian dates into Chinese lunar month-and-day text, solar term names and moon-phase
 * labels. Each conversion counts days from the table's start date, then walks the per-year month
 * lengths in CalendarData until the count fits inside one month, giving the lunar year, the month
 * (negative for a leap month) and the day. Solar terms come either from a minute-offset formula
 * (ChineseTwentyFourDay) or from a map loaded once from a raw JSON resource (getLunarTerm).
 * TheDate and lunarTermMap are static, so every call and instance shares them. toLunarDate must
 * run before the instance getLunarDateString, which reads the fields it fills.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.mojime.R;
import com.tencent.watermark.WeatherConstants;
import com.tencent.zebra.util.json.JsonArray;
import com.tencent.zebra.util.json.JsonMap;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LunarCalendar {

    private static final String TAG = "LunarCalendar";
    /**
     * Each conversion overwrites this with the date it has just parsed.
     */
    private static Date TheDate = null;

    private static String numString = "一二三四五六七八九十";
    private static String monString = "正二三四五六七八九十冬腊";

    // One entry per lunar year from 1900: a set bit marks a 30-day month, the part above bit 16 gives the leap month.
    private static long[] CalendarData = {526701, 1198, 2647, 330317, 3366, 3477, 265557, 1386, 2477, 133469, 1198,
            398491, 2637, 3365, 334501, 2900, 3434, 135898, 2395, 461111, 1175, 2635, 333387, 1701, 1748, 267701,
            694, 2391, 133423, 1175, 396438, 3402, 3749, 331113, 1453, 694, 201326, 2350, 465197, 3221, 3402,
            400202, 2901, 1386, 267611, 605, 2349, 137515, 2709, 464533, 1738, 2901, 330421, 1242, 2653, 199255,
            1325, 529706, 3733, 1706, 398762, 2741, 1206, 267438, 2647, 1318, 204070, 3477, 461653, 1386, 2413, 330077,
            1197, 2637, 268877, 3365, 531109, 2900, 2906, 398042, 2395, 1179, 267415, 2635, 661067, 1701, 1748,
            398772, 2742, 2391, 330031, 1175, 1611, 200010, 3749, 527717, 1372, 2742, 332397, 2350, 3222, 268949,
            3402, 3493, 133973, 1386, 464219, 605, 2349, 334123, 2709, 2890, 267946, 2773, 592565, 1210, 2651,
            395863, 1323, 2707, 265877, 1706, 2773, 133557, 1206, 398510, 2638, 3366, 335142, 3411, 1450, 200042,
            2413, 461149, 1197, 2637, 399947, 3365, 3410, 334676, 2906, 1389, 133467, 1179, 464023, 2635, 2725,
            333477, 1746, 2778};
    /**
     * Days before the first of each month in a non-leap year, indexed by java.util.Date month (0 =
     * January); February's leap day is added separately.
     */
    private static int[] madd = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    public static String[] lunarTerm = new String[] { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
            "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露",
            "霜降", "立冬", "小雪", "大雪", "冬至" };
    /**
     * Minute offsets added for every year in ChineseTwentyFourDay; entry k pairs with
     * lunarTerm[k].
     */
    static int[] termInfo = new int[] { 0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149, 195551, 218072,
            240693, 263343, 285989, 308563, 331033, 353350, 375494, 397447, 419210, 440795, 462224, 483532, 504758 };

    /**
     * Filled lazily by getLunarTermMap and keyed by yyyyMMdd strings.
     */
    private static Map<String,String> lunarTermMap = new HashMap<String,String>();

    /**
     * Set by toLunarDate; cMonth is negative for a leap month.
     */
    private int cDay;
    private int cHour;
    private int cMonth;
    private int cYear;
    private String tgString = "甲乙丙丁戊己庚辛壬癸";
    private String dzString = "子丑寅卯辰巳午未申酉戌亥";
    private String weekString = "日一二三四五六";
    private String sx = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    private static int GetBit(long m, int n) {
        return (int) ((m >> n) & 1);
    }

    /**
     * Parses text in the yyyy年MM月dd日 pattern of chineseDateFormat and stores the lunar year,
     * month, day and an hour index in the fields; throws ParseException when the text doesn't
     * match.
     */
    public void toLunarDate(String sDate) throws ParseException {
        int year, month, day;

        TheDate = chineseDateFormat.parse(sDate);

        // Date.getYear counts from 1900, so 2020 reads as 120 and is turned back into 2020 here.
        int yearTmp = TheDate.getYear();
        if (yearTmp < 1900)
            yearTmp = yearTmp + 1900;

        // Day count in which 1900-01-31 gives 1: 0*365 + 0 + madd[0] + 31 - 30 = 1, the first day
        // of the first month in CalendarData[0].
        int tmp = (yearTmp - 1900) * 365 + countLeapYears(1900, yearTmp) + madd[TheDate.getMonth()] + TheDate.getDate()
                - 30;
        int offset = tmp;

        // madd assumes a 28-day February, so in leap years every date from March (index 2) on
        // gains one day.
        if (isLeapYear(yearTmp) && TheDate.getMonth() > 1)
            offset = offset + 1;
        int i, j, mx, leap = 0, temp = 0;
        // Each pass handles one lunar year from 1900 on; the inner loop walks its months from the
        // highest bit down, taking away 29 or 30 days until the remaining offset fits inside a
        // month.
        for (i = 0;; i++) {
            // Values below 0xfff carry no leap month, so the year has 12 months (bits 11..0); any
            // other value gives 13 (bits 12..0).
            if (CalendarData[i] < 0xfff) {
                mx = 11;
            } else {
                mx = 12;
            }
            for (j = mx; j >= 0; j--) {
                temp = 29 + GetBit(CalendarData[i], j);
                if (offset <= temp) {
                    // leap is only the found flag that ends the outer loop.
                    leap = 1;
                    break;
                } else {
                    offset -= 29;
                    offset -= GetBit(CalendarData[i], j);
                }
            }
            if (leap == 1)
                break;
        }
        year = i + 1900;
        // Bits are walked from high to low, so bit mx is month 1 and bit j is month mx - j + 1.
        month = mx - j + 1;
        day = offset;

        // In a 13-month year the leap value is value / 0x10000, and the month at position leap+1
        // is stored as 1 - month. With leap 4, position 5 becomes -4 and positions 6..13 shift
        // down to 5..12.
        if (mx == 12) {
            if (month == (Math.floor(CalendarData[i] / 0x10000) + 1))
                month = 1 - month;
            if (month > Math.floor(CalendarData[i] / 0x10000) + 1)
                month--;
        }
        cDay = day;
        cMonth = month;
        cYear = year;
        // Integer division already floors the result: hour 0 gives 1, hour 1 gives 2 and hour 23
        // gives 13.
        cHour = (int) Math.floor(((TheDate.getHours() + 3) / 2));
    }

    /**
     * Leap month -m takes the same name as month m. Day 10 gives 初十, 15 gives 十五, 20 gives 廿 with
     * no digit, 23 gives 廿三 and 30 gives 卅.
     */
    public String getLunarDateString() {
        String chineseShortDate = "";
        if (cMonth < 1) {
            chineseShortDate += monString.charAt(-cMonth - 1);
        } else
            chineseShortDate += monString.charAt(cMonth - 1);
        chineseShortDate += "月";

        chineseShortDate = chineseShortDate + (cDay < 11 ? "初" : cDay < 20 ? "十" : cDay < 30 ? "廿" : "卅");
        if (cDay % 10 != 0 || cDay == 10) {
            chineseShortDate += numString.charAt(((cDay - 1) % 10));
        }
        return chineseShortDate;
    }

    /**
     * Parses yyyy-MM-dd, repeats the lunar walk without keeping the year, and formats the month
     * and day; returns the placeholder 某月某日 when parsing fails.
     */
    public static String getLunarDateString(String fs) {
        int month, day;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            TheDate = df.parse(fs);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return "某月某日";
        }
        int yearTmp = TheDate.getYear();
        if (yearTmp < 1900)
            yearTmp = yearTmp + 1900;

        int tmp = (yearTmp - 1900) * 365 + countLeapYears(1900, yearTmp) + madd[TheDate.getMonth()] + TheDate.getDate()
                - 30;
        int offset = tmp;

        if (isLeapYear(yearTmp) && TheDate.getMonth() > 1)
            offset = offset + 1;
        int i, j, mx, leap = 0, temp = 0;
        for (i = 0;; i++) {
            if (CalendarData[i] < 0xfff) {
                mx = 11;
            } else {
                mx = 12;
            }
            for (j = mx; j >= 0; j--) {
                temp = 29 + GetBit(CalendarData[i], j);
                if (offset <= temp) {
                    leap = 1;
                    break;
                } else {
                    offset -= 29;
                    offset -= GetBit(CalendarData[i], j);
                }
            }
            if (leap == 1)
                break;
        }
        month = mx - j + 1;
        day = offset;

        if (mx == 12) {
            if (month == (Math.floor(CalendarData[i] / 0x10000) + 1))
                month = 1 - month;
            if (month > Math.floor(CalendarData[i] / 0x10000) + 1)
                month--;
        }
        String chineseShortDate = "";
        int cMonth = month;
        if (cMonth < 1) {
            chineseShortDate += monString.charAt(-cMonth - 1);
        } else
            chineseShortDate += monString.charAt(cMonth - 1);
        chineseShortDate += "月";

        int cDay = day;
        // Unlike the instance method, day 30 takes the prefix 三 and a digit is always appended, so
        // 20 gives 廿十 and 30 gives 三十.
        chineseShortDate = chineseShortDate
                + (cDay < 11 ? "初" : cDay < 20 ? "十" : cDay < 30 ? "廿" : "三");
        // A day of 0 is shown as 1 and a negative day as its absolute value, which keeps the
        // charAt index from going negative.
        if (cDay <= 0) {
            if (cDay == 0)
                cDay = 1;
            else
                cDay = -cDay;
        }
        chineseShortDate += numString.charAt(((cDay - 1) % 10));

        return chineseShortDate;
    }

    private static boolean isLeapYear(int year) {
        return ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0));
    }

    /**
     * Counts leap years in [fromYear, toYear), so the target year is left out; its own extra day
     * comes from the month check.
     */
    private static int countLeapYears(int fromYear, int toYear) {
        int nums = 0;
        for (int i = fromYear; i < toYear; i++) {
            if (isLeapYear(i)) {
                nums++;
            }
        }
        return nums;
    }

    /**
     * Returns the term whose computed instant falls on the same calendar day as date, or null if
     * none does. For year y, term k lies ceil(525948.76 * (y - 1900) + termInfo[k]) + 5 minutes
     * after 1900-01-06 02:05 local time.
     */
    public static String ChineseTwentyFourDay(Date date) {

        String lunarDay = null;
        Calendar cal0 = Calendar.getInstance();
        cal0.set(1900, Calendar.JANUARY, 6, 2, 5, 00);
        Date baseTime = cal0.getTime();
        Calendar calTheDay = Calendar.getInstance();
        calTheDay.setTime(date);
        String strDate = formatData(calTheDay.getTime(), "yyyy-MM-dd").trim();
        int year = Integer.parseInt(formatData(date, "yyyy"));

        // Only the yyyy-MM-dd text is compared, so the time of day in date plays no part.
        for (int i = 1; i <= 24; ++i) {
            double sLro = 525948.76d * (year - 1900) + termInfo[i - 1];
            Calendar cal = Calendar.getInstance();
            cal.setTime(baseTime);
            cal.add(Calendar.MINUTE, (int) Math.ceil(sLro) + 5);
            Date d = cal.getTime();

            if (formatData(d, "yyyy-MM-dd").trim().equals(strDate)) {
                lunarDay = lunarTerm[i - 1];
                break;
            }
        }
        return lunarDay;
    }

    /**
     * A new SimpleDateFormat is built on each call, using the default locale and time zone.
     */
    private static String formatData(Date date, String format) {
        SimpleDateFormat weatherFormat = new SimpleDateFormat(format);
        return weatherFormat.format(date);
    }

    /**
     * Looks up the date's yyyyMMdd key in the resource map and returns null when the date isn't
     * listed.
     */
    public static String getLunarTerm(Date date){

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String strDate = formatData(cal.getTime(), "yyyyMMdd").trim();

        return getLunarTermMap().get(strDate);

    }

    /**
     * Loads the map on the first call while it is empty. The raw resource lunarterm must hold a
     * JSON array of objects, and any pair with an empty key or value is dropped. If loading fails
     * or adds nothing, the map stays empty and the next call tries again. Requires GlobalConfig's
     * context.
     */
    public static Map<String,String> getLunarTermMap(){
        Map<String,String> ret;
        if(lunarTermMap.size() <= 0){
            InputStream in = GlobalConfig.getContext().getResources().openRawResource(R.raw.lunarterm);
            JsonArray jsonArray = null;
            try{
                byte[] bytes = new byte[in.available()];
                in.read(bytes);

                String sString= new String(bytes, "utf-8");
                JsonArray fromStr = new JsonArray(sString);

                jsonArray = fromStr;
            }catch(Exception e){
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }finally{
                if(in != null){
                    try{
                        in.close();
                    }catch(IOException e2){
                        e2.printStackTrace();
                    }
                }
            }
            if(jsonArray != null) {
                int len = jsonArray.size();
                for (int i = 0; i < len; ++i) {
                    JsonMap jsonMap = (JsonMap) jsonArray.get(i);
                    Iterator<String> iterator = jsonMap.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonMap.getString(key);
                        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                            lunarTermMap.put(key, value);
                    }
                }
            }
            ret = lunarTermMap;
        }else{
            ret = lunarTermMap;
        }
        return ret;
    }

    /**
     * Returns null for a null calendar. Otherwise returns the lunar month-day text, swapped for 节气
     * plus the term name only when getLunarTerm finds a term and the text is 4 or 5 characters
     * long.
     */
    public static String getFinalLunarTerm(Calendar cal) {
        if(cal == null)
            return null;
        String lunarDate = LunarCalendar.getLunarDateString(DateUtils.DATE_YYMMDD_FORMAT.format(cal.getTime()));

        String lunarTerm = LunarCalendar.getLunarTerm(cal.getTime());
        int luLen = lunarDate.length();
        if(lunarTerm != null){
            if(luLen == 4){
                lunarDate = "节气" + lunarTerm;
            }else if(luLen == 5){
                lunarDate = "节气" + lunarTerm;
            }
        }
        return lunarDate;
    }

    /**
     * Always returns the first entry of moonPhaseNames.
     */
    public static String getSunPhase() {
        return WeatherConstants.moonPhaseNames[0];
    }

    /**
     * Repeats the lunar walk but also keeps the length of the month the date falls in, so offset
     * ends as the 1-based day within that month.
     */
    public static String getMoonPhase(Calendar cal) {
        if (cal == null)
            return null;
        String strDate = DateUtils.DATE_YYMMDD_FORMAT.format(cal.getTime());
        try {
            TheDate = DateUtils.DATE_YYMMDD_FORMAT.parse(strDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
            // A parse failure returns the same entry as day 1.
            return WeatherConstants.moonPhaseNames[1];
        }
        int yearTmp = TheDate.getYear();
        if (yearTmp < 1900)
            yearTmp = yearTmp + 1900;

        int offset = (yearTmp - 1900) * 365 + countLeapYears(1900, yearTmp) + madd[TheDate.getMonth()]
                + TheDate.getDate() - 30;

        if (isLeapYear(yearTmp) && TheDate.getMonth() > 1)
            offset = offset + 1;
        int i, leap = 0, monthDays = 29;
        for (i = 0;; i++) {
            int mx;
            if (CalendarData[i] < 0xfff) {
                mx = 11;
            } else {
                mx = 12;
            }
            for (int j = mx; j >= 0; j--) {
                if (offset <= 29 + GetBit(CalendarData[i], j)) {
                    monthDays = 29 + GetBit(CalendarData[i], j);
                    leap = 1;
                    break;
                } else {
                    offset -= 29;
                    offset -= GetBit(CalendarData[i], j);
                }
            }
            if (leap == 1)
                break;
        }

        // the day within the lunar month selects the phase
        if (offset == 1)
            return WeatherConstants.moonPhaseNames[1];
        if (offset > 1 && offset <= 6)
            return WeatherConstants.moonPhaseNames[2];
        if (offset > 6 && offset <= 8)
            return WeatherConstants.moonPhaseNames[3];
        if (offset > 8 && offset <= 14)
            return WeatherConstants.moonPhaseNames[4];
        if (offset > 14 && offset <= 16)
            return WeatherConstants.moonPhaseNames[5];
        if (offset > 16 && offset <= 21)
            return WeatherConstants.moonPhaseNames[6];
        if (offset > 21 && offset <= 23)
            return WeatherConstants.moonPhaseNames[7];
        // In a 29-day month this covers days 24..28, with 29 matched next; in a 30-day month it
        // covers 24..29, with 30 matched next.
        if (offset > 23 && offset <= monthDays - 1)
            return WeatherConstants.moonPhaseNames[8];
        if (offset == monthDays)
            return WeatherConstants.moonPhaseNames[9];
        // Reached for offsets below 1, which dates before 1900-01-31 produce.
        return WeatherConstants.moonPhaseNames[1];
    }
}
