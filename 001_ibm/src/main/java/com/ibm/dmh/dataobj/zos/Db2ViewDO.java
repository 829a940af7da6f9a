package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDB2View;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model2.AssetType;

/**
  * Data object that represents Db2View of an asset.
  */
public class Db2ViewDO extends Db2TableViewDO {
  final static String copyright =
    "Licensed Material - Property of IBM" + '\n' +
    "5655-D92" + '\n' +
    "(C) Copyright IBM Corp. 2004" + '\n' +
    "The source code for this program is not published or otherwise" + '\n' +
    "divested of its trade secrets, irrespective of what has been" + '\n' +
    "deposited with the U.S. Copyright Office.";

  /**
   * Asset type of this object.
   * Used to locate/register the object in the repository.
   */
  public final static String ASSET_TYPE_NAME = "Db2View";

  /**
   * Outside users must go through method <code>Db2TableViewDO.getTableViewDO()</code>
   * to get instance of this class.
   */
  protected Db2ViewDO(DataObjectKey key)
    throws DataObjectException {

    // Copy over only the key components in the first index of DataObjectKeyImpl
    // (defending against optional second id being specified during instantiation).
    _key = new DataObjectKeyImpl(key.getIntId(1, -1));
    _type = AssetType.lookup(ASSET_TYPE_NAME);
  }

  /**
   * Get the data model DmhComponent for this data object.
   * CAUTION: This is a specialized method and not general practice for
   * retrieving information from this data object.
   * @return <code>DmhComponent</code> that holds the data model view
   */
  public DmhComponent getDmhComponent() {
    // Key into DMH's data model.
    // The first index of key is referenced by id 1.
    DmhComponentKey cKey =
      new DmhComponentKey(this.getKey().getIntId(1,0));

    // The DMH component modeled as a DB2 view.
    DmhComponentDB2View component = new DmhComponentDB2View(null, cKey);

    // A new component is built per call; nothing is cached.
    return component;
  }

  /** Load data into object */
  public void load() {
    // load the bean attributes here
    DmhComponentDB2View v = (DmhComponentDB2View)this.getDmhComponent();
    // Every call builds a new component and overwrites all five fields. This load never throws
    // DataObjectException.
    this.setAttributes(v);
  }

  /** Initialize data into object from the DMH component */
  private void setAttributes(DmhComponentDB2View v) {
    // These are the fields the base getters test against null and -1. A null name or negative id
    // from the component makes those getters reload on each call.
    _db2TableViewName = v.getName();
    _db2SystemId = v.getDB2SubsystemId();
    _db2SystemName = v.getDB2SubsystemName();
    _siteId = v.getSiteId();
    _siteName = v.getSiteName();
  }

  /**
   * Same value as getDb2TableViewId, the first key component.
   */
  public int getDb2ViewId() {
    return getDb2TableViewId();
  }

  public String getDb2ViewName() throws DataObjectException {
    return getDb2TableViewName();
  }

  public boolean isView() {
    return true;
  }
}
