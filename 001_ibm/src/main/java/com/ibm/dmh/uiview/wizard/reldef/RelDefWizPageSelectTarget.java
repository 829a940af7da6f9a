/*
 * Supplies the wizard page where the target asset of a relationship definition is chosen. It loads
 * its title and instructions once from the same RelDefWizPage bundle as the source page, returns
 * them with the fixed ID, and reports definingTarget true and definingSource false to the
 * inherited selection logic.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Selects target for the relationship definition
 */
class RelDefWizPageSelectTarget extends RelDefWizPageSelect
{

	public static final String ID = "PageSelectTarget";
	private static String i18n_Instructions_target_asset_select;
	private static String i18n_Title_target_asset_select;

	static
	{
		// A missing bundle or key is only printed, leaving both strings null, so getTitle and
		// getInstructions then return null.
		try
		{
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
			i18n_Instructions_target_asset_select = rb.getString("Instructions_target_asset_select");
			i18n_Title_target_asset_select = rb.getString("Title_target_asset_select");
		}
		catch (MissingResourceException e)
		{
			e.printStackTrace();
		}
	}

	public RelDefWizPageSelectTarget(DmhWizard wizard)
	{
		super(wizard);
	}

	public String getID()
	{
		return ID;
	}

	public String getInstructions()
	{
		return i18n_Instructions_target_asset_select;
	}

	public String getTitle()
	{
		return i18n_Title_target_asset_select;
	}

	protected boolean definingSource()
	{
		return false;
	}

	protected boolean definingTarget()
	{
		return true;
	}

	/**
	 * The body is empty, so no error message is ever set and the page never blocks the wizard.
	 */
	public void validate()
	{
		// nothing to validate
	}

}
