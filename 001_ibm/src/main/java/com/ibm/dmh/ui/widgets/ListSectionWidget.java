/*
 * Renders search results as HTML tables, one table per asset type, for embedding in a page that
 * supplies its own header. The first getContents checks every enabled asset type that has a list
 * view config and supports all the comma-separated search props. The second checks one named type
 * and also takes a main search value and a case flag. Both query through QueryService, write the
 * columns from the type's default view props, and get each cell from getValue. getValue converts
 * the raw value to HTML and, through addHyperlink, wraps it in the prop's own link when one is
 * defined. Types with no rows add nothing.
 */
package com.ibm.dmh.ui.widgets;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.List;
import java.util.Map;

public class ListSectionWidget extends IWidget
{
    /***********************************************************************
     *
     * returns list of names page contents without a header
     *
     ***********************************************************************/
    public static String getContents(String searchProps, String searchVals) throws WsaaException
    {
        StringBuffer sb = new StringBuffer();
        DataSet dset;
        // The request's parameter map is passed untouched into each prop hyperlink, so cell links
        // can be built from the current query.
        Map queryMap = DmhRequest.currentRequest().getRealParamMap();

        String[] aSearchProps = StringUtils.split(searchProps,',',false);

        AssetType assetTypes[] = AssetType.getAll();
        for (int i=0; i<assetTypes.length; i++)
        {
            AssetType at = assetTypes[i];
            if (!at.isEnabled()) continue;
            // Looking up with a null default returns null when the type has no list view. Skipping
            // those types here means the later lookup of the default view props finds a config.
            if (ListViewMgr.lookup(at.name, (ListViewConfig) null) == null) continue;

            // if this asset does not support ALL search props, skip
            boolean atHasAllProps = true;
            // Every search prop must resolve for this type. With "Name,Owner", a type that defines
            // Name but not Owner drops out, because one null lookup makes the flag false.
            for (int j=0;  j<aSearchProps.length;  j++)
                atHasAllProps = atHasAllProps && Prop.lookup(at.name, aSearchProps[j], null) != null;

            if (!atHasAllProps) continue;

            // query for this asset type
            ListViewInput lvi =
                new ListViewInput(at.name, "", searchProps, searchVals, "", "", false,
                                  false, 10000, 1, "", false);
            // A new VarResolver is made for each query, so no resolver state carries over from one
            // asset type to the next.
            dset = QueryService.doListViewQuery(lvi, new VarResolver());

            // write table row for this asset type
            Prop[] columnProps = ListViewMgr.lookup(at.name).defaultViewProps;
            // No markup at all is written for a type whose query returned zero rows, not even a
            // heading.
            if (dset.resultSetSize > 0)
            {
                // table heading
                sb.append("<div class='table_top'>\n");
                sb.append("\t<table class='table_border' cellspacing='0' cellpadding='3' width='100%' border='0'>\n");

                // Name column header contains rowcount
                sb.append("\t\t<tr>\n");
                for (int col=0; col<columnProps.length; col++)
                {
                    Prop p = columnProps[col];
                    // The Name column header carries the type label and the row count. For
                    // example, label "Program" with 12 results gives "Program (12)". Other headers
                    // show the prop label converted to HTML.
                    if (p.name.equals("Name"))
                        sb.append("\t\t\t<th nowrap class='column_heading'>"+at.label+" ("+dset.resultSetSize+")</th>\n");
                    else
                        sb.append("\t\t\t<th nowrap class='column_heading'>"+StringUtils.convertToHtml(p.label)+"</th>\n");
                }
                sb.append("\t\t</tr>\n");

                // table data
                while (dset.next())
                {
                    sb.append("\t\t<tr>\n");
                    // The detail link combines the configured Urls.DistServlet base, the type name
                    // and column 0 of the current row as the Id. It is rebuilt for each row.
                    String hyperlink = ConfigMgr.get("Urls.DistServlet")+"?SQL=DetailView&Name="+at.name+"&Id="+dset.getString(0);
                    for (int col=0; col<columnProps.length; col++)
                    {
                        String entry = getValue(dset, columnProps[col], queryMap);
                        // getValue has already converted the entry to HTML. An empty entry becomes
                        // &nbsp; so the cell still renders. Only the Name column is wrapped in the
                        // detail link.
                        sb.append("\t\t\t<td nowrap class='table_data'>"+(columnProps[col].name.equals("Name") && hyperlink != null?"<a href=\""+hyperlink+"\">":"")+(StringUtils.isEmpty(entry)? "&nbsp;" : entry)+(columnProps[col].name.equals("Name") && hyperlink != null?"</a>":"")+"</td>\n");
                    }
                    sb.append("\t\t</tr>\n");
                }
                sb.append("\t</table>\n");
                sb.append("</div><br>\n");
            }
        }

        // Returns an empty string when no type qualifies or every qualifying type had zero rows.
        return sb.toString();
    }

