package com.ibm.dmh.ia;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhMessageText;

import java.util.LinkedList;
import java.util.List;

/** Class used to keep status of the Impact Analysis Run engine **/
public class  ImpactStatus {

  static final String copyright =
    "Licensed Material - Property of Sample Vendor\n" +
    "5655-D92\n" +
    "(C) Copyright Sample Vendor 2004\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  /**
   * Run states take values up to IA_RUN_MAX (99), and -1 means not set. Completion states below
   * use a separate range from 101 to IA_COMP_MAX (199), so the two sets never overlap.
   */
  static final int IA_UNAVAILABLE   = -1;					// undefined
  static final int IA_RUN_STARTED   = 1; 				// set after create succeeded
  static final int IA_RUN_RUNNING   = 2; 				// set when start completed
  static final int IA_RUN_INTERRUPTED = 3;				// set when run interrupted short of completion
  public static final int IA_RUN_COMPLETE  = 4;				// set when run completes normally
  static final int IA_RUN_STOPPED   = 5;				// set when run stopped by user
  static final int IA_RUN_FAILED	 = 6;				// set when run ended abnormally
  static final int IA_RUN_MAX		     = 99;			// just for defining status range max

  static final int IA_COMP_SUCCESS  = 101;				// successful completion
  static final int IA_COMP_WARNINGS = 102;				// completion with warnings
  static final int IA_COMP_ERRORS   = 105;				// completion with errors
  static final int IA_COMP_SEVERE   = 110;				// completion failure
  static final int IA_COMP_INCOMPLETE = 120;			// analysis has not yet completed
  static final int IA_COMP_COMPLETE   = 121;			// analysis has completed
  static final int IA_COMP_STOPPED    = 122;			// analysis has stopped
  static final int IA_COMP_STALE	 = 123;				// analysis for one or more assets not yet completed
  static final int IA_COMP_MAX		 = 199;			// completion max


  /**
   * The ImpactAnalysis object that owns this Status object
   */
  private ImpactAnalysis _analysis = null;
  /**
   * integer version of the status of this Impact Analysis Run
   */
  private int _runStatus = IA_UNAVAILABLE;
  /**
   * Only the first two exceptions passed to setException are kept, in arrival order.
   */
  private ImpactAnalysisException  _exceptionPrime = null;
  private ImpactAnalysisException  _exceptionSec = null;
  /**
   * getMessages and getWarnings return these lists themselves, so callers see later additions and
   * can also change them.
   */
  private List _msgList = new LinkedList();
  private List _warningList = new LinkedList();

 /**
  * Constructor for the ImpactStatus object
  */
   public ImpactStatus( ImpactAnalysis analysis ) {
     // The analysis may be null here. Only the debug logging and getCompStatus check for it, while
     // loggingOn, setRunStatus and stopRequested need it set.
     _analysis = analysis;
     // <dbug>
     Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
     if ( l.isLogged(3)
       && (this.getAnalysis()!=null)
       && (this.getAnalysis().getProject()!=null)
      ) {
       l.log(3,
         MsgMgr.dmh9999i("ImpactStatus created for ImpactAnalysis for project id"
         + String.valueOf(this.getAnalysis().getProject().getId())
         + "-"+String.valueOf(this.getAnalysis().getProject().hashCode()) ));
     }
     if ( l.isLogged(3)
       && ( (this.getAnalysis()==null)
       || (this.getAnalysis().getProject()==null) ) ) {
       l.log(3,
         MsgMgr.dmh9999i(
           "ImpactStatus created for unknown ImpactAnalysis"));
     }
     // </dbug>
   }

  /**
   * Clears RunStatus
   */
  public void clearRunStatus() {
    // IA_UNAVAILABLE makes getCompStatus skip the run-status mapping and decide from the database
    // alone.
    setRunStatus( IA_UNAVAILABLE);
  }

  private ImpactAnalysis getAnalysis() {
    return _analysis;
  }

