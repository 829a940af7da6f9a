package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
* This class represents the management of the library the component.
*
 * @see DmhComponentLibrary
*/
public class DmhMetaComponentLibrary extends DmhMetaComponent implements DmhViewIPagable, DmhViewISelectable {

	static final String copyright = 
		"Licensed Material - Property of Example Vendor\n"
		+ "5655-D92\n"
		+ "(C) Copyright Example Vendor 2000, 2001\n"
		+ "The source code for this program is not published or otherwise\n"
		+ "divested of its trade secrets, irrespective of what has been\n"
		+ "deposited with the U.S. Copyright Office.";

	private static final String KEY = " lib.container_id ";

	private boolean isShowScanningOptions = false; // flag indicating whether to show scanning options

	public static char NTFS_PATH_SEPARATOR = '/';
	public static String INVALID_NTFS_CHARS = "*?\"<>|" ;
		
	// RESOURCE manager types 	
	public static final int TYPE_MVS_ONLY = 0;  
	public static final int TYPE_DIST_ONLY = 1;  
	public static final int TYPE_MVS_AND_DIST = 2;

	/**
	 * Libraries can be selected in lists and can take user-defined relationships.
	 */
	public DmhMetaComponentLibrary() {
		super(getComponentType());

		setSelectable(true);
		setAllowUserDefinedRelationships(true);
	}
	
	/**
	 * Get the <code>DmhComponentType</code> for libraries.
	 * @return the component type for this class.
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.LIBRARY;
	}

	/**
	 * Method override for main SQL generator so subclass can dynamically determine the query based on user scoping preferences.
	 * @param countFlag True if count of objects is to be returned, false if query is to return rows.
	 * @param scope DmhScope instance containing all the information about the filter.
	 * @return A <code>String</code> reprsesenting the SQL to perform the query represented by the parameters.
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier) {

		String qs = null;
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		boolean isFilterDistAssetCnrs = false;
		String pagetype = dmhRequest.getUrlParameterString("pagetype");
		int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");
		DmhComponentProject project = dmhRequest.getScope().getProject();
		
		if (pagetype.equals("searchall")) {
			//
			// we typically filter out distributed asset container records for
			// the search all pages
			//
			isFilterDistAssetCnrs = true;
			
		} else if (pagetype.equals("summary") && cmpntTypeId == DmhComponentType.ID_LIBRARY && project == null) {
			//
			// summary page for libraries. If project not defined filter out distributed asset container records
			//
			isFilterDistAssetCnrs = true;
			
		} else if (pagetype.equals("details") && cmpntTypeId == DmhComponentType.ID_SITE) {
			//
			// details page for a library. 
			// If dealing with an asset container determine which type and return all records
			// If not asset container then filter out distributed asset container records
			//
			isFilterDistAssetCnrs = true;
			
		} else if (pagetype.equals("details") && cmpntTypeId == DmhComponentType.ID_APPLICATION) {
			//
			// details page for an asset container. 
			// If dealing with an asset container determine which type and return all records
			// If not asset container then filter out distributed asset container records
			//
			isFilterDistAssetCnrs = true;
		
		}		

		// The fast path reads the stored instance count instead of running a query. It applies
		// only to a count with no distributed-container filter, no advanced-search predicates, no
		// active scope and no query modifier, because any one of these would make the stored total
		// wrong.
		if (isFilterDistAssetCnrs == false
		&&	countFlag == true
		&&	needsAdvancedSearchPredicates() == false
		&&  (scope == null || scope.isActive() == false)
		&&	queryModifier == null	) {
			qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
			qs += getComponentType();
			return qs;
		}

		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);

		DmhSqlQuery query = new DmhSqlQuery(); 

		/**
		* Cheater setting for 'countFlag'.
		* This cheater eliminates the 'order by'. If 'distinct' is
		* specified, then the column(s) requested must match the
		* inner query columns into the table function. You'd have to
		* to do a 'select * from table (tab) as t (...)' and expose
		* only a handfull of columns referenced as 1, 2, 3, etc.
		*/

