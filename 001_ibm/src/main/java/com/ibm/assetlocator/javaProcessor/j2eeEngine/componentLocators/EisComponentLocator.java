/*
 * Locator for enterprise-information-system patterns, which it supports only as targets. It
 * accepts three pattern names. Because handleTarget is not overridden, every resolution becomes an
 * unfound target carrying the resolved string. Source lookup and location matching throw, so
 * callers must not use this locator on the source side.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.dmh.msg.MsgMgr;

public class EisComponentLocator extends ComponentLocatorImpl {

  public EisComponentLocator(final Services services) {
    super(services);
    legalTargetPatterns.add("functionName");
    legalTargetPatterns.add("serverNameUrl");
    legalTargetPatterns.add("serverUrlName");
  }

  @Override
  public ComponentCollection belongAsSource(final J2eeServerBridge server,
      final FoundPatternInfo foundPattern) throws JavaProcessorException {
    throw new JavaProcessorException(MsgMgr.dmh7140e(EisComponentLocator.class.getName()));
  }

  @Override
  protected boolean isSame(final FileLocation loc, final Component comp) {
    // isSame is reached only from the source-matching paths, which this locator does not support,
    // so a call here fails with an unchecked exception.
    throw new JavaProcessorRuntimeException(MsgMgr.dmh7140e(EisComponentLocator.class
        .getName()));
  }
}
