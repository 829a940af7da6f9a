package com.ibm.dmh.uiview.wizard.so;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhScanningOptions;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  This class implements the scanningOptions wizard.
 */
public class DmhScanningOptionsWizard extends DmhWizard {
    
    static final String copyright =
        "Licensed Material - Property of IBM" + "\n" +
        "5655-D92" + "\n" +
        "(C) Copyright IBM Corp. 2000, 2001" + "\n" +
        "The source code for this program is not published or otherwise" + "\n" +
        "divested of its trade secrets, irrespective of what has been" + "\n" +
        "deposited with the U.S. Copyright Office.";

    /**
     * Wizard type name, also sent as wizardType by getURL and the getLink methods.
     */
    public static final String TYPE_SCANNING_OPTIONS = "scanningOptions";

    static {
        DmhWizard.registerType(TYPE_SCANNING_OPTIONS, DmhScanningOptionsWizard.class);
    }

    /**
     * Scanner id meaning no explicit choice. getScanningOptions writes no scanner setting for it,
     * and it is the fallback when nothing is stored.
     */
    public static final int ID_DEFAULT_SCANNER = 100;
    public static final int ID_PROPRIETARY_SCANNER = 1;
    public static final int ID_COMPILER_BASIC = 2;
    public static final int ID_COMPILER_ENHANCED = 3;

    /**
     * Built once by getComponents and reused for the life of this wizard. Null means the list is
     * not loaded yet.
     */
    private List components = null;

    // Constructor for scanningOptions wizard.
    public DmhScanningOptionsWizard() {
        String wizardType = getWizardType();

        // Defaults must be loaded before the page checks below, which read cobolScanner and
        // pliScanner. This call also builds the cached component list.
        initializeDefaults();

        if (wizardType.equals(TYPE_SCANNING_OPTIONS)) {
            DmhCOBOLOptions cobol = null;
            DmhPLIOptions pli = null;

            // The type is 0 when none was passed.
            int cmpntType = getPropertyInt("cmpntType", 0);

            // Include the COBOL options page if:
            // - components of a type other than 1 or 9 are selected, or
            // - one or more COBOL components or components of
            //   unknown language are selected.
            if (cmpntType != DmhComponentType.ID_MEMBER && cmpntType != DmhComponentType.ID_PROGRAM && getComponents().size() > 0 ||
                 hasLanguageComponents("COB") ||
                 hasLanguageComponents("UNKN")) {

                // Because && binds tighter than ||, the type test only guards the first clause.
                // Any COB or UNKN component adds this page, even for types 1 and 9.
                cobol = new DmhCOBOLOptions(this);
                addPage(cobol);
            }

            // Include the PLI options page under the same rules for PLI components.
            if (cmpntType != DmhComponentType.ID_MEMBER && cmpntType != DmhComponentType.ID_PROGRAM && getComponents().size() > 0 ||
                 hasLanguageComponents("PLI") ||
                 hasLanguageComponents("UNKN")) {

                pli = new DmhPLIOptions(this);
                addPage(pli);
            }

            // Fallback here is the proprietary scanner, unlike getScanningOptions, which falls
            // back to ID_DEFAULT_SCANNER. It only applies when initializeDefaults set nothing.
            int cobolScanner = getPropertyInt("cobolScanner", ID_PROPRIETARY_SCANNER);
            int pliScanner = getPropertyInt("pliScanner", ID_PROPRIETARY_SCANNER);

            // Include a page for 'Other' options only if there is a configurable
            // compiler/scanner page and the user has selected one of those configurable
            // scanners (Basic or Enhanced).
            if ((cobol != null || pli != null) && (
                       cobolScanner == ID_COMPILER_BASIC
                    || cobolScanner == ID_COMPILER_ENHANCED
                    || pliScanner == ID_COMPILER_BASIC
                    || pliScanner == ID_COMPILER_ENHANCED)) {
                addPage(new DmhOtherOptions(this));
            }

            addPage(new DmhSummary(this));

            // getPage(DmhSummary.ID) relies on the Summary page having been added just above.
            if (getPageCount() == 1) {

                // Only the Summary page exists, so there is
                // nothing to finish.

                getPage(DmhSummary.ID).setFinishEnabled(false);
            }

        } // end if (scanningoptions)
    }

