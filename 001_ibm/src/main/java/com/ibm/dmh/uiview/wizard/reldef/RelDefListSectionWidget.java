/*
 * Renders relationship-wizard search results for one asset type as HTML tables, and also provides
 * a result count and an id list. The constructor stores the asset type and search criteria.
 * getDataSet runs the list query once and caches it. getAbbreviatedContents, getContents and
 * getIds each walk that cached data set and reset it in a finally block, so they can be called in
 * any order. getSize runs its own count query. Each public path yields an empty string or zero
 * when the asset type is absent, disabled or has no list view configuration.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.ui.widgets.ListSectionWidget;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This Class is an extension of ListSectionWidget that 
 * implements some specialized behavior for use by the RelDef wizard
 */
class RelDefListSectionWidget extends ListSectionWidget {
	/**
	 * Stays null when a null or blank asset type name is given, which makes every method return
	 * empty output.
	 */
	private AssetType _assetType = null;
	private String _mainSearchValue = null;
	private String _searchProps = null;
	private String _searchVals = null;
	private boolean _caseInsensitive = true;
	/**
	 * Cached result of the list query, filled on the first getDataSet call and then reused by
	 * every rendering method.
	 */
	private DataSet _dset = null;
	
	/**
	 * RelDefListSectionWidget
	 */
	RelDefListSectionWidget(String assetType, String mainSearchValue, String searchProps,
			String searchVals, boolean caseInsensitive) throws WsaaException {
		// A null or blank name skips the lookup entirely; a failed lookup surfaces as the declared
		// WsaaException.
		if ((assetType != null) && (assetType.trim().length() > 0)) {
			this._assetType = AssetType.lookup(assetType);
		}
		this._mainSearchValue = mainSearchValue;
		this._searchProps = searchProps;
		this._searchVals = searchVals;
		this._caseInsensitive = caseInsensitive;
	}
	/**
	 * Obtains abbreviated contents for the section.
	 * This implementation generates an HTML table.
	 * @return section contents
	 */
	String getAbbreviatedContents() throws WsaaException {
		StringBuffer sb = new StringBuffer();
		Map queryMap = DmhRequest.currentRequest().getRealParamMap();
		// The two-argument lookup with a null default is compared to null as an existence test, so
		// the one-argument lookup below is only reached for asset types with a list view
		// configuration.
		if ((_assetType != null) && (_assetType.isEnabled()) && (ListViewMgr.lookup(_assetType.name, (ListViewConfig) null) != null)) {
			Prop[] columnProps = ListViewMgr.lookup(_assetType.name).defaultViewProps;
			if ((getDataSet() != null) && (getDataSet().resultSetSize > 0)) {
				sb.append("<div class='table_top'>\n");
				sb.append(
					" <table class='table_border' cellspacing='0' cellpadding='3' width='100%' border='0'>\n");
				sb.append("    <tr>\n");
				// need asset type & size in column header
				boolean nameFound = false;
				// The abbreviated header has only the Name column, labelled with the asset type
				// label and the result size; a label "Program" with 12 results gives "Program
				// (12)".
				for (int j = 0; j < columnProps.length && !nameFound; j++) {
					Prop p = columnProps[j];
					if (p.name.equals("Name")) {
						sb
							.append("       <th nowrap class='column_heading'>")
							.append(_assetType.label)
							.append(" (").append(getDataSet().resultSetSize).append(")")
							.append("</th>\n");
						nameFound = true;
					}
				}
				sb.append("    </tr>\n");
				try {
					// Column 0 of each row is used as the asset id in the detail link.
					while (getDataSet().next()) {
						sb.append("    <tr>\n");
						// get hyperlink for asset id
						String hyperlink =
							new StringBuffer()
								.append(ConfigMgr.get("Urls.DistServlet"))
								.append("?SQL=DetailView&Name=")
								.append(_assetType.name)
								.append("&Id=")
								.append(getDataSet().getString(0))
								.toString();
						// Get Name column from result row
						nameFound = false;
						// Only the Name value is written for each row; the other configured
						// columns are skipped.
						for (int j = 0; j < columnProps.length && !nameFound; j++) {
							Prop p = columnProps[j];
							if (p.name.equals("Name")) {
								String entry =
									ListSectionWidget.getValue(
										getDataSet(),
										p,
										queryMap,
										"_blank");
								sb.append("       <td nowrap class='table_data'>");
								sb
									.append(
										columnProps[j].name.equals("Name") && hyperlink != null
											? "<a href=\"" + hyperlink + "\" target='_blank'>"
											: "");
								// An empty value becomes a non-breaking space so the table cell
								// still renders.
								if (StringUtils.isEmpty(entry)) {
									sb.append("&nbsp;");
								} else {
									sb.append(entry);
								}
								sb.append(
									columnProps[j].name.equals("Name") && hyperlink != null ? "</a>" : "");
								sb.append("</td>\n");
								nameFound = true;
							}
						}
						sb.append("    </tr>\n");
					}
				} finally {
					// Resetting in finally lets the cached data set be iterated again by another
					// method, even if rendering throws.
					getDataSet().reset();
				}
				sb.append(" </table>\n");
				sb.append("</div><br>\n");
			}
		}
		return sb.toString();
	}
	/**
	 * Obtains the contents for the section.
	 * This implementation generates an HTML table.
	 * @return section contents
	 */
	String getContents() throws WsaaException {
		StringBuffer sb = new StringBuffer();
		Map queryMap = DmhRequest.currentRequest().getRealParamMap();
		if ((_assetType != null) && (_assetType.isEnabled()) && (ListViewMgr.lookup(_assetType.name, (ListViewConfig) null) != null)) {
			Prop[] columnProps = ListViewMgr.lookup(_assetType.name).defaultViewProps;
			if ((getDataSet() != null) && (getDataSet().resultSetSize > 0)) {
				sb.append("<div class='table_top'>\n");
				sb.append(
					" <table class='table_border' cellspacing='0' cellpadding='3' width='100%' border='0'>\n");
				sb.append("    <tr>\n");
				// need asset type & size in column header
				for (int j = 0; j < columnProps.length; j++) {
					Prop p = columnProps[j];
					if (p.name.equals("Name")) {
						String s = "       <th nowrap class='column_heading'>" + _assetType.label + " (" +
							getDataSet().resultSetSize + ")</th>\n";
						sb.append(s);
					} else {
						String s = "       <th nowrap class='column_heading'>" + StringUtils.convertToHtml(p.label) + "</th>\n";
						sb.append(s);						
					}
				}
				sb.append("    </tr>\n");
				try {
					while (getDataSet().next()) {
						sb.append("    <tr>\n");
						// get hyperlink for asset id
						String hyperlink = ListViewMgr.lookup(_assetType.name).url;
						if (hyperlink == null || hyperlink.length() == 0) {
							hyperlink = new StringBuffer()
							.append(ConfigMgr.get("Urls.DistServlet"))
							.append("?SQL=DetailView&Name=")
							.append(_assetType.name)
							.append("&Id=")
							.append(getDataSet().getString(0))
							.toString();
						}
						// Every column gets a cell, but only the Name cell is wrapped in the link.
						for (int j = 0; j < columnProps.length; j++) {
							String entry =
								ListSectionWidget.getValue(
									getDataSet(),
									columnProps[j],
									queryMap, "_blank");
							String s = "       <td nowrap class='table_data'>" +
								(columnProps[j].name.equals("Name") && hyperlink != null
									? "<a href=\"" + hyperlink + "\" target='_blank'>"
									: "") +
								(StringUtils.isEmpty(entry)
									? "&nbsp;"
									: entry) +
								(columnProps[j].name.equals("Name") && hyperlink != null
									? "</a>"
									: "") + "</td>\n";
							sb.append(s);
						}
						sb.append("    </tr>\n");
					}
				} finally {
					getDataSet().reset();
				}
				sb.append(" </table>\n");
				sb.append("</div><br>\n");
			}
		}
		return sb.toString();
	}
	/**
	 * Obtains the size of the section.
	 * @return section size
	 */
	int getSize() throws WsaaException {
		int size = 0;
		if ((_assetType != null) && (_assetType.isEnabled()) && (ListViewMgr.lookup(_assetType.name, (ListViewConfig) null) != null)) {
			ListViewConfig lvc = ListViewMgr.lookup(_assetType.name);
			// build searchParms so that main search box arguments go along for the ride too
			StringBuffer searchProps = new StringBuffer();
			StringBuffer searchVals = new StringBuffer();
			// The main search value is repeated once per main search property, so both lists stay
			// aligned; with mainSearchProps {"Name","Desc"} and value "PAY", props become
			// "Name,Desc" and values "PAY,PAY".
			if (!_mainSearchValue.equals("")) {
				for (int j = 0; j < lvc.mainSearchProps.length; j++) {
					if (j > 0) {
						searchProps.append(",");
						searchVals.append(",");
					}
					searchProps.append(lvc.mainSearchProps[j]);
					searchVals.append(_mainSearchValue);
				}
			}
			// Extra properties and values are appended after a comma; adding "Lang" and "COB" to
			// the example gives "Name,Desc,Lang" and "PAY,PAY,COB".
			if (!_searchProps.equals("")) {
				if (searchProps.length() > 0)
					searchProps.append(",");
				searchProps.append(_searchProps);
			}
			if (!_searchVals.equals("")) {
				if (searchVals.length() > 0)
					searchVals.append(",");
				searchVals.append(_searchVals);
			}	
			
			// This is a separate count query, independent of the cached list query and not limited
			// by MAX_ASSETS_TO_SHOW.
			DataSet dset = QueryService.doCountViewQuery(
				new AssetType[] {_assetType},
				"",
				searchProps.toString(),
				searchVals.toString(),
				_caseInsensitive);
			// The count query returns one row, and the count is read from column 1 as a string.
			dset.next(); // one row, contains size
			size = Integer.parseInt(dset.getString(1));
		}
		return size;
	}
	/**
	 * Provide a list view data set
	 * @return The data set used by this section.
	 */
	private DataSet getDataSet() throws WsaaException {
		if (_dset == null) {
			if ((_assetType != null) && (_assetType.isEnabled())  && (ListViewMgr.lookup(_assetType.name, (ListViewConfig) null) != null)) {
				// The list query receives the raw main value and search criteria, and is capped at
				// MAX_ASSETS_TO_SHOW rows.
				ListViewInput lvi = new ListViewInput(_assetType.name,
													_mainSearchValue,
													_searchProps, _searchVals,
													"", "", false, _caseInsensitive,
													DmhRelDefWizard.MAX_ASSETS_TO_SHOW, 1,
													"", true);
				_dset = QueryService.doListViewQuery(lvi, new VarResolver());
			}
		}
		return _dset;
	}
	/**
	 * getIds
	 * Returns the asset type-id pairs ('.' joined) of all result rows,
	 * separated by the given delimiter
	 * @return the list of ids
	 */
	String getIds(char delimiter) throws WsaaException {
		// Each non-blank id is prefixed with the asset type id and a dot; type id 7, ids 15 and
		// 22, and delimiter ',' give "7.15,7.22". Blank ids are skipped, and no results give an
		// empty string.
		List delimStrings = new ArrayList();
		String idString = "";
		if ((getDataSet() != null) && (getDataSet().resultSetSize > 0)) {
			try {
				while (getDataSet().next()) {
					String id = getDataSet().getString(0);
					if (id != null && id.trim().length() > 0) {
						delimStrings.add(StringUtils.join(new String[]{String.valueOf(_assetType.id), id}, '.', false));
					}
				}
			} finally {
				getDataSet().reset();
			}			
			idString = StringUtils.join(delimStrings.iterator(), delimiter, false);
		}
		return idString;
	}
}
