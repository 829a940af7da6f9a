/*
 * Holds one custom query (its header values, SQL text, column definitions and an optional page
 * link) and moves it between the database, an XML config element and XML text. A Cq is created
 * empty, loaded by id through retrieveFromDb, or filled from an Element, and callers then change
 * it through its public fields or through setFields, setColumn and clearColumns. persistToDb
 * writes the header row to DMH_CUSTOM_QUERY and then the columns, the query fragments and the
 * link, committing each step through DbAdmin. persistToXml writes the same attribute and element
 * names that the Element constructor reads. The id field links these steps: zero means the query
 * has not been stored yet.
 */
package com.ibm.dmh.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Cq implements Serializable {

 
  /**
   * Allowed values for expireMethod. persistToDb sets EXPIRE_TIMESTAMP only when the method is not
   * EXPIRE_NONE.
   */
  public static int EXPIRE_NONE= 0;
  public static int EXPIRE_FROM_CREATE= 1;
  public static int EXPIRE_FROM_LASTACC= 2;

  /******************************************/
  /** These fields persist in the Database **/
  /******************************************/
  /** Database Field Name: CQ_ID **/
  public int            id= 0;
  /** Database Field Name: NAME **/
  public String         name;
  /** Database Field Name: DESCRIPTION **/
  public String         description;
  /** Database Field Name: CREATE_USER_ID **/
  public String         createUserId;
  /** Database Field Name: CREATE_TIMESTAMP **/
  public Timestamp      createTimestamp;
  /** Database Field Name: ACCESSED_TIMESTAMP **/
  public Timestamp      accessedTimestamp;
  /** Database Field Name: ACCESSED_COUNT **/
  public int            accessedCount;
  /** Database Field Name: EXPIRE_METHOD **/
  public int            expireMethod;
  /** Database Field Name: EXPIRE_TIME **/
  public int            expireTime;
  /** Database Field Name: EXPIRE_TIMESTAMP **/
  public Timestamp      expireTimestamp;
  /** Database Field Name: EXECUTE_TIME **/
  public int            executeTime;
  /** This is the query in its entirety, stored as fragments in DMH_CQ_QUERY **/
  public String         query;
  /** Database Field Name: IS_VALID; set to 'Y','N', or 'U' for un-certified **/
  public char           isValid= 'U';
  

  /*********************************************/
  /** These fields are NOT in DMH_CUSTOM_QUERY **/
  /*********************************************/
  /** Custom Query Column definitions correspond to DMH_CQ_COLUMN table **/
  public CqColumn[]     cqColumns= new CqColumn[0];
  /** only a single HTML Link may be associated with any Custom Query **/
  public CqLink         cqLink;
  

  /*********************************************************/
  /** CONSTRUCTORS                                        **/
  /*********************************************************/
  /** Construct the CQ directly from the database based on key **/
  public Cq(int id) throws WsaaException {
    // An id of zero gives an empty object and skips the database. Any other id loads the stored
    // row and its child rows, and throws WsaaException if no such row exists.
    if (id== 0)
      this.id= 0;
    else {
      this.id= id;
      retrieveFromDb();
    }
  }
  /** Construct the CQ for a new pending create **/
  public Cq() throws WsaaException {
    // Zero id makes persistToDb take its insert path and makes setIsValid a no-op until the query
    // is stored.
    this.id= 0;
  }
  /** Construct the CQ from an XML config file element **/
  public Cq(Element cqElement) throws WsaaException {
    // Missing optional attributes fall back to empty strings or zero. The id stays 0, so
    // persisting this object inserts a new row.
    this.name= cqElement.getAttribute("name");
    this.description= StringUtils.getString(cqElement.getAttribute("description"), "");
    this.expireMethod= StringUtils.getInt(cqElement.getAttribute("expireMethod"), 0);
    this.expireTime= StringUtils.getInt(cqElement.getAttribute("expireTime"), 0);
    
    // cqQuery
    NodeList nodeList= cqElement.getElementsByTagName("CqQuery");
    // The query text is the value of the first child node of the first CqQuery element, so the
    // text must sit directly inside that element.
    this.query= nodeList.item(0).getChildNodes().item(0).getNodeValue();

    // cqColumns
    nodeList= cqElement.getElementsByTagName("CqColumn");
    // Column order follows document order, so the first CqColumn element becomes sequence 1. No
    // sequence attribute is read.
    for (int i= 0; i < nodeList.getLength(); i++) {
      Element element= (Element)nodeList.item(i);
      CqColumn cqCol=
         new CqColumn(
            element.getAttribute("name"),
            StringUtils.getString(element.getAttribute("label"), ""),
            StringUtils.getInt(element.getAttribute("sqlType"), 0),
            StringUtils.getBoolean(element.getAttribute("isSearchColumn"), false),
            StringUtils.getBoolean(element.getAttribute("isMainSearchColumn"), false),
            StringUtils.getBoolean(element.getAttribute("isViewColumn"), false),
            StringUtils.getBoolean(element.getAttribute("isSortColumn"), false),
            StringUtils.getString(element.getAttribute("defaultSearchVal"), ""),
            StringUtils.getInt(element.getAttribute("defaultViewColSeq"), 0),
            StringUtils.getInt(element.getAttribute("defaultSortColSeq"), 0),
            StringUtils.getChar(element.getAttribute("defaultSortDirection"), 'N'),
            StringUtils.getString(element.getAttribute("linkUrl"), ""),
            StringUtils.getString(element.getAttribute("linkWindowName"), ""),
            StringUtils.getString(element.getAttribute("linkWindowFeatures"), ""),
            StringUtils.getString(element.getAttribute("mapName"), ""));
      // setColumn grows the array as needed, so each element lands at index i and the array ends
      // up as long as the element count.
      setColumn(i+1, cqCol);
    }

    // cqLink
    nodeList= cqElement.getElementsByTagName("HtmlLink");
    // Each HtmlLink element replaces the previous cqLink, so when there are several, only the last
    // one is kept.
    for (int i= 0; i < nodeList.getLength(); i++) {
      Element element= (Element)nodeList.item(i);
      int pageTypeId= StringUtils.getInt(element.getAttribute("pageType"), 0);
      String assetType= element.getAttribute("assetType");
      String targetWindow= StringUtils.getString(element.getAttribute("targetWindow"), "");
      // The page type goes in as a numeric string, so CqLink always takes its numeric branch here,
      // and a missing attribute becomes 0.
      cqLink= new CqLink(""+pageTypeId, assetType, targetWindow);
    }
  }

  /*********************************************************/
  /** Other useful methods                                **/
  /*********************************************************/

  /** Get all the columns which have defaultViewColSeq, in order of that sequence **/
  public String[] getViewDefaults() {
    // Scans sequence numbers 1 through the column count and collects matching names in that order.
    // Example: columns A(seq 2), B(seq 0), C(seq 1) give ["C","A"]. Zero never matches, sequences
    // above the column count are dropped, and duplicates all appear in array order.
    List viewAliases= new LinkedList();
    for (int i= 1; i <= cqColumns.length; i++) {
      int lookForSeqNum= i;
      for (int j=0; j < cqColumns.length; j++)
        if (cqColumns[j].defaultViewColSeq == lookForSeqNum)
           viewAliases.add(cqColumns[j].name);
    }
    return (String[])viewAliases.toArray(new String[viewAliases.size()]);
  }
  /** Get all the columns which have defaultSortColSeq, in order of that sequence **/
  public String[] getSortDefaults() {
    // Same scan as getViewDefaults, but each entry is name plus direction. Example: C with sort
    // seq 1 and direction 'A', and A with seq 2 and 'D', give ["C-A","A-D"].
    List sortAliases= new LinkedList();
    for (int i= 1; i <= cqColumns.length; i++) {
      int lookForSeqNum= i;
      for (int j=0; j < cqColumns.length; j++)
        if (cqColumns[j].defaultSortColSeq == lookForSeqNum)
           sortAliases.add(cqColumns[j].name+"-"+cqColumns[j].defaultSortDirection);
    }
    return (String[])sortAliases.toArray(new String[sortAliases.size()]);
  }


  public void setIsValid(char isValid) throws WsaaException {

    // Unsaved queries have no row to update, so the method returns without changing the in-memory
    // flag either.
    if (id == 0)
      return;

    Statement       stmt= null;
    ResultSet         rs= null;
    PreparedStatement ps= null;
    String           sql= null;
    String schemaName= DbAdmin.getSchemaName();
    // The field changes before the update runs, so after a failed update the object still holds
    // the new value.
    this.isValid= isValid;
    try {
      sql= "update "+schemaName+".DMH_CUSTOM_QUERY set IS_VALID=? where CQ_ID="+this.id;
      ps= DbAdmin.getPreparedStatement(sql);
      ps.setString(1, String.valueOf(isValid));
      ps.executeUpdate();
      DbAdmin.doCommit();
    }
    catch (Exception e) {
      // Any failure, including one from getting the statement, is logged with the SQL text and
      // rethrown as WsaaException.
      LoggerMgr.getMainLogger().logErr(1,"SQL=["+sql+"]", e);
      throw new WsaaException(MsgMgr.dmh5355e(sql),e);
    }
    finally {
      DbAdmin.close(ps);
      DbAdmin.close(stmt, rs);
    }
  }

  /**
   * Copies the editable header values only. Timestamps, counters, isValid, columns and link are
   * left as they are.
   */
  public void setFields(
                    String name,
                    String description,
                    String createUserId,
                    String query,
                    int expireMethod,
                    int expireTime,
                    int executeTime) {
    this.name= name;
    this.description= description;
    this.createUserId= createUserId;
    this.query= query;
    this.expireMethod= expireMethod;
    this.expireTime= expireTime;
    this.executeTime= executeTime;
  }
  /**
   * seq is 1-based and must be at least 1. Growing copies the old entries into a new array of
   * length seq, and the slots in between stay null. Example: length 2 and setColumn(5,c) give
   * length 5, with indices 2 and 3 null and index 4 holding c.
   */
  public void setColumn(int seq, CqColumn cqColumn) {
    if (seq > cqColumns.length) {
      cqColumns= Arrays.asList(cqColumns).toArray(new CqColumn[seq]);
    }
    cqColumns[seq-1] = cqColumn;
  }
  public void clearColumns() {
    // Resets to an empty array rather than null, so loops over cqColumns and the default getters
    // keep working.
    cqColumns = new CqColumn[0];
  }

  /**
   * Describes the single page link of a query: which page type it targets, for which asset type,
   * and in which window.
   */
  public static class CqLink {
    public  static int TYPE_COUNTVIEW= 1;
    public  static int TYPE_LISTVIEW=  2;
    public  static int TYPE_DETAILVIEW=3;
    public int pageTypeId;
    public int assetTypeId;
    public String targetWindow;
    public CqLink(String pageTypeId, String assetType, String targetWindow) {
      // Accepts either a number or one of the names CountView, ListView or DetailView. Any other
      // name leaves pageTypeId at 0.
      if (StringUtils.isNumeric(pageTypeId)) {
        this.pageTypeId= Integer.parseInt(pageTypeId);
      }
      else if (pageTypeId.equals("CountView")) {
        this.pageTypeId= TYPE_COUNTVIEW;
      }
      else if (pageTypeId.equals("ListView")) {
        this.pageTypeId= TYPE_LISTVIEW;
      }
      else if (pageTypeId.equals("DetailView")) {
        this.pageTypeId= TYPE_DETAILVIEW;
      }
      // The asset type is resolved through AssetType.lookup and only its id is kept. persistToXml
      // turns that id back into a name.
      this.assetTypeId= AssetType.lookup(assetType, null).id;
      this.targetWindow= targetWindow;
    }
  }
  /**
   * Plain holder for one DMH_CQ_COLUMN row. The sequence numbers select default view and sort
   * order for getViewDefaults and getSortDefaults.
   */
  public static class CqColumn {
    /**
     * Values for defaultSortDirection. The XML constructor defaults to NO_SORT, while
     * retrieveFromDb defaults a missing value to 'U'.
     */
    public static char NO_SORT  = 'N';
    public static char SORT_ASC ='A';
    public static char SORT_DESC='D';
    public String  name;
    public String  label;
    public int     sqlType;
    public boolean isSearchColumn;
    public boolean isViewColumn;
    public boolean isSortColumn;
    public boolean isMainSearchColumn;
    public String  defaultSearchVal;
    public int     defaultViewColSeq;
    public int     defaultSortColSeq;
    public char    defaultSortDirection;
    public String  linkUrl;
    public String  linkWindowName;
    /**
     * Written to the LINK_WINDOW_FEATS column and to the XML attribute linkWindowFeatures.
     */
    public String  linkWindowFeats;
    public String  mapName;
    public CqColumn(
            String  name,
            String  label,
            int     sqlType,
            boolean isSearchColumn,
            boolean isMainSearchColumn,
            boolean isViewColumn,
            boolean isSortColumn,
            String  defaultSearchVal,
            int     defaultViewColSeq,
            int     defaultSortColSeq,
            char    defaultSortDirection,
            String  linkUrl,
            String  linkWindowName,
            String  linkWindowFeats,
            String  mapName) {
      this.name=                 name;
      this.label=                label;
      this.sqlType=              sqlType;
      this.isSearchColumn=       isSearchColumn;
      this.isMainSearchColumn=   isMainSearchColumn;
      this.isViewColumn=         isViewColumn;
      this.isSortColumn=         isSortColumn;
      this.defaultSearchVal=     defaultSearchVal;
      this.defaultViewColSeq=    defaultViewColSeq;
      this.defaultSortColSeq=    defaultSortColSeq;
      this.defaultSortDirection= defaultSortDirection;
      this.linkUrl=              linkUrl;
      this.linkWindowName=       linkWindowName;
      this.linkWindowFeats=      linkWindowFeats;
      this.mapName=              mapName;
    }
  }


  /*********************************************************/
  /** METHODS for Database Persistence                    **/
  /*********************************************************/
  /**
   *  Retrieve a CQ from the database by its ID.
   */
  public void retrieveFromDb() throws WsaaException {

    // A zero id has nothing to load, so the method fails at once instead of running a query that
    // would match no row.
    if (this.id == 0) {
      throw new WsaaException(MsgMgr.dmh5432e());
    }

    Statement       stmt=  null;
    ResultSet         rs=  null;
    String           sql=  null;
    String schemaName= DbAdmin.getSchemaName();

    try {
      // One Statement serves all four queries. Each executeQuery replaces rs, and JDBC closes the
      // previous result set of the same statement.
      stmt= DbAdmin.getStatement();
      sql= "select * from " +schemaName+ ".DMH_CUSTOM_QUERY where CQ_ID="+this.id;
      rs= stmt.executeQuery(sql);
      // A missing header row is reported as WsaaException. It is not caught below because only
      // SQLException is handled.
      if (rs.next() == false)
        throw new WsaaException(MsgMgr.dmh5433e(""+this.id));
      this.name=              rs.getString("NAME");
      this.description=       rs.getString("DESCRIPTION");
      this.createUserId=      rs.getString("CREATE_USER_ID");
      this.createTimestamp=   rs.getTimestamp("CREATE_TIMESTAMP");
      this.accessedTimestamp= rs.getTimestamp("ACCESSED_TIMESTAMP");
      this.accessedCount=     rs.getInt("ACCESSED_COUNT");
      this.expireMethod=      rs.getInt("EXPIRE_METHOD");
      this.expireTime=        rs.getInt("EXPIRE_TIME");
      this.expireTimestamp=   rs.getTimestamp("EXPIRE_TIMESTAMP");
      this.executeTime=       rs.getInt("EXECUTE_TIME");
      String isValid=         rs.getString("IS_VALID");
      // An empty IS_VALID is treated as 'U'; otherwise only its first character is kept.
      this.isValid=           (isValid.equals("") ? 'U' : isValid.charAt(0) );

      // Query comes from DMH_CQ_QUERY as a series of rows.
      StringBuffer sb= new StringBuffer();
      // Fragments are joined in FRAGMENT_ID order, the same order persistToDb numbers them from 1,
      // which rebuilds the full query text.
      sql= "select FRAGMENT from "+schemaName+".DMH_CQ_QUERY where CQ_ID="+this.id+" order by FRAGMENT_ID";
      rs= stmt.executeQuery(sql);
      while (rs.next())
        sb.append(rs.getString(1));
      this.query= sb.toString();

      // Columns come from DMH_CQ_COLUMN as a series of rows.
      sql= "select * from "+schemaName+".DMH_CQ_COLUMN where CQ_ID="+this.id+" order by SEQ";
      // Ordering by SEQ together with setColumn(seq, ...) puts each column at index SEQ-1. A gap
      // in the stored sequence leaves a null slot.
      rs= stmt.executeQuery(sql);
      while (rs.next()) {
        int seq= rs.getInt("SEQ");
        CqColumn cqColumn= new CqColumn(
          rs.getString("NAME"),
          rs.getString("LABEL"),
          rs.getInt("TYPE"),
          StringUtils.getBoolean(rs.getString("IS_SEARCH_COL")),
          StringUtils.getBoolean(rs.getString("IS_MAIN_SEARCH_COL")),
          StringUtils.getBoolean(rs.getString("IS_VIEW_COL")),
          StringUtils.getBoolean(rs.getString("IS_SORT_COL")),
          rs.getString("DEF_SEARCH_VAL"),
          StringUtils.getInt(rs.getString("DEF_VIEW_SEQ"),0),
          StringUtils.getInt(rs.getString("DEF_SORT_SEQ"),0),
          StringUtils.getChar(rs.getString("DEF_SORT_DIR"),'U'),
          StringUtils.getString(rs.getString("LINK_URL"),"",true),
          StringUtils.getString(rs.getString("LINK_WINDOW_NAME"),"",true),
          StringUtils.getString(rs.getString("LINK_WINDOW_FEATS"),"",true),
          StringUtils.getString(rs.getString("MAP_NAME"),"",true));
        setColumn(seq, cqColumn);
      }

      // Link comes from  DMH_HTML_LINK, associated to CQ_ID in DMH_CQ_LINK
      sql= "select B.PAGE_TYPE_ID,B.CMPNT_TYPE_ID,B.TARGET from "+schemaName+".DMH_CQ_LINK A, "+schemaName+".DMH_HTML_LINK B "+
           "where A.CQ_ID="+this.id+" and A.LINK_ID=B.LINK_ID";
      rs= stmt.executeQuery(sql);
      // Only the first joined link row is used. With no row, cqLink keeps its earlier value, which
      // is null for a fresh object.
      if (rs.next()) {
        int pageTypeId= rs.getInt(1);
        int assetTypeId= rs.getInt(2);
        String target= StringUtils.getString(rs.getString(3),"",true);
        // The numeric ids go in as strings: the page type takes the numeric branch of CqLink, and
        // the asset type id string is passed to AssetType.lookup.
        cqLink= new CqLink(pageTypeId+"",assetTypeId+"",target);
      }
    }
    catch (SQLException e) {
      // Database errors are wrapped with the SQL that was running when they occurred.
      throw new WsaaException(MsgMgr.dmh5355e(sql),e);
    }
    finally {
      DbAdmin.close(stmt,rs);
    }
  }


  /*

  A CQ generates several SQL statements to persist in the DB, as follows:

  1. One insert into (or update of) DMH_CUSTOM_QUERY, which contains state info
  2. One update to set the DESCRIPTION column
  3. At most one update to set EXPIRE_TIMESTAMP, if the cq has an expiration
  4. One INSERT statement for each column, inserted into DMH_CQ_COLUMN
  5. One INSERT statement for each fragment in the query (each no more than 125 bytes).
  6. An insert into DMH_HTML_LINK to set up the hyperlink.
  7. An insert into DMH_CQ_LINK to glue the CQ to the hyperlink.

  Sections 6 and 7 run while DMH_HTML_LINK is locked in exclusive mode, so that two
  users creating a CQ at the same time cannot be assigned the same LINK_ID.

  */

  public void persistToDb(String createUser, boolean copy) throws WsaaException {

    // A null createUser keeps the existing createUserId, for example the one loaded from the
    // database.
    if (createUser != null)
      this.createUserId=   createUser;

    // user Ids are limited to 8 bytes
    try {
       // The user id is cut to 8 bytes in the configured database encoding. If that encoding is
       // unsupported, the error is only logged and the value stays uncut.
       this.createUserId= StringUtils.truncateBytes(this.createUserId, 8, ConfigMgr.get("Common.Database.encoding"));
    } catch(UnsupportedEncodingException uee) {
       LoggerMgr.getMainLogger().logErr(1, uee);
    }

    // Clearing the id sends a copy down the insert path, so it gets a new CQ_ID and fresh child
    // rows.
    if (copy)
      this.id=0;

    Statement       stmt= null;
    ResultSet         rs= null;
    PreparedStatement ps= null;
    String           sql= null;
    String schemaName= DbAdmin.getSchemaName();

    try {
      stmt= DbAdmin.getStatement();

      // Update path: the child rows are deleted and rewritten below rather than compared, and each
      // delete is committed on its own.
      if (this.id != 0) {
        // This is an update case
        // Delete all columns and fragments and link
        sql= "delete from "+schemaName+".DMH_CQ_COLUMN where CQ_ID="+this.id;
        stmt.executeUpdate(sql);
        DbAdmin.doCommit();

        sql= "delete from "+schemaName+".DMH_CQ_QUERY where CQ_ID="+this.id;
        stmt.executeUpdate(sql);
        DbAdmin.doCommit();

        sql= "delete from "+schemaName+".DMH_CQ_LINK where CQ_ID="+this.id;
        stmt.executeUpdate(sql);
        DbAdmin.doCommit();

        // Then update any of the fields which may have changed
        sql= "update "+schemaName+".DMH_CUSTOM_QUERY " +
             "set NAME=?, " +
             "CREATE_USER_ID=?, " +
             "EXPIRE_METHOD="+this.expireMethod+", " +
             "EXPIRE_TIME="+this.expireTime+", " +
             "IS_VALID=? " +
             "where CQ_ID="+this.id;
        ps= DbAdmin.getPreparedStatement(sql);
        ps.setString(1, this.name);
        ps.setString(2, this.createUserId);
        ps.setString(3, String.valueOf(this.isValid));
        ps.executeUpdate();
        ps.close();
        DbAdmin.doCommit();
      }
      else {
        // This is a new query case.
        sql=
           "insert into "+schemaName+".DMH_CUSTOM_QUERY "+
           "(NAME,CREATE_USER_ID,CREATE_TIMESTAMP,"+
           "ACCESSED_TIMESTAMP,ACCESSED_COUNT,EXPIRE_METHOD,EXPIRE_TIME,EXECUTE_TIME,IS_VALID) "+
           "values ( "+
           "?, "+
           "?, "+
           "current timestamp, "+
           "current timestamp, "+
           "0, "+
           this.expireMethod+", "+
           this.expireTime+", "+
           this.executeTime+", "+
           "? "+
           ") ";
        ps= DbAdmin.getPreparedStatement(sql);
        ps.setString(1, this.name);
        ps.setString(2, this.createUserId);
        ps.setString(3, String.valueOf(this.isValid));
        ps.executeUpdate();
        ps.close();

        // We do a select from name to read back the CustomQueryId
        sql= "select max(CQ_ID) from "+schemaName+".DMH_CUSTOM_QUERY where NAME=? ";
        ps= DbAdmin.getPreparedStatement(sql);
        ps.setString(1, this.name);
        rs= ps.executeQuery();
        if (rs.next() == true)
          this.id=rs.getInt(1);
        else
          throw new SQLException("Query returned zero rows: ["+sql+"]");

        DbAdmin.doCommit();
        rs.close();
        ps.close();
      }

      // Runs for both inserts and updates, so DESCRIPTION is always written from the object.
      ps= DbAdmin.getPreparedStatement("update "+schemaName+".DMH_CUSTOM_QUERY set DESCRIPTION=? where CQ_ID=?");
      ps.setInt(2, this.id);
      ps.setString(1,this.description);
      ps.executeUpdate();
      ps.close();

      // Only EXPIRE_FROM_CREATE counts from CREATE_TIMESTAMP; any other method but EXPIRE_NONE
      // counts from ACCESSED_TIMESTAMP. For example, EXPIRE_FROM_CREATE with expireTime 30 gives
      // CREATE_TIMESTAMP + 30 days. EXPIRE_NONE leaves EXPIRE_TIMESTAMP as it is.
      if (this.expireMethod != EXPIRE_NONE) {
        // set expiration  timestamp based on expire method
        sql= "update "+schemaName+".DMH_CUSTOM_QUERY " +
            "set EXPIRE_TIMESTAMP="+(this.expireMethod==EXPIRE_FROM_CREATE?
                                      "CREATE_TIMESTAMP":
                                      "ACCESSED_TIMESTAMP")  +
            " + "+this.expireTime+" days " +
            "where CQ_ID="+this.id;
        // The expression is evaluated by the database from the stored timestamp column, so the
        // object's own timestamp fields are not used or refreshed.
        stmt.executeUpdate(sql);
        DbAdmin.doCommit();
      }

      // Columns are numbered by array position, so SEQ values always run 1..n with no gaps,
      // whatever they were when loaded.
      for (int i=0; i < this.cqColumns.length; i++) {
        CqColumn cqColumn= this.cqColumns[i];
        sql=
           "insert into "+schemaName+".DMH_CQ_COLUMN "+
           "(CQ_ID,SEQ,NAME,LABEL,TYPE,IS_SEARCH_COL,IS_VIEW_COL,IS_SORT_COL,IS_MAIN_SEARCH_COL,"+
           "DEF_SEARCH_VAL,DEF_VIEW_SEQ,DEF_SORT_SEQ,DEF_SORT_DIR,LINK_URL,LINK_WINDOW_NAME,LINK_WINDOW_FEATS,MAP_NAME)"+
           "values("+
           this.id+", "+
           (i+1)+", "+
           "?, "+
           "?, "+
           cqColumn.sqlType+", "+
           (cqColumn.isSearchColumn ?       "'Y'" : "'N'")+", "+
           (cqColumn.isViewColumn ?         "'Y'" : "'N'")+", "+
           (cqColumn.isSortColumn ?         "'Y'" : "'N'")+", "+
           (cqColumn.isMainSearchColumn ?   "'Y'" : "'N'")+", "+
           "?, "+
           cqColumn.defaultViewColSeq+", "+
           cqColumn.defaultSortColSeq+", "+
           "?, "+
           "?, "+
           "?, "+
           "?, "+
           "? "+
           ")";
        ps= DbAdmin.getPreparedStatement(sql);
        ps.setString(1, cqColumn.name);
        ps.setString(2, cqColumn.label);
        ps.setString(3, cqColumn.defaultSearchVal);
        ps.setString(4, String.valueOf(cqColumn.defaultSortDirection));
        ps.setString(5, cqColumn.linkUrl);
        ps.setString(6, cqColumn.linkWindowName);
        ps.setString(7, cqColumn.linkWindowFeats);
        ps.setString(8, cqColumn.mapName);
        ps.executeUpdate();
        ps.close();
        DbAdmin.doCommit();
      }


      // The query is split by StringUtils.fragment with a limit of 125. FRAGMENT_ID starts at 1,
      // so retrieveFromDb can join the pieces back in order.
      String[] queryFrags= StringUtils.fragment(this.query,125);
      for (int i= 0; i < queryFrags.length; i++) {
        sql=
           "insert into "+schemaName+".DMH_CQ_QUERY "+
           "(CQ_ID,FRAGMENT_ID,FRAGMENT)"+
           "values("+
           this.id+", "+
           (i+1)+", "+
           "? "+
           ")";
        ps= DbAdmin.getPreparedStatement(sql);
        ps.setString(1, queryFrags[i]);
        ps.executeUpdate();
        ps.close();
        DbAdmin.doCommit();
      }

      // Link rows are written only when a link exists. On the update path the old DMH_CQ_LINK row
      // was already deleted above.
      if (this.cqLink != null) {
        // The table lock below only holds within a transaction.
        if (stmt.getConnection().getAutoCommit())
          throw new WsaaException(MsgMgr.dmh5434e(""+this.id));

        // Hold a lock until the ids are created.
        sql= "lock table "+schemaName+".DMH_HTML_LINK in exclusive mode";
        // The exclusive lock lasts until the commit at the end of this block, so no other
        // transaction can take the same LINK_ID in the meantime.
        stmt.executeUpdate(sql);

        final int NO_OF_LINK_IDS= 1;
        int[] linkIds= new int[NO_OF_LINK_IDS];

        // Compute next available link id in range 50000 through 99999
        int minId= 49999;
        int maxId= 99999;

        int linkIdIdx= 0;
        // Reads the ids already in use between 50000 and 99999 in ascending order, so the first
        // unused number can be found.
        sql= "select LINK_ID from "+schemaName+".DMH_HTML_LINK where LINK_ID > "+minId+" and LINK_ID < "+(maxId+1)+" order by LINK_ID";
        rs= stmt.executeQuery(sql);
        int lastId=minId;
        // Walks the sorted ids looking for the first gap. Example: ids 50000, 50001 and 50003 in
        // use: 50000 and 50001 leave no gap, and 50003 yields 50002.
        while (rs.next() && linkIdIdx < linkIds.length) {
          int nextId= rs.getInt(1);

          // generate an id for every gap before this next id.
          for (int i=lastId+1; i < nextId && linkIdIdx < linkIds.length; i++)
            linkIds[linkIdIdx++]= i;
          lastId= nextId;
        }
        rs.close();

        // Take the ids after the highest one in use; fail if the range is exhausted.
        for (int i=linkIdIdx; i < linkIds.length; i++) {
          lastId= lastId + 1;
          linkIds[i]= lastId;
          if (lastId > maxId)
            throw new WsaaException(MsgMgr.dmh7880e("50000-99999", "DMH_HTML_LINK"));
        }

        sql= "insert into "+schemaName+".DMH_HTML_LINK"+
             "(LINK_ID,PAGE_TYPE_ID,CMPNT_TYPE_ID,PATH,LINK_TEXT,TARGET) values "+
             "(?,?,?,?,?,?)";
        ps= DbAdmin.getPreparedStatement(sql);

        // Queries with $S{...} parameters get the scope (and the key for detail views) passed in the link.
        boolean hasParams= (this.query.indexOf("$S{") != -1);
        // The link points at the query servlet with this query's id. Example: id 42, a query
        // containing $S{ and a detail view give "...&Id=42&Scope=${cmpntTypeName},${key}".
        String path= ConfigMgr.get("Common.WsaaWebApp.webPath")+"/DmhAlQueryServlet?SQL=DetailView&Name=CustomQuery&Id="+this.id;
        boolean isDetail= (this.cqLink.pageTypeId == CqLink.TYPE_DETAILVIEW);
        if (hasParams)
          path= path + "&Scope=${cmpntTypeName}"+(isDetail?","+"${key}":"");
        ps.setString(4, path);
        // LINK_TEXT is the query name with single quotes doubled by fixQuotes.
        ps.setString(5,fixQuotes(this.name));
        ps.setString(6, this.cqLink.targetWindow);
        ps.setInt(1, linkIds[0]);
        ps.setInt(3, this.cqLink.assetTypeId);
        // PAGE_TYPE_ID is set only for the three known page types, using the same values as the
        // TYPE_ constants.
        if (this.cqLink.pageTypeId == CqLink.TYPE_COUNTVIEW)
          ps.setInt(2,1);
        else if (this.cqLink.pageTypeId == CqLink.TYPE_LISTVIEW)
          ps.setInt(2,2);
        else if (this.cqLink.pageTypeId == CqLink.TYPE_DETAILVIEW)
          ps.setInt(2,3);
        ps.executeUpdate();
        ps.close();

        sql= "insert into "+schemaName+".DMH_CQ_LINK"+
             "(CQ_ID,LINK_ID) values (?,?)";
        ps= DbAdmin.getPreparedStatement(sql);
        ps.setInt(1,this.id);
        for (int i= 0; i < linkIds.length; i++) {
          int linkId= linkIds[i];
          ps.setInt(2,linkId);
          ps.executeUpdate();
        }
        ps.close();
        // This commit stores the link rows and ends the transaction that holds the table lock.
        DbAdmin.doCommit();
      }

      // Clear the Cached Counts for all the Custom Query
      // tables that we think will have changed.  This is very crude.
      CachedCountService.clearCachedCounts(new String[] {"DMH_CUSTOM_QUERY","DMH_CQ_COLUMN","DMH_HTML_LINK"});
    }
    catch (SQLException e) {
      // Only SQLException is logged and wrapped here. Any WsaaException thrown above (link range
      // exhausted, autocommit on) passes through unchanged.
      LoggerMgr.getMainLogger().logErr(1,"SQL=["+sql+"]", e);
      throw new WsaaException(MsgMgr.dmh5355e(sql),e);
    }
    finally {
      // Closes whatever statement and result set are still open on both the success and the
      // failure path.
      DbAdmin.close(ps);
      DbAdmin.close(stmt,rs);
    }

  }


  /**
   *  Persist the Custom Query to an XML string.
   */
  public String persistToXml() throws WsaaException {

    StringBuffer sb= new StringBuffer();

    sb.append("\t<CustomQuery \n");

    sb.append("\t\t\tname=\""+StringUtils.toValidXml(this.name)+"\"\n");
    // Empty text attributes, false flags and zero sequences are left out, and the Element
    // constructor then falls back to its own defaults for them.
    if (!this.description.equals(""))
      sb.append("\t\t\tdescription=\""+StringUtils.toValidXml(this.description)+"\"\n");
    sb.append("\t\t\texpireMethod=\""+this.expireMethod+"\"\n");
    sb.append("\t\t\texpireTime=\""+this.expireTime+"\"\n");
    sb.append("\t>\n");

    for (int i=0; i < this.cqColumns.length; i++) {
      CqColumn cqc=  this.cqColumns[i];
      sb.append("\t\t<CqColumn \n");
      sb.append("\t\t\tname=\""+StringUtils.toValidXml(cqc.name)+"\"\n");
      if (!cqc.label.equals(""))
        sb.append("\t\t\tlabel=\""+StringUtils.toValidXml(cqc.label)+"\"\n");
      sb.append("\t\t\tsqlType=\""+cqc.sqlType+"\"\n");
      if (cqc.isSearchColumn)
        sb.append("\t\t\tisSearchColumn=\"Y\"\n");
      if (cqc.isMainSearchColumn)
        sb.append("\t\t\tisMainSearchColumn=\"Y\"\n");
      if (cqc.isViewColumn)
        sb.append("\t\t\tisViewColumn=\"Y\"\n");
      if (cqc.isSortColumn)
        sb.append("\t\t\tisSortColumn=\"Y\"\n");
      if (!cqc.defaultSearchVal.equals(""))
        sb.append("\t\t\tdefaultSearchVal=\""+StringUtils.toValidXml(cqc.defaultSearchVal)+"\"\n");
      if (cqc.defaultViewColSeq!=0)
        sb.append("\t\t\tdefaultViewColSeq=\""+cqc.defaultViewColSeq+"\"\n");
      if (cqc.defaultSortColSeq!=0)
        sb.append("\t\t\tdefaultSortColSeq=\""+cqc.defaultSortColSeq+"\"\n");
      // The sort direction is written only when the column has a default sort sequence, so a
      // direction without a sequence is dropped from the XML.
      if (cqc.defaultSortColSeq!=0)
        sb.append("\t\t\tdefaultSortDirection=\""+cqc.defaultSortDirection+"\"\n");
      if (!cqc.linkUrl.equals(""))
        sb.append("\t\t\tlinkUrl=\""+StringUtils.toValidXml(cqc.linkUrl)+"\"\n");
      if (!cqc.linkWindowName.equals(""))
        sb.append("\t\t\tlinkWindowName=\""+StringUtils.toValidXml(cqc.linkWindowName)+"\"\n");
      if (!cqc.linkWindowFeats.equals(""))
        sb.append("\t\t\tlinkWindowFeatures=\""+StringUtils.toValidXml(cqc.linkWindowFeats)+"\"\n");
      if (!cqc.mapName.equals(""))
        sb.append("\t\t\tmapName=\""+StringUtils.toValidXml(cqc.mapName)+"\"\n");
      sb.append("\t\t/>\n");
    }

    sb.append("\t\t<CqQuery>\n");
    // Line breaks inside the query are indented by two tabs to match the surrounding element, and
    // the result is trimmed and XML-escaped.
    sb.append("\t\t\t"+StringUtils.toValidXml(this.query.replaceAll("\n","\n\t\t").trim())+"\n");
    sb.append("\t\t</CqQuery>\n");

    if (this.cqLink != null) {
      sb.append("\t\t<HtmlLink \n");
      // The page type is written as a number, which CqLink later reads through its numeric branch.
      sb.append("\t\t\tpageType=\""+this.cqLink.pageTypeId+"\"\n");
      // The asset type is written by name, found through AssetType.lookup from the stored id,
      // because the Element constructor resolves it by that attribute value.
      sb.append("\t\t\tassetType=\""+StringUtils.toValidXml(AssetType.lookup(this.cqLink.assetTypeId).name)+"\"\n");
      if (!this.cqLink.targetWindow.equals(""))
        sb.append("\t\t\ttargetWindow=\""+StringUtils.toValidXml(this.cqLink.targetWindow)+"\"\n");
      sb.append("\t\t/>\n");
    }

    sb.append("\t</CustomQuery>\n");

    return sb.toString();

  }


  /**
   * Doubles each single quote, so "it's" becomes "it''s".
   */
  public static String fixQuotes(String strVal) {
    return StringUtils.replace(strVal,"'","''");
  }

}
