package com.ibm.assetlocator.analyzer.html;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.OrderedPairList;
import com.ibm.assetlocator.util.Util;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class is an Analyzed resource object for HTML files
 */
public class HTMLAnalyzedResourceDO extends AnalyzedResourceDO {

	/**
	 * Holds the free text collected so far; getFreeText returns an empty string until text is
	 * added, never null.
	 */
	protected StringBuffer freeText = null;

	protected String title = null;
	protected String author = null;
	protected StringBuffer keyWords = null;
	protected OrderedPairList headings = null;
	protected OrderedPairList hyperLinksAnchorText = null;
	protected int fileSize = 0;
	protected StringBuffer description = null;
	protected String baseUrl = null;
	protected OrderedPairList frefs = null;
	/**
	 * Stored under URL_SPACE as a Short, the same key and type HTMLAnalyzer writes.
	 */
	protected short URLSpace = 0;

	public HTMLAnalyzedResourceDO(
		Analyzer analyzer,
		String URI,
		Integer physicalID,
		AnalysisContext context) {
		// Buffers and pair lists are created here so the update and getter methods never see null;
		// title, author and baseUrl stay null until assigned.
		super(analyzer, URI, physicalID, context);

		freeText = new StringBuffer();
		keyWords = new StringBuffer();
		headings = new OrderedPairList();
		hyperLinksAnchorText = new OrderedPairList();
		fileSize = 0;
		description = new StringBuffer();
		frefs = new OrderedPairList();
	}

	/**
	* update the db server with the external resource data
	*/
	private void updateExternalRecord() throws PersistencyHelperException {

		// get the headings data

		Map values = new Hashtable();
		// HEADING takes the first object of each heading pair and HEADING_TYPE the second; the
		// hyperlink and fref tables below follow the same split.
		values.put("HEADING", headings.getFirstObjects());
		values.put("HEADING_TYPE", headings.getSecondObjects());

		setExternalSemanticFeature("DMH_HTML_HEADINGS", values);

		// get the hyper links - anchor text pairs data

		values = new Hashtable();
		values.put("HYPER_LINK", hyperLinksAnchorText.getFirstObjects());
		values.put("ANCHOR_TEXT", hyperLinksAnchorText.getSecondObjects());

		setExternalSemanticFeature("DMH_HTML_HYPER_LNK", values);

		// get the frefs data
		values = new Hashtable();
		values.put("FREF_KEY", frefs.getFirstObjects());
		values.put("FREF_URL", frefs.getSecondObjects());

		setExternalSemanticFeature("DMH_HTML_FREFS", values);

	}

	protected void updateInnerRecords() {
		// get the inner resource data 

		setSemanticFeature("TITLE", title);
		setSemanticFeature("AUTHOR", author);
		setSemanticFeature("KEYWORDS", keyWords);
		// Primitive values are boxed because semantic features are stored as objects.
		setSemanticFeature("FILESIZE", new Integer(fileSize));
		setSemanticFeature("DESCRIPTION", description);
		setSemanticFeature("BASE_URL", baseUrl);
		setSemanticFeature("FILENAME", getFileName());
		setSemanticFeature("URL_SPACE", new Short(URLSpace));
	}

	/** updates both external and inner data */
	public void updateRecord() throws PersistencyHelperException {

		// Inner features are set before the external tables are written, so they are already set
		// if updateExternalRecord throws.
		updateInnerRecords();
		updateExternalRecord();
	}

	/**
	* @return the free text collected so far
	*/
	public String getFreeText() {
		return freeText.toString();
	}

	/**
	 * Title and headings joined by a space, cut to 199 characters once the total reaches 200; for
	 * example, 250 characters become the first 199.
	 */
	public String getAbstractText() {

		String abstractText = (title == null ? "" : title) + " " + headings.toString();
		if (abstractText.length() >= 200)
			abstractText = abstractText.substring(0, 199);
		return abstractText;
	}

	public String toString() {

		return "\nthe TITLE: "
			+ title
			+ "\nthe AUTHOR: "
			+ author
			+ "\nthe KEYWORDS: "
			+ keyWords.toString()
			+ "\nthe HEADINGS "
			+ headings.toString()
			+ "\nthe HYPER-LINKS: "
			+ Util.getListAsString(hyperLinksAnchorText.getFirstObjects(), ' ')
			+ "\nthe ANCHOR-TEXT: "
			+ Util.getListAsString(hyperLinksAnchorText.getSecondObjects(), ' ');
	}
	/**
	 * Returns the uRLSpace.
	 * @return short
	 */
	public short getURLSpace() {
		return URLSpace;
	}

	/**
	 * Sets the uRLSpace.
	 * @param uRLSpace The uRLSpace to set
	 */
	public void setURLSpace(short uRLSpace) {
		URLSpace = uRLSpace;
	}
	/**
	 * Returns the fileSize.
	 * @return int
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Sets the fileSize.
	 * @param fileSize The fileSize to set
	 */
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

}
