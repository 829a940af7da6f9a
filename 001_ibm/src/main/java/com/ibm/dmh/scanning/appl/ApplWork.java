package com.ibm.dmh.scanning.appl;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Work process that counts the application components of each application
 * and reports their component types.
 */

public class ApplWork extends AbstractWork
{
   /*Message bundle for DmhMessageText.getTextFrom().*/
   private static String BUNDLE = "com.ibm.dmh.scanning.appl.ApplWork";

  /**
   * Construct a new ApplWork object.
   */
  protected ApplWork()
  {
    setDescription(DmhMessageText.getTextFrom(BUNDLE, "workTitle"));
    setCurrentActivity("");
  }//end constructor.

  /**
   *  Count the application components of a specific application.
   *
   *  @param applicationId - The application Id.
   *  @param applName - The name of the application.
   *
   *  @return number of application components processed for the application.
   */
  private int processApplication(int applicationId, String applName)
  {
    int numApplCmpnts = 0;
    DmhResultSet rs = null;
    try {
      //Collect the component types of the application's components.
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT cmpnt_type_id")
         .append(" FROM ${tschema}.dmh_appl_cmpnt")
         .append(" WHERE application_id = ?");
      rs = DmhDatabase.executeReusableQuery(sql.toString(), applicationId);
      Set cmpntTypes = new HashSet();
      while (rs.next() && !getCancelFlag().value){
        int cmpntTypeId = rs.getInt("cmpnt_type_id");
        cmpntTypes.add(new Integer(cmpntTypeId));
        ++numApplCmpnts;
      }
      List cmpntTypesList = new ArrayList(cmpntTypes);
      Collections.sort(cmpntTypesList);
      String cmpntTypesString = StringUtils.join(cmpntTypesList.iterator(), ", ");

      String finalMessage = (getCancelFlag().value) ? "canceledApplication" : "completedApplication";
      addMessage(DmhMessageText.getTextFrom(BUNDLE, finalMessage,
                                           applName,
                                           new Integer(numApplCmpnts),
                                           cmpntTypesString));

      //Application names beginning with "Z" are reported as invalid.
      if (applName.startsWith("Z")){
        throw new WsaaException(DmhMessageText.getTextFrom(BUNDLE, "invalidApplication", applName));
      }

    } catch (Throwable t){
      addException(t);
    } finally {
      if (rs != null){ rs.close(); }
    }
    return numApplCmpnts;
  }//end processApplication.

  /**
   * Process application components for each application in dmh_application table.
   */
  public void run()
  {
    DmhResultSetArray rsaAppls = null;
    try {
      rsaAppls = DmhResultSetArray.create(
        "SELECT * FROM ${tschema}.dmh_application ORDER BY short_name");

      String currentAppl = "";
      int numApplCmpnts = 0;
      while (rsaAppls.next() && !getCancelFlag().value){
         String applName= rsaAppls.getString("short_name");
         int applId = rsaAppls.getInt("application_id");

         currentAppl = applName;
         setCurrentActivity(DmhMessageText.getTextFrom(BUNDLE, "currentWork", currentAppl));
         numApplCmpnts += processApplication(applId, currentAppl);

         //Pause briefly between applications.
         Thread.sleep(50);
      }

      setCurrentActivity("");
      if (getCancelFlag().value){
        setDescription(DmhMessageText.getTextFrom(BUNDLE, "canceledWork",
                                                             currentAppl,
                                                             new Integer(numApplCmpnts)));
      } else {
        setDescription(DmhMessageText.getTextFrom(BUNDLE, "completedWork",
                                                             new Integer(rsaAppls.getRowCount()),
                                                             new Integer(numApplCmpnts)));
      }

    } catch (Throwable t){
      addException(t);
    } finally {
      if (rsaAppls != null){ rsaAppls.close(); }
    }
  }//end run.

}//End class ApplWork.
