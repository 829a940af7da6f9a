package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Class used to contain and act on data
 * about a DMH component of type IMS_TRANSACTION.
 */
public class DmhComponentImsTransaction extends DmhComponentTransaction {
  static final String copyright =
    "Licensed Material - Property of Example Company\n" +
    "5655-D92\n" +
    "(C) Copyright Example Company 2000, 2002\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  /**
   * Filled only by getInfo, so it stays null until the first getImsSubsystem or getImsPsb call.
   */
  private DmhComponentImsSubsystem imsSubsystem = null;
  private DmhComponentImsPsb imsPsb = null;

/******************************************************************************
 *
 * Constructors
 *
 */

  // Keep the parameterless constructors private so as not to
  // possibly mis-create the object requiring additional initialization.


  private DmhComponentImsTransaction() {
    super(null, null, (DmhComponentKey)null);
  }


  public DmhComponentImsTransaction(DmhRequest dmhRequest, DmhComponentKey key) {
    super(dmhRequest, DmhComponentType.IMS_TRANSACTION, key);
  }

  public DmhComponentImsTransaction(DmhRequest dmhRequest, int id) {
    super(dmhRequest, DmhComponentType.IMS_TRANSACTION, new DmhComponentKey(id));
  }

  public DmhComponentImsTransaction(DmhRequest dmhRequest, int id, String name) {
    super(dmhRequest, DmhComponentType.IMS_TRANSACTION, new DmhComponentKey(id));
    setName(name);
  }

  public DmhComponentImsTransaction(DmhRequest dmhRequest, String keyValue) {
    super(dmhRequest, DmhComponentType.IMS_TRANSACTION, new DmhComponentKey(keyValue));
  }

/******************************************************************************
 *
 * Get methods
 *
 */

  /**
   * Get an SQL phrase for this key.
   * The string can be added to an SQL statement to match the specific component key.
   *
   * @return String the key SQL phrase
   */
  public String getKeySqlPhrase() {
    return DmhMetaComponentImsTransaction.getKeySqlPhrase(getKey().toString());
  }


  public DmhComponentImsSubsystem getImsSubsystem() {
    // One getInfo query fills both imsSubsystem and imsPsb, so calling either getter also loads
    // the other.
    if (imsSubsystem == null) {
      getInfo();
    }
    return imsSubsystem;
  }

  public DmhComponentImsPsb getImsPsb() {
    if (imsPsb == null) {
      getInfo();
    }
    return imsPsb;
  }

/******************************************************************************
 *
 * Selection methods
 *
 */

  /**
   * Get IMS transaction specific header information.
   *
   * @return a two-dimensional array containing descriptions and values.
   */
  public String[][] getDetailsHeader() {
    // Four rows of label and value: type and name, subsystem, run unit, PSB. Column 0 holds the
    // label and column 1 the value.
    String[][] h = new String[4][2];

    int i = 0;
    h[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());   // Component type
    h[i++][1] = getName();                                                         // Component name (id)
    h[i][0] = DmhMessageText.getText("componentImsTransaction_imssubsystem");      // Region description
    // The subsystem key is built from an int, so "0" is its exact text when there is no region. In
    // that case the value is left blank instead of showing a link.
    if (!getImsSubsystem().getKey().getId().equals("0")) {                           // If non-zero id, show the name
      h[i++][1] = getImsSubsystem().getDetailsLink();                                // Subsystem name
    }
    else h[i++][1] = "";                                                           // No subsystem
    h[i][0] = DmhMessageText.getText("componentImsTransaction_rununit");           // Run unit description
    // The run unit can be null, so it is checked before getKey is called.
    if ( getRunUnit() == null || getRunUnit().getKey().getId().equals("0") ) {     // If no run unit, do not show a link
      h[i++][1] = "";
    }
    else h[i++][1] = getRunUnit().getDetailsLink();                                // Run unit name
    h[i][0] = DmhMessageText.getText("componentImsTransaction_imspsb");            // IMS PSB description
    // An id of 0 comes from value(psb.psb_id, 0) in getInfo when the outer join finds no PSB.
    if (!getImsPsb().getKey().getId().equals("0")) {                                 // If non-zero id, show the name
      h[i++][1] = getImsPsb().getDetailsLink();                                      // PSB name
    }
    else h[i++][1] = "";                                                           // No psb

    return h;
  }


/******************************************************************************
 *
 * Database methods
 *
 */

