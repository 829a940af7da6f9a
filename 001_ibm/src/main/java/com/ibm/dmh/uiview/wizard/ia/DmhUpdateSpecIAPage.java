package com.ibm.dmh.uiview.wizard.ia;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * <p>Impact Analysis Wizard page to update the specifications of an analysis.</p>
 * 
 * <p>Use Case: Update specifications of an impact analysis run</p>
 * 
 */
class DmhUpdateSpecIAPage extends DmhIAWizardPage {

      static final String copyright =
      "Licensed Material - Property of Example Corp\n"+
      "5655-D92\n"+
      "(C) Copyright Example Corp. 2000, 2004\n"+
      "The source code for this program is not published or otherwise\n"+  
      "divested of its trade secrets, irrespective of what has been\n"+  
      "deposited with the U.S. Copyright Office.";

   /**
    * Static member to indicate page id.
    */
   public static final String ID = "updateSpecIA";
   
/*---------------------------------------------------------------------------
 * Constructor.
 *--------------------------------------------------------------------------*/	
   DmhUpdateSpecIAPage(DmhWizard wizard) {
      super(wizard);
      setPageSize(540, 450);
   } // constructor

/*---------------------------------------------------------------------------
 * Adds the property names unique to this class to a list.
 *--------------------------------------------------------------------------*/
    public void addPropertyNames(Set props) {
       // Add properties specific to this page.
       props.add("iaId");
       props.add("iaName");       
       props.add("iaDescription");
       props.add("iaAssetTypeId");
       props.add("iaCleared");
    }

/*---------------------------------------------------------------------------
 * Returns the ID of this page.
 *--------------------------------------------------------------------------*/
    public String getID() {
         return ID;
      }

/*---------------------------------------------------------------------------
 * Initialization code
 *--------------------------------------------------------------------------*/
    protected void initialize() {
         // Determine the project id from the properties or the URL if not yet known
         if (projId == 0) {
            if (DmhLog.isEnabled) { DmhLog.write("DmhIAWizard",
                     "DmhUpdateSpecIAPage.initialize: " + getRequest().getDmhUrlBean().renderCurrentUrl());} //$NON-NLS-2$
            // The stored property wins, and the URL parameter is tried only when it is missing. A
            // result of 0 means neither source supplied an id.
            projId = getPropertyInt("iaId", 0);
            if (projId == 0) {
               projId = getRequest().getUrlParameterInt("iaId");
            }
         }

    	 try {        
             // With projId still 0, super.initialize and the finalize step are skipped. The name,
             // description and type lookups below still run with getProjId().
             if (projId != 0) {
                  // The id is written back before super.initialize, so an id taken from the URL is
                  // also available as a property on later requests.
                  setProperty("iaId", String.valueOf(projId));
                  super.initialize();

    	          // iaCleared is a once-only guard. finalyzeAnalysis runs on the first initialize
    	          // that has a project id, and later requests read 1 and skip it.
    	          int cleared = getPropertyInt("iaCleared", 0);
    	          if(cleared == 0) {
    	             cleared = 1;
    	             setProperty("iaCleared", String.valueOf(cleared));
    	             DmhIAWizard.finalyzeAnalysis(getProjId());
    	          }    	          
             }
          
             // Fields are filled from the stored analysis only while they are blank, so values the
             // user edited on later requests are not overwritten.
             if(getName() == null||getName().trim().length() == 0) {
                 name = DmhIAWizard.getAnalysisName(getProjId());
                 setProperty("iaName",name);
             }
          
             if(getDescription() == null||getDescription().trim().length() == 0) {
                 description = DmhIAWizard.getAnalysisDescription(getProjId());
                 setProperty("iaDescription",description);
             }

             if(getAssetType().equals(AssetType.UNKNOWN_TYPE)) {
                 assetType = DmhIAWizard.getAnalysisAssetType(getProjId());
                 setProperty("iaAssetTypeId", assetType.getName());
             }
    	 } catch (Throwable t) {
    		if (DmhLog.isEnabled) {
    			DmhLog.write("DmhIAWizard", "DmhUpdateSpecIAPage encountered an exception initializing page.");  //$NON-NLS-1$
    			DmhLog.write("DmhIAWizard", t.toString());  //$NON-NLS-1$
    		}
    		setErrorMessage(MsgMgr.dmh5315e(t.toString()));
    	 }

       } // initialize
   
    
/**
 * We update the analysis project's information.
 */
    protected void process() {
      boolean canUpdate = true;
      String existingProjName,existingDesc;
      AssetType existingType;

      try {         
         // =======================================================
         // Update the Analysis Name
         // =======================================================
         existingProjName = DmhIAWizard.getAnalysisName(getProjId());
         // The name counts as unchanged if either its escaped form or its raw form equals the
         // stored name. A name containing characters such as & is then not renamed to itself.
         if (DmhView.toXMLSafeString(getName()).equals(existingProjName) || 
               getName().equals(existingProjName)) {
            //--do nothing
         } else {
            // if the new project name already exists, show a message
            if (DmhIAWizard.existsIAName(getName())) {
               canUpdate=false;
               setErrorMessage(MsgMgr.dmh5115e(getName()));
  
            } else {              
               boolean renamed = DmhIAWizard.updateIA(getProjId(), getName(), null);
               
               if (renamed) {          
                   // Indicate changes were made to the database.
                   getWizard().setDatabaseUpdated(true);
                   // Add a transient message to indicate that the Analysis has been successfully updated
                   setTransientMessage(MsgMgr.dmh5116i());
                  
               } else {
                   canUpdate=false;
                   setErrorMessage(MsgMgr.dmh5117e(getName()));                 
               }
            }
         }  
               
         // =======================================================
         // Update the Analysis Description
         // =======================================================
         existingDesc = DmhIAWizard.getAnalysisDescription(getProjId());
         // The description is touched only if the name step succeeded. A rejected or failed rename
         // leaves the description unchanged.
         if (canUpdate) {
            if (DmhView.toXMLSafeString(getDescription()).equals(existingDesc) ||
                  getDescription().equals(existingDesc)) {
              //--do nothing since no need to update the database
           } else {
              // Update the database.

               boolean redescribe = DmhIAWizard.updateIA(getProjId(), null, getDescription());
             
               if (redescribe) {               
                   // Indicate changes were made to the database.
                   getWizard().setDatabaseUpdated(true);
                   // Add a transient message to indicate that the Analysis has been successfully re-described                      
                   setTransientMessage(MsgMgr.dmh5118i(getName()));                      
               } else {
                   canUpdate=false;
                   setErrorMessage(MsgMgr.dmh5123e(getName()));
               }
            }
         } 
               
         // =======================================================
         // Update the Analysis Asset Type
         // =======================================================
         existingType = DmhIAWizard.getAnalysisAssetType(getProjId());
         if(canUpdate) {
            // The asset type is never changed here. A differing type only produces an
            // informational message.
            if (getAssetType() != existingType) {
                // We do not support the modification of the asset type.
                // Provide a message to that effect.
               setTransientMessage(MsgMgr.dmh5119i(getName()));                      
            }
         }
      } catch (Throwable t) {
         if (DmhLog.isEnabled) {
            DmhLog.write("DmhIAWizard", "DmhUpdateSpecIAPage encountered an exception processing page.");  //$NON-NLS-1$
            DmhLog.write("DmhIAWizard", t.toString());  //$NON-NLS-1$
         }
         setErrorMessage(MsgMgr.dmh5316e(t.toString()));
      }
   } // process
  

   
/*---------------------------------------------------------------
 * Render the page.  Tie in to the page layout in dmhIAWizard.jsp.
 *--------------------------------------------------------------*/
   protected void renderPage(PrintWriter out) {

      out.print("<label for=\"iaName\">"); //$NON-NLS-1$
      out.print(DmhMessageText.getText("IABean_instructions_updateIAName")); //$NON-NLS-1$
      out.println("</label>"); //$NON-NLS-1$
      out.println("<br><br>"); //$NON-NLS-1$
      // maxlength 64 matches the limit in validate. The value is escaped so that quotes in a name
      // cannot end the attribute early.
      out.println("<input type=\"text\" class=\"textfield\" id=\"iaName\" name=\"iaName\" size=\"40\" value=\"" + DmhView.toXMLSafeString(getName()) + "\" maxlength=\"64\">"); //$NON-NLS-1$ //$NON-NLS-2$

      out.println("<p>"); //$NON-NLS-1$
      out.print("<label for=\"iaDescription\">"); //$NON-NLS-1$
      out.print(DmhMessageText.getText("IABean_instructions_enterIADescr")); //$NON-NLS-1$
      out.println("</label>"); //$NON-NLS-1$
      out.println("<br><br>"); //$NON-NLS-1$
      out.println("<textarea class=\"textarea\" wrap=\"on\" rows=\"4\" id=\"iaDescription\" name=\"iaDescription\" " +  //$NON-NLS-1$
            "cols=\"50\">" + DmhView.toXMLSafeString(getDescription()) + "</textarea>"); //$NON-NLS-1$ //$NON-NLS-2$
      out.println("<p>"); //$NON-NLS-1$

      // The asset type list and filter field are left out when this page is the wizard's last
      // page.
      if (!getCurrentPageId().equals(getWizard().getLastPageId())) {    
         try { 
            DmhViewSelectList assetTypes = getAssetTypesList(); 

            out.print("<label for=\"" + assetTypes.getId() + "\">"); //$NON-NLS-1$  //$NON-NLS-2$
            if(getAssetType().equals(AssetType.UNKNOWN_TYPE)) {
               out.print(DmhMessageText.getText("IABean_instructions_selectAssetType"));
            } else {
               out.print(DmhMessageText.getText("IABean_instructions_changeAssetType"));
            }
            
            out.println("</label>"); //$NON-NLS-1$
            out.println("<br><br>"); //$NON-NLS-1$
            out.println(assetTypes);     
                  
            out.println("<p>"); //$NON-NLS-1$
            out.print("<label for=\"iaFilter\">"); //$NON-NLS-1$
            out.print(DmhMessageText.getText("IABean_instructions_enterAssetFilter")); //$NON-NLS-1$
            out.println("</label>"); //$NON-NLS-1$
            out.println("<br><br>"); //$NON-NLS-1$
            out.println("<input type=\"text\" class=\"textfield\" id=\"iaFilter\" name=\"iaFilter\" size=\"20\" value=\"" + DmhView.toXMLSafeString(getProperty("iaFilter")) + "\" maxlength=\"64\">"); //$NON-NLS-1$ //$NON-NLS-2$
         }
         catch (Throwable t) {
            if (DmhLog.isEnabled) {
    			   DmhLog.write("DmhIAWizard", "DmhUpdateSpecIAPage encountered an exception rendering page.");  //$NON-NLS-1$
    			   DmhLog.write("DmhIAWizard", t.toString());  //$NON-NLS-1$
            }
    		   setErrorMessage(MsgMgr.dmh5317e(t.toString()));
         }
   	}

   } // renderPage

