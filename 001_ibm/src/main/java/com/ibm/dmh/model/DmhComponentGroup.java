/*
 * Defines fixed group constants and maps each of five groups to the component types that belong to
 * it. The first getComponentTypes call runs initialize, which reads every component type from the
 * database in description order. initialize adds each known type to every group whose hard-coded
 * set in getGroupToIdMap contains it, so one type can sit in several groups. The resulting lists
 * are made unmodifiable and cached in the static groups map. If the query fails with a
 * DmhException, groups is reset to null so a later call retries.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

//******************************************************************************
// Constants used to identify the various groups of the Applications MetaComponent
//******************************************************************************
public class DmhComponentGroup {

    /**
     * Groups are compared by identity. getName uses ==, and the HashMap keys rely on the default
     * equals and hashCode. These constants are therefore the only instances that match.
     */
    public static final DmhComponentGroup DATA = new DmhComponentGroup(0);
    public static final DmhComponentGroup PROGRAM = new DmhComponentGroup(1);
    public static final DmhComponentGroup RUN_TIME = new DmhComponentGroup(2);
    public static final DmhComponentGroup ADD_REMOVE = new DmhComponentGroup(3);
    public static final DmhComponentGroup COMMON_ONLY = new DmhComponentGroup(4);
    /**
     * DS_LINECOUNT and DS_FILESIZE have no entry in groups or groupToIdMap. getComponentTypes
     * returns null for them, and getName returns an empty string.
     */
    public static final DmhComponentGroup DS_LINECOUNT = new DmhComponentGroup(5);
    public static final DmhComponentGroup DS_FILESIZE = new DmhComponentGroup(6);

    public int value; // 0=data, 1=program, 2=runtime, 3=add/remove, 4=common only

    /**
     * groups maps each group to its list of DmhComponentType values, in description order.
     * groupToIdMap maps each group to its set of member types. Both stay null until first use.
     */
    static HashMap groups = null;
    static HashMap groupToIdMap = null;

    DmhComponentGroup(int value) {
        this.value = value;
    }

    int getValue() {
        return this.value;
    }

    /**
     * Synchronized and guarded by the null check, so the build runs once per successful load.
     * getGroupToIdMap is called only from here, which keeps its own lazy build under the same
     * lock.
     */
    private static synchronized void initialize() {

        if (groups == null) {

            if (DmhLog.isEnabled) {
                DmhLog.write("Initializing DmhGroupTypes arrays");
            }

            // The lists exist before the query runs, so every group in the map has a list to add
            // to.
            groups = new HashMap();
            groups.put(DmhComponentGroup.DATA, new ArrayList());
            groups.put(DmhComponentGroup.PROGRAM, new ArrayList());
            groups.put(DmhComponentGroup.RUN_TIME, new ArrayList());
            groups.put(DmhComponentGroup.ADD_REMOVE, new ArrayList());
            groups.put(DmhComponentGroup.COMMON_ONLY, new ArrayList());

            DmhResultSet rs = null;
            try {
                // Get the current request of the thread
                DmhRequest dmhRequest = DmhRequest.currentRequest();

                // Run the query
                rs =
                        DmhDatabase
                                .executeQuery("SELECT cmpnt_type_id, description "
                                        + "FROM $(SCHEMA).dmh_cmpnt_type " + "ORDER BY description");

                int compId;

                while (rs.next()) {

                    compId = rs.getInt(1);
                    // Ids with no matching DmhComponentType come back as null and are skipped.
                    DmhComponentType compType = DmhComponentType.getComponentTypeWithId(compId);

                    if (DmhLog.isEnabled) {
                        DmhLog.write("compId=" + compId);
                    }

                    if(compType != null) {
                    	
	                    // determine groups for current dmh_cmpnt_type_id
	                    Iterator gs = getGroupToIdMap().keySet().iterator();
	                    while (gs.hasNext()) {
	                        DmhComponentGroup group = (DmhComponentGroup)gs.next();
	                        
	                        HashSet ids = (HashSet)getGroupToIdMap().get(group);
	                        if(ids.contains(compType)) {
	                            if (DmhLog.isEnabled)
	                                DmhLog.write("adding compId=" + compId + 
	                                        " to group " + group.getName(dmhRequest));
	                            ArrayList sortedIds = (ArrayList)groups.get(group);
	                            sortedIds.add(compType);
	                        }
	                    }
                    }
                }
                
                // set the lists to unmodifiable
                Iterator gs = getGroupToIdMap().keySet().iterator();
                while (gs.hasNext()) {
                    DmhComponentGroup group = (DmhComponentGroup)gs.next();
                    ArrayList sortedIds = (ArrayList)groups.get(group);
                    groups.put(group, Collections.unmodifiableList(sortedIds));
                }
            }
            catch (DmhException e) {
                // Clearing groups makes the next call rebuild from scratch instead of keeping
                // half-filled lists.
                groups = null;
                throw e;
            }
            finally {
                if (rs != null) {
                    rs.close();
                }
            }
        }
    }

    private static HashMap getGroupToIdMap() {
        if (groupToIdMap == null) {
            if (DmhLog.isEnabled) {
                DmhLog.write("Creating group to id maps");
            }

            groupToIdMap = new HashMap();
            HashSet compIds = null;

            // data components map
            compIds = new HashSet();
            compIds.add(DmhComponentType.DATA_ELEMENT);
            compIds.add(DmhComponentType.DATA_SET);
            compIds.add(DmhComponentType.DATA_STORE);
            compIds.add(DmhComponentType.DD_NAME);
            compIds.add(DmhComponentType.IO_RECORD_DESCRIPTION);
            compIds.add(DmhComponentType.DB2_TABLE);
            compIds.add(DmhComponentType.DB2_COLUMN);
            groupToIdMap.put(DmhComponentGroup.DATA, compIds);

            // program components map
            compIds = new HashSet();
            compIds.add(DmhComponentType.CONCATENATION_SET);
            compIds.add(DmhComponentType.BMS_MAP_DEFINITION);
            compIds.add(DmhComponentType.BMS_MAP_SET_DEFINITION);
            compIds.add(DmhComponentType.DB2_STORED_PROCEDURE);
            compIds.add(DmhComponentType.ENTRY_POINT);
            compIds.add(DmhComponentType.LITERAL);
            compIds.add(DmhComponentType.PROGRAM);
            compIds.add(DmhComponentType.IMS_PSB);
            
            groupToIdMap.put(DmhComponentGroup.PROGRAM, compIds);

            // run-time components map
            compIds = new HashSet();
            compIds.add(DmhComponentType.BATCH_JOB);
            compIds.add(DmhComponentType.CICS_ONLINE_REGION);
            compIds.add(DmhComponentType.CICS_GROUP);
            compIds.add(DmhComponentType.CICS_TRANSACTION);
            compIds.add(DmhComponentType.IMS_SUBSYSTEM);
            compIds.add(DmhComponentType.IMS_TRANSACTION);
            compIds.add(DmhComponentType.IMS_DBD);
            compIds.add(DmhComponentType.RUN_UNIT);
            compIds.add(DmhComponentType.DB2_SUBSYSTEM);
            groupToIdMap.put(DmhComponentGroup.RUN_TIME, compIds);

            // add/remove components map
            compIds = new HashSet();
            // CICS_TRANSACTION, DATA_SET, DB2_TABLE and IMS_TRANSACTION also appear in DATA or
            // RUN_TIME, and MEMBER also appears in COMMON_ONLY. The add/remove group overlaps the
            // other groups by design of these sets.
            compIds.add(DmhComponentType.CICS_TRANSACTION);
            compIds.add(DmhComponentType.DATA_SET);
            compIds.add(DmhComponentType.DB2_TABLE);
            compIds.add(DmhComponentType.IMS_TRANSACTION);
            compIds.add(DmhComponentType.MEMBER);
            groupToIdMap.put(DmhComponentGroup.ADD_REMOVE, compIds);

            // common-only components map
            compIds = new HashSet();
            compIds.add(DmhComponentType.LIBRARY);
            compIds.add(DmhComponentType.MEMBER);
            compIds.add(DmhComponentType.SITE);
            compIds.add(DmhComponentType.PROJECT);
            compIds.add(DmhComponentType.APPLICATION);
            groupToIdMap.put(DmhComponentGroup.COMMON_ONLY, compIds);
        }
        return groupToIdMap;

    }

    /**
     * Returns the cached unmodifiable list, which is in description order. Returns null for a
     * group with no entry.
     */
    public static List getComponentTypes(DmhComponentGroup groupType) {
        initialize();
        return (List) groups.get(groupType);
    }

    /**
     * Resolves the group's display heading from message text. A group not listed here gets an
     * empty string.
     */
    public String getName(DmhRequest dmhRequest) {
        String heading = "";
        if (this == DATA) {
            heading = DmhMessageText.getText("componentGroup_data");
        }
        else if (this == PROGRAM) {
            heading = DmhMessageText.getText("componentGroup_program");
        }
        else if (this == RUN_TIME) {
            heading = DmhMessageText.getText("componentGroup_runtime");
        }
        else if (this == ADD_REMOVE) {
            heading = DmhMessageText.getText("componentGroup_adRmCmpnt");
        }
        else if (this == COMMON_ONLY) {
            heading = DmhMessageText.getText("componentGroup_common");
        }
        return heading;
    }
}
