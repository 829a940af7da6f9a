/*
 * Defines the custom query import wizard: it registers itself under the type name CqImportWiz,
 * builds its two pages in order, and supplies the property names both pages register. Page1
 * obtains the query XML and Page2 lets the user choose and save queries from it.
 */
package com.ibm.dmh.uiview.wizard.cqimport;

import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class Wiz extends DmhWizard
{
	/*===============================================
	 *
	 *  Internationalized messages
	 *
	 *==============================================*/
	private static String i18n_Title;
	/**
	 * Loads the wizard title; a missing bundle or key prints a stack trace and leaves the title
	 * null.
	 */
	static
	{
    	try
    	{
    		ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cqimport.Wiz");
    		i18n_Title = rb.getString("Title");
    	}
    	catch(MissingResourceException e)
    	{
    		e.printStackTrace();
    	} 
	}
	
	/*===============================================
	 *
	 *  Constants
	 *
	 *==============================================*/

    /** Type name under which this wizard class is registered. */
    public static final String TYPE_CQWIZ = "CqImportWiz";

    /*===============================================
	 *
	 *  Static Block
	 *
	 *==============================================*/

    static
    {
        // Runs once, when the class is initialized, so the type name is registered only after Wiz
        // has been loaded.
        DmhWizard.registerType(TYPE_CQWIZ, Wiz.class);
    }

    /*===============================================
	 *
	 *  Constructors
	 *
	 *==============================================*/

    public Wiz()
    {
        DmhWizard wiz = this;
        // Page1 comes first because Page2 reads the XmlLocal value that Page1 validates and, for a
        // URL, fills.
        wiz.addPage(new Page1(wiz));
        wiz.addPage(new Page2(wiz));
    }

    /*==============================
	 *
	 *  Public Methods
	 *
	 *=============================*/

    public static void setPropertyNames(Set propNames)
    {
    	// The list shared by both pages: the source fields and choice from Page1, and Cqs, which
    	// carries Page2's picked indices.
    	propNames.add("XmlLocal");
    	propNames.add("XmlUrl");
    	propNames.add("UrlUser");
    	propNames.add("UrlPassword");
    	propNames.add("XmlInputType");
    	propNames.add("Cqs");
    }

    /**
     * Get the title of this wizard.
     *
     * @return the title
     */
    public String getTitle()
    {
    	return i18n_Title;
    }

	public boolean isRefreshParentWhenFinished()
	{
		// Always true, whatever the pages did.
		return true;
	}
}
