package com.ibm.dmh.uiview.wizard.so;

import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhMetaComponentApplication;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhMessageText;

import java.util.List;
import java.util.Set;

/**
 *  This class is the superclass for wizard pages in the
 *  scanningOptionsWizards series.  Several of the methods simply
 *  return references from the wizard, so these code lines are
 *  put once in here.
 */
abstract public class DmhScanningOptionsWizardPage extends DmhWizardPage {
	
	/**
	 * Optional override for getScanningOptionsWizard. When null, the owning wizard is cast instead
	 * and must be a DmhScanningOptionsWizard.
	 */
	private DmhScanningOptionsWizard scanningWizard = null;
	
    // constructor
    public DmhScanningOptionsWizardPage(DmhWizard wizard) {
        super(wizard);
    }

    // Sets the scanning options wizard used by this page instead
    // of the owning wizard.
    public void setScanningWizard(DmhScanningOptionsWizard scanningWizard)
    {
    	this.scanningWizard = scanningWizard;
    }
    
    public DmhScanningOptionsWizard getScanningOptionsWizard() {
    	// use the directly set wizard if there is one,
    	// otherwise the owning wizard
    	if(this.scanningWizard != null)
    		return this.scanningWizard;
    	return (DmhScanningOptionsWizard) getWizard();
	}
 
    protected void addPropertyNames(Set props)
    {
		// prevKey remembers the type.key pair from the last request so initialize can tell when
		// the component changed.
		props.add("prevKey");
    }
    
    /** 
     * Returns the page instruction.  The page instruction is the
     * descriptive message displayed near the top of the page which
     * helps users understand what type of data pages are displaying.
     *
     * @return  String    instruction text for this page.
     */
    public String getInstructions()
    {
        return DmhMessageText.getText("scanningOptions_" + getID() + "_instructions");
    } // end getInstructions()
    
    /** 
     * Returns the page title.  The page title is the descriptive
     * message displayed near the top of the page which helps users
     * understand what type of data pages are displaying.
     *
     * @return  String    text to be placed into HTML title tag.
     */
    public String getTitle()
    {
        return DmhMessageText.getText("scanningOptions_" + getID() + "_title");
    } // end getTitle()
    
    /**
     * Returns the unique simple ID for this page.
     */
    public String getID() {
        // Subclasses return their id, from which the title and instruction message keys are built.
        return null;
    }
    
    // Initialize global options
    protected void initialize()
    {
    	super.initialize();
    	
    	// The inventory wizard supplies its target through resmgr and fld fields, so the type and
    	// key are derived here.
    	if (getWizard().getWizardType().equals("inventory")) {
    		String cnrType = DmhMetaComponentLibrary.getResourceManagerType(getPropertyInt("resmgr", 0));
    		// "CM" resource managers map to type 26, all others to type 23
    		setProperty("cmpntType", String.valueOf(cnrType.equals("CM") ?
    			26 : 23));
    		
    		// An existing component stops the lookup. The cached list is filled only once per
    		// wizard.
    		List components = getScanningOptionsWizard().getComponents();
    		if (components.size() == 0) {
    			int fieldCount = getPropertyInt("fieldCount", 1);
        		// The name comes from the field numbered by fieldCount, fld1 by default.
        		String name = getProperty("fld" + String.valueOf(fieldCount));
        		int cmpntType = getPropertyInt("cmpntType", 0);
        		int key = getPropertyInt("key", 0);
        		if (cmpntType != 0 && key == 0) {
        			if (cmpntType == DmhComponentType.ID_APPLICATION) {
        				key = DmhMetaComponentApplication.findApplicationIdByName(name);
        			}
        			else if (cmpntType == DmhComponentType.ID_LIBRARY) {
        				int siteId = getPropertyInt("site", 0);
        				key = DmhMetaComponentLibrary.getContainerId( siteId, name, cnrType);
        			}
        			// A lookup returning 0 or less is stored as key 0, which later shows as the
        			// plain name rather than a details link.
        			key = key <= 0 ?  0 : key;
        			setProperty("key", String.valueOf(key));
        		}
        		
        		// Added to the wizard's cached list, so later getComponents calls see it. The
        		// empty lang keeps it in every language-filtered selection list.
        		DmhScanningOptionsWizard.Component c =
        			new DmhScanningOptionsWizard.Component(
        				getPropertyInt("cmpntType", 0), name, getPropertyInt("key", 0),"");
              components.add(c);
              
              // When the component changes, reset the scanner
              // options and reload their defaults.
              String currKey = getPropertyInt("cmpntType", 0) + "." + getPropertyInt("key", 0);
              String prevKey = getProperty("prevKey");
              if (!currKey.equals(prevKey))
              {
              	setProperty("cobolScanner","");
            	setProperty("pliScanner","");
            	setProperty("sqlScanner","");
            	getScanningOptionsWizard().initializeDefaults();
              }
              setProperty("prevKey", currKey);
    		}
    	}
    }
    
}
