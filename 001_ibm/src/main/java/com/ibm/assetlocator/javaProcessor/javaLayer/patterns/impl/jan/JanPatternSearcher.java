package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.FoundPatternInfoImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.PatternSearcher;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands.OperandException;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands.OperandResolver;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan.operands.ResolvedInvocationStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.ConstantPool;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.MethodInfoList;
import com.ibm.toad.jan.coreapi.MID;
import com.ibm.toad.jan.jbc.CFG;
import com.ibm.toad.jan.jbc.JBCVisitor;
import com.ibm.toad.jan.jbc.cfgimpl.CFGFactory;
import com.ibm.toad.jan.jbc.utils.JBCUtils;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class searches for instances of a pattern in a class.
 * 
 */
public class JanPatternSearcher implements PatternSearcher
{
	/** Pattern for which searcher is created */
	private Pattern pattern;
	
	/**
	 * Map keeps mids as keys. The values are sets of pattern
	 * invocations that point to the key mid. 
	 * */
	private Hashtable midToInvPatterns;
	
	/**
	 * Keeps all pairs of invocations that must be related. The first is a method
	 * that returns object which is used by the second invocation. 
	 */
	private Set invocationPairs;
	
	/**
	 * Maps second to first method from a relation
	 */
	private Hashtable secondToFirstsMap;
	
	/**
	 * Keeps global information about the whole application.
	 */
	private ResultsStructure analysisGraphs;
	
	/**
	 * Keeps found instances of the pattern.
	 */
	private Set foundPatterns;
	
	/**
	 * InvocationsPair keeps a pair of invocation patterns that must be related.
	 * It has two members. The first holds the method that returns the object and the
	 * second holds the method that consumes the object.
	 */
	private class InvocationsPair
	{
		Pattern.Invocation firstInvocation;
		Pattern.Invocation secondInvocation;
		
		InvocationsPair(Pattern.Invocation first, Pattern.Invocation second)
		{
			firstInvocation = first;
			secondInvocation = second;
		}
		
		/**
		 * @param mid is in JAN format
		 */
		boolean isFirstInvocation(String mid)
		{
			return firstInvocation.isInstance(Utils.MID2java(mid));
		}
		
		/**
		 * @param mid is in JAN format
		 */
		boolean isSecondInvocation(String mid)
		{
			return secondInvocation.isInstance(Utils.MID2java(mid));
		}
	}

	/**
	 * indexToName maps a 1-based position in the pattern sequence to that invocation's name.
	 * namesToUses maps an invocation name to a table from each name it uses to the argument index
	 * at which it uses it.
	 */
	private Hashtable indexToName = new Hashtable();
	private Hashtable namesToUses = new Hashtable();
	
	public String getName(int i){
		return (String) indexToName.get(new Integer(i));
	}
	
	public void putIndex(int i,String name){
		if (name != null)
			indexToName.put(new Integer(i),name);
	}
	
	/**
	 * A later call with the same name and used name overwrites the stored argument index, so only
	 * one index per pair is kept.
	 */
	public void putUsesName(String name,String uses,int i){
		if (name == null || uses == null)
			return;
		if (namesToUses.get(name) == null){
			Hashtable ht = new Hashtable();
			ht.put(uses,new Integer(i));
			namesToUses.put(name,ht);
		}
		else{
			Hashtable ht = (Hashtable) namesToUses.get(name);
			ht.put(uses,new Integer(i));
		}
	}
	
	public Hashtable getUsesName(String name){
		if (name == null)
			return null;
		return (Hashtable) namesToUses.get(name);
	}
	
	/**
	 * Class search works according to this pattern.
	 * @param pattern for which instances will be searched in all classes
	 * @param rs graphs of application, that contain information about the
	 *           whole application
	 */
	public JanPatternSearcher(Pattern pattern, ResultsStructure rs)
	{
		this.pattern = pattern;
		this.analysisGraphs = rs;
		
		midToInvPatterns = new Hashtable();
		invocationPairs = new HashSet();
		secondToFirstsMap = new Hashtable();
		
		// This must run before the relation loop below, because it is what fills invocationPairs.
		preProcessPattern(midToInvPatterns, invocationPairs);
		
	    //Relation Pre-process
	    Iterator pairs =  invocationPairs.iterator();
	    while(pairs.hasNext())
	    {
	       InvocationsPair p = (InvocationsPair)pairs.next();
	       // If one second invocation is paired with several firsts, only one of them remains
	       // here, and which one depends on HashSet iteration order.
	       secondToFirstsMap.put(p.secondInvocation,p.firstInvocation);
	    }
	    
		foundPatterns = new HashSet();
	}
	
