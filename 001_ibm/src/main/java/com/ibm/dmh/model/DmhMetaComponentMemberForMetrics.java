package com.ibm.dmh.model;

import com.ibm.dmh.metrics.config.MetricsAttribute;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

/**
 * Object to display component attributes in a list format
 */
 public class DmhMetaComponentMemberForMetrics extends DmhMetaComponentMember
	implements
		DmhViewIPagable, DmhViewISelectable {

	// For readability!
	private static final int BaseColums = 3;
	/**
	 * Loaded once and shared. The headers, the query aliases and the row cells all index this same
	 * array, so their metric columns stay in the same order.
	 */
	private static MetricsAttribute[] fileSummaryMetricsAttributes=null;

    /**
	 * Returns array of column header strings for a specialized DmhComponent.
	 * <p>Specialization of method for getting table row header data.
	 * 
	 * @return Array of column headers for a specialized DmhComponent
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
		// The array length must equal the number of entries written below, and their order must
		// match RowRenderer.getData. A mismatch either leaves trailing nulls or overflows the
		// array.
		String [] h = new String[ getNumberOfSummaryColumns() ];
		int i = 0;
		if ( getRenderSelection() )
			h[i++] = getSelectionHeading();
		h[i++] = getType().getDescription(dmhRequest);
		if ( isShowContainer() )
			h[i++] = DmhComponentType.LIBRARY.getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_language");
		h[i++] = DmhMessageText.getText("metaComponent_type");
		MetricsAttribute[] ma = getFileSummaryMetricsAttributes();
		for ( int j =0; j<ma.length; j++ ) {
			h[i++] = ma[j].getDescription();
		}
		return h;
	}

	/**
	 * Returns a SQL string to be used to get row data for all components of the specialized DmhComponent subclass.
	 * <p>Specialization of method for getting list.
	 * 
	 * @return A SQL string to be used to get row data for all DmhComponents
	 */
	public String getListRowQuery(DmhRequest dmhRequest) {
		// Format SQL detail query	
		DmhSqlQuery q = DmhComponentMember.getDetailsQueryDmhSql(" $(KEY) ");

		MetricsAttribute[] ma = getFileSummaryMetricsAttributes();
		for ( int i=0; i<ma.length; i++ ) {
			// A missing attribute value comes back as -1 rather than null. The renderer turns -1
			// into a blank cell. The alias ma_v_i must match the name read in getData.
			q.appendWhat(", value(ma" + i + ".attr_num_value, -1) ma_v_"+ i+" ");
			// The outer join keeps members that have no value for this attribute. With an inner
			// join they would drop out of the list.
			q.appendFrom(" LEFT OUTER JOIN $(SCHEMA).dmh_mem_num_attr ma"+i+
					 " ON ma"+i+".member_id = mem.member_id "+
					 " AND ma"+i+".attr_type_id = " + ma[i].getId()+" ");
		}
		return (q.generateSQL().toString());
	}

    class RowRenderer extends DmhTableRowRenderer {
    	RowRenderer(DmhTable table) {
    		super(table);
    	}

		public Object[] getData(DmhResultSet rs) throws DmhException {
			// Get column count
			String[] data = new String[ getNumberOfSummaryColumns() ];
			int i = 0;
	
			// Create DmhComponentMember
			DmhComponentMember mem = new DmhComponentMember(dmhRequest, rs.getInt("member_id"));
			mem.setFromDetailsQueryResults(rs);
	
			if ( getRenderSelection() )
			   data[i++] = getComponentCheckboxString(mem, null);

			// Member name / link details
			data[i++] = isFileLink() ? mem.getDetailsLink() : mem.getName();
	
			if ( isShowContainer() ) {
				// Member library
				data[i++] = mem.getLibrary().getDetailsLink();
			}
	
			// Language used
			data[i++] = mem.getLanguageString();
	
			// Member type (source vs include)
			String memberType = mem.getMemberTypeString();
			// A blank type becomes a non-breaking space so the table cell still renders.
			if ( memberType.trim().length() == 0 ) memberType = "&nbsp;";
			data[i++] = memberType;

			MetricsAttribute[] ma = getFileSummaryMetricsAttributes();
			for ( int j =0; j<ma.length; j++ ) {
				String v = rs.getString("ma_v_"+ j);
				// An empty value or the -1 default from the query shows as a blank cell. A real
				// stored value of -1 is also blanked.
				if ( StringUtils.isEmpty(v) || v.equals("-1") ) {
					data[i++] = "&nbsp;";
				} else {
					data[i++] = v;
				}
			}
	
			// Add annotation information if necessary
			data = addAnnotTextData(dmhRequest, mem, data, getRenderSelection() ? 2 : 1);
	
			return data;
		}
    }

	/**
	 * Return row renderer for specialized DmhComponent
	 */
	public DmhTableRowRenderer getRowRenderer(DmhTable table) {
		return new RowRenderer(table);
	}

	protected int getNumberOfSummaryColumns() {

		// For example, 3 base columns plus 2 metrics
		// plus selection plus container gives 7.
		int columns = BaseColums+getFileSummaryMetricsAttributes().length;
		if ( getRenderSelection() )
			columns++;
		
		if ( isShowContainer() )
			columns++;
		return columns;
	}

	/**
	 * Add DmhComponentMember list view attributes
	 */
	public void addComponentListAttributes(DmhViewComponentList cl) {
		DmhViewSearchForm searchForm = new DmhViewSearchForm();

		cl.setShowTopBorder(false);
		cl.setRenderMessageNotFound(true);
		cl.setRenderSelection(false);

		cl.setSearchToolbar(searchForm);
		
		
		// The upper bound is inclusive and follows the current column count, so each added metric
		// widens this range.
		for ( int i=4; i<=getNumberOfSummaryColumns(); i++ ) {
			cl.setColumnWrapped(i,true);
			cl.setColumnJustification(i,DmhTableAttribute.RIGHT_JUSTIFY);
		}


	}

	/**
	 * Obtains the Metrics Attributes that can be displayed on the File summary report.
	 * 
	 * @return the list of MetricsAttributes
	 */
	public static MetricsAttribute[] getFileSummaryMetricsAttributes() {
		// Later changes to the metrics configuration are not picked up once this array is set.
		if ( fileSummaryMetricsAttributes == null ) {
			fileSummaryMetricsAttributes = MetricsConfig.getMetricsAttributesWithoutAttribute("showOnFileSummary","false");
		}
		return fileSummaryMetricsAttributes;
	}

}
