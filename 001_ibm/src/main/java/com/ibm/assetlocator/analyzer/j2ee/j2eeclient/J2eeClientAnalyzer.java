package com.ibm.assetlocator.analyzer.j2ee.j2eeclient;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AbstractArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.j2ee.J2EEAnalyzer;
import com.ibm.assetlocator.analyzer.util.AnalyzersUtil;
import com.ibm.assetlocator.analyzer.webservices.ArchiveResourceDescriptor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tables.analyzers.webservices.WebServiceEndpointTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.client.ApplicationClient;
import com.ibm.etools.j2ee.common.EjbRef;
import com.ibm.etools.j2ee.common.EnvEntry;
import com.ibm.etools.j2ee.common.ResourceRef;
import com.ibm.etools.j2ee.commonarchivecore.ApplicationClientFile;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.File;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Analyzer for the J2EE client file.
 * It parses the deployment descriptor (application-client.xml) and the manifest to look for the following items:
 * - Display name
 * - Description
 * - Main Class
 * - EJB references, environment entries and resource references
 *
 */
public class J2eeClientAnalyzer extends J2EEAnalyzer {

	/**
	 * Archive cached across calls. A successful canAnalyze sets it, analyzeResource reuses it
	 * instead of reopening the resource, and resetState clears it. One instance therefore handles
	 * one resource at a time between resets.
	 */
	protected ApplicationClientFile clientFile = null;

	/**
	 * J2ee client analyzer constructor
	 * @param ad AnalyzerDescriptor of the analyzer
	 */
	public J2eeClientAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	public boolean isAnalyzerChangingContext() {
		// analyzeResource overrides several context entries: the resource descriptor, the
		// first-level map and the container iterator.
		return true;
	}

	/**
	 * Downloads the J2EE client file to a temp location,
	 * parses the file as a J2EE client resource
	 * and provides its contained files for the next phase of analysis.
	 * 
	 * @param resourceDesc           -the descriptor of the resource to analyze (can be both content or resource)
	 * @param context                -the analysis context in which we perform the analysis 
	 *                                    (never null)
	 * @return DataObject to add to the collection of Analyzed resources.
	 * @throws BadResourceException  if the resource cannot be accessed
	 * @throws PersistencyHelperException 
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException, PersistencyHelperException {
		// Precondition: only Resource descriptors are accepted, because the cast below relies on
		// it.
		AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource" + resourceDesc.getClass().getName());
		Resource resource = (Resource) resourceDesc;
		File ejbFile;

		//get the J2ee Client file from the resource
		if (clientFile == null) {
			try {
				ejbFile = calculateEjbFile(resource);
				if (ejbFile instanceof ApplicationClientFile)
					clientFile = (ApplicationClientFile) ejbFile;
				else
					throw new BadResourceException(MsgMgr.dmh5097e(ejbFile.getClass().toString()));
			} catch (Exception e) {
				// Every failure here, including the non-client archive case thrown just above,
				// surfaces as a BadResourceException whose message is e.toString().
				throw new BadResourceException(e.toString());
			}
		}

		// Save the context for future use in additional analyzers
		context.setContextOverride(AbstractArchiveAnalyzer.RESOURCE_DESCR_CONTEXT, resourceDesc);
		// Create a container to hold all first level structure DO that will refer to the resource
		// and share it in the context
		context.setContextOverride(AnalyzerManager.MAP_FIRST_LEVEL_ARDO, new TreeMap());

		// The analyzed Resource Collection which will be returned from this analyzer
		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();

		//create the analyzed resource which represent the j2ee client
		J2eeClientAnalyzedResourceDO clientResource = new J2eeClientAnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
		// This only fills the DO's fields and text. Name, description and main class reach the
		// semantic features later, when updateRecord runs.
		analyzeJ2eeClientFile(clientFile, clientResource, resource, context);

		//register the new scope in the structure detection 
		registerJavaScopeSpace(context, clientResource, "J2eeClient " + clientResource.getFileName());

		analyzedResourceCollection.addAnalyzedResource(clientResource);

		//provide the iterator of contained files in the client archive to the analyzer
		//for the next phase of analysis
		context.setContextOverride(J2EEAnalyzer.J2EE_CONTAINER_ITERATOR_CONTEXT, clientFile.getFiles().iterator());

		// --- add reference to WSDD archive analysis
		ArchiveResourceDescriptor archiveResource = new ArchiveResourceDescriptor(clientFile, resourceDesc.getUniqueID(), WebServiceEndpointTable.CLIENT);
		// The WSDD follow-up analysis gets the already opened client archive, tagged as a client
		// endpoint, rather than a fresh copy of the resource.
		clientResource.addSemanticAdditionalAnalysis("WSDD", archiveResource, LinksTypes.LINK_ARCHIVE_WEBSERVICE, context);

		return analyzedResourceCollection;
	}

	/**
	 * Analyze the J2EE client descriptor
	 * 
	 * @param clientFile the J2EE client archive
	 * @param clientResource DO to through to collect J2EE client data
	 * @param resource the resource being analyzed
	 * @param context the context containg all relevant informations
	 *        about the client application
	 */
	protected void analyzeJ2eeClientFile(ApplicationClientFile clientFile, J2eeClientAnalyzedResourceDO clientResource, Resource resource, AnalysisContext context) throws BadResourceException, PersistencyHelperException {

		// The deployment descriptor and the manifest are used without null checks, so both must be
		// present.
		ApplicationClient clientDD = clientFile.getDeploymentDescriptor();

		// get main class  	
		String mainClass = null;
		// Without a Main-Class entry the field keeps its "" default.
		if ((mainClass = clientFile.getManifest().getMainClass()) != null) {
			clientResource.mainClass = mainClass;
		}

		// A missing display name or description keeps the "" default, and updateRecord then leaves
		// the resource name unchanged.
		if (clientDD.getDisplayName() != null) {
			clientResource.name = clientDD.getDisplayName();
		}
		if (clientDD.getDescription() != null) {
			clientResource.description = clientDD.getDescription();
		}

		// Each helper also appends reference descriptions to the DO text. The order here (EJB
		// refs, env entries, resource refs) fixes the order of that text.
		List[] ejbRef = getEJBRefInfo(clientDD, clientResource);
		List[] envEntry = getEnvEntryInfo(clientDD, clientResource);
		List[] resourceRef = getResourceRefInfo(clientDD, clientResource);

		//store ResourceRef info
		Hashtable htInfo = new Hashtable();
		// The lists are parallel: index i of RESOURCE_REF_NAME and RESOURCE_REF_TYPE describe the
		// same reference. Two resource refs give two two-element lists, and none give two empty
		// lists.
		htInfo.put("RESOURCE_REF_NAME", resourceRef[0]);
		htInfo.put("RESOURCE_REF_TYPE", resourceRef[1]);
		clientResource.setExternalSemanticFeature("DMH_JC_RSRC_REFS", htInfo);

		//store EnvEntry into the ResourceDO Semantic DO		
		htInfo = new Hashtable();
		htInfo.put("ENV_ENTRY_NAME", envEntry[0]);
		htInfo.put("ENV_ENTRY_VALUE", envEntry[1]);
		clientResource.setExternalSemanticFeature("DMH_JC_ENV_ENTRYS", htInfo);

		//store EJBRef info
		htInfo = new Hashtable();
		// The indexes follow getEJBRefInfo's layout, where 2 holds homes and 3 holds remotes. This
		// differs from the order the lists are created in, so keep the two in step.
		htInfo.put("EJB_REF_NAME", ejbRef[0]);
		htInfo.put("EJB_REF_TYPE", ejbRef[1]);
		htInfo.put("EJB_REF_HOME", ejbRef[2]);
		htInfo.put("EJB_REF_REMOTE", ejbRef[3]);
		htInfo.put("EJB_REF_LINK", ejbRef[4]);
		clientResource.setExternalSemanticFeature("DMH_JC_REF_NHRTL", htInfo);

	}

