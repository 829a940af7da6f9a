package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;

/**
 * Adds and dispatches the tabs shared by all components. Handlers that are not a DmhComponent get
 * no common tabs, and handleCommonTabs returns false for them.
 */
public class DmhCommonTabbedContent {

  static final String copyright =
  "Licensed Material - Property of Examplesoft\n" +
  "5655-D92\n" +
  "(C) Copyright Examplesoft 2000, 2002\n" +
  "The source code for this program is not published or otherwise\n" +
  "divested of its trade secrets, irrespective of what has been\n" +
  "deposited with the U.S. Copyright Office.";

  //Tab id's that are common to all components
  public static final int TAB_ANNOTATIONS = 100000;
  /**
   * handleCommonTabs dispatches on these ids, so a component tab using the same id would be
   * handled here instead of by the component.
   */
  public static final int TAB_USER_DEFINED_RELATIONSHIPS = 100001;

  /**
   * Add our common tabs to the set of tabs provided by the specific
   * metacomponent.  Since the set of common tabs depends on the metacomponent,
   * we need to pick the appropriate set based on what it wants.  (Many
   * common tabs are optional for each component.)
   * @param tabbedContent The TabbedContent bean to which our common tabs
   * should be added.
   * @param contentHandler The ViewITabbedContent object that is also providing
   * a set of (non-common) tabs for this page.
   */
  public static void addCommonTabs(DmhViewTabbedContent tabbedContent,
                          DmhViewITabbedContent contentHandler)
  {
    if (contentHandler instanceof DmhComponent)
    {
      DmhComponent cmpnt = (DmhComponent)contentHandler;
      //Add User-Defined Relationship tab if component enables it.
      if (cmpnt.getMetaComponent().isAllowUserDefinedRelationships())
          tabbedContent.add(TAB_USER_DEFINED_RELATIONSHIPS,DmhMessageText.getText(
                "component_tab_user_defined_relationships"));
      //Add Annotations tab if component enables it.
      if (cmpnt.getMetaComponent().isAnnotatable())
          tabbedContent.add(TAB_ANNOTATIONS,DmhMessageText.getText(
                "annotationText_tab_annotations"));
    }
  }

  /**
   * Process the selected tab if it one of our common tabs.
   * @param tabbedContent The TabbedContent bean holding the selected tab.
   * @param contentHandler The ViewITabbedContent to notify for the callback.
   * @param out A PrintWriter to hold the result of the callback.
   * @return true if we handled the callback.  Otherwise, it has not yet
   * been processed.
   */
  public static boolean handleCommonTabs(DmhViewTabbedContent tabbedContent,
                                DmhViewITabbedContent contentHandler,
                                PrintWriter out)
  {
    boolean handled = false;
    if (contentHandler instanceof DmhComponent)
    {
      DmhComponent cmpnt = (DmhComponent)contentHandler;
      // show either the rendered information or placeholder for this viewer page
      if ((cmpnt.getMetaComponent().isAnnotatable()) &&
          (tabbedContent.getSelectedTabId()==TAB_ANNOTATIONS))
      {
        // The rendering-details flag is set only for the annotation render and then turned off
        // again.
        cmpnt.setRenderingDetails(true);
        cmpnt.renderAnnotTextOrMessage(out, false);
        cmpnt.setRenderingDetails(false);
        handled = true;
      }
      // User-defined relationships
      if ((cmpnt.getMetaComponent().isAllowUserDefinedRelationships()) &&
          (tabbedContent.getSelectedTabId()==TAB_USER_DEFINED_RELATIONSHIPS))
      {
        cmpnt.renderUserDefinedRelationships(out,false,true);
        handled = true;
      }
    }
    return handled;
  }
}
