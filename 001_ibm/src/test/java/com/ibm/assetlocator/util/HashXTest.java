package com.ibm.assetlocator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HashXTest {

    @Test
    public void sameTextAndSeedGiveTheSameKey() {
        // Long and with bytes up to 128 apart, so the index wraps around the whole table.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            sb.append("p.C.m (int,java.lang.String)\u00ff\u0080~");
        }
        String text = sb.toString();

        int key = HashX.hash(text, 42);
        assertEquals(key, HashX.hash(new String(text), 42));
        assertNotEquals(key, HashX.hash(text, 43));
        assertTrue(key >= 0);
    }
}
