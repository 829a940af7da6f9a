/*
 * Builds the scanning options wizard page where the COBOL scanner, the COBOL language level and
 * the enterprise compiler options are chosen. addPropertyNames registers the four properties that
 * back the form fields. renderPage reads those properties back to check the current choices and to
 * show or hide the language and compiler option sections. validate upper-cases the option text
 * and, only when the user chose to specify options, parses it with
 * DmhScanningOptionsParser.parseCOBOL, turning a WsaaRuntimeException into the page error. A click
 * on a scanner button resubmits the form with direction SAME, so the page is redrawn with the
 * matching section visible.
 */
package com.ibm.dmh.uiview.wizard.so;

import com.ibm.dmh.model.DmhScanningOptions;
import com.ibm.dmh.model.DmhScanningOptionsParser;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.uiview.DmhToolTip;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.DmhViewTextField;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMVSConfig;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;
import java.util.Set;

/**
 * Scanning options wizard for COBOL components.
 */

public class DmhCOBOLOptions extends DmhScanningOptionsWizardPage
{
	static final String copyright = "Licensed Material - Property of Example Corp\n"
			+ "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Page identifier
	 */
	public static final String ID = "coboloptions";

	/**
	 * Constructor
	 * @param wizard instance of the scanning options wizard
	 */
	public DmhCOBOLOptions(DmhWizard wizard)
	{
		super(wizard);
		setPageSize(750,600);
	}

	/**
	 * Add additional property names to the set.
	 * @param props set of property names
	 */
	@SuppressWarnings("rawtypes")
	protected void addPropertyNames(Set props)
	{
		// Calling super first keeps the base page's property names. The names added here match the
		// field names written by renderPage, so renaming a field means changing both places.
		super.addPropertyNames(props);
		props.add("cobolScanner");
		props.add("cobolLanguage");
		props.add("cobolOptionsSpecified");
		props.add("cobolOptions");
	}

	/**
	 * Get the page identifier.
	 * @return page name
	 */
	public String getID()
	{
		return ID;
	}

