/*
 * Turns one list view request into the arrays a query needs: the config, aligned search column and
 * value pairs, the columns to show, sort tokens and paging. The servlet-request constructor reads
 * HTTP parameters and passes them to the full constructor, which looks up the ListViewConfig,
 * prepends asset subtype filters, applies config defaults, checks that the counts match and drops
 * unknown search columns. calcAllSearchCols runs last to add the main-search props, and
 * getSearchVals reads the result.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.runtime.AssetLocatorQueryServlet;
import com.ibm.dmh.model2.AssetSubType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds all information required for a list view query
 */
public class ListViewInput {
  public        ListViewConfig lvc;
  public        String         mainSearchVal;
  public        String         exportFormat;
  public        String []      searchCols;
  public        String []      searchVals;
  public        String []      allSearchCols;
  public        String []      allSearchVals;
  public        String []      viewCols;
  public        String []      sortTokens;
  public        boolean        isGroupByQuery;
  public        boolean        isCaseInsensitive;
  public        int            pageSize;
  public        int            pageNum;


  //
  // Constructors
  //
  public ListViewInput() { }

  public ListViewInput(String _lvcName,
                       String _mainSearchVal,
                       String _searchCols,
                       String _searchVals,
                       String _viewCols,
                       String _sortTokens,
                       boolean _isGroupByQuery,
                       boolean _isCaseInsensitive,
                       int _pageSize,
                       int _pageNum,
                       String _exportFormat) throws WsaaException
  {
    this(_lvcName, _mainSearchVal, _searchCols, _searchVals, _viewCols, _sortTokens,
         _isGroupByQuery, _isCaseInsensitive, _pageSize, _pageNum, _exportFormat,
         true);
  }


  public ListViewInput(String _lvcName,
                       String _mainSearchVal,
                       String _searchCols,
                       String _searchVals,
                       String _viewCols,
                       String _sortTokens,
                       boolean _isGroupByQuery,
                       boolean _isCaseInsensitive,
                       int _pageSize,
                       int _pageNum,
                       String _exportFormat,
                       boolean ignoreInvalidSearchProps) throws WsaaException
  {
    // Throws WsaaException when no config matches; ListViewMgr maps a subtype name to its parent
    // type's config.
    lvc               = ListViewMgr.lookup(StringUtils.getString(_lvcName, "<not-specified>"));
    AssetType at = AssetType.lookup(_lvcName, null);
    // Subtype filter entries are prepended to the explicit criteria: filter {Lang=COBOL} with cols
    // "Name" and vals "A*" gives "Lang,Name" and "COBOL,A*". Turning null into "" here means a
    // subtype never gets the config's default search criteria.
    if(at != null && at instanceof AssetSubType) {
      AssetSubType ast = (AssetSubType)at;
      if(_searchCols == null) _searchCols = "";
      if(_searchVals == null) _searchVals = "";
      for(Iterator i = ast.filter.keySet().iterator(); i.hasNext();) {
        String key = (String)i.next();
        String val = (String)ast.filter.get(key);
        _searchCols = key + (_searchCols.length() >0 ? "," : "") + _searchCols;
        _searchVals = val + (_searchVals.length() >0 ? "," : "") + _searchVals;
      }
    }
    mainSearchVal     = _mainSearchVal;
    isGroupByQuery    = _isGroupByQuery;
    isCaseInsensitive = _isCaseInsensitive;
    pageSize          = _pageSize;
    pageNum           = _pageNum;
    exportFormat      = _exportFormat;

    // A page size of 0 or less means one page holding every row.
    if(pageSize <= 0) {
      pageSize = Integer.MAX_VALUE;
      pageNum = 1;
    }
    // Defaults apply only when no search columns were given at all and this is not a group-by
    // query; an empty string means an explicit empty search.
    if(_searchCols == null && !this.isGroupByQuery){
      //use default search criteria
      this.searchCols = StringUtils.split(Prop.getPropNamesAsString(lvc.defaultSearchProps), ',', true);
      this.searchVals = lvc.defaultSearchVals;
    } else {
      this.searchCols = StringUtils.split(StringUtils.getString(_searchCols, ""), ',', true);
      this.searchVals = splitSearchVals(StringUtils.getString(_searchVals, ""), searchCols.length);
      // Columns and values must pair up: "Name,Type" with "A" gives 2 against 1 and throws.
      if(searchCols.length != searchVals.length) {
        throw new WsaaException(MsgMgr.dmh5297e("Token counts do not match",
                                                "SQL=DetailView?SearchProp & SearchVal",
                                                ""+searchCols.length+","+searchVals.length));
      }
      // Drops any pair whose column is neither a search nor a hidden search prop of the config,
      // removing column and value together so the arrays stay aligned.
      if(ignoreInvalidSearchProps) {
      //ensure all search criteria are valid
        List l1 = new LinkedList();
        List l2 = new LinkedList();
        for(int i=0;i<searchCols.length;i++) {
          if(Prop.propExists(searchCols[i], lvc.searchProps) ||
             Prop.propExists(searchCols[i], lvc.hiddenSearchProps) ) {
            l1.add(searchCols[i]);
            l2.add(searchVals[i]);
          }
        }
        this.searchCols = (String[])l1.toArray(new String[l1.size()]);
        this.searchVals = (String[])l2.toArray(new String[l2.size()]);
      }
    }

    // _viewCols must not be null; the request constructor passes "" when ColumnProps is missing,
    // which selects the config's default columns.
    if(_viewCols.equals("")) {
      _viewCols = Prop.getPropNamesAsString(lvc.defaultViewProps);
    }
    this.viewCols = StringUtils.split(_viewCols, ',', true);
    // A null sort uses the config's sortDefault unless grouping; when grouping, null becomes an
    // empty split.
    this.sortTokens =
            ( _sortTokens == null && !isGroupByQuery ?
              lvc.sortDefault :
              StringUtils.split(StringUtils.getString(_sortTokens, ""), ',', true) );

    // Must run last, since it reads the final searchCols and searchVals.
    this.calcAllSearchCols();
  } // end constructor2

