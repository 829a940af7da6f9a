/*
 * Reads and writes one annotation text for a component and text type, stored as a row of
 * dmh_char_property. The row is keyed by component type id, up to three related ids and the text
 * type's attribute id. Constructors only cache the given value. getValue loads the value from the
 * database when the cache is null. setValue compares against the stored row, then deletes, inserts
 * or updates it and commits. deleteTextFor removes every annotation of one component whose
 * attribute type is registered under the main annotation type.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;

import java.sql.SQLException;

public class DmhAnnotationText
{
   static final String copyright =
"Licensed Material - Property of Examplesoft\n" +
"5655-D92\n" +
"(C) Copyright Examplesoft 2000, 2001\n" +
"The source code for this program is not published or otherwise\n" +
"divested of its trade secrets, irrespective of what has been\n" +
"deposited with the U.S. Copyright Office.";

  /**
   * Written to create_tool_id when setValue inserts a new row.
   */
  private final static int createToolId = 1000400;

  public final static int TEXT_MAX_LENGTH = 235;

  private DmhRequest request = null;
  private DmhAnnotationTextType textType = null;
  private String textValue = null;
  private DmhComponentType compType = null;
  private DmhComponentKey key = null;
  /**
   * Holds the five-placeholder WHERE clause shared by the single-row queries; every parameter
   * array built for it must list the key values in this same order.
   */
  private String keySqlPhrase = "";

  private void setKeyPhrase()
  {
    keySqlPhrase = "cmpnt_type_id = ? and related_id_1 = ? and " +
                   "related_id_2 = ? and related_id_3 = ? and attr_type_id = ?";
  }

  public DmhAnnotationText(DmhRequest dmhRequest,
                           DmhComponentType cType,
                           DmhComponentKey relatedIds,
                           DmhAnnotationTextType textType,
                           String value)
  {
    this.request    = dmhRequest;
    this.compType   = cType;
    this.key        = relatedIds;
    this.textType   = textType;

    // Blank or whitespace-only text, such as "  ", is kept as null, so a later getValue queries
    // the database instead of returning it.
    if (isNullValue(value)) { value = null; }
    this.textValue  = value;
    this.setKeyPhrase();
  }

  public DmhAnnotationText(DmhRequest dmhRequest,
                           DmhComponentType cType,
                           DmhComponentKey relatedIds,
                           int textType,
                           String value)
  {
    this.request    = dmhRequest;
    this.compType   = cType;
    this.key        = relatedIds;
    // An int that DmhAnnotationTextType does not know leaves the type at its default, the main
    // annotation type.
    this.textType   = new DmhAnnotationTextType(this.request, textType);

    if (isNullValue(value)) { value = null; }
    this.textValue  = value;
    this.setKeyPhrase();
  }

  public void setValue(String value)
  {
    if (DmhLog.isEnabled)
    {
      DmhLog.write("DmhAnnotationText", "setValue: original value=" +
                   this.textValue + " new value=" + value);
    }

    String sql = "";
    // Blank input is treated as a request to remove the text.
    if (this.isNullValue(value)) { value = null; }
    Object[] parms = null;
    DmhResultSet rs = null;
    boolean oldRowPresent = false;
    try
    {
      // Related ids 2 and 3 become 0 when the key lacks them, the same values used in every other
      // statement here.
      parms = new Object[]{new Integer(this.compType.getId()),
                           new Integer(this.key.getId1()),
                           new Integer(this.key.hasId2()?this.key.getId2():0),
                           new Integer(this.key.hasId3()?this.key.getId3():0),
                           new Integer(this.textType.getIType())};
      rs = DmhDatabase.executeReusableQuery(
      "SELECT char_value FROM $(SCHEMA).dmh_char_property WHERE " +
      this.keySqlPhrase, parms);
      // The cached value is replaced by what is stored now, so the comparison and the choice of
      // statement below rest on the database rather than on earlier calls.
      oldRowPresent = rs.next();

      this.textValue = oldRowPresent ? rs.getString("char_value") : null;
    }
    finally
    {
      if (rs!=null) { rs.close(); }
    }

    // Covers both values being null: with no row present and null input, nothing is written.
    if (this.textValue==value) { return; } // same
    if (this.textValue!=null && this.textValue.equals(value)) { return; } // same

    try
    {
      // Row present and null input deletes; no row and non-null input inserts; the only case left
      // for the else branch is a present row with a different non-null value, which is updated.
      if (oldRowPresent && value==null)
      {
        parms = new Object[]{new Integer(this.compType.getId()),
                           new Integer(this.key.getId1()),
                           new Integer(this.key.hasId2()?this.key.getId2():0),
                           new Integer(this.key.hasId3()?this.key.getId3():0),
                           new Integer(this.textType.getIType())};
        sql =
      "DELETE FROM $(SCHEMA).dmh_char_property WHERE " +
      this.keySqlPhrase;
      }
      else if (!oldRowPresent && value!=null)
      {
        parms = new Object[]{new Integer(this.compType.getId()),
                           new Integer(this.key.getId1()),
                           new Integer(this.key.hasId2()?this.key.getId2():0),
                           new Integer(this.key.hasId3()?this.key.getId3():0),
                           new Integer(this.textType.getIType()),
                           new Integer(DmhAnnotationText.createToolId),
                           value};

        sql = "INSERT INTO $(SCHEMA).dmh_char_property" +
              "(cmpnt_type_id, related_id_1, related_id_2, " +
              "related_id_3, attr_type_id, create_tool_id, char_value)" +
              " VALUES(?, ?, ?, ?, ?, ?, ?)";
      }
      else
      {
        // The new value comes first because its placeholder in SET precedes the key placeholders
        // of the WHERE clause.
        parms = new Object[]{value,
                             new Integer(this.compType.getId()),
                             new Integer(this.key.getId1()),
                             new Integer(this.key.hasId2()?this.key.getId2():0),
                             new Integer(this.key.hasId3()?this.key.getId3():0),
                             new Integer(this.textType.getIType())};

        sql = "UPDATE $(SCHEMA).dmh_char_property SET char_value = ? "
              + "WHERE " + this.keySqlPhrase;
      }

      int rowsAffected = DmhDatabase.executeReusableUpdate(sql,parms);
      // Each call commits its own change at once.
      DmhDatabase.commit();
      // The statement is committed even when the count differs from one; the mismatch is only
      // logged.
      if (rowsAffected!=1)
      {
        DmhLog.write("DmhAnnotationText",
          "setValue update of more then one row for key: " +
          this.keySqlPhrase);
      }
    }
   catch (DmhException e)
   {
      DmhDatabase.rollback();
      // every failure is passed on to the caller, SQL failures after printing their codes
      if (e.getSourceException() instanceof SQLException)
      {
        SQLException sqlExc = (SQLException) e.getSourceException();
        int sqlCode = sqlExc.getErrorCode();
        String sqlState = sqlExc.getSQLState();
        System.out.println("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
      }
      throw e;
   } // catch

    // The cache takes the new value only after the commit succeeded; on failure it keeps the value
    // just read from the database.
    this.textValue = value;
  }

  public String getValue()
  {
    // A component type id or first related id of 0 returns null without any query.
    if ((this.compType.getId()==0) || (this.key.getId1() ==0))
      { return null; } // short circuit
    // lazy load - gets it from the DB if needed
    if (this.textValue==null)
    {
      DmhResultSet rs = null;
      // Stays empty when no row matches, and the empty string is then cached, so later calls do
      // not query again.
      String value = "";
      try
      {
        Object[] parms = {new Integer(this.compType.getId()),
                           new Integer(this.key.getId1()),
                           new Integer(this.key.hasId2()?this.key.getId2():0),
                           new Integer(this.key.hasId3()?this.key.getId3():0),
                           new Integer(this.textType.getIType())};
        rs = DmhDatabase.executeReusableQuery(
          "SELECT char_value FROM $(SCHEMA).dmh_char_property WHERE " +
          this.keySqlPhrase, parms);
        // If several rows match, the last one read wins.
        while (rs.next())
        {
          value = rs.getString("char_value");
          if (DmhLog.isEnabled)
            DmhLog.write("DmhAnnotationTextType",
                                "value=" + value);
        }
        this.textValue = value;
      }
      catch (Exception e)
      {
        // Any failure, database errors included, reaches the caller wrapped in DmhException.
        throw new DmhException(e);
      }
      finally
      {
        if (rs!=null) { rs.close(); }
      }
    }
    return this.textValue;
  }

  public int getTextType() { return this.textType.getIType(); }

  public void setTextType(DmhAnnotationTextType type)
  { this.textType = type; }

  /**
   * Same fallback as the int constructor: an unknown int gives the main annotation type.
   */
  public void setTextType(int type)
  { this.textType = new DmhAnnotationTextType(this.request, type); }

  public String getDescription()
  { return this.textType.getSType(); }

  /**
   * True for null or for text that is empty after trimming.
   */
  private boolean isNullValue(String sValue)
  {
    if (sValue==null) { return true; }
    if (sValue.trim().equals("")) { return true; }
    return false;
  }

  /**
   * Matches the component's key without an attribute id and limits the delete to attribute types
   * linked to MAIN_AT_TYPE in dmh_system_attr, so one call can remove several texts.
   */
  public static void deleteTextFor(DmhRequest request, DmhComponent c)
  {
    DmhComponentKey key = c.getKey();
    Object[] parms = {new Integer(c.getType().getId()),
                      new Integer(key.getId1()),
                      new Integer(key.hasId2()?key.getId2():0),
                      new Integer(key.hasId3()?key.getId3():0)};
    String sql =
      "DELETE FROM $(SCHEMA).dmh_char_property WHERE " +
      "cmpnt_type_id = ? AND related_id_1 = ? AND related_id_2 = ? AND "+
      "related_id_3 = ? AND attr_type_id IN" +
      "(SELECT t.attr_type_id FROM $(SCHEMA).dmh_attr_name t, " +
      "$(SCHEMA).dmh_system_attr s " +
      "WHERE s.sys_int_attr = " + DmhAnnotationTextType.MAIN_AT_TYPE +
      " AND s.sys_attr_id = t.attr_type_id)";
    try
    {
      DmhDatabase.executeReusableUpdate(sql,parms);
      DmhDatabase.commit();
    }
    catch (DmhException e)
    {
      // Unlike setValue, the failure is rolled back and its SQL codes printed, but the exception
      // is not passed on.
      DmhDatabase.rollback();
      if (e.getSourceException() instanceof SQLException)
      {
        SQLException sqlExc = (SQLException) e.getSourceException();
        int sqlCode = sqlExc.getErrorCode();
        String sqlState = sqlExc.getSQLState();
        System.out.println("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState);
      }
    } // catch
  }
}
