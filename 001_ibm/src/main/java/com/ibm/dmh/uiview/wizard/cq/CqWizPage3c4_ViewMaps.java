/*
 * Lets the user pick a property map for each query column flagged in VcHasMaps, and requires a
 * choice for every flagged column. initialize fills the comma-joined VcMapNames property, either
 * from earlier choices or, when the column set has changed, from DMH_CQ_COLUMN. renderPage shows
 * one select list per flagged column, with the chosen map's description below it. preprocess
 * collects the posted VcMapNames<i> values back into VcMapNames. validate checks the array last
 * filled by initialize or preprocess.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.PropMap;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

class CqWizPage3c4_ViewMaps extends DmhWizardPage {

	public static final String ID = "Page3c4";

	private static String i18n_Instructions, i18n_Title;
	private static String i18n_no_maps_msg;
	private static String i18n_Map, i18n_Map_instruct, i18n_Map_desc;
	private static String i18n_select;
	private static String i18n_Column;

	static {
		// If a key is missing, the stack trace is printed and that string and every later one in
		// the block stay null.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
			i18n_Instructions = rb.getString("Page3c4_Instructions");
			i18n_Title =        rb.getString("Page3c4_Title");
			i18n_no_maps_msg =  rb.getString("Page3c4_no_maps_msg");
			i18n_Map =          rb.getString("Page3c4_Map");
			i18n_Map_desc =     rb.getString("Page3c4_Map_desc");
			i18n_Map_instruct = rb.getString("Page3c4_Map_instruct");
			i18n_select =       rb.getString("Page3c4_select");
			i18n_Column =       rb.getString("Page3c4_Column");
		}catch (MissingResourceException e) { e.printStackTrace(); }
	}

	/**
	 * Indexed by column position; vcMapNames holds a map name or "" for each column.
	 */
	String[] colLabels;
	boolean[] vcHasMaps;
	// note: For vc's, not all properties will use all array elements. To simplify page logic, keep the same size arrays.
	String[] vcMapNames;

	public CqWizPage3c4_ViewMaps(DmhWizard wizard) {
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

		// pmMap maps label to name in a TreeMap, so options come out sorted by label, and two maps
		// sharing a label keep only the later name. pmDescMap maps name to description for the
		// server-rendered text.
		PropMap[] pms = PropMap.getAllVisible();
		Map pmMap = new TreeMap(), pmDescMap = new TreeMap();
		for (int i = 0; i < pms.length; i++) {
			pmMap.put(pms[i].label,pms[i].name);
			pmDescMap.put(pms[i].name,pms[i].desc);
		}

		out.println("<p>");
		out.println("	<b>"+i18n_Map+":</b> "+i18n_Map_instruct+"<br>");
		out.println("</p>");

		out.println("<script>");
		out.println("	var pmDescs = new Array;");
		// The '' entry matches the ---select--- option, so choosing it clears the description.
		out.println("	pmDescs['']='';");
		for (int i = 0; i < pms.length; i++)
			out.println("	pmDescs['"+DmhWizard.toScriptSafeString(pms[i].name)+"']='"+DmhWizard.toScriptSafeString(pms[i].desc)+"';");
		out.println("</script>");

		out.println("<table border='1' width='100%'>");
		out.println("	<tbody>");
		out.println("		<tr>");
		out.println("			<td class='column_heading' nowrap width='33%'>"+i18n_Column+"</td>");
		out.println("			<td class='column_heading' nowrap width='33%'>"+i18n_Map+"</td>");
		out.println("		</tr>");

		for (int i = 0; i < colLabels.length; i++) {

			if (vcHasMaps[i]) {
				out.println("		<tr>");
				out.println("			<td>"+StringUtils.toValidXml(colLabels[i])+"</td>");
				out.println("			<td>");
				DmhViewSelectList list = new DmhViewSelectList("VcMapNames"+i);
				list.setId(list.getName());

				// The placeholder's value is "", which validate rejects for flagged columns.
				list.addTextAndValue("---"+i18n_select+"---", "");
				Iterator j = pmMap.keySet().iterator();
				while (j.hasNext()) {
					String label = (String)j.next();
					String name = (String)pmMap.get(label);
					list.addTextAndValue(label, name);
				}
				list.setSelectedValue(vcMapNames[i]);
				// No selection, or a saved name that is not among the visible maps, shows &nbsp;
				// instead of a description.
				String currentDesc = vcMapNames[i].equals("") ? "&nbsp;" : (String)pmDescMap.get(vcMapNames[i]);
				if (currentDesc == null) currentDesc = "&nbsp;";
				// The ids VcMapNames<i> and VcMapDesc<i> tie each select to its description cell;
				// a change looks the new value up in pmDescs.
				list.setOnChange("document.getElementById('VcMapDesc"+i+"').innerHTML = pmDescs[document.getElementById('VcMapNames"+i+"').value];");
				out.println("		 "+list);

				out.println("			</td>");
				out.println("		</tr>");
				out.println("		<tr>");
				out.println("			<td colspan='2' id='VcMapDesc"+i+"'>"+currentDesc+"</td>");
				out.println("		</tr>");
			}
		}

		out.println("	</tbody>");
		out.println("</table>");
	}

	public void initialize() {

		//--- Get basic info --------------------------------------------------
		colLabels = StringUtils.split(getProperty("ColLabels"), ',', true, true);
		vcHasMaps = ArrayUtils.getBooleans(StringUtils.split(getProperty("VcHasMaps"), ',', true, true));

		vcMapNames = new String[colLabels.length];

		String s1 = getProperty("Page3c4_InitializedFor");
		// Uses the same reuse test as the links page, keyed on ColNames and VcHasMaps; e.g.
		// "A,B|false,true".
		String s2 = getProperty("ColNames") + "|" + getProperty("VcHasMaps");
		if (s1.equals(s2)) {

			// this is not the initial entry to this page --> set vces to previous values
			vcMapNames = StringUtils.split(getProperty("VcMapNames"), ',', true, true);
			return;

		} else
			// this is the first entry to this page (or the columns changed) --> init vces
			setProperty("Page3c4_InitializedFor", s2);
		Statement st = null; ResultSet rs = null; String sql = null;
		String DMH = DbAdmin.getSchemaName();
		int cqId = getPropertyInt("Id", 0);

		//--- Compute default column variable values --------------------------
		Arrays.fill(vcMapNames, "");

		// override default values with anything that was previously set in db
		if ( cqId != 0 )
			try {
				st = DbAdmin.getStatement();
				// Column names are split here because this page keeps no colNames field; only
				// flagged columns are looked up, with quotes doubled in the literal.
				String[] colNames = StringUtils.split(getProperty("ColNames"), ',', true, true);
				for (int i = 0; i < colNames.length; i++) {
					if (vcHasMaps[i]) {
						sql = "select MAP_NAME from "+DMH+".DMH_CQ_COLUMN " +
								"where CQ_ID="+cqId+" and NAME='"+colNames[i].replace("'", "''")+"'";
						rs = st.executeQuery(sql);
						// Without a matching row, the column keeps "".
						if (rs.next()) vcMapNames[i] = rs.getString(1);
						rs.close();
					}
				}
			}catch (SQLException e) { setTransientMessage(MsgMgr.dmh5355e(sql)); LoggerMgr.getMainLogger().logErr(1, e); }
			finally { DbAdmin.close(st, rs); }

		//--- Set vc's --------------------------------------------------------
		setProperty("VcMapNames", StringUtils.join(vcMapNames, ',', true));

	}

	/**
	 * Rebuilds vcMapNames from the posted select values VcMapNames<i>, with "" for unflagged
	 * columns. For example, flags true,false with selection "m1" give "m1,".
	 */
	public void preprocess() {

		//--- Get basic info --------------------------------------------------
		colLabels = StringUtils.split(getProperty("ColLabels"), ',', true, true);
		vcHasMaps = ArrayUtils.getBooleans(StringUtils.split(getProperty("VcHasMaps"), ',', true, true));

		vcMapNames = new String[colLabels.length];
		Arrays.fill(vcMapNames, "");

		for (int i = 0; i < vcMapNames.length; i++) {

			// Get map values from select menu
			if (vcHasMaps[i]) vcMapNames[i] = getProperty("VcMapNames"+i);
		}

		// save values set by this method
		setProperty("VcMapNames", StringUtils.join(vcMapNames, ',', true));
	}

	/**
	 * Calls setErrorMessage with dmh7900e once for each flagged column whose map name is empty.
	 */
	public void validate() {

		//--- Validate data ---------------------------------------------------
		for (int i = 0; i < vcMapNames.length; i++) {
			if (vcHasMaps[i] && vcMapNames[i].equals("")) setErrorMessage(MsgMgr.dmh7900e());
		}
	}
}
