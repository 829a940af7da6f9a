// Stands in for com.ibm.toad.analyses.type.Types of the class-file analysis library (no registry
// serves it): the possible types of a value, each exact or standing for itself and its subtypes.
package com.ibm.toad.analyses.type;

import java.util.ArrayList;
import java.util.List;

public class Types {

    private final List<String> names = new ArrayList<String>();
    private final List<Boolean> exact = new ArrayList<Boolean>();

    public void add(String name, boolean isExact) {
        if (!names.contains(name)) {
            names.add(name);
            exact.add(isExact);
        }
    }

    public int getTypesNo() { return names.size(); }
    /** The type name in Java form. */
    public String getType(int i) { return names.get(i); }
    public boolean isExact(int i) { return exact.get(i); }
}
