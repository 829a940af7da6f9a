package com.ibm.dmh.uiview.wizard.dre;

import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.ModelFileException;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * This class loads the DRE types and their fields from
 * DreWizConfig.xml and gives access to them.
 *
 */
public class DreWizConfig {

  // The DRE types, keyed by type id
  
  private static final Map dreTypeMap = new TreeMap();
	/**
	 * Located through ConfigMgr's config search paths.
	 */
	private static String configFileName = "DreWizConfig.xml";

	/**
	 * Set only after a load with no errors, so a failed load is tried again on the next call.
	 */
	private static boolean isInitialized = false;
  /**
   * Loads every DreType from the XML file into dreTypeMap. Types put before a failure stay in the
   * map, and a retry puts them again under the same typeId.
   */
  public static void init() throws WsaaException {
  	
  	if (isInitialized) {
  		
  		return;  // already initialized
  		
  	}

  	Logger logger = LoggerMgr.getMainLogger();
  	
    // Load the properties file
    
    Status status = new Status(configFileName + " load");
    try {
    	    
	    VarResolver vr = new VarResolver();  // automatically tracks all variables used
	    XmlLoader xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);
	    status.addErrorMsgs(configFileName, vr.getTrackerWarnings());
	    Element rootElement = xmlLoader.getRootElement();
	    if (!status.errorsOccurred()) {
	    	
	    	Element[] rtElements = XPathUtil.getChildren(rootElement, "DreType");
	    	for (int i=0;i<rtElements.length;++i) {
	    		
	        DreType rt = new DreType(rtElements[i]);
	        // Keyed by the typeId attribute, so a later type with the same id replaces an earlier
	        // one. TreeMap orders the ids as strings, so "10" sorts before "2".
	        dreTypeMap.put(rt.typeId, rt);
	        
	      }
	    	
	    }
    
    } catch (Exception e) {
    	
    	// Any exception, including one from XmlLoader, becomes a status error and so leads to the
    	// ModelFileException below.
    	status.addException("DreWizConfig.init()", "Unhandled exception", e);
    	
    }
    
  	logger.log(2, status.toString());
    if (status.errorsOccurred()) {
    	
    	// isInitialized stays false here.
    	throw new ModelFileException(configFileName, status);
    	
    }
  	logger.log(2, status.toString());
  	isInitialized = true;
    
  }

  /*
   * Returns a set of the field names
   * that are referenced by the Dre
   * wizard.
   */
  public static Set getAllPossibleFieldNames() {
  	
  	// Names carry the "Dre" prefix used for wizard properties, so field "Host" becomes "DreHost".
  	// The set merges names shared by several types, and it is empty if no types are loaded.
  	Set s = new HashSet();
  	Iterator i = dreTypeMap.values().iterator();
  	while (i.hasNext()) {
  		
  		DreType rm = (DreType)i.next();
  		for (int j=0; j<rm.fields.length; ++j) {
  			
  			s.add("Dre" + rm.fields[j].name);
  			
  		}
  		
  	}
  	return s;
  	
  }
  
  /**
   * Get DRE type.
   *
   * @param typeId String to match on.
   * @return returns DRE type.
   */
  public static DreType getDreType(String typeId) {
  	
  	// Null when no loaded type has this id.
  	return (DreType)dreTypeMap.get(typeId);
  	
  }
  
  /**
   * Returns the collection of configured DRE types.
   *
   * @return collection of DRE types, each with its fields and
   * information on how to present their values.
   */
  public static Collection getDreTypes() {
  	
  	// A view of the map, in typeId string order.
  	return dreTypeMap.values();
  	
  }

  /**
   * this contains metadata for all the fields of
   * each type of DRE
   */
  public static class DreType {
  	
  	public String name;  // internal name
  	public String label;  // displayed label
  	public String typeId;
  	public Field[] fields;

  	/**
     * This constructor takes an XML element
     * and reads the DRE type's attributes and
     * its Field children from it.
     *
     * @param e XML element representing a DRE type
     */
		public DreType(Element e) {
			
			// A failure is printed and swallowed. Members not yet reached stay null, including
			// fields.
			try {
				
				name = e.getAttribute("name");
				label = e.getAttribute("label");
				typeId = e.getAttribute("typeId");
				Element[] fieldElements = XPathUtil.getChildren(e, "Field");
				List l = new LinkedList();
				for (int i=0; i<fieldElements.length; ++i) {
					l.add(new Field(fieldElements[i]));
				}
				fields = (Field[])l.toArray(new Field[l.size()]);
				
			} catch (Exception x) {
				
				x.printStackTrace(System.err);
				
			}
			
		}
  	
  }
  
  /**
   * A field of a DRE type, as configured in the XML file.
   *
   */
	public static class Field {
		
		String name;
		String label;
		String defaultVal;
		String type;
		boolean isRequired;
		public MenuItem[] menuItems;

		/**
		 * As in DreType, a failure is printed and swallowed, and members not yet reached stay
		 * null.
		 */
		public Field(Element e) {
			
			try {
				
				name = e.getAttribute("name");
				label = e.getAttribute("label");
				defaultVal = e.getAttribute("default");
				String required = e.getAttribute("required");
				// Only a case-insensitive "true" makes the field required. Any other value, or no
				// attribute, means optional.
				isRequired = required==null ? false : required.equalsIgnoreCase("true");
				type = e.getAttribute("type");
				if (type==null || type.length()==0) type = "text";  // default
				Element[] menuItemElements = XPathUtil.getChildren(e, "MenuItem");
				List l = new LinkedList();
				for (int i=0; i<menuItemElements.length; ++i) {
					l.add(new MenuItem(menuItemElements[i]));
				}
				menuItems = (MenuItem[])l.toArray(new MenuItem[l.size()]);
				
			} catch (Exception x) {
				
				x.printStackTrace(System.err);
				
			}
			
		}
		
	} 
  
	/**
   * A choice offered by a list field.
   *
	 */
	public static class MenuItem {
		
		String label;
		String value;
		
		/**
		 * The label is shown in the list, and the value is what the list submits.
		 */
		public MenuItem(Element e) {
			
			label = e.getAttribute("label");
			value = e.getAttribute("value");
			
		}
		
	}

}
