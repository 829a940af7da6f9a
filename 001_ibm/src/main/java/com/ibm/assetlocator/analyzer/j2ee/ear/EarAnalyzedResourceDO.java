package com.ibm.assetlocator.analyzer.j2ee.ear;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;

public class EarAnalyzedResourceDO extends AnalyzedResourceDO {
  /* Lets define some analyzed feature attributes */
  protected String name = "";
  protected String description = "";
  protected String URL = null;
  protected short urlSpace = 0;

  public EarAnalyzedResourceDO(Analyzer analyzer, String pURI, Integer physicalID, AnalysisContext context) {
    super(analyzer, pURI, physicalID, context);
  }

  /**
   * A null or blank display name leaves the inherited resource name unchanged.
   */
  public void updateRecord() {
    if ( name != null && !name.trim().equals("") ) {
      setResourceName(name);
    }
    setSemanticFeature("DESCRIPTION", description);
    // URL is still null when the context supplied no EAR URL.
    setSemanticFeature("URL", URL);
    setSemanticFeature("FILENAME", getFileName());
    setSemanticFeature("URL_SPACE", new Short(urlSpace));
    addText(description);
  }

  /**
   * Returns the display name, or the inherited resource name when the display name is null or
   * blank, as updateRecord keeps it.
   */
  public String getResourceName() {
    if ( name == null || name.trim().equals("") ) {
      return super.getResourceName();
    }
    return name;
  }
}
