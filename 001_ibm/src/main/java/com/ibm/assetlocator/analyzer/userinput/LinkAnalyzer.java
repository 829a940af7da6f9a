/*
 * Reads a user-written XML link file and turns each Link element into an analyzed record for a
 * typed link between a source and a target. The flow mirrors the asset analyzer: open, parse with
 * validation, select Link children of the root, and record per-element failures as analysis errors
 * without stopping. Each end may name a user asset by idref and may name a database row by table
 * plus column name and value pairs. A named table and its columns are checked against the
 * persistence layer's schema before the features are set. The type text is mapped to a link
 * subtype, and flags record which ends point at user assets.
 */
package com.ibm.assetlocator.analyzer.userinput;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.tables.analyzers.userinput.UserInputLinkTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.db.DbColumn;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Types;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Analyzes a Link file.
 */
public class LinkAnalyzer extends Analyzer {

	public LinkAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	/**
	 * Indicate whether the analyzer may change the CrawlerContext
	 */
	public boolean isAnalyzerChangingContext(){
		return false;
	}

	/**
	 * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException {
		// Only Resource descriptors can be opened and parsed; any other type ends in an assertion
		// failure or a BadResourceException.
		if (resourceDesc instanceof Resource)
		    return analyzeFileResource((Resource) resourceDesc, context);

		AssertUtil.pre(false, new StringBuffer().append("Not a valid Resource type").
			append(resourceDesc.getClass().getName()).toString());

		throw new BadResourceException( MsgMgr.dmh5193e("LinkAnalyzer", resourceDesc.getClass().getName()));
	}

	public AnalyzedResourceCollection analyzeFileResource(Resource resource,
                    AnalysisContext context) throws BadResourceException {
                BufferedReader br = null;
		// Failing to open the contents is fatal for the whole file and produces no records.
		try {
			br = resource.getContentsReader(getCrawlRoot(context));
		}
		catch (IOException  ioe) {
			logErr(ioe);
			throw new BadResourceException(MsgMgr.dmh5194e("LinkAnalyzer", resource.getName() ), ioe);
		}
		catch (ParseException pe) {
			logErr(pe);
			throw new BadResourceException(MsgMgr.dmh5194e("LinkAnalyzer", resource.getName() ), pe);
		}

		// Wrapping order matters: BadResourceException passes through unchanged, WsaaException
		// keeps its own message, and any other Throwable gets a generic message with the cause
		// attached.
		try {
			return parseInput(br,getURI(resource), getPhysicalID(resource,context), context);
		}
		catch (BadResourceException bre) {
			throw bre;
		}
		catch (WsaaException exception) {
			logErr(exception);
			throw new BadResourceException(exception.getWsaaMessage(), exception);
		}
		catch (Throwable t) {
			logErr(t);
			throw new BadResourceException(MsgMgr.dmh5195e("LinkAnalyzer", resource.getName() ), t);
		}
	}


	/**
	 * Parses the xml file and generates the AnalyzedResourceCollection containing Link information.
	 * @param br                 BufferedReader
	 * @param URI                String
	 * @param physicalID         Integer
	 * @return AnalyzedResourceCollection
	 */
	private AnalyzedResourceCollection parseInput(BufferedReader br, String URI, Integer physicalID,AnalysisContext context) throws AssetLocatorException {

		// The parser is configured for validation and entity resolution before getRootElement
		// triggers the parse.
		XMLParser parser = new XMLParser(br);
		parser.setValidating(true);
		parser.configEntityResolver(getClass(),"data");
		Element root = parser.getRootElement();

		// Only direct Link children of the root are analyzed.
		Element[] elements = XPathUtil.getChildren(root, LINK_XPATH);

		return analyzeElements(elements,URI,physicalID, context);
	}


	public AnalyzedResourceCollection analyzeElements(Element[] elem, String uri, Integer physicalID,
                        AnalysisContext context) throws AssetLocatorException {

		AnalyzedResourceCollection arc = new AnalyzedResourceCollection();
		
		// A bad link, such as an unknown type, table or column, is logged and recorded against
		// this file, and the remaining links are still analyzed.
		for (int i=0; i < elem.length; i += 1) {
			try {
				AnalyzedResourceDO ar = analyzeElement(elem[i],uri,physicalID, context);
			        arc.addAnalyzedResource(ar);
			}
			catch (WsaaException e) {
				logErr(e);
			        logAnalysisError(physicalID, uri, e.getWsaaMessage(), context);
			}
			catch (Exception e) {
				logErr(e);
			        logAnalysisError(physicalID, uri, null, context);
			}
		}

		return arc;
	}



