package com.ibm.dmh.model;

import com.ibm.dmh.metrics.config.MetricsAttribute;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.uiview.DmhToolTip;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.StringUtils;

/**
 * Formatter and query for the "Details" Metrics display
 */
public class DmhInfoMetricsDetails extends DmhInfoMetrics {
    
    /** attribute ID that is selected by default (on startup) */
    private final static int ATRRIBUTE_ID_FIRST = 106;

    /** currently selected attribute Id */
    private int selectedAttrTypeId = ATRRIBUTE_ID_FIRST;
    
    /**
     * Constructor for "Details" Metrics display
     */
    public DmhInfoMetricsDetails() {
        // Eight matches the eight data columns of the numeric-attribute query. It is also the
        // upper bound when clamping the orderCol URL parameter.
        baseNumberOfColums = 8;
    }
    
    /**
     * DmhInfoMetrics template implementation
     * 
     *  @see DmhInfoMetrics#formatUiTable
     */
    @Override
    protected void formatUiTable(DmhViewGenericTable table) {
        table.setTitleText( buildAttributeSelectionString() );
    }

    /**
     * Build the selection string to allow choosing the other attributes than
     * the one currently selected for display
     * @return String containing the selection form
     */
    private String buildAttributeSelectionString() {
        StringBuffer selString = new StringBuffer(1024);
        DmhURL curUrl = DmhURL.getRequestURL();
        // The attribute value comes from the SELECT below. Removing it here keeps the hidden
        // fields from submitting a second, stale attribute parameter.
        curUrl.removeQueryItem("attribute");

        selString.append("\n<form name='attrselform' id='attrselform' method=\"GET\" action=\"").append(curUrl.toRelativeURLString()).append("\">\n");
    	selString.append("<br><strong><label for=\"attribute\">").append(DmhMessageText.getText("component_metrics_select_to_view")).append(" </label></strong>");

        // A GET form replaces the action's query string, so the other current parameters must
        // travel as hidden fields to survive the submit.
        selString.append(curUrl.toHiddenFormFields());
        selString.append("<SELECT name=\"attribute\" id=\"attribute\" onChange=\"document.getElementById('attrselform').submit();\" size=\"1\">\n");
        MetricsAttribute[] mats = MetricsConfig.getMetricsAttributesWithoutAttribute("showOnMetricsDetails", "false"); 

        // default attribute always comes first
        selString.append( buildAttributeSelectionItem( MetricsConfig.lookup(ATRRIBUTE_ID_FIRST)) );
        for (int i = 0; i < mats.length; i++) {
            // The default attribute was already added first; skipping it here prevents a duplicate
            // option.
            if ( mats[i].getId() == ATRRIBUTE_ID_FIRST) continue; 
            selString.append( buildAttributeSelectionItem( mats[i] ));
        }
        // append last item (number of files)
        selString.append( buildAttributeSelectionItem( new MetricsAttribute(ATRRIBUTE_ID_FILE_COUNT)) );
        selString.append("</SELECT>\n");
        
        // The tooltip belongs to the currently selected attribute, not to every option, and is
        // emitted only when configured and non-empty.
        String toolTipText = MetricsConfig.lookup(selectedAttrTypeId).getAttribute("tooltip");
        if (!StringUtils.isEmpty(toolTipText)) {
            DmhToolTip tooltip = new DmhToolTip(toolTipText);
            tooltip.setShowAbove(true);
            selString.append( "" + tooltip );
        }
        selString.append("</form>\n");
        return selString.toString();
    }

    /**
     * Build a selection string for one attribute
     * @param attr MetricsAttribute to build
     * @return StringBuffer containing string of one item in selection menu
     */
    private StringBuffer buildAttributeSelectionItem(MetricsAttribute attr) {
        StringBuffer si = new StringBuffer(256);

        si.append("<option ");
        // Marks the current choice so the dropdown shows what the table is displaying.
        if ( attr.getId() == selectedAttrTypeId) {
            si.append(" selected ");
        }
                
        si.append(" value=\"").append(attr.getId()).append("\">").append(attr.getDescription());
            
        
        si.append( "</option>\n" );

        return si;
    }
    
