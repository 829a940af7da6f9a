package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Lists online data stores, each joined to its CICS or IMS region.
 */
public class DmhMetaComponentOnlineDataStore extends DmhMetaComponent implements DmhViewIPagable {

	/**
	 * An empty default keeps the equals("C") check in getTableRowHeaderData from failing before a
	 * type is set.
	 */
	private String regionTypeCd = "";

	/**
	 * Constructor
	 */
	public DmhMetaComponentOnlineDataStore()
	{
		super(getComponentType());
		setAnnotatable(false);
	}

	/**
	 * Returns DmhComponent type for the specialized metadata DmhComponent subclass.
	 * <p>Specialization of method to return a static DmhComponentType.
	 * 
	 * @return DmhComponentType for a specialized metadata DmhComponent
	 */
	public static DmhComponentType getComponentType() {
		return DmhComponentType.ONLINE_DATA_STORE;
	}

	// Builds the query listing online data stores; application, site and
	// project scopes are not supported
	public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope,
			DmhSqlQuery queryModifier) {
		String qs = null;
		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);

		if (countFlag) {
			qWhat.append(" count(*) ");
		} else {
			qWhat.append(" ods.online_dstore_id ");
		}

		qFrom.append(" $(SCHEMA).dmh_online_dstore ods ");
		// With no scope, no filter is added and every online data store is selected.
		if (scope != null) {
			// If scope is an application, then N/A
			if (scope.getApplication() != null)
				return null;

			// If scope is a site, then N/A
			if (scope.getSite() != null)
				return null;

			// If scope is a project, then N/A
			if (scope.getProject() != null)
				return null;

			// Advanced search predicates and name pattern
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
			if (scope.getPattern() != null) {
				qWhere.append(DmhModel.createWhereClause(scope.getPattern(),
						"and", "ods.file_name "));
			}
		}

		// Count queries get no ORDER BY.
		if (!countFlag)
			qOrder.append(" ORDER BY file_name");

		// Insert DmhQueryModifier
		if (getQueryModifier() != null) {
			DmhSqlQuery qm = getQueryModifier();
			qWhat.append(qm.getWhat());
			qFrom.append(qm.getFrom());
			qWhere.append(qm.getWhere());
			qOrder.append(qm.getOrder());
		}

		qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
		// WHERE 1=1 lets every appended predicate begin with AND, including when none are added.
		qWhat.append(" WHERE 1=1 ").append(qWhere);
		qWhat.append(qOrder);

		qs = qWhat.toString();

		return qs;
	}

	boolean needsAdvancedSearchPredicates() {
		boolean adv = super.needsAdvancedSearchPredicates();
		if (!adv) {
			// The unref=1 URL parameter alone is enough to turn on advanced predicates.
			adv = (dmhRequest.getUrlParameterInt("unref") == 1);
		}
		return adv;
	}

	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom,
			StringBuffer qWhere) {
		if (dmhRequest.getUrlParameterInt("unref") == 1) {
			// Keeps only stores whose file name is not used as a data store by any transaction in
			// the same region, linked through run unit content.
			qWhere
					.append(" AND NOT EXISTS (SELECT 1 FROM $(SCHEMA).dmh_data_store a1, $(SCHEMA).dmh_run_unit_cntnt a2, $(SCHEMA).dmh_transaction a3 WHERE ods.file_name = a1.data_store_name AND ods.region_id = a3.region_id AND a1.comp_unit_id = a2.target_cu_id AND a2.run_unit_id = a3.run_unit_id)");
		}

		// AdvancedSearch criteria passed in via URL parms
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere,
				"ods.online_dstore_id", null, null, this.getComponentType());
	}

	/**
	 * Returns a SQL string to be used to get row data for all components of
	 * the specialized DmhComponent subclass. <p>Specialization of method for
	 * getting list.
	 * 
	 * @return A SQL string to be used to get row data for all DmhComponents
	 */
	private static final String LIST_ROW_QUERY = "SELECT" + " ods.online_dstore_id as key," + " ods.online_dstore_id " 
													+ ", ods.file_name        "
													+ ", ods.dataset_id       "
													+ ", ods.assignment_type_cd "
													+ ", ods.co_task_name     "
													+ ", ods.region_id        "
													+ ", reg.region_name    "
													+ ", reg.region_type_cd  " + "FROM $(SCHEMA).dmh_online_dstore ods "
													+ ", $(SCHEMA).dmh_online_region      reg "
													+ " WHERE   ods.online_dstore_id = $(KEY) "
													+ " and ods.region_id = reg.region_id";
	
	/**
	 * $(KEY) is replaced per row with an online_dstore_id.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		return (LIST_ROW_QUERY);
	}

	// The following constant is the number of columns used to store online datastore summary data
	private static final int SUMMARY_COLUMNS = 3;

	/**
	 * Returns array of column header strings for a specialized DmhComponent.
	 * <p>Specialization of method for getting table row header data.
	 * 
	 * @return Array of column headers for a specialized DmhComponent
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		String[] h = new String[SUMMARY_COLUMNS];
		int i = 0;
		String typeHeading = getType().getDescription(dmhRequest);
		// For CICS regions the first heading names CICS files instead of the generic type.
		if (getRegionTypeCode().equals("C"))
			typeHeading = DmhMessageText.getText("component_asset_type_cics_file");
		h[i++] = typeHeading;
		h[i++] = DmhComponentType.DATA_SET.getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_online_region");

		h = addAnnotTextHeaders(dmhRequest, h, 1);

		return h;
	}

	class RowRenderer extends DmhTableRowRenderer {
		RowRenderer(DmhTable table) {
			super(table);
		}

		public Object[] getData(DmhResultSet rs) throws DmhException {
			// Get column count
			String[] data = new String[SUMMARY_COLUMNS];
			int i = 0;

			// Object Name
			DmhComponentOnlineDataStore ods = new DmhComponentOnlineDataStore(
					dmhRequest, rs.getInt("online_dstore_id"), rs.getString("file_name"));
			data[i++] = ods.getDetailsLink();

			// Data set name
			DmhComponentDataSet ds = new DmhComponentDataSet(dmhRequest,
					rs.getInt("dataset_id"));
			data[i++] = ds.getDetailsLink();

			// Region
			DmhComponent or = null;
			// Any region type other than "C" is treated as an IMS subsystem.
			if (rs.getString("region_type_cd").equals("C")) {
				or = new DmhComponentCicsOnlineRegion(dmhRequest, rs
						.getInt("region_id"), rs.getString("region_name"));
			} else {
				or = new DmhComponentImsSubsystem(dmhRequest, rs
						.getInt("region_id"), rs.getString("region_name"));
			}
			data[i++] = or.getDetailsLink();

			// Add annotation information if necessary
			data = addAnnotTextData(dmhRequest, ods, data, 1);

			return data;
		}
	}

	/**
	 * Return row renderer for specialized DmhComponentOnlineDataset
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return (new RowRenderer(table));
	}

	public boolean isSummaryListSupported() {
		return false;
	}
	
	/**
	 * Sets the online region type code
	 * 
	 * @param type - "I" for IMS region, or "C" for CICS region
	 */
	public void setRegionTypeCode(String type) {
        // Matching ignores case and is stored in upper case. Any other value clears the code. A
        // null type throws.
        if ( type.equalsIgnoreCase("I") )
            regionTypeCd = "I";
        else if  ( type.equalsIgnoreCase("C") )
            regionTypeCd = "C";
        else 
        	regionTypeCd = "";
	}
	
	public String getRegionTypeCode() {
		return regionTypeCd;
	}


} // end of class
