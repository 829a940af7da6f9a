/*
 * Builds an analyzer type's description from configuration keys under "Analyzers.<type>.",
 * resolves its database table and splits that table's columns into the configured common fields
 * and the analyzer's own user-defined fields.
 */
package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbColumn;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Minimal information on an analyzer type, read from the configuration
 */

public final class AnalyzerInfo implements AnalyzerDescriptor {
    
    private boolean mIsTextAnalayzer = false;
    private String[] userDefinedFields;
    private String analyzerType = null;
    private String implementingClass = null;
    private DbTable table;
    /**
     * Constructor
     * @param analyzerType
     * @param commonFieldNames
     * @throws ConfigException
     */
    AnalyzerInfo(String analyzerType, String commonFieldNames) throws ConfigException {
        this.analyzerType = analyzerType;
        this.implementingClass = ConfigMgr.get("Analyzers." + analyzerType + ".implementingClass");
        String tableName = ConfigMgr.get("Analyzers." + analyzerType + ".tableName");
        try {
            // A lookup failure is rethrown unchecked, while a lookup that simply returns no table
            // is reported as a ConfigException below.
            table = PersistencyHelperManager.getPersistencyHelper().getTableByName(tableName);
        }
        catch (Exception e) {
            throw new BaseRuntimeException(e);
        }
        if (table == null) {
            throw new ConfigException(MsgMgr.dmh5211e(analyzerType));
        }
        Iterator i = table.getColumns().iterator();
        List userDefinedList = new LinkedList();
        while (i.hasNext()) {
            String fieldName = ((DbColumn) i.next()).getName();
            // Matching needs each name padded by spaces, so commonFieldNames must start and end
            // with a space.
            if (commonFieldNames.indexOf(" " + fieldName + " ") == -1) {
                userDefinedList.add(fieldName);
            }
            else {
                // Removes the matched name together with one padding space, leaving the other
                // space to pad the next name. For example, with " ID NAME " and column ID, the
                // match starts at 0, so the result is the text from index 3 on, " NAME ". A
                // repeated column name is no longer found there, so it becomes user-defined.
                commonFieldNames = commonFieldNames.substring(0, commonFieldNames.indexOf(" " + fieldName + " ")) +
                    commonFieldNames.substring(commonFieldNames.indexOf(" " + fieldName + " ") + fieldName.length() + 1);
            }
        }
        // Any common name left over had no column in the table. For example, " KEY " remains if
        // KEY is missing, and it is reported as "KEY"; several leftovers are joined with commas.
        if (!commonFieldNames.trim().equals("")) {
            throw new ConfigException(MsgMgr.dmh5210e(commonFieldNames.trim().replace(' ', ','),analyzerType));
        }
        this.userDefinedFields =  (String[]) userDefinedList.toArray(new String[0]);
		String mimeType = ConfigMgr.get("Analyzers." + analyzerType + ".contentMIMEType");
		// The check ignores case and matches anywhere, so both "text/plain" and "TEXT/xml" mark a
		// text analyzer.
		if (mimeType.toLowerCase().indexOf("text") != -1)
		{
			mIsTextAnalayzer = true;
		}
    }
    
    /**
     * Get the user-defined fields
     * @return
     */
    public String[] getUserdefinedFields() {
        return userDefinedFields;
    }
    
    /**
     * Get the implementing class
     * @return
     */
    public String getImplementingClass() {
        return implementingClass;
    }

    /**
     * Get the analyzer table
     * @return
     */
    public DbTable getAnalyzerTable() {
        return table;
    }
        
    public String getAnalyzerType() {
        return analyzerType;
    }

    public boolean isTextAnalayzer() {
		return mIsTextAnalayzer;
	}
}
