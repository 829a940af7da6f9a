// Stands in for com.ibm.toad.analyses.usedvalues.UsePoint of the class-file analysis library (no
// registry serves it): an instruction with the values of the operands it takes from the stack
// (deepest first: the receiver of a call is operand 0).
package com.ibm.toad.analyses.usedvalues;

import com.ibm.toad.analyses.usedvalues.utils.CodePoint;

public class UsePoint extends CodePoint {

    public static class Iterator {
        private final java.util.Iterator<UsePoint> it;

        Iterator(java.util.Iterator<UsePoint> it) { this.it = it; }
        public boolean hasNext() { return it.hasNext(); }
        public UsePoint next() { return it.next(); }
    }

    private final OperandValues[] operands;

    UsePoint(CodePoint cp, OperandValues[] operands) {
        super(cp.getOpcode(), cp.getOffset(), ContextParser.getInvokedMethodId(cp));
        this.operands = operands;
    }

    public OperandValues getOperand(int i) { return operands[i]; }
    public int getNumberOfOperands() { return operands.length; }
}
