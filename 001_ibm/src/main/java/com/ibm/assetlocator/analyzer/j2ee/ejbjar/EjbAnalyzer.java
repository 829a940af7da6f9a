/*
 * Turns an EJB module descriptor into one analyzed-resource record per enterprise bean.
 * analyzeResource checks the descriptor type and hands it to analyzeEJBs, which walks the session,
 * message-driven, bean-managed entity and container-managed entity beans in that order. For each
 * bean it builds a fresh AnalyzedResourceDO, fills it through the method for that bean kind,
 * attaches a scope-space registration functor and adds the record to the returned collection. The
 * kind-specific methods set the subtype and a kind-specific external semantic feature, then call
 * analyzeEJB, which records the name, class and reference tables shared by every bean kind. The
 * private getters return parallel lists and append each description to the record as free text. A
 * record's NAME must be set by analyzeEJB before registerInScopeSpace reads it.
 */
package com.ibm.assetlocator.analyzer.j2ee.ejbjar;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.tables.analyzers.ejb.EjbTable;
import com.ibm.assetlocator.tables.analyzers.ejb.SessionTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.ejb.AcknowledgeMode;
import com.ibm.etools.ejb.ContainerManagedEntity;
import com.ibm.etools.ejb.DestinationType;
import com.ibm.etools.ejb.EnterpriseBean;
import com.ibm.etools.ejb.Entity;
import com.ibm.etools.ejb.MessageDriven;
import com.ibm.etools.ejb.MessageDrivenDestination;
import com.ibm.etools.ejb.Query;
import com.ibm.etools.ejb.QueryMethod;
import com.ibm.etools.ejb.ReturnTypeMapping;
import com.ibm.etools.ejb.Session;
import com.ibm.etools.ejb.SessionType;
import com.ibm.etools.ejb.SubscriptionDurabilityKind;
import com.ibm.etools.ejb.TransactionType;
import com.ibm.etools.j2ee.common.EJBLocalRef;
import com.ibm.etools.j2ee.common.EjbRef;
import com.ibm.etools.j2ee.common.EnvEntry;
import com.ibm.etools.j2ee.common.ResourceEnvRef;
import com.ibm.etools.j2ee.common.ResourceRef;
import com.ibm.etools.j2ee.common.SecurityRole;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This analyzer handles the analysis of the enterprise beans of an EJB resource.
 */

public class EjbAnalyzer extends Analyzer {
    /**
     * Passes the descriptor to the base analyzer; the class declares no fields, so each call works
     * only on its arguments.
     */
    public EjbAnalyzer(AnalyzerDescriptor ad) {
        super(ad);
    }



    /**
     * EjbAnalyzer is not in charge of calling context prolog and epilog
     *
     * @return false always
     */
    public boolean isAnalyzerChangingContext(){return false;}

    /**
     * See Analyzer for more information...
     *
     * @param resourceDesc
     * @param context
     * @exception BadResourceException In case the specified resource is not compatible with the analyzer.
     * @exception PersistencyHelperException
     */
    public AnalyzedResourceCollection analyzeResource(
            ResourceDescriptor resourceDesc,
            AnalysisContext context)
            throws BadResourceException, PersistencyHelperException {

        //////////////
        // Pre //
        //////////////
        AssertUtil.pre(resourceDesc instanceof EjbResourceDescriptor,
                "Not a valid Resource Descriptor" + resourceDesc.getClass().getName());


        // Narrowed to reach the per-kind bean lists that analyzeEJBs reads.
        EjbResourceDescriptor desc = (EjbResourceDescriptor) resourceDesc;
        // A new collection per call; it is returned empty when the descriptor lists no beans.
        AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();

        analyzeEJBs(analyzedResourceCollection, desc, context);

        return analyzedResourceCollection;
    }

