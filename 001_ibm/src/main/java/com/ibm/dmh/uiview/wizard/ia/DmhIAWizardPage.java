package com.ibm.dmh.uiview.wizard.ia;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.ia.ImpactAnalysis;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.SeedImpactAsset;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class defines common fields, methods and constants for the impact
 * analysis wizard pages.
 * 
 * @see com.ibm.dmh.uiview.wizard.ia.DmhIAWizard
 * @see com.ibm.dmh.uiview.wizard.DmhWizard
 * @see com.ibm.dmh.uiview.wizard.DmhWizardPage
 */
abstract class DmhIAWizardPage extends DmhWizardPage {
  static final String copyright =
    "Licensed Material - Property of Acme Software\n" +
    "5655-D92\n" +
    "(C) Copyright Acme Software 2000, 2004\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  public static final String ACTION_ADD = "add";
  public static final String ACTION_REMOVE = "remove";
  public static final String ACTION_STOP = "stop";
  public static final String ACTION_INTERRUPT = "interrupt";
  public static final String ACTION_SEARCH = "search";

  protected String name = null;
  protected String description = null;
  protected int projId = 0;
  protected AssetType assetType = null;
  protected int impactLevel = 0;

  private DmhViewSelectList savedAssetsList = null;
  private DmhViewSelectList savedScopesList = null;
  private Collection savedScopeAssets = null;
  private DmhViewSelectList assetTypeList = null;

  protected class ScopeInfo {
    DataObjectKey _scopeKey1;
    String _scopeName;
    DataObjectKey _scopeKey2;
    
    ScopeInfo(String scopeName, DataObjectKey scopeKey1, DataObjectKey scopeKey2) {
      _scopeName = scopeName;
      _scopeKey1 = scopeKey1;
      _scopeKey2 = scopeKey2;
    }
  }
  
  /**
   * Creates a new instance of DmhIAWizardPage, a superclass for all of the pages
   * in the impact analysis wizard
   */
  public DmhIAWizardPage(DmhWizard wizard) {
    super(wizard);
  }

  /**
   * Gets the impact analysis wizard
   * 
   * @return the impact analysis wizard
   */
  public DmhIAWizard getIAWizard() {
    return (DmhIAWizard) super.getWizard();
  }

  /**
   * Gets the impact analysis description
   * 
   * @return the impact analysis description
   */
  protected String getDescription() {
    if (description == null) {
      String iaDescription = getProperty("iaDescription");
      if (iaDescription != null) {
        description = iaDescription;
      }
    }
    return description;
  }

  /**
   * Gets the list of saved assets
   * 
   * @return the list of saved assets
   */
  DmhViewSelectList getSavedAssetsList() {
    if (savedAssetsList == null) {
      OrderedMap savedMap = getIAWizard().getSavedSeedAssetMap(getProjId());
      savedAssetsList = viewListFromMap(savedMap);
      savedAssetsList.setName("Assets");
    }
    return savedAssetsList;
  }

  /**
   * Gets the list of saved scopes
   * 
   * @return the list of saved scopes
   */
  DmhViewSelectList getSavedScopesList() {
    if (savedScopesList == null) {
      OrderedMap savedMap = getIAWizard().getSavedScopeAssetMap(getProjId());
      savedScopesList = viewListFromMap(savedMap);
      savedScopesList.setName("Scopes");
    }
    return savedScopesList;
  }

  /**
   * Gets the saved scope assets of the analysis
   * 
   * @return the saved scope assets
   */
  protected Collection getSavedScopeAssets() {
    if (savedScopeAssets == null) {
      savedScopeAssets = DmhIAWizard.getAnalysisScopeAssets(getProjId());
    }
    return savedScopeAssets;
  }

