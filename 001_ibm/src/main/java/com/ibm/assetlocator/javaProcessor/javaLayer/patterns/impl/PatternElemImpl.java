/*
 * Base for pattern definition elements: it holds the name read from an element's name attribute,
 * and supplies an Enumeration wrapper that the pattern collections extend with typed next methods.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl;

import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * Common structure for all pattern definition elements.
 */
public class PatternElemImpl {
    // XPATHs
    private static final String nameXPATH = "@name";

    /**
     * Stays null when built with the no-argument constructor.
     */
    private String name;

    PatternElemImpl() {}

    PatternElemImpl(String n) { name = n; }

    PatternElemImpl(Element elem) throws AssetLocatorException {
        name = XPathUtil.getStringProperty(elem, nameXPATH);
    }

    public String getName() { return name; }

    /**
     * Delegates every call to the wrapped enumeration.
     */
    public static class PatternElemsImpl implements Enumeration {
        private Enumeration elements;
        PatternElemsImpl(Enumeration elems) { elements = elems; }
        public Object nextElement() { return elements.nextElement(); }
        public boolean hasMoreElements() { return elements.hasMoreElements(); }
    }
}
