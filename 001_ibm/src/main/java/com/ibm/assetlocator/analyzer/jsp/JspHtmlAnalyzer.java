package com.ibm.assetlocator.analyzer.jsp;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.semanticTagHandler.RulesManager;
import com.ibm.assetlocator.semanticTagHandler.TaggedFlatNodeHandler;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.sed.parser.JSPSourceParser;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Base analyzer for JSP/HTML pages. It parses the page (code + html) and traverses the tokens
 * through a TaggedFlatNodeHandler, which looks for statements whose meaning could be resolved
 * to a more abstract interpretation.
 */
public abstract class JspHtmlAnalyzer extends Analyzer {

    /**
    * The size of the internal buffer I use to read the JSP file.
    */
    protected static final int BUFFER_SIZE = 1024;
    /**Number of characters I check at the beggining of the file to identify some tags
    	*/
    protected static final int NUM_CHARS_TO_CHECK = 3000;

    /**
     * The rules manager is keyed by getType(), so it is created only after the base constructor
     * has run with the descriptor.
     */
    public JspHtmlAnalyzer(AnalyzerDescriptor ad)
        throws FileNotFoundException, PersistencyHelperException, AssetLocatorException,
        SQLException, ClassNotFoundException {
        super(ad);

        RulesManager.createRulesManagerInstance(getType());
    }

    /**
     * Analyzing a page never alters the analysis context.
     */
    public boolean isAnalyzerChangingContext() {
        return false;
    }

    /**
     * This method makes use of JSPSourceParser to traverse
     * JSP tokens (Html, Java, JspTags...)
     *
     * @param fnh The handler instance to be registered to JSPSourceParser.
     * @param string The String with the contents of the page to analyze.
  */
    protected void traverseTokens(TaggedFlatNodeHandler fnh, String string, AnalyzedResourceDO ar, AnalysisContext context) {

        // Two readers over the same text, because each of the two parses reads its own reader to
        // the end.
        StringReader tmpSr = null;
        StringReader sr = null;

        /*
         * First I make a bogus parse to tokenize regions so that the
         * handlers look only at java or similar regions
         */
        tmpSr = new StringReader(string);
        sr = new StringReader(string);

        JSPSourceParser regionParser = new JSPSourceParser();
        // First pass has no handler attached; it only splits the page into regions (html, java,
        // jsp tags).
        regionParser.reset(tmpSr);
        java.util.List regions = regionParser.getRegions();

        //then I deliver to the handlers the also tokenized Java regions
        JSPSourceParser parser = new JSPSourceParser();
        // The handler must receive the first-pass regions before the second parse runs, since its
        // callbacks fire during that parse.
        fnh.setNodes(regions);
        parser.addFlatNodeHandler(fnh);
        parser.reset(sr);
        // Draining the iterator is what drives the handler; the regions returned here are
        // discarded.
        Iterator iter = parser.getRegions().iterator();
        while (iter.hasNext())
            iter.next(); //I consume the Iterator for the handler to app. operate

        tmpSr.close();
        sr.close();
    }

    /**
     * Register AnalyzedResource in ScopeSpace
     */
    protected void registerInScopeSpace(AnalyzedResourceDO resource, AnalysisContext context) {

        // The context must hold a ConcreteScopeSpace under "CURRENT_SCOPE_SPACE", otherwise the
        // cast throws ClassCastException.
        ConcreteScopeSpace scope_space =
            (ConcreteScopeSpace) context.getContext("CURRENT_SCOPE_SPACE");
        String name = (String) resource.getSemanticFeature("NAME");
        String extra_info = "";
        ScopeSpaceRegFunctor functor =
            new ScopeSpaceRegFunctor(resource, name, extra_info, scope_space);

        // Registration is deferred until the resource has been stored.
        resource.addPostStoringFunctor(functor);
    }

}
