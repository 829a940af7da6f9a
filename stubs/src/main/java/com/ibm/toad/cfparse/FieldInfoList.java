// Stands in for com.ibm.toad.cfparse.FieldInfoList of the class-file analysis library (no
// registry serves it): the fields of a class file in file order.
package com.ibm.toad.cfparse;

import java.util.List;

public class FieldInfoList {

    private final List<FieldInfo> list;

    FieldInfoList(List<FieldInfo> list) {
        this.list = list;
    }

    public FieldInfo get(int i) { return list.get(i); }
    public int length() { return list.size(); }
}
