package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhResultRowHandler;
import com.ibm.dmh.util.DmhLog;

import java.io.PrintWriter;

/**
 * DmhTableRowRenderer class should be used to render each row of a table.
 * 
 */
public class DmhTableRowRenderer extends DmhResultRowHandler {
  static final String copyright =
    "Licensed Material - Property of IBM\n"+
    "5655-D92\n"+
    "(C) Copyright IBM Corp. 2000, 2001\n"+
    "The source code for this program is not published or otherwise\n"+
    "divested of its trade secrets, irrespective of what has been\n"+
    "deposited with the U.S. Copyright Office.";

  private DmhTable table;

  /** Default constructor 
   * 
   * @param table A DmhTable that may be used by this class.
   */
  public DmhTableRowRenderer(DmhTable table) {
    this.table = table;
  }
  
  /** Renders one row of an HTML table to the output stream.
   * 
   * @see com.ibm.dmh.model.DmhResultRowHandler#renderRow(Object[])
   */
  public void renderRow(Object[] data) {

    //
    // If logging is enabled, log the row data
    //
    if (DmhLog.isEnabled) 
      DmhLog.write("renderRow data=" + data + " items=" + data.length);

    PrintWriter out = getWriter();
    int items = data.length;

    out.println(" <tr>");

    for (int i=0; i < items; ++i) {

      //
      // Use the table's cell class if it has one
      //
      out.print("<td");
      String tdClass = table.getTDClass();
      if (tdClass.length() > 0) {
        out.print(" class=\"");
        out.print(tdClass);
        out.print("\"");
      }

      if (!table.isColumnWrapped(i+1)) 
        out.print(" nowrap");

      int colWidth = table.getColumnWidth(i+1);
      if (colWidth > -1) {
        out.print(" width=\"");
        out.print(colWidth);
        out.print("\"");
      }
      DmhTableAttribute just = table.getJustification(i+1);
      if (just != null) {
        out.print(" " + just.getTag());
      }
      out.print(">");

      String sItem = null;
      if (data[i] != null)
        sItem = data[i].toString();

      if (sItem == null || sItem.equals(""))
        sItem = "&nbsp;";

      out.print(sItem);

      out.println("</td>");
    }

    out.println(" </tr>");
  }
}