	/**
	 * Analyze Element
	 * @param elem		User input element.
	 * @return			Analyzed object
	 * @throws AssetLocatorException 
	 */
	public AnalyzedResourceDO analyzeElement(Element elem, String uri, Integer physicalID, AnalysisContext context) throws AssetLocatorException {
		AnalyzedResourceDO analyzedResource;
		// A constructor failure is wrapped in BadResourceException, and the caller's per-element
		// handler logs and skips it.
		try {
		    analyzedResource = new AnalyzedResourceDO(this,uri,physicalID, context);
		} catch (Exception e) { //TODO could be changed to ResourceLocatorException
		    logErr(e);
		    throw new BadResourceException(MsgMgr.dmh5196e("LinkAnalyzer"),e);
		}

		if ( elem == null )
			return null;

		// Paths are built by concatenation: TARGET_XPATH + IDREF_XPATH reads
		// "Target/AssetRef/@idref". A null result means that end has no user-asset reference.
		String tId = XPathUtil.getStringProperty(elem, TARGET_XPATH + IDREF_XPATH);
		String sId = XPathUtil.getStringProperty(elem, SOURCE_XPATH + IDREF_XPATH);
		// Link types other than the three accepted ones throw, so the link is skipped before any
		// table checks run.
		analyzedResource.setSemanticFeature("SUB_TYPE", 
                    resolveSubType(XPathUtil.getStringProperty(elem, TYPE_XPATH)));

		String sTable = XPathUtil.getStringProperty(elem, SOURCE_XPATH + TABLE_XPATH);
		String tTable = XPathUtil.getStringProperty(elem, TARGET_XPATH + TABLE_XPATH);

		// Each list comes from Source/ or Target/ followed by DBAssetRef/DBColumn/@name or @value.
		// Names and values are paired by position.
		String[] sCol       = XPathUtil.getIndexedStringProperty(elem, SOURCE_XPATH + COL_NAME_XPATH);	
		String[] sColVal    = XPathUtil.getIndexedStringProperty(elem, SOURCE_XPATH + COL_VALUE_XPATH);	
		String[] tCol       = XPathUtil.getIndexedStringProperty(elem, TARGET_XPATH + COL_NAME_XPATH);
		String[] tColVal    = XPathUtil.getIndexedStringProperty(elem, TARGET_XPATH + COL_VALUE_XPATH);

		// Both ends are checked against the schema before any table or column feature is set. A
		// failure on either end rejects the whole link.
		validate(sTable,sCol,sColVal);
		validate(tTable,tCol,tColVal);

                analyzedResource.setSemanticFeature("S_TABLE", sTable);
                analyzedResource.setSemanticFeature("T_TABLE", tTable);

		// Each end's column names and values go into their own map under a separate external
		// feature, with a fresh Hashtable for the target so the source map is not overwritten.
		Map values = new Hashtable();
		values.put("S_COL_NAME", sCol);
		values.put("S_COL_VALUE", sColVal);
		analyzedResource.setExternalSemanticFeature("DMH_USRINASST_SCOL", values);

		values = new Hashtable();
		values.put("T_COL_NAME", tCol);
		values.put("T_COL_VALUE", tColVal);
		analyzedResource.setExternalSemanticFeature("DMH_USRINASST_TCOL", values);

                analyzedResource.setSemanticFeature("S_ID", sId); 
                analyzedResource.setSemanticFeature("T_ID", tId);
                // The flags follow only the presence of an idref. A source with AssetRef
                // idref="a1" gives IS_USR_S = SH_TRUE, and one without it gives SH_FALSE.
                analyzedResource.setSemanticFeature("IS_USR_S", (null != sId)?SH_TRUE:SH_FALSE);
                analyzedResource.setSemanticFeature("IS_USR_T", (null != tId)?SH_TRUE:SH_FALSE);
		return analyzedResource;
	}