  /**
   * Gets the possible scopes for the impact analysis
   * 
   * @return the possible scopes
   */
  protected OrderedMap getScopes() {
    OrderedMap result = new OrderedMap();
    Map scopeId2Info = new HashMap();
    
	
	String scopeText = "";
    String sql =
      "SELECT application_id, short_name, parent_appl_id, UCASE(short_name) as uname " +
      "FROM $(SCHEMA).dmh_application ORDER BY uname";
    DmhResultSetArray rsa = null;
    try {
      rsa = DmhResultSetArray.create(sql);
      while (rsa.next()) {
        int applId = rsa.getInt("application_id");
        String applName = rsa.getString("short_name");
        int parentApplId = rsa.getInt("parent_appl_id");
        if (parentApplId == applId) parentApplId = 0;
        DataObjectKey applKey = new DataObjectKeyImpl(applId);
        DataObjectKey parentApplKey = null;
        if (parentApplId > 0) {
          parentApplKey = new DataObjectKeyImpl(parentApplId);
        }
        scopeId2Info.put(applKey.toString(), new ScopeInfo(applName, applKey, parentApplKey));
      }
      rsa.beforeFirst();
      while (rsa.next()) {
        int applId = rsa.getInt("application_id");
        String applName = rsa.getString("short_name");
        int parentApplId = rsa.getInt("parent_appl_id");
        if (parentApplId == applId) parentApplId = 0;
        DataObjectKey applKey = new DataObjectKeyImpl(applId);
        DataObjectKey parentApplKey = null;
        if (parentApplId > 0) {
          parentApplKey = new DataObjectKeyImpl(parentApplId);
        }
        StringBuffer name = new StringBuffer();
        while (parentApplKey != null) {
        	ScopeInfo info = (ScopeInfo) scopeId2Info.get(parentApplKey.toString());
          if (info != null) {
            if (name.length() != 0) name.insert(0, "->");
            name.insert(0, info._scopeName);
            parentApplKey = info._scopeKey2;
          }
          else parentApplKey = null;
        }
        scopeText = applName;
    	if (name.length() > 0) {
    		scopeText = DmhMessageText.getText("inventoryBean_appl_in_parent", applName, name.toString());
    	}

        result.put(scopeText, applKey.toString());
      }      
      return result;
    } finally {
      if (rsa != null) rsa.close();
    }
  }

  /**
   * Gets the impact analysis level for the impact analysis
   * 
   * @return the impact analysis level for the impact analysis
   */
  protected int getImpactLevel() {
    if (impactLevel == 0) {
      int iaLevel = getPropertyInt("iaLevel", 0);
      if (iaLevel != 0) {
        impactLevel = iaLevel;
      }
    }
    return impactLevel;
  }

  /**
   * Gets the name of the impact analysis level for the current impact analysis
   * 
   * @return the name of the impact analysis level for the current impact
   *         analysis
   */
  protected String getImpactLevelsName() {
    return DmhIAWizard.getAnalysisLevelName(getImpactLevel());
  }

  /**
   * Gets the impact analysis name
   * 
   * @return the impact analysis name
   */
  protected String getName() {
    if (name == null) {
      String iaName = getProperty("iaName");
      if (iaName != null) {
        name = iaName;
      }
    }
    return name;
  }

  /**
   * Gets the impact analysis project ID
   * 
   * @return the impact analysis project ID
   */
  protected int getProjId() {
    if (projId == 0) {
      int iaProjId = getPropertyInt("iaId", 0);
      if (iaProjId != 0) {
        projId = iaProjId;
      }
    }
    return projId;
  }

  /**
   * Gets the impact analysis asset type
   * 
   * @return the impact analysis asset type
   */
  protected AssetType getAssetType() {
    if (assetType == null) {
      int iaAssetTypeInt = getPropertyInt("iaAssetTypeId", 0);
      String iaAssetTypeStr = getProperty("iaAssetTypeId");
      if (iaAssetTypeInt == 0) {
        if (iaAssetTypeStr == null || iaAssetTypeStr.length() < 1) {
        	assetType = AssetType.UNKNOWN_TYPE;
        } else {
        	assetType = AssetType.lookup(iaAssetTypeStr, AssetType.UNKNOWN_TYPE);
        }
      } else {
    	assetType = AssetType.lookup(iaAssetTypeInt, AssetType.UNKNOWN_TYPE);
      }
    }
    return assetType;
  }

