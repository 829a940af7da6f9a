/*
 * Locates plain Java classes for Class.forName style patterns. The source side resolves the
 * pattern's own class name through its scope and asks the server for that class. The target side
 * turns each resolved class-name operand into the server's class, or into an unfound marker.
 * Matching of call-graph candidates is done by comparing the class's file location.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ClassBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.UnfoundTargetComponent;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

public class ClassComponentLocator extends ComponentLocatorImpl {

  public ClassComponentLocator(final Services services) {
    super(services);
    // belongAsTarget in the base class rejects any pattern name that is not in this list.
    legalTargetPatterns.add("forName");
    legalTargetPatterns.add("forName-with-classloader");
  }

  @Override
  public ComponentCollection belongAsSource(final J2eeServerBridge server,
      final FoundPatternInfo foundPattern) throws JavaProcessorException {
    AssertUtil.pre(server != null);
    AssertUtil.pre(foundPattern != null);

    final String className = this.getClassName(foundPattern);
    AssertUtil.doAssert((className != null) && (!className.trim().equals("")));

    // Unlike the EJB locator, this returns a collection of exactly one class. When the class
    // cannot be found, it logs the error and returns null rather than an empty collection.
    try {
      return new ComponentCollectionImpl(server.getClass(getClassDescriptor(
          foundPattern.getScope(), className)));
    } catch (AssetNotFoundException e) {
      services.getLogger().log(1, MsgMgr.dmh7181e(className));
    }
    return null;
  }

  @Override
  protected boolean isSame(final FileLocation fileLoc, final Component comp) {
    try {
      // A lookup failure is logged and counted as no match, so the candidate is skipped instead of
      // aborting the search.
      return ((ClassBridge) comp).isSame(fileLoc);
    } catch (AssetNotFoundException e) {
      services.getLogger().logErr(1, e);
      return false;
    }
  }

  protected void handleTarget(final J2eeServerBridge server,
      final FoundPatternInfo foundPattern, final Component sourceComponent,
      final FoundPatternInfo.Operand operand,
      final ComponentCollection collection, final String target) {

    // Class.forName patterns carry only a "Class name" operand, so any other operand here breaks
    // an invariant.
    AssertUtil.doAssert(operand.getName().equals("Class name"));

    try {
      collection.add(server.getClass(getClassDescriptor(foundPattern
          .getScope(), target)));
    } catch (AssetNotFoundException e) {
      // A target the server cannot find is still recorded, with the operand label, the pattern
      // name and the raw string, so the result shows the unresolved reference.
      collection.add(new UnfoundTargetComponent("Class name", foundPattern
          .getName(), target));
    }
  }

}
