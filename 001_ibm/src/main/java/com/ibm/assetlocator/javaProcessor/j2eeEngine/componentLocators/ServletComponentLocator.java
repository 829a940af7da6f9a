package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ClassBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.UnfoundTargetComponent;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.util.AssertUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Look for Servlet operands in java source files
 */
public class ServletComponentLocator extends ComponentLocatorImpl
{
  /**
   * Only these six names are dispatched in handleTarget. Any other pattern name that reaches it
   * adds nothing.
   */
  private static final String[] patternNames = {
          "servletForwardNamedDispatcher",
          "servletIncludeNamedDispatcher",
          "servletForwardUrlFromServletContext",
          "servletIncludeUrlFromServletContext",
          "servletForwardUrlFromServletRequest",
          "servletIncludeUrlFromServletRequest"
  };

  /**
   * Set on every call to belongAsTarget and read by handleTarget and its helpers. A null value
   * means the source is not in a web project.
   */
  private EarBridge.WarBridge parentWar;

  /**
   * Constructor.
   *
   * @param theServices The services which contain information known about the
   *                    asset being processed.
   */
  public ServletComponentLocator(Services theServices) {
    super(theServices);
    legalTargetPatterns.addAll(Arrays.asList(ServletComponentLocator.patternNames));
  }

  /**
   * Find the component which exists in the J2EE hierarchy and which contains a
   * collection of patterns which directly or indirectly contains the pattern in
   * question.
   *
   * @param server The server  containing this source pattern.
   * @param foundPattern The pattern for which a source is needed.
   * @return The collection of components containing the pattern reference.
   * @throws JavaProcessorException
   */
  public ComponentCollection belongAsSource(J2eeServerBridge server, FoundPatternInfo foundPattern) throws JavaProcessorException {
    // Both arguments must be non-null.
    AssertUtil.pre(server != null);
    AssertUtil.pre(foundPattern != null);

    // A new collection is built on each call. It is empty if no source is found.
    ComponentCollection comps = new ComponentCollectionImpl();

    /* Get the servlets of the server. */
    Map primer = Cache.getServlets(server);

    /* Get the source locations. */
    findSourceRecursive(foundPattern, getMethodNode(foundPattern), primer, comps, new HashSet(), 0);

    return comps;
  }

  /**
   * Handle the getNamedDispatcher invocation.
   *
   * @param target The target of the pattern.
   * @param theComponents The object where asset locations may be added.
   */
  private void getNamedDispatcher(final String target, final ComponentCollection theComponents) {
    /* Find the servlet with the target name. */
    EarBridge.WarBridge.ServletBridge[] servs = parentWar.getServlets();
    // Only the first servlet whose name equals the target is added. If no servlet matches, nothing
    // is added.
    for (int i = 0; i < servs.length; i++) {
      if (servs[i].getName().equals(target)) {
        theComponents.add(servs[i]);
        break;
      }
    }
  }

  /**
   * Handle the getRequestDispatcher invocation of the ServletContext.
   *
   * @param target The target of the pattern.
   * @param theComponents The object where asset locations may be added.
   */
  private void getRequestDispatcherFromServletContext(final String target, final ComponentCollection theComponents) {
    /* Get the asset mapped to the target. */
    try {
      // A target with no mapped asset adds nothing. The not-found exception is deliberately
      // swallowed.
      final Component tComp = getTargetAsset(parentWar, target);
      theComponents.add(tComp);
    }
    catch (AssetNotFoundException e) {
      /* No asset by that name. */
    }
  }

  /**
   * Handle the getRequestDispatcher invocation.
   *
   * @param target The target of the pattern.
   * @param theComponents The object where asset locations may be added.
   * @param sourceComponent The source component.
   */
  private void getRequestDispatcherFromServletRequest(final String target, final ComponentCollection theComponents, final Component sourceComponent) {
    /* Get identifier to use for servlet mapping recognition. */
    if (!(sourceComponent instanceof EarBridge.WarBridge.UrlAssetBridge)) {
      /* A source with no URL patterns has no path to resolve against. */
      return;
    }
    String[] urlPatterns = ((EarBridge.WarBridge.UrlAssetBridge)sourceComponent).getURLPatterns();

    /* Look at all url patterns for this servlet */
    for (int i = 0; i < urlPatterns.length; i++) {
      // Requires sourceComponent to be a UrlAssetBridge, because of the cast above.
      String newTarget;
      /* Compute new target from URL pattern and Servlet(JSP) target. */
      if (urlPatterns[i].startsWith("*")) {
        // Extension patterns such as "*.jsp" give no path prefix to resolve against, so they are
        // skipped.
        continue;
      }
      else if (urlPatterns[i].endsWith("*")) {
        newTarget = urlPatterns[i].substring(0, urlPatterns[i].length()-1) + target;
      }
      else {
        // For an exact pattern, the text up to and including the last '/' becomes the prefix of a
        // relative target: "/servlet/X" gives "/servlet/" followed by it. A target starting with
        // '/' is relative to the context root and stays unchanged.
        newTarget = (target.startsWith("/") ? "" : urlPatterns[i].substring(0, urlPatterns[i].lastIndexOf('/') + 1)) + target;
      }
      // Each candidate is resolved independently, so one source can add several components.
      this.getRequestDispatcherFromServletContext(newTarget, theComponents);
    }
  }

