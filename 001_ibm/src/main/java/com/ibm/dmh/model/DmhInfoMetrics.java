package com.ibm.dmh.model;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.metrics.config.MetricsAttribute;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;

/**
 * Base Class for Rendering metrics data
 */
public abstract class DmhInfoMetrics extends DmhInfoSorted {
    static final String 
    copyright =
       "Licensed Material - Property of Example Corp\n" 
       + "5655-D92\n" 
       + "(C) Copyright Example Corp. 2000, 2005\n" 
       + "The source code for this program is not published or otherwise\n" 
       + "divested of its trade secrets, irrespective of what has been\n"
       + "deposited with the U.S. Copyright Office.";

    protected DmhComponent dmhComponent = null;
    protected static final int ATRRIBUTE_ID_FILE_COUNT = 105;
    
    protected int baseNumberOfColums = 7;

    /**
     * Each instance keeps its own headings, so renders on other threads do not change them. It
     * must be filled before the heading loop in render.
     */
    protected String[] metricsColumNames = null;
    
    protected int orderCol = 1;
    protected String orderDir = "asc";
    
    protected String createLinkToSummary(int value, int  selectedAttrTypeId)
    {
        return createLinkToSummary(value,selectedAttrTypeId,null,null);
    }
    
    /**
     * Creates a link to the member summary
     */   
    protected String createLinkToSummary(int value, int  selectedAttrTypeId, String lang, String type)
    {
        int metricsFilter = 0;
        
        // The file count attribute maps to filter 0, so the link searches without a metric filter.
        if (selectedAttrTypeId != ATRRIBUTE_ID_FILE_COUNT) {
            metricsFilter = selectedAttrTypeId;
        } // metric id 105 is the file count and is not used as a filter
        
        String linkToSummary =  
                "<a href='"
                + DmhMetaComponentMember.getSummaryUrl(DmhComponentType.MEMBER)
                + "&iText=*&Submit=1&tab=2" + siteSearch() + containerSearch().trim()
                + "&Search=Go&adv=yes&metric=" +metricsFilter;
        // lang and mtype are always present in the link, empty when not supplied.
        if (!StringUtils.isEmpty(lang)) {
            linkToSummary = linkToSummary + "&lang=" + lang.trim();
        } else {
            linkToSummary = linkToSummary + "&lang=";
        }

        if (!StringUtils.isEmpty(type)) {
            linkToSummary = linkToSummary + "&mtype=" + type.trim();
        } else {
            linkToSummary = linkToSummary + "&mtype=";
        }
        linkToSummary = linkToSummary
                + "'>" +value +"</a>";
        
        return linkToSummary;
    }

    /**
     * Create String to search only current container if a container is loaded, and
     * NOT include a search by container if the filter is NOT a container library. 
     */
    protected String containerSearch() {
        
        // no selected component
        if (dmhComponent == null) return "";
        
        // not a container library
        if ( dmhComponent.getType().getId() != DmhComponentType.ID_LIBRARY ) return "";
        
        String containerName = dmhComponent.getName();
        // Names containing a space are quoted so the search takes them as one term. The result is
        // escaped because it goes inside the href attribute.
        if (containerName.indexOf(' ') != -1) {
            containerName = "\"" + containerName + "\"";
        }
        return ("&cnr=" + StringUtils.htmlEscape(containerName));
    }
    
        /**
     * Create String to search only the site of the current container if a container
     * is loaded, and NOT include a search by site otherwise.
     */

    protected String siteSearch() {

        // no selected component
        if (dmhComponent == null)
            return "";

        // not a container library
        if (dmhComponent.getType().getId() != DmhComponentType.ID_LIBRARY )
            return "";

        // The cast relies on the type 23 check above.
        DmhComponentLibrary cnr = (DmhComponentLibrary)dmhComponent;
           
        // A site parameter is added only for positive site key ids.
        if (cnr.getSite().getKeyId() > 0)
            return "&site=" + cnr.getSite().getKeyId();

        return "";
    }


    
    /**
     * Renders metrics data from the database for all components
     */
    public void render(PrintWriter out) {
        // makeSql receives null here and must then apply no restriction.
        render((DmhSqlQuery)null, out);
    }

    protected DmhResultSetArray createResults(StringBuffer sql) {
       
       DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
       formatResults(rsa);
       return rsa;
    }
   
