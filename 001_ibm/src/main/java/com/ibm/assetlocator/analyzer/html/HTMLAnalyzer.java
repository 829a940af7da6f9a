/*
 * Reads one crawled resource as text and turns it into a single AnalyzedResourceDO for the HTML
 * analyzer. The URL space comes from the context's "URLSPACE" entry or, failing that, from the
 * crawl root object, and it is stored both as a feature and in a URL mapping functor registered on
 * the record. The contents then go to an HtmlFlatNodeHandler paired with a JspHtmlSemanticHandler,
 * and the inherited traverseTokens walks the text with it, sharing the same record and context.
 * The returned collection holds just that one record.
 */
package com.ibm.assetlocator.analyzer.html;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.UrlMappingFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.jsp.JspHtmlAnalyzer;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.semanticTagHandler.JspHtmlSemanticHandler;
import com.ibm.assetlocator.semanticTagHandler.TaggedFlatNodeHandler;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.msg.MsgMgr;

import java.io.FileNotFoundException;
import java.sql.SQLException;

public class HTMLAnalyzer extends JspHtmlAnalyzer {

	private static final int BUFFER_SIZE = 1024;
	private static final int NUM_CHARS_TO_CHECK = 3000;

	public HTMLAnalyzer(AnalyzerDescriptor ad)
		throws
		FileNotFoundException,
		PersistencyHelperException,
		AssetLocatorException,
		SQLException,
		ClassNotFoundException {
		super(ad);
	}

	public boolean isAnalyzerChangingContext() {
		return false;
	}

	public AnalyzedResourceCollection analyzeResource(
		ResourceDescriptor resourceDesc,
		AnalysisContext context)
		throws BadResourceException, PersistencyHelperException {

		// Only a Resource can supply its contents as a string, so any other descriptor type is
		// rejected before the cast below.
		AssertUtil.pre(
			(resourceDesc instanceof Resource),
			"Not a Resource" + resourceDesc.getClass().getName());

		Resource resource = (Resource) resourceDesc;

		AnalyzedResourceCollection analyzedResourceCollection =
			new AnalyzedResourceCollection();

		String contents = null;
		// Any failure while reading, checked or unchecked, is wrapped in a BadResourceException
		// that names this analyzer and the resource. Callers therefore see a single failure type.
		try {
			contents = resource.getContentsAsString(getCrawlRoot(context));
		} catch (Exception e) {
			throw new BadResourceException(
				MsgMgr.dmh5194e("HTMLAnalyzer", resource.getName()),
				e);
		}
		// This is the character count of the decoded string, not a byte count. A multi-byte
		// character adds one.
		int fileSize = contents.length();

		AnalyzedResourceDO ar =
			new AnalyzedResourceDO(
				this,
				getURI(resourceDesc),
				getPhysicalID(resourceDesc, context),
				context);

		Short urlSpace = null;

		// without a URL space in the context, the negated crawl root id is used
		if (context.getContext("URLSPACE") == null) {
			// The crawl root object must be present here or the getId call fails. The short cast
			// can wrap: id 7 gives -7, but id 40000 gives (short) -40000 = 25536.
			CrawlRootResourceDO crrd =
				(CrawlRootResourceDO) context.getContext(
					"Crawl Root Object");
			int crawlRootId = crrd.getId();
			urlSpace = new Short((short) -crawlRootId);
		} else
			urlSpace = (Short) context.getContext("URLSPACE");

		//set the url space and the file size
		ar.setSemanticFeature("URL_SPACE", urlSpace);
		ar.setSemanticFeature("FILESIZE", new Integer(fileSize));

		String internalPath = Util.getInternalPath(this.getURI(resourceDesc),"war");
		// The functor is attached to the record rather than run now. It gets the same urlSpace
		// that was written as URL_SPACE, so the mapping and the feature agree.
		ar.addPostStoringFunctor(
		new UrlMappingFunctor(
		urlSpace, 
		resourceDesc.getUniqueID(),
		ar, 
		context,
		internalPath));


		// The handler and the traversal both receive the full contents and the same record and
		// context, so features found during traversal are set on this record.
		TaggedFlatNodeHandler fnh = createNodeHandler(contents, resourceDesc, urlSpace, context, ar);
		traverseTokens(fnh, contents, ar, context);

		ar.setSemanticFeature(
			"NAME",
			Util.getFileWOExtensionFromPath(resourceDesc.getName()));

		analyzedResourceCollection.addAnalyzedResource(ar);

		return analyzedResourceCollection;
	}

	/**
	 * @param string
	 * @param resourceDesc
	 * @param urlSpace
	 * @param context
	 * @param ar
	 * @return the node handler
	 */
	private TaggedFlatNodeHandler createNodeHandler(String string, ResourceDescriptor resourceDesc, Short urlSpace, AnalysisContext context, AnalyzedResourceDO ar) throws BadResourceException {
		// The semantic handler shares the URI, physical ID, descriptor, context, record and text
		// with the analyzer, and also gets this analyzer's type and logger.
		JspHtmlSemanticHandler semanticHandler = new JspHtmlSemanticHandler(getURI(resourceDesc),
																	 getPhysicalID(resourceDesc, context),
																	 resourceDesc, context, ar, string, this.getType(), analyzerManager.getLogger());
		
		// Passes false as the caseSensitive argument.
		return new HtmlFlatNodeHandler(string, semanticHandler, ar, false, analyzerManager.getLogger());
	}

}
