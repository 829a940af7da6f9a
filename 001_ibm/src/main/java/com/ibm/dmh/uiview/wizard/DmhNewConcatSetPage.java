package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhMetaComponentConcatenationSet;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;
import java.util.Set;

/**
 * Wizard page that creates a new empty concatenation set, or selects an existing one with
 * the same name.
 */
class DmhNewConcatSetPage extends DmhInventoryWizardPage {
    static final String copyright =
        "Licensed Material - Property of Acme\n"
            + "5655-D92\n"
            + "(C) Copyright Acme Inc. 2000, 2001\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n"
            + "deposited with the U.S. Copyright Office.";

    // Identifier of this page.
    public static final String ID = "newConcat";

    // User-specified name of an concatenation set. Being null here is different than empty.
    String name = null;

    // Creates a new instance of the New Concatenation Set page.
    DmhNewConcatSetPage(DmhWizard wizard) {
        super(wizard);
        // Every instance of this page uses a fixed 400 by 400 size.
        setPageSize(400, 400);
    }

    /**
     * Implementation of abstract method on DmhWizardPage.
     *
     * @param propertyNames a set of property names
     */
     public void addPropertyNames(Set propertyNames) {
         // These properties carry the chosen set to the following pages, such as the update page.
         propertyNames.add("concatSetName");
         propertyNames.add("newConcatSetId");
         propertyNames.add("updatedConcatSet");
    }

    /**
     * Implementation of abstract method on DmhWizardPage, that returns the identifier for this page.
     *
     * @return the identifier for this page
     */
    public String getID() {
        return ID;
    }

    /**
     * Retrieves the name of the concatenation set in upper case.
     *
     * @return the name of the concatenation set
     */
    protected String getName() {
        // Read once and upper-cased, so validation and lookups see the same value. A missing
        // property stays null, while an empty one stays "".
        if (name == null) {
            name = getProperty("concatSetName");
            if (name != null) name = name.toUpperCase();
        }
        return name;
    }

    /**
     * Returns whether this page operates in subpage mode, which is the case for the
     * inventory and default concatenation set wizards.
     *
     * @return true if this page operates in subpage mode
     */
    protected boolean isSubpage() {
        boolean result = false;

        // In the newConcat and updateConcat wizards this page is not a subpage.
        if (getWizard().getWizardType().equals(DmhInventoryWizard.TYPE_INVENTORY) || getWizard().getWizardType().equals(DmhInventoryWizard.TYPE_DEFAULT_CONCAT)) {
            result = true;
        }
        return result;
    }

    /**
     * Implementation of abstract method on DmhWizardPage. Creates a new concatenation set.
     * Any pre-existing concatenation set with the same name is selected instead.
     */
    protected void process() {
        int concatId = DmhMetaComponentConcatenationSet.getConcatenationSetId(getName());
        // An id of 0 is treated as "no set with this name".
        if (concatId != 0) {
            // The concatenation set already exists.
            setProperty("newConcatSetId", String.valueOf(concatId));
            setTransientMessage(MsgMgr.dmh5163i(getName()));
        }
        else {
            concatId = DmhMetaComponentConcatenationSet.create(getName());
            setProperty("newConcatSetId", String.valueOf(concatId));
            // Only a newly created set marks the database as updated.
            getWizard().setDatabaseUpdated(true);
            setTransientMessage(MsgMgr.dmh5164i(getName()));
        }

        // The selected concatenation set has not been updated yet.
        setProperty("updatedConcatSet", "0");
    }

    /**
     * Implementation of abstract method on DmhWizardPage. Renders the controls for the
     * New Concatenation Set panel.
     *
     * @param out a reference to the servlet's response stream
	 * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#renderPage(java.io.PrintWriter)
     */
    protected void renderPage(PrintWriter out) {

        out.print("<label class=\"wiz_input_text\">");
        out.print(DmhMessageText.getText("inventoryBean_newConcat_instructions"));
        out.println("</label>");

        // Text field for the concatenation set name.
        out.println("<p class=\"wiz_input_text\"><label for=\"" + "concatSetName" + "\">");
        out.print(DmhMessageText.getText("inventoryBean_newConcat_label"));
        out.print("&nbsp;&nbsp;</label>");
        // The 8-character limit and upper-casing are enforced only in the browser. validate()
        // checks the characters again on the server.
        out.println("<input type=\"text\" class=\"textfield\" style=\"width: 1.5in;\" id=\"" + "concatSetName" + "\" name=\"" + "concatSetName" + "\" size=\"" + "16" + "\" value=\"" + escapeHtml(String.valueOf(getName())) + "\" maxlength=\"" + "8" + "\" onKeyPress=\"return keyToUpperCase(this, event);\">");
    }

    // Escapes characters that are special in HTML attribute values.
    private static String escapeHtml(String text) {
        // text must not be null. The buffer starts at the input length and grows when characters
        // are escaped.
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }

	/**
	 * Implementation of abstract method on DmhWizardPage. Generates and
	 * reports appropriate validation errors for concatenation set names.
	 *
	 * @see com.ibm.dmh.uiview.wizard.DmhWizardPage#validate()
	 */
	public void validate() {
		// Both a missing name and an empty name produce the same error.
		if (getName() == null || getName().equals("")) {
			setErrorMessage(MsgMgr.dmh5016e());
		}
		else {
			String alphas = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			String nums = "0123456789";
			String specials = "#@$";
			String name = getName();

			// Stops at the first invalid character and reports its 1-based position. For example,
			// "A-B" reports "-" at position 2.
			for (int i = 0; i < name.length() && !hasErrorMessage(); ++i) {
				char aChar = name.charAt(i);
				// indexOf returns -1 when the character is not in the set. Lowercase input already
				// passes because getName() upper-cases it.
				if (alphas.indexOf(aChar) <= -1
					&& nums.indexOf(aChar) <= -1
					&& specials.indexOf(aChar) <= -1) {
					setErrorMessage(MsgMgr.dmh5017e(String.valueOf(aChar), String.valueOf((i + 1))));
				}
			}

			if (!hasErrorMessage()) {
				// Safe because the name is known to be non-empty here. For example, "1AB" is
				// rejected for starting with a digit.
				char aChar = name.charAt(0);
				if (nums.indexOf(aChar) > -1) {
					setErrorMessage(MsgMgr.dmh5018e());
				}
			}
		}
	}
}
