/*
 * Spreads impact from an impacted container to its site, to each of its applications and to its
 * immediate parent container. getPotentialScopingAssets builds, once per instance, the list of the
 * container's applications plus every ancestor container, and caches it in the inherited
 * _potentialScopingAssets field. Both methods resolve data objects to impact assets through the
 * context project, and their loops stop early when the analysis reports a stop request.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.ContainerDO;
import com.ibm.dmh.dataobj.zos.SiteDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContainerIA extends ImpactAssetImpl {
	static final String copyright =
	"Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2004\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	
  /**
   * Get container data object from unique key
   *  
   * @param key unique key for the data object
   */
  public static ContainerDO getDataObject(DataObjectKey key) throws DataObjectException {
    return new ContainerDO(key);
  }

  /**
   * Construct IA for the Container.
   * 
   * @param dataObj the DO for the asset
   */
  public ContainerIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
    super(dataObj, project);     
    // Clears both inherited scope flags after the super constructor, overriding whatever it set.
    _inScopeSet = false;
    _inScopeOfAnalysis = false;
  }

  /*
   * @see com.ibm.dmh.ia.ImpactAssetImpl#getImpacts
   */
  public Impact[] getImpacts(Impact sourceImpact) throws DataObjectException,
	ImpactAnalysisException
  {
  	List impacts = new ArrayList();
  	
  	if (getContextProject().loggingOn()) {
  	  getContextProject().getAnalysis().log(" containerIA.getImpacts:site for container...");
  	}
  	// The site is recorded unconditionally, with no null or id check, unlike the parent container
  	// below.
  	SiteDO siteDO = getMyDataObject().getSiteDO();
  	ImpactAsset siteIA = getContextProject().getSpecifiedImpactAsset(siteDO);
  	siteIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts);
   	
  	Iterator appsI = getMyDataObject().getApplications().iterator();
  	// The stop request is checked before each application; a stop keeps the site impact and the
  	// applications already handled, and still goes on to the parent check.
  	while (appsI.hasNext() && ! getContextProject().getAnalysis().stopRequested() ) {
      ApplicationDO applicationDO  = (ApplicationDO)appsI.next();
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(" containerIA.getImpacts:application for container..." + applicationDO.toString());
      }
  	  ImpactAsset applicationIA = getContextProject().getSpecifiedImpactAsset(applicationDO);
  	  applicationIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts);
  	}  	  	
  	
  	// Only the immediate parent is recorded here; the ancestor walk happens only in
  	// getPotentialScopingAssets.
  	if (getMyDataObject().getParentContainerId() > 0) {
  	  ContainerDO parentDO = getMyDataObject().getParentDO();
  	  if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(" containerIA.getImpacts: parent container..." + parentDO.toString());
      }
  	  ImpactAsset parentIA = getContextProject().getSpecifiedImpactAsset(parentDO);
  	  parentIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts);
  	}
  	
  	return (Impact[])impacts.toArray(new Impact[0]);
  } 

  /* 
   * @see com.ibm.dmh.ia.ImpactAssetImpl#getPotentialScopingAssets()
   */
  public ImpactAsset[] getPotentialScopingAssets()  throws ImpactAnalysisException, DataObjectException {
	// Built only on the first call. If a stop request cuts the build short, the partial list stays
	// cached and later calls return it unchanged.
	if (_potentialScopingAssets == null) {
      _potentialScopingAssets = new LinkedList();
      ApplicationDO [] appDOs = getMyDataObject().getApplicationDOs();
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log("  containerIA.getPotentialScopingAssets: " + String.valueOf(appDOs.length) + " applications for: " + this );
      }
      for (int i = 0; i < appDOs.length && ! getContextProject().getAnalysis().stopRequested(); i++) {
        ApplicationDO appDO = appDOs[i]; 
        ImpactAsset appIA = getContextProject().getSpecifiedImpactAsset(appDO);
        _potentialScopingAssets.add(appIA);
      }
      // get each parent container
      ContainerDO parentDO = getMyDataObject().getParentDO(); 
      // Counts parents only for the log message.
      int parentCount = 0;
 	  // Walks up the chain until a parent is null or has an id of zero or less. Example: for a
 	  // container whose parent P has id 3 and whose grandparent has id 0, only P is added.
 	  while (parentDO != null && parentDO.getContainerId() > 0 && ! getContextProject().getAnalysis().stopRequested() ) {
 	    parentCount++;
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log("  containerIA.getPotentialScopingAssets:  parent " + String.valueOf(parentCount)
          );
        }
        ImpactAsset parentIA = getContextProject().getSpecifiedImpactAsset(parentDO);
        _potentialScopingAssets.add(parentIA);        
 	    parentDO = parentDO.getParentDO();
 	  }  
    }
    // return the set that we compute, where we compute it only once.
    return (ImpactAsset[])_potentialScopingAssets.toArray(new ImpactAsset[0]);
  }

   
  /* 
   * return data object for this IA typed to the data object subclass 
   */
  private ContainerDO getMyDataObject() {
    // The cast throws ClassCastException if the asset wraps a data object that is not a
    // ContainerDO.
    return (ContainerDO) getDataObject();
  }
}
