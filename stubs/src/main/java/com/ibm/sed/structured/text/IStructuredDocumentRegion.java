// Stand-in for com.ibm.sed.structured.text.IStructuredDocumentRegion of the structured-document
// editor model: one "flat node" of a JSP/HTML page (a tag, a directive, a JSP delimiter or content,
// a comment or text), with absolute offsets and its typed pieces.
package com.ibm.sed.structured.text;

public interface IStructuredDocumentRegion {
    String getType();

    int getStart();

    int getEnd();

    int getLength();

    ITextRegionList getRegions();
}
