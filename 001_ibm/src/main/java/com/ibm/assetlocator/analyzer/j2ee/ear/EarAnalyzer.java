/*
 * Analyzes an EAR resource. It copies the resource to a temp file, opens it as an archive and
 * rejects anything that is not an EAR. It then allocates a URL space seeded by the physical asset
 * id and publishes it in the context under "URLSPACE". `analyzeEarFile` reads `application.xml`
 * for the name, description, module URIs and web context roots. The archive's file iterator is
 * stored last so that `J2EEAnalyzer.getNextAddAnalysysChild` can walk the contained files
 * afterwards.
 */
package com.ibm.assetlocator.analyzer.j2ee.ear;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AbstractArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.j2ee.J2EEAnalyzer;
import com.ibm.assetlocator.analyzer.j2ee.ResourceSpace;
import com.ibm.assetlocator.analyzer.util.AnalyzersUtil;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tables.SpaceTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.application.Application;
import com.ibm.etools.application.Module;
import com.ibm.etools.application.WebModule;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.EARFile;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Analyzer specialization for dealing with .ear files.
 */
public class EarAnalyzer extends J2EEAnalyzer {
  protected static String EXTRACTOR_SEPARATOR = null;

  public EarAnalyzer(AnalyzerDescriptor ad) {
    super(ad);
  }

  /**
   * Returns true because analysis writes several context entries: the resource descriptor, the
   * first-level map, the URL space, context roots and the child iterator.
   */
  public boolean isAnalyzerChangingContext() {
    return true;
  }

  /**
   * @see Analyzer
   */
  public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException {
    // Only a `Resource` can be copied to a temp file, so other descriptors fail the precondition.
    AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource" + resourceDesc.getClass().getName());
    Resource resource = (Resource)resourceDesc;
    AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
    EarAnalyzedResourceDO earResource = new EarAnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
    File tempFile = AnalyzersUtil.createTempFile(resource, ".ear");
    Archive earFile = AnalyzersUtil.createArchiveFile(tempFile);
    context.setContextOverride(AbstractArchiveAnalyzer.RESOURCE_DESCR_CONTEXT, resourceDesc);
    // Overrides replace any earlier values, giving this EAR a fresh first-level map.
    context.setContextOverride(AnalyzerManager.MAP_FIRST_LEVEL_ARDO, new TreeMap());
    // A non-EAR archive is closed and its temp file deleted before the failure is thrown.
    if ( !(earFile instanceof EARFile) ) {
      earFile.close();
      tempFile.delete();
      throw new BadResourceException(MsgMgr.dmh5240e(tempFile.toString()));
    } else {
      //Extract the Space Context
      if ( context.isExistingInContext("URLSPACE") ) {
        throw new BadResourceException(MsgMgr.dmh5241e());
      } else {
        Short urlSpace = null;
        try {
          // Seeding with the physical asset id makes different EARs hash to different candidate
          // space ids.
          urlSpace = new Short(ResourceSpace.getNewSpace(SpaceTable.URL_SPACE, "", earResource.getPhysicalAssetID().intValue()).getId());
        } catch (PersistencyHelperException e1) {
          e1.printStackTrace();
          throw new BadResourceException(MsgMgr.dmh5241e());
        }
        try {
          // The key was checked as absent just above, so an existence error here is only printed.
          context.setContext("URLSPACE", urlSpace);
        } catch (AnalysisContextExistenceException e) {
          e.printStackTrace();
        }
        earResource.urlSpace = urlSpace.shortValue();
        analyzeEarFile((EARFile)earFile, earResource, resource, context);
        /* See if we have any context for setting the URL */
        String url = (String)context.getContext(EarContext.EAR_URL_CONTEXT);
        if ( url != null ) {
          // Normalizes the URL, for example " C:\Apps\Shop " becomes "c:/apps/shop".
          earResource.URL = url.toLowerCase().trim().replace('\\', '/');
        }
        registerJavaScopeSpace(context, earResource, "EAR " + earResource.getFileName());
        analyzedResourceCollection.addAnalyzedResource(earResource);
        /* Lets set the child Iterator */
        context.setContextOverride(J2EEAnalyzer.J2EE_CONTAINER_ITERATOR_CONTEXT, earFile.getFiles().iterator());
      }
    }
    return (analyzedResourceCollection);
  }

  /**
   * Copies display name and description into the record, adds each module URI as text and checks
   * web context roots. A context root gets a leading slash, so "shop" and "" become "/shop" and
   * "/". Roots that collide after this, such as "shop" and "/shop", raise `BadResourceException`.
   */
  protected void analyzeEarFile(EARFile earFile, EarAnalyzedResourceDO earResource, ResourceDescriptor resource, AnalysisContext context) throws BadResourceException {
    /* Analize the Application.xml */
    Application application = earFile.getDeploymentDescriptor();
    earResource.name = application.getDisplayName();
    earResource.description = application.getDescription();
    Module module = null;
    Iterator modulesIt = application.getModules().iterator();
    Set contextRoots = new TreeSet();
    while ( modulesIt.hasNext() ) {
      module = (Module)modulesIt.next();
      earResource.addText(module.getUri());
      if ( module instanceof WebModule ) {
        String contextroot = ((WebModule)module).getContextRoot();
        //Normalize the Context Root because it must
        // start with /
        if ( contextroot.length() == 0 || contextroot.charAt(0) != '/' ) {
          contextroot = "/" + contextroot;
        }
        //Insure Uniqueness in application scope
        try {
          if ( contextRoots.contains(contextroot) ) {
            throw new BadResourceException(MsgMgr.dmh5242e(application.getDisplayName(), contextroot));
          } else {
            // The context stores the root as written in the descriptor, not the normalized form.
            // Two modules with the same URI hit an existing key and fail.
            contextRoots.add(contextroot);
            //Insert the context root
            context.setContext("CONTEXT ROOT ID: " + module.getUri(), ((WebModule)module).getContextRoot());
          }
        } catch (AnalysisContextExistenceException e) {
          throw new BadResourceException(MsgMgr.dmh5241e(), e);
        }
      }
    }
  }

  /**
   * Matches case-insensitively, so "META-INF/MANIFEST.MF" yields `CONTAINMENT_EAR_METAINF`; any
   * other entry is a plain file.
   */
  protected short getSubType(String name) {
    short subType;
    if ( name.equalsIgnoreCase("meta-inf/application.xml") ) {
      subType = LinksTypes.CONTAINMENT_APPLICATION_XML;
    } else if ( name.equalsIgnoreCase("meta-inf/manifest.mf") ) {
      subType = LinksTypes.CONTAINMENT_EAR_METAINF;
    } else {
      subType = LinksTypes.CONTAINMENT_File;
    }
    return subType;
  }
}