    /**
     * Analyzes all the enterprise beans of the descriptor.
     *
     * @param analyzedResourceCollection
     * @param desc
     * @param context
     */
    protected void analyzeEJBs( AnalyzedResourceCollection analyzedResourceCollection,
                                EjbResourceDescriptor desc,
                                AnalysisContext context)
            throws BadResourceException,PersistencyHelperException{
        // Reused across the four loops, but each bean gets its own new instance, so no data
        // carries over between beans.
        AnalyzedResourceDO ejbResource;


        // add session beans
        for (Iterator iterator = desc.getSessionEjbs().iterator(); iterator.hasNext();) {
            Session session = (Session) iterator.next();
            // Every bean of the descriptor gets the same URI and physical ID; records are told
            // apart by the name that analyzeEJB sets later.
            ejbResource = new AnalyzedResourceDO(this,
                    getURI(desc),
                    getPhysicalID(desc, context), context);
            // Must run before registerInScopeSpace, which reads the NAME feature this analysis
            // sets through analyzeEJB.
            analyzeSessionEJB(session, ejbResource);

            // Attaches a functor to the record rather than registering it now; the record is added
            // to the collection afterwards.
            registerInScopeSpace(ejbResource, context);
            analyzedResourceCollection.addAnalyzedResource(ejbResource);

        }

        // add message driven ejbs
        for (Iterator iterator = desc.getMessageDrivenEjbs().iterator(); iterator.hasNext();) {
            MessageDriven msgDriven = (MessageDriven) iterator.next();
            ejbResource = new AnalyzedResourceDO(this,
                    getURI(desc),
                    getPhysicalID(desc, context), context);
            // Throws BadResourceException for a bean without a transaction type; nothing here
            // catches it, so the whole call fails and the local collection is never returned.
            analyzeMessageDrivenEJB(msgDriven, ejbResource);

            registerInScopeSpace(ejbResource, context);
            analyzedResourceCollection.addAnalyzedResource(ejbResource);

        }

        // add bean managaed ejbs
        for (Iterator iterator = desc.getBMPEntityEjbs().iterator(); iterator.hasNext();) {
            Entity entity = (Entity) iterator.next();
            ejbResource = new AnalyzedResourceDO(this,
                    getURI(desc),
                    getPhysicalID(desc, context), context);
            // Bean-managed entities go straight to analyzeEntityEJB; the descriptor is passed
            // along for the check made there for container-managed entities.
            analyzeEntityEJB(entity, ejbResource, desc);

            registerInScopeSpace(ejbResource, context);
            analyzedResourceCollection.addAnalyzedResource(ejbResource);
        }

        // add container managed entity ejbs
        for (Iterator iterator = desc.getCMPEntityEjbs().iterator(); iterator.hasNext();) {
            ContainerManagedEntity entity = (ContainerManagedEntity) iterator.next();
            ejbResource = new AnalyzedResourceDO(this,
                    getURI(desc),
                    getPhysicalID(desc, context), context);
            // Goes through the overridable hook below, which by default takes the same entity path
            // as bean-managed beans.
            analyzeContainerManagedEntityEJB(entity, ejbResource, desc);

            registerInScopeSpace(ejbResource, context);
            analyzedResourceCollection.addAnalyzedResource(ejbResource);


        }
    }

    /**
     * Analyzes a container managed entity bean.
     *
     * @param entity
     * @param ejbAnalyzedResource
     * @param desc
     */
    protected void analyzeContainerManagedEntityEJB(
            ContainerManagedEntity entity,
            AnalyzedResourceDO ejbAnalyzedResource,
            ResourceDescriptor desc)
            throws BadResourceException,PersistencyHelperException{
        // Delegates unchanged; analyzeEntityEJB tells the two entity kinds apart through
        // isContainerManagedEntity, and a subclass can override this protected hook on its own.
        analyzeEntityEJB(entity, ejbAnalyzedResource, desc);
    }

