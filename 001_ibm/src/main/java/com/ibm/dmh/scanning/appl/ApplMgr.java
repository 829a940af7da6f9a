package com.ibm.dmh.scanning.appl;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.qp.WorkProcessor;
import com.ibm.dmh.qp.WorkStatus;
import com.ibm.dmh.util.DmhRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that uses the Application Analysis work (ApplWork)
 * in conjunction with the Work Processor (WorkProcessor).
 * <p>
 * This class provides services for the following functions related to
 * Application Analysis work.
 * <ul>
 * <li>Request cancellation of the current Application Analysis work;
 * <li>Delete work units from the queue, except those in status 3;
 * <li>Look up Application Analysis work units in the queue; and
 * <li>Start a new Application Analysis work unit if none is current. </ul>
 */
public class ApplMgr
{
  //---------------------------------------------------------------------------
  //Public static methods.

  /**
   * Request cancellation of the current Application Analysis work, if any.
   */
  public static void cancelWork()
  {
    ApplWork work = getCurrentWork();
    if (work != null)
      WorkProcessor.cancelWork(work);
  }//end cancelWork.

  /**
   * Delete Application Analysis work units from the queue, except those that are running.
   */
  public static void cleanupWork()
  {
    ApplWork[] work = getAllWork();
    for (int i=0; i<work.length; i++){
      if (work[i].getStatus() != WorkStatus.STARTED)
        WorkProcessor.deleteWork(work[i]);
    }
  }//end cleanupWork.

  /**
   * Look up an Application Analysis work unit by its work item id.
   *
   * @return the work unit, or null if it cannot be found.
   */
  public static ApplWork getApplWork(int workItemId)
  {
    ApplWork applWork = null;
    try {
      applWork = (ApplWork)WorkProcessor.peekWorkUnit(workItemId);
    } catch (Throwable t){
      //not found or not an ApplWork: null is returned
    }
    return applWork;
  }//end getApplWork.

  /**
   * Get all Application Analysis work units in the queue, in any status.
   *
   * @return the Application Analysis work in the queue; an empty array if none exists.
   */
  public static ApplWork[] getAllWork()
  {
    List result = new ArrayList();
    ApplWork applWork = null;
    AbstractWork[] work = WorkProcessor.viewWorkUnitsInQueue();
    for (int i=0; i<work.length && applWork==null; i++){
      AbstractWork workItem = work[i];
      if (workItem instanceof ApplWork){
        result.add(workItem);
      }
    }
    return (ApplWork[])result.toArray(new ApplWork[result.size()]);
  }//end getAllWork.

  /**
   * Get the current Application Analysis work unit in the queue if one exists.
   * <p>
   * The first Application Analysis work unit whose status is 0, 1 or 3 is returned.
   *
   * @return the current Application Analysis work if it exists or null.
   */
  public static ApplWork getCurrentWork()
  {
    ApplWork applWork = null;
    AbstractWork[] work = WorkProcessor.viewWorkUnitsInQueue();
    int[] acceptedStatuses = { WorkStatus.UNKNOWN, WorkStatus.ACCEPTED, WorkStatus.STARTED };
    for (int i=0; i<work.length && applWork==null; i++){
      AbstractWork workItem = work[i];
      if (workItem instanceof ApplWork && WorkStatus.statusIsIn(workItem.getStatus(), acceptedStatuses)){
        applWork = (ApplWork)workItem;
      }
    }
    return applWork;
  }//end getCurrentWork.

  /**
   * Start an instance of ApplWork if there is no current one.
   */
  public static synchronized ApplWork start() throws WsaaException
  {
     /* ---   check whether current work already exists ---- */
     ApplWork applWork = getCurrentWork(); //returns null if there is no current work

     /* --- if there is no current work, start the task --- */
     if (applWork == null) {
        applWork = new ApplWork();
        WorkProcessor.addWork(
        "ApplicationAnalysis",
        applWork,                          //the work
        DmhRequest.currentRequest().getUserId(),
        DmhRequest.currentRequest().getPassword());
     }//if
     return applWork;
  }//end start.

}//End class ApplMgr.
