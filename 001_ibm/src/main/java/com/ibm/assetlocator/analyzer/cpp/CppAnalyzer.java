/*
 * Analyzes one C/C++ resource. It reads the contents, pulls out free text with C/C++ keywords
 * excluded, parses the source into a symbol table, and has that table fill the result collection.
 * The static block registers the ignore list under the "CPP" key when the class loads, and
 * analyzeResource asks for free text under that same key. The parser and symbolTable fields are
 * overwritten on every call, so an instance only holds the state of its latest resource.
 */
package com.ibm.assetlocator.analyzer.cpp;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.FreeTextOrganizer;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.BufferedReader;
import java.io.IOException;

public class CppAnalyzer extends Analyzer {

    CppParser parser = null;
    
    SymbolTable symbolTable = null;
    
    public CppAnalyzer(AnalyzerDescriptor ad) {
        super(ad);
    }
  
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.analyzer.Analyzer#isAnalyzerChangingContext()
     */
    public boolean isAnalyzerChangingContext() {
        return false;
    }

   // register the CPP key words to be ignored in the free text
    static
    {
    	// This runs once at class load, so the "CPP" ignore words are registered before any
    	// getFreeText call below uses them.
    	FreeTextOrganizer.singleton.addPermanentIgnoreWordsDefinition("CPP",
    	    	new String[] {"asm","auto",
    	    	"break","case","char","const","continue",
    	    	"default","do","double",
    	    	"else","enum","extern",
    	    	"float","for","goto", 
    	    	"if","int","long",
    	    	"register","return","short",
    	    	"signed","sizeof","static",
    	    	"struct","switch","typedef",
    	    	"union","unsigned","void",
    	    	"volatile","while",
    	    // C++ key words
    	    	"catch","inline","template",
    	    	"class","new","this","delete",
    	    	"operator","throw","except",
    	    	"private","try","finally",
    	    	"protected","virtual","friend",
    	    	"public"});
    }

    private static final int NUM_CHARS_TO_CHECK = 6000;    

    /**
     * An IOException on close is swallowed, so cleanup does not replace an exception already being
     * thrown.
     */
    private static void closeQuietly(BufferedReader r) {
        if (r == null) return;
        try { r.close(); } catch (IOException e) { }
    }

    
    public AnalyzedResourceCollection analyzeResource(
        ResourceDescriptor resourceDesc, AnalysisContext context)
            throws BadResourceException {
        
        // Precondition: the descriptor must be a Resource, because the cast and the contents
        // reading below depend on it.
        AssertUtil.pre(resourceDesc instanceof Resource,
                "Not a Resource" + resourceDesc.getClass().getName());
        Resource resource = (Resource) resourceDesc;
        AnalyzedResourceCollection analyzedResourceCollection =
            new AnalyzedResourceCollection();
        BufferedReader reader = null;
        String fileContents = null;
        String freeText = null;
        try {
            CrawlRootResourceDO crawlRoot = getCrawlRoot(context);
            // The reader is kept for the parser, while the same contents read as a string only
            // feed the free-text extraction.
            reader = resource.getContentsReader(crawlRoot);
            fileContents = resource.getContentsAsString(crawlRoot);
            freeText = FreeTextOrganizer.singleton.getFreeText("CPP",null,fileContents," ",false);
        } catch (Exception ioe) {
            // Any failure while opening or reading ends analysis with a BadResourceException. The
            // reader is closed first because it will never reach the parser.
            logErr(ioe);
            closeQuietly(reader);
            // this is a BadResource. It might be zero size.
            throw new BadResourceException(MsgMgr.dmh5038e(resource
                    .getName()));
        }
        
        // fetch the CPP grammar and initialize it
        parser = new CppParser(reader);
        // Both limits come from config keys built from the analyzer type: for a type X the key is
        // "Analyzers.X.MaxErrorsAllowed". A non-numeric value makes parseInt throw
        // NumberFormatException, which is not caught here.
        int maxErrorsAllowed = Integer.parseInt(ConfigMgr.get(new StringBuffer().append("Analyzers.")
                .append(getType()).append(".MaxErrorsAllowed").toString()));
        int maxTimePerKB = Integer.parseInt(ConfigMgr.get(new StringBuffer()
                .append("Analyzers.").append(getType()).append(".MaxTimePerKB")
                .toString()));
        
        // initParser is called before parseInput, so the size and limits are in place when parsing
        // starts.
        parser.initParser(resource.length(), maxErrorsAllowed, maxTimePerKB);
        
        // parse the input into a symbol table
        try
        {
        	// A ParseException becomes a BadResourceException. The finally block closes the reader
        	// on both the success and failure paths.
        	symbolTable = parser.parseInput();
        }
        catch (ParseException pe)
        {
            // this is a BadResource.
            throw new BadResourceException(MsgMgr.dmh5042e(resource
                    .getName()));
        }
        finally
        {
            closeQuietly(reader);
        }
        
        // This is reached only after parseInput returned normally. The collection starts empty and
        // is filled only by this call.
        symbolTable.fillAnalyzedResourceCollection(analyzedResourceCollection, freeText,
        		this, resource.getUniqueID(), getURI(resourceDesc), 
        		getPhysicalID(resourceDesc, context), context);
        
        return analyzedResourceCollection;

    }

}
