/*
 * Stores and reads patterns, each with a name, description, label and owning site, in the pattern
 * table. createInstance fills a new object and calls store, which inserts one row whose starting
 * key is hashed from the name and site id. getInstance reads one row by id and loads its site. One
 * getAllInstances lists every pattern of a site in one query. The other reads pattern ids for a
 * runtime environment from a link table and loads each one through getInstance.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.HashX;
import com.ibm.dmh.db.DbTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PatternDO extends CrawlerResourceDO {
    protected String mName;
    protected String mDescription;
    protected String mLabel;
    protected SiteResourceDO mSite;
    
    private PatternDO() throws PersistencyHelperException {
        super();
    }

	public void update() throws ResourceDOException, PersistencyHelperException {
    }

	public void delete() throws PersistencyHelperException {
    }

    protected void store() throws ResourceDOException, PersistencyHelperException {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        try {
            // The keys are the column names written to the new row.
            HashMap query = new HashMap(4);
            query.put("NAME",mName);
            query.put("DESCRIPTION",mDescription);
            query.put("LABEL",mLabel);
            query.put("SITE_ID",new Integer(mSite.getId()));

            // The starting key depends only on the name and site id, so the same name under the
            // same site always produces the same starting key; storeNewRecord receives it for the
            // JP_PATTERN_ID column.
            int initId = HashX.hash(mName, mSite.getId());
            storeNewRecord(ph.getTableByName("DMH_JP_PATTERN"), "JP_PATTERN_ID", initId, query, true);

        } catch (AssetLocatorException e) {
            // Errors from hashing or storing are rethrown as ResourceDOException.
            throw new ResourceDOException(e);
        }

    }
    
    public static PatternDO [] getAllInstances(SiteResourceDO pSite) throws ResourceDOException, PersistencyHelperException{
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        try {
            PatternDO patternDo = null;
            // The order of these columns must match the positional reads in the loop below.
            ArrayList columns = new ArrayList();
        columns.add("JP_PATTERN_ID");
        columns.add("NAME");
        columns.add("DESCRIPTION");
        columns.add("LABEL");

            HashMap query = new HashMap(1);
            query.put("SITE_ID",new Integer(pSite.getId()));
            DbTable table = ph.getTableByName("DMH_JP_PATTERN");
            // Matches every pattern row whose SITE_ID equals this site's id.
            Iterator allResults = ph.getAllTableValues(query, table, (String[]) columns.toArray(new String[columns.size()]),true);
            
            ArrayList dbInfoCollection = new ArrayList();
            // A null iterator and an empty result both give an empty array.
            while (allResults != null && allResults.hasNext()){
                Object[] result = (Object[]) allResults.next();
                patternDo = new PatternDO();
                int i=0;
               // Every pattern read here gets the passed site object directly instead of a fresh
               // lookup.
               patternDo.id = ((Integer) result[i++]).intValue();
               patternDo.mName = (String) result[i++];
               patternDo.mDescription = (String) result[i++];
               patternDo.mLabel = (String) result[i++];
               patternDo.mSite = pSite;
               dbInfoCollection.add(patternDo);
            }
            return (PatternDO []) dbInfoCollection.toArray(new PatternDO[dbInfoCollection.size()]);
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }

    }
    
    public static PatternDO getInstance(int pPatternId) throws ResourceDOException, PersistencyHelperException {
        PatternDO patternDo = null;
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        try {
            // JP_PATTERN_ID is not selected because the caller already supplies it; the four
            // values are read back by position in this order.
            ArrayList columns = new ArrayList();
            columns.add("NAME");
            columns.add("DESCRIPTION");
            columns.add("LABEL");
            columns.add("SITE_ID");

            HashMap query = new HashMap(1);
            query.put("JP_PATTERN_ID",new Integer(pPatternId));
            DbTable table = ph.getTableByName("DMH_JP_PATTERN");
            Object[] result = ph.getTableValues(query, table, (String[]) columns.toArray(new String[columns.size()]));
            
            patternDo = new PatternDO();
            int i=0;
            patternDo = new PatternDO();
            patternDo.id = pPatternId;
           patternDo.mName = (String) result[i++];
           patternDo.mDescription = (String) result[i++];
           patternDo.mLabel = (String) result[i++];
           // The owning site is loaded by its id, which costs one more lookup per pattern.
           patternDo.mSite = SiteResourceDO.getSingleInstance((Integer) result[i++]);
           
           return patternDo;
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }
    }

    // all patterns related to a certain run time.
    public static PatternDO[] getAllInstances(RuntimeEnvDO pRuntimeEnvDo) throws ResourceDOException, PersistencyHelperException{
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        try {
            PatternDO patternDo = null;
            ArrayList columns = new ArrayList();
            columns.add("JP_PATTERN_ID");

            HashMap query = new HashMap(1);
            query.put("RUNTIME_ENV_ID",new Integer(pRuntimeEnvDo.getId()));
            // DMH_RE_JP links runtime environments to patterns, so only the pattern ids are read
            // from it here.
            DbTable table = ph.getTableByName("DMH_RE_JP");
            Iterator allResults = ph.getAllTableValues(query, table, (String[]) columns.toArray(new String[columns.size()]),true);
            
            ArrayList dbInfoCollection = new ArrayList();
            while (allResults != null && allResults.hasNext()){
                Object[] result = (Object[]) allResults.next();
                patternDo = new PatternDO();
                int i=0;
                int patternId = ((Integer) result[i++]).intValue();
               // Each linked pattern is loaded in full through getInstance, so a runtime
               // environment with n patterns costs one link query plus n pattern reads and n site
               // reads.
               patternDo = getInstance(patternId);
               dbInfoCollection.add(patternDo);
            }
            return (PatternDO []) dbInfoCollection.toArray(new PatternDO[dbInfoCollection.size()]);
        } catch (PersistencyHelperException e) {
            throw new ResourceDOException(e);
        }

        
    }

    public static PatternDO createInstance(SiteResourceDO pSite,String pName,String pDescription,String pLabel) throws ResourceDOException, PersistencyHelperException{
        // The pattern is persisted before it is returned, so callers always get a stored object.
        PatternDO patternDO = new PatternDO();
        patternDO.mName=pName;
        patternDO.mDescription=pDescription;
        patternDO.mLabel=pLabel;
        patternDO.mSite = pSite;
        patternDO.store();   
        return patternDO;
    }

    /**
     * Returns the name as set at creation or read from the table.
     */
    public String getName() {
        return mName;
    }
}
