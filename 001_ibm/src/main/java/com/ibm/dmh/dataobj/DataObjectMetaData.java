package com.ibm.dmh.dataobj;

import com.ibm.dmh.model2.ObjectType;

import java.util.Set;

/**
 * DataObject meta data.
 *
 * This meta data supports simple identification of DataObject properties.
 * Only information that does not require asset specialized classes will
 * be supported by this meta data class.
 *
 * see AssetMetaData
 */
public interface DataObjectMetaData {

  /**
   * Returns the type properties (DataObjectType)
   *
   * @return
   */
  public ObjectType getType();

  /**
   * Returns the legal attribute names for the data object (may be a zero length set)
   *
   * @return
   */
  public Set getLegalAttributesName();

  /**
   * Returns true if the attribute name may be used in the getAttributeVale method call
   * for a Data Object.  getAttributeValue method calls are still flexible and any attribute
   * name may be used.  However, this method returns true if the name <i>should</i> be used
   * in the getAttributeValue method call.
   *
   * @param attributeName
   * @return
   */
  public boolean isLegalAttribute(String attributeName);
}
