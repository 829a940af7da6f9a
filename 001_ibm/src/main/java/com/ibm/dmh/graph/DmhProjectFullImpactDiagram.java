package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhImpactRecord;
import com.ibm.dmh.model.DmhImpactRecordList;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.ui.svg.NodeTypeConfig;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhTimer;
import com.ibm.wsaa.util.OrderedMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * DMH graph representing all components detected for a project. This
 * information is obtained from the impact result for the "project" component.
 */
public class DmhProjectFullImpactDiagram extends DmhDiagramBean {
static final String copyright = "Licensed Material - Property of IBM" + "\n"
                              + "5655-D92" + "\n"
                              + "(C) Copyright IBM Corp. 2000, 2002" + "\n"
                              + "The source code for this program is not published or otherwise" + "\n"
                              + "divested of its trade secrets, irrespective of what has been" + "\n"
                              + "deposited with the U.S. Copyright Office.";

    //=========================================
    //== Properties and Fields
    //=========================================
    
    /** DMH Program from which we search */
    DmhComponentProgram program = null;
    
    /** Types of impacts which are applicable to this graph */
    Set impactTypeIds = null;
    
    /** Types of components which are applicable to this graph */
    Set cmpntTypes = null;
    
    int debugging = 0;
    boolean initialized = false;
    DmhImpactRecordList allImpacts = new DmhImpactRecordList();
    
    //=========================================
    //== LIFECYCLE METHODS
    //=========================================
    
    void initialize() {
        // Guarded by the flag so that calling it again does not reset the component types that
        // addNodesAndRels may have replaced.
        if (initialized) {
            return;
        }
        initialized = true;
        setRotated(false);
        setLabelsOnRight(false);
        // A value above 1 turns on the record dump and relationship logging in
        // createNodesFromImpactRecords.
        debugging = getRequest().getUrlParameterInt("debug");
        
        Set usedComponents = new HashSet();
        usedComponents.add(AssetType.DATA_STORE);
        usedComponents.add(AssetType.ONLINE_DATA_STORE);
        usedComponents.add(AssetType.PROGRAM);
        usedComponents.add(AssetType.DATA_SET);
        usedComponents.add(AssetType.RUN_UNIT);
        usedComponents.add(AssetType.DB2_TABLE);
        usedComponents.add(AssetType.DB2_VIEW);
        usedComponents.add(AssetType.DB2_COLUMN);
        usedComponents.add(AssetType.MEMBER);
        usedComponents.add(AssetType.BATCH_JOB);
        usedComponents.add(AssetType.CICS_TRANSACTION);
        usedComponents.add(AssetType.IMS_TRANSACTION);

        // Add any user-defined component types that have a node type configuration to the set
        AssetType[] ats = AssetType.getAll();
        for (int i=0; i<ats.length; i++) {
            // Ids above 99 are user-defined types. They are added only when a node type
            // configuration exists for their name.
            if (ats[i].getId().intValue() > AssetType.ID_MAX_MVS) {
                NodeTypeConfig nodeTypeCfg = NodeTypeConfig.lookup(ats[i].getName(), null);
                if (nodeTypeCfg != null) {
                    usedComponents.add(ats[i]);
                }
            }
        }
        
        setComponentTypes(usedComponents);
    }
    /** Obtain current subject as a project component */
    public DmhComponentProject getProject() {
        return (DmhComponentProject)getComponent();
    }
  
    //=========================================
    //== Graph Construction Methods
    //=========================================
    
