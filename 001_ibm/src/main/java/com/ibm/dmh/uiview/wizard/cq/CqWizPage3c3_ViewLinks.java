/*
 * Lets the user set a hyperlink URL, target window name and window features for each query column
 * flagged in VcHasLinks, and checks the variables used in them. initialize builds per-column
 * arrays from wizard properties. It fills defaults and stored DMH_CQ_COLUMN values only when the
 * column set has changed since the last visit. renderPage writes one input table per link column,
 * plus script that folds the inputs into three hidden comma-joined fields. validate reads those
 * fields back as properties and reports any unknown $C or $P variable; every array is indexed by
 * column position, in ColNames order.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class CqWizPage3c3_ViewLinks extends DmhWizardPage {

	public static final String ID = "Page3c3";

	private static String i18n_Instructions, i18n_Title;
	private static String i18n_no_hyperlinks_msg;
	private static String i18n_URL,         i18n_URL_desc;
	private static String i18n_Window_name, i18n_Window_name_desc;
	private static String i18n_Window_features, i18n_Window_features_desc;
	private static String i18n_Available_C_variables, i18n_Available_P_variables;
	private static String i18n_UE_variable,   i18n_UE_var_msg;
	private static String i18n_Column;

	static {
		// Localized page text is loaded once per class; if a key is missing, the stack trace is
		// printed and that string and every later one in the block stay null.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
			i18n_Instructions  =  rb.getString("Page3c3_Instructions");
			i18n_Title =          rb.getString("Page3c3_Title");
			i18n_no_hyperlinks_msg = rb.getString("Page3c3_no_hyperlinks_msg");
			i18n_URL =            rb.getString("Page3c3_URL");
			i18n_URL_desc =       rb.getString("Page3c3_URL_desc");
			i18n_Window_name =    rb.getString("Page3c3_Window_name");
			i18n_Window_name_desc = rb.getString("Page3c3_Window_name_desc");
			i18n_Window_features = rb.getString("Page3c3_Window_features");
			i18n_Window_features_desc = rb.getString("Page3c3_Window_features_desc");
			i18n_Available_C_variables = rb.getString("Page3c3_Available_C_variables");
			i18n_Available_P_variables = rb.getString("Page3c3_Available_P_variables");
			i18n_UE_variable =    rb.getString("Page3c3_UE_variable");
			i18n_UE_var_msg =     rb.getString("Page3c3_UE_var_msg");
			i18n_Column =         rb.getString("Page3c3_Column");
		}catch (MissingResourceException e) { e.printStackTrace(); }
	}

	/**
	 * Read from the ColNames, ColLabels and VcHasLinks properties; index i in each array refers to
	 * the same column.
	 */
	String[] colNames, colLabels;
	boolean[] vcHasLinks;
	// note: For vc's, not all properties will use all array elements. To simplify page logic, keep the same size arrays.
	String[] vcLinkUrls, vcLinkWinNames, vcLinkWinFeats;

	public CqWizPage3c3_ViewLinks(DmhWizard wizard) {
		super(wizard);
		setPageSize(630, 630);
	}

	public void addPropertyNames(java.util.Set props) {
		CqWiz.setPropertyNames(props);
	}

	public String getID(){return ID;}
	public String getInstructions(){return i18n_Instructions;}
	public String getTitle(){return i18n_Title;}

	protected void renderPage(PrintWriter out) {

		// The column count bounds the script loops, which look up inputs by id prefix plus index
		// (VcLinkUrls0, VcLinkUrls1, ...).
		int numCols = colLabels.length;

		out.println("<script>");
		// selectAll copies one checkbox's state to every enabled per-column checkbox with the
		// given prefix, then refreshes that prefix's hidden field.
		out.println("	function selectAll(varName, cb) {");
		out.println("		for (var i = 0; i < "+numCols+"; i++) {");
		out.println("			var x = document.getElementById(varName+i);");
		out.println("			if (x != null && x.checked != cb.checked && ! x.disabled) x.checked = cb.checked;");
		out.println("		}");
		out.println("		updateVar(varName);");
		out.println("	}");
		// updateVar rebuilds a hidden field from its per-column inputs. Text values get each comma
		// escaped with a backslash, checkboxes become 'true' or 'false', and absent or disabled
		// inputs give '', so every column keeps its position. With links on columns 0 and 2 only,
		// URLs "a" and "b,c" give "a,,b\,c".
		out.println("	function updateVar(varName) {");
		out.println("		var a = new Array;");
		out.println("		for (var i = 0; i < "+numCols+"; i++) {");
		out.println("			var x = document.getElementById(varName+i);");
		out.println("			if (x != null && ! x.disabled) {");
		out.println("				if (x.type == 'text') a[i] = x.value.replace(/,/g,'\\\\,');");
		out.println("				if (x.type == 'checkbox') a[i] = x.checked ? 'true' : 'false';");
		out.println("			} else ");
		out.println("				a[i] = '';");
		out.println("		}	");
		out.println("		document.getElementById(varName).value = a.join(',')");
		out.println("	}");
		out.println("</script>");

		// One $P{name} is offered per column, and validate accepts exactly these column names.
		List pVars = new LinkedList();
		for (int i = 0; i < colNames.length; i++) pVars.add("$P{"+colNames[i]+"}");

		out.println("<p>");
		out.println("	<b>"+i18n_URL+":</b> "+i18n_URL_desc+"<br>");
		out.println("	<b>"+i18n_Window_name+":</b> "+i18n_Window_name_desc+"<br>");
		out.println("	<b>"+i18n_Window_features+":</b> "+i18n_Window_features_desc+"<br>");
		out.println("</p>");
		out.println("<p>");
		out.println("	<b>"+i18n_Available_C_variables+":</b> $C{Urls.WsaaServlet} $C{Urls.DistServlet} $C{Urls.WsaaUrlApiPath}<br>");
		out.println("	<br><b>"+i18n_Available_P_variables+":</b> "+StringUtils.toValidXml(StringUtils.join(pVars.iterator(), " "))+"<br>");
		out.println("	<br><b>"+i18n_UE_variable+":</b> "+i18n_UE_var_msg+".<br>");
		out.println("</p>");

		// Only columns flagged in vcHasLinks get a table; the others have no inputs, which
		// updateVar turns into empty entries.
		for (int i = 0; i < colNames.length; i++) {

			if (vcHasLinks[i]) {

				out.println("<table border='1'>");
				out.println("	<tbody>");
				out.println("		<tr>");
				out.println("			<td class='column_heading' colspan='4'>"+i18n_Column+": <b>"+StringUtils.toValidXml(colLabels[i])+"</b></td></tr>");
				out.println("		<tr>");
				out.println("			<td>"+getLabelTag("VcLinkUrls"+i, i18n_URL)+":</td>");
				// Field lengths are capped at 1024 for the URL, 128 for the window name and 256
				// for the features. Current values are passed through toValidXmlAttr before going
				// into the double-quoted value attribute.
				out.println("			<td colspan='3'><input type='text' id='VcLinkUrls"+i+"' onchange='updateVar(\"VcLinkUrls\")' size='70' value=\""+StringUtils.toValidXmlAttr(vcLinkUrls[i])+"\" maxlength='1024'></td>");
				out.println("		</tr>");
				out.println("		<tr>");
				out.println("			<td>"+getLabelTag("VcLinkWinNames"+i, i18n_Window_name)+":</td>");
				out.println("			<td><input type='text' id='VcLinkWinNames"+i+"' onchange='updateVar(\"VcLinkWinNames\")' size='35' value=\""+StringUtils.toValidXmlAttr(vcLinkWinNames[i])+"\" maxlength='128'></td>");
				out.println("			<td>"+getLabelTag("VcLinkWinFeats"+i, i18n_Window_features)+":</td>");
				out.println("			<td><input type='text' id='VcLinkWinFeats"+i+"' onchange='updateVar(\"VcLinkWinFeats\")' size='35' value=\""+StringUtils.toValidXmlAttr(vcLinkWinFeats[i])+"\" maxlength='256'></td>");
				out.println("		</tr>");
				out.println("	</tbody>");
				out.println("</table>");

			}
		}

		// The hidden fields carry the same names as the properties read by initialize and
		// validate, so they post the edited lists back.
		out.println("<input type='hidden' id='VcLinkUrls' name='VcLinkUrls'>");
		out.println("<input type='hidden' id='VcLinkWinNames' name='VcLinkWinNames'>");
		out.println("<input type='hidden' id='VcLinkWinFeats' name='VcLinkWinFeats'>");
		// This must run after the inputs and hidden fields are written, so the hidden fields hold
		// the current values even if the user changes nothing.
		out.println("<script>");
		out.println(" 	updateVar('VcLinkUrls');");
		out.println(" 	updateVar('VcLinkWinNames');");
		out.println(" 	updateVar('VcLinkWinFeats');");
		out.println("</script>");
	}

	public void initialize() {

		//--- Get basic info --------------------------------------------------
		colNames = StringUtils.split(getProperty("ColNames"), ',', true, true);
		colLabels = StringUtils.split(getProperty("ColLabels"), ',', true, true);
		vcHasLinks = ArrayUtils.getBooleans(StringUtils.split(getProperty("VcHasLinks"), ',', true, true));
		// The arrays are sized by the column count; the reuse branch below replaces them with
		// whatever lengths the saved lists split into.
		vcLinkUrls = new String[colNames.length]; vcLinkWinNames = new String[colNames.length]; vcLinkWinFeats = new String[colNames.length];

		// This key records the column set the page was last initialized for: ColNames "A,B" with
		// VcHasLinks "true,false" gives "A,B|true,false". On a match the user's earlier edits are
		// kept; any change to the columns or their link flags rebuilds the defaults.
		String s1 = getProperty("Page3c3_InitializedFor");
		String s2 = getProperty("ColNames") + "|" + getProperty("VcHasLinks");
		if (s1.equals(s2)) {

			// this is not the initial entry to this page --> set vces to previous values
			vcLinkUrls = StringUtils.split(getProperty("VcLinkUrls"), ',', true, true);
			vcLinkWinNames = StringUtils.split(getProperty("VcLinkWinNames"), ',', true, true);
			vcLinkWinFeats = StringUtils.split(getProperty("VcLinkWinFeats"), ',', true, true);
			return;

		} else
			// this is the first entry to this page (or the columns changed) --> init vces
			setProperty("Page3c3_InitializedFor", s2);
		// Reached only when the key differed; the new key is already stored, so the next entry to
		// the page takes the reuse branch.
		Statement st = null; ResultSet rs = null; String sql = null;
		String DMH = DbAdmin.getSchemaName();
		int cqId = getPropertyInt("Id", 0);

		//--- Compute default column variable values --------------------------
		Arrays.fill(vcLinkUrls, "");
		Arrays.fill(vcLinkWinNames, "");
		Arrays.fill(vcLinkWinFeats, "");
		// set default link-specific values
		for (int i = 0; i < colNames.length; i++) {
			// Link columns start with a details-page URL built on the Urls.WsaaServlet config
			// variable and open in _self; other columns stay empty.
			if (vcHasLinks[i]) {
				vcLinkUrls[i] = "$C{Urls.WsaaServlet}?pagetype=details&cmpntType=X&key=X";
				vcLinkWinNames[i] = "_self";
				vcLinkWinFeats[i] = "";
			}
		}
		// override default values with anything that was previously set in db
		if ( cqId != 0 )
			try {
				// A nonzero Id means a saved query exists. One statement is reused for a lookup
				// per column, by query id and column name, with single quotes doubled for the SQL
				// literal.
				st = DbAdmin.getStatement();
				for (int i = 0; i < colNames.length; i++) {

					sql = "select LINK_URL,LINK_WINDOW_NAME,LINK_WINDOW_FEATS from "+DMH+".DMH_CQ_COLUMN " +
							"where CQ_ID="+cqId+" and NAME='"+colNames[i].replace("'", "''")+"'";
					rs = st.executeQuery(sql);
					if (rs.next()) {
						// A stored empty URL or window name keeps the default, while window
						// features take the stored value as is, empty included.
						if (!rs.getString(1).equals("")) vcLinkUrls[i] = rs.getString(1);
						if (!rs.getString(2).equals("")) vcLinkWinNames[i] = rs.getString(2);
						vcLinkWinFeats[i] = rs.getString(3);
					}
					rs.close();
				}
			}catch (SQLException e) { setTransientMessage(MsgMgr.dmh5355e(sql)); LoggerMgr.getMainLogger().logErr(1, e); }
			finally { DbAdmin.close(st, rs); }

		//--- Set vc's --------------------------------------------------------
		setPropertyIfNotSet("VcLinkUrls", StringUtils.join(vcLinkUrls, ',', true));
		// The lists are comma-joined in column order. After a SQLException (SQL shown as a
		// transient message and logged), columns not yet read keep their defaults.
		setPropertyIfNotSet("VcLinkWinNames", StringUtils.join(vcLinkWinNames, ',', true));
		setPropertyIfNotSet("VcLinkWinFeats", StringUtils.join(vcLinkWinFeats, ',', true));

	}

	public void validate() {

		try { // catch all exceptions so the user sees a message

		//--- Get c vars ------------------------------------------------------
		Hashtable cVarMap = ConfigMgr.getAllValues();

		//--- Get p vars ------------------------------------------------------
		colNames = StringUtils.split(getProperty("ColNames"), ',', true, true);
		// $P variables must name a column from ColNames; $C variables must be keys in ConfigMgr's
		// full value table.
		Set pVarSet = new HashSet();
		pVarSet.addAll(Arrays.asList(colNames));

		//--- Validate data ---------------------------------------------------
		vcLinkUrls = StringUtils.split(getProperty("VcLinkUrls"), ',', true, true);
		vcLinkWinNames = StringUtils.split(getProperty("VcLinkWinNames"), ',', true, true);
		vcLinkWinFeats = StringUtils.split(getProperty("VcLinkWinFeats"), ',', true, true);
		// The loop is bounded by the URL list's length, and entry i of all three lists is checked.
		for (int i = 0; i < vcLinkUrls.length; i++) {
			checkVars(vcLinkUrls[i], cVarMap, pVarSet);
			checkVars(vcLinkWinNames[i], cVarMap, pVarSet);
			checkVars(vcLinkWinFeats[i], cVarMap, pVarSet);
		}

		} catch (Exception e) { setErrorMessage(MsgMgr.dmh5364e(e.getLocalizedMessage())); LoggerMgr.getMainLogger().logErr(1, e); }
	}

	/**
	 * Extracts the $C and $P names used in one text; each unknown name triggers its own
	 * setErrorMessage call with dmh7899e.
	 */
	private void checkVars(String s, Hashtable cVarMap, Set pVarSet) {

		String[] vars = StringUtils.getVars("C", s);				// check $C's
		for (int i = 0; i < vars.length; i++)
			if (! cVarMap.containsKey(vars[i]))
				setErrorMessage(MsgMgr.dmh7899e("$C", vars[i]));

		vars = StringUtils.getVars("P", s);		// check $P's
		for (int i = 0; i < vars.length; i++)
			if (! pVarSet.contains(vars[i]))
				setErrorMessage(MsgMgr.dmh7899e("$P", vars[i]));
	}
}
