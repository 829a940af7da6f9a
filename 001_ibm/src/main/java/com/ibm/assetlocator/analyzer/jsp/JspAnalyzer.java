/*
 * Analyzes one JSP resource into a single record. It reads the text, removes <SCRIPT> blocks and
 * JSP comments, and stores the URL space, taglib space and file size. It also attaches a
 * URL-mapping functor to the record. A JspFlatNodeHandler then walks the tokens and feeds Java
 * fragments into a JspTranslator. translateJava turns that code into Java, parses it with
 * JavaParser, and copies the fields, method invocations and imports onto the record. Because the
 * translator is shared between these steps, the token walk must finish before translation begins.
 */
package com.ibm.assetlocator.analyzer.jsp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.UrlMappingFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.java.JavaAnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.java.JavaAnalyzedResourceManager;
import com.ibm.assetlocator.analyzer.java.JavaParser;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.semanticTagHandler.JspHtmlSemanticHandler;
import com.ibm.assetlocator.semanticTagHandler.TaggedFlatNodeHandler;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JspAnalyzer
  extends JspHtmlAnalyzer
{
  /**
   * Constructor.
   */
  public JspAnalyzer (AnalyzerDescriptor ad)
    throws FileNotFoundException, PersistencyHelperException, AssetLocatorException, SQLException, ClassNotFoundException
  {
    super(ad);
  }

  /**
   * Analyzes a JSP resource: strips script blocks and JSP comments, records
   * the URL and taglib spaces, handles the tags and the translated Java code.
   */
  public AnalyzedResourceCollection analyzeResource (
      ResourceDescriptor resourceDesc,
      AnalysisContext context)
      throws BadResourceException, PersistencyHelperException
    {
      // Precondition: the descriptor must be a Resource, because the contents are read through the
      // Resource API.
      AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource" + resourceDesc.getClass().getName());
      Resource resource = (Resource) resourceDesc;
      AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
      
      // Get contents of the file.
      String contents;
      try {
        contents = resource.getContentsAsString(getCrawlRoot(context));
      } catch (Exception e) {
        // Any failure to read the contents is wrapped as a BadResourceException, so nothing
        // further is analyzed.
        throw new BadResourceException(MsgMgr.dmh5194e("JspAnalyzer", resource.getName()), e);
      }

      // Measured before any removal, so FILESIZE is the character count of the original text, not
      // of the stripped text.
      int fileSize = contents.length();
      
      //remove all <SCRIPT> tag
      Pattern p = Pattern.compile("\\<SCRIPT[^\\>]*\\>.*?</SCRIPT>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
      Matcher m = p.matcher(contents);
      contents = m.replaceAll("");
      
      // Comments are removed before tokenizing so that tags or scriptlets inside them are never
      // handled.
      contents = removeJspComment(new StringBuffer(contents)).toString();
  
      // Create an (AnalyzedResourceDO, flattener, handler trio).
      AnalyzedResourceDO ar =
        new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
      // With no URLSPACE in the context, the negated crawl-root id is cast to short. Example: id
      // 12 gives -12, but id 40000 gives -40000, which wraps to 25536.
      Short urlSpace = null;
      Short taglibSpace = null;
      if (context.getContext("URLSPACE")==null){
    	  CrawlRootResourceDO crrd = (CrawlRootResourceDO)context.getContext("Crawl Root Object");
    	  int crawlRootId = crrd.getId();
    	  urlSpace = new Short((short)-crawlRootId);
      }
      else
    	  urlSpace = (Short)context.getContext("URLSPACE");
      ar.setSemanticFeature("URL_SPACE", urlSpace);
      // With no TAGLIBSPACE in the context, the taglib space defaults to 0.
      if (context.getContext("TAGLIBSPACE")==null)
    	  taglibSpace = new Short((short)0);
      else
    	  taglibSpace = (Short)context.getContext("TAGLIBSPACE");
      ar.setSemanticFeature("TAGLIB_SPACE", taglibSpace);
      ar.setSemanticFeature("FILESIZE", new Integer (fileSize));
      
      String internalPath = Util.getInternalPath(getURI(resourceDesc), "war");
      // The functor receives the same urlSpace object that is stored as URL_SPACE, so the mapping
      // and the feature agree.
      ar.addPostStoringFunctor(new UrlMappingFunctor(urlSpace, resourceDesc.getUniqueID(), ar, context, internalPath));
      
      // This one translator is filled by the node handler during traverseTokens and read back in
      // translateJava.
      JspTranslator jspTranslator = new JspTranslator();

      TaggedFlatNodeHandler fnh = createNodeHandler(contents, resourceDesc, context, jspTranslator, ar);
      // And generate the flattened representation and process.
      traverseTokens(fnh,contents, ar, context);
      
      // Must follow traverseTokens, which supplies the code the translator works on.
      translateJava(ar, resource, context, jspTranslator);
      
      // NAME is the resource's file name with its extension removed.
      ar.setSemanticFeature("NAME", Util.getFileWOExtensionFromPath(resourceDesc.getName()));
      analyzedResourceCollection.addAnalyzedResource(ar);
      return analyzedResourceCollection;
    }
  
  // Drops every <%-- ... --%> block; an unterminated one runs to the end.
  private StringBuffer removeJspComment(StringBuffer buf)
  {
	  // p marks the start of the next span to copy. Each pass copies the text before "<%--" and
	  // then jumps past the next "--%>", which is 4 characters long. Example: "a<%--x--%>b" copies
	  // "a", sets p to 10, then copies "b", giving "ab". Comments do not nest: "<%-- <%-- --%>
	  // --%>" leaves " --%>" behind.
	  int last=buf.length(),p=0,i,j;
	  StringBuffer result=new StringBuffer(last);
	  for(i=buf.indexOf("<%--",p);i>-1;i=buf.indexOf("<%--",p))
	  {
		  result.append(buf.substring(p,i));
		  j=buf.indexOf("--%>",i);
		  // An unterminated comment sets p to the end, so the next indexOf returns -1 and the loop
		  // stops.
		  j= j<0? last : j+4;
		  p=j;
	  }
	  if(p<last) result.append(buf.substring(p));
	  return result;
	  
  }
      
      /**
       * The semantic handler and the flat node handler both work on the same stripped text. Tag
       * matching is case-insensitive, since false is passed as caseSensitive.
       */
      TaggedFlatNodeHandler createNodeHandler(String string, ResourceDescriptor resourceObj, AnalysisContext context, 
    		  JspTranslator jspTranslator, AnalyzedResourceDO ar) throws BadResourceException
      {
    	  // Create a flat node handler.
          JspHtmlSemanticHandler semanticHandler = 
        	  new JspHtmlSemanticHandler(getURI(resourceObj), getPhysicalID(resourceObj, context), resourceObj, context, ar, string, getType(), analyzerManager.getLogger());
          JspFlatNodeHandler fnh = 
        	  new JspFlatNodeHandler(string, semanticHandler, ar, false, analyzerManager.getLogger(), jspTranslator);
          return fnh;
      }
      
      /**
       * Translates the collected JSP code to Java, parses it and records the
       * Java features found.
       *
	   * @param ar
	   * @param resource
	   * @param context
	   * @param jspTranslator
	   * @throws BadResourceException
	   */
	  private void translateJava(AnalyzedResourceDO ar, Resource resource, AnalysisContext context, JspTranslator jspTranslator)
	          throws BadResourceException
	  {
		  // Declared outside the try so that the error log can show whatever code was translated
		  // before the failure.
		  String javaCode = "";
		  try {
			  jspTranslator.translate();
		      // A null translation skips the Java analysis quietly, leaving the Java features
		      // unset.
		      if (jspTranslator.getTranslation() != null) {
				  javaCode = jspTranslator.getTranslation().toString();
				  // getBytes uses the platform default charset, which is what the parser reads.
				  ByteArrayInputStream javaInput = new ByteArrayInputStream(javaCode.getBytes());
				  AnalyzedResourceCollection javaAnalyzedResourceCollection = new AnalyzedResourceCollection();
				  
				  // Find or create a record for the resource we are analyzing.
				  JavaAnalyzedResourceManager resourceManager = new JavaAnalyzedResourceManager(javaAnalyzedResourceCollection,
				          this, getURI(resource), getPhysicalID(resource, context), context);
				  JavaParser javaParser = new JavaParser(javaInput);
				  javaParser.parseInput(resourceManager);
				  // The first record in the Java collection is taken as the Java view of this JSP.
				  JavaAnalyzedResourceDO javaResource = (JavaAnalyzedResourceDO) resourceManager.getResourceCollection()
				          .getAnalyzedResources().nextElement();
				  registerFoundJavaFeatures(ar, javaResource);
		     }
		  } catch (Exception e) {
		      // Any failure during translation or parsing is logged to this analyzer and to the
		      // main logger, together with the translated source, and is then rethrown, so the
		      // whole resource fails.
		      BadResourceException badResourceException = new BadResourceException(MsgMgr.dmh7646e(resource.getUniqueID()), e); //$NON-NLS-1$
		      this.logErr(badResourceException);
		      LoggerMgr.getMainLogger().logErr(1,
		              "The JSP->Java translated source code for [" + resource.getName() + "] was unparsable.  "
		                      + "Translated code was...\n" + "---START---\n" + javaCode + "\nEND");
		      throw badResourceException;
		  }
	  }
	  
	  /**
	   * @param ar
	   * @param javaResource
	   * @throws PersistencyHelperException
	   */
	  protected void registerFoundJavaFeatures(AnalyzedResourceDO ar, JavaAnalyzedResourceDO javaResource)
	          throws PersistencyHelperException
	  {
		  // The three groups use the same names and columns as JspAnalyzedResourceDO.updateRecord,
		  // so the Java-derived lists fill those groups on the record.
		  Map values = new HashMap();
		  values = new HashMap();
		  values.put("JAVA_FIELDS_TYPE", javaResource.getFields());
		  
		  ar.setExternalSemanticFeature("DMH_JSP_JAVA_FLD_T", values);
		  
		  values = new HashMap();
		  values.put("METHOD_USED", javaResource.getMethodInvocations());
		  ar.setExternalSemanticFeature("DMH_JSP_METHOD_USE", values);
	
		  values = new HashMap();
		  values.put("JAVA_IMPORT", javaResource.getImports());
		  ar.setExternalSemanticFeature("DMH_JSP_JAVA_IMPRT", values);
	  }
}
