package com.ibm.dmh.uiview.wizard.lang;

import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhFileLanguageWizard extends DmhWizard {
	static final String copyright =
		"Licensed Material - Property of Example Corp\n"
			+ "5655-D92\n"
			+ "(C) Copyright Example Corp. 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	public static final String TYPE_SET_LANGUAGE = "setLanguage";

	/**
	 * Get the link for the set language wizard.
	 * @param text The link text.
	 * @param frame The desired frame for the target url.
	 * @return The complete link.
	 */
	public static String getSetLanguage(String text, String frame) {
		return getLinkFromURL(getSetLanguageURL(), text, frame);
	}

	/**
	 * Get the link for the set language wizard for a file.
	 * @param file The file.
	 * @param text The link text.
	 * @param frame The desired frame for the target url.
	 * @return The complete link.
	 */
	public static String getSetLanguageForFile(
		DmhComponentMember file,
		String text,
		String frame) {
		return getLinkFromURL(getSetLanguageForFileURL(file), text, frame);
	}

	/**
	 * Get the URL for the set language wizard for a file.
	 * @param file The file.
	 * @return The URL.
	 */
	public static String getSetLanguageForFileURL(DmhComponentMember file) {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		// details=1 makes the page send the user back to this file's details page after a change,
		// and the components value must be a numeric key because the page parses it with
		// Integer.parseInt.
		String url =
			new StringBuffer()
				.append("DmhPageServlet?pagetype=DmhWizard")
				.append("&")
				.append("wizardType")
				.append("=")
				.append(TYPE_SET_LANGUAGE)
				.append("&dialog=1&jump=1&details=1&components=")
				.append(file.getKey())
				.toString();
		url = dmhRequest.getDmhUrlBean().renderServletUrl(url);
		return url;
	}

	/**
	 * Get the URL for the set language wizard.
	 * @return The URL.
	 */
	public static String getSetLanguageURL() {
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		// With no components parameter the page gets an empty file list, and details=0 means
		// finishing never returns to a details page.
		String url =
			"DmhPageServlet?pagetype=DmhWizard&"
				+ "wizardType"
				+ "="
				+ TYPE_SET_LANGUAGE
				+ "&dialog=1&jump=1&details=0";
		url = dmhRequest.getDmhUrlBean().renderServletUrl(url);
		return url;
	}

 static Class dmhFileLanguageWizardClass;

	// register ourselves!
	static {
		// The ternary caches the Class in a static field, so the registration lookup runs
		// Class.forName only while that field is still null.
		DmhWizard.registerType(
			TYPE_SET_LANGUAGE,
			(dmhFileLanguageWizardClass != null)
				? dmhFileLanguageWizardClass
				: (dmhFileLanguageWizardClass =
					classForName(
						"com.ibm.dmh.uiview.wizard.lang.DmhFileLanguageWizard")));
	}

	/**
	 * Loads a class by name, failing with NoClassDefFoundError if it is missing.
	 */
	static Class classForName (String name)
	{
	 Class c = null;
	 // A missing class becomes an Error rather than a checked exception, so the static
	 // registration block needs no try/catch.
	 try {c = Class.forName (name);}
	 catch (ClassNotFoundException e) {throw new NoClassDefFoundError (e.getMessage());}
	 return (c);
	}
	/**
	 * DmhFileLanguageWizard
	 */
	public DmhFileLanguageWizard() {
		super();
		String wizardType = getWizardType();
		// Only the set language type gets a page, so any other wizard type ends up with no pages.
		if (wizardType.equals(TYPE_SET_LANGUAGE))
			{
				// handle the set language
				addPage(new DmhSetLanguagePage(this));
			}
	}
	public String getTitle() {
		return DmhMessageText.getText("wizard_setLanguage_wizard_title");
	}

}
