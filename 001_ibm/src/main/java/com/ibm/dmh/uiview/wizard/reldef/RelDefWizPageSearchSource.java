/*
 * Source-side criteria page: definingSource returns true, and the id, title and instructions come
 * from its own static block. process reloads the properties, copies Source_IgnoreCase and
 * SourceCriteria into the source fields, and saves them with setProperties.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class RelDefWizPageSearchSource extends RelDefWizPageSearch
{
	public static final String ID = "PageSearchSource";

    private static String i18n_Instructions_source_asset_search;
    private static String i18n_Title_source_asset_search;

    static
    {
		try
		{
		    ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");

		    i18n_Instructions_source_asset_search = rb.getString("Instructions_source_asset_criteria");
		    i18n_Title_source_asset_search = rb.getString("Title_source_asset_search");
		}
		catch (MissingResourceException e)
		{
			e.printStackTrace();
		}
	}

	public RelDefWizPageSearchSource(DmhWizard wizard)
	{
		super(wizard);
	}

	public String getID()
	{
		return ID;
	}

	public String getInstructions()
	{
		return i18n_Instructions_source_asset_search;
	}
	
	public String getTitle()
	{
		return i18n_Title_source_asset_search;		
	}
	
	protected void process()
	{		
		getProperties();
		// An unchecked box arrives empty and is stored as off; once saved, it keeps the user's
		// choice, because initialize fills in on only for an empty value.
		_sourceIgnoreCase = getProperty("Source_IgnoreCase");
		if (_sourceIgnoreCase.length() == 0)
		    _sourceIgnoreCase = "off";
		_sourceCriteria = getProperty("SourceCriteria");
		setProperties();
	}

	public void validate()
	{
		// none
	}

	protected boolean definingSource()
	{
		return true;
	}

	protected boolean definingTarget()
	{
		return false;
	}
}
