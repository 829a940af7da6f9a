/*
 * Checks StringUtils joining, splitting, replacing and parsing with defaults, and the insertion
 * order that OrderedMap keeps.
 */
package com.ibm.wsaa.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void joinAndSplitKeepDelimitersInsideItems() {
        String[] items = {"a,b", "", "c\\d"};
        // With escaping on, a delimiter inside an item gets a backslash in front and a backslash
        // is doubled. So a,b and c\d come back whole from split, and the empty item survives.
        String joined = StringUtils.join(items, ',', true);
        assertEquals("a\\,b,,c\\\\d", joined);
        assertArrayEquals(items, StringUtils.split(joined, ',', true));
        // a list of key=value pairs inside a list (PropMap)
        String pair = StringUtils.join(new String[] {"k", "v=1,2"}, '=', true);
        String list = StringUtils.join(Arrays.asList(pair, "x").iterator(), ',', true);
        // The outer join escapes the pair's comma and escapes its backslash again. Splitting first
        // at the comma and then at the equals sign gives back k and v=1,2.
        assertArrayEquals(new String[] {"k", "v=1,2"}, StringUtils.split(StringUtils.split(list, ',', true)[0], '=', true));
    }

    @Test
    public void splitForms() {
        // A leading delimiter yields an empty first item.
        assertArrayEquals(new String[] {"", "5"}, StringUtils.split("-5", '-'));
        // The empty string gives no items at all, not one empty item.
        assertEquals(0, StringUtils.split("", ',', true, false).length);
        // With the fourth argument true, each item is trimmed.
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.split(" a, b ", ',', false, true));
        // A string delimiter is matched as a whole, so the blanks around and are removed with it.
        assertArrayEquals(new String[] {"x=1", "y=2"}, StringUtils.split("x=1 and y=2", " and "));
        // splitQuoted does not split at the dots inside the single-quoted timestamp, and it drops
        // the quotes.
        assertArrayEquals(new String[] {"T", "2020-01-01 10:20:30.5"}, StringUtils.splitQuoted("T.'2020-01-01 10:20:30.5'", '.', false, true));
        // getVars returns the name inside each $P{...} up to any comma; $P{} gives an empty name.
        assertArrayEquals(new String[] {"", "Name"}, StringUtils.getVars("P", "a?Id=$P{}&N=$P{Name,x}"));
    }

    @Test
    public void replaceAndDefaults() {
        assertEquals("a-b-c", StringUtils.replace("a::b::c", "::", "-"));
        // The quoted x_y keeps its underscore while the unquoted underscores become dots.
        assertEquals("A.B.'x_y'", StringUtils.replace("A_B_'x_y'", '_', '.', true, true));
        // An empty string, or text that is not a number, gives the supplied default.
        assertEquals("-1", StringUtils.getString("", "-1"));
        assertEquals(7, StringUtils.getInt("x", 7));
    }

    @Test
    public void orderedMapKeepsOrderAndInsertsFirst() {
        OrderedMap m = new OrderedMap();
        m.put("b", "2");
        m.put("a", "1");
        // Putting an existing key replaces its value but keeps its first position. insertFirst
        // puts a new key at the front.
        m.put("b", "3");
        m.insertFirst("c", "0");
        assertEquals(Arrays.asList("c", "b", "a"), m.keyList());
        assertEquals(Arrays.asList("0", "3", "1"), m.valueList());
    }
}
