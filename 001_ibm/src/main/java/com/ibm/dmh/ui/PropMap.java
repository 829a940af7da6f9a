/*
 * Maps raw field values to display strings, loaded from XML elements and kept in a static registry
 * keyed by name, optionally prefixed by a qualifier. addName first registers an empty map under
 * each name; setAttrs then fills in its attributes, an optional resolver class, rows from SQL
 * queries, and fixed Key and Default entries. lookup finds a map by qualified name, then by bare
 * name. resolveColumnEntries turns the raw cells of one dataset column into display cells, either
 * through the resolver or through get, which falls back to the default value or to the key itself.
 * The name and instance arrays are cached on first use and rebuilt only after reset.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.resolvers.IResolver;
import com.ibm.wsaa.util.StringUtils;

import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PropMap extends HashMap {

    // ------------------------------------------------------------------------
    // Static variables
    // ------------------------------------------------------------------------

    // Map of the mappings, used to avoid instantiating more than one
    // of the same key.
    private static final Map registry = new HashMap();

    // Array of all names, which is lazily instantiated.
    private static String[] names;

    // Array of all maps, which is lazily instantiated.  
    private static PropMap[] instances;

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------

    // Name of this map.
    public String name;
    public String label;
    public String desc;
    public String defaultValue;
    private IResolver resolver;
    public boolean isVisible;
    private String[] queries;        // SQLs used to load key/value entries

    // ------------------------------------------------------------------------
    // Static Methods
    // ------------------------------------------------------------------------

    public static PropMap lookup(String hlq, String name) throws WsaaException {
        // The three-argument form returns null when neither name is registered, so a missing map
        // is logged at level 2 and thrown here.
        PropMap x = lookup(hlq, name, null);
        if (x == null) {
            WsaaMessage msg = MsgMgr.dmh5012e(name, "PropMap");
            LoggerMgr.getMainLogger().log(2, msg);
            throw new WsaaException(msg);
        }
        return x;
    }

    public static PropMap lookup(String hlq, String name, PropMap defaultValue) {
        // The qualified name is tried before the bare one, so with hlq "A" and name "M" the lookup
        // checks "A.M" and then "M".
        String fullName = hlq + "." + name;
        PropMap x = (PropMap) registry.get(fullName);
        if (x == null) {
            x = (PropMap) registry.get(name);
        }

        return (x == null) ? defaultValue : x;
    }

    public static String[] getAllNames() {
        // The array is built once, so maps added by addName after the first call do not show up
        // here until reset clears the cache.
        if (names == null) {
            names = (String[]) registry.keySet().toArray(new String[registry.size()]);
        }
        return names;
    }

    public static PropMap[] getAll() {
        if (instances == null) {
            instances = (PropMap[]) registry.values().toArray(new PropMap[registry.size()]);
        }
        return instances;
    }

    public static PropMap[] getAllVisible() {
        // This shares the instances cache with getAll, but the visibility filter is applied again
        // on every call.
        if (instances == null) {
            instances = (PropMap[]) registry.values().toArray(new PropMap[registry.size()]);
        }
        List l = new LinkedList();
        for (int i = 0; i < instances.length; i++) {
            if (instances[i].isVisible) {
                l.add(instances[i]);
            }
        }
        return (PropMap[]) l.toArray(new PropMap[l.size()]);
    }

    public static void reset() {
        // The caches are cleared together with the registry so that the next getAllNames or getAll
        // rebuilds them from the new contents.
        registry.clear();
        names = null;
        instances = null;
    }

    public static void addName(String hlq, String name, Status status) {
        // A null or empty qualifier registers the bare name, which matches the fallback in lookup.
        if (hlq != null && !hlq.equals("")) {
            name = hlq + "." + name;
        }
        // On a duplicate name the first map is kept and the error goes to status, so loading
        // continues.
        if (registry.containsKey(name)) {
            status.addErrorMsg("<Map>",
                               "Duplicate name encountered: [" + name + "]");
        } else {
            registry.put(name, new PropMap(name));
        }

    }

    // ------------------------------------------------------------------------
    // Instance Methods
    // ------------------------------------------------------------------------

    /** Resolves the column entries in a dataset. */
    public void resolveColumnEntries(DataSet dset,
                                     int columnNum,
                                     Map extraInfo) throws WsaaException {
        // A configured resolver takes over completely, and this map's own entries are not
        // consulted.
        if (resolver != null) {
            resolver.resolveColumnEntries(dset, columnNum, extraInfo);
        } else {
            for (int i = 0; i < dset.rawTable.size(); i++) {
                Object[] rawRow = (Object[]) dset.rawTable.get(i);
                Object[] displayRow = (Object[]) dset.displayTable.get(i);
                Object rawValue = rawRow[columnNum];
                // Null raw values leave the display cell as it was.
                if (rawValue != null) {
                    // A list of raw values is translated element by element, so the display cell
                    // becomes a list of the same length.
                    if (rawValue instanceof List) {
                        List rawList = (List) rawValue;
                        List l = new ArrayList(rawList.size());
                        Iterator j = rawList.iterator();
                        while (j.hasNext()) {
                            l.add(this.get(j.next()));
                        } // End while j.hasNext()
                        displayRow[columnNum] = l;
                    } else {
                        displayRow[columnNum] = this.get(rawValue);
                    }
                } // End if rawValue != null
            } // End for i
        } // End if (resolver != null) else
    }

    public boolean containsKey(String key) {
        // This overloads the Object version rather than overriding it, so calls with an
        // Object-typed key reach HashMap directly. With a default set, every key counts as
        // present.
        return (defaultValue != null) || super.containsKey(key);
    }

    public Object get(Object key) {
        // The fallback order is the stored value, then defaultValue, then the key itself. For
        // example, with only "1" mapped to "Yes" and no default, get("2") returns "2".
        Object x = super.get(key);
        return (x == null) ?
            (defaultValue == null) ? key : defaultValue :
            x;
    }

    public Map getReverseOrderedMap() {
        // Display values become the keys of a sorted map, so entries that share a display string
        // collapse into one. Which of their raw keys survives depends on HashMap iteration order.
        Map m = new TreeMap();
        Iterator i = this.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String value = (String) this.get(key);
            m.put(value, key);
        }
        return m;
    }

    public List getBitmapList(String fieldValue) {
        if (!StringUtils.isNumeric(fieldValue)){
          throw new RuntimeException("Field value specified [" + fieldValue + "] is not numeric.");
        }

        // Bit i of the number selects the entry with key "i". For example, "5" with three entries
        // yields get("0") and get("2").
        int fieldValueInt = Integer.parseInt(fieldValue);     
        List l = new LinkedList();
        int mask = 1;
        // The number of bits tested equals the map size, which assumes the keys run from "0" to
        // size minus one.
        int numPositions = this.size();
        for (int i = 0; i < numPositions; i++) {
            if ((fieldValueInt & mask) != 0) {
                l.add(this.get("" + (i)));
            }
            mask = mask << 1;
        } // End for i
        return l;
    }

    // Called from addName.
    public PropMap(String name) {
        this.name = name;
    }

    public String getCommaDelimOptionList() {
        // Each pair is written as display=key, ordered by display value.
        Map m = getReverseOrderedMap();
        List l = new LinkedList();
        Iterator i = m.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String val = (String) m.get(key);
            l.add(StringUtils.join(new String[] {key, val}, '=', true));
        } // End while i.hasNext()
        return StringUtils.join(l.iterator(), ',', true);
    }

    public void setAttrs(Element e, Status status) {
        label = StringUtils.getString(e.getAttribute("label"), "");
        desc = StringUtils.getString(e.getAttribute("desc"), "");
        // The map is visible only when the attribute reads "true", in any case.
        isVisible = StringUtils.getString(e.getAttribute("isVisible"),
                                          "false").equalsIgnoreCase("true");

        String className = StringUtils.getString(e.getAttribute("class"), "");
        if (!className.equals("")) {
            try {
                Map m = new HashMap();
                NodeList nl = XPathAPI.selectNodeList(e, "Param");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element param = (Element) nl.item(i);
                    m.put(param.getAttribute("name"),
                          param.getAttribute("value"));
                }  // End for i
                // The resolver class needs a public constructor that takes a single Map. Each
                // Param element supplies one name/value entry for that map.
                Constructor c = Class.forName(className).getConstructor(
                    new Class[] {
                        (mapClass == null) ? (mapClass = classForName("java.util.Map")) : mapClass});
                resolver = (IResolver) c.newInstance(new Object[] {m});
            } catch (Exception x) {
                // If the resolver cannot be built, the error goes to status and resolver stays
                // null, so resolveColumnEntries falls back to plain map lookup.
                status.addException("<Map>",
                                    "Exception occurred: [" +
                                    x.getMessage() + "]",
                                    x);
            } // End try catch
        }

        try {

            List queries = new LinkedList();
            NodeList nl = XPathAPI.selectNodeList(e, "Sql/text()");
            for (int i = 0; i < nl.getLength(); i++) {
                queries.add(nl.item(i).getNodeValue());
            }  // End for i
            this.queries = (String[]) queries.toArray(new String[queries.size()]);
            // The queries run before the Key elements are read, because runQueries clears the map.
            // A Key with the same value as a query row therefore overrides that row.
            this.runQueries(status);
            

            nl = XPathAPI.selectNodeList(e, "Key");
            for (int i = 0; i < nl.getLength(); i++) {
                Element n = (Element) nl.item(i);
                this.put(n.getAttribute("value"), n.getAttribute("resolvesTo"));
            }  // End for i
            nl = XPathAPI.selectNodeList(e, "Default");
            // Only the first Default element is used.
            if (nl.getLength() > 0) {
                defaultValue = ((Element) nl.item(0)).getAttribute("resolvesTo");
            }
        } catch (TransformerException ex) {
          // If an XPath selection fails, the error is logged and the remaining steps of this block
          // are skipped.
          LoggerMgr.getMainLogger().logErr(1, ex);
        }  // End try catch
    }
    /**
     * Passing a null status sends any SQL errors to the main log instead.
     */
    public synchronized static void rerunAllQueries() {
        Iterator i = registry.values().iterator();
        while (i.hasNext()) {
            PropMap pm = (PropMap) i.next();
            pm.runQueries(null);
        }  // End while i.hasNext()
    }
 
    public void runQueries(Status status) {
        // queries is assigned in setAttrs, so that method must run before this one.
        if (queries.length > 0) {
            // Erase contents.
            this.clear();
            Statement st = null;
            ResultSet rs = null;
            String query = null;
            try {
                st = DbAdmin.getStatement();
                for (int i = 0; i < queries.length; i++) {
                    query = queries[i];
                    rs = st.executeQuery(query);
                    while (rs.next()) {
                        // Every query must return columns named KEY and VALUE. A later row with
                        // the same key replaces the earlier one.
                        this.put(rs.getString("KEY"), rs.getString("VALUE"));
                    }
                    rs.close();
                }  // End for i
            } catch (SQLException ex) {
                // query still holds the SQL text that failed, so the message can name it.
                if (status != null) {
                    status.addException("<Map>",
                                        "SQL exception executing key lookup " +
                                        "queries for ResolveMap object.  " +
                                        "Query=[" + query + "]",
                                        ex);
                } else {
                    LoggerMgr.getMainLogger().logErr(1,
                        "<Map>, SQL exception executing key lookup " +
                        "queries for ResolveMap object.  " +
                        "Query=[" + query + "]",
                        ex);
                }
            } finally {
                // This closes the statement and the last result set in every case.
                DbAdmin.close(st, rs);
            }
        }  // End if queries.length > 0
    }

    // Cached java.util.Map class, loaded lazily for the resolver constructor lookup.
    static Class mapClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so callers need not declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    } 

}