  /**
   * Instantiates a ListViewInput object from an HttpServletRequest
   */
  public ListViewInput(HttpServletRequest req) throws WsaaException {
    // Missing parameters default to page size 15, page 1, no grouping and case-sensitive matching,
    // and unknown search columns are always dropped.
    this(StringUtils.getString(req.getParameter("Name"), "<not-specified>"),
         req.getParameter("S")          ,
         req.getParameter("SearchProps")  ,
         AssetLocatorQueryServlet.getParameterList(req, "SearchVals")   ,
         StringUtils.getString(req.getParameter("ColumnProps"), "")       ,
         req.getParameter("Sort")       ,
         StringUtils.getBoolean(req.getParameter("GroupBy"), false),
         StringUtils.getBoolean(req.getParameter("IgnoreCase"), false),
         StringUtils.getInt(req.getParameter("PageSize"), 15),
         StringUtils.getInt(req.getParameter("PageNum"), 1),
         StringUtils.getString(req.getParameter("ExportFormat"), ""),
         true
        );
  }

  /**
   * Returns all search values for the supplied column
   */
  public String[] getSearchVals(String searchCol) {
    // Only explicit criteria are searched, not main-search entries; matches keep their order, and
    // no match gives an empty array.
    List l = new LinkedList();
    for(int i=0; i<searchCols.length; i++) {
      if(searchCols[i].equals(searchCol)) {
        l.add(searchVals[i]);
      }
    }
    return (String[])l.toArray(new String[l.size()]);
  }

  //
  //Internal methods
  //
  /**
   * Calculates the list of "all" search criteria which is a union of the
   * list of search criteria explicitly specified plus the list of fields
   * that are searched when the "Main Search" box is used.
   */
  private void calcAllSearchCols() {
    // Main-search entries come first: props Name and Desc, value "pay", and criteria Type=X give
    // columns Name, Desc, Type with values pay, pay, X. With no main search, both "all" arrays are
    // the same arrays as searchCols and searchVals.
    if(!StringUtils.isEmpty(mainSearchVal)) {
      List l1 = new LinkedList();
      List l2 = new LinkedList();
      for(int i=0; i<lvc.mainSearchProps.length; i++) {
        l1.add(lvc.mainSearchProps[i].name);
        l2.add(mainSearchVal);
      }
      l1.addAll(Arrays.asList(searchCols));
      l2.addAll(Arrays.asList(searchVals));
      allSearchCols = (String[])l1.toArray(new String[l1.size()]);
      allSearchVals = (String[])l2.toArray(new String[l2.size()]);
    } else {
      allSearchCols = searchCols;
      allSearchVals = searchVals;
    }
  }


  /** The search values of cols columns: an empty value is one empty token for a single column (split gives no items for ""). */
  static String[] splitSearchVals(String vals, int cols) {
    // With two or more columns an empty value string yields no tokens, so the count check in the
    // constructor throws.
    return cols == 1 && "".equals(vals) ? new String[] { "" } : StringUtils.split(vals, ',', true);
  }
}