   /**
    * See base call. We validate the user-entered info.
    */
public void validate() {
      String badChars = ""; //$NON-NLS-1$
      
      // ---------------------------------------
      // Project Name
      // ---------------------------------------
      // Check existence
      if (getName() != null && !getName().equals("")) { //$NON-NLS-1$
         // Check length (limit of 64)
         if (getName().length()>64) {
            setErrorMessage(MsgMgr.dmh5128e());
         } else {
            String name = getName();

            // Check characters
            for (int i=0; (i<name.length())&&(!hasErrorMessage()); i++) {
               char aChar = name.charAt(i);
               
               // See if the character is invalid
               if (badChars.indexOf(aChar)>-1) {
                  setErrorMessage(MsgMgr.dmh5125e(String.valueOf(aChar), String.valueOf(i+1)));
               }
            }
         }
      } else {
         setErrorMessage(MsgMgr.dmh5124e());
      }

      // Check length limit in the database encoding
      try {
          // The encoding comes from configuration and defaults to UTF-8. This runs even when an
          // earlier check already set an error. If the encoding is unsupported, the exception is
          // only logged and no error is set.
          if (StringUtils.needsTruncate(getName(), 64, ConfigMgr.get("Common.Database.encoding","UTF-8")) )
          {
             setErrorMessage(MsgMgr.dmh5128e());
          }
      } catch (UnsupportedEncodingException e) {
          Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
          fl.logErr(2, e);
      }
  
      
      // ---------------------------------------
      // Project Description
      // ---------------------------------------
      if (!hasErrorMessage()) {   // no need to validate if name is not valid
         // Check existence
         if (getDescription() != null && !getDescription().equals("")) { //$NON-NLS-1$
            // Check length (limit of 256)
            if (getDescription().length()>256) {
               setErrorMessage(MsgMgr.dmh5129e());
            } else {
               String descr = getDescription();

               // Check characters
               for (int i=0; (i<descr.length())&&(!hasErrorMessage()); i++) {
                  char aChar = descr.charAt(i);
                  
                  // See if the character is invalid
                  if (badChars.indexOf(aChar)>-1) {
                     setErrorMessage(MsgMgr.dmh5125e(String.valueOf(aChar), String.valueOf(i+1)));
                  }
               }
            }
         } else {
            setErrorMessage(MsgMgr.dmh5126e());
         }
      }
      
      // Check length limit in the database encoding
      try {
          // Unlike the description checks above, this encoded-length check runs even when the name
          // already failed.
          if (StringUtils.needsTruncate(getDescription(), 256, ConfigMgr.get("Common.Database.encoding","UTF-8")) )
          {
             setErrorMessage(MsgMgr.dmh5129e());
          }
      } catch (UnsupportedEncodingException e) {
          Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
          fl.logErr(2, e);
      }
      
      // ---------------------------------------
      // Asset Type
      // ---------------------------------------
      if (!getWizard().getWizardType().equals("renameIA")) {  //$NON-NLS-1$
         if (!hasErrorMessage()) {
            if (getAssetType().equals(AssetType.UNKNOWN_TYPE)) {
               setErrorMessage(MsgMgr.dmh5127e());
            } 
         }
      }
      
   } // validate

   
}// end of class
