package com.ibm.dmh.ui;

import com.ibm.assetlocator.tables.crawler.CrawlRootTable;
import com.ibm.dmh.db.DataTableMgr;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model2.AssetSubType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.svg.NodeTypeConfig;
import com.ibm.dmh.ui.vars.PVar;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedSet;
import com.ibm.wsaa.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The QueryService class provides the functionality for the UI to
 * interact with the database, including search functions and Analysis queue
 * management functions.
 */

public class QueryService  {

	protected static Logger logger = LoggerMgr.getMainLogger();

	// various analysis types
	public final static int ANALYSIS_TYPE_DIST_SCAN = 20;
	public final static int ANALYSIS_TYPE_DIST_PP = 21;

	// various analysis tool id's
	public final static int TOOL_DIST = 2000000;



	/**
	 * Inserts a new runtime environment row, or updates the existing one if the
	 * given name is numeric or matches an existing runtime environment for the
	 * site. A new ID is assigned by the DB during the insert.
	 */
	public static int addDistRuntimeEnv(String name, String desc, String site, int type,
											 Map runtimeEnvDatMap, String[] runtimeEnvPatterns)
															throws WsaaException {
		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();
		int runtimeEnvId = 0;

			try {
				st = DbAdmin.getStatement();

				int siteId = 0;
				if (StringUtils.isNumeric(site)) {
					siteId = Integer.parseInt(site);
				} else if (site!=null) {
					sql = "select SITE_ID from "+DMH+".DMH_SITE where NAME='"+fixQuotes(site)+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						siteId = rs.getInt(1);
					}
				}

				if (StringUtils.isNumeric(name)) {
					runtimeEnvId = Integer.parseInt(name);
				} else if (name!=null) {
					sql = "select RUNTIME_ENV_ID from "+DMH+".DMH_RUNTIME_ENV where SITE_ID="+siteId+" and NAME='"+fixQuotes(name)+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						runtimeEnvId = rs.getInt(1);
					}
				}
				if (siteId==0) {
					throw new WsaaException(MsgMgr.dmh5459e(site));
				}

				if (runtimeEnvId==0) {
					// insert new row into DMH_RUNTIME_ENV table
					sql = "insert into "+DMH+".DMH_RUNTIME_ENV (RUNTIME_ENV_ID,SITE_ID,TYPE,NAME,DESCRIPTION) "+
						  "select "+
						  "value(max(RUNTIME_ENV_ID)+1, 1), "+
						  ""+siteId+", "+
						  ""+type+", "+
						  "'"+fixQuotes(name)+"', "+
						  "'"+fixQuotes(desc)+"' "+
						  "from "+DMH+".DMH_RUNTIME_ENV";
					st.executeUpdate(sql);

					// get ID for the new row
					sql = "select max(RUNTIME_ENV_ID) from "+DMH+".DMH_RUNTIME_ENV "+
						  "where NAME='"+fixQuotes(name)+"' "+
						  "and SITE_ID="+siteId;
					rs = st.executeQuery(sql);
					if (rs.next()) {
						runtimeEnvId = rs.getInt(1);
					} else {
						throw new SQLException("Query returned zero rows: ["+sql+"]");
					}
					rs.close();

				} else {
					// update existing row in DMH_RUNTIME_ENV table
					sql = "update "+DMH+".DMH_RUNTIME_ENV "+
						  "set RUNTIME_ENV_ID="+runtimeEnvId+", "+
						  "SITE_ID="+siteId+", "+
						  "TYPE="+type+", "+
						  "NAME='"+fixQuotes(name)+"', "+
						  "DESCRIPTION='"+fixQuotes(desc)+"' "+
						  "where RUNTIME_ENV_ID="+runtimeEnvId;
					st.executeUpdate(sql);
				}



				// store the runtime environment data
				DataTableMgr.putData(DataTableMgr.DMH_RE_DAT, runtimeEnvId, runtimeEnvDatMap);

				// replace existing rows in DMH_RE_JP table
				sql = "delete from "+DMH+".DMH_RE_JP where RUNTIME_ENV_ID=?";
				PreparedStatement delPS = DbAdmin.getPreparedStatement(sql);
				try {
					delPS.setInt(1, runtimeEnvId);
					delPS.executeUpdate();
				} finally {
					DbAdmin.close(delPS);
				}

				// insert into DMH_RE_JP table
				String jpNames = "";
				for (int i=0; i<runtimeEnvPatterns.length; i++) {
					jpNames += ((i==0)?"":",")+"'"+fixQuotes(runtimeEnvPatterns[i])+"'";
				}
				if (runtimeEnvPatterns.length>0) {
					sql = "select JP_PATTERN_ID from "+DMH+".DMH_JP_PATTERN "+
						  "where SITE_ID="+siteId+" and name in ("+jpNames+")";
					rs = st.executeQuery(sql);
					Statement otherSt = DbAdmin.getStatement();
					try {
						while (rs.next()) {
							sql = "insert into "+DMH+".DMH_RE_JP (RUNTIME_ENV_ID,JP_PATTERN_ID) "+
								  "values("+runtimeEnvId+","+rs.getInt(1)+")";
							otherSt.executeUpdate(sql);
						}
					} finally {
						DbAdmin.close(otherSt);
					}
				}

