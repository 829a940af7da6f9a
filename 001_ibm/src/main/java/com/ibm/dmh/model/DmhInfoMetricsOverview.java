package com.ibm.dmh.model;

import com.ibm.dmh.metrics.config.MetricsAttribute;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhToolTip;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

/**
 * Formatter and query for the "Overview" Metrics display
 */
public class DmhInfoMetricsOverview extends DmhInfoMetrics {
    
    /**
     * Constructor for "Overview" Metrics display
     */
    public DmhInfoMetricsOverview() {
        // Seven visible columns; the trailing id column is not counted. Clamping orderCol to 7
        // therefore never sorts by the hidden id.
        baseNumberOfColums = 7;
    }
    
    /**
     * DmhInfoMetrics template implementation
     * 
     *  @see DmhInfoMetrics#formatUiTable
     */
    @Override
    protected void formatUiTable(DmhViewGenericTable table) {
        table.setTitleText( "" ); // no title
        // The id column is needed only in formatResults, for tooltip lookup and links, and is not
        // displayed.
        table.hideColumnWithHeading("ID");
        table.setColumnJustification( 2 , DmhTableAttribute.RIGHT_JUSTIFY ); 
    }
    
    /**
     * Build the parenthesized list of attribute IDs that are shown on the overview
     * @return String containing the ID list
     */
    private String buildAttributeListString() {
        StringBuffer selString = new StringBuffer(512);
        
        selString.append(" ( ");
        MetricsAttribute[] mats = MetricsConfig.getAllMetricsAttributes();
        boolean first = true;
        for (int i = 0; i < mats.length; i++) {
            // Attributes flagged false are left out; for example, ids 101 and 102 yield " ( 101 ,
            // 102 ) ".
            if( mats[i].getAttribute("showOnMetricsOverview").equalsIgnoreCase("false")) continue; 
            if ( !first ) selString.append(" , ");
            first = false;
            selString.append( mats[i].getId() );
        }
        selString.append(" ) ");

        return selString.toString();
    }


    /** 
     * DmhInfoMetrics template implementation
     * 
     * @see DmhInfoMetrics#formatResults
     * @param rsa Result set array 
     */
    @Override
    protected void formatResults(DmhResultSetArray rsa) {
      
        // Column 1 is the attribute description, so count(*) is column 2.
        int numberOfFilesColum = 2 ; 
        while (rsa.next()) {
            int atrId = rsa.getInt("Id");
            String toolTipText = MetricsConfig.lookup(atrId).getAttribute("tooltip");
            if (!StringUtils.isEmpty(toolTipText)) {
                DmhToolTip tooltip = new DmhToolTip(toolTipText);
                tooltip.setShowAbove(true);
                // The tooltip markup is appended to the description text in column 1.
                rsa.setString(1, rsa.getString(1) + tooltip );
            }
            
            // number of files
            int value = rsa.getInt(numberOfFilesColum);
            // The tooltip is added before this check, so rows with no files still get it but no
            // link.
            if (value <= 0) continue; 
            // build link string
            rsa.setString(numberOfFilesColum, createLinkToSummary(value , rsa.getInt("id") ) );
            
        }
        // Rewinds so the caller iterates the rows from the start.
        rsa.beforeFirst(); 
    }
    

    /** 
     * <ul>
     *  <li><code>DmhInfoMetrics</code> template implementation to make SQL query string.</li>
     *  <li>Produces one row of statistics per attribute shown on the overview</li>
     * </ul>   
     * @see DmhInfoMetrics#makeSql
     * @param  sqlMod SQL Query to modify 
     * @return SQL query string 
     */
    @Override
    protected StringBuffer makeSql( DmhSqlQuery sqlMod) {
        
        String sqlWhat = "   an.description " // attribute description
                    + " , count(*) " // number of files
                    // attribute related 
                    + " , min(attr_num_value) " 
                    + " , max(attr_num_value) "  
                    + " , decimal(avg(float(attr_num_value)), 31, 0) "
                    + " , decimal(sum(float(attr_num_value)), 31, 0) "
                    + " , decimal(stddev(attr_num_value) , 31 , 2)"
                    + " , an.attr_type_id as id ";            
        
        // The tables are listed comma-separated; their join conditions are in the WHERE part.
        String sqlFrom = new StringBuffer(" ").append( calculateAttributeNameValuesOverviewSql())
                                                .append(" , $(SCHEMA).dmh_member m ")
                                                .append(" , $(SCHEMA).dmh_mem_num_attr a ").toString() ; 
        
        // Limits rows to overview attributes and joins members and attribute names to their
        // numeric values.
        String sqlWhere = new StringBuffer()
                                                .append(" and an.attr_type_id in ")
                                                .append( buildAttributeListString())
                                                .append(" and m.member_id = a.member_id ")
                                                .append(" and an.attr_type_id = a.attr_type_id ")
                                                .toString(); 


        // sort by first column (attribute description)
        String sortColumns = " 1 ";  
        
        DmhSqlQuery sql = new DmhSqlQuery(
                          sqlWhat
                        , sqlFrom 
                        , sqlWhere
                        , sortColumns  
                    );
        // Grouping by id as well keeps attributes that share a description in separate rows.
        sql.setGroup(" an.description, an.attr_type_id "); 
        // apply sqlModifications
        if (sqlMod != null)
            sql.modifyUsing(sqlMod);

        // Override ordered column...
        if (DmhRequest.currentRequest().getUrlParameterInt("orderCol") > 0) {
            // Clamps to 1..7, so the hidden id column is never a sort key.
            orderCol = Math.min(Math.max(1,
                DmhRequest.currentRequest().getUrlParameterInt("orderCol")),
                baseNumberOfColums);
            orderDir = DmhRequest.currentRequest().getUrlParameterString("orderDir");
            // Only "asc" or "desc" reaches the SQL; anything else becomes "asc".
            if (!"asc".equals(orderDir) && !"desc".equals(orderDir)) {
                orderDir = "asc";
            }
            // Column positions match the display directly, so no remapping is needed here.
            sql.modifyOrder(new StringBuffer(" ").append(orderCol).append(" ").append(orderDir).append(" ").toString());
        }

        return sql.generateSQL();
    }
    
    /**
     * Build query part containing just the name values/IDs
     * @return String containing the query part
     */
    private String calculateAttributeNameValuesOverviewSql() {
        return " $(SCHEMA).dmh_attr_name an " ; 
    }

    /** 
     * DmhInfoMetrics template implementation to set column names
     * 
     * @see DmhInfoMetrics#setMetricsAttribues
     */
    @Override
    protected void setMetricsAttribues() {
        // allocate storage for column names
        metricsColumNames = new String[baseNumberOfColums ];
        
        // set common columns
        metricsColumNames[0] = DmhMessageText.getText("component_metrics_type");
        // The index order follows the select list, with the id column excluded.
        metricsColumNames[1] = DmhMessageText.getText("component_metrics_num_files");

        // set detailed metrics
        metricsColumNames[2] = DmhMessageText.getText("component_metrics_min");
        metricsColumNames[3] = DmhMessageText.getText("component_metrics_max");
        metricsColumNames[4] = DmhMessageText.getText("component_metrics_ave");
        metricsColumNames[5] = DmhMessageText.getText("component_metrics_tot"); 
        metricsColumNames[6] = DmhMessageText.getText("component_metrics_std");
    }
    
}
