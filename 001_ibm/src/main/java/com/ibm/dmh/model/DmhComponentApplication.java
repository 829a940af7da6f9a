/*
 * Models one application row of dmh_application and produces the HTML for its details, update and
 * asset assign/remove pages. Getters for the row's columns load it once through getInfo and cache
 * the values in instance fields, and the transaction and batch job counts are cached behind a -1
 * marker. The request parameter adRmCmpnt chooses the page mode: getActions builds links that set
 * it, and renderDetails reads it back, showing either tabbed counts or a selectable list built by
 * getAdRmCmpntList. The checkboxes of that list are read back by addRemoveComponent, which inserts
 * or deletes dmh_appl_cmpnt rows and commits once at the end. updateComponent validates the edited
 * fields before updateApplication writes them.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.graph.DmhApplicationDiagram;
import com.ibm.dmh.graph.DmhTransactionDiagram;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.PropMap;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentCounts;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.dmh.util.DmhUrlBean;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Besides the component behaviour, renderContent is implemented so DmhViewTabbedContent can call
 * back into this class for the body of whichever tab is selected.
 */
public class DmhComponentApplication extends DmhComponent implements DmhViewITabbedContent {
	static final String copyright = "Licensed Material - Property of Example Vendor\n5655-D92\n(C) Copyright Example Vendor 2000, 2002\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Set only at the end of getInfo, so a query that throws leaves it false and the next getter
	 * call runs the query again.
	 */
	private boolean         initialized      = false;
	private String          long_name        = null;
	private String          description      = null;
	private DmhComponentApplication parentApplication = null;
	private String          createUser       = null;
	private String          createTimestamp  = null;
	/**
	 * -1 marks "not loaded yet" for getCreateToolId, in the same way null does for the String
	 * fields.
	 */
	private int             createToolId     = -1;

	private static final String FORM_NAME = "msgs";
	private static final String CHECKBOX_NAME = "components";
	/**
	 * Sent as the mode parameter of the update-page link that getActions builds.
	 */
	private static final int UPDATE_INPUT_MODE = 3;
	/**
	 * NO_ACT_COMPONENT, ASSIGN_COMPONENT and REMOVE_COMPONENT are the values of the adRmCmpnt
	 * request parameter: any value that is not 1 or 2 renders the tabbed details page, 1 lists
	 * assets to assign and 2 lists assets to remove.
	 */
	private static final int NO_ACT_COMPONENT = 0;
	private static final int ASSIGN_COMPONENT = 1;
	private static final int REMOVE_COMPONENT = 2;
	/**
	 * Tab ids passed to DmhViewTabbedContent.add and compared in renderContent; they are ids, not
	 * positions, and renderDetails adds TAB_WEBSERVICES (6) before the two metrics tabs (4 and 5).
	 */
	public static final int TAB_COMMON = 1;
	public static final int TAB_MVS = 2;
	public static final int TAB_DISTRIBUTED = 3;
	public static final int TAB_WEBSERVICES = 6;
	public static final int TAB_METRICS_OVERVIEW = 4;
	public static final int TAB_METRICS_DETAILS = 5;
	
	private DmhComponentApplication ( ) {
		super( null, null, (DmhComponentKey)null );
	}

	/**
	 * Every public constructor fixes the component type to APPLICATION; they differ only in how
	 * the DmhComponentKey is built.
	 */
	public DmhComponentApplication ( DmhRequest dmhRequest, DmhComponentKey key ) {
		super( dmhRequest, DmhComponentType.APPLICATION, key);
	}

	public DmhComponentApplication ( DmhRequest dmhRequest, int id ) {
		super( dmhRequest, DmhComponentType.APPLICATION, new DmhComponentKey(id));
	}
	
	public DmhComponentApplication ( DmhRequest dmhRequest, String key ) {
		super( dmhRequest, DmhComponentType.APPLICATION, new DmhComponentKey(key));
	}

	/**
	 * Presetting name lets getNameFromDB return it without a query.
	 */
	public DmhComponentApplication ( DmhRequest dmhRequest, String key, String appName ) {
		super( dmhRequest, DmhComponentType.APPLICATION, new DmhComponentKey(key));
		name = appName;
	}

	/**
	 * Only queries when name is still null, then caches the result in name, so later calls reuse
	 * it; the lookup uses getKey().getId() as the application_id bind value.
	 */
	public String getNameFromDB ( ) {
		if ( name == null ) {
			String sql =
				"SELECT short_name " +
				"FROM $(SCHEMA).dmh_application " +
				" WHERE application_id = ?"; 
				
			name = DmhDatabase.executeReusableQueryForSingleString( 
				sql, 
				new Object[] { new Integer(getKey().getId()) }, 
				null);
		}
		return name;
	}
	

	public String getKeySqlPhrase ( ) {
		return DmhMetaComponentApplication.getKeySqlPhrase(getKey().toString());
	}
	
	public String getLong_name() {
		if (this.long_name == null) {
			getInfo();
		}
		// Null or empty after conversion both become "", so callers that put this straight into
		// HTML never see null.
		String tempName = convertHTMLSpecialCharacters(long_name);
        if(tempName == null || tempName.length() == 0) {
            tempName = "";
        }

		return tempName;
	}

	public String getDescription() {
		// Once getInfo has run, a description that is still null does not trigger another query
		// because getInfo returns at once when initialized is set; it comes back as "".
		if (this.description == null) {
			getInfo();
		}
		String tempName = convertHTMLSpecialCharacters(description);
        if(tempName == null || tempName.length() == 0) {
            tempName = "";
        }

		return tempName;
	}

	public String getCreateTimestamp() {
		if (this.createTimestamp == null) {
			getInfo();
		}
		return this.createTimestamp;
	}