 /**
  * Returns the analysis completion status as an integer value
  *
  * @return	 the analysis completion status as an integer value
  */
  int getCompStatus() {
    // Decided in order. Run status comes first. Then any IMPACT activity row for the project means
    // stopped. Then any DELETE row means stale. Then no rows in dmh_change_impact means stopped.
    // Otherwise it is complete. IA_RUN_COMPLETE is not mapped, so a completed run also goes
    // through the queries. The result is never SUCCESS, WARNINGS or SEVERE.
    int completionStatus = IA_UNAVAILABLE;
    if (( this.getAnalysis() != null )
      && ( this.getAnalysis().getProject()!= null )) {
      if (( this.getRunStatus() == IA_RUN_RUNNING )
      || ( this.getRunStatus() == IA_RUN_STARTED )) {
         completionStatus = IA_COMP_INCOMPLETE;
      }
      else if ( this.getRunStatus() == IA_RUN_INTERRUPTED ) {
         completionStatus = IA_COMP_INCOMPLETE;
      }
      else if ( this.getRunStatus() == IA_RUN_STOPPED ) {
         completionStatus = IA_COMP_STOPPED;
      }
      else if ( this.getRunStatus() == IA_RUN_FAILED ) {
         completionStatus = IA_COMP_ERRORS;
      }
    }
    if (( this.getAnalysis() == null )
      || ( this.getAnalysis().getProject() == null )) {
      return completionStatus;
    }
    // if Analysis status not determined as stopped or incomplete:
    // Check the activity table to see if we were stopped before we ever started:
    AssetType pType = AssetType.lookup("Project",null);
    // getId is called on the lookup result, so the Project asset type must be defined.
    Integer projTypeId = pType.getId();
    Integer intProjId = new Integer(this.getAnalysis().getProject().getId());
    if ( completionStatus == IA_UNAVAILABLE ) {
      Object[] parms = { intProjId, projTypeId };
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT count(*) FROM $(SCHEMA).dmh_activity_log")
        .append(" WHERE related_id_1 = ?")
        .append(" AND cmpnt_type_id = ?")
        .append(" AND analysis_type = 'IMPACT'");
      // Each query runs only while the status is still undetermined, so at most three queries run
      // per call.
      int count = DmhDatabase.executeReusableQueryForSingleInt( sql.toString() , parms);
      if ( count > 0 ) {
        completionStatus = IA_COMP_STOPPED;
      }
    }
    if ( completionStatus == IA_UNAVAILABLE ) {
      // check for delete records in the activity log:
      Object[] parms = { intProjId , projTypeId };
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT count(*) FROM $(SCHEMA).dmh_activity_log")
        .append(" WHERE related_id_1 = ?")
        .append(" AND cmpnt_type_id = ?")
        .append(" AND analysis_type = 'DELETE'");
      int count = DmhDatabase.executeReusableQueryForSingleInt( sql.toString() , parms);
      if ( count > 0 ) {
        completionStatus = IA_COMP_STALE;
      }
    }

    // it must have finished normally. Is it at least empty?
    if ( completionStatus == IA_UNAVAILABLE ) {
      // check if we have impacts...
      Object[] parm = { intProjId };
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT count(*) FROM $(SCHEMA).dmh_change_impact")
        .append(" WHERE project_id = ?");
      int count = DmhDatabase.executeReusableQueryForSingleInt( sql.toString() , parm);
      // A finished analysis with zero impacts is reported as stopped, not complete.
      if ( count <= 0 ) {
        completionStatus = IA_COMP_STOPPED;
      }
    }

    // Once all checks are exhausted, it's considered complete:
    if ( completionStatus == IA_UNAVAILABLE ) {
      completionStatus = IA_COMP_COMPLETE;
    }
    return completionStatus;
  }

