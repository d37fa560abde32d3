package com.quaralia.core.util.reflect;

/**
 * Reflection that answers null rather than throwing.
 */
public class ReflectUtil {
    /**
     * The static field [field] of the class [className]; null when either is absent.
     */
    public static Object getField(String className, String field) {
        try {
            return Class.forName(className).getField(field).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
