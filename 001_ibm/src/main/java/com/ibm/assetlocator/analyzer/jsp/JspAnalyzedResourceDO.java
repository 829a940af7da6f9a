/*
 * Holds the analysis record for one JSP page. It adds lists for includes, beans, method uses, Java
 * imports, field types and forwards, plus a custom-tag buffer and a taglib space, to the inherited
 * HTML record. The constructor starts each list empty. updateRecord then writes scalar values with
 * setSemanticFeature and list groups with setExternalSemanticFeature, where each group is a map
 * from column names to lists. The inherited HTML fields (title, headings, links, frefs) go into
 * groups with JSP-specific names. The two append methods add text to the inherited freeText
 * buffer.
 */
package com.ibm.assetlocator.analyzer.jsp;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.html.HTMLAnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JspAnalyzedResourceDO
  extends HTMLAnalyzedResourceDO
{
  /**
   * Set from the file name at construction. updateRecord does not write it.
   */
  protected String name;
  protected List  includeFiles;
  protected StringBuffer  customTag;
  protected List  beanUsed;
  protected List  beanClass;
  protected List  methodUsed;
  protected List  javaImport;
  protected List  javaFieldTypes;
  protected List  forwardFiles;
  /**
   * Written out as the TAGLIB_SPACE feature, boxed as a Short.
   */
  protected short  tagLibSpace;

  /**
   * Constructor.
   *
   * Accepts...
   *  analyzer  - Analyzer that generated this record.
   *  URI       - The fully-qualified resource name.
   *  context   - Abstracted crawl/analysis environment.
   */
  public JspAnalyzedResourceDO (
      Analyzer analyzer,
      String URI,
      Integer physicalID,
      AnalysisContext context)
  { 
    super(analyzer, URI, physicalID, context);

    // Every list starts out non-null, so updateRecord can store all of them even when the page
    // yielded nothing.
    name            = getFileName();
    includeFiles    = new LinkedList();
    customTag       = new StringBuffer();
    beanUsed        = new LinkedList();
    beanClass       = new LinkedList();
    methodUsed      = new LinkedList();
    javaImport      = new LinkedList();
    javaFieldTypes  = new LinkedList();
    forwardFiles    = new LinkedList();
  }

  public void updateRecord()
    throws PersistencyHelperException
  {
    
    setSemanticFeature("TITLE", title);
    setSemanticFeature("AUTHOR", author);
    
	setSemanticFeature("KEYWORDS", keyWords);
    
	setSemanticFeature("URL_SPACE", new Short(URLSpace));
	
	setSemanticFeature("TAGLIB_SPACE", new Short(tagLibSpace));
    
    // The first and second elements of the heading pairs become two parallel columns of one group.
    // A Hashtable rejects null values, so both lists must be non-null here.
    Map values = new Hashtable();
    values.put("HEADING", headings.getFirstObjects());
    values.put("HEADING_TYPE", headings.getSecondObjects());
    
    setExternalSemanticFeature
      ("DMH_JSP_HEADINGS", values);
    
    // Each group gets a fresh map, so columns from one group never leak into the next.
    values = new Hashtable();
    values.put("HYPER_LINK", hyperLinksAnchorText.getFirstObjects());
    values.put("ANCHOR_TEXT", hyperLinksAnchorText.getSecondObjects());
    
    setExternalSemanticFeature("DMH_JSP_HYPER_LNKS", values);
    
    values = new Hashtable();
    // This class's own lists are created in the constructor, so these puts cannot hit Hashtable's
    // null-value rejection.
    values.put("INCLUDE_FILES", includeFiles);
    
    setExternalSemanticFeature
    ("DMH_JSP_INCL_FILES", values);
    
    // The custom-tag buffer is stored as one scalar feature, not as a list group.
    setSemanticFeature("CUSTOM_TAGS", customTag);
    
    values = new Hashtable();
    values.put("BEAN_USED", beanUsed);
    values.put("BEAN_CLASS", beanClass);
    
    setExternalSemanticFeature
    ("DMH_JSP_BEANS",values);
    
    values = new Hashtable();
    values.put("METHOD_USED", methodUsed);
    
    setExternalSemanticFeature
    ("DMH_JSP_METHOD_USE",values);
    
    values = new Hashtable();
    values.put("JAVA_IMPORT", javaImport);
    
    setExternalSemanticFeature
    ("DMH_JSP_JAVA_IMPRT",values);
    
    values = new Hashtable();
    values.put("JAVA_FIELDS_TYPE", javaFieldTypes);
    
    setExternalSemanticFeature
    ("DMH_JSP_JAVA_FLD_T",values);
    
    values = new Hashtable();
    values.put("FORWARD_FILES", forwardFiles);
    
    setExternalSemanticFeature
    ("DMH_JSP_FWRD_FILES",values);
    
    setSemanticFeature("FILESIZE", new Integer (fileSize));
    
    setSemanticFeature("DESCRIPTION", description);
    
    setSemanticFeature("BASE_URL", baseUrl);
    
    // The fref pairs are split into key and URL columns the same way as the headings and links.
    values = new Hashtable();
    values.put("FREF_KEY", frefs.getFirstObjects());
    values.put("FREF_URL", frefs.getSecondObjects());
    
    setExternalSemanticFeature("DMH_JSP_FREFS", values);    
  }
  
  /**
   * Appends with no separator, so callers must supply their own spacing.
   */
  public void appendToFreeText(String str)
  {
	  this.freeText.append(str);
  }
  
  /**
   * Example: ["a", "b"] appends "a b " with a trailing space. Any element that is not a String
   * causes a ClassCastException at the cast.
   */
  public void appendListToFreeText(List addition)
  {
	  for (Iterator iter = addition.iterator(); iter.hasNext();)
	  {
		  String str = (String)iter.next();
		  this.freeText.append(str).append(" ");
	  }
  }
}