  /**
   * Gets the list of allowable asset types for the impact analysis
   * 
   * @return the list of allowable asset types for the impact analysis
   */
  protected DmhViewSelectList getAssetTypesList() {
	AssetType unknownType = AssetType.UNKNOWN_TYPE;
	if (assetTypeList == null) {
      assetTypeList = new DmhViewSelectList("iaAssetTypeId");
      assetTypeList.setId(assetTypeList.getName());
      
      AssetType[] analyzableTypes = DmhIAWizard.getAnalyzableAssetTypes();
      String text;

      // Add a "none" option, backed by the unknown asset type, and select it
      text = DmhMessageText.getText("IABean_select_asset_none");
      assetTypeList.addTextAndValue(text, unknownType);
      assetTypeList.setSelectedText(text);
      // Add the analyzable asset types to the list
      for (int i=0; i < analyzableTypes.length; i++) {
    	AssetType aType = analyzableTypes[i];
        text = aType.getLabel();
        assetTypeList.addTextAndValue(text, aType);
      }
      assetTypeList.setOrderByText(true);
      assetTypeList.setCSSClass("picklist");
    }
    if (getAssetType() != null) {
      assetTypeList.setSelectedValue(getAssetType());
    } else {
      assetTypeList.setSelectedValue(unknownType);
    }
    return assetTypeList;
  }

  /**
   * Gets the instructions for the page that displays in the middle of the page,
   * below the subtitle/title
   * 
   * @return the instructions for the page.
   */
  public String getInstructions() {
    return DmhMessageText.getText("IABean_subtitle_" + getWizard().getCurrentPageId());
  }

  /**
   * Returns the text to be used on the action button used to analyze a
   * potential impact analysis
   * 
   * @return the text on the button used to analyze a potential impact analysis
   */
  protected String getAnalyzeButtonText() {
    return DmhMessageText.getText("IABean_start");
  }

  /**
   * Returns the title for the impact analysis frame
   * 
   * @return the title for the impact analysis frame
   */
  public String getTitle() {
    return DmhMessageText.getText("IABean_title_" + getWizard().getCurrentPageId());
  }

  /**
   * Gets the type of impact analysis the wizard is in the process of setting up
   * 
   * @return the type of impact analysis the wizard is in the process of setting
   *         up
   */
  protected String getTypeOfIA() {
    AssetType assetType = getAssetType();
    String typeOfIA = assetType.getLabel();
    
    if ((assetType.equals(AssetType.lookup("File", AssetType.UNKNOWN_TYPE))
      || assetType.equals(AssetType.lookup("Statement", AssetType.UNKNOWN_TYPE)))
      && !assetType.equals(AssetType.UNKNOWN_TYPE)) {
      typeOfIA = DmhMessageText.getText("IABean_text_label_statement_range");
    }
    if (assetType.equals(AssetType.lookup("Db2Table", AssetType.UNKNOWN_TYPE))
      && !assetType.equals(AssetType.UNKNOWN_TYPE)) {
      typeOfIA = typeOfIA + " " + AssetType.lookup("Db2View", AssetType.UNKNOWN_TYPE).getLabel();
    }
    return typeOfIA;
  }

  /**
   * Returns HTML for an button that opens asset property windows for asset(s)
   * chosen on a wizard page.
   * @param viewAssetIdLabel the id of the list holding the chosen asset(s)
   * 
   * @return HTML for the button
   */
  protected String getViewDetailsButton(String viewAssetIdLabel) {
    String viewText = DmhMessageText.getText("IABean_view");
    String viewURL = "DmhPageServlet?pagetype=details";
    viewURL = getRequest().getDmhUrlBean().renderServletUrl(viewURL);
    DmhURL tempURL = new DmhURL(viewURL);
    tempURL.removeQueryItem("key");
    tempURL.removeQueryItem("cmpntType");
    viewURL = tempURL.toString();
    String viewButton =
      "<input type=\"button\" class=\"button\" onClick=\"viewAsset(document.getElementById('" +
      viewAssetIdLabel +
      "'),'" +
      viewURL +
      "');\" value=\"" +
      viewText +
      "\">";
    return viewButton;
  }
  
