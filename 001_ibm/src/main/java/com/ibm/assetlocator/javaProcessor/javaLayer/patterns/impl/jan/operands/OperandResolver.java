/*
 * Runs the used-values data flow analysis over one method and turns its use points into a
 * ResolvedInvocationStructure. Each public entry configures a UVInfoBuilder with instruction
 * filters and builds the method's MethodUVInfo. It then calls computeInstruction, which makes one
 * Instruction per use point. computeOperand makes one Operand per operand position, and
 * computeResolvedOperands records each value that can reach that position. Any exception raised
 * during analysis is rethrown as an OperandException, so callers handle a single checked failure
 * type.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.toad.analyses.usedvalues.MethodUVInfo;
import com.ibm.toad.analyses.usedvalues.UVConstant;
import com.ibm.toad.analyses.usedvalues.UVInfoBuilder;
import com.ibm.toad.analyses.usedvalues.UVInvokeResult;
import com.ibm.toad.analyses.usedvalues.UsePoint;
import com.ibm.toad.analyses.usedvalues.UsedValue;
import com.ibm.toad.analyses.usedvalues.utils.CodePoint;
import com.ibm.toad.analyses.usedvalues.utils.OpcodeFilter;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;

/**
 * This class drives the analysis of the method based on the data flow analysis API.
 */
public class OperandResolver {

    /**
     * Both arguments must be non-null, checked through AssertUtil.pre before any analysis is
     * built.
     */
    public static ResolvedInvocationStructure resolveOperand(ClassFile classfile, MethodInfo method) throws OperandException {
        AssertUtil.pre(classfile != null);
        AssertUtil.pre(method != null);

        ResolvedInvocationStructure structure = new ResolvedInvocationStructure();

        try {
            UVInfoBuilder builder = new UVInfoBuilder();
            // Selects which instructions the analysis reports. computeInstruction relies on this,
            // because it reads an invoked method id from every use point.
            builder.setInstructionFilter(OpcodeFilter.INVOKE_FILTER);

            MethodUVInfo methodInfo = builder.buildMethodUVInfo(classfile, method);
            computeInstruction(methodInfo, structure);
        } catch (Exception e) {
            throw new OperandException(e);
        }
        return structure;
    }

    /**
     * Same flow as resolveOperand, with an extra TargetClassFilter built from targetSignature.
     */
    public static ResolvedInvocationStructure resolveOperandFiltered(ClassFile classfile, MethodInfo method, String targetSignature) throws OperandException {
        AssertUtil.pre(classfile != null);
        AssertUtil.pre(method != null);

        ResolvedInvocationStructure structure = new ResolvedInvocationStructure();

        try {
            UVInfoBuilder builder = new UVInfoBuilder();
            builder.setInstructionFilter(OpcodeFilter.INVOKE_FILTER);
            // TargetClassFilter.isRegistered accepts only invoke opcodes whose invoked method id
            // equals the converted targetSignature.
            builder.setInstructionFilter(new TargetClassFilter(targetSignature));

            MethodUVInfo methodInfo = builder.buildMethodUVInfo(classfile, method);
            computeInstruction(methodInfo, structure);
        } catch (Exception e) {
            throw new OperandException(e);
        }
        return structure;
    }

    private static void computeInstruction(MethodUVInfo methodInfo, ResolvedInvocationStructure structure) {

        for (UsePoint.Iterator usePointIt = methodInfo.getAllUsePoints().getUsePointIterator(); usePointIt.hasNext(); ) {
            UsePoint usePoint = usePointIt.next();
            ResolvedInvocationStructure.Instruction instruction
                = new ResolvedInvocationStructure.Instruction();
            // The instruction is added to the structure before it is filled. The list holds the
            // reference, so the setters that follow still show up in the result.
            structure.addInstruction(instruction);
            instruction.setOffset(usePoint.getOffset());
            // The id of the called method is turned back into Java form with Utils.MID2java, so
            // callers see the same notation they pass to resolveOperandFiltered.
            instruction.setTargetMethodSignature(Utils.MID2java(CodePoint.ContextParser.getInvokedMethodId(usePoint)));
            computeOperand(usePoint, instruction);
        }
    }

    private static void computeOperand(UsePoint usePoint, ResolvedInvocationStructure.Instruction instruction) {
        // The loop counter becomes the operand's index. For example, a call with a receiver and
        // two arguments yields three Operand entries, with indexes 0, 1 and 2, in that order.
        for (int i = 0; i < usePoint.getNumberOfOperands(); i++) {
            UsedValue.Iterator operandIt = usePoint.getOperand(i).getUVIterator();
            ResolvedInvocationStructure.Operand operand
                = new ResolvedInvocationStructure.Operand();
            instruction.addOperand(operand);
            operand.setIndex(i);
            computeResolvedOperands(operandIt, operand);
        }
    }

    /**
     * Each value the analysis can deliver to this operand becomes one ResolvedOperand. An iterator
     * with no values leaves the operand's list empty.
     */
    private static void computeResolvedOperands(UsedValue.Iterator operandIt, ResolvedInvocationStructure.Operand operand) {
        while (operandIt.hasNext()) {
            ResolvedInvocationStructure.ResolvedOperand resolvedOperand = new ResolvedInvocationStructure.ResolvedOperand();
            operand.addResolvedOperand(resolvedOperand);
            UsedValue rOperand = operandIt.next();

            // A constant keeps its string form. An invoke result keeps the Java signature of the
            // method that produced it. Any other value is marked OTHER and its value stays null,
            // because setValue is never called.
            if (rOperand instanceof UVConstant) {
                resolvedOperand.setCategory(ResolvedInvocationStructure.ResolvedOperand.CONST_VALUE);
                resolvedOperand.setValue(((UVConstant)rOperand).getStringValue());
            } else if (rOperand instanceof UVInvokeResult) {
                resolvedOperand.setCategory(ResolvedInvocationStructure.ResolvedOperand.RETURN_VALUE);
                resolvedOperand.setValue(
                    Utils.MID2java(((UVInvokeResult) rOperand).getInvokedMethodId()));
            } else {
                resolvedOperand.setCategory(ResolvedInvocationStructure.ResolvedOperand.OTHER);
            }
        }
    }
}
