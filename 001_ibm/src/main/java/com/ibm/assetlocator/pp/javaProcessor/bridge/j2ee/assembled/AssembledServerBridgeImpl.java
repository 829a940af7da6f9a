package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.assembled;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerInstanceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.BridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ClassBridgeImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.EarBridgeImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ResourceOrganizer;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ServerBridgeImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge;
import com.ibm.assetlocator.pp.javaProcessor.runtimeEnvironment.AssembledRuntimeEnvironmentConfig;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.mix.ResourceIdentifierImpl;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An Assembled server bridge.
 * 
 * This is a Was4ServerBridge.
 * 
 */
public class AssembledServerBridgeImpl extends ServerBridgeImpl implements Was4ServerBridge {
	
	/**
	 * Runtime environment configuration of the assembled application.
	 */
	private AssembledRuntimeEnvironmentConfig config = null;

	/**
	 * Runtime class loading information built from the configured classpath.
	 */
	private Scope.ClassLoaderInfo classLoader = null;
	
	/** All the EarBridges relevant for this AssembledServerBridgeImpl */
	private List earBridges = null;
	
	/** All the EJB Jars from all relevant EARs */
	private List ejbJarBridges = null;
	
	/** All the WARs from all relevant EARs */
	private List warBridges = null;
	
    /** The crawl root of the ear file being processed */
    private CrawlRootResourceDO crawlRoot = null;
	
	/**
	 * Was4 server visibility.
	 */
	protected Was4ServerBridge.ModuleVisibility serverVisibility;
	
	/**
	 * Constructs a new AssembledServerBridgeImpl.
	 *  
	 * @param manager				The manager of this implementation.
	 * @param earFiles				The relevant EAR persistency IDs mapped to their asset IDs.
	 * @param rtc					The runtime configuration of the application.
	 * @param crawlRoot				The crawl root being processed.
	 * @throws AssetLocatorException 
	 */
	public AssembledServerBridgeImpl(BridgeManagerImpl manager, Map earFiles, final AssembledRuntimeEnvironmentConfig rtc, final CrawlRootResourceDO crawlRoot) throws AssetLocatorException {
		super(manager);
		this.config = rtc;
		this.crawlRoot = crawlRoot;

		// rtc must not be null, because config is dereferenced here.
		String[] classPath = config.getClasspath();

		// The classpath entries are passed as one string joined with ';'.
		classLoader = ScopeFactory.createClassLoaderInfo(Util.getArrayAsString(classPath, ';'), false, true);
		
		try {
		    // EAR bridges are created eagerly, and any failure aborts construction as an
		    // AssetLocatorException.
		    fillEarBridgeObjects(earFiles);
		}
		catch(Exception e){
		    throw new AssetLocatorException(e);
		}
		
        serverVisibility = config.getVisibility();
        
        // These delegation modes are inherited fields, and they are taken as-is from the runtime
        // configuration.
        ejbDelegationMode = config.getEjbDelegationMode();
        warDelegationMode = config.getWarDelegationMode();
	}
	
