package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.util.AssetLocatorException;

/**
 * Functor for registering an Asset in a given Scope Space.
 * 
 */
public class ScopeSpaceRegFunctor implements AnalyzedResourceFunctor {
    private AnalyzedResourceDO resource;
    private ConcreteScopeSpace scopeSpace;
    private String assetName;
    private String extraInfo;

    /**
     * Constructor for ScopeSpaceRegFunctor
     * 
     * @param resource
     *            - Resource to register.
     * @param asset_name
     *            - Name of asset to register
     * @param extra_info
     *            - Extra information stored with the entry
     * @param scope_space
     *            - Scope Space to register within.
     */
    public ScopeSpaceRegFunctor(AnalyzedResourceDO resource, String asset_name, String extra_info, ConcreteScopeSpace scope_space) {
        // Only references are stored. Registration happens when action runs.
        this.resource = resource;
        this.scopeSpace = scope_space;
        this.assetName = asset_name;
        this.extraInfo = extra_info;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.assetlocator.analyzer.AnalyzedResourceFunctor#action()
     */
    public void action() throws AssetLocatorException {
    	// The table ID and ID are read when action runs, not when the functor is built.
    	AssetID asset_id = new AssetID(resource.getTableID(), resource.getId());
    	// The asset name and extra info go to the scope space as they were given.
    	scopeSpace.addEntry(asset_id, this.assetName, this.extraInfo);
    }
}
