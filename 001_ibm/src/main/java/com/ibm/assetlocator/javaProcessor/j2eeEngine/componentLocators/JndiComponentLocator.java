package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.dmh.logger.LoggerMgr;

/**
 *
 * Class used to locate components by their JNDI names.
 */
public abstract class JndiComponentLocator extends ComponentLocatorImpl
{

  public JndiComponentLocator(Services theServices) {
    super(theServices);
  }

  /**
   * Handle a pattern target by resolving a JNDI name operand through the
   * server; other operands, or unresolved names, are handled by the
   * superclass.
   *
   * @param server The server containing this source component.
   * @param foundPattern The pattern being processed.
   * @param sourceComponent The source component.
   * @param operand The operand found in the pattern.
   * @param theComponents The object where asset locations may be added.
   * @param target The target of the pattern.
   */
  protected void handleTarget(J2eeServerBridge server,
                              FoundPatternInfo foundPattern,
                              Component sourceComponent,
                              FoundPatternInfo.Operand operand,
                              ComponentCollection theComponents,
                              String target) {
    // This stays null unless a "JNDI name" operand resolves. A null value falls through to the
    // superclass handling below.
    Component comp = null;

    /* Get component using JNDI name. */
    if (operand.getName().equals("JNDI name")) {

      // A name that is not found is logged at level 2 and not rethrown, so the superclass still
      // gets a chance to record the target.
      try {
        /* Add components associated with the JNDI name. */
        comp = server.getComponentByJNDI(sourceComponent, getTargetType(), target);
      }
      catch (AssetNotFoundException e) {
        /* No asset by the JNDI name. */
        LoggerMgr.getMainLogger().logErr(2, e);
      }

      // A lookup that returns null without throwing is treated the same as one that found nothing.
      if (comp != null) {
        // After a successful lookup the method returns, so a resolved name is never also handled
        // by the superclass.
        theComponents.add(comp);
        return;
      }
    }

    /* No component by JNDI name. */
    super.handleTarget(server, foundPattern, sourceComponent, operand, theComponents, target);
  }

  /**
   * Get the target type passed to J2eeServerBridge.getComponentByJNDI().
   */

  protected abstract String getTargetType();
}
