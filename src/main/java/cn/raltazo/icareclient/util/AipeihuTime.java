package cn.raltazo.icareclient.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Start times of a booking. A time slot's timestamp is in Unix seconds and read in China time
 * (UTC+8); the day shift runs 8:00-20:00, the night 20:00-8:00.
 */
public class AipeihuTime {
    /**
     * Fixed offset: no daylight saving, and the device's own time zone plays no part.
     */
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

    /**
     * 0: starts at 8:00 and 2: starts at 20:00, both billed in whole units; 1: starts inside the
     * day shift (9:00-19:00) and 3: inside the night, both billing the first unit by the hour.
     */
    public static int getTimeType(long timestamp) {
        int hour = getHour(timestamp);
        if (hour == 8) {
            return 0;
        } else if (hour == 20) {
            return 2;
        } else if (hour > 8 && hour < 20) {
            return 1;
        }
        return 3;
    }

    /** Hour of day 0..23 */
    public static int getHour(long timestamp) {
        Calendar calendar = Calendar.getInstance(ZONE);
        // Seconds to milliseconds in long arithmetic; 43200 (twelve hours after the epoch) reads
        // as 20:00, type 2.
        calendar.setTimeInMillis(timestamp * 1000);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
