package com.ibm.dmh.uiview.wizard.ia;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequestCanceledException;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.util.Set;

/**
 * This wizard page is shown while an impact analysis runs. It polls the analysis state by
 * refreshing itself and offers Stop and, for several seed assets, Interrupt.
 */
class DmhProgressIAPage extends DmhIAWizardPage {

      static final String copyright =
      "Licensed Material - Property of Example Corp\n"
    + "5655-D92\n"
    + "(C) Copyright Example Corp. 2004\n"
    + "The source code for this program is not published or otherwise\n"
    + "divested of its trade secrets, irrespective of what has been\n"
    + "deposited with the U.S. Copyright Office.";

   /**
    * Static member to indicate page id.
    */
   public static final String ID = "progressIA";

    /** Number of seconds after which to refresh the page when we're first waiting. */
   private static final int INITIAL_REFRESH_RATE = 5;  // variable to control the initial refresh rate

    /** Number of seconds after which to refresh the page when simply waiting. */
   private static final int LONG_REFRESH_RATE = 10; // variable to control the long refresh rate


/*---------------------------------------------------------------------------
 * Constructor.
 *--------------------------------------------------------------------------*/
   DmhProgressIAPage(DmhWizard wizard) {
      super(wizard);
      setPageSize(630, 740);
   } // constructor

/*---------------------------------------------------------------------------
 * Adds the property names unique to this class to a list.
 *--------------------------------------------------------------------------*/
   public void addPropertyNames(Set props) {
      // Add properties specific to this page.
      props.add("iaStopped");
      props.add("iaInterrupted");
      props.add("iaIndicator");
      props.add("refreshInterval");
   } // addPropertyNames

    /** Indicates if we stop the analysis or interrupted it with the wizard buttons*/
   private boolean stoppedByButton = false;

  /** True when the analysis is done*/
  private boolean analysisDone = false;
   
   
/*---------------------------------------------------------------------------
 * Returns true if the analysis is neither running nor queued.
 *--------------------------------------------------------------------------*/
   private boolean analysisDone() {    
      // Done means neither running nor queued. A finished, stopped, interrupted or aborted
      // analysis all count as done.
      boolean done = false;

      // If analysis id is still in prep queue, or running, let's call it "not done yet."
      if(!DmhIAWizard.analysisIsRunning(getProjId()) && 
         !DmhIAWizard.analysisIsQueued(getProjId())) {
            done = true;
      }
      // This query also writes refreshInterval as a side effect. It is called from initialize and
      // processForSame, so every check after a Stop or Interrupt rewrites the stored interval to 5.
      if(stoppedByButton) {
         setProperty("refreshInterval", String.valueOf(INITIAL_REFRESH_RATE));
      } //already stopped by user, reset to the initial refresh rate
       
      return done;
   }


/*---------------------------------------------------------------------------
 * Returns true if we aborted the analysis.
 *--------------------------------------------------------------------------*/
   private boolean analysisAborted() {    
      return DmhIAWizard.analysisIsAborted(getProjId());
   }

/*---------------------------------------------------------------------------
 * Returns the ID of this page.
 *--------------------------------------------------------------------------*/
    public String getID() {
         return ID;
      }

 
/*---------------------------------------------------------------------------
 * Adds the analysis status to the summary information.
 *--------------------------------------------------------------------------*/
   private void getResults(OrderedMap summaryInfo) {
      addAnalysisStatus(summaryInfo);
   }
   

/*---------------------------------------------------------------------------
 * This page has no Cancel button.
 *--------------------------------------------------------------------------*/
    protected boolean hasCancelButton() {
      return false;
    }

