package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.ArrayList;

public class DmhPersistentDiagramNode extends DmhNode {
    /**
     * Nodes in a persistent diagram are stored as items. Each item has an
     * itemId and a sequence; the component type and ids identify the
     * component the node stands for.
     */
    int itemId = -1;
    int itemSeq = -1;
    int cmpntTypeId = -1;
    int id1 = -1, id2 = -1, id3 = -1;
    int stateId = STATE_NORMAL;
    String label = null;

    /**
     * The STATE values for items in a node.
     */
    public final static int STATE_NORMAL = 0;
    static final String copyright =
            "Licensed Material - Property of Example Vendor\n" +
                    "5655-D92\n" +
                    "(C) Copyright Example Vendor 2000, 2002\n" +
                    "The source code for this program is not published or otherwise\n" +
                    "divested of its trade secrets, irrespective of what has been\n" +
                    "deposited with the U.S. Copyright Office.";

    /**
     * Constructor for a node that has only a label.
     * @param label The title of the object.
     */
    public DmhPersistentDiagramNode(String label) {
        // Component type 0 maps to node type 27. All ids are 0, so this node gets no key and is
        // never linked.
        this(0, 0, 0, 0, label, 0);
    }

    public DmhPersistentDiagramNode(int cmpntTypeId, int id1, String label) {
        this(cmpntTypeId, id1, 0, 0, label, 0);
    }

    /**
     * Constructor for a component node for a given component type.
     * @param cmpntTypeId The type of component for this node.
     * @param id1 The first level of identifier for the node.
     * @param id2 The second level of identifier for the node.
     * @param label  The title for the node.
     */
    public DmhPersistentDiagramNode(int cmpntTypeId, int id1, int id2, String label) {
        this(cmpntTypeId, id1, id2, 0, label, 0);
    }

    public DmhPersistentDiagramNode(int cmpntTypeId, int id1, int id2, int id3, String label) {
        this(cmpntTypeId, id1, id2, id3, label, 0);
    }

    public DmhPersistentDiagramNode(int cmpntTypeId, int id1, int id2, int id3, String label, int stateId) {
        // Uses -1 for the item id and sequence, the same as the field defaults.
        this(-1, -1, cmpntTypeId, id1, id2, id3, label, stateId);
    }

