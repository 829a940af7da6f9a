// Stand-in for com.ibm.sed.parser.internal.regions.impl.AttributeNameRegion of the structured-document
// parser: the name piece of a tag attribute (TagInfo finds it by this class name).
package com.ibm.sed.parser.internal.regions.impl;

import com.ibm.sed.parser.JSPSourceParser;

public class AttributeNameRegion extends JSPSourceParser.Region {
    public AttributeNameRegion(int start, int end) {
        super("XML_TAG_ATTRIBUTE_NAME", start, end);
    }
}
