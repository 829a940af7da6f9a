package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.qp.WorkProcessor;
import com.ibm.dmh.qp.WorkStatus;
import com.ibm.dmh.uiview.wizard.ia.DmhIAWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class manages multiple Impact Analysis projects, each with a project id.
 * It provides the interface between the Impact Analysis bean and
 * the methods which start and stop impact analysis requests, or which view
 * and update various attributes of a particular project.
 */
public class ImpactMngr {
   static final String copyright =
      "Licensed Material - Property of IBM\n" +
      "5655-D92\n" +
      "(C) Copyright IBM Corp. 2004\n" +
      "The source code for this program is not published or otherwise\n" +
      "divested of its trade secrets, irrespective of what has been\n" +
      "deposited with the U.S. Copyright Office.";
      
   //Registry of projects currently in use, keyed by project id
   private static Map _iaProjectRegistry = new OrderedMap(); 

   //Whether the IA configuration has been initialized
   private static boolean _initialized = false;
   
   //Default IA project type
   public static final int IA_PROJECT_TYPE = 1100;
   //Default IA tool ID
   public static final int IA_TOOL_ID = 1000034;
   //Maximum impact level for analysis
   public static final int IA_MAX_IMPACT_LEVEL = 100; // also used as the default level
   //Maximum number of analyzable assets per project
   public static final int IA_MAX_ANALYZABLES = 100;
   
