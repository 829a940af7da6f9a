/*
 * Builds reference links among crawled web-service endpoint records, WSDL documents with their
 * services, ports and types, and Java classes, servlets and EJBs found in the same scope, storing
 * every link through RefsManager. doPostProcessing recreates the shared wsdlAssetMappings map and
 * runs eight link passes in a fixed order. Each pass reads rows from single tables or two-table
 * joins through persistencyHelper, finds the endpoint's scope with JavaClassScopeSpace.findScope,
 * and looks up candidates by the endpoint's WSDL_LOCATION. The TYPE column picks a server or
 * client link subtype. Later passes read links that earlier passes or other processors have
 * already stored.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tables.analyzers.webservices.PortComponentTable;
import com.ibm.assetlocator.tables.analyzers.webservices.WebServiceEndpointTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.OrderedPair;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table handles and keys are set in field initializers, which Java runs after the base
 * constructor, so the inherited persistencyHelper must already be usable when an instance is
 * built.
 */
public class WebServicesPostProcessor extends AbstractPP implements PostProcessor {

    //WSDL
    private final DbTable wsdlTable = persistencyHelper.getTableByName("DMH_WSDL");
    private final DbTable importsTable = persistencyHelper.getTableByName("DMH_WSDL_IMPORT");
    private final DbTable wsdlServiceTable = persistencyHelper.getTableByName("DMH_WSDL_SERVICE");
    private final DbTable webServiceEndpointTable = persistencyHelper.getTableByName("DMH_WS_ENDPOINT");
    private final DbTable serviceMappingTable = persistencyHelper.getTableByName("DMH_WS_SRV_MAP");
    private final DbTable typeMappingTable = persistencyHelper.getTableByName("DMH_WS_TYP_MAP");
    private final DbTable wsdlTypeTable = persistencyHelper.getTableByName("DMH_WSDL_TYPE");
    private final DbTable portComponentTable = persistencyHelper.getTableByName("DMH_WS_PORTCOM");
    private final DbTable wsdlServicePortTable = persistencyHelper.getTableByName("DMH_WSDL_PORT");
    private final DbTable endpointSEIMappingTable = persistencyHelper.getTableByName("DMH_WS_SEI_MAP");
    private final DbTable wsdlPortTypeTable = persistencyHelper.getTableByName("DMH_WSDL_PORTTYPE");

    /**
     * Main logger taken in the constructor; importLinks uses it to report imports that resolve to
     * no known WSDL.
     */
    private Logger mLogger = null;
    
    //WSDL
    private final short wsdlTableKey = TablesManager.getKeyForTable("DMH_WSDL");
    /**
     * Keys used to build AssetIDs and to filter scope lookups; a candidate is accepted only when
     * its getTableID() equals the expected key.
     */
    private final short wsdlServiceTableKey = TablesManager.getKeyForTable("DMH_WSDL_SERVICE");
    private final short webServiceEndpointTableKey = TablesManager.getKeyForTable("DMH_WS_ENDPOINT");
    private final short typeTableKey = TablesManager.getKeyForTable("DMH_WSDL_TYPE");
    private final short wsdlServicePortTableKey = TablesManager.getKeyForTable("DMH_WSDL_PORT");
    private final short wsdlPortTypeTableKey = TablesManager.getKeyForTable("DMH_WSDL_PORTTYPE");
    
    /**
     * Maps each child asset passed to getWsdlParent to the WSDL parent it resolved to. Recreated
     * at the start of every doPostProcessing call, so getWsdlParent depends on that call having
     * run first.
     */
    private Map wsdlAssetMappings;
    
    public WebServicesPostProcessor()
    {
        mLogger = LoggerMgr.getMainLogger();
    }
    
    /**
     * Runs the passes in order. importLinks comes first because typeToClassLinks checks import
     * reachability through the LINK_WSDL_IMPORT links it stores. Passes that use the endpoint
     * scope expect the endpoint assets to resolve through JavaClassScopeSpace.findScope.
     */
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
			throws AssetLocatorException {

    	wsdlAssetMappings = new HashMap();

        importLinks();
        serviceEndpointAndWsdlLinks();
        serviceEndpointAndWsdlServiceLinks();
        wsdlServiceAndInterfaceByteCodeLinks();
        typeToClassLinks();
        portToBeanLinks();
        portToSEILinks();
        // Client-to-server endpoint links read only endpoint and port component rows, so this pass
        // does not depend on links from the earlier passes.
        clientEndpointToServerEndpointLinks();
	}

	/**
	 * Returns a new list of the twelve link subtypes this processor creates, boxed as Short, each
	 * time it is called.
	 */
	public List getHandledLinks() {
	List links = new ArrayList();
	links.add(new Short(LinksTypes.LINK_WSDL_IMPORT));
	links.add(new Short(LinksTypes.LINK_ENDPOINT_SERVER_WSDL));
	links.add(new Short(LinksTypes.LINK_ENDPOINT_CLIENT_WSDL));
	links.add(new Short(LinksTypes.LINK_ENDPOINT_SERVER_WSDL_SERVICE));
	links.add(new Short(LinksTypes.LINK_ENDPOINT_CLIENT_WSDL_SERVICE));
	links.add(new Short(LinksTypes.LINK_WSDL_SERVICE_TO_INTERFACE_BYTE_CODE_SERVER));
	links.add(new Short(LinksTypes.LINK_WSDL_SERVICE_TO_INTERFACE_BYTE_CODE_CLIENT));
	links.add(new Short(LinksTypes.LINK_WSDL_TYPE_TO_CLASS));
	links.add(new Short(LinksTypes.LINK_WSDL_PORT_TO_SEI_INTERFACE_SERVER));
	links.add(new Short(LinksTypes.LINK_WSDL_PORT_TO_SEI_INTERFACE_CLIENT));
	links.add(new Short(LinksTypes.LINK_WSDL_PORT_TO_BEAN));
	links.add(new Short(LinksTypes.LINK_ENDPOINT_CLIENT_SERVER));

	return links;
    }
    
