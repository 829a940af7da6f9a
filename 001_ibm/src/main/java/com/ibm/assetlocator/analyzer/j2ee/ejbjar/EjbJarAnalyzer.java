package com.ibm.assetlocator.analyzer.j2ee.ejbjar;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AbstractArchiveAnalyzer;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.analyzer.j2ee.J2EEAnalyzer;
import com.ibm.assetlocator.analyzer.util.AnalyzersUtil;
import com.ibm.assetlocator.analyzer.webservices.ArchiveResourceDescriptor;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.tables.analyzers.webservices.WebServiceEndpointTable;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.Util;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.EJBRelation;
import com.ibm.etools.ejb.EJBRelationshipRole;
import com.ibm.etools.ejb.Relationships;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.EJBJarFile;
import com.ibm.etools.j2ee.commonarchivecore.File;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The EJB jar analyzer.
 */

public class EjbJarAnalyzer extends J2EEAnalyzer {

    /* the EJB jar */
    protected EJBJarFile ejbFile = null;

    //--Construction -------------------------------------------
    /**
     * Constructor for EjbJarAnalyzer.
     * @param ad
     */
    public EjbJarAnalyzer(AnalyzerDescriptor ad) {
        super(ad);
    }
    
    /**
     * Since j2ee analyzers add semantic scope space dynamically,
     * let the CF know that so the results of dynamically
     * added semantic scope spaces are not lost.
     */
    public boolean isAnalyzerChangingContext(){
        return true;
    }



    //-------------------------------------------------------

    public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
        throws BadResourceException {

        AssertUtil.pre(resourceDesc instanceof Resource, "Not a Resource" + resourceDesc.getClass().getName());
        Resource resource = (Resource) resourceDesc;
        // reuse the EJB jar built by canAnalyze() when available
        if (ejbFile == null){
        // Only reached when canAnalyze() did not cache a jar, or resetState() cleared it. Any
        // build failure is rethrown as BadResourceException carrying only the exception's text.
        File file = null;
		try {
			file = buildEjbFile(resource);
		} catch (Exception e) {
			throw new BadResourceException(e.toString());
		}
        // to make sure
        if (!(file instanceof EJBJarFile)) {
            // An archive that opens but is not an EJB jar is rejected, and ejbFile stays null.
            throw new BadResourceException(MsgMgr.dmh5097e(file.getClass().toString()));
        }
        ejbFile = (EJBJarFile) file;
        }
        // Later analyzers in this context can find the originating descriptor under
        // RESOURCE_DESCR_CONTEXT.
        context.setContextOverride(AbstractArchiveAnalyzer.RESOURCE_DESCR_CONTEXT, resourceDesc);
        
        // code to create the context for AnalyzerManager
        context.setContextOverride(AnalyzerManager.MAP_FIRST_LEVEL_ARDO, new TreeMap());

       AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
       AnalyzedResourceDO ejbJarResource =
            new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
        // The deployment descriptor is analyzed before the scope space is registered, so a
        // BadResourceException from an incomplete relationship aborts before any scope or
        // collection entry exists.
        analyzeEJBJarFile(ejbFile, ejbJarResource,resource,context);
        // register the ScopeSpace with the context since from now on, a recursive call to
        // the AnalyzerManager would pass in this ScopeSpace as a context. This ScopeSpace
        // would be 'child' scope the last 'global' ScopeSpace given by the CF
            registerJavaScopeSpace(context, ejbJarResource, "EJBJAR " + ejbJarResource.getFileName()); 
        analyzedResourceCollection.addAnalyzedResource(ejbJarResource);
        
        //provide iterator for J2EE_CONTAINER for metainf analyzers to use
        context.setContextOverride(J2EE_CONTAINER_ITERATOR_CONTEXT, ejbFile.getFiles().iterator());
        
        // create the ArchiveResourceDescriptors which can be used by the WSDDAnalyzer
        // to extract the WSDDs from: one server-side and one client-side
        ArchiveResourceDescriptor archiveResource = new ArchiveResourceDescriptor(ejbFile,resourceDesc.getUniqueID(),WebServiceEndpointTable.SERVER);
        // Two descriptors are queued over the same jar and unique ID. They differ only in the
        // endpoint side (SERVER, then CLIENT), so WSDDs of both sides are extracted.
        ejbJarResource.addSemanticAdditionalAnalysis("WSDD",archiveResource, LinksTypes.LINK_ARCHIVE_WEBSERVICE, context);
        ArchiveResourceDescriptor archiveResourceClient =
            new ArchiveResourceDescriptor(ejbFile, resourceDesc.getUniqueID(), WebServiceEndpointTable.CLIENT);
        ejbJarResource.addSemanticAdditionalAnalysis("WSDD", archiveResourceClient, LinksTypes.LINK_ARCHIVE_WEBSERVICE, context);
        return analyzedResourceCollection;
    }



