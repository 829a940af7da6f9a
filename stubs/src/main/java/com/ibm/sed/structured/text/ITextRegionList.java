// Stand-in for com.ibm.sed.structured.text.ITextRegionList of the structured-document editor model:
// the ordered pieces (ITextRegion) of a region.
package com.ibm.sed.structured.text;

import java.util.Iterator;

public interface ITextRegionList {
    Iterator iterator();
}
