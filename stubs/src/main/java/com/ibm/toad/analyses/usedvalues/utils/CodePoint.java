// Stands in for com.ibm.toad.analyses.usedvalues.utils.CodePoint of the class-file analysis
// library (no registry serves it): an instruction of a method, its opcode and offset, and for a
// call the id (MID) of the called method.
package com.ibm.toad.analyses.usedvalues.utils;

public class CodePoint {

    public static class ContextParser {
        public static String getInvokedMethodId(CodePoint cp) {
            return cp.mid;
        }
    }

    private final int opcode;
    private final int offset;
    private final String mid;

    public CodePoint(int opcode, int offset, String mid) {
        this.opcode = opcode;
        this.offset = offset;
        this.mid = mid;
    }

    public int getOpcode() { return opcode; }
    public int getOffset() { return offset; }
}