	/**
	 * Overloads the default implementation.
	 * Indicates whether this analyzer can analyze the resource granted by the uri.
	 * @param resource            - the resource to test
	 * @return                    true if this resource can be analyzed by the current analyzer
	 */
	public boolean canAnalyze(FileDescriptor resource) {
		// As a side effect, a client archive is cached in clientFile for analyzeResource. A
		// failure or a non-client archive returns false and leaves any earlier cached value in
		// place.
		File ejbFile = null;
		try {
			ejbFile = calculateEjbFile(resource);
		} catch (Exception e) {
			logErr(e);
			return false;
		}
		if (ejbFile instanceof ApplicationClientFile) {
			clientFile = (ApplicationClientFile) ejbFile;
			return true;
		}

		// Not a client archive: release it and its temp copy.
		((Archive) ejbFile).close();
		new java.io.File(ejbFile.getURI()).delete();
		return false;
	}

	public void resetState() {
		// Must run between resources; otherwise analyzeResource reuses the previous resource's
		// archive.
		clientFile = null;
	}

	/**
	 * Download the EJB jar file to temp space, and open it and return the ejb jar file object
	 * @param resource - resource to download
	 * @return - filled jar file fileObject 
	 * @throws Exception
	 */
	protected File calculateEjbFile(FileDescriptor resource) throws Exception {
		// Both failure paths throw a plain Exception whose message is "CANT_CREATE_EJBJAR_FILE"
		// directly followed by the cause's toString, with no separator. The temp copy always gets
		// a ".jar" suffix.
		java.io.File ejbJarTempFile = null;
		File ejbFile = null;
		try {
			ejbJarTempFile = AnalyzersUtil.createTempFile(resource, ".jar");
		} catch (Exception e) {
			throw new Exception("CANT_CREATE_EJBJAR_FILE" + e.toString());
		}
		try {
			ejbFile = AnalyzersUtil.createArchiveFile(ejbJarTempFile);
		} catch (Exception e) {
			throw new Exception("CANT_CREATE_EJBJAR_FILE" + e.toString());
		}
		return ejbFile;
	}

