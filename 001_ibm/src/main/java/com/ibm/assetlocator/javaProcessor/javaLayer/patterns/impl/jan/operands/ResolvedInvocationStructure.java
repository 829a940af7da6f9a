/*
 * Holds the tree that OperandResolver builds: Instruction objects in the order they were added,
 * each with Operand objects, each with ResolvedOperand values. ReturnResolver uses an Operand on
 * its own. Mutators are package-private, so only classes in this package fill the tree, while the
 * public getters return the live lists themselves. Each toString walks its own level and appends
 * its children's output, nesting deeper levels with more tabs for a readable dump.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class captures the list of instructions of the method.
 *
 * Each instruction has a list of operands. Each operand corresponds to a list of result values
 * of the operand. Each such resolved operand can be either a const value or a return value
 * reference.
 */
public class ResolvedInvocationStructure {

    /**
     * Raw LinkedList of Instruction, in the order addInstruction was called; getInstructions hands
     * out this same list.
     */
    protected List instructions = null;

    public ResolvedInvocationStructure() {
        instructions = new LinkedList();
    }

    public List getInstructions() {
        return instructions;
    }

    void addInstruction(Instruction instruction) {
        instructions.add(instruction);
    }

    /**
     * Starts with a header and appends each instruction's dump, which in turn includes its
     * operands and their values.
     */
    public String toString() {
        String str = "\nStructure:";

        for (Iterator it = getInstructions().iterator(); it.hasNext();) {
            Instruction element = (Instruction) it.next();
            str = str + element.toString();
        }

        return str;
    }

    public static class Instruction {
        protected List operands = new LinkedList();
        /**
         * Offset reported by the analysis use point this instruction was built from.
         */
        protected int offset;
        protected String targetMethodSignature;

        public List getOperands() {
            return operands;
        }

        void addOperand(Operand operand) {
            operands.add(operand);
        }

        /**
         * An instruction at offset 5 with one constant operand "abc" prints an Instruction line
         * with "offset - 5", a Target line, "Operand: Index - 0" and then "[(const)abc]".
         */
        public String toString() {
            String str =
                "\n\n\tInstruction: offset - " + getOffset() + "\n\t\tTarget: " +
                getTargetMethodSignature();

            for (Iterator iterator = getOperands().iterator();
                    iterator.hasNext();) {
                Operand element = (Operand) iterator.next();
                str = str + element.toString();
            }

            return str;
        }

        public int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            this.offset = offset;
        }

        public String getTargetMethodSignature() {
            return targetMethodSignature;
        }

        void setTargetMethodSignature(String methodSignature) {
            this.targetMethodSignature = methodSignature;
        }
    }

    public static class Operand {
        protected List resolvedOperands = new LinkedList();
        /**
         * Position of the operand in the instruction, set from computeOperand's loop counter.
         * ReturnResolver never sets it, so it stays 0 there.
         */
        protected int index;

        public List getResolvedOperands() {
            return resolvedOperands;
        }

        void addResolvedOperand(ResolvedOperand resolvedOperand) {
            resolvedOperands.add(resolvedOperand);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("\n\t\tOperand: Index - " + getIndex());

            for (Iterator iterator = getResolvedOperands().iterator();
                    iterator.hasNext();) {
                ResolvedOperand element = (ResolvedOperand) iterator.next();
                sb.append(element.toString());
            }

            return sb.toString();
        }

        public int getIndex() {
            return index;
        }

        void setIndex(int index) {
            this.index = index;
        }
    }

    public static class ResolvedOperand {
        /**
         * Category codes set by the resolvers, one right after each ResolvedOperand is created.
         * The value 0 is never assigned by the code shown.
         */
        public final static int CONST_VALUE = 1;
        public final static int RETURN_VALUE = 2;
        public final static int OTHER = 3;
        protected int category;
        /**
         * Constant text for CONST_VALUE, the producing method's Java signature for RETURN_VALUE,
         * and null for OTHER.
         */
        protected String value;

        public int getCategory() {
            return category;
        }

        public String getValue() {
            return value;
        }

        void setCategory(int category) {
            this.category = category;
        }

        void setValue(String value) {
            this.value = value;
        }

        /**
         * OTHER, or any unknown category, prints without a value, because for that case the value
         * is null.
         */
        public String toString() {
            if (category == CONST_VALUE) {
                return "\n\t\t\t[(const)" + getValue() + "]";
            } else if (category == RETURN_VALUE) {
                return "\n\t\t\t[(ret From)" + getValue() + "]";
            } else {
                return "\n\t\t\t(Other)";
            }
        }
    }
}
