// Stands in for com.ibm.toad.cfparse.InterfaceList of the class-file analysis library (no
// registry serves it): the names (Java form) of the interfaces a class file declares.
package com.ibm.toad.cfparse;

public class InterfaceList {

    private final String[] names;

    InterfaceList(String[] names) {
        this.names = names;
    }

    public String getInterfaceName(int i) { return names[i]; }
    public int length() { return names.length; }
}