    // Returns the DmhScanningOptions object build from property
    // values collected on this wizard for the specified component
    // language.
    public DmhScanningOptions getScanningOptions(String componentLang) {

        // "COB" drops the PL/I settings and "PLI" drops the COBOL ones. Any other value, including
        // "" for mixed selections or "UNKN", keeps both. A null language throws
        // NullPointerException.
        DmhScanningOptions so = new DmhScanningOptions();

        int cobolScanner = getPropertyInt("cobolScanner", ID_DEFAULT_SCANNER);
        if (!componentLang.equals("PLI") &&
            cobolScanner != ID_DEFAULT_SCANNER) {
            // Setting 181 holds the COBOL scanner id. initializeDefaults reads it back into
            // cobolScanner.
            so.addSetting(DmhScanningOptions.ID_COBOL_SCANNER_CONFIGURED, cobolScanner);

            switch (cobolScanner) {
                case ID_PROPRIETARY_SCANNER:
                    // The proprietary scanner stores only a language value (182) and never
                    // compiler options.
                    so.addSetting(DmhScanningOptions.ID_COBOL_LANGUAGE_CONFIGURED, getProperty("cobolLanguage"));
                    break;
                default:
                    // Options are stored only when the user marked them as specified. Leaving 183
                    // absent makes initializeDefaults reload the flag as 0.
                    if (getPropertyInt("cobolOptionsSpecified", 0) == 1) {
                        so.addSetting(DmhScanningOptions.ID_COBOL_COMPILER_OPTIONS_CONFIGURED, getProperty("cobolOptions"));
                    }
                    break;
            }
        }

        int pliScanner = getPropertyInt("pliScanner", ID_DEFAULT_SCANNER);
        if (!componentLang.equals("COB") &&
            pliScanner != ID_DEFAULT_SCANNER) {
            // PL/I follows the same pattern: 184 is the scanner, 185 the options, and the
            // proprietary scanner takes no options.
            so.addSetting(DmhScanningOptions.ID_PLI_SCANNER_CONFIGURED, pliScanner);
            if (pliScanner != ID_PROPRIETARY_SCANNER) {
                if (getPropertyInt("pliOptionsSpecified", 0) == 1) {
                    so.addSetting(DmhScanningOptions.ID_PLI_COMPILER_OPTIONS_CONFIGURED, getProperty("pliOptions"));
                }
            }
        }

        // Other SQL Processor options are used by both
        // COBOL and PL/I compilers/scanners
        if ((cobolScanner == ID_COMPILER_BASIC ||
             cobolScanner == ID_COMPILER_ENHANCED ||
             pliScanner == ID_COMPILER_BASIC ||
             pliScanner == ID_COMPILER_ENHANCED) &&
            getPropertyInt("sqlOptionsSpecified", 0) == 1) {
            // Setting 186 is written whenever either language uses a Basic or Enhanced compiler,
            // even if componentLang filtered that language out above.
            so.addSetting(DmhScanningOptions.ID_SQL_OPTIONS_CONFIGURED, getProperty("sqlOptions"));
        }

        return so;
    } // end getScanningOptions()


