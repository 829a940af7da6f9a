/*
 * Renders and checks the second DRE wizard page, which shows one input for each field configured
 * for the DRE type chosen on the first page. initialize looks that type up in DreWizConfig through
 * the DreTypeId property. It then fills each "Dre"-prefixed field property, first from the stored
 * DRE data in edit mode and then from the field's default, never replacing a value that is already
 * set. renderPage and getInstructions read the type held in dt, so initialize must run before
 * them; validate looks the type up again before checking required fields.
 */
package com.ibm.dmh.uiview.wizard.dre;

import com.ibm.dmh.db.DataTableMgr;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This page lets the user enter the values of
 * the fields configured for the selected DRE type.
 *
 */
class DreWizPage2 extends DmhWizardPage {

  /**
   * Set by initialize and validate from the DreTypeId property; it is null if that id is not a
   * configured type.
   */
  private DreWizConfig.DreType dt;

  public static final String ID = "DrePage2";
  private static String i18n_Title;
  private static String i18n_select;
  private static String i18n_none_detected;
  private static String i18n_required;
  private static String i18n_optional;

  static {

    try {

      ResourceBundle rb =
              ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.dre.DreWizPage2");

      i18n_Title = rb.getString("Title");
      i18n_select = rb.getString("select");
      i18n_none_detected = rb.getString("none_detected");
      i18n_required = rb.getString("required");
      i18n_optional = rb.getString("optional");

    }
    catch (MissingResourceException e) {

      e.printStackTrace();

    }

  }

  /*
   * Constructor
   */
  public DreWizPage2(DmhWizard wizard) {

    super(wizard);
    setPageSize(493, 545);

  }

  public void addPropertyNames(Set props) {

    DreWiz.setPropertyNames(props);

  }

  public String getID() {

    return ID;

  }

  public String getInstructions() {

    // The label of the selected type serves as the page instructions.
    return this.dt.label;

  }

  public String getTitle() {

    return i18n_Title;

  }

  protected void renderPage(PrintWriter out) {

    DreWizConfig.Field f;
    // Each field becomes an input named "Dre" plus the field name, matching the names
    // DreWiz.setPropertyNames registers, so submitted values land in the same properties read
    // here.
    for (int i = 0; i < this.dt.fields.length; ++i) {

      f = this.dt.fields[i];
      out.println("	<p>");
      out.println("		 " +
              getLabelTag(f.name, f.label + " (" +
                      (f.isRequired ? i18n_required : i18n_optional)) +
                      "): <br>");

      // An empty type is also treated as text, although Field already replaces an empty type with
      // "text".
      if (f.type.equals("") || f.type.equals("text")) {

        out.println("		 <input type='text' class='textfield' " + "id='Dre" +
                f.name + "' " + "name='Dre" + f.name + "' " + "size='40' " +
                "value=\"" +
                StringUtils.replace(getProperty("Dre" + f.name), "\"",
                        "&quot;") +
                "\">");

      }
      else if (f.type.equals("password")) {

        out.println("		 <input type='password' class='textfield' " + "id='Dre" +
                f.name + "' " + "name='Dre" + f.name + "' " + "size='40' " +
                "value=\"" +
                StringUtils.replace(getProperty("Dre" + f.name), "\"",
                        "&quot;") +
                "\">");

      }
      else if (f.type.equals("textarea")) {

        // & is escaped before < so the &lt; produced here is not escaped a second time.
        out.println("		 <textarea class='textarea' " + "wrap='on' " +
                "rows='3' " + "id='Dre" + f.name + "' " +
                "name='Dre" + f.name + "' " +
                "cols='50'>" +
                StringUtils.replace(StringUtils.replace(getProperty("Dre" + f.name),
                        "&", "&amp;"), "<", "&lt;") +
                "</textarea>");

      }
      else if (f.type.equals("list")) {

        // Render a list

        DmhViewSelectList list = new DmhViewSelectList("Dre" + f.name);
        list.setId(list.getName());
        // As on the first page, no items gives a single "none detected" entry with value 0,
        // several items add a leading "select" entry with value 0, and a single item is offered
        // alone.
        if (f.menuItems.length == 0) {

          list.addTextAndValue("--- " + i18n_none_detected + " ---", "0");

        }
        else if (f.menuItems.length > 1) {

          list.addTextAndValue("--- " + i18n_select + " ---", "0");

        }
        DreWizConfig.MenuItem mi;
        for (int j = 0; j < f.menuItems.length; ++j) {

          mi = f.menuItems[j];
          list.addTextAndValue(mi.label, mi.value);

        }

        // Default to current value

        if (!getProperty("Dre" + f.name).equals("")) {

          list.setSelectedValue(getProperty("Dre" + f.name));

        }
        else if (f.defaultVal != null) {

          list.setSelectedValue(f.defaultVal);

        }

        // Write it out

        out.println("		 " + list);

      }
      else {

        // Unsupported field type

        out.println("		 <input type='text' class='textfield' " + "id='Dre" +
                f.name + "' " + "name='Dre" + f.name + "' " + "size='40' " +
                "value=\"" + "INVALID FIELD TYPE: [" + f.type + "]" +
                "\">");

      }
      out.println("	</p>");

    }

  }

  public void initialize() {

    try {

      // Get the configured DRE type

      this.dt = DreWizConfig.getDreType(getProperty("DreTypeId"));
      int dreId = getPropertyInt("DreId", 0);

      if (dreId != 0) {

        // EDIT Mode: pull the stored values of the DRE into
        // wiz properties that are not yet set

        Map m = DataTableMgr.getData(DataTableMgr.DMH_RE_DAT, dreId);
        // Each key of the stored data map becomes a property named "Dre" plus the key. It is
        // applied only if not already set, so values entered on this page survive a repeated call.
        Iterator fieldIt = m.keySet().iterator();

        while (fieldIt.hasNext()) {

          String field = (String) fieldIt.next();
          String data = (String) m.get(field);
          setPropertyIfNotSet("Dre" + field, data);

        }

      }

      // Sets defaults for any values not in property table

      DreWizConfig.Field f;
      // Defaults are applied after the stored data, so in edit mode a stored value takes
      // precedence and the default fills only fields without one.
      for (int i = 0; i < this.dt.fields.length; ++i) {

        f = this.dt.fields[i];
        if (f.defaultVal != null) {

          setPropertyIfNotSet("Dre" + f.name, f.defaultVal);

        }

      }

    }
    // This is an internal error, if it ever happens
    catch (Throwable e) {

      // Any failure, including a NullPointerException when the type id has no configured type, is
      // shown as a transient message and logged instead of propagating.
      setTransientMessage(MsgMgr.dmh5364e(e.getMessage()));
      LoggerMgr.getMainLogger().logErr(2, "Unexpected exception occurred", e);

    }

  }

  public void process() {
  }

  public void validate() {

    // The type is looked up again from the current DreTypeId so the checks follow the type that is
    // selected now.
    this.dt = DreWizConfig.getDreType(getProperty("DreTypeId"));
    boolean requiredFieldMissing = false;

    // Make sure all required fields have values, and if not
    // then set an error message

    for (int i = 0; i < this.dt.fields.length; ++i) {

      String val = getProperty("Dre" + this.dt.fields[i].name);
      if (this.dt.fields[i].isRequired) {

        // "0" counts as missing because it is the value of the placeholder entry in list fields.
        if (val.equals("") || val.equals("0")) {

          requiredFieldMissing = true;

        }

      }

    }

    // One general message is set, however many required fields are empty.
    if (requiredFieldMissing) {

      setErrorMessage(MsgMgr.dmh7889w());

    }

  }

}
