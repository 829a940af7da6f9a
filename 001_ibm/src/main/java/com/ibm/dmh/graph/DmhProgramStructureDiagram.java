/*
 * Builds a program-structure diagram for the component being shown, which is either a program or a
 * member. initialize() runs once and resolves the component into a program and member pair, then
 * sets the language and main-program flags from the member. isActionAvailable() and
 * addNodesAndRels() read those flags. For COBOL, lazy getters create the program node, the
 * division nodes and the section nodes once each, and link each one to its parent. Rows from the
 * database are then hung under those nodes. For PL/I, entry points are hung directly off the
 * program node. The cached program id is the key for every query.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;

public class DmhProgramStructureDiagram extends DmhDiagramBean
{
    /**
     * Statement type ids. The procedure-division query filters on them, and its loop compares
     * against STMT_SECTION to tell sections from paragraphs.
     */
    final static int STMT_SECTION = 4632;
    final static int STMT_PARAGRAPH = 4633;
    
    /**
     * Guards initialize(). The language and MAIN flags below mean nothing until initialize() has
     * run, which every public is* accessor does first.
     */
    private boolean initialized = false;
    private boolean isPLI = false;
    private boolean isASM = false;
    private boolean isCOBOL = false;
    private boolean isMAIN = false;

    /**
     * Filled by initialize() from whichever of the two the component is. Both stay null when the
     * component is neither a program nor a member.
     */
    private DmhComponentProgram program = null;
    private DmhComponentMember member = null;

    /**
     * -1 means "not looked up yet"; getProgramId() replaces it with 0 when there is no program.
     */
    private int progId = -1;

    /**
     * Fixed nodes, built lazily by their getters so that each is added to the diagram and linked
     * to its parent exactly once.
     */
    private DmhPersistentDiagramNode pgmNode = null;
    private DmhPersistentDiagramNode idDivNode = null;
    private DmhPersistentDiagramNode dataDivNode = null;
    private DmhPersistentDiagramNode procDivNode = null;
    private DmhPersistentDiagramNode fileSectionNode = null;
    private DmhPersistentDiagramNode wsSectionNode = null;

    /**
     * DmhProgramStructureDiagram DmhDiagramBean constructor.
     */
    public DmhProgramStructureDiagram()
    {
        super();
        // Layout options applied to every diagram this bean builds.
        setRotated(true);
        setLabelsOnRight(true);
    }

    /**
     * Chooses the layout path from the member's language code. When neither flag is set, no nodes
     * or relationships are added.
     */
    protected void addNodesAndRels ()
    {
        if (isCOBOL())
        {
            addNodesAndRelsForCOBOL();
        }
        else if (isPLI() || isASM())
        {
            addNodesAndRelsForPLIOrASM();
        }
    }

    /**
     * Add nodes/relationships for a COBOL program.
     */
    protected void addNodesAndRelsForCOBOL() 
    {
        // The identification division and both data-division sections are created before any rows
        // are read. This means they appear even when the queries return nothing. The procedure
        // division node is likewise created before its paragraphs.
        getIdentificationDivisionNode();
        getFileSectionNode();
        getWorkingStorageSectionNode();
        processDataDivision();

        getProcedureDivisionNode();
        processProcedureDivision();
    }

    /**
     * The node is built from the component's type id, first key id and name. It is added to the
     * diagram on the first call only, and later calls return the same instance.
     */
    DmhPersistentDiagramNode getProgramNode ()
    {
        if (pgmNode == null)
        {
            pgmNode = new DmhPersistentDiagramNode(getComponent().getType().getId(),
                                                   getComponent().getKey().getId1(),
                                                   getComponent().getName());
            getDiagram().addNode(pgmNode);
        }
        return pgmNode;
    }

    /**
     * Runs initialize() so that program is resolved before its key is read.
     */
    int getProgramId ()
    {
        // The result is cached. A component set after the first call is not picked up, and a
        // missing program caches 0. For a member it is the id of the member's program.
        if (progId == -1)
        {
            progId = 0;
            initialize();
            if (program != null)
            {
                progId = program.getKey().getId1();
            }
        }
        return progId;
    }

    DmhPersistentDiagramNode getIdentificationDivisionNode ()
    {
        if (idDivNode == null)
        {
            DmhPersistentDiagramNode node;
            
            node = new DmhPersistentDiagramNode(DmhMessageText.getText("diagram_identificationDivision"));
            node.setLink(false);
            getDiagram().addNode(node);
            
            // If you change this relationship (between program-node and idDivNode, 
            // be sure to change below (idDivNode, entrypointNode), and vice-versa!
            getDiagram().addRel(getProgramNode(), DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);

            idDivNode = node;

            // The correlated MIN(sequence) subquery limits the result to the first entry point of
            // the compilation unit. The "" passed last is compared against below, and when the
            // result equals it, no entry-point node is added.
            String epName = DmhDatabase.querySingleString("SELECT eps_ep.ep_symbol AS entry_point_name"
                                                        + " FROM $(SCHEMA).dmh_entry_point ep"
                                                        + " JOIN $(SCHEMA).dmh_ep_symbol eps_ep ON eps_ep.ep_symbol_id = ep.ep_symbol_id"
                                                        + " WHERE ep.comp_unit_id = "+ getProgramId() +" and ep.sequence=(SELECT MIN(ep1.sequence) FROM $(SCHEMA).dmh_entry_point ep1 WHERE ep1.comp_unit_id=ep.comp_unit_id)", "");

            if (!epName.equals(""))
            {
                node = new DmhPersistentDiagramNode (16, getProgramId(), 1, epName);

                // This reads the program's own member and library, not the row's, so it needs
                // program to be non-null.
                int memberId = program.getMember().getKey().getId1();
                int libraryId = program.getMember().getLibrary().getKey().getId1();
                addSourceHrefToNode(node, libraryId, memberId, 1);
                getDiagram().addRel(idDivNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);
            }
        }

        return idDivNode;
    }

    /**
     * Created on demand by the file and working-storage section getters, so it is linked to the
     * program before either section is linked to it.
     */
    DmhPersistentDiagramNode getDataDivisionNode ()
    {
        if (dataDivNode == null)
        {
            DmhPersistentDiagramNode node;

            node = new DmhPersistentDiagramNode(DmhMessageText.getText("diagram_dataDivision"));
            node.setLink(false);
            getDiagram().addNode(node);
            getDiagram().addRel(getProgramNode(), DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);

            dataDivNode = node;
        }
        return dataDivNode;
    }

    DmhPersistentDiagramNode getProcedureDivisionNode ()
    {
        if (procDivNode == null)
        {
            DmhPersistentDiagramNode node;

            node = new DmhPersistentDiagramNode(DmhMessageText.getText("diagram_procedureDivision"));
            node.setLink(false);
            getDiagram().addNode(node);
            getDiagram().addRel(getProgramNode(), DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);

            procDivNode = node;
        }

        return procDivNode;
    }

    /**
     * Calling getDataDivisionNode() here creates the data division node, and through it the
     * program node, if they do not exist yet.
     */
    DmhPersistentDiagramNode getFileSectionNode ()
    {
        if (fileSectionNode == null)
        {
            DmhPersistentDiagramNode node;

            node = new DmhPersistentDiagramNode(DmhMessageText.getText("diagram_fileSection"));
            node.setLink(false);
            getDiagram().addNode(node);
            getDiagram().addRel(getDataDivisionNode(), DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);

            fileSectionNode = node;
        }

        return fileSectionNode;
    }

    DmhPersistentDiagramNode getWorkingStorageSectionNode ()
    {
        if (wsSectionNode == null)
        {
            DmhPersistentDiagramNode node;

            node = new DmhPersistentDiagramNode(DmhMessageText.getText("diagram_workingStorageSection"));
            node.setLink(false);
            getDiagram().addNode(node);
            getDiagram().addRel(getDataDivisionNode(), DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);

            wsSectionNode = node;
        }

        return wsSectionNode;
    }

    /**
     * Adds file descriptions, their group items and root working-storage items. The result rows
     * arrive in sequence order, and parentNode carries over from one row to the next.
     */
    private void processDataDivision()
    {
        DmhPersistentDiagramNode parentNode=null;
        DmhPersistentDiagramNode node=null;

        DmhResultSet rs = null;
        String sql;
        try
        {
            // Selects FD and GRP entries defined in the file section ('F'), plus working-storage
            // ('W') entries whose root alias is themselves, which means top-level items only.
            sql = "SELECT sym.symbol_text, dea.alias_id, dea.file_line_no, dea.defining_section, dea.data_type_cd, dea.member_id, mem.library_id"
                + " FROM $(SCHEMA).dmh_data_elmt_alas dea"
                + " JOIN $(SCHEMA).dmh_symbol sym ON sym.symbol_id = dea.symbol_id,"
                + " $(SCHEMA).dmh_member mem"
                + " WHERE dea.comp_unit_id = "+ getProgramId()
                + " AND ((dea.data_type_cd IN ('FD','GRP') AND dea.defining_section = 'F')"
                + " OR (dea.defining_section = 'W' AND dea.root_alias_id=alias_id))"
                + " AND dea.member_id = mem.member_id"
                + " ORDER BY sequence";

            rs = DmhDatabase.executeQuery(sql);
            // String columns are read trimmed, and the exact equals() checks on section and type
            // codes below rely on that.
            rs.setAutoTrim(true);

            // The most recent file description seen. Each following GRP row is placed under it.
            // Example: rows FD A, GRP B, GRP C, W D put A under the file section, B and C under A,
            // and D under working storage.
            DmhPersistentDiagramNode prevFDNode = null;

            while(rs.next())
            {
                int memberId = rs.getInt("MEMBER_ID");
                int libraryId = rs.getInt("LIBRARY_ID");
                int fileLineNo = rs.getInt("FILE_LINE_NO");
                int aliasId = rs.getInt("ALIAS_ID");
                String dataType = rs.getString("DATA_TYPE_CD");
                String symText = rs.getString("SYMBOL_TEXT");
                String definingSection = rs.getString("DEFINING_SECTION");

                // A row whose section or type matches no branch leaves node null and is skipped.
                node = null;
                if (definingSection.equals("F"))
                {
                    if (dataType.equals("FD"))
                    {
                        node = new DmhPersistentDiagramNode(DmhMessageText.getText("diagram_fileDefinition", symText));

                        // FD links use the program's member and library with the row's line
                        // number. GRP and W links use the row's own member and library.
                        int memberId1 = program.getMember().getKey().getId1();
                        int libraryId1 = program.getMember().getLibrary().getKey().getId1();
                        addSourceHrefToNode(node, libraryId1, memberId1, fileLineNo);

                        prevFDNode = node;
                        parentNode = getFileSectionNode();
                    }
                    else if (dataType.equals("GRP"))
                    {
                        node = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_ELEMENT, getProgramId(), aliasId, symText);
                        addSourceHrefToNodeForDataElement(node, libraryId, memberId, fileLineNo, getProgramId(), aliasId);
                        parentNode = prevFDNode;
                    }
                }
                else if (definingSection.equals("W"))
                {
                    node = new DmhPersistentDiagramNode(DmhComponentType.ID_DATA_ELEMENT, getProgramId(), aliasId, symText);
                    addSourceHrefToNodeForDataElement(node, libraryId, memberId, fileLineNo, getProgramId(), aliasId);
                    parentNode = getWorkingStorageSectionNode();
                }

                if (node != null)
                {
                    // A GRP row arriving before any FD has no parent yet, so it falls back to the
                    // file section node.
                    if (parentNode == null)
                    {
                        parentNode = getFileSectionNode();
                    }

                    getDiagram().addNode(node);
                    getDiagram().addRel(parentNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);
                }
            }
        }
        finally
        {
            // The result set is closed even when a query or node call throws.
            if (rs != null) { rs.close(); }
        }
    }

    /**
     * Adds one node per section or paragraph label, in source-line order. Each paragraph is
     * attached to the last section seen. Example: P0, S1, P1, P2 puts P0 and S1 under the
     * procedure division, and P1 and P2 under S1.
     */
    private void processProcedureDivision()
    {
        DmhPersistentDiagramNode parentNode=null;
        DmhPersistentDiagramNode node=null;
        DmhPersistentDiagramNode currentSection=null;

        DmhResultSet rs = null;
        String sql;
        try
        {
            // Joins each section or paragraph statement to its data use and label rows to get the
            // label's symbol text. The ORDER BY source_line_no is what makes currentSection the
            // section that encloses each paragraph.
            sql = "SELECT stmt.source_line_no, stmt.stmt_type_id, sym.symbol_text, stmt.file_line_no, stmt.member_id, mem.library_id"
                + " FROM $(SCHEMA).dmh_cu_stmt stmt, $(SCHEMA).dmh_cu_data_use cd, $(SCHEMA).dmh_cu_label lab, $(SCHEMA).dmh_symbol sym, $(SCHEMA).dmh_member mem"
                + " WHERE stmt.comp_unit_id = "+ getProgramId()
                + " AND stmt.comp_unit_id=cd.comp_unit_id AND stmt.source_line_no=cd.source_line_no AND stmt.verb_column_no=cd.verb_column_no"
                + " AND stmt.stmt_type_id in ("+ STMT_SECTION +", "+ STMT_PARAGRAPH +") AND cd.cmpnt_type_id = 34"
                + " AND stmt.comp_unit_id = lab.comp_unit_id AND cd.related_id = lab.label_id AND sym.symbol_id = lab.symbol_id"
                + " and stmt.member_id = mem.member_id"
                + " ORDER BY stmt.source_line_no";

            rs = DmhDatabase.executeQuery(sql);
            rs.setAutoTrim(true);

            while (rs.next())
            {
                int srcLineNo = rs.getInt("SOURCE_LINE_NO");
                int fileLineNo = rs.getInt("FILE_LINE_NO");
                int stmtTypeId = rs.getInt("STMT_TYPE_ID");
                String label = rs.getString("SYMBOL_TEXT");
                int memberId = rs.getInt("MEMBER_ID");
                int libraryId = rs.getInt("LIBRARY_ID");

                // Only section labels are wrapped in the "diagram_section" message text.
                // Paragraphs keep their bare label.
                if (stmtTypeId == STMT_SECTION)
                    label = DmhMessageText.getText("diagram_section", label);

                node = new DmhPersistentDiagramNode(label);
                if (stmtTypeId == STMT_SECTION)
                {
                    currentSection = node;
                    parentNode = getProcedureDivisionNode();
                }
                else
                {
                    parentNode = currentSection;
                }

                // A paragraph that comes before any section has no currentSection, so it goes
                // straight under the procedure division.
                if (parentNode == null)
                {
                    parentNode = getProcedureDivisionNode();
                }

                addSourceHrefToNode(node, libraryId, memberId, fileLineNo);

                getDiagram().addNode(node);
                getDiagram().addRel(parentNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);
            }
        }
        finally
        {
            if (rs != null) { rs.close(); }
        }

    }

    /**
     * Add nodes/relationships for a PLI/Assembler program.
     */
    protected void addNodesAndRelsForPLIOrASM() 
    {
        DmhResultSet rs = null;
        String sql;

        try
        {
            getDiagram().addNode(getProgramNode());

            DmhPersistentDiagramNode parentNode = null;
            DmhPersistentDiagramNode node = null;

            sql = "SELECT stmt.file_line_no, sym.symbol_text, stmt.member_id, mem.library_id"
                + " FROM $(SCHEMA).dmh_cu_stmt stmt, $(SCHEMA).dmh_cu_label lab, $(SCHEMA).dmh_cu_data_use cd, $(SCHEMA).dmh_symbol sym, $(SCHEMA).dmh_member mem"
                + " WHERE stmt.comp_unit_id = "+ getProgramId()
                + " and stmt.comp_unit_id=cd.comp_unit_id AND stmt.source_line_no = cd.source_line_no and cd.related_id = lab.label_id and cd.comp_unit_id = lab.comp_unit_id and lab.symbol_id = sym.symbol_id and stmt.stmt_type_id = 5043 and cd.member_id = mem.member_id"
                + " ORDER BY stmt.source_line_no";

            rs = DmhDatabase.executeQuery(sql);
            rs.setAutoTrim(true);

            while(rs.next())
            {
                String epName = rs.getString("SYMBOL_TEXT");
                int fileLineNo = rs.getInt("FILE_LINE_NO");
                int memberId = rs.getInt("MEMBER_ID");
                int libraryId = rs.getInt("LIBRARY_ID");

                node = new DmhPersistentDiagramNode(epName);
                // The tooltip and node type mark these nodes as entry points rather than plain
                // labels.
                node.setToolTip(DmhMessageText.getText("metaComponent_label", epName));
                node.setNodeType(DmhINode.TYPE_ENTRY_POINT);
                addSourceHrefToNode(node, libraryId, memberId, fileLineNo);
                getDiagram().addNode(node);
                getDiagram().addRel(getProgramNode(), DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_NONE);
            }
        }
        finally
        {
            if (rs != null) { rs.close(); }
        }

    }

    public String getActionText()
    {
        return DmhMessageText.getText("diagram_pgmstructActionText");
    }

    public String getPageTitle()
    {
        return DmhMessageText.getText("diagram_pgmstructTitleText");
    }

    /**
     * Returns false, so this diagram is rebuilt rather than served from a cache.
     */
    public boolean isCachingEnabled()
    {
        return false;
    }

    /**
     * Each accessor calls initialize() first, so the flags are correct regardless of which
     * accessor is called first.
     */
    public boolean isCOBOL ()
    {
        initialize();
        return isCOBOL;
    }

    public boolean isPLI ()
    {
        initialize();
        return isPLI;
    }

    public boolean isASM ()
    {
        initialize();
        return isASM;
    }

    public boolean isMAIN ()
    {
        initialize();
        return isMAIN;
    }

    /**
     * Runs once. initialized is set to true even when no program or member was resolved, so a
     * component set later is not picked up.
     */
    private void initialize()
    {
        if (initialized)
            return;

        // A program component supplies its member. A member component supplies its program. Any
        // other component leaves both null.
        if ((getComponent() != null)
        &&  getComponent().getType() == DmhComponentType.PROGRAM )
        {
            program = (DmhComponentProgram)getComponent();
            member = program.getMember();
        }
        else if ((getComponent() != null)
             &&  getComponent().getType() == DmhComponentType.MEMBER )
        {
            member = (DmhComponentMember)getComponent();
            program = member.getProgram();
        }

        // The flags are set only when both halves resolve. The language code is trimmed before it
        // is compared, but the member type code is not.
        if ((program != null)
        &&  (member != null))
        {
            if (member.getLanguageCd().trim().equals("COB"))
                isCOBOL = true;

            if (member.getLanguageCd().trim().equals("PLI"))
                isPLI = true;

            if (member.getMemberTypeCd().equals("MAIN"))
                isMAIN = true;
        }

        initialized = true;
        
        if (DmhLog.isEnabled)
        {
            DmhLog.write(new StringBuffer().append("program=").append(program)
                                           .append(" member=").append(member)
                                           .toString());
        }
    }

    /**
     * True for a COBOL member typed MAIN, or for any PL/I member. Example: a COBOL member of any
     * other type yields false, and so does a resolved pair with any other language.
     */
    public boolean isActionAvailable()
    {
        boolean result = false;
        initialize();

        if ((program != null ) && (member != null))
        {
            if (isCOBOL() && isMAIN())
            {
                result = true;
            }
            else if (isPLI())
            {
                result = true;
            }
        }
        
        if (DmhLog.isEnabled)
        {
            DmhLog.write(new StringBuffer().append("isActionAvailable=")
                                           .append(result)
                                           .append(" program=").append(program)
                                           .append(" member=").append(member)
                                           .append(" isPLI=").append(isPLI())
                                           .append(" isCOBOL=").append(isCOBOL())
                                           .append(" isMAIN=").append(isMAIN())
                                           .toString());
        }
        return result;
    }
}
