/*
 * Base of the configured data views. Each constructor call registers the view in one static map
 * keyed by type name and view name, e.g. "ListView.Orders", and reports a duplicate key through
 * Status. setAttrs then links a parent view from that same map, so a parent must be constructed
 * before any child's setAttrs runs. lookup turns a numeric name into an asset type name before
 * building its key. getBreadcrumbLink renders a view as a servlet link, or through the view's
 * Hyperlink for external views.
 */
package com.ibm.dmh.ui;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IViewConfig
{
	//-------------------------------------------------------------------------
	// Fields
	//-------------------------------------------------------------------------
	   private static final Map            registry=new HashMap();
	   private static       String[]       names=null;
	   private static       IViewConfig[]  instances=null;
	   /**
	    * View type codes; the constructor, getLocation and getBreadcrumbLink map them to type
	    * names.
	    */
	   public  static final int            COUNT_VIEW=1;
	   public  static final int            LIST_VIEW=2;
	   public  static final int            DETAIL_VIEW=3;
	   public  static final int            EXTERNAL_VIEW=4;
   public  String                 name;
   public  String                 label;
   public  String                 desc;
   public  int                    viewType;
   public  IViewConfig            parentView;

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	// Note that hlq is prepended to the name of the Data View in
	// the registry.  Views hold no reference to their hlq themselves.
	public static IViewConfig lookup(String hlq,String name) {
		// A numeric name is taken as an asset type and replaced by that type's name when one is
		// found; an unknown number is used as written. The key is hlq + "." + name, so finding a
		// view the constructor stored needs hlq equal to its type string, e.g. "DetailView".
		if (StringUtils.isNumeric(name)) {
			AssetType at=AssetType.lookup(name,null);
			if (at!=null) name=at.name;
		}
		return (IViewConfig)registry.get(hlq + "." + name);
	}
	//-----------------------------------------------------------------------------------
	public static void reset() {
		registry.clear();
		names=null;
		instances=null;
	}
	//-----------------------------------------------------------------------------------
	public static void removeName(String name) {
		// name must be the full registry key, such as "ListView.Orders".
		registry.remove(name);
		names=null;
		instances=null;
	}
	//-----------------------------------------------------------------------------------
	public IViewConfig(int viewType,String name,Status status) {
		this.name=name;
		this.viewType=viewType;
		String typeString=null;
		switch (viewType) {
		case COUNT_VIEW    : typeString="CountView"    ; break;
		case LIST_VIEW     : typeString="ListView"     ; break;
		case DETAIL_VIEW   : typeString="DetailView"   ; break;
		case EXTERNAL_VIEW : typeString="ExternalView" ; break;
		}
		// An unrecognized viewType leaves typeString null and gives a key starting with "null.".
		String key=typeString + "." + name;
		if (registry.containsKey(key)) {
			// The first view under a key stays registered; the duplicate object is built but is
			// not in the registry.
			status.addErrorMsg(getLocation(),"A view with the specified name has already been encountered.");
		}else {
			registry.put(key,this);
		}
	}
	//-----------------------------------------------------------------------------------
	public void setAttrs(String label,String desc,String parentViewConfigName,Status status)
	{
		this.label=label;
		this.desc=desc;
		if (parentViewConfigName!=null && !parentViewConfigName.equals("")) {
			// The parent name is used as the full registry key, so it must include the type
			// prefix, e.g. "ListView.Orders".
			IViewConfig pView=(IViewConfig)registry.get(parentViewConfigName);
			if (pView==null) {
				status.addErrorMsg(
					getLocation(),
					"Invalid parent view config name [" + parentViewConfigName + "]");
			}else {
				parentView=pView;
			}
		}
	}
	//-----------------------------------------------------------------------------------
	public String getLocation()
	{
		String typeString=null;
		switch (viewType) {
		case COUNT_VIEW    : typeString="CountView"    ; break;
		case LIST_VIEW     : typeString="ListView"     ; break;
		case DETAIL_VIEW   : typeString="DetailView"   ; break;
		case EXTERNAL_VIEW : typeString="ExternalView" ; break;
		}
		return "<" + typeString + " name='" + name + "'>";
	}
	
	public String getBreadcrumbLink(String cssClass) throws WsaaException{

		String sql;
		
		if (viewType == EXTERNAL_VIEW){
			// External views take their href and target from the Hyperlink with no row, field 0
			// and no parameter map, so setAttrs must already have set the hyperlink.
			List links=((ExternalViewConfig)this).hyperlink.getAttributes(null, 0,(Map)null);
			return "<a title='" + label + "' class='" + cssClass + "' "  + 
				StringUtils.join(links.iterator(), " ") + ">" + label + "</a>"; 
		}
		
		switch (viewType) {
		case COUNT_VIEW    : sql="CountView"    ; break;
		case LIST_VIEW     : sql="ListView"     ; break;
		case DETAIL_VIEW   : sql="DetailView"   ; break;
		default            : sql=null;
		}
		
		// Other views link to the dist servlet with the type name and view name, e.g.
		// ?SQL=ListView&Name=Orders.
		return "<a title='" + label + "' class='" + cssClass + "' href='" + 
		   ConfigMgr.get("Urls.DistServlet") + "?SQL=" + sql + "&Name=" + name + "'>" +
		   label + "</a>"; 
	}
	//-----------------------------------------------------------------------------------
}
