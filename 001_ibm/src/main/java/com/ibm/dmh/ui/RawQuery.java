package com.ibm.dmh.ui;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.vars.VarResolver;

/**
 *  Represents a raw SQL query whose variables
 *  are resolved when the query is requested.
 */
public class RawQuery {
  protected String sqlQuery;
  
  public RawQuery(String sqlQuery) {
    this.sqlQuery = sqlQuery;
  }
  
  
  public String getQuery(VarResolver varResolver) throws WsaaException {
    String s = sqlQuery;
    // Only text containing '$' goes through the resolver; other text is returned unchanged.
    if (s.indexOf('$') != -1){
      s = varResolver.resolveString(s, null);
    }
    return s;
    

  }
  
}
