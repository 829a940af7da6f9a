package com.ibm.dmh.ui;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds one select that loads several props for the rows listed in the session temp table; props
 * that pass isCompatible are merged into it instead of getting their own query.
 */
class PropLookupQuery {
    public LinkedList props = new LinkedList();
    Query query;
    private AssetType assetType;
    protected Prop firstProp;
    protected boolean isSingleRow;
    protected boolean makeDistinct; 

     

    public boolean isCompatible(Prop p) {
        // A single-row prop may be coalesced; any other prop only if this
        // is not a lookup on a single row.
        boolean b = false;
        if ( !(((p.maxQty == 1) && (p.minQty == 1)) || (!isSingleRow))){
          b = false;
        }else {

          // Can't have more than 16 tables
          if (query.tableCount + 2 + p.tables.length > 16){//
            // The 2 extra slots are the temp table and the main table, which toString always lists
            // besides the fragment tables; e.g. 12 fragment tables + 2 + a prop with 3 tables = 17
            // is refused.
            b = false;
          }else {

            // If THIS is a lookup on a single row, we can add additional props to it without
            // technically violating its compatibability - but we won't add tables
            // in this case.
            if (isSingleRow){
              b = true;
            }else{
              // The tables and non-join where clauses must be identical
              if (Arrays.equals(firstProp.nonJoinWheres, p.nonJoinWheres) && 
                  Arrays.equals(firstProp.tables, p.tables)) {
 
                   b = true;
              }
            }          
          }
        }
        
        return b;
    }


    public void addProp(Prop p) {
        Map m = query.addPropTables(p);
        query.addColumn(p.valueColumn, p.name, m);
        props.add(p);
    }

    
    public PropLookupQuery(AssetType assetType, Prop firstProp) {
        this.assetType = assetType;
        this.firstProp = firstProp;
        int numPKs = assetType.idColumns.length;
        List gtIdColumns = new LinkedList();
        for (int i = 0; i < numPKs; i++) {
          gtIdColumns.add("ID" + i);
        }
        query = new Query('T', assetType,
            "SESSION." + SqlUtil.getTempTableName(assetType),
            (String [] ) gtIdColumns.toArray(new String[gtIdColumns.size()]),
            this.firstProp.makeDistinct);
        
        // A prop is single-row only when both minQty and maxQty are 1.
        isSingleRow = firstProp.minQty == 1 && 
          firstProp.maxQty == 1;
        
        for (int i = 0; i < numPKs; i++) {

        // The key columns must be added before any prop, because execute reads keys from result
        // columns 1..numPKs and prop values right after them.
        query.addColumn(query.gtTableAlias + ".ID" + i, "Id" + i, null);
        }
        
        addProp(firstProp);
  
    } 
    


    
    /**
     * Errors are not thrown; they are stored with the timings in the DataSet's query info, and
     * rows read before a failure stay set.
     */
    public void execute(Statement st, DataSet dset) {
        int numPKs = assetType.idColumns.length;
        Exception eThrown = null;
        
        // First get a map of column #s to use so that we don't need to
        // do a name lookup each time.
        int[] columnMap = new int[props.size()];
        for (int i = 0; i < props.size(); i++) {
        Prop p = (Prop) props.get(i);
        columnMap[i] = dset.getColumnNum(p.name);

        }
        ResultSet rs = null;
        eThrown = null;
        long startTime = 0, execTime = 0, retrieveTime = 0;
        int numRows = 0;
        String queryString = query.toString();
        
        try {
          startTime = System.currentTimeMillis();
          rs = st.executeQuery(queryString);
          execTime = System.currentTimeMillis() - startTime;

            while (rs.next()) {
                numRows++;
                String[] id = new String[numPKs];

          for (int i = 0; i < numPKs; i++) {
          // Key parts whose type is not 'I' are quoted before joining, e.g. keys 42 and AB give
          // the row key 42.'AB'.
          id[i] = ((assetType.idColumnTypes[i] == 'I') ? "" : "'") +
            rs.getString(i + 1) + (
                (assetType.idColumnTypes[i] == 'I') ? "" : "'");
          } // End For i

          dset.scrollToRow(StringUtils.join(id, "."));
          for (int i = 0; i < columnMap.length; i++) {
      // Prop i is read from JDBC column i + numPKs + 1; e.g. with 2 key columns the first prop is
      // column 3.
      dset.setField(
        columnMap[i],
        rs.getObject(i + numPKs + 1));
          } // End For i
            }  // End while (rs.next())
            retrieveTime = System.currentTimeMillis() - startTime - execTime;

        }catch (Exception e) {
          // Any exception is caught so the timing and row count are still recorded below.
          eThrown = e;
            
        }finally {
            DbAdmin.close(rs);
        }

        // If a single-row lookup succeeded but found no matches,
        // record an exception.
        if (eThrown == null && numRows == 0 && isSingleRow) {
            eThrown = new WsaaException(MsgMgr.dmh5988e(queryString));
        }

        dset.addSqlQueryInfo(new SqlQueryInfo(queryString, execTime, retrieveTime, numRows,
                                              eThrown));   
    } // End execute
    
}
