/*
 * Sets a filter with blanks around its items and checks that each item matches and that the stored
 * filter drops the blanks.
 */
package com.ibm.dmh.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DmhScopeTest {

    @Test
    public void filterItemsLoseTheWhiteSpaceAroundTheCommas() {
        DmhScope scope = new DmhScope();
        scope.setFilter("  FOO , BAR");
        assertTrue(scope.hasFilterItems("FOO", "BAR"));
        assertEquals("FOO,BAR", scope.getFilter());
    }
}
