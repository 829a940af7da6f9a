/*
 * Renders one page of fields for the chosen resource type, where pageNum selects the page in the
 * type's page list. Several instances can exist, each with its own ID. initialize finds the
 * resource type from ResourceMngrName, set by the manager page's process. In edit mode it also
 * copies saved field data into properties, then applies field defaults. renderPage writes each
 * field as an HTML control according to its type, including a JavaScript MapWidget for map fields.
 * validate looks the type and page up again and flags empty required fields. The rt and p fields
 * are shared by getInstructions and renderPage, so initialize or validate must have set them
 * first.
 */
package com.ibm.dmh.uiview.wizard.sr;

import com.ibm.dmh.db.DataTableMgr;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Third page for the Source Root Wizard.
 * @see SrWiz
 */
class SrWizPage3 extends DmhWizardPage {

	/**
	 * getID adds the page number to this base, so pageNum 2 gives "Page32".
	 */
	public static final String ID = "Page3";

	private static String i18n_Title;
	private static String i18n_select;
	private static String i18n_none_detected;
	private static String i18n_required;
	private static String i18n_optional;
	
	/**
	 * Resolved from the ResourceMngrName property in initialize and again in validate.
	 */
	private SrWizConfig.ResourceType rt; 
	private SrWizConfig.Page p;
	/**
	 * Zero-based index into rt.pages.
	 */
	private int pageNum;

