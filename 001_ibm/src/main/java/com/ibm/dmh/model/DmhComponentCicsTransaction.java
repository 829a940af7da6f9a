package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * This class extends the DmhComponentTransaction class and represents a CICS Transaction component.
 * It contains additional methods for retrieving information about the CICS Transaction from
 * the DB2 tables under the DMH Schema.
 *
 * @see         DmhComponentTransaction
 */

public class DmhComponentCicsTransaction extends DmhComponentTransaction
{
  /**
   * Not referenced in this file; only fixed text is held.
   */
  static final String copyright =
       "Licensed Material - Property of Example Corp\n" +
       "5655-D92\n" +
       "(C) Copyright Example Corp. 2000, 2002\n" +
       "The source code for this program is not published or otherwise\n" +
       "divested of its trade secrets, irrespective of what has been\n" +
       "deposited with the U.S. Copyright Office.";

  // This class can not be instantiated without the request parameter
  private DmhComponentCicsTransaction()
  {
    super(null,null,(DmhComponentKey)null);
  }

  /**
   * Every public constructor fixes the type to CICS_TRANSACTION; only the key and optional name
   * come from the caller.
   */
  public DmhComponentCicsTransaction(DmhRequest dmhRequest, DmhComponentKey k)
  {
    super(dmhRequest,DmhComponentType.CICS_TRANSACTION,k);
  }

  public DmhComponentCicsTransaction(DmhRequest dmhRequest, int id)
  {
    super(dmhRequest,DmhComponentType.CICS_TRANSACTION,new DmhComponentKey(id));
  }

  public DmhComponentCicsTransaction(DmhRequest dmhRequest, int id, String name)
  {
    super(dmhRequest,DmhComponentType.CICS_TRANSACTION,new DmhComponentKey(id));
    // A name set here is replaced by transaction_name whenever getInfo runs.
    this.name = name;
  }

  public DmhComponentCicsTransaction(DmhRequest dmhRequest, String s, String name)
  {
    super(dmhRequest, DmhComponentType.CICS_TRANSACTION, new DmhComponentKey(s));
    this.name = name;
  }

  public DmhComponentCicsTransaction(DmhRequest dmhRequest, String s)
  {
    super(dmhRequest, DmhComponentType.CICS_TRANSACTION, new DmhComponentKey(s));
  }

  /**
   * This method returns a boolean expression for the key in a form
   * that can be inserted into a WHERE clause in a SQL statement.
   * The expression is formed such that column names match the host program keys.
   *
   *	@return The expression for the key in a WHERE clause.
   */

  public String getKeySqlPhrase()
  {
    // The result is appended after "AND" in getInfo, so it must be a complete boolean expression
    // over the tran alias columns.
    return DmhMetaComponentCicsTransaction.getKeySqlPhrase(getKey().toString());
  }

  /**
   * Both fields stay null until getInfo runs; getGroup uses cicsGroup being null as its "not
   * loaded" test.
   */
  DmhComponentCicsGroup        cicsGroup  = null;
  DmhComponentCicsOnlineRegion cicsRegion = null;

  /**
   * Retrieves the CICS Group name that contains this transaction.
   */
  public String getCicsGroupName()
  {
    return getGroup().getName();
  }

  /**
   * Retrieves the CICS Group Id that contains this transaction.
   */
  public int getCicsGroupId()
  {
    return getGroup().getKeyId();
  }

  /**
   * Retrieves the DmhComponentCicsGroup object that represents the CICS Group that contains this transaction.
   */
  public DmhComponentCicsGroup getGroup()
  {
    // getInfo loads run unit, region and group from one row, so the first group access also fills
    // those values.
    if (cicsGroup == null)
    {
      getInfo();
    }

    return cicsGroup;
  }

  /**
   * Retrieves all available actions that can be performed on this component.
   *
   * @return  An array containing all actions.
   */

  public String[] getActions()
  {
    final int MAX_GENERIC_ACTIONS = 1;
    String[] actions;
    int i = 0;
    actions = actions = new String[MAX_GENERIC_ACTIONS];
    // The array length must match the number of links filled here; adding one without raising
    // MAX_GENERIC_ACTIONS throws ArrayIndexOutOfBoundsException.
    actions[i++] = getAnnotateLink("annotationText_manage_text");
    return actions;
  }
  
  public String getSummaryActionLinks()
  {
	  StringBuffer links = new StringBuffer(128);

	  boolean isAny = false;

	  // Either link may be null; isAny puts the separator only between links, e.g. both present
	  // gives "delete, annotate&nbsp;".
	  String link = getDeleteLink();
	  if (link != null)
	  {
		  if (isAny) links.append(", ");
		  links.append(link);
		  isAny = true;
	  }
	  link = getAnnotateLink("component_annotate");
	  if (link != null)
	  {
		  if (isAny) links.append(", ");
		  links.append(link);
		  isAny = true;
	  }
	  // With no links the result is just "&nbsp;", so the cell is never empty.
	  links.append("&nbsp;");
	  return links.toString();
  }
  
  /**
   * Returns an array of String arrays to place in the column headings of a component details table.
   * For JSP procesing.
   */

