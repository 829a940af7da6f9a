// Stands in for com.ibm.toad.engines.coreapi.intra.Instructions of the class-file analysis library
// (no registry serves it): only its Visitor, called per bytecode instruction by
// BytecodeTraversor. Method ids are MIDs; field ids "<class>.<name>", field types in Java form.
package com.ibm.toad.engines.coreapi.intra;

public class Instructions {

    public static class Visitor {
        public void preInstruction(int opcode, int offset, int postOffset) { }
        public void visit_invokeinterface(String methodId) { }
        public void visit_invokespecial(String methodId) { }
        public void visit_invokestatic(String methodId) { }
        public void visit_invokevirtual(String methodId) { }
        public void visit_getfield(String fieldId, String fieldType) { }
        public void visit_getstatic(String fieldId, String fieldType) { }
        public void visit_putfield(String fieldId, String fieldType) { }
        public void visit_putstatic(String fieldId, String fieldType) { }
    }
}
