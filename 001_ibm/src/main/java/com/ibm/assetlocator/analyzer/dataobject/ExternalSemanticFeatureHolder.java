/*
 * Holds the column values meant for external database tables, one map of column name to value per
 * table, keyed by the DbTable that the persistency helper resolves from a table name. Values are
 * single objects, Collections or Object arrays. replaceValuesForExternalTable swaps in a whole
 * map, and addValuesForExternalTable merges into the stored one. Both validate the columns and the
 * lengths through checkValues and keep a per-table list of the String values found. Callers then
 * walk getTables and read each map back with getValuesForExternalTable(DbTable), which returns the
 * stored map object itself.
 */
package com.ibm.assetlocator.analyzer.dataobject;

import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.ArrayUtil;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*****************************************************************************
 * This class allows manipulating values for arbitrary tables in a way similar
 * to the way the values for the main DB table are manipulated through the 
 * <code>semanticFeaturesHolder</code> <code>Map</code>. Each external table is
 * represented by a <code>Map</code> which represents its columns as keys,
 * whose values represent the values for these columns.
 * The output of the <code>getValuesForExternalTable()</code> method should not be
 * manipulated as it is an object reference to the holder's data member.
 */
 
 
 
public class ExternalSemanticFeatureHolder {
    
    
    
    /**
     * tables maps a DbTable to its column map; strings maps the same DbTable to the List of String
     * values last collected from that map.
     */
    private Map tables = null;
    private Map strings = null;

    
    
    
    
    public ExternalSemanticFeatureHolder() {
        tables = new HashMap();
        strings = new HashMap();
    }

    
    
    
    /**
     * Both maps are replaced rather than cleared, so maps handed out earlier keep their contents.
     */
    public void reset() {
        tables = new HashMap();
        strings = new HashMap();
    }


    
    
    
    public Set getTables() {
        return tables.keySet();
    }




    
    
    
    /**
     * The name goes through getTable, so an unknown table throws instead of returning null; a
     * known table with nothing stored yields null.
     */
    public Map getValuesForExternalTable(String tableName)
            throws PersistencyHelperException {
        return (Map)tables.get(getTable(tableName));
    }
    
    
    
    
    
    
    
    public Map getValuesForExternalTable(DbTable table) {
        return (Map)tables.get(table);
    }




    
    
    
    public List getStringValues(String tableName) throws PersistencyHelperException {
        return (List)strings.get(getTable(tableName));
    }
    
    
    
    
    /**
     * checkValues runs before either put, so a bad column or mismatched lengths throws with
     * nothing stored. It may also delete empty multi-valued columns from the caller's map, and
     * that same map object is stored. The previous map, or null, is returned.
     */
    public Map replaceValuesForExternalTable(String tableName, Map values)
    		throws PersistencyHelperException {
        DbTable table = getTable(tableName);
        AssertUtil.pre(values != null, "values = null");
        strings.put(table, checkValues(table, values));
        return (Map)tables.put(table, values);
    }




    
    
    
    /**
     * The returned list holds only the Strings of the incoming values, while the strings entry is
     * rebuilt from the whole merged map at the end.
     */
    public List addValuesForExternalTable(String tableName, Map values)
    		throws PersistencyHelperException {
        DbTable table = getTable(tableName);
        AssertUtil.pre(values != null, "values = null");
        Map stored = (Map)tables.get(table);
        if (stored == null) {
            stored = new HashMap();
            tables.put(table, stored);
        }
        List deltaStrings = checkValues(table, values);
        for (Iterator iter = values.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = checkColumn(table, entry.getKey());
            // A column not yet stored takes the caller's value object itself, so a later merge
            // into a Collection appends to that caller-owned collection.
            if (stored.get(key) == null) {
                // It didn't exist before
                stored.put(key, entry.getValue());
            } else {
                // There is already something there for this feature
                if (stored.get(key) instanceof Collection) {
                    // An existing Collection is grown in place; an incoming array is wrapped by
                    // Arrays.asList first, and a scalar on either side throws.
                    Collection c = (Collection)stored.get(key);
                    if (entry.getValue() instanceof Collection) {
                        c.addAll((Collection)entry.getValue());
                    } else if (entry.getValue() instanceof Object[]) {
                        c.addAll(Arrays.asList((Object[])entry.getValue()));
                    } else throw new PersistencyHelperException(MsgMgr.dmh7657e(key, tableName));
                } else if (stored.get(key) instanceof Object[]) {
                    // Arrays cannot grow, so ArrayUtil.concat builds a new array that replaces the
                    // entry, and its AssetLocatorException is rethrown as a
                    // PersistencyHelperException.
                    try {
                        Object[] storedArr = (Object[])stored.get(key);
                        if (entry.getValue() instanceof Collection) {
                            storedArr = ArrayUtil.concat(storedArr, ((Collection)entry.getValue()).toArray());
                        } else if (entry.getValue() instanceof Object[]) {
                            storedArr = ArrayUtil.concat(storedArr, (Object[])entry.getValue());
                        } else throw new PersistencyHelperException(MsgMgr.dmh7657e(key, tableName));
                        stored.put(key, storedArr);
                    }
                    catch (AssetLocatorException e) {
                        throw new PersistencyHelperException(e);
                    }
                    
                } else throw new PersistencyHelperException(MsgMgr.dmh7657e(key, tableName));
                
            }
        }
        // Rechecking the merged map enforces equal lengths after the merge. For example, a stored
        // 4-value column merged with 8 more becomes 12, so every other multi-valued column must
        // also hold 12.
        strings.put(table, checkValues(table, stored));
        
        return deltaStrings;
    }




    
    
    
    /**
     * A null name fails the precondition; a name the persistency helper does not know throws with
     * that name.
     */
    private DbTable getTable(String tableName) throws PersistencyHelperException {
        AssertUtil.pre(tableName != null, "featureTableName = null");
        DbTable table = PersistencyHelperManager.getPersistencyHelper().getTableByName(tableName);
        if (table == null)
            throw new PersistencyHelperException(MsgMgr.dmh5176e(tableName));
        
        return table;
    }




    
    
