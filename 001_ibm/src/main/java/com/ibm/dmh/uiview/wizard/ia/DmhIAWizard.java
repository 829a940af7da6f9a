package com.ibm.dmh.uiview.wizard.ia;

import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.ia.ImpactAnalysis;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.OrderedMap;

import java.util.Collection;
import java.util.Iterator;

/**
 * Wizard for the IA application.
 */
public class DmhIAWizard extends DmhWizard {

	static final String copyright =
		"Licensed Material - Property of Example Corp\n" +
		"5655-D92\n" +
		"(C) Copyright Example Corp. 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	public static final String TYPE_IA_CREATE_GEN = "createGenIA";
	public static final String TYPE_IA_CREATE_SPEC = "createSpecIA";
	public static final String TYPE_IA_REANALYZE = "reanalyzeIA";
	public static final String TYPE_IA_RENAME = "renameIA";
	public static final String TYPE_IA_UPDATE_SPEC = "updateSpecIA";
	public static final String TYPE_IA = "IA";

	private OrderedMap savedSeedAssetMap = null;
	private OrderedMap savedScopeAssetMap = null;
	private OrderedMap selectedAssetMap = null;

	/**
	 * Each wizardType string is mapped to this class. The same strings are also hard-coded in the
	 * URL builders below, so the literals there must change along with these constants.
	 */
	static
	{
		registerType(TYPE_IA_CREATE_GEN, DmhIAWizard.class);
		registerType(TYPE_IA_CREATE_SPEC, DmhIAWizard.class);
		registerType(TYPE_IA_REANALYZE, DmhIAWizard.class);
		registerType(TYPE_IA_RENAME, DmhIAWizard.class);
		registerType(TYPE_IA_UPDATE_SPEC, DmhIAWizard.class);
		registerType(TYPE_IA, DmhIAWizard.class);
	}

	/**
	 * Returns a anchor element linking to the IA wizard.
	 * @param linkText link text.
	 * @param targetWindow target frame/window.
	 * @return HTML anchor element.
	 */
	public static String getCreateNewIALink(String linkText, String targetWindow) {
		return getLink(TYPE_IA_CREATE_GEN, linkText, targetWindow);
	}

	/**
	 * Generate URL to start IA wizard.
	 * @return URL to start IA wizard.
	 */
	public static String getCreateNewIAURL() {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		// The literal wizardType value must equal TYPE_IA_CREATE_GEN.
		String linkData = "DmhPageServlet?pagetype=DmhWizard&wizardType=createGenIA&dialog=1&jump=1";
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);