    /**
     * Analyzes an entity bean.
     *
     * @param entity
     * @param ejbAnalyzedResource
     * @param desc
     */
    protected void analyzeEntityEJB(Entity entity,
                                    AnalyzedResourceDO ejbAnalyzedResource,
                                    ResourceDescriptor desc)
            throws BadResourceException,PersistencyHelperException{
        // Each key maps to a one-element Object array, the value shape this class gives every
        // single-row external feature.
        Map values = new HashMap();

        ejbAnalyzedResource.setSubType(EjbTable.ENTITY);
        ejbAnalyzedResource.setSemanticFeature("EJB_TYPE", EjbTable.ENTITY);

        // build an external semantic representation for the entity
        values.put("PRIMARY_KEY_CLASS", new Object[]{entity.getPrimaryKeyName()});
        // The primary key field is always recorded as an empty string; nothing is read from the
        // bean for it.
        values.put("PRIMARY_KEY_FIELD", new Object[]{""});
        // Flags are stored as the table's TRUE/FALSE constants rather than as Java booleans.
        values.put("REENTRANT", new Object[]{entity.isReentrant() ? EjbTable.TRUE : EjbTable.FALSE});
        // The persistence type follows the same test that decides below whether queries are
        // handled.
        values.put("PERSISTENCE_TYPE", new Object[]{entity.isContainerManagedEntity() ? EjbTable.CONTAINER_MANAGED : EjbTable.BEAN_MANAGED});
        // Stored before the query rows and the common data, so an entity record carries this
        // feature even when it has no queries.
        ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_ENTITY", values);

        if (entity.isContainerManagedEntity()) {

            // Through analyzeEJBs the descriptor is always an EjbResourceDescriptor; only another
            // caller of this protected method can reach the throw.
            if(!(EjbResourceDescriptor.class.isInstance(desc))){
                throw new BadResourceException(MsgMgr.dmh7649e());
            }
            // Adds one query row per query of the bean; bean-managed entities skip this step.
            handleQueries(entity, ejbAnalyzedResource);
        }


        // Interface names are recorded for entities and sessions only; message-driven beans never
        // call analyzeInterface.
        analyzeInterface(entity, ejbAnalyzedResource);

        // common
        analyzeEJB(entity, ejbAnalyzedResource);

    }

    /**
     * Analyzes a message driven bean.
     *
     * @param messageDriven
     * @param ejbAnalyzedResource
     */
    protected void analyzeMessageDrivenEJB(MessageDriven messageDriven,
                                           AnalyzedResourceDO ejbAnalyzedResource)
            throws BadResourceException,PersistencyHelperException{
        // Filled with one-element arrays and stored as DMH_EJB_MSG_DRVN only when the bean is
        // accepted below.
        Map values = new HashMap();

        ejbAnalyzedResource.setSubType(EjbTable.MESSAGE_DRIVEN);
        ejbAnalyzedResource.setSemanticFeature("EJB_TYPE", EjbTable.MESSAGE_DRIVEN);

        // build an external semantic representation for the message driven bean
        TransactionType transactionTypeObj = messageDriven.getTransactionType();
        // The selector, acknowledge mode, durability and destination type are defaulted here, so
        // only the transaction type can lead to rejection.
        String messageSelector = messageDriven.getMessageSelector();
        // A missing selector becomes the empty string.
        messageSelector = messageSelector == null ? "" : messageSelector;
        AcknowledgeMode acknowledgeModeObj = messageDriven.getAcknowledgeMode();
        // An absent enum object is stored as 0; for example, a bean with no acknowledge mode gets
        // ACKNOWLEDGE_MODE 0.
        Integer acknowledgeMode = new Integer(acknowledgeModeObj == null ? 0 : acknowledgeModeObj.getValue());
        SubscriptionDurabilityKind subscriptionDurabilityObj = null;
        DestinationType destinationTypeObj = null;
        // Destination type and durability come only from the destination; without one, both stay
        // null here and become 0 below.
        MessageDrivenDestination msgDrivenDest = messageDriven.getDestination();
        if (msgDrivenDest != null) {
            destinationTypeObj = msgDrivenDest.getType();
            subscriptionDurabilityObj = msgDrivenDest.getSubscriptionDurability();
        }
        Integer destinationType = new Integer(destinationTypeObj == null ? 0 : destinationTypeObj.getValue());
        Integer subscriptionDurability = new Integer(subscriptionDurabilityObj == null ? 0 : subscriptionDurabilityObj.getValue());
        // The four values below were given defaults above and cannot be null, so a bean without a
        // transaction type goes to the last throw and every other bean reaches analyzeEJB.
        if (transactionTypeObj != null) {
            values.put("TRANSACTION_TYPE", new Object[]{new Integer(transactionTypeObj.getValue())});
                if (messageSelector != null) {
                    values.put("MESSAGE_SELECTOR", new Object[]{messageSelector});
                        if (acknowledgeMode != null) {
                            values.put("ACKNOWLEDGE_MODE", new Object[]{acknowledgeMode});
                                if (subscriptionDurability != null) {
                                    values.put("SUBSCRIPTION_DUR", new Object[]{subscriptionDurability});
                                        if (destinationType != null) {
                                            values.put("DESTINATION_TYPE", new Object[]{destinationType});
                                            // The feature is stored only once all five keys are in
                                            // the map.
                                            ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_MSG_DRVN", values);

                                            // The common data is recorded after the kind-specific
                                            // feature, just as on the session and entity paths.
                                            analyzeEJB(messageDriven, ejbAnalyzedResource);
                                            return;
                                        }
                                        throw new BadResourceException(MsgMgr.dmh7648e(messageDriven.getName()));
                                }
                            throw new BadResourceException(MsgMgr.dmh7648e(messageDriven.getName()));
                        }
                    throw new BadResourceException(MsgMgr.dmh7648e(messageDriven.getName()));
                }
            throw new BadResourceException(MsgMgr.dmh7648e(messageDriven.getName()));
        }
        // Reached when transactionTypeObj is null; the message names the rejected bean.
        throw new BadResourceException(MsgMgr.dmh7648e(messageDriven.getName()));
    }

