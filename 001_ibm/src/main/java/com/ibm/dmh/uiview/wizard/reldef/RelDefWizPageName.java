/*
 * Renders and validates the wizard page that holds the relationship definition's name and
 * description. The create and update pages share it and supply the page id, the title and their
 * own extra checks. renderPage writes the current values into the form, escaped for their HTML
 * context. validate checks that a name is present and enforces the 255-character limit on both
 * fields.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wizard page: User-defined relationship definition name
 */
abstract class RelDefWizPageName extends RelDefWizPage
{
//----------------------------------------------------------------------------
// Private Member Variables
//----------------------------------------------------------------------------
    //Internationalization variables
	private static String i18n_RelDef_name;
	private static String i18n_Description;

//----------------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------------
    protected RelDefWizPageName(DmhWizard wizard)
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
	    // A missing key is printed, and the labels after it stay null.
	    try
    	{
	        // Initialize NLS resource bundles
	        ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
            i18n_RelDef_name           = rb.getString("RelDef_name_entry");
            i18n_Description           = rb.getString("Description_entry");
        }
        catch (MissingResourceException e)
        {   
            e.printStackTrace();
        }
    }

    protected void renderPage(PrintWriter out)
    {
        out.println("\t<p>");
        out.println("\t\t "+getLabelTag("Name",i18n_RelDef_name)+": <br>");
        // Double quotes in the name become &quot; so the value stays inside the double-quoted
        // attribute. The 255 maxlength matches the limit in validate.
        out.println("\t\t <input type='text' class='textfield' id='Name' name='Name' size='40' value=\""+StringUtils.replace(_name, "\"", "&quot;")+"\" maxlength='255'>");
        out.println("\t</p>");
        out.println("\t<p>");
        out.println("\t\t "+getLabelTag("Description",i18n_Description)+": <br>");
        // The description is escaped by escapeTextarea, since text inside a textarea needs its
        // ampersands and opening angle brackets handled rather than quotes.
        out.println("\t\t <textarea class='textarea' wrap='on' rows='5' id='Description' name='Description' cols='50'>"+escapeTextarea(_description)+"</textarea>");
        out.println("\t</p>");
    }

    // Escape markup so the text cannot close the textarea element
    private static String escapeTextarea(String text)
    {
        // A null description passes through unchanged.
        if (text == null)
        {
            return text;
        }
        // Ampersand is replaced first so the "&lt;" produced next is not escaped again: "a<b&c"
        // becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    public void validate()
    {
        String name = getProperty("Name");
        // An empty name and a name over 255 characters are separate checks. For example, a
        // 256-character name gives dmh5420w with the limit "255".
        if (name == null || name.length() == 0)
        {
            setErrorMessage(MsgMgr.dmh7773w(i18n_RelDef_name));
        }
        if (name != null && name.length() > 255)
        {
            setErrorMessage(MsgMgr.dmh5420w(i18n_RelDef_name, "255"));
        }

        // The textarea has no maxlength, so this check is the only limit on the description's
        // length.
        if (getProperty("Description").length() > 255)
        {
            setErrorMessage(MsgMgr.dmh5420w(i18n_Description, "255"));
        }
    }

} // This is the end of the RelDefWizPageName class
