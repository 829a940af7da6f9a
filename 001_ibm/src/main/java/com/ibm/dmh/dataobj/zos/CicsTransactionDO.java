/*
 * Represents a CICS transaction asset keyed by an integer id and fills its attributes from a
 * freshly built model component on load(). Related data objects are resolved lazily through the
 * shared AssetDataObjectRegister: the register is checked for an existing instance, and a new one
 * is registered only on a miss, so callers asking for the same id share one object. URI maps come
 * from a single query on dmh_cics_urimap matching this transaction's name and region id. The
 * result is cached in a field, so getURIMapDOs queries only while that field is null. Query
 * failures are logged and rethrown as DataObjectException, carrying the SQL code and state when
 * they can be found.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentCicsTransaction;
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
 * CicsTransactionDO - DataObject for CICS transaction assets
 */
public class CicsTransactionDO extends TransactionDO implements DmhComponentDO
{
	static final String copyright =
		"Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	public static final String ASSET_TYPE_NAME = "CicsTransaction";

	/**
	 * Null means not yet loaded. After a load it holds an array, possibly empty, so a transaction
	 * with no URI maps is not queried again.
	 */
	private CicsUriMapDO[] _uriMapDOs = null;

	/**
	 * Constructor.
	 * @param key Transaction asset key
	 * @throws DataObjectException
	 */
	public CicsTransactionDO( DataObjectKey key )
	    throws DataObjectException
	{
	    super();
	    
	    // The key is rebuilt from the first integer id of the given key, so this object's key
	    // carries only that value.
	    _key = new DataObjectKeyImpl( key.getIntId( 1, -1 ) );
	    _type = AssetType.lookup( ASSET_TYPE_NAME );
	}

	/**
	 * Return a DmhComponent for a Transaction.
	 * @return DmhComponentCicsTransaction
	 */
	@Override
	public DmhComponent getDmhComponent() {
	    DmhComponentKey cKey = new DmhComponentKey( getKey().getIntId( 1, 0 ) );
		return new DmhComponentCicsTransaction( null, cKey);
	}

	/**
	 * Load contains the logic to populate this DataObject. 
	 */
	@Override
	public void load() 
	{
	    // The cast holds because getDmhComponent returns a DmhComponentCicsTransaction. An
	    // override must keep that return type or load() fails.
	    DmhComponentCicsTransaction t = (DmhComponentCicsTransaction)getDmhComponent();
	    setAttributes( t );
	}
	
	/**
	 * Return the CICS URI Map DataObjects associated with this CICS transaction.
	 * @return CicsUriMapDO[]
	 * @throws DataObjectException
	 */
	public CicsUriMapDO[] getURIMapDOs()
	    throws DataObjectException
	{
	    // The first call runs the query, and later calls return the cached array.
	    if ( _uriMapDOs == null )
	        loadURIMapInfo();
	    return _uriMapDOs;
	}
	
	/**
	 * Load the DAO for the CICS Online Region associated with this CICS transaction.
	 * @throws DataObjectException
	 */
    protected void loadRegion()
        	throws DataObjectException
    {
        // The region id is not checked here, so a key is built and registered even for a zero or
        // negative id.
        DataObjectKey key = new DataObjectKeyImpl( getRegionId() );
        CicsOnlineRegionDO cicsDO = (CicsOnlineRegionDO)AssetDataObjectRegister.getDataObject(
        								AssetType.lookup( "CicsOnlineRegion" ), key );
        // Registering only on a miss keeps one shared CicsOnlineRegionDO per region id.
        if ( cicsDO == null ) {
                cicsDO = (CicsOnlineRegionDO)AssetDataObjectRegister.registerDataObject(
                						 new CicsOnlineRegionDO( key ) );
            }
        setCicsOnlineRegionDO( cicsDO );
    }  	
    
    /**
     * Load the DA attributes for the CICS URI Map data objects associated with this CICS transaction.
     * @throws DataObjectException
     */
	private void loadURIMapInfo()
    	throws DataObjectException
	{	     
		List uriMaps = new LinkedList();  
		DmhResultSet rs = null;
        
        StringBuffer sql = new StringBuffer();

        sql.append( "SELECT distinct m.urimap_id as mapId" );
        sql.append( " FROM $(SCHEMA).dmh_cics_urimap m" );
        sql.append( " WHERE m.transaction_name = ?" );
        sql.append( " AND m.region_id = ?" );

        // The values bind to the two ? markers in order, name first and then region id. Reordering
        // either the SQL or this array breaks the match.
        Object[] parms = { new String( getName() ), new Integer( getRegionId() ) };        
        
        try {
        	rs = DmhDatabase.executeReusableQuery( sql.toString(), parms );
        	rs.setAutoTrim( true );
        	        	        
    		while ( rs.next() ) {    			
    			int mapId = rs.getInt( "mapId" );
            	DataObjectKey key = new DataObjectKeyImpl(mapId);    
            	AssetDataObject mapDO =
                	AssetDataObjectRegister.getDataObject(AssetType.lookup( "CicsUrimap" ), key);
            	// DISTINCT in the query yields each map id once, and the register lookup reuses
            	// any map object already created elsewhere.
            	if ( mapDO == null )
                	 mapDO = AssetDataObjectRegister.registerDataObject(new CicsUriMapDO(key) );

            	uriMaps.add(mapDO);
    		} // end while(rs.next())
        } catch ( Throwable t ) {
            Logger l = LoggerMgr.getLogger( "ImpactAnalysis" );
            l.logErr( 1, t );
            WsaaMessage logMsg = MsgMgr.dmh9999i( "SQL with error: " + sql );
            l.log( 1, logMsg );
            logMsg = MsgMgr.dmh9999i( "Input Params: " + Arrays.toString( parms ) );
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

			// Parameters are joined with no separator, so a name "PAY1" and region 3 appear as
			// "PAY13" in the message.
			StringBuffer p = new StringBuffer();
			for ( int i = 0 ; i < parms.length ; i++ )
				p.append( String.valueOf( parms[i] ) );

			// When no SQLException is found directly or as the DmhException source, the code and
			// state are both reported as "0".
			if ( sqlExc != null ) {
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
	            excMsg = MsgMgr.dmh5487e(  p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState );
			} else {
	            excMsg = MsgMgr.dmh5487e(  p.toString(), sql.toString(), Integer.toString( 0 ), Integer.toString( 0 ) );
			}
            
            throw new DataObjectException( excMsg, t );
            
        } finally {
        	// Closing in finally releases the result set on both the normal and the exception
        	// path.
        	if ( rs != null ) {
        		rs.close();
        	}
        }
        
		// Every list element must be a CicsUriMapDO, since toArray into a CicsUriMapDO array
		// rejects any other type at runtime.
		_uriMapDOs = (CicsUriMapDO[])uriMaps.toArray( new CicsUriMapDO[0] );
	}
}
