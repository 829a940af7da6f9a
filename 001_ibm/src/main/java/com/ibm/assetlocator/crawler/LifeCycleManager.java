package com.ibm.assetlocator.crawler;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.ContainerResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.DeleteVisitor;
import com.ibm.assetlocator.crawler.persistencyObjects.FileResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.gui.AssetLocatorFrame;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDO;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.resource.ResourceReference;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates the logic for life cycle management of the resources.
 * 
 * 
 */
public class LifeCycleManager implements DeleteVisitor {
    
    /**
     * IDs registered by addExisting. The lists only grow, so a manager reused across parents keeps
     * protecting earlier IDs.
     */
    private List containerResources = null;
    private List fileResources = null;

    
    /**
     * Resolved once, when the class is loaded.
     */
    private static final String i18n_Analyzing =  MsgMgr.dmh5397i().getTitle().toString();
    private static final String i18n_Scanning = MsgMgr.dmh5398i().getTitle().toString();
    private static final String i18n_Deleting = MsgMgr.dmh5399i().getTitle().toString();
    
    /**
     * Constructor
     *
     */
    public LifeCycleManager()
    {
        containerResources = new LinkedList();
        fileResources = new LinkedList();
    }
    
    /**
     * Registers an existing resource so it is kept by the following deletion of extra resources.
     * Non-file resources and extractable file resources are registered as containers,
     * other file resources as files.
     * @param resource The resource.
     * @param resourceDO The persistent instance representing this resource.
     * @throws BadResourceException in case the resource object has bad resource type 
     * (other than file or dir)
     */
    public void addExisting(ResourceReference resource, PhysicalResourceDO resourceDO) throws BadResourceException{
        // The split must match deleteExtraUnder: container IDs are compared only with container
        // sons, file IDs only with file sons.
        if(!resource.isFileResource()) {
            containerResources.add(new Integer(resourceDO.getId()));
        }
        else {
            if (Crawler.isExtractable(resource.asFinalResource())) {
                containerResources.add(new Integer(resourceDO.getId()));
            }
            else {
                fileResources.add(new Integer(resourceDO.getId()));
            }
        }
    }

    /**
     * Performs the deletion of the phisical resource instances under the given parent 
     * that have not been registered during the crawler scanning.
     * @throws PersistencyHelperException Is thrown if the persistency 
     * mechanism fails.
     * @throws ResourceDOException Is thrown if the resource deletion fails. 
     */
    public void deleteExtraUnder(ContainerResourceDO parentDO) throws PersistencyHelperException, ResourceDOException {
        // Registered as delete visitor only while the deletions below run.
        ResourceDO.addDeleteVisitor(this);
        try {
        
        // Containers go first and are removed with their whole subtree; the remaining file sons
        // are then removed one at a time.
        Iterator sonsIter = parentDO.getAllContainerSonsIDsExcept(containerResources);
        while(sonsIter.hasNext()) {
            ContainerResourceDO.deleteInstanceTree((Integer)sonsIter.next());
        }

        sonsIter = parentDO.getAllFileSonsIDsExcept(fileResources);
        while(sonsIter.hasNext()) {
            FileResourceDO.deleteInstance((Integer)sonsIter.next());
        }

        } finally {
            ResourceDO.removeDeleteVisitor(this);
        }
    }


    /**
     * Delete visitor implementation that performs analyzer deletion for the given resources.
     */
    public Iterator performOperation(Iterator objectsArraysIter) throws AssetLocatorException {
        // Only entries actually handled are returned; a null iterator yields an empty one.
        List processed = new LinkedList();
        if (objectsArraysIter == null) {
            return processed.iterator();
        }
        while (objectsArraysIter.hasNext()) {
            Object[] data = (Object[]) objectsArraysIter.next();
            // Each entry must be {Integer id, String name}. Entries of another length are skipped
            // and left out of the result, while wrong element types throw ClassCastException.
            if (data.length != 2) {
                continue;
            }
            // The GUI shows each entry before its analyzer data is deleted.
            AssetLocatorFrame.setCurrentActivity(i18n_Deleting + "...");
            AssetLocatorFrame.setCurrentAsset((String)data[1]);
            AnalyzerManager.getSingleton().deleteResourceDynasty(
                    (Integer)data[0], Util.getExtension((String)data[1]));
            processed.add(data);
        }
        return processed.iterator();
    }
}
