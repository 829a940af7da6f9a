/*
 * Models one source member (file) held in the repository database and renders its details page.
 * Each getter loads the member's details lazily through one joined query in getInfo, whenever its
 * field still holds an unloaded marker (null, -1 or -2). Predicates built on that cache classify
 * the member as a program, batch job, include, macro, JCL proc, DBD, PSB or BMS map. That
 * classification chooses the actions, header rows and tabs that getActionsList, getDetailsHeader,
 * renderDetails and renderContent produce. Tab renderers build SQL query modifiers or plain
 * queries keyed on the member id and hand them to component lists or generic tables. The class
 * also changes the database: it deletes the member, changes its language by deleting and
 * re-inserting its file row, and writes numeric attributes, while the inner CodeHighlighterInfo
 * gathers line ranges and links for highlighting a data element in the source view.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.WsaaExternalConfig;
import com.ibm.dmh.graph.DmhBatchJobDiagram;
import com.ibm.dmh.graph.DmhPersistentDiagram;
import com.ibm.dmh.graph.DmhProgramDiagram;
import com.ibm.dmh.graph.DmhProjectDataFlowDiagram;
import com.ibm.dmh.metrics.config.MetricsAttribute;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.uiview.wizard.DmhInventoryWizard;
import com.ibm.dmh.uiview.wizard.ia.DmhIAWizard;
import com.ibm.dmh.uiview.wizard.lang.DmhFileLanguageWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMVSConfig;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRemoteRequest;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Models a member of a library: its identity, its lookup queries and its
 * cached attributes.
 */
public class DmhComponentMember extends DmhComponent implements DmhViewITabbedContent {

  static final String copyright = ""
      + "Licensed Material - Property of Example Corp" + "\n"
      + "5655-D92" + "\n"
      + "(C) Copyright Example Corp. 2000, 2002" + "\n"
      + "The source code for this program is not published or otherwise"
      + "\n" + "divested of its trade secrets, irrespective of what has been"
      + "\n" + "deposited with the U.S. Copyright Office.";

  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  // Attributes

  private int lineCount = -2;   // -1 = no record count, 0 or more = actual, -2 = unknown

  /**
   * Site of the member, filled only by setFromDetailsQueryResults; getSite treats null as not yet
   * loaded and runs getInfo, while getSourceLink reads this field directly without loading it.
   */
  private DmhComponentSite site = null;
  /**
   * Library holding the member, set from the details query or through setLibrary; null means
   * getLibrary and getSourceLocation must run getInfo first.
   */
  private DmhComponentLibrary library = null;
  /**
   * Cached containers from dmh_file_to_cont. An empty array means not yet read, so a member with
   * no container rows queries again on each getContainers call.
   */
  private DmhComponentLibrary[] containers = new DmhComponentLibrary[0];
  /**
   * Cached source location, built on first use by getSourceLocation from the library and this
   * member, or supplied by setSourceLocation.
   */
  private DmhSourceLocation sourceLocation = null;
  /**
   * -1 marks the id as not loaded. The details query yields 0 when no concatenation set attribute
   * exists, so after a successful load the value is never -1 again.
   */
  private int concatenationSetId = -1;
  /**
   * Same loading rule as concatenationSetId, but for the SQL concatenation set attribute.
   */
  private int sqlConcatenationSetId = -1;
  /**
   * Cache of the concatenation set assigned to this object.
   */
  private DmhComponentConcatenationSet concatenationSetAssigned = null;
  /**
   * Cached SQL concatenation set, rebuilt by getConcatenationSetAssigned("SQL") after
   * setSQLConcatenationSetId clears it.
   */
  private DmhComponentConcatenationSet sqlConcatenationSetAssigned = null;
  /**
   * BMS mapset found for this map member; stays null for non-maps and when no mapset row exists,
   * in which case each getBMSMapSet call queries again.
   */
  private DmhComponentMapSetDefinition mapset = null;
  /**
   * Charset name for reading the file; null until set or until getFileEncoding fills in the
   * default.
   */
  private String fileEncoding = null;
  /**
   * Cached hash sum. Null means not read yet; once read it holds the value, or 0 when none could
   * be obtained.
   */
  private Long hashsum = null;

  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  // Constructors

  private DmhComponentMember() {
    // Passes null for request, type and key, so an instance built this way has no key, and every
    // lazy getter that reads getKey() would fail.
    super((DmhRequest) null, (DmhComponentType) null, (DmhComponentKey) null);
  }

  /**
   * Fixes the component type to MEMBER and uses the given key as is; details are loaded later on
   * demand.
   */
  public DmhComponentMember(DmhRequest dmhRequest, DmhComponentKey key) {
    super(dmhRequest, DmhComponentType.MEMBER, key);
  }

  /**
   * Wraps the numeric member id in a single-part DmhComponentKey.
   */
  public DmhComponentMember(DmhRequest dmhRequest, int id) {
    super(dmhRequest, DmhComponentType.MEMBER, new DmhComponentKey(id));
  }

  /**
   * Presets the name so getNameFromDB, which only queries when name is null, returns it without a
   * database round trip; the other details still load lazily.
   */
  public DmhComponentMember(DmhRequest dmhRequest, int id, String name) {
    super(dmhRequest, DmhComponentType.MEMBER, new DmhComponentKey(id));
    this.name = name;
  }

  /**
   * Builds the key from its text form, which DmhComponentKey parses.
   */
  public DmhComponentMember(DmhRequest dmhRequest, String keyText) {
    super(dmhRequest, DmhComponentType.MEMBER, new DmhComponentKey(keyText));
  }

  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  // Methods

  public void deleteComponent() {
    // Convenience form that commits the delete immediately.
    deleteComponent(true);
  }

  /**
   * Removes the member's dmh_file row and its container links. When commit is false, the caller
   * commits or rolls back; changeLanguage relies on this to keep the delete and its re-inserts in
   * one unit. Returns true only if both statements ran without a DmhException.
   */
  public boolean deleteComponent(boolean commit) {
    boolean isDeleted = false;

    //Error handling
    String delSql = "";
    // Kept outside the try so the log line in the catch can report the count from the last
    // statement that ran.
    int rowsAffected = 0;

    try {
      // The SQL text is kept in delSql so the catch block can log which statement was being run
      // when the failure happened.
      delSql = "DELETE FROM $(SCHEMA).dmh_file mem WHERE mem.file_id = ?";
      rowsAffected = DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());

      // Link rows in dmh_file_to_cont are removed with the same file id; getContainers reads this
      // table.
      delSql = "DELETE FROM $(SCHEMA).dmh_file_to_cont WHERE file_id = ?";
      rowsAffected = DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());

      //commit
      if (commit) {
        // Skipped when called from changeLanguage, so the delete and the following inserts commit
        // or roll back together.
        DmhDatabase.commit();
      }

