package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentCicsPipeline;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * CicsPipelineDO.java
 *
 * DataObject for CICS pipeline assets
 */
public class CicsPipelineDO
    extends AssetDataObjectImpl
{
	static final String copyright =
		"Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor 2007\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	/**
	 * Type name passed to AssetType.lookup. The register finds shared instances by this type and
	 * an int key.
	 */
	public static final String ASSET_TYPE_NAME = "CicsPipeline";
	
	// DA data
	private String _pipelineName = null;
	/**
	 * A negative value means not yet loaded, so getRegionId and getUriMapId call load() while it
	 * stays below zero.
	 */
	private int _regionId = -1;
	private CicsOnlineRegionDO _cicsOnlineRegionDO = null;
	private int _uriMapId = -1;
	private CicsUriMapDO _cicsUriMapDO = null;
	
	// DO data
	private CicsUriMapDO[] _referingUriMapDOs = null;
	/**
	 * Null means not yet queried. A query with no rows leaves an empty array, so the query is not
	 * run again.
	 */
	private ApplicationDO[] _applicationDOs = null;


	/**
	 * Constructor.
	 * @param key The key value for a CICS pipeline
	 * @throws DataObjectException
	 */

	public CicsPipelineDO( DataObjectKey key )
	    throws DataObjectException
	{
	    super();
	    
	    // Only the first int id of the given key is kept. It is -1 when the key has none.
	    _key = new DataObjectKeyImpl(key.getIntId(1,-1));
	    _type = AssetType.lookup( ASSET_TYPE_NAME );
	}

	/**
	 * Return a DmhComponent for a specific asset.
	 * @return DmhComponent
	 */
	public DmhComponent getDmhComponent() {
	    // Uses 0 as the id when the key has none, not the -1 the constructor uses.
	    DmhComponentKey cKey = new DmhComponentKey( getKey().getIntId( 1, 0 ) );
		return new DmhComponentCicsPipeline( null, cKey);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getName() 
	{
	    return getPipelineName();
	}

	/**
	 * Load contains the logic to populate this DataObject. 
	 */
	@Override
	public void load() 
	{
	    // Every call builds a fresh component from the key and copies name, region id and URI map
	    // id, so any one lazy getter fills all three.
	    DmhComponentCicsPipeline p = (DmhComponentCicsPipeline) getDmhComponent();
	    setAttributes( p );
	}
	
	/** 
	 * Set the DA attributes for this CICS pipeline from the specified DmhComponentCicsPipeline.
	 * @param p A DmhComponent for the current CICS pipeline.
	 */
	private void setAttributes( DmhComponentCicsPipeline p )
	{
		// A null name or a negative id from the component leaves that field in its unloaded state,
		// so its getter calls load() again on the next call.
		setPipelineName( p.getName() );
		setOnlineRegionId(  p.getCicsOnlineRegionId() );
		setUriMapId( p.getUriMapId() );
	}
	
	/**
	 * Load the CICS Online Region for this CICS pipeline.
	 * @throws DataObjectException
	 */
   protected void loadRegion()
       throws DataObjectException
    {
        // Only load the region when a valid region id is known
        if( getRegionId() > 0 )
        {
            // Reuse the instance already registered for this type and key, so callers share one
            // region object. A new one is created and registered only when none exists.
            DataObjectKey key = new DataObjectKeyImpl( getRegionId() );
            CicsOnlineRegionDO cicsDO = (CicsOnlineRegionDO)AssetDataObjectRegister.getDataObject(
            								AssetType.lookup( "CicsOnlineRegion" ), key );
            if ( cicsDO == null ) {
                    // Keep the object registerDataObject returns rather than the one just built.
                    cicsDO = (CicsOnlineRegionDO)AssetDataObjectRegister.registerDataObject(
								 new CicsOnlineRegionDO( key ) );
                }
            // Not reached for a region id of 0 or less. The field then stays null, and
            // getCicsOnlineRegionDO returns null and retries on every call.
            setCicsOnlineRegionDO( cicsDO );
        }
    }  	 

   /**
    * Load the CICS URI Map for this CICS pipeline
    * @throws DataObjectException
    */
   
   protected void loadUriMap()
       throws DataObjectException
    {
        // Only load the URI map when a valid map id is known. getUriMapId may call load() first.
        if( getUriMapId() <= 0 )
            return;
        DataObjectKey key = new DataObjectKeyImpl( getUriMapId() );
        CicsUriMapDO cicsDO = (CicsUriMapDO)AssetDataObjectRegister.getDataObject(
        								AssetType.lookup( "CicsUrimap" ), key);
        if ( cicsDO == null ) {
                cicsDO = (CicsUriMapDO)AssetDataObjectRegister.registerDataObject(
							 new CicsUriMapDO( key ) );
            }
        setCicsUriMapDO( cicsDO );

    }
   
	/**
	 * Load the collection of CICS URI Maps associated to this pipeline. 
	 * @throws DataObjectException 
	 */
	private void loadReferingURIMaps() throws DataObjectException 
	{	     
		// Collects the URI maps that name this pipeline within this pipeline's region.
		List uriMaps = new LinkedList();  
		DmhResultSet rs = null;
       
        StringBuffer sql = new StringBuffer();

        // DISTINCT gives one row per map id, so each map object is added once.
        sql.append( "SELECT distinct m.urimap_id as mapId" );
        sql.append( " FROM $(SCHEMA).dmh_cics_urimap m" );
        sql.append( " WHERE m.pipeline_id = ?" );
        sql.append( " AND m.region_id = ?" );

        // getRegionId may call load() before the query runs.
        Object[] parms = { new Integer( getPipelineId() ),
        				   new Integer( getRegionId() ) };        
        
        try {
        	rs = DmhDatabase.executeReusableQuery( sql.toString(), parms );
        	rs.setAutoTrim( true );
        	        	        
    		while ( rs.next() ) {    			
    			int mapId = rs.getInt( "mapId" );
            	DataObjectKey key = new DataObjectKeyImpl(mapId);    
            	AssetDataObject mapDO =
                	AssetDataObjectRegister.getDataObject(AssetType.lookup( "CicsUrimap" ), key);
            	if ( mapDO == null )
                	 mapDO = AssetDataObjectRegister.registerDataObject(new CicsUriMapDO(key) );

            	uriMaps.add(mapDO);

    		} // end while(rs.next())
        } catch ( Throwable t ) {
            // Any Throwable is logged and rethrown as DataObjectException. The field stays null,
            // so the next call runs the query again.
            Logger l = LoggerMgr.getLogger( "ImpactAnalysis" );
            l.logErr( 1, t );
            WsaaMessage logMsg = MsgMgr.dmh9999i( "SQL with error: " + sql );
            l.log( 1, logMsg );
            logMsg = MsgMgr.dmh9999i( "Input Params: " + Arrays.asList(parms) );
            l.log( 1, logMsg );

			// SQL code and state come from the SQLException itself or from a DmhException's
			// source. Otherwise both are reported as 0.
			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			
			// Extract the SQL error from the thrown exception..
			if ( t instanceof SQLException ) {
				sqlExc = (SQLException) t;
			}
			else if ( t instanceof DmhException ) {
				DmhException e = (DmhException)t;
				if ( e.getSourceException() instanceof SQLException )
					sqlExc = (SQLException)e.getSourceException();
			}

			// Values are joined with no separator: pipeline 12 in region 3 shows as "123".
			StringBuffer p = new StringBuffer();
			for ( int i = 0 ; i < parms.length ; i++ )
				p.append( String.valueOf( parms[i] ) );

			if ( sqlExc != null ) {
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
	            excMsg = MsgMgr.dmh5487e(  p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState );
			} else {
	            excMsg = MsgMgr.dmh5487e(  p.toString(), sql.toString(), Integer.toString( 0 ), Integer.toString( 0 ) );
			}
            
            throw new DataObjectException( excMsg, t );
            
        } finally {
        	// rs is still null when executeReusableQuery itself threw.
        	if ( rs != null ) rs.close();
        }
        
		// Storing into a CicsUriMapDO array requires every object registered under "CicsUrimap" to
		// be a CicsUriMapDO. Otherwise toArray throws ArrayStoreException.
		_referingUriMapDOs = (CicsUriMapDO[])uriMaps.toArray( new CicsUriMapDO[0] );
	}
	
	/**
	 * Collects the applications linked to a transaction that some URI map of this pipeline names.
	 * Unlike loadReferingURIMaps, the region is not part of the match.
	 */
	private void loadApplicationInfo()
    	throws DataObjectException
	{
		List apps = new LinkedList();  
		DmhResultSet rs = null;        
        
        StringBuffer sql = new StringBuffer();

        sql.append( "SELECT distinct ap2cmpnt.application_id as appId" );
        sql.append( " FROM $(SCHEMA).dmh_cics_urimap map" );
        sql.append(	", $(SCHEMA).dmh_transaction trans" );
        sql.append( ", $(SCHEMA).dmh_appl_cmpnt ap2cmpnt" );
                
        sql.append( " WHERE map.pipeline_id = ?" );
        // URI maps reach transactions by name only, so every transaction row with that name is
        // matched.
        sql.append( " AND map.transaction_name = trans.transaction_name" );
        sql.append( " AND trans.transaction_id = ap2cmpnt.related_id_1" );
        sql.append( " AND ap2cmpnt.related_id_2 = 0" );
        sql.append( " AND ap2cmpnt.cmpnt_type_id = ?" );
        
        rs = null;
        // component type 6 identifies transactions
        Object[] parms = { new Integer( getPipelineId() ), new Integer( 6 ) };        
        
        try {
        	rs = DmhDatabase.executeReusableQuery( sql.toString(), parms );
        	rs.setAutoTrim( true );        	       

    		while ( rs.next() ) {    			
    			int appId = rs.getInt( "appId" );
            	DataObjectKey key = new DataObjectKeyImpl(appId);    
            	AssetDataObject appDO =
                	AssetDataObjectRegister.getDataObject(AssetType.lookup( "Application" ), key);
            	if ( appDO == null )
            		appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key) );

            	apps.add(appDO);

    		} // end while(rs.next())
        } catch ( Throwable t ) {
            Logger l = LoggerMgr.getLogger( "ImpactAnalysis" );
            l.logErr( 1, t );
            WsaaMessage logMsg = MsgMgr.dmh9999i( "SQL with error: " + sql );
            l.log( 1, logMsg );
            logMsg = MsgMgr.dmh9999i( "Input Params: " + Arrays.asList(parms) );
            l.log( 1, logMsg );

			WsaaMessage excMsg = null;
			SQLException sqlExc = null;
			
			// Extract the SQL error from the thrown exception..
			if ( t instanceof SQLException ) {
				sqlExc = (SQLException) t;
			}
			else if ( t instanceof DmhException ) {
				DmhException e = (DmhException)t;
				if ( e.getSourceException() instanceof SQLException )
					sqlExc = (SQLException)e.getSourceException();
			}

			StringBuffer p = new StringBuffer();
			for ( int i = 0 ; i < parms.length ; i++ )
				p.append( String.valueOf( parms[i] ) );

			if ( sqlExc != null ) {
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
	            excMsg = MsgMgr.dmh5487e(  p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState );
			} else {
	            excMsg = MsgMgr.dmh5487e(  p.toString(), sql.toString(), Integer.toString( 0 ), Integer.toString( 0 ) );
			}
            
            throw new DataObjectException( excMsg, t );
            
        } finally {
        	if ( rs != null ) rs.close();
        }
        
		// Every object registered under "Application" must be an ApplicationDO, or toArray throws
		// ArrayStoreException.
		_applicationDOs = (ApplicationDO[])apps.toArray( new ApplicationDO[0] );
	}    
   
	/**
	 * Return a CICS Pipeline ID.
	 * @return int DB Pipeline ID
	 */
	public int getPipelineId() {
		// Read straight from the key, so this never calls load(). It is -1 when the key had no id.
		return _key.getIntId(1,-1);
	}
	
	/**
	 * Return a CICS Pipeline Name.
	 * @return String The pipeline name
	 */
	public String getPipelineName() {
	    if ( _pipelineName == null )
	        load();
	    return _pipelineName;
	}
	
	/**
	 * Return the CICS Online Region ID.
	 * @return int The Region ID
	 */
	public int getRegionId() {
		if( _regionId < 0)
			load();
	    return _regionId;
	}

	/**
	 * Return the CICS Online Region DataObject.
	 * @return CicsOnlineRegionDO
	 * @throws DataObjectException
	 */
	public CicsOnlineRegionDO getCicsOnlineRegionDO()
	    throws DataObjectException
	{
	    if ( _cicsOnlineRegionDO == null )
	       loadRegion();
	    return _cicsOnlineRegionDO;
	}
	
	/** 
	 * Return the CICS URI Map ID.
	 * @return int The URI Map ID
	 */

	public int getUriMapId() {
		if( _uriMapId < 0)
			load();
	    return _uriMapId;
	}

	/**
	 * Return the current CICS pipeline's CICS URI Map DataObject, loading it on first use.
	 * @return CicsUriMapDO
	 * @throws DataObjectException
	 */

	public CicsUriMapDO getCicsURIMapDO()
	    throws DataObjectException
	{
	    if ( _cicsUriMapDO == null )
	        loadUriMap();
	    return _cicsUriMapDO;
	}
	
	/**
	 * Return an array of CICS URI Maps which refer to this CICS pipeline.
	 * @return CicsUriMapDO[]
	 * @throws DataObjectException
	 */
	public CicsUriMapDO[] getReferingURIMapDOs()
	    throws DataObjectException
	{
	    if ( _referingUriMapDOs == null )
	        loadReferingURIMaps();
	    return _referingUriMapDOs;
	}

	/**
	 * Return the application DataObjects associated with this pipeline.
	 * @return ApplicationDO[]
	 * @throws DataObjectException
	 */
	public ApplicationDO[] getApplicationDOs()
    throws DataObjectException
	{
		if ( _applicationDOs == null )
			loadApplicationInfo();
		return _applicationDOs;
	}

	private void setPipelineName( String name )
	{
	    _pipelineName = name;
	}
	
	protected void setCicsOnlineRegionDO( CicsOnlineRegionDO dataObj )
	{
	    _cicsOnlineRegionDO = dataObj;
	}       

	protected void setOnlineRegionId( int regionId )
	{
		_regionId = regionId;
	}
	
	protected void setCicsUriMapDO( CicsUriMapDO dataObj )
	{
	    _cicsUriMapDO = dataObj;
	}
	
	protected void setUriMapId( int mapId )
	{
	    _uriMapId = mapId;
	}
}