    /**
     * Analyzes a session bean.
     *
     * @param session
     * @param ejbAnalyzedResource
     */
    protected void analyzeSessionEJB(Session session,
                                     AnalyzedResourceDO ejbAnalyzedResource) throws BadResourceException,PersistencyHelperException{
        // Holds the two enum values as one-element arrays for the DMH_EJB_SESSION feature.
        Map values = new HashMap();

        ejbAnalyzedResource.setSubType(EjbTable.SESSION);
        ejbAnalyzedResource.setSemanticFeature("EJB_TYPE", EjbTable.SESSION);

        // build an external semantic representation for the session
        SessionType sessionType = session.getSessionType();
        // Unlike the message-driven path, a missing session or transaction type is stored as null,
        // not 0, and does not reject the bean.
        values.put("SESSION_TYPE", new Object[]{sessionType == null ? null : new Integer(sessionType.getValue())});
        TransactionType transactionType = session.getTransactionType();
        values.put("TRANSACTION_TYPE", new Object[]{transactionType == null ? null : new Integer(transactionType.getValue())});
        ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_SESSION", values);

        analyzeInterface(session, ejbAnalyzedResource);

        analyzeEJB(session, ejbAnalyzedResource);

    }

    /**
     * Records the home, remote and local interfaces of the bean.
     *
     * @param ejb
     * @param ejbAnalyzedResource
     */
    protected void analyzeInterface(EnterpriseBean ejb,
                                    AnalyzedResourceDO ejbAnalyzedResource) throws BadResourceException,PersistencyHelperException{


        // Each interface name goes in its own feature, passed on exactly as the getter returns it
        // with no default applied.
        ejbAnalyzedResource.setSemanticFeature("EJB_HOME", ejb.getHomeInterfaceName());
        ejbAnalyzedResource.setSemanticFeature("EJB_REMOTE", ejb.getRemoteInterfaceName());
        ejbAnalyzedResource.setSemanticFeature("EJB_LOCAL_HOME", ejb.getLocalHomeInterfaceName());
        ejbAnalyzedResource.setSemanticFeature("EJB_LOCAL", ejb.getLocalInterfaceName());
    }

