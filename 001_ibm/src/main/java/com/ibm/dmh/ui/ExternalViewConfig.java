/*
 * Holds the external views read from configuration. addName creates each view and registers it by
 * its bare name. setAttrs then fills in its label, description, parent view and the single
 * Hyperlink child the view points to. The parent constructor also registers each instance in the
 * shared view registry under "ExternalView." plus the name, so the view can be reached both here
 * and through IViewConfig. lookup, getAllNames and getAll read only the local map, and reset
 * empties it.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExternalViewConfig
	extends IViewConfig
{
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	private   static final Map            registry=new HashMap();
	/**
	 * Key array built on the first getAllNames call; within this class only reset sets it back to
	 * null.
	 */
	private   static       String[]       names=null;
	/**
	 * Value array built on the first getAll call and cleared the same way as names.
	 */
	private   static       ExternalViewConfig[] instances=null;
	/**
	 * Set by setAttrs only when the element has exactly one Hyperlink child; it stays null
	 * otherwise.
	 */
	public    Hyperlink               hyperlink;

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	public static ExternalViewConfig lookup(String name)
		throws WsaaException
	{
		// Delegates with a null default, so a missing name becomes a logged message and a
		// WsaaException instead of a null return.
		ExternalViewConfig view=lookup(name,(ExternalViewConfig)null);
		if (view==null) {
			WsaaMessage msg=MsgMgr.dmh5012e(name,"ExternalViewConfig");
			LoggerMgr.getMainLogger().log(2,msg);
			throw new WsaaException(msg);
		}
		return view;
	}
	//-----------------------------------------------------------------------------------
	public static ExternalViewConfig lookup(String name,ExternalViewConfig defaultValue)
	{
		ExternalViewConfig view=(ExternalViewConfig)registry.get(name);
		return (view==null) ? defaultValue : view;
	}
	//-----------------------------------------------------------------------------------
	public static String[] getAllNames() {
		// The array order follows the HashMap's iteration order, not insertion order.
		if (names==null) names=(String[])registry.keySet().toArray(new String[registry.size()]);
		return names;
	}
	//---------------------------------------------------------------------------------
	public static ExternalViewConfig[] getAll() {
		if (instances==null)
			instances=(ExternalViewConfig[])registry.values().toArray(new ExternalViewConfig[registry.size()]);
		return instances;
	}
	//-----------------------------------------------------------------------------------
	public static void reset() {
		registry.clear();
		names=null;
		instances=null;
	}
	//-----------------------------------------------------------------------------------
	public static void addName(String name,Status status)
	{
		// On a duplicate name the first view stays registered and the new element only adds an
		// error to status; no second instance is built.
		if (registry.containsKey(name)) {
			status.addErrorMsg("<ExternalView>","Duplicate name encountered: [" + name + "]");
		}else {
			registry.put(name,new ExternalViewConfig(name,status));
		}
	}
	//-----------------------------------------------------------------------------------
	private ExternalViewConfig(String name,Status status) {
		// The superclass constructor also stores the view in the shared registry under
		// "ExternalView." + name and reports its own duplicate there.
		super(EXTERNAL_VIEW,name,status);
	}
	//-----------------------------------------------------------------------------------
	public void setAttrs(Element node,Status status)
	{
		// The DOM returns missing attributes as empty strings, and an empty parentView leaves the
		// superclass parentView unset.
		super.setAttrs(
			StringUtils.getString(node.getAttribute("label"),""),
			StringUtils.getString(node.getAttribute("desc"),""),
			StringUtils.getString(node.getAttribute("parentView"),""),
			status);
		try {
			NodeList nl=XPathAPI.selectNodeList(node,"Hyperlink");
			// Zero children and several children are both errors, e.g. two children give "[2]",
			// and hyperlink then stays null.
			if (nl.getLength()!=1) {
				status.addErrorMsg(
					getLocation(),
					"Invalid number of child hyperlinks [" + nl.getLength() + "].  Must be '1'.");
			}else {
				hyperlink=new Hyperlink(name,(Element)nl.item(0),status);
			}
		}catch (TransformerException e) {
			// An XPath failure is recorded in status instead of thrown, so configuration loading
			// goes on.
			status.addException(getLocation(),"Unanticipated exception.",e);
		}
	}
	//-----------------------------------------------------------------------------------
}