	protected short getSubType(String pathName) {
		// Paths are matched case-insensitively against archive-relative names, so
		// "META-INF/Manifest.MF" matches. Any other path, including one with a leading slash,
		// falls back to 1301.
		if (pathName.equalsIgnoreCase("meta-inf/application-client.xml")) {
			return LinksTypes.CONTAINMENT_APPLICATION_CLIENT_XML;
		} else if (pathName.equalsIgnoreCase("meta-inf/manifest.mf")) {
			return LinksTypes.CONTAINMENT_J2EE_CLIENT_METAINF;
		} else // don't know what type is it.
			return LinksTypes.CONTAINMENT_File;
	}

	/**
	 * Extracts the EJB Ref info from the deployment descriptor structure representation
	 * and store in into a list
	 * @param clientDD - Deployment descriptor structure representation
	 * @return The EJB Ref info data
	 */
	// For J2EE Client Analysis
	private List[] getEJBRefInfo(ApplicationClient clientDD, J2eeClientAnalyzedResourceDO clientResource) {
		int j;
		// The loop runs size() times over a separately obtained iterator, so the reference list
		// must not change in between.
		int count = clientDD.getEjbReferences().size();
		Iterator resourceRefsIterator = clientDD.getEjbReferences().iterator();

		List lNames = new LinkedList(); //names.
		List lType = new LinkedList(); //types.
		List lRemotes = new LinkedList(); //remotes.
		List lHomes = new LinkedList(); //homes.
		List lLinks = new LinkedList(); //links.    

		// Fixed index layout: 0 names, 1 types, 2 homes, 3 remotes, 4 links. analyzeJ2eeClientFile
		// reads the lists by these indexes, and each list holds one entry per reference.
		List[] resArray = new List[5];

		resArray[0] = lNames;
		resArray[1] = lType;
		resArray[2] = lHomes;
		resArray[3] = lRemotes;
		resArray[4] = lLinks;

		EjbRef ref = null;
		for (j = 0; j < count; j++) {
			ref = (EjbRef) resourceRefsIterator.next();
			lNames.add(ref.getName());
			// The type is stored as the Integer value of the EJB reference type, not as its name.
			lType.add(new Integer(ref.getType().getValue()));
			lRemotes.add(ref.getRemote());
			lHomes.add(ref.getHome());
			// A missing link is stored as "-". Name, remote and home are added exactly as
			// returned.
			lLinks.add(ref.getLink() == null ? "-" : ref.getLink());

			// add the description text:
			clientResource.addText(ref.getDescription());
		}

		return resArray;
	}

	/**
	 * Extracts the environment entry from the deployment descriptor structure representation
	 * and store in into a list
	 * @param clientDD - Deployment descriptor structure representation
	 * @return The EJB environment entry data
	 */
	// For J2EE client Analysis
	private List[] getEnvEntryInfo(ApplicationClient clientDD, J2eeClientAnalyzedResourceDO clientResource) {
		int j;
		int count = clientDD.getEnvironmentProps().size();
		//name,description,value,reference
		Iterator resourceRefsIterator = clientDD.getEnvironmentProps().iterator();

		List lNames = new LinkedList(); //names.    
		List lValues = new LinkedList(); //values.    

		// Layout: 0 names, 1 values, parallel by index, with one entry per environment entry.
		List[] resArray = new List[2];

		resArray[0] = lNames;
		resArray[1] = lValues;

		EnvEntry entry = null;

		for (j = 0; j < count; j++) {
			entry = (EnvEntry) resourceRefsIterator.next();
			lNames.add(entry.getName());
			lValues.add(entry.getValue());

			// add the description text:
			clientResource.addText(entry.getDescription());
		}

		return resArray;
	}

	/**
	 * Extracts the resource reference from the deployment descriptor structure representation
	 * and store in into a list
	 * @param clientDD - Deployment descriptor structure representation
	 * @return The EJB resource reference data
	 */
	// For J2EE client Analysis
	private List[] getResourceRefInfo(ApplicationClient clientDD, J2eeClientAnalyzedResourceDO clientResource) {
		int j;
		int count = clientDD.getResourceRefs().size();
		//name,description,value,reference
		Iterator resourceRefsIterator = clientDD.getResourceRefs().iterator();

		List lNames = new LinkedList(); //names.    
		List lTypes = new LinkedList(); //types.    

		// Layout: 0 names, 1 types, parallel by index, with one entry per resource reference.
		List[] resArray = new List[2];

		resArray[0] = lNames;
		resArray[1] = lTypes;

		ResourceRef entry = null;

		for (j = 0; j < count; j++) {
			entry = (ResourceRef) resourceRefsIterator.next();
			lNames.add(entry.getName());
			lTypes.add(entry.getType());

			// add the description text:
			clientResource.addText(entry.getDescription());
		}

		return resArray;
	}
}
