package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

/**
 * An instance of DmhComponent that represents a DB2 Column.
 *
 */
public class DmhComponentDB2Column extends DmhComponent implements DmhViewITabbedContent /* tabbed content */  {
    static final String  copyright =
        "Licensed Material - Property of Example Corp\n"
        + "5655-D92\n"
        + "(C) Copyright Example Corp. 2000, 2002\n"
        + "The source code for this program is not published or otherwise\n"
        + "divested of its trade secrets, irrespective of what has been\n"
        + "deposited with the U.S. Copyright Office.";

    // meta component details tab constants
    public static final int         TAB_DECLARATIONS                   = 1000;
    public static final int         TAB_DATA_ELEMENTS_MODIFIED         = 1001;
    public static final int         TAB_DATA_ELEMENTS_MODIFYING        = 1002;


    private String                  dataType                           = null;
    private int                     length                             = -1;
    private String                  nullable                           = null;
    private int                     keySequence                        = -1;
    private int                     db2TableId                         = -1;
    private String                  db2TableName                       = null;

    private int                     tableTypeId                        = -1;
    private DmhComponentDB2Table              db2Table                  = null;
    private int                     db2SubsystemId                     = -1;
    private String                  db2SubsystemName                   = null;
    private DmhComponentDB2Subsystem          db2Subsystem              = null;

    private int                     siteId                             = -1;
    private String                  siteName                           = null;
    private DmhComponentSite                  site                      = null;




    /**
     * No argument constructor, used for method access only and not intended to be used by end users or developers.
     */
    private DmhComponentDB2Column()    {
        // Passes null request, type and key; an instance built this way has no key for the
        // getters' queries.
        super(null, null, (DmhComponentKey)null);
    }

    /**
     * Convenience constructor that retrieves the {@link DmhRequest} parameter from the local thread via
     * {@link DmhRequest#currentRequest()}.
     *
     * @param key {@link DmhComponentKey} of column
     */
    public DmhComponentDB2Column(DmhComponentKey key)  {
        // The request is taken from the current thread, so this constructor must run on a thread
        // with an active DmhRequest.
        super(DmhRequest.currentRequest(), DmhComponentType.DB2_COLUMN, key);
    }

    /**
     * Regular constructor.
     *
     * @param dmhRequest {@link DmhRequest}
     * @param key {@link DmhComponentKey} of column
     */
    public DmhComponentDB2Column(DmhRequest dmhRequest, DmhComponentKey key)    {
        super(dmhRequest, DmhComponentType.DB2_COLUMN, key);
    }

    /**
     * Convenience constructor.
     *
     * @param dmhRequest {@link DmhRequest}
     * @param id {@link DmhComponentKey} key as int
     */
    public DmhComponentDB2Column(DmhRequest dmhRequest, int id)    {
        super(dmhRequest, DmhComponentType.DB2_COLUMN, new DmhComponentKey(id));
    }

    /**
     * Convenience constructor.
     *
     * @param dmhRequest {@link DmhRequest}
     * @param keyString {@link DmhComponentKey} key as String
     */
    public DmhComponentDB2Column(DmhRequest dmhRequest, String keyString)    {
        super(dmhRequest, DmhComponentType.DB2_COLUMN, new DmhComponentKey(keyString));
    }

    /**
     * Convenience constructor.
     *
     * @param dmhRequest {@link DmhRequest}
     * @param keyString {@link DmhComponentKey} key as String
     * @param columnName java.lang.String - the name of the column.
     */
    public DmhComponentDB2Column(DmhRequest dmhRequest, String keyString, String columnName) {
        super(dmhRequest, DmhComponentType.DB2_COLUMN, new DmhComponentKey(keyString));
        // The name is set directly, so no query runs for it. getNameFromDB still queries when
        // called.
        name = columnName;
    }

    /**
     * Database query for name.
     *
     * @return java.lang.String name
     */
    public String getNameFromDB() {
        // Unlike the other getters, this always runs the query, even if a name was set by the
        // constructor.
        getInfo();
        return name;
    }

