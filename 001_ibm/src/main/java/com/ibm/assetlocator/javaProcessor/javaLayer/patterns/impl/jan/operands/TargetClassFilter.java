/*
 * An instruction filter for the used-values analysis that accepts only invoke instructions calling
 * one specific method. The constructor converts the Java-style signature to a method id once, and
 * isRegistered compares that id with the one parsed from each invoke code point.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.toad.analyses.usedvalues.utils.CodePoint;
import com.ibm.toad.analyses.usedvalues.utils.InstructionFilter;
import com.ibm.toad.cfparse.MethodInfo;

public class TargetClassFilter implements InstructionFilter {

    protected String mid;

    public TargetClassFilter(String methodSignature) {
        mid = Utils.java2MID(methodSignature);
    }

    public boolean isRegistered(CodePoint codePoint) {
        int opcode = codePoint.getOpcode();

        // 182 invokevirtual, 185 invokeinterface, 184 invokestatic, 183 invokespecial
        if ((opcode != 182)
            && (opcode != 185)
            && (opcode != 184)
            && (opcode != 183)) {
            return false;
        } else {
            String target = CodePoint.ContextParser.getInvokedMethodId(
                codePoint);

            // Non-invoke opcodes return false above, so the invoked method id is only parsed for
            // invoke instructions.
            return mid.equals(target);
        }
    }

    /**
     * Left empty, because the decision depends only on the code point and the stored id, not on
     * the method being analysed.
     */
    public void setMethod(MethodInfo method) {
    }
}
