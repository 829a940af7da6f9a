package com.ibm.assetlocator.analyzer.xml;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;

/**
 * This class analyzes XML resources.
 */

public class XMLAnalyzer extends Analyzer
{
  // currently unused
  private static final int NUM_CHARS_TO_CHECK = 1000;
  // the AnalyzedResourceDO containing all the analysis details
  private XMLAnalyzedResourceDO xmlAnalyzedResource = null;

  private AssetLocatorApplication app = null;

  /**
   * Constructor that takes a given AnalyzerDescriptor.
   */
  public XMLAnalyzer(AnalyzerDescriptor ad)
  {
    super(ad);
    app = AssetLocatorApplication.getInstance();
  }

  /**
   * This analyzer does not change the analysis context.
   */
  public boolean isAnalyzerChangingContext()
  {
    return false;
  }

  /**
   * XMLAnalyzer analyze resource implementation
   * 
   * @param Resource The Resource to be analyzed
   * @param AnalysisContext The analysis context (e.g. the information active at
   * the time of analysis)
   * 
   * @return AnalyzedResourceCollection an AnalyzeResourceCollection with
   * information about how this resource should be indexed
   */
  public AnalyzedResourceCollection analyzeResource(
      ResourceDescriptor resourceDesc, AnalysisContext context)
      throws BadResourceException
  {
    // We should only see Resources here
    AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource"
        + resourceDesc.getClass().getName());

    // This cast relies on the precondition above.
    Resource resource = (Resource) resourceDesc;

    // Prepare the resource that will be returned
    AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
    // create the xmlAnalyzedResource
    xmlAnalyzedResource = new XMLAnalyzedResourceDO(this,
        getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);

    BufferedReader br = null;
    try
    {
      // The reader is opened before parsing so that I/O and parse failures here are logged and
      // reported with the resource name.
      br = resource.getContentsReader(getCrawlRoot(context));
    }
    catch (IOException ioe)
    {
      this.logErr(ioe);
      throw new BadResourceException(
          MsgMgr.dmh5038e(resource.getName()));
    }
    catch (ParseException pe)
    {
      this.logErr(pe);
      throw new BadResourceException(
          MsgMgr.dmh5038e(resource.getName()));
    }

    try
    {
      // Any Throwable from parsing or from the context lookup becomes a BadResourceException with
      // the resource name appended.
      parseInput(br);
      // A missing URLSPACE gives 0. A present value must be a Short, or the ClassCastException is
      // caught below as a bad resource.
      if (!context.isExistingInContext("URLSPACE"))
        xmlAnalyzedResource.urlSpace = 0;
      else
        xmlAnalyzedResource.urlSpace = ((Short) context.getContext("URLSPACE"))
            .shortValue();
    }
    catch (Throwable e)
    {
      throw new BadResourceException(e.getMessage() + " " + resource.getName());
    }

    // On success the collection always holds exactly this one resource.
    analyzedResourceCollection.addAnalyzedResource(xmlAnalyzedResource);

    return analyzedResourceCollection;

  }

  /**
   * Parses the input content
   * 
   * @param BufferedReader
   *          containing the contents to be parsed
   */
  private void parseInput(BufferedReader br) throws BadResourceException
  {

    // A new parser is made for each resource, so names found in one file never carry into the
    // next.
    XMLParser xmlParser = new XMLParser();
    xmlParser.parse(br);
    // The parser's sets are HashSets, so each name arrives once and in no fixed order. Every name
    // is also added to the resource text.
    Iterator iter = xmlParser.getElementsFound().iterator();
    String temp = null;

    while (iter.hasNext())
    {
      temp = (String) iter.next();
      xmlAnalyzedResource.addElement(temp);
      xmlAnalyzedResource.addText(temp);
    }

    iter = xmlParser.getAttributesFound().iterator();

    while (iter.hasNext())
    {
      temp = (String) iter.next();
      xmlAnalyzedResource.addAttList(temp);
      xmlAnalyzedResource.addText(temp);
    }

    iter = xmlParser.getInternalEntities().iterator();
    while (iter.hasNext())
    {
      temp = (String) iter.next();
      xmlAnalyzedResource.addInternalEntity(temp);
      xmlAnalyzedResource.addText(temp);
    }

    // The document's text, comments and attribute values
    xmlAnalyzedResource.addText(xmlParser.getFreeText().toString());

    // Only non-null values are copied, so a file without a doctype leaves the DTD fields null.
    if ((temp = xmlParser.getDtdName()) != null)
      xmlAnalyzedResource.setDTDName(temp);

    if ((temp = xmlParser.getDtdSystemID()) != null)
      xmlAnalyzedResource.setDTDSystemID(temp);

    if ((temp = xmlParser.getDtdPublicID()) != null)
      xmlAnalyzedResource.setDTDPublicID(temp);

  }

}
