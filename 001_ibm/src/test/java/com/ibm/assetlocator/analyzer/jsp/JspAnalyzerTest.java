/*
 * Runs one JSP page through the JSP analyzer by way of AnalyzerTestSupport and checks the rows
 * stored for it in the DMH_JSP tables. The include and taglib directives, the useBean and forward
 * actions, links, form actions and custom tags are each checked against their own table. The
 * page's imports and the methods called in the translated Java are checked as well.
 */
package com.ibm.assetlocator.analyzer.jsp;

import static org.junit.Assert.assertEquals;

import com.ibm.assetlocator.analyzer.AnalyzerTestSupport;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;

import java.util.Arrays;

import org.junit.Test;

/** A JSP page through the JSP analyzer: its tags by the shipped semantic rules, its Java by the generated parser. */
public class JspAnalyzerTest extends AnalyzerTestSupport {

    @Test
    public void aJspYieldsItsTagsAttributesIncludesAndTheFeaturesOfItsJava() throws Exception {
        AnalyzedResourceDO jsp = (AnalyzedResourceDO) analyze("Jsp", "show.jsp",
            "<%@ page import=\"java.util.List, p.Account\" %>\n<%@ include file=\"header.jsp\" %>\n"
            + "<%@ taglib uri=\"/WEB-INF/c.tld\" prefix=\"c\" %>\n"
            + "<jsp:useBean id=\"acct\" class=\"p.Account\" scope=\"session\"/>\n"
            + "<html><body><% List l = acct.list(); int n = l.size(); %>\n"
            + "<a href=\"detail.jsp?id=<%= n %>\">Detail</a><jsp:forward page=\"next.jsp\"/>\n"
            + "<form action=\"post.do\" method=\"post\"><input name=\"q\"></form><c:out value=\"${x}\"/></body></html>\n")
            .getAnalyzedResources().nextElement();
        String where = " where ASSET_ID=" + jsp.getId();
        // The include directive is stored by its file attribute alone.
        assertEquals(Arrays.asList("header.jsp"), column("select INCLUDE_FILES from DMH.DMH_JSP_INCL_FILES" + where));
        assertEquals(Arrays.asList("/WEB-INF/c.tld"), column("select TAGLIB_URI from DMH.DMH_JSP_TAGLIBS" + where));
        assertEquals(Arrays.asList("p.Account"), column("select BEAN_CLASS from DMH.DMH_JSP_BEANS" + where));
        assertEquals(Arrays.asList("next.jsp"), column("select FORWARD_FILES from DMH.DMH_JSP_FWRD_FILES" + where));
        // The link keeps its embedded expression as written, so the stored text is unevaluated.
        assertEquals(Arrays.asList("detail.jsp?id=<%= n %>"), column("select HYPER_LINK from DMH.DMH_JSP_HYPER_LNKS" + where));
        assertEquals(Arrays.asList("post.do"), column("select FREF_URL from DMH.DMH_JSP_FREFS" + where));
        // Only the prefixed tag c:out is expected among the custom tags; the jsp: actions are
        // checked in their own tables above.
        assertEquals(Arrays.asList("c:out"), column("select CUSTOM_TAGS from DMH.DMH_JSP" + where));
        // The Java the page translates to: its imports and the methods its scriptlets and expressions call.
        assertEquals(Arrays.asList("java.util.List", "p.Account"), column("select JAVA_IMPORT from DMH.DMH_JSP_JAVA_IMPRT" + where + " order by 1"));
        // println comes from the translated Java, not from the page text, which never calls it;
        // list and size come from the scriptlet.
        assertEquals(Arrays.asList("list", "println", "size"), column("select METHOD_USED from DMH.DMH_JSP_METHOD_USE" + where + " order by 1"));
    }
}
