/*
 * Contract for finding which deployed components a found code pattern belongs to: the component
 * that contains it (source) and the components it refers to (target). The nested iterator lets
 * callers walk a set of locators with typed access.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;

import java.util.Iterator;

public interface ComponentLocator {

  public ComponentCollection belongAsSource(J2eeServerBridge server,
      FoundPatternInfo foundPattern) throws JavaProcessorException;

  public ComponentCollection belongAsTarget(J2eeServerBridge server,
      Component sourceComponent, FoundPatternInfo foundPattern)
      throws JavaProcessorException;

  public interface ComponentLocatorIterator extends Iterator {
    public ComponentLocator getNextLocator();
  }
}
