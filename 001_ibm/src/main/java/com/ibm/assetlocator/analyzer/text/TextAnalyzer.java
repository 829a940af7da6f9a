/*
 * Turns a text resource into one analyzed record whose free text is the word tokens of the file.
 * It opens a reader on the contents under the crawl root and wraps open failures in
 * BadResourceException. It registers the same URL-mapping functor as the generic analyzer, then
 * tokenizes to the end and appends each word to the record's freeText, which
 * TextAnalyzedResourceDO saves on updateRecord. The reader is closed in a finally block on every
 * exit after it opens.
 */
package com.ibm.assetlocator.analyzer.text;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.UrlMappingFunctor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.msg.MsgMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.ParseException;

/**
 * Analyzes a text file.
 */

public class TextAnalyzer extends Analyzer  {

	private static final int NUM_CHARS_TO_CHECK = 100;


	public TextAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	/**
	 * @see com.ibm.assetlocator.analyzer.Analyzer#isAnalyzerChangingContext()
	 */
	public boolean isAnalyzerChangingContext() {
		return false;
	}

	/*
	 * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)	throws BadResourceException {
		AssertUtil.pre(( resourceDesc instanceof Resource ), 
			new StringBuffer().append("Not a Resource").append(resourceDesc.getClass().getName()).toString());
		
		Resource resource = (Resource) resourceDesc;
		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
		BufferedReader bufferedReader;
        
		try {
			// Both failure kinds are logged and rethrown as BadResourceException, so no record is
			// produced for a file that cannot be opened.
			bufferedReader = resource.getContentsReader(getCrawlRoot(context));
		}
		catch (IOException  ioe) {
			logErr(ioe);
			throw new BadResourceException(MsgMgr.dmh5194e("TextAnalyzer", resource.getName() ), ioe);
		}
		catch (ParseException pe) {
			logErr(pe);
			throw new BadResourceException(MsgMgr.dmh5194e("TextAnalyzer", resource.getName() ), pe);
		}

		try {

		//Add the AnalyzedResource for the text file
	    TextAnalyzedResourceDO tar = new TextAnalyzedResourceDO(this,getURI(resourceDesc), getPhysicalID(resourceDesc,context), context);
		
        //reading the URLSPACE configuration from the context
        Short urlSpace = null;
        // A missing URLSPACE entry defaults to 0; a present one must be a Short.
        if (context.getContext("URLSPACE") == null) //default value
        {
            urlSpace = new Short((short) 0);
        } else
        {
            urlSpace = (Short) context.getContext("URLSPACE");
        }
        
        String URI=getURI(resource);
        String internalPath=Util.getInternalPath(URI, "war");
        
        //add a postStoringFunctor to realize the URL mapping
        tar.addPostStoringFunctor(new UrlMappingFunctor(urlSpace, resourceDesc.getUniqueID(), tar, context, internalPath));
		
		// Default StreamTokenizer syntax applies. Runs of letters and digits that start with a
		// letter become words, tokens that start with a digit are numbers, quoted text is a string
		// token, and text after '/' is a comment. For "see 42 items 'x' /note", only "see" and
		// "items" reach freeText, with case kept.
		StreamTokenizer stk = new StreamTokenizer(bufferedReader);
		stk.eolIsSignificant(false);
				
		while (true) 
		{
			try{
				// An IOException while reading ends tokenizing, and the words gathered so far are
				// kept.
				stk.nextToken();
			}
			catch(IOException ie) //TODO is this a good behavior ?
			{
				break; //end loop
			}
			switch(stk.ttype)
			{
				case StreamTokenizer.TT_WORD :
				      String word = stk.sval;
				      tar.freeText.add(word);
				   break;
				default:
				   //Nothing...
			}
			// The EOF token falls through the switch without being added and then stops the loop.
			if (stk.ttype == StreamTokenizer.TT_EOF)
				break;
		}
		
        // The extension is taken from the unique ID, not from the URI.
        tar.setSemanticFeature("EXTENSION", Util.getExtension(resource.getUniqueID()));
		
		analyzedResourceCollection.addAnalyzedResource(tar);

		return analyzedResourceCollection;
		} finally {
			try {
				// A close failure is only logged, so the collection built above is still returned.
				bufferedReader.close();
			} catch (IOException ioe) {
				logErr(ioe);
			}
		}

	}
}
