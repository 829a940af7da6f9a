/*
 * Computes which assets a change to a distributed asset affects, for impact analysis. getImpacts
 * starts from the direct impacts of this asset, which are the DOs related under the TARGET_ASSET
 * role over all link types plus any extra link types a subclass supplies. For a root impact it
 * also folds in the direct impacts of every descendant found through PARENT_ASSET links. It then
 * adds the container or file behind each asset and records the whole set as direct impacts.
 * Boundary-type DOs related under the SOURCE_ASSET role are recorded as indirect impacts. Per-key
 * results are cached in two instance maps, and each loop ends early once the analysis asks to
 * stop.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.LinkEndRole;
import com.ibm.dmh.dataobj.dist.DistAssetDO;
import com.ibm.dmh.dataobj.zos.ContainerDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.ia.IAConfiguration;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactSeed;
import com.ibm.dmh.ia.ImpactType;
import com.ibm.dmh.ia.SeedImpactAsset;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DistributedIA extends ImpactAssetImpl implements SeedImpactAsset
{
    /**
    

        This class provides impact analysis support for distributed assets.
        
    */
    
    private Map _do2directImpactDOs = null;
    /**
     * Cache of the same shape for indirect impact DOs, created and filled by getIndirectDos.
     */
    private Map _do2indirectImpactDOs = null;
    
    
    /**
     * 
     * 		Constructs a new DistributedIA with an AssetDataObject and a ImpactProject.
     * 
     */ 
    public DistributedIA(AssetDataObject dataObj, ImpactProject project) 
        throws ImpactAnalysisException
    {
        super(dataObj, project);
        // Clears the inherited scope flags; nothing in this class sets them again.
        _inScopeSet = false;
        _inScopeOfAnalysis = false;
    }
    
    /**
     * Returns true if the asset/DO associated
     * with this impact asset exists, otherwise returns false.
     * 
     */
    public boolean exists() throws ImpactAnalysisException 
    {
        // Existence here means only that the underlying data object can be accessed.
        return canAccessDataObject();
    }

    /**
     * 
     * 		This is the main getImpacts method.
     * 
     */ 
    public Impact[] getImpacts(Impact sourceImpact) 
        throws DataObjectException, 
            ImpactAnalysisException
    { 
        LoggerMgr.getLogger("ImpactAnalysis").log(3, "Asset(" + this.getType().name + ") " + this.getUniqueName());

        Set dOs;
        
        // Copies into a new set because the set from getDirectImpactsOfDO is the cached one, and
        // the additions and removals below would otherwise change the cache.
        dOs = new HashSet(getDirectImpactsOfDO(getDistAssetDO()));

        // Only a root impact pulls in descendants; a non-root impact reports just this asset's own
        // direct impacts.
        if (sourceImpact.isRoot())
        {
            Set children = new HashSet();
            // getChildrenDOs returns every descendant reached recursively, not only immediate
            // children.
            Iterator iter = getChildrenDOs().iterator();
            while (iter.hasNext() && !getContextProject().getAnalysis().stopRequested()) 
            {
                // The cast assumes every descendant reached through parent links is a DistAssetDO.
                DistAssetDO child = (DistAssetDO)iter.next();
                children.add(child);
                dOs.addAll(getDirectImpactsOfDO(child));
            }
            // the children themselves are not reported as impacts
            dOs.removeAll(children);
        }
        

        
        // Also include the physical assets behind this asset and its distributed impacts.
        
        Set physicalDataObjects = new HashSet();
        // Adds this asset's own DO so that its physical container or file is picked up by the loop
        // as well. The DO itself is removed again after the loop.
        dOs.add(getDataObject());
        for (Iterator dit = dOs.iterator(); dit.hasNext() && !getContextProject().getAnalysis().stopRequested(); )
        {
            AssetDataObject ado = (AssetDataObject) dit.next();
            if (ado instanceof DistAssetDO)
            {
                DistAssetDO dado = (DistAssetDO) ado;
                // PHYSICAL_ID must hold an Integer whenever the type's physical table is one of
                // the two handled below. Any other table name yields no physical DO.
                Integer physicalId = (Integer) dado.getAttributeValue("PHYSICAL_ID");
                String physicalTable = ((AssetType) dado.getType()).physicalTable;
                AssetDataObject physicalDataObject = null;
                if (physicalTable.equals("DMH_CONTAINER"))
                {
                    // Example: an asset whose type has physicalTable "DMH_CONTAINER" and
                    // PHYSICAL_ID 42 yields a ContainerDO keyed 42; "DMH_FILE" yields a FileDO
                    // instead.
                    physicalDataObject = new ContainerDO(new DataObjectKeyImpl(physicalId.intValue()));
                }
                else if (physicalTable.equals("DMH_FILE"))
                {
                    physicalDataObject = new FileDO(new DataObjectKeyImpl(physicalId.intValue()));
                }
                if (physicalDataObject != null)
                {
                    physicalDataObjects.add(physicalDataObject);
                }
            }
        }
        
        
        // Physical DOs are gathered in a separate set and merged only after the loop. Adding them
        // to dOs while iterating it would break the iterator.
        dOs.addAll(physicalDataObjects);
        // Removing the DO here ensures an asset is never reported as an impact of itself, even
        // when it also appears as a descendant's impact.
        dOs.remove(getDataObject());
        
        // logImpacts consumes the iterator it is given, so a fresh iterator is passed each time.
        logImpacts(dOs.iterator(), true);
        
        // The true flag lets these impacts count as direct when the source impact is direct.
        Set impacts = createImpacts(sourceImpact, dOs, true);
        

        Set indirectDos;
        // Indirect impacts come from this asset only, even for a root impact; descendants
        // contribute none.
        indirectDos = getIndirectDos();
        
        logImpacts(indirectDos.iterator(), false);
        impacts.addAll(createImpacts(sourceImpact, indirectDos, false));

        
        // The direct and indirect results are merged in a HashSet, so an Impact equal to one
        // already present is kept once.
        return(Impact[]) impacts.toArray(new Impact[0]);
    }
    
    /**
     * 
     * 		Returns the physical asset (container or file) behind this distributed asset, if any,
     * 		as a potential scoping asset.
     * 		
     */
    public ImpactAsset[] getPotentialScopingAssets()
        throws ImpactAnalysisException, DataObjectException
    {
        // Built lazily on first call and then reused, so the result never changes for this
        // instance. It holds at most one asset.
        if (_potentialScopingAssets == null)
        {
            _potentialScopingAssets = new LinkedList();
            DistAssetDO dado = getDistAssetDO();
            Integer physicalId = (Integer) dado.getAttributeValue("PHYSICAL_ID");
            String physicalTable = ((AssetType) dado.getType()).physicalTable;
            AssetDataObject physicalDataObject = null;
            if (physicalTable.equals("DMH_CONTAINER"))
            {
                physicalDataObject = new ContainerDO(new DataObjectKeyImpl(physicalId.intValue()));
            }
            else if (physicalTable.equals("DMH_FILE"))
            {
                physicalDataObject = new FileDO(new DataObjectKeyImpl(physicalId.intValue()));
            }
            if (physicalDataObject != null)
            {
                if (getContextProject().loggingOn()) 
                    getContextProject().getAnalysis().log("  " + "DistributedIA.getPotentialScopingAssets: 1 physical asset for distributed asset: " + this + " is " + physicalDataObject.toString());
                // The physical DO is wrapped by the project into its own impact asset before it is
                // stored.
                ImpactAsset physicalIA = getContextProject().getSpecifiedImpactAsset(physicalDataObject);
                _potentialScopingAssets.add(physicalIA);
            }
        }  
        return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
    }
    
    /**
     * 
     * 		Gets the directly impacted DO's of a DistAssetDO
     * 
     */ 
    protected Set getDirectImpactsOfDO(DistAssetDO daDO)
        throws DataObjectException
    {
        // The map is created on first use, so a fresh instance holds no cached entries.
        if (_do2directImpactDOs == null) 
        { 
            _do2directImpactDOs = new HashMap();
        }
        
        Set directImpactDOs = null;
        if (!_do2directImpactDOs.containsKey(daDO.getKey().toString()))
        {
            // The link count is only a capacity hint for the set.
            directImpactDOs = new HashSet(daDO.getNumLinks());
            AssetDataObject[] refDOs = getReferengDOs(daDO);
            // If a stop is requested mid-loop, the partial set is the one that gets cached.
            for (int i = 0; i < refDOs.length && !getContextProject().getAnalysis().stopRequested(); i++) 
            {
                directImpactDOs.add(refDOs[i]);
            }
            directImpactDOs.addAll(getAdditionalDirectImpactedDOs(daDO));
            // Removing the DO itself keeps a self-linked asset from impacting itself.
            directImpactDOs.remove(daDO);
            
            _do2directImpactDOs.put(daDO.getKey().toString(), directImpactDOs);
        }
        else
        {
            directImpactDOs = (Set) _do2directImpactDOs.get(daDO.getKey().toString());
        }
        
        return directImpactDOs;
    }

    /**
     * Depth-first walk over DOs related under the given role across all link types.
     * collectedAssets doubles as the visited set, so cycles end. The starting asset is included
     * only if the walk reaches it again. Example: if A relates to B, and B relates to C and back
     * to A, starting from A collects {B, C, A}. Every related DO is cast to DistAssetDO.
     */
    protected Set getAssetsRecursively(Set collectedAssets, DistAssetDO currentAsset, LinkEndRole role) throws DataObjectException
    {
        AssetDataObject[] parentsDO = currentAsset.getRelatedDOs(null, role);
        for (int i = 0; i < parentsDO.length && !getContextProject().getAnalysis().stopRequested(); i++) 
        {
            if (!collectedAssets.contains(parentsDO[i]))
            {
                collectedAssets.add(parentsDO[i]);
                getAssetsRecursively(collectedAssets, (DistAssetDO) parentsDO[i], role);
            }
        }
        return collectedAssets;
    }

    protected AssetDataObject[] getReferengDOs() throws DataObjectException
    {
        return getReferengDOs(getDistAssetDO());
    }

    protected AssetDataObject[] getReferengDOs(DistAssetDO daDO) throws DataObjectException
    {
        // Passing null as the link types means links of every type are considered.
        return daDO.getRelatedDOs(null, LinkEndRole.TARGET_ASSET);
    }

    protected Set getChildrenDOs() throws DataObjectException
    {
        return getChildrenDOs(getDistAssetDO());
    }

    protected Set getChildrenDOs(DistAssetDO daDO) throws DataObjectException
    {
        // A fresh set is passed on each call, so descendants are recomputed and not cached.
        return getAssetsRecursively(new HashSet(), daDO, LinkEndRole.PARENT_ASSET);
    }

    
    protected Set getAdditionalDirectImpactedDOs(DistAssetDO daDO)
        throws DataObjectException
    {
        // The base class supplies no extra link types, so this yields an empty set; EjbIA
        // overrides getAdditionalLinkTypes to add some.
        if (getAdditionalLinkTypes() == null)
        { return new HashSet(); }

        // Only links of the additional types are followed, and under the SOURCE_ASSET role rather
        // than the TARGET_ASSET role used for ordinary direct impacts.
        AssetDataObject[] aDo = daDO.getRelatedDOs(getAdditionalLinkTypes(), LinkEndRole.SOURCE_ASSET);
        // Construct a Hashset with a capacity that will pretty
        // much ensure no re-hashing occurs while adding the additional
        // elements:
        Set set = new HashSet(aDo.length + 1);
        set.addAll(Arrays.asList(aDo));
        return set;
    }

    protected Set getAdditionalDirectImpactedDOs() throws DataObjectException
    {
        return getAdditionalDirectImpactedDOs(getDistAssetDO());
    }

    protected LinkType[] getAdditionalLinkTypes()
    {
        // Hook for subclasses; null means no additional link types.
        return null;
    }

    /**
     * 
     * 		Gets the indirectly impacted DO's of a DistAssetDO
     * 
     */ 
    protected Set getIndirectDos(DistAssetDO daDO)
        throws DataObjectException, 
            ImpactAnalysisException
    {
        if (_do2indirectImpactDOs == null) 
        { _do2indirectImpactDOs = new HashMap(); }
        
        Set indirectImpactDOs = null;
        if (!_do2indirectImpactDOs.containsKey(daDO.getKey().toString()))
        {
            if (indirectImpactDOs == null)
             {
                // Fetches DOs related under the SOURCE_ASSET role over all link types and keeps
                // only the boundary types.
                indirectImpactDOs = filterIndirectDOs(
                         new HashSet(),
                         daDO.getRelatedDOs(null, LinkEndRole.SOURCE_ASSET));
            }
            
            _do2indirectImpactDOs.put(daDO.getKey().toString(), indirectImpactDOs);
        }
        else
        {
            indirectImpactDOs = (Set) _do2indirectImpactDOs.get(daDO.getKey().toString());
        }
        
        return indirectImpactDOs;
    }
    
    protected Set getIndirectDos() throws DataObjectException, ImpactAnalysisException
    {
        return getIndirectDos(getDistAssetDO());
    }
    
    // keeps only the potential DOs whose asset type is configured as a boundary
    private Set filterIndirectDOs(Set actual, AssetDataObject[] potential)
        throws ImpactAnalysisException
    {
        // Each DO's asset type is looked up in IAConfiguration; only types marked isBoundary are
        // added to the supplied set, which is also returned.
        for (int i=0;  i < potential.length && !getContextProject().getAnalysis().stopRequested(); i++)
        {
            if (IAConfiguration.lookup((AssetType)potential[i].getType()).isBoundary)
            {
                actual.add(potential[i]);
            }
        }
        return actual;
    }

    protected DistAssetDO getDistAssetDO()
    {
        // Precondition: the wrapped data object must be a DistAssetDO.
        AssertUtil.pre(getDataObject() instanceof DistAssetDO);
            
        return (DistAssetDO) this.getDataObject();
    }


    protected Set createImpacts(
        Impact sourceImpact, 
        Collection dOs,
        boolean directindirect) 
                throws DataObjectException, ImpactAnalysisException
    {
        // recordImpact appends the impacts it creates to this list.
        List listOfImpacts = new LinkedList();
        Set setOfImpacts = new HashSet();
        Iterator iter = dOs.iterator();
        while (iter.hasNext() && !getContextProject().getAnalysis().stopRequested()) 
        {
            AssetDataObject _do = (AssetDataObject)iter.next();
            ImpactAsset ia = getContextProject().getSpecifiedImpactAsset(_do);
            // An impact is marked direct only when the source impact is direct and the flag is
            // true. Example: a direct source with flag false gives indirect impacts, and an
            // indirect source always gives indirect ones.
            ia.recordImpact(sourceImpact, ImpactType.IMPACTED_DISTRIBUTED, sourceImpact.isDirectImpact() && directindirect, listOfImpacts);
        }
        // Replaces the empty set made earlier with the list's contents, which collapses equal
        // impacts.
        setOfImpacts = new HashSet(listOfImpacts);
        return setOfImpacts;
    }
    
    /**
     * Falls back to an empty name or UNKNOWN_TYPE when a lookup fails, so a description is always
     * produced.
     */
    public String deriveIADesc()
    {
        String name;
        try
        {
            name = getDataObject().getName();
        }
        catch (DataObjectException e)
        {
            LoggerMgr.getLogger("ImpactAnalysis").logErr(1, e);
            name = "";
        }

        String type = null;
        try
        {
            type = getType().getName();
        }
        catch (ImpactAnalysisException e)
        {
            LoggerMgr.getLogger("ImpactAnalysis").logErr(1, e);
            type = AssetType.UNKNOWN_TYPE.getName();
        }

        // The two remaining description parts are passed as null for distributed assets.
        return projectDescFromAssetParts(type, name, (String) null, (String) null);
    }


    public String deriveIAName()
    {
        String name;
        try
        {
            name = getDataObject().getName();
        }
        catch (DataObjectException e)
        {
            LoggerMgr.getLogger("ImpactAnalysis").logErr(1, e);
            name = "";
        }
        

        return projectNameFromAssetParts(name, (String) null);
    }    

    public ImpactType getSeedImpactType()
    {
        // Seeds of this class are always of the IMPACTED_DISTRIBUTED impact type.
        return ImpactType.IMPACTED_DISTRIBUTED;
    }
    
    /**
     * Example: full path "/src/app" for a non-file asset named "Order" gives "/src/app@Order"; a
     * file asset gives just its path. If either attribute read fails, the plain name is returned,
     * and that call may throw in turn.
     */
    public String getUniqueName() throws DataObjectException
    {
        AssetDataObject DO = getDataObject();
        try 
        {
            String path = (String)DO.getAttributeValue("ASSET_FULL_PATH");
            boolean isFile = ((AssetType)DO.getMetaData().getType()).isFile();
            if (!isFile)
            {
                path = path + "@" + DO.getName();
            }
            return path;
        } 
        catch (DataObjectException e) 
        {
            return this.getDataObject().getName();
        }
    }

    public ImpactSeed getSeed()
    {
        return getImpactSeed();
    }

    public void setSeed(ImpactSeed seed)
    {
        setImpactSeed(seed);
    }    
    /**
     * Writes one header line, then one line per DO, labelled direct or indirect. When project
     * logging is off, nothing is written and the iterator is left unconsumed.
     */
    private void logImpacts(Iterator it, boolean directIndirect) throws DataObjectException
    {
        if (getContextProject().loggingOn()) 
        {
            getContextProject().getAnalysis().log(" Distributed asset " + this.toString() + " impacts:");
    
            while (it.hasNext())
            { 
                AssetDataObject element = (AssetDataObject)it.next();
                getContextProject().getAnalysis().log("  (" + (directIndirect ? "direct" : "indirect") + "):(" + element.toString());
            }
        } 
        else 
        {
            return;
        }
    }
}
