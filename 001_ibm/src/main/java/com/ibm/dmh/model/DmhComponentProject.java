/*
 * Models an impact-analysis project as a DmhComponent: it reads the project row, its confirmed
 * seeds (starting points) and its saved application scopes from the repository tables, and renders
 * the project's tabbed details page. Project fields load lazily: each getter calls getInfo when
 * its field is null, and getProjectTypeId queries when its value is 0. The type id decides whether
 * reanalyze, rename and update links exist, and those links also require the current user to own
 * the project or be an administrator. renderDetails registers the tabs, and renderContent picks
 * one render method by the selected tab id. Several render paths change the request scope or the
 * projCtx parameter and put the saved values back afterwards.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.WsaaExternalConfig;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.graph.DmhProjectFullImpactDiagram;
import com.ibm.dmh.graph.DmhProjectImpactDiagram;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.ui.widgets.ListSectionWidget;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentCounts;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.uiview.wizard.ia.DmhIAWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements DmhViewITabbedContent so that renderDetails can hand this object to
 * DmhViewTabbedContent; renderContent supplies the body of whichever tab is selected.
 */
public class DmhComponentProject extends DmhComponent  implements  DmhViewITabbedContent {

	
static final String copyright =
        "Licensed Material - Property of Example Vendor\n5655-D92\n" +
        "(C) Copyright Example Vendor 2000, 2004\nThe source code for " +
        "this program is not published or otherwise\ndivested of " +
        "its trade secrets, irrespective of what has been\ndeposited " +
        "with the U.S. Copyright Office.";	
    /**
     * Values from the project row and its project type. Each stays null until the first getter
     * that finds it null calls getInfo, and getInfo fills all of them in one query.
     */
    private String description = null;
    private String analysisLevel = null;
    /**
     * 0 means the type is not yet known, and getProjectTypeId queries when it sees 0. A
     * setProjectTypeId call with a non-zero id therefore spares that query.
     */
    private int projectTypeId = 0;
    private String createTimestamp = null;
    private String createUser = null;
    private String updateTimestamp = null;
    private String updateUser = null;
    private String typeDescription = null;

	/**
	 * Builds a project with no request, type or key. Unlike the public constructors it does not
	 * call initialize, which would dereference the null request.
	 */
	private DmhComponentProject() {
		super(null, null, (DmhComponentKey) null);
	}
	