    /**
     * Records the information common to all enterprise beans.
     *
     * @param ejb
     * @param ejbAnalyzedResource
     */
    protected void analyzeEJB(EnterpriseBean ejb,
                              AnalyzedResourceDO ejbAnalyzedResource) throws BadResourceException,PersistencyHelperException{
        // Each array holds parallel lists: position i of every list describes the same descriptor
        // element, so readers must use a shared index.
        List[] ejbRefInfos, ejbRefLocalInfos, envEntryInfos, resourceRefInfos, resourceEnvInfos;

        // Build information regarding the ejb-ref node
        ejbRefInfos = getEJBRefInfo(ejb, ejbAnalyzedResource);

        // Build information regarding the ejb-local-ref node
        ejbRefLocalInfos = getEJBRefLocalInfo(ejb, ejbAnalyzedResource);

        // Build information regarding the env-entry element
        envEntryInfos = getEnvEntryInfo(ejb, ejbAnalyzedResource);

        // Build information regarding the resource-ref element
        resourceRefInfos = getResourceRefInfo(ejb, ejbAnalyzedResource);

        // Build information regarding the resource-env-entry element
        resourceEnvInfos = getResourceEnvRefInfo(ejb, ejbAnalyzedResource);

        // Build information regarding the security-role element
        getSecurityRoleRefInfo(ejb, ejbAnalyzedResource);

        // build analyzed data object for the enterprise bean in general
        String classDeclarationName = ejb.getName();
        // The bean name becomes both the resource name and the NAME feature that
        // registerInScopeSpace reads afterwards.
        ejbAnalyzedResource.setResourceName(classDeclarationName);
        ejbAnalyzedResource.setSemanticFeature("NAME", classDeclarationName);
        // Stored as returned; no default is applied to the description or the class name.
        ejbAnalyzedResource.setSemanticFeature("DESCRIPTION", ejb.getDescription());
        ejbAnalyzedResource.setSemanticFeature("EJB_CLASS", ejb.getEjbClassName());

        // ejb-ref related information (non-local)
        Hashtable values = new Hashtable();

        // Indexes follow the layout of getEJBRefInfo, where slot 2 is homes and slot 3 is remotes,
        // whatever order the lists were declared in.
        values.put("EJB_REF_NAME", ejbRefInfos[0]);
        values.put("EJB_REF_TYPE", ejbRefInfos[1]);
        values.put("EJB_REF_HOME", ejbRefInfos[2]);
        values.put("EJB_REF_REMOTE", ejbRefInfos[3]);
        values.put("EJB_REF_LINK", ejbRefInfos[4]);
        // Each key maps to a whole list rather than to a one-element array, so this feature
        // carries one row per reference.
        ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_REF_NHRTL", values);

        // local ejb-ref related information
        values = new Hashtable();

        // Local references use their own keys for slots 2 and 3 but keep the name, type and link
        // positions of the remote layout.
        values.put("EJB_REF_NAME", ejbRefLocalInfos[0]);
        values.put("EJB_REF_TYPE", ejbRefLocalInfos[1]);
        values.put("EJB_LOCAL_HOME", ejbRefLocalInfos[2]);
        values.put("EJB_LOCAL_ITFC", ejbRefLocalInfos[3]);
        values.put("EJB_REF_LINK", ejbRefLocalInfos[4]);
        ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_LOCAL_REF", values);

        // env-entry related information
        values = new Hashtable();
        // Names and values come from the same loop, so entry i of each list belongs to the same
        // env-entry.
        values.put("ENV_ENTRY_NAME", envEntryInfos[0]);
        values.put("ENV_ENTRY_VALUE", envEntryInfos[1]);
        ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_ENV_ENTRYS", values);

        // resource-ref related information
        values = new Hashtable();
        // Both lists hold the empty string, not null, for a missing name or type.
        values.put("RESOURCE_REF_NAME", resourceRefInfos[0]);
        values.put("RESOURCE_REF_TYPE", resourceRefInfos[1]);
        ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_RSRC_REFS", values);

        // resource-env-ref related information
        values = new Hashtable();
        // Only slots 0 and 1 of the array returned by getResourceEnvRefInfo are read.
        values.put("RESOURCE_ENV_NAME", resourceEnvInfos[0]);
        values.put("RESOURCE_ENV_TYPE", resourceEnvInfos[1]);
        ejbAnalyzedResource.setExternalSemanticFeature("DMH_EJB_RSRC_ENVS", values);
    }