    /**
     * Always reports that incremental runs are supported.
     */
    public boolean supportIncremental()
    {
    	return true;
    }

	/**
	 * Works in two passes over DMH_WSDL. The first builds a map from physical resource id to WSDL
	 * asset. The second joins WSDL rows with their import rows on ASSET_ID. It resolves each
	 * import LOCATION relative to the importing file's physical resource, then links importer to
	 * imported. Example: WSDL asset 7 at physical id 40 imports a location that resolves to
	 * physical id 41; if 41 maps to asset 9, it adds 7 -> 9 as LINK_WSDL_IMPORT.
	 */
	private void importLinks()
			throws AssetLocatorException
	{
		String wsdlColumns[] = new String[] {"ASSET_ID", "PHYSICAL_ID"};
		Map mappings = new HashMap();
		// Keyed by physical id, so if two WSDL rows share a physical id, the later row replaces
		// the earlier one in the map.
		Iterator i = persistencyHelper.getAllTableValues(null, wsdlTable, wsdlColumns, true);
		while (i.hasNext()) {
			Object[] record = (Object[])i.next();
			AssetID wsdlAsset = new AssetID(wsdlTableKey, ((Integer)record[0]).intValue());
			Integer physicalID = (Integer)record[1];
			mappings.put(physicalID, wsdlAsset);
		}
		
		OrderedPair[] indexColumnPair = new OrderedPair[] {new OrderedPair("ASSET_ID", "ASSET_ID")};
		String importColumns[] = new String[] {"DMH_WSDL.ASSET_ID", "DMH_WSDL.PHYSICAL_ID", "DMH_WSDL_IMPORT.LOCATION"};

		i = persistencyHelper.getAllJoinedTableValues(null, null, wsdlTable, importsTable, indexColumnPair, importColumns);
		while (i.hasNext()) {
			Object[] record = (Object[])i.next();
			AssetID wsdlAsset = new AssetID(wsdlTableKey, ((Integer)record[0]).intValue());
			int physicalID = ((Integer)record[1]).intValue();
			String importLocation = (String)record[2];
			// The location is resolved against the importing file's physical id, so relative
			// imports depend on where that file sits. A null or unmapped result reaches the lookup
			// below and is logged instead of linked.
			Integer importedPhysicalID = PhysicalResourceDO.getRelatedResourceId(physicalID, false, new PathAccess(importLocation), false);
			AssetID importedAsset = (AssetID)mappings.get(importedPhysicalID);
			// An import of a file that was not crawled as a WSDL is logged at level 2 and skipped,
			// so one bad import never stops the pass.
			if (importedAsset == null) {
				mLogger.log(2, new StringBuffer().append("The Imported WSDL file: ").append(importLocation).append(" does not exist").toString());
				continue;
			}
			
			RefsManager.addRef(wsdlAsset, importedAsset, LinksTypes.LINK_WSDL_IMPORT);
		}
	}
	
	/**
	 * Links each endpoint to the WSDL document named by its WSDL_LOCATION, searching only the
	 * endpoint's own scope. Server endpoints get LINK_ENDPOINT_SERVER_WSDL; every other TYPE value
	 * gets LINK_ENDPOINT_CLIENT_WSDL.
	 */
	private void serviceEndpointAndWsdlLinks()
			throws AssetLocatorException {
		
		String webServiceEndpointColumns[] = new String[] {"ASSET_ID", "TYPE", "WSDL_LOCATION"};
	
		Iterator i = persistencyHelper.getAllTableValues(null, webServiceEndpointTable, webServiceEndpointColumns, true);
		while (i.hasNext()) {
			Object[] record = (Object[])i.next();
			AssetID serviceAsset = new AssetID(webServiceEndpointTableKey, ((Integer)record[0]).intValue());
			Integer endPointType = (Integer)record[1];
			String wsdlLocation = (String)record[2];
			
			//Connect to WSDL asset - if found in crawl root
			ScopeSpace serviceScope = JavaClassScopeSpace.findScope(serviceAsset);
			// The lookup is limited to the WSDL table key, and the loop below still checks
			// getTableID. An empty candidate list leaves wsdlAsset null, so no link is added.
			List possibleAssets = serviceScope.localLookup(wsdlLocation, new Integer(wsdlTableKey));
			AssetID wsdlAsset = null;
			
			Iterator wsdlIter = possibleAssets.iterator();
			while (wsdlIter.hasNext()) {
				wsdlAsset = ((ScopeSpace.Element)wsdlIter.next()).getLogicalId();
				if (wsdlAsset.getTableID() == wsdlTableKey) {
					break;
				}
			}
			if (wsdlAsset != null) {
				// Only the SERVER constant selects the server subtype; any other endpoint type
				// falls through to the client subtype.
				if (endPointType.equals(WebServiceEndpointTable.SERVER)) {
					RefsManager.addRef(serviceAsset, wsdlAsset, LinksTypes.LINK_ENDPOINT_SERVER_WSDL);
				} else {
					RefsManager.addRef(serviceAsset, wsdlAsset, LinksTypes.LINK_ENDPOINT_CLIENT_WSDL);
				}
			}
		}
	}	
	
