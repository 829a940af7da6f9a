package com.ibm.dmh.db;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

/**
 * Allows consumer to store arbitrary key/value pairs associated with a specific parent object.
 */
public class DataTableMgr
{
  /**
   * Each table id indexes both tables and idColumns, so a constant must match its position in both
   * arrays.
   */
  public static final int DMH_CRAWL_ROOT_DAT = 0;
  public static final int DMH_RE_DAT = 1;

  private static final String[] tables = new String[] 
  {
      "DMH_CRAWL_ROOT_DAT",
      "DMH_RE_DAT"
  };
  
  private static final String[] idColumns = new String[]
  {
      "CRAWL_ROOT_ID",
      "RUNTIME_ENV_ID"
  };
  
    
  /**
   * Returns a map (key/value pairs) as stored in the database for specified parent object.
   * 
   * @param dataTable id of table to retrieve data from
   * @param id id of parent object
   * 
   * @return map as assembled from database 
   * 
   * @throws WsaaException if a database error occurs.
   */
  public static Map getData(int dataTable, 
                            int id) 
                     throws WsaaException
  {
    Statement st = null;
    ResultSet rs = null;
    String sql = null;
    String schema = DbAdmin.getSchemaName();
    Map m = new OrderedMap();
    
    try
    {
      st = DbAdmin.getStatement();
      // Ordering by FIELD then IDX delivers a field's chunks consecutively and in index order. The
      // loop below relies on that to rebuild each value by appending.
      sql = "select FIELD,IDX,DATA from " + schema  + "." 
          + tables[dataTable] 
          + " where " + idColumns[dataTable] + "=" + id  
          + " order by FIELD,IDX" ;
      rs = st.executeQuery(sql);
    
      while (rs.next())
      {
        String field = rs.getString(1);
        String data = rs.getString(3);
        
        // Chunks "abc" at IDX 0 and "def" at IDX 1 for one field become "abcdef" in the map.
        if (m.containsKey(field))
          data = (String)m.get(field) + data;
        
        m.put(field, data);
      }
      return m;
    }
    catch (Throwable e)
    {
      // Any failure, including an out-of-range dataTable, is wrapped with the last SQL text. That
      // text is null if the failure came before the select was built.
      throw new WsaaException(MsgMgr.dmh5355e(sql), e);
    }
    finally
    {
      DbAdmin.close(st, rs);
    }
  }
    
  

  /**
   * Puts key/value pairs from specified map into database for specified parent object - replaces 
   * any pairs that may already be in database for that parent object.
   * 
   * @param dataTable id of table to store data in
   * @param id id of parent object
   * @param m map of key/value pairs to be stored in database
   * 
   * @throws WsaaException if a database error occurs.
   */
  public static void putData(int dataTable, 
                             int id,
                             Map m) 
                      throws WsaaException 
  {
    Statement st = null;
    ResultSet rs = null;
    String sql = null;
    String schema = DbAdmin.getSchemaName();
    
    try
    {
      st = DbAdmin.getStatement();
      
      // Delete all existing rows for this parent object
      
      sql = "delete from " + schema  + "." + tables[dataTable]
          + " where " + idColumns[dataTable] + "=" + id;
      // The delete and all inserts run on the thread connection and are committed together by
      // doCommit. A failure skips that commit.
      st.executeUpdate(sql);
      
      Iterator i = m.keySet().iterator();
      
      while (i.hasNext())
      {
        String fieldName = (String)i.next();
        // Values are stored in chunks of 125 characters, ordered by IDX
        String[] fieldVals = StringUtils.fragment((String)m.get(fieldName), 125);
        
        // The chunk position becomes IDX. With 125-character chunks, a 300-character value gives
        // rows IDX 0, 1 and 2 holding 125, 125 and 50 characters.
        for (int j = 0; j < fieldVals.length; j++)
        {
          sql = "insert into " + schema  + "." + tables[dataTable] 
              + " (" + idColumns[dataTable] + ",FIELD,IDX,DATA)"
              + " values ("
              + "" + id + ", "
              + "'" + StringUtils.replace(fieldName, "'", "''") + "', "
              + "" + j + ", " 
              + "'" + StringUtils.replace(fieldVals[j], "'", "''") + "'"
              + " )";
          st.executeUpdate(sql);
        }
      }
      DbAdmin.doCommit();
    }
    catch (Throwable e)
    {
      throw new WsaaException(MsgMgr.dmh5355e(sql), e);
    }
    finally
    {
      DbAdmin.close(st, rs);
    }
  }

}
