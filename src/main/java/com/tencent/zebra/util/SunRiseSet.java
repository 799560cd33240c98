/*
 * Computes sunrise and sunset hours with the almanac steps in calculate() and formats them as
 * HH:mm. It also maps a minute of the day onto a half-circle arc: the sun's span from sunrise to
 * sunset, then the night span to the next sunrise.
 */
package com.tencent.zebra.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sunrise and sunset of the day for a place (the usual almanac approximation, zenith 90°50'), in
 * local time, and the position of the sun or moon on the arc a watermark draws between them.
 */
public class SunRiseSet {

    /**
     * 90°50' in degrees, which puts the sun's centre below the horizon to allow for refraction and
     * the sun's radius.
     */
    private static final double ZENITH = 90.833;

    /** Today's {sunrise, sunset} as "HH:mm" in the default time zone, for degrees east and north. */
    public String[] calculateNowSunRiset(double longitude, double latitude) {
        Calendar today = Calendar.getInstance();
        return new String[] { format(calculate(today, longitude, latitude, true)),
                format(calculate(today, longitude, latitude, false)) };
    }

    /** Hours after local midnight of the sunrise (rise) or sunset on day. */
    double calculate(Calendar day, double longitude, double latitude, boolean rise) {
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        double lngHour = longitude / 15;
        // Approximate time of the event as a fractional day of the year: 6 h local for a rise and
        // 18 h for a set, shifted by longitude.
        double t = dayOfYear + ((rise ? 6 : 18) - lngHour) / 24;
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly) + 0.020 * sin(2 * meanAnomaly) + 282.634, 360);
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLongitude)))), 360);
        // atan only yields -90 to 90 degrees; this moves the right ascension into the same
        // 90-degree quadrant as the true longitude.
        rightAscension += Math.floor(trueLongitude / 90) * 90 - Math.floor(rightAscension / 90) * 90;
        rightAscension /= 15;
        double sinDeclination = 0.39782 * sin(trueLongitude);
        double cosDeclination = Math.cos(Math.asin(sinDeclination));
        double cosHour = (Math.cos(Math.toRadians(ZENITH)) - sinDeclination * sin(latitude))
                / (cosDeclination * Math.cos(Math.toRadians(latitude)));
        // In polar day or night there is no crossing: the clamp gives a whole or an empty day.
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour))));
        double hours = (rise ? 360 - hourAngle : hourAngle) / 15;
        double universalTime = hours + rightAscension - 0.06571 * t - 6.622 - lngHour;
        TimeZone zone = day.getTimeZone();
        double offset = zone.getOffset(day.getTimeInMillis()) / 3600000.0;
        // Wrapped into 0 to 24, so an event falling on the previous or next local day still gives
        // an hour within this day.
        return normalize(universalTime + offset, 24);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double normalize(double value, double range) {
        double result = value % range;
        return result < 0 ? result + range : result;
    }

    private static String format(double hours) {
        // Rounding to minutes can reach 1440, as 23.995 h does; the modulo turns that into 00:00.
        int minutes = (int) Math.round(hours * 60) % (24 * 60);
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Where the sun (between sunrise and sunset) or the moon (the rest of the day) stands on a
     * half circle of the given radius centred at (centerX, centerY), rising on the left: {x, y}.
     * All times are minutes after midnight.
     */
    public static int[] calculatePhasePosition(long sunrise, long sunset, long now, int radius, int centerX, int centerY) {
        double fraction;
        // Example with sunrise 360 and sunset 1080: 720 gives fraction 0.5, the top of the arc at
        // (centerX, centerY - radius). 1200 gives night 720 and elapsed 120, so fraction 1/6. 60,
        // before sunrise, gives elapsed 60 + 1440 - 1080 = 420.
        if (now >= sunrise && now <= sunset) {
            fraction = sunset == sunrise ? 0 : (double) (now - sunrise) / (sunset - sunrise);
        } else {
            long night = 24 * 60 - (sunset - sunrise);
            long elapsed = now > sunset ? now - sunset : now + 24 * 60 - sunset;
            fraction = (double) elapsed / night;
        }
        double angle = Math.PI * fraction;
        // Fraction 0 sits at the left (centerX - radius) and 1 at the right; y shrinks upward, so
        // the arc rises above the centre in screen coordinates.
        return new int[] { (int) Math.round(centerX - radius * Math.cos(angle)),
                (int) Math.round(centerY - radius * Math.sin(angle)) };
    }
}
