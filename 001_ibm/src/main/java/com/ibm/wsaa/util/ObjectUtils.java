package com.ibm.wsaa.util;

/**
 * Conversions of loosely typed values (Strings, Numbers, Booleans) as the JSON classes hold them.
 */
public class ObjectUtils {

    public static String toString(Object o) {
        return o == null ? null : o.toString();
    }

    public static String toString(Object o, String defVal) {
        return o == null ? defVal : o.toString();
    }

    /** A Boolean gives its value; anything else is true only for the text "true" (any case). */
    public static boolean toBoolean(Object o) {
        return (o instanceof Boolean) ? ((Boolean) o).booleanValue() : "true".equalsIgnoreCase(String.valueOf(o).trim());
    }

    public static boolean toBoolean(Object o, boolean defVal) {
        return o == null ? defVal : toBoolean(o);
    }

    /** A Number gives its int value; anything else is parsed (NumberFormatException if it fails). */
    public static int toInt(Object o) {
        return (o instanceof Number) ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
    }

    /** As toInt(Object), with defVal for null or a value that does not parse. */
    public static int toInt(Object o, int defVal) {
        try {
            return o == null ? defVal : toInt(o);
        }
        catch (NumberFormatException e) {
            return defVal;
        }
    }

    public static String[] toStringArray(Object[] a) {
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) r[i] = toString(a[i]);
        return r;
    }

    public static boolean[] toBooleanArray(Object[] a) {
        boolean[] r = new boolean[a.length];
        for (int i = 0; i < a.length; i++) r[i] = toBoolean(a[i]);
        return r;
    }

    public static int[] toIntArray(Object[] a) {
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i++) r[i] = toInt(a[i]);
        return r;
    }
}
