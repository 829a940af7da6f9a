/*
 * Writes an HTML table to a PrintWriter from a DmhResultSet, using per-column headings, heading
 * attributes, justification, width and wrapping that callers set beforehand. These column settings
 * live in lists addressed by 1-based column number and padded on demand; getters fall back to a
 * default for any column never set. Columns are hidden by heading text. getHiddenColumnArray turns
 * the hidden heading set into one flag per heading, the heading row skips those columns, and the
 * inner ColumnFilter drops the same positions from each row before handing it to the custom or
 * default row handler. writeHTMLTable emits begin, headings, body and end in that order.
 */
package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhIResultRowHandler;
import com.ibm.dmh.model.DmhResultRowHandler;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhString;

import java.io.PrintWriter;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
* This object knows how to render simple HTML tables.<P>
 */
public class DmhTable {
   static final String copyright =
         "Licensed Material - Property of Acme Software\n" +
         "5655-D92\n" +
         "(C) Copyright Acme Software 2000, 2001\n" +
         "The source code for this program is not published or otherwise\n" +
         "divested of its trade secrets, irrespective of what has been\n" +
         "deposited with the U.S. Copyright Office.";

   /**
    * Result set rendered by writeHTMLTableBody; when null, no rows are written.
    */
   private DmhResultSet    data;
   /**
    * -1 means no border attribute is written.
    */
   int           border;
   String        tableProperties;
   String        headingBackground;
   /**
    * Headings by column at index pCol-1; their count decides how many columns can be flagged
    * hidden.
    */
   ArrayList     headings;
   ArrayList     headingAttrs;
   /**
    * Holds "" padding strings as well as DmhTableAttribute entries; only the latter count as a
    * justification.
    */
   ArrayList     columnJustification;
   /**
    * Integer widths, with -1 for a column that has no width.
    */
   ArrayList     columnWidth;
   /**
    * Boolean per column; padding entries take the default wrapping in force at the moment they
    * were added.
    */
   ArrayList     columnWrapping;
   PrintWriter   writer;
   DmhIResultRowHandler   rowHandler;
   /**
    * Used whenever no rowHandler has been set.
    */
   DmhIResultRowHandler   defaultRowHandler = new DmhTableRowRenderer(this);

   /**
    * Heading texts of hidden columns; null means none are hidden.
    */
   HashSet       hiddenColumns    = null;
   /**
    * Cached per-heading hidden flags, rebuilt after writeHTMLTableBody clears the cache.
    */
   boolean[]     hiddenColumnArray = null;
   /**
    * Number of true entries in hiddenColumnArray, updated only when that array is built.
    */
   int           hiddenColumnCount = 0;

   /**
    * An empty class string means no class attribute is written. An empty thClass also makes
    * headings bold.
    */
   String        tableClass      = "";
   String        tdClass         = "";
   String        thClass         = "";
   boolean       defaultColumnWrapping = false;

   public DmhTable(PrintWriter pWriter) {
      super();
      this.border = -1;
      
      // Every write method prints to this writer.
      this.writer = pWriter;
   }

  public DmhTable(PrintWriter pWriter, DmhResultSet pData) {
     this(pWriter);
     this.data = pData;
  }