	/**
	 * Links endpoints to WSDL service elements. The join requires equal WSDL_LOCATION and NAME, so
	 * each row pairs an endpoint with a same-named service from the same location string. A link
	 * is added only when the scope lookup lands on that same service id. Example: a row joins
	 * endpoint 12 to service 30; if the scope lookup returns service 30, the link is made, and if
	 * it returns service 31, it is skipped.
	 */
	private void serviceEndpointAndWsdlServiceLinks()
			throws AssetLocatorException {
		OrderedPair[] indexColumnPairs = new OrderedPair[] {
				new OrderedPair("WSDL_LOCATION", "WSDL_LOCATION"),
				new OrderedPair("NAME", "NAME")
		};
		String joinedColumns[] = {
				"DMH_WS_ENDPOINT.ASSET_ID",
				"DMH_WS_ENDPOINT.WSDL_LOCATION",
				"DMH_WS_ENDPOINT.TYPE", 
				"DMH_WSDL_SERVICE.ASSET_ID"
		};
		
		Iterator i = persistencyHelper.getAllJoinedTableValues(null, null, webServiceEndpointTable,
				wsdlServiceTable, indexColumnPairs, joinedColumns);
		while (i.hasNext()) {
			Object[] record = (Object[])i.next();
			int endpointID = ((Integer)record[0]).intValue();
			String wsdlLocation = (String)record[1];
			Integer endServicePointType = (Integer)record[2];
			int wsdlServiceID = ((Integer)record[3]).intValue();
			
			AssetID serviceAsset = new AssetID(webServiceEndpointTableKey, endpointID);
			//Connect to WSDL asset - if found in crawl root
			ScopeSpace serviceScope = JavaClassScopeSpace.findScope(serviceAsset);
			// Resolves the location inside the endpoint's scope. A same-named service from another
			// crawl scope that happens to join by location text is then rejected by the id
			// comparison below.
			List possibleAssets = serviceScope.localLookup(wsdlLocation, new Integer(wsdlServiceTableKey));
			
			AssetID wsdlServiceAsset = null;
			
			// Unlike the other passes, this one tolerates a null lookup result and simply makes no
			// link.
			if (possibleAssets != null) {
				Iterator wsdlServiceIterator = possibleAssets.iterator();
				while (wsdlServiceIterator.hasNext()) {
					wsdlServiceAsset = ((ScopeSpace.Element)wsdlServiceIterator.next()).getLogicalId();
					if (wsdlServiceAsset.getTableID() == wsdlServiceTableKey) {
						break;
					}
				}
				if ((wsdlServiceAsset != null) && (wsdlServiceAsset.getId() == wsdlServiceID)) {
					if (endServicePointType.equals(WebServiceEndpointTable.SERVER)) {
						RefsManager.addRef(serviceAsset, wsdlServiceAsset, LinksTypes.LINK_ENDPOINT_SERVER_WSDL_SERVICE);
					} else {
						RefsManager.addRef(serviceAsset, wsdlServiceAsset, LinksTypes.LINK_ENDPOINT_CLIENT_WSDL_SERVICE);
					}
				}
			}
		}
	}

	/**
	 * For each endpoint's service mapping row, finds the WSDL services whose NAME and NAMESPACE
	 * match SERVICE_LP and SERVICE_NS. Only a matching service that the endpoint's scope also
	 * resolves from WSDL_LOCATION is kept. That service asset and the mapped SERVICE_INTERFACE
	 * name then go to connectBytecodeClass, using the server or client subtype according to the
	 * endpoint TYPE.
	 */
	private void wsdlServiceAndInterfaceByteCodeLinks() throws AssetLocatorException {
		OrderedPair[] indexColumnPair = new OrderedPair[] {
				new OrderedPair("ASSET_ID", "ASSET_ID")};

		String serviceMappingColumns[] = new String[] {
				"DMH_WS_ENDPOINT.ASSET_ID",
				"DMH_WS_SRV_MAP.SERVICE_LP",
				"DMH_WS_SRV_MAP.SERVICE_NS",
				"DMH_WS_SRV_MAP.SERVICE_INTERFACE",
				"DMH_WS_ENDPOINT.WSDL_LOCATION",
				"DMH_WS_ENDPOINT.TYPE"
		};
		
		Iterator serviceMappingIter = persistencyHelper.getAllJoinedTableValues(null, null, webServiceEndpointTable,
				serviceMappingTable, indexColumnPair, serviceMappingColumns);
		while (serviceMappingIter.hasNext()) {
			Object[] record = (Object[])serviceMappingIter.next();
			int endpointID = ((Integer)record[0]).intValue();
			String wsdlServiceName = (String)record[1];
			String wsdlServiceNamespace = (String)record[2];
			String interfaceName = (String)record[3];
			String wsdlLocation = (String)record[4];
			Integer endpointType = (Integer)record[5];
			
			AssetID serviceAsset = new AssetID(webServiceEndpointTableKey, endpointID);
			
			String wsdlServiceColumns[] = new String[] {"ASSET_ID"};
			Hashtable query = new Hashtable();
			// Query values go through DbUtil.encodeString before use as filters; the keys are
			// column names of DMH_WSDL_SERVICE.
			query.put("NAME", DbUtil.encodeString(wsdlServiceName));
			query.put("NAMESPACE", DbUtil.encodeString(wsdlServiceNamespace));
			Iterator wsdlServiceIter = persistencyHelper.getAllTableValues(query, wsdlServiceTable, wsdlServiceColumns, true);
			while (wsdlServiceIter.hasNext()) {
				Object[] record1 = (Object[])wsdlServiceIter.next();
				int wsdlServiceID = ((Integer)record1[0]).intValue();
				
				//Connect to WSDL asset - if found in crawl root
				ScopeSpace serviceScope = JavaClassScopeSpace.findScope(serviceAsset);
				List possibleAssets = serviceScope.localLookup(wsdlLocation, new Integer(wsdlServiceTableKey));
				AssetID wsdlServiceAsset = null;
				Iterator possibleSsdlServiceIterator = possibleAssets.iterator();
				while (possibleSsdlServiceIterator.hasNext()) {
					wsdlServiceAsset = ((ScopeSpace.Element)possibleSsdlServiceIterator.next()).getLogicalId();
					if (wsdlServiceAsset.getTableID() == wsdlServiceTableKey) {
						break;
					}
				}
				// The id check ties the scope-resolved service to the current NAME/NAMESPACE row.
				// When several services share a name, only the one in this endpoint's scope gets
				// linked.
				if ((wsdlServiceAsset != null) && (wsdlServiceAsset.getId() == wsdlServiceID)) {
					if (endpointType.equals(WebServiceEndpointTable.SERVER)) {
						connectBytecodeClass(serviceScope, interfaceName,
								wsdlServiceAsset, LinksTypes.LINK_WSDL_SERVICE_TO_INTERFACE_BYTE_CODE_SERVER);	
					} else {
						connectBytecodeClass(serviceScope, interfaceName,
								wsdlServiceAsset, LinksTypes.LINK_WSDL_SERVICE_TO_INTERFACE_BYTE_CODE_CLIENT);	
					}
				}
			}
		}
	}
	
