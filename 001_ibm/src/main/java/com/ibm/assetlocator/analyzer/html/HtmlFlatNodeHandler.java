/*
 * The HTML variant of TaggedFlatNodeHandler adds no behaviour. Its package-private constructor
 * passes everything to the superclass, and its doAdditionalHandling hook ignores every region it
 * receives.
 */
package com.ibm.assetlocator.analyzer.html;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.semanticTagHandler.SemanticHandler;
import com.ibm.assetlocator.semanticTagHandler.TaggedFlatNodeHandler;
import com.ibm.dmh.logger.Logger;
import com.ibm.sed.parser.FlatNodeHandler;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;

public class HtmlFlatNodeHandler extends TaggedFlatNodeHandler implements FlatNodeHandler {

	/**
	 * Constructor for HtmlFlatNodeHandler.
	 * @param string
	 */
	HtmlFlatNodeHandler(String string, SemanticHandler semanticHandler, AnalyzedResourceDO ar, boolean caseSensitive, Logger logger) {
		super(string, semanticHandler, ar, caseSensitive, logger);
	}

	/**
	 * Left empty, so HTML regions get only the superclass handling.
	 */
	protected void doAdditionalHandling(IStructuredDocumentRegion params) {}
}
