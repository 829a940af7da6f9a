/*
 * Data object that exposes its dist metadata and returns a whole named attribute, not only its
 * value.
 */
package com.ibm.dmh.dataobj.dist;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DmhDataObject;

public interface DistDO extends DmhDataObject {

	public DistDOMetaData getDistMetaData();

	public Attribute getAttribute(String attributeName) throws DataObjectException;

}
