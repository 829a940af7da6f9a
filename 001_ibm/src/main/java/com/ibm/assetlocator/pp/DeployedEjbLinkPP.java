package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.persistency.PersistencyHelperException;

import java.util.LinkedList;
import java.util.List;

/**
 * Supplies the deployed EJB tables and link types to AbstractDeployedLinkPP: EJB refs use 1506,
 * resource refs 1507 and resource environment refs 1508.
 */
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

    public List getHandledLinks() {
        List list = new LinkedList();

        // This list must hold the same three codes that the link type getters below return.
        list.add(new Short((short) 1506));
        list.add(new Short((short) 1508));
        list.add(new Short((short) 1507));

        return list;
    }

    protected short getEjbRefLinkType() {
        return 1506;
    }

    protected short getEjbResourceEnvLinkType() {
        return 1508;
    }

    protected short getResourceRefLinkType() {
        return 1507;
    }

    protected String getPPName() {
        return "Deployed Ejb";
    }

    protected String getDepTableName() {
        return "DMH_Dpl_Ejb";
    }
}
