/*
 * Builds and writes an HTML GET search form. The form has a name-pattern text box, a mixed-case
 * checkbox, a go button and an optional link that opens a hidden panel of extra search criteria,
 * followed by the JavaScript those controls call. The constructor and setMetaComponent fill an
 * ordered list of Criteria, which are select lists, text, numeric and checkbox fields plus NewRow
 * markers, chosen by component type. render then writes, in order, the form tag, the basic search
 * row, hidden fields that carry the rest of the URL's query, the criteria panel and the scripts.
 * Several values are derived from the current request on first use and cached in fields (advanced
 * enablement, whether search text is required, the meta component, the component count), so
 * setters only take effect if called before those getters first run. Data element types and
 * statement types are cached statically and shared by every instance.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.metrics.config.MetricsAttribute;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhMetaComponentDB2Column;
import com.ibm.dmh.model.DmhMetaComponentDB2StoredProcedure;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;
import com.ibm.dmh.util.DmhUrlBean;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides the search input fields or text box for the user to find a
 * component based on a search string that may include special wildcards.
 */
public class DmhViewSearchForm
{
  /** Copyright statement */
  static final String copyright =
      "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

  /**
   * Whether the criteria panel starts visible. render overwrites it from the "adv" request
   * parameter, and getAdvanced ignores it unless advanced search is enabled.
   */
  private boolean advanced = false;
  /**
   * Null means not decided yet. getAdvancedEnabled derives it from the page type and component
   * type on its first call, and afterwards only setAdvancedEnabled changes it.
   */
  private Boolean advancedEnabled = null;
  /**
   * Null makes the form submit to the current URL instead of a servlet URL.
   */
  private String searchTargetUrl = null;
  /**
   * Source of URL parameters and scope for every derived value. render replaces it with the
   * request it is given.
   */
  private DmhRequest dmhRequest = null;
  /**
   * Null until set explicitly or derived by isSearchTextRequired. Once it is non-null it is never
   * recomputed, so later changes to the request do not affect it.
   */
  private Boolean isSearchTextRequired = null;
  /**
   * -1 means the scoped count has not been queried yet. getSummaryComponentCount replaces it with
   * a value of 0 or more on first use.
   */
  private int cmpntCount = -1;
  /**
   * Class-wide cache of {"code - description", code} rows. It is filled once under the class lock
   * by getDataElementTypes and nothing here refreshes it.
   */
  private static String[][] deTypes = null;

  /**
   * Order of this list is the order of headings and fields on screen. NewRow entries split it into
   * separate table rows, and every entry's name is also removed from the hidden query fields.
   */
  private List criteria = new ArrayList();
  /**
   * This flag and the two below are read by addSpecialCriteriaFirst at render time, so the site,
   * application and annotation criteria are built during rendering rather than in setCriteria.
   */
  private boolean showSiteCriteria = false;
  private boolean showApplicationCriteria = false;
  private boolean showAnnotationTextCriteria = false;

  /**
   * When true, the form uses toolbar CSS classes and the container id adv_table_search instead of
   * search_container, and skips the outer bordered table.
   */
  private boolean attachedToTable = false;
  /**
   * Cache for getSearchTextRequiredMessage. It stays null when no message applies, in which case
   * the message is worked out again on each call.
   */
  private String requiredText = null;

  private boolean isShowTopBorder = false;

  /** the search ID count used to generate a uniqueID for each search input */
  private int searchIdCount = 0;
  /**
   * Set by setMetaComponent, or built lazily from the cmpntType URL parameter by getMetaComponent.
   */
  private DmhMetaComponent mcmp = null;



  /**
   * The constructor of the DmhViewSearchForm class.
   */
  public DmhViewSearchForm()
  {
    // The request is captured before setCriteria runs, because building criteria reads request
    // parameters such as unref and resolves the meta component from cmpntType.
    this.dmhRequest = dmhRequest.currentRequest();
    // mcmp is still null here, so the criteria are built for the component type named in the
    // request.
    setCriteria();
  }

  /**
   * @param show boolean
   */
  public void setShowSiteCriteria(boolean show)
  {
    // setCriteria calls removeCriteria, which resets this flag and the two below, so values set
    // before a later setMetaComponent call are lost.
    showSiteCriteria = show;
  }

  public void setShowApplicationCriteria(boolean show)
  {
    showApplicationCriteria = show;
  }

  /**
   * @param show boolean
   */
  public void setShowAnnotationTextCriteria(boolean show)
  {
    showAnnotationTextCriteria = show;
  }

  /**
   * Sets whether to display advanced search settings.
   */

  public void setAdvanced(boolean isAdvanced)
  {
    // render sets this from the "adv" parameter on every call, so a value set beforehand does not
    // reach the output.
    advanced = isAdvanced;
  }

  /**
   * Gets or generates a unique ID for the specified html input tag.
   */
  private String getIdForInput(String id)
  {
    // Null or empty ids are replaced with generated ids numbered per instance in call order.
    if (id == null || id.length() == 0)
    {
      // For example, the first three criteria without ids get search_0, search_1 and search_2.
      id = "search_" + searchIdCount;
      searchIdCount++;
    }
    return id;
  }

  /**
   * Returns true if the search form will show advanced search settings as opposed to
   * just a simple search filter.
   */

  public boolean getAdvanced()
  {
    // The advanced panel is shown only when it is both requested and allowed, so false is returned
    // whenever advanced search is disabled.
    if (getAdvancedEnabled())
      return advanced;

    return false;
  }

  /**
   * Sets whether the search form can display the advanced search settings.
   * Even when enabled, the form cannot render the advanced settings unless the
   * advanced attribute is also set to true.
   */

  public void setAdvancedEnabled(boolean isAdvanced)
  {
    advancedEnabled = isAdvanced ? Boolean.TRUE : Boolean.FALSE;
  }

  /**
   * Returns whether the search form can render the advanced search settings.
   * Even when enabled, the form cannot render the advanced settings unless the
   * advanced attribute is also set to true.
   */

  public boolean getAdvancedEnabled()
  {
    // Derived once from the request. Search-all pages and literal components get no advanced
    // panel; every other page gets one.
    if (advancedEnabled == null)
    {
      String pageType = dmhRequest.getUrlParameterString("pagetype");
      if (pageType.equals("searchall")) {
        setAdvancedEnabled(false);
      }
      else if (dmhRequest.getUrlParameterInt("cmpntType") == DmhComponentType.ID_LITERAL) {
        setAdvancedEnabled(false);
      }
      else {
        setAdvancedEnabled(true);
      }
    }
    // Auto-unboxed; the branch above guarantees the field is non-null here.
    return advancedEnabled;
  }

  /**
   * Sets the target URL for the search form submission to be the Explore page.
   */
  public void setSearchTargetUrlExplore()
  {
    // A servlet-relative URL, which renderThisUrlSearchForm passes to renderServletUrl.
    setSearchTargetUrl("DmhPageServlet?pagetype=explore");
  }

  /**
   * Sets the target URL for the search form submission.
   */
  public void setSearchTargetUrl(String u)
  {
    searchTargetUrl = u;
  }

  /**
   * Gets the target URL for the search form submission. If not set, returns null
   * meaning the target URL is the current URL.
   */
  public String getSearchTargetUrl()
  {
    return searchTargetUrl;
  }

  public void setMetaComponent(DmhMetaComponent mcmp)
  {
    // Replacing the meta component rebuilds the criteria list for the new type and discards any
    // criteria added earlier by other callers.
    this.mcmp = mcmp;

    setCriteria();
  }

  /**
   * Must return this object's DmhMetaComponent. The meta component is used to
   * determine the type of component for which the user is searching.
   */
  public DmhMetaComponent getMetaComponent()
  {
    // Resolved once from the cmpntType URL parameter and reused for the life of this form.
    if (mcmp == null) {

      int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");
      mcmp = DmhModel.makeMetaComponent(cmpntTypeId);
    }

    return mcmp;
  }

  /**
   * @param dmhRequest DmhRequest
   * @param w PrintWriter
   */
  public void render(DmhRequest dmhRequest, PrintWriter w)
  {
    // The request given here replaces the one captured in the constructor for everything rendered
    // below.
    this.dmhRequest = dmhRequest;
    String advStr = dmhRequest.getParameter("adv");
    // Any non-blank value other than NO in any case, such as "yes" or "1", opens the panel. An
    // absent value, a blank value or "no" closes it; "no" is what setSearchType writes when the
    // panel was hidden.
    if ((advStr != null) && !advStr.trim().equals("") && !advStr.equalsIgnoreCase("NO"))
    {
      setAdvanced(true);
    }
    else
    {
      setAdvanced(false);
    }

    String pageType = dmhRequest.getUrlParameterString("pagetype");
    if (isSearchTextRequired() &&
        (pageType.equals("summary") || pageType.equals("DmhScanningOptions")))
    {
      if (getMetaComponent().supportsUnscopedTotal())
      {
        String msg = "<br><strong>" + DmhMessageText.getText("viewPageSummary_exceededThreshold") + "</strong>";
      }
    }
    // Optional decorative top border written before the form tag.
    if (isShowTopBorder())
    {
      w.println("<div class=\"table_top\"></div>");
    }

    // renderThisUrlSearchForm fills this buffer with the resolved action URL, and
    // renderCmpntSearch then reads it to build the hidden query fields, so the two calls must run
    // in this order.
    StringBuffer formUrl = new StringBuffer(256);
    renderWriteThisUrlSearchForm(w, formUrl);
    renderCmpntSearch(w, "search", formUrl);
    // The script comes after the criteria panel, so its immediate anyFieldsSet call can find the
    // container element by id when the browser runs it.
    renderScript(w);
    // Closes the form tag opened by renderThisUrlSearchForm.
    w.println("</form>");
  }

