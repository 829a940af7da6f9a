package com.ibm.dmh.uiview.wizard.bm;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.ui.CachedCountService;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Class which implements the first and only page of the Add/Edit Bookmark
 * Wizard.
 *
 */
class BmWizPage1 extends DmhWizardPage
{
   // ID of this page
   public static final String ID = "Page1";

   // Id, or 0 if this is a add, new Bookmark
   private int bmId = 0;

   // Initialize all translated strings for this class  
   private static String i18n_Instructions ;
   private static String i18n_Title_add ;
   private static String i18n_Title_edit ;
   private static String i18n_Bookmark_name ;
   private static String i18n_Description ;
   private static String i18n_User ;
   private static String i18n_Expire_method ;
   private static String i18n_Dont_expire ;
   private static String i18n_From_create_date ;
   private static String i18n_From_last_accessed_date ;
   private static String i18n_Expire_in_days ;

   static
   {
      try
      {
         ResourceBundle bundle =
            ResourceBundle.getBundle( "com.ibm.dmh.uiview.wizard.bm.BmWizPage1" ) ;
         i18n_Instructions = bundle.getString("Instructions") ;
         i18n_Title_add = bundle.getString("Title_add") ;
         i18n_Title_edit = bundle.getString("Title_edit") ;
         i18n_Bookmark_name = bundle.getString("Bookmark_name") ;
         i18n_Description = bundle.getString("Description") ;
         i18n_User = bundle.getString("User") ;
         i18n_Expire_method = bundle.getString("Expire_method") ;
         i18n_Dont_expire = bundle.getString("Dont_expire") ;
         i18n_From_create_date = bundle.getString("From_create_date") ;
         i18n_From_last_accessed_date = bundle.getString("From_last_accessed_date") ;
         i18n_Expire_in_days = bundle.getString("Expire_in_days") ;
      }
      catch (MissingResourceException e)
      {
         e.printStackTrace() ;
      }
   }

   /**
    * Constructor.  Set the size of the page.
    * <p>
    * @param amc - wizard which contains this page.
    */
   public BmWizPage1( DmhWizard amc )
   {
      super( amc );

      setPageSize( 493, 550);
   }

   /**
    * Method to register to the Add/Edit Bookmark Wizard, the names of the properties
    * which are represent or are a part of the Bookmark currently being added
    * or edited.
    * <p>
    * @param propertyNames - set which that will contain all relevant property
    * names.
    */
   public void addPropertyNames ( Set propertyNames )
   {
      propertyNames.add( "Name" );
      propertyNames.add( "Description" );
      propertyNames.add( "User" );
      propertyNames.add( "ExpireTime" );
      propertyNames.add( "ExpireMethod" );
      propertyNames.add( "URL" );
      propertyNames.add( "Id" );
   }

   /**
    * Method which returns the ID of the current Wizard Page.
    * <p>
    * @returns the ID this Wizard Page (which is always Page1).
    */
   public String getID ( )
   {
      return ID;
   }

   /**
    * Method which returns the instructions for the current Wizard Page.
    * <p>
    * @returns the instructions for this Wizard Page (which are always the
    * Page1 instructions).
    */
   public String getInstructions ()
   {
      return i18n_Instructions;
   }

   /**
    * Method which returns the title of the Wizard Page.
    * <p>
    * @returns the add title for a new Bookmark, otherwise the edit title.
    */
   public String getTitle( )
   {
      return bmId == 0 ? i18n_Title_add : i18n_Title_edit;
   }