	/**
	 * Render the HTML content for the page.
	 * @param out print writer object
	 */
	protected void renderPage(PrintWriter out)
	{
		String COBOL = DmhMessageText.getText("scanningOptions_cobol");
		out.println(DmhMessageText.getText("scanningOptions_scanner",COBOL));
		out.print("<p style=\"padding-left: 15px; margin-top: 5px;\">");
		// Scanner choice
		int cobolScanner = getPropertyInt("cobolScanner", 0);
		// This order fixes the order of the radio buttons. Only the first two entries are offered
		// unless the compiler-based scanners are enabled below.
		int[] items = {DmhScanningOptionsWizard.ID_DEFAULT_SCANNER, DmhScanningOptionsWizard.ID_PROPRIETARY_SCANNER, DmhScanningOptionsWizard.ID_COMPILER_BASIC, DmhScanningOptionsWizard.ID_COMPILER_ENHANCED};
		int maxItems = items.length;
		String cobolLibrary = DmhMVSConfig.get("Common.ScanningInfo.cobolLibrary", "");
		
		// All four scanners are offered only when the library setting is non-empty and either the
		// request post-processes on MVS or the setting equals "enabled" in any case. Otherwise the
		// string is blanked, and the length test cuts the list to two items. An empty setting
		// gives two items even on MVS.
		if (getRequest().isPostProcessingOnMVS() || cobolLibrary.equalsIgnoreCase("enabled"))
			;	// ok
		else
			cobolLibrary = "";
		if (cobolLibrary.length() == 0)
			maxItems = 2;
		// Ensure selection is valid
		int current = items[0];
		// A stored scanner that is not among the offered items falls back to items[0]. For
		// example, a stored ID_COMPILER_BASIC with only two items offered becomes
		// ID_DEFAULT_SCANNER.
		for (int i = 0; i < maxItems; i++)
		{
			if (items[i] == cobolScanner)
				current = cobolScanner;
		}
		// From here on, the corrected value, not the stored property, decides which sections are
		// shown.
		cobolScanner = current;
		// Output choices
		DmhViewRadioButton button;
		String tipText;
		DmhToolTip tip;
		String value;
		// The copybook text is substituted into each scanner label through the
		// scanningOptions_scanner_<id> message.
		String copybook = DmhMessageText.getText("scanningOptions_copybook");
		for (int i = 0; i < maxItems; i++)
		{
			button = new DmhViewRadioButton("cobolScanner");
			value = String.valueOf(items[i]);
			button.setValue(value);
			// Button ids take the form name_value, for example cobolScanner_ followed by the
			// scanner id.
			button.setId(button.getName() + "_" + button.getValue());
			button.setLabel(DmhMessageText.getText("scanningOptions_scanner_"+items[i], copybook));
			// Instead of toggling sections in the browser, the form is resubmitted with direction
			// SAME, so the server redraws the page for the new scanner.
			button.setOnClick("document.forms[0].direction.value='SAME'; submitWindow(window);");
			if (items[i] == current)
				button.setChecked(true);
			out.print(button);
			tipText = DmhMessageText.getText("scanningOptions_scanner_"+items[i]+"_tip");
			// A tooltip is written only when the scanningOptions_scanner_<id>_tip message has
			// text.
			if (tipText.length() > 0)
			{
				tip = new DmhToolTip(tipText);
				out.print("&nbsp;");
				out.println(tip);
			}
			if (i < maxItems)
				out.println("<br>");
		}
		out.println("</p>");
		
		// COBOL language choice is shown for scanner 1
		String hide = " style=\"display: none;\"";
		String show = " style=\"display: block;\"";
		// The language section is always written and is only hidden, so its radio buttons stay in
		// the form. It is visible only for the proprietary scanner.
		String hideShow = (cobolScanner == DmhScanningOptionsWizard.ID_PROPRIETARY_SCANNER ? show : hide);
		out.println("<div id=\"cobolLanguageDiv\"" + hideShow + ">");

		out.println(DmhMessageText.getText("scanningOptions_cobolLanguage"));
		out.print("<p style=\"padding-left: 15px; margin-top: 5px;\">");
		maxItems = 6;
		// Language buttons use indexes 1 to 6, mapped to stored values by indexToCobolLanguage.
		// cobolLanguageToIndex turns the stored language back into the index to check.
		current = DmhScanningOptions.cobolLanguageToIndex(getProperty("cobolLanguage"));
		
		for (int i = 1; i <= maxItems; i++)
		{
			button = new DmhViewRadioButton("cobolLanguage");
			value = DmhScanningOptions.indexToCobolLanguage(i);
			button.setValue(value);
			button.setId(button.getName() + "_" + button.getValue());
			button.setLabel(DmhMessageText.getText("scanningOptions_cobolLanguage_"+i));
			if (i == current || current == 0)
				button.setChecked(true);
			out.print(button);
			if (i < maxItems)
				out.println("<br>");
		}
		out.println("</p>");

		out.println("</div>");
		
		// Compiler options are shown for scanners 2 and 3
		hideShow = (cobolScanner == DmhScanningOptionsWizard.ID_COMPILER_BASIC || cobolScanner == DmhScanningOptionsWizard.ID_COMPILER_ENHANCED ? show : hide);
		// This section is visible only when the corrected scanner is one of the two compiler-based
		// scanners.
		out.println("<div id=\"compilerOptionsDiv\"" + hideShow + ">");

		out.println(DmhMessageText.getText("scanningOptions_enterpriseCompilerOptions"));
		out.print("<p style=\"padding-left: 15px; margin-top: 5px;\">");
		button = new DmhViewRadioButton("cobolOptionsSpecified");
		button.setValue("0");
		button.setId(button.getName() + "_" + button.getValue());
		button.setLabel(DmhMessageText.getText("scanningOptions_compiler_options_use_default"));
		// Value 0 means use the defaults. Its onclick hides the options box in the browser without
		// a round trip, and the value 1 button shows it and focuses the text area.
		button.setOnClick("var div = getElementById('compilerOptionsDiv1'); div.style.display = 'none';");
		if (getPropertyInt("cobolOptionsSpecified", 0) == 0)
			button.setChecked(true);
		out.println(button);
		out.println("<br>");
		button = new DmhViewRadioButton("cobolOptionsSpecified");
		button.setValue("1");
		button.setId(button.getName() + "_" + button.getValue());
		button.setLabel(DmhMessageText.getText("scanningOptions_compiler_options_specify", getScanningOptionsWizard().getTextForAssetType()));
		button.setOnClick("var div = getElementById('compilerOptionsDiv1'); div.style.display = 'block';  var options = getElementById('cobolOptions'); if (options) options.focus();");
		if (getPropertyInt("cobolOptionsSpecified", 0) == 1)
			button.setChecked(true);
		out.println(button);
		// The initial visibility of the box follows the stored cobolOptionsSpecified, so a redrawn
		// page matches the last choice. An unset property counts as 0 and keeps the box hidden.
		hideShow = (getPropertyInt("cobolOptionsSpecified", 0) == 1 ? show : hide);
		out.print("<div id=\"compilerOptionsDiv1\" style=\"padding-left: 35px; margin-top: 5px;\"" + hideShow + ">");
		// Hidden label for the multi-line text area
		out.print("<label for=\"cobolOptions\" style=\"display: none;\">" + button.getLabel() + "</label>");
		DmhViewTextField text = new DmhViewTextField("cobolOptions");
		text.setValue(getProperty("cobolOptions"));
		// Keys are upper-cased in the browser. validate upper-cases the stored text again on the
		// server.
		text.setOnKeyPress("return keyToUpperCase(this, event);");
		// The text area takes at most 100 characters over 3 rows.
		text.setMaximumLength(100);
		text.setWidth(550);
		text.setRows(3);
		out.println(text);
		out.println("</div>");
		out.println("</p>");
		
		out.println("</div>");
	}

	/**
	 * Initialize the page.
	 */
	public void initialize()
	{
		// This only delegates to the base page and adds no setup of its own.
		super.initialize();
	}

	/**
	 * Get the instructions from the message bundle after substituting parameters. 
	 * @return instructions text for the page
	 */
	public String getInstructions()
	{
		// cmpntType, default 0, selects the message scanningOptions_instructions_<n>. That message
		// is filled with "COBOL", the asset type text and the COB component link or list.
		int cmpntType = getPropertyInt("cmpntType", 0);
		String items = getScanningOptionsWizard().getComponentLinkOrList("COB");
		String assetType = getScanningOptionsWizard().getTextForAssetType();
		return(DmhMessageText.getText("scanningOptions_instructions_" + cmpntType, "COBOL", assetType, items));
	}

	/**
	 * Validate user input.
	 */
	public void validate()
	{
		// The option text is upper-cased even when defaults are chosen, but it is parsed only when
		// cobolOptionsSpecified is 1. A parser WsaaRuntimeException becomes the page error
		// message; any other exception propagates.
		try
		{
			// Translate user input to upper case
			setProperty("cobolOptions", getProperty("cobolOptions").toUpperCase());	
			if (getPropertyInt("cobolOptionsSpecified", 0) == 1)
				DmhScanningOptionsParser.parseCOBOL(getProperty("cobolOptions"));
		}
		catch (WsaaRuntimeException t)
		{
			setErrorMessage(t.getWsaaMessage());
		}
	}
}