    // Write out the saved settings in the scanning options 
    // table for the given component(s).
    public void saveSettings() {

        // Type 1 components are loaded as their files in getComponents, so their settings are
        // keyed under type 9 with file keys.
        int cmpntType = getPropertyInt("cmpntType", 0);

        // Type 1 is saved as type 9
        if (cmpntType == DmhComponentType.ID_PROGRAM) {
            cmpntType = DmhComponentType.ID_MEMBER;
        }

        // With type 0 nothing is saved.
        if (cmpntType != 0) {

            List components = getComponents();

            Iterator iterator = components.iterator();

            while (iterator.hasNext()) {

                Component component = (Component)iterator.next();

                int key = component.getKey();

                // Each component passes its own language, so a COB member gets no PL/I settings
                // while an UNKN member gets both.
                DmhScanningOptions so = getScanningOptions(component.getLang());
                so.setComponent(cmpntType, key, component.getLang());
                so.saveSettings();

            } // end for each set of scanner options

        } // end if valid cmpntType

    } // end saveSettings()

    
    /** 
     * Generates a link for invoking the scanningOptions
     * wizard with default values initialized.  
     * @return HTML <A> tag in string format
     */
    public static String getLink() {
        String linkText  = DmhMessageText.getText("scanningOptions_link");
        String targetWindow = "_blank";
        return getLink(linkText, targetWindow);
    } // end getLink()

    /** 
     *  Returns the servlet URL for invoking the scanningOptions
     *  wizard for the type of the given component.
     */
    public static String getURL(DmhMetaComponent cmpnt) {
    	DmhRequest dmhRequest = DmhRequest.currentRequest();
    	// Only the type of the given component is passed here, no key.
    	String linkData = "DmhPageServlet?pagetype=DmhWizard&wizardType=scanningOptions&" +
			"cmpntType=" + cmpnt.getType().getId() + "&" +
			"dialog=1&" +
			"jump=1&" +
			"details=0";
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
		return linkData;
	}

    /** 
     * Generates a link for invoking the scanningOptions
     * wizard for the given component.  
     * @param  cmpnt  component the wizard is invoked for.
     * @param  linkText text to be displayed as link
     * @return HTML <A> tag in string format
     */
    public static String getLink(DmhComponent cmpnt, String linkText, String targetWindow) {
        // The key lets getComponents fall back to it when no components field is posted.
        String parms = "&key=" + cmpnt.getKey() +
            "&cmpntType=" + cmpnt.getType().getId();
        return DmhWizard.getLink(TYPE_SCANNING_OPTIONS, linkText, targetWindow, parms);
    } // end getLink()


    /** 
     * Generates a link for invoking the scanningOptions
     * wizard.  
     * @param  linkText text to be displayed as link
     * @param  targetWindow target specified in DMH UI, which specifies
     *     what window this link opens in.
     * @return HTML <A> tag in string format
     */
    public static String getLink(String linkText, String targetWindow) {
        return DmhWizard.getLink(TYPE_SCANNING_OPTIONS, linkText, targetWindow);
    } // end getLink()


    /** 
     * Method which the wizard overrides to specify the page
     * title.  The page title is the descriptive message displayed near
     * the top of the page which helps users understand what type of 
     * data pages are displaying.
     *
     * @return  String    text to be placed into HTML title tag.
     */
    public String getTitle() {
        return DmhMessageText.getText("scanningOptions_title");
    } // end getTitle()

    // Adds the names of form data fields that can be
    // passed to this wizard to the given List.
    @SuppressWarnings("unchecked")
	public void addPropertyNames(Set props) {

        super.addPropertyNames(props);

        props.add("cmpntType");
        props.add("key");

        props.add("cobolScanner");
        props.add("cobolLanguage");
        props.add("cobolOptionsSpecified");
        props.add("cobolOptions");

        props.add("pliScanner");
        props.add("pliOptionsSpecified");
        props.add("pliOptions");

        props.add("sqlOptionsSpecified");
        props.add("sqlOptions");

        props.add("lang");

        // Holds a comma-separated key list, which getComponents rewrites to the keys actually
        // found.
        props.add("components");
    } // end addPropertyNames()


