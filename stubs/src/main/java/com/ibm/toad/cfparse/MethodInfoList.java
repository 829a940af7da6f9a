// Stands in for com.ibm.toad.cfparse.MethodInfoList of the class-file analysis library (no
// registry serves it): the methods of a class file in file order.
package com.ibm.toad.cfparse;

import java.util.List;

public class MethodInfoList {

    private final List<MethodInfo> list;

    MethodInfoList(List<MethodInfo> list) {
        this.list = list;
    }

    public MethodInfo get(int i) { return list.get(i); }
    public int length() { return list.size(); }
}
