package com.ibm.assetlocator.pp.javaProcessor.bridge;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.ModuleBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopeGeneratorException;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGenerator;
import com.ibm.assetlocator.javaProcessor.engine.scopesGenerator.ScopesGeneratorImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.classloaders.ManifestClasspathUtil;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.scopesGenerator.J2eeScope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is the base class for the various J2EE scope generation strategies, 
 * namely, ModuleScopeGenerator, ApplicationScopeGenerator, ...<br><br>
 * 
 * It will build the various class loaders (represented by ClassLoaderInfo objects)
 * that correspond to bottom-CL ("application CL") of the scope and then create
 * the scope based on those passed class loaders. 
 * 
 * @see com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.ModuleScopeGenerator
 * @see com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.ApplicationScopeGenerator
 */
public abstract class J2eeScopeGeneratorImpl extends ScopesGeneratorImpl
{
	/**
	 * Appended after the WAR name in getWarClassPath. These suffixes always use backslashes,
	 * whatever File.separator is.
	 */
	protected static final String warSuffixClasses	= "\\WEB-INF\\classes";
	protected static final String warSuffixLib		= "\\WEB-INF\\lib";
	
	/**
	 * Null means initEarInfo has not run yet; once set it is reused on every later call.
	 */
	protected Collection/*<EarOnServer>*/ earsOnServer = null;
	/**
	 * Built lazily by createScope. The same single-element set is then passed to every scope.
	 */
	protected Set/*<Export>*/ exports;
	

	public J2eeScopeGeneratorImpl(J2eeServerBridge server, Services services)
	{
		super(server, services);
	}


