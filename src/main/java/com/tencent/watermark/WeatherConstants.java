/*
 * Groups fixed text values, key names, two integers and two string arrays, with no methods or
 * state.
 */
package com.tencent.watermark;

public class WeatherConstants
{
  public static final String addLocationHint = "\u70b9\u51fb\u6dfb\u52a0\u5730\u70b9";
  public static final String anniversaryDayCountKey = "anniversary_day_count";
  public static final String anniversaryDayDigitsKey = "anniversary_day_digits";
  public static final String clearText = "\u6674";
  /**
   * Entries are read by position, so reordering these five changes what each index yields.
   */
  public static final String[] distanceUnits = { "\u8ddd\u79bb", "\u8fd8\u6709", "\u4eca\u5929", "\u4eca\u5929\u662f", "\u7684" };
  public static final int five = 5;
  public static final String minusOneAltText = "-1";
  public static final String minusOneText = "-1";
  /**
   * Ten names: index 0 is "day", and indices 1 to 9 give "moonPhase01" to "moonPhase09", so index
   * n from 1 yields the name ending in n with a leading zero.
   */
  public static final String[] moonPhaseNames = { "day", "moonPhase01", "moonPhase02", "moonPhase03", "moonPhase04", "moonPhase05", "moonPhase06", "moonPhase07", "moonPhase08", "moonPhase09" };
  public static final String nightText = "\u591c";
  public static final String oneText = "1";
  /**
   * Same text as ElementKeys.logicPm25. timeClockKey below likewise matches
   * ElementKeys.timeClockKey.
   */
  public static final String pm25KeyName = "pm2.5";
  public static final String pm25Name = "PM2P5";
  public static final String pm25ValueName = "PM2P5Value";
  public static final String cloudyText = "\u591a\u4e91";
  public static final String sunriseSetMovedXKey = "sunrizeset_moved_x";
  public static final String sunriseSetMovedYKey = "sunrizeset_moved_y";
  public static final String timeClockKey = "timeClock";
  public static final int twelve = 12;
  public static final String zeroText = "0";
}
