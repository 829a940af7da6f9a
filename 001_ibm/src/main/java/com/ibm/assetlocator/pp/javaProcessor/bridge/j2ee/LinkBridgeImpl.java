/*
 * Records links found by pattern detection, both as reference rows in the database and as elements
 * of an XML report that is written to the log directory at the end. The constructor clears the
 * crawl root's pattern detector tables and starts an empty document. link, unfoundTargetLink and
 * reportPattern each append one element tagged with a new pattern id, and the first two also store
 * reference and pattern detector rows. reportStatistics appends a summary and
 * patternDetectorFinished serializes the document, so it belongs last. Pattern ids come from one
 * static counter that all instances share, seeded from the highest id already stored.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.LinkBridge;
import com.ibm.assetlocator.javaProcessor.engine.PatternInstanceInformation;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.foundPattern.UnfoundTargetComponent;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetector;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tablemanagers.PatternDetectorManager;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.tablemanagers.UnfoundtargetTableManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class LinkBridgeImpl implements LinkBridge {

    /**
     * These are the element and attribute names used in the XML report; the TYPE attribute takes
     * LINK, UNFOUND_TARGET or UNFOUND_SOURCE_TARGET.
     */
    public static final String SOURCE   = "Source";
    public static final String TARGET   = "Target";
    public static final String PATHNAME = "PathName";
    public static final String ASSET_ID = "AssetId";
    public static final String TABLE    = "Table";
    public static final String INFERENCE = "Inference";
    public static final String TYPE = "Type";
    public static final String NAME = "Name";
    public static final String UNFOUND_TARGET = "Unfound Target";
    public static final String LINK = "Link";
    public static final String UNFOUND_SOURCE_TARGET = "Unfound Source and Target";
    public static final String ROOT_ELEMENT = "PatternDetectorResults";

    protected Logger logger = LoggerMgr.getMainLogger();
    /**
     * Report under construction; every pattern element and the statistics are appended under
     * rootElement.
     */
    private Document doc;
    private Element rootElement;
    /**
     * Trimmed, non-blank name that becomes part of the report file name.
     */
    private String generator;

    private CrawlRootResourceDO crawlRoot;

    /** Used to generate unique identifier for pattern info (for rendering the patterns) */
    private static int patternIdCounter = 0;

    /**
     * Fails its preconditions on a null or blank generator or a null crawl root. It calls
     * TablesInitializer.clearPatternDetectorTables for the crawl root before building the
     * document.
     */
    public LinkBridgeImpl(CrawlRootResourceDO crawlRootResourceDO, String generator) throws JavaProcessorException {

        AssertUtil.pre(generator != null && !generator.trim().equals(""));

        this.generator = generator.trim();

        AssertUtil.pre(crawlRootResourceDO != null);

        this.crawlRoot = crawlRootResourceDO;

        try {
            // first clear pattern detector tables
            TablesInitializer.clearPatternDetectorTables(this.crawlRoot);

        }
        catch (AssetLocatorException e1) {
            throw new JavaProcessorException(e1);
        }

        DocumentBuilder docBuilder;
        try {
            docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            throw new JavaProcessorException(e);
        }
        catch (FactoryConfigurationError e) {
            throw new JavaProcessorException(e);
        }

        this.doc = docBuilder.newDocument();

        this.rootElement = this.doc.createElement(ROOT_ELEMENT);
        this.doc.appendChild(this.rootElement);

        try {
            // Seeded from the database only while the counter is still 0, so later instances
            // continue numbering where earlier ones left off.
            if (patternIdCounter == 0) // Initialize the counter for pattern
                // info
                initializePatternCount();
        }
        catch (PersistencyHelperException e) {
            // Keeps the counter nonzero after a failed query so later constructors do not query
            // again; ids then start at 1.
            patternIdCounter = 1;
            throw new JavaProcessorException(e);
        }

    }

    /**
     * Starts at 1 so a table with no rows or a null MAX yields first id 1; otherwise the counter
     * is one past the stored maximum, e.g. MAX 41 gives 42. The value is cast to Integer, so the
     * query must return that type.
     */
    private static void initializePatternCount() throws PersistencyHelperException {
        patternIdCounter = 1;
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        String maxSql = new StringBuffer().append("SELECT MAX(PATTERN_ID) from ").append(
                DbAdmin.getSchemaName()).append(".").append("DMH_PTRN_DETECTOR").toString();
        Iterator it = ph.execSQL(maxSql);
        if (it.hasNext()) {
            Object[] count = (Object[]) it.next();
            if (count != null && count.length > 0 && count[0] != null) {
                patternIdCounter = ((Integer) count[0]).intValue() + 1;
            }
        }
    }

    /**
     * Stores a pattern detector link from source to target only once: if the reference already
     * exists, nothing is written and no pattern id is used, though the log line still appears. The
     * reference row comes first, then the XML element and the pattern detector row, which share
     * one id. Checked database, persistence and I/O exceptions are wrapped in
     * JavaProcessorException, and SQL failures get their own message.
     */
    public void link(Component source, Component target, PatternInstanceInformation tracability)
    throws JavaProcessorException {

        ResourceIdentifier sourceID = source.getComponentIdentifier();
        ResourceIdentifier targetID = target.getComponentIdentifier();

        AssertUtil.doAssert(targetID != null); // target cannot be null

        logger.log(3, MsgMgr.dmh5856i(tracability.getContainingClass(), tracability
                .getPatternType()));
        try {
            if (!RefsManager.isExists(sourceID, targetID, LinksTypes.PATTERN_DETECTOR_LINK)) {
                // (sourceID, targetID)
                RefsManager.addRef(sourceID, targetID, LinksTypes.PATTERN_DETECTOR_LINK);

                int patternId = getNextPatternId();
                // Source and Target go under one Inference child, each with its table, its name,
                // and either a path or an asset id.
                Element elem = tracability.getXml(this.doc, patternId);
                elem.setAttribute(TYPE, LINK);
                Element inferenceElem = this.doc.createElement(INFERENCE);
                setSourceOrTargetToXml(sourceID, inferenceElem, SOURCE);
                setSourceOrTargetToXml(targetID, inferenceElem, TARGET);
                elem.appendChild(inferenceElem);

                this.rootElement.appendChild(elem);

                // Put the pattern info for the table in order to connect to the
                // ref
                PatternDetectorManager.addPatternDetector(patternId, sourceID, targetID, elem);
            }
        }
        catch (SQLException e) {
            WsaaMessage msg = MsgMgr.dmh5850e();
            throw new JavaProcessorException(msg, e);
        }
        catch (PersistencyHelperException e) {
            throw new JavaProcessorException(e);
        }
        catch (ResourceDOException e) {
            throw new JavaProcessorException(e);
        }
        catch (AssetLocatorException e) {
            throw new JavaProcessorException(e);
        }
        catch (IOException e) {
            throw new JavaProcessorException(e);
        }
    }

    /**
     * Handles a pattern where neither source nor target was resolved: it uses up a pattern id but
     * writes only to the XML report, not to any table.
     */
    public void reportPattern(PatternInstanceInformation tracability) throws JavaProcessorException {
        logger.log(3, MsgMgr.dmh5856i(tracability.getContainingClass(), tracability
                .getPatternType()));
        Element elem = tracability.getXml(this.doc, getNextPatternId());

        elem.setAttribute(TYPE, UNFOUND_SOURCE_TARGET);

        this.rootElement.appendChild(elem);
    }

    /**
     * Records a pattern whose target could not be resolved. The element gets only a Source child,
     * the unresolved target is stored through UnfoundtargetTableManager, and the identifier that
     * call returns is used as the target of both the pattern detector row and the reference.
     * Unlike link, the element and pattern detector row are written on every call; only the
     * reference is skipped when it already exists.
     */
    public void unfoundTargetLink(Component source, UnfoundTargetComponent unfoundTarget,
            PatternInstanceInformation tracability) throws JavaProcessorException {

        ResourceIdentifier sourceID = source.getComponentIdentifier();

        logger.log(3, MsgMgr.dmh5856i(tracability.getContainingClass(), tracability
                .getPatternType()));

        try {
            // Here Updates the pattern detector table - add a pattern
            // without target, but only with source.
            int patternId = getNextPatternId();
            Element elem = tracability.getXml(this.doc, patternId);
            elem.setAttribute(TYPE, UNFOUND_TARGET);
            Element inferenceElem = this.doc.createElement(INFERENCE);
            setSourceOrTargetToXml(sourceID, inferenceElem, SOURCE);

            elem.appendChild(inferenceElem);

            this.rootElement.appendChild(elem);
            ResourceIdentifier targetId = UnfoundtargetTableManager.addUnfoundTarget(this.crawlRoot,
                    unfoundTarget);

            PatternDetectorManager.addPatternDetector(patternId, sourceID, targetId, elem);

            if (!RefsManager.isExists(sourceID, targetId, LinksTypes.PATTERN_DETECTOR_LINK)) {
                RefsManager.addRef(sourceID, targetId, LinksTypes.PATTERN_DETECTOR_LINK);

            }

        }
        catch (PersistencyHelperException e) {
            throw new JavaProcessorException(e);
        }
        catch (ResourceDOException e) {
            throw new JavaProcessorException(e);
        }
        catch (SQLException e) {
            throw new JavaProcessorException(e);
        }
        catch (AssetLocatorException e) {
            throw new JavaProcessorException(e);
        }
        catch (IOException e) {
            throw new JavaProcessorException(e);
        }
    }

    public void reportStatistics(PatternsDetector.Statistics report) {
        // The report is added to the end of xml source
        report.getXml(this.doc, this.rootElement);

    }

    /**
     * Post-increment returns the current value and then advances the shared counter, e.g. 42 is
     * returned and the next call gets 43.
     */
    private static int getNextPatternId() {
        return patternIdCounter++;
    }

    /**
     * @param id
     * @return array of pathname and name
     * @throws PersistencyHelperException
     * @throws ResourceDOException
     */
    private String[] getAssetPathnameAndName(ResourceIdentifier id)
    throws PersistencyHelperException, ResourceDOException {
        // Reads PHYSICAL_ID and NAME from the row with this ASSET_ID, in the table mapped from the
        // id's table key; PHYSICAL_ID is cast to Integer and resolved to a path.
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        Map map = new HashMap();
        map.put("ASSET_ID", new Integer(id.getId()));
        Object[] res = ph.getTableValues(map, ph.getTableByName(TablesManager
                .getTableForKey(id.getTableID())), new String[] { "PHYSICAL_ID",
                "NAME" });

        PathAccess path = PhysicalResourceDO.getPathName(((Integer) res[0]).intValue());
        if (path == null) {
            path = new PathAccess(null); // no physical path for this asset
        }

        return new String[] { path.toString(), (String) res[1] };
    }

    /**
     * Appends to inferenceElem one child named elementName (Source or Target) carrying the Table
     * and Name attributes plus either PathName or AssetId.
     */
    private void setSourceOrTargetToXml(ResourceIdentifier resourceId, Element inferenceElem,
            String elementName) throws PersistencyHelperException, SQLException, ResourceDOException {

        Element targetElem = this.doc.createElement(elementName);
        targetElem.setAttribute(TABLE, TablesManager.getTableForKey(resourceId.getTableID()));
        String[] params = getAssetPathnameAndName(resourceId);

        // Whether to put the asset ID is depending on whether we have path
        // name or not.
        if (params[0] != null)
            targetElem.setAttribute(PATHNAME, params[0]);
        else {
            targetElem.setAttribute(ASSET_ID, Integer.toString(resourceId.getId()));

        }

        targetElem.setAttribute(NAME, params[1]);
        inferenceElem.appendChild(targetElem);
    }

    /**
     * Writes the whole report to the configured Common.logDir as
     * PatternDetectorResults_<generator>.xml, e.g. generator ejb gives
     * PatternDetectorResults_ejb.xml; both slash kinds in the directory become the platform
     * separator. Opening the stream replaces any existing file. A failure to open or write is
     * wrapped in JavaProcessorException, while a failure to close is only logged.
     */
    public void patternDetectorFinished() throws JavaProcessorException {
        String logDir = ConfigMgr.get("Common.logDir").replace('/', File.separatorChar).replace(
                '\\', File.separatorChar);

        String file = new StringBuffer().append(logDir).append(File.separatorChar).append(ROOT_ELEMENT)
        .append("_").append(this.generator).append(".xml").toString();

        XMLSerializer serial;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            serial = new XMLSerializer(out, new OutputFormat());

            serial.serialize(this.doc);
        }
        catch (FileNotFoundException e) {
            throw new JavaProcessorException(e);
        }
        catch (IOException e) {
            throw new JavaProcessorException(e);
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    logger.log(3, e.toString());
                }
            }
        }

    }

}
