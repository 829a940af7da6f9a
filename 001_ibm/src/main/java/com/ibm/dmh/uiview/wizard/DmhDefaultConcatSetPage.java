/*
 * Wizard page, built on the concatenation-set chooser, that picks default concatenation sets for
 * one component identified by the key and cmpntType properties. The constructor builds that
 * component and, for a member, narrows the types offered. Once the wizard is finished, process
 * assigns the sets, and the emitted script calls refreshParent and closes the window.
 */
package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;
import java.util.Set;

/**
 * Page to list available concatenation entries
 */
class DmhDefaultConcatSetPage extends DmhChooseConcatSetPage {

	static final String copyright =
		"Licensed Material - Property of Example Vendor\n"
			+ "5655-D92\n"
			+ "(C) Copyright Example Vendor 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	public static final String ID = "defaultConcat";
	
	/**
	 * Read once in the constructor from the cmpntType and key properties and used to build
	 * component.
	 */
	int cmpntTypeId = 0;
	int key = 0;
		
	/**
	 * Constructor
	 */
	DmhDefaultConcatSetPage(DmhWizard wizard) {
		super(wizard);
		cmpntTypeId = getPropertyInt("cmpntType", 0);
		key = getPropertyInt("key", 0);
		component = DmhModel.makeComponent(getRequest(), String.valueOf(key), String.valueOf(cmpntTypeId));

		// Members get their own language code as the only type, plus SQL when that code is COB or
		// PLI; for other components types is not set here.
		if (isMember()) {
			boolean includeSQL = false;
			if (getMemberLanguageCode().equals("COB") || getMemberLanguageCode().equals("PLI")) {
				includeSQL = true;
			} // if
			if (includeSQL) {
				this.types = new String[] {getMemberLanguageCode(), "SQL"};
			} else {
				this.types = new String[] {getMemberLanguageCode()};
			} // else		
		} // if
	} // Constructor
	
	public void addPropertyNames(Set props) {
		super.addPropertyNames(props);
		props.add("key");
		props.add("cmpntType");
	} // addPropertyNames

	protected String getContainerId() {
		return getComponent().getKey().toString();
	} // getContainerId
	
	public String getID() {
		return ID;
	}

	public String getInstructions() {
		String type = getRealComponent().getType().getDescription(getRequest());
		String link = getRealComponent().getDetailsLink("_blank");
		// If the user is not an administrator they cannot create new
		String newHowTo = DmhMessageText.getText("inventoryBean_concat_new_howto");
		// Non-administrators get an empty how-to part in the message.
		if (!getRequest().isUserAdministrator())
			newHowTo = ""; 
		return DmhMessageText.getText("inventoryBean_subtitle_" + getCurrentPageId(),
			type, link, newHowTo);
	} // getInstructions
	
	protected void process() {
		// Sets are assigned only once the wizard reports finished, after the superclass
		// processing.
		super.process();
		if (isFinished()) {
			assignConcatenationSets();
		}
	}

	protected void renderJavaScript(PrintWriter out) {
		super.renderJavaScript(out);
		// The window closes only when finishing produced no error, so an error stays on screen.
		if (isFinished() && !hasErrorMessage()) {
			out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
			out.println("  refreshParent();");
			out.println("  self.close();");
			out.println("</SCRIPT>");
		}
	} // renderJavaScript

}
