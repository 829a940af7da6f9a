package com.ibm.dmh.util;

import com.ibm.wsaa.util.StringUtils;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Comma separated lists, as written in the attributes of the configuration files.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** The items, stripped of white space, of a comma separated list ('\' escapes a comma); none for null or "". */
    public static String[] getList(String list) {
        return getList(list, null);
    }

    /** As getList(list), but an empty list gives the one item defaultValue if it is not null. */
    public static String[] getList(String list, String defaultValue) {
        return getList(list, defaultValue, 1);
    }

    /**
     * As getList(list), but an empty list gives count copies of defaultValue if it is not null
     * (so that it lines up with another list of count items).
     */
    public static String[] getList(String list, String defaultValue, int count) {
        if (list == null || list.trim().length() == 0) {
            String[] s = new String[defaultValue == null ? 0 : count];
            Arrays.fill(s, defaultValue);
            return s;
        }
        // strip, not trim: the UI config's table aliases are "\0" and a control character
        String[] s = StringUtils.split(list, ',', true, false);
        for (int i = 0; i < s.length; i++) s[i] = s[i].strip();
        return s;
    }

    /** A new array of the same component type as array, with o added at the end. */
    public static Object[] addToArray(Object[] array, Object o) {
        Object[] a = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, a, 0, array.length);
        a[array.length] = o;
        return a;
    }
}
