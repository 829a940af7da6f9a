package com.ibm.dmh.dataobj;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhLog;

import java.lang.reflect.Constructor;

/**
 * This class is responsible for creating Asset Data Objects and handling the
 * registration of Data Obejcts in a application server environment.  A Data Object
 * may be counted on to be the same if the same thread is used to get the Data Object.
 * This class prevents the constructors of Asset Data Objects from being accessed directly.
 *
 */
public class DataObjectFactory {

  /**
   * No instances are needed; all work is done by the static makeDataObject.
   */
  protected DataObjectFactory() {
    // only the static method makeDataObject is used
  }
  
  /**
   * Get a data object of the given type with the given key.
   *
   * concatenatedIds should be a String representation of the key info for a data object,
   * composed of possibly several key parts (e.g., db2 table name, db2 creator, dse name)
   * such that getStringId on a key returns the key parts separated by a period (.).
   *
   * An explicit key of 13.25.NTMVSA would use the key parts of 13, 25 and NTMVSA to
   * identify the data object.
   *
   * @throws DataObjectException
   */
  public static AssetDataObject makeDataObject(String concatenatedIds, String typeName) throws DataObjectException  {
    // The string is split on periods, and numeric parts become Integers. For example,
    // "13.25.NTMVSA" gives 13, 25 and "NTMVSA".
    DataObjectKey doKey = new DataObjectKeyImpl(concatenatedIds);
    AssetType aType = AssetType.lookup(typeName,null);
    if (aType == null) {
      throw new DataObjectException(
        "DataObjectFactory.makeDataObject invoked with unknown type name: '" +
         typeName+"'."
       );
    }
    
    // Reuses the object already registered on this thread for the same type and key before
    // building a new one.
    AssetDataObject aDO = AssetDataObjectRegister.getDataObject(aType, doKey);
    if (aDO == null) {
      String className = aType.className;
      // A type with no configured class yields null rather than an exception, so callers must
      // check for null.
      if (className == null || className.trim().equals("")) {
        /*
         * No implementing class is configured for this type.
         */
        return null;
      }
      Class c = null;
      try {
        c = Class.forName(className);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        System.err.println(e);
        DmhLog.writeAlways(e);
        throw new DataObjectException(null,e);
      }
      try {
        Class[] partypes = new Class[1];
        /*
         * Equivalent to partypes[0] = DataObjectKey.class
         */
        Class keyClass;
        if(dataObjectKeyClass != null) {
          keyClass = dataObjectKeyClass;
        } else {
          keyClass = classForName("com.ibm.dmh.dataobj.DataObjectKey");
          dataObjectKeyClass = keyClass;
        }
        partypes[0] = keyClass;
        Constructor ct = c.getConstructor(partypes);
        Object[] arglist = new Object[1];
        arglist[0] = doKey;
        AssetDataObject newDataObject = (AssetDataObject)ct.newInstance(arglist);
        // The returned object may differ from newDataObject if one was registered first.
        aDO = AssetDataObjectRegister.registerDataObject(newDataObject);
      } catch (Throwable e) {
        e.printStackTrace();
        System.err.println(e);
        throw new DataObjectException(null, e);
      }
    }
    return aDO;
  }
  
  // cached DataObjectKey class used to look up data object constructors
  static Class dataObjectKeyClass;
  
  static final Class classForName(final String className) {
    Class result = null;
    try {
      result = Class.forName(className);
    }
    catch (final ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return result;
  }
}
