package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * connects all the ejb-ref tags to ejbs
 *
 */
public abstract class EjbRefAbstractLinkPP extends AbstractPP implements PostProcessor {
	
	/*
	 * Each of these data structures represents and stores all the ejbs in the AssetLocator system.
	 * The strings are conditioned as follows:
	 * FORMAT:     A#B#C
	 * A = The containers id which is the EAR/J2EEAPP container for the ejb
	 * B = The ejb's jar filename or module-uri
	 * C = The ejb's ejb-name
	 * The value is always the asset of the ejb in the ejb table
	 */
	private final Map ejb2IdinEar = new HashMap();
	/**
	 * ejb2IdNoEar is keyed jarId#ejbName and holds only ejbs whose jar has no container.
	 * ejb2IdNoEjbJar is keyed earId#ejbName; if two jars in one EAR share an ejb-name, the ejb
	 * loaded later replaces the earlier one.
	 */
	private final Map ejb2IdNoEar = new HashMap();
	private final Map ejb2IdNoEjbJar = new HashMap();
	
	/**
	 * These statics are shared by every instance and are filled only by the first constructor
	 * call, while ejbTable is still null.
	 */
	private static DbTable ejbTable = null;
	private static int ejbTableId = -1;
	private static int warTableId = -1;
	private static int j2EEClientTableId = -1;
	
	/**
	 * Create an ejb reference link post processor.  Stores the ejb table
	 * and the table ids of the ejb, war and j2ee client tables.
	 */
	protected EjbRefAbstractLinkPP() {
		if (ejbTable == null) {
			ejbTable = persistencyHelper.getTableByName("DMH_Ejb");
			ejbTableId = TablesManager.getKeyForTable("DMH_Ejb");
			warTableId = TablesManager.getKeyForTable("DMH_War");
			j2EEClientTableId = TablesManager.getKeyForTable("DMH_J2EECLIENT");
		}
	}
	
	/**
	 * Rebuilds the lookup maps for one crawl root. They are cleared first so that ejbs from a
	 * previous root cannot satisfy references in this one. Each ejb goes either into ejb2IdNoEar
	 * alone or into both EAR maps. Example: EAR id 7, jar file "a.jar", ejb "Foo" gives the keys
	 * "7#a.jar#Foo" and "7#Foo".
	 */
	protected void loadEjbsToMaps(CrawlRootResourceDO crawlRoot) throws PersistencyHelperException, AssetLocatorException {
		ejb2IdinEar.clear();
		ejb2IdNoEar.clear();
		ejb2IdNoEjbJar.clear();
		AssetID ejbAsset;
		Object[] ejbRes;
		String ejbName;
		// This local short shadows the static DbTable field. Inside this method ejbTable is the
		// table key used to build each AssetID.
		short ejbTable = TablesManager.getKeyForTable("DMH_Ejb");
		Iterator ejbsIterator=getAllAssetsForCrawlRoot(persistencyHelper.getTableByName("DMH_Ejb"), null, 
					 				 					new String[]{"ASSET_ID", "NAME"}, crawlRoot);
		
		while (ejbsIterator.hasNext()) {
			ejbRes = (Object[])ejbsIterator.next();
			ejbAsset = new AssetID(ejbTable, ((Integer)ejbRes[0]).intValue());
			ejbName = (String)ejbRes[1];
			ResourceIdentifier ejbJarAsset = RefsManager.getHardContainer(ejbAsset);
			ResourceIdentifier earAsset = RefsManager.getHardContainer(ejbJarAsset);
			if (earAsset==null) {
				ejb2IdNoEar.put(ejbJarAsset.getId()+"#"+ejbName,ejbAsset);
			}
			else {
				// The jar part of the key comes from the same lookup that getEjbRef uses, so
				// stored keys and query keys are built alike.
				String ejbJarName = getEjbJarFileName(ejbJarAsset);
			 	ejb2IdinEar.put(earAsset.getId()+"#"+ejbJarName+"#"+ejbName,ejbAsset);
			 	ejb2IdNoEjbJar.put(earAsset.getId()+"#"+ejbName,ejbAsset);
			}
		} 
	}