	/** 
	 * Analyzes the pattern's sequence of pattern instructions and
	 * the constraints for relation between the found instances.
	 * Resutls are added to mapping structures.
	 * @param midToInvPatterns 
	 * @param invocationPairs 
	 */
	private void preProcessPattern(Hashtable midToInvPatterns, Set invocationPairs)
	{
		Hashtable invs = new Hashtable();
	
		// The counter is incremented before use, so positions start at 1. This matches getName(i +
		// 1) in findPatternSuffix.
		int i = 0;
		
		// iterate over the pattern's instruction sequence and fill the
		// searchers structures
		// Those structures allow access from both mid and invocation
		// pattern to the relevant invocation pattern or mid.
		Pattern.InstructionsSequence sequence = pattern.getInstructionsSequence();
		invs.clear();
		while(sequence.hasMoreElements())
		{
            Pattern.Invocation invocation = (Pattern.Invocation)sequence.nextInstruction();
            i++;
	   
            // keeps name to invocation and mid map
            String name = invocation.getName();
            if(name != null)
               invs.put(name, invocation);
               
            putIndex(i,name);
            
	   		// processes params 
            if (invocation.getParamDependencies() != null)
            {
		   		Pattern.ParamDependence[] parameters = invocation.getParamDependencies();
		   		int paramLength = parameters.length; 
		   		for(int j=0; j<paramLength; j++)
	    	   	{
		   			Pattern.ParamDependence param = parameters[j];
		    	 	String usedName = new String(param.getOnName());
		    	 	int index = param.getIndex();
		    	 	putUsesName(name,usedName,index);
		    	 	// invs holds only the invocations processed so far, so only names of earlier
		    	 	// invocations in the sequence resolve here.
		    	 	Pattern.Invocation firstInv = (Pattern.Invocation)invs.get(usedName);
		    	 	invocationPairs.add(new InvocationsPair(firstInv,invocation));
	    	   	}
            }

			// processes callsite
    	   	Pattern.Callsites callsites = invocation.getCallsites();
    	   	while(callsites.hasMoreElements())
            {
                Pattern.Callsite callsite = callsites.nextCallsite();
                String signature = callsite.getMethodSignature();
                Pattern.Targets targets = callsite.getTargets();
                while(targets.hasMoreElements())
                {
        	   		Pattern.Target t = targets.nextTarget();
        	   		// convert to jan type mid
        	   		String mid = Utils.constructMid(signature, t.getClassName());
        	   		
        			// Several invocation patterns can share one mid, so each mid maps to a set of
        			// patterns rather than a single one.
        			Set invPatterns = (Set)midToInvPatterns.get(mid);
        			if(invPatterns == null)
        			{
        				invPatterns = new HashSet();
    					midToInvPatterns.put(mid, invPatterns);
				    }
        			
            		invPatterns.add(invocation);
                }
            }

			            
            // keeps pair of invocations that must be related
            // note: this works with relations like a = m(), n(a)
            Pattern.Invocation firstInv = (Pattern.Invocation)invocation.getUponInstruction();
            if(firstInv != null)
            {
            	invocationPairs.add(new InvocationsPair(firstInv, invocation));
            	
	    	   	// A relation made through the upon instruction is recorded with argument index 0.
	    	   	putUsesName(name,firstInv.getName(),0);
            }
		}
	}
	
	/**
	 * @see PatternSearcher#searchPatternInClass
	 */
	public Set searchPatternInClass(ClassFile parsedClass, Scope scope)
			throws JavaProcessorException
    {
		// keeps found instances for the current Pattern P
	    this.foundPatterns.clear();

        // search pattern in all methods
        MethodInfoList methods = parsedClass.getMethods();
        for(int i=0; i < methods.length(); i++)
        {
        	MethodInfo m = methods.get(i);
        	
                        // need to skip methods with no bytecode
        	if(!Modifier.isAbstract(m.getAccess())
           		&& !Modifier.isNative(m.getAccess()))
                   searchPatternInMethod(parsedClass, m, scope);
        }
        
        // returns found instances
		return this.foundPatterns;	
	}
	
	/**
	 * Create CFG for the method and search the pattern instructions
	 * sequence in it.
	 * @param parsedClass that contains the processed method
	 * @param method that will be scanned for the PatternP instances
	 * @throws JavaProcessorException if any problem occurs during the process process
	 */
	private void searchPatternInMethod(ClassFile parsedClass, MethodInfo method, Scope scope) throws JavaProcessorException
	{
		ConstantPool cp = parsedClass.getCP();
		JBCVisitor.Iterator iter = JBCUtils.makeIterator(cp, method);
		CFG cfg = CFGFactory.makeNewGraph(iter, true);
		
		InvocationsGraph invGraph = new InvocationsGraph(cfg,
			midToInvPatterns, invocationPairs, analysisGraphs, parsedClass, method);
		
		searchForPattern(invGraph, parsedClass, method, scope);
	}
	
