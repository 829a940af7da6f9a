/*
 * Lets the user give each column of the query a display label and mark it as a search, view or
 * sort column. initialize must run before renderPage, because it fills the per-column arrays that
 * renderPage reads. It takes column names and SQL type strings from the wizard properties, then
 * either reuses earlier choices or builds defaults, using DMH_CQ_COLUMN rows when an existing
 * query Id is set. renderPage writes an HTML table and JavaScript that pack each column of inputs
 * into one comma-joined hidden field. validate checks the posted ColIsViews value.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class CqWizPage3_ColTypes extends DmhWizardPage {
    public static final String ID = "Page3";

    private static String i18n_Instructions;
    private static String i18n_Title;
    private static String i18n_Label, i18n_Label_desc;
    private static String i18n_Search_column,i18n_Search_column_desc;
    private static String i18n_View_column,i18n_View_column_desc;
    private static String i18n_Sort_column,i18n_Sort_column_desc;
    private static String i18n_Column_name,i18n_Column_type;
    private static String i18n_no_label;

    static {
        try {
            ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
            i18n_Instructions = rb.getString("Page3_Instructions");
            i18n_Title = rb.getString("Page3_Title");
            i18n_Label = rb.getString("Page3_Label");
            i18n_Label_desc = rb.getString("Page3_Label_desc");
            i18n_Search_column = rb.getString("Page3_Search_column");
            i18n_Search_column_desc = rb.getString("Page3_Search_column_desc");
            i18n_View_column = rb.getString("Page3_View_column");
            i18n_View_column_desc = rb.getString("Page3_View_column_desc");
            i18n_Sort_column = rb.getString("Page3_Sort_column");
            i18n_Sort_column_desc = rb.getString("Page3_Sort_column_desc");
            i18n_Column_name = rb.getString("Page3_Column_name");
            i18n_Column_type = rb.getString("Page3_Column_type");
            i18n_no_label = rb.getString("Page3_no_label");
        } catch (MissingResourceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parallel arrays, each indexed by the column's position in ColNames; initialize fills them
     * and renderPage reads them.
     */
    String[] colNames;
    String[] colLabels;
    String[] colSqlTypeStrs;
    boolean[] colIsSearches;
    boolean[] colIsViews;
    boolean[] colIsSorts;

    public CqWizPage3_ColTypes(DmhWizard wizard) {
        super(wizard);
        setPageSize(780,630);
    }

    public void addPropertyNames(Set props) {
        CqWiz.setPropertyNames(props);
    }

    public String getID() {
        return ID;
    }

    public String getInstructions() {
        return i18n_Instructions;
    }

    public String getTitle() { return i18n_Title; }

    protected void renderPage(PrintWriter out) {
        // numCols is written into the generated script as the loop bound, so the script visits ids
        // prefix0 through prefix(numCols-1).
        int numCols = colNames.length;

        out.println("<p>");
        out.println("\t<b>"+i18n_Label+":</b> "+i18n_Label_desc+"<br>");
        out.println("\t<b>"+i18n_View_column+":</b> "+i18n_View_column_desc+"<br>");
        out.println("\t<b>"+i18n_Search_column+":</b> "+i18n_Search_column_desc+"<br>");
        out.println("\t<b>"+i18n_Sort_column+":</b> "+i18n_Sort_column_desc+"<br>");
        out.println("</p>");

        out.println("<script>");
        // selectAll copies the header checkbox state to every enabled checkbox of one group, then
        // repacks that group. updateVar joins the group's values with commas, writing '' for a
        // missing or disabled element and turning each comma in text into backslash-comma. For
        // example, labels Name and A,B pack as Name,A\,B.
        out.println("\tfunction selectAll(varName, cb) {");
        out.println("\t\tfor (var i = 0; i < "+numCols+"; i++) {");
        out.println("\t\t\tvar x = document.getElementById(varName+i);");
        out.println("\t\t\tif (x != null && x.checked != cb.checked && ! x.disabled) x.checked = cb.checked;");
        out.println("\t\t}");
        out.println("\t\tupdateVar(varName);");
        out.println("\t}");
        out.println("\tfunction updateVar(varName) {");
        out.println("\t\tvar a = new Array;");
        out.println("\t\tfor (var i = 0; i < "+numCols+"; i++) {");
        out.println("\t\t\tvar x = document.getElementById(varName+i);");
        out.println("\t\t\tif (x != null && ! x.disabled) {");
        out.println("\t\t\t\tif (x.type == 'text') a[i] = x.value.replace(/,/g,'\\\\,');");
        out.println("\t\t\t\tif (x.type == 'checkbox') a[i] = x.checked ? 'true' : 'false';");
        out.println("\t\t\t} else ");
        out.println("\t\t\t\ta[i] = '';");
        out.println("\t\t}\t");
        out.println("\t\tdocument.getElementById(varName).value = a.join(',')");
        out.println("\t}");
        out.println("</script>");

        // Add dummy labels so that the postReplyHandler will find __all__ of our form elements.
        for (int i=1; i < numCols; i++) {
            out.println(getLabelTag("ColLabel"+i,""));
            out.println(getLabelTag("ColIsView"+i,""));
            out.println(getLabelTag("ColIsSearch"+i,""));
            out.println(getLabelTag("ColIsSort"+i,""));
        }

        out.println("<table border='1'>");
        out.println("	<tbody>");
        out.println("		<tr>");
        out.println("			<th class='column_heading'>"+i18n_Column_name+"</th>");
        out.println("			<th class='column_heading'>"+i18n_Column_type+"</th>");
        out.println("			<th class='column_heading'>"+getLabelTag("ColLabels0", i18n_Label)+"</th>");
        // Each header checkbox starts checked when CqWiz.isAllCbChecked reports that the whole
        // group is set, and clicking it applies its state to the group through selectAll.
        out.println("			<th class='column_heading'>"+getLabelTag("ColIsSearches0",i18n_Search_column)+
                        "<br><input type='checkbox' onclick='selectAll(\"ColIsSearches\", this)' "+(CqWiz.isAllCbChecked(colIsSearches,null) ? "checked":"")+"></th>");
        out.println("			<th class='column_heading'>"+getLabelTag("ColIsViews0",i18n_View_column)+
                        "<br><input type='checkbox' onclick='selectAll(\"ColIsViews\", this)' "+(CqWiz.isAllCbChecked(colIsViews,null) ? "checked":"")+"></th>");
        out.println("			<th class='column_heading'>"+getLabelTag("ColIsSorts0",i18n_Sort_column)+
                        "<br><input type='checkbox' onclick='selectAll(\"ColIsSorts\", this)' "+(CqWiz.isAllCbChecked(colIsSorts,null) ? "checked":"")+"></th>");
        out.println("		</tr>");

        // One row per column, with element ids that end in the column index so updateVar can find
        // them. Names and type strings are escaped with toValidXml and label text with
        // toValidXmlAttr.
        for (int i = 0; i < numCols; i++) {
            out.println("     <tr>");
            out.println("			<td>"+StringUtils.toValidXml(colNames[i])+"</td>");
            out.println("			<td>"+StringUtils.toValidXml(colSqlTypeStrs[i])+"</td>");
            out.println("			<td align='center'><input type='text'     id='ColLabels"+i+"' size='20' onchange='updateVar(\"ColLabels\")' value=\""+StringUtils.toValidXmlAttr(colLabels[i])+"\" maxlength='128'></td>");
            out.println("			<td align='center'><input type='checkbox' id='ColIsSearches"+i+"' onchange='updateVar(\"ColIsSearches\")' "+(colIsSearches[i]?"checked":"")+"></td>");
            out.println("			<td align='center'><input type='checkbox' id='ColIsViews"+i+"' onchange='updateVar(\"ColIsViews\")' "+(colIsViews[i]?"checked":"")+"></td>");
            out.println("			<td align='center'><input type='checkbox' id='ColIsSorts"+i+"'  onchange='updateVar(\"ColIsSorts\")' "+(colIsSorts[i]?"checked":"")+"></td>");
            out.println("		</tr>");
        }

        out.println("	</tbody>");
        out.println("</table>");

        // Only these hidden fields carry names, so they are what the form submits. The script
        // after them packs each group once at load, so the fields hold the initial values even if
        // the user changes nothing.
        out.println("<input type='hidden' id='ColLabels' name='ColLabels'>");
        out.println("<input type='hidden' id='ColIsSearches' name='ColIsSearches'>");
        out.println("<input type='hidden' id='ColIsViews' name='ColIsViews'>");
        out.println("<input type='hidden' id='ColIsSorts' name='ColIsSorts'>");
        out.println("<script>");
        out.println(" \tupdateVar('ColLabels');");
        out.println(" \tupdateVar('ColIsSearches');");
        out.println(" \tupdateVar('ColIsViews');");
        out.println(" \tupdateVar('ColIsSorts');");
        out.println("</script>");
    }

    /**
     * Both arrays come from comma-split properties, and the flag arrays are sized to the column
     * count.
     */
    public void initialize() {
        colNames  = StringUtils.split(getProperty("ColNames"),  ',',true,true);
        colSqlTypeStrs = StringUtils.split(getProperty("ColSqlTypeStrs"), ',',true,true);
        colLabels = new String[colNames.length];
        colIsSearches = new boolean[colNames.length];
        colIsViews = new boolean[colNames.length];
        colIsSorts = new boolean[colNames.length];
        String s1 = getProperty("SqlQuery");
        String s2 = getProperty(ID+"_InitializedFor");

        // If the page was last initialized for the same SqlQuery text, the stored ColLabels and
        // flag properties are reloaded instead of rebuilt, so the user's earlier edits survive
        // moving back and forth in the wizard.
        if (s1.equals(s2)) {
            colLabels      = StringUtils.split(getProperty("ColLabels"), ',',true,true);
            colIsSearches  = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsSearches"),  ',',true,true));
            colIsViews     = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsViews"),  ',',true,true));
            colIsSorts     = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsSorts"),  ',',true,true));
            return;
        }
        // Records the query first, so the next visit with an unchanged query takes the branch
        // above.
        setProperty(ID+"_InitializedFor",s1);
        Statement st=null;
        ResultSet rs=null;
        String sql=null;
        String DMH = DbAdmin.getSchemaName();
        int cqId = getPropertyInt("Id",0);

        // Defaults: each label equals its column name and every flag is true. They are kept for
        // any column that has no stored row, and for every column when Id is 0.
        for (int i=0;i<colNames.length;i++) colLabels[i] = colNames[i];
        Arrays.fill(colIsSearches,true);
        Arrays.fill(colIsViews,true);
        Arrays.fill(colIsSorts,true);

        try {
            st = DbAdmin.getStatement();
            for (int i=0;i<colNames.length;i++) {
                // Only a nonzero Id (the default is 0) looks up stored column settings, one query
                // per column.
                if (cqId!=0) {
                    // Single quotes in the column name are doubled for the SQL literal, so a'b
                    // becomes NAME='a''b'.
                    sql = "select LABEL,IS_SEARCH_COL,IS_VIEW_COL,IS_SORT_COL from "+DMH+".DMH_CQ_COLUMN "+
                                    "where CQ_ID="+cqId+" and NAME='"+colNames[i].replace("'","''")+"'";
                    rs = st.executeQuery(sql);
                    if (rs.next()) {
                        colLabels[i] =              rs.getString(1);
                        colIsSearches[i] = StringUtils.getBoolean(rs.getString(2));
                        colIsViews[i] =    StringUtils.getBoolean(rs.getString(3));
                        colIsSorts[i] =    StringUtils.getBoolean(rs.getString(4));
                    }
                    rs.close();
                }
            }
            // Writes the results back as comma-joined properties through setPropertyIfNotSet,
            // converting the booleans to strings first.
            setPropertyIfNotSet("ColLabels",      StringUtils.join(colLabels,',',true));
            setPropertyIfNotSet("ColIsSearches",  StringUtils.join(ArrayUtils.getStrings(colIsSearches),',',true));
            setPropertyIfNotSet("ColIsViews",     StringUtils.join(ArrayUtils.getStrings(colIsViews),',',true));
            setPropertyIfNotSet("ColIsSorts",     StringUtils.join(ArrayUtils.getStrings(colIsSorts),',',true));

        } catch (Exception e) {
            setTransientMessage(MsgMgr.dmh5355e(sql));
            LoggerMgr.getMainLogger().logErr(2,e);
        } finally {
            // Runs on success and on failure, closing the statement and the last result set.
            DbAdmin.close(st,rs);
        }
    }

    /**
     * Rejects the page unless the posted ColIsViews string contains "true" somewhere. For example,
     * false,true passes and false,false sets dmh5438e.
     */
    public void validate() {
        String colIsViews=getProperty("ColIsViews");
        if (colIsViews.indexOf("true") == -1) {
            setErrorMessage(MsgMgr.dmh5438e());
        }
    }
}