    /**
     * Returns the Long attribute description for a given metrics attribube id
     * @param id - metrics attribute id. 
     * @returns the attribute's long description (full name)
     */
    protected String getAttributeDescription(int id) {
        return MetricsAttribute.getDescription(id);
    }
    
    
    public final void render(DmhComponent c, PrintWriter out) {
        // This is set before building the query so that containerSearch and siteSearch see the
        // component when links are built.
        dmhComponent = c;
        
        // modify SQL for the specific asset type and each instance of this asset filter
        DmhSqlQuery sqlModifier = new DmhSqlQuery();
        int componentType = c.getType().getId();

        switch (componentType) {
          case DmhComponentType.ID_LIBRARY: {
              // get member metrics totals for a specific file container
              sqlModifier.setFrom( " , $(SCHEMA).DMH_FILE_TO_CONT ftc ");
              // Every WHERE fragment starts with " and " and joins on m.member_id. The subclass
              // SQL must therefore already have a WHERE clause and a member table aliased m.
              sqlModifier.setWhere(
                  " and m.member_id = ftc.file_id" +
                  " and ftc.container_id = "  + c.getKeyId());
              
              break;
          }

          case DmhComponentType.ID_SITE: // site
          {
              // get member metrics totals for a specific site
              sqlModifier.setFrom( " , $(SCHEMA).DMH_FILE_TO_CONT ftc, $(SCHEMA).DMH_container cntn " );
              sqlModifier.setWhere(
                      " and m.member_id = ftc.file_id"+
                      " and ftc.container_id = cntn.container_id"+
                      " and cntn.site_id = " + c.getKeyId()  ); 
              
              break;
          }
          case DmhComponentType.ID_APPLICATION: // application
          {
              sqlModifier.setFrom(" , $(SCHEMA).DMH_APPL_CMPNT appCnt ");
              sqlModifier.setWhere(" and m.member_id = appCnt.RELATED_ID_1 and appCnt.RELATED_ID_2 = 0 ");
              sqlModifier.appendWhere(" and appCnt.CMPNT_TYPE_ID = 9" ); 
              sqlModifier.appendWhere(" and appCnt.application_id = "+c.getKeyId()+" ") ;
              break;
          }
          case DmhComponentType.ID_PROJECT: {
              // get member metrics totals for a specific PROJECT
              sqlModifier.setFrom(
                   " , ( SELECT distinct ci.related_id_1 as member_id"
                     + " FROM $(SCHEMA).dmh_change_impact ci"
                     + " WHERE ci.project_id = "+c.getKeyId()
                     + " and ci.cmpnt_type_id = "+ DmhComponentType.ID_MEMBER
                     + " and ci.in_scope_flag <> 'F' ) as imp " );
              sqlModifier.setWhere(" and m.member_id = imp.member_id  " );

              break;
          }
          default: {
              // unless we've coded the asset type, we should never be here.
              DmhLog.writeAlways(
                      "WSAA - " + getClass().getName() 
                      + " invoked for invalid asset type: " 
                      + c.getType().getName());
              // Unsupported component types are logged and thrown, and nothing is rendered.
              throw new RuntimeException(
                      "WSAA - " + getClass().getName() 
                      + " invoked for invalid asset type: " 
                      + c.getType().getName());
          }
          
        }
        
        render(sqlModifier, out);
    }
    
    
    /**
     * Renders metrics data from the database for the selected asset type.
     * @param sqlModifier, the inserted phrases to limit SQL to selected asset
     * @param out
     */
    protected void render(
                DmhSqlQuery sqlModifier,
                PrintWriter out 
                )
    {
       // Configuration errors are printed, but rendering continues.
       if (MetricsConfig.getStatus().errorsOccurred()) {
           out.println(MetricsConfig.getStatus().toString());
       }
       
       // This must run before makeSql and the heading loop, which depend on what it sets.
       setMetricsAttribues();

       StringBuffer sql = makeSql(sqlModifier);

       DmhResultSetArray rsa = null;

       try {
          rsa = createResults(sql);

          DmhViewGenericTable table = new DmhViewGenericTable(DmhRequest.currentRequest(), rsa);

          table.setShowTopBorder(false);        
          formatUiTable(table);
          // Hidden after formatUiTable, so whatever the subclass configures, this column never
          // shows.
          table.hideColumnWithHeading("LANGUAGE_TEXT");
          
          // Translate database column names to decent column headings
          //
          int newPosToAdd = 0;
          // Table columns are 1-based, so column i+1 gets metricsColumNames[i] and its sort link.
          // Index 2 and above (column 3 onward) is right-justified.
          for(; newPosToAdd < metricsColumNames.length; newPosToAdd++ )
          {                
              table.setHeading(newPosToAdd+1, metricsColumNames[newPosToAdd] + getSortLink(orderCol, orderDir, newPosToAdd+1));
              table.setColumnWrapped(newPosToAdd+1, true);
              
              // these fields are numbers from column 3 on
              if(newPosToAdd > 1)
              {
                  table.setColumnJustification(newPosToAdd+1, DmhTableAttribute.RIGHT_JUSTIFY);
              }
          }

          table.setEmptyTableMessage(DmhMessageText.getText("component_metrics_no_metrics"));
          table.render(out);
       }
       catch(Exception e)
       {
          LoggerMgr.getMainLogger().logErr(1,  e);
          out.println(StringUtils.toValidXml(e.getMessage()));
       }
    }


    /**
     * The number of columns of the metrics table.
     */
    public int getNumberOfColumns()
    {
        return baseNumberOfColums;
    }

    //
    // Methods to be implemented by sub classes
    //
    protected abstract StringBuffer makeSql(DmhSqlQuery sqlModifier);
    protected abstract void formatResults(DmhResultSetArray rsa);
    protected abstract void formatUiTable(DmhViewGenericTable table);
    protected abstract void setMetricsAttribues();
    

}