	/**
	 * Each public constructor calls initialize after super, so the request passed in must not be
	 * null.
	 */
	public DmhComponentProject(DmhRequest dmhRequest,DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.PROJECT, key);
		initialize();
	}
	public DmhComponentProject(DmhRequest dmhRequest,int id) {
		super(dmhRequest, DmhComponentType.PROJECT, new DmhComponentKey(id));
		initialize();
	}
	public DmhComponentProject(DmhRequest dmhRequest,String keyString) {
		super(dmhRequest, DmhComponentType.PROJECT, new DmhComponentKey(keyString));
		initialize();
	}
	/**
	 * Stores componentName in the inherited name field before initialize runs; a later
	 * getNameFromDB call overwrites it from the database.
	 */
	public DmhComponentProject(DmhRequest dmhRequest, String keyString, String componentName) {
		super(dmhRequest, DmhComponentType.PROJECT, new DmhComponentKey(keyString));
		name = componentName;
		initialize();
	}
	/**
	 * On a project 'details' page, makes this project the current
	 * project context if none is set yet.
	 */
	protected void initialize() {
    	// projCtx is set only when all three tests hold: the page type is details, cmpntType
    	// resolves to PROJECT, and the request has no projCtx yet. An existing project context is
    	// never replaced.
    	String pagetype = dmhRequest.getUrlParameterString("pagetype");
    	String cmpntType = dmhRequest.getUrlParameterString("cmpntType");
    	String projCtx = dmhRequest.getParameter("projCtx");
    	if (pagetype.equals("details")
    		&& DmhComponentType.getComponentTypeWithId(cmpntType) == DmhComponentType.PROJECT
    		&& projCtx == null ) 
    	{
			projCtx = getKey().toString();	    	
			dmhRequest.setParameter("projCtx",projCtx);
    	}
	}
	


	/**
	 * Reads the name column of this project's dmh_change_project row, selected by
	 * getKey().getId(), and caches it in the name field before returning it.
	 */
	public String getNameFromDB() {
		String query = 
			"SELECT name " +
			"FROM $(SCHEMA).dmh_change_project " + 
			" WHERE project_id=" + getKey().getId();
		
		name = DmhDatabase.querySingleString(query);
		return name;
	}
	
	public void setProjectTypeId( int typeId ) {
		this.projectTypeId = typeId; 
	}
	
	public int getProjectTypeId() {
		// The query runs once and its result is cached. Because 0 is the not-loaded marker, a
		// stored type id of 0 makes the query run again on every call.
		if ( projectTypeId == 0 ) {
			String query = 
				new StringBuffer()
				 .append("SELECT project_type_id ")
				 .append("FROM $(SCHEMA).dmh_change_project ")
				 .append("WHERE project_id = ")
				 .append(getKey()).toString();
				 		
			projectTypeId = DmhDatabase.querySingleInt(query);
		}
		return projectTypeId; 
	}
	
	public String getDetailsUrl() {
		// Uses the thread's current request, not the dmhRequest field, for both the scope and the
		// URL bean.
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		String linkData = "";
		
		// Only types from TYPE_IMPACT_START to TYPE_IMPACT_END, inclusive, get a URL; any other
		// type returns the empty string. The request scope is copied with its pattern cleared, and
		// the copy replaces the scope= parameter of the inherited details URL.
		if ( getProjectTypeId() >= DmhMetaComponentProject.TYPE_IMPACT_START && getProjectTypeId() <= DmhMetaComponentProject.TYPE_IMPACT_END ) {
			DmhScope scope = new DmhScope(dmhRequest.getScope());
			scope.setPattern(null);
			linkData = super.getDetailsUrl();
			linkData = dmhRequest.getDmhUrlBean().modifyUrlParm(linkData,"scope=", scope.toString());
		}
		return linkData;
	}
	/**
	 * Compares the stored creator case-insensitively with the user id, which is cut to its first 8
	 * characters when it is longer. For example, a 10-character id matches a creator equal to its
	 * first 8 characters. The method returns false when either value is null.
	 */
	protected boolean isCurrentUserProjectOwner() {
		
		boolean isCurrentUserProjectOwner = false;
		String userId = dmhRequest.getUserId();
		// getCreateUser is called first so that the creator is loaded before the createUser field
		// is read below.
		if (getCreateUser() != null && userId != null) {
			if ( userId.length() > 8 && createUser.equalsIgnoreCase(userId.substring(0, 8)) ) {
				isCurrentUserProjectOwner = true;
			} else if ( userId.length() <= 8 && createUser.equalsIgnoreCase(userId) ) {
				isCurrentUserProjectOwner = true;
			}
		}
		return isCurrentUserProjectOwner;
	}

	
	/**
	 * Returns null unless the type is in the impact range and the user owns the project or is an
	 * administrator. Otherwise it wraps the reanalyze URL for this key in a link whose id has the
	 * form analyze_<typeId>_<key>.
	 */
	public String getReanalizeLink(String text) {
		
		String linkData = null;
		
		if ( getProjectTypeId() >= DmhMetaComponentProject.TYPE_IMPACT_START && getProjectTypeId() <= DmhMetaComponentProject.TYPE_IMPACT_END ) {
			if ( isCurrentUserProjectOwner() || dmhRequest.isUserAdministrator() ) {
				linkData = DmhIAWizard.getReanalyzeIAURL(getKeyId());
				linkData = DmhView.makeLink(dmhRequest, linkData, text, "analyze_" + getProjectTypeId() + "_" + getKey());
			}
		}
		return linkData;
	}
	/**
	 * Same gate as getReanalizeLink. The rename URL is wrapped in a link whose id has the form
	 * rename_<typeId>_<key>; otherwise the method returns null.
	 */
	public String getRenameLink(String text) {
		
		String linkData = null;
		
		if ( getProjectTypeId() >= DmhMetaComponentProject.TYPE_IMPACT_START && getProjectTypeId() <= DmhMetaComponentProject.TYPE_IMPACT_END ) {
			if ( isCurrentUserProjectOwner() || dmhRequest.isUserAdministrator() ) {
				linkData = DmhIAWizard.getRenameIAURL(getKeyId());
				linkData = DmhView.makeLink(dmhRequest, linkData, text, "rename_" + getProjectTypeId() + "_" + getKey());
			}
		}
		return linkData;
	}
	/**
	 * Same gate as the reanalyze and rename links, but returns the bare update URL rather than a
	 * link, or null.
	 */
	public String getUpdateUrl() {
		
		String linkData = null;
		
		if ( getProjectTypeId() >= DmhMetaComponentProject.TYPE_IMPACT_START && getProjectTypeId() <= DmhMetaComponentProject.TYPE_IMPACT_END ) {
			if ( isCurrentUserProjectOwner() || dmhRequest.isUserAdministrator() ) {
				linkData = DmhIAWizard.getUpdateIAURL(getKeyId());
			}
		}
		return linkData;
	}

	public String getSummaryActionLinks() {
		StringBuffer actionLinks = new StringBuffer(128);
		boolean isAny = false;
		String link = null;
		
		// Order is fixed as reanalyze, rename, delete. Each link method applies its own permission
		// checks, and a null result is skipped without adding a separator.
		link = getReanalizeLink(DmhMessageText.getText("component_reanalyze"));
		if ( link != null ) {
			if ( isAny ) actionLinks.append(", ");
			actionLinks.append(link);
			isAny = true;
		}

		link = getRenameLink(DmhMessageText.getText("component_rename"));
		if ( link != null ) {
			if ( isAny ) actionLinks.append(", ");
			actionLinks.append(link);
			isAny = true;
		}
				
		link = getDeleteLink();
		if (link != null) {
			if ( isAny ) actionLinks.append(", ");
			actionLinks.append(link);
			isAny = true;
		}
		
		// The result always ends with &nbsp;, so it is never empty even when no link is allowed.
		// Links that are allowed are separated by ", ".
		actionLinks.append("&nbsp;");
		return actionLinks.toString();
	}

	/**
	 * Asks ImpactMngr to delete the analysis for this key. A Throwable is logged and not rethrown,
	 * and a false or failed result is logged with the project id, so callers get neither an
	 * exception nor a status.
	 */
	public void deleteComponent () {
		boolean deleteSuccess = false;
		try {
			deleteSuccess = ImpactMngr.deleteIA(getKeyId());
		}
		catch (Throwable e) {
			DmhLog.writeAlways("Error deleting impact analysis", e);
		}
		if ( ! deleteSuccess ) {
			DmhLog.writeAlways("Couldn't delete projectId=" + String.valueOf(getKeyId()));
		}
	}

	/**
	 * @return the description of this project's project type.
	 */
	public String getTypeDescription() {
		if ( typeDescription==null )  getInfo();
		return typeDescription;
	}
	
	/**
	 * Like the other lazy getters below, it loads every project field through getInfo while this
	 * field is still null.
	 */
	public String getDescription() {
		if ( description==null )  getInfo();
		return description;
	}
	
	public String getAnalysisLevel () {
		if ( analysisLevel==null ) getInfo();
		return analysisLevel;
	}
	
	public String getCreateTimestamp () {
		if ( createTimestamp==null ) getInfo();
		return createTimestamp;
	}
	
	public String getCreateUser () {
		if ( createUser==null ) getInfo();
		return createUser;
	}
	
	/**
	 * A non-null creator set here stops getCreateUser from loading it; the other fields still load
	 * on demand.
	 */
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getUpdateTimestamp () {
		if ( updateTimestamp==null) getInfo();
		return updateTimestamp;
	}
	
	public String getUpdateUser () {
		if ( updateUser==null ) getInfo();
		return updateUser;
	}
	
	/**
	 * Where clause selecting this project.
	 */
	String getKeySqlPhrase() {
		return DmhMetaComponentProject.getKeySqlPhrase(getKey().toString());
	}

	/**
	 * Loads every lazily held field with one join of dmh_change_project and dmh_project_type for
	 * this key, reading only the first row. Date and time come as separate columns and are
	 * combined by getLocaleTimestamp. User ids are trimmed and the description is HTML-escaped.
	 * The type description goes through getProjectTypeDescription, which can run more queries.
	 */
	private void getInfo () {
		
		String query = 
			new StringBuffer()
			.append("SELECT   proj.description ")
			.append(", proj.create_user_id ")	
			.append(", proj.impact_level")	
			.append(", date(proj.create_timestamp) as cd " )
			.append(", time(proj.create_timestamp) as ct " )
			.append(", proj.update_user_id ")
			.append(", date(proj.update_timestamp) as ud ")
			.append(", time(proj.update_timestamp) as ut " )
			.append(", pt.description as type_description ")
			.append(", pt.project_type_id as type_id ")
			.append("FROM   $(SCHEMA).dmh_change_project proj ")
			.append(", $(SCHEMA).dmh_project_type pt ")
			.append("WHERE ").append(getKeySqlPhrase())
			.append(" and pt.project_type_id = proj.project_type_id ")
			.toString();
		DmhResultSet rs = null;
		// The finally block closes the result set even when a column read throws.
		try {
			rs = DmhDatabase.executeQuery(query);
			rs.next();
			description = convertHTMLSpecialCharacters(rs.getString("description"));
			int impactLevel = rs.getInt("impact_level");
			// impact_level is stored as a number and shown as the wizard's level name.
			analysisLevel = DmhIAWizard.getAnalysisLevelName(impactLevel);
			createTimestamp = getLocaleTimestamp (rs.getObject("cd").toString(), rs.getObject("ct").toString());
			createUser = rs.getString("create_user_id").trim();
			updateTimestamp = getLocaleTimestamp (rs.getObject("ud").toString(), rs.getObject("ut").toString());
			updateUser =  rs.getString("update_user_id").trim();
			typeDescription = getProjectTypeDescription(rs.getInt("type_id"), rs.getString("type_description") );
		}
		finally {
			if (rs != null) rs.close();
		}
	}
	
	/**
	 * Returns the component type shared by all confirmed seeds (confirm_flag 'T'): 0 when there
	 * are none, the common type when all agree, or ID_GENERIC_COMPONENT otherwise. For example,
	 * ID_DB2_TABLE plus ID_DB2_VIEW seeds give ID_DB2_TABLE, while ID_DATA_STORE plus ID_DATA_SET
	 * give ID_GENERIC_COMPONENT.
	 */
	public int getProjectSeedType()
	{
		String sql =
			"SELECT cf.cmpnt_type_id"
				+ " FROM $(SCHEMA).dmh_change_focus cf"
				+ " WHERE cf.project_id = ?"
				+ " AND cf.confirm_flag = 'T'";

		DmhResultSet rs = null;
		int resultCmpntTypeId = 0;

		try {
			// The project id is bound as a parameter through getId1, unlike the string-built
			// queries elsewhere in this class.
			rs = DmhDatabase.executeReusableQuery(
					sql,
					new Object[] {
						new Integer(getKey().getId1())});
			// type 44 counts as 39; seeds of differing types give 99
			while (rs.next()) {
				int cmpntTypeId = rs.getInt("cmpnt_type_id");
				if (cmpntTypeId == DmhComponentType.ID_DB2_VIEW) {
					cmpntTypeId = DmhComponentType.ID_DB2_TABLE;
				}
				// The first row only sets the running result; later rows are compared against it.
				if (resultCmpntTypeId == 0) {
					resultCmpntTypeId = cmpntTypeId;
					continue;
				}

				// Once the result is generic, any later seed type other than generic keeps it
				// generic.
				if (cmpntTypeId != resultCmpntTypeId) {
					resultCmpntTypeId = DmhComponentType.ID_GENERIC_COMPONENT;
					continue;
				}

				resultCmpntTypeId = cmpntTypeId;
			}

		} finally {
			if (rs != null)	rs.close();
			rs = null;
		}
		return resultCmpntTypeId;
	
	}

	/**
	 * Impact-range types other than TYPE_IMPACT_GENERIC, and all types outside that range, return
	 * ptDescription unchanged. For the generic type, the seed type from getProjectSeedType is
	 * looked up in dmh_cmpnt_type, and its description is appended directly to ptDescription with
	 * no separator.
	 */
	public String getProjectTypeDescription(int ptId, String ptDescription) {
		
		String derivedDescription = "";
		
		if ( ptId >= DmhMetaComponentProject.TYPE_IMPACT_START && ptId <= DmhMetaComponentProject.TYPE_IMPACT_END ) {
			if (ptId == DmhMetaComponentProject.TYPE_IMPACT_GENERIC) {
				int cmpntTypeId = getProjectSeedType();
				
				String query = 
					new StringBuffer()
						.append("SELECT ct.description ")
						.append("FROM $(SCHEMA).dmh_cmpnt_type ct ")
						.append("WHERE ct.cmpnt_type_id = ")
						.append(cmpntTypeId).toString();
						
				DmhResultSet rs = null;
				String seedTypeDescr = "";

				try {	
					rs = DmhDatabase.executeQuery(query);
					// Only the first matching row is read.
					rs.next();
					seedTypeDescr = rs.getString("description");
				}
				finally {
					if (rs != null) rs.close();
					rs = null;
				}
				derivedDescription = new StringBuffer()
										.append(ptDescription)
										.append(seedTypeDescr).toString();
			} else {
				derivedDescription = ptDescription;
			}
		} else {
			derivedDescription = ptDescription;
		}
		return derivedDescription;
	}
	
	// Seed types above 99 are described through their AssetType;
	// the other seed types use a fixed query per type.
	String[] getImpactSeedsDescription() {
		boolean isQueued = false;
		boolean isRunning = false;
		// Running and queued are checked once for all rows, and running takes precedence, so a
		// project that is both shows being analyzed.
		if ( ImpactMngr.analysisIsRunning(getKey().getId1()) ) {
			isRunning = true;
		}
		else if ( ImpactMngr.analysisIsQueued(getKey().getId1()) ) {
			isQueued = true;
		}
		int seedType = getProjectSeedType();
		StringBuffer query = new StringBuffer();
		
		// For asset-type seeds, the query uses the AssetType's main table, name column and first
		// id column, and joins related_id_1 to that id. Each row becomes a DistServlet DetailView
		// link whose id and label are HTML-escaped.
		if (seedType > 99) {
			DmhResultSet rs = null;
			List seedList = new LinkedList();

			try {
				AssetType assetType = AssetType.lookup(new Integer(seedType));
				String mainTable = assetType.mainTable;
				String nameColumn = assetType.nameColumn;
				String idColumn = assetType.idColumns[0];
				query.append("select B.").append(idColumn).append(" as ID").append(", B.").append(nameColumn).append(" as NAME")
				.append(", A.EXPAND_FLAG as EFLAG")
				.append(" from $(SCHEMA).DMH_CHANGE_FOCUS A, ").append(mainTable).append(" B ")
				.append("where A.PROJECT_ID = ").append(getKey().toString()).append(" and A.CONFIRM_FLAG = 'T'")
				.append(" and A.RELATED_ID_1 = B.").append(idColumn).append(" ");
				
				rs = DmhDatabase.executeQuery( query.toString() );
				while ( rs.next()) {
					String id = rs.getString("ID");
					String name = rs.getString("NAME");
					String eflag = rs.getString("EFLAG");
					
					String analyzedString = "";
					if ( isRunning ) {
						analyzedString = DmhMessageText.getText("componentProject_beingAnalyzed");
					}
					else if ( isQueued ) {
						analyzedString = DmhMessageText.getText("componentProject_toBeAnalyzed");
					}
					else if ( eflag.equals("F") ) {
						analyzedString = DmhMessageText.getText("componentProject_notAnalyzed");
					}
					
					StringBuffer seedsHtml = new StringBuffer();
					seedsHtml.append("<a href='")
					        .append( ConfigMgr.get("Urls.DistServlet") )
							.append( "?SQL=DetailView&Name=" )
							.append( assetType.name )
							.append( "&Id=" )
							.append( convertHTMLSpecialCharacters(id) )
							.append( "'>" )
							.append( convertHTMLSpecialCharacters(name) )
							.append( "</a>" )
							.append( "&nbsp" )
							.append( analyzedString );
						
					seedList.add( seedsHtml.toString() );
				}
				rs.close();
			} catch ( DataObjectException e ) {
				LoggerMgr.getMainLogger().logErr(2, e);
			} finally {
				if (rs != null) rs.close();
			}
			return (String[]) seedList.toArray(new String[seedList.size()]);
		}
		
		// The default case serves ID_DATA_ELEMENT and any type without its own case. Each case
		// defines the column aliases that the matching case of the second switch reads, so the two
		// switches must be changed together.
		switch ( seedType ) {
			default :
				// project was seeded by a data element alias:
				//
				query.append( "SELECT " )
					 .append( "  sym.symbol_text as element" )
					 .append( ", cu.comp_unit_name " )
					 .append( ", cu.comp_unit_id " )
					 .append( ", dea.alias_id as aliasId" )
					 .append( ", cf.expand_flag " )
					 .append( "FROM $(SCHEMA).dmh_change_focus cf " )
					 .append( ", $(SCHEMA).dmh_compile_unit cu " )
					 .append( ", $(SCHEMA).dmh_data_elmt_alas dea " )
					 .append( ", $(SCHEMA).dmh_symbol sym " )
					 .append( "where   cf.project_id = " )
					 .append( getKey().toString() )
					 .append( " and cf.confirm_flag = 'T' " )
					 .append( " and cf.related_id_1 = cu.comp_unit_id " )
					 .append( " and cf.related_id_1 = dea.comp_unit_id " )
					 .append( " and cf.related_id_2 = dea.alias_id " )
					 .append( " and dea.symbol_id = sym.symbol_id " );
				break;
				
			case DmhComponentType.ID_DATA_STORE :
				// project was seeded by a data store:
				//
				query.append( "SELECT " )
					 .append( "cu.comp_unit_id " )
					 .append( ", cu.comp_unit_name  " )
					 .append( ", ds.data_store_name as element " )
					 .append( ", ds.data_store_id as dstoreId" )
					 .append( ", cf.expand_flag " )
					 .append( "FROM " )
					 .append( "  $(SCHEMA).dmh_change_focus   cf " )
					 .append( ", $(SCHEMA).dmh_compile_unit   cu " )
					 .append( ", $(SCHEMA).dmh_data_store     ds " )
					 .append( "WHERE " )
					 .append( "cf.project_id   = " )
					 .append( getKey().toString() )
					 .append( " and  cf.confirm_flag = 'T' " )
					 .append( " and  cf.related_id_1 = cu.comp_unit_id " )
					 .append( " and  cf.related_id_1 = ds.comp_unit_id " )
					 .append( " and  cf.related_id_2 = ds.data_store_id" );
				break;
			case DmhComponentType.ID_DATA_SET :
				// project was seeded by a Data Set:
				//
				query.append( "SELECT " )
					.append( "  ds.dataset_name as element" )
					.append( ", ds.dataset_id " )
					.append( ", cf.expand_flag " )
					.append( "FROM " )
					.append( "  $(SCHEMA).dmh_change_focus   cf " )
					.append( ", $(SCHEMA).dmh_dataset   ds " )
					.append( "WHERE " )
					.append( "cf.project_id   = " )
					.append( getKey().toString() )
					.append( " and  cf.confirm_flag = 'T' " )
					.append( " and  cf.related_id_1 = ds.dataset_id " );
				break;
			case DmhComponentType.ID_STATEMENT :
				// project was seeded by a member:
				//
				query.append("SELECT ")
					.append("  '' as comp_unit_name " )
					.append(", 0  as comp_unit_id ")
					.append(", lib.library_name ")
					.append(", mem.member_name ")
					.append(", mem.member_id as memberId")
					.append(", cf.range_start_line ")
					.append(", cf.range_end_line ")
					.append(", cf.expand_flag ")
					.append(", lib.library_name || '(' || mem.member_name || ')' as element ")
					.append(" FROM ")
					.append( "  $(SCHEMA).dmh_change_focus   cf ")
					.append(", $(SCHEMA).dmh_member  mem ")
					.append(", $(SCHEMA).dmh_library lib ")
					.append(" WHERE ")
					.append( "      cf.project_id   = ")
					.append( getKey().toString() )
					.append(" and  cf.confirm_flag = 'T' ")
					.append(" and  cf.related_id_1 = mem.member_id ")
					.append(" and  mem.library_id = lib.library_id");

				break;
			case DmhComponentType.ID_ENTRY_POINT :
				// project was seeded by an entry point:
				//
				query.append( "SELECT" )
					 .append( " cu.comp_unit_id " )
					 .append( ", cu.comp_unit_name  " )
					 .append( ", eps_ep.ep_symbol as element " )
					 .append( ", ep.sequence as epSequence")
					 .append( ", cf.expand_flag " )
					 .append( "FROM " )
					 .append( "  $(SCHEMA).dmh_change_focus   cf " )
					 .append( ", $(SCHEMA).dmh_compile_unit   cu " )
					 .append( ", $(SCHEMA).dmh_entry_point   ep " )
					 .append( "  JOIN $(SCHEMA).dmh_ep_symbol eps_ep ON eps_ep.ep_symbol_id = ep.ep_symbol_id " )
					 .append( "WHERE " )
					 .append( "cf.project_id   = " )
					 .append( getKey().toString() )
					 .append( " and  cf.confirm_flag = 'T' " )
					 .append( " and  cf.related_id_1 = cu.comp_unit_id " )
					 .append( " and  cf.related_id_1 = ep.comp_unit_id " )
					 .append( " and  cf.related_id_2 = ep.sequence");
				break;
				
			case DmhComponentType.ID_DB2_TABLE :
			case DmhComponentType.ID_DB2_VIEW :
				// project was seeded by a DB2_TABLE:
				//
				query.append( "SELECT " )
					 .append( "  sym.symbol_text as element")
					 .append( ", tab.db2_table_id " )
					 .append( ", cf.expand_flag " )
					 .append( "FROM " )
					 .append( "  $(SCHEMA).dmh_change_focus   cf " )
					 .append( ", $(SCHEMA).dmh_symbol   sym " )
					 .append( ", $(SCHEMA).dmh_db2_table   tab " )
					 .append( "WHERE " )
					 .append( "cf.project_id   = " )
					 .append( getKey().toString() )
					 .append( " and  cf.confirm_flag = 'T' " )
					 .append( " and  cf.related_id_1 = tab.db2_table_id " )
					 .append( " and  tab.name_sym_id = sym.symbol_id " );
				break;
			case DmhComponentType.ID_DB2_COLUMN :
				// project was seeded by a DB2_COLUMN:
				//
				query.append( "SELECT " )
					 .append( "  sym.symbol_text as element")
					 .append( ", col.db2_table_id " )
					 .append( ", col.db2_column_id as colId")
					 .append( ", cf.expand_flag " )
					 .append( "FROM " )
					 .append( "  $(SCHEMA).dmh_change_focus   cf " )
					 .append( ", $(SCHEMA).dmh_symbol   sym " )
					 .append( ", $(SCHEMA).dmh_db2_column   col " )
					 .append( "WHERE " )
					 .append( "cf.project_id   = " )
					 .append( getKey().toString() )
					 .append( " and  cf.confirm_flag = 'T' " )
					 .append( " and  cf.related_id_1 = col.db2_table_id " )
					 .append( " and  cf.related_id_2 = col.db2_column_id " )
					 .append( " and  col.name_sym_id = sym.symbol_id " );
				break;
		}
		
		String[] res = null;
			
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery( query.toString() );
			// The array is sized from the row count before iterating, and each case below fills
			// one slot per row.
			res = new String[ rs.getRowCount()];
			int i = 0;

			while ( rs.next()) {
				
				DmhComponent comp1 = null;
				DmhComponent comp2 = null;
				DmhComponentKey key2 = null;
				String eflag = rs.getString("expand_flag");
				
				String analyzedString = "";
				if ( isRunning ) {
					analyzedString = DmhMessageText.getText("componentProject_beingAnalyzed");
				}
				else if ( isQueued ) {
					analyzedString = DmhMessageText.getText("componentProject_toBeAnalyzed");
				}
				else if ( eflag.equals("F") ) {
					analyzedString = DmhMessageText.getText("componentProject_notAnalyzed");
				}
				
				
				// Mirrors the query switch. Where a second component is shown, its key is built
				// from the compile-unit or table id plus the case's alias (aliasId, dstoreId,
				// epSequence or colId), and the fragment is first link, slash, second link, then
				// the status note.
				switch( seedType ) {
					default :
						comp1 = new DmhComponentProgram(dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name"));
						key2 = new DmhComponentKey( rs.getInt("comp_unit_id"),rs.getInt("aliasId") );
						comp2 = new DmhComponentDataElement(dmhRequest, key2.toString(), rs.getString("element"));
						res[i++] = new StringBuffer().append(comp1.getDetailsLink()).append("/").append(comp2.getDetailsLink()).append("&nbsp").append(analyzedString).toString();
						break;
						
					case DmhComponentType.ID_DATA_STORE :
						comp1 = new DmhComponentProgram(dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name"));
						key2 = new DmhComponentKey( rs.getInt("comp_unit_id"), rs.getInt("dstoreId"));
						comp2 = new DmhComponentDataStore( dmhRequest, key2.toString(), rs.getString("element"));
						res[i++] = new StringBuffer().append(comp1.getDetailsLink()).append("/").append(comp2.getDetailsLink()).append("&nbsp").append(analyzedString).toString();
						break;
						
					case DmhComponentType.ID_DATA_SET :
					    comp1 = new DmhComponentDataSet(dmhRequest, rs.getInt("dataset_id"));
					    res[i++] = new StringBuffer().append(comp1.getDetailsLink()).append("&nbsp").append(analyzedString).toString();
						break;
						
					case DmhComponentType.ID_STATEMENT :
						// Statement seeds link to the member's source with the focus start and end
						// lines set on its source location. The element text is HTML-escaped for
						// the link label, and the line range follows as a message.
						comp1 = new DmhComponentMember(dmhRequest, rs.getInt("memberId"), rs.getString("element"));
						DmhSourceLocation srcLoc = comp1.getSourceLocation();
						srcLoc.setMemberLines(rs.getInt("range_start_line"),rs.getInt("range_end_line"));
						String link = DmhView.makeLink(dmhRequest, comp1.getSourceLocation().getDetailsUrl(), convertHTMLSpecialCharacters(rs.getString("element")), "source");
						
						StringBuffer string = new StringBuffer();
						string.append(link).append("&nbsp;")
							  .append(DmhMessageText.getText("componentProject_actualRange",rs.getString("range_start_line"), rs.getString("range_end_line")))
							  .append("&nbsp").append(analyzedString);
						res[i++] = string.toString();	
						break;
							
					case DmhComponentType.ID_ENTRY_POINT :
						comp1 = new DmhComponentProgram(dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name"));
						key2 = new DmhComponentKey( rs.getInt("comp_unit_id"), rs.getInt("epSequence"));
						comp2 = new DmhComponentEntryPoint(dmhRequest, key2.toString(), rs.getString("element"));
						res[i++] = new StringBuffer().append(comp1.getDetailsLink()).append("/").append(comp2.getDetailsLink()).append("&nbsp").append(analyzedString).toString();
						break;
						
					case DmhComponentType.ID_DB2_TABLE :
					case DmhComponentType.ID_DB2_VIEW :
						// Tables and views are resolved by table id through
						// DmhMetaComponentDB2Table rather than built with a constructor.
						comp1 = DmhMetaComponentDB2Table.getDB2Table(rs.getInt("db2_table_id"));
					    res[i++] = new StringBuffer().append(comp1.getDetailsLink()).append("&nbsp").append(analyzedString).toString();	
						break;
						
					case DmhComponentType.ID_DB2_COLUMN :
						comp1 = DmhMetaComponentDB2Table.getDB2Table(rs.getInt("db2_table_id"));
						key2 = new DmhComponentKey(rs.getInt("db2_table_id"), rs.getInt("colId"));
						comp2 = new DmhComponentDB2Column(dmhRequest, key2.toString(), rs.getString("element"));
						res[i++] = new StringBuffer().append(comp1.getDetailsLink()).append("/").append(comp2.getDetailsLink()).append("&nbsp").append(analyzedString).toString();
						break;
				
				}
			}
		} finally {
				if (rs != null) rs.close();
				rs = null;
		}
	
		return res;
	}
	
	/**
	 * Builds one application link per saved scope asset. The link text names the application and,
	 * when its parents are also scope assets, their chain. It makes three passes over the same
	 * collection: index applications with their parent keys, build display text per application
	 * key, then create links in collection order. The default-only switches treat every scope
	 * asset as an application.
	 */
	String[] getImpactScopesDescription() {
		 Collection scopes = ImpactMngr.getSavedAnalysisScopeAssets( getKeyId() );
		 DataObjectKey scopeKey = null;
		 String scopeName = null;
		 
		 
		// Local holder for a scope's name, its own key and its parent's key; the parent key is
		// null when there is no parent.
		class ScopeInfo {

			DataObjectKey _scopeKey1;
			String _scopeName;
			DataObjectKey _scopeKey2;
			
			ScopeInfo(String scopeName, DataObjectKey scopeKey1, DataObjectKey scopeKey2 ) {
				this._scopeName = scopeName;
				this._scopeKey1 = scopeKey1;
				this._scopeKey2 = scopeKey2;
			}
		}
		
		Iterator scopesI = scopes.iterator();
		Map scopeId2Info = new HashMap();
		while ( scopesI.hasNext()) {		
			ImpactAsset thisScope = (ImpactAsset)scopesI.next();
			int scopeType = thisScope.getDataObject().getType().getId();
			switch (scopeType) {
			default:
				ApplicationDO appDO = (ApplicationDO) thisScope.getDataObject();
				if (appDO != null && appDO.exists()) {
					// An application listed as its own parent, or whose parent id cannot be read,
					// is treated as having no parent.
					int applId = appDO.getApplicationId();
					String applName = appDO.getName();
					int parentApplId = 0;
					try {
						parentApplId = appDO.getParentApplId();
						if ( parentApplId == applId ) {
							parentApplId = 0;
						}
					} catch (DataObjectException ignore ) {
						
					}
					DataObjectKey applKey = new DataObjectKeyImpl(applId);
					DataObjectKey parentApplKey = null;
					if ( parentApplId > 0 ) {
						parentApplKey = new DataObjectKeyImpl(parentApplId);
					}
					// Keyed by the key's string form so that the chain walk below can find a
					// parent through DataObjectKeyImpl of the parent id.
					scopeId2Info.put( applKey.toString(), new ScopeInfo( applName, applKey, parentApplKey) );
				}
			}
		}
		OrderedMap result = new OrderedMap();
		String scopeText = "";
		scopesI = scopes.iterator();
		while ( scopesI.hasNext()) {		
			ImpactAsset thisScope = (ImpactAsset)scopesI.next();
			int scopeType = thisScope.getDataObject().getType().getId();
			switch (scopeType) {
			default:
				ApplicationDO appDO = (ApplicationDO) thisScope.getDataObject();
				int applId = appDO.getApplicationId();
				DataObjectKey applKey = new DataObjectKeyImpl(applId);
				// A missing application gets the invalid-scope text once. A key already in result
				// keeps its first text, so a duplicate never overwrites it.
				if ( ! appDO.exists() || result.containsKey(applKey.toString()) ) {
					if (!result.containsKey(applKey.toString()) ) {
						scopeText = DmhMessageText.getText("componentProject_invalidScope");
						result.put(applKey.toString(), scopeText);
					}
					break;
				}
				String applName = appDO.getName();
				int parentApplId = 0;
				try {
					parentApplId = appDO.getParentApplId();
					if ( parentApplId == applId ) {
						parentApplId = 0;
					}
				} catch (DataObjectException ignore ) {
					
				}
				DataObjectKey parentApplKey = null;
				if ( parentApplId > 0 ) {
					parentApplKey = new DataObjectKeyImpl(parentApplId);
				}
				
				// build the chain of parent application names
				StringBuffer name = new StringBuffer();
				// Walks up through parents that are themselves scope assets, inserting each name
				// at the front, and stops at the first parent not in scopeId2Info. For example,
				// with scopes A, B and C, where A's parent is B and B's parent is C, A gets the
				// chain C->B.
				while ( parentApplKey != null) {
					ScopeInfo info = (ScopeInfo) scopeId2Info.get(parentApplKey.toString());
					if ( info != null ) {
						if ( name.length() != 0 ) {
							name.insert(0, "->");
						}
						name.insert(0, info._scopeName);
						parentApplKey = info._scopeKey2;
					} 
					else {
						parentApplKey = null;
					}
				}
				scopeText = applName;
				// With a non-empty chain, the text is the inventoryBean_appl_in_parent message
				// filled with the application name and the chain; otherwise it is the bare name.
				if (name.length() > 0 ) {
					scopeText = DmhMessageText.getText("inventoryBean_appl_in_parent", applName, name.toString() );
				}
				result.put(applKey.toString(), scopeText);
			}
		}
		// res has one slot per scope asset, so an asset listed twice yields two links with the
		// same text.
		String[] res = new String[ scopes.size()];
		scopesI = scopes.iterator();
		int i = 0;
		DmhComponent comp = null;

		while ( scopesI.hasNext() ) {		
			ImpactAsset thisScope = (ImpactAsset)scopesI.next();
			int scopeType = thisScope.getDataObject().getType().getId();
			scopeKey = thisScope.getDataObject().getKey();
			
			switch ( scopeType ) {
				default :
				    // Looked up by the data object's key string, which the second pass stored
				    // using DataObjectKeyImpl of the application id.
				    scopeName = (String)result.get(scopeKey.toString());        	        	    
				    comp = new DmhComponentApplication( dmhRequest, scopeKey.getStringId(), scopeName );
				    res[ i++ ] = comp.getDetailsLink();
					break;
				
			}
		}	
		return res;
	}	



	/**
	 * heading & description Text() isn't the project "description" field.
	 * @return String[][] -- 2-d Java array of 
	 *  two columns: <Heading prompt>,<visible value>
	 *  eg use description[0][0] and description[0][1] for the
	 *  first prompt and value.
	 */
	public String[][] getDetailsHeader() {
		// Seeds are fetched first because their count sets the number of rows.
		String[] seeds = getImpactSeedsDescription();
		// Always have at least 8 rows for project header
		int headSize = 8; // header element count
		headSize += seeds.length;
		String[][] header = new String[headSize][2];
		int i = 0;
		// Rows are filled in order: name, description, starting-point kind, one row per seed with
		// a blank prompt, scope, impact level, then create and update data.
		header[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());		header[i++][1] = getName();	
		header[i][0] = DmhMessageText.getText("component_description");			header[i++][1] = getDescription();
		header[i][0] = DmhMessageText.getText("componentProject_startingPts");	
		int seedType = getProjectSeedType();
		// Types below 99 map to fixed message keys, with tables and views sharing one key. 99 and
		// higher use the AssetType label, falling back to UNKNOWN_TYPE.
		if (seedType < 99) {
			switch ( seedType ) {
				case DmhComponentType.ID_DATA_ELEMENT : 	
					header[i++][1] = DmhMessageText.getText("component_projectseedDEA");		break;
				case DmhComponentType.ID_DATA_STORE :
					header[i++][1] = DmhMessageText.getText("component_projectseedDSTORE");	break;
				case DmhComponentType.ID_DATA_SET :
					header[i++][1] = DmhMessageText.getText("component_projectseedDSN");		break;
				case DmhComponentType.ID_ENTRY_POINT :
					header[i++][1] = DmhMessageText.getText("component_projectseedEP");		break;
				case DmhComponentType.ID_STATEMENT :
					header[i++][1] = DmhMessageText.getText("componentProject_statementRange");		break;
				case DmhComponentType.ID_DB2_TABLE : 
				case DmhComponentType.ID_DB2_VIEW : 
					header[i++][1] = DmhMessageText.getText("component_projectseedDB2TAB");	break;
				case DmhComponentType.ID_DB2_COLUMN : 
					header[i++][1] = DmhMessageText.getText("component_projectseedDB2COL");	break;
				default : header[i++][1] = DmhMessageText.getText("componentProject_invalidAsset"); break;
			}
		}
		else {
			header[i++][1] = AssetType.lookup(seedType, AssetType.UNKNOWN_TYPE).getLabel();
		}
		// set starting points
		
		for(int j=0; j< seeds.length; j++) 
		{	header[i][0] = "&nbsp;";	header[i++][1] = seeds[j];	}
		
		// set scopes
		String[] scopes = getImpactScopesDescription();
		// Scope links are joined with the componentProject_assetSeperator message and a space.
		// With no scopes, the row says the analysis is not limited.
		if ( scopes.length > 0 )
		{
			boolean firstScope = true;
			StringBuffer buffer = new StringBuffer();
			
			for(int j = 0; j < scopes.length; j++)
			{
				if (firstScope)
				{
					firstScope = false;
				}
				else
				{
					buffer.append(DmhMessageText.getText("componentProject_assetSeperator"));
					buffer.append(" ");
				}
				
				buffer.append(scopes[j]);
			}
			
			header[i][0] = DmhMessageText.getText("componentProject_scopeApplications");
			header[i++][1] = buffer.toString();
		}
		else
		{
			header[i][0] = DmhMessageText.getText("componentProject_scopeOfAnalysis");
			header[i++][1] = DmhMessageText.getText("componentProject_notLimited");
		}
		header[i][0] = DmhMessageText.getText("component_impactlevel");         	header[i++][1] = getAnalysisLevel();
		// One message holds the create and update timestamps and users; these getters can trigger
		// getInfo.
		header[i][0] = DmhMessageText.getText("component_databasecreate");	header[i++][1] = DmhMessageText.getText("component_databasecreateupdatedata",
			getCreateTimestamp(),getCreateUser(),getUpdateTimestamp(),getUpdateUser());
		
		return header;
	}
	/**
	 * getActions() -- reanalyze and rename links for the project owner
	 * or an administrator.
	 * @return String[] -- An array of two links; entries stay null when
	 * the current user may not change the project.
	 */
	public String[] getActions() {
		// The array always has two slots, and i++ fills them in order. Each link method can still
		// return null for a non-impact project type, and both slots stay null for other users.
		String[] actions = new String[2];
		int i = 0;
		
		if ( isCurrentUserProjectOwner() || dmhRequest.isUserAdministrator() ) {
			actions[i++] = getReanalizeLink(DmhMessageText.getText("componentProject_reanalyzeProject"));
			actions[i++] = getRenameLink(DmhMessageText.getText("componentProject_renameProject"));
		}

		return actions;
	}

	/**
	 * Tab ids registered in renderDetails and matched in renderContent; TAB_OUT_OF_SCOPE is
	 * registered only when the project has scope assets.
	 */
	public static final int TAB_OVERVIEW = 1;
	public static final int TAB_SUMMARY = 2;
	public static final int TAB_DETAILS = 3;
	public static final int TAB_OUT_OF_SCOPE = 4;
	public static final int TAB_METRICS_OVERVIEW = 5;
	public static final int TAB_METRICS_DETAILS = 6;

	/**
	 * Override Component's renderDetails()
	 * @param out PrintWriter associated with current servlet
	 */
	public void renderDetails( PrintWriter out ) {
		// Puts this project on the request scope before any tab renders.
		dmhRequest.getScope().setProject(this);
		
		DmhViewTabbedContent tabbedContent =
				new DmhViewTabbedContent(this);

		DmhURL url = tabbedContent.getBaseURL();
		// Drops the pg query item from the base URL before the tabs are added.
		url.removeQueryItem("pg");

		tabbedContent.add( TAB_OVERVIEW, DmhMessageText.getText("componentProject_overview") );
		tabbedContent.add( TAB_SUMMARY, DmhMessageText.getText("componentProject_summary") );
		tabbedContent.add( TAB_DETAILS, DmhMessageText.getText("componentProject_details") );
		// Render the 'Outside scope' tab only if necessary.
		if ( ImpactMngr.hasScopeAssets(getKeyId()) ) {
			tabbedContent.add( TAB_OUT_OF_SCOPE, DmhMessageText.getText("componentProject_outsideScope"));
		}
		tabbedContent.add(TAB_METRICS_OVERVIEW, DmhMessageText.getText("component_tab_metrics_overview"));
		tabbedContent.add(TAB_METRICS_DETAILS, DmhMessageText.getText("component_tab_metrics_details"));
		
		tabbedContent.render(out);
	}

	/**
	 * Overview tab: a heading, extended by the in-scope note when the project has scope assets,
	 * followed by the block diagram drawn through renderBlockDiagram.
	 */
	private void renderOverview( PrintWriter out ) {
		out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td>" );		  
		
		StringBuffer heading = new StringBuffer();
		heading.append(DmhMessageText.getText("componentProject_impactSectionHeaderOverview"));
		if ( ImpactMngr.hasScopeAssets(getKeyId()) ) {
			heading.append(" ").append(DmhMessageText.getText("componentProject_impactSectionHeaderInScopeNote"));
		}
		out.println(heading);
		out.println("<p>");		  

		renderBlockDiagram();

		out.println("</td></tr></table>");
				
	}

	/**
	 * Summary tab: component counts rendered under the INSCOPE filter, with the same optional
	 * in-scope note in the heading.
	 */
	private void renderComponentGroups( PrintWriter out ) {
		out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td width=\"100%\">" );		  
		
		StringBuffer heading = new StringBuffer();
		heading.append(DmhMessageText.getText("componentProject_impactSectionHeaderSummary"));
		if ( ImpactMngr.hasScopeAssets(getKeyId()) ) {
			heading.append(" ").append(DmhMessageText.getText("componentProject_impactSectionHeaderInScopeNote"));
		}
		out.println(heading);
		out.println("<p>");

    	DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);
    	dmhRequest.getScope().addFilterItem("INSCOPE");
    	// Each check queries by getId1, and together they choose between the single-column and the
    	// multi-block layout below.
    	boolean hasMVSAssets = ImpactMngr.hasMVSAssets(getKey().getId1());
    	boolean hasDistributedAssets = ImpactMngr.hasDistributedAssets(getKey().getId1());
    	boolean hasWebServiceAssets = ImpactMngr.hasWebServiceAssets(getKey().getId1());

    	//Render 1 column if there are only MVS assets in scope
    	//     2 columns if there are other types of asset. 
    	if (hasMVSAssets && !hasDistributedAssets && !hasWebServiceAssets) {
    		counts.renderCommonAndMVSAssets(out,false/*boolean linkIt*/);
       	}
    	else {
	    	// Otherwise the common counts, or common plus MVS counts, go in a 1px-wide div. A
	    	// distributed-assets count block follows for each of ExploreDistAssets and WebServices
	    	// that the project has.
	    	out.println("<div style=\"width: 1px;\">");
	    	if (hasMVSAssets) {
	    		counts.renderCommonAndMVSAssets(out,false/*boolean linkIt*/);
	    	}
	    	else {
	    		counts.renderCommon(out,false/*boolean linkIt*/);
	    	}
	    	out.println("</div>");

    		if (hasDistributedAssets) {
    			counts.renderDistributedAssetsComponentCounts("ExploreDistAssets", out, false/*boolean linkit*/, 0, 0, getKeyId(), null);
    		}
    		if (hasWebServiceAssets) {
    			counts.renderDistributedAssetsComponentCounts("WebServices", out, false/*boolean linkit*/, 0, 0, getKeyId(), null);
    		}
    	}
		out.println("</td></tr></table>");
				
	}

	/**
	 * Details tab: for each group, every type with an id below 99 whose meta component gives a
	 * scoped query and is pageable is listed in full, with the action column hidden, under the
	 * INSCOPE filter. The ImpactInIaId list section for this project follows the lists.
	 */
	void renderInScopeComponentLists(PrintWriter out) {
		dmhRequest.getScope().setProject( this );

		DmhComponentGroup[] groups = {
			DmhComponentGroup.COMMON_ONLY,
		    DmhComponentGroup.RUN_TIME,
			DmhComponentGroup.PROGRAM,
			DmhComponentGroup.DATA };
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setRenderSelection(false);

		out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td>" );		  
		
		StringBuffer heading = new StringBuffer();
		heading.append(DmhMessageText.getText("componentProject_impactSectionHeaderDetails"))
			.append(" ")
			.append(DmhMessageText.getText("componentProject_impactSectionHeaderHowToAccess"));
		if ( ImpactMngr.hasScopeAssets(getKeyId()) ) {
			heading.append(" ").append(DmhMessageText.getText("componentProject_impactSectionHeaderInScopeNote"));
		}
		out.println(heading);
		out.println("<p>");		  
		
		// The copy is taken before INSCOPE is added, so the setScope call after the loop puts back
		// the unfiltered scope.
		DmhScope saveScope = new DmhScope(dmhRequest.getScope());
		dmhRequest.getScope().addFilterItem("INSCOPE");
		
		for ( int g = 0; g < groups.length; g++ ) {
			DmhComponentGroup group = groups[g];
			List compList = DmhComponentGroup.getComponentTypes(group);
			
			for (Iterator t = compList.iterator(); t.hasNext();) {
				DmhComponentType compType = (DmhComponentType) t.next();
				// Skip component types with ids of 99 and above.
				if ( compType.getId() < 99 ) {
					DmhMetaComponent metaComp = DmhModel.makeMetaComponent(compType);
					String query = metaComp.getQueryScoped(dmhRequest);
					if (query != null) {
						if ( metaComp instanceof DmhViewIPagable ){
							DmhViewIPagable pagableComp = (DmhViewIPagable) metaComp;   // pagable cast
							cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
							// The lists are written to the thread's writer, not to out.
							cl.renderScoped(
								dmhRequest,
								getThreadInfo().getWriter(),
								pagableComp,
								DmhViewComponentList.InitialView.SHOW_ALL);
						}
					}
				}
	
			}
		}
		
		dmhRequest.setScope(saveScope);
	
		try
		  {
		    // A widget failure is logged and added as a request message instead of ending the
		    // page.
		    out.println(ListSectionWidget.getContents( "ImpactInIaId", getKeyId()+""));
		  }
		catch (WsaaException e)
		  {
		    LoggerMgr.getMainLogger().logErr(2, e);
		    Utils.addMessage(DmhRequest.currentRequest().getRequest(), e.getWsaaMessage());
		  }
		out.println("</td></tr></table>");
				
	}

	/**
	 * Out-of-scope tab: the same listing as the details tab but under the OUTSCOPE filter. projCtx
	 * is cleared while the lists render, and the saved context id is written back afterwards.
	 */
	void renderOutScopeComponentLists(PrintWriter out) {
		dmhRequest.getScope().setProject( this );

		DmhComponentGroup[] groups = {
				DmhComponentGroup.COMMON_ONLY,
			    DmhComponentGroup.RUN_TIME,
				DmhComponentGroup.PROGRAM,
				DmhComponentGroup.DATA };
				
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setRenderSelection(false);
		out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td>" );		  
				
		StringBuffer heading = new StringBuffer();
		heading.append(DmhMessageText.getText("componentProject_impactSectionHeaderOutScopeDetails"))
			.append(" ")
			.append(DmhMessageText.getText("componentProject_impactSectionHeaderHowToAccess"));
		out.println(heading);
		out.println("<p>");	

		int saveProjCtxId = DmhMetaComponentProject.getProjectContextId(dmhRequest);
		dmhRequest.setParameter("projCtx",(String)null);
		DmhScope saveScope = new DmhScope(dmhRequest.getScope());
		
		dmhRequest.getScope().addFilterItem("OUTSCOPE");

		for ( int g = 0; g < groups.length; g++ ) {
			DmhComponentGroup group = groups[g];
			List compList = DmhComponentGroup.getComponentTypes(group);
				for (Iterator t = compList.iterator(); t.hasNext();) {
				DmhComponentType compType = (DmhComponentType) t.next();
				// Skip component types with ids of 99 and above.
				if ( compType.getId() < 99 ) {
					DmhMetaComponent metaComp = DmhModel.makeMetaComponent(compType);
					String query = metaComp.getQueryScoped(dmhRequest);
					if (query != null) {
						if ( metaComp instanceof DmhViewIPagable ){
							DmhViewIPagable pagableComp = (DmhViewIPagable) metaComp;   // pagable cast
							cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_action"));
							cl.renderScoped(
								dmhRequest,
								getThreadInfo().getWriter(),
								pagableComp,
								DmhViewComponentList.InitialView.SHOW_ALL);
						}
					}
				}
	
			}
		}
	
		dmhRequest.setScope(saveScope);
		// The restore runs after the scope is put back and stores the saved id as a string.
		dmhRequest.setParameter("projCtx",String.valueOf(saveProjCtxId));
		try{
			// Same widget call as the details tab, but for the OOSImpactInIaId section.
			out.println(ListSectionWidget.getContents( "OOSImpactInIaId", getKeyId()+""));
	  	}
		catch (WsaaException e){
	   		LoggerMgr.getMainLogger().logErr(2, e);
	    	Utils.addMessage(DmhRequest.currentRequest().getRequest(), e.getWsaaMessage());   
	  	}
		out.println("</td></tr></table> ");
	}

	/**
	 * @return the subtitle of the project details page.
	 */
	public String getDetailsSubtitle() {
	    return DmhMessageText.getText("component_projectsubtitle");
	}
		 
	/**
	 * Renders the full impact diagram of this project.
	 * @param out not used.
	 */
	public void renderDiagram( PrintWriter out ) {
		// Any Throwable while building or drawing the diagram is logged and not rethrown.
		try {
			DmhProjectFullImpactDiagram projectDiagram = new DmhProjectFullImpactDiagram();
			projectDiagram.setComponent(this);
			projectDiagram.renderDiagram();
		}
		catch (Throwable e) {
			DmhLog.writeAlways("Error generating project diagram", e);
		}
	}

	public void renderBlockDiagram() {
		// Writes the block diagram to the thread's writer; renderOverview calls this method.
		DmhProjectImpactDiagram diagram = new DmhProjectImpactDiagram(dmhRequest, this);
		diagram.renderDiagram(getThreadInfo().getWriter());
	}
	
	/**
	 * The owner or an administrator may delete, but never while a project context is active on the
	 * request.
	 */
	public boolean isDeleteAvailable() {
		boolean deleteAvailable = (isCurrentUserProjectOwner() || dmhRequest.isUserAdministrator());
		if ( deleteAvailable && DmhMetaComponentProject.isInProjectContext(dmhRequest) ) {
			deleteAvailable = false;
		}
		return deleteAvailable;
	}

	/**
	 * Determine whether the project is currently being analyzed (or queued) by the impact analysis service.
	 * @return Status code "C" indicates that the project has been completely analyzed (not in progress). 
	 *                     "I" means that the project is being analyzed or queued for analysis. 
	 */
	public String getAnalysisStatusCd() {
		// Defaults to C. A Throwable from either status check is logged and leaves C.
		String statusCode = "C";
		int projectId = getKeyId();
		
		try {
			if ( ImpactMngr.analysisIsRunning(projectId) || ImpactMngr.analysisIsQueued(projectId) ) {
				statusCode = "I";
			}
		} catch (Throwable e) {
			DmhLog.writeAlways("Error getting impact analysis status", e);
		}
		return statusCode;
	}

	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		// A tab id that matches no constant renders nothing.
		int tab = tabbedContent.getSelectedTabId();

		if ( tab == TAB_OVERVIEW )
			renderOverview(out);
		else if ( tab == TAB_SUMMARY )
			renderComponentGroups(out);
		else if ( tab == TAB_DETAILS )
			renderInScopeComponentLists(out);
		else if ( tab == TAB_OUT_OF_SCOPE )
			renderOutScopeComponentLists(out);
		else if ( tab == TAB_METRICS_OVERVIEW )
				renderMetricsOverview(out);
		else if ( tab == TAB_METRICS_DETAILS )
				renderMetricsDetails(out);
	}
	
	/**
	 * Collects in-scope components of every externally configured asset type: ZOS types through
	 * their meta component's scoped query, distributed types through a list-view query. A name
	 * valid for both contributes from both branches. The scope is copied, set to this project with
	 * INSCOPE, and the copy is put back at the end.
	 */
	private DmhComponent[] getInScopeExternalComponents()
	{
		List cmpntList = new LinkedList();
    	DmhScope saveScope = new DmhScope(dmhRequest.getScope());
    	dmhRequest.getScope().setProject(this);
    	dmhRequest.getScope().addFilterItem("INSCOPE");

    	String[] externalAssetTypes = WsaaExternalConfig.getAssetTypeNamesSupported();
		for(int i=0; i < externalAssetTypes.length; i ++){		
			
			if(AssetType.isValidZOSAssetType(externalAssetTypes[i])) {
				DmhMetaComponent metaComp = DmhModel.makeMetaComponent(externalAssetTypes[i]);
				if (metaComp.getQueryScoped(dmhRequest) != null) {					
					DmhComponent[] singleCmpttype = metaComp.getScopedComponentsPaged(0, 0);	
					for(int j=0; j < singleCmpttype.length; j++){
						cmpntList.add(singleCmpttype[j]);
					}
				}	
			}
			if(AssetType.isValidDistributeAssetType(externalAssetTypes[i]))
				cmpntList.addAll(getInScopeExternalDistributedAssets(externalAssetTypes[i]));
		}
    	dmhRequest.setScope(saveScope);
    	return (DmhComponent[]) cmpntList.toArray(new DmhComponent[cmpntList.size()]);
	}
	
	/**
	 * Runs the list view named by assetTypeName, filtered by ImpactInIaId equal to this project
	 * id, and turns each row into a DmhComponent keyed by its Id column. It returns an empty list
	 * when the view is not found, lacks search or hidden search properties, or does not offer
	 * ImpactInIaId. A WsaaException from the query is printed and rethrown as DmhException.
	 */
	private List getInScopeExternalDistributedAssets(String assetTypeName)
    {
    	List results = new LinkedList();
    	try
        {		
    	
			ListViewConfig lvc = null;
			try
			{
			    lvc = ListViewMgr.lookup(assetTypeName);
			}
			catch (WsaaException e)
			{
			    return results;
			}
			
			if(lvc.searchProps == null || lvc.hiddenSearchProps == null)
			    return results;
			
			// Visible and hidden search property names both count as available.
			Set availableSearchProps = new HashSet();
			for(int i=0; i < lvc.searchProps.length; i++)
			    availableSearchProps.add(lvc.searchProps[i].name);
			for(int i=0; i < lvc.hiddenSearchProps.length; i++)
			    availableSearchProps.add(lvc.hiddenSearchProps[i].name);
			
			String          columnProps = StringUtils.join(lvc.viewProps, ",");
			
			List            spNames = new LinkedList();
			List            spVals = new LinkedList();
		
		    	if(availableSearchProps.contains("ImpactInIaId")){
		        	spNames.add("ImpactInIaId");
		        	spVals.add(getKeyId()+"");
		    	}else
		    		return results; 
		    			   			    	
		        String sortColumnName = "";
		        boolean isDescending = false;
		        int pageSize = 0;
		        int pageNum = 0;
			    
		        // With a single filter, the joined strings are just that entry. For example,
		        // project 123 gives names ImpactInIaId and values 123.
		        String searchPropNames = StringUtils.join(spNames.iterator(), ",");
		        String searchPropVals = StringUtils.join(spVals.iterator(), ",");

		        boolean isCaseInsensitive = false;
			    // No sort column, ascending order, case-sensitive matching, and page size and page
			    // number both 0.
			    ListViewInput lvi = new ListViewInput(
			            lvc.name, "", 
			            searchPropNames, searchPropVals, 
			            columnProps, 
			            sortColumnName + (isDescending ? "-D" : ""), 
			            false,
			            isCaseInsensitive,
			            pageSize, pageNum,
			            "");
			    
			    DataSet dset = QueryService.doListViewQuery(lvi, new VarResolver());
				Prop[] columns = dset.columnProps;

				// The Name column is set by its position, and null column entries are skipped: a
				// component keeps no other value of a row (its other setter writes an annotation).
				while(dset.next())		// loop through rows
				{
					// The component type is looked up from assetTypeName for each row.
					DmhComponentType t = new DmhComponentType(AssetType.lookup(assetTypeName).getId());
			    	DmhComponent component = new DmhComponent(dmhRequest, t, new DmhComponentKey(dset.getString("Id")));
			    	for(int i=0; i < columns.length; i++)
			    	{
			    	    if(columns[i] != null && columns[i].name.equals("Name"))
			    	            component.setAttributeValue(columns[i].name, dset.getString(i));   // set values for each attribute returned
			    	}
			     	results.add(component);
				} 
			return results;
        }
        catch (WsaaException e){
            e.printStackTrace();
            throw new DmhException(e.getLocalizedMessage());
        }
    }	

	
	/**
	 * Only the ImpactedAsset relationship, matched ignoring case, is answered here; any other name
	 * returns null.
	 */
	public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {
		DmhComponent[] cmpts = null;	
		if (relationshipName.equalsIgnoreCase("ImpactedAsset")) {
			cmpts = getInScopeExternalComponents();
		}
		return cmpts;
	}
	
	
	
	
} // class DmhComponentProject
