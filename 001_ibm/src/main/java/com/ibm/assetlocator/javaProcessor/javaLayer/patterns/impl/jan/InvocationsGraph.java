/*
 * Builds, for one method of a parsed class, a graph whose nodes are the relevant invocations and
 * the field writes and reads found in its bytecode, each keyed by bytecode offset. The constructor
 * runs the steps in a fixed order. First a RelevantInvocationsLocator, driven by a
 * BytecodeTraversor, collects the nodes. Next the control-flow graph is cut down to blocks that
 * hold nodes and turned into successor edges between nodes. Last, and only when invocation pairs
 * are requested, used-value analysis records which invocation results reach which arguments of
 * later invocations, following values stored in a field from each PutField along successor edges
 * to the GetFields of the same name.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.toad.analyses.usedvalues.MethodUVInfo;
import com.ibm.toad.analyses.usedvalues.UVCreated;
import com.ibm.toad.analyses.usedvalues.UVInfoBuilder;
import com.ibm.toad.analyses.usedvalues.UsePoint;
import com.ibm.toad.analyses.usedvalues.UsedValue;
import com.ibm.toad.analyses.usedvalues.utils.OpcodeFilter;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.engines.impl.intra.BytecodeTraversor;
import com.ibm.toad.jan.jbc.CFG;
import com.ibm.toad.jan.jbc.utils.CFGUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class InvocationsGraph {
	private ClassFile parsedClass;
	private MethodInfo method;
	/**
	 * The Invocation nodes found in the method; only these are returned by getInvocations and
	 * scanned for value flow.
	 */
	private Set invocations = new HashSet();
	/**
	 * Maps an Integer bytecode offset to the node at that offset, for all three node kinds;
	 * handleConstrtionInvocations later also maps an allocation's offset to its constructor
	 * Invocation.
	 */
	private Hashtable offsetToInstruction = new Hashtable();
	/**
	 * Field writes and reads are kept apart from invocations; they only take part in successor
	 * edges and in following values through fields.
	 */
	private Set putFieldsInstruction = new HashSet();
	private Set getFieldsInstruction = new HashSet();
	private final static int MAX_DEPTH = 20;

	/**
	 * Graph node for one relevant bytecode instruction; equality compares offset only, and
	 * successors holds the next relevant instructions reachable along the control flow.
	 */
	static class Instruction {
		int offset;
		Set successors;
		Hashtable valueUsers;

		Instruction(int offset) {
			this.offset = offset;
			successors = new HashSet();
			valueUsers = new Hashtable();
		}

		public String toString() {
			return new StringBuffer().append("Offset:").append(offset).toString();
		}

		public boolean equals(Object other) {
			if (!(other instanceof Instruction)) {
				return false;
			}

			return ((Instruction) other).offset == offset;
		}
		
	}

	/**
	 * Invocation node; its valueUsers maps a later Invocation to the set of argument indices at
	 * which that invocation receives this one's result.
	 */
	static class Invocation extends Instruction {
		String mid;
		Set invPatterns;

		Invocation(String mid, int offset, Set invPatterns) {
			super(offset);
			this.mid = mid;
			this.invPatterns = invPatterns;
		}

		/**
		 * Tells whether inv receives this invocation's value at argument index i, where 0 is the
		 * receiver of an instance call; false when inv has no recorded use at all.
		 */
		public boolean isUser(Invocation inv, int i) {
			HashSet s;
			s = (HashSet) valueUsers.get(inv);
			if (s == null) {
				return false;
			}
			return s.contains(new Integer(i));
		}

		/**
		 * Records that inv receives this value at argument index i, creating the index set on
		 * first use; repeating the same pair leaves the set unchanged.
		 */
		public void putNewUser(Invocation inv, int i) {
			HashSet s;
			s = (HashSet) valueUsers.get(inv);
			if (s == null) {
				s = new HashSet();
				valueUsers.put(inv, s);
			}
			s.add(new Integer(i));
		}

		public String toString() {
			return new StringBuffer().append(super.toString()).append(" MID: ").append(mid).toString();
		}
	}

	/**
	 * Node for a field write or read; the matching in findGetFieldsRecursive compares name only,
	 * not type or isStatic.
	 */
	static abstract class FieldAccess extends Instruction {
		String type;
		String name;
		boolean isStatic;

		FieldAccess(String type, String name, int offset, boolean isStatic) {
			super(offset);
			this.type = type;
			this.name = name;
			this.isStatic = isStatic;
		}

		public String toString() {
			return new StringBuffer().append(super.toString()).append(" Type:")
					.append(type).append(" Name:").append(name).toString();
		}
	}

	static class PutField extends FieldAccess {
		PutField(String type, String name, int offset, boolean isStatic) {
			super(type, name, offset, isStatic);
		}
	}

	static class GetField extends FieldAccess {
		/**
		 * PutFields whose written value may reach this read along successor edges with no other
		 * write to a field of the same name in between; filled by buildFieldPredecessors.
		 */
		Set predecessors = new HashSet();

		GetField(String type, String name, int offset, boolean isStatic) {
			super(type, name, offset, isStatic);
		}
	}

	/**
	 * The steps must run in this order: node offsets must be registered before successor edges can
	 * be built, and field predecessors are found by walking those edges. When no invocation is
	 * found, the graph stays empty, field accesses included.
	 */
	public InvocationsGraph(CFG cfg,
			Hashtable midToInvPatterns, Set invocationPairs, ResultsStructure rs,
			ClassFile parsedClass, MethodInfo method) throws
			JavaProcessorException {
		this.parsedClass = parsedClass;
		this.method = method;
		RelevantInvocationsLocator invsLocator = new RelevantInvocationsLocator(
				midToInvPatterns, rs.getTypeGraph());
		findInvocations(invsLocator);

		if (invocations.isEmpty()) {
			//Nothing to do, invocations graph is empty
			return;
		}

		addSuccessorEdges(cfg);

		//If no relations are required between invocations we are done
		//otherwise we need to find out which invocations' return values
		//flow to which invocations parameters
		if (invocationPairs.isEmpty()) {
			return;
		}

		addValueUserEdges();
	}

	/**
	 * Returns the live set rather than a copy; the value-user edges are reached through its
	 * members.
	 */
	public Set getInvocations() {
		return invocations;
	}

	/**
	 * Each add method registers the node both in its own set and in offsetToInstruction, so that
	 * later lookups by offset find it.
	 */
	private void addInvocation(Invocation inv) {
		invocations.add(inv);
		offsetToInstruction.put(new Integer(inv.offset), inv);
	}

	private void addPutFields(PutField field) {
		putFieldsInstruction.add(field);
		offsetToInstruction.put(new Integer(field.offset), field);
	}

	private void addGetFields(GetField field) {
		getFieldsInstruction.add(field);
		offsetToInstruction.put(new Integer(field.offset), field);
	}

	/**
	 * The locator is given the class, the method and three empty output sets before the traversal,
	 * and it fills them while BytecodeTraversor walks the method's bytecode; the collected nodes
	 * are then registered in the graph.
	 */
	private void findInvocations(RelevantInvocationsLocator invsLocator)
			throws JavaProcessorException {
		Set relevantInvs = new HashSet();
		Set putFields = new HashSet();
		Set getFields = new HashSet();

		invsLocator.setClass(parsedClass);
		invsLocator.setMethod(method);
		invsLocator.giveSet(relevantInvs, putFields, getFields);
		new BytecodeTraversor(parsedClass.getCP(), method).traverse(invsLocator);

		for (Iterator it = relevantInvs.iterator(); it.hasNext(); ) {
			addInvocation((Invocation) it.next());
		}

		for (Iterator it = putFields.iterator(); it.hasNext(); ) {
			addPutFields((PutField) it.next());
		}

		for (Iterator it = getFields.iterator(); it.hasNext(); ) {
			addGetFields((GetField) it.next());
		}
	}

	/**
	 * Links relevant instructions in control-flow order. Inside a block, each one points to the
	 * next by offset, and the block's last one points to the first one of every successor block,
	 * after blocks holding no relevant instruction have been bypassed.
	 */
	private void addSuccessorEdges(CFG cfg) {
		int[] relevantIndices = new int[invocations.size() +
				getFieldsInstruction.size() + putFieldsInstruction.size()];
		int i = 0;

		for (Iterator it = invocations.iterator(); it.hasNext(); ) {
			relevantIndices[i++] = ((Invocation) it.next()).offset;
		}

		for (Iterator it = getFieldsInstruction.iterator(); it.hasNext(); ) {
			relevantIndices[i++] = ((GetField) it.next()).offset;
		}

		for (Iterator it = putFieldsInstruction.iterator(); it.hasNext(); ) {
			relevantIndices[i++] = ((PutField) it.next()).offset;
		}

		// Sorted so that the binary searches below can find each block's first and last relevant
		// offsets.
		Arrays.sort(relevantIndices);

		//Sucessors
		Hashtable successors = new Hashtable(2 * cfg.numBasicBlocks());

		//Predecessors
		Hashtable predecessors = new Hashtable(2 * cfg.numBasicBlocks());

		buildCFGHashtables(cfg, successors, predecessors);
		// Blocks without a relevant offset are dropped and their edges spliced through, which lets
		// the first-index lookups below land on an instruction inside each remaining block.
		removeNonRelevantBlocks(relevantIndices, successors, predecessors);

		for (Iterator blocks = successors.keySet().iterator(); blocks.hasNext(); ) {
			CFG.BasicBlock block = (CFG.BasicBlock) blocks.next();
			// Example: relevant offsets {5, 20, 31} and a block spanning 18 to 33 give firstIndex
			// 1 (offset 20) and lastIndex 2 (offset 31).
			int firstIndex = getFirstInvIndexInBlock(block, relevantIndices);
			int lastIndex = getLastInvIndexInBlock(block, relevantIndices);
			int index = firstIndex;
			Instruction inv1 = (Instruction) offsetToInstruction.get(new Integer
					(relevantIndices[index]));

			//Loop on all invocation in the bb and add edges between
			//them
			while (index != lastIndex) {
				Instruction inv2 = (Instruction) offsetToInstruction.get
						(new Integer(relevantIndices[++index]));
				inv1.successors.add(inv2);
				inv1 = inv2;
			}

			//Loop on all successor BBS and add edge to the first
			//Invocation in the bb
			for (Iterator succs = ((Set) successors.get(block)).iterator();
					succs.hasNext(); ) {
				CFG.BasicBlock succBlock = (CFG.BasicBlock) succs.next();
				int succBlockFirstIndex = getFirstInvIndexInBlock(succBlock,
						relevantIndices);
				Instruction succBlockFirstInv =
						(Instruction) offsetToInstruction.get
								(new Integer(relevantIndices[succBlockFirstIndex]));
				inv1.successors.add(succBlockFirstInv);
			}
		}
	}

	/**
	 * Fills block-level successor and predecessor maps from the CFG; every block gets a successor
	 * set, which may be empty.
	 */
	private void buildCFGHashtables(CFG cfg, Hashtable successors,
			Hashtable predecessors) {
		for (int i = 0; i < cfg.numBasicBlocks(); i++) {
			CFG.BasicBlock fromBlock = cfg.getBasicBlock(i);
			CFG.Blocks succs = CFGUtils.getAllSucc(fromBlock);
			Set succsSet = new HashSet();
			successors.put(fromBlock, succsSet);

			while (succs.hasMoreElements()) {
				CFG.BasicBlock toBlock = succs.nextBlock();
				succsSet.add(toBlock);

				Set presSet = (Set) predecessors.get(toBlock);

				if (presSet == null) {
					presSet = new HashSet();
					predecessors.put(toBlock, presSet);
				}

				presSet.add(fromBlock);
			}
		}

		// Blocks that no edge reaches get an empty predecessor set, so removeNonRelevantBlocks
		// never reads a null set.
		for (Iterator blocks = successors.keySet().iterator(); blocks.hasNext(); ) {
			CFG.BasicBlock block = (CFG.BasicBlock) blocks.next();
			Set presSet = (Set) predecessors.get(block);

			if (presSet == null) {
				predecessors.put(block, new HashSet());
			}
		}
	}

	/**
	 * Drops every block that holds no relevant offset, first connecting each of its predecessors
	 * straight to each of its successors and the reverse, so paths between relevant blocks
	 * survive.
	 */
	private void removeNonRelevantBlocks(int[] relevantInexes,
			Hashtable successors,
			Hashtable predecessors) {
		Iterator blocks = successors.keySet().iterator();
		Set removeSet = new HashSet();

		while (blocks.hasNext()) {
			CFG.BasicBlock block = (CFG.BasicBlock) blocks.next();
			int from = Arrays.binarySearch(relevantInexes, block.getFromPos());
			int last = Arrays.binarySearch(relevantInexes, block.getLastPos());

			// When the key is absent, binarySearch returns -(insertion point) - 1, so two equal
			// negative results mean no relevant offset lies between the block's first and last
			// positions. Example: offsets {5, 20} and a block from 8 to 15 give -2 twice and the
			// block is dropped; a block from 3 to 10 gives -1 and -2 and is kept.
			if ((from < 0) && (last < 0) && (from == last)) {
				//Current block contains no relevant instructions
				Set succsSet = (Set) successors.get(block);
				Set presSet = (Set) predecessors.get(block);

				//At all relevant predecessor blocks add our successors
				//an remove ourself from the list
				for (Iterator pres = presSet.iterator(); pres.hasNext(); ) {
					CFG.BasicBlock preBlock = (CFG.BasicBlock) pres.next();
					Set preBlockSuccs = (Set) successors.get(preBlock);
					preBlockSuccs.addAll(succsSet);
					preBlockSuccs.remove(block);

				}

				//At all successors blocks add our predecessors
				//an remove ourself from the list
				for (Iterator succs = succsSet.iterator(); succs.hasNext(); ) {
					CFG.BasicBlock succBlock = (CFG.BasicBlock) succs.next();
					Set succBlockpres = (Set) predecessors.get(succBlock);
					succBlockpres.addAll(presSet);
					succBlockpres.remove(block);
				}

				// Keys are removed only after the loop, because removing them while iterating
				// keySet would invalidate the iterator; until then, dropped blocks keep their
				// spliced edges, so chains of irrelevant blocks collapse.
				removeSet.add(block);
			}
		}

		for (Iterator blocks1 = removeSet.iterator(); blocks1.hasNext(); ) {
			CFG.BasicBlock block = (CFG.BasicBlock) blocks1.next();
			successors.remove(block);
			predecessors.remove(block);
		}
	}

	/**
	 * Index of the largest relevant offset not above the block's last position: when the key is
	 * absent, -index - 2 is the insertion point minus one. Example: offsets {5, 20} and last
	 * position 15 give -2, then 0, which is offset 5.
	 */
	private int getLastInvIndexInBlock(CFG.BasicBlock block,
			int[] relevantInexes) {
		int last = block.getLastPos();
		int index = Arrays.binarySearch(relevantInexes, last);
		if (index < 0) {
			index = -index - 2;
		}

		return index;
	}

	/**
	 * Index of the smallest relevant offset not below the block's first position: when the key is
	 * absent, -index - 1 is the insertion point. Example: offsets {5, 20} and first position 8
	 * give -2, then 1, which is offset 20.
	 */
	private int getFirstInvIndexInBlock(CFG.BasicBlock block,
			int[] relevantInexes) {
		int first = block.getFromPos();
		int index = Arrays.binarySearch(relevantInexes, first);

		if (index < 0) {
			index = -index - 1;
		}

		return index;
	}

	//We want to find out if an Invocation instruction uses the return
	//values of a previous invocation, and if provided, also if it
	//uses a specific argumnet
	private void addValueUserEdges() {
		UVInfoBuilder uvBuilder = new UVInfoBuilder();
		uvBuilder.setInstructionFilter(OpcodeFilter.TRUE_FILTER);
		MethodUVInfo uvInfo = uvBuilder.buildMethodUVInfo(parsedClass, method);
		// Both preparations must come before the loop: field predecessors feed
		// addValueUserEdgesThroughFields, and the constructor mapping lets allocation offsets
		// resolve to their constructor Invocation.
		buildFieldPredecessors();
		handleConstrtionInvocations(uvInfo);

		for (Iterator invs = invocations.iterator(); invs.hasNext(); ) {
			//Loop on all invocations to see which of them use a value
			//from a previous invocation
			Invocation secondInv = (Invocation) invs.next();
			UsePoint point = uvInfo.getUsePointByOffset(secondInv.offset);
			int numberArg = point.getNumberOfOperands();
			Invocation firstInv;

			for (int i = 0; i < numberArg; i++) {
				//Static invocation (opcode 184) does not know about Class object
				int argIndex = point.getOpcode() == 184 ? i + 1 : i;

				//Loop on all the arguments of the currect invocation to see which
				//of them use a value from another invocation
				for (UsedValue.Iterator uvIter =
						point.getOperand(i).getUVIterator(); uvIter.hasNext(); ) {
					UsedValue uv = uvIter.next();
					firstInv = null;

					// A value produced by a call or an allocation is looked up by its source
					// offset, and an allocation resolves to its constructor Invocation; sources
					// that are not graph invocations give null and are skipped.
					if ((uv.getCategory() == UsedValue.Category.INVOKE_RESULT) ||
							(uv.getCategory() == UsedValue.Category.NEW_OBJECT)) {
						int sourceOffset = ((UVCreated) uv).getSourceOffset();
						firstInv = (Invocation) offsetToInstruction.get
								(new Integer(sourceOffset));
					}
					else if (uv instanceof UVCreated) {
						addValueUserEdgesThroughFields(uvInfo, secondInv, uv, argIndex);

						continue;
					}
					else {
						continue;
					}

					if (firstInv == null) {
						continue;
					}

					firstInv.putNewUser(secondInv, argIndex);
				}
			}
		}
	}

	/**
	 * For each constructor call whose receiver comes from an allocation, maps the allocation's
	 * offset to that constructor Invocation; the Invocation is not added to invocations again.
	 */
	private void handleConstrtionInvocations(MethodUVInfo uvInfo) {
		for (Iterator invs = invocations.iterator(); invs.hasNext(); ) {
			Invocation inv = (Invocation) invs.next();

			if (inv.mid.indexOf("<init>") < 0) {
				//Not a <init>() call
				continue;
			}

			UsePoint point = uvInfo.getUsePointByOffset(inv.offset);

			for (UsedValue.Iterator uvIter = point.getOperand(0).getUVIterator();
					uvIter.hasNext(); ) {
				UsedValue uv = uvIter.next();

				if (uv.getCategory() == UsedValue.Category.NEW_OBJECT) {
					int superOffset = ((UVCreated) uv).getSourceOffset();
					offsetToInstruction.put(new Integer(superOffset), inv);
				}
			}
		}
	}

	static Class putFieldClass;
	static Class getFieldClass;

	/**
	 * Checks that each field set holds only its own node class, caching the Class objects in the
	 * static fields on first use, then runs a search from every PutField.
	 */
	private void buildFieldPredecessors() {
		AssertUtil.isHomogenous(putFieldsInstruction,
				putFieldClass == null ? (putFieldClass = InvocationsGraph
						.classForName(
								"com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan" +
								".InvocationsGraph$PutField")) : putFieldClass);
		AssertUtil.isHomogenous(getFieldsInstruction,
				getFieldClass == null ? (getFieldClass = InvocationsGraph
						.classForName(
								"com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.jan" +
								".InvocationsGraph$GetField")) : getFieldClass);

		for (Iterator it = putFieldsInstruction.iterator(); it.hasNext(); ) {
			//Given a putField instruction, traverse all relevant successors
			//paths until
			//1. A GetFieldInstruction exist => GetField.predecessors.add(PutField)
			//2. Another PutField set same field => No more processing for this PutField
			//3. The path ends
			PutField putField = (PutField) it.next();
			findGetFieldsRecursive(new HashSet(), /*empty visited set*/ putField,
					putField);
		}
	}

	/**
	 * Depth-first walk along successor edges from sourcePutField; visitedNodes is shared across
	 * the whole walk for one source, so cycles end the walk instead of recursing forever.
	 */
	private void findGetFieldsRecursive(Set visitedNodes,
			Instruction instruction,
			PutField sourcePutField) {
		AssertUtil.pre(instruction != null);
		AssertUtil.pre(sourcePutField != null);

		if (!visitedNodes.add(instruction)) {
			//Avoid endless loops
			return;
		}

		//Check the currect instruction
		if (instruction instanceof PutField) {
			// The source is the first node visited and must not stop the walk; any other write to
			// a field of the same name cuts this path.
			if ((instruction != sourcePutField) &&
					((PutField) instruction).name.equals(sourcePutField.name)) {
				//We found another PutField of the same field, stop here
				return;
			}
		}
		else if (instruction instanceof GetField) {
			// A matching read is recorded, but the walk continues past it, so later reads on the
			// same path are linked too.
			if (((GetField) instruction).name.equals(sourcePutField.name)) {
				//We bound the source of <code>sourcePutField</code>
				//with the current instruction
				((GetField) instruction).predecessors.add(sourcePutField);
			}
		}

		//Ok give the successors a visit
		for (Iterator it = instruction.successors.iterator(); it.hasNext(); ) {
			findGetFieldsRecursive(visitedNodes, (Instruction) it.next(),
					sourcePutField);
		}
	}

	/**
	 * For a value read from a field, finds the values stored by each PutField predecessor of that
	 * read, and records secondInv at argument index i as a user of each invocation or allocation
	 * that produced them.
	 */
	private void addValueUserEdgesThroughFields(MethodUVInfo uvInfo,
			Invocation secondInv,
			UsedValue uv,
			int i) {
		int offset = ((UVCreated) uv).getSourceOffset();
		GetField getField = (GetField) offsetToInstruction
				.get(new Integer(offset));
		Invocation firstInv;

		for (Iterator it = getField.predecessors.iterator(); it.hasNext(); ) {
			PutField putField = (PutField) it.next();
			UsePoint putFieldPoint = uvInfo.getUsePointByOffset(putField.offset);
			UsedValue.Iterator uvPutIter = null;

			// A static write takes the stored value as operand 0; an instance write takes the
			// object reference as operand 0 and the value as operand 1.
			if (putField.isStatic) {
				uvPutIter = putFieldPoint.getOperand(0)
						.getUVIterator();
			}
			else {
				uvPutIter = putFieldPoint.getOperand(1)
						.getUVIterator();
			}

			while (uvPutIter.hasNext()) {
				UsedValue uvPut = uvPutIter.next();

				if ((uvPut.getCategory() == UsedValue.Category.INVOKE_RESULT) ||
						(uvPut.getCategory() == UsedValue.Category.NEW_OBJECT)) {
					int sourceOffset = ((UVCreated) uvPut).getSourceOffset();
					firstInv = (Invocation) offsetToInstruction.get
							(new Integer(sourceOffset));
				}
				else {
					continue;
				}

				if (firstInv == null) {
					continue;
				}

				firstInv.putNewUser(secondInv, i);
			}
		}
	}

	//Class.forName with replacement of the checked exception
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
