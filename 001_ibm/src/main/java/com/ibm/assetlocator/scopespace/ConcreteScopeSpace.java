package com.ibm.assetlocator.scopespace;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.util.HashX;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class <code>ConcreteScopeSpace</code> is the base class that any concrete implementation
 * of a scope-space deals with. It implements some functionality common to all concrete
 * scope-spaces such as:
 * <ul>
 * <li> persistency methods
 * <li> assets storage / removal
 * <li> navigating of the parent / child hierarchy
 * </ul>
 * 
 */
public abstract class ConcreteScopeSpace extends ScopeSpace
{
    /** Name of the scope-space. */
    private String name;
    
    /** Id of the scope-space. */
    private int    id;
    /** Scope-specific identification data */
    private String definition;
    
    /**
     * Paired with definition. removeByDefinition and findByDefinition match rows only when both
     * FORMAT and DEF are equal.
     */
    private String definitionFormat;

    
    /**
     * Built lazily from parentId by getParent. setParent(int) clears it so a stale object is not
     * returned.
     */
    private ScopeSpace parentScopeSpace;
    
    /** Parent scope-space identifier */
    protected Integer  parentId;
    
    /** Cached list of children scope-spaces */
    private List children = null;
    
    /** Column names of the scope-space table. */
    private static List scheme = null;
    
    /**
     * Fetched once on first use and then shared by all instances.
     */
    private static DbTable table = null;
    
    private static final int BASE_ID = 100;
    
//
// Constructors
//
    
    /**
     * Construct this scope-space by loading it from the database.
     * 
     * @param id    Identifier of scope-space.
     * 
     * @throws PersistencyHelperException A database problem
     */
    public ConcreteScopeSpace(int id)
    throws PersistencyHelperException
    {
        this.id = id;
        // Throws if no row has this id. Because id is assigned first, extractFromMap does not need
        // to set it.
        loadScopeSpace();
    }
    
    /**
     * Constructor
     * 
     * @param name
     */
    public ConcreteScopeSpace(String name)
    {
        this.name = name;
        // -1 marks an object that is not yet persisted. saveScopeSpace inserts it and remove()
        // skips it.
        this.id  = -1;
    }
    
//
// Interface ScopeSpace
//


  /**
   * @return name of the scope-space
   */
  public String getScopeName() { return name; }
  
    
    /**
     * Gets scope space identifier.
     * 
     * @return scope-space identifier
     * 
     * @see ScopeSpace#getId
     */
    public int getId()
    {
        return id;
    }
    
   
    /**
     * Adds an entry into the scope-space. The responsibility of correct classification
     * of associated objects is on the caller in case of <code>JavaClassScopeSpace</code>, for example.
     * Such mechanism allows to store assets of slightly different nature within same <code>ScopeSpace</code>.
     * 
     * @param asset_id  Associated asset Identifier.
     * @param asset_name  String representation of associated asset.
     * 
     * @throws PersistencyHelperException A database problem.
     * @see com.ibm.assetlocator.scopespace.ScopeSpaceLookupManager
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#addEntry(AssetID,String,String)
     */
    public void addEntry (AssetID asset_id, String asset_name, String extra_info )
    throws PersistencyHelperException
    {
        // Entries are keyed by the current id, which stays -1 until saveScopeSpace has assigned
        // one.
        ScopeSpaceLookupManager.addEntry( getId(), asset_id, asset_name, extra_info );
    }
    
    /**
     * Persist the scope space.
     * 
     * @return  The id of the scope space.
     * 
     * @throws PersistencyHelperException A database problem.
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#saveScopeSpace()
     */
    public int saveScopeSpace()
    throws PersistencyHelperException
    {
        // Negative id means insert with a newly assigned id; otherwise the existing row is updated
        // by id.
        if ( getId() < 0 ) { writeToDatabase( false ); }
        else { writeToDatabase( true ); }
        
        return getId();
    }
    
