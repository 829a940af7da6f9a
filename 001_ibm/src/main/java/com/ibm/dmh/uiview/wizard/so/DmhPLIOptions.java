/*
 * Builds the scanning options wizard page where the PL/I scanner and the enterprise compiler
 * options are chosen. addPropertyNames registers the three backing properties. renderPage reads
 * them to check the current scanner and option choice and to show the compiler section only for
 * compiler-based scanners. validate upper-cases the option text and parses it with
 * DmhScanningOptionsParser.parsePLI only when options are specified, reporting a
 * WsaaRuntimeException as the page error. A scanner click resubmits the form with direction SAME,
 * so the page is redrawn for the new choice.
 */
package com.ibm.dmh.uiview.wizard.so;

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
 * Scanning options wizard for PLI components.
 */

public class DmhPLIOptions extends DmhScanningOptionsWizardPage
{
	static final String copyright = "Licensed Material - Property of Example Corp\n"
			+ "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Page identifier
	 */
	public static final String ID = "plioptions";

	/**
	 * Constructor
	 * @param wizard instance of the scanning options wizard
	 */
	public DmhPLIOptions(DmhWizard wizard)
	{
		super(wizard);
		setPageSize(750,500);
	}

	/**
	 * Add additional property names to the set.
	 * @param props set of property names
	 */
	@SuppressWarnings("rawtypes")
	protected void addPropertyNames(Set props)
	{
		// The names added after the base names match the form fields written by renderPage.
		super.addPropertyNames(props);
		props.add("pliScanner");
		props.add("pliOptionsSpecified");
		props.add("pliOptions");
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
		String PLI = DmhMessageText.getText("scanningOptions_pli");
		out.println(DmhMessageText.getText("scanningOptions_scanner",PLI));
		out.print("<p style=\"padding-left: 15px; margin-top: 5px;\">");
		// Scanner choice
		int pliScanner = getPropertyInt("pliScanner", 0);
		// This order fixes the radio button order. The last two compiler-based entries are dropped
		// unless enabled below.
		int[] items = {DmhScanningOptionsWizard.ID_DEFAULT_SCANNER, DmhScanningOptionsWizard.ID_PROPRIETARY_SCANNER, DmhScanningOptionsWizard.ID_COMPILER_BASIC, DmhScanningOptionsWizard.ID_COMPILER_ENHANCED};
		int maxItems = items.length;
		String pliLibrary = DmhMVSConfig.get("Common.ScanningInfo.pliLibrary", "");
		
		// All four items are offered only when pliLibrary is non-empty and either the request
		// post-processes on MVS or the setting equals "enabled" in any case. Otherwise the blanked
		// string cuts the list to two.
		if (getRequest().isPostProcessingOnMVS() || pliLibrary.equalsIgnoreCase("enabled"))
			;	// ok
		else
			pliLibrary = "";
		if (pliLibrary.length() == 0)
			maxItems = 2;
		// Ensure selection is valid
		int current = items[0];
		// A stored scanner not among the offered items falls back to items[0]. For example,
		// ID_COMPILER_ENHANCED with two items offered becomes ID_DEFAULT_SCANNER.
		for (int i = 0; i < maxItems; i++)
		{
			if (items[i] == pliScanner)
				current = pliScanner;
		}
		// The corrected value, not the stored property, decides below whether the compiler section
		// is visible.
		pliScanner = current;
		// Output choices
		DmhViewRadioButton button;
		String tipText;
		DmhToolTip tip;
		String value;
		// The include text is substituted into each scanningOptions_scanner_<id> label.
		String include = DmhMessageText.getText("scanningOptions_include");
		for (int i = 0; i < maxItems; i++)
		{
			button = new DmhViewRadioButton("pliScanner");
			value = String.valueOf(items[i]);
			button.setValue(value);
			button.setId(button.getName() + "_" + button.getValue());
			button.setLabel(DmhMessageText.getText("scanningOptions_scanner_"+items[i], include));
			// Resubmitting with direction SAME makes the server redraw the page for the newly
			// picked scanner.
			button.setOnClick("document.forms[0].direction.value='SAME'; submitWindow(window);");
			if (items[i] == current || current == 0)
				button.setChecked(true);
			out.print(button);
			tipText = DmhMessageText.getText("scanningOptions_scanner_"+items[i]+"_tip");
			// A tooltip follows a button only when its _tip message has text.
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
		
		// Compiler options are shown for scanners 2 and 3
		String hide = " style=\"display: none;\"";
		String show = " style=\"display: block;\"";
		// The compiler section is always written and is only hidden, so its fields stay in the
		// form.
		String hideShow = (pliScanner == DmhScanningOptionsWizard.ID_COMPILER_BASIC || pliScanner == DmhScanningOptionsWizard.ID_COMPILER_ENHANCED ? show : hide);
		out.println("<div id=\"compilerOptionsDiv\"" + hideShow + ">");
		out.println(DmhMessageText.getText("scanningOptions_enterpriseCompilerOptions"));
		out.print("<p style=\"padding-left: 15px; margin-top: 5px;\">");
		button = new DmhViewRadioButton("pliOptionsSpecified");
		button.setValue("0");
		button.setId(button.getName() + "_" + button.getValue());
		button.setLabel(DmhMessageText.getText("scanningOptions_compiler_options_use_default"));
		// Value 0 means use the defaults. It hides the options box in the browser, while value 1
		// shows the box and focuses pliOptions.
		button.setOnClick("var div = getElementById('compilerOptionsDiv1'); div.style.display = 'none';");
		if (getPropertyInt("pliOptionsSpecified", 0) == 0)
			button.setChecked(true);
		out.println(button);
		out.println("<br>");
		button = new DmhViewRadioButton("pliOptionsSpecified");
		button.setValue("1");
		button.setId(button.getName() + "_" + button.getValue());
		button.setLabel(DmhMessageText.getText("scanningOptions_compiler_options_specify", getScanningOptionsWizard().getTextForAssetType()));
		button.setOnClick("var div = getElementById('compilerOptionsDiv1'); div.style.display = 'block'; var options = getElementById('pliOptions'); if (options) options.focus();");
		if (getPropertyInt("pliOptionsSpecified", 0) == 1)
			button.setChecked(true);
		out.println(button);
		// The initial visibility of the box follows the stored pliOptionsSpecified. An unset value
		// counts as 0 and leaves the box hidden.
		hideShow = (getPropertyInt("pliOptionsSpecified", 0) == 1 ? show : hide);
		out.print("<div id=\"compilerOptionsDiv1\" style=\"padding-left: 35px; margin-top: 5px;\"" + hideShow + ">");
		// Hidden label for the multi-line text area
		out.print("<label for=\"pliOptions\" style=\"display: none;\">" + button.getLabel() + "</label>");
		DmhViewTextField text = new DmhViewTextField("pliOptions");
		text.setValue(getProperty("pliOptions"));
		// Keys are upper-cased in the browser, and validate upper-cases the stored text again.
		text.setOnKeyPress("return keyToUpperCase(this, event);");
		text.setMaximumLength(100);
		text.setWidth(550);
		text.setRows(3);
		out.println(text);
		// The PL/I options note sits inside the box, so it shows only when options are being
		// specified.
		out.print("<p style=\"margin-top: 5pt;\">");
		out.print(DmhMessageText.getText("scanningOptions_plioptions_note"));
		out.println("</p>");
		out.println("</div>");
		out.println("</p>");
		
		out.println("</div>");
	}


	/**
	 * Get the instructions from the message bundle after substituting parameters. 
	 * @return instructions text for the page
	 */
	public String getInstructions()
	{
		// cmpntType, default 0, selects scanningOptions_instructions_<n>. That message is filled
		// with "PL/I", the asset type text and the PLI component link or list.
		int cmpntType = getPropertyInt("cmpntType", 0);
		String items = getScanningOptionsWizard().getComponentLinkOrList("PLI");
		String assetType = getScanningOptionsWizard().getTextForAssetType();
		return(DmhMessageText.getText("scanningOptions_instructions_" + cmpntType, "PL/I", assetType, items));
	}

	/**
	 * Validate user input.
	 */
	public void validate()
	{
		// The option text is always upper-cased, but it is parsed only when pliOptionsSpecified is
		// 1. A parser WsaaRuntimeException is shown as the page error; other exceptions propagate.
		try
		{
			// Translate user input to upper case
			setProperty("pliOptions", getProperty("pliOptions").toUpperCase());	
			// If pliOptions requested then they must be valid
			if (getPropertyInt("pliOptionsSpecified", 0) == 1)
				DmhScanningOptionsParser.parsePLI(getProperty("pliOptions"));
		}
		catch (WsaaRuntimeException t)
		{
			setErrorMessage(t.getWsaaMessage());
		}
	}
}