    protected abstract PPStatistics getStatObject();
	
	/**
	 * Links all of the ejbs in the ejb table with their ejb references related to them
	 * Three methods tried: check in ear, using jar, and without EAR at all.
	 * @param ejbRefsTable DbTable The DBTable acting as an object for ejb-ref tags
	 * @param ejbRefLinkType short the link type to insert into the refs table for
	 * 			the ejb reference link
	 * @param ejbLocalRefsTable DbTable The DBTable acting as an object for ejb-local-ref tags
	 * @param ejbLocalRefLinkType short the link type we want to connect for a local ref
	 * @param assetId ResourceIdentifier of the asset ejb to connect to its references
	 * @throws ConfigException If any of the inputs are invalid
	 */
	protected void linkAllEjbRef(DbTable ejbRefsTable, short ejbRefLinkType, 
								DbTable ejbLocalRefsTable, short ejbLocalRefLinkType,
								ResourceIdentifier assetId) throws ConfigException {
		// Both tables are checked before any linking starts, so bad input never leaves remote refs
		// linked and local refs not.
		if (ejbRefsTable==null)
			throw new ConfigException("ejbRefsTable==null");
		if (ejbLocalRefsTable==null)
			throw new ConfigException("ejbLocalRefsTable==null");
			
		// Remote and local linking have separate try blocks. A persistence failure in one is
		// logged and does not stop the other.
		try {
			linkEjbRemoteRef(ejbRefsTable, ejbRefLinkType, assetId);
		}
		catch(PersistencyHelperException e) {
			LoggerMgr.getMainLogger().logErr(1,
												MsgMgr.dmh5339e("EjbRemoteRef", String.valueOf(assetId.getId()), TablesManager.getTableForKey(assetId.getTableID())).toString(),
												e);
		}
		try {
			linkEjbLocalRef(ejbLocalRefsTable, ejbLocalRefLinkType, assetId);
		}
		catch(PersistencyHelperException e) {
			LoggerMgr.getMainLogger().logErr(1,
												MsgMgr.dmh5339e("EjbLocalRef", String.valueOf(assetId.getId()), TablesManager.getTableForKey(assetId.getTableID())).toString(),
												e);
		}
	}
	
	/**
	 * A lookup exception is logged and the reference is skipped without being counted. A resolved
	 * and validated target gets a link and counts as processed. A ConfigException from addRef is
	 * logged and not counted. An unresolved or mismatched target counts as broken.
	 */
	protected void linkEjbRemoteRef(DbTable ejbRefsTable, short linkType, ResourceIdentifier assetId) 
								throws PersistencyHelperException {
		ResourceIdentifier refEjb;
		
		List refs = getRefsList(ejbRefsTable, assetId);
		
		Iterator iter = refs.iterator();
		while ( iter.hasNext() ) {
			EjbRefs ref = (EjbRefs)iter.next();
			
			// now search for the referenced ejb
			try {
				refEjb = getEjbRef(assetId, ref.ejbRefLink);
			}
			catch (WsaaException e1) {
				LoggerMgr.getMainLogger().logErr( 1, e1);
				continue;
			}
			
			if (refEjb != null && validateTarget(refEjb,ref)) { // add ref
				try {
					RefsManager.addRef( assetId, refEjb, linkType );
					getStatObject().linksProcessed++;
					continue;
				}
				catch (ConfigException e) {
					LoggerMgr.getMainLogger().logErr( 1, e);
					continue;
				}	
			}
			getStatObject().brokenRefs++;
		}
	}
	
	private void linkEjbLocalRef(DbTable ejbLocalRefsTable, short linkType, ResourceIdentifier assetId) 
								throws PersistencyHelperException {
		ResourceIdentifier refEjb;
		
		List refs = getLocalRefsList(ejbLocalRefsTable, assetId);
		
		Iterator iter = refs.iterator();
		while ( iter.hasNext() ) {
			EjbLocalRefs ref = (EjbLocalRefs)iter.next();
			
			// now search for the referenced ejb
			try {
				refEjb = getEjbRef(assetId, ref.ejbRefLink);
			}
			catch (WsaaException e1) {
				LoggerMgr.getMainLogger().logErr( 1, e1);
				continue;
			}
			
			if (refEjb != null && validateTarget(refEjb,ref)) { // add ref
				try {
					RefsManager.addRef( assetId, refEjb, linkType );
					getStatObject().linksProcessed++;
					continue;
				}
				catch (ConfigException e) {
					LoggerMgr.getMainLogger().logErr( 1, e);
					continue;
				}	
			}
			getStatObject().brokenRefs++;
		}
	}
	