    /**
     * Builds the information for the ejb-ref element.
     *
     * @param ejb EnterpriseBean
     * @param ejbAnalyzedResource AnalyzedResourceDO
     * @return List[]
     */
    private List[] getEJBRefInfo(EnterpriseBean ejb,
                                             AnalyzedResourceDO ejbAnalyzedResource) {
        // The size is taken first and the loop calls next() exactly that many times, so the
        // reference list must not change during the walk.
        int size = ejb.getEjbRefs().size();
        Iterator ejbRefsIterator = ejb.getEjbRefs().iterator();
        List names = new LinkedList();
        List types = new LinkedList();
        List remotes = new LinkedList();
        List homes = new LinkedList();
        List links = new LinkedList();
        // Fixed layout read by analyzeEJB: 0 names, 1 types, 2 homes, 3 remotes, 4 links.
        List[] resArray = new List[5];
        EjbRef ejbRef;

        resArray[0] = names;
        resArray[1] = types;
        resArray[2] = homes;
        resArray[3] = remotes;
        resArray[4] = links;

        for (int i = 0; i < size; i++) {
            ejbRef = (EjbRef) ejbRefsIterator.next();
            names.add(ejbRef.getName());
            // The reference type is stored as the numeric value of its enum.
            types.add(new Integer(ejbRef.getType().getValue()));
            // A missing remote, home or link becomes "-", so every list gets one entry per
            // reference and positions stay aligned; a ref with only a link yields "-", "-", link.
            remotes.add(ejbRef.getRemote() == null ? "-" : ejbRef.getRemote());
            homes.add(ejbRef.getHome() == null ? "-" : ejbRef.getHome());
            links.add(ejbRef.getLink() == null ? "-" : ejbRef.getLink());
            // Descriptions are not returned; they go into the record's free text instead.
            ejbAnalyzedResource.addText(ejbRef.getDescription());
        }

        return resArray;
    }

    /**
     * Build the information for the ejb-local-ref element.
     *
     * @param ejb EnterpriseBean
     * @param ejbAnalyzedResource AnalyzedResourceDO
     * @return List[]
     */
    private List[] getEJBRefLocalInfo(EnterpriseBean ejb,
                                      AnalyzedResourceDO ejbAnalyzedResource) {
        // Same walk as getEJBRefInfo, but over the local references.
        int size = ejb.getEjbLocalRefs().size();
        Iterator ejbRefsIterator = ejb.getEjbLocalRefs().iterator();
        List names = new LinkedList();
        List types = new LinkedList();
        List localHomes = new LinkedList();
        List localInterfaces = new LinkedList();
        List links = new LinkedList();
        // Layout: 0 names, 1 types, 2 local homes, 3 local interfaces, 4 links, matching the keys
        // analyzeEJB writes.
        List[] resArray = new List[5];
        EJBLocalRef ejbRef;

        resArray[0] = names;
        resArray[1] = types;
        resArray[2] = localHomes;
        resArray[3] = localInterfaces;
        resArray[4] = links;

        for (int i = 0; i < size; i++) {
            ejbRef = (EJBLocalRef) ejbRefsIterator.next();
            names.add(ejbRef.getName());
            types.add(new Integer(ejbRef.getType().getValue()));
            // Missing local home, local interface or link becomes "-" so the five lists stay the
            // same length.
            localHomes.add(ejbRef.getLocalHome() == null ? "-" : ejbRef.getLocalHome());
            localInterfaces.add(ejbRef.getLocal() == null ? "-" : ejbRef.getLocal());
            links.add(ejbRef.getLink() == null ? "-" : ejbRef.getLink());
            // Adds each description to the record's free text, as for remote references.
            ejbAnalyzedResource.addText(ejbRef.getDescription());
        }

        return resArray;
    }

