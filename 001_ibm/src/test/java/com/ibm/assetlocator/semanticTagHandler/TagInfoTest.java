/*
 * Parses a JSP page with JSPSourceParser, wraps each tag-name or directive-name region in a
 * TagInfo, and checks names, attribute lookup and end-tag marking.
 */
package com.ibm.assetlocator.semanticTagHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.sed.parser.JSPSourceParser;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The tags of a JSP page, as the tag handlers see them: names, attributes, directives, end tags. */
public class TagInfoTest {

    /**
     * Keeps only XML_TAG_NAME and JSP_DIRECTIVE_NAME regions. Scriptlets, expressions and text
     * give no entry, while each start tag and each end tag gives one.
     */
    private static List<TagInfo> tags(String page) throws Exception {
        JSPSourceParser parser = new JSPSourceParser();
        parser.reset(new StringReader(page));
        List<TagInfo> tags = new ArrayList<>();
        for (Object o : parser.getRegions()) {
            IStructuredDocumentRegion r = (IStructuredDocumentRegion) o;
            if (r.getType().equals("XML_TAG_NAME") || r.getType().equals("JSP_DIRECTIVE_NAME"))
                tags.add(new TagInfo(page, null, r, false));
        }
        return tags;
    }

    @Test
    public void jspYieldsTagsAttributesAndDirectives() throws Exception {
        List<TagInfo> tags = tags("<%@ include file=\"header.jsp\" %>\n<% if (ok) { %>"
            + "<A HREF=\"show.jsp?id=<%= id %>\" class=big>Show</A>\n"
            + "<script>if (a<b) go();</script><c:out value='${x}'/><form action=post.do method=post></form>");
        // The eight entries are the include directive, then A, script and form twice each (start
        // and end tag), and c:out once because it closes itself. The scriptlet and the a<b inside
        // the script add nothing.
        String[] names = {"include", "A", "A", "script", "script", "c:out", "form", "form"};
        assertEquals(names.length, tags.size());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], tags.get(i).getName());
        assertEquals("header.jsp", tags.get(0).getAttribute("file"));
        // Attribute lookup ignores case: href finds HREF and CLASS finds class. A value keeps the
        // JSP expression inside it, and unquoted values such as big and post.do are read too.
        assertEquals("show.jsp?id=<%= id %>", tags.get(1).getAttribute("href"));
        assertEquals("big", tags.get(1).getAttribute("CLASS"));
        assertFalse(tags.get(1).isEnded());
        assertTrue(tags.get(2).isEnded());
        assertEquals("${x}", tags.get(5).getAttribute("value"));
        assertEquals("post.do", tags.get(6).getAttribute("action"));
        assertEquals("post", tags.get(6).getAttribute("method"));
    }

    @Test
    public void anAttributeWithoutValueLeavesTheNextAttributeItsOwn() throws Exception {
        TagInfo input = tags("<input disabled name=q value=\"go\">").get(0);
        assertEquals("q", input.getAttribute("name"));
        assertEquals("go", input.getAttribute("value"));
        // disabled has no value, so it reads as null, and q stays the value of name.
        assertNull(input.getAttribute("disabled"));
    }
}
