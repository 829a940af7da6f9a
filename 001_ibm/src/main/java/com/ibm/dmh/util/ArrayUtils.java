package com.ibm.dmh.util;

import java.lang.reflect.Array;

/**
 * Conversions between String arrays (as split from a property) and arrays of other types, and
 * array growing.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** "true" (any case) gives true, anything else false. */
    public static boolean[] getBooleans(String[] s) {
        boolean[] b = new boolean[s.length];
        for (int i = 0; i < s.length; i++) {
            b[i] = Boolean.valueOf(s[i]).booleanValue();
        }
        return b;
    }

    /** Items that are not integers get defaultValue. */
    public static int[] getInts(String[] s, int defaultValue) {
        int[] n = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            try {
                n[i] = Integer.parseInt(s[i].trim());
            } catch (NumberFormatException e) {
                n[i] = defaultValue;
            }
        }
        return n;
    }

    /** The first character of each item; empty items get defaultValue. */
    public static char[] getChars(String[] s, char defaultValue) {
        char[] c = new char[s.length];
        for (int i = 0; i < s.length; i++) {
            c[i] = (s[i] == null || s[i].length() == 0) ? defaultValue : s[i].charAt(0);
        }
        return c;
    }

    public static String[] getStrings(boolean[] b) {
        String[] s = new String[b.length];
        for (int i = 0; i < b.length; i++) {
            s[i] = String.valueOf(b[i]);
        }
        return s;
    }

    public static String[] getStrings(int[] n) {
        String[] s = new String[n.length];
        for (int i = 0; i < n.length; i++) {
            s[i] = String.valueOf(n[i]);
        }
        return s;
    }

    public static String[] getStrings(char[] c) {
        String[] s = new String[c.length];
        for (int i = 0; i < c.length; i++) {
            s[i] = String.valueOf(c[i]);
        }
        return s;
    }

    /** A new array of the same component type as array, with o added at the end. */
    public static Object[] append(Object o, Object[] array) {
        Object[] a = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, a, 0, array.length);
        a[array.length] = o;
        return a;
    }

    /** A new array of the same component type as array, with o added at the front. */
    public static Object[] appendFirst(Object o, Object[] array) {
        Object[] a = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, a, 1, array.length);
        a[0] = o;
        return a;
    }

    public static String[] concatenateStringArrays(String[] a, String[] b) {
        String[] s = new String[a.length + b.length];
        System.arraycopy(a, 0, s, 0, a.length);
        System.arraycopy(b, 0, s, a.length, b.length);
        return s;
    }

    /** The index of the first item equal to s, or -1. */
    public static int indexOf(String s, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (s == null ? array[i] == null : s.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}