 /**
  * See base call.
  */
    protected void initialize() {
      super.initialize();
      try {
          // Properties are strings, so the flags are compared with "true". Either a Stop or an
          // Interrupt counts as stopped by the user.
          stoppedByButton = 
            getProperty("iaStopped").equals(String.valueOf(true)) || 
            getProperty("iaInterrupted").equals(String.valueOf(true));	// was interrupted or stopped by user 
          // If anything above throws, analysisDone keeps its previous value. On a new page that
          // value is false, so the page keeps refreshing and shows the error.
          analysisDone = analysisDone();
      } catch (Throwable t) {
         LoggerMgr.getMainLogger().logErr(1,"DmhProgressIAPage:initialize exception: " + t.toString());
         setErrorMessage(MsgMgr.dmh5319e(t.toString()));        
      }
      if(!analysisDone) {
         // refreshInterval is 0 until stored, so the first wait is 5 seconds. Once a value of 5 or
         // more has been stored, every later wait is 10 seconds.
         if(getPropertyInt("refreshInterval", 0) < INITIAL_REFRESH_RATE) {
            setRefreshInterval(INITIAL_REFRESH_RATE); //5 seconds first time
         } else {
            setRefreshInterval(LONG_REFRESH_RATE);    //10 seconds afterwards
         }
         
         // Storing the interval lets the next request's initialize see it, which is what moves the
         // page from the 5-second to the 10-second rate.
         setProperty("refreshInterval", String.valueOf(getRefreshInterval()));
         String iaIndicator = getProperty("iaIndicator");
         // iaIndicator grows by ".." on each refresh while the analysis runs: lengths 2, 4, 6, 8,
         // 10, 12, and then back to 2 because 12 exceeds 10. The cycle is six values long.
         if (iaIndicator.length() > 10) {
            setProperty("iaIndicator","..");
         } else {
            setProperty("iaIndicator",iaIndicator + "..");
         }
      } else { // DONE!
         try {
            // The int id is turned into a string with + "", and it is 0 when iaId was never
            // stored. A failure here is only logged and does not show an error message.
            DmhComponent project = DmhModel.makeComponent(getPropertyInt("iaId", 0) + "", "Project");
            String projectDetailsUrl = project.getDetailsUrl();
            getWizard().setRefreshParentWhenFinished(projectDetailsUrl);
         } catch (Throwable e) {
            LoggerMgr.getMainLogger().logErr(1,"DmhProgressIAPage:initialize exception: " + e.toString());
         }
      }

   } // initialize

   
 /*---------------------------------------------------------------------------
  * We call the finalize process of the IA manager.
  *--------------------------------------------------------------------------*/
    protected void process() {	
       // iaId defaults to 0 when the property is missing. A failure while finalizing is shown as
       // an error message and not rethrown.
       int projId = getPropertyInt("iaId", 0);
      try {
          DmhIAWizard.finalyzeAnalysis(projId);
       } catch (Throwable t) {
          LoggerMgr.getMainLogger().logErr(1,"DmhProgressIAPage:process exception: " + t.toString());
          setErrorMessage(MsgMgr.dmh5322e(t.toString()));        
       }
    } // process


/**
 * See the base call. We do the logic that will allow us to either refresh the page,
 * interrupt the current analysis and show the results or stop the analysis.
 */
   protected void processForSame() {
      String buttonPressed = getSameButtonPressedName();
      // The names "stop" and "interrupt" must match those passed to renderSameButton in
      // renderProgressIndicator. A timed refresh presses no button and falls through to the status
      // messages.
      if(buttonPressed != null && buttonPressed.equals("stop")) { 
         DmhIAWizard.stopAnalysis(getProjId()); 
         setProperty("iaStopped", String.valueOf(true));
         setTransientMessage(MsgMgr.dmh5170w());
         // This sets 4 seconds, one below the initial rate, so the state is checked again soon
         // after the stop or interrupt request.
         setRefreshInterval(INITIAL_REFRESH_RATE-1);
      }
      else if(buttonPressed != null && buttonPressed.equals("interrupt")) { 
         DmhIAWizard.interruptAnalysis(getProjId()); 
         setProperty("iaInterrupted", String.valueOf(true));
         setTransientMessage(MsgMgr.dmh5170w());
         setRefreshInterval(INITIAL_REFRESH_RATE-1);
      } else if(analysisDone()) {
         if(analysisAborted()) {
            setTransientMessage(MsgMgr.dmh5170w());
         } else {            
           setTransientMessage(MsgMgr.dmh5225i());
         }
      } else {
         if(DmhIAWizard.analysisIsRunning(getProjId())) {
           setTransientMessage(MsgMgr.dmh5226i());
         } else if(DmhIAWizard.analysisIsQueued(getProjId())) {
           setTransientMessage(MsgMgr.dmh5422w());
         }
      }
   } // processForSame

   
   
/*---------------------------------------------------------------------------
 * Render the page.  Tie in to the page layout in dmhIAWizard.jsp.
 *--------------------------------------------------------------------------*/
   protected void renderPage(PrintWriter out) {

      // After Finish the page only prints a short placeholder, because the wizard is no longer
      // available.
      if(!isFinished()) {// wizard still there, render the page
         try {

            OrderedMap summaryInfo = new OrderedMap();
            
            // The answer initialize gave, so Finish is enabled only with the details URL it stored.
            // Both flags are cleared only while the analysis still runs. Once it is done they keep
            // their values, so initialize can still tell that the user ended it.
            if(!analysisDone) { // ongoing analysis
               renderProgressIndicator(out);
               setProperty("iaStopped", String.valueOf(false));
               setProperty("iaInterrupted", String.valueOf(false));
               setFinishEnabled(false);

            } else {
               setFinishEnabled(true);
            }
            // Cancel stays disabled in both states, which matches hasCancelButton returning false.
            setCancelEnabled(false);

            getResults(summaryInfo);
            summaryInfo.put("&nbsp;", "&nbsp"); //just to get a separator
            addSummaryInfo(summaryInfo);
            renderSummaryInfo(out, summaryInfo);
            
            out.println("<p>");
            renderScopeList(out);
            
            renderQueuedRunningIAs(out);
            
         } catch (Throwable t) {
            // A canceled request produces no log entry and no error message. Every other failure
            // is logged and shown.
            if(!DmhRequestCanceledException.isMatch(t)) {
				if (DmhLog.isEnabled) {
					DmhLog.write("DmhIAWizard", "DmhProgressIAPage encountered an exception rendering page.");  //$NON-NLS-1$
					DmhLog.write("DmhIAWizard", t.toString());  //$NON-NLS-1$
				}
            	setErrorMessage(MsgMgr.dmh5332e(t.toString()));
            	setErrorMessage( new WsaaException(t).getWsaaMessage() );
                LoggerMgr.logErr(1, new WsaaException(t));
                LoggerMgr.getLogger("ImpactAnalysis").logErr(1, t); //$NON-NLS-1$

            }
         }

      } else {
         out.println("<p>"); //$NON-NLS-1$
         out.println("Impact analysis Finish button pressed, Wizard gone!"); //$NON-NLS-1$
         out.println("<p>"); //$NON-NLS-1$
      }
   } // renderPage
   
/*---------------------------------------------------------------------------
 * Render the progress indicator and the stop buttons.
 *--------------------------------------------------------------------------*/
   private void renderProgressIndicator(PrintWriter out) {
      out.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"10\" border=\"0\">"); //$NON-NLS-1$
      out.println(" <tr>"); //$NON-NLS-1$
      out.println("  <td width=\"50%\">&nbsp;</td>"); //$NON-NLS-1$
      out.println("  <td valign=\"center\"><img src=\"landf/images/progress_bar/progress.gif\" border=\"0\"/></td>"); // scrolling progress //$NON-NLS-1$
      // Interrupt is offered only when the analysis has more than one seed asset. Stop is always
      // offered.
      if(DmhIAWizard.getAnalysisSeedAssets(getProjId()).size() > 1) { // only provide interrupt when several bases
         out.println("  <td valign=\"center\">"); //$NON-NLS-1$
         renderSameButton(out, "interrupt", DmhMessageText.getText("IABean_interrupt")); // Interrupt and Show Results //$NON-NLS-1$ //$NON-NLS-2$
         out.print("</td>"); //$NON-NLS-1$
      }
      out.println("  <td valign=\"center\">");	 //$NON-NLS-1$
      renderSameButton(out, "stop", DmhMessageText.getText("IABean_stop")); //$NON-NLS-1$ //$NON-NLS-2$
      out.print("</td>"); //$NON-NLS-1$
      out.println("  <td width=\"50%\">&nbsp;</td>"); //$NON-NLS-1$
      out.println(" </tr>"); //$NON-NLS-1$
      out.println("</table>"); //$NON-NLS-1$
      out.println("<p>"); //$NON-NLS-1$
   }
   
   
   
