/*
 * Models one entry point of a compile unit and loads its details lazily from the database. Each
 * getter that finds its field unset (null or negative) calls getInfo. getInfo builds the details
 * query from this component's key, reads one row and fills every field, plus the program, site,
 * library, member and source-location objects, through setFromDetailsQueryResults. The
 * presentation methods build a header table, an action link list and a formal-parameter list from
 * these getters. getRelatedComponentsComponentSpecific and getAttributeComponentSpecific expose
 * the formal parameters and the primary/alternate type by name.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;

public class DmhComponentEntryPoint extends DmhComponent {

    /**
     * Key columns placed first in the SELECT list of getDetailsQuery. Callers read them with
     * getSqlKey to know how a row of this type is keyed.
     */
    private static final String SQLKEY =
            " ep.comp_unit_id, ep.sequence ";

    /**
     * Sequence number of the entry point within its compile unit. For ids, -1 and null mean "not
     * loaded yet" and make the getters fetch from the database. sequenceNo starts at 0 and never
     * triggers a fetch.
     */
    private int sequenceNo = 0;
    private String language = null;
    private String cuName = null;
    private int cuId = -1;
    private String epName = null;
    private int libId = -1;
    private String libName = null;
    private int memberId = -1;
    private String memberName = null;
    private int siteId = -1;
    private String siteName = null;
    private DmhComponentProgram program = null;
    private DmhComponentSite site = null;
    private DmhComponentLibrary library = null;
    private DmhComponentMember member = null;
    private DmhSourceLocation source = null;

    public static final String getSqlKey() {
        return SQLKEY;
    }

    /**
     * Passes nulls for request, type and key. The cast picks the constructor overload that takes a
     * DmhComponentKey.
     */
    private DmhComponentEntryPoint() {
        super(null, null, (DmhComponentKey) null);
    }

    public DmhComponentEntryPoint(DmhRequest dmhRequest, DmhComponentKey key) {
        super(dmhRequest, DmhComponentType.ENTRY_POINT, key);
    }

    public DmhComponentEntryPoint(DmhRequest dmhRequest, String key) {
        super(dmhRequest, DmhComponentType.ENTRY_POINT, new DmhComponentKey(key));
    }

    public DmhComponentEntryPoint(
            DmhRequest dmhRequest, String key, String name) {

        super(dmhRequest, DmhComponentType.ENTRY_POINT, new DmhComponentKey(key));
        // Sets the inherited name directly, so getNameFromDB will not query for it.
        this.name = name;
    }

    //**************************************************************************
    // Set primitive data
    //**************************************************************************

    public void setSequenceNo(int input) {
        sequenceNo = input;
    }

    /**
     * The second part of the key wins over any value given to setSequenceNo. The field is
     * overwritten on every call where the key has an id2.
     */
    public int getSequenceNo() {
        // If we were created with a key2 then update the field with the
        // value of the key piece
        if (getKey().hasId2()) {
            sequenceNo = getKey().getId2();
        }
        return sequenceNo;
    }

    public void setLanguage(String input) {
        language = input;
    }

    /**
     * Any lazy getter that calls getInfo fills all fields at once, so later getters return without
     * a query. A column that comes back null from the database leaves its field null, and the next
     * call runs the query again.
     */
    public String getLanguage() {
        // If the value is currently null, then fetch all the details of the component
        // from the database and then return the value.
        if (language == null) {
            getInfo();
        }
        return language;
    }

    public void setCuName(String input) {
        cuName = input;
    }

    public String getCuName() {
        // If the value is currently null, then fetch all the details of the component
        // from the database and then return the value.
        if (cuName == null) {
            getInfo();
        }
        return cuName;
    }

    public void setCuId(int input) {
        cuId = input;
    }

    public int getCuId() {
        // If the value is not yet set, then fetch all the details of the component
        // from the database and then return the value.
        if (cuId < 0) {
            getInfo();
        }
        return cuId;
    }

    public void setEpName(String input) {
        epName = input;
    }

    public String getEpName() {
        // If the value is currently null, then fetch all the details of the component
        // from the database and then return the value.
        if (epName == null) {
            getInfo();
        }
        return epName;
    }

    public void setLibId(int input) {
        libId = input;
    }

    public int getLibId() {
        if (libId < 0) {
            getInfo();
        }
        return libId;
    }

    public void setLibName(String input) {
        libName = input;
    }

    public String getLibName() {
        if (libName == null) {
            getInfo();
        }
        return libName;
    }

    public void setMemberId(int input) {
        memberId = input;
    }

    public int getMemberId() {
        if (memberId < 0) {
            getInfo();
        }
        return memberId;
    }

    public void setMemberName(String input) {
        memberName = input;
    }

    public String getMemberName() {
        if (memberName == null) {
            getInfo();
        }
        return memberName;
    }

    public void setSiteId(int input) {
        siteId = input;
    }

    public int getSiteId() {
        if (siteId < 0) {
            getInfo();
        }
        return siteId;
    }

    public void setSiteName(String input) {
        siteName = input;
    }

    public String getSiteName() {
        if (siteName == null) {
            getInfo();
        }
        return siteName;
    }

    public String getNameFromDB() {
        if (name == null) {
            getInfo();
        }
        return name;
    }

    /**
     * The related component objects exist only after setFromDetailsQueryResults, so the first call
     * to any of these getters runs the details query.
     */
    public DmhComponentProgram getProgram() {
        if (program == null) {
            getInfo();
        }
        return program;
    }

    public DmhComponentSite getSite() {
        if (site == null) {
            getInfo();
        }
        return site;
    }

    public DmhComponentMember getMember() {
        if (member == null) {
            getInfo();
        }
        return member;
    }

    public DmhComponentLibrary getLibrary() {
        if (library == null) {
            getInfo();
        }
        return library;
    }

    public DmhSourceLocation getSourceLocation() {
        if (source == null) {
            getInfo();
        }
        return source;
    }

    //**************************************************************************
    // Get all details for a component
    //**************************************************************************

    public static String getDetailsQuery(String key) {

        // Only split the key apart when it does not contain a $( substitution
        // marker; otherwise the marker placeholders are used in the query.
        String cuid = null;
        String seq = null;
        if (key.indexOf("$(") == -1) {
            DmhComponentKey cKey = new DmhComponentKey(key);
            if (cKey.hasId1()) {
                cuid = String.valueOf(cKey.getId1());
            }
            if (cKey.hasId2()) {
                seq = String.valueOf(cKey.getId2());
            }
            else {
                seq = "0";
            }
        }
        // SQLKEY repeats ep.comp_unit_id and ep.sequence, which are also listed later in the
        // select. entry_point_name is the alias that setFromDetailsQueryResults reads for both
        // name and epName.
        String query =
                "SELECT " + SQLKEY +
                ", cu.comp_unit_name " +
                ", ep.comp_unit_id " +
                ", eps_ep.ep_symbol AS entry_point_name " +
                ", ep.sequence " +
                ", lib.library_id " +
                ", lib.library_name " +
                ", mem.language_cd " +
                ", mem.library_id " +
                ", mem.member_id " +
                ", mem.member_name " +
                ", site.name as site_name " +
                ", site.site_id " +
                "FROM " +
                "  $(SCHEMA).dmh_compile_unit   cu " +
                "  , $(SCHEMA).dmh_entry_point    ep   " +
                "  JOIN $(SCHEMA).dmh_ep_symbol eps_ep ON eps_ep.ep_symbol_id = ep.ep_symbol_id " +
                ", $(SCHEMA).dmh_library        lib " +
                " , $(SCHEMA).dmh_member         mem " +
                " , $(SCHEMA).dmh_site           site " +
                "WHERE ";

        // Literal ids are used only when both parts are known. seq is always set whenever cuid is,
        // so a missing id1 is the only parse case that reaches the placeholders.
        if (cuid != null && seq != null) {
            query += " ep.comp_unit_id = " + cuid + " and ep.sequence = " + seq +
                    " and cu.comp_unit_id = " + cuid;
        }
        else {
            query += " ep.comp_unit_id = $(KEY1) and ep.sequence = $(KEY2) ";
        }
        // These join conditions are appended in both branches. They tie ep to its member and
        // compile unit, the member to its library, and the library to its site.
        query +=
                " and ep.member_id = mem.member_id " +
                " and ep.comp_unit_id = cu.comp_unit_id " +
                " and mem.library_id = lib.library_id " +
                " and lib.site_id = site.site_id ";

        return query;
    }

    /**
     * Reads only the first row of the result. The finally block closes the result set even if
     * reading or setting the values throws.
     */
    private void getInfo() {
        // Execute the query
        String q = getDetailsQuery(getKey().toString());
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(q);
            rs.next(); // only one row is expected

            // Set the member data with values from the query results
            setFromDetailsQueryResults(rs);
        }
        finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Copies one details row into the fields, then builds the related components from those
     * values. Because the fields are already set, the getCuId/getLibId/getMemberId calls return
     * without another query. The site is built from the site_id column read as a string, and the
     * source location reuses the new library and member objects.
     */
    public void setFromDetailsQueryResults(DmhResultSet rs) {

        setName(rs.getString("entry_point_name"));
        setCuName(rs.getString("comp_unit_name"));
        setCuId(rs.getInt("comp_unit_id"));
        setEpName(rs.getString("entry_point_name"));
        setLibId(rs.getInt("library_id"));
        setLibName(rs.getString("library_name"));
        setMemberId(rs.getInt("member_id"));
        setMemberName(rs.getString("member_name"));
        setLanguage(rs.getString("language_cd"));
        setSequenceNo(rs.getInt("sequence"));
        setSiteId(rs.getInt("site_id"));
        setSiteName(rs.getString("site_name"));

        program = new DmhComponentProgram(dmhRequest, getCuId(), getCuName());
        site = new DmhComponentSite(dmhRequest, rs.getString("site_id"), getSiteName());
        library = new DmhComponentLibrary(dmhRequest, getLibId(), getLibName());
        member = new DmhComponentMember(dmhRequest, getMemberId(), getMemberName());
        source = new DmhSourceLocation(dmhRequest, library, member);
    }

    //**************************************************************************
    // Presentation methods
    //**************************************************************************

    public String[][] getDetailsHeader() {
        // Initialize the data structure that will hold the details of the
        // component
        String[][] header = new String[15][2];
        int row = 0;

        // Name
        header[row][0] = DmhMessageText.getText(
                "component_colon", getType().getDescription(dmhRequest).trim());
        header[row++][1] = getName();

        // Program
        header[row][0] = DmhMessageText.getText(
                "component_colon", getProgram().getType().getDescription(dmhRequest).trim());
        header[row++][1] = getProgram().getDetailsLink();

        // Entry Point Type
        header[row][0] = DmhMessageText.getText("component_eptype");
        header[row++][1] = getEntryPointType();

        // Site
        header[row][0] = DmhMessageText.getText(
                "component_colon", getSite().getType().getDescription(dmhRequest).trim());
        header[row++][1] = getSite().getDetailsLink();

        // Library
        header[row][0] = DmhMessageText.getText(
                "component_colon", getLibrary().getType().getDescription(dmhRequest).trim());
        header[row++][1] = getLibrary().getDetailsLink();

        // Source Member
        header[row][0] = DmhMessageText.getText(
                "component_colon", getMember().getType().getDescription(dmhRequest).trim());
        header[row++][1] = getMember().getDetailsLink();

        return header;
    }

    /**
     * Sized for exactly the three links added below: view source, same-named entry points
     * elsewhere, and create impact project. Adding a link means raising one of the counts, or the
     * write overflows the array.
     */
    public String[] getActions() {
        final int numOfSpecificActions = 2;
        final int numOfGenericActions = 1;
        String[] actions = new String[numOfGenericActions + numOfSpecificActions];
        int index = 0;

        // get URL for viewing source
        actions[index++] =
                DmhView.makeLink(
                        dmhRequest, getSourceLocation().getDetailsUrl(),
                        DmhMessageText.getText("component_epviewsource"), "source");

        // Entry point by same name in other programs
        DmhScope scope = new DmhScope(dmhRequest);
        scope.setPattern(getName());

        String linkData = new DmhMetaComponentEntryPoint().getSummaryUrl(dmhRequest, scope);

        actions[index++] =
                DmhView.makeLink(
                        dmhRequest, linkData, DmhMessageText.getText("component_epviewothersamename"));

        // Create impact project action
        actions[index++] = DmhView.makeLink(dmhRequest, getCreateImpactUrl(),
                DmhMessageText.getText("metaComponent_createimpactproject"), "_blank");

        return actions;
    }

    /**
     * Defaults to the alternate label and switches to primary by language and sequence. Example: a
     * PLI entry with sequence 0 is primary. A COBOL entry with sequence 1 is primary, and a PLI
     * entry with sequence 1 stays alternate. getLanguage in the first test loads the data, so the
     * direct read of language in the else branch sees the loaded value. A null language code would
     * throw on trim.
     */
    public String getEntryPointType() {
        String ept = DmhMessageText.getText("component_epalternate");

        // Identify the primary entry point.
        // For PLI programs the entry point with sequence 0 is the primary entry point.
        // For all other programs the entry point with sequence 1 is the primary entry point.

        // PLI programs (only) can have entry points created by entry/alias statements
        if (getLanguage().trim().equals("PLI") && (getSequenceNo() == 0)) {
            ept = DmhMessageText.getText("component_epprimary");
        }
        // all other programs can have ONLY one and the only entry point
        else if (!language.trim().equals("PLI") && (getSequenceNo() == 1)) {
            ept = DmhMessageText.getText("component_epprimary");
        }

        return ept;
    }

    private void renderFormalParameters(PrintWriter out) {
        DmhMetaComponentDataElement mc = getMetaComponentForFormalParameters();

        // Set up the view
        DmhViewComponentList cl = new DmhViewComponentList();

        // Hides the entry point, site and program columns in the list built from the
        // formal-parameter query.
        cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.hideColumnWithHeading(DmhComponentType.PROGRAM.getDescription(dmhRequest));
        cl.setTitleText(DmhMessageText.getText("component_epformalparameterreferences"));
        cl.setRenderSelection(false);

        cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);

        mc = null;
        cl = null;
    }

    private DmhMetaComponentDataElement getMetaComponentForFormalParameters() {

        // Adds the formal parameter table and its symbol to the data element query. Rows are
        // limited to parameters of this entry point's symbol name and compile unit, matched to
        // data elements on compile unit and alias. Single quotes in the name are doubled so the
        // SQL string literal stays intact. String.valueOf turns a null name into the text "null".
        DmhSqlQuery mod =
                new DmhSqlQuery(
                        ", fp.sequence",
                        " , $(SCHEMA).dmh_formal_parm fp  " +
                                "JOIN $(SCHEMA).dmh_ep_symbol eps_fp ON eps_fp.ep_symbol_id = fp.ep_symbol_id ",
                        " and eps_fp.ep_symbol = '" + String.valueOf(getEpName()).replace("'", "''") + "'" +
                        " and fp.comp_unit_id = " + getCuId() + " and fp.comp_unit_id = dea.comp_unit_id  " +
                        " and fp.alias_id = dea.alias_id  " + "",
                        "fp.sequence");

        DmhMetaComponentDataElement mc = new DmhMetaComponentDataElement();
        mc.setQueryModifier(mod);
        return mc;
    }

    /**
     * Formal parameters render before user-defined relationships. With renderDetails the two
     * appear in that order on the page.
     */
    public void renderDetails(PrintWriter out) {

        // Render the formal parameter / data element references
        renderFormalParameters(out);

        // Render the user defined relationships
        renderUserDefinedRelationships(out, true, false);
    }

    //**************************************************************************
    // Methods that support related components
    //**************************************************************************

    private DmhComponent[] getFormalParameters() {
        DmhComponentDataElement[] parms = null;

        // Build data element components from the formal parameter query results
        DmhResultSet rs = getMetaComponentForFormalParameters().getResultsScoped(dmhRequest, null);

        try {
            // The array is sized from the row count. The loop stops at whichever comes first, the
            // last row or the last slot, so fewer rows leave trailing null entries.
            parms = new DmhComponentDataElement[rs.getRowCount()];

            for (int i = 0; rs.next() && i < parms.length; i++) {
                // Each data element is keyed by the key1/key2 columns of the formal-parameter
                // query. No other column is read here.
                parms[i] = new DmhComponentDataElement(dmhRequest,
                        new DmhComponentKey(rs.getInt("key1"), rs.getInt("key2")));
            }
        }
        finally {
            if (rs != null) {
                rs.close();
            }
        }

        return parms;
    }

    /**
     * Only the "FormalParameterDataElement" relationship, matched ignoring case, is served here.
     * Any other name returns null.
     */
    public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {

        DmhComponent[] cmpts = null;

        if (relationshipName.equalsIgnoreCase("FormalParameterDataElement")) {
            cmpts = getFormalParameters();
        }

        return cmpts;
    }

    /**
     * Only the "Type" attribute, matched ignoring case, is answered with the primary/alternate
     * label. Other names return null.
     */
    public String getAttributeComponentSpecific(String attributeName) {

        String attributeValue = null;

        if (attributeName.equalsIgnoreCase("Type")) {
            attributeValue = getEntryPointType();
        }

        return attributeValue;
    }
}
