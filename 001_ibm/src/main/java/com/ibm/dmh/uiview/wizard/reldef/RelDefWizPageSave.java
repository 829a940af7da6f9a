/*
 * Renders the last step of the relationship-definition wizard as an HTML summary and, on finish,
 * writes the definition and its links. renderPage prints the name, description, direction radio
 * buttons and, for each side, the asset type, search controls and match count. To get the counts
 * it runs each side's criteria through a RelDefListSectionWidget and stores the matched ids as the
 * SourceAssets and TargetAssets properties. process chooses create or update by the wizard mode,
 * records the asset ids on the definition, generates the links and clears the cached link-table
 * counts. Errors in process become the page's error message; errors in rendering become a
 * transient message or a stack trace in the page.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.ia.E2ERelationship;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class RelDefWizPageSave extends RelDefWizPage
{
	public static final String ID = "PageSave";

	/**
	 * Filled once by the static block below; if a key is missing, the block stops at that key, so
	 * that label and every later one stay null.
	 */
	private static String i18n_Instructions_save;
	private static String i18n_Title_save;
	private static String i18n_Button_save;
	private static String i18n_RelDef_name;
	private static String i18n_Description;
	private static String i18n_Direction;
	private static String i18n_Direction_oneway;
	private static String i18n_Direction_bidi;
	private static String i18n_Direction_details_1;
	private static String i18n_Direction_details_2;
	private static String i18n_SourceAssetType;
	private static String i18n_TargetAssetType;
	
    static
    {
		try
		{
		    ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
		    
		    i18n_Instructions_save = rb.getString("Instructions_save");
		    i18n_Title_save = rb.getString("Title_save");
		    i18n_Button_save = rb.getString("Save");
		    i18n_RelDef_name = rb.getString("RelDef_name");
		    i18n_Description = rb.getString("Description");
		    i18n_Direction = rb.getString("Direction");
		    i18n_Direction_oneway = rb.getString("Direction_oneway");
		    i18n_Direction_bidi = rb.getString("Direction_bidi");
		    i18n_Direction_details_1 = rb.getString("Direction_details_1");
		    i18n_Direction_details_2 = rb.getString("Direction_details_2");
		    i18n_SourceAssetType = rb.getString("AssetType_Source");
		    i18n_TargetAssetType = rb.getString("AssetType_Target");
		}
		catch (MissingResourceException e)
		{
			e.printStackTrace();
		}
    }
    
	public RelDefWizPageSave(DmhWizard wizard)
	{
		super(wizard);
	}

	protected String getFinishButtonText()
	{
		return i18n_Button_save;
	}

	public String getID()
	{
		return ID;
	}
	
	public String getInstructions()
	{
		return i18n_Instructions_save;
	}
	
	public String getTitle()
	{
		return i18n_Title_save;		
	}

	public void process()
	{
		// The fields are loaded with getProperties and written back with setProperties before
		// saving, the same pair the search pages use around their own field updates.
		getProperties();
		setProperties();

		try
		{
			UserDefRelDef relDef = null;
			// Create mode inserts a new definition; edit mode looks it up by its original name and
			// throws DmhException if it is not found, which the first catch turns into the page
			// error.
			if (getMyWizard().isCreateWizard())
				relDef = saveRelDef();
			else
				relDef = updateRelDef();
			
			if (relDef != null)
			{
				// Asset ids are applied on both paths here.
				relDef.updateSourceAssetIds(_sourceAssets);
				relDef.updateTargetAssetIds(_targetAssets);
				// generateRels returns true whenever generation finishes without throwing, so in
				// edit mode the update time and user id are refreshed after every regeneration,
				// even when updateRelDef found nothing changed.
				boolean gend = generateRels(relDef);
				if (gend && !getMyWizard().isCreateWizard())
				{
					relDef.updateRelDefInfo("UpdateTime");
					relDef.updateRelDefInfo("UpdateUserId");
				}
			}
			// Drops the cached row counts for the link tables written by generation, so later
			// count displays are recomputed.
			CachedCountService.clearCachedCounts(new String[] {
					"DMH_LINK", "DMH_LINK_SOURCE", "DMH_LINK_TARGET",
					"DMH_LINK_DATA", "DMH_LINK_DATA_L"
			});
		}
		catch (DmhException e)
		{
			// A DmhException carries its own message; any other Throwable is printed, logged, and
			// its text is wrapped by MsgMgr.dmh5025e.
			setErrorMessage(e.getWsaaMessage());
			LoggerMgr.getMainLogger().logErr(1, "DmhException", e);
		}
		catch (Throwable e)
		{
			e.printStackTrace(System.err);
			LoggerMgr.getMainLogger().logErr(1, "Throwable", e);
			setErrorMessage(MsgMgr.dmh5025e(e.getMessage()));
		}

	}

	protected void renderPage(PrintWriter out)
	{
		out.println("	<p>");
		out.println("		 "+i18n_RelDef_name+": ");
		out.println("		 "+escapeHtml(_name));
		out.println("	</p>");
		out.println("	<p>");
		out.println("		 "+i18n_Description+": ");
		out.println("		 "+escapeHtml(_description));
		out.println("	</p>");
		// Both radio buttons share the name Direction, so only one can be chosen; each id is the
		// name, an underscore and the button's value.
		DmhViewRadioButton directionOneWay = new DmhViewRadioButton("Direction");
		directionOneWay.setValue(DmhRelDefWizard.REL_DIR_1WAY);
		directionOneWay.setId(directionOneWay.getName()+"_"+directionOneWay.getValue());
		directionOneWay.setLabel(i18n_Direction_oneway);
		DmhViewRadioButton directionTwoWay = new DmhViewRadioButton("Direction");
		directionTwoWay.setValue(DmhRelDefWizard.REL_DIR_2WAY);
		directionTwoWay.setId(directionTwoWay.getName()+"_"+directionTwoWay.getValue());
		directionTwoWay.setLabel(i18n_Direction_bidi);

			// Any direction other than REL_DIR_1WAY, including an unexpected value, is shown as
			// two-way.
			if (_direction.equals(DmhRelDefWizard.REL_DIR_1WAY))
				{directionOneWay.setChecked(true); directionTwoWay.setChecked(false);}
			else
				{directionTwoWay.setChecked(true); directionOneWay.setChecked(false);}
	
		out.println("<table cellspacing='0' cellpadding='3' width='66%' border='0'>");
		out.println(" <thead>"+i18n_Direction+"</thead>");
		out.println(" </tr>");
		out.println(" <tr><td>");
		out.println("  <div class='table_top'>");
		out.println("   <table cellspacing='0' cellpadding='5' width='100%' border='0' class='search_toolbar'>");
		out.print("    <tr><td>");
		out.print(directionOneWay);
		out.println("</td>");
		out.print("        <td>");
		out.print(directionTwoWay);
		out.print("</td>");	
		out.println("</tr>");
		out.print("    <tr><td>");
		out.print(i18n_Direction_details_1);
		out.println("</td>");
		out.print("        <td>");
		out.print(i18n_Direction_details_2);
		out.print("</td>");	
		out.println("</tr>");
		out.println("   </table>");
		out.println("  </div>");
		out.println(" </td></tr>");
		out.println("</table>");
		
		// The label of each resolved type is printed below, and its name is what the list widgets
		// search by.
		AssetType sourceAssetType = AssetType.lookup(_sourceAssetType, AssetType.UNKNOWN_TYPE);
		AssetType targetAssetType = AssetType.lookup(_targetAssetType, AssetType.UNKNOWN_TYPE);
		out.println("<p>");
		out.println("<div class='table_top'/>");		
		out.println("<table cellspacing='0' cellpadding='3' width='100%' border='0' class='search_toolbar'>");
		out.print("<tr><td colspan=\"2\">");
		out.println(i18n_SourceAssetType+": "+sourceAssetType.label);
		out.println("</td>");
		out.print("<td colspan=\"2\">");
	    out.println(" "); // blank td
		out.println("</td>"); 
		out.print("<td colspan=\"2\">");
		out.println(i18n_TargetAssetType+": "+targetAssetType.label);
		out.println("</td></tr>");
		out.print("<tr valign='top'><td colspan=\"2\">");
			// Search controls are rendered with false here, as on the select pages; the search
			// pages pass true.
			renderSearchControls(out, "s", false);
			out.println("</td>");
			out.print("<td colspan=\"2\">");
		    out.println(" "); // blank td
			out.println("</td>"); 
			out.print("<td colspan=\"2\">");
			renderSearchControls(out, "t", false);
			out.println("</td></tr>");
		// Only the exact string on makes a side case-insensitive; off, stored by the search pages
		// for an unchecked box, and any other value leave it case-sensitive.
		boolean sourceIgnoreCase = false;
		boolean targetIgnoreCase = false;
		if (_sourceIgnoreCase.equals("on"))
		   sourceIgnoreCase = true;
		if (_targetIgnoreCase.equals("on"))
		   targetIgnoreCase = true;
		StringBuffer sourceSearchProps = new StringBuffer();
		StringBuffer sourceSearchVals = new StringBuffer();
		// Criteria are comma-separated prop=value pairs; a pair that does not split into at least
		// two parts on '=' is skipped. Example: "a=1,b=2" gives props "a, b" and values "1, 2".
		String [] sourceSearchPropValues = StringUtils.split(_sourceCriteria, ',', false);
		for (int p = 0; p < sourceSearchPropValues.length; p++)
		{
			// A pair with extra '=' signs, such as a=b=c, keeps only a as the property and b as
			// the value.
			String [] propAndValue = StringUtils.split(sourceSearchPropValues[p], '=', false);
			if (propAndValue.length < 2)
				continue;
			if (sourceSearchProps.length() > 0)
			{
				sourceSearchProps.append(", "+propAndValue[0]);
				sourceSearchVals.append(", "+propAndValue[1]);
			}
			else
			{
				sourceSearchProps.append(propAndValue[0]);
				sourceSearchVals.append(propAndValue[1]);
			}
		}
		// Target criteria are parsed the same way as the source criteria above.
		StringBuffer targetSearchProps = new StringBuffer();
		StringBuffer targetSearchVals = new StringBuffer();
		String [] targetSearchPropValues = StringUtils.split(_targetCriteria, ',', false);
		for (int p = 0; p < targetSearchPropValues.length; p++)
		{
			String [] propAndValue = StringUtils.split(targetSearchPropValues[p], '=', false);
			if (propAndValue.length < 2)
				continue;
			if (targetSearchProps.length() > 0)
			{
				targetSearchProps.append(", "+propAndValue[0]);
				targetSearchVals.append(", "+propAndValue[1]);				
				}
			else
			{
				targetSearchProps.append(propAndValue[0]);
				targetSearchVals.append(propAndValue[1]);
			}
		}
		try
		{		
			// Each widget runs one side's search by asset type name, search name and the joined
			// property and value lists; its ids and size feed the properties and counts below.
			RelDefListSectionWidget sourceListSectionWidget = 
			    new RelDefListSectionWidget(
                sourceAssetType.name,
                _sourceSearchName,
                sourceSearchProps.toString(),
                sourceSearchVals.toString(),
               	sourceIgnoreCase);
			RelDefListSectionWidget targetListSectionWidget = 
				new RelDefListSectionWidget(
				targetAssetType.name,
				_targetSearchName,
				targetSearchProps.toString(),
				targetSearchVals.toString(),
				targetIgnoreCase);
			   
			// compose the lists of ids of source assets and target assets
			_sourceAssets = sourceListSectionWidget.getIds(',');
			// Stored as comma-separated id lists under SourceAssets and TargetAssets, next to the
			// _sourceAssets and _targetAssets fields that process passes to the definition.
			setProperty("SourceAssets", _sourceAssets);
			_targetAssets = targetListSectionWidget.getIds(',');
			setProperty("TargetAssets", _targetAssets);
			// rendering number of assets that match each case
			out.print("<tr valign='top'><td colspan=\"2\">");
			// The count is the widget's full match size; for example, 12 matches fill 12 into the
			// relDefWizard_msg_N_assetsMatch text.
			String howManyMessage = DmhMessageText.getText("relDefWizard_msg_N_assetsMatch", String.valueOf(sourceListSectionWidget.getSize()));
			out.println(howManyMessage);
			out.println("</td>");
			out.print("<td colspan=\"2\">");
			out.println(" ");
			out.println("</td>");
			out.print("<td colspan=\"2\">");
			howManyMessage = DmhMessageText.getText("relDefWizard_msg_N_assetsMatch", String.valueOf(targetListSectionWidget.getSize()));
			out.println(howManyMessage);								
			out.println("</td></tr>");
		   	out.println("</table></p>");
		}
		catch (WsaaException e)
		{
			// A WsaaException from the search becomes a transient message; any other failure
			// prints its stack trace to stderr and into the page output.
			setTransientMessage(e.getWsaaMessage());
			LoggerMgr.getMainLogger().logErr(1, e);
		}
		catch (Throwable e)
		{
			e.printStackTrace(System.err);
			e.printStackTrace(new java.io.PrintWriter(out));	
			LoggerMgr.getMainLogger().logErr(1, e);			
		}
	}
	
	/**
	 * The summary page has nothing to check; failures show up in process.
	 */
	public void validate()
	{
		// none
	}

	/**
	 * Null passes through unchanged. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
			return null;
		// Each of the five characters below becomes an entity, so the result can outgrow the
		// initial capacity; every other character is copied as it is.
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private boolean generateRels(UserDefRelDef relDef)
	{
		// create source-->target links
		boolean gend = false;			
		// Sources are generated before targets, and makeUnstale runs only when the definition
		// reports defined relationships; any exception from these calls goes up to process.
		relDef.generateSources();
		relDef.generateTargets();
		if (relDef.hasDefinedRels())
			relDef.makeUnstale();
		gend = true;
		return gend;
	}
	
	private UserDefRelDef saveRelDef()
	{
		UserDefRelDef relDef = null;
		// The new definition is tagged with E2ERelationship.UI_SERVER_TOOL_ID; only a one-way
		// choice calls makeOneWay, so two-way keeps whatever direction createRelDef sets.
		relDef = UserDefRelDef.createRelDef(_name, _description, E2ERelationship.UI_SERVER_TOOL_ID);
		if (_direction.equals(DmhRelDefWizard.REL_DIR_1WAY))
			relDef.makeOneWay();
			
		// save definition values into database
		relDef.saveSourceSearchInfo(_sourceAssetType, _sourceIgnoreCase, 
									_sourceSearchName, _sourceCriteria);
		// Source search info and ids are written first, then target, each side's search info
		// before its ids.
		relDef.updateSourceAssetIds(_sourceAssets);

		relDef.saveTargetSearchInfo(_targetAssetType, _targetIgnoreCase, 
									_targetSearchName, _targetCriteria);
		relDef.updateTargetAssetIds(_targetAssets);

		return relDef;
	}
	
	private UserDefRelDef updateRelDef()
	{		
		// retrieve relDef
		UserDefRelDef relDef = UserDefRelDef.getRelDef(_origName);
		// The lookup uses _origName, the name before this edit, because the Name update below may
		// rename the definition; an id of 0 or less counts as not found.
		if (relDef != null && relDef.getId() > 0)
		{
			// get existing info then replace certain values as appropriate 
			boolean updatedSomething = false;
			boolean updated = false;
			
			// update name?
			updated = relDef.updateRelDefInfo("Name", _name);
			// Each update call returns true only when it changed the stored value, and
			// updatedSomething records whether any of them did.
			if (updated)
				updatedSomething = updated;

			// update description?
			updated = relDef.updateRelDefInfo("Description", _description);
			if (updated)
				updatedSomething = updated;
				
			// make one way or make two
			boolean origBidi = relDef.isBiDirectional();
			// The direction is only changed when it differs from the stored one; for example, a
			// stored bidirectional definition with REL_DIR_1WAY chosen calls makeOneWay.
			if (_direction.equals(DmhRelDefWizard.REL_DIR_1WAY) && origBidi)
				{relDef.makeOneWay(); updated = true;}
			else if (_direction.equals(DmhRelDefWizard.REL_DIR_2WAY) && !origBidi)
				{relDef.makeTwoWay(); updated = true;}
			if (updated)
				updatedSomething = updated;

			// do I need to update any info on the source side?
			updated = relDef.updateSourceSearchInfo(_sourceAssetType, _sourceIgnoreCase, 
												    _sourceSearchName, _sourceCriteria);
			if (updated)
				updatedSomething = updated;
			
			// do I need to update any info on the target side?
			updated = relDef.updateTargetSearchInfo(_targetAssetType, _targetIgnoreCase, 
													_targetSearchName, _targetCriteria);
			if (updated)
				updatedSomething = updated;

			// Update timestamp and user ID?
			if (updatedSomething)
			{
				// The update time and user id are touched only when some field changed.
				relDef.updateRelDefInfo("UpdateTime");
				relDef.updateRelDefInfo("UpdateUserId");
			}
			
			return relDef;
		}
		else
		{
			// This should never happen, but just in case...
			DmhException exc = new DmhException(MsgMgr.dmh5510e(_origName));
			// Logged here and rethrown, so process also shows its message as the page error.
			LoggerMgr.getMainLogger().logErr(2, exc);
			throw exc;
		}
	}
}
