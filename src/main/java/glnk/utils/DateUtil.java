/*
 * Formats the current time as yyyy-MM-dd HH:mm:ss and parses text by a given pattern, using a new
 * SimpleDateFormat on each call.
 */
package glnk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getDateOfString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static Date getDateFromString(String date, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(date);
    }
}