  /**
   * Returns HTML for an button that opens asset source windows for asset(s)
   * chosen on a wizard page.
   * 
   * @return HTML for the button
   */
  protected String getViewSourceButton() {
	    String viewSrcText = DmhMessageText.getText("IABean_view_source");
	    String viewSrcURL = "DmhPageServlet?pagetype=DmhSourceViewer&CodeType=Text";
	    viewSrcURL = getRequest().getDmhUrlBean().renderServletUrl(viewSrcURL);
	    DmhURL tempURL = new DmhURL(viewSrcURL);
	    tempURL.removeQueryItem("Id");
	    viewSrcURL = tempURL.toString();
	    String viewSrcButton =
	      "<input type=\"button\" class=\"button\" onClick=\"viewSrcAsset(document.getElementById('Assets'),'" +
	      viewSrcURL +
	      "');\" value=\"" +
	      viewSrcText +
	      "\">";
	    return viewSrcButton;
	  }
  
  /** 
   * Given a string that is a DataObject key for an asset, determines whether
   * or not the asset is in the current scope of the assets selected for the
   * impact analysis.
   * @param keyString
   * 
   * @return true if the asset is in the current report scope as specified by 
   * the key; false otherwise.
   */
  protected boolean isAnalysisScopeAsset(String keyString) {
	  boolean found = false;
	  Iterator savedScopeAssetsI = getSavedScopeAssets().iterator();
	    while (savedScopeAssetsI.hasNext() && !found) {
	      ImpactAsset thisScopeAsset = (ImpactAsset) savedScopeAssetsI.next();
	      DataObjectKey thisKey = thisScopeAsset.getKey();
	      if (thisKey.toString().equals(keyString)) {
	        found = true;
	      }	    
	    }
	  return found;
  }
  
  /**
   * Takes an OrderedMap storing assets or scopes used by the impact analysis
   * program and turns it into an HTML select list of names; this list can be
   * printed out in a DmhIAWizardPage subclass
   * 
   * @param map
   *          contains assets or scopes from the impact analysis backend
   * @return the HTML select list object
   */
  DmhViewSelectList viewListFromMap(OrderedMap map) {
    DmhViewSelectList list = null;
    if (map == null || map.keySet().isEmpty()) {
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      list = new DmhViewSelectList();
      l.log(3, MsgMgr.dmh9999i("DmhIAWizardPage.viewListFromMap: nothing to list"));
      return list;
    }
    list = new DmhViewSelectList();
    Iterator kI = map.keySet().iterator();
    boolean first = true;
    while (kI.hasNext()) {
      DataObjectKey doKey = (DataObjectKey) kI.next();
      ImpactAsset asset = (ImpactAsset) map.get(doKey);
      String text = "";
      if (asset instanceof SeedImpactAsset) {
        SeedImpactAsset seedAsset = (SeedImpactAsset) asset;
        if (DmhLog.isEnabled)
          DmhLog.write("DmhIAWizard", "seedAsset:" + seedAsset.toString());
        try {
          text = seedAsset.getUniqueName();
        } catch (DataObjectException e) {
          if (DmhLog.isEnabled) {
            DmhLog.write("DmhIAWizard", "DmhIAWizardPage encountered an exception displaying an asset name.");
            DmhLog.write("DmhIAWizard", e.toString());
          }
          WsaaMessage msg = MsgMgr.dmh5328e(e.toString());
          LoggerMgr.getLogger("ImpactAnalysis").log(1, msg);
          setErrorMessage(msg);
        }
      } else {
        if (DmhLog.isEnabled)
          DmhLog.write("DmhIAWizard", "non-seedAsset:" + asset.toString());
        OrderedMap scopeMap = getScopes();
        Iterator scopesI = scopeMap.keySet().iterator();        
        boolean foundScopeAsset = false;
        while (scopesI.hasNext() && !foundScopeAsset) {
          String name = (String) scopesI.next();
          String keyString = (String) scopeMap.get(name);
          if (keyString.equals(doKey.toString())) {
        	if (isAnalysisScopeAsset(keyString)) {
        	  foundScopeAsset = true;
        	  text = DmhView.toXMLSafeString(name);
        	}
           }       
        }
      }
      if (text == null || text.trim().equals("")) {
        text = "Asset not available for Impact Analysis: " + doKey.toString();
      }
      String value = null;
      try {
        value = String.valueOf(asset.getType().getId());
      } catch (Exception e) {
        value = String.valueOf(0);
        if (DmhLog.isEnabled) {
          DmhLog.write("DmhIAWizard", "DmhIAWizardPage encountered an exception displaying an asset name.");
          DmhLog.write("DmhIAWizard", e.toString());
        }
        WsaaMessage msg = MsgMgr.dmh5328e(e.toString());
        LoggerMgr.getLogger("ImpactAnalysis").log(1, msg);
        setErrorMessage(msg);
      }
      value = value + ';' + DmhIAWizard.getComponentKey(doKey);
      list.addTextAndValue(text, value);
      if (first) {
        list.setSelectedText(text);
        first = false;
      }
    }
    return list;
  }