	/**
	 * @see ScopesGenerator#generateScopes()
	 */
	public ScopesGenerator.ScopesIterator generateScopes() throws ScopeGeneratorException
	{
		// Must run first, because createApplicationCLs iterates earsOnServer.
		initEarInfo();
		Scope.ClassLoaderInfo systemCL = generateSystemClassLoaderInfos();
		Collection classloaders = createApplicationCLs(systemCL);
		// Scopes go into a HashSet, so bottom loaders that yield equal scopes are kept once.
		Set scopes = new HashSet(classloaders.size() + 1);
		Iterator iter = classloaders.iterator();
		for(; iter.hasNext();)
		{
			Scope.ClassLoaderInfo cl = (Scope.ClassLoaderInfo)iter.next();
			Scope scope = createScope(cl);
			scopes.add(scope);
		}
		return new ScopesIteratorImpl(scopes);
	}

	
	/**
	 * Creates the bottom-most ClassLoaders and in case of isolated WARs also the 
	 * WAR ClassLoaders. This method assumes that <code>initEarInfo</code> have 
	 * already been called. It also assumes that <code>systemCL</code> won't have 
	 * any more classpath be added later on, that is, we'll practically have a bottom CL
	 * directly after the system CL.
	 * 
	 * <p>
	 * The nature of these class loaders will depend on the current application policy.
	 * </p>
	 * 
	 * @param systemCL
	 * @return a Collection of bottom Application ClassLoaderInfo.
	 */
	protected Collection/*<ClassLoaderInfo>*/ createApplicationCLs(Scope.ClassLoaderInfo systemCL) 
	{
		// True gives each EAR its own application loader; false puts every EAR onto one shared
		// loader.
		if(getApplicationIsolationPolicy())
			return createIsolatedApplicationCLs(systemCL);
		else
			return createUnitedApplicationCLs(systemCL);
	}
	
	
	/**
	 * Creates the app class loaders when in united policy. In this method we'll use
	 * only one app class loader and, for EARs with isolated WARs, a web-module class
	 * loader for each war.
	 * 
	 * @param systemCL
	 * @return a Collection of bottom Application ClassLoaderInfo.
	 */
	protected Collection/*<ClassLoaderInfo>*/ createUnitedApplicationCLs(Scope.ClassLoaderInfo systemCL)
	{
		Collection/*<ClassLoaderInfo>*/ webModuleCLs = new ArrayList();
		boolean serverDelegationMode = this.getServerDelegationMode();
        // This one loader serves all EARs. Each EAR's classpath is appended to it in turn, in
        // earsOnServer iteration order.
        Scope.ClassLoaderInfo applicationCL = ScopeFactory.createClassLoaderInfo(systemCL, serverDelegationMode);
		for (Iterator earIter = earsOnServer.iterator(); earIter.hasNext();)
		{
			EarOnServer ear = (EarOnServer) earIter.next();
			String earCP = buildEarClasspath(ear);
			try
			{
                // If this fails, the EAR is logged and its WARs are skipped. Earlier EARs already
                // added to the shared loader stay.
                applicationCL.addToClassPath(earCP, true, true);
			}
			catch (JavaProcessorException e)
			{
				LoggerMgr.getMainLogger().logErr(2, e);
				LoggerMgr.getMainLogger().log(2, MsgMgr.dmh7617e(ear.getEarLocation()));
				continue;
			}
			webModuleCLs.addAll(createWebModulesForEar(ear, applicationCL));
		}
		// With no isolated WARs anywhere, the shared loader is the only bottom. Otherwise only the
		// WAR loaders are returned; the shared loader is still their parent, so classes of EARs
		// with united WARs stay visible.
		if(webModuleCLs.isEmpty())
			return Collections.singletonList(applicationCL);
		else
			return webModuleCLs;
	}
	
	
	/**
	 * Creates the app class loaders when in isolated policy. In this method we'll create the same 
	 * amount of app class loaders as the EARs.
	 * 
	 * @param systemCL
	 * @return a Collection of bottom Application ClassLoaderInfo.
	 */
	protected Collection/*<ClassLoaderInfo>*/ createIsolatedApplicationCLs(Scope.ClassLoaderInfo systemCL)
	{
		Collection classloaders = new ArrayList();
		for (Iterator earIter = earsOnServer.iterator(); earIter.hasNext();)
		{
			EarOnServer ear = (EarOnServer) earIter.next();
			String earCP = buildEarClasspath(ear);
			boolean earDelegationMode = getEarDelegationMode(ear.getEarBridge());
			// Stays null only when creation fails, and that path always continues, so it is never
			// added as null.
			Scope.ClassLoaderInfo applicationCL = null;
			try
			{
                applicationCL = ScopeFactory.createClassLoaderInfo(earCP, systemCL, earDelegationMode);
			}
			catch (JavaProcessorException e)
			{
				LoggerMgr.getMainLogger().logErr(2, e);
				LoggerMgr.getMainLogger().log(2, MsgMgr.dmh7617e(ear.getEarLocation()));
				continue;
			}
			Collection webModuleCLs = createWebModulesForEar(ear, applicationCL);
			// An empty list means united WARs were merged into applicationCL, or no WAR produced a
			// loader. The EAR loader then is the bottom.
			if (webModuleCLs.isEmpty())
			{
				classloaders.add(applicationCL);
			}
			else
			{
				classloaders.addAll(webModuleCLs);
			}
		}
		return classloaders;
	}
	
	
	/**
	 * Builds the classpath for the app class loader of an EAR. The main purpose of
	 * this method is help the Classpath Analyzer, so it will be able to know that 
	 * an EAR can use classes from its modules (for example, if an EJB-JAR is located 
	 * under the EAR a class in a WAR inside that EAR can use classes from the EJB-JAR).
	 * 
	 * @param ear The EAR to be built. This object holds pointers to all the EJB-JARs and 
	 * 			WARs to be considered for the building of the classpath.
	 * @return a String representing the classpath for the EAR's app class loader.
	 */
	protected String buildEarClasspath(EarOnServer ear)
	{
		/*	this code will build a list of all the ejb-jars in the ear, find their 
		 *	dependencies, and build a classpath accordingly (no wars needs to be added 
		 *	as long these wars are being considered as equal JARs)
		 */
		StringBuffer earCP = new StringBuffer();
		// EJB-JARs come from a HashSet, so the order of their entries in the result is
		// unspecified. An EAR without EJB-JARs yields "".
		Collection ejbJars = ear.getEjbJars();
		for (Iterator ejbIter = ejbJars.iterator(); ejbIter.hasNext();)
		{
			EarBridge.EjbJarBridge ejbJar = (EarBridge.EjbJarBridge) ejbIter.next();
			String ejbJarName = getModuleFileName(ejbJar);
			// The name could not be resolved; getModuleFileName has already logged it.
			if(ejbJarName == null)
				continue;
			String ejbCP = ManifestClasspathUtil.getModuleDependencies(ear.getEarLocation(), ejbJarName);
			if (ejbCP != null)
			{
				// Appended as returned, with no separator added here.
				earCP.append(ejbCP);
			}
		}
		return earCP.toString();
	}
	