/*---------------------------------------------------------------------------
 * Render the list of scopes of the project.
 *--------------------------------------------------------------------------*/
   protected void renderScopeList(PrintWriter out) {
      OrderedMap savedScopeAssets = getIAWizard().getSavedScopeAssetMap(getProjId());
      // An empty scope map means the analysis has no scope limit, so only the unlimited label is
      // printed.
      if (savedScopeAssets.size() > 0) {
         String viewButton = getViewDetailsButton("Scopes"); //$NON-NLS-1$

         out.print("<label for=\"Scopes\">"); //$NON-NLS-1$
         out.print(DmhMessageText.getText("IABean_label_iaScopesLimited", getAssetType().getLabel())); //$NON-NLS-1$
         out.println("</label>"); //$NON-NLS-1$
         out.println("<br><br>"); //$NON-NLS-1$
         out.println("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">"); //$NON-NLS-1$
         out.println(" <tr>"); //$NON-NLS-1$
         out.println("  <td width=\"100%\">"); //$NON-NLS-1$

         DmhViewSelectList list = getSavedScopesList();
         list.setId("Scopes"); //$NON-NLS-1$
         list.setCSSClass("picklist"); //$NON-NLS-1$
         
         int assetCount = savedScopeAssets.size();
         // Fewer than 5 scopes show one extra row, otherwise 5 rows are shown. For example, 3
         // scopes give 4 rows, 4 give 5 rows and 7 give 5 rows with scrolling.
         if (assetCount < 5) {
         	list.setSize(assetCount + 1);
         } else {
            list.setSize(5);
         }
         out.println(list);
         
         out.println("  </td>"); //$NON-NLS-1$
         out.println("  <td width=\"1\" height=\"100%\">"); //$NON-NLS-1$
         out.println("   <table height=\"100%\">"); //$NON-NLS-1$
         out.println("    <tr>"); //$NON-NLS-1$
         out.println("     <td valign=\"top\" height=\"1\">"); //$NON-NLS-1$
         out.println(viewButton);
         out.println("     </td>"); //$NON-NLS-1$
         out.println("    </tr>"); //$NON-NLS-1$
         out.println("   </table>"); //$NON-NLS-1$
         out.println("  </td>"); //$NON-NLS-1$
         out.println("  <td>"); //$NON-NLS-1$
         out.println("   &nbsp;"); //$NON-NLS-1$
         out.println("  </td>"); //$NON-NLS-1$
         out.println(" </tr>"); //$NON-NLS-1$
         out.println("</table>"); //$NON-NLS-1$
      } else {
    	  out.println(DmhMessageText.getText("IABean_label_iaScopesUnlimited")); //$NON-NLS-1$
      }
   }
   
   
} // end of class