  /**
   * Counts components in the current scope with the pattern ignored, so the auto-run threshold is
   * compared against the size of the whole scope rather than the filtered result. The value is
   * cached after the first query.
   */
  private int getSummaryComponentCount()
  {
    if (cmpntCount == -1)
    {
      // The pattern is cleared on a new DmhScope object built from the request scope, and that
      // object is the one passed to the count query.
      DmhScope scope = new DmhScope(dmhRequest.getScope());
      // Count without the search pattern.
      scope.setPattern(null);

      String count = getMetaComponent().getScopedCount(dmhRequest, scope);
      String na1 = DmhMessageText.getText("component_na");
      String na2 = DmhMessageText.getText("metaComponent_na");
      // The count arrives as text. "0" and the two not-available message texts map to 0, and any
      // other text goes to Integer.parseInt, which throws NumberFormatException if the text is not
      // numeric.
      if (count.equals("0") || count.equals(na1) || count.equals(na2))
        cmpntCount = 0;
      else
        cmpntCount = Integer.parseInt(count);
    }
    return cmpntCount;
  }

  private int getAutoRunThreshold()
  {
    // Falls back to 1000 when the configuration has no Common.autoRunThreshold entry.
    return ConfigMgr.getInt("Common.autoRunThreshold", 1000);
  }

  /**
   * Sets whether this form requires a search string. If true, the form will not run until
   * the user enters a search string and clicks the search button. If false the form
   * will run without a search string.
   */
  public void setSearchTextRequired(boolean flag)
  {
    // An explicit value overrides the request-based derivation in isSearchTextRequired.
    if (flag)
      isSearchTextRequired = Boolean.TRUE;
    else
      isSearchTextRequired = Boolean.FALSE;
  }


  /**
   * @return boolean
   */
  public boolean isSearchTextRequired()
  {
    // On summary and scanning-options pages, types without unscoped totals need text unless a
    // scope is active, and other types need text only when the scoped count exceeds the threshold.
    // Details pages for anything but a site need no text, and every other page needs it.
    if (isSearchTextRequired == null)
    {
      if (dmhRequest == null)
      {
        dmhRequest = dmhRequest.currentRequest();
      }

      String pageType = dmhRequest.getUrlParameterString("pagetype");
      int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");
      if (pageType.equals("summary") || pageType.equals("DmhScanningOptions"))
      {
        // Check to see if this type of component allows an unscoped
        // search. If not, then they can only do a scoped or a filter
        // request. If they have no filter, then they must enter
        // a filter.
        if (!getMetaComponent().supportsUnscopedTotal())
        {
          if (dmhRequest.getScope().isActive())
            isSearchTextRequired = Boolean.FALSE;
          else
            isSearchTextRequired = Boolean.TRUE;
        }
        else if (getSummaryComponentCount() > getAutoRunThreshold())
        {
          isSearchTextRequired = Boolean.TRUE;
        }
        else
        {
          isSearchTextRequired = Boolean.FALSE;
        }
      }
      else if (pageType.equals("details") &&
               cmpntTypeId != DmhComponentType.ID_SITE)
      {
        isSearchTextRequired = Boolean.FALSE;
      }
      else
      {
        isSearchTextRequired = Boolean.TRUE;
      }
    }
    return isSearchTextRequired.booleanValue();
  }

  public boolean hasSearchText()
  {
    // True only when the scope exists and its pattern is non-null and not exactly "". A pattern of
    // blanks still counts as search text here.
    DmhScope scope = dmhRequest.getScope();
    boolean result = true;
    if ( scope == null || scope.getPattern() == null ||
         scope.getPattern().equals("") )
    {
      result = false;
    }

    return result;
  }

  /**
   * @param out PrintWriter
   */
  private void renderScript(PrintWriter out)
  {
    // Writes client-side helpers for the form: key and submit upper-casing, an optional blank
    // check, recursive field clearing and detection of set fields. It also writes the
    // advanced-panel toggle used on submit, and code that runs at once while the page loads.
    out.println("<SCRIPT type=\"text/javascript\" language=\"JavaScript\">");
    out.println(" <!-- Cloaking device on...");

    /* Convert typed characters to upper case */
    out.println(" function keyToUpperCase(field, event, doNotFlagField) {");
    out.println("   /***** browser detection *****/");
    out.println("   NS4 = (document.layers) ? 1 : 0;");
    out.println("   IE4 = (document.all) ? 1 : 0;");
    out.println("   if (IE4 & !doNotFlagField)");
    out.println("   {   ");
    out.println("     var c = event.keyCode;");
    out.println("     var C = String.fromCharCode(c).toUpperCase().charCodeAt();");
    out.println("     event.keyCode = C;");
    out.println("   }   ");
    out.println("   return true;");
    out.println(" }   ");
    out.println("");

    // Upper-cases the field's whole value unless the mixed-case flag is passed.
    out.println(" function submitUpperCase(field, doNotFlagField) {");
    out.println("   if (!doNotFlagField)");
    out.println("   {   ");
    out.println("     field.value=field.value.toUpperCase();");
    out.println("   }");

    out.println("   var requireNonBlankField = false;");

    out.println("   if (requireNonBlankField && field.value.length==0)");
    out.println("   {   ");
    out.print("       alert(\"");
    out.print(DmhMessageText.getText("viewSearchForm_alert"));
    out.println("   \");");
    out.println("     return false;");
    out.println("   }");
    out.println("   else");
    out.println("   {   ");
    out.println("   return true;");
    out.println("   }");
    out.println(" }  ");

    // alertIfBlank is written only when search text is required. The onSubmit handler in
    // renderThisUrlSearchForm calls it under the same test, so the two conditions must stay in
    // step.
    if (isSearchTextRequired())
    {
      out.println(" function alertIfBlank(field) {");
      out.println("   if (field.value.length==0) {");
      out.print("       alert(\"");
      out.print(DmhMessageText.getText("viewSearchForm_alert"));
      out.println("   \");");
      out.println("     field.focus();");
      out.println("     return false;");
      out.println("   }");
      out.println("   return true;");
      out.println(" }  ");
    }

    // Walks all descendants of the given element, setting selects to "0" (the All entry added by
    // getTextListCriteria), deselecting options, emptying text inputs and unchecking checkboxes.
    out.println("function clearFields(field) {");
    out.println("");
    out.println(" var ELEMENT_NODE = 1;");
    out.println(" ");
    out.println(" var children = field.childNodes;");
    out.println(" for (var i = 0; i < children.length; i++ ) {");
    out.println("    var childNode = children[i];");
    out.println("    if (childNode.nodeType == ELEMENT_NODE) {");
    out.println("      if (childNode.tagName == \"SELECT\")");
    out.println("        childNode.setAttribute(\"value\",\"0\");");
    out.println("      else");
    out.println("      if (childNode.tagName == \"OPTION\")");
    out.println("        childNode.selected = false;");
    out.println("      else");
    out.println(
        "      if (childNode.tagName == \"INPUT\" && childNode.getAttribute(\"type\") == \"text\")");
    out.println("        childNode.value = \"\";");
    out.println("      else");
    out.println(
        "      if (childNode.tagName == \"INPUT\" && childNode.getAttribute(\"type\") == \"checkbox\")");
    out.println("        childNode.checked = false;");
    out.println("      clearFields(childNode);");
    out.println("    }");
    out.println(" }");
    out.println("");
    out.println("}");

    out.println("// Returns zero if no search fields are set.");
    // Depth-first search that stops at the first populated field, returning 1 for a select, 2 for
    // a text input, 3 for a checked box and 0 when none is found. It reads the value and checked
    // attributes written into the HTML, and a select value of 0 counts as unset to match the All
    // entry.
    out.println("function anyFieldsSet(field) {");
    out.println("");
    out.println(" var ELEMENT_NODE = 1;");
    out.println(" var found = 0");
    out.println("");
    out.println(" var children = field.childNodes;");
    out.println(" for (var i = 0; i < children.length && found == 0; i++ ) {");
    out.println("    var childNode = children[i];");
    out.println("    if (childNode.nodeType == ELEMENT_NODE) {");
    out.println("      if (childNode.tagName == \"SELECT\") {");
    out.println("        var val = childNode.getAttribute(\"value\");");
    out.println("        if (val != null && val != \"\" && val != 0)");
    out.println("          found = 1;");
    out.println("      } else");
    out.println(
        "      if (childNode.tagName == \"INPUT\" && childNode.getAttribute(\"type\") == \"text\") {");
    out.println("        var val = childNode.getAttribute(\"value\");");
    out.println("        if (val != null && val != \"\" && val != 0)");
    out.println("          found = 2;");
    out.println("      } else");
    out.println(
        "      if (childNode.tagName == \"INPUT\" && childNode.getAttribute(\"type\") == \"checkbox\") {");
    out.println("        var val = childNode.getAttribute(\"checked\");");
    out.println("        if (val != null && val != \"\")");
    out.println("          found = 3;");
    out.println("      }");
    out.println("      if (found == 0)");
    out.println("        found = anyFieldsSet(childNode);");
    out.println("    }");
    out.println(" }");
    out.println(" return found");
    out.println("}");
    out.println("");

    // Must match the div id written in renderCmpntSearch and the id used in the onSubmit handler.
    String cnrName =
        isAttachedToTable() ? "adv_table_search" : "search_container";
    out.println(
        "// If any advanced search fields are set, show the advanced search settings");
    // Runs while the page loads. If the server rendered any criterion with a value, advSearch is
    // called to open the panel, so a search that used advanced criteria reopens with them visible.
    out.println("var showAdv = anyFieldsSet(document.getElementById('" +
                cnrName + "'));");
    out.println("if (showAdv != 0)");
    out.println("  advSearch('" + cnrName + "');");

    out.println(
        "function setSearchType(cnrId, adv) {");
    out.println("  var con = document.getElementById(cnrId);");
    out.println("  if (con && adv) {");
    out.println(
        "    if (con.style.display == \"none\" || con.style.display == \"\")");
    out.println("      adv.value = \"no\";");
    out.println("    else");
    out.println("      adv.value = \"yes\";");
    out.println("  }");
    out.println("}");

    out.println(" // Now decloaking -->");
    out.println("</SCRIPT>");
  }

