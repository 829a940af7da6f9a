package com.ibm.dmh.uiview.wizard.so;

import com.ibm.dmh.model.DmhScanningOptionsParser;
import com.ibm.dmh.msg.WsaaRuntimeException;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.DmhViewTextField;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;
import java.util.Set;

/**
 * Scanning options wizard for other component types.
 */

public class DmhOtherOptions extends DmhScanningOptionsWizardPage
{
	static final String copyright = "Licensed Material - Property of Example Corp\n"
			+ "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 * Page identifier
	 */
	public static final String ID = "otheroptions";

	/**
	 * Constructor
	 * @param wizard instance of the scanning options wizard
	 */
	public DmhOtherOptions(DmhWizard wizard)
	{
		super(wizard);
		setPageSize(600,300);
	}

	/**
	 * Add additional property names to the set.
	 * @param props set of property names
	 */
	@SuppressWarnings("rawtypes")
	protected void addPropertyNames(Set props)
	{
		super.addPropertyNames(props);
		props.add("sqlOptions");
		props.add("sqlOptionsSpecified");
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
		// These strings are appended inside an opening tag to set its initial display.
		String hide = " style=\"display: none;\"";
		String show = " style=\"display: block;\"";
		String hideShow;
		out.println(DmhMessageText.getText("scanningOptions_sqlOptions"));
		DmhViewRadioButton button = null;
		out.print("<p style=\"padding-left: 15px; margin-top: 5px;\">");
		// Value 0 means use the defaults and 1 means use the text area. A missing property counts
		// as 0.
		button = new DmhViewRadioButton("sqlOptionsSpecified");
		button.setValue("0");
		button.setId(button.getName() + "_" + button.getValue());
		button.setLabel(DmhMessageText.getText("scanningOptions_sql_options_use_default"));
		// These handlers toggle the text area in the browser, and its initial visibility comes
		// from the stored choice below.
		button.setOnClick("var div = getElementById('sqlOptionsDiv1'); div.style.display = 'none';");
		if (getPropertyInt("sqlOptionsSpecified", 0) == 0)
			button.setChecked(true);
		out.println(button);
		out.println("<br>");
		button = new DmhViewRadioButton("sqlOptionsSpecified");
		button.setValue("1");
		button.setId(button.getName() + "_" + button.getValue());
		button.setLabel(DmhMessageText.getText("scanningOptions_sql_options_specify", getScanningOptionsWizard().getTextForAssetType()));
		button.setOnClick("var div = getElementById('sqlOptionsDiv1'); div.style.display = 'block'; var options = getElementById('sqlOptions'); if (options) options.focus();");
		if (getPropertyInt("sqlOptionsSpecified", 0) == 1)
			button.setChecked(true);
		out.println(button);
		hideShow = (getPropertyInt("sqlOptionsSpecified", 0) == 1 ? show : hide);
		// The hidden label reuses the specify radio's text, so the text area has a name without
		// showing it twice.
		out.print("<div id=\"sqlOptionsDiv1\" style=\"padding-left: 35px; margin-top: 5px;\"" + hideShow + ">");
		// Hidden label for the multi-line text area
		out.print("<label for=\"sqlOptions\" style=\"display: none;\">" + button.getLabel() + "</label>");
		DmhViewTextField text = new DmhViewTextField("sqlOptions");
		text.setValue(getProperty("sqlOptions"));
		// Keys are upper-cased as they are typed, and validate upper-cases the stored value as
		// well.
		text.setOnKeyPress("return keyToUpperCase(this, event);");
		text.setMaximumLength(100);
		text.setWidth(550);
		text.setRows(3);
		out.println(text);
		out.println("</div>");
		out.println("</p>");
	}

	/**
	 * Validate user input.
	 */
	public void validate()
	{
		// The stored text is always upper-cased, but it is parsed only when option 1 is chosen. A
		// WsaaRuntimeException becomes the page error message.
		try
		{
			// Translate user input to upper case
			setProperty("sqlOptions", getProperty("sqlOptions").toUpperCase());	
			// If sqloptions requested then they must be valid
			if (getPropertyInt("sqlOptionsSpecified", 0) == 1)
				DmhScanningOptionsParser.parseSQL(getProperty("sqlOptions"));
		}
		catch (WsaaRuntimeException t)
		{
			setErrorMessage(t.getWsaaMessage());
		}
	}
}
