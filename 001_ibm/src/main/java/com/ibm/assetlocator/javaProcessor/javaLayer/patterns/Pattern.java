/*
 * Models a code pattern as a named sequence of instructions, with invocations whose callsites list
 * method signatures, target classes and expected operands. Every piece extends PatternElem, so it
 * carries a name, and each collection is an Enumeration with a typed next method. Callsite targets
 * can be added and removed, so a callsite's target set can change after construction. OperandTypes
 * maps the numeric operand codes to Java type names.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns;

import java.util.Enumeration;
import java.util.List;

public interface Pattern extends PatternElem
{
	public InstructionsSequence getInstructionsSequence();
	public List getInstructionsList();

	/**
	 * The sequence is itself a PatternElem, so it has a name of its own, unlike the plain
	 * Enumerations beside it.
	 */
	public interface InstructionsSequence extends Enumeration, PatternElem
	{
		public Instruction nextInstruction();
	}

	public interface Invocation extends Instruction
	{
		public String getUponInstructionName();
		public Instruction getUponInstruction();
		public Callsites getCallsites();		
		public ParamDependence[] getParamDependencies();
	}

	public interface Instruction extends PatternElem
	{
		public boolean isInstance(String className);
	}

	public interface Callsites extends Enumeration
	{
		public Callsite nextCallsite();
	}

	public interface Callsite extends PatternElem
	{
		public String getMethodSignature();
		public Targets getTargets();
		public Targets getImplementationTargets();
		public Operands getOperands();
		public boolean isInstance(String className);
		public void addTarget(String className, boolean implementsInterface);
		/**
		 * Adds a target with a method signature plus flags saying whether an existing target
		 * already covers it and whether it may be an implementation.
		 */
		public void addTarget(String className, String methodSig, boolean coveredByExistingTarget, boolean isPossibleImplementation);
		public void removeTarget(String className);
		public void removeTarget(Target target);
	}

	public interface ParamDependences extends Enumeration
	{
		public ParamDependence nextParamDependency();
	}

	public interface ParamDependence extends PatternElem
	{
		public String getOnName();
		public int getIndex();
	}
	
	public interface TargetDependences extends Enumeration
	{	
		public TargetDependence nextTargetDependency();
	}

	public interface TargetDependence extends PatternElem
	{
		public String getOnName();
	}

	public interface Targets extends Enumeration
	{
		public Target nextTarget();
	}

	public interface Target extends PatternElem
	{
		public String getClassName();
		public boolean isExact();
		public boolean isPossibleImplementation();
	}

	public interface Operands extends Enumeration
	{		
		public Operand nextOperand();
	}

	public static final class OperandTypes
	{
		/**
		 * Returns the Java name of an operand code; a code outside 0..8, such as 9 or -1, gives
		 * null, whereas OperandImpl.getTypeName gives a placeholder.
		 */
		public final static String getOperandType(int type)
		{
			switch (type)
			{
				case Operand.BYTE_TYPE : return "byte";
				case Operand.SHORT_TYPE : return "short";
				case Operand.INT_TYPE : return "int";
				case Operand.LONG_TYPE : return "long";
				case Operand.FLOAT_TYPE : return "float";
				case Operand.DOUBLE_TYPE : return "double";
				case Operand.CHAR_TYPE : return "char";
				case Operand.BOOLEAN_TYPE : return "boolean";
				case Operand.STRING_TYPE : return "String";
				default: return null;
			}
		}
	}
	
	/**
	 * Codes 0..8 must stay in step with OperandTypes and OperandImpl.getTypeName.
	 */
	public interface Operand extends PatternElem
	{
		public static final int BYTE_TYPE = 0;
		public static final int SHORT_TYPE = 1;
		public static final int INT_TYPE = 2;
		public static final int LONG_TYPE = 3;
		public static final int FLOAT_TYPE = 4;
		public static final int DOUBLE_TYPE = 5;
		public static final int CHAR_TYPE = 6;
		public static final int BOOLEAN_TYPE = 7;
		public static final int STRING_TYPE = 8;
		
		public int getIndex();
		public int getType(); 
	}
}