	/**
	 * The parent is built as a separate, not yet loaded application from parent_appl_id; its own
	 * fields load only when one of its getters is called.
	 */
	public DmhComponentApplication getParentApplication() {
		if (this.parentApplication == null) {
			getInfo();
		}
		return this.parentApplication;
	}

	/**
	 * The tool id decides both whether name character validation runs in updateComponent and
	 * whether isChangeManSubsystem returns true.
	 */
	public int getCreateToolId() {
		if (this.createToolId == -1) {
			getInfo();
		}
		return this.createToolId;
	}

	public String getCreateUser() {
		if (this.createUser == null) {
			getInfo();
		}
		return this.createUser;
	}

	/**
	 * Fills all lazily cached fields with one query keyed by getKeySqlPhrase; every public getter
	 * funnels here, and the initialized flag keeps the query to a single run per object.
	 */
	private void getInfo ( ) {
		if (initialized) return;

		String q = 
			"SELECT  " +
				" short_name ," +
				" name ," +
				" parent_appl_id ," +
				" create_user_id ," +
				" date(create_timestamp) as cd," +
				" time(create_timestamp) as ct," +
				" description," +
				" create_tool_id" +
			" FROM $(SCHEMA).dmh_application appl" +
			" WHERE " + getKeySqlPhrase();

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery( q );
			rs.setAutoTrim(true);
			// Only the first row is read; the key phrase is expected to match a single
			// application.
			rs.next();

			this.long_name = rs.getString("name");
			this.description = rs.getString("description");
			this.parentApplication 
				= new DmhComponentApplication(
						this.dmhRequest,
						rs.getString("parent_appl_id"));
			// Date and time are selected as separate columns and recombined by getLocaleTimestamp
			// into one display string.
			this.createTimestamp = getLocaleTimestamp( 
				rs.getObject("cd").toString(), 
				rs.getObject("ct").toString() );
					
			this.createUser = this.convertHTMLSpecialCharacters(rs.getString("create_user_id"));
			this.createToolId = rs.getInt("create_tool_id");
		}
		finally {
			// The result set is closed even if a column read throws, and initialized stays false
			// in that case.
			if ( rs != null ) rs.close();
		}
		initialized = true;
	}

	/**
	 * Builds a comma-separated list from the delete link and the annotate link, skipping either
	 * when its getter returns null; with both present the result is "delete, annotate&nbsp;".
	 */
	public String getSummaryActionLinks() {
		StringBuffer actionLinks = new StringBuffer(128); 
		
		boolean isAny = false;
		String link;

		// Delete link.
		link = getDeleteLink();
		if (link != null) {
			if (isAny) {actionLinks.append(", ");}
			actionLinks.append(link);
			isAny = true;
		} 
		
		// Annotate link.
		link = getAnnotateLink("component_annotate");
		if (link != null) {
			if (isAny) {actionLinks.append(", ");}
			actionLinks.append(link);
			isAny = true;
		}
        
        // "&nbsp;" is always appended, so the result is never empty, even with no links.
        actionLinks.append("&nbsp;");
		
		return actionLinks.toString();
	}
	
	/**
	 * A DmhException is rolled back and rethrown. Only failures caused by an SQLException
	 * print their code and state.
	 */
	public void deleteComponent() {
		try {
			// Deletes only the dmh_application row selected by getKeySqlPhrase and commits it
			// straight away.
			String delSql = ""
				+ "DELETE FROM "
				+ " $(SCHEMA).dmh_application appl"
				+ " WHERE "
				+ getKeySqlPhrase();

			DmhDatabase.executeUpdate(delSql);
			DmhDatabase.commit();
		} catch (DmhException e) {
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) {
				SQLException sqlExc = (SQLException) e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				System.out.println("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
			}
			// Rethrown after the rollback so the caller still sees the failure.
			throw e;
		}
	}

	/**
	 * Starts from the scope of the current request, clears its pattern and sets site to "0", then
	 * puts that scope into the inherited details URL in place of its scope parameter.
	 */
	public String getDetailsUrl() {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		
		DmhScope scope = new DmhScope(dmhRequest.getScope());
		scope.setPattern(null);
		scope.setSite("0");
		
		String aURL = super.getDetailsUrl();
		aURL = dmhRequest.getDmhUrlBean().modifyUrlParm(aURL, "scope=", scope.toString() );

		return aURL;
	}

	public String[][] getDetailsHeader() {
		// Seven rows cover the maximum case: name, long name, description, parent, scanning
		// options, concatenation sets and creation data; when the two optional rows are skipped,
		// the last two slots stay null.
		String[][] header = new String[7][2];
		int i=0;
		
		header[i][0] = DmhMessageText.getText(
			"component_colon",
			this.getType().getDescription(dmhRequest).trim());
		// On the assign/remove pages the name becomes a link back to the plain details page; on
		// the details page itself the plain name is shown.
		if (dmhRequest.getUrlParameterInt("adRmCmpnt") != NO_ACT_COMPONENT) {
			header[i++][1] = this.getDetailsLink();
		} else {
			header[i++][1] = this.getName();
		}

		header[i][0] = DmhMessageText.getText("component_app_longname");
		header[i++][1] = this.getLong_name();

		header[i][0] = DmhMessageText.getText("component_description");
		header[i++][1] = this.getDescription();
        
        header[i][0] = DmhMessageText.getText("component_app_parent_app");
		// The parent's name is taken as the test for whether a parent application exists.
		if (this.getParentApplication().getName() != null) {
		    header[i++][1] = this.getParentApplication().getDetailsLink();
		} else {
		    header[i++][1] = DmhMessageText.getText("component_app_noparent");
		}
        
        // Retrieve scanning option settings.
        DmhScanningOptions options = new DmhScanningOptions(this);
        String[] settings = null;
        // Null means no scanning option settings are configured, so no row is added for them.
        settings = options.toConfiguredAllHTML();
        if ( settings != null ) {
            header[i][0] = DmhMessageText.getText( 
                "component_colon", 
                settings[0]);
            header[i++][1] = settings[1];
        }
        
        // Provide link for component concatenation sets associated with
        // application.
        String concatLinks 
            = DmhMetaComponentConcatenationSet.getDefaultsAsLinksFor( this );
        if ( concatLinks != null ) {
            header[i][0] 
                = DmhMessageText.getText("componentConcatenationSet_default_concat");
            header[i++][1] = concatLinks; 
        }

		// Always the last filled row, placed after any optional rows, so its index depends on how
		// many of those were added.
		header[i][0] = DmhMessageText.getText("component_databasecreate");
		header[i++][1] = DmhMessageText.getText(
			"component_databasecreatedata",
			this.getCreateTimestamp(),
			this.getCreateUser());
		return header;
	}
	
	/**
	 * Returns HTML links for the details page; the array has room for the most links possible,
	 * which is 7 for an administrator viewing an application for which isChangeManApplication is
	 * true.
	 */
	public String[] getActions() {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		String[] actions = new String[7];
		String aURL = "";
		int i = 0;
		
		int adRmCmpntV = dmhRequest.getUrlParameterInt("adRmCmpnt");

		DmhScope scope = new DmhScope(dmhRequest);
	    scope.setApplication(getKey().toString());

		// One URL object is shared by the assign and the remove links; the second link differs
		// only in the adRmCmpnt value added before it is turned into a string.
		DmhURL url = DmhURL.getServletURL();
		url.addQueryItem("pagetype", "details");
		url.addQueryItem("key", getKey().toString());
		url.addQueryItem("cmpntType",String.valueOf(DmhComponentType.ID_APPLICATION));
		url.addQueryItem("scope", scope.toString());
		// adRmCmpntType "0" opens the mode without a chosen asset type, which
		// renderAddRemoveDetailsDetails answers with its type-picker counts table.
		url.addQueryItem("adRmCmpntType", "0");
		url.addQueryItem("adRmCmpnt", String.valueOf(ASSIGN_COMPONENT) );
		actions[i++] = DmhView.makeLink(dmhRequest, url.toString(), 
			DmhMessageText.getText("component_applassigncomponents") );

		url.addQueryItem("adRmCmpnt", String.valueOf(REMOVE_COMPONENT) );
		actions[i++] = DmhView.makeLink(dmhRequest, url.toString(), 
			DmhMessageText.getText("component_applremovecomponents") );

		// On the assign/remove pages only those two links are offered; i is 2 here, so the
		// seven-slot array returns with its first two entries set and the rest null.
		if (adRmCmpntV != NO_ACT_COMPONENT) {
			if (i != 0) return actions;
			return new String[0];
		}

		// Built from an empty URL, so the link carries only pagetype=update and the mode
		// parameter.
		aURL = dmhRequest.getDmhUrlBean().modifyUrlParm("", "pagetype=", "update");
		aURL = dmhRequest.getDmhUrlBean().modifyUrlParm(aURL , "mode=", String.valueOf(UPDATE_INPUT_MODE));
		actions[i++] = DmhView.makeLink(dmhRequest, aURL, 
			DmhMessageText.getText("component_updateapplicationdefinition") );
            
        // The concatenation, requeue and scanning option links are offered only to administrators;
        // each gets an id made of a prefix, the type and the key, such as Requeue_<type>_<key>.
        if (dmhRequest.isUserAdministrator()) {
            // Default concatenation set link.
            actions[i++]
                = DmhInventoryWizard.getDefaultConcatLink(
                        this,
                        DmhMessageText.getText("componentConcatenationSet_assign_default_concat"),
                        "assignConcat_" 
                            + getType().toString()
                            + "_"
                            + getKey().toString());
            
            // Add requeue action for ChangeMan applications.
            if ( isChangeManApplication( ) ) {
                actions[i++] 
                    = DmhInventoryWizard.getRequeueLink(
                            this,
                            DmhMessageText.getText("component_memqueueforanalysis"),
                            "Requeue_" 
                              + getType().toString()
                              + "_"
                              + getKey().toString());
            }

            // Scanning options.
            actions[i++]
                = DmhScanningOptionsWizard.getLink(
                        this,
                        DmhMessageText.getText("component_specify_scanning_options"),
                        "scanningOptions_" 
                            + getType().toString()
                            + "_"
                            + getKey().toString());
        }
		
        // Annotate link.
		actions[i++]
            = getAnnotateLink("annotationText_manage_text");

		return actions;
	}
    
    /**
     * True when the application is either the top-level subsystem itself or a child of one.
     */
    public boolean isChangeMan ( ) {
        boolean result = false;
        if ( isChangeManSubsystem( ) || isChangeManApplication( ) ) {
            result = true;
        }
        return result;
    }
    public boolean isChangeManSubsystem ( ) {
        boolean result = false;
        
        // ChangeMan subsystems have no parent applications + their create tool
        // id is 1000750.
        int parentId = getParentApplication().getKey().getId1();
        if (    parentId == 0 
             && getCreateToolId() == DmhModel.CHANGEMAN_TOOL_ID 
             ) {
            result = true;
        }
        return result;
    }
    public boolean isChangeManApplication ( ) {
        boolean result = false;
        
        // Unlike ChangeMan subsystems, ChangeMan applications have parents which
        // are  ChangeMan subsystems.
        int parentId = getParentApplication().getKey().getId1();
        if (    parentId != 0 
             && getParentApplication().isChangeManSubsystem()
           ) {
            result = true;
        }
        return result;
    }

	// Render details pages that handles Add and Remove of aplication components 
	private void renderAddRemoveDetailsDetails(PrintWriter out,int adRmType, int adRmCmpntType,String messageName) {
        
		// Render Search Criteria toolbar.
        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        searchForm.setShowAnnotationTextCriteria(true);
		switch (adRmCmpntType) {
			case DmhComponentType.ID_CICS_TRANSACTION:
				renderCICSTransactions(out, adRmType, searchForm);
				break;
			case DmhComponentType.ID_DATA_SET:
				renderDatasets(out, adRmType, searchForm);
				break;
			case DmhComponentType.ID_IMS_TRANSACTION:
				renderIMSTransactions(out, adRmType, searchForm);
				break;
			case DmhComponentType.ID_DB2_TABLE:
				renderDb2Tables(out, adRmType, searchForm);
				break;
			case DmhComponentType.ID_MEMBER:
                // Only member lists get language, member type, analysis status and container
                // criteria; the other types use the plain search form.
                searchForm.addLanguageCriteria();
                searchForm.addMemberTypeCriteria();
                searchForm.addAnalysisStatusCriteria();
                searchForm.addContainerCriteria();
				renderMembers(out, adRmType, searchForm);
				break;
			default: {
				out.println("<table align=\"center\" cellpadding=\"0\" cellspacing=\"0\">");
				out.println("<tr>");
				out.print  ("<td align=\"center\" colspan=\"3\">");
				out.print  (DmhMessageText.getText(messageName));
				out.print  ("<p>");
				out.println("</td>");
				out.println("</tr>");
				out.println("<tr>");
				out.print  ("<td width=\"50%\">&nbsp;</td>");
				out.println("<td>");
				DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);
				counts.renderApplicationAddRemove(out);
				out.println("</td>");
				out.print  ("<td width=\"50%\">&nbsp;</td>");
				out.println("</tr>");
				out.println("</table>");
				break;
			}
        }
	}
    
    /**
     * Site 0 and the application's id1 are passed as the filters, together with the iText request
     * value; forceResultsColumn simply follows showTotals.
     */
    public void renderDistributedCounts(String countViewName, PrintWriter out, boolean showTotals) {
	    DmhViewComponentCounts ccounts = new DmhViewComponentCounts(dmhRequest);
	    boolean forceResultsColumn = showTotals;
	    int siteId = 0;
		int applId = getKey().getId1();
	    String iText = dmhRequest.getUrlParameterString("iText");
        ccounts.renderDistributedAssetsComponentCounts( countViewName, out, forceResultsColumn, siteId, applId, 0, iText );
    }

    // Render application relationship diagram.
	public void renderDiagram(PrintWriter out) {
		// Only render diagram when necessary.
		if ( dmhRequest.getUrlParameterInt("adRmCmpnt") != NO_ACT_COMPONENT ) return;

        // 1 => application diagram, 2 => transaction diagram.
        int diagram
            = dmhRequest.getUrlParameterInt("diagram");
        // Any value other than 2, including a missing one read as 0, falls back to the application
        // diagram.
        if ( diagram != 2 ) {                               
            diagram = 1;
        }             

		// Render application relationships diagram.
        if ( diagram == 1 ) {
    	    try {
   	            DmhApplicationDiagram appDiagram 
                    = new DmhApplicationDiagram( this );
   	            appDiagram.renderDiagram();
    		} catch(Throwable t) {
    			DmhLog.writeAlways("DmhComponentApplication - application diagram exception", t);
    		}
        } else {
    	    try {
   	            DmhTransactionDiagram txDiagram 
                    = new DmhTransactionDiagram( this );
   	            txDiagram.renderDiagram();
    		} catch(Throwable t) {
    			DmhLog.writeAlways("DmhComponentTransaction - transaction diagram exception", t);
    		}
        }
	}

    public String getPageTitle( ) {
        return super.getPageTitle( );
    }
    
    /**
     * Picks the subtitle from pagetype, adRmCmpnt and adRmCmpntType; for example pagetype=details,
     * adRmCmpnt=2 and adRmCmpntType=0 gives the generic remove text, while a non-zero type puts
     * that type's description into the message.
     */
    public String getDetailsSubtitle() {
        String subtitle = null;
        
        int adRmCmpntV     = dmhRequest.getUrlParameterInt("adRmCmpnt");
        int adRmCmpntTypeV = dmhRequest.getUrlParameterInt("adRmCmpntType");
        String pageType = dmhRequest.getUrlParameterString("pagetype");
        if (pageType.equals("details")) {
            if (adRmCmpntV == ASSIGN_COMPONENT) {
                if (adRmCmpntTypeV != 0) {
                    subtitle =
                        DmhMessageText.getText(
                            "componentApplication_assign_xyz_assets",
                            DmhComponentType.getComponentTypeWithId(adRmCmpntTypeV).getDescription(dmhRequest));
                } else {
                    subtitle =
                        DmhMessageText.getText("componentApplication_assign_assets");
                }
            } else if (adRmCmpntV == REMOVE_COMPONENT) {
                if (adRmCmpntTypeV != 0) {
                    subtitle =
                        DmhMessageText.getText(
                            "componentApplication_remove_xyz_assets",
                            DmhComponentType.getComponentTypeWithId(adRmCmpntTypeV).getDescription(dmhRequest));
                } else {
                    subtitle =
                        DmhMessageText.getText("componentApplication_remove_assets");
                }
            } else {
                // Details pages outside assign/remove mode use the inherited subtitle.
                subtitle = super.getDetailsSubtitle();
            }
        } else if(pageType.equals("update")) {
            subtitle =
                DmhMessageText.getText("componentApplication_update");
        } else {
            subtitle = super.getDetailsSubtitle();
        }
        // The ":&nbsp;" separator is added only to a non-empty subtitle, and null is returned
        // unchanged.
        if (subtitle != null && subtitle.length() > 0) {
            subtitle = ":&nbsp;"+subtitle;
        }
        return subtitle;
    }
    
	/**
	 * Builds the submit target for the selected checkboxes: an updateAndReturn request that
	 * carries the action ("assign" or "remove"), the asset type currently shown and this
	 * application's key as applId.
	 */
	public DmhURL getAssignRemoveAssetsURL(String action) {
		int adRmCmpntType = dmhRequest.getUrlParameterInt("adRmCmpntType");
        
		DmhURL url = DmhURL.getCurrentServletURL();
        
		url.addQueryItem("pagetype", "updateAndReturn");
		url.addQueryItem("action", action);
		url.addQueryItem("cmpntType", String.valueOf(DmhComponentType.ID_APPLICATION));
		url.addQueryItem("adRmCmpntType", String.valueOf(adRmCmpntType));
		url.addQueryItem("applId", this.getKey().toString() );

		return url;
	}

	private void renderMembers(PrintWriter out, int adRmCmpnt, DmhViewSearchForm searchForm) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		
		DmhMetaComponentMember mc = new DmhMetaComponentMember();
		DmhViewComponentList cl = getAdRmCmpntList(mc, adRmCmpnt, searchForm);
		// Column 8 of the member list is set to wrap; the other lists keep the default layout.
		cl.setColumnWrapped(8,true);
		// The paged list is filtered through the request scope that renderDetails adjusted before
		// calling here.
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
		mc = null;
		cl = null;
	}

	private void renderCICSTransactions(PrintWriter out, int adRmCmpnt, DmhViewSearchForm searchForm) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		
		DmhMetaComponentCicsTransaction mcCICS = new DmhMetaComponentCicsTransaction();
		DmhViewComponentList cl = getAdRmCmpntList(mcCICS, adRmCmpnt, searchForm);
		cl.renderScoped(dmhRequest, out, mcCICS, DmhViewComponentList.InitialView.PAGED);
		mcCICS = null;
		cl = null;
	}

	private void renderIMSTransactions(PrintWriter out, int adRmCmpnt, DmhViewSearchForm searchForm) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		DmhMetaComponentImsTransaction mcIMS = new DmhMetaComponentImsTransaction();
		DmhViewComponentList cl = getAdRmCmpntList(mcIMS, adRmCmpnt, searchForm);
		cl.renderScoped(dmhRequest, out, mcIMS, DmhViewComponentList.InitialView.PAGED);
		mcIMS = null;
		cl = null;
	}

	private void renderDatasets(PrintWriter out, int adRmCmpnt, DmhViewSearchForm searchForm) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		DmhMetaComponentDataSet mcDSet = new DmhMetaComponentDataSet();
		DmhViewComponentList cl = getAdRmCmpntList(mcDSet, adRmCmpnt, searchForm);
		cl.renderScoped(dmhRequest, out, mcDSet, DmhViewComponentList.InitialView.PAGED);
		mcDSet = null;
		cl = null;
	}

	private void renderDb2Tables (PrintWriter out, int adRmCmpnt, DmhViewSearchForm searchForm) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		DmhMetaComponentDB2Table mcDb2Table = new DmhMetaComponentDB2Table();
		DmhViewComponentList cl = getAdRmCmpntList(mcDb2Table, adRmCmpnt, searchForm);
		cl.renderScoped(dmhRequest, out, mcDb2Table, DmhViewComponentList.InitialView.PAGED);
		mcDb2Table = null;
		cl = null;
	}

	/**
	 * Sets up the list shared by every asset type: rows become selectable, the application filter
	 * is hidden from the search form, and the checkbox name CHECKBOX_NAME matches what
	 * addRemoveComponent reads back.
	 */
	private DmhViewComponentList getAdRmCmpntList(DmhMetaComponent metaComp, int adRmCmpnt, DmhViewSearchForm searchForm) {
		metaComp.setSelectable(true);
		searchForm.setMetaComponent(metaComp);
		searchForm.setShowApplicationCriteria(false);
		
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setRenderMessageNotFound(true);
		cl.setRenderSelection(true);
        cl.setFormName(DmhComponentApplication.FORM_NAME);
        cl.setCheckboxName(DmhComponentApplication.CHECKBOX_NAME);
		cl.setSearchToolbar( searchForm );
		
		// The action button and its pre-text follow the mode; a mode other than assign or remove
		// gets no action button.
		if ( adRmCmpnt == ASSIGN_COMPONENT ) {
			cl.addAction(
                DmhMessageText.getText("componentApplication_assignselected"),
                getAssignRemoveAssetsURL("assign").toString());
			cl.setSubmitPreText(DmhMessageText.getText("componentApplication_selectforassign"));
		} else if (adRmCmpnt == REMOVE_COMPONENT) {
			cl.addAction(
                DmhMessageText.getText("componentApplication_removeselected"),
                getAssignRemoveAssetsURL("remove").toString());
			cl.setSubmitPreText(DmhMessageText.getText("componentApplication_selectforremove"));
		}
	
		return cl;
    }
	
	/**
	 * Validates the edited fields in order and stops at the first error: an empty name, then a
	 * changed name already used by another application, then name characters, then the
	 * description; on any error it returns false without writing.
	 */
	public boolean updateComponent() {
		String app_name = dmhRequest.getUrlParameterString("app_name");
		String long_name = dmhRequest.getUrlParameterString("long_name");
		String description = dmhRequest.getUrlParameterString("description");

		boolean err = false;
		
		if (app_name.equals("")) {
			dmhRequest.setParameter("applicationUpdateApplNameErrorMsg", DmhMessageText.getText("component_applupdateapplnameempty"));
			err = true;
		} else if (!app_name.equals(getName()) && isExistingApplName(app_name)) {
			dmhRequest.setParameter("applicationUpdateApplNameErrorMsg", DmhMessageText.getText("component_applupdateapplnameexist", app_name));
			err = true;
        } else {
	        // Applications whose create tool id equals DISTRIBUTED_ASSETS_TOOL_ID skip the
	        // character check on the name.
	        boolean isDistributed = (getCreateToolId() == DmhModel.DISTRIBUTED_ASSETS_TOOL_ID);
			WsaaMessage error = isDistributed ? null : DmhMetaComponentApplication.validateNameCharacters( app_name );
			if (error != null) {
				dmhRequest.setParameter("applicationUpdateApplNameErrorMsg", error.toString());
				err = true;
			}
		}

		if (!err) {
			// Reached only when the name passed, so a bad name and a bad description are never
			// both reported in one submit.
			WsaaMessage error = DmhMetaComponentApplication.validateDescription( description );
			if ( error != null) {
				Utils.addMessage(dmhRequest.getRequest(), error);
				err = true;
			}			
		}
		
		if (err) return false;

		return updateApplication(app_name, long_name, description);
	}

	private boolean isExistingApplName(String app_name) {
		return DmhMetaComponentApplication.findApplicationByName(dmhRequest, app_name) != null;
	}
	
	/**
	 * err starts true and is cleared only after the commit succeeds, so a failed update is rolled
	 * back, its message is added to the request, and false is returned.
	 */
	private boolean updateApplication(String app_name, String long_name, String description) {
		boolean err = true;
		
		Object[] parms = { app_name, long_name, description, new Integer(getKey().getId1()) };
		String sql =
			"UPDATE $(SCHEMA).dmh_application SET" +
			" short_name = ?, name = ?, description = ?" +
			" WHERE application_id = ?";
		try {
			// Key bind values are ordered to match the SQL: name, long name, description, then id1
			// as application_id.
			DmhDatabase.executeReusableUpdate(sql, parms);
			DmhDatabase.commit();
			err = false;
		} catch (DmhException e) {
			DmhDatabase.rollback();
			
			Utils.addMessage(dmhRequest.getRequest(), e.getWsaaMessage());
		}
		// Additions and deletions.
		PropMap.rerunAllQueries();

		return !err;
	}
	
	

	/**
	 * Applies the assign or remove action to every checked asset id of the type from
	 * adRmCmpntType; any adRmCmpnt other than ASSIGN_COMPONENT removes.
	 */
	public void addRemoveComponent() {
		int adRmCmpntV     = dmhRequest.getUrlParameterInt("adRmCmpnt");
		int adRmCmpntTypeV = dmhRequest.getUrlParameterInt("adRmCmpntType");

		String[] cmpntIds = dmhRequest.getParameterValues(DmhComponentApplication.CHECKBOX_NAME);
		// No boxes checked means nothing to do and no commit.
		if(cmpntIds==null)return;
		for(int i=0;i<cmpntIds.length;i++) {
			// Checkbox values must be numeric ids; Integer.parseInt throws NumberFormatException
			// otherwise.
			int cmpntId = Integer.parseInt(cmpntIds[i]);
			if (adRmCmpntV == ASSIGN_COMPONENT) {
				// Assigned rows always get related_id_2 of 0 and relationship code 1.
				insertAsset(getKeyId(), adRmCmpntTypeV, cmpntId, 0, 1);
			} else {
				removeAsset(getKeyId(), adRmCmpntTypeV, cmpntId, 0);
			}
		}
		// insertAsset and removeAsset do not commit, so the whole batch is committed once here
		// after the loop.
		DmhDatabase.commit();			
	}
	
	/**
	 * Inserts one association row; it does not commit, so the caller must commit, as
	 * addRemoveComponent does.
	 */
	public static void insertAsset(int appId, int cmpntType, int cmpntId, int rId2, int rCd) {
		String insertU =
			"INSERT  INTO  $(SCHEMA).dmh_appl_cmpnt "+
			" ( application_id   ,"+
			" cmpnt_type_id    ,"+
			" related_id_1     ,"+
			" related_id_2     ,"+
			" relationship_cd)"+
			" VALUES"+
			" (?, ?, ?, ?, ?) ";

		Object[] parms = { 
			new Integer ( appId),
			new Integer ( cmpntType),
			new Integer ( cmpntId),
			new Integer ( rId2),
			new Integer ( rCd)					
		};

		DmhDatabase.executeReusableUpdate( insertU, parms);

		// Additions and deletions.
		PropMap.rerunAllQueries();
	}
	
	/**
	 * Deletes the association row matching all four ids; it also leaves committing to the caller.
	 */
	public static void removeAsset(int appId, int cmpntType, int cmpntId, int rId2) {
		String deleteU =
			"DELETE  FROM $(SCHEMA).dmh_appl_cmpnt " +
			" WHERE " +
			"       application_id =  " + appId +
			" and cmpnt_type_id  =  " + cmpntType +
			" and related_id_1   =  " + cmpntId +
			" and related_id_2   =  " + rId2;

		if (DmhLog.isEnabled) DmhLog.write( "DmhComponentApplication", "deleteApplicationAssociation() before update,  deleteU = " + deleteU );
		// The returned count of deleted rows is only logged; zero matching rows is not treated as
		// an error.
		int result = DmhDatabase.executeUpdate( deleteU );
		if (DmhLog.isEnabled) DmhLog.write( "DmhComponentApplication", "deleteApplicationAssociation() after update, result  = " + result );

		// Additions and deletions.
		PropMap.rerunAllQueries();
	}
	
	/**
	 * After create, the user is sent to the details page of the new application.
	 */
	public String createUrlForAfterCreateComponent(DmhRequest dmhRequest) {
		// Only the front part of the current URL is reused; the new URL is built from a fresh
		// parameter list.
		String curUrl = dmhRequest.getDmhUrlBean().renderCurrentUrl();
		
		StringBuffer oldFront = new StringBuffer(200);
		Vector oldParms = new Vector(20);
		DmhUrlBean.getUrlParts(curUrl, oldFront, oldParms);
		Vector newParms = new Vector(20);

		DmhUrlBean.addOrReplaceParm("pagetype", "details", newParms);
		DmhUrlBean.addOrReplaceParm("cmpntType", DmhComponentType.APPLICATION.toString(), newParms);
		DmhUrlBean.addOrReplaceParm("key", Integer.toString(this.getKeyId()), newParms);
		
		String totalScope = DmhScope.getTotalScopeString();
		DmhUrlBean.addOrReplaceParm("scope", totalScope, newParms);
		
		// Assign mode with type "0" lands the user on the asset type picker of the new
		// application's details page.
		DmhUrlBean.addOrReplaceParm("adRmCmpnt", Integer.toString(ASSIGN_COMPONENT), newParms);
		DmhUrlBean.addOrReplaceParm("adRmCmpntType", "0", newParms);
		
		StringBuffer newUrl = new StringBuffer(300);
		DmhUrlBean.getUrlFromParts(oldFront.toString(), newParms, newUrl);

		return newUrl.toString();
	}

	
	/**
	 * -1 means not counted yet; each count is queried once per object and then cached.
	 */
	private int  transCount    = -1;
	private int  batchJobCount = -1;

	public int getTransactionCount () {
		if (transCount == -1) {
			// Counts CICS and IMS transactions together; for example 3 CICS rows and 2 IMS rows
			// give 5.
			String sql = 
				"SELECT COUNT(*) " +
				"FROM $(SCHEMA).DMH_APPL_CMPNT " + 
				"WHERE application_id = ? AND cmpnt_type_id in (?, ?)"; 
		
			this.transCount = DmhDatabase.executeReusableQueryForSingleInt(
				sql,
				new Object[] {new Integer(getKey().getId1()), new Integer(DmhComponentType.ID_CICS_TRANSACTION), new Integer(DmhComponentType.ID_IMS_TRANSACTION)} );
		}
		return transCount;
	}

	public int getBatchJobCount () {
		if (batchJobCount == -1) {
			// Counts member associations whose member appears in DMH_BATCH_JOB and whose
			// related_id_2 is 0.
			String sql =
			    "SELECT COUNT(*) " +
			    "FROM $(SCHEMA).DMH_APPL_CMPNT app, $(SCHEMA).DMH_BATCH_JOB job " +
			    "WHERE app.application_id = ? AND " +
			    "app.cmpnt_type_id = ? AND " +
			    "app.related_id_1 = job.member_id AND " +
			    "app.related_id_2 = 0";
		   
			this.batchJobCount = DmhDatabase.executeReusableQueryForSingleInt(
				sql,
				new Object[] { new Integer(getKey().getId1()), new Integer(DmhComponentType.ID_MEMBER) } );
		}
		return batchJobCount;
	}
    
    public String getDeleteConfirmationText(String name) {
        return DmhMessageText.getText("componentApplication_confirmdelete", name);
    }
    
    // Handle tabbed content rendering.
    public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
        // The search toolbar is drawn for every tab except the two metrics tabs.
        int tab = tabbedContent.getSelectedTabId();
        // Render Search Criteria toolbar.
		if ( 
                tab != TAB_METRICS_DETAILS
             && tab != TAB_METRICS_OVERVIEW 
           ) {
            DmhViewSearchForm searchForm = new DmhViewSearchForm();
            searchForm.setAttachedToTable(true);
            searchForm.setShowTopBorder(false);
            searchForm.setShowAnnotationTextCriteria(true);
            searchForm.render(dmhRequest, out);
        }
        boolean showTotals = false;
        if ( dmhRequest.getUrlParameterInt("site") > 0 ) {
            showTotals = true;
        } else if ( dmhRequest.getUrlParameterString("iText").length() > 0 ) {
            showTotals = true;
        } else if ( dmhRequest.getUrlParameterString("annots").length() > 0 ) {
            showTotals = true;
        }
        showTotals = false;
        // The distributed and web services tabs both use renderDistributedCounts and differ only
        // in the count view name; the metrics tabs use the inherited renderers.
        if ( tab == TAB_COMMON ) {
            out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td width=\"1\">");
            DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);
            counts.renderCommon( out, showTotals );
            out.println("</td></tr></table>");
        } else if ( tab == TAB_MVS ) {
            out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td>");
            DmhViewComponentCounts counts = new DmhViewComponentCounts(dmhRequest);
            counts.renderMVSAssets( out, showTotals );
            out.println("</td></tr></table>");
        } else if ( tab == TAB_DISTRIBUTED ) {
            out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td>");
            out.println("<div style=\"margin-top: -28px;\">");
            renderDistributedCounts("ExploreDistAssets", out, showTotals);
            out.println("</div>");
            out.println("</td></tr></table>");
        } else if ( tab == TAB_WEBSERVICES ) {
            out.println("<table class=\"table_border\" cellspacing=\"0\" cellpadding=\"8\" border=\"0\" width=\"100%\"><tr><td>");
            out.println("<div style=\"margin-top: -28px;\">");
            renderDistributedCounts("WebServices", out, showTotals);
            out.println("</div>");
            out.println("</td></tr></table>");
        } else if ( tab == TAB_METRICS_OVERVIEW ) {
		    renderMetricsOverview( out );
        } else if ( tab == TAB_METRICS_DETAILS ) {
		    renderMetricsDetails( out );
        }
    }
    
    // Render application-specific details pages content.
	public void renderDetails(PrintWriter out) {
		// Puts this application into the request scope first, so the lists and counts rendered
		// below are filtered to it.
		dmhRequest.getScope().setApplication( this );
		
		int adRmCmpnt = dmhRequest.getUrlParameterInt("adRmCmpnt");
		switch (adRmCmpnt) {
			case ASSIGN_COMPONENT:
				// 1 => add assets
				dmhRequest.getScope().setApplicationXOR( true );
				renderAddRemoveDetailsDetails(out, adRmCmpnt, dmhRequest.getUrlParameterInt("adRmCmpntType"),"componentApplication_add_asset");
				break;
			case REMOVE_COMPONENT: {
				// 2 => remove assets
		        DmhScope scope = dmhRequest.getScope();
				scope.setApplicationXOR( false );
				scope.setApplicationNodeOnly( true );
				renderAddRemoveDetailsDetails(out, adRmCmpnt, dmhRequest.getUrlParameterInt("adRmCmpntType"),"componentApplication_remove_asset");
				break;
			}
			// Any adRmCmpnt that is not 1 or 2 shows the tabbed counts page.
			default: {
		        DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		        DmhURL url = tabbedContent.getBaseURL();
		        // The pg parameter is dropped from the tab URLs, so switching tabs does not carry
		        // over a page number.
		        url.removeQueryItem("pg");
		        tabbedContent.add(
		            TAB_COMMON, DmhMessageText.getText("componentApplication_tab_common"));
		        tabbedContent.add(
		            TAB_MVS, DmhMessageText.getText("componentApplication_tab_mvs"));
                // The distributed tab is added only when the asset locator is installed.
                if ( DmhRequest.isAssetLocatorInstalled() ) {
		            tabbedContent.add(
		                TAB_DISTRIBUTED, DmhMessageText.getText("componentApplication_tab_distributed"));
                }
		        tabbedContent.add(
	                TAB_WEBSERVICES, DmhMessageText.getText("componentApplication_tab_webservices"));
        		tabbedContent.add(
        		    TAB_METRICS_OVERVIEW, DmhMessageText.getText("component_tab_metrics_overview"));
		        tabbedContent.add(
		            TAB_METRICS_DETAILS, DmhMessageText.getText("component_tab_metrics_details"));
		        tabbedContent.render(out);
	        }
		}
	}
	
	// Retrieve components related to applications which have their own definitions.
	public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {
		DmhComponent[] cmpts = null;
		if (relationshipName.equalsIgnoreCase("Program")) {
				cmpts = getPrograms();
		} else if (relationshipName.equalsIgnoreCase("File")) {
				cmpts = getOwnedComponents(DmhComponentType.ID_MEMBER);
		} else if (relationshipName.equalsIgnoreCase("CicsTransaction")) {
				cmpts = getOwnedComponents(DmhComponentType.ID_CICS_TRANSACTION);
		} else if (relationshipName.equalsIgnoreCase("ImsTransaction")) {
				cmpts = getOwnedComponents(DmhComponentType.ID_IMS_TRANSACTION);
		} else if (relationshipName.equalsIgnoreCase("Db2Table")) {
				cmpts = getOwnedComponents(DmhComponentType.ID_DB2_TABLE);
		} else if (relationshipName.equalsIgnoreCase("DataSet")) {
				cmpts = getOwnedComponents(DmhComponentType.ID_DATA_SET);
		}
		return cmpts;
	}
	
	/**
	 * Retrieves associated programs.
	 */
	private DmhComponent[] getPrograms() {

		String sql =
				"SELECT comp_unit_id " +
				"FROM $(SCHEMA).DMH_COMPILE_UNIT, $(SCHEMA).DMH_APPL_CMPNT " +
				"WHERE application_id = ? AND cmpnt_type_id = ? AND " +
				"comp_unit_id = related_id_1 "; 
		List components = new ArrayList();
		
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(
				sql, 
				new Object[] { new Integer(this.getKey().getId()), new Integer(DmhComponentType.ID_MEMBER) } );

			while (rs.next()) {
				int id1 = rs.getInt("comp_unit_id");
				DmhComponent cmpnt = new DmhComponentProgram(dmhRequest, id1);
				components.add(cmpnt);				
			}
		} finally {
			if (rs != null) rs.close();
		}

		// No matching rows gives an empty array, not null.
		return (DmhComponent[]) components.toArray(new DmhComponent[components.size()]);
	}

	/**
	 * Builds one component per association row of the given type from related_id_1 and
	 * related_id_2; for example a data set row (42, 0) becomes makeComponent(ID_DATA_SET, 42, 0).
	 */
	public DmhComponent[] getOwnedComponents(int componentTypeId) {

		String sql =
				"SELECT RELATED_ID_1, RELATED_ID_2 " +
				"FROM $(SCHEMA).DMH_APPL_CMPNT  " +
				"WHERE application_id = ? AND cmpnt_type_id = ? "; 
		List components = new ArrayList();
		
		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeReusableQuery(
				sql, 
				new Object[] { new Integer(this.getKey().getId()), new Integer(componentTypeId) } );

			while (rs.next()) {
				int id1 = rs.getInt("related_id_1");
				int id2 = rs.getInt("related_id_2");
				DmhComponent cmpnt = DmhModel.makeComponent(componentTypeId, id1, id2);
				components.add(cmpnt);				
			}
		} finally {
			// The result set is closed even when building a component throws.
			if (rs != null) rs.close();
		}

		return (DmhComponent[]) components.toArray(new DmhComponent[components.size()]);
	}
}
