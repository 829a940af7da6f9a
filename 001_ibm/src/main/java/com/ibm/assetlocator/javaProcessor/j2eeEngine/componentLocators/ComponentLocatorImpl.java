/*
 * Shared base for component locators. Subclass constructors register the pattern names they accept
 * as targets. belongAsTarget checks the name, then walks every invocation operand's resolutions
 * and passes each one to handleTarget, which subclasses override. On the source side,
 * findSourceRecursive climbs the call graph from the method holding the pattern until it reaches a
 * method whose class is a key of a candidate map (such as one from Cache). It then keeps only the
 * components whose file location isSame reports as matching.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.UnfoundTargetComponent;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphMethod;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphNode;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.IteratorImpl;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ComponentLocatorImpl implements ComponentLocator {

  public final static class ComponentLocatorIteratorImpl extends IteratorImpl
      implements ComponentLocator.ComponentLocatorIterator {

    public ComponentLocatorIteratorImpl(final Iterator it) {
      super(it);
    }

    @Override
    public ComponentLocator getNextLocator() {
      // Casts each element of the wrapped iterator to ComponentLocator, so the iterator must only
      // hold locators.
      return (ComponentLocator) next();
    }
  }

  /**
   * Filled by subclass constructors and read only by validateLegalPattern.
   */
  protected List /*String*/legalTargetPatterns;

  protected Services services;

  public ComponentLocatorImpl(final Services services) {
    this.services = services;
    this.legalTargetPatterns = new ArrayList();
  }

  protected CallGraphNode getMethodNode(final FoundPatternInfo foundPattern) {
    // The first instruction of the pattern decides which call-graph method the source search
    // starts from.
    final FoundPatternInfo.Instruction inst = foundPattern.getInstructionsSequence().nextInstruction();
    return inst.getContainingMethodInGraph();
  }

  protected String getClassName(final FoundPatternInfo foundPattern) {
    return foundPattern.getClassName();
  }

  /**
   * Walks the method sources graph upwards from node until a method of a
   * candidate class is found, adding the matching components to collection.
   */
  protected void findSourceRecursive(final FoundPatternInfo foundPattern,
      final CallGraphNode node, final Map candidatesMap,
      final ComponentCollection collection, final Set /*String*/visitedMethods,
      int rec) throws JavaProcessorException {

    // If candidates is null, there is no need to execute.
    if (candidatesMap == null) {
      // A null map means the server had no components of this kind, for example no EJB jars, so
      // the collection is left unchanged.
      return;
    }

    if (node == null) {
      // With no call-graph method available, matching falls back to the pattern's own class name.
      findSourceComponent(candidatesMap, foundPattern, collection);
      return;
    }

    AssertUtil.doAssert(node.isWhiteBoxNode());
    // Depth starts at 0 and grows by one per caller step, so methods at depths 0 through 10 are
    // examined and a call at depth 11 stops.
    if (rec > MAX_RECURSIVE_DEPTH) {
      return;
    }

    final CallGraphMethod method = (CallGraphMethod) node;
    final String containedClass = method.getContainedClass();

    // Handle loops on the method sources graph
    if (visitedMethods.contains(method.getSignature())) {
      return;
    }
    visitedMethods.add(method.getSignature());

    ComponentCollection possibleSources;
    // The first method on a path whose class is a candidate ends that path; its callers are not
    // explored further.
    if ((possibleSources = (ComponentCollection) candidatesMap.get(containedClass)) != null) {

      FileLocation classLoc = getClassDescriptor(foundPattern.getScope(),
          containedClass);
      final ComponentCollection.ComponentIterator it = possibleSources
          .componentIterator();

      while (it.hasNext()) {
        final Component comp = it.nextComponent();
        // Candidates that share a class name can come from different modules, so only those whose
        // location matches the class file resolved in the pattern's scope are kept.
        if (isSame(classLoc, comp)) {
          collection.add(comp);
        }
      }
      return;
    }

    // If the method is not in the candidates hash, browse its sources
    final CallGraphMethod.MethodIterator it = method.getMethodSourcesAsMethods();
    while (it.hasNext()) {
      findSourceRecursive(foundPattern, it.nextCallGraphMethod(), candidatesMap,
          collection, visitedMethods, rec + 1);
    }
  }

  protected void findSourceComponent(final Map candidatesMap,
      final FoundPatternInfo foundPattern, ComponentCollection collection)
      throws JavaProcessorException {

    // If candidates is null, there is no need to execute.
    if (candidatesMap == null) {
      return;
    }

    // Here we take all the components if belong to hash
    final String containedClass = getClassName(foundPattern);

    ComponentCollection possibleSources;
    // Same location filter as in findSourceRecursive, keyed by the pattern's class name instead of
    // a call-graph method's class. A class that is not in the map adds nothing.
    if ((possibleSources = (ComponentCollection) candidatesMap.get(containedClass)) != null) {

      FileLocation classLoc = getClassDescriptor(foundPattern.getScope(),
          containedClass);
      final ComponentCollection.ComponentIterator it = possibleSources
          .componentIterator();

      while (it.hasNext()) {
        final Component comp = it.nextComponent();
        if (isSame(classLoc, comp)) {
          collection.add(comp);
        }
      }
      return;
    }
  }

  protected FileLocation getClassDescriptor(final Scope scope,
      final String name) {
    return scope.getFile(name);
  }

  /**
   * Tells whether a candidate component corresponds to the given class file. Each subclass casts
   * to its own bridge type.
   */
  protected abstract boolean isSame(FileLocation loc, Component comp);

  protected void handleTarget(final J2eeServerBridge server,
      final FoundPatternInfo foundPattern, final Component sourceComponent,
      final FoundPatternInfo.Operand operand, final ComponentCollection collection,
      final String target) {
    // The default records every resolution as unfound. Subclasses that can look targets up on the
    // server override this.
    defaultHandleTarget(foundPattern, operand, collection, target);
  }

  protected void defaultHandleTarget(final FoundPatternInfo foundPattern,
      final FoundPatternInfo.Operand operand, final ComponentCollection collection,
      final String target) {
    collection.add(new UnfoundTargetComponent(operand.getName(), foundPattern
        .getName(), target));
  }

  public ComponentCollection belongAsTarget(final J2eeServerBridge server,
      final Component sourceComponent, final FoundPatternInfo foundPattern)
      throws JavaProcessorException {
    AssertUtil.pre(server != null);
    AssertUtil.pre(foundPattern != null);

    final String patternName = foundPattern.getName();
    validateLegalPattern(patternName);
    final ComponentCollection collection = new ComponentCollectionImpl();
    final FoundPatternInfo.InstructionsSequence seq = foundPattern.getInstructionsSequence();
    while (seq.hasMoreElements()) {
      // Every instruction in a target pattern is assumed to be an invocation; any other kind fails
      // this cast.
      final FoundPatternInfo.Invocation invoke = (FoundPatternInfo.Invocation) seq.nextInstruction();
      final FoundPatternInfo.Operands operands = invoke.getOperands();

      while (operands.hasMoreElements()) {
        final FoundPatternInfo.Operand operand = operands.nextOperand();
        boolean resolved = false;
        for (Iterator resolutions = operand.getResolutions().iterator(); resolutions
            .hasNext();) {
          // Each resolution string becomes its own target. For example, an operand resolved to "a"
          // and "b" leads to two handleTarget calls.
          resolved = true;
          final String target = resolutions.next().toString();
          handleTarget(server, foundPattern, sourceComponent, operand,
              collection, target);
        }

        // An operand with no resolutions still adds one entry whose target is "Unresolved".
        if (!resolved) {
          // The operand has no resolutions.
          collection.add(new UnfoundTargetComponent(operand.getName(),
              foundPattern.getName(), "Unresolved"));
        }
      }
    }
    // This only happens when the pattern has no operands at all, because every operand adds at
    // least one entry. Callers therefore never get an empty collection; note the different
    // argument order used for this placeholder.
    if (collection.isEmpty()) {
      collection.add(new UnfoundTargetComponent(patternName, "Unresolved",
          "Unresolved"));
    }
    return collection;
  }

  protected void validateLegalPattern(final String patternName)
      throws JavaProcessorException {
    if (!legalTargetPatterns.contains(patternName)) {
      // Thrown before any instruction is read, so an unsupported pattern yields no partial result.
      throw new JavaProcessorException(MsgMgr.dmh5254e(patternName));
    }
  }

  /**
   * Limits how many caller steps findSourceRecursive climbs above the pattern's method.
   */
  private static final int MAX_RECURSIVE_DEPTH = 10;

}
