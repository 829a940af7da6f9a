/*
 * Holds a project's model component, which load builds from the key's string id and the current
 * request. getName reads the name from that component, so load must run before getName, because
 * the field starts null and only load sets it.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentProject;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhRequest;

public class ProjectDO extends AssetDataObjectImpl {
	static final String copyright = 
		"Licensed Material - Property of Example Vendor\n" +
		"5655-D92\n" +
		"(C) Copyright Example Vendor 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";
	
	/**************************************************************************
	* Instance variables
	***************************************************************************/
	private DmhComponent dmhComponent = null;
	
	/**************************************************************************
	* Class constants
	***************************************************************************/
	public static final String ASSET_TYPE_NAME = "Project";

	/**************************************************************************
	* Constructor methods
	***************************************************************************/
	public ProjectDO(DataObjectKey key) throws DataObjectException {
		// Only the int from getIntId(1, -1) is kept, while load reads the key through getStringId.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1));
		_type = AssetType.lookup(ASSET_TYPE_NAME);
	}
	
	/**************************************************************************
	* Abstract method implementations
	***************************************************************************/
	public String getName() { 
		return dmhComponent.getName(); 
	}

	public void load() {
		// Each call builds a new component and replaces the one held, so the name reflects the
		// latest load.
		DmhComponentProject project = new DmhComponentProject(DmhRequest.currentRequest(), getKey().getStringId());
		setAttributes(project);
	}
	
	/**************************************************************************
	* Private methods
	***************************************************************************/
	private void setAttributes(DmhComponent component) {
		// The whole component is kept, not just its name, and getName reads from it on every call.
		dmhComponent = component;
	}
}
