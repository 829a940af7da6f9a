package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws4ae;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.RuntimeBridgeManagerImpl;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The IBM WebSphere Application Server v4 runtime bridge manager
 * implementation.
 *
 */

public class Was4RuntimeBridgeManagerImpl extends RuntimeBridgeManagerImpl {

    /**
     * Passed to the superclass as the subpackage name; it equals the last segment of this package
     * name.
     */
    protected static final String subPackageName = "ws4ae";
    /**
     * Constructor.
     *
     * @param crawlRoot the crawl root.
     * @param cellName logical (short) cell name
     * @param cellPhysicalId physical cell ID ('physical key')
     *
     * @throws JavaProcessorException when a problem occurs.
     */
    public Was4RuntimeBridgeManagerImpl(CrawlRootResourceDO crawlRoot, String cellName, Integer cellPhysicalId)
            throws JavaProcessorException {
        super(crawlRoot, subPackageName, cellName, cellPhysicalId);
    }

    /**
     * Initializes the server list.
     *
     * @throws JavaProcessorException
     */
    protected void initializeServers() throws JavaProcessorException {
        // allocate an array list with the proper size and add the servers to it
        servers = new ArrayList();
        // Both tables are read before anything is added, so the list capacity can be set once for
        // their combined size.
        List serverGroups = getServersForTable("DMH_W4AESvrGroup");
        List applicationServers = getServersForTable("DMH_W4AAPPSVR");

        ((ArrayList)servers).ensureCapacity(serverGroups.size() + applicationServers.size());
        Iterator iter = null;

        // create a server representing each server group
        iter = serverGroups.iterator();
        // Server groups are added before application servers, so they always come first in
        // servers.
        while (iter.hasNext()) {
            addServer((ResourceIdentifier) iter.next(), true);
        }

        // create a server representing each application server
        iter = applicationServers.iterator();
        while (iter.hasNext()) {
            addServer((ResourceIdentifier) iter.next(), false);
        }
    }

    /**
     * Add a server (application server or server group) to the list of servers.
     *
     * @param serverResource the server resource to add
     * @param isServerGroup true if the server is a server group
     */
    protected void addServer(ResourceIdentifier serverResource, boolean isServerGroup) {
        // A server whose bridge cannot be built is logged and left out, so one bad server does not
        // stop the rest. servers can therefore end up shorter than the two lists together.
        Was4RuntimeServerBridgeImpl server = null;
        try {
            if(isServerGroup)
                server = new ServerGroupBridgeImpl(this, serverResource);
            else
                server = new ApplicationServerBridgeImpl(this, serverResource);
        } catch (AssetLocatorException e) {
            LoggerMgr.getMainLogger().logErr(2, e);
            LoggerMgr.getMainLogger().log(1, MsgMgr.dmh7631e(serverResource.toString()));
            return;
        }

        servers.add(server);
    }
}
