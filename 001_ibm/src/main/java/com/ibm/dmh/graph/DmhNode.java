package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhMetaComponentEntryPoint;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.ui.svg.NodeTypeConfig;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ****************************************************************************
 * Generic SVG Graph Node.
 * This class implements the generic SVG graph node element.
 */
public class DmhNode implements DmhINode
{

/**
 * -1 marks an unset position or size. The SVG output writes these values unchanged, so they must
 * be set before rendering.
 */
protected int           x           = -1;
protected int           y           = -1;
protected int           width       = -1;
protected int           height      = -1;
/** The component type the node represents (e.g. exec sql table node represents a DB table) */
protected AssetType assetType   = null;
/** The component key this node represents */
protected DmhComponentKey key = null;

/**
 * A mapping between the UML type and a DMH infa-search type.
 */
static  HashMap typeToComponent = null;
/**
 * This class never creates the list. setRelationships must supply a mutable list before
 * addRelationship is called, or that call throws NullPointerException.
 */
protected List   relationships;
/** The label for the node */
protected String  label       = "";
/** Render the node highlighted */
protected boolean highlight = false;

protected boolean impacted  = false;
/** The URL of the image to render
	 */
protected String iconName     = null;
protected String iconFileName = null;
/** The HREF for the node */
protected String href         = null;
/** Used when writing out SVG to leverage the ability to specify a target. */
protected String hrefTarget   = null;
/**
 * The node type selects the default icon, the tooltip text, the asset type mapping and the href
 * rule.
 */
protected int nodeType;
protected int iconX           = -1;
protected int iconY           = -1;
protected int iconWidth       = -1;
protected int iconHeight      = -1;
protected int labelX          = -1;
protected int labelY          = -1;
/** Does the node have a link */
public boolean link          = false;
/** Miscellaneous attributes to write to the SVG such as location or onclick */
protected String miscAttribute = "";
protected String textColor     = null;
protected String toolTip = null;
private static Map idToFile = null;

/** ***************************************************************************
 * DmhNode Constructor
 * @param - label, the label for the node
 * @param - nodeType, the integer node type
 */
public DmhNode(String label, int nodeType) {
    this.label = label;
    this.nodeType = nodeType;
}

/** ***************************************************************************
 * Add a relationship between this node and a target node
 * @param - sourceNode, the source node in relationship
 * @param - sourceEnd, the position on the source node relationship should/will start
 * @param - targetNode, the target node in relationship
 * @param - targetEnd, the position on the target node relationship should/will end
 */
public void addRelationship(DmhINode sourceNode, int sourceEnd, DmhINode targetNode, int targetEnd)
{
    DmhRelationship relationship = new DmhRelationship(sourceNode, sourceEnd, targetNode, targetEnd);
    this.getRelationships().add(relationship);
}

/** ***************************************************************************
 * Returns the icon file name of the node
 */
public String getIconFileName()
{
    // The default icon is chosen and stored on the first call. A later setNodeType does not change
    // it unless setIconFileName is called again.
    if (iconFileName == null) {
        iconFileName = DmhNode.getDefaultIconFileName(getType());
    }
    return iconFileName;
}

protected void setIconInfo(AssetType at)
{

	// Only asset ids above 99 are looked up in NodeTypeConfig. For other ids, or when no icon is
	// configured, the current icon and size are left unchanged. The configured sizes must be
	// integer text. Otherwise parseInt throws NumberFormatException, possibly after the width has
	// already been applied.
	if(at!=null && at.getId().intValue() > AssetType.ID_MAX_MVS)
	{
		NodeTypeConfig nodeType = NodeTypeConfig.lookup(at.getName(),null);
		if(nodeType!=null)
		{
			String icon = nodeType.icon;
			if(icon!=null && icon.length() > 0)
			{
				this.setIconWidth(Integer.parseInt(nodeType.iconWidth));
				this.setIconHeight(Integer.parseInt(nodeType.iconHeight));
				this.setIconFileName(icon);
			}
		}
	}

}

/** ***************************************************************************
 * Sets the icon file name of the node
 * @param - nodeType, the integer node type
 */
public void setIconFileName(int nodeType) {
    // This uses the type passed in, not this node's type, and replaces any icon set earlier.
    setIconFileName(getDefaultIconFileName(nodeType));
}

/** ***************************************************************************
 * Sets the icon file name of the node
 * @param - iconFileName, the file name of the icon to use
 */
public void setIconFileName(String iconFileName) {
    this.iconFileName = iconFileName;
}

/** ***************************************************************************
 * Returns the file name of the default icon based on the integer nodeType
 * @param - nodeType, the integer node type
 * @return - iconFile, the name of the default icon based on the nodetype
 */
public static String getDefaultIconFileName(int nodeType)
{
    // Unlisted types, including 36 and anything below 2, fall to default.gif. Several types share
    // an icon, for example 2 and 34.
    String iconFile = null;
    switch (nodeType) {
    case 2:
        iconFile = "images/wsaa/db2table.gif";
        break;
    case 3:
        iconFile = "images/wsaa/file.gif";
        break;
    case 4:
        iconFile = "images/wsaa/data.gif";
        break;
    case 5:
        iconFile = "images/wsaa/rununit.gif";
        break;
    case 6:
        iconFile = "images/wsaa/batch.gif";
        break;
    case 7:
        iconFile = "images/wsaa/jobstep.gif";
        break;
    case 8:
        iconFile = "images/wsaa/cics.gif";
        break;
    case 9:
        iconFile = "images/wsaa/ims.gif";
        break;
    case 10:
        iconFile = "images/wsaa/default.gif";
        break;
    case 11:
        iconFile = "images/wsaa/tdq.gif";
        break;
    case 12:
        iconFile = "images/wsaa/tsq.gif";
        break;
    case 13:
        iconFile = "images/wsaa/cicsfile.gif";
        break;
    case 14:
        iconFile = "images/wsaa/bmsmap.gif";
        break;
    case 15:
        iconFile = "images/wsaa/program.gif";
        break;
    case 16:
        iconFile = "images/wsaa/segment.gif";
        break;
    case 17:
        iconFile = "images/wsaa/dd.gif";
        break;
    case 18:
        iconFile = "images/wsaa/entrypoint.gif";
        break;
    case 19:
        iconFile = "images/wsaa/psb.gif";
        break;
    case 20:
        iconFile = "images/wsaa/xctl.gif";
        break;
    case 21:
        iconFile = "images/wsaa/link.gif";
        break;
    case 22:
        iconFile = "images/wsaa/call.gif";
        break;
    case 23:
        iconFile = "images/wsaa/dataelement.gif";
        break;
    case 24:
        iconFile = "images/wsaa/literal.gif";
        break;
    case 25:
        iconFile = "images/wsaa/sqlcolumn.gif";
        break;
    case 26:
        iconFile = "images/wsaa/groupelement.gif";
        break;
    case 27:
        iconFile = "images/wsaa/default.gif";
        break;
    case 28:
        iconFile = "images/wsaa/db2column.gif";
        break;
    case 29:
        iconFile = "images/wsaa/db2proc.gif";
        break;
    case 30:
        iconFile = "images/wsaa/sqlproc.gif";
        break;
    case 31:
        iconFile = "images/wsaa/mqqueue.gif";
        break;
    case 32:
        iconFile = "images/wsaa/file.gif";
        break;
    case 33:
        iconFile = "images/wsaa/cicsfile.gif";
        break;
    case 34:
        iconFile = "images/wsaa/db2table.gif";
        break;
    case 35:
        iconFile = "images/wsaa/unresolvedpgm.gif";
        break;
    default:
        iconFile = "images/wsaa/default.gif";
        break;
    }
    return iconFile;
}


/** ***************************************************************************
 * Returns a DmhURL for the icon file name
 * @return - DmhURL
 */
public DmhURL getIconURL() {
    return this.getIconURL(this.getIconFileName());
}

/** ***************************************************************************
 * Returns a DmhURL for the icon file name
 * @param - String value for the icon file name
 * @return - DmhURL
 */
private DmhURL getIconURL(String iconFileName)
{
    // A leading slash is added, so "images/wsaa/file.gif" is passed as "/images/wsaa/file.gif".
    return DmhURL.getBaseURL("/" + iconFileName);
}

/** ***************************************************************************
 * Returns a HashMap containing a mapping between the UML type and a DMH
 * infa-search type.
 * @return - typeToComponent, Map containing a mapping between the UML type and a DMH infa-search type
 */
public static HashMap getTypeToComponent()
{
    initialize();
    return typeToComponent;
}

/** ***************************************************************************
 * Returns the component type the node represents
 * @return - assetType, the component type the node represents
 */
public AssetType getAssetType()
{
    // The result is cached only when the lookup yields an AssetType. Types mapped to a String, or
    // not mapped, stay null and are looked up again on each call. A cached value is not reset by
    // setNodeType.
    if (assetType == null) {
        assetType = DmhNode.getAssetType(getType());
    }

    return assetType;
}

/** ***************************************************************************
 * Sets the component type the node represents
 * @param - assetType, the component type the node represents
 */
public void setAssetType(AssetType assetType) {
    this.assetType = assetType;
}

/** ***************************************************************************
 * Returns the component type the node represents (e.g. exec sql table node represents a DB table)
 * @param - nodeType, the integer node type
 * @return - cmpntType, the component type of the node type
 */
private static AssetType getAssetType(int nodeType) {
    // String entries and missing entries both become null.
    Object result = getTypeToComponent().get(new Integer(nodeType));
    if (!(result instanceof AssetType)) {
        result = null;
    }
    return (AssetType) result;
}

/** ***************************************************************************
 * Returns the node type for tool tip purposes
 * @return - String value containing the node type
 */
public String getToolTipNodeType()
{
	// The listed types read their text from the key "diagram_nodeType_" plus the type, so type 13
	// reads "diagram_nodeType_13". If that gives null, or the type is not listed, the asset label
	// is used unless it is UNKNOWN_TYPE. The result is never null; an empty string is returned
	// instead.
	AssetType at = getAssetType();
	String result = null;

	// These node types take their tool tip text from the message resources
	switch(getType())
	{
		case 3:
		case 11:
		case 12:
		case 13:
		case 14:
		case 16:
		case 17:
		case 20:
		case 21:
		case 22:
		case 26:
		case 31:
		case 33:
		case 36:
		{
			result = DmhMessageText.getText("diagram_nodeType_" + getType());
			break;
		}
	}

	if(result==null && at!=null && at != AssetType.UNKNOWN_TYPE)
		result = at.getLabel();

	if(result==null)
		result="";

	return result;
}

/** ***************************************************************************
 * Returns the component key of the node
 * @return - DmhComponentKey for the node
 */
public DmhComponentKey getKey()
{
	return key;
}

/** ***************************************************************************
 * Returns the height of the node
 * @return - int value for the node height
 */
public int getHeight() {
 return height;
}

/** ***************************************************************************
 * Returns the HREF for the node
 * @return - String value containing the node href
 */
public String getHref()
{
	// For types 20, 21 and 22 the href is rebuilt on every call from the entry point named by the
	// label, and it overwrites any value given to setHref. Other types build the href once, while
	// it is still null, and keep it. If this rebuild yields null, the block below runs. These
	// three types map to Strings there, so they end with an empty href.
	DmhRequest dmhRequest = DmhRequest.currentRequest();

	if ( getType() == TYPE_CALL || getType() == TYPE_LINK || getType() == TYPE_XCTL) {
		// This value is kept only for the log line below.
		String oldHref = this.href;		// for debugging

		// For Call, Link and Xctl get the URL via the corresponding EntryPoint object
		DmhScope scope = new DmhScope( dmhRequest );
		scope.setPattern( this.getLabel() );
		href = DmhMetaComponentEntryPoint.getSummaryUrl( dmhRequest, scope, DmhComponentType.ENTRY_POINT);
		href = DmhSVG.getValidURL( href );
		href = DmhSVG.toXMLSafeString( href );

		if (DmhLog.isEnabled) {
			DmhLog.write("Temporarily replacing Call/Link/Xctl href.  old=" + oldHref + " new=" + href);
		}
	}

	if (href == null) {

		Object typeObject = getTypeToComponent().get(new Integer(getType()));

		if (typeObject instanceof AssetType) {
			AssetType at = (AssetType)typeObject;

			// Asset ids above 99 link to the Urls.DistServlet setting with the asset name and the
			// first key id, so a key must be set before this runs. For example, name X and id1 42
			// give "<servlet>?SQL=DetailView&Name=X&Id=42".
			if(at.getId().intValue() > AssetType.ID_MAX_MVS)
			{
				href = ConfigMgr.get("Urls.DistServlet")+"?SQL=DetailView&Name="+
					at.getName()+"&Id="+this.getKey().getId1();

			}
			else
			{
				DmhComponentType type = DmhComponentType.getComponentTypeWithId(at.getId().intValue());
				DmhComponentKey key = getKey();
				DmhComponent component = DmhModel.makeComponent( dmhRequest, key, type );
				component.setName( this.getLabel() );
				href = component.getDetailsUrl();
			}
		}
		// An empty href makes hasLink() report false, so the node is drawn without an anchor.
		if (href == null) {
			href = "";
		}
		else {
			href = DmhSVG.getValidURL( href );
		}

		// Only a value built here is escaped. An href given through setHref is returned exactly as
		// it was set.
		href = DmhSVG.toXMLSafeString( href );
	}

	return href;
}

/** ***************************************************************************
 * Set the HREF target for the node
 * @param - hrefTarget, the HREF target
 */
public void setHrefTarget(String hrefTarget) {
    this.hrefTarget = hrefTarget;
}

/** ***************************************************************************
 * Returns the HREF target for the node
 * @return - String value containing the node HREF target
 */
public String getHrefTarget() {
    return this.hrefTarget;
}

/** ***************************************************************************
 * Returns the x value of the node's icon
 * @return - int value for the node icon x
 */
public int getIconX()
{
    return this.iconX;
}

/** ***************************************************************************
 * Returns the y value of the node's icon
 * @return - int value for the node icon y
 */
public int getIconY() {
    return this.iconY;
}

/** ***************************************************************************
 * Returns the width of the node's icon
 * @return - int value for the node icon width
 */
public int getIconWidth() {
    return this.iconWidth;
}

/** ***************************************************************************
 * Returns the height of the node's icon
 * @return - int value for the node icon height
 */
public int getIconHeight() {
    return this.iconHeight;
}

/** ***************************************************************************
 * Returns the label for the node
 * @return - String value for the node label
 */
public String getLabel() {
    return this.label;
}

/** ***************************************************************************
 * Returns the x value for the node's label location
 * @return - int value for the node label location x
 */
public int getLabelX()
{
    return this.labelX;
}

/** ***************************************************************************
 * Returns the y value for the node's label location
 * @return - int value for the node label location y
 */
public int getLabelY() {
    return this.labelY;
}

/** ***************************************************************************
 * Returns any miscellaneous attributes for the node (e.g. onclick)
 * @return - String value containing the miscellaneous attributes
 */
public String getMiscAttribute() {
    return this.miscAttribute;
}

/** ***************************************************************************
 * Returns the list of this nodes relationships
 * @return - the list of this nodes relationships
 */
public List getRelationships() {
    return this.relationships;
}

/** *************************************************************************
 * Return the SVG string for DmhNode.
 * @return svgrep - string containing for representation
 */
public String getSvgRepresent(String fontName, int fontSize)
{

	StringBuffer dmhStringBuffer = new StringBuffer(1000);

	// The tooltip type goes into the cmpnt attribute without XML escaping, unlike the desc text
	// below.
	dmhStringBuffer.append("<g cmpnt=\"").append(this.getToolTipNodeType());
	dmhStringBuffer.append("\" x=\"").append(this.getX()).append("\" y=\"").append(this.getY());
	dmhStringBuffer.append("\" height=\"").append(this.getHeight()).append("\" width=\"");
	dmhStringBuffer.append(this.getWidth()).append("\" ");

	//////////////////////////////////////
	// Event Handling code - show/hide tool-tip on the whole group.

    dmhStringBuffer.append("onmouseover=\"showTooltip(evt)\" ");
    dmhStringBuffer.append("onmouseout=\"hideTooltip(evt)\">");
    dmhStringBuffer.append("\n");

	if(this.getToolTip()!=null)
	{
		dmhStringBuffer.append(" <desc>").append(DmhSVG.toXMLSafeString(this.getToolTip())).append("</desc>").append("\n");
	}
	////////////////////////////

	String dash = "";
	String fill = " fill:white;";
	String stroke = " stroke:black;";
	String strokeWidth = " stroke-width:1;";

	// Highlight draws a dashed border two units wide, and impacted draws a pink fill. With both
	// set, the stroke stays black. Impacted alone also turns the stroke pink.
	if(this.isHighlight() && this.isImpactedByProject())
	{
		dash = " stroke-dasharray: 5 3;";
		fill = " fill:#FFCCCC;";
		strokeWidth = " stroke-width:2;";
	}
	else if (this.isHighlight())
	{
		dash = " stroke-dasharray: 5 3;";
		strokeWidth = " stroke-width:2;";
	}
	else if(this.isImpactedByProject())
	{
		fill = " fill:#FFCCCC;";
		stroke = " stroke:#FF9999;";
	}

	dmhStringBuffer.append(" <rect x=\"").append(this.getX()).append("\" y=\"");
	dmhStringBuffer.append(this.getY()).append("\" height=\"").append(this.getHeight());
	dmhStringBuffer.append("\" width=\"").append(this.getWidth()).append("\" rx=\"3\" ");
	dmhStringBuffer.append("style=\"").append(fill).append(stroke).append(strokeWidth).append(dash).append("\"" );
	dmhStringBuffer.append(" filter=\"url(#drop-shadow);\"");
	dmhStringBuffer.append("/>").append("\n");

	//////////////////////////////////////
	// Link code - X-Link href for the SVG image.
	if (this.hasLink())
	{
	    dmhStringBuffer.append(" <a xlink:href=\"").append(this.getHref()).append("\"");
	    if (this.getHrefTarget() != null && !this.getHrefTarget().equals(""))
	    {
	        dmhStringBuffer.append(" target=\"").append(this.getHrefTarget()).append("\"");
	    }

	    dmhStringBuffer.append(">").append("\n");
	}

	DmhURL iconURL = getIconURL();
	String iconFileName = DmhSVG.getValidURL( iconURL );
	dmhStringBuffer.append(" <image x=\"").append(this.getIconX()).append("\" y=\"");
	dmhStringBuffer.append(this.getIconY()).append("\" width=\"").append(this.getIconWidth());
	dmhStringBuffer.append("\" height=\"").append(this.getIconHeight()).append("\" ");
	dmhStringBuffer.append("xlink:href=\"").append(iconFileName).append("\"");
	/////////////////////////////////////////////////////////////////////
	// Add the key string (as dbid) to the image.
    dmhStringBuffer.append(" dbid=\"").append(this.getKey()).append("#").append(this.getClass().getName()).append("\" ");
	dmhStringBuffer.append(this.getMiscAttribute());
	/////////////////////////////////////////////////////////////////////

	dmhStringBuffer.append("/>").append("\n");

	dmhStringBuffer.append(" <text x=\"").append(this.getLabelX()).append("\" y=\"").append(this.getLabelY());
	dmhStringBuffer.append("\" xml:space=\"preserve\" style=\"font-family:").append(fontName);
	dmhStringBuffer.append("; font-size:").append(fontSize);
	// The font size is written in points.
	dmhStringBuffer.append("pt; fill:").append(this.getTextColor()).append(";");

	if (this.hasLink())
	{
	    dmhStringBuffer.append(" text-decoration:underline;");
	}

	dmhStringBuffer.append("\"");

	/////////////////////////////////////////////////////////////////////
	// Add the key string (as dbid) to the text.
	if (this.hasLink())
	{
	    dmhStringBuffer.append(" dbid=\"").append(this.getKey()).append("\" ").append(this.getMiscAttribute());
	}
	dmhStringBuffer.append(">");
	/////////////////////////////////////////////////////////////////////
	dmhStringBuffer.append(DmhSVG.toXMLSafeString(this.getLabel()));
	dmhStringBuffer.append("</text>").append("\n");

	if (this.hasLink())
	{
	    dmhStringBuffer.append(" </a>").append("\n");
	}

	dmhStringBuffer.append("</g>").append("\n");
	return dmhStringBuffer.toString();
}

/** ***************************************************************************
 * Returns the text color for the node label
 * @return - String value for the node label color
 */
public String getTextColor()
{
    // An empty string counts as unset. The default follows hasLink(), so asking for the color may
    // build the href.
    String result = this.textColor;

    if (result == null || result.equals("")) {
        if (this.hasLink()) {
            result = "blue";
        }
        else {
            result = "black";
        }
    }
    return result;
}

/** ***************************************************************************
 * Returns the node type for the node
 * @return - int value containing the node type
 */
public int getType() {
    return nodeType;
}

/** ***************************************************************************
 * Returns the width of the node
 * @return - int value for the node width
 */
public int getWidth() {
    return width;
}

/** ***************************************************************************
 * Returns the x value for the node
 * @return - int value for the node x
 */
public int getX() {
    return x;
}

/** ***************************************************************************
 * Returns the y value for the node
 * @return - int value for the node y
 */
public int getY() {
    return y;
}

/** ***************************************************************************
 * Returns if the node has a link specified
 * @return - boolean value
 */
public boolean hasLink()
{
    // A set link flag is not enough; a null or blank href turns the link off. This call can build
    // and store the href as a side effect.
    boolean result = link;
    if (result) {
        String href = getHref();
        if (href == null || href.trim().equals("")) {
            result = false;
        }
    }
    return result;
}

/** ***************************************************************************
 * Initialize the typeToComponent HashMap
 */
static synchronized void initialize()
{
    // The map is filled once, on first use. Types 17, 20, 21, 22 and 27 map to Strings rather than
    // AssetType values, so readers must check the value's type, and getAssetType treats them as
    // having no type. Type 36 has an entry here but no icon of its own in getDefaultIconFileName.
    if (typeToComponent == null) {
        typeToComponent = new HashMap();

	    typeToComponent.put(new Integer (6 ), AssetType.BATCH_JOB );
	    typeToComponent.put(new Integer (22), "CALL" );
	    typeToComponent.put(new Integer (13), AssetType.ONLINE_DATA_STORE );
	    typeToComponent.put(new Integer (33), AssetType.DATA_STORE );
	    typeToComponent.put(new Integer (14), AssetType.BMS_MAP_DEFINITION );
	    typeToComponent.put(new Integer (11), AssetType.DATA_STORE );
	    typeToComponent.put(new Integer (8 ), AssetType.CICS_TRANSACTION );
	    typeToComponent.put(new Integer (12), AssetType.DATA_STORE );
	    typeToComponent.put(new Integer (23), AssetType.DATA_ELEMENT );
	    typeToComponent.put(new Integer (4 ), AssetType.DATA_SET );
	    typeToComponent.put(new Integer (28), AssetType.DB2_COLUMN );
	    typeToComponent.put(new Integer (2 ), AssetType.DB2_TABLE );
	    typeToComponent.put(new Integer (34), AssetType.DB2_VIEW );
	    typeToComponent.put(new Integer (29), AssetType.DB2_STORED_PROCEDURE );
    	typeToComponent.put(new Integer (17), "DD" );
	    typeToComponent.put(new Integer (27), "DEFAULT" );
	    typeToComponent.put(new Integer (18), AssetType.ENTRY_POINT );
	    typeToComponent.put(new Integer (3 ), AssetType.DATA_STORE );
	    typeToComponent.put(new Integer (31), AssetType.DATA_STORE );
	    typeToComponent.put(new Integer (36), AssetType.DATA_STORE );
	    typeToComponent.put(new Integer (26), AssetType.DATA_ELEMENT );
	    typeToComponent.put(new Integer (19), AssetType.IMS_PSB );
	    typeToComponent.put(new Integer (16), AssetType.DATA_STORE );
	    typeToComponent.put(new Integer (9 ), AssetType.IMS_TRANSACTION );
	    typeToComponent.put(new Integer (7 ), AssetType.JOB_STEP );
	    typeToComponent.put(new Integer (24), AssetType.LITERAL );
	    typeToComponent.put(new Integer (21), "LINK" );
	    typeToComponent.put(new Integer (32), AssetType.MEMBER );
	    typeToComponent.put(new Integer (15), AssetType.PROGRAM );
	    typeToComponent.put(new Integer (5 ), AssetType.RUN_UNIT );
	    typeToComponent.put(new Integer (20), "XCTL" );
    }
}

/** ***************************************************************************
 * Returns if the node specifies a highlight rendering
 * @return - boolean value
 */
public boolean isHighlight() {
    return this.highlight;
}

/** ***************************************************************************
 * Returns if the node is impacted by the work unit
 * @return - boolean value
 */
public boolean isImpactedByProject()
{
    return this.impacted;
}

public void setKey(int key) {
	// Replacing the key does not rebuild an href that was already stored.
	this.key = new DmhComponentKey(key);
}

public void setKey( int key1, int key2 ) {
	this.key = new DmhComponentKey( key1, key2 );
}

/** ***************************************************************************
 * Sets the height of the node
 * @param height - int value for the node height
 */
public void setHeight(int height) {
    this.height = height;
}

/** ***************************************************************************
 * Sets if the node specifies a highlight rendering
 * @param highlight - boolean value for if the node has highlight indication
 */
public void setHighlight(boolean highlight)
{
    this.highlight = highlight;
}

/** ***************************************************************************
 * Sets if the node is impacted by the work unit
 * @param impacted - boolean value for if the node is impacted by the work unit
 */
public void setImpactedByProject(boolean impacted)
{
    this.impacted = impacted;
}

/** ***************************************************************************
 * Sets the HREF for the node
 * @param href - String value for the node HREF
 */

public void setHref( String href ) {
     // For types 20 to 22 this value is replaced on the next getHref call.
     this.href = href;
}

/** ***************************************************************************
 * Sets the x value of the node's icon
 * @param iconX - int value for the node icon x
 */
public void setIconX(int iconX) {
    this.iconX = iconX;
}

/** ***************************************************************************
 * Sets the y value of the node's icon
 * @param iconY - int value for the node icon y
 */
public void setIconY(int iconY) {
    this.iconY = iconY;
}

/** ***************************************************************************
 * Sets the width of the node's icon
 * @param iconWidth - int value for the node icon width
 */
public void setIconWidth(int iconWidth) {
    this.iconWidth = iconWidth;
}

/** ***************************************************************************
 * Sets the height of the node's icon
 * @param iconHeight - int value for the node icon height
 */
public void setIconHeight(int iconHeight) {
    this.iconHeight = iconHeight;
}

/** ***************************************************************************
 * Sets the label for the node
 * @param label - String value for the node label
 */
public void setLabel(String label) {
    this.label = label;
}

/** ***************************************************************************
 * Sets the x value for the node's label location
 * @param labelX - int value for the node label location x
 */
public void setLabelX(int labelX) {
    this.labelX = labelX;
}

/** ***************************************************************************
 * Sets the y value for the node's label location
 * @param labelY - int value for the node label location y
 */
public void setLabelY(int labelY) {
    this.labelY = labelY;
}

/** ***************************************************************************
 * Sets if the node specifies a link rendering
 * @param link - boolean value for if the node has link indication
 */
public void setLink(boolean link) {
    this.link = link;
}

/** ***************************************************************************
 * Sets any miscellaneous attributes for the node (e.g. onclick)
 * @param newMiscAttribute - String value containing the node miscellaneous attributes
 */
public void setMiscAttribute(String newMiscAttribute)
{
    this.miscAttribute = newMiscAttribute;
}

/** ***************************************************************************
 * Sets the list of this nodes relationships
 * @param - relationships, the list of this nodes relationships
 */
public void setRelationships(List relationships) {
    this.relationships = relationships;
}

/** ***************************************************************************
 * Sets the text color for the node label
 * @param newTextColor - String value for the node label color
 */
public void setTextColor(String newTextColor) {
    this.textColor = newTextColor;
}

/** ***************************************************************************
 * Sets the node type for the node
 * @param nodeType - int value containing the node type
 */
public void setNodeType(int nodeType) {
    this.nodeType = nodeType;
}

/** ***************************************************************************
 * Sets the width of the node
 * @param width - int value for the node width
 */
public void setWidth(int width) {
    this.width = width;
}

/** ***************************************************************************
 * Sets the x value for the node
 * @param x - int value for the node x
 */
public void setX(int x) {
    this.x = x;
}

/** ***************************************************************************
 * Sets the y value for the node
 * @param y - int value for the node y
 */
public void setY(int y) {
    this.y = y;
}

/** ***************************************************************************
 * Returns a String representation of this object
 * @return - String value for this object
 */
public String toString() {
    // The href field is read before hasLink() runs. For types 20 to 22 the printed href can
    // therefore differ from the one hasLink() has just built.
    StringBuffer buffer = new StringBuffer();
    String className = getClass().getName();
    buffer.append(className);
    buffer.append(" ");
    buffer.append(this.label);
    buffer.append(" href=");
    buffer.append(this.href);
    buffer.append(" hasLink=");
    buffer.append(hasLink());
    buffer.append(" (x=");
    buffer.append(this.x);
    buffer.append(", y=");
    buffer.append(this.y);
    buffer.append(", w=");
    buffer.append(this.width);
    buffer.append(", h=");
    buffer.append(this.height);
    buffer.append(")");
    return buffer.toString();
}

/**
 * The tooltip is written as a desc element only when it is not null.
 */
public void setToolTip(String tip){ toolTip=tip;}

public String getToolTip(){ return(toolTip);}

/** ***************************************************************************
 * Sets the node type from a data store type name
 * @param newType - the data store type name
 */
public void setDataStoreType(String newType){
	
	// Unknown names and null leave the type unchanged. CICSMAP also turns the link on. An icon or
	// asset type already cached is not reset.
	if(newType != null)
	{
		if (newType.equals("FILE")) {
	        setNodeType(TYPE_FILE);
	      }
	      else if (newType.equals("CICSFILE")) {
	        setNodeType(TYPE_CICS_FILE);
	      }
	      else if (newType.equals("CICSMAP")) {
	        setNodeType(TYPE_CICS_MAP);
	        this.setLink (true);
	      }
	      else if (newType.equals("SQLTABLE")) {
	        setNodeType(TYPE_DB2_TABLE);
	      }
	      else if (newType.equals("CICSTDQ")) {
	        setNodeType(TYPE_CICS_TD_QUEUE);
	      }
	      else if (newType.equals("CICSTSQ")) {
	        setNodeType(TYPE_CICS_TS_QUEUE);
	      }
	      else if (newType.equals("IMSSEGMT")) {
	        setNodeType(TYPE_IMS_SEGMENT);
	      }
	      else if (newType.equals("MQQUEUE")) {
	        setNodeType(TYPE_MQ_QUEUE);
	      }
	      else if (newType.equals("TERMINAL")) {
	        setNodeType(TYPE_TERMINAL);
	      }
	}
}
}
