/*
 * Checks that a ComponentCollectionImpl, started from one component and grown with add, returns
 * every element through its component iterator, and that add throws AssertUtil's precondition
 * exception for an element that is not a Component.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.ResourceIdentifier;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ComponentCollectionImplTest {

    /**
     * Builds a Component that has only a name. Its identifier and contained component are null,
     * and these tests never read them.
     */
    private static Component component(final String name) {
        return new Component() {
            public String getName() { return name; }
            public ResourceIdentifier getComponentIdentifier() { return null; }
            public Component getContainedComponent() { return null; }
        };
    }

    @Test
    public void iteratorWalksEveryComponent() {
        ComponentCollectionImpl collection = new ComponentCollectionImpl(component("a"));
        collection.add(component("b"));
        ComponentCollection.ComponentIterator it = collection.componentIterator();
        // The names go into a set, so the check does not depend on iteration order. Two distinct
        // names and no further element show that each component came back once.
        Set names = new HashSet();
        names.add(it.nextComponent().getName());
        names.add(it.nextComponent().getName());
        assertFalse(it.hasNext());
        assertEquals(2, names.size());
    }

    @Test
    public void refusesAnElementThatIsNoComponent() {
        try {
            new ComponentCollectionImpl().add((Object) "not a component");
            fail();
        } catch (AssertUtil.PreconditionException expected) {
        }
    }
}