    /**
     * Collects and stores the bridges to EJB componenets and WARs residing in all relevant EARs
     */
    private void fillBridges() {
        // Both lists are assigned together, so testing one of them is enough to fill them only
        // once. Later calls reuse the cached contents.
        if(ejbJarBridges != null) {
            return;
        }
        ejbJarBridges = new ArrayList();
        warBridges = new ArrayList();
        Iterator iter = earBridges.iterator();
        while(iter.hasNext()) {
            EarBridge ear = (EarBridge)iter.next();
            // The order of jars and WARs follows earBridges, which follows the value order of the
            // EAR map. That order is not guaranteed when the map is a HashMap.
            ejbJarBridges.addAll(Arrays.asList(ear.getEjbJars()));
            warBridges.addAll(Arrays.asList(ear.getWars()));
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge#getEjbJars()
     */
    public EarBridge.EjbJarBridge[] getEjbJars() throws JavaProcessorException {
        if(ejbJarBridges == null) {
            fillBridges();
        }
        // A new array is returned on each call, so callers cannot change the cached list through
        // it.
        return (EarBridge.EjbJarBridge[])ejbJarBridges.toArray(new EarBridge.EjbJarBridge[0]);
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge#getWars()
     */
    public EarBridge.WarBridge[] getWars() throws JavaProcessorException {
        if(warBridges == null) {
            fillBridges();
        }
        return (EarBridge.WarBridge[])warBridges.toArray(new EarBridge.WarBridge[0]);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ServerBridge#getComponentByJNDI(com.ibm.assetlocator.javaProcessor.bridge.Component, java.lang.String, java.lang.String)
     */
    public Component getComponentByJNDI(Component sourceComponent, String targetType, String JNDI) throws AssetNotFoundException {
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ServerBridge#getComponentIdentifier()
     */
    public ResourceIdentifier getComponentIdentifier() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge#getClass(com.ibm.assetlocator.javaProcessor.utils.FileLocation)
     */
    public Component getClass(FileLocation file) throws AssetNotFoundException {
        Integer classPhysicalId = null;
        
        try {
            CrawlerInstanceDO crawlerDO = crawlRoot.getCrawlerInstance();

            String fileLoc = file.getFileLocation();
            // The class file's location is resolved against the origin of its classpath element.
            // The joined path is then split into a directory part and a file name for the lookup.
            String basePath = ResourceOrganizer.getOriginLocation(file.getClassPathElementLocation());
            PathManipulator pm = new PathManipulator(basePath).concatenate(new PathManipulator(fileLoc));
            PathAccess resourcePathName = new PathAccess(pm.getPathName());
            String resourceFileName = pm.getFileName();
            classPhysicalId = PhysicalResourceDO.getResourceId(
            		crawlerDO.getSite(), 
            		crawlerDO, 
					resourcePathName, 
					resourceFileName,
					false);
        }
        catch(AssetLocatorException e){
            throw new AssetNotFoundException(e);
        }
        // If no physical resource matches the resolved path, the class is reported as not found.
        if(classPhysicalId == null) {
            throw new AssetNotFoundException(MsgMgr.dmh5950e(file.toString()));
        }
        //get all the details
        Map columns = new HashMap();
        // The physical id is passed as a string column value to find the class's asset index in
        // DMH_BYTECODE_CLASS.
        columns.put("PHYSICAL_ID", Integer.toString(classPhysicalId.intValue()));

        try {
            return new ClassBridgeImpl(new AssetID(TablesManager.getKeyForTable("DMH_BYTECODE_CLASS"),DbUtil.getAssetIndex(columns, "DMH_BYTECODE_CLASS")));
        }
        catch (AssetLocatorException e) {
            // Persistency and SQL failures both produce the same not-found message, with the cause
            // attached.
            throw new AssetNotFoundException(MsgMgr.dmh5951e(file.toString()), e);
        }
        catch (SQLException e) {
            throw new AssetNotFoundException(MsgMgr.dmh5951e(file.toString()), e);
        }
    }
    
    
    
	
	/**
	 * Returns the class loading information built from the configured classpath.
	 * 
	 * @return ClassLoaderInfo	The class loading information.
	 * @see com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ServerBridge#getSystemClassLoader()
	 */
	public Scope.ClassLoaderInfo getSystemClassLoader() {
		return classLoader;
	}
	
    /**
     * Creates an EAR bridge for each of the given EAR asset IDs
     * @param earFiles2 a map of all the ear asset IDs relevant to the crawl root of the current processing units
     * @throws Exception
     */
    private void fillEarBridgeObjects(Map earFiles2) throws Exception {
        // One EAR bridge is made per map value, and the keys (physical ids) are ignored. The
        // values must be Integer, or the cast fails. If two physical ids map to the same asset id,
        // two bridges are created for it.
        earBridges = new LinkedList();
        Iterator iter = earFiles2.values().iterator();
        while(iter.hasNext()) {
            Integer assetId = (Integer)iter.next();
            earBridges.add(
                    new EarBridgeImpl(
                            new ResourceIdentifierImpl(
                                    TablesManager.getKeyForTable("DMH_EAR"),
                                    assetId.intValue()
                            )
                    )
            );
        }
    }

	
	/**
	 * Returns the server visibility taken from the runtime configuration.
	 * @see com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge#getServerVisibility()
	 */
	public Was4ServerBridge.ModuleVisibility getServerVisibility() {
		return serverVisibility;
	}
	
	/** 
	 * From this object you can always know your wasversion explicitly
	 * by referring a field, and not use instanceof
	 * @return The wasVersion of underlying implementation
	 * @see com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge#getWasVersion()
	 */
	public final int getWasVersion()
	{	
	    // This is fixed at 4 and final, so callers can branch on the version without using
	    // instanceof.
	    return 4;
	}

}