    /**
     * Add nodes and relationships to the diagram.
     */
    protected void addNodesAndRels() {
        initialize();
        int diagramId = -1;
        DmhTimer timer = null;
        if (DmhTimer.isEnabled()) {timer = new DmhTimer("Add data flow diagram to dmh_diagram tables");};
        DmhResultSet rs = null;
        try {                       
            OrderedMap        nodes  = new OrderedMap();
            ArrayList         seeds  = new ArrayList();

            setImpactTypeIds(getURLParameterAsNumbers("impactTypeIds"));
            
            // Use all component types if the user requested ALL. This
            // will include all user-defined components, not just the ones being used
            String parm = getRequest().getUrlParameterString("cmpntTypeIds");
            Set tempCmpntTypeIds = null;
            // ALL takes every id in dmh_cmpnt_type, including user-defined types that have no node
            // type configuration.
            if ((parm != null) && (parm.equalsIgnoreCase("ALL"))) {
                String sql = "SELECT cmpnt_type_id FROM $(SCHEMA).dmh_cmpnt_type ORDER BY 1";
                DmhResultSet rs1 = null;
                try {
                    rs1 = DmhDatabase.executeQuery(sql);
                    tempCmpntTypeIds = new HashSet();
                    while (rs1.next()) {
                        int i = rs1.getInt(1);
                        tempCmpntTypeIds.add(new Integer(i));
                    }
                } finally {
                    if (rs1 != null) {
                        rs1.close();
                    }
                }
            } else {
                tempCmpntTypeIds = getURLParameterAsNumbers("cmpntTypeIds");
            }
            // With no usable URL value, the types set by initialize stay in force.
            if ((tempCmpntTypeIds != null) && (!tempCmpntTypeIds.isEmpty())) {
                setComponentTypeIds(tempCmpntTypeIds);
            }

            // Add all relevant impact records for this specific project 
            getAllImpactRecords().addRecords(getProject(), cmpntTypes);
        
            // Filter all records so that only the matching impact and component 
            // types are "included"
            getAllImpactRecords().include(cmpntTypes, impactTypeIds);
            includeScopingDetails();
            removeFilesContainingProgramsOrJobs();
        
        
            // Walk all of the included impacts and connect them.
            DmhPersistentDiagram diagram = getDiagram();
            createNodesFromImpactRecords(diagram);
            diagram.addSeed(AssetType.PROJECT.getId().intValue(), getProject().getKey().getId1());
            diagram.setDiagramTypeId(DmhPersistentDiagram.TYPE_IMPACT_PROJECT);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        // Not in a finally block, so no timing is written when construction throws.
        if (timer != null) {timer.writeResult(true);}
    }

    /** 
     * Excludes every record that is not in scope, except records of component
     * type 26, which are included even when they are not in scope.
     */
    public void includeScopingDetails() {
        DmhImpactRecordList records = getAllImpactRecords();
        Iterator i = records.keyList().iterator();
        while (i.hasNext()) {
            DmhImpactRecord ir = (DmhImpactRecord)records.get(i.next());
            // This sets include to true even when the type filter has just excluded the record.
            // In-scope records keep whatever include set.
            if (ir.getComponentTypeId() == AssetType.ID_APPLICATION &&
                    !ir.isInScope()) {
                ir.setInclude(true);
                continue;
            }
            if (!ir.isInScope()) {
                ir.setInclude(false);
            }
        }
    }

    /** 
     * Handle a URL parameter which contains a comma-separated list of numbers,
     * e.g. /&parmName;=&lt;number&gt;,&lt;number&gt;,...
     **/
    private Set getURLParameterAsNumbers(String parmName) {
       Set result = null;
       
       String parmValue = getRequest().getUrlParameterString(parmName);
       // A missing or empty parameter gives null, not an empty set.
       if (parmValue != null && parmValue.length() > 0) {
         result = new HashSet();
         // Empty tokens are skipped, so "1,,2" gives {1, 2}. Duplicates collapse. A token with
         // spaces, such as " 2", fails to parse and throws.
         StringTokenizer tokens = new StringTokenizer(parmValue, ",");
         while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            // Validate it is a number.
            try {
               Integer i = Integer.valueOf(token);
               result.add(i);
            } catch (NumberFormatException e) {
               throw new DmhException("Bad impactId \"" + token +
                                      "\" specified in the URL parameter \"" +
                                      parmName +
                                      "\".  It must be a comma-separated list of numbers.", e);
            }
         }
       }
       return result;
    }
    
    private void removeFilesContainingProgramsOrJobs() {
        Iterator i = allImpacts.keyList().iterator();
        while (i.hasNext()) {
            DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(i.next());
            
            // If this is a PROGRAM or BATCH_JOB, and the parent is a MEMBER which
            // is not a starting point, exclude that MEMBER, because we only need the
            // PROGRAM or BATCH_JOB symbol itself.  
            if ((ir.getComponentTypeId() == AssetType.PROGRAM.getId().intValue() ||
                 ir.getComponentTypeId() == AssetType.BATCH_JOB.getId().intValue()) ) {
                DmhImpactRecord parent = ir.getParentRecord();
                // A member that is itself a starting point (origin 0) is kept, as is every other
                // occurrence that is a starting point.
                if ((parent != null) &&
                    (parent.getComponentTypeId() == AssetType.MEMBER.getId().intValue()) &&
                    (parent.getOriginImpactId() != 0)) {
                    parent.setInclude(false);
                    // Other occurrences of the same member elsewhere in the tree are excluded too,
                    // not just this parent record.
                    removeComponent(AssetType.MEMBER.getId(), parent.getId1());
                }
            }
            
            // If this is a MEMBER which is not a starting point and whose parent is
            // a PROGRAM or BATCH_JOB, exclude the MEMBER.
            if (ir.getComponentTypeId() == AssetType.MEMBER.getId().intValue()) {
                DmhImpactRecord parent = ir.getParentRecord();
                if ((parent  != null) &&
                    ((parent.getComponentTypeId() == AssetType.PROGRAM.getId().intValue()) ||
                     (parent.getComponentTypeId() == AssetType.BATCH_JOB.getId().intValue())) &&
                    (ir.getOriginImpactId() != 0)) {
                    ir.setInclude(false);
                    removeComponent(AssetType.MEMBER.getId(), ir.getId1());
                }
            }
        }
    }
    
