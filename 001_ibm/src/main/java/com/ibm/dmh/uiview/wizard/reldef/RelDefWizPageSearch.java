/*
 * Abstract base for the wizard pages where the user enters search criteria for one side of the
 * relationship; each subclass picks the side through definingSource and definingTarget. initialize
 * loads the properties and sets that side's ignore-case flag to on when the flag is still empty
 * and AssetType.isValidZOSAssetType accepts its asset type. renderPage prints that side's asset
 * type label, then calls renderSearchControls with the code s or t and true.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

abstract class RelDefWizPageSearch extends RelDefWizPage
{
	private static String i18n_SourceAssetType;
	private static String i18n_TargetAssetType;

    static
    {
		try
		{
		    ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
		    
		    // If either key is missing, the exception is only printed and the labels after it stay
		    // null.
		    i18n_SourceAssetType = rb.getString("AssetType_Source");
		    i18n_TargetAssetType = rb.getString("AssetType_Target");
		}
		catch (MissingResourceException e)
		{
			e.printStackTrace();
		}
	}

	protected RelDefWizPageSearch(DmhWizard wizard)
	{
		super(wizard);
	}

	protected void initialize()
	{
		getProperties();
		if (definingSource())
		{
			if (_sourceIgnoreCase.length() == 0 && AssetType.isValidZOSAssetType(_sourceAssetType))
			   _sourceIgnoreCase = "on";
		}
		if (definingTarget())
		{
			if (_targetIgnoreCase.length() == 0 && AssetType.isValidZOSAssetType(_targetAssetType))
			   _targetIgnoreCase = "on";
		}
	}

	protected void renderPage(PrintWriter out)
	{
		out.println("	<p>");
		String assetTypeLabel = null;
		if (definingSource())
		{
			out.println("		 "+i18n_SourceAssetType+": ");
			assetTypeLabel = AssetType.lookup(_sourceAssetType, AssetType.UNKNOWN_TYPE).getLabel();
		}
		else
		{
			out.println("		 "+i18n_TargetAssetType+": ");
			assetTypeLabel = AssetType.lookup(_targetAssetType, AssetType.UNKNOWN_TYPE).getLabel();
		}
		out.println("		 "+assetTypeLabel);
		out.println("	</p>");

		String sourceTarget = null;
		if (definingSource())
			sourceTarget = "s";
		else
			sourceTarget = "t";
		renderSearchControls(out, sourceTarget, true);
	}
	
	protected abstract boolean definingSource();
	protected abstract boolean definingTarget();
}
