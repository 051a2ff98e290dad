/*
 * Static helpers that convert between yyyy-MM-dd HH:mm:ss text, millisecond timestamps held as
 * strings, and a date followed by its Chinese weekday; each call builds its own SimpleDateFormat.
 */
package net.fennotia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    // 当前时间，yyyy-MM-dd HH:mm:ss
    public static String getCurrentTime_Today() {
        return new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).format(new Date());
    }

    // yyyy-MM-dd HH:mm:ss 转为毫秒时间戳
    public static String dataOne(String time) {
        try {
            return String.valueOf(new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).parse(time).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text falls back to the current time instead of failing.
            return String.valueOf(System.currentTimeMillis());
        }
    }

    // 毫秒时间戳按pattern格式化，后接星期，如 2026-12-17 星期四
    public static String getDateAndWeek(String time, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(time));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes WEEK_DAYS; a
        // non-numeric time throws NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime())
                + " " + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
