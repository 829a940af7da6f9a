package com.ibm.dmh.ui;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetSubType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages the configuration information for all AssetLocator ListViews
 */
public class ListViewMgr {

  /**
   * Keyed by list view name. names and instances are caches built on first use; reset,
   * removeName and addName null them so they are rebuilt.
   */
  private static final Map registry = new HashMap();
  private static String[] names;
  private static ListViewConfig[] instances;

  /**
   * Returns the ListViewConfig based on the supplied name
   */
  public static ListViewConfig lookup(String name) throws WsaaException {
    // A miss is logged and thrown, never returned as null.
    ListViewConfig x = lookup(name, (ListViewConfig)null);
    if(x == null) {
      WsaaMessage msg = MsgMgr.dmh5012e(name, "ListViewConfig");
      LoggerMgr.getMainLogger().log(2, msg);
      throw new WsaaException(msg);
    }
    return x;
  }

  /**
   * Returns the ListViewConfig based on the supplied name
   */
  public static ListViewConfig lookup(String name, ListViewConfig defaultValue) {
    //support the possibility of the name = AssetSubType
    AssetType at = AssetType.lookup(name, null);
    if(at != null) name = at.name;
    if(at instanceof AssetSubType) {
      name = ((AssetSubType)at).parentAssetType.name;
    }
    ListViewConfig x = (ListViewConfig)registry.get(name);
    return (x == null ? defaultValue : x);
  }

  /**
   * Returns an array containing the names of all ListViewConfig objets
   */
  public static String[] getAllNames() {
    if(names == null) {
      // The cached array is handed to every caller.
      names = (String[])registry.keySet().toArray(new String[registry.size()]);
    }
    return names;
  }

  /**
   * Returns an array containing all ListViewConfig objects
   */
  public static ListViewConfig[] getAll() {
    if(instances == null) {
      instances = (ListViewConfig[])registry.values().toArray(new ListViewConfig[registry.size()]);
    }
    return instances;
  }

  //  INTERNAL CONFIGURATION METHODS

  public static void reset() {
    registry.clear();
    names = null;
    instances = null;
  }

  public static void removeName(String name) {
    registry.remove(name);
    // The entry is also dropped from IViewConfig under the "ListView." prefix.
    IViewConfig.removeName("ListView."+name);
    names = null;
    instances = null;
  }

  public static void addName(String name, Status s) {
    // On a duplicate the first registration is kept and an error is recorded.
    if(registry.containsKey(name)) {
      s.addErrorMsg("<ListView>","Duplicate name encountered: ["+name+"]");
    } else {
      registry.put(name, new ListViewConfig(name,s));
      names = null;
      instances = null;
    }
  }

}
