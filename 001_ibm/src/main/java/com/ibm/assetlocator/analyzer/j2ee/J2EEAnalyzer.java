/*
 * Walks the files of an opened J2EE archive and hands each one to `dealWithNextExtractedChild`
 * until that call yields a child to analyze. After the files run out, it serves entries from the
 * parent resource's additional-analysis list. Both iterators live in the shared `AnalysisContext`,
 * so each call resumes where the previous one stopped. The container iterator must already be
 * stored under `J2EE_CONTAINER_ITERATOR_CONTEXT`, as `EarAnalyzer.analyzeResource` does as its
 * last step. Subclasses supply `getSubType` to classify plain files by name.
 */
package com.ibm.assetlocator.analyzer.j2ee;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.AbstractArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.AdditionalAnalysis;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.archive.ArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.etools.j2ee.commonarchivecore.File;

import java.sql.Date;
import java.util.Iterator;

public abstract class J2EEAnalyzer extends AbstractArchiveAnalyzer {
  public static String J2EE_CONTAINER_ITERATOR_CONTEXT = "J2EE_CONTAINER_ITERATOR_CONTEXT";

  public J2EEAnalyzer(AnalyzerDescriptor ad) {
    super(ad);
  }

  /*
   * Walks the container files first; once they are exhausted, falls back to
   * the parent's additional analysis list.
   */
  public AdditionalAnalysis getNextAddAnalysysChild(AnalyzedResourceDO pParentAnalyzedResourceDO,
      AnalysisContext pContext) throws BadResourceException {
    AdditionalAnalysis aaChild = null;
    // The iterator is shared through the context, so files consumed here are not revisited on the
    // next call.
    Iterator fileIterator = (Iterator) pContext.getContext(J2EE_CONTAINER_ITERATOR_CONTEXT);
    ResourceDescriptor resourceDesc = (ResourceDescriptor) pContext.getContext(ArchiveAnalyzer.RESOURCE_DESCR_CONTEXT);
    while ( fileIterator.hasNext() ) {
      File f = (File) fileIterator.next();
      // The name-based subtype is only a default: module files override it, so a WAR gets
      // `CONTAINMENT_WarInEar` whatever `getSubType` would return for its URI.
      short subType = getSubType(f.getURI());
      if ( f.isApplicationClientFile() ) {
        subType = LinksTypes.CONTAINMENT_J2eeClientInEar;
      } else if ( f.isWARFile() ) {
        subType = LinksTypes.CONTAINMENT_WarInEar;
      } else if ( f.isEJBJarFile() ) {
        subType = LinksTypes.CONTAINMENT_EjbJarInEar;
      } else if ( f.isRARFile() ) {
        subType = LinksTypes.CONTAINMENT_RarInEar;
      }
      // Any failure while extracting a file is logged and rethrown as `BadResourceException`,
      // which ends the walk for this call.
      try {
        aaChild = dealWithNextExtractedChild(f.getURI(), f.getInputStream(), new java.sql.Date(f.getLastModified()), pContext, subType, pParentAnalyzedResourceDO, resourceDesc);
      } catch (Exception ex) {
        logErr(ex);
        throw new BadResourceException(ex);
      }
      // A null result means the file produced no child, so the loop moves on to the next file.
      if ( aaChild != null ) {
        break;
      }
    }
    if ( aaChild == null ) {
      Iterator iter = (Iterator) pContext.getContext(Analyzer.AA_CHILD_LIST_CONTEXT);
      // The fallback iterator is created on first need and cached in the context, so later calls
      // continue it; null is returned once both sources are exhausted.
      if ( iter == null ) {
        iter = pParentAnalyzedResourceDO.getAdditionalAnalysis().iterator();
        pContext.setContextOverride(Analyzer.AA_CHILD_LIST_CONTEXT, iter);
      }
      if ( iter != null && iter.hasNext() ) {
        aaChild = (AdditionalAnalysis) iter.next();
      }
    }
    return aaChild;
  }

  /**
   * Maps an archive entry name to a containment link subtype for entries that are not recognized
   * modules.
   */
  protected abstract short getSubType(String name);
}
