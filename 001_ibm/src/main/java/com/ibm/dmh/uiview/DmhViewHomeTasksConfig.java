/*
 * Parses HomeTasksConfig.xml from the config search paths once into static state (width, title,
 * default link target and a sorted list of top-level Items) and serves it to the home tasks view.
 * Each getter is synchronized and calls init first, which returns at once after a successful load;
 * reload clears the flag so the next getter parses the file again. Items are built recursively
 * from nested Item elements and record every problem in one shared Status. If any errors are
 * recorded, init logs them, posts a message to the current request if there is one, and throws
 * without setting the flag, so the next call retries.
 */
package com.ibm.dmh.uiview;

import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.ModelFileException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class DmhViewHomeTasksConfig {

	/**
	 * Replaced by a new list at the start of each init; getItems hands out this same list.
	 */
	private static List sections = null;
	private static String configFileName = "HomeTasksConfig.xml";
	private static String width;
	private static String title;
	private static String target;
	
	private static boolean isInitialized = false;
	
	/**
	 * Clears only the flag; the old values stay in place until a getter runs init again.
	 */
	public static synchronized void reload() {
		isInitialized = false;	
	}
		
  public static synchronized void init() throws WsaaException
  {
  	if (isInitialized)
  		return;
  	
  	sections = new ArrayList();
    Logger   logger   = LoggerMgr.getMainLogger();
    Status   status   = new Status(new StringBuffer().append(configFileName).append(" load").toString());
    
    try {
	    VarResolver   vr        = new VarResolver();
	    XmlLoader     xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);
	
	    // Variable-resolution warnings count as errors, and any error here skips item parsing
	    // below.
	    status.addErrorMsgs(configFileName, vr.getTrackerWarnings());
	    Element rootElement = xmlLoader.getRootElement();
	
	    width = rootElement.getAttribute("width");
	    title = rootElement.getAttribute("title");
	    target = rootElement.getAttribute("target");
	    
	    // Missing target and width get defaults ("WSAAHelp" and "350px"); a missing title has no
	    // default and is recorded as an error.
	    if (target == null || target.length() == 0)
	    	target = "WSAAHelp";
	    
	    if (width == null || width.length() == 0)
	    	width = "350px";
	
	    if (!status.errorsOccurred()) {
	      if (title == null || title.length() == 0)
	      	status.addErrorMsg("DmhViewHomeTaskConfig.init()", "The HomeTasksConfig tag must specify a title.");
	      
	      Element rtElements[] = XPathUtil.getChildren(rootElement, "Item");
	      for (int i = 0; i < rtElements.length; i++) {
	        Item section = new Item(rtElements[i], true, status);
	        sections.add(section);
	      }
	      // Top-level items use the same ordering as each item's children.
	      Collections.sort(sections, new ItemComparator());
	    }
    } catch (Exception e) {
    	  status.addException("DmhViewHomeTaskConfig.init()", "Unhandled exception", e);
    }

    logger.log(2, status.toString());

    if (status.errorsOccurred()) {
      // Display message in Help portal if the process is HTTP.
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      // Outside an HTTP request, the problems are reported only through the log and the exception.
      if (dmhRequest != null) {
        final String text = "<pre style=\"margin: 0px; font-size: 11px;\">" + status + "</pre>";
        Utils.addMessage(dmhRequest.getRequest(), MsgMgr.dmh9999i(text));
      }
     
      // Thrown before isInitialized is set, so a failed load is attempted again on the next getter
      // call.
      throw new ModelFileException(configFileName, status);
    }
    logger.log(2, status.toString());
    isInitialized = true;
  }
   
  /**
   * Ordering: leaves before items with children, then ascending order, then null labels first,
   * then the request locale's collation, or the default locale's without a current request. For
   * example, a leaf with order 90 precedes a section with order 10.
   */
  static class ItemComparator implements Comparator {

    /**
     * The collator is fixed when the comparator is created, taking the locale of the request
     * current at sort time.
     */
    Collator comp = DmhRequest.currentRequest() == null ? Collator.getInstance() :
      Collator.getInstance(DmhRequest.currentRequest().getLocale());

    public int compare(Object o1, Object o2) {
    	int result;
      Item item1 = (Item)o1;
      Item item2 = (Item)o2;
   
      // If one item has only a label and the other item is an item list
      // with a list of items, always put the 'composite' item last.
      String section1 = item1.getLabel();
      String section2 = item2.getLabel();
      result = 0;
      
      if (!item1.hasChildren() && item2.hasChildren())
      	result = -1;
      else if (item1.hasChildren() && !item2.hasChildren())
      	result = 1;
      else if (item1.getOrder() < item2.getOrder())
      	result = -1;
      else if (item1.getOrder() > item2.getOrder())
      	result = 1;
      else if (section1 == null && section2 == null)
        result = 0;
      else if (section1 == null && section2 != null)
        result = -1;   
      else if (section1 != null && section2 == null)
        result = 1;  
      else 
  	    result = comp.compare(section1, section2);
      
      return result;
    }
  }  
  
  static synchronized String getTitle() throws WsaaException
  {
  	init();
  	return title;
  }
  
  static synchronized String getWidth() throws WsaaException
  {
  	init();
  	return width;
  }

  static synchronized String getTarget() throws WsaaException
  {
  	init();
  	return target;
  }
  
  public static synchronized List getItems() throws WsaaException
  {
  	init();
  	return sections;
  }
  
  /**
   * One task or section node; its constructor builds all descendants and sorts each level.
   */
  public static class Item {
  	private String label;
  	private String bgcolor;
  	private String help;
  	private Item []childItems = new Item[0];
  	/**
  	 * Items start collapsed. A "collapsed" attribute of "0" or "false" (any case) expands the
  	 * item, any other non-blank value collapses it, and a blank value keeps the default.
  	 */
  	private boolean isCollapsed = true;
  	private String target;
  	private boolean isTop = false;
  	private String borderTopColor;
  	private int order;
  	
  	public Item(Element e, boolean isTop, Status status)
  	{
  		// Only the root items are built through this constructor with isTop true; children use the
  		// two-argument form and keep false.
  		this(e, status);
  		this.isTop = isTop;
  	}
  	
    public Item(Element e, Status status)
    {
    	try {
	      label = e.getAttribute("label");
	      bgcolor = e.getAttribute("bgcolor");
	      help = e.getAttribute("help");
	      target = e.getAttribute("target");
	      borderTopColor = e.getAttribute("borderTop");
	      if (e.getAttribute("collapsed").trim().length() > 0)
	        isCollapsed = ! e.getAttribute("collapsed").trim().equals("0")
	                   && ! e.getAttribute("collapsed").trim().equalsIgnoreCase("false");
	      String orderStr = e.getAttribute("order");
	      // A missing order becomes 50, the middle position; a non-numeric value throws, and the
	      // catch below records it.
	      if (orderStr == null || orderStr.length() == 0)
	      	orderStr = "50";
	      order = Integer.parseInt(orderStr);
	      Element []taskElements = XPathUtil.getChildren(e, "Item");
	      
	      if (label == null || label.length() == 0)
	      	status.addErrorMsg("Item()", "No label tag specified for item.");
	      
	      // Leaves must have help, and items with children must not have it; either breach is
	      // recorded as an error, not thrown.
	      if (taskElements.length == 0)
	      {
	      	if (help == null || help.length() == 0)
	      		status.addErrorMsg("Item()", new StringBuffer().append("No help tag specified for item with label: ").append(label).toString());
	      }
	      else
	      if (help != null && help.length() > 0)
      		status.addErrorMsg("Item()", new StringBuffer().append("A help tag was specified for a section with label: ").append(label).toString());
	      
	      List l = new LinkedList();
	      for (int i = 0; i < taskElements.length; i++)
	        l.add(new Item(taskElements[i], status));
	      Collections.sort(l, new ItemComparator());
	      childItems = (Item [])l.toArray(new Item[l.size()]);
    	} catch (Exception x) {
    		x.printStackTrace(System.err);
    		status.addException("Item()", "Unhandled exception", x);
    	}
    }

    public boolean isCollapsed() {
    	return isCollapsed;
    }
    
    public boolean isExpanded() {
    	return !isCollapsed();
    }
    
    public String getLabel() {
    	return label;
    }
    
    public String getHelp() {
    	return help;
    }
    
    /**
     * An empty target falls back to the config-level target, which may trigger a load, and is then
     * cached in the field.
     */
    public String getTarget() {
    	if (target == null || target.length() == 0)
    	{
    		try {
					target = DmhViewHomeTasksConfig.getTarget();
				} catch (WsaaException e) {
					throw new WsaaRuntimeException(e);
				}
    	}
    	return target;
    }
    
    public int getOrder() {
    	return order;
    }
    
    public String getBorderTopColor()
    {
    	return borderTopColor;
    }
    
    public boolean hasBorderTopColor()
    {
    	return borderTopColor != null && borderTopColor.length() > 0;
    }
    
    /**
     * True only for top-level items that have children.
     */
    public boolean isSection() {
    	return isTop && hasChildren();
    }

    public boolean isSubsection() {
    	return !isTop && hasChildren();
    }
    
    public boolean hasHelp() {
    	return getHelp() != null && getHelp().length() > 0;
    }
    
    public String getBackgroundColor() {
    	return bgcolor;
    }
    
    public boolean hasBackgroundColor() {
    	return  bgcolor != null && bgcolor.length() > 0; 
    }
    
    public Item[] getItems() {
    	return childItems;
    }
    
    public boolean hasChildren() {
			return childItems.length > 0;
		}
    /**
     * Stops at the first child that has children of its own.
     */
    public boolean hasGrandChildren() {
    	boolean result = false;
    	if (hasChildren())
    		for (int i = 0; !result && i < childItems.length; i++)
    		  if (childItems[i].hasChildren())
    		  	result = true;
    	return result;
    }
  }
}
