/*
 * Formats today's date as text with the day, abbreviated month and year pattern in DATE_PATTERN.
 */
package com.sylario.inst.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static final String DATE_PATTERN = "dd MMM yyyy";

    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        return sdf.format(new Date());
    }
}
