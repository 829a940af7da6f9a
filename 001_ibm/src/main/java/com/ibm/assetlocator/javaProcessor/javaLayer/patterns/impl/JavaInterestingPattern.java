/*
 * Wraps a pattern parsed from an XML definition and, once activated with analysis results, widens
 * each invocation callsite's targets using the type graph before classes are searched with it.
 * Activation records every target it adds per callsite, so a later activation can strip those and
 * re-extend against new results. getCandidateClasses and searchPattern both require activation and
 * throw NotActiveException otherwise. Candidate classes are those that reference some target of
 * every invocation, and the per-class match is delegated to a searcher built from the pattern and
 * the results.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.Utils;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ClassNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.InterfaceNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeGraph;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeGraphUtils;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.InterestingPattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.Pattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.toad.cfparse.ClassFile;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * An implementation of an InterestingPattern for searching java patterns.
 */
public class JavaInterestingPattern implements InterestingPattern {
    private Pattern pattern = null;
    private boolean activated = false;
    private ResultsStructure analysisResults = null;
    /**
     * Maps each callsite to the class names added to it by extension. The callsite classes shown
     * do not override equals, so a lookup matches only the same callsite object, which the pattern
     * returns again on each enumeration of its callsites.
     */
    private Map callsiteToAddedTargets = null;
    /**
     * Built on each activation and null until then.
     */
    private PatternSearcher patternSearcher = null;

    /**
     * Create a new pattern definition element, activated when rs is given.
     * @param patternXmlDef   the pattern definition element.
     * @param rs              the results structure, or null to leave the
     *                        pattern un-activated. The targets of the pattern
     *                        are extended according to the type hierarchy.
     * @throws JavaProcessorException
     */
    public JavaInterestingPattern(Element patternXmlDef, ResultsStructure rs)
      throws JavaProcessorException {
    	try {
            pattern = new PatternImpl(patternXmlDef);
        } catch (AssetLocatorException e) {
            throw new JavaProcessorException(e);
        }
        // Must exist before activate runs, because extending targets records the added names in
        // it.
        callsiteToAddedTargets = new Hashtable();
        if (rs == null)
            activated = false;
        else {
            activate(rs);
        }
    }

    /**
     * Create a new pattern definition element in un-activated state.
     * @param patternXmlDef   the pattern definition element.
     */
    public JavaInterestingPattern(Element patternXmlDef)
      throws JavaProcessorException {
        this(patternXmlDef, null);
    }

