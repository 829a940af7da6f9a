package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentDB2StoredProcedure;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;

import java.util.HashSet;
import java.util.Set;

/**
 * Basic diagram class.
 * 
 */
public class DmhProgramDiagram extends DmhAssetDiagram {

    // Instance variables
    private boolean initialized = false;
    private boolean isASM       = false;
    private boolean isCOBOL     = false;
    private boolean isMAIN      = false;
    private boolean isPLI       = false;

    private DmhComponentMember member       = null;
    private DmhPersistentDiagramNode pgmNode        = null;
    private int                      progId         = -1;
    private DmhComponentProgram        program        = null;

    /**
     * The default constructor.
     */
    public DmhProgramDiagram()
    {
    }

    /**
     * Constructor.
     * 
     * @param program
     *            The DmhComponentProgram to use.
     */
    public DmhProgramDiagram(DmhComponentProgram program)
    {
        setComponent(program);
    }

    /**
     * Maps a transfer type to a node id: CALL 22, LINK 21, XCTL 20, SQLP 29, and every other type
     * 27, which callers treat as "keep the node's default". The type must not be null.
     */
    public static int getIdFromTransferType(String type)
    {
        int id = 0;
        if (type.equals("CALL")) {
            id = DmhINode.TYPE_CALL;
        } else if (type.equals("LINK")) {
            id = DmhINode.TYPE_LINK;
        } else if (type.equals("XCTL")) {
            id = DmhINode.TYPE_XCTL;
        } else if (type.equals("SQLP")) {
            id = DmhINode.TYPE_DB2_STORED_PROCEDURE;
        } else {
            id = DmhINode.TYPE_DEFAULT;
        }
        return id;
    }

