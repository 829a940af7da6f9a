package com.ibm.dmh.uiview.wizard.dre;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Wizard with three pages for creating or editing a DRE. It registers itself under TYPE_DREWIZ
 * when the class is first loaded.
 */
public class DreWiz extends DmhWizard {

	private static String i18n_Title;
	public static final String TYPE_DREWIZ = "DreWiz";

	static {
		
		// If the bundle or key is missing, the stack trace is printed and the title stays null.
		// Registration below still runs.
		try {
			
			ResourceBundle rb = ResourceBundle.getBundle(
				"com.ibm.dmh.uiview.wizard.dre.DreWiz");
			
		  i18n_Title = rb.getString("Title");
		
		}
		catch (MissingResourceException e) {
			
			e.printStackTrace();
			
		}
		
	  // The class object is looked up by name once and cached in dreWizClass, then registered
	  // under TYPE_DREWIZ.
	  registerType(TYPE_DREWIZ, DreWiz.dreWizClass == null 
		  ? (dreWizClass = classForName("com.ibm.dmh.uiview.wizard.dre.DreWiz"))
		  : DreWiz.dreWizClass);
		
	}

	/**
	 * Sets the names of the properties that will be used by the wizard, 
	 * for use in parsing wizard data.
	 * 
	 * @param props a set to which the property names will be added
	 */
	public static void setPropertyNames(Set props) {
		
		props.add("DreId");
		props.add("DreName");
		props.add("DreDescription");
		props.add("DreSiteId");
		props.add("DreSiteName");
		props.add("DreTypeId");
		props.add("DreTypeName");
    props.add("DreJpPatterns");
		
		// Add the property names for each possible DreType
		
		props.addAll(DreWizConfig.getAllPossibleFieldNames());
		
	}
	
	/**
	 * Constructor
	 */
	public DreWiz() {

		// Initialize the config file
		
		try {
			
			// After a successful load this returns at once. A failed load is only logged, and the
			// pages are added anyway.
			DreWizConfig.init();

		} catch (WsaaException e) {
			
			LoggerMgr.getMainLogger().logErr(1,
				"Exception occurred while trying to initialize DreWizConfig.", e);
			
		}

		// Add pages
		
		addPage(new DreWizPage1(this));
		addPage(new DreWizPage2(this));
		addPage(new DreWizPage3(this));
		
	}

  public String getTitle() {
  	
    return i18n_Title;
    
  }
  
  /*
   * @see com.ibm.dmh.uiview.wizard.DmhWizard#isRefreshParentWhenFinished()
   */
  public boolean isRefreshParentWhenFinished() {
  	
    return true;
    
  }
  
  // Internal class usage code
  
  static Class dreWizClass;
  /**
   * A missing class becomes an error because a static initializer cannot throw a checked
   * exception.
   */
  static Class classForName(String className) {
  	try {
  		return Class.forName(className);
  	} catch (ClassNotFoundException cnfe) {
  		throw new NoClassDefFoundError(cnfe.getMessage());
  	}
  }
  
}
