/*
 * Writes a fixed dashboard layout: an outer horizontal Dojo split container holding three empty
 * vertical column containers, followed by a script tag whose source fills the page in.
 */
package com.ibm.dmh.uiview;

import java.io.PrintWriter;

public class MetricsDashboard
{
  public static void render(PrintWriter out)
  {
    out.println("    <div dojoType='dijit.layout.SplitContainer' persist='true' orientation='horizontal' style='width:100%;height:600px;border-color:#B5B5B5;border-style:solid;border-width:0px 2px 2px;'>");
    // With persist='true', Dojo keeps the pane sizes the user drags between page loads.
    out.println("\t    <div id='dashboard_column_1' dojoType='dijit.layout.SplitContainer' persist='true' orientation='vertical' sizeShare='50' sizeMin='100'>");
    out.println("\t    </div>");
    out.println("\t    <div id='dashboard_column_2' dojoType='dijit.layout.SplitContainer' persist='true' orientation='vertical' sizeShare='50' sizeMin='100'>");
    out.println("\t    </div>");
    out.println("\t    <div id='dashboard_column_3' dojoType='dijit.layout.SplitContainer' persist='true' orientation='vertical' sizeShare='50' sizeMin='100'>");
    out.println("\t    </div>");
    out.println("    </div>");

    // The script tag comes after the containers, so the column divs already exist in the page when
    // it runs.
    out.println("    <script type='text/javascript' src='/dmh/dashboard/mainpage.jsp'></script>");  
  }
}
