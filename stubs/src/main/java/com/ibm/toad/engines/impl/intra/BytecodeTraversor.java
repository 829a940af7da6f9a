// Stands in for com.ibm.toad.engines.impl.intra.BytecodeTraversor of the class-file analysis
// library (no registry serves it): walks a method's bytecode in offset order and calls the
// visitor for each instruction and for each call and field access.
package com.ibm.toad.engines.impl.intra;

import com.ibm.toad.cfparse.ConstantPool;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.attributes.CodeAttrInfo;
import com.ibm.toad.cfparse.instruction.ImmutableCodeSegment;
import com.ibm.toad.cfparse.utils.ByteArray;
import com.ibm.toad.cfparse.utils.CPUtils;
import com.ibm.toad.engines.coreapi.intra.Instructions;
import com.ibm.toad.jan.coreapi.MID;
import org.objectweb.asm.Opcodes;

public class BytecodeTraversor {

    private final ConstantPool cp;
    private final MethodInfo method;

    public BytecodeTraversor(ConstantPool cp, MethodInfo method) {
        this.cp = cp;
        this.method = method;
    }

    public void traverse(Instructions.Visitor v) {
        CodeAttrInfo code = (CodeAttrInfo) method.getAttrs().get("Code");
        if (code == null) {
            return;
        }
        byte[] b = code.getCode();
        ImmutableCodeSegment seg = new ImmutableCodeSegment(b);
        for (int j = 0; j < seg.getNumInstructions(); j++) {
            int off = seg.getOffset(j);
            int op = b[off] & 0xFF;
            v.preInstruction(op, off, j + 1 < seg.getNumInstructions() ? seg.getOffset(j + 1) : b.length);
            if (op < Opcodes.GETSTATIC || op > Opcodes.INVOKEINTERFACE) {
                continue;
            }
            String[] r = cp.getRef(ByteArray.getShortAtOffset(b, off + 1));
            String fieldId = CPUtils.internal2java(r[0]) + "." + r[1];
            String type = CPUtils.internal2java(r[2]);
            String mid = MID.make(r[0], r[1], r[2]);
            switch (op) {
                case Opcodes.GETSTATIC: v.visit_getstatic(fieldId, type); break;
                case Opcodes.PUTSTATIC: v.visit_putstatic(fieldId, type); break;
                case Opcodes.GETFIELD: v.visit_getfield(fieldId, type); break;
                case Opcodes.PUTFIELD: v.visit_putfield(fieldId, type); break;
                case Opcodes.INVOKEVIRTUAL: v.visit_invokevirtual(mid); break;
                case Opcodes.INVOKESPECIAL: v.visit_invokespecial(mid); break;
                case Opcodes.INVOKESTATIC: v.visit_invokestatic(mid); break;
                default: v.visit_invokeinterface(mid); break;
            }
        }
    }
}