		return linkData;
	}

	/**
	 * Generate wizard URL to start a single asset ,or direct multiply assets,
	 * analysis for a specified asset type.
	 * @param type the asset type to open in the wizard's SelectAssets screen
	 * @param delim the delimiter for delimited asset keys (null means none)
	 * @param paramName HTTP reqeust name for multiple assets
	 * @return URL to start IA wizard.
	 */
	public static String getCreateNewIAURLMulti(String type, String delim, String paramName) {
		DmhURL url = DmhURL.getServletURL();
		url.addQueryItem("pagetype", "DmhWizard");
		// This value must equal TYPE_IA_CREATE_SPEC, and the constructor gives that type its
		// create pages.
		url.addQueryItem("wizardType", "createSpecIA");
		url.addQueryItem("dialog", "1");
		url.addQueryItem("jump", "1");
		url.addQueryItem("assetType", type);
		url.addQueryItem("delim", delim);
		url.addQueryItem("reqParm", paramName);
		return url.toString();
	}

	/**
	 * Generate wizard URL to start a single asset analysis for a specified asset type.
	 * @param type the asset type to open in the wizard's SelectAssets screen
	 * @param key the key of the asset being analyzed or preselected
	 * @param delim the delimiter for delimited asset keys (null means none)
	 * @return URL to start IA wizard.
	 */
	public static String getCreateNewIAURLSingle(String type, String key, String delim) {
	  DmhURL url = DmhURL.getServletURL();
	  url.addQueryItem("pagetype", "DmhWizard");
	  // This value must equal TYPE_IA_CREATE_SPEC.
	  url.addQueryItem("wizardType", "createSpecIA");
	  url.addQueryItem("dialog", "1");
	  url.addQueryItem("jump", "1");
	  url.addQueryItem("assetType", type);
	  url.addQueryItem("key", key);
	  url.addQueryItem("delim", delim);
	  return url.toString();
	}

	/**
	 * Generate wizard URL to start a single zOS asset , projectId/key analysis
	 * @param type the asset type to open in the wizard's SelectAssets screen
	 * @param compKey the DmhComponentKey of the record being analyzed
	 * @return URL to start IA wizard.
	 */
	public static String getCreateNewIAURLzOS(String type, DmhComponentKey compKey) {
	  // The component id is parsed with "_" as its part delimiter and rejoined with ".". The delim
	  // query item below is "." so the receiving side can split it again.
	  DataObjectKey doKey = new DataObjectKeyImpl(compKey.getId(),"_");
	  String	doKeyString = doKey.toString(".");
	  DmhURL url = DmhURL.getServletURL();
	  url.addQueryItem("pagetype", "DmhWizard");
	  // This value must equal TYPE_IA_CREATE_SPEC.
	  url.addQueryItem("wizardType", "createSpecIA");
	  url.addQueryItem("dialog", "1");
	  url.addQueryItem("jump", "1");
	  url.addQueryItem("assetType", type);
	  url.addQueryItem("key", doKeyString);
	  url.addQueryItem("delim","." );
	  return url.toString();
	}

	/**
	 * Generate wizard URL to start a single asset analysis, with a statement range, for a specified asset type.
	 * @param type the asset type to open in the wizard's SelectAssets screen
	 * @param compKey the DmhComponentKey of the record being analyzed
	 * @return URL to start IA wizard.
	 */
	public static String getCreateNewIAURLForStmtRange(String type, DmhComponentKey compKey) {
	  // This builds the same key as getCreateNewIAURLzOS. The only difference in the URL is the
	  // stmtRange item.
	  DataObjectKey doKey = new DataObjectKeyImpl(compKey.getId(),"_");
	  String	doKeyString = doKey.toString(".");
	  DmhURL url = DmhURL.getServletURL();
	  url.addQueryItem("pagetype", "DmhWizard");
	  url.addQueryItem("wizardType", "createSpecIA");
	  url.addQueryItem("dialog", "1");
	  url.addQueryItem("jump", "1");
	  url.addQueryItem("assetType", type);
	  url.addQueryItem("key", doKeyString);
	  url.addQueryItem("delim","." );
	  // This item is what sets this URL apart from the one built by getCreateNewIAURLzOS.
	  url.addQueryItem("stmtRange","1");
	  return url.toString();
	}

	/**
	 * Generate URL to start reanalyze wizard.
	 * @param projId workID of the project to reanalyze.
	 * @return URL to reanylaze IA wizard.
	 */
	public static String getReanalyzeIAURL(int projId) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		// The literal wizardType value must equal TYPE_IA_REANALYZE.
		String linkData = "DmhPageServlet?pagetype=DmhWizard&wizardType=reanalyzeIA&dialog=1&jump=1";
		// projId is appended before the URL is rendered. As an int it needs no escaping.
		linkData = linkData + "&iaId=" + projId;
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);

		return linkData;
	}

	/**
	 * Generate URL to start rename wizard.
	 * @param projId workID of the project to rename.
	 * @return URL to rename IA wizard.
	 */
	public static String getRenameIAURL(int projId) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		// The literal wizardType value must equal TYPE_IA_RENAME.
		String linkData = "DmhPageServlet?pagetype=DmhWizard&wizardType=renameIA&dialog=1&jump=1";
		linkData = linkData + "&iaId=" + projId;
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);

		return linkData;
	}

	/**
	 * Generate URL to start update wizard.
	 * @param projId workID of the project to update.
	 * @return URL to update IA wizard.
	 */
	public static String getUpdateIAURL(int projId) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		// The literal wizardType value must equal TYPE_IA_UPDATE_SPEC. The constructor adds no
		// pages for this type.
		String linkData = "DmhPageServlet?pagetype=DmhWizard&wizardType=updateSpecIA&dialog=1&jump=1";
		linkData = linkData + "&iaId=" + projId;
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);

		return linkData;
	}

	/**
	 * Check if a new analysis can start.
	 * @return true if a new analysis can start.
	 */
	public static boolean analysisCanStart() {
		boolean canStart = true;
		int queued = ImpactMngr.getAnalysisQueuedCount();
		// Any queued analysis blocks a new start, whatever the running count is.
		if (queued > 0) {
			canStart = false;
		}
		return canStart;
	}

	/**
	 * Check if analysis is running.
	 * @param projId the project ID of the analysis.
	 * @return true if running.
	 */
	public static boolean analysisIsRunning(int projId) {
		return ImpactMngr.analysisIsRunning(projId);
	}

  /**
   * Check if analysis is queued.
   * @param projId the project ID of the analysis.
   * @return true if queued.
   */
  public static boolean analysisIsQueued(int projId) {
    return ImpactMngr.analysisIsQueued(projId);
  }

	/**
	 * Check if analysis is aborted.
	 * @param projId the project ID of the analysis.
	 * @return true if aborted.
	 */
	protected static boolean analysisIsAborted(int projId) {
		return ImpactMngr.analysisIsAborted(projId);
	}

	/**
	 * Create a new IA.
	 * Creates an IA with the given name and description and returns the ID if successful else an error occurs.
	 * @param name the name of the new IA.
	 * @param description the description of the new IA.
	 * @return an integer value iaId if successful else an error occurs.
	 */
	public static int createIA(String name, String description)
			throws ImpactAnalysisException {
		return ImpactMngr.createIA(name, description);
	}

	/**
	 * Set a list of scopes to the given analysis.
	 * @param projId the project ID.
	 * @param assets the ImpactAssets that represent the scopes for the IA.
	 * @return boolean indicating success.
	 */
	protected static boolean setAnalysisScopeAssets(int projId, OrderedMap assets)
			throws ImpactAnalysisException {
		return ImpactMngr.saveAnalysisScopes(projId, assets);
	}

	/**
	 * Set list of assets to the given analysis.
	 * @param projId the project ID.
	 * @param assets the ImpactAssets that represent the assets to analyze.
	 * @return boolean indicating success.
	 */
	protected static boolean setAnalysisSeedAssets(int projId, OrderedMap assets)
			throws ImpactAnalysisException {
		return ImpactMngr.saveAnalysisAssets(projId, assets);
	}

	/**
	 * Set a statement range to the given analysis.
	 * @param projId the project ID.
	 * @param stmtStart the statement range starting number.
	 * @param stmtEnd the statement range ending number.
	 * @return boolean indicating success.
	 */
	protected static boolean setAnalysisSeedAssetsStmtRange(int projId, int stmtStart, int stmtEnd)
			throws ImpactAnalysisException {
		// Only the statement range of the saved seeds is changed here. The seed assets themselves
		// stay as they are.
		return ImpactMngr.modifyAnalysisAssetsStmtRange(projId, stmtStart, stmtEnd);
	}

	/**
	 * Derives an IA description
	 * @param assets the assets the description is derived from
	 * @return the derived description
	 */
	public static String deriveIADescription(OrderedMap assets) {
		return ImpactMngr.deriveIADescription(assets);
	}

	/**
	 * Derives an IA name
	 * @param assets the assets the name is derived from
	 * @return the derived name
	 */
	public static String deriveIAName(OrderedMap assets) {
		return ImpactMngr.deriveIAName(assets);
	}

	/**
	 * Checks existance of IA name
	 * @param name the new name of the IA.
	 * @return boolean value of whether the name exists.
	 */
	public static boolean existsIAName(String name) {
		return ImpactMngr.existsIANameForUser(name);
	}

	/**
	 * Perform the necessary cleanup to ensure the IA is setup correctly -- use at the end of an IA wizard
	 * @param projId an integer value iaId.
	 */
	public static void finalyzeAnalysis(int projId) {
		// Call this at the end of a wizard, after the name, seeds and scopes have been saved.
		ImpactMngr.finalizeIA(projId);
	}

	/**
	 * Get the asset type constant of the analysis seed assets.
	 * @param projId project ID.
	 * @return AssetType of the analysis assets.
	 */
	public static AssetType getAnalysisAssetType(int projId) {
		// Only the first seed decides the type. No seeds, or a getType failure, leaves
		// UNKNOWN_TYPE.
		Iterator assetsI = getAnalysisSeedAssets(projId).iterator();
		AssetType aType = AssetType.UNKNOWN_TYPE;
		if (assetsI.hasNext()) {
			ImpactAsset firstAsset = (ImpactAsset) assetsI.next();
			try {
				aType = firstAsset.getType();
			}
			catch (ImpactAnalysisException e) {
			}
		}
		return aType;
	}

	/**
	 * Get the IA description.
	 * @param projId the IA ID.
	 * @return a String value for the description of the IA.
	 */
	public static String getAnalysisDescription(int projId) {
		String description = "";
		try {
			description = ImpactMngr.getAnalysisDescription(projId);
		}
		catch (ImpactAnalysisException e) {
			// On failure the error message text is returned as the description, so callers get a
			// string either way.
			description = MsgMgr.dmh5126e().toString();
		}
		return description;
	}

	/**
	 * Get the IA impact levels.
	 * @param projId the IA ID.
	 * @return the impact levels.
	 */
	public static int getAnalysisImpactLevel(int projId) {
		// The fallback values are chosen so that one range check covers everything. A read failure
		// becomes 100, and any value outside 1..99 then becomes -1. For example, 0 gives -1, 100
		// gives -1, and 5 stays 5.
		int level = -1;
		try {
			level = ImpactMngr.getAnalysisImpactLevel(projId);
		} catch (ImpactAnalysisException e) {
			level = 100;
		}
		if (level>=100 || level<=0) {
			level = -1;
		}
		return level;
	}

	/**
	 * Get the level as a string
	 * @param level The impact level
	 * @return The level as a string ("x") if it is between 1 and 99, otherwise the "unused" text
	 */
	public static String getAnalysisLevelName(int level) {
		String levelsName = "";
		// This uses the same 1..99 range as getAnalysisImpactLevel, so the -1 returned there is
		// shown as the unused text.
		if (level<100 && level>0) {
			levelsName = String.valueOf(level);
		} else {
			levelsName = DmhMessageText.getText("IABean_select_levels_unused");
		}
		return levelsName;
	}

	/**
	 * Get the IA name.
	 * @param projId the IA ID.
	 * @return a String value of the name of the IA.
	 */
	public static String getAnalysisName(int projId) {
		String name = "";
		try {
			name = ImpactMngr.getAnalysisName(projId);
		} catch (ImpactAnalysisException e) {
			// On failure the error message text is returned as the name rather than throwing.
			name = MsgMgr.dmh5124e().toString();
		}
		return name;
	}

	/**
	 * Get the analysis seeds based on projId.
	 * @param projId the IA ID.
	 * @return a Collection of ImpactAssets representing the Analysis Assets (aka Seeds).
	 */
	public static Collection getAnalysisSeedAssets(int projId) {
		return ImpactMngr.getSavedAnalysisAssets(projId);
	}

	/**
	 * Get the analysis scopes based on projId.
	 * @param projId the IA ID.
	 * @return a Collection of ImpactAssets representing the analysis scopes.
	 */
	public static Collection getAnalysisScopeAssets(int projId) {
		return ImpactMngr.getSavedAnalysisScopeAssets(projId);
	}

	/**
	 * Get the starting statement range of a specified statement level analysis
	 * @param projId the IA ID.
	 * @return the starting range number.
	 */
	public static int getAnalysisStmtRangeStart(int projId) {
		return ImpactMngr.getAnalysisStmtRangeStart(projId);
	}

	/**
	 * Get the ending statement range of a specified statement level analysis
	 * @param projId the IA ID.
	 * @return the ending range number.
	 */
	public static int getAnalysisStmtRangeEnd(int projId) {
		return ImpactMngr.getAnalysisStmtRangeEnd(projId);
	}

	/**
	 * get the ImpactAnalysis based on projId
	 * @param projId the project ID.
	 * @return the IA.
	 */
	public static ImpactAnalysis getAnalysis(int projId) throws ImpactAnalysisException {
		return ImpactMngr.getAnalysis(projId);
	}

	/**
	 * get the ImpactAsset based on AssetType-DataObjectKey.
	 * @param assetType Type of ImpactAsset.
	 * @param assetKey DataObjectKey of ImpactAsset.
	 * @return the ImpactAsset.
	 */
	public static ImpactAsset getAnalyzableAsset(AssetType assetType, DataObjectKey assetKey, int projId) throws WsaaException {
		return ImpactMngr.getAsset(assetType, assetKey, projId);
	}

	/**
	 * Get the ImpactAssets based on AssetType
	 * @param assetType Type of ImpactAsset to find.
	 * @return an array of ImpactAssets
	 */
	public static ImpactAsset[] getAnalyzableAssets(AssetType assetType, String filter, int projId) throws
			ImpactAnalysisException {
		return ImpactMngr.getAnalyzableAssets(assetType, filter, projId);
	}

	/**
	 * Get the AssetType values that can be analyzed.
	 * @return an array of AssetType values.
	 */
	public static AssetType[] getAnalyzableAssetTypes() {
		return ImpactMngr.getAnalyzableAssetTypeStrings();
	}

	/**
	 * This does the same lookup as getAnalyzableAsset. The separate name only marks the asset's
	 * use as a scope.
	 */
	public static ImpactAsset getScopeAsset(AssetType assetType, DataObjectKey assetKey, int projId) throws WsaaException {
	    return ImpactMngr.getAsset(assetType, assetKey, projId);
	}

	/**
	 * Key parts are read by index 1..3, and a missing or non-numeric part reads as -1. The longest
	 * key whose last part is non-negative wins: part 3 gives three ids, part 2 gives two, and
	 * otherwise one id is used.
	 */
	public static DmhComponentKey getComponentKey(DataObjectKey doKey) {
		DmhComponentKey cKey=null;
		if (doKey.getIntId(3,-1)>=0) {
			cKey = new DmhComponentKey(doKey.getIntId(1,-1),doKey.getIntId(2,-1),doKey.getIntId(3,-1));
		} else if (doKey.getIntId(2,-1)>=0) {
			cKey = new DmhComponentKey(doKey.getIntId(1,-1),doKey.getIntId(2,-1));
		} else {
			cKey = new DmhComponentKey(doKey.getIntId(1,-1));
		}
		return cKey;
	}

	/**
	 * Get the IAs currently being analyzed
	 * @return an integer value count of running anlayses.
	 */
	public static int runningAnalysesCount() {
		return ImpactMngr.getAnalysisRunningCount();
	}

	/**
	 * Get the IAs queued for analysis
	 * @return an integer value count of queued analyses.
	 */
	public static int queuedAnalysesCount() {
		return ImpactMngr.getAnalysisQueuedCount();
	}

	/**
	 * Get DataObjectKey Object
	 * @param strKey the string key with key part separated with ".".
	 * @return the key as a DataObjectKeyImpl
	 */
	public static DataObjectKey getDataObjectKey(String strKey) {
		// The "." delimiter matches the one used by getDataObjectKey(DataObjectKey) and
		// getDataObjectKeyFromURL.
		return new DataObjectKeyImpl(strKey, ".");
	}

	/**
	 * Get key part separated with "." as String
	 * @param doKey to be converted
	 * @return the key as a String (using "." as pattern)
	 */
	public static String getDataObjectKey(DataObjectKey doKey) {
		return doKey.toString(".");
	}

	/**
	 * Get DataObjectKey Object
	 * @param strKey the string key with specific delimiter.
	 * @param delim the key parts delimiter.
	 * @return the key as a DataObjectKey
	 */
	public static DataObjectKey getDataObjectKey(String strKey, String delim) {
		return new DataObjectKeyImpl(strKey, delim);
	}

	/**
	 * Get DataObjectKey Object
	 * @param cKey the DmhComponentKey to construct the DataObjectKey from.
	 * @return the key as a DataObjectKey
	 */
	public static DataObjectKey getDataObjectKey(DmhComponentKey cKey) {
		// A negative id2 or id3 counts as absent, which matches the -1 default in getComponentKey.
		// id3 is checked first, so a non-negative id3 gives a three-part key even when id2 is
		// negative.
		DataObjectKey doKey=null;
		if (cKey.getId3()<0) {
			if (cKey.getId2()<0) {
				doKey =  new DataObjectKeyImpl(cKey.getId1());
			} else {
				doKey =  new DataObjectKeyImpl(cKey.getId1(),cKey.getId2());
			}
		} else {
			doKey =  new DataObjectKeyImpl(cKey.getId1(),cKey.getId2(),cKey.getId3());
		}
		return doKey;
	}

	/**
	 * The key and delim come from the current request URL, and the key is re-delimited with "." to
	 * match getDataObjectKey(String). A missing or blank key yields "".
	 */
	public static String getDataObjectKeyFromURL() {
		DmhURL url = DmhURL.getRequestURL();
		String keyString = url.getQueryItem("key");
		String delim = url.getQueryItem("delim");
		if (keyString!=null && keyString.trim().length()>0) {
			DataObjectKey doKey = new DataObjectKeyImpl(keyString, delim);
			keyString = doKey.toString(".");
		} else {
			keyString = "";
		}
		return keyString;
	}

	/**
	 * Get IA IDs and descriptions for selected name
	 * @param name selected name.
	 * @return a map of IA Ids and descriptions.
	 */
	public static OrderedMap getIAIdsDescriptions(String name) {
		return ImpactMngr.getIAIdsByNameForUser(name);
	}

	/**
	 * Get analyzed assets.
	 * Returns all analyzed assets. This includes user selected assets as well as
	 * assets returned as a result of the impact analysis.
	 * @param projId the project ID.
	 * @return a Collection of the assets selected for analysis.
	 */
	public static Collection getSelectedAssets(int projId) {
		// Unlike getAnalysisSeedAssets, this returns assets found by the analysis as well as the
		// seeds.
		return ImpactMngr.getSelectedAssets(projId);
	}

	/**
	  Remove previous impact analysis data
	   Removes all impacts and seeds -- does NOT remove scopes and scope-asset associations
	   @param projId an integer value identifying the project
	  */
	public static void resetImpactAnalysis(int projId) throws ImpactAnalysisException {
		// Impacts are cleared before seeds, and both calls may throw, which leaves the first clear
		// already done.
		ImpactMngr.clearAnalysisImpacts(projId);
		ImpactMngr.clearAnalysisSeeds(projId);
	}

	/**
	 * Select an analyzable asset.
	 * @param asset the asset to be selected
	 * @param iaId the IA id
	 * @return whether successful
	 */
	public static boolean selectAsset(ImpactAsset asset, int iaId) {
		return ImpactMngr.selectAsset(asset, iaId);
	}

	/**
	 * Update IA
	 */
	public static boolean updateIA(int projId, String newName, String newDescr)
			throws ImpactAnalysisException {
		//projId, name and description
		return ImpactMngr.saveIA(projId, newName, newDescr);
	}

	public static void interruptAnalysis(int projId) {
		ImpactMngr.interruptAnalysis(projId);
	}

	/**
	 * Start the analysis.
	 * @param projId the project ID.
	 * @param levels the number of impact levels to analyze.
	 */
	public static void startAnalysis(int projId, int levels) throws WsaaException {
		ImpactMngr.startAnalysis(projId, levels);
	}

	/**
	 * Stop analysis.
	 * Stops analysis for the given iaId.
	 * @param projId the IA ID
	 */
	public static void stopAnalysis(int projId) {
		ImpactMngr.stopAnalysis(projId);
	}

	/**
	 * Default constructor.
	 */
	public DmhIAWizard() {
		super();

		// Add Pages
		String wizardType = getWizardType();

		// Pages are added only for the rename, reanalyze and createSpec types. The createGen,
		// updateSpec and plain IA types are registered in the static block but get no pages here.
		// getWizardType must not return null, because equals is called on it.
		if (wizardType.equals(TYPE_IA_RENAME)) {
			// Rename IA dialog.
			addPage(new DmhUpdateSpecIAPage(this));
		}
		else if (wizardType.equals(TYPE_IA_REANALYZE)) {
			// Reanalyze dialog.
			addPage(new DmhAnalyzeIAPage(this));
			// The analyze page comes before the progress page. Pages are added in the order they
			// are shown.
			addPage(new DmhProgressIAPage(this));
		}
		else if (wizardType.equals(TYPE_IA_CREATE_SPEC)) {
			// Create dialog.
			addPage(new DmhNewSpecIAPage(this));
			// The analyze and progress pages follow the create page, in the same order as in the
			// reanalyze flow.
			addPage(new DmhAnalyzeIAPage(this));
			addPage(new DmhProgressIAPage(this));
		}
	}

	/**
	 * get the seedAssets from wizard
	 * @return a OrderedMap containing the DataObjectKey / ImpactAsset of the seed assets
	 */
	OrderedMap getSavedSeedAssetMap(int projId) {
		// The map is built once per wizard instance, and projId is read only on that first call.
		// Later calls return the cached map even when given a different projId, until
		// resetSavedSeedAssetMap clears it.
		if (savedSeedAssetMap==null) {
			savedSeedAssetMap = new OrderedMap();
			Collection assets = getAnalysisSeedAssets(projId);
			for (Iterator it=assets.iterator(); it.hasNext();) {
				ImpactAsset asset = (ImpactAsset)it.next();
				DataObjectKey  doKey = asset.getKey();
				savedSeedAssetMap.put(doKey,asset);
			}
		}
		return savedSeedAssetMap;
	}

	/**
	 * get the scopeAssets from wizard
	 * @return a OrderedMap containing the DataObjectKey / ImpactAsset of the scope assets
	 */
	OrderedMap getSavedScopeAssetMap(int projId) {
		// This map is cached on the first call just like the seed map, but this class has no reset
		// method for it, so it keeps the first load for the life of the wizard.
		if (savedScopeAssetMap==null) {
			savedScopeAssetMap = new OrderedMap();
			Collection assets = getAnalysisScopeAssets(projId);
			for (Iterator it=assets.iterator(); it.hasNext();) {
				ImpactAsset asset = (ImpactAsset)it.next();
				DataObjectKey  doKey = asset.getKey();
				savedScopeAssetMap.put(doKey,asset);
			}
		}
		return savedScopeAssetMap;
	}

	/**
	 * get the selected assets from wizard
	 * @return a OrderedMap containing the DataObjectKey / ImpactAsset of the selected assets
	 */
	OrderedMap getSelectedAssetMap(int projId) {
		// This map is cached on the first call, so projId matters only then. resetSelectedAssetMap
		// forces the next call to reload it from ImpactMngr.
		if (selectedAssetMap==null) {
			selectedAssetMap = new OrderedMap();
			Collection assets = getSelectedAssets(projId);
			for (Iterator it=assets.iterator(); it.hasNext();) {
				ImpactAsset asset = (ImpactAsset)it.next();
				DataObjectKey  doKey = asset.getKey();
				selectedAssetMap.put(doKey,asset);
			}
		}
		return selectedAssetMap;
	}

	/**
	 * Return wizard title
	 */
	public String getTitle() {
		// The title key is built from the wizard type, so each registered type needs a matching
		// message key.
		return DmhMessageText.getText("IABean_window_title_" + getWizardType());
	}

	/**
	 * Initialize wizard.
	 */
	protected void initializeWizard() {
		// A projId of 0 leaves iaId unset. Otherwise the raw string parameter, not the parsed int,
		// is stored.
		int projId = getRequest().getUrlParameterInt("projId");
		if (projId != 0) {
			setProperty("iaId", getRequest().getUrlParameterString("projId"));
		}
	}

	/**
	 * Clearing the field makes the next getSavedSeedAssetMap call rebuild the map from ImpactMngr.
	 */
	public void resetSavedSeedAssetMap() {
		if (savedSeedAssetMap!=null) {
			savedSeedAssetMap = null;
		}
	}

	/**
	 * Clearing the field makes the next getSelectedAssetMap call rebuild the map from ImpactMngr.
	 */
	public void resetSelectedAssetMap() {
		if (selectedAssetMap!=null) {
			selectedAssetMap = null;
		}
	}

}
