package com.quaralia.core.util.common;

public class StringUtil {
    /**
     * The value as an int, or the default when it is null or not a number.
     */
    public static int parse2int(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
