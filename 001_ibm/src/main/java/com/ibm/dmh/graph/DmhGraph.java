package com.ibm.dmh.graph;

import com.ibm.dmh.graph.basic.DmhGraphLayout;
import com.ibm.dmh.graph.basic.DmhGraphableComponent;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**********************************************************************
 * DmhGraph builds a Graph for a list of DmhNode objects and given
 * the connected nodes (and their relationships).
 * <ul>
 * <li>The graph contains a bounding box.</li>
 * <li>The bounding box contains a 2D array of cells with X rows and Y 
 *     columns.</li>
 * <li>Each cell may contain a reference to a DmhNode (i.e. be empty).</li>
 * <li>Each node is connected to links to nodes that it is relationed to.</li> 
 * <li>Links may reference zero, one, or more cells between the two connected
 *     nodes.</li>
 * </ul>        
 *********************************************************************/
public class DmhGraph {

	// list of INodes
	DmhINode top;
	/**
	 * topNodes holds only the roots given to addNode. nodes and relationships are rebuilt by
	 * layout() and are null before its first run.
	 */
	List topNodes = new ArrayList();
	List nodes;

	// relationship list
	List relationships;

	// comparison list for objects accessed
	List visitedObjects;

	// graph size in pixels
	int graphWidth = -1;
	int graphHeight = -1;

	// define where the symbol label gets placed
	int labelPlacement = PLACE_LABEL_BELOW;

	// default icon sizes
	int iconHeight = 30;
	int iconWidth = 30;

	// default margin in pixels
	int marginWidth = iconWidth / 3;
	int marginHeight = iconHeight / 3;

	// default gap between elements in pixels
	int rowGapHeight = -1;
	int columnGapWidth = -1;

	// should we limit rows and columns to values on first row or column only?
	// in the opposite direction?  (If so, must be set before rotation.)
	boolean limitFirstRowCol = false;

	// should it be laid out horizontally instead of vertically
	boolean rotate = false;

	// constants
	public static final int PLACE_LABEL_BELOW = 1;
	public static final int PLACE_LABEL_RIGHT = 2;

	// font info
	DmhFont font = null;
	String fontName = "Lucida Console";
	int fontSize = 10;

	// map DmhINodes to DmhGraphableComponents
	HashMap nodeMap = new HashMap();

	// layout engine
	DmhGraphLayout layout;

	/***************************************
	 * Create a DmhGraph.
	 */
	public DmhGraph() {
		// The configured font name wins, and the built-in name is only its default.
		String svgFontName = ConfigMgr.get("Common.SVG.fontName",fontName);
		this.setFontName( svgFontName );
	}

	/***************************************
	 * Defines a node to add to the graph.
	 */
	public void addNode(DmhINode n) {
		topNodes.add(n);
	}
	
	public List getTopNodes() {
		return topNodes;
	}

	/***************************************
	 * Defines how icon labels are positioned relative to their icon.
	 * @param labelPlacement  ("PLACE_LABEL_RIGHT" or "PLACE_LABEL_BELOW")
	 */
	public void setLabelPlacement(int labelPlacement) {
		// Only PLACE_LABEL_BELOW is tested, so any other value gets the label-on-right layout.
		this.labelPlacement = labelPlacement;
	}

	/***************************************
	 * Returns the List of DmhINodes.
	 */
	public List getAllNodes() {
		return nodes;
	}

	/***************************************
	 * Returns the List of DmhRelationships.
	 */
	public List getAllRelationships() {
		return relationships;
	}

	/***************************************
	 * Defines whether rows and columns must obey the limits defined for
	 * the first row or column only in opposite direction.
	 * @param limitFirstRowCol
	 */
	public void setLimitFirstRowCol(boolean limitFirstRowCol) {
		this.limitFirstRowCol = limitFirstRowCol;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
		// Setting font to null makes the next measurement reload the font and recompute the column
		// and row gaps.
		this.font = null; // force recalcs
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		this.font = null; // force recalcs
	}

	/***************************************
	 * Defines the height of each icon.
	 */
	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	/***************************************
	 * Returns the iconHeight.
	 */
	public int getIconHeight() {
		return iconHeight;
	}

	/***************************************
	 * Defines the width of each icon.
	 */
	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	/***************************************
	 * Returns the iconWidth.
	 */
	public int getIconWidth() {
		return iconWidth;
	}

	/***************************************
	 * Returns the current width of the graph.
	 */
	public int getWidth() {
		// The size is computed once after each layout(), which resets it to -1.
		if (this.graphWidth < 0)
			calculateGraphSize();
		return this.graphWidth;
	}

	/***************************************
	 * Returns the current height of the graph.
	 */
	public int getHeight() {
		if (this.graphHeight < 0)
			calculateGraphSize();
		return this.graphHeight;
	}

