/*
 * Describes one match of a Pattern in scanned code: the scope, the pattern matched and the ordered
 * instructions that matched it, each able to write itself into a DOM document. The nested types
 * mirror those in Pattern; invocations carry their target class, method signature and operands,
 * and operands carry their type code and resolved values. Every part extends FoundPatternInfoElem,
 * so it has a name and links back to its pattern element.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns;

import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;

import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface FoundPatternInfo extends FoundPatternInfoElem
{
	public Scope getScope();
	public Pattern getPattern();
	public InstructionsSequence getInstructionsSequence();
	/**
	 * Builds the element for this match, tagged with the given numeric id.
	 */
	public Element getXml(Document doc, Node parent, int id);
	public String getClassName();
	
	public interface InstructionsSequence extends Enumeration
	{
		public String getName();
		public Instruction nextInstruction();
		public void getXml(Document doc, Element parent);	
	}
	
	public interface Invocation extends Instruction
	{
		public String getTargetClass();
		public String getMethodSignature();
		public Operands getOperands();
		public void getXml(Document doc, Element parent);	
	}	
		
	public interface Instruction extends FoundPatternInfoElem
	{
		public String getContainingClass();
		public String getContainingMethod();
		public int getOffset();
		public TypeNode getContainingClassInGraph();
		public CallGraphNode getContainingMethodInGraph();
		public void getXml(Document doc, Element parent);	
	}
			
	public interface Operands extends java.util.Enumeration
	{
		public Operand nextOperand();	
	}

	public interface Operand extends FoundPatternInfoElem
	{
		public int getIndex();
		public int getType();
		/**
		 * Tells whether any value was resolved for this operand; getResolutions holds those
		 * values.
		 */
		public boolean wasResolved();
		public List getResolutions();
		public void getXml(Document doc, Element parent);
	}
}