    // If exactly one component is listed, initialize it as the
    // value of the 'key' property.
    // Next, initialize the 'lang' property from the languages
    // (COBOL, PL/I) of the listed components, so the wizard
    // knows whether to display options for COBOL or PL/I.
    // Finally, initialize all default values for related settings.
    void initializeDefaults() {

        // This call fills the cached list, so later changes to key or components are not re-read.
        List components = getComponents();

        // If there is only one component being applied, default it into the
        // 'key' property so that one component mode is in effect.
        if (components.size() == 1) {
            Component c = (Component) components.get(0);
            setProperty("key", String.valueOf(c.getKey()));
        }

        boolean hasCOBOL = hasLanguageComponents("COB");
        boolean hasPLI = hasLanguageComponents("PLI");

        // If both languages are represented, the 'lang' property
        // will contain an empty string.
        if (hasCOBOL && hasPLI) {
            // If neither language is present, 'lang' keeps whatever value it already had.
            setProperty("lang", "");
        } else if (hasCOBOL) {
            setProperty("lang", "COB");
        } else if (hasPLI) {
            setProperty("lang", "PLI");
        }

        int cmpntType = getPropertyInt("cmpntType", 0);
        // With several components, 'key' is whatever was posted, or 0. Defaults are then loaded
        // for that key rather than for any one component.
        int key = getPropertyInt("key", 0);

        // Determine what defaults to apply
        // based on the type being applied
        if (cmpntType != 0) {
            // Stored settings are loaded only while cobolScanner is empty, so form values posted
            // on later requests are not overwritten. The page clears cobolScanner to force a
            // reload.
            if (getProperty("cobolScanner").length() == 0) {

                // Type 1 is treated as type 9.
                if (cmpntType == DmhComponentType.ID_PROGRAM) {
                    cmpntType = DmhComponentType.ID_MEMBER;
                }

                // Load settings from the table for the specified
                // component or reference key.
                DmhScanningOptions so = new DmhScanningOptions(cmpntType, key);

                setProperty("cobolScanner", so.getIntSetting(
                    DmhScanningOptions.ID_COBOL_SCANNER_CONFIGURED, ID_DEFAULT_SCANNER));

                setProperty("cobolLanguage", so.getSetting(
                    DmhScanningOptions.ID_COBOL_LANGUAGE_CONFIGURED, "ANYCBL"));

                // A null default tells a stored value apart from none. The flag is 1 whenever
                // setting 183 exists, even if it is empty.
                String options = so.getSetting(
                    DmhScanningOptions.ID_COBOL_COMPILER_OPTIONS_CONFIGURED, null);

                setProperty("cobolOptionsSpecified", (options != null) ? 1 : 0);

                setProperty("cobolOptions", so.getSetting(
                    DmhScanningOptions.ID_COBOL_COMPILER_OPTIONS_CONFIGURED, ""));

                setProperty("pliScanner", so.getIntSetting(
                    DmhScanningOptions.ID_PLI_SCANNER_CONFIGURED, ID_DEFAULT_SCANNER));

                options = so.getSetting(
                    DmhScanningOptions.ID_PLI_COMPILER_OPTIONS_CONFIGURED, null);

                setProperty("pliOptionsSpecified",
                    (options != null) ? 1 : 0);

                setProperty("pliOptions", so.getSetting(
                    DmhScanningOptions.ID_PLI_COMPILER_OPTIONS_CONFIGURED, ""));

                options = so.getSetting(
                    DmhScanningOptions.ID_SQL_OPTIONS_CONFIGURED, null);

                setProperty("sqlOptionsSpecified",
                    (options != null) ? 1 : 0);

                setProperty("sqlOptions", so.getSetting(
                    DmhScanningOptions.ID_SQL_OPTIONS_CONFIGURED, ""));
            }
        }

    } // end initializeDefaults()

