package org.brinovio.master.utils;

import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * The default zone's current offset as an id like "GMT+08:00".
     */
    public static String getCurrentTimeZone() {
        // The offset includes daylight saving now in force; -19800000 ms gives -330 min, formatted
        // "GMT-05:30".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", offsetMinutes < 0 ? '-' : '+',
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
    }
}
