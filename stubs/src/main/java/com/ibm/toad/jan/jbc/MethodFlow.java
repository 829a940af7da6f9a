// Part of the stand-in for the class-file analysis library com.ibm.toad (no registry serves it):
// the data flow of one method, shared by the control-flow graph, the used values and the
// receiver types. ASM's Analyzer does the work; values carry the instructions that produced them
// through loads, stores, dups and casts.
package com.ibm.toad.jan.jbc;

import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.attributes.CodeAttrInfo;
import com.ibm.toad.cfparse.instruction.ImmutableCodeSegment;
import java.util.ArrayList;
import java.util.List;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.Frame;
import org.objectweb.asm.tree.analysis.SourceInterpreter;
import org.objectweb.asm.tree.analysis.SourceValue;

public class MethodFlow {

    public final InsnList insns;
    /** Bytecode offset per instruction index, -1 for labels, line numbers and frames. */
    public final int[] offset;
    /** The frame before each instruction, null where it is never reached. */
    public final Frame<SourceValue>[] frames;
    public final List<List<Integer>> succ = new ArrayList<List<Integer>>();
    public final List<List<Integer>> excSucc = new ArrayList<List<Integer>>();

    public MethodFlow(MethodInfo m) {
        MethodNode mn = m.getMethodNode();
        insns = mn.instructions;
        int n = insns.size();
        CodeAttrInfo code = (CodeAttrInfo) m.getAttrs().get("Code");
        ImmutableCodeSegment seg = new ImmutableCodeSegment(code == null ? new byte[0] : code.getCode());
        offset = new int[n];
        for (int i = 0, j = 0; i < n; i++) {
            offset[i] = insns.get(i).getOpcode() >= 0 ? seg.getOffset(j++) : -1;
            succ.add(new ArrayList<Integer>());
            excSucc.add(new ArrayList<Integer>());
        }
        Analyzer<SourceValue> a = new Analyzer<SourceValue>(new PassThrough()) {
            protected void newControlFlowEdge(int i, int s) {
                succ.get(i).add(s);
            }

            protected boolean newControlFlowExceptionEdge(int i, int s) {
                excSucc.get(i).add(s);
                return true;
            }
        };
        try {
            frames = a.analyze(m.getClassFile().getClassNode().name, mn);
        } catch (AnalyzerException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether instruction i is a real instruction that is reached. */
    public boolean isReached(int i) {
        return offset[i] >= 0 && frames[i] != null;
    }

    /** The first real instruction at or after index i. */
    public int real(int i) {
        while (i < offset.length && offset[i] < 0) {
            i++;
        }
        return i;
    }

    public int indexOfOffset(int off) {
        for (int i = 0; i < offset.length; i++) {
            if (offset[i] == off) {
                return i;
            }
        }
        return -1;
    }

    /** The values instruction i takes from the stack, deepest first; none where it is not reached. */
    public SourceValue[] operands(int i) {
        AbstractInsnNode insn = insns.get(i);
        int op = insn.getOpcode();
        int k = 0;
        if (insn instanceof MethodInsnNode) {
            k = Type.getArgumentTypes(((MethodInsnNode) insn).desc).length + (op == Opcodes.INVOKESTATIC ? 0 : 1);
        } else if (op == Opcodes.PUTFIELD) {
            k = 2;
        } else if (op == Opcodes.PUTSTATIC || op == Opcodes.GETFIELD || op == Opcodes.ATHROW
                   || (op >= Opcodes.IRETURN && op <= Opcodes.ARETURN)) {
            k = 1;
        }
        Frame<SourceValue> f = frames[i];
        SourceValue[] v = new SourceValue[k];
        for (int j = 0; j < k; j++) {
            v[j] = f == null ? new SourceValue(1) : f.getStack(f.getStackSize() - k + j);
        }
        return v;
    }

    private static class PassThrough extends SourceInterpreter {
        PassThrough() {
            super(Opcodes.ASM9);
        }

        public SourceValue copyOperation(AbstractInsnNode insn, SourceValue value) {
            return value;
        }

        public SourceValue unaryOperation(AbstractInsnNode insn, SourceValue value) {
            return insn.getOpcode() == Opcodes.CHECKCAST ? value : super.unaryOperation(insn, value);
        }
    }
}