  public void setData(DmhResultSet pNewData) {
     this.data = pNewData;
  }

void setBorder(int pBorder) {
   this.border = pBorder;
}

public void setHeadingBackground(String pColor) {
   this.headingBackground = pColor;
}

/**
 * Pads the list with "" up to pCol so columns can be set in any order: on an empty list,
 * setHeading(3, "X") gives ["", "", "X"]. A pCol of 0 or below makes set throw, and the error is
 * only logged.
 */
public void setHeading(int pCol, String pHeading) {

   if (DmhLog.isEnabled) 
      DmhLog.write("Setting heading for col=" + pCol 
                             + " text=" + pHeading );

   if (headings == null) {
      headings = new ArrayList();
   }

   while (pCol > headings.size()) {
      headings.add("");
   }

   try {
      headings.set(pCol - 1, pHeading);
      if (DmhLog.isEnabled) 
         DmhLog.write("Set heading successfully.");
   } catch(IndexOutOfBoundsException e) {
      DmhLog.writeAlways("DmhTable.setHeading", e);
   }
}

/**
 * To set whether data item in this column shall be hidden or not.
 */
public void hideColumnWithHeading(String heading) {

   if (hiddenColumns == null) {
      hiddenColumns = new HashSet();
   }
   hiddenColumns.add(heading);
}

/**
 * Return the hidden status of a column.
 */
public boolean isHiddenColumn(String heading) {

   boolean result = false;

   // A null heading counts as hidden.
   if (heading == null) {
      return true;
   }

   // Headings may carry extra information in parentheses without affecting
   // column matching: cut the heading at the first "(" and strip blanks.
   int op = heading.indexOf("(");
   // Only headings containing "(" are trimmed. Others must match a hidden heading exactly, so
   // "Total (all)" matches "Total" but "Total " does not.
   if (op > -1) {
      heading = heading.substring(0, op);
      heading = DmhString.strip(heading, " ");
      heading = DmhString.strip(heading, "&nbsp;");
      heading = DmhString.strip(heading, " ");
   }

   if (hiddenColumns != null) {
      result = hiddenColumns.contains(heading);
   }

   return result;
}

/**
 * Add headings to hidden columns.
 */
public void addHiddenColumns(Collection headings) {
   // A null collection leaves the hidden set as it was.
   if (headings != null) {
      if (hiddenColumns == null) {
         hiddenColumns = new HashSet();
      }
      hiddenColumns.addAll(headings);
   }
}

/**
 * Set the hidden columns of this table.
 */
public void setHiddenColumns(Collection headings) {

  if (DmhLog.isEnabled) 
      DmhLog.write("Set hidden columns headings=" + headings );

    // Replaces rather than merges; a null collection unhides every column.
    hiddenColumns = null;
    if (headings != null) {
      hiddenColumns = new HashSet();
      hiddenColumns.addAll(headings);
      if (DmhLog.isEnabled) 
          DmhLog.write(hiddenColumns.size() + " hidden columns");
    }
}

/**
 * Returns "" for a column outside the list, including pCol of 0 or less, whose get throws and is
 * caught.
 */
String getHeading(int pCol) {
   if (DmhLog.isEnabled) 
      DmhLog.write("Getting heading for col=" + pCol);

   String text = "";

   if (headings == null) {
      headings = new ArrayList();
   }

   try {
      text = (String)headings.get(pCol - 1);
   } catch(IndexOutOfBoundsException e) {
   }

   if (DmhLog.isEnabled) 
      DmhLog.write("heading=" + text);

   return text;
}

/**
 * Same padding scheme as setHeading; the value is written verbatim into the th tag.
 */
public void setHeadingAttrs(int pCol, String pHeading) {

   if (DmhLog.isEnabled) 
      DmhLog.write("Setting headingAttrs for col=" + pCol 
                             + " text=" + pHeading );

   if (headingAttrs == null) {
      headingAttrs = new ArrayList();
   }

   while (pCol > headingAttrs.size()) {
      headingAttrs.add("");
   }

   try {
      headingAttrs.set(pCol - 1, pHeading);
      if (DmhLog.isEnabled) 
         DmhLog.write("Set headingAttrs successfully.");
   } catch(IndexOutOfBoundsException e) {
      DmhLog.writeAlways("DmhTable.setHeadingAttrs", e);
   }
}

String getHeadingAttrs(int pCol) {
   if (DmhLog.isEnabled) 
      DmhLog.write("Getting headingAttrs for col=" + pCol);

   String text = "";

   if (headingAttrs == null) {
      headingAttrs = new ArrayList();
   }

   try {
      text = (String)headingAttrs.get(pCol - 1);
   } catch(IndexOutOfBoundsException e) {
   }

   if (DmhLog.isEnabled) 
      DmhLog.write("headingAttrs=" + text);

   return text;
}

/**
 * Replaces all headings; a null array leaves an empty list.
 */
void setHeadings(String[] pHeadings) {
   this.headings = new ArrayList();
   for (int i = 0; pHeadings != null && i < pHeadings.length; i++) {
      this.headings.add(pHeadings[i]);
   }
}

public void setTableProperties(String pProperties) {
   this.tableProperties = pProperties;
}

/**
 * Padding entries are "" strings, which getJustification reports as null.
 */
public void setJustification(int pCol, DmhTableAttribute pJust) {

   if (DmhLog.isEnabled) 
      DmhLog.write("Setting justification for col=" + pCol 
                             + " attr=" + pJust );

   if (columnJustification == null) {
      columnJustification = new ArrayList();
   }

   while (pCol > columnJustification.size()) {
      columnJustification.add("");
   }

   try {
      columnJustification.set(pCol - 1, pJust);
      if (DmhLog.isEnabled) 
         DmhLog.write("Set justification successfully.");
   } catch(IndexOutOfBoundsException e) {
      DmhLog.writeAlways(
        "DmhTable.setJustification col=" + pCol, e);
   }
}

/**
 * Padding entries are -1, which the heading row treats as no width.
 */
public void setColumnWidth(int pCol, int pSize) {

   if (DmhLog.isEnabled) 
      DmhLog.write("Setting width for col=" + pCol 
                             + " size=" + pSize );

   if (columnWidth == null) {
      columnWidth = new ArrayList();
   }

   while (pCol > columnWidth.size()) {
      columnWidth.add(new Integer(-1));
   }

   try {
      columnWidth.set(pCol - 1, new Integer(pSize));
      if (DmhLog.isEnabled) 
         DmhLog.write("Set width successfully.");
   } catch(IndexOutOfBoundsException e) {
      DmhLog.writeAlways(
        "DmhTable.setWidth col=" + pCol, e);
   }
}

/**
 * Returns null for unset, padded or out-of-range columns, so those heading cells get no div.
 */
DmhTableAttribute getJustification(int pCol) {
   if (DmhLog.isEnabled) 
      DmhLog.write("Getting justification for col=" + pCol);

   DmhTableAttribute attr = null;

   try {
      if (columnJustification != null) {
         Object o = columnJustification.get(pCol - 1);
         if (o instanceof DmhTableAttribute) {
            attr = (DmhTableAttribute) o;
         }
      }
   } catch(IndexOutOfBoundsException e) {
   }

   if (DmhLog.isEnabled) 
      DmhLog.write("justification=" + attr);

   return attr;
}

/**
 * Returns -1 when the column was never set or lies beyond the list.
 */
int getColumnWidth(int pCol) {
   if (DmhLog.isEnabled) 
      DmhLog.write("Getting width for col=" + pCol);

   Integer size = new Integer(-1);

   if (columnWidth == null) {
      columnWidth = new ArrayList();
   }

   try {
      Object o = columnWidth.get(pCol - 1);
      size = (Integer) o;
   } catch(IndexOutOfBoundsException e) {
   }

   if (DmhLog.isEnabled) 
      DmhLog.write("Width=" + size);

   return size.intValue();
}
/**
 * Set whether the column contents shall be wrapped.
 * 
 * Defaults to the table's default column wrapping.
 */
public void setColumnWrapped(int pCol, boolean yesno) {

   if (DmhLog.isEnabled) 
      DmhLog.write("Set column wrapping for col=" + pCol 
                             + " wrap=" + yesno );

   if (columnWrapping == null) {
      columnWrapping = new ArrayList();
   }

   // Gaps are filled with the current default, so a later setDefaultColumnWrapping does not change
   // them. With default false, setColumnWrapped(3, true) on an empty list gives [false, false,
   // true].
   while (pCol > columnWrapping.size()) {
      columnWrapping.add(isDefaultColumnWrapping() ? Boolean.TRUE : Boolean.FALSE);
   }

   try {
      columnWrapping.set(pCol - 1, (yesno) ? Boolean.TRUE : Boolean.FALSE);
   } catch(IndexOutOfBoundsException e) {
      DmhLog.writeAlways("DmhTable.setColumnWrap", e);
   }
}

/**
 * Return whether the column in question shall be wrapped.
 * 
 * @param pCol The 1-origin column
 *
 * @return True if the column shall be wrapped
 */
boolean isColumnWrapped(int pCol) {
   if (DmhLog.isEnabled) 
      DmhLog.write("Getting column wrapping for col=" + pCol);

   // Columns beyond the list, or pCol below 1, fall back to the table default.
   boolean result = isDefaultColumnWrapping();

   try {
 
      if (columnWrapping != null && pCol <= columnWrapping.size()) {
         Boolean wrap = (Boolean) columnWrapping.get(pCol - 1);
         result = wrap.booleanValue();
      }
   } catch(IndexOutOfBoundsException e) {
   }

   if (DmhLog.isEnabled) 
      DmhLog.write("wrapping=" + result);

   return result;
}

public void setRowHandler(DmhIResultRowHandler pHandler) {
   this.rowHandler = pHandler;
}

public DmhIResultRowHandler getRowHandler() {
   return this.rowHandler;
}

public DmhIResultRowHandler getDefaultRowHandler() {
   return this.defaultRowHandler;
}

/**
 * Generate the hidden columns array.
 */
boolean[] getHiddenColumnArray() {
   // Built once and then reused; writeHTMLTableBody nulls it so each body write sees the current
   // headings and hidden set.
   if (hiddenColumnArray == null) {

      if (hiddenColumns != null) {

         if (DmhLog.isEnabled) 
            DmhLog.write("There ARE hidden columns:");

         Iterator i = hiddenColumns.iterator();
         while (i.hasNext()) {
            String col = (String) i.next();
            if (DmhLog.isEnabled) 
               DmhLog.write("hiddenColumn=" + col);
         }
      }

      if (DmhLog.isEnabled) 
         DmhLog.write("Generating the hidden columns array:");

      if (headings == null) {
         headings = new ArrayList();
      }

      // One flag per heading. Data columns past the last heading have no flag, and ColumnFilter
      // keeps them.
      int headingCount = headings.size();
      hiddenColumnArray = new boolean[headingCount];

      hiddenColumnCount = 0;

      for (int i = 0; i < headingCount; i++) {

         String heading = this.getHeading(i + 1);
         // A null heading is flagged hidden by isHiddenColumn.
         hiddenColumnArray[i] = this.isHiddenColumn(heading);
         if (hiddenColumnArray[i]) {
            hiddenColumnCount++;
         }

         if (DmhLog.isEnabled) 
            DmhLog.write("col[" + i + "] hidden?=" + hiddenColumnArray[i]);
      }
   }
   return hiddenColumnArray;
}

/**
 * writeHTMLTableHeadings
 */
void writeHTMLTableHeadings() {
   // With no headings, no heading row is written at all.
   if (headings != null && headings.size() > 0
       ) {
      writer.println("<tr>");
      int headingCount = headings.size();
      for (int i = 0; i < headingCount; i++) {

         String heading = this.getHeading(i + 1);

         // Hidden columns are skipped here exactly as ColumnFilter skips them in the data, keeping
         // header and body cells aligned.
         if (!this.isHiddenColumn(heading)) {

            writer.print("<th");
            // A column that is not wrapped gets nowrap.
            if (!this.isColumnWrapped(i + 1)) {
               writer.print(" nowrap");
            }
            if (thClass.length() > 0) {
                writer.print(" class=\"");
                writer.print(thClass);
                writer.print("\"");
            }

            String headingAttr = this.getHeadingAttrs(i + 1);
            if (headingAttr != null && !headingAttr.trim().equals("")) {
                writer.print(" ");
                writer.print(headingAttr);
            }

            // The colour follows bgcolor= unquoted, as given.
            if ( headingBackground != null) {
              writer.print(" bgcolor=" + headingBackground);
            }

            // A width of -1 means unset and writes no width attribute.
            int width = this.getColumnWidth(i + 1);
            if (width > -1)
            {
                writer.print(" width=\"");
                writer.print(width);
                writer.print("\"");
            }

            writer.print(">");


            // Justification wraps the heading in a div carrying the attribute's tag text.
            DmhTableAttribute attr = this.getJustification(i + 1);
            if (attr != null) {
               writer.print("<div ");
               writer.print(attr.getTag());
               writer.print(">");
            }
             
            // Bold is added only when no th class is set; otherwise styling is left to the class.
            if (thClass.length() == 0) {
                writer.print("<b>");
            }
            // An empty heading is written as a non-breaking space so the cell is not empty.
            if (heading == null || heading.equals("")) {
                heading = "&nbsp;";
            }
            writer.print(heading);

            if (thClass.length() == 0) {
                writer.print("</b>");
            }
            if (attr != null) {
               writer.print("</div>");
            }

            writer.println("</th>");
         }

      }
      writer.println("</tr>");
   }

  writer.flush();

}

/**
 * Set headings from the result set.
 */
public void setHeadingsFromResultSet() {

    // Column names come from the JDBC metadata, 1-based like setHeading. Existing headings beyond
    // the metadata's column count are kept, and an SQLException is rethrown wrapped in
    // DmhException.
    if (data != null) {
        try {
            ResultSetMetaData rsm = data.getMetaData();
            if (rsm != null) {
                int columnCount = rsm.getColumnCount();
                for (int i=1; i<=columnCount; i++) {
                    String columnName = rsm.getColumnName(i);
                    this.setHeading(i, columnName);
                }
            }
        } catch(SQLException e) {
        throw new DmhException(e);
        }
    }
}

public void writeHTMLTableBegin() { 
   // TABLE start
    writer.print("<table");
    if (tableClass.length() > 0) {
        writer.print(" class=\"");
        writer.print(tableClass);
        writer.println("\"");
    }

   if ( tableProperties != null) {
     writer.print(" " + tableProperties);
   }               

   // Without setBorder, border stays -1 and no border attribute is written here.
   if (border > -1) {
     writer.print(" border=" + border);
   }
   writer.println(">");
}

/**
 * Write the table.
 */
public void writeHTMLTable() {

if (DmhLog.isEnabled) 
DmhLog.write("DmhTable.writeHTMLTable()");

  // The order matters: begin opens the table tag that end closes, and the heading row must precede
  // the body rows.
  writeHTMLTableBegin();
  writeHTMLTableHeadings();
  writeHTMLTableBody();
  writeHTMLTableEnd();

  writer.flush();
}

/**
 * Write the table body.
 */
public void writeHTMLTableBody() {

   // TABLE body
      if (data != null) {
          // Clears the cached flags so changes to headings or hidden columns since the last write
          // take effect.
          hiddenColumnArray = null;
          // A new ColumnFilter is the row handler given to the result set; it wraps whichever
          // handler is chosen.
          data.processPage(new ColumnFilter());
   }
}

public void writeHTMLTableEnd() {
   // table end
   writer.println("</table>");
}

/**
 * Preset look: border 1, a fixed heading colour and full-width auto-layout table properties.
 */
public void setLookList() {
   this.setBorder(1);
   this.setHeadingBackground("#CBE8DD");
   this.setTableProperties(
      " style=\"TABLE-LAYOUT: auto\" cellSpacing=0 cellPadding=2 width=\"100%\" border=1");
}

/**
 * This is internal class that is a rowHandler that deals with hidden 
 * columns.
 */
class ColumnFilter extends DmhResultRowHandler {

