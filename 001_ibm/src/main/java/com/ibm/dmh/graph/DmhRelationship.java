/*
 * Holds one link between a source and a target node, each end marked END_NONE or END_ARROW, plus
 * an optional DmhLine; toString writes the source label, an arrow token for the end pair, the
 * target label, then the line text.
 */
package com.ibm.dmh.graph;

/**
 * A relationship between a source node and a target node, with the end style
 * at each side and the line used to draw it.
 */
public class DmhRelationship {
	public static final int END_NONE = 1;
	public static final int END_ARROW = 2;
	
	/**
	 * toString calls getLabel on both nodes, so both must be set before it is used.
	 */
	DmhINode sourceNode;
	DmhINode targetNode;
    int sourceEnd = END_NONE;
    int targetEnd = END_NONE;
	DmhLine line;
	
	/**
	 * Both ends start as END_NONE, so toString joins the labels with "-".
	 */
	DmhRelationship(DmhINode node1, DmhINode node2) {
		this(node1, END_NONE, node2, END_NONE);
	}
	
	DmhRelationship(DmhINode node1, int end1, DmhINode node2, int end2) {
		sourceNode = node1;
		sourceEnd = end1;
		targetNode = node2;
		targetEnd = end2;
	}
	
	public DmhINode getSourceNode() {
		return sourceNode;
	}
	public void setSourceNode(DmhINode newVal) {
		sourceNode = newVal;
	}
	
	public DmhINode getTargetNode() {
		return targetNode;
	}
	public void setTargetNode(DmhINode newVal) {
		targetNode = newVal;
	}
	
	public int getSourceEnd() {
		return sourceEnd;
	}
	public void setSourceEnd(int newVal) {
		sourceEnd = newVal;
	}
	
	public int getTargetEnd() {
		return targetEnd;
	}
	public void setTargetEnd(int newVal) {
		targetEnd = newVal;
	}
	
	public DmhLine getLine() {
		return line;
	}
	public void setLine(DmhLine newVal) {
		line = newVal;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer outString = new StringBuffer();
		outString.append(sourceNode.getLabel());
		String rel = null;
		if (sourceEnd == END_NONE && targetEnd == END_NONE) {
			rel = "-";
		} else if (sourceEnd == END_NONE && targetEnd == END_ARROW) {
			rel = "->";
		} else if (sourceEnd == END_ARROW && targetEnd == END_NONE) {
			rel = "<-";
		} else {
			rel = "<->";
		}
		outString.append(rel);
		outString.append(targetNode.getLabel());
		outString.append(" ");
		// Without a line, the text ends in "line=" with nothing after it.
		if (line == null) {
			outString.append("line=");
		} else {
			outString.append(line.toString());
		}
		return outString.toString();
	}
}
