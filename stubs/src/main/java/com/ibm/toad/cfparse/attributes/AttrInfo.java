// Stands in for com.ibm.toad.cfparse.attributes.AttrInfo of the class-file analysis library (no
// registry serves it): a named attribute.
package com.ibm.toad.cfparse.attributes;

public class AttrInfo {

    private final String name;

    AttrInfo(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
