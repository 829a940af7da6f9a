// Stand-in for com.ibm.sed.parser.internal.regions.impl.TagNameRegion of the structured-document
// parser: the name piece of a tag (TagInfo finds it by this class name).
package com.ibm.sed.parser.internal.regions.impl;

import com.ibm.sed.parser.JSPSourceParser;

public class TagNameRegion extends JSPSourceParser.Region {
    public TagNameRegion(String type, int start, int end) {
        super(type, start, end);
    }
}
