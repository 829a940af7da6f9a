/*
 * Abstract base for the pages that list the assets matched by one side's criteria, so the user can
 * pick among them; definingSource and definingTarget choose the side. renderPage prints the side's
 * asset type label and renders search controls with false, so the criteria can be changed and
 * searched again. It then turns the comma-separated prop=value criteria into parallel property and
 * value lists for a RelDefListSectionWidget and prints the widget's contents in a bordered table.
 * When more than DmhRelDefWizard.MAX_ASSETS_TO_SHOW assets match, a too-many message is printed
 * before the contents, which are still shown.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

abstract class RelDefWizPageSelect extends RelDefWizPage
{
	private static String i18n_SourceAssetType;
	private static String i18n_TargetAssetType;
	
    static
    {
		try
		{
		    ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
		    i18n_SourceAssetType = rb.getString("AssetType_Source");
		    i18n_TargetAssetType = rb.getString("AssetType_Target");
		}
		catch (MissingResourceException e)
		{
			e.printStackTrace();
		}
    }

	protected RelDefWizPageSelect(DmhWizard wizard)
	{
		super(wizard);
	}

	protected void renderPage(PrintWriter out)
	{
		out.println("	<p>");
		String assetTypeLabel = null;
		String assetTypeName = null;
		if (definingSource())
		{
			out.println("		 "+i18n_SourceAssetType+": ");
			// The type is looked up twice: once for the label printed here, and once for the name
			// the list widget searches by.
			assetTypeLabel =  AssetType.lookup(_sourceAssetType, AssetType.UNKNOWN_TYPE).getLabel();
			assetTypeName =  AssetType.lookup(_sourceAssetType, AssetType.UNKNOWN_TYPE).getName();
		}
		else
		{
			out.println("		 "+i18n_TargetAssetType+": ");
			assetTypeLabel =  AssetType.lookup(_targetAssetType, AssetType.UNKNOWN_TYPE).getLabel();
			assetTypeName =  AssetType.lookup(_targetAssetType, AssetType.UNKNOWN_TYPE).getName();
		}
		out.println("		 "+assetTypeLabel+" ");		
		out.println("	</p>");
		
		// render section where user can adjust criteria and run another search against the assets
		// then show section for picking specific assets
		boolean ignoreCase = false;
		String searchName = "";
		String criteria = "";
		if (definingSource())
		{
			// Only the exact value on makes the search case-insensitive; off or an empty value
			// leaves it case-sensitive.
			if (_sourceIgnoreCase.equals("on"))
				ignoreCase = true;
			searchName = _sourceSearchName;
			criteria = _sourceCriteria;
		}
		else
		{
			if (_targetIgnoreCase.equals("on"))
			   ignoreCase = true;
			searchName = _targetSearchName;
			criteria = _targetCriteria;
		}

		String sourceTarget = null;
		if (definingSource())
			sourceTarget = "s";
		else
			sourceTarget = "t";
		renderSearchControls(out, sourceTarget, false);

		StringBuffer searchProps = new StringBuffer();
		StringBuffer searchVals = new StringBuffer();
		String [] searchPropValues = StringUtils.split(criteria, ',', false);
		boolean firstPair = true;
		for (int p = 0; p < searchPropValues.length; p++)
		{
			// Pairs that do not split into at least two parts on '=' are skipped.
			String [] propAndValue = StringUtils.split(searchPropValues[p], '=', false);
			if (propAndValue.length < 2)
				continue;
			// Unlike the summary page, pairs are joined with a bare comma, so a=1,b=2 gives
			// properties a,b and values 1,2.
			if (!firstPair)
			{
				searchProps.append(","+propAndValue[0]);
				searchVals.append(","+propAndValue[1]);
			}
			else
			{
				searchProps.append(propAndValue[0]);
				searchVals.append(propAndValue[1]);
				firstPair = false;
			}
		}

		out.println("<div class='table_top'>");
		out.println("<table class='table_border' cellspacing='0' cellpadding='8' border='0' width='100%'><tr><td>");
		try
		{
			// render assets that match the criteria
			RelDefListSectionWidget listSectionWidget = 
				new RelDefListSectionWidget(
					assetTypeName,
					searchName,
					searchProps.toString(),
					searchVals.toString(),
					ignoreCase);
			
			// A match count equal to MAX_ASSETS_TO_SHOW is still within the limit; above it, the
			// message names both the count and the limit.
			if (listSectionWidget.getSize() <= DmhRelDefWizard.MAX_ASSETS_TO_SHOW)
			{
				// render user selection controls
			   	out.println(listSectionWidget.getContents());
			}
			else
		    {
			    String tooManyMessage = DmhMessageText.getText("relDefWizard_msg_TooManyAssetsMatch",
			    		                                       String.valueOf(listSectionWidget.getSize()),
			    		                                       String.valueOf(DmhRelDefWizard.MAX_ASSETS_TO_SHOW));
				out.println(tooManyMessage);
			    out.println(listSectionWidget.getContents());
			}

		}
		catch (Throwable e)
		{
			// A failure prints its stack trace to stderr and into the page output, and is then
			// logged.
			e.printStackTrace(System.err);
			e.printStackTrace(new java.io.PrintWriter(out));
			LoggerMgr.getMainLogger().logErr(2, e);
		}
		// The closing tags sit outside the try, so the table is closed even after an error.
		out.println("</td></tr></table>");
		out.println("</div>");
	}
	
	protected abstract boolean definingSource();
	protected abstract boolean definingTarget();
}