	/**
	 * Links WSDL type definitions to Java classes from the endpoint's type mapping rows. It first
	 * finds the endpoint's main WSDL in scope, then queries types by TYPE_LP and TYPE_NS. A type
	 * is linked only when its parent WSDL is the main WSDL or reachable from it through imports.
	 * Example: main WSDL A imports B, which imports C; a matching type in C is linked, but a
	 * same-named type in an unrelated WSDL D is not.
	 */
	private void typeToClassLinks() throws AssetLocatorException {
		OrderedPair[] indexColumnPair = new OrderedPair[] {
				new OrderedPair("ASSET_ID", "ASSET_ID")};

		String typeMappingColumns[] = new String[] {
				"DMH_WS_ENDPOINT.ASSET_ID",
				"DMH_WS_TYP_MAP.TYPE_LP",
				"DMH_WS_TYP_MAP.TYPE_NS",
				"DMH_WS_TYP_MAP.JAVA_CLASS",
				"DMH_WS_ENDPOINT.WSDL_LOCATION"
		};
		
		Iterator typeMappingIter = persistencyHelper.getAllJoinedTableValues(null, null, webServiceEndpointTable,
				typeMappingTable, indexColumnPair, typeMappingColumns);
		while (typeMappingIter.hasNext()) {
			Object[] record = (Object[])typeMappingIter.next();
			int endpointID = ((Integer)record[0]).intValue();
			String typeName = (String)record[1];
			String typeNamespace = (String)record[2];
			String className = (String)record[3];
			String wsdlLocation = (String)record[4];
			
			// Mapping rows without a JAVA_CLASS have nothing to link to and are skipped before any
			// lookup.
			if (className == null) {
				continue;
			}
			
			AssetID serviceAsset = new AssetID(webServiceEndpointTableKey, endpointID);
			
			//Connect to WSDL asset - if found in crawl root
			ScopeSpace serviceScope = JavaClassScopeSpace.findScope(serviceAsset);
			List possibleAssets = serviceScope.localLookup(wsdlLocation, new Integer(wsdlTableKey));
			AssetID mainWsdlAsset = null;
			Iterator wsdlIter = possibleAssets.iterator();
			while (wsdlIter.hasNext()) {
				mainWsdlAsset = ((ScopeSpace.Element)wsdlIter.next()).getLogicalId();
				if (mainWsdlAsset.getTableID() == wsdlTableKey) {
					break;
				}
			}
			if (mainWsdlAsset != null) {
				String typeColumns[] = new String[] {"ASSET_ID"};
				Hashtable query = new Hashtable();
				query.put("NAME", DbUtil.encodeString(typeName));
				query.put("NAMESPACE", DbUtil.encodeString(typeNamespace));
				Iterator wsdlTypeIter = persistencyHelper.getAllTableValues(query, wsdlTypeTable, typeColumns, true);
				while (wsdlTypeIter.hasNext()) {
					Object[] record1 = (Object[])wsdlTypeIter.next();
					int wsdlTypeID = ((Integer)record1[0]).intValue();
					AssetID typeAsset = new AssetID(typeTableKey, ((Integer)record1[0]).intValue());
					// Get the asset of the parent wsdl of the type element
					short typeLinks[] = new short[] {LinksTypes.LINK_WSDL_TYPE};
					String parentTables[] = new String[] {"DMH_WSDL"};
					ResourceIdentifier wsdlAsset;
					// The SQLException from the parent lookup is wrapped so the method keeps its
					// single AssetLocatorException signature.
					try {
						wsdlAsset = getWsdlParent(typeAsset, typeLinks, parentTables);
					} catch (SQLException e) {
						throw new AssetLocatorException(e);
					}
					// If the main WSDL (pointed from endpoint) imports the WSDL that holds the type definition, create the link
					// otherwise it is unrelated and should be ignored
					if (isImportedWSDL(wsdlAsset, mainWsdlAsset)) {
							connectBytecodeClass(serviceScope, className, typeAsset,
											 LinksTypes.LINK_WSDL_TYPE_TO_CLASS);
					}
				}
			}
		}
	}
	
