/*
 * Holds one Java class asset as a graph node: its name, package, superclass, access and type, the
 * path of the file it came from, and lists of integer indexes linking it to a parent, sons,
 * interfaces, implementers and references. An instance is either built empty and filled through
 * setters and add methods, or loaded from a database row in getColumns order, which also reads its
 * imports and field types from two further tables and resolves the file path. Custom writeObject
 * and readObject control serialization, and the mode field decides whether the detailed fields are
 * written too.
 */
package com.ibm.assetlocator.pp.javasource;

import com.ibm.assetlocator.crawler.persistencyObjects.FileResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.pp.javasource.views.ALGraph;
import com.ibm.dmh.msg.MsgMgr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * clone gives a shallow copy, so a clone shares every list with the original; adding an index to
 * one shows up in both.
 */
public class RuntimeAsset implements Serializable, Cloneable {

    static final int serialVersionUID = 1234567891;
    // /////////////////////////////////////////
    // framework only fields
    // /////////////////////////////////////////

    private String          fsuperClass;
    private String          fclassAccess;
    private String          fpackage;
    private int             fclassType;
    private String          fclassName;
    /**
     * Doubles as the asset id: getId returns it and the row constructor uses it as the ASSET_ID
     * key for the import and field lookups.
     */
    private int             findex;
    private String          fpathName;     // meta data only path name

    // /////////////////////////////////////////
    // NOTE: add these field to the read and write object
    // /////////////////////////////////////////
    private String             finterface;
    /**
     * Holds the first column value of each import row; replaced wholesale by setimports rather
     * than copied.
     */
    private List               fimports;
    private List               ffieldTypes;
    /**
     * Written and read only in DETAILED mode, so it is 0 after deserializing a BASIC instance.
     */
    private int                fCrawlrootId;


    /**
     * Unlike the lists below it is a single int, 0 until setparentIndex is called.
     */
    private int                parentIndex;
    /**
     * These five lists hold boxed Integer indexes added by the add methods; duplicates are kept
     * and order is insertion order.
     */
    private ArrayList          sonsIndexes;
    private ArrayList          interfacesIndexes;
    private ArrayList          implementedIndexes;
    private ArrayList          referenceForward;
    private ArrayList          referenceBackward;

    public static final int    BASIC              = 0;
    public static final int    DETAILED            = 1;
    public static final int    DEFAULT_MODE       = BASIC;

    /**
     * Decides the serialization payload: BASIC skips finterface, fimports, ffieldTypes and
     * fCrawlrootId.
     */
    private int                mode               = DEFAULT_MODE;

    /**
     * True for newly constructed instances; it is not serialized, and because deserialization
     * skips field initializers a deserialized instance reports false.
     */
    private boolean            isArtificial       = true;

    public RuntimeAsset() {
        // All seven collections start empty, so add methods and the row constructor can append
        // without null checks.
        ffieldTypes = new LinkedList();
        fimports = new LinkedList();
        sonsIndexes = new ArrayList();
        interfacesIndexes = new ArrayList();
        implementedIndexes = new ArrayList();
        referenceForward = new ArrayList();
        referenceBackward = new ArrayList();
    }

    /**
     * @param results a row with the columns returned by getColumns()
     * @throws PersistencyHelperException
     * @throws ResourceDOException
     */
    public RuntimeAsset(Object[] results) throws PersistencyHelperException, ResourceDOException {
        // Runs the empty constructor first so that fimports and ffieldTypes exist before the two
        // lookups below append to them.
        this();
        fsuperClass = (String) results[0];
        fpackage = (String) results[1];
        // Integer columns are cast, so a row whose CLASS_TYPE, ASSET_ID or PHYSICAL_ID is not an
        // Integer fails here with ClassCastException.
        fclassType = ((Integer) results[2]).intValue();
        fclassName = (String) results[3];
        findex = ((Integer) results[4]).intValue();
        fclassAccess = (String) results[5];
        int physicalId = ((Integer) results[6]).intValue();
        // May throw ResourceDOException before finterface and the lists are filled, leaving no
        // partially built object for the caller.
        setPathAndApplication(physicalId);
        finterface = (String) results[7];
        Iterator it;
        Object[] vals;
        // The lookup key uses findex, so ASSET_ID must already be set from results[4] at this
        // point.
        Map keys = new HashMap(3);
        keys.put("ASSET_ID", new Integer(findex));
        // Each Object[] from the iterator contributes its element 0, the IMPORTS column, to
        // fimports; no rows leaves the list empty.
        it = ALGraph.ph.getAllTableValues(keys, ALGraph.ph.getTableByName("DMH_JAVA_IMPORTS"), new String[]{"IMPORTS"}, true);
        while (it.hasNext()) {
            vals = ((Object[]) it.next());
            fimports.add(vals[0]);
        }
        // Same pattern as the imports: the TYPE column of each matching field row is appended to
        // ffieldTypes.
        it = ALGraph.ph.getAllTableValues(keys, ALGraph.ph.getTableByName("DMH_JAVA_FIELDS"), new String[]{"TYPE"}, true);
        while (it.hasNext()) {
            vals = ((Object[]) it.next());
            ffieldTypes.add(vals[0]);
        }
    }

