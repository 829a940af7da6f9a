// Stands in for com.ibm.toad.cfparse.ConstantPoolEntry of the class-file analysis library (no
// registry serves it): one constant-pool entry, its Java text and the indices it points to.
package com.ibm.toad.cfparse;

public class ConstantPoolEntry {

    private final ConstantPool cp;
    private final int index;

    ConstantPoolEntry(ConstantPool cp, int index) {
        this.cp = cp;
        this.index = index;
    }

    public String getAsJava() {
        return cp.getAsJava(index);
    }

    /** Class and NameAndType of a field or method reference; name and descriptor of a NameAndType. */
    public int[] getIndices() {
        return cp.getIndices(index);
    }
}