  /**
   * Removes all of the assets in mapA from mapB.
   * 
   * @param mapA
   *          the list of assets to be removed from mapB.
   * @param mapB
   *          the list that will have mapA's assets removed from it.
   */
  void removeMapAssetsFromMap(OrderedMap mapA, OrderedMap mapB) {
    if (mapA != null && mapB != null && mapA.size() > 0 && mapB.size() > 0) {
      Iterator mapAit = mapA.keySet().iterator();
      while (mapAit.hasNext() && mapB.size() > 0) {
        DataObjectKey mapAKey = (DataObjectKey) mapAit.next();
        Iterator mapBit = mapB.keySet().iterator();
        boolean found = false;
        while (!found && mapBit.hasNext()) {
          DataObjectKey mapBKey = (DataObjectKey) mapBit.next();
          if (mapAKey.equals(mapBKey)) {
            found = true;
            mapB.remove(mapBKey);
          }
        }
      }
    }
  }

  /**
   * Formats the analysis log for display on the summary page.
   * 
   * @param analysis
   *          the analysis whose log is referenced
   * @param summaryInfo
   *          the summary information to be rendered
   */
  protected void addAnalysisLog(ImpactAnalysis analysis, OrderedMap summaryInfo) {
    if (analysis.iaLoggingOn()) {
      String logFileName = LoggerMgr.getLogger("ImpactAnalysis").name;
      summaryInfo.put(DmhMessageText.getText("IABean_instructions_seeAnalysisLog"), logFileName);
    }
  }

  /**
   * Adds status information to the summary panel; gets status from impact
   * analysis backend program.
   * 
   * @param summaryInfo
   *          the summary information to be rendered
   */
  protected void addAnalysisStatus(OrderedMap summaryInfo) {
    try {
      ImpactAnalysis runningAnalysis = DmhIAWizard.getAnalysis(getProjId());
      if (runningAnalysis != null) {
        if (DmhIAWizard.analysisIsRunning(getProjId())
          || DmhIAWizard.analysisIsQueued(getProjId())) {
          summaryInfo.put(DmhMessageText.getText("IABean_label_iaRunStatus"), runningAnalysis.getStatusText());
        } else {
          summaryInfo.put(
            DmhMessageText.getText("IABean_label_iaCompletionStatus"),
            runningAnalysis.getStatusText());
        }
        addAnyExceptions(runningAnalysis, summaryInfo);
        addAnyMessages(runningAnalysis, summaryInfo);
        addAnyWarnings(runningAnalysis, summaryInfo);
        addAnalysisLog(runningAnalysis, summaryInfo);
      } else {
        summaryInfo.put(
          DmhMessageText.getText("IABean_instructions_no_status_label"),
          DmhMessageText.getText("IABean_instructions_no_status_avail"));
      }
    } catch (ImpactAnalysisException e) {
      summaryInfo.put(
        DmhMessageText.getText("IABean_instructions_no_status_label"),
        DmhMessageText.getText(e.getMessage()));
    }
  }