	static {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.sr.SrWizPage3");
			i18n_Title 		   	  = rb.getString("Title");
			i18n_select 		  = rb.getString("select");
			i18n_none_detected	  = rb.getString("none_detected");
			i18n_required 		  = rb.getString("required");
			i18n_optional 		  = rb.getString("optional");
		}
		catch (MissingResourceException e) { e.printStackTrace(); }	
	}

	public SrWizPage3(DmhWizard wizard, int pageNum) {
		super(wizard);
		
		this.pageNum = pageNum;
		setPageSize(493,545);
	}
	
	public void addPropertyNames(Set props) {
		SrWiz.setPropertyNames(props);
	}

	public String getID() {
		return ID + pageNum;
	}
	
	public String getInstructions() {
		// Both labels are joined with an HTML line break, and this throws if rt or p has not been
		// set yet.
		return rt.label+"<br>"+p.label;
	}

	public String getTitle() {
		return i18n_Title;
	}

	protected void renderPage(PrintWriter out) {
		// Include the JavaScript components used by the page
		out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/Utils.js' type='text/javascript' language='Javascript1.5'></script>");
		out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/CollectionClasses.js' type='text/javascript' language='Javascript1.5'></script>");
		out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/MapWidget_i18n.jsp' type='text/javascript' language='Javascript1.5'></script>");
		out.println("<script src='/"+ConfigMgr.get("Common.WsaaWebApp.webPath")+"/components/MapWidget.js' type='text/javascript' language='Javascript1.5'></script>");

		// In edit mode, text fields not marked editable are rendered disabled, so their stored
		// values cannot be changed.
		boolean inEditMode = getPropertyInt("Id", 0) != 0;
		
		// Write out the fields
		for (int i=0; i < p.fields.length; i++) {
			SrWizConfig.Field f = p.fields[i];
			out.println("	<p>   ");
			// Each label says whether the field is required or optional and adds a tooltip link
			// from the field description.
			out.println("		 " + getLabelTag(f.name, f.label + " (" + (f.isRequired?i18n_required:i18n_optional)) + ") " + Utils.getToolTipHelpLink(f.desc) + ": <br>");
			// An empty type is treated as text. Double quotes in the value become &quot; because
			// the value sits inside a double-quoted attribute.
			if (f.type.equals("") || f.type.equals("text"))
				out.println("		 <input type='text' class='textfield' id='" + f.name + "' name='" + f.name + "' size='40' value=\"" + StringUtils.replace(getProperty(f.name),"\"","&quot;") + "\" " + ((inEditMode && !f.isEditable)? "disabled" : "") + ">");
			else if (f.type.equals("password"))
				out.println("		 <input type='password' class='textfield' id='" + f.name + "' name='" + f.name + "' size='40' value=\"" + StringUtils.replace(getProperty(f.name),"\"","&quot;") + "\">");
			else if (f.type.equals("textarea"))
				out.println("		 <textarea class='textarea' wrap='on' rows='3' id='" + f.name + "' name='" + f.name + "' cols='50'>" + htmlEncode(getProperty(f.name)) + "</textarea>");
			else if (f.type.equals("list")) {
				DmhViewSelectList list = new DmhViewSelectList(f.name);
				list.setId(list.getName());
				// Same placeholder rule as the resource-manager list: "0" with "none detected" for
				// no items, "select" for more than one.
				if (f.menuItems.length == 0)
					list.addTextAndValue("--- " + i18n_none_detected + " ---", "0");
				else if (f.menuItems.length > 1)
					list.addTextAndValue("--- " + i18n_select + " ---", "0");
				for (int j=0; j < f.menuItems.length; j++) {
					SrWizConfig.MenuItem mi = f.menuItems[j];
					list.addTextAndValue(mi.label, mi.value);
				}
				// The default is selected first, and a current property value then overrides it.
				if (f.defaultVal != null)
					list.setSelectedValue(f.defaultVal);
				if (getProperty(f.name) != null)
					list.setSelectedValue(getProperty(f.name));
				out.println("		 " + list);
			}
			else if (f.type.startsWith("map")) {
				// If a map was specified, write out the code to render a MapWidget JavaScript object
				String[] columnLabels = StringUtils.split(f.type.substring(4, f.type.lastIndexOf(')')), ',', true);  // map("Name","Value") => [Name,Value]
				out.println("<script type='text/javascript'>");
				// The variable name ends with the field index, so two map fields on one page get
				// separate MapWidget objects. Every argument passes through toScriptSafeString
				// before it goes inside the single-quoted literals.
				out.println("	var mapWidget"+i+" = new MapWidget("+
									"'"+DmhWizard.toScriptSafeString(f.name)+"',"+
									"'"+DmhWizard.toScriptSafeString(columnLabels[0])+"',"+
									"'"+DmhWizard.toScriptSafeString(columnLabels[1])+"',"+
									"'"+DmhWizard.toScriptSafeString(getProperty(f.name))+"');");
				out.println("	mapWidget"+i+".renderHtml();");
				out.println("</script>");
			}
			out.println("	</p>");
		}
	}

	public void initialize() {
		try {
			// Get the resource type and page info based on the properties for the wizard
			rt = SrWizConfig.getResourceType(getProperty("ResourceMngrName"));
			p = rt.pages[pageNum];
			
			// Use the Id attribute of the source root to pull its saved field data
			int srId = getPropertyInt("Id", 0);
			if (srId != 0) {
				// Saved values for an existing source root, keyed by field name.
				Map m = DataTableMgr.getData(DataTableMgr.DMH_CRAWL_ROOT_DAT,srId);
				for(Iterator i=m.keySet().iterator(); i.hasNext(); ) {
					String field = (String) i.next();
					String data = (String) m.get(field);
					// Only empty properties are filled, so values entered earlier in this session
					// win over stored data.
					if (getProperty(field).equals(""))
						setPropertyIfNotSet(field, data);
				}
			}

			// Set default values for all remaining fields on this page
			for (int i=0; i < p.fields.length; i++) {
				SrWizConfig.Field f = p.fields[i];
				// Defaults run after the saved data, so a saved value takes precedence over a
				// field default.
				if (f.defaultVal != null)
					setPropertyIfNotSet(f.name, f.defaultVal);
			}			
		} 
		catch (Throwable t) {
			setTransientMessage(MsgMgr.dmh5364e(t.getMessage()));
			LoggerMgr.getMainLogger().logErr(2, "Unexpected exception occurred", t);
		}
	}

	/**
	 * Escapes the four characters that break HTML text content, and null is returned unchanged.
	 * For example, "a<b & c" becomes "a&lt;b &amp; c".
	 */
	private static String htmlEncode(String s) {
		if (s == null) return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i=0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void process() {
		// Do nothing
	}

	public void validate() {
		// Get the resource type, and page info based on the properties for the wizard
		rt = SrWizConfig.getResourceType(getProperty("ResourceMngrName"));
		p = rt.pages[pageNum];

		// Iterate thru each of the fields on the current page and flag a warning if a required value is empty or "0"
		boolean requiredFieldMissing = false;
		for (int i=0; i < p.fields.length; i++) {
			String val = getProperty(p.fields[i].name);
			// "0" counts as missing because it is the value of a select list's placeholder option.
			if (p.fields[i].isRequired && (val.equals("") || val.equals("0")))
				requiredFieldMissing = true;
		}
		
		// If validation errors found, set error msg
		if (requiredFieldMissing)
			setErrorMessage(MsgMgr.dmh7889w());		
	}
}
