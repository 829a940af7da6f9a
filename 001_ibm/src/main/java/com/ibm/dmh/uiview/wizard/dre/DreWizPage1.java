/*
 * Renders and checks the first DRE wizard page, where the user enters a name, description, site
 * and type. initialize reads the eligible sites from the database into siteMap. When DreId is
 * non-zero it marks the wizard as EDIT and copies the stored DRE row into properties that are not
 * yet set; otherwise it marks the wizard as CREATE. renderPage then builds the form from the
 * properties, siteMap and the types loaded by DreWizConfig, and validate reports each missing or
 * too-long value. getTitle relies on the DreEditMode property that initialize writes.
 */
package com.ibm.dmh.uiview.wizard.dre;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

/**
 * This page allows user to enter name,
 * description, site and type of a DRE.
 *
 */
class DreWizPage1 extends DmhWizardPage {


  public static final String ID = "DrePage1";

	private static String i18n_Instructions;
  private static String i18n_Title1;
  private static String i18n_Title2;
  private static String i18n_Description;
  private static String i18n_select;
  private static String i18n_none_detected;
  private static String i18n_Type;
  private static String i18n_Name;
  private static String i18n_Site;

  static {

    // If a key is missing, the exception skips the remaining assignments, so the later labels stay
    // null; the failure is only printed.
    try {

      ResourceBundle rb =
              ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.dre.DreWizPage1");

      i18n_Instructions = rb.getString("Instructions");
      i18n_Title1 = rb.getString("Title1");
      i18n_Title2 = rb.getString("Title2");
      i18n_Description = rb.getString("Description");
      i18n_select = rb.getString("select");
      i18n_none_detected = rb.getString("none_detected");
      i18n_Type = rb.getString("Type");
      i18n_Name = rb.getString("Name");
      i18n_Description = rb.getString("Description");
      i18n_Site = rb.getString("Site");

    }
    catch (MissingResourceException e) {

      e.printStackTrace();

    }

  }

  /**
   * Maps site name to site id as a string. Because it is a TreeMap, the site options are listed in
   * name order, and two sites with the same name keep only the id read last.
   */
  private Map siteMap = new TreeMap();

  /**
   * @param wizard parent wizard
   */
  public DreWizPage1(DmhWizard wizard) {

    super(wizard);
    setPageSize(630, 630);

  }

  /*
   * Add the property names that are used by the
   * DRE wizard to the parent wizard, to use
   * in parsing wiz data
   */
  public void addPropertyNames(Set props) {

    // Both pages delegate here, so the wizard gets the fixed DRE property names plus "Dre"
    // followed by each field name of every configured type.
    DreWiz.setPropertyNames(props);

  }

  /*
   * Get the page ID
   */
  public String getID() {

    return ID;

  }

  public String getInstructions() {

    return i18n_Instructions;

  }

  /**
   * Gets the title for page.
   *
   * @return returns page title
   */
  public String getTitle() {

    // Any mode other than EDIT, such as CREATE, shows Title2.
    return (getProperty("DreEditMode").equals("EDIT") ?
      i18n_Title1 : i18n_Title2);

  }

  /*
   * Render the contents of the Page
   */
  protected void renderPage(PrintWriter out) {

    // Obtain information from page

    String name = getProperty("DreName");
    String description = getProperty("DreDescription");
    // Absent values read as 0, which is the value of the placeholder entries below and which
    // validate treats as no choice.
    int typeId = getPropertyInt("DreTypeId", 0);
    int siteId = getPropertyInt("DreSiteId", 0);

    // Render the page

    // Name

    out.println("	<p>");
    out.println("		 " + getLabelTag("DreName", i18n_Name) + ": <br>");
    // Double quotes become &quot; because the value sits inside a double-quoted attribute.
    out.println("		 <input type='text' class='textfield' " + "id='DreName' " + "name='DreName' "
      + "size='40' " + "value=\""
      + StringUtils.replace(name, "\"", "&quot;") + "\" " + "maxlength='128'>");
    out.println("	</p>");

    // Description

    out.println("	<p>");
    out.println("		 " + getLabelTag("DreDescription", i18n_Description) + ": <br>");
    // & is escaped before <, so the &lt; entities are not escaped twice. For example, "a<b&c"
    // becomes "a&lt;b&amp;c".
    out.println("		 <textarea class='textarea' " + "wrap='on' " + "rows='4' " + "id='DreDescription' "
      + "name='DreDescription' " + "cols='50'>"
      + StringUtils.replace(StringUtils.replace(description, "&", "&amp;"), "<", "&lt;") + "</textarea>");
    out.println("	</p>");

    // Site

    out.println("	<p>");
    out.println("		 " + getLabelTag("DreSiteId", i18n_Site) + ": <br>");
    DmhViewSelectList list = new DmhViewSelectList("DreSiteId");
    list.setId(list.getName());

    // With no sites, a single "none detected" entry with value 0 is offered. With several sites, a
    // "select" entry with value 0 comes first. With exactly one site no placeholder is added, so
    // that site is the only option.
    if (siteMap.size() == 0) {

      list.addTextAndValue("--- " + i18n_none_detected + " ---", "0");

    }
    else if (siteMap.size() > 1) {

      list.addTextAndValue("--- " + i18n_select + " ---", "0");

    }
    Iterator siteIt = siteMap.keySet().iterator();
    while (siteIt.hasNext()) {

      String siteName = (String) siteIt.next();
      String id = (String) siteMap.get(siteName);
      list.addTextAndValue(siteName, id);

    }

    // The id is compared as a string, so a siteId of 0 matches the placeholder entry when one
    // exists.
    list.setSelectedValue("" + siteId);

    out.println("		 " + list);
    out.println("	</p>");

    // Type

    out.println("	<p>");
    out.println("		 " + getLabelTag("DreTypeId", i18n_Type) + ": <br>");
    list = new DmhViewSelectList("DreTypeId");
    list.setId(list.getName());
    // Types come from DreWizConfig's TreeMap keyed by the typeId string, so they are ordered as
    // strings: "10" sorts before "2". The same placeholder rule as the site list follows.
    Collection c = DreWizConfig.getDreTypes();

    if (c.size() == 0) {

      list.addTextAndValue("--- " + i18n_none_detected + " ---", "0");

    }
    else if (c.size() > 1) {

      list.addTextAndValue("--- " + i18n_select + " ---", "0");

    }
    Iterator typeIt = DreWizConfig.getDreTypes().iterator();
    while (typeIt.hasNext()) {

      DreWizConfig.DreType dt = (DreWizConfig.DreType) typeIt.next();
      list.addTextAndValue(dt.label, dt.typeId);

    }

    list.setSelectedValue("" + typeId);

    out.println("		 " + list);
    out.println("	</p>");

  }

