package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * RelDef CREATE name 
 *
 */
class RelDefWizPageNameCreate extends RelDefWizPageName
{
//----------------------------------------------------------------------------
// Public Constants
//----------------------------------------------------------------------------
    public  static final String ID = "PageNameCreate";

//----------------------------------------------------------------------------
// Private Member Variables
//----------------------------------------------------------------------------
    // Internationalization variables
    private static String i18n_Instructions_create;
    private static String i18n_Title_create;

//----------------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------------
    public RelDefWizPageNameCreate(DmhWizard wizard)
    {
        super(wizard);
    }

//----------------------------------------------------------------------------
// Public Methods
//----------------------------------------------------------------------------
    /**
     * Load resource bundle for internationalization.
     */
    static
    {
	    try
    	{
	        // Initialize NLS resource bundles
	        ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
            i18n_Instructions_create = rb.getString("Instructions_create");
            i18n_Title_create        = rb.getString("Title_create");
        }
        catch (MissingResourceException e)
        {   
            e.printStackTrace();
        }
    }

    // identifier of this page
    public String getID()
    {
	    return ID;
    }

    // summary of instructions for this page
    public String getInstructions()
    {
        return i18n_Instructions_create;
    }

    // title of this page
    public String getTitle()
    {
        return i18n_Title_create;
    }

    // Validate input on this page.
    public void validate()
    {
        // Runs the shared empty and length checks first, then adds the uniqueness rule.
        super.validate();

        String newName = getProperty("Name");
        // A new definition may not reuse the name of any existing one.
        if (UserDefRelDef.exists(newName))
        {
            setErrorMessage(MsgMgr.dmh5508e(newName));
        }
    }

} // This is the end of the RelDefWizPageNameCreate class
