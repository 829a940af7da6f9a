package com.ibm.assetlocator.runtime.temp;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.CountViewConfig;
import com.ibm.dmh.ui.DataSet;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.ResourceBundle;

/**
 * A class that provides namespace for a single function which is responsible 
 * for producing HTML that should be inserted into container's overview page
 * replacing CountViewSection tag.
 *
 */
public class CountViewSection
{
        
  static String i18n_Total;
  static String i18n_Results;
  
  static
  {
    // A missing bundle or missing key throws MissingResourceException here, so the class fails to
    // initialise and every later use of it fails too.
    ResourceBundle rb = ResourceBundle.getBundle("com.ibm.assetlocator.runtime.temp.CountViewSection");
    i18n_Total = rb.getString("Total");
    i18n_Results = rb.getString("Results");
  }

  /**
   * Takes provided parameters, builds HTML, and returns that as a result.
   * <p>
   * If given an invalid view name, database error, etc. It will throw an Exception.
   * 
   * @param countViewName         Real name of the view in question.
   * @param totalCountSet         Total counts in order given by countViewName rows.
   * @param resultCountSet        Result counts in order given by countViewName
   *                              rows.
   * @param tSearchProps,tSearchVals   Properties that will be used for search operation
   *                              when 'total-count' DataSet object is selected.
   * @param rSearchProps,rSearchVals   Properties that will be used for search operation
   *                              when 'result' DataSet object is selected.
   * @return    HTML text that should be inserted into container html where
   *            <code>%%CountViewSection%%</code> was specified.
   */
  public static String getContents(
      String countViewName, DataSet totalCountSet, DataSet resultCountSet,
      String tSearchProps, String tSearchVals, String rSearchProps, String rSearchVals )
      throws WsaaException
  {
    StringBuffer sb = new StringBuffer();
    // Both count sets are read by asset type id, so each row's first column must hold a count that
    // parses as an Integer; any other text throws NumberFormatException out of this method.
    CountViewConfig countViewConfig = CountViewConfig.lookup( countViewName );
    
    int width;
    // The outer table grows by 25% per column and is capped at 100%: 1 column gives 25%, 3 give
    // 75%, and 4 or more (or none) give 100%.
    switch( countViewConfig.columns.length )
    {
    case 1: width = 25; break;
    case 2: width = 50; break;
    case 3: width = 75; break;
    default: width = 100; break;
    }
    
    // Begin outer table.
    sb.append( "\n" +
        "\t\t\t\t\t<br><table cellspacing='0' cellpadding='10' width='"+width+"%' border='0'>" +
        "\n\t\t\t\t\t<tr>" );
    // Spacer cells go only between columns, so n columns produce n-1 spacers.
    for( int i=0; i < countViewConfig.columns.length; i++ )
    {
      // Add spacer.
      if( i != 0 ) { sb.append( "<td>&nbsp;</td>\n" ); }
      
      // Add new Cell and it's opening table.
      sb.append(
          "\n" +
          "\t\t\t\t\t\t<td valign='TOP' style='padding: 15 0;'>\n" +
          "\t\t\t\t\t\t\t<table class='overview_table_border' cellspacing='0' cellpadding='5' width='100%' border='0'>\n" +
          "\t\t\t\t\t\t\t\t<tr>\n" +
          "\t\t\t\t\t\t\t\t\t<th nowrap class='overview_heading'><b>" + countViewConfig.columns[i].label + "</b></th>" +
		  "\n\t\t\t\t\t\t\t\t\t<th nowrap class='overview_heading'><b>"+i18n_Total+"</b></th>" +
		  "\n\t\t\t\t\t\t\t\t\t"+( (resultCountSet==null) ?
          ( "" ) :
           ( "<th nowrap class='overview_heading'><b>"+i18n_Results+"</b></th>" ) ) + "\n" +
          "\t\t\t\t\t\t\t\t</tr>" );
      
      // The header above adds a Results cell only when resultCountSet is non-null; the row cells
      // below follow the same test so every row has as many cells as the header.
      for( int j=0; j < countViewConfig.columns[i].assetTypes.length; j++ )
      {
        AssetType at = countViewConfig.columns[i].assetTypes[j];
        
        Integer count = null;
        boolean hasHyperlink;
        // When no row matches this asset type, count stays null and the cell shows "-" without a
        // link. A count of 0 is printed but also not linked.
        if( totalCountSet.scrollToRow( ""+at.id ) )
          count = new Integer( totalCountSet.getString( 1 ) );
        hasHyperlink = (count != null) && (count.intValue() != 0);
        sb.append(
            "\n" +
            "\t\t\t\t\t\t\t\t\t<tr>" + 
            "\n\t\t\t\t\t\t\t\t\t\t<td class='overview_table_td' nowrap>" + at.label + "</td>" +
            "\n\t\t\t\t\t\t\t\t\t\t<td class='overview_table_td' nowrap>" +
            "\n\t\t\t\t\t\t\t\t\t\t\t" +
            "\n\t\t\t\t\t\t\t\t\t\t\t\t" + (hasHyperlink ? 
                ( "<a href='" + ConfigMgr.get("Urls.DistServlet") + "?SQL=ListView&Name=" + at.name + "&SearchProps=" + escapeAttribute( tSearchProps ) + "&SearchVals=" + escapeAttribute( tSearchVals ) + "'>" ) : "" )  +
            "\n\t\t\t\t\t\t\t\t\t\t\t\t\t" + ((count == null) ? "-" : count.toString())  +
            "\n\t\t\t\t\t\t\t\t\t\t\t\t" + (hasHyperlink ? "</a>" : "" ) +
            "\n\t\t\t\t\t\t\t\t\t\t\t" +
            "\n\t\t\t\t\t\t\t\t\t\t</td>" );
        
        if( resultCountSet != null )
        {
	        // Reset so the total count from the cell above is never carried into the results cell
	        // when this set has no row.
	        count = null;
	        if( resultCountSet.scrollToRow( ""+at.id ) )
	          count = new Integer( resultCountSet.getString( 1 ) );
	        hasHyperlink = (count != null) && (count.intValue() != 0);
	        sb.append(
	        	"\n" +
	        	"\t\t\t\t\t\t\t\t\t\t<td class='overview_table_td' nowrap>" +
	        	"\n\t\t\t\t\t\t\t\t\t\t\t" +
	        	"\n\t\t\t\t\t\t\t\t\t\t\t\t" + (
	                hasHyperlink ? 
	                ( "<a href='" + ConfigMgr.get("Urls.DistServlet") + "?SQL=ListView&Name=" + at.name + "&SearchProps=" + escapeAttribute( rSearchProps ) + "&SearchVals=" + StringUtils.htmlEscape( rSearchVals ) + "'>" )
	                : ("") ) +
	        	"\n\t\t\t\t\t\t\t\t\t\t\t\t\t" + ((count == null) ? "-" : count.toString())  +
	        	"\n\t\t\t\t\t\t\t\t\t\t\t\t" + (hasHyperlink ? "</a>" : "") +
	        	"\n\t\t\t\t\t\t\t\t\t\t\t" +
	        	"\n\t\t\t\t\t\t\t\t\t\t</td>" );
        }    
        
        sb.append( "\n\t\t\t\t\t\t\t\t\t</tr>" );
      }
      
      // Add closing table tag.
      sb.append(
          "\n" +
          "\t\t\t\t\t\t\t\t</table>\n" +
          "\t\t\t\t\t\t\t</td>" );
    }
    
    // Close outer table.
    sb.append( "\n\t\t\t\t\t</tr>\n" +
               "\t\t\t\t\t</table>" );
    return sb.toString();
  }

  /**
   * Escapes text placed in a single-quoted href. For example, a&b'c becomes a&amp;b&#39;c.
   * String.valueOf turns a null value into the text "null".
   */
  private static String escapeAttribute( String value )
  {
    String s = String.valueOf( value );
    StringBuffer out = new StringBuffer( s.length() );
    for( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt( i );
      switch( c )
      {
      case '&': out.append( "&amp;" ); break;
      case '<': out.append( "&lt;" ); break;
      case '>': out.append( "&gt;" ); break;
      case '"': out.append( "&quot;" ); break;
      case '\'': out.append( "&#39;" ); break;
      default: out.append( c ); break;
      }
    }
    return out.toString();
  }
}
