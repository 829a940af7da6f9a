package com.ibm.dmh.dataobj;

/**
 * A link between assets. Role-based navigation applies only to link types that define roles. Roles
 * are symmetric: an asset keeps the same role on every related link.
 */
public interface LinkDataObject
	extends DmhDataObject
{
    /**
     * Return the asset for the requested role, or <code>null</code> if there is none.
     * <p>
     * Role-based navigation is only valid for link types which support the use of roles.
     * Roles are always symmetric: if A has role R2 on L, then on all related links, A has
     * the same role R2. This is quite different than the asymmetric links commonly used
     * in OO analysis and design.
     * </p><p>
     * If this link does not support roles, or if the specified role is not one belonging
     * to this link/link-type, <code>DataObjectException</code> is thrown.
     * </p>
     */
	public AssetDataObject getAssetForRole(LinkEndRole role) throws DataObjectException;
	
	/**
     * Return any assets sharing this link on which this object participates in any role. If this link only has a single
     * role, then this is a <i>directional</i> operation: the returned assets can only come
     * from the roles <i>not</i> matching the role for this object.
     */
    public AssetDataObject[] getRelatedAssets()
            throws DataObjectException;
}
