package com.ibm.dmh.dataobj;

import com.ibm.dmh.model2.ObjectType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used mostly internally by Asset Data Objects to ensure that multiple
 * Java objects do not represent the same managed resource.
 *
 */
public class AssetDataObjectRegister {


  final static String copyright = "Licensed Material - Property of Examplesoft\n5655-D92\n(C) Copyright Examplesoft 2007\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";
  /**
   * Maps each Thread to its own map of data objects, keyed by type id plus key parts. Access to
   * this outer map is guarded by synchronizing on it.
   */
  private static final Map _threadToDataObjectsMap = new HashMap();

  /**
   * Registers a thread with the Asset Data Object register.  This method should be invoked before any operations are
   *   performed on Asset Data Object for the current thread.
   * 
   * @return
   */
  public static Map registerThread() {
    Map map = null;
    synchronized(_threadToDataObjectsMap) {
      // Idempotent: a thread that is already registered keeps its existing map and every object
      // stored in it.
      if (!_threadToDataObjectsMap.containsKey(Thread.currentThread())) {
        Map threadsMap = new HashMap();
        _threadToDataObjectsMap.put(Thread.currentThread(), threadsMap);
      }
      map = (Map) _threadToDataObjectsMap.get(Thread.currentThread());
    }
    return map;
  }

  /**
   * Removes a thread from the register.  All resources for the current thread are freed.
   */
  public static void unregisterThread() {
    synchronized(_threadToDataObjectsMap) {
      // Entries are keyed by the Thread object, so a thread that never unregisters keeps its map
      // and objects reachable.
      Map threadsMap = (Map) _threadToDataObjectsMap.remove(Thread.currentThread());
      if (threadsMap != null) {
        threadsMap.clear();
      }
    }
  }

  /**
   * Returns true if the current thread is registered
   *
   * @return
   */
  public static boolean isRegistered() {
    return threadsDataObjects() != null;
  }

  private static Map threadsDataObjects() {
    synchronized(_threadToDataObjectsMap) {
      return (Map) _threadToDataObjectsMap.get(Thread.currentThread());
    }
  }

  /**
   * Registers an Asset Data Object for the current thread.  If the Asset Data Object is already know by the
   *   register, the register Asset Data Object is returned.
   *
   * @param someDO
   * @return
   */
  public static AssetDataObject registerDataObject(AssetDataObject someDO) {
    // For an unregistered thread nothing is stored, and the given object comes back unchanged, so
    // no sharing happens.
    Map threadsDataObjects = threadsDataObjects();
    if (threadsDataObjects != null) {
      synchronized(threadsDataObjects) {
        // First registration wins: a later object with the same type and key is not stored, and
        // the earlier one is returned.
        if (!threadsDataObjects.containsKey(hashString(someDO))) {
          threadsDataObjects.put(hashString(someDO), someDO);
        }
      }
      return (AssetDataObject)threadsDataObjects.get(hashString(someDO));
    }
    return someDO;
  }

  /**
   * Removes an Asset Data Object from the register
   *
   * @param someDO
   */
  public static void unregisterDataObject(AssetDataObject someDO) {
    Map threadsDataObjects = threadsDataObjects();
    if (threadsDataObjects != null) {
      synchronized(threadsDataObjects) {
        threadsDataObjects.remove(hashString(someDO));
      }
    }
  }

  /**
   * Returns true if the data object is registered.  The data object is identified by its key and type.
   *
   * @param key
   * @return
   */
  public static boolean isRegistered(ObjectType type, DataObjectKey key) {
    Map threadsDataObjects = threadsDataObjects();
    if (threadsDataObjects != null) {
      synchronized(threadsDataObjects) {
        return(threadsDataObjects.containsKey(hashString(type, key)));
      }
    }
    return false;
  }

  public static AssetDataObject getDataObject(ObjectType type, DataObjectKey key) {
    // Returns null both when the thread is unregistered and when nothing is stored under this type
    // and key.
    Map threadsDataObjects = threadsDataObjects();
    if (threadsDataObjects != null) {
      synchronized(threadsDataObjects) {
        return (AssetDataObject)threadsDataObjects.get(hashString(type, key));
      }
    }
    return null;
  }

  /**
   * The lookup string is the type id, a space, then the key parts joined by spaces. For example,
   * type 13 with parts 25 and NTMVSA gives "13 25 NTMVSA".
   */
  private static String hashString(AssetDataObject someDO) {
    StringBuffer buf = new StringBuffer();
    buf.append(someDO.getType().getId())
       .append(" ")
       .append(someDO.getKey().toString(" "));
    return buf.toString();
  }

  /**
   * Must build exactly the same format as the overload above, or getDataObject and isRegistered
   * will miss objects stored by registerDataObject.
   */
  private static String hashString(ObjectType type, DataObjectKey key) {
    StringBuffer buf = new StringBuffer();
    buf.append(type.getId())
        .append(" ")
        .append(key.toString(" "));
    return buf.toString();
  }

  /**
   * Returns string representation of the current Asset Data Object register.
   *
   * @return
   */
  public static String asString() {
    StringBuffer buf = new StringBuffer();
    synchronized(_threadToDataObjectsMap) {
      buf.append("Asset data object register with ").append(_threadToDataObjectsMap.size()).append(" registered threads");
      Iterator threadIt = _threadToDataObjectsMap.keySet().iterator();
      int threadCount = 0;
      while(threadIt.hasNext()) {
        threadCount++;
        Thread thisThread = (Thread)threadIt.next();
        Map dataObjectMap = (Map)_threadToDataObjectsMap.get(thisThread);
        buf.append("\n Registered thread: [").append(thisThread.toString()).append("] with ")
           .append(dataObjectMap.size()).append(" registered asset data objects");
      }
    }
    return buf.toString();
  }


}
