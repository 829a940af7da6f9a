/*
 * Collects and checks the library container fields of an inventory wizard, keeping every value in
 * page properties. renderPage reads the container template rows for the selected resource manager
 * and writes a label and type property for each field. It then draws an input per field, followed
 * by the member filter, timestamp filter and directory choice, and stores fieldCount and
 * prevResMgr. validate later reads those same properties, normalizes fld1 and MF according to the
 * resource manager type, applies that type's character, length and date rules, and passes any
 * error to setErrorMessage. Rendering must run before validation because the template properties
 * are written only by renderPage. The resource manager type and the CM subsystem and application
 * lists are cached in fields for the life of the page instance.
 */
package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.uiview.DmhToolTip;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewCheckbox;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.util.DmhCSVTokenizer;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMVSConfig;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRemoteRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Displays and validates User input for an object library container.
 */
class DmhContainerPage extends DmhInventoryWizardPage {
    static final String copyright =
        "Licensed Material - Property of IBM\n" +
        "5655-D92\n" +
        "(C) Copyright IBM Corp. 2000, 2001\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    /** Page id. */
    public static final String ID = "cnr";

    /**
     * Value of the tssel radio button meaning no timestamp restriction; it is also the default
     * when tssel is missing.
     */
    static final int CONTAINER_TS_ALL = 1;
    /**
     * Value of the tssel radio button meaning only members newer than the TS date; only this value
     * makes getTimestampFilter return TS.
     */
    static final int CONTAINER_TS_SOME = 2;

    /**
     * Sets the page size, then writes scanDirs back through setScanDirs so the property always
     * holds "1" or "0". Logging is turned on if the wizard or DmhLog has it enabled.
     */
    DmhContainerPage(DmhWizard wizard) {
        super(wizard);
        setPageSize(450, 410);
        // Normalizes the stored flag: a missing or unexpected scanDirs value reads as false and is
        // stored as "0".
        setScanDirs(isScanDirs());
        logging = logging || getWizard().logging || DmhLog.isEnabled;
    }

	/**
	 * Registers the names of the properties kept by this page.
	 */
    public void addPropertyNames(Set propertyNames) {
        propertyNames.add("fld0"); // Id of stored first container, else 0
        propertyNames.add("fieldCount");

        propertyNames.add("fld1");
        propertyNames.add("fld2");
        propertyNames.add("fld3");
        propertyNames.add("fld4");
        propertyNames.add("fld5");

        propertyNames.add("lfld1");
        propertyNames.add("lfld2");
        propertyNames.add("lfld3");
        propertyNames.add("lfld4");
        propertyNames.add("lfld5");

        propertyNames.add("tfld1");
        propertyNames.add("tfld2");
        propertyNames.add("tfld3");
        propertyNames.add("tfld4");
        propertyNames.add("tfld5");

        propertyNames.add("MF"); // Member filter
        propertyNames.add("tssel"); // Timestamp selection
        propertyNames.add("TS"); // Timestamp

        propertyNames.add("prevResMgr");

        propertyNames.add("scanDirs");
    }