				DbAdmin.doCommit();

			} catch (Exception e) {
				throw new WsaaException(MsgMgr.dmh5355e(sql), e);

			} finally {
				DbAdmin.close(st, rs);
			}

		// return ID of newly inserted/updated row
		return runtimeEnvId;
	}



	/**
	 * Inserts a new scan root row, or updates the existing one if the given name
	 * is numeric or matches an existing scan root for the resource manager. A
	 * new ID is assigned by the DB during the insert. Optionally adds the scan
	 * root to the scan queue.
	 */
	public static int addDistScanRoot(String name, String user, String desc, String site,
										   String resourceMgr, String runtimeEnv,
										   Map scanRootDatMap, boolean queueNow)
															throws WsaaException {

		Statement st = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();
		int scanRootId = 0;

			try {
				st = DbAdmin.getStatement();

				int siteId = 0;
				int resourceMgrId = 0;
				int runtimeEnvId = 0;
				if (StringUtils.isNumeric(site)) {
					siteId = Integer.parseInt(site);
				} else if (site!=null) {
					sql = "select SITE_ID from "+DMH+".DMH_SITE where NAME='"+fixQuotes(site)+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						siteId = rs.getInt(1);
					}
				}

				if (StringUtils.isNumeric(resourceMgr)) {
					resourceMgrId = Integer.parseInt(resourceMgr);
				} else if (resourceMgr!=null) {
					sql = "select RESOURCE_MNGR_ID from "+DMH+".DMH_RESOURCE_MNGR "+
						  "where SITE_ID="+siteId+" and RESOURCE_NAME='"+fixQuotes(resourceMgr)+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						resourceMgrId = rs.getInt(1);
					}
				}

				if (StringUtils.isNumeric(runtimeEnv)) {
					runtimeEnvId = Integer.parseInt(runtimeEnv);
				} else if (runtimeEnv!=null) {
					sql = "select RUNTIME_ENV_ID from "+DMH+".DMH_RUNTIME_ENV where SITE_ID="+siteId+" and NAME='"+fixQuotes(runtimeEnv)+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						runtimeEnvId = rs.getInt(1);
					}
				}

				if (StringUtils.isNumeric(name)) {
					scanRootId = Integer.parseInt(name);
				} else if (name!=null) {
					sql = "select CRAWL_ROOT_ID from "+DMH+".DMH_CRAWL_ROOT where RESOURCE_MNGR_ID="+resourceMgrId+" and CRAWL_ROOT_NAME='"+fixQuotes(name)+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						scanRootId = rs.getInt(1);
					}
				}
				if (siteId==0) {
					throw new WsaaException(MsgMgr.dmh5459e(site));
				}
				if (resourceMgrId==0) {
					throw new WsaaException(MsgMgr.dmh5460e(resourceMgr));
				}

				if (scanRootId==0) {
					// insert new row into DMH_CRAWL_ROOT table
					sql = "insert into "+DMH+".DMH_CRAWL_ROOT "+
						  "(CRAWL_ROOT_ID,RESOURCE_MNGR_ID,"+
						  ((runtimeEnvId==0)?"":"RUNTIME_ENV_ID,")+
						  "USERNAME,CRAWL_ROOT_NAME,DESCRIPTION,STATUS) "+
						  "select "+
						  "value(max(CRAWL_ROOT_ID)+1, 1), "+
						  ""+resourceMgrId+", "+
						  ((runtimeEnvId==0)?"":(""+runtimeEnvId+", "))+
						  "'"+fixQuotes(user)+"', "+
						  "'"+fixQuotes(name)+"', "+
						  "'"+fixQuotes(desc)+"', "+
						  "1 "+
						  "from "+DMH+".DMH_CRAWL_ROOT";
					st.executeUpdate(sql);

					// get ID for the new row
					sql = "select max(CRAWL_ROOT_ID) from "+DMH+".DMH_CRAWL_ROOT "+
						  "where CRAWL_ROOT_NAME='"+fixQuotes(name)+"' "+
						  "and USERNAME='"+fixQuotes(user)+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						scanRootId = rs.getInt(1);
					} else {
						throw new SQLException("Query returned zero rows: ["+sql+"]");
					}
					rs.close();

				} else {
					// update existing row in DMH_CRAWL_ROOT table
					sql = "update "+DMH+".DMH_CRAWL_ROOT "+
						  "set RESOURCE_MNGR_ID="+resourceMgrId+", "+
						  "RUNTIME_ENV_ID="+((runtimeEnvId==0)?"null":(""+runtimeEnvId))+", "+
						  "USERNAME='"+fixQuotes(user)+"', "+
						  "CRAWL_ROOT_NAME='"+fixQuotes(name)+"', "+
						  "DESCRIPTION='"+fixQuotes(desc)+"', "+
						  "STATUS="+"1"+" "+
						  "where CRAWL_ROOT_ID="+scanRootId;
					st.executeUpdate(sql);
				}

				// store the scan root data
				DataTableMgr.putData(DataTableMgr.DMH_CRAWL_ROOT_DAT, scanRootId, scanRootDatMap);

				DbAdmin.doCommit();

				if (queueNow) {
					String[] relatedIds = new String[] { ""+scanRootId };
					QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), relatedIds, ANALYSIS_TYPE_DIST_SCAN, TOOL_DIST, user);
				}

				// clear cached counts for the following tables
				CachedCountService.clearCachedCounts(new String[] {
					"DMH_CRAWL_ROOT",
					"DMH_ANALYSIS_QUEUE",
					"DMH_CRAWL_ROOT_DAT"
				});

			} catch (Exception e) {
				throw new WsaaException(MsgMgr.dmh5355e(sql), e);

			} finally {
				DbAdmin.close(st, rs);
			}

		// return ID of newly inserted/updated row
		return scanRootId;
	}


	/**
	 * This method adds rows to the analysis queue for the specified asset type,
	 * replacing any rows already queued for these IDs.<br><br>
	 *
	 * @param at
	 * 		the asset type of the IDs
	 * @param ids
	 * 		the list of IDs to put in the queue
	 * @param analysisTypeCd
	 * 		the analysis type id
	 * @param toolId
	 * 		the analysis tool id
	 * @param userId
	 * 		the current user id
	 * @return
	 * 		the list of IDs that were put in the queue
	 */
	public static String[] addToScanQueue(AssetType at, String[] ids, int analysisTypeCd, int toolId, String userId) throws WsaaException {

		if (ids.length==0) {
			return new String[] {};
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		String DMH = DbAdmin.getSchemaName();
		int assetTypeId = at.getId();

		List validIds = new LinkedList();
		validIds.addAll(Arrays.asList(ids));

		// log any SQL exception and throw a generic WsaaException
		try {

			// remove any existing rows from the queue
			sql = "delete from "+DMH+".DMH_ANALYSIS_QUEUE "+
				  "where CMPNT_TYPE_ID_1="+assetTypeId+" and RELATED_ID_1 in ("+getParameterMarkers(ids.length)+")";
			ps = DbAdmin.getPreparedStatement(sql);
			setIdParameters(ps, 1, Arrays.asList(ids));
			ps.executeUpdate();
			DbAdmin.close(ps);
			ps = null;

			// add rows to queue (unless this is a "delete" operation)
			if (analysisTypeCd!=22) {
				sql = "insert into "+DMH+".DMH_ANALYSIS_QUEUE"+
					  "(RELATED_ID_1,RELATED_ID_2,ANALYSIS_TYPE_CD,"+
					  "CMPNT_TYPE_ID_1,CMPNT_TYPE_ID_2,"+
					  "CREATE_TIMESTAMP,"+
					  "CREATE_TOOL_ID,"+
					  "CREATE_USER_ID,"+
					  "ANALYSIS_PARMS) "+
					  "values (?, "+
					  "0, "+analysisTypeCd+", "+
					  ""+assetTypeId+", "+
					  "0, "+
					  "CURRENT TIMESTAMP, "+
					  ""+toolId+", "+
					  "?, "+
					  "'' "+")";
				ps = DbAdmin.getPreparedStatement(sql);
				for (int i=0; i < ids.length; i++) {
					if (validIds.contains(ids[i])) {
						ps.setLong(1, Long.parseLong(ids[i].trim()));
						ps.setString(2, StringUtils.chop(userId,8));
						ps.executeUpdate();
					}
				}
				DbAdmin.close(ps);
				ps = null;
			}

			// update STATUS column in DMH_CRAWL_ROOT table
			if (at.name.equals("DistScanRoot") && validIds.size()>0) {
				int status = 0;
				if (analysisTypeCd==ANALYSIS_TYPE_DIST_SCAN) {
					status = CrawlRootTable.CRAWL_ROOT_STATUS_QUEUED_FOR_SCAN;
				} else if (analysisTypeCd==ANALYSIS_TYPE_DIST_PP) {
					status = CrawlRootTable.CRAWL_ROOT_STATUS_QUEUED_FOR_POSTPROCESSING;
				} else if (analysisTypeCd==22) {
					status = CrawlRootTable.CRAWL_ROOT_STATUS_MARKED_FOR_DELETE;
				}

				sql = "update "+DMH+".DMH_CRAWL_ROOT "+
					  "set STATUS="+status+" "+
					  "where CRAWL_ROOT_ID in ("+getParameterMarkers(validIds.size())+")";
				ps = DbAdmin.getPreparedStatement(sql);
				setIdParameters(ps, 1, validIds);
				ps.executeUpdate();
			}

			// commit database changes and clear cached counts
			DbAdmin.doCommit();
			CachedCountService.clearCachedCounts(new String[] { "DMH_ANALYSIS_QUEUE" });

		} catch (SQLException e) {
			LoggerMgr.getMainLogger().logErr(2, "SQL=["+sql+"]", e );
			throw new WsaaException(MsgMgr.dmh5355e(sql), e);

		} catch (NumberFormatException e) {
			LoggerMgr.getMainLogger().logErr(2, "SQL=["+sql+"]", e );
			throw new WsaaException(MsgMgr.dmh5355e(sql), e);

		} finally {
			DbAdmin.close(ps, rs);
		}

		logger.log(2, "Added ["+validIds.size()+"] rows to analysis queue." );

		// return list of IDs that were added to the queue
		return (String[]) validIds.toArray(new String[validIds.size()]);
	}


	/**
	 * Performs a SQL delete for each ID passed to this method, on the database
	 * table that corresponds to the specified asset type.  If there is an
	 * error with any of the delete statements, the SQL Exception will be caught
	 * and a WsaaException will be thrown.<br>
	 * <br>
	 * CachedCountService.stopCaching() and CachedCountService.startCaching()
	 * are called around the delete operation.<br>
	 *
	 * @param at - the asset type for the rows being deleted
	 * @param ids - a list of IDs for this asset type to delete
	 *
	 * @return an int indicating the number of rows deleted from the database,
	 * for the passed-in IDs.
	 */
	public static int doDelete(AssetType at, String[] ids)
															throws WsaaException {

		int numDeleted = 0;
		long startTime = System.currentTimeMillis();
		CachedCountService.stopCaching();


		Character[] q = new Character[at.idColumns.length];
		Arrays.fill(q, new Character('?') );
		String sql = "delete from "+at.mainTable+
					 " where ("+StringUtils.join(at.idColumns,", ")+")"+
					 "=("+StringUtils.join(q,", ")+")";
		PreparedStatement ps = null;

		try {
			ps = DbAdmin.getPreparedStatement(sql);

			// perform the delete
			for (int i=0; i<ids.length; i++) {

				// set the values from strings to the appropriate datatypes
				String[] id = StringUtils.splitQuoted(ids[i], '.', false, true);
				for (int j=0; j < at.idColumnTypes.length; j++) {
					switch (at.idColumnTypes[j]) {
						case 'C': ps.setString(j+1, id[j]); break;
						case 'I': ps.setInt(j+1, Integer.parseInt(id[j])); break;
						case 'T': ps.setTimestamp(j+1, Timestamp.valueOf(id[j])); break;
					}
				}

				numDeleted += ps.executeUpdate();
			}
			DbAdmin.doCommit();
			CachedCountService.clearCachedCounts(new String[] { at.mainTable });

		} catch (SQLException e) {
			throw new WsaaException(MsgMgr.dmh5355e(sql), e);

		} finally {
			DbAdmin.close(ps);
			CachedCountService.startCaching();
		}


		// clear cached counts
		CachedCountService.clearCachedCounts(null);
 		logger.log(2, "Deleted ["+numDeleted+"] rows from ["+at.mainTable+"] in "+(System.currentTimeMillis()-startTime)+"ms");

		return numDeleted;
	}


	/**
	 * This method loops through the given ids and executes delete SQL on them.
	 * The SQL executed is contingent on the passed in column names and current
	 * user.  If the id in the list of ids does not match the current user by
	 * <code>userColumnName</code>, the SQL execute for that row will do nothing.
	 * If the id matches the current user by <code>userColumnName</code> then
	 * the delete SQL will execute for that row. Only those rows which pass the
	 * user column criteria will be deleted.
	 *
	 * @param at - the asset type of the current displayed screen
	 * @param userColumnName - the name of the column to use against the current
	 * user -- if this value matches the current user's id, the delete SQL will
	 * execute; otherwise, nothing will happen.
	 * @param ids - a set of ids to loop through to check against the user column
	 * to determine what gets deleted, if anything.
	 *
	 * @return an int indicating the number of rows successfully deleted.
	 */
	public static int doDeleteForUser(AssetType at, String userColumnName,
										   	String[] ids) throws WsaaException {

		int numDeleted = 0;
		long startTime = System.currentTimeMillis();
		CachedCountService.stopCaching();

		// get the current user's name
		String userName = DmhRequest.currentRequest().getUserId();

		// This is a bit of a hack, making a String[] of Character represented
		// "?" to set the values of when doing the prepared statement set
		// operations.
		Character[] q = new Character[at.idColumns.length];
		Arrays.fill(q, new Character('?') );

		StringBuffer delSql = new StringBuffer();
		delSql.append("delete")
					 .append(" from ").append(at.mainTable)
					 .append(" where UCASE(").append(userColumnName).append(")")
					 .append(" = UCASE('").append(userName).append("')")
					 .append(" and (").append(StringUtils.join(at.idColumns,", "))
					 .append(")=(").append(StringUtils.join(q,", "))
					 .append(")");

		PreparedStatement delPS = null;

		try {
			delPS = DbAdmin.getPreparedStatement(delSql.toString());

			// perform the delete
			for (int i=0; i < ids.length; i++) {

				// set the values from strings to the appropriate datatypes
				String[] id = StringUtils.splitQuoted(ids[i], '.', false, true);
				for (int j=0; j < at.idColumnTypes.length; j++) {
					switch (at.idColumnTypes[j]) {
						case 'C': delPS.setString(j+1, id[j]); break;
						case 'I': delPS.setInt(j+1, Integer.parseInt(id[j])); break;
						case 'T': delPS.setTimestamp(j+1, Timestamp.valueOf(id[j])); break;
					}
				}
				delPS.executeUpdate();

				// count how many get deleted
				numDeleted += delPS.getUpdateCount();
			}

			// commit database changes and clear cached counts
			DbAdmin.doCommit();
			CachedCountService.clearCachedCounts(new String[] { at.mainTable });

		} catch (SQLException e) {
			throw new WsaaException(MsgMgr.dmh5355e(delSql.toString()), e);

		} finally {
			DbAdmin.close(delPS);
			CachedCountService.startCaching();

		}


		// clear cached counts
		CachedCountService.clearCachedCounts(null);
		logger.log(2, "Deleted ["+numDeleted+"] rows from ["+at.mainTable+"] in "+(System.currentTimeMillis()-startTime)+"ms");

		return numDeleted;
	}


	/**
	 * Builds a SQL where statement based on the passed in <code>userColumnName</code>
	 * and the current user.  If the row to be deleted has the same value or the
	 * value matches case-insensitive, then the row is deleted.
	 *
	 * @param at - the asset type of the current displayed screen
	 * @param userColumnName - the name of the column to use against the current
	 * user -- if this value matches the current user's id, the delete SQL will
	 * execute; otherwise, nothing will happen.
	 *
	 * @return an int indicating the number of rows successfully deleted.
	 */
	public static int doDeleteForUser(AssetType at, String userColumnName)
																throws WsaaException {
		int numDeleted = 0;
		long startTime = System.currentTimeMillis();
		CachedCountService.stopCaching();

		// get the current user's name
		String userName = DmhRequest.currentRequest().getUserId();

		StringBuffer delSql = new StringBuffer();
		delSql.append("delete from ").append(at.mainTable)
					 .append(" where UCASE(").append(userColumnName).append(")")
					 .append(" = UCASE('").append(userName).append("')");

		PreparedStatement ps = null;
		try {
			ps = DbAdmin.getPreparedStatement(delSql.toString());
			ps.executeUpdate();
			numDeleted = ps.getUpdateCount();

			// commit database changes and clear cached counts
			DbAdmin.doCommit();
			CachedCountService.clearCachedCounts(new String[] { at.mainTable });

		} catch (SQLException e) {
			throw new WsaaException(MsgMgr.dmh5355e(delSql.toString()), e);

		} finally {
			DbAdmin.close(ps);
			CachedCountService.startCaching();
		}

		// clear cached counts
		CachedCountService.clearCachedCounts( null );
		logger.log(2,
			"Deleted ["+numDeleted+"] rows from ["+at.mainTable+"] in "+
			(System.currentTimeMillis()-startTime)+"ms");

		return numDeleted;
	}


	/**
	 * Queries the database for the distinct values of the view columns of the
	 * given ListView, together with a count of rows for each group, and
	 * returns one page of these results.
	 */
	public static DataSet doListViewGroupQuery(ListViewInput lvi, VarResolver vr)
																throws WsaaException {
		DataSet dset = null;

		// get LV config and related info
		ListViewConfig lvc = lvi.lvc;
		String lvcName = lvc.name;
		AssetType at = AssetType.lookup(lvcName, null);
		if (lvc.type==ListViewConfig.CUSTOM) {
			return lvc.customListView.getResults(lvi);
		}
		Prop[] viewProps = Prop.lookup(lvcName, lvi.viewCols, true);
		Prop[] searchProps = Prop.lookup(lvcName, lvi.allSearchCols, false);
		String[] searchVals = lvi.allSearchVals;
		String[] sortTokens = lvi.sortTokens;
		if (at!=null && !StringUtils.isEmpty(at.idFilter)) {
			searchProps = (Prop[]) ArrayUtils.append(Prop.lookup(at.name, "Id"), searchProps);
			searchVals = (String[]) ArrayUtils.append(at.idFilter, searchVals);
		}
		String rawQuery = null;
		if (lvc.type==ListViewConfig.RAW) {
			rawQuery = viewProps[0].rawQueries[0].getQuery(vr);
		}

		// perform a query to retrieve the total number of items matching the where
		// clause for this query
		dset = new DataSet(at, DataSet.GROUP, false, viewProps, new String[] { "Count" }, lvi.pageSize, lvi.pageNum, sortTokens);

		Statement st = null;
		ResultSet rs = null;
		long startTime = 0, execTime = 0, retrieveTime = 0;
		String query = null;
		int count = 0;  // total # of entities that match the "where" clause for the query
		if (lvc.type==ListViewConfig.RAW) {
			query = getRawGroupCountQuery(rawQuery, viewProps, searchProps, searchVals, lvi.isCaseInsensitive);

		} else if (lvc.type==ListViewConfig.ASSET_TYPE) {
			query = getRegularGroupCountQuery(at, viewProps, searchProps, searchVals, lvi.isCaseInsensitive);
		}

		try {
			CachedCount cc = CachedCountService.getCachedCount(query);
			if (cc==null) {
				st = DbAdmin.getStatement();

				startTime = System.currentTimeMillis();
				rs = st.executeQuery(query);
				execTime = System.currentTimeMillis() - startTime;
				rs.next();
				retrieveTime = System.currentTimeMillis() - startTime - execTime;
				count = rs.getInt(1);
				CachedCountService.setCachedCount(query, count);
				dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 1, null) );

			} else {
				count = cc.count;
				dset.addSqlQueryInfo( new SqlQueryInfo("[CACHED]-"+query, 0, 0, 1, null) );
			}

			// adjust page number if page number is beyond result count
			int startRowNum  = (lvi.pageSize*(lvi.pageNum-1) + 1);
			if (count < startRowNum) {
				lvi.pageNum = ((count-1) / lvi.pageSize) + 1;
				dset.pageNum = lvi.pageNum;
			}

			dset.setResultSetSize(count);

		} catch (SQLException e) {

			// SQLCODE -180: return the data set as it is
			if (e.getErrorCode()==-180) {
				return dset;

			} else {
				dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );
				// let code continue below to handle this error
			}

		} catch (Throwable e) {
			dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );
			// let code continue below to handle this error

		} finally {
			DbAdmin.close(st, rs);
		}

		// only run the main query if there were results
		if (count!=0 && !dset.errorsOccurred()) {
			// run the appropriate query
			if (lvc.type==ListViewConfig.RAW) {
				query = getRawGroupQuery(rawQuery, viewProps, searchProps, searchVals, lvi.isCaseInsensitive, sortTokens, lvi.pageSize, lvi.pageNum);

			} else if (lvc.type==ListViewConfig.ASSET_TYPE) {
				query = getRegularGroupQuery(at, viewProps, searchProps, searchVals, lvi.isCaseInsensitive, sortTokens, lvi.pageSize, lvi.pageNum);
			}

			startTime = 0; execTime = 0; retrieveTime = 0;
			try {
				int currentRow = 1;
				int startRowNum  = (lvi.pageSize*(lvi.pageNum-1) + 1);
				int endRowNum    = (lvi.pageSize*(lvi.pageNum));
				int numRows = 0;
				st = DbAdmin.getStatement();

				startTime = System.currentTimeMillis();
				rs = st.executeQuery(query);
				execTime = System.currentTimeMillis() - startTime;

				// skip first x rows from start of table according to specified pageNum
				while (currentRow < startRowNum && rs.next()) {
					currentRow++;
				}

				// fill the display table with data from the database
				while (currentRow <= endRowNum && rs.next()) {
					currentRow++;
					numRows++;
					dset.addRow(null);
					for (int i=0; i<viewProps.length; i++ ) {
						dset.setField(viewProps[i].name, rs.getObject(i+1));
					}
					dset.setField("Count", rs.getObject("Count"));
				}

				if (numRows==0) {
					throw new RuntimeException("SQL query returned zero rows.");
				}

				retrieveTime = System.currentTimeMillis() - startTime - execTime;
				dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, numRows, null) );

			} catch (Exception e) {
				dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );
				// let code continue below to handle this error

			} finally {
				DbAdmin.close(st, rs);
			}

			if (dset.errorsOccurred()) {

				return dset;

			} else {

				// page data is retrieved, now send it to the presentation layer
				dset.postFormat();
				dset.reset();
			}
		}

		return dset;
	}


	/**
	 * Queries the database and returns a page of data (i.e. one page worth of
	 * rows) for the given ListView.  The ListViewInput object contains all of
	 * the parameters (sort columns, search values, etc) for this data query.<br><br>
	 *
	 * This method performs a two-step query - the first query returns the total
	 * number of entities in the database that match the specified "where"
	 * criteria - this number is stored in the "resultSetSize" attribute of the
	 * DataSet object that gets returned.<br><br>
	 *
	 * The second query returns the actual row data to display, up to the page
	 * size.  For asset type ListViews, the IDs of the page rows are looked up
	 * first and loaded into the global temp table, and the properties are then
	 * queried using these IDs.  For raw ListViews, the raw query is run
	 * directly.<br><br>
	 *
	 * The "SqlQueryInfo" object is created for each query and is added to the
	 * DataSet object for display on the screen.<br>
	 *
	 * @param lvi
	 * 		(ListViewInput) holds the data related to a specific ListView display to be queried/viewed
	 * @param vr
	 * 		(VarResolver)
	 * @return
	 *		(DataSet)
	 * @throws WsaaException
	 */
	public static DataSet doListViewQuery(ListViewInput lvi, VarResolver vr)
																throws WsaaException {

		DataSet dset = null;  // the dataset to return

		// get LV config and related info
		ListViewConfig lvc = lvi.lvc;
		String lvcName = lvc.name;
		if (lvc.type==ListViewConfig.CUSTOM) {
			return lvc.customListView.getResults(lvi);
		}
		AssetType at = null;
		if (lvi.lvc.type==ListViewConfig.ASSET_TYPE) {
			at = AssetType.lookup(lvcName);
		}

		Prop[] columnProps = Prop.lookup(lvcName, lvi.viewCols, true);

		// adding required props to columnProps
		// do not allow duplicates
		Set s = new OrderedSet();
		s.addAll(Arrays.asList(columnProps));
		s.addAll(lvi.lvc.requiredProps);
		columnProps = (Prop[]) s.toArray(new Prop[s.size()]);


		Prop[] searchProps = Prop.lookup(lvcName, lvi.allSearchCols, false);
		String[] searchVals = lvi.allSearchVals;
		String[] sortTokens = lvi.sortTokens;
		if (at!=null && !StringUtils.isEmpty(at.idFilter)) {
			searchProps = (Prop[]) ArrayUtils.append(Prop.lookup(at.name, "Id"), searchProps);
			searchVals = (String[]) ArrayUtils.append(at.idFilter, searchVals);
		}

// replace the first occurrence of CreateUser="1" with the current user id
{
Collection p = new ArrayList(searchProps.length+1);
p.addAll(Arrays.asList(searchProps));
Iterator pIt = p.iterator();
boolean userFound = false;
for (int index=0; !userFound && pIt.hasNext() && index < searchVals.length ; index++){
	Prop thisProp = (Prop) pIt.next();
	if (thisProp.name.equals("CreateUser") && searchVals[index].equals("1")) {
		userFound = true;
		searchVals[index] = DmhRequest.currentRequest().getUserId();
	}
}
}


		dset = new DataSet(at, DataSet.LIST, (at!=null), columnProps, null, lvi.pageSize, lvi.pageNum, lvi.sortTokens);


		String rawQuery = null;
		if (lvc.type==ListViewConfig.RAW) {
			if (columnProps==null || columnProps.length==0) {
				throw new WsaaException(MsgMgr.dmh5025e("ListView config ["+lvcName+"] has no column properties defined."));
			}
			try {
				rawQuery = columnProps[0].rawQueries[0].getQuery(vr);
			} catch (WsaaException e) {
				dset.exceptions.add(e);
				return dset;
			}
		}

		Statement st = null;
		ResultSet rs = null;
		long startTime = 0, execTime = 0, retrieveTime = 0;
		String query = null;

		// perform a query to retrieve the total number of items matching the where
		// clause for this query
		int count = 0;  // total # of entities that match the "where" clause for the query

		try {
			if (lvc.type==ListViewConfig.RAW) {
				query = getRawCountQuery(rawQuery, searchProps, searchVals, lvi.isCaseInsensitive);
			} else if (lvc.type==ListViewConfig.ASSET_TYPE) {
				query = getRegularCountQuery(at, searchProps, searchVals, lvi.isCaseInsensitive);
			}

		} catch (WsaaException e) {
			if (e.getWsaaMessage().getMessageNumber()==9991) {
				dset.exceptions.add(e);
				return dset;

			} else {
				throw e;
			}
		}

		try {
			if (searchProps.length==0 && lvc.type==ListViewConfig.ASSET_TYPE) {
				count = DmhMetaComponent.getUnscopedCountInt(AssetType.lookup(lvc.name));
				if (count>-1) {
					SqlQueryInfoList sqil = new SqlQueryInfoList();
					sqil.add(new SqlQueryInfo("DmhMetaComponent.getUnscopedCountInt('"+lvc.name+"')"));
					dset.addSqlQueryInfoList(sqil);
				}
			}
			if (count<=0) {
				CachedCount cc = CachedCountService.getCachedCount(query);
				if (cc==null) {
					st = DbAdmin.getStatement();

					startTime = System.currentTimeMillis();
					rs = st.executeQuery(query);
					execTime = System.currentTimeMillis() - startTime;
					rs.next();
					retrieveTime = System.currentTimeMillis() - startTime - execTime;
					count = rs.getInt(1);
					CachedCountService.setCachedCount(query, count);
					dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 1, null) );

				} else {
					count = cc.count;
					dset.addSqlQueryInfo( new SqlQueryInfo("[CACHED]-"+query, 0, 0, 1, null) );
				}
			}

			// adjust page number if page number is beyond result count
			int startRowNum  = (lvi.pageSize*(lvi.pageNum-1) + 1);
			if (count < startRowNum) {
				lvi.pageNum = ((count-1) / lvi.pageSize) + 1;
				dset.pageNum = lvi.pageNum;
			}

			dset.setResultSetSize(count);

		} catch (SQLException e) {

			// SQLCODE -180: return the data set as it is
			if (e.getErrorCode()==-180) {
				return dset;

			} else {
				dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );
				// let code continue below to handle this error
			}

		} catch (Throwable e) {
			dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );
			// let code continue below to handle this error

		} finally {
			DbAdmin.close(st, rs);
		}

		// only run the main query if there were results
		if (count!=0 && !dset.errorsOccurred()) {

			// disable sorting if the count exceeds the configured threshold
			if (Integer.parseInt(ConfigMgr.get("Common.UI.columnSortDisableThreshold"))<count) {
				sortTokens = new String[0];
			}

			if (lvc.type==ListViewConfig.ASSET_TYPE) {

				// *first* run a query against the main table(s) to get just the IDs
				SqlQueryInfoList sqil = new SqlQueryInfoList();
				String[] ids = doIdLookupQuery(at, searchProps, searchVals, sortTokens, lvi.isCaseInsensitive, lvi.pageSize, lvi.pageNum, sqil);
				dset.addSqlQueryInfoList(sqil);
				dset.setRowIds(ids);

				try {
					st = DbAdmin.getStatement();

					// call the method to load all of the IDs into the global temp table for this specific query
					SqlUtil.addIdsToGlobalTemp(st, at, dset);

					if (dset.errorsOccurred()) {
						return dset;
					}

					// perform all of the queries using the IDs that are now in the global temp table
					PropLookupQuery[] queries = getPropLookupQueries(at, columnProps);
					for (int i=0; i<queries.length; i++) {
						queries[i].execute(st, dset);
					}
					DbAdmin.doCommit();

				} catch (Exception e) {
					dset.exceptions.add(e);
					logger.logErr(1, e);

				} finally {
					DbAdmin.close(st);
				}

			} else if (lvc.type==ListViewConfig.RAW) {

				// run the rawProp query only if there are rows to return
				startTime = 0; execTime = 0; retrieveTime = 0;
				int currentRow = 1;
				int startRowNum  = (lvi.pageSize*(lvi.pageNum-1) + 1);
				int endRowNum    = (lvi.pageSize*(lvi.pageNum));
				int numRows = 0;

				query = getRawPropQuery(rawQuery, columnProps, searchProps, searchVals, lvi.isCaseInsensitive, sortTokens, lvi.pageSize, lvi.pageNum);

				try {
					startTime = System.currentTimeMillis();
					st = DbAdmin.getStatement();
					rs = st.executeQuery(query);
					execTime = System.currentTimeMillis() - startTime;

					// skip first x rows from start of table according to specified pageNum
					while (currentRow < startRowNum && rs.next()) {
						currentRow++;
					}

					// fill the display table with data from the database
					while (currentRow <= endRowNum && rs.next()) {
						currentRow++;
						numRows++;
						dset.addRow(null);
						for (int i=0; i < columnProps.length; i++ ) {
							dset.setField(i, rs.getObject(i+1));
						}
					}

					retrieveTime = System.currentTimeMillis() - startTime - execTime;
					dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, numRows, null) );

				} catch (Throwable e) {
					dset.addSqlQueryInfo( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );
					// let code continue below to handle this error

				} finally {
					DbAdmin.close(st, rs);
				}
			} // end - else if (lvc.type==ListViewConfig.RAW) {

			if (dset.errorsOccurred()) {
				return dset;
			} else {

				// page data is retrieved, now send it to the presentation layer
				dset.postFormat();
				dset.reset();
			}
		}

		return dset;
	}



	/**
	 * Queries the database for a single row based on the passed in id, and loads
	 * this row in a DataSet object. Properties to query and retrieve are based on
	 * the passed in DetailViewConfig and VarResolver objects.<br>
	 *
	 * @param dvc
	 *			(DetailViewConfig) holds the data related to a specific DetailView to be queried
	 * @param id
	 *			(String) the id of the row to load; it is replaced by "0" if the
	 *			asset type is not a real one
	 * @param vr
	 * 			(VarResolver)
	 * @return
	 * 			(DataSet) containing the asset row and columns for display in the DetailView screen
	 * @throws WsaaException
	 */
	public static DataSet doDetailsViewQuery(DetailViewConfig dvc, String id, VarResolver vr)
																throws WsaaException {
		DataSet dset = null;
		AssetType assetType = dvc.assetType;

		// add all dependent properties to the props list
		Prop[] columnProps = Prop.lookupDependents(dvc.name, dvc.props);

		dset = new DataSet(assetType, DataSet.DETAIL, true, columnProps, null, 1, 1, null);
		dset.setResultSetSize(1);

		// fix the id if the asset type is not a real one
		if (!assetType.isReal()) {
			id = "0";
		}

		dset.setRowIds(new String[] {id});


		// separate props into asset type, raw and value props
		List atPropsList = new LinkedList();
		List rawPropsList = new LinkedList();
		List valuePropsList = new LinkedList();
		for (int i=0; i<columnProps.length; i++) {
			if ( columnProps[i].propType == Prop.ASSET_TYPE ) {
				atPropsList.add(columnProps[i]);
			} else if (columnProps[i].propType == Prop.RAW ) {
				rawPropsList.add(columnProps[i]);
			} else if (columnProps[i].propType == Prop.VALUE ) {
				valuePropsList.add(columnProps[i]);
			}
		}
		Prop[] atProps    = (Prop[]) atPropsList.toArray( new Prop[atPropsList.size()]);
		Prop[] rawProps   = (Prop[]) rawPropsList.toArray(new Prop[rawPropsList.size()]);
		Prop[] valueProps = (Prop[]) valuePropsList.toArray(new Prop[valuePropsList.size()]);

		Statement st = null;
		// fill in the at props first
		try {
			st = DbAdmin.getStatement();

			if (assetType.isReal()) {
				// load properties from the main table(s)
				PropLookupQuery[] queries = null;
				queries = getPropLookupQueries( assetType, atProps );

				// call the method to load all of the IDs into the global temp table for this specific query
				SqlUtil.addIdsToGlobalTemp(st, assetType, dset);

				if (dset.errorsOccurred()) {
					dset.setResultSetSize(0);
					dset.reset();
					return dset;
				}

				// perform all of the queries using the IDs that are now in the global temp table
				for (int i=0; i<queries.length; i++) {
					queries[i].execute(st, dset);
				}

				if (dset.errorsOccurred()) {
					WsaaMessage[] wms = dset.getErrorMsgs();
					for(int i=0; i<wms.length; i++) {

						// message 5988: return an empty dataset
						if (wms[i].getMessageNumber() == 5988) {

							dset.setResultSetSize(0);
							dset.reset();
							return dset;
						}
					}
				}
				st.getConnection().commit();
			}

			// load raw query props separately
			if (rawProps.length > 0) {
				ResultSet rs = null;

				// set the column data for each property in each row
				for (int i=0; i<rawProps.length; i++) {
					if (rawProps[i]!=null) {

						// get all of the queries to perform for this property
						RawQuery[] rawQueries = rawProps[i].rawQueries;
						String[] queries = new String[rawQueries.length];
						for (int k=0; k<rawQueries.length; k++) {
							queries[k] = rawQueries[k].getQuery(vr);
						}

						if (queries[0]==null) {
							System.err.println("No queries found for prop ["+rawProps[i].fullName+"]");
						}

						// group the remaining props that share the same first query with this
						// prop, so that the query is only run once for all of them
						List propList = new LinkedList();
						propList.add(rawProps[i]);
						for (int j=i+1; j<rawProps.length; j++) {
							if (rawProps[j]!=null && rawProps[j].rawQueries[0]==rawQueries[0]) {
								propList.add(rawProps[j]);
								rawProps[j] = null;
							}
						}
						Prop[] props = (Prop[]) propList.toArray(new Prop[propList.size()]);

						// run the query/queries
						for (int j=0; j<queries.length; j++) {
							SqlQueryInfo sqi = new SqlQueryInfo(queries[j]);
							dset.addSqlQueryInfo(sqi);

							long startTime = System.currentTimeMillis();
							try {
								rs = st.executeQuery(queries[j]);
								sqi.executionTime = System.currentTimeMillis()-startTime;

								// fill the display table with data from the database
								while (rs.next()) {
									sqi.numRows++;
									for (int k=0; k<props.length; k++) {
										// get column for this property
										Integer columnNum = (Integer) dset.columnNameToIndexMap.get(props[k].name);
										dset.setField(columnNum.intValue(), rs.getObject(props[k].rawQueryColumnIndex));
									}
								}

								sqi.retrieveTime = System.currentTimeMillis() - sqi.executionTime - startTime;

							} catch (SQLException e) {
								sqi.exception = e;
							}
						}
					}
				}
				st.close();
			}


			if ( valueProps.length > 0 ) {
				vr.setVar("P", new PVar(dset));
				for (int i=0; i<valueProps.length; i++) {
					dset.setField( dset.getColumnNum(valueProps[i].name), vr.resolveString(valueProps[i].value,null));
				}
			}

			dset.postFormat();
			dset.reset();

		} catch (Exception e) {
			dset.exceptions.add(e);

			logger.logErr(1, e);

		} finally {
			DbAdmin.close(st);
		}

		return dset;
	}

	/**
	 * Returns a data set containing the values of the specified column
	 * properties for the specified <code>ids</code> of the given
	 * <code>assetType</code>, or an exception.
	 */
	public static DataSet doPropLookupQuery(AssetType assetType, String[] ids, String columnPropNames, int pageSize, int pageNum)
																throws WsaaException {
		DataSet dset = null;
		Prop[] columnProps = Prop.lookup(assetType.name, columnPropNames, false);
		dset = new DataSet(assetType, DataSet.LIST, true, columnProps, null, pageSize, pageNum, null);
		dset.setResultSetSize(ids.length);
		dset.setRowIds(ids);
		PropLookupQuery[] queries = null;
		queries = getPropLookupQueries(assetType, columnProps);
		Statement st = null;
		try {
			st = DbAdmin.getStatement();

			// call the method to load all of the IDs into the global temp table for this specific query
			SqlUtil.addIdsToGlobalTemp(st, assetType, dset);

			if (dset.errorsOccurred()) {
				return dset;
			}

			// perform all of the queries using the IDs that are now in the global temp table
			for (int i=0; i<queries.length; i++) {
				queries[i].execute(st, dset);
			}

			dset.postFormat();
			dset.reset();

		} catch (Exception e) {
			dset.exceptions.add(e);

			logger.logErr(1, e);

		} finally {
			DbAdmin.close(st);
		}

		return dset;
	}


	/**
	 * Loads the properties of the node type config of each asset type in the
	 * given map for the IDs mapped to it, for the graph view.<br>
	 *
	 * For each asset type, the IDs are first added to the global temp table,
	 * then the property values are loaded. The ID array in the map is replaced
	 * by the resulting DataSet.
	 *
	 * @param entities
	 *			(HashMap) asset types mapped to arrays of IDs
	 * @return
	 *			(DataSet[]) one DataSet per asset type
	 * @throws WsaaException
	 */
	public static DataSet[] doGraphViewQuery(HashMap entities)
																throws WsaaException {

		List dsets = new LinkedList();

		// retrieve all of the properties for each entity (based on this entity's NodeTypeConfig)
		Statement st = null;
		try {
			st = DbAdmin.getStatement();

			Iterator i = entities.keySet().iterator();
			while (i.hasNext()) {
				AssetType at = (AssetType)(i.next());
				NodeTypeConfig ntc = NodeTypeConfig.lookup(at.name);
				DataSet dset = new DataSet(at, DataSet.LIST, true, ntc.queryProps, null, 9999, 1, null);

				dset.setRowIds( (String[])(entities.get(at)) );

				// call the method to add all of the IDs to the
				// global temp table for this specific query
				SqlUtil.addIdsToGlobalTemp(st, at, dset);

				if (!dset.errorsOccurred()) {
					PropLookupQuery[] queries = getPropLookupQueries(at, ntc.queryProps);
					for (int j=0; j<queries.length; j++) {
						queries[j].execute(st, dset);
					}
					dset.postFormat();
					dset.orderByColumn(dset.getColumnNum("Name", -1));
					dset.reset();

					// replace original array object with dataset object it refers to
					entities.put(at, dset);
				}

				dsets.add(dset);
			}

		} catch (Exception e) {
			logger.logErr(1, e);

		} finally {
			DbAdmin.close(st);
		}

		return (DataSet[]) dsets.toArray(new DataSet[dsets.size()]);
	}


	/**
	 * This method returns a query which executes the given <code>rawQuery</code>
	 * and returns a total count for rows that match the <code>searchProps</code>
	 * and <code>searchVals</code>.
	 *
	 * The inner query selects the columns of <code>searchProps</code>, or *
	 * if there are none.
	 *
	 * @param rawQuery
	 * 		the raw property query to execute
	 * @param searchProps
	 * 		an array of Prop objects that is used as the WHERE clause of the
	 * 		given <code>rawQuery</code>.  if this <code>searchProps</code> array
	 * 		is empty, then a * is used instead.
	 * @param searchVals
	 * 		the list of values to use in the WHERE clause for the query
	 * @return
	 * 		a String representing the SQL query to run
	 */
	private static String getRawCountQuery(String rawQuery, Prop[] searchProps,
									 	  		 String[] searchVals, boolean isCaseInsensitive)
									  	  		 					throws WsaaException {

		return "select count(*) from (select "+
					 (	(searchProps.length==0) ?
					     	"*" :
					     	Prop.getPropNamesAsString(searchProps)
					 ) +
					 " from ("+rawQuery+") as X1 "+
					 " where "+getRawWhereClause(searchProps, searchVals, isCaseInsensitive)+") as X2";
	}

	/**
	 * This method returns a query which executes the given <code>rawQuery</code>
	 * and returns the number of groups of rows that match the
	 * <code>searchProps</code> and <code>searchVals</code>, using the list of
	 * <code>columnProps</code> for the "Group By" columns.
	 *
	 * @param rawQuery
	 * 		the raw property query to execute
	 * @param columnProps
	 * 		the properties to group by
	 * @param searchProps
	 * 		an array of Prop objects that is used as the WHERE clause of the
	 * 		given <code>rawQuery</code>
	 * @param searchVals
	 * 		the list of values to use in the WHERE clause for the query
	 * @return
	 * 		a String representing the SQL query to run
	 */
	private static String getRawGroupCountQuery(String rawQuery, Prop[] columnProps,
								  				Prop[] searchProps, String[] searchVals, boolean isCaseInsensitive)
																						throws WsaaException {

		return "select count(*) from (select "+Prop.getPropNamesAsString(columnProps)+", count(*) as Count"+
			   " from ("+rawQuery+") as X1 "+
			   " where "+ getRawWhereClause(searchProps, searchVals, isCaseInsensitive)+" group by "+Prop.getPropNamesAsString(columnProps)+") as X2";
	}

	/**
	 * This method returns a query which executes the given <code>rawQuery</code>
	 * and returns a count of rows that match the <code>searchProps</code>
	 * and <code>searchVals</code> and using the list of <code>groupByProps</code>
	 * as the "Group By" columns.
	 *
	 * @param rawQuery
	 * 		the raw property query to execute
	 * @param searchProps
	 * 		an array of Prop objects that is used as the WHERE clause of the
	 * 		given <code>rawQuery</code>
	 * @param searchVals
	 * 		the list of values to use in the WHERE clause for the query
	 * @return
	 * 		a String representing the SQL query to run
	 */
	private static String getRawGroupQuery(String rawQuery, Prop[] groupByProps,
										   Prop[] searchProps, String[] searchVals,
										   boolean isCaseInsensitive, String[] sortTokens,
										   int pageSize, int pageNum)
																		throws WsaaException {

		return "select "+Prop.getPropNamesAsString(groupByProps)+", count(*) as Count"+
			   " from ("+rawQuery+") as X1 "+
			   " where "+ getRawWhereClause(searchProps, searchVals, isCaseInsensitive)+" group by "+Prop.getPropNamesAsString(groupByProps)+
			   " "+ SqlUtil.getOrderByClause(groupByProps[0].assetType, sortTokens)+
			   ((pageSize==0 || isSqlOptimizeDisabled())? "" : " optimize for " + (pageSize*pageNum) + " rows");
	}


	/**
	 * This method executes the given <code>rawQuery</code> and returns any rows
	 * that match the <code>searchProps</code> and <code>searchVals</code>.
	 *
	 * @param rawQuery
	 * 		the raw property query to execute
	 * @param columnProps
	 * 		the properties to select
	 * @param searchProps
	 * 		an array of Prop objects that is used as the WHERE clause of the
	 * 		given <code>rawQuery</code>
	 * @param searchVals
	 * 		the list of values to use in the WHERE clause for the query
	 * @param sortTokens
	 * 		the columns that will be used to sort the returned rows
	 * @param pageSize
	 *		the number of rows per page
	 * @param pageNum
	 *		the current page number
	 * @return
	 * 		a String representing the SQL query to run
	 */
	private static String getRawPropQuery(String rawQuery, Prop[] columnProps,
			   							    	Prop[] searchProps, String[] searchVals, boolean isCaseInsensitive,
												String[] sortTokens, int pageSize, int pageNum)
																		throws WsaaException {

		return "select "+Prop.getPropNamesAsString(columnProps)+
			   " from ("+rawQuery+") as X1 "+
			   " where "+ getRawWhereClause(searchProps, searchVals, isCaseInsensitive)+
			   " "+SqlUtil.getOrderByClause(columnProps[0].assetType, sortTokens)+
			   ((pageSize==0 || isSqlOptimizeDisabled())? "" : " optimize for " + (pageSize*pageNum) + " rows");
	}

	/**
	 * This method returns a SQL query which counts the unique rows that match
	 * the given <code>searchProps</code> and <code>searchVals</code>.
	 *
	 * @param at					the asset type of the rows being queried
	 * @param searchProps			a list of Props that will be used to build the WHERE clause
	 * @param searchVals			a list of property values that will be used to build the WHERE clause
	 * @param isCaseInsensitive		a flag indicating whether queries should be case insensitive, used in where clause
	 *
	 * @return a String containing the SQL query above.
	 */
	private static String getRegularCountQuery(AssetType at, Prop[] searchProps,
											   String[] searchVals, boolean isCaseInsensitive)
											  		 							throws WsaaException {

		boolean isSingleRowQuery = Prop.propsAreSingleRow(searchProps);
		Query q = new Query('T', at, null, null, false);
		if (!isSingleRowQuery) {
			q.isDistinct = true;
			for (int i=0; i < at.idColumns.length; i++) {
				q.addColumn(
					q.mainTableAlias + "." + at.idColumns[i],
					"Id" + i, null
				);
			}
		}
		if (isSingleRowQuery) {
			q.addColumn("count(*)", "Count", null);
		}

		// add a condition for each search property
		for (int i=0; i < searchProps.length; i++) {

			Prop p = searchProps[i];
			List tokens = SqlUtil.getSearchTokens(searchVals[i], p.dataType);

			// props that are not exactly single-valued get their negative
			// search tokens checked in a "not exists" subquery
			if (p.minQty!=1 || p.maxQty!=1) {
				Vector negTokens = new Vector();
				SqlUtil.uncoupleNegatives(tokens, negTokens);
				if (negTokens.size()>0) {

					// build query ONLY for negative search tokens
					Query q2 = new Query((char)('A' + i), at, null, null, false);
					Map m2 = q2.addPropTables(p);
					q2.addColumn("1", "dummy", m2);

					for (int j=0; j<at.idColumns.length; j++) {
						q2.addWhere(
							q.mainTableAlias+"."+q.mainIdColumns[j]+
							"="+
							q2.mainTableAlias+"."+q2.mainIdColumns[j],
							null
						);
					}
					q2.addWhere(
						SqlUtil.getSearchWhereClause(p, p.valueColumn, negTokens, isCaseInsensitive),
						m2
					);

					// add SQL to main query to ensure that none of the negative tokens match
					q.addWhere("not exists ("+q2.toString()+")", m2);
				}
			}

			// build query for non-negative search tokens
			if (tokens.size()>0) {
				Map tableAliases = q.addPropTables(p);
				q.addWhere(SqlUtil.getSearchWhereClause(p, p.valueColumn, tokens, isCaseInsensitive), tableAliases);
			}
		}

		return isSingleRowQuery ? q.toString() : "select count(*) from ("+q.toString()+") X1";
	}


	/**
	 * This method returns a query which counts the distinct value groups (for
	 * the given column properties), using the given array of
	 * <code>columnProps</code> for the "Group By" columns.
	 *
	 * @param at
	 * 		the asset type of the rows being queried
	 * @param columnProps
	 * 		a list of properties to include in both the "select" and "group by"
	 * 		clauses.
	 * @param searchProps
	 * 		a list of Props that will be used to build the WHERE clause
	 * @param searchVals
	 * 		a list of property values that will be used to build the WHERE
	 * 		clause
	 * @param isCaseInsensitive
	 * 		a flag indicating whether queries should be case insensitive, used
	 * 		in where clause
	 * @return a String containing the SQL query above.
	 */
	private static String getRegularGroupCountQuery(
		AssetType at, Prop[] columnProps, Prop[] searchProps,
		String[] searchVals, boolean isCaseInsensitive
	) throws WsaaException {

		Query q = new Query('T', at, null, null, false);
		boolean isSingleRowQuery = Prop.propsAreSingleRow(searchProps);
		if (!isSingleRowQuery) {
			q.isDistinct = true;
			for (int i=0; i < at.idColumns.length; i++) {
				q.addColumn(
					q.mainTableAlias + "." + at.idColumns[i],
					"Id" + i, null
				);
			}
		}

		List groupByColumns = new LinkedList();

		// add a column for each of the column properties
		for (int i=0; i < columnProps.length; i++) {
			Prop p = columnProps[i];
			Map m = q.addPropTables(p);
			q.addColumn(p.valueColumn, p.name, m);
			groupByColumns.add(p.name);
		}

		// add a condition for each search property
		for (int i=0; i < searchProps.length; i++) {

			Prop p = searchProps[i];
			List tokens = SqlUtil.getSearchTokens(searchVals[i], p.dataType);

			// props that are not exactly single-valued get their negative
			// search tokens checked in a "not exists" subquery
			if (p.minQty!=1 || p.maxQty!=1) {
				Vector negTokens = new Vector();
				SqlUtil.uncoupleNegatives(tokens, negTokens);
				if (negTokens.size()>0) {

					// build query ONLY for negative search tokens
					Query q2 = new Query((char)('A' + i), at, null, null, false);
					Map m2 = q2.addPropTables(p);
					q2.addColumn("1", "dummy", m2);

					for (int j=0; j<at.idColumns.length; j++) {
						q2.addWhere(
							q.mainTableAlias+"."+q.mainIdColumns[j]+
							"="+
							q2.mainTableAlias+"."+q2.mainIdColumns[j],
							null
						);
					}
					q2.addWhere(
						SqlUtil.getSearchWhereClause(p, p.valueColumn, negTokens, isCaseInsensitive),
						m2
					);

					// add SQL to main query to ensure that none of the negative tokens match
					q.addWhere("not exists ("+q2.toString()+")", m2);
				}
			}

			// build query for non-negative search tokens
			if (tokens.size()>0) {
				Map tableAliases = q.addPropTables(p);
				q.addWhere(SqlUtil.getSearchWhereClause(p, p.valueColumn, tokens, isCaseInsensitive), tableAliases);
			}
		}

		String groupColumns = groupByColumns.isEmpty() ? "" : StringUtils.join(groupByColumns.iterator(), ",");
		String groupByClause = groupByColumns.isEmpty() ? "" : " group by "+groupColumns;
		String columns = (groupByColumns.isEmpty() ? "" : groupColumns+",")+"count(*) as Count";
		return "select count(*) as Count from (select "+columns+" from ("+q.toString()+") X1"+groupByClause+") X2";
	}


	/**
	 * This method returns a query which attempts to return a list of distinct
	 * values for the given column properties, with a count for each, using the
	 * given array of <code>columnProps</code> for the "Group By" columns.<br>
	 *
	 * @param at
	 *			the asset type of the rows being queried
	 * @param columnProps
	 *			a list of properties to include in both the "select" and "group by" clauses.
	 * @param searchProps
	 *			a list of Props that will be used to build the WHERE clause
	 * @param searchVals
	 *			a list of property values that will be used to build the WHERE clause
	 * @param isCaseInsensitive
	 *			a flag indicating whether queries should be case insensitive, used in where clause
	 * @param sortTokens
	 *			a list of properties to use in the ORDER BY clause
	 * @return a String containing the SQL query above.
	 */
	private static String getRegularGroupQuery(AssetType at, Prop[] columnProps,
											   Prop[] searchProps,  String[] searchVals,
											   boolean isCaseInsensitive, String[] sortTokens,
											   int pageSize, int pageNum)
											  		 							throws WsaaException {

		Query q = new Query('T', at, null, null, false);
		boolean isSingleRowQuery = Prop.propsAreSingleRow(searchProps);
		if ( !isSingleRowQuery ) {
			q.isDistinct = true;
			for (int i=0; i < at.idColumns.length; i++) {
				q.addColumn(
					q.mainTableAlias + "." + at.idColumns[i],
					"Id" + i, null
				);
			}
		}

		List groupByColumns = new LinkedList();

		// add a column for each of the column properties
		for (int i=0; i < columnProps.length; i++) {
			Prop p = columnProps[i];
			Map m = q.addPropTables(p);
			q.addColumn(p.valueColumn, p.name, m);
			groupByColumns.add(p.name);
		}

		// add a condition for each search property
		for (int i=0; i < searchProps.length; i++) {

			Prop p = searchProps[i];
			List tokens = SqlUtil.getSearchTokens(searchVals[i], p.dataType);

			// props that are not exactly single-valued get their negative
			// search tokens checked in a "not exists" subquery
			if (p.minQty!=1 || p.maxQty!=1) {
				Vector negTokens = new Vector();
				SqlUtil.uncoupleNegatives(tokens, negTokens);
				if (negTokens.size()>0) {

					// build query ONLY for negative search tokens
					Query q2 = new Query((char)('A' + i), at, null, null, false);
					Map m2 = q2.addPropTables(p);
					q2.addColumn("1", "dummy", m2);

					for (int j=0; j<at.idColumns.length; j++) {
						q2.addWhere(
							q.mainTableAlias+"."+q.mainIdColumns[j]+
							"="+
							q2.mainTableAlias+"."+q2.mainIdColumns[j],
							null
						);
					}
					q2.addWhere(
						SqlUtil.getSearchWhereClause(p, p.valueColumn, negTokens, isCaseInsensitive),
						m2
					);

					// add SQL to main query to ensure that none of the negative tokens match
					q.addWhere("not exists ("+q2.toString()+")", m2);
				}
			}

			// build query for non-negative search tokens
			if (tokens.size()>0) {
				Map tableAliases = q.addPropTables(p);
				q.addWhere(SqlUtil.getSearchWhereClause(p, p.valueColumn, tokens, isCaseInsensitive), tableAliases);
			}
		}

		String groupColumns = groupByColumns.isEmpty() ? "" : StringUtils.join(groupByColumns.iterator(), ",");
		String groupByClause = groupByColumns.isEmpty() ? "" : " group by "+groupColumns;
		String columns = (groupByColumns.isEmpty() ? "" : groupColumns+",")+"count(*) as Count";
		String orderByClause = " "+ SqlUtil.getOrderByClause(at, sortTokens);
		String optimizeClause = (pageSize==0 || isSqlOptimizeDisabled()) ? "" : " optimize for " +(pageSize*pageNum) + " rows";
		return "select "+columns+" from ("+q.toString()+") X1"+groupByClause+orderByClause + optimizeClause;
	}


	/**
	 * This method returns a WHERE clause to be used in the query related to
	 * this ListView, based on the current values in the <code>searchProps</code>
	 * list of properties and the <code>searchVals</code> list of values for
	 * those properties.
	 *
	 * @param searchProps
	 * 		an array of Props that are used to build the WHERE clause
	 * @param searchVals
	 * 		a list of values to build into the WHERE clause
	 * @return
	 * 		a String containing the WHERE clause for the given searchProps and
	 * 		searchVals, without the beginning WHERE word.  if there are no props
	 * 		to use to search on, "1 = 1" is returned instead of a where clause.
	 */
	private static String getRawWhereClause(Prop[] searchProps, String[] searchVals, boolean isCaseInsensitive)
																throws WsaaException {
		// build a list of the where clauses of all searchprops and searchvals
		List whereClauses = new LinkedList();
		for (int i=0; i < searchProps.length; i++) {

			Prop p = searchProps[i];
			List tokens = SqlUtil.getSearchTokens(searchVals[i], p.dataType);
			if (tokens.size()>0) {
				 whereClauses.add(
				 	SqlUtil.getSearchWhereClause(p, p.name, tokens, isCaseInsensitive)
				 );
			}
		}

		if (whereClauses.size() > 0) {
			return StringUtils.join(whereClauses.iterator(), " and ");

		// no where clauses
		} else {
			return "1 = 1";
		}
	}


	/**
	 * Queries the database for counts of unique rows that match the given
	 * searchProp options. These counts are returned by asset type.<br><br>
	 *
	 * Calls the other doCountViewQuery method without ignoring invalid
	 * search properties.
	 */
	public static DataSet doCountViewQuery(AssetType[] assetTypes, String mainSearchVal,
														String searchPropNames, String searchPropVals, boolean isCaseInsensitive)
																							throws WsaaException {

		return doCountViewQuery(assetTypes, mainSearchVal, searchPropNames, searchPropVals, isCaseInsensitive, false);
	}


	/**
	 * Queries the database for counts of unique rows that match the given
	 * searchProp options. These counts are returned by asset type, one row
	 * per asset type.<br>
	 *
	 * @param assetTypes
	 *			an array of AssetType objects which will be queried
	 * @param mainSearchVal
	 *			value of the simple search string
	 * @param searchPropNames
	 *			comma-separated list of property names to search for
	 * @param searchPropVals
	 *			comma-separated list of property values to search for
	 * @param isCaseInsensitive
	 *			a flag indicating whether the search is case insensitive
	 * @param ignoreInvalidSearchProps
	 *			flag indicating whether to ignore invalid search properties
	 * @return
	 *			a DataSet object containing an asset type id for each "assetType" specified,
	 *			and a count specific to that asset type.
	 * @throws WsaaException
	 */
	public static DataSet doCountViewQuery(AssetType[] assetTypes, String mainSearchVal,
													  String searchPropNames, String searchPropVals,
													  boolean isCaseInsensitive,
													  boolean ignoreInvalidSearchProps)
																			   throws WsaaException {
		String[] propNames = StringUtils.split(searchPropNames, ',', false);
		String[] propVals  = ListViewInput.splitSearchVals(searchPropVals, propNames.length);
		Prop[] props = new Prop[propNames.length];

		DataSet cset = new DataSet(null, DataSet.COUNT, true, null, new String[] { "Count" }, assetTypes.length, 1, null);

		Statement st = null;
		try {
			st = DbAdmin.getStatement();

			for (int i=0; i<assetTypes.length; i++) {
				AssetType at = assetTypes[i];
				AssetSubType ast = null;
				if (at instanceof AssetSubType) {
					ast = (AssetSubType) at;
					at = ast.parentAssetType;
				}

				// if there are no search fields/props at all, then use the unscoped
				// count if it is available, instead of running a count(*) query.
				int count;
				if (propNames.length == 0 &&
					 ast == null &&
					 mainSearchVal.equals("") &&
					 at.idFilter == null &&
					 (count = DmhMetaComponent.getUnscopedCountInt(at)) > -1) {

					SqlQueryInfoList sqil = new SqlQueryInfoList();
					sqil.add( new SqlQueryInfo("DmhMetaComponent.getUnscopedCountInt('"+at.getName()+"')") );
					cset.addSqlQueryInfoList(sqil);

					cset.addRow(at.id.toString());
					cset.setField(cset.getColumnNum("Count"), ""+count);

				} else {

					ListViewConfig lvc = ListViewMgr.lookup(at.name);
					boolean atIsValidForQuery = true;
					if (!at.isEnabled()) {
						atIsValidForQuery = false;
					}
					for (int j=0; j<props.length; j++) {
						props[j] = Prop.lookup(at.name, propNames[j], null);
						if (props[j]==null && !ignoreInvalidSearchProps) {
							atIsValidForQuery = false;
						}
					}
					if (lvc.mainSearchProps.length==0 && !mainSearchVal.equals("")) {
						atIsValidForQuery = false;
					}
					// only continue if the config and all specified properties are valid for this asset type
					if (atIsValidForQuery) {

						SqlQueryInfoList sqil = new SqlQueryInfoList();
						Prop[] allProps;
						String[] allPropVals;

						// If there is a "main" search value, it is set for each of the "main"
						// search properties, followed by the "advanced" search properties.
						if (!mainSearchVal.equals("")) {
							List l1 = new LinkedList();
							List l2 = new LinkedList();

							// main search
							for (int j=0; j<lvc.mainSearchProps.length; j++) {
								l1.add(lvc.mainSearchProps[j]);
								l2.add(mainSearchVal);
							}

							// adv search
							l1.addAll(Arrays.asList(props));
							l2.addAll(Arrays.asList(propVals));
							allProps = (Prop[]) l1.toArray(new Prop[l1.size()]);
							allPropVals = (String[]) l2.toArray(new String[l2.size()]);

						// Otherwise, only the advanced search props are used
						} else {
							allProps = props;
							allPropVals = propVals;
						}

						if (at.idFilter != null) {
							allProps = (Prop[]) ArrayUtils.append(Prop.lookup(at.name, "Id"), allProps);
							allPropVals = (String[]) ArrayUtils.append(at.idFilter, allPropVals);
						}
						if (ast != null) {
							Iterator j = ast.filter.keySet().iterator();
							while (j.hasNext()) {
								String key = (String)(j.next());
								String val = (String)(ast.filter.get(key));
								allProps = (Prop[]) ArrayUtils.appendFirst(Prop.lookup(at.name, key), allProps);
								allPropVals = (String[]) ArrayUtils.appendFirst(val, allPropVals);
							}
						}

						// get total # of entities that match the "where" clause for the query
						int count1 = doCountQuery(at, allProps, allPropVals, isCaseInsensitive, sqil);
						cset.addSqlQueryInfoList(sqil);

						// add a row with this asset type/subtype's id as the ID, and the count
						cset.addRow(ast==null ? at.id.toString() : ast.id.toString());

						cset.setField(cset.getColumnNum("Count"), ""+count1);

					}
				}
			} // - end for (int i=0; i<assetTypes.length; i++) - end

			return cset;


		} catch (SQLException e) {
			logger.logErr(1, e);


		} finally {
			DbAdmin.close(st);
		}

		return cset;
	}


	/**
	 * Returns an array of all of the different PropLookupQueries that are
	 * necessary for the given array of props.  Each prop is added to the first
	 * existing query it is compatible with; otherwise a new query is created
	 * for it.
	 */
	private static PropLookupQuery[] getPropLookupQueries(AssetType at, Prop[] props) {
		LinkedList q = new LinkedList();

		for (int i1=0; i1<props.length; i1++) {
			Prop p = props[i1];
			// the "Id" prop is skipped
			if (p.name.equals("Id")) {
				System.err.println("Found 'Id' prop in getPropLookupQueries.");
				continue;
			}
			for (Iterator i2=q.iterator(); i2.hasNext() && p!=null; ) {

				// try to add this prop to an existing query
				PropLookupQuery q2 = (PropLookupQuery) i2.next();
				if (q2.isCompatible(p)) {
					logger.log(3, "ADD query:  ["+p.name+", "+p.minQty+"-"+p.maxQty+"]->["+q2.firstProp.name+", isSingleRow="+q2.isSingleRow+"]");
					q2.addProp(p);
					p = null;
				}
			}
			// create a new query for a prop that fits no existing query
			if (p != null ) {
				PropLookupQuery q2 = new PropLookupQuery(at, p);
				logger.log(3, "NEW query:  ["+q2.firstProp.name+", "+p.minQty+"-"+p.maxQty+",isSingleRow="+q2.isSingleRow+"]");
				q.add(q2);
			}
		}
		return (PropLookupQuery[]) q.toArray(new PropLookupQuery[q.size()]);
	}

	/**
	 * Looks up the unique row ids that match the given comma-separated search
	 * properties and values.
	 *
	 * @param assetType			the asset type to search for
	 * @param searchProps		a comma-separated list of search property names
	 * @param searchVals		a comma-separated list of search property values
	 * @param pageSize
	 * @param pageNum
	 * @param sqil				an (OUT) object that collects all of the SQL queries that are run in this method
	 * @return					a list of unique row id's from this search
	 * @throws WsaaException
	 */
	public static String[] doIdLookupQuery(AssetType assetType, String searchProps, String searchVals, boolean isCaseInsensitive, int pageSize, int pageNum, SqlQueryInfoList sqil)
																		throws WsaaException {

		return doIdLookupQuery(
			assetType,
			Prop.lookup(assetType.name, StringUtils.split(searchProps, ',', false), false),
			StringUtils.split(searchVals, ',', true),
			null, isCaseInsensitive, pageSize, pageNum, sqil
		);
	}


	/**
	 * Looks up one page of the unique row ids that match the given search
	 * properties and values, ordered by the given sort tokens.
	 *
	 * @param at				the asset type to search for
	 * @param searchProps		a list of searchable Props
	 * @param searchVals		a list of corresponding search values
	 * @param sortTokens
	 * @param pageSize
	 * @param pageNum
	 * @param sqil				an (OUT) object that collects all of the SQL queries that are run in this method
	 * @return					a list of unique row id's from this search
	 * @throws WsaaException
	 */
	public static String[] doIdLookupQuery(AssetType at, Prop[] searchProps, String[] searchVals, String[] sortTokens, boolean isCaseInsensitive, int pageSize, int pageNum, SqlQueryInfoList sqil)
																		throws WsaaException {

		boolean isSingleRowQuery = Prop.propsAreSingleRow(searchProps);
		Query q = new Query('T', at, null, null, false);
		if (!isSingleRowQuery) {
			q.isDistinct = true;
		}

		// add ID columns
		for (int i=0; i < at.idColumns.length; i++) {
			q.addColumn(
				q.mainTableAlias + "." + at.idColumns[i],
				"Id" + i, null
			);
		}

		// add the order by clauses
		if (sortTokens != null) {
			for (int i=0; i<sortTokens.length; i++) {
				String s = sortTokens[i];
				int j = s.indexOf('-');
				Prop p = Prop.lookup(at.name, j==-1 ? s : s.substring(0, j));
				boolean isDescending = j!=-1 && s.substring(j+1).startsWith("D");
				q.addOrderBy(p, !isDescending);
			}
		}

		// add search columns
		for (int i=0; i < searchProps.length; i++) {

			Prop p = searchProps[i];
			List tokens = SqlUtil.getSearchTokens(searchVals[i], p.dataType);

			// props that are not exactly single-valued get their negative
			// search tokens checked in a "not exists" subquery
			if (p.minQty != 1 || p.maxQty != 1) {
				Vector negTokens = new Vector();
				SqlUtil.uncoupleNegatives(tokens, negTokens);
				if (negTokens.size() > 0) {

					// build query ONLY for negative search tokens
					Query q2 = new Query((char)('A' + i), at, null, null, false);
					Map m2 = q2.addPropTables(p);
					q2.addColumn("1", "dummy", m2);

					for (int j=0; j<at.idColumns.length; j++) {
						q2.addWhere(
							q.mainTableAlias+"."+q.mainIdColumns[j]+
							"="+
							q2.mainTableAlias+"."+q2.mainIdColumns[j],
							m2
						);
					}
					q2.addWhere(
						SqlUtil.getSearchWhereClause(p, p.valueColumn, negTokens, isCaseInsensitive),
						m2
					);

					// add SQL to main query to ensure that none of the negative tokens match
					q.addWhere("not exists ("+q2.toString()+")", m2);
				}
			}

			// build query for non-negative search tokens
			if (tokens.size() > 0) {
				Map tableAliases = q.addPropTables(p);
				q.addWhere(SqlUtil.getSearchWhereClause(p, p.valueColumn, tokens, isCaseInsensitive), tableAliases);
			}
		}

		// build query and fetch row ID's
		String query = q.toString();
		LinkedList ids = new LinkedList();
		int numPKs = at.idColumns.length;
		long startTime = 0, execTime = 0, retrieveTime = 0;
		ResultSet rs= null;
		Statement st = null;
		try {
			st = DbAdmin.getStatement();

			int currentRow = 1;
			int startRowNum = (pageSize > 0) ? pageSize*(pageNum-1) + 1 : 1;
			int endRowNum = (pageSize > 0) ? pageSize*(pageNum) : 9999999;
			if(pageSize > 0 && !isSqlOptimizeDisabled()){
				query = query + " optimize for " + endRowNum + " rows";
			}

			startTime = System.currentTimeMillis();
			rs = st.executeQuery(query);
			execTime = System.currentTimeMillis() - startTime;

			// skip first x rows from start of table according to specified pageNum
			while (currentRow < startRowNum && rs.next()) {
				currentRow++;
			}

			int numRows = 0;
			// collect the row ids, quoting non-integer id columns
			while (currentRow <= endRowNum && rs.next()) {
				currentRow++;
				numRows++;
				String[] rowId = new String[numPKs];
				for (int i=0; i<numPKs; i++) {
					rowId[i] = (at.idColumnTypes[i] == 'I' ? "" : "'") + rs.getString(i+1) +  (at.idColumnTypes[i] == 'I' ? "" : "'");
				}
				ids.add(
					StringUtils.join(rowId, ".")
				);
			}
			retrieveTime = System.currentTimeMillis() - startTime - execTime;
			sqil.add( new SqlQueryInfo(query, execTime, retrieveTime, numRows, null) );

		} catch (Exception e) {
			sqil.add( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );

		} finally {
			DbAdmin.close(st, rs);
		}

		return (String[]) ids.toArray(new String[ids.size()]);
	}


	/**
	 * This method returns a count of all of the unique rows that match the
	 * given array of <code>searchProps</code>. Null props are skipped. If all
	 * search props are single-row, a plain count(*) query is used; otherwise
	 * the distinct ids are counted. Cached counts are used when available.
	 *
	 * @param at					the asset type to search for
	 * @param searchProps			the list of Props to search for
	 * @param searchVals			the list of values to search for
	 * @param isCaseInsensitive	a flag indicating whether the search is case insensitive
	 * @param sqil					an out object used for collecting records of the executed queries
	 * @return						the count of rows which qualify for this search, or 0 on error
	 * @throws WsaaException
	 */
	private static int doCountQuery(AssetType at, Prop[] searchProps, String[] searchVals, boolean isCaseInsensitive, SqlQueryInfoList sqil)
																		throws WsaaException {

		boolean isSingleRowQuery = Prop.propsAreSingleRow(searchProps);
		Query q = new Query('T', at, null, null, false);

		// with multi-row search props, select the distinct ids
		if (!isSingleRowQuery) {

			// add distinct select
			q.isDistinct = true;
			for (int i=0; i < at.idColumns.length; i++) {
				q.addColumn(
					q.mainTableAlias + "." + at.idColumns[i],
					"Id" + i, null
				);
			}

		}

		// if there are no multi-row properties, then we can do a simple
		// "select count(*)" for the only column
		if (isSingleRowQuery) {
			q.addColumn("count(*)", "Count", null);
		}

		// add search columns
		for (int i=0; i < searchProps.length; i++) {

			Prop p = searchProps[i];
			if (p!=null ) {
				List tokens = SqlUtil.getSearchTokens(searchVals[i], p.dataType);
	
				// props that are not exactly single-valued get their negative
				// search tokens checked in a "not exists" subquery
				if (p.minQty!=1 || p.maxQty!=1) {
					Vector negTokens = new Vector();
					SqlUtil.uncoupleNegatives(tokens, negTokens);
					if (negTokens.size()>0) {
	
						// build query ONLY for negative search tokens
						Query q2 = new Query((char)('A' + i), at, null, null, false);
						Map m2 = q2.addPropTables(p);
						q2.addColumn("1", "dummy", m2);
	
						for (int j=0; j<at.idColumns.length; j++) {
							q2.addWhere(
								q.mainTableAlias+"."+q.mainIdColumns[j]+
								"="+
								q2.mainTableAlias+"."+q2.mainIdColumns[j],
								null
							);
						}
						q2.addWhere(
							SqlUtil.getSearchWhereClause(p, p.valueColumn, negTokens, isCaseInsensitive),
							m2
						);
	
						// add SQL to main query to ensure that none of the negative tokens match
						q.addWhere("not exists ("+q2.toString()+")", m2);
					}
				}
	
				// build query for non-negative search tokens
				if (tokens.size()>0) {
					Map tableAliases = q.addPropTables(p);
					q.addWhere(SqlUtil.getSearchWhereClause(p, p.valueColumn, tokens, isCaseInsensitive), tableAliases);
				}
			}
		}

		// build query
		String query = isSingleRowQuery ? q.toString() : "select count(*) from ("+q.toString()+") XXX";

		// run query and return appropriate value
		Statement st = null;
		ResultSet rs = null;
		long startTime = 0, execTime = 0, retrieveTime = 0;
		try {
			CachedCount cc = CachedCountService.getCachedCount(query);
			if (cc==null) {
				startTime = System.currentTimeMillis();
				st = DbAdmin.getStatement();
				rs = st.executeQuery(query);
				execTime = System.currentTimeMillis() - startTime;
				rs.next();
				retrieveTime = System.currentTimeMillis() - startTime - execTime;
				int count = rs.getInt(1);
				CachedCountService.setCachedCount(query, count);
				sqil.add( new SqlQueryInfo(query, execTime, retrieveTime, 1, null) );
				return count;

			} else {
				sqil.add( new SqlQueryInfo("[CACHED QUERY]-"+query) );
				return cc.count;
			}

		} catch (Throwable e) {
			sqil.add( new SqlQueryInfo(query, execTime, retrieveTime, 0, e) );
			return 0;

		} finally {
			DbAdmin.close(st, rs);
		}
	}


	/**
	 * This method returns the boolean value of the
	 * "Common.Misc.disableSqlOptimize" setting.
	 */
	public static boolean isSqlOptimizeDisabled() {
		return ConfigMgr.getBoolean("Common.Misc.disableSqlOptimize");
	}


	/**
	 * A simple convenience method to convert all single quotes to sets of two
	 * single quotes, which escapes them in SQL string literals.
	 */
	private static String fixQuotes(String s) {
		return StringUtils.replace(s, "'", "''");
	}


	/**
	 * Returns a comma-separated list of the given number of parameter markers.
	 */
	private static String getParameterMarkers(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<count; i++) {
			sb.append((i==0) ? "?" : ", ?");
		}
		return sb.toString();
	}


	/**
	 * Sets the given numeric ID strings as parameters of the prepared
	 * statement, starting at the given parameter index.
	 */
	private static void setIdParameters(PreparedStatement ps, int firstIndex, Collection ids) throws SQLException {
		int index = firstIndex;
		for (Iterator i = ids.iterator(); i.hasNext(); ) {
			ps.setLong(index++, Long.parseLong(((String) i.next()).trim()));
		}
	}

}
