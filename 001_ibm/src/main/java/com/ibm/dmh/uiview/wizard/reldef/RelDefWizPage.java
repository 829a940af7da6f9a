/*
 * Base for the pages of a relationship-definition wizard. It keeps one string field per wizard
 * property (name, description, user, source and target search settings, direction) and renders an
 * HTML search section for the source or target side. getProperties copies each named property into
 * its field and setProperties writes the fields back, so initialize only loads them while process
 * loads and then stores them again. renderSearchControls reads those fields, so getProperties must
 * have run first for saved search names, criteria and ignore-case choices to reappear. It prints a
 * simple search bar, then an advanced panel whose client-side SearchColumnSection widget is built
 * from the asset type's search properties.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.uiview.DmhToolTip;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

abstract class RelDefWizPage extends DmhWizardPage
{
  /**
   * Each field mirrors the property whose key is the field name without the underscore and with a
   * capital first letter (for example _sourceIgnoreCase and SourceIgnoreCase); a field is null
   * when its property was never set.
   */
  protected String _name, _origName, _description, _initialized, _user,
    _sourceAssets, _sourceAssetType, _sourceAssetTypePrev,
    _sourceSearchName, _sourceCriteria, _sourceGroup, _sourceTab, _sourceIgnoreCase,
    _targetAssets, _targetAssetType, _targetAssetTypePrev,
    _targetSearchName, _targetCriteria, _targetGroup, _targetTab, _targetIgnoreCase;
  /**
   * Starts as the two-way direction and is replaced only by a non-empty stored Direction, so a
   * missing or blank property keeps the current value.
   */
  protected String _direction = DmhRelDefWizard.REL_DIR_2WAY;

  private static String i18n_Search, i18n_Starting_pts, i18n_Targets;
   static {
    try {
          // If the bundle or a key is missing, the trace is printed and that key and any later key
          // in this block stay null, which string concatenation then renders as the text null.
          ResourceBundle rb = ResourceBundle.getBundle( "com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
          i18n_Search = rb.getString("Search_criteria");
          i18n_Starting_pts = rb.getString("Starting_pts");
          i18n_Targets = rb.getString("Targets");
    } catch (MissingResourceException e) {e.printStackTrace();}
  }
  private static String i18n_Search_names, i18n_Ignore_case, i18n_Advanced_search, i18n_adv_search_instructs;
   static {
    try {
        // Labels shared with the general search component; a lookup failure behaves the same way
        // as in the block above.
        ResourceBundle rb = ResourceBundle.getBundle( "components.SearchSection");
        i18n_Search_names = rb.getString("Search_names");
        i18n_Ignore_case = rb.getString("Ignore_case");
        i18n_Advanced_search = rb.getString("Advanced_search");
        i18n_adv_search_instructs = rb.getString("adv_search_instructs");
    } catch (MissingResourceException e) {e.printStackTrace();}
  }

  protected RelDefWizPage(DmhWizard wizard)
  {
    super(wizard);
    setPageSize(493, 545);
  }
  public abstract String getID();

  /**
   * Registers the keys of the same 22 properties that getProperties reads and setProperties
   * writes.
   */
  protected void addPropertyNames(Set props)
  {
    props.add("Name");
    props.add("OrigName");
    props.add("Description");
    props.add("Initialized");
    props.add("User");

    props.add("SourceAssets");
    props.add("SourceAssetType");
    props.add("SourceAssetTypePrev");
    props.add("SourceSearchName");
    props.add("SourceCriteria");
    props.add("SourceGroup");
    props.add("SourceTab");
    props.add("SourceIgnoreCase");

    props.add("TargetAssets");
    props.add("TargetAssetType");
    props.add("TargetAssetTypePrev");
    props.add("TargetSearchName");
    props.add("TargetCriteria");
    props.add("TargetGroup");
    props.add("TargetTab");
    props.add("TargetIgnoreCase");

    props.add("Direction");
  }
  public abstract String getInstructions();
  public abstract String getTitle();
  /**
   * Loads the fields only; nothing is written back here.
   */
  protected void initialize()
  {
    getProperties();
  }
  /**
   * Because getProperties runs first, any field value set before process is overwritten by the
   * stored property, and setProperties then stores that property value again.
   */
  protected void process()
  {
    getProperties();
    setProperties();
  }
  protected abstract void renderPage(PrintWriter out);
  public abstract void validate();

  /**
   * Doubles each single quote, so it's becomes it''s, the escaped form used inside a quoted SQL
   * literal.
   */
  public static String fixQuotes(String s)
  {
    return StringUtils.replace(s,"'","''");
  }
  /**
   * The cast throws ClassCastException if the page belongs to any other wizard type.
   */
  DmhRelDefWizard getMyWizard() { return (DmhRelDefWizard)getWizard(); }
  protected void getProperties()
  {
    _name = getProperty("Name");
    _origName = getProperty("OrigName");
    _description = getProperty("Description");
    _initialized = getProperty("Initialized");
    _user = getProperty("User");
    _sourceAssets = getProperty("SourceAssets");
    _sourceAssetType = getProperty("SourceAssetType");
    _sourceAssetTypePrev = getProperty("SourceAssetTypePrev");
    _sourceSearchName = getProperty("SourceSearchName");
    _sourceCriteria = getProperty("SourceCriteria");
    _sourceGroup = getProperty("SourceGroup");
    _sourceTab = getProperty("SourceTab");
    _sourceIgnoreCase = getProperty("SourceIgnoreCase");
    _targetAssets = getProperty("TargetAssets");
    _targetAssetType = getProperty("TargetAssetType");
    _targetAssetTypePrev = getProperty("TargetAssetTypePrev");
    _targetSearchName = getProperty("TargetSearchName");
    _targetCriteria = getProperty("TargetCriteria");
    _targetGroup = getProperty("TargetGroup");
    _targetTab = getProperty("TargetTab");
    _targetIgnoreCase = getProperty("TargetIgnoreCase");

    // Direction is looked up twice; only a non-null, non-empty value overrides _direction.
    if (getProperty("Direction") != null && getProperty("Direction").length() > 0 )
      _direction = getProperty("Direction");
  }

  protected void setProperties()
  {
    setProperty("Name", _name);
    setProperty("OrigName", _origName);
    setProperty("Description", _description);
    setProperty("Initialized", _initialized);
    setProperty("User", _user);
    setProperty("SourceAssets", _sourceAssets);
    setProperty("SourceAssetType", _sourceAssetType);
    setProperty("SourceAssetTypePrev", _sourceAssetTypePrev);
    setProperty("SourceSearchName", _sourceSearchName);
    setProperty("SourceCriteria", _sourceCriteria);
    setProperty("SourceGroup", _sourceGroup);
    setProperty("SourceTab", _sourceTab);
    setProperty("SourceIgnoreCase", _sourceIgnoreCase);
    setProperty("TargetAssets", _targetAssets);
    setProperty("TargetAssetType", _targetAssetType);
    setProperty("TargetAssetTypePrev", _targetAssetTypePrev);
    setProperty("TargetSearchName", _targetSearchName);
    setProperty("TargetCriteria", _targetCriteria);
    setProperty("TargetGroup", _targetGroup);
    setProperty("TargetTab", _targetTab);
    setProperty("TargetIgnoreCase", _targetIgnoreCase);

    setProperty("Direction", _direction);
  }

  /**
   * Render search section
   */
  protected void renderSearchControls( PrintWriter out, String sourceTarget, boolean enabled )
  {
    // Output goes straight to out, so if an exception is thrown part-way the HTML already printed
    // stays and the catch blocks add an error message and a log entry; for a non-Wsaa exception
    // the stack trace is also printed into the page.
    try
    {
      boolean ignoreCase = false;
      String assetType;
      // Any value other than "s" takes the target asset type and target ignore-case flag; an
      // unmatched type name falls back to AssetType.UNKNOWN_TYPE.
      if ( sourceTarget.equals( "s" ) )
      {
        assetType = AssetType.lookup( _sourceAssetType, AssetType.UNKNOWN_TYPE ).getName();
        // Ignore case counts as set only when the stored value is exactly "on", the value the
        // checkbox below posts.
        if ( "on".equals( _sourceIgnoreCase ) ) ignoreCase = true;
      }
      else
      {
        assetType = AssetType.lookup( _targetAssetType, AssetType.UNKNOWN_TYPE ).getName();
        if ( "on".equals( _targetIgnoreCase ) ) ignoreCase = true;
      }

      // Built only to obtain the default main search value and to learn whether the asset type has
      // main search properties.
      ListViewInput lvi = new ListViewInput( assetType,"", "", "", "", "", false, ignoreCase, 0, 0, "" );
      boolean pAdvSearch = false;
      String mainSearchVal = lvi.mainSearchVal;
      boolean hasMainSearchProp = true;
      // With no main search properties the name field shows N/A and is disabled below.
      if ( lvi.lvc.mainSearchProps.length == 0 )
      {
        hasMainSearchProp = false;
        mainSearchVal = "N/A";
      }

      String sourceTargetSearchName = "SearchName";
      String sourceTargetCriteria = "Criteria";
      String criteria = "";
      // The default value has double quotes turned into &quot; so it can sit inside the value
      // attribute.
      String searchName = StringUtils.replace( StringUtils.getString( mainSearchVal,""), "\"", "&quot;" );
      String sourceTargetIgnoreCase = "IgnoreCase";
      // A saved non-empty search name or criteria replaces the defaults, and each side gets its
      // own input names so both sides can post separately; a value other than "s" or "t" keeps the
      // generic names and empty criteria.
      if ( sourceTarget.equals( "s" ))   // source
      {
        sourceTargetSearchName = "SourceSearchName";
        sourceTargetCriteria = "SourceCriteria";
        if ( _sourceSearchName != null && _sourceSearchName.length() > 0 )
          searchName = _sourceSearchName;
        if ( _sourceCriteria != null && _sourceCriteria.length() > 0 )
          criteria = _sourceCriteria;
        sourceTargetIgnoreCase = "Source_IgnoreCase";
      }
      else if ( sourceTarget.equals( "t" ))  // target
      {
        sourceTargetSearchName = "TargetSearchName";
        sourceTargetCriteria = "TargetCriteria";
        if ( _targetSearchName != null && _targetSearchName.length() > 0 )
          searchName = _targetSearchName;
        if ( _targetCriteria != null && _targetCriteria.length() > 0 )
          criteria = _targetCriteria;
        sourceTargetIgnoreCase = "Target_IgnoreCase";
      }
      // Saved criteria make the advanced panel start visible (display block) instead of hidden.
      if ( criteria.length() > 0 )
        pAdvSearch = true;

      // Inputs are disabled when enabled is false, and also when enabled is true but the type has
      // no main search property; for example enabled=true with zero main search properties still
      // gives disabled='true'.
      String enablementString = enabled ? "" :  "disabled='true'";
      if ( enabled )
        enablementString = hasMainSearchProp ? "" :  "disabled='true'";

      DmhToolTip tip = DmhToolTip.getSearchNameToolTip();
      out.println("<div class='table_top'>");
      out.println("<table cellspacing='0' cellpadding='3' width='100%' border='0' class='search_toolbar' id='search_tb_"+sourceTarget+"'>");
      out.println(" <tr>");
      out.println("  <td nowrap" + tip.getJavaScript() + ">");
      out.println("   "+getLabelTag (sourceTargetSearchName, i18n_Search_names) +": "+ tip.toString());
      out.println("  </td>");
      out.println("  <td width='100%'>");
      // The search name is escaped again because a saved name may itself contain double quotes.
      out.println("   <input TYPE='text' class='search_text_field' SIZE='65' width='15' ID='" + sourceTargetSearchName + "' name='" + sourceTargetSearchName + "' "
              +"value=\"" + StringUtils.replace( searchName, "\"", "&quot;" ) + "\" "
              + enablementString+"/>");
      out.println("  </td>");
      out.println("  <td nowrap class='search_label_td'>");
      out.println("   <input type='checkbox' name='" + sourceTargetIgnoreCase + "' ID='" + sourceTargetIgnoreCase + "' "
              + (ignoreCase?"checked":"") + " value='on' " + enablementString + ">");
      out.println("   <span class='checkbox'><label for='" + sourceTargetIgnoreCase + "'>"+i18n_Ignore_case+"</label></span>");
      out.println("  </td>");
      out.println("  <td width='5'>&nbsp;</td>");
      out.println("  <td nowrap>");
      // The id passed to advSearch must match the id of the advanced panel div printed next.
      out.println("     <a href='#' onclick=\"advSearch('adv_table_search_" + sourceTarget + "')\" class='search_adv_link'>"+i18n_Advanced_search+"</a>");
      out.println("  </td>");
      out.println(" </tr>");
      out.println("</table>");
      out.println("</div>");

      //Advanced Search
      out.println("<div id='adv_table_search_" + sourceTarget + "' style='display:" + ((pAdvSearch) ? "block" : "none") + "' class='table_top'>");
      out.println("<table border='0' cellspacing='0' cellpadding='3' class='adv_search_table'>");
      out.println(" <tr>");
      out.println("  <td rowspan='3' width='5'>&nbsp;</td>");
      // Instructions are printed only when the section is editable; otherwise the cell stays
      // blank.
      if ( enabled )
        out.println("  <td nowrap colspan='2'>" + i18n_adv_search_instructs + "</td>");
      else
        out.println("  <td nowrap colspan='2'>&nbsp;</td>");
      out.println("  <td style='text-align: right' width='100%'>&nbsp;</td>");
      // The close icon hides the same panel; its image path, like the scripts and stylesheets
      // below, starts from the configured web path.
      out.println("  <td nowrap><a href='#' onclick=\"advSearchOff('adv_table_search_" + sourceTarget + "');\" class='search_link'><img src='/" + ConfigMgr.get( "Common.WsaaWebApp.webPath") + "/landf/images/search/close.gif' width='16' height='16' alt='Close' border='0' /></a></td>");
      out.println(" </tr>");
      out.println("</table>");

      out.println("<table border='0' cellspacing='0' cellpadding='3' width='99%' class='adv_search_table'>");
      out.println(" <tr>");
      out.println("  <td>");

      out.println("   <!-- Javascript needed for widget -->");
      // These scripts are loaded before the inline script that creates the SearchColumnSection
      // widget.
      out.println("   <script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/Utils.js' type='text/javascript' language='Javascript1.5'></script>");
      out.println("   <script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/CollectionClasses.js' type='text/javascript' language='Javascript1.5'></script>");
      out.println("   <script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/SearchColumns_i18n.jsp' type='text/javascript' language='Javascript1.5'></script>");
      out.println("   <script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/SearchColumns.js' type='text/javascript' language='Javascript1.5'></script>");
      out.println("   <!-- Stylesheets needed for widget -->");
      out.println("   <link rel='STYLESHEET' type='text/css' href='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/landf/css/forms.css'/>");
      out.println("   <link rel='STYLESHEET' type='text/css' href='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/landf/css/search.css'/>");
      out.println("   <link rel='STYLESHEET' type='text/css' href='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/landf/css/overview.css'/>");
      out.println("   <script>");
      boolean makeDisabled = true;
      String sccTitle = i18n_Targets;
      if ( sourceTarget.equals( "s" ))
        sccTitle = i18n_Starting_pts;
      if ( enabled )
        makeDisabled = false;
      // The widget variable is named scc_s or scc_t so two sections can share one page and the
      // leaving-page script can reach the right one; makeDisabled is the inverse of enabled.
      out.println("    var scc_" + sourceTarget + " = new SearchColumnSection('"+sccTitle+" "+i18n_Search+"', " + String.valueOf(makeDisabled) + ");");
      ListViewConfig vc = ListViewMgr.lookup(assetType);
      // One widget column is added per search property of the asset type's list view
      // configuration.
      for (int i = 0; i < vc.searchProps.length; i++)
      {
        Prop p = vc.searchProps[i];
        // The timestamp test runs last, so a type that passes both tests becomes TIMESTAMP; any
        // other type stays STRING.
        String dataType = "STRING";
        if (SqlUtil.dataTypeIsNumeric(p.dataType)) dataType = "NUMBER";
        if (SqlUtil.dataTypeIsTimestamp(p.dataType)) dataType = "TIMESTAMP";
        // Properties without a display map become free-text columns; those with one become option
        // columns listing its values.
        if (p.displayMap==null)
        {
          out.println("    scc_" + sourceTarget + ".addTextColumn(" +
          "'" + StringUtils.toValidJavascriptParam(p.name) + "', " +
          "'" + StringUtils.toValidJavascriptParam(p.label) + "', " +
          "'" + dataType + "', " +
          "false);");
        }
        else
        {
          // The option list is comma-delimited and escaped for use inside a JavaScript string like
          // the name and label.
          String options = p.displayMap.getCommaDelimOptionList();
          out.println("    scc_" + sourceTarget +".addOptionColumn(" +
          "'" + StringUtils.toValidJavascriptParam(p.name) + "', " +
          "'" + StringUtils.toValidJavascriptParam(p.label) + "', " +
          "'" + StringUtils.toValidJavascriptParam(options) + "', " +
          "false);");
        }
      }
      // Restores the saved advanced criteria into the widget, or empty criteria when none were
      // saved.
      out.println("    scc_" + sourceTarget + ".setInitValues('" + StringUtils.toValidJavascriptParam(criteria) + "');");
      out.println("    scc_" + sourceTarget + ".renderHtml();");
      out.println("   </script>");
      // Only an editable section gets the hidden field and the leaving-page script that fills it
      // from the widget, so a disabled section posts no criteria from this page.
      if ( enabled )
      {
        setLeavingPageJS( "scc_" + sourceTarget + ".setWidgetValueOnField('" + sourceTargetCriteria + "')" );
        // Starts empty; its value is set only by the leaving-page script registered above.
        out.println("   <input type='hidden' name='" + sourceTargetCriteria + "' value=''"+">");
      }
      out.println("  </td>");
      out.println(" </tr>");
      out.println("</table>");

      out.println("</div>");
    }
    catch (WsaaException e) { setErrorMessage(e.getWsaaMessage());   LoggerMgr.getMainLogger().logErr(1,e); }
    catch (Throwable e){ e.printStackTrace(System.err); e.printStackTrace(new PrintWriter(out)); LoggerMgr.getMainLogger().logErr(1,e);  setErrorMessage(MsgMgr.dmh5025e(e.getMessage())); }
 }
}
