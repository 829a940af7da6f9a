/*
 * Supplies the deployed-EJB specifics to AbstractDeployedLinkPP: three reference getters, their
 * matching link types, a display name and a table name. Each getter reads the JNDI_NAME column of
 * its own side table, keyed by the deployed asset's index.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.persistency.PersistencyHelperException;

import java.util.LinkedList;
import java.util.List;

public final class DeployedEjbLinkPP extends AbstractDeployedLinkPP {

    protected List getResourceEnvRef(AssetID depAssetId) throws PersistencyHelperException {
        return getExternalList("DMH_DEJB_RESENVREF",
                "JNDI_NAME", depAssetId.index);
    }

    protected List getResourceRef(AssetID depAssetId) throws PersistencyHelperException {
        return getExternalList("DMH_DPL_EJB_RESREF",
                "JNDI_NAME", depAssetId.index);
    }

    protected List getEjbRef(AssetID depAssetId) throws PersistencyHelperException {
        return getExternalList("DMH_DPL_EJB_EJBREF",
                "JNDI_NAME", depAssetId.index);
    }

    /**
     * Lists the same three link types returned by getEjbRefLinkType, getEjbResourceEnvLinkType and
     * getResourceRefLinkType.
     */
    public List getHandledLinks() {
        List list = new LinkedList();

        list.add(new Short(LinksTypes.LINK_DEPLOYED_EJB_EJB_REF));
        list.add(new Short(LinksTypes.LINK_DEPLOYED_EJB_RESOURCE_ENV_REF));
        list.add(new Short(LinksTypes.LINK_DEPLOYED_EJB_RESOURCE_REF));

        return list;
    }

    protected short getEjbRefLinkType() {
        return LinksTypes.LINK_DEPLOYED_EJB_EJB_REF;
    }

    protected short getEjbResourceEnvLinkType() {
        return LinksTypes.LINK_DEPLOYED_EJB_RESOURCE_ENV_REF;
    }

    protected short getResourceRefLinkType() {
        return LinksTypes.LINK_DEPLOYED_EJB_RESOURCE_REF;
    }

    protected String getPPName() {
        return "Deployed Ejb";
    }

    /**
     * The table name is returned as written here, in mixed case, unlike the side table names
     * above.
     */
    protected String getDepTableName() {
        return "DMH_Dpl_Ejb";
    }
}