   /**
    * Method which generates the HTML for this page.
    * <p>
    * @param out - PrintWriter being used to generate the HTML for this page.
    */
   protected void renderPage( PrintWriter out )
   {
      DmhRequest req = DmhRequest.currentRequest();
   
      String name = getProperty("Name");
      String description = getProperty("Description");
      String user = getProperty("User");
      String expireMethod = getProperty("ExpireMethod");
      String expireTime = getProperty("ExpireTime");

      if (expireMethod.equals(""))
         expireMethod = "0" ;
      if (expireTime.equals(""))
         expireTime = "0" ;
      if (user.equals(""))
         user = req.getUserId() ;

      out.println ("\t<p>") ;
      out.println ( "\t\t " + getLabelTag("Name", i18n_Bookmark_name) + ": <br>" ) ;
      out.println ( "\t\t <input type='text' class='textfield' id='Name' name='Name' size='40' value=\"" +
                    StringUtils.replace(name, "\"", "&quot;") + "\" maxlength='128'>" ) ;
      out.println ("\t</p>") ;

      out.println ("\t<p>") ;
      out.println ( "\t\t " + getLabelTag("Description", i18n_Description) + ": <br>" ) ;
      out.println (
                   "\t\t <textarea class='textarea' wrap='on' rows='4' " +
                   "id='Description' name='Description' cols='50'>" +
                   escapeHtml(description) + "</textarea>");
      out.println ("\t</p>") ;

      out.println ("\t<p>") ;
      out.println ( "\t\t " + getLabelTag("User", i18n_User) + ": <br>" ) ;
      out.println ( "\t\t <input type='text' class='" +
                    (req.isUserAdministrator() ? "textfield" : "textfield_readonly") + "' " +
                    "id='User' name='User' size='40' value='" +
                    escapeHtml(user) + "' maxlength='8' " + (req.isUserAdministrator() ? "" : "readonly") + ">") ;
      out.println ("\t</p>") ;
      out.println ("\t<p>") ;
      out.println ( "\t\t " + getLabelTag("ExpireMethod", i18n_Expire_method) + ": <br>" ) ;
      DmhViewSelectList list = new DmhViewSelectList("ExpireMethod");
      list.setId(list.getName());
      list.addTextAndValue(i18n_Dont_expire, "0");
      list.addTextAndValue(i18n_From_create_date, "1");
      list.addTextAndValue(i18n_From_last_accessed_date, "2");
      list.setSelectedValue(expireMethod) ;
      list.setOnChange("document.forms[0].ExpireTime.disabled = (document.forms[0].ExpireMethod.value == '0');");
      out.println ( "\t\t " + list ) ;
      out.println ("\t</p>") ;
      
      out.println ("\t<p>") ;
      out.println ( "\t\t " + getLabelTag("ExpireTime", i18n_Expire_in_days) + ": <br>" ) ;
      list = new DmhViewSelectList("ExpireTime");
      list.setId(list.getName());
      list.addTextAndValue("5", "5");
      list.addTextAndValue("30", "30");
      list.addTextAndValue("90", "90");
      list.addTextAndValue("365", "365");
      list.setSelectedValue(expireTime);
      list.setDisabled(expireMethod.equals("0")) ;
      out.println ( "\t\t " + list ) ;
      out.println ("\t</p>") ;
   }

   /**
    * Escapes text for use in HTML element content or a quoted attribute value.
    */
   private static String escapeHtml(String s)
   {
      if (s == null)
         return s;
      s = StringUtils.replace(s, "&", "&amp;");
      s = StringUtils.replace(s, "<", "&lt;");
      s = StringUtils.replace(s, ">", "&gt;");
      s = StringUtils.replace(s, "\"", "&quot;");
      return StringUtils.replace(s, "'", "&#39;");
   }