  /**
   * Determine whether the servlet component is the one at the given file
   * location.
   */
  protected boolean isSame(FileLocation fileLoc, Component comp) {
    try {
      // comp must be a ServletBridge. A lookup that fails is logged at level 1 and counts as a
      // mismatch.
      return ((EarBridge.WarBridge.ServletBridge)comp).isSame(fileLoc);
    }
    catch (AssetNotFoundException e) {
      super.services.getLogger().logErr(1, e);
      return false;
    }
  }


  /**
   * Attempt to find the parent war file for the source component.
   *
   * @param sourceComponent The source component for the targeted pattern.
   */
  private EarBridge.WarBridge getParentWar(Component sourceComponent) {
    // Callers check instanceof UrlAssetBridge before calling this.
    return ((EarBridge.WarBridge.UrlAssetBridge)sourceComponent).getParentWar();
  }

  /**
   * Get the asset to be found in relation to a given parent war.
   *
   * @param parentWar The war containing the asset.
   * @param targetName The name to be resolved to the asset.
   * @return The asset identified by the specified name.
   */
  protected Component getTargetAsset(EarBridge.WarBridge parentWar, String targetName) throws AssetNotFoundException {
    // The context root is read from the field, while the lookup below uses the parameter.
    final String contextRoot = this.parentWar.getContextRoot();
    String theTarget;
    // Joins the context root and target with exactly one '/': "/app" with "page", "/app" with
    // "/page", and "/app/" with "/page" all give "/app/page".
    if ((contextRoot.endsWith("/") && !targetName.startsWith("/")) ||
        (!contextRoot.endsWith("/") && targetName.startsWith("/"))) {
      /* No new fixups. */
      theTarget = contextRoot + targetName;
    }
    else if (!contextRoot.endsWith("/")) {
      /* Need '/' after the context root. */
      theTarget = contextRoot + "/" + targetName;
    }
    else {
      /* '/' already after the context root. Get rid of '/' in target. */
      theTarget = contextRoot + targetName.substring(1);
    }
    // Throws AssetNotFoundException when no servlet mapping matches. Callers treat that as
    // "nothing found".
    return parentWar.getAssetForServletMapping(theTarget);
  }


  /**
   * Handle a pattern target by resolving it as a named dispatcher or as a
   * URL from the servlet context or request.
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
    // Outside a web project, the reference is kept as an unresolved "UrlTarget" placeholder so it
    // is not silently dropped.
    if (this.parentWar == null) {
      /* Not in a web project. */
      theComponents.add(new UnfoundTargetComponent("UrlTarget", foundPattern.getName(), target));
      return;
    }

    String patternName = foundPattern.getName();

    /* Get the getRequestDispatcher component(s). */
    if (patternName.equals("servletForwardNamedDispatcher") ||
        patternName.equals("servletIncludeNamedDispatcher")) {
      // Named dispatchers are matched by servlet name, not by URL.
      getNamedDispatcher(target, theComponents);
    }
    else if (patternName.equals("servletForwardUrlFromServletContext") ||
             patternName.equals("servletIncludeUrlFromServletContext")) {
      getRequestDispatcherFromServletContext(target, theComponents);
    }
    else if (patternName.equals("servletForwardUrlFromServletRequest") ||
             patternName.equals("servletIncludeUrlFromServletRequest")) {
      getRequestDispatcherFromServletRequest(target, theComponents, sourceComponent);
    }
  }

  /**
   * parentWar is assigned on every path before delegating, so a war from an earlier call never
   * carries over.
   */
  public ComponentCollection belongAsTarget(J2eeServerBridge server, Component sourceComponent, FoundPatternInfo foundTarget) throws JavaProcessorException {


    /* Locate the parent war. */
    if (sourceComponent instanceof EarBridge.WarBridge.UrlAssetBridge) {
      /* Use war file if the source is a JSP or Servlet */
      this.parentWar = getParentWar(sourceComponent);
    }
    else if (sourceComponent instanceof ClassBridge) {
      /* Source is a class. Look for a war project parent. */
      Component comp = null;
      // A class counts as part of a web project only if its direct container is a war.
      if ((comp = sourceComponent.getContainedComponent()) instanceof EarBridge.WarBridge) {
        /* The parent is a war project file. */
        this.parentWar = (EarBridge.WarBridge)comp;
      }
      else {
        this.parentWar = null;
      }
    }
    else {
      /* No parent war project file. */
      this.parentWar = null;
    }
    // The war chosen above is in place before delegating to the superclass.
    return super.belongAsTarget(server, sourceComponent, foundTarget);
  }

}
