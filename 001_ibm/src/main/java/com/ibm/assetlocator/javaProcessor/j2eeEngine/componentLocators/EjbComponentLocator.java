/*
 * Finds the EJBs that contain or are targeted by a pattern. For the source side, it takes the
 * server's EJB-by-class-name map from Cache and climbs the call graph from the pattern's method to
 * the nearest method of an EJB class. It then keeps the beans whose file location matches.
 * "EJB_lookup" is added to the target patterns accepted by the JNDI parent.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.util.AssertUtil;

import java.util.HashSet;
import java.util.Map;

public class EjbComponentLocator extends JndiComponentLocator {

  public EjbComponentLocator(final Services services) {
    super(services);
    legalTargetPatterns.add("EJB_lookup");
  }

  @Override
  public ComponentCollection belongAsSource(final J2eeServerBridge server,
      final FoundPatternInfo foundPattern) throws JavaProcessorException {
    AssertUtil.pre(server != null);
    AssertUtil.pre(foundPattern != null);

    final ComponentCollection collection = new ComponentCollectionImpl();

    // If the server has no EJB jars, this map is null, findSourceRecursive does nothing, and an
    // empty collection is returned rather than null.
    final Map ejbs = Cache.getEjbs(server);

    findSourceRecursive(foundPattern, getMethodNode(foundPattern), ejbs,
        collection, new HashSet(), 0);
    return collection;
  }

  @Override
  protected boolean isSame(final FileLocation fileLoc, final Component comp) {
    try {
      return ((EarBridge.EjbJarBridge.EjbBridge) comp).isSame(fileLoc);
    } catch (AssetNotFoundException e) {
      // A bean whose location cannot be checked is logged and skipped, so the search continues
      // with the other candidates.
      services.getLogger().logErr(1, e);
      return false;
    }
  }

  protected String getTargetType() {
    return "Ejb";
  }
}