  /*
   * Get the list of available sites and, in edit
   * mode, the stored values of the DRE
   */
  public void initialize() {

    Statement st = null;
    ResultSet rs = null;
    String sql = null;
    // The schema name is prefixed to every table name in the queries below.
    String DMH = DbAdmin.getSchemaName();
    int dreId = getPropertyInt("DreId", 0);

    try {

      st = DbAdmin.getStatement();

      // Load the sites

      this.siteMap.clear();
      // Only sites that own at least one resource manager whose CREATE_TOOL_ID equals
      // DmhModel.DISTRIBUTED_ASSETS_TOOL_ID are offered; distinct drops the repeats produced by
      // the join.
      sql = "select distinct A.SITE_ID, A.NAME " + "from " + DMH
              + ".DMH_SITE A, " + DMH + ".DMH_RESOURCE_MNGR B " +
              "where A.SITE_ID=B.SITE_ID " + "and B.CREATE_TOOL_ID=" +
              DmhModel.DISTRIBUTED_ASSETS_TOOL_ID;
      rs = st.executeQuery(sql);
      while (rs.next()) {

        int siteId = rs.getInt(1);
        String siteName = rs.getString(2);
        this.siteMap.put(siteName, "" + siteId);

      }
      rs.close();

      if (dreId != 0) {

        // EDIT Mode

        setProperty("DreEditMode", "EDIT");
        // The first statement is closed before st is replaced, because the finally block closes
        // only the statement and result set held at the end.
        st.close();
        st = DbAdmin.getStatement();
        sql = "select NAME,DESCRIPTION,SITE_ID,TYPE from " + DMH +
                ".DMH_RUNTIME_ENV " + "where RUNTIME_ENV_ID=" + dreId;

        rs = st.executeQuery(sql);
        if (rs.next()) {

          // setPropertyIfNotSet keeps values the user already entered, so a later call of
          // initialize does not overwrite them with the stored row.
          setPropertyIfNotSet("DreName", rs.getString(1));
          setPropertyIfNotSet("DreDescription", rs.getString(2));
          setPropertyIfNotSet("DreSiteId", rs.getString(3));
          setPropertyIfNotSet("DreTypeId", rs.getString(4));

        }

      }
      else {

        // CREATE Mode

        setProperty("DreEditMode", "CREATE");

      }

    }
    catch (SQLException e) {

      // The failing SQL text goes into both the user message and the log.
      setTransientMessage(MsgMgr.dmh5355e(sql));
      LoggerMgr.getMainLogger().logErr(2, "SQL=[" + sql + "]", e);

    }
    finally {

      DbAdmin.close(st, rs);

    }

  }

  public void process() {
  }

  public void validate() {

    // Each check runs independently and calls setErrorMessage; site and type count as missing
    // while they are still 0.
    if (getProperty("DreName").equals("")) {

      setErrorMessage(MsgMgr.dmh7773w(i18n_Name));

    }

    // The description may hold at most 1024 characters, so 1025 fails.
    if (getProperty("DreDescription").length() > 1024) {

      setErrorMessage(MsgMgr.dmh5420w(i18n_Description, "1024"));

    }

    if (getPropertyInt("DreSiteId", 0) == 0) {

      setErrorMessage(MsgMgr.dmh7773w(i18n_Site));

    }

    if (getPropertyInt("DreTypeId", 0) == 0) {

      setErrorMessage(MsgMgr.dmh7773w(i18n_Type));

    }

  }

}