    // Returns a select list with an item for each
    // component in the list.  The value for each
    // item is the component key.
    // If 'lang' is passed, then the component list
    // will be filtered to include only components of
    // that language or of unknown language.
    public DmhViewSelectList getComponentSelectionList(String lang) {

        DmhViewSelectList list = new DmhViewSelectList("items");

        List components = getComponents();

        Iterator iterator = components.iterator();

        while (iterator.hasNext()) {
            Component c = (Component)iterator.next();

            // A component is skipped only when both it and 'lang' have a language, it is not UNKN,
            // and the two differ. For example, lang "PLI" keeps PLI, UNKN and language-less
            // components but drops COB.
            if (!StringUtils.isEmpty(c.getLang())
                && !StringUtils.isEmpty(lang)
                && !c.getLang().equals("UNKN")
                && !lang.equals(c.getLang())) {
                continue;
            }

            list.addTextAndValue(c.getName(), String.valueOf(c.getKey()));
        } // end for each component

        list.setWidthAuto();
        list.setSize(1);

        return list;

    } // end getComponentSelectionList()

    // Returns true if at least one of the
    // components contained in the specified
    // component selection list is of the
    // specified language.
    public boolean hasLanguageComponents(String lang) {

        boolean result = false;

        List components = getComponents();

        Iterator iterator = components.iterator();

        Component c;
        while (iterator.hasNext()) {
            c = (Component)iterator.next();

            // Components with a null language never match.
            if (c.getLang() != null && c.getLang().equals(lang)) {
                result = true;
                break;
            } // end if matching language
        } // end for each component

        return result;
    } // end hasLangageComponents()