      // Reached only when both updates and the optional commit raised no DmhException.
      isDeleted = true;
    } catch (DmhException e) {
      // Any DmhException rolls back; details are logged only when the cause is an SQLException, so
      // other failures just return false.
      DmhDatabase.rollback();
      if (e.getSourceException() instanceof SQLException) {
        SQLException sqlExc = (SQLException) e.getSourceException();
        int sqlCode = sqlExc.getErrorCode();
        String sqlState = sqlExc.getSQLState();

        DmhLog.writeAlways("Deleting member. SQL=" + delSql);
        DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState
            + " rowsAffected=" + rowsAffected, e);
      }
    }
    return isDeleted;
  }

  /**
   * Private because the value comes from the details query; resetInfo uses -2 to mark it unloaded
   * again.
   */
  private void setLineCount(int count) {
    lineCount = count;
  }

  /**
   * Gets the number of lines in the member.
   *
   * @return -1 if no line count is recorded for this member, -2 if the member
   * was not found; otherwise a non-negative number.
   */
  public int getLineCount() {
    // -2 is the unloaded marker. If getInfo finds no row the value stays -2, so later calls query
    // again and callers see -2.
    if (lineCount == -2) {
      getInfo();
    }
    return lineCount;
  }

  /**
   * Gets the number of lines in the member, as a character string.
   *
   * @return "&nbsp;" if no line count is known; otherwise a non-
   * negative number.
   */
  public String getLineCountString() {
    // Example: a count of 120 gives "120", while -1 (no record count attribute) or -2 (not found)
    // gives the HTML non-breaking space so a table cell is not blank.
    int i = getLineCount();
    String lcs;
    if (i < 0)
      lcs = "&nbsp;";
    else
      lcs = String.valueOf(i);
    return lcs;
  }

  /**
   * Clearing the cached set object forces getConcatenationSetAssigned to build a new one for the
   * new id on next use.
   */
  public void setConcatenationSetId(int concatSetId) {
    concatenationSetId = concatSetId;
    concatenationSetAssigned = null;

  }

  /**
   * Same as setConcatenationSetId, for the SQL concatenation set and its cached object.
   */
  public void setSQLConcatenationSetId(int sqlConcatSetId)
  {
    sqlConcatenationSetId = sqlConcatSetId;
    sqlConcatenationSetAssigned = null;
  }

  public int getConcatenationSetId() {
    // Only -1 triggers a load; the 0 that the details query supplies for a missing attribute
    // counts as loaded.
    if (concatenationSetId == -1) {
      getInfo();
    }
    return concatenationSetId;
  }

  /**
   * Loads the details when the SQL concatenation set id is still -1, then returns whatever the
   * load produced.
   */
  public int getSQLConcatenationSetId()
  {
        if (sqlConcatenationSetId == -1)
    {
      getInfo();
        }
        return sqlConcatenationSetId;
  }

  /**
   * Used to determine if a member has external procedures or included files.
   */
  public boolean hasExternalProceduresOrIncludes() {
    // Only JCL members are checked; for any other language the answer is false without a query.
    if (!isJCL())
      return false;

    boolean result = false;

    // Get the count of dmh_mem_include records for this member.
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT COUNT(*)")
       .append(" FROM $(SCHEMA).dmh_mem_include mi")
       .append(" WHERE mi.member_id = ?");
    DmhResultSet rs = null;
    try {
      // Any dmh_mem_include row for this member id counts; the id is bound as a host variable.
      int procCount = DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), new Object[] {new Integer(getKey().getId1())});
      if (procCount > 0) {
        result = true;
      }
    }
    finally {
     if (rs != null) {
       rs.close();
     }
    }

    return result;
  }

  /**
   * Generates a dmhSql object for doing a query for join details for a member into a DmhResultSet object.
   * Only one record is expected in the DmhResultSet. The key parameter
   * is formatted for direct inclusion into the query; many forms are acceptable.
   **/
  public static DmhSqlQuery getDetailsQueryDmhSql(String key) {
    // Builds the details query in four parts: select list, from clause with outer joins, extra
    // where predicates, and an empty order part. The value() defaults give -1 for a missing line
    // count, 0 for missing concatenation set ids and an empty string for missing scan parameters.
    // The key text is pasted into the where part unchanged, so getInfo passes "?" to bind the id
    // later.
    DmhSqlQuery q = new DmhSqlQuery("  mem.member_name"
        + " , mem.analysis_status_cd"
        + " , mem.create_tool_id"
        + " , mem.language_cd"
        + " , mem.member_id"
        + " , lib.library_name"
        + " , lib.library_id"
        + " , site.site_id"
        + " , site.name as site_name"
        + " , mem.update_timestamp"
        + " , mem.member_type_cd"
        + " , value(r.attr_num_value, -1) as line_count"
        + " , date(mem.update_timestamp) as d"
        + " , time(mem.update_timestamp) as t"
        + " , mem.update_user_id"
        + " , value(memnum.attr_num_value, 0) as concat_set_id"
        + " , value(memnum1.attr_num_value, 0) as sql_concat_set_id"
        + " , value(memchar1.attr_char_value, '') mem_c_param"
        + " , value(memchar2.attr_char_value, '') mem_p_param"
        + " , value(contchar1.attr_char_value, '') cont_c_param"
        + " , value(contchar2.attr_char_value, '') cont_p_param"
        + " ",
        "  $(SCHEMA).dmh_library lib LEFT OUTER JOIN $(SCHEMA).dmh_cont_char_attr contchar1 ON contchar1.container_id = lib.library_id"
        + " AND contchar1.attr_type_id = "+DmhComponentAttribute.SCAN_PARAMETER_FOR_COBOL.getId()
        + " "
        + "LEFT OUTER JOIN $(SCHEMA).dmh_cont_char_attr contchar2"
        + " ON contchar2.container_id = lib.library_id"
        + " AND contchar2.attr_type_id = "+DmhComponentAttribute.SCAN_PARAMETER_FOR_PLI.getId()
        + " "
        + ", $(SCHEMA).dmh_site site"
        + " "
        + ", $(SCHEMA).dmh_member mem"
        + " LEFT OUTER JOIN (SELECT attr_num_value, member_id"
        + " FROM $(SCHEMA).dmh_mem_num_attr"
        + " WHERE attr_type_id = "+DmhComponentAttribute.NUMBER_OF_MEMBER_RECORDS.getId()
        + ") r ON r.member_id = mem.member_id"
        + " LEFT OUTER JOIN $(SCHEMA).dmh_mem_num_attr memnum ON memnum.member_id = mem.member_id"
        + " AND memnum.attr_type_id = "+DmhComponentAttribute.ID_SOURCE_CONCATENATION_SET_ID
        + " "
        + "LEFT OUTER JOIN $(SCHEMA).dmh_mem_num_attr memnum1 ON memnum1.member_id = mem.member_id"
        + " AND memnum1.attr_type_id = "+DmhComponentAttribute.ID_SOURCE_SQL_CONCATENATION_SET_ID
        + " "
        + "LEFT OUTER JOIN $(SCHEMA).dmh_mem_char_attr memchar1"
        + " ON memchar1.member_id = mem.member_id"
        + " AND memchar1.attr_type_id = "+DmhComponentAttribute.SCAN_PARAMETER_FOR_COBOL.getId()
        + " " + "LEFT OUTER JOIN $(SCHEMA).dmh_mem_char_attr memchar2"
        + " ON memchar2.member_id = mem.member_id" +
        " AND memchar2.attr_type_id = "+DmhComponentAttribute.SCAN_PARAMETER_FOR_PLI.getId()+
        " ",
        " and mem.member_id = " + key
        + " and mem.library_id = lib.library_id "
        + " and lib.site_id = site.site_id ",
        "");
    // The DmhSqlQuery is returned unexecuted so callers can generate SQL or combine it elsewhere.
    return q;
  }


  /**
   * Generates the SQL text of the query for join details for a member.
   * Only one record is expected in the result. The key parameter
   * is formatted for direct inclusion into the query; many forms are acceptable.
   **/
  public static String getDetailsQuery(String key) {
    // Generates the final SQL text from the DmhSqlQuery built above.
    return getDetailsQueryDmhSql(key).generateSQL().toString();
  }

  /**
   * Obtains additional attributes concerning this member. The following must
   * be set before calling the method: the DmhRequest object, and the key of
   * this member.
   */
  private void getInfo() {
    // The key is passed as the host variable "?"
    String q = getDetailsQuery("?");

    // Closed in the finally block even when the query or the setters throw.
    DmhResultSet rs = null;
    try {
      // Single host variable that replaces the "?" placed in the query by getDetailsQuery.
      Object[] hostvars = { new Integer(getKey().getId1()) };
      // The query returns at most one row because the member id is matched exactly and the library
      // and site joins are one-to-one.
      rs = DmhDatabase.executeReusableQuery(q, hostvars);
      // Auto-trim strips padding from fixed-width character columns before the setters store them,
      // so codes such as "COB" compare equal.
      rs.setAutoTrim(true);
      // If the member no longer exists nothing is set, so every field keeps its unloaded marker
      // and the next getter queries again.
      if (rs.next()) {
        setFromDetailsQueryResults(rs);
      }
    }
    finally {
      if (rs != null) {
        rs.close();
      }
    }
  }

  /**
   * Uses all of the contents of a DmhResultSet object, as provided
   * by the method getDetailsQuery, to set adtional attributes concerning
   * this member. The DmhResultSet object, as provided by getDetailsQuery, must
   * not be move forward past the current record. The following must already
   * be set in this instance of DmhComponentMember: the
   * DmhRequest object, and the key of this member.
   */
  public void setFromDetailsQueryResults(DmhResultSet rs) {
    // Reads the current row only; the caller must not advance the result set before this call, and
    // every column named here must be in the select list of getDetailsQuery.
    setName(rs.getString("member_name"));
    setLineCount(rs.getInt("line_count"));
    setMemberTypeCd(rs.getString("member_type_cd"));
    setLanguageCd(rs.getString("language_cd"));

    // Stays empty for languages other than COB and PLI, so the scan parameter is set to "" rather
    // than null and getScanParameter will not reload it.
    String param="";

    // The member's own scan parameter wins; the library-level parameter is the fallback. Example:
    // a COBOL member with mem_c_param "" and cont_c_param "APOST" ends up with "APOST".
    if (getLanguageCd().equals("COB"))
    {
      param = rs.getString("mem_c_param");
      if (param.length() == 0)
      {
        param = rs.getString("cont_c_param");
      }
    }
    else if (getLanguageCd().equals("PLI"))
    {
      param = rs.getString("mem_p_param");
      if (param.length() == 0)
      {
        param = rs.getString("cont_p_param");
      }
    }

    setScanParameter(param);

    setAnalysisStatusCd(rs.getString("analysis_status_cd"));
    setCreateToolId(rs.getString("create_tool_id"));
    // Builds the library from its id and name in the row, so getLibrary needs no further query.
    setLibrary(new DmhComponentLibrary(dmhRequest, rs.getInt("library_id"), rs.getString("library_name")));
    site = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
    // Date and time are selected separately and combined by getLocaleTimestamp into the locale's
    // display format.
    updateTimestamp = getLocaleTimestamp(rs.getObject("d").toString(), rs.getObject("t").toString());
    updateUser = rs.getString("update_user_id");
    // These setters also clear the cached concatenation set objects, so a reload never leaves an
    // object for an older id.
    setConcatenationSetId(rs.getInt("concat_set_id"));
    setSQLConcatenationSetId(rs.getInt("sql_concat_set_id"));
  }

  /**
   * Resets all cached information about the object. It must
   * be invoked after updating the object.
   */
  protected void resetInfo() {
    // Returns fields to their unloaded markers so the next getter runs getInfo again;
    // changeLanguage calls this after rewriting the file row.
    setName(null);
    // -2 is the unloaded marker that getLineCount checks.
    setLineCount(-2);
    setMemberTypeCd(null);
    setLanguageCd(null);
    setScanParameter(null);
    setAnalysisStatusCd(null);
    setCreateToolId(null);
    setLibrary(null);
    site = null;
    updateTimestamp = null;
    updateUser = null;
    // -1 is the marker that makes getConcatenationSetId reload.
    setConcatenationSetId(-1);
    // An empty array makes getContainers read the links again.
    containers = new DmhComponentLibrary[0];
  }

  /**
   * Assigns a location for this source into this library. The following must
   * already be set: the containber into which this file (or member) belongs.
   */
  public void setSourceLocation(DmhSourceLocation value) {
    // Stored as given; getSourceLocation will not build a new one while this is non-null.
    sourceLocation = value;
  }

  /**
   * Gets the location where this source exists, as a cross-
   * reference to a library.
   */
  public DmhSourceLocation getSourceLocation() {
    // Built once. The library is loaded first because the location is tied to it, and a missing
    // library leads to a location built with null.
    if (sourceLocation==null) {
      if (library==null) {
        getInfo();
      }
      sourceLocation = new DmhSourceLocation(dmhRequest, library, this);
    }
    return sourceLocation;
  }

  /**
   * Gets the identifier for the site which contains this source.
   */
  public DmhComponentSite getSite() {
    // Null means not loaded; getInfo fills it only if the member row is found.
    if (site == null) {
      getInfo();
    }
    return site;
  }

  /**
   * Gets an SQL phrase for the component, possibly containing host variables.
   */
  public String getKeySqlPhrase() {
    // Delegates to the meta class using the key's text form.
    return DmhMetaComponentMember.getKeySqlPhrase(getKey().toString());
  }

  /**
   * Program compiled from this member, either set directly or read once from dmh_compile_unit.
   */
  private DmhComponentProgram program;
  /**
   * Specifies the program that this file (or member) contains.
   * If a program is specified to this method, then this
   * member is treated as a source containing the named
   * program. No database information is obtained in
   * this method.
   */
  public void setProgram(DmhComponentProgram value)
  {
    // A value set here is kept even after getProgram runs, unless a query row replaces it.
    program = value;
  }
  /**
   * Records that the query ran, so a member without a compile unit returns null quickly on later
   * calls.
   */
  private boolean programObtained = false;
  /**
   * Gets the program if it's a source, or null if it's not. Only performs a database
   * hit upon first calling this method, regardless of the outcome.
   */
  public DmhComponentProgram getProgram()
  {
    // The flag is set before the query, so even a failing query is not retried on later calls.
    if (!programObtained)
    {
      programObtained = true;
      // The key's text form is pasted into the SQL rather than bound.
      String query = new StringBuffer().append("select comp_unit_id, comp_unit_name from $(SCHEMA).dmh_compile_unit ").append(" where member_id = ").append(this
          .getKey()).toString();
      DmhResultSet rs = null;
      try
      {
        rs = DmhDatabase.executeQuery(query);
        if (rs.next())
        {
          // Only the first matching compile unit is used; any further rows are ignored.
          program = new DmhComponentProgram(dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name"));
        }
      }finally
      {
        if(rs!=null) rs.close();
      }
    }
    return program;
  }

  /**
   * Batch job defined by this member, either set directly or read once from dmh_batch_job.
   */
  private DmhComponentBatchJob batchJob;
  /**
   * Specifies the batch job that this member contains.
   * If a batch job is specified to this method, then
   * this member is treated as JCL for a batch job
   * of the given name. No database information is
   * obtained in this method.
   */
  public void setBatchJob(DmhComponentBatchJob value)
  {
    batchJob = value;
  }
  /**
   * Same once-only rule as programObtained.
   */
  private boolean bjObtained = false;
  public DmhComponentBatchJob getBatchJob()
  {
    if (!bjObtained)
    {
      // Set before querying, so the database is hit at most once per instance whatever the
      // outcome.
      bjObtained = true;
      String query = new StringBuffer().append("select batch_job_id, batch_job_name from $(SCHEMA).dmh_batch_job ").append(" where member_id = ").append(this
          .getKey()).toString();
      DmhResultSet rs = null;
      try
      {
        rs = DmhDatabase.executeQuery(query);
        if (rs.next())
        {
          // Only the first matching job row is used.
          batchJob = new DmhComponentBatchJob(dmhRequest, rs.getInt("batch_job_id"), rs.getString("batch_job_name"));
        }
      } finally
      {
        if(rs!=null) rs.close();
      }
    }
    return batchJob;
  }

  /**
   * Cached DBD for a member of type DBD.
   */
  private DmhComponentImsDbd dbd = null;
  public DmhComponentImsDbd getImsDbd() {
    // The query runs only for members of type DBD; when no row matches, dbd stays null and the
    // next call queries again.
    if (dbd == null && getMemberTypeCd().equals("DBD")) {
      String sql = "SELECT dbd.dbd_id, dbd.dbdname FROM $(SCHEMA).dmh_ims_dbd dbd WHERE dbd.member_id = ?";
      DmhResultSet rs = null;
      try {
        rs = DmhDatabase.executeReusableQuery(sql, new Object[] { new Integer(getKey().getId1()) });
        if (rs.next()) {
          // The DBD is built from its id and name, so its details link needs no further lookup.
          dbd = new DmhComponentImsDbd(dmhRequest, rs.getInt("dbd_id"), rs.getString("dbdname"));
        }
      }
      finally {
        if (rs != null) {
          rs.close();
        }
      }
    }
    return dbd;
  }

  /**
   * Cached PSB for a member of type PSB.
   */
  private DmhComponentImsPsb psb = null;
  public DmhComponentImsPsb getImsPsb() {
    // Same rules as getImsDbd, for PSB members and the dmh_ims_psb table.
    if (psb == null && getMemberTypeCd().equals("PSB")) {
      String sql = "SELECT psb.psb_id, psb.psbname FROM $(SCHEMA).dmh_ims_psb psb WHERE psb.member_id = ?";
      DmhResultSet rs = null;
      try {
        rs = DmhDatabase.executeReusableQuery(sql, new Object[] { new Integer(getKey().getId1()) });
        if (rs.next()) {
          psb = new DmhComponentImsPsb(dmhRequest, rs.getInt("psb_id"), rs.getString("psbname"));
        }
      }
      finally {
        if (rs != null) {
          rs.close();
        }
      }
    }
    return psb;
  }

  /**
   * Assigns the library into which this source (or member) exists.
   */
  public void setLibrary(DmhComponentLibrary value) {
    // Replaces the library without touching the cached source location, which keeps the library it
    // was built with.
    library = value;
  }

  /**
   * Gets the library into which this source exists. The following must already
   * be set: the DmhRequest object, and the key of this member.
   */
  public DmhComponentLibrary getLibrary() {
    // Loads the member details when no library is set yet; stays null if the member row is
    // missing.
    if (library == null) {
      getInfo();
    }
    return library;
  }

  /**
   * Gets all the containers of this member, as recorded in the database.
   * The containers are read from the database while none are cached.
   */
  public DmhComponentLibrary[] getContainers() {
    // Rereads when the array is empty, which is both the unloaded state and the result of a member
    // with no links.
    if (containers.length == 0) {
      String containersSql = new StringBuffer().append(" select container_id from $(SCHEMA).dmh_file_to_cont ")
          .append(" where file_id = ").append(getKey()).toString();
      DmhResultSet rs = null;
      try {
        rs = DmhDatabase.executeQuery(containersSql);
        // The row count sizes the array before iterating; if fewer rows arrive than counted, the
        // remaining slots stay null.
        int numContainers = rs.getRowCount();
        containers = new DmhComponentLibrary[numContainers];
        for (int i = 0; i < numContainers; i++) {
          if (rs.next()) {
            // Each container is built from its id only, so its name and type load later inside
            // DmhComponentLibrary.
            containers[i] = new DmhComponentLibrary(dmhRequest, rs.getInt("container_id"));
          }
        }
      }finally {
        if(rs!=null) {
          rs.close();
        }
      }
    }
    return containers;
  }

  /**
   * Id of the user who last updated the member row, from the details query.
   */
  private String updateUser = null;

  /**
   * Gets the user identifier of the user who updated this component. The
   * following must already be set: the key of this memberFile.
   */
  public String getUpdateUser() {
    // Null triggers getInfo; it stays null if the member row is not found.
    if (updateUser == null) {
      getInfo();
    }
    return updateUser;
  }

  /**
   * Locale-formatted update time built in setFromDetailsQueryResults.
   */
  private String updateTimestamp = null;

  /**
   * Gets the time at which this component was updated, in the locale's
   * format. The following must already be set: the key of this memberFile.
   */
  public String getUpdateTimestamp() {
    // Loads lazily like the other detail fields.
    if (updateTimestamp == null) {
      getInfo();
    }
    return updateTimestamp;
  }

  /**
   * Gets the name of this component. The following must already be set: the
   * key of this memberFile.
   */
  public String getNameFromDB() {
    // Unlike getName, this forces a database load when no name is known yet.
    if (name == null) {
      getInfo();
    }
    return name;
  }

  /**
   * Gets the name of the memberFile, preceded by the name
   * of its library: joined with the NTFS path separator for
   * NTFS libraries, otherwise with the member enclosed in '('
   * ')'. If the library is null, the method just returns the
   * name. The following must already be set: the
   * key of this memberFile.
   */
  public String getFilePath() {
    // Example: library "USER.COBOL" and member "PAYROLL" give "USER.COBOL(PAYROLL)"; for an NTFS
    // library the library name and member are joined with the NTFS path separator instead.
    String longName = getName();
    DmhComponentLibrary cnr = getLibrary();
    if (cnr != null)
      if("NTFS".equals(cnr.getLibType())) {
        // Uses the library's own database name, not the member's cached fields.
        longName = cnr.getNameFromDB()+DmhMetaComponentLibrary.NTFS_PATH_SEPARATOR+getName();
      }
      else {
        // Mainframe style: the member name goes in parentheses after the library name.
        longName = cnr.getNameFromDB() + "(" + getName() + ")";
      }
    return longName;
  }

  /**
   * Analysis status code from the details query; getAnalysisStatusCodeFull derives "P" and "E" on
   * top of it.
   */
  private String analysisStatusCd = null;

  /**
   * Sets the status of analysis for this source.
   */
  public void setAnalysisStatusCd(String value) {
    analysisStatusCd = value;
  }

  /**
   * Gets the status of analysis for this source. The following must already be
   * set: the DmhRequest object, and the key of this member.
   */
  public String getAnalysisStatusCd() {
    // Null triggers getInfo.
    if (analysisStatusCd == null) {
      getInfo();
    }
    return analysisStatusCd;
  }

  /**
   * Gets a code describing the status of analysis for this member. If
   * the member or its library is currently queued for analysis in the
   * analysis queue table, then the code is "P" (for pending).
   * Otherwise the stored status is returned, or "E" if there is none.
   * The following must already be set: the DmhRequest object,
   * and the key of this member.
   */
  public String getAnalysisStatusCodeFull() {
    // This initial value is always overwritten by one of the two branches below.
    String fullStatus = "C";

    // A queued member or library reports "P" whatever its stored status is.
    if (isQueuedForAnalysis()) {
      fullStatus = "P";
    }
    else {
      // Forces a fresh load even when a status is cached, so the stored code comes from the
      // database.
      getInfo();
      fullStatus = getAnalysisStatusCd();
      if (fullStatus==null) {
        fullStatus = "E";
      }
    }

    return fullStatus;
  }

  /**
   * Method used to determine whether an object is in the analysis queue.
   */
  private boolean isQueuedForAnalysis() {
    // True when the member has matching queue rows or its library reports itself queued.
    boolean isQueued = false;

    // Check to see if object is queued.
    String sql = "SELECT COUNT(*) FROM $(SCHEMA).dmh_analysis_queue "
        + "WHERE related_id_1 = ? AND cmpnt_type_id_1 = ? "
        + "AND analysis_type_cd IN(?, ?, ?, ?, ?)";
    // Binding order follows the placeholders: member id, component type id, then the five queue
    // types in the IN list.
    Object[] parms = { new Integer(getKey().getId1()),
                       new Integer(getType().getId()),
                       new Integer(DmhQueueType.DMH_QUEUE_ResolveDynamicReferences),
                       new Integer(DmhQueueType.DMH_QUEUE_Analyze_Member),
                       new Integer(DmhQueueType.DMH_QUEUE_Identify_Member_Language),
                       new Integer(DmhQueueType.DMH_QUEUE_Identify_Member_Type),
                       new Integer(DmhQueueType.DMH_QUEUE_DeleteMember)};
    // Counts queue rows for this member among the five listed request types.
    int numberOfQueuedRequests = DmhDatabase.executeReusableQueryForSingleInt(sql, parms);

    // Either a queued member request or a queued library counts as queued.
    if ( (numberOfQueuedRequests != 0) || (getLibrary().isQueuedForAnalysis())) {
      isQueued = true;
    }
    return isQueued;
  }

  /**
   * Language code from the details query, such as COB, PLI, ASM or JCL.
   */
  private String languageCd = null;

  /**
   * sets the language code for the member
   */
  public void setLanguageCd(String value) {
    languageCd = value;
  }

  /**
   * Gets the language for the member. The
   * following must already be set: the DmhRequest object, and the key of this
   * member.
   */
  public String getLanguageCd() {
    // Null triggers getInfo; most predicates below call this and trim the result.
    if (languageCd == null) {
      getInfo();
    }
    return languageCd;
  }

  /**
   * Gets the language for the member in readable
   * format. The
   * following must already be set: the DmhRequest object, and the key of this
   * member.
   */
   public String getLanguageString()
   {
    // The map is rebuilt from the database on every call; an unknown code yields null.
    String language = getLanguageCd().trim();
    language = (String)getLanguageCdMap().get(language);
    return language;
  }

  /**
   * Gets a Map of language codes to readable strings.
   */
  public static Map getLanguageCdMap() {
    // Built new on each call; nothing is cached between calls.
    Map languageCdMap = new HashMap();
    // The table is addressed with the ${tschema} placeholder rather than the $(SCHEMA) form used
    // by the other queries here.
    String sql = "SELECT language_cd, description FROM ${tschema}.dmh_language";

    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);
      // If a code appears twice, the later description replaces the earlier one.
      while(rs.next()) {
        String langCd = rs.getString("language_cd");
        String desc = rs.getString("description");
        languageCdMap.put(langCd, desc);
      }
      return languageCdMap;
    }
    finally {
      if (rs != null) {
        rs.close();
        rs = null;
      }
    }

  }

  /**
   * Gets a Map of file type codes to readable strings.
   * Codes found in the database map to themselves unless
   * one of the known codes gives them a description.
   */
  public static Map getFileTypeCdMap() {
    // Maps file type codes to display text.
    Map map = new HashMap();

    // Each pair is {display text, code}; the loop below uses the second entry as key and the first
    // as value.
    String[][] items = {
      {DmhMetaComponentMember.memberTypeFromCode("MAC", ""),"MAC"},
      {DmhMetaComponentMember.memberTypeFromCode("MAP", ""), "MAP"},
      {DmhMetaComponentMember.memberTypeFromCode("MAIN", "JCL"), "MAINJ"},
      {"DBD", "DBD"},
      {DmhMetaComponentMember.memberTypeFromCode("INCL", ""), "INCL"},
      {DmhMetaComponentMember.memberTypeFromCode("PROC", ""), "PROC"},
      {DmhMetaComponentMember.memberTypeFromCode("MFS", ""), "MFS"},
      {"PSB", "PSB"},
      {DmhMetaComponentMember.memberTypeFromCode("MAIN", ""), "MAIN"}
    };

    // Every distinct type present in the database gets an entry, so codes outside the known list
    // still map to something.
    String sql = "SELECT DISTINCT file_type_cd FROM $(SCHEMA).dmh_file";

    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);
      while(rs.next()) {
        String type = rs.getString("file_type_cd");
        // Unknown codes map to themselves, e.g. "XYZ" to "XYZ".
        map.put(type, type);
      }
    }
    finally {
      if (rs != null) {
        rs.close();
        rs = null;
      }
    }

    // Runs after the database codes are loaded, so a known code's description replaces its
    // identity entry.
    for (int i=0; i < items.length; i++) {
      map.put(items[i][1], items[i][0]);
    }

    return map;
  }

  /**
   * Scan parameter chosen in setFromDetailsQueryResults from member or container attributes.
   */
  private String scanParameter = null;

  public void setScanParameter(String value) {
    scanParameter = value;
  }

  public String getScanParameter() {
    // Null triggers getInfo; after a load the value is at least "" because
    // setFromDetailsQueryResults never stores null.
    if (scanParameter == null) {
      getInfo();
    }
    return scanParameter;
  }

  /**
   * Id of the tool that created the member; isDistributedMember compares it with a fixed value.
   */
  private String createToolId = null;

  public void setCreateToolId(String value) {
    createToolId = value;
  }

  public String getCreateToolId() {
    // Loads lazily; isDistributedMember calls equals on the result, so it needs the member row to
    // exist.
    if (createToolId == null) {
      getInfo();
    }
    return createToolId;
  }

  /**
   * File type code such as MAIN, INCL, MAC, PROC, DBD, PSB, MAP or UNKN.
   */
  private String memberTypeCd = null;

  /**
   * sets the member type code for the member
   */
  public void setMemberTypeCd(String value) {
    memberTypeCd = value;
  }

  /**
   * Gets the member type for the member. The
   * following must already be set: the DmhRequest object, and the key of this
   * member.
   */
  public String getMemberTypeCd() {
    // Null triggers getInfo; the many equals checks on this value below rely on the row being
    // found.
    if (memberTypeCd == null) {
      getInfo();
    }
    return memberTypeCd;
  }

	/**
	 * This HashMap stores the asset type for every asset, mapped to the language
	 * of the member.
	 */
	public static HashMap distAssetNames = new HashMap();

	/**
	 * This HashMap stores the asset table for every asset, mapped to the language
	 * of the member.
	 */
	public static HashMap distAssetTables = new HashMap();

	/**
	 * Only MAIN members have concatenation sets; other types return null. "SQL" selects the SQL
	 * set, and any other argument selects the language set. Each set object is built once and kept
	 * until the matching setter clears it.
	 */
	public DmhComponentConcatenationSet getConcatenationSetAssigned(String type) {
		DmhComponentConcatenationSet result = null;
		if (getMemberTypeCd().equals("MAIN")) {
			if (type.equals("SQL")) {
				if (sqlConcatenationSetAssigned == null) {
					// Built from the id even when that id is 0; getDetailsHeader skips sets whose
					// key id is 0.
					sqlConcatenationSetAssigned = new DmhComponentConcatenationSet(dmhRequest,
							getSQLConcatenationSetId());
				}
				result = sqlConcatenationSetAssigned;
			} else {
				if (concatenationSetAssigned == null) {

					// Same caching as the SQL branch, for the language concatenation set.
					concatenationSetAssigned = new DmhComponentConcatenationSet(dmhRequest, getConcatenationSetId());
				}
				result = concatenationSetAssigned;
			}
		}
		return result;
	}

	private boolean showConcatenationSetAssigned() {

		// The non-short-circuit | evaluates both getters, so both ids are loaded; the row shows if
		// either id is nonzero.
		return getConcatenationSetId() != 0 | getSQLConcatenationSetId() != 0;
	}

	/**
	 * Turns the type code into display text, passing the language because the meta class may use
	 * it to choose the text.
	 */
	public String getMemberTypeString() {
		return DmhMetaComponentMember.memberTypeFromCode(getMemberTypeCd(), getLanguageCd());
	}

	/**
	 * Example: language "COBOL" with type text "Main program" gives the component_memlanguagedata
	 * message built from both; an empty type text gives just "COBOL".
	 */
	public String getMemberLanguageAndTypeString() {
		String s = "";
		// A member type of "&nbsp;" counts as empty, and only the language is shown.
		if ((getMemberTypeString().trim().equals("&nbsp;")) || (getMemberTypeString().trim().length() == 0)) {
			s = getLanguageString();
		} else {
			s = DmhMessageText.getText("component_memlanguagedata", getLanguageString(), getMemberTypeString());
		}
		return s;
	}

	/**
	 * For status "E" the status text becomes a link to the details page with showMsgs=1, which
	 * renderDetails uses to open the messages tab.
	 */
	public String getMemberAnalysisStatusString() {
		String s = "";
		if ("E".equals(getAnalysisStatusCd())) {
			DmhURL url = new DmhURL(getDetailsUrl());
			url.addQueryItem("showMsgs", "1");
			DmhHTMLLink link = new DmhHTMLLink(
					DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd()),
					url.toString());

			s = link.toString();
		} else {
			s = DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd());
		}
		return s;
	}

	/**
	 * Returns true if impact can be analyzed on this component member.
	 */
	private boolean canAnalyzeImpact() {
		// Impact analysis is offered only for COBOL, PL/I or Assembler members of type MAIN, INCL
		// or MAC.
		boolean b = false;
		if (isCobol() || isPli() || isAsm()) {
			if (getMemberTypeCd().trim().equals("MAIN") || getMemberTypeCd().trim().equals("INCL")
					|| getMemberTypeCd().trim().equals("MAC")) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Returns true if a concat set can be assigned to this member.
	 */
	private boolean canAssignConcatset() {
		// Only MAIN members get the assign-concatenation-set action.
		boolean b = false;
		if (getMemberTypeCd().equals("MAIN")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if the job structure can be shown for this member. true for main
	 * JCL only.
	 */
	private boolean canShowJobStructure() {
		// Job structure diagrams need a MAIN member written in JCL.
		boolean b = false;
		if (getMemberTypeCd().equals("MAIN") && getLanguageCd().trim().equals("JCL")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if the source can be shown for this member. true for all members
	 * except those with language BIN, EMP? or GONE.
	 */
	public boolean canShowSource() {
		// The language code is trimmed before comparison, so padded codes still match.
		boolean b = true;
		if ((getLanguageCd().trim().equals("BIN")) || (getLanguageCd().trim().equals("EMP?"))
				|| (getLanguageCd().trim().equals("GONE"))) {
			b = false;
		}
		return b;
	}

	/**
	 * Returns true if source with dead code scanning can be shown for this member.
	 * true for main COBOL members whose source can be shown and whose analysis is
	 * complete, unless post processing runs on MVS.
	 */
	public boolean canShowDeadCode() {
		// All five conditions must hold; the MVS post-processing check comes first, so the member
		// getters are not reached in that mode.
		boolean b = false;
		if ((!dmhRequest.isPostProcessingOnMVS()) && canShowSource() && getLanguageCd().trim().equals("COB")
				&& getAnalysisStatusCd().trim().equalsIgnoreCase("C") && getMemberTypeCd().equals("MAIN")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if the program structure can be shown for this member. true for
	 * programs.
	 */
	private boolean canShowProgramStructure() {
		// Same rule as isProgram, which may query dmh_compile_unit once.
		return isProgram();
	}

	/**
	 * Returns true if the data elements can be shown for this member. true for
	 * programs.
	 */
	private boolean canShowDataElements() {
		// Data elements belong to compile units, so only members with a program qualify.
		return isProgram();
	}

	/**
	 * Returns true if the metrics can be shown for this member. true for programs
	 * that have completed their analysis.
	 */
	private boolean canShowMetrics() {
		// Needs both a program and the completed analysis status text.
		boolean b = false;
		if (isProgram() && isAnalysisComplete()) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is written in JCL.
	 */
	public boolean isJCL() {
		// Trims the code before comparing, so a padded "JCL " still matches.
		boolean b = false;
		if (getLanguageCd().trim().equals("JCL")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a program.
	 */
	public boolean isProgram() {
		boolean b = false;
		// Requires a MAIN member, a language other than JCL, and a compile unit found by
		// getProgram; the last check hits the database once per instance.
		if (getMemberTypeCd().equals("MAIN") && !getLanguageCd().trim().equals("JCL") && (getProgram() != null)) {
			b = true;
		}
		return b;
	}

	/**
	 * Compares the raw code without trimming, unlike isJCL.
	 */
	public boolean isAsm() {
		boolean b = false;
		if (getLanguageCd().equals("ASM")) {
			b = true;
		}
		return b;
	}

	/**
	 * Compares the raw code without trimming.
	 */
	public boolean isCobol() {
		boolean b = false;
		if (getLanguageCd().equals("COB")) {
			b = true;
		}
		return b;
	}

	/**
	 * Compares the raw code without trimming.
	 */
	public boolean isPli() {
		boolean b = false;
		if (getLanguageCd().equals("PLI")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a batch job.
	 */
	public boolean isBatchJob() {
		// A JCL MAIN member counts only when getBatchJob finds a dmh_batch_job row for it.
		boolean b = false;
		if (getMemberTypeCd().equals("MAIN") && getLanguageCd().trim().equals("JCL") && (getBatchJob() != null)) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a DBD.
	 */
	public boolean isImsDbd() {
		boolean b = false;
		// Checks the type code only; getImsDbd does the lookup.
		if (getMemberTypeCd().equals("DBD")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a PSB
	 */
	public boolean isImsPsb() {
		// Checks the type code only; getImsPsb does the lookup.
		boolean b = false;
		if (getMemberTypeCd().equals("PSB")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if this object is being viewed on its details page
	 */
	public boolean isMemberDetailsPage() {
		// Reads cmpntType and pagetype from the request URL; pagetype must be present, because
		// equals is called on it.
		boolean b = false;
		int cmpntType = dmhRequest.getUrlParameterInt("cmpntType");
		String pagetype = dmhRequest.getUrlParameterString("pagetype");
		if ((cmpntType == DmhComponentType.ID_MEMBER) && (pagetype.equals("details"))) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is neither a main member nor of unknown type.
	 */
	public boolean isInclude() {
		// Any type other than MAIN and UNKN counts, so INCL, MAC, PROC, DBD, PSB and MAP all
		// qualify.
		boolean b = false;
		if (!getMemberTypeCd().equals("MAIN") && !getMemberTypeCd().equals("UNKN")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is an include or macro written in COBOL, PL/I or
	 * Assembler.
	 */
	public boolean isLanguageIncludeOrMacro() {
		boolean b = false;
		// Narrower than isInclude: type INCL or MAC, and a language of PL/I, COBOL or Assembler.
		if ((getMemberTypeCd().equals("INCL") || isMacro()) && (isPli() || isCobol() || isAsm())) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a macro.
	 */
	public boolean isMacro() {
		boolean b = false;
		if (getMemberTypeCd().equals("MAC")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a JCL Proc or Include.
	 */
	public boolean isJCLProcOrInclude() {
		boolean b = false;
		// Any JCL member that is not a recognised batch job, including a MAIN JCL member with no
		// dmh_batch_job row.
		if (isJCL() && !isBatchJob()) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true if member is a BMS map.
	 */
	public boolean isBMSMap() {
		boolean b = false;
		// Both codes are trimmed; a BMS map is an Assembler member of type MAP.
		if (getMemberTypeCd().trim().equals("MAP") && getLanguageCd().trim().equals("ASM")) {
			b = true;
		}
		return b;
	}

	/**
	 * Returns the BMS mapset definition in which this map was defined if one was
	 * found. If isBMSMap() is false, null is returned.
	 */
	public DmhComponentMapSetDefinition getBMSMapSet() {
		// Non-maps return null without querying, so mapset stays null for them.
		if (!isBMSMap()) {
			return null;
		}
		if (mapset == null) {
			DmhResultSet rs = null;
			try {
				// Follows file to map to mapset; only the first mapset found is used.
				String sql = new StringBuffer()
						.append("SELECT mapset.mapset_id, mapset.mapset_name")
						.append(" FROM $(SCHEMA).dmh_map_file mapfile")
						.append(" JOIN $(SCHEMA).dmh_map map ON map.map_id = mapfile.map_id")
						.append(" JOIN $(SCHEMA).dmh_mapset mapset ON mapset.mapset_id = map.mapset_id")
						.append(" WHERE mapfile.file_id = ").append(getKey().getId1()).toString();
				rs = DmhDatabase.executeQuery(sql);
				rs.setAutoTrim(true);
				if (rs.next()) {
					int msId = rs.getInt("mapset_id");
					String msName = rs.getString("mapset_name");
					// Cached in the field so later calls skip the query.
					mapset = new DmhComponentMapSetDefinition(dmhRequest, msId, msName);
				}
			} finally {
				if (rs != null)
					rs.close();
			}
		}
		return mapset;
	}

	/**
	 * Returns whether analysis has been completed.
	 */
	public final boolean isAnalysisComplete() {
		// Compares rendered text, not codes: only a status whose display text equals the "C"
		// message matches, and the "E" status renders as a link, so it never matches.
		return getMemberAnalysisStatusString().equals(DmhMessageText.getText("component_statusC"));
	}

	/**
	 * Implementation of the DmhViewITabbedContent interface. Returns the actions
	 * menu as an array of Strings.
	 */
	public String[] getActions() {
		// Converts the list from getActionsList, keeping its order.
		List actions = getActionsList();
		return (String[]) actions.toArray(new String[actions.size()]);
	}

	/**
	 * Implementation of the DmhViewITabbedContent interface. Edit the list of
	 * actions in the details view
	 */
	public List getActionsList() {
		// Order of adds is the order of the menu.
		List actions = new ArrayList();

		// The annotate link is always first and is the only action for distributed members.
		actions.add(getAnnotateLink("annotationText_manage_text"));
		// Members that are not actionable (distributed ones) stop here with just the annotate
		// link.
		if (!isActionable()) {
			return actions;
		}

		if (isActionable()) {
			String linkData = ""; // Buffer used to hold action link data

			// Opens the impact analysis wizard in a new window.
			if (canAnalyzeImpact()) {
				actions.add(
						DmhView.makeLink(dmhRequest, getCreateImpactUrl(),
								DmhMessageText.getText("metaComponent_create_stmtrange_impactproject"),
								"_blank"));
			}

			// Concatenation, queue, language and scanning option actions are for administrators
			// only.
			if (dmhRequest.isUserAdministrator()) {
				if (canAssignConcatset()) {
					// The last argument is an element id built from type and key, e.g.
					// "assignConcat_" followed by the type text, "_" and the key text.
					actions.add(DmhInventoryWizard.getDefaultConcatLink(this,
							DmhMessageText.getText("componentConcatenationSet_assign_concat"),
							new StringBuffer().append("assignConcat_").append(getType().toString()).append("_")
									.append(getKey().toString()).toString()));
				}

				// Binary members cannot be queued for analysis.
				if (!getLanguageCd().equals("BIN")) {
					// The queue URL is built from the numeric member id.
					linkData = DmhMetaComponentMember.getQueueURL(getKey().getId1()).toString();
					actions.add(
							DmhView.makeLink(dmhRequest, linkData, DmhMessageText.getText("component_memqueueforanalysis")));
				}

				if (!getLanguageCd().equals("BIN")) {
					// Binary members also get no language assignment action.
					actions.add(DmhFileLanguageWizard.getSetLanguageForFile(this,
							DmhMessageText.getText("component_memassignlang"),
							"assignLanguage"));
				}

				// For an unknown language or a COBOL/PL/I program, enable the
				// "Specify Scanning Options" action.
				if (getLanguageCd().trim().equals("UNKN")
						|| (isCobol() || isPli()) && isProgram()) {
					// For a program the wizard is opened on the compile unit; for an
					// unknown-language member it is opened on the member itself.
					actions.add(DmhScanningOptionsWizard.getLink(
							isProgram() ? getProgram() : this,
							DmhMessageText.getText("component_specify_scanning_options"),
							new StringBuffer()
									.append("scanningOptions_").append(getType().toString()).append("_")
									.append(getKey().toString())
									.toString()));
				}
			}

			// The view-source link uses the source location's own details URL.
			if (canShowSource()) {
				actions.add(DmhView.makeLink(dmhRequest, getSourceLocation().getDetailsUrl(),
						DmhMessageText.getText("component_memviewsource"),
						"source"));
			}

			// Adds showDeadCode=yes to the same source URL.
			if (canShowDeadCode()) {
				actions.add(DmhView.makeLink(dmhRequest,
						new StringBuffer().append(getSourceLocation().getDetailsUrl()).append("&showDeadCode=yes")
								.toString(),
						DmhMessageText.getText("component_memviewsourcedeadcode"),
						"source"));
			}

			// Links to the data element summary filtered by this member's key as compile unit id,
			// with an advanced search that matches all names.
			if (canShowDataElements()) {
				linkData = new StringBuffer()
						.append(DmhMetaComponent.getSummaryUrl(dmhRequest, dmhRequest.getScope(),
								DmhComponentType.DATA_ELEMENT))
						.append("&").append("DEAcuid").append("=")
						.append(getKey().toString()).append("&").append("DEAcuidActive")
						.append("=1&adv=yes&iText=*&Submit=1").toString();
				actions.add(
						DmhView.makeLink(dmhRequest, linkData,
								DmhMessageText.getText("component_showdataelements")));
			}

			// Metrics are shown through the program's business information page.
			if (canShowMetrics()) {
				actions.add(DmhEbusinessProgramInfo.getDetailsLink(getProgram()));
			}
		}
		return actions;
	}

	/**
	 * Returns an array containing the information to be shown in the header on the
	 * details view for a component member (in the table, label = header; value =
	 * data).
	 */
	public String[][] getDetailsHeader() {
		// 33 fixed slots plus one per container row. Rows are filled in order through the index i,
		// and any slots left unused stay null.
		int numOfAttributes = 33 + getContainers().length;
		String[][] h = new String[numOfAttributes][2];
		// string array to hold the data, label =h[][0]; data=h[][1]

		int i = 0; // index into the string array

		// MEMBER TYPE
		h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());

		// MEMBER NAME or Link?
		if (isMemberDetailsPage() || isProgram() || isBatchJob()) {
			// On its own details page, or when the member is a program or batch job, the name is
			// plain text; elsewhere it links to the member details.
			h[i++][1] = getName();
		} else {
			h[i++][1] = getDetailsLink();
		}

		// The program row links to the program only on the member's own details page.
		if (isProgram() && (getProgram() != null)) {
			h[i][0] = DmhMessageText.getText("component_colon",
					getProgram().getType().getDescription(dmhRequest).trim());
			if (isMemberDetailsPage()) {
				h[i++][1] = getProgram().getDetailsLink();
			} else {
				h[i++][1] = getProgram().getName();
			}
		}

		// Any member with a batch job row gets this line, not only those passing isBatchJob.
		if (getBatchJob() != null) {
			h[i][0] = DmhMessageText.getText("component_colon",
					getBatchJob().getType().getDescription(dmhRequest).trim());
			if (isMemberDetailsPage()) {
				h[i++][1] = getBatchJob().getDetailsLink();
			} else {
				h[i++][1] = getBatchJob().getName();
			}
		}

		// Uses getImsDbd, which returns null without querying for non-DBD members.
		if (getImsDbd() != null) {
			h[i][0] = DmhMessageText.getText("component_colon",
					DmhComponentType.IMS_DBD.getDescription(dmhRequest).trim());
			h[i++][1] = getImsDbd().getDetailsLink();
		}

		if (getImsPsb() != null) {
			h[i][0] = DmhMessageText.getText("component_colon",
					DmhComponentType.IMS_PSB.getDescription(dmhRequest).trim());
			h[i++][1] = getImsPsb().getDetailsLink();
		}

		// Shown only when a mapset for this map was found.
		if (isBMSMap()) {
			DmhComponentMapSetDefinition mapset = getBMSMapSet();
			if (mapset != null) {
				h[i][0] = DmhMessageText.getText("component_colon",
						mapset.getType().getDescription(dmhRequest).trim());
				h[i++][1] = mapset.getDetailsLink();
			}
		}

		// Member Type and Language
		h[i][0] = DmhMessageText.getText("component_memlanguage");
		// Combined language and type text from getMemberLanguageAndTypeString.
		h[i++][1] = getMemberLanguageAndTypeString();

		// Unknown-language members show only the configured settings, without looking up a
		// program.
		if (getLanguageCd().equals("UNKN")) {
			// don't query trying to find a program to get its scan options.
			DmhScanningOptions options = new DmhScanningOptions(this);
			String[] settings = null;
			// Null means the configuration file has nothing for this member, and no row is added.
			settings = options.toConfiguredAllHTML(); // answer from configuration file
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
			}
		} else if (isProgram()) {
			// For programs, the configured COBOL and PL/I settings may each add a row, followed by
			// the actual settings or the stored scan parameter.
			DmhScanningOptions options = new DmhScanningOptions(this);
			String[] settings = null;
			boolean configuredFound = false;
			settings = options.toConfiguredCobolHTML(); // answer from configuration file
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
				configuredFound = true;
			}
			settings = options.toConfiguredPliHTML(); // answer from configuration file
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
				configuredFound = true;
			}
			// Actual settings win; only when none exist is the stored COBOL or PL/I scan parameter
			// shown.
			settings = options.toActualHTML();
			if (settings != null) {
				h[i][0] = DmhMessageText.getText("component_colon", settings[0]);
				h[i++][1] = settings[1];
			} else if (isCobol()) {
				// The label comes from the COBOL scan parameter attribute description.
				h[i][0] = DmhMessageText.getText("component_colon",
						DmhComponentAttribute.SCAN_PARAMETER_FOR_COBOL.getDescription());
				if (getScanParameter().length() == 0) {
					// An empty scan parameter is shown as &nbsp; so the cell is not left blank.
					h[i++][1] = "&nbsp;";
				} else {
					h[i++][1] = getScanParameter();
				}
			} else if (isPli()) {
				h[i][0] = DmhMessageText.getText("component_colon",
						DmhComponentAttribute.SCAN_PARAMETER_FOR_PLI.getDescription());
				if (getScanParameter().length() == 0) {
					h[i++][1] = "&nbsp;";
				} else {
					h[i++][1] = getScanParameter();
				}
			}
		}

		// Non-null only for distributed members whose asset row exists.
		String distAssetLink = getDistAssetLink();
		if (distAssetLink != null) {
			h[i][0] = new StringBuffer().append(DmhMessageText.getText("component_distributedasset")).append(":&nbsp;")
					.toString();
			h[i++][1] = distAssetLink;
		}

		// Analysis Status
		h[i][0] = DmhMessageText.getText("component_analysisststus");
		// Plain status text here, unlike the link that getMemberAnalysisStatusString makes for
		// errors.
		h[i++][1] = DmhMetaComponent.analysisStatusFromCode(dmhRequest, getAnalysisStatusCd());

		// Metrics occupy one row because getAttributesToRender puts them all on a single line.
		i = getAttributesToRender(h, i);

		// SITE
		h[i][0] = DmhMessageText.getText("component_colon", getSite().getType().getDescription(dmhRequest));
		// Site row; needs the site loaded by getInfo.
		h[i++][1] = getSite().getDetailsLink();

		// Library
		String libraryTypeDescription = DmhMessageText.getText("component_colon",
				DmhComponentType.LIBRARY.getDescription(dmhRequest));
		// One row per container, each showing the library type and a details link; getContainers
		// is called on each pass but reads the database only while the cache is empty.
		for (int ci = 0; ci < getContainers().length; ci++) {
			h[i][0] = libraryTypeDescription;
			h[i++][1] = new StringBuffer().append(getContainers()[ci].getLibTypeDescription().trim()).append("&nbsp;")
					.append(getContainers()[ci].getDetailsLink()).toString();
		}

		// Database Updated
		h[i][0] = DmhMessageText.getText("component_databaseupdated");
		// Timestamp and user are combined into one message.
		h[i++][1] = DmhMessageText.getText("component_databaseupdateddata", getUpdateTimestamp(), getUpdateUser());

		// Shown when either concatenation set id is nonzero.
		if (showConcatenationSetAssigned()) {
			// Concatenation Set Assigned
			DmhComponentConcatenationSet langConcat = getConcatenationSetAssigned(getLanguageCd());
			DmhComponentConcatenationSet sqlConcat = getConcatenationSetAssigned("SQL");
			StringBuffer buffer = new StringBuffer("<table cellpadding=\"0\" cellspacing=\"0\">");
			// Sets with key id 0 are skipped, so a member with only an SQL set shows one row in
			// the nested table.
			if ((langConcat != null) && (langConcat.getKey().getId1() != 0)) {
				buffer.append("<tr><td>").append(getLanguageString()).append("</td>").append("<td>&nbsp;-&nbsp;</td>")
						.append("<td>").append(langConcat.getDetailsLink()).append("</td></tr>");
			}
			if ((sqlConcat != null) && (sqlConcat.getKey().getId1() != 0)) {
				buffer.append("<tr><td>").append("SQL").append("</td>").append("<td>&nbsp;-&nbsp;</td>")
						.append("<td>").append(sqlConcat.getDetailsLink()).append("</td></tr>");
			}
			buffer.append("</table>");

			// The label message is filled with the concatenation set type description.
			h[i][0] = DmhMessageText.getText("component_memconcatsetassigned",
					DmhComponentType.CONCATENATION_SET.getDescription(dmhRequest));
			h[i++][1] = buffer.toString();
		}

		// Callers must skip the trailing null rows.
		return h;
	}

	/**
	 * Finds the asset record for a distributed member in the table chosen by its language. Returns
	 * null for members that are not distributed, for languages absent from either map, and when no
	 * asset row matches.
	 */
	public String getDistAssetLink() {

		if (!isDistributedMember()) {
			return null;
		}

		String key = getKey().toString();
		// Lowercased so it matches the static map keys, e.g. "JAVA " becomes "java", which selects
		// JavaClass and DMH_JAVA.
		String lang = getLanguageCd().trim().toLowerCase();
		String at = (String) distAssetNames.get(lang);
		String table = (String) distAssetTables.get(lang);

		// Both maps must know the language; "ear" for example has an asset name but no table, so
		// it returns null.
		if ((at == null) || (table == null)) {
			return null;
		}

		// The asset type is selected as a constant column and the member key is pasted into the
		// predicate; table and type come from the static maps.
		String sql = new StringBuffer().append("select '").append(at)
				.append("' as ASSET_TYPE,ASSET_ID,NAME from $(SCHEMA).").append(table)
				.append(" where PHYSICAL_ID=").append(key).toString();

		String val = null;
		DmhResultSet rs = null;

		try {
			rs = DmhDatabase.executeQuery(sql);
			if (rs.next()) {
				String assetType = rs.getString("ASSET_TYPE");
				String assetId = rs.getString("ASSET_ID");
				String assetName = rs.getString("NAME");
				// The servlet address comes from the Urls.DistServlet configuration entry; the id
				// and name read from the database are escaped before going into HTML.
				val = new StringBuffer().append("<a href='").append(ConfigMgr.get("Urls.DistServlet"))
						.append("?SQL=DetailView&AssetType=").append(assetType).append("&Id=")
						.append(escapeHtml(assetId))
						.append("'>").append(escapeHtml(assetName)).append("</a>").toString();
			} else {
				val = null;
			}
		} finally {
			if (rs != null)
				rs.close();
		}

		return val;

	}

	/**
	 * Returns null for null input. The five HTML-special characters are replaced; for example
	 * a<'b' becomes a&lt;&#39;b&#39;. The single quote is escaped because the href above is quoted
	 * with single quotes.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		// Sized to the input; escaping may grow it, which the buffer handles.
		StringBuffer sb = new StringBuffer(s.length());
		for (int n = 0; n < s.length(); n++) {
			char c = s.charAt(n);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

  /**
   * Renders member metrics for this member.
   *
   * If single line is true, each property is rendered on one line separated by
   * commas (e.g. 'a=1, b=2')
   *
   * If single line is false, each property occupies one row (e.g. 'a' '1'
   * 'b' '2').
   *
   * @param rows the rows to fill
   * @param row the first row available
   * @return the next row available after this render is finished
   */
  @Override
  public int getAttributesToRender(String[][] rows, int row)
  {
    // Fixed to true, so every metric is collected into the items list and written as one row at
    // the end.
    final boolean isSingleLine = true;

    String desc = "";    
    String value = "";
    List items = new ArrayList();

    // Program with same hash sum
    if (getHashsum() != 0L && DmhMetaComponentMember.getSameHashsumCount(getHashsum()) > 1)
    {
      // Shown only when the hash sum is nonzero and more than one file shares it; the value links
      // to a summary of those files.
      desc = DmhMessageText.getText("component_metrics_same_hashsum");
      value = DmhMetaComponentMember.getSummaryLinkForHashsum(getHashsum());
      
      if (isSingleLine) 
      {
        // Spaces in the label become non-breaking so a label does not wrap inside the joined line.
        desc = StringUtils.replace(desc, " ", "&nbsp;");
        items.add(desc+value);
      } 
      else 
      {
        rows[row][0] = desc;
        rows[row++][1] = value;
      }
    }
    
    // Number of lines for source members
    if (getLineCount() > -1)
    {
      // The line count is shown only when it is 0 or more, so -1 and -2 are skipped.
      desc = DmhMessageText.getText
             (
                "component_colon", 
                DmhComponentAttribute.NUMBER_OF_MEMBER_RECORDS.getDescription()
             );
      value = getLineCountString();

      if (isSingleLine) 
      {
        desc = StringUtils.replace(desc, " ", "&nbsp;");
        items.add(desc+value);
      } 
      else 
      {
        rows[row][0] = desc;
        rows[row++][1] = value;
      }
    }

    // Rest of member metrics
    DmhResultSet rs = null;
    // The result set is closed in the finally block even if a row fails to read.
    try
    {
      // Member numerical attributes
      String sql = "SELECT char(numattr.attr_num_value) as value, "
              + "attrname.description "
              + "FROM $(SCHEMA).dmh_mem_num_attr numattr, "
              + "$(SCHEMA).dmh_attr_name attrname "
              + "WHERE numattr.attr_type_id = attrname.attr_type_id "
              + "AND numattr.member_id = " + getKey().getId1()
              + " AND numattr.attr_type_id IN (27, 28, 29, 83)";

      // Component unit numerical attributes
      sql += "UNION ALL "
              + "SELECT char(numattr.attr_num_value) as value, "
              + "attrname.description "
              + "FROM $(SCHEMA).dmh_cu_num_attr numattr, "
              + "$(SCHEMA).dmh_attr_name attrname "
              + "WHERE numattr.attr_type_id = attrname.attr_type_id "
              + "AND numattr.comp_unit_id = " + getKey().getId1()
              + " AND numattr.attr_type_id IN (26)";

      // Member character data attributes, excluding some attribute types
      sql += "UNION ALL "
              + "SELECT charattr.attr_char_value as value, "
              + "attrname.description "
              + "FROM $(SCHEMA).dmh_mem_char_attr charattr, "
              + "$(SCHEMA).dmh_attr_name attrname "
              + "WHERE charattr.attr_type_id = attrname.attr_type_id "
              + "AND charattr.member_id = " + getKey().getId1() + " "
              + "AND charattr.attr_type_id NOT IN (56, 124, 125, 601) ";

      // Applies to the whole union; the later sort of the combined strings decides the final
      // order.
      sql += "ORDER BY description";

      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);

      // Each row gives a described value; all three union parts use the same two column names.
      while (rs.next())
      {
        value = rs.getString("value");
        desc = rs.getString("description");
        // Wraps the description with the colon message before spaces are replaced.
        desc = DmhMessageText.getText("component_colon", desc);

        if (isSingleLine) 
        {
          desc = StringUtils.replace(desc, " ", "&nbsp;");
          items.add(desc+value);
        } 
        else 
        {
          rows[row][0] = desc;
          rows[row++][1] = value;
        }
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
    }

    // When using row for single line
    if (isSingleLine) 
    {
      // Sort strings and get them in one
      Collections.sort(items);
      // Exactly one row is written and row advances by one. Example: items "Lines:&nbsp;120" and
      // "Blank:&nbsp;5" sort and join to "Blank:&nbsp;5, Lines:&nbsp;120"; with no items the value
      // is an empty string.
      rows[row][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_tab_metrics"));
      rows[row++][1] = StringUtils.join(items.iterator(), ", ");
    }

    // Done
    return row;
  }

  /**
   * Reads dmh_file.hashsum once and caches it.
   */
  public long getHashsum()
  {
    if (hashsum != null)
      return hashsum.longValue();

    long hSum = 0;

    // Databases without hash sums skip the query and cache 0.
    if (DmhDatabase.hasHashsums())
    {
      DmhResultSet rs = null;
      try
      {
        // Get the hash sum
        String sql = "SELECT hashsum FROM $(SCHEMA).dmh_file WHERE file_id = "
                + getKey().getId1();
        rs = DmhDatabase.executeQuery(sql);
        // Only the first row is read; the column comes back as text and is parsed as a long.
        if (rs.next())
          hSum = Long.parseLong(rs.getString(1));
      }
      catch (Exception e)
      {
        // A missing row, unparsable text or any query failure all give 0, which
        // getAttributesToRender treats as no hash sum.
        hSum = 0;
      }
      finally
      {
        if (rs != null)
          rs.close();
      }
    }

    // 0 is cached too, so a failed read is not retried for this instance.
    hashsum = new Long(hSum);
    return hashsum.longValue();
  }

  /**
   * Get the string representations of the comma separated values of the attribute from the attribute table.
   * @param attributeId attribute id
   * @return String representations of the comma separated values of the attribute.
   */
  public String getAttributeFromAttributeTable(final int attributeId)
  {
    // Values from all three tables are joined in query order, e.g. 5 and 7 give "5,7"; no rows
    // give "".
    String value = "";
    DmhResultSet rs = null;
    try
    {
      // Member numerical attributes
      String sql = " SELECT char(numattr.attr_num_value) as value     FROM $(SCHEMA).dmh_mem_num_attr numattr   WHERE numattr.member_id = "
                   + getKey().getId1() + " AND numattr.attr_type_id = " + attributeId;

      // Component unit numerical attributes
      sql += " UNION ALL SELECT char(numattr.attr_num_value) as value FROM $(SCHEMA).dmh_cu_num_attr numattr    WHERE numattr.comp_unit_id = "
              + getKey().getId1() + " AND numattr.attr_type_id = " + attributeId;

      // Member character data attributes
      sql += " UNION ALL SELECT charattr.attr_char_value as value     FROM $(SCHEMA).dmh_mem_char_attr charattr WHERE charattr.member_id = "
              + getKey().getId1() + " AND charattr.attr_type_id = " + attributeId;

      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);

      // The separator is empty before the first value, so no leading comma appears.
      String separator = "";
      while (rs.next())
      {
        value = value + separator + rs.getString("value");
        separator = ",";
      }
      // Returned inside try; the finally still closes the result set.
      return value;
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }

  /**
   * Updates the value of the specified attribute type id in the attribute table to attributeValue,
   * or deletes the attribute when attributeValue is null.
   * @param attributeId attribute id
   * @param attributeValue new value to store to attribute table.
   */
  public void setAttributeInNumAttributeTable(final int attributeId, final Integer attributeValue)
  {
    // Null deletes the attribute without the commit that the other branch performs.
    if(attributeValue == null)
      deleteAttribute(attributeId);
    else
    {
      // Existence is judged by getAttributeFromAttributeTable, which looks at the member numeric,
      // compile unit numeric and member character tables together.
      boolean exists = !StringUtils.isEmpty(getAttributeFromAttributeTable(attributeId));
      if(exists)
      {
        //update it
        String sql = "update $(SCHEMA).dmh_mem_num_attr set attr_num_value=" + attributeValue + " , create_tool_id=" + WsaaExternalConfig.ID_EXTERNAL_TOOL + " where member_id = " + getKeyId() + " and attr_type_id=" + attributeId;
        // Updates the value and stamps the external tool id as creator; ids and value are pasted
        // into the SQL.
        DmhDatabase.executeUpdate(sql);

      }else
      {
        //insert new
        String sql = "insert into $(SCHEMA).dmh_mem_num_attr values (" + getKeyId() + " , " + attributeId + " , " + attributeValue + " , " + WsaaExternalConfig.ID_EXTERNAL_TOOL +")";
        // Positional insert, so the column order must match dmh_mem_num_attr: member id, attribute
        // type id, value, tool id.
        DmhDatabase.executeUpdate(sql);
      }
      // Commits only on the update or insert path.
      DmhDatabase.commit();

    }

  }

  /**
   * No commit here; the caller's transaction decides.
   */
  private void deleteAttribute(final int attributeId)
  {
    String sql = "delete from $(SCHEMA).dmh_mem_num_attr where member_id = " + getKeyId() + " and attr_type_id=" + attributeId;
    DmhDatabase.executeUpdate(sql);
  }

  @Override
  protected String getCreateImpactUrl()
  {
    // Impact URLs take the type id as text together with the member key.
    String typeId = String.valueOf(getType().getId());
    String linkData = DmhIAWizard.getCreateNewIAURLForStmtRange
                      (
                              typeId,
                              getKey()
                      );

    return linkData;
  }

  // Get the summary page action links for this member: delete (when allowed)
  // and annotate.
  public String getSummaryActionLinks()
  {
    // Collects the delete and annotate links, separated by ", " and ended with "&nbsp;".
    StringBuffer links = new StringBuffer(128);
    boolean isAny = false;
    String link = null;

    // Determine if this member is available to be deleted
    boolean allowDelete = true;

    // Distributed members cannot be deleted
    if ( allowDelete )
    {
      // Distributed members never show a delete link.
      if ( isDistributedMember() )
      {
        allowDelete = false;
      }
    }

    // Included members that are still in use cannot be deleted
    if ( allowDelete )
    {
      if ( isInclude() )
      {
        // PROC members count as in use when a job step refers to them; other include types count
        // as in use when a compile unit includes them.
        String table = getMemberTypeCd().equals("PROC") ? "dmh_job_step" : "dmh_cu_include";
    	  
        String sql = "SELECT 1 FROM SYSIBM.SYSDUMMY1 WHERE EXISTS "
              + "(SELECT 1 FROM $(SCHEMA)."+table+" WHERE member_id = ?)";

        // The default 0 is returned when the EXISTS query yields no row, so 1 means the member is
        // still used.
        int used = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[]{new Integer(getKey().getId1())}, 0);

        // Only unused includes may be deleted; members that are not includes stay deletable.
        allowDelete = (used == 0);
      }
    }

    // Get the delete action first
    if ( allowDelete )
    {
      // A null link from getDeleteLink adds nothing.
      link = getDeleteLink();
      if (link != null)
      {
        // Delete comes before annotate, and ", " separates links only after one has been added.
        // The result always ends with "&nbsp;", so it is never empty.
        if ( isAny )
          links.append(", ");
        links.append(link);
        isAny = true;
      }
    }

    // Annotate
    link = getAnnotateLink("component_annotate");
    // Annotate is added after delete, e.g. "delete-link, annotate-link&nbsp;".
    if (link != null)
    {
      if ( isAny )
        links.append(", ");
      links.append(link);
      isAny = true;
    }

    // Trailing whitespace
    links.append("&nbsp;");

    return links.toString();
  }

  //
  // The following views provide customized rendering
  // for program and include members.
  //

  /**
   * For a member that is not a program, list the source members it includes
   *
   */
  private int renderIncludedSourceNames(PrintWriter out)
  {
    // Lists the include records of a non-program member and returns how many rows it found.
    int result = 0;

    // Programs use renderCuIncludes instead, so this returns 0 for them.
    if (isProgram())
      return result;

    // Joins include records with their type descriptions; the member key is pasted in and rows are
    // ordered by member name.
    String sql = "select  mi.member_name , t.description  "
            + "from    $(SCHEMA).dmh_mem_include mi , $(SCHEMA).dmh_incl_type t "
            + "where      t.incl_type_id = mi.incl_type_id  "
            + "and mi.member_id = " + getKey() + " "
            + "order by 1 ";

    DmhResultSet rs = null;
    DmhResultSetArray rsa = null;
    try
    {

      rs = DmhDatabase.executeQuery(sql);

      rsa = new DmhResultSetArray();
      rsa.addColumn("name");
      rsa.addColumn("type");
      String nameLink;
      while (rs.next())
      {
        rsa.addRow();

        // A new scope per row, with the included name as pattern, so each link opens a member
        // summary for that name.
        DmhScope scope = new DmhScope(dmhRequest);
        scope.setPattern(rs.getString("member_name"));

        // create a link to summary
        String url = (new DmhMetaComponentMember()).getSummaryUrl(dmhRequest, scope);
        // The display text is the raw member name; the link goes to the summary URL.
        nameLink = DmhView.makeLink(dmhRequest, url, rs.getString("member_name"));
        rsa.setString(1, nameLink);
        rsa.setString(2, rs.getString("description"));
        result++;

      }

      // The table is built over the in-memory array filled above, not over the live result set.
      DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
      table.setShowTopBorder(false);
      table.setRenderMessageNotFound(true);
      table.setTitleText(DmhMessageText.getText("component_sourceincludedbynonprogram", getName()));
      table.setHeading(1, DmhMessageText.getText("component_memincludedsource"));
      table.setHeading(2, DmhMessageText.getText("component_memincludedtype"));
      // Rendered as a paged table; an empty array shows the not-found message.
      table.render(out, DmhViewComponentList.InitialView.PAGED);
      return result;
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }

  /**
   * Get a list of batch jobs that invoke this program.
   *
   * @param out
   */
  private void renderBatchJobsInvokingThis(PrintWriter out)
  {
    // Retrieve a list of batch jobs which call this program.
    if (!isProgram())
      return;

    // Create the MetaComponent based on the program
    DmhMetaComponentBatchJob mc = getMetaForBatchJobsInvokingThisProgram();
    
    // Create a ComponentList to display the list.
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_batchjobsinvokingprogram"));
    // The member type and site columns are hidden because they add nothing on this member's page.
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    // The list runs the meta query narrowed by the modifier and scoped by the request.
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  // Create the MetaComponent based on the program
  private DmhMetaComponentBatchJob getMetaForBatchJobsInvokingThisProgram() 
  {
    // Narrows the batch job query to jobs whose run units target this program's compile unit;
    // getProgram must be non-null, so callers check isProgram first.
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        new StringBuffer()
      .append(", (SELECT DISTINCT iru.batch_job_id FROM $(SCHEMA).dmh_invoke_ru iru ")
        .append("JOIN $(SCHEMA).dmh_run_unit_cntnt ruc ON ruc.run_unit_id = iru.run_unit_id ")
        .append(" WHERE ruc.target_cu_id = ").append(getProgram().getKeyId())
        .append(") job1 ").toString(), 
        " AND job1.batch_job_id = job.batch_job_id ", 
        ""
      );

    // getBatchJobsInvokingThisProgram reuses this meta object, so the tab and the relationship
    // lookup match the same jobs.
    DmhMetaComponentBatchJob mc = new DmhMetaComponentBatchJob();

    mc.setQueryModifier(mod);

    return mc;
  }

  /**
   * Get a list of transactions that invoke this program.
   *
   * @param out
   */
  private void renderTransactionsInvokingThis(PrintWriter out)
  {
    // Retrieve a list of transactions which call this program.
    if (!isProgram())
      return;

    // Without a region filter, CICS and IMS transactions come back together.
    String sql = getTransactionSql();
    DmhResultSetArray rsa = DmhResultSetArray.create(sql);

    // Each row's name and region columns are rewritten into HTML links before rendering.
    while (rsa.next())
    {
      String txnName = rsa.getString("transaction_name");
      int txnId = rsa.getInt("transaction_id");
      String txnType = rsa.getString("region_type_cd");

      // Create the txn (CICS/IMS) based on ID (and region type)
      DmhComponentTransaction txn = null;
      // Region type "C" builds CICS transaction and region links; any other code is treated as
      // IMS.
      if("C".equals(txnType))
      {
        txn = new DmhComponentCicsTransaction(dmhRequest, txnId, txnName);
        DmhComponentCicsOnlineRegion region = new DmhComponentCicsOnlineRegion(
          dmhRequest, rsa.getInt("REGION_ID"), rsa.getString("REGION_NAME"));
        rsa.setString("TRANSACTION_NAME", txn.getDetailsLink());
        rsa.setString("REGION_NAME", region.getDetailsLink());
      }
      else
      {
        txn = new DmhComponentImsTransaction(dmhRequest, txnId, txnName);
        DmhComponentImsSubsystem region = new DmhComponentImsSubsystem(dmhRequest, rsa.getInt("REGION_ID"), rsa.getString("REGION_NAME"));
        rsa.setString("TRANSACTION_NAME", txn.getDetailsLink());
        rsa.setString("REGION_NAME", region.getDetailsLink());
      }
    }

    // Rewinds the array after the rewrite pass, so the table renders from the first row.
    rsa.beforeFirst();

    // Create a ComponentList to display the list.
    String ruTitle = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);

    DmhViewGenericTable cl = new DmhViewGenericTable(dmhRequest, rsa);
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_transactionsinvokingprogram"));
    // Id and type columns are kept for linking but hidden from view.
    cl.hideColumnWithHeading("TRANSACTION_ID");
    cl.hideColumnWithHeading("REGION_ID");
    cl.hideColumnWithHeading("REGION_TYPE_CD");
    cl.setHeading(1, DmhMessageText.getText("metaComponent_transaction"));
    cl.setHeading(3, ruTitle);
    cl.setHeading(5, DmhMessageText.getText("metaComponent_online_region"));
    // Run unit names become details links keyed by the RUN_UNIT_ID column.
    cl.renderNameAsDetailsLink(DmhComponentType.RUN_UNIT, ruTitle, "RUN_UNIT_ID");
    cl.render(out);

    // Closed after render, since the table reads the array during render.
    rsa.close();
  }

  /**
   * All transactions regardless of region type.
   */
  private String getTransactionSql()
  {
    return getTransactionSqlWithTransactionType(null);
  }

  /**
   * Only CICS regions, used by getCicsTransactions.
   */
  private String getTransactionSqlCics()
  {
    return getTransactionSqlWithTransactionType("C");
  }

  /**
   * Only IMS regions, used by getImsTransactions.
   */
  private String getTransactionSqlIms()
  {
    return getTransactionSqlWithTransactionType("I");
  }

  private String getTransactionSqlWithTransactionType(String RegionTypeCd)
  {
    // Retrieve a list of transactions which call this program.
    StringBuffer sql = new StringBuffer();
    // Lists transactions whose run units contain this program as a target, with run unit and
    // region names; the program key is pasted in, so getProgram must be non-null.
    sql.append("SELECT DISTINCT")
            .append("  txn.transaction_name")
            .append(", txn.transaction_id")
            .append(", eps_ru.ep_symbol AS run_unit_name")
            .append(", ru.run_unit_id")
            .append(", region.region_name")
            .append(", region.region_id")
            .append(", region.region_type_cd")
            .append(" FROM")
            .append("  $(SCHEMA).dmh_transaction txn")
            .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
            .append(", $(SCHEMA).dmh_run_unit ru")
            .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
            .append(", $(SCHEMA).dmh_online_region region")
            .append(" WHERE")
            .append(new StringBuffer().append("    ruc.target_cu_id = ").append(getProgram().getKeyId()).toString())
            .append(" AND ruc.run_unit_id = txn.run_unit_id")
            .append(" AND ruc.run_unit_id = ru.run_unit_id")
            .append(" AND txn.region_id = region.region_id");

    // Only the first character is used, e.g. "CICS" would filter on 'C'; null or empty adds no
    // filter.
    if (!StringUtils.isEmpty(RegionTypeCd))
    sql.append(new StringBuffer().append(" AND txn.region_type_cd = '").append(RegionTypeCd.substring(0,1)).append("' ").toString());

    // Ordered by transaction, then run unit, then region name.
    sql.append(" ORDER BY transaction_name, run_unit_name, region_name");

    return sql.toString();
  }

  /**
   * Get a list of batch jobs that include this source member.
   *
   * @param out
   */
  private void renderBatchJobsIncludingThis(PrintWriter out)
  {
    // Retrieve a list of batch jobs which include this source member.
    if (!isInclude())
      return;

    // Create the meta-member based on the source member
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        new StringBuffer()
      .append(", (SELECT DISTINCT js.batch_job_id FROM $(SCHEMA).dmh_job_step js ").append("      WHERE js.member_id = ").append(getKey())
      .append(") jsjob ").toString(), 
        " and jsjob.batch_job_id = job.batch_job_id ", 
        ""
      );

    // The modifier limits batch jobs to those with a step naming this member, such as a JCL proc.
    DmhMetaComponentBatchJob mc = new DmhMetaComponentBatchJob();

    mc.setQueryModifier(mod);

    // Create a ComponentList to display the list.
    DmhViewComponentList cl = new DmhViewComponentList();

    // Adds the batch job list's own actions to the list before rendering.
    mc.addComponentListActions(cl);
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_memincludingbjs"));
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));

    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  /**
   * Get a list of programs that include this source member
   * The source member search affects this list.
   *
   * @param out
   */
  private void renderProgramsIncludingThis(PrintWriter out)
  {
    // Retrieve a list of programs which include this source member.
    if (!isInclude())
      return;

    // This list appears only on the member's own details page.
    if (!isMemberDetailsPage())
      return;

    // Create the meta-member and set the query modifier
    DmhMetaComponentProgram mc = getMetaForIncludingPrograms();

    // The search form works on programs, so users can filter the including programs by name.
    DmhViewSearchForm searchForm = new DmhViewSearchForm();

    searchForm.setMetaComponent(new DmhMetaComponentProgram());
    searchForm.setSearchTextRequired(false);

    // Create a ComponentList to display the list.
    DmhViewComponentList cl = new DmhViewComponentList();

    // Uses the program meta's list actions, as for a program summary.
    mc.addComponentListActions(cl);
    cl.setSearchToolbar(searchForm);
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_memincludingpgms", getName()));
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  // Create the MetaComponentProgram and set the query modifier.
  private DmhMetaComponentProgram getMetaForIncludingPrograms() 
  {
    // Limits programs to compile units that include this member; getIncludingPrograms runs the
    // same modifier through getResultsScoped.
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        new StringBuffer()
      .append(", (SELECT DISTINCT ci.comp_unit_id FROM $(SCHEMA).dmh_cu_include ci ")
        .append("    WHERE ci.member_id = ").append(getKey()).append(" ")
        .append(") cicu ").toString(), " and cicu.comp_unit_id = cu.comp_unit_id ", 
        ""
      );

    DmhMetaComponentProgram mc = new DmhMetaComponentProgram();

    mc.setQueryModifier(mod);
    return mc;
  }

  //
  // The following views provide customized rendering
  // for members of type=BATCH_JOB.
  //
  /**
   * If this is a batch job member then list the constituent steps
   *
   */
  private void renderBatchJobSteps(PrintWriter out)
  {
    // Retrieve a list of steps in this batch job.
    if (!isBatchJob())
      return;
    // Create the meta-member based on the batch job
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        ", $(SCHEMA).dmh_batch_job job ", new StringBuffer().append(" and js.batch_job_id = job.batch_job_id ").append(" and job.batch_job_id = ").append(getBatchJob().getKey())
      .append("").toString(), 
        " job_step_seq, "
      );

    // The modifier joins steps to this batch job and orders them by step sequence.
    DmhMetaComponentJobStep mc = new DmhMetaComponentJobStep();

    mc.setQueryModifier(mod);
    // Create a ComponentList to display the list
    DmhViewComponentList cl = new DmhViewComponentList();

    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_stepsdefinedinbatchjob"));
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    // The proc column is hidden unless the job has procs or includes recorded.
    if ( !hasExternalProceduresOrIncludes() )
      cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_proc"));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_stepsequence"));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

	/**
	 * Data sets are listed only for programs.
	 */
	private void renderDataSets(PrintWriter out) {
		if (!isProgram()) {
			return;
		}

		// The same array also feeds getDataSets.
		DmhResultSetArray rsa = getDataSetRsa();

		String dsnTitle = DmhComponentType.DATA_SET.getDescription(dmhRequest);
		String dsTitle = DmhComponentType.DATA_STORE.getDescription(dmhRequest);
		String ruTitle = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);

		// Columns 1, 3 and 5 hold data set, data store and run unit names; the id columns that
		// follow them feed the details links.
		DmhViewGenericTable cl = new DmhViewGenericTable(dmhRequest, rsa);
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText
				.getText("component_datasetsusedbyprogram"));
		cl.setHeading(1, dsnTitle);
		cl.setHeading(3, dsTitle);
		cl.setHeading(5, ruTitle);
		// Each name becomes a link keyed by the id column named here.
		cl
				.renderNameAsDetailsLink(DmhComponentType.DATA_SET, dsnTitle,
						"DATASET_ID");
		cl.renderNameAsDetailsLink(DmhComponentType.DATA_STORE, dsTitle,
				"DATA_STORE_ID");
		cl.renderNameAsDetailsLink(DmhComponentType.RUN_UNIT, ruTitle,
				"RUN_UNIT_ID");
		cl.render(out);

		rsa.close();
	}

	/**
	 * The outer query for "data sets used by program" returns six columns in the
	 * result set for rendering dataset names, data store names, transaction (run
	 * unit) names.
	 * 
	 * params: 1. prog cu id 2. prog cu id 3. site id 4. prog cu id
	 */
	private DmhResultSetArray getDataSetRsa() {
		// Generate SQL statement
		StringBuffer sql = new StringBuffer();
		// Three unions: CICS files reached through online regions, batch files reached through job
		// step DD concatenations, and IMS segments reached through PSB, PCB and DBD to the DD
		// names. The data store id is a composite of the target compile unit id and the store id,
		// e.g. "40_3".
		sql.append("SELECT").append("  ds.dataset_name")
				.append(", ds.dataset_id").append(", dstore.data_store_name")
				.append(
						", RTRIM(CHAR(ruc.target_cu_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
				.append(", eps_ru.ep_symbol AS run_unit_name").append(
						", ru.run_unit_id").append(" FROM").append(
						"  $(SCHEMA).dmh_dataset ds").append(
						", $(SCHEMA).dmh_online_dstore ods").append(
						", $(SCHEMA).dmh_transaction txn").append(
						", $(SCHEMA).dmh_run_unit_cntnt ruc").append(
						", $(SCHEMA).dmh_run_unit ru").append(
						"  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id").append(
						", $(SCHEMA).dmh_data_store dstore").append(" WHERE")
				.append("     ods.dataset_id = ds.dataset_id").append(
						" AND ods.region_id = txn.region_id").append(
						" AND txn.run_unit_id = ruc.run_unit_id").append(
						" AND ods.file_name = dstore.data_store_name").append(
						" AND dstore.comp_unit_id = ruc.target_cu_id").append(
						" AND dstore.data_store_type_cd = 'CICSFILE'").append(
						" AND ruc.run_unit_id = ru.run_unit_id").append(
						" AND ruc.target_cu_id = ?").append(" UNION").append(
						" SELECT").append("  ds.dataset_name").append(
						", ds.dataset_id").append(", dstore.data_store_name")
				.append(
						", RTRIM(CHAR(ruc.target_cu_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
				.append(", eps_ru.ep_symbol AS run_unit_name").append(
						", ru.run_unit_id").append(" FROM").append(
						"  $(SCHEMA).dmh_dataset ds").append(
						", $(SCHEMA).dmh_dd_concat dd").append(
						", $(SCHEMA).dmh_invoke_ru iru").append(
						", $(SCHEMA).dmh_run_unit ru").append(
						"  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id").append(
						", $(SCHEMA).dmh_run_unit_cntnt ruc").append(
						", $(SCHEMA).dmh_data_store dstore").append(" WHERE")
				.append("     dd.dataset_id = ds.dataset_id").append(
						" AND dd.batch_job_id = iru.batch_job_id").append(
						" AND dd.job_step_seq = iru.job_step_seq").append(
						" AND iru.run_unit_id = ruc.run_unit_id").append(
						" AND iru.run_unit_id = ru.run_unit_id").append(
						" AND dd.dd_name = dstore.data_store_name").append(
						" AND dstore.comp_unit_id = ruc.target_cu_id").append(
						" AND dstore.data_store_type_cd = 'FILE'").append(
						" AND ruc.target_cu_id = ?").append(" UNION").append(
						" SELECT").append("  ds.dataset_name").append(
						", ds.dataset_id").append(", dstore.data_store_name")
				.append(
						", RTRIM(CHAR(ruc.target_cu_id)) || '_' || CHAR(dstore.data_store_id) AS data_store_id")
				.append(", eps_ru.ep_symbol AS run_unit_name").append(
						", ru.run_unit_id").append(" FROM").append(
						"      $(SCHEMA).dmh_run_unit_cntnt ruc").append(
						" JOIN $(SCHEMA).dmh_invoke_ru iru ON iru.run_unit_id = ruc.run_unit_id")
				.append(
						" JOIN $(SCHEMA).dmh_job_step js ON js.batch_job_id = iru.batch_job_id AND js.job_step_seq = iru.job_step_seq")
				.append(
						" JOIN $(SCHEMA).dmh_dd_concat dd ON dd.batch_job_id = js.batch_job_id AND dd.job_step_seq = js.job_step_seq")
				.append(
						" JOIN $(SCHEMA).dmh_dataset ds ON ds.dataset_id = dd.dataset_id").append(
						" JOIN $(SCHEMA).dmh_data_store dstore ON dstore.comp_unit_id = ruc.target_cu_id AND dstore.data_store_type_cd = 'IMSSEGMT'").append(
						" JOIN $(SCHEMA).dmh_ims_psb psb ON psb.psb_id = iru.psb_id").append(
						" JOIN $(SCHEMA).dmh_ims_pcb pcb ON pcb.psb_id = psb.psb_id").append(
						" JOIN $(SCHEMA).dmh_ims_dbd dbd ON dbd.dbdname = pcb.dbdname").append(
						" JOIN $(SCHEMA).dmh_ims_dbd_dd dbd_dd ON dbd_dd.dbd_id = dbd.dbd_id AND dbd_dd.ddname = dd.dd_name").append(
						" JOIN $(SCHEMA).dmh_file_to_cont dbd_f2c ON dbd_f2c.file_id = dbd.member_id").append(
						" JOIN $(SCHEMA).dmh_container dbd_cnr ON dbd_cnr.container_id = dbd_f2c.container_id AND dbd_cnr.site_id = ?").append(
						" JOIN $(SCHEMA).dmh_ims_pcb_segmnt pcb_seg ON pcb_seg.psb_id = psb.psb_id").append(
						" JOIN $(SCHEMA).dmh_run_unit ru ON ru.run_unit_id = ruc.run_unit_id").append(
						" JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id").append(
						" WHERE").append("     ruc.target_cu_id = ?").append(
						" AND dstore.data_store_name = pcb_seg.segment_name")
				.append(
						" ORDER BY dataset_name, data_store_name, run_unit_name");

		// Supply SQL parameters
		Object[] parms = { new Integer(getProgram().getKey().getId1()),
				new Integer(getProgram().getKey().getId1()),
				new Integer(getSite().getKey().getId1()),
				new Integer(getProgram().getKey().getId1()) };

		// Host variables in order: program id for the CICS branch, program id for the batch
		// branch, the member's site id inside the IMS join, and program id in the IMS where
		// clause.
		DmhResultSetArray rsa = DmhResultSetArray.createWithReusableQuery(sql
				.toString(), parms);

		return rsa;
	}

	/**
	 * Data stores are listed only for programs.
	 */
	private void renderDataStores(PrintWriter out) {
		if (!isProgram()) {
			return;
		}

		// Narrowed to stores of this program's compile unit.
		DmhMetaComponentDataStore mc = getMetaForDataStores();

		// Data stores used by the program
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl
				.setTitleText(DmhMessageText
						.getText("component_datastoresusedbyprogram"));
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhSourceLocation
				.getDescription(dmhRequest));
		// Shown in full rather than paged.
		cl.renderScoped(dmhRequest, out, mc,
				DmhViewComponentList.InitialView.SHOW_ALL);
	}

	/**
	 * Filters data stores by the compile unit id of this member's program.
	 */
	private DmhMetaComponentDataStore getMetaForDataStores() {
		DmhSqlQuery mod = new DmhSqlQuery("", "", new StringBuffer()
				.append(" and dst.comp_unit_id = ").append(getProgram().getKey())
				.append("").toString(), "");

		DmhMetaComponentDataStore mc = new DmhMetaComponentDataStore();
		mc.setQueryModifier(mod);
		return mc;
	}

	/**
	 * DD statements are listed only for batch jobs.
	 */
	private void renderDds(PrintWriter out) {
		if (!isBatchJob()) {
			return;
		}

		// Narrows to this job's DDs and orders by step sequence, DD name and concatenation order.
		DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_batch_job job ",
				new StringBuffer().append(
						" and dd.batch_job_id = job.batch_job_id " +
						" and job.batch_job_id = ").append(getBatchJob().getKey())
						.append("").toString(),
				" dd.job_step_seq, dd.dd_name, dd.concatenation_seq, ");
		DmhMetaComponentDdName mc = new DmhMetaComponentDdName();
		mc.setQueryModifier(mod);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl
				.setTitleText(DmhMessageText
						.getText("component_ddstatementsinjob"));
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		// The proc column appears only when the job has procs or includes.
		if (!hasExternalProceduresOrIncludes()) {
			cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_proc"));
		}
		cl.hideColumnWithHeading(DmhComponentType.BATCH_JOB
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhMessageText
				.getText("metaComponent_sourceLocation"));
		// Column 6 is allowed to wrap.
		cl.setColumnWrapped(6, true); // Column 6 is wrapped
		cl.renderScoped(dmhRequest, out, mc,
				DmhViewComponentList.InitialView.PAGED);
	}

	/**
	 * Entry points are listed only for programs.
	 */
	private void renderEntryPoints(PrintWriter out) {

		if (!isProgram()) {
			return;
		}

		// Create routine/entry point meta component
		DmhMetaComponentEntryPoint ep = getMetaForEntryPoints();

		// Render the entry point section
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText
				.getText("component_entrypointsinprogram"));
		cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.SITE
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhComponentType.PROGRAM
				.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhMessageText
				.getText("metaComponent_sourceLocation"));
		cl.hideColumnWithHeading(DmhMessageText
				.getText("metaComponent_language"));
		// No selection checkboxes are rendered.
		cl.setRenderSelection(false);
		cl.renderScoped(dmhRequest, out, ep,
				DmhViewComponentList.InitialView.SHOW_ALL);
	}

	/**
	 * Filters entry points to this program's compile unit; getEntryPoints reuses it.
	 */
	private DmhMetaComponentEntryPoint getMetaForEntryPoints() {
		DmhSqlQuery mod = new DmhSqlQuery("", "", new StringBuffer().append(
				" and ep.comp_unit_id = ").append(getProgram().getKey())
				.append("").toString(), "");
		DmhMetaComponentEntryPoint ep = new DmhMetaComponentEntryPoint();
		ep.setQueryModifier(mod);
		return ep;
	}

	/**
	 * Builds HTML links for the actual parameters of one transfer, in parameter sequence order.
	 * Static, so it takes the request from DmhRequest.currentRequest.
	 */
	public static String getProgramCalledParameters(int callerCuId,
			int xferId, int xferSequence) {
		// Needed because a static method has no dmhRequest field.
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		StringBuffer parameters = new StringBuffer(128);
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT")
				.append("  lit.literal_text AS parameterName").append(
						", ap.cmpnt_type_id AS type").append(
						", ap.related_id AS related_id_1").append(
						", 0 AS related_id_2").append(
						", ap.sequence AS parm_seq").append(" FROM").append(
						"  $(SCHEMA).dmh_literal lit").append(
						", $(SCHEMA).dmh_actual_parm ap").append(" WHERE")
				.append("    ap.comp_unit_id = ?")
				.append(" AND ap.xfer_id = ?").append(" AND ap.xfer_seq = ?")
				.append(" AND ap.cmpnt_type_id = ").append(
						DmhComponentType.ID_LITERAL).append(
						" AND ap.related_id = lit.literal_id").append(
						" UNION ALL").append(" SELECT").append(
						"  sym.symbol_text AS parameterName").append(
						", ap.cmpnt_type_id AS type").append(
						", ap.comp_unit_id AS related_id_1").append(
						", ap.related_id AS related_id_2").append(
						", ap.sequence AS parm_seq").append(" FROM").append(
						"  $(SCHEMA).dmh_data_elmt_alas dea").append(
						", $(SCHEMA).dmh_actual_parm ap").append(
						", $(SCHEMA).dmh_symbol sym").append(" WHERE").append(
						"    ap.comp_unit_id = ?").append(" AND ap.xfer_id = ?")
				.append(" AND ap.xfer_seq = ?").append(" AND ap.cmpnt_type_id = ").append(
						DmhComponentType.ID_DATA_ELEMENT).append(
						" AND ap.comp_unit_id = dea.comp_unit_id").append(
						" AND ap.related_id = dea.alias_id").append(
						" AND dea.symbol_id = sym.symbol_id").append(
						" ORDER BY parm_seq");
		// The same three values are bound twice, once for the literal branch and once for the data
		// element branch.
		Object[] parms = { new Integer(callerCuId), new Integer(xferId),
				new Integer(xferSequence), new Integer(callerCuId),
				new Integer(xferId), new Integer(xferSequence) };
		DmhResultSet rs = null;
		boolean first = true;
		try {
			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			while (rs.next()) {
				// The separator goes only between links. When there are no parameters the result
				// is just the trailing "&nbsp;".
				if (!first) {
					parameters.append(", &nbsp;");
				}
				String name = rs.getString("parameterName");
				int type = rs.getInt("type");
				int id1 = rs.getInt("related_id_1");
				int id2 = rs.getInt("related_id_2");
				DmhComponent cmpnt = null;
				// Type 12 is a literal, anything else a data element
				if (type == DmhComponentType.ID_LITERAL) {
					// A literal parameter keys its component by the related id alone.
					cmpnt = new DmhComponentLiteral(dmhRequest, id1, name);
				} else {
					// A data element parameter uses a two-part key of compile unit id and alias
					// id.
					cmpnt = new DmhComponentDataElement(dmhRequest,
							new DmhComponentKey(id1, id2).toString(), name);
				}
				parameters.append(cmpnt.getDetailsLink());
				first = false;
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		// Example: two parameters give "link1, &nbsp;link2&nbsp;"; no parameters give "&nbsp;".
		parameters.append("&nbsp;");
		return parameters.toString();
	}

	private void renderRunUnits(PrintWriter out) {
		if (!isProgram()) {
			return;
		}
		
		
		// Adds the run unit name column and joins run unit contents, resolve types and compile
		// units restricted to this program.
		DmhSqlQuery program = new DmhSqlQuery(
				", ru.name ",
				", $(SCHEMA).dmh_resolve_type rt, $(SCHEMA).dmh_run_unit_cntnt ruc, $(SCHEMA).dmh_compile_unit cu ",
				new StringBuffer().append(" and cu.comp_unit_id = ").append(
						getProgram().getKey()).append(
						" and cu.comp_unit_id = ruc.target_cu_id" +
								" and ru.run_unit_id = ruc.run_unit_id " +
								"and rt.resolve_type_id = ruc.resolve_type_id ").toString(), "");
		// Distinct rows, since a run unit can contain the program more than once.
		program.setDistinctRequested(true);

		// Run units/transactions containing this program
		DmhMetaComponentRunUnit ru = new DmhMetaComponentRunUnit();
		ru.setQueryModifier(program);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText.getText(
				"component_rununitsusingprogram"));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.setRenderSelection(false);
		cl.renderScoped(dmhRequest, out, ru,
				DmhViewComponentList.InitialView.PAGED);
		ru = null;

	}

	/**
	 * Calling programs are listed only for programs.
	 */
	private void renderParentPrograms(PrintWriter out) {
		if (!isProgram()) {
			return;
		}
		// The derived table holds compile units that call this program in any run unit.
		DmhSqlQuery mod = new DmhSqlQuery("", new StringBuffer()
				.append(", (SELECT DISTINCT cu.comp_unit_id FROM $(SCHEMA).dmh_run_unit_cntnt ruc ,$(SCHEMA).dmh_compile_unit cu WHERE ruc.target_cu_id = ")
				.append(getProgram().getKey()).append(
						" AND ruc.caller_cu_id = cu.comp_unit_id) cu1 ")
				.toString(), " and cu1.comp_unit_id = cu.comp_unit_id ", "");

		// Programs that call this program
		DmhMetaComponentProgram mc = new DmhMetaComponentProgram();
		mc.setQueryModifier(mod);

		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setTitleText(DmhMessageText.getText(
				"component_program_parents"));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.setRenderSelection(false);
		cl.renderScoped(dmhRequest, out, mc,
				DmhViewComponentList.InitialView.SHOW_ALL);

	}

    /**
     * Appends one row per control transfer of a program to rsa, creating the array when rsa is
     * null. Passing -1 for both xferId and xferSeq lists all transfers; otherwise both predicates
     * are added, and a -1 in either is matched as a value.
     */
    public static DmhResultSetArray addProgramCalledInfo(
            DmhComponentProgram pgm, int xferId, int xferSeq,
            DmhResultSetArray rsa, boolean includeProgram) {

        DmhRequest dmhRequest = DmhRequest.currentRequest();
        int cuId = pgm.getKey().getId1();
        String xferIdPredicates = "";
        // The predicate text is appended to each of the three union branches, so the bound values
        // repeat three times.
        if (xferId != -1 || xferSeq != -1) {
            xferIdPredicates = " AND xfer.xfer_id = ? AND xfer.xfer_seq = ?";
        }

        StringBuffer sql = new StringBuffer();
        // Three branches: transfers through data elements, transfers to literal names, and calls
        // to SQL stored procedures; ordered by compile unit name, transfer type, name and
        // sequence.
        sql.append("SELECT")
                // This pulls the dynamic call identifier
           .append("  sym.symbol_text AS name")
           .append(", xfer.cmpnt_type_id AS type")
           .append(", xfer.related_id AS related_id")
           .append(", xfer.transfer_type")
           .append(", cu.comp_unit_id")
           .append(", cu.comp_unit_name")
           .append(", xfer.xfer_id").append(", xfer.xfer_seq")
           .append(" FROM")
           .append("  $(SCHEMA).dmh_control_xfer xfer")
           .append(", $(SCHEMA).dmh_data_elmt_alas dea")
           .append(", $(SCHEMA).dmh_symbol sym")
           .append(", $(SCHEMA).dmh_compile_unit cu")
           .append(" WHERE")
           .append("     xfer.comp_unit_id = ?") // cu id
           // cu join
           .append(" AND xfer.comp_unit_id = dea.comp_unit_id")
           .append(" AND xfer.cmpnt_type_id = 2")
           .append(" AND xfer.related_id = dea.alias_id")
           .append(" AND dea.symbol_id = sym.symbol_id")
           // cu join
           .append(" AND xfer.comp_unit_id = cu.comp_unit_id")
           .append(xferIdPredicates)
           .append(" UNION")
           // This pulls statically-linked calls
           .append(" SELECT")
           .append("  lit.literal_text AS name")
           .append(", xfer.cmpnt_type_id AS type")
           .append(", xfer.related_id AS related_id")
           .append(", xfer.transfer_type")
           .append(", cu.comp_unit_id")
           .append(", cu.comp_unit_name")
           .append(", xfer.xfer_id").append(", xfer.xfer_seq")
           .append(" FROM")
           .append("  $(SCHEMA).dmh_control_xfer xfer")
           .append(", $(SCHEMA).dmh_compile_unit cu")
           .append(", $(SCHEMA).dmh_literal lit")
           .append(" WHERE")
           .append("     xfer.comp_unit_id = ?") // cu id
           .append(" AND xfer.cmpnt_type_id = 12")
           .append(" AND xfer.related_id = lit.literal_id")
           // cu join
           .append(" AND xfer.comp_unit_id = cu.comp_unit_id")
           .append(xferIdPredicates)
           .append(" UNION")
           // this pulls stored procedures
           .append(" SELECT")
           .append("  symp.symbol_text AS name")
           .append(", xfer.cmpnt_type_id AS type")
           .append(", xfer.related_id AS related_id")
           .append(", xfer.transfer_type")
           .append(", cu.comp_unit_id")
           .append(", cu.comp_unit_name")
           .append(", xfer.xfer_id").append(", xfer.xfer_seq")
           .append(" FROM")
           .append("  $(SCHEMA).dmh_control_xfer xfer")
           .append(", $(SCHEMA).dmh_compile_unit cu")
           .append(", $(SCHEMA).dmh_sql_proc proc")
           .append(", $(SCHEMA).dmh_symbol symp")
           .append(" WHERE")
           .append("     xfer.comp_unit_id = ?") // cu id
           .append(" AND xfer.cmpnt_type_id = 43")
           .append(" AND xfer.related_id = proc.sql_proc_id")
           // cu join
           .append(" AND xfer.comp_unit_id = proc.comp_unit_id")
           .append(" AND symp.symbol_id = proc.fullname_sym_id")
           // cu join
           .append(" AND xfer.comp_unit_id = cu.comp_unit_id")
           .append(xferIdPredicates)
           .append(" ORDER BY")
           .append("  comp_unit_name")
           .append(", transfer_type")
           .append(", name")
           .append(", xfer_seq");
        
        DmhResultSet rs = null;
        try
        {
            Object[] parms=null;
            // Three values without the predicates, nine with them: cu id, xfer id and xfer seq for
            // each branch.
            if (xferIdPredicates.length() == 0) {
                parms = new Object[] { new Integer(cuId), new Integer(cuId),
                        new Integer(cuId) };
            } else {
                parms = new Object[] { new Integer(cuId),
                        new Integer(xferId), new Integer(xferSeq),
                        new Integer(cuId), new Integer(xferId),
                        new Integer(xferSeq), new Integer(cuId),
                        new Integer(xferId), new Integer(xferSeq) };
            }
            rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);

            // A caller-supplied array is assumed to have the column layout that matches
            // includeProgram.
            if (rsa == null) {
                rsa = new DmhResultSetArray();
                if (includeProgram) {
                    rsa.addColumn("program");
                }
                rsa.addColumn("name");
                rsa.addColumn("type");
                rsa.addColumn("sequence");
                rsa.addColumn("parameters");
                if (includeProgram) {
                    rsa.addColumn("source");
                }
            }

            while (rs.next()) {

                // The component type picks the case below; for literals it is later swapped so the
                // label names a stored procedure or CICS transaction.
                int xferByDeaOrLit = rs.getInt("type"); // Might have Literal transfers
                rsa.addRow();
                StringBuffer transferToText = new StringBuffer(128);

                // Transfer type codes pick the link kind: SQLC for stored procedures, RTRN for
                // CICS returns, WEBS for web services, and anything else for entry points.
                boolean isSQLProc = rs.getString("transfer_type").equals("SQLC") ? true : false;
                boolean isCICSReturn = rs.getString("transfer_type").equals("RTRN") ? true : false;
                boolean isWEBS = rs.getString("transfer_type").equals("WEBS") ? true : false;
                
                switch (xferByDeaOrLit) { 
                case DmhComponentType.ID_DATA_ELEMENT:
                    // dynamic subroutine call xfer
                    DmhComponentDataElement dea = new DmhComponentDataElement(
                            dmhRequest, (cuId + "_" + rs
                                    .getString("related_id")), rs
                                    .getString("name"));
                    // Dynamic call text begins with the data element link, built with key cuId +
                    // "_" + related_id, e.g. "40_7".
                    transferToText
                            .append(DmhMessageText.getText(
                                    "component_memdynamiccalls",
                                    DmhString.replace(DmhComponentType
                                            .getComponentTypeWithId(
                                                    xferByDeaOrLit)
                                            .getDescription(dmhRequest), " ",
                                            "&nbsp;"), dea.getDetailsLink()));
                    // Lists literals recorded as values of the data element, excluding figurative
                    // constants, as possible call targets.
                    StringBuffer getLiteralsSql = new StringBuffer();
                    getLiteralsSql
                            .append("SELECT DISTINCT lit.literal_text")
                            .append(" FROM $(SCHEMA).dmh_lit_for_dea lfd")
                            .append(" JOIN $(SCHEMA).dmh_literal lit ON lit.literal_id = lfd.literal_id")
                            .append("   AND lit.literal_text NOT IN(")
                            .append(DmhComponentProgram.FIGURATIVE_CONSTANTS)
                            .append(")").append(" WHERE lfd.comp_unit_id = ?")
                            .append(" AND lfd.alias_id = ")
                            .append(rs.getString("related_id"))
                            .append(" ORDER BY literal_text");
                    // Closed after its loop; the compile unit id is the only bound value.
                    DmhResultSet rsLit = DmhDatabase.executeReusableQuery(
                            getLiteralsSql.toString(), cuId);
                    boolean first = true;
                    while (rsLit.next()) {
                        if (!first) {
                            transferToText.append(", ");
                        }
                        // Each literal becomes a summary link of the kind the transfer type
                        // implies.
                        if (isSQLProc) {
                            transferToText.append(DmhMetaComponent.getSummaryLink(
                                    DmhComponentType.DB2_STORED_PROCEDURE, rsLit
                                            .getString("literal_text"), true));
                        } else if (isCICSReturn) {
                            transferToText
                                    .append(DmhMetaComponent
                                            .getSummaryLink(
                                                    DmhComponentType.CICS_TRANSACTION,
                                                    rsLit
                                                            .getString("literal_text"),
                                                    true));
                        } else if (isWEBS) {
                            transferToText
                                    .append(DmhMetaComponentCicsWebService
                                            .getSummaryLink(rsLit.getString("literal_text")));
                        } else {
                            transferToText.append(DmhMetaComponent
                                    .getSummaryLink(
                                            DmhComponentType.ENTRY_POINT, rsLit
                                                    .getString("literal_text"),
                                            true));
                        }
                        first = false;
                    }
                    rsLit.close();
                    break;
                // Static call to a named target.
                case DmhComponentType.ID_LITERAL:
                    // static subroutine call xfer
                    if (isSQLProc)
                    {
                        // Changes only the label's type description; the link kind is still chosen
                        // from the transfer type flags.
                        xferByDeaOrLit = DmhComponentType.ID_SQL_STORED_PROCEDURE_REFERENCE;
                    }
                    else if (isCICSReturn)
                    {
                        xferByDeaOrLit = DmhComponentType.ID_CICS_TRANSACTION;
                    }
                        
                    transferToText.append(DmhMessageText.getText(
                            "component_memstaticcalls", DmhComponentType
                                    .getComponentTypeWithId(xferByDeaOrLit)
                                    .getDescription(dmhRequest)));
                    if (isSQLProc)
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.DB2_STORED_PROCEDURE, 
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isCICSReturn)
                    {
                        transferToText
                            .append(DmhMetaComponent
		             .getSummaryLink(DmhComponentType.CICS_TRANSACTION,
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isWEBS)
                    {
                        transferToText
                            .append(DmhMetaComponentCicsWebService
                                        .getSummaryLink(rs.getString("name")));
                    }
                    else
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.ENTRY_POINT, rs
                                                .getString("name"), true));
                    }
        
                    break;
                // Static stored procedure call; it uses the same link choice as the literal case.
                case DmhComponentType.ID_SQL_STORED_PROCEDURE_REFERENCE:
                    // static stored procedure call xfer
                    transferToText.append(DmhMessageText.getText(
                            "component_memstaticcalls", DmhComponentType
                                    .getComponentTypeWithId(xferByDeaOrLit)
                                    .getDescription(dmhRequest)));
                    if (isSQLProc)
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.DB2_STORED_PROCEDURE, 
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isCICSReturn)
                    {
                        transferToText
                            .append(DmhMetaComponent
		                    .getSummaryLink(DmhComponentType.CICS_TRANSACTION,
                                        rs.getString("name"),
                                        true));
                    }
                    else if (isWEBS)
                    {
                        transferToText
                            .append(DmhMetaComponentCicsWebService
                                        .getSummaryLink(rs.getString("name")));
                    }
                    else
                    {
                        transferToText
                                .append(DmhMetaComponent.getSummaryLink(
                                        DmhComponentType.ENTRY_POINT, rs
                                                .getString("name"), true));
                    }
        
                    break;
                // Any other type gets its description and plain name text without a link.
                default:
                    transferToText.append(DmhMessageText.getText(
                            "component_colon", DmhComponentType
                                    .getComponentTypeWithId(xferByDeaOrLit)
                                    .getDescription(dmhRequest)));
                    transferToText.append(rs.getString("name"));
                    break;
                }
                // With includeProgram, every column index shifts by one: program 1, name 2, type
                // 3, sequence 4, parameters 5, source 6.
                int offset = includeProgram ? 1 : 0;
                if (includeProgram) {
                    rsa.setString(1, pgm.getDetailsLink());
                }
                rsa.setString(1 + offset, transferToText.toString());
                rsa.setString(2 + offset, rs.getString("transfer_type"));
                rsa.setString(3 + offset, rs.getString("xfer_seq"));
                String parameters = "&nbsp;"; // non-breaking space unless the transfer has a related id
                
                int xferDeaOrLitId = rs.getInt("related_id");
                // Parameters are looked up only when the transfer has a related id.
                if (xferDeaOrLitId != 0) {
                    parameters = getProgramCalledParameters(cuId, rs.getInt("xfer_id"), rs.getInt("xfer_seq"));
                }
                rsa.setString(4 + offset, parameters);
                if (includeProgram) {
                    rsa.setString(5 + offset, pgm.getSourceLocation()
                            .getDetailsLink(true));
                }
            }
        } finally
        {
            if (rs != null) {
                rs.close();
            }
        }
        return rsa;
    }

    private void renderProgramsCalled(PrintWriter out) {
        if (!isProgram())
            return;
        // Lists every transfer of the program into a new array without the program and source
        // columns.
        DmhResultSetArray rsa = addProgramCalledInfo(getProgram(), -1, -1,
                null, false);

        DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
        table.setShowTopBorder(false);
        table.setRenderMessageNotFound(true);
        table.setTitleText(DmhMessageText
                .getText("component_entrypointscalled"));
        // The name and parameter columns may wrap.
        table.setColumnWrapped(1, true);
        table.setColumnWrapped(4, true);
        table.setHeading(1, DmhMessageText.getText("component_xfername"));
        table.setHeading(2, DmhMessageText.getText("component_xfertype"));
        table.setHeading(3, DmhMessageText.getText("component_xfersequence"));
        table.setHeading(4, DmhMessageText.getText("component_xferparameters"));
        table.render(out, DmhViewComponentList.InitialView.SHOW_ALL);
    }

    private void renderCuIncludes(PrintWriter out) {
        if (!isProgram())
            return;

        // Lists other files included by the compile unit built from this member, excluding this
        // member itself.
        DmhSqlQuery mod =new DmhSqlQuery(
                ", mem.file_name", 
                ", $(SCHEMA).dmh_file       mem1 "+ 
                ", $(SCHEMA).dmh_cu_include   ci "+ 
                ", $(SCHEMA).dmh_compile_unit cu "+ 
                "",
                new StringBuffer().append(" and mem1.file_id   =  ").append(
                getKey()).append(" and mem1.file_id   =  cu.member_id ")
                .append(" and cu.comp_unit_id =  ci.comp_unit_id ").append(
                        " and ci.member_id    =  mem.file_id ").append(
                        " and ci.member_id    <> mem1.file_id ").append(
                        "").toString(),
                "");
        // Distinct because a file may be included more than once.
        mod.setDistinctRequested(true); 
        
        DmhMetaComponentMember mc=new DmhMetaComponentMember();
        mc.setQueryModifier(mod);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("component_memcuincludes"));
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    /**
     * Stored procedures referenced by this member's compile unit, matched by member key as
     * comp_unit_id, ordered by name.
     */
    private void renderDB2StoredProcedures(PrintWriter out) {
        DmhSqlQuery mod = new DmhSqlQuery(
                ", symsp.symbol_text as name", 
                ", $(SCHEMA).dmh_sql_proc sqlp ",
                new StringBuffer()
                    .append(" and sqlp.comp_unit_id = ").append(getKey())
                    .append(" and sqlp.db2_proc_id = db2sp.db2_proc_id ")
                    .toString(),
                "name ");
        
        mod.setDistinctRequested(true);
        
        // Changes the request's scope filter for the rest of the request, to "CUID" followed by
        // the member id.
        dmhRequest.getScope().setFilter("CUID" + getKey().getId1());

        // Subclassed so the list shows just the procedure and reference count columns through its
        // own row renderer.
        DmhMetaComponentDB2StoredProcedure mc = 
            new DmhMetaComponentDB2StoredProcedure()
            {
             // Two headers matching the two cells that DB2StoredProcedureRowRenderer returns.
             public String[] getTableRowHeaderData(DmhRequest dmhRequest)
                {
                    String[] h=new String[2];
                    h[0]=DmhComponentType.DB2_STORED_PROCEDURE.getDescription(dmhRequest);
                    h[1]=DmhMessageText.getText("metaComponent_references");
                    return h;
                }
                public DmhTableRowRenderer getRowRenderer(DmhTable table)
                {
                    return new DB2StoredProcedureRowRenderer(table);
                }
            };
        mc.setQueryModifier(mod);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    /**
     * DB2 tables used by this program, each shown with its reference count.
     */
    private void renderDB2Tables(PrintWriter out) {
        DmhSqlQuery mod = getDb2TablesQueryModifier();
        // Sets the same request-wide scope filter as the stored procedure list.
        dmhRequest.getScope().setFilter("CUID" + getKey().getId1());

        DmhMetaComponentDB2Table mc = 
            new DmhMetaComponentDB2Table()
            {
                public String[] getTableRowHeaderData(DmhRequest dmhRequest)
                {
                    String[] h=new String[2];
                    h[0]=DmhComponentType.DB2_TABLE.getDescription(dmhRequest);
                    h[1]=DmhMessageText.getText("metaComponent_references");
                    return h;
                }
                public DmhTableRowRenderer getRowRenderer(DmhTable table)
                {
                    return new DB2TableRowRenderer(table);
                }
            };
        mc.setQueryModifier(mod);
        
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    /**
     * Limits tables to those declared in this program with flag B or N, distinct per table;
     * getDb2Tables reuses it.
     */
    private DmhSqlQuery getDb2TablesQueryModifier() {

        DmhSqlQuery mod = new DmhSqlQuery(
                 "",
                ", $(SCHEMA).dmh_sql_table sqlt",
                new StringBuffer().append(" and sqlt.comp_unit_id = ").append(getProgram().getKey())
                    .append(" and sqlt.declare_flag IN ('B', 'N')")
                    .append(" and sqlt.db2_table_id = db2t.db2_table_id")
                .toString(),
                "");
        
        mod.setDistinctRequested(true);
        return mod;
    }
    
    /**
     * Builds the two cells for a DB2 table row: a details link and a reference count.
     */
    class DB2TableRowRenderer extends DmhTableRowRenderer
    {
        DB2TableRowRenderer(DmhTable table)
        {
            super(table);
        }
        /**
         * Reads type id, name and table id from the current row of the scoped query.
         */
        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[2];
            
            int cmpntTypeId = rs.getInt("cmpnt_type_id");
            String name = rs.getString("name");
            int db2TableId = rs.getInt("db2_table_id");
    
            DmhComponentDB2Table db2Table = DmhMetaComponentDB2Table.getDB2Table(cmpntTypeId, 
                    db2TableId, name);
    
            data[0] = DmhMetaComponentDB2Table
                        .getDetailsLink(cmpntTypeId,
                                db2Table.getKey(), 
                                name, 
                                true);
            // The count argument 1 is passed straight to getReferenceCount.
            data[1] = String.valueOf(db2Table.getReferenceCount(1));
            return data;
        }
    }
    /**
     * Builds three cells for a DB2 column row: column link, table link and use count.
     */
    class DB2ColumnRowRenderer extends DmhTableRowRenderer
    {
        DB2ColumnRowRenderer(DmhTable table)
        {
            super(table);
        }
        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[3];
            String tableName = rs.getString("table_name");
            String columnName = rs.getString("column_name");
            int db2TableId = rs.getInt("db2_table_id");
            int db2ColumnId = rs.getInt("db2_column_id");
            int cmpntTypeId = rs.getInt("table_type_id");
            
            // Column key is the pair of table id and column id.
            DmhComponentDB2Column db2Column = 
                new DmhComponentDB2Column(
                        DmhComponentMember.this.dmhRequest, 
                        new DmhComponentKey(db2TableId, db2ColumnId).toString(), 
                        columnName);
            data[0] = DmhMetaComponentDB2Column
                                .getDetailsLink(db2Column.getKey(), 
                                                columnName, 
                                                true);
    
            data[1] = DmhMetaComponentDB2Table.getDetailsLink(
                                                cmpntTypeId, new DmhComponentKey(
                                                        db2TableId), 
                                                tableName, 
                                                true);
            // Counts references of the use kind defined on DmhComponentDB2Table.
            data[2] = String.valueOf(db2Column.getReferenceCount(DmhComponentDB2Table.REF_TYPE_USE));
            return data;
        }
    }
    /**
     * Builds two cells for a stored procedure row: a details link and a reference count.
     */
    class DB2StoredProcedureRowRenderer extends DmhTableRowRenderer
    {
        DB2StoredProcedureRowRenderer(DmhTable table)
        {
            super(table);
        }

        public Object[] getData(DmhResultSet rs) throws DmhException
        {
            String[] data = new String[2];
            
            String name = rs.getString("name");
            int db2ProcId = rs.getInt("db2_proc_id");
    
            DmhComponentDB2StoredProcedure db2Proc = 
                new DmhComponentDB2StoredProcedure(DmhComponentMember.this.dmhRequest, 
                        String.valueOf(db2ProcId), 
                        name);

            // The count is the row count of the procedure's reference list.
            DmhResultSetArray rsa = db2Proc.getReferences();
            data[0] = DmhMetaComponentDB2StoredProcedure.getDetailsLink(db2Proc.getKey(), name,
                    true);
            data[1] = String.valueOf(rsa.getRowCount());
            return data;
        }
    }

    /**
     * Same request-wide scope filter as the DB2 table and stored procedure lists.
     */
    private void renderDB2Columns(PrintWriter out) {
        DmhSqlQuery mod = getDb2ColumsQueryModifier();
        dmhRequest.getScope().setFilter("CUID" + getKey().getId1());

        DmhMetaComponentDB2Column mc = 
            new DmhMetaComponentDB2Column()
            {
               public String[] getTableRowHeaderData(DmhRequest dmhRequest)
             {
                String[] h=new String[3];
                h[0]=DmhComponentType.DB2_COLUMN.getDescription(dmhRequest);
                h[1]=DmhComponentType.DB2_TABLE.getDescription(dmhRequest);
                h[2]=DmhMessageText.getText("metaComponent_references");
                return h;
            }

            public DmhTableRowRenderer getRowRenderer(DmhTable table)
            {
               return new DB2ColumnRowRenderer(table);
            }
            };
        mc.setQueryModifier(mod);
        
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
    }

    /**
     * Limits columns to those this program declares with flag B or N, matching table and column
     * ids; distinct per column.
     */
    private DmhSqlQuery getDb2ColumsQueryModifier() {

        DmhSqlQuery mod = new DmhSqlQuery(
                "",
                ", $(SCHEMA).dmh_sql_column sqlc ",
                new StringBuffer().append(" and sqlc.comp_unit_id = ").append(getProgram().getKey())
                     .append(" and sqlc.db2_table_id = db2c.db2_table_id ")
                     .append(" and sqlc.db2_column_id = db2c.db2_column_id ")
                     .append(" and sqlc.declare_flag IN ('B', 'N')")
                .toString(),
                "");
        mod.setDistinctRequested(true);
        return mod;
    }

    /**
     * Tab ids used by renderDetails to build tabs and by renderContent to choose a renderer; each
     * must stay distinct.
     */
    public static int TAB_INCLUDED_SOURCE_NON_CU = 1;
    public static int TAB_INCLUDED_SOURCE_CU = 2;
    public static int TAB_BATCH_JOBS_USING_THIS = 3;
    public static int TAB_PROGRAMS_USING_THIS = 4;

/*
 * Detail page for a member, with a tab set chosen by the member kind and diagram and source
 * helpers.
 */
	// tabs
	public static int TAB_BATCH_JOB_STEPS = 5;
	public static int TAB_BATCH_JOB_DDS = 6;

	public static int TAB_ENTRY_POINTS = 7;
	public static int TAB_RUN_UNITS = 8;
	public static int TAB_PARENT_PROGRAMS = 9;
	public static int TAB_PROGRAMS_CALLED = 10;

	public static int TAB_DATA_STORES = 11;
	public static int TAB_DB2_TABLES = 12;
	public static int TAB_DB2_COLUMNS = 13;
	public static int TAB_DB2_STORED_PROC = 14;

	public static int TAB_DB2 = 17;

	public static int TAB_CONTROL_TRANSFERS = 18;
	public static int TAB_DATA_SETS = 19;

	public static int TAB_TRANSACTIONS_USING_THIS = 20;
	public static int TAB_BATCH_JOBS_USING_INC = 21;
	public static int TAB_CICS_TXN_USING_INC = 22;
	public static int TAB_IMS_TXN_USING_INC = 23;
	/**
	 * The last four ids are used only for language includes and macros.
	 */
	public static int TAB_PROGRAMS_WITH_ERRORS = 24;

	/**
	 * Builds the tab set for the member's kind and renders it; the selected tab calls back into
	 * renderContent.
	 */
	public void renderDetails(PrintWriter out) {

		// Handle the case when navigation goes directly to the 'messages' tab of this member.
		boolean showMsgs = (dmhRequest.getUrlParameterInt("showMsgs") != 0);
		// showMsgs comes from the link built in getMemberAnalysisStatusString.
		if (showMsgs) {
			// Simulate a click of the 'messages' tab with JavaScript.
			out.println("<SCRIPT language=\"JavaScript\">");
			out.println("  var msgs = document.getElementById('message');");
			out.println("  if (msgs) msgs.click();");
			out.println("</SCRIPT>");
		}

		// The tabbed view calls renderContent on this object for the selected tab.
		DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
		// Remove leftover invalid tab ids from the list of query items
		// that define the url returned by tabbedContent.getBaseURL()
		tabbedContent.removeInvalidQueryItems(getDetailsUrl());
		// The base URL drives the tab links; removing "pg" makes each tab open on its first page.
		DmhURL url = tabbedContent.getBaseURL();
		// Remove the pagination query item from the base url.
		url.removeQueryItem("pg");

		// The first matching branch wins, so a JCL proc is never handled as a general include.
		if (isJCLProcOrInclude()) {
			tabbedContent.add(TAB_BATCH_JOBS_USING_THIS, DmhMessageText.getText("component_tab_batch_jobs"));
			tabbedContent.add(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_included_source"));
		}
		else if ( isLanguageIncludeOrMacro() ) {
			tabbedContent.add(TAB_BATCH_JOBS_USING_INC, DmhMessageText.getText("component_tab_batch_jobs"));
			tabbedContent.add(TAB_CICS_TXN_USING_INC, DmhMessageText.getText("component_tab_cics_transactions"));
			tabbedContent.add(TAB_IMS_TXN_USING_INC, DmhMessageText.getText("component_tab_ims_transactions"));
			tabbedContent.add(TAB_PROGRAMS_WITH_ERRORS, DmhMessageText.getText("component_tab_programs_with_errors"));
			// The four tabs are sorted before the two leading tabs are added with addFirst.
			tabbedContent.sort();
			// Added after sort(), so the sort does not reorder these two.
			tabbedContent.addFirst(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_included_source"));
			tabbedContent.addFirst(TAB_PROGRAMS_USING_THIS, DmhMessageText.getText("component_tab_programs"));
		}	
		else if (isInclude()) {
			tabbedContent.add(TAB_PROGRAMS_USING_THIS, DmhMessageText.getText("component_tab_programs"));
			tabbedContent.add(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_included_source"));
		}
		else if (isBatchJob()) {
			tabbedContent.add(TAB_BATCH_JOB_STEPS, DmhMessageText.getText("component_tab_steps"));
			tabbedContent.add(TAB_BATCH_JOB_DDS, DmhMessageText.getText("component_tab_dds"));
			tabbedContent.add(TAB_INCLUDED_SOURCE_NON_CU, DmhMessageText.getText("component_tab_procs_and_includes"));
		}
		else if (isProgram()) {
			tabbedContent.add(TAB_BATCH_JOBS_USING_THIS, DmhMessageText.getText("component_tab_batch_jobs"));
			tabbedContent.add(TAB_TRANSACTIONS_USING_THIS,  DmhMessageText.getText("component_tab_transactions"));
			tabbedContent.add(TAB_ENTRY_POINTS, DmhMessageText.getText("component_tab_entry_points"));
			tabbedContent.add(TAB_RUN_UNITS, DmhMessageText.getText("component_tab_run_units"));
			tabbedContent.add(TAB_CONTROL_TRANSFERS, DmhMessageText.getText("component_tab_control_transfers"));
			tabbedContent.add(TAB_DATA_STORES,  DmhMessageText.getText("component_tab_data_stores"));
			tabbedContent.add(TAB_DATA_SETS,  DmhMessageText.getText("component_tab_data_sets"));
			if (! isAsm()) {
			    // The DB2 tab is not shown for ASM members.
				tabbedContent.add(TAB_DB2, DmhMessageText.getText("component_tab_db2"));
			}
			// Program tabs are sorted, and the included source tab is added afterwards.
			tabbedContent.sort();
			tabbedContent.addFirst(TAB_INCLUDED_SOURCE_CU, DmhMessageText.getText("component_tab_included_source"));
		}
		// Members matching no branch render with no tabs added here.
		tabbedContent.render(out);
	}

	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent) {
		// Ids without a renderer, such as parent programs or programs called used directly, still
		// work because their renderers appear in the chain.
		int tab = tabbedContent.getSelectedTabId();
		if (tab == TAB_INCLUDED_SOURCE_NON_CU)
			renderIncludedSourceNames(out);
		else if (tab == TAB_INCLUDED_SOURCE_CU)
			renderCuIncludes(out);
		else if (tab == TAB_BATCH_JOBS_USING_THIS) {
	  		// The same tab serves includes and programs with different queries.
	  		if (isInclude()) 
				renderBatchJobsIncludingThis(out); 
			else if (isProgram())
				renderBatchJobsInvokingThis(out); 
		}
		else if (tab == TAB_TRANSACTIONS_USING_THIS)
			renderTransactionsInvokingThis(out);
		else if (tab == TAB_PROGRAMS_USING_THIS)
				renderProgramsIncludingThis(out);
		else if (tab == TAB_BATCH_JOB_STEPS)
			renderBatchJobSteps(out);
		else if (tab == TAB_BATCH_JOB_DDS)
			renderDds(out);
		else if (tab == TAB_ENTRY_POINTS)
			renderEntryPoints(out);
		else if (tab == TAB_RUN_UNITS)
			renderRunUnits(out);
		else if (tab == TAB_PARENT_PROGRAMS)
			renderParentPrograms(out);
		else if (tab == TAB_PROGRAMS_CALLED)
			renderProgramsCalled(out);
		else if (tab == TAB_DATA_STORES)
				renderDataStores(out);
		else if (tab == TAB_DATA_SETS)
			renderDataSets(out);
		else if (tab == TAB_DB2)
			renderDB2(out);
		else if (tab == TAB_CONTROL_TRANSFERS)
			renderControlTranfers(out);
		else if (tab == TAB_BATCH_JOBS_USING_INC) 
			renderBatchJobsUsingInclude(out);
		else if (tab == TAB_CICS_TXN_USING_INC)
			renderCicsTransactionsUsingInclude(out);
		else if (tab == TAB_IMS_TXN_USING_INC) 
			renderImsTransactionsUsing(out);
		else if (tab == TAB_PROGRAMS_WITH_ERRORS)
			renderOtherFilesWithErrorsUsingInclude(out);
	}


	/**
	 * Id and label pair for one radio choice in the DB2 and control transfer toolbars.
	 */
	class Subitem {
		int id;
		String title;
		
		Subitem(int id, String title) {
			this.id=id;
			this.title=title;
		}
	}

	// DB2 tab with table, column and stored procedure subviews
	public void renderDB2(PrintWriter out) {
		
		// Copies the request URL; paging and search text are removed so switching subviews starts
		// fresh.
		DmhURL url = DmhURL.getRequestURL();
	    url.removeQueryItem("pg");
	    url.removeQueryItem("iText");
		int db2type = dmhRequest.getUrlParameterInt("db2type");
		// No db2type parameter, or 0, selects DB2 tables.
		db2type = db2type == 0 ? DmhComponentType.ID_DB2_TABLE : db2type;
		Subitem[] db2types = new Subitem[] {
				new Subitem(DmhComponentType.ID_DB2_TABLE,DmhMessageText.getText("component_tab_db2_tables")),
				new Subitem(DmhComponentType.ID_DB2_COLUMN,DmhMessageText.getText("component_tab_db2_columns")),
				new Subitem(DmhComponentType.ID_DB2_STORED_PROCEDURE,DmhMessageText.getText("component_tab_db2_stored_procedures"))
		};
	    out.println("<table cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" border=\"0\" class=\"caption_toolbar\">");
	    out.println("<tr>");
	    out.println("<td width=\"100%\">");
	    out.println(DmhMessageText.getText("component_choosedb2type"));
		for (int i=0; i<db2types.length; i++) {
			int id = db2types[i].id;
			String title = db2types[i].title;
			// The same URL object is reused, with db2type set to each choice's id in turn before
			// its button is built.
			url.addQueryItem("db2type", String.valueOf(id));
			DmhViewRadioButton button = new DmhViewRadioButton("db2type",db2type == id);
			button.setId("db2type_" + id); // <-- the id must be distinct from the name
			// The onClick embeds the URL text as it stands at this iteration.
			button.setOnClick("redirectWindow(window,'" + url + "');");
			button.setLabel(title);
			out.println(button);
		}
	    out.println("</td></tr></table>");
	
		DmhViewSearchForm searchForm = new DmhViewSearchForm();
	
		searchForm.setAdvancedEnabled(true);
		searchForm.setAdvanced(true);
		searchForm.removeCriteria();
	    searchForm.setShowApplicationCriteria(true);
		searchForm.setSearchTextRequired(false);
		searchForm.setShowSiteCriteria(false);
		searchForm.setAttachedToTable(true);
		// Columns get a table-pattern criterion; the default table view gets a table-type
		// criterion.
		if(db2type==DmhComponentType.ID_DB2_COLUMN) {
			searchForm.addDB2TablePatternCriteria();
			searchForm.render(dmhRequest,out);
			renderDB2Columns(out);
		}
		else if(db2type==DmhComponentType.ID_DB2_STORED_PROCEDURE) {
			searchForm.render(dmhRequest,out);
			renderDB2StoredProcedures(out);
		}
		else {
			searchForm.addDB2TableTypeCriteria();
			searchForm.render(dmhRequest,out);
			renderDB2Tables(out);
		}
	}

	/**
	 * Choices for the control transfer toolbar; 0 or missing in the URL means CALLED_PROGRAM.
	 */
	public static int CALLED_PROGRAM = 1;
	public static int CALLING_PROGRAM = 2;

	// CONTROL XFER
	public void renderControlTranfers(PrintWriter out) {
		
		DmhURL url = DmhURL.getRequestURL();
	    url.removeQueryItem("pg");
		// ctxtype comes from the URL; any value other than CALLING_PROGRAM shows the called list.
		int ctxtype = dmhRequest.getUrlParameterInt("ctxtype");
		ctxtype = (ctxtype == 0)?CALLED_PROGRAM:ctxtype;
		Subitem[] ctxtypes = new Subitem[] {
				new Subitem(CALLED_PROGRAM,DmhMessageText.getText("component_tab_called_programs_and_others")),
				new Subitem(CALLING_PROGRAM,DmhMessageText.getText("component_tab_calling_programs"))
		};
	    out.println("<table cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" border=\"0\" class=\"caption_toolbar\">");
	    out.println("<tr>");
	    out.println("<td width=\"100%\">");
		for (int i=0; i<ctxtypes.length; i++) {
			int id = ctxtypes[i].id;
			String title = ctxtypes[i].title;
			url.addQueryItem("ctxtype", String.valueOf(id));
			DmhViewRadioButton button = new DmhViewRadioButton("ctxtype",ctxtype == id);
			button.setId("ctxtype_" + id); // <-- the id must be distinct from the name
			button.setOnClick("redirectWindow(window,'" + url + "');");
			button.setLabel(title);
			out.println(button);
		}
	    out.println("</td></tr></table>");
		
		// Reuses the parent program and programs called renderers.
		if (ctxtype == CALLING_PROGRAM) {
			this.renderParentPrograms(out);
		} else {
			this.renderProgramsCalled(out);
		}
	}

	/**
	 * Programs and batch jobs delegate to their own component's records; other members use the
	 * base class.
	 */
	public DmhResultSetArray getActivityRecords() {
		if (isProgram()) {
			return getProgram().getActivityRecords();
		} else if (isBatchJob()) {
			return getBatchJob().getActivityRecords();
		}
		return super.getActivityRecords();
	}

	/**
	 * In a project context a data flow diagram for the program is tried first; on success the
	 * standard diagrams are skipped.
	 */
	public void renderDiagram(PrintWriter out) {
		boolean showStandardDiagram = true;
		
		// canShowProgramStructure equals isProgram, so getProgram below is non-null.
		if (canShowProgramStructure() && DmhMetaComponentProject.isInProjectContext(dmhRequest)) {
			try {
				DmhComponentProject project = DmhMetaComponentProject.getProjectContext(dmhRequest);
				DmhProjectDataFlowDiagram dfDiagram = new DmhProjectDataFlowDiagram(dmhRequest, project, getProgram());
				int diagramId = dfDiagram.getDiagramId();
				// -1 means the project has no stored diagram for the program yet, so one is
				// created.
				if (diagramId == -1) {
					diagramId = dfDiagram.createDiagram();				
				}
				String heading = DmhMessageText.getText("componentProject_programDataFlowHeader", project.getDetailsLink());
				out.print("<p>");
				out.println(heading);
				DmhPersistentDiagram pDiagram = DmhPersistentDiagram.get(diagramId);
				// Called with null as its argument.
				pDiagram.renderDiagram(null);
				// Reached only if nothing above threw; after an exception the flag stays true and
				// the standard diagram is drawn instead.
				showStandardDiagram =  false;
			} catch (Exception e) {
				DmhLog.writeAlways("Rendering data flow diagram for program", e);
			}
		}
		
		// Runtime errors while drawing are logged and the page continues.
		if (showStandardDiagram && canShowProgramStructure()) {    
			try {
				DmhComponentProgram pgm = getProgram();
				if (pgm != null) {
					DmhProgramDiagram pgmDiagram = new DmhProgramDiagram(pgm);
					pgmDiagram.renderDiagram();
				}
			}
			catch (RuntimeException e) {
				DmhLog.writeAlways("DmhComponentMember - batch job diagram exception",e);
			}
		}
		
		// Independent of the program branch; for a MAIN JCL member with a batch job the job
		// diagram is drawn.
		if (showStandardDiagram && canShowJobStructure()) {    
			try {
				DmhComponentBatchJob bj = getBatchJob();
				if (bj != null) {
					DmhBatchJobDiagram jobDiagram = new DmhBatchJobDiagram(bj);
					jobDiagram.renderDiagram();
				}
			}
			catch (RuntimeException e) {
				DmhLog.writeAlways("DmhComponentMember - batch job diagram exception",e);
			}
		}
	}

	/**
	 * Distributed members get only the annotate action and no delete link.
	 */
	public boolean isActionable() {
		return !isDistributedMember();
	}

	/**
	 * Matches the creation tool id against a fixed string; requires the member row to exist.
	 */
	public boolean isDistributedMember() {
		return getCreateToolId().equals("2000000");
	}


	/**
	 * Non-distributed members link through the source location. Distributed members link to a
	 * source viewer when both a code type and a loaded site are known, and otherwise show plain
	 * location text.
	 */
	public String getSourceLink() {
		String codeType;
		if(!isDistributedMember())
			return getSourceLocation().getDetailsLink();
		else {
			// Looked up by the lowercased type code, e.g. "java" gives "Java"; "clas" maps to
			// null, so class files get plain text.
			codeType = (String)distAssetLanguage.get(getMemberTypeCd().trim().toLowerCase().toString());
			// Uses the site field directly, so the viewer link appears only if the site was loaded
			// earlier.
			if( codeType != null && site != null)
				return "<a target='source' href='"+site.getHttp_ip()+"/dmh1/sourceViewer.jsp?CodeType="+codeType+"&Table=DMH_FILE&Id="+getKey().toString()+"'>"+getSourceLocation().toString()+"</a>";
			return getSourceLocation().toString();
		}
	}



	/**
	 * Display language for the distributed source viewer, keyed by lowercased code.
	 */
	public static HashMap distAssetLanguage = new HashMap();

	static {
		// Asset type names keyed by lowercased language code, used by getDistAssetLink.
		distAssetNames.put("java","JavaClass");
		distAssetNames.put("jav","JavaClass");
		distAssetNames.put("clas","BytecodeClass");
		distAssetNames.put("cpp","Cpp");
		distAssetNames.put("h","Cpp");
		distAssetNames.put("c","Cpp");
		distAssetNames.put("hpp","Cpp");
		distAssetNames.put("xml","Xml");
		distAssetNames.put("html","Html");
		distAssetNames.put("htm","Html");
		distAssetNames.put("txt","Text");
		distAssetNames.put("bat","Text");
		distAssetNames.put("cfg","Text");
		distAssetNames.put("css","Text");
		distAssetNames.put("js","Text");
		distAssetNames.put("jsp","Jsp");
		distAssetNames.put("ear","Ear");
		distAssetNames.put("war","War");
		distAssetNames.put("rar","Rar");
		distAssetNames.put("tld","TagLibrary");
		distAssetNames.put("xmlc","Cell");
		distAssetNames.put("arch","ArchiveManifest");
		distAssetNames.put("mf","ArchiveManifest");
		distAssetNames.put("gif","Generic");
		distAssetNames.put("jpg","Generic");

		// Asset tables for the same keys; ear, war, rar, gif and jpg have no table, so
		// getDistAssetLink returns null for them.
		distAssetTables.put("java","DMH_JAVA");
		distAssetTables.put("jav","DMH_JAVA");
		distAssetTables.put("clas","DMH_BYTECODE_CLASS");
		distAssetTables.put("cpp","DMH_CPP");
		distAssetTables.put("h","DMH_CPP");
		distAssetTables.put("c","DMH_CPP");
		distAssetTables.put("hpp","DMH_CPP");
		distAssetTables.put("xml","DMH_XML");
		distAssetTables.put("html","DMH_HTML");
		distAssetTables.put("htm","DMH_HTML");
		distAssetTables.put("txt","DMH_TEXT");
		distAssetTables.put("text","DMH_TEXT");
		distAssetTables.put("bat","DMH_TEXT");
		distAssetTables.put("cfg","DMH_TEXT");
		distAssetTables.put("css","DMH_TEXT");
		distAssetTables.put("js","DMH_TEXT");
		distAssetTables.put("jsp","DMH_JSP");
		distAssetTables.put("tld","DMH_TAGLIB");
		distAssetTables.put("xmlc","DMH_W4AECELL");
		distAssetTables.put("arch","DMH_ARCH_MANIFEST");
		distAssetTables.put("mf","DMH_ARCH_MANIFEST");


        // Language names for the viewer link; "clas" holds null on purpose, so getSourceLink falls
        // back to plain text.
        distAssetLanguage.put("java","Java");
        distAssetLanguage.put("jav","Java");
        distAssetLanguage.put("clas",null);
        distAssetLanguage.put("cpp","Cpp");
        distAssetLanguage.put("h","Cpp");
        distAssetLanguage.put("c","Cpp");
        distAssetLanguage.put("hpp","Cpp");
        distAssetLanguage.put("xml","Xml");
        distAssetLanguage.put("html","Html");
        distAssetLanguage.put("htm","Html");
        distAssetLanguage.put("txt","Text");
        distAssetLanguage.put("text","Text");
        distAssetLanguage.put("bat","Batch");
        distAssetLanguage.put("cfg","Config");
        distAssetLanguage.put("css","CSS");
        distAssetLanguage.put("js","JavaScript");
        distAssetLanguage.put("jsp","Jsp");
        distAssetLanguage.put("tld","Xml");
        distAssetLanguage.put("xmlc","Xml");
        distAssetLanguage.put("mf","Text");
        distAssetLanguage.put("arch","Text");
	}


	/**
	 * High-level qualifier from the MVS configuration, used as the prefix of the exit path.
	 */
	private String getHLQ() {
		return DmhMVSConfig.get("Common.MVS.HLQ");
	}
	/**
	 * Finds the read exit registered on the resource manager of the member's container and builds
	 * its path. Example: HLQ "SYS1" and exit "READX" give "SYS1.CONFIG.REXX(READX)" on MVS, or
	 * "SYS1\REXX\READX" otherwise.
	 */
	public String getReadExitName() {
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT")
			.append(" rmchar.attr_char_value as exit_name")
			.append(" FROM $(SCHEMA).dmh_file file")
			.append(", $(SCHEMA).dmh_file_to_cont fc")
			.append(", $(SCHEMA).dmh_container cnr")
			.append(", $(SCHEMA).dmh_resource_mngr resmgr")
			.append(", $(SCHEMA).dmh_rm_char_attr rmchar")
			.append(" WHERE file.file_id = ?")
			.append(" AND file.file_id = fc.file_id")
			.append(" AND fc.container_id = cnr.container_id")
			.append(" AND cnr.resource_mngr_id = resmgr.resource_mngr_id")
			.append(" AND resmgr.resource_mngr_id = rmchar.resource_mngr_id")
			.append(" AND rmchar.attr_type_id = 104");

		// The default "" is used when no exit attribute row exists.
		String exitName = DmhDatabase
			.executeReusableQueryForSingleString(sql.toString()
				, new Object[]{ new Integer(getKey().getId1())  }, "");
		// Trimmed so a padded empty value counts as no exit.
		exitName = exitName.trim();
		// With no exit the empty string is returned unchanged.
		if (exitName.length() > 0) {
			String hlq = getHLQ();
			if (dmhRequest.isPostProcessingOnMVS())
				exitName = hlq + ".CONFIG.REXX(" + exitName + ")";
			else
				exitName = hlq + "\\REXX\\" + exitName;
		}

		
		return exitName;
	}

	/**
	 * Get the file contents of this component's file. Use the readfile client exit that was registered
	 * for the container to which this component's file belongs.
	 */
	public String getFileContent() {
		
		// Asks the remote getFile service for the file, named by getFilePath and read through the
		// exit from getReadExitName.
		String contents = null;
		try {
			DmhRemoteRequest req = new DmhRemoteRequest();
			req.setRemoteRequest("getFile");
			req.addQueryItem("name", getFilePath());
			req.addQueryItem("exit", getReadExitName());
			WsaaMessage msg = req.getResponseMessage();
			// A response message means the remote side failed, and it is raised as a DmhException.
			if (msg != null)
				throw new DmhException(msg);
			// Decoded with the member's file encoding.
			contents = req.getFileContents("Contents", this.getFileEncoding());
		} catch (IOException e) {
			// I/O failures are wrapped in DmhException, so callers see a single exception type.
			throw new DmhException("Reading File contents from servlet", e);
		}
		return contents;
	}

/*
 * Model component class for a Member in the Definitive Model.
 *  
 */
	public Reader getFileReader() {
		// Same request as getFileContent, but returns a Reader over the contents instead of a
		// String.
		DmhRemoteRequest req = new DmhRemoteRequest();
		req.setRemoteRequest("getFile");  //$NON-NLS-1$
		req.addQueryItem("name", getFilePath()); //$NON-NLS-1$
		req.addQueryItem("exit", getReadExitName());     //$NON-NLS-1$
		WsaaMessage msg = req.getResponseMessage();
		// Only a null response message counts as success.
		if (msg == null) {
			return req.getFile("Contents", getFileEncoding()); //$NON-NLS-1$
		} else {
			throw new DmhException(msg);
		}
	}

	/**
	 * Sets the file encoding. If not set, the default file encoding of DmhMetaComponentMember is used.
	 */
	public void setFileEncoding(String fileEncoding) {
		// Null restores the default on the next getFileEncoding call.
		this.fileEncoding = fileEncoding;
	}
	
	/**
	 * Gets the Java charset name used to translate the file into characters. This implementation returns the
	 * default file encoding of DmhMetaComponentMember if none was set.
	 */
	public String getFileEncoding() {
		// The default is read once and stored in the field.
		if (fileEncoding == null) {
			fileEncoding = DmhMetaComponentMember.getDefaultFileEncoding();
		}
		return fileEncoding;
	}
	
	/**
	 * Get the list of other Files that reference the given DataElement.
	 * @param cuId
	 * @param aliasId
	 * @return
	 */
	public List getOtherFilesReferencingDataElement(int cuId, int aliasId) {
		// Returns source location links, one per other member that uses the given data element,
		// with the data element attached to each link.
		List links = new ArrayList();
		
		// cmpnt_type_id 2 is matched together with the alias id; this member is excluded and rows
		// are ordered by library, then member.
		final String sql = 
			"SELECT DISTINCT mem.member_name, mem.member_id, lib.library_name" +  //$NON-NLS-1$
			" FROM $(SCHEMA).dmh_member mem, $(SCHEMA).dmh_cu_data_use du" + " , $(SCHEMA).dmh_library lib" + //$NON-NLS-1$
			" WHERE mem.member_id = du.member_id and mem.library_id = lib.library_id" + //$NON-NLS-1$
			" and du.comp_unit_id = ?" + //$NON-NLS-1$
			" AND du.cmpnt_type_id = 2" + //$NON-NLS-1$
			" AND du.related_id = ?" + //$NON-NLS-1$
            " AND mem.member_id <> ?" +
			" ORDER BY lib.library_name, mem.member_name";  //$NON-NLS-1$ 
	
		DmhResultSet rs = null;
		try {
			// Bound in order: compile unit id, alias id, this member's id.
			Object[] parms = { new Integer(cuId), new Integer(aliasId), new Integer(getKey().getId1()) };

			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
			
			// One data element object is shared by all the links.
			final DmhComponentDataElement dea = new DmhComponentDataElement(dmhRequest, new DmhComponentKey(cuId, aliasId));
			
			while (rs.next()) {
				final String memberName = rs.getString("member_name");   //$NON-NLS-1$
				final int memberId = rs.getInt("member_id");  //$NON-NLS-1$
				// Each member is built with its name, so building its source location loads only
				// the library.
				DmhComponentMember member = new DmhComponentMember(dmhRequest, memberId, memberName);
				DmhSourceLocation loc = member.getSourceLocation();
				loc.setDea(dea);
				final String link = loc.getDetailsLink();
				links.add(link);
			}
			return links;

		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * Get the list of line numbers in this File where the given DataElement is referenced.
	 */
	public List getReferencedLineNumbers(int cuId, int aliasId) {
		// Reference lines have modified_flag "F".
		return getLineNumbers(cuId, aliasId, false);
	}
	
	/**
	 * Get the list of line numbers in this File where the given DataElement is modified.
	 */
	public List getModifiedLineNumbers(int cuId, int aliasId) {
		// Modification lines have modified_flag "T".
		return getLineNumbers(cuId, aliasId, true);
	}
	
	/**
	 * Distinct line numbers in this member where the data element is used, ascending, as Integer
	 * objects.
	 */
	private List getLineNumbers(int cuId, int aliasId, boolean modified) {
		List lines = new ArrayList();
		// Maps the boolean to the one-character flag stored in dmh_cu_data_use.
		final String modifiedFlag = modified ? "T" : "F"; //$NON-NLS-1$ //$NON-NLS-2$
		
		final String sqlRoot = 
			"SELECT DISTINCT du.file_line_no " +  //$NON-NLS-1$
			" FROM $(SCHEMA).dmh_cu_data_use du" + //$NON-NLS-1$
			", $(SCHEMA).dmh_data_elmt_alas dea" + //$NON-NLS-1$
			" WHERE du.comp_unit_id = ?" + //$NON-NLS-1$
			" AND du.related_id = ?" + //$NON-NLS-1$
			" AND du.cmpnt_type_id = 2" + //$NON-NLS-1$
			" AND du.modified_flag = ?" + //$NON-NLS-1$
			" AND du.member_id = ?" + //$NON-NLS-1$
			" AND du.comp_unit_id = dea.comp_unit_id" + //$NON-NLS-1$
			" AND du.related_id = dea.alias_id" + //$NON-NLS-1$
			" ORDER BY "; //$NON-NLS-1$
		
		final StringBuffer sql = new StringBuffer();
		sql.append(sqlRoot);
		sql.append("file_line_no");  //$NON-NLS-1$
		
		DmhResultSet rs = null;
		try {
			// Bound in order: compile unit id, alias id, flag, this member's id.
			Object[] parms = { new Integer(cuId), new Integer(aliasId), modifiedFlag, new Integer(getKey().getId1()) };

			rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
						
			while (rs.next()) {
				final Integer lineNo = new Integer(rs.getInt("file_line_no")); //$NON-NLS-1$
				lines.add(lineNo);				
			}
			return lines;

		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * Get an initialized CodeHighlighterInfo instance for this File.
	 */
	public CodeHighlighterInfo getCodeHighlighterInfo() {
		// No data element and no lines, so initialize leaves every link and range empty or null.
		return new CodeHighlighterInfo();
	}

	/**
	 * Get an initialized CodeHighlighterInfo instance for this File.
	 * @param lines the line ranges, e.g. "nnn", "nnn-nnn" or a comma-separated list of these
	 */
	public CodeHighlighterInfo getCodeHighlighterInfo(String lines) {
		// The first line number is parsed at construction; the string must start with digits.
		return new CodeHighlighterInfo(lines);
	}

	/**
	 * Get an initialized CodeHighlighterInfo instance for this File.
	 * @param at the asset type
	 * @param deaId the id of the DataElement whose definition, references and modifications should
	 *        be highlighted.
	 */
	public CodeHighlighterInfo getCodeHighlighterInfo(AssetType at, String deaId) {
		// initialize resolves the data element from deaId on first use.
		return new CodeHighlighterInfo(at, deaId);
	}

	/**
	 * Class to hold information needed to format hyperlinks and set highlighting styles
	 * for a File.
	 */
	public class CodeHighlighterInfo
	{
		/**
		 * The outer member whose source is being viewed.
		 */
		DmhComponentMember file = DmhComponentMember.this;
		/**
		 * Resolved from deaId by initialize; stays null when no id was given.
		 */
		DmhComponentDataElement dea = null;
		String deaId = "";  //$NON-NLS-1$
		String lines = null;
		/**
		 * First line parsed from the lines string, or -1.
		 */
		int lineStart = -1;
		int lineEnd = -1;
		String defLink = null;
		String modLinks = null;
		String refLinks = null;
		String otherLinks = null;
		String fileLink = ""; //$NON-NLS-1$
		String fileLabel = ""; //$NON-NLS-1$

		
		/**
		 * Defined but not read by the methods shown.
		 */
		String deaUsedByPgmColor = "#CCCCCC"; //$NON-NLS-1$

		String deaDefinedColor = "lightgrey"; //$NON-NLS-1$
		String deaModifiedColor = "yellow"; //$NON-NLS-1$
		String deaReferencedColor = "lightgreen"; //$NON-NLS-1$
		String singleRangeColor = "lightgreen"; //$NON-NLS-1$
		
		/**
		 * hRange and hStyle are parallel comma lists: the n-th style applies to the n-th line
		 * entry.
		 */
		String hRange = ""; //$NON-NLS-1$
		String hStyle = ""; //$NON-NLS-1$
		/**
		 * initialize does its work only once per instance.
		 */
		boolean initialized = false;

		CodeHighlighterInfo() {
		}
		
		/**
		 * Example: "120-130,140" finds the hyphen first at index 3, so lineStart is 120; "75" with
		 * no delimiter gives 75. Text that does not start with digits throws
		 * NumberFormatException.
		 */
		CodeHighlighterInfo(String lines) {
			this.lines = lines;
			// The earliest of the first hyphen and first comma ends the first number.
			final int hyphen = lines.indexOf("-"); //$NON-NLS-1$
			final int comma = lines.indexOf(","); //$NON-NLS-1$
			int delim = -1;
			if (hyphen != -1 && (delim == -1 || hyphen < delim)) {
				delim = hyphen;
			}
			if (comma != -1 && (delim == -1 || comma < delim)) {
				delim = comma;
			}
			String lineStartStr = lines;
			if (delim > -1) {
				lineStartStr = lineStartStr.substring(0, delim);
			}
			// Only the start is parsed; the full string is kept for highlighting.
			lineStart = Integer.parseInt(lineStartStr);
		}
		
		/**
		 * A null asset type is allowed.
		 */
		CodeHighlighterInfo(AssetType at, String deaId) {
			if (at != null) {
				at.getId();
			}
			this.deaId = deaId;
		}

		/**
		 * Links to the program or batch job when the member is one, otherwise to the member.
		 */
		public String getComponentLink(String target) {
			return getComponent().getDetailsLink(target);
		}

		/**
		 * Prefers the compile unit, then the batch job, then the file itself.
		 */
		public DmhComponent getComponent() {
			DmhComponent component = file;
			if (file.isProgram()) {
				component = file.getProgram();
			} else if (file.isBatchJob()) {
				component = file.getBatchJob();
			}
			return component;
		}

		
		/**
		 * Empty when there is no data element; otherwise the level is zero-padded to two digits,
		 * e.g. 5 gives "05 " followed by the link.
		 */
		public String getDataElementLink(String target) {
			initialize();
			String link = ""; //$NON-NLS-1$
			if (dea != null) {
				String level = String.valueOf(dea.getLevel());
				// Pads with leading zeros until two characters.
				while (level.length() < 2) {
					level = "0" + level; //$NON-NLS-1$
				}
				link = level + " " + dea.getDetailsLink(target); //$NON-NLS-1$
			}
			return link;
		}

		/**
		 * Each getter runs initialize first, so any of them triggers the lookup.
		 */
		public String getHighlightingRange() {
			initialize();
			return hRange;
		}

		public String getHighlightingStyle() {
			initialize();
			return hStyle;
		}

		public String getDefinitionLink() {
			initialize();
			return defLink;
		}

		public String getModificationLinks() {
			initialize();
			return modLinks;
		}

		public String getReferenceLinks() {
			initialize();
			return refLinks;
		}
		
		public String getOtherProgramLinks() {
			initialize();
			return otherLinks;
		}
		
		/**
		 * Joins with ", ".
		 */
		private String getLinkList(List links) {
			return StringUtils.join(links.iterator(), ", "); //$NON-NLS-1$
		}
		
		/**
		 * Turns line numbers into anchors, e.g. 42 becomes a link to "#L42" showing "42".
		 */
		private String getRefLinks(List numbers) {

			List list = new ArrayList();
			for (Iterator i = numbers.iterator(); i.hasNext();) {
				final String text = i.next().toString();
				String link = "<a href=\"#L" + text + "\">" + text + "</a>";  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				list.add(link);
			}
			return getLinkList(list);		
		}
		
		/**
		 * Joins with a bare comma, the format hRange uses.
		 */
		private String getNumberList(List numbers) {
			return StringUtils.join(numbers.iterator(), ","); //$NON-NLS-1$
		}
		
		/**
		 * Example: ("c", 3) gives "c,c,c"; 0 gives "".
		 */
		private String getColorList(String color, int times) {
			StringBuffer colors = new StringBuffer();
			if (times > 0) {
				colors.append(color);
			}
			for (int i = 1; i < times; ++i) {
				colors.append(",").append(color);  //$NON-NLS-1$
			}
			return colors.toString();
		}
		
		/**
		 * Builds the links and the parallel range and style lists, either from a data element or
		 * from a plain lines string.
		 */
		private void initialize()
		{
			if (initialized) {
				return;
			}
			initialized = true;
			// A data element id takes precedence over a lines string.
			if (deaId.length() > 0) {
				dea = new DmhComponentDataElement(dmhRequest, deaId);
				// The definition links into this page only when the data element is declared in
				// this same member.
				if (file.getKey().getId1() == dea.getMember().getKey().getId1()) {
					final int dline = dea.getDeclarationMemberLine();
					if (dline == 0) { // We don't know (yet) where the field is Defined.
						defLink = String.valueOf(dline);
					} else {
						defLink = "<a href=\"#L" + dline + "\">" + dline + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (hRange.length() > 0) {
							hRange += ","; //$NON-NLS-1$
						}
						hRange += dline;
						
						if (hStyle.length() > 0) {
							hStyle += ",";  //$NON-NLS-1$
						}
						hStyle += "background-color:" + deaDefinedColor; //$NON-NLS-1$
					}
				} else {
					// Declared in another member: link to that member's source location instead.
					defLink = dea.getSourceLocation(true).getDetailsLink();
				}
				
				// Other members using the same data element; left null when there are none.
				List others = file.getOtherFilesReferencingDataElement(dea.getKey().getId1(), dea.getKey().getId2());
				if (others.size() > 0) {
					otherLinks = getLinkList(others);
				}
				
				// The key parts of the data element give the compile unit id and alias id.
				List refs = file.getReferencedLineNumbers(dea.getKey().getId1(), dea.getKey().getId2());
				String refStr = getNumberList(refs);
				if (refs.size() > 0) {
					if (hRange.length() > 0) {
						hRange += ","; //$NON-NLS-1$
					}
					hRange += refStr;
					if (hStyle.length() > 0) {
						hStyle += ",";  //$NON-NLS-1$
					}
					// One style entry per reference line keeps the lists aligned. Example:
					// definition 10, references 12 and 15 give range "10,12,15" and styles gray,
					// green, green.
					hStyle += getColorList("background-color:" + deaReferencedColor, refs.size()); //$NON-NLS-1$
					refLinks = getRefLinks(refs);
				} else {
					// With no references the text reads "none" from the message file.
					refLinks = DmhMessageText.getText("sourceViewer_none");  //$NON-NLS-1$
				}

				// Modifications come last, after the definition and references.
				List mods = file.getModifiedLineNumbers(dea.getKey().getId1(), dea.getKey().getId2());
				String modStr = getNumberList(mods);
				if (mods.size() > 0) {
					if (hRange.length() > 0) {
						hRange += ","; //$NON-NLS-1$
					}
					hRange += modStr;
					if (hStyle.length() > 0) {
						hStyle += ",";  //$NON-NLS-1$
					}
					hStyle += getColorList("background-color:" + deaModifiedColor, mods.size()); //$NON-NLS-1$
					modLinks = getRefLinks(mods);
				} else {
					modLinks = DmhMessageText.getText("sourceViewer_none");  //$NON-NLS-1$
				}
			} else if (lines != null && lines.length() > 0) {
				// The lines string goes straight in as the range, e.g. "5-7,9".
				hRange = lines;
				// One style entry per comma-separated part, joined with ", "; "5-7,9" gives two
				// green entries.
				String[] ranges = StringUtils.split(lines, ',');
				for (int i = 0; i < ranges.length; ++i) {
					if (i > 0) {
						hStyle += ", ";  //$NON-NLS-1$
					}
					hStyle += "background-color:" + singleRangeColor; //$NON-NLS-1$
				}				
			}
		}
	}
	
	/**
	 * Changes the language of this Member to the specified language code.
	 * This will delete and re-create this componunit and its parent File and reset this component's values 
	 * from the new File record.
	 */
	public void changeLanguage(String newLanguageCd) {

		// Distributed members, unchanged codes and binary members are left alone.
		if (isDistributedMember()) {
			return;
		}

		// Return if the language hasn't changed
		if (newLanguageCd.equals(getLanguageCd())) {
			return;
		}
		
		// Return if the current language is binary.
		if (getLanguageCd().equals("BIN")) { //$NON-NLS-1$
			return;
		}

		
		String sql = ""; //$NON-NLS-1$

		try {
			// Get all values that are needed to re-use the file.
			
			// Get the file master values. 
			sql = "SELECT * FROM $(SCHEMA).dmh_file WHERE file_id = ?"; //$NON-NLS-1$
			// These snapshots must be read before deleteComponent removes the rows they copy.
			final DmhResultSetArray rsaFile = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});
		
			// Get containers
			sql = "SELECT * FROM $(SCHEMA).dmh_file_to_cont WHERE file_id = ?"; //$NON-NLS-1$
			// Container links are reinserted later from these rows.
			final DmhResultSetArray rsaF2C = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});

			// Get apps.
			sql = "SELECT application_id, relationship_cd FROM $(SCHEMA).dmh_appl_cmpnt WHERE cmpnt_type_id = 9" +  //$NON-NLS-1$
					" AND related_id_1 = ? AND related_id_2 = 0"; //$NON-NLS-1$
			// Application memberships of this member, with their relationship codes.
			final DmhResultSetArray rsaApps = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});
			
			// Get annotations.
			StringBuffer sqlBuffer = new StringBuffer();
			// Annotation rows for this member, selected through the system attribute marked 150.
			sqlBuffer
				.append("SELECT *") //$NON-NLS-1$
				.append(" FROM $(SCHEMA).dmh_system_attr s_attr") //$NON-NLS-1$
				.append("    , $(SCHEMA).dmh_char_property c_prop") //$NON-NLS-1$
				.append(" WHERE") //$NON-NLS-1$
				.append("  c_prop.cmpnt_type_id = ").append(DmhComponentType.ID_MEMBER) //$NON-NLS-1$
				.append(" AND c_prop.attr_type_id = s_attr.sys_attr_id") //$NON-NLS-1$
				.append(" AND s_attr.sys_int_attr = ").append(150) //$NON-NLS-1$
				.append(" AND c_prop.related_id_1 = ?") //$NON-NLS-1$
				.append(" AND c_prop.related_id_2 = 0") //$NON-NLS-1$
				.append(" AND c_prop.related_id_3 = 0"); //$NON-NLS-1$
			sql = sqlBuffer.toString();
			// Read up front so they can be written back after the file row is recreated.
			final DmhResultSetArray rsaAnnot = DmhResultSetArray.createWithReusableQuery(sql, new Object[] {new Integer(getKey().getId1())});
			
			
			// Delete the componunit. Don't commit.
			final boolean isDeleted = deleteComponent(false);
			
			// Return if componunit was not deleted
			if (isDeleted == false) {
				// On failure deleteComponent has already rolled back and logged, so nothing else
				// is undone here.
				return;
			}
			
			// Move to the file record
			rsaFile.next();

			
			// Add a file back with the new language code.
			sql = "INSERT INTO $(SCHEMA).dmh_file" + //$NON-NLS-1$
					"(FILE_ID, LANGUAGE_CD, FILE_TYPE_CD, ANALYSIS_STATUS_CD, CREATE_TIMESTAMP, CREATE_TOOL_ID, " + //$NON-NLS-1$
					"CREATE_USER_ID, UPDATE_COUNT, UPDATE_TIMESTAMP, UPDATE_TOOL_ID, UPDATE_USER_ID, LAST_SEEN, FILE_NAME) " + //$NON-NLS-1$
					"VALUES(?, ?, 'UNKN', 'I', CURRENT TIMESTAMP, ?, USER, 0, CURRENT TIMESTAMP, ?, USER, CURRENT TIMESTAMP, ?)"; //$NON-NLS-1$
			// The new row keeps id, creating tool, updating tool and file name, takes the new
			// language, and restarts with type UNKN and status I.
			Object[] parms = {new Integer(getKey().getId1()), newLanguageCd, new Integer(rsaFile.getInt("CREATE_TOOL_ID")),  //$NON-NLS-1$
					new Integer(rsaFile.getInt("UPDATE_TOOL_ID")), rsaFile.getString("FILE_NAME")}; //$NON-NLS-1$ //$NON-NLS-2$
			// Runs inside the same uncommitted transaction as the delete.
			DmhDatabase.executeReusableUpdate(sql, parms);			

			// Add containers
			sql = "INSERT INTO $(SCHEMA).dmh_file_to_cont(FILE_ID, CONTAINER_ID) VALUES(?, ?)"; //$NON-NLS-1$
			// Container links are restored from the snapshot rows.
			while (rsaF2C.next()) {
				DmhDatabase.executeReusableUpdate(sql, 
						new Object[]{new Integer(rsaF2C.getInt("FILE_ID")), //$NON-NLS-1$
									 new Integer(rsaF2C.getInt("CONTAINER_ID"))}); //$NON-NLS-1$
			}

			// Restore Apps.
			sql = ""; //$NON-NLS-1$
			// Each application membership is inserted again through insertAsset.
			while (rsaApps.next()) {
				DmhComponentApplication.insertAsset(rsaApps.getInt("application_id"), DmhComponentType.ID_MEMBER, getKey().getId1(), 0, rsaApps.getInt("relationship_cd")); //$NON-NLS-1$
			}

			// Restore Annotations
			sql = "INSERT INTO $(SCHEMA).dmh_char_property " + //$NON-NLS-1$
				"(CMPNT_TYPE_ID, RELATED_ID_1, RELATED_ID_2, RELATED_ID_3, ATTR_TYPE_ID, CREATE_TOOL_ID, CHAR_VALUE) " + //$NON-NLS-1$
				"VALUES(?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
			// Annotations are inserted again with their original ids, tool and text.
			while (rsaAnnot.next()) {
				parms = new Object[]{
					new Integer(rsaAnnot.getInt("CMPNT_TYPE_ID")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("RELATED_ID_1")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("RELATED_ID_2")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("RELATED_ID_3")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("ATTR_TYPE_ID")),  //$NON-NLS-1$
					new Integer(rsaAnnot.getInt("CREATE_TOOL_ID")),  //$NON-NLS-1$
					rsaAnnot.getString("CHAR_VALUE")}; //$NON-NLS-1$
				DmhDatabase.executeReusableUpdate(sql, parms);			
			}
			
			// Queue the File for processing. 
			DmhMetaComponentMember.queueFiles(new int[] {getKey().getId1()}, false);
					
			// Commit the changes
			DmhDatabase.commit();
			
			// Reset information for current File component.
			resetInfo();
			

		} catch (DmhException e) {
			// Any DmhException undoes the delete and all inserts; SQL details are logged and the
			// method returns without rethrowing.
			DmhDatabase.rollback();
			
			if (e.getSourceException() instanceof SQLException) {
				final SQLException sqlExc = (SQLException)e.getSourceException();
				final int sqlCode = sqlExc.getErrorCode();
				final String sqlState = sqlExc.getSQLState();
				
				DmhLog.writeAlways("Changing language. SQL=" + sql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState, e);
			}

			return;
		}
	}
	
	/**
	 * Gets a list of all Statements within this compunit. 
	 */
	private DmhComponent[] getStatements() {
		// No type filter: every statement of the compile unit.
		return getStatementsWithType(null);
	}

	private DmhComponent[] getControlTransferStatements() {
		// Statement types that transfer control
		String statementTypes =
			" 4002,  4601,  8001,  8004,  8009,  8011,  8012,  8015,  8025,  8034,  8056,  8059,  8060,  8246,  " //$NON-NLS-1$
			+ "8282,  8131,  8132,  8160,  9018,  9025,  9015,  7011,  4605,  5003,  5007,  5008,  5013,  5014," //$NON-NLS-1$
			+ "  5037,  5039,  4609 "; //$NON-NLS-1$

		// The quoted type ids are pasted into an IN list.
		return getStatementsWithType(statementTypes);
	}

	/**
	 * Gets the Statements within this compunit, ordered by source line.
	 * @param statementTypes comma-separated statement type ids to filter on, or empty/null for all.
	 * @return the statement components.
	 */
	private DmhComponent[] getStatementsWithType(String statementTypes) {
		// An empty array is returned if the query throws before the array is replaced.
		DmhComponentStatement[] statements = new DmhComponentStatement[0];

		String inPredicate = ""; //$NON-NLS-1$
		// Null or empty means no type filter.
		if (!StringUtils.isEmpty(statementTypes)) {
			inPredicate = " and STMT_TYPE_ID in (" + statementTypes + ") "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Matches stmt.comp_unit_id against getKey().getId() and orders by source line.
		String query =
			" SELECT " + DmhComponentStatement.getSqlKey() + " FROM " + "   $(SCHEMA).dmh_cu_stmt stmt " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ " WHERE stmt.comp_unit_id = " + getKey().getId() + inPredicate + " ORDER by SOURCE_LINE_NO "; //$NON-NLS-1$ //$NON-NLS-2$

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(query);

			// Sized by row count; stops early if fewer rows arrive, leaving later slots null.
			statements = new DmhComponentStatement[rs.getRowCount()];
			for (int i = 0; i < statements.length; i++) {
				// The first three columns form the statement key, as selected by
				// DmhComponentStatement.getSqlKey.
				if (!rs.next()) {
					break;
				}
				DmhComponentKey stmtKey = new DmhComponentKey(rs.getInt(1), rs.getInt(2), rs.getInt(3));
				statements[i] = new DmhComponentStatement(DmhRequest.currentRequest(), stmtKey);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		return statements;
	}

	
	
	/**
	 * Counts the data elements of this member's compile unit through the data element meta query.
	 */
	private int getDataElementCount () {
		int count = 0;
		DmhSqlQuery mod = new DmhSqlQuery("", "", " and dea.comp_unit_id = " + getKeyId() + "" , " sequence "); //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		DmhMetaComponentDataElement mc = new DmhMetaComponentDataElement();
		mc.setQueryModifier(mod);

		// Builds the scoped SQL with true as its first argument; the first column of the first row
		// is read as the count.
		String q = mc.buildcmpntBuildScopedSql(true,null,mod);
		DmhResultSet rs = 
			DmhDatabase.executeQuery(q);
		
		// Assumes the query returns a row.
		rs.next();
		count = rs.getInt(1);
		rs.close();
		return count;
	}
	

	/**
	 * Gets top-level Dataelements within the member. 
	 */
	private DmhComponent[] getDataElementsTopLevel() {
		// Top-level elements are those whose alias id equals their root alias id.
		DmhSqlQuery mod = new DmhSqlQuery("", "", " and dea.alias_id = dea.root_alias_id  and dea.comp_unit_id = " + getKeyId() + "" , " sequence "); //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		return getDataElementsWithLevel(mod);
	}

	/**
	 * Gets Dataelements within the member. 
	 */
	private DmhComponent[] getDataElements() {
		// All data elements of the compile unit, ordered by sequence.
		DmhSqlQuery mod = new DmhSqlQuery("", "", 
				" and dea.comp_unit_id = " + getKeyId() + "" , " sequence "); //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		
		return getDataElementsWithLevel(mod);
	}

	/**
	 * Gets a scoped list of Dataelements within the Member.
	 */
	private DmhComponent[] getDataElementsWithLevel(DmhSqlQuery mod) {
		// Runs the scoped data element query with the given modifier and keys each element by key1
		// and key2.
		DmhComponentDataElement[] children = null;
		DmhMetaComponentDataElement mc = new DmhMetaComponentDataElement();
		mc.setQueryModifier(mod);
		DmhResultSet rs = mc.getResultsScoped(dmhRequest,null);
		
		int size = rs.getRowCount();
		children = new DmhComponentDataElement[size];
    	// Stops when either the rows or the array run out.
    	for (int i = 0; rs.next() && i < children.length; i++) {
			DmhComponentDataElement dea = new DmhComponentDataElement(
					dmhRequest, new DmhComponentKey(rs.getInt("key1"), rs.getInt("key2")));   //$NON-NLS-1$  //$NON-NLS-2$
			children[i] = dea;
		}
		return children;
	}

/*
 * A compile unit or included member.
 */
    private DmhComponent[] getIncludingPrograms() {
        // Programs including this member, from the same modifier that the programs tab uses.
        DmhComponentProgram[] pgm = null;
        DmhResultSet rs = getMetaForIncludingPrograms().getResultsScoped(dmhRequest, null);
        pgm = new DmhComponentProgram[rs.getRowCount()];
        for (int i = 0; rs.next() && i < pgm.length; i++) {
            pgm[i] = new DmhComponentProgram(dmhRequest, new DmhComponentKey(rs.getInt("COMP_UNIT_ID")));
        }
        return pgm;
    }

    /**
     * Null for non-programs; otherwise the jobs found by the shared batch job meta query.
     */
    private DmhComponent[] getBatchJobsInvokingThisProgram() {
        if (!isProgram()) {
            return null;
        }
        DmhResultSet rs = getMetaForBatchJobsInvokingThisProgram().getResultsScoped(dmhRequest, null);
        DmhComponentBatchJob[] cmpnts = new DmhComponentBatchJob[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpnts.length; i++) {
            cmpnts[i] = new DmhComponentBatchJob(dmhRequest, new DmhComponentKey(rs.getInt("BATCH_JOB_ID")));
        }
        return cmpnts;
    }

    /**
     * Entry points keyed by compile unit id and sequence.
     */
    private DmhComponent[] getEntryPoints() {
        if (!isProgram()) {
            return null;
        }
        DmhResultSet rs = getMetaForEntryPoints().getResultsScoped(dmhRequest, null);
        DmhComponentEntryPoint[] cmpnts = new DmhComponentEntryPoint[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpnts.length; i++) {
            cmpnts[i] = new DmhComponentEntryPoint(dmhRequest, new DmhComponentKey(rs.getInt("COMP_UNIT_ID"), rs
                    .getInt("SEQUENCE")));
        }
        return cmpnts;
    }

    /**
     * Null for non-programs; only CICS region transactions otherwise.
     */
    private DmhComponent[] getCicsTransactions() {
        if (!isProgram()) {
            return null;
        }
        String query = getTransactionSqlCics();
        DmhComponent[] cmpts = new DmhComponent[0];
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(query);
            // Sized by row count; the loop stops early on fewer rows.
            cmpts = new DmhComponentCicsTransaction[rs.getRowCount()];
            for (int i = 0; i < cmpts.length && rs.next(); i++) {
                DmhComponentKey key = new DmhComponentKey(rs.getInt("TRANSACTION_ID"));
                cmpts[i] = (new DmhComponentCicsTransaction(DmhRequest.currentRequest(), key));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return cmpts;
    }

    /**
     * Null for non-programs; only IMS region transactions otherwise.
     */
    private DmhComponent[] getImsTransactions() {
        if (!isProgram()) {
            return null;
        }
        String query = getTransactionSqlIms();
        DmhComponent[] cmpts = new DmhComponent[0];
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(query);
            cmpts = new DmhComponentImsTransaction[rs.getRowCount()];
            for (int i = 0; i < cmpts.length && rs.next(); i++) {
                DmhComponentKey key = new DmhComponentKey(rs.getInt("TRANSACTION_ID"));
                cmpts[i] = (new DmhComponentImsTransaction(DmhRequest.currentRequest(), key));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return cmpts;
    }

    /**
     * Not guarded by isProgram; the modifier calls getProgram().getKey(), so callers need a
     * program member.
     */
    private DmhComponent[] getDb2Tables() {
        DmhSqlQuery mod = getDb2TablesQueryModifier();
        DmhMetaComponentDB2Table meta = new DmhMetaComponentDB2Table();
        meta.setQueryModifier(mod);

        DmhResultSet rs = meta.getResultsScoped(dmhRequest, null);
        DmhComponentDB2Table[] cmpts = new DmhComponentDB2Table[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpts.length; i++) {
            cmpts[i] = new DmhComponentDB2Table(dmhRequest, new DmhComponentKey(rs.getInt("db2_table_id")));
        }
        return cmpts;
    }

    /**
     * Same rule as getDb2Tables, for columns keyed by table and column id.
     */
    private DmhComponent[] getDb2Columns() {
        DmhSqlQuery mod = getDb2ColumsQueryModifier();
        DmhMetaComponentDB2Column meta = new DmhMetaComponentDB2Column();
        meta.setQueryModifier(mod);

        DmhResultSet rs = meta.getResultsScoped(dmhRequest, null);
        DmhComponentDB2Column[] cmpts = new DmhComponentDB2Column[rs.getRowCount()];

        for (int i = 0; rs.next() && i < cmpts.length; i++) {
            cmpts[i] = new DmhComponentDB2Column(dmhRequest, new DmhComponentKey(rs.getInt("db2_table_id"), rs
                    .getInt("db2_column_id")));
        }
        return cmpts;
    }

    /**
     * Null for non-programs; stores keyed by compile unit id and store id.
     */
    private DmhComponent[] getDataStores() {
        if (!isProgram()) {
            return null;
        }
        DmhMetaComponentDataStore meta = getMetaForDataStores();
        DmhResultSet rs = meta.getResultsScoped(dmhRequest, null);

        DmhComponentDataStore[] cmpts = new DmhComponentDataStore[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpts.length; i++) {
            cmpts[i] = new DmhComponentDataStore(dmhRequest, new DmhComponentKey(rs.getInt("COMP_UNIT_ID"), rs
                    .getInt("DATA_STORE_ID")));

        }
        return cmpts;
    }

    /**
     * Reuses the data set union query; one data set may appear more than once if several branches
     * or run units match.
     */
    private DmhComponent[] getDataSets() {
        if (!isProgram()) {
            return null;
        }
        DmhResultSetArray rsa = getDataSetRsa();
        DmhComponentDataSet[] cmpts = new DmhComponentDataSet[rsa.getRowCount()];

        for (int i = 0; rsa.next() && i < cmpts.length; i++) {
            cmpts[i] = new DmhComponentDataSet(dmhRequest, new DmhComponentKey(rsa.getInt("DATASET_ID")));
        }
        return cmpts;
    }

    /**
     * Dispatches on the relationship name, ignoring case. An unknown name, or a program-only
     * relationship on a non-program, yields null.
     */
    public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {

        DmhComponent[] cmpts = null;
        // Runs the same scoped query as the programs tab.
        if (relationshipName.equalsIgnoreCase("ProgramsThatIncludeThis")) {
            cmpts = getIncludingPrograms();
        } else if (relationshipName.equalsIgnoreCase("FilesNeededToBuild")) {
            if (isProgram()) {
                cmpts = getProgram().getFilesNeededToBuild();
            }
        } else if (relationshipName.equalsIgnoreCase("DataElementsTopLevel")) {
            cmpts = getDataElementsTopLevel();
        } else if (relationshipName.equalsIgnoreCase("DataElements")) {
            cmpts = getDataElements();
        } else if (relationshipName.equalsIgnoreCase("Statements")) {
            cmpts = getStatements();
        } else if (relationshipName.equalsIgnoreCase("ControlTransferStatements")) {
            cmpts = getControlTransferStatements();
        } else if (relationshipName.equalsIgnoreCase("EntryPoint")) {

            cmpts = getEntryPoints();

        } else if (relationshipName.equalsIgnoreCase("RunUnit")) {
            cmpts = getRunUnits();
        } else if (relationshipName.equalsIgnoreCase("BatchJob")) {
            cmpts = getBatchJobsInvokingThisProgram();
        } else if (relationshipName.equalsIgnoreCase("CicsTransaction")) {
            cmpts = getCicsTransactions();
        } else if (relationshipName.equalsIgnoreCase("ImsTransaction")) {
            cmpts = getImsTransactions();
        } else if (relationshipName.equalsIgnoreCase("Db2Column")) {
            cmpts = getDb2Columns();

        } else if (relationshipName.equalsIgnoreCase("Db2Table")) {
            cmpts = getDb2Tables();
        } else if (relationshipName.equalsIgnoreCase("DataSet")) {
            cmpts = getDataSets();
        } else if (relationshipName.equalsIgnoreCase("DataStore")) {
            cmpts = getDataStores();
        } else if (relationshipName.equalsIgnoreCase("Container")) {
            // Returns the loaded library in a one-element array; the element is null if the member
            // row was not found.
            cmpts = new DmhComponentLibrary[1];
            cmpts[0] = getLibrary();
        } else if (relationshipName.equalsIgnoreCase("Site")) {
            cmpts = new DmhComponentSite[1];
            cmpts[0] = getSite();
        }
        return cmpts;

    }

    /**
     * Null for non-programs; run units whose contents target this member's key.
     */
    private DmhComponent[] getRunUnits() {
        if (!isProgram()) {
            return null;
        }

        DmhResultSet rs = getMetaForRunUnits().getResultsScoped(dmhRequest, null);
        DmhComponentRunUnit[] cmpnts = new DmhComponentRunUnit[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpnts.length; i++) {
            int id = rs.getInt("RUN_UNIT_ID");
            cmpnts[i] = new DmhComponentRunUnit(dmhRequest, new DmhComponentKey(id));

        }
        return cmpnts;
    }

    /**
     * The derived table lists distinct run units with this member's key as target compile unit id.
     */
    private DmhMetaComponentRunUnit getMetaForRunUnits() {
        DmhSqlQuery mod = new DmhSqlQuery("", new StringBuffer().append(
                ", (SELECT DISTINCT run_unit_id FROM $(SCHEMA).dmh_run_unit_cntnt     WHERE target_cu_id = ").append(
                getKey()).append(" ) r ").toString(), " and r.run_unit_id = ru.run_unit_id ", "");
        DmhMetaComponentRunUnit ru = new DmhMetaComponentRunUnit();
        ru.setQueryModifier(mod);
        return ru;
    }

    /**
     * Reads one named count column from the business-values query; 0 when no row comes back.
     */
    private int getEbCout(String nameInSelect) {
        int count = 0;
        String ebQuery = DmhEbusinessProgramInfo.getEbusnessVeluesQuery(getKeyId(), true).toString();
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(ebQuery);
            if (rs.next()) {
                count = rs.getInt(nameInSelect);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return count;
    }

    /**
     * Get attribute values specific to members
     * 
     * @param attributeName the name of the attribute to get the value for
     * @return the value of the specified attribute
     */
    public String getAttributeComponentSpecific(String attributeName) {
        // Returns null for names it does not recognise.
        String attributeValue = null;
        // Metrics configured by name are read from the attribute tables and take precedence over
        // the fixed names below.
        MetricsAttribute ma = MetricsConfig.lookup(attributeName);
        if (ma != null) {
            attributeValue = getAttributeFromAttributeTable(ma.getId());
        } else if (attributeName.equalsIgnoreCase("NumberOfLinesInFile")) {
            // -1 (no record count) gives ""; any other value, including -2 when the member is not
            // found, is returned as its decimal text.
            if (getLineCount() == -1) {
                attributeValue = "";
            } else {
                attributeValue = new StringBuffer().append("").append(getLineCount()).toString();
            }
        } else if (attributeName.equalsIgnoreCase("NumberOfBlankLines")) {
            attributeValue = getAttributeFromAttributeTable(DmhComponentAttribute.ID_NUMBER_OF_BLANK_LINES);
        } else if (attributeName.equalsIgnoreCase("NumberOfCommentLines")) {
            attributeValue = getAttributeFromAttributeTable(DmhComponentAttribute.ID_NUMBER_OF_COMMENT_LINES);
        } else if (attributeName.equalsIgnoreCase("NumberOfNoncommentLines")) {
            attributeValue = getAttributeFromAttributeTable(DmhComponentAttribute.ID_NUMBER_OF_NONCOMMENT_LINES);
        } else if (attributeName.equalsIgnoreCase("NumberOfSplittingNodes")) {
            attributeValue = getAttributeFromAttributeTable(DmhComponentAttribute.ID_NUMBER_OF_SPLITTING_NODES);
        } else if (attributeName.equalsIgnoreCase("NumberOfVariablesDefined")) {
            // Counted through the data element meta query rather than from a stored attribute.
            attributeValue = new StringBuffer().append("").append(getDataElementCount()).toString();

        } else if (attributeName.equalsIgnoreCase("HalsteadEffort")) {
            attributeValue = getAttributeFromAttributeTable(DmhComponentAttribute.ID_DMH_MTX_HALSTEAD_EFFORT);
        } else if (attributeName.equalsIgnoreCase("EssentialComplexity")) {
            attributeValue = getAttributeFromAttributeTable(DmhComponentAttribute.ID_DMH_MTX_ESSEN_COMPLEXITY);
        } else if (attributeName.equalsIgnoreCase("CyclomaticComplexity")) {

            attributeValue = getAttributeFromAttributeTable(DmhComponentAttribute.ID_DMH_MTX_CYCLO_COMPLEXITY);

        } else if (attributeName.equalsIgnoreCase("NumberOfScreenIOs")) {
            // The column name passed selects which count from the business-values query is
            // returned.
            attributeValue = new StringBuffer().append("").append(getEbCout("screen")).toString();
        } else if (attributeName.equalsIgnoreCase("NumberOfDataIOs")) {
            attributeValue = new StringBuffer().append("").append(getEbCout("data")).toString();

        } else if (attributeName.equalsIgnoreCase("EBusinessTransformationIndex")) {
            attributeValue = new StringBuffer().append("").append(getEbCout("eb")).toString();
        } else if (attributeName.equalsIgnoreCase("NumberOfExternalControlFlowTransfers")) {
            attributeValue = new StringBuffer().append("").append(getEbCout("flow")).toString();
        } else if (attributeName.equalsIgnoreCase("FileSource")) {

            // Any runtime failure reading the file becomes an empty value instead of propagating.
            try {
                attributeValue = getFileContent();
            } catch (RuntimeException e) {
                attributeValue = "";
            }

        }

        return attributeValue;

    }

    /**
     * The fully qualified form shows the source location's full name as the link text.
     */
    public String getDetailsLink(boolean isFullyQualified) {
        String link;
        if (isFullyQualified) {
            String url = getDetailsUrl();
            link = DmhView.makeLink(dmhRequest, url, getSourceLocation().getFullyQualifiedName());
        } else {
            link = getDetailsLink();
        }
        return link;
    }

    private void renderBatchJobsUsingInclude(PrintWriter out) {

        // Finds batch jobs whose steps run run units targeting compile units that include this
        // member; the member key is pasted in.
        DmhSqlQuery mod = new DmhSqlQuery(", job.batch_job_name ",
                ", $(SCHEMA).dmh_job_step       js , $(SCHEMA).dmh_invoke_ru      iru , $(SCHEMA).dmh_run_unit_cntnt ruc , $(SCHEMA).dmh_compile_unit   cu , $(SCHEMA).dmh_file           file , $(SCHEMA).dmh_cu_include     ci ",
                new StringBuffer().append(" and file.file_id      = job.member_id  AND job.batch_job_id = js.batch_job_id  AND js.batch_job_id = iru.batch_job_id  AND js.job_step_seq  = iru.job_step_seq  AND iru.run_unit_id = ruc.run_unit_id  AND ruc.target_cu_id = cu.comp_unit_id  AND cu.comp_unit_id = ci.comp_unit_id  AND ci.member_id =  ").append(
                        getKey().toString()).append(" ").toString(), "", "");
        // Distinct, since one job can reach the include through several steps or programs.
        mod.setDistinctRequested(true);
        DmhMetaComponentBatchJob bj = new DmhMetaComponentBatchJob();

        bj.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        searchForm.setMetaComponent(new DmhMetaComponentBatchJob());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_batchJobsWhereUsedDescription", getName()));

        cl.setRenderSelection(false);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, bj, DmhViewComponentList.InitialView.PAGED);

    }

    private void renderCicsTransactionsUsingInclude(PrintWriter out) {

        // Limits CICS transactions to those whose run units target compile units including this
        // member.
        DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_run_unit_cntnt ruc , $(SCHEMA).dmh_compile_unit   cu ",
                new StringBuffer().append(
                        " and tran.run_unit_id = ruc.run_unit_id  AND ruc.target_cu_id = cu.comp_unit_id  and "
                                + "cu.comp_unit_id in    (SELECT ci.comp_unit_id FROM $(SCHEMA).dmh_cu_include ci where ci.member_id = ")
                        .append(getKey().toString()).append(") ").toString(), "", "");
        DmhMetaComponentCicsTransaction trans = new DmhMetaComponentCicsTransaction();

        trans.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        searchForm.setMetaComponent(new DmhMetaComponentCicsTransaction());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_cicstransactionsWhereUsedDescription", getName()));
        cl.setRenderSelection(false);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, trans, DmhViewComponentList.InitialView.PAGED);

    }

    private void renderImsTransactionsUsing(PrintWriter out) {

        // Same filter as the CICS list, applied to IMS transactions.
        DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_run_unit_cntnt ruc , $(SCHEMA).dmh_compile_unit   cu ",
                new StringBuffer().append(
                        " and tran.run_unit_id = ruc.run_unit_id  AND ruc.target_cu_id = cu.comp_unit_id  and "
                                + "cu.comp_unit_id in    (SELECT ci.comp_unit_id FROM $(SCHEMA).dmh_cu_include ci where ci.member_id = ")
                        .append(getKey().toString()).append(") ").toString(), "", "");
        DmhMetaComponentImsTransaction trans = new DmhMetaComponentImsTransaction();

        trans.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        searchForm.setMetaComponent(new DmhMetaComponentImsTransaction());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_imstransactionsWhereUsedDescription", getName()));
        cl.setRenderSelection(false);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, trans, DmhViewComponentList.InitialView.PAGED);

    }

    private void renderOtherFilesWithErrorsUsingInclude(PrintWriter out) {

        // quotes are doubled so the values stay SQL string literals
        DmhSqlQuery mod = new DmhSqlQuery("", new StringBuffer().append(
                ", (SELECT DISTINCT mi.member_id as file_id     FROM $(SCHEMA).dmh_mem_include mi     WHERE mi.member_name = '").append(
                String.valueOf(getName()).replace("'", "''")).append("') miFile ").toString(), new StringBuffer().append(
                " AND miFile.file_id = mem.file_id AND mem.file_type_cd = 'MAIN' AND mem.analysis_status_cd = 'E' "
                        + " AND miFile.file_id NOT IN (SELECT cicu.member_id FROM   $(SCHEMA).dmh_cu_include ci   JOIN $(SCHEMA).dmh_compile_unit cicu ON cicu.comp_unit_id = ci.comp_unit_id WHERE ci.member_id = ")
                        .append(getKey()).append(" ) ").append(" AND mem.language_cd = '")
                        .append(String.valueOf(getLanguageCd()).replace("'", "''"))
                        .append("' ").toString(), "", "");
        // Lists MAIN members with analysis status E, in this member's language, that name this
        // member in their include records but are not among the compile units recorded as
        // including it. Example: a name O'K is written as 'O''K' in the SQL.
        DmhMetaComponentMember member = new DmhMetaComponentMember();
        member.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        // The search toolbar uses the program meta while the list itself shows members.
        searchForm.setMetaComponent(new DmhMetaComponentProgram());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_programsWhereRefdDescription", getName()));
        cl.setRenderSelection(false);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, member, DmhViewComponentList.InitialView.PAGED);

    }

    /**
     * Attributes unknown to MetricsConfig go to the base class; known metrics must be integers or
     * null.
     */
    public void setAttributeValue(String attributeName, String attributeValue) {
        attributeName = attributeName.trim();
        // The name is trimmed before lookup, so padded names still match.
        MetricsAttribute mat = MetricsConfig.lookup(attributeName);
        if (mat == null) {
            super.setAttributeValue(attributeName, attributeValue);
        } else {
            Integer attributeValueInteger = null;
            // Null stays null and deletes the attribute; "12" becomes 12; "abc" throws a
            // DmhException naming the attribute and value.
            if (attributeValue != null) {
                try {
                    attributeValueInteger = new Integer(attributeValue);
                } catch (NumberFormatException e) {
                    throw new DmhException("DmhComponentMember.setAttributeValue "
                            + "- invoked with unsupported attribute type for: '" + attributeName + "' ("
                            + attributeValue + ") - expected numeric value.");
                }
            }
            // Writes, or deletes, the numeric attribute under the metric's configured id.
            setAttributeInNumAttributeTable(mat.getId(), attributeValueInteger);
        }
    }
}
