// Stands in for com.ibm.toad.analyses.usedvalues.utils.OpcodeFilter of the class-file analysis
// library (no registry serves it): filters by opcode range.
package com.ibm.toad.analyses.usedvalues.utils;

import com.ibm.toad.cfparse.MethodInfo;
import org.objectweb.asm.Opcodes;

public class OpcodeFilter implements InstructionFilter {

    public static final InstructionFilter TRUE_FILTER = new OpcodeFilter(0, 255);
    /** invokevirtual, invokespecial, invokestatic, invokeinterface. */
    public static final InstructionFilter INVOKE_FILTER = new OpcodeFilter(Opcodes.INVOKEVIRTUAL, Opcodes.INVOKEINTERFACE);
    /** The returns of a value: ireturn to areturn. */
    public static final InstructionFilter RETURNS_FILTER = new OpcodeFilter(Opcodes.IRETURN, Opcodes.ARETURN);

    private final int from;
    private final int to;

    private OpcodeFilter(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public boolean isRegistered(CodePoint cp) {
        return cp.getOpcode() >= from && cp.getOpcode() <= to;
    }

    public void setMethod(MethodInfo method) {
    }
}
