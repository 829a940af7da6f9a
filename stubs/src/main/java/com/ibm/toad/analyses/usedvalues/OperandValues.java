// Stands in for com.ibm.toad.analyses.usedvalues.OperandValues of the class-file analysis library
// (no registry serves it): the values that can reach one operand of an instruction.
package com.ibm.toad.analyses.usedvalues;

import java.util.List;

public class OperandValues {

    private final List<UsedValue> values;

    OperandValues(List<UsedValue> values) {
        this.values = values;
    }

    public UsedValue.Iterator getUVIterator() {
        return new UsedValue.Iterator(values.iterator());
    }
}
