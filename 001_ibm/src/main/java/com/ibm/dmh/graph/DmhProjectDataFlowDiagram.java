/*
 * Builds and stores a persistent data-flow diagram for one program within a project, using impact
 * records. createDiagram() loads the project's impact records into allImpacts.
 * includeOnlyProgramImpacts() then marks the records that concern the program.
 * createNodesFromImpactRecords() makes one node per included record key and links each one to its
 * nearest included ancestor, with arrow ends chosen by impact type and I/O record. The diagram
 * then gets its type, project and program seeds and layout, and is stored. getDiagramId() looks up
 * an existing diagram by the same project and program key ids. The include flags must be set
 * before nodes are built, because both passes read them from the shared record list.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentProject;
import com.ibm.dmh.model.DmhImpactRecord;
import com.ibm.dmh.model.DmhImpactRecordList;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhTimer;
import com.ibm.wsaa.util.OrderedMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DmhProjectDataFlowDiagram
{
    final static String copyright =
        "Licensed Material - Property of Example Vendor\n" +
        "5655-D92\n" +
        "(C) Copyright Example Vendor 2000, 2002\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    /**
     * Holds every impact record for the project once createDiagram() fills it. The include flag on
     * each record decides whether it reaches the diagram.
     */
    DmhImpactRecordList allImpacts = new DmhImpactRecordList();

    DmhRequest dmhRequest = null;
    DmhComponentProject project = null;
    DmhComponentProgram program = null;

    /**
     * Debug level from the request. Above 0, logging is switched on while nodes are built. Above
     * 1, every record is also dumped.
     */
    int debugging=0;

    /**
     * DmhProjectDataFlowDiagram constructor.
     */
    public DmhProjectDataFlowDiagram(DmhRequest dmhRequest, DmhComponentProject project,
                                     DmhComponentProgram program)
    {
        super();

        this.dmhRequest = dmhRequest;
        this.project = project;
        this.program = program;
        // The request must be non-null. The debug level is read once, at construction.
        this.debugging = dmhRequest.getUrlParameterInt("debug");
    }

    DmhImpactRecordList getAllImpactRecords()
    {
        return allImpacts;
    }

    /**
     * Asks for a stored diagram whose two seeds are built from the project and program key ids,
     * using the seed and diagram type codes as written. The lookup's return value is passed back
     * unchanged.
     */
    public int getDiagramId ()
    {
        int diagramId = -1;

        DmhPersistentDiagramComponent[] seeds = new DmhPersistentDiagramComponent[] {
                new DmhPersistentDiagramComponent(28, project.getKey().getId1()),
                new DmhPersistentDiagramComponent(1, program.getKey().getId1())
            };
        diagramId = DmhPersistentDiagram.getDiagramWithSeeds(2, seeds);

        return diagramId;
    }

    public int createDiagram()
    {
        int diagramId = -1;

        DmhTimer timer=null;
        if (DmhTimer.isEnabled())
            timer = new DmhTimer("Add data flow diagram to dmh_diagram tables");

        OrderedMap nodes = new OrderedMap();
        List rels = new ArrayList();

        // Loads the project's impact records into allImpacts before the diagram object exists.
        getAllImpactRecords().addRecords(project, null);

        DmhPersistentDiagram diagram = new DmhPersistentDiagram();

        // This switches the global log flag on for node building only. It is set back to false
        // afterwards, whatever its earlier state.
        if (debugging > 0)
            DmhLog.isEnabled=true;

        createNodesFromImpactRecords(diagram);

        if (debugging > 0)
            DmhLog.isEnabled=false;

        diagram.setDiagramTypeId(DmhPersistentDiagram.TYPE_IMPACT_PROJECT_FOR_PROGRAM);
        diagram.addSeed(AssetType.ID_PROJECT, project.getKey().getId1());
        diagram.addSeed(AssetType.ID_PROGRAM, program.getKey().getId1());

        diagram.setRotated(true);
        diagram.setLabelsOnRight(true);

        // The returned id is the one store() produces for the new diagram.
        diagramId = diagram.store();

        if (timer != null) { timer.writeResult(true); }

        return diagramId;
    }

    /**
     * For Data Flow Diagram.
     */
    void createNodesFromImpactRecords(DmhPersistentDiagram diagram)
    {
        // Maps each record key to its node. Records that share a key get one node, and
        // relationships can only reach nodes present in this map.
        OrderedMap nodes = new OrderedMap();
        Iterator iter = null;

        // Must run before both passes, because they read the include flags it sets.
        includeOnlyProgramImpacts();

        // First pass through impact list.
        // Create nodes.
        iter = allImpacts.keyList().iterator();
        while (iter.hasNext())
        {
            DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(iter.next());
            if (ir.isIncluded())
            {
                String key = ir.getKey();
                DmhPersistentDiagramNode node = (DmhPersistentDiagramNode)nodes.get(key);
                if (node == null)
                {
                    node = new DmhPersistentDiagramNode(ir.getComponentTypeId(),
                                                        ir.getId1(),
                                                        ir.getId2(),
                                                        ir.getId3(),
                                                        ir.getName());

                    // Data-store nodes also carry the store type taken from the record's first
                    // extra text.
                    if (ir.getComponentTypeId() == AssetType.ID_DATA_STORE) // Data Store
                    {
                        node.setDataStoreType(ir.getExtraText1());
                    }

                    nodes.put(ir.getKey(), node);
                    diagram.addNode(node);
                }
            }
        }

        // The dump prefixes included records with "*" and also prints the flag itself.
        if (debugging > 1 && DmhLog.isEnabled)
        {
            if (DmhLog.isEnabled) DmhLog.write("Dump all records.  *==isIncluded:");

            iter = allImpacts.keyList().iterator();
            while (iter.hasNext())
            {
                DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(iter.next());
                String prefix = "";
                if (ir.isIncluded())
                {
                    prefix = "*";
                }
                if (ir.isIncluded())
                {
                }
                if (DmhLog.isEnabled)
                    DmhLog.write(new StringBuffer().append("  ir=")
                                                   .append(prefix)
                                                   .append(ir.isIncluded())
                                                   .append(" ")
                                                   .append(ir)
                                                   .toString());
            }
        }

        if (DmhLog.isEnabled) DmhLog.write("Created all nodes");

        // Second pass through impact list.
        // Create relationships.
        iter = allImpacts.keyList().iterator();
        while (iter.hasNext())
        {
            DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(iter.next());
            if (ir.isIncluded())
            {
                String key = ir.getKey();
                DmhPersistentDiagramNode node = (DmhPersistentDiagramNode)nodes.get(key);

                DmhPersistentDiagramNode parentNode = null;
                // Climbs the parent chain past records that have no node. Example: for record C
                // with an excluded parent B and an included grandparent A, the relationship links
                // C to A. When no ancestor is included, no relationship is added.
                DmhImpactRecord parentRec = ir.getParentRecord();
                while ((parentRec != null) && (parentNode == null))
                {
                    parentNode = (DmhPersistentDiagramNode)nodes.get(parentRec.getKey());
                    if (parentNode == null)
                    {
                        parentRec = parentRec.getParentRecord();
                    }
                }

                if (parentNode != null)
                {
                    // For data modification and calls with an impacted parameter, the line is
                    // drawn from this node to the ancestor, with the arrow at the ancestor end.
                    // The log shows parentRec, which at this point is the ancestor actually
                    // linked.
                    if ((ir.getImpactTypeId() == DmhImpactRecord.MODIFIES_DATA_ELEMENT)
                    ||  (ir.getImpactTypeId() == DmhImpactRecord.PROGRAM_CALLING_WITH_IMPACTED_PARM))
                    {
                        // Reverse direction of relationship for some types only.
                        diagram.addRel (node, DmhPersistentDiagram.REL_END_NONE, parentNode, DmhPersistentDiagram.REL_END_ARROW);
                        if (DmhLog.isEnabled) DmhLog.write(new StringBuffer().append("Adding rel:\n")
                                                                             .append("  src(ir)=").append(ir).append("\n")
                                                                             .append("  trg(par)=").append(parentRec)
                                                                             .toString());
                    }
                    else
                    {
                        String arrows="";
                        // Group items used only by group records are linked without arrows.
                        if ((ir.getImpactTypeId() == DmhImpactRecord.GROUP_ITEM_CONTAINING_DATA_ELEMENT)
                        &&  (ir.isUsedOnlyByGroupRecords()))
                        {
                            diagram.addRel (node, DmhPersistentDiagram.REL_END_NONE, parentNode, DmhPersistentDiagram.REL_END_NONE);
                        }
                        else
                        {
                            // with this logic, we try to match up the src/trgSide attributes
                            // according to the left/right input/output
                            DmhImpactRecord ioRec = ir.getIORecord();
                            if ((ioRec!=null) && (ioRec.getImpactTypeId() == DmhImpactRecord.IO_RECORD_FOR_INPUT_AND_OUTPUT))
                            {
                                diagram.addRel (parentNode, DmhPersistentDiagram.REL_END_ARROW, node, DmhPersistentDiagram.REL_END_ARROW);
                                arrows="<->";
                            }
                            else if ((ioRec!=null) && (ioRec.getImpactTypeId() == DmhImpactRecord.IO_RECORD_FOR_INPUT))
                            {
                                diagram.addRel (parentNode, DmhPersistentDiagram.REL_END_ARROW, node, DmhPersistentDiagram.REL_END_NONE);
                                arrows="<-";
                            }
                            else
                            {
                                diagram.addRel (parentNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_ARROW);
                                arrows="->";
                            }
                        }

                        if (DmhLog.isEnabled)
                            DmhLog.write(new StringBuffer().append("Adding rel: ").append(arrows).append("\n")
                                                           .append("  src(par)=").append(parentRec).append("\n")
                                                           .append("  trg(ir)=").append(ir)
                                                           .toString());
                    }
                }
            }
        }
    }

    /**
     * Sets the "include" flag of each impact record so that only the records
     * relevant to the current program are included.
     */
    void includeOnlyProgramImpacts()
    {
        if (program != null)
        {
            // Records are matched to the program by comparing their first id with the program's
            // first key id.
            int programId = program.getKey().getId1();

            // Collect keys of DB2 objects accessed by the current program.
            Set db2ObjectsToInclude = new HashSet();
            Object key;
            Iterator iter = allImpacts.keyList().iterator();
            while (iter.hasNext())
            {
                key = iter.next();
                DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(key);

                // initialize "include" flag to false;
                // determined later on in this method
                ir.setInclude(false);

                if ((programId == ir.getId1())
                &&  (ir.getComponentTypeId() == AssetType.ID_SQL_COLUMN_REFERENCE))
                {
                    db2ObjectsToInclude.add(ir.getDB2TableKey());
                    db2ObjectsToInclude.add(ir.getDB2ColumnKey());
                }
                else if ((programId == ir.getId1())
                     &&  (ir.getComponentTypeId() == AssetType.ID_SQL_TABLE_REFERENCE))
                {
                    db2ObjectsToInclude.add(ir.getDB2TableKey());
                }
            }

            // Now calculate "include" flags for each DmhImpactRecord
            // to determine which records should be included or excluded
            iter = allImpacts.keyList().iterator();
            while (iter.hasNext())
            {
                key = iter.next();
                DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(key);
                boolean isIncluded = false;

                // Program-owned data items are matched by first id. DB2 tables and columns are
                // matched by their own key against the keys gathered in the first pass.
                switch (ir.getComponentTypeId())
                {
                    case AssetType.ID_DATA_ELEMENT :
                    case AssetType.ID_DATA_STORE :
                    case AssetType.ID_DATA_SET :
                    case AssetType.ID_LITERAL :
                    case AssetType.ID_ONLINE_DATA_STORE :
                        if (programId == ir.getId1())
                            isIncluded = true;
                        break;

                    case AssetType.ID_DB2_TABLE :
                    case AssetType.ID_DB2_COLUMN :
                        if (db2ObjectsToInclude.contains(ir.getKey()))
                            isIncluded = true;
                        break;

                    default :
                        break;
                }

                // Include the other side of a program call when the current program
                // is the caller or the callee.
                if (ir.getImpactTypeId() == DmhImpactRecord.EP_RECEIVING_IMPACTED_DATA_ELEMENT)
                {
                    // If the program is the caller, the callee is included. If it is the callee,
                    // each caller is included. The check needs both a callee child and at least
                    // one caller.
                    Iterator callers = ir.getChildrenWithImpactTypeId(DmhImpactRecord.PROGRAM_CALLING_WITH_IMPACTED_PARM).iterator();
                    DmhImpactRecord callee = ir.getChildWithImpactTypeId(DmhImpactRecord.IMPACTED_EP);

                    if (callee != null
                    &&  callers.hasNext())
                    {
                        while (callers.hasNext())
                        {
                             DmhImpactRecord caller = (DmhImpactRecord)callers.next();
                             if (caller.getId1() == programId)
                             {
                                callee.setInclude(true);
                             }
                             else if (callee.getId1() == programId)
                             {
                                caller.setInclude(true);
                             }
                        }
                    }
                }

                // Include records of type 12 directly under the current program.
                DmhImpactRecord parentRecord = ir.getParentRecord();
                if (isIncluded == false
                &&  parentRecord != null
                &&  ir.getComponentTypeId() == AssetType.ID_LITERAL
                &&  parentRecord.getComponentTypeId() == AssetType.ID_DATA_ELEMENT
                &&  parentRecord.getId1() == programId)
                {
                    isIncluded = true;
                }

                // Flags are only ever set to true here, never cleared. This means a record
                // included through the call-site step earlier in this loop stays included when its
                // own turn comes.
                if (isIncluded == true)
                    ir.setInclude(isIncluded);
            }

            iter = allImpacts.keyList().iterator();
        }
    }
}