  /**
   * @param out PrintWriter
   * @param formUrl StringBuffer
   * @param url String
   */
  private void renderThisUrlSearchForm(PrintWriter out, StringBuffer formUrl, String url)
  {
    // Uses the thread's current request rather than the request field.
    DmhRequest dmhRequest = DmhRequest.currentRequest();

    out.println("<form style=\"margin: 0;\" ");
    // A target attribute is written only when DmhView reports a target frame for this request.
    if (DmhView.getTargetFrame(dmhRequest) != null) {
      out.println(" target=" + DmhView.getTargetFrame(dmhRequest));
    }

    out.print(" name=\"search\"" + " method=\"GET\" action=\"");

    // Clears the buffer so the caller's StringBuffer always ends up holding just this URL.
    formUrl.setLength(0);
    // An explicit target URL goes through renderServletUrl; otherwise the form posts back to the
    // current URL.
    if (url != null) {
      formUrl.append(dmhRequest.getDmhUrlBean().renderServletUrl(url));
    }
    else {
      formUrl.append(dmhRequest.getDmhUrlBean().renderCurrentUrl());
    }

    StringBuffer urlFront = new StringBuffer(100);
    Vector parms = new Vector(20);
    // Only the part before the query goes into the action attribute, because a GET form replaces
    // the action's query string with its own fields. The other parameters are carried as hidden
    // inputs written in renderCmpntSearch.
    DmhUrlBean.getUrlParts(formUrl.toString(), urlFront, parms);

    out.print(urlFront);
    out.println("\"");

    String onSubmit = "";
    String cnrName =
        isAttachedToTable() ? "adv_table_search" : "search_container";
    // Every submit records the panel state. When text is required, the handler also returns
    // alertIfBlank's result, which cancels a blank submission.
    onSubmit = "setSearchType(\"" + cnrName + "\", document.search.adv);";
    if (isSearchTextRequired()) {
      onSubmit = onSubmit + " return alertIfBlank(document.search.iText)";
    }
    if (onSubmit.length() > 0) {
      out.print(" onSubmit='" + onSubmit + "'");
    }

    out.println(">");
  }

  private void renderWriteThisUrlSearchForm(PrintWriter w, StringBuffer formUrl)
  {
    renderThisUrlSearchForm(w, formUrl, getSearchTargetUrl());
  }

  /**
   * @param components DmhComponent[]
   * @return String[] [][]
   */
  public String[][] getComponentNameAndKey(DmhComponent[] components)
  {
    // Entries for null components stay {null, null}. Others become {name, key as text}, for
    // example one null among three components gives a null middle row.
    String[][] strings = new String[components.length][2];
    for (int i = 0; i < components.length; i++)
    {
      DmhComponent component = components[i];
      if (component != null)
      {
        strings[i][0] = component.getName();
        strings[i][1] = component.getKey().toString();
      }
    }
    return strings;
  }

  /**
   * @param formName String
   * @return String
   */
  private String getSearchMixCaseCheckbox(String formName)
  {
    // Only a theCase parameter equal to "on" in any case checks the box; a missing parameter
    // counts as "off".
    String theCase = dmhRequest.getParameter("theCase");

    if (theCase == null)
    {
      theCase = "off";
    }

    String caseCheck;
    if (theCase.equalsIgnoreCase("on"))
    {
      caseCheck = "checked";
    }
    else
    {
      caseCheck = "unchecked";
    }

    // Unchecking the box upper-cases the text already typed, so the field matches the upper-case
    // entry mode that keyToUpperCase applies. The trailing "else;" does nothing.
    String onChange =
        " onChange=\"if (!document."
        + formName + ".theCase.checked) document." + formName
        + ".iText.value = document." + formName +
        ".iText.value.toUpperCase(); else;\"";

    // Returns the checkbox and its label as HTML, which renderCmpntSearch places in its own table
    // cell.
    String s =
        "<input type=\"checkbox\" name=\"theCase\" id=\"theCase\" " + caseCheck
        + onChange + " onClick=\"document." + formName + ".iText.focus();\">" +
        "<span class='checkbox'>"
        +
        "<label for=\"theCase\">" + DmhMessageText.getText("viewSearchForm_typemixedcase") +
        "</label>";
    return s;
  }

  /**
   * Null values fall back to message texts in the getters below.
   */
  private String searchLabel = null, searchLabelTip = null;

  public void setSearchLabel(String searchLabel)
  {
    this.searchLabel = searchLabel;
  }

  public String getSearchLabel()
  {
    String label = searchLabel;
    if (label == null)
      label = DmhMessageText.getText("viewSearchForm_search");
    return label;
  }

  public void setSearchLabelTip(String searchLabelTip)
  {
    this.searchLabelTip = searchLabelTip;
  }

  /**
   * The required-text message, when there is one, is appended to the tip with a space.
   */
  public String getSearchLabelTip()
  {
    String tip = searchLabelTip;
    if (tip == null)
      tip = DmhMessageText.getText("viewSearchForm_useasterisk");

    String moreTip = getSearchTextRequiredMessage();
    if (moreTip != null)
      tip = tip + " " + moreTip;

    return tip;
  }

  public String getSearchTextRequiredMessage()
  {
    // A message applies only on summary or scanning-options pages where text is required and the
    // type supports unscoped totals. It is filled with the type description, the scoped count and
    // the threshold, for example 1500 and 1000.
    if (requiredText == null)
    {
      String pageType = dmhRequest.getUrlParameterString("pagetype");
      if (isSearchTextRequired() && (pageType.equals("summary") || pageType.equals("DmhScanningOptions")))
      {
        int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");
        DmhComponentType cmpntType = DmhComponentType.getComponentTypeWithId(cmpntTypeId);

        if (getMetaComponent().supportsUnscopedTotal()) {
          requiredText = DmhMessageText.getText("viewPageSummary_exceededThreshold",
                                                cmpntType.getDescription(dmhRequest),
                                                Integer.valueOf(getSummaryComponentCount()),
                                                Integer.valueOf(getAutoRunThreshold()));
        }
      }
    }

    return requiredText;
  }


  private String getSearchText()
  {
    // A null or all-blank pattern is shown as an empty text box.
    String iText = dmhRequest.getScope().getPattern();
    if (iText == null || iText.trim().equals(""))
    {
      iText = "";
    }
    return iText;
  }

  /**
   * @param w PrintWriter
   * @param formName String
   * @param formUrl StringBuffer
   */
  private void renderCmpntSearch(PrintWriter w, String formName,
                                 StringBuffer formUrl)
  {
    // Prepends the site, application and annotation criteria to the list. Each render adds them
    // again, so one render per instance keeps them from being listed twice.
    addSpecialCriteriaFirst();

    String pagetype = dmhRequest.getUrlParameterString("pagetype");
    int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");

    String iText = getSearchText();
    String go = DmhMessageText.getText("viewSearchForm_go");
    String advancedSearch =
        DmhMessageText.getText("viewSearchForm_advancedsearch");

    if (!isAttachedToTable())
    {
      w.println(
          "<table cellspacing=\"0\" cellpadding=\"2\" width=\"100%\" border=\"0\" id=\"search_div_border\">");
      w.println(" <tr>");
      w.println("  <td>");
    }

    DmhToolTip tip = DmhToolTip.getSearchNameToolTip();

    String onChange = "";
    // On library summary pages, every backslash typed into the text box is turned into a forward
    // slash on change and on blur. The Java literal becomes the JavaScript regex /\\/g, which
    // matches one backslash.
    if (pagetype.equals("summary") &&
        cmpntTypeId == DmhComponentType.ID_LIBRARY)
    {
      onChange =
          " onChange=\"this.value = this.value.replace(/\\\\/g, '/'); return true;\"";
      onChange += " onBlur=\"this.value = this.value.replace(/\\\\/g, '/'); return true;\"";
    }

    w.print(
        "<table cellspacing=\"0\" cellpadding=\"3\" width=\"100%\" border=\"0\"");
    w.print(isAttachedToTable() ?
            " class=\"search_toolbar\" id=\"search_tb\"" : "");
    w.println(">");
    w.println("<tr>");

    w.print("<td nowrap");
    w.print(isAttachedToTable() ? "" : " class=\"search_heading\"");
    // The label carries the tooltip's JavaScript hooks, and for="iText" ties it to the text box
    // written next.
    w.print(" title1=\"" + getSearchLabelTip() + "\">" +
            "<span " + tip.getJavaScript() + "><label for=\"iText\">" +
            getSearchLabel() +
            ":</label>" + "&nbsp;" + tip.toString() + "</span>" +
            "</td>");
    w.print(
        "<td width=\"100%\"><input id=\"iText\" name=\"iText\" TYPE=\"Text\" SIZE=\"65\"");
    w.print(" onKeyUp=\"showMessageWhenBlank('iText', 'iTextMsg');\"");
    w.print(isAttachedToTable() ?
            " class=\"search_text_field\"" : " class=\"textfield\"");
    // The pattern is escaped with toXMLSafeString so quotes or angle brackets in it cannot end the
    // value attribute. keyToUpperCase reads the mixed-case checkbox that is written later in the
    // same row.
    w.println(" value=\"" + DmhView.toXMLSafeString(iText) + "\"" +
              " onKeyPress=\"return keyToUpperCase(this, event, document.search.theCase.checked);\"" +
              onChange + "/></td>");
    w.print("<td><input type=\"submit\" name=\"Search\" value=\"" + go + "\"");
    w.print(isAttachedToTable() ? " class=\"search_button\"" : " class=\"button\"");
    w.println("/></td>");

    w.print("<td nowrap");
    w.print(isAttachedToTable() ? "" : " class=\"search_label_td\"");
    w.println(">" + getSearchMixCaseCheckbox(formName) + "</td>");

    // The advanced-search link appears only when advanced search is enabled, and it targets the
    // same container id the panel div uses.
    if (getAdvancedEnabled()) {
      w.println("<td width=\"5\">&nbsp;</td>");
      String cnrName = isAttachedToTable() ?
          "adv_table_search" : "search_container";
      w.print("<td nowrap><a href=\"#\" onclick=\"advSearch('" + cnrName +
              "')\"");
      w.print(isAttachedToTable() ? " class=\"search_adv_link\"" : " class=\"search_link\"");
      w.println(">" + advancedSearch + "</a></td>");
    }
    w.println("</tr>");
    w.println("</table>");

    /* Check for blank field */
    w.println("<SCRIPT language=\"JavaScript\">");
    // Runs once after the text box exists so the blank-field message starts in the correct state.
    w.println("  showMessageWhenBlank('iText', 'iTextMsg');");
    w.println("</SCRIPT>");

    if (!isAttachedToTable()) {
      w.println("  </td>");
      w.println(" </tr>");
      w.println("</table>");
    }

    // Rebuilds the rest of the query as hidden inputs. The basic search fields, the DEA filters
    // and every criteria name are removed because visible inputs submit those, and keeping them
    // would send each one twice.
    DmhURL url = new DmhURL(formUrl.toString());
    url.removeQueryItem("iText");
    url.removeQueryItem("Search");
    url.removeQueryItem("theCase");

    url.removeQueryItem("DEArefs");
    url.removeQueryItem("DEAtops");
    url.removeQueryItem("DEAcuidActive");

    // Submit=1 marks a form submission. The empty adv field is the one setSearchType fills in on
    // submit.
    url.addQueryItem("Submit", "1");
    url.addQueryItem("adv", "");

    // By now the list also holds the site, application and annotation criteria added by
    // addSpecialCriteriaFirst, so their names are removed too.
    Iterator c = criteria.iterator();
    while (c.hasNext())
    {
      Criteria item = (Criteria) c.next();
      url.removeQueryItem(item.getName());
    }
    w.print(url.toHiddenFormFields());

    w.print("<div");
    w.print(isAttachedToTable() ?
            " id=\"adv_table_search\"" : " id=\"search_container\"");

    // Without this inline style the div has no inline display, which setSearchType treats as
    // hidden.
    w.print(getAdvanced() ? " style=\"display: block;\"" : "");
    w.println(">");

    w.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"3\"");
    w.print(isAttachedToTable() ? " class=\"adv_search_table\"" : "");
    w.println(">");