    /**
     * Build the information for the env-entry element.
     *
     * @param ejb EnterpriseBean
     * @param ejbAnalyzedResource AnalyzedResourceDO
     * @return List[]
     */
    private List[] getEnvEntryInfo(EnterpriseBean ejb,
                                   AnalyzedResourceDO ejbAnalyzedResource) {
        // Iterates a counted number of times, like the other getters, so the property list must
        // keep its size.
        int size = ejb.getEnvironmentProperties().size();
        Iterator iterator = ejb.getEnvironmentProperties().iterator();
        List names = new LinkedList();
        List values = new LinkedList();
        // Slot 0 holds names and slot 1 holds values, paired by position.
        List[] resArray = new List[2];
        EnvEntry envEntry;

        resArray[0] = names;
        resArray[1] = values;

        for (int i = 0; i < size; i++) {
            envEntry = (EnvEntry) iterator.next();
            names.add(envEntry.getName());
            // Values are added as returned, with no default for a missing one.
            values.add(envEntry.getValue());
            // Only the descriptions reach the free text; names and values go back to analyzeEJB.
            ejbAnalyzedResource.addText(envEntry.getDescription());
        }

        return resArray;
    }

    /**
     * Build the information for the resource-ref element.
     *
     * @param ejb EnterpriseBean
     * @param ejbAnalyzedResource AnalyzedResourceDO
     * @return List[]
     */
    private List[] getResourceRefInfo(EnterpriseBean ejb,
                                      AnalyzedResourceDO ejbAnalyzedResource) {
        // Same counted walk, over the resource references.
        int size = ejb.getResourceRefs().size();
        Iterator iterator = ejb.getResourceRefs().iterator();
        List names = new LinkedList();
        List types = new LinkedList();
        List[] resArray = new List[2];
        ResourceRef ref;

        resArray[0] = names;
        resArray[1] = types;

        for (int i = 0; i < size; i++) {
            ref = (ResourceRef) iterator.next();
            // Resource references default a missing name or type to the empty string rather than
            // to "-".
            names.add(ref.getName() == null ? "" : ref.getName());
            types.add(ref.getType() == null ? "" : ref.getType());
            // The description of each reference is added to the free text.
            ejbAnalyzedResource.addText(ref.getDescription());
        }

        return resArray;
    }

    /**
     * Build the information for the resource-env-ref element.
     *
     * @param ejb EnterpriseBean
     * @param ejbAnalyzedResource AnalyzedResourceDO
     * @return List[]
     */
    private List[] getResourceEnvRefInfo(EnterpriseBean ejb,
                                         AnalyzedResourceDO ejbAnalyzedResource) {
        // Same counted walk, over the resource-environment references.
        int size = ejb.getResourceEnvRefs().size();
        Iterator iterator = ejb.getResourceEnvRefs().iterator();
        List names = new LinkedList();
        List types = new LinkedList();
        List[] resArray = new List[3];
        ResourceEnvRef ref;

        // Slots 0 and 1 are filled with names and types; analyzeEJB reads only those two.
        resArray[0] = names;
        resArray[1] = types;

        for (int i = 0; i < size; i++) {
            ref = (ResourceEnvRef) iterator.next();
            names.add(ref.getName() == null ? "" : ref.getName());
            // The type is recorded by its qualified name, or the empty string when that name is
            // absent.
            types.add(ref.getType().getQualifiedName() == null ? "" : ref.getType().getQualifiedName());
            // Descriptions again go to the free text instead of the returned lists.
            ejbAnalyzedResource.addText(ref.getDescription());
        }

        return resArray;
    }