  /**
   * Formats any exceptions generated by the impact analysis for display on the
   * summary panel.
   * 
   * @param analysis
   *          the analysis under which displayable exceptions occurred
   * @param summaryInfo
   *          the summary information to be rendered
   */
  protected void addAnyExceptions(ImpactAnalysis analysis, OrderedMap summaryInfo) {
    Throwable[] t = analysis.getExceptions();
    StringBuffer excs = new StringBuffer();
    for (int i = 0; i < t.length; i++) {
      if (excs.length() > 0) {
        excs.append("<br>");
      }
      excs.append(t[i]);
    }
    if (t.length > 0) {
      summaryInfo.put(DmhMessageText.getText("IABean_label_iaExceptions"), excs);
    }
  }

  /**
   * Formats display-worthy messages generated by the impact analysis for display
   * on the summary panel.
   * 
   * @param analysis
   *          the analysis under which displayable messages occurred
   * @param summaryInfo
   *          the summary information to be rendered
   */
  protected void addAnyMessages(ImpactAnalysis analysis, OrderedMap summaryInfo) {
    StringBuffer msgs = new StringBuffer();
    String[] m = analysis.getMessages();
    if (m.length == 0) {
      return;
    }
    for (int i = 0; i < m.length; i++) {
      String msg = m[i];
      if (msgs.length() > 0) {
        msgs.append("<br>");
      }
      msgs.append(msg);
    }
    summaryInfo.put(DmhMessageText.getText("IABean_label_iaMsgs"), msgs);
  }

  /**
   * Formats any warnings generated by the impact analysis for display on the
   * summary panel.
   * 
   * @param analysis
   *          the analysis under which warnings occurred
   * @param summaryInfo
   *          the summary information to be rendered
   */
  protected void addAnyWarnings(ImpactAnalysis analysis, OrderedMap summaryInfo) {
    String[] w = analysis.getWarnings();
    if (w.length > 0) {
      StringBuffer warnings = new StringBuffer();
      int warningCount = w.length;
      if (warningCount > 3) {
        warnings.append("...");
      }
      int start = Math.max((w.length - 3), 0);
      for (int i = start; i < w.length; i++) {
        if (warnings.length() > 0) {
          warnings.append("<br>");
        }
        warnings.append(w[i]);
      }
      summaryInfo.put(DmhMessageText.getText("IABean_label_iaWarnings"), warnings);
    }
  }

  /**
   * Formats the basic impact analysis information for display on the summary
   * panel.
   * 
   * @param map
   *          the summary information to be rendered
   */
  protected void addSummaryInfo(OrderedMap map) {
    map.put(DmhMessageText.getText("IABean_label_iaName"), DmhView.toXMLSafeString(getName()));
    map.put(DmhMessageText.getText("IABean_label_iaDescr"), DmhView.toXMLSafeString(getDescription()));
    map.put(DmhMessageText.getText("IABean_label_assetType"), getTypeOfIA());
    map.put(DmhMessageText.getText("IABean_label_iaLevels"), getImpactLevelsName());
  }

