package com.ibm.assetlocator.crawler;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.IScanRootQueueManager;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.ResourceExtractable;
import com.ibm.assetlocator.ScanRootQueueManager;
import com.ibm.assetlocator.SignalManager;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.ActivityLogDO;
import com.ibm.assetlocator.crawler.persistencyObjects.ContainerResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerInstanceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.DeleteVisitor;
import com.ibm.assetlocator.crawler.persistencyObjects.ExtractableFileResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.FileResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.CrawlerOperations;
import com.ibm.assetlocator.crawler2analyzer.IDsMapping;
import com.ibm.assetlocator.extractor.ExtractedResource;
import com.ibm.assetlocator.extractor.ExtractedResourceComposer;
import com.ibm.assetlocator.gui.AssetLocatorFrame;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.pp.PostProcessorManager;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.FinalResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.resource.ResourceReference;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.tables.crawler.CrawlRootTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ProcessRunResult;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.md.MdHash;
import com.ibm.assetlocator.util.mix.ZipRetrieval;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Root class of scanners "hierarchy". It handles the crawl process and does the db integration
 */
public abstract class Crawler implements CrawlerOperations, DeleteVisitor {

	protected String crawlerType = null;
	protected String crawlerName = null;
	private static Map extractorsForFileTypesMapping = null;
	protected char EXTRACTOR_SEPARATOR;

	/** CrawlerInstanceDO as stored in the DB */
	protected CrawlerInstanceDO dbResource = null;

	/** CrawlerInfo containing further information than the db datastore */
	protected CrawlerInfo ci = null;

	/** The logger to be used by the implementing class  */
	protected Logger logger = LoggerMgr.getMainLogger();

	protected static AnalyzeCriterium shouldAnalyzeCriterium = null;

	protected static final String MD_HASH_ONLY_DESC = "MD_Only";
	protected static final String TIMESTAMP_ONLY_DESC = "Timestamp_Only";
	protected static final String TIMESTAMP_AND_MD_HASH_DESC = "MD_And_Timestamp";

	protected static final String DO_TO_COMMIT = "Data Objects to be commited";
	protected static final String DO_TO_COMMIT_LEVEL = "Level of the Data Objects to be commited";
	protected static final String CONTAINER_DO_SCANNED = "Container Data Object scanned";

	public static final String ALWAYS_ANALYZE = "Always Analyze Resource";

	/**
	 * DOs are grouped by the current commit level (0 when unset), so nested analyses keep separate
	 * lists in one map. The map is created lazily on first use.
	 */
	public static void addDOtoBeCompleted(PhysicalResourceDO resourceDO, AnalysisContext context) throws AnalysisContextExistenceException {
		Map resourcesMap = (Map)context.getContext(DO_TO_COMMIT);
		if (resourcesMap == null) {
			resourcesMap = new HashMap();
			context.setContext(DO_TO_COMMIT, resourcesMap);
		}
		Integer level = getDoToCommitLevel(context);

		List resources = (List)resourcesMap.get(level);
		if (resources == null) {
			resources = new LinkedList();
			resourcesMap.put(level, resources);
		}
		resources.add(resourceDO);
	}

	private static Integer getDoToCommitLevel(AnalysisContext context) {
		Integer level = (Integer)context.getContext(DO_TO_COMMIT_LEVEL);
		if (level == null) {
			level = new Integer(0);
		}
		return level;
	}

	/**
	 * The section is loaded once and shared by all crawlers.
	 */
	protected static String getExtractorType(String ext) {
		if (extractorsForFileTypesMapping == null) {
			extractorsForFileTypesMapping = ConfigMgr.getSection("InternalConfiguration.Extractors");
		}
		return (String)extractorsForFileTypesMapping.get(ext);
	}

	protected static AnalyzeCriterium getShouldAnalyzeCriterium() {
		if (shouldAnalyzeCriterium == null) {
			// The value is cached after the first successful match, and matching ignores case. The
			// default is MD_Only. An unrecognized value leaves the field null, so the config is
			// read again on each call and shouldAnalyze falls through to its combined
			// timestamp-or-hash check.
			String shouldAnalyzeCriteriumString = ConfigMgr.get("Scanners.General.reanalyzeCriterium", MD_HASH_ONLY_DESC);
			if (shouldAnalyzeCriteriumString.equalsIgnoreCase(TIMESTAMP_ONLY_DESC)) {
				shouldAnalyzeCriterium = AnalyzeCriterium.TIMESTAMP_ONLY;
			}
			if (shouldAnalyzeCriteriumString.equalsIgnoreCase(MD_HASH_ONLY_DESC)) {
				shouldAnalyzeCriterium = AnalyzeCriterium.MD_HASH_ONLY;
			}
			if (shouldAnalyzeCriteriumString.equalsIgnoreCase(TIMESTAMP_AND_MD_HASH_DESC)) {
				shouldAnalyzeCriterium = AnalyzeCriterium.TIMESTAMP_AND_MD_HASH;
			}
			if (shouldAnalyzeCriteriumString.equalsIgnoreCase("ALWAYS_REANALYZE")) {
				shouldAnalyzeCriterium = AnalyzeCriterium.ALWAYS_REANALYZE;
			}
		}
		return shouldAnalyzeCriterium;
	}

	protected Crawler(CrawlerInfo ci) {
		this.ci = ci;
		this.dbResource = ci.getDbResource();
		this.crawlerType = ci.getType();
		this.crawlerName = ci.getName();
		// Only the first character of the configured value is used; the default is '$'.
		EXTRACTOR_SEPARATOR = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR", "$").toCharArray()[0];
	}

	/**
	 * Returns a String representation of general parameter that relates to the scanner implementation (i.e. as opposed to general
	 * parameters which relate to the scan session, etc.).<p>
	 * <b>Note:</b> This is a handy form of
	 * <pre>
	 * 	ConfigMgr.get("Scanners.crawlerName_General.parameter");
	 * </pre>
	 * @param parameter
	 * @return parameter's value
	 */
	protected String getStringParamter(String parameter) {
		// For example, crawler "FS" and parameter "depth" read "Scanners.FS_General.depth".
		return ConfigMgr.get("Scanners."+crawlerName+"_General."+parameter);
	}

