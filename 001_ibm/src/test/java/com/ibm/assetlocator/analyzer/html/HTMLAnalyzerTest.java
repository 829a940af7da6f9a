/*
 * Runs one HTML page through the HTML analyzer and checks the link and file-reference rows stored
 * for it. Both anchors reach DMH_HTML_HYPER_LNK with their text and target, whatever the tag case
 * or quote style. The stylesheet, the image and the form action reach DMH_HTML_FREFS.
 */
package com.ibm.assetlocator.analyzer.html;

import static org.junit.Assert.assertEquals;

import com.ibm.assetlocator.analyzer.AnalyzerTestSupport;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;

import java.util.Arrays;

import org.junit.Test;

/** An HTML page through the HTML analyzer and its shipped semantic rules. */
public class HTMLAnalyzerTest extends AnalyzerTestSupport {

    @Test
    public void anHtmlFileYieldsItsLinksAndForms() throws Exception {
        AnalyzedResourceDO html = (AnalyzedResourceDO) analyze("HTML", "index.html",
            "<html><head><title>Shop</title><link rel=stylesheet href=\"s.css\"></head>\n"
            + "<body><a href=\"cart.html\">Cart</a> <A HREF='http://x.org/help.html'>Help</A>\n"
            + "<img src=\"logo.gif\"><form action=\"search.do\" method=get><input name=q></form></body></html>\n")
            .getAnalyzedResources().nextElement();
        // Ordering by the first selected column makes each comparison independent of insertion
        // order.
        String where = " where ASSET_ID=" + html.getId() + " order by 1";
        assertEquals(Arrays.asList("Cart", "Help"), column("select ANCHOR_TEXT from DMH.DMH_HTML_HYPER_LNK" + where));
        assertEquals(Arrays.asList("cart.html", "http://x.org/help.html"), column("select HYPER_LINK from DMH.DMH_HTML_HYPER_LNK" + where));
        // This query builds its own where clause because it orders by FREF_URL; the anchors'
        // targets are not among the expected file references.
        assertEquals(Arrays.asList("logo.gif", "s.css", "search.do"), column("select FREF_URL from DMH.DMH_HTML_FREFS" + " where ASSET_ID=" + html.getId() + " order by FREF_URL"));
    }
}