    /**
     * Removes the scope space from the persistent storage. 
     * @throws PersistencyHelperException A database problem.
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#remove()
     */
    public void remove()
    throws PersistencyHelperException
    {
        if( getId() == -1 ) return;
        
        ConcreteScopeSpace.remove( getId() );
        // Reset so that a later saveScopeSpace inserts a new row instead of updating a deleted
        // one.
        this.id = -1;
    }
    
    /**
     * Deletes the scope space specified by the identifier <code>ss_id</code> from the persistent storage. 
     * All entries associated with the scope space are removed as well.
     * 
     * @param ss_id A SCOPE_SPACE_ID identifier in the <code>DMH_SCOPE_SPACE<code> table.
     * @throws PersistencyHelperException In case of a problem with the database.
     */
    static public void remove( int ss_id )
    throws PersistencyHelperException
    {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        Map filter = new TreeMap();
        filter.put("SCOPE_SPACE_ID", new Integer(ss_id));
        
        // The scope-space row is deleted first; its lookup entries are removed by the id
        // afterwards.
        ph.deleteRecord( ConcreteScopeSpace.getTable(), filter );
        
        ScopeSpaceLookupManager.removeScopeSpaceEntries( ss_id );
    }

    /**
     * Remove this scope space whose creator is <code>creator_id</code>;
     * 
     * @param creator_id AssetID of the creator, an output container, by default.
     * @throws PersistencyHelperException
     */
    static public void removeByAssociatedContainer( AssetID creator_id )
    throws PersistencyHelperException
    {
        ConcreteScopeSpace.removeByDefinition("CONID", ConcreteScopeSpace.createCreatorDef( creator_id ));        
    }
    
    /**
     * Remove this scope space by specifying a scope definition.
     * 
     * @param def_format Format of the definition.
     * @param def Scope definition.
     * @throws PersistencyHelperException
     */
    static public void removeByDefinition( String def_format, String def )
    throws PersistencyHelperException
    {
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        Map filter = new TreeMap();
        filter.put("FORMAT", def_format);
        filter.put("DEF",  def);

        // Loop on what has been deleted and delete the record from the scopespaces lookups.
        String[] columns = { "SCOPE_SPACE_ID" };
        // The SCOPE_SPACE_ID of every deleted row is returned so that each one's lookup entries
        // can be cleared as well.
        Iterator deleted = ph.deleteRecords( ConcreteScopeSpace.getTable(), filter, columns );
          
        while ( deleted.hasNext() )
        {
            Object[] record = (Object[]) deleted.next();
            Integer ss_id = (Integer) record[0];
            ScopeSpaceLookupManager.removeScopeSpaceEntries( ss_id );
        }
    }
    
    static public String createCreatorDef( AssetID creator_id )
    {
        // For example, a creator with table id 5 and id 42 gives "Asset 5,42";
        // removeByAssociatedContainer matches this text with format "CONID".
        return "Asset " + Integer.toString( creator_id.getTableID() ) + "," + Integer.toString( creator_id.getId() );
    }
    
    /**
     * Sets parent of the scope space. 
     * 
     * @param ss_id     The identifier of the parent scope space.
     * 
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#setParent(int)
     */
    public void setParent( int ss_id )
    {
        this.parentScopeSpace = null;
        this.parentId = new Integer( ss_id );
    }
    
    /**
     * Sets parent of the scope space.
     * 
     * @param ss    A parent scope space.
     * 
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#setParent(ScopeSpace)
     */
    public void setParent( ConcreteScopeSpace ss )
    {
        this.parentScopeSpace = ss;
        // The parent's id is copied at call time, so an unsaved parent is recorded as -1. Passing
        // null clears the parent.
        this.parentId = ( ss == null ) ? null : new Integer( ss.getId() ); 
    }
    
    /**
     * Returns parent scope space.
     * 
     * @return Parent object.
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#getParent()
     */
    public ScopeSpace getParent()
    {
        // The cache stays null when there is no parent or the load fails, so each call tries
        // again. A database error is logged and gives null.
        if ( parentScopeSpace == null )
        {
            try
            {
                parentScopeSpace = createParentObject();
            }
            catch ( PersistencyHelperException e )
            {
                Logger logger = LoggerMgr.getMainLogger();
                logger.logErr( 2, e );
                return null;
            }
        }
        
        return parentScopeSpace;
    } 
    
