package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/* 
 * A seed asset of an impact analysis project, optionally limited
 * to a statement range.
 */
public class ImpactSeed {
  static final String copyright =
    "Licensed Material - Property of Sample Vendor\n" +
    "5655-D92\n" +
    "(C) Copyright Sample Vendor 2004\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";


  /**
   * The seed's asset. Both constructors also register this seed on it through setSeed, so the
   * asset can reach its seed.
   */
  private ImpactAsset  _asset      = null;

  private ImpactProject  _project = null;

  /**
   * A range bound of 0 means none is set.
   */
  private int _startRange = 0;
  private int _endRange = 0;
  /**
   * Deepest level reached by the last analyze call. Each call resets it to 0 before analyzing.
   */
  private int _levelsAnalyzed = 0;

  protected ImpactSeed( SeedImpactAsset asset , ImpactProject proj ) {
    _asset = asset;
    _project = proj;
    asset.setSeed( this );    
  }

  protected ImpactSeed( SeedImpactAsset asset , ImpactProject proj, int start, int end ) {
    _asset = asset;
    _project = proj;
    _startRange = start;
    _endRange = end;
    asset.setSeed( this );    
  }


  /**
   * Returns the asset that this impact seed represents
   *
   * @return the asset that this impact seed represents
   */
  protected ImpactAsset getAsset () {
    return _asset;
  }


  /**
   * Returns the end range value as an int, or 0 if no end range is provided.
   *
   * <p> Use getStartRange and getEndRange to determine the impact scope.
   *
   * @see getStartRange
   * @return the end range value as an int, or 0 if no end range is provided
   */
  public int getEndRange() {
    return _endRange;
  }


  /** Returns the number of levels that were analyzed during this seed analysis
   *
   *  @return the number of levels that were analyzed during this seed analysis
   */
  private int getLevelsAnalyzed() {
    return _levelsAnalyzed;
  }

  private ImpactProject getProject() {
    return _project;
  }

  /** Returns the start range value as an int, or 0 if no start range is provided.
   *
   * <p> Use getStartRange and getEndRange to determine the impact scope.
   *
   * @see getEndRange
   * @return the start range value as an int, or 0 if no start range is provided
   */
  public int getStartRange() {
    return _startRange;
  }

  void setLevelsAnalyzed( int levelsHit ) {
    _levelsAnalyzed = levelsHit;
  }

  void setEndRange ( int stmtEnd ) {
    _endRange = stmtEnd;
  }

  void setStartRange ( int stmtStart ) {
    _startRange = stmtStart;
  }

