package com.ibm.assetlocator.analyzer.j2ee.rar;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AbstractArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.j2ee.J2EEAnalyzer;
import com.ibm.assetlocator.analyzer.util.AnalyzersUtil;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tables.analyzers.rar.RarTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.File;
import com.ibm.etools.j2ee.commonarchivecore.RARFile;
import com.ibm.etools.jca.ConfigProperty;
import com.ibm.etools.jca.Connector;
import com.ibm.etools.jca.License;
import com.ibm.etools.jca.ResourceAdapter;
import com.ibm.etools.jca.TransactionSupportKind;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * RarAnalyzer analyzes the RarFile file.
 * It parses the deployment descriptor (ra.xml) to look for the connector
 * and resource adapter information and the configuration properties.
 *
 */
public class RarAnalyzer extends J2EEAnalyzer {

	public RarAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	/**
	 * Indicates whether this analyzer can analyze the uri resource.
	 * @param resource            - the resource to test
	 * @return                    true if this resource can be analyzed by the current analyzer
	 */
	public boolean canAnalyze(FileDescriptor resource) {
		// Any failure to copy or open the resource counts as "cannot analyze". Nothing is logged
		// and no state is kept between calls.
		File rarFile = null;
		try {
			rarFile = buildRarFile(resource);
		} catch (Exception e) {
			return false;
		}
		if (rarFile.isRARFile()) {
			RARFile rarRarFile = (RARFile) rarFile;
			return true;
		} else
			return false;
	}

	/**
	 * Download the RarFile file to temp space, and open it and return the RarFile file object
	 * @param resource - resource to download
	 * @return - filled rarFile fileObject 
	 * @throws Exception
	 */
	protected File buildRarFile(FileDescriptor resource) throws Exception {
		java.io.File rarTempFile = null;
		// Unlike calculateEjbFile, failures propagate unwrapped. This copy uses a ".jar" suffix,
		// while analyzeResource makes its own copy with ".rar".
		rarTempFile = AnalyzersUtil.createTempFile(resource, ".jar");
		return AnalyzersUtil.createArchiveFile(rarTempFile);
	}

	/**
	 * analyzeResource overrides the resource descriptor, the first-level map and the container
	 * iterator in the context.
	 */
	public boolean isAnalyzerChangingContext() {
		return true;
	}

