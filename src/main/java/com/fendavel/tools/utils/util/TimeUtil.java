/*
 * Formats epoch millis as a UTC date-time, e.g. 1000 gives 1970-01-01 00:00:01, while 0 or less
 * gives "".
 */
package com.fendavel.tools.utils.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    public static String formatUtcTimestamp(long millis) {
        if (millis <= 0) return "";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
