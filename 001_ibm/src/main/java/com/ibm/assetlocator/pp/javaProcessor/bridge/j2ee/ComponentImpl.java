/*
 * Common base for J2EE component bridges, which read each component's attributes from the row of
 * its asset table keyed by ASSET_ID. Values come through DbUtil or PersistencyHelper. Lookup
 * failures and missing values are turned into the unchecked DamagedResultException. Subclasses
 * supply isExtractable, a flag passed to the physical-resource lookups behind getPathName and
 * isSame. isSame checks whether a class file location maps to a given physical resource through
 * its container.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.crawler.persistencyObjects.ContainerResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerInstanceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.DamagedResultException;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ComponentImpl extends BaseImpl implements Component {
	/**
	 * Identifies the asset and its table; every per-row query here keys on its id and table.
	 */
	protected ResourceIdentifier resource = null;
	/**
	 * Zero means not yet loaded; physicalId and name are cached by their getters.
	 */
	private int physicalId;
	private String name;
	public ComponentImpl(ResourceIdentifier resource) {
		this.resource = resource;

	}

	public ResourceIdentifier getComponentIdentifier() {
		return resource;
	}
	
	public String getName() {
		if (name == null) {
			name= getResourceValue("NAME");
		}
		return name;
	}
	
	public int getPhysicalID() {
		// A stored value of zero cannot be told apart from unloaded, so such a row is queried on
		// every call.
		if (physicalId == 0) {
			physicalId = getResourceIntValue("PHYSICAL_ID");
		}
		return physicalId;
	}
	
	/**
	 * Reads PHYSICAL_ID for another asset, given its id and table key. Any failure becomes
	 * DamagedResultException naming that asset and table.
	 */
	public int getPhysicalID(int assetId, short tableId) {
		int physical = 0;
		try {
			Map index = new HashMap();
			index.put("ASSET_ID", Integer.toString(assetId));
			
			physical = DbUtil.getTableIntValue(index, getTableNoSchema(tableId), "PHYSICAL_ID");
			
			
		} 
		catch (Exception e) {
			throw new DamagedResultException(MsgMgr.dmh5922e(Integer.toString(assetId), TablesManager.getTableForKey(tableId))
				,e);
		}
		return physical;			
	}

	public final String getPathName() throws AssetNotFoundException, PersistencyHelperException {
		try {
			// Reads the column afresh instead of using the cached getPhysicalID value; a value of
			// zero or less fails the assertion.
			int physicalID = getResourceIntValue("PHYSICAL_ID");
			AssertUtil.doAssert(physicalID > 0);
			return PhysicalResourceDO.getPathName(physicalID, isExtractable()).toString();
		}
		catch (ResourceDOException e) {
			// Resource lookup failures are reported as AssetNotFoundException carrying the
			// physical id.
			throw new AssetNotFoundException(MsgMgr.dmh5920e(Integer.toString(getPhysicalID())), e);
		}
	}

	protected abstract boolean isExtractable() throws PersistencyHelperException;

	/**
	 * Runs one query for all rows whose ASSET_ID equals lookForKey and collects the single
	 * requested column from each row, in iteration order. No matching rows give an empty list.
	 */
	protected List getExternalList(String tableName, String columnName, int lookForKey) throws PersistencyHelperException {
		String[] allretAtts = { columnName };
		Hashtable whereValues = new Hashtable();
		whereValues.put("ASSET_ID", new Integer(lookForKey));
		PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
		Iterator class_iter = ph.getAllTableValues(whereValues, ph.getTableByName(tableName), allretAtts, true);
		ArrayList class_references = new ArrayList();
		while (class_iter.hasNext()) {
				Object[] class_values = (Object[]) class_iter.next();
				class_references.add(class_values[0]);
		}
		return (List) class_references;
	}


	protected String[] getExternalResourceValue(final String tableName, final String field) {
		try {
			List result = getExternalList(tableName, field, resource.getId());
			// The collected values must be Strings for the array copy to succeed.
			return (String[])result.toArray(new String[0]);
		} catch (PersistencyHelperException e) {
			throw new DamagedResultException(e);
		}
	}

	/**
	 * Fetches one column of this asset's row. A query failure or a null value raises
	 * DamagedResultException. Otherwise the value is passed through DbUtil.decode2String before it
	 * is returned.
	 */
	protected String getResourceValue(final String field) {
		String toret = null;
		try {
			toret = DbUtil.getTableStringValue(resource.getId(), getTableNoSchema(resource.getTableID()), new String[] { field })[0];
		} catch (Exception e) {
			throw new DamagedResultException(MsgMgr.dmh5921e(field), e);
		}
		if (toret == null) {
			throw new DamagedResultException(MsgMgr.dmh5924e(field, Integer.toString(resource.getId()), 
			TablesManager.getTableForKey(resource.getTableID())));
		} 
		
		return DbUtil.decode2String(toret);
	}
	
	/**
	 * Integer variant of getResourceValue; it wraps any failure in DamagedResultException.
	 */
	protected int getResourceIntValue(final String columnName) {
		try {
			Map index = new HashMap();
			index.put("ASSET_ID", Integer.toString(resource.getId()));
			return DbUtil.getTableIntValue(index, getTableNoSchema(resource.getTableID()), columnName);
		} catch (Exception e) {
			throw new DamagedResultException(e);
		}
	}

		/**
		 * this method returns true if the file location in the case complies with the physical id
		 * given as arg.
		 * Meaning, we treat a case where the file location is inside an archive,
		 * so we get the file location as a string and parse it for container identifier,
		 * and then check that the PhysicalId of this id is the same as the one given as an arg.
		 * The reason we use the physical id as the medium/comparator and not the resource is because
		 * there is a many => 1 relationship between physical ids and resources. 
		 * @param fileLoc
		 * @param physicalID
		 * @return true if the file location has the same physical id as the one given
		 * @throws AssetNotFoundException
		 */
		public boolean isSame(FileLocation fileLoc, int physicalID) throws AssetNotFoundException, PersistencyHelperException {
			// Resolution runs in three steps. First the physical resource, then the container at
			// the class path element's origin location within the same site and crawler instance,
			// then the file's inner resource id within that container.
			Integer fileResourceId= null;
			ContainerResourceDO container= null;
			try {
				PhysicalResourceDO resourceDO= PhysicalResourceDO.getResourceDO(physicalID, isExtractable());
				
				// When no physical resource is found, container stays null and the check below
				// reports the location as not found.
				if (resourceDO != null) {
					SiteResourceDO siteDO= resourceDO.getSite();
					CrawlerInstanceDO crawlerDO= resourceDO.getCrawlerInstance();
					container = ContainerResourceDO.getSingleInstance(siteDO, crawlerDO
						, new PathAccess(ResourceOrganizer.getOriginLocation(fileLoc.getClassPathElementLocation()).trim()));
				}

			} catch (AssetLocatorException e) {
				throw new AssetNotFoundException(MsgMgr.dmh5923e(fileLoc.getFileLocation()
				, ResourceOrganizer.getOriginLocation(fileLoc.getClassPathElementLocation())) ,e);
			}

					
				
			if (container == null) {
				throw new AssetNotFoundException(MsgMgr.dmh5923e(fileLoc.getFileLocation()	
					, ResourceOrganizer.getOriginLocation(fileLoc.getClassPathElementLocation())));
			}
			
			try {
				fileResourceId= PhysicalResourceDO.getInnerResourceId (container.getId(), new PathAccess(fileLoc.getFileLocation()), false);
			} catch (ResourceDOException ex) {
				throw new AssetNotFoundException(MsgMgr.dmh5923e(fileLoc.getFileLocation()
					, ResourceOrganizer.getOriginLocation(fileLoc.getClassPathElementLocation()))
					, ex);
			} 

			// The file must exist inside the container; otherwise the location is reported as not
			// found.
			if (fileResourceId == null) {
				throw new AssetNotFoundException(MsgMgr.dmh5923e(fileLoc.getFileLocation()
					, fileLoc.getClassPathElementLocation()));
			}
			
			// Example: physicalID 42 matches only if the file inside the located container
			// resolves to inner resource 42.
			return fileResourceId.intValue() == physicalID;
		}
		
	
}
