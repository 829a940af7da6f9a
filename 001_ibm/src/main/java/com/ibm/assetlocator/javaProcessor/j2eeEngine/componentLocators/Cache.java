/*
 * Builds and holds lookup maps from component class name to a ComponentCollection of EJBs,
 * servlets or tag handlers, taken from a J2eeServerBridge. Each getter first checks whether it was
 * last called with the same server object (reference equality) and a map was built. If so, it
 * returns that map. Otherwise it walks the server's modules, groups their components by class
 * name, and stores the new map together with that server. Each kind keeps only one slot, so
 * alternating between two servers rebuilds the map every time.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;

import java.util.HashMap;
import java.util.Map;

/*
 * Cache maps as a performance optimization.
 */
public final class Cache {

  private static Map cachedEjbs = null;

  private static Map cachedServlets = null;

  private static Map cachedTags = null;

  private static J2eeServerBridge cachedEjbServer = null;

  private static J2eeServerBridge cachedServletServer = null;

  private static J2eeServerBridge cachedTagServer = null;

  static final synchronized Map getEjbs(final J2eeServerBridge server)
      throws JavaProcessorException {
    if ((cachedEjbServer == server) && (cachedEjbs != null)) {
      return cachedEjbs;
    }
    // The map is only stored in the cache after the whole walk succeeds. When the server has no
    // EJB jars, null is returned and nothing is cached, so the next call asks the server again.
    final Map ejbsMap = new HashMap();
    final EarBridge.EjbJarBridge[] ejbJars = server.getEjbJars();
    if (ejbJars == null) {
      return null;
    }
    for (int i = 0; i < ejbJars.length; i++) {
      final EarBridge.EjbJarBridge.EjbBridge[] ejbs = ejbJars[i].getEjbs();
      for (int j = 0; j < ejbs.length; j++) {
        ComponentCollection temp;
        // Several EJBs can share one class name, for example the same bean class packaged in two
        // jars. They all go into one collection under that key, and callers later tell them apart
        // by file location.
        if ((temp = (ComponentCollection) ejbsMap.get(ejbs[j].getClassName())) == null) {
          temp = new ComponentCollectionImpl();
          ejbsMap.put(ejbs[j].getClassName(), temp);
        }
        temp.add(ejbs[j]);
      }
    }

    cachedEjbServer = server;
    cachedEjbs = ejbsMap;
    return ejbsMap;
  }

  static final Map getServlets(final J2eeServerBridge server)
      throws JavaProcessorException {
    if ((cachedServletServer == server) && (cachedServlets != null)) {
      return cachedServlets;
    }
    final Map servletsMap = new HashMap();
    final EarBridge.WarBridge[] wars = server.getWars();
    if (wars == null) {
      return null;
    }
    for (int i = 0; i < wars.length; i++) {
      final EarBridge.WarBridge.ServletBridge[] servlets = wars[i].getServlets();
      for (int j = 0; j < servlets.length; j++) {
        ComponentCollection temp;
        if ((temp = (ComponentCollection) servletsMap.get(servlets[j].getClassName())) == null) {
          temp = new ComponentCollectionImpl();
          servletsMap.put(servlets[j].getClassName(), temp);
        }
        temp.add(servlets[j]);
      }
    }

    cachedServletServer = server;
    cachedServlets = servletsMap;
    return servletsMap;
  }

  static final Map getTags(final J2eeServerBridge server)
      throws JavaProcessorException {
    if ((cachedTagServer == server) && (cachedTags != null)) {
      return cachedTags;
    }
    final Map tagsMap = new HashMap();
    final EarBridge.WarBridge[] wars = server.getWars();
    if (wars == null) {
      return null;
    }
    for (int i = 0; i < wars.length; i++) {
      final EarBridge.WarBridge.TagBridge[] tags = wars[i].getTags();
      // A single war whose tag list is null makes the whole call return null. Tags already
      // gathered from earlier wars are dropped, and nothing is cached.
      if (tags == null) {
        return null;
      }

      for (int j = 0; j < tags.length; j++) {
        ComponentCollection temp;
        if ((temp = (ComponentCollection) tagsMap.get(tags[j].getClassName())) == null) {
          temp = new ComponentCollectionImpl();
          tagsMap.put(tags[j].getClassName(), temp);
          // The same collection is also keyed by the tag's TEI name, so a lookup by either name
          // finds it. Both keys are set only when the collection is first created for a class
          // name.
          tagsMap.put(tags[j].getTeiName(), temp);
        }
        temp.add(tags[j]);
      }
    }

    cachedTagServer = server;
    cachedTags = tagsMap;
    return tagsMap;
  }
}