    /**
     * Returns the offset of the first character NOT valid
     * in this input string, or -1 if all characters are valid.
     */
    protected int allCharsIn(String input, String validChars)
    {
        int len = input.length();
        for (int i = 0; i < len; i++)
        {
            char c = input.charAt(i);
            if (validChars.indexOf(c) == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Set from the wizard or DmhLog in the constructor. When true, the allow* checks and the CM
     * list loaders write trace lines.
     */
    private boolean logging = false; 

    /**
     * Returns true if the user is allowed to select a first container; otherwise false.
     */
    protected boolean allowFirstContainerSelection() {
        boolean result = false;
        String type = getResourceManagerType();
        if (!type.equals("PDS") && !type.equals("NTFS") && !type.equals("PAN")) {
            result = true;
        }
        if (logging) DmhLog.write("allowFirstContainerSelection? type=" + type + " result=" + result);
        return result;
    }

	/**
	 * Returns true if the resource manager type supports a member filter; otherwise false.
	 */
	public boolean allowMemberFilter() {
		boolean result = false;
		String type = getResourceManagerType();
		if (type.equals("PDS") || type.equals("NTFS")
		 || type.equals("PAN") || type.equals("ENV")) {
			result = true;
		}
		if (logging) DmhLog.write("allowMemberFilter? type=" + type + " result=" + result);
		return result;
	}

	/**
	 * Returns true if the resource manager type supports directory choice; otherwise false.
	 */
	public boolean allowDirectoryChoice() {
		boolean result = false;
		String type = getResourceManagerType();
		if (type.equals("NTFS")) {
			result = true;
		}
		if (logging) DmhLog.write("allowDirectoryChoice? type=" + type + " result=" + result);
		return result;
	}

	/**
	 * Returns true if timestamp filtering is supported; otherwise false.
	 */
    protected boolean allowTimestampFilter() {
        int fieldCount = getPropertyInt("fieldCount", 0);
        return (fieldCount > 1);
    }

    /**
     * Per-page cache of CM applications, mapping each application name to "name - description". It
     * stays null until a load for a non-empty subsystem runs. Once it is non-null it is never
     * reloaded on this page instance.
     */
    private OrderedMap cmApplications = null;

    /**
     * Retrieves a list of ChangeMan applications for the
     * currently-selected subsystem, caching it in the session.
     * <p>
     * Returns null if no subsystem is selected.  If the remote
     * request fails, an error message is set in this page.
     * <p>
     * This is accomplished by calling method getChangeManInfo() in
     * the remote controller.
     */
    protected OrderedMap getChangeManApplications() {
        // get applications for subsystem selected in subsystem list
        if (getResourceManagerType().equals("CM")
        && cmApplications == null) {
            if (logging) DmhLog.writeAlways("getChangeManApplications() called");
            WsaaMessage msg = null;
            // fld1 holds the selected subsystem. getChangeManSernets fills it in when it was empty
            // or unknown.
            String sernet = getProperty("fld1");
            if (sernet.length() == 0) {
                // Returning before the cache is assigned leaves cmApplications null, so a later
                // call with a subsystem set tries again.
                return null;
            }
            // check session to see if list of applications
            // for this selected subsystem was already retrieved.
            final String CHANGEMAN_APPS_FOR_SERNET =
                getClass().getName() + ".apps." + sernet;
            cmApplications = (OrderedMap)
                getRequest().getSession().getAttribute(CHANGEMAN_APPS_FOR_SERNET);
            if (cmApplications == null) {
                cmApplications = new OrderedMap();
                // Get the interface to use for this call
                String protocol = DmhMVSConfig.get("Common.ChangeMan.interface", null);
                if (protocol == null || protocol.length() == 0) {
                    protocol = "RPC";
                }
                DmhRemoteRequest request = new DmhRemoteRequest();
                request.setRemoteRequest("getChangeManInfo");
                // For example, protocol RPC and subsystem ABC send the parms "N FUL-LIST RPC ABC".
                request.addQueryItem("parms",
                    "N FUL-LIST " + protocol + " " + sernet);
                // A null message means the request succeeded and its document can be read.
                // Otherwise the message is shown as the page error.
                msg = request.getResponseMessage();
                if (msg == null) {
                    Document doc = request.getDocument();
                    NodeList results = doc.getElementsByTagName("result");
                    // A result element is kept only when it has both a non-empty applName and a
                    // non-empty applDesc. Any other element is skipped without an error.
                    for (int i = 0; i < results.getLength(); i++) {
                        Element e = (Element) results.item(i);
                        String applName = null;
                        String applDesc = null;

                        NodeList nl = e.getElementsByTagName("applName");
                        if (nl != null & nl.getLength() > 0) {
                            applName = ((Element) nl.item(0)).getFirstChild().getNodeValue();
                        }

                        nl = e.getElementsByTagName("applDesc");
                        if (nl != null & nl.getLength() > 0) {
                            applDesc = ((Element) nl.item(0)).getFirstChild().getNodeValue();
                        }

                        if (applName != null
                        && applName.length() > 0
                        && applDesc != null
                        && applDesc.length() > 0) {
                            // For example, applName PAY with applDesc Payroll is stored under key
                            // PAY with the display text "PAY - Payroll".
                            cmApplications.put(applName, applName + " - " + applDesc);
                        }
                    }
                    // Only a non-empty list goes into the session, so an empty answer is requested
                    // again by the next page instance. This instance keeps the empty map and does
                    // not retry.
                    if (cmApplications.size() > 0) {
                        getRequest().getSession()
                            .setAttribute(CHANGEMAN_APPS_FOR_SERNET, cmApplications);
                    }
                }
                else {
                    setErrorMessage(msg);
                }
            }
            if (logging) DmhLog.writeAlways("getChangeManApplications() done.  size=" + cmApplications.size());
        }
        return cmApplications;
    }

    /**
     * Per-page cache of CM subsystem names, each mapped to itself. It is null until first loaded
     * and remains null for non-CM types.
     */
    private OrderedMap sernets = null;
    /**
     * Loads the CM subsystems once per page instance. These are the top-level application rows
     * created by the CM tool id, ordered by short_name. The method also makes sure fld1 names one
     * of them. It returns null for other resource manager types.
     */
    protected OrderedMap getChangeManSernets() {
        if (logging) {
            DmhLog.writeAlways("getChangeManSernets called.  resmgr=" + getResourceManagerType() + " sernets=" + sernets);
        }
        if (getResourceManagerType().equals("CM") && sernets == null) {
            if (logging) DmhLog.writeAlways("getChangeManSernets() called");
            sernets = new OrderedMap();

            // Get the list of subsystem information.
            final String sql =
                "SELECT short_name FROM $(SCHEMA).dmh_application "
              + "WHERE parent_appl_id = 0 AND create_tool_id = ? "
              + "ORDER BY short_name";

            DmhResultSet rs = null;
            try {            
                // The tool id is bound as the single query parameter, so only rows created by that
                // tool are returned.
                rs = DmhDatabase.executeReusableQuery(sql, new Object[] {
                    new Integer(DmhModel.CHANGEMAN_TOOL_ID),
                });
                // Auto-trim strips padding from short_name, so the names match the trimmed value
                // kept in fld1.
                rs.setAutoTrim(true);
                while (rs.next()) {
                    String sernet = rs.getString("short_name");
                    sernets.put(sernet, sernet);
                }
            }
            finally {
                // The result set is closed in finally, so it is released even when reading a row
                // throws.
                if (rs != null) rs.close();
            }

            String sernet = getProperty("fld1");
            // For example, with subsystems A and B and fld1 set to XYZ, fld1 becomes A. When no
            // subsystems exist, fld1 is left unchanged.
            if ((sernet.length() == 0 || !sernets.keySet().contains(sernet)) && sernets.size() > 0) {
                // No valid subsystem is set.
                // Set the first one in the list as the selected subsystem.
                sernet = (String) sernets.keyList().get(0);
                setProperty("fld1", sernet);
                if (logging) DmhLog.writeAlways("setting fld1 to " + sernet + " page=" + hashCode());
            }

            if (logging) {
                DmhLog.writeAlways("sernets.size=" + sernets.size());
            }
        }

        if (logging) DmhLog.writeAlways("fld1=" + getProperty("fld1") + " page=" + this.hashCode());
        if (logging) DmhLog.writeAlways("getChangeManSernets done.");

        return sernets;
    }


    /**
     * Gets the value of a container name from the database.
     */
    protected String getContainerName(int containerId) {
    	final String sql = "SELECT container_name FROM $(SCHEMA).dmh_container WHERE container_id = ?";
        String name = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[] {
            new Integer(containerId),
        }, null);
        return name;
    }

    /**
     * Builds an HTML table with one row per template field, from 1 to fieldCount, showing the
     * field's label, a separator and its escaped value. For CM, rows 1 and 2 get fixed subsystem
     * and application labels. Row 2 shows the application description in place of its name, and an
     * application missing from the loaded list throws IllegalStateException.
     */
    String getContainersString() {
        int fieldCount = getPropertyInt("fieldCount", 0);
        StringBuffer container = new StringBuffer();
        container.append("<table cellspacing=\"0\">\n");
        String separator = "-";
        if (getResourceManagerType().equals("CM")) {
            separator = "&nbsp;";
        }
        for (int i = 1; i <= fieldCount; i++) {
      	    String fld = getProperty("fld" + i);
            String type = getProperty("tfld" + i);
            if (getResourceManagerType().equals("CM")) {
                if (i == 1) {
                    // For CM, the first field always holds the subsystem, so its label comes from
                    // message text and not from tfld1.
                    type = DmhMessageText.getText("inventoryBean_lib_subsystem_id");
                }
                else if (i == 2) {
                    type = DmhMessageText.getText("inventoryBean_lib_application_id");
                    String desc = (String) getChangeManApplications().get(fld);
                    if (desc == null) {
                        throw new IllegalStateException("ChangeMan application [" + fld + "] was not found.  The database refers to a ChangeMan application whose name cannot be found.");
                    }
                    // For example, fld2 PAY is displayed as "PAY - Payroll".
                    fld = desc;
                }
            }
		    container.append("<tr>");
		    container.append("<td class=\"wiz_input_text\">").append(type).append("</td>");
		    container.append("<td class=\"wiz_input_text\">").append(separator).append("</td>");
		    container.append("<td class=\"wiz_input_text\">").append(DmhView.toXMLSafeString(fld)).append("</td>");
		    container.append("</tr>\n");
        }
        container.append("</table>\n");

        return container.toString();
    }

    /**
     * Returns the number of containers existing for
     * the first container found in the template.
     */
    protected int getFirstContainerCount() {
		String cnrType = getProperty("tfld1");
		final String sql = "SELECT count(*) FROM $(SCHEMA).dmh_container WHERE container_type_cd = ?";
    	int count = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[] {
		    cnrType
		});
        return count;
    }

    /**
     * Returns a list of containers available for
     * the first container found in the template.
     */
    protected OrderedMap getFirstContainers() {
    	OrderedMap result = new OrderedMap();
		String cnrType = getProperty("tfld1");
    	final String sql = "SELECT container_id, container_name FROM $(SCHEMA).dmh_container WHERE container_type_cd = ?";
    	DmhResultSet rs = null;
        try {
	    	rs = DmhDatabase.executeReusableQuery(sql, cnrType);
			while (rs.next()) {
			    int id = rs.getInt("container_id");
			    String name = rs.getString("container_name");
			    result.put(new Integer(id), name);
	        }
        }
        finally {
            if (rs != null) rs.close();
        }
        return result;
    }

    /**
     * Returns "cnr", the id used when other pages navigate to this one.
     */
    public String getID() {
        return ID;
    }

	/**
	 * The CM type swaps the base instructions for its own application subtitle.
	 */
	public String getInstructions() {
		String text = super.getInstructions();
		if (getResourceManagerType().equals("CM")) {
		    text = DmhMessageText.getText("inventoryBean_subtitle_cmapp");
		}
		return text;
	}

	/**
	 * Returns the textual member filter, or NULL if no member filter is supported.
	 */
    protected String getMemberFilter() {
        String result = null;
        if (allowMemberFilter()) {
	        result = getProperty("MF");
	        if (result.length() == 0) {
	        	result = "*";
	        }
        }
        return result;
    }

    /**
     * Rewrites MF as space-separated filters. Line breaks become spaces, and the text is split on
     * commas and spaces. A token holding a space or comma but no double quote is wrapped in double
     * quotes. Empty tokens are dropped, and so are bare "*" tokens when removeAsterisk is set. For
     * example, "ABC*,\nDEF" becomes "ABC* DEF". An empty MF first reads as "*", so it is stored as
     * "*", or as "" when removeAsterisk is true.
     */
    protected void fixMemberFilter(boolean removeAsterisk) {
        if (allowMemberFilter()) {
	        String result = getMemberFilter();
	        // Remove end of lines
	        result = DmhString.replace(result, "\n", " ");
	        result = DmhString.replace(result, "\r", " ");
	        // Split into single filters
			DmhCSVTokenizer tokens = new DmhCSVTokenizer(result, DmhCSVTokenizer.COMMAS_AND_SPACES);
			Iterator i = tokens.getTokens().iterator();
			List mfTokens = new ArrayList();
			while (i.hasNext()) {
                String singleMF = (String) i.next();
                // If the member filter does not already contain a quote,
                // and if the member filter consists of more than one word or contains a comma,
                // surround the member filter with quotes.
                if (singleMF.indexOf('"') < 0) {
	                if (singleMF.indexOf(' ') >= 0 || singleMF.indexOf(',') >= 0) {
	                	List thisSingleMF = new ArrayList();
	                	thisSingleMF.add(singleMF);
	                    // The list has a single element, so quoteAndJoin only wraps that one
	                    // filter in double quotes.
	                    singleMF = StringUtils.quoteAndJoin(thisSingleMF.iterator(), '"', "");
	                }
                }
                // Add the member filter to the tokens.
                // Do not add empty member filters, nor 'pure' asterisk
                // member filters when removeAsterisk is set.
                if (singleMF.length() > 0
                && !(removeAsterisk && singleMF.equals("*"))) {
	                mfTokens.add(singleMF);
                }
			}
            // Join the tokens
            result = StringUtils.join(mfTokens.iterator(), " ");
            // Set the result
            setProperty("MF", result);
        }
    }

    /**
     * Cached type code such as CM, PDS, PAN, NTFS or ENV. Once it is non-empty it is not
     * recomputed, even if resmgr later changes on this instance.
     */
    String resourceMgrType = null;

	/**
	 * Returns the resource manager type for the selected resource manager.
	 */
    protected String getResourceManagerType() {
		if (resourceMgrType == null || resourceMgrType.length() == 0) {
	        // A missing resmgr property is looked up as id 0.
	        int selectedId = getPropertyInt("resmgr", 0);
	        resourceMgrType = getResourceManagerType(selectedId);
		}
		return resourceMgrType;
    }

    /**
     * Returns the raw TS text only when the timestamp filter is allowed and tssel equals
     * CONTAINER_TS_SOME. Otherwise it returns null. After validate, TS holds the reformatted
     * yyyy-MM-dd date.
     */
    protected String getTimestampFilter() {
        String result = null;
        if (allowTimestampFilter()) {
	        int tssel = getPropertyInt("tssel", 0);
	        if (tssel == CONTAINER_TS_SOME) {
	        	result = getProperty("TS");
	        }
        }
    	return result;
    }

	/**
	 * The CM type swaps the base title for its application title text.
	 */
	public String getTitle() {
		String text = super.getTitle();
		if (getResourceManagerType().equals("CM")) {
		    text = DmhMessageText.getText("inventoryBean_title_cmapp");
		}
		return text;
	}

	/**
	 * Returns the onKeyPress attribute for a text field.  Unless the resource manager
	 * type is NTFS, the handler converts typed keys to uppercase.
	 */
    protected String getUpperCaseJavaScript() {
    	StringBuffer upperCase = new StringBuffer();
    	if (!getResourceManagerType().equals("NTFS")) {
    		upperCase.append(" result = keyToUpperCase(this, event);");
    	}
    	// The prefix is inserted after the optional middle part, so the attribute opens correctly
    	// in both cases.
    	upperCase.insert(0, " onKeyPress=\"var result=true;");
    	upperCase.append(" return result;\"");
        return upperCase.toString();
    }

	/**
	 * Only the stored value 1 counts as checked. A missing or any other value gives false.
	 */
	boolean isScanDirs() {
        return (getPropertyInt("scanDirs", 0) == 1);
	}

    /**
     * getChangeManSernets returns null for non-CM types, so both branches are skipped for them.
     * For CM, an empty subsystem list sets the dmh5155i message. Otherwise applications are loaded
     * after the subsystems, because the subsystem load may first set fld1, which the application
     * load reads.
     */
    public void initialize() {
        super.initialize();
        OrderedMap sernets = getChangeManSernets();
        if (sernets != null && sernets.size() == 0) {
            setErrorMessage(MsgMgr.dmh5155i());
        }
        else if (getChangeManSernets() != null) {
            getChangeManApplications();
        }
    }

    /**
     * Draws a CM field as a select list named after the field. Row 1 lists subsystems and row 2
     * lists applications for the selected subsystem. Any later row gets an empty list. In a
     * requeue wizard the list is disabled.
     */
    private void renderChangeManFields(PrintWriter out, int i, String fieldName, String fieldValue) {
        OrderedMap containers = null;

        out.println(" <tr>");
        out.println("  <td>");
        DmhViewSelectList list = new DmhViewSelectList(fieldName);
        list.setId(list.getName());
        list.setOrderByText(true);
        if (getWizard().getWizardType().equals("requeue")) {
        	list.setDisabled(true);
        }

        if (i == 1) {
            // On change, the script writes the value rendered with the page into S_fld1, sets
            // direction to SAME and submits the form, so the page is rebuilt with the new
            // subsystem.
            list.setOnChange("document.forms[0].S_fld1.value='" + fieldValue + "'; document.forms[0].direction.value='SAME'; submitWindow(window);");
            containers = getChangeManSernets();
        }

        if (i == 2) {
            containers = getChangeManApplications();
            if (containers == null || containers.size() == 0) {
                // With no applications to offer, the stored application is cleared so a stale name
                // is not kept.
                setProperty("fld2", "");
            }
        }
        if (containers != null) {
            list.add(containers);
        }
        list.setSelectedValue(fieldValue);
        out.println(list.toString());
        out.println("  </td>");
        out.println(" </tr>");
    }

    /**
     * Renders the first container field as a select list of available containers.  If there are
     * no containers available then this method does nothing.
     */
    protected void renderFirstContainerList(PrintWriter out, String current) {
        int cnrCount = getFirstContainerCount();
        if (allowFirstContainerSelection() && cnrCount > 0) {
	        OrderedMap containers = getFirstContainers();

	        // Initialize the list if not initialized
	        int prev = getPropertyInt("fld0", 0);
	        // Auto-selects only when nothing has been chosen or typed. This happens only when
	        // exactly one container exists, whose id is then stored in fld0. With several
	        // containers, option 0 stays selected.
	        if (prev == 0
	        && (current == null || current.length() == 0)) {
	            Integer id = null;
	        	if (cnrCount == 1) {
		            id = (Integer) containers.keyList().get(0);
	                prev = id.intValue();
	                setProperty("fld0", String.valueOf(prev));
	        	}
	        }

	        out.println(" <tr>");
	        out.println("  <td>");
	        DmhViewSelectList list = new DmhViewSelectList("fld0");
	        String text = DmhMessageText.getText("inventoryBean_container_specify_new_one")
	            + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
	        list.addTextAndValue(text, new Integer(0));
	        list.add(containers);
	        // selectedFirstContainer, written by renderJavaScript, shows the text row for option 0
	        // and hides it for any existing container.
	        list.setOnChange("return selectedFirstContainer(this);");
	        list.setSelectedValue(new Integer(prev));
            if (getWizard().getWizardType().equals("requeue")) {
            	list.setDisabled(true);
            }
	        out.println(list.toString());
	        out.println("  </td>");
	        out.println(" </tr>");
        }
    }

    /**
     * Writes the selectedFirstContainer script used by the first-container list. It finds the
     * element with id fld1, shows it and focuses the fld1 input when value 0 is chosen, hides it
     * otherwise, and returns false.
     */
    protected void renderJavaScript(PrintWriter out) {
        // Add page-specific JavaScript
        out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
        out.println("  // Used to hide/show textfield depending on fld0");
        out.println("  function selectedFirstContainer(list) {");
        out.println("    var value = list.options[list.selectedIndex].value;");
        out.println("    var element = document.getElementById(\"fld1\");");
        out.println("    if (value == \"0\") {");
        out.println("      element.style.display = \"\";");
        out.println("      document.forms[0].fld1.focus();");
        out.println("    } else");
        out.println("      element.style.display = \"none\";");
        out.println("    return false;");
        out.println("  }");
        out.println("</SCRIPT>");
    }

    /**
     * Renders the member filter if it is applicable for this container type.
     * If a member filter is not applicable, then this method does nothing.
     */
    protected void renderMemberFilter(PrintWriter out) {
        if (allowMemberFilter()) {
        	// Do not remove any pure asterisk filters at this point.
            fixMemberFilter(false);
            String current = getMemberFilter();
            out.print("<p class=\"wiz_input_text\"><label for=\"MF\">");
            out.print(DmhMessageText.getText("inventoryBean_pattern"));
            out.println("</label>");
            DmhToolTip tip = new DmhToolTip(DmhMessageText.getText("inventoryBean_pattern_tip"), "images/term_help.gif");
            out.println(tip.toString());
	        out.println("<br><textarea class=\"textfield\" id=\"MF\" name=\"MF\" rows=\"5\" cols=\"70\""
	            + getUpperCaseJavaScript() + ">" + DmhView.toXMLSafeString(current) + "</textarea>");
        }
    }

    /**
     * Renders the directory choice if it is applicable for this container type.
     * If a directory choice is not applicable, then this method does nothing.
     */
    protected void renderDirectoryChoice(PrintWriter out) {
        if (allowDirectoryChoice()) {
	        DmhViewCheckbox scanDirs = new DmhViewCheckbox("scanDirsCB");
	        scanDirs.setId(scanDirs.getName());
	        scanDirs.setOnClick("var field=document.forms[0].S_scanDirs; if (this.checked) field.value='1'; else field.value='0';");
	        scanDirs.setChecked(isScanDirs());
	        scanDirs.setValue("0");
	        scanDirs.setLabel(DmhMessageText.getText("inventoryBean_scan_directories"));
	        out.println("<p>");
	        out.println(scanDirs);
	        out.println("<br>");
        }
    }

    /**
     * Renders the fields on the container page.
     * @param out Contains the HTML data that is displayed to the user as this page.
     */
    protected void renderPage(PrintWriter out) {
        int i = 0;
        String cnrName = null;
        String cnrType = null;
        String typeName = null;
        String text = null;
        String sql = null;
        String fieldName = null;
        String fieldValue = null;
        String fieldValueInitializer = null;
        String disabled = "";

        sql = "SELECT container_type, container_name, cont_type_name"
            + " FROM $(SCHEMA).dmh_cont_template"
            + " WHERE resource_mngr_id = ?"
            + " ORDER BY resource_cont_seq";

        int resmgrId = getPropertyInt("resmgr", 0);
        String prevResMgr = getProperty("prevResMgr");
        String resMgrType = getResourceManagerType();

        // For CM, always reset the first container selection;
        // otherwise reset the fields if the resource manager type changed.
        if (resMgrType.equals("CM")) {
            setProperty("fld0", "0");
        }
        else {
            if (!resMgrType.equals(prevResMgr)) {
                setProperty("fld0", "0");
                setProperty("fld1", "");
            }
        }

        DmhResultSet rs = null;
        try {
	        rs = DmhDatabase.executeReusableQuery(sql, resmgrId);
	        rs.setAutoTrim(true);
	        // A requeue wizard disables the text inputs through the attribute held in disabled.
	        if (getWizard().getWizardType().equals("requeue")) {
	            disabled = " disabled";
	        }
	        while (rs.next()) {
	            cnrName = rs.getString("container_name");
	            cnrType = rs.getString("container_type");
	            typeName = rs.getString("cont_type_name");
	            i++;
	
	            typeName = DmhView.toXMLSafeString(typeName);
	            text = typeName;
	            if (i > 1) {
	                out.print("<p>");
	            }
	            fieldName = "fld" + i;
	    
	            // lfldN keeps the container name, which validate shows when the field is blank.
	            // tfldN keeps the container type, which the first-container queries read through
	            // tfld1.
	            setProperty("l" + fieldName, cnrName);
	            setProperty("t" + fieldName, cnrType);
	    
	            // The value is escaped before it is placed in the HTML value attribute.
	            fieldValue = DmhView.toXMLSafeString(getProperty(fieldName));
	            fieldValueInitializer = " value=\"" + fieldValue + "\"";
	
	            out.print("<p class=\"wiz_input_text\"><label for=\"" + fieldName + "\">");
	            out.print(text);
	            out.println("</label>");
	            out.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
	            String displayTextField = "";
	            if (getResourceManagerType().equals("CM")) {
	                renderChangeManFields(out, i, fieldName, fieldValue);
	            }
	            else {
	                if (i == 1) {
	                    renderFirstContainerList(out, fieldValue);
	                    // When an existing first container is selected, fld0 is non-zero and the
	                    // text row starts hidden.
	                    if (getPropertyInt("fld0", 0) != 0) {
	                        displayTextField = " style=\"display:none;\"";
	                    }
	                }
	
	                out.println(" <tr id=\"" + fieldName + "\"" + displayTextField + ">");
	                out.println("  <td>");
	                out.println("   <input type=\"text\" class=\"textfield\" id=\"" + fieldName + "\" name=\"" + fieldName + "\" maxlength=\"230\" size=\"70\"" + fieldValueInitializer + disabled + getUpperCaseJavaScript() + ">");
	                out.println("  </td>");
	                out.println(" </tr>");
	            }
	            out.println("</table>");
	        }
	        // fieldCount is written only after the loop, and renderTimestampFilter reads it
	        // through allowTimestampFilter. That order lets the timestamp filter appear for
	        // templates with two or more fields.
	        setProperty("fieldCount", String.valueOf(i));
	        
	        renderMemberFilter(out);
	        renderTimestampFilter(out);
	        renderDirectoryChoice(out);
        }
        finally {
            if (rs != null) rs.close();
        }
        // Stores the type shown in this render, so the next render can detect a change of resource
        // manager and reset fld0 and fld1.
        setProperty("prevResMgr", getResourceManagerType());
    }

    /**
     * Renders the timestamp filter if it is applicable for this container type.
     * If a timestamp filter is not applicable, then this method does nothing.
     */
    protected void renderTimestampFilter(PrintWriter out) {
        if (allowTimestampFilter()) {
            int current = getPropertyInt("tssel", CONTAINER_TS_ALL);
	        DmhViewRadioButton all = new DmhViewRadioButton("tssel");
            all.setValue(String.valueOf(CONTAINER_TS_ALL));
            all.setId(all.getName() + "_" + all.getValue());
            all.setLabel(DmhMessageText.getText("inventoryBean_lib_ts_all"));
	        DmhViewRadioButton some = new DmhViewRadioButton("tssel");
            some.setValue(String.valueOf(CONTAINER_TS_SOME));
            some.setId(some.getName() + "_" + some.getValue());
            some.setLabel(DmhMessageText.getText("inventoryBean_lib_ts_some"));
            some.setOnClick("document.forms[0].TS.focus(); return true;");
            if (current == CONTAINER_TS_SOME) {
            	some.setChecked(true);
            }
            else {
            	all.setChecked(true);
            }
	        out.println("<p>");
	        out.println("<table cellpadding=\"0\" cellspacing=\"0\">");
	        out.print("<tr><td colspan=\"2\">");
	        out.println(all);
	        out.println("</td></tr>");
	        out.print("<tr><td colspan=\"2\">");
	        out.println(some);
	        out.println("</td></tr>");

	        String ts = getProperty("TS");
	        if (ts == null || ts.length() == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        	ts = sdf.format(new Date());
	        }
	        out.print("<tr><td width=\"25\">&nbsp</td><td>");
	        // A key press in TS checks the second radio button, tssel[1], and passes the key to
	        // keyNumsAndHyphens.
	        out.print("<input type=\"text\" class=\"textfield\" id=\"TS\" name=\"TS\" width=\"15\" maxlength=\"10\""
	            + " onKeyPress=\"document.forms[0].tssel[1].checked = true; return keyNumsAndHyphens(this, event);\""
	            + " value=\"" + DmhView.toXMLSafeString(ts) + "\">");
	        out.print("&nbsp;<label for=\"TS\">(yyyy-mm-dd)</label>");
	        out.println("</td></tr>");
	        out.println("</table>");
        }
    }

	/**
	 * Stores the checkbox state as "1" or "0", the only forms isScanDirs reads.
	 */
	void setScanDirs(boolean enabled) {
        setProperty("scanDirs", enabled ? "1" : "0");
	}

    /**
     * Validates the user's input.
     */
    public void validate() {
        WsaaMessage error = null;

        WsaaMessage cnrMsg = null;

        String fieldCountStr = getProperty("fieldCount");
        String fieldName = null;
        String fld = null;

        // When an existing first container was picked from the list, its name is copied into fld1,
        // so the checks below see a real name.
        if (allowFirstContainerSelection() && getFirstContainerCount() > 0) {
	        int fld0 = getPropertyInt("fld0", 0);
	        if (fld0 != 0) {
	        	String value = getContainerName(fld0);
	        	if (value != null) {
	        		setProperty("fld1", value);
	        	}
	        }
        }

        // Clean up the Member Filter first.
        fixMemberFilter(false);

        if (getResourceManagerType().equals("PDS")
        ||  getResourceManagerType().equals("PAN")) {
            String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String numbers = "0123456789";
            byte[] specialBytes = new byte[] { '|', '{', '[' };
            String special = "@#$";
            // The special-character set is made by converting these three bytes with the encoding
            // configured as Common.MVS.fileEncoding. An unsupported encoding throws
            // WsaaRuntimeException.
            String mvsEncoding = DmhMVSConfig.get("Common.MVS.fileEncoding");
            try {
				special = new String(specialBytes, mvsEncoding);
			} catch (UnsupportedEncodingException e) {
				throw new WsaaRuntimeException("Could not convert special PDS characters from " + mvsEncoding, e);
			}
            String hyphen = "-";

            String fld1 = getProperty("fld1").toUpperCase().trim();
            String mf = getMemberFilter().toUpperCase().trim();

            // Strip surrounding quotes, then deal with cases like "SDEV.TEST(MEMBER)"
            // by moving the member name to the member filter.
            if (fld1.length() > 1 && fld1.startsWith("\"") && fld1.endsWith("\"")) {
	            fld1 = fld1.substring(1, fld1.length() - 1);
            }
            if (fld1.length() > 1 && fld1.startsWith("'") && fld1.endsWith("'")) {
	            fld1 = fld1.substring(1, fld1.length() - 1);
            }
            if (fld1.indexOf("(") > -1) {
            	int paren = fld1.indexOf("(");
                String pdsName = fld1.substring(0, paren);
                String memName = fld1.substring(paren + 1);
                memName = DmhString.replace(memName, ")", "");
                mf = mf + " " + memName;
                setProperty("MF", mf);
                fixMemberFilter(true);
                mf = getMemberFilter();
                fld1 = pdsName;
            }
            setProperty("fld1", fld1);
            setProperty("MF", mf);

            int badChar = -1;
            if (fld1 != null && fld1.length() != 0) {
                // The first character must be a letter or one of the special characters. Digits,
                // hyphens and periods are allowed only after it.
                if (alpha.indexOf(fld1.charAt(0)) == -1
                && special.indexOf(fld1.charAt(0)) == -1) {
                    // The first character must be part of the alphabet,
                    // or be a legal special character.
			        error = MsgMgr.dmh5028e();
                }
                else if ((badChar = allCharsIn(fld1, alpha + numbers + special + hyphen + ".")) != -1) {
                    // All characters must be letters, digits, special characters,
                    // hyphens or periods.
                    error = MsgMgr.dmh5029e(String.valueOf(fld1.charAt(badChar)));
                }
                else {
                    // containerExists returns a message when the container check fails and null
                    // otherwise. Any message becomes the page error.
                    cnrMsg = DmhRemoteRequest.containerExists(fld1, getResourceManagerType());
                    if (cnrMsg != null) {
	                    error = cnrMsg;
                    }
                }
            }
            else {
                // An empty data set name after quote and member stripping gives dmh5027e.
                error = MsgMgr.dmh5027e();
            }

            // Checks each filter token until the first error. It must start with a letter, a
            // special character, * or ?, and contain only those characters and digits. It may be
            // at most 8 characters for PDS and 10 for PAN. For example, ABC*DEF99 has 9 characters
            // and fails for PDS but passes for PAN.
            if (error == null && mf.length() != 0) {
                mf = getMemberFilter();
    		    DmhCSVTokenizer tokens = new DmhCSVTokenizer(mf, DmhCSVTokenizer.COMMAS_AND_SPACES);
                Iterator i = tokens.getTokens().iterator();
                while (i.hasNext() && error == null) {
                    String singleMF = (String) i.next();
                    // The first character may be any alphabetic character,
                    // or any special character,
                    // or * or ?
                    if ((  alpha.indexOf(singleMF.charAt(0)) == -1
                        && special.indexOf(singleMF.charAt(0)) == -1 )
        	            && singleMF.charAt(0) != '*'
        	            && singleMF.charAt(0) != '?') {
                        error = MsgMgr.dmh5148e(singleMF);
                    }
                    else if ((badChar = allCharsIn(singleMF, alpha + numbers + special + "*?")) != -1) {
                        // Member names may contain characters from the alphabet, digits,
                        // special characters, asterisks and question marks.
                        error = MsgMgr.dmh5149e(singleMF, String.valueOf(singleMF.charAt(badChar)));
                    }
                    else if (singleMF.length() > 8
                    && getResourceManagerType().equals("PDS")) {
                        error = MsgMgr.dmh5152e(singleMF);
                    }
                    else if (singleMF.length() > 10
                    && getResourceManagerType().equals("PAN")) {
                        error = MsgMgr.dmh5152e(singleMF);
                    }
                }
            }
        }
        else if (getResourceManagerType().equals("NTFS")) {
            // Correct the value of fld1 and MF
            String fld1 = getProperty("fld1").trim();
            String mf = getMemberFilter().trim();

            // Backslashes become slashes, and "//" is replaced until none remain, so runs of three
            // or more slashes also collapse. For example, C:\\dir\sub becomes C:/dir/sub.
            fld1 = DmhString.replace(fld1, "\\", "/");
            while (fld1.indexOf("//") > -1) {
            	fld1 = DmhString.replace(fld1, "//", "/");
            }

            // A lone drive such as "C:" becomes "C:/".
            if (fld1.length() == 2
            && fld1.charAt(1) == ':') {
            	// Windows specific hack for cases where the only string
            	// is "C:" - add an extra / because "C:/bla" is valid,
            	// but "C:" is not.
            	fld1 = fld1 + "/";
            }

            // The invalid-character index is taken here on the path before normalization and
            // container lookup. It is reported only after MF has been stored.
            int badCharIdx = DmhMetaComponentLibrary.getIndexOfFirstInvalidCharacter(
                fld1, "NTFS"
            );

            if (error == null) {
                fld1 = DmhMetaComponentLibrary.getNormalizedName(fld1, "NTFS");
            }

            // A missing site reads as -1. When a matching container name is found for this site
            // and path, it replaces fld1.
            int siteId = getPropertyInt("site", -1);
            String containerName = DmhMetaComponentLibrary.getContainerName(
                siteId
              , fld1
              , "NTFS"
            );
            if (containerName != null)
            	fld1 = containerName;

            // Save the corrected form values.
            setProperty("fld1", fld1);

            setProperty("MF", mf);
            
            if (error == null && badCharIdx > -1) {
                error = MsgMgr.dmh5536e(String.valueOf(fld1.charAt(badCharIdx)), fld1);
            }

            // Though empty member filters are allowed, invalid member filters are not.
            if (error == null) {
                badCharIdx = -1;

                // Windows filenames can not contain any of the following characters: /\:<>|
                String badFileChars = "/\\:<>|";
                for (int j = 0; j < badFileChars.length(); j++) {
                    String aChar = badFileChars.substring(j, j + 1);
                    // Wildcards and quotes are valid in the member filter.
                    if ("?*\"'".indexOf(aChar) > -1) continue;
                    int newBadChar = mf.indexOf(aChar);
                    if (newBadChar > -1) {
                        badCharIdx = (badCharIdx == -1 ? newBadChar : Math.min(badCharIdx, newBadChar));
                    }
                }
                if (badCharIdx > -1) {
                    error = MsgMgr.dmh5536e(String.valueOf(mf.charAt(badCharIdx)), mf);
                }
            }

            // Checks that the container exists only after the path and filter have passed.
            if (error == null && (cnrMsg = DmhRemoteRequest.containerExists(fld1, getResourceManagerType())) != null) {
				error = cnrMsg;
            }
        }
        else {
            int fieldCount = 0;
            // An empty fieldCount, before any render, counts as zero fields, so no field is
            // checked.
            if (fieldCountStr.length() > 0) {
	            fieldCount = Integer.valueOf(fieldCountStr).intValue();
            }
    
            // Ensure that there is no whitespace before or after each field,
            // and that no field is blank.
            for (int i = 1; i <= fieldCount && error == null; i++) {
                fieldName = "fld" + i;
                fld = getProperty(fieldName).trim();
                setProperty(fieldName, fld);
                if (fld.equals("")) {
                    error = MsgMgr.dmh5157e(getProperty("l" + fieldName));
                }
            }
    
            if (error == null && allowTimestampFilter()) {
            	int tssel = getPropertyInt("tssel", CONTAINER_TS_ALL);
            	// Only the "some" choice needs a date. An empty TS then gives dmh5160e.
            	if (tssel == CONTAINER_TS_SOME) {
	            	String ts = getProperty("TS");
	            	if (ts.length() != 0) {
		                StringTokenizer tokens  = new StringTokenizer(ts, "-");
		                String YYYY = null;
		                String MM = null;
		                String DD = null;
		                int yyyy = 0, mm = 0, dd = 0;
				        int i = 0;
		                // StringTokenizer skips empty pieces, so "2021--05" yields two tokens.
		                // More than three tokens give dmh5159e, and fewer than three give
		                // dmh5158e.
		                while (tokens.hasMoreTokens()) {
		                	String token = tokens.nextToken();
		                	switch (i) {
		                		case 0:
		                			YYYY = token;
		                			break;
		                		case 1:
		                			MM = token;
		                			break;
		                		case 2:
		                			DD = token;
		                			break;
		                		default:
		                        	error = MsgMgr.dmh5159e();
		                			break;
		                	}
		                	i++;
		                }
		                if (error == null && (YYYY == null || MM == null || DD == null)) {
		                    error = MsgMgr.dmh5158e();
		                }
                        if (error == null) {
                        	// This will throw NumberFormatExceptions
                        	// if the strings are not actually numbers
							try {
								// The month is shifted to the zero-based calendar value and
								// floored at 0, and the day is clamped to 1..31. For example,
								// "2021-2-5" becomes 2021, 1, 5 and is stored as "2021-02-05". A
								// month of 0 is treated as January.
								yyyy = Integer.valueOf(YYYY).intValue();
			                	mm = Integer.valueOf(MM).intValue();
			                	// Month is 0-11, but users enter 1-12
			                	mm--;
			                	mm = Math.max(0, mm);
			                	dd = Integer.valueOf(DD).intValue();
			                	dd = Math.min(31, dd);
			                	dd = Math.max(1, dd);

			                	// Format the date so str is in "real" iso format - YYYY-MM-DD
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                sdf.getCalendar().set(yyyy, mm, dd);
			                	ts = sdf.format(sdf.getCalendar().getTime());
			                	setProperty("TS", ts);
			                }
							catch (NumberFormatException e) {
	                        	error = MsgMgr.dmh5159e();
							}
                        }
	            	}
	            	else {
	                    error = MsgMgr.dmh5160e();
	            	}
            	}
            }
	    }
        setErrorMessage(error);
    }

    /**
     * BACK goes to the previous major page that the inventory wizard reports for this page id.
     * Every other direction uses the base page's choice.
     */
    protected String getNextPageId(String direction) {
        String result = super.getNextPageId(direction);
        if (direction.equals("BACK")) {
            result = getInventoryWizard().getPreviousMajorPageId(getID());
        }
        return result;
    }
}
