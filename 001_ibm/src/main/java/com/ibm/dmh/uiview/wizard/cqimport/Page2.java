/*
 * Shows the custom queries parsed from the XML that Page1 left in the XmlLocal property, lets the
 * user pick several, and saves the picked ones. initialize parses the XML into cqs, renderPage
 * offers one option per array entry keyed by its index, validate requires at least one pick, and
 * process parses the XML again and persists the entries at the chosen indices. Matching the picks
 * to queries relies on importCqs returning the queries in the same order for the same text.
 */
package com.ibm.dmh.uiview.wizard.cqimport;

import com.ibm.dmh.cq.Cq;
import com.ibm.dmh.cq.CqMgr;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class Page2 extends DmhWizardPage
{
	/*===============================================
	 *
	 *  Internationalized messages
	 *
	 *==============================================*/
	private static String i18n_Instructions;
	private static String i18n_Title;

	private static String i18n_Custom_queries_found;
	private static String i18n_Import_all;
	private static String i18n_Number_selected;
	static
	{
    	try
    	{
    		ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cqimport.Page2");
    		i18n_Instructions = rb.getString("Instructions");
    		i18n_Title = rb.getString("Title");
    		i18n_Custom_queries_found = rb.getString("Custom_queries_found");
    		i18n_Import_all = rb.getString("Import_all");
    		i18n_Number_selected = rb.getString("Number_selected");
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

    /** The ID of this wizard page. */
    public static final String ID = "Page2";

    /** Storage for list of custom queries */
    public Cq[] cqs;

    /*===============================================
	 *
	 *  Constructors
	 *
	 *==============================================*/

    public Page2(DmhWizard wizPage)
    {
    	super(wizPage);
    	setPageSize(630,630);
    }

    /*==============================
	 *
	 *  Methods
	 *
	 *=============================*/

    /**
     * Adds the wizard's property names to the given set.
     */
    public void addPropertyNames(Set propNames)
    {
    	Wiz.setPropertyNames(propNames);
    }

    /**
     * Gets the ID of this page.
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Gets the instructions for this page.
     */
    public String getInstructions()
    {
        return i18n_Instructions;
    }

    /**
     * Gets the title text for the wizard page.
     */
    public String getTitle()
    {
        return i18n_Title;
    }

    /**
     * Render the page.
     */
    protected void renderPage(PrintWriter out)
    {
		// Each option's value is the array index as a string and its text the query name; for
		// queries A and B the map is "0"->A, "1"->B, so the submitted picks are indices and
		// queries with equal names stay distinct.
		OrderedMap options = new OrderedMap();
		for(int i = 0; i < cqs.length; i++)
		{
			options.put(i+"", cqs[i].name);
		}

		out.println("	<p>");
		DmhViewSelectList list = new DmhViewSelectList("Cqs");
		list.setLabel(i18n_Custom_queries_found);
		list.setAutoLabel(true);
		list.setId(list.getName());
		list.setMultipleSelect(true);
		list.setAllowSelectAll(true);
		list.setOrderByText(true);
		list.setSize(20);
		list.add(options);
		out.println("		 " + list);
    	out.println("	</p>");
    }

    /**
     * Initialize page.
     */
    public void initialize()
    {
		try
		{
			// On a parse failure the error is logged and shown, and cqs keeps its previous value.
			cqs = CqMgr.importCqs(getProperty("XmlLocal"));
		}
		catch (WsaaException e)
		{
			LoggerMgr.getMainLogger().logErr(1, e);
			setErrorMessage(e.getWsaaMessage());
		}
    }

    /**
     * Validate the page.
     */
    public void validate()
    {
    	// An absent or empty selection reports dmh5458e.
    	String[] selected = getPropertyValues("Cqs");
    	if ((selected == null) || (selected.length == 0))
    	{
    		setErrorMessage(MsgMgr.dmh5458e());
    	}
    }

    /**
     * Process the page.
     */
    public void process()
    {
    	String[] selected = getPropertyValues("Cqs");
		try
		{
			// Each request builds new pages, so the queries are read again from the wizard's XML
			cqs = CqMgr.importCqs(getProperty("XmlLocal"));
			for(int i = 0; i < selected.length; i++)
			{
				// Each picked value is turned back into an index into the freshly parsed array,
				// e.g. "1" selects cqs[1].
				int idx = Integer.parseInt(selected[i]);
				cqs[idx].persistToDb(DmhRequest.currentRequest().getUserId(), false);
			}
		}
		catch (WsaaException e)
		{
			// A failure stops the loop, so queries persisted before it stay saved and later picks
			// are skipped.
			LoggerMgr.getMainLogger().logErr(1, e);
			setErrorMessage(e.getWsaaMessage());
		}
    }
}
