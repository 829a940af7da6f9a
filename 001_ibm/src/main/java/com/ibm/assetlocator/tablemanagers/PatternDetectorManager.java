/*
 * Keeps the DMH_PTRN_DETECTOR table in step with crawled assets: one detector row is written per
 * detected pattern, and all rows are deleted per crawl root. init must run first because it sets
 * the shared static helper and table handle that both other methods use. clearTables deletes rows
 * whose source asset belongs to the crawl root. addPatternDetector turns a pattern XML element
 * plus its source and target assets into a column map and saves it as one row.
 */
package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.xml.XMLUtil;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * This class is responsible for maintaining the pattern detector table
 * (adding pattern detectors and clearing those of a crawl root).
 * 
 */
public final class PatternDetectorManager
{
    /**
     * Both stay null until init sets them, so calling clearTables or addPatternDetector before
     * init has nothing to work with.
     */
    private static PersistencyHelper  persistencyHelper       = null;
    private static DbTable            patternDetectorTable    = null;
    
    /**
     * XPath expressions are evaluated relative to the pattern element: the name is an attribute on
     * that element, and the class and method names are attributes of its Invocation child.
     */
    private static final String NAME_XPATH            = "@Name";
    private static final String CLASS_NAME_XPATH      = "Invocation/@ContainingClass";
    private static final String METHOD_NAME_XPATH     = "Invocation/@ContainingMethod";

    
/**
 * Initialization
 * 
 * @throws PersistencyHelperException
 * @throws ConfigException
 */
static synchronized void init()
   throws PersistencyHelperException, ConfigException
{
	persistencyHelper    = PersistencyHelperManager.getPersistencyHelper();
	// The table is looked up through the helper just obtained, so these two assignments must stay
	// in this order.
	patternDetectorTable = persistencyHelper.getTableByName( "DMH_PTRN_DETECTOR" );
	
	// A missing table is reported as a configuration error here instead of leaving a null handle
	// for later calls.
	if ( patternDetectorTable == null )
	{
	    throw new ConfigException( MsgMgr.dmh6370e( "DMH_PTRN_DETECTOR" ) );
	}
}

//===============================================================


/**
 * @param crawlRoot
 * @throws PersistencyHelperException
 */
public static synchronized void clearTables( CrawlRootResourceDO crawlRoot )
   throws PersistencyHelperException
{
	// Rows are matched only on the source pair (STABLE, SINDEX); a detector whose target lies in
	// this crawl root but whose source lies elsewhere is kept.
	StringBuffer sb1 = new StringBuffer();
	
	// Delete detectors
	sb1.append( "DELETE FROM " ).append( DbAdmin.getSchemaName() ).append( "." ).append( "DMH_PTRN_DETECTOR" );
	// Row-value IN: a row is deleted when its (STABLE, SINDEX) pair equals the (TABLE_ID,
	// INDEX_IN_TABLE) of some asset in the crawl root.
	sb1.append( " WHERE (" ).append( "STABLE").append( ", " ).append( "SINDEX" ). append(")");
	sb1.append( " IN (");
	sb1.append( " SELECT " ).append( "TABLE_ID").append( ", " ).append( "INDEX_IN_TABLE" );
	sb1.append( " FROM ").append( DbAdmin.getSchemaName() ).append( "." ).append( "DMH_ASSETS" );
	// The crawl root id is appended as a literal number, so for id 7 the condition reads
	// CRAWL_ROOT_ID=7.
	sb1.append( " WHERE " ).append( "CRAWL_ROOT_ID").append( "=" ).append( crawlRoot.getId() ).append( ") " );
	persistencyHelper.execSQL( sb1.toString() );
}

//===============================================================


/**
 * add new Pattern Detector to detector table
 * 
 * @param patternId
 * @param sourceAsset
 * @param targetAsset
 * @param patternElem
 * 
 * @throws PersistencyHelperException
 * @throws AssetLocatorException
 * @throws IOException
 */
public static void addPatternDetector( int                  patternId,
                                       ResourceIdentifier   sourceAsset,
                                       ResourceIdentifier   targetAsset,
                                       Element              patternElem )
  throws PersistencyHelperException, AssetLocatorException, IOException
{
   // Keys are the column names of DMH_PTRN_DETECTOR, and the map is the whole row handed to
   // saveRecord.
   Map map  = new HashMap();

   map.put( "PATTERN_ID", new Integer( patternId ) );

   // source asset
   map.put( "SINDEX", new Integer( sourceAsset.getId() ) );
   // Table ids are stored as Short and asset indexes as Integer, matching the types returned by
   // ResourceIdentifier.
   map.put( "STABLE", new Short( sourceAsset.getTableID() ) );

   // target asset
   map.put( "TINDEX", new Integer( targetAsset.getId() ) );
   map.put( "TTABLE", new Short( targetAsset.getTableID() ) );

   // pattern details
   map.put( "PATTERN_XML", XMLUtil.toString( patternElem ) );

   // The name, class and method columns are taken from the XML, while PATTERN_XML keeps the full
   // element text.
   String name = XPathUtil.getStringProperty( patternElem, NAME_XPATH );
   map.put( "NAME", name);

   String className = XPathUtil.getStringProperty( patternElem, CLASS_NAME_XPATH );
   map.put( "CLASS_NAME", className );

   String methodName = XPathUtil.getStringProperty( patternElem, METHOD_NAME_XPATH );
   map.put( "METHOD_NAME", methodName );

   persistencyHelper.saveRecord( patternDetectorTable, map, true );
}


} // end of PatternDetectorManager
