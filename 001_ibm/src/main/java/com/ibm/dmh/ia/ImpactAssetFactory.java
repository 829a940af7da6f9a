package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.ia.assets.GenericImpactAssetFactory;
import com.ibm.dmh.model2.AssetType;

/**
 * ImpactAssetFactory base abstract class.
 *
 * Creates an interface for creating ImpactAssets and
 * for returning known types instead of generic
 * GenericImpactAsset instances.
 *
 */

public abstract class ImpactAssetFactory {

static final String     copyright =
	"Licensed Material - Property of Example Corp\n" +
	"5655-D92\n" +
	"(C) Copyright Example Corp. 2004\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";

/**
 * Assigned only through setAssetType. It stays null until that is called.
 */
protected IAConfiguration.IAAssetConfig _iaType;

/**
 * Call this when you are trying to construct an ImpactAsset, but only know the
 * AssetType. This method will find the proper specific ImpactAssetFactory.
 */
public static ImpactAssetFactory getAssetFactory( AssetType assetType )
  throws ImpactAnalysisException
{
    ImpactAssetFactory iaFactory = null;
    // A null result means the asset type has no IA configuration. Such types get a fresh
    // GenericImpactAssetFactory on every call, never a configured one.
    IAConfiguration.IAAssetConfig metaConfig = IAConfiguration.lookup( assetType, null );
    if ( metaConfig != null ) {
        iaFactory = metaConfig.getFactoryObject();
    } else {
        // no configuration for this asset type
        iaFactory = new GenericImpactAssetFactory( assetType );
    }
    return iaFactory;
}

/**
 * Returns the configured seed AssetTypes.
 */
protected static AssetType[] getSeedAssetTypes()
{
    return IAConfiguration.getAllSeedTypes();
}

public boolean equals( Object o )
{
  // Equality depends only on class. This is true when o is an instance of this factory's class or
  // one of its subclasses, so two factories of the same class compare equal whatever _iaType each
  // holds.
  return this.getClass().isInstance( o );
}

public int hashCode()
{
  return this.getClass().hashCode();
}

/**
 * Get all Impact Assets that match the given search term.
 *
 * @param searchNameUI Name (plus wildcards) to search for.
 * @param scopingSystem system of which matching assets must be a part.
 */
public abstract ImpactAsset[] getAllAssetsMatching( String searchNameUI,
                                                    ImpactProject scopingSystem )
  throws ImpactAnalysisException, DataObjectException ;

/**
 * Get the specific data object for the given key.
 *
 * @param   doKey       Specific data object key.
 * @return AssetDataObject for given key.
 */
protected abstract AssetDataObject getDataObject( DataObjectKey doKey )
  throws ImpactAnalysisException, DataObjectException;

/**
 * Get the corresponding ImpactAsset for the given specific data object.
 *
 * @param   csetDOKey       Specific data object key.
 * @param   scopingSystem system of which matching assets must be a part.
 * @return ImpactAsset for given key.
 */
public abstract ImpactAsset getImpactAsset( DataObjectKey csetDOKey,
                                            ImpactProject scopingSystem )
  throws ImpactAnalysisException, DataObjectException;

/**
 * For the given specific data object, get the corresponding ImpactAsset.
 *
 * @param   csetDO       Specific data object.
 * @param   scopingSystem system of which matching assets must be a part.
 * @return ImpactAsset for given data object.
 */
public abstract ImpactAsset getImpactAsset( AssetDataObject csetDO,
                                            ImpactProject scopingSystem )
  throws ImpactAnalysisException, DataObjectException;

/**
 * How many assets match the given search term.
 *
 * @param searchNameUI Name (plus wildcards) to search for.
 */
public abstract int howManyAssetsMatch( String searchNameUI )
  throws ImpactAnalysisException;

public void setAssetType( IAConfiguration.IAAssetConfig iaType )
{
  _iaType = iaType;
}

} // end of ImpactAssetFactory class
