package com.ibm.assetlocator.scopespace;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Scope space based on source selection for Java bytecode resources.
 */
public class JavaClassScopeSpace extends ConcreteScopeSpace {
  /**
   * Type code returned by getScopeSpaceTypeCode for every Java bytecode scope space.
   */
  private static final Integer TYPE_CODE = new Integer(100);
  protected static Integer bytecodeTableId =
    new Integer(TablesManager.getKeyForTable("DMH_BYTECODE_CLASS"));

  /**
   * One instance per scope space id, shared by findScope and createInstance; entries are never
   * removed here, so an id keeps the same object for the life of the class.
   */
  private static Map scopeSpacesCache = new HashMap();

  /**
   * Scope space serves only Java bytecode resources.
   */
  public class ClassElement extends Element {
    private Integer physicalId;

    /**
     * Constructor for an element in this scope space.
     * 
     * @param rid      Resource ID this relation is between.
     * @param pid      Identifier of bytecode in I/O subsystem.
     */
    ClassElement(AssetID rid, Integer pid) {
      super(rid);
      physicalId = pid;
    }

    /**
     * Identifier of bytecode in I/O subsystem.
     * 
     * @return  Identifier of bytecode in I/O subsystem.
     */
    public Integer getPhysicalId() {
      return physicalId;
    }
  }

  /**
   * Find the scope space an asset belongs in. If the asset participates in multiple 
   * Java scope spaces, an aggregation scope space is constructed.
   * 
   * @param asset_id        Asset identifier.
   * @return                Scope that contains the asset.
   * @throws AssetLocatorException
   */
  public static ScopeSpace findScope(ResourceIdentifier asset_id) 
  throws AssetLocatorException {
    // Null means the asset is registered in no scope space.
    List ss_ids = ScopeSpaceLookupManager.findScope(asset_id);
    if (ss_ids == null) return null;

    List ss_list = new ArrayList(ss_ids.size());
    Iterator i = ss_ids.iterator();
    while (i.hasNext()) {
      Integer ss_id = (Integer)i.next();

      ScopeSpace ss = (ScopeSpace)scopeSpacesCache.get(ss_id);
      if (ss == null) {
        ss = new JavaClassScopeSpace(ss_id.intValue());
        scopeSpacesCache.put(ss_id, ss);
      }
      ss_list.add(ss);
    }

    // A single scope space is returned as is; several are wrapped in a new AggregationScopeSpace
    // on every call.
    if (ss_list.size() == 1)
      return (ScopeSpace)ss_list.get(0);
    return new AggregationScopeSpace(ss_list);
  }

  /**
   * Constructor for a new scope space.
   * 
   * @param name    Name for the new scope space.
   */
  public JavaClassScopeSpace(String name) {
    super(name);
  }

  /**
   * Constructor for an existing scope space.
   * 
   * @param id              Scope space id.
   * @throws PersistencyHelperException
   */
  private JavaClassScopeSpace(int id) 
  throws PersistencyHelperException {
    super(id);
  }

  /**
   * Constructor for an existing scope space.
   * 
   * @param def_format      Scope definition format.
   * @param def             Scope space definition.
   * @throws PersistencyHelperException
   * @throws BadResourceException
   */
  public JavaClassScopeSpace(String def_format, String def) 
  throws PersistencyHelperException, BadResourceException {
    super(ConcreteScopeSpace.findByDefinition(def_format, def));
  }

  /**
   * Search order is local, then siblings, then parent; the first non-null list wins, so an empty
   * but non-null list ends the search.
   */
  public List lookup(String asset_name) {
    List results = localLookup(asset_name, bytecodeTableId);
    if (results != null) return results;

    if (shouldCheckSiblings()) {
      results = siblingsLookup(asset_name, bytecodeTableId);
      if (results != null) return results;
    }

    if (getParent() == null) return null;

    results = getParent().lookup(asset_name);
    return results;
  }

  private boolean shouldCheckSiblings() {
    return true;
  }

  /**
   * Unlike the name lookup, the identifier lookup never consults sibling scopes.
   */
  public List lookup(AssetID asset_id) {
    List results = localLookup(asset_id);
    if (results != null) return results;

    if (getParent() == null) return null;

    results = getParent().lookup(asset_id);
    return results;
  }

  public void addEntry(AssetID class_id, String class_name, int physical_id)
  throws PersistencyHelperException {
    // The physical id is stored as its decimal string, for example 42 as "42"; translateResult
    // parses it back.
    super.addEntry(class_id, class_name, formatExtraInfo(physical_id));
  }

  public static String formatExtraInfo(int physical_id) {
    return Integer.toString(physical_id);
  }

  protected Integer getScopeSpaceTypeCode() {
    return TYPE_CODE;
  }

  protected ScopeSpace.Element translateResult(ScopeSpaceLookupManager.LookupEntry lu_entry) {
    int physical_id;
    try {
      // Unparseable extra info is logged and yields a physical id of -1 instead of failing the
      // whole lookup.
      physical_id = Integer.parseInt(lu_entry.extraInfo);
    } catch (NumberFormatException e) {
      physical_id = -1;
      logger.logErr(1, e);
    }
    return this.new ClassElement(lu_entry.assetId, new Integer(physical_id));
  }

  protected ScopeSpace createInstance(Integer ss_id) 
  throws PersistencyHelperException {
    // Same cache as findScope, so both routes return one shared instance per id.
    ScopeSpace ss = (ScopeSpace)scopeSpacesCache.get(ss_id);
    if (ss == null) {
      ss = new JavaClassScopeSpace(ss_id.intValue());
      scopeSpacesCache.put(ss_id, ss);
    }
    return ss;
  }
}