    /**
     * Loads every lazily cached field in one query. Calling any getter therefore fills all of
     * them. Key id1 is the DB2 table id and id2 the column id, and both are inlined as integers.
     * Only the column name is passed through convertHTMLSpecialCharacters; the table, subsystem
     * and site names are kept as returned.
     */
    private void getInfo() {
        final String query =
            new StringBuffer()
            .append("SELECT ")
            .append("  symc.symbol_text as column_name ")
            .append(", db2c.data_type ")
            .append(", db2c.length ")
            .append(", db2c.nullable ")
            .append(", db2c.key_sequence ")
            .append(", db2t.db2_table_id ")
            .append(", db2t.cmpnt_type_id as table_type_id ")
            .append(", symt.symbol_text db2_table_name ")
            .append(", db2sub.db2_subsystem_id ")
            .append(", db2sub.name as db2_subsystem_name ")
            .append(", site.site_id ")
            .append(", site.name as site_name ")
            .append("FROM ")
            .append(" $(SCHEMA).dmh_db2_column db2c ")
            .append(" JOIN $(SCHEMA).dmh_symbol symc ")
            .append(           "ON symc.symbol_id = db2c.name_sym_id ")
            .append(" JOIN $(SCHEMA).dmh_db2_table db2t ")
            .append(           "ON db2t.db2_table_id = db2c.db2_table_id ")
            .append(" JOIN $(SCHEMA).dmh_symbol symt ")
            .append(           "ON symt.symbol_id = db2t.fullname_sym_id ")
            .append(" JOIN $(SCHEMA).dmh_db2_subsystem db2sub ")
            .append(           "ON db2sub.db2_subsystem_id = db2t.db2_subsystem_id ")
            .append(" JOIN $(SCHEMA).dmh_site site ")
            .append(           "ON db2sub.site_id = site.site_id ")
            .append("WHERE ")
            .append(" db2c.db2_table_id = ").append(getKey().getId1())
            .append(" and db2c.db2_column_id = ").append(getKey().getId2())
            .toString();
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(query);
            rs.next();
            name = convertHTMLSpecialCharacters(rs.getString("column_name")); //$NON-NLS-1$
            dataType = rs.getString("data_type"); //$NON-NLS-1$
            nullable = rs.getString("nullable"); //$NON-NLS-1$
            length = rs.getInt("length"); //$NON-NLS-1$
            keySequence = rs.getInt("key_sequence"); //$NON-NLS-1$
            db2TableId = rs.getInt("db2_table_id"); //$NON-NLS-1$
            db2TableName = rs.getString("db2_table_name"); //$NON-NLS-1$
            tableTypeId = rs.getInt("table_type_id"); //$NON-NLS-1$
            // The table component is built from the table's own component type id, so its details
            // link and type description follow the stored table type.
            db2Table = DmhMetaComponentDB2Table.getDB2Table(tableTypeId, db2TableId, db2TableName);
            db2SubsystemId = rs.getInt("db2_subsystem_id"); //$NON-NLS-1$
            db2SubsystemName = rs.getString("db2_subsystem_name"); //$NON-NLS-1$
            db2Subsystem = new DmhComponentDB2Subsystem(dmhRequest, String.valueOf(db2SubsystemId), db2SubsystemName);

            siteId       = rs.getInt("site_id");          //$NON-NLS-1$
            siteName     = rs.getString("site_name");     //$NON-NLS-1$
            site         = new DmhComponentSite(dmhRequest, String.valueOf(siteId), siteName);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Get the data type, querying the database if it is not yet loaded.
     *
     * @return java.lang.String data type
     */
    public String getDataType() {
        // The lazy getters use null (for Strings and components) or -1 / negative (for ints) as
        // "not loaded". If the database itself returns a null or negative value, the field stays
        // "not loaded" and every later call queries again.
        if (dataType == null) {
            getInfo();
        }
        return dataType;
    }

    /**
     * Get nullable, querying the database if it is not yet loaded.
     *
     * @return java.lang.String nullable
     */
    public String getNullable() {
        if (nullable == null) {
            getInfo();
        }
        return nullable;
    }

    /**
     * Get length, querying the database if it is not yet loaded.
     *
     * @return int length
     */
    public int getLength() {
        if (length == -1) {
            getInfo();
        }
        return length;
    }

    /**
     * Get key sequence, querying the database if it is not yet loaded.
     *
     * @return int key sequence
     */
    public int getKeySequence() {
        if (keySequence == -1) {
            getInfo();
        }
        return keySequence;
    }

    /**
     * Get the DB2 table ID of the table that owns this column.
     *
     * @return int DB2 table ID of the table that owns this column.
     */
    public int getDB2TableId() {
        if (db2TableId < 0) {
            getInfo();
        }
        return db2TableId;
    }

    /**
     * Get the DB2 table type ID of the table that owns this column.
     *
     * @return int DB2 table type ID of the table that owns this column.
     */
    public int getDB2TableTypeId() {
        if (tableTypeId < 0) {
            getInfo();
        }
        return tableTypeId;
    }

    /**
     * Get the DB2 table name of the table that owns this column.
     *
     * @return java.lang.String DB2 table name of the table that owns this column.
     */
    public String getDB2TableName() {
        if (db2TableName == null) {
            getInfo();
        }
        return db2TableName;
    }

    /**
     * Get the {@link DmhComponentDB2Table} DmhComponent of the table that owns this column.
     *
     * @return DB2 table that owns this column.
     */
    public DmhComponentDB2Table getDB2Table() {
        if (db2Table == null) {
            getInfo();
        }
        return db2Table;
    }
    
    /**
     * Get the DB2 subsystem ID for the subsystem that this DB2 column is contained within.
     * 
     * @return int The DB2 subsystem identifier 
     */
    public int getDB2SubsystemId() {
        if (db2SubsystemId < 0) {
            getInfo();
        }
        return db2SubsystemId;
    }

    /**
     * Get the DB2 subsystem name for the subsystem that this DB2 column is contained within.
     * 
     * @return java.lang.String The DB2 subsystem name
     */
    public String getDB2SubsystemName() {
        if (db2SubsystemName == null) {
            getInfo();
        }
        return db2SubsystemName;
    }

    /**
     * Get the {@link DmhComponentDB2Subsystem} that owns this column.
     *
     * @return DB2 subsystem component
     */
    public DmhComponentDB2Subsystem getDB2Subsystem() {
        if (db2Subsystem == null) {
            getInfo();
        }
        return db2Subsystem;
    }

    /**
     * Get the site ID for the site that this DB2 column is contained within via the DB2 subsystem.
     * 
     * @return int site ID
     */
    public int getSiteId() {
        if (siteId < 0) {
            getInfo();
        }
        return siteId;
    }

    /**
     * Get the site name for the site that this DB2 column is contained within via the DB2 subsystem.
     * 
     * @return java.lang.String site name
     */
    public String getSiteName() {
        if (siteName == null) {
            getInfo();
        }
        return siteName;
    }

    /**
     * Get the {@link DmhComponentSite} that owns this column.
     *
     * @return site component
     */
    public DmhComponentSite getSite() {
        if (site == null) {
            getInfo();
        }
        return site;
    }

    /**
     * Get this component's actions, associated with the details summary view.
     *
     * @return java.lang.String[] the actions text.
     */
    public String[] getActions() {
        // The array always has length two. When impact analysis is not available, the second slot
        // stays null.
        final int numOfGenericActions = 2;
        String[] actions = new String[numOfGenericActions ];
        int i = 0;
        actions[i++] = getAnnotateLink("annotationText_manage_text");           //$NON-NLS-1$
        if (getMetaComponent().canAnalyzeImpact()) {
            actions[i++] = DmhView.makeLink(dmhRequest, getCreateImpactUrl(),   // Create Impact Project
                                    DmhMessageText.getText("metaComponent_createimpactproject"), "_blank");  //$NON-NLS-1$
        }
        return actions;
    }

    /**
     * Get summary list of links for component's actions.
     * <p>
     * This list are suitable for display after the component's summary text in any summary list.
     *
     * @return list of action links
     */
    public String getSummaryActionLinks() {
        StringBuffer links = new StringBuffer(128);
        String annotateLink =  getAnnotateLink("component_annotate");       //$NON-NLS-1$
        if (annotateLink != null) {
            if (links.length() > 0) {
                links.append(", "); //$NON-NLS-1$
            }
            links.append(annotateLink);
        }
        links.append("&nbsp;"); // provide some padding on the right side//$NON-NLS-1$
        return links.toString();
    }



    /**
     * Return details summary header for this component.
     *
     * @return java.lang.String[] {label, value} pairs
     */
    public String[][] getDetailsHeader() {
        // Six rows are always filled. The seventh is filled only when scoped by program; otherwise
        // both entries of the last row stay null.
        final int DETAILS_COUNT = 7;
        final String[][] header = new String[DETAILS_COUNT ][2];
        int i = 0;
        // When scoped by program the column name is shown as a details link; otherwise it is shown
        // as plain text.
        header[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim()); //$NON-NLS-1$
        if (!DmhMetaComponentProgram.isScopedByProgram()) {
            header[i++][1] = getName();
        }
        else {
            header[i++][1] = getDetailsLink();
        }
        header[i][0] = DmhMessageText.getText("component_colon", getDB2Table().getType().getDescription(dmhRequest)); //$NON-NLS-1$
        header[i++][1] = DmhMetaComponentDB2Table.getDetailsLink(
            getDB2Table().getType().getId(), getDB2Table().getKey(), getDB2Table().getName(), true);
        header[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("componentDB2_data_type")); //$NON-NLS-1$ //$NON-NLS-2$
        header[i++][1] = getDataType();
        header[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("componentDB2_length")); //$NON-NLS-1$ //$NON-NLS-2$
        header[i++][1] = String.valueOf(getLength());
        header[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest).trim()); //$NON-NLS-1$
        header[i++][1] = getDB2Subsystem().getDetailsLink();
        header[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.SITE.getDescription(dmhRequest).trim()); //$NON-NLS-1$
        header[i++][1] = getSite().getDetailsLink();
        // add program if scoped by program
        if (DmhMetaComponentProgram.isScopedByProgram()) {
            header[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.PROGRAM.getDescription(dmhRequest)); //$NON-NLS-1$
            int cuId = DmhMetaComponentProgram.getScopingProgramId();
            DmhComponentProgram cu = (DmhComponentProgram)DmhModel.makeComponent(
                    dmhRequest, new DmhComponentKey(cuId), DmhComponentType.PROGRAM);
            header[i++][1] = cu.getDetailsLink();
        }
        return header;
    }


