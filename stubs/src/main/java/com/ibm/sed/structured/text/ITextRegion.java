// Stand-in for com.ibm.sed.structured.text.ITextRegion of the structured-document (JSP/HTML) editor
// model: one typed piece of a document region, its offsets relative to the region that holds it.
package com.ibm.sed.structured.text;

public interface ITextRegion {
    String getType();

    int getStart();

    int getEnd();
}
