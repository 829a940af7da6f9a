package com.ibm.assetlocator.analyzer.xml;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.dmh.db.DbUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class has an instance for each xml file analyzed.
 */

public class XMLAnalyzedResourceDO extends AnalyzedResourceDO
{
  // comments found in the document
  protected StringBuffer comments = null;
  // general list of PCDATA tags within the xml instance
  protected List elements = null;
  // general list of attributes within the xml instance
  protected List attributes = null;
  // internal entities defined in this xml file
  protected StringBuffer internalEntities = null;
  // the name specified in the Document Type Declaration, if any
  protected String dtdName = null;
  // the external subset DTD system id
  protected String dtdSystemID = null;
  // the external subset DTD public id
  protected String dtdPublicID = null;
  // points to the urlspace the resource belongs to
  short urlSpace = 0;

  /**
   * Construct a XMLAnalyzedResourceDO.
   * 
   */
  public XMLAnalyzedResourceDO(Analyzer inAnalyzer, String inURI,
      Integer resourceId, AnalysisContext inCurrentContext)
  {
    super(inAnalyzer, inURI, resourceId, inCurrentContext);

    // Collections start empty rather than null, so the add methods and updateRecord never meet a
    // null field.
    this.comments = new StringBuffer();

    this.elements = new ArrayList();
    this.attributes = new ArrayList();
    this.internalEntities = new StringBuffer();
  }

  /**
   * Method addAttList. This method adds a DTD attribute to a List
   * 
   * @param att
   */
  public void addAttList(String att)
  {
    // Null names are dropped, but duplicates are kept in the order given.
    if (att != null) this.attributes.add(att);
  }

  /**
   * Method addElement. This method adds a PCDATA tag name to a List
   * 
   * @param elm
   */
  public void addElement(String elm)
  {
    if (elm != null) this.elements.add(elm);
  }

  /**
   * Method addInternalEntity. This method appends an entity to a separated
   * field
   * 
   * @param internalEntity
   */
  public void addInternalEntity(String internalEntity)
  {
    // Entities go into one buffer through DbUtil rather than a list, so they are stored as a
    // single separated value.
    if (internalEntity != null)
      DbUtil.addValueSeparatedToField(this.internalEntities, internalEntity);
  }

  /**
   * @param dtdName
   */
  public void setDTDName(String dtdName)
  {
    this.dtdName = dtdName;
  }

  /**
   * @param dtd
   *          DTD System ID to add.
   */
  public void setDTDSystemID(String dtd)
  {
    this.dtdSystemID = dtd;
  }

  /**
   * @param dtd
   *          DTD Public ID to add.
   */
  public void setDTDPublicID(String dtd)
  {
    this.dtdPublicID = dtd;
  }

  /**
   * Stores the collected XML features as semantic features.
   */
  public void updateRecord() throws PersistencyHelperException
  {
    // Each external feature gets its own map. A second Hashtable is made for ATTLIST so the
    // ELEMENT entry is not stored with it.
    Map tempMap = new Hashtable();
    tempMap.put("ELEMENT", this.elements);
    this.setExternalSemanticFeature("DMH_XML_ELEMENTS", tempMap);
    tempMap = new Hashtable();
    tempMap.put("ATTLIST", this.attributes);
    this.setExternalSemanticFeature("DMH_XML_ATTLIST", tempMap);
    // urlSpace stays 0 unless XMLAnalyzer copied a URLSPACE value from the context.
    this.setSemanticFeature("URL_SPACE", new Short(this.urlSpace));
    this.setSemanticFeature("INTERNAL_ENTITIES", this.internalEntities);
    // The DTD fields stay null when the document has no doctype declaration.
    this.setSemanticFeature("DTD_NAME", this.dtdName);
    this.setSemanticFeature("DTD_SYSTEMID", this.dtdSystemID);
    this.setSemanticFeature("DTD_PUBLICID", this.dtdPublicID);
    this.setSemanticFeature("FILENAME", this.getFileName());
  }
}
