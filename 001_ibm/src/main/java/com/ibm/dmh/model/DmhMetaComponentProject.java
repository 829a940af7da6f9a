package com.ibm.dmh.model;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.wizard.ia.DmhIAWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.sql.SQLException;

public class DmhMetaComponentProject extends DmhMetaComponent implements DmhViewIPagable
{
	static final String                copyright = "Licensed Material - Property of Acme\n5655-D92\n(C) Copyright Acme Corp. 2000, 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	private static final String KEY            = " proj.project_id ";

	// Project type ID values
	// Range values
	public static final int             TYPE_RANGE           = 999;
	
	// Unknown project type
	public static final int             TYPE_UNKNOWN         = 0;
	
	// Impact Analysis Project type
	public static final int             TYPE_IMPACT          = 1000;
	/**
	 * Each family spans start..start+TYPE_RANGE, so END always equals START + 999.
	 */
	public static final int             TYPE_IMPACT_START    = 1000;   // type value minimum
	public static final int             TYPE_IMPACT_END      = 1999;   // type value maximum
	public static final int             TYPE_IMPACT_GENERIC  = 1100;   // Generic IA project type

	// Connect Project Types
	public static final int             TYPE_TRANSFORM_START = 2000;   // type value minimum
	public static final int             TYPE_TRANSFORM_END   = 2999;   // type value maximum
	public static final int             TYPE_TRANSFORM_ECI   = 2000;
	public static final int             TYPE_TRANSFORM_EPI   = 2001;
	public static final int             TYPE_TRANSFORM_IMS   = 2002;

	/**
	 * $(SCHEMA) and $(KEY) are placeholders substituted before execution. The aliases proj_name,
	 * pt_desc and proj_desc are the names RowRenderer reads.
	 */
	private static final String   LIST_ROW_QUERY	= "SELECT  " +
														  " proj.project_id " + 
														  ", proj.name as proj_name " +
														  ", proj.create_user_id " +
										  				  ", pt.description as pt_desc " +
														  ", proj.description as proj_desc " + 
														  ", proj.project_type_id " +
														"FROM $(SCHEMA).dmh_change_project proj " +
															", $(SCHEMA).dmh_project_type pt " +
														"WHERE proj.project_id = $(KEY)" +
														" AND proj.project_type_id = pt.project_type_id ";  

	// Project Component Constructor
	public DmhMetaComponentProject( ) { super(getComponentType()); setAnnotatable(false); setAllowUserDefinedRelationships(true); }

 	// Define the type of component accessed by this object
   	public static DmhComponentType getComponentType() { return( DmhComponentType.PROJECT ); }  

