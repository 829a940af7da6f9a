package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.DamagedResultException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.AbstractDeployedLinkPP;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws5.Was5Util;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Building an EAR extracts its archive and registers it in the static cache by asset id. A later
 * EAR with the same id replaces the earlier one.
 */
public class EarBridgeImpl extends ComponentImpl implements EarBridge {
	private String newLocation;
	private WarBridge[] wars;
	private EjbJarBridge[] ejbJars;
	private static Map earCache;

	public EarBridgeImpl(ResourceIdentifier theResource) throws Exception {
		super(theResource);
		// The cache is created lazily because flushEarCache sets it to null.
		if (earCache==null) earCache= new HashMap();
		// Extraction happens before registration, so a failed extraction leaves no cache entry.
		newLocation = ResourceOrganizer.extractJarToDir(getPathName());
		earCache.put(new Integer(theResource.getId()), this);
	}

	/**
	 * This method is a singelton type of method to return a EARBridge that exists in a global hashMap using the static var earCache
	 * @param resource com.ibm.assetlocator.util.ResourceIdentifier	
	 */
	public static final EarBridge findEarInCache (ResourceIdentifier resource) {
		// Returns null when no EAR has this id, including when no EAR was built since the last
		// flush.
		if (earCache==null) return null;
		return (EarBridge) earCache.get(new Integer(resource.getId()));
	}
	
	/**
	 * This method clears the EAR cache and releases it.
	 */
	public static void flushEarCache() {
		if (earCache!=null) {
			earCache.clear();
		}
		earCache= null;
	}
	
	/**
	 * method to get all the wars of this at this moment
	 * @return array of <code>warBridge</code>s
	 */
	public WarBridge[] getWars() {

		// Built once, from the targets of link subtype 101, and then reused. Each WAR gets this
		// EAR as parent.
		if (wars == null) {
			try {
			
				List wars = RefsManager.getTargetAssetsForLinkSubType(
					resource,
					LinksTypes.CONTAINMENT_WarInEar);
				WarBridge[] warBridge = new WarBridge[wars.size()];
				int i = 0;
				Iterator ejbsIt = wars.iterator();
				while (ejbsIt.hasNext()) {
					ResourceIdentifier ejb = (ResourceIdentifier) ejbsIt.next();
					warBridge[i] = new WarBridgeImpl(ejb, this);
					i++;
				}
				this.wars = warBridge;
			} catch (ConfigException e) {
				throw new DamagedResultException(e);
			} catch (PersistencyHelperException e) {
				throw new DamagedResultException(e);
			}
		}
		return this.wars;
	}

	/**
	 * this method will return all the ejbJars that can be found inside this ear
	 * @return array of <code>ejbJarBridge</code>s
	 */
	public EjbJarBridge[] getEjbJars() {
		// Built once, from the targets of link subtype 103, and then reused.
		if (ejbJars == null) {
			try {
				List ejbJars = RefsManager.getTargetAssetsForLinkSubType(
							resource,
							LinksTypes.CONTAINMENT_EjbJarInEar);
				EjbJarBridge[] ejbJarBridge = new EjbJarBridge[ejbJars.size()];
				int i = 0;
				Iterator ejbJarsIt = ejbJars.iterator();
				while (ejbJarsIt.hasNext()) {
					ResourceIdentifier ejbJar = (ResourceIdentifier) ejbJarsIt.next();
					ejbJarBridge[i] = new EjbJarBridgeImpl(ejbJar, this);
					i++;
				}
				this.ejbJars = ejbJarBridge;
			} catch (ConfigException e) {
				throw new DamagedResultException(e);
			} catch (PersistencyHelperException e) {
				throw new DamagedResultException(e);
			}
		}
		return this.ejbJars;
	}

	/**
	 * this method will return all the J2EE clients that can be found inside this Ear
	 * @return an array of <code>J2eeClientBridge</code>s
	 */
	public J2eeClientBridge[] getJ2eeClients() {
		try {
			// Not cached. Each call builds new client bridges from link subtype 102, so instances
			// differ between calls.
			List clients = RefsManager.getTargetAssetsForLinkSubType(resource,	LinksTypes.CONTAINMENT_J2eeClientInEar);
			J2eeClientBridge[] j2eeClientBridge = new J2eeClientBridge[clients.size()];
			int i = 0;
			Iterator clientsIt = clients.iterator();
			while (clientsIt.hasNext()) {
				ResourceIdentifier client = (ResourceIdentifier) clientsIt.next();
				j2eeClientBridge[i] = new J2eeClientBridgeImpl(client, this);
				i++;
			}
			return j2eeClientBridge;
		} catch (ConfigException e) {
			throw new DamagedResultException(e);
		} catch (PersistencyHelperException e) {
			throw new DamagedResultException(e);
		}
	}

	public String getLocation() {
		// The directory the EAR was extracted to in the constructor.
		return newLocation;
	}

	private ResourceIdentifier getDeployedEar() {
		try {
			return AbstractDeployedLinkPP.getDeployedForJ2eeAsset(resource);
		} catch (Exception e) {
			LoggerMgr.getMainLogger().logErr(2, e);
			return null;
		}
	}

	private static String getDeployedEarValue(ResourceIdentifier deployedEar, final String field) {
		String toret = null;
		try {
			// Errors are logged and give null rather than throwing.
			toret = DbUtil.getTableStringValue(deployedEar.getId(), "DMH_Dpl_EAR", new String[] { field })[0];
		} catch (Exception e) {
			LoggerMgr.getMainLogger().logErr(2, e.toString());
			toret = null;
		}
		return toret;
	}

	public boolean getDelegationMode() {
		ResourceIdentifier deplEarRes = getDeployedEar();
		String classLoadingMode = null;
		if (deplEarRes != null) {
			classLoadingMode = getDeployedEarValue(deplEarRes, "CLSLOADING_MOD");
		}
		// With no deployed EAR or no value, null is passed and Was5Util decides the result.
		return Was5Util.parseDelegation(classLoadingMode);

	}

	public boolean getWarIsolationPolicy() {
		ResourceIdentifier deplEarRes = getDeployedEar();
		String warIsolationPolicy = null;
		if (deplEarRes != null) {
			warIsolationPolicy = getDeployedEarValue(deplEarRes, "WAR_CLSLOD_PLCY");
		}
		return Was5Util.parseIsolationPolicy(warIsolationPolicy);

	}

	protected boolean isExtractable() {
		return true;
	}

	public Component getContainedComponent() {
		// An EAR is the top of the hierarchy.
		return null;
	}

}
