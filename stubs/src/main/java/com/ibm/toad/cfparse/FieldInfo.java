// Stands in for com.ibm.toad.cfparse.FieldInfo of the class-file analysis library (no registry
// serves it): one field of a class file.
package com.ibm.toad.cfparse;

import com.ibm.toad.cfparse.utils.CPUtils;

public class FieldInfo {

    private final int access;
    private final String name;
    private final String desc;

    FieldInfo(int access, String name, String desc) {
        this.access = access;
        this.name = name;
        this.desc = desc;
    }

    public String getName() { return name; }
    /** The type in Java form, e.g. "int" or "java.lang.String[]". */
    public String getType() { return CPUtils.internal2java(desc); }
    public int getAccess() { return access; }
}