	// Build a Summary Request where the component returned must be within the specified scope.  
	// Called by methods which request generic summaries restricted by scope (e.g. all applications
	// visible to you, all the sections with a specified site, etc.)
	public String buildcmpntBuildScopedSql(boolean countFlag, 
                                          DmhScope                scope     ,
                                          DmhSqlQuery             queryModifier)
	{
	  String qs = null;
	
	  // Handle the easy queries quickly - if possible return a stored count 
	  if ( countFlag &&
	       !needsAdvancedSearchPredicates() &&
	       (scope==null || !scope.isActive()) &&
	       queryModifier==null )
	  {
	    // Fast path for an unscoped, unmodified count. The stored instance total is read instead
	    // of counting project rows.
	    qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
	    qs = qs + this.getComponentType();
	    return(qs);
	  }
	
	  // Declare clause strings
	  StringBuffer qWhat    = new StringBuffer(128);
	  StringBuffer qFrom    = new StringBuffer(128);
	  StringBuffer qWhere   = new StringBuffer(256);
	  StringBuffer qOrder   = new StringBuffer(128);
	
	  // Create the query model and populate the main parts
	  DmhSqlQuery query = new DmhSqlQuery();
	  query.setCountRequested(countFlag);
	  query.setDistinctRequested(false);
	  // Only the first row is needed, so the query is hinted for one row.
	  query.setOptimizeFor1RowRequested(true);
	
	  // Drive the query from component instresh
	  qWhat.append(" proj.project_id ");
	  qFrom.append(" $(SCHEMA).dmh_change_project proj ");
	
	  // Process scope elements in turn                                             
	  if (scope != null)                                                                 
	  {                                
	    // Scope to an application (and optionally node)            
	    if (scope.getApplication() != null)                           
	    {                                                           
	      // Node-only scope matches members assigned directly to the application. The else branch
	      // also includes descendant applications through dmh_appl_closure.
	      if (scope.getApplicationNodeOnly())
	      {
	      	qFrom.append(" , ( select distinct a_ci.project_id from ");
	        qFrom.append("   $(SCHEMA).dmh_appl_cmpnt    a_ac   ");
	        qFrom.append(" , $(SCHEMA).dmh_change_impact a_ci   ");
	        qFrom.append(" where a_ac.application_id = ");
	        qFrom.append(scope.getApplication().getKey().toString());
	        qFrom.append(" and a_ac.cmpnt_type_id    = ");
	        qFrom.append(DmhComponentType.MEMBER);                            
	        qFrom.append(" and a_ci.cmpnt_type_id    = ");
	        qFrom.append(DmhComponentType.MEMBER);                            
	        qFrom.append(" and a_ac.related_id_1 = a_ci.related_id_1");
	        // Both derived tables use select distinct, so a project joins once however many of its
	        // members match.
	        qFrom.append(" ) as ap ");
	        qWhere.append("  and ap.project_id = proj.project_id ");
	      }
	      else
	      {
	      	qFrom.append(" , ( select distinct a_ci.project_id from ");
	        qFrom.append("   $(SCHEMA).dmh_appl_closure  apcl   ");
	        qFrom.append(" , $(SCHEMA).dmh_appl_cmpnt    a_ac   ");
	        qFrom.append(" , $(SCHEMA).dmh_change_impact a_ci   ");
	        qFrom.append(" where apcl.application_id = ");
	        qFrom.append(scope.getApplication().getKey().toString());
	        qFrom.append(" and apcl.descend_appl_id = a_ac.application_id");
	      	qFrom.append(" and a_ac.cmpnt_type_id = ");
	        qFrom.append(DmhComponentType.MEMBER);                          
	        qFrom.append(" and a_ci.cmpnt_type_id = ");
	        qFrom.append(DmhComponentType.MEMBER);                          
	        qFrom.append(" and a_ac.related_id_1 = a_ci.related_id_1");
	        qFrom.append(" ) as ap ");
	        qWhere.append("  and ap.project_id = proj.project_id ");
	      }	
	      
	    }                                                           
	                                                                
	    // Scope to a site                                          
	    if (scope.getSite() != null)                                  
	    {                                                           
	      // EXISTS keeps one row per project even when many impacted members sit at the site.
	      qWhere.append(" and exists                                      ");
	      qWhere.append("   (select ci.project_id                         ");
	      qWhere.append("      from $(SCHEMA).dmh_change_impact  ci       ");
	      qWhere.append("         , $(SCHEMA).dmh_member         mem      ");
	      qWhere.append("         , $(SCHEMA).dmh_library        lib      ");
	      qWhere.append("         , $(SCHEMA).dmh_site           site     ");
	      qWhere.append("     where proj.project_id   = ci.project_id     ");
	      qWhere.append("       and ci.cmpnt_type_id  = ");qWhere.append(DmhComponentType.MEMBER.getId());
	      qWhere.append("       and ci.related_id_1   = mem.member_id     ");
	      qWhere.append("       and mem.library_id    = lib.library_id    ");
	      qWhere.append("       and lib.site_id       = site.site_id      ");
	      qWhere.append("       and site.site_id      = ");qWhere.append(scope.getSite().getKey().toString());
	      qWhere.append("    ) ");
	    }
	    
	    if (scope.getProject() != null)
	    {
          // The project table expression goes to the front of the FROM list. Its trailing comma
          // separates it from proj.
          StringBuffer qProj = buildTableExpressionInIA(scope);
          qProj.append(", ");
	      qFrom.insert(0,qProj);
          // This join assumes the expression built above exposes the alias imp.
          qWhere.insert(0," AND imp.key1 = proj.project_id ");
	    }
	    
	    // Advanced search predicates are added only when a scope is given.
	    addAdvancedSearchPredicates(qWhat,qFrom,qWhere);
	                                                                
	    // Apply any search pattern                                 
	    if (scope.getPattern() != null)                               
	    {                       
	      // Every WHERE fragment here begins with "and", so the fragments can be appended in any
	      // order.
	      qWhere.append(DmhModel.createWhereClause(scope.getPattern(),"and","proj.name"));
	    } 
	    
	    // Add owner phrase - if one was specified (quotes escaped for the SQL literal)
	    if (scope.getUser() != null)
        {
          // Single quotes are doubled for the SQL literal. For example, a'b becomes a''b.
          qWhere.append(" and CREATE_USER_ID = '"+scope.getUser().replace("'", "''")+"' ");
        }
	    
	    
	    // Add Project Type ID phrase - if one was specified
	    if (scope.getProjectTypeId()!= 0)
        {
          qWhere.append(" and proj.project_type_id >= "+scope.getProjectTypeId()+" ");
          // The type filter covers a block of TYPE_RANGE+1 ids from the given start. For example,
          // 1000 selects 1000..1999, the impact range, and 2000 selects 2000..2999, the transform
          // range.
          int endRange = scope.getProjectTypeId()+TYPE_RANGE;
          qWhere.append(" and proj.project_type_id <= "+endRange+" ");
        }
	    
	    
	  }                                                                 
	                                
	  // Process Sort Order
	  if (!countFlag)
	  {                 
	    // If distinct, add sort-by element to select-list
	    if ( queryModifier != null && queryModifier.isDistinctRequested())
	    {
	      // With DISTINCT, the sort column must also appear in the select list.
	      qWhat.append(", proj.name");
	    }
	    // Count queries are never sorted.
	    qOrder.append(" proj.name ");
	  }                                                                 
	
	  // Return SQL to caller
	  query.setClauses(qWhat, qFrom, qWhere, qOrder);
	  // The caller's modifier is applied after the clauses are set, so it acts on the full query.
	  query.modifyUsing(queryModifier);
	  StringBuffer sql = query.generateSQL();
	  return( sql.toString() );
	}  

