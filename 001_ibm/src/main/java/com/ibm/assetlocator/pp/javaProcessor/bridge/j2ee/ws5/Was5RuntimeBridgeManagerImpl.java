package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.ws5;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.RuntimeBridgeManagerImpl;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ResourceIdentifier;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * WebSphere 5 runtime bridge manager. Servers come from the DMH_W4AAPPSVR table and are reduced to
 * one per cluster before bridges are built.
 */
public class Was5RuntimeBridgeManagerImpl extends RuntimeBridgeManagerImpl 
{
    /** The package suffix. */ 
    protected static final String subPackageName = "ws5";
 	/**
	 * Creates a new <code>Was5RuntimeBridgeManagerImpl</code>.
	 */
	public Was5RuntimeBridgeManagerImpl(CrawlRootResourceDO crawlRoot, String cellName, Integer cellPhysicalId) throws JavaProcessorException 
	{
        // subPackageName "ws5" is handed to the superclass as the package suffix.
        super(crawlRoot,subPackageName,cellName,cellPhysicalId);
	}
	
    /**
     * Gets the servers of WebSphere 5.<p>
     */
    protected void initializeServers() throws JavaProcessorException {
        servers = new ArrayList();       
        List applicationServers = getServersForTable("DMH_W4AAPPSVR");
        // Clustered servers collapse to one representative here, so each cluster is analyzed once.
        applicationServers = getRepresentativeServers(applicationServers);
        ((ArrayList)servers).ensureCapacity(applicationServers.size());
        // addServer skips servers whose bridge cannot be built, so servers may end up shorter than
        // applicationServers.
        Iterator iter = applicationServers.iterator();
        while (iter.hasNext()) addServer((ResourceIdentifier)iter.next());

    }
    
  
    
     /** 
      * Given a list of server resource identifiers, returns a list of "representative" servers that will be actually
      * analyzed. This list will contain one server of each cluster ("silo") in the list, as well as the remaining
      * servers that are not clustered.
	  */
	 protected static List getRepresentativeServers(List servers) throws JavaProcessorException {
        // Collects unclustered servers, and becomes the returned list.
        List orphans = new LinkedList();
        // Map for the representative servers for each cluster.
        Map serverClusterToApp = new HashMap();    
        Iterator serverIter = servers.iterator();
        while (serverIter.hasNext()) {
            ResourceIdentifier serverResource = (ResourceIdentifier)serverIter.next();
            List serverCluster = null;
            try {
               // A lookup failure aborts the whole call as a JavaProcessorException. The server is
               // not skipped.
               serverCluster = RefsManager.getTargetAssetsForLinkTypeToTable(serverResource,"Reference","DMH_W4AESvrGroup");
            }  catch (PersistencyHelperException e) {
      			   LoggerMgr.getMainLogger().logErr(1,e);
      			   throw new JavaProcessorException(e);				       			       				   			   
            } catch (ConfigException e) {
      			   LoggerMgr.getMainLogger().logErr(1,e);
      			   throw new JavaProcessorException(e);				       			       				   			   
            } 
            if (serverCluster.isEmpty()) 
               orphans.add(serverResource);
            else {
               if (serverCluster.size()>1)  
                  LoggerMgr.getMainLogger().
                  logErr(3,
                          new StringBuffer().append(
                              "More than one server cluster for application Server ").
                              append(serverResource).
                              append(", taking first one.").
                             toString());
               // Keyed by cluster, so a later server of the same cluster replaces an earlier one.
               // The representative is the last one in input order. Only the first cluster is used
               // when a server has several.
               serverClusterToApp.put(serverCluster.get(0),serverResource);
            }
        }

        // Unclustered servers come first, in input order, then one per cluster in unspecified
        // HashMap order. Example: A (no cluster), B and C (cluster X), D (no cluster) gives A, D,
        // C.
        orphans.addAll(serverClusterToApp.values());        
        return orphans;

	 }	 
	 
	/**
	 * Helper method which creates the server and adds to the server list. If there is an error getting runtime information
	 * the error is logged and the server is skipped.
	 */
	protected void addServer(ResourceIdentifier serverResource){
		Was5RuntimeServerBridgeImpl server = null;
		// Create server - If error then server is ignored.
		try{
			server = new Was5RuntimeServerBridgeImpl(this,serverResource);
		// Log exception
		} catch(AssetLocatorException e) {
            LoggerMgr.getMainLogger().logErr(2,e);
			LoggerMgr.getMainLogger().log(1,MsgMgr.dmh7631e(serverResource.toString()));
			return;							
		}
				
		// Only reached when construction succeeded, so no null is added here.
		servers.add(server);
	}	
}