    /**
     * Removes all occurrences of a component specified by component type and id,
     * as long as its origin is not a starting point impact.
     */
    private void removeComponent(int cmpntTypeId, int cmpntId) {
         // Every record is scanned, so the cost grows with the list size for each removal.
         Iterator i = allImpacts.keyList().iterator();
         while (i.hasNext()) {
             DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(i.next());
             if ((ir.getComponentTypeId() == cmpntTypeId) &&
                 (ir.getId1() == cmpntId) &&
                 (ir.getOriginImpactId() != 0)) {
                 ir.setInclude(false);
             }
         }
     }
    public String getPageTitle() {return "";}
    /** Caching is disabled for this diagram. */
    protected boolean isCachingEnabled()  { return false; }
    public String getActionText() { return ""; }
    void createNodesFromImpactRecords(DmhPersistentDiagram diagram) {
        // Create a node for each unique impact record
        OrderedMap nodes = new OrderedMap();
        Iterator i = null;
          // Save the original projCtx parameter value
          int saveProjCtxId = dmhRequest.getUrlParameterInt("projCtx");        
        i = allImpacts.keyList().iterator();
        while (i.hasNext()) {
          DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(i.next());
          if (ir.isIncluded()) {
            String key = ir.getKey();
            // Records with the same key share one node. Only the first one creates it, so
            // highlighting depends on that first record's origin alone.
            DmhPersistentDiagramNode node = (DmhPersistentDiagramNode)nodes.get(key);
            if (node == null) {
              
              // Temporarily change the project context if a record is not within the scope
              // of the project context
              if ((ir.getComponentTypeId() == AssetType.ID_APPLICATION) &&
                  (!ir.isInScope())) {
                // The node constructor runs with projCtx cleared for out-of-scope component type
                // 26 records. The saved value is put back right after it.
                dmhRequest.setParameter("projCtx", (String)null);
              }
              node = new DmhPersistentDiagramNode(ir.getComponentTypeId(), ir.getId1(), ir.getId2(), ir.getId3(), ir.getName());

              // Set the datastore type from the record's extra text
              if (ir.getComponentTypeId() == AssetType.ID_DATA_STORE) {
                  node.setDataStoreType(ir.getExtraText1());
              }

              // Restore the project context
              if ((ir.getComponentTypeId() == AssetType.ID_APPLICATION) &&
                  (!ir.isInScope())) {
                dmhRequest.setParameter("projCtx", String.valueOf(saveProjCtxId));
              }
              
              // An origin impact id of 0 marks a starting point.
              if (ir.getOriginImpactId() == 0) {node.setHighlight(true);}
              nodes.put(key, node);
              diagram.addNode(node);
            }
          }
        }

        // Walk all of the impacts the second time and add relationships.
        boolean debugIsEnabled = ((debugging > 1) || (DmhLog.isEnabled));

        // In debug mode, dump all impact records even those which are not included
        if (debugIsEnabled) {
          DmhLog.writeAlways("Dump all records.  *==isIncluded:");
          i = allImpacts.keyList().iterator();
          while (i.hasNext()) {
            DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(i.next());
            String prefix = "";
            if (ir.isIncluded()) {
                prefix = "*";
            }
            DmhLog.writeAlways("  ir=" + prefix + ir.isIncluded() + " " + ir);
          }
        }
        
        if (debugIsEnabled) {DmhLog.writeAlways("Created all nodes");}
        i = allImpacts.keyList().iterator();
        while (i.hasNext()) {
          DmhImpactRecord ir = (DmhImpactRecord)allImpacts.get(i.next());
          if (ir.isIncluded()) {
            String key = ir.getKey();
            DmhPersistentDiagramNode node = (DmhPersistentDiagramNode)nodes.get(key);
        
            // Search upwards to find the first ancestor which is in the "include" set.
            DmhPersistentDiagramNode parentNode = null;
            DmhImpactRecord parentRec = ir.getParentRecord();
            // Only included records got a node, so excluded intermediate records are skipped and
            // the edge joins the nearest included ancestor. If none is found, no relationship is
            // added.
            while ((parentRec != null) && (parentNode == null)) {
              String pKey = parentRec.getKey();
              parentNode = (DmhPersistentDiagramNode)nodes.get(pKey);
              if (parentNode == null) {parentRec = parentRec.getParentRecord();}
            }
            if (parentNode != null) {
                if ((ir.getImpactTypeId() == DmhImpactRecord.MODIFIES_DATA_ELEMENT) ||
                    (ir.getImpactTypeId() == DmhImpactRecord.PROGRAM_CALLING_WITH_IMPACTED_PARM)) {
                    // Impact types 25 and 11 draw from the record's node back to its parent, the
                    // reverse of the other relationships. The end codes follow the logged arrows:
                    // 2 marks the end that carries an arrowhead.
                    diagram.addRel(node, DmhPersistentDiagram.REL_END_NONE, parentNode, DmhPersistentDiagram.REL_END_ARROW);
                    if (debugIsEnabled) {DmhLog.writeAlways(
                               "Adding rel:" +
                               "\n  src(ir)=" + ir +
                               "\n  trg(par)=" + parentRec);}
                } else {
                    String arrows = "";
                    if ((ir.getImpactTypeId() == DmhImpactRecord.GROUP_ITEM_CONTAINING_DATA_ELEMENT) &&
                        (ir.isUsedOnlyByGroupRecords())) {
                        // Both ends use code 1, so this relationship is drawn with no arrowhead.
                        diagram.addRel(node, DmhPersistentDiagram.REL_END_NONE, parentNode, DmhPersistentDiagram.REL_END_NONE);
                    } else {
                        // Based on the IO record's impact type determine the arrow direction
                        DmhImpactRecord ioRec = ir.getIORecord();
                        // A missing IO record falls through to the default parent-to-child
                        // direction. Type 2 puts arrowheads on both ends and type 37 points back
                        // at the parent.
                        if ((ioRec != null) && (ioRec.getImpactTypeId() == DmhImpactRecord.IO_RECORD_FOR_INPUT_AND_OUTPUT)) {
                            diagram.addRel(parentNode, DmhPersistentDiagram.REL_END_ARROW, node, DmhPersistentDiagram.REL_END_ARROW);
                            arrows = "<->";
                        } else if ((ioRec != null) && (ioRec.getImpactTypeId() == DmhImpactRecord.IO_RECORD_FOR_INPUT)) {
                            diagram.addRel(parentNode, DmhPersistentDiagram.REL_END_ARROW, node, DmhPersistentDiagram.REL_END_NONE);
                            arrows = "<-";
                        } else {
                            diagram.addRel(parentNode, DmhPersistentDiagram.REL_END_NONE, node, DmhPersistentDiagram.REL_END_ARROW);
                            arrows = "->";
                        }
                    }
                    if (debugIsEnabled) {DmhLog.writeAlways(
                               "Adding rel: " + arrows +
                               "\n  src(par)=" + parentRec +
                               "\n  trg(ir)=" + ir);}
                            
                }
            }
          }
        }
    }
    DmhImpactRecordList getAllImpactRecords()             { return allImpacts;  }
    public void setImpactTypeIds(Set impactTypeIds) {
        // An empty set is stored as null, so readers of the field only need to test for null.
        this.impactTypeIds = null;
        if (impactTypeIds != null && impactTypeIds.size() > 0) {
            this.impactTypeIds = impactTypeIds;
        }
    }
    public void setComponentTypes(Set cmpntTypes) {
        this.cmpntTypes = null;
        if (cmpntTypes != null && cmpntTypes.size() > 0) {
            this.cmpntTypes = cmpntTypes;
        }
    }
    /** Variant of setComponentTypes which expects Integer ids */
    public void setComponentTypeIds(Set cmpntTypeIds) {
        Set cmpntTypes = new HashSet();
        // convert set of Integers to equivalent set of AssetType objects
        Iterator i = cmpntTypeIds.iterator();
        while (i.hasNext()) {
            Integer cmpntTypeId = (Integer)i.next();
            AssetType at = AssetType.lookup(cmpntTypeId.intValue(),
                                                             AssetType.UNKNOWN_TYPE);
            // Ids with no matching AssetType are dropped. If none match, the empty set ends up
            // stored as null.
            if (at != AssetType.UNKNOWN_TYPE) {
                cmpntTypes.add(at);
            }
        }
        setComponentTypes(cmpntTypes);
    }
}