    /** 
     * DmhInfoMetrics template implementation
     * 
     * @see DmhInfoMetrics#formatResults
     * @param rsa Result set array 
     */
    @Override
    protected void formatResults(DmhResultSetArray rsa) {
      
        rsa.setAutoTrim(true);
        // Column 3 is count(*) in both query shapes, so the same index works for attribute 105 and
        // for numeric attributes.
        int numberOfFilesColum = 3 ; 
        while (rsa.next()) {
            int value = rsa.getInt(numberOfFilesColum);
            // Rows with no files keep their raw values. The language code stays in column 1 and no
            // link is built.
            if (value <= 0) continue; 
            
            // The codes must be read before column 1 is overwritten with the description, because
            // the link needs the codes.
            String lang = rsa.getString(1); 
            String type = rsa.getString(2); 
            // use language full text for labels
            String langText = rsa.getString("language_text") ; 
            rsa.setString(1,  langText);
            
            // JCL main members are linked with their own type code
            if (lang.equalsIgnoreCase("JCL") && type.equalsIgnoreCase("MAIN"))
            {
                // Only the link uses MAINJ; column 2 still shows the original type.
                type = "MAINJ";
            }
            
            // build link string
            rsa.setString(numberOfFilesColum, createLinkToSummary ( value, selectedAttrTypeId, lang, type ) );
            // show an empty type as a blank cell
            if (StringUtils.isEmpty(type) ) {
                rsa.setString(2, "&nbsp;");
            }
            
        }
        // Rewinds so the caller iterates the rows from the start.
        rsa.beforeFirst(); 
    }

    /** 
     * DmhInfoMetrics template implementation
     *   
     * @see DmhInfoMetrics#makeSql
     * @param sqlMod SQL Query to modify 
     * @return SQL query string 
     */
    @Override
    protected StringBuffer makeSql( DmhSqlQuery sqlMod) {
        
        // determine main properties of SQL string (SELECT ... FROM ... WHERE ...)
        String sqlWhat = null;
        String sqlFrom = null;
        String sqlWhere = null;

        // Attribute 105 counts all members per language and type without joining the attribute
        // table, giving four select items.
        if ( selectedAttrTypeId == ATRRIBUTE_ID_FILE_COUNT ) { // number of files (fixed: attribute id 105 ) 
            sqlWhat = " m.language_cd , member_type_cd , count(*), lang.description AS LANGUAGE_TEXT ";
            // short-cut query
            sqlFrom = "  $(SCHEMA).dmh_member m JOIN $(SCHEMA).dmh_language lang ON lang.language_cd = m.language_cd ";
            sqlWhere = ""; 
        }
        else { // numeric attribute
            sqlWhat = " m.language_cd , member_type_cd" 
                    + " , count(*)" 
                    // attribute related 
                    + " , min(attr_num_value)" 
                    + " , max(attr_num_value)"  
                    + " , decimal(avg(float(attr_num_value)), 31, 0)"
                    + " , decimal(sum(float(attr_num_value)), 31, 0)"
                    + " , decimal(stddev(attr_num_value) , 31 , 2)"
                    + " , lang.description AS LANGUAGE_TEXT" ; 
            
            sqlFrom = "  $(SCHEMA).dmh_member m JOIN $(SCHEMA).dmh_language lang ON lang.language_cd = m.language_cd "
                            +", $(SCHEMA).dmh_mem_num_attr a " ;
            // selectedAttrTypeId is an int, so only a number is inserted into the SQL text.
            sqlWhere = new StringBuffer().append(" and m.member_id    = a.member_id ") 
                                            .append(" and attr_type_id = ")
                                            .append(selectedAttrTypeId)
                                            .toString(); 
        }
        
        // sort by language description (column after the data columns), then by type
        String sortColumns = new StringBuffer(" ").append(getNumberOfColumns() +1 ).append(", 2 ").toString();  
        
        // The sort key is the LANGUAGE_TEXT position: with 8 columns it is " 9, 2 ", and with
        // attribute 105 it is " 4, 2 ".
        DmhSqlQuery sql = new DmhSqlQuery(
                          sqlWhat
                        , sqlFrom 
                        , sqlWhere 
                        , sortColumns  
                    );
        // lang.description is selected without aggregation, so it must be part of the grouping.
        sql.setGroup(" m.language_cd , member_type_cd, lang.description "); 
       
        
        // apply sqlModifications
        if (sqlMod != null)
            sql.modifyUsing(sqlMod);

        // Override ordered column...
        if (DmhRequest.currentRequest().getUrlParameterInt("orderCol") > 0) {
            // Clamps the requested column to 1..getNumberOfColumns(); for example, orderCol=12 becomes 8.
            orderCol = Math.min(Math.max(1, DmhRequest.currentRequest().getUrlParameterInt("orderCol")),
                getNumberOfColumns());
            orderDir = DmhRequest.currentRequest().getUrlParameterString("orderDir");
            // Only "asc" or "desc" reaches the SQL; anything else, including a missing value,
            // becomes "asc".
            if (!"asc".equals(orderDir) && !"desc".equals(orderDir)) {
                orderDir = "asc";
            }            
            int orderColTemp = orderCol;
            // use language description property 
            if ( orderColTemp == 1) orderColTemp = getNumberOfColumns() + 1; 
            sql.modifyOrder(new StringBuffer(" ").append(orderColTemp).append(" ").append(orderDir).append(" ").toString());
        }
        
        return sql.generateSQL();
    }
    
