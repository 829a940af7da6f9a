package com.ibm.assetlocator.analyzer.dataobject;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceFunctor;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerInfo;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.DomainAdditionalAnalysis;
import com.ibm.assetlocator.analyzer.ExtractedAdditionalAnalysis;
import com.ibm.assetlocator.analyzer.SemanticAdditionalAnalysis;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContextExistenceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.tablemanagers.AssetsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.assetlocator.util.HashX;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.InputStream;
import java.net.URL;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an abstraction to analyzed data structures. 
 * At Analyzer level, this class serves as an adapter to the persistency class ResourceDO
 */

public class AnalyzedResourceDO extends ResourceDO implements ResourceIdentifier {

    //	Constants
    /**
     * The default SUB TYPE - applies to Assets with no sub classes.
     */
    public final static short DEFAUL_SUB_TYPE = 0;

    //Members
    protected DbTable table = null;
    protected AnalyzerInfo ai = null;
    private List additionalAnalysis = null;
    protected AnalyzerManager analyzerManager;
    protected Map semanticFeaturesHolder = new HashMap();
    protected ExternalSemanticFeatureHolder externalSemanticFeatures = new ExternalSemanticFeatureHolder();
    protected Set text;
    protected String resourceType = null;
    protected short subType = DEFAUL_SUB_TYPE;
    protected String URI;
    //	Parameters
    protected Integer physicalID;
    // The context under which the analysis is done
    private AnalysisContext context;
    private String seedForHashX; 
    private List functors = new LinkedList();