    /**
     * Retruns children of this scope-space.
     * 
     * @return A <code>List</code> object that contains scope-space entries.
     * @see ScopeSpace#getChildren()
     */
    public List getChildren()
    {
        // If this object is not in the DB, there are no
        // children yet by definition. And we do not
        // cache children of a unpersisted scope-space.
        if ( getId() == -1 )
            return null;
        
        // Once built, the list is kept for the life of this object and nothing here clears it. A
        // failed query is not cached; null is returned and the next call queries again.
        if ( children == null )
            children = new LinkedList();
        else
            return children;
        
        try
        {
            String[] columns = { "SCOPE_SPACE_ID" };
            Map query = new HashMap ( 1 );
            query.put("PARENT_SS",  new Integer( getId() ));
            
            PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper(); 
            Iterator result_iter = ph.getAllTableValues(query, getTable(), columns, true);
            if ( result_iter == null ) return children;

            while ( result_iter.hasNext() )
            {
                Object[] record = (Object[]) result_iter.next();
                // record[0] is the SCOPE_SPACE_ID of a child row, that is, a row whose PARENT_SS
                // is this id.
                Integer parent_id = (Integer) record[0];
                ScopeSpace ss = createInstance( parent_id );
                children.add( ss );
            }
        }
        catch ( PersistencyHelperException e )
        {
            logger.logErr( 1, e );
            children = null;
        }
        
        return children;
    }


    /**
     * Subclasses must implement that to create a scope-specific object of ScopeSpace.
     * 
     * @param ss_id
     * @return
     * 
     * @throws PersistencyHelperException
     */
    protected abstract ScopeSpace createInstance( Integer ss_id )
    throws PersistencyHelperException;
    
    /**
     * Subclasses implement that method to provide a meaningfull translation of the looked up element given by LookupEntry.
     * 
     * @param le An instance of LookupEntry previously created to indentify an asset within the scope-space.
     * @return
     */
    protected abstract Element translateResult( ScopeSpaceLookupManager.LookupEntry le );

    /**
     * Subclasses must implement this method to indicate the type of scope that they represent.
     * 
     * @return A unique identification number that identzifies the scope-space;
     */
    protected abstract Integer getScopeSpaceTypeCode();
    
//
// Persistency helpers
//    

    /**
     * Reads a subclass that corresponds to the result set retrieved from
     * database previously.
     * 
     * @param db_iter
     */
    protected void readRecord( Iterator db_iter )
    {
        // Consumes exactly one row, so the caller must have checked hasNext.
        Object[] record = (Object[])db_iter.next();
        Map map = new HashMap( 10 );
        record2Map( record, map );
        
        extractFromMap( map );
    }
    
    /**
     * Reads an object by it persistent representation not of record from the table.
     * 
     * @param mapped_record A <code>Map</code> objects that contains all object-specific data.
     */
    protected void extractFromMap( Map mapped_record )
    {
        // Does not read SCOPE_SPACE_ID or TYPE. The id must already be set by the caller.
        this.name   = (String) mapped_record.get("NAME");
        setDescription( (String)  mapped_record.get("DESCRIPTION"));
        definitionFormat = (String) mapped_record.get("FORMAT");
        definition = (String)mapped_record.get("DEF");
        parentId = (Integer) mapped_record.get("PARENT_SS"); 
    }
    
    /**
     * Converts from a database record into a <code>Map</code> that can be used to
     * transfer the object to persistent containers.
     * 
     * @param record An object obtained from the database by querying for all subclass values to the given object.
     * @param map   A map to store the object.
     */
    protected static void record2Map( Object[] record, Map map )
    {
        map.clear();
        // The record must hold values in getScheme order, at least seven of them. Because the
        // scheme has no duplicates, indexOf(key) equals i.
        List sc = getScheme();
        for ( int i=0; i < sc.size(); i++ )
        {
            Object key = sc.get( i );
            map.put( key, record[  sc.indexOf( key )] );
        }             
    }
    