    /**
     * Constructor for a component node for a given component.
     * @param itemId The item id of the node.
     * @param itemSeq The item sequence of the node.
     * @param cmpntTypeId The type of component for this node.
     * @param id1 The first level of identifier for the node.
     * @param id2 The second level of identifier for the node.
     * @param id3 The third level of identifier for the node.
     * @param label  The title for the node.
     * @param stateId The state of the node.
     */
    public DmhPersistentDiagramNode(int itemId, int itemSeq, int cmpntTypeId, int id1, int id2, int id3, String label, int stateId) {
        // Starts as node type 27, the same type componentType2Type gives any unmapped component
        // type id; setNodeType below replaces it.
        super(label, TYPE_DEFAULT);
        this.itemId = itemId;
        this.itemSeq = itemSeq;
        this.cmpntTypeId = cmpntTypeId;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.stateId = stateId;
        this.label = label;

        // initialize node relationships
        setRelationships(new ArrayList<>());

        // convert component type to node type and other node properties
        AssetType at = AssetType.lookup(cmpntTypeId, null);
        if (at != null) {
            setAssetType(at);
        }
        setNodeType(componentType2Type(cmpntTypeId));
        // A data store is identified by id1 and id2. If no row matches, the data store type is set
        // to "".
        if (getComponentTypeId() == AssetType.ID_DATA_STORE) {

            String sql =
                    "SELECT data_store_type_cd FROM $(SCHEMA).dmh_data_store WHERE " +
                            "comp_unit_id = ? AND data_store_id = ?";
            String type = DmhDatabase.executeReusableQueryForSingleString(sql, new Object[]{new Integer(id1), new Integer(id2)}, "");
            setDataStoreType (type);
        }
        // A positive id2 gives a two-part key and wins over id1 alone. With neither id positive,
        // no key is set.
        if (id2 > 0) {
            setKey(id1, id2);
        } else if (id1 > 0) {
            setKey(id1);
        }
        // Only node types 7, 17, 25 and 27 start unlinked; every other type starts linked.
        switch (getType()) {
            case 3:
            case 11:
            case 12:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 28:
            case 31:
            case 33:
            case 36:
                setLink(true);
                break;
            case 7:
            case 25:
                setLink(false);
                break;
            case 14:
                setLink(true);
                break;
            case 17:
            case 27:
                setLink(false);
                break;
            default:
                setLink(true);
        }
        // make sure we have a valid component href for the new node
        if (getType() == TYPE_DEFAULT) {
            try {
                // For ids above 99 the href is built from the asset type name and id1, for example
                // "...?SQL=DetailView&Name=<name>&Id=42". With no asset type found, the node keeps
                // no href.
                if (cmpntTypeId > AssetType.ID_MAX_MVS) {

                    if (at != null) {
                        String href = DmhSVG.toXMLSafeString(ConfigMgr.get("Urls.DistServlet") + "?SQL=DetailView&Name=" + at.getName() + "&Id=" + id1);
                        setHref(href);
                        setKey(id1);
                        setLink(true);
                        setIconInfo (at);
                    }

                } else {

                    // For ids up to 99 the href comes from the component's details URL. A null
                    // component or a null URL leaves the node unlinked.
                    DmhComponent cmpnt = DmhModel.makeComponent(DmhRequest.currentRequest(), cmpntTypeId, id1, id2);
                    if (cmpnt != null) {
                        String href = cmpnt.getDetailsUrl();
                        if (href != null) {
                            setHref(DmhSVG.toXMLSafeString(href));
                            setLink(true);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Runs last, so a node with no positive id1 is never linked, even if an href was set
        // above.
        if (id1 <= 0) {
            setLink(false);
        }
    }

    int getItemId() {
        return itemId;
    }

    void setItemId(int itemId) {
        this.itemId = itemId;
    }

    int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    int getSequence() {
        return itemSeq;
    }

    void setSequence(int itemSeq) {
        this.itemSeq = itemSeq;
    }

    public int getComponentTypeId() {
        return cmpntTypeId;
    }

    public int getId1() {
        return id1;
    }

    public int getId2() {
        return id2;
    }

    public int getId3() {
        return id3;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("node itemId=");
        buffer.append(itemId);
        buffer.append(" seq=");
        buffer.append(itemSeq);
        buffer.append(" cmpnType=");
        buffer.append(cmpntTypeId);
        buffer.append(" id1=");
        buffer.append(id1);
        buffer.append(" id2=");
        buffer.append(id2);
        buffer.append(" id3=");
        buffer.append(id3);
        buffer.append(" state=");
        buffer.append(stateId);
        buffer.append(" label=");
        buffer.append(label);
        buffer.append(" ");
        buffer.append(super.toString());
        return buffer.toString();
    }

    /**
     * Change the type for group data elements -- data elements whose aliases
     * have the data type 'GRP ' get the group node type.
     */
    void resetTypeForGroup() {

        // Only type 23 is checked, which is what component type 2 maps to. Any matching 'GRP '
        // alias switches the node to type 26.
        if (getType() != TYPE_DATA_ELEMENT) {
            return;
        }
        DmhResultSet rs = null;
        try {
            String sql =
                    "SELECT count(*) FROM $(SCHEMA).dmh_data_elmt_alas dea WHERE " +
                            "dea.comp_unit_id = ? AND dea.alias_id = ? and dea.data_type_cd = 'GRP '";
            Object[] hostvars = new Object[]{new Integer(id1), new Integer(id2)};
            rs = DmhDatabase.executeReusableQuery(sql, hostvars);
            if (rs.next()) {
                int count = rs.getInt(1);
                if (count > 0) {
                    setNodeType(TYPE_GROUP_ELEMENT);
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    // maps a component type id to a node type
    static int componentType2Type(int cmpntTypeId) {
        int type = 0;
        switch (cmpntTypeId) {
            case 1:
                type = 15;
                break;
            case 2:
                type = 23;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 8;
                break;
            case 7:
                type = 6;
                break;
            case 8:
                type = 7;
                break;
            case 9:
                type = 32;
                break;
            case 12:
                type = 24;
                break;
            case 14:
                type = 25;
                break;
            case 15:
                type = 2;
                break;
            case 16:
                type = 18;
                break;
            case 19:
                type = 13;
                break;
            case 22:
                type = 19;
                break;
            case 27:
                type = 17;
                break;
            case 29:
                type = 9;
                break;
            case 39:
                type = 2;
                break;
            case 40:
                type = 28;
                break;
            case 41:
                type = 29;
                break;
            case 44:
                type = 34;
                break;
            default:
                type = 27;
                break;
        }
        return type;
    }
}
