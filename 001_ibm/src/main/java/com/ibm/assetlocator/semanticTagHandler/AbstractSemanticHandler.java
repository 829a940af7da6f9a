/*
 * Builds and keeps the per-resource state shared by semantic handlers: the URI, the physical site
 * ID, the descriptor, the analysis context and the analyzed resource that the handler's rules
 * write into. The URL space is not passed in but is read from the context.
 */
package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

/**
 * Base implementation of SemanticHandler.
 * Keeps the resource being analyzed and its analysis context.
 * @see SemanticHandler
 */
public abstract class AbstractSemanticHandler implements SemanticHandler{ 

  String URI = null; // full URI
   Integer physicalID = null;
   Short url_space = null;
   ResourceDescriptor resourceDesc = null;
   // configuration related 
   AnalysisContext context = null;
   AnalyzedResourceDO ar = null;

  public AbstractSemanticHandler(String URI, Integer physicalID, ResourceDescriptor resourceDesc, AnalysisContext context, AnalyzedResourceDO ar) throws BadResourceException {

    this.physicalID = physicalID;
    this.URI = URI;
    // The context must not be null and must hold a Short under "URLSPACE"; a value of another type
    // makes this cast throw ClassCastException.
    this.url_space = (Short) context.getContext("URLSPACE"); 
    this.resourceDesc = resourceDesc;
    this.context = context;
    this.ar = ar;
  }
}
