package com.ibm.assetlocator.scopespace;

import com.ibm.assetlocator.pp.AssetID;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;

import java.util.List;

/**
 * This is a superclass for all flavors of a scope space. The various scope spaces
 * reflect different policies on where a resource might be located. ScopeSpace
 * objects may be arranged in hierarchies reflecting possible inheritance relations
 * between them.
 * 
 * The Asset Locator Service may participate in multiple scope spaces at once by
 * managing an array of ScopeSpace objects to cover the currently supported scope
 * spaces.
 */
public abstract class ScopeSpace {
  /** Key for the current scope space, as set in a context. */
  public static final String CONTEXT_KEY = "CURRENT_SCOPE_SPACE";

  /** Identifies a scope space based on crawl selection. */
  public static final String CRAWLROOT_ID_DF = "CRID";
  /** Identifies a scope space based on container id scheme. */
  public static final String CONTAINER_ID_DF = "CONID";
  /** Identifies a virtual scope space (i.e., a root scope space). */
  public static final String AUTO_VIR_DF = "AV";
  /** Identifies a scope space based on user definition. */
  public static final String USER_DEFINED_DF = "USER";

  /** Optional scope space description. */
  private String description;

  /**
   * This is an abstract superclass for relations between logical identifiers
   * and physical identifiers within a specific scope space. These relations
   * will known to the scope space.
   */
  public class Element {
    private AssetID logicalId;

    /**
     * Constructor for an element in this scope space.
     * 
     * @param rid      Resource ID this relation is between.
     */
    public Element(AssetID rid) {
      logicalId = rid;
    }

    /**
     * Logical identifier of this resource in this scope space.
     * 
     * @return  Logical identifier of this resource.
     */
    public AssetID getLogicalId() {
      return logicalId;
    }

    /**
     * Scope space this element belongs to.
     * 
     * @return  Scope space this element belongs to.
     */
    public ScopeSpace getScopeSpace() {
      // Elements are inner instances bound to the scope space that created them, as
      // translateResult does with this.new.
      return ScopeSpace.this;
    }
  }

  /** An identifiable name for this scope space */
  public abstract String getScopeName();

  /**
   * Parent scope space.
   *  
   * @return  The parent scope space of this one, null for top scope space.
   */
  public abstract ScopeSpace getParent();

  /**
   * Peer scope space. Per policy, participants of the peer scope space
   * will use each other's resources without further notice.
   * 
   * @return  List of peer scope spaces.
   */
  public List getFriends() {
    // Default is no peers; subclasses with peer policy override this.
    return null;
  }

  /**
   * Children scope spaces.
   * 
   * @return  List of children scope spaces.
   */
  public List getChildren() {
    // Default is no children, which also makes getSiblings return null for children of this scope.
    return null;
  }

  /**
   * Sibling scope spaces.
   * 
   * @return  List of sibling scope spaces.
   */
  public List getSiblings() {
    // The list comes from the parent's getChildren, so it may contain this scope space itself;
    // null at a root.
    if (getParent() == null) return null;
    return getParent().getChildren();
  }

  /**
   * Root of the subtree this scope is part of.
   * 
   * @return  Root of the subtree this scope is part of.
   */
  public ScopeSpace getRoot() {
    // Walks parents recursively until one has no parent; a cycle in parent links would recurse
    // until the stack overflows.
    if (getParent() == null) return this;
    return getParent().getRoot();
  }

  /**
   * Identifier of the scope space.
   * 
   * @return Database ID of this scope space.
   * @throws RuntimeException if an ID is used on a virtual scope space.
   */
  public int getId() {
    // Only scope spaces stored in the database override this; calling it on any other scope space
    // always throws.
    throw new RuntimeException("ScopeSpace id was requested for non-concrete scope!");
  }

  /**
   * Definition of scope space.
   * 
   * @return Scope space definition string.
   */
  public abstract String getDefinition();

  /**
   * Format of scope space definition.
   * @return  Scope space definition format.
   */
  public abstract String getDefinitionFormat();

  /**
   * Find the value for a given resource based on its name. Depending on 
   * search policy, the search may be conducted only within the local scope
   * space or in parent scope spaces but not in children or sibling scopes.
   *    
   * @param asset_name   Asset name.
   * @return             Asset's identifier in this scope space.
   */
  public abstract List lookup(String asset_name);

  /**
   * Find the value for a given resource based on its identifier. Depending on
   * search policy, the search may be conducted only within the local scope
   * space or in parent scope spaces but not in children or sibling scopes.
   * Also, depending on search policy, prerequisite scope spaces may be
   * contacted for the information.
   * 
   * This search may not include parent scope spaces, depending on imple-
   * mentation. In particular, if valid inter-space semantics are to change
   * the identifier of the resource (as in relations scope spaces), then the
   * asset identifier is valid only within the current scope space, and
   * descendant scope spaces.
   * 
   * @param asset_id     Asset identifier.
   * @return             Asset description.
   */
  public abstract List lookup(AssetID asset_id);

  /**
   * Find if a resource's value appears in this scope space. Depending on
   * search policy, the search may be conducted only within the local scope
   * space or in parent scope spaces. Note that resource's value may appear
   * in a scope space but its identifier may be different.
   * 
   * @param target_asset_id   Resource identifier to search for.
   * @return                  True if target value was found in this scope space.
   */
  public boolean contains(AssetID target_asset_id) {
    // Relies on lookup returning null for "not found"; a non-null empty list counts as contained.
    return lookup(target_asset_id) != null;
  }

  /**
   * Optional scope space description.
   * 
   * @return  Optional scope space description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Set optional scope space description.
   * 
   * @param description  Scope space description.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /** Object for logging work and debugging. */
  protected Logger logger = LoggerMgr.getMainLogger();

  /**
   *   Lookup a resource value without further inheriting. 
   *   This is a helper method for internal resolution only.
   *   
   * @param  asset_name      Asset name.
   * @param  asset_type_key  Type of asset to match, null for all.
   * @return     Asset's identifier in this scope space.
   */
  public List localLookup(String asset_name, Integer asset_type_key) {
    // Default finds nothing, so a subclass that does not override this falls through to siblings
    // or parent.
    return null;
  }
}
