/*
 * Represents a WebSphere v4 application server whose class path settings come from the
 * DMH_W4AAPPSVR table. The inherited initSystemClassLoader calls getServerInfo before the machine
 * home and loader chain are set up, so the boot class path, JVM class path and module visibility
 * fields are filled first. getCellResource climbs two containment levels, from server to node to
 * cell.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.BridgeManagerImpl;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.Was4ServerBridge;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.SQLException;

/**
 * The IBM WebSphere Application Server v4 application server implementation.
 *
 */

public class ApplicationServerBridgeImpl extends Was4RuntimeServerBridgeImpl implements AnalyzableUnitBridge{

    public ApplicationServerBridgeImpl(BridgeManagerImpl bridgeManagerImpl, ResourceIdentifier serverResource)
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
            // Each result lines up with the column name at the same index, so reordering the
            // columns array means reordering the assignments below.
            String[] columnsResults = DbUtil.getTableStringValue(serverResource.getId(), "DMH_W4AAPPSVR", columns);
            // initialize classpath info
            appendClpth = columnsResults[0];
            prependClpth = columnsResults[1];
            replaceClpth = columnsResults[2];
            serverVisibility = Was4ServerBridge.ModuleVisibility.getModuleVisibility(columnsResults[3]);
            jvmClpth = columnsResults[4];
        } catch (SQLException e) {
            // SQL failures are wrapped in AssetLocatorException, the only checked exception this
            // method declares.
            throw new AssetLocatorException(e);
        }
    }

    /*
     * The cell is the container of the server's node.
     */
    protected ResourceIdentifier getCellResource() throws AssetLocatorException {
        ResourceIdentifier nodeResource = RefsManager.getHardContainer(serverResource);
        // A server with no container has no node and so no cell; its resource name goes into the
        // dmh6000e error. A missing cell above an existing node is not checked, and null is
        // returned.
        if(nodeResource == null)
            throw new AssetLocatorException(MsgMgr.dmh6000e(serverResource.toString()));
        return RefsManager.getHardContainer(nodeResource);
    }
}
