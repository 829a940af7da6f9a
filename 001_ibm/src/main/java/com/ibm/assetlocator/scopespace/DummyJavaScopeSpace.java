package com.ibm.assetlocator.scopespace;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A dummy scope-space in which Java classes are resolved directly against the
 * bytecode class table.
 * 
 */
public class DummyJavaScopeSpace extends JavaClassScopeSpace
{
    
    /** A system-wide connection */
    static private PersistencyHelper persistancyHelper;
    
    static
    {
      try {
        // Fetched once when the class loads. A failure here makes the class fail to initialise.
        persistancyHelper = PersistencyHelperManager.getPersistencyHelper();
      }
      catch (Exception e) {
        throw new RuntimeException( e.getMessage() );
      }        
    }

    /**
     * Constructor
     */
    public DummyJavaScopeSpace()
    {
        super( "DUMMY java class scope-space" );
    }
    
    /**
     * Always assume that any class the client is searching for by AssetID is in here.
     * 
     * @param asset_id  An asset ID that is associated with this scope.
     * @return          A List containing only this scope-space.
     * 
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#lookup(AssetID)
     */
    public List lookup( AssetID asset_id )
    {
        // Any AssetID is reported as found here, so AggregationScopeSpace.contains is true
        // whenever this scope space is a member.
        List scopes = new ArrayList(1);
        scopes.add( this );
        
        return scopes;
    }
    
    /**
     * This method is similar to one in the base class except that it does not make use of cached scopes but rather
     * peeks directly into DMH_BYTECODE_CLASS. 
     * 
     * @see com.ibm.assetlocator.scopespace.ScopeSpace#lookup(java.lang.String)
     */
    public List lookup( String asset_name  )
    {
      List results = new LinkedList();
      // Work with the bytecode table directly.
      DbTable classes = null;
      // Read on every call, not cached. Errors are rethrown unchecked with the message only,
      // instead of being logged as in the base class.
      try { classes = DbAdmin.getMetaData().getTable("DMH_BYTECODE_CLASS"); }
      catch ( Exception e )
      {
        throw new RuntimeException( e.getMessage() );
      }      
      
      String[] columns = { "ASSET_ID", "PHYSICAL_ID" };
      Map filter = new HashMap(1);
      // The name is encoded with DbUtil.encodeString before matching FULL_NAME.
      filter.put("FULL_NAME", DbUtil.encodeString(asset_name) );
      
      Iterator class_iter = null;
      try { class_iter = persistancyHelper.getAllTableValues( filter, classes, columns, true ); }
      catch ( PersistencyHelperException e ) {
        throw new RuntimeException( e.getMessage() );
      }
      
      while ( class_iter.hasNext() ) {
        Object[] record = (Object[]) class_iter.next();
        // The table id is narrowed to short. The asset id comes from ASSET_ID, and PHYSICAL_ID
        // goes to the element.
        AssetID id  = new AssetID( bytecodeTableId.shortValue(), ((Integer)record[0]).intValue());
        Integer pid = (Integer) record[1];

        ClassElement element = new ClassElement( id, pid );
        results.add( element );
      }
      
      // No matching class gives null, never an empty list.
      return (results.size() == 0 ? null : results );
    }
}
