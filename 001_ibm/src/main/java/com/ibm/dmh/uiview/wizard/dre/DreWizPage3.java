/*
 * Third page of the runtime-environment wizard: it lists the Java processor patterns of the chosen
 * site as checkboxes, pre-ticks those already linked to the environment being edited, and saves
 * the whole environment on finish. initialize() fills the label-to-ID map from DMH_JP_PATTERN and,
 * for an existing environment, the selected-ID set from DMH_RE_JP; renderPage() draws the
 * checkboxes from both. validate() requires at least one ticked box. process() then inserts or
 * updates the DMH_RUNTIME_ENV row, its description, its type fields and its pattern links in one
 * transaction, reading values set on earlier pages through the shared wizard properties.
 */
package com.ibm.dmh.uiview.wizard.dre;

import com.ibm.dmh.db.DataTableMgr;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

class DreWizPage3 extends DmhWizardPage {

  /* ------------------------------------------------------------------------- *
   * Attributes
   * ------------------------------------------------------------------------- */

  static private String i18n_Title;
  static private String i18n_Instructions;
  static private String i18n_No_patterns_found_msg;
  static private String i18n_JavaProcessor_patterns;
  static {
    try {
      // The bundle is looked up by this class's full name; if a key is missing, getString throws,
      // the remaining strings after it stay null and only a stack trace is printed.
      ResourceBundle rb = ResourceBundle.getBundle(DreWizPage3.class.getName());
      i18n_Title = rb.getString("Title");
      i18n_Instructions = rb.getString("Instructions");
      i18n_No_patterns_found_msg = rb.getString("No_patterns_found_msg");
      i18n_JavaProcessor_patterns = rb.getString("JavaProcessor_patterns");
    } catch (MissingResourceException e) { e.printStackTrace(); }
  }

  public static final String ID = "DrePage3";

  Set selectedJppIds = new HashSet();                      /* Set of each selected Integer processor pattern ID  */
  Map jppMap = new TreeMap();                              /* Map of processor pattern label to processor pattern ID */

  /* ------------------------------------------------------------------------- *
   * Constructor
   * ------------------------------------------------------------------------- */

  public DreWizPage3(DmhWizard wizard) {
    super(wizard);
    setPageSize(493, 545);
  }

  public void addPropertyNames(Set props) { DreWiz.setPropertyNames(props); }

  /* ------------------------------------------------------------------------- *
   * Overrides
   * ------------------------------------------------------------------------- */

  public String getID() { return ID; }
  public String getInstructions() { return i18n_Instructions; }
  public String getTitle() { return i18n_Title; }

  protected void renderPage(PrintWriter out) {
    out.println("\t<p>");

    // With no patterns for the site the message is shown and the loop below writes nothing.
    if (jppMap.size() == 0)
        out.println("\t\t " + i18n_No_patterns_found_msg);

    // Labels come out in sorted order because the map is a TreeMap.
    for (Iterator i = jppMap.keySet().iterator(); i.hasNext(); ) {

      String label = (String)i.next();
      Integer id = (Integer) jppMap.get(label);

      boolean isSelected = selectedJppIds.contains(id);

      // Every checkbox shares the name DreJpPatterns and carries the pattern ID as its value, so a
      // submit yields one value per ticked box, which validate() and process() read back with
      // getPropertyValues.
      out.println("\t\t <input type='checkbox' " +
                  "id='DreJpPatterns' " +
                  "name='DreJpPatterns' " +
                  "value='"+id+"' " +
                  (isSelected ? "checked" : "") +
                  ">" +
                  StringUtils.convertToHtml(label) +
                  "<br>");
    }

    out.println("\t</p>");
  }

  /* ------------------------------------------------------------------------- *
   * Support Methods
   * ------------------------------------------------------------------------- */

