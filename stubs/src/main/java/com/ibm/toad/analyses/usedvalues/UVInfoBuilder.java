// Stands in for com.ibm.toad.analyses.usedvalues.UVInfoBuilder of the class-file analysis library
// (no registry serves it): for each chosen instruction of a method, which instructions produced
// each operand it takes from the stack (through locals, dups and casts), as used values.
package com.ibm.toad.analyses.usedvalues;

import com.ibm.toad.analyses.usedvalues.utils.CodePoint;
import com.ibm.toad.analyses.usedvalues.utils.InstructionFilter;
import com.ibm.toad.analyses.usedvalues.utils.OpcodeFilter;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.jan.coreapi.MID;
import com.ibm.toad.jan.jbc.MethodFlow;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.analysis.SourceValue;

/**
 * Builds, for each instruction of a method that the filter accepts, a use point whose operands
 * list the values that can reach each stack slot, taken from the ASM SourceValue results that
 * MethodFlow gives. The producers of one operand are kept in instruction-list order with no
 * repeats. Each producer is sorted by kind: a constant becomes a UVConstant holding its text, NEW
 * and field reads become UVCreated, calls become UVInvokeResult, and anything else a plain OTHER
 * value. Instructions with a negative offset are skipped.
 */
public class UVInfoBuilder {

    private InstructionFilter filter = OpcodeFilter.TRUE_FILTER;

    public void setInstructionFilter(InstructionFilter filter) {
        this.filter = filter;
    }

    public MethodUVInfo buildMethodUVInfo(ClassFile cf, MethodInfo m) {
        filter.setMethod(m);
        MethodFlow f = new MethodFlow(m);
        Map<Integer, UsePoint> points = new TreeMap<Integer, UsePoint>();
        for (int i = 0; i < f.offset.length; i++) {
            if (f.offset[i] < 0) {
                continue;
            }
            CodePoint cp = new CodePoint(f.insns.get(i).getOpcode(), f.offset[i], invokedId(f.insns.get(i)));
            if (!filter.isRegistered(cp)) {
                continue;
            }
            SourceValue[] ops = f.operands(i);
            OperandValues[] values = new OperandValues[ops.length];
            for (int j = 0; j < ops.length; j++) {
                TreeMap<Integer, UsedValue> byIndex = new TreeMap<Integer, UsedValue>();
                for (AbstractInsnNode p : ops[j].insns) {
                    int k = f.insns.indexOf(p);
                    byIndex.put(k, value(p, f.offset[k]));
                }
                values[j] = new OperandValues(new ArrayList<UsedValue>(byIndex.values()));
            }
            points.put(f.offset[i], new UsePoint(cp, values));
        }
        return new MethodUVInfo(points);
    }

    /** The MID of the method a call instruction calls, null for any other instruction. */
    public static String invokedId(AbstractInsnNode insn) {
        if (!(insn instanceof MethodInsnNode)) {
            return null;
        }
        MethodInsnNode mi = (MethodInsnNode) insn;
        return MID.make(mi.owner, mi.name, mi.desc);
    }

    private static UsedValue value(AbstractInsnNode p, int offset) {
        int op = p.getOpcode();
        if (op == Opcodes.ACONST_NULL) {
            return new UVConstant(null);
        } else if (op >= Opcodes.ICONST_M1 && op <= Opcodes.ICONST_5) {
            return new UVConstant(String.valueOf(op - Opcodes.ICONST_0));
        } else if (op == Opcodes.LCONST_0 || op == Opcodes.LCONST_1) {
            return new UVConstant(String.valueOf((long) (op - Opcodes.LCONST_0)));
        } else if (op >= Opcodes.FCONST_0 && op <= Opcodes.FCONST_2) {
            return new UVConstant(String.valueOf((float) (op - Opcodes.FCONST_0)));
        } else if (op == Opcodes.DCONST_0 || op == Opcodes.DCONST_1) {
            return new UVConstant(String.valueOf((double) (op - Opcodes.DCONST_0)));
        } else if (op == Opcodes.BIPUSH || op == Opcodes.SIPUSH) {
            return new UVConstant(String.valueOf(((IntInsnNode) p).operand));
        } else if (op == Opcodes.LDC) {
            Object c = ((LdcInsnNode) p).cst;
            return new UVConstant(c instanceof Type ? ((Type) c).getClassName() : String.valueOf(c));
        } else if (op == Opcodes.NEW) {
            return new UVCreated(UsedValue.Category.NEW_OBJECT, offset);
        } else if (p instanceof MethodInsnNode) {
            return new UVInvokeResult(offset, invokedId(p));
        } else if (op == Opcodes.GETFIELD || op == Opcodes.GETSTATIC) {
            return new UVCreated(UsedValue.Category.FIELD_VALUE, offset);
        }
        return new UsedValue(UsedValue.Category.OTHER);
    }
}
