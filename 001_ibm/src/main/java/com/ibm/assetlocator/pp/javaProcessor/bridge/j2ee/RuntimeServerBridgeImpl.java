package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerInstanceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.DamagedResultException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AbstractDeployedLinkPP;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.tablemanagers.JNDIMappingManager;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This is the Server Bridge.<BR>
 * This is the client's end of the bridge.<BR>
 * It could be WAS application server as well as other kinds.
 * 
 * 
 */
public abstract class RuntimeServerBridgeImpl extends ServerBridgeImpl {

	/**
	 * The jvm classpath
	 */
	protected String jvmClpth;

	/**
	 * The appended classpath
	 */
	protected String appendClpth;

	/**
	 * The prepended classpath
	 */
	protected String prependClpth;

	/**
	 * The replaced classpath
	 */
	protected String replaceClpth;

	/**
	 * The JAVA_HOME
	 */
	protected String javaHome;

	/**
	 * The WAS_HOME
	 */
	protected String wasHome;

	/**
	 * The DB driver path
	 */
	protected String dbDriver;

	/**
	 * The WebSphere Extensions directories
	 */
	protected StringBuffer wsExtDirs;

	/**
	 * The WAS_HOME variable name
	 */
	protected static final String WAS_HOME = "WAS_HOME";

	/**
	 * The JAVA_HOME variable name
	 */
	protected static final String JAVA_HOME = "JAVA_HOME";

	/**
	 * The DBDRIVER variable name
	 */
	protected static final String DBDRIVER_JARS = "DBDRIVER_JARS";

	/**
	 * The ResourceIdentifier of the server
	 */
	protected ResourceIdentifier serverResource;

	/**
	 * A map containing ALL EAR Impls retrieved so far.<BR>
	 * Maps: Key = The ResourceIdentifier of the EAR. Value = The EarImpl.<BR>
	 * This map represents a managed cache of EAR Impls so only one instance of
	 * each EAR exists and there is no need to create it every time its needed.
	 */
	protected Map earMap;

	/**
	 * The system class loader for this server.<BR>
	 * Includes the bootstrap loader + the Websphere loader.
	 */
	protected Scope.ClassLoaderInfo systemClassLoaders;

	/**
	 * Set once in the constructor. getResourcesJars reads it, possibly while the constructor is
	 * still running.
	 */
	protected PersistencyHelper persistencyHelper;

	/**
	 * Constructor.
	 * 
	 * @param manager
	 *            The bridgeManager over this server
	 * @param resource
	 *            The ResourceIdentifier of the server
	 * @throws AssetLocatorException
	 *             if problems occur while retrieving the info from the DB
	 */
	public RuntimeServerBridgeImpl(final BridgeManagerImpl manager, final ResourceIdentifier resource)
						throws AssetLocatorException {
		// The super constructor calls getDelegationDefaults before any field of this class is set.
		super(manager);
		AssertUtil.pre(resource != null);
		// The helper and serverResource must be set before initSystemClassLoader. A subclass may
		// reach getResourcesJars from there, which uses both.
		this.persistencyHelper = PersistencyHelperManager.getPersistencyHelper();
		serverResource = resource;
		initSystemClassLoader();
		// earMap is created only after the class loader is initialised. getEar therefore fails if
		// it is called from initSystemClassLoader.
		earMap = new HashMap();
	}

	/**
	 * @return the EjbJars of this server
	 * @throws JavaProcessorException 
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge#getEjbJars()
	 */
	public EarBridge.EjbJarBridge[] getEjbJars() throws JavaProcessorException {
		List ejbJars = new LinkedList();
		try {
			// Each EjbJar linked to this server is paired with its EAR. EARs come from the cache,
			// so modules of one EAR share one EarBridge.
			for (Iterator it = RefsManager.getSourceAssetsFromTable(serverResource,
								"DMH_EjbJar").iterator() ; it.hasNext(); ) {
				ResourceIdentifier element = (ResourceIdentifier) it.next();
				ejbJars.add(new EjbJarBridgeImpl(element,getEar(element)));
			}
		} catch (PersistencyHelperException e) {
			throw new JavaProcessorException(MsgMgr.dmh7630e(serverResource.toString()),e);
		} catch (ConfigException e) {
			throw new JavaProcessorException(MsgMgr.dmh7630e(serverResource.toString()),e);
		}
		// Returns an empty array when the server has no EjbJars.
		return (EarBridge.EjbJarBridge[]) ejbJars.toArray(new EarBridge.EjbJarBridge[0]) ;
	}

