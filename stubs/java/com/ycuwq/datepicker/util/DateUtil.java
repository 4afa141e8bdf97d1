// Stand-in for the ycuwq DatePicker library (com.ycuwq.datepicker, JCenter only, with the app's own week/duration/industry pickers).
package com.ycuwq.datepicker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
    /** "y-M-d H:m" in local time to epoch milliseconds (seconds when isMillisecond is false); "" when it does not parse. */
    public static String formatToMillisecond(String dateTime, boolean isMillisecond) {
        try {
            long millis = new SimpleDateFormat("y-M-d H:m", Locale.getDefault()).parse(dateTime).getTime();
            return String.valueOf(isMillisecond ? millis : millis / 1000);
        } catch (ParseException e) {
            return "";
        }
    }
}