   /**
    * Asks the chosen handler for the row. If any heading is hidden, it copies only visible
    * positions in two passes, one to size the new array and one to fill it. For example, four
    * values with flags [false, true, false] keep indexes 0, 2 and 3.
    */
   public Object[] getData(DmhResultSet rs) throws DmhException {

       if (DmhLog.isEnabled) 
          DmhLog.write("ColumnFilter getData");

       DmhIResultRowHandler handler = DmhTable.this.rowHandler != null ? 
                                  DmhTable.this.rowHandler : DmhTable.this.defaultRowHandler;

       Object[] result = handler.getData(rs);

       // This call also sets hiddenColumnCount, so it must run before the test below.
       boolean[] hiddenFlags = DmhTable.this.getHiddenColumnArray();
    
       // Loop down through the columns and map the unhidden columns.
       if (DmhTable.this.hiddenColumnCount > 0) {
          int kept = 0;
          for (int i=0; i<result.length; i++) {
              if (i >= hiddenFlags.length || !hiddenFlags[i]) {
                  kept++;
              }
          }
          Object[] newObj = new Object[kept];

          int j = 0;
          for(int i=0; i<result.length; i++) {
  
              if (i >= hiddenFlags.length || !hiddenFlags[i]) {
                  newObj[j] = result[i];
                  j++;
              }
          }
          result = newObj;
       }

       return result;
   }

   /**
    * Receives values already filtered by getData and passes them to the same handler choice.
    */
   public void renderRow(Object[] data) throws DmhException {

       if (DmhLog.isEnabled) 
          DmhLog.write("ColumnFilter renderRow");

       DmhIResultRowHandler handler = DmhTable.this.rowHandler!= null ? DmhTable.this.rowHandler : DmhTable.this.defaultRowHandler;
       handler.renderRow(data);
   }
}

public  String getTDClass() {
  return tdClass;
} 
public void setTDClass(String pvalue) {
   tdClass = pvalue;
} 

public  String getTHClass() {
  return thClass;
} 
public void setTHClass(String pvalue) {
   thClass = pvalue;
} 

public  String getTABLEClass() {
  return tableClass;
} 
public void setTABLEClass(String pvalue) {
   tableClass = pvalue;
} 

public boolean isDefaultColumnWrapping() {
    return defaultColumnWrapping;
}

/**
 * Affects isColumnWrapped for columns never set, and the padding added by later setColumnWrapped
 * calls.
 */
public void setDefaultColumnWrapping(boolean defaultColumnWrapping) {
    this.defaultColumnWrapping = defaultColumnWrapping;
}

}
