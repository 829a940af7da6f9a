package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.model.DmhComponent;

/**
 * A data object loaded from a model component (the DSE is DmhModel).
 */
public interface DmhComponentDO {

	/**
	 * Return a model component for the key of this data object.
	 */
	public DmhComponent getDmhComponent();
}