	/**
	 * Given an EAR object creates all the web module class loaders of that EAR
	 * (if all the wars have separate class loaders) or returns an empty list
	 * (if the class loaders can be created later on). 
	 * 
	 * @param ear The EAR to be built. This object holds pointers to all the EJB-JARs and 
	 * 			WARs to be considered for the building of the classpath.
	 * @param applicationCL The EAR's bottom application class loader from which all the web classloaders will
	 * 			derive.
	 * @return a Collection of ClassLoaderInfos
	 */
	protected Collection/*<ClassLoaderInfo>*/ createWebModulesForEar(EarOnServer ear, Scope.ClassLoaderInfo applicationCL)
	{
		// The policy is queried again here rather than read from EarOnServer.
		if(getWarIsolationPolicy(ear.getEarBridge()))
		{
			return createIsolatedWebModuleCLs(applicationCL, ear.getEarLocation(), ear.getWars());
		}
		else
		{
			// This adds the WARs' paths to applicationCL itself. The empty list tells callers to
			// use applicationCL as the bottom loader.
			createUnitedWebModules(applicationCL, ear.getEarLocation(), ear.getWars());
			return Collections.EMPTY_LIST;
		}
	}
	
	
	/**
	 * Creates all of the web modules together with the EAR application class loader (in non-isolated
	 * mode).
	 * NOTE: This method does not return a Collection because we don't want to create the 
	 * WAR level class loaders yet, so we are actually only adding more JARs to the EAR class loader
	 * (so it can reference classes as if everything was under the same Jarl-CP). 
	 * 
	 * @param applicationCL The EAR's class loader. We will add the WARs JARs to this bottom-most 
	 * 		application class loader of the EAR.
	 * @param earLocation The location of the EAR on the local machine. This is used to find the
	 * 		EAR's ManifestClasspath and knowing the full location of the JARs to put in the JARL.
	 * @param webModules a Collection of all the WAR bridges this EAR contains.
	 */
	protected void createUnitedWebModules(Scope.ClassLoaderInfo applicationCL, String earLocation, Collection/*<WarBridge>*/ webModules)
	{
		for (Iterator iter = webModules.iterator(); iter.hasNext();)
		{
			EarBridge.WarBridge war = (EarBridge.WarBridge) iter.next();
			String warName = getModuleFileName(war);
			if(warName == null)
			{
				continue;
			}

			// When no dependencies are found, the WAR's own classes and lib directories are
			// skipped too.
			String warDependencies = ManifestClasspathUtil.getModuleDependencies(earLocation, warName);
			if(warDependencies == null)
			{
				continue;
			}

			try
			{
				// Dependencies are added before the WAR's own directories. If the second call
				// fails, the first one's entries remain on the loader.
				applicationCL.addToClassPath(warDependencies, true, true);
				applicationCL.addToClassPath(getWarClassPath(earLocation, warName), true, true);
			}
			catch (JavaProcessorException e)
			{
				logger.log(2, MsgMgr.dmh7260e(earLocation + '/' + warName));
			}
		}
	}
	
	
	/**
	 * Creates all of the web modules in "isolated" mode. Each WAR will get it's own class loader
	 * and the parent will be the application CL.
	 * 
	 * @param applicationCL The EAR's class loader. We will add the WARs JARs to this bottom-most 
	 * 		application class loader of the EAR.
	 * @param earLocation The location of the EAR on the local machine. This is used to find the
	 * 		EAR's ManifestClasspath and knowing the full location of the JARs to put in the JARL.
	 * @param webModules a Collection of all the WAR bridges this EAR contains.
	 * @return a Collection of ClassLoaderInfos wrapping each WAR's class loader
	 */
	protected Collection/*<ClassLoaderInfo>*/ createIsolatedWebModuleCLs(Scope.ClassLoaderInfo applicationCL, String earLocation, Collection/*<WarBridge>*/ webModules)
	{
		Collection/*<ClassLoaderInfo>*/ webCLs = new ArrayList(webModules.size());
		for(Iterator iter = webModules.iterator(); iter.hasNext();)
		{
			EarBridge.WarBridge war = (EarBridge.WarBridge) iter.next();
			String warName = getModuleFileName(war);
			if(warName == null)
			{
				continue;
			}
			// As in the united case, null dependencies drop the whole WAR.
			String warDependencies = ManifestClasspathUtil.getModuleDependencies(earLocation, warName);
			if(warDependencies == null)
			{
				continue;
			}

			try
			{
                // Dependencies go on the shared EAR loader, not the WAR loader, so every WAR of
                // the EAR can see them. If creating the WAR loader then fails, they stay on the
                // EAR loader with no WAR loader added.
                applicationCL.addToClassPath(warDependencies, true, true);
				boolean warDelegationMode = getWarDelegationMode(war);
                // Only the WAR's classes and lib directories belong to its own loader; its parent
                // is the EAR loader.
                Scope.ClassLoaderInfo webCL = ScopeFactory.createClassLoaderInfo(getWarClassPath(earLocation, warName), applicationCL, warDelegationMode);
				webCLs.add(webCL);
			} catch (JavaProcessorException e)
			{
				logger.logErr(2, e);
				logger.log(2, MsgMgr.dmh7260e(earLocation + File.separatorChar + warName));
			}
		}
		return webCLs;
	}
	
	
	
