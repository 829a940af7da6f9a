// Stands in for com.ibm.toad.analyses.usedvalues.UVCreated of the class-file analysis library (no
// registry serves it): a value created by the instruction at an offset: a new object, a call
// result or a field read.
package com.ibm.toad.analyses.usedvalues;

public class UVCreated extends UsedValue {

    private final int sourceOffset;

    UVCreated(Category category, int sourceOffset) {
        super(category);
        this.sourceOffset = sourceOffset;
    }

    public int getSourceOffset() { return sourceOffset; }
}
