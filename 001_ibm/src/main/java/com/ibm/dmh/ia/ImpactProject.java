/*
 * Manages one impact-analysis project stored as a dmh_change_project row keyed by an integer
 * project id. Its seeds and scopes are dmh_change_focus rows (confirm_flag 'T' and 'S'), and its
 * results are dmh_change_impact rows. Static methods create and delete the project row; an
 * instance loads name, description and impact level on demand, writes seeds and scopes, and runs
 * analyze(). analyze() clears old impacts, resets the impact id counter, loads the seeds, analyzes
 * each one and commits after each seed. During a run, other analysis classes fill lazily created
 * in-memory collections of assets, impacts and aliases through addImpact, addAlias and
 * getSpecifiedImpactAsset, and analyze() drops them in its finally block. Most writes commit at
 * once and, on failure, roll back and throw ImpactAnalysisException; setAnalysis must precede
 * analyze() and saveImpactsToAnalysis(), which call getAnalysis() without a null check.
 */
package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.ObjectType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhThreadInfo;
import com.ibm.dmh.util.DmhThreadResourceManager;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.ejb.DuplicateKeyException;

/**
 *  ImpactProject is a class that represents the impact analysis of a change to
 *  a given set of assets.  All definition data and results are encapsulated by 
 *  this class and stored in the database.
 *  Persistence is by the unique system-generated integer project id.
 */
public class ImpactProject
{

    static final String copyright =
        "Licensed Material - Property of Example Corp\n"
            + "5655-D92\n"
            + "(C) Copyright Example Corp. 2004\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n"
            + "deposited with the U.S. Copyright Office.";
    /**
     * Value of confirm_flag that marks a dmh_change_focus row as a seed; getSeeds, both hasSeed
     * variants, resetSeeds and clearAnalysisSeeds filter on it, and _FocusInfos labels such rows
     * "Seed" and flags them as needing analysis.
     */
    private static final String IA_SEED = "T";
    /**
     * Value of confirm_flag that marks a dmh_change_focus row as a scope; getScopes,
     * hasScopeAssets, saveScope and clearAnalysisScopes select or write rows with it, and
     * _FocusInfos labels every non-seed row "Scope".
     */
    private static final String IA_SCOPE = "S";

    /**
     * Create a project.
     */
    static synchronized int create(String inName, String inDescription) throws ImpactAnalysisException
    {
        // Stays 0 when the name check below finds a clash, and that 0 is returned without any
        // insert, so a result of 0 means no project row was created.
        int iProjId = 0;
        // A null name becomes the empty string, so the uniqueness check, the byte truncation and
        // the insert all receive a non-null value.
        String newName = inName;
        if (newName == null)
            newName = "";
        // verify unique Name for user
        if (ImpactMngr.existsIANameForUser(newName))
        {
          return iProjId;
        }

        // The candidate id is one past the highest existing project_id. It is only a starting
        // point, because another writer can insert that id before this insert runs; the retry loop
        // below handles that case.
        StringBuffer maxSql = new StringBuffer();
        maxSql.append("SELECT max(project_id)+1 FROM $(SCHEMA).dmh_change_project");
        iProjId = DmhDatabase.querySingleInt(maxSql.toString(), 0);
        // Math.max lifts the first candidate to at least 1 whatever the query returns for an empty
        // table. Example: a highest id of 41 gives candidate 42, and the loop can then try ids 42
        // through 57.
        int origProjId = Math.max(iProjId, 1);
        Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
        // A null description is stored as the empty string, like the name above.
        String newDesc = inDescription;
        if (newDesc == null)
            newDesc = "";

        // Names are cut to 64 bytes and descriptions to 256 bytes in the configured database
        // encoding (UTF-8 if none is set). Bytes are counted rather than characters, so multi-byte
        // text still fits its column. If the encoding is not supported, the error is logged and
        // the value whose truncation failed goes to the insert at full length.
        try
        {
            newName = StringUtils.truncateBytes(newName, 64, 
                ConfigMgr.get("Common.Database.encoding", "UTF-8"));
            newDesc = StringUtils.truncateBytes(newDesc, 256, 
                ConfigMgr.get("Common.Database.encoding", "UTF-8"));        	
        }
        catch (UnsupportedEncodingException e)
        {            
            fl.logErr(2, e);
        }
        
        // Create time and user come from the database (CURRENT TIMESTAMP and the first 8
        // characters of USER), so only id, project type, name and description are bound as
        // parameters.
        StringBuffer sql = new StringBuffer();
        sql
            .append("INSERT INTO $(SCHEMA).dmh_change_project")
            .append(" (project_id, project_type_id, create_timestamp, create_user_id, name, description)")
            .append(" VALUES(?, ?, CURRENT TIMESTAMP, SUBSTR(USER, 1, 8), ?, ?)");
        // tryAgain controls the retry loop, attempt counts the duplicate-key failures so far, and
        // dmhException holds the failure that ended the loop, if any.
        boolean tryAgain = true;
        int attempt = 0;
        DmhException dmhException = null;
        
		// At most 16 inserts are issued (attempt 0 through 15), each with the next id above the
		// first candidate. synchronized on the method serializes callers inside this process only,
		// so a duplicate key from another writer is still possible and is handled by retrying.
		while ((tryAgain) && (attempt <= 15))
		{
			// Example: base 42 with two earlier duplicate-key failures gives id 44.
			iProjId = origProjId + attempt;
			Object[] parms = { 
				new Integer(iProjId),
				new Integer(ImpactMngr.IA_PROJECT_TYPE), 
				newName, 
				newDesc
			};

            try
            {
                // A successful insert is committed at once and ends the loop. The two log blocks
                // differ only in which logger receives the message.
                DmhDatabase.executeReusableUpdate(sql.toString(), parms);
                DmhDatabase.commit();
                tryAgain = false;
                if (fl.isLogged(3))
                    fl.log(3, MsgMgr.dmh9999i("Insert/Commit DMH_CHANGE_PROJECT row for project: Id=" + String.valueOf(iProjId) + " Name=" + newName + " on " + Thread.currentThread().toString()));                    
                if (l.isLogged(3))
                {
                	StringBuffer infoMsg = new StringBuffer();
                	infoMsg.append("Insert/Commit DMH_CHANGE_PROJECT row for project: Id=")
                		.append(String.valueOf(iProjId))
                		.append(" Name=").append(newName);                                
                	WsaaMessage logMsg = MsgMgr.dmh9999i(infoMsg.toString());
                	l.log(3, logMsg);
                }
            }
            catch (DmhException e)
            {
            	// The loop stops by default; only a duplicate-key failure below with attempts left
            	// turns it back on.
            	tryAgain = false;
                if (e.getSourceException() instanceof SQLException)
                {
                    SQLException sqlExc = (SQLException)e.getSourceException();
                    int sqlCode = sqlExc.getErrorCode();
                    
                    // The code treats error code -803 as a duplicate key. It is retried with the
                    // next id while attempt is below 15; on the last attempt it becomes the stored
                    // failure instead.
                    if (sqlCode == -803 && attempt < 15) //duplicate key
                    {
                    	attempt++;
                        tryAgain = true;                       
                    }
                    else
                    {
                    	dmhException = e;                    
                    }
                }
                else
                {
                  // A source exception that is not an SQLException is retried only when it is an
                  // EJB DuplicateKeyException; anything else is stored as the failure.
                  if (e.getSourceException() instanceof DuplicateKeyException && attempt < 15)  //duplicate
                  {
                    attempt++;
                    tryAgain = true;
                  }
                  else
                  { 
                   dmhException = e;
                  }
                }
            }
            

        }
        // After a success, attempt equals the number of duplicate-key failures, so attempt + 1 is
        // the number of inserts issued. Example: two duplicates and then a success logs 3.
        if (fl.isLogged(2) && (attempt >= 1))
            fl.log(2, MsgMgr.dmh9999i("Multiple attempts(" + (attempt + 1) + ") were needed to get the projectId " + iProjId + " Name=" + newName + ": " + Thread.currentThread().toString()));    		
		
		
        // The loop ended on a non-retryable error or on the sixteenth duplicate. The failed
        // statement is logged, the transaction rolled back, and the error rethrown: SQL errors
        // report their error code and SQLState, other errors their message.
        if (dmhException != null)
        {
            WsaaMessage logMsg = MsgMgr.dmh5263e(sql.toString());
            l.log(1, logMsg);
            DmhDatabase.rollback();
            if (fl.isLogged(2))
                fl.log(2, MsgMgr.dmh9999i("Insert DMH_CHANGE_PROJECT Rollback on projectId " + iProjId + " Name=" + newName + ": " + Thread.currentThread().toString()));

            WsaaMessage excMsg = null;
            if (dmhException.getSourceException() instanceof SQLException)
            {
                SQLException sqlExc = (SQLException)dmhException.getSourceException();
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();                
                excMsg = MsgMgr.dmh5264e(Integer.toString(sqlCode), sqlState);
            }
            else
            {
                excMsg = MsgMgr.dmh5265e(dmhException.getMessage());
            }
            l.log(1, excMsg);
            throw new ImpactAnalysisException(excMsg, dmhException);
        }
        // Returns the id that was actually inserted, which is larger than the first candidate when
        // retries were needed.
        return iProjId;
    }

    /**
     * Delete a project.
     */
    static boolean delete(int projId) throws ImpactAnalysisException
    {
        // Throws before any SQL runs when the project is being analyzed or waits in the queue, so
        // an active analysis keeps its project row.
        if (ImpactMngr.analysisIsRunning(projId) || ImpactMngr.analysisIsQueued(projId))
        {
        	throw new ImpactAnalysisException(MsgMgr.dmh5277e("Analysis_RUNNING", String.valueOf(projId)));
        }

        Object[] parms = { new Integer(projId)};
        StringBuffer sql = new StringBuffer();
        // Only the dmh_change_project row is deleted; this method issues no statement against the
        // project's dmh_change_focus, dmh_change_impact or dmh_activity_log rows.
        sql.append("DELETE FROM $(SCHEMA).dmh_change_project").append(" WHERE project_id = ?");
        Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
        if (fl.isLogged(3))
            fl.log(3, MsgMgr.dmh9999i("Delete DMH_CHANGE_PROJECT row for project: Id=" + String.valueOf(projId) + ": " + Thread.currentThread().toString()));
        try
        {
            DmhDatabase.executeReusableUpdate(sql.toString(), parms);
            DmhDatabase.commit();
            
            if (fl.isLogged(3))
                fl.log(3, MsgMgr.dmh9999i("Delete DMH_CHANGE_PROJECT Commit on projectId " + projId + ": " + Thread.currentThread().toString()));
        }
        catch (DmhException e)
        {
        	Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            WsaaMessage logMsg = MsgMgr.dmh5276e(sql.toString());
            l.log(1, logMsg);
            // The delete is rolled back before the error is built. SQL failures report error code
            // and SQLState; other failures report their message together with the project id.
            DmhDatabase.rollback();
            if (fl.isLogged(3))
                fl.log(3, MsgMgr.dmh9999i("Delete DMH_CHANGE_PROJECT Rollback on projectId " + projId + ": " + Thread.currentThread().toString()));

            WsaaMessage excMsg = null;
            if (e.getSourceException() instanceof SQLException)
            {
                SQLException sqlExc = (SQLException)e.getSourceException();
                int sqlCode = sqlExc.getErrorCode();
                String sqlState = sqlExc.getSQLState();                
                excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
                l.log(1, excMsg);
            }
            else
            {            	
                excMsg = MsgMgr.dmh5277e(e.getMessage(), String.valueOf(projId));
                l.log(1, excMsg);
            }
            
			throw new ImpactAnalysisException(excMsg, e);
        }
        
        // Reaching this point means the delete committed. The update count is not checked, so true
        // is returned even when no row had this id.
        boolean success = true;
        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
    	WsaaMessage logMsg = MsgMgr.dmh9999i("Deleted DMH_CHANGE_PROJECT row for project: Id=" + String.valueOf(projId));
        l.log(3, logMsg);
        
        return success;
    }

