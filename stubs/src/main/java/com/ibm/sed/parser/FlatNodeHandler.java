// Stand-in for com.ibm.sed.parser.FlatNodeHandler of the structured-document (JSP/HTML) parser: the
// callback JSPSourceParser calls for every flat node it produces.
package com.ibm.sed.parser;

import com.ibm.sed.structured.text.IStructuredDocumentRegion;

public interface FlatNodeHandler {
    void nodeParsed(IStructuredDocumentRegion region);

    void resetNodes();
}
