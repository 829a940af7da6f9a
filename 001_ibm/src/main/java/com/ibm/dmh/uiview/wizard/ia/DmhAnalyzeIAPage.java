package com.ibm.dmh.uiview.wizard.ia;

import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequestCanceledException;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Impact Analysis Analyze Page.
 * Renders list of scopes.  Renders list of level options.  Click's Analyze button 
 * to start analysis.
 */
class DmhAnalyzeIAPage
   extends DmhIAWizardPage
{

   static final String copyright = "Licensed Material - Property of Example Vendor\n" + "5655-D92\n" + "(C) Copyright Example Vendor 2000, 2004\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office.";
   
   public static final String ID = "analyzeIA";

   /**
    * Value for no scope asset selected.
    */
   public static final int NONE_SELECTED = 0;

   /**
    * Create the Analyze page.
    */
   DmhAnalyzeIAPage(DmhWizard wizard)
   {
      super(wizard);
      setPageSize(600, 600);
   }

   /**
    * Add property names that are stored in the Wizard Properties table.
    */
   public void addPropertyNames(Set props)
   {
      // Only these names are kept in the wizard properties table.
      props.add("iaName");
      props.add("iaDescription");
      props.add("iaAssetTypeId");
      props.add("iaId");
      props.add("iaLevel");
      props.add("iaCleared");
      props.add("stmtRange");
      props.add("iaStart");
      props.add("iaEnd");
      props.add("iaScopeIds");
   }

   /**
    * Return the unique identifier of this page.
    */
   public String getID()
   {
      return ID;
   }

   /**
    * Initialize this Wizard page prior rendering page.  
    * Retrieves data from the database and/or request object as needed 
    * to populate fields on this page.
    * <p>
    * <ul>
    * <li>Capture the project id if needed
    *  <li>Process project id <> 0  (not create mode) 
    *  <li>   For fields that are null or otherwise not set, default them from the Analysis
    *         definition itself and write the values to the Wizard Properties
    * </ul>
    */
   protected void initialize()
   {
      // The id is taken from the wizard properties first and from the URL parameter only when the
      // property is 0 or missing.
      if (projId == 0)
      {
         projId = getPropertyInt("iaId", 0);
         if (projId == 0)
            projId = getRequest().getUrlParameterInt("iaId");
      }
      try
      {
         //
         // Project Id is not empty when page displayed
         //
         if (projId != 0)
         {
            //
            // Warm up the properties table so it pulls over
            // properties from database.
            //
            setProperty("iaId", String.valueOf(projId));
            super.initialize(); // init & project()
            //
            //  Special processing of finyzing analysis.
            //  If the cleared flag isn't set, then the 
            //  impact assets need to be cleared.  Only
            //  do this once - the 1st time thru.  Also, the 
            //  very 1st time for this IA, the cleared flag
            //  won't be set, so this will be done to initialize
            // 
            int cleared = getPropertyInt("iaCleared", 0);
            // Finalizing runs once per cycle. It runs when the flag is 0, and the flag is then set
            // to 1. Process resets it to 0 after starting an analysis, so the next visit finalizes
            // again.
            if (cleared == 0)
            {
               cleared = 1;
               setProperty("iaCleared", String.valueOf(cleared));
               DmhIAWizard.finalyzeAnalysis(getProjId());
            }
         }
         //
         // Analysis Name (default)
         //
         if (getName() == null || getName().trim().length() == 0)
         {
            name = DmhIAWizard.getAnalysisName(getProjId());
            setProperty("iaName", name);
         }
         //
         // Analysis Description (optional, default)
         //
         if (getDescription() == null || getDescription().trim().length() == 0)
         {
            description = DmhIAWizard.getAnalysisDescription(getProjId());
            setProperty("iaDescription", description);
         }
         //
         //  Default the analysis propagate levels here (if needed).
         //
         if (getImpactLevel() == 0)
         {
            impactLevel = DmhIAWizard.getAnalysisImpactLevel(getProjId());
            setProperty("iaLevel", String.valueOf(impactLevel));
         }
         //
         //  Initialize the Selected Scopes (optional)
         //  If no scope ids already selected then store an empty list
         //
         if (getScopeIds().length() == 0)
            setProperty("iaScopeIds", "");
         //
         //  Default the asset type
         //
         if (getAssetType().equals(AssetType.UNKNOWN_TYPE))
         {
            assetType = DmhIAWizard.getAnalysisAssetType(getProjId());
            setProperty("iaAssetTypeId", assetType.name);
         }
         //  For files, need to set the range properties
         //
         if (assetType.equals(AssetType.UNKNOWN_TYPE))
            setErrorMessage(MsgMgr.dmh5381e());
         else if (getAssetType().equals(AssetType.lookup("File", AssetType.UNKNOWN_TYPE)))
         {
            // A missing value (-1) or 0 means the range was never loaded. Setting stmtRange to 1
            // makes later visits keep the user's iaStart and iaEnd instead of reloading them.
            if (getPropertyInt("stmtRange", -1) <= 0)
            {
               setProperty("stmtRange", "1");
               int start = DmhIAWizard.getAnalysisStmtRangeStart(getProjId());
               int end = DmhIAWizard.getAnalysisStmtRangeEnd(getProjId());
               setProperty("iaStart", String.valueOf(start));
               setProperty("iaEnd", String.valueOf(end));
               if (DmhLog.isEnabled)
                  DmhLog.write("DmhIAWizard", "DmhAnalyzeIAPage init Start=" + String.valueOf(start) + " End=" + String.valueOf(end));
            }
         }
      }
      catch (Throwable t)
      {
         if (DmhLog.isEnabled)
         {
            DmhLog.write("DmhIAWizard", "DmhAnalyzeIAPage encountered an exception during intialization.");
            DmhLog.write("DmhIAWizard", t.toString());
         }
         // Any failure ends defaulting at that point. Properties set before the failure stay set.
         setErrorMessage(MsgMgr.dmh5329e(t.toString()));
      }
   }

   /**
    * Process data from page.  Retrieves data for page 
    * from the Web client (request parameters) and other sources
    * such as the database.  This might include persisting mutable data to the database.
    * <p>
    * <UL>
    * <LI> Get 'actually selected' scope assets
    * <LI> Compare selected scope assets to saved assets saved from analysis creation
    * <LI> If different, Update scope assets in analysis scopes table
    * <LI> Get Selected Levels
    * <LI> Start Analysis using Scope Assets and levels
    * </UL>
    */
   protected void process()
   {
      final String METHOD_NAME = "process";
      if (DmhLog.isEnabled)
         DmhLog.write("DmhIAWizard", "DmhAnalyzeIA::process: projId=" + getProjId() + "");
      // The level is read from the properties before anything else. The same value is passed to
      // startAnalysis even if the scope update fails.
      int levels = getPropertyInt("iaLevel", 0);
      setProperty("iaStopped", "");
      setProperty("iaInterrupted", "");
      //
      // grab the selected scope assets. these will be compared to
      // the assets saved when the analysis was created.
      //
      int i = 0;// offset into in the list
      int p = 0;
      //
      // Get saved scope ids
      //
      Iterator iter = getSavedScopeAssets().iterator();
      // With no saved scopes the array is given one slot holding the text of an empty ArrayList,
      // "[]". This matches the "[]" that preprocess stores for an empty selection. A single
      // submitted "[]" then counts as no change, while an empty request array (length 0 against 1)
      // counts as a change.
      String[] savedScopeIds = new String[getSavedScopeAssets().size()];
      if (savedScopeIds.length == 0)
         savedScopeIds = new String[1];
      // size is 1 when there are no saved scopes
      //
      StringBuffer savedScopeIdsString = new StringBuffer();
      if (!iter.hasNext())
         savedScopeIds[p] = String.valueOf(new ArrayList(0));
      else
      {
         while (iter.hasNext())
         {
            ImpactAsset asset = (ImpactAsset) iter.next();
            DataObjectKey key = asset.getKey();
            savedScopeIds[p] = key.toString();
            savedScopeIdsString.append(key.toString());
            p++;
         }
      }
      //
      // Get selected scope ids
      //
      String[] selectedScopeIds = new String[0];
      if (getRequest().getParameterValues("iaScopeIds") != null)
         selectedScopeIds = getRequest().getParameterValues("iaScopeIds");
      StringBuffer selectedScopeIdsString = new StringBuffer();
      // The ids are joined with no separator, so this string serves only for the log lines.
      for (i = 0; i < selectedScopeIds.length; i++)
         selectedScopeIdsString.append(selectedScopeIds[i]);
      //
      // Compare scope ids.  If different need to update the
      // scope asset ids
      //
      boolean scopeDifferenceFound = false;
      boolean found = false;
      // The scope sets differ when the counts differ, or when any selected id is missing from the
      // saved ids. Order is ignored, so [a,b] against [b,a] is no change.
      if (selectedScopeIds.length != savedScopeIds.length)
         scopeDifferenceFound = true;
      for (i = 0; (!scopeDifferenceFound) && i < selectedScopeIds.length; i++)
      {
         found = false;
         for (p = 0; (!scopeDifferenceFound) && !found && p < savedScopeIds.length; p++)
         {
            if (selectedScopeIds[i].equals(savedScopeIds[p]))
            {
               found = true;
            }
         }
         if (!found)
            scopeDifferenceFound = true;
      }
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      try
      {
         if (scopeDifferenceFound)
         {
            //
            // Only update selected scopes if the analysis
            // is not running or PENDING
            //
            if (DmhIAWizard.analysisIsRunning(getProjId()) || DmhIAWizard.analysisIsQueued(getProjId()))
            {
               l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process: Scope cannot be changed, IA is running:"));
               l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process:    saved Scope Ids=" + savedScopeIdsString));
               l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process: selected scope ids=" + selectedScopeIdsString));
            }
            else
            //
            //Update the analysis scopes
            {
               l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage." + METHOD_NAME + ": Scope change: saved Scope Ids=" + savedScopeIdsString));
               l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process:            selected scope ids=" + selectedScopeIdsString));
               // Scope assets are always looked up as APPLICATION, whatever the analysis asset
               // type is.
               DmhIAWizard.setAnalysisScopeAssets(getProjId(), getSelectedScopeAssetMap(selectedScopeIds, AssetType.APPLICATION));
            }
         }
      }
      catch (Throwable t)
      {
         l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process: encountered an exception during selecting scopes."));
         if (DmhLog.isEnabled)
         {
            DmhLog.write("DmhIAWizard", "DmhAnalyzeIAPage encountered an exception during selecting scopes.");
            DmhLog.write("DmhIAWizard", t.toString());
         }
         setErrorMessage(MsgMgr.dmh5111e(t.toString()));
         LoggerMgr.logErr(1, new WsaaException(t));
         LoggerMgr.getLogger("ImpactAnalysis").logErr(1, t);
      }
      //
      // update statement range for file analysis (if needed)
      //
      try
      {
         //
         // save stmt range changes - since this is not per scope asset, the stmt
         //   range change needs to be made on each scope asset, i.e.
         //   update the scope assets.
         //
         int currentStart = DmhIAWizard.getAnalysisStmtRangeStart(getProjId());
         int currentEnd = DmhIAWizard.getAnalysisStmtRangeEnd(getProjId());
         if (getPropertyInt("stmtRange", 0) > 0)
         {
            if (getPropertyInt("iaStart", 0) != currentStart || getPropertyInt("iaEnd", 0) != currentEnd)
            {
               if (DmhIAWizard.analysisIsRunning(getProjId()) || DmhIAWizard.analysisIsQueued(getProjId()))
                  l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process: range cannot be changed, IA is running"));
               else
               {
                  int start = getPropertyInt("iaStart", 0);
                  int end = getPropertyInt("iaEnd", 0);
                  DmhIAWizard.setAnalysisSeedAssetsStmtRange(getProjId(), start, end);
                  setTransientMessage(MsgMgr.dmh5373i(getName()));
                  l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process: updated range to: " + String.valueOf(start) + ", " + String.valueOf(end)));
               }
            }
         }
         //
         // Kick off the analysis
         //
         DmhIAWizard.startAnalysis(getProjId(), levels);
         setTransientMessage(MsgMgr.dmh5110i());
         if (DmhLog.isEnabled)
            DmhLog.write("DmhIAWizard", "   Impact analysis started");
         //
         // Indicate that analysis is started - this will be used whenever
         // this page is re-visted.
         //
         setProperty("iaCleared", String.valueOf(0));
      }
      catch (Throwable t)
      {
         l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.process: encountered an exception updating statement range."));
         if (DmhLog.isEnabled)
         {
            DmhLog.write("DmhIAWizard", "DmhAnalyzeIAPage encountered an exception during processing.");
            DmhLog.write("DmhIAWizard", t.toString());
         }
         setErrorMessage(MsgMgr.dmh5111e(t.toString()));
         LoggerMgr.logErr(1, new WsaaException(t));
         LoggerMgr.getLogger("ImpactAnalysis").logErr(1, t);
      }
   }

   /**
    * Pre-process data prior validation.
    * Saves the selected scope ids to the Wizard Properties.
    */
   public void preprocess()
   {
      String[] selectedScopeIds;
      selectedScopeIds = new String[1];
      if (getRequest().getParameterValues("iaScopeIds") != null)
      {
         selectedScopeIds = getRequest().getParameterValues("iaScopeIds");
      }
      else
      {
         selectedScopeIds[0] = "[]";
      }
      // An empty selection is stored as "[]" rather than "", so the property stays non-empty.
      // After the first submit, renderApplicationSelection therefore stops falling back to the
      // analysis' own scope assets.
      setProperty("iaScopeIds", StringUtils.join(selectedScopeIds, ","));
   }

   /**
    * Create and return a link to the summary page for the selected asset type.
    */
   private DmhHTMLLink getAssetSummaryLink(AssetType assetType)
   {
      StringBuffer exploreText = new StringBuffer();
      exploreText.append(DmhMessageText.getText("IABean_label_explore_applications"));
      // The component type is looked up by the numeric id of the asset type.
      DmhComponentType dmhCmpntType = DmhComponentType.getComponentTypeWithId(assetType.getId().intValue());
      String urlString = DmhMetaComponent.getSummaryUrl(dmhCmpntType);
      return new DmhHTMLLink(exploreText.toString(), urlString, "_blank");
   }

   /**
    * Returns the comma separated list of scope ids as they exist in the Wizard Properties.
    */
   private String getScopeIds()
   {
      return getProperty("iaScopeIds");
   }

   /**
    * Returns an ordered Map of DataObjectKey to ImpactAsset.
    * If the selected scope asset cannot be 
    * instantiated, it will be ignored.
    */
   private OrderedMap getSelectedScopeAssetMap(String[] selectedScopeIds,
                                               AssetType assetType)
   {
      OrderedMap selectedScopeAssetMap = new OrderedMap();
      Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
      for (int i = 0; i < selectedScopeIds.length; i++)
      {
         // Brackets become spaces so the "[]" placeholder trims to empty and is skipped, and
         // "[123]" trims to "123". The values 0 and -1 are skipped as well, so the 0 that
         // renderApplicationSelection selects when nothing else is selected never reaches a
         // lookup.
         String key = selectedScopeIds[i].replace('[', ' ').replace(']', ' ');
         if (key.trim().length() > 0 && !key.trim().equals("0") && !key.trim().equals("-1"))
         {
            DataObjectKey assetKey = DmhIAWizard.getDataObjectKey(key.trim());
            try
            {
               ImpactAsset specificAsset = DmhIAWizard.getScopeAsset(assetType, assetKey, getProjId());
               // Keys keep the order in which they were selected. An asset whose lookup throws is
               // logged at level 2 and dropped, so the map can be smaller than the selection, or
               // empty.
               selectedScopeAssetMap.put(assetKey, specificAsset);
               l.log(3, MsgMgr.dmh9999i("DmhAnalyzeIAPage.getSelectedScopeAssetMap: put(" + assetKey + " " + specificAsset + ") (from key=" + key.trim() + ")"));
            }
            catch (WsaaException e)
            {
               l.log(2, MsgMgr.dmh9999i("DmhAnalyzeIAPage.getSelectedScopeAssetMap: can't get scope " + assetType.getLabel() + " " + assetKey));
            }
         }
      }
      return selectedScopeAssetMap;
   }

   /**
    * Return if the desired id was previously selected.
    */
   private boolean wasSelected(String assetId)
   {
      boolean was = false;
      String selectedScopeIdsString = getProperty("iaScopeIds");
      // This tests whether the id appears anywhere in the comma-joined text; the list is not split
      // into entries.
      if (selectedScopeIdsString.indexOf(assetId) >= 0)
         was = true;
      return was;
   }

   /**
    * Render the Scope selection list on the Analyze Page.
    */
   protected void renderApplicationSelection(PrintWriter out)
   {
      DmhViewSelectList sl = new DmhViewSelectList("iaScopeIds");
      sl.setId("iaScopeIds");
      sl.setSize(5);
      sl.setCSSClass("picklist");
      sl.setLabel(DmhMessageText.getText("IABean_instructions_setScopes"));
      sl.setAutoLabel(true);
      sl.setMultipleSelect(true);
      DmhHTMLLink link = getAssetSummaryLink(AssetType.APPLICATION);
      sl.setCustomLink(link.toString());
      OrderedMap scopeMap = getScopes();
      Iterator scopesI = scopeMap.keySet().iterator();
      String name;
      String keyString;
      String scopeText;
      boolean have1selected = false;
      while (scopesI.hasNext())
      {
         name = (String) scopesI.next();
         keyString = (String) scopeMap.get(name);
         // Only the display text is escaped. The key string is used as the option value as it is.
         scopeText = DmhView.toXMLSafeString(name);
         sl.addTextAndValue(scopeText, keyString);
         //
         // entry for scope asset. Only do this if the selected value is
         // not set, because its assumed that the 'default' scope was
         // already stored -- since this keeps the Analyze page simple.
         //
         if ((getScopeIds().length() == 0) && isAnalysisScopeAsset(keyString))
         {
            have1selected = true;
            sl.addSelectedValue(keyString);
         }
         else if (wasSelected(keyString))
         {
            have1selected = true;
            sl.addSelectedValue(keyString);
         }
      }
      // With no match, 0 is selected; getSelectedScopeAssetMap never turns 0 into an asset.
      if (!have1selected)
         sl.addSelectedValue(new Integer(0));
      //
      // grey out as analysis is running
      //
      if (DmhIAWizard.analysisIsRunning(getProjId()) || DmhIAWizard.analysisIsQueued(getProjId()))
         sl.setDisabled(true);
      out.println(sl);

   }

   /**
    * Render the Next button on the Analyze Page.
    * Override super so can label the button with the proper IA descriptor text.
    */
   protected void renderNextButton(PrintWriter out)
   {
      String next = getAnalyzeButtonText();
      // The click handler sends the form to the current wizard URL and fills the hidden direction,
      // nextpage and currentpage fields of the first form on the page.
      String url = "document.forms[0].action = '" + getWizard().getCurrentURL() + "';";
      out.println("<input type=\"submit\" class=\"button\" name=\"next\" " + "value=\"" + next + "\"" + " onClick=\"" + url + " document.forms[0].direction.value='" + "NEXT" + "';" + " document.forms[0].nextpage.value='" + getNextPageId("NEXT") + "';" + " document.forms[0].currentpage.value='" + getWizard().getCurrentPageId() + "';" + "\">");
   }

   /**
    * Overriding super method to render the additional components on the Analyze Page.
    * Order of rendering: <br>
    * <UL>
    * <LI>summary data on top
    * <LI>scope selection list
    * <LI>propagate levels list
    * <LI>queued and running analyses
    * </UL>
    */
   protected void renderPage(PrintWriter out)
   {
      // render iamgr analyze page
      //
      if (!isFinished())
      {
         try
         {
            OrderedMap summaryInfo = new OrderedMap();
            addSummaryInfo(summaryInfo);
            renderSummaryInfo(out, summaryInfo);
            out.println("<p>");
            renderApplicationSelection(out);
            out.println("<p>");
            //
            // Propagate Levels
            //
            String levelsLabel = DmhMessageText.getText("IABean_instructions_selectLevels");
            out.print("<label for=\"" + "iaLevel" + "\">");
            out.print(levelsLabel);
            out.print("</label>");
            out.println("&nbsp;");
            DmhViewSelectList levelsList = new DmhViewSelectList("iaLevel");
            levelsList.setId(levelsList.getName());
            String text;
            // Only these level values are offered. An impact level outside this list leaves no
            // option preselected, and 0 is replaced with the analysis default in initialize.
            int[] levels = { -1, 1, 2, 5, 10 };
            for (int i = 0; i < levels.length; i++)
            {
               text = DmhIAWizard.getAnalysisLevelName(levels[i]);
               levelsList.addTextAndValue(text, new Integer(levels[i]));
            }
            levelsList.setWidth(100);
            int current = getImpactLevel();
            levelsList.setSelectedValue(new Integer(current));
            //
            // grey out as analysis is running
            //
            if (DmhIAWizard.analysisIsRunning(getProjId()) || DmhIAWizard.analysisIsQueued(getProjId()))
               levelsList.setDisabled(true);
            out.println(levelsList);
            out.println("<p>");
            renderQueuedRunningIAs(out);
            //
            // Set the transient message on the analyze page
            // for a running or queued analysis; otherwise leave
            // the existing transient msg on the page.
            //
            if (DmhIAWizard.analysisIsRunning(getProjId()))
            {
               setTransientMessage(MsgMgr.dmh5226i());
               return;
            }
            else if (DmhIAWizard.analysisIsQueued(getProjId()))
               setTransientMessage(MsgMgr.dmh5422w());
         }
         catch (Throwable t)
         {
            //
            // this is likely where we'd get a
            // request canceled exception so we'll be careful not to obscure request
            // cancel by masking the throwable.
            //
            if (!DmhRequestCanceledException.isMatch(t))
            {
               if (DmhLog.isEnabled)
               {
                  DmhLog.write("DmhIAWizard", "DmhAnalyzeIAPage encountered an exception rendering page.");
                  DmhLog.write("DmhIAWizard", t.toString());
               }
               setErrorMessage(MsgMgr.dmh5332e(t.toString()));
               setErrorMessage(new WsaaException(t).getWsaaMessage());
               LoggerMgr.logErr(1, new WsaaException(t));
               LoggerMgr.getLogger("ImpactAnalysis").logErr(1, t);
            }
         }
      }
      else
      {
         out.println("<p>");
         out.println("Impact analysis Finish button pressed, Wizard gone!");
         out.println("<p>");
      }
   }

   /**
    * Validate the statement range, and warn when the analysis
    * cannot start yet.
    */
   public void validate()
   {
      // The range is checked only when no earlier error exists and only for range analyses. Both
      // ends must be at least 1 and start must not exceed end, so 5..3 or 0..4 are rejected.
      if (!hasErrorMessage())
      {
         int stmtRange = getPropertyInt("stmtRange", 0);
         if (stmtRange > 0)
         {
            int start = getPropertyInt("iaStart", 0);
            int end = getPropertyInt("iaEnd", 0);
            if (start < 1)
               setErrorMessage(MsgMgr.dmh5374e());
            else if (end < 1)
               setErrorMessage(MsgMgr.dmh5374e());
            else if (start > end)
               setErrorMessage(MsgMgr.dmh5374e());
         }
      }
      //
      // If this analysis is neither running nor queued and
      // cannot start now, show a warning.
      //
      if (!hasErrorMessage() && !DmhIAWizard.analysisIsRunning(getProjId()) && !DmhIAWizard.analysisIsQueued(getProjId()) && !DmhIAWizard.analysisCanStart())
         setTransientMessage(MsgMgr.dmh5422w());
   }

}