	/**
	 * Analyzes the RAR file resource.
	 * 
	 * @param resourceDesc           -the descriptor of the resource to analyze (can be both content or resource)
	 * @param context                -the analysis context in which we perform the analysis 
	 *                                    (never null)
	 * @return DataObject to add to the collection of Analyzed resources.
	 * @throws BadResourceException  if the resource cannot be accessed
	 * @throws PersistencyHelperException 
	 */
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) throws BadResourceException, PersistencyHelperException {
		AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource" + resourceDesc.getClass().getName());
		Resource resource = (Resource) resourceDesc;

		// The analyzed Resource Collection which will be returned from this analyzer
		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();

		//create the analyzed resource which represent the RAR file
		AnalyzedResourceDO rarResource = new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);

		//get the Rar file from the uri
		java.io.File rarTempFile = AnalyzersUtil.createTempFile(resource, ".rar");

		// The archive is opened afresh on every call, independent of canAnalyze, so this analyzer
		// needs no reset between resources.
		Archive archive = AnalyzersUtil.createArchiveFile(rarTempFile);

		// Fail if found some archive file other then RarFile
		if (!(archive instanceof RARFile)) {
			// This check runs before any context override, so a rejected archive leaves the
			// context untouched.
			archive.close();
			rarTempFile.delete();
			throw new BadResourceException(MsgMgr.dmh5256e(archive.toString()));
		}
		RARFile rarFile = (RARFile) archive;

		// Save the context for future use in additional analyzers
		context.setContextOverride(AbstractArchiveAnalyzer.RESOURCE_DESCR_CONTEXT, resourceDesc);

		// Create a container to hold all first level structure DO that will refer to the resource
		// and share it in the context
		context.setContextOverride(AnalyzerManager.MAP_FIRST_LEVEL_ARDO, new TreeMap());

		// Descriptor values are written straight into semantic features here, not deferred to an
		// updateRecord step.
		analyzeRarFile(rarFile, rarResource, resource, context);

		//register the new scope in the structure detection 
		registerJavaScopeSpace(context, rarResource, "RAR " + rarResource.getFileName());

		analyzedResourceCollection.addAnalyzedResource(rarResource);

		//provide the iterator of contained files in the RAR to the analyzer
		//for the next phase of analysis
		context.setContextOverride(J2EEAnalyzer.J2EE_CONTAINER_ITERATOR_CONTEXT, rarFile.getFiles().iterator());

		return analyzedResourceCollection;
	}

	/**
	 * Analyze the RAR descriptor
	 * 
	 * @param rarFile the RAR archive
	 * @param rarResource DO to through to collect RAR data
	 * @param resource the resource being analyzed
	 * @param context the context containg all relevant informations
	 */
	protected void analyzeRarFile(RARFile rarFile, AnalyzedResourceDO rarResource, Resource resource, AnalysisContext context) throws BadResourceException, PersistencyHelperException {
		Connector rarDD = rarFile.getDeploymentDescriptor();

		// The display name is applied as returned, with no blank check as in the client DO.
		rarResource.setResourceName(rarDD.getDisplayName());
		rarResource.setSemanticFeature("DESCRIPTION", rarDD.getDescription());
		rarResource.setSemanticFeature("VENDOR", rarDD.getVendorName());
		rarResource.setSemanticFeature("VERSION", rarDD.getVersion());
		rarResource.setSemanticFeature("SPEC_VERSION", rarDD.getSpecVersion());
		rarResource.setSemanticFeature("EIS_TYPE", rarDD.getEisType());
		License license = rarDD.getLicense();
		// The license is used without a null check. Required maps to 1 and not required to 2,
		// never 0.
		rarResource.setSemanticFeature(
			"IS_LICENSE",
			new Integer(license.isRequired() ? 1 : 2));

		ResourceAdapter resourceAdapter = rarDD.getResourceAdapter();

		// Adapter classes
		rarResource.setSemanticFeature("MNG_CON_FACT", resourceAdapter.getManagedConnectionFactoryClass());
		rarResource.setSemanticFeature("CON_FACT_IMPL", resourceAdapter.getConnectionFactoryImplClass());
		rarResource.setSemanticFeature("CON_FACT_ITFC", resourceAdapter.getConnectionFactoryInterface());
		rarResource.setSemanticFeature("CON_IMPL", resourceAdapter.getConnectionImplClass());
		rarResource.setSemanticFeature("CON_ITFC", resourceAdapter.getConnectionInterface());

		TransactionSupportKind supportKind = resourceAdapter.getTransactionSupport();
		// TRANSACTION_SUPP is written only when the descriptor declares transaction support, so
		// otherwise the feature is absent.
		if (null != supportKind) {
			rarResource.setSemanticFeature("TRANSACTION_SUPP", new Integer(supportKind.getValue()));
		}
		// REAUTH_SUPP is always written, using RarTable's TRUE_INTEGER or FALSE_INTEGER.
		rarResource.setSemanticFeature(
			"REAUTH_SUPP",
			(resourceAdapter.isReauthenticationSupport() ? RarTable.TRUE_INTEGER : RarTable.FALSE_INTEGER));

		// Four parallel lists, where entry i of each describes the same config property. With no
		// properties, four empty lists are still stored.
		List propsNames = new LinkedList();
		List propsDescr = new LinkedList();
		List propsType = new LinkedList();
		List propsValue = new LinkedList();
		ConfigProperty configProp;
		Iterator configPropertiesIterator = resourceAdapter.getConfigProperties().iterator();
		while (configPropertiesIterator.hasNext()) {
			configProp = (ConfigProperty) configPropertiesIterator.next();
			propsNames.add(configProp.getName());
			propsDescr.add(configProp.getDescription());
			propsType.add(configProp.getType());
			propsValue.add(configProp.getValue());
		}
		Map props = new HashMap();
		props.put("PROP_NAME", propsNames);
		props.put("PROP_DESC", propsDescr);
		props.put("PROP_TYPE", propsType);
		props.put("PROP_VALUE", propsValue);

		rarResource.setExternalSemanticFeature("DMH_RAR_CFG_PROPS", props);
	}

	/**
	 * Gets the relevant AnalyzerType for the corresponding path
	 * @param pathName - the pathName of the resource (uri)
	 */
	protected short getSubType(String pathName) {
		// Matching is case-insensitive on archive-relative paths, and unknown paths fall back to
		// 1301.
		if (pathName.equalsIgnoreCase("meta-inf/ra.xml")) {
			return LinksTypes.CONTAINMENT_RA_XML;
		} else if (pathName.equalsIgnoreCase("meta-inf/manifest.mf")) {
			return LinksTypes.CONTAINMENT_RAR_METAINF;
		} else // don't know what type is it.
			return LinksTypes.CONTAINMENT_File;
	}
}