    /**
     * @return the column names in the order expected by the row constructor
     */
    public static String[] getColumns() {
        // Order matters: the row constructor reads results by position, so for example PHYSICAL_ID
        // must stay at index 6 and INTERFACE at index 7.
        final String[] cols = new String[]{"SUPER_CLASS", "PACKAGE", "CLASS_TYPE", "NAME", "ASSET_ID",
                "CLASS_ACCESS", "PHYSICAL_ID", "INTERFACE"};
        return cols;
    }

    private void setPathAndApplication(int physicalId) throws ResourceDOException, PersistencyHelperException {
        // Resolves the physical id to a file resource; a null result is turned into a
        // ResourceDOException carrying the id as text.
        FileResourceDO file = (FileResourceDO) FileResourceDO.getResourceDO(physicalId, false);
        if (file == null) throw new ResourceDOException(MsgMgr.dmh5925e(Integer.toString(physicalId)));
        fpathName = file.getPathName().toString();
        // The crawl root id is taken from the same file resource, so path and crawl root always
        // come from one lookup.
        fCrawlrootId = file.getCrawlRoot().getId();
    }

    public void setMode(int mode) {
        // Values other than BASIC (0) and DETAILED (1) are ignored silently; setMode(5) leaves the
        // current mode unchanged.
        if ((mode == BASIC) || (mode == DETAILED)) this.mode = mode;
    }

    public int getMode() {
        return (mode);
    }

    // //////////////////////////////////////////////////////////////////
    // Methods - IO

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Write order must match readObject field for field; reordering either method corrupts
        // every stream read afterwards.
        out.writeObject(fsuperClass);
        out.writeObject(fclassAccess);
        out.writeObject(fpackage);
        out.writeInt(fclassType);
        out.writeObject(fclassName);
        out.writeInt(findex);
        out.writeObject(fpathName);
        out.writeInt(parentIndex);
        out.writeObject(sonsIndexes);
        out.writeObject(interfacesIndexes);
        out.writeObject(implementedIndexes);
        out.writeObject(referenceForward);
        out.writeObject(referenceBackward);
        // mode is written before the optional fields so readObject can learn whether they follow.
        out.writeInt(mode);

        // Only DETAILED instances carry the four extra fields; a BASIC stream ends right after
        // mode.
        if (mode == DETAILED) {
            out.writeObject(finterface);
            out.writeObject(fimports);
            out.writeObject(ffieldTypes);
            out.writeInt(fCrawlrootId);
        }

    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Deserialization does not run the constructors, so every field not read here keeps its
        // Java default.
        fsuperClass = (String) in.readObject();
        fclassAccess = (String) in.readObject();
        fpackage = (String) in.readObject();
        fclassType = in.readInt();
        fclassName = (String) in.readObject();
        findex = in.readInt();
        fpathName = (String) in.readObject();
        parentIndex = in.readInt();
        sonsIndexes = (ArrayList) in.readObject();
        interfacesIndexes = (ArrayList) in.readObject();
        implementedIndexes = (ArrayList) in.readObject();
        referenceForward = (ArrayList) in.readObject();
        referenceBackward = (ArrayList) in.readObject();
        // Must be read before the branch below, which relies on it to decide whether more data
        // follows.
        mode = in.readInt();

