/*
 * Contract for views that can show a named selection checkbox and report their component type.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponentType;

public interface DmhViewISelectable {
	boolean getSelectable();
	void setCheckboxName(String name);
	boolean getRenderSelection();
	void setRenderSelection(boolean renderSelection);
	DmhComponentType getType();
}
