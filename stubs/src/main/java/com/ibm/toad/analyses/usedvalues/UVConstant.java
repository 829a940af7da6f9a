// Stands in for com.ibm.toad.analyses.usedvalues.UVConstant of the class-file analysis library
// (no registry serves it): a value pushed by a constant instruction (ldc, iconst, bipush, ...).
package com.ibm.toad.analyses.usedvalues;

public class UVConstant extends UsedValue {

    private final String value;

    UVConstant(String value) {
        super(Category.CONSTANT);
        this.value = value;
    }

    public String getStringValue() { return value; }
}
