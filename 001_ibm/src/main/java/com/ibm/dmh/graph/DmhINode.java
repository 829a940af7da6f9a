/*
 * Defines the contract for one drawable graph node: numeric type codes, geometry for the node and
 * its icon and label, link and tooltip data, a component key, and highlight and project-impact
 * flags. DmhGraphDocument reads the labels, keys and types from it, sets the impact flags and asks
 * each node for its own SVG.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.util.DmhURL;

import java.util.List;

public interface DmhINode {

	/**
	 * Node type codes returned by getType. DmhGraphDocument maps a few of them to component type
	 * ids when a node has no asset type.
	 */
	static final int TYPE_PRIVATE = 0;
	static final int TYPE_DB2_TABLE = 2;
	static final int TYPE_FILE = 3;
	static final int TYPE_DATASET = 4;
	static final int TYPE_RUN_UNIT = 5;
	static final int TYPE_BATCH_JOB = 6;
	static final int TYPE_JOB_STEP = 7;
	static final int TYPE_CICS_TRANSACTION = 8;
	static final int TYPE_IMS_TRANSACTION = 9;
	static final int TYPE_APPLICATION = 10;
	static final int TYPE_CICS_TD_QUEUE = 11;
	static final int TYPE_CICS_TS_QUEUE = 12;
	static final int TYPE_CICS_FILE = 13;
	static final int TYPE_CICS_MAP = 14;
	static final int TYPE_PROGRAM = 15;
	static final int TYPE_IMS_SEGMENT = 16;
	static final int TYPE_DD_NAME = 17;
	static final int TYPE_ENTRY_POINT = 18;
	static final int TYPE_IMS_PSB = 19;
	static final int TYPE_XCTL = 20;
	static final int TYPE_LINK = 21;
	static final int TYPE_CALL = 22;
	static final int TYPE_DATA_ELEMENT = 23;
	static final int TYPE_LITERAL = 24;
	static final int TYPE_SQL_COLUMN = 25;
	static final int TYPE_GROUP_ELEMENT = 26;
	static final int TYPE_DEFAULT = 27;

	static final int TYPE_DB2_COLUMN = 28;
	static final int TYPE_DB2_STORED_PROCEDURE = 29;
	static final int TYPE_SQL_STORED_PROCEDURE = 30;
	static final int TYPE_MQ_QUEUE = 31;
	
	static final int TYPE_MEMBER = 32; 
	
	static final int TYPE_CICS_FILE1 = 33;
	static final int TYPE_DB2_VIEW = 34;
	static final int TYPE_UNRESOLVED_PROGRAM = 35;
	static final int TYPE_TERMINAL = 36;
	
	static final String DEFAULT_TEXT_COLOR = "black";

	static final String LINK_TEXT_COLOR = "blue";
	
	static final int STRING_BUFFER_SIZE = 1000;
	
	/**
	 * Node type text shown in the node's tooltip.
	 */
	String getToolTipNodeType();

	/**
	 * Combined with a component type id, this key is matched against project change-impact rows; a
	 * null key means the node cannot be matched.
	 */
	DmhComponentKey getKey();

	int getHeight();

	String getHrefTarget();

	void setHrefTarget(String value);

	String getHref();

	int getIconX();

	int getIconY();

	int getIconWidth();

	int getIconHeight();

	DmhURL getIconURL();

	/**
	 * Escaped and written into each connector's tooltip description.
	 */
	String getLabel();

	int getLabelX();

	int getLabelY();
	
	List getRelationships();
	
	/**
	 * Called once per node, after the connectors, with the document's font settings.
	 */
	String getSvgRepresent(String fontName, int fontSize);

	int getType();

	int getWidth();

	int getX();

	int getY();

	boolean isHighlight();

	void setHighlight(boolean b);

	boolean isImpactedByProject();

	/**
	 * Set to true by DmhGraphDocument for nodes found in the current project's impact rows. It is
	 * never reset there.
	 */
	void setImpactedByProject(boolean flag);

	void setKey(int key);

	void setHeight(int height);

	void setHref(String href);

	void setIconX(int x);

	void setIconY(int y);

	void setIconWidth(int width);

	void setIconHeight(int height);

	void setLabel(String label);

	void setLabelX(int x);

	void setLabelY(int y);

	void setLink(boolean b);

	boolean hasLink();

	void setNodeType(int type);

	void setWidth(int width);

	void setX(int x);

	void setY(int y);
	
	public void setToolTip(String val);
	
	public String getToolTip();
}