    /**
     * Adds the role names and descriptions of the security-role elements as text.
     *
     * @param ejb EnterpriseBean
     * @param ejbAnalyzedresource AnalyzedResourceDO
     */
    private void getSecurityRoleRefInfo(EnterpriseBean ejb,
                                          AnalyzedResourceDO ejbAnalyzedresource) {
        // The role count sets how many times the loop below calls next().
        int size = ejb.getSecurityRoleRefs().size();
        Iterator iterator = ejb.getSecurityRoleRefs().iterator();
        String[] names = new String[size];
        String[] descriptions = new String[size];
        String[][] resArray = new String[2][size];
        SecurityRole ref;

        resArray[0] = names;
        resArray[1] = descriptions;

        // Only role names and descriptions reach the record, as free text; this method returns
        // nothing.
        for (int i = 0; i < size; i++) {
            ref = (SecurityRole) iterator.next();
            ejbAnalyzedresource.addText(ref.getRoleName());
            ejbAnalyzedresource.addText(ref.getDescription());
        }


    }

    // register in scopeSpace post functor
    private void registerInScopeSpace(AnalyzedResourceDO resource,
                                      AnalysisContext context){
        // Reads the scope space stored in the context under CURRENT_SCOPE_SPACE, so the caller
        // must have placed it there before analysis.
        ConcreteScopeSpace scope_space = (ConcreteScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");
        // Relies on analyzeEJB having set NAME; the functor registers the record under the bean
        // name with an empty third argument.
        String name = (String)resource.getSemanticFeature("NAME");
        ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(resource,name,"",scope_space);
        // The functor is held by the record, so registration follows the record rather than
        // happening during analysis.
        resource.addPostStoringFunctor(functor);
    }

    /**
     * Each non-null query of a container-managed entity adds one DMH_EJB_QUERY row through
     * addExternalSemanticFeature, so an entity with three queries gets three rows under the same
     * feature name.
     */
    private void handleQueries(Entity entity, AnalyzedResourceDO ejbAnalyzedResource) throws PersistencyHelperException{
        Query query;
        String queryDesc;
        QueryMethod queryMethod;
        Map values;
        String ejbQl;
        ReturnTypeMapping resultTypeMappingObj;
        StringBuffer paramNames;

        // The cast relies on the caller having tested isContainerManagedEntity before calling.
        ContainerManagedEntity contManagedEntity = (ContainerManagedEntity) entity;

        for (Iterator iterator = contManagedEntity.getQueries().iterator(); iterator.hasNext();) {
           query = (Query) iterator.next();
            // Null entries in the query list are skipped and add no row.
            if (query != null) {
                // build query external semantic feature
                paramNames = new StringBuffer();
                values = new HashMap();
                queryDesc = query.getDescription();
                ejbQl = query.getEjbQL();
                resultTypeMappingObj = query.getReturnTypeMapping();
                queryMethod = query.getQueryMethod();
                // Parameter names are joined into one field by DbUtil.addValueSeparatedToField; a
                // query with no parameters yields an empty string.
                for (Iterator initParams = queryMethod.getMethodParams().iterator(); initParams.hasNext();) {
                    String initParam = (String) initParams.next();
                    DbUtil.addValueSeparatedToField(paramNames, initParam);
                }

                String methodName = queryMethod.getName();
                // The method name fills both NAME and METHOD_NAME, each defaulting to the empty
                // string.
                values.put("NAME", new Object[]{methodName == null ? "" : methodName});
                values.put("METHOD_NAME", new Object[]{methodName == null ? "" : methodName});
                // A missing EJB-QL text is stored as an empty string.
                values.put("EJBQL", new Object[]{ejbQl == null ? "" : ejbQl});
                // The description is stored as returned, without the empty-string default the
                // other text values get.
                values.put("DESCRIPTION", new Object[]{queryDesc});
                // The result type mapping is stored as the numeric value of its enum.
                values.put("RESULT_TYPE_MAP", new Object[]{new Integer(resultTypeMappingObj.getValue())});
                values.put("PARAM_NAMES", new Object[]{paramNames.toString()});
                // Appended rather than set, so rows from earlier queries of the same entity are
                // kept.
                ejbAnalyzedResource.addExternalSemanticFeature("DMH_EJB_QUERY", values);
            }
        }
    }
}
