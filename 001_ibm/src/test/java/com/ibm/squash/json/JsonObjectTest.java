/*
 * Checks that JsonObject parses an escaped quote inside a string value and reads a number as an
 * int.
 */
package com.ibm.squash.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonObjectTest {

    @Test
    public void readsEscapedQuotesInStrings() {
        JsonObject o = new JsonObject("{\"name\":\"a\\\"b\",\"n\":12}");
        assertEquals("a\"b", o.getString("name"));
        assertEquals(12, o.getInt("n"));
    }
}
