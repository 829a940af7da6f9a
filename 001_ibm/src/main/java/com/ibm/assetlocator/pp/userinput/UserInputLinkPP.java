package com.ibm.assetlocator.pp.userinput;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.pp.AbstractPP;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.pp.PostProcessor;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Resolves each row of DMH_UserInputLink to a source and a target asset index, and records a
 * reference between them. The counters are instance fields and only ever grow.
 */
public class UserInputLinkPP extends AbstractPP implements PostProcessor
{				


	int brokenLinks=0;
	int linksProcessed=0;
	int filesProcessed=0;
	
	/**
	 * A failure on one link row is logged and counted as broken, and the loop goes on. Any other
	 * failure is logged and not rethrown, so this method never throws it to the caller.
	 */
	public void doPostProcessing (CrawlRootResourceDO crawlRoot)
		throws AssetLocatorException
	{				

		long startTime=System.currentTimeMillis();
		ResultSet rs = null;
		PreparedStatement selectLink=null;
		PreparedStatement selectAsset=null;
		logger.log(2, "DMH_UserInputAsset Link post processor started...");
		
		try
		{
			selectLink=DbAdmin.getPreparedStatement ( 
				(new StringBuffer())		
				.append("select ")  
				.append("ASSET_ID, IS_USR_S, IS_USR_T, S_ID, S_TABLE, T_ID, T_TABLE, SUB_TYPE, PHYSICAL_ID ")
				.append("from ") 
				.append(ASSETLOC).append(".")
				.append("DMH_UserInputLink")
				.toString());	

			// Reused for every lookup of a user input asset. Each call sets both parameters again
			// before it runs.
			selectAsset=DbAdmin.getPreparedStatement ( 
				(new StringBuffer())		
				.append("select ")  
				.append("ASSET_ID ") 
				.append("from ") 
				.append(ASSETLOC).append(".")
				.append("DMH_UserInputAsset").append(" ")
				.append("where ").append("ID").append("=?")
				.append(" and ").append("PHYSICAL_ID").append("=?") 
				.toString());	
			
			// Loop through input links
  			rs = selectLink.executeQuery ();				
			while ( rs.next() ) {

				int index=0;	// Input link index
				// Counts every link row read, whether or not the link is created.
				filesProcessed++;
				
				index 			= rs.getInt("ASSET_ID");				// Input link asset index
				short isSUserAsset	= rs.getShort("IS_USR_S");			// User input asset source
				short isTUserAsset 	= rs.getShort("IS_USR_T");			// User input asset target
				short subType 		= rs.getShort("SUB_TYPE");			// Link type
				
				List list					= getExternalList("DMH_USRINASST_SCOL", "S_COL_NAME",index);		// Source column names
				String m_sColName[]			= (String[])list.toArray(new String[0]);	
				list    					= getExternalList("DMH_USRINASST_SCOL", "S_COL_VALUE", index);		// Source column values
				String m_sColValue[]		= (String[])list.toArray(new String[0]);	
				String m_sID			= rs.getString("S_ID");				// Source asset ID
				String m_sTable 		= rs.getString("S_TABLE");			// Source table name
				
				list    				= getExternalList("DMH_USRINASST_TCOL", "T_COL_NAME",index);		// Target column names
				String m_tColName[]			= (String[])list.toArray(new String[0]);	
				list    					= getExternalList("DMH_USRINASST_TCOL", "T_COL_VALUE", index);		// Target column values
				String m_tColValue[]		= (String[])list.toArray(new String[0]);	
				String m_tID			= rs.getString("T_ID");				// Target asset ID
				String m_tTable 		= rs.getString("T_TABLE");			// Target table name
				
				int physicalID			= rs.getInt("PHYSICAL_ID");			// Physical ID
		 																			
				try{
					// Get source index for link
					int m_sIndex=-1;	// Source asset index for link
					// A flag of 1 means the source is a user input asset, found by S_ID and
					// physical ID. Any other value means a lookup by column name/value pairs in
					// S_TABLE.
					if (1==isSUserAsset) // User input asset source
					{
						m_sIndex=getAssetIndex(selectAsset, m_sID, physicalID);		
						m_sTable="DMH_UserInputAsset";
					}
					else{
						// The lookup gets the table name as stored. Only the name handed to
						// addUserLink is decoded.
						m_sIndex=getAssetIndex(m_sColName, m_sColValue, m_sTable);
						m_sTable=DbUtil.decode2String(m_sTable);	
					}	

					// Get target index for link
					int m_tIndex=-1;	// Target asset index for link
					if (1==isTUserAsset) // User input asset target
					{
						m_tIndex=getAssetIndex(selectAsset, m_tID, physicalID);		
						m_tTable="DMH_UserInputAsset";	
					}
					else{
						m_tIndex=getAssetIndex(m_tColName, m_tColValue, m_tTable);
						m_tTable=DbUtil.decode2String(m_tTable);	
					}

					// Create link
					addUserLink ( m_tTable, m_tIndex, m_sTable, m_sIndex, subType);	
					linksProcessed++;
				} catch (Exception e){
					// Any exception from resolving either end or from adding the link ends up
					// here. Only linksProcessed is skipped.
					brokenLinks++;
					String location=(new StringBuffer()).append(this.getClass().getName()).append(".doPostProcessing()").toString();
					String message=(new StringBuffer()).append("Processing Table[DMH_UserInputLink], Index[")
					.append(index).append("] ")
					.append("Exception of type [")
					.append(e.getClass().getName())
					.append("] occurred in [")
					.append(location)
					.append("]:  ")
					.append(e.getMessage())
					.toString();		
			
					logger.logErr(1, message ,e );
				} 
			}

			// Elapsed time is in milliseconds and is logged as seconds, so 2500 ms shows as 2.5s.
			long totalTime=System.currentTimeMillis()-startTime;
			logger.log(2
				, (new StringBuffer())
					.append("DMH_UserInputAsset Link post processor finished.  Files processed=[")
					.append(filesProcessed)
					.append("], Links processed=[")
					.append(linksProcessed )
					.append("], Broken links=[")
					.append(brokenLinks)
					.append("], Total time=[")
					.append(((float)totalTime)/1000)
					.append("s]")
					.toString());
		} 		
		catch(Exception e){
			String location=(new StringBuffer()).append(this.getClass().getName()).append(".doPostProcessing()").toString();
			String message=(new StringBuffer()).append("Exception of type [").append(e.getClass().getName()).append("] occurred in [")
										.append(location).append("]:  ").append(e.getMessage()).toString();		
			logger.logErr(1, message ,e );
		}
		finally{
			// Closed whether or not processing succeeded.
			DbAdmin.close(rs);
			DbAdmin.close(selectLink);
			DbAdmin.close(selectAsset);
			
		}
	}