    /**
     * Get the count of the references for the specified reference type for this component.
     *
     * @param referenceType int reference type: 1 for all statements except declarations, 2 for declarations only,
     *     any other value for all statements.
     * @return int count of references.
     */
    public int getReferenceCount(int referenceType) {
        String sql = getReferencesQuery(referenceType, true); // isCount = true
        // The last argument, 0, is passed as the default value for the single-int query.
        int references = DmhDatabase.executeReusableQueryForSingleInt(
                sql,
                new Object[] { new Integer(getKey().getId1()), new Integer(getKey().getId2()) },
                0);
        return references;
    }

    /**
     * Query for references for the specified reference type for this component.
     *
     *
     * @param referenceType int reference type: 1 for all statements except declarations, 2 for declarations only,
     *     any other value for all statements.
     * @param isCount boolean if true, modify query to return count only (not a result set). Otherwise, return a
     *     resultset.
     * @return java.lang.String SQL query for references for specified type.
     */
    private static final String getReferencesQuery(int referenceType, boolean isCount)  {
        final StringBuffer sql = new StringBuffer(1024);
        String declPredicate = "";  //$NON-NLS-1$
        // predicate for declaration filter where required
        if (referenceType == DmhComponentDB2Table.REF_TYPE_USE) {
            declPredicate = " AND stype.stmt_type_id NOT IN (7032, 7030) ";         //$NON-NLS-1$
        }
        else if (referenceType == DmhComponentDB2Table.REF_TYPE_DECLARE) {
            declPredicate = " AND stype.stmt_type_id IN (7032, 7030) ";             //$NON-NLS-1$
        }
        // predicate for scoping by program if required
        String cuPredicate = DmhMetaComponentDB2Table.getCUScopingPredicate();

        // count query is enclosed in a COUNT(*) statement, other query is a standard select.
        if (isCount) {
            sql.append("SELECT COUNT(*) FROM (");
        }

        // Every fragment ends in a space. This keeps the SQL well formed when declPredicate is
        // empty and the next append is ORDER BY or the closing parenthesis.
        sql.append("SELECT ")
           .append("  cu.comp_unit_name ")
           .append(", cu.comp_unit_id ")
           .append(", sqlc.sql_table_id ")
           .append(", lib.library_id ")
           .append(", lib.library_name ")
           .append(", mem.member_id ")
           .append(", mem.member_name ")
           .append(", stype.description ")
           .append(", cdu.phrase_type_id ")
           .append(", site.site_id ")
           .append(", site.name as site_name ")
           .append(", cdu.file_line_no ")
           .append(", cdu.source_line_no ")
           .append(", cdu.modified_flag ")
           .append(", stype.stmt_type_id ")
           .append("FROM ")
           .append("  (SELECT * FROM $(SCHEMA).dmh_sql_column WHERE 1=1 ").append(cuPredicate).append(") sqlc ")
           .append("  JOIN $(SCHEMA).dmh_sql_table sqlt ON ")
           .append("        sqlt.comp_unit_id = sqlc.comp_unit_id ")
           .append("    and sqlt.sql_table_id = sqlc.sql_table_id ")
           .append(", $(SCHEMA).dmh_library lib ")
           .append(", $(SCHEMA).dmh_member mem ")
           .append(", $(SCHEMA).dmh_compile_unit cu ")
           .append(", $(SCHEMA).dmh_site site ")
           .append(", $(SCHEMA).dmh_cu_data_use cdu ")
           .append(", $(SCHEMA).dmh_cu_stmt cstmt ")
           .append(", $(SCHEMA).dmh_stmt_type stype ")
           .append("WHERE sqlc.db2_table_id = ? ")
           .append("and sqlc.db2_column_id = ? ")
           .append("and sqlc.comp_unit_id = cu.comp_unit_id ")
           .append("and mem.member_id = cdu.member_id ")
           .append("and mem.library_id = lib.library_id ")
           .append("and lib.site_id = site.site_id ")
           .append("and sqlc.comp_unit_id = cdu.comp_unit_id ")
           .append("and sqlc.sql_column_id = cdu.related_id ")
           .append("and cdu.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_COLUMN_REFERENCE).append(" ")
           .append("and cstmt.comp_unit_id = cdu.comp_unit_id ")
           .append("and cstmt.source_line_no = cdu.source_line_no ")
           .append("and cstmt.verb_column_no = cdu.verb_column_no ")
           .append("and stype.stmt_type_id = cstmt.stmt_type_id ")
           .append(declPredicate);

        // count query is to be enclosed in a COUNT(*) statement, other query is as requested.
        if (isCount) {
            // Closes the derived table opened above and names it COUNT_QUERY.
            sql.append(") AS COUNT_QUERY");
        }
        else {
            // the order by is not required by the count query
            sql.append("ORDER BY ")
                    .append(" comp_unit_name")
                    .append(", source_line_no") 
                    .append(", cdu.file_line_no")
                    .append(", cdu.verb_column_no ") // for stable sort within a line
                    ;
        }
        return sql.toString();
    }

    /**
     * Get a DmhResultSetArray containing the references for the specified reference type for this component.
     *
     * @param referenceType int reference type: 1 for all statements except declarations, 2 for declarations only,
     *     any other value for all statements.
     * @return DmhResultSetArray embedded statement references for the given reference type
     */
    public DmhResultSetArray getReferences(int referenceType) {
        // The rows are copied into a DmhResultSetArray before the result set is closed in finally.
        // The returned array stays usable after the close.
        DmhResultSet    rs  = null;
        DmhResultSetArray rsa = null; // result
        String sql = getReferencesQuery(referenceType, false);
        try     {
            rs =  DmhDatabase.executeReusableQuery(
                            sql,
                            new Object[] { new Integer(getKey().getId1()), new Integer(getKey().getId2()) });
            rsa = DmhResultSetArray.create(rs);
        } finally  {
            if (rs != null) {
                rs.close();
            }
        }
        return rsa;
    }

    /**
     * Render embedded statement references.
     *
     * @param out {@link PrintWriter} to which output is written.
     * @param rsa {@link DmhResultSetArray} The embedded statement references
     * @param titleText java.lang.String the table title. NLS. e.g. "Data Elements Modified", "Embedded SQL Statements"
     *            etc.
     * @param isShowTopBorder boolean if true include top border in table, otherwise exclude top border.
     */
    void renderReferences(
            PrintWriter out,
            final DmhResultSetArray rsa,
            String titleText,
            boolean isShowTopBorder)    {
        // This first pass rewrites three result columns in place before the table renders.
        // phrase_type_id becomes clause text, description is wrapped in a styled div, and
        // library_name becomes a link to the source line. The table then shows the rewritten
        // values under the original column positions.
        while (rsa.next()) {
            final String modifiedFlag       = rsa.getString("modified_flag");
            String  description             = rsa.getString("description");
            final int stmtTypeId            = rsa.getInt("stmt_type_id");
            final int phraseTypeId          = rsa.getInt("phrase_type_id");
            final int fileLineNo            = rsa.getInt("file_line_no");


            // getPhrase returns null for unknown ids. A non-breaking space keeps the table cell
            // from collapsing.
            String phrase = getPhrase(phraseTypeId);
            if (phrase == null) {
                phrase = "&nbsp;";
            }
            rsa.setObject("phrase_type_id", phrase);
            // set descr style depending on read/update
            String styleClass;
            // A flag of "F" means the reference reads the column and is styled SQL_READ. Statement
            // types 7030, 7031 and 7032 are left unstyled. Any other flag, including "T", is
            // styled SQL_UPDATE.
            if (modifiedFlag.equals("F")) {
                if (   stmtTypeId == DmhComponentDB2Table.STMT_TYPE_SQL_DECLARE_CURSOR
                    || stmtTypeId == 7031
                    || stmtTypeId == DmhComponentDB2Table.STMT_TYPE_SQL_DECLARE_TABLE) {
                    // no styling for these statement types
            
                } else {
                    // read
                    styleClass = "SQL_READ";
                    description = "<div class=\""+styleClass+"\">" + description + "</div>";
                }
            } else {
                // update
                styleClass = "SQL_UPDATE";
                description = "<div class=\""+styleClass+"\">" + description + "</div>";
            }
            // set descr in new column
            rsa.setObject("description", description);
            DmhComponentLibrary lib = new DmhComponentLibrary(
                    dmhRequest, rsa.getInt("library_id"), rsa.getString("library_name"));
            DmhComponentMember mem = new DmhComponentMember(
                    dmhRequest, rsa.getInt("member_id"), rsa.getString("member_name"));
            // reconstruct library name as inline link to src line.
            DmhSourceLocation src = new DmhSourceLocation(dmhRequest, lib, mem);
            src.setMemberLine(fileLineNo); // set line
            rsa.setObject("library_name",  src.getDetailsLink(true)); // set link in column
        }
        // The loop above leaves the cursor after the last row. It must be rewound here, or the
        // table would render no rows.
        rsa.beforeFirst();
        // col titles
        final String siteHeading        = DmhMessageText.getText("viewSearchForm_site"); //$NON-NLS-1$
        final String programHeading     = DmhMessageText.getText("component_program"); //$NON-NLS-1$
        final String srclocHeading      = DmhMessageText.getText("metaComponent_sourceLocation"); //$NON-NLS-1$
        final String typeHeading     = DmhComponentType.STATEMENT.getDescription(dmhRequest);
        final String phraseHeading      = DmhMessageText.getText("component_clause"); //$NON-NLS-1$

        DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
        table.setShowTopBorder(isShowTopBorder);
        table.setTitleText(titleText);
        // Heading positions are 1-based and follow the SELECT list order in getReferencesQuery: 1
        // is comp_unit_name, 5 library_name, 8 description, 9 phrase_type_id and 11 site_name.
        // Reordering or inserting select columns shifts these and mislabels the table.
        table.setHeading(1, programHeading);
        table.setHeading(5, srclocHeading);
        table.setHeading(8, typeHeading);
        table.setHeading(9, phraseHeading);
        table.setHeading(11, siteHeading);
        // Hidden columns are matched by their upper-case column names. These columns are still
        // present, so the rewrite loop and link providers can read them.
        table.hideColumnWithHeading("SQL_TABLE_ID");
        table.hideColumnWithHeading("LIBRARY_ID");
        table.hideColumnWithHeading("MEMBER_ID");
        table.hideColumnWithHeading("MEMBER_NAME");
        table.hideColumnWithHeading("FILE_LINE_NO");
        table.hideColumnWithHeading("SOURCE_LINE_NO");
        table.hideColumnWithHeading("MODIFIED_FLAG");
        table.hideColumnWithHeading("STMT_TYPE_ID");

        // suppress program column if scoped by program
        if (DmhMetaComponentProgram.isScopedByProgram()) {
            table.hideColumnWithHeading(programHeading);
        }
        // define column details link providers
        table.renderNameAsDetailsLink(DmhComponentType.PROGRAM, programHeading,"COMP_UNIT_ID");
        table.renderNameAsDetailsLink(DmhComponentType.SITE, siteHeading,"SITE_ID");
        table.renderPaged(out);
    }
    /**
     * get string representation of phrase from phrase ID.
     */
    public static String getPhrase(int phraseTypeId) {
        String phrase = null;
        // Id 1007 and any id not listed return null.
        switch (phraseTypeId) {
            case 1001: phrase = "FROM"; break;     
            case 1002: phrase = "GROUP BY"; break; 
            case 1003: phrase = "HAVING"; break;   
            case 1004: phrase = "INTO"; break;     
            case 1005: phrase = "OPTIMIZE FOR"; break;
            case 1006: phrase = "ORDER BY"; break; 
            case 1008: phrase = "READ ONLY"; break;
            case 1009: phrase = "RESULT"; break;
            case 1010: phrase = "SELECT"; break;   
            case 1011: phrase = "SET"; break;      
            case 1012: phrase = "UPDATE"; break;   
            case 1013: phrase = "USING"; break;    
            case 1014: phrase = "VALUES"; break;   
            case 1015: phrase = "WHERE"; break;   
            case 1016: phrase = "WITH"; break;            
        }
        return phrase;
    }

    /**
     * Get a query modifier based on existing DEA query
     */
    private DmhSqlQuery deaQueryModifier(String flag1, String flag2) {
       // A null flag adds no filter on that usage's modified_flag. A non-null flag is placed
       // inside a quoted SQL literal, so callers pass only the fixed values "T" or "F". use1 is
       // the variable usage (component type 2) and use2 is the SQL column usage (component type
       // 14).
       String use1MF = ""; //$NON-NLS-1$
       String use2MF = ""; //$NON-NLS-1$
       if (flag1!=null) {
           use1MF=new StringBuffer() 
           .append(" and use1.modified_flag  = '").append(flag1).append("' ")
           .toString()
           ;
       }
       if (flag2!=null) {
           use2MF=new StringBuffer() 
           .append(" and use2.modified_flag  = '").append(flag2).append("' ")
           .toString()
           ;
       }       
       // predicate for scoping by program if required
       String cuPredicate = DmhMetaComponentDB2Table.getCUScopingPredicate();
       // The two usages must share compile unit, source line, verb column and expression number.
       // Both phrase ids must be 0, or the phrase ids or modified flags must differ. The two must
       // not sit at the same token position. This pairs a program variable with the SQL column in
       // the same expression of one statement.
       final DmhSqlQuery mod = new DmhSqlQuery(
               // ============ SELECT fields ===========
               " , use1.cmpnt_type_id as cmpntTypeRef "// source
               +" , use1.comp_unit_id  as cuIdRef " // source
               +" , use1.related_id    as relatedIdRef " // source
               +" , use1.modified_flag " // modified_flag requested
               // ============== FROM components ==========
               , new StringBuffer().append(" ")
               .append(", $(SCHEMA).dmh_cu_data_use use1 ") // SQL usage
               .append(" , $(SCHEMA).dmh_cu_data_use use2 ") // DEA usage in statement
               .append(" , (SELECT * FROM $(SCHEMA).dmh_sql_column WHERE 1=1 ").append(cuPredicate).append(") sqlc ") // sql column
               .append("   JOIN $(SCHEMA).dmh_sql_table  sqlt ON ")
               .append("   sqlc.sql_table_id = sqlt.sql_table_id AND ")
               .append("   sqlc.comp_unit_id = sqlt.comp_unit_id ")
               
               .append("   JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = sqlc.name_sym_id ") // column name
               .append("   JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = sqlt.fullname_sym_id ") // table name 
               
               .append("").toString(),
               // ============== QUERY predicate ==========
               new StringBuffer().append(" ")
               .append(" and use1.comp_unit_id   = stmt.comp_unit_id ")
               .append(" and use1.cmpnt_type_id  = ").append(DmhComponentType.ID_DATA_ELEMENT).append(" ")// variable usage
               .append(" and use2.comp_unit_id   =  use1.comp_unit_id ")
               .append(use1MF) // modified flag for use1 if requested
               .append(" and use2.source_line_no =  use1.source_line_no ")
               .append(" and use2.verb_column_no =  use1.verb_column_no ")
               .append(" and use2.cmpnt_type_id  = ").append(DmhComponentType.ID_SQL_COLUMN_REFERENCE).append(" ")
               .append(use2MF) // modified flag for use2 if requested
               .append(" and sqlc.comp_unit_id = use2.comp_unit_id ")
               .append(" and sqlc.sql_column_id = use2.related_id ")  // join field = related_id = sql_column_id
               .append(" and sqlc.db2_column_id = ").append(getKey().getId2()).append(" ")
               .append(" and sqlc.db2_table_id = ").append(getKey().getId1()).append(" ")
               .append(" and use2.expression_no  = use1.expression_no ")
               .append(" and stmt.source_line_no = use1.source_line_no ")
               .append(" and stmt.verb_column_no = use1.verb_column_no ")
               .append(" and ((use1.phrase_type_id = 0 and use2.phrase_type_id = 0) ")
               .append("       or use1.phrase_type_id <> use2.phrase_type_id or use1.modified_flag <> use2.modified_flag) ")
               .append(" and (   use1.comp_unit_id    <> use2.comp_unit_id ")
               .append(        " or use1.source_line_no  <> use2.source_line_no ")
               .append(        " or use1.verb_column_no  <> use2.verb_column_no ")
               .append(        " or use1.file_line_no    <> use2.file_line_no ")
               .append(        " or use1.token_column_no <> use2.token_column_no) ")
               .append("").toString()
               // ================ ORDER BY / GROUP BY ====================
               ,""                                                 
               );

       return mod;
   }

    /**
     * Render Data Elements Modified for this Database 2 column.
     *
     * @param out {@link PrintWriter} to which output is written.
     * @param isShowTopBorder boolean if true include top border in table, otherwise exclude top border.
     */
    void renderModifiedDataElements(PrintWriter out, boolean isShowTopBorder) {
        // Data elements modified: only the variable usage is filtered, to modified_flag 'T'. The
        // column usage may be read or written.
        final DmhSqlQuery   mod = deaQueryModifier("T", null);
        final DmhViewIPagable           mc = new DmhMetaComponentDataElementReference();
        renderDataElements(out, mod, mc, DmhMessageText.getText("component_sqlcolDeaModified"), isShowTopBorder);
    }

    /**
     * Render Data Elements Modifying this Database 2 column.
     *
     * @param out {@link PrintWriter} to which output is written.
     * @param isShowTopBorder boolean if true include top border in table, otherwise exclude top border.
     */
    void renderModifingDataElements(PrintWriter out, boolean isShowTopBorder) {
        // Data elements modifying: the variable is read ('F') in the same expression where the
        // column is written ('T').
        final DmhSqlQuery   mod = deaQueryModifier("F", "T");
        final DmhViewIPagable           mc = new DmhMetaComponentDataElementReference();
        renderDataElements(out,mod, mc, DmhMessageText.getText("component_sqlcolDeaModifies"), isShowTopBorder);
    }

    private void renderDataElements(
        PrintWriter out, 
        final DmhSqlQuery mod, 
        final DmhViewIPagable mc, 
        String title,
        boolean isShowTopBorder
        ) {

        // This sets DISTINCT on the caller's modifier object itself, not on a copy.
        mod.setDistinctRequested(true);
        mc.setQueryModifier(mod); // set modifier for query
        final DmhViewComponentList           cl = new DmhViewComponentList();
        cl.setShowTopBorder(isShowTopBorder);
        // A top border means the list is shown in full without paging and without a not-found
        // message. Without one, the list is paged and prints its own not-found message.
        cl.setRenderMessageNotFound(!isShowTopBorder);
        cl.setTitleText(title);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.setRenderSelection(false);
        
        cl.renderScoped(dmhRequest, out, mc
                , (isShowTopBorder ?
                /* show all without paging */DmhViewComponentList.InitialView.SHOW_ALL
                : /* show with paging */ DmhViewComponentList.InitialView.PAGED)
            );
    }

    /**
     * Render the specified tab content.
     *
     * @param out PrintWriter out
     * @param tabbedContent {@link DmhViewTabbedContent} the tabbed view to which this content applies.
     */
    public void renderContent (PrintWriter out, DmhViewTabbedContent tabbedContent) {
        // Tab ids 14 and 44 must match the ids registered in renderDetails. An id matched by no
        // branch renders nothing.
        final int tab = tabbedContent.getSelectedTabId();
        DmhViewComponentList cl    = null;
        DmhSqlQuery mod   = null;
        if (tab == DmhComponentType.ID_SQL_COLUMN_REFERENCE) {
            // embedded SQL references other than declarations
            boolean isNone = true;
            // Reference type 1 leaves out statement types 7032 and 7030, which the declarations
            // tab shows instead.
            DmhResultSetArray rsa = getReferences(DmhComponentDB2Table.REF_TYPE_USE);
            if (rsa.getRowCount() > 0) {
                isNone = false;
                renderReferences(out, rsa, DmhMessageText.getText("component_sqlcolReferences"), false /* isShowTopBorder */ );
            }
            // Only the reference tabs print a "none" caption themselves. The component list tabs
            // rely on setRenderMessageNotFound instead.
            if (isNone) { 
                DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none")); //$NON-NLS-1$
            }
        } 
        else if (tab == TAB_DECLARATIONS) {
            boolean isNone = true;
            DmhResultSetArray rsa = getReferences(DmhComponentDB2Table.REF_TYPE_DECLARE);
            if (rsa.getRowCount() > 0) {
                isNone = false;
                renderReferences(out, rsa, DmhMessageText.getText("componentDB2_title_column_declarations"), false /* isShowTopBorder */ );
            }
            if (isNone) { 
                // The declarations tab uses reference type 2, so only statement types 7032 and
                // 7030 appear here.
                DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none")); //$NON-NLS-1$
            }
        }
        else if (tab == TAB_DATA_ELEMENTS_MODIFIED) {
            // data elements modified
            renderModifiedDataElements(out, false /* isShowTopBorder */);
        }
        else if (tab == TAB_DATA_ELEMENTS_MODIFYING) {
            // data elements modifying
            renderModifingDataElements(out, false /* isShowTopBorder */);
        }          
        else if (tab == DmhComponentType.ID_DB2_VIEW) {
            // DB2 views using this column
            mod = new DmhSqlQuery("",
                    ", $(SCHEMA).dmh_db2_view_dep db2vdep ",
                    new StringBuffer()
                        // linkage
                        .append(" and db2vdep.related_id = ").append(getKey().getId1()).append(" ")
                        .append(" and db2vdep.db2_table_id = db2t.db2_table_id ")
                        .toString(), "",""                         
                        );
             // The DB2 view list is joined through dmh_db2_view_dep, with related_id compared to
             // key id1.
             final DmhMetaComponentDB2View mc = new DmhMetaComponentDB2View(); // db2 views
             mc.setQueryModifier(mod); // set modifier for query

             cl = new DmhViewComponentList();
             cl.setShowTopBorder(false);
             cl.setRenderMessageNotFound(true);
             // Subsystem and site columns are hidden in the view list.
             cl.hideColumnWithHeading(DmhComponentType.DB2_SUBSYSTEM.getDescription(dmhRequest));
             cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
            
             cl.renderScoped(dmhRequest, out, mc
                    , DmhViewComponentList.InitialView.PAGED);
        }         
    }

    /**
     * Render details page for this column component.
     *
     * @param out PrintWriter
     */
    public void renderDetails(PrintWriter out) {
        final DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
        // hide page specifier
        DmhURL url = tabbedContent.getBaseURL();
        // Removes the page parameter from the tab base URL, so switching tabs does not carry over
        // the page number of another tab's list.
        url.removeQueryItem("pg");

        // Add tabs in the order they should appear
        tabbedContent.add(DmhComponentType.ID_SQL_COLUMN_REFERENCE, DmhMessageText.getText("metaComponent_references")); //$NON-NLS-1$
        tabbedContent.add(TAB_DECLARATIONS, DmhMessageText.getText("componentDB2_tab_declarations")); //$NON-NLS-1$
        tabbedContent.add(TAB_DATA_ELEMENTS_MODIFIED, DmhMessageText.getText("componentDB2_tab_data_elements_modified")); //$NON-NLS-1$
        tabbedContent.add(TAB_DATA_ELEMENTS_MODIFYING,DmhMessageText.getText("componentDB2_tab_data_elements_modifying")); //$NON-NLS-1$
        tabbedContent.add(DmhComponentType.ID_DB2_VIEW, DmhMessageText.getText("componentDB2_tab_views_using_column")); //$NON-NLS-1$
        tabbedContent.render(out);
    }

    /**
     * Given an attribute name, return the value of that attribute for this column as a Java String.
     * Additional component-specific attributes are specified here.
     *
     * @param attributeName the name of the attribute
     *
     * @return the attribute value as a Java String, or null if the attribute is not supported.
     */
    public String getAttributeComponentSpecific(String attributeName)   {
        // set default values for non implemented attributes
        String attributeValue = null;

        // Attribute names are compared without regard to case. Unsupported names return null.
        if (attributeName.equalsIgnoreCase("Db2SystemName")) {
            attributeValue = getDB2SubsystemName();
        } 
        else if (attributeName.equalsIgnoreCase("Type")) {
            attributeValue = getDataType();
        }
        else if (attributeName.equalsIgnoreCase("Length")) {
            // Length is returned as decimal text; reading it triggers the lazy load if needed.
            attributeValue = ""+getLength();
        }
        else if (attributeName.equalsIgnoreCase("Db2Table")) {
            // getNameFromDB on the table runs a fresh query each time this attribute is read.
            attributeValue = getDB2Table().getNameFromDB();
        }

        return attributeValue;
    }

    /**
     * Given a component and a relationship name, return an array of related components specified as a DmhComponent array.
     * <p>
     * Additional component-specific relationships must be specified here.
     *
     * @param relationshipName String
     * @return DmhComponent[] the array of related components, or null if the relationship is not supported.
     *
     */
    public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName)  {
        // set default values for non implemented relationships
        DmhComponent[] cmpts = null;
        // Only "Db2Table" is supported, compared without regard to case. Any other name returns
        // null rather than an empty array.
        if (relationshipName.equalsIgnoreCase("Db2Table")) {
            cmpts = new DmhComponent[1];
            cmpts[0] = getDB2Table();
        }
        return cmpts;
    }

}