    /**
     * The key must be a String that names a column of t, otherwise the call throws.
     */
    private String checkColumn(DbTable t, Object name)
    		throws PersistencyHelperException {
        AssertUtil.pre(name instanceof String, "columnName is NOT a String object");
        String columnName = (String)name;
        if (t.getColumn(columnName) == null)
            throw new PersistencyHelperException(MsgMgr.dmh5174e(columnName, t.getName()));
        
        return (String)name;
    }




    
    
    
    /**
     * Validates and collects in one pass. For {A:[x,y], B:"z", C:[]}, C is removed from the map
     * through the key-set iterator, A fixes the length at 2, B counts as a single value outside
     * the length check, and the result is x, y, z in map iteration order. Non-String values are
     * validated but not collected.
     */
    private List checkValues(DbTable table, Map values)
    		throws PersistencyHelperException {
        List strings = new LinkedList();
        int valuesLength = -1;
        
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
            String columnName = checkColumn(table, iter.next());

            int currentSize = 1;
            boolean isCollectionOrArray = false;
            if (values.get(columnName) instanceof Collection) {
                Collection c = (Collection)values.get(columnName);
                for (Iterator iterator = c.iterator(); iterator.hasNext();) {
                    Object featureValue = iterator.next();
                    if (featureValue instanceof String) {
                        strings.add((String)featureValue);
                    }
                }
                currentSize = c.size();
                isCollectionOrArray = true;
            } else if (values.get(columnName) instanceof Object[]) {
                Object[] array = (Object[])values.get(columnName);
                for (int i = 0;i < array.length;i++) {
                    if (array[i] instanceof String) {
                        strings.add((String)array[i]);
                    }
                }
                currentSize = array.length;
                isCollectionOrArray = true;
            } else if (values.get(columnName) instanceof String) {
                strings.add((String)values.get(columnName));
            }
            if (isCollectionOrArray) {
                // all multi-valued columns must have the same number of values; empty ones are dropped
                if (currentSize == 0) {
                    iter.remove();
                } else if (valuesLength == -1) {
                    valuesLength = currentSize;
                } else if (valuesLength != currentSize) {
                    throw new PersistencyHelperException(MsgMgr.dmh5175e(new Integer(valuesLength).toString(),
                                                                         new Integer(currentSize).toString(),
                                                                         table.getName()));
                }
            }
        }
        return strings;
    }




    
    
    
    /**
     * Lists each table entry followed by " , ", including after the last one.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (Iterator iter = tables.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            sb.append(new StringBuffer().append(entry.toString()).append(" , ").toString());
        }
        sb.append("]");
        return sb.toString();
    }




    
    
    
    /**
     * Builds a 4-element list and a 6-element array for map1, and an 8-element list for map2, then
     * adds both under table Test1. Unless getTable or checkColumn throws first, checkValues
     * rejects map1 for the 4 versus 6 mismatch, and the catch prints the stack trace.
     */
    public static void main(String[] args) {
        List list = new LinkedList();
        List list2 = new LinkedList();
        Integer[] arr1 = new Integer[6];
        for (int i=0;i<6;i++)
            arr1[i] = new Integer(i+1);
        for (int i=8;i<12;i++)
            list.add(new Integer(i));
        for (int i=14;i<22;i++)
            list2.add(new Integer(i));
        ExternalSemanticFeatureHolder sfh = new ExternalSemanticFeatureHolder();
        Map map1 = new HashMap();
        map1.put("feat1", list);
        map1.put("feat2", arr1);
        Map map2 = new HashMap();
        map2.put("feat1", list2);
        try {
            sfh.addValuesForExternalTable("Test1", map1);
            sfh.addValuesForExternalTable("Test1", map2);
        }
        catch (PersistencyHelperException e) {
            e.printStackTrace();
        }
        System.out.println(map1.toString());
        System.out.println(map2.toString());
        System.out.println(sfh.toString());
    }
    
    
}
