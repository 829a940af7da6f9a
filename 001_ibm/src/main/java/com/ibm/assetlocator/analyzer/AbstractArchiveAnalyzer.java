package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.bytecode.ClassFileDcr;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.pkg.PackageResourceDescriptor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.Util;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.util.List;

/**
 * Offers common functionality for all the archive analyzers.
 * Offers access to the current analyzed archive under a scopespace
 */

public abstract class AbstractArchiveAnalyzer extends Analyzer {

  protected boolean mFixMem = true;

  protected static String RESOURCE_DESCR_CONTEXT = "RESOURCE_DESCR_CONTEXT" ;
  public static final String DEFAULT_PACKAGE_NAME = "<default>";
  
  /**
   * Post-storing functor that points the scope space back at its resource. It reads the resource's
   * table ID and ID only when run, not when registered.
   */
  private static class ScopeSpaceAssocFunctor implements AnalyzedResourceFunctor {
      private ConcreteScopeSpace scopeSpace;
      private AnalyzedResourceDO resource;

      ScopeSpaceAssocFunctor( ConcreteScopeSpace ss, AnalyzedResourceDO res) {
          scopeSpace = ss;
          resource = res;
      }

      public void action() throws AssetLocatorException {
          AssetID asset_id = new AssetID( resource.getTableID(), resource.getId());
          scopeSpace.setDefinitionFormat( "CONID");
          scopeSpace.setDefinition( ConcreteScopeSpace.createCreatorDef( asset_id));
          scopeSpace.saveScopeSpace();
      }
  }
  
  /**
   * Constructor
   * @param ad
   */
  public AbstractArchiveAnalyzer(AnalyzerDescriptor ad) {
      super(ad);
  }


  /**
   * Saves a java class scope space under the current scope space, makes it
   * the current one and associates it with the resource once that is stored.
   */
  protected void registerJavaScopeSpace( AnalysisContext context, AnalyzedResourceDO res, String name) throws BadResourceException {
      ConcreteScopeSpace scope_space = new JavaClassScopeSpace( name);
      ConcreteScopeSpace parent_ss = ( ConcreteScopeSpace)context.getContext( "CURRENT_SCOPE_SPACE");
      // The parent is set before the first save, so the stored scope space already records it.
      scope_space.setParent( parent_ss);
      
      try {
          scope_space.saveScopeSpace();
      } catch( PersistencyHelperException e) {
          throw new BadResourceException( "Failed to save scope-space", e);
      }

      // The creator definition is added by a second save after the resource is stored.
      res.addPostStoringFunctor( new ScopeSpaceAssocFunctor( scope_space, res));
      // The override makes this scope space the current one for the rest of the analysis in this
      // context.
      context.setContextOverride( "CURRENT_SCOPE_SPACE", scope_space);
  }
  
  /**
   * Analyzes the next extracted child of an archive
   * @param pChildName
   * @param pChildeIS
   * @param pChildDate
   * @param pContext
   * @return
   * @throws BadResourceException
   */
  protected AdditionalAnalysis dealWithNextExtractedChild (  String pChildName,
																											InputStream pChildeIS,
																											Date pChildDate,
																											AnalysisContext pContext,
																											short pType,
																											AnalyzedResourceDO pParentARDO,
																											ResourceDescriptor pParentResource	
  ) throws BadResourceException, Exception {
		AdditionalAnalysis additionalAnalysis = null;
		// extract it and set the additional analysis item
    
    List analyzers = analyzerManager.getAnalyzerTypesForExtension( Util.getExtension(pChildName));
    // If no analyzer handles the extension, this returns null and the child gets no additional
    // analysis.
    if (analyzers.size() == 0) {
      // no analyzer for the extension
      return additionalAnalysis; 
    }
    // If "ClassFile" is among the types, it takes priority over any other analyzer for the
    // extension.
    if (analyzers.contains("ClassFile")) {
    // our special case as we want to expand the classfile to packagename and classfilename

        // parse the classfile from the stream
        ClassFile classFile = null;
        try {
          classFile = new ClassFile(pChildeIS);
        } catch (IOException e) {
          // An unparsable class file is only printed and yields null.
          e.printStackTrace();
          return additionalAnalysis;
        }
        String full_name = classFile.getName();
        int full_name_dot = full_name.lastIndexOf('.');
        // The package is everything before the last dot, e.g. "a.b.C" gives "a.b". With no dot, or
        // a dot at index 0, "<default>" is used.
        String packageName = (full_name_dot > 0 ? full_name.substring(0, full_name_dot): DEFAULT_PACKAGE_NAME);
        SemanticAdditionalAnalysis packageAA = null;

        PackageResourceDescriptor pkgDcr = new PackageResourceDescriptor(packageName, 
                pParentResource.getUniqueID(), null);
        packageAA = new SemanticAdditionalAnalysis(pkgDcr.getAnalyzerType(),
          pkgDcr, LinksTypes.CONTAINMENT_Package, pContext);

        // The class file ID is the package ID (the archive ID), the extractor separator, then the
        // child name: the key the crawler stored the extracted entry under.
        ClassFileDcr cfDcr = new ClassFileDcr( classFile, 
                pkgDcr.getUniqueID() + ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR") + pChildName);
        // the class file is analyzed as a second level additional analysis
        // under the package's additional analysis
        
        additionalAnalysis = new SemanticAdditionalAnalysisSecondLevel (
          cfDcr.getAnalyzerType(), cfDcr, LinksTypes.CONTAINMENT_CLASS_IN_PACKAGE, pContext, packageAA);


        
    } else {
      // Non-class children keep their stream unparsed for later analysis.
      additionalAnalysis = new ExtractedAdditionalAnalysis(pChildeIS, 
                  pChildName,
                  pChildDate, 
                  pParentResource,
                  pType,
                  pContext);
    }
    return additionalAnalysis;
  }

}