	/**
	 * Handles server endpoints only. For each port component row, it finds WSDL services named
	 * like the endpoint and keeps the one its scope resolves. It then looks at ports named
	 * WSDL_PORT_LP and keeps those already linked to that service by LINK_WSDL_SERVICE_TO_PORT,
	 * provided the SEI class is in scope. SERVICE_IMPL_TYPE selects whether the bean name is
	 * looked up among servlets or EJBs. Other kinds add no link.
	 */
	private void portToBeanLinks() throws AssetLocatorException {
		
		OrderedPair[] indexColumnPair = new OrderedPair[] {
				new OrderedPair("ASSET_ID", "ASSET_ID")};

		String portColumns[] = new String[] {
				"DMH_WS_ENDPOINT.ASSET_ID",
				"DMH_WS_PORTCOM.WSDL_PORT_LP",
				"DMH_WS_PORTCOM.WSDL_PORT_NS",
				"DMH_WS_PORTCOM.SEI",
				"DMH_WS_PORTCOM.SERVICE_IMPL_BEAN",
				"DMH_WS_PORTCOM.SERVICE_IMPL_TYPE",
				"DMH_WS_ENDPOINT.WSDL_LOCATION",
				"DMH_WS_ENDPOINT.NAME"
		};
		
		Hashtable filter = new Hashtable();
		// This filter goes with the endpoint table, the first table in the join, and restricts
		// rows to the SERVER type.
		filter.put("TYPE", WebServiceEndpointTable.SERVER);
		
		Iterator portIter = persistencyHelper.getAllJoinedTableValues(filter, null, webServiceEndpointTable,
				portComponentTable, indexColumnPair, portColumns);
		while (portIter.hasNext()) {
			Object[] record = (Object[])portIter.next();
			int endpointID = ((Integer)record[0]).intValue();
			String portLocalName = (String)record[1];
			String portNamespace = (String)record[2];
			String interfaceName = (String)record[3];
			String beanName = (String)record[4];
			Integer beanKind = (Integer)record[5];
			String wsdlLocation = (String)record[6];
			String endServicePointName = (String)record[7];
			
			AssetID serviceAsset = new AssetID(webServiceEndpointTableKey, endpointID);
			
			String wsdlServiceColumns[] = new String[] {"ASSET_ID"};
			Hashtable query = new Hashtable();
			// The WSDL service is matched on the endpoint NAME alone, with no namespace; the id
			// check below narrows it to the service in scope.
			query.put("NAME", DbUtil.encodeString(endServicePointName));
			Iterator wsdlServiceIter = persistencyHelper.getAllTableValues(query, wsdlServiceTable, wsdlServiceColumns, true);
			while (wsdlServiceIter.hasNext()) {
				Object[] record1 = (Object[])wsdlServiceIter.next();
				int wsdlServiceID = ((Integer)record1[0]).intValue();
				
				// Endpoint and bytecode classes in scope?
				ScopeSpace serviceScope = JavaClassScopeSpace.findScope(serviceAsset);
				List possibleAssets = serviceScope.localLookup(wsdlLocation, new Integer(wsdlServiceTableKey));
				AssetID wsdlServiceAsset = null;
				Iterator possibleSsdlServiceIterator = possibleAssets.iterator();
				while (possibleSsdlServiceIterator.hasNext()) {
					wsdlServiceAsset = ((ScopeSpace.Element)possibleSsdlServiceIterator.next()).getLogicalId();
					if (wsdlServiceAsset.getTableID() == wsdlServiceTableKey) {
						break;
					}
				}
				if ((wsdlServiceAsset != null) && (wsdlServiceAsset.getId() == wsdlServiceID)) {
					String wsdlPortColumns[] = new String[] {"ASSET_ID"};
					Hashtable query1 = new Hashtable();
					query1.put("NAME", DbUtil.encodeString(portLocalName));
					Iterator wsdlPortIter = persistencyHelper.getAllTableValues(query1, wsdlServicePortTable, wsdlPortColumns, true);
					while (wsdlPortIter.hasNext()) {
						Object[] record2 = (Object[])wsdlPortIter.next();
						AssetID wsdlPortAsset = new AssetID(wsdlServicePortTableKey, ((Integer)record2[0]).intValue());
						// Port names are not unique across WSDLs. The existing service-to-port
						// link confirms that this port belongs to the service just resolved.
						if (RefsManager.isExists(wsdlServiceAsset, wsdlPortAsset, LinksTypes.LINK_WSDL_SERVICE_TO_PORT)) {
							if (checkIfBytecodeClassInScope(serviceScope, interfaceName)) {
								Hashtable query2 = new Hashtable();
								// Servlet rows provide their IMPLEMENTING_CLASS and EJB rows their
								// EJB_CLASS as the second column. setPortBeanLink reads that
								// position for the class check, so column order matters.
								if (beanKind.equals(PortComponentTable.SERVLET)) {
									DbTable servletTable = persistencyHelper.getTableByName("DMH_SERVLET");
									short servletTableKey = TablesManager.getKeyForTable("DMH_SERVLET");
									String servletColumns[] = new String[] {"ASSET_ID", "IMPLEMENTING_CLASS"};
									query2.put("NAME", DbUtil.encodeString(beanName));
									setPortBeanLink(servletTable, servletColumns, servletTableKey, serviceScope, query2, wsdlPortAsset);
								} else if (beanKind.equals(PortComponentTable.EJB)) {
									DbTable ejbTable = persistencyHelper.getTableByName("DMH_Ejb");
									short ejbTableKey = TablesManager.getKeyForTable("DMH_Ejb");
									String ejbColumns[] = new String[] {"ASSET_ID", "EJB_CLASS"};
									query2.put("NAME", DbUtil.encodeString(beanName));
									setPortBeanLink(ejbTable, ejbColumns, ejbTableKey, serviceScope, query2, wsdlPortAsset);
								}
									
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Links WSDL ports to SEI interfaces from the endpoint's SEI map rows, for both server and
	 * client endpoints. Ports are matched on the binding port name and namespace rather than the
	 * port's own name. They must belong, through LINK_WSDL_SERVICE_TO_PORT, to the service
	 * resolved in the endpoint's scope. The interface name then goes to connectBytecodeClass with
	 * the subtype chosen by endpoint TYPE.
	 */
	private void portToSEILinks() throws AssetLocatorException {
		
		OrderedPair[] indexColumnPair = new OrderedPair[] {
				new OrderedPair("ASSET_ID", "ASSET_ID")};

		String endpointColumns[] = new String[] {
				"DMH_WS_ENDPOINT.ASSET_ID",
				"DMH_WS_SEI_MAP.WSDL_BIND_LP",
				"DMH_WS_SEI_MAP.WSDL_BIND_NS",
				"DMH_WS_SEI_MAP.SEI_INTERFACE",
				"DMH_WS_ENDPOINT.WSDL_LOCATION",
				"DMH_WS_ENDPOINT.NAME",
				"DMH_WS_ENDPOINT.TYPE"
		};
		
		Iterator endpointIter = persistencyHelper.getAllJoinedTableValues(null, null, webServiceEndpointTable,
				endpointSEIMappingTable, indexColumnPair, endpointColumns);
		while (endpointIter.hasNext()) {
			Object[] record = (Object[])endpointIter.next();
			int endpointID = ((Integer)record[0]).intValue();
			String bindingName = (String)record[1];
			String bindingNamespace = (String)record[2];
			String interfaceName = (String)record[3];
			String wsdlLocation = (String)record[4];
			String endServicePointName = (String)record[5];
			Integer endpointType = (Integer)record[6];
			
			AssetID serviceAsset = new AssetID(webServiceEndpointTableKey, endpointID);
			
			String wsdlServiceColumns[] = new String[] {"ASSET_ID"};
			Hashtable query = new Hashtable();
			query.put("NAME", DbUtil.encodeString(endServicePointName));
			Iterator wsdlServiceIter = persistencyHelper.getAllTableValues(query, wsdlServiceTable, wsdlServiceColumns, true);
			while (wsdlServiceIter.hasNext()) {
				Object[] record1 = (Object[])wsdlServiceIter.next();
				int wsdlServiceID = ((Integer)record1[0]).intValue();
				
				ScopeSpace serviceScope = JavaClassScopeSpace.findScope(serviceAsset);
				List possibleAssets = serviceScope.localLookup(wsdlLocation, new Integer(wsdlServiceTableKey));
				AssetID wsdlServiceAsset = null;
				Iterator possibleSsdlServiceIterator = possibleAssets.iterator();
				while (possibleSsdlServiceIterator.hasNext()) {
					wsdlServiceAsset = ((ScopeSpace.Element)possibleSsdlServiceIterator.next()).getLogicalId();
					if (wsdlServiceAsset.getTableID() == wsdlServiceTableKey) {
						break;
					}
				}
				if ((wsdlServiceAsset != null) && (wsdlServiceAsset.getId() == wsdlServiceID)) {
					String wsdlPortColumns[] = new String[] {"ASSET_ID"};
					Hashtable query1 = new Hashtable();
					// Ports are selected by BINDING_PORT_NAME and BINDING_PORT_NMSPC, the columns
					// that hold WSDL_BIND_LP and WSDL_BIND_NS from the SEI map row.
					query1.put("BINDING_PORT_NAME", DbUtil.encodeString(bindingName));
					query1.put("BINDING_PORT_NMSPC", DbUtil.encodeString(bindingNamespace));
					Iterator wsdlPortIter = persistencyHelper.getAllTableValues(query1, wsdlServicePortTable, wsdlPortColumns, true);
					while (wsdlPortIter.hasNext()) {
						Object[] record2 = (Object[])wsdlPortIter.next();
						AssetID wsdlPortAsset = new AssetID(wsdlServicePortTableKey, ((Integer)record2[0]).intValue());
						if (RefsManager.isExists(wsdlServiceAsset, wsdlPortAsset, LinksTypes.LINK_WSDL_SERVICE_TO_PORT)) {
							if (endpointType.equals(WebServiceEndpointTable.SERVER)) {
								connectBytecodeClass(serviceScope, interfaceName,
										wsdlPortAsset, LinksTypes.LINK_WSDL_PORT_TO_SEI_INTERFACE_SERVER);	
							} else {
								connectBytecodeClass(serviceScope, interfaceName,
										wsdlPortAsset, LinksTypes.LINK_WSDL_PORT_TO_SEI_INTERFACE_CLIENT);	
							}
						}
					}
					
				}
			}
		}
	}

	/**
	 * For each client endpoint's port component, passes its SEI name and endpoint id on to find
	 * server endpoints that expose the same SEI.
	 */
	private void clientEndpointToServerEndpointLinks() throws AssetLocatorException {
		
		OrderedPair[] indexColumnPair = new OrderedPair[] {
				new OrderedPair("ASSET_ID", "ASSET_ID")};

		String portColumns[] = new String[] {
				"DMH_WS_ENDPOINT.ASSET_ID",
				"DMH_WS_PORTCOM.SEI"
		};
		
		Hashtable filter = new Hashtable();
		// This filter restricts the join to CLIENT endpoints; servers are matched on the other
		// side in setEndpointClientToEndpointServerLink.
		filter.put("TYPE", WebServiceEndpointTable.CLIENT);
		
		Iterator portIter = persistencyHelper.getAllJoinedTableValues(filter, null, webServiceEndpointTable,
				portComponentTable, indexColumnPair, portColumns);
		while (portIter.hasNext()) {
			Object[] record = (Object[])portIter.next();
			int endpointID = ((Integer)record[0]).intValue();
			String interfaceName = (String)record[1];
			setEndpointClientToEndpointServerLink(interfaceName, endpointID);
		}
	}
	
	/**
	 * Joins endpoints with their SEI map rows and finds each endpoint's main WSDL in scope. It
	 * then reads every stored port type and compares NAME and NAMESPACE in memory with
	 * PORT_TYPE_LP and PORT_TYPE_NS. For a match, it finds the port type's parent WSDL and checks
	 * that it is the main WSDL or one of its imports.
	 */
	private void operationToMethodsLinks() throws AssetLocatorException {
		OrderedPair[] indexColumnPair = new OrderedPair[] {
				new OrderedPair("ASSET_ID", "ASSET_ID")};

		String endpointJoinedColumns[] = new String[] {
				"DMH_WS_ENDPOINT.ASSET_ID",
				"DMH_WS_SEI_MAP.PORT_TYPE_LP",
				"DMH_WS_SEI_MAP.PORT_TYPE_NS",
				"DMH_WS_SEI_MAP.SEI_INTERFACE",
				"DMH_WS_SEI_MAP.SEI_ID",
				"DMH_WS_ENDPOINT.WSDL_LOCATION",
				"DMH_WS_ENDPOINT.NAME"
		};
		
		Iterator endpointIter = persistencyHelper.getAllJoinedTableValues(null, null, webServiceEndpointTable,
				endpointSEIMappingTable, indexColumnPair, endpointJoinedColumns);
		while (endpointIter.hasNext()) {
			Object[] record = (Object[])endpointIter.next();
			int endpointID = ((Integer)record[0]).intValue();
			String portTypeName = (String)record[1];
			String portTypeNamespace = (String)record[2];
			String interfaceName = (String)record[3];
			int sei_id = ((Integer)record[4]).intValue();
			String wsdlLocation = (String)record[5];
			String endServicePointName = (String)record[6];
			
			AssetID serviceAsset = new AssetID(webServiceEndpointTableKey, endpointID);
			
			//Connect to WSDL asset - if found in crawl root
			ScopeSpace serviceScope = JavaClassScopeSpace.findScope(serviceAsset);
			List possibleAssets = serviceScope.localLookup(wsdlLocation, new Integer(wsdlTableKey));
			AssetID mainWsdlAsset = null;
			Iterator wsdlIter = possibleAssets.iterator();
			while (wsdlIter.hasNext()) {
				mainWsdlAsset = ((ScopeSpace.Element)wsdlIter.next()).getLogicalId();
				if (mainWsdlAsset.getTableID() == wsdlTableKey) {
					break;
				}
			}
			if (mainWsdlAsset != null) {
				// Cross compare the stored port type defs with the port type in the SEI map
				String portTypeColumns[] = new String[] {"ASSET_ID", "NAME", "NAMESPACE"};
				// The full port type table is read once per endpoint row, so the cost grows with
				// endpoints times port types.
				Iterator wsdlTypeIter = persistencyHelper.getAllTableValues(null, wsdlPortTypeTable, portTypeColumns, true);
				while (wsdlTypeIter.hasNext()) {
					Object[] record1 = (Object[])wsdlTypeIter.next();
					int wsdlPortTypeID = ((Integer)record1[0]).intValue();
					String wsdlPortTypeName = (String)record1[1];
					String wsdlportTypeNS = (String)record1[2];
					if (portTypeName.equals(wsdlPortTypeName) && portTypeNamespace.equals(wsdlportTypeNS)) {
						AssetID portTypeAsset = new AssetID(wsdlPortTypeTableKey, wsdlPortTypeID);
						// Get the asset of the parent wsdl of the port type
						short portTypeLinks[] = new short[] {LinksTypes.LINK_WSDL_PORTTYPE};
						String parentTables[] = new String[] {"DMH_WSDL"};
						ResourceIdentifier wsdlAsset;
						try {
							wsdlAsset = getWsdlParent(portTypeAsset, portTypeLinks, parentTables);
						} catch (SQLException e) {
							throw new AssetLocatorException(e);
						}
						// If the main WSDL (pointed from endpoint) imports the WSDL that holds the port type, continue processing this port type
						// otherwise it is unrelated and should be ignored
						if (isImportedWSDL(wsdlAsset, mainWsdlAsset)) {
							String portTypeMethodsColumns[] = new String[] {"ASSET_ID", "NAME"};
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads bean rows that match the given NAME filter. Column 0 must be the asset id and column 1
	 * the implementing class name. A port-to-bean link is added only for beans whose class is
	 * found in the endpoint's scope. Several beans with the same name can each be linked.
	 */
	private void setPortBeanLink(DbTable beanTable, String beanColumns[], short beanTableKey, ScopeSpace serviceScope, Hashtable filter,
			AssetID wsdlPortAsset) throws PersistencyHelperException, ConfigException {
		
		Iterator beanIter = persistencyHelper.getAllTableValues(filter, beanTable, beanColumns, true);
		while (beanIter.hasNext()) {
			Object[] beanRecord = (Object[])beanIter.next();
			AssetID beanAssetId = new AssetID(beanTableKey, ((Integer)beanRecord[0]).intValue());
			String beanReadClass = (String)beanRecord[1];
			
			if (checkIfBytecodeClassInScope(serviceScope, beanReadClass)) {
				RefsManager.addRef(wsdlPortAsset, beanAssetId, LinksTypes.LINK_WSDL_PORT_TO_BEAN);
			}
		}
	}


	/**
	 * Joins SERVER endpoints with port components whose SEI equals the client's interface name.
	 * The TYPE filter goes with the endpoint table and the SEI filter with the port component
	 * table, in argument order. The client is linked to each server found. Example: client
	 * endpoint 5 with an SEI that servers 8 and 9 also expose gets links 5 -> 8 and 5 -> 9.
	 */
	private void setEndpointClientToEndpointServerLink(String clientInterfaceName,
			int clientEndPointID) throws PersistencyHelperException, ConfigException {
		
		OrderedPair[] indexColumnPair = new OrderedPair[] {
				new OrderedPair("ASSET_ID", "ASSET_ID")};

		String portColumns[] = new String[] {"DMH_WS_ENDPOINT.ASSET_ID"};
		
		Hashtable filter1 = new Hashtable();
		filter1.put("TYPE", WebServiceEndpointTable.SERVER);
		Hashtable filter2 = new Hashtable();
		filter2.put("SEI", DbUtil.encodeString(clientInterfaceName));

		
		Iterator portIter = persistencyHelper.getAllJoinedTableValues(filter1, filter2, webServiceEndpointTable,
				portComponentTable, indexColumnPair, portColumns);
		while (portIter.hasNext()) {
			Object[] record = (Object[])portIter.next();
			int endpointID = ((Integer)record[0]).intValue();
			
			AssetID serverEndpointAssetId = new AssetID(webServiceEndpointTableKey, endpointID);
			AssetID clientEndpointAssetId = new AssetID(webServiceEndpointTableKey, clientEndPointID);
			
			// A server endpoint with several matching port components would appear in several
			// rows; the existence check adds each client-server pair only once.
			if (!RefsManager.isExists(clientEndpointAssetId, serverEndpointAssetId, LinksTypes.LINK_ENDPOINT_CLIENT_SERVER)) {
				RefsManager.addRef(clientEndpointAssetId, serverEndpointAssetId, LinksTypes.LINK_ENDPOINT_CLIENT_SERVER);
			}
		}
	}

	/**
	 * Walks upward one hop per entry. At step i it takes the first source asset linked to the
	 * current asset by parentLinks[i] from table parentTables[i]. Both arrays are indexed
	 * together, so they must have the same length. Each hop needs at least one source, because
	 * get(0) throws on an empty list. Callers pass one hop, such as type -> DMH_WSDL.
	 */
	private ResourceIdentifier getWsdlParent(ResourceIdentifier asset, short parentLinks[],
				String parentTables[]) throws SQLException, PersistencyHelperException, ConfigException {
		ResourceIdentifier original = asset;
		for (int i = 0; i < parentLinks.length; i++) {
			List wsdlParents = RefsManager.getSourceAssetsForLinkSubTypeFromTable(asset, parentLinks[i], parentTables[i]);
			asset = (ResourceIdentifier)wsdlParents.get(0);
		}
		// Keyed by the starting asset, not by the final one, so repeated lookups for the same
		// child replace its entry.
		wsdlAssetMappings.put(original, asset);
		return asset;
	}
	
	/**
	 * Scratch set of visited WSDL ids; isImportedWSDL rebuilds it on every call and
	 * accumulateImportedWsdl fills it.
	 */
	Set allImported;
	/**
	 * True when imported has the same id as importing, or the id of any WSDL reachable from
	 * importing through LINK_WSDL_IMPORT links. Only ids are compared, so both arguments are
	 * assumed to be DMH_WSDL assets. Example: with A -> B -> C, asking whether C is imported by A
	 * returns true.
	 */
	private boolean isImportedWSDL(ResourceIdentifier imported, ResourceIdentifier importing) throws AssetLocatorException {
		allImported = new HashSet();
		accumulateImportedWsdl(importing);
		return allImported.contains(new Integer(imported.getId()));
	}
	
	/**
	 * Depth-first walk over stored import links. Each id enters the set before its imports are
	 * visited, so a cycle such as A -> B -> A ends when A is reached again.
	 */
	private void accumulateImportedWsdl(ResourceIdentifier importing) throws AssetLocatorException {
		// Already visited; stops on circular imports
		if (!allImported.add(new Integer(importing.getId()))) {
			return;
		}
		List importedAssets = RefsManager.getTargetAssetsForLinkSubType(importing, LinksTypes.LINK_WSDL_IMPORT);
		Iterator i = importedAssets.iterator();
		while (i.hasNext()) {
			accumulateImportedWsdl((ResourceIdentifier)i.next());
		}
	}
}
