/*
 * Analyzes one web archive. analyzeResource copies the resource to a temporary ".war" file and
 * opens it; a non-WAR archive is rejected. It then sets context overrides for child analysis, and
 * analyzeWarFile reads the deployment descriptor into a WarAnalyzedResourceDO. analyzeWarFile also
 * publishes the path, separator, taglib map, context root and URL and taglib spaces in the shared
 * AnalysisContext, and queues servlets, listeners and filters as further analyses. Afterwards the
 * archive's entry iterator goes into the context, and the archive is queued twice for web-service
 * analysis, once as server and once as client. A WAR fails if a context root or taglib space is
 * already in the context.
 */
package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AbstractArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.j2ee.J2EEAnalyzer;
import com.ibm.assetlocator.analyzer.j2ee.ResourceSpace;
import com.ibm.assetlocator.analyzer.util.AnalyzersUtil;
import com.ibm.assetlocator.analyzer.webservices.ArchiveResourceDescriptor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tablemanagers.UrlMappingManager;
import com.ibm.assetlocator.tables.FilterMapTable;
import com.ibm.assetlocator.tables.SpaceTable;
import com.ibm.assetlocator.tables.analyzers.webservices.WebServiceEndpointTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.j2ee.common.EJBLocalRef;
import com.ibm.etools.j2ee.common.EjbRef;
import com.ibm.etools.j2ee.common.EnvEntry;
import com.ibm.etools.j2ee.common.ResourceRef;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.WARFile;
import com.ibm.etools.webapplication.ErrorPage;
import com.ibm.etools.webapplication.FilterMapping;
import com.ibm.etools.webapplication.TagLibRef;
import com.ibm.etools.webapplication.WebApp;
import com.ibm.etools.webapplication.WelcomeFile;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class analyzes a WAR (web archive) file.
 */

public class WarAnalyzer extends J2EEAnalyzer {

