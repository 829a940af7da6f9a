package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.cq.Cq;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Define the action for this query by choosing a view type from amongst those
 * supported.
 */
class CqWizPage1a_Scope extends DmhWizardPage {

  /**
   * This is the ID for this wizard page, and is constant between instances.  The ID string is
   * unique among the wizard pages included in a wizard.  Flow calculations generally depend on
   * this uniqueness.
   */
  public static final String ID = "Page1a";

  private static String i18n_Instructions;
  private static String i18n_Title;
  private static String i18n_ActionViewType_label;
  private static String i18n_select;
  private static String i18n_Count_view;
  private static String i18n_List_view;
  private static String i18n_Detail_view;

  static {
    try {
      ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
      i18n_Instructions = rb.getString("Page1a_Instructions");
      i18n_Title = rb.getString("Page1a_Title");
      i18n_ActionViewType_label = rb.getString("Page1a_ActionViewType_label");
      i18n_select = rb.getString("Page1a_select");
      i18n_Count_view = rb.getString("Page1a_Count_view");
      i18n_List_view = rb.getString("Page1a_List_view");
      i18n_Detail_view = rb.getString("Page1a_Detail_view");
    } catch (MissingResourceException e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructor.
   *
   * @param wizard the wizard
   */
  public CqWizPage1a_Scope(DmhWizard wizard) {
    super(wizard);
    setPageSize(630, 630);
  }

  /**
   * Adds the property names.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#addPropertyNames(java.util.Set)
   * @param props the props
   */
  public void addPropertyNames(Set props) {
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
   * This method gets the title for this page.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#getTitle()
   * @return the title
   */
  public String getTitle() {
    return i18n_Title;
  }

  /**
   * This method RENDERS the HTML for the contents of this page, which appears between the title
   * and the buttons.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#renderPage(java.io.PrintWriter)
   * @param out the out
   */
  protected void renderPage(PrintWriter out) {
    DmhViewSelectList list = new DmhViewSelectList("ActionViewType");
    {
      // Auto-label renders the label text with the list, so no separate label tag is printed here.
      list.setLabel(i18n_ActionViewType_label);
      list.setAutoLabel(true);
      list.setId(list.getName());
      // The placeholder has an empty value, so leaving it selected fails validate.
      list.addTextAndValue("--- " + i18n_select + " ---", "");
      list.addTextAndValue(i18n_Count_view, "CountView");
      list.addTextAndValue(i18n_List_view, "ListView");
      list.addTextAndValue(i18n_Detail_view, "DetailView");
      // The option values must equal the strings set in initialize, or an edited query shows no
      // selection.
      list.setSelectedValue(getProperty("ActionViewType"));
      out.println("		 " + list);
    }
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

    // Load from the database if editing.  Go through the LINK table to find the PAGE_TYPE_ID
    // of the linked page.
    int cqId = getPropertyInt("Id", 0);
    if (cqId != 0) {
      try {
        // sql is assigned before the statement is obtained, so the error message can show it even
        // if getStatement fails.
        sql =
            "select C.PAGE_TYPE_ID from "
                + DMH
                + ".DMH_CQ_LINK B, "
                + DMH
                + ".DMH_HTML_LINK C where B.CQ_ID="
                + cqId
                + " and B.LINK_ID=C.LINK_ID";
        st = DbAdmin.getStatement();
        rs = st.executeQuery(sql);
        // Only the first linked page is read; further links are ignored.
        if (rs.next()) {
          int pageTypeId = rs.getInt(1);
          // Page type ids 1, 2 and 3 map to the three list values; any other id leaves
          // ActionViewType unset, and the user must pick one.
          if (pageTypeId == Cq.CqLink.TYPE_COUNTVIEW) {
            setPropertyIfNotSet("ActionViewType", "CountView");
          } else if (pageTypeId == Cq.CqLink.TYPE_LISTVIEW) {
            setPropertyIfNotSet("ActionViewType", "ListView");
          } else if (pageTypeId == Cq.CqLink.TYPE_DETAILVIEW) {
            setPropertyIfNotSet("ActionViewType", "DetailView");
          }
        }
      } catch (Exception e) {
        setTransientMessage(MsgMgr.dmh5355e(sql));
        LoggerMgr.getMainLogger().logErr(2, e);
      } finally {
        DbAdmin.close(st, rs);
      }
    }
  }

  /**
   * Method for VALIDATION when this page is submitted.  This method prepares information for
   * possible display for the user if there are problems.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#validate()
   */
  public void validate() {
    String name = getProperty("ActionViewType");
    // An empty value means the placeholder option is still selected.
    if (name == null || name.length() == 0) {
      setErrorMessage(MsgMgr.dmh7773w(i18n_ActionViewType_label));
    }
  }
}