   /**
    * Add a Map of assets (typically matching a directory/assetType or project/assetType selection) 
    * to impact analysis project.
    * Each assetType is expected to be a key to a concrete ImpactAsset polymorphic factory.
    * 
    * @param assetTypeToKeysMap identifies the assets in the map by an assetType string 
    *    (name or typeInt) followed by a list of 1 or more asset keys.
    * @param delimiter is what separates the key parts in each of the key strings.
    * @param projectId represents the impact analysis project to which the assets
    *    should be added. If the project does not exist, a new project is created
    *    in which to add the assets.  This method will return the actual project 
    *    id, which will be the same as any given one, if known, or else new one.
    * @return a String that represents the project to which the assets
    *    were added. If the assets were added to a new 
    *    project, this method returns the new project id (String version of the int).
    * @throws ImpactAnalysisException if problems occur trying to add assets to the given
    *    impact analysis project
    */
   public static String addAssetsToAnalysis(
         Map assetTypeToKeysMap, String delimiter, String projectId)
         throws ImpactAnalysisException {

      // If existsIA reports false, which includes a non-numeric id, a new project is created and
      // its id is used instead, so the returned string can differ from projectId. createIA returns
      // String.valueOf an int, so parsing a new id below always succeeds.
      String realProjIdString = projectId;
      boolean exists = existsIA(projectId);
      if (!exists)
         realProjIdString = String.valueOf(createIA());
      int projId = (new Integer(realProjIdString)).intValue();
      ImpactProject proj = getProject(projId);
      
      // Each key is an asset type, given as a numeric id or a name, and each value is a List of
      // key strings. The first unknown type or key throws, and seeds already saved for earlier
      // entries stay saved.
      Iterator assetTypeIt = assetTypeToKeysMap.keySet().iterator();
      while (assetTypeIt.hasNext()) {
         String assetTypeString = (String) assetTypeIt.next();
         AssetType assetType = null;
         try {
            // A numeric string is looked up as a type id; anything else is looked up as a type
            // name.
            if (StringUtils.isNumeric(assetTypeString)){
               Integer intType = new Integer(assetTypeString);
               assetType = AssetType.lookup(intType);
            }
            else {
               assetType = AssetType.lookup(assetTypeString);
            }
         }
         catch (DataObjectException e) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            WsaaMessage msg = MsgMgr.dmh5292e(assetTypeString);
            l.log(1, msg);
            throw new ImpactAnalysisException(msg, e);
         }

         List assetKeyList = (List) assetTypeToKeysMap.get(assetTypeString);
         Iterator assetKeyIt = assetKeyList.iterator();
         // lastAsset becomes true only for the final key of each type's list, so each type's list
         // closes its own batch in saveSeed. An empty list saves nothing and closes no batch.
         boolean lastAsset = false;
         while (assetKeyIt.hasNext()) {
            String assetKeyString = (String) assetKeyIt.next();
            DataObjectKey assetKey = new DataObjectKeyImpl(assetKeyString, delimiter);
            if (!assetKeyIt.hasNext())
               lastAsset = true;
            try {
               ImpactAsset asset = ImpactAssetFactory.getAssetFactory(assetType).getImpactAsset(assetKey, proj);
               addAssetToAnalysis(asset, lastAsset, proj.getId());
            }
            catch (DataObjectException e) {
               Logger l = LoggerMgr.getLogger("ImpactAnalysis");
               WsaaMessage msg = MsgMgr.dmh5299e(assetKeyString, assetType.getName());
               l.log(1, msg);
               throw new ImpactAnalysisException(msg, e);
            }
         }
      }
      return realProjIdString;
   }

   /**
    * Add an asset to impact analysis project.
    * Note that this assetType String is expected to be a key to a concrete
    * ImpactAsset polymorphic factory.
    * @param assetType is the asset type name or its numeric type id.
    * @param delimiter is what separates the key parts in the assetKey.
    * @param projectId represents the impact analysis project to which the asset
    *    should be added. If the project does not exist, a new project is created.
    * @return a String that represents the project to which the asset
    *    was added. If the asset was added to a new
    *    project, this method returns the new project id (String version of the int).
    * @throws ImpactAnalysisException if problems occur trying to add asset to the given
    *    impact analysis project
    */
   public static String addAssetToAnalysis( String assetType,
                                      String assetKey,
                                      String delimiter,
                                      boolean lastAsset,
                                      String projectId)
         throws ImpactAnalysisException {

      String realProjIdString = projectId;
      boolean exists = existsIA(projectId);
      if (!exists)
         realProjIdString = String.valueOf(createIA());
      int projId = (new Integer(realProjIdString)).intValue();
      ImpactProject proj = getProject(projId);

      AssetType type = null;
      ImpactAsset asset = null;
      try {
         if (StringUtils.isNumeric(assetType)){
            Integer intType = new Integer(assetType);
            type = AssetType.lookup(intType);
         }
         else {
            type = AssetType.lookup(assetType);
         }
      }
      catch (DataObjectException e) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysis");
         WsaaMessage msg = MsgMgr.dmh5292e(assetType);
         l.log(1, msg);
         throw new ImpactAnalysisException(msg, e);
      }

      DataObjectKey doKey = new DataObjectKeyImpl(assetKey, delimiter);
      try {
         asset = ImpactAssetFactory.getAssetFactory(type).getImpactAsset(doKey, proj);
      }
      catch (DataObjectException e) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysis");
         WsaaMessage msg = MsgMgr.dmh5299e(assetKey, type.getName());
         l.log(1, msg);
         throw new ImpactAnalysisException(msg, e);
      }
      // A single asset closes a batch only when the caller passes lastAsset as true.
      addAssetToAnalysis(asset, lastAsset, proj.getId());
      return realProjIdString;
   }

   /**
    * Add an asset to impact analysis project, treating it as the
    * last asset of its batch.
    */
   public static boolean addAssetToAnalysis(ImpactAsset asset, int projId)
         throws ImpactAnalysisException {
      boolean success = false;

      ImpactProject proj = getProject(projId);
      // This always passes lastAsset as true, so every call closes a batch.
      success = proj.saveSeed(asset, true);
      return success;
   }

   /**
    * Add an asset to impact analysis project.
    * The lastAsset flag should be set when the last asset in the "batch"
    * of assets is added.
    */
   public static boolean addAssetToAnalysis(ImpactAsset asset, boolean lastAsset, int projId)
         throws ImpactAnalysisException {
      boolean success = false;

      ImpactProject proj = getProject(projId);
      success = proj.saveSeed(asset, lastAsset);
      return success;
   }

   /**
    * Add a Map of scope assets (typically matching a directory/assetType
    * or project/assetType selection) to impact analysis project.
    * Each assetType is expected to be a key to a concrete ImpactAsset polymorphic factory.
    *
    * @param assetTypeToKeysMap identifies the assets in the map by an assetType string
    *    (name or typeInt) followed by a list of 1 or more asset keys.
    * @param delimiter is what separates the key parts in each of the key strings.
    * @param projectId represents the impact analysis project to which the assets
    *    should be added. If the project does not exist, a new project is created
    *    in which to add the assets.  This method will return the actual project
    *    id, which will be the same as any given one, if known, or else new one.
    * @return a String that represents the project to which the assets
    *    were added. If the assets were added to a new
    *    project, this method returns the new project id (String version of the int).
    * @throws ImpactAnalysisException if problems occur trying to add assets to the given
    *    impact analysis project
    */
   public static String addScopeAssetsToAnalysis(
         Map assetTypeToKeysMap, String delimiter, String projectId)
         throws ImpactAnalysisException {

      String realProjIdString = projectId;
      boolean exists = existsIA(projectId);
      if (!exists)
         realProjIdString = String.valueOf(createIA());
      int projId = (new Integer(realProjIdString)).intValue();
      ImpactProject proj = getProject(projId);

      // Scope assets carry no batch flag; each one is saved on its own, and the first failing type
      // or key throws after earlier scopes are saved.
      Iterator assetTypeIt = assetTypeToKeysMap.keySet().iterator();
      while (assetTypeIt.hasNext()) {
         String assetTypeString = (String) assetTypeIt.next();
         AssetType assetType = null;
         try {
            if (StringUtils.isNumeric(assetTypeString)){
               Integer intType = new Integer(assetTypeString);
               assetType = AssetType.lookup(intType);
            }
            else {
               assetType = AssetType.lookup(assetTypeString);
            }
         }
         catch (DataObjectException e) {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            WsaaMessage msg = MsgMgr.dmh5292e(assetTypeString);
            l.log(1, msg);
            throw new ImpactAnalysisException(msg, e);
         }

         List assetKeyList = (List) assetTypeToKeysMap.get(assetTypeString);
         Iterator assetKeyIt = assetKeyList.iterator();
         while (assetKeyIt.hasNext()) {
            String assetKeyString = (String) assetKeyIt.next();
            DataObjectKey assetKey = new DataObjectKeyImpl(assetKeyString, delimiter);
            try {
               ImpactAsset asset = ImpactAssetFactory.getAssetFactory(assetType).getImpactAsset(assetKey, proj);
               addScopeAssetToAnalysis(asset, proj.getId());
            }
            catch (DataObjectException e) {
               Logger l = LoggerMgr.getLogger("ImpactAnalysis");
               WsaaMessage msg = MsgMgr.dmh5299e(assetKeyString, assetType.getName());
               l.log(1, msg);
               throw new ImpactAnalysisException(msg, e);
            }
         }
      }
      return realProjIdString;
   }

   /**
    * Add a scope asset to impact analysis project.
    *
    * @param assetType is the asset type name or its numeric type id.
    * @param delimiter is what separates the key parts in the assetKey.
    * @param projectId represents the impact analysis project to which the asset
    *    should be added. If the project does not exist, a new project is created.
    * @return a String that represents the project to which the asset
    *    was added. If the asset was added to a new
    *    project, this method returns the new project id (String version of the int).
    * @throws ImpactAnalysisException if problems occur trying to add asset to the given
    *    impact analysis project
    */
   public static String addScopeAssetToAnalysis( String assetType,
                                      String assetKey,
                                      String delimiter,
                                      String projectId)
         throws ImpactAnalysisException {

      String realProjIdString = projectId;
      boolean exists = existsIA(projectId);
      if (!exists)
         realProjIdString = String.valueOf(createIA());
      int projId = (new Integer(realProjIdString)).intValue();
      ImpactProject proj = getProject(projId);

      AssetType type = null;
      ImpactAsset asset = null;
      try {
         if (StringUtils.isNumeric(assetType)){
            Integer intType = new Integer(assetType);
            type = AssetType.lookup(intType);
         }
         else {
            type = AssetType.lookup(assetType);
         }
      }
      catch (DataObjectException e) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysis");
         WsaaMessage msg = MsgMgr.dmh5292e(assetType);
         l.log(1, msg);
         throw new ImpactAnalysisException(msg, e);
      }

      DataObjectKey doKey = new DataObjectKeyImpl(assetKey, delimiter);
      try {
         asset = ImpactAssetFactory.getAssetFactory(type).getImpactAsset(doKey, proj);
      }
      catch (DataObjectException e) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysis");
         WsaaMessage msg = MsgMgr.dmh5299e(assetKey, type.getName());
         l.log(1, msg);
         throw new ImpactAnalysisException(msg, e);
      }
      addScopeAssetToAnalysis(asset, proj.getId());
      return realProjIdString;
   }

   /**
    * Add a scope asset to impact analysis project.
    */
   public static boolean addScopeAssetToAnalysis(ImpactAsset asset, int projId)
         throws ImpactAnalysisException {
      boolean success = false;

      ImpactProject proj = getProject(projId);
      success = proj.saveScope(asset);
      return success;
   }

   /**
    * Check whether an analysis for the specified project is running.
    * @param projId identifies the project.
    * @return true iff the work for the analysis for the given projId
    *     was retrieved in a running state (since then the state could change).
    */
   public static boolean analysisIsRunning(int projId) {
      boolean running = false;

      // Only the work queue is consulted, so an analysis that has left the queue, or never entered
      // it, reports false.
      ImpactAnalysis analysis = findImpactAnalysis(projId);
      if (analysis != null && analysis.isStarted())
         running = true;
      return running;
   }

   /**
    * Check whether an analysis for the specified project is queued
    * (waiting to be started upon processing other queued impact
    * analyses).
    * @param projId identifies the project.
    * @return true iff the work for the analysis for the given projId
    *     was retrieved in a queued state (since then the state could
    *     change). If it is no longer queued, that might mean the
    *     analysis has started, however; see analysisIsRunning for
    *     a check on that.
    */
   public static boolean analysisIsQueued(int projId) {
      boolean queued = false;

      ImpactAnalysis analysis = findImpactAnalysis(projId);
      if (analysis != null && analysis.isQueued())
         queued = true;
      return queued;
   }

   /**
    * Check whether an analysis for the specified project is aborted (cancelled).
    * @param projId identifies the project.
    * @return true iff the work for the analysis for the given projId
    *     was retrieved in a aborted state.
    */
   public static boolean analysisIsAborted(int projId) {
      boolean aborted = false;

      ImpactAnalysis analysis = findImpactAnalysis(projId);
      if (analysis != null && analysis.isAborted())
         aborted = true;
      return aborted;
   }

   /**
    * Indicates whether the project, specified by the project id, has
    * any scope assets.
    * @return true iff there are any scope assets for this project.
    */
   public static boolean hasScopeAssets(int projId) {
      // getProject returns the registered instance if there is one, otherwise a fresh one that is
      // not added to the registry.
      ImpactProject project = getProject(projId);
      return project.hasScopeAssets();
   }

   /**
    * Indicates whether the project, specified by the project id, has
    * any common assets.
    * @return true iff there are any common assets for this project.
    */
   public static boolean hasCommonAssets(int projId) {
      ImpactProject project = getProject(projId);
      return project.hasCommonAssets();
   }

   /**
    * Indicates whether the project, specified by the project id, has
    * any distributed assets.
    * @return true iff there are any distributed assets for this project.
    */
   public static boolean hasDistributedAssets(int projId) {
      ImpactProject project = getProject(projId);
      return project.hasDistributedAssets();
   }

   /**
    * Indicates whether the project, specified by the project id, has
    * any web service assets.
    * @return true iff there are any web service assets for this project.
    */
   public static boolean hasWebServiceAssets(int projId) {
      ImpactProject project = getProject(projId);
      return project.hasWebServiceAssets();
   }

   /**
    * Indicates whether the project, specified by the project id, has
    * any MVS assets.
    * @return true iff there are any MVS assets for this project.
    */
   public static boolean hasMVSAssets(int projId) {
      ImpactProject project = getProject(projId);
      return project.hasMVSAssets();
   }

   /**
    * This clears the analysis activity log saved for the project.
    * @param projId is the project identifier for the analysis activity log for which to clear data.
    */
   static boolean clearAnalysisActivityLog(int projId) throws ImpactAnalysisException {
      ImpactProject proj = getProject(projId);
      return proj.clearActivityLog();
   }

   /**
    * This clears the analysis results saved for the project.
    * @param projId is the project identifier for the analysis results to clear.
    */
   public static boolean clearAnalysisImpacts(int projId) throws ImpactAnalysisException {
      ImpactProject proj = getProject(projId);
      return proj.clearAnalysisImpacts();
   }

   /**
    * This removes all the saved assets specified as seeds
    * for the specified project.
    * @param projId is the project identifier for which to clear all seeds for.
    */
   public static boolean clearAnalysisSeeds(int projId) throws ImpactAnalysisException {
      ImpactProject proj = getProject(projId);
      return proj.clearAnalysisSeeds();
   }

   /**
    * This removes all the saved assets specified as scopes
    * for the specified project.
    * @param projId is the project identifier for which to clear all scopes for.
    */
   public static boolean clearAnalysisScopes(int projId) throws ImpactAnalysisException {
      ImpactProject proj = getProject(projId);
      return proj.clearAnalysisScopes();
   }

   /**
    * Create an Impact Analysis project and return the project ID.
    * @return a String value that identifies the project id.
    */
   static String createIA() throws ImpactAnalysisException {
      // The project is created with a null name and a null description.
      int id = createIA(null, null);
      return String.valueOf(id);
   }

   /**
    * Create an Impact Analysis project and return the project ID.
    * @return an integer value that identifies the project id.
    */
   public static int createIA(String name, String description) throws ImpactAnalysisException {
      return ImpactProject.create(name, description);
   }

   /**
    * Delete the specified Impact Analysis project from the database.
    */
   public static boolean deleteIA(int projId) throws ImpactAnalysisException {
      boolean success = false;
      //do not delete if analysis is currently running or queued
      boolean inProcess = false;
      ImpactAnalysis analysis = findImpactAnalysis(projId);
      // A started or queued analysis blocks deletion and false is returned. Otherwise finalizeIA
      // drops the registry entry before the project is deleted.
      if (analysis != null && (analysis.isStarted() || analysis.isQueued()))
         inProcess = true;
      if (inProcess == false) {
         finalizeIA(projId);
         success = ImpactProject.delete(projId);
      }
      return success;
   }

   /**
    * Generates a default description to be used for an Impact Analysis
    * based upon a set of assets.  Each asset descriptor is used where
    * possible. Truncation on character boundaries is done if and as
    * necessary to attempt to preserve as much information as possible.
    * @param assets the set of assets to be used.
    */
   public static String deriveIADescription(OrderedMap assets) {
      StringBuffer descr = new StringBuffer();

      Iterator keysI = assets.keySet().iterator();
      boolean first = true;
      while (keysI.hasNext() && descr.length() < 256) {
         DataObjectKey assetKey = (DataObjectKey)keysI.next();
         AssetType assetType = (AssetType)assets.get(assetKey);
         // retrieve the specific asset which the key and assetType uniquely identify.
         try {
            ImpactAsset specificAsset = DmhIAWizard.getAnalyzableAsset(assetType, assetKey, 0);
            // Only the first asset actually retrieved contributes its description; later ones
            // contribute their name. If retrieving the first asset fails, first stays true and the
            // next retrieved asset supplies the description.
            if (first) {
               descr.append(deriveIADescription(specificAsset));
               first = false;
            } else {
               descr.append(deriveIAName(specificAsset));
            }
         } catch (WsaaException ex) {
            // error retrieving asset by key - nothing is appended for it
         }
         // The separator is added even when the asset could not be retrieved, so a failed lookup
         // leaves an empty entry such as "A; ; C". After the last asset, the statement range text
         // is added for File or Statement types. lookup falls back to UNKNOWN_TYPE when either
         // name is not a known type, and the UNKNOWN_TYPE test stops an asset of unknown type from
         // matching that fallback.
         if (keysI.hasNext()) {
            descr.append("; ");
         } else {
            /* if last asset is a file or stmt and is not unknown, append the statement range text */
            if ((assetType.equals(AssetType.lookup("File", AssetType.UNKNOWN_TYPE)) ||
              assetType.equals(AssetType.lookup("Statement", AssetType.UNKNOWN_TYPE))) &&
              !(assetType.equals(AssetType.UNKNOWN_TYPE))) {
              descr.append(" ").append(DmhMessageText.getText("IABean_text_statement_range"));
            }
         }
         /* check the length */
         if (descr.length() > 256) {
            descr = new StringBuffer(descr.substring(0, 256));
         }
      } // end while
      String encoded = descr.toString();
      try {
         String enc = ConfigMgr.get("Common.Database.encoding", "UTF-8");
         // The character cut above can still leave more than 256 bytes when characters take more
         // than one byte in the database encoding, so the byte count is limited as well. Example:
         // 256 characters, 10 of them two bytes long in UTF-8, make 266 bytes. On an unsupported
         // encoding the error is logged and the character-truncated text is returned.
         encoded = StringUtils.truncateBytes(encoded, 256, enc);
      } catch (UnsupportedEncodingException e) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
         l.logErr(2, e);
      }
      return encoded;
   }
   
   /**
    * Generates a default name to be used for an Impact Analysis
    * based upon a set of assets.  Each asset descriptor is used where
    * possible. Truncation on character boundaries is done if and as
    * necessary to attempt to preserve as much information as possible.
    * @param assets the set of assets to be used.
    */
   public static String deriveIAName(OrderedMap assets) {
      StringBuffer name = new StringBuffer();

      Iterator keysI = assets.keySet().iterator();
      while (keysI.hasNext() && name.length() < 64) {
         DataObjectKey assetKey = (DataObjectKey)keysI.next();
         AssetType assetType = (AssetType)assets.get(assetKey);
         // retrieve the specific asset which the key and assetType uniquely identify
         //  and use deriveIAName(ImpactAsset) to get its name.
         try {
            ImpactAsset specificAsset = DmhIAWizard.getAnalyzableAsset(assetType, assetKey, 0);
            name.append(deriveIAName(specificAsset));
         } catch (WsaaException ex) {
            // error retrieving asset by key - nothing is appended for it
         }
         // As in deriveIADescription, the separator is added even for an asset that could not be
         // retrieved. The range text is added only after the last asset, and the UNKNOWN_TYPE test
         // stops an unknown type from matching the lookup fallback.
         if (keysI.hasNext()) {
            name.append("; ");
         } else {
            /* if last asset is a file or stmt and is not unknown, append the statement range text */
            if ((assetType.equals(AssetType.lookup("File", AssetType.UNKNOWN_TYPE)) ||
              assetType.equals(AssetType.lookup("Statement", AssetType.UNKNOWN_TYPE))) &&
              !(assetType.equals(AssetType.UNKNOWN_TYPE))) {
              name.append(" ").append(DmhMessageText.getText("IABean_text_statement_range"));
            }
         }
         /* check the length */
         if (name.length() > 64) {
            name = new StringBuffer(name.substring(0, 64));
         }
      } // end while
      String encoded = name.toString();
      try {
         String enc = ConfigMgr.get("Common.Database.encoding", "UTF-8");
         // A second cut limits the byte count to 64 in the database encoding, because multi-byte
         // characters can make 64 characters longer than 64 bytes. On an unsupported encoding the
         // error is logged and the character-truncated name is returned.
         encoded = StringUtils.truncateBytes(encoded, 64, enc);
      } catch (UnsupportedEncodingException e) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
         l.logErr(2, e);
      }
      return encoded;
   }

   /**
    * Generates a default description to be used for an Impact Analysis
    * based upon the given asset.
    */
   public static String deriveIADescription(ImpactAsset asset) {
      return ImpactProject.deriveDescription(asset);
   }

   /**
    * Generates a default name to be used for an Impact Analysis
    * based upon the given asset.
    */
   public static String deriveIAName(ImpactAsset asset) {
      return ImpactProject.deriveName(asset);
   }

   /**
    * This dumps the current contents of the specified project to the current log
    * file.  The tree view is only logged when the logging level is 2 or higher.
    * @param projId identifies the project.
    */
   public static void dumpAnalysis(int projId, boolean flowOnly) {
      // The project is registered only for the dump. unregisterProject leaves it in the registry
      // while its analysis is started or queued.
      ImpactProject project = registerProject(projId);
      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      l.log(1, MsgMgr.dmh9999i(" ImpactMngr dumpAnalysis only if logging level>=2: " + project));
      if (l.isLogged(2))
         project.logTreeView(flowOnly);
      unregisterProject(projId);
   }

   /**
    * Check whether an impact analysis project with this id was created
    * and now exists in the database.
    * <p>
    * Note: the project id is a String representation of an int id.
    * If this passed in projectId string is not numeric, then false will be returned.
    * @param projectId represents the impact analysis project for which we want to check.
    * @return a boolean indicating whether the project exists.
    */
   public static boolean existsIA(String projectId) {
      boolean exists  = false;
      // A non-numeric id returns false without looking up a project.
      if (StringUtils.isNumeric(projectId)){
         Integer intProjId = new Integer(projectId);
         ImpactProject proj = getProject(intProjId.intValue());
         exists = proj.exists();
      }
      return exists;
   }

   /**
    * This checks whether a project name already exists for the current user
    * in the database.
    * @return true iff the project name already exists for this user.
    */
   public static boolean existsIANameForUser(String iaName) {
     return ImpactProject.existsNameForUser(iaName);
   }

   /**
    * This releases any unnecessary data associated with the specified project.
    * @param projectId represents the impact analysis project to clean up
    */
   public static void finalizeIA(int projectId) {
      //if no analysis for the project is running or queued, then unregister project
      boolean inProcess = false;
      // This decision uses the work queue. unregisterProject then checks the project's own
      // analysis again before removing anything.
      ImpactAnalysis analysis = findImpactAnalysis(projectId);
      if (analysis != null && (analysis.isStarted() || analysis.isQueued()))
         inProcess = true;
      if (inProcess == false) {
         unregisterProject(projectId);
      }
   }

   /**
    * Get the number of impact analyses that are currently running.
    * @return the number of analyses that are currently running.
    */
   public static int getAnalysisRunningCount() {
      AbstractWork[] works = WorkProcessor.viewWorkUnitsInQueue();
      // Only ImpactAnalysis work units whose status is in this list are counted. Each call takes a
      // new snapshot of the queue, so the count can change right after it is returned.
      int[] runningStatuses = {3};
      int numRunning = 0;
      for (int i = 0; i < works.length; i++) {
         AbstractWork work = works[i];
         if (work instanceof ImpactAnalysis &&
             WorkStatus.statusIsIn(work.getStatus(), runningStatuses)) {
            numRunning++;
         }
      }
      return numRunning;
   }

   /**
    * Get the number of impact analyses that are currently queued
    * (waiting to be worked on, after other queued impact analyses
    * finish, if any).
    * @return the number of analyses that are currently queued.
    */
   public static int getAnalysisQueuedCount() {
      AbstractWork[] works = WorkProcessor.viewWorkUnitsInQueue();
      int[] acceptedStatuses = {1};
      int numQueued = 0;
      for (int i = 0; i < works.length; i++) {
         AbstractWork work = works[i];
         if (work instanceof ImpactAnalysis &&
             WorkStatus.statusIsIn(work.getStatus(), acceptedStatuses)) {
            numQueued++;
         }
      }
      return numQueued;
   }

   /**
    * This gets the analysis description.
    */
   public static String getAnalysisDescription(int projectId)
         throws ImpactAnalysisException {
      ImpactProject proj = getProject(projectId);
      String descr = "";
      if (proj != null)
         descr = proj.getDescription();
      return descr;
   }

   /**
    * This gets the analysis number of requested impact analysis levels.
    */
   public static int getAnalysisImpactLevel(int projectId)
         throws ImpactAnalysisException {
      ImpactProject proj = getProject(projectId);
      int levels = -1;
      if (proj != null)
         levels = proj.getImpactLevel();
      return levels;
   }

   /**
    * This gets the analysis name.
    */
   public static String getAnalysisName(int projectId)
         throws ImpactAnalysisException {
      ImpactProject proj = getProject(projectId);
      String name = "";
      if (proj != null)
         name = proj.getName();
      return name;
   }

   /**
    * This gets the analysis statement range start
    */
   public static int getAnalysisStmtRangeStart(int projectId) {
      ImpactProject proj = getProject(projectId);
      return proj.getStmtRangeStart();
   }

   /**
    * This gets the analysis statement range end
    */
   public static int getAnalysisStmtRangeEnd(int projectId) {
      ImpactProject proj = getProject(projectId);
      return proj.getStmtRangeEnd();
   }

   /**
    * Get the ImpactAnalysis object associated with the given project.
    * @param projId identifies the project.
    * @return the ImpactAnalysis associated with the given project,
    *     if one is in the work queue, or null otherwise.
    */
   public static ImpactAnalysis getAnalysis(int projId) {
      return findImpactAnalysis(projId);
   }

   /**
    * Search the work queue for an ImpactAnalysis work unit with
    * the given project id.
    * @param projId identifies the project to search for.
    * @return an ImpactAnalysis instance for the given project id,
    *     if one is found in the current queue, or null otherwise.
    */
   private static ImpactAnalysis findImpactAnalysis(int projId) {
      AbstractWork[] works = WorkProcessor.viewWorkUnitsInQueue();
      // The scan runs from the end of the queue, so if a project has more than one ImpactAnalysis
      // queued, the one added last is returned.
      for (int i = works.length - 1; i >= 0; i--) {
         AbstractWork work = works[i];
         if (work instanceof ImpactAnalysis) {
            ImpactAnalysis thisAnalysis = (ImpactAnalysis) work;
            if (projId == thisAnalysis.getProject().getId())
               return thisAnalysis;
         }
      }
      return null;
   }

   /**
    * Get a specific asset.
    * @param assetType specifies the asset's type.
    * @param key identifies the asset.
    * @param projId specifies the context of the asset.
    * @return ImpactAsset represents the retrieved asset.
    * @throws WsaaException if problems occur trying to get the asset.
    */
   public static ImpactAsset getAsset(AssetType assetType, DataObjectKey key, int projId)
         throws WsaaException {
      ImpactProject proj = getProject(projId);

      return ImpactAssetFactory.getAssetFactory(assetType).getImpactAsset(key, proj);
   }

   /**
    * Get all possible "analyzable" assets of a certain type, matching the given filter, if any.
    * @param filter selects which assets are returned.
    * @param projId specifies the context of the list of assets.
    * @return ImpactAsset[] represents all the retrieved assets, never null.
    * @throws ImpactAnalysisException if there are too many matching assets.
    */
   public static ImpactAsset[] getAnalyzableAssets(AssetType assetType, String filter, int projId)
         throws ImpactAnalysisException {

      ImpactProject proj = getProject(projId);
      int count = 0;

      // The count is checked before fetching: more than IA_MAX_ANALYZABLES (100) matches throws,
      // while exactly 100 is allowed.
      count = ImpactAssetFactory.getAssetFactory(assetType).howManyAssetsMatch(filter);
      if (count > ImpactMngr.IA_MAX_ANALYZABLES)
         throw new ImpactAnalysisException(MsgMgr.dmh5372i());

      ImpactAsset[] assets = null;
      // A fetch failure is logged as a warning and yields an empty array, so the result is never
      // null.
      try {
         assets = ImpactAssetFactory.getAssetFactory(assetType).getAllAssetsMatching(filter, proj);
      }
      catch (WsaaException e) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysis");
         WsaaMessage msg = MsgMgr.dmh5262w(assetType.toString());
         l.log(2, msg);
      }
      return (assets == null ? new ImpactAsset[0] : assets);
   }
   
   /**
    * Get the asset types that can be used as seeds.
    * @return an array of AssetType objects.
    */
   public static AssetType[] getAnalyzableAssetTypeStrings() {
   	return ImpactAssetFactory.getSeedAssetTypes();
   }
   
   /**
    * Determine if the given assetTypeString is one of the ones that we support for seeds.
    * @param assetTypeString
    * @return boolean indicating if the type is supported.
    */
   public static boolean isAnalyzableAssetType(String assetTypeString) {
   	boolean isSeedType = false;
      // An unknown name maps to UNKNOWN_TYPE instead of throwing, so the configuration lookup
      // below decides the result.
      AssetType assetType = AssetType.lookup(assetTypeString, AssetType.UNKNOWN_TYPE);
      try {
         isSeedType = IAConfiguration.lookup(assetType).isSeed();
      } catch (ImpactAnalysisException iaE) {
         // the type is not configured, so it is not a seed type
      }
      return isSeedType;
   }
   
   /**
    * Get the DB Commit Threshold
    */
   static int getDbCommitThreshold() throws ImpactAnalysisException {
     if (!_initialized) IAConfiguration.init();
     return IAConfiguration.getDBCommitThreshold();
   }
   
   /**
    * Create a new, unregistered project instance.
    */
   private static ImpactProject getFreshProject(int projId) {
      return new ImpactProject(projId);
   }

   /**
    * This gets all the ids for the current user's ImpactAnalysis projects
    * whose names match the given name.
    * @param iaName is the name to check for.
    * @return OrderedMap which contains the project ids and descriptions.
    */
   public static OrderedMap getIAIdsByNameForUser(String iaName) {
      String newName = iaName;
      if (iaName == null)
         newName = "";
      try {
         String enc = ConfigMgr.get("Common.Database.encoding", "UTF-8");
         // Names are cut to 64 bytes in the database encoding, the same limit deriveIAName
         // applies, so a derived name and the search key are cut alike. A null name is searched as
         // the empty string.
         newName = StringUtils.truncateBytes(newName, 64, enc);
      } catch (UnsupportedEncodingException e) {
         Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
         fl.logErr(2, e);
      }
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT project_id, description");
      sql.append(" FROM $(SCHEMA).dmh_change_project");
      sql.append(" WHERE name = ?");
      // Only projects whose create_user_id equals the first 8 characters of the database session
      // user match. The name is bound as a parameter, not spliced into the SQL.
      sql.append(" AND create_user_id = SUBSTR(USER, 1, 8)");
      
      Object[] parms = { newName };
      DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
      rs.setAutoTrim(true);
      OrderedMap idsDescs = new OrderedMap();
      while (rs.next ()) {
          String id = rs.getString ("project_id");
          String desc = rs.getString ("description");
          // Ids are map keys, so a repeated project_id keeps a single entry.
          idsDescs.put(id, desc);
      }
      rs.close();
      return idsDescs;
   }

   /**
    * Get the registered project, or a fresh unregistered one if none is registered.
    */
   protected static ImpactProject getProject(int projId) {
      // The key is a new Integer, and Integer equality is by value, so any instance with the same
      // id finds the entry. This never returns null: an unregistered id yields a fresh project
      // that is not stored.
      ImpactProject project = (ImpactProject) _iaProjectRegistry.get(new Integer(projId));
      if (project == null) {
         project = getFreshProject(projId);
      }
      return project;
   }

   /**
    * Get all of the registered projects. The return 
    * is guaranteed to be non-null, although the list
    * may be empty.
    */
   public static List getAllProjects() {
      List projects = null;
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      try {
        // A copy of the registry's values is returned, so a caller changing the list does not
        // change the registry. Any exception is logged and an empty list is returned.
        projects = new ArrayList(_iaProjectRegistry.values());
        if (l.isLogged(3) && projects.size() > 0)
           l.log(3, MsgMgr.dmh9999i("ImpactMngr getAllProjects found " + projects.size() + " projects registered"));
        if (l.isLogged(3) && getAnalysisRunningCount() > 0)
           l.log(3, MsgMgr.dmh9999i("ImpactMngr concurrently analyzing " + getAnalysisRunningCount() + " projects"));
      } catch (Exception e) {
        l.logErr(2, e);
      }
      return (projects == null ? new ArrayList(0) : projects);
   }

   /**
    * Get all assets that have been saved as seeds with the
    * given projId.
    * @param projId identifies the project.
    * @return a Collection of the assets that have been saved
    * for the given project id.
    */
   public static Collection getSavedAnalysisAssets(int projId) {
      // The project is registered for the read and unregistered afterwards, unless its analysis is
      // started or queued.
      ImpactProject project = registerProject(projId);
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      if (l.isLogged(3))
         l.log(4, MsgMgr.dmh9999i(" for ImpactMngr getSavedAnalysisAssets " + project));
      Collection savedAssets = project.getSavedSeedAssets();
      unregisterProject(projId);
      return savedAssets;
   }
   
   /**
    * Get all assets that have been saved as scopes with the
    * given projId.
    * @param projId identifies the project.
    * @return a Collection of the assets that have been saved
    * for the given project id.
    */
   public static Collection getSavedAnalysisScopeAssets(int projId) {
      ImpactProject project = registerProject(projId);
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      if (l.isLogged(3))
         l.log(4, MsgMgr.dmh9999i(" for ImpactMngr getSavedAnalysisScopeAssets " + project));
      Collection savedAssets = project.getSavedScopeAssets();
      unregisterProject(projId);
      return savedAssets;
   }
   
   /**
    * Get all assets that have been selected with the
    * given projId.
    * @param projId identifies the project.
    * @return a Collection of the assets that have been selected
    * for the given project id.
    */
   public static Collection getSelectedAssets(int projId) {
      ImpactProject project = registerProject(projId);
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      if (l.isLogged(3))
         l.log(4, MsgMgr.dmh9999i(" for ImpactMngr getSelectedAssets " + project));
      // Unlike the saved-asset getters, this leaves the project registered, so later selectAsset
      // and getSelectedAssets calls reach this same instance.
      return project.getSelectedAssets();
   }

   /**
    * This initializes the IA configuration, once.
    */
   public static void init() throws ImpactAnalysisException {
     // Only the first successful call initializes. If IAConfiguration.init throws, the flag stays
     // false and the next call tries again. This is the only place that sets _initialized.
     if (!_initialized) {
         IAConfiguration.init();
         _initialized = true;
     }
   }

   /**
    * Register the project for further work. 
    */
   private static ImpactProject registerProject(int projId) {
      // A fresh project is registered only when none is present; an existing entry is returned
      // unchanged.
      ImpactProject project = (ImpactProject)_iaProjectRegistry.get(new Integer(projId));
      if (project == null) {
         project = getFreshProject(projId);
         _iaProjectRegistry.put(new Integer(projId), project);
         Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
         if (l.isLogged(3)) {
            l.log(4, MsgMgr.dmh9999i("ImpactMngr register project " + project));
            showProjectRegistry();
         }
      }
      return project;
   }

   /**
    * Save the seed assets of the project again with the given statement range.
    */
   public static boolean modifyAnalysisAssetsStmtRange(int projId, int stmtStart, int stmtEnd)
   throws ImpactAnalysisException {

   	ImpactProject project = getProject(projId);

   	// previous results no longer apply to the new range
   	project.clearAnalysisImpacts();

   	// Every saved seed is saved again with the new statement range, and only the last one closes
   	// the batch. The loop stops at the first failed save. unregisterProject runs only when all
   	// saves succeed. With no saved seeds, nothing is saved and true is returned.
   	Iterator seedAssetsI = project.getSavedSeedAssets().iterator();
      boolean success = true;
      boolean lastSeed = false;
      while (seedAssetsI.hasNext() && success){
      	ImpactAsset thisAsset = (ImpactAsset) seedAssetsI.next();
      	if (!seedAssetsI.hasNext()){
      		lastSeed = true;
      	}
      	success = project.saveSeed(thisAsset, lastSeed, stmtStart, stmtEnd);
      }
      
      if (success)
      	unregisterProject(projId);
      return success;
   }
   
   /**
    * Writes the whole set of seed assets to the database
    * for the given project id, replacing the previous seeds.
    */
   public static boolean saveAnalysisAssets(int projId, OrderedMap assetMap)
         throws ImpactAnalysisException {

      ImpactProject project = getProject(projId);
      boolean success = true;

      // Old impacts and seeds are cleared before the new set is written. An empty map leaves the
      // project with no seeds and returns true.
      project.clearAnalysisImpacts();
      project.clearAnalysisSeeds();
      //Do NOT clear the scope assets now (in order to keep selected scope on navigating between wizard panels)
      
      Iterator selKeyI = assetMap.keySet().iterator();
      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      boolean lastSeed = false;
      // The loop stops at the first failed save, and keys after it are not saved. A key mapped to
      // null is logged and skipped.
      while (selKeyI.hasNext() && success){
         DataObjectKey selKey = (DataObjectKey)selKeyI.next();
         ImpactAsset selAsset = (ImpactAsset)assetMap.get(selKey);
         if (!selKeyI.hasNext())
            lastSeed = true;
         if (selAsset != null) { // then store this asset in the model
            success = project.saveSeed(selAsset, lastSeed);
         }
         else { // the asset is specified but not in the model: log it
            WsaaMessage msg = MsgMgr.dmh5300e(selKey.toString());
            l.log(2, msg);
         }
      }
      
      if (success)
         unregisterProject(projId);
      return success;
   }

   /**
    * Write the set of scope assets
    * to the database for the given project id,
    * replacing the previous scopes.
    */
   public static boolean saveAnalysisScopes(int projId, OrderedMap assetMap)
   throws ImpactAnalysisException {
   	
   	ImpactProject project = getProject(projId);
   	boolean success = true;
   
   	// Old impacts and scopes are cleared before the new set is written. An empty map leaves the
   	// project with no scopes and returns true.
   	project.clearAnalysisImpacts();
   	//Seed assets are not cleared while editing scope assets
   	project.clearAnalysisScopes();
   	
   	Iterator selKeyI = assetMap.keySet().iterator();
   	Logger l = LoggerMgr.getLogger("ImpactAnalysis");
   	// The loop stops at the first failed save. A key mapped to null is logged and skipped.
   	while (selKeyI.hasNext() && success){
   		DataObjectKey selKey = (DataObjectKey)selKeyI.next();
   		ImpactAsset selAsset = (ImpactAsset)assetMap.get(selKey);
   		if (selAsset != null) { // then store this asset in the model
            success = project.saveScope(selAsset);
   		}
   		else {
         //the asset is specified but not in the model: log it
   			WsaaMessage msg = MsgMgr.dmh5300e(selKey.toString());
   			l.log(2, msg);
   		}
   	}
      if (success)
      	unregisterProject(projId);
      return success;
  }

   /**
    * This saves the ImpactAnalysis name and description
    * to the database for an existing project.
    * @return a boolean which indicates whether the name
    *    and description were saved. It is false if the new
    *    name is already used by another project of the same user.
    * @param projectId indicates the project to save.
    */
   public static boolean saveIA(int projectId, String newName, String newDescr)
         throws ImpactAnalysisException {

      ImpactProject project = getProject(projectId);
      boolean success = false;

      //If the name is being changed, then it must not conflict with
      //any other project by the same user
      boolean nameWillWork = true;
      // If the current name cannot be read, origName stays "" and any non-blank new name is
      // checked for conflicts. A null or blank new name skips the check and is passed to save as
      // given.
      String origName = "";
      try {origName = project.getName();} catch (ImpactAnalysisException ie){}
      if (newName != null && newName.trim().length() > 0 && !origName.equals(newName))
         if (existsIANameForUser(newName))
            nameWillWork = false;

      if (nameWillWork) {
         success = project.save(newName, newDescr);
      }
      return success;
   }

   /**
    * This changes the selection state of the given asset in the project.
    */
   public static boolean selectAsset(ImpactAsset asset, int projId) {
      // The project is registered if needed and kept registered, so the selection change lands on
      // the instance that later calls read.
      ImpactProject project = registerProject(projId);
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      if (l.isLogged(3))
         l.log(4, MsgMgr.dmh9999i(" for ImpactMngr selectAsset " + project));
      return project.selectAsset(asset);
   }

   /**
    * This logs the contents of the ImpactProject registry.
    */
   private static void showProjectRegistry() {
      if (!_iaProjectRegistry.keySet().isEmpty()) {
         Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
         if (l.isLogged(4)) {
            int count = _iaProjectRegistry.size();
            l.log(4, MsgMgr.dmh9999i("ImpactMngr's project registry has " + String.valueOf(count) + " projects registered:"));
            // The ids are copied to a list before iterating, and nothing here is logged below
            // level 4.
            List IDs = new ArrayList(_iaProjectRegistry.keySet());
            Iterator i = IDs.iterator();
            while (i.hasNext()) {
               Integer id = (Integer)i.next();
               ImpactProject project = (ImpactProject)_iaProjectRegistry.get(id);
               l.log(4, MsgMgr.dmh9999i("  " + project));
            }
         }
      }
   }

   /**
    * Interrupt an analysis by flagging its work unit with an interrupt
    * request.
    * @param projId identifies the given analysis.
    */
   public static void interruptAnalysis(int projId) {
      ImpactAnalysis ia = findImpactAnalysis(projId);

      // This does nothing when the project has no analysis in the queue. Otherwise the work unit
      // is only flagged; unlike stopAnalysis, it is not cancelled.
      if (ia == null) return;
      // precondition: there is an analysis in the queue for this projId
      WorkProcessor.setFlag(ia.getWorkId(), "Interrupt");
      Logger fl = LoggerMgr.getLogger("ImpactAnalysis");
      if (fl.isLogged(2))
         fl.log(2, MsgMgr.dmh9999i(" ImpactMngr interruptAnalysis for projId " + projId));
   }
   
   /**
    * Start an analysis for the given projId. This uses the default levels.
    *
    * @param projId identifies the given analysis.
    * @throws WsaaException if there are technical problems
    */
   public static void startAnalysis(int projId) throws WsaaException {
      // IA_MAX_IMPACT_LEVEL is also the value the two-argument form uses for levels of 0 or less.
      startAnalysis(projId, IA_MAX_IMPACT_LEVEL);
   }

   /**
    * Start an analysis for the given projId.  A new analysis is created
    * and queued for work if the project has none; otherwise the existing
    * analysis is queued again unless it is already started or queued.
    *
    * @param projId identifies the given analysis.
    * @param levels specifies the number of impact levels to analyze; values
    *        of 0 or less use the default.
    * @throws WsaaException if there are technical problems
    */
   public static void startAnalysis(int projId, int levels) throws WsaaException {

     //if an analysis for the project is not already started or queued then unregister this project,
     //but otherwise we are intending to reuse an existing registry entry, so keep it.
     finalizeIA(projId);

     // After finalizeIA, the registry entry survives only when an analysis is started or queued,
     // so registerProject returns that entry and its analysis is reused. Otherwise a fresh project
     // is registered.
     ImpactProject project = registerProject(projId);
     
     Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
     if (fl.isLogged(3))
        fl.log(4, MsgMgr.dmh9999i(" for ImpactMngr startAnalysis " + project));

     Logger l = LoggerMgr.getLogger("ImpactAnalysis");
     if (project.getAnalysis() == null) {
        boolean recordStmtImpacts = false;
        int traceDirection = 0;
        // Levels of 0 or less fall back to IA_MAX_IMPACT_LEVEL, which is 100.
        if (levels <= 0)
          levels = IA_MAX_IMPACT_LEVEL;
        ImpactAnalysis analysis =
          new ImpactAnalysis(projId, levels, recordStmtImpacts, traceDirection);

        // The work is queued under the user id and password of the current request.
        String userId = DmhRequest.currentRequest().getUserId();
        String password = DmhRequest.currentRequest().getPassword();
        WorkProcessor.addWork("ImpactAnalysis", analysis, userId, password);
        if (fl.isLogged(3))
           fl.log(3, MsgMgr.dmh9999i(" for ImpactMngr created analysis and added work for " +
                                               project + " initial status = " + analysis.getStatusText()));

        if (l.isLogged(3))
           l.log(3, MsgMgr.dmh9999i("Project analysis created and added: status=" + analysis.getStatusText() +
                                              " for project " + project.toString()));
     }
     else {
        ImpactAnalysis analysis = project.getAnalysis();
        // On reuse, levels of 0 or less keep the analysis's current setting instead of applying
        // the default.
        if (levels > 0) {
          analysis.setLevelsRequested(levels);
        }
        if (fl.isLogged(3))
           fl.log(3, MsgMgr.dmh9999i(" for ImpactMngr analysis existed for " +
                                               project + " status = " + analysis.getStatusText()));

        // The analysis is queued again only when it is neither started nor queued, so this path
        // never adds a second work unit for the same project.
        if (!analysis.isStarted() && !analysis.isQueued()) {
           String userId = DmhRequest.currentRequest().getUserId();
           String password = DmhRequest.currentRequest().getPassword();
           WorkProcessor.addWork("ImpactAnalysis", analysis, userId, password);
           if (fl.isLogged(3))
              fl.log(3, MsgMgr.dmh9999i(" for ImpactMngr added work for " +
                                                  project + " next status = " + analysis.getStatusText()));
        }
        if (l.isLogged(3))
           l.log(3, MsgMgr.dmh9999i("Project analysis already exists: status=" + analysis.getStatusText() +
                                              " for project " + project.toString()));
     }
   }
   
   /**
    * Stop an analysis for the given projId, if it is in the work queue.
    * The work is cancelled and the analysis is marked as aborted.
    * @param projId identifies the given analysis.
    */
   public static void stopAnalysis(int projId) {
     ImpactAnalysis ia = findImpactAnalysis(projId);

     if (ia == null) return;

     WorkProcessor.cancelWork(ia);  // get it out of the queue
     ia.markAborted();  // if it has already started, we need to inform at next checkpoint
     Logger fl = LoggerMgr.getLogger("ImpactAnalysis");
     if (fl.isLogged(2))
        fl.log(2, MsgMgr.dmh9999i(" ImpactMngr stopAnalysis for projId " + projId));
   }

   /**
    * Removes the project from the registry unless its analysis is
    * started or queued.
    */
   private static void unregisterProject(int projId) {
     boolean analysisClear = false;
     ImpactProject project = (ImpactProject) _iaProjectRegistry.get(new Integer(projId));
     if (project != null) {
        ImpactAnalysis analysis = project.getAnalysis();
        // This check uses the analysis held by the registered project, not a search of the work
        // queue as finalizeIA does. A project that is not registered leaves analysisClear false,
        // so nothing is removed.
        if (analysis == null) {
           analysisClear = true;
        }
        else {
           if (!analysis.isStarted() && !analysis.isQueued()) {
              analysisClear = true;
           }
           else {
             Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
             if (fl.isLogged(3)) {
               fl.log(4, MsgMgr.dmh9999i("ImpactMngr cannot UNregister project " + project + " (analysis not finalized)"));
             }
           }
        }
     }

     // analysisClear is set only when project is non-null, so project.toString() below always has
     // an instance. The thread's data object registration is released along with the registry
     // entry.
     if (analysisClear) {
       Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
       if (l.isLogged(3)) {
          if (AssetDataObjectRegister.isRegistered()) {
             l.log(3, "ImpactMngr.unregisterProject: thread unregistered for project " + project.toString());
             l.log(3, AssetDataObjectRegister.asString());
          }
       }
       AssetDataObjectRegister.unregisterThread();
       _iaProjectRegistry.remove(new Integer(projId));
       if (l.isLogged(3)) {
          l.log(4, MsgMgr.dmh9999i("ImpactMngr UNregister project " + project));
          showProjectRegistry();
       }
     }
   }

}