	/**
	 * @return the Wars of this server
	 * @throws JavaProcessorException 
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge#getWars()
	 */
	public EarBridge.WarBridge[] getWars() throws JavaProcessorException {
		List wars = new LinkedList();
		try {
			for (Iterator it = RefsManager.getSourceAssetsFromTable(serverResource,
								"DMH_War").iterator() ; it.hasNext(); ) {
				ResourceIdentifier element = (ResourceIdentifier) it.next();
				// Same pattern as getEjbJars: one WarBridge per linked War, with a cached EAR.
				wars.add(new WarBridgeImpl(element,getEar(element)));
			}
		} catch (PersistencyHelperException e) {
			throw new JavaProcessorException(MsgMgr.dmh7629e(serverResource.toString()),e);
		} catch (ConfigException e) {
			throw new JavaProcessorException(MsgMgr.dmh7629e(serverResource.toString()),e);
		}
		return (EarBridge.WarBridge[]) wars.toArray(new EarBridge.WarBridge[0]) ;
	}

	/**
	 * Get the EarBridge object for the given module ResourceIdentifier.
	 * 
	 * @return a EarBridgeImpl object represents the EAR to which the given
	 *         module belongs.
	 * @throws JavaProcessorException
	 *             if the Ear bridge cannot be retrived.
	 */
	protected EarBridge getEar(final ResourceIdentifier moduleResource) throws JavaProcessorException {
		EarBridge earBridge;
		AssertUtil.pre(moduleResource != null);
		try {
			// The hard container of a module is its EAR. The cache key is that EAR's
			// ResourceIdentifier.
			ResourceIdentifier ear = RefsManager.getHardContainer(moduleResource);
			if ((earBridge = (EarBridge) earMap.get(ear)) != null) {
				return earBridge;
			}
			earBridge = new EarBridgeImpl(ear);
			earMap.put(ear, earBridge);
			return earBridge;
		} catch (Exception e) {
			throw new JavaProcessorException(MsgMgr.dmh5974e(moduleResource.toString()), e);
		}
	}

	/**
	 * @return the CellResource of this server
	 */
	protected abstract ResourceIdentifier getCellResource() throws AssetLocatorException;

	/**
	 * Return the System Class Loader of this server.
	 */
	public Scope.ClassLoaderInfo getSystemClassLoader() {
		return systemClassLoaders;
	}

	/**
	 * <b>THIS METHOD IS CALLED WITHIN THE CONSTRUCTOR. NO INFORMATION
	 * REGARDING THE CURRENT BRIDGE IS AVAILABLE AT THIS POINT!!!</b><BR>
	 * Initiate the system class loader.<BR>
	 * (BootStrapClassLoader + WebSphere Class Loader)
	 * 
	 * @throws AssetLocatorException
	 */
	protected abstract void initSystemClassLoader() throws AssetLocatorException;

	/**
	 * Return a bridge objects for the given JNDI in the scope of the given
	 * module ResourceIdentifier.
	 * 
	 * @returns if the JNDI is found, a bridge object of type
	 *          <code>EJB_REF,RESOURCE_REF,RESOURCE_ENV_REF</code>, or
	 *          <code>EJB_LOCAL_REF</code> per the given
	 * @throws AssetNotFoundException
	 *             if the resource could not be calculated.
	 */
	public Component getComponentByJNDI(Component sourceComponent, String targetType, String refName)
						throws AssetNotFoundException {
		ResourceIdentifier result;
		try {
			result = JNDIMappingManager.getAssetByJNDI(getSourceContainer(sourceComponent),
								targetType, refName);
		} catch (PersistencyHelperException e1) {
			throw new AssetNotFoundException(MsgMgr.dmh5976e(refName), e1);
		} catch (ConfigException e) {
			throw new AssetNotFoundException(MsgMgr.dmh5976e(refName), e);
		} catch (DataObjectException e) {
			throw new AssetNotFoundException(MsgMgr.dmh5976e(refName), e);
		}
		// result could be a resource, an EJB (Beans), or null
		if (result == null) {
			return null;
		}
		// A deployed EJB is translated to its J2EE asset. Every other result type is wrapped
		// unchanged.
		if (result.getTableID() == TablesManager.getKeyForTable("DMH_Dpl_Ejb")) {
			try {
				result = AbstractDeployedLinkPP.getJ2eeAssetForDeployed(result);
			} catch (PersistencyHelperException e) {
				throw new AssetNotFoundException(MsgMgr.dmh5976e(refName), e);
			} catch (ConfigException e) {
				throw new AssetNotFoundException(MsgMgr.dmh5976e(refName), e);
			}
		}
		// otherwise the result is used as is
		return new ResourceBridgeImpl(result);
	}

