package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements Impact Asset interface for an underlying Data Object of type {@link ApplicationDO}.
 */
public class ApplicationIA extends ImpactAssetImpl {
 static final String copyright = 
   "Licensed Material - Property of Example Corp.\n" +
   "5655-D92\n" +
   "(C) Copyright Example Corp. 2004\n" +
   "The source code for this program is not published or otherwise\n" +
   "divested of its trade secrets, irrespective of what has been\n" +
   "deposited with the U.S. Copyright Office.";
   
 /**
  * Builds a new ApplicationDO on every call; it does not touch any Impact Asset.
  */
 public static ApplicationDO getDataObject(DataObjectKey key) 
     throws DataObjectException {
     return new ApplicationDO(key);
 }
  
 // Impl requirement
  public ApplicationIA(AssetDataObject dataObj, ImpactProject project)
  throws ImpactAnalysisException {
      // New assets start out of scope with scope not yet set; getImplicitScopingAssets marks
      // nested and assigned assets in scope later.
      super(dataObj, project);
      _inScopeSet = false;  
      _inScopeOfAnalysis = false;
  }
  
  /**
   * Walks up the chain of parent applications, recording a REF_IMPACTED_CMPNT impact on each
   * ancestor with the directness of sourceImpact. The result is empty when there is no parent.
   */
  public Impact[] getImpacts(Impact sourceImpact)
  throws DataObjectException, ImpactAnalysisException {
      List impacts           = new ArrayList();

      if (getContextProject().loggingOn()) {getContextProject().getAnalysis().log(" applicationIA.getImpacts...");}
      // Process parent application chain if any
      int parentApplId = getMyDataObject().getParentApplId();
      // A parent id of zero or less means no parent application.
      if (parentApplId > 0) {
        ApplicationDO parentDO = getMyDataObject().getParentApplDO();
        List visitedKeys = new ArrayList();
        visitedKeys.add(this.getKey());
        // The walk ends at the first ancestor without a parent, at an ancestor already visited,
        // or as soon as a stop is requested.
        while (parentDO != null && !visitedKeys.contains(parentDO.getKey())
            && !getContextProject().getAnalysis().stopRequested()) {
          visitedKeys.add(parentDO.getKey());
          ImpactAsset parentIA = getContextProject().getSpecifiedImpactAsset(parentDO);
          if (getContextProject().loggingOn()) {getContextProject().getAnalysis().log(" applicationIA.getImpacts: application parent..."+parentDO.toString());}
          parentIA.recordImpact(sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(),
              impacts);
          parentApplId = parentDO.getParentApplId();
          if (parentApplId > 0) parentDO = parentDO.getParentApplDO();
          else parentDO = null;
        }
      }

      return (Impact[]) impacts.toArray(new Impact[0]);
  }
  
  /**
   * Returns the Impact Assets assigned to this application, plus the Application Impact Assets
   * directly nested in this one together with the assets assigned to each of them.
   * <p>All returned assets are marked as in scope of the analysis.
   */
  public ImpactAsset[] getImplicitScopingAssets()
  throws DataObjectException, ImpactAnalysisException {
      // Built once and cached; later calls return the same assets without reading the data again.
      if (_implicitScopingAssets == null) {
          _implicitScopingAssets = new LinkedList();
          _implicitScopingAssets.addAll(getMoreImplicitScopingAssets());
          ApplicationDO[] nestedDOs = getMyDataObject().getNestedAppDOs();  
          for (int i=0; i < nestedDOs.length && ! getContextProject().getAnalysis().stopRequested(); i++) {
              ApplicationDO nestedDO = nestedDOs[i];
              // Protect against infinite recursion
              if (!nestedDO.getKey().equals(this.getKey())) {  // protect against recursive links that make one appl both nested and parent
                  if (getContextProject().loggingOn()) {getContextProject().getAnalysis().log(" nested application..."+nestedDO.toString());}
                  // Requires the project to return an ApplicationIA for an ApplicationDO; any
                  // other type fails with ClassCastException.
                  ApplicationIA nestedIA = (ApplicationIA)getContextProject().getSpecifiedImpactAsset(nestedDO);
                  nestedIA.setInScopeOfAnalysis(true);
                  _implicitScopingAssets.add(nestedIA);
                  // Only the assigned assets of each nested application are added; applications
                  // nested below it are not followed here.
                  _implicitScopingAssets.addAll(nestedIA.getMoreImplicitScopingAssets());
              }
          }
      }
      return (ImpactAsset[]) _implicitScopingAssets.toArray(new ImpactAsset[0]);
  }
  
  /**
   * Returns Application Impact Assets for all applications <strong>directly</strong> nested in
   * this one via <em>parentAppl</em> relationships.
   * <p>Note distinction from getImplicitScopingAssets, which also includes assigned assets
   * and marks the returned assets as in scope.
   */
  public ImpactAsset[] getPotentialScopingAssets()
  throws ImpactAnalysisException, DataObjectException {
      // Cached on first call. Unlike getImplicitScopingAssets, entries are not marked in scope and
      // a child with this application's own key is not skipped.
      if (_potentialScopingAssets == null) {
          ImpactAsset appIA = null;
          _potentialScopingAssets = new LinkedList();
          ApplicationDO[] childApps = getMyDataObject().getNestedAppDOs();
          if (getContextProject().loggingOn()) {
              getContextProject().getAnalysis().log("  applicationIA.getPotentialScopingAssets: " + String.valueOf(childApps.length) + " nested applications for application: " + this);
          }
          for (int i=0; i < childApps.length && ! getContextProject().getAnalysis().stopRequested(); i++) {
              ApplicationDO appDO = childApps[i];
              appIA = getContextProject().getSpecifiedImpactAsset(appDO);
              _potentialScopingAssets.add(appIA);              
          }
      }
      return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
  }
  
  /**
   * Returns the Impact Assets for the Data Objects assigned to this application, each marked
   * as in scope of the analysis.
   */
  private LinkedList getMoreImplicitScopingAssets() throws DataObjectException, ImpactAnalysisException {

    // Marks every returned asset in scope as a side effect; builds a new list on each call and
    // stops early on a stop request.
    LinkedList scopingAssets = new LinkedList();  
    AssetDataObject[] relatedDOs = getMyDataObject().getAssignedDOs();
    for (int i=0; i < relatedDOs.length && ! getContextProject().getAnalysis().stopRequested(); i++) {   
      AssetDataObject relatedDO = relatedDOs[i];
      ImpactAsset relatedIA = getContextProject().getSpecifiedImpactAsset(relatedDO);
      relatedIA.setInScopeOfAnalysis(true);
      scopingAssets.add(relatedIA);
    }

    return scopingAssets;
  }
  
  private ApplicationDO getMyDataObject() {return (ApplicationDO) getDataObject();}

}