	/**
	 * Initializes earsOnServer with the EJB-JARs and WARs of the EARs that are
	 * on the server.
	 * 
	 * @throws ScopeGeneratorException
	 */
	protected void initEarInfo() throws ScopeGeneratorException
	{
		// Computed once per generator; later calls keep the first result.
		if (earsOnServer != null)
		{
			return;
		}
		Map earMapping = new HashMap();
		J2eeServerBridge server = (J2eeServerBridge) serverBridge;
		EarBridge.WarBridge[] wars;
		EarBridge.EjbJarBridge[] ejbJars;
		try
		{
			wars = server.getWars();
			ejbJars = server.getEjbJars();
		} catch (JavaProcessorException e)
		{
			throw new ScopeGeneratorException(e);
		}
		// Modules are grouped by their parent EAR. An EAR with no WAR or EJB-JAR on the server
		// never gets an entry.
		for (int warIndex = 0; warIndex < wars.length; warIndex++)
		{
			EarBridge ear = wars[warIndex].getParentEar();
			EarOnServer earInfo = getEarInfo(earMapping, ear);
			earInfo.addWar(wars[warIndex]);
		}
		for (int ejbJarIndex = 0; ejbJarIndex < ejbJars.length; ejbJarIndex++)
		{
			EarBridge ear = ejbJars[ejbJarIndex].getParentEar();
			EarOnServer earInfo = getEarInfo(earMapping, ear);
			earInfo.addEjbJar(ejbJars[ejbJarIndex]);
		}
		// This is a live view of earMapping, which nothing modifies afterwards.
		earsOnServer = earMapping.values();
	}

	
	/**
	 * Constructs a new Data Structure for a given EAR, or returns a pre-Existing one.
	 * 
	 * @param earMap The Map currently holding the EarOnServer objects 
	 * 			according to the EAR's Location.
	 * @param ear The EAR bridge to be queried
	 * @return a pre-Existing EarOnServer object fr the EAR, or a new one if no existing one was found.
	 * 			(in the later case a new object was inserted to the Map).
	 */
	protected EarOnServer getEarInfo(Map earMap, EarBridge ear)
	{
		// Keyed by location. Bridges with equal locations share one entry, and the first bridge
		// seen is the one kept.
		EarOnServer info = (EarOnServer) earMap.get(ear.getLocation());
		if (info == null)
		{
			// The WAR isolation policy is evaluated once, when the EAR is first seen.
			info = new EarOnServer(ear, getWarIsolationPolicy(ear));
			earMap.put(ear.getLocation(), info);
		}
		return info;
	}
	
	
	