    //-------------------------------------------------------
    /** 
     * Analyze an EjbJar file.
     * @param ejbJarFile the EJB jar file
     * @param ejbJarResource the binding ResourceDO
     * @param resource the Resource
     * @param context the AnalysisContext
     * 
     */
    protected void analyzeEJBJarFile(
        EJBJarFile ejbJarFile,
        AnalyzedResourceDO ejbJarResource,
        ResourceDescriptor resource,
        AnalysisContext context)
        throws BadResourceException {
        /* our descriptor */
        EJBJar ejbJar = ejbFile.getDeploymentDescriptor();

        StringBuffer classPathBuffer = new StringBuffer();
        // displayName setting from the DD
        String name = ejbJar.getDisplayName();
         name = (name == null) ? "" : name;
        String description = ejbJar.getDescription();
  
        
        // method to add resource relationship
        try {
			// Relationships are handled before any other feature is set. One incomplete relation
			// fails the whole jar, not just that relation.
			handleRelationships(ejbJar, ejbJarResource);
		} catch (PersistencyHelperException e) {
			throw new BadResourceException(e);
		}
        
        String pathname = getURI(resource);
        /* add declared manifest path + manifest path */
        String absClassPath = Util.getAbsoluteClassPaths(classPathBuffer.toString(), pathname);
        if (absClassPath.equals("")) {
            absClassPath = pathname;
        } else {
            absClassPath = pathname + "," + absClassPath;
        }

        // The name was already turned from null into "". A blank display name therefore leaves the
        // resource name as it was.
        if (name != null && !name.trim().equals("")) {
            ejbJarResource.setResourceName(name);
        }

        // The description is stored even when the descriptor has none, in which case it is null.
        ejbJarResource.setSemanticFeature("DESCRIPTION",description);
        
        /* client java class or library name */
        ejbJarResource.setSemanticFeature("CLIENT_JAR",ejbJar.getEjbClientJar());
        
        // File Name
       ejbJarResource.setSemanticFeature("FILENAME",ejbJarResource.getFileName());

        // Carries the session, CMP, BMP and message-driven bean lists plus this jar's unique ID to
        // the "Ejb" analyzer.
        EjbResourceDescriptor erd = new EjbResourceDescriptor(ejbJar.getSessionBeans(), ejbJar.getContainerManagedBeans(), ejbJar.getBeanManagedBeans(),ejbJar.getMessageDrivenBeans(), 
                                        resource.getUniqueID());
        
       ejbJarResource.addSemanticAdditionalAnalysis(erd.getAnalyzerType(),erd, LinksTypes.CONTAINMENT_EJB, context);
    }
    /**
     * Return true when you can tailor the resource into an EJB Jar.
     */
	public boolean canAnalyze(FileDescriptor resource) {
        // WebSphere utility classes that allow you to create an EJB Jar Tailored File
        File jarFile = null;
        // On success, the built jar is cached in ejbFile so analyzeResource() does not build it
        // again.
        try {
           jarFile = buildEjbFile(resource);
        } catch (Exception e) {
            // Any failure to open the resource only logs and reports false; it is never thrown to
            // the caller.
            logErr(e);
            return false;
        }

        // A non-EJB archive leaves ejbFile unchanged, so resetState() must run between resources.
        if (jarFile.isEJBJarFile()) {
            ejbFile = (EJBJarFile) jarFile;
            return true;
        }
        // Not an EJB jar: release it and its temp copy.
        ((Archive) jarFile).close();
        new java.io.File(jarFile.getURI()).delete();
        return false;
    }
    