	/**
	 * Requires exactly one matching row. Zero rows or more than one row is logged and raises
	 * AssetLocatorException.
	 */
	protected int getAssetIndex(PreparedStatement selectAsset
		,String id
		, int physicalID
		)
		throws SQLException, AssetLocatorException{
			
		int index=-1;			
		selectAsset.setString(1, id);
		selectAsset.setInt(2, physicalID);
		ResultSet rs = selectAsset.executeQuery();
		int numberOfColumns=0;
		
		// Loop through rows
		while ( rs.next() ){
			// Counts rows, not columns. index keeps the last row's ASSET_ID.
			numberOfColumns++;	
			index = rs.getInt("ASSET_ID");	
		}
		
	   if(numberOfColumns>1){	                                                
                      	                                                	
		  AssetLocatorException ae=null;
		  String message=(new StringBuffer()).append("Ambiguous asset, Table[")
				.append("DMH_UserInputAsset")
				.append("], ID[")
				.append(id)
				.append("]  ").toString();		
		  logger.logErr(3, message);
		  ae=new AssetLocatorException(message);
		  throw ae;		
	       }
	   if(0==numberOfColumns){ 		   	 		                	
		 AssetLocatorException ae=null;
		 String message=(new StringBuffer()).append("Can't locate asset, Table[")
			.append("DMH_UserInputAsset")
			.append("], ID[")
			.append(id)
			.append("]  ").toString();		
		 logger.logErr(3, message);
		 ae=new AssetLocatorException(message);
		 throw ae;		
	    }

		// Scroll to the end of the list
  		while ( rs.next() ) {
  			index = rs.getInt("ASSET_ID");
  		}
   		
	   return index;
		
	}