	/**
	 * @see getStringParamter
	 * @param parameter
	 * @return parameter's value
	 */
	protected int getIntParamter(String parameter) {
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt(ConfigMgr.get("Scanners."+crawlerName+"_General."+parameter));
	}

	/**
	 * @see getStringParamter
	 * @param parameter
	 * @return parameter's value
	 */
	protected boolean getBooleanParamter(String parameter) {
		// Anything other than "true", ignoring case, including a missing value, gives false.
		return Boolean.valueOf(ConfigMgr.get("Scanners."+crawlerName+"_General."+parameter)).booleanValue();
	}

	public String getName() {
		return crawlerName;
	}

	/**
	 * Initializes the root resource of the crawlRoot and recursively lists its children, computing their MD hashes
	 * @param crawlRoot - the resource where the scan begins
	 * @param ctx - the current {@link AnalysisContext}
	 * @return the crawlRoot Resource whose children was filled
	 * @throws BadResourceException
	 * @throws PersistencyHelperException
	 */
	private final ResourceReference shallowScan(CrawlRootResourceDO crawlRoot, AnalysisContext ctx) throws BadResourceException, PersistencyHelperException {
		//list the scan root resource and retrieve the tree of scannable resources
		Resource rootResource = init(crawlRoot, ctx);
		AssetLocatorFrame.setCurrentActivity(i18n_Scanning + "...");
		AssetLocatorFrame.setCurrentAsset(rootResource.getDisplayName());
		crawlRecurse(crawlRoot, rootResource, 0, ctx);
		return rootResource;
	}

	/**
	 * retrieves the key for the given crawl root; the default implementation returns null
	 * @param crawlRootPath
	 * @param id
	 * @return
	 * @throws ResourceDOException
	 * @throws PersistencyHelperException
	 */
	protected Integer getKeyManager(String crawlRootPath, int id) throws ResourceDOException, PersistencyHelperException {
		// With this default, every crawl root yields null.
		return null;
	}

	/**
	 * This main method starts scanning of the crawlRoot resource
	 * @param scanRoot
	 * @throws PersistencyHelperException
	 */
	public final void scan(CrawlRootResourceDO scanRoot) throws PersistencyHelperException {

		// Each root gets a fresh context. Per-resource DB and context errors are logged here,
		// while PersistencyHelperException propagates to the caller.
		AnalysisContext context = new AnalysisContext();
		try {
			handleCrawlRoot(scanRoot, context);
		} catch (ResourceDOException e) {
			logErr(e);
		} catch (AnalysisContextExistenceException e) {
			logErr(e);
		}
	}

	private boolean handleCrawlRoot(CrawlRootResourceDO crawlRootDb, AnalysisContext context) throws ResourceDOException, PersistencyHelperException, AnalysisContextExistenceException {
		boolean success = false;
		System.err.println("Looking at "+crawlRootDb.getName());
		ConcreteScopeSpace scope_space;
		try
		{
			// Looks up the scope space defined as CRID=<crawl root id>. A BadResourceException
			// means none exists, so any entry with that definition is removed and a new one is
			// saved.
			scope_space = new JavaClassScopeSpace("CRID", "" + crawlRootDb.getId());
		} catch (BadResourceException bre) {
			// delete everything in that scopespace

			//Makes sure we aren't creating a duplicate entry:
			ConcreteScopeSpace.removeByDefinition("CRID", "" + crawlRootDb.getId());

			scope_space = new JavaClassScopeSpace("crawl-root " + crawlRootDb.getName());
			scope_space.setDefinitionFormat("CRID");
			scope_space.setDefinition("" + crawlRootDb.getId());
			scope_space.saveScopeSpace();
		}

		context.setContext("CURRENT_SCOPE_SPACE", scope_space);

		IScanRootQueueManager scanRootQueueManager = ScanRootQueueManager.getInstance();
		try {
			AssetLocatorApplication.getInstance().signalServletStartOfCrawl();

			// shallowScan must run first: it sets the MD hashes that deepScan compares against the
			// stored ones.
			ResourceReference rootRes = shallowScan(crawlRootDb, context);
			if (deepScan(crawlRootDb, rootRes, context).shouldContinueScanning()) {

				AssetLocatorApplication.getInstance().signalServletStartOfPPCrawl();

				//dealing with Scanner specific post process
				PostProcessorManager.doScannerIncrementalPPforScanRoot(crawlRootDb);
				// The status moves to 4 only from 3, and only when no non-incremental scanner
				// post-processor is configured. It is then queued for post-processing and the
				// server is signalled.
				if (!PostProcessorManager.hasNonIncrementalScannerPP() && crawlRootDb.getStatus() == CrawlRootTable.CRAWL_ROOT_STATUS_SCANNING) {
					scanRootQueueManager.insertScanRootForPP(crawlRootDb);
					crawlRootDb.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_QUEUED_FOR_POSTPROCESSING);
					crawlRootDb.setLastScanned(new Timestamp((new Date().getTime())));
					crawlRootDb.update();
					SignalManager.getInstance().signalServer();
				}
			} else {
				// deepScan reports it should not continue, for example after a stop request, so
				// the root gets status 6 instead.
				crawlRootDb.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_FINISHED);
				crawlRootDb.update();
			}