 /**
  * Returns a String that describes the Analysis Completion status.
  *
  * <p> Statuses are: <br>
  * [the Impact Analysis is] Successfully completed <br>
  * [the Impact Analysis is] Completed with warnings <br>
  * [the Impact Analysis is] Completed with errors <br>
  * [the Impact Analysis is] Incomplete <br>
  *
  * @return	 A descriptive string that describes the current Analysis Completion status
  */
  public String getCompStatusString( ) {
    // get the status string value representation
    StringBuffer statusString = new StringBuffer();
    // Each call reruns getCompStatus and may query the database up to three times.
    switch ( this.getCompStatus() ) {
      case IA_COMP_SUCCESS : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_SUCCESS"));
        break;
      }
      case IA_COMP_WARNINGS : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_WARNINGS"));
        break;
      }
      case IA_COMP_ERRORS : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_ERRORS"));
        break;
      }
      case IA_COMP_SEVERE : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_SEVERE"));
        break;
      }
      case IA_COMP_INCOMPLETE : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_INCOMPLETE"));
        break;
      }
      case IA_COMP_COMPLETE : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_COMPLETE"));
        break;
      }
      case IA_COMP_STOPPED : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_STOPPED"));
        break;
      }
      case IA_COMP_STALE : {
        statusString.append( DmhMessageText.getText("IAManagement_status_COMP_STALE"));
        break;
      }
      default: {
        statusString.append( DmhMessageText.getText("IAManagement_status_UNAVAILABLE"));
        break;
      }
    }
    if ( loggingOn() ) {
      getAnalysis().log("GetCompStatusString: "+statusString.toString());
    }
    return statusString.toString();
  }

 /**
  * Returns a List of Strings that are General Info level messages recorded during the run.
  *
  * @see com.ibm.dmh.ia.ImpactStatus#getWarnings()
  *
  * @return	List of Strings which are information level messages recorded during the run
  */
  public List getMessages() {
    return _msgList;
  }

 /**
  * Returns a List of Strings that are Warning level messages recorded during the run.
  *
  * @see com.ibm.dmh.ia.ImpactStatus#getMessages()
  *
  * @return	List of Strings which are general warning level messages recorded during the run
  */
  public List getWarnings() {
    return _warningList;
  }

 /**
  * Returns the secondary exception recorded during the run, if any.
  *
  * @see com.ibm.dmh.ia.ImpactStatus#getPrimaryException()
  *
  * @return	the secondary exception recorded during the run, or null
  */
  public Exception getSecondaryException() {
    return _exceptionSec;
  }

 /**
  * Returns the first exception recorded during the run, if any.
  *
  * @see com.ibm.dmh.ia.ImpactStatus#getSecondaryException()
  *
  * @return	the primary exception recorded during the run, or null
  */
  public Exception getPrimaryException() {
    return _exceptionPrime;
  }

 /**
  * Returns the analysis run status as an integer value
  *
  * @return	the analysis run status as an integer value
  */
  public int getRunStatus() {
    return _runStatus;
  }

 /**
  * Returns a String that describes the Analysis Run Status.
  *
  * <p> Statuses are: <br>
  * running <br>
  * started <br>
  * interrupted <br>
  * completed <br>
  * [not started]<br>
  *
  *
  * @return	A descriptive string that describes the run status
  */
  public String getRunStatusString( ) {
    // get the status string value representation
    StringBuffer statusString = new StringBuffer();
    switch ( this.getRunStatus() ) {
      case IA_RUN_STARTED : {
        statusString.append(DmhMessageText.getText("IAManagement_status_RUN_STARTED"));
        break;
      }
      case IA_RUN_RUNNING : {
        // A stop request shows a running analysis as interrupted, while the stored status stays
        // IA_RUN_RUNNING.
        if ( stopRequested() ) {
          statusString.append(DmhMessageText.getText("IAManagement_status_RUN_INTERRUPTED"));
        }
        else {
          statusString.append(DmhMessageText.getText("IAManagement_status_RUN_RUNNING"));
        }
        break;
      }
      case IA_RUN_INTERRUPTED : {
        statusString.append(DmhMessageText.getText("IAManagement_status_RUN_INTERRUPTED"));
        break;
      }
      case IA_RUN_COMPLETE : {
        statusString.append(DmhMessageText.getText("IAManagement_status_RUN_COMPLETE"));
        break;
      }
      case IA_RUN_STOPPED : {
        statusString.append(DmhMessageText.getText("IAManagement_status_RUN_STOPPED"));
        break;
      }
      case IA_RUN_FAILED : {
        statusString.append(DmhMessageText.getText("IAManagement_status_RUN_FAILED"));
        break;
      }
      default: {
        statusString.append(DmhMessageText.getText("IAManagement_status_UNAVAILABLE"));
        break;
      }
    }
    if ( loggingOn() ) {
      getAnalysis().log("GetRunStatusString: "+statusString.toString());
    }
    return statusString.toString();
  }

  public boolean loggingOn() {
    // Requires a non-null analysis.
    return this._analysis.iaLoggingOn();
  }
 /**
  * Logs a general information level message.
  */
  void logMsg( String msg ) {
    _msgList.add(msg);
  }

 /**
  * Logs a warning level message.
  */
  void logWarning( String warning ) {
    _warningList.add(warning);
  }

  /**
   * Stores the provided exception as the primary exception, or as the
   * secondary one if a primary is already recorded. Further exceptions are dropped.
   *
   * @param inT The exception state to be recorded
   */
  public void setException( Throwable inT ) {
    ImpactAnalysisException exception = null;
    if ( inT instanceof ImpactAnalysisException ) {
      exception = (ImpactAnalysisException) inT;
    }
    else {
      // Other throwables are wrapped, so both exception slots always hold an
      // ImpactAnalysisException.
      exception = new ImpactAnalysisException(inT);
    }
    if ( _exceptionPrime == null ) {
      // Save a prime (main) exception
      _exceptionPrime = exception;
    }
    else {
      if ( _exceptionSec == null ) {
        // Save a secondary exception
        _exceptionSec = exception;
      }
    }
  }

 /**
  * Sets the run status
  * @param inStatus 	a run status value (IA_RUN_...)
  */
  void setRunStatus( int inStatus ) {
    // No range check is made. Any int is stored, and values outside the run states show as
    // unavailable in getRunStatusString.
    _runStatus = inStatus;
    if ( loggingOn() ) {
      getAnalysis().log("SetRunStatus to "+inStatus);
    }
  }

 /**
  * Returns true if a stop request has been received by the owning analysis.
  *
  * @return	true if a stop has been issued, false otherwise
  */
  public boolean stopRequested() {
    return _analysis.stopRequested();
  }

  /**
   * Logs instance destruction for debugging
   *
   */
  protected void finalize() {
    // The null check comes first because loggingOn dereferences the analysis.
    if (( this._analysis != null )
      && ( loggingOn() )
      && ( this._analysis.getProject() != null ) ) {
      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      WsaaMessage logMsg =
        MsgMgr.dmh9999i("Impact Status for "+String.valueOf(
          this.getAnalysis().getProject().getId())+" is going away now");
      l.log(3,logMsg);
    }
    // <dbug>
    Logger l = LoggerMgr.getLogger("ImpactAnalysisFrame");
    if ( l.isLogged(3)
      && (this.getAnalysis()!=null)
      && (this.getAnalysis().getProject()!=null)
      ) {
      l.log(3,
        MsgMgr.dmh9999i("ImpactStatus for ImpactAnalysis for project id"
          + String.valueOf(this.getAnalysis().getProject().getId())
          + "-"+String.valueOf(this.getAnalysis().getProject().hashCode()) )
          + " is going away now" );
    }
    if ( l.isLogged(3)
      && ( (this.getAnalysis()==null)
      || (this.getAnalysis().getProject()==null) ) ) {
      l.log(3,
        MsgMgr.dmh9999i(
          "ImpactStatus created for unknown ImpactAnalysis is going away now" ));
    }
    // </dbug>
  }

}