	public WarAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}
    /**
     * Returns true because analysis writes overrides and values into the AnalysisContext shared
     * with later analyzers.
     */
    public boolean isAnalyzerChangingContext()
    {
        return true;
    }

	public AnalyzedResourceCollection analyzeResource(
		ResourceDescriptor resourceDesc,
		AnalysisContext context)
		throws
			BadResourceException,
			PersistencyHelperException {
        // Precondition for the cast below; the failure message carries the actual class name.
        AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource" + resourceDesc.getClass().getName());
		Resource resource = (Resource) resourceDesc;
		
		AnalyzedResourceCollection analyzedResourceCollection =	new AnalyzedResourceCollection();
		WarAnalyzedResourceDO    warResource =
            new WarAnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
		
		
		File tempFile = AnalyzersUtil.createTempFile(resource,".war");
		Archive warFile = AnalyzersUtil.createArchiveFile(tempFile);

        // instanceof is false for null too, so a failed open lands here; close is called only on a
        // non-null archive, and the temp file is deleted before throwing.
        if ( !(warFile instanceof WARFile))
        {
            if (warFile != null)
                warFile.close();
            tempFile.delete();
            throw new BadResourceException(MsgMgr.dmh5310e(tempFile.toString()));
        }
		
		/*
		 * Set the resource descriptor that is going to be given as we descend
		 * the war file's children to the new resource to be analyzed.
		 */
		context.setContextOverride(AbstractArchiveAnalyzer.RESOURCE_DESCR_CONTEXT, resourceDesc);
		//mapfirstlevelardo is a map containing the first level of ardos for the children of the war;
		//a tree map keeps it deterministic
		context.setContextOverride(AnalyzerManager.MAP_FIRST_LEVEL_ARDO, new TreeMap());
		// The resource's unique ID is passed as the path and later published as
		// CURRENT_WAR_PATHNAME.
		analyzeWarFile((WARFile)warFile, warResource, resource.getUniqueID(), resource, context);
	
		registerJavaScopeSpace(context,warResource, "WAR "+warResource.getFileName());

		
		analyzedResourceCollection.addAnalyzedResource(warResource);
        // Uses an override, unlike setContext, so an existing iterator under this key is replaced
        // with one over all entries of this archive.
        context.setContextOverride(J2EEAnalyzer.J2EE_CONTAINER_ITERATOR_CONTEXT, warFile.getFiles().iterator());
        
        //Create an ArchiveResourceDescriptor for the war file....
        ArchiveResourceDescriptor archiveResource = new ArchiveResourceDescriptor(warFile,resourceDesc.getUniqueID(),WebServiceEndpointTable.SERVER);
        // The same archive is queued twice with the same link type, differing only in the SERVER
        // role here and the CLIENT role below.
        warResource.addSemanticAdditionalAnalysis("WSDD", archiveResource, LinksTypes.LINK_ARCHIVE_WEBSERVICE, context);
        
        ArchiveResourceDescriptor archiveResourceClient = new ArchiveResourceDescriptor(warFile,resourceDesc.getUniqueID(),WebServiceEndpointTable.CLIENT);
        warResource.addSemanticAdditionalAnalysis("WSDD", archiveResourceClient,LinksTypes.LINK_ARCHIVE_WEBSERVICE, context);
        return analyzedResourceCollection;
	}

	protected void analyzeWarFile(WARFile warFile, WarAnalyzedResourceDO warResource, String path, Resource r, AnalysisContext context)
        throws BadResourceException, PersistencyHelperException
	{
		String pathSeparator = AnalyzersUtil.getPathSeparator(warFile);
		Short urlSpace = null;
		Short taglibSpace = null;
		
		WebApp webApp = warFile.getDeploymentDescriptor();
		
		// May be null or blank; WarAnalyzedResourceDO then keeps the inherited resource name.
		warResource.name = webApp.getDisplayName();
		warResource.description = webApp.getDescription();
		// When the element is not set explicitly, the default "false" string stays.
		if (webApp.isSetDistributable())
		{
			warResource.distributable = new Boolean(webApp.isDistributable()).toString();
		}
		
		// The welcome-file list is optional in the descriptor, so a null list adds nothing.
		if (webApp.getFileList() != null)
		{	
			Iterator wlIterator = webApp.getFileList().getFile().iterator();
			
			while (wlIterator.hasNext())
			{
				WelcomeFile wf = (WelcomeFile)wlIterator.next();	
				DbUtil.addValueSeparatedToField(warResource.welcomeFilesNames,wf.getWelcomeFile());	
			}
		}
	
		
		Iterator taglibsIte = webApp.getTagLibs().iterator();
		// Stays empty in this method; this same map instance is what gets published as
		// CURRENT_WAR_TAGLIBS.
		Map tagLibsNew = new HashMap();
		while (taglibsIte.hasNext())
		{
			TagLibRef tlr = (TagLibRef) taglibsIte.next();
			DbUtil.addValueSeparatedToField(warResource.taglibs, tlr.getTaglibLocation());
		}
		
		// setContext, unlike setContextOverride, raises AnalysisContextExistenceException when a
		// key is already present; here that is logged and turned into BadResourceException.
		try {
			context.setContext("CURRENT_WAR_PATH_SEPARATOR", pathSeparator);
			context.setContext("CURRENT_WAR_PATHNAME", path);
			context.setContext("CURRENT_WAR_TAGLIBS", tagLibsNew);

		} catch (AnalysisContextExistenceException e1) {
			this.logErr(e1);
			throw new BadResourceException(e1.getWsaaMessage(),e1);
		}
		
		
		Iterator ite = webApp.getErrorPages().iterator();
		while (ite.hasNext())
		{
			ErrorPage errorPage = (ErrorPage)ite.next();
			DbUtil.addValueSeparatedToField(warResource.errorPagesPath,errorPage.getLocation());	
		}
		
		// Each helper returns parallel lists, where index k in every list describes the k-th
		// reference, and appends each reference's description to the resource text.
		List[] ejbRefInfo = getEJBRefInfo(webApp,warResource);
		List[] ejbLocalRefInfo = getEJBRefLocalInfo(webApp,warResource);
		List[] envEntryInfo = getEnvEntryInfo(webApp,warResource);
		List[] resourceRefInfo = getResourceRefInfo(webApp,warResource);
		Hashtable commonEntry = null;
		
		// Each external feature maps column names to these parallel lists, one Hashtable per
		// feature.
		commonEntry = new Hashtable();
		commonEntry.put ("RESOURCE_REF_NAME",resourceRefInfo[0]);
		commonEntry.put ("RESOURCE_REF_TYPE",resourceRefInfo[1]);
		warResource.setExternalSemanticFeature("DMH_WAR_RSRC_REFS",commonEntry);

		commonEntry = new Hashtable();
		commonEntry.put ("ENV_ENTRY_NAME",envEntryInfo[0]);
		commonEntry.put ("ENV_ENTRY_VALUE",envEntryInfo[1]);
		warResource.setExternalSemanticFeature("DMH_WAR_ENV_ENTRYS",commonEntry);

		commonEntry = new Hashtable();
		commonEntry.put ("EJB_REF_NAME", ejbRefInfo[0]);
		commonEntry.put ("EJB_REF_TYPE",ejbRefInfo[1]);
		commonEntry.put ("EJB_REF_HOME",ejbRefInfo[2]);
		commonEntry.put ("EJB_REF_REMOTE",ejbRefInfo[3]);
		commonEntry.put ("EJB_REF_LINK",ejbRefInfo[4]);
		warResource.setExternalSemanticFeature("DMH_W_EJB_RF_NHRTL",commonEntry);

		commonEntry = new Hashtable();
		commonEntry.put ("EJB_REF_NAME", ejbLocalRefInfo[0]);
		commonEntry.put ("EJB_REF_TYPE",ejbLocalRefInfo[1]);
		commonEntry.put ("EJB_LOCAL_HOME",ejbLocalRefInfo[2]);
		commonEntry.put ("EJB_LOCAL_ITFC",ejbLocalRefInfo[3]);
		commonEntry.put ("EJB_REF_LINK",ejbLocalRefInfo[4]);
		warResource.setExternalSemanticFeature("DMH_WAR_LCL_EJBREF",commonEntry);
				
		// Only library URIs ending in "jar" or "zip" are added, each wrapped in brackets, e.g. a
		// file a.jar becomes "[a.jar]".
		Iterator i = warFile.getLibs().iterator();
		while (i.hasNext()) {
			com.ibm.etools.j2ee.commonarchivecore.File f = (com.ibm.etools.j2ee.commonarchivecore.File)i.next();
			String uri = Util.normalizePath(f.getURI());
			if (uri.endsWith("jar") || uri.endsWith("zip")) warResource.libJars.append("[" + Util.getFileFromPath(uri) + "]");
		}
		
		// A context root set under this WAR's name takes precedence and gets a leading slash if it
		// lacks one: "shop" gives "/shop", "" gives "/", and "/shop" stays unchanged.
		if(context.isExistingInContext("CONTEXT ROOT ID: "+r.getName()))
		{
			warResource.context_root = (String)context.getContext("CONTEXT ROOT ID: "+r.getName());
			if (warResource.context_root.length() == 0 || warResource.context_root.charAt(0)!='/')
				warResource.context_root = "/" + warResource.context_root;
		}
		else
		{
            //the default context root is the war name without its extension
			String warName = r.getName();
			// E.g. a resource named shop.war gives "/shop".
			warResource.context_root = "/" + Util.stripExtension(warName);
		}
		
		
	
		// Only one current context root may be in the context; finding one already set aborts this
		// WAR.
		if (context.isExistingInContext("CURRENT_CONTEXT_ROOT"))
			throw new BadResourceException(MsgMgr.dmh5312e(r.getName()));
		
		// Unlike the earlier keys, a failure here is only logged and analysis continues.
		try {
			context.setContext("CURRENT_CONTEXT_ROOT", warResource.context_root); 
		} catch (AnalysisContextExistenceException e1) {
			this.logErr(e1);
		}
		
		try {
			// With no URL space yet, a new one is allocated for this physical asset and stored as
			// an override so nested analyzers share it.
			if (!context.isExistingInContext("URLSPACE")) {
				urlSpace = new Short(ResourceSpace.getNewSpace(SpaceTable.URL_SPACE, "", warResource.getPhysicalAssetID().intValue()).getId());
				context.setContextOverride("URLSPACE", urlSpace);
				warResource.urlSpace = urlSpace.shortValue();
				//no urlspace at the entry means that we are a war in the root;
				//record it so that the ejb's that live in the war know in which case they are
				context.setContext("WAR_EAR_CONTAINMENT_TYPE", new Short(UrlMappingManager.CONTAINMENT_INSIDE_WAR_OUTSIDE_EAR));
			} else {
				//We are a war in an ear;
				//record it so that the ejb's that live in the war know in which case they are
				context.setContext("WAR_EAR_CONTAINMENT_TYPE", new Short(UrlMappingManager.CONTAINMENT_INSIDE_WAR_INSIDE_EAR));

				// Reuses the space already in the context; getContextSure is used because the key
				// was just confirmed to exist.
				urlSpace = (Short)context.getContextSure("URLSPACE");
				warResource.urlSpace = urlSpace.shortValue();		
			}
			
			// Each WAR must get its own taglib space, so an existing one aborts the analysis.
			if (context.isExistingInContext("TAGLIBSPACE")) {
				throw new BadResourceException(MsgMgr.dmh5241e());
			} else {
				taglibSpace = new Short(ResourceSpace.getNewSpace(SpaceTable.TAGLIB_SPACE, "", warResource.getPhysicalAssetID().intValue()).getId());
				context.setContext("TAGLIBSPACE", taglibSpace);
				warResource.taglibSpace = taglibSpace.shortValue();
			}
		} catch (AnalysisContextExistenceException e) {

			// Existence errors in this block are only printed; any space fields already set on
			// warResource keep their values.
			e.printStackTrace();
		}
		
// servlets
		
		ServletResourceDescriptor srd = new ServletResourceDescriptor
                (webApp.getServlets().iterator(), r.getUniqueID());

		// The descriptor wraps the servlet iterator and this WAR's unique ID, and is queued under
		// its own analyzer type with a servlet containment link.
		warResource.addSemanticAdditionalAnalysis(srd.getAnalyzerType(), srd,
			LinksTypes.CONTAINMENT_SERVLET, context );

// servlet listeners

		ServletListenerResourceDescriptor lrd = new ServletListenerResourceDescriptor
            (webApp.getListeners().iterator(), r.getUniqueID());

		warResource.addSemanticAdditionalAnalysis(lrd.getAnalyzerType(), lrd,
			LinksTypes.CONTAINMENT_LISTENER, context );

// filters
		Iterator fmapsIte = webApp.getFilterMappings().iterator();
		Map fmaps = new HashMap();
		while (fmapsIte.hasNext())
		{
			FilterMapping  fltrMap = 
				(FilterMapping) fmapsIte.next();
			String fName = fltrMap.getFilter().getName();
			String urlPattern = fltrMap.getUrlPattern();
			String servlet = fltrMap.getServletName();
			FilterMap fMap = null;
			// A mapping without a URL pattern is recorded as a servlet-name mapping.
			if(urlPattern == null)
			{
				fMap = new FilterMap(servlet,FilterMapTable.SERVLET_PATTERN);
			} else
			{
				fMap = new FilterMap(urlPattern,FilterMapTable.URL_PATTERN);
			}
			List subMaps = (List)fmaps.get(fName);
			if(subMaps==null)
			{
				subMaps = new LinkedList();
			}
			subMaps.add(fMap);
			// The put is needed only for a newly created list; for an existing list it stores the
			// same instance again.
			fmaps.put(fName, subMaps);
		}

		// The filter descriptor receives both the filter definitions and the grouped mappings,
		// keyed by filter name.
		FilterResourceDescriptor frd = new FilterResourceDescriptor
            (webApp.getFilters().iterator(),fmaps,r.getUniqueID());
		
		warResource.addSemanticAdditionalAnalysis(frd.getAnalyzerType(), frd,
		LinksTypes.CONTAINMENT_FILTER, context);

	}

	/**
	 * Case-insensitive match on the entry path, e.g. "WEB-INF/Web.xml" gives the web.xml type, and
	 * any unmatched path is a plain file.
	 */
	protected short getSubType(	String name) {
		
		
		if (name.equalsIgnoreCase("web-inf/web.xml"))
			return LinksTypes.CONTAINMENT_WEB_XML;
		else if (name.equalsIgnoreCase("meta-inf/manifest.mf"))
			return LinksTypes.CONTAINMENT_WAR_METAINF;
			
		return LinksTypes.CONTAINMENT_File;
	}
	
	/**
	 * The loop runs size times over the iterator, so both must come from the same unchanged list.
	 * Slots hold name, type, home, remote and link; home is stored at index 2 and remote at index
	 * 3.
	 */
	private List[] getEJBRefInfo(WebApp webApp, WarAnalyzedResourceDO warResource) {
		int size = webApp.getEjbRefs().size();
		Iterator i = webApp.getEjbRefs().iterator();
			
	   	List n = new LinkedList();
	   	List t = new LinkedList();
	   	List r = new LinkedList();
	   	List h = new LinkedList();
	   	List l = new LinkedList();
	   	
	   	List[] a = new List[5];
	   	a[0] = n; a[1] = t; a[2]= h; a[3] = r; a[4] = l;
	   	
	   	for (int j=0;j<size;j++)
	   	{
		 	EjbRef ref = (EjbRef)i.next();
		 	n.add(ref.getName());
		 	// The reference type is stored as its integer enum value, not as the enum object.
		 	t.add(new Integer(ref.getType().getValue()));
		 	r.add(ref.getRemote());
		 	h.add(ref.getHome());
		 	// A null link is stored as "-"; name, home and remote are stored as returned.
		 	l.add(ref.getLink()== null ? "-":ref.getLink());
			warResource.addText(ref.getDescription());
		}
		return a;		
	}

	/**
	 * Same five-slot layout as getEJBRefInfo, with local home at index 2 and local interface at
	 * index 3; null home, local and link values become "-".
	 */
	private List[] getEJBRefLocalInfo(WebApp webApp, WarAnalyzedResourceDO warResource) {
		int size = webApp.getEjbLocalRefs().size();
		Iterator i = webApp.getEjbLocalRefs().iterator();
			
	   	List n = new LinkedList();
	   	List t = new LinkedList();
	   	List home = new LinkedList();
	   	List local = new LinkedList();
	   	List l = new LinkedList();
	   	
	   	List[] a = new List[5];
	   	a[0] = n; a[1] = t; a[2]= home; a[3] = local; a[4] = l;
	   	
	   	for (int j=0;j<size;j++)
	   	{
		 	EJBLocalRef ref = (EJBLocalRef)i.next();
		 	n.add(ref.getName());
		 	t.add(new Integer(ref.getType().getValue()));
		 	home.add(ref.getLocalHome() == null ? "-":ref.getLocalHome());
		 	local.add(ref.getLocal() == null ? "-":ref.getLocal());
		 	l.add(ref.getLink() == null ? "-":ref.getLink());
			warResource.addText(ref.getDescription());
		}
		return a;		
	}

	/**
	 * Returns two parallel lists, names and values; null values are kept as they are.
	 */
	private List[] getEnvEntryInfo(WebApp webApp, WarAnalyzedResourceDO warResource) {
		int size = webApp.getEnvEntries().size();
		Iterator i = webApp.getEnvEntries().iterator();
		
	   	List n = new LinkedList();
	   	List v = new LinkedList();
	   	List[] a = new List[2];
	   	a[0] = n;a[1] = v;
	   	
	   	for (int j=0;j<size;j++)
	   	{
		 	EnvEntry envEntry = (EnvEntry)i.next();
		 	n.add(envEntry.getName());
		 	v.add(envEntry.getValue());
			warResource.addText(envEntry.getDescription());
		}
		return a;		
	}

	/**
	 * Fills slots 0 and 1 with reference names and type strings.
	 */
	private List[] getResourceRefInfo(WebApp webApp, WarAnalyzedResourceDO warResource) {
		int size = webApp.getResourceRefs().size();
		Iterator i = webApp.getResourceRefs().iterator();
	   
	   	List n = new LinkedList();
	   	List t = new LinkedList();
	   	
	   	List[] a = new List[3];
	   	a[0] = n; a[1] = t; 
	   	
	   	for (int j=0;j<size;j++)
	   	{
		 	ResourceRef ref = (ResourceRef)i.next();
		 	n.add(ref.getName());
		 	t.add(ref.getType());
			warResource.addText(ref.getDescription());
		}
		return a;		
	}
	
}
