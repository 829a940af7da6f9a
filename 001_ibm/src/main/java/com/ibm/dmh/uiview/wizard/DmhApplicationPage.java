/*
 * Wizard page that assigns inventory to an application: none, an existing one, a newly typed name,
 * or a new chain built from the container names in the fld1..fldN properties. renderPage and
 * renderJavaScript build a select list named applId and a hidden name row that the script reveals
 * when the new-application option is picked. validate normalizes and checks a typed name, and
 * createApplication later turns the chosen option into a real application id, creating rows as
 * needed. getApplications and getApplicationParents supply the option labels from the
 * dmh_application table and from the fld properties.
 */
package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhComponentApplication;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentApplication;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class DmhApplicationPage extends DmhInventoryWizardPage {

	/**
	 * Row of dmh_application held in memory by getApplications so the parent chain can be walked
	 * by id without further queries; parentApplId is 0 for a root.
	 */
	class ApplicationInfo {
		String applName;
		int applId;
		int parentApplId;
		
		ApplicationInfo(String applName, int applId, int parentApplId) {
			this.applName = applName;
			this.applId = applId;
			this.parentApplId = parentApplId;
		}
	}
	
	/**
	 * Negative values of the applId property stand for the two creation choices in the select
	 * list; positive values are real application ids and APPL_NONE (0) means assign later.
	 */
	public static final int APPL_NEW = -1;
	public static final int APPL_NEW_HIERARCHY = -2;
	public static final int APPL_NONE = 0;

	static final String copyright =
		"Licensed Material - Property of Example Vendor\n" + "5655-D92\n"
			+ "(C) Copyright Example Vendor 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	public static final String ID = "app";

	DmhApplicationPage(DmhWizard wizard) {
		super(wizard);
		setPageSize(450, 300);
	}

	public void addPropertyNames(Set props) {
		props.add("applId");
		props.add("applName"); // name if applId is -1 (APPL_NEW)
		props.add("addToAppl");
	} // addPropertyNames

	/**
	 * Resolves the applId selection to a real application id, creating applications when needed;
	 * APPL_NONE returns 0 and an existing selection is returned unchanged.
	 */
	protected int createApplication() {

		int applId = 0;
		int id = 0;

		int parentApplId = 0;

		String desc = DmhMessageText.getText("inventoryBean_appl_desc");
		DmhMetaComponentApplication mc = new DmhMetaComponentApplication();

		int selectedId = getPropertyInt("applId", 0);

		// Case 1: The new application ID listed is the last level of the hierarchy.
		if (selectedId == APPL_NEW) {

			String applName = getProperty("applName");

			// Check to see if the application exists
			id = getApplicationId(applName);

			// A name that already exists is reused rather than created again; a new one is created
			// as a root, because parentApplId is still 0 here.
			if (id == 0) {
				DmhComponentApplication component =
					(DmhComponentApplication) mc.createComponent(
					getRequest(),
					applName,
					"",
					desc,
					parentApplId);
				id = component.getKey().getId1();
			}

			applId = id;

		} else {
			// Case 2: A new application ID was listed with a parent application ID.
			if (selectedId == APPL_NEW_HIERARCHY) {
				int fieldCount = getPropertyInt("fieldCount", 0);
				int i = 0;

				// Figure out where the new application hierarchy starts
				for (i = fieldCount; i >= 1; i--) {
					String applName = getProperty("fld" + i);

					id = getApplicationId(applName);

					if (id != 0) {
						parentApplId = id;
						break;
					}
				}

				id = parentApplId;

				// Create all the upper branches of the hierarchy
				for (i++; i <= fieldCount; i++) {
					String applName = getProperty("fld" + i);

					DmhComponentApplication component =
						(DmhComponentApplication) mc.createComponent(
							getRequest(),
							applName,
							"",
							desc,
							parentApplId);
					id = component.getKey().getId1();
					// Each newly created level becomes the parent of the next one.
					parentApplId = id;
				}

				applId = id;

				// Case 3: Application is selected.
			} else {
				applId = selectedId;
			}
		}

		return applId;
	} // createApplication

	protected int getApplicationId(String sName) {
		return DmhMetaComponentApplication.findApplicationIdByName(sName);
	}

	// returns a string with application parents in the following format: parent->child
	protected String getApplicationParents() {

		// Stays null when there is at most one field or the last container already exists as an
		// application; renderPage uses that null to leave out the new-hierarchy option.
		String result = null;

		int fieldCount = getPropertyInt("fieldCount", 0);
		String lastField = "fld" + fieldCount;
		String lastContainer = getProperty(lastField);

		// Check to see if the last container is not an existing application
		// If one of the containers is an existing application and the last container
		// does not exist assume we want to look up the hierarchy of the application.

		if ((fieldCount > 1) && (getApplicationId(lastContainer) == 0)) {

			StringBuffer buffer = new StringBuffer();
			// Prepends names from the second-to-last field upward and stops after including the
			// first existing application. Example: fld1=A existing, fld2=B, fld3=C new gives A->B;
			// with no existing field it joins every field from fld1 to fld(N-1).
			for (int i = fieldCount - 1; i >= 1; i--) {

				String name = getProperty("fld" + i);

				if (buffer.length() != 0)
					buffer.insert(0, "->");

				buffer.insert(0, name);

				if (getApplicationId(name) != 0)
					break;
			}

			result = buffer.toString();
		}

		return result;
	} // getApplicationParents

	// The key is the application name padded with the parent application names
	// and the value is the id.
	protected OrderedMap getApplications() {
		// Keys are option labels and values are Integer application ids, in the order of the
		// query's upper-cased name sort.
		OrderedMap result = new OrderedMap();
		Map applId2Name = new HashMap();
		String optionText = "";

		String sql = "SELECT application_id, short_name, parent_appl_id, UCASE(short_name) as uname"
		             + " FROM $(SCHEMA).dmh_application"
		             + " ORDER BY uname";
		DmhResultSetArray rsa = null;

		try {
			rsa = DmhResultSetArray.create(sql);

			// Build the map of id to objects
			while (rsa.next()) {
				int applId = rsa.getInt("application_id");
				String applName = rsa.getString("short_name");
				int parentApplId = rsa.getInt("parent_appl_id");
				
				// A row that names itself as parent is treated as a root so the chain walk below
				// ends for it.
				if (parentApplId == applId)
					parentApplId = 0;

				applId2Name.put(new Integer(applId), new ApplicationInfo(applName, applId, parentApplId));
			} // while

			// Build the parent hiearchy
			rsa.beforeFirst();

			// Second pass over the same rows: by now every id is in applId2Name, so each parent
			// can be looked up regardless of the order the rows arrived in.
			while (rsa.next()) {
				int applId = rsa.getInt("application_id");
				String applName = rsa.getString("short_name");
				int parentApplId = rsa.getInt("parent_appl_id");
				
				if (parentApplId == applId)
					parentApplId = 0;
				
ApplicationInfo info;

				StringBuffer name = new StringBuffer();
				// Walks up the parent chain, prepending each ancestor so the path reads
				// root->...->parent; a parent id not found in the table ends the walk.
				while (parentApplId != 0) {
					info = (ApplicationInfo) applId2Name.get(new Integer(parentApplId));
					
					if (info != null) {
						if (name.length() != 0)
							name.insert(0, "->");
						name.insert(0, info.applName);
						parentApplId = info.parentApplId;
					} else
						parentApplId = 0;
				} // while

				optionText = applName;

				// Root applications are listed by bare name; the others use a message that
				// combines the name with the ancestor path.
				if (name.length() > 0)
					optionText = DmhMessageText.getText("inventoryBean_appl_in_parent", applName, name.toString());

				result.put(optionText, new Integer(applId));
			} // while

		} finally {
			if (rsa != null)
				rsa.close();
		}

		return result;
	} // getApplications

	/**
	 * Returns the label of the current selection: the typed name for APPL_NEW, the last container
	 * with its parents for APPL_NEW_HIERARCHY, otherwise the getApplications key whose id matches,
	 * or null if none matches.
	 */
	protected String getApplicationString() {

		int selectedId = getPropertyInt("applId", 0);
		String applName = null;

		if (selectedId == APPL_NEW)
			applName = getProperty("applName");

		else {
			if (selectedId == APPL_NEW_HIERARCHY) {
				String parents = getApplicationParents();
				int fieldCount = getPropertyInt("fieldCount", 0);
				String lastField = "fld" + fieldCount;
				String lastContainer = getProperty(lastField);

				if ((parents != null) && (parents.length() > 0))
					applName = DmhMessageText.getText("inventoryBean_appl_in_appl", lastContainer, parents);
				else
					applName = lastContainer;
			}

			// applicationId was seleced so we need the name for the application
			OrderedMap applMap = getApplications();

			Iterator i = applMap.keySet().iterator();
			// The loop also runs after the hierarchy branch, but it stops at once because applName
			// is already set there.
			while (i.hasNext() && (applName == null)) {
				String key = (String) i.next();
				Integer value = (Integer) applMap.get(key);

				if (value.intValue() == selectedId) {
					// applId was found so we can finish
					applName = key;
				}
			}
		}

		return applName;
	} // getApplicationString

	public String getID() {
		return ID;
	}

	/**
	 * Shows the row with id newapp and focuses applName only when the -1 (APPL_NEW) option is
	 * selected, hiding it otherwise; renderPage emits that row and field.
	 */
	protected void renderJavaScript(PrintWriter out) {
		out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
		out.println("  function selectApplication(list) {");
		out.println("    var value = list.options[list.selectedIndex].value;");
		out.println("    var element = document.getElementById(\"newapp\");");
		out.println("    if (value == \"-1\") {");
		out.println("      element.style.display = \"\";");
		out.println("      document.forms[0].applName.focus();");		
		out.println("    } else");
		out.println("      element.style.display = \"none\";");
		out.println("    return false;");
		out.println("  }");
		out.println("</SCRIPT>");
	} // renderJavaScript

	protected void renderPage(PrintWriter out) {
		String optionText = "";
		int selectedId = getPropertyInt("applId", 0);
		// The list's id is set to its name so the label tag written below can refer to it.
		DmhViewSelectList list = new DmhViewSelectList("applId");
		list.setOnChange("return selectApplication(this);");
		list.setSelectedValue(new Integer(selectedId));
		list.setId(list.getName());

		// "Assign later"
		optionText = DmhMessageText.getText("inventoryBean_appl_assign_to_none");
		optionText = DmhView.toXMLSafeString(optionText);
		list.addTextAndValue(optionText, new Integer(0));

		// Containers from model's parent node (i.e., source container)
		int fieldCount = getPropertyInt("fieldCount", 0);
		String lastField = "fld" + fieldCount;
		String lastContainer = getProperty(lastField);
		// The new-hierarchy option is offered only when getApplicationParents returns a path.
		String parentApps = getApplicationParents();
		if (parentApps != null) {
			optionText =
				DmhMessageText.getText("inventoryBean_appl_assign_to_new_1", lastContainer, parentApps);
			optionText = DmhView.toXMLSafeString(optionText);
			list.addTextAndValue(optionText, new Integer(APPL_NEW_HIERARCHY));
		}
		
		// "New application"
		optionText = DmhMessageText.getText("inventoryBean_appl_assign_to_new");
		optionText = DmhView.toXMLSafeString(optionText);
		list.addTextAndValue(optionText, new Integer(APPL_NEW));
		
		// Populate list values
		OrderedMap applMap = getApplications();
		Iterator k = applMap.keySet().iterator();
		while (k.hasNext()) {
			String key = (String) k.next();
			Integer applId = (Integer) applMap.get(key);
			optionText = DmhView.toXMLSafeString(key);
			list.addTextAndValue(optionText, applId);
		}

		out.println("<label for=\"" + list.getId() + "\"></label>");
		out.println(list.toString());

		out.println("</td>");
		out.println("</tr>");
		
		// The initial visibility matches the script, so the name row stays open when the page is
		// re-rendered with APPL_NEW selected.
		if (getPropertyInt("applId", 0) == APPL_NEW) {
			out.println("<tr id=\"newapp\">");
		} else {
			out.println("<tr id=\"newapp\" style=\"display:none;\">");
		}
		
		out.println("<td>");
		
		out.println("<br>");
		out.print("<label for=\"applName\">");
		out.print(DmhMessageText.getText("inventoryBean_name_of_new_app"));		
		out.println("</label>");
		out.println("<br>");
		
		String value = getProperty("applName");
		// Escape the user's input before echoing it into the attribute
		if (value != null)
			value = DmhView.toXMLSafeString(value);
		// Appended to the onKeyPress expression, so the handler returns false for the space key.
		String noBlanks = "&& event.keyCode != 32 /* space == 32 */";
		
		out.println("<input type=\"text\" class=\"textfield\" onKeyPress=\"return keyToUpperCase(this, event) " + noBlanks 
				+ ";\"  id=\"applName\" name=\"applName\" value=\"" + value + "\" maxlength=\"64\" size=\"55\"/>");

	} // renderPage

	/**
	 * Checks only a new name. The name is upper-cased, trimmed and stored back before the checks,
	 * so createApplication later sees the normalized form. Checks run in order (empty, longer than
	 * 64, allowed characters, already in dmh_application) and the first failure wins.
	 */
	public void validate() {

		int applId = getPropertyInt("applId", 0);
		WsaaMessage error = null;

		if (applId == APPL_NEW) {
			String applName = getProperty("applName");
			// Force name to uppercase and trim whitespace
			applName = applName.toUpperCase().trim();
			setProperty("applName", applName);

			if (applName.length() == 0) {
				error = MsgMgr.dmh5109e();
			} else if (applName.length() > 64) {
				error = MsgMgr.dmh5154e();
			}
			
			if (error == null) {
				// Make sure it has the correct set of characters
				error = DmhMetaComponentApplication.validateNameCharacters(applName);
			}

			if (error == null) {
				String sql =
					"SELECT count(*) FROM $(SCHEMA).dmh_application WHERE short_name = ?";
				int count =
					DmhDatabase.executeReusableQueryForSingleInt(
						sql,
						new Object[] { applName });
				if (count > 0) {
					error = MsgMgr.dmh5153e();
				}
			}

		}

		
		// Reached on every path, so when no check failed the page gets a null error.
		setErrorMessage(error);
		
	} // validate

}