    w.println("<tr>");
    w.println("<td rowspan=\"3\" width=\"5\">&nbsp;</td>");

    // Heading
    w.print("<td nowrap colspan=\"2\"");
    w.print(isAttachedToTable() ? "" : " class=\"search_adv_heading\"");
    w.print(">");
    w.print(DmhMessageText.getText("viewSearchForm_searchcriteria"));
    w.println("</td>");
    w.println("<td style=\"text-align: right;\" width=\"100%\">&nbsp;</td>");

    // Close
    String close = DmhMessageText.getText("viewSearchForm_close");
    String cnrName = isAttachedToTable() ? "adv_table_search" : "search_container";
    // The close link hides the panel and resets its fields, so the closed criteria are sent as
    // blank or "0" rather than keeping old values.
    w.println("<td nowrap><a href=\"#\" onclick=\"advSearchOff('" +
              cnrName +
              "'); clearFields(document.getElementById('" +
              cnrName + "'));\" class=\"search_link\">" +
              "<img src=\"landf/images/search/close.gif\" width=\"16\" height=\"16\" alt=\"" +
              close + "\" border=\"0\"/></a></td>");
    w.println("</tr>");
    w.println("</table>");

    w.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"3\" width=\"99%\"");
    w.print(isAttachedToTable() ? " class=\"adv_search_table\"" : "");
    w.println(">");

    // Bottom half of the search
    renderCriteria(w);
    w.println("</table>");

    // The data-element filters are written inside the panel div, so closing the panel also clears
    // them.
    addBasicDEAFiltering(w);

    w.println("</div>");
  }



  void addBasicDEAFiltering(PrintWriter w)
  {
    // Writes extra checkboxes only on data element summary pages. Each box is checked when its URL
    // parameter is a non-zero integer.
    String pagetype = dmhRequest.getUrlParameterString("pagetype");
    int cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");

    if (pagetype.equals("summary") &&
        cmpntTypeId == DmhComponentType.ID_DATA_ELEMENT)
    {
      // These names serve as URL parameters and as checkbox names and ids; renderCmpntSearch
      // strips the first two and DEAcuidActive from the hidden fields so the boxes alone submit
      // them.
      String DEArefs = "DEArefs" ;
      String DEAtops = "DEAtops" ;
      String DEAcuid = "DEAcuid" ;
      String DEAcuidActive = "DEAcuidActive" ;

      int deaRefs = dmhRequest.getUrlParameterInt(DEArefs);
      int deaTops = dmhRequest.getUrlParameterInt(DEAtops);
      int deaCUID = dmhRequest.getUrlParameterInt(DEAcuid);
      int deaCUIDActive = dmhRequest.getUrlParameterInt(DEAcuidActive);

      w.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"3\" width=\"99%\"");
      w.print(isAttachedToTable() ? " class=\"adv_search_table\"" : "");
      w.println(">");

      DmhViewCheckbox cb = new DmhViewCheckbox(DEArefs, deaRefs != 0);
      cb.setValue("1");
      cb.setLabel(DmhMessageText.getText("metaComponent_deahidenotreferenced"));
      cb.setId(cb.getName());
      w.println("<tr><td width=\"5\">&nbsp;</td><td nowrap class=\"search_adv_heading\">" +
                cb + "</td></tr>");

      cb = new DmhViewCheckbox(DEAtops, deaTops != 0);
      cb.setValue("1");
      cb.setLabel(DmhMessageText.getText( "metaComponent_deashowtoponly"));
      cb.setId(cb.getName());
      w.println("<tr><td width=\"5\">&nbsp;</td><td nowrap class=\"search_adv_heading\">" +
                cb +
                "</td></tr>");

      // The program filter appears only when DEAcuid names a program. Its label embeds that
      // program's details link, and its checked state comes from DEAcuidActive.
      if (deaCUID != 0)
      {
        DmhComponentProgram program = new DmhComponentProgram(dmhRequest, deaCUID);
        cb = new DmhViewCheckbox(DEAcuidActive, deaCUIDActive != 0);
        cb.setValue("1");

        cb.setLabel(DmhMessageText.getText( "metaComponent_deaprogramfilterdo",
                           program.getDetailsLink()));
        cb.setId(cb.getName());
        w.println("<tr><td width=\"5\">&nbsp;</td><td nowrap class=\"search_adv_heading\">" +
                  cb +
                  "</td></tr>");
      }
      w.println("</table>");
    }
  }

  // Take a URL and remove the parms that match the criteria item names and
  // then remove the "adv" and "Search" parms.
  private String getSimpleSearchURL()
  {
    StringBuffer urlFront = new StringBuffer();
    Vector urlParms = new Vector(20);
    String simpURL = dmhRequest.getDmhUrlBean().modifyUrlParm("", "", "");
    DmhUrlBean.getUrlParts(simpURL, urlFront, urlParms);
    Iterator c = criteria.iterator();
    while (c.hasNext())
    {
      Criteria item = (Criteria) c.next();
      DmhUrlBean.removeParm(item.getName(), urlParms);
    }
    DmhUrlBean.removeParm("adv", urlParms);
    DmhUrlBean.removeParm("Search", urlParms);
    StringBuffer simpURLBuffer = new StringBuffer();
    DmhUrlBean.getUrlFromParts(urlFront.toString(), urlParms, simpURLBuffer);
    simpURL = simpURLBuffer.toString();
    return simpURL;
  }

  /**
   * Removes all search criteria.
   */
  public void removeCriteria()
  {
    // Also clears the three special-criteria flags, so setCriteria starts from nothing.
    criteria.clear();
    setShowSiteCriteria(false);
    setShowApplicationCriteria(false);
    setShowAnnotationTextCriteria(false);
  }

  /**
   * Add criteria in search param specific page type settings
   */
  public void setCriteria()
  {
    // Clears everything first, so each call replaces the criteria for the current type rather than
    // adding to them.
    removeCriteria();

    // Reading the type through getMetaComponent means an explicit setMetaComponent value wins over
    // the request's cmpntType.
    int cmpntTypeId = getMetaComponent().getType().getId();

    // Site is shown for every type except 25, and application for every type except 26; neither for
    // literals, job steps and online data stores, whose queries take no site or application scope.
    boolean unscoped = cmpntTypeId == DmhComponentType.ID_LITERAL || cmpntTypeId == DmhComponentType.ID_JOB_STEP
        || cmpntTypeId == DmhComponentType.ID_ONLINE_DATA_STORE;
    setShowSiteCriteria(cmpntTypeId != DmhComponentType.ID_SITE && !unscoped);
    setShowApplicationCriteria(cmpntTypeId != DmhComponentType.ID_APPLICATION && !unscoped);

    // Show annotations search for any component that is annotatable.
    if (getMetaComponent().isAnnotatable())
    {
      setShowAnnotationTextCriteria(true);
    }

    // Members get language, type, status and library on the first row, then a NewRow marker so the
    // metric list starts a second row.
    if (cmpntTypeId == DmhComponentType.ID_MEMBER)
    {
      addLanguageCriteria();
      addMemberTypeCriteria();
      addAnalysisStatusCriteria();
      addContainerCriteria();

      addNewCriteriaRow();

      addMetricCriteria();
    }

    if (cmpntTypeId == DmhComponentType.ID_PROGRAM)
    {
      addLanguageCriteria();
      addAnalysisStatusCriteria();
      // The unreferenced checkbox is added only when the request already has an unref parameter,
      // and addCheckboxCriteria then renders it checked whenever that value is non-empty.
      if (dmhRequest.getParameter("unref") != null)
        addUnreferencedCheckboxCriteria();
      addProgramTypeCriteria();
    }

    if (cmpntTypeId == DmhComponentType.ID_BATCH_JOB)
      addAnalysisStatusCriteria();

    if (cmpntTypeId == DmhComponentType.ID_RUN_UNIT)
    {
      addAnalysisStatusCriteria();
      if (dmhRequest.getParameter("unref") != null)
        addUnreferencedCheckboxCriteria();
    }

    if (cmpntTypeId == DmhComponentType.ID_DATA_ELEMENT)
    {
      addProgramCriteria();
      addDataTypeCriteria();
      addPhysicalLengthCriteria();
      addLogicalLengthCriteria();
      addScaleCriteria();
    }

    if (cmpntTypeId == DmhComponentType.ID_DB2_STORED_PROCEDURE)
    {
      addDB2LanguagesCriteria();
      addDB2ExternalNameCriteria();
      addDB2SubsystemCriteria();
    }



    if (cmpntTypeId == DmhComponentType.ID_STATEMENT)
    {
      addStatementTypeCriteria();
    }

    if (cmpntTypeId == DmhComponentType.ID_DATA_STORE)
    {
      addDataStoreTypeCriteria();
    }

    if (cmpntTypeId == DmhComponentType.ID_DB2_TABLE)
    {
      addDB2TableTypeCriteria();
      addDB2SubsystemCriteria();
    }

    // Both transaction types get a region list filtered to their own region type; CICS
    // transactions also get the group list.
    if ( cmpntTypeId == DmhComponentType.ID_CICS_TRANSACTION
        || cmpntTypeId == DmhComponentType.ID_IMS_TRANSACTION )
    {
      addRegionCriteria(cmpntTypeId);
      if ( cmpntTypeId == DmhComponentType.ID_CICS_TRANSACTION )
      {
        addCICSGroupCriteria();
      }
    }

    if (cmpntTypeId == DmhComponentType.ID_DB2_COLUMN)
    {
      addDB2TablePatternCriteria();
      addDB2DataTypeCriteria();
      addLengthCriteria();
      addAllowNullsCriteria();
      addDB2SubsystemCriteria();
    }

    if (cmpntTypeId == DmhComponentType.ID_ONLINE_DATA_STORE &&
        dmhRequest.getParameter("unref") != null)
    {
      addUnreferencedCheckboxCriteria();
    }
  }

  /**
   * @return String[] [][]
   */
  public static synchronized String[][] getDataElementTypes() {
    // Built once under the class lock. The array is sized from the row count, each label is "code
    // - description", and each value is the code.
    if (deTypes == null)
    {
      DmhResultSet rs = null;
      try {
        rs = DmhDatabase.executeQuery(
            "SELECT d.data_type_cd, d.description FROM $(SCHEMA).dmh_data_type d ORDER BY d.data_type_cd");
        rs.setAutoTrim(true);
        int rows = rs.getRowCount();
        deTypes = new String[rows][2];
        int row = 0;
        while (rs.next())
        {
          String type = rs.getString("data_type_cd");
          String desc = rs.getString("description");
          deTypes[row][0] = type + " - " + desc;
          deTypes[row++][1] = type;
        }
      }finally {
        if (rs != null) rs.close();
      }
    }
    return deTypes;
  }

  /**
   * @return String[] [][]
   */
  public static String [][] getLanguages() {
    // Row order follows the key iteration order of the map returned by getLanguageCdMap.
    Map languages = DmhComponentMember.getLanguageCdMap();
    String [][] langTypes = new String[languages.size()][2];



    Iterator i = languages.keySet().iterator();

    int row = 0;
    while (i.hasNext()) {

      String languageCd = (String) i.next();
      String desc = (String) languages.get(languageCd);
      langTypes[row][0] = desc;
      langTypes[row++][1] = languageCd;
    }
    return langTypes;
  }


  /**
   * Loads the program types for use in the selection list for the Search Criteria.
   */

  public static String[][] getProgramTypes()
  {
    // Put the program type IDs into sorted order.
    final int PROGRAM_TYPE_COUNT = 6;
    // Six program types with values "1" to "6" and labels from the message keys
    // viewSearchForm_program_type_1 to viewSearchForm_program_type_6.
    String[][] items = new String[ PROGRAM_TYPE_COUNT ][2];
    for (int i = 1; i <= PROGRAM_TYPE_COUNT; i++)
    {
      items[ i - 1 ][0] = DmhMessageText.getText("viewSearchForm_program_type_" + i);
      items[ i - 1 ][1] = String.valueOf(i);
    }
    return items;
  }

  /**
   * @return String[] [][]
   */
  public static String[][] getFileTypes() {
    // The fixed entries give display labels for known member type codes. "MAINJ" is the value for
    // a main member of type JCL, and the last entry is a blank option with value " ".
    String items[][] = new String[][]{
        {
        DmhMetaComponentMember.memberTypeFromCode("MAC", ""), "MAC"},
        {DmhMetaComponentMember.memberTypeFromCode("MAP", ""), "MAP"},
        {DmhMetaComponentMember.memberTypeFromCode("MAIN", "JCL"), "MAINJ"},
        {"DBD", "DBD"},
        {DmhMetaComponentMember.memberTypeFromCode("INCL", ""), "INCL"},
        {DmhMetaComponentMember.memberTypeFromCode("PROC", ""), "PROC"},
        {DmhMetaComponentMember.memberTypeFromCode("MFS", ""), "MFS"},
        {"PSB", "PSB"}, {
        DmhMetaComponentMember.memberTypeFromCode("MAIN", ""), "MAIN"},
        {"&nbsp;", " "}

    };
    // Keyed by display text. Database codes are stored with the code as both key and value, until
    // a fixed entry with a friendlier label replaces them.
    OrderedMap map = new OrderedMap();

    // Build the rest of the filetypes from dmh_file
    String sql = "SELECT DISTINCT file_type_cd FROM $(SCHEMA).dmh_file";
    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);
      while (rs.next())
      {
        String type = rs.getString("file_type_cd");
        // Blank codes are skipped; with auto-trim on, a code of only spaces arrives as "".
        if (type.length() > 0)
        {
          map.put(type, type);
        }
      }
    }
    finally {
      if (rs != null) rs.close();
      rs = null;
    }
    // Merge some fixed items in
    for (int i = 0; i < items.length; i++) {
      // If a database code equals a fixed entry's value, its entry, keyed by the same code, is
      // removed and the fixed label is put in its place. For example, a database row "MAC" gives
      // {MAC: MAC}, which becomes {macro label: MAC}. Fixed entries are added even when the
      // database lacks them.
      if (map.values().contains(items[i][1]))
      {
        map.remove(items[i][1]);
      }
      map.put(items[i][0], items[i][1]);

    }

    // Now convert to string array
    items = new String[map.size()][2];
    int item = 0;
    Iterator i = map.keySet().iterator();
    item = 0;
    while (i.hasNext()) {
      String text = (String) i.next();
      String value = (String) map.get(text);

      items[item][0] = text;
      items[item][1] = value;
      item++;
    }

    return items;
  }