    /**
     * Cleanup so the next resource coming can be analyzed in a virgin state
     * and so that there is no lingering data when the semantic analyzer is
     * cancelled, or an analyzer error happens
     */
    public void resetState(){
        // Without this, the next analyzeResource() would reuse the previous resource's jar instead
        // of building its own.
        ejbFile = null;
    }

    /**
     * Creates a J2EE com.ibm.etools.j2ee.commonarchivecore.File object
     * to which analyzers can interrogate.
     * @param resource the resource (file)
     * @return a J2EE file object
     * @throws Exception
     */
    protected File buildEjbFile(FileDescriptor resource) throws Exception {

        java.io.File tempFile = null;
        File jarFile = null;

        // The archive is opened from the temp file returned here, not from the resource itself.
        tempFile = AnalyzersUtil.createTempFile(resource,".jar");
        
        jarFile = AnalyzersUtil.createArchiveFile(tempFile);
        
        return jarFile;
       }
    /**
     * Convert the subTypeName to the appropriate subType integer value. In this
     * case, the metainf contents can be either be EJB-JAR.xml or a manifest.
     */
    protected short getSubType(String name) {
        // Matching ignores case, so "META-INF/EJB-JAR.XML" also gives 307. Any other entry falls
        // through to 1301.
        if (name.equalsIgnoreCase("meta-inf/ejb-jar.xml")) {
            return LinksTypes.CONTAINMENT_EJB_JAR_XML;
        }
        if (name.equalsIgnoreCase("meta-inf/manifest.mf")) {
            return LinksTypes.CONTAINMENT_EJB_JAR_METAINF;
        }
        return LinksTypes.CONTAINMENT_File;
    }

	/**
	 * Get the cascade deletion description from the relationship cascade 
	 * deletion information: 0 when unset, 1 when true, 2 when false.
	 */
	 private Integer getRoleCasDel(EJBRelationshipRole role){
	 	// Three states, so an unset flag stays distinct from an explicit false.
	 	if(!role.isSetCascadeDelete()){			
			return new Integer(0);
		}
		else{			
			if(role.isCascadeDelete()){
				return new Integer(1);
			}
			else{
				return new Integer(2);
			}
		}
	 }
	 
		/**
		 * puts EJB relationship information into a AnalyzedResourceDO 
		 * @param ejbJar the EJBJar that will be processed
		 * @param ejbJarResource the resource
		 */
		
