/*
 * Builds the link shown after a sortable column heading. It rewrites the current request URL to
 * point at the given column, resets paging to the first page, and picks the arrow image and the
 * next sort direction from the current ordering. Subclasses implement render and pass the active
 * column and direction to getSortLink for each heading.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public abstract class DmhInfoSorted
{
    static final String copyright =
    "Licensed Material - Property of Example Corp\n" +
    "5655-D92\n" +
    "(C) Copyright Example Corp. 2000, 2002\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";


    protected final String getSortLink( int currentCol
                                      ,String currentOrder
                                      ,int thisCol)
    {
        DmhURL url = DmhURL.getRequestURL();

        String pg = url.getQueryItem( "pg");

        // Only an existing non-empty pg item is rewritten, so that a new sort starts on the first
        // page. For example, "3-20" becomes "1-20" because the text from the first dash is kept,
        // and "3" becomes "1".
        if( pg!=null && pg.length()>0)
        {
            int dash = pg.indexOf( "-");

            if( dash == -1)
            {
                pg = "1";
            }
            else
            {
                pg = new StringBuffer()
                       .append( "1")
                       .append( pg.substring( dash))
                       .toString();
            }

            url.addQueryItem( "pg", pg);
        }

        String img = "";
        url.addQueryItem( "orderCol", String.valueOf( thisCol));

        // A column that is not the active one links to ascending order with the neutral arrow. The
        // active column links to "desc" when it is currently "asc", and to "asc" in every other
        // case, including a null order.
        if( currentCol != thisCol)
        {
            img = new StringBuffer()
                   .append( "<img border=\"0\" alt=\"")
                   .append( DmhMessageText.getText( "ebusiness_sort_off"))
                   .append( "\" src=\"images/arrow_off.gif\"/>").toString();

            url.addQueryItem( "orderDir", "asc");
        }
        else if( "asc".equals( currentOrder))
        {
            img = new StringBuffer()
                   .append( "<img border=\"0\" alt=\"")
                   .append( DmhMessageText.getText( "ebusiness_sort_descending"))
                   .append( "\" src=\"images/arrow_up.gif\"/>").toString();

            url.addQueryItem( "orderDir", "desc");
        }
        else
        {
            img = new StringBuffer()
                   .append( "<img border=\"0\" alt=\"")
                   .append( DmhMessageText.getText( "ebusiness_sort_ascending"))
                   .append( "\" src=\"images/arrow_down.gif\"/>").toString();

            url.addQueryItem( "orderDir", "asc");
        }


        // The link text is the image markup, so the heading shows an arrow image rather than
        // words.
        DmhHTMLLink link = new DmhHTMLLink( img, url.toString());

        return new StringBuffer()
                    .append( "&nbsp;").append( link.toString()).toString();
    }



    public abstract void render( PrintWriter out);
}
