/*
 * Converts a formatted timestamp into the milliseconds remaining until that moment. It returns 0
 * for null or empty input, unparseable text, and times that are not in the future.
 */
package ru.cylalio.app.core.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final String ACTION_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String PRODUCT_DATE_PATTERN =  "dd.MM.yyyy";

    public static long convertTimestampToMilliseconds(String timestamp, String pattern) {
        if (timestamp == null || timestamp.isEmpty() || pattern == null || pattern.isEmpty()) return 0;
        long ms;
        try {
            // Parsing uses the device's default locale and time zone. For example, with
            // ACTION_DATE_PATTERN, a time one hour ahead returns about 3600000.
            DateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
            Date date = df.parse(timestamp);
            ms = date.getTime();
        } catch (ParseException e) {
            return 0;
        }
        long currentTime = new Date().getTime();
        // A past time returns 0 here, while an exactly current time reaches the subtraction and
        // also yields 0.
        if (currentTime > ms) return 0;
        else return ms - currentTime;
    }
}
