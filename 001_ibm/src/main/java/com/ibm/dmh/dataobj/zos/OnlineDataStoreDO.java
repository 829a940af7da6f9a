/*
 * Represents an online data store by a single integer id and supplies its name when first asked.
 * getName delegates to getOnlineDataStoreName, which runs load while the cached name is null. load
 * builds a DmhComponentOnlineDataStore from the same id and copies that component's name into the
 * field.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentOnlineDataStore;
import com.ibm.dmh.model2.AssetType;

public class OnlineDataStoreDO extends AssetDataObjectImpl implements DmhComponentDO {
	static final String copyright = 
		"Licensed Material - Property of Example Vendor\n" +
		"5655-D92\n" +
		"(C) Copyright Example Vendor 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";
	
	/**************************************************************************
	* Instance variables
	***************************************************************************/
	private String _onlineDataStoreName = null;
	
	/**************************************************************************
	* Class constants
	***************************************************************************/
	public static final String ASSET_TYPE_NAME = "OnlineDataStore";

	/**************************************************************************
	* Constructor methods
	***************************************************************************/
	public OnlineDataStoreDO(DataObjectKey key) throws DataObjectException {
		// Only the int from getIntId(1, -1) is kept, so any other parts of the given key are not
		// carried into _key.
		_key  = new DataObjectKeyImpl(key.getIntId(1, -1));
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}
	
	/**************************************************************************
	* Implementation of DmhComponentDO interface methods
	***************************************************************************/
	public DmhComponent getDmhComponent() {
		// Uses 0, not -1, as the fallback argument, and passes null as the component's first
		// argument.
		DmhComponentKey cKey = new DmhComponentKey( getKey().getIntId(1, 0) );
		return new DmhComponentOnlineDataStore( null, cKey );
	}
	
	/**************************************************************************
	* Abstract method implementations
	***************************************************************************/
	public String getName() { return getOnlineDataStoreName(); }
	
	/**
	 * Each call builds a new component object; unlike a query-based load, this method declares no
	 * checked exception.
	 */
	public void load() {
		DmhComponentOnlineDataStore ods = (DmhComponentOnlineDataStore) getDmhComponent();
		setAttributes(ods);
	}
	
	/**************************************************************************
	* Private methods
	***************************************************************************/
	private void setAttributes(DmhComponentOnlineDataStore ods) {
		// Only the name is copied from the component; nothing else of it is kept.
		setOnlineDataStoreName( ods.getName() );
	}
	
	/**************************************************************************
	* OnlineDataStoreDO accessors
	***************************************************************************/
	public int getOnlineDataStoreId() { return _key.getIntId(1, -1); }
	
	public String getOnlineDataStoreName() {
		// If the component's name is null, the field stays null and every call runs load again.
		if( _onlineDataStoreName == null )
			load();
		
		return _onlineDataStoreName;
	}
	
	private void setOnlineDataStoreName(String name) {
		_onlineDataStoreName = name;
	}

}