    /**
     * Writes down the <code>ScopeSpace</code> subclass object into a map object.
     * 
     * @param mapped_record not null map object in which <code>ScopeSpace</code> subclass object is written
     * to.
     */
    protected void writeToMap( Map mapped_record )
    {
        mapped_record.put("SCOPE_SPACE_ID", new Integer( getId() ));
        mapped_record.put("TYPE",           getScopeSpaceTypeCode());
        mapped_record.put("PARENT_SS",      parentId);
        // Names longer than 32 characters are cut to their first 32. name must be non-null here.
        mapped_record.put("NAME",           name.length() > 32 ? name.substring(0, 32) : name );
        mapped_record.put("DEF",            definition);
        mapped_record.put("FORMAT",         definitionFormat );
        mapped_record.put("DESCRIPTION",    getDescription());     
    }
    
    /**
     * Converts persistent representation into a database-pluggable record.
     * 
     * @param map Map that contains all attributes that represent a subclass persistent object.
     */
    protected static Object[] map2Record( Map map )
    {
        // The array length comes from the map, so the map needs at least one entry per scheme
        // column, as writeToMap provides.
        Object[] record = new Object[ map.size() ];
        List sc = getScheme(); 
        for ( int i=0; i < sc.size(); i++ )
        {
            record[i] = map.get(sc.get(i));
        }
        
        return record;
    }

    
    /**
     * Get the DB table for this scope space class.
     * 
     * @return Associated DB table.
     */
    static protected DbTable getTable()
    {
        if( table == null )
        {
          try {
            table = PersistencyHelperManager.getPersistencyHelper()
                    .getTableByName( "DMH_SCOPE_SPACE" );
          }
          catch (Exception e) {
            // Only the message survives. The cause is not attached.
            throw new RuntimeException( "failed to get PersistancyHelper: " + e.getMessage() );
          }
        }
        
        return table;
    }
   
    /**
     * Retrieve table schema of all scope-space types.
     * 
     * TODO: not thread safe!
     * 
     * @return
     */
    static protected List getScheme()
    {
        // This order defines the column positions used by record2Map, map2Record and the query in
        // loadScopeSpace.
        if ( scheme == null )
        {
            scheme = new ArrayList( 10 );
            scheme.add("SCOPE_SPACE_ID");
            scheme.add("TYPE");
            scheme.add("PARENT_SS");
            scheme.add("NAME");
            scheme.add("DESCRIPTION");
            scheme.add("FORMAT");
            scheme.add("DEF");
        }
        
        return scheme;
    }

    /**
     * Looks and returns result in a scope (this one) only.
     * 
     * @param asset_name
     * @param asset_type
     * @return
     */
    public List localLookup (String asset_name, Integer asset_type )
    {
        
        // Query the ScopeSpace_Lookup table in DB
        List lookup_entries = null;
        try
        {
            lookup_entries = ScopeSpaceLookupManager.locateAsset( asset_name, asset_type, getId() );
        }
        catch (PersistencyHelperException e)
        {
            logger.logErr( 1, e );
            // A database error is logged and reported as "not found", the same as no match.
            return null;
        }

        // No luck...
        if ( lookup_entries == null )
            return null;
        
        // Translate ID into meaningful results
        List results = new ArrayList ( lookup_entries.size() );
        Iterator i = lookup_entries.iterator();
        while ( i.hasNext()  )
        {
            ScopeSpaceLookupManager.LookupEntry lu_entry = (ScopeSpaceLookupManager.LookupEntry)i.next();
            ScopeSpace.Element result = translateResult( lu_entry );
            results.add( result );
        }
        
        return (results.size() > 0) ? results : null;
    }

