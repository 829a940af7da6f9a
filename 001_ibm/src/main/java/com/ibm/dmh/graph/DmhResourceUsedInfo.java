package com.ibm.dmh.graph;

import com.ibm.dmh.util.DmhException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Describes a resource used by a run unit, with its access type and extra info.
 */
class  DmhResourceUsedInfo {

    public static final String DB2_TABLE_ID = "DB2TableId";
    public static final String MAP_ID = "MapId";

	/**
	 * Finds the entry matching all four ids and the name, or else appends a new entry to the list
	 * and returns it. dataStoreType is not part of the match. A null name never matches, so every
	 * call with a null name adds another entry.
	 */
	static DmhResourceUsedInfo getResourceUsedInfo(List resources, int resourceId, int cmpntTypeId, int cuId, 
													int dsId, String name, String dataStoreType) {
		DmhResourceUsedInfo resource = null;
		Iterator it = resources.iterator();
		while (it.hasNext() && resource == null) {
			DmhResourceUsedInfo temp = (DmhResourceUsedInfo)it.next();
			if (temp.cmpntTypeId == cmpntTypeId && temp.ruId == resourceId && temp.cuId == cuId
					&& temp.dsId == dsId && temp.name != null && temp.name.equals(name)) {
				resource = temp;
			}
		}

		if (resource == null) {
			resource = new DmhResourceUsedInfo(resourceId, cmpntTypeId, cuId, dsId, name, dataStoreType);
			resources.add(resource);
		}
		
		return resource;
	}
	
	/**
	 * Compares dsId with each entry's ruId, not its dsId. dataStoreType must be non-null. Returns
	 * null when nothing matches and, unlike getResourceUsedInfo, adds nothing.
	 */
	static DmhResourceUsedInfo getResourceWithName(List dataStores, int dsId, String name, String dataStoreType) {
		DmhResourceUsedInfo dataStore = null;
		Iterator it = dataStores.iterator();
		while (it.hasNext() && dataStore == null) {
			DmhResourceUsedInfo temp = (DmhResourceUsedInfo)it.next();
			if (dsId == temp.ruId && temp.name != null && name != null && temp.name.equals(name)
					&& dataStoreType.equals(temp.dataStoreType)) {
				dataStore = temp;
			}
		}
		
		return dataStore;
	}
	int cmpntTypeId;
	int cuId;
	int ruId;
	int dsId;
	String name;
	String dataStoreType = "";
	boolean isRead = false;
	boolean isUpdated = false;
	HashMap extraInfo = null;

	DmhResourceUsedInfo(int resourceId, int componTypeId, int conversationId, 
						int storageId, String resourceName, String dataStoreTypeId) {
		ruId = resourceId;
		cmpntTypeId = componTypeId;
		cuId = conversationId;
		dsId = storageId;
		name = resourceName;
		dataStoreType = dataStoreTypeId;
	}

	/**
	 * Gets an integer value of the input parameter name
	 * @param name
	 * @return int, or -1 if there is no such entry
	 */
	int getExtraInfoInt(String name) {
		// A result of -1 means either that the key is missing or that -1 was stored. The two cases
		// cannot be told apart.
		int intVal = -1;

		if (hasExtraInfo(name)) {
			try {
				// Values are stored as strings, even by the int setter. Text that is not numeric
				// is rethrown as a DmhException.
				intVal = Integer.valueOf((String)extraInfo.get(name)).intValue();
			} catch (NumberFormatException e) {
				throw new DmhException("Getting extra info for DmhResourceUsedInfo name=" + name, e);
			}
		}

		return intVal;
	}

	/**
	 * return String value of input parameter name
	 * @param name String unique identifier for retrieving extra info
	 * @return String
	 */
	String getExtraInfoString(String name) {
		String strVal = null;
		if (hasExtraInfo(name)) {
			strVal = (String)extraInfo.get(name);
		}

		return strVal;
	}

	/**
	 * Checks to see if the extra information hashmap contains a certain
	 * key.
	 * @param name String
	 * @return boolean
	 */
	boolean hasExtraInfo(String name) {
		boolean rc = false;
		if (extraInfo != null && extraInfo.containsKey(name)) {
			rc = true;
		}

		return rc;
	}

	/**
	 * Sets the resource access type
	 * @param type String access type (T = update, F = read)
	 */
	void setAccessType(String type) {
		// Only the first letter counts, in either case. Other values are ignored. The flags are
		// set and never cleared, so repeated calls can leave both true.
		if (type != null) {
			if (type.toUpperCase().startsWith("T")) {
				isUpdated = true;
			} else if (type.toUpperCase().startsWith("F")) {
				isRead = true;
			}
		}
	}

	/**
	 * Sets an extra info entry in the extra info hashmap using a name as a unique
	 * identifier
	 * @param name String
	 * @param value int
	 */
	void setExtraInfo(String name, int value) {
		if (extraInfo == null) {
			extraInfo = new HashMap();
		}

		extraInfo.put(name, String.valueOf(value));
	}

	/**
	 * Sets extra info hashmap entry for resource using a unique identifier
	 * string.
	 * @param name String
	 * @param value String
	 */
	void setExtraInfo(String name, String value) {
		if (extraInfo == null) {
			extraInfo = new HashMap();
		}

		extraInfo.put(name, value);
	}

}