        // For a BASIC stream this branch is skipped, leaving finterface null, fimports and
        // ffieldTypes null rather than empty, and fCrawlrootId 0.
        if (mode == DETAILED) {
            finterface = (String) in.readObject();
            fimports = (List) in.readObject();
            ffieldTypes = (List) in.readObject();
            fCrawlrootId = in.readInt();
        }

    }

    // ///////////////////////////////////////////////////////
    // Methods - Gets
    // ///////////////////////////////////////////////////////

    /**
     * @return Returns the fsuperClass.
     */
    public String getsuperClass() {
        return (fsuperClass);
    }

    /**
     * @return Returns the fclassAccess.
     */
    public String getclassAccess() {
        return fclassAccess;
    }

    /**
     * @return Returns the fpackage.
     */
    public String getpackage() {
        return fpackage;
    }

    /**
     * @return Returns the fclassType.
     */
    public int getclassType() {
        return fclassType;
    }

    /**
     * @return Returns the fclassName.
     */
    public String getclassName() {
        return fclassName;
    }

    /**
     * @return Returns the findex.
     */
    public int getId() {
        return findex;
    }

    /**
     * @return Returns the fpathName.
     */
    public String getpathName() {
        return fpathName;
    }

    /**
     * @return Returns the finterface.
     */
    public String getinterface() {
        return finterface;
    }

    /**
     * @return Returns the fimports.
     */
    public List getimports() {
        // Returns the live list, so changes by the caller alter this asset; getfieldTypes and the
        // index getters below behave the same way.
        return fimports;
    }

    /**
     * @return Returns the ffieldTypes.
     */
    public List getfieldTypes() {
        return ffieldTypes;
    }

    /**
     * @return Returns the fCrawlrootId.
     */
    public int getCrawlrootId() {
        return fCrawlrootId;
    }

    /**
     * @return Returns the parentIndex.
     */
    public int getparentIndex() {
        return parentIndex;
    }

    /**
     * @return Returns the sonsIndexes.
     */
    public ArrayList getsonsIndexes() {
        return sonsIndexes;
    }

    /**
     * @return Returns the interfaces.
     */
    public ArrayList getinterfacesIndexes() {
        return interfacesIndexes;
    }

    /**
     * @return Returns the implementers.
     */
    public ArrayList getimplementedIndexes() {
        return implementedIndexes;
    }

    /**
     * @return Returns the referenceForward.
     */
    public ArrayList getreferenceForward() {
        return referenceForward;
    }

    /**
     * @return Returns the referenceBackward.
     */
    public ArrayList getreferenceBackward() {
        return referenceBackward;
    }

    // ///////////////////////////////////////////////////////
    // Moethods - Sets
    // ///////////////////////////////////////////////////////
    /**
     * @param superClass The fsuperClass to set.
     */
    public void setsuperClass(String superClass) {
        fsuperClass = superClass;
    }

    /**
     * @param classAccess The fclassAccess to set.
     */
    public void setclassAccess(String classAccess) {
        this.fclassAccess = classAccess;
    }

    /**
     * @param fpackage The fpackage to set.
     */
    public void setpackage(String fpackage) {
        this.fpackage = fpackage;
    }

    /**
     * @param classType The fclassType to set.
     */
    public void setclassType(int classType) {
        this.fclassType = classType;
    }

    /**
     * @param className The fclassName to set.
     */
    public void setclassName(String className) {
        this.fclassName = className;
    }

    /**
     * @param index The findex to set.
     */
    public void setindex(int index) {
        this.findex = index;
    }

    /**
     * @param pathName The fpathName to set.
     */
    public void setpathName(String pathName) {
        this.fpathName = pathName;
    }

    /**
     * @param _interface The finterface to set.
     */
    public void setinterface(String _interface) {
        this.finterface = _interface;
    }

    /**
     * @param imports The fimports to set.
     */
    public void setimports(List imports) {
        // Stores the caller's list itself, so later changes to that list show up in this asset.
        this.fimports = imports;
    }

    /**
     * @param fieldTypes The ffieldTypes to set.
     */
    public void setfieldTypes(List fieldTypes) {
        this.ffieldTypes = fieldTypes;
    }

    /**
     * @param projectName The fCrawlrootId to set.
     */
    public void setCrawlrootId(int projectName) {
        this.fCrawlrootId = projectName;
    }

    /**
     * @param parentIndex The parentIndex to set.
     */
    public void setparentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    /**
     * @param sonsIndex The son index to add.
     */
    public void addSonIndex(int sonsIndex) {
        // Boxes the int into an Integer before appending; the other add methods below do the same
        // for their own lists.
        this.sonsIndexes.add(new Integer(sonsIndex));
    }

    /**
     * @param interfaceIndex The interface index to add.
     */
    public void addinterfacesIndexes(int interfaceIndex) {
        this.interfacesIndexes.add(new Integer(interfaceIndex));
    }

    /**
     * @param implementIndex The implementer index to add.
     */
    public void addimplementedIndexes(int implementIndex) {
        this.implementedIndexes.add(new Integer(implementIndex));
    }

    /**
     * @param referenceIndex The forward reference index to add.
     */
    public void addreferenceForward(int referenceIndex) {
        this.referenceForward.add(new Integer(referenceIndex));
    }

    /**
     * @param referenceIndex The backward reference index to add.
     */
    public void addreferenceBackward(int referenceIndex) {
        this.referenceBackward.add(new Integer(referenceIndex));
    }

    // /////////////////////////////////////////////////////////////////
    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        try {
            // Object.clone copies field values only, so the clone shares the lists and strings of
            // the original.
            return (RuntimeAsset) super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }

    }

    /**
     * Builds one line, for example 5 Foo parent: 2 sons: [3, 4]interfaces: []implementors: [] ...,
     * with no space between a printed list and the next label.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(findex).append(" ").append(fclassName).append(" ");
        sb.append("parent: ").append(parentIndex).append(" ");
        sb.append("sons: ").append(sonsIndexes);
        sb.append("interfaces: ").append(interfacesIndexes);
        sb.append("implementors: ").append(implementedIndexes);
        sb.append("reference forward: ").append(referenceForward);
        sb.append("reference backward: ").append(referenceBackward);
        return sb.toString();
    }

    public boolean isArtificial() {
        return isArtificial;
    }

    public void setIsArtificial(boolean isArtificial) {
        this.isArtificial = isArtificial;
    }
}