    /**
     * Lookup in siblings.
     * 
     * @param asset_name
     * @param asset_type
     * @return
     */
    protected List siblingsLookup(String asset_name, Integer asset_type) {
        //look in local naming contexts
        List siblings = getSiblings(); // siblings here are of the same type.
        if (siblings == null) return null;
        
        // Siblings are tried in order, and the first one with a non-null result wins; results are
        // not merged.
        Iterator i = siblings.iterator();
        while ( i.hasNext() ) {
          ScopeSpace sibling = (ScopeSpace) i.next();
          List results = sibling.localLookup(asset_name, asset_type);
          if (results != null)
            return results;
        }
        
        return null;
    }
    
    
    /**
     * Looks and returns result in a scope (this one) only given AssetID.
     * 
     * @param asset_id
     * @return
     */
    protected List localLookup ( AssetID asset_id )
    {
        
        // Query the ScopeSpace_Lookup table in DB
        List lookup_entries = null;
        try
        {
            lookup_entries = ScopeSpaceLookupManager.locateAsset( asset_id, getId() );
        }
        catch (PersistencyHelperException e)
        {
            logger.logErr( 1, e );
            return null;
        }

        // No luck...
        if ( lookup_entries == null )
            return null;
        
        // Translate ID into meaningful results
        List results = new ArrayList ( lookup_entries.size() );
        Iterator i = lookup_entries.iterator();
        while ( i.hasNext()  )
        {
            ScopeSpaceLookupManager.LookupEntry lu_entry = (ScopeSpaceLookupManager.LookupEntry)i.next();
            ScopeSpace.Element result = translateResult( lu_entry );
            results.add( result );
        }
        
        // Unlike the name-based lookup, this returns an empty list, not null, when the entry list
        // is empty.
        return results;
    }
    
    private void writeToDatabase( boolean update )
    throws PersistencyHelperException
    {
        Map map = new TreeMap();
        writeToMap( map );
        
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper();
        
        if ( update )
        {
            Map filter = new TreeMap();
            filter.put("SCOPE_SPACE_ID", new Integer( getId() ));
            ph.updateTableValues(getTable(),map, filter, false);
        }
        else
        {
            int candidateId = -1;
            
            // Candidate Id is derived from the name and the parent Id.
            int pId = 0;
            if (parentId != null)
                pId = parentId.intValue();
            // A scope space without a parent hashes with 0. The id actually stored is whatever
            // storeRecordUniquely returns, and it replaces -1.
            candidateId = HashX.hash(name, pId);

            id = ph.storeRecordUniquely(getTable(),"SCOPE_SPACE_ID",null,candidateId,map,true);
        }
    }
    
    private void loadScopeSpace()
    throws PersistencyHelperException
    {
        List columns = getScheme();
        Map query = new HashMap ( 1 );
        query.put("SCOPE_SPACE_ID",  new Integer( id ));
        
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper(); 
        // All scheme columns are requested in scheme order so that readRecord can map them by
        // position.
        Iterator result_iter = ph.getAllTableValues(query, getTable(), (String[])columns.toArray( new String[columns.size()]), true);

        if ( result_iter == null || !result_iter.hasNext() ) throw new PersistencyHelperException( MsgMgr.dmh7611e( Integer.toString( id )));
        
        readRecord( result_iter );
    }

    public String getDefinition() {
        return definition;
    }

    public String getDefinitionFormat() {
        return definitionFormat;
    }

    public void setDefinition( String definition ) {
        this.definition = definition;
    }

    public void setDefinitionFormat( String definitionFormat ) {
        this.definitionFormat = definitionFormat;
    }
    
    static int findByDefinition( String def_format, String def )
    throws PersistencyHelperException, BadResourceException
    {
        String[] columns = { "SCOPE_SPACE_ID" };
        Map query = new HashMap ( 2 );
        query.put("FORMAT", def_format);
        query.put("DEF",  def);
        
        PersistencyHelper ph = PersistencyHelperManager.getPersistencyHelper(); 
        Iterator result_iter = ph.getAllTableValues(query, getTable(), columns, true);
        if ( result_iter == null || !result_iter.hasNext() ) throw new BadResourceException( MsgMgr.dmh7611e( def ));
        
        // If several rows share this format and definition, only the first returned id is used.
        Object[] record = (Object[])result_iter.next();
        return (Integer) record[0];
    }

    protected ScopeSpace createParentObject() throws PersistencyHelperException {
      // Without a parent id no query is made; otherwise the subclass builds the parent through
      // createInstance.
      if ( parentId == null ) return null;
      return createInstance( parentId );
    }    

}