	/**
	 * Matching is exact and case-sensitive, so "Reference" maps to SH_REFERENCE while "reference"
	 * throws BadResourceException with the given text.
	 */
	private Short resolveSubType( String typeAsString) throws AssetLocatorException {

		Short type;

		if ( typeAsString.equals(CONTAINMENT) ) {
			type = SH_CONTAINMENT;
		}
		else if ( typeAsString.equals(HIERARCHY) ) {
			type = SH_HIERARCHY;
		}
		else if ( typeAsString.equals(REFERENCE) ) {
			type = SH_REFERENCE;
		}
		else {
			throw new BadResourceException(MsgMgr.dmh5446e(typeAsString));
		}
		return type;
	}
	
	/**
	 * A null table skips every check, including the column checks. Otherwise the table must exist
	 * and each named column must exist with an accepted type.
	 */
	private void validate(String table, String[] col, String[] colVal) throws AssetLocatorException {
		if ( null == table)
			return;

		DbTable t;
		try {
			// Any lookup failure is wrapped in AssetLocatorException, so the caller records it
			// like other per-element errors.
			t = PersistencyHelperManager.getPersistencyHelper().getTableByName(table);
		} catch (Exception e ) {
			throw new AssetLocatorException(e);
		}

		// A null result means the persistence helper knows no table by that name.
		if ( null == t )
			throw new AssetLocatorException(MsgMgr.dmh5447e(table));

		// Only column names are checked; the values are stored without any conversion here.
		int len = col.length;
		for ( int i = 0; i < len; i++ ) {
			DbColumn fi = t.getColumn(col[i]);
			if ( null == fi )
				throw new AssetLocatorException(MsgMgr.dmh5448e(col[i], table));

			int fType = fi.getType();
			// The error message carries the column's numeric JDBC type code as text.
			if ( ! isValidColumnType(fType) )
				throw new AssetLocatorException(MsgMgr.dmh5449e(col[i], table, Integer.toString(fi.getType())));

		}
	}
	
	/**
	 * Accepts the numeric, date, time, timestamp, VARCHAR, LONGVARCHAR and CLOB JDBC types. Any
	 * other code, such as CHAR, DECIMAL or BLOB, makes validate reject the column.
	 */
	private boolean isValidColumnType(int fType) {
		if ( Types.INTEGER == fType || Types.BIGINT == fType || Types.DOUBLE == fType || Types.TINYINT == fType || Types.FLOAT == fType ||
				Types.NUMERIC == fType || Types.SMALLINT == fType || Types.CLOB == fType || Types.DATE == fType ||
				Types.LONGVARCHAR == fType || Types.TIME == fType || Types.TIMESTAMP == fType || Types.VARCHAR	== fType)
			return true;

		return false;

	}

	/**
	 * XPath fragments: LINK_XPATH is taken from the root, and the others from a Link element, with
	 * SOURCE_XPATH or TARGET_XPATH prefixed to the DBAssetRef and AssetRef paths.
	 */
	private static final String LINK_XPATH = "Link";
	private static final String TYPE_XPATH = "@type";
	private static final String SOURCE_XPATH = "Source/";
	private static final String TARGET_XPATH = "Target/";
	private static final String IDREF_XPATH = "AssetRef/@idref";
	private static final String TABLE_XPATH = "DBAssetRef/@table";
	private static final String COL_NAME_XPATH = "DBAssetRef/DBColumn/@name";
	private static final String COL_VALUE_XPATH = "DBAssetRef/DBColumn/@value";
	
	/**
	 * Type texts compared with the link element's type attribute.
	 */
	private static final String CONTAINMENT = "Containment";
	private static final String PARTOF = "Part-of";
	private static final String HIERARCHY = "Hierarchy";
	private static final String REFERENCE = "Reference";


    /**
     * Boxed subtype codes stored as the SUB_TYPE feature.
     */
    private static final Short SH_CONTAINMENT = new Short(LinksTypes.SUBTYPE_CONTAINMENT);
    private static final Short SH_HIERARCHY = new Short(LinksTypes.SUBTYPE_HIERARCHY);
    private static final Short SH_REFERENCE = new Short(LinksTypes.SUBTYPE_REFERENCE);

    /**
     * Boxed flag values for the IS_USR_S and IS_USR_T features, taken from UserInputLinkTable.
     */
    public static final Short SH_TRUE = new Short(UserInputLinkTable.SH_TRUE);
    public static final Short SH_FALSE = new Short (UserInputLinkTable.SH_FALSE);
    
}