  public void initialize() {

    Statement st = null;
    ResultSet rs = null;
    String sql = null;
    String DMH = DbAdmin.getSchemaName();

    try {
      // A DreId of 0 means a new environment; any other value is the ID of the one being edited.
      int dreId = getPropertyInt("DreId", 0);
      int siteId = getPropertyInt("DreSiteId", 0);

      st = DbAdmin.getStatement();

      /* ----------
       * MAP
       * ---------- */

      sql = "select LABEL, JP_PATTERN_ID " +
            "from " + DMH + ".DMH_JP_PATTERN " +
            "where SITE_ID=" + siteId;

      rs = st.executeQuery(sql);

      // If two patterns share a label, the later row overwrites the earlier one and only one
      // checkbox appears.
      while (rs.next())
      jppMap.put(rs.getString(1), new Integer(rs.getInt(2)));

      rs.close();

      /* ----------
       * LIST
       * ---------- */

      if (dreId == 0) return;

      // Cleared first so the set holds exactly the stored links for this environment.
      selectedJppIds.clear();

      sql = "select JP_PATTERN_ID " +
            "from " + DMH + ".DMH_RE_JP " +
            "where RUNTIME_ENV_ID=" + dreId;

      rs = st.executeQuery(sql);
      while (rs.next())
      selectedJppIds.add(new Integer(rs.getInt(1)));

      rs.close();

    } catch (SQLException e) {
      setTransientMessage(MsgMgr.dmh5355e(sql));
      LoggerMgr.getMainLogger().logErr(2,
                                       "SQL=["+sql+"]",
                                       e);
    } catch (Throwable e) {
      setTransientMessage(MsgMgr.dmh5364e(e.getMessage()));
      LoggerMgr.getMainLogger().logErr(2, "Unexpected exception occurred", e);
    } finally {
      // Runs on success and on both error paths, so the statement and result set are released
      // however the method ends.
      DbAdmin.close(st, rs);
    }
  }

