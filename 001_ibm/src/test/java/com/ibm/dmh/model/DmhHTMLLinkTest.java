/*
 * Parses one anchor tag and checks that the word class inside its text is not taken for the class
 * attribute.
 */
package com.ibm.dmh.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DmhHTMLLinkTest {

    @Test
    public void anAttributeNameInTheLinkTextStaysText() {
        DmhHTMLLink link = new DmhHTMLLink("<a href='DmhPageServlet?tab=2' class='action'>Show class hierarchy</a>");
        assertEquals("Show class hierarchy", link.getLinkText());
        assertEquals("action", link.getCSSClass());
    }
}
