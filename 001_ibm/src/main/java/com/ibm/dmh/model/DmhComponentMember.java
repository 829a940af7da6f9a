package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import java.sql.SQLException;
import java.util.HashMap;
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

  private DmhComponentSite site = null;
  private DmhComponentLibrary library = null;
  private DmhComponentLibrary[] containers = new DmhComponentLibrary[0];
  private DmhSourceLocation sourceLocation = null;
  private int concatenationSetId = -1;
  private int sqlConcatenationSetId = -1;
  private DmhComponentConcatenationSet concatenationSetAssigned = null;
  private DmhComponentConcatenationSet sqlConcatenationSetAssigned = null;
  private DmhComponentMapSetDefinition mapset = null;
  private String fileEncoding = null;
  private Long hashsum = null;

  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  // Constructors

  private DmhComponentMember() {
    // All three arguments are null, so no request, type or key is set.
    super((DmhRequest) null, (DmhComponentType) null, (DmhComponentKey) null);
  }

  public DmhComponentMember(DmhRequest dmhRequest, DmhComponentKey key) {
    super(dmhRequest, DmhComponentType.MEMBER, key);
  }

  public DmhComponentMember(DmhRequest dmhRequest, int id) {
    super(dmhRequest, DmhComponentType.MEMBER, new DmhComponentKey(id));
  }

  public DmhComponentMember(DmhRequest dmhRequest, int id, String name) {
    super(dmhRequest, DmhComponentType.MEMBER, new DmhComponentKey(id));
    // Setting the name here lets getNameFromDB return it without a query.
    this.name = name;
  }

  public DmhComponentMember(DmhRequest dmhRequest, String keyText) {
    super(dmhRequest, DmhComponentType.MEMBER, new DmhComponentKey(keyText));
  }

  // ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
  // Methods

  public void deleteComponent() {
    deleteComponent(true);
  }

  public boolean deleteComponent(boolean commit) {
    boolean isDeleted = false;

    //Error handling
    String delSql = "";
    int rowsAffected = 0;

    try {
      // Both deletes are committed together when commit is true. When it is false, committing is
      // left to the caller.
      delSql = "DELETE FROM $(SCHEMA).dmh_file mem WHERE mem.file_id = ?";
      rowsAffected = DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());

      delSql = "DELETE FROM $(SCHEMA).dmh_file_to_cont WHERE file_id = ?";
      rowsAffected = DmhDatabase.executeReusableUpdate(delSql, getKey().getId1());

      //commit
      if (commit) {
        DmhDatabase.commit();
      }

      isDeleted = true;
    } catch (DmhException e) {
      // Any DmhException rolls back and the method returns false. Only SQL-caused failures are
      // logged. delSql still holds the statement that was running when the failure happened.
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
    // -2 means not loaded yet. After a load the query gives -1 when there is no record-count
    // attribute. If no member row is found, the value stays -2 and every call queries again.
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
    int i = getLineCount();
    String lcs;
    // A negative count, meaning unknown or not recorded, renders as a non-breaking space so an
    // HTML cell is not left empty.
    if (i < 0)
      lcs = "&nbsp;";
    else
      lcs = String.valueOf(i);
    return lcs;
  }

  public void setConcatenationSetId(int concatSetId) {
    concatenationSetId = concatSetId;
    // The cached set object belongs to the old id, so it is dropped and resolved again for the new
    // one.
    concatenationSetAssigned = null;

  }

  public void setSQLConcatenationSetId(int sqlConcatSetId)
  {
    sqlConcatenationSetId = sqlConcatSetId;
    // The cached SQL set object belongs to the old id, so it is dropped and resolved again for the
    // new one.
    sqlConcatenationSetAssigned = null;
  }

  public int getConcatenationSetId() {
    // Once loaded, a missing attribute comes back as 0, not -1, so the query runs only once. It
    // repeats only while the member row cannot be found.
    if (concatenationSetId == -1) {
      getInfo();
    }
    return concatenationSetId;
  }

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
    // Only JCL members are counted. Every other type returns false without a query.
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
    // The key text is placed into the WHERE clause as is, so it must already be valid SQL, such as
    // a literal id or "?". The LEFT OUTER JOINs keep the member row even when an attribute row is
    // missing, and value() turns those gaps into -1, 0 or '' defaults.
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
        + " AND memnum.attr_type_id = "+73
        + " "
        + "LEFT OUTER JOIN $(SCHEMA).dmh_mem_num_attr memnum1 ON memnum1.member_id = mem.member_id"
        + " AND memnum1.attr_type_id = "+127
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
    return q;
  }


  /**
   * Generates the SQL text of the query for join details for a member.
   * Only one record is expected in the result. The key parameter
   * is formatted for direct inclusion into the query; many forms are acceptable.
   **/
  public static String getDetailsQuery(String key) {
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

    DmhResultSet rs = null;
    try {
      Object[] hostvars = { new Integer(getKey().getId1()) };
      rs = DmhDatabase.executeReusableQuery(q, hostvars);
      rs.setAutoTrim(true);
      // Only the first row is used. When no row is found, every cached field keeps its sentinel,
      // so later getters query again.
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
    setName(rs.getString("member_name"));
    setLineCount(rs.getInt("line_count"));
    setMemberTypeCd(rs.getString("member_type_cd"));
    setLanguageCd(rs.getString("language_cd"));

    // The member's own scan parameter wins; the library's parameter is used only when the member's
    // is empty. The query's '' default lets length() be tested without a null check. Languages
    // other than COB and PLI get "".
    String param="";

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
    setLibrary(new DmhComponentLibrary(dmhRequest, rs.getInt("library_id"), rs.getString("library_name")));
    site = new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name"));
    // The timestamp is rebuilt from the separate date and time columns in the locale's format, not
    // read from update_timestamp directly.
    updateTimestamp = getLocaleTimestamp(rs.getObject("d").toString(), rs.getObject("t").toString());
    updateUser = rs.getString("update_user_id");
    setConcatenationSetId(rs.getInt("concat_set_id"));
    setSQLConcatenationSetId(rs.getInt("sql_concat_set_id"));
  }

  /**
   * Resets all cached information about the object. It must
   * be invoked after updating the object.
   */
  protected void resetInfo() {
    setName(null);
    // Restoring the sentinels makes each getter call getInfo again on next use.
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
    setConcatenationSetId(-1);
    containers = new DmhComponentLibrary[0];
  }

  /**
   * Assigns a location for this source into this library. The following must
   * already be set: the containber into which this file (or member) belongs.
   */
  public void setSourceLocation(DmhSourceLocation value) {
    sourceLocation = value;
  }

  /**
   * Gets the location where this source exists, as a cross-
   * reference to a library.
   */
  public DmhSourceLocation getSourceLocation() {
    if (sourceLocation==null) {
      // The location is built from the library, so the library is loaded first. The location is
      // then cached.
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
    if (site == null) {
      getInfo();
    }
    return site;
  }

  /**
   * Gets an SQL phrase for the component, possibly containing host variables.
   */
  public String getKeySqlPhrase() {
    return DmhMetaComponentMember.getKeySqlPhrase(getKey().toString());
  }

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
    program = value;
  }
  private boolean programObtained = false;
  /**
   * Gets the program if it's a source, or null if it's not. Only performs a database
   * hit upon first calling this method, regardless of the outcome.
   */
  public DmhComponentProgram getProgram()
  {
    if (!programObtained)
    {
      // The flag is set before the query, so a missing row or a failed query is not retried. A
      // program passed to setProgram is replaced only when a row is found.
      programObtained = true;
      String query = new StringBuffer().append("select comp_unit_id, comp_unit_name from $(SCHEMA).dmh_compile_unit ").append(" where member_id = ").append(this
          .getKey()).toString();
      DmhResultSet rs = null;
      try
      {
        rs = DmhDatabase.executeQuery(query);
        if (rs.next())
        {
          program = new DmhComponentProgram(dmhRequest, rs.getInt("comp_unit_id"), rs.getString("comp_unit_name"));
        }
      }finally
      {
        if(rs!=null) rs.close();
      }
    }
    return program;
  }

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
  private boolean bjObtained = false;
  public DmhComponentBatchJob getBatchJob()
  {
    if (!bjObtained)
    {
      // The flag is set before the query, so the lookup runs at most once, whatever its outcome. A
      // value from setBatchJob is replaced only when a row is found.
      bjObtained = true;
      String query = new StringBuffer().append("select batch_job_id, batch_job_name from $(SCHEMA).dmh_batch_job ").append(" where member_id = ").append(this
          .getKey()).toString();
      DmhResultSet rs = null;
      try
      {
        rs = DmhDatabase.executeQuery(query);
        if (rs.next())
        {
          batchJob = new DmhComponentBatchJob(dmhRequest, rs.getInt("batch_job_id"), rs.getString("batch_job_name"));
        }
      } finally
      {
        if(rs!=null) rs.close();
      }
    }
    return batchJob;
  }

  private DmhComponentImsDbd dbd = null;
  public DmhComponentImsDbd getImsDbd() {
    // Only members of type DBD are looked up. A miss leaves the field null, so the next call
    // queries again.
    if (dbd == null && getMemberTypeCd().equals("DBD")) {
      String sql = "SELECT dbd.dbd_id, dbd.dbdname FROM $(SCHEMA).dmh_ims_dbd dbd WHERE dbd.member_id = ?";
      DmhResultSet rs = null;
      try {
        rs = DmhDatabase.executeReusableQuery(sql, new Object[] { new Integer(getKey().getId1()) });
        if (rs.next()) {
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

  private DmhComponentImsPsb psb = null;
  public DmhComponentImsPsb getImsPsb() {
    // Only members of type PSB are looked up. A miss leaves the field null, so the next call
    // queries again.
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
    library = value;
  }

  /**
   * Gets the library into which this source exists. The following must already
   * be set: the DmhRequest object, and the key of this member.
   */
  public DmhComponentLibrary getLibrary() {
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
    // An empty array doubles as "not loaded", so a member with no containers queries again on
    // every call.
    if (containers.length == 0) {
      String containersSql = new StringBuffer().append(" select container_id from $(SCHEMA).dmh_file_to_cont ")
          .append(" where file_id = ").append(getKey()).toString();
      DmhResultSet rs = null;
      try {
        rs = DmhDatabase.executeQuery(containersSql);
        // The array is sized from the row count before reading, so any slot without a matching row
        // stays null.
        int numContainers = rs.getRowCount();
        containers = new DmhComponentLibrary[numContainers];
        for (int i = 0; i < numContainers; i++) {
          if (rs.next()) {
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

  private String updateUser = null;

  /**
   * Gets the user identifier of the user who updated this component. The
   * following must already be set: the key of this memberFile.
   */
  public String getUpdateUser() {
    if (updateUser == null) {
      getInfo();
    }
    return updateUser;
  }

  private String updateTimestamp = null;

  /**
   * Gets the time at which this component was updated, in the locale's
   * format. The following must already be set: the key of this memberFile.
   */
  public String getUpdateTimestamp() {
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
    // For example, library "A.B" and member "C" give "A.B(C)" for a non-NTFS library.
    String longName = getName();
    DmhComponentLibrary cnr = getLibrary();
    if (cnr != null)
      if("NTFS".equals(cnr.getLibType())) {
        longName = cnr.getNameFromDB()+DmhMetaComponentLibrary.NTFS_PATH_SEPARATOR+getName();
      }
      else {
        longName = cnr.getNameFromDB() + "(" + getName() + ")";
      }
    return longName;
  }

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
    String fullStatus = "C";

    if (isQueuedForAnalysis()) {
      fullStatus = "P";
    }
    else {
      // This always reloads from the database, even when a status is already cached. The "C" set
      // above is always overwritten.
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
    boolean isQueued = false;

    // Check to see if object is queued.
    String sql = "SELECT COUNT(*) FROM $(SCHEMA).dmh_analysis_queue "
        + "WHERE related_id_1 = ? AND cmpnt_type_id_1 = ? "
        + "AND analysis_type_cd IN(?, ?, ?, ?, ?)";
    Object[] parms = { new Integer(getKey().getId1()),
                       new Integer(getType().getId()),
                       new Integer(2),
                       new Integer(4),
                       new Integer(8),
                       new Integer(11),
                       new Integer(17)};
    int numberOfQueuedRequests = DmhDatabase.executeReusableQueryForSingleInt(sql, parms);

    // The member counts as queued when it has its own queue entry or when its library is queued.
    // getLibrary may run getInfo to find that library.
    if ( (numberOfQueuedRequests != 0) || (getLibrary().isQueuedForAnalysis())) {
      isQueued = true;
    }
    return isQueued;
  }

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
    // The code is trimmed before lookup. An unknown code returns null. The map is read from the
    // database on every call.
    String language = getLanguageCd().trim();
    language = (String)getLanguageCdMap().get(language);
    return language;
  }

  /**
   * Gets a Map of language codes to readable strings.
   */
  public static Map getLanguageCdMap() {
    // A new map is built and the table read on every call. If a code repeats, the last description
    // wins.
    Map languageCdMap = new HashMap();
    String sql = "SELECT language_cd, description FROM ${tschema}.dmh_language";

    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);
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
    Map map = new HashMap();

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

    String sql = "SELECT DISTINCT file_type_cd FROM $(SCHEMA).dmh_file";

    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);
      while(rs.next()) {
        String type = rs.getString("file_type_cd");
        map.put(type, type);
      }
    }
    finally {
      if (rs != null) {
        rs.close();
        rs = null;
      }
    }

    // This runs after the database loop, so a known code overwrites its code-to-itself entry with
    // a description. Known codes are present even when no file uses them. For example, "DBD"
    // always maps to "DBD".
    for (int i=0; i < items.length; i++) {
      map.put(items[i][1], items[i][0]);
    }

    return map;
  }

  private String scanParameter = null;

  public void setScanParameter(String value) {
    scanParameter = value;
  }

  public String getScanParameter() {
    if (scanParameter == null) {
      getInfo();
    }
    return scanParameter;
  }

  private String createToolId = null;

  public void setCreateToolId(String value) {
    createToolId = value;
  }

  public String getCreateToolId() {
    if (createToolId == null) {
      getInfo();
    }
    return createToolId;
  }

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
    if (memberTypeCd == null) {
      getInfo();
    }
    return memberTypeCd;
  }
}
