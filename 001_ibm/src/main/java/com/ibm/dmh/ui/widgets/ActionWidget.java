/*
 * Builds an action button from an <ActionWidget> XML element and, at render time, turns it into
 * link markup by delegating to a Hyperlink. The constructor adds to the caller's propsEncountered
 * set every Prop that the link or its visibility expression depends on, then snapshots that set
 * into props, so the caller sees the additions too. The getters take an optional VarResolver: when
 * one is given, the produced text is passed through it; otherwise it is returned unresolved.
 */
package com.ibm.dmh.ui.widgets;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * ActionWidget.java --
 * <p>
 * A generic Action widget.
 * <p>
 *
 */
public class ActionWidget extends IWidget implements Comparable
{
	/** The button label. */
	public String label;

	/** A button icon, if applicable. */
	public String icon;
	
	/** A Boolean, 0 or 1.*/
	public String isVisible;
	
	/** A Boolean, 0 or 1.*/
	public String isExpanded;

	/** An optional javascript expression producing boolean */
	public String confirmDialog;

	/** The Hyperlink info. */
	public Hyperlink hyperlink;
	
	/** Any props used by this ActionWidget's hyperlinks. */
	public Prop[] props;
	
	
	/**
	 * Constructs an ActionWidget from a corresponding &lt;ActionWidget&gt;
	 * element.
	 */
	public ActionWidget(Element e, String hlq, Set propsEncountered, Status status)
	{
		try
		{
			label = e.getAttribute("label");
			icon = e.getAttribute("icon");
			isVisible = e.getAttribute("isVisible");
			isExpanded = e.getAttribute("isExpanded");
			confirmDialog = StringUtils.getString(e.getAttribute("confirmDialog"), "");
			
			NodeList nl = XPathAPI.selectNodeList(e, "Hyperlink");
			
			// Only the first <Hyperlink> child is used; without one, hyperlink stays null, and the
			// getters that read it require one.
			if (nl.getLength() > 0)
				hyperlink = new Hyperlink(hlq, (Element)nl.item(0), status);
			
			if (hyperlink != null && hyperlink.dependentProps != null)
				propsEncountered.addAll(Arrays.asList(hyperlink.dependentProps));
			
			if (!StringUtils.isEmpty(isVisible) && isVisible.indexOf("$P{") != -1)
			{
				try
				{
					// Each $P{name} in the visibility expression adds that Prop of hlq to the set.
					// Failures here are logged and the rest of the constructor still runs.
					Pattern p = Pattern.compile("\\$P\\{([^\\}]+)\\}");
					Matcher m = p.matcher(isVisible);
					
					while (m.find()) {
						String propName = m.group(1);
						propsEncountered.add(Prop.lookup(hlq, propName));
					}
				}
				catch (Exception x)
				{
					LoggerMgr.getMainLogger().logErr(1, x);
				}
			}
			
			// The Id Prop is removed from the shared set before the snapshot, so props never holds
			// it.
			Prop idProp = Prop.lookup(hlq, "Id", null);
			
			if (idProp != null)
				propsEncountered.remove(idProp);
			
			this.props = (Prop[])propsEncountered.toArray(new Prop[propsEncountered.size()]);
		}
		catch (TransformerException ex)
		{
			LoggerMgr.getMainLogger().logErr(1, ex);
		}
	}
	
	
	public boolean isVisible(VarResolver vr) throws WsaaException
	{
		// An empty or absent isVisible means visible; otherwise the expression is evaluated, with
		// a fresh VarResolver if none is passed.
		if (isVisible == null || isVisible.equals(""))
		{
			return true;
		}
		else
		{
			if (vr == null)
				vr = new VarResolver();
			
			return vr.resolveBoolean(isVisible, null);
		}
	}
	
	
	public String getAnchorTag(VarResolver vr, HttpServletRequest req, DataSet dset, String additionalParams) throws WsaaException
	{
		// The link is built for field index 0 before any variables are resolved.
		String s = hyperlink.toString(req, dset, 0, additionalParams);
		return (vr == null) ? s : vr.resolveString(s, null);
	}
	

	public String getHref(VarResolver vr, HttpServletRequest req, DataSet dset, String additionalParams) throws WsaaException
	{
		String s = hyperlink.getUrl(req, dset, 0);
		return (vr == null) ? s : vr.resolveString(s, null);
	}
	
	
	public String getTarget(VarResolver vr) throws WsaaException
	{
		String s = hyperlink.target;
		return (vr == null) ? s : vr.resolveString(s, null);
	}
	
	
	public String getWindowFeatures(VarResolver vr) throws WsaaException
	{
		String s = hyperlink.windowFeatures;
		return (vr == null) ? s : vr.resolveString(s, null);
	}
	
	
	public String getConfirmDialog(VarResolver vr) throws WsaaException
	{
		String s = confirmDialog;
		return (vr == null) ? s : vr.resolveString(s, null);
	}
	
	
	public int compareTo(Object o)
	{
		// Orders widgets by label, ignoring case; an argument that is not an ActionWidget throws
		// ClassCastException.
		ActionWidget aw = (ActionWidget)o;
		
		return label.toLowerCase().compareTo(aw.label.toLowerCase());
	}
}
