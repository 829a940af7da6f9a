/*
 * Holds the inputs for one count page: which configuration, a main search value, parallel arrays
 * of search columns and values, and a case-insensitivity flag. When built from an HTTP request it
 * uses defaults for absent parameters and checks that columns and values pair up one to one. It
 * then keeps only the pairs whose column is one of the configuration's visible or hidden search
 * props.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.runtime.AssetLocatorQueryServlet;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CountViewInput
{
    public CountViewConfig cvc;
    public String mainSearchVal;

    public String[] searchCols;
    public String[] searchVals;

    // Indicates whether string match criteria should be case insensitive.  Defaulted to
    // false, which signals that string searches should be case sensitive.
    public boolean isCaseInsensitive;

    /**
     * Leaves every field at its default, null or false, for callers that set them directly.
     */
    public CountViewInput()
    {
    }

    public CountViewInput(String cvcName, String mainSearchVal,
            String searchCols, String searchVals, boolean isCaseInsensitive) throws WsaaException
    {
        // Throws WsaaException when no CountViewConfig has this name.
        this.cvc = CountViewConfig.lookup(cvcName);
        this.mainSearchVal = mainSearchVal;
        this.searchCols = StringUtils.split(searchCols, ',', true);
        this.searchVals = StringUtils.split(searchVals, ',', true);
        this.isCaseInsensitive = isCaseInsensitive;
    }

    public CountViewInput(HttpServletRequest req) throws WsaaException
    {
        // A missing Name parameter selects the ExploreDistAssets configuration. A missing S
        // becomes "" and a missing IgnoreCase becomes false.
        this.cvc = CountViewConfig.lookup(StringUtils.getString(req.getParameter("Name"),
                "ExploreDistAssets"));
        this.mainSearchVal = StringUtils.getString(req.getParameter("S"), "");
        this.isCaseInsensitive = StringUtils.getBoolean(req.getParameter("IgnoreCase"), false);

        String s = req.getParameter("SearchProps");
        // An absent parameter yields empty arrays rather than null, so later loops over searchCols
        // need no null check.
        if (s == null)
        {
            // Not included in the request; initialize to be empty,
            // but not null.
            this.searchCols = new String[0];
            this.searchVals = new String[0];
        }
        else
        {
            this.searchCols = StringUtils.split(StringUtils.getString(req
                    .getParameter("SearchProps"), ""), ',', true);
            // Values are split using the number of columns, so each value can be matched to its
            // column.
            this.searchVals = ListViewInput.splitSearchVals(AssetLocatorQueryServlet.getParameterList(req,
                    "SearchVals"), this.searchCols.length);
            // A column count different from the value count is rejected before filtering, since
            // the pairs would otherwise be misaligned.
            if (this.searchCols.length != this.searchVals.length)
            {
                throw new WsaaException(MsgMgr.dmh5297e("Token counts do not match",
                        "SQL=DetailView?SearchProp & SearchVal", this.searchCols.length + ","
                                + this.searchVals.length));
            }

            // Search props are only acknowledged if
            // they are included in the arrays defined in the CountViewConfig
            // object.

            List l1 = new LinkedList();
            List l2 = new LinkedList();
            // Columns and values are filtered together to keep them aligned. With SearchProps
            // "A,X,B" where X is not configured, the result is columns [A,B] and values [first,
            // third].
            for (int i = 0; i < this.searchCols.length; i++)
            {
                if (Prop.propExists(this.searchCols[i], this.cvc.searchProps)
                        || Prop.propExists(this.searchCols[i], this.cvc.hiddenSearchProps))
                {
                    l1.add(this.searchCols[i]);
                    l2.add(this.searchVals[i]);
                }
            }
            this.searchCols = (String[]) l1.toArray(new String[l1.size()]);
            this.searchVals = (String[]) l2.toArray(new String[l2.size()]);
        }
    }
}