		query.setCountRequested(countFlag);
		query.setDistinctRequested(false);
		
		/**
		* Optimize 1 row is a setting for the optimizer.  But, it 
		* only gets used if the KEY field is scalar.  If not, then
		* this setting is ignored.
		*/
		query.setOptimizeFor1RowRequested(true);

		qWhat.append(" lib.container_id ");
		qFrom.append(" $(SCHEMA).dmh_container lib");
		
		//  Filter out Distributed Asset recs if applicable
		if (isFilterDistAssetCnrs == true) {			
			// A row is filtered out only when par_container_id is non-zero and create_tool_id is
			// 2000000. Every other row is kept.
			qWhere.append(" AND (")
			.append(" lib.par_container_id = 0") // for an asset container the par_container_id and component_model_cd will be set. therefore add filtering here to get all true libraries
			.append(" OR lib.create_tool_id <> ").append(DmhModel.DISTRIBUTED_ASSETS_TOOL_ID)
			.append(" )");
		}
			
		if (scope != null) {
			//==============
			// FROM . WHERE
			//==============
			if (scope.getApplication() != null) {
				//
				// The application phrase is a tad complicated. The container is out-of-scope, all members,
				// in scope. A computed result from the latter applies in the end.
				//
				StringBuffer qApp = new StringBuffer(255);
				
				// Node-only counts members assigned directly to the application. Otherwise
				// dmh_appl_closure widens the set to every descendant application.
				if (scope.getApplicationNodeOnly()) {
					
					qApp.append(" (select distinct a_mem.library_id");
					qApp.append("    from $(SCHEMA).dmh_appl_cmpnt a_ac ");
					qApp.append("       , $(SCHEMA).dmh_member     a_mem");
					qApp.append(" where a_ac.application_id = ");
					qApp.append(scope.getApplication().getKey().toString());
					qApp.append(" and a_ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append(" and a_ac.related_id_1   = a_mem.member_id");
					
					qApp.append(" ) as ap ,");
					
					// The derived table ends with a comma and goes at the front of the FROM text,
					// so it is joined with lib. Its join predicate goes at the front of the where
					// text.
					qFrom.insert(0, qApp);
					
					qWhere.insert(0, " and ap.library_id    = lib.container_id ");					
				} else {
				
					qApp.append(" (select distinct a_mem.library_id");
					qApp.append("    from $(SCHEMA).dmh_appl_closure apcl");
					qApp.append("       , $(SCHEMA).dmh_appl_cmpnt a_ac  ");
					qApp.append("       , $(SCHEMA).dmh_member     a_mem ");
					qApp.append("  where apcl.application_id = ");
					qApp.append(scope.getApplication().getKey().toString());
					qApp.append("    and apcl.descend_appl_id = a_ac.application_id");
					qApp.append("    and a_ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append("    and a_ac.related_id_1   = a_mem.member_id");
					
					qApp.append(" ) as ap ,");
					
					qFrom.insert(0, qApp);
					
					qWhere.insert(0, " and ap.library_id    = lib.container_id ");
				}
			}
			
			//===  SITE  ===========================================================

			if (scope.getSite() != null) {
				qWhere.append(" and lib.site_id = ");
				qWhere.append(scope.getSite().getKey().toString());
				qWhere.append(" ");
			}
			
			if (scope.getProject() != null) {
				StringBuffer qProj = new StringBuffer(255);
				
				qProj.append(" ( select distinct ");
				qProj.append("    ci.related_id_1 as key1");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ");
				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = " );
				qProj.append(DmhComponentType.LIBRARY);
				
				// INSCOPE wins if both items are present. With neither, every change-impact row
				// for the project qualifies. Any flag other than 'F' counts as in scope.
				if (scope.hasFilterItem("INSCOPE")) {
					qProj.append("   and ci.in_scope_flag <> 'F' ");
				} else if (scope.hasFilterItem("OUTSCOPE")) {
					qProj.append("   and ci.in_scope_flag = 'F' ");
				}
				
				qProj.append(" ) as imp, ");
								
				qFrom.insert(0, qProj);
				
				qWhere.insert(0," and imp.key1 = lib.container_id " );
			}
			
			// Advanced-search predicates are added here only when a scope is given.
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
			
			//
			// Other wheres
			//
			if (scope.getPattern() != null) {
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "lib.container_name"));
			}
		}

