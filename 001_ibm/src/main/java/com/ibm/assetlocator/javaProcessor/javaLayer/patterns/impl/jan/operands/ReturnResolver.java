/*
 * Collects the values a method can return, using the same used-values analysis as OperandResolver.
 * It sets RETURNS_FILTER, so the use points are the method's return instructions. The values
 * reaching every return are merged into one flat Operand. Which return produced a value is
 * therefore not kept, and the operand's index stays at its default of 0. Analysis failures are
 * rethrown as OperandException.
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
import com.ibm.toad.analyses.usedvalues.utils.OpcodeFilter;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;

public class ReturnResolver {

    /**
     * Both arguments must be non-null, checked through AssertUtil.pre.
     */
    public static ResolvedInvocationStructure.Operand resolveReturn(ClassFile classfile, MethodInfo method) throws OperandException {
        AssertUtil.pre(classfile != null);
        AssertUtil.pre(method != null);

        ResolvedInvocationStructure.Operand operand = new ResolvedInvocationStructure.Operand();

        try {
            UVInfoBuilder builder = new UVInfoBuilder();
            builder.setInstructionFilter(OpcodeFilter.RETURNS_FILTER);

            MethodUVInfo methodInfo = builder.buildMethodUVInfo(classfile, method);
            computeOperand(methodInfo, operand);
        } catch (Exception e) {
            throw new OperandException(e);
        }
        return operand;
    }

    private static void computeOperand(MethodUVInfo methodInfo,
                                ResolvedInvocationStructure.Operand operand) {

        for (UsePoint.Iterator usePointIt =
                     methodInfo.getAllUsePoints().getUsePointIterator();
             usePointIt.hasNext();) {
            UsePoint usePoint = usePointIt.next();
            // Only operand 0 is read: the value the return instruction takes. Values from each
            // return are appended to the same operand.
            UsedValue.Iterator operandIt = usePoint.getOperand(0).getUVIterator();
            computeResolvedOperands(operandIt, operand);
        }
    }

    private static void computeResolvedOperands(UsedValue.Iterator operandIt,
                                         ResolvedInvocationStructure.Operand operand) {

        // Classifies values exactly as OperandResolver does: constants keep their text, invoke
        // results keep the Java signature, and anything else is OTHER with a null value.
        while (operandIt.hasNext()) {
            ResolvedInvocationStructure.ResolvedOperand resolvedOperand =
                new ResolvedInvocationStructure.ResolvedOperand();
            operand.addResolvedOperand(resolvedOperand);

            UsedValue rOperand = operandIt.next();

            if (rOperand instanceof UVConstant) {
                resolvedOperand.setCategory(ResolvedInvocationStructure.ResolvedOperand.CONST_VALUE);
                resolvedOperand.setValue(((UVConstant) rOperand).getStringValue());
            } else if (rOperand instanceof UVInvokeResult) {
                resolvedOperand.setCategory(ResolvedInvocationStructure.ResolvedOperand.RETURN_VALUE);
                resolvedOperand.setValue(Utils.MID2java(((UVInvokeResult) rOperand).getInvokedMethodId()));
            } else {
                resolvedOperand.setCategory(ResolvedInvocationStructure.ResolvedOperand.OTHER);
            }
        }
    }
}