	boolean needsAdvancedSearchPredicates()
    {
      boolean changed = false;
      // Delegates to the superclass and adds no condition of its own.
      changed = super.needsAdvancedSearchPredicates();
      return(changed);
    }
	
	void addAdvancedSearchPredicates(StringBuffer qWhat,
                                     StringBuffer qFrom,
                                     StringBuffer qWhere)
	{
	  // proj.project_id is the key column the advanced predicates join on.
	  super.addAdvancedSearchPredicates(qWhat,qFrom,qWhere,"proj.project_id",null,null,getComponentType());
	}
	
	 // requests a row query
  	public final String getListRowQuery(DmhRequest dmhRequest){ return( LIST_ROW_QUERY ); }

 	
  	// Allow user to delete all my projects in one single action
  	public void deleteAllUserProjectComponents(DmhRequest dmhRequest ,String userKey)
    {
  	  // user ids are compared in uppercase
  	  userKey = userKey.toUpperCase();
  	  
  	  try
  	  {
  	    // pad to the 8 character column width, then escape quotes for the SQL literal
  	    String userIdPadded = (userKey + "        ").substring(0, 8).replace("'", "''");
  	    // do the deletion
  	    String delSql = "DELETE FROM " 
  	    	               + " $(SCHEMA).dmh_change_project proj "
  	    	               + "WHERE "
  	    	               + "  proj.create_user_id = '" + userIdPadded + "' ";
  	    DmhDatabase.executeUpdate(delSql);
  	    DmhDatabase.commit();
  	  }
  	  catch (DmhException e)
        {
  		    // Errors are rolled back and reported, but never rethrown to the caller.
  		    DmhDatabase.rollback(); 
  		    if (e.getSourceException() instanceof SQLException) 
  		    {            
  		      // Display the database error
   		      SQLException sqlExc = (SQLException) e.getSourceException();
  		      int sqlCode = sqlExc.getErrorCode();
  		      String sqlState = sqlExc.getSQLState();
  		      System.out.println("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
  		    }
        }
  	  
    }

  	public String[] getTableRowHeaderData(DmhRequest dmhRequest)
    {
	  // There are five headers, in the order the RowRenderer fills its five cells: name, owner,
	  // action, type, description.
	  String[] h = new String[5];
	  int i = 0;
	  h[i++] = getType().getDescription(dmhRequest);
 	  h[i++] =  DmhMessageText.getText("metaComponent_owner");
	  h[i++] = DmhMessageText.getText("metaComponent_action");
 	  h[i++] =  DmhMessageText.getText("metaComponent_type");
	  h[i++] = DmhMessageText.getText("metaComponent_description");
	  return( h );
    }

  	
	
	class RowRenderer extends DmhTableRowRenderer
    {
	  
	    RowRenderer(DmhTable table)
	    {
	      super(table);
	    }

	    public Object[] getData(DmhResultSet rs) throws DmhException 
	    {
	      // The size and order of this array must match getTableRowHeaderData.
	      String[] data = new String[5];
	      int i = 0;
	      // Built with the request of the enclosing meta component.
	      DmhComponentProject p = new DmhComponentProject(DmhMetaComponentProject.this.dmhRequest,rs.getString("project_id"),rs.getString("proj_name"));
	      int projTypeId = rs.getInt("project_type_id");
	      p.setProjectTypeId(projTypeId);
	      data[i++] = p.getDetailsLink();
	      // Trimmed because the stored user id is padded to the column width.
	      String createUser = rs.getString("create_user_id").trim();
	      p.setCreateUser(createUser);
	      // The trailing &nbsp; keeps an empty cell rendered.
	      data[i++] = createUser + "&nbsp;";
	      if (p.isDeleteAvailable() ) 
	      {
	    	  data[i++] = p.getSummaryActionLinks();
	      }
	      else
	      {
	       	data[i++] = "&nbsp;";
	      }
	      // Both the numeric type and the joined type description are handed over to produce the
	      // label.
	      String ptDescription = p.getProjectTypeDescription(projTypeId,rs.getString("pt_desc"));
	      data[i++] = ptDescription;
	      // The description is escaped before it is placed into HTML.
	      data[i++] = p.convertHTMLSpecialCharacters( rs.getString("proj_desc")) + "&nbsp;";
 	      return( data );
	    }
    }

	public DmhTableRowRenderer getRowRenderer(DmhTable table)	{ return(new RowRenderer(table)); }   

	public static String getCreateImpactUrl(DmhRequest dmhRequest)
	{
		  // Get an Impact Analysis Project Wizard URL
	      return(DmhIAWizard.getCreateNewIAURL());
	}
	
	public static String getViewAllProjectsUrl(DmhRequest dmhRequest)
	{
	  // Get a query servlet URL that will return all visible projects
	  String linkData = "DmhAlQueryServlet?SQL=ListView&Name=" + AssetType.PROJECT.getName();
      linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
	  return(linkData);
	}
	
	public static String getViewMyProjectsUrl(DmhRequest dmhRequest)
	{
	  // Get a query servlet URL that will return the projects created by the current user
	  String linkData = "DmhAlQueryServlet?SQL=ListView&Name=" + AssetType.PROJECT.getName();
	  linkData = linkData+"&ShowAdv=Y&IgnoreCase=Y&SearchProps=CreateUser&SearchVals=1";
      linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
	  return(linkData);
	}
	
	public static String getViewTypeProjectsUrl(DmhRequest dmhRequest, int pTypeId)
	{
      // Get a Summary URL for the current scope for the Project component
      String s = getSummaryUrl(dmhRequest,dmhRequest.getScope(),DmhComponentType.PROJECT);
      // getProjectTypeIdFromParameters reads pType back when actions are built.
      s = s + "&pType=" + pTypeId;	  
	  return(s);
	}
	
	public static String getViewConnectProjectsUrl(DmhRequest dmhRequest)
	{
	  // Get a summary panel URL that will return all visible (ECI) Connect Projects
	  return(DmhMetaComponentProject.getViewTypeProjectsUrl(dmhRequest,DmhMetaComponentProject.TYPE_TRANSFORM_ECI));
	}
	
	public static String getViewImpactProjectsUrl(DmhRequest dmhRequest)
	{
	  // Get a summary panel URL that will return all visible Impact Projects
	  return(DmhMetaComponentProject.getViewTypeProjectsUrl(dmhRequest,DmhMetaComponentProject.TYPE_IMPACT));
	}
	
	
	int getProjectTypeIdFromParameters(DmhRequest dmhRequest)
	{
	  // If type URL parameter present convert it to integer
      int iType = 0;
      // A missing or non-numeric pType yields 0, which means no type filter.
      String pType = dmhRequest.getParameter("pType");
      if (pType != null)
      { 
        try {
          iType = Integer.parseInt(pType);
        } catch (NumberFormatException ignore){;}
      }
      return( iType );
	}
	
	
	public String[] getActions(DmhRequest dmhRequest)
	{
	  String[] actions = new String[6];
	  int i = 0;
	  // Make sure owner has been set in scope
	  dmhRequest.getScope().setUserFromRequest();
	
	  actions[i++] = getAllUserProjDeleteLink(dmhRequest);
	  actions[i++] = DmhView.makeLink(dmhRequest, getViewAllProjectsUrl(dmhRequest)    , DmhMessageText.getText("metaComponent_viewallprojects"));
	  actions[i++] = DmhView.makeLink(dmhRequest, getViewMyProjectsUrl(dmhRequest)    , DmhMessageText.getText("metaComponent_viewmyprojects"));
	  // The type filter from the URL is stored in scope after the action links are built.
	  dmhRequest.getScope().setProjectTypeId(getProjectTypeIdFromParameters(dmhRequest));
	  return(actions);
	}
	
	// Allow deleting all my projects in a single action
	public String getAllUserProjDeleteLink(DmhRequest dmhRequest)
	{ 
	  String text = DmhMessageText.getText("metaComponent_deletemyprojects");
	  String s = getAllUserProjDeleteUrl(dmhRequest);
	  // A null or blank URL produces an empty string instead of a link.
	  if (s==null) s = "";
	  if (!s.trim().equals(""))
	  {
		  s = "<a href="+s+
		  "  onClick=\"return confirm('" + DmhMessageText.getText("metaComponent_confirmallprojdelete",dmhRequest.getUserId().toUpperCase()) + "')\">" +
		  text +
		  "</a>" ;
	  }
	  return(s);
	}
	
    public String getAllUserProjDeleteUrl(DmhRequest dmhRequest) 
    {
   	  // The user id is uppercased here, just as deleteAllUserProjectComponents does with its key.
   	  return(dmhRequest.getDmhUrlBean().modifyUrlParm("","delAllUserProj=",dmhRequest.getUserId().toUpperCase()));
    }

    public static String getKeySqlPhrase(String key) 
    {
      return( " proj.project_id =" + key );
    }
	
    public static boolean isInProjectContext(DmhRequest dmhRequest)
    {
      int projId = getProjectContextId(dmhRequest);
      // A project id of 0 means the request has no project context.
      return( projId!=0 );
    }

    public static int getProjectContextId(DmhRequest dmhRequest)
    {
      return( dmhRequest.getUrlParameterInt("projCtx") );
    }

    static String getProjectContextForLink(DmhRequest          dmhRequest,
                                           DmhComponentType    type       , 
                                           DmhComponentKey     key)
    {
      String result = "";
      // If the user is in project context append the project info to the url
      if (isInProjectContext(dmhRequest))
      {
        // An empty base is passed, so the result is only the "&projCtx=<id>" fragment.
        result = addProjectContextParameter(dmhRequest,"");
      }
      return(result);
    }
    
	public static DmhComponentProject getProjectContext(DmhRequest dmhRequest)
	{
	  DmhComponentProject compProj = null;
	  int projId = getProjectContextId(dmhRequest);
	  if (projId != 0)
	  {
	    // Returns null when no project context is set.
	    compProj = new DmhComponentProject (dmhRequest, projId);
	  }
	  return(compProj);
	}
		
    public static String addProjectContextParameter(DmhRequest dmhRequest, String url)
    {
        int projId = getProjectContextId(dmhRequest);
        // only append the parameter when a project id is set
        if ((projId != 0) && (url != null)) {
	       url = url + "&projCtx=" + projId;
        }
        return(url);
     }

    public boolean isActionColumnVisible(DmhRequest request)
    {
      return(true);
    }
	
    public void addComponentListAttributes(DmhViewComponentList cl)
    {
      cl.setColumnWrapped(1, true);                                                      
      cl.setColumnWrapped(3, true);                                                      
      cl.setColumnWrapped(4, true);                                                      
      cl.setColumnWrapped(5, true);                                                      
    }

    public static int create(int    projectTypeId, 
                             String name     ,
                             String description  ) 
    {
      String sql       = null;
      int    projectId = 0;

      try
      {
        // Replace possible NULL strings
        if (name == null)        {name        = "";}  
        if (description == null) {description = "";}
 
        sql = "SELECT max(project_id)+1 FROM $(SCHEMA).dmh_change_project";
        projectId = DmhDatabase.querySingleInt(sql);
        // An empty table or a non-positive result gives id 1, because Math.max raises any value
        // below 1 to 1. The new id is read here and used as the key of the row inserted below.
        projectId = Math.max(projectId,1);
        
        Object[] parms = new Object[] 
        {    new Integer(projectId),
             new Integer(projectTypeId),
             name, 
             description };
        // CURRENT TIMESTAMP and USER are filled in by the database. The four ? markers take the
        // parms entries in order: id, type id, name, description.
        sql = "INSERT INTO $(SCHEMA).dmh_change_project (PROJECT_ID, PROJECT_TYPE_ID, CREATE_TIMESTAMP, CREATE_USER_ID, UPDATE_TIMESTAMP, UPDATE_USER_ID, NAME, DESCRIPTION) " +
              "VALUES(?, ?, CURRENT TIMESTAMP, USER, CURRENT TIMESTAMP, USER, ?, ?)";

        // Create the container
        DmhDatabase.executeReusableUpdate(sql, parms);
        DmhDatabase.commit();
      }
      catch (DmhException e)
      {
        DmhDatabase.rollback(); 
        projectId = 0;
        if (e.getSourceException() instanceof SQLException) 
        {            
          // Log the database error
          SQLException sqlExc = (SQLException) e.getSourceException();
          int sqlCode = sqlExc.getErrorCode();
          String sqlState = sqlExc.getSQLState();
          DmhLog.writeAlways("Creating container.  SQL=" + sql);
          DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState,e);
        }
      }
      // Failures are rolled back and logged, not thrown. The caller gets 0 when the project was not
      // created.
      return(projectId);
    }
    