	/***************************************
	 * Defines the margin width.
	 */
	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
	}

	/***************************************
	 * Defines the margin height.
	 */
	public void setMarginHeight(int marginHeight) {
		this.marginHeight = marginHeight;
	}

	public int getMarginWidth() {
		return this.marginWidth;
	}

	public int getMarginHeight() {
		return this.marginHeight;
	}

	public void setRotate(boolean rotate) {
		this.rotate = rotate;
	}

	public boolean isRotated() {
		return this.rotate;
	}

	/***************************************
	 * Calculates the graph size by finding
	 * the largest values in each dimension.
	 */
	protected void calculateGraphSize() {

		// for each node, find the width and height of its 
		// bounding rectangle (box and label)
		Iterator n = this.nodes.iterator();
		while (n.hasNext()) {
			DmhINode node = (DmhINode) n.next();
			// Using -1 makes this the last pixel covered. Example: x 100 and width 50 give 149.
			// Adding a margin of 10 and half of a 20-pixel gap then gives 169.
			int maxX = node.getX() + node.getWidth() - 1;
			int maxY = node.getY() + node.getHeight() - 1;

			// reset graph size
			if (maxX > this.graphWidth)
				this.graphWidth = maxX;
			if (maxY > this.graphHeight)
				this.graphHeight = maxY;
		}

		// add a margins to round out graph
		this.graphHeight += this.marginHeight + this.rowGapHeight / 2;
		this.graphWidth += this.marginWidth + this.columnGapWidth / 2;
	}

	/***********************************************
	 * <ul>
	 * <li>Create a list of DmhGraphableComponents.</li>
	 * <li>Begin a recursive process that walks the
	 *     tree to connect all related DmhGraphableComponents.</li>
	 * <li>Use the DmhGraphLayout algorithm to layout
	 *     how the DmhGraphableComponents relate to each other.</li> 
	 * <li>Call calculateGraph to convert DmhGraphableComponents
	 *     to actual graph coordinates.</li>
	 * <li>Create the relationships on the graph.</li>
	 * </ul>
	 **********************************************/
	public void layout() {
		// Must run before getWidth, getHeight or toSVG, because those read nodes, relationships
		// and node positions set here.
		if (DmhLog.isEnabled) DmhLog.write("DmhGraph.layout() started");

		// reset
		this.graphWidth = -1;
		this.graphHeight = -1;

		// ALGORITHM...
		// 1. Build list of DmhGraphableComponents
		// 2. Build grid.
		// 3. Populate grid with connected components (recursively).
		// 4. Object placement (arrange all objects in hierarchical pattern)
		// 5. Object connectivity (add links to all cells)

		// create layout mgr
		this.layout = new DmhGraphLayout();

		// build list of INodes and relationships
		getNodesAndRels();

		// Object placement:  
		// build list of DmhGraphableComponents 
		this.top = new DmhNode("TOP", 0);
		// A synthetic TOP component links every top node so the layout gets a single root. nodeMap
		// already holds the top nodes because getNodesAndRels ran first.
		DmhGraphableComponent gTop = new DmhGraphableComponent(top.getLabel());
		nodeMap.put(top, gTop);  // TOP is not otherwise in nodeMap
		Iterator i = topNodes.iterator();
		while (i.hasNext()) {
			DmhINode target = (DmhINode) i.next();
			DmhGraphableComponent targetComponent = (DmhGraphableComponent) nodeMap.get(target);
			gTop.addRelatedTo(targetComponent);
		}

		// dump info (just a log)
		if (DmhLog.isEnabled) dumpGC();  // don't dump unless logging

		// build the graph from the node
		this.layout.buildTheGraph(gTop);

		// shows layout diagram (just a log)
		if (DmhLog.isEnabled) this.layout.displayTheGraph();

		// determine column and row widths by examining each cell
		calculateGraph(this.layout);

		// dump the contents of the graph (just a log)
		if (DmhLog.isEnabled) dump();

		if (DmhLog.isEnabled) DmhLog.write("DmhGraph.layout() ended");
	}

	/**********************************************************
	 * Loads the font used for label width and height calculations
	 * and derives the row and column gaps from it.
	 *********************************************************/
	void loadFont() {
		if (font == null) {
			// plain font style
			int fontStyle = 0;

			// The font is assigned before measuring, so the getStringWidth call below reenters
			// loadFont and returns at once.
			font = new DmhFont(fontName, fontStyle, fontSize);

			// PERFORMANCE:
			// for performance reason, we are simply defining column gap as the width
			// you need for two capital W characters.  Similarly, the row gap
			// is simply three times the font height.  If it is too big
			// it doesn't matter.
			columnGapWidth = getStringWidth("WW");
			// The row gap depends on rotate at the time the font loads. Set rotation before any
			// measurement, or reset the font through setFontName or setFontSize.
			if (this.rotate == false) {
				// 3 times font height should be a decent cell height gap
				// when using BELOW style (font height + icon height + gap between label and 
				// icon).
				rowGapHeight = getFontHeight() * 3;
				// but we better allow enough space if the icon is really big
				if ( rowGapHeight < iconHeight)
					rowGapHeight = iconHeight;
			} else {
				// We only really need extra room to allow connecting line for the "label 
				// on right" default option.
				rowGapHeight = iconHeight / 2;
			}
		}
	}
	
	/**************************************************
	 * Returns the bounds of a string.
	 * @param string
	 * @return Rectangle2D
	 *************************************************/
	Rectangle2D getStringBounds(String string) {
		loadFont();
		return this.font.getStringBounds(string);
	}

	/**************************************************
	 * Returns the descent height.
	 * @return bounds
	 *************************************************/
	public int getFontDescent() {
		loadFont();
		return this.font.getFontDescent();
	}

	/**************************************************
	 * Returns the leading height.
	 * @return bounds
	 *************************************************/
	public int getFontLeading() {
		loadFont();
		return this.font.getFontLeading();
	}

	/**************************************************
	 * Returns the ascent height for a typical letter.
	 * @return bounds
	 *************************************************/
	public int getFontHeight() {
		loadFont();
		return this.font.getFontHeight();
	}

	/**************************************************
	 * Returns a width for the string.
	 * @param text
	 * @return width
	 *************************************************/
	public int getStringWidth(String text) {
		loadFont();
		return this.font.getStringWidth(text);
	}

	/************************************************
	 * Writes the actual graph parts based on the views
	 * internally defined logical layout.
	 *
	 ************************************************/
	void calculateGraph(DmhGraphLayout layout) {
		if (DmhLog.isEnabled) DmhLog.write("DmhGraph.calculateGraph() started");

		// default view gap sizes and node sizes 
		int width = 0;
		int height = 0;

		// define the row and column dimensions of the graph
		int[] widths = null;
		int[] heights = null;
		// When rotated, layout rows become drawn columns, so widths are indexed by layout row and
		// heights by layout column.
		if (this.rotate == false) {
			widths = new int[layout.getMaxColumn()];
			heights = new int[layout.getMaxRow()];
		} else {
			widths = new int[layout.getMaxRow()];
			heights = new int[layout.getMaxColumn()];
		}
		int i;
		for (i = 0; i < widths.length; i++)
			widths[i] = 0;
		for (i = 0; i < heights.length; i++)
			heights[i] = 0;

		// loop through nodes in DmhGraph
		Iterator n = this.nodes.iterator();
		// Only components reachable from TOP have a grid cell. Other mapped nodes are skipped so
		// they cannot inflate a row or column.
		List gcNodes = getGCNodes();
		int row, col, row1, col1, diff, extra;
		while (n.hasNext()) {
			DmhINode node = (DmhINode) n.next();
			DmhGraphableComponent gComp = (DmhGraphableComponent) nodeMap.get(node);

			if (gcNodes.contains(gComp))
				;
			else {
				if (DmhLog.isEnabled) DmhLog.write("WARNING: " + gComp.getName() + " is NOT in the diagram");
				continue;
			}

			// Calculate the dimensions of the viewbox using...
			// 1. The margins
			// 2. Box size of the GraphableComponents
			// 3. gap lengths between GraphableComponents (based on label length or arrow)

			// Find the maximum (x,y) for any node
			// by looking at the width and height of registered nodes.            

			// What is the preferrd location for this node?
			height = 0;
			width = 0;
			if ( this.rotate == false) {
				row = gComp.getGraphRow();
				col = gComp.getGraphColumn();
			} else {
				row = gComp.getGraphColumn();
				col = gComp.getGraphRow();
			}

			// Could be a string label or a more complex object (i.e. a box around a label)
			// Only the second, below, is implemented at this time).
			// Calculate the width and height for the bounding rectangle based on..
			int labelWidth = getStringWidth(node.getLabel());
			int labelHeight = getFontHeight();
			// Example for label below the icon: label 50, font height 10 and a 30x30 icon give
			// 54x45. With the label on the right the same values give 85x34.
			if (this.labelPlacement == PLACE_LABEL_BELOW) {
				width = labelWidth;
				if (width < iconWidth)
					width = iconWidth; // center icon
				height = iconHeight + labelHeight;
				width += 4;
				height +=5 ;
			} else {
				width = iconWidth + labelWidth;
				height = iconHeight;
				if (labelHeight > height)
					height = labelHeight;
				height += 4;
				width += 5;
			}

			// set the calculated width and height in the New DmhGraph node
			node.setWidth(width);
			node.setHeight(height);

			// if the known width and height of the row/column is smaller than the 
			// new w dimensions, reset the row/column values
			widths[col - 1] = widths[col - 1] > width ? widths[col - 1] : width;
			heights[row - 1] = heights[row - 1] > height ? heights[row - 1] : height;

		}

		if (DmhLog.isEnabled) DmhLog.write("Aboute to determine if we need more row/column space.");

		// consider arrows between elements on different rows and columns
		//   Determine if gap width is too small and needs to be increased 
		//   because of arrows that are drawn (between objects not on adjacent
		//   rows and columns).  If one is found, check the calc'ed width against
		//   the current vlaue in widths[].       

		// loop through DmhGraph nodes
		DmhGraphableComponent gRelNode;
		n = this.nodes.iterator();
		while (n.hasNext()) {
			DmhINode node = (DmhINode) n.next();
			DmhGraphableComponent gComp = (DmhGraphableComponent) nodeMap.get(node);

			// Are the elements on different rows and columns?
			// If so, then determine the length of arrow required for gap.

			if (gcNodes.contains(gComp))
				;
			else
				continue;

			// check the width and height of each node to see if row and column sizes need to be increased.
			// check each node and its related nodes to see if we need more room because of a relationship
			if ( this.rotate == false) {
				row = gComp.getGraphRow();
				col = gComp.getGraphColumn();
			} else {
				row = gComp.getGraphColumn();
				col = gComp.getGraphRow();
			}
			if (DmhLog.isEnabled) DmhLog.write("label=" + gComp.getName() + " row=" + row + " col=" + col);

			Iterator c = gComp.getRelatedTo().iterator();
			while (c.hasNext()) {
				gRelNode = (DmhGraphableComponent) c.next();
				height = node.getHeight();
				width = node.getWidth();
				if (rotate == false) {
					row1 = gRelNode.getGraphRow();
					col1 = gRelNode.getGraphColumn();

					if (DmhLog.isEnabled) DmhLog.write("  related label=" + gRelNode.getName() + " row1=" + row1 + " col1=" + col1);

					// Only links to the very next row can force a taller row. A link spanning more
					// than two columns gets iconHeight/2 extra per column beyond two. Example:
					// iconHeight 30 and diff 5 add 15*3 = 45 to the node's own height.
					if (row == row1 - 1) {
						// related node is on the next line
						diff = Math.abs(col - col1);

						if (diff > 2) {
							// need a larger gap--OFF-set by 2 above
							// Limit first row and column to row/column limits
							if (this.limitFirstRowCol == true && ( row ==2 )) 
								extra = iconHeight / 2 * (Math.min(diff , 10 )- 2);
							else
								extra = iconHeight / 2 * (diff - 2);
							height = height + extra;
							if (DmhLog.isEnabled) DmhLog.write("    diff=" + diff + " additional=" + extra + " height=" + height);
							// The extra height goes to the source row, which pushes every
							// following row further down.
							heights[row - 1] = heights[row - 1] > height ? heights[row - 1] : height;
						}
					}
				} else {
					// Rotation case.  Here row is column (vertical column of boxes).
					row1 = gRelNode.getGraphColumn();
					col1 = gRelNode.getGraphRow();

					if (DmhLog.isEnabled) DmhLog.write("  related label=" + gRelNode.getName() + " row1=" + row1 + " col1=" + col1);

					if (col == col1 - 1) {
						// related node is on the next column
						diff = Math.abs(row - row1);

						if (diff > 2) {
							// need a larger gap--OFF-set by 2 above
							// Limit first row and column to row/column limits
							if (this.limitFirstRowCol == true && ( col ==2 )) 
								extra = iconWidth / 2 * (Math.min(diff , 10)- 2);
							else 
								extra = iconWidth / 2 * (diff - 2);
							width = width + extra;
							if (DmhLog.isEnabled) DmhLog.write("    diff=" + diff + " additional=" + extra + " width=" + width);
							widths[col - 1] = widths[col - 1] > width ? widths[col - 1] : width;
						}
					}

				}
			}
		}

		// LOG ONLY
		if (DmhLog.isEnabled) DmhLog.write("Height for row 1=" + heights[0]);

		// define viewbox starting points and incrementing by column and row stepping
		int[] colStarts = new int[widths.length];
		int[] rowStarts = new int[heights.length];
		// Using index 0 requires at least one row and column. Starts accumulate: margin 10, widths
		// 54 and 80, and gap 20 give column starts 10 and 84.
		colStarts[0] = this.marginWidth;
		rowStarts[0] = this.marginHeight;
		for (i = 1; i < colStarts.length; i++)
			colStarts[i] = colStarts[i - 1] + widths[i - 1] + this.columnGapWidth;
		for (i = 1; i < rowStarts.length; i++)
			rowStarts[i] = rowStarts[i - 1] + heights[i - 1] + this.rowGapHeight;

		// LOG ONLY
		if (DmhLog.isEnabled) {
			for (i = 0; i < rowStarts.length; i++)
				DmhLog.write("row " + (i + 1) + " =" + rowStarts[i]);
			for (i = 0; i < colStarts.length; i++)
				DmhLog.write("col " + (i + 1) + " =" + colStarts[i]);
		}

		// now you know the startpoints for each row and column, and the
		//  extra gap needed between each (ALL columns and rows are uniform 
		//  rectangular dimensions)
		// so calculate the position of each node based on its row and 
		//  column in the DmhGraphLayout
		// *************************************************************        
		// Repeat this process again because there may have been an adjustment
		// to the colStarts and rowStarts caused by the above calculations
		n = this.nodes.iterator();
		while (n.hasNext()) {
			DmhINode node = (DmhINode) n.next();
			DmhGraphableComponent gComp = (DmhGraphableComponent) nodeMap.get(node);

			if (gcNodes.contains(gComp))
				;
			else
				continue;

			// find the node location in row and col of the DmhGraphableComp
			if ( this.rotate == false) {
				row = gComp.getGraphRow();
				col = gComp.getGraphColumn();
			} else {
				row = gComp.getGraphColumn();
				col = gComp.getGraphRow();
			}

			if (rotate == false) {
				int x = colStarts[col - 1];
				// SPECIAL:  Special case if node width is smaller than column width.  
				// So center it between columns 
				if (node.getWidth() < widths[col - 1])
					x = x + (widths[col - 1] - node.getWidth()) / 2;
				node.setX(x + this.columnGapWidth / 2);
				node.setY(rowStarts[row - 1] - this.rowGapHeight / 2);
			} else {
				// Rotation case
				int y = rowStarts[row - 1];
				// SPECIAL:  Special case if node height is smaller than row height.
				// So center it between rows.
				if (node.getHeight() < heights[row - 1])
					y = y + (heights[row - 1] - node.getHeight()) / 2;
				node.setY(y + this.rowGapHeight / 2);
				node.setX(colStarts[col - 1] - this.columnGapWidth / 2);

			}

			// position the icon and label within the node box...

			// get label height and width
			int textHeight = getFontHeight();
			int textWidth = getStringWidth(node.getLabel());
			int iconX = node.getX() + 2;
			int iconY = node.getY() + 2;
			int textX = node.getX() + iconWidth + 4;
			int textY = node.getY() + node.getHeight() / 2 + textHeight / 2;
			// label is below icon default is icon is centered and label is centered too
			if (this.labelPlacement == PLACE_LABEL_BELOW) {
				iconX = node.getX() + (node.getWidth() - iconWidth) / 2;
				iconY = node.getY() + 2;
				textX = node.getX() + (node.getWidth() - textWidth) / 2 + 1;
				textY = node.getY() + iconHeight + 4 + textHeight;
			}
			// positioning picks up at bottom, but text gets measured from baseline
			// which doesn't count for descenders.  So move up descent height.
			int textAdjust = getFontDescent() + getFontLeading();
			textY -= textAdjust;

			// set new revised locations
			node.setIconX(iconX);
			node.setIconY(iconY);
			node.setIconWidth(getIconWidth());
			node.setIconHeight(getIconHeight());
			node.setLabelX(textX);
			node.setLabelY(textY);

		}

		// **************************************************************
		// draw links between nodes

		// create a line for each relationship
		DmhRelationship rel;
		Iterator r = this.relationships.iterator();    
		while (r.hasNext()) {
			rel = (DmhRelationship) r.next();

			// get the geometry of both sides of the relationship 

			DmhGraphableComponent gSrc = (DmhGraphableComponent) nodeMap.get(rel.getSourceNode());
			DmhGraphableComponent gTrg = (DmhGraphableComponent) nodeMap.get(rel.getTargetNode());

			DmhLine line = new DmhLine();
			if (rotate == true) {
				// A forward link is one segment from the middle of the source's right edge to the
				// middle of the target's left edge. Only this shape is later spread by movePoints.
				if (rel.getSourceNode().getX() < rel.getTargetNode().getX()) {          
					// note: source X/Y and target X/Y are for top left corner of box.
					int yFrom = rel.getSourceNode().getY() + rel.getSourceNode().getHeight() / 2;
					int xFrom = rel.getSourceNode().getX() + rel.getSourceNode().getWidth();
					int yTo = rel.getTargetNode().getY() + rel.getTargetNode().getHeight() / 2;
					int xTo = rel.getTargetNode().getX();
					Point from = new Point(xFrom, yFrom);
					Point to = new Point(xTo, yTo);
					line.addPoint(from);
					line.addPoint(to);
				} else {
					// source is not left of target
					// Go out right side of source box until you are in the blank column, then
					// route above or below and into the left side of the target.
					int srcCenter = (rel.getSourceNode().getY() + rel.getSourceNode().getHeight()) / 2;
					int trgCenter = (rel.getTargetNode().getY() + rel.getTargetNode().getHeight()) / 2;
					boolean srcIsLeft = srcCenter < trgCenter;
					if (DmhLog.isEnabled) DmhLog.write("Special: " + rel.getSourceNode().getLabel() + " is lower than " + rel.getTargetNode().getLabel() + " srcIsLeft?=" + srcIsLeft);

					// Back links go out right into the gap, then run above or below the source,
					// across to just left of the target, and in at its middle. That makes six
					// points and five segments.
					int y = rel.getSourceNode().getY() + rel.getSourceNode().getHeight() / 2;
					int x = rel.getSourceNode().getX() + rel.getSourceNode().getWidth();
					line.addPoint(new Point(x, y));
					if (srcIsLeft) {
						x = rel.getSourceNode().getX() + rel.getSourceNode().getWidth() + this.columnGapWidth / 2 - 5;
						line.addPoint(new Point(x, y));
						y = rel.getSourceNode().getY() - this.rowGapHeight / 2 + 5;
						line.addPoint(new Point(x, y));
						x = rel.getTargetNode().getX() - this.columnGapWidth / 2 + 5;
						line.addPoint(new Point(x, y));
						y = rel.getTargetNode().getY() + rel.getTargetNode().getHeight() / 2;
						line.addPoint(new Point(x, y));
					} else {
						x = rel.getSourceNode().getX() + rel.getSourceNode().getWidth() + this.columnGapWidth / 2 - 5;
						line.addPoint(new Point(x, y));
						y = rel.getSourceNode().getY() + rel.getSourceNode().getHeight() + this.rowGapHeight / 2 - 5;
						line.addPoint(new Point(x, y));
						x = rel.getTargetNode().getX() - this.columnGapWidth / 2 + 5;
						line.addPoint(new Point(x, y));
						y = rel.getTargetNode().getY() + rel.getTargetNode().getHeight() / 2;
						line.addPoint(new Point(x, y));
					}
					x = rel.getTargetNode().getX();
					line.addPoint(new Point(x, y));
				}

			} else {
				// A forward link is one segment from the bottom-centre of the source to the
				// top-centre of the target.
				if (rel.getSourceNode().getY() < rel.getTargetNode().getY()) {          
					// note: source X/Y and target X/Y are for top left corner of box.
					int xFrom = rel.getSourceNode().getX() + rel.getSourceNode().getWidth() / 2;
					int yFrom = rel.getSourceNode().getY() + rel.getSourceNode().getHeight();
					int xTo = rel.getTargetNode().getX() + rel.getTargetNode().getWidth() / 2;
					int yTo = rel.getTargetNode().getY();
					Point from = new Point(xFrom, yFrom);
					Point to = new Point(xTo, yTo);
					line.addPoint(from);
					line.addPoint(to);
				} else {
					// Just like we do for rotate case.  Now, we are coming from under the source.
					// Go out "below source", "side" to the blank column, then line up vertical
					// with the center of the target and then into it. 
					int srcCenter = (rel.getSourceNode().getX() + rel.getSourceNode().getWidth()) / 2;
					int trgCenter = (rel.getTargetNode().getX() + rel.getTargetNode().getWidth()) / 2;
					boolean srcIsLeft = srcCenter < trgCenter;
					if (DmhLog.isEnabled) DmhLog.write("Special: " + rel.getSourceNode().getLabel() + " is lower than " + rel.getTargetNode().getLabel() + " srcIsLeft?=" + srcIsLeft);

					// Back links drop into the gap below the source, run sideways, rise to just
					// above the target and enter it from the top.
					int x = rel.getSourceNode().getX() + rel.getSourceNode().getWidth() / 2;
					int y = rel.getSourceNode().getY() + rel.getSourceNode().getHeight();
					line.addPoint(new Point(x, y));
					if (srcIsLeft) {
						y = rel.getSourceNode().getY() + rel.getSourceNode().getHeight() + this.rowGapHeight / 2 - 5;
						line.addPoint(new Point(x, y));
						x = rel.getSourceNode().getX() - this.columnGapWidth / 2 + 5;
						line.addPoint(new Point(x, y));
						y = rel.getTargetNode().getY() - this.rowGapHeight / 2 + 5;
						line.addPoint(new Point(x, y));
						x = rel.getTargetNode().getX() + rel.getTargetNode().getWidth() / 2;
						line.addPoint(new Point(x, y));
					} else {
						y = rel.getSourceNode().getY() + rel.getSourceNode().getHeight() + this.rowGapHeight / 2 - 5;
						line.addPoint(new Point(x, y));
						x = rel.getSourceNode().getX() + rel.getSourceNode().getWidth() + this.columnGapWidth / 2 - 5;
						line.addPoint(new Point(x, y));
						y = rel.getTargetNode().getY() - this.rowGapHeight / 2 + 5;
						line.addPoint(new Point(x, y));
						x = rel.getTargetNode().getX() + rel.getTargetNode().getWidth() / 2;
						line.addPoint(new Point(x, y));
					}
					y = rel.getTargetNode().getY();
					line.addPoint(new Point(x, y));
				}
			}

			// set the line in the relationship
			rel.setLine(line);

		}

		if (DmhLog.isEnabled) DmhLog.write("DmhGraph.calculateGraph() ended");

		// lastly, we can adjust end points.  If multiple lines come into a single terminal it looks
		// wrong.  We want them to terminate on exterior lines of the box if possible.
		// build list of terminals in list avoiding duplicates
		// spread each evenly.

		calcMaxTerminals();

		// sort the relationships by target position, left to right then top to bottom
		Collections.sort(this.relationships, new OrderLeftToRight());
		Point from;
		Point to;
		r = this.relationships.iterator();
		while (r.hasNext()) {
			rel = (DmhRelationship) r.next();

			// Move points connected to starting and ending nodes to not go right to the center (and overwrite other 
			// lines come into da node in an ugly way).
			if (rotate==true) {
				// Only straight two-point lines have their ends spread; routed lines keep their
				// computed start and end points.
				if (rel.getLine().getSegmentCount() != 1) 
					continue;
				from = rel.getLine().getPoint(1);
				to = rel.getLine().getPoint(2);
				// In the rotated layout lines enter the left and right box edges, so the spread
				// runs along half the box height rather than the width.
				movePoints(from, to, rel.getSourceNode().getHeight() / 2, rel.getTargetNode().getHeight() / 2);

			} else {
				if (rel.getLine().getSegmentCount() != 1) 
					continue;
				from = rel.getLine().getPoint(1);
				to = rel.getLine().getPoint(2);
				movePoints(from, to, rel.getSourceNode().getWidth() / 2, rel.getTargetNode().getWidth() / 2);
			}

		}
	}

	/**
	 * Orders relationships by the top-left corner of the target box, by x first and then by y.
	 * Equal corners compare as 0.
	 */
	class OrderLeftToRight implements Comparator {
		public int compare (Object o1,Object o2) {   
			return compare( (DmhRelationship)o1, (DmhRelationship)o2 );
		}
		private int compare( DmhRelationship r1, DmhRelationship r2 ) {  
			DmhINode n1 = r1.getTargetNode();
			DmhINode n2 = r2.getTargetNode();
			return compare( new Point( n1.getX(), n1.getY() ), new Point( n2.getX(), n2.getY() ) );
		}    
		private int compare(Point p1, Point p2) {
			for( int j=0; j <2; j++){
				if ( p1.x < p2.x ) {
					return -1;
				} else if ( p1.x > p2.x ) {
					return 1;
				} else { // equal?
					// compare next field
				}
				// order on the column
				if ( p1.y < p2.y ) {
					return -1;
				} else if ( p1.y > p2.y ) {
					return 1;
				} else {
					// the points are a duplicate
				}
			}
			// same point
			return 0;
		}
	}

	HashMap points = new HashMap();

	/**
	 * terminals is the number of slots already handed out at this point. maxTerminals is the
	 * number of lines that meet there.
	 */
	class PointInfo {
		int terminals = 0;
		int maxTerminals = 0;
		public PointInfo() {
		}
		public String toString() {
			return "terminals="+terminals+" maxTerminals="+maxTerminals;
		}
	}

	/**
	 * Counts, for every point where a two-point line starts or ends, how many such lines meet
	 * there. Multi-segment routed lines are not counted and are never moved.
	 */
	private void calcMaxTerminals() {
		Point from;
		Point to;
		PointInfo info =null;
		// count the terminals at both ends of each single-segment line
		DmhRelationship rel;
		Iterator r = this.relationships.iterator();
		boolean isRotated = isRotated();
		points.clear();
		while (r.hasNext()) {
			rel = (DmhRelationship) r.next();
			if ( rel.getLine().getSegmentCount() != 1 ) {
				continue;
			}
			from = rel.getLine().getPoint(1);
			to = rel.getLine().getPoint(2);
			if ( isRotated ) {
				// When rotated, x and y are swapped so the spread axis is always x. movePoints
				// applies the same swap, so its lookups match these keys.
				from = new Point( from.y, from.x );
				to = new Point( to.y, to.x );
			}   
			info = null;
			if (points.containsKey(from)) {
				info = (PointInfo)points.get(from);
			} else {
				info = new PointInfo();
			}
			info.maxTerminals++;
			// A clone is stored as the key because movePoints later changes the passed points'
			// coordinates in place. A key that changes after insertion could no longer be found in
			// the HashMap.
			points.put(from.clone(), info );

			if (points.containsKey(to)) {
				info = (PointInfo)points.get(to);
			} else {
				info = new PointInfo();
			}
			info.maxTerminals++;
			points.put(to.clone(), info );

		}
	}
	/**
	 * movePoints1 always shifts along x. When rotated, the points are swapped in, and the results
	 * are swapped back into the passed Point objects so the caller sees the change.
	 */
	private void movePoints(Point source, Point target, int maxSourceMove, int maxTargetMove) { 

		// exchange x and y coordinates if rotating.
		if (isRotated() ) {
			Point sourceSwap = new Point( source.y, source.x );
			Point targetSwap = new Point( target.y, target.x );
			movePoints1(sourceSwap, targetSwap, maxSourceMove, maxTargetMove);
			source.x = sourceSwap.y;
			source.y = sourceSwap.x;
			target.x = targetSwap.y;
			target.y = targetSwap.x;
		} else {
			movePoints1( source, target, maxSourceMove, maxTargetMove);
		}
	}   
	private void movePoints1(Point source, Point target, int maxSourceMove, int maxTargetMove) { 
		final int TERMINAL_SPACING = 5;  // 5 pixels between each arrowhead
		PointInfo info = null;
		int moveBy = 0;
		int maxTerminals = 0;

		// move source node
		moveBy = 0;
		// split extenral size up to the number of lines to connect them.
		maxTerminals = maxSourceMove*2/TERMINAL_SPACING;
		// The lookup uses the point's coordinates before moving, so calcMaxTerminals must have
		// registered them in the same orientation (swapped when rotated). Otherwise info is null
		// here.
		info = (PointInfo)points.get(source);

		// start linking from outside node as normal
		moveBy = -maxSourceMove+(info.terminals*TERMINAL_SPACING);
		if (moveBy<maxSourceMove) {
			// the current node isn't full yet; adjust X up by the 
			// newly adjust position by evenly dividing it up
			// spread propotionately based on actual packing.
			moveBy += (maxSourceMove*2-Math.min(maxTerminals,info.maxTerminals)*TERMINAL_SPACING)/2 + 2;
		} else {
			// default to edge of box if more than will fit.
			moveBy = maxSourceMove;
		}
		;
		info.terminals++;
		points.put(source.clone(), info );            
		// copy new X value
		Point newS = new Point( source.x + moveBy, source.y); 

		// move target node
		moveBy = 0;
		// split extenral size up to the number of lines to connect them.
		maxTerminals = maxTargetMove*2/TERMINAL_SPACING;      
		info = (PointInfo)points.get(target);
		// start linking from outside node as normal
		moveBy = -maxTargetMove+(info.terminals*TERMINAL_SPACING);
		if (moveBy<maxTargetMove) {
			// the current node isn't full yet; adjust X up by the 
			// newly adjust position by evenly dividing it up
			// spread proportionately.
			moveBy += (maxTargetMove*2-Math.min(maxTerminals,info.maxTerminals)*TERMINAL_SPACING)/2 + 2;
		} else {
			// default to edge of box if more than will fit.
			moveBy = maxTargetMove;
		}
		;
		info.terminals++;
		points.put(target.clone(), info );            
		// copy new x value (y stays the same)
		Point newT = new Point( target.x + moveBy, target.y); 

		// set new values in line
		source.x = newS.x;
		source.y = newS.y;    
		target.x = newT.x;
		target.y = newT.y;             
	}   

	/***************************************************
	 * Writes the graph as SVG elements.
	 ***************************************************/
	public void toSVG(PrintWriter out) {

		DmhRelationship rel;
		Iterator r = this.relationships.iterator();
		int id = 1; // root element already has id of 0

		// The location of the graph heavily influences the 
		// implementation of toSVG. If this heavy dependency
		// is not desirable, then include the border as part
		// of the graph and use relative locations for the 
		// nodes instead of absolute locations

		int graphWidth = this.getWidth()+1;
		int graphHeight = this.getHeight()+1;
		out.println("<rect x=\"0\" y=\"" + 0 + "\" height=\"" + graphHeight + "\" width=\"" + graphWidth + "\" style=\"fill:none; stroke-width:1; stroke:red; shape-rendering:auto\"/>");

		while (r.hasNext()) {
			rel = (DmhRelationship) r.next();
			DmhLine line = rel.getLine();
			rel.setLine(line);

			// create a line for each line segment in relationship
			// check to see if we are on the root and that the root needs a fancy arrow
			int seg = 0;
			// Segments are 1-based. Segment seg runs from point seg to point seg+1.
			for (seg = 1; seg <= line.getSegmentCount(); seg++) {
				Point p1 = line.getPoint(seg);
				Point p2 = line.getPoint(seg + 1);
				// if this is the first segment, and the first point... 
				int arrowSize = 0;
				String buf;
				// for a "many" source end, draw an extra arrowhead pointing back at the source.
				if (seg==1 && rel.getSourceEnd()==2 ) {
					buf = drawLineWithMarker( (int)p2.getX(), (int)p2.getY(), (int)p1.getX(), (int)p1.getY(), 10, "blue" );
					out.println( buf );   
				}  
				// The arrowhead is drawn only on the last segment, and only when the target end is
				// 2. A size of 0 draws a plain line.
				if ( seg==line.getSegmentCount() && rel.getTargetEnd()==2) {
					arrowSize = 10;
				}
				buf = drawLineWithMarker( (int)p1.getX(), (int)p1.getY(), (int)p2.getX(), (int)p2.getY(), arrowSize, "blue" );
				out.println( buf );   
			}
			// The id advances per relationship too, so text ids start after the relationship
			// count.
			id++;
		}

		// draw nodes after lines so that they appear on top
		Iterator n = this.nodes.iterator();
		while (n.hasNext()) {

			DmhINode node = (DmhINode) n.next();

			// draw box behind text so line doesn't run through it.
			out.println("<rect x=\"" + node.getX() + "\" y=\"" + node.getY() + "\" height=\"" + node.getHeight() + "\" width=\"" + node.getWidth() + "\" style=\"fill:lightgrey; stroke-width:1; stroke:black; shape-rendering:auto\"/>");

			// print icon

			// icon set on node level should override the default icons already in place.
			DmhURL iconURL =  node.getIconURL();
			String icon = DmhSVG.getValidURL( iconURL );
			// A null URL yields an empty href rather than the text "null".
			icon = icon==null?"":icon;

			int iconX = node.getIconX();
			int iconY = node.getIconY();
			int textX = node.getLabelX();
			int textY = node.getLabelY();

			// take care to include namespace specifier in place
			out.println("<use x=\""+iconX+"\" y=\""+iconY+"\" height=\""+iconHeight+"\" width=\""+iconWidth+"\" xmlns:xlink=\"http://www.w3.org/2000/xlink/namespace/\" xlink:href=\""+icon+"\"/>");

			// print out node title in a text box over top the icon
			out.print("<text x=\"" + textX + "\" y=\"" + textY + "\"  id=\"" + id + "\" dbid=\"" + id + "\" style=\"font-family:"+fontName+"; font-size:" + fontSize + "pt; fill:blue\">");

			out.println(escapeXml(node.getLabel()) + "</text>");
			id++;
		}
		out.flush();
	}

	private void addNestedNode(DmhINode n) {
		nodes.add(n);
	}

	private static String escapeXml(String text) {
		// A null label writes nothing. Only the five XML special characters are replaced.
		if (text == null)
			return "";
		StringBuffer buf = new StringBuffer(text.length());
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			switch (ch) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(ch);
			}
		}
		return buf.toString();
	}

	private void getNodesAndRels() {

		if (DmhLog.isEnabled) DmhLog.write("DmhGraph.getNodesAndRels() started");

		this.visitedObjects = new ArrayList();
		relationships = new ArrayList();
		this.nodes = new ArrayList();

		Iterator n = this.topNodes.iterator();
		while (n.hasNext()) {
			DmhINode node = (DmhINode) n.next();
			getNodesAndRels(node);
		}

		// This is reset so getGCNodes and dumpGC start with fresh visited lists.
		this.visitedObjects = null;

		if (DmhLog.isEnabled) DmhLog.write("DmhGraph.getNodesAndRels() ended");
	}
	private void getNodesAndRels(DmhINode node) {

		// visitedObjects holds both nodes and relationships. A relationship reached from two nodes
		// is therefore added once, and cycles end here.
		if (this.visitedObjects.contains(node))
			return;

		if (DmhLog.isEnabled) DmhLog.write("  visiting node " + node);

		this.visitedObjects.add(node);
		addNestedNode(node);

		DmhGraphableComponent gSource = (DmhGraphableComponent) this.nodeMap.get(node);
		if (gSource == null) {
			gSource = new DmhGraphableComponent(node.getLabel());
			this.nodeMap.put(node, gSource);
			if (DmhLog.isEnabled) DmhLog.write("    sourceGraphableComp=" + gSource);
		}

		List rels = null;
		// All relationships of this node are recorded before descending, so the nodes list is in
		// depth-first visit order. Recursion depth grows with the longest chain.
		ArrayList todo = new ArrayList();
		rels = node.getRelationships();
		// rel list can be null if all the relatives are used as columns not rows.
		if (rels != null) {
			Iterator e = rels.iterator();

			while (e.hasNext()) {
				DmhRelationship relationship = (DmhRelationship) e.next();

				if (this.visitedObjects.contains(relationship))
					continue;

				this.visitedObjects.add(relationship);
				relationships.add(relationship);

				DmhINode targetNode = relationship.getTargetNode();
				if (DmhLog.isEnabled) DmhLog.write("  " + node.getLabel() + " has rel to " + targetNode.getLabel());
				todo.add(targetNode);
			}
		}

		Iterator n = todo.iterator();
		while (n.hasNext()) {
			DmhINode targetNode = (DmhINode) n.next();
			DmhGraphableComponent gTarget = (DmhGraphableComponent) this.nodeMap.get(targetNode);
			if (gTarget == null) {
				gTarget = new DmhGraphableComponent(targetNode.getLabel());
				if (DmhLog.isEnabled) DmhLog.write("    targetGraphableComp=" + gTarget + " from src=" + gSource.getName());
				this.nodeMap.put(targetNode, gTarget);
			}

			// relate the source DmhGraphableComponent to the target
			// unless that link already exists.
			if (!gSource.getRelatedTo().contains(gTarget))
				gSource.addRelatedTo(gTarget);
			getNodesAndRels(targetNode);
		}
	}

	/***************************************
	 * Writes the contents of the graph to the log.
	 */
	public void dump() {
		if (!DmhLog.isEnabled)
			return;

		DmhLog.write("Graph size:  width=" + this.getWidth() + " height=" + this.getHeight());

		if (DmhLog.isEnabled) DmhLog.write(nodes.size() + " nodes and " + this.relationships.size() + " relationships in graph");

		ArrayList list = new ArrayList();
		Iterator n = this.topNodes.iterator();
		while (n.hasNext()) {
			DmhINode node = (DmhINode) n.next();
			dump(node, list);
		}
	}
	/**
	 * A separate visited list is used so dumping does not touch this.visitedObjects.
	 */
	void dump(DmhINode node, ArrayList visitedObjects) {
		if (visitedObjects == null)
			visitedObjects = new ArrayList();
		if (visitedObjects.contains(node))
			return;
		visitedObjects.add(node);

		if (DmhLog.isEnabled) DmhLog.write("node=" + node);

		List rels = null;
		ArrayList todo = new ArrayList();
		rels = node.getRelationships();
		if (rels != null) {
			Iterator e = rels.iterator();
			while (e.hasNext()) {
				DmhRelationship relationship = (DmhRelationship) e.next();
				if (visitedObjects.contains(relationship))
					continue;
				visitedObjects.add(relationship);
				if (DmhLog.isEnabled) DmhLog.write("relationship=" + relationship);
				todo.add(relationship.targetNode);
			}
		}

		Iterator n = todo.iterator();
		while (n.hasNext()) {
			DmhINode sourceNode = (DmhINode) n.next();
			dump(sourceNode, visitedObjects);
		}
	}

	// Get GraphableComponents.
	// This is used to only print length of columns/rows for nodes included in the  
	// diagram.  More general nodes are sometimes included in the nodeMap
	// and columns or rows for these can muck up sizes of other columns/rows.
	private List getGCNodes() {

		List nodes = new ArrayList();

		// Start with top.    
		if (top != null) {
			this.visitedObjects = new ArrayList();
			DmhGraphableComponent gTop = (DmhGraphableComponent) nodeMap.get(this.top);
			// Don't put in null nodes from static reference model.
			if ( gTop != null )
				getGCNodes(gTop, nodes);

			if (DmhLog.isEnabled) DmhLog.write("Found " + nodes.size() + " graphable components in diagram, including TOP.");
			this.visitedObjects = null;
		}

		return nodes;
	}
	/**
	 * The list doubles as the visited set, so shared and cyclic components are added once.
	 */
	private List getGCNodes(DmhGraphableComponent gNode, List nodes) {
		if (nodes.contains(gNode))
			return nodes;

		nodes.add(gNode);
		Iterator i = gNode.getRelatedTo().iterator();
		while (i.hasNext()) {
			DmhGraphableComponent gRelNode = (DmhGraphableComponent) i.next();
			getGCNodes(gRelNode, nodes);
		}
		return nodes;
	}
	// Dump GraphableComponents.  This is good for debug purposes.
	// A slight performance hit if called from a loop because all
	// objects are looped through for each call.
	public void dumpGC() {
		if (top != null) {
			this.visitedObjects = new ArrayList();
			DmhGraphableComponent gTop = (DmhGraphableComponent) nodeMap.get(this.top);
			if (gTop != null)
				dump(gTop);
			this.visitedObjects = null;
		}
	}
	void dump(DmhGraphableComponent gComp) {
		if (visitedObjects.contains(gComp))
			return;
		visitedObjects.add(gComp);

		if (DmhLog.isEnabled) DmhLog.write("gComp=" + gComp.getName());

		Iterator i = gComp.getRelatedTo().iterator();
		while (i.hasNext()) {
			DmhGraphableComponent target = (DmhGraphableComponent) i.next();
			dump(target);
		}
	}

	/***************************************
	 * Returns SVG for a line from (xi1,yi1) to (xi2,yi2),
	 * with an arrowhead of the given size at the end point
	 * when the size is greater than zero.
	 *
	 * @param xi1
	 * @param yi1
	 * @param xi2
	 * @param yi2
	 * @param si
	 * @param color
	 */
	public String drawLineWithMarker (int xi1, int yi1, int xi2, int yi2, int si, String color) {
		double x1 = xi1;
		double y1 = yi1;
		double x2 = xi2;
		double y2 = yi2;
		double size = si;
		double x3 = 0;
		double y3 = 0;
		double x4 = 0;
		double y4 = 0;
		StringBuffer strBuf = new StringBuffer();

		double a = 0;
		double b = 0;
		double x0 = 0;
		double y0 = 0;
		double dx = 0;
		double dy = 0;

		//Algorithm:  Create a line representing the arrow by changing the length of the given line
		//Create a line perpendicular to this line that the arrow sides will be placed on
		// The given line must have a slope, there may be  problem with division by zero otherwise
		if ((x2 - x1) == 0) {
			dx = (size / 3);
			dy = 0;
			x0 = x2;
			if (y2 > y1)
				y0 = y2 - size;
			else
				y0 = y2 + size;
			x3 = x0 + dx;
			x4 = x0 - dx;
			y3 = y0 + dy;
			y4 = y0 - dy;

		} else if ((y2 - y1) == 0) {
			dx = 0;
			dy = (size / 3);
			if (x2 > x1) {
				x0 = x2 - size;
			} else {
				x0 = x2 + size;
			}
			y0 = y2;
			x3 = x0 + dx;
			x4 = x0 - dx;
			y3 = y0 + dy;
			y4 = y0 - dy;
		} else {
			// a is the line's slope and b the perpendicular slope. dx, dy is an offset of length
			// size/3 along b, so the arrowhead base is 2*size/3 wide.
			a = (y2 - y1) / (x2 - x1);
			b = -1 / a;
			dx = ((size / 3 / Math.sqrt(Math.abs(Math.pow(b, 2) + 1))));
			dy = dx * b;
			if (x2 > x1) {
				x0 = x2 - size / Math.sqrt(Math.pow(a, 2) + 1);
				if (y2 > y1) {
					y0 = y2 - size * a / Math.sqrt(1 + Math.pow(a, 2));
					x3 = x0 + dx;
					x4 = x0 - dx;
					y3 = y0 + dy;
					y4 = y0 - dy;
				} else {
					y0 = y2 - size * a / Math.sqrt(1 + Math.pow(a, 2));
					x3 = x0 - dx;
					x4 = x0 + dx;
					y3 = y0 - dy;
					y4 = y0 + dy;
				}
			} else {
				x0 = x2 + size / Math.sqrt(Math.pow(a, 2) + 1);
				if (y2 > y1) {
					y0 = y2 + size * a / Math.sqrt(1 + Math.pow(a, 2));
					x3 = x0 - dx;
					x4 = x0 + dx;
					y3 = y0 - dy;
					y4 = y0 + dy;
				} else {
					y0 = y2 + size * a / Math.sqrt(1 + Math.pow(a, 2));
					x3 = x0 + dx;
					x4 = x0 - dx;
					y3 = y0 + dy;
					y4 = y0 - dy;
				}
			}
		}

		// The triangle's tip is (x2,y2) and its base is centred at (x0,y0), size pixels back along
		// the line. Example: size 10 on (0,0)-(100,0) gives (100,0), (90,3.33), (90,-3.33).
		if ( si > 0 ) {
			strBuf.append("<path d=\"M"+x2+","+y2+" "+x3+","+y3+" "+x4+","+y4+" "+x2+","+y2+"\" style=\"fill:"+color+"; stroke-width:1; shape-rendering:auto\" />\n");
		}
		// The line stops at the arrowhead base, so the stroke does not poke through the tip. With
		// size 0, (x0,y0) equals (x2,y2) and the line runs its full length.
		strBuf.append("<line x1=\"" + x1 + "\" y1=\"" + y1 + "\" x2=\"" + x0 + "\" y2=\"" + y0 + "\" ");
		strBuf.append("style=\"stroke:" + color + "; stroke-width:1; shape-rendering:auto\" />\n");

		return strBuf.toString();
	}
}