	/**
	 * Returns the WARs classpath. This is only the WARs classpath without it's dependencies
	 * (dependencies are based on the classpath of the EAR in which the WAR belongs to).
	 * 
	 * @param earLocation The location of the ear on the local machine
	 * @param warName The name of the WAR (in respect to the EAR it belongs to)
	 * @return the WAR's classes and lib directories, each followed by ';'
	 */
	protected static String getWarClassPath(String earLocation, String warName)
	{
		StringBuffer path = new StringBuffer();
		// Example: earLocation "C:\apps\a.ear", warName "w.war" and separator "\" give
		// "C:\apps\a.ear\w.war\WEB-INF\classes;C:\apps\a.ear\w.war\WEB-INF\lib;". The ';' is
		// hard-coded.
		path.append(earLocation).append(File.separator).append(warName).append(warSuffixClasses).append(";");
		path.append(earLocation).append(File.separator).append(warName).append(warSuffixLib).append(";");
		return path.toString();
	}
	
	
	/******************************************************************************************
	 * 
	 * 								abstract methods
	 *
	 ******************************************************************************************/
	
	protected abstract boolean getServerDelegationMode();
	
	/**
	 * True selects createIsolatedApplicationCLs, one loader per EAR.
	 */
	protected abstract boolean getApplicationIsolationPolicy();
	
	protected abstract boolean getEarDelegationMode(EarBridge ear);
	
	/**
	 * True gives each WAR of the EAR its own loader under the EAR loader.
	 */
	protected abstract boolean getWarIsolationPolicy(EarBridge ear);
	
	protected abstract boolean getWarDelegationMode(EarBridge.WarBridge war);
	

	/**
	 * Create a new J2eeScope based on the given bottomCL.
	 * 
	 * @param bottomCL
	 * @return a new J2eeScope
	 */
	protected J2eeScope createScope(Scope.ClassLoaderInfo bottomCL)
	{
		J2eeServerBridge server = (J2eeServerBridge)serverBridge;
		// Created on first use and then shared by every scope this generator creates.
		if (exports == null)
		{
			exports = Collections.singleton(ScopeFactory.createLibraryScopeExport());
		}
		return new J2eeScope(services.getTempDirectory(), server, bottomCL, exports);
	}
	
	
	/******************************************************************************************
	 * 
	 * 								utility methods
	 *
	 ******************************************************************************************/
	
	protected String getModuleFileName(ModuleBridge module)
	{
		String fileName = null;
		try
		{
			// Null is returned when the asset is not found. Every caller skips the module in that
			// case.
			fileName = module.getFileName();
		}
		catch(AssetNotFoundException e)
		{
			logger.logErr(2, e);
			logger.log(2, MsgMgr.dmh7262e(module.getComponentIdentifier().toString()));
		}
		return fileName;
	}
	
	
	/******************************************************************************************
	 * 
	 * 								static internal classes
	 *
	 ******************************************************************************************/
	
	/**
	 * Holds a data structure of a given EAR on the server.
	 */
	protected static class EarOnServer
	{
		
		/**
		 * Modules are kept in HashSets, so adding the same bridge twice keeps one.
		 */
		private EarBridge ear;
		private Collection wars, ejbJars;
		private boolean warsIsolated;
		
		/**
		 * Creates a new EAR data structure.
		 * @param ear The EAR bridge; its location on the local machine is used for classpath resolution.
		 * @param isolatedPolicy whether the WARs of this EAR are isolated.
		 */
		EarOnServer(EarBridge ear, boolean isolatedPolicy)
		{
			this.warsIsolated = isolatedPolicy;
			this.ear = ear;
			this.wars = new HashSet();
			this.ejbJars = new HashSet();
		}

		void addWar(EarBridge.WarBridge war)
		{
			this.wars.add(war);
		}

		void addEjbJar(EarBridge.EjbJarBridge ejbJar)
		{
			this.ejbJars.add(ejbJar);
		}

		public Collection getEjbJars()
		{
			return ejbJars;
		}
		
		public Collection getWars()
		{
			return wars;
		}
		
		public boolean isWarsIsolated()
		{
			return warsIsolated;
		}
		
		public EarBridge getEarBridge()
		{
			return ear;
		}
		
		public String getEarLocation()
		{
			return ear.getLocation();
		}
	}
}
