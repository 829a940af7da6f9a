package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeGraphUtils;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.toad.analyses.type.Types;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.engines.coreapi.intra.Instructions;
import com.ibm.toad.jan.construction.builders.cgbuilder.ReceiverTypesBuilder;
import com.ibm.toad.jan.coreapi.MID;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Visitor that searches for Invocations for which mid is used for some pattern
 * instruction.
 * @see Instructions.Visitor
 */
class RelevantInvocationsLocator extends Instructions.Visitor
{
	/**
	 * Before visiting, giveSet must supply the output sets and setClass and setMethod must be
	 * called. The visit methods write into these fields directly.
	 */
	Hashtable midToInvPatterns;
	ReceiverTypesBuilder typeInfo;
	TypeGraph hg;
	
	ClassFile currentClass;
	MethodInfo currentMethod;
	int offset;

	Set relevantInvocations;
	Set putFields;
	Set getFields;

	/**
	 * Creates a new RelevantInvocationsLocator that gathers invocations
	 * using the preprocessed mid-to-invocationPattern map.
	 *
	 * @param midToInvPatterns pre-processed map
	 */
	RelevantInvocationsLocator(Hashtable midToInvPatterns, TypeGraph hg)
	{
		this.midToInvPatterns = midToInvPatterns;
		this.hg = hg;
		// pre() runs once here, while process() runs per class in setClass, so receiver types are
		// available only for the current class.
		typeInfo = new ReceiverTypesBuilder(null, null);
		typeInfo.pre();
	}

	/**
	 * Sets the class to be processed. 
	 * The method should be called before each class of the application starts processing.
	 * @param parsedClass is a class, which methods will be analyzed
	 */
	void setClass(ClassFile parsedClass)
	{
		currentClass = parsedClass;
		typeInfo.process(null, parsedClass);
	}

	/**
	 * Sets the method to be processed. 
	 * The method should be called before the CFG of each method of the class starts being processed.
	 * @param method is a method of a class that is being processed
	 * @throws JavaProcessorException if any problem occurs during the process process
	 */
	void setMethod(MethodInfo method) throws JavaProcessorException
	{
		currentMethod = method;
	}
	
	/**
	 * @param ri is a structure, that will be filled
	 * 		  with relevant invocation objects - class Invocation
	 * @param pFields is filled with the field writes found
	 * @param gFields is filled with the field reads found
	 */
	void giveSet(Set ri, Set pFields, Set gFields)
	{
		relevantInvocations = ri;
		putFields = pFields;
		getFields = gFields;
	}
	
	
	/**
	 * Records the offset of the instruction being visited.
	 */
	public void preInstruction(int iOpcode, int iOffset, int iPostOffset)
	{
		// This runs before each visit_ call, so field and invoke records carry the offset of their
		// own instruction.
		offset = iOffset;
	}

	// =========================================================================
	//   INVOKE BYTE CODES
	// =========================================================================

	public void visit_invokeinterface(String sMethodId) {
		visit_invoke(sMethodId);
	}

	public void visit_invokespecial(String sMethodId) {
		visit_invoke(sMethodId);
	}
	
	public void visit_invokestatic(String sMethodId) {
		visit_invoke(sMethodId);
	}

	public void visit_invokevirtual(String sMethodId) {
		visit_invoke(sMethodId);
	}

	/**
	 * Generic visitor for all invocation bytecodes.
	 * @param sMethodId is the id of the method being invoked as it appears
	 * in the instruction
	 */
	public void visit_invoke(String sMethodId) {

		String javaMid = Utils.MID2java(sMethodId);
		// The lookup succeeds only when the visited id, after MID2java, has the same form as the
		// keys built with Utils.constructMid.
		Set invsPattern = (Set)midToInvPatterns.get(javaMid);
		
		// Only if the called method could have been relevant - continue
		if(invsPattern != null)
		{
			Set relevantInvPatterns = new HashSet();
			filterRelevantInvsPatterns(offset, invsPattern, relevantInvPatterns);

			// An invocation is recorded only if at least one pattern survives receiver-type
			// filtering.
			if (!relevantInvPatterns.isEmpty()){
				relevantInvocations.add
					(new InvocationsGraph.Invocation(javaMid, offset, relevantInvPatterns));
			}
		}
	}
	
	/**
	 * Filter invocation pattern, such that only those that have
	 * not less than one callsite corresponding to one of the possible
	 * types of the receiver object, are validated and returned.
	 */
	private void filterRelevantInvsPatterns(int offset, 
			Set invsPattern, Set relevantInvPatterns)
	{
		// typeInfo.getReceiverTypes method returns a set of types, that
		// can be used as a receiver of the method that is called in the
		// invocation
		Types types = typeInfo.getReceiverTypes
			(MID.getMID(currentClass, currentMethod), offset);

		// if types is null, we will just accept all invocation patterns
		if(types == null)
		{
			relevantInvPatterns.addAll(invsPattern);
			return;
		}
		
		// collect the names of the possible receiver types
		HashSet typesNames = new HashSet(2 * types.getTypesNo());
		for(int i=0; i < types.getTypesNo(); i++)
		{
			typesNames.add(types.getType(i));
			
			// add children if it is a sup-type
			if(!types.isExact(i))
				typesNames.addAll(TypeGraphUtils.getHierarchySubTree
					(hg, types.getType(i)));
		}
	
		Iterator invPatternsIter = invsPattern.iterator();
		while(invPatternsIter.hasNext())
		{
			Pattern.Invocation invPattern = (Pattern.Invocation)invPatternsIter.next();
                
			// find at least one compatible callsite
			boolean found = false;
			Pattern.Callsites css = invPattern.getCallsites();
			while(css.hasMoreElements())
			{
				Pattern.Targets targets = css.nextCallsite().getTargets();
				while(targets.hasMoreElements())
				{
					Pattern.Target t = targets.nextTarget();
					// A target counts only when it is marked as a possible implementation and its
					// class is among the receiver types.
					if(t.isPossibleImplementation()
						&& typesNames.contains(t.getClassName()))
					{
						found = true;
						break;	
					}
				}
			
				if(found)
					break;
			}
			
			// insert invocation pattern
			if(found)
				relevantInvPatterns.add(invPattern);
		}
	}


// =========================================================================
//   FIELD BYTE CODES
// =========================================================================

	public void visit_getfield(String sFieldId, String sFieldType)
	{
		// Field accesses are recorded whether or not any pattern refers to them. The last argument
		// marks static access.
		getFields.add(new InvocationsGraph.GetField(sFieldType, sFieldId, offset, false));
	}

	public void visit_getstatic(String sFieldId, String sFieldType)
	{
		getFields.add(new InvocationsGraph.GetField(sFieldType, sFieldId, offset, true));
	}

	public void visit_putfield(String sFieldId, String sFieldType)
	{
		putFields.add(new InvocationsGraph.PutField(sFieldType, sFieldId, offset, false));
    }
    
	public void visit_putstatic(String sFieldId, String sFieldType)
	{
		putFields.add(new InvocationsGraph.PutField(sFieldType, sFieldId, offset, true));
	}
}
