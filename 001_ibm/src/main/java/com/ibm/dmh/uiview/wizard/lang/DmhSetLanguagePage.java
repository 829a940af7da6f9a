package com.ibm.dmh.uiview.wizard.lang;

import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DmhSetLanguagePage extends DmhWizardPage {
	public static final String ID = "setLanguage";

	private int distCount = 0;

	private int binaryCount = 0;

	private List files = null;

	private String[][] languages = null;

	/**
	 * DmhSetLanguagePage
	 */
	public DmhSetLanguagePage(DmhWizard wizard) {
		super(wizard);
		setPageSize(600, 500);
	}

	/**
	 * Adds the expected property names to the provided set
	 */
	protected void addPropertyNames(Set props) {
		props.add("newLanguage");
		props.add("details");
		props.add("components");

	}

	/**
	 * Get the file language wizard.
	 * @return The file language wizard.
	 */
	public DmhFileLanguageWizard getFileLanguageWizard() {
		return (DmhFileLanguageWizard) super.getWizard();
	}

	/**
	 * Provides the list of files to handle.
	 * @return The list of files.
	 */
	public List getFiles() {
		// Files and the skip counters are filled once and cached, so calling this again never
		// counts a member twice.
		if (files == null) {
			files = new ArrayList();
			String cmpntStrIds[] = getRequest().getParameterValues("components");

			for (int i = 0; (cmpntStrIds != null) && (i < cmpntStrIds.length); ++i) {
				// A non-numeric components value throws NumberFormatException, and an absent
				// parameter gives an empty list.
				int fileId = Integer.parseInt(cmpntStrIds[i]);
				DmhComponentMember file =
					new DmhComponentMember(getRequest(), fileId);
				// Distributed members and members whose language code is "BIN" are only counted
				// and never changed.
				if (file.isDistributedMember()) {
					distCount++;
				} else if (file.getLanguageCd().equals("BIN")) {
					binaryCount++;
				} else {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * Get the ID of this page
	 *
	 * @return the ID of this page
	 */
	public String getID() {
		return ID;
	}

	/**
	 * Provides the instructions for the set language wizard page.
	 * @return The instructions for the set language wizard page.
	 */
	public String getInstructions() {
		return DmhMessageText.getText("wizard_setLanguage_page_instructions");
	}

	/**
	 * Provides the ordered list of languages to display.
	 * @return The ordered list of languages.
	 */
	public String[][] getLanguages() {
		if (languages == null) {
			// This order only sets the build order, because renderPage sorts the list by text.
			String[] languageCds =
				{ "UNKN", "ASM", "COB", "EASY", "JCL", "PLI" };

			languages = new String[languageCds.length][2];
			Map languageCdMap = DmhComponentMember.getLanguageCdMap();
			for (int row = 0; row < languageCds.length; row++) {
				String lang = languageCds[row];
				String desc = (String) languageCdMap.get(lang);
				// A code with no description is shown as the code itself.
				if (desc == null) {
					desc = languageCds[row];
				}
				// The angle brackets are HTML-escaped so that the UNKN entry renders as
				// "<description>".
				if (lang.equals("UNKN")) {
					desc = new StringBuffer().append("&lt;").append(desc).append(
						"&gt;").toString();
				}
				languages[row][0] = desc;
				languages[row][1] = lang;
			}
		}
		return languages;
	}

	/**
	 * Get the title of this page
	 *
	 * @return the title of this page
	 */
	public String getTitle() {
		return DmhMessageText.getText("wizard_setLanguage_page_title");
	}

	/**
	 * Loads the files and languages and warns about skipped distributed or binary files.
	 */
	protected void initialize() {
		getFiles();
		getLanguages();
		// The message takes the binary count first and the distributed count second.
		if ((distCount + binaryCount) > 0) {
			setTransientMessage(
				MsgMgr.dmh5368w(
					String.valueOf(binaryCount),
					String.valueOf(distCount)));
		}
	}

	/**
	 * Determine if we arrived via the details page.
	 * @return true if we arrive via the details page; false otherwise.
	 */
	public boolean isFromDetailsPage() {
		// Only URLs built by getSetLanguageForFileURL pass details=1.
		return (getPropertyInt("details", 0) == 1);
	}

	/**
	 * Process the page: changes the language of the files to the selected one
	 */
	protected void process() {
		String msg = "";
		Iterator i = getFiles().iterator();
		DmhComponentMember firstFile = null;
		String newLanguageCd = getProperty("newLanguage");
		while (i.hasNext()) {
			DmhComponentMember file = (DmhComponentMember) i.next();
			// Files already in the chosen language are left alone, so firstFile is the first file
			// that actually changed.
			if (!newLanguageCd.equals(file.getLanguageCd())) {
				if (firstFile == null) {
					firstFile = file;
				}
				file.changeLanguage(newLanguageCd);
			}
		}

		// were we summoned from a details page?
		if (isFromDetailsPage() && (firstFile != null)) {
			// yes we were and we have a changed file, return to it via its details page
			getFileLanguageWizard().setRefreshParentWhenFinished(
				firstFile.getDetailsUrl());
		} else if (firstFile == null) {
			// no changed files and we don't want any refresh at all
			getFileLanguageWizard().setRefreshParentWhenFinished(false);
		}

	}

	/**
	 * Renders the page.
	 * @param out The writer to render to.
	 */
	protected void renderPage(PrintWriter out) {
		String lang = null;
		Set langs = new HashSet();

		DmhViewSelectList files = new DmhViewSelectList("files");
		files.setCSSClass("picklist");
		files.setSize(10);

		files.setId(files.getName());
		Iterator i = getFiles().iterator();
		while (i.hasNext()) {
			DmhComponentMember file = (DmhComponentMember) i.next();
			files.addTextAndValue(
				file.getSourceLocation().getFullyQualifiedName(),
				file.getKey());
			// Codes are trimmed so that padded and unpadded forms of one code count as a single
			// language.
			langs.add(file.getLanguageCd().trim());
			// These hidden components fields post the same keys back on submit, so getFiles
			// rebuilds the same list when the page is processed.
			out.println(
				new StringBuffer()
					.append("<INPUT TYPE=\"HIDDEN\" NAME=\"components\" VALUE=\"")
					.append(file.getKey())
					.append("\"/>")
					.toString());

		}
		// All files sharing one language preselect it, while mixed languages or an empty list
		// preselect UNKN.
		if (langs.size() == 1) {
			lang = (String) langs.iterator().next();
		} else {
			lang = "UNKN";
		}
		DmhViewSelectList newLanguage =
			new DmhViewSelectList("newLanguage");
		newLanguage.setId(newLanguage.getName());
		String[][] items = getLanguages();
		for (int j = 0; j < items.length; j++) {
			newLanguage.addTextAndValue(items[j][0], items[j][1]);
		}
		newLanguage.setOrderByText(true);
		newLanguage.setSelectedValue(lang);
		newLanguage.setCSSClass("picklist");
		out.println("<table width=\"100%\">");
		out.println("<tr><td>");
		out.print(
			new StringBuffer().append("<label for=\"").append(
				newLanguage.getId()).append("\">").toString());
		out.print(
			DmhMessageText.getText("wizard_setLanguage_new_language_label"));
		out.println("</label>");
		out.println("<br>");
		out.println(newLanguage);
		out.println("</td></tr>");
		out.println("<tr><td>");
		out.print(
			new StringBuffer().append("<label for=\"").append(
				files.getId()).append("\">").toString());
		out.print(DmhMessageText.getText("wizard_setLanguage_files_label"));
		out.println("</label>");
		out.println("<br>");
		out.println(files);
		out.println("</td></tr>");
		out.println("</table>");

	}
}