  /**
   * Analyzes this seed from its root impact. Throws ImpactAnalysisException when the asset is not
   * a SeedImpactAsset or no longer exists. After a stop request, impacts are saved only if
   * IAConfiguration allows saving interrupted results. Otherwise they are saved once the run
   * finishes.
   */
  protected void analyze() throws DataObjectException, ImpactAnalysisException {
    boolean saveSeedsImpacts = true;
    if ( getProject().loggingOn() ) {
      getProject().getAnalysis().log("AnalyzeSeed: "+getAsset());
    }
    // type narrow the asset type:
    SeedImpactAsset seedAsset = null;
    if ( getAsset() instanceof SeedImpactAsset ) {
      seedAsset = (SeedImpactAsset) getAsset();
    }
    if ( seedAsset != null && seedAsset.exists() ) {
      // set the IA Activity feedback:
      if (( getProject() != null ) &&
          ( getProject().getAnalysis() != null ) ) {
        Date date = new Date();
        StringBuffer statusString = new StringBuffer();
        statusString.append(DmhMessageText.getText(
          "IAManagement_msg_analyzing",
          seedAsset.getType().getName(),seedAsset.deriveIAName(), date.toString() ));
        getProject().getAnalysis().postAsActivity(statusString.toString());
        getProject().getAnalysis().postAsStatus(statusString.toString());
      }
      // level value based on current seed
      int levelNumberBeingAnalyzed = 0;
      this.setLevelsAnalyzed( levelNumberBeingAnalyzed );
      // set the project on the asset if it has none yet:
      if (( getAsset().getContextProject() == null ) ) {
        getAsset().setContextProject(getProject());
      }
      // The project's instance for this data object is the one marked in scope and analyzed below.
      // The cast requires it to be a SeedImpactAsset.
      SeedImpactAsset mySeedAsset =
        (SeedImpactAsset)getProject().getSpecifiedImpactAsset( this.getAsset().getDataObject() );
      mySeedAsset.setInScopeOfAnalysis( true );
      Impact noParentImpact = (Impact) null;
      ImpactType seedType = mySeedAsset.getSeedImpactType();
      List impactsInProcess = null;
      // record the root impact for the seed; analysis starts from it
      Impact rootImpact = getAsset().recordImpact(
        noParentImpact,
        seedType,
        true,
        impactsInProcess);
      try {        
        int startLevel = 1;
        // returns the deepest level reached while analyzing the children
        int analysisDepth = rootImpact.analyzeAsset( startLevel );
        // pick up the deepest level reached:
        if ( analysisDepth > this.getLevelsAnalyzed()) {
          this.setLevelsAnalyzed(analysisDepth);
        }
      }
      catch( ImpactAnalysisException e ) {
        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
        // a failure after a stop request is not reported or rethrown
        if ( ( ! getProject().getAnalysis().stopRequested() ) ) {
          WsaaMessage msg = MsgMgr.dmh5267e( getAsset().toString() , Integer.toString(this.getLevelsAnalyzed()-1));
          l.log(1,msg);
          throw e;
        }
      }
      // This check runs whether or not analyzeAsset threw, so a stop during analysis always ends
      // in this branch.
      if ( getProject().getAnalysis().stopRequested() ) {
        // we're getting here after stopping in the loop...
        saveSeedsImpacts = false;
        StringBuffer statusString = new StringBuffer();
        statusString.append(DmhMessageText.getText(
          "IAManagement_msg_user_terminated",
          seedAsset.getType().getName(),seedAsset.deriveIAName()
        ));
        getProject().getAnalysis().postAsStatus(statusString.toString());
        getProject().getAnalysis().postAsActivity(statusString.toString());

        // The level reported is one less than the stored depth, as in the completion log below. A
        // depth of 4 is shown as 3.
        WsaaMessage statusMsg = MsgMgr.dmh5427w( String.valueOf(this.getLevelsAnalyzed()-1) , seedAsset.deriveIAName(), seedAsset.getType().getName());
        // send to the Activity log
        getProject().logWarningActivity(statusMsg);
        // log it too
        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
        l.log(2,statusMsg);
        if (IAConfiguration.saveInterruptedResults()) {
          getProject().saveImpactsToAnalysis();

        }
      } else {
        // if the levels analyzed exceeded the # levels requested then we
        // have to assume it was a levels-limit parameter:
        if ( ( this.getLevelsAnalyzed() > getProject().getAnalysis().levelsRequested() ) ) {
          // tell the user that analysis stopped at a specified level:
          StringBuffer statusString = new StringBuffer();
          statusString.append(DmhMessageText.getText(
            "IAManagement_msg_level_terminated",
            String.valueOf(getProject().getAnalysis().levelsRequested()),
            seedAsset.getType().getName(),
            seedAsset.deriveIAName()
          ));
          getProject().getAnalysis().postAsStatus(statusString.toString());
          getProject().getAnalysis().postAsActivity(statusString.toString());

          Logger l = LoggerMgr.getLogger("ImpactAnalysis");
          WsaaMessage msg = MsgMgr.dmh5269e( getAsset().toString() );
          l.log(2,msg);
        } else if ( getProject().loggingOn() ) {
          getProject().getAnalysis().log(" Analysis of seed complete in " +
                 String.valueOf(this.getLevelsAnalyzed()-1) +
                 " levels (" + getAsset() + ")");
        }
        // save the impacts recorded for this seed
        if (saveSeedsImpacts)
          getProject().saveImpactsToAnalysis();
      }
    }
    else if ( seedAsset == null ) {
      // Seed asset is not valid for analysis
      WsaaMessage msg = MsgMgr.dmh5271e( getAsset().toString() , getAsset().getType().toString() );
      // The message goes either to the analysis log or to the ImpactAnalysis logger, not both. The
      // exception is thrown either way.
      if ( getProject().loggingOn() ) {
        getProject().getAnalysis().log(" Asset Type cannot serve as a seed yet: " +
                 getAsset().getType() + " (" + getAsset() + ")");
      }
      else {
        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
        l.log(2,msg);
      }
      throw new ImpactAnalysisException(msg);

    } else {
      // the seed asset no longer exists
      WsaaMessage msg = MsgMgr.dmh5380e( getAsset().getType().toString() ,  getAsset().getKey().toString() );
	    if ( getProject().loggingOn() ) {
	      getProject().getAnalysis().log(" Seed asset no longer exists: " +
               getAsset().getType() + " (" + getAsset().getKey() + ")");
      }
      else {
        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
        l.log(2,msg);
      }
      throw new ImpactAnalysisException(msg);

    }
  }

