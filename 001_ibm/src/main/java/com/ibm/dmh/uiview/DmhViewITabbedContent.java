package com.ibm.dmh.uiview;

import java.io.PrintWriter;

/**
 * Implemented by the pages whose content DmhViewTabbedContent shows below its tabs.
 */
public interface DmhViewITabbedContent {

  /**
   * Renders the content of the selected tab (tabbedContent.getSelectedTabId()).
   */
  public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent);
}