    /***********************************************************************
     *
     * returns common project page search reults table without a header
     *
     ***********************************************************************/
    public static String getContents(String assetType, String mainSearchValue, String searchProps, String searchVals, boolean caseInsensitive) throws WsaaException
    {
        StringBuffer sb = new StringBuffer();
        DataSet dset;
        Map queryMap = DmhRequest.currentRequest().getRealParamMap();

        // Unlike the first overload, only this one type is checked. Its main search value and
        // case-insensitive flag go into the query, along with a final flag set to true.
        AssetType at = AssetType.lookup(assetType);
        if (at.isEnabled() && ListViewMgr.lookup(at.name, (ListViewConfig) null) != null)
        {
            // query for this asset type
            ListViewInput lvi =
                new ListViewInput(at.name, mainSearchValue, searchProps, searchVals, "", "", false,
                                  caseInsensitive, 10000, 1, "", true);
            dset = QueryService.doListViewQuery(lvi, new VarResolver());

            // write table row for this asset type
            Prop[] columnProps = ListViewMgr.lookup(at.name).defaultViewProps;
            if (dset.resultSetSize > 0)
            {
                // table heading
                sb.append("<div class='table_top'>\n");
                sb.append(" <table class='table_border' cellspacing='0' cellpadding='3' width='100%' border='0'>\n");

                // Name column header contains rowcount
                sb.append("    <tr>\n");
                for (int col=0; col<columnProps.length; col++)
                {
                    Prop p = columnProps[col];
                    if (p.name.equals("Name"))
                        sb.append("       <th nowrap class='column_heading'>"+at.label+" ("+dset.resultSetSize+")</th>\n");
                    else
                        sb.append("       <th nowrap class='column_heading'>"+StringUtils.convertToHtml(p.label)+"</th>\n");
                }
                sb.append("    </tr>\n");

                // table data
                while (dset.next())
                {
                    sb.append("    <tr>\n");
                    String hyperlink = ConfigMgr.get("Urls.DistServlet")+"?SQL=DetailView&Name="+at.name+"&Id="+dset.getString(0);
                    for (int col=0; col<columnProps.length; col++)
                    {
                        String entry = getValue(dset, columnProps[col], queryMap);
                        // Cells follow the same rule as the first overload: a blank value becomes
                        // &nbsp;, and only the Name cell is wrapped in the detail link.
                        sb.append("       <td nowrap class='table_data'>"+
                                  (columnProps[col].name.equals("Name")
                                     && hyperlink != null?"<a href=\""+hyperlink+"\">":"")+
                                  (StringUtils.isEmpty(entry)? "&nbsp;" : entry)+
                                  (columnProps[col].name.equals("Name") && hyperlink != null?"</a>":"")+"</td>\n");
                    }
                    sb.append("    </tr>\n");
                }
                sb.append(" </table>\n");
                sb.append("</div><br>\n");
            }
        }

        return sb.toString();
    }

    /***********************************************************************
     *
     * returns string for dataset property.  Will have hyperlink if enabled by Prop.hyperlink
     *
     ***********************************************************************/
    protected static String getValue(DataSet dset, Prop prop, Map queryMap) throws WsaaException
    {
        // A null target window is passed on to the prop's hyperlink.
        return getValue(dset,prop,queryMap,null);
    }

    protected static String getValue(DataSet dset, Prop prop, Map queryMap, String targetWindow) throws WsaaException
    {
        // A single-valued prop is rendered from its one display string, with field number 0 used
        // for the link.
        if (!prop.isList)
        {
            String val = dset.getDisplayString(prop.name);
            return addHyperlink(prop, val, dset, 0, queryMap, targetWindow);
        }

        // handle List<String>
        StringBuffer sb = new StringBuffer();
        // A list prop renders each element with its own index as the field number and separates
        // them with <br>. The list ["A","B"] gives "A<br>B", each part linked if the prop has a
        // hyperlink. An empty list gives "".
        List l = dset.getDisplayList(prop.name);
        for (int i=0; i<l.size(); i++)
        {
            String val = (String) l.get(i);
            sb.append((i==0?"":"<br>")+addHyperlink(prop, val, dset, i, queryMap, targetWindow));
        }
        return sb.toString();
    }

    // val is raw data, will be converted to html by this method
    protected static String addHyperlink(Prop prop, String val, DataSet dset, int fieldNum, Map queryMap, String targetWindow) throws WsaaException
    {
        // The value is converted to HTML before use. When the result is empty, no link is made, so
        // no empty anchor appears. Otherwise the prop's hyperlink supplies the opening tag and
        // this method closes it.
        String s = StringUtils.convertToHtml(val);
        return (prop.hyperlink == null || s.equals(""))?
            s : prop.hyperlink.toString(dset,fieldNum,queryMap,targetWindow)+s+"</a>";
    }
}
