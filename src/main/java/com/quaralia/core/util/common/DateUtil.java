/*
 * Formats a date with the given pattern in the device's default locale, building a new formatter
 * on each call.
 */
package com.quaralia.core.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String convertDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