	/**
	 * Searches the invocation graph for paths that start with an instance
	 * of the first pattern instruction.
	 * @param invGraph
	 */
	private void searchForPattern(InvocationsGraph invGraph, 
			ClassFile parsedClass, MethodInfo method, Scope scope)
	{
		List patternSeq = pattern.getInstructionsList();
		List pathPrefix = new Vector();

		// look for first instruction
		Pattern.Instruction firstInsPattern = (Pattern.Instruction)patternSeq.get(0);
		Iterator invs = invGraph.getInvocations().iterator();
		while(invs.hasNext())
		{
		  InvocationsGraph.Invocation inv = (InvocationsGraph.Invocation)invs.next();
		  if(firstInsPattern.isInstance(inv.mid))
		  {
			 pathPrefix.add(inv);
			 findPatternSuffix(pathPrefix, patternSeq, invGraph, 
			 	parsedClass, method, scope);
			 // The prefix list is reused for each starting invocation, so it must be empty before
			 // the next one.
			 pathPrefix.clear();
		  }
		}
	}
	
	/**
	 * This is a backtracking search. pathPrefix holds one invocation per matched pattern
	 * instruction, and each recursive call restores it before returning. Every full-length path is
	 * recorded as a found pattern.
	 */
	private void findPatternSuffix(List pathPrefix, List patternSeq,
				InvocationsGraph invGraph, ClassFile parsedClass, 
				MethodInfo method, Scope scope)
	{
		int prefixLength = pathPrefix.size();
		
		// all instructions are found - done
		if(prefixLength == patternSeq.size())
		{
			createFoundPatternInfo(pathPrefix, patternSeq, parsedClass, method, scope);
			return;
		}
	
		// choose next instruction from the pattern
		Pattern.Invocation nextInvPattern = (Pattern.Invocation)patternSeq.get(prefixLength);
		Set candidates = new HashSet();
		Iterator invs = invGraph.getInvocations().iterator();
		while(invs.hasNext())
		{
			InvocationsGraph.Invocation inv = (InvocationsGraph.Invocation)invs.next();
			// candidate = invocation, which concrete mid is implementation of
			// this invocation's pattern
			if(inv.invPatterns.contains(nextInvPattern))
			{
				candidates.add(inv);
			}
		}
		
		if(candidates.isEmpty())
			return;
			
		// keeps invocations with valid relation over them
		Hashtable ht = getUsesName(nextInvPattern.getName());
		if (ht != null){
			HashSet toBeRemoved = new HashSet();
			Iterator candIter = candidates.iterator();
			while (candIter.hasNext()){
				InvocationsGraph.Invocation inv = (InvocationsGraph.Invocation)candIter.next();
				boolean check = true;
				// Prefix element i matched pattern position i + 1. For a pattern a = m(); n(a)
				// where n uses a at index 1, extending [m-call] tests the m-call against each n
				// candidate with isUser(n-candidate, 1). A candidate is kept only if every named
				// earlier invocation it depends on passes this test.
				for (int i =0;i<prefixLength;i++){
					String name = getName(i + 1);
					if (name != null && ht.containsKey(name)){
						int argnum = ((Integer)ht.get(name)).intValue();
						InvocationsGraph.Invocation resultinv = (InvocationsGraph.Invocation)pathPrefix.get(i);
						
						boolean usedArg = resultinv.isUser(inv,argnum);
						if (!usedArg){
							check = false;
						}
					}
				}
				
				if (!check){
					toBeRemoved.add(inv);
				}
			}
			
			candidates.removeAll(toBeRemoved);
			if (candidates.isEmpty())
				return;	
		}

		// select best candidates, that are reachable from the last
		// element in the pathPrefix
		InvocationsGraph.Invocation pathPrefixEnd = (InvocationsGraph.Invocation)pathPrefix.get(prefixLength-1);
		
		// Candidates must also be reachable in the CFG from the last matched invocation, which
		// keeps the pattern order along control flow.
		Set nexts = findReachables(candidates, pathPrefixEnd);
		if(nexts.isEmpty())
			return;
			
		// search further
		Iterator nextsIter = nexts.iterator();
		while(nextsIter.hasNext())
		{
			InvocationsGraph.Invocation next = (InvocationsGraph.Invocation)nextsIter.next();
			pathPrefix.add(next);
			findPatternSuffix(pathPrefix, patternSeq, invGraph, 
					parsedClass, method, scope);
			// Remove the element just tried so that the prefix is unchanged for the next candidate
			// and for the caller.
			pathPrefix.remove(pathPrefix.size()-1);
		}
	}
	