  public String[][] getDetailsHeader()
  {
    // Four rows: component, run unit, region, group. Every row gets either a link or "", so no
    // cell is left null.
    final int MAX_DETHDRS = 4;

    String h[][] = new String[MAX_DETHDRS][2];

    int i = 0;
    h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
    h[i++][1] = getName();

    // Display the run unit containing this component if there is one to display.
    h[i][0] = DmhMessageText.getText("componentCicsTransaction_rununit");
    // A run unit id of "0" means none, and the cell is left blank.
    if(getRunUnit() != null && !getRunUnit().getKey().getId().equals("0")){
      h[i++][1] = getRunUnit().getDetailsLink();
    } else {
      h[i++][1] = "";
    }

    // Display the cics online region name and site name
    h[i][0] = DmhMessageText.getText("componentCicsTransaction_cicsonlineregion");
    // if a region can be found for the scope, show it as a link to the component details.
    if (getRegionId() != 0){
      DmhComponentCicsOnlineRegion cicsOnlineRegion = new DmhComponentCicsOnlineRegion(dmhRequest,
          getRegionId(), getRegionName());
      h[i++][1] = cicsOnlineRegion.getDetailsLink();
    }
    else
    {
      h[i++][1] = "";
    }

    // Display the CICS Group.
    h[i][0] = DmhMessageText.getText("componentCicsTransaction_cicsgroup");
    // if a group can be found for the scope, show it as a link to the component details.
    if (getCicsGroupId() != 0)
    {
      DmhComponentCicsGroup cicsGroup       = new DmhComponentCicsGroup(dmhRequest, getCicsGroupId(), getCicsGroupName());
      h[i++][1] = cicsGroup.getDetailsLink();
    }
    else
    {
      h[i++][1] = "";
    }

    return h;

  }

  /**
   * This method retrieves information about the CICS transaction.
   */
  protected void getInfo()
  {
    StringBuffer q = new StringBuffer();
    // Run unit and its symbol are outer joined, so a transaction with no run unit still returns a
    // row, and VALUE gives '&nbsp;' as its name. Region and group are inner joins, so a
    // transaction with no region or no group resource row (type CICS_TRANSACTION, related_id_2 =
    // 0) returns none.
    q.append("SELECT   tran.transaction_name ")
       .append(", tran.transaction_id ")
       .append(", tran.run_unit_id ")
       .append(", VALUE(eps_ru.ep_symbol, '&nbsp;') as ru_name ")
       .append(", cicsr.region_name ")
       .append(", cicsr.region_id ")
       .append(", cicsg.name as cics_group_name ")
       .append(", cicsg.group_id")
       .append(" FROM   $(SCHEMA).dmh_transaction tran ")
       .append(" LEFT OUTER JOIN $(SCHEMA).dmh_run_unit ru ON tran.run_unit_id = ru.run_unit_id ")
       .append(" LEFT OUTER JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id ")
       .append(", $(SCHEMA).dmh_cics_group_res cicsgr ")
       .append(", $(SCHEMA).dmh_cics_group cicsg ")
       .append(", $(SCHEMA).dmh_online_region cicsr ")
       .append(" WHERE ")
       .append(" tran.region_id = cicsr.region_id ")
       .append(" AND tran.transaction_id = cicsgr.related_id_1 ")
       .append(" AND cicsgr.related_id_2 = 0")
       .append(" AND cicsgr.cmpnt_type_id = ").append(DmhComponentType.CICS_TRANSACTION.getId())
       .append(" AND cicsgr.group_id = cicsg.group_id ")
       .append(" AND ").append(getKeySqlPhrase());

    DmhResultSet rs = null;
    try
    {
      rs = DmhDatabase.executeQuery(q.toString());
      if (!rs.next())
      {
        // No row: no run unit, region or group (id 0), as the details header shows none.
        setRunUnitId(0);
        setRunUnitName("");
        setRegionId(0);
        setRegionName("");
        cicsGroup = new DmhComponentCicsGroup(DmhRequest.currentRequest(), 0, "");
        return;
      }
      this.name = rs.getString("transaction_name");
      setRunUnitId(rs.getInt("run_unit_id"));
      setRunUnitName(rs.getString("ru_name"));
      setRegionId(rs.getInt("region_id"));
      setRegionName(rs.getString("region_name"));
      cicsRegion = new DmhComponentCicsOnlineRegion(DmhRequest.currentRequest(), getRegionId(), getRegionName());
      int cicsGroupId = rs.getInt("group_id");
      String cicsGroupName = rs.getString("cics_group_name");
      cicsGroup = new DmhComponentCicsGroup(DmhRequest.currentRequest(), cicsGroupId, cicsGroupName);
    }
    finally
    {
      // Closed in finally so the result set is released even when a read throws.
      if (rs != null)
        rs.close();
    }

  }

  /**
   * Retrieves the site object for this CICS Transaction.
   *
   * @return the site object.
   */
  public DmhComponentSite getSite()
  {
    // Site is resolved through the group, so this triggers the group load.
    return getGroup().getSite();
  }

  /**
   * Retrieves the CICS Online Region object for this CICS Transaction.
   *
   * @return the CICS Online Region object.
   */
  public DmhComponent getRegion()
  {
    // Taken from the group, not from the cicsRegion field that getInfo sets.
    return getGroup().getRegion();
  }
  /**
   * Retrieves the run unit containing this transaction
   *
   * @return the run unit component
   */
  public DmhComponentRunUnit getRunUnit()
  {
    // Builds a new object on every call; nothing is cached.
    return new DmhComponentRunUnit(DmhRequest.currentRequest(), getRunUnitId(), getRunUnitName());
  }
}