  /**
   * Get the component specific header information from the Metadata database.
   *
   */
  protected void getInfo() {

    // Region and run unit use inner joins, so a transaction without them returns no row. The PSB
    // uses a left outer join, so a missing PSB still returns a row with psbid 0 and psbname ' '.
    String sql = new StringBuffer()
      .append("SELECT   tran.transaction_name " +
              ", tran.transaction_id " +
              ", tran.run_unit_id " +
              ", eps_ru.ep_symbol as ru_name " +
              ", imss.region_name " +
              ", imss.region_id " +
              ", value(psb.psb_id, 0) as psbid " +
              ", value(psb.psbname, ' ') as psbname " +
              "FROM $(SCHEMA).dmh_online_region imss " +
              ", $(SCHEMA).dmh_run_unit ru " +
              "  JOIN $(SCHEMA).dmh_ep_symbol eps_ru " +
              "ON eps_ru.ep_symbol_id = ru.ep_symbol_id " +
              ", $(SCHEMA).dmh_transaction tran " +
              "LEFT OUTER JOIN $(SCHEMA).dmh_ims_psb psb " +
              "ON tran.psb_id = psb.psb_id " +
              "WHERE  tran.run_unit_id = ru.run_unit_id and tran.region_id = imss.region_id and ")
      .append(getKeySqlPhrase())
      .toString();

    DmhResultSet rs = null;

    try {
      rs = DmhDatabase.executeQuery(sql);

      // Only the first row is read.
      if (rs.next()) {
      name =  rs.getString("transaction_name");
      setRunUnitId(rs.getInt("run_unit_id"));
      setRunUnitName(rs.getString("ru_name"));                       // This is the run unit name (ep symbol value)
      setRegionId(rs.getInt("region_id"));
      setRegionName(rs.getString("region_name"));                    // This is the Region name
      imsSubsystem = new DmhComponentImsSubsystem(
                            dmhRequest, rs.getInt("region_id"),
                            rs.getString("region_name"));
      imsPsb = new DmhComponentImsPsb(
                     dmhRequest, rs.getInt("psbid"),
                     rs.getString("psbname"));
      }
      else {
        // No row: no run unit, region, subsystem or PSB (id 0), as the details header shows none.
        setRunUnitId(0);
        setRunUnitName("");
        setRegionId(0);
        setRegionName("");
        imsSubsystem = new DmhComponentImsSubsystem(dmhRequest, 0, "");
        imsPsb = new DmhComponentImsPsb(dmhRequest, 0, " ");
      }

    }
    finally {
      // Closes the result set even when reading a column throws.
      if (rs != null) rs.close();
    }

  }

  /**
   * Get the actions of this component in text form.
   *
   * @return String (from the text resource table) of the actions of the component.
   */
  public String[] getActions() {

    // Establish the actual number of actions, not an upper boundary.
    int numOfGenericActions = 1;
    // The size must equal the number of assignments below. Adding an action means raising
    // numOfGenericActions.
    String[] actions = new String[numOfGenericActions];

    int i = 0;
    actions[i++] = getAnnotateLink("annotationText_manage_text");

    return actions;

  } // getActions


  /**
   * Get a list of this component's URL's associated with actions on itself.
   * Provide any links to actions that are specific to this component.
   * Examples would be viewer links.
   * These links usually have "html" formatting syntax.
   */
  public String getSummaryActionLinks() {

    StringBuffer buffer = new StringBuffer(128);
    // isAny puts ", " only between links that are present, so a null delete link leaves no leading
    // separator.
    boolean isAny = false;
    String link;

    // Delete (unless this component can not be deleted)
    link = getDeleteLink();
    if (link != null) {
      if (isAny) {
        buffer.append(", ");
      }
      buffer.append(link);
      isAny = true;
    }

    // Annotate
    link = getAnnotateLink("component_annotate");
    if (link != null) {
      if (isAny) {
        buffer.append(", ");
      }
      buffer.append(link);
      isAny = true;
    }

    // Make sure there is something here.
    buffer.append("&nbsp;");
    // The result always ends in "&nbsp;", for example "deleteLink, annotateLink&nbsp;", or just
    // "&nbsp;" when both links are null.
    return buffer.toString();

  } // getSummaryActionLinks


  /**
   * Get the value of a component specific attribute from the database.
   * Some components have specific attributes that are queryable separate
   * from the generalized attribute support.
   *
   * @param  attributeName  the attribute's name
   * @return String         the attribute's value
   */
  public String getAttributeComponentSpecific(String attributeName) {

    String attributeValue = null;
    // Names are matched ignoring case. Any other name returns null.
    if (attributeName.equalsIgnoreCase("ImsSubsystem")) {
      if (getImsSubsystem() != null) {
        attributeValue = getImsSubsystem().getNameFromDB();
      }
    }
    else if (attributeName.equalsIgnoreCase("ImsPsbName")) {
      if (getImsPsb() != null) {
        attributeValue = getImsPsb().getNameFromDB();
      }
    }
    return attributeValue;

  } // getAttributeComponentSpecific

} // DmhComponentImsTransaction