    public boolean isActive() {
        return activated;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public void activate(ResultsStructure rs) throws JavaProcessorException {
        AssertUtil.pre(pattern != null);
        AssertUtil.pre(rs != null);
        // On re-activation the targets added from the previous results are removed first, so
        // targets derived from an old type graph do not linger beside the new ones.
        if (activated) // was activated before
            cleanNonExactTypesExtention();
        // Must be set before extendTargets, which reads the type graph from it.
        analysisResults = rs;
        activated = true;
        extendTargets();
        // The searcher is created last, after the callsites have been extended.
        patternSearcher = PatternSearcherFactory.createSearcher(pattern, rs);
    }

        /*
         * Clean the previously added targets to the callsites in the pattern.
         */
    private void cleanNonExactTypesExtention() {
        Pattern.InstructionsSequence is = pattern.getInstructionsSequence();
        while (is.hasMoreElements()) {
            Pattern.Instruction i = is.nextInstruction();
            // Only invocation instructions carry callsites; other instruction kinds are skipped.
            if (!(i instanceof Pattern.Invocation))
                continue;
            Pattern.Callsites css = ((Pattern.Invocation)i).getCallsites();
            while (css.hasMoreElements()) {
                Pattern.Callsite cs = css.nextCallsite();
                Set extNamesSet = (Set)callsiteToAddedTargets.get(cs);
                if (extNamesSet != null) { // callsite contains targets to remove
                    Iterator extNames = extNamesSet.iterator();
                    while (extNames.hasNext()) {
                        String entName = (String)extNames.next();
                        cs.removeTarget(entName);
                    }
                    // Dropping the entry makes a repeated cleanup a no-op for this callsite and
                    // lets addNewTargets start a fresh set next time.
                    callsiteToAddedTargets.remove(cs);
                }
            }
        }
    }

    /*
     *  According to results structure, extend list of implementation targets.
     */
    private void extendTargets() throws JavaProcessorException {
        // Reused for every callsite and cleared at each; collects the whole hierarchy subtrees of
        // non-exact targets as implementation targets.
        Set newImplTargets = new HashSet();
        // Collects reference targets: supertypes on a path from a target up to types that declare
        // the callsite's method.
        Set newRefTargets = new HashSet();

        Pattern.InstructionsSequence is = pattern.getInstructionsSequence();
        while (is.hasMoreElements()) {
            Pattern.Instruction i = is.nextInstruction();
            if (!(i instanceof Pattern.Invocation))
                continue;
            Pattern.Callsites css = ((Pattern.Invocation)i).getCallsites();
            while (css.hasMoreElements()) {
                Pattern.Callsite cs = css.nextCallsite();

                newImplTargets.clear();
                newRefTargets.clear();

                Pattern.Targets targets = cs.getTargets();
                while (targets.hasMoreElements()) {
                    Pattern.Target target = targets.nextTarget();
                    if (!target.isExact()) {
                        // add all implementations
                        Set subtree =
                          TypeGraphUtils.getHierarchySubTree(analysisResults.getTypeGraph(), target.getClassName());
                        newImplTargets.addAll(subtree);
                    }
                    // Done for exact and non-exact targets alike; the return value is ignored, and
                    // the target's own name is removed right after because it is already a target.
                    addUpPath(target.getClassName(), cs.getMethodSignature(), newRefTargets);
                    newRefTargets.remove(target.getClassName());
                }

                // super types that are already implementation targets are not added again as reference targets
                newRefTargets.removeAll(newImplTargets);

                // add new targets to the callsite.
                if ((newImplTargets.size() > 0) || (newRefTargets.size() > 0))  // new targets found
                    addNewTargets(cs, newImplTargets, newRefTargets);
            }
        }
    }

    /**
     * Returns whether fromTypeName or one of its supertypes in the type graph declares the method,
     * adding to newRefTargets every type on a path that reaches a declaring type. Example: C
     * extends B extends A, with the method declared only in A and no supertype of A in the graph.
     * The call on C recurses to B and then to A. A declares the method and is added, then B and C
     * are added because a supertype was found, giving {A, B, C}.
     */
    private boolean addUpPath(String fromTypeName, String methodSignature, Set newRefTargets) throws JavaProcessorException {
        TypeGraph hierarchyGraph = analysisResults.getTypeGraph();

        TypeNode fromType = hierarchyGraph.getTypeNode(fromTypeName);
        boolean found = false;

        // A type absent from the graph ends the search on this branch with false.
        if (fromType == null)
            return false;
        else {
            if (fromType.isClass()) {
                ClassNode cn = (ClassNode)fromType;
                // check super classes
                String superClassName = cn.getSuperClass();
                if (superClassName != null) {
                    if (addUpPath(superClassName, methodSignature, newRefTargets))
                    	found = true;
                }

                // check implemented interfaces
                Iterator interfacesNames = cn.getImplementedInterfaces().iterator();
                // Every interface is visited even after a match, so all paths to declaring types
                // are added, not just the first.
                while (interfacesNames.hasNext())
                    if (addUpPath((String)interfacesNames.next(), methodSignature, newRefTargets))
                        found = true;
            } else { // interface
                InterfaceNode in = (InterfaceNode)fromType;
                Iterator supersNames = in.getExtendedInterfaces().iterator();
                while (supersNames.hasNext())
                    if (addUpPath((String)supersNames.next(), methodSignature, newRefTargets))
                        found = true;
            }

            // A type whose supertype reached a declaring type is added whether or not it declares
            // the method itself.
            if (found) {
                newRefTargets.add(fromTypeName);
                return true;
            } else {
                // there are no super types that include this target type.
                // includes only if type includes this method
                if (fromType.containsMethod(Utils.correctJavaSignatureFormat(methodSignature))) {
                    newRefTargets.add(fromTypeName);
                    return true;
                } else
                    return false;
            }
        }
    }

    /**
     * Records each added name under the callsite so a later cleanup can remove exactly these.
     * Implementation targets are added as non-exact possible implementations. Reference targets
     * are added as non-exact and not possible implementations, so they can match a call but stay
     * out of the callsite's implementation targets. addTarget first removes any target with the
     * same class name, so a name added here replaces an existing target.
     */
    private void addNewTargets(Pattern.Callsite cs, Set newImplTargets, Set newRefTargets) {
        Set extNamesSet = (Set)callsiteToAddedTargets.get(cs);

        if (extNamesSet == null) {
            extNamesSet = new HashSet();
            callsiteToAddedTargets.put(cs, extNamesSet);
        }

        Iterator exts = newImplTargets.iterator();
        while (exts.hasNext()) {
            String extName = (String)exts.next();
            cs.addTarget(extName, false);
            extNamesSet.add(extName);
        }

        exts = newRefTargets.iterator();
        while (exts.hasNext()) {
            String extName = (String)exts.next();
            cs.addTarget(null, extName, false, false);
            extNamesSet.add(extName);
        }
    }

    /**
     * Returns the classes that reference at least one target of every invocation: one set per
     * invocation, unioned over its callsites, then intersected. Example: if invocation 1's targets
     * are referenced by {X, Y} and invocation 2's by {Y, Z}, the result is {Y}. With no
     * invocations, the empty set is returned.
     */
    public Set getCandidateClasses() throws JavaProcessorException {
        if (!isActive())
            throw new NotActiveException();

        Set invocationsSets = new HashSet();
        Pattern.InstructionsSequence is = pattern.getInstructionsSequence();
        while (is.hasMoreElements()) {
            Pattern.Instruction i = is.nextInstruction();
            if (!(i instanceof Pattern.Invocation))
                continue;

            Set invocationSet = new HashSet();
            invocationsSets.add(invocationSet);
            Pattern.Callsites css = ((Pattern.Invocation)i).getCallsites();
            while (css.hasMoreElements()) {
                Pattern.Callsite cs = css.nextCallsite();
                Pattern.Targets targets = cs.getTargets();
                while (targets.hasMoreElements())
                    addReferencingClasses(targets.nextTarget().getClassName(), invocationSet);
            }
        }

        if (invocationsSets.isEmpty())
            return invocationsSets;

        Iterator instSets = invocationsSets.iterator();
        // The first set is reused as the accumulator and narrowed in place by the rest.
        Set candidates = (Set)instSets.next();

        while (instSets.hasNext())
            candidates.retainAll((Set)instSets.next());

        return candidates;
    }

    /**
     * Adds every node that references typeName, plus the type itself unless it is external. A type
     * unknown to the graph adds nothing, so an invocation whose targets are all unknown leaves its
     * set empty, and the intersection is then empty too.
     */
    private void addReferencingClasses(String typeName, Set refClasses) {
        TypeGraph referenceGraph = analysisResults.getTypeGraph();

        TypeNode type = referenceGraph.getTypeNode(typeName);
        if (type != null) { // could be external type with no extra info
            refClasses.addAll(type.getReferencingNodes());
            if (!type.isExternal())
                refClasses.add(typeName);
        }
    }

    public Set searchPattern(ClassFile cf, Scope scope) throws JavaProcessorException {
    	if (!isActive())
            throw new NotActiveException();
    	// Matching within the class is done entirely by the searcher made at activation.
    	return patternSearcher.searchPatternInClass(cf, scope);
    }
}