    /**
     * Call to the Diagram database methods
     */
    void addControlTransfers()
    {
        DmhResultSet rs = null;

        try {
            // Keys are "type.name", for example "CALL.PGMA", so each target program is added once
            // per transfer type.
            Set controlTransfers = new HashSet();
            DmhPersistentDiagramNode node = null;
            // The same list filters all three branches below. Only these types can ever reach the
            // loop.
            String supportedTransferTypes = "'CALL', 'LINK', 'XCTL', 'SQLC'";

            StringBuffer sql = new StringBuffer();
            // Control transfers whose target is a data element alias, resolved
            // to a literal value where one is known (figurative constants excluded)
            sql.append(" SELECT DISTINCT xfer.comp_unit_id, xfer.xfer_id, xfer.transfer_type, xfer.cmpnt_type_id, xfer.related_id, lit.literal_text as lit_name, sym.symbol_text as dea_name");
            sql.append(" FROM $(SCHEMA).dmh_control_xfer xfer");
            sql.append("   LEFT OUTER JOIN $(SCHEMA).dmh_lit_for_dea lfd ON lfd.comp_unit_id = xfer.comp_unit_id AND lfd.alias_id = xfer.related_id");
            sql.append("   LEFT OUTER JOIN $(SCHEMA).dmh_literal lit ON lit.literal_id = lfd.literal_id");
            // Figurative constants and literals containing '?' are not taken as program names, so
            // such rows fall back to the alias name.
            sql.append("     AND lit.literal_text NOT IN(").append(DmhComponentProgram.FIGURATIVE_CONSTANTS).append(")");
            sql.append("     AND lit.literal_text NOT LIKE '%?%'");
            sql.append("   JOIN $(SCHEMA).dmh_data_elmt_alas dea ON dea.comp_unit_id = xfer.comp_unit_id AND dea.alias_id = xfer.related_id");
            sql.append("   JOIN $(SCHEMA).dmh_symbol sym ON sym.symbol_id = dea.symbol_id");
            sql.append(" WHERE");
            sql.append("      xfer.comp_unit_id = ").append(getProgramId()).append(" AND xfer.transfer_type IN (").append(supportedTransferTypes).append(")");
            sql.append(" AND xfer.cmpnt_type_id = ").append(DmhComponentType.ID_DATA_ELEMENT);
            sql.append(" UNION");
            // The constant '' keeps the column list the same in every branch, as UNION requires.
            sql.append(" SELECT DISTINCT xfer.comp_unit_id, xfer.xfer_id, xfer.transfer_type, xfer.cmpnt_type_id, xfer.related_id, literal_text as lit_name, '' as dea_name");
            sql.append(" FROM $(SCHEMA).dmh_control_xfer xfer");
            sql.append("   LEFT OUTER JOIN $(SCHEMA).dmh_literal lit ON lit.literal_id = xfer.related_id");
            sql.append(" WHERE");
            sql.append("      xfer.comp_unit_id = ").append(getProgramId()).append("  and xfer.transfer_type IN (").append(supportedTransferTypes).append(")");
            sql.append("  and xfer.cmpnt_type_id = ").append(DmhComponentType.ID_LITERAL);
            // append unique SQL procedures from dmh_control_xfer
            sql.append(" UNION");
            // Here related_id is replaced by the DB2 procedure id, which the SQLC branch below
            // later uses as the key of the procedure.
            sql.append(" SELECT DISTINCT xfer.comp_unit_id, xfer.xfer_id, xfer.transfer_type, xfer.cmpnt_type_id, sqlsp.db2_proc_id as related_id, sym.symbol_text as lit_name, '' as dea_name");
            sql.append(" FROM $(SCHEMA).dmh_control_xfer xfer");
            sql.append("   JOIN $(SCHEMA).dmh_sql_proc sqlsp ON sqlsp.comp_unit_id = xfer.comp_unit_id AND sqlsp.sql_proc_id = xfer.related_id");
            sql.append("   JOIN $(SCHEMA).dmh_symbol sym ON sym.symbol_id = sqlsp.fullname_sym_id");
            sql.append(" WHERE");
            sql.append("      xfer.comp_unit_id = ").append(getProgramId()).append("  and xfer.transfer_type IN (").append(supportedTransferTypes).append(")");
            sql.append("  and xfer.cmpnt_type_id = ").append(DmhComponentType.ID_SQL_STORED_PROCEDURE_REFERENCE);
            // Sorting by lit_name puts rows for the same transfer next to each other, and within a
            // transfer null names sort in the order the database gives them.
            sql.append(" ORDER BY xfer_id, lit_name");

            rs = DmhDatabase.executeQuery(sql.toString());
            // Values come back trimmed, so the exact string tests on type below work on padded
            // columns.
            rs.setAutoTrim(true);

            // execute query and retrieve results
            while (rs.next()) {
                int cuId = rs.getInt("comp_unit_id");
                int xferId = rs.getInt("xfer_id");
                String type = rs.getString("transfer_type");
                int cmpntTypeId = rs.getInt("cmpnt_type_id");
                int relatedId = rs.getInt("related_id");
                String name = rs.getString("lit_name");
                String deaName = rs.getString("dea_name");

                // remove quotes
                name = DmhDiagramBean.removeQuotes(name);

                // Create the StringBuffer holding target program name and
                // transfer type
                StringBuffer epInfo = new StringBuffer();
                epInfo.append(type).append('.').append(name);

                node = null;
                // A target known only by its alias is never checked against controlTransfers, so
                // it is added once for every such row.
                if (name == null) {

                    // Build a node for a target program known only by its
                    // data element alias
                    node = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_ELEMENT, cuId, relatedId, deaName);
                    // The icon depends on the transfer type
                    int id = getIdFromTransferType(type); 
				    // The icon is set only for the four mapped types. With 27 the node's default
				    // icon stays.
				    if (id != DmhINode.TYPE_DEFAULT) {
                        node.setIconFileName(id);
                    } 

                } else if (controlTransfers.contains(epInfo.toString())) {
                    // the referenced program is already known
                    // we avoid to add it twice
                    // node is still null
                } else {
                    if (type.equals("SQLC")) {
                        // Build a node for sql procedure
                        node = new DmhPersistentDiagramNode(DmhComponentType.ID_DB2_STORED_PROCEDURE, relatedId, name);

                        String href = "";

                        // this is a dynamic CALL; only the procedure name is known,
                        // so only a summary link is generated
                        // otherwise, it is a static CALL, and so we have all the keys to locate
                        // the procedure
                        if (cmpntTypeId == DmhComponentType.ID_DATA_ELEMENT) {
                            DmhScope scope = new DmhScope(getRequest().getScope());
                            scope.setPattern(name);
                            href = DmhMetaComponentDB2StoredProcedure.getSummaryUrl(getRequest(), scope, DmhComponentType.DB2_STORED_PROCEDURE);
                        } else {
                            href = DmhMetaComponentDB2StoredProcedure.getDetailsUrl(new DmhComponentKey(relatedId), name, true);
                        }
                        // The link goes into SVG markup, so XML special characters must be escaped
                        // first.
                        href = DmhSVG.toXMLSafeString(href);
                        node.setHref(href);
                    } else {
                        // Build a node for target program
                        node = new DmhPersistentDiagramNode(DmhComponentType.ID_CONTROL_TRANSFER, cuId, xferId, name);
                        int id = getIdFromTransferType(type); 
				        if (id != DmhINode.TYPE_DEFAULT) {
                            node.setNodeType(id);
                        }
                    }
                }
                if (node != null) {
                    getDiagram().addNode(node);
                    // The edge runs from the program to the target. In addEntryPoints the edge
                    // runs the other way, from entry point to program.
                    getDiagram().addRel(getProgramNode(), DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_ARROW);
                    controlTransfers.add(epInfo.toString());
                }
                if (DmhLog.isEnabled) {
                    DmhLog.writeAlways("name=" + name + " cuId=" + cuId + " xferId=" + xferId +
                            " deaName=" + deaName + " epInfo=" + epInfo + " node=" + node);
                }
            }
        } finally {
            // The result set is closed even when the query or node building throws.
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Call to the Diagram database methods
     */


    void addEntryPoints()
    {
        DmhResultSet rs = null;

        try {
            DmhPersistentDiagramNode node = null;

            // SQL statement to retrieve data from their tables
            String sql = new StringBuffer()
            .append("SELECT sequence, eps_ep.ep_symbol AS entry_point_name FROM $(SCHEMA).dmh_entry_point ep JOIN $(SCHEMA).dmh_ep_symbol eps_ep ON eps_ep.ep_symbol_id = ep.ep_symbol_id WHERE comp_unit_id = ")
            .append(getProgramId())
            .append(" ORDER BY sequence")
            .toString();


            rs = DmhDatabase.executeQuery(sql);
            rs.setAutoTrim(true);

            // execute query and retrieve results
            while (rs.next()) {
                String epName = rs.getString("entry_point_name");
                int sequence = rs.getInt("sequence");

                // Build a node for each entry points
                node = new DmhPersistentDiagramNode(DmhComponentType.ID_ENTRY_POINT, getProgramId(), sequence, epName);

                // Add each node to nodes map
                getDiagram().addNode(node);
                getDiagram().addRel(node, DmhPersistentDiagram.REL_END_NONE, getProgramNode(), DmhPersistentDiagram.REL_END_NONE);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Add the nodes and relationships of the program diagram.
     * 
     * @see com.ibm.dmh.graph.DmhAssetDiagram#addNodesAndRels()
     */
    protected void addNodesAndRels()
    {
        // Store the root node for future use
        getDiagram().addNode(getProgramNode());

        // Entry points chain
        addEntryPoints();

        // Control transfers
        addControlTransfers();

        // Called data components
        addDataStoreUse4CUs(new StringBuffer().append("= ").append(getProgramId()).toString());
    }

    /**
     * Return the action text for this mini diagram.
     * 
     * @return The action text.
     */
    public String getActionText()
    {
        String type = DmhComponentType.PROGRAM.getDescription(getRequest());
        return DmhMessageText.getText("component_basic_diagram_link", type);
    }

    /**
     * Return the DmhComponentMember component for this mini diagram.
     * 
     * @return The file.
     */
    public DmhComponentMember getFile()
    {
        // A component that is not a member is cast to a program. Any other type would fail the
        // cast.
        if (!isFile()) {
            DmhComponentProgram pgm = (DmhComponentProgram) getComponent();
            return pgm.getMember();
        }
        return (DmhComponentMember) getComponent();
    }

    /**
     * Return the page title for this mini diagram.
     * 
     * @return The page title.
     */
    public String getPageTitle()
    {
        String type = DmhComponentType.PROGRAM.getDescription(getRequest());
        return DmhMessageText.getText("component_basic_diagram_title", type);
    }

    /**
     * Return the DmhComponentProgram component for this mini diagram.
     * 
     * @return The program.
     */
    public DmhComponentProgram getProgram()
    {
        // When the component is a member, the result is the member's program and may be null.
        if (isFile()) {
            DmhComponentMember member = (DmhComponentMember) getComponent();
            return member.getProgram();
        }
        return (DmhComponentProgram) getComponent();
    }

    /**
     * Returns CUId for this diagram
     * 
     * @return CU Id
     */
    int getProgramId()
    {
        // -1 means "not yet computed". The id is computed once and cached, and it is 0 when no
        // program can be found.
        if (progId == -1) {
            progId = 0;
            if (getProgram() != null) {
                progId = getProgram().getKey().getId1();
            }
        }
        return progId;
    }

    /**
     * Returns a DmhPersistentDiagramNode for the mainpgm
     * 
     * @return The program node
     */
    DmhPersistentDiagramNode getProgramNode()
    {
        if (pgmNode == null) {
            // The node is built from the component itself, which may be a member or a program. It
            // is added to the diagram when it is first created.
            pgmNode = new DmhPersistentDiagramNode(getComponent().getType().getId(), getComponent().getKey().getId1(), getComponent().getName().trim());
            getDiagram().addNode(pgmNode);
        }
        return pgmNode;
    }

    /**
     * Initialize the data loaded when called for the first time.
     */
    void initialize()
    {
        // Check if already initialized
        if (initialized) {
            // All the flags are computed on the first call only, so later changes to the component
            // are not picked up.
            return;
        }

        // For programs
        if ((getComponent() != null) && (getComponent().getType() == DmhComponentType.PROGRAM)) {
            program = (DmhComponentProgram) getComponent();
            member = program.getMember();

            // For members
        } else if ((getComponent() != null) && (getComponent().getType() == DmhComponentType.MEMBER)) {
            member = (DmhComponentMember) getComponent();
            program = member.getProgram();
        }

        // Nominal case
        if ((program != null) && (member != null)) {
            // Check if the file is COBOL or PLI
            if (member.getLanguageCd().trim().equals("COB")) {
                isCOBOL = true;
            }
            if (member.getLanguageCd().trim().equals("PLI")) {
                isPLI = true;
            }
            // Check if the file is a main
            if (member.getMemberTypeCd().equals("MAIN")) {
                isMAIN = true;
            }
        }

        initialized = true;

        if (DmhLog.isEnabled) {
            DmhLog.write("program=" + program + " member=" + member);
        }
    }

    /**
     * Check if the mini diagram is applicable to the component saved to the DmhDiagramBean object.
     * 
     * @return A boolean flag indicating if mini diagram is applicable for the component saved to the DmhDiagramBean object.
     */
    public boolean isActionAvailable()
    {
        // Default
        boolean result = false;

        // Init if not done
        initialize();

        // Check nominal configuration
        if ((program != null) && (member != null)) {
            // Only for main COBOL programs and PLI programs
            if (isCOBOL() && isMAIN()) {
                result = true;
            } else if (isPLI()) {
                result = true;
            }
        }

        if (DmhLog.isEnabled) {
            DmhLog.write("isActionAvailable=" + result + " program=" + program + " member=" + member + " isPLI=" + isPLI() + " isCOBOL=" + isCOBOL() +
                         " isMAIN=" + isMAIN());
        }
        return result;
    }

    /**
     * Check if the file is Assembler.
     * 
     * @return A boolean value
     */
    public boolean isASM()
    {
        initialize();
        return isASM;
    }

    /**
     * Check if diagram generation caching is enabled for diagram served by this diagram bean.
     * 
     * <P>
     * Default implementation returns false because most diagram beans do not allow caching. If caching is enabled for a particular diagram, then the diagram
     * bean class that serves that diagram must override this method and return true.
     * 
     * @return A boolean flag indicating if diagram generation caching is enabled for the diagram served by this diagram bean.
     */
    public boolean isCachingEnabled()
    {
        // Caching
        return false;
    }

    /**
     * Check if the file is COBOL and not PLI.
     * 
     * @return A boolean value
     */
    public boolean isCOBOL()
    {
        initialize();
        return isCOBOL;
    }

    /**
     * Check if the current component is a file.
     * 
     * @return A boolean value
     */
    public boolean isFile()
    {
        boolean result = false;
        // getComponent() must not be null here.
        if (getComponent().getType() == DmhComponentType.MEMBER) {
            result = true;
        }
        return result;

    }

    /**
     * Check if this is a main module.
     * 
     * @return A boolean value
     */
    public boolean isMAIN()
    {
        initialize();
        return isMAIN;
    }

    /**
     * Check if the file is PLI.
     * 
     * @return A boolean value
     */
    public boolean isPLI()
    {
        initialize();
        return isPLI;
    }

}
