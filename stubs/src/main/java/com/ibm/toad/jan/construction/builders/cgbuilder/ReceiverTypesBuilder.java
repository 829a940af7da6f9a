// Stands in for com.ibm.toad.jan.construction.builders.cgbuilder.ReceiverTypesBuilder of the
// class-file analysis library (no registry serves it): the possible types of the receiver of a
// call in the class last processed. A receiver made only by "new" has those exact types; any
// other receiver has the call's owner class and its subtypes.
package com.ibm.toad.jan.construction.builders.cgbuilder;

import com.ibm.toad.analyses.type.Types;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.utils.CPUtils;
import com.ibm.toad.jan.coreapi.MID;
import com.ibm.toad.jan.jbc.MethodFlow;
import java.util.HashMap;
import java.util.Map;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.analysis.SourceValue;

public class ReceiverTypesBuilder {

    private ClassFile current;
    private final Map<String, MethodFlow> flows = new HashMap<String, MethodFlow>();

    public ReceiverTypesBuilder(Object config, Object info) {
    }

    public void pre() {
        flows.clear();
    }

    public void process(Object info, ClassFile cf) {
        current = cf;
        flows.clear();
    }

    /** Null where the method or call is unknown, or the call has no receiver. */
    public Types getReceiverTypes(String mid, int offset) {
        MethodFlow f = flows.get(mid);
        for (int i = 0; f == null && i < current.getMethods().length(); i++) {
            MethodInfo m = current.getMethods().get(i);
            if (MID.getMID(current, m).equals(mid)) {
                flows.put(mid, f = new MethodFlow(m));
            }
        }
        int i = f == null ? -1 : f.indexOfOffset(offset);
        if (i < 0 || !(f.insns.get(i) instanceof MethodInsnNode) || f.insns.get(i).getOpcode() == Opcodes.INVOKESTATIC) {
            return null;
        }
        SourceValue receiver = f.operands(i)[0];
        boolean allNew = !receiver.insns.isEmpty();
        for (AbstractInsnNode p : receiver.insns) {
            allNew &= p.getOpcode() == Opcodes.NEW;
        }
        Types types = new Types();
        if (!allNew) {
            types.add(CPUtils.internal2java(((MethodInsnNode) f.insns.get(i)).owner), false);
            return types;
        }
        for (AbstractInsnNode p : receiver.insns) {
            types.add(CPUtils.internal2java(((TypeInsnNode) p).desc), true);
        }
        return types;
    }
}