    //
    // Method which incorporates logic required to build
    // the List of Component objects based on the
    // cmpntType and components (or key) properties or
    // parameters.
    //
    public List getComponents() {

        // Built once. Later calls return the same list even if the key, components or cmpntType
        // properties change.
        if (components == null) {
            components = new ArrayList();

            StringBuffer ids = new StringBuffer();

            String sql;
            DmhResultSet rs = null;
            int key;
            String name;
            String lang;
            Component c;
            int cmpntType = getPropertyInt("cmpntType", 0);
            int badCount = 0;

            // Normally, the form data will contain a multi-select 'components' field
            // which will enumerate key values for each component.
            // If that is not there, the property value may have come from the reference key
            // request parameter.
            String[] cmpntStrIds = getRequest().getParameterValues("components");

            // Without a posted list, 'key' is copied into 'components' so a single-key request
            // takes the same path. For example, "12,15" splits into two ids.
            if (cmpntStrIds == null) {
                if (StringUtils.isEmpty(getProperty("components"))) {
                    setProperty("components", getProperty("key"));
                } // end if no key or component
                cmpntStrIds = StringUtils.split(getProperty("components"), ',');
            } // end if there was no list of components posted

            // When nothing was posted, an empty list is cached and 'components' is left unchanged.
            if (cmpntStrIds == null || cmpntStrIds.length == 0) {
                // there was nothing in the list or the single key
                return components;
            }

            // Only numeric ids are placed into the SQL text.
            StringBuffer safeIds = new StringBuffer();
            for (int n = 0; n < cmpntStrIds.length; n++) {
                if (cmpntStrIds[n] == null) {
                    continue;
                }
                try {
                    // Each id is parsed to an int, so only numbers reach the SQL text. Nulls,
                    // non-numeric and out-of-range entries are dropped. For example, [" 7", "x",
                    // "9"] gives "7, 9".
                    int id = Integer.parseInt(cmpntStrIds[n].trim());
                    if (safeIds.length() > 0) {
                        safeIds.append(", ");
                    }
                    safeIds.append(id);
                } catch (NumberFormatException e) {
                    // non-numeric ids are skipped and counted as bad
                }
            }
            String strIds = safeIds.toString();
            sql = "";

            if (StringUtils.isEmpty(strIds)) {
               // -1 keeps the IN list non-empty, which SQL requires, when every id was dropped.
               strIds = "-1";
            }

            switch (cmpntType) {

                case DmhComponentType.ID_PROGRAM:

                    // Compile unit ids are looked up but file ids are returned. cmpntType becomes
                    // 9, so these rows are handled as files from here on.
                    sql = "SELECT f.file_id AS key, cu.comp_unit_name AS name, f.language_cd AS lang"
                        + " FROM $(SCHEMA).dmh_compile_unit cu"
                        + " JOIN $(SCHEMA).dmh_file f ON f.file_id = cu.member_id"
                        + " WHERE cu.comp_unit_id IN(" + strIds + ")"
                        + " AND ((f.file_type_cd = 'MAIN'"
                        + " AND f.language_cd IN('COB', 'PLI'))"
                        + " OR f.language_cd = 'UNKN')"
                        + " ORDER BY 2";
                        cmpntType = DmhComponentType.ID_MEMBER;
                    break;

                case DmhComponentType.ID_MEMBER:

                    // Only MAIN members in COB or PLI, or any UNKN member, are returned. Ids
                    // filtered out here count towards badCount.
                    sql = "SELECT file_id AS key, file_name AS name, language_cd AS lang"
                        + " FROM $(SCHEMA).dmh_file"
                        + " WHERE file_id IN(" + strIds + ")"
                        + " AND ((file_type_cd = 'MAIN'"
                        + " AND language_cd IN('COB', 'PLI'))"
                        + " OR language_cd = 'UNKN')"
                        + " ORDER BY 2";
                    break;

                case DmhComponentType.ID_LIBRARY:
                    sql = "SELECT container_id AS key, container_name AS name, '' AS lang"
                        + " FROM $(SCHEMA).dmh_container"
                        + " WHERE container_id IN(" + strIds + ")"
                        + " AND create_tool_id <> " + DmhModel.DISTRIBUTED_ASSETS_TOOL_ID
                        + " ORDER BY 2";
                    break;

                case DmhComponentType.ID_SITE:
                    // -1 is always queried along with the posted ids. If such a site row exists,
                    // it is listed and lowers badCount.
                    sql = "SELECT site_id AS key, name AS name, '' AS lang"
                        + " FROM $(SCHEMA).dmh_site"
                        + " WHERE site_id IN(-1, " + strIds + ")"
                        + " ORDER BY 2";
                    break;

                case DmhComponentType.ID_APPLICATION:
                    sql = "SELECT application_id AS key, short_name AS name, '' AS lang"
                        + " FROM $(SCHEMA).dmh_application"
                        + " WHERE application_id IN(" + strIds + ")"
                        + " ORDER BY 2";
                    break;

                default:
                    break;
            } // end switch


            try {
                // ORDER BY 2 sorts by name, so the list and the rebuilt 'components' value follow
                // names, not the posted order.
                rs = DmhDatabase.executeQuery(sql);

                rs.setAutoTrim(true);

                while (rs.next()) {
                    key = rs.getInt("key");
                    name = rs.getString("name");
                    lang = rs.getString("lang");

                    c = new Component(cmpntType, name, key, lang);
                    components.add(c);

                    if (ids.length() > 0) {
                        ids.append(",");
                    }

                    ids.append(String.valueOf(key));
                } // end while
                // Counted against every posted entry, including null and non-numeric ones. For
                // example, 5 posted and 3 found gives 2, and an id posted twice but found once
                // also counts.
                badCount = cmpntStrIds.length - components.size();
            } finally {
                // The result set is closed even if reading a row throws.
                if (rs != null) {
                    rs.close();
                }
                rs = null;
            } // end finally
            
            if (badCount > 0) {
                // The type used is the one after remapping, so missing type 1 ids are reported
                // with the type 9 description.
                WsaaMessage msg = MsgMgr.dmh5472w(
                 		DmhComponentType.getComponentTypeWithId(cmpntType).getDescription(getRequest()),
                 		String.valueOf(badCount));
                setErrorMessage(msg);
            }

            // Now that we know what components exist based on the cmpntType/key(s) posted,
            // we can use the list of components to build an appropriate "components" value
            // so that other page logic and rendering can work off that.
            setProperty("components", ids.toString());
        } // end if components == null

        return components;

    } // end getComponents()

