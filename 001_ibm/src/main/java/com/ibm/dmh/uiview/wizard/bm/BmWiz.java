package com.ibm.dmh.uiview.wizard.bm;

import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class which implements the Add/Edit Bookmark Wizard.
 *
 */
public class BmWiz extends DmhWizard
{
   // Type ID for all instances of this class.
   public static final String TYPE_BMWIZ = "BmWiz" ;

   // Initialize all translated strings for this class.
   private static String i18n_Title ;
   static
   {
      try
      {
         ResourceBundle bundle =
            ResourceBundle.getBundle( "com.ibm.dmh.uiview.wizard.bm.BmWiz" ) ;
         i18n_Title = bundle.getString("Title") ;
      }
      catch (MissingResourceException e)
      {
         e.printStackTrace() ;
      }

      // Register Viewlet Type
      DmhWizard.registerType( TYPE_BMWIZ, BmWiz.class );
   }

   /**
    * Constructor.  Register this page as the only page in this wizard.
    * 
    */
   public BmWiz()
   {
      addPage ( new BmWizPage1( this ) );
   }
   

   /**
    * Return the translated title of this wizard.
    */
   public String getTitle( )
   {
      return i18n_Title ;
   }

   /**
    * Return true if the App/Env should be refreshed after the Wizard finishes.
    * A refresh is done only when an existing Bookmark has been edited.
    * <p>
    * @returns true - if the App is being refreshed
    * @returns false - otherwise
    */
   public boolean isRefreshParentWhenFinished( )
   {
      // Refresh the parent only if the Id is not 0 (a Bookmark is being
      // edited rather than added).
      return getPropertyInt("Id", 0) != 0 ;
   }
}
