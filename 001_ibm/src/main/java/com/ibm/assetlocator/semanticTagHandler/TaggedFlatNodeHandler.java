package com.ibm.assetlocator.semanticTagHandler;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.sed.parser.FlatNodeHandler;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a basic implementation of the flatNode Handler for use with structured text documents 
 * (XML based).
 * 
 */
//Ein FlatNodeHandler ist ein Handler, der bei Vorkommen bestimmter Elemente (FlatNodes, f√ºr
//die ein Handler registriert ist) mit entsprechenden Aktionen reagiert
public abstract class TaggedFlatNodeHandler implements FlatNodeHandler
{
    protected String string = null;
    protected Integer scriptletBegin = null;
    protected Integer scriptletEnd = null;
    protected AnalyzedResourceDO ar = null;
    protected SemanticHandler semanticHandler = null;
    protected List nodes = null;
    protected Logger logger;
    protected boolean caseSensitive = false;
    protected boolean handlingTags = true;

    /**
     * semanticHandler.init gets the same string and ar, so the offsets it later sees index this
     * text.
     */
    public TaggedFlatNodeHandler(String string,
                                 SemanticHandler semanticHandler,
                                 AnalyzedResourceDO ar,
                                 boolean caseSensitive, Logger logger)
    {
        this.string = string;
        this.ar = ar;
        this.semanticHandler = semanticHandler;
        this.caseSensitive = caseSensitive;
        this.logger = logger;
        semanticHandler.init( ar, string );
        handlingTags = true;
    }

    /**
     * doAdditionalHandling runs for every region, whatever its length or the handlingTags flag.
     * Its errors are logged, not rethrown, so tag handling still proceeds.
     */
    public void nodeParsed(IStructuredDocumentRegion structuredDocumentRegion)
    {
        try
        {
            doAdditionalHandling(structuredDocumentRegion);
        } catch (AssetLocatorException e1)
        {
            logErr(e1);
        }

        if ( structuredDocumentRegion.getType().equals( "JSP_SCRIPTLET_OPEN" ) )
        {
            // Records the offset just past the scriptlet-open region, where the scriptlet body
            // starts.
            scriptletBegin = new Integer (structuredDocumentRegion.getEnd ()  );
        } 

        // only regions longer than one character are examined
        if ( handlingTags && structuredDocumentRegion.getLength( ) >1){
            if( (structuredDocumentRegion.getType().equals("JSP_COMMENT_OPEN")) ){
                ar.addText( string.substring( structuredDocumentRegion.getStart(), structuredDocumentRegion.getEnd() ) ); //Make sure Words in comments are returned by the tag cloud.
            } else if ( structuredDocumentRegion.getType().equals("XML_TAG_NAME")|| structuredDocumentRegion.getType().equals("JSP_DIRECTIVE_NAME")) {
                //Get Tag Name & Attributes for Tag that begins at this element
                try
                {
                    // If TagInfo or the semantic handler throws, the error is logged and only this
                    // region is skipped; parsing continues.
                    TagInfo ti = new TagInfo(string, nodes, structuredDocumentRegion, caseSensitive);
                    handleTag(structuredDocumentRegion, ti);
                } catch (AssetLocatorException e)
                {
                    logErr(e);
                }
            }
        }
    }

    void handleTag(IStructuredDocumentRegion region, TagInfo ti) throws PersistencyHelperException, AssetLocatorException
    {        
        semanticHandler.handleTag( ti );
    }

 /**
	    * Store information about an include directive
     * @param ti
     * @throws PersistencyHelperException
     */
    void storeIncludeDirective(TagInfo ti) throws PersistencyHelperException {
        //####### Store Include directive ###############       <%@ include file="file.jsp" %>


        String target = null;

        // "file" is preferred and "page" is the fallback. If neither is present, null is passed to
        // encodeString.
        target = ti.getAttribute("file");
        if (target == null) {
            target = ti.getAttribute("page");
        }
        Map values = new HashMap();
        String[] targetArr = new String[1];

        targetArr[0] = DbUtil.encodeString(target);
        values.put("INCLUDE_FILES", targetArr);
        ar.setExternalSemanticFeature("DMH_JSP_INCL_FILES",
                                      values);

    }    

    /**
	    * Log an error.  
     * @param t
     */
    protected void logErr(Throwable t)
    {
        // Logged at level 2 under the concrete subclass name, so entries show which handler
        // failed.
        logger.logErr( 2, this.getClass().getName(), t );
    }

    public void resetNodes()
    {
    }

    protected abstract void doAdditionalHandling(IStructuredDocumentRegion region) throws AssetLocatorException;

    public void setNodes(List l)
    {
        this.nodes = l;
    }
}
