package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Create, Edit or Copy a Custom Query WIZARD.
 *
 */
public class CqWiz extends DmhWizard {
  /**
   * Stays null if the bundle or key is missing, so getTitle and getWindowTitle then return null.
   */
  private static String i18n_Title;

  static {
    try {
      ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
      i18n_Title = rb.getString("Title");
    } catch (MissingResourceException e) {
      e.printStackTrace();
    }
    // Runs even when the bundle lookup fails, because the catch swallows the exception, so the
    // "CqWiz" type is always registered.
    DmhWizard.registerType("CqWiz", CqWiz.class);
  }

  /**
   * This property contains the type string for this class, which is the same as the class name
   * itself.
   */
  public static final String TYPE_CQWIZ = "CqWiz";

  /** Constructor method.  The initial views comprising this wizard are defined here. */
  public CqWiz() {
    addPage(new CqWizPage1_Info(this));
    // HasActions must be exactly "true"; any other value, including empty, leaves both scope pages
    // out.
    if (getProperty("HasActions").equals("true")) {
      addPage(new CqWizPage1a_Scope(this));
      addPage(new CqWizPage1b_Scope(this));
    }
    addPage(new CqWizPage2_Sql(this));
    addPage(new CqWizPage3_ColTypes(this));
    // Matches if "true" appears anywhere in the value, so one flagged column is enough to add the
    // page.
    if (getProperty("ColIsSearches").indexOf("true") > -1) {
      addPage(new CqWizPage3b1_Search(this));
    }
    if (getProperty("ColIsViews").indexOf("true") > -1) {
      addPage(new CqWizPage3c1_ViewDef(this));
      addPage(new CqWizPage3c2_ViewSpecial(this));
      // The link and map pages are only reachable when ColIsViews also holds "true".
      if (getProperty("VcHasLinks").indexOf("true") > -1) {
        addPage(new CqWizPage3c3_ViewLinks(this));
      }
      if (getProperty("VcHasMaps").indexOf("true") > -1) {
        addPage(new CqWizPage3c4_ViewMaps(this));
      }
    }
    if (getProperty("ColIsSorts").indexOf("true") > -1) {
      addPage(new CqWizPage3d1_Sort(this));
    }
    // Added last so the finish page always closes the flow, whatever optional pages came before
    // it.
    addPage(new CqWizPage4_Finish(this));
  }

  /**
   * Sets the property names.
   *
   * @param props the props
   */
  public static void setPropertyNames(Set props) {
    // Every page delegates here, so all pages register the same full set of property names.
    props.add("Id");
    props.add("DoCopy");
    props.add("EditMode");
    props.add("Name");
    props.add("Description");
    props.add("User");
    props.add("ExpireTime");
    props.add("ExpireMethod");
    props.add("HasActions");
    props.add("ActionViewType");
    props.add("ActionViewAssetType");
    props.add("ActionViewTargetWindow");
    props.add("SqlQuery");
    props.add("ExecuteTime");
    props.add("ColNames");
    props.add("ColSqlTypes");
    props.add("ColSqlTypeStrs");
    props.add("Page3_InitializedFor");
    props.add("ColLabels");
    props.add("ColIsSearches");
    props.add("ColIsViews");
    props.add("ColIsSorts");
    props.add("Page3b1_InitializedFor");
    props.add("ScIsMainSearches");
    props.add("ScDefaults");
    props.add("Page3c1_InitializedFor");
    props.add("VcDefViewSeqs");
    props.add("VcDefViewOriginal");
    props.add("Page3c2_InitializedFor");
    props.add("VcHasLinks");
    props.add("VcHasMaps");
    props.add("Page3c3_InitializedFor");
    props.add("VcLinkUrls");
    props.add("VcLinkWinNames");
    props.add("VcLinkWinFeats");
    props.add("Page3c4_InitializedFor");
    props.add("VcMapNames");
    props.add("Page3d1_InitializedFor");
    props.add("OcDefaultSeqs");
    props.add("OcDefaultDirs");
    props.add("OcDefaultOrigTokens");
  }

  /**
   * Returns the title for this wizard.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizard#getTitle()
   * @return the title str
   */
  public String getTitle() {
    return i18n_Title;
  }

  /**
   * Returns whether to refresh the parent when finished.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizard#isRefreshParentWhenFinished()
   * @return the refresh parent when finished
   */
  public boolean isRefreshParentWhenFinished() {
    return true;
  }

  /**
   * This method returns the value of the message for the browser's window title.
   *
   * @see com.ibm.dmh.uiview.wizard.DmhWizard#getWindowTitle()
   * @return the window title
   */
  public String getWindowTitle() {
    String cqName = getProperty("Name");
    // A non-empty name is shown in double quotes, e.g. Sales becomes "Sales"; an empty one falls
    // back to the wizard title.
    return (StringUtils.isEmpty(cqName)) ? i18n_Title : '"' + cqName + '"';
  }

  /* Utility METHODS /*
  ***************************************************************************************/

  /**
   * Gets the is in array.
   *
   * @param allCols the all cols
   * @param someCols the some cols
   *
   * @return the is in array
   */
  public static boolean[] getIsInArray(String[] allCols, String[] someCols) {
    // Result is parallel to allCols, e.g. {A,B,C} with {C,A} gives {true,false,true}. Elements of
    // allCols must be non-null, and duplicates in someCols do no harm.
    boolean[] b = new boolean[allCols.length];
    for (int i = 0; i < allCols.length; i++) {
      String c = allCols[i];
      for (int j = 0; j < someCols.length; j++) {
        if (c.equals(someCols[j])) {
          b[i] = true;
        }
      }
    }
    return b;
  }

  /**
   * Gets the included.
   *
   * @param allCols the all cols
   * @param include the include
   *
   * @return the included
   */
  public static String[] getIncluded(String[] allCols, boolean[] include) {
    List l = new ArrayList(allCols.length);
    // Driven by include.length, so include must not be longer than allCols; extra trailing columns
    // are dropped. {A,B,C} with {true,false,true} gives {A,C}.
    for (int i = 0; i < include.length; i++) {
      if (include[i]) {
        l.add(allCols[i]);
      }
    }
    return (String[]) l.toArray(new String[l.size()]);
  }

  /**
   * Gets the map.
   *
   * @param keys the keys
   * @param vals the vals
   *
   * @return the map
   */
  public static Map getMap(String[] keys, String[] vals) {
    Map m = new HashMap();
    // vals needs at least keys.length entries; a repeated key keeps the value that comes last.
    for (int i = 0; i < keys.length; i++) {
      m.put(keys[i], vals[i]);
    }
    return m;
  }

  /**
   * Checks if's all cb checked.
   *
   * @param isChecked the is checked
   * @param includeCols the include cols
   *
   * @return true, if is all cb checked
   */
  public static boolean isAllCbChecked(boolean[] isChecked, boolean[] includeCols) {
    // A null includeCols counts every box; otherwise only included boxes count. An empty isChecked
    // returns true.
    for (int i = 0; i < isChecked.length; i++) {
      if (!isChecked[i] && (includeCols == null || includeCols[i])) {
        return false;
      }
    }
    return true;
  }
}
