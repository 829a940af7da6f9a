/*
 * Builds the concrete result of a pattern match: a scope, the matched Pattern and an
 * InstructionsSequenceImpl of matched instructions, rendered as text or as DOM XML. Each nested
 * class holds the pattern element it matched through FoundPatternInfoElemImpl; invocations and
 * sequences copy their lists into Vectors and hand out a fresh enumeration on every call, so they
 * can be walked repeatedly. XML is written top-down: getXml creates a FoundPattern element, each
 * invocation adds an Invocation child, and each operand adds an Operand element with Resolution
 * children.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FoundPatternInfoImpl extends FoundPatternInfoElemImpl implements FoundPatternInfo
{
	private Scope scope;
	/**
	 * Wrapped in a new enumeration on each getInstructionsSequence call.
	 */
	private InstructionsSequenceImpl sequence;
	
	/**
	 * One operand of a matched invocation: its position, a type code from Pattern.Operand and its
	 * resolved values, which are kept by reference, not copied, so later changes to the caller's
	 * list show here.
	 */
	public static class OperandImpl extends FoundPatternInfoElemImpl implements Operand
	{
		private int index;
		private int type;
		private List resolutions;
		
		public OperandImpl(Pattern.Operand operandPattern, int index, int type, List resolutions)
		{
			super(operandPattern);
			this.index = index;
			this.type = type;
			this.resolutions = resolutions;
		}
		
		/**
		 * getPatternElement returns null for operands built this way.
		 */
		public OperandImpl(int index, int type, List resolutions)
		{
			this(null, index, type, resolutions);
		}
		
		public int getIndex()
		{
			return index;
		}
		
		public int getType()
		{
			return type;
		}
		
		/**
		 * Codes outside 0..8, such as 9, give "unknown!!!", which also becomes the XML Type
		 * attribute.
		 */
		public String getTypeName()
		{
			switch (type)
			{
				case Pattern.Operand.BYTE_TYPE : return "byte";
				case Pattern.Operand.SHORT_TYPE : return "short";
				case Pattern.Operand.INT_TYPE : return "int";
				case Pattern.Operand.LONG_TYPE : return "long";
				case Pattern.Operand.FLOAT_TYPE : return "float";
				case Pattern.Operand.DOUBLE_TYPE : return "double";
				case Pattern.Operand.CHAR_TYPE : return "char";
				case Pattern.Operand.BOOLEAN_TYPE : return "boolean";
				case Pattern.Operand.STRING_TYPE : return "String";
				default : return  "unknown!!!";
			}
		}
		
		/**
		 * An empty list counts as unresolved, like null, so both print "was not resolved !" and
		 * get the fallback XML resolution.
		 */
		public boolean wasResolved()
		{
			return (resolutions != null && !resolutions.isEmpty());
		}
		
		public List getResolutions()
		{
			return resolutions;
		}
        
        /**
         * Fields are indented six spaces, deeper than the three used for instruction fields, so
         * operands nest under their invocation in the text dump; resolutions are indented twelve.
         */
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            final String stringOffset = "      ";
            
            sb.append("\n").append(stringOffset).append("index: ").append(index);
            sb.append("\n").append(stringOffset).append("type: ").append(getTypeName());
            if (wasResolved())
            {
                sb.append("\n").append(stringOffset).append("resolutions: ");
                
                for (Iterator results = resolutions.iterator(); results.hasNext();)
                    sb.append("\n").append(stringOffset).append(stringOffset).append(results.next().toString());
            }
            else
                sb.append("\n").append(stringOffset).append("was not resolved !");
            
            return sb.toString();
        }

		/**
		 * Appends one Operand element with Index and Type attributes; each resolution becomes a
		 * Resolution child whose Result is its toString. An unresolved operand still gets one
		 * Resolution child holding a MsgMgr message, so every Operand has at least one.
		 */
		public void getXml(Document doc, Element element)
		{
			Element operandElem = doc.createElement(OPERAND);
			operandElem.setAttribute(INDEX, Integer.toString(index));
			operandElem.setAttribute(TYPE, getTypeName());
			if (wasResolved())
			{
				for (Iterator results = resolutions.iterator(); results.hasNext();)
				{
					Element resolutionElem = doc.createElement(RESOLUTION);
					resolutionElem.setAttribute(RESULT, results.next().toString());
					operandElem.appendChild(resolutionElem);
				}
			}
			else
			{
				Element resolutionElem = doc.createElement(RESOLUTION);
				resolutionElem.setAttribute(RESULT, MsgMgr.dmh7425i().toString());
				operandElem.appendChild(resolutionElem);
			}
			element.appendChild(operandElem);
		}
	}

	/**
	 * nextOperand casts, so the wrapped enumeration must yield only Operand objects or a
	 * ClassCastException follows.
	 */
	public static class OperandsImpl extends FoundPatternElemsImpl implements Operands
	{		
		OperandsImpl(Enumeration operands)
		{
			super(operands);
		}

		public Operand nextOperand()
		{
			return (Operand)nextElement();
		}
	}
	
	/**
	 * Base for matched instructions, recording where the match sits: class and method names, their
	 * type-graph and call-graph nodes, and the offset.
	 */
	public static abstract class InstructionImpl extends FoundPatternInfoElemImpl implements Instruction
	{
		private String containingClass;
		private String containingMethod;
		private TypeNode containingClassInGraph;
		private CallGraphNode containingMethodInGraph;
		private int offset;
		
		public InstructionImpl(Pattern.Instruction instrPattern,
							   String containingClass,
							   String containingMethod,
							   TypeNode containingClassIG,
							   CallGraphNode containingMethodIG,
							   int offset)
		{
			super(instrPattern);
			this.containingClass = containingClass;
			this.containingMethod = containingMethod;
			this.containingClassInGraph = containingClassIG;
			this.containingMethodInGraph = containingMethodIG;
			this.offset = offset;
		}
		
		public InstructionImpl(String containingClass,
							   String containingMethod,
							   TypeNode containingClassIG,
							   CallGraphNode containingMethodIG,
							   int offset)
		{
			this(null, containingClass, containingMethod, containingClassIG, containingMethodIG, offset);			
		}
		
		public String getContainingClass()
		{
			return containingClass;
		}
		
		public String getContainingMethod()
		{
			return containingMethod;
		}
		
		public int getOffset()
		{
			return offset;
		}	
		
		public TypeNode getContainingClassInGraph()
		{
			return containingClassInGraph;
		}
		
		public CallGraphNode getContainingMethodInGraph()
		{
			return containingMethodInGraph;
		}	
		
		/**
		 * Lines are indented three spaces; InvocationImpl appends its own fields after these.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			final String stringOffset = "   ";
			
			sb.append("\n").append(stringOffset).append("name: ").append(getName());
			sb.append("\n").append(stringOffset).append("containingClass: ").append(containingClass);
			sb.append("\n").append(stringOffset).append("containingMethod: ").append(containingMethod);
			sb.append("\n").append(stringOffset).append("offset: ").append(offset);
			
			return sb.toString();
		}

		/**
		 * Sets attributes on the element it is given instead of creating one, so a subclass must
		 * create and pass its own; InvocationImpl passes its Invocation element.
		 */
		public void getXml(Document doc, Element element)
		{
			element.setAttribute(NAME, getName());
			element.setAttribute(CONTAINING_CLASS, containingClass);
			element.setAttribute(CONTAINING_METHOD, containingMethod);
			element.setAttribute(OFFSET, Integer.toString(offset));
		}
	}

	/**
	 * A matched method call: the most specific target class found, the method signature and the
	 * operands in order.
	 */
	public static class InvocationImpl extends InstructionImpl implements Invocation
	{	
		private String mostSpecificTarget;
		private String methodSignature;
		private Vector operands;
		
		public InvocationImpl(Pattern.Instruction invPattern,
							  String containingClass,
							  String containingMethod,
							  int offset,
							  String mostSpecificTarget,
							  String methodSignature,
							  List operands,
							  TypeNode containingClassIG,
							  CallGraphNode containingMethodIG)
		{	
			super(invPattern, containingClass, containingMethod, containingClassIG, containingMethodIG, offset);	
			this.mostSpecificTarget = mostSpecificTarget;
			this.methodSignature = methodSignature;
			// Copies the operand list so the caller may reuse it; a null list throws
			// NullPointerException here.
			this.operands = new Vector(operands.size());
			this.operands.addAll(operands);
		}
		
		public String getTargetClass()
		{
			return mostSpecificTarget;
		}
		
		public String getMethodSignature()
		{
			return methodSignature;
		}
		
		/**
		 * A new enumeration each time lets toString and getXml each walk every operand from the
		 * start.
		 */
		public Operands getOperands()
		{
			return new OperandsImpl(operands.elements());
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			final String stringOffset = "   ";
			
			sb.append(super.toString());
			sb.append("\n").append(stringOffset).append("methodSignature: ").append(methodSignature);
			sb.append("\n").append(stringOffset).append("mostSpecificTarget: ").append(mostSpecificTarget);
			
			sb.append("\n").append(stringOffset).append("operands: ");
			
			Operands opers = getOperands();
			while (opers.hasMoreElements())
				sb.append(opers.nextOperand().toString());
			
			return sb.toString();
		}
		
		/**
		 * Creates an Invocation element, fills the shared instruction attributes through
		 * super.getXml, adds its own two, appends it to the parent, then nests each operand inside
		 * it. Example: a call with two operands yields an Invocation with two Operand children.
		 */
		public void getXml(Document doc, Element element)
		{
			Element invocationElem = doc.createElement(INVOCATION);
			super.getXml(doc, invocationElem);
			invocationElem.setAttribute(METHOD_SIGNATURE, methodSignature);
			invocationElem.setAttribute(MOST_SPECIFIC_TARGET, mostSpecificTarget);
			element.appendChild(invocationElem);
			
			Operands opers = getOperands();
			while (opers.hasMoreElements())
				opers.nextOperand().getXml(doc, invocationElem);
		}
	}
	
	/**
	 * Ordered matched instructions in a Vector; it is not an InstructionsSequence itself but hands
	 * one out.
	 */
	public static class InstructionsSequenceImpl extends FoundPatternInfoElemImpl
	{
		private Vector instructions;
		
		public InstructionsSequenceImpl(Pattern.InstructionsSequence seqPattern, List instructions)
		{
			super(seqPattern);
			this.instructions = new Vector(instructions.size());
			this.instructions.addAll(instructions);
		}
		
		public InstructionsSequenceImpl(List instructions)
		{
			this(null, instructions);
		}
		
		/**
		 * Each call gives a fresh enumeration named after this sequence's pattern element.
		 */
		InstructionsSequence getInstructionsSequence()
		{
			return new InstSeqEnumeration(getName(), instructions.elements());
		}
		 
		/**
		 * Serves as the InstructionsSequence view; its name is fixed when it is created.
		 */
		static class InstSeqEnumeration extends FoundPatternElemsImpl implements InstructionsSequence
		{
			private String name;
		
			InstSeqEnumeration(String name, Enumeration instSequence)
			{
				super(instSequence);
				this.name = name;
			}
			
			public String getName()
			{
				return name;
			}
			
			public Instruction nextInstruction()
			{
				return (Instruction)nextElement();
			}
			
			/**
			 * Always throws; the XML for a match comes from FoundPatternInfoImpl.getXml walking
			 * the instructions.
			 */
			public void getXml(Document doc, Element element)
			{
				throw new RuntimeException("should Not be called");
			}
		}
	}
	
	/**
	 * The pattern becomes the pattern element, so getName gives the pattern's name and getPattern
	 * casts it back.
	 */
	public FoundPatternInfoImpl(Scope scope, Pattern pattern, InstructionsSequenceImpl sequence)
	{
		super(pattern);
		this.scope = scope;
		this.sequence = sequence;
	}
	
	public Scope getScope()
	{
		return this.scope;
	}
	
	public Pattern getPattern()
	{
		return (Pattern)getPatternElement();
	}
	
	public InstructionsSequence getInstructionsSequence()
	{
		return sequence.getInstructionsSequence();
	}
	
	/**
	 * A header line with the pattern name, then each instruction's toString on a new line.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("instance of pattern: ").append(getName());
		InstructionsSequence seq = getInstructionsSequence();
		while (seq.hasMoreElements())
			sb.append("\n").append(seq.nextInstruction().toString());
		
		return sb.toString();
	}

	/**
	 * Creates a FoundPattern element with Name and PatternId attributes, where id 3 gives
	 * PatternId "3", and lets each instruction add its content. The element is returned without
	 * being appended, so the caller must attach it.
	 */
	public Element getXml(Document doc, Node element, int id)
	{
		Element patternElem = doc.createElement(FOUND_PATTERN);
		patternElem.setAttribute(NAME, getName());
		patternElem.setAttribute(PATTERN_ID, Integer.toString(id));
		InstructionsSequence seq = getInstructionsSequence();
		while (seq.hasMoreElements())
			seq.nextInstruction().getXml(doc, patternElem);
		
		return patternElem;
	}
	/**
	 * Uses only the first instruction's containing class, checked as non-blank through AssertUtil,
	 * and returns it trimmed. An empty sequence fails here, since an exhausted Vector enumeration
	 * throws NoSuchElementException.
	 */
	public String getClassName()
	{
		Instruction inst = getInstructionsSequence().nextInstruction();
		String className = inst.getContainingClass();
		AssertUtil.doAssert(className != null && !className.trim().equals(""));
		
		return className.trim();
	}
}
