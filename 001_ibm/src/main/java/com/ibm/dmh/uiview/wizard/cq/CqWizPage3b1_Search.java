/*
 * Sets search options for the columns marked searchable on the column-types page: whether a column
 * is the main search column and what default search string it has. initialize reads labels, type
 * strings and ColIsSearches from the wizard properties. It either reuses the stored
 * ScIsMainSearches and ScDefaults or resets them and loads stored values from DMH_CQ_COLUMN for an
 * existing query Id. renderPage shows rows only for searchable columns, but every id and packed
 * value stays indexed by the full column position. validate checks at most one main column and
 * that the selected columns share one type category.
 */
package com.ibm.dmh.uiview.wizard.cq;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.SqlUtil;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class CqWizPage3b1_Search extends DmhWizardPage {
    public static final String ID = "Page3b1";

    private static String i18n_Instructions;
    private static String i18n_Title;
    private static String i18n_Column_label;
    private static String i18n_Column_type;
    private static String i18n_Simple_search_column,i18n_Simple_search_column_desc;
    private static String i18n_Default_search_string,i18n_Default_search_string_desc;

    static {
        try {
            ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cq.CqWiz");
            i18n_Instructions      = rb.getString("Page3b1_Instructions");
            i18n_Title             = rb.getString("Page3b1_Title");
            i18n_Column_label               = rb.getString("Page3b1_Column_label");
            i18n_Column_type                = rb.getString("Page3b1_Column_type");
            i18n_Simple_search_column      = rb.getString("Page3b1_Simple_search_column");
            i18n_Simple_search_column_desc = rb.getString("Page3b1_Simple_search_column_desc");
            i18n_Default_search_string      = rb.getString("Page3b1_Default_search_string");
            i18n_Default_search_string_desc = rb.getString("Page3b1_Default_search_string_desc");

        } catch (MissingResourceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parallel arrays indexed by the column's position in ColNames, including columns that are not
     * searchable.
     */
    String[] colLabels;

    String[] colSqlTypeStrs;
    String[] scDefaults;
    boolean[] colIsSearches;
    boolean[] scIsMainSearches;

    public CqWizPage3b1_Search(DmhWizard wizard) {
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
        // numCols counts every column, not just the searchable ones. updateVar therefore writes ''
        // at the index of each column that has no row, which keeps the positions aligned. For
        // example, with three columns of which only 0 and 2 are searchable, defaults x and y pack
        // as x,,y.
        int numCols = colLabels.length;

        out.println("<script>");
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

        out.println("<p>");
        out.println("\t<b>"+i18n_Simple_search_column+":</b> "+i18n_Simple_search_column_desc+"<br>");
        out.println("\t<b>"+i18n_Default_search_string+":</b> "+i18n_Default_search_string_desc+"<br>");
        out.println("</p>");

        // Add dummy labels so that the postReplyHandler will find __all__ of our form elements.
        for (int i=1; i < numCols; i++) {
            out.println(getLabelTag("ScIsMainSearches"+i,""));
            out.println(getLabelTag("ScDefaults"+i,""));
        }

        out.println("<table border='1'>");
        out.println("	<tbody>");
        out.println("		<tr>");
        out.println("			<th class='column_heading'>"+i18n_Column_label+"</th>");
        out.println("			<th class='column_heading'>"+i18n_Column_type+"</th>");
        out.println("			<th class='column_heading'>"+getLabelTag("ScIsMainSearches0",i18n_Simple_search_column)+
                        "<br><input type='checkbox' onclick='selectAll(\"ScIsMainSearches\", this)' "+(CqWiz.isAllCbChecked(scIsMainSearches,colIsSearches)?"checked":"")+"></th>");
        out.println("			<th class='column_heading'>"+getLabelTag("ScDefaults0",i18n_Default_search_string)+"</th>");
        out.println("		</tr>");

        for (int i = 0; i < numCols; i++) {
            // Skips non-searchable columns, so their inputs do not exist and selectAll and
            // updateVar pass over them.
            if (colIsSearches[i]) {
                out.println("     <tr>");
                out.println("			<td>"+StringUtils.toValidXml(colLabels[i])+"</td>");
                out.println("			<td>"+StringUtils.toValidXml(colSqlTypeStrs[i])+"</td>");
                out.println("			<td align='center'><input type='checkbox' id='ScIsMainSearches"+i+"' onchange='updateVar(\"ScIsMainSearches\")' "+(scIsMainSearches[i]?"checked":"")+"></td>");
                out.println("			<td align='center'><input type='text' id='ScDefaults"+i+"' onchange='updateVar(\"ScDefaults\")' value=\""+StringUtils.toValidXmlAttr(scDefaults[i])+"\" maxlength='255'></td>");
                out.println("		</tr>");
            }
        }

        out.println("	</tbody>");
        out.println("</table>");

        // The named hidden fields are what the form submits. They are packed once at load so they
        // hold values even without user edits.
        out.println("<input type='hidden' id='ScIsMainSearches' name='ScIsMainSearches'>");
        out.println("<input type='hidden' id='ScDefaults' name='ScDefaults'>");
        out.println("<script>");
        out.println(" \tupdateVar('ScIsMainSearches');");
        out.println(" \tupdateVar('ScDefaults');");
        out.println("</script>");
    }

    public void initialize() {
        colLabels = StringUtils.split(getProperty("ColLabels"), ',',true,true);
        colSqlTypeStrs = StringUtils.split(getProperty("ColSqlTypeStrs"), ',',true,true);
        colIsSearches = ArrayUtils.getBooleans(StringUtils.split(getProperty("ColIsSearches"), ',',true,true));
        scIsMainSearches = new boolean[colLabels.length];
        scDefaults = new String[colLabels.length];
        String s1 = getProperty(ID+"_InitializedFor");
        // The reuse key joins ColNames and ColIsSearches with a bar, as in A,B|true,false. A
        // change to either the column list or the searchable flags forces a reload.
        String s2 = getProperty("ColNames")+"|"+getProperty("ColIsSearches");
        if (s1.equals(s2)) {
            scIsMainSearches  = ArrayUtils.getBooleans(StringUtils.split(getProperty("ScIsMainSearches"),  ',',true,true));
            scDefaults        = StringUtils.split(getProperty("ScDefaults"), ',',true,true);
        } else {
            // Stores the key, then resets every column to not-main with an empty default before
            // any stored values are applied.
            setProperty(ID+"_InitializedFor",s2);
            Arrays.fill(scIsMainSearches,false);
            Arrays.fill(scDefaults,"");
            Statement st=null; ResultSet rs=null; String sql=null;
            String DMH = DbAdmin.getSchemaName();
            try {
                int cqId = getPropertyInt("Id",0);
                st = DbAdmin.getStatement();

                String[] colNames = StringUtils.split(getProperty("ColNames"), ',',true,true);
                // Runs the per-column lookup only when a nonzero Id is set. colNames is split from
                // ColNames so its indexes match colLabels.
                if (cqId!=0) {
                    for (int i=0; i < colNames.length; i++) {
                        sql = "select IS_MAIN_SEARCH_COL,DEF_SEARCH_VAL from "+DMH+".DMH_CQ_COLUMN "+
                                        "where CQ_ID="+cqId+" and NAME='"+colNames[i].replace("'","''")+"'";
                        rs = st.executeQuery(sql);
                        if (rs.next()) {
                            scIsMainSearches[i]   = StringUtils.getBoolean(rs.getString(1));
                            scDefaults[i]         = rs.getString(2);
                        }
                        rs.close();
                    }
                }
                // Writes the results back as comma-joined properties through setPropertyIfNotSet.
                setPropertyIfNotSet("ScIsMainSearches", StringUtils.join(ArrayUtils.getStrings(scIsMainSearches),',',true));
                setPropertyIfNotSet("ScDefaults",       StringUtils.join(scDefaults,',',true));
            } catch (Exception e) {
                setTransientMessage(MsgMgr.dmh5355e(sql));
                LoggerMgr.getMainLogger().logErr(1,e);
            } finally {
                DbAdmin.close(st,rs);
            }
        }
    }

    public void validate() {
        // Reads the posted ScIsMainSearches rather than the values set in initialize, and parses
        // ColSqlTypes as ints, passing -1 to getInts.
        int[] colSqlTypes = ArrayUtils.getInts(StringUtils.split(getProperty("ColSqlTypes"), ',',true,true),-1);
        scIsMainSearches = ArrayUtils.getBooleans(StringUtils.split(getProperty("ScIsMainSearches"), ',',true,true));

        /** Can't have more than 1 main search column. */
        int numScIsMainSearches = 0;
        // Counts the selected main search columns; two or more sets dmh5439e.
        for (int i=0;i<scIsMainSearches.length;i++) if (scIsMainSearches[i]) numScIsMainSearches++;
        if (numScIsMainSearches > 1) {
            setErrorMessage(MsgMgr.dmh5439e());
        }

        /** Main Search column data types must be all string, numeric or date. */
        int prev=0;
        // Puts each selected column in a category: 1 for numeric, 2 for character types, 3 for
        // DATE, TIME or TIMESTAMP, and -1 for anything else. prev takes the first selected
        // column's category, and any later selected column with a different one sets dmh5450e. For
        // example, INTEGER then VARCHAR gives 1 then 2 and the error. With only one selected
        // column, prev always equals curr.
        for (int i=0;i<scIsMainSearches.length;i++) {
            if (scIsMainSearches[i]) {
                int curr = -1;
                if      (SqlUtil.dataTypeIsNumeric(colSqlTypes[i])) curr = 1;
                else if (colSqlTypes[i] == Types.CHAR || colSqlTypes[i] == Types.VARCHAR || colSqlTypes[i] == Types.LONGVARCHAR
                        || colSqlTypes[i] == Types.NCHAR || colSqlTypes[i] == Types.NVARCHAR || colSqlTypes[i] == Types.LONGNVARCHAR) curr = 2;
                else if (colSqlTypes[i] == Types.DATE || colSqlTypes[i] == Types.TIME || colSqlTypes[i] == Types.TIMESTAMP) curr = 3;
                if (prev == 0)
                    prev = curr;
                if (prev != curr)
                    setErrorMessage(MsgMgr.dmh5450e());
            }
        }
    }
}