  /**
   * Renders the JavaScript functions used by the "View" buttons to open an asset
   * details or source window.
   * 
   * @param out
   *          - Current writer
   */
  protected void renderJavaScript(PrintWriter out) {
    super.renderJavaScript(out);
    out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
    out.println("  // Open a new window and show the asset details");
    out.println("  function viewAsset(list, url) {");
    out.println("    if (list.selectedIndex < 0) return false;");
    out.println("    var assetTypeAndKey = list.options[list.selectedIndex].value;");
    out.println("    var tk = assetTypeAndKey.split(/\\s*;\\s*/);");
    out.println("    var assetType = tk[0];");
    out.println("    var key = tk[1];");
    out.println("    var urlAddition = \"&cmpntType=\"+assetType+\"&key=\"+key;");
    out.println("    url += urlAddition;");
    out.println("    var w = window.open(url, '_blank');");
    out.println("    w.focus();");
    out.println("  }");
    out.println("  // Open a new window and show the asset source");
    out.println("  function viewSrcAsset(list, url) {");
    out.println("    if (list.selectedIndex < 0) return false;");
    out.println("    var assetTypeAndKey = list.options[list.selectedIndex].value;");
    out.println("    var tk = assetTypeAndKey.split(/\\s*;\\s*/);");
    out.println("    var key = tk[1];");
    out.println("    var urlAddition = \"&Id=\"+key;");
    out.println("    url += urlAddition;");
    out.println("    var w = window.open(url, '_blank');");
    out.println("    w.focus();");
    out.println("  }");
    out.println("</SCRIPT>");
  }

  /**
   * Displays the seed assets for the impact analysis.
   */
  protected void renderSeedList(PrintWriter out) {
    int assetCount = getIAWizard().getSavedSeedAssetMap(getProjId()).size();
    DmhViewSelectList list = getSavedAssetsList();
    list.setId("Assets");
    list.setCSSClass("picklist");

    if (assetCount < 5) {
      list.setSize(assetCount + 1);
    } else {
      list.setSize(5);
    }
    out.println(list);
  }

  /**
   * Displays informational fields on a wizard page.
   * 
   * @param out
   *          - Current writer
   * 
   * @param map
   *          the summary information to be rendered
   */
  protected void renderSummaryMap(PrintWriter out, OrderedMap map) {
    if (map.size() > 0) {
      out.println("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"0\">");
      Iterator i = map.keySet().iterator();
      while (i.hasNext()) {
        Object key = i.next();
        Object value = map.get(key);
        if (key.toString().length() == 0)
          key = "&nbsp;";
        if (value.toString().length() == 0)
          value = "&nbsp;";

        out.print(" <tr>");
        out.print(
          "<td valign=\"top\" nowrap style=\"font-weight:bold; text-align:right;\">"
            + key.toString()
            + "</td>");
        out.print("<td>&nbsp;</td>");
        out.print("<td valign=\"top\" width=\"100%\">" + value.toString() + "</td>");
        out.print(" </tr>");
      }
      out.println("</table>");
    }
  }

  /**
   * Renders the message to display if analyses are queued or running.
   * 
   * @param out
   *          the stream to which the message is written
   */
  protected void renderQueuedRunningIAs(PrintWriter out) {
    int queued = DmhIAWizard.queuedAnalysesCount();
    int running = DmhIAWizard.runningAnalysesCount();
    if (queued > 0) {
      out.println("<p>");
      out.println(
        DmhMessageText.getText(
          "IABean_instructions_analyses_queued_running",
          String.valueOf(queued),
          String.valueOf(running)));
    } else if (running > 0) {
      out.println("<p>");
      out.println(
        DmhMessageText.getText("IABean_instructions_analyses_running", String.valueOf(running)));
    }
  }

