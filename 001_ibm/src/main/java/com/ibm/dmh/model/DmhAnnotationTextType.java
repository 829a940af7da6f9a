/*
 * Keeps a process-wide pair of lookup maps between annotation text type ids and their
 * descriptions. Both are loaded once from dmh_attr_name joined with dmh_system_attr, for types
 * linked to MAIN_AT_TYPE. The static lookups and the validating constructors call initTextTypes
 * first, which fills both maps under the class lock; reset clears them so the next call reloads.
 * Each instance holds one id and description, and keeps the main annotation type when given an
 * unknown value.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.OrderedMap;

public class DmhAnnotationTextType
{
  static final String copyright =
"Licensed Material - Property of Examplesoft\n" +
"5655-D92\n" +
"(C) Copyright Examplesoft 2000, 2001\n" +
"The source code for this program is not published or otherwise\n" +
"divested of its trade secrets, irrespective of what has been\n" +
"deposited with the U.S. Copyright Office.";

  public final static int MAIN_AT_TYPE = 150;
  public final static String MAIN_AT_DESC = "Asset Annotations";

  /**
   * Defaults kept when a constructor is given an id or description that is not in the maps.
   */
  private int iType = DmhAnnotationTextType.MAIN_AT_TYPE;
  private String sType = DmhAnnotationTextType.MAIN_AT_DESC;

  /**
   * Description to id; getTypes reads it outside the lock, and volatile makes a newly assigned map
   * visible to other threads.
   */
  private static volatile OrderedMap types = null;
  /**
   * Id to description, the reverse of types.
   */
  private static volatile OrderedMap descriptions = null;

  public DmhAnnotationTextType(DmhRequest request)
  {
    initTextTypes(request);
  }

  public DmhAnnotationTextType(DmhRequest request, String sType)
  {
    if (isValidType(request, sType)==true)
    {
      this.sType = sType;
      Integer i = (Integer) types.get(sType);
      this.iType = i.intValue();
    }
  }

  public DmhAnnotationTextType(DmhRequest request, int iType)
  {
    if (isValidType(request, iType)==true)
    {
      this.iType = iType;
      Integer i = new Integer(iType);
      this.sType = (String) descriptions.get(i);
    }
  }

  public static boolean isValidType(DmhRequest request, String sType)
  {
    initTextTypes(request);
    if (types.get(sType) != null) return true;
    else return false;
  }

  public static boolean isValidType(DmhRequest request, int iType)
  {
    initTextTypes(request);
    Integer i = new Integer(iType);
    if (descriptions.get(i) != null) return true;
    else return false;
  }

  private static synchronized void initTextTypes(DmhRequest dmhRequest)
  {
    // Only types is tested; it is assigned after descriptions, so a non-null types means both maps
    // are in place.
    if (types==null)
    {
      if (DmhLog.isEnabled)
      {
        DmhLog.write("DmhAnnotationTextType",
          "DmhAnnotationTextType.getTextTypes() will load the data from DB2");
      }

      // The maps are built locally and published only after the load completes, so readers never
      // see a half-filled map.
      OrderedMap newTypes = new OrderedMap();
      OrderedMap newDescriptions = new OrderedMap();
      DmhResultSet rs = null;

      try
      {
        rs = DmhDatabase.executeQuery(
          "SELECT a.attr_type_id, a.description FROM $(SCHEMA).dmh_attr_name a, $(SCHEMA).dmh_system_attr s" +
          " WHERE s.sys_int_attr=" + DmhAnnotationTextType.MAIN_AT_TYPE +
          " and s.sys_attr_id=a.attr_type_id order by a.description");
        while (rs.next())
        {
          Integer textTypeId = new Integer(rs.getInt("attr_type_id"));
          String desc = rs.getString("description");
          newTypes.put(desc,textTypeId);
          newDescriptions.put(textTypeId,desc);
          if (DmhLog.isEnabled)
            DmhLog.write("DmhAnnotationTextType", "id=" + textTypeId +
                                " desc=" + desc);
        }
      }
      catch (Exception e)
      {
        // Both maps are cleared and the failure rethrown wrapped, so the next call tries the load
        // again.
        descriptions = null;
        types = null;
        throw new DmhException(e);
      }
      finally
      {
        if (rs!=null) { rs.close(); }
      }

      // fall back to the main annotation type when none are defined
      if (newDescriptions.size()==0)
      {
        // With no rows, each map holds exactly one entry, id 150 paired with MAIN_AT_DESC.
        Integer mainType = new Integer(MAIN_AT_TYPE);
        newTypes.put(DmhAnnotationTextType.MAIN_AT_DESC, mainType);
        newDescriptions.put(mainType, DmhAnnotationTextType.MAIN_AT_DESC);
      }
      descriptions = newDescriptions;
      types = newTypes;
    }
  }

  public static OrderedMap getDescriptions(DmhRequest dmhRequest)
  {
    if (descriptions==null)
      initTextTypes(dmhRequest);
    return descriptions;
  }

  public static OrderedMap getTypes(DmhRequest dmhRequest)
  {
    if (types==null)
      initTextTypes(dmhRequest);
    return types;
  }

  public static synchronized void reset()
  {
    descriptions = null;
    types = null;
  }

  public int getIType() { return this.iType; }

  public String getSType() { return this.sType; }

  /**
   * sType must be a known description; for any other, the lookup yields null and unboxing it
   * throws NullPointerException.
   */
  public static int toInteger(DmhRequest request, String sType)
  {
    initTextTypes(request);
    Integer i = (Integer) types.get(sType);
    return i.intValue();
  }

  /**
   * Returns null for an id with no description.
   */
  public static String toString(DmhRequest request, int iType)
  {
    initTextTypes(request);
    Integer i = new Integer(iType);
    return (String) descriptions.get(i);
  }
}
