package com.ibm.dmh.ui;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model2.AssetSubType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;

/**
 * Collection of miscellaneous utility functions for use within this system.
 */
public class Utils {
    
    /** Request scoped attribute name used to store {@link WsaaMessage} objects encountered during the running of the web application. */
    private static final String MESSAGES_ATTRIBUTE = "com.ibm.dmh.msgs";
    
    /**
     * If the given table name contains an alias, remove it.
     * @param tableName The name of the table to trim (ex: <code>DMH.ASSET</code>)
     * @return The trimmed table name (ex: using <code>DMH.ASSET F1</code>, <code>DMH.ASSET</code> would be returned)
     */
    public static String trimTableName(String tableName) {
        if (tableName.indexOf(' ') != -1)
            tableName = tableName.substring(0, tableName.indexOf(' '));
        return tableName;
    }
    
    /**
     * Given a search criteria string <code>clause</code>, ensure every field referenced within
     * the string represents a valid database column.
     * @param location The string identifying the location from which this method was called
     * @param tables An array of table names of size N.
     * The index of a given table name (+1) matches the alias index used within the clause to
     * identify table with an alias.
     * @param clause A search criteria clause from a SQL query
     * @param status Used to add errors
     */
    protected static void verifyColumnsExist(String location, String[] tables, String clause, Status status) {
        Pattern p = Pattern.compile("\u0000(.)\\.(\\w+)");
        Matcher matcher;
        while ((matcher = p.matcher(clause)).find()) {
            char tableAliasKey = matcher.group(1).toCharArray()[0];
            String columnName = matcher.group(2);
            String t = tables[tableAliasKey - 1];
            if (t.charAt(0) != '(') {
                t = trimTableName(t);
                if (DbAdmin.getMetaData().getColumn(t, columnName) == null)
                    status.addErrorMsg(location, "Invalid field encountered (must be a valid db column): column=[" + columnName + "]");
            }
            clause = clause.substring(matcher.end());
        }
    }
    
    /**
     * Obtain a {@link com.ibm.dmh.ui.Prop} object for each element of array <code>propNames</code>.
     * @param location The string identifying the location from which this method was called
     * @param hlq The view name used to obtain the Props
     * @param propNames Names of Props to lookup
     * @param status Used to add errors
     * @return An array of {@link com.ibm.dmh.ui.Prop} objects, with <code>null</code> entries for names
     * that could not be resolved
     */
    protected static Prop[] getProps(String location, String hlq, String[] propNames, Status status) {
        Prop[] props = new Prop[propNames.length];
        for (int i = 0; i < propNames.length; ++i) {
            props[i] = Prop.lookup(hlq, propNames[i], null);
            if (props[i] == null)
                status.addErrorMsg(location, "Unknown Prop encountered: [" + propNames[i] + "]");
        }
        return props;
    }
    
    protected static void ensureNotOfType(String location, Prop[] props, int dataType, Status status) {
        for (int i = 0; i < props.length; ++i)
            if (props[i] != null)
                if (props[i].dataType == dataType)
                    status.addErrorMsg(location, "Invalid field encountered (Prop type prevents it from being used): prop=[" + props[i].name + "] type=[" + dataType + "]");
    }
    
    /**
     * Ensure that none of the props within the array <code>props</code> are duplicates.
     * @param location The string identifying the location from which this method was called
     * @param props Array of Props
     * @param status Used to add errors
     */
    protected static void ensureNoDuplicates(String location, Prop[] props, Status status) {
        HashSet set = new HashSet();
        for (int i = 0; i < props.length; ++i) {
            if (props[i] != null && set.contains(props[i]))
                status.addErrorMsg(location, "Duplicate Prop encountered: [" +  props[i].name + "]");
            else
                set.add(props[i]);
        }
    }
    
    /**
     * Ensure that the prop <code>p</code> is a member of array <code>set</code>.
     * @param location The string identifying the location from which this method was called
     * @param p The Prop to check
     * @param set An array of props
     * @param loc1 String used in error reporting
     * @param loc2 String used in error reporting
     * @param status Used to add errors
     */
    protected static void ensureSubset(String location, Prop p, Prop[] set, String loc1, String loc2, Status status) {
        if (p == null)
            return;
        for (int j = 0; j < set.length; ++j) {
            if (p == set[j])
                return;
        }
        status.addErrorMsg(location, "Prop [" + p.name + "] is defined in [" + loc1 + "], but not in [" + loc2 + "]");
    }
    
