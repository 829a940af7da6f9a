/*
 * A string value tagged with one of the kind codes below. The constructor sets both fields, so
 * UNDEFINED is only the field's initial value.
 */
package com.ibm.assetlocator.analyzer.cpp;

public class DataParameter {

	
    public static final int UNDEFINED = -1;
    public static final int NAME = 0;
    public static final int IDENTIFIER = 1;
    public static final int TEMPLATE = 2;
    public static final int BASECLASS = 3;
    
    public int type = UNDEFINED;
    public String value = null;

    public DataParameter(int type, String value) {
        this.type = type;
        this.value = value;
    }
	
}
