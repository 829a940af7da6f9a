package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.dmh.msg.MsgMgr;

/**
 * Look for Jsp operands in java source files
 */
public class JspComponentLocator extends ServletComponentLocator
{
  /**
   * Constructor.
   *
   * @param theServices The services which contain information known about the
   *                    asset being processed.
   */
  public JspComponentLocator(Services theServices) {
    // Takes the servlet pattern names and the parent-war handling unchanged. Only belongAsSource,
    // isSame and target resolution differ.
    super(theServices);
  }


  /**
   * This method is not supported.  If anyone accidentally invokes it, an
   * exception will be thrown
   */
  public ComponentCollection belongAsSource(J2eeServerBridge server, FoundPatternInfo foundPattern) throws JavaProcessorException {
    // A JSP locator only resolves targets, so a source request is an error.
    throw new JavaProcessorException(MsgMgr.dmh7150e(JspComponentLocator.class.getName()));
  }


  /**
   * This method is not supported.  If anyone accidentally invokes it, an
   * exception will be thrown
   */
  protected boolean isSame(FileLocation fileLoc, Component comp) {
    // A runtime exception is used because isSame declares no checked exceptions.
    throw new JavaProcessorRuntimeException(MsgMgr.dmh7150e(JspComponentLocator.class.getName()));
  }

  /**
   * Resolve the target name as a URL within the given war.
   */
  protected Component getTargetAsset(EarBridge.WarBridge parentWar, String targetName) throws AssetNotFoundException {
    // A JSP target is resolved as a URL directly within the war, with no context-root prefix and
    // no servlet-mapping lookup.
    return parentWar.getAssetForURL(targetName);
  }

}
