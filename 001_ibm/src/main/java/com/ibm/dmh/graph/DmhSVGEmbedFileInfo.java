package com.ibm.dmh.graph;

/**
 * DmhSVGEmbedFileInfo gives information needed to embed an SVG image. 
 * Other information here is diagram data.
 */
public class DmhSVGEmbedFileInfo {
	/**
	 * Shared by all instances, so ids run dmhsvg0, dmhsvg1, and so on. This keeps several embedded
	 * diagrams on one page distinct.
	 */
	private static int counter = 0;
	public static final String SVG_DIAGRAM_BEAN = "dmhSVGBean";
	private boolean diagramAvailable = false;
	private DmhIDiagramFilter diagramFilter = null;
	private boolean diagramTooLarge = false;
	private int height = 0;
	private boolean simpleEmbed = false;
	private String svgFileName = null;
	/**
	 * This default is always replaced in the constructor by a numbered id.
	 */
	private String svgId = "dmhsvg";
	private int width = 0;
	
	public DmhSVGEmbedFileInfo() {
		setNextSvgId();
	}
	/**
	 * @return Returns the diagramFilter.
	 */
	public DmhIDiagramFilter getDiagramFilter() {
		return diagramFilter;
	}
	public int getHeight() {
		return height;
	}
	public String getSvgFileName() {
		return svgFileName;
	}
	public String getSvgId() {
		return svgId;
	}
	public int getWidth() {
		return width;
	}
	public boolean isDiagramAvailable() {
		return diagramAvailable;
	}
	public boolean isDiagramTooLarge() {
		return diagramTooLarge;
	}
	public boolean isSimpleEmbed() {
		return simpleEmbed;
	}
	/**
	 * Sets whether a diagram is available
	 * @param isAvailable flag indicating whether or not the diagram is available
	 */
	public void setDiagramAvailable(boolean isAvailable) {
		this.diagramAvailable = isAvailable;
	}
	/**
	 * @param diagramFilter The diagramFilter to set.
	 */
	public void setDiagramFilter(DmhIDiagramFilter diagramFilter) {
		this.diagramFilter = diagramFilter;
	}
	/**
	 * @param diagramTooLarge The diagramTooLarge to set.
	 */
	public void setDiagramTooLarge(boolean diagramTooLarge) {
		this.diagramTooLarge = diagramTooLarge;
	}
	/**
	 * @param height The height to set.
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * Assigns the next unique SVG id from the shared counter.
	 */
	public void setNextSvgId() {
		// Each call uses up one number from the shared counter, so ids stay unique even when they
		// are reassigned.
		String s;
		synchronized (DmhSVGEmbedFileInfo.class) {
			s = "dmhsvg" + (counter++);
		}
		setSvgId(s);
	}
	/**
	 * @param simpleEmbed The simpleEmbed to set.
	 */
	public void setSimpleEmbed(boolean simpleEmbed) {
		this.simpleEmbed = simpleEmbed;
	}
	/**
	 * @param newSvgFileName The svgFileName to set.
	 */
	public void setSvgFileName(String newSvgFileName) {
		this.svgFileName = newSvgFileName;
	}
	/**
	 * @param string The svgId to set.
	 */
	public void setSvgId(String string) {
		// Bypasses the counter. A value set here is not checked for uniqueness.
		svgId = string;
	}
	/**
	 * @param width The width to set.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