	/**
	 * Return the index of an asset
	 *
	 *
	 * @param names list of column names
	 * @param values list of column values
	 * @param table table to search in
	 */
	protected int getAssetIndex(String[] names
									, String[] values
									, String table
	)
		throws AssetLocatorException, SQLException
	{				
		// Number of columns
		int count=names.length;	
		
		// Things we can't deal with
		if(0==count){	
			String message=(new StringBuffer()).append("Can't locate asset, number of columns is zero").toString();
			logger.logErr(3, message);
			throw new AssetLocatorException(); 
		}
		if(count!=values.length){			
			String message=(new StringBuffer()).append("Can't locate asset, number of columns != number of values")
									.append(", names[").append(names).append("]  ")
									.append("values=[").append(values).append("]" ).toString();		
			logger.logErr(3, message);
			throw new AssetLocatorException(); 
		}

		// Convert into a key/value map
		HashMap nameValueMap=new HashMap();
		for (int i=0;i<count;i++)
		{
			// Values are encoded before lookup, and names are used as given.
			nameValueMap.put(names[i], DbUtil.encodeString(values[i]));	
		}			

		// Get the asset
		return DbUtil.getAssetIndex(nameValueMap, table);
	}

	/**
	 * This method adds a user input asset link.
	 * @param tTableName - target table name
	 * @param tAssetIndex - target asset index
	 * @param sTableName - source table name
	 * @param sAssetIndex - source asset index
	 * @param subType - link type
	 */
	private void addUserLink ( String tTableName, int tAssetIndex, String sTableName, int sAssetIndex, short subType) 
								throws 	SQLException, AssetLocatorException
	{
		try{		
			// A key of 0 means the table is unknown. That raises AssetLocatorException with the
			// dmh6220e message for the table in question.
			short tTableId=TablesManager.getKeyForTable( tTableName );	// Textual name in objectlist
			AssetID tAssetId=new AssetID(tTableId, tAssetIndex);
			short sTableId=TablesManager.getKeyForTable( sTableName );	// Textual name in objectlist
			AssetID sAssetId=new AssetID(sTableId, sAssetIndex);
			 // Target asset is invalid
			if ( 0==tTableId   )
			{
				logger.log(3, MsgMgr.dmh6220e( tTableName ) );
				throw new AssetLocatorException ( MsgMgr.dmh6220e( tTableName ));
			}
							
			// Source asset is invalid
			if ( 0==sTableId   )
			{
				logger.log(3, MsgMgr.dmh6220e( sTableName ) );
				throw new AssetLocatorException ( MsgMgr.dmh6220e( sTableName ));
			}
	
			// Reached only when both table keys are nonzero.
			RefsManager.addRef( sAssetId,tAssetId ,subType ); 
		}
	 	catch (AssetLocatorException ae) {
	 		throw ae;
	 	}		
	}
	
	/**
	 * A new list is built on each call, so callers may change it freely.
	 */
	public List getHandledLinks(){

		List linksList = new LinkedList();
		linksList.add(new Short(LinksTypes.SUBTYPE_CONTAINMENT));
		linksList.add(new Short(LinksTypes.SUBTYPE_HIERARCHY));
		linksList.add(new Short(LinksTypes.SUBTYPE_REFERENCE));
			
		return linksList;
	}
	
	/*
	* Indicates whether user input link post processor supports incremental update.
	*/
	public boolean supportIncremental(){		
		
		// Not supported
		return false;
		
	}
	
}