		//====  ORDER  ===========================================================
		if (countFlag == false) {
			// The default order applies only to row queries and only when the modifier gives no
			// order. An order of blanks counts as none.
			if (queryModifier == null || queryModifier.getOrder().trim().equals("")) {
				qOrder.append(" container_name, container_type_cd ");
			}
		}
		//===========================================================================

		query.setClauses(qWhat, qFrom, qWhere, qOrder); 

		query.modifyUsing(queryModifier);
	
		StringBuffer sql = query.generateSQL();

		return(sql.toString());
	}

	boolean needsAdvancedSearchPredicates() {

		boolean changed = false;

		changed = super.needsAdvancedSearchPredicates();

		return changed;
	}
	
	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom, StringBuffer qWhere) {
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "lib.container_id", null, null, getComponentType());
	}	

	/**
	 * Returns the details query used to render a list row.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		return DmhComponentLibrary.getDetailsQuery(" $(KEY) ");
	}
	
	/**
	 * Builds the column headings for the summary table.
	 * @param dmhRequest Object which represents the servlet request from the client.
	 * @return an array of <code>String</code> representing various messages from the properties files which apply to the object.
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		int i = 0;
		// The array size must match the headers added below: optional selection, description,
		// action, type, optional scanning options, member count and site.
		String headers[] = new String[getNumberOfSummaryColumns()];
		
		if (getRenderSelection()) {
			headers[i++] = getSelectionHeading();
		}
		headers[i++] = getType().getDescription(dmhRequest);
		headers[i++] = DmhMessageText.getText(
			"metaComponent_action");
		headers[i++] = DmhMessageText.getText(
			"metaComponent_type");	
		if (isShowScanningOptions()) {
			headers[i++] = DmhMessageText.getText("scanningOptions_heading_configured");
		}
		headers[i++] =
			"<div align=right><b>"
				+ DmhMessageText.getText(
					"metaComponent_memberCount")
				+ "</b></div>";
		headers[i++] = DmhComponentType.SITE.getDescription(dmhRequest);

		// The offset is 2 when a selection column leads and 1 otherwise, so it counts the
		// selection column.
		headers = addAnnotTextHeaders(dmhRequest, headers, (getRenderSelection()?2:1));

		return headers;
	}
	
	//========== Listener RowRenderer =======================================================================
	/**
	 * Row renderer for the summary table of libraries.
	 */
	class RowRenderer extends DmhTableRowRenderer {

		RowRenderer(DmhTable table) {
			super(table);
		}

		/**
		 * Implements data-specific behaviour for this class for the service method of the table renderer. This included specifying the linked columns.
		 * @param rs Object representing a <code>DmhResultSet</code> instance from the database.
		 * @throws DmhException Thrown for any error condition within the code for this class.
		 * @return an array of <code>String</code> representing items to be rendered verbatim within the table columns.
		 * @see DmhTableRowRenderer#getData()
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {
			// Cells must follow the same order and optional columns as getTableRowHeaderData, or
			// they shift under the wrong headings.
			String[] data = new String[getNumberOfSummaryColumns()];
			String links = null;
			int i = 0;

			DmhComponentLibrary lib =
				new DmhComponentLibrary(dmhRequest,
					rs.getInt("container_id"),
					rs.getString("container_name"));
			lib.setFromDetailsQueryResults(rs);
			
			if (getRenderSelection()) {
				data[i++] = getComponentCheckboxString(lib, null);
			}
			
			links = getSummaryActionLinks();
			if (links != null) {
				// The summary-link template holds a $(KEY) placeholder that is replaced with this
				// library's key. With no template, the library's own links are used.
				links = DmhString.replace(links, "$(KEY)", lib.getKey().toString()); 
			}
				
			data[i++] = lib.getDetailsLink();
			data[i++] = links != null ? links : lib.getSummaryActionLinks();
			data[i++] = lib.getLibTypeDescription();
			
			if (isShowScanningOptions()) {
				DmhScanningOptions options = new DmhScanningOptions(lib);
				String[] result = options.toConfiguredAllHTML();
				if (result != null) {
					// Only the second element of the configured-options result is shown. A null
					// result becomes a non-breaking space so the cell still renders.
					data[i++] = result[1];
				} else {
					data[i++] = "&nbsp;";
				}
			}
			
			// Right-aligned to match the member count heading.
			data[i++] = "<div align=right>" + lib.getMemCount();
			
			DmhComponentSite s = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
			data[i++] = s.getDetailsLink();
			
			data = addAnnotTextData(dmhRequest, lib, data, (getRenderSelection()?2:1));

			return data;
		}

	}
	//==================================================================================================================

	/**
	 * Overrides the <code>DmhViewIPagable</code> interface <code>getRowRenderer</code>. The generated instance on this method
	 * is responsible for transforming the output to html.
	 * @see DmhTableRowRenderer
	 * @see DmhViewIPagable#getRowRenderer(DmhTable)
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}

	public static String getKeySqlPhrase(String key) {
		return " lib.container_id =" + key;
	}

	/**
	 * This method returns a 'list' of containers with the given name.
	 * The resmgrId is -1 if all resource_mngr_id should be considered
	 * The siteId is -1 if all sites should be considered.
	 */
	public static List getContainers(int siteId, String name, int resmgrId) {
		List results = new ArrayList();
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		DmhResultSet rs = null;
		
		try {
			// siteId and resmgrId are each bound twice because each fills two placeholders. A
			// value of -1 makes that condition true for every row. Names are compared
			// case-insensitively after a cast to VARCHAR(230).
			Object parms[] = { 
				new Integer(siteId), new Integer(siteId),
				name, 
				new Integer(resmgrId), new Integer(resmgrId) };
	
			String sql = 
				"SELECT cnr.container_id"
				+ " FROM $(SCHEMA).dmh_container cnr"			
				+ " WHERE (cnr.site_id = ? OR ? = -1)"
				+ " AND UCASE(cnr.container_name) = UCASE(CAST(? AS VARCHAR(230)))"
				+ " AND (cnr.resource_mngr_id = ? OR ? = -1)";
	
			rs = DmhDatabase.executeReusableQuery(sql, parms);
	
			while (rs.next()) {
				int id = rs.getInt("container_id");
				// Only the id is read, so each library is built from its id alone.
				DmhComponentLibrary library = new DmhComponentLibrary(dmhRequest, id);
				results.add(library);
			}
	
			return results;
			
		} finally {
			// The result set is closed on every path, including exceptions.
			if (rs != null) {rs.close();}
		}
	}

	/**
	 * This method returns the first container-id for a container with the given name,
	 * of the type specified in the third argument, or -1 if none is found or the name is null.
	 */
	public static int getContainerId(int siteId, String name, String cnrType) {

		int id = -1;
		if (name != null) {
			String sql = "SELECT container_id FROM $(SCHEMA).dmh_container WHERE UCASE(container_name) = UCASE(CAST(? AS VARCHAR(230))) AND container_type_cd = ? AND (site_id = ? OR ? = -1)";
			id = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] { name, cnrType, new Integer(siteId), new Integer(siteId)});
			// A result of 0 is mapped to -1, so callers see one not-found value.
			id = (id == 0 ? -1 : id);
		}
		return id;
		
	}

	/**
	 * This method returns the first container-name for a container with the given name,
	 * of the type specified in the third argument, or null if none is found or the name is null.
	 */
	public static String getContainerName(int siteId, String name, String cnrType) {

		String result = null;
		if (name != null) {
			String sql = "SELECT container_name FROM $(SCHEMA).dmh_container WHERE UCASE(container_name) = UCASE(CAST(? AS VARCHAR(230))) AND container_type_cd = ? AND (site_id = ? OR ? = -1)";
			result = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[] { name, cnrType, new Integer(siteId), new Integer(siteId)}, null);
			// An empty name is mapped to null, the not-found value.
			result = ((result != null) && (result.length() == 0) ? null : result);
		}			
		return result;
	}
	
	/**
	 * Create a new container, and return it's key.
	 * The parent is required, but if set to zero,
	 * there is NO parent.
	 */
	public static int create(int siteId, String name, String cnrType,
		int resMngrId, int parentId) {
			
		String sql = null;
		Object[] parms = null;
		int cnrId = 0;
		synchronized (DmhMetaComponentLibrary.class) {

		try {			
			// The new key is one above the current maximum. Math.max keeps it at least 1 when the
			// query yields 0 or less.
			sql = "SELECT MAX(container_id)+1 FROM $(SCHEMA).dmh_container";
			cnrId = DmhDatabase.querySingleInt(sql);
			cnrId = Math.max(cnrId, 1);
			
			parms = new Object[] {
				new Integer(cnrId),
				cnrType,
				new Integer(parentId),	// The container might not have a parent.
				new Integer(resMngrId),
				new Integer(DmhModel.CREATE_TOOL_ID),
				name,
				new Integer(siteId)
				};

			// The timestamp comes from the database, and create_user_id takes at most the first 8
			// characters of the database user.
			sql = "INSERT INTO $(SCHEMA).dmh_container(container_id, container_type_cd, par_container_id, resource_mngr_id, create_timestamp, create_tool_id, create_user_id, container_name, site_id) VALUES(?, ?, ?, ?, CURRENT TIMESTAMP, ?, SUBSTR(USER, 1, 8), ?, ?)";
			DmhDatabase.executeReusableUpdate(sql, parms);
			// The insert is committed before the key is returned. Any DmhException rolls back,
			// logs the SQL and SQLCODE/SQLSTATE when the cause is an SQLException, and is
			// rethrown.
			DmhDatabase.commit();
			
			return cnrId;
		} catch (DmhException e) {
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				DmhLog.writeAlways("Creating container.  SQL=" + sql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
			}
			throw (e);
		}
		}
	}
	
	public static int getResourceManagerCount(int type) {
		String sql = "SELECT count(*) FROM $(SCHEMA).dmh_resource_mngr";
		// TYPE_MVS_AND_DIST, or any other value, counts all resource managers. MVS rows carry
		// create_tool_id -1.
		if (type == TYPE_MVS_ONLY) { //MVS resources
		   sql += " WHERE create_tool_id = -1";
		} else if (type == TYPE_DIST_ONLY) { //DIST resources
			sql += " WHERE create_tool_id <> -1";
		} // have to consider both cases for combined type

		return DmhDatabase.querySingleInt(sql);
	}
	
	public static int getResourceManagerId(String resourceType) {
		String sql = "SELECT resource_mngr_id FROM $(SCHEMA).dmh_resource_mngr WHERE resource_type = ?";
		// Returns -1 when no resource manager has this type.
		return DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] { resourceType }, -1);
	}	
	
	public static String getResourceManagerType(int resmgrId) {
		String sql = "SELECT resource_type FROM $(SCHEMA).dmh_resource_mngr WHERE resource_mngr_id = ?";
		// An empty-string default stands for no match and is what gets trimmed.
		String resourceMgrType = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[] { new Integer(resmgrId) }, "");
		resourceMgrType = resourceMgrType.trim();
		return resourceMgrType;
	}
	

	//=======================================================================================
	/**
	 * Defines the actions available for components of this type within a listing of components.
	 * @param cl     Provides access to the DMH environment.
	 * @see com.ibm.dmh.uiview.DmhViewComponentList#addAction(String, String, String)
	 */
	public void addComponentListActions(DmhViewComponentList cl) {

		DmhRequest dmhRequest = DmhRequest.currentRequest();
		
		boolean isAdministrator = dmhRequest.isUserAdministrator();
		
		// Selection checkboxes appear only for administrators, the same users who get the
		// scanning-options action.
		cl.setRenderSelection(isAdministrator);
		
		if (isAdministrator) {
			cl.addAction(DmhMessageText.getText("component_specify_scanning_options"),
						 DmhScanningOptionsWizard.getURL(this),
						 "specifyScanningOptions");									
		}
	}

	/**
	 * Marks the first column of the component list as wrapped.
	 * @param cl the component list
	 */
	public void addComponentListAttributes(DmhViewComponentList cl) {
		// Column index 1 is allowed to wrap.
		cl.setColumnWrapped(1, true);			
	}
	
	protected int getNumberOfSummaryColumns() {	
		// The five base columns are name, action, type, member count and site.
		int size = 5;				
		if (getRenderSelection()) {
			size++;
		}
		if (isShowScanningOptions()) {
			size++;
		}
		return size;
	}
	
	public boolean isShowScanningOptions() {
		return isShowScanningOptions;
	}
	
	public void setShowScanningOptions(boolean isShow) {
		isShowScanningOptions = isShow;
	}
	
	/**
	 * The path of the input name may be normalized based on input resource type, particularly NTFS. For NTFS a trailing '/'
	 * is stripped unless it follows a drive letter, a bare drive letter is trailed by '/', and the path uses '/' as the separator.
	 * @param name the NTFS path
	 * @param rmType the resource manager type
	 * @return the normalized name, or the name unchanged if the resource type is not NTFS.
	 */
	public static String getNormalizedName(String name, String rmType){		
		
		// A null or non-NTFS type returns the name unchanged.
		if(rmType != null && rmType.equals("NTFS")){						
			// Only names longer than 3 characters lose a trailing '/'. This keeps "C:/" intact
			// while "C:/dir/" becomes "C:/dir".
			if(name.length() > 3){
				//strip the ending '/' if NOT after file system device drive letter
				if(name.endsWith("/") && name.charAt(name.length()-2) != ':'){					
					name =  StringUtils.strip(name, "/");
				}				
			}				
						
			//this is not necessary but can help if the name isn't normalized again
			name = StringUtils.replace(name, "//", "/");

			// A bare drive such as "C:" becomes "C:/".
			if(name.length() == 2 && name.charAt(1) == ':'){
				name = name + "/"; //must be trailed by / so '/' can be a folder
			}

			//
			// ensure there is NO '\'
			//
			File tempFile = new File(name);
			try{
				// The canonical path is taken only for an existing directory. Back-slashes from
				// it, or from the input, are turned into '/'. Any exception leaves the name as it
				// stood at that point.
				if(tempFile.exists() && tempFile.isDirectory()){
					name = tempFile.getCanonicalPath();
				}
				name = DmhString.replace(name, "\\", "/");
			}catch (Throwable t){			
			}			
		}		
		return name;
	}	

	/**
	 * This function returns the index of the first invalid character that cannot appear in the input name for the input resource manager type, with
	 * NTFS, the folder and file cannot contains these characters: * ? " < > | or -1 if none exist.
	 * @param name the name of the resource
	 * @param rmType the resource manager type
	 * @return the index of the first invalid character for the input resource manager type
	 */
	public static int getIndexOfFirstInvalidCharacter(String name, String rmType){
		int badChar = -1; //-1 signifies NONE, 0 denotes that the name starts with this character
		int newBadChar = -1;
		if(rmType != null && rmType.equals("NTFS")){
			// Every invalid character is searched for and the lowest index is kept. For example,
			// "a|b*c" gives 1. Types other than NTFS always give -1.
			for(int j=0;j<INVALID_NTFS_CHARS.length();j++){
				String aChar =  INVALID_NTFS_CHARS.substring(j, j+1);
				newBadChar = name.indexOf(aChar);				
				if(newBadChar > -1){ 
					badChar= (badChar == -1)?newBadChar:Math.min(badChar, newBadChar);
				}
			}
		}
		return badChar;		
	}	
}