	/**
	 * Search for all nodes in the set candidates, that are reachable from the node
	 * sourceNode.
	 */
	private Set findReachables(Set candidates, InvocationsGraph.Invocation sourceNode)
	{
		Set reachables = new HashSet();
		Set visited = new HashSet();
		
		// The source node itself is not tested, only what follows it. One visited set is shared
		// across all successors, so each node is explored at most once per call.
		Iterator succs = sourceNode.successors.iterator();
		while(succs.hasNext())
		  dfs((InvocationsGraph.Instruction)succs.next(), visited, candidates, reachables);
		
		return reachables;
	}
	
	/**
	 * Depth-first search collecting reachable candidates. Returns false once
	 * all candidates have been reached and the search must be stopped.
	 */
	private boolean dfs(InvocationsGraph.Instruction sourceNode, Set visited,
			Set candidates, Set reachable)
	{	
		visited.add(sourceNode);
		
		if(candidates.contains(sourceNode))
		{
			reachable.add(sourceNode);
			// Stop as soon as every candidate has been found, since further traversal cannot add
			// any.
			if(reachable.size() == candidates.size())
				return false;
		}
		
		Iterator succs = sourceNode.successors.iterator();
		while(succs.hasNext())
		{
			InvocationsGraph.Instruction succ = (InvocationsGraph.Instruction)succs.next();
			if(!visited.contains(succ))
			{
			    boolean shouldContinue = dfs(succ, visited, candidates, reachable);
			    if(!shouldContinue)
			       return false;
			}
		}
		
		return true;
	}

	/**
	 * Creates instance of FoundPatternInfoImpl for the path
	 * that is being processed.
	 * @param path is the path found in the CFG. The path is a List of 
	 * 		   InvocationsGraph.Invocation objects - invocation found in
	 *         that contain a pattern instruction. Those objects contain
	 *         the corresponding invPattern and invocation information, 
	 *         that is then used to create the instruction
	 * @param patternSeq
	 * @param parsedClass is the class, which contains the method for
	 * 		  which the found path is processed
	 * @param method is the method for which the found path is processed
	 * @param scope is the scope which class this path belongs to
	 */
	private void createFoundPatternInfo(List path, List patternSeq,
			ClassFile parsedClass, MethodInfo method, Scope scope)
	{
		String containingClassName = parsedClass.getName();
		String containingMethodName = method.getName();

		// retrieve class ClassNode from globalGraph
		TypeNode containingClassInGraph = 
				analysisGraphs.getTypeGraph().getTypeNode(parsedClass.getName());
		
		// retrieve method CallGraphNode from globalGraph
		CallGraphNode containingMethodInGraph = null;
		// A failed call-graph lookup is only logged. The found pattern is then built with a null
		// method node, and the same happens when there is no call graph.
		try{
		    CallGraph cg = analysisGraphs.getCallGraph();
		    if(cg != null)
		        containingMethodInGraph = cg.getMethod
		  			(Utils.MID2java(MID.getMID(parsedClass, method)));
		}catch(JavaProcessorException e){
			LoggerMgr.getMainLogger().log(2, e.toString());
		}
		
		// Create list of instructions with all needed info for each instruction
		List instructions = new Vector(path.size());
		Iterator pathIter = path.iterator();
		Iterator patternIter = patternSeq.iterator();		
		// path and patternSeq are walked in step. This is reached only when the path has as many
		// elements as the sequence.
		for(int i=0; i < path.size(); i++)
		{
			Pattern.Invocation invPattern = (Pattern.Invocation)patternIter.next();
	
			// invocation inv is of type InvocationsGraph.Invocation, that 
			// holds unresolved yet mid, addr, and successors members
			InvocationsGraph.Invocation invInstance = 
				(InvocationsGraph.Invocation)pathIter.next();
			String signature = Utils.getJavaSignature(invInstance.mid);
			String mostSpecificTarget = Utils.getJavaTarget(invInstance.mid);

			List operands = calcOperands(invPattern, invInstance, signature,
				       parsedClass, method);

			FoundPatternInfoImpl.InvocationImpl  invocation =
				new FoundPatternInfoImpl.InvocationImpl(invPattern, 
					containingClassName, containingMethodName,
					invInstance.offset, mostSpecificTarget, signature,
					operands, containingClassInGraph, containingMethodInGraph);
						
			instructions.add(invocation);
		}
	
		// create found pattern instance info
		FoundPatternInfoImpl.InstructionsSequenceImpl sequence = 
			new FoundPatternInfoImpl.InstructionsSequenceImpl
				(pattern.getInstructionsSequence(), instructions);
				
		foundPatterns.add(new FoundPatternInfoImpl(scope, pattern, sequence));
	}
	
