// Stand-in for com.ibm.sed.parser.ContextRegionContainer of the structured-document parser: a piece
// of a tag that holds pieces of its own (JSP delimiters and content inside an attribute value or a
// tag); their offsets are relative to this container.
package com.ibm.sed.parser;

import com.ibm.sed.structured.text.ITextRegion;
import com.ibm.sed.structured.text.ITextRegionList;

public interface ContextRegionContainer extends ITextRegion {
    ITextRegionList getRegions();
}
