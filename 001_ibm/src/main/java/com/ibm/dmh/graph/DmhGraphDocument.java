/*
 * Builds a standalone SVG document from the nodes and relationships held by the DmhGraph base
 * class. getSvgRepresent is the entry point. It writes each relationship as a tooltip group of
 * connector paths, and it can run highlightImpactedNodes to flag nodes covered by a project's
 * change-impact rows. It then lets every node write its own markup and wraps the result in an
 * outer svg that holds script references and an inner svg whose viewBox comes from the graph size.
 * drawLine draws a single-segment connector with rounded bends and triangular arrowheads.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentProject;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.awt.Point;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DmhGraphDocument extends DmhGraph {


	/**
	 * Initial capacity of the string builders only; they grow past it as needed.
	 */
	protected int STRING_BUFFER_SIZE = 1000;

	/**
	 * Marker size passed to drawLineWithMarker for the first and last segments of a multi-segment
	 * connector; the other segments pass 0 instead.
	 */
	protected int ARROW_SIZE = 10;

	/**
	 * When true, getSvgRepresent calls highlightImpactedNodes before the nodes render.
	 */
	protected boolean showImpacts = true;

	/**
	 * Only stored and returned here; null until setTopLevelNodes is called.
	 */
	private Set topLevelNodes = null;
	private DmhRequest dmhRequest = null; 

	private int graphType;

	protected DmhGraphDocument() {
		super();
	}

	/**
	 * Looks up the current request on the first call and caches it, so later calls reuse the same
	 * request even if the current one changes.
	 */
	public DmhRequest getDmhRequest() {
		if (dmhRequest == null) {
			dmhRequest = DmhRequest.currentRequest();
		}
		return dmhRequest;
	}

	public void setShowImpacts(boolean flag) {
		showImpacts = flag;
	}

	public boolean shouldShowImpacts() {
		return showImpacts;
	}

	/**
	 * Emits the defs block declaring the ids "drop-shadow" and "star". Other markup in the same
	 * document can reference them with url(#...) or use.
	 */
	public String getDefinitionPart() {
		final StringBuffer strBuf = new StringBuffer(STRING_BUFFER_SIZE);
		strBuf.append(" <defs> \n");
		strBuf.append("<filter id=\"drop-shadow\">\n");
		strBuf.append("  <feGaussianBlur in=\"SourceAlpha\" stdDeviation=\"1\" result=\"blur\"/>\n");
		strBuf.append("  <feOffset in=\"blur\" dx=\"2\" dy=\"2\" result=\"offsetBlur\"/>\n");
		strBuf.append("  <feMerge>\n");
		strBuf.append("    <feMergeNode in=\"offsetBlur\"/>\n");
		strBuf.append("    <feMergeNode in=\"SourceGraphic\"/>\n");
		strBuf.append("  </feMerge>\n");
		strBuf.append("</filter>\n");
		strBuf.append("<symbol id=\"star\" viewBox=\"0 0 3.5 3.5\" xml:space=\"preserve\">\n");
		strBuf.append("  <path d=\"M 1,1 L3,3 M.5,2 L3.5,2 M1,3 L3,1 M2,.5 L2,3.5\" style=\"stroke:blueviolet; fill:none; stroke-width:.5;\"/>\n");
		strBuf.append("</symbol>\n");
		strBuf.append(" </defs>\n");
		return strBuf.toString();
	}

	/**
	 * Triangle marker whose refX 0 puts the base of the triangle at the vertex. markerUnits
	 * strokeWidth scales it with the line's stroke.
	 */
	public String getMarkerDefinition() {
		final StringBuffer strBuf = new StringBuffer(STRING_BUFFER_SIZE);
		strBuf.append("<marker id=\"Triangle\" viewBox=\"0 0 10 10\" "
				+ "refX=\"0\" refY=\"5\" "
				+ "markerUnits=\"strokeWidth\" " + "markerWidth=\"4\" "
				+ "markerHeight=\"3\" " + "orient=\"auto\">\n")
				.append("<path d=\"M 0 0 L 10 5 L 0 10 z\" />")
				.append("</marker>");
		return strBuf.toString();
	}

	/**
	 * XML prolog written ahead of the root svg, so the result stands as its own UTF-8 XML
	 * document.
	 */
	public String getPreHeader() {
		StringBuffer headers = new StringBuffer();
		headers.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		return headers.toString();
	}

	/**
	 * Returns the application context name
	 */
	public String getApplicationNameForURI() {
		StringBuffer result = new StringBuffer();
		// Wraps the configured web path in slashes, so a path of "app" yields "/app/".
		result.append("/").append(ConfigMgr.get("Common.WsaaWebApp.webPath")).append("/");
		return result.toString();
	}

	/**
	 * Builds the whole document in two buffers: strBuf2 collects the body (connectors, then
	 * nodes), and strBuf collects the prolog, header, scripts and viewport before strBuf2 is
	 * appended inside them.
	 */
	public String getSvgRepresent() {
		final StringBuffer strBuf = new StringBuffer(STRING_BUFFER_SIZE);
		final StringBuffer strBuf2 = new StringBuffer(STRING_BUFFER_SIZE);
		// An empty graph still yields a complete document: a 500x40 white box with the escaped
		// "empty diagram" message, followed by the normal header and an empty body.
		if (getAllNodes().isEmpty()) {
			final StringBuffer svg = new StringBuffer();
			final String svgFontName = ConfigMgr.get("Common.SVG.fontName", "Lucida Console");
			svg.append("<rect x=\"0\" y=\"0\" width=\"500\" height=\"40\" style=\"fill:white\"/>");
			svg.append(new StringBuffer().append("<text x=\"10\" y=\"25\" ")
					.append(" style=\"font-family:").append(svgFontName).append("; font-size:10pt; fill:blue\">").toString());
			svg.append(DmhSVG.toXMLSafeString(DmhMessageText.getText("component_svgEmptyDiagram")));
			svg.append("</text>");
			strBuf2.append(svg);
		}
		// Numbers the connector groups from 1, giving unique ids "line1", "line2" and so on.
		int id = 1;
		final Iterator r = getAllRelationships().iterator();
		while (r.hasNext()) {
			final DmhRelationship rel = (DmhRelationship) r.next();
			DmhINode srcNode = rel.getSourceNode();
			DmhINode trgNode = rel.getTargetNode();
			DmhLine line = rel.getLine();
			rel.setLine(line);
			int seg = 0;
			Point p1, p2;
			// The mouse handlers come from DmhTooltip.js, referenced in the header. The desc child
			// below supplies the tooltip text, which matches setSearchChildForText(true).
			strBuf2.append("<g id=\"line")
					.append(String.valueOf(id))
					.append("\" onmouseover=\"showTooltip(evt)\" onmouseout=\"hideTooltip(evt)\">\n")
					;
			strBuf2.append(" <desc>");
			strBuf2.append(DmhSVG.toXMLSafeString(srcNode.getLabel()));
			strBuf2.append(" ");
			// An end value of 2 puts an arrow at that end, so the description reads "A -&gt; B",
			// "A &lt;- B", "A &lt;-&gt; B" or "A - B". The arrows are escaped because they sit
			// inside XML text.
			if (rel.getSourceEnd() == 2) {
				strBuf2.append("&lt;");
			}
			strBuf2.append("-");
			if (rel.getTargetEnd() == 2) {
				strBuf2.append("&gt;");
			}
			strBuf2.append(" ");
			strBuf2.append(DmhSVG.toXMLSafeString(trgNode.getLabel()));
			strBuf2.append("</desc>\n");
			// Segment seg runs from point seg to point seg+1, so a line of 3 points gives 2
			// segments. A line with fewer than 2 points draws nothing.
			for (seg = 1; seg <= line.getSegmentCount(); seg++) {
				p1 = line.getPoint(seg);
				p2 = line.getPoint(seg + 1);
				// A single straight segment goes through drawLine, which handles arrows at both
				// ends and the rotated (horizontal) layout itself.
				if (line.getSegmentCount() == 1) {
					strBuf2.append(drawLine(p1, p2, rel.getSourceEnd()==2?true:false,rel.getTargetEnd()==2?true:false,"blue",isRotated()));
				} else {
					if (seg == 1 && rel.getSourceEnd() == 2) {
						// arrowhead at the source end: draw the first segment reversed
						strBuf2.append(drawLineWithMarker((int) p2.getX(),
								(int) p2.getY(), (int) p1.getX(),
								(int) p1.getY(), ARROW_SIZE,
								"blue"));
					}
					// Only the last segment carries the target arrow. Every other segment is drawn
					// with marker size 0.
					if (seg == line.getSegmentCount()
							&& rel.getTargetEnd() == 2) {
						strBuf2.append(drawLineWithMarker((int) p1.getX(),
								(int) p1.getY(), (int) p2.getX(),
								(int) p2.getY(), ARROW_SIZE,
								"blue"));
					} else {
						strBuf2.append(drawLineWithMarker((int) p1.getX(),
								(int) p1.getY(), (int) p2.getX(),
								(int) p2.getY(), 0, "blue"));
					}
				}
			}
			strBuf2.append("</g>\n");
			id++;
		}
		// Runs before the nodes write their markup, so the impact flags it sets are in place when
		// each node renders.
		if (shouldShowImpacts()) {
			highlightImpactedNodes();
		}
		Iterator n = getAllNodes().iterator();
		while (n.hasNext()) {
			DmhINode node = (DmhINode) n.next();
			strBuf2.append(node.getSvgRepresent(this.fontName,fontSize));
			id++;
		}
		strBuf.append(getPreHeader());
		// The xlink namespace is declared because the script elements below use xlink:href.
		strBuf.append("<svg")
				.append(" xmlns=\"http://www.w3.org/2000/svg\"")
				.append(" xmlns:xlink=\"http://www.w3.org/1999/xlink\"")
				.append(">\n");
		// A configured base gets a trailing slash and the scrollbar script name appended, so
		// "scripts" becomes "scripts/DmhSVGScroll.js". A blank setting leaves only an explanatory
		// XML comment.
		String scrollbarURL = ConfigMgr.get("Common.SVG.scrollbarURL","");
		if (!StringUtils.isEmpty(scrollbarURL)) {
			if (!scrollbarURL.endsWith("/")) {
				scrollbarURL = new StringBuffer().append(scrollbarURL).append("/").toString();
			}
			scrollbarURL = new StringBuffer().append(scrollbarURL).append("DmhSVGScroll.js").toString();
			strBuf.append("<script xlink:href=\"").append(scrollbarURL).append("\" />\n");
		} else {
			strBuf.append("<!-- Common.SVG.scrollbarURL is blank.  Scrollbars will not appear for this diagram. -->\n");
		}
		String[] js = new String[] {"DmhTooltip.js"};
		for (int i = 0; i < js.length; i++) {
			// Each script name is resolved against the application's base URL before it is written
			// into the header.
			DmhURL jsURL = DmhURL.getBaseURL(new StringBuffer().append("/").append(js[i]).toString());
			strBuf.append("<script xlink:href=\"").append(DmhSVG.getValidURL(jsURL)).append("\" />\n");
		}
		// The tooltip font uses the same setting and default as the empty-diagram message.
		String fontName = ConfigMgr.get("Common.SVG.fontName", "Lucida Console");
		strBuf.append("<script>\n")
		.append(new StringBuffer().append("setTooltipFontName(\"").append(fontName).append("\");\n").toString()).append("setPrefixWithCmpntType(true);\n").append("setSearchChildForText(true);\n")
		.append("</script>\n");
		// The inner svg has id "svgvb". Its viewBox height is never below 450, so a graph 300 high
		// still gets a 450-high box. preserveAspectRatio pins the drawing to the top-left corner.
		strBuf.append("<svg id=\"svgvb\" ")
				.append("viewBox=\"0 0 ")
				.append(getWidth())
				.append(" ")
				.append(Math.max(getHeight(), 450))
				.append("\" ")
				.append("preserveAspectRatio=\"xMinYMin meet\" ")
				.append(">\n");
		strBuf.append(getDefinitionPart());
		// White background starting at the negative margins, drawn after defs and before the body
		// so connectors and nodes paint over it.
		strBuf.append("<rect x=\"-")
				.append(getMarginWidth())
				.append("\" y=\"-")
				.append(getMarginHeight())
				.append("\" width=\"")
				.append(getWidth())
				.append("\" height=\"")
				.append(getHeight())
				.append("\" ")
				.append("style=\"fill:white\"/>\n");
		strBuf.append(strBuf2.toString());
		strBuf.append("</svg>\n");
		// Closes the inner svg and then the outer one.
		strBuf.append("</svg>\n");
		return strBuf.toString();
	}

	/**
	 * Sets the impacted flag on each node whose component type and key appear among the in-scope
	 * change-impact rows of the current project.
	 */
	private void highlightImpactedNodes() {
		// Outside a project context no query runs and no node is flagged.
		if (!DmhMetaComponentProject.isInProjectContext(getDmhRequest())) {
			return;
		}
		int projId = DmhMetaComponentProject.getProjectContextId(getDmhRequest());
		Set projectComponents = new HashSet();
		DmhResultSet rs = null;
		try {
			 // Selects distinct component type ids and up to two related ids, skipping rows whose
			 // in_scope_flag is 'F'.
			 rs = DmhDatabase.executeQuery(new StringBuffer()
					.append("SELECT DISTINCT ia.cmpnt_type_id, ia.related_id_1, ia.related_id_2")
					.append(" FROM $(SCHEMA).DMH_CHANGE_IMPACT ia")
					.append(" WHERE ia.project_id = ").append(projId)
					.append(" AND ia.in_scope_flag<>'F'")
					.append(" ORDER BY 1, 2, 3;").toString());
			int compTypeId;
			int id1;
			int id2;
			DmhComponentKey key;
			while (rs.next()) {
				compTypeId = rs.getInt(1);
				id1 = rs.getInt(2);
				id2 = rs.getInt(3);
				key = null;
				// A second id of 0 means a single-part key. Otherwise both ids form the key, so
				// the node side must build its key the same way for the strings to match.
				if (id2 != 0) {
					key = new DmhComponentKey(id1, id2);
				} else {
					key = new DmhComponentKey(id1);
				}
				// Rows are reduced to strings of the form typeId_key, so matching is a plain set
				// lookup.
				String item = new StringBuffer().append(compTypeId).append("_").append(key.toString()).toString();
				projectComponents.add(item);
			}
		} finally {
			// Closes the result set even when reading a row throws.
			if (rs != null) {
				rs.close();
			}
		}
		String item;
		int compTypeId;
		DmhComponentKey key;
		{
			Iterator n = getAllNodes().iterator();
			while (n.hasNext()) {
				// The cast requires every node in the graph to be a DmhNode.
				DmhNode node = (DmhNode) n.next();
				AssetType at = node.getAssetType();
				// Nodes without an asset type take a fallback type id from their node type. Node
				// types not listed here stay at 0 and can only match rows with type id 0.
				compTypeId = at == null ? 0 : at.getId().intValue();
				// nodes without an asset type get their component type from the node type
				if (at == null) {
					if (node.getType() == DmhINode.TYPE_CALL) {
						compTypeId = 10; 
					} else if (node.getType() == DmhINode.TYPE_LINK) {
						compTypeId = 10; 
					} else if (node.getType() == DmhINode.TYPE_XCTL) {
						compTypeId = 10; 
					} else if (node.getType() == DmhINode.TYPE_CICS_FILE) {
						compTypeId = 19; 
					} else if (node.getType() == DmhINode.TYPE_DD_NAME) {
						compTypeId = 27; 
					}
				}
				boolean found = false;
				key = node.getKey();
				// Nodes without a key are skipped and logged. Their impacted flag is left as it
				// was.
				if (key != null) {
					item = new StringBuffer().append(compTypeId).append("_").append(key).toString();
					found = projectComponents.contains(item);
					if (found) {
						node.setImpactedByProject(true);
					}
					if (DmhLog.isEnabled) {
						DmhLog.write(new StringBuffer().append("Node in project? ").append(found).append(" item=").append(item).append(" node=").append(node).append(" type=").append(at).toString());
					}
				} else {
					if (DmhLog.isEnabled) {
						DmhLog.write(new StringBuffer().append("Node has no key.   Can't see if in project? node=").append(node).toString());
					}
				}
			}
		}
	}

	private static final int VERTICAL = 0;
	private static final int HORIZONTAL = 1;


	private static final int CONNECTOR_CORNER_RADIUS = 5;
	private static final int CONNECTOR_CORNER_OFFSET = 10;
	private static final int CONNECTOR_STROKE_WIDTH = 1;
	private static final int CONNECTOR_ARROWHEAD_SIZE = 3;

	/**
	 * Returns a path plus optional arrowhead polygons for one connector. When an arrow is
	 * requested, the passed start and end points are moved by the fillet radius in place, so
	 * callers see shifted coordinates afterwards.
	 */
	public static String drawLine(Point start, Point end, boolean aStart, boolean aEnd, String color, boolean isRotated) {

		int direction = VERTICAL;
		if (isRotated) {
			direction = HORIZONTAL;
		}

		StringBuffer sb = new StringBuffer();
		int rad = CONNECTOR_CORNER_RADIUS; // fillet radius
		int offset = CONNECTOR_CORNER_OFFSET; // length of tail before fillet begins
		// Copies of the original tips are kept so the arrowheads point at the true endpoints, not
		// the shifted ones.
		Point oldStart = (Point) start.clone();
		Point oldEnd = (Point) end.clone();
		Point p1 = new Point();
		Point p1a = new Point();
		Point p1b = new Point();
		Point p2 = new Point();
		Point p2a = new Point();
		Point p2b = new Point();

		// Rotated layouts run the connector mostly along x. This branch mirrors the vertical one
		// with the x and y roles swapped.
		if (direction == HORIZONTAL) {
			p1.y = start.y;
			p2.y = end.y;
			if (end.x < start.x) {
				offset = -offset;
				if (aEnd) {
					end.x = end.x + rad;
				}
				if (aStart) {
					start.x = start.x - rad;
				}
			} else {
				if (aEnd) {
					end.x = end.x - rad;
				}
				if (aStart) {
					start.x = start.x + rad;
				}
			}

			p1.x = start.x + offset;
			p2.x = end.x - offset;

			double dx, dy, angle;
			int ddx, ddy;
			dx = p2.x - p1.x;
			dy = p2.y - p1.y;
			// A zero dy would divide by zero in atan, so the angle is set to pi/2 instead.
			angle = (dy == 0 ? Math.PI / 2 : Math.atan(dx / dy));
			ddx = (int) (rad * Math.sin(angle));
			ddy = (int) (rad * Math.cos(angle));
			// The sign flips below make the fillet points bend toward the other end whichever way
			// the line runs.
			if (end.x < start.x) {
				rad = -rad;
			}
			if (end.y < start.y) {
				ddx = -ddx;
				ddy = -ddy;
			}
			p1a.x = p1.x - rad;
			p1a.y = p1.y;
			p1b.x = p1.x + ddx;
			p1b.y = p1.y + ddy;
			p2a.x = p2.x + rad;
			p2a.y = p2.y;
			p2b.x = p2.x - ddx;
			p2b.y = p2.y - ddy;
		} else {
			// VERTICAL, default
			p1.x = start.x;
			p2.x = end.x;
			// Example: start (100,0), end (100,100), aEnd only. end.y becomes 95, p1.y becomes 10
			// and p2.y becomes 85. Because dx is 0, ddx is 0 and ddy is 5, so p2b is (100,80) and
			// p2a is (100,90).
			if (end.y < start.y) {
				offset = -offset;
				if (aEnd) {
					end.y = end.y + rad;
				}
				if (aStart) {
					start.y = start.y - rad;
				}
			} else {
				if (aEnd) {
					end.y = end.y - rad;
				}
				if (aStart) {
					start.y = start.y + rad;
				}
			}
			p1.y = start.y + offset;
			p2.y = end.y - offset;

			double dx, dy, angle;
			int ddx, ddy;
			dx = p2.x - p1.x;
			dy = p2.y - p1.y;
			// Same guard as the horizontal branch: a zero dx sets the angle to pi/2 instead of
			// dividing by zero.
			angle = (dx == 0 ? Math.PI / 2 : Math.atan(dy / dx));
			ddx = (int) (rad * Math.cos(angle));
			ddy = (int) (rad * Math.sin(angle));
			if (end.y < start.y) {
				rad = -rad;
			}
			if (end.x < start.x) {
				ddx = -ddx;
				ddy = -ddy;
			}
			p1a.y = p1.y - rad;
			p1a.x = p1.x;
			p1b.y = p1.y + ddy;
			p1b.x = p1.x + ddx;
			p2a.y = p2.y + rad;
			p2a.x = p2.x;
			p2b.y = p2.y - ddy;
			p2b.x = p2.x - ddx;

		}

		// For the example above this writes "M100,0 L100,80 Q100,85,100,90 L100,95". The Q command
		// rounds the bend, and the fillet is added only at ends that carry an arrow.
		sb.append(new StringBuffer().append(" <path d='M").append(start.x).append(",").append(start.y).toString());

		if (aStart) {
			sb.append(new StringBuffer().append(" L")
					.append(p1a.x)
					.append(",")
					.append(p1a.y)
					.append(" Q")
					.append(p1.x)
					.append(",")
					.append(p1.y)
					.append(",")
					.append(p1b.x)
					.append(",")
					.append(p1b.y)
					.toString());
		}
		if (aEnd) {
			sb.append(new StringBuffer().append(" L")
					.append(p2b.x)
					.append(",")
					.append(p2b.y)
					.append(" Q")
					.append(p2.x)
					.append(",")
					.append(p2.y)
					.append(",")
					.append(p2a.x)
					.append(",")
					.append(p2a.y)
					.toString());
		}
		sb.append(new StringBuffer().append(" L")
				.append(end.x)
				.append(",")
				.append(end.y)
				.append("' style='fill:none; stroke:")
				.append(color)
				.append("; stroke-width:")
				.append(CONNECTOR_STROKE_WIDTH)
				.append(";'/>")
				.toString());

		// The arrowhead is 6 units wide and 6 deep, twice CONNECTOR_ARROWHEAD_SIZE.
		int arrowHeadSize = CONNECTOR_ARROWHEAD_SIZE;
		int baseSize = arrowHeadSize * 2;

		// flip the arrowhead base when the line runs right or down
		if ((direction == HORIZONTAL && oldEnd.x > start.x)||(direction == VERTICAL && oldEnd.y > start.y)) {
			baseSize = -baseSize;
		}

		if (direction == VERTICAL) {
			p1.x = oldEnd.x - arrowHeadSize;
			p2.x = oldEnd.x + arrowHeadSize;
			p1.y = p2.y = oldEnd.y + baseSize;
		} else {
			p1.y = oldEnd.y - arrowHeadSize;
			p2.y = oldEnd.y + arrowHeadSize;
			p1.x = p2.x = oldEnd.x + baseSize;
		}
		Point s1 = new Point();
		Point s2 = new Point();

		if (direction == VERTICAL) {
			s1.x = oldStart.x - arrowHeadSize;
			s2.x = oldStart.x + arrowHeadSize;
			s1.y = s2.y = oldStart.y - baseSize;
		} else {
			s1.y = oldStart.y - arrowHeadSize;
			s2.y = oldStart.y + arrowHeadSize;
			s1.x = s2.x = oldStart.x - baseSize;
		}

		// Each polygon repeats its first point to close the triangle.
		if (aEnd) {
			sb.append(new StringBuffer()
					.append("\n <polygon style='fill:")
					.append(color)
					.append(";' ")
					.append("points='")
					.append(oldEnd.x)
					.append(",")
					.append(oldEnd.y)
					.append(" ")
					.append(p1.x)
					.append(",")
					.append(p1.y)
					.append(" ")
					.append(p2.x)
					.append(",")
					.append(p2.y)
					.append(" ")
					.append(oldEnd.x)
					.append(",")
					.append(oldEnd.y)
					.append("'/>\n")
					.toString());
		}
		if (aStart) {
			sb.append(new StringBuffer()
					.append("\n <polygon style='fill:")
					.append(color)
					.append(";' ")
					.append("points='")
					.append(oldStart.x)
					.append(",")
					.append(oldStart.y)
					.append(" ")
					.append(s1.x)
					.append(",")
					.append(s1.y)
					.append(" ")
					.append(s2.x)
					.append(",")
					.append(s2.y)
					.append(" ")
					.append(oldStart.x)
					.append(",")
					.append(oldStart.y)
					.append("'/>")
					.toString());
		}
		sb.append("\n");
		return sb.toString();
	}

	protected Set getTopLevelNodes() {
		return topLevelNodes;
	}

	/**
	 * False when the graph has no nodes, or when isDiagramTooLarge reports true.
	 */
	public boolean isDiagramAvailable() {
		if (nodes == null || nodes.size() <= 0 || isDiagramTooLarge()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Always false here. Subclasses can override it to make isDiagramAvailable return false.
	 */
	public boolean isDiagramTooLarge() {
		return false; 
	}

	protected void setTopLevelNodes(Set newTopLevelNodes) {
		topLevelNodes = newTopLevelNodes;
	}
}