  public void process() {

    Statement st = null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    String sql = null;
    String DMH = DbAdmin.getSchemaName();

    int dreId = getPropertyInt("DreId", 0);

    try {
      st = DbAdmin.getStatement();

      /* ----------------------------------------------------------------------
        * If auto commit is in effect, then rollback() will not work.
        * ---------------------------------------------------------------------- */

      if (st.getConnection().getAutoCommit())
      throw new WsaaException(MsgMgr.dmh5421e());

      /* ----------------------------------------------------------------------
        * Perform actual work
        * ---------------------------------------------------------------------- */

      if (dreId == 0) {

        // The new ID is one above the current maximum; value() turns the null maximum of an empty
        // table into 1, e.g. existing IDs 3 and 7 give 8, no rows give 1.
        sql = "insert into " + DMH + ".DMH_RUNTIME_ENV " +
              "(RUNTIME_ENV_ID,NAME,SITE_ID,TYPE) " +
              "select " +
              "value(max(RUNTIME_ENV_ID)+1, 1), " +
              "'"+ fixQuotes(getProperty("DreName")) +"', " +
              ""+ getPropertyInt("DreSiteId", 0) +", " +
              ""+ getPropertyInt("DreTypeId", 0) +" " +
              "from " + DMH + ".DMH_RUNTIME_ENV";

        st.executeUpdate(sql);

        // The ID is read back as the highest ID with this name; the row just inserted holds the
        // table's highest ID, so it wins even if older rows share the name.
        sql = "select max(RUNTIME_ENV_ID) from " + DMH + ".DMH_RUNTIME_ENV " +
              "where NAME='" + fixQuotes(getProperty("DreName")) + "' ";

        rs = st.executeQuery(sql);
        if (!rs.next())
        throw new SQLException ("Query returned zero rows: [" + sql + "]");

        dreId = rs.getInt(1);
        rs.close();

      } else {

        sql = "update " + DMH + ".DMH_RUNTIME_ENV " +
              "set NAME='" + fixQuotes(getProperty("DreName")) + "', " +
              "SITE_ID=" +getPropertyInt("DreSiteId", 0) + ", " +
              "TYPE=" +getPropertyInt("DreTypeId", 0) + " " +
              "where RUNTIME_ENV_ID=" + dreId;

        st.executeUpdate(sql);
      }

      /* ----------------------------------------------------------------------
        * Enter description
        * ---------------------------------------------------------------------- */

      ps = DbAdmin.getPreparedStatement("update " + DMH + ".DMH_RUNTIME_ENV set DESCRIPTION=? " +
                                        "where RUNTIME_ENV_ID=?");
      // Parameter 2 is the ID in the where clause and parameter 1 the description, matching the
      // order of the question marks.
      ps.setInt(2, dreId);
      ps.setString(1, getProperty("DreDescription"));
      ps.executeUpdate();

      /* ----------------------------------------------------------------------
        * Store the value of each field of the runtime environment type
        * ---------------------------------------------------------------------- */

      DreWizConfig.DreType rt = DreWizConfig.getDreType(getProperty("DreTypeId"));
      Map m = new TreeMap();

      for (int i=0; i<rt.fields.length; i++) {

        DreWizConfig.Field f = rt.fields[i];

        // Each field of the chosen type is read from the property named with the Dre prefix, e.g.
        // a field named Host comes from DreHost; missing properties are stored as whatever
        // getProperty returns.
        m.put(f.name, getProperty("Dre"+f.name));
      }

      DataTableMgr.putData(DataTableMgr.DMH_RE_DAT, dreId, m);

      /* ----------------------------------------------------------------------
       * Register the selected Java processor patterns
       * ---------------------------------------------------------------------- */

      /* Clear current patterns. */

      sql = "delete from " + DMH + ".DMH_RE_JP where RUNTIME_ENV_ID=" + dreId;

      st.executeUpdate(sql);

      /* Enter selected patterns */

      String[] jpIds = getPropertyValues("DreJpPatterns");
      for (int i = 0; i<jpIds.length; i++) {

        sql = "insert into " + DMH + ".DMH_RE_JP(RUNTIME_ENV_ID, JP_PATTERN_ID) " +
              "values (" + dreId + ", " + Integer.parseInt(jpIds[i].trim()) + ")";

        st.executeUpdate(sql);
      }

      /* ----------------------------------------------------------------------
       * Done
       * ---------------------------------------------------------------------- */

      DbAdmin.doCommit();

      setTransientMessage(MsgMgr.dmh7890i(getProperty("DreName"), "Distributed runtime environment"));
      // The three tables written above have their cached counts cleared so later counts include
      // the new rows.
      CachedCountService.clearCachedCounts(new String[]{"DMH_RUNTIME_ENV", "DMH_RE_JP", "DMH_RE_DAT"});
      // The finally block still runs before this return, so the failure message after it is
      // reached only when an exception skipped the commit.
      return;

    } catch (SQLException e) {
      setTransientMessage(MsgMgr.dmh5355e(sql));
      LoggerMgr.getMainLogger().logErr(1,
                                       "SQL=["+sql+"]",
                                       e);
    } catch (Throwable e) {
      setTransientMessage(MsgMgr.dmh5364e(e.getMessage()));
      LoggerMgr.getMainLogger().logErr(1, "Unexpected exception occurred", e);
    } finally {
      // The rollback runs on every path; when an exception skips doCommit it discards the insert
      // or update, the description and the pattern changes together, and its own exceptions are
      // ignored so the closes still run.
      try { DbAdmin.doRollback(); } catch (Exception e) { }
      DbAdmin.close(ps);
      DbAdmin.close(st, rs);
    }
    setTransientMessage(MsgMgr.dmh7891e(getProperty("DreName"), "Distributed runtime environment"));
  }

  /**
   * Doubles each single quote so a name like O'Neil becomes O''Neil and stays inside its SQL
   * string literal.
   */
  public static String fixQuotes(String s) { return StringUtils.replace(s, "'", "''"); }

  /* ------------------------------------------------------------------------- *
   * Validate
   * ------------------------------------------------------------------------- */

  public void validate() {

    // getPropertyValues may return null when no box was ticked, so both null and an empty array
    // count as no selection.
    String[] dreJpPatterns = getPropertyValues("DreJpPatterns");
    if (dreJpPatterns == null || dreJpPatterns.length == 0)
    setErrorMessage(MsgMgr.dmh5452e());
  }

}