   /**
    * Method which initializes the fields on the Wizard Page.
    * <p>
    */
   public void initialize( )
   {
      bmId = getPropertyInt( "Id", 0 );
   
      // If this is an edit...
      if (bmId != 0)
      {
         Statement st = null;
         ResultSet rs = null;
         String    sql = null;
         String DMH = DbAdmin.getSchemaName() ;
   
         try
         {
            // Get Bookmark information from database
            sql = "select NAME,DESCRIPTION,URL,CREATE_USER_ID,EXPIRE_METHOD,EXPIRE_TIME from " + DMH + ".DMH_BOOKMARK " +
                  "where BM_ID=" + bmId;
            st  = DbAdmin.getStatement();
            rs  = st.executeQuery( sql );
   
            if ( ! rs.next() )
            {
               // Fail if Bookmark is not found in database
               setTransientMessage( MsgMgr.dmh7897e(bmId+"", "Bookmark") );
               LoggerMgr.getMainLogger().logErr( 1, "Could not locate asset of type [Bookmark] with id [" + bmId + "] in the database." );
               return;
            }
   
            // Update wizard properties which represent Bookmark
            setProperty("Name", rs.getString(1));
            setProperty("Description", rs.getString(2));
            setProperty("URL", rs.getString(3));
            setProperty("User", rs.getString(4));
            setProperty("ExpireMethod", rs.getString(5));
            setProperty("ExpireTime", rs.getString(6));
         }
         catch ( SQLException e )
         {
            setTransientMessage( MsgMgr.dmh5355e(sql) );
            LoggerMgr.getMainLogger().logErr( 1, e );
         }
         finally
         {
            DbAdmin.close( st, rs );
         }
      }
      else
      {
         // This is an add, but we need to set the URL property
         String urlParm = getRequest().getParameter("urlParm");
         if ( (urlParm != null) && (! urlParm.equals("")) )
         {
            String url = getRequest().getParameter(urlParm);
            setProperty("URL", url);
         }
      }
   }