		private void handleRelationships(EJBJar ejbJar,
				AnalyzedResourceDO ejbJarResource)
				throws BadResourceException, PersistencyHelperException {

			// Without a relationship list, no DMH_EJB_RELATION feature is stored at all.
			Relationships relationships = ejbJar.getRelationshipList();
			if (relationships == null)
				return;

			Iterator ejbRelations = null;
			// The role lists are parallel. Each non-null relation appends exactly one entry to
			// every role list, so index i in all ten lists describes the same relation.
			List names = new LinkedList();
			List firstRoleNames = new LinkedList();
			List firstRoleMultip = new LinkedList();
			List firstRoleSources = new LinkedList();
			List firstRoleCascadeDelete = new LinkedList();
			List firstRoleCMRNames = new LinkedList();
			List secondRoleNames = new LinkedList();
			List secondRoleMultip = new LinkedList();
			List secondRoleSources = new LinkedList();
			List secondRoleCascadeDelete = new LinkedList();
			List secondRoleCMRNames = new LinkedList();
			String cmrName = null;

			EJBRelation ejbRelation = null;
			EJBRelationshipRole firstRole = null;
			EJBRelationshipRole secondRole = null;
			String ejbRelationName = null;
			String firstName = null;
			String secondName = null;

			// Iterate through all EJBRelations for this EJB jar
			ejbRelations = relationships.getEjbRelations().iterator();
			while (ejbRelations.hasNext()) {
				// Retrieve an element on each iteration
				ejbRelation = (EJBRelation) ejbRelations.next();
				// A null relation adds to no list, which keeps the lists aligned.
				if (ejbRelation == null)
					continue;
				//get relation name
				ejbRelationName = ejbRelation.getName();
				names.add(ejbRelationName);

				//get both relation role
				firstRole = ejbRelation.getFirstRole();
				secondRole = ejbRelation.getSecondRole();

				//get firstRole information attribute
				firstName = firstRole.getName();
				//first role name could be null
				firstRoleNames.add((firstName == null) ? "" : firstName);
				// multiplicity
				firstRoleMultip.add(new Integer(firstRole.getMultiplicity()
						.getValue()));
				//sourceEntity
				firstRoleSources.add(firstRole.getSourceEntity().getName());

				//first cascade delete
				firstRoleCascadeDelete.add(getRoleCasDel(firstRole));

				// CmrName
				if (firstRole.getCmrField() == null) {
					// An empty string marks a role without a CMR field, so the entry still takes
					// its slot.
					cmrName = ""; // No CMR
				} else {
					cmrName = firstRole.getCmrField().getName();
				}
				firstRoleCMRNames.add(cmrName);

				//check if the first role information are complete
				if (firstRole.getName() == null
						|| firstRole.getSourceEntity().getName() == null) {
					// Checked only after the values are appended. Because the throw discards every
					// list, the order does not change what gets stored.
					throw new BadResourceException(MsgMgr
							.dmh5257e(ejbRelationName));
				}

				//get second role information attribute
				//second role name could be null
				secondName = secondRole.getName();
				secondRoleNames.add((secondName == null) ? "" : secondName);
				// multiplicity
				secondRoleMultip.add(new Integer(secondRole.getMultiplicity()
						.getValue()));

				//sourceEntity
				secondRoleSources.add(secondRole.getSourceEntity().getName());

				//second cascade delete
				secondRoleCascadeDelete.add(getRoleCasDel(secondRole));

				// CmrName
				if (secondRole.getCmrField() == null) {
					cmrName = ""; // No CMR
				} else {
					cmrName = secondRole.getCmrField().getName();
				}
				secondRoleCMRNames.add(cmrName);

				//check if the second role information are complete
				if (secondRole.getName() == null
						|| secondRole.getSourceEntity().getName() == null) {
					// Same rule as for the first role: a null name or source entity name fails the
					// jar.
					throw new BadResourceException(MsgMgr
							.dmh5257e(ejbRelationName));
				}

			}

			// put all the information in the Map that will be store to the AnalyzedResourceDO
			Map relations = new HashMap();
			// first role
			relations.put("FST_ROLE_NAME", firstRoleNames);
			// The map always holds all ten keys; with no relations, each maps to an empty list.
			relations.put("FST_ROLE_MULTIP", firstRoleMultip);
			relations.put("FST_ROLE_SRC", firstRoleSources);
			relations.put("FST_ROLE_CASDEL", firstRoleCascadeDelete);
			relations.put("FST_ROLE_CMR_NAME", firstRoleCMRNames);
			// second role
			relations.put("SCD_ROLE_NAME", secondRoleNames);
			relations.put("SCD_ROLE_MULTIP", secondRoleMultip);
			relations.put("SCD_ROLE_SRC", secondRoleSources);
			relations.put("SCD_ROLE_CASDEL", secondRoleCascadeDelete);
			relations.put("SCD_ROLE_CMR_NAME", secondRoleCMRNames);
			// The whole map is stored under one external feature key.
			ejbJarResource.setExternalSemanticFeature("DMH_EJB_RELATION",
					relations);
		}
    }
