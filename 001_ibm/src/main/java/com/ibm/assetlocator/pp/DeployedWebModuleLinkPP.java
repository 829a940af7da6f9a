package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.persistency.PersistencyHelperException;

import java.util.LinkedList;
import java.util.List;

/**
 * Supplies the deployed web module tables and link types to AbstractDeployedLinkPP: EJB refs use
 * 1509, resource refs 1510 and resource environment refs 1511.
 */
public final class DeployedWebModuleLinkPP extends AbstractDeployedLinkPP {

    protected List getEjbRef(AssetID depAssetId) throws PersistencyHelperException {
        return getExternalList("DMH_DPL_WEB_EJBREF",
                "JNDI_NAME", depAssetId.index);
    }

    protected short getEjbRefLinkType() {
        return 1509;
    }

    protected short getEjbResourceEnvLinkType() {
        return 1511;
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
        return 1510;
    }

    protected String getDepTableName() {
        return "DMH_Dpl_Web_Module";
    }

    public List getHandledLinks() {
        List list = new LinkedList();

        // This list must hold the same three codes that the link type getters above return.
        list.add(new Short((short) 1509));
        list.add(new Short((short) 1511));
        list.add(new Short((short) 1510));

        return list;
    }

    protected String getPPName() {
        return "Deployed Web Module";
    }

}