   /**
    * Method which processes the fields on the Wizard Page.
    * This will perform an insert, if this Bookmark is being added, or
    * an update, if this Bookmark is being edited.
    * <p>
    */
   public void process( )
   {
      Statement         st = null;
      ResultSet         rs = null;
      PreparedStatement ps = null;
      String            sql = null;
      String DMH = DbAdmin.getSchemaName() ;
   
      try
      {
         // Plain values are bound to prepared statements; quoted ones go into SQL literals
         String plainName = getProperty("Name");
         DmhRequest req = DmhRequest.currentRequest();
         String plainUser = StringUtils.truncateBytes( req.isUserAdministrator() ? getProperty("User") : req.getUserId(), 8, ConfigMgr.get("Common.Database.encoding") );
         String name = fixQuotes(plainName);
         String description = getProperty("Description");
         String url = getProperty("URL");
         String user = fixQuotes(plainUser);
         int expireMethod = getPropertyInt( "ExpireMethod", 0 );
         int expireTime   = getPropertyInt( "ExpireTime", 0 );
   
         bmId = getPropertyInt( "Id", 0 );
   
         st = DbAdmin.getStatement();
   
         // If we are editing a Bookmark, update it in the database
         if (bmId != 0)
         {
            sql = "update " + DMH + ".DMH_BOOKMARK " +
                  "set NAME=?, DESCRIPTION=?, CREATE_USER_ID=?, EXPIRE_METHOD=?, EXPIRE_TIME=? " +
                  "where BM_ID=?";
            ps = DbAdmin.getPreparedStatement(sql) ;
            ps.setString(1, plainName) ;
            ps.setString(2, description) ;
            ps.setString(3, plainUser) ;
            ps.setInt(4, expireMethod) ;
            ps.setInt(5, expireTime) ;
            ps.setInt(6, bmId) ;
            ps.execute() ;
            ps.close() ;

            // Recompute the expiration timestamp from the expiration method and time just stored
            sql = "update " + DMH + ".DMH_BOOKMARK " +
                  "set EXPIRE_TIMESTAMP=(case " +
                          "when EXPIRE_METHOD = 1 then (CREATE_TIMESTAMP + EXPIRE_TIME day) " +
                          "when EXPIRE_METHOD = 2 then (ACCESSED_TIMESTAMP + EXPIRE_TIME day) " +
                          "else null " +
                      "end) where BM_ID=?";
            ps = DbAdmin.getPreparedStatement(sql) ;
            ps.setInt(1, bmId) ;
            ps.execute() ;
            ps.close() ;
         }
   
         // If we are adding a new Bookmark, insert it into the database
         else
         {
            // Insert a skeleton of the Bookmark into the database
            sql = "insert into " + DMH + ".DMH_BOOKMARK" +
                  "(BM_ID,NAME,CREATE_USER_ID,CREATE_TIMESTAMP," +
                  "ACCESSED_TIMESTAMP,ACCESSED_COUNT,EXPIRE_METHOD,EXPIRE_TIME) " +
                  "select value(max(BM_ID)+1, 1), " +
                  "'" + name + "', " +
                  "'" + user + "', " +
                  "current timestamp, " +
                  "current timestamp, " +
                  "0, " +
                  expireMethod + ", " +
                  expireTime + " " +
                  "from " + DMH + ".DMH_BOOKMARK " ;
            st.executeUpdate(sql);
   
            // Now that we have inserted the Bookmark in the database, completed the
            // process by retrieving the new Bookmark's Id.
            sql = "select max(BM_ID) from " + DMH + ".DMH_BOOKMARK " +
                  "where NAME='" + name + "' " +
                  "and CREATE_USER_ID='" + user + "'" ;
            rs  = st.executeQuery( sql );
   
            if ( ! rs.next() )
               throw new SQLException( "Query returned zero rows: [" + sql + "]" ) ;
   
            // Remember the new Bookmark's Id
            bmId = rs.getInt(1);
   
            // Update the database with the expiration timestamp if an expiration
            // method is desired.
            if (expireMethod != 0)
            {
                sql = "update " + DMH + ".DMH_BOOKMARK " +
                      "set EXPIRE_TIMESTAMP=" +
                      ((expireMethod == 1) ? "CREATE_TIMESTAMP" : "ACCESSED_TIMESTAMP") + " + " +
                      expireTime + " days " +
                      "where BM_ID=" + bmId;
                st.executeUpdate( sql );
            }
   
            // Insert description, URL, etc
            sql = "update " + DMH + ".DMH_BOOKMARK " +
                "set DESCRIPTION=?, URL=? " +
                "where BM_ID=" + bmId ;
            ps = DbAdmin.getPreparedStatement(sql) ;
            ps.setString(1, description) ;
            ps.setString(2, url) ;
            ps.execute() ;
            ps.close() ;
         }
   
         // Commit processes
         DbAdmin.doCommit();
   
         setTransientMessage(MsgMgr.dmh5357i(getProperty("Name")));
      }
      catch ( Exception e )
      {
         setTransientMessage( MsgMgr.dmh5355e(sql) );
         LoggerMgr.getMainLogger().logErr( 2, e );
         setTransientMessage(MsgMgr.dmh5359e());
      }
      finally
      {
         DbAdmin.close(rs);
         DbAdmin.close(st);
         DbAdmin.close(ps);
      }

      // Clear DMH_Bookmark count so count is accurate.  A refresh will not
      // occur if a Bookmark is being added, so without clearing the count in
      // the cache, the tree will not display it when it should.
      CachedCountService.clearCachedCounts(new String [] { "DMH_BOOKMARK" });
   }

   /**
    * Method which translates single quotes into two single quotes so DB2 will
    * insert them correctly.
    * <p>
    * @param s - string which needs to have its single quotes replaced with
    * double single quotes.
    */
   public static String fixQuotes(String s)
   {
      return StringUtils.replace(s, "'",   "''");
   }

   /**
    * Method which validates the fields on the Add Bookmark Wizard Page.
    * <p>
    */
   public void validate( )
   {
      String name = getProperty("Name");
      String user = getProperty("User");
   
      // Name is a required field
      if ((name == null) || (name.length() == 0))
         setErrorMessage(MsgMgr.dmh7773w(i18n_Bookmark_name));
   
      // User ID is a required field
      if ((user == null) || (user.length() == 0))
         setErrorMessage(MsgMgr.dmh7773w(i18n_User));
   
      // Limit the description to 1024 characters
      if (getProperty("Description").length() > 1024)
         setErrorMessage(MsgMgr.dmh5420w(i18n_Description, "1024"));
   }
}
