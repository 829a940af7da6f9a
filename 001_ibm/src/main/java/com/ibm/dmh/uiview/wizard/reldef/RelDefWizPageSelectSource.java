/*
 * Supplies the wizard page where the source asset of a relationship definition is chosen. It loads
 * its title and instructions once from the shared RelDefWizPage bundle, returns them with the
 * fixed ID, and reports definingSource true and definingTarget false to the inherited selection
 * logic.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Selects source for the relationship definition
 */
class RelDefWizPageSelectSource extends RelDefWizPageSelect
{

	public static final String ID = "PageSelectSource";
	private static String i18n_Instructions_source_asset_select;
	private static String i18n_Title_source_asset_select;

	static
	{
		// If the bundle or a key is missing, the stack trace is printed and both strings stay
		// null, so getTitle and getInstructions return null.
		try
		{
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
			i18n_Instructions_source_asset_select = rb.getString("Instructions_source_asset_select");
			i18n_Title_source_asset_select = rb.getString("Title_source_asset_select");
		}
		catch (MissingResourceException e)
		{
			e.printStackTrace();
		}
	}

	public RelDefWizPageSelectSource(DmhWizard wizard)
	{
		super(wizard);
	}

	public String getID()
	{
		return ID;
	}

	public String getInstructions()
	{
		return i18n_Instructions_source_asset_select;
	}

	public String getTitle()
	{
		return i18n_Title_source_asset_select;
	}

	protected boolean definingSource()
	{
		return true;
	}

	protected boolean definingTarget()
	{
		return false;
	}

	/**
	 * The body is empty, so this page never sets an error and never blocks the wizard.
	 */
	public void validate()
	{
		// Nothing to validate
	}

}