  /**
   * Renders the statement range entry fields and the view source button.
   * 
   * @param out
   *          - Current writer
   * 
   */
  protected void renderStatementRangeEntries(PrintWriter out) {
    int stmtStart = getPropertyInt("iaStart", 1);
    int stmtEnd = getPropertyInt("iaEnd", 1);
    String viewSrcButton = getViewSourceButton();
    out.println(DmhMessageText.getText("IABean_instructions_enter_stmt_range"));
    out.println("<br><br>");
    out.println("<table width=\"100%\" cellpadding=0 cellspacing=0>");
    out.println(" <tr>");
    out.println("  <td>");
    out.print("<label for=\"iaStart\">");
    out.print(DmhMessageText.getText("IABean_label_iaStmtRangeStart"));
    out.println("</label>");
    out.println("  </td>");
    out.println("  <td>");
    out.println("   &nbsp;");
    out.println("  </td>");
    out.println("  <td>");
    out.print("<label for=\"iaEnd\">");
    out.print(DmhMessageText.getText("IABean_label_iaStmtRangeEnd"));
    out.println("</label>");
    out.println("  </td>");
    out.println("  <td>");
    out.println("   &nbsp;");
    out.println("  </td>");
    out.println("  <td>");
    out.println("   &nbsp;");
    out.println("  </td>");
    out.println(" </tr>");
    out.println(" <tr>");
    out.println("  <td>");
    out.print(
      "<input type=\"text\" class=\"textfield\" id=\"iaStart\" name=\"iaStart\" size=\"8\" value=\""
        + String.valueOf(stmtStart)
        + "\" maxlength=\"8\"");
    if (DmhIAWizard.analysisIsRunning(getProjId())
      || DmhIAWizard.analysisIsQueued(getProjId()))
      out.print(" disabled=\"true\"");
    out.println(" >");
    out.println("  </td>");
    out.println("  <td>");
    out.println("   &nbsp;");
    out.println("  </td>");
    out.println("  <td>");
    out.print(
      "<input type=\"text\" class=\"textfield\" id=\"iaEnd\" name=\"iaEnd\" size=\"8\" value=\""
        + String.valueOf(stmtEnd)
        + "\" maxlength=\"8\"");
    if (DmhIAWizard.analysisIsRunning(getProjId())
      || DmhIAWizard.analysisIsQueued(getProjId()))
      out.print(" disabled=\"true\"");
    out.println(" >");
    out.println("  </td>");
    out.println("  <td>");
    out.println("   &nbsp;");
    out.println("  </td>");
    out.println("  <td width=\"1\" height=\"100%\">");
    out.println("   <table height=\"100%\">");
    out.println("    <tr>");
    out.println("     <td valign=\"top\" height=\"1\">");
    out.println(viewSrcButton);
    out.println("     </td>");
    out.println("    </tr>");
    out.println("   </table>");
    out.println("  </td>");
    out.println(" </tr>");
    out.println("</table>");
  }

/**   
* Formats and displays a summary of information (impact analysis name, etc.)
 * for the summary page in the wizard.
 */
protected void renderSummaryInfo(PrintWriter out, OrderedMap map) {
  renderSummaryMap(out, map);
  out.println("<p>");
  String viewButton = getViewDetailsButton("Assets");
  out.print("<label for=\"Assets\">");
  out.print(DmhMessageText.getText("IABean_label_iaSeeds", getAssetType().getLabel()));
  out.println("</label>");
  out.println("<br><br>");
  out.println("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">");
  out.println(" <tr>");
  out.println("  <td width=\"100%\">");
    renderSeedList(out);
  out.println("  </td>");
  out.println("  <td width=\"1\" height=\"100%\">");
  out.println("   <table height=\"100%\">");
  out.println("    <tr>");
  out.println("     <td valign=\"top\" height=\"1\">");
  out.println(viewButton);
  out.println("     </td>");
  out.println("    </tr>");
  out.println("   </table>");
  out.println("  </td>");
  out.println("  <td>");
  out.println("   &nbsp;");
  out.println("  </td>");
  out.println(" </tr>");
  out.println("</table>");
  if (getPropertyInt("stmtRange", 0) > 0) {
    out.println("<p>");
    renderStatementRangeEntries(out);
  }
}  
  
  /**
   * Resets the saved assets list and the saved seed asset map.
   */
  protected void resetListsMaps() {
    if (savedAssetsList != null) savedAssetsList = null;
    getIAWizard().resetSavedSeedAssetMap();
  }
  
}