// =====================Add Criteria ===========================================

  public void addSiteCriteria()
  {
    // Site options come from dmh_site, with the name as text and site_id as value, sorted by name.
    // The preselected value is the key of the scope's site.
    StringBuffer sql = new StringBuffer();
    sql = new StringBuffer();
    sql.append("SELECT");
    sql.append("  name");
    sql.append(", site.site_id");
    sql.append(" FROM $(SCHEMA).dmh_site site");
    sql.append(" ORDER BY site.name");

    DmhComponent current = dmhRequest.getScope().getSite();
    addTextListCriteria("site", new StringBuffer().append(DmhMessageText.getText("viewSearchForm_site")).append("&nbsp;&nbsp;&nbsp;&nbsp;").toString(), sql.toString(),
                        (current == null)? null : current.getKey().toString());

  }

  public void addRegionCriteria(int cmpntTypeId)
  {
    StringBuffer sql = new StringBuffer();

    String label = "";
    String type = "";
    // CICS transactions list regions of type "C"; the only other caller, IMS transactions, lists
    // type "I". The label is the matching region type's description.
    if ( cmpntTypeId == DmhComponentType.ID_CICS_TRANSACTION )
    {
      type = "C";
      label = DmhComponentType.CICS_ONLINE_REGION.getDescription(dmhRequest);
    }
    else
    {
      type = "I" ;
      label= DmhComponentType.IMS_SUBSYSTEM.getDescription(dmhRequest);
    }

    sql = new StringBuffer();
    sql.append("SELECT");
    sql.append("  region_name");
    sql.append(", region.region_id");
    sql.append(" FROM $(SCHEMA).dmh_online_region region");
    sql.append(" WHERE region.region_type_cd = '"+type+"'");
    sql.append(" ORDER BY region.region_name");
    String current = dmhRequest.getUrlParameterString("region");
    addTextListCriteria("region", new StringBuffer().append(label).append("&nbsp;&nbsp;&nbsp;&nbsp;").toString(), sql.toString(),
                        (current == null)? null : current);

  }

  /**
   * Options show "region -> group" and are sorted by that text, with group_id as value.
   */
  public void addCICSGroupCriteria()
  {
    StringBuffer sql = new StringBuffer();
    sql = new StringBuffer();
    sql.append("SELECT");
    sql.append("  CONCAT(CONCAT(region.region_name, ' -> '),grp.name)");
    sql.append(", grp.group_id");
    sql.append(" FROM $(SCHEMA).dmh_cics_group grp");
    sql.append(" JOIN $(SCHEMA).dmh_online_region region ON region.region_id = grp.region_id");
    sql.append(" ORDER BY 1");

    String current = dmhRequest.getUrlParameterString("group");
    addTextListCriteria("group", new StringBuffer().append(DmhComponentType.CICS_GROUP.getDescription(dmhRequest)).append("&nbsp;&nbsp;&nbsp;&nbsp;").toString(), sql.toString(),
                        (current == null)? null : current);

  }

  /**
   * Options come from all application components, and the scope's current application is
   * preselected.
   */
  public void addApplicationCriteria()
  {
    DmhMetaComponent appType =
        DmhModel.makeMetaComponent(DmhComponentType.APPLICATION);
    DmhComponent[] apps = appType.getComponents(dmhRequest);
    DmhComponent current = dmhRequest.getScope().getApplication();
    addComponentListCriteria("application",
                             DmhMessageText.getText("viewSearchForm_application"),
                             apps, (current == null) ? null : current.getKey().toString());
  }

  public void addLanguageCriteria() {
    Criteria c = addTextListCriteria("lang", new StringBuffer().append(DmhMessageText.getText(
        "metaComponent_language")).append("&nbsp;&nbsp;&nbsp;").toString(),
                                     getLanguages(),
                                     dmhRequest.getParameter("lang"));
    c.setHeadingWidth(140);
  }

  /**
   * Built through getTextListCriteria directly so the order can be changed. getTextListCriteria
   * turns text ordering on, so setOrderByText(false) must follow it to keep the values in order 1
   * to 6.
   */
  public void addProgramTypeCriteria()
  {
    DmhViewSelectList list = getTextListCriteria("ptype", getProgramTypes(),
                                                 dmhRequest.getParameter("ptype"), 1, false, null);
    list.setOrderByText(false);

    String heading = DmhMessageText.getText("viewSearchForm_program_type");
    addCriteria("ptype", heading, list);
  }

  private static String[][] stmtTypePairs = null;

  /**
   * Statement types are queried once and shared by all instances through a static field that
   * nothing here refreshes.
   */
  public void addStatementTypeCriteria()
  {
    if (stmtTypePairs == null) {
      StringBuffer sql = new StringBuffer();
      sql = new StringBuffer();
      sql.append("SELECT");
      sql.append("  stmt.description");
      sql.append(", stmt.stmt_type_id");
      sql.append(" FROM $(SCHEMA).dmh_stmt_type stmt");
      sql.append(" ORDER BY stmt.description");
      stmtTypePairs = getNameValuePairs(sql.toString());
    }
    String current = dmhRequest.getUrlParameterString("stmttype");
    addTextListCriteria("stmttype", DmhComponentType.STATEMENT.getDescription(dmhRequest), stmtTypePairs,
                        (current == null) ? null : current);
  }

  public void addMemberTypeCriteria() {
    Criteria c = addTextListCriteria("mtype",
                                     new StringBuffer().append(DmhMessageText.getText("metaComponent_type"))
                                     .append("&nbsp;&nbsp;&nbsp;").toString(),
                                     getFileTypes(), dmhRequest.getParameter("mtype"));
    c.setHeadingWidth(135);
  }

  public void addAnalysisStatusCriteria() {
    String [][] items = new String[][] {
        {DmhMessageText.getText("component_statusC"), "C"},
        {DmhMessageText.getText("component_statusE"), "E"},
        {DmhMessageText.getText("component_statusI"), "I"},

    };
    Criteria c = addTextListCriteria("status", DmhMessageText.getText("metaComponent_analStatus"), items,
                                     dmhRequest.getParameter("status"));
    c.setHeadingWidth(125);
  }

  /**
   * A multi-select list eight rows tall with no All entry. getTextListCriteria splits the current
   * value on commas, so several codes can be preselected.
   */
  public void addDataTypeCriteria() {
    DmhViewSelectList list = getTextListCriteria("datatype", getDataElementTypes(),
                                                 dmhRequest.getParameters("datatype"), 8, true, null);
    list.setOrderByText(true);

    String heading = DmhMessageText.getText("viewSearchForm_datatype");
    Criteria c = addCriteria("datatype", heading, list);
    c.setHeadingWidth(260);
  }

  public void addDB2TablePatternCriteria()
  {
    addTextCriteria("db2_table", DmhComponentType.DB2_TABLE.getDescription(dmhRequest),
        dmhRequest.getParameter("db2_table"));
  }

  public void addDB2ExternalNameCriteria()
  {
    addTextCriteria("db2_ext_name", DmhMessageText.getText("componentDB2_external_name"),
        dmhRequest.getParameter("db2_ext_name"));
  }

  /**
   * DB2 column data types use the same text for label and value.
   */
  public void addDB2DataTypeCriteria() {
    String [] dataTypes = DmhMetaComponentDB2Column.getDataTypes();
    String [][] items = new String[dataTypes.length][2];
    for (int i = 0; i < dataTypes.length; i++) {
      items[i][0] = dataTypes[i];
      items[i][1] = dataTypes[i];
    }

    addTextListCriteria("db2_datatype", DmhMessageText.getText("viewSearchForm_datatype"),
                        items, dmhRequest.getParameter("db2_datatype"));

  }
  public void addDB2LanguagesCriteria()
  {
    String [] languages = DmhMetaComponentDB2StoredProcedure.getLanguages();
    String [][] items = new String[languages.length][2];

    for (int i = 0; i < languages.length; i++) {
      items[i][0] = languages[i];
      items[i][1] = languages[i];
    }

    addTextListCriteria("db2_language", DmhMessageText.getText("componentDB2_language_cd"),
                        items, dmhRequest.getParameter("db2_language"));
  }

  public void addDataStoreTypeCriteria()
  {
    DmhMetaComponentDB2StoredProcedure.getLanguages();
    // Fixed data store type codes, each used as both label and value.
    String [][] items = new String[][] {
        {"FILE", "FILE"},
        {"CICSFILE", "CICSFILE"},
        {"CICSMAP", "CICSMAP"},
        {"SQLTABLE", "SQLTABLE"},
        {"CICSTDQ", "CICSTDQ"},
        {"CICSTSQ", "CICSTSQ"},
        {"IMSSEGMT", "IMSSEGMT"},
        {"MQQUEUE", "MQQUEUE"},
        {"TERMINAL", "TERMINAL"},
    };

    addTextListCriteria("type", DmhMessageText.getText("metaComponent_type"),
                        items, dmhRequest.getParameter("type"));
  }


  public void addProgramCriteria()
  {
    // Text size 12 with maximum length -1. The width of 150 is applied to the field during
    // rendering, and the heading is given the same width.
    Criteria c = addTextCriteria("pgm", DmhComponentType.PROGRAM.getDescription(dmhRequest),
                                 dmhRequest.getParameter("pgm"), 12, -1);
    c.setWidth(150);
    c.setHeadingWidth(c.getWidth());
  }

  public void addLengthCriteria()
  {
    addComplexNumericCriteria("len", DmhMessageText.getText("componentDB2_length"),
                              dmhRequest.getParameter("len"));
  }
  public void addAllowNullsCriteria() {
    String [][] items = new String[][] {
        {DmhMessageText.getText("componentDB2_NO"), "N"},
        {DmhMessageText.getText("componentDB2_YES"), "Y"},
    };
    addTextListCriteria("nullable", DmhMessageText.getText("componentDB2_nullable"),
                        items, dmhRequest.getParameter("nullable"));
  }

  public void addDB2SubsystemCriteria() {

    // Returns a count for each subsystem name that occurs more than once. querySingleInt yields 0
    // when there is no such row, so any positive result means at least one name repeats.
    String sqlDups = "SELECT count(*) FROM $(SCHEMA).dmh_db2_subsystem GROUP BY name HAVING count(*) > 1";
    int dups = DmhDatabase.querySingleInt(sqlDups, 0);
    String sql = "SELECT DISTINCT db2sub.name, db2sub.db2_subsystem_id FROM $(SCHEMA).dmh_db2_subsystem db2sub ORDER BY 1";
    // When names repeat, each label gets " @ " and its site name so entries with the same name can
    // be told apart.
    if (dups > 0)
      sql =
            "SELECT DISTINCT db2sub.name || ' @ ' || CHAR(site.name, 200) AS name, db2sub.db2_subsystem_id" +
            " FROM $(SCHEMA).dmh_db2_subsystem db2sub, $(SCHEMA).dmh_site site" +
            " WHERE site.site_id = db2sub.site_id" +
            " ORDER BY 1";
    addTextListCriteria("db2_sub", DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest),
        sql, dmhRequest.getParameter("db2_sub"));
  }

  public void addPhysicalLengthCriteria()
  {
    // Complex numeric fields allow richer value expressions, and the tooltip in renderCriteria
    // says which kind of field is shown.
    Criteria c =
        addComplexNumericCriteria("physlen", DmhMessageText.getText("viewSearchForm_physicallength"),
                                  dmhRequest.getParameter("physlen"));
    c.setHeadingWidth(110);
  }

  public void addLogicalLengthCriteria()
  {
    Criteria c =
        addComplexNumericCriteria("loglen", DmhMessageText.getText("viewSearchForm_logicallength"),
                                  dmhRequest.getParameter("loglen"));
    c.setHeadingWidth(110);
  }

  public void addScaleCriteria()
  {
    Criteria c =
        addComplexNumericCriteria("scale", DmhMessageText.getText("viewSearchForm_scale"),
                                  dmhRequest.getParameter("scale"));
    c.setHeadingWidth(80);
  }

  public void addAnnotationTextCriteria()
  {
    addTextCriteria("annots", DmhMessageText.getText("viewSearchForm_annotations"),
                    dmhRequest.getParameter("annots"));

  }

  public void addContainerCriteria()
  {
    // Library pattern field: size 24, at most 100 characters.
    addTextCriteria("cnr", DmhComponentType.LIBRARY.getDescription(dmhRequest),
                    dmhRequest.getParameter("cnr"), 24, 100);
  }

  public void addActivityLogMessageCriteria()
  {


    // Activity-log message pattern field: size 24, at most 200 characters.
    addTextCriteria("actmsg", DmhMessageText.getText( "scanningOptions_activity_log_message"),
                    dmhRequest.getParameter("actmsg"), 24, 200);
  }

  public void addMetricCriteria()
  {
    // One option per configured metric attribute, with the description as text and the attribute
    // id as value.
    MetricsAttribute [] matrs  = MetricsConfig.getAllMetricsAttributes();
    String [][] items = new String[matrs.length][2];

    for (int i = 0; i < items.length; i++) {

      items[i][0] = matrs[i].getDescription();
      items[i][1] = ""+matrs[i].getId();

    }
    Criteria c = addTextListCriteria("metric", DmhMessageText.getText( "metaComponent_metric"),
                                     items, dmhRequest.getParameter("metric"));
    c.setHeadingWidth(150);
  }

  public void addUnreferencedCheckboxCriteria()
  {
    // The checkbox submits "1" and is checked when the request's unref value is non-empty.
    addCheckboxCriteria("unref", DmhMessageText.getText("viewSearchForm_unreferenced"),
                        dmhRequest.getParameter("unref"), "1");
  }

  public void addDB2TableTypeCriteria()
  {
    // Values are the component type ids for table and view, as text, so the selected value
    // identifies the DB2 object type.
    String [][] items = new String[][] {
        {DmhMessageText.getText("componentDB2_type_table"), String.valueOf(DmhComponentType.ID_DB2_TABLE)},
        {DmhMessageText.getText("componentDB2_type_view"), String.valueOf(DmhComponentType.ID_DB2_VIEW)},
    };
    addTextListCriteria("ttype", DmhMessageText.getText("metaComponent_type"),
                        items, dmhRequest.getParameter("ttype"));
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param inputField DmhViewField
   * @param width int
   */
  public Criteria addCriteria(String name, String heading,
                                 DmhViewField inputField, int width)
  {
    // Same as the three-argument form, but also sets the heading cell width in pixels.
    Criteria c = addCriteria(name, heading, inputField);
    c.setHeadingWidth(width);
    return c;
  }

  /**
   * Adds a new row of search criteria.
   */
  public void addNewCriteriaRow()
  {
    // The marker ends the current criteria row; renderCriteria starts a new table row after it.
    NewRow nr = new NewRow() ;
    criteria.add(nr);
  }


  /**
   * Returns the first criterion whose name matches. A null name throws NullPointerException, and
   * "" can match a NewRow marker.
   */
  public Criteria getCriteria(String name)
  {
    for (Iterator i = criteria.iterator();  i.hasNext();) {
      Criteria c = (Criteria) i.next();
      if (name.equals(c.getName()))
        return c;

    }
    return null;
  }

  /**
   * Adds a new search criteria.
   */
  public Criteria addCriteria(String name, String heading,
                              DmhViewField inputField)
  {
    Criteria c = new Criteria(name, heading, inputField);
    criteria.add(c);
    return c;
  }

  /**
   * Checkbox field that writes its own INPUT tag and label. Its checked state is fixed when it is
   * built.
   */
  class CheckBox extends DmhViewTextField
  {

    String name;
    String label;
    boolean checked = false;

    CheckBox(String name, String label, boolean checked, String value)
    {
      super(name) ;
      this.label = label;
      this.checked = checked;
      setValue(value) ;
      setCSSClass("") ;

      setId(name);
    }

    public String toString()
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<INPUT");
      buffer.append(" type=\"checkbox\"");
      if (getId() != null && getId().length() >0 ) buffer.append(" id=\"").append(getId()).append("\"");
      if (getName() != null && getName().length() >0) buffer.append(" name=\"").append(getName()).append("\"");
      // An empty or missing value falls back to value="1".
      if (getValue() != null && getValue().length() > 0) buffer.append(" value=\"").append(getValue()).append("\"");
      else buffer.append(" value=\"1\"");
      if (checked) buffer.append(" CHECKED");
      buffer.append("/>");

      // The label is written only when non-empty and is tied to the checkbox by id.
      if (label !=null && label.length() > 0)
      {
        buffer.append("<label for=\"").append(getId()).append("\">").append(label).append("</label>");
      }
      return buffer.toString();
    }
  }

  /**
   * @param name String
   * @param heading String
   * @param currentValue String
   * @param value String
   * @return Criteria
   */
  public Criteria addCheckboxCriteria(String name, String heading,
                                      String currentValue, String value)
  {
    // Checked exactly when the current value is non-empty; for example unref=1 checks it and a
    // missing unref leaves it clear.
    if (currentValue == null)
      currentValue = "";
    boolean checked = (currentValue.length() > 0);
    CheckBox cb = new CheckBox(name, heading, checked, value);
    // The heading becomes the checkbox's own label, and the criteria heading is left empty so the
    // heading row shows a blank cell.
    return addCriteria(name, "", cb);
  }

  /**
   * @param name String
   * @param heading String
   * @param currentValue String
   * @return Criteria
   */
  public Criteria addNumericCriteria(String name, String heading,
                                     String currentValue)
  {
    return addNumericCriteria(name, heading, currentValue, false);
  }

  /**
   * @param name String
   * @param heading String
   * @param currentValue String
   * @param isAllowComplex boolean
   * @return Criteria
   */
  protected Criteria addNumericCriteria(String name, String heading,
                                     String currentValue, boolean isAllowComplex)
  {
    // A missing value renders as an empty numeric field.
    if (currentValue == null)
      currentValue = "";
    DmhViewNumericField numField = new DmhViewNumericField(name, currentValue);
    numField.setAllowComplexValues(isAllowComplex);
    return addCriteria(name, heading, numField);
  }

  /**
   * @param name String
   * @param heading String
   * @param currentValue String
   * @return Criteria
   */
  public Criteria addComplexNumericCriteria(String name, String heading,
                                     String currentValue)
  {
    return addNumericCriteria(name, heading, currentValue, true);
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param currentValue String
   * @param size int
   * @param maxLength int
   * @return Criteria
   */
  public Criteria addTextCriteria(String name, String heading,
                                  String currentValue, int size,
                                  int maxLength)
  {
    if (currentValue == null) currentValue = "";
    DmhViewTextField textField =
        new DmhViewTextField(name, currentValue);
    textField.setSize(size);
    textField.setMaximumLength(maxLength);
    return addCriteria(name, heading, textField);
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param currentValue String
   * @return Criteria
   */
  public Criteria addTextCriteria(String name, String heading,
                                  String currentValue)
  {
    // Default text field: size 24, at most 42 characters.
    return addTextCriteria(name, heading, currentValue, 24, 42);
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param sql String
   * @param currentValue String
   * @return Criteria
   */
  public Criteria addTextListCriteria(String name, String heading,
                                      String sql, String currentValue)
  {
    return addTextListCriteria(name, heading, sql, currentValue, null);
  }

  /**
   *
   * @param sql String
   * @return String[] [][]
   */
  public static String[][] getNameValuePairs(String sql) {
    // Column 1 becomes the display text and column 2 the value. Rows are sized from the row count,
    // and the result set is closed even when the query or a read throws.
    String items[][] = null;
    DmhResultSet rs = null;
    try {
      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);
      int rows = rs.getRowCount();
      items = new String[rows][2];
      int row = 0;
      while (rs.next())
      {
        items[row][0] = rs.getString(1);

        items[row++][1] = rs.getString(2);
      }


      return items;
    }
    finally {
      if (rs != null) rs.close();
    }
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param sql String
   * @param currentValue String
   * @param onChange String
   * @return Criteria
   */
  public Criteria addTextListCriteria(String name, String heading,
                                      String sql, String currentValue,
                                      String onChange)
  {

    // Runs the query each time it is called; only the statement and data-element type lists are
    // cached by their callers.
    String items[][] = getNameValuePairs(sql);
    return addTextListCriteria(name, heading, items, currentValue, onChange);
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param items String[] [][]
   * @param currentValue String
   * @return Criteria
   */
  public Criteria addTextListCriteria(String name, String heading,
                                      String [][] items, String currentValue)
  {
    return addTextListCriteria(name, heading, items, currentValue,  null);
  }

  /**
   *
   * @param items String[] [][]
   * @param currentValue String
   * @param size int
   * @param isMultipleSelect boolean
   * @return DmhViewSelectList
   */
  public DmhViewSelectList getTextListCriteria(String name, String [][] items, String currentValue, int size, boolean isMultipleSelect, String onChange) {
    // A missing or empty value becomes "0", which selects the All entry on single-select lists.
    if (currentValue == null || currentValue.length() == 0)
      currentValue = "0";

    DmhViewSelectList selectList = new DmhViewSelectList();
    selectList.setCSSClass("picklist");
    selectList.setSize(size);
    selectList.setMultipleSelect(isMultipleSelect);

    // Only single-select lists get the All entry. Its value "0" is what clearFields sets and what
    // anyFieldsSet treats as unset.
    if (!isMultipleSelect)
      selectList.addTextAndValue(
          new StringBuffer().append(DmhMessageText.getText("viewSearchForm_all")).append(
              "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").toString(), "0");

    for (int i = 0; i < items.length; i++) {

      String text = items[i][0];
      String value = items[i][1];
      selectList.addTextAndValue(text, value);
    }
    if (isMultipleSelect)
    {
      // A multi-select value such as "C,X" preselects both C and X.
      String[] currentValues = StringUtils.split(currentValue, ',');
      for (int valueIndex = 0; currentValues != null && valueIndex < currentValues.length;
           ++valueIndex)
      {
        selectList.addSelectedValue(currentValues[valueIndex]);
      }
    }
    else
      selectList.setSelectedValue(currentValue);
    selectList.setName(name);
    // Text ordering is always turned on here. Callers that need another order must change it after
    // this returns, as addProgramTypeCriteria does.
    selectList.setOrderByText(true);

    if(onChange != null && onChange.length() > 0) {
      selectList.setOnChange(onChange);
    }
    return selectList;
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param items String[] [][]
   * @param currentValue String
   * @param onChange String
   * @return Criteria
   */
  public Criteria addTextListCriteria(String name, String heading,
                                      String [][] items, String currentValue, String onChange)
  {
    // Single-select list, one row tall.
    return addCriteria(name, heading,
                       getTextListCriteria(name, items, currentValue, 1, false, onChange));
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param components DmhComponent[]
   * @param currentValue String
   * @return Criteria
   */
  public Criteria addComponentListCriteria(String name, String heading,
                                           DmhComponent[] components,
                                           String currentValue)
  {
    return addComponentListCriteria(name, heading, components, currentValue, null);
  }

  /**
   *
   * @param name String
   * @param heading String
   * @param components DmhComponent[]
   * @param currentValue String
   * @return Criteria
   */
  public Criteria addComponentListCriteria(String name, String heading,
                                           DmhComponent[] components,
                                           String currentValue, String onChange)
  {
    // Components become {name, key} rows, and the current value is matched against the keys.
    String[][] textAndValues = getComponentNameAndKey(components);
    return addTextListCriteria(name, heading, textAndValues, currentValue, onChange);
  }

  private void addSpecialCriteriaFirst()
  {
    // The original list is put back after the new entries, so site, application and annotation
    // criteria come first in the rendered panel.
    List saveCriteria = criteria;

    criteria = new ArrayList();
    if (showSiteCriteria)
      addSiteCriteria();

    if (showApplicationCriteria)
      addApplicationCriteria();

    if (showAnnotationTextCriteria)
      addAnnotationTextCriteria();

    criteria.addAll(saveCriteria);
  }

  /**
   * Draws the criteria headings and input fields. Each row of criteria is
   * drawn in its own table, headings first and then the fields.
   *
   * @param out
   */
  protected void renderCriteria(PrintWriter out)
  {
    // Two iterators walk the same list. iHeading goes through one row writing label cells, then
    // iControl goes through the same entries writing their fields. Both stop at the same NewRow
    // marker, which keeps headings and fields in the same columns.
    Iterator iHeading = criteria.iterator();
    Iterator iControl = criteria.iterator();
    out.println("<tr valign=\"top\">");
    out.println("<td rowspan=\"5\" width=\"5\">&nbsp;</td>");
    out.println(
        "<td><table cellspacing=\"0\" cellpadding=\"3\" border=\"0\" width=\"100%\"><tr>");

    /*
     * This block draws the headings of one row of criteria.
     */
    while (iHeading.hasNext())
    {
      // Counts the criteria in the current row; the count drives the spacer cell and auto-sizing
      // below.
      int criteriaCount = 0;
      while (iHeading.hasNext())
      {
        Criteria c = (Criteria) iHeading.next();
        if (c.isNewRow()) break; // continues rest of logic below
        criteriaCount++;
        String heading = c.getHeading().trim();

        // Ids are fixed during the heading pass, so the label's for attribute and the field
        // written later carry the same id.
        String id = getIdForInput(c.getField().getId());
        c.getField().setId(id);

        heading = DmhString.replace(heading, " ", "&nbsp;");

        // A criterion width of -1 leaves the field's own width unchanged.
        if (c.getWidth() != -1) {
          c.getField().setWidth(c.getWidth());
        }
        if (c.getField() instanceof DmhViewSelectList)
        {
          DmhViewSelectList sl = (DmhViewSelectList) c.getField();
          // Multi-select lists get a heading with a tooltip plus select-all and clear links, laid
          // out in a small nested table.
          if (sl.isMultipleSelect())
          {
            String buttons = sl.getSelectAllLink().toString();
            DmhHTMLLink deselect = sl.getDeselectAllLink();
            deselect.setLinkText(DmhMessageText.getText( "component_Clear"));
            buttons = buttons + "&nbsp;" + deselect.toString();
            DmhToolTip tooltip = new DmhToolTip(DmhMessageText.getText("component_multiselect_list_tip"));
            tooltip.setShowAbove(true);
            heading = "<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">" +
                      "<tr valign=\"top\"><td nowrap>" +
                      heading +
                      "&nbsp;" + tooltip + "</td>" +
                      "<td width=\"100%\">&nbsp;</td>" +
                      "<td nowrap>" +
                      buttons +
                      "</td>" +
                      "</tr></table>";
          }
        }
        else if (c.getField() instanceof DmhViewNumericField)
        {
          DmhViewNumericField numField = (DmhViewNumericField) c.getField();
          String tip = numField.isAllowComplexValues() ?
                       "component_tooltip_numeric_complex" :
                       "component_tooltip_numeric_simple";
          DmhToolTip tooltip = new DmhToolTip(DmhMessageText.getText(tip), "components/icons/NumValue.gif");
          tooltip.setShowAbove(true);
          heading = heading + "&nbsp;" + tooltip;
        }
        else if (c.getField() instanceof DmhViewTextField)
        {
          DmhToolTip tooltip = new DmhToolTip(DmhMessageText.getText("component_tooltip_text"), "components/icons/TextValue.gif");
          tooltip.setShowAbove(true);
          heading = heading + "&nbsp;" + tooltip;
        }
        out.print("<td nowrap");
        out.print(isAttachedToTable() ? "" : " class=\"search_label_td\"");
        // A heading width of 0 or less writes no width attribute.
        out.print(c.getHeadingWidth() <= 0 ?
                  "" : " width=\"" + c.getHeadingWidth() + "\"");
        out.print(">");

        out.print("<label for=\"");
        out.print(id);
        out.print("\">");
        out.print(heading);
        out.print("</label>");
        out.println("</td>");
      } // end of LOOP ...
      // Rows with three or fewer criteria get a wide spacer cell spanning the heading and field
      // rows, so the few columns do not stretch across the panel.
      if (criteriaCount <= 3)
      {
        out.println("<td rowspan=\"2\" width=\"40%\">&nbsp;</td>");
      }
      out.println("</tr>");

      /*
       * This block draws the input fields of the same row.
       */
      out.println("<tr valign=\"top\">");
      while (iControl.hasNext())
      {
        Criteria c = (Criteria) iControl.next();
        if (c.isNewRow()) break; // continue outer loop, closing table first

        out.print("<td>");
        DmhViewField field = c.getField();
        // In rows of fewer than three criteria this replaces any width set in the heading pass,
        // such as the 150 set for the program field.
        if (criteriaCount < 3) // With fewer than 3 search fields, let the fields size themselves.
          field.setWidthAuto();

        out.print(field);
        out.println("</td>");
      } // end of LOOP ...
      // If more criteria remain, the current row's table is closed and a new one opened for the
      // next row.
      if (iHeading.hasNext())
      {
        out.println("</tr></table></td></tr>");
        out.println("<tr valign=\"top\">");
        out.println(
            "<td><table cellspacing=\"0\" cellpadding=\"3\" border=\"0\" width=\"100%\"><tr>");
      }
    }
    // Closes the last row's table and the outer row opened at the top.
    out.println("</tr></table></td>");
    out.println("</tr>");
  }

  /**
   * One search input. Its name is the request parameter and the key removed from the hidden
   * fields, its heading becomes the label, and a width of -1 means not set.
   */
  class Criteria
  {
    String name;
    String heading;
    DmhViewField inputField;
    int headingWidth = -1;
    int width = -1;

    Criteria()
    {
    }

    Criteria(String name, String heading, DmhViewField inputField)
    {
      this.name = name;
      this.heading = heading;
      this.inputField = inputField;
    }

    Criteria(String name, String heading, DmhViewField inputField, int headingWidth)
    {
      this(name, heading, inputField);
      setHeadingWidth(headingWidth);
    }

    String getName()
    {
      return name;
    }

    String getHeading()
    {
      return heading;
    }

    DmhViewField getField()
    {
      return inputField;
    }

    int getHeadingWidth()
    {
      return headingWidth;
    }

    void setHeadingWidth(int headingWidth)
    {
      this.headingWidth = headingWidth;
    }

    int getWidth()
    {
      return width;
    }

    void setWidth(int width)
    {
      this.width = width;
    }

    /**
     * NewRow entries are told apart from real criteria by type alone.
     */
    boolean isNewRow()
    {
      return this instanceof NewRow;
    }

  }

  class NewRow extends Criteria
  {
    /**
     * No field. renderCriteria stops at the marker before it would read the field.
     */
    NewRow() {
      super("", "", null);
    }
  }

  public boolean isAttachedToTable() {
    return attachedToTable;
  }

  public void setAttachedToTable(boolean b) {
    this.attachedToTable = b;
  }

  public boolean isShowTopBorder() {
    return isShowTopBorder;
  }

  public void setShowTopBorder(boolean b) {
    this.isShowTopBorder = b;
  }
}
