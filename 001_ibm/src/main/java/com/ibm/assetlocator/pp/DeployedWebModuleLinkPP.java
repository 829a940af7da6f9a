/*
 * Supplies the deployed-web-module specifics to AbstractDeployedLinkPP: the EJB,
 * resource-environment and resource reference getters, their link types, a table name and a
 * display name. Each getter reads the JNDI_NAME column of a web-specific side table, keyed by the
 * deployed asset's index.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.persistency.PersistencyHelperException;

import java.util.LinkedList;
import java.util.List;

public final class DeployedWebModuleLinkPP extends AbstractDeployedLinkPP {

    protected List getEjbRef(AssetID depAssetId) throws PersistencyHelperException {
        return getExternalList("DMH_DPL_WEB_EJBREF",
                "JNDI_NAME", depAssetId.index);
    }

    protected short getEjbRefLinkType() {
        // This EJB reference link type is the one listed first by getHandledLinks.
        return LinksTypes.LINK_DEPLOYED_WEB_EJB_REF_DEPLOYED;
    }

    protected short getEjbResourceEnvLinkType() {
        return LinksTypes.LINK_DEPLOYED_WEB_RESOURCE_ENV_REF;
    }

    protected List getResourceEnvRef(AssetID depAssetId) throws PersistencyHelperException {
        return getExternalList("DMH_DWEB_RESENVREF",
                "JNDI_NAME", depAssetId.index);
    }

    protected List getResourceRef(AssetID depAssetId) throws PersistencyHelperException {
        return getExternalList("DMH_DPL_WEB_RESREF",
                "JNDI_NAME", depAssetId.index);
    }

    protected short getResourceRefLinkType() {
        return LinksTypes.LINK_DEPLOYED_WEB_RESOURCE_REF;
    }

    protected String getDepTableName() {
        return "DMH_Dpl_Web_Module";
    }

    /**
     * Lists exactly the three link types returned by the three link-type getters of this class.
     */
    public List getHandledLinks() {
        List list = new LinkedList();

        list.add(new Short(LinksTypes.LINK_DEPLOYED_WEB_EJB_REF_DEPLOYED));
        list.add(new Short(LinksTypes.LINK_DEPLOYED_WEB_RESOURCE_ENV_REF));
        list.add(new Short(LinksTypes.LINK_DEPLOYED_WEB_RESOURCE_REF));

        return list;
    }

    protected String getPPName() {
        return "Deployed Web Module";
    }

}