    //	Constructor	
    public AnalyzedResourceDO(Analyzer analyzer, String pURI, Integer physicalID, AnalysisContext pContext) {

        //	Get Analysed Type Descriptor & Analyzer Info
        try {
            table = analyzer.getAnalyzerDescriptor().getAnalyzerTable();
            ai = AnalyzerManager.getSingleton().getAnalyzerInfo(analyzer.getType());
            analyzerManager = AnalyzerManager.getSingleton();
        } catch (Exception e) {
            throw new BaseRuntimeException(e);
        }

        this.physicalID = physicalID;
        additionalAnalysis = new LinkedList();
        
        // URI must be set before setResourceName below, because the default name is derived from
        // getPath().
        URI = pURI;
        context = pContext;
        text = new HashSet(10);
        
        // define RESOURCE NAME automatically ---> can be overriden
        setResourceName(Util.getFileWOExtensionFromPath(getPath()));
        
        // Set after the name; getShortName() depends on both the name and the type.
        setResourceType(ai.getAnalyzerType());
        setSubType(DEFAUL_SUB_TYPE);
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /**
     * Writes one row per position of the multi-valued columns. Scalar columns repeat the same
     * value on every row. Example: {A=[1,2], B=[x,y], C=5} saves the rows (1,x,5) and (2,y,5).
     */
    private void storeExternal(DbTable table, Map values)
            throws PersistencyHelperException {

        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        Map query = new HashMap();
        query.put("ASSET_ID", new Integer(id));
        // The rows an earlier store of this id left (a changed file analyzed again) are replaced.
        ph.deleteRecord(table, new HashMap(query));
        Set columns = values.keySet();
        Map iterators = new HashMap(columns.size());
        Iterator valueIter = null, iter;
        for (iter = columns.iterator(); iter.hasNext();) {
            String columnName = (String) iter.next();
            if (values.get(columnName) instanceof Collection) {
                // This is a Collection of values
                valueIter = ((Collection)values.get(columnName)).iterator();
                iterators.put(columnName, valueIter);
            } else if (values.get(columnName) instanceof Object[]) {
                // This is an array of values
                valueIter = Arrays.asList((Object[])values.get(columnName)).iterator();
                iterators.put(columnName, valueIter);
            }
            query.put(columnName, values.get(columnName));
        } // for
        // If no column holds a Collection or array, no row is written for this table.
        if (valueIter == null) {
            return;
        }
        Iterator keyIter;
        // The row count comes from the last multi-valued iterator seen. This relies on checkValues
        // having forced every multi-valued column to the same length; otherwise next() on a
        // shorter column would throw.
        while (valueIter.hasNext()) {
            for (keyIter = iterators.keySet().iterator();keyIter.hasNext();) {
                String columnName = (String)keyIter.next();
                query.put(columnName, ((Iterator)iterators.get(columnName)).next());
            }
            try {
                ph.saveRecord(table, query, true);
            }
            catch (PersistencyHelperException e) {
                Throwable parent = e.getCause();
                if (parent instanceof SQLException && ((SQLException) parent).getErrorCode() == SQL_DUPLICATE_ID_ERROR_NUM ) {
                    // -803 is the SQLCODE for primary key unique constraint violation.
                    // this is a duplicate record. not to be treated as an error
                    continue;
                }
                else throw e;
            }
        }
        
    }
    
    
    
    
    
    
    private void storeExternalFeatures() throws PersistencyHelperException {
        Iterator iter = externalSemanticFeatures.getTables().iterator();
        while (iter.hasNext()) {
            DbTable table = (DbTable)iter.next();
            storeExternal(table, externalSemanticFeatures.getValuesForExternalTable(table));
        }
    }
    
    
    
    
    
    
    
    /**
     * store resource in the system. as a rule, when analyzer creates a resource it must execute this function so the resource will registered in the system.
     * @exception ResourceDOException
     */
    public final void store() throws ResourceDOException {

        /* first of all add name, file name &, short name to text */
        addText(getResourceName());
        addText(getFileName());
        addText(getShortName());

        //	call the adapters update record
        //	fill common fields
        //	store in the db, including the external tables
        //	register in the assets table
        //	run the post storing functors
        //	NOTE: the order is important
        try {
            // Runs first, so features a subclass sets here are included in FREE_TEXT and in the
            // stored record.
            updateRecord();
            fillCommonFields();
            // NOTE the order is important. The main record must be stored before the external
            // tables, because storeExternal keys every row on ASSET_ID = id. registerToAssetTable
            // also calls getId(), which throws while the id is still 0. Functors run last, after
            // the resource is fully registered.
            storeNewRecord(table, "ASSET_ID", HashX.hash(getSeedForHashX(),
                                                         getPhysicalAssetID().intValue()),
                                              semanticFeaturesHolder, true);
            storeExternalFeatures();
            registerToAssetTable();
            activateFunctors();    
        } catch (Exception e) {
            throw new ResourceDOException(MsgMgr.dmh5173e((getResourceName() == null? getShortName() : getResourceName()),
                                                          String.valueOf(getPhysicalAssetID()), 
                                                          table.getName()), e);
        }
    }




    /**
     * An explicit seed wins; otherwise the resource name is used, or the short name if there is no
     * name. Changing the seed changes the value passed as ASSET_ID to storeNewRecord.
     */
    protected String getSeedForHashX() {
        return (seedForHashX != null? seedForHashX : (getResourceName() == null? getShortName() : getResourceName()));
    }




    public void setSeedForHashX(String seed) {
        seedForHashX = seed;
    }




    /**
     * An id of 0 means the record has not been stored yet, so callers must not use the id before
     * store().
     */
    public int getId() {
        int cId = super.getId();
        if (cId == 0) 
            throw new BaseRuntimeException(MsgMgr.dmh7658e(getResourceName()));
        return cId;
    }




    /**
     * Override for updating additional parameters on record before its final store
     * @exception PersistencyHelperException
     */
    protected void updateRecord() throws PersistencyHelperException {
    }

    /**
     * NEW STRUCTURE
     * getters and setters for resource name
     */
    public String getResourceName() {
        return (String)semanticFeaturesHolder.get("NAME");
    }

    public void setResourceName(String rName) {
        setSemanticFeature("NAME",rName);
    }

    //	NEW STRUCTURE
    //	getters and setters for sub type
    public short getSubType() {
        return subType;
    }
    
    
    public void setSubType(short subType) {
        this.subType = subType;
    }

    //	getters and setters for resource type
    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public short getTableID() {
        return TablesManager.getKeyForTable(table.getName());
    }

    public void addPostStoringFunctor(AnalyzedResourceFunctor functor) {
        functors.add(functor);
    }

    /**
     * Each functor is removed once it has run, so calling store() again will not run it a second
     * time. If a functor throws, it and the ones after it stay in the list.
     */
    private void activateFunctors() throws AssetLocatorException {
        Iterator i = functors.iterator();
        while (i.hasNext()) {
            AnalyzedResourceFunctor functor = (AnalyzedResourceFunctor)i.next();
            functor.action();
            i.remove();
        }
    }
	
    /**
     * Fill the common fields of each resource - physical id, free text.
     */
    private void fillCommonFields() {
        // The Integer overload skips a null id, so PHYSICAL_ID is then left unset.
        setSemanticFeature("PHYSICAL_ID", getPhysicalAssetID());
        StringBuffer sb = new StringBuffer();
        for (Iterator iter = text.iterator(); iter.hasNext();) {
            sb.append((String)iter.next()).append(" ");
        }
        // Going through the String overload encodes FREE_TEXT and also adds it to the text set
        // itself.
        setSemanticFeature("FREE_TEXT", sb.toString());
    }

    /**
     * returns the physical asset ID of the resource.
     */
    public Integer getPhysicalAssetID() {
        return physicalID;
    }

    /**
     * add an additional analysis to be performed by the infras on this object
     * to be used primarily by the crawler
     */
    public void addDomainAdditionalAnalysis(URL path, boolean absolute, short subType, AnalysisContext context) {
        additionalAnalysis.add(new DomainAdditionalAnalysis(path, absolute, subType, context));
    }

    public void addExtractedAdditionalAnalysis(InputStream inputStream, String name, Date timeStamp, ResourceDescriptor invokingResource, short subType, AnalysisContext context) throws BadResourceException {
        additionalAnalysis.add(new ExtractedAdditionalAnalysis(inputStream, name, timeStamp, invokingResource, subType, context));
    }

    public void addExtractedAdditionalAnalysis(byte[] bytes, String name, Date timeStamp, ResourceDescriptor invokingResource, short subType, AnalysisContext context) throws BadResourceException {
        additionalAnalysis.add(new ExtractedAdditionalAnalysis(bytes, name, timeStamp, invokingResource, subType, context));
    }

    public void addSemanticAdditionalAnalysis(String analyzerType, ResourceDescriptor resourceDescriptor, short subType, AnalysisContext context) {
        additionalAnalysis.add(new SemanticAdditionalAnalysis(analyzerType, resourceDescriptor, subType, context));
    }


    /**
     * Returns the live list; callers see, and can change, the pending analyses.
     */
    public List getAdditionalAnalysis() {
        return additionalAnalysis;
    }

    //	retrieve semantic features
    /**
     * to set different semantic features.
     * SHOULD be used by sub classes only.
     * Nothing is stored if the name or the value is null.
     * 
     * @param featureName The name of the feature that is to be stored.
     * @param featureValue The value of the feature that is to be stored.
     */
    private void setValue(String featureName, Object featureValue) {

        if (null != featureName && null != featureValue) {
            semanticFeaturesHolder.put(featureName, featureValue);
            if (featureValue instanceof String) {
                addText((String)featureValue);
            }
        }
    }


    public Object getSemanticFeature(String featureName) {
        return semanticFeaturesHolder.get(featureName);
    }

    /**
     * Set an integer feature to be stored in the database
     * @param featureName the name of the field in the database
     * @param featureValue values can be any integer
    */
    public void setSemanticFeature(String featureName, Long featureValue) {
        setValue(featureName, featureValue);
    }

    /**
     * Set an integer feature to be stored in the database
     * @param featureName the name of the field in the database
     * @param featureValue values can be any integer
    */
    public void setSemanticFeature(String featureName, Short featureValue) {
        setValue(featureName, featureValue);
    }

    /**
     * Set an integer feature to be stored in the database
     * @param featureName the name of the field in the database
     * @param featureValue values can be any integer
	 */
    public void setSemanticFeature(String featureName, Integer featureValue) {
        setValue(featureName, featureValue);
    }




    
    
    /**
     * Set multi-valued attributes to be stored in the database.
     * The attributes should be specified as a map from the column name to the values of that column, where the values are represented by a collection.
     * @param featureTableName the name of an external table in the database
     * @param values a set of columns and their values to store in the external table
     * @throws PersistencyHelperException
    */
    public void setExternalSemanticFeature(String featureTableName, Map values)
            throws PersistencyHelperException {
        AssertUtil.pre(featureTableName != null, "featureTableName = null");
        AssertUtil.pre(values != null, "values = null");
        // Replaces the whole value map for that table. Text added from earlier values for the
        // table stays in the free text.
        externalSemanticFeatures.replaceValuesForExternalTable(featureTableName, values);
        addText(externalSemanticFeatures.getStringValues(featureTableName));
    }




    
    
    
    /**
     * Add values to multi-valued attributes to be stored in the database.
     * The attributes should be specified as a map from the column name to the values of that column, where the values are represented by a collection
     * @param featureTableName the name of an external table in the database
     * @param values a set of columns and their values to store in the external table
     * @throws PersistencyHelperException
    */
    public void addExternalSemanticFeature(String featureTableName, Map values)
            throws PersistencyHelperException {
        AssertUtil.pre(featureTableName != null, "featureTableName = null");
        AssertUtil.pre(values != null, "values = null");
        // Only the strings of the newly added values are added to the free text.
        addText(externalSemanticFeatures.addValuesForExternalTable(featureTableName, values));
    }




    
    
    /**
     * to set different semantic features.
     * SHOULD be used by sub classes only.
     * 
     * @param featureName The name of the feature that is to be stored.
     * @param featureValue The value of the feature that is to be stored. Null values are not stored.
     */
    public void setSemanticFeature(String featureName, Object featureValue) {
        setValue(featureName, featureValue);
    }

    /**
     * Set a string feature, encoded for the database.
     * 
     * @param featureName The name of the feature that is to be stored.
     * @param featureValue The value of the feature that is to be stored.
     */
    public void setSemanticFeature(String featureName, String featureValue) {
        // The encoded form is what ends up in the free text as well.
        setValue(featureName, DbUtil.encodeString(featureValue));
    }


    /**
     * Set a string feature, encoded for the database.
     * 
     * @param featureName The name of the feature that is to be stored.
     * @param featureValue The value of the feature that is to be stored.
     */
    public void setSemanticFeature(String featureName, StringBuffer featureValue) {
        // featureValue must not be null, since toString() is called on it.
        setSemanticFeature(featureName, featureValue.toString());
    }

    /**
     * add text to the free text summary. if null is given nothing will be added 
     * @param text
     */
    public final void addText(String text) {
        // Entries are trimmed before being added, so "a" and " a " count as one.
        if (text != null)
            this.text.add(text.trim());
    }

    /**
     * add text array to the free text summary.
     * @param text
     */
    public final void addText(String[] text) {
        if (text != null)
            addText(Arrays.asList(text));
    }

    /**
     * (protected) add a text collection to the free text summary.
     * @param text
     */
    protected final void addText(Collection _text) {
        if (_text != null) {
            for (Iterator iter = _text.iterator(); iter.hasNext();) {
                addText((String)iter.next());
            }
        }
    }

    /**
     * create an asset record in the assets table and add it to the crawl-root
     * this function should be invoked after the record has been stored, since it needs its id
     */
    private final void registerToAssetTable() throws PersistencyHelperException, AnalysisContextExistenceException {
        // The context must hold a CrawlRootResourceDO under "Crawl Root Object"; its id becomes
        // the crawl ID of the asset.
        AssetsManager.addAsset(TablesManager.getKeyForTable(getTable()), //	table Id
            getId(), //assetId,
            getShortName(), //display name
            getSubType(), // sub type id
            ((CrawlRootResourceDO)context.getContextSure("Crawl Root Object")).getId()); //	crawl ID
    }

    public final String getTable() {
        return table.getName();
    }

    /**
    * 
    * @return The resource path for this persistency object
    */
    public final String getPath() {
        return URI;
    }

    /**
    * 
    * @return The file name part of the resource path for this persistency object.
    */
    public final String getFileName() {
        return Util.getFileFromPath(URI);
    }

    /**
     * @return A string representation of this resource.
     */
    public String getShortName() {
        String rn = getResourceName();
        String sn = getResourceType();
        return Util.getPresentationShortName(rn, sn);
    }

    /**
	 * The container of the object.
	 */
    public String getPackage() {
        return null;
    }

}