	/**
	 * Get the Module resource for the given source resource.
	 * 
	 */
	private ResourceIdentifier getSourceContainer(Component sourceComponent)
						throws PersistencyHelperException, ConfigException,
						DataObjectException {
		if (sourceComponent instanceof EarBridge.EjbJarBridge.EjbBridge) {
			AbstractDeployedLinkPP.getDeployedForJ2eeAsset(sourceComponent.getComponentIdentifier());
		}
		Component c = sourceComponent;
		// Walks up the containment chain for at most 100 steps. The first EjbJar or War found
		// gives its deployed asset. If the chain ends or the limit is reached, the result is null.
		for (int i = 0; i < 100; i++) {
			if (c instanceof EarBridge.EjbJarBridge) {
				return AbstractDeployedLinkPP.getDeployedForJ2eeAsset(c.getComponentIdentifier());
			} else if (c instanceof EarBridge.WarBridge) {
				return AbstractDeployedLinkPP.getDeployedForJ2eeAsset(c.getComponentIdentifier());
			} else {
				c = c.getContainedComponent();
				if (c == null) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge#getClass(com.ibm.assetlocator.javaProcessor.utils.FileLocation)
	 */
	public Component getClass(FileLocation file) throws AssetNotFoundException {
		ClassBridgeImpl result;
		// Index 0 is only a placeholder until the real index is read below.
		AssetID asset = new AssetID(TablesManager.getKeyForTable("DMH_BYTECODE_CLASS"), 0);
		// getPhysicalId reports failures as DamagedResultException, which is not caught here.
		int serverPhysicalId = getPhysicalId();
		Integer classPhysicalId = null;
		try {
			PhysicalResourceDO serverDO = PhysicalResourceDO.getResourceDO(serverPhysicalId,false);
			// If the server row is missing, classPhysicalId stays null and the method throws
			// not-found below.
			if(serverDO != null){
				SiteResourceDO siteDO = serverDO.getSite();
				CrawlerInstanceDO crawlerDO = serverDO.getCrawlerInstance();
				String fileLoc = file.getFileLocation();
				String basePath = 
					ResourceOrganizer.getOriginLocation(file.getClassPathElementLocation());
				// The class file path is the origin of its classpath element joined with the
				// file's location. It is then split into directory and file name for the lookup.
				PathManipulator pm = new PathManipulator(basePath).concatenate(new PathManipulator(fileLoc));
				PathAccess resourcePathName = new PathAccess(pm.getPathName());
				String resourceFileName = pm.getFileName();
				classPhysicalId = 
					PhysicalResourceDO.getResourceId(siteDO,crawlerDO,resourcePathName,resourceFileName,false);
			}
		} catch (AssetLocatorException e) {
			throw new AssetNotFoundException(e);
		}
		if (classPhysicalId == null) {
			throw new AssetNotFoundException(MsgMgr.dmh5930e(file.toString()));
		}
		Map columns = new HashMap();
		// The id is passed as a string column value.
		columns.put("PHYSICAL_ID", Integer.toString(classPhysicalId.intValue()));
		try {
			asset.index = DbUtil.getAssetIndex(columns, "DMH_BYTECODE_CLASS");
			result = new ClassBridgeImpl(asset);
			return result;

		} catch (AssetLocatorException e) {
			throw new AssetNotFoundException(MsgMgr.dmh5973e("DMH_BYTECODE_CLASS"), e);
		} catch (SQLException e) {
			throw new AssetNotFoundException(MsgMgr.dmh5973e("DMH_BYTECODE_CLASS"), e);
		}
	}

	/**
	 * Return the physical ID.
	 * 
	 */
	public int getPhysicalId() {
		try {
			Map map = new HashMap();
			map.put("ASSET_ID", Integer.toString(serverResource.getId()));
			// Looks up PHYSICAL_ID by ASSET_ID in the server's own table, named without schema.
			// Any failure becomes an unchecked DamagedResultException.
			return DbUtil.getTableIntValue(map, BaseImpl.getTableNoSchema(serverResource.getTableID()), "PHYSICAL_ID");
		} catch (Exception e) {
			throw new DamagedResultException(e);
		}
	}

	/**
	 * Return the componentIdentifier
	 */

	public ResourceIdentifier getComponentIdentifier() {
		return serverResource;
	}

	/**
	 * Get the parameters of the cell of this server from the DB<BR>
	 * 
	 */
	private String[] getCellParams() throws AssetLocatorException {
		ResourceIdentifier cellResource = null;
		try {
			cellResource = getCellResource();
			if (cellResource == null) {
				throw new AssetLocatorException(MsgMgr.dmh5975e(Integer.toString(serverResource
									.getId()),
									TablesManager.getTableForKey(serverResource.getTableID())));
			}
			// This order fixes the indexes used in initMachineHome: 0 WAS_HOME, 1 JAVA_HOME, 2
			// WS_EXT_DIRS, 3 DBDRIVER_PATH.
			String[] columns = { "WAS_HOME", "JAVA_HOME", "WS_EXT_DIRS", "DBDRIVER_PATH" };
			String[] columnsResults = DbUtil.getTableStringValue(cellResource.getId(),
								"DMH_W4AECELL", columns);
			return columnsResults;

		} catch (SQLException e) {
			throw new AssetLocatorException(e);
		}
	}

	protected Iterator getResourceProviderTables() {
		// In each pair, [0] is the provider table contained by the cell. [1] is the location table
		// whose FILE_LOCATION rows are keyed by the provider's ASSET_ID.
		String[] jms = new String[] { "DMH_W4AEJMSProvidr", "DMH_W4AEJMSPRVRLOC" };
		String[] jdbc = new String[] { "DMH_W4AEJDBCDriver", "DMH_W4AEJDBCDVRLOC" };
		String[] j2c = new String[] { "DMH_W4AJ2CResAdptr", "DMH_W4AEJ2CPADPLOC" };
		List resourceTables = new ArrayList(3);
		resourceTables.add(jms);
		resourceTables.add(jdbc);
		resourceTables.add(j2c);
		return resourceTables.iterator();
	}

	/**
	 * @return A String containing the WAS Resource Providers jar files for the
	 *         given cell
	 * @throws AssetLocatorException
	 */
	protected String getResourcesJars() throws AssetLocatorException {
		StringBuffer cp = new StringBuffer();
		Iterator it = getResourceProviderTables();
		ResourceIdentifier cellResource = getCellResource();
		while (it.hasNext()) {
			String[] element = (String[]) it.next();
			int tableKey = TablesManager.getKeyForTable(element[0]);
			// A key of 0 means the table name is unknown.
			if (tableKey == 0) {
				throw new AssetLocatorException(MsgMgr.dmh5977e(element[0]));
			}
			Iterator it2 = null;
			try {
				it2 = RefsManager.getTargetAssetsForLinkTypeToTable(cellResource,
									"Containment", element[0]).iterator();
			} catch (PersistencyHelperException e) {
				throw new AssetLocatorException(e);
			} catch (ConfigException e) {
				throw new AssetLocatorException(e);
			}
			while (it2.hasNext()) {
				ResourceIdentifier resourceElem = (ResourceIdentifier) it2.next();
				Map map = new HashMap();
				map.put("ASSET_ID", new Integer(resourceElem.getId()));
				Iterator values = persistencyHelper.getAllTableValues(map, persistencyHelper.getTableByName(element[1]), new String[] { "FILE_LOCATION" }, true);
				while (values.hasNext()) {
					String fileLoc = (String) ((Object[]) values.next())[0];
					// Blank locations are skipped. Every kept entry is followed by ";", the
					// separator used for all classpaths here, so two jars give "a.jar;b.jar;". No jars give "".
					if (!fileLoc.trim().equals("")) {
						cp.append(fileLoc).append(';');
					}
				}
			}
		}
		return cp.toString();
	}

	/**
	 * Init the JAVA Bootstrap CL
	 */
	protected Scope.ClassLoaderInfo initBootstrapCL(final String additional) throws JavaProcessorException {

		// For example, javaHome "/opt/java" gives "/opt/java/jre/lib;". Entries here are always
		// joined with ";".
		String javaCP = javaHome + File.separator + "jre" + File.separator + "lib" + ";";
		if (additional != null && !additional.trim().equals("")) {
			javaCP += additional + ";";
		}
		return ScopeFactory.createClassLoaderInfo(javaCP, false, true);
	}

	protected Scope.ClassLoaderInfo initWebSphereCL(final Scope.ClassLoaderInfo parentCL, final String additional) throws AssetLocatorException {
		// Entries are added in this order: prepend, extension dirs, JVM classpath, resource
		// provider jars, append.
		StringBuffer webSphereCP = new StringBuffer();
		if (prependClpth != null) {
			webSphereCP.append(prependClpth + ";");
		}
		if (wsExtDirs != null) {
			// Requires initMachineHome to have run, so that wasHome, javaHome and dbDriver hold
			// values. The substituted text and any additional entry are stored back into
			// wsExtDirs, so each call appends additional again.
			wsExtDirs = Util.replaceVarsIn(wsExtDirs, WAS_HOME, wasHome);
			wsExtDirs = Util.replaceVarsIn(wsExtDirs, JAVA_HOME, javaHome);
			if (dbDriver != null) {
				wsExtDirs = Util.replaceVarsIn(wsExtDirs, DBDRIVER_JARS, dbDriver);
			}
			if (additional != null && !additional.trim().equals("")) {
				wsExtDirs.append(additional).append(";");
			}

			webSphereCP.append(wsExtDirs + ";");
		}
		if (jvmClpth != null) {
			webSphereCP.append(jvmClpth + ";");
		}
		String resourceJars;
		if ((resourceJars = getResourcesJars()) != null) {
			webSphereCP.append(resourceJars + ";");
		}
		if (appendClpth != null) {
			webSphereCP.append(appendClpth + ";");
		}
		// The WebSphere loader is chained to parentCL, normally the bootstrap loader.
		return ScopeFactory.createClassLoaderInfo(webSphereCP.toString(), false, true, parentCL, true);
	}

	/**
	 * Initialize the locations of the java home, WAS and DB drivers.
	 * 
	 * @throws AssetLocatorException
	 */
	protected void initMachineHome() throws AssetLocatorException {
		String[] nodeParams = getCellParams();
		// Index 2 is WS_EXT_DIRS. Its variables are substituted later in initWebSphereCL.
		wsExtDirs = new StringBuffer(Util.replaceSeparator(DbUtil.decode2String(nodeParams[2])));
		String configWasHome = ConfigMgr.get("Common.AppServer.home");
		String configJavaHome = ConfigMgr.get("Common.PrereqPaths.javaHome");
		String configDbDriver = ConfigMgr.get("Common.PrereqPaths.db2HomeJars");
		// Any WAS_HOME variable in the cell's stored value is replaced by the configured
		// application server home. JAVA_HOME and DBDRIVER_JARS are handled the same way below.
		wasHome = Util.replaceVarsIn(Util.replaceSeparator(DbUtil.decode2String(nodeParams[0])), WAS_HOME, configWasHome).toString();
		javaHome = Util.replaceVarsIn(Util.replaceSeparator(DbUtil.decode2String(nodeParams[1])), JAVA_HOME, configJavaHome).toString();
		dbDriver = Util.replaceVarsIn(Util.replaceSeparator(DbUtil.decode2String(nodeParams[3])), DBDRIVER_JARS, configDbDriver).toString();
		AssertUtil.pre(javaHome != null, "javaHome==null");
		AssertUtil.pre(wasHome != null, "wasHome==null");
	}
}