    // Returns a component link if there is exactly one 
    // component in the component list, or a selection
    // list of the components of the specified language
    // otherwise.
    public String getComponentLinkOrList(String lang) {

        String linkOrList = "";

        // A single component is shown as a details link. A key id of 0, as stored when an
        // inventory lookup found nothing, shows the escaped name in bold instead.
        if (getComponents().size() == 1) {
            Component c = (Component) getComponents().get(0);

            DmhComponent cmpnt = DmhModel.makeComponent(getRequest(),
                new DmhComponentKey(c.getKey()),
                DmhComponentType.getComponentTypeWithId(c.getCmpntTypeId()));
          
            cmpnt.setName(c.getName());
           
            if (cmpnt.getKey().getId1() == 0) {
                linkOrList = new StringBuffer().append("<STRONG>").append(encodeHtml(cmpnt.getName())).append("</STRONG>").toString();
            } else {
                linkOrList = cmpnt.getDetailsLink("_blank");
            }
        }
        else {
            DmhViewSelectList list = getComponentSelectionList(lang);
            list.setAllowAutoFocus(false);
            if (list.getCount() == 0) {
                // An empty selection list still gets one placeholder row with value 0.
                list.addTextAndValue(DmhMessageText.getText("component_none_selected"), "0");
            }
            linkOrList = list.toString();
        }

        return linkOrList;

    } // end getComponentLinkOrList()

    // Encodes the HTML special characters of the given text.
    private static String encodeHtml(String text) {
        // Escapes the five HTML-special characters, so Tom's <A&B> becomes Tom&#39;s
        // &lt;A&amp;B&gt;. Null stays null.
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch); break;
            }
        }
        return sb.toString();
    }
    
    protected void initializeWizard()
    {
    	super.initializeWizard();
    	// cancelling this wizard does not refresh the parent window
    	setRefreshParentWhenCancelled(false);
    }
    
    public String getTextForAssetType()
    {
    	// The key is "scanningOptions_type_" plus the type, with "s" appended unless there is
    	// exactly one component. For example, type 26 with 3 items uses scanningOptions_type_26s.
    	// The type comes from the property, which stays 1 even when rows were remapped to 9.
    	boolean isSingleItem = getComponents().size() == 1;
    	int cmpntType = getPropertyInt("cmpntType", 0);
    	String result = DmhMessageText.getText(
    		"scanningOptions_type_" + cmpntType + (isSingleItem ? "" : "s"));
    	return result;
    }

	/**
	 * One row from getComponents. key is the id used for saving and linking, and lang is a code
	 * such as COB, PLI or UNKN, or empty for containers, sites and applications.
	 */
	static class Component {

        int cmpntTypeId;
        String name;
        int key;
        String lang;

        Component(int cmpntTypeId, String name, int key, String lang) {
            // The three-argument form leaves lang null, which never matches in
            // hasLanguageComponents.
            this(cmpntTypeId, name, key);
            this.lang = lang;
        }

        Component(int cmpntTypeId, String name, int key) {
            this.name = name;
            this.cmpntTypeId = cmpntTypeId;
            this.key = key;
        } // end ctor()

        public int getCmpntTypeId() {
            return cmpntTypeId;
        } // end getCmpntTypeId()

        public int getKey() {
            return key;
        } // end getKey()

        public String getLang() {
            return lang;
        } // end getLanguage()

        public String getName() {
            return name;
        } // end getName()

        public void setCmpntTypeId(int cmpntTypeId) {
            this.cmpntTypeId = cmpntTypeId;
        } // end setCmpntTypeId()

        public void setKey(int key) {
            this.key = key;
        } // end setKey()

        public void setLang(String lang) {
            this.lang = lang;
        } // end setLang()

        public void setName(String name) {
            this.name = name;
        } // end setName()

    } // end class Component

} // end class DmhScanningOptionsWizard