    // Get a URL that will execute a Query Servlet to summarize this type in the current scope
    public String getSummaryUrl(DmhRequest dmhRequest, DmhScope scope) 
    {
      // Build the query servlet request URL that will list components of the specified type
      String linkData = "DmhAlQueryServlet?SQL=ListView&Name="+this.getType().getName();
         
      // Apply any search pattern                                 
      if ( (scope != null) && !StringUtils.isEmpty(scope.getPattern()) )                               
      {                                                             
        linkData = linkData + "&S=";linkData = linkData + scope.getPattern();
      } 
      linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
      return(linkData);
    } 
    
    public String getSummaryUrlInCountContext(DmhRequest dmhRequest, 
    		DmhScope scope, boolean includeCase) 
    {
      // Build the query servlet request URL that will list components of the specified type
      String linkData = "DmhAlQueryServlet?SQL=ListView&Name="+this.getType().getName();

      // If the user is in project context create a modified project scope
      if (isInProjectContext(dmhRequest))	
      {	
    	linkData = addProjectContextParameter(dmhRequest,linkData);	
    	int projId = getProjectContextId(dmhRequest);	
 	    // Create a modified scope from the passed parameter 	
    	DmhScope oldScope = scope;	
        // The old scope is copied through its string form, so the caller's scope stays unchanged
        // while the project is added.
        scope = new DmhScope(dmhRequest);	
        if (oldScope != null) 	
        {	
      	  scope.setFromString(oldScope.toString());	
        }	
        scope.setProject(String.valueOf(projId));	
        // The copied scope always ends up with a non-empty pattern.
        if (StringUtils.isEmpty(scope.getPattern())) 	
        { 	
          scope.setPattern("*");	
        }	
      }
      
      // If "The Case" was enabled, retain the setting
      if (includeCase)
      {
        String theCase = dmhRequest.getUrlParameterString("theCase");
        if (theCase.equalsIgnoreCase("on"))
        {
          linkData += "&theCase=on";
        }
      }
      
      String[][]advSearch = null;
      if ( advSearch != null )
      {
    	linkData += "&adv=yes";
        for (int i=0; i < advSearch.length; i++)
        {
          linkData += "&"+advSearch[i][0] + "="; 
       	  linkData += advSearch[i][1];
        }
      }
      
      linkData = dmhRequest.getDmhUrlBean().renderServletUrlWithScope(linkData,scope);
      return(linkData);
    }       
    
}
