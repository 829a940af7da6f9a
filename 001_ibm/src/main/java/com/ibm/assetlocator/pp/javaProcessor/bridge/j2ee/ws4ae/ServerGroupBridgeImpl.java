/*
 * Represents a WebSphere v4 server group, reading its class path settings from the
 * DMH_W4AESvrGroup table. getServerInfo, called by the inherited initSystemClassLoader before the
 * loader chain is built, fills the boot class path append, prepend and replace fields, the JVM
 * class path and the module visibility. Unlike ApplicationServerBridgeImpl, it finds the cell one
 * containment level up.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.BridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbUtil;

import java.sql.SQLException;

/**
 * The IBM WebSphere Application Server v4 server group implementation.
 *
 */

public class ServerGroupBridgeImpl extends Was4RuntimeServerBridgeImpl implements AnalyzableUnitBridge{

    public ServerGroupBridgeImpl(BridgeManagerImpl bridgeManagerImpl, ResourceIdentifier serverResource)
            throws AssetLocatorException {
        super(bridgeManagerImpl, serverResource);
    }


    /**
     * @see com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae.Was4RuntimeServerBridgeImpl#getServerInfo()
     */
    protected void getServerInfo() throws AssetLocatorException {
        try {
            // get classpath info
            String[] columns = {"BOOT_CLPTH_APPEND", "BOOT_CLPTH_PREPEND", "BOOT_CLPTH_REPLACE", "MODULE_VISIBILITY", "JVM_CLASSPATH"};
            // Results come back in the order of the columns array, so index 3 is
            // MODULE_VISIBILITY, which is converted to an enumeration while the others stay
            // strings.
            String[] columnsResults = DbUtil.getTableStringValue(serverResource.getId(), "DMH_W4AESvrGroup", columns);
            // initialize classpath info
            appendClpth = columnsResults[0];
            prependClpth = columnsResults[1];
            replaceClpth = columnsResults[2];
            serverVisibility = Was4ServerBridge.ModuleVisibility.getModuleVisibility(columnsResults[3]);
            jvmClpth = columnsResults[4];
        } catch (SQLException e) {
            throw new AssetLocatorException(e);
        }
    }

    /*
     * The cell is the direct container of the server group.
     */
    protected ResourceIdentifier getCellResource() throws AssetLocatorException {
        // There is no null check, so a group without a container yields null.
        return RefsManager.getHardContainer(serverResource);
    }
}
