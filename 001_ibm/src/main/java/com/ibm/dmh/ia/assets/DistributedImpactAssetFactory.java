/*
 * Creates impact assets for one distributed asset type. Data objects come from the active model
 * serializer, loaded with the key-only strategy, either matched by a name filter or fetched by
 * key. Each is wrapped in the impact-analysis class configured for the type, built reflectively
 * through its (AssetDataObject, ImpactProject) constructor, or in a plain DistributedIA when no
 * class is configured. Every lookup is keyed by the inherited _iaType.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.dist.LoadingStrategy;
import com.ibm.dmh.dataobj.dist.ModelSerializer;
import com.ibm.dmh.dataobj.dist.ModelSerializerFactory;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetFactory;
import com.ibm.dmh.ia.ImpactProject;

public class DistributedImpactAssetFactory extends ImpactAssetFactory
{
    static final String copyright = "Licensed Material - Property of Example Vendor\n"
                                  + "5655-D92\n"
                                  + "(C) Copyright Example Vendor 2004\n"
                                  + "The source code for this program is not published or otherwise\n"
                                  + "divested of its trade secrets, irrespective of what has been\n"
                                  + "deposited with the U.S. Copyright Office.";

                                  
    /**
     * Static and shared by all instances; fetched by the first constructor call and reused
     * afterwards.
     */
    private static ModelSerializer ms;

    /**
     * 
     * 		Instantiates a new AssetFactory for this asset type IA.
     * 
     */ 
    public DistributedImpactAssetFactory()
        throws DataObjectException
    { 
        if (ms == null)
        {
              ms =  ModelSerializerFactory.getActiveSerializer();
        }
    }

    /**
     * 
     * 		Searches for assets and returns an array of ImpactAssets that match the criteria.
     * 
     * @param filter  
     * @param project
     * 
     * @throws ImpactAnalysisException, DataObjectException
     */ 
    public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project) 
        throws ImpactAnalysisException, DataObjectException
    {

        // Matches the filter against the "Name" attribute. Each result is then wrapped into an
        // impact asset below, in the same order.
        AssetDataObject[] aDOs = ms.getAssetDataObjects(_iaType.asset, 
            "Name", 
            filter, 
            true,
            LoadingStrategy.KEY_ONLY_LOADING_STRATEGY);
            
        ImpactAsset[] ia = new ImpactAsset[aDOs.length];
        for (int i=0; i < aDOs.length; i++)
        {
            ia[i] = getImpactAsset(aDOs[i],project);
        }
        
        return ia;
        
    }
    
    public AssetDataObject getDataObject(DataObjectKey key) 
        throws DataObjectException
    {
        // The key is resolved for this factory's asset type only, again with key-only loading.
        return ms.getAssetDataObject(_iaType.asset, key, LoadingStrategy.KEY_ONLY_LOADING_STRATEGY);
    }

    /**
     * 
     * 		Creates a new ImpactAsset containing the specified DataObjectKey and project and returns the ImpactAsset.
     * 
     * @param key
     * @param project
     * 
     * @throws ImpactAnalysisException, DataObjectException
     */ 
    public ImpactAsset getImpactAsset(DataObjectKey key, ImpactProject project) 
        throws DataObjectException, ImpactAnalysisException
    {
        return getImpactAsset(getDataObject(key), project);        
    }
    
    /**
     * 
     * 		Creates a new ImpactAsset containing the specified DataObject and project and returns the ImpactAsset.
     * 
     * @param dataObject
     * @param project
     * 
     * @throws ImpactAnalysisException, DataObjectException
     */ 
    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) 
        throws ImpactAnalysisException, DataObjectException
    {
    
        try 
        {
            Class iaClass;
            // With no configured class, every data object becomes a plain DistributedIA.
            if ((iaClass = _iaType.getImpactAnalysisClass()) == null) { return new DistributedIA(dataObject,project);  }
        
            // The constructor parameter classes are loaded once and cached in the static fields
            // below. The configured class must declare a public constructor with exactly these two
            // parameter types.
            Object o = iaClass
                .getConstructor(new Class[] {   assetDataObjectClass == null ?
                                                    (assetDataObjectClass = loadClass("com.ibm.dmh.dataobj.AssetDataObject")) : 
                                                    assetDataObjectClass,
                                                impactProjectClass == null ? 
                                                    (impactProjectClass = loadClass("com.ibm.dmh.ia.ImpactProject")) :
                                                    impactProjectClass})
                .newInstance(new Object[] {dataObject, project});
                
            // An object that is not an ImpactAsset falls through to the exception at the end.
            if (o instanceof ImpactAsset)
            {
                return (ImpactAsset) o;
            }
        }
        catch(ImpactAnalysisException e)
        {
            // Rethrown unchanged so it is not wrapped twice. One thrown inside a reflectively
            // called constructor arrives wrapped in InvocationTargetException and is caught by the
            // general handler instead.
            throw e;
        }
        catch(Exception e)
        {
            // Every other checked or runtime exception, including reflection failures, is wrapped
            // in an ImpactAnalysisException.
            throw new ImpactAnalysisException(e);
        }

        throw new ImpactAnalysisException("No Impact Asset for:" + _iaType.asset.name);
        
    }
    
    /**
     * 
     * 		Determines how many assets match supplied filter
     * 
     * @param filter
     * 
     * @throws ImpactAnalysisException
     */ 
    public int howManyAssetsMatch(String filter)
        throws ImpactAnalysisException 
    {
        try
        {
            // Uses the same "Name" attribute and filter as getAllAssetsMatching, so the count
            // should track its result length.
            return ms.countMatchingDataObjects(_iaType.asset, 
                "Name", 
                filter, 
                true);
        } 
        catch (DataObjectException e)
        {
           throw new ImpactAnalysisException(e);
        }
    }

    
    /**
     * Lazily loaded Class objects for the reflective constructor lookup.
     */
    static Class assetDataObjectClass;
    static Class impactProjectClass;
    
    static Class loadClass(String className) 
    {
        try 
        {
            return Class.forName(className);
        } 
        catch (ClassNotFoundException e) 
        {
            // Converts a missing class into an Error. It is not an Exception, so it escapes the
            // catch blocks in getImpactAsset unwrapped.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    
}
