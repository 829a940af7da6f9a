package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewCheckbox;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Page 1 of creating a new Custom Query allows the user to specify basic info
 * about the new Custom Query.
 *
 */
class CqWizPage1_Info extends DmhWizardPage {

  /**
   * This is the ID for this wizard page, and is constant between instances.  The ID string is
   * unique among the wizard pages included in a wizard.  Flow calculations generally depend on
   * this uniqueness.
   */
  public static final String ID = "Page1";

  private static String i18n_Instructions;
  private static String i18n_Title_Edit;
  private static String i18n_Title_Copy;
  private static String i18n_Title_Create;
  private static String i18n_Custom_query_name;
  private static String i18n_Description;
  private static String i18n_User;
  private static String i18n_Expire_method;
  private static String i18n_Dont_expire;
  private static String i18n_From_create_date;
  private static String i18n_From_last_accessed_date;
  private static String i18n_Expire_in_days;
  private static String i18n_Assign_as_action_to_a_page;

  static {
    // getString throws on the first missing key, so that key and every field after it stay null.
    try {
      ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
      i18n_Instructions = rb.getString("Page1_Instructions");
      i18n_Title_Edit = rb.getString("Page1_Title_Edit");
      i18n_Title_Copy = rb.getString("Page1_Title_Copy");
      i18n_Title_Create = rb.getString("Page1_Title_Create");
      i18n_Custom_query_name = rb.getString("Page1_Custom_query_name");
      i18n_Description = rb.getString("Page1_Description");
      i18n_User = rb.getString("Page1_User");
      i18n_Expire_method = rb.getString("Page1_Expire_method");
      i18n_Dont_expire = rb.getString("Page1_Dont_expire");
      i18n_From_create_date = rb.getString("Page1_From_create_date");
      i18n_From_last_accessed_date = rb.getString("Page1_From_last_accessed_date");
      i18n_Expire_in_days = rb.getString("Page1_Expire_in_days");
      i18n_Assign_as_action_to_a_page = rb.getString("Page1_Assign_as_action_to_a_page");
    } catch (MissingResourceException e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructor.
   *
   * @param wizard the wizard
   */
  public CqWizPage1_Info(DmhWizard wizard) {
    super(wizard);
    // The scope page uses the same 630 by 630 size.
    setPageSize(630, 630);
  }

  /**
   * Adds the property names.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#addPropertyNames(java.util.Set)
   * @param props the props
   */
  public void addPropertyNames(Set props) {
    // Shares the wizard-wide list so this page knows every property used in the flow.
    CqWiz.setPropertyNames(props);
  }

  /**
   * Returns the method to get the ID string of this page.  See docs of ID variable above.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#getID()
   * @return the iD
   */
  public String getID() {
    return ID;
  }

  /**
   * Returns the instructions for this page.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#getInstructions()
   * @return the instructions
   */
  public String getInstructions() {
    return i18n_Instructions;
  }

  /**
   * This method gets the title for this page, depending on the edit mode.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#getTitle()
   * @return the title
   */
  public String getTitle() {
    String editMode = getProperty("EditMode");
    if (editMode.equals("EDIT")) {
      return i18n_Title_Edit;
    } else if (editMode.equals("COPY")) {
      return i18n_Title_Copy;
    } else if (editMode.equals("CREATE")) {
      return i18n_Title_Create;
    }
    // An empty or unrecognised EditMode is shown with the create title.
    return i18n_Title_Create;
  }

  /**
   * This method RENDERS the HTML for the contents of this page, which appears between the title
   * and the buttons.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#renderPage(java.io.PrintWriter)
   * @param out the out
   */
  protected void renderPage(PrintWriter out) {
    // Get the current values of the properties.
    DmhRequest req = DmhRequest.currentRequest();
    String name = getProperty("Name");
    String description = getProperty("Description");
    String user = getProperty("User");
    String expireMethod = getProperty("ExpireMethod");
    String expireTime = getProperty("ExpireTime");

    // Set any default values.
    if (expireMethod.equals("")) {
      // "0" selects the don't-expire option below, which also disables the expire-time list.
      expireMethod = "0";
    }
    if (expireTime.equals("")) {
      // "0" is not one of the day options 5, 30, 90 or 365.
      expireTime = "0";
    }
    if (user.equals("")) {
      // New queries default to the signed-in user; only administrators get an editable field.
      user = req.getUserId();
    }

    // Render the fields.
    out.println("	<p>");
    out.println("		 " + getLabelTag("Name", i18n_Custom_query_name) + ": <br>");
    out.println(
        "		 <input type='text' class='textfield' id='Name' name='Name' "
            + "size='40' value=\""
            + StringUtils.toValidXmlAttr(name)
            + "\" maxlength='128'>");
    out.println("	</p>");

    out.println("	<p>");
    out.println("		 " + getLabelTag("Description", i18n_Description) + ": <br>");
    out.println(
        "		 <textarea class='textarea' wrap='on' rows='4' id='Description' "
            + "name='Description' cols='50'>"
            + StringUtils.toValidXml(description)
            + "</textarea>");
    out.println("	</p>");

    out.println("	<p>");
    out.println("		 " + getLabelTag("User", i18n_User) + ": <br>");
    out.println(
        "		 <input type='text' class='"
            + (req.isUserAdministrator() ? "textfield" : "textfield_readonly")
            + "' id='User' name='User' size='40' value='"
            + StringUtils.toValidXmlAttr(user)
            + "' maxlength='8' "
            + (req.isUserAdministrator() ? "" : "readonly")
            + ">");
    out.println("	</p>");

    out.println("	<p>");
    out.println("		 " + getLabelTag("ExpireMethod", i18n_Expire_method) + ": <br>");
    DmhViewSelectList list = new DmhViewSelectList("ExpireMethod");
    list.setId(list.getName());
    list.addTextAndValue(i18n_Dont_expire, "0");
    list.addTextAndValue(i18n_From_create_date, "1");
    list.addTextAndValue(i18n_From_last_accessed_date, "2");
    list.setSelectedValue(expireMethod);
    // Toggles the day list on the client; line 428 sets the same state when the page is first
    // drawn.
    list.setOnChange("document.forms[0].ExpireTime.disabled = (document.forms[0].ExpireMethod.value == '0');");
    out.println("		 " + list);
    out.println("	</p>");

    out.println("	<p>");
    out.println("		 " + getLabelTag("ExpireTime", i18n_Expire_in_days) + ": <br>");
    list = new DmhViewSelectList("ExpireTime");
    list.setId(list.getName());
    list.addTextAndValue("5", "5");
    list.addTextAndValue("30", "30");
    list.addTextAndValue("90", "90");
    list.addTextAndValue("365", "365");
    list.setSelectedValue(expireTime);
    list.setDisabled(expireMethod.equals("0"));
    out.println("		 " + list);
    out.println("	</p>");

    out.println("	<p>");
    DmhViewCheckbox cb =
        new DmhViewCheckbox("HasActions", getProperty("HasActions").equals("true"));
    cb.setValue("true");
    cb.setLabel(i18n_Assign_as_action_to_a_page);
    out.println("		 " + cb);
    out.println("	</p>");

    // Don't reuse this value in case we come back to this page.
    setProperty("HasActions", null);
  }

  /**
   * This method FILLS IN the initial values of any wizard property values which aren't yet
   * initialized properly, but for which we have sufficient information to determine the default
   * values.  Such default values are based on values of other properties or on factors external to
   * the wizard as a whole (such as current user).
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#initialize()
   */
  public void initialize() {
    Statement st = null;
    ResultSet rs = null;
    String sql = null, DMH = DbAdmin.getSchemaName();

    int cqId = getPropertyInt("Id", 0);
    String viewName = getProperty("ViewName");
    boolean doCopy = getProperty("DoCopy").equalsIgnoreCase("true");

    // A view name of the form "CustomQuery<id>" identifies the custom query to load.
    if ((cqId == 0) && viewName.startsWith("CustomQuery")) {
      // "CustomQuery" is 11 characters, so "CustomQuery42" yields 42; a non-numeric suffix makes
      // parseInt throw.
      cqId = Integer.parseInt(StringUtils.getString(viewName.substring(11), "0"));
      setProperty("Id", "" + cqId);
    }

    // If cqId, then edit/copy, else create.
    if (cqId != 0) {
      // DoCopy chooses COPY over EDIT for an existing query, and an EditMode that is already set
      // is left alone.
      setPropertyIfNotSet("EditMode", (doCopy) ? "COPY" : "EDIT");
      try {
        st = DbAdmin.getStatement();

        sql =
            "select NAME,DESCRIPTION,CREATE_USER_ID,EXPIRE_METHOD,EXPIRE_TIME "
                + "from "
                + DMH
                + ".DMH_CUSTOM_QUERY where CQ_ID="
                + cqId;
        rs = st.executeQuery(sql);
        // With no matching row the fields stay unset, and render then applies its defaults.
        if (rs.next()) {
          setPropertyIfNotSet("Name", rs.getString(1));
          setPropertyIfNotSet("Description", rs.getString(2));
          setPropertyIfNotSet("User", rs.getString(3));
          setPropertyIfNotSet("ExpireMethod", rs.getString(4));
          setPropertyIfNotSet("ExpireTime", rs.getString(5));
        }
        rs.close();

        sql = "select count(*) from " + DMH + ".DMH_CQ_LINK where CQ_ID=" + cqId;
        rs = st.executeQuery(sql);
        // count(*) always returns exactly one row, so next() is not tested.
        rs.next();
        int linkCount = rs.getInt(1);
        // Any link row marks the query as having actions, which decides whether the scope pages
        // are added.
        setPropertyIfNotSet("HasActions", (linkCount == 0) ? "false" : "true");
        rs.close();
      } catch (SQLException e) {
        // sql holds whichever statement was last built, so the message names the query that
        // failed.
        setTransientMessage(MsgMgr.dmh5355e(sql));
        LoggerMgr.getMainLogger().logErr(2, e);
      } finally {
        DbAdmin.close(st, rs);
      }
    } else {
      setPropertyIfNotSet("EditMode", "CREATE");
    }
  }

  /**
   * Method for VALIDATION when this page is submitted.  This method prepares information for
   * possible display for the user if there are problems.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#validate()
   */
  public void validate() {
    String name = getProperty("Name");
    if (name == null || name.length() == 0) {
      setErrorMessage(MsgMgr.dmh7773w(i18n_Custom_query_name));
    }
    // 1024 characters is the longest description accepted.
    if (getProperty("Description").length() > 1024) {
      setErrorMessage(MsgMgr.dmh5420w(i18n_Description, "1024"));
    }

    // EDIT checks only a changed name, so a query can be saved under its own name (which an
    // import may share); CREATE and COPY must use a name not yet taken.
    if (name != null) {
      String sql = null;
      String DMH = DbAdmin.getSchemaName();
      PreparedStatement st = null;
      ResultSet rs = null;
      boolean edit = getProperty("EditMode").equals("EDIT");

      try {
        sql =
            "select CQ_ID from "
                + DMH
                + ".DMH_CUSTOM_QUERY where NAME=?"
                + (edit
                    ? " and not exists (select CQ_ID from " + DMH
                        + ".DMH_CUSTOM_QUERY where CQ_ID=? and NAME=?)"
                    : "");
        st = DbAdmin.getPreparedStatement(sql);
        st.setString(1, name);
        if (edit) {
          st.setInt(2, getPropertyInt("Id", 0));
          st.setString(3, name);
        }

        rs = st.executeQuery();
        // Any matching row, even just one, counts as a duplicate.
        if (rs.next()) {
          setErrorMessage(
              MsgMgr.dmh9991w(
                  "Custom queries cannot have duplicate names",
                  "The name specified for the custom query is not unique.  Please specify a different name.",
                  "Prompt for new information.",
                  "Provide a different name."));
        }
      } catch (SQLException e) {
        setTransientMessage(MsgMgr.dmh5355e(sql));
        LoggerMgr.getMainLogger().logErr(2, e);
      } finally {
        DbAdmin.close(st, rs);
      }
    }
  }
}
