package com.ibm.dmh.ui.resolvers;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.wsaa.util.StringUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LinkNameResolver converts any/all link IDs on the query to its corresponding link name.
 *
 */
public class LinkNameResolver extends IResolver {
	private String defaultValue;    // default value if lookup fails

	/**
	 * LinkNameResolver constructor reads the optional "Default" param.
	 *
	 * @param params map of params held in this resolver.
	 * @throws WsaaException.
	 */
    public LinkNameResolver(Map params) throws WsaaException {
        super(params);

        defaultValue =    (String) params.get("Default");
    }

	/**
	 * Resolve the raw values for the specified column.
	 *   1. Gather all the "linkId"s to resolve.
	 *   2. Do a link lookup to resolve the them.
	 *   3. Set the resolved data in the DataSet.
	 *
	 * @param dset - DataSet whose column holds lists of link IDs.
	 * @param columnNum - column number of the column to resolve.
	 * @param extraInfo - extraInfo
	 */
    public void resolveColumnEntries(DataSet dset, int columnNum, Map extraInfo) throws WsaaException {
    	int targetColumn = columnNum;
    	int linkIdColumn = columnNum;   // column with LinkIds

        /* Gather all the "linkId"s to resolve. */
    	Set linkSet = new HashSet();
        for (int i=0; i < dset.rawTable.size(); i++) {
        	Object[] row = (Object[]) dset.rawTable.get(i);
    		List linkIds = (List) row[linkIdColumn];

    		if (linkIds != null) linkSet.addAll(linkIds);
        }
        // With no IDs the "in (...)" list would be empty, so nothing is queried and display cells
        // stay as they were.
        if (linkSet.isEmpty()) return;

        // Do a link lookup to resolve the them.
        Map linkMap = new HashMap();
        Statement st = null;
    	ResultSet rs = null;

        // Any failure is logged and not rethrown. Every link then displays as null.
        try {
			st = DbAdmin.getStatement();
			String DMH = DbAdmin.getSchemaName();

            // Names come only from DMH_LINK_DATA rows whose DATA_TYPE_ID is 201.
            rs = st.executeQuery
				("select A.LINK_ID as LinkId, B.VALUE as LinkName from " +
				 DMH + ".DMH_LINK A, " +
				 DMH + ".DMH_LINK_DATA B " +
				 "where A.LINK_ID in (" + StringUtils.join(linkSet.iterator(),", ") + ") " +
				 "and A.LINK_ID=B.LINK_ID and B.DATA_TYPE_ID=201");
			while (rs.next()) {
				// Keys are LINK_ID read as a string, so raw list elements must be strings to match
				// in the lookup below.
				linkMap.put(rs.getString(1), rs.getString(2));
			}
		}
        catch (Exception e) {LoggerMgr.getMainLogger().logErr(1, e);}
        finally {DbAdmin.close(st, rs);}

        /* Set the resolved data in the DataSet. */
        for (int i=0; i < dset.rawTable.size(); i++) {
        	Object[] rawRow = (Object[]) dset.rawTable.get(i);
        	Object[] displayRow = (Object[]) dset.displayTable.get(i);
    		List linkIds = (List) rawRow[linkIdColumn];

        	if (linkIds != null) {
        		List displayVals = new ArrayList(linkIds.size());
        		for (int j=0; j < linkIds.size(); j++) {
        			// An unresolved ID gives a null entry. The "Default" param is read but not
        			// applied here.
        			displayVals.add(linkMap.get(linkIds.get(j)));
            	}
        		displayRow[targetColumn] = displayVals;
        	}
        }
    }
}