    @Override
    public int getNumberOfColumns()
    {
        int numColumns = baseNumberOfColums; 
        // Reads selectedAttrTypeId, so the result is only correct after setMetricsAttribues has
        // run.
        if ( selectedAttrTypeId != ATRRIBUTE_ID_FILE_COUNT) numColumns = 8; // language, member type, count(*), min, max, avg, sum, stddev
        else if ( selectedAttrTypeId == ATRRIBUTE_ID_FILE_COUNT) numColumns = 3; // language, member type, count(*)
        return numColumns;  
    }
    
    
    /** 
     * DmhInfoMetrics template implementation to set column names and selected attribute
     * 
     * @see DmhInfoMetrics#setMetricsAttribues
     */
    @Override
    protected void setMetricsAttribues() {

        // Must run before makeSql and getNumberOfColumns, since both read this field.
        selectedAttrTypeId = calculateSelectedAttributeId(); 
        
        // allocate storage for column names
        if ( selectedAttrTypeId != ATRRIBUTE_ID_FILE_COUNT ) {   // for normal numeric attributes
            // The array size must equal the number of selected data columns: 8 for numeric
            // attributes, 3 for attribute 105.
            metricsColumNames = new String[baseNumberOfColums ];
        }
        else { // for number of files (fixed)
            metricsColumNames = new String[3];
        }
        
        // set common columns
        metricsColumNames[0] = DmhMessageText.getText("component_metrics_language");
        metricsColumNames[1] = DmhMessageText.getText("component_metrics_type");
        metricsColumNames[2] = DmhMessageText.getText("component_metrics_num_files");

        // set detailed metrics
        if ( selectedAttrTypeId != ATRRIBUTE_ID_FILE_COUNT ) { 
            metricsColumNames[3] = DmhMessageText.getText("component_metrics_min");
            metricsColumNames[4] = DmhMessageText.getText("component_metrics_max");
            metricsColumNames[5] = DmhMessageText.getText("component_metrics_ave");
            metricsColumNames[6] = DmhMessageText.getText("component_metrics_tot");
            metricsColumNames[7] = DmhMessageText.getText("component_metrics_std");
        }
    }
    
    /**
     * "attribute" overrides "sortattr" when both are present. Any parse failure, even in the
     * second parameter only, falls back to the default 106.
     */
    private int calculateSelectedAttributeId() {
        int calculateId =  ATRRIBUTE_ID_FIRST;
        // try to figure out selected attribute
        try {    
                String sa = DmhRequest.currentRequest().getParameter("sortattr");
                if (sa != null)    calculateId = new Integer(sa);
                sa = DmhRequest.currentRequest().getParameter("attribute");
                if (sa != null)    calculateId = new Integer(sa);
        }
        catch (Throwable nfe)
        {
        	calculateId =  ATRRIBUTE_ID_FIRST;
        }
        
        DmhURL rUrl = DmhURL.getRequestURL(); // URL which was sent. contains the current page's parameters 
        // Records the resolved id in the request URL, so links and form fields built from that URL
        // keep the selection.
        rUrl.addQueryItem("sortattr", "" +  calculateId);
        DmhURL.setRequestURL(rUrl);

        return calculateId; 
    }

}
