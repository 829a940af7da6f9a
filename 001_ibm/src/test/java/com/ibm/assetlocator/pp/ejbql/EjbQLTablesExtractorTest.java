/*
 * Checks that getTables returns the names in a query's FROM list and throws on a FROM list with no
 * name.
 */
package com.ibm.assetlocator.pp.ejbql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class EjbQLTablesExtractorTest {

    /**
     * Names with AS, without AS and without an alias are all kept in order. Part, which appears
     * only in the subquery, is absent from the expected list.
     */
    @Test
    public void tablesOfTheFromListsInOrder() throws Exception {
        // parameter markers arrive as " 1", as EjbLinkPP hands them on
        assertEquals(Arrays.asList("OrderBean", "Customer", "Item"), EjbQLTablesExtractor.getTables(
                "SELECT DISTINCT OBJECT(o) FROM OrderBean AS o, Customer c, Item WHERE o.total >  1 AND "
                        + "c.id IN (SELECT i.owner FROM Part i WHERE i.price <= 10) ORDER BY o.id"));
    }

    @Test
    public void malformedQueryFails() {
        try {
            EjbQLTablesExtractor.getTables("SELECT o FROM WHERE");
            fail();
        } catch (Exception expected) {
        }
    }
}