    /**
     * Determines if the given IA name already exists by this user
     */
    static boolean existsNameForUser(String iaName)
    {
        // The name is normalized the way create stores it (null becomes empty, then cut to 64
        // bytes), so a long name is compared against its stored, truncated form.
        String newName = iaName;
        if (iaName == null)
            newName = "";
        try
        {
            newName = StringUtils.truncateBytes(newName, 64, 
                ConfigMgr.get("Common.Database.encoding", "UTF-8"));        	
        }
        catch (UnsupportedEncodingException e)
        {
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");            
            fl.logErr(2, e);
        }
        
        StringBuffer sql = new StringBuffer();
        // Only rows created by the current database user count; the user is matched on the first 8
        // characters of USER, the same expression create writes into create_user_id.
        sql.append("SELECT count(*) FROM $(SCHEMA).dmh_change_project")
        	.append(" WHERE name = ? AND create_user_id = SUBSTR(USER, 1, 8) ");
        int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), new Object[] { newName });
        boolean exists = false;
        if (count > 0)
            exists = true;
        return exists;
    }

    /**
     * Derive the IA description from the given seed asset.
     */
    static String deriveDescription(ImpactAsset asset)
    {
        // Assets that are not SeedImpactAsset yield the empty string, never null.
        String desc = "";
        if (asset instanceof SeedImpactAsset)
        {
            SeedImpactAsset seedAsset = (SeedImpactAsset)asset;
            desc = seedAsset.deriveIADesc();
        }
        return desc;
    }

    /**
     * Derive the IA name from the given seed asset.
     */
    static String deriveName(ImpactAsset asset)
    {
        // As with the description, a non-seed asset gives the empty string.
        String name = "";
        if (asset instanceof SeedImpactAsset)
        {
            SeedImpactAsset seedAsset = (SeedImpactAsset)asset;
            name = seedAsset.deriveIAName(); 
        }
    	return name;
    }



    static final String projectNameFromAssetParts(String name1, String name2)
    {
        // Joins the trimmed parts with a colon and drops a blank second part. Examples: (" PGM1 ",
        // "SEC") gives "PGM1:SEC", ("A", "  ") gives "A", and (null, "X") gives ":X".
        String pName = "";
        if (name1 != null)
            pName = name1.trim();
        if (name2 != null && name2.trim().length() != 0)
            pName = pName + ":" + name2.trim();
        return pName;
    }

    static final String projectDescFromAssetParts(
        String type1,
        String name1,
        String type2,
        String name2)
    {
        // The localized starter text receives the trimmed first type. Each non-blank part is then
        // appended: " name1", ", type2" and " name2". Example: ("T1", "N1", null, "N2") gives the
        // starter followed by " N1 N2".
        if (type1 == null) type1 = "";
        String starter = DmhMessageText.getText("iAManagement_derived_description_start", type1.trim());
        
        if (name1 != null && name1.trim().length() != 0)
            starter = starter + " " + name1.trim();
        if (type2 != null && type2.trim().length() != 0)
            starter = starter + ", " + type2.trim();
        if (name2 != null && name2.trim().length() != 0)
            starter = starter + " " + name2.trim();
        return starter;
    }

	/**
	 * Primary key of the dmh_change_project row. It is set once by the constructor and bound as
	 * project_id in every query of this class and its inner classes.
	 */
	int _projId = 0;
	/**
	 * The empty string means "not loaded yet": getName queries the row while the value is empty,
	 * so a project whose stored name is empty is queried again on each call.
	 */
	private String _name = "";
	/**
	 * Same rule as _name: getDescription reloads while this is empty.
	 */
	private String _description = "";
	/**
	 * -1 means "not loaded"; getImpactLevel queries the row while the value is below 0.
	 */
	private int _impactLevel = -1;
	/**
	 * Impacts collected during the current run, keyed per asset. The collection is created on
	 * first use and set to null again by resetProjectsImpacts.
	 */
	private _ProjectImpacts _projectsImpacts = null;
	/**
	 * Last impact id handed out by getNextImpactId; resetImpactId sets it back to 0 at the start
	 * of analyze().
	 */
	private int _lastImpactId = 0;
	/**
	 * Aliases collected during the current run; created on first use and dropped by
	 * resetProjectsAliases.
	 */
	private _ProjectAliases _projectsAliases = null;
	/**
	 * Cache of every asset resolved during the current run, keyed by data object; created on first
	 * use and dropped by resetProjectsAssets.
	 */
	private _ProjectAssets _projectsAssets = null;
	/**
	 * Total number of findImpactAsset look-ups across all _ProjectAssets collections of this
	 * instance. Nothing resets it, so it keeps counting across every analysis this instance runs;
	 * it also drives the periodic garbage collection in findImpactAsset.
	 */
	int _projectTouches = 0;
	/**
	 * Scope assets loaded from the project's scope rows; built by getExplicitScopeAssets.
	 */
	private _ProjectAssets _explicitScopeAssets = null;
	/**
	 * Assets derived from the explicit scopes; built by getImplicitScopingAssets.
	 */
	private _ProjectAssets _implicitScopingAssets = null;
	/**
	 * Impacts found outside the analysis scope; kept apart from _projectsImpacts and saved after
	 * them.
	 */
	private _ProjectImpacts _outOfScopeImpacts = null;
	/**
	 * The running analysis. It is null until setAnalysis is called, and loggingOn() and save()
	 * treat null as "no analysis".
	 */
	private ImpactAnalysis _analysis = null;
	/**
	 * Number of pending writes counted by commitConditionally(true); reset to 0 after each
	 * successful commit.
	 */
	private int _uncommittedDatabaseCount = 0;
	/**
	 * Assets the GUI treats as selected. They are first filled from the saved seeds and then
	 * changed only in memory by selectAsset and unselectAsset.
	 */
	private List _selectedAssets = null;

	/**
	 *  ImpactProject is constructed with a project Id that references an existing row in Db2.
	 *  Use save() to update the database row with this object's information.
	 */
	public ImpactProject(int projId)
	{
		// No database access happens here: the row is assumed to exist, and name, description and
		// impact level are loaded on first request.
		_projId = projId;
        Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
        if (fl.isLogged(4))
            fl.log(4, MsgMgr.dmh9999i("ImpactProject created for projectId " + this));		
	}


	/**
	* Constructs a new impact from the given impact info, adds the impact to the analysis,
	* and then returns it.
	*/
	Impact addImpact(Impact.ImpactInfo impactInfo)
	{
		// A positive id carried by the info is kept; otherwise the next counter value is assigned,
		// which is unique only because analyze() calls resetImpactId before any seed runs.
		Impact newImpact = impactInfo.createImpact();
		if (newImpact.getImpactId() <= 0)
			newImpact.setImpactId(getNextImpactId());

        // Stored under the asset's next numbered key in the in-scope collection, where
        // findSimilarImpactOnAsset and saveImpactsToAnalysis can find it.
        getProjectsImpacts().addImpact(newImpact);
        if (loggingOn())
            getAnalysis().log("  ImpactProject.addedImpact from info: " + newImpact.toString());
		return newImpact;
	}


	/**
	 * Add an out of scope new Impact.
	 */
	Impact addImpactOutOfScope(Impact.ImpactInfo impactInfo)
	{
		// Uses the same counter as addImpact, so in-scope and out-of-scope impacts of one run
		// never share an id.
		Impact newImpact = impactInfo.createImpact();
		if (newImpact.getImpactId() <= 0)
			newImpact.setImpactId(getNextImpactId());
		getOutOfScopeImpacts().addImpact(newImpact);
        if (loggingOn())
            getAnalysis().log("  ImpactProject.addedOutOfScopeImpact from info: " + newImpact.toString());
        
		return newImpact;
	}

	/**
	* Resets the expand flag of this project's seeds in DMH_CHANGE_FOCUS to 'F'.
	*/
	private boolean resetSeeds() throws ImpactAnalysisException
	{
		// Sets expand_flag of every seed row back to 'F', the value saveSeed gives a newly
		// inserted or changed seed; scope rows are left as they are.
		boolean success = false;
		Object[] parms = {new Integer(_projId), IA_SEED };
		StringBuffer sql = new StringBuffer();
		sql
			.append("UPDATE $(SCHEMA).dmh_change_focus cf")
			.append(" SET expand_flag='F'")
			.append(" WHERE cf.project_id = ?")
			.append(" AND cf.confirm_flag = ?");
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("Reset seed's expand_flag in DMH_CHANGE_FOCUS row for project: " + this + " to 'F'"));
		try
		{
			// The update commits at once, independent of other pending work on this thread.
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
			DmhDatabase.commit();		
			success = true;
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Reset seed's expand_flag in DMH_CHANGE_FOCUS Commit on project " + this + "'s thread"));
		}
		catch (DmhException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5284e(String.valueOf(getId()), sql.toString());
			l.log(1, logMsg);
			DmhDatabase.rollback();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Reset seed's expand_flag in DMH_CHANGE_FOCUS Rollback on project " + this + "'s thread"));
			
			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(1, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5285e(e.getMessage());
				l.log(1, excMsg);
			}
				throw new ImpactAnalysisException(excMsg, e);
			}
		if (loggingOn())
		{
			getAnalysis().log("Reset seed's expand_flag in DMH_CHANGE_FOCUS row for project: Id="
				+ String.valueOf(_projId) + " to 'F'");
		}
		// Returns true or throws; the false initial value is never returned.
		return success;
	}

	/**
	 * Saves the given asset as a scope of this project, unless it is already one.
	 * @return success.
	 */
	boolean saveScope(ImpactAsset asset) throws ImpactAnalysisException
	{
		// The duplicate check rebuilds the scope list from the database through getScopes and
		// compares with ImpactAsset.equals, so each call costs one query plus one asset
		// construction per existing scope.
		boolean success = false;
		Iterator existingScopeI = getScopes().iterator();
		ImpactAsset existingScope = null;

		boolean found = false;

		while (existingScopeI.hasNext() && !found && existingScope == null)
		{
			ImpactAsset thisAsset = (ImpactAsset)existingScopeI.next();
			if (thisAsset.equals(asset))
			{
				found = true;
			}
		}

		if (!found) // will not try to add a duplicate
		{
			int toolId = ImpactMngr.IA_TOOL_ID;
			// The key parts come from getIntId with 0 as the second argument; negative results are
			// stored as 0.
			int id1 = asset.getKey().getIntId(1, 0);
			if (id1 < 0)
				id1 = 0;
			int id2 = asset.getKey().getIntId(2, 0);
			if (id2 < 0)
				id2 = 0;

			StringBuffer sql = new StringBuffer();
			// Scope rows are written without range columns and with expand_flag 'F'.
			sql
				.append("INSERT INTO $(SCHEMA).dmh_change_focus")
				.append(" (project_id, cmpnt_type_id")
				.append(", related_id_1, related_id_2")
				.append(", confirm_flag, expand_flag")
				.append(", create_timestamp, create_tool_id")
				.append(", create_user_id)")
				.append(" VALUES")
				.append(" (?, ?, ?, ?, ?, 'F', CURRENT TIMESTAMP, ?, SUBSTR(USER, 1, 8) )");

			Object[] parms = null;
			parms = new Object[] {
				new Integer(getId()),
				asset.getType().getId(),
				new Integer(id1),
				new Integer(id2),
				IA_SCOPE, 
				new Integer(toolId)
			};

			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Insert into DMH_CHANGE_FOCUS row for scope: asset=" + asset + " for project: " + this));
			try
			{
				DmhDatabase.executeReusableUpdate(sql.toString(), parms);
				DmhDatabase.commit();
				if (fl.isLogged(3))
					fl.log(3, MsgMgr.dmh9999i("Insert into DMH_CHANGE_FOCUS Commit on project " + this + "'s thread"));
				if (loggingOn())
				{
					getAnalysis().log("Insert into DMH_CHANGE_FOCUS row for scope: asset=" + asset);
				}
				// After the focus row commits, save() updates the project's timestamp, user and
				// impact level and commits again; its result becomes this method's result. If
				// save() fails, the scope row stays committed.
				success = save();
			}
			catch (DmhException e)
			{
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				WsaaMessage logMsg = MsgMgr.dmh5278e(sql.toString());
				l.log(1, logMsg);
				DmhDatabase.rollback();
				if (fl.isLogged(3))
					fl.log(3, MsgMgr.dmh9999i("Insert into DMH_CHANGE_FOCUS Rollback on project " + this + "'s thread"));
				
				WsaaMessage excMsg = null;
				if (e.getSourceException() instanceof SQLException)
				{
					SQLException sqlExc = (SQLException)e.getSourceException();
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();                
					excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
					l.log(1, excMsg);
				}
				else
				{
					excMsg = MsgMgr.dmh5279e(e.getMessage());
					l.log(1, excMsg);
				}
					throw new ImpactAnalysisException(excMsg, e);
				}
			}
		// False when the asset was already a scope and nothing was written.
		return success;
	}

	/**
	 * Save an the seed for an impact analysis.
	 */
	boolean saveSeed(ImpactAsset seedAsset, boolean lastSeed) throws ImpactAnalysisException
	{
		// Delegates with range 0 to 0, the range that seeds saved without statement lines get.
		return saveSeed(seedAsset, lastSeed, 0, 0);
	}

	
	/**
	 * Save an the seed for an impact analysis.
	 */
	boolean saveSeed(ImpactAsset asset, boolean lastSeed, int startRange, int endRange) throws ImpactAnalysisException
	{
		boolean success = false;
		// Only SeedImpactAsset instances can be seeds; any other asset is rejected before any
		// database access.
		if (!(asset instanceof SeedImpactAsset))
		{
        	Logger l = LoggerMgr.getLogger("ImpactAnalysis");
        	WsaaMessage errorMsg = MsgMgr.dmh9999i(
                "asset type is not a supported seed type: " + asset.toString());
            l.log(2, errorMsg);
            throw new ImpactAnalysisException(errorMsg);
		}

		AssetType aType = asset.getType();
		// A null asset type falls back to UNKNOWN_TYPE's id and label, which then feed the checks
		// and the row below.
		int origAssetTypeId = AssetType.UNKNOWN_TYPE.getId();
		int newAssetTypeId = origAssetTypeId;
		String assetTypeString = AssetType.UNKNOWN_TYPE.getLabel();

		if (aType != null)
		{
			origAssetTypeId = aType.id;
			newAssetTypeId = origAssetTypeId;
			assetTypeString = aType.getLabel();
		}

		// A File seed is stored under the Statement type id; getSeeds maps Statement back to File
		// when reading, so callers see the original type again.
		if (assetTypeString.equals("File")) //then change cmpntType
		{
			newAssetTypeId = AssetType.lookup("Statement", AssetType.UNKNOWN_TYPE).getId();
			if (loggingOn())
			{
				getAnalysis().log("Change File assetType to Statement cmpntType");
			}
			
			else
			{
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
	        	WsaaMessage logMsg = MsgMgr.dmh9999i("Change File assetType to Statement cmpntType ");       	
	            l.log(3, logMsg);            
			}
		}
		// The existence checks use the stored (possibly remapped) type id and look only at seed
		// rows with that key.
		boolean found = hasSeed(asset, newAssetTypeId);
		// Three outcomes: no seed row with this key means insert, a row with a different range
		// means update, and a row with the same range means no write at all, in which case success
		// stays false.
		boolean needUpdate = false;
		if (found)
		{
			boolean withSameRange = hasSeed(asset, newAssetTypeId, startRange, endRange);
			needUpdate = !withSameRange;
		}

		if (!found || needUpdate)
		{
			int toolId = ImpactMngr.IA_TOOL_ID;
			int id1 = asset.getKey().getIntId(1, 0);
			if (id1 < 0)
				id1 = 0;
			int id2 = asset.getKey().getIntId(2, 0);
			if (id2 < 0)
				id2 = 0;

			Object[] parms = null;
			StringBuffer sql = new StringBuffer();
			// The WHERE clause accepts either the original or the remapped type id, so a row
			// stored under either one is found, and the SET rewrites it to the remapped id.
			if (needUpdate)
			{
				sql
					.append("UPDATE $(SCHEMA).dmh_change_focus")
					.append(" SET create_timestamp = CURRENT TIMESTAMP")
					.append(", range_start_line=?")
					.append(", range_end_line=?")
					.append(", expand_flag='F'")
					.append(", create_user_id = SUBSTR(USER, 1, 8)")
					.append(", cmpnt_type_id = ?")
					.append(" WHERE project_id = ?")
					.append(" AND (cmpnt_type_id = ? OR cmpnt_type_id = ?)")
					.append(" AND related_id_1 = ?")
					.append(" AND related_id_2 = ?")
					.append(" AND confirm_flag = ?");

				// Parameter order follows the placeholders: two range values and the new type id
				// for SET, then project id, original and new type id for the OR test, the two key
				// parts, and the seed flag.
				parms =
					new Object[] {
						new Integer(startRange),
						new Integer(endRange),
						new Integer(newAssetTypeId),
						new Integer(getId()),
						new Integer(origAssetTypeId),
						new Integer(newAssetTypeId),
						new Integer(id1),
						new Integer(id2),
						IA_SEED };
			}
			else
			{
				// A new seed row starts with expand_flag 'F' and carries the range and the tool
				// id.
				sql
					.append("INSERT INTO $(SCHEMA).dmh_change_focus")
					.append(" (project_id, cmpnt_type_id")
					.append(", related_id_1, related_id_2")
					.append(", range_start_line, range_end_line")
					.append(", confirm_flag, expand_flag")
					.append(", create_timestamp, create_tool_id")
					.append(", create_user_id)")
					.append(" VALUES")
					.append(" (?, ?, ?, ?, ?, ?")
					.append(", ?, 'F', CURRENT TIMESTAMP, ?, SUBSTR(USER, 1, 8) )");

				parms =
					new Object[] {
						new Integer(getId()),
						new Integer(newAssetTypeId),
						new Integer(id1),
						new Integer(id2),
						new Integer(startRange),
						new Integer(endRange),
						IA_SEED, 
						new Integer(toolId)
					};
			}
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Seed saved into DMH_CHANGE_FOCUS row for seed: asset=" + asset + " for project: " + this));
			try
			{
				// Commits only when lastSeed is true, so a run of saveSeed calls ends up in one
				// transaction. A failure in any call rolls back every seed write still pending
				// from that run.
				DmhDatabase.executeReusableUpdate(sql.toString(), parms);
				if (lastSeed)
				{
					DmhDatabase.commit();
					if (fl.isLogged(3))
						fl.log(3, MsgMgr.dmh9999i("Seed saved into DMH_CHANGE_FOCUS Commit on project " + this + "'s thread"));
				}
				if (loggingOn())
				{
					getAnalysis().log(
						"Project seed added: origTypeId="
							+ String.valueOf(origAssetTypeId)
							+ " newTypeId="
							+ String.valueOf(newAssetTypeId)
							+ " start="
							+ String.valueOf(startRange)
							+ " end="
							+ String.valueOf(endRange));
					getAnalysis().log(
                        "Insert/Update into DMH_CHANGE_FOCUS row for seed: asset="
							+ asset);
				}
                else
                {
                    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
                    WsaaMessage logMsg = MsgMgr.dmh9999i(
                        "Project seed added: origTypeId="
                            + String.valueOf(origAssetTypeId)
                            + " newTypeId="
                            + String.valueOf(newAssetTypeId)
                            + " start="
                            + String.valueOf(startRange)
                            + " end="
                            + String.valueOf(endRange));       
                    l.log(3, logMsg);

                    logMsg = MsgMgr.dmh9999i("Insert/Update into DMH_CHANGE_FOCUS row for seed: asset=" + asset);
                    l.log(3, logMsg);
                }
				// Only the last seed of a run updates the project row, and its save() result
				// decides success; earlier seeds report true once their write is issued.
				if (lastSeed)
				{
					success = save();
				}
				else
				{
					success = true;
				}
			}
			catch (DmhException e)
			{
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				WsaaMessage logMsg = MsgMgr.dmh5278e(sql.toString());
				l.log(1, logMsg);
				DmhDatabase.rollback();
				if (fl.isLogged(3))
					fl.log(3, MsgMgr.dmh9999i("Seed saved into DMH_CHANGE_FOCUS Rollback on project " + this + "'s thread"));
				
				WsaaMessage excMsg = null;
				if (e.getSourceException() instanceof SQLException)
				{
					SQLException sqlExc = (SQLException)e.getSourceException();
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();                
					excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
					l.log(1, excMsg);
				}
				else
				{
					excMsg = MsgMgr.dmh5279e(e.getMessage());
					l.log(1, excMsg);
				}
					throw new ImpactAnalysisException(excMsg, e);
				}
			}
		// True after a write, false when the same seed with the same range already existed.
		return success;
	}


	/**
	* Carry out the Impact Analysis for this project for confirmed seeds
	*/
	void analyze() throws ImpactAnalysisException
	{
		Logger mainLogger = LoggerMgr.getMainLogger();
		if (mainLogger.isLogged(3))
			mainLogger.log(3, "ImpactProject.analyze: " + toString());
		
		if (loggingOn())
		{
			getAnalysis().log("Analyze project (" + this + ")");
		}
		else
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
	    	WsaaMessage logMsg = MsgMgr.dmh9999i("Analyze project (" + this + ")");
	        l.log(4, logMsg);            
		}
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("ImpactProject.analyze (" + this + ")"));

		if (loggingOn())
		{
			getAnalysis().log("Dump tree view of Impacts before analysis(" + this + ")");
			logTreeView(false);
			getAnalysis().log("******************************(" + this + ")");
		}

		// Old results are deleted and the id counter reset before any seed runs, so the impacts of
		// this run are numbered again from 1 without clashing with stored rows.
		clearAnalysisImpacts();
		resetImpactId();
		
		// Registration happens only when the data-object cache is enabled, while unregisterThread
		// is called on every exit path below.
		if (IAConfiguration.useDataObjectCache())
		{
			AssetDataObjectRegister.registerThread();                                      	
		}		

		// Seeds are read again from the database, and getSeeds drops rows whose asset no longer
		// exists or whose type is not a seed type. An empty list can therefore also mean that
		// every stored seed was dropped.
		List seeds = getSeeds();
		if (seeds.isEmpty())
		{
			// Thrown before the try block, so the finally cleanup does not run; the thread is
			// unregistered here instead.
			WsaaMessage msg = MsgMgr.dmh5381e();
			AssetDataObjectRegister.unregisterThread();
			throw new ImpactAnalysisException(msg);
		}
		
		logMemoryInfo(fl, 3);
		
		try
		{
			// Builds the explicit and then the implicit scoping collections once, before any seed
			// runs; the result is kept in the fields, not in a local variable.
			getImplicitScopingAssets();
			ListIterator seedIterator = seeds.listIterator();
			while (seedIterator.hasNext())
			{
				ImpactSeed seed = (ImpactSeed)seedIterator.next();
				
			    // A stop raised while the previous seed ran is cleared with unStop before the
			    // check below. A hard stop is not cleared here and skips each remaining seed.
			    if (getAnalysis().stopRequested()) 
					getAnalysis().unStop();
				
				if (!getAnalysis().hardStopRequested() && 
					!getAnalysis().stopRequested()) //then OK to analyze the asset
				{
					if (fl.isLogged(3))
						fl.log(3, MsgMgr.dmh9999i("Project id " + String.valueOf(getId()) + "-" + String.valueOf(hashCode()) + " analyzing seed: " + seed.getAsset() + " (" + getProjectsAssetTouches() + " total assets touches so far)"));
				    
					seed.analyze();
					
					logMemoryInfo(fl, 3);
						
					// A stop raised during this seed means its results are not saved through
					// saveUpdates. When isStarted() is false, the user-termination text is also
					// posted as status and activity and a warning row is written to the activity
					// log.
					if (getAnalysis().stopRequested()) 
					{
						if (!getAnalysis().isStarted())
						{							
							SeedImpactAsset seedAsset = (SeedImpactAsset)seed.getAsset();
							StringBuffer statusString = new StringBuffer();
							statusString.append(DmhMessageText.getText("IAManagement_msg_user_terminated", 
									seedAsset.getType().getName(), seedAsset.deriveIAName()));
							getAnalysis().postAsStatus(statusString.toString());
							getAnalysis().postAsActivity(statusString.toString());
							WsaaMessage statusMsg = MsgMgr.dmh5268w();
							logWarningActivity(statusMsg);												
							Logger l = LoggerMgr.getLogger("ImpactAnalysis");
							StringBuffer loginfo = new StringBuffer();
							loginfo.append(new StringBuffer()
							.append("Analysis interrupted between analyzing assets, after seed: ")
							.append(seed.getAsset().toString())
							.toString());
							WsaaMessage msg = MsgMgr.dmh9999i(loginfo.toString());                
							l.log(2, msg);		
						}
					}
					else //then successfully finished with this seed (and so this one is completely saved)
					{
						// Only a seed that finished without a stop request has its updates saved.
						// A false result aborts the whole run through the catch below, which rolls
						// back the uncommitted work.
						boolean success = seed.saveUpdates();
						if (!success)
						{
							throw new ImpactAnalysisException(MsgMgr.dmh5275e());
						}
					}
					// Runs after every analyzed seed, stopped or not, to store the requested
					// impact level.
					save();	// updates the impactLevel of the project

					// When this option is on, the in-memory caches are dropped after each seed so
					// that the next seed starts empty; otherwise they last across seeds until the
					// finally block.
					if (IAConfiguration.multiIncomingImpacts())
					{ 
                      resetProjectsAliases();
                      resetProjectsImpacts();
                      resetProjectsAssets();
					}

                    explicitGC();
					                
					// Commits each seed's work separately, so a later failure rolls back only the
					// seed in progress.
					DmhDatabase.commit();
                    if (fl.isLogged(3))
                        fl.log(3, MsgMgr.dmh9999i("ImpactProject.analyze 1st Commit on project " + this + "'s thread"));						
				} //if not hard stopped or stopped before first seed analyzed
			} //for each seed
		} //try
		catch (com.ibm.dmh.dataobj.DataObjectException e)
		{
		    // All three handlers log, roll back the uncommitted work of the current seed and
		    // rethrow. ImpactAnalysisException is rethrown as it is; data-object errors and any
		    // other Throwable are wrapped in a new ImpactAnalysisException.
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage msg = MsgMgr.dmh5273e(e.getMessage(), String.valueOf(this.getId()));
			l.log(1, msg);
			
			logMemoryInfo(fl, 3);
			DmhDatabase.rollback();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.analyze 1st Rollback on project " + this + "'s thread"));					
			throw new ImpactAnalysisException(msg, e);
		}
		catch (ImpactAnalysisException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage msg = MsgMgr.dmh5273e(e.getMessage(), String.valueOf(this.getId()));
			l.log(1, msg);
			
			logMemoryInfo(fl, 3);
			DmhDatabase.rollback();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.analyze 1st Rollback on project " + this + "'s thread"));						
			throw e;		
		}
		catch (Throwable t)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage msg = MsgMgr.dmh5273e(t.getMessage(), String.valueOf(this.getId()));
			l.log(1, msg);
			logMemoryInfo(fl, 3);
			DmhDatabase.rollback();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.analyze 1st Rollback on project " + this + "'s thread"));		
			
			
			throw new ImpactAnalysisException(msg, t);
		}
		finally
		{
			// The finally block runs on success and on each failure inside the try: it drops the
			// caches, commits, unregisters the thread and requests garbage collection.
			if (loggingOn())
		{
			getAnalysis().log(
				"Project "
					+ this
					+ " completed, status: "
					+ getAnalysis().getStatusText());
		}
			
			// Dropping the caches here means the next analyze() call rebuilds the scoping
			// collections and asset cache from the database.
			resetProjectsAliases();
			resetProjectsImpacts();
			resetProjectsAssets();			
			DmhDatabase.commit();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.analyze 2nd Commit on project " + this + "'s thread"));
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Project id " + String.valueOf(getId()) + "-" + String.valueOf(hashCode()) +  " made a total of " + getProjectsAssetTouches() + " asset touches"));			                                        
                                         
			
			AssetDataObjectRegister.unregisterThread();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactAnalysis.run done: thread unregistered for Project: " + this));			
			
            explicitGC();
			}
		// Reached only when no exception escaped; the tree dump reads the rows committed above.
		if (loggingOn())
		{
			getAnalysis().log("Dump tree view of Impacts after analysis("+this+")");
			logTreeView(false);
			getAnalysis().log("**************************"+this+")");
		}
		
	}


	/**
	* Load the IA project state for the project's explicit scoping assets.
	*/
	private _ProjectAssets getExplicitScopeAssets() throws ImpactAnalysisException, DataObjectException
	{
		// Built once and cached until resetProjectsAssets. Each saved scope is resolved through
		// getSpecifiedImpactAsset, so the scope entry is the same instance as the one in the
		// project's asset cache.
		if (_explicitScopeAssets == null)
		{
			// Assigned before the loop because getSpecifiedExplicitScopeAsset calls this getter
			// again; with the field still null, that call would build the collection again and
			// recurse without end.
			_explicitScopeAssets = new _ProjectAssets("ExplicitScopeAssets");
			Iterator scopeAssetsI = getScopes().iterator();
			while (scopeAssetsI.hasNext())
			{
				ImpactAsset asset = (ImpactAsset)scopeAssetsI.next();		
				// Looked up by data object, so a scope that was already resolved as an impact
				// asset is reused rather than built twice.
				ImpactAsset impactAsset = getSpecifiedImpactAsset(asset.getDataObject());
				getSpecifiedExplicitScopeAsset(impactAsset);
			}
			if (loggingOn())
			{
				getAnalysis().log(" getExplicitScopeAssets found "
				+ String.valueOf(_explicitScopeAssets.size())
				+ " scoping assets");
			}
            else
            {
                Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            	WsaaMessage logMsg = null; 
            	logMsg = MsgMgr.dmh9999i(" getExplicitScopeAssets found "
				+ String.valueOf(_explicitScopeAssets.size())
				+ " scoping assets");
                l.log(3, logMsg);            
            }        			
		}
		return _explicitScopeAssets;
	}

	
	/**
	* Load the IA project state for the project's implicit scoping assets,
	* collected from the explicit scoping assets.
	*/
	private _ProjectAssets getImplicitScopingAssets() throws DataObjectException, ImpactAnalysisException
	{
		if (_implicitScopingAssets == null)
		{
			// Assigned before the loop for the same reason as in getExplicitScopeAssets:
			// getSpecifiedImplicitScopingAsset calls back into this getter.
			_implicitScopingAssets = new _ProjectAssets("ImplicitScopingAssets");
			Iterator explicitAssetsI = getExplicitScopeAssets()._assets.values().iterator();
			// A stop request ends the loop early, and the partial collection stays cached for the
			// rest of the run.
			while (explicitAssetsI.hasNext() && !getAnalysis().stopRequested())
			{
				ImpactAsset explicitAsset = (ImpactAsset)explicitAssetsI.next();
				// Each explicit scope asset is added as the same instance, keyed by its data
				// object.
				getSpecifiedImplicitScopingAsset(explicitAsset);
			}
			if (loggingOn())
			{
				getAnalysis().log(" getImplicitScopeAssets found "
				+ String.valueOf(_implicitScopingAssets.size())
				+ " scoping assets");
			}
            else
            {
                Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            	WsaaMessage logMsg = null; 
            	logMsg = MsgMgr.dmh9999i(" getImplicitScopeAssets found "
            			+ String.valueOf(_implicitScopingAssets.size())
            			+ " scoping assets");
                l.log(3, logMsg);            
            }
		}
		return _implicitScopingAssets;
	}

	/**
	 * Reset the Impact Ids.
	 */
	private void resetImpactId()
	{
		// Must run before any impact is numbered; getNextImpactId does not check the database for
		// ids already in use.
		_lastImpactId = 0;
	}

	/**
	* Conditionally perform the commit.  Commit occurs once the number of
	* uncommitted updates exceeds the configured commit threshold.
	*/
	boolean commitConditionally(boolean conditionally) throws ImpactAnalysisException
	{
		// With conditionally true, one pending write is counted and the commit happens only when
		// the count exceeds the threshold. Example: threshold 100 commits on the 101st call and
		// the count starts again at 0; a threshold of 0 or less commits on every call. With false,
		// it commits at once and nothing is counted.
		boolean committed = false;
		if (conditionally)
		{
			incrementUncommittedCount();
		}
		if (!conditionally || _uncommittedDatabaseCount > IAConfiguration.getDBCommitThreshold())
		{
			try
			{
				DmhDatabase.commit();
				committed = true;
				resetUncommittedCount();
                Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
                if (fl.isLogged(4))
                    fl.log(4, MsgMgr.dmh9999i("Conditionally Commit on project " + this + "'s thread"));
				if (loggingOn())
				{
					getAnalysis().log("Database commit occurred for project id="+String.valueOf(getId()));
				}
			}
			catch (DmhException e)
			{
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				WsaaMessage excMsg = MsgMgr.dmh5379e(String.valueOf(getId()), e.getMessage());
				l.log(1, excMsg);
				// For SQL failures the message is replaced by one holding the error code and
				// SQLState, and that message is the one thrown.
				if (e.getSourceException() instanceof SQLException)
				{
					SQLException sqlExc = (SQLException)e.getSourceException();
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();                
					excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
					l.log(1, excMsg);
				}                
                
				// The count is not reset on this path, so the next conditional call tries to
				// commit again straight away.
				DmhDatabase.rollback();
                Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
                if (fl.isLogged(3))
                    fl.log(3, MsgMgr.dmh9999i("Conditionally Rollback on project " + this + "'s thread"));
				
				throw new ImpactAnalysisException(excMsg, e);
			}
		}
		return committed;
	}

	/**
	* Clear an existing Activity Log for this project in the DMH_ACTIVITY_LOG table
	* @return success
	*/
	boolean clearActivityLog() throws ImpactAnalysisException
	{
		boolean success = false;

		// Determine the project type id to use to clear the activity log
		AssetType pType = AssetType.lookup("Project", null);
		// If the Project type is not registered, type id 0 is used, so only log rows stored with
		// type id 0 are deleted.
		int projTypeId = 0; 
		if (pType != null)
			 projTypeId = pType.id;

		Object[] parms = { new Integer(_projId), new Integer(projTypeId)};
		StringBuffer sql = new StringBuffer();
		// Deletes every activity-log row of the project whatever its analysis_type, including
		// warnings written by logWarningActivity.
		sql
			.append("DELETE FROM $(SCHEMA).dmh_activity_log")
			.append(" WHERE related_id_1 = ?")
			.append(" AND cmpnt_type_id = ?");
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("Activity log cleared DMH_ACTIVITY_LOG: Project " + this));
		try
		{
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
			DmhDatabase.commit();
			
			success = true;
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Activity log cleared DMH_ACTIVITY_LOG Commit on project " + this + "'s thread"));
		}
		catch (DmhException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5280e(String.valueOf(getId()), sql.toString());
			l.log(1, logMsg);
			DmhDatabase.rollback();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Activity log cleared DMH_ACTIVITY_LOG Rollback on project " + this + "'s thread"));
			
			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(1, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5281e(e.getMessage());
				l.log(1, excMsg);
			}
			
			throw new ImpactAnalysisException(excMsg, e);
		}
	
		finally
		{
			// Runs on success and on failure, but only logs; a stop request does not change what
			// was deleted.
			if ((getAnalysis() != null) && (getAnalysis().stopRequested()) && loggingOn())
			{
				getAnalysis().log("Project " + this + "stopped & yielded.");
			}
		}

		if (loggingOn())
		{
			getAnalysis().log("Activity log cleared: Project_Id=" + String.valueOf(_projId));
		}
        else
        {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.log(3, MsgMgr.dmh9999i("Activity log cleared: Project_Id=" + String.valueOf(_projId)));          
        }
        
		return success;
	}


	/**
	* Log a status message as an activity for this project in the DMH_ACTIVITY_LOG table
	* @return success
	*/
	synchronized boolean logWarningActivity(WsaaMessage statusMsg) throws ImpactAnalysisException
	{
		// Determine the project type id to use
		AssetType pType = AssetType.lookup("Project", null);
		int projTypeId = 0; 
		if (pType != null)
			 projTypeId = pType.id;

		Object[] parms = { new Integer(_projId), new Integer(projTypeId)};
		StringBuffer sql = new StringBuffer();
        
		// A row for this project whose timestamp equals the current statement timestamp counts as
		// already written; the method then returns true without inserting.
		sql
			.append("SELECT count(*) FROM $(SCHEMA).dmh_activity_log")
			.append(" WHERE related_id_1 = ?")
			.append(" AND cmpnt_type_id = ?")
			.append(" AND CREATE_TIMESTAMP = CURRENT TIMESTAMP")
			.append(" AND analysis_type = 'IMPACT'");
		
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
		boolean success = false;				
		
		if (count > 0)
		{
			success = true;
		}
		else
		{		
			// prevent the text from overflowing the message column
			int msgLength = statusMsg.getTitle().toString().length();
			// Characters are counted, not bytes, and 132 or more are cut to the first 131.
			// Example: a 200-character title is stored as 131 characters, and a 131-character
			// title stays whole.
			if (msgLength >= 132)
			{
				msgLength = 131;    			
			}
			
			// Parameter order follows the VALUES list: type id, project id, message text. STEP
			// 'GUI' and RC 8 are fixed in the SQL.
			parms = new Object[] {
				new Integer(projTypeId),
				new Integer(_projId),
				statusMsg.getTitle().toString().substring(0, msgLength)
				};
			sql = new StringBuffer();
			sql
				.append("INSERT INTO $(SCHEMA).dmh_activity_log ")
				.append("( cmpnt_type_id, related_id_1, CREATE_TIMESTAMP")
				.append(", ANALYSIS_TYPE, CREATE_USER_ID, STEP, RC")
				.append(", message_text )")
				.append(" VALUES")
				.append(" ( ?, ?, CURRENT TIMESTAMP,")
				.append(" 'IMPACT', SUBSTR(USER, 1, 8), 'GUI', 8,")
				.append(" ? )");
			
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Activity log inserted: Project " + this));
			
			try
			{
				DmhDatabase.executeReusableUpdate(sql.toString(), parms);
				DmhDatabase.commit();
				
				success = true;
				if (fl.isLogged(3)){
					fl.log(3, MsgMgr.dmh9999i("Activity log inserted Commit on project " + this + "'s thread"));
				}
				if (loggingOn())
				{
					getAnalysis().log("Activity log inserted: Project_Id=" + String.valueOf(_projId));
				}
	            else
	            {
	                Logger l = LoggerMgr.getLogger("ImpactAnalysis");
	                l.log(3, MsgMgr.dmh9999i("Activity log inserted: Project_Id=" + String.valueOf(_projId)));          
	            }
	        
			}
			catch (Throwable t)
			{
			    // Any Throwable is caught here. An SQLException is found either directly or as the
			    // source of a DmhException; if there is none, code and state are reported as 0.
			    // The bound parameters are added to the message for diagnosis.
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				WsaaMessage logMsg = MsgMgr.dmh5280e(String.valueOf(getId()), sql.toString());
				l.log(1, logMsg);
				DmhDatabase.rollback();
				if (fl.isLogged(3))
					fl.log(3, MsgMgr.dmh9999i("Activity log inserted Rollback on project " + this + "'s thread"));
			
				WsaaMessage excMsg = null;
    			SQLException sqlExc = null;
    			if (t instanceof SQLException)
    			{
    				sqlExc = (SQLException)t;
    			}
				else if (t instanceof DmhException)
    			{
    				DmhException e = (DmhException)t;
    				if (e.getSourceException() instanceof SQLException)
    				{
    					sqlExc = (SQLException)e.getSourceException();
    				}
    			}
    			// Joins the bound values with spaces, e.g. "12 345 text " for type id 12 and
    			// project 345.
    			StringBuffer p = new StringBuffer();
    			for (int j = 0; j < parms.length; j++)
    				p.append(String.valueOf(parms[j])).append(" ");
    			if (sqlExc != null)
    			{
    				int sqlCode = sqlExc.getErrorCode();
    				String sqlState = sqlExc.getSQLState();                
    				excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState);
    			}
    			else					
    			{
    				excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(0), Integer.toString(0));
    			}
    			l.log(1, excMsg);					
    			throw new ImpactAnalysisException(excMsg, t);
			}
            
			if (loggingOn())
			{
				getAnalysis().log("Activity log inserted: Project_Id=" + String.valueOf(_projId));
			}
            else
            {
                Logger l = LoggerMgr.getLogger("ImpactAnalysis");
                l.log(3, MsgMgr.dmh9999i("Activity log inserted: Project_Id=" + String.valueOf(_projId)));          
            }            
		
		}
		
		return success;
	}



	/**
	* Clear existing impact analysis DMH_CHANGE_IMPACT rows.
	* This is used when re-analyzing an existing seed, or analyzing a new seed
	* with new scope assets.
	* Also clears existing activity_log for this project.
	*/
	boolean clearAnalysisImpacts() throws ImpactAnalysisException
	{
		boolean success = false;
		ImpactAnalysisException iaException = null;
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");


		// Find max impactId to split the delete into chunks
		StringBuffer maxSql = new StringBuffer();
		// The highest impact id sets how many id bands the delete below needs.
		maxSql
			.append("SELECT max(impact_id)")
			.append(" FROM $(SCHEMA).dmh_change_impact ci")
			.append(" WHERE project_id = ?");
		
		Object[] parms = { new Integer(_projId)};
		int maxImpactId = DmhDatabase.executeReusableQueryForSingleInt(maxSql.toString(), parms);

		// The band width is the commit threshold when it is positive, otherwise 100.
		int chunkSize = 100;
		if (IAConfiguration.getDBCommitThreshold() > 0)
		{
			chunkSize = IAConfiguration.getDBCommitThreshold();
		}

		// One band more than maxImpactId / chunkSize so that the last bound lies above the
		// maximum. Example: maximum 250 and width 100 give 1 + 2 = 3 bands, deleting ids below
		// 100, below 200 and below 300; a maximum of 200 also gives 3 bands, so id 200 is covered
		// by the "< 300" band.
		int numChunks = 1;
		if (chunkSize > 0)
			numChunks += maxImpactId / chunkSize;

		StringBuffer sql = new StringBuffer();
		sql
			.append("DELETE FROM $(SCHEMA).dmh_change_impact")
			.append(" WHERE project_id = ? ")
			.append(" and impact_id < ?");

		// Each band deletes everything below i * chunkSize. Rows of lower bands are already gone,
		// so each statement removes at most one band of new rows.
		for (int i = 1; i <= numChunks; i++)
		{
			Object[] delParms = { new Integer(_projId), new Integer(i * chunkSize)};

			if (fl.isLogged(4))
				fl.log(4, MsgMgr.dmh9999i(" Clear DMH_CHANGE_IMPACT row through impact_id " + String.valueOf(i * chunkSize) + ": " + this));
			
			try
			{
				DmhDatabase.executeReusableUpdate(sql.toString(), delParms);

				// Passing false forces a commit after each band, so a failure later on keeps the
				// bands already deleted.
				commitConditionally(false);

				if (fl.isLogged(4))
					fl.log(4, MsgMgr.dmh9999i("Impacts cleared DMH_CHANGE_IMPACT through impact_id " + String.valueOf(i * chunkSize) + " and Committed on project " + this + "'s thread"));				
			}
			catch (DmhException e)
			{
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				WsaaMessage logMsg = MsgMgr.dmh5282e(sql.toString());
				l.log(1, logMsg);
				DmhDatabase.rollback();							
				
				WsaaMessage excMsg = null;
				if (e.getSourceException() instanceof SQLException)
				{
					SQLException sqlExc = (SQLException)e.getSourceException();
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();                
					excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
					l.log(1, excMsg);
				}
				else
				{
					excMsg = MsgMgr.dmh5313e(e.getMessage());
					l.log(1, excMsg);
				}
			
				throw new ImpactAnalysisException(excMsg, e);
			}
			
			// A stop request does not interrupt the clearing; it is only logged.
			if ((getAnalysis() != null) && (getAnalysis().stopRequested()) && loggingOn())
			{
				getAnalysis().log("Project " + this + " stopped & yielded.");
			}
		}

		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("Impacts cleared DMH_CHANGE_IMPACT in " + String.valueOf(numChunks) + " chunks and Committed on project " + this + "'s thread"));

		try
		{
			// After the impact rows, seed flags are reset, the activity log cleared and the
			// project row saved; each of these commits on its own. An ImpactAnalysisException from
			// them is not caught here and propagates once the finally block has run.
			resetSeeds();							// commits on its own
			clearActivityLog();
			success = save();
		}
		catch (DmhException e)
		{
		    // A DmhException from these steps is kept in iaException rather than thrown, so the
		    // finally block can release the connection first.
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5283e(String.valueOf(getId()), sql.toString());
			l.log(1, logMsg);
			DmhDatabase.rollback();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Impacts cleared DMH_CHANGE_IMPACT Rollback on project " + this + "'s thread"));

			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(1, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5282e(e.getMessage());
				l.log(1, excMsg);
			}
		
			iaException = new ImpactAnalysisException(excMsg, e);
		}
		
		finally 
		{
			// Runs in every case: it releases the thread's database connection and drops the
			// in-memory caches, so the following analysis starts from empty collections.
			try
			{
                if (fl.isLogged(3))
                    fl.log(3, new StringBuffer().append("ImpactProject.clearAnalysisImpacts releasing connection: ").append(this.toString()).toString());                    				
				DmhDatabase.releaseConnectionForThread();
                if (fl.isLogged(4))
                {
					java.util.ArrayList resources = DmhThreadResourceManager.getResources(false);
					if (resources != null)
					{
						fl.log(4, new StringBuffer().append(" Resources still held by DmhThreadResourceManager: (").append(resources.size()).append(") for project: ").append(this.toString()).toString());													
						Iterator it = resources.iterator();
						
						Object o;
						while (it.hasNext())
						{
							o = it.next();
							fl.log(4, new StringBuffer().append("  resource: ").append(o.toString()).append(" for project: ").append(this.toString()).toString());							
						}
					}
                }
                

				resetProjectsImpacts();
				resetProjectsAliases();
				resetProjectsAssets();
			}
			catch (Throwable t)
			{
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			    WsaaMessage msg = MsgMgr.dmh5282e(t.getMessage());
			    l.log(1, msg);
			    // A cleanup failure becomes the thrown error only when no earlier error was
			    // recorded; the first error wins.
			    if (iaException == null)
			    {
					iaException = new ImpactAnalysisException(msg, t);
			    }
			}
			
		}
		
		// The stored error is thrown only after the connection has been released.
		if (iaException != null)
		{
			throw iaException;
		}				
			
		if (loggingOn())
		{
			getAnalysis().log("Impacts cleared: Project_Id=" + String.valueOf(_projId));
		}
		return success;
	}


	/**
	* Clear existing scope rows (DMH_CHANGE_FOCUS with confirm_Flag = 'S')
	*/
	boolean clearAnalysisScopes() throws ImpactAnalysisException
	{
		boolean success = false;
		Object[] parms = { new Integer(_projId), IA_SCOPE };
		StringBuffer sql = new StringBuffer();
		// Deletes every scope row of the project and commits before the activity log is cleared
		// and the project row saved.
		sql
			.append("DELETE FROM $(SCHEMA).dmh_change_focus")
			.append(" WHERE project_id = ?")
			.append(" AND confirm_flag = ?");
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("Clear DMH_CHANGE_FOCUS row for scope: Project " + this));
		try
		{
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
			DmhDatabase.commit();
			
			success = true;
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Clear DMH_CHANGE_FOCUS for scope Commit on project " + this + "'s thread"));
			
			
			// the following code calls save that does the commit.
			clearActivityLog();
			// success takes save()'s result; the scope rows are already committed if save() then
			// throws.
			success = save();
		}
		catch (DmhException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5284e(String.valueOf(getId()), sql.toString());
			l.log(1, logMsg);
			DmhDatabase.rollback();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Clear DMH_CHANGE_FOCUS for scope Rollback on project " + this + "'s thread"));
			
			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(1, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5285e(e.getMessage());
				l.log(1, excMsg);
			}
			throw new ImpactAnalysisException(excMsg, e);
		}
		if (loggingOn())
		{
			getAnalysis().log("Delete DMH_CHANGE_FOCUS row for scope: Project_id="
				+ String.valueOf(_projId));
		}
        
		return success;
	}

	/**
	 * Clear existing seed rows (DMH_CHANGE_FOCUS with confirm_Flag = 'T')
	 * This is used when seeds need to be replaced or removed from the
	 * list of seeds for a given project.
	 */
	boolean clearAnalysisSeeds() throws ImpactAnalysisException
	{
		boolean success = false;
		Object[] parms = { new Integer(_projId), IA_SEED };
		StringBuffer sql = new StringBuffer();
		// Deletes every seed row, including each seed's range, and commits before the activity log
		// is cleared and the project row saved.
		sql
			.append("DELETE FROM $(SCHEMA).dmh_change_focus")
			.append(" WHERE project_id = ?")
			.append(" AND confirm_flag = ?");
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("Clear DMH_CHANGE_FOCUS row for seed: Project " + this));
		try
		{
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
			DmhDatabase.commit();
			
			success = true;
            if (fl.isLogged(3))
                fl.log(3, MsgMgr.dmh9999i("Clear DMH_CHANGE_FOCUS for seed Commit on project " + this + "'s thread"));
			
			clearActivityLog();
			// As in clearAnalysisScopes, success takes save()'s result.
			success = save();
		}
		catch (DmhException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5284e(String.valueOf(getId()), sql.toString());
			l.log(1, logMsg);
			DmhDatabase.rollback();
            if (fl.isLogged(3))
                fl.log(3, MsgMgr.dmh9999i("Clear DMH_CHANGE_FOCUS for seed Rollback on project " + this + "'s thread"));
			
			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(1, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5285e(e.getMessage());
				l.log(1, excMsg);
			}
			throw new ImpactAnalysisException(excMsg, e);
		}
		if (loggingOn())
		{
			getAnalysis().log(
				"Delete DMH_CHANGE_FOCUS row for seed: Project_id=" + String.valueOf(_projId));
		}
		
		return success;
	}

	/**
	 * This returns the next available impact id for this project.
	 * This does NOT check the database for conflicting impactIds for the project -
	 * resetImpactId() must first be called before this method is used.
	 */
	private int getNextImpactId()
	{
		// Increments before returning, so the first id after resetImpactId is 1.
		_lastImpactId ++;
		return _lastImpactId;
	}

	/**
	 * _ProjectImpacts getter.
	 * _ProjectImpacts keep track of all existing impacts for this project
	 * to prevent adding duplicates to the database.
	 */
	private _ProjectImpacts getProjectsImpacts()
	{
		// Created on first use; any getter called after a reset starts a new, empty collection.
		if (_projectsImpacts == null)
		{
			_projectsImpacts = new _ProjectImpacts();
		}
		return _projectsImpacts;
	}

	/**
	 * Current size of collection of project impacts.
	 */
	public int getProjectsImpactsSize()
	{
		// Calling this while the collection is null creates an empty one and returns 0.
		return getProjectsImpacts().size();
	}

	/**
	 * _ProjectOutOfScopeImpacts keep track of all out of scope impacts for this project.
	 */
	private _ProjectImpacts getOutOfScopeImpacts()
	{
		// Created on first use, like the in-scope collection.
		if (_outOfScopeImpacts == null)
		{
			_outOfScopeImpacts = new _ProjectImpacts();
		}
		return _outOfScopeImpacts;
	}

	/**
	* Release resources held as result of doing analysis.
	*/
	private void resetProjectsImpacts()
	{
		// Both impact collections are dropped together; the next getter call creates an empty one.
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (_projectsImpacts != null)
		{
			int numImpacts = _projectsImpacts.size();
			if (fl.isLogged(3))
			{
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.resetProjectsImpacts: " 
						+ String.valueOf(numImpacts) 
						+ " Impacts for project id " 
						+ String.valueOf(getId()) 
						+ " are going away now"));
			}
			
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numImpacts)
						+ " Impacts for project id "
						+ String.valueOf(getId())
						+ " are going away now");
			}
			else
			{
			    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			    l.log(3, MsgMgr.dmh9999i(
						String.valueOf(numImpacts)
							+ " Impacts for project id "
							+ String.valueOf(getId())
							+ " are going away now"));
			}
			_projectsImpacts = null;
		}
		if (_outOfScopeImpacts != null)
		{
			int numImpacts = _outOfScopeImpacts.size();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.resetProjectsImpacts: " + String.valueOf(numImpacts) + " Out of scope impacts for project id " + String.valueOf(getId()) + " are going away now"));
			
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numImpacts)
						+ " Out of scope impacts for project id "
						+ String.valueOf(getId())
						+ " are going away now");
			}
            else
            {
                Logger l = LoggerMgr.getLogger("ImpactAnalysis");
                l.log(3, MsgMgr.dmh9999i(
						String.valueOf(numImpacts)
							+ " Out of scope Impacts for project id "
							+ String.valueOf(getId())
							+ " are going away now"));
            }
			_outOfScopeImpacts = null;
		}
	}

	/**
	 * _ProjectAliases getter.
	 * _ProjectAliases keep track of all existing alias impacts for this project.
	 */
	private _ProjectAliases getProjectsAliases()
	{
		// Created on first use; resetProjectsAliases sets it back to null.
		if (_projectsAliases == null)
		{
			_projectsAliases = new _ProjectAliases();
		}
		return _projectsAliases;
	}

	/**
	* Current size of collection of project aliases.
	*/
	public int getProjectsAliasesSize()
	{
		return getProjectsAliases().size();
	}

	/**
	* Add an alias to the collection of project aliases.
	*/
	public ImpactAlias addAlias(
		AliasImpactAsset asset,
		int impactedOffset,
		int impactedLength,
		Impact srcImpact)
	{
		// Returns the alias already held when an exact or covering duplicate exists, otherwise a
		// new alias; see _ProjectAliases.add.
		return getProjectsAliases().add(asset, impactedOffset, impactedLength, srcImpact);
	}

	/**
		* get all aliases previously added to collection of project aliases.
		*/
	public ImpactAlias[] getAliases()
	{
		// Returns a new array in insertion order; changing the array does not change the
		// collection.
		return getProjectsAliases().getAllAliases();
		
	}

	
	/**
	 * gets an exact matching alias for the provided asset/offset/length if it exists in the Aliases list.
	 * If a matching alias is found, it's offset/length is also updated before being returned.
	 */
	public ImpactAlias getMatchingAliasUpdated(
		AliasImpactAsset assetToFind,
		int impactedOffset,
		int impactedLength)
    {
        // Unlike addAlias, a match may be widened in place, and its source impact is widened with
        // it.
        return getProjectsAliases().getMatchingAliasUpdated(
            assetToFind,
            impactedOffset,
            impactedLength);
    }

	/**
	 * get all aliases that have been posted as new or changed.
	 */
	public ImpactAlias[] getNewAndChangedAliases()
	{
		// Only aliases marked changed and not suppressed are returned.
		return getProjectsAliases().getNewAndChangedAliases();
	}

	/**
	* Released resources held as the result of doing a project analysis.
	*/
	private void resetProjectsAliases()
	{
		// Only the alias collection is dropped here; assets and impacts have their own reset
		// methods.
		if (_projectsAliases != null)
		{
			int numAliases = _projectsAliases.size();

			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.resetProjectsAliases: " + String.valueOf(numAliases) + " aliases for project id " + String.valueOf(getId()) + " are going away now"));
			
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numAliases)
						+ " aliases for project id "
						+ String.valueOf(getId())
						+ " are going away now");
			}
			_projectsAliases = null;
		}
	}

	/**
	* _ProjectAssets getter.
	* _ProjectAssets keep track of all existing assets that were ever studied by this project
	* This is both to prevent duplicate processing and for general convenience.
	*/
	private _ProjectAssets getProjectsAssets()
	{
		// Created on first use; every findImpactAsset call on it adds to the project's look-up
		// count.
		if (_projectsAssets == null)
		{
			_projectsAssets = new _ProjectAssets("ProjectsAssets");
		}
		return _projectsAssets;
	}

	/**
	 * Determine the size of the collection of project assets
	 */
	public int getProjectsAssetsSize()
	{
		return getProjectsAssets().size();
	}

	/**
	 * Number of asset look ups made by this project.
	 */
	private int projectTouches()
	{
		// The count is not reset by resetProjectsAssets, so it spans all runs of this instance.
		return _projectTouches;
	}

	/**
	 * Determine the number of times that stored assets were looked up by findImpactAsset()
	 */
	public int getProjectsAssetTouches()
	{
		return projectTouches();
	}

	/**
	* Release resources held that were taken as the result of doing project analysis.
	*/
	private void resetProjectsAssets()
	{
		// Drops all three asset collections; the look-up count in _projectTouches is kept.
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		
		if (_explicitScopeAssets != null)
		{
			int numAssets = _explicitScopeAssets.size();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.resetProjectAssets: " + String.valueOf(numAssets) + " Explicit scope assets for project id " + String.valueOf(getId()) + " are going away now"));
			
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numAssets)
						+ " Explicit scope assets for project id "
						+ String.valueOf(getId())
						+ " are going away now");
			}
			_explicitScopeAssets = null;
		}
		if (_implicitScopingAssets != null)
		{
			int numAssets = _implicitScopingAssets.size();
			if (fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.resetProjectAssets: " + String.valueOf(numAssets) + " Implicit scoping assets for project id " + String.valueOf(getId()) + " are going away now"));
			
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numAssets)
						+ " Implicit scoping assets for project id "
						+ String.valueOf(getId())
						+ " are going away now");
			}
			_implicitScopingAssets = null;
		}
		if (_projectsAssets != null)
		{
			int numAssets = _projectsAssets.size();
			if (fl.isLogged(3))
			{
				fl.log(3, MsgMgr.dmh9999i("ImpactProject.resetProjectAssets: " + String.valueOf(numAssets)
						+ " Assets for project id "
						+ String.valueOf(getId())
						+ " are going away now"));
			}
			
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numAssets)
						+ " Assets for project id "
						+ String.valueOf(getId())
						+ " are going away now");
			}
			_projectsAssets = null;
		}
	}

	/**
	 * Lazy initialization of description text
	 */
	public String getDescription() throws ImpactAnalysisException
	{
		// An empty stored description keeps this test true, so each call runs the details query
		// again.
		if (_description.equals(""))
		{
			getInfo();
		}
		return _description;
	}

	/**
	* Lazy initialization of impact level (last saved level of impacts after analysis)
	*/
	public int getImpactLevel() throws ImpactAnalysisException
	{
		// -1 is the "not loaded" marker; after loading, the stored level (0 or more) is returned
		// without a query.
		if (_impactLevel < 0)
		{
			getInfo();
		}
		return _impactLevel;
	}

	/**
	 * Generate and return the SQL needed for query details about an existing
	 * project.
	 */
	private String getDetailsQuery()
	{
		// Creation and update dates and times are selected as well, but setFromDetailsQueryResults
		// reads only name, description and impact_level.
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT proj.name")
			.append(", proj.description")
			.append(", proj.create_user_id")
			.append(", date(proj.create_timestamp) as cd")
			.append(", time(proj.create_timestamp) as ct")
			.append(", proj.update_user_id")
			.append(", date(proj.update_timestamp) as ud")
			.append(", time(proj.update_timestamp) as ut")
			.append(", proj.impact_level")
			.append(" FROM $(SCHEMA).dmh_change_project proj")
			.append(" WHERE")
			.append(" proj.project_id = ?");
		return sql.toString();
	}

	/**
	 * Return the unique project Id
	 */
	public int getId()
	{
		return _projId;
	}

	/**
	 * Since a project may be constructed with only the id,
	 * (not knowing the name or description), we _lazily_ provide
	 * this information the first time it is asked for.
	 */
	private void getInfo() throws ImpactAnalysisException
	{
		String sql = getDetailsQuery();
		DmhResultSet rs = null;
		Object[] parms = { new Integer(_projId)};
		try
		{
			rs = DmhDatabase.executeReusableQuery(sql, parms);
			// One row is expected for the project id; setFromDetailsQueryResults reads whatever
			// row the cursor is on.
			rs.next();
			setFromDetailsQueryResults(rs);
		}
		catch (DmhException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5286e(String.valueOf(getId()), sql);
			l.log(1, logMsg);
			
			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(2, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5287e(e.getMessage());
				l.logErr(2, excMsg.toString(), e);
				l.log(2, excMsg);				
			}
			throw new ImpactAnalysisException(excMsg, e);
		}
		finally
		{
			// The result set is closed on success and on failure.
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * Lazy initialization of project name.  Lazy because during construction
	 * only the id is given and the name is not known
	 */
	public String getName() throws ImpactAnalysisException
	{
		// Same loading rule as getDescription: an empty name triggers getInfo on every call.
		if (_name.equals(""))
		{
			getInfo();
		}
		return _name;
	}

	/**
	 * Returns a list of all assets saved as Project Focus seeds.
	 */
	protected ArrayList getSavedSeedAssets()
	{
		// Runs the seed query on each call; only seeds whose asset still exists and has a seed
		// type are included.
		ArrayList assets = new ArrayList();

		Iterator seedIt = getSeeds().iterator();
		while (seedIt.hasNext())
		{
			ImpactSeed seed = (ImpactSeed)seedIt.next();
			ImpactAsset asset = seed.getAsset();
			assets.add(asset);
		}
		return assets;
	}

	/**
	 * Returns a list of all assets to be used for analysis scoping.
	 */
	ArrayList getSavedScopeAssets()
	{
		// Returns a new list on each call, filled from the scope rows now in the database.
		ArrayList assets = new ArrayList();

		Iterator scopeIt = getScopes().iterator();
		while (scopeIt.hasNext())
		{
			ImpactAsset asset = (ImpactAsset)scopeIt.next();
			assets.add(asset);
		}
		return assets;
	}

	/**
	 * Load scope information for this project from the database.
	 */
	private ArrayList getScopes()
	{
		// Scope rows become ImpactAssets through the factory for their type; unknown type ids fall
		// back to UNKNOWN_TYPE.
		ArrayList scopes = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT cmpnt_type_id as typeId")
			.append(", related_id_1 as id1")
			.append(", related_id_2 as id2")
			.append(" FROM $(SCHEMA).dmh_change_focus")
			.append(" WHERE project_id = ?")
			.append(" AND confirm_flag = ?");

		Object[] parms = { new Integer(_projId), IA_SCOPE };
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		// setAutoTrim(true) is set on the result set before any column is read.
		rs.setAutoTrim(true);
		Logger l = LoggerMgr.getLogger("ImpactAnalysis");
		while (rs.next())
		{
			com.ibm.dmh.model2.AssetType assetType =
				com.ibm.dmh.model2.AssetType.lookup(
                    rs.getInt("typeId"),
					com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE);
			int id1 = rs.getInt("id1");
			int id2 = rs.getInt("id2");
			DataObjectKey key = new DataObjectKeyImpl(id1, id2);
			try
			{
				// A scope the factory cannot build is logged and skipped, so one bad row does not
				// stop the others from loading.
				ImpactAsset asset =
					ImpactAssetFactory.getAssetFactory(assetType).getImpactAsset(key, this);
				scopes.add(asset);
			}
			catch (WsaaException e)
			{
				l.logErr(2, new StringBuffer()
                    .append("Cannot get scoping asset: assetType ")
                    .append(assetType)
                    .append(",key=")
                    .append(key.toString())
                    .toString(), e);
			}
		}
        if (rs != null)
            rs.close();
		return scopes;
	}


	/**
	 * Determine if the given asset (using its key and altAssetTypeId)
	 * exists in this project's set of focus seeds.
	 */
	private boolean hasSeed(ImpactAsset asset, int altAssetTypeId)
	{
		// Matches the seed key and type id only, ignoring the range columns; saveSeed uses it to
		// choose between insert and update.
		boolean exists = false;
		StringBuffer sql = new StringBuffer();

		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_focus cf")
			.append(" WHERE cf.project_id = ?")
			.append(" AND cmpnt_type_id =?")
			.append(" AND related_id_1 = ?")
			.append(" AND related_id_2 = ?")
			.append(" AND confirm_flag = ?");
			
		Object[] parms =
			new Object[] {
				new Integer(_projId),
				new Integer(altAssetTypeId),
				new Integer(asset.getKey().getIntId(1, 0)),
				new Integer(asset.getKey().getIntId(2, 0)),
				IA_SEED };
		
		
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);			
		if (count > 0)
		{
			exists = true;		
		}
		return exists;
	}



	/**
	 * Determine if the given asset (using its key and altAssetTypeId) and ranges
	 * exists in this project's set of focus seeds.
	 */
	private boolean hasSeed(ImpactAsset asset, int altAssetTypeId, int startRange, int endRange)
	{
		// Same key test plus equal start and end lines; saveSeed treats a match as "nothing to
		// write".
		boolean exists = false;
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_focus cf")
			.append(" WHERE cf.project_id = ?")
			.append(" AND cmpnt_type_id =?")
			.append(" AND related_id_1 = ?")
			.append(" AND related_id_2 = ?")
			.append(" AND range_start_line = ?")
			.append(" AND range_end_line = ?")
			.append(" AND confirm_flag = ?");
				
		Object[] parms =
			new Object[] {
				new Integer(_projId),
				new Integer(altAssetTypeId),
				new Integer(asset.getKey().getIntId(1, 0)),
				new Integer(asset.getKey().getIntId(2, 0)),
				new Integer(startRange),
				new Integer(endRange),
				IA_SEED };
				
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
		if (count > 0)
		{
			exists = true;		
		}
		
		return exists;
	}


	/**
	 * Load the seeds for this project from the DMH_CHANGE_FOCUS table.
	 */
	private ArrayList getSeeds()
	{
		// Builds ImpactSeed objects from the seed rows, carrying each row's line range into the
		// seed.
		ArrayList seeds = new ArrayList();
		StringBuffer sql = new StringBuffer();

		sql
			.append("SELECT cmpnt_type_id as aTypeId")
			.append(", related_id_1 as aId1")
			.append(", related_id_2 as aId2")
			.append(", range_start_line as sLine")
			.append(", range_end_line as eLine")
			.append(" FROM $(SCHEMA).dmh_change_focus cf")
			.append(" WHERE cf.project_id = ?")
			.append(" AND cf.confirm_flag = ?");

		Object[] parms = { new Integer(_projId), IA_SEED };
		Logger l = LoggerMgr.getLogger("ImpactAnalysis");
		DmhResultSet rs = null;
		
		try
		{
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while (rs.next())
			{
				com.ibm.dmh.model2.AssetType assetType =
					com.ibm.dmh.model2.AssetType.lookup(
						rs.getInt("aTypeId"),
						com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE);

				int id1 = rs.getInt("aId1");
				int id2 = rs.getInt("aId2");
				int startLine = rs.getInt("sLine");
				int endLine = rs.getInt("eLine");
				com.ibm.dmh.model2.AssetType stmtAssetType =
					com.ibm.dmh.model2.AssetType.lookup("Statement", com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE);
	
				// Reverses the File-to-Statement mapping done in saveSeed, so a seed saved as File
				// comes back as File.
				boolean isStatementAssetType = (assetType.equals(stmtAssetType));
				if (isStatementAssetType)
				{
					assetType = com.ibm.dmh.model2.AssetType.lookup("File", com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE);
					if (loggingOn())
					{
						getAnalysis().log("Change Statement cmpntType to File assetType");
					}
					else
					{
						l.log(4, MsgMgr.dmh9999i("Change Statement cmpntType to File assetType"));
					}
				}
				DataObjectKey key = new DataObjectKeyImpl(id1, id2);
				try
				{
                    // A row the factory cannot build lands in the WsaaException handler below and
                    // is only logged.
                    ImpactAsset asset = ImpactAssetFactory.getAssetFactory(assetType).getImpactAsset(key, this);
                    // Every seed asset is marked in scope, whether or not it becomes a seed below.
                    asset.setInScopeOfAnalysis(true);
                    if (asset instanceof SeedImpactAsset)
                    {						
                        // only seeds whose asset still exists are analyzed
                        SeedImpactAsset seedAsset = (SeedImpactAsset)asset;
                        if (seedAsset.exists())
                        {
                        	ImpactSeed seed = new ImpactSeed(seedAsset, this, startLine, endLine);
                        	seeds.add(seed);
                        }
                        else
                        {
                            if (loggingOn())
                    		{
                                getAnalysis().log(
                                    new StringBuffer().append("seed asset does not exist in database: ")
                                        .append(assetType.getLabel()).append(" ")
                                        .append(key.toString())
                                        .toString());
                            }
                            else
                            {
                                l.log(2, MsgMgr.dmh5425w(assetType.getLabel(), key.toString()));
                            }
                        }
                    }
                    else
                    {
                    	// Assets that are not SeedImpactAsset are reported and skipped.
                    	if (loggingOn())
                		{
                            getAnalysis().log("asset type is not a supported seed type: "
                                 + asset.toString());
                        }
                        else
                        {
                             l.log(2, MsgMgr.dmh5426e(assetType.getLabel()));
                        }
                 }
			}
			catch (WsaaException e)
			{
				l.logErr(2, new StringBuffer()
				    .append("Cannot get seed's asset: assetType ")
				    .append(assetType)
				    .append(",key=")
				    .append(key.toString())
				    .toString(), e);
			}
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
		}
		return seeds;
	}

	/**
	 * Return the collection of assets that have been selected (shown in GUI tables)
	 */
	protected Collection getSelectedAssets()
	{
		// Filled from the saved seeds on first use and then kept, so later selectAsset and
		// unselectAsset calls change only memory.
		if (_selectedAssets == null)
		{
			_selectedAssets = getSavedSeedAssets();
		}
		return _selectedAssets;
	}

	/**
	* Returns a project model asset matching the specified data object.
	*/
	public ImpactAsset getSpecifiedImpactAsset(AssetDataObject theDO)
		throws ImpactAnalysisException, DataObjectException
	{
		// The cache is keyed by the data object's toString. On a miss, an asset is built by the
		// factory for the data object's type name and stored, so later look-ups for the same data
		// object return this same instance.
		ImpactAsset asset = getProjectsAssets().findImpactAsset(theDO);
		if (asset == null)
		{
			asset =
				ImpactAssetFactory
                    .getAssetFactory(AssetType.lookup(theDO.getType().getName(),
                            AssetType.UNKNOWN_TYPE))
					.getImpactAsset(theDO, this);
			getProjectsAssets().add(asset);
            // Only newly built assets pass through inScopeOfAnalysis here; cache hits are returned
            // as they are.
            asset.inScopeOfAnalysis();
		}
		return asset;
	}

	/**
	* Returns the specified implicit scoping ImpactAsset, adding it if not yet known.
	*/
	private ImpactAsset getSpecifiedImplicitScopingAsset(ImpactAsset theAsset)
		throws ImpactAnalysisException, DataObjectException
	{
		// Reuses the instance already held for the same data object; otherwise the given asset
		// itself is stored and returned.
		ImpactAsset foundAsset = getImplicitScopingAssets().findImpactAsset(theAsset);
		if (foundAsset == null)
		{
			getImplicitScopingAssets().add(theAsset);
			foundAsset = theAsset;
		}
		return foundAsset;
	}

	/**
	* Returns the specified explicit scope ImpactAsset, adding it if not yet known.
	*/
	private ImpactAsset getSpecifiedExplicitScopeAsset(ImpactAsset theAsset)
		throws ImpactAnalysisException, DataObjectException
	{
		ImpactAsset foundAsset = getExplicitScopeAssets().findImpactAsset(theAsset);
		if (foundAsset == null)
		{
			// Only a newly added asset is marked in scope; an entry already held is returned
			// unchanged.
			theAsset.setInScopeOfAnalysis(true);
			getExplicitScopeAssets().add(theAsset);
			foundAsset = theAsset;
		}
		return foundAsset;
	}

	/**
	 * Returns the start line of the first seed that has a statement range.
	 */
	protected int getStmtRangeStart()
	{

		if (loggingOn())
		{
			getAnalysis().log("gettingStmtRangeStart for project: " + getId());
		}
                else
                {
			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = null;
			logMsg = MsgMgr.dmh9999i("gettingStmtRangeStart for project: " + getId());
					l.log(3, logMsg);
                }
                
		// Stays 0 when the project has no seeds.
		int stmtStart = 0;
		Iterator existingSeedI = getSeeds().iterator();
		// Takes the start of the first seed whose start is 1 or more. Example: seeds with starts
		// 0, 15, 8 give 15. If no start is positive, the last seed's start is returned, which is 0
		// for seeds saved without a range.
		while (existingSeedI.hasNext() && stmtStart < 1)
		{
			ImpactSeed thisSeed = (ImpactSeed)existingSeedI.next();
			stmtStart = thisSeed.getStartRange();
		}
		return stmtStart;
	}

	/**
 * Returns the end line of the first seed that has a statement range.
 */
	protected int getStmtRangeEnd()
	{
		// Scanned on its own, so the end can come from a different seed than the start. Example:
		// starts 0 and 15 with ends 20 and 30 give start 15 from the second seed but end 20 from
		// the first.
		int stmtEnd = 0;
		Iterator existingSeedI = getSeeds().iterator();
		while (existingSeedI.hasNext() && stmtEnd < 1)
		{
			ImpactSeed thisSeed = (ImpactSeed)existingSeedI.next();
			stmtEnd = thisSeed.getEndRange();
		}
		return stmtEnd;
	}

	public ImpactAnalysis getAnalysis()
	{
		return _analysis;
	}

	/**
	 * Look through the currently known impacts for one that matches an analysis asset 
	 * AND its ImpactType.
	 * Typically this is used to prevent adding a duplicate impact after 
	 * collecting new impacts as part of a new analysis.
	 */
	public Impact findSimilarImpactOnAsset(ImpactAsset ia, ImpactType impactType)
	{
		// Impact types 37 and 38 are also similar to an already saved impact of type 2.
		Impact foundImpact = null;
		// Only impacts held for the same asset are compared, found through its numbered keys in
		// _ProjectImpacts.
		Iterator assetsImpactsI = getProjectsImpacts().getAssetsImpacts(ia).iterator();
		while (assetsImpactsI.hasNext() && foundImpact == null)
		{
			Impact thisImpact = (Impact)assetsImpactsI.next();
			// Only impacts already saved count; unsaved impacts from the current run never match.
			if (thisImpact.alreadySaved() &&
				(
				thisImpact.getImpactType().getId() == impactType.getId() ||
				(
			   (impactType.getId() == ImpactType.IA_IO_RECORD_FOR_INPUT
			   || impactType.getId() == ImpactType.IA_IO_RECORD_FOR_OUTPUT)
			   && thisImpact.getImpactType().getId() == ImpactType.IA_IO_RECORD_FOR_INPUT_AND_OUTPUT)))
			{
				foundImpact = thisImpact;
			}
		}
		return foundImpact;
	}

	/**
	 * Explicit scoping flag indicates that the user selected
	 * a subset of assets as opposed to all available assets if none
	 * were selected.
	 */
	boolean hasExplicitScoping() throws ImpactAnalysisException, DataObjectException
	{
		boolean hasScoping = false;
		// Builds and caches the explicit scope collection as a side effect, which reads the scope
		// rows from the database.
		hasScoping = getExplicitScopeAssets().size() > 0;
		return hasScoping;
	}

	/**
	* Increment the number of database updates/inserts without a commit/rollback.
	* This knowledge is used to implement "conditional" commits.
	*/
	private void incrementUncommittedCount()
	{
		// Read only by commitConditionally, which compares it with the commit threshold.
		_uncommittedDatabaseCount++;
	}

	/**
	* Reset the number of database updates/inserts without a commit AND rollback
	*/
	protected void resetUncommittedCount()
	{
		_uncommittedDatabaseCount = 0;
	}

	/**
	* This is called to garbage collect as we process this analysis too
	*/
	void explicitGC()
	{
		// Runtime.gc() is only a request to the JVM; the memory figures are logged only when level
		// 3 is enabled.
		Runtime.getRuntime().gc();
        Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
   	if (fl.isLogged(3))
   	{
			fl.log(3, MsgMgr.dmh9999i("Garbage collected for Project: " + this));
   		logMemoryInfo(fl, 3);
   	}
	}

	/**
	 * Returns true if logging is on for the analysis
	 */
	public boolean loggingOn()
	{
		// False while no analysis is set, so methods called before setAnalysis fall back to the
		// named loggers.
		boolean onOff = false;
		if (getAnalysis() != null)
		{
			onOff = getAnalysis().iaLoggingOn();
		}
		
		return onOff;
	}
	
	/**
	 * Logs the focus rows and the indented tree of Impact nodes and asset names
	 * in an easy-to-read format.
	 */
	void logTreeView(boolean flowOnly)
	{		
		// Each call runs one query on dmh_change_focus and one on dmh_change_impact.
		_FocusInfos focus = new _FocusInfos(this);
		focus.log();
		
		_ImpactInfos impacts = new _ImpactInfos(this, flowOnly);
		
		// Roots are impacts whose origin id is 0; logOthers then lists every row the tree walk did
		// not reach.
		impacts.logTree(0, 0);
		impacts.logOthers();				
	}
	
	/**
	 * This will log memory data to the given logger.
	 */
	void logMemoryInfo(Logger logger, int logLevel)
	{
		if (logger.isLogged(logLevel))
		{
			logger.log(logLevel, MsgMgr.dmh9999i("Memory info from Project " + this));
		}
		if (logger.isLogged(logLevel))
		{
            // Printed only while an asset cache exists. The alias and impact size calls create
            // empty collections if theirs are null.
            if (_projectsAssets != null)
            {
                logger.log(logLevel, MsgMgr.dmh9999i("  " + String.valueOf(_projectsAssets.seedTouches()) 
                + " data object look ups for the current seed; total look ups: " 
                    + getProjectsAssetTouches() 
                    + " so far"));
                logger.log(logLevel, MsgMgr.dmh9999i("    " + String.valueOf(getProjectsAssetsSize()) + " collected impact assets"));
                logger.log(logLevel, MsgMgr.dmh9999i("    " + String.valueOf(getProjectsAliasesSize()) + " collected aliases"));
                logger.log(logLevel, MsgMgr.dmh9999i("    " + String.valueOf(getProjectsImpactsSize()) + " collected impacts"));            	
            }
		}
		
		if (logger.isLogged(logLevel))
		{
			logger.log(logLevel, MsgMgr.dmh9999i("   registered data objects by thread: "));
			logger.log(logLevel, AssetDataObjectRegister.asString());
            // Total minus free gives the heap currently in use; max is the limit the heap may grow
            // to.
            logger.log(logLevel, MsgMgr.dmh9999i("  Runtime memory info: freeMemory:" + String.valueOf(Runtime.getRuntime().freeMemory()))); //returns memory left (wrt total)
            logger.log(logLevel, MsgMgr.dmh9999i("                     usedMemory:" + String.valueOf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()))); //returns memory used
            logger.log(logLevel, MsgMgr.dmh9999i("                    totalMemory:" + String.valueOf(Runtime.getRuntime().totalMemory()))); //returns memory available (wrt max)
            logger.log(logLevel, MsgMgr.dmh9999i("                      maxMemory:" + String.valueOf(Runtime.getRuntime().maxMemory()))); // returns maximum memory available
            logger.log(logLevel, MsgMgr.dmh9999i("            "));			
		}
	}
	
	/**
	 * This determines what assets the GUI considers to be "selected" by the user.
	 * These are seeds in the normal interactive GUI usage.
	 */
	protected boolean selectAsset(ImpactAsset asset)
	{
		// Compares with ImpactAsset.equals, so an equal but distinct instance counts as already
		// selected.
		boolean selected = false;
		Collection selectedAssets = getSelectedAssets();
		Iterator sI = selectedAssets.iterator();
		while (sI.hasNext() && !selected)
		{
			ImpactAsset a = (ImpactAsset)sI.next();
			if (asset.equals(a))
			{
				selected = true;
			}
		}
		if (!selected)
		{
			// Returns true both when the asset was already selected and when it is appended, so
			// the result does not tell the two cases apart.
			selected = getSelectedAssets().add(asset);
		}
		return selected;
	}

	/**
	* Sets the analysis that runs this project.
	*/
	public void setAnalysis(ImpactAnalysis analysis)
	{
		// Must be called before analyze() and the save methods that read the analysis; it also
		// turns on loggingOn() when the analysis logs.
		_analysis = analysis;
	}
	/**
	 * Set all details using information returned by details query.
	 */
	private void setFromDetailsQueryResults(DmhResultSet rs)
	{
		// The values are stored after DmhView.toXMLSafeString, so getName and getDescription
		// return the converted form, not the raw column.
		_name = com.ibm.dmh.uiview.DmhView.toXMLSafeString(rs.getString("name"));
		_description = com.ibm.dmh.uiview.DmhView.toXMLSafeString(rs.getString("description"));
		_impactLevel = rs.getInt("impact_level");
	}
	/**
	 * Removes the given asset from the collection of selected assets.
	 */
	protected boolean unselectAsset(ImpactAsset asset)
	{
		// Removes the first selected asset that equals the given one; false when none matches.
		boolean unselected = false;
		Collection selectedAssets = getSelectedAssets();
		Iterator sI = selectedAssets.iterator();
		ImpactAsset foundAsset = null;
		while (sI.hasNext() && foundAsset == null)
		{
			ImpactAsset a = (ImpactAsset)sI.next();
			if (asset.equals(a))
			{
				foundAsset = a;
			}
		}
		if (foundAsset != null)
		{
			unselected = getSelectedAssets().remove(foundAsset);
		}
		return unselected;
	}

	/**
	 * Determine if any existing database rows exist for this project's Id.
	 */
	boolean exists()
	{
		// True when the project row exists; focus and impact rows are not checked.
		boolean exists = false;
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_project proj")
			.append(" WHERE proj.project_id = ?");
		int count =
			DmhDatabase.executeReusableQueryForSingleInt(
				sql.toString(),
				new Object[] { new Integer(_projId)});
		if (count > 0)
		{
			exists = true;
		}
        
		return exists;
	}


	/**
	* Determine if any existing database rows exist for this project's scoping assets in the 
	* DMH_CHANGE_FOCUS table.
	*/
	boolean hasScopeAssets()
	{
		// True when at least one scope row exists; reads the database directly rather than the
		// scope cache.
		boolean has = false;
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_focus cf")
			.append(" WHERE project_id = ?")
			.append(" AND confirm_flag = ?");
		Object[] parms = { new Integer(_projId), IA_SCOPE };
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
		if (count > 0)
		{
			has = true;
		}
        
		return has;
	}



	/**
	 * Determine if this project has a common component asset row
	 * in its set of impact information.
	 */
	boolean hasCommonAssets()
	{
		boolean has = false;
		StringBuffer sql = new StringBuffer();
		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_impact ci")
			.append(" WHERE project_id = ?")			
			.append(" AND cmpnt_type_id IN (?, ?, ?, ?, ?)");
			
		// The five bound ids are the type ids the code treats as common types; hasMVSAssets
		// excludes the same five.
		Object[] parms =
			new Object[] {
				new Integer(_projId),
				AssetType.APPLICATION.id,
				AssetType.LIBRARY.id,
				AssetType.MEMBER.id,
				AssetType.SITE.id,
				AssetType.PROJECT.id};
				
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
		if (count > 0)
		{
			has = true;
		}
        
		return has;
	}


	/**
	 * Determine if this project has a distributed component (type ids 100 to 199).
	 */
	boolean hasDistributedAssets()
	{
		// Counts impact rows whose type id is in the range 100 to 199.
		boolean has = false;
		StringBuffer sql = new StringBuffer();

		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_impact ci")
			.append(" WHERE project_id = ?")
			.append(" AND cmpnt_type_id >= 100")
			.append(" AND cmpnt_type_id < 200");

		Object[] parms = new Object[] { new Integer(_projId)};

		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
		if (count > 0)
		{
			has = true;
		}
        
		return has;
	}


	/**
	 * Determine if this project has a Webservice component
	 * in its set of impact information.
	 */
	boolean hasWebServiceAssets()
	{
		boolean has = false;
		StringBuffer sql = new StringBuffer();
		// Matches a fixed list of type ids written into the SQL rather than bound.
		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_impact ci")
			.append(" WHERE project_id = ?")
			.append(
                " AND cmpnt_type_id in (60, 61, 129, 130, 131, 132, 133, 134, 135, 136)");
			
		Object[] parms =
			new Object[] {
				new Integer(_projId)				
				};
				
		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
		if (count > 0)
		{
			has = true;
		}
		
        
		return has;
	}
	/**
		 * Determine if this project has an MVS component (type ids below 100,
		 * other than the common component types).
		 */
	boolean hasMVSAssets()
	{
		// Counts impact rows with a type id below 100 that is not one of the five types checked by
		// hasCommonAssets.
		boolean has = false;
		StringBuffer sql = new StringBuffer();

		sql
			.append("SELECT count(*)")
			.append(" FROM $(SCHEMA).dmh_change_impact ci")
			.append(" WHERE project_id = ?")
			.append(" AND cmpnt_type_id < 100")
			.append(" AND cmpnt_type_id NOT IN (?, ?, ?, ?, ?)");

		Object[] parms =
			new Object[] {
				new Integer(_projId),
				AssetType.APPLICATION.id,
				AssetType.LIBRARY.id,
				AssetType.MEMBER.id,
				AssetType.SITE.id,
				AssetType.PROJECT.id};

		int count = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
		if (count > 0)
		{
			has = true;
		}
        
		return has;
	}

	/**
	 * Save (update) project information: update timestamp, user and impact level.
	 */
	protected boolean save() throws ImpactAnalysisException
	{
		boolean success = false;
		StringBuffer sql = new StringBuffer();
		sql
			.append("UPDATE $(SCHEMA).dmh_change_project")
			.append(" SET update_timestamp = CURRENT TIMESTAMP")
			.append(", update_user_id = SUBSTR(USER, 1, 8)")
			.append(", impact_level = ?")
			.append(" WHERE project_id = ?");

		// Without an analysis the stored level becomes 0; with one, it becomes the analysis's
		// requested levels.
		int impactLevel = 0;
		if (getAnalysis() != null)
		{
			impactLevel = getAnalysis().levelsRequested();
		}

		Object[] parms = { new Integer(impactLevel), new Integer(getId())};

		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		try
		{
			// The update commits at once; several other methods rely on this when they call save()
			// as their final step.
			DmhDatabase.executeReusableUpdate(sql.toString(), parms);
			DmhDatabase.commit();
			
			success = true;
			if(fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Updated DMH_CHANGE_PROJECT row for project: id=" + this + " with level=" + String.valueOf(impactLevel)));				
		}
		catch (DmhException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5288e(String.valueOf(getId()), sql.toString());
			l.log(1, logMsg);
			DmhDatabase.rollback();
            if (fl.isLogged(3))
                fl.log(3, MsgMgr.dmh9999i("Updated DMH_CHANGE_PROJECT Rollback on project " + this + "'s thread"));

			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(1, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5289e(e.getMessage());
				l.log(1, excMsg);
			}
			throw new ImpactAnalysisException(excMsg, e);
		}
		// The two log branches report the same update; the first reads the level from the analysis
		// again.
		if (loggingOn())
		{
			getAnalysis().log("Updated DMH_CHANGE_PROJECT row for project: id="
				+ String.valueOf(_projId)
				+ " with level="
				+ String.valueOf(getAnalysis().levelsRequested()));
		}
		else
		{
	        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
	    	WsaaMessage logMsg = MsgMgr.dmh9999i("Updated DMH_CHANGE_PROJECT row for project: id="
					+ String.valueOf(_projId)
					+ " with level="
					+ String.valueOf(impactLevel));           
	        l.log(3, logMsg);            
	    }
		return success;
	}

	/**
	 * Save (update) project.
	 */
	protected boolean save(String inName, String inDescr)
		throws ImpactAnalysisException
	{
		boolean success = false;
		// Three parameter arrays match the three possible SQL shapes: no optional column, one of
		// name or description, or both. Example: only a description gives {description, id}; both
		// give {name, description, id}.
		Object[] parmsNone = { new Integer(getId())};
		Object[] parmsOne = { "", new Integer(getId())};
		Object[] parmsBoth = { "", "", new Integer(getId())};
		int i = 0;
		StringBuffer sql = new StringBuffer();
		sql
			.append("UPDATE $(SCHEMA).dmh_change_project")
			.append(" SET update_timestamp = CURRENT TIMESTAMP")
			.append(", update_user_id = SUBSTR(USER, 1, 8)");

		String newName = inName;
		String newDescr = inDescr;

		// A null or blank name leaves the name column unchanged; a given name is cut to 64 bytes.
		if (inName != null && inName.trim().length() > 0)
		{
			sql.append(", name = ?");
            try
            {
                newName = StringUtils.truncateBytes(newName, 64, 
                    ConfigMgr.get("Common.Database.encoding", "UTF-8"));        	
			}
            catch (UnsupportedEncodingException e)
            {
                Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");            
                fl.logErr(2, e);
            }			
			// parmsOne receives the name first; when a description follows, parmsOne is
			// overwritten, but then i is 2 and parmsBoth is used.
			parmsOne[0] = newName;
			parmsBoth[0] = newName;
			i++;
		}

		if (inDescr != null && inDescr.trim().length() > 0)
		{
			sql.append(", description = ?");
            try
            {
                newDescr = StringUtils.truncateBytes(newDescr, 256, 
                    ConfigMgr.get("Common.Database.encoding", "UTF-8"));        	
            }
            catch (UnsupportedEncodingException e)
            {
                Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");            
                fl.logErr(2, e);
            }            
			// The description is cut to 256 bytes, the same limit that create applies.
			parmsOne[0] = newDescr;
			parmsBoth[1] = newDescr;
			i++;
		}
		sql.append(" WHERE project_id = ?");
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("Update name, description in DMH_CHANGE_PROJECT row for project: " + this));
		try
		{
			// i counts the optional columns appended above, so it selects the parameter array that
			// matches the placeholders.
			if (i == 2) //both
			{
				DmhDatabase.executeReusableUpdate(sql.toString(), parmsBoth);
			}
			else if (i == 1) //one
			{
				DmhDatabase.executeReusableUpdate(sql.toString(), parmsOne);
			}
			else
			{
				DmhDatabase.executeReusableUpdate(sql.toString(), parmsNone);
			}
			DmhDatabase.commit();
					
			success = true;
			if(fl.isLogged(3))
				fl.log(3, MsgMgr.dmh9999i("Updated DMH_CHANGE_PROJECT Commit on project " + this + "'s thread"));
			
			// The in-memory values change only after the commit succeeded, stored in the same
			// converted form that getInfo produces.
			if (newName != null && newName.trim().length() > 0)
			{
				_name = DmhView.toXMLSafeString(newName);
			}
			
			if (newDescr != null && newDescr.trim().length() > 0)
			{
				_description = DmhView.toXMLSafeString(newDescr);
			}
		}
		catch (DmhException e)
		{
		    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			WsaaMessage logMsg = MsgMgr.dmh5291e(String.valueOf(getId()), sql.toString());
			l.log(1, logMsg);
			DmhDatabase.rollback();
            if (fl.isLogged(3))
                fl.log(3, MsgMgr.dmh9999i("Updated DMH_CHANGE_PROJECT Rollback on project " + this + "'s thread"));

			WsaaMessage excMsg = null;
			if (e.getSourceException() instanceof SQLException)
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();                
				excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
				l.log(1, excMsg);
			}
			else
			{
				excMsg = MsgMgr.dmh5289e(e.getMessage());
				l.log(1, excMsg);
			}
			
			throw new ImpactAnalysisException(excMsg, e);
		}
		if (loggingOn())
		{
			getAnalysis().log(
				"Update name, description in DMH_CHANGE_PROJECT row for project: id="
					+ String.valueOf(_projId));
		}
        else {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            l.log(3, MsgMgr.dmh9999i(
                    "Update name, description in DMH_CHANGE_PROJECT row for project: id="
                        + String.valueOf(_projId)));            
        }
		
		return success;
	}

	/**
	 * Save impact rows to project analysis table DMH_CHANGE_IMPACT
	 */
	protected void saveImpactsToAnalysis() throws ImpactAnalysisException
	{

		// Saves the in-scope impacts first, then the out-of-scope impacts, and forces one commit
		// at the end.
		Iterator impactsI = getProjectsImpacts().getImpactsIterator();
		if (loggingOn())
		{
			getAnalysis().log("saveImpactsToAnalysis for projectId="+String.valueOf(getId()));
			if (!getAnalysis().stopRequested() || IAConfiguration.saveInterruptedResults())
			{
				getAnalysis().log("                                     ("+getProjectsImpacts().size()+" impacts)");
			}
		}
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("ImpactProject.saveImpactsToAnalysis (" + getProjectsImpacts().size() + ") project: " + this));
		
		// A stop request ends the loop unless saving interrupted results is configured; impacts
		// left unsaved stay only in memory.
		while (impactsI.hasNext()
			&& (!getAnalysis().stopRequested() || IAConfiguration.saveInterruptedResults()))
		// or if we're saving
		// interrupted analysis too.
		{
			Impact thisImpact = (Impact)impactsI.next();
			// Impacts read from earlier saves share the collection with new ones, so only unsaved
			// impacts are written.
			if (!thisImpact.alreadySaved()) //this check is needed since new and old impacts are stored together in mem
			{
				thisImpact.save();
			} // if impact not already saved
		} // while more impacts to save

		// The out-of-scope collection follows the same stop and already-saved rules as the loop
		// above.
		impactsI = getOutOfScopeImpacts().getImpactsIterator();
		if (loggingOn())
		{
			getAnalysis().log("saveOutOfScopeImpactsToAnalysis for projectId="+getId());
		}
		if (fl.isLogged(3))
			fl.log(3, MsgMgr.dmh9999i("ImpactProject.saveOutOfScopeImpactsToAnalysis (" + getOutOfScopeImpacts().size() + ") project: " + this));
		
		
		while (impactsI.hasNext()
			&& (!getAnalysis().stopRequested() || IAConfiguration.saveInterruptedResults()))
		// or if we're saving
		// interrupted analysis too.
		{
			Impact thisImpact = (Impact)impactsI.next();
			if (!thisImpact.alreadySaved()) //this check is needed since new and old impacts are stored together in mem
			{
				thisImpact.save();
			} // if impact not already saved
		} // while more impacts to save

		// Forces a commit so that all impact rows written above are made permanent together.
		commitConditionally(false);
	}

	/**
	* Logs the resources still held by this project.
	*/
	protected void finalize()
	{
		// Only logs the sizes of the collections still held; nothing is released or written to the
		// database here.
		Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
		if (_projectsImpacts != null)
		{
			int numImpacts = _projectsImpacts.size();
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numImpacts)
						+ " Impacts (in memory) for project id "
						+ String.valueOf(getId())
						+ "-"
						+ String.valueOf(hashCode())
						+ " are going away now");
			}
			else
			{
				WsaaMessage logMsg =
					MsgMgr.dmh9999i(
						String.valueOf(numImpacts)
							+ " Impacts (in memory) for project id "
							+ String.valueOf(getId())
							+ "-"
							+ String.valueOf(hashCode())
							+ " are going away now");
				fl.log(3, logMsg);
			}
		}
		if (_projectsAliases != null)
		{
			int numAliases = _projectsAliases.size();
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numAliases)
						+ " Aliases (in memory) for project id "
						+ String.valueOf(getId())
						+ "-"
						+ String.valueOf(hashCode())
						+ " are going away now");
			}
			else
			{
				WsaaMessage logMsg =
					MsgMgr.dmh9999i(
						String.valueOf(numAliases)
							+ " Aliases (in memory) for project id "
							+ String.valueOf(getId())
							+ "-"
							+ String.valueOf(hashCode())
							+ " are going away now");
				fl.log(3, logMsg);
			}
					
		}
		if (_projectsAssets != null)
		{
			int numAssets = _projectsAssets.size();
			if (loggingOn())
			{
				getAnalysis().log(
					String.valueOf(numAssets)
						+ " Assets (in memory) for project id "
						+ String.valueOf(getId())
						+ "-"
						+ String.valueOf(hashCode())
						+ " are going away now");
			}
			else
			{
				WsaaMessage logMsg =
					MsgMgr.dmh9999i(
						String.valueOf(numAssets)
							+ " Assets (in memory) for project id "
							+ String.valueOf(getId())
							+ "-"
							+ String.valueOf(hashCode())
							+ " are going away now");
				fl.log(3, logMsg);
			}
			
		}
		if (_selectedAssets != null)
		{
			if (loggingOn())
			{
				getAnalysis().log(
					"Selected assets (in memory) for project id "
						+ String.valueOf(getId())
						+ "-"
						+ String.valueOf(hashCode())
						+ " are going away now");
			}
			else
			{
				WsaaMessage logMsg =
					MsgMgr.dmh9999i(
						"Selected assets (in memory) for project id "
							+ String.valueOf(getId())
							+ "-"
							+ String.valueOf(hashCode())
							+ " are going away now");
				fl.log(3, logMsg);
			}
			
		}		
		if (fl.isLogged(4))
			fl.log(4, MsgMgr.dmh9999i("ImpactProject with project " + this + " is going away now"));		
	}

	/**
	 * Builds an identifying string for this project instance, including
	 * the current thread and its database connection info.
	 */
	public final String toString()
	{
		// Many log messages call this through string concatenation. The project id and hash code
		// identify the instance; thread and connection details follow.
		StringBuffer s = new StringBuffer();
		
			s.append("(")
			.append(String.valueOf(getId()))
			.append("-")
			.append(String.valueOf(hashCode()))
			.append("):")
			.append(Thread.currentThread().toString());
                  
			try
           	{
				// Any failure to read the thread info is written into the text together with its
				// stack trace instead of propagating.
				s.append(DmhThreadInfo.currentThreadInfo().toString());			
			} 
			catch (Exception e)
			{
				s.append("(No threadInfo)")
				.append(Arrays.asList(e.getStackTrace()));
			}
               
			try
			{
				// Appends the connection's text followed by its transaction isolation level as a
				// number; failures are folded into the text like the thread info.
				Connection c = DmhDatabase.getConnectionForThread(); 				
				s.append(c.toString());
				s.append(c.getTransactionIsolation());				
            } 
			catch (Exception e)
			{
				s.append("(No database connection info)")
				.append(Arrays.asList(e.getStackTrace()));
			}
			
			return s.toString();
	} 

	/**
	 * Keeps track of all project impacts among assets.
	 */
	private class _ProjectImpacts
	{
		/**
		 * Impacts are keyed by the asset's hash string plus "+" and a number from 1. Example: an
		 * asset with hash string "H" holding two impacts uses "H+1" and "H+2". Nothing removes
		 * entries, so the numbers stay consecutive, which getAssetsImpacts relies on.
		 */
		private Hashtable _impacts = null;

		_ProjectImpacts()
		{
			_impacts = new Hashtable();
		}

		/**
		 * Add this impact data to the collection of impacts.
		 */
		boolean addImpact(Impact impact)
		{
			boolean success = true;

			// The new key uses the count of impacts already held for the asset plus 1; with "H+1"
			// and "H+2" present, the new impact is stored under "H+3".
			Collection existingImpacts = getAssetsImpacts(impact.getAsset());
			int hashKeyQualifier = existingImpacts.size() + 1;
			String hashKey = getHashString(impact.getAsset(), hashKeyQualifier);
			// The key is occupied only if the numbering is no longer consecutive; the impact is
			// then not stored and false is returned.
			if (_impacts.get(hashKey) == null)
			{
				_impacts.put(hashKey, impact);
			}
			else
			{
				success = false;
			}
			return success;
		}

		/**
		 * Return the existing impact rows pointing to the given asset.
		 */
		Collection getAssetsImpacts(ImpactAsset asset)
		{
			// Walks the keys "hash+1", "hash+2" and so on, stopping at the first missing number;
			// an asset without impacts yields an empty list.
			Collection assetsImpacts = new ArrayList();
			boolean stillLooking = true;
			int hashKeyQualifier = 1;
			while (stillLooking)
			{
				String lookUpString = getHashString(asset, hashKeyQualifier);
				Impact potentialImpact = (Impact)_impacts.get(lookUpString);
				if (potentialImpact != null)
				{
					assetsImpacts.add(potentialImpact);
					hashKeyQualifier++;
				}
				else
				{
					stillLooking = false;
				}
			}
			return assetsImpacts;
		}

		private String getHashString(ImpactAsset asset, int keyQualifier)
		{
			StringBuffer hString = new StringBuffer();

			hString.append(asset.getHashString()).append("+").append(String.valueOf(keyQualifier));
			return hString.toString();
		}

		/**
		 * Hashtable values come in no defined order, so impacts are saved in no particular
		 * sequence.
		 */
		Iterator getImpactsIterator()
		{
			return _impacts.values().iterator();
		}

		int size()
		{
			return _impacts.size();
		}
	}

	/**
	 * Keeps track of all project aliases among assets.
	 */
	private class _ProjectAliases
	{
		/**
		 * Every alias in the order it was added.
		 */
		private List _aliases = null;
		/**
		 * Maps a data object's toString to the first alias asset seen for it; later aliases for
		 * that data object attach to this instance.
		 */
		private Map _assetMap = null;
		/**
		 * Maps each asset held in _assetMap to the list of its aliases.
		 */
		private Map _aliasMap = null;

		_ProjectAliases()
		{
			_aliases = new LinkedList();
			_assetMap = new HashMap();
			_aliasMap = new HashMap();
		}

		/**
		 * Add this alias data to the collection of aliases.
		 * If a duplicate exists, a new alias is not added and the duplicate is returned.
		 * A mapping is made that simply maps an asset reference to an alias reference.
		 * A second mapping is made that identifies mapped aliases to their mapped asset.
		 */
		ImpactAlias add(
			AliasImpactAsset asset,
			int impactedOffset,
			int impactedLength,
			Impact srcImpact)
		{
			ImpactAlias addedAlias = null;

			//look for exact duplicates only
			boolean dupOnly = true;
			ImpactAlias dupAlias =
				getDuplicateOrReplacement(asset, impactedOffset, impactedLength, dupOnly);

			if (dupAlias == null)
			{
				AssetDataObject dataObj = asset.getDataObject();
				// A new alias is attached to the asset instance first registered for this data
				// object, not necessarily to the instance passed in.
				AliasImpactAsset mappedAsset = (AliasImpactAsset)_assetMap.get(dataObj.toString());
				if (mappedAsset == null)
				{
					mappedAsset = asset;
					_assetMap.put(dataObj.toString(), mappedAsset);
				}

				List mappedAliases = (List)_aliasMap.get(mappedAsset);
				if (mappedAliases == null)
				{
					mappedAliases = new LinkedList();
					_aliasMap.put(mappedAsset, mappedAliases);
				}

				// The new alias goes into both the per-asset list and the overall list, so size()
				// and getAllAliases count it.
				addedAlias = new ImpactAlias(mappedAsset, impactedOffset, impactedLength, srcImpact);
				mappedAliases.add(addedAlias);
				_aliases.add(addedAlias);
				if (loggingOn())
				{
					getAnalysis().log("  (added Alias : " + addedAlias.toString() + ")");
				}
			}
			else
			{
				addedAlias = dupAlias;
				if (loggingOn())
				{
					getAnalysis().log("  (tried to add dup Alias : " + addedAlias.toString() + ")");
				}
			}

			return addedAlias;
		}

		/**
		 * Get all existing aliases.
		 */
		ImpactAlias[] getAllAliases()
		{
			// Copies into a new array so callers cannot change the internal list.
			List impactAliases = new LinkedList();
			ImpactAlias thisAlias;

			Iterator i = _aliases.iterator();
			while (i.hasNext())
			{
				thisAlias = (ImpactAlias)i.next();
				impactAliases.add(thisAlias);
			}
			return (ImpactAlias[])impactAliases.toArray(new ImpactAlias[0]);
		}

		/**
		 * look for exact duplicates of existing aliases for the provided asset/offset/length 
		 * or find an adjacent alias and extend its offset/length data.
		 * If no match is found, null is returned.
		 */
		private ImpactAlias getDuplicateOrReplacement(
			AliasImpactAsset checkAliasAsset,
			int checkImpactedOffset,
			int checkImpactedLength,
			boolean dupOnly)
		{
			// Only aliases registered under the same data object are candidates; an unknown data
			// object yields null.
			AssetDataObject checkDO = checkAliasAsset.getDataObject();
			AliasImpactAsset checkAsset = (AliasImpactAsset)_assetMap.get(checkDO.toString());
			List aliasesToCheck = null;
			if (checkAsset != null)
			{
				aliasesToCheck = (List)_aliasMap.get(checkAsset);
			}
			ImpactAlias thisAlias = null;
			boolean dupFound = false;
			boolean repFound = false;
			int newImpactedOffset = 0;
			int newImpactedLength = 0;

			if (loggingOn())
			{
				getAnalysis().log(
					"  (getDuplicateOrReplacement for: "
						+ checkAliasAsset.toString()
						+ " checking iOffset/iLength="
						+ String.valueOf(checkImpactedOffset)
						+ "/"
						+ String.valueOf(checkImpactedLength)
						+ " dupOnly="
						+ String.valueOf(dupOnly)
						+ ")");
			}
			// Stops at the first duplicate or mergeable alias; aliases separated from the checked
			// range by a gap are passed over.
			if (aliasesToCheck != null)
			{
				Iterator i = aliasesToCheck.iterator();
				while (!dupFound && !repFound && i.hasNext())
					
				{
					thisAlias = (ImpactAlias)i.next();
					// The candidate's asset must also equal the checked asset; differing assets
					// are skipped.
					if (thisAlias.getAsset().equals(checkAliasAsset))
					{
						// Same start: an equal or longer existing alias covers the checked range
						// and is a duplicate. A shorter one is widened to the checked length; e.g.
						// existing 10/3 and checked 10/6 give 10/6.
						if (thisAlias.getImpactedOffset() == checkImpactedOffset)
						{
							if (thisAlias.getImpactedLength() == checkImpactedLength)
							{
								dupFound = true;
							}
							else if (thisAlias.getImpactedLength() > checkImpactedLength)
							{
								dupFound = true;
							}
							else //extend existing alias to check' length
							{
								repFound = true;
								newImpactedOffset = thisAlias.getImpactedOffset();
								newImpactedLength = checkImpactedLength;
							}
						}
						else  //(check string is not same offset as buffer string)
						{
							// Both ends are inclusive: offset + length - 1. Example: 10/5 covers
							// 10 to 14.
							int bufferImpactedOffsetEnd =
								thisAlias.getImpactedOffset() + thisAlias.getImpactedLength() - 1;
							int impactedOffsetEnd =
								checkImpactedOffset + checkImpactedLength - 1;
							// Case where the existing alias starts first.
							if (thisAlias.getImpactedOffset() < checkImpactedOffset)
							{
								// The existing alias ends before the checked one begins. Only a
								// direct neighbour merges; e.g. existing 10/5 (10..14) and checked
								// 15/3 (15..17) give 10/8. A gap leaves no match and the loop goes
								// on.
								if (bufferImpactedOffsetEnd < checkImpactedOffset)
								{
									//adjacent string offsets
									if (bufferImpactedOffsetEnd == checkImpactedOffset - 1)
									{
										newImpactedOffset = thisAlias.getImpactedOffset();
										newImpactedLength =
											impactedOffsetEnd - thisAlias.getImpactedOffset() + 1;
										repFound = true;
									} //otherwise has no match yet
								}
								else
								{
									// The ranges share exactly one position. If they end together,
									// it is a duplicate. Otherwise the replacement spans both. For
									// example, existing 10/5 (10..14) and checked 14/4 (14..17)
									// give 10/8.
									if (bufferImpactedOffsetEnd == checkImpactedOffset)
									{
										if (bufferImpactedOffsetEnd == impactedOffsetEnd)
										{
											dupFound = true;
										}
										else
										{
											newImpactedOffset = thisAlias.getImpactedOffset();
											newImpactedLength =
												impactedOffsetEnd - thisAlias.getImpactedOffset() + 1;
											repFound = true;
										}
									}
									else if (impactedOffsetEnd > bufferImpactedOffsetEnd)
									{
										newImpactedOffset = thisAlias.getImpactedOffset();
										newImpactedLength =
											impactedOffsetEnd - thisAlias.getImpactedOffset() + 1;
										repFound = true;
									}
									else //overlap, 
									{
										dupFound = true;
									}
								}
							} //start is  before check start offset
							else //check is before buffer start
							{
								// Case where the checked range starts first. If it ends right
								// before the existing alias, the two merge: checked 5/5 (5..9) and
								// existing 10/4 (10..13) give 5/9. A wider gap gives no match.
								if (impactedOffsetEnd < thisAlias.getImpactedOffset())
								{
									//adjacent string offsets
									if (impactedOffsetEnd == thisAlias.getImpactedOffset() - 1)
									{
										newImpactedOffset = checkImpactedOffset;
										newImpactedLength =
											bufferImpactedOffsetEnd - checkImpactedOffset + 1;
										repFound = true;
									}
								}
								else
								{
									// The checked range ends exactly at the existing start. It
									// becomes a replacement up to the existing end; when the
									// existing alias is one position long, the checked offset and
									// length are used as they are.
									if (impactedOffsetEnd == thisAlias.getImpactedOffset())
									{
										if (impactedOffsetEnd == bufferImpactedOffsetEnd)
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength = checkImpactedLength;
										}
										else
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength =
												bufferImpactedOffsetEnd - checkImpactedOffset + 1;
										}
										repFound = true;
									}
									else // check end is beyond buffer start
									{
										// Overlap with an earlier checked start is never a
										// duplicate. The replacement runs from the checked start
										// to the later end; e.g. checked 5/8 (5..12) and existing
										// 10/10 (10..19) give 5/15.
										if (bufferImpactedOffsetEnd > impactedOffsetEnd)
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength =
												bufferImpactedOffsetEnd - checkImpactedOffset + 1;
										}
										else
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength =
												impactedOffsetEnd - checkImpactedOffset + 1;
										}
										repFound = true;
									}
								}
							} //check is before buffer start
						}
					} //not matching alias asset
				}
			}

			// thisAlias is the last alias examined, which is the match when either flag is set.
			if (dupFound && thisAlias != null)
			{
				if (loggingOn())
				{
					getAnalysis().log(
						"  (found duplicate alias: "
							+ thisAlias.toString()
							+ " checking iOffset/iLength="
							+ String.valueOf(checkImpactedOffset)
							+ "/"
							+ String.valueOf(checkImpactedLength)
							+ ")");
				}
			}
			else if (repFound && thisAlias != null)
			{
				// Only with dupOnly false is the merge applied: the alias is widened, marked
				// changed and its source impact given the same offset and length, so the saved
				// impact covers the merged range.
				if (!dupOnly)
				{
					thisAlias.setImpactedOffset(newImpactedOffset);
					thisAlias.setImpactedLength(newImpactedLength);
					thisAlias.changed(true);
					if (loggingOn())
					{
						getAnalysis().log(
							"  (found and updated reusable alias: "
								+ thisAlias.toString()
								+ " checking iOffset/iLength="
								+ String.valueOf(checkImpactedOffset)
								+ "/"
								+ String.valueOf(checkImpactedLength)
								+ ")");
					}

					Impact sourceImpact = thisAlias.getSourceImpact();

					if (loggingOn())
					{
						getAnalysis().log("  (source impact was: " + sourceImpact + ")");
					}
					sourceImpact.setImpactedOffset(newImpactedOffset);
					sourceImpact.setImpactedLength(newImpactedLength);
					if (loggingOn())
					{
						getAnalysis().log("  (source impact is: " + sourceImpact + ")");
					}
				}
				else
				{
					if (loggingOn())
					{
						getAnalysis().log(
							"  (found reusable Alias but dupOnly requested: "
								+ thisAlias.toString()
								+ " checking iOffset/iLength="
								+ String.valueOf(checkImpactedOffset)
								+ "/"
								+ String.valueOf(checkImpactedLength)
								+ ")");
					}
					// Returns null for a mergeable alias when dupOnly is set, telling add to
					// create a new alias.
					thisAlias = null;
				}
			}
			else
			{
				// No match: null is returned even though thisAlias may still hold the last alias
				// looked at.
				thisAlias = null;
				if (loggingOn())
				{
					getAnalysis().log("  (no existing alias found for asset " + checkAliasAsset + " checking iOffset/iLength="
                    + String.valueOf(checkImpactedOffset)
                    + "/"
                    + String.valueOf(checkImpactedLength)
                    + ")");
                }
			}

			return thisAlias;
		}

		/**
		 * look for exact matches (dups or enhancements) of existing aliases for the provided asset/offset/length.
		 * If no match is found, null is returned.
		 */
		ImpactAlias getMatchingAliasUpdated(
			AliasImpactAsset checkAliasAsset,
			int checkImpactedOffset,
			int checkImpactedLength)
		{
			// Uses the same case rules as getDuplicateOrReplacement, but always applies a merge it
			// finds.
			AssetDataObject checkDO = checkAliasAsset.getDataObject();
			AliasImpactAsset checkAsset = (AliasImpactAsset)_assetMap.get(checkDO.toString());
			List aliasesToCheck = null;
			if (checkAsset != null)
			{
				aliasesToCheck = (List)_aliasMap.get(checkAsset);
			}
			boolean dupFound = false;
			boolean repFound = false;
			int newImpactedOffset = 0;
			int newImpactedLength = 0;

			ImpactAlias matchingAlias = null;
			ImpactAlias potentialAlias = null;

			if (loggingOn())
			{
				getAnalysis().log(
					"  (getMatchingAliasUpdated for: "
						+ checkAliasAsset.toString()
						+ " checking iOffset/iLength="
						+ String.valueOf(checkImpactedOffset)
						+ "/"
						+ String.valueOf(checkImpactedLength)
						+ ")");
			}

			if (aliasesToCheck != null)
			{
				Iterator i = aliasesToCheck.iterator();
				// Candidates whose asset does not equal the checked asset are skipped, as in
				// getDuplicateOrReplacement.
				while (!dupFound && !repFound && i.hasNext())
				{
					potentialAlias = (ImpactAlias)i.next();

					if (potentialAlias.getAsset().equals(checkAliasAsset))
					{
						if (potentialAlias.getImpactedOffset() == checkImpactedOffset)
						{
							if (potentialAlias.getImpactedLength() == checkImpactedLength)
							{
								dupFound = true;
							}
							else if (potentialAlias.getImpactedLength() > checkImpactedLength)
							{
								dupFound = true;
							}
							else //extend existing alias to check' length
							{
								repFound = true;
								newImpactedOffset = potentialAlias.getImpactedOffset();
								newImpactedLength = checkImpactedLength;
							}
						}
						else  //(check string is not same offset as buffer string)
						{
							int bufferImpactedOffsetEnd =
								potentialAlias.getImpactedOffset()
									+ potentialAlias.getImpactedLength()
									- 1;
							int impactedOffsetEnd =
								checkImpactedOffset + checkImpactedLength - 1;
							if (potentialAlias.getImpactedOffset() < checkImpactedOffset)
							{
								if (bufferImpactedOffsetEnd < checkImpactedOffset)
								{
									//adjacent string offsets
									if (bufferImpactedOffsetEnd == checkImpactedOffset - 1)
									{
										newImpactedOffset = potentialAlias.getImpactedOffset();
										newImpactedLength =
											impactedOffsetEnd
												- potentialAlias.getImpactedOffset()
												+ 1;
										repFound = true;
									} //otherwise has no match yet
								}
								else
								{
									if (bufferImpactedOffsetEnd == checkImpactedOffset)
									{
										if (bufferImpactedOffsetEnd == impactedOffsetEnd)
										{
											dupFound = true;
										}
										else
										{
											newImpactedOffset = potentialAlias.getImpactedOffset();
											newImpactedLength =
												impactedOffsetEnd
													- potentialAlias.getImpactedOffset()
													+ 1;
											repFound = true;
										}
									}
									else if (impactedOffsetEnd > bufferImpactedOffsetEnd)
									{
										newImpactedOffset = potentialAlias.getImpactedOffset();
										newImpactedLength =
											impactedOffsetEnd
												- potentialAlias.getImpactedOffset()
												+ 1;
										repFound = true;
									}
									else //overlap, 
									{
										dupFound = true;
									}
								}
							} //start is  before check start offset
							else //check is before buffer start
							{
								if (impactedOffsetEnd < potentialAlias.getImpactedOffset())
								{
									//adjacent string offsets
									if (impactedOffsetEnd == potentialAlias.getImpactedOffset() - 1)
									{
										newImpactedOffset = checkImpactedOffset;
										newImpactedLength =
											bufferImpactedOffsetEnd - checkImpactedOffset + 1;
										repFound = true;
									}
								}
								else
								{
									if (impactedOffsetEnd == potentialAlias.getImpactedOffset())
									{
										if (impactedOffsetEnd == bufferImpactedOffsetEnd)
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength = checkImpactedLength;
										}
										else
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength =
												bufferImpactedOffsetEnd - checkImpactedOffset + 1;
										}
										repFound = true;
									}
									else // check end is beyond buffer start
									{
										if (bufferImpactedOffsetEnd > impactedOffsetEnd)
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength =
												bufferImpactedOffsetEnd - checkImpactedOffset + 1;
										}
										else
										{
											newImpactedOffset = checkImpactedOffset;
											newImpactedLength =
												impactedOffsetEnd - checkImpactedOffset + 1;
										}
										repFound = true;
									}
								}
							} //(check is before buffer start)
						}
					}
				}
			}

			// potentialAlias holds the last alias examined even when nothing matched, so the
			// result is set only through the dupFound and repFound flags.
			if (dupFound && potentialAlias != null)
			{
				matchingAlias = potentialAlias;
				if (loggingOn())
				{
					getAnalysis().log(
						"  (found duplicate Alias: "
							+ matchingAlias.toString()
							+ " iOffset/iLength="
							+ String.valueOf(checkImpactedOffset)
							+ "/"
							+ String.valueOf(checkImpactedLength)
							+ ")");
				}
			}
			else if (repFound && potentialAlias != null)
			{
				if (loggingOn())
				{
					getAnalysis().log(
						"  (found reusable Alias: "
							+ potentialAlias.toString()
							+ " iOffset/iLength="
							+ String.valueOf(checkImpactedOffset)
							+ "/"
							+ String.valueOf(checkImpactedLength)
							+ ")");
				}

				// The alias and its source impact get the merged offset and length, and the alias
				// is marked changed so getNewAndChangedAliases returns it.
				potentialAlias.setImpactedOffset(newImpactedOffset);
				potentialAlias.setImpactedLength(newImpactedLength);
				potentialAlias.changed(true);
				matchingAlias = potentialAlias;
				if (loggingOn())
				{
					getAnalysis().log(
						"  (updated reusable Alias: "
							+ matchingAlias.toString()
							+ " iOffset/iLength="
							+ String.valueOf(checkImpactedOffset)
							+ "/"
							+ String.valueOf(checkImpactedLength)
							+ ")");
				}

				Impact sourceImpact = matchingAlias.getSourceImpact();

				if (loggingOn())
				{
					getAnalysis().log("  (source impact was: " + sourceImpact + ")");
				}
				sourceImpact.setImpactedOffset(newImpactedOffset);
				sourceImpact.setImpactedLength(newImpactedLength);
				if (loggingOn())
				{
					getAnalysis().log("  (source impact is: " + sourceImpact + ")");
				}
			}
			else
			{
				if (loggingOn())
				{
					getAnalysis().log(
						"  (no existing alias found for asset "
							+ checkAliasAsset
							+ " iOffset/iLength="
							+ String.valueOf(checkImpactedOffset)
							+ "/"
							+ String.valueOf(checkImpactedLength)
							+ ")");
				}
			}

			return matchingAlias;
		}

		/**
		 * Get only new or changed aliases that need to be saved as project impacts
		 */
		ImpactAlias[] getNewAndChangedAliases()
		{
			// Keeps insertion order and filters on the changed and suppressTracing flags.
			List impactAliases = new LinkedList();
			ImpactAlias thisAlias;

			Iterator i = _aliases.iterator();
			while (i.hasNext())
			{
				thisAlias = (ImpactAlias)i.next();
				if (thisAlias.hasChanged() && !thisAlias.suppressTracing())
				{
					impactAliases.add(thisAlias);
				}
			}
			return (ImpactAlias[])impactAliases.toArray(new ImpactAlias[0]);
		}

		int size()
		{
			return _aliases.size();
		}
	}

	/**
	 * Keeps track of all "existing" assets that were ever examined by this project.
	 * This is both to prevent duplicate processing and for general convenience.
	 */
	private class _ProjectAssets
	{
		/**
		 * Keyed by the data object's toString, so assets with equal keys share one entry. Left
		 * package-visible so getImplicitScopingAssets can iterate the values directly.
		 */
		Map _assets = null;
		private String _collectionName = null;
		/**
		 * Look-ups on this collection alone; logMemoryInfo reports it for the project's asset
		 * cache.
		 */
		private int _seedTouches = 0;

		_ProjectAssets(String name)
		{
			_assets = new HashMap();
			_collectionName = name;
		}

		void add(ImpactAsset asset)
		{
			// An asset with the same data-object key replaces the earlier entry.
			AssetDataObject dataObj = asset.getDataObject();
			_assets.put(dataObj.toString(), asset);
			if (loggingOn())
			{
				getAnalysis().log(
					"  " + _collectionName + ".added ImpactAsset: " + asset.toString());
			}
		}

		ImpactAsset findImpactAsset(AssetDataObject someDO)
		{
			ImpactAsset foundAsset = null;
			// A miss returns null; each call, hit or miss, is counted below.
			if (_assets.containsKey(someDO.toString()))
			{
				foundAsset = (ImpactAsset)_assets.get(someDO.toString());
			}


			// Count look ups, to find runaway collections of assets
			_seedTouches++;
			// Counts on the outer project, so look-ups in every collection of the project add up
			// to one total.
			_projectTouches++;
			
			// garbage collect every gcFactor thousand look ups
			if ((IAConfiguration.gcFactor() > 0) && 
				(_projectTouches >= (IAConfiguration.gcFactor() * 1000)) 
				&& ((_projectTouches % (IAConfiguration.gcFactor() * 1000)) == 0))
			{
				// Runs once every gcFactor thousand look-ups. Example: gcFactor 5 triggers at
				// 5000, 10000 and so on; a gcFactor of 0 or less turns this off.
				explicitGC();
			}

			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");

			// Free memory of exactly 0 is only logged; the look-up result is unaffected.
			if (Runtime.getRuntime().freeMemory() == 0)
			{
				if (fl.isLogged(2))
				{
					fl.log(2, MsgMgr.dmh9999i("Maxing out memory looking up impact asset: "));
					logMemoryInfo(fl,2);
				}
			}
			
			return foundAsset;
		}

		ImpactAsset findImpactAsset(ImpactAsset someIA)
		{
			// Compares by data object, so distinct ImpactAsset instances for the same data object
			// find the same entry.
			AssetDataObject someDO = someIA.getDataObject();
			return findImpactAsset(someDO);
		}

		int size()
		{
			return _assets.size();
		}

		int seedTouches()
		{
			return _seedTouches;
		}
	}

	/**
	 * For setting up and logging DMH_CHANGE_FOCUS information like
	 * seeds and scoping information.
	 */
	private class _FocusInfos
	{
		
		/**
		 * One dmh_change_focus row as read for logging; the start and end lines are filled in
		 * after construction.
		 */
		class _FocusInfo
		{
			String _focusType; //seed or scope
			String _focusTypeDescription; //seed or scope
			ObjectType _assetType;
			DataObjectKey _assetKey;
			boolean _needsAnalysis;
			int _startLine; //optional
			int _endLine; //optional

			_FocusInfo(String focusType, ObjectType assetType, DataObjectKey assetKey, boolean needsAnalysis)
			{
				_focusType = focusType;
				_assetType = assetType;
				_assetKey = assetKey;
				_needsAnalysis = needsAnalysis;
			}
		}

		/**
		 * Every focus row of the project, seeds and scopes, in the order the query returns them.
		 */
		List _focusInfos = null;
		ImpactProject _project = null;

		/**
		 * The rows are loaded as soon as the object is built, so each logTreeView call runs a new
		 * query.
		 */
		_FocusInfos(ImpactProject project)
		{
			_project = project;
			getFocusInfos();
		}


		/**
		 * Load focus seed and scope information for this project from DMH_CHANGE_FOCUS.
		 */
		private void getFocusInfos()
		{
			// No confirm_flag filter: seeds and scopes are both loaded.
			_focusInfos = new ArrayList();
			StringBuffer sql = new StringBuffer();
			sql
				.append("SELECT cmpnt_type_id as aTypeId")
				.append(", related_id_1 as aId1")
				.append(", related_id_2 as aId2")
				.append(", confirm_flag as typeFlag")
				.append(", expand_flag as expandFlag")
				.append(", range_start_line as sLine")
				.append(", range_end_line as eLine")
				.append(" FROM $(SCHEMA).dmh_change_focus cf")
				.append(" WHERE cf.project_id = ?");

			Object[] parms = { new Integer(_project._projId) };
			DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while (rs.next())
			{
				ObjectType assetType =
					com.ibm.dmh.model2.AssetType.lookup(
						rs.getInt("aTypeId"),
						com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE);
				String focusType = rs.getString("typeFlag");
				boolean needsAnalysis = false;
				// Only seed rows are marked as needing analysis; every other flag is labelled
				// "Scope".
				if (rs.getString("typeFlag").equals(IA_SEED))
				{
					needsAnalysis = true;
				}
				int id1 = rs.getInt("aId1");
				int id2 = rs.getInt("aId2");
				int startLine = rs.getInt("sLine");
				int endLine = rs.getInt("eLine");

				DataObjectKey key = new DataObjectKeyImpl(id1, id2);
				_FocusInfo focusInfo = new _FocusInfo(focusType, assetType, key, needsAnalysis);
				String focusDescription = "Scope";
				if (focusType.equals(IA_SEED))
					focusDescription = "Seed";

				focusInfo._focusTypeDescription = focusDescription;
				focusInfo._startLine = startLine;
				focusInfo._endLine = endLine;
				_focusInfos.add(focusInfo);
			}
			rs.close();
		}

		/**
		 * Output a line to the ImpactAnalysis logger.
		 */
		private void logFocusInfo(_FocusInfo focusInfo)
		{
			StringBuffer logInfo = new StringBuffer();
			// Line format: "Seed: <type name>(<type id>)<key>", logged at level 2.
			logInfo.append(focusInfo._focusTypeDescription).append(": ").append(
				focusInfo._assetType.name).append("(").append(String.valueOf(
					focusInfo._assetType.id)).append(")").append(
						focusInfo._assetKey.toString());

			Logger l = LoggerMgr.getLogger("ImpactAnalysis");
			l.log(2, logInfo.toString());
		}

		/**
		 * Output all focus rows.
		 */
		void log()
		{
			ListIterator infoIterator = _focusInfos.listIterator();
			while (infoIterator.hasNext())
			{
				_FocusInfo thisImpactInfo = (_FocusInfo)infoIterator.next();
				logFocusInfo(thisImpactInfo);
			}
		}
	}

	/**
	 * For setting up and logging a project's impact analysis information.
	 */
	private class _ImpactInfos
	{
		/**
		 * One dmh_change_impact row as read for the tree dump.
		 */
		class _ImpactInfo
		{
			int _impactId;
			int _impactTypeId;
			ImpactType _impactType;
			int _targetAssetTypeId;
			ObjectType _targetAssetType;
			DataObjectKey _targetAssetKey;
			int _parentImpactId;
			boolean _directIndirect; //true = direct impact
			boolean _inScope;
			/**
			 * Set once the row has been logged, so each row appears only once across logTree and
			 * logOthers.
			 */
			boolean _processed;

			_ImpactInfo(
				int impactId,
				ImpactType impactType,
				ObjectType assetType,
				DataObjectKey relatedAssetKey,
				int parentImpactId,
				boolean directImpact)
			{
				_inScope = true;
				_processed = false;
				_impactId = impactId;
				_impactType = impactType;
				_targetAssetType = assetType;
				_targetAssetKey = relatedAssetKey;
				_parentImpactId = parentImpactId;
				_directIndirect = directImpact;
			}

			/**
			* Whether this impact info has already been logged.
			*/
			boolean processed()
			{
				return _processed;
			}
		}

		/**
		 * Rows ordered by origin id and then impact id, as the query returns them.
		 */
		List _impactInfos = null;
		ImpactProject _project = null;
		/**
		 * When true, rows whose asset has one of the ten types listed in logImpactInfo are not
		 * printed, though they are still marked processed.
		 */
		boolean _flowOnly; //true = only show nodes in program flow diagram.

		_ImpactInfos(ImpactProject project, boolean flowOnly)
		{
			_project = project;
			_flowOnly = flowOnly;
			getImpactInfos();
		}


		/**
		 * Load all impact row/asset information for this project from DMH_CHANGE_IMPACT.
		 */
		private void getImpactInfos()
		{
			_impactInfos = new ArrayList();
			StringBuffer sql = new StringBuffer();
			// Ordering by origin and then impact id makes the children of each impact print in
			// increasing id order.
			sql
				.append("SELECT ci.impact_id")
				.append(", ci.impact_type_id")
				.append(", ci.cmpnt_type_id")
				.append(", ci.related_id_1")
				.append(", ci.related_id_2")
				.append(", ci.related_id_3")
				.append(", ci.origin_impact_id")
				.append(", ci.direct_impact")
				.append(", ci.in_scope_flag")
				.append(" FROM $(SCHEMA).DMH_CHANGE_IMPACT ci")
				.append(" WHERE ci.project_id = ?")
				.append(" ORDER BY ci.origin_impact_id")
				.append(", ci.impact_id");

			Object[] parms = { new Integer(_project._projId) };
			DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			rs.setAutoTrim(true);
			while (rs.next())
			{
				int impact_id = rs.getInt("impact_id");
				int impact_type_id = rs.getInt("impact_type_id");
				int cmpnt_type_id = rs.getInt("cmpnt_type_id");
				int id1 = rs.getInt("related_id_1");
				int id2 = rs.getInt("related_id_2");
				int id3 = rs.getInt("related_id_3");
				int origin_impact_id = rs.getInt("origin_impact_id");
				int direct_impact = rs.getInt("direct_impact");
				String inScopeFlag = rs.getString("in_scope_flag");

				// Unknown impact type ids are shown as UNKNOWN_IMPACT rather than failing the
				// dump.
				ImpactType impactType = ImpactType.getImpactTypeWithId(impact_type_id);
				if (impactType == null)
					impactType = ImpactType.UNKNOWN_IMPACT;
				ObjectType assetType =
					com.ibm.dmh.model2.AssetType.lookup(
						new Integer(cmpnt_type_id),
						com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE);
				DataObjectKey assetKey = new DataObjectKeyImpl(id1, id2, id3);
				// direct_impact 0 means indirect; any other value means direct.
				boolean directImpact = true;
				if (direct_impact == 0)
				{
					directImpact = false;
				}

				_ImpactInfo impactInfo =
					new _ImpactInfo(
						impact_id,
						impactType,
						assetType,
						assetKey,
						origin_impact_id,
						directImpact);
				impactInfo._impactTypeId = impact_type_id;
				impactInfo._targetAssetTypeId = cmpnt_type_id;
				// Only "F" marks a row as out of scope; any other flag leaves it in scope.
				if (inScopeFlag.equals("F"))
				{
					impactInfo._inScope = false;
				}
				_impactInfos.add(impactInfo);
			}
			rs.close();
		}

		/**
		* Output a line to the default logger.
		*/
		private void logImpactInfo(String indentation, _ImpactInfo impactInfo)
		{
			// In flow-only mode, rows whose asset type is one of the ten looked-up types are
			// skipped; otherwise every row is printed.
			if (!_flowOnly
				|| (!impactInfo._targetAssetType.equals(
					com.ibm.dmh.model2.AssetType.lookup(
						"Application",
						com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"BatchJob",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"Program",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"JobStep",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"Container",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"File",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"RunUnit",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"Site",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"SqlTableRef",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))
					&& !impactInfo._targetAssetType.equals(
						com.ibm.dmh.model2.AssetType.lookup(
							"Statement",
							com.ibm.dmh.model2.AssetType.UNKNOWN_TYPE))))
			{
				StringBuffer logInfo = new StringBuffer();
				// Line format: impact id, then "   " for direct or "(-)" for indirect, then the
				// parent id, then "  " for in scope or "o " for out of scope, then impact type and
				// asset type with their ids, and the asset key.
				logInfo.append(indentation).append(String.valueOf(impactInfo._impactId));
				if (impactInfo._directIndirect)
				{
					logInfo.append("   ");
				}
				else
				{
					logInfo.append("(-)");
				}

				logInfo.append(String.valueOf(impactInfo._parentImpactId));
				if (impactInfo._inScope)
				{
					logInfo.append("  ");
				}
				else
				{
					logInfo.append("o ");
				}
				logInfo.append(impactInfo._impactType.getName()).append("(")
					.append(String.valueOf(impactInfo._impactTypeId)).append(")").append(" ")
					.append(impactInfo._targetAssetType.name).append("(")
					.append(String.valueOf(impactInfo._targetAssetTypeId)).append(")")
					.append(impactInfo._targetAssetKey.toString());
				Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				l.log(2, logInfo.toString());
			}
		}

		/**
		 * Output all impact rows not connected to the tree.
		 */
		void logOthers()
		{
			// Lists rows the tree walk never reached, such as rows whose origin id matches no
			// printed impact.
			ListIterator infoIterator = _impactInfos.listIterator();
			boolean first = true;
			String logInfo;
			String indentation;
			while (infoIterator.hasNext())
			{
				_ImpactInfo thisImpactInfo = (_ImpactInfo)infoIterator.next();
				if (!thisImpactInfo.processed())
				{
					// The header goes only to the analysis log, and only when it is on; the rows
					// themselves go to the ImpactAnalysis logger.
					if (first)
					{
						first = false;
						logInfo = "ERROR:  DMH_CHANGE_IMPACT rows not connected:";
						if (_project.loggingOn())
						{
							_project.getAnalysis().log(logInfo);
						}
					}
					indentation = "   ";
					logImpactInfo(indentation, thisImpactInfo);
					thisImpactInfo._processed = true;
				}
			}
		}

		/**
		 * Recursively log all parent/child impact traces starting with the given 
		 * parent impact id as a root.
		 */
		void logTree(int origImpactId, int indentCount)
		{
			// Depth-first walk: each unprinted row whose parent is origImpactId is logged and then
			// its own children, so a chain 0 -> 1 -> 3 prints 1, then 3 indented by four spaces.
			ListIterator infoIterator = _impactInfos.listIterator();
			while (infoIterator.hasNext())
			{
				_ImpactInfo thisImpactInfo = (_ImpactInfo)infoIterator.next();
				// The processed flag keeps a row from printing twice, so a row pointing back to
				// itself or to an ancestor cannot loop.
				if (!thisImpactInfo.processed() && thisImpactInfo._parentImpactId == origImpactId)
				{
					String indentation = "";
					// Four spaces per tree level.
					for (int i = 0; i < indentCount; i++)
					{
						indentation += "    ";
					}
					logImpactInfo(indentation, thisImpactInfo);
					thisImpactInfo._processed = true;
					// Each recursive call opens its own iterator over the same list, so the outer
					// loop goes on after the child rows are marked processed.
					logTree(thisImpactInfo._impactId, indentCount + 1);
				}
			}
		}
	}
}
