// Stands in for com.ibm.toad.cfparse.attributes.ExceptionAttrInfo of the class-file analysis
// library (no registry serves it): the exceptions a method declares, in Java form.
package com.ibm.toad.cfparse.attributes;

public class ExceptionAttrInfo extends AttrInfo {

    private final String[] names;

    ExceptionAttrInfo(String name, String[] names) {
        super(name);
        this.names = names;
    }

    public String get(int i) { return names[i]; }
    public int length() { return names.length; }
}