	/**
	 * Resolves an ejb-link against the maps built by loadEjbsToMaps. A link containing "#" is
	 * taken as jar#name inside the referencing EAR; for example "b.jar#Bar" in EAR 7 looks up
	 * "7#b.jar#Bar". A plain name first tries the referencing ejb's own jar ("7#a.jar#Bar"), then
	 * any jar in the EAR ("7#Bar"). Any source table other than ejb, war or j2ee client throws.
	 */
	private ResourceIdentifier getEjbRef(ResourceIdentifier sAsset, String link) 
								throws AssetLocatorException {
		ResourceIdentifier refEjb;

		if (sAsset.getTableID() == ejbTableId) {   // getting the referencing asset
			ResourceIdentifier ejbJarAsset = RefsManager.getHardContainer(sAsset);	
			ResourceIdentifier earAsset = RefsManager.getHardContainer(ejbJarAsset);

			// Without an EAR, only ejbs in the same jar can match, keyed by jar id.
			if (earAsset==null)
				return (ResourceIdentifier)ejb2IdNoEar.get(ejbJarAsset.getId()+"#"+link);
			else if (link.indexOf("#") != -1)
				return (ResourceIdentifier)ejb2IdinEar.get(earAsset.getId()+"#"+link);
			else {
				// prefer an ejb in the same jar as the referencing ejb
				String ejbJarName = getEjbJarFileName(ejbJarAsset);
				refEjb = (ResourceIdentifier)ejb2IdinEar.get(earAsset.getId()+"#"+ejbJarName+"#"+link);
				if (refEjb!=null)
					return refEjb;
				else
					return (ResourceIdentifier)ejb2IdNoEjbJar.get(earAsset.getId()+"#"+link);
			}
		}
		else if (sAsset.getTableID() == warTableId  || 
   			 sAsset.getTableID() == j2EEClientTableId) {
   			 ResourceIdentifier earAsset = RefsManager.getHardContainer(sAsset);
   			 // A war or client outside an EAR cannot reach any ejb; null makes the caller count
   			 // the reference as broken.
   			 if (earAsset == null)
   			 	return null;
   			 if (link.indexOf("#") != -1)
   			 	return (ResourceIdentifier)ejb2IdinEar.get(earAsset.getId()+"#"+link);
   			 else
   			 	return (ResourceIdentifier)ejb2IdNoEjbJar.get(earAsset.getId()+"#"+link);
   		}
   		else {
   			throw new AssetLocatorException("Not supported type");
   		}
	}
	
	/**
	 * Reads FILENAME from the DMH_EjbJar row of this jar. That value is the middle part of the
	 * ejb2IdinEar keys.
	 */
	private String getEjbJarFileName(ResourceIdentifier ejbJarAsset) throws PersistencyHelperException {
		Map map = new HashMap(2);
		
		map.put("ASSET_ID", new Integer(ejbJarAsset.getId()));
		return (String)persistencyHelper.getTableValues(map, 
														persistencyHelper.getTableByName("DMH_EjbJar"),
														new String[] {"FILENAME"})[0];	
	}
	
	/**
	 * A name match alone is not enough. The target ejb row must also have the ref's EJB_TYPE and
	 * the same interface and home names, compared in DbUtil-encoded form. No row, or a persistence
	 * error, counts as no match.
	 */
	private boolean validateTarget(ResourceIdentifier refEjb,AbstractEjbRefs ref) {
		Map map = new HashMap();
		
		map.put("ASSET_ID", new Integer(refEjb.getId()));
		map.put("EJB_TYPE", ref.ejbRefType);
		map.put(ref.getEjbColumn(),DbUtil.encodeString(ref.getEjbValue()));
		map.put(ref.getHomeColumn(),DbUtil.encodeString(ref.getHomeValue()));
		try {
			if (persistencyHelper.getTableValues(map,ejbTable,new String[] {"ASSET_ID"})==null)
				return false;
		}
		catch (PersistencyHelperException e) {
			LoggerMgr.getMainLogger().logErr( 1, e);
			return false; 
		}
		return true;
	}
	