  /**
   * Overloads rather than overrides equals(Object), so it is used only where the argument's static
   * type is ImpactSeed. Seeds match on asset and on both range bounds. otherSeed must not be null.
   */
  protected boolean equals( ImpactSeed otherSeed ) {
    boolean equals = false;

    // compare the asset & item pointed to, look for identity
    ImpactAsset thisAsset = this.getAsset();

    ImpactAsset otherAsset = otherSeed.getAsset();

    if ( thisAsset.equals(otherAsset)
      && this.getStartRange() == otherSeed.getStartRange()
      && this.getEndRange() == otherSeed.getEndRange() ) {
      equals = true;
    }
    return equals;
  }

  protected boolean saveUpdates() throws ImpactAnalysisException {
    boolean success = false;
    // A negative id is sent as 0, so the WHERE clause then matches rows stored with 0.
    int id1 = getAsset().getKey().getIntId(1,0);
    if ( id1 < 0 ) {
      id1 = 0;
    }
    int id2 = getAsset().getKey().getIntId(2,0);
    if ( id2 < 0 ) {
      id2 = 0;
    }
    AssetType aType = getAsset().getType();
    int assetTypeId = AssetType.UNKNOWN_TYPE.getId();
    String assetTypeString = AssetType.UNKNOWN_TYPE.getLabel();
    if ( aType != null ) {
      assetTypeId = aType.id;
      assetTypeString = aType.getLabel();
    }
    // A File seed, with or without a range, is stored under the Statement type (ImpactProject.saveSeed).
    // The lookup falls back to the unknown type id if Statement is not defined.
    if ( assetTypeString.equals("File") ) {
      assetTypeId = AssetType.lookup("Statement",AssetType.UNKNOWN_TYPE).id;
    }
    // Order must follow the placeholders: project, type, both ids, range start, range end.
    Object parms[] = {
      new Integer( getProject().getId() ),
      new Integer( assetTypeId ),
      new Integer( id1 ),
      new Integer( id2 ),
      new Integer( getStartRange() ),
      new Integer( getEndRange() )};
    String sql = "UPDATE $(SCHEMA).dmh_change_focus "
        + "SET expand_flag = 'T' "
        + "WHERE project_id = ? "
        + "AND cmpnt_type_id = ? "
        + "AND related_id_1 = ? "
        + "AND related_id_2 = ? "
        + "AND range_start_line = ? "
        + "AND range_end_line = ?";

    // <dbug>
    Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
    if (fl.isLogged(3) )
      fl.log(3,MsgMgr.dmh9999i("Save updated seed in DMH_CHANGE_FOCUS row for project: " + getProject()));
    // </dbug>
    try {
      // The update is committed at once. On failure it is rolled back and rethrown, so the method
      // either returns true or throws, never returns false.
      DmhDatabase.executeReusableUpdate(sql,  parms );
      DmhDatabase.commit();
      success = true;
      //<dbug>
      if (fl.isLogged(3) )
        fl.log(3,MsgMgr.dmh9999i("Save updated seed in DMH_CHANGE_FOCUS Commit on project " + getProject()));
      //</dbug>
    }
    catch ( DmhException e ) {
      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      WsaaMessage logMsg =
        MsgMgr.dmh5272e( Integer.toString(getProject().getId()) , sql );
      l.log(1,logMsg);
      DmhDatabase.rollback();
      //<dbug>
      if (fl.isLogged(3) )
        fl.log(3,MsgMgr.dmh9999i("Save updated seed in DMH_CHANGE_FOCUS Rollback on projectId " + getProject()));
      //</dbug>
      // report the cause and rethrow it as an analysis exception:
      WsaaMessage excMsg = null;
      // SQL failures report their error code and SQLState. Any other cause reports its message.
      if ( e.getSourceException() instanceof SQLException ) {
        SQLException sqlExc = (SQLException) e.getSourceException();
        int sqlCode = sqlExc.getErrorCode();
        String sqlState = sqlExc.getSQLState();
        excMsg = MsgMgr.dmh5264e( Integer.toString( sqlCode ) ,  sqlState );
      }
      else {
        excMsg = MsgMgr.dmh5266e( e.getMessage() );
      }
      l.log(1,excMsg);
      throw new ImpactAnalysisException(excMsg, e);
    }
    if ( getProject().loggingOn() ) {
      getProject().getAnalysis().log("Impact Analysis Seed updated: Project_Id=" +
               String.valueOf(getProject().getId()));
    }
    return success;
  }

}
