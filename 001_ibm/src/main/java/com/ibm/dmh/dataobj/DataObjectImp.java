package com.ibm.dmh.dataobj;

import com.ibm.assetlocator.util.AssertUtil;

/**
 * This class is the super class of all Asset Data Object subclasses.  The Data Object
 * captures indivdiual assets from a single managed resource (DSE), specifically the DSE that the
 * Data Object was loaded from.  An Asset Data Object can contain relationships to other Asset Data
 * Objects, but not necessarily in the same DSE.  The Data Object is caputred at a point in time,
 * and this data contained in the Data Object is not kept up to data.  In addition, interactions
 * with Data Objects may be performed across sessions.  If you need a long running transaction,
 * Work Objects should be used.
 *
 */
public abstract class DataObjectImp implements DmhDataObject {
	
	final static String copyright = "Licensed Material - Property of Examplesoft\n5655-D92\n(C) Copyright Examplesoft 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office."; 

  /**
   * All meta data related to this object
   */
  protected DataObjectMetaData _metaData;

  /**
   * Metadata is required here. The no-argument constructor leaves _metaData null, so getMetaData
   * returns null unless a subclass sets it.
   */
  protected DataObjectImp(DataObjectMetaData _metaData) {
    AssertUtil.pre(_metaData!=null);
    this._metaData = _metaData;
  }
  protected DataObjectImp() {
  // defaultconstructor for subclasses that define their own
  // metadata, but need some of the functions of DataObjectImp.
  }


  /**
   * Two data objects are equal when both their keys and their types are equal.
   */
  public final boolean equals(Object o) {
    // equals is final and compares key and type against any DmhDataObject, so subclasses cannot
    // narrow it.
    boolean b = false;
    if( (o != null) && (o instanceof DmhDataObject) ) {
      DmhDataObject d = (DmhDataObject)o;
      b = (getKey().equals(d.getKey())) && (getType().equals(d.getType()));
    }
    return b;
  }
  /* (non-Javadoc)
   * @see com.ibm.dmh.dataobj.DataObject#getMetaData()
   */
  public DataObjectMetaData getMetaData() {
    return _metaData;
  }

  /**
   * Deletes the data object from the database
   *
   * @throws DataObjectException
   */
  public void delete() throws DataObjectException {
    // Subclasses that support deletion override this. This default always throws.
    throw new DataObjectException("DataObjectImp: Delete not supported for this asset (type: " + 
    						  this.getType().getName() +		
							  ", id:"+getKey().getStringId());
  }
  
  public int hashCode() {
    // Combines the same key and type that equals compares.
    return getKey().hashCode() + getType().hashCode();
  }


}