	private List getRefsList(DbTable table, ResourceIdentifier assetId)
									 throws PersistencyHelperException {
		// The order of these columns must match the positional reads below.
		String[] columns = {"EJB_REF_HOME", "EJB_REF_LINK", "EJB_REF_NAME", "EJB_REF_REMOTE", "EJB_REF_TYPE"};
    	Hashtable query = new Hashtable();
    	query.put("ASSET_ID",new Integer(assetId.getId()));
    	Iterator class_iter = null;
    	class_iter = persistencyHelper.getAllTableValues(query, table, columns, true);

    	ArrayList result = new ArrayList();
    	
    	while(class_iter.hasNext()) {
    		Object[] record = (Object[])class_iter.next();
    		
    		EjbRefs refs = new EjbRefs();
    		int i = 0;
    		
    		refs.ejbRefHome = (String)record[i++];
    		refs.ejbRefLink = (String)record[i++];
    		refs.ejbRefName = (String)record[i++];
    		refs.ejbRefRemote = (String)record[i++];
    		refs.ejbRefType = (Integer)record[i++];
    		
			result.add(refs);
		}

		return result;
	}
	
	private List getLocalRefsList(DbTable table, ResourceIdentifier assetId)
									 throws PersistencyHelperException {
		// The order of these columns must match the positional reads below; here the link comes
		// third.
		String[] columns = {"EJB_LOCAL_HOME", "EJB_LOCAL_ITFC", "EJB_REF_LINK", "EJB_REF_NAME", "EJB_REF_TYPE"};
    	Hashtable query = new Hashtable();
    	query.put("ASSET_ID",new Integer(assetId.getId()));
    	Iterator class_iter = null;
    	class_iter = persistencyHelper.getAllTableValues(query, table, columns, true);

    	ArrayList result = new ArrayList();
    	
    	while(class_iter.hasNext()) {
    		Object[] record = (Object[])class_iter.next();
    		
    		EjbLocalRefs refs = new EjbLocalRefs();
    		int i = 0;
    		
    		refs.ejbRefLocalHome = (String)record[i++];
    		refs.ejbRefLocal = (String)record[i++];
    		refs.ejbRefLink = (String)record[i++];
    		refs.ejbRefName = (String)record[i++];
    		refs.ejbRefType = (Integer)record[i++];
    		
			result.add(refs);
		}

		return result;
	}
	
	/**
	 * Subclasses name the ejb-table columns and the ref values that validateTarget compares:
	 * remote/home for ejb-ref, local/local-home for ejb-local-ref.
	 */
	protected static abstract class AbstractEjbRefs {
		Integer ejbRefType = null;
		String ejbRefLink = null;
		String ejbRefName = null;
		
		abstract String getHomeColumn();
		abstract String getHomeValue();
		abstract String getEjbColumn();
		abstract String getEjbValue();
	}
	
	private static class EjbRefs extends AbstractEjbRefs {
		String ejbRefHome = null;
		String ejbRefRemote = null;
		String getEjbColumn() { return "EJB_REMOTE"; }
		String getEjbValue() { return ejbRefRemote; }
		String getHomeColumn() { return "EJB_HOME"; }
		String getHomeValue() { return ejbRefHome; }
	};
	
	private static class EjbLocalRefs extends AbstractEjbRefs {
		String ejbRefLocalHome = null;
		String ejbRefLocal = null;
		String getEjbColumn() { return "EJB_LOCAL";	}
		String getHomeColumn() { return "EJB_LOCAL_HOME"; }
		String getEjbValue() { return ejbRefLocal; }
		String getHomeValue() { return ejbRefLocalHome; }
	};

}