	private List calcOperands(Pattern.Invocation invPattern, InvocationsGraph.Invocation
			invInstance, String signature, ClassFile parsedClass, MethodInfo method)
	{
		  // create found operands info
		Pattern.Callsites callsites = invPattern.getCallsites();
		Pattern.Callsite callsite = null;

		// chose needed callsite
		while(callsites.hasMoreElements())
		{
		      callsite = callsites.nextCallsite();
			if(callsite.getMethodSignature().equals(signature))
		      {
			  break;
		      }
		 }
		
		// calculate and set the actual operands values
		List resolvedOperands = new Vector();
		Pattern.Operands operands = callsite.getOperands();
		if(!operands.hasMoreElements())
			  return resolvedOperands;
		
		try
		{
		      ResolvedInvocationStructure ris = OperandResolver.resolveOperandFiltered(
	 			parsedClass, method, invInstance.mid);
		       
			ResolvedInvocationStructure.Instruction inst = null;
			Iterator insts = ris.getInstructions().iterator();
			while(insts.hasNext())
			{
				inst = (ResolvedInvocationStructure.Instruction) insts.next();
				
				// The resolver returns data for the whole method, so the instruction at this
				// invocation's offset is picked out.
				if(inst.getOffset() == invInstance.offset)
					break;
			}
		
			while(operands.hasMoreElements())
			{
				Pattern.Operand operand = operands.nextOperand();
				int type = operand.getType();
				int index = operand.getIndex();
						
				Iterator operandsResolution = inst.getOperands().iterator();
				ResolvedInvocationStructure.Operand operandResolution = null;
				while(operandsResolution.hasNext())
			 	{
				   operandResolution = (ResolvedInvocationStructure.Operand)
							operandsResolution.next();
						
				   // Choose the resolution of the operand whose index the pattern operand names.
				   if(operandResolution.getIndex() == index)
					 break;	
		        }

	        	Iterator results = operandResolution.getResolvedOperands().iterator();

				// operandResults stays null when the resolver gave no values for this operand.
				List operandResults = null;
				if(results.hasNext())
				{
					operandResults = new Vector(operandResolution.getResolvedOperands().size());
					while (results.hasNext())
					{ 
						ResolvedInvocationStructure.ResolvedOperand result =
							(ResolvedInvocationStructure.ResolvedOperand) results.next();

						// only primitive values are converted to result objects
						if (result.getCategory() == ResolvedInvocationStructure.ResolvedOperand.CONST_VALUE)
							operandResults.add(
								createResultObject(type, result.getValue())
							);
					}
				}			

				resolvedOperands.add(
					new FoundPatternInfoImpl.OperandImpl(
							operand, index, type,operandResults)
				);	
			}
		}catch(OperandException e){
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
				
		return resolvedOperands;
	}

	/**
	 * Takes string which is resoluton from the resolver and maps it
	 * an object depending on the primitive type
	 */
	private Object createResultObject(int type,String parsedResult)
	{
		// Type codes 0 to 7 select byte, short, int, long, float, double, char and boolean. Any
		// other code returns the string unchanged. Malformed numbers throw NumberFormatException,
		// an empty string throws at charAt(0), and Boolean.valueOf gives false for anything but
		// "true" in any case.
		switch(type)
        {
        	case Pattern.Operand.BYTE_TYPE: 	
				return new Byte(Byte.parseByte(parsedResult));
			case Pattern.Operand.SHORT_TYPE: 
				return new Short(Short.parseShort(parsedResult));	
			case Pattern.Operand.INT_TYPE:
				return new Integer(Integer.parseInt(parsedResult));
			case Pattern.Operand.LONG_TYPE:
				return new Long(Long.parseLong(parsedResult));
			case Pattern.Operand.FLOAT_TYPE:
				return new Float(Float.parseFloat(parsedResult));
			case Pattern.Operand.DOUBLE_TYPE:
				return new Double(Double.parseDouble(parsedResult));
			case Pattern.Operand.CHAR_TYPE:
				return new Character(parsedResult.charAt(0));
			case Pattern.Operand.BOOLEAN_TYPE:
				return Boolean.valueOf(parsedResult);
			default:
				return parsedResult;	
		}
	}
}
