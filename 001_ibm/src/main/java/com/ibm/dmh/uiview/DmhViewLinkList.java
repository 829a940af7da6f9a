package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class for rendering a list of DmhIHtmlLinks in a variety of styles. It's important to
 * note that this class can be applied to objects of different types but they
 * must all inherit from DmhIHTMLLink.
 *
 */
public class DmhViewLinkList {

	/**
	 * Shared instances: every list using a style goes through the same writer object.
	 */
	public static final LinkWriter STYLE_BULLETED = new BulletedList();
	public static final LinkWriter STYLE_SIMPLE = new SimpleList();
	public static final LinkWriter STYLE_TABLE = new TableList();
	public static final LinkWriter STYLE_ACTIONS =  new ActionList();
	
	ArrayList links;
	LinkWriter style = STYLE_SIMPLE;
	DmhRequest dmhRequest;
	
	public DmhViewLinkList(ArrayList links)
	{
		this.links = links;
		dmhRequest = DmhRequest.currentRequest();
	}
	
	public void setStyle(LinkWriter style)
	{
		this.style = style;
	}
	
	/**
	 * A null or empty list writes nothing, not even the list start and end. A section header is
	 * written only when a link's section text differs from the previous link's, so links must
	 * arrive grouped by section. A null section counts as "", so leading links without a section
	 * get no header. "first" tells the writer whether the header comes before any link.
	 */
	public void renderLinks(PrintWriter out)
	{
		if (links != null && links.size() > 0)
		{
			String section = "";
			String prevSection = "";
			
			// Control how the links list will be rendered
			style.writeStartList(out);

			boolean first = true;
			Iterator i = links.iterator();
			while (i.hasNext()) {
				DmhIHTMLLink link = (DmhIHTMLLink)i.next();
				prevSection = section;
				section = link.getSectionText() != null ? link.getSectionText() : "";
				if (!section.equals(prevSection))
					style.writeSectionHeader(out, section, first);

				// Main rendering loop for the link list
				style.writeLink(out, getLink(link));
				first = false;
			}

			style.writeEndList(out);
		}
	}
	
	// Should return a string corresponding to an HTML link produced from the 
	// passed DmhIHtmlLink.
  public String getLink(DmhIHTMLLink link)
  {
  	return link.toString();
  }
}
