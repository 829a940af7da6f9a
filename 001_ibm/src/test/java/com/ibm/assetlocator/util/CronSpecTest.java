/*
 * Checks how CronSpec parses three space-separated fields (minutes, hours, a third field) and the
 * wait that getTimeToSleep computes.
 */
package com.ibm.assetlocator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CronSpecTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void sleepsUntilTheNextListedTime() throws Exception {
        CronSpec spec = new CronSpec("0,30 2-4 *");
        // At minute 0 of hour 2 the wait is 30 minutes: the slot at the current minute is skipped
        // and 2:30 is chosen.
        assertEquals(30 * MINUTE, spec.getTimeToSleep(0, 0, 2, 1));
        // past the last slot of the day: the first slot of the next listed day
        assertEquals((24 * 60 - 4 * 60 - 40 + 2 * 60) * MINUTE, spec.getTimeToSleep(0, 40, 4, 1));
    }

    @Test
    public void refusesBadFields() {
        // Refused in turn: only two fields, minute 61, and a field that is not a number.
        for (String bad : new String[] {"0 2", "61 2 1", "x 2 1"}) {
            try {
                new CronSpec(bad);
                fail(bad);
            } catch (CronException expected) {
            }
        }
    }

    @Test(expected = CronException.class)
    public void refusesValuesOutOfOrder() throws Exception {
        new CronSpec("30,0 2 1");
    }
}