			success = true;
		} catch (BadResourceException bre) {
			logger.log(1, MsgMgr.dmh5033e(crawlRootDb.getName()));
			logErr(bre);

		} finally {
			// This also runs when a PersistencyHelperException propagates, so every failed run
			// leaves the root at status 13 before the exception leaves this method.
			if (!success) {
				crawlRootDb.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_SCAN_FAILED);
				crawlRootDb.update();
			}
		}
		// The root is written again whatever the outcome above.
		crawlRootDb.update();
		if (shouldStop()) {
			return false;
		}

		return true;
	}

	/**
	 * delete all the crawl roots in the input hash
	 * @param dbCrawlRootsHash
	 * @throws PersistencyHelperException
	 */
	protected void removeOldCrawlRoots(Map dbCrawlRootsHash) throws PersistencyHelperException {

		// go through the remaining crawl roots which are no longer in the list
		if (!shouldStop()) {
			// Removal happens only when auto-delete is enabled and no stop is pending.
			for (Iterator iter = dbCrawlRootsHash.values().iterator(); iter.hasNext();) {
				CrawlRootResourceDO deletedCrawlRoot = (CrawlRootResourceDO)iter.next();


				if (ci.isAutoDeleteEnabled()) {
					PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
					try {
						// This crawler is registered as a delete visitor only for the duration of
						// deleteResources.
						ResourceDO.addDeleteVisitor(this);
						try {
							PhysicalResourceDO.deleteResources(deletedCrawlRoot);
						} finally {
							ResourceDO.removeDeleteVisitor(this);
						}
					} catch (PersistencyHelperException e) {
						throw e;
					} catch (AssetLocatorException e) {
						// On failure the transaction is rolled back and the remaining roots are
						// left untouched for this run.
						ph.rollbackTransaction();
						//@TODO: add message
						logger.logErr(1, e);
						return;
					}

					//delete the scopespace
					ConcreteScopeSpace.removeByDefinition("CRID", "" + deletedCrawlRoot.getId());
					//delete the crawl root
					deletedCrawlRoot.delete();
				}
			}
		}
	}

	/**
	 * analyzes the provided resource and, for a collection resource, recursively its children, deleting the stored children
	 * that no longer exist
	 */
	protected ResourceAnalysisInformation deepScan(CrawlRootResourceDO crawlRoot, ResourceReference rootRes, AnalysisContext context) throws PersistencyHelperException, BadResourceException {
		if (!rootRes.isFileResource()) {
			//this is a collection resource - handle accordingly
			CollectionResource cRes = rootRes.asCollectionResource();
			// Each collection and each child gets its own clone of the context, so entries set
			// while handling one child do not leak to its siblings.
			AnalysisContext tempCtx = context.getClone();
			boolean shouldScan = internalHandleResource(crawlRoot, cRes, tempCtx);
			if (shouldStop()) {
				return new ResourceAnalysisInformation(false, null);
			}

			LifeCycleManager manager = new LifeCycleManager();

			ContainerResourceDO cDO;
			try {
				cDO = (ContainerResourceDO)tempCtx.getContextSure(CONTAINER_DO_SCANNED);
			} catch (AnalysisContextExistenceException e) {
				//not really suppose to happen
				throw new BadResourceException(e);
			}
			if (shouldScan) {


				ResourceIterator iter = cRes.getChildren();

				while ( iter.hasNext() ) {
					ResourceReference res = iter.getNextResource();
					// Children of a new collection are marked new, so doAnalyze skips the DB
					// lookup for them.
					if (cRes.isNew()) {
						res.setAsNew();
					}

					AnalysisContext innerCtx = tempCtx.getClone();
					try {
						ResourceAnalysisInformation info = deepScan(crawlRoot, res, innerCtx);
						if (!shouldStop()) {
							manager.addExisting(res, info.getResource());
						} else {
							// On stop, returning here skips deleteExtraUnder. Stored children that
							// were not visited in a partial pass are therefore not deleted.
							return info;
						}
					} catch (BadResourceException bre) {
						logger.log(1, MsgMgr.dmh5033e(res.getUniqueID()));
						logErr(bre);
					}
				}

				//we are done with the children, call post process on the unused values
				try {
					// Stored children of this container that LifeCycleManager did not see in this
					// pass are removed. The container is then marked analyzed.
					manager.deleteExtraUnder(cDO);
					cDO.setAnalyzed(true);
					cDO.update();
				} catch (ResourceDOException e) {
					throw new PersistencyHelperException(e);
				}
			}

			// When shouldScan is false, children are not visited and the container keeps its
			// stored analyzed state.
			return new ResourceAnalysisInformation(shouldScan, cDO);
		} else { //File Resource
			//we can't handle that on the current crawler, we should get a FinalResource from the get Resource method
			try {
				doLifeCycleCheck(crawlRoot, rootRes);
			} catch (ResourceDOException e1) {
				throw new BadResourceException(e1);
			}
			AnalyzedResourceCollection c = internalHandleResource(crawlRoot, rootRes.asFinalResource(), context);
			//@TODO: Find a more elegant solution		
			try {
				// The result is true only when the analyzer produced at least one resource.
				return new ResourceAnalysisInformation((c!=null) && (c.size()>0), (PhysicalResourceDO)context.getContextSure("Main Resource Crawled"));
			} catch (AnalysisContextExistenceException e) {
				//not supposed to happen
				throw new BadResourceException(e);
			}
		}
	}

	/**
	 * initializes the root resource where the scan begins - this can be a directory, a zip or a jar file
	 * @param crawlRoot
	 * @param context the current {@link AnalysisContext}
	 * @return the root resource for this {@link CrawlRootResourceDO} in this {@link Crawler}
	 * @throws BadResourceException
	 */
	public abstract Resource init(CrawlRootResourceDO crawlRoot, AnalysisContext context) throws BadResourceException;

	/**
	 * for the provided {@link CollectionResource}, this method returns a {@link ResourceIterator} to iterate though the children of
	 * this resource on the context provided. 
	 * @param startResource a {@link CollectionResource} which exposes a sub-resource
	 * @param context the current {@link AnalysisContext}
	 * @return a {@link ResourceIterator} to iterate though the children of the given {@link CollectionResource}
	 * @throws BadResourceException
	 */
	public abstract ResourceIterator list(CollectionResource startResource, AnalysisContext context) throws BadResourceException;

	/**
	 * 
	 * checks whether the scanner has reached its maximal depth
	 * @param depth
	 * @return <b>true</b> if the provided <u>depth</u> is valid for this {@link Crawler}
	 */
	protected abstract boolean isDepthOK(int depth);

	/**
	 * recursively crawls the provided starting resource until all of its children were listed (depending on this {@link Crawler}'s
	 * settings or until no children exist 
	 * for a collection resource the MD hash is computed from the MD hashes of its children and its name, for a file resource
	 * from the resource itself; the resulting hash is set on the resource
	 * @param crawlRoot
	 * @param startResource
	 * @param currentDepth
	 * @param context
	 * @throws BadResourceException
	 * @throws PersistencyHelperException
	 */
	protected final void crawlRecurse(CrawlRootResourceDO crawlRoot, ResourceReference startResource, int currentDepth, AnalysisContext context) throws BadResourceException, PersistencyHelperException {
		// This is checked once per visited node. Stopping or exceeding the depth returns before
		// setMD, so those resources keep whatever hash they had.
		pauseIfNeeded();
		if (shouldStop()) {
			return;//will generally occur, if the user stopped the analyzer
		}

		if (!isDepthOK(currentDepth)) {
			return;
		}

		// A collection's hash is built from its children's hashes in iteration order, then its own
		// name. A file's hash is built from its contents. Renaming a collection or reordering its
		// listing therefore changes its hash.
		MdHash md = null;
		try {
			md = new MdHash();
		} catch (NoSuchAlgorithmException e) {
			throw new PersistencyHelperException(e);
		}
		if (!startResource.isFileResource()) {

			//this is a collection resource - handle accordingly
			CollectionResource cResource = startResource.asCollectionResource();
			ResourceIterator iter = list(cResource,context);
			if(iter!=null) {
				while ( iter.hasNext() ) {
					Resource resource = iter.getNextResource();
					try {
						crawlRecurse(crawlRoot, resource, currentDepth+1, context);
						// A child is attached and hashed only if its own crawl succeeded. Failed
						// children are logged and left out of both the tree and the hash.
						cResource.addChild(resource);
						md.updateHash(resource.getMD());
					} catch (BadResourceException bre) {
						logger.log(1, MsgMgr.dmh5033e(resource.getUniqueID()));
						logErr(bre);
					}
				}
				// When list returns null, the name is not hashed and the hash is taken from an
				// empty digest.
				md.update(startResource.getName());
			}
		} else {

			try {
				md.update(startResource);
			} catch (IOException e) {
				throw new BadResourceException(e);
			}
		}

		// getHashAndReset leaves the digest empty, although a new MdHash is made per call anyway.
		startResource.setMD(md.getHashAndReset());

	}

	public abstract Resource getResource(URL path, CrawlRootResourceDO crawlRoot) throws AssetLocatorException;

	private ResourceExtractable getExtractor(String extension) {
		ResourceExtractable extractor = null;
		String extractorClass = getExtractorType(extension.toLowerCase());
		if (extractorClass != null){
			// Mapped names are relative to the com.ibm.assetlocator.extractor package. A class
			// that is missing or cannot be instantiated is logged and yields null.
			String extractorFullName = "com.ibm.assetlocator.extractor."+extractorClass;
			try {
				extractor = (ResourceExtractable)(Class.forName(extractorFullName).newInstance());
			} catch (ClassNotFoundException cnfe) {
				extractor = null;
				logger.log(1, MsgMgr.dmh5081e());
				logger.logErr(1, cnfe);
			} catch (InstantiationException ie) {
				extractor = null;
				logger.log(1, MsgMgr.dmh5081e());
				logger.logErr(1, ie);
			} catch (IllegalAccessException iae) {
				extractor = null;
				logger.log(1, MsgMgr.dmh5081e());
				logger.logErr(1, iae);
			}
		}
		return extractor;
	}

	/**
	 * Translates an {@link ExtractedResource} from an {@link ZipRetrieval} format to a Resource format{@link ExtractedResource} is a
	 * {@link Resource} with the following Unique Identifier scheme:<br> relative_path_to_archive' 'separator' 'relative_path_inside_archive
	 * For example javsx/rt.jar!/bin/cos.java <p>Separator is a string that when is absent from relative and absolute paths of the scanned
	 * domain
	 * @param extractableResource
	 * @param innerPath
	 * @return
	 * @throws BadResourceException
	 */
	protected Resource getExtractedResource(Resource extractableResource, String innerPath) throws BadResourceException {
		ZipRetrieval retrieval = new ZipRetrieval(EXTRACTOR_SEPARATOR);
		Resource resource = null;
		InputStream contents = null;
		InputStream entryStream = null;

		try{
			contents = extractableResource.getContentsInputStream();
			// Backslashes are turned into forward slashes, which zip entry names use.
			ZipRetrieval.ZipData data = retrieval.getResourceFromZip(contents,innerPath.replace('\\','/'));

			entryStream = data.getInputStream();
			byte[] content = getBytes(entryStream);
			Date currentDate = new Date(data.getZipEntry().getTime());
			// The unique ID is the archive ID, the separator, then the entry name. For example,
			// "lib/a.jar" with the default '$' and entry "x/A.class" gives "lib/a.jar$x/A.class".
			String currentUniqueID = extractableResource.getUniqueID() + EXTRACTOR_SEPARATOR +data.getZipEntry().getName();
			resource = new ExtractedResource(
					content,
					currentDate,
					currentUniqueID,
					extractableResource.getUniqueID(),
					data.getZipEntry().getName());
		}catch(Exception e){
			throw new BadResourceException(MsgMgr.dmh5020e(extractableResource.getUniqueID(),innerPath),e);
		} finally {
			closeQuietly(entryStream);
			closeQuietly(contents);
		}
		return resource;
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Gets the contents as byte array in the input stream
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	private byte[] getBytes(InputStream inputStream) throws IOException{
		final int BUFF_SIZE = 2048;
		ByteArrayOutputStream
		accumulator = new ByteArrayOutputStream();

		byte[] buffer = new byte[BUFF_SIZE];
		int readSize,currentSize = 0;

		// Reads until read returns -1. A zero-length read just loops.
		for ( readSize = inputStream.read(buffer,0,BUFF_SIZE); readSize>=0 ; readSize = inputStream.read(buffer,0,BUFF_SIZE) ) {
			accumulator.write(buffer,0,readSize);
			currentSize+=readSize;
		}
		return accumulator.toByteArray();
	}

	/**
	 * Builds the descriptor for the provided resource
	 * @param resource
	 * @return
	 */
	private ExtractedResource buildExtractedResources(FinalResource resource) {
		// Returns null when there is no extractor mapping for the type, when the extractor cannot
		// be created or initialized, or when reading fails. Otherwise it returns the composed
		// tree's root once the extractor reports its end with null.
		if (!isExtractable(resource)){
			return null;
		}
		logger.log(2, MsgMgr.dmh5080i(resource.getName()));
		ResourceExtractable extractor = getExtractor(resource.getContentType());
		if ( extractor!= null){
			try {
				extractor.init(resource,EXTRACTOR_SEPARATOR);
			} catch (BadResourceException bre) {
				logger.logErr(2, bre);
				logger.log(2, MsgMgr.dmh5082e());
				return null;
			}

			try{
				ExtractedResourceComposer rc = new ExtractedResourceComposer(resource);
				do{
					ExtractedResource res = extractor.nextResource();
					if ( res==null){ //res = is end of document
						return (ExtractedResource)rc.getRoot(); //therefore return the root
					} //otherwise create a tree
					// Non-collection entries that are themselves extractable are expanded
					// recursively before being added.
					if (!res.isCollection() && isExtractable(res)){
						buildExtractedResources(res);
					}
					rc.add(res);
				}
				while(true);
			}catch(BadResourceException e){
				logger.log(2, MsgMgr.dmh5083e());
				return null;
			}
		}
		return null;

	}

	/**
	 * 
	 * @param resource
	 * @return
	 */
	public static boolean isExtractable(FinalResource resource ){
		// The content type is lowercased and looked up in InternalConfiguration.Extractors. Only
		// mapped types count as extractable.
		String extension = resource.getContentType().toLowerCase();
		if ( getExtractorType(extension) == null){
			return false;
		}
		return true;
	}

	private IDsMapping createIdMapping(AnalysisContext context) throws AnalysisContextExistenceException, ConfigException {
		// The previous DESCRIPTOERS_IDS entry is dropped before each new IDsMapping is built from
		// the context.
		context.removeContext("DESCRIPTOERS_IDS");
		return new IDsMapping(context);
	}

	/**
	 * Stores a {@link ContainerResourceDO} that contains the provided {@link CollectionResource} in the DB
	 * @param crawlRoot
	 * @param resource
	 * @param context
	 * @return the {@link ContainerResourceDO}
	 * @throws AnalysisContextExistenceException
	 * @throws ConfigException
	 * @throws ResourceDOException
	 * @throws BadResourceException
	 * @throws PersistencyHelperException
	 */
	protected PhysicalResourceDO storeResource(CrawlRootResourceDO crawlRoot, CollectionResource resource, AnalysisContext context) throws AnalysisContextExistenceException, ConfigException, ResourceDOException, BadResourceException, PersistencyHelperException {
		IDsMapping idMap = createIdMapping(context);
		PhysicalResourceDO result = null;

		//@TODO: Support for size if possible
		result = ContainerResourceDO.storeInstance(
				dbResource.getSite(),
				dbResource,
				crawlRoot,
				new PathAccess(resource.getUniqueID()),
				resource.getLastUpdatedOn(),
				(ContainerResourceDO)context.getContext(CONTAINER_DO_SCANNED),
				resource.getMD(),-1L,-1L);

		idMap.setContext(resource.getUniqueID(), new Integer(result.getId()));

		return result;
	}

	/**
	 * stores the {@link FinalResource} in the DB, in addition, if the {@link FinalResource} can be further scanned and analyzer (e.g. compressed),
	 * this method is also responsible of sending the {@link FinalResource} to the extraction process.<br>
	 * Note that depending on the type of the {@link Resource}, this method saves either a {@link FileResourceDO} or
	 * {@link ExtractableFileResourceDO} item in the database.
	 * @see FileResourceDO
	 * @see ExtractableFileResourceDO
	 * @param crawlRoot
	 * @param resource
	 * @param innerResource
	 * @param context
	 * @return the stored DO
	 * @throws AnalysisContextExistenceException
	 * @throws ConfigException
	 * @throws ResourceDOException
	 * @throws BadResourceException
	 * @throws PersistencyHelperException
	 */
	protected PhysicalResourceDO storeResource(CrawlRootResourceDO crawlRoot, FinalResource resource, ExtractedResource innerResource, AnalysisContext context) throws AnalysisContextExistenceException, ConfigException, ResourceDOException, BadResourceException, PersistencyHelperException {
		IDsMapping idMap = createIdMapping(context);
		PhysicalResourceDO result = null;
		//@TODO: Support for size if possible
		long fileSize = resource.length();
		// -1 stands for no line count when the resource is not text.
		long numOfPhysicalLines = -1;

		if (AnalyzerManager.getSingleton().isTextResource(resource)) {
			numOfPhysicalLines = resource.getNumOfPhysicalLines();
		}

		// Extractable files are stored under their unique ID together with their extracted inner
		// tree. Other files are stored under their parent container name plus their name. Both get
		// the current CONTAINER_DO_SCANNED as parent.
		if (isExtractable( resource)){
			result = ExtractableFileResourceDO.storeInstance(
					dbResource.getSite(),
					dbResource,
					crawlRoot,
					new PathAccess(resource.getUniqueID()),
					resource.getLastUpdatedOn(),
					resource.getVersion(),
					innerResource,
					(ContainerResourceDO)context.getContext(CONTAINER_DO_SCANNED),
					idMap,
					resource.getMD(),
					fileSize,
					numOfPhysicalLines,
					context);
		}else{
			result = FileResourceDO.storeInstanceIntoDb(
					dbResource.getSite(),
					dbResource,
					crawlRoot, 
					new PathAccess(resource.getParentContainerName()), 
					resource.getName(), 
					resource.getLastUpdatedOn(),
					resource.getVersion(),
					(ContainerResourceDO)context.getContext(CONTAINER_DO_SCANNED),
					resource.getMD(),
					fileSize,
					numOfPhysicalLines);
		}

		idMap.setContext(resource.getUniqueID(), new Integer(result.getId()));

		return result;
	}
	/**
	 * if there is a necessity in the crawler for Life Cycle manager this method should be overrided  
	 */
	protected void setLifeCycle(PhysicalResourceDO resourceDO, ResourceReference resource,AnalysisContext context) throws PersistencyHelperException, ResourceDOException, AnalysisContextExistenceException, BadResourceException {

		setLastUpdate(resourceDO, resource);		
		
		// Set the new Hash value
		resourceDO.setHashMD(resource.getMD());
		//Indicates that the analysis is not complete yet
		resourceDO.setAnalyzed(false);
		//Add the Data Objects to be commited:
		addDOtoBeCompleted(resourceDO, context);

	}

	/**
	 * Subclasses may override this method in order to update the lifecycle and crawlroot object 
	 * @param crawlRoot
	 * @param rootRes
	 * @throws ResourceDOException 
	 * @throws PersistencyHelperException 
	 */
	protected void doLifeCycleCheck(CrawlRootResourceDO crawlRoot, ResourceReference rootRes) throws ResourceDOException, PersistencyHelperException {
		//there is no reason to do this on regular cases	
	}

	protected void setLastUpdate(PhysicalResourceDO resourceDO, ResourceReference resource) throws PersistencyHelperException, ResourceDOException {
		resourceDO.setLastUpdate(resource.getLastUpdatedOn());		
	}

	/**
	 * decides whether to analyze the current {@link CollectionResource}, if yes, stores this {@link CollectionResource} in the DB
	 * @param crawlRoot the current {@link CrawlRootResourceDO}
	 * @param resource the current {@link CollectionResource}
	 * @param context the current {@link AnalysisContext}
	 * @return <b>true</b> if we should analyze this {@link CollectionResource}
	 * @throws BadResourceException
	 * @throws PersistencyHelperException
	 */
	protected final boolean doAnalyze(CrawlRootResourceDO crawlRoot, CollectionResource resource, AnalysisContext context) throws BadResourceException, PersistencyHelperException {

		PhysicalResourceDO resourceDO = null;
		if (!resource.isNew()) {
			resourceDO = getPhysicalResourceDO(resource);
		}

		try {
			boolean result = true;

			//collection, if it was already analyzed, doesn't have to be analyzed again
			if (resourceDO != null) {

				resource.setAsExisting();
				result = shouldAnalyze(resourceDO, resource, context);
				if (result) {

					//stamp the MD and indicates that we analyze
					setLifeCycle(resourceDO, resource, context);
				}
				// The DO is written back whether or not analysis is needed.
				resourceDO.update();
			} else {
				// New collections are stored directly and always scanned; they are not queued for
				// commit.
				resource.setAsNew();
				resourceDO = storeResource(crawlRoot, resource, context);
			}

			// This must come after storeResource, which reads the previous value as the parent
			// container. From here on, children see this container as their parent. deepScan
			// clones the context first, so siblings still see the original parent.
			context.setContextOverride(CONTAINER_DO_SCANNED, resourceDO);
			return result;
		} catch (ResourceDOException e) {
			throw new BadResourceException(MsgMgr.dmh5520i(resource.getUniqueID()).toString(), e);
		} catch (AnalysisContextExistenceException e) {
			throw new BadResourceException(MsgMgr.dmh5520i(resource.getUniqueID()).toString(), e);
		} catch (ConfigException e) {
			throw new BadResourceException(MsgMgr.dmh5520i(resource.getUniqueID()).toString(), e);
		}
	}

	/**
	 * this method is called for each {@link FinalResource} under the {@link CrawlRootResourceDO} that is being scanned by this {@link Crawler}
	 * The main flow is: check if this resource has been analyzed before and whether it should be analyzed again, store or update it
	 * in the db, then execute the resource analyzer and mark the data objects to be committed as analyzed
	 * @param resource the current {@link FinalResource}
	 * @param crawlRoot the current {@link CrawlRootResourceDO}
	 * @param context the current {@link AnalysisContext}
	 * @return the {@link AnalyzedResourceCollection} for this {@link FinalResource}
	 * @throws BadResourceException
	 * @throws PersistencyHelperException
	 */
	protected final AnalyzedResourceCollection doAnalyze(CrawlRootResourceDO crawlRoot, FinalResource resource, AnalysisContext context) throws BadResourceException, PersistencyHelperException {

		boolean shouldAnalyze = false;
		AnalyzedResourceCollection result = null;

		PhysicalResourceDO resourceDO = null;
		if (!resource.isNew()) {
			resourceDO = getPhysicalResourceDO(resource);
		}

		try {
			if (resourceDO != null) {
				logger.log(2, MsgMgr.dmh5522i());
				resource.setAsExisting();
				if (shouldAnalyze(resourceDO, resource, context)) {
					shouldAnalyze = true;

					//stamp the MD and indicates that we are analyzing now
					setLifeCycle(resourceDO, resource, context);

					IDsMapping idMap = createIdMapping(context);
					resourceDO.restoreInnerResources(buildExtractedResources(resource), idMap, context);
					//store this resource file id


					//there might be a situation where the resource is already registered in the DB, 
					//but with parentId which is the same as containerDO in the context. it's an unusual issue, but by registering here,
					//we might encounter an error 
					idMap.setContext(resource.getUniqueID(), new Integer(resourceDO.getId()));

					//@TODO: Support for size if possible
					long fileSize = resource.length();
					long numOfPhysicalLines = -1;


					// Size and line count are refreshed on update only for text resources; other
					// existing DOs keep their stored values.
					if (AnalyzerManager.getSingleton().isTextResource(resource)) {
						numOfPhysicalLines = resource.getNumOfPhysicalLines();
						//Set the filesize and numofPhysicalLines in case of update.
						resourceDO.setFileSize(fileSize);
						resourceDO.setNumOfPhysicalLines(numOfPhysicalLines);
					}
				}
				// The DO is updated even when analysis is skipped.
				resourceDO.update();
			} else {
				// A new resource is always analyzed and queued for commit with the current level.
				shouldAnalyze = true;
				resource.setAsNew();
				resourceDO = storeResource(crawlRoot, resource, buildExtractedResources(resource), context);
				addDOtoBeCompleted(resourceDO, context);
			}
		} catch (ResourceDOException e) {
			throw new BadResourceException(MsgMgr.dmh5520i(resource.getUniqueID()).toString(), e);
		} catch (AnalysisContextExistenceException e) {
			throw new BadResourceException(MsgMgr.dmh5520i(resource.getUniqueID()).toString(), e);
		} catch (ConfigException e) {
			throw new BadResourceException(MsgMgr.dmh5520i(resource.getUniqueID()).toString(), e);
		}


		try {
			if (shouldAnalyze) {
				// The analyzer reads these entries, for example through
				// handleAdditionalDomainResource.
				context.setContextOverride("Crawl Root Object", crawlRoot);
				context.setContextOverride("Main Resource Crawled", resourceDO);

				try {
					result = AnalyzerManager.getSingleton().analyzeResource(this, resource, context);
				} catch (OutOfMemoryError e) {
					logErr(e);
					throw new AssetLocatorException(e);
				}

				// Returning before markResourceDOsAsAnalyzed leaves the queued DOs with
				// analyzed=false. shouldAnalyze then returns true for them on the next scan, so
				// nothing is silently skipped.
				if (shouldStop()) {
					return result;//will generally occur, if the user stopped the analyzer
				}

				markResourceDOsAsAnalyzed(context);

			} else {
				// This is set even when analysis is skipped, because deepScan reads "Main Resource
				// Crawled" for every file resource.
				context.setContextOverride("Main Resource Crawled", resourceDO);
			}
		} catch (PersistencyHelperException e) {
			throw e;
		} catch (Exception e) {
			logErrStack(MsgMgr.dmh5521i(resource.getUniqueID()).toString(), e);
			result = new AnalyzedResourceCollection();
		}

		return result;
	}

	/**
	 * Only the list for the current level is finalized. A DO that has an ActivityLogDO entry is
	 * left unanalyzed but is still updated.
	 */
	private void markResourceDOsAsAnalyzed(AnalysisContext context) throws ResourceDOException, AnalysisContextExistenceException, PersistencyHelperException {
		Map resourcesMap = (Map)context.getContext(DO_TO_COMMIT);
		if (resourcesMap == null) {
			return;
		}

		List resources = (List)resourcesMap.get(getDoToCommitLevel(context));
		if (resources == null) {
			return;
		}

		for (Iterator iter = resources.iterator(); iter.hasNext();) {
			PhysicalResourceDO element = (PhysicalResourceDO)iter.next();
			if (!ActivityLogDO.isInstanceExists(element.getId())) {
				element.setAnalyzed(true);
			}
			element.update();
		}
	}

	protected final AnalyzedResourceCollection internalHandleResource(CrawlRootResourceDO crawlRoot, FinalResource resource, AnalysisContext context) throws BadResourceException, PersistencyHelperException {
		internalHandleResource();
		return doAnalyze(crawlRoot, resource, context);
	}

	//if this should stop, this object might be deleted: so we shouldn't continue.
	protected final boolean internalHandleResource(CrawlRootResourceDO crawlRoot, CollectionResource resource, AnalysisContext context) throws BadResourceException, PersistencyHelperException {
		internalHandleResource();
		// If a stop was requested, this object may already have been deleted, so the collection is
		// not analyzed.
		if (shouldStop()) {
			return false;
		}
		return doAnalyze(crawlRoot, resource, context);
	}

	/**
	 * On a stop request this asks the application to stop the thread. The file variant still goes
	 * on to doAnalyze.
	 */
	private void internalHandleResource() {
		if (shouldStop()) {
			AssetLocatorApplication.getInstance().stopThread();
		}
		logger.log(2, MsgMgr.dmh5523i());
	}

	/**
	 * check if we should analyze this resource based on the configured reanalyze criterium 
	 * @param dbT the last date of scan for the resource
	 * @param dbMD the MD for this resource saved encoded as a string
	 * @param ResT the timestamp of the resouce on this Update
	 * @param resMD the md value for the current update encoded as a string
	 * @return true if the resource should be analyzed
	 */
	protected boolean shouldAnalyze(Timestamp dbT, String dbMD, Timestamp ResT, String resMD) {
		// A resource is reanalyzed only when the stored timestamp is strictly earlier than the
		// current one, or when the hashes differ ignoring case. That combined rule is also the
		// fallback for an unrecognized criterium.
		if (getShouldAnalyzeCriterium() == AnalyzeCriterium.ALWAYS_REANALYZE) {
			return true;
		}
		if (getShouldAnalyzeCriterium() == AnalyzeCriterium.TIMESTAMP_ONLY) {
			return dbT.before(ResT);
		}
		if (getShouldAnalyzeCriterium() == AnalyzeCriterium.MD_HASH_ONLY) {
			return !dbMD.equalsIgnoreCase(resMD);
		}
		return dbT.before(ResT) || !dbMD.equalsIgnoreCase(resMD);
	}

	/**
	 * check if we should analyze this resource based on the "always analyze" context flag, the analyzed state of the stored
	 * resource and the configured reanalyze criterium
	 * @param resourceDO an input DB resource to make decision upon
	 * @param resource the current {@link ResourceReference}
	 * @param context the current {@link AnalysisContext}
	 * @return <b>true</b> if this {@link ResourceReference} resource should be analyzed
	 * @throws PersistencyHelperException 
	 */
	protected boolean shouldAnalyze(PhysicalResourceDO resourceDO, ResourceReference resource, AnalysisContext context) throws PersistencyHelperException, BadResourceException {
		// The order matters: the context flag forces analysis first, then a stored DO never
		// finalized as analyzed. Only after that is the configured criterium consulted.
		Boolean alwaysAnalyze = (Boolean)context.getContext(ALWAYS_ANALYZE);
		if ((alwaysAnalyze != null) && alwaysAnalyze.booleanValue()) {
			return true;
		}
		if (!resourceDO.isAnalyzed()) {
			return true;
		} else {
			return shouldAnalyze(resourceDO.getLastUpdate(), resourceDO.getHashMD(), resource.getLastUpdatedOn(), resource.getMD());
		}
	}

	/**
	 * Get an matching {@link PhysicalResourceDO} for a given {@link FinalResource}, if one exists.
	 * @param resource
	 * @return the {@link FileResourceDO} associated with the resource (or null if this resource does not exist in the repository) 
	 * @throws PersistencyHelperException
	 */
	private final PhysicalResourceDO getPhysicalResourceDO(FinalResource resource) throws BadResourceException, PersistencyHelperException {
		PhysicalResourceDO result = null;
		try {
			// Both kinds are looked up by parent container name plus resource name.
			if (isExtractable(resource)) {
				//TODO: separate FinalResource extractable from normal resource
				result = ExtractableFileResourceDO.getSingleInstance(dbResource.getSite(), dbResource, new PathAccess(resource.getParentContainerName()), resource.getName());
			} else {
				result = FileResourceDO.getSingleInstance(dbResource.getSite(), dbResource, new PathAccess(resource.getParentContainerName()), resource.getName());
			}
		} catch (ResourceDOException e) {
			throw new BadResourceException(e);
		}
		return result;
	}

	/**
	 * Get an matching {@link ContainerResourceDO} for a given {@link CollectionResource}, if one exists.
	 * @param resource
	 * @return the {@link ContainerResourceDO} associated with the resource (or null if this resource does not exist in the repository) 
	 * @throws PersistencyHelperException
	 */
	private final PhysicalResourceDO getPhysicalResourceDO(CollectionResource resource) throws BadResourceException, PersistencyHelperException {
		PhysicalResourceDO result = null;
		try {
			result = ContainerResourceDO.getSingleInstance(dbResource.getSite(), dbResource, new PathAccess(resource.getUniqueID()));
		} catch (ResourceDOException e) {
			throw new BadResourceException(e);
		}
		return result;
	}

	private void logErr(Throwable t) {
		logger.logErr(2, t);
	}

	private void logErrStack(String message, Throwable t) {
		logger.logErr(2, message, t);
	}

	protected static boolean shouldStop() {
		return AssetLocatorApplication.getInstance().shouldStop();
	}

	private static boolean shouldPause() {
		return AssetLocatorApplication.getInstance().shouldPause();
	}

	/**
	 * pause the scan if the AssetLocatorApplication.shouldPause() stays <b>true</b>
	 * @return state of the application's pause
	 */
	protected synchronized boolean pauseIfNeeded() {
		boolean needed = shouldPause();
		if (needed) {
			try {
				// Waits on this crawler's monitor until another thread notifies this object. An
				// interrupt ends the wait silently.
				wait();
			} catch (InterruptedException e) {
			}
		}
		return needed;
	}

	public AnalyzedResourceCollection handleAdditionalDomainResource(URL path, AnalysisContext context) throws BadResourceException {
		boolean added = false;
		try {
			CrawlRootResourceDO crawlRoot;
			// This relies on doAnalyze having put "Crawl Root Object" and "Main Resource Crawled"
			// into this context. Without them getContextSure fails and the error is rethrown as a
			// BadResourceException.
			crawlRoot = (CrawlRootResourceDO)context.getContextSure("Crawl Root Object");
			ResourceReference resource = getResource(path, crawlRoot);
			try {
				// The stream is opened only to probe that the resource is readable. An IOException
				// turns into a BadResourceException before any DB state is touched.
				resource.getInputStream().close();
			} catch (IOException e) {
				throw new BadResourceException(MsgMgr.dmh5524e(resource.getUniqueID()));
			}
			PhysicalResourceDO resourceDO = (PhysicalResourceDO)context.getContextSure("Main Resource Crawled");
			if (!resource.isFileResource()) {
				throw new BadResourceException(MsgMgr.dmh5231e(resource.getUniqueID()));
			}

			// The main resource is marked not analyzed before the additional resource is analyzed,
			// so an interruption here leaves it to be picked up again on the next scan.
			resourceDO.setAnalyzed(false);
			resourceDO.update();

			Integer level = getDoToCommitLevel(context);
			// The commit level is raised for the nested analysis, so the DOs it queues go to a
			// separate list. markResourceDOsAsAnalyzed then finalizes only that list and leaves
			// the outer resource's list alone. For example, level 0 becomes 1 here and is put back
			// to 0 in the finally block.
			context.setContextOverride(DO_TO_COMMIT_LEVEL, new Integer(level.intValue() + 1));

			// This flag is set only after the level was raised, so the finally block lowers the
			// level only when it was actually raised.
			added = true;
			return internalHandleResource(crawlRoot, resource.asFinalResource(), context);

		} catch (BadResourceException e) {
			throw e;
		} catch (AssetLocatorException e) {
			throw new BadResourceException(e);
		} finally {
			if (added) {
				Integer level = getDoToCommitLevel(context);
				context.setContextOverride(DO_TO_COMMIT_LEVEL, new Integer(level.intValue() - 1));
			}
		}
	}

	protected ProcessRunResult runBatch(String batchCommand, String[] params) throws IOException, InterruptedException {
		StringBuffer command = new StringBuffer("bin");
		command.append(File.separator).append(batchCommand).append(".");
		String os = System.getProperty("os.name");
		// The script is resolved relative to the working directory. For example, "x" with params
		// {"a"} on Linux runs {"bin/x.sh", "a"}. Operating systems other than AIX, Linux and
		// Windows get null.
		if (os.startsWith("AIX") || os.startsWith("aix") || (os.toUpperCase().startsWith("LINUX"))) {
			command.append("sh");
		} else if (os.startsWith("Win") || os.startsWith("win")) {
			command.append("bat");
		} else {
			return null;
		}

		String[] exec = new String[params.length + 1];
		exec[0] = command.toString();
		System.arraycopy(params, 0, exec, 1, params.length);

		return Util.runProcess(exec);
	}

	/**
	 * Instances are fixed constants compared by identity. Their descriptions match the accepted
	 * config values, ignoring case.
	 */
	public static class AnalyzeCriterium {
		private String desc;
		private AnalyzeCriterium(String desc) {
			this.desc = desc;
		}

		public static final AnalyzeCriterium MD_HASH_ONLY = new AnalyzeCriterium(MD_HASH_ONLY_DESC);
		public static final AnalyzeCriterium TIMESTAMP_ONLY = new AnalyzeCriterium(TIMESTAMP_ONLY_DESC);
		public static final AnalyzeCriterium TIMESTAMP_AND_MD_HASH = new AnalyzeCriterium(TIMESTAMP_AND_MD_HASH_DESC);
		public static final AnalyzeCriterium ALWAYS_REANALYZE = new AnalyzeCriterium("ALWAYS_REANALYZE");

		public String toString() {
			return desc;
		}
	}

	private static final String i18n_Scanning = MsgMgr.dmh5398i().getTitle().toString();

	public Iterator performOperation(Iterator objectsArrayIter) throws AssetLocatorException {
		// A fresh LifeCycleManager handles each call.
		return new LifeCycleManager().performOperation(objectsArrayIter);
	}

}
