/*
 * Describes program (compile unit) components for list and summary pages. buildcmpntBuildScopedSql
 * turns the request's scope, the advanced-search URL parameter "ptype" and an optional query
 * modifier into SQL that selects compile unit ids or a count. getListRowQuery then fetches the
 * display columns for each id. getTableRowHeaderData and the inner RowRenderer build parallel
 * arrays, both sized by getNumberOfSummaryColumns and filled in the same column order, so the two
 * must change together. Static helpers read a "CUID" prefix from the current request's scope
 * filter, and the summary-tab methods map tab ids to labels and renderers.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;

public class DmhMetaComponentProgram extends DmhMetaComponentMember
    implements DmhViewIPagable
{

  static final String copyright =
          "Licensed Material - Property of Example Corp\n" +
          "5655-D92\n" +
          "(C) Copyright Example Corp. 2000, 2001\n" +
          "The source code for this program is not published or otherwise\n" +
          "divested of its trade secrets, irrespective of what has been\n" +
          "deposited with the U.S. Copyright Office.";

  // -- Key --------------------------------------------------------------
  //     comp_unit_id
  // ---------------------------------------------------------------------
  private static final String KEY = " cu.comp_unit_id ";


  // Constants used for url parameter searching
  public static final int URLPARM_ANY			  = 0;
  /**
   * Values of the "ptype" URL parameter read in addAdvancedSearchPredicates. Values 1 to 3 join
   * the CICS attribute, and 4 to 6 join the IMS/DL-I attributes. The NO_IO and IO variants also
   * require the absence or presence of terminal I/O. Any value above 0 switches on the
   * advanced-search path in needsAdvancedSearchPredicates.
   */
  public static final int URLPARM_CICS			  = 1;
  public static final int URLPARM_CICS_NO_IO	  = 2;
  public static final int URLPARM_CICS_IO		  = 3;
  public static final int URLPARM_IMS			  = 4;
  public static final int URLPARM_IMS_NO_IO		  = 5;
  public static final int URLPARM_IMS_IO		  = 6;

  // Each component type knows what summary tabs that it supports.
  // Each tab is identified by an integer id.
  public static final int TAB_OVERVIEW    = 1;
  /**
   * Tab ids are the keys of getSummaryTabs and are dispatched in renderSummaryTabContent.
   * getEBusinessSummaryUrl writes the literal "3", so TAB_EBUSINESS must keep that value.
   */
  public static final int TAB_STATISTICS  = 2;
  public static final int TAB_EBUSINESS   = 3;

  // Number of summary columns without the selection column
  private static final int SUMMARY_COLUMNS = 7;

  // ---------------------------------------------------------------------
  // Constructor
  // ---------------------------------------------------------------------
  public DmhMetaComponentProgram()
  {
    // Registers this object as the PROGRAM type through the static getComponentType, and allows
    // relationships the user defines.
    setType( getComponentType() );
    setAllowUserDefinedRelationships( true );
  }


  // ---------------------------------------------------------------------
  // Get the ComponentType for this object.
  // ---------------------------------------------------------------------
  static public DmhComponentType getComponentType()
  {
    // Static, so the link and URL helpers below can name the program type without an instance.
    return DmhComponentType.PROGRAM;
  }


  // ---------------------------------------------------------------------
  // Builds SQL depending on the scope and filter setting.
  // ---------------------------------------------------------------------
  public String buildcmpntBuildScopedSql(
    boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier )
  {

    // countFlag => true - counts the number of rows (that satisfy the predicate)

    // scope => application, site, project and pattern restrictions

    // queryModifier is a DmhSqlQuery containing modifying clauses
    //			that are added to the query

    // An unrestricted count is read from the summary information
    // kept for each component type; otherwise the complete select is built.
    String qs = null;

    // The shortcut applies only to an unfiltered count: no advanced search, a null or inactive
    // scope, and no modifier. Only then can the precomputed instance count in dmh_cmpnt_type stand
    // in for a count over dmh_compile_unit.
    if( countFlag &&
	!needsAdvancedSearchPredicates() && 
        (scope == null || ( !scope.isActive() )   ) &&
        queryModifier == null )
    {
      // =>  Make a generic query
      qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type "+
		 "where cmpnt_type_id = ";

      // The component type object is concatenated, so its string form becomes the right-hand side
      // of the cmpnt_type_id predicate.
      qs = qs + getComponentType();

      return qs;
    }
    else
    {

    // The four buffers are joined at the end as "SELECT what FROM from WHERE 1=1 where order". The
    // constant 1=1 lets every where fragment begin with " and", whatever set of fragments is
    // present.
    StringBuffer qWhat = new StringBuffer(128);
    StringBuffer qFrom = new StringBuffer(128);
    StringBuffer qWhere = new StringBuffer(256);
    StringBuffer qOrder = new StringBuffer(128);

    if (countFlag)
      qWhat.append( " count(*) " );
    else
      qWhat.append(" cu.comp_unit_id ");

      // Other tables and derived tables are inserted in front of this one with insert(0, ...) and
      // end in ", ". That keeps the FROM list well formed with cu as the last base item.
      qFrom.append (" $(SCHEMA).dmh_compile_unit cu ");

    if (scope != null)
    {

      //
      // Add predicate if we have an application.
      //
      if (scope.getApplication() != null)
      {
        StringBuffer qApp = new StringBuffer(255);

        // If we are in the Application narrow scope,
        // just concentrate on the local application node
        if (scope.getApplicationNodeOnly())
        {
          // In the narrow scope only the chosen application node counts. Its component rows of
          // MEMBER type are joined straight to the compile unit's member.
          qFrom.insert(0, " $(SCHEMA).dmh_appl_cmpnt a_ac ,  ");

          qApp.append(" and a_ac.application_id = ");
          qApp.append(scope.getApplication().getKey().toString());
          qApp.append(" and a_ac.cmpnt_type_id  = ");
          qApp.append(DmhComponentType.MEMBER);
          qApp.append(" and a_ac.related_id_1   = cu.member_id ");

          // Inserted at the front of the where clause, so it comes before any site or pattern
          // predicates added later.
          qWhere.insert(0, qApp);
        }
        else
        {
          // Derived table tmpapcl holds the member ids linked to the chosen application or to any
          // descendant found through dmh_appl_closure. DISTINCT stops a member that belongs to
          // several descendants from repeating compile unit rows.
          qApp.append(" (select distinct ac.related_id_1 as member_id ");

          // Make up predicate phrase
          // All components associated with this Application Node OR at a lower
          // level/descend in the Application Tree.
          qApp.append("  from $(SCHEMA).dmh_appl_closure apcl ");
          qApp.append(     "     , $(SCHEMA).dmh_appl_cmpnt   ac   ");
          qApp.append(" where apcl.application_id = ");
          qApp.append(scope.getApplication().getKey().toString());
          qApp.append("   and apcl.descend_appl_id = ac.application_id ");
          qApp.append("   and ac.cmpnt_type_id = ");
          qApp.append( DmhComponentType.MEMBER );
          qApp.append(" ) as tmpapcl, ");

          qFrom.insert(0, qApp);
          qWhere.append(" and tmpapcl.member_id = cu.member_id ");
        }
      }

      // A correlated EXISTS keeps only compile units whose member sits in a library of the scope's
      // site. It filters without adding rows to the count.
      if ( scope.getSite()!= null )
      {
        qWhere.append(" and exists                                ");
        qWhere.append("   (select mem.member_id                   ");
        qWhere.append("       from $(SCHEMA).dmh_library lib      ");
        qWhere.append("          , $(SCHEMA).dmh_member  mem      ");
        qWhere.append("     where cu.member_id   = mem.member_id  ");
        qWhere.append("       and mem.library_id = lib.library_id ");
        qWhere.append("       and lib.site_id    = ");
        qWhere.append(scope.getSite().getKey().toString());
        qWhere.append(" ) ");
      }

      if (scope.getProject() != null)
      {
        StringBuffer qProj = new StringBuffer(255);

        qProj.append(" ( select distinct ");
        qProj.append( "    ci.related_id_1 as key1");
        qProj.append( "   FROM $(SCHEMA).dmh_change_impact ci ");
        // cf is joined only for the S filter, and the condition at the S branch below must stay
        // the same, or cf would be unjoined or unused.
        if (scope.hasFilterItem( "S" ))
          qProj.append( "    , $(SCHEMA).dmh_change_focus  cf ");
        qProj.append( "   WHERE ci.project_id = ");
        qProj.append( scope.getProject().getKey().toString() );
        qProj.append( "     and ci.cmpnt_type_id = ");
        qProj.append ( DmhComponentType.PROGRAM.getId() );

        if (scope.hasFilterItem( "INSCOPE" ))
            qProj.append( "   and ci.in_scope_flag <> 'F' " );
        else if (scope.hasFilterItem( "OUTSCOPE" ))
            qProj.append( "   and ci.in_scope_flag = 'F' " );

        if (scope.hasFilterItem( "S" ))
        {
          qProj.append( "     and ci.direct_impact > 0 " );
          qProj.append( "     and ci.project_id    = cf.project_id " );
          qProj.append( "     and ci.related_id_1  = cf.related_id_1 " );
          qProj.append( "     and cf.confirm_flag = 'T'" ); // only confirmed focuses

          qProj.append( "     and (cf.cmpnt_type_id in (" ).append(
                        DmhComponentType.ID_DATA_ELEMENT ).append(", "
                        ).append( DmhComponentType.ID_ENTRY_POINT
                        ).append(", " ).append(DmhComponentType.ID_STATEMENT
                        ).append("))" );
        }
        else if (scope.hasFilterItem( "D" ))
        {
          qProj.append( "     and ci.direct_impact > 0 " );
          qProj.append( "     and not exists (" );
          qProj.append( "       SELECT 1 FROM $(SCHEMA).dmh_change_focus cf WHERE ");
          qProj.append( "           ci.project_id = cf.project_id " );
          qProj.append( "       and ci.related_id_1 = cf.related_id_1 ");
          qProj.append( "       and cf.confirm_flag = 'T'" ); // only confirmed focuses

          qProj.append( "       and (cf.cmpnt_type_id in (" ).append(
                        DmhComponentType.ID_DATA_ELEMENT ).append(", "
                        ).append( DmhComponentType.ID_ENTRY_POINT
                        ).append(", " ).append(DmhComponentType.ID_STATEMENT
                        ).append("))" );

          qProj.append( "     )" );
        }
        else if (scope.hasFilterItem( "I" ))
        {
          qProj.append( "     and ci.direct_impact = 0 " );
          qProj.append( "     and not exists(" );
          qProj.append( "   SELECT ci1.related_id_1 " );
          qProj.append( "   FROM $(SCHEMA).dmh_change_impact ci1 " );
          qProj.append( "   WHERE ci1.project_id    = ci.project_id " );
          qProj.append( "     and ci1.cmpnt_type_id = ci.cmpnt_type_id " );
          qProj.append( "     and ci1.related_id_1  = ci.related_id_1 " );
          qProj.append( "     and ci1.related_id_2  = ci.related_id_2 " );
          qProj.append( "     and ci1.related_id_3  = ci.related_id_3 " );
          qProj.append( "     and ci1.direct_impact > 0 " );
          qProj.append( "     )");
        }

        qProj.append( " ) as imp, " );

        qFrom.insert( 0, qProj);
        // Ties the impact list to the outer compile unit. With project 7 and filter S, a program
        // appears only when its id is in imp's key1 column.
        qWhere.insert( 0, " and imp.key1 = cu.comp_unit_id " );
      }
    }

    // The advanced search appends dmh_file under the alias mem after cu and joins it by member id.
    // addAdvancedSearchPredicates relies on this alias for mem.file_id and mem.language_cd.
    if (needsAdvancedSearchPredicates())
    {
      qFrom.append(", $(SCHEMA).dmh_file mem ");
      qWhere.append(" and mem.file_id = cu.member_id ");
      addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
    }


    // The name pattern is matched against cu.comp_unit_name with a leading "and".
    if( scope!= null && (scope.getPattern() != null) )
      qWhere.append( DmhModel.createWhereClause(
                     scope.getPattern(), "and", "cu.comp_unit_name") );

    // The modifier's select columns and ordering are skipped for counts, because count(*) returns
    // a single row. Its from and where fragments still narrow the count.
    if( queryModifier != null)
    {
	if (!countFlag)
          qWhat.append( queryModifier.getWhat());
        qFrom.append( queryModifier.getFrom() );
        qWhere.append( queryModifier.getWhere() );
	if (!countFlag)
          qOrder.append( queryModifier.getOrder() );
    }

    if (!countFlag)
    {
      // The modifier's order text is placed directly before cu.comp_unit_name. Any terms it
      // supplies therefore need their own trailing comma, and comp_unit_name is always the last
      // sort key.
      qOrder.insert(0, " ORDER BY " );

      qOrder.append( " cu.comp_unit_name   " );
    }

    // Example: a count with only a site scope yields "SELECT count(*) FROM
    // $(SCHEMA).dmh_compile_unit cu WHERE 1=1 and exists (...)" with no ORDER BY.
    qWhat.insert( 0, "SELECT " ).append(" FROM ").append(qFrom);
    qWhat.append( " WHERE 1=1 ").append( qWhere );
    qWhat.append( qOrder );
 
    qs = qWhat.toString();

    }
    if (DmhLog.isEnabled)
      DmhLog.write( "PROGRAM query built: " + qs);

    return qs;
  }

 public final String getListRowQuery( DmhRequest dmhRequest )
  { 
          // Per-row query for a single compile unit, with the $(KEY) placeholder standing for one
          // id selected by the scoped query. RowRenderer.getData reads these columns by name, so a
          // renamed alias here breaks the renderer.
          return "SELECT   cu.comp_unit_name "
         + ", cu.comp_unit_id "
         + ", sit.http_ip_name "
         + ", lib.library_name "
         + ", mem.member_name "
         + ", sit.name as site_name "
         + ", sit.site_id "
         + ", lib.library_id "
         + ", mem.member_id "
         + ", cu.comp_unit_id "
         + ", mem.language_cd "
         + ", mem.member_type_cd "
         + ", mem.analysis_status_cd "
	 + "FROM   $(SCHEMA).dmh_compile_unit cu " 
         + ", $(SCHEMA).dmh_member mem "
         + ", $(SCHEMA).dmh_library lib "
         + ", $(SCHEMA).dmh_site sit "
         + "WHERE  cu.comp_unit_id = $(KEY) "
         + "and cu.member_id = mem.member_id "
         + "and mem.library_id = lib.library_id "
         + "and lib.site_id = sit.site_id ";
  }

  /**
   * Get the column headings for summary (quick report) table.
   */
  public String[] getTableRowHeaderData( DmhRequest dmhRequest )
  {
    // Entry i of this array heads data[i] in RowRenderer.getData. The selection heading, when
    // present, takes index 0 and shifts every other column by one.
    String[] h = new String[getNumberOfSummaryColumns()];

    int i = 0;

    if( getRenderSelection() )
      h[i++] = getSelectionHeading();

    h[i++] = getType().getDescription( dmhRequest );

    h[i++] = DmhMessageText.getText( "metaComponent_language" );

    h[i++] = DmhMessageText.getText( "metaComponent_analStatus" );

    h[i++] = DmhMessageText.getText( "metaComponent_action" );

    // The line-count column is headed by the number-of-records attribute. The renderer fills it
    // from getLineCountString.
    h[i++] = DmhComponentAttribute.NUMBER_OF_PROGRAM_RECORDS.
      getDescription();

    h[i++] = DmhMessageText.getText( "metaComponent_sourceLocation" );

    h[i++] = DmhComponentType.SITE.getDescription( dmhRequest );

    // The offset is 2 with a selection column and 1 without. In both cases it is the index just
    // after the component name column, and RowRenderer passes the same offset.
    h = addAnnotTextHeaders( dmhRequest, h, getRenderSelection()?2:1 );

    return h;
  }

  // Table cell renderer for program component summary (quick report)

  class RowRenderer
    extends DmhTableRowRenderer
  {

    // Constructor
    RowRenderer( DmhTable table )
    {
      super( table );
    }


    @Override
    public Object[] getData( DmhResultSet rs ) throws DmhException
    {

      // Same size and fill order as getTableRowHeaderData, so each value lands under its heading.
      String[] data = new String[DmhMetaComponentProgram.this.getNumberOfSummaryColumns()];

      int i = 0;

      // Program and member objects are rebuilt from the row only to produce links and status text.
      // The member is attached to the program before its links are requested.
      DmhComponentProgram prg =
	  new DmhComponentProgram(DmhMetaComponentProgram.this.dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name") );
      DmhComponentMember mem = 
	  new DmhComponentMember(DmhMetaComponentProgram.this.dmhRequest, rs.getInt("member_id"), rs.getString("member_name") );
      prg.setMember( mem );

      if( DmhMetaComponentProgram.this.getRenderSelection() )
	data[i++] = DmhMetaComponentProgram.this.getComponentCheckboxString( mem, null );

      data[i++] = prg.getDetailsLink();

      data[i++] = rs.getString( "language_cd" );

      data[i++] = mem.getMemberAnalysisStatusString();

      data[i++] = prg.getSummaryActionLinks();

      data[i++] = prg.getLineCountString();

      // The library and member together make up the source location whose details link fills the
      // source-location column.
      DmhComponentLibrary lib =
	  new DmhComponentLibrary( DmhMetaComponentProgram.this.dmhRequest, rs.getInt("library_id"), rs.getString( "library_name" ) );
      DmhSourceLocation src =
	  new DmhSourceLocation( DmhMetaComponentProgram.this.dmhRequest, lib, mem );
      data[i++] = src.getDetailsLink();

      // site_id is read as a string, unlike the integer library and member ids.
      DmhComponentSite s =
	  new DmhComponentSite(
	      DmhMetaComponentProgram.this.dmhRequest,
              rs.getString( "site_id" ),
              rs.getString( "site_name" ) );
      data[i++] = s.getDetailsLink();

      // Annotation cells are inserted at the same offset as the annotation headings, keeping the
      // columns aligned.
      data = DmhMetaComponentProgram.this.addAnnotTextData( DmhMetaComponentProgram.this.dmhRequest, mem, data,
			       DmhMetaComponentProgram.this.getRenderSelection()?2:1 );

      return data;
    }
  }


  @Override
  public DmhTableRowRenderer getRowRenderer( DmhTable table )
  {
    return new RowRenderer( table );
  }

  @Override
  protected int getNumberOfSummaryColumns()
  {
    // Seven base columns, or eight when a selection column is rendered. Annotation columns are
    // added separately by the annot helpers.
    int size = SUMMARY_COLUMNS;
    if( getRenderSelection() )
      size++;
    return size;
  }

  @Override
  public String[] getActions( DmhRequest dmhRequest )
  {
    // A single action, a details link labelled with the e-business base table text.
    String[] actions = new String[1];

    int i = 0;

    actions[i++] = DmhEbusinessBaseTable.
      getDetailsLink( DmhMessageText.
		      getText( "ebusiness_base_table_action" ) );

    return actions;
  }

    // Build phrase for key constraint
    static public String getKeySqlPhrase( String key )
    {
      // The key is appended verbatim, so getKeySqlPhrase("42") gives " cu.comp_unit_id =42".
      return new StringBuffer().append(KEY).append("=").append(key).
		 toString();
    }


    // True when the scope filter of the current request starts with
    // the CUID prefix.
    static public boolean isScopedByProgram()
    {
    // Reads the request bound to the current context through DmhRequest.currentRequest. The result
    // is true only when the scope filter is non-null and begins with "CUID".
    DmhRequest dmhRequest = 
	    DmhRequest.currentRequest();

    DmhScope scope = 
      dmhRequest.getScope();

    boolean isScopedByProgram = false;
    
   if (scope.getFilter()!=null) {
       if( scope.getFilter().startsWith( "CUID" ) )
       {
	   isScopedByProgram = true;
       }
   }

    return isScopedByProgram;

    }


    // Returns the compile unit id that follows the CUID prefix of the
    // scope filter, or 0 when not scoped by a program.
    static public int getScopingProgramId()
    {
    int cuId = 0;

    if (isScopedByProgram())
    {
    DmhRequest dmhRequest = 
	    DmhRequest.currentRequest();

       // substring(4) drops the four-character "CUID" prefix, so a filter of "CUID123" gives
       // "123".
       String id =
	    dmhRequest.getScope().getFilter().substring(4);

       try {
               // A non-numeric suffix, or an empty one from a bare "CUID", throws
               // NumberFormatException. It is logged, and cuId stays 0, the same result as an
               // unscoped request.
               cuId = Integer.valueOf(id);
          }
       catch( java.lang.NumberFormatException e ) {
               DmhLog.writeAlways( "Getting CUID from URL and converting to int.", e);
                 }
      }

    return cuId;

    }
    
        @Override
    boolean needsAdvancedSearchPredicates()
    {
	// Advanced predicates are needed when the parent class needs them or when ptype selects one of
	// the CICS/IMS searches, that is, any value above 0.
	boolean result = super.needsAdvancedSearchPredicates();
	if (result == false)
	{
	    result = dmhRequest.getUrlParameterInt("ptype") > 0; 
	}
	return result;
    }
    
 @Override
    public void addAdvancedSearchPredicates(StringBuffer qWhat ,
				    StringBuffer qFrom,
				    StringBuffer qWhere)
    {
     //Search string parameters

     // ATTN_EXEC_CICS L30 int Identifies a compile unit that contains an EXEC
     // CICS statement.
     int ATTN_EXEC_CICS = 30;
     
     //ATTN_EXEC_DLI L31 int Identifies a compile unit that contains an EXEC
     // DLI statement.
     int ATTN_EXEC_DLI = 31;
   
     // ATTN_CALL_COBOL_TO_DLI L38 int Identifies a compile unit that invokes
     // the COBOL transaction execution interface to DL/I.
     int ATTN_CALL_COBOL_TO_DLI = 38;
   
     // ATTN_CALL_PLI_TO_DLI L41 int Identifies a compile unit that invokes the
     // PL/I transaction execution interface to DL/I.
     int ATTN_CALL_PLI_TO_DLI = 41;
   
     // ATTN_CALL_ASM_TO_DLI L42 int Identifies a compile unit that invokes the
     // ASSEMBLER transaction execution interface to DL/I.
     int ATTN_CALL_ASM_TO_DLI = 42;
   
     // ATTN_CALL_AIBT_TO_DLI L43 int Identifies a compile unit that invokes
     // the applicaton interface block transaction execution interface to DL/I.
     int ATTN_CALL_AIBT_TO_DLI = 43;
	
     // ptype drives two switches. The first adds the attribute join, and the second adds the I/O
     // refinement that depends on it.
     int ptype = dmhRequest.getUrlParameterInt("ptype");

     // cicsIO is filled only in the CICS cases. The second switch reads it only for CICS_NO_IO and
     // CICS_IO, which are among those cases.
     StringBuffer cicsIO = null;
     switch (ptype)
     {
     	case URLPARM_CICS:
     	case URLPARM_CICS_NO_IO:
     	case URLPARM_CICS_IO:
		     // memnum must carry the EXEC CICS attribute for the member. mem is the dmh_file alias
		     // added in buildcmpntBuildScopedSql before this method is called.
		     qFrom.append(", $(SCHEMA).dmh_mem_num_attr memnum");
		     qWhere.append(" AND memnum.member_id = mem.file_id AND memnum.attr_type_id = "+ATTN_EXEC_CICS);
		     // The CICS send and receive statement types, joined with ", " for an IN list. Their
		     // presence marks a program as doing terminal I/O.
		     cicsIO = new StringBuffer();
		     cicsIO.append(DmhComponentStatement.STMT_TYPE_CICS_RECEIVE ).append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_RECEIVE_MAP )
		     		   .append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_RECEIVE_MAP_MAPPINGDEV ).append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_RECEIVE_PARTN )
		     		   .append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND ).append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_CONTROL )
		     		   .append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_MAP ).append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_MAP_MAPPINGDEV )
		     		   .append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_PAGE ).append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_PARTNSET )
		     		   .append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_TEXT ).append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_TEXT_MAPPED )
		     		   .append(", " ).append(DmhComponentStatement.STMT_TYPE_CICS_SEND_TEXT_NOEDIT );
		     break;

		
     	case URLPARM_IMS:
     	case URLPARM_IMS_NO_IO:
     	case URLPARM_IMS_IO:
		     // Builds "31, 38, 41, 42, 43", the EXEC DLI attribute and the four call-interface
		     // attributes. The member must carry at least one of them.
		     StringBuffer imstypes = new StringBuffer();
		     imstypes.append(ATTN_EXEC_DLI ).append(", " ).append(ATTN_CALL_COBOL_TO_DLI )
		     		   .append(", " ).append(ATTN_CALL_PLI_TO_DLI ).append(", " ).append(ATTN_CALL_ASM_TO_DLI ). 
			           append(", " ).append(ATTN_CALL_AIBT_TO_DLI);

		     qFrom.append(", $(SCHEMA).dmh_mem_num_attr memnum");
		     qWhere.append(new StringBuffer()
		     .append(" AND memnum.member_id = mem.file_id AND memnum.attr_type_id IN(").append(imstypes).append(")").toString());
		    break;

     }

     // Plain CICS, plain IMS and ANY fall through with no refinement. The NO_IO and IO variants
     // add a negated or positive existence test.
     switch (ptype)
     {
     	case URLPARM_CICS_NO_IO: 
  	     qWhere.append(" AND NOT EXISTS (SELECT 1 FROM $(SCHEMA).dmh_cu_stmt custmt WHERE custmt.comp_unit_id = cu.comp_unit_id ");
  	     qWhere.append(new StringBuffer().append(" AND custmt.stmt_type_id IN (").append(cicsIO).append(")").toString());
  	     qWhere.append(")");
		break;
     	case URLPARM_CICS_IO: 
  	     qWhere.append(" AND EXISTS (SELECT 1 FROM $(SCHEMA).dmh_cu_stmt custmt WHERE custmt.comp_unit_id = cu.comp_unit_id ");
  	     qWhere.append(new StringBuffer().append(" AND custmt.stmt_type_id IN (").append(cicsIO).append(")").toString());
  	     qWhere.append(")");
	     break;

     	case URLPARM_IMS_NO_IO:
     	case URLPARM_IMS_IO:

		     // The DL/I call test below recognises only COBOL and PL/I calls, so other languages
		     // are excluded before it runs.
		     qWhere.append(" AND mem.language_cd IN ('COB', 'PLI')");

		     // Look for DL/I calls (CBLTDLI / PLITDLI) whose I/O PCB
		     // argument maps to the first formal parameter.
		     StringBuffer sql = new StringBuffer();
		     // The same subquery serves both variants: NOT EXISTS for IMS_NO_IO and EXISTS for
		     // IMS_IO.
		     if (ptype == URLPARM_IMS_NO_IO)
		     {
		    	 sql.append(" AND NOT EXISTS (");
		     }
		     else
		     {
		    	 sql.append(" AND EXISTS (");
		     }
		     // Matches a CALL whose target literal has CBLTDLI or PLITDLI in the seven characters
		     // starting at position 2. An argument of that call in position 2 or 3 for COBOL, or 3
		     // or 4 for PL/I, must be the alias of the program's first formal parameter.
		     sql
		    	 .append("SELECT").append("  cu.comp_unit_id")
			     .append(", ap.related_id AS io_pcb_id")
			     .append(" FROM").append("  $(SCHEMA).dmh_formal_parm  fp")
			     .append(", $(SCHEMA).dmh_actual_parm  ap")
			     .append(", $(SCHEMA).dmh_control_xfer cx")
			     .append(", $(SCHEMA).dmh_literal      lit")
			     .append(" WHERE")
			     .append("    fp.comp_unit_id = cu.comp_unit_id")
			     .append(" AND fp.sequence = 1")
			     .append(" AND fp.alias_id = ap.related_id")
			     .append(" AND")
			     .append(" (")
			     .append("  (mem.language_cd = 'COB'")
			     .append("    AND substr(lit.literal_text, 2, 7) = 'CBLTDLI'")
			     .append("    AND ap.sequence IN (2, 3))")
			     .append("   OR")
			     .append("  (mem.language_cd = 'PLI'")
			     .append("    AND substr(lit.literal_text, 2, 7) = 'PLITDLI'")
			     .append("    AND ap.sequence IN (3, 4))")
			     .append(" )")
			     .append(" AND ap.cmpnt_type_id = 2")
			     .append(" AND ap.comp_unit_id  = cx.comp_unit_id")
			     .append(" AND ap.comp_unit_id  = cu.comp_unit_id")
			     .append(" AND cx.xfer_id       = ap.xfer_id")
			     .append(" AND cx.xfer_seq      = ap.xfer_seq")
			     .append(" AND cx.related_id    = lit.literal_id")
			     .append(" AND cx.cmpnt_type_id = 12")
			     .append(" AND cx.transfer_type = 'CALL'")
			     .append(")");
		                
		
		     qWhere.append(sql);
	     break;

     }

     // The parent's predicates are appended after the program-specific ones, within the same from
     // and where buffers.
     super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
    }

  public OrderedMap getSummaryTabs()
  {
    // OrderedMap keeps insertion order, so the tabs show as overview, statistics, e-business.
    OrderedMap summaryTabs = new OrderedMap();

    summaryTabs.put( new Integer( TAB_OVERVIEW ),
                     DmhMessageText.getText( "metaComponent_pgm_tab_overview" ));
    summaryTabs.put( new Integer( TAB_STATISTICS ),
                     DmhMessageText.getText( "metaComponent_pgm_tab_statistics" ));
    summaryTabs.put( new Integer( TAB_EBUSINESS ),
                     DmhMessageText.getText( "metaComponent_pgm_tab_ebusiness" ));

    return summaryTabs;
  }

  public void renderSummaryTabContent( int tab, PrintWriter out )
  {
    // TAB_OVERVIEW has no branch here, so it and any unknown id produce the not-supported message.
    if( tab == TAB_STATISTICS )
      renderSummaryTabContentStatistics( out );
    else if( tab == TAB_EBUSINESS )
      renderSummaryTabContentEbusiness( out );
    else
      out.write( "Summary Tab: " + tab +
                 " not supported for Program!" );
  }

  private void renderSummaryTabContentEbusiness( PrintWriter out )
  {
    DmhEbusinessProgramInfo eBusiness = new DmhEbusinessProgramInfo();
    eBusiness.render( out );
  }

  private void renderSummaryTabContentStatistics( PrintWriter out )
  {
    DmhInfoProgramMetrics programMetrics = new DmhInfoProgramMetrics();
    programMetrics.render( out );
  }

    static public String getSummaryLink( String linkText )
    {
       String newLinkText;
       // Single and then double quotes are stripped from the text before it becomes the label of a
       // link to the program summary page.
       newLinkText = DmhString.strip(linkText, "\'" );
       newLinkText = DmhString.strip( newLinkText, "\"" );
       return DmhView.makeLink( DmhRequest.currentRequest(),
                                DmhMetaComponent.getSummaryUrl(DmhMetaComponentProgram.getComponentType()),
				newLinkText);
    }

  // Get URL for Program Summary - eBusiness Tab.

  public static String getEBusinessSummaryUrl()
  {
    DmhURL url;

    url = new DmhURL( DmhMetaComponent.getSummaryUrl( getComponentType() ));
    // "3" selects the e-business tab, matching TAB_EBUSINESS.
    url.addQueryItem( "tab", "3" );

    return url.toString();
  }

  @Override
  public void addComponentListAttributes( DmhViewComponentList cl )
  {
    // The right-justified column is index 5 counted without the selection column. It moves to 6
    // when a selection column precedes it.
    int selection = cl.getRenderSelection() ? 1 : 0;

    cl.setColumnJustification( 5+selection, DmhTableAttribute.RIGHT_JUSTIFY);
    
    super.addComponentListAttributes( cl );
  }
}