    /**
     * Ensure that each prop in array <code>set1</code> is a member of array <code>set2</code>.
     * @param location The string identifying the location from which this method was called
     * @param set1 An array of props
     * @param set2 An array of props
     * @param loc1 String used in error reporting
     * @param loc2 String used in error reporting
     * @param status Used to add errors
     */
    protected static void ensureSubset(String location, Prop[] set1, Prop[] set2, String loc1, String loc2, Status status) {
        for (int i = 0; i < set1.length; ++i)
            ensureSubset(location, set1[i], set2, loc1, loc2, status);
    }
    
    /**
     * Resolve the <code>table</code> string.
     * @param table The string to be resolved
     * @return The upper-cased table name, prefixed with the schema name if it has none,
     * or an empty string if no such table is known to the database metadata.
     */
    public static String resolveTable(String table) {
        table = table.toUpperCase();
        if (!table.equals("") && table.indexOf('.') == -1)
            table = DbAdmin.getSchemaName() + "." + table;
        if (DbAdmin.getMetaData().getTable(table) == null)
            return "";
        return table;
    }
    
    /**
     * Return the messages logged for <code>req</code>.
     * @param req The servlet request
     * @return The messages logged for <code>req</code>
     */
    public static synchronized List getMessages(ServletRequest req) {
        List msgList = (List) req.getAttribute(MESSAGES_ATTRIBUTE);
        if (msgList == null) {
            msgList = new LinkedList();
            req.setAttribute(MESSAGES_ATTRIBUTE, msgList);
        }
        return msgList;
    }
    
    /**
     * Log a message for <code>req</code>.
     * @param req The servlet request
     * @param msg The message to log
     */
    public static void addMessage(ServletRequest req, WsaaMessage msg) {
        getMessages(req).add(msg);
    }
    
    /**
     * Clear messages for <code>req</code>
     * @param req The servlet request
     */
    public static void clearMessages(ServletRequest req) {
        getMessages(req).clear();
    }
    
    /**
     * Return a string that, when rendered on a web page, will render the small
     * <img src="images/term_help.gif" border="0" style="margin: 0 0 -5 0;" width="16" height="16"/>
     * icon and will popup a tool tip containing <code>text</code> when the cursor is moved over it. 
     * @param text The informative text
     * @return The string containing the help icon and informative text, or an empty string if
     * <code>text</code> is <code>null</code>
     */
    public static String getToolTipHelpLink(String text) {
        String link = "";
        if (text != null) {
            text = DmhView.toXMLSafeString(text);
            String tipJS = " onMouseOver=\"javascript:showToolTip(event, '" + text + "');\" onMouseOut=\"javascript:hideToolTip();\"";
            link = "<img src=\"images/term_help.gif\" border=\"0\" style=\"margin: 0 0 -5 0;\" width=\"16\" height=\"16\"" + tipJS + "/>";
        }
        return link;
    }
    
    /**
     * Truncate the <code>id</code> string before its n-th period outside of single quotes, where n is
     * the number of primary key columns of the asset type (of the parent type for asset subtypes).
     * @param id The id string
     * @param at The AssetType to which this id corresponds
     * @return The truncated id, or <code>id</code> itself if it does not contain that many periods
     */
    public static String fixIdString(String id, AssetType at) {
        if (at instanceof AssetSubType)
            at = ((AssetSubType) at).parentAssetType;
        int numPKs = at.idColumns.length;
        boolean inQuote = false;
        int numPeriods = 0;
        char[] idc = id.toCharArray();
        for (int i = 0; i < idc.length; ++i) {
            if (idc[i] == '.' && !inQuote) {
                if (++numPeriods == numPKs)
                    return new String(idc, 0, i);
            }
            else if (idc[i] == '\'')
                inQuote = !inQuote;
        }
        return id;
    }

}
