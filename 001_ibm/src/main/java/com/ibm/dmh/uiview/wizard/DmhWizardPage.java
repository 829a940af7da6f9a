package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

import java.io.PrintWriter;
import java.util.Set;

/******************************************************************************
 * This is the abstract base class for all wizard pages.
 *
 * Subclasses of this class should not touch the wizard data directly,
 * they should only use the access methods on this class.
 *
 * Page subclasses override process() and/or validate() to perform their
 * request handling function.
 *
 * BY DEFAULT, the pages are assumed to appear in SEQUENTIAL NUMERICAL ORDER
 * as they were defined in the wizard.
 *****************************************************************************/
public abstract class DmhWizardPage
{
    private boolean  backEnabled = true;
    private boolean  cancelEnabled = true;
    private boolean  finishEnabled = true;
    private boolean  isSubpage = false;
    private boolean  nextEnabled = true;
    private int      pageHeight = 200;

    private int      pageWidth = 200;

    /**
     * 0 means no automatic refresh. See setRefreshInterval for the effect of other values on the
     * buttons.
     */
    private int      refreshInterval = 0;

    /**
     * null means the button handlers get no leading script.
     */
    private String   leavingPageJS = null;

    /**
     * The page reaches the wizard through this link for all properties, messages and navigation.
     */
    DmhWizard      wizard = null;
    /**
     * Creates a wizard page for the particular wizard.
     *
     * @param wiz the parent wizard that this page belongs to.
     */
    public DmhWizardPage(DmhWizard wiz)
    {
        // provide a link into the wizard
        wizard = wiz;
    }

    /**
     * Adds the names of all query parms set by this page
     * 
     * @param propNames the Set of property names which all input/hidden
     *                  fields should be added to
     */
    protected abstract void addPropertyNames(Set propNames);

    /**
     * Returns the text that should be displayed on the Back button
     *
     * The default implementation returns:
     *
     *    " &lt;" followed by the localized "wizard_back" text.
     */
    protected String getBackButtonText()
    {
        // The text goes into a value attribute without escaping. &lt; is an entity, so the button
        // shows " <" followed by the localized text.
        return " &lt;" + DmhMessageText.getText("wizard_back");
    }

    /**
     * Returns the id of the current page being processed
     */
    public String getCurrentPageId()
    {
        return getWizard().getCurrentPageId();
    }

    /**
     * Returns the default direction that the user should be taken after
     * each page has been processed.  Valid directions include:
     *
     * <ul>
     *   <li> NEXT = next major page (skips over subpages), this is default.
     *   <li> BACK = previous major page (skips over subpages).
     * </ul>
     */
    protected String getDefaultDirection()
    {
        return "NEXT";
    }

    /**
     * Returns the text that should be displayed on the Finish button
     *
     * The default implementation returns the localized "wizard_finish" text.
     */
    protected String getFinishButtonText()
    {
        return DmhMessageText.getText("wizard_finish");
    }

    /**
     * Returns the fully qualified help key that relates to this page.
     * 
     * The key is built from the wizard type and the page id, in upper case.
     */
    public String getHelpKey()
    {
        StringBuffer help = new StringBuffer();
        help.append("DMHWIZARD_");
        help.append(getWizard().getWizardType());
        help.append("_");
        help.append(getID());
        // The whole key is upper-cased, including the wizard type and the page id. For example,
        // type "create" and id "page1" give DMHWIZARD_CREATE_PAGE1.
        return help.toString().toUpperCase();
    }

    /**
     * Returns the identifier for this page.
     *
     * This identifier MUST be unique across all pages in the wizard.
     * The id will be used to by the wizard to determine the current
     * page being displayed or entered by the user.
     */
    public abstract String getID();

    /**
     * Returns the text that should be displayed in the Instruction window
     * when this page is displayed.
     */
    public abstract String getInstructions();

    /**
     * Returns a label tag for the given name/id.
     */
    protected String getLabelTag(String id, String labelText)
    {
        StringBuffer label = new StringBuffer();
        // The id and label text are inserted as given, so callers pass markup-ready text.
        label.append("<label for=\"").append(id).append("\">");
        label.append(labelText).append("</label>");
        return label.toString();
    }

    /**
     * Returns the text that should be displayed on the Next button
     *
     * The default implementation returns:
     *
     *    the localized "wizard_next" text followed by " &gt;".
     */
    protected String getNextButtonText()
    {
        // As with the back text, &gt; is an entity and shows as ">" on the button.
        return DmhMessageText.getText("wizard_next") + " &gt;";
    }

    /**
     * Returns the requested next page id.
     *
     * The direction can be one of:
     *
     * <ul>
     *   <li> NEXT = next page.
     *   <li> BACK = previous major page, or the previous page when the
     *        current page is a subpage.
     * </ul>
     */
    protected String getNextPageId(String direction)
    {
        String nextPageId;
        // The starting point is the wizard's current page, not necessarily this page. Any
        // direction other than exactly "BACK" or "NEXT" (SAME, or a lower-case "next") leaves the
        // index unchanged, so the current page id is returned. For example, from index 3, NEXT
        // gives 4. BACK from a subpage gives 2. BACK from a major page gives the index of the
        // previous major page.
        int nextPageIdx = getWizard().getPageIndex(getWizard().getCurrentPageId());

        if (direction.equals("BACK"))
        {
            // The subpage test is made on the wizard's current page, not on this instance.
            if (getWizard().getCurrentPage().isSubpage() == false)
            {
                String previousPageId = getWizard().getPreviousMajorPageId(getWizard().getCurrentPageId());
                nextPageIdx =getWizard().getPageIndex(previousPageId);
            }
            else
                nextPageIdx--;
        }
        else if (direction.equals("NEXT"))
        {
            nextPageIdx++;
        }

        // The wizard maps the computed index back to a page id.
        nextPageId = getWizard().getPageId(nextPageIdx);

        return nextPageId;
    }

    /**
     * Returns the height in pixels that the page should be opened.
     * 
     * The default height is 200 pixels.
     */
    public int getPageHeight()
    {

        return pageHeight;

    }

    /**
     * Returns the pageId of the page at the specified pageIndex
     */
    public String getPageId(int pageIndex)
    {
        return getWizard().getPageId(pageIndex);
    }

    /**
     * Returns the pageIndex of the page with the specified pageId
     */
    public int getPageIndex(String pageId)
    {
        return getWizard().getPageIndex(pageId);
    }

    /**
     * Returns the width in pixels that the page should be opened.
     * 
     * The default width is 200 pixels.
     */
    public int getPageWidth()
    {

        return pageWidth;

    }

    /**
     * Returns the value of a property.
     *
     * @param name  name of the property.
     *
     * @return value of the property as held by the wizard.
     */
    public String getProperty(String name)
    {
        return getWizard().getProperty(name);
    }

    /**
     * Returns an array of values for a property.
     *
     * @param name name of the property whose values are wanted.
     *
     * @return an array of values for the property.
     */
    public String[] getPropertyValues(String name)
    {
        return getWizard().getPropertyValues(name);
    }

    /**
     * Returns an int value for the given string property name.
     * 
     * If the property name doesn't exist, the default integer value is returned.
     * 
     * @param name  the name of the property to retrieve
     * @param defaultValue the default int value to return if the property doesn't exist.
     */
    public int getPropertyInt(String name, int defaultValue)
    {
       return getWizard().getPropertyInt(name, defaultValue);
    }

    /**
     * Returns the refresh interval for this page.
     * 
     * a non-zero value causes the HTML of the page to write JavaScript tags to
     * force the page to refresh itself after x number of seconds.
     */
    public int getRefreshInterval()
    {
        return refreshInterval;
    }

    /**
     * Returns the request object currently being processed for this wizard
     * instance.
     */
    public DmhRequest getRequest()
    {
        return getWizard().getRequest();
    }

    /**
     * Returns the name of the button pressed or null if not a "same" button.
     * 
     * If the user clicks on a button of type="same", the property "sameButton" will
     * be set inside the wizard to the name of that button.
     */
    public String getSameButtonPressedName()
    {
        String same = getProperty("sameButton");
        // An empty value is treated the same as an absent one. The render method writes the
        // sameButton field as empty, so submits from ordinary buttons come back as null here.
        if (same==null || same.length()==0)
            same = null;
        
        return same;
    }

    /**
     * Returns the current title of the page.
     */
    public abstract String getTitle();

    /**
     *  Returns the wizard associated with this page.
     */
    public DmhWizard getWizard()
    {
        return wizard;
    }

    /**
     * Indicates if this page display the back button.
     *
     * The default implementation returns false on the first page of the
     * wizard, and true otherwise.
     */
    protected boolean hasBackButton()
    {
        boolean result = true;

        // This compares the wizard's current page id with the first page id. It is not based on
        // this page's getID(), so the result depends on which page the wizard is positioned at.
        if (getWizard().getCurrentPageId().equals(getWizard().getFirstPageId()))
            result = false;

        return result;
    }

    /**
     * Indicates if this page display the cancel button.
     *
     * The default implementation of this method returns true.
     */
    protected boolean hasCancelButton()
    {
        return true; // always display cancel
    }

    /**
     * Indicates whether an error message is set.
     */
    public boolean hasErrorMessage()
    {
        return getWizard().hasErrorMessage();
    }

    /**
     * Indicates if this page display the finish button.
     *
     * The default implementation of this method returns true on the last
     * page of the wizard, and false otherwise.  Subclasses may override this
     * method to display the finish button on other pages.
     */
    protected boolean hasFinishButton()
    {
        boolean result = false;

        // This compares the wizard's current page id with the last page id. Because hasNextButton
        // is its negation, exactly one of Next and Finish is shown unless a subclass overrides one
        // of them.
        if (getWizard().getCurrentPageId().equals(getWizard().getLastPageId()))
            result = true;

        return result;
    }

    /**
     * Indicates if this page display the next button.
     *
     * The default implementation of this method returns true whenever the
     * finish button is not displayed.
     */
    protected boolean hasNextButton()
    {
        // Override this together with hasFinishButton if both buttons should appear on the same
        // page.
        return !hasFinishButton();
    }

    /**
     * Indicates whether a transient message is set.
     */
    public boolean hasTransientMessage()
    {
        return getWizard().hasTransientMessage();
    }

    /**
     * Initialization hook for subclasses.
     *
     * The default implementation does nothing.
     */
    protected void initialize()
    {
        // does nothing
    }

    /**
     * Indicates if the back button is enabled - i.e. can be clicked.
     */
    public boolean isBackEnabled()
    {
        return backEnabled;
    }

    /**
     * Indicates if the cancel button is enabled - i.e. can be clicked.
     */
    public boolean isCancelEnabled()
    {
        return cancelEnabled;
    }
    /**
     * Return whether the wizard is done or not
     */
    public boolean isFinished()
    {
        return getWizard().isFinished();
    }

    /**
     * Indicates if the finish button is enabled - i.e. can be clicked.
     */
    public boolean isFinishEnabled()
    {
        return finishEnabled;
    }

    /**
     * Indicates if the next button is enabled - i.e. can be clicked.
     */
    public boolean isNextEnabled()
    {
        return nextEnabled;
    }


    /**
     * Is this a subpage. Going back from a subpage moves to the previous
     * page instead of the previous major page.
     */
    protected boolean isSubpage()
    {
        return isSubpage;
    }

    /**
     * This method processes the petition from the user.
     * 
     * The default implementation does nothing; subclasses add their own
     * functionality.
     */
    protected void process()
    {
        // does nothing
    }

    /**
     * This method processes any "same" buttons that might have been pressed.
     * 
     * By default it will do nothing.
     */
    protected void processForSame()
    {
        // does nothing
    }

    /**
     * Output the page HTML to the writer
     * 
     * Writes the refresh script (if a refresh interval is set), the page
     * JavaScript, the hidden "sameButton" field and then the page itself
     * via renderPage.
     * 
     * @param out writer to use to display the HTML
     */
    protected final void render(PrintWriter out)
    {
        // Only a positive interval writes the refresh script. setRefreshInterval still disables
        // all four buttons for any non-zero value, so a negative interval leaves a page with no
        // refresh and no usable buttons.
        if (getRefreshInterval() > 0)
        {
            out.println("<SCRIPT language=\"JavaScript\">");
            // setTimeout takes milliseconds, so the interval in seconds is multiplied by 1000. For
            // example, an interval of 5 gives 5000. The timer clicks the hidden refreshButton. Its
            // handler sets sameButton to 'custom1' and direction to SAME, and uses this page's id
            // as both the next and the current page. The request therefore comes back to the same
            // page, where getSameButtonPressedName() returns "custom1".
            out.println("window.setTimeout(\"document.forms[0].refreshButton.click();\","+(1000 * getRefreshInterval())+");");
            out.println("</SCRIPT>");

            // The literal stops right after the URL, with no closing quote. The "'; " that closes
            // it is added where this string is joined into the onClick text below, so the two
            // lines have to change together.
            String same = "document.forms[0].action = '" + toScriptString(getWizard().getCurrentURL());
            out.println("<input type=\"hidden\" name=\"refreshButton\" value=\"Refresh\" onClick=\""+
            		"document.forms[0].sameButton.value='custom1'; " + same + "'; " +
                     "document.forms[0].direction.value='"+"SAME"+"'; "+
                     "document.forms[0].nextpage.value='" + getID() + "'; " +
                     "document.forms[0].currentpage.value='" + getID() + "'; "+
                     "document.forms[0].submit();\">");
        }

        // The page's own script is written before the sameButton field and renderPage. The refresh
        // and same-button handlers write to document.forms[0].sameButton, so that field has to be
        // in the form.
        renderJavaScript(out);
        
        // hidden field that records which "same" button was pressed
        out.println("<input type=\"hidden\" name=\"sameButton\" value=\"\"/>");
    
        renderPage(out);

     }
    
    /**
     * Method to output the back button.
     * 
     * Writes HTML code to the specified output writer.
     * Starts with "<input type=" and ends ">".
     */
    protected void renderBackButton(PrintWriter out)
    {
        String prev = getBackButtonText();
        getBackButtonText();
        String same = "document.forms[0].action = '" + toScriptString(getWizard().getCurrentURL())+"';";
        // if the JS for leaving the page has not been set, then the prefix is blank
        String prefixJS = getLeavingPageJS() == null ? "" :
                          getLeavingPageJS() + "; ";
        
        // if the back button is not enabled, it is rendered disabled
        String disabled = isBackEnabled() ? "" :
                          " disabled";

        // Inside the handler, the leaving-page script runs first, then the action URL and the
        // hidden navigation fields are set, then the form is submitted. nextpage is worked out
        // once, at render time, from the wizard's current position.
        out.println("<input type=\"button\" class=\"button\" name=\"prev\" value=\""+ prev + "\""+disabled+
                    " onClick=\"" + prefixJS + same + 
                    " document.forms[0].direction.value='"+"BACK"+"'; "+
                    "document.forms[0].nextpage.value='" + getNextPageId("BACK") + "'; "+
                    "document.forms[0].currentpage.value='" + getWizard().getCurrentPageId() + "';" +
                    " document.forms[0].submit();" +
                    "\">");
    }

    /**
     * Method to output a button that submits the form.
     * 
     * Writes HTML code to the specified output writer.
     * Starts with "<input type=" and ends ">".
     */
    protected final void renderButton(PrintWriter out, String name, String text, String currentPageId,
                                      String nextPageId, String direction)
    {
       renderButton(out, name, text, currentPageId, nextPageId, direction, null);
    }

    /**
     * Method to output a button that submits the form.
     * 
     * @param out               The output stream to write the button HTML to.
     * @param name              The internal name of the button.
     * @param text              The label for the button.
     * @param currentPageId     The id of the page to be set as the current page when the button is clicked.
     * @param nextPageId        The id of the page to be set as the next page when the button is clicked.
     * @param direction         The direction value when the button is clicked (i.e. NEXT, BACK, etc.).
     * @param onClick           Any additional JavaScript that has to be run when the button is clicked.
     */
    protected final void renderButton(PrintWriter out, String name, String text, String currentPageId,
                                      String nextPageId, String direction, String onClick)
    {
        // Unlike the back and next handlers, this string starts with a space because it follows
        // the caller's script.
        String same = " document.forms[0].action = '" + toScriptString(getWizard().getCurrentURL())+"';";
        
        // A null extra script becomes empty, so no "null" text reaches the handler.
        if (onClick == null)
            onClick = "";
        
        // The extra onClick script runs before the action and navigation fields are set. For a
        // same button it stores the button name in sameButton. The name, text and page ids are
        // written into the HTML as given.
        out.println("<input type=\"button\" class=\"button\" name=\"" + name + "\" value=\""+ text + "\""+
                    " onClick=\"" + onClick + " " + same + 
                    " document.forms[0].direction.value='"+direction+"'; "+
                    "document.forms[0].nextpage.value='" + nextPageId + "'; "+
                    "document.forms[0].currentpage.value='" + currentPageId + "';" +
                    " document.forms[0].submit();" +
                    "\">");
    }

    /**
     * Method to output the bottom row buttons on the page.
     * 
     * Writes HTML code to the specified output writer.
     */
    protected void renderButtons(PrintWriter out)
    {
        /////////////////////////////////////////////////////////////////
        //  BEGIN buttons and navigational controls 
        /////////////////////////////////////////////////////////////////
        
        out.println("<table width=\"100%\" cellpadding=\"3\" cellspacing=\"0\">");
        out.println("<tr>");
        // spacer cell
        out.println("<td nowrap width=\"100%\" class=\"wiz_nav\">&nbsp;</td>");
        
        ////////////////////////////////////////////////////////////////////////////
        // back button 
        ////////////////////////////////////////////////////////////////////////////
        out.print("<td nowrap height=\"20\" width=\"20\" class=\"wiz_nav\">");  // buttons
     
        // Each button cell holds either the button or a non-breaking space, so the row layout
        // stays the same when a button is hidden.
        if (hasBackButton())
           renderBackButton(out);
        else
           out.print("&nbsp;");
     
        out.println("</td>");
     
        ////////////////////////////////////////////////////////////////////////////
        // next button 
        ////////////////////////////////////////////////////////////////////////////
        out.print("<td nowrap height=\"20\" width=\"20\" class=\"wiz_nav\">");  // buttons
     
        if (hasNextButton())
           renderNextButton(out);
        else
           out.print("&nbsp;");
     
        out.println("</td>");
     
        ////////////////////////////////////////////////////////////////////////////
        // finish button 
        ////////////////////////////////////////////////////////////////////////////
        out.print("<td nowrap height=\"20\" width=\"20\" class=\"wiz_nav\">");  // buttons
        
        if (hasFinishButton())
           renderFinishButton(out);
        else
           out.print("&nbsp;");
           
        out.println("</td>");
        
        ////////////////////////////////////////////////////////////////////////////
        // cancel button  
        ////////////////////////////////////////////////////////////////////////////
        out.print("<td nowrap height=\"20\" width=\"20\" class=\"wiz_nav\">");  // buttons
    
        if (hasCancelButton())
           renderCancelButton(out);
        else
           out.print("&nbsp;");
    
        out.println("<td nowrap class=\"wiz_nav\">&nbsp;</td>");
    
        ////////////////////////////////////////////////////////////////////////////
        // the hidden parms
        ////////////////////////////////////////////////////////////////////////////
        out.println("<input type=\"hidden\"   name=\"direction\" value=\""+ getDefaultDirection() + "\">");
        out.println("<input type=\"hidden\"   name=\"currentpage\" value=\""+ getWizard().getCurrentPageId() + "\">");
        out.println("<input type=\"hidden\"   name=\"nextpage\" value=\"\">");
        out.println("<input type=\"hidden\"   name=\"finished\" value=\"0\">");
    
        out.println("</tr>");
        out.println("</table>");
    
        /////////////////////////////////////////////////////////////////
        //  END button and navigational controls 
        /////////////////////////////////////////////////////////////////
    }
    
    /**
     * Method to output the cancel button, which closes the window.
     * 
     * Writes HTML code to the specified output writer.
     * Starts with "<input type=" and ends ">".
     */
    protected void renderCancelButton(PrintWriter out)
    {
        String cancel = DmhMessageText.getText("wizard_cancel");
        // Cancel never submits the form; it only closes the window. refreshParent() is called
        // first only when the wizard reports a database update and is also configured to refresh
        // the parent on cancel.
        String onClick = " onClick=\"self.close();\"";
        
        // if any db update operations took place, the parent gets refreshed
        if (getWizard().isDatabaseUpdated() && getWizard().isRefreshParentWhenCancelled())
            onClick = " onClick=\"refreshParent(); self.close();\"";
        
        // if the cancel button is not enabled, it is rendered disabled
        String disabled = isCancelEnabled() ? "" :
                          " disabled ";
        
        out.println("<input type=\"button\" class=\"button\" name=\"cancel\"  value=\""+ cancel + "\""+disabled+onClick+">");
    }

    /**
     * Method to output the finish button, together with the script that
     * prevents it from being submitted twice.
     * 
     * Writes HTML code to the specified output writer.
     */
    protected void renderFinishButton(PrintWriter out)
    {
        String finish = getFinishButtonText();
        String same = " document.forms[0].action = '" + toScriptString(getWizard().getCurrentURL())+"';"; 
        // if the JS for leaving the page has not been set, then the prefix is blank
        String prefixJS = getLeavingPageJS() == null ? "" :
                          getLeavingPageJS() + "; ";
        
        // if the finish button is not enabled, it is rendered disabled
        String disabled = isFinishEnabled() ? "" :
                          " disabled";
        
        // This block is written each time the Finish button is rendered. finishClicked starts
        // false. The first click reads false and sets it true, so the handler continues. Every
        // later click reads true and returns false, which cancels the repeated submit.
        out.println("<SCRIPT language=\"JavaScript\">");
        out.println(" var finishClicked = false;");
        out.println(" function isFinishAlreadyClicked() {");
        out.println("   var value = finishClicked;");
        out.println("   finishClicked = true;");
        out.println("   return value;");
        out.println(" }");
        out.println("</SCRIPT>");

        // Finish is a submit input, so the form submits after the handler without calling
        // submit(). finished is set to '1' only on this path. The render method leaves it at "0"
        // for every other button.
        out.println("<input type=\"submit\" class=\"button\" name=\"finish\" value=\""+ finish + "\""+disabled+
                    " onClick=\"if (isFinishAlreadyClicked()) return false;" + prefixJS + same + 
                    " document.forms[0].direction.value='"+"NEXT"+"'; "+
                    "document.forms[0].nextpage.value='" + getNextPageId("NEXT") + "'; "+
                    "document.forms[0].currentpage.value='" + getWizard().getCurrentPageId() + "';" +
                    " document.forms[0].finished.value='1';"+
                    "\">");

    }

    /**
     * Override to output any required JavaScript for the page.
     * <p>
     * 
     * The default implementation does nothing.
     */
    protected void renderJavaScript(PrintWriter out)
    {
        // does nothing
    }

    /**
     * Method to output the next button.
     * 
     * Writes HTML code to the specified output writer.
     * Starts with "<input type=" and ends ">".
     */
    protected void renderNextButton(PrintWriter out)
    {
        String next = getNextButtonText();
        String same = "document.forms[0].action = '" + toScriptString(getWizard().getCurrentURL())+"';"; 
        // if the JS for leaving the page has not been set, then the prefix is blank
        String prefixJS = getLeavingPageJS() == null ? "" :
                          getLeavingPageJS() + "; ";
        
        // if the next button is not enabled, it is rendered disabled
        String disabled = isNextEnabled() ? "" :
                          " disabled";
        
        // Next is also a submit input, so the handler only sets the hidden fields and the browser
        // does the submit. The back and same buttons are plain buttons and have to call submit()
        // themselves.
        out.println("<input type=\"submit\" class=\"button\" name=\"next\" value=\""+ next + "\""+disabled+
                    " onClick=\"" + prefixJS + same + " document.forms[0].direction.value='"+"NEXT"+"'; "+
                    "document.forms[0].nextpage.value='" + getNextPageId("NEXT") + "'; "+
                    "document.forms[0].currentpage.value='" + getWizard().getCurrentPageId() + "';" +
                    "\">");
    }

    /**
     * Method that is expected to implemented by the subclasses to provide the
     * main page display functionality including the input field used to process
     * user input from the response outputted by by this page.
     * 
     * Writes HTML code to the specified output writer.
     * 
     * The default implementation does nothing.
     */
    protected void renderPage(PrintWriter out)
    {
        // does nothing
    }

    /**
     * Output a "same" button with appropriate handling of JavaScript
     * <p>
     * 
     * @param out The PrintWriter output stream
     * @param name The name of the button
     * @param text The label for the button
     */
    protected void renderSameButton(PrintWriter out, String name, String text)
    {
        // provide a convenience method to call the standard render button with the provided name and text
        String js = 
          new StringBuffer("document.forms[0].sameButton.value='").append(name).append("';").toString();
        // Both the current and the next page are this page, and the direction is SAME. The submit
        // therefore returns here, with sameButton holding this button's name.
        renderButton(out, name, text, this.getID(), this.getID(), 
                     "SAME", js);
    }

    /**
     * Sets whether the back button is enable or disabled.
     * 
     * @param enabled   true if the button is enabled, false if disabled
     */
    public void setBackEnabled(boolean enabled)
    {
        backEnabled = enabled;
    }

    /**
     * Sets whether the cancel button is enable or disabled.
     * 
     * @param enabled   true if the button is enabled, false if disabled
     */
    public void setCancelEnabled(boolean enabled)
    {
        cancelEnabled = enabled;
    }

    /**
     * Sets the error message in the wizard.
     */
    public void setErrorMessage(WsaaMessage message)
    {
        getWizard().setErrorMessage(message);
    }

    /**
     * Sets whether the finish button is enable or disabled.
     * 
     * @param enabled   true if the button is enabled, false if disabled
     */
    public void setFinishEnabled(boolean enabled)
    {
        finishEnabled = enabled;
    }

    /**
     * Sets whether the next button is enable or disabled.
     * 
     * @param enabled   true if the button is enabled, false if disabled
     */
    public void setNextEnabled(boolean enabled)
    {
        nextEnabled = enabled;
    }

    /**
     * Sets the height in pixels of the page being opened.
     */
    public void setPageHeight(int height)
    {
        pageHeight = height;
    }
    
    /**
     * Sets the height and width in pixels of the page being opened.
     */
    public void setPageSize(int width, int height)
    {
        // Width is applied first, then height. Each one simply replaces the stored value.
        setPageWidth(width);
        setPageHeight(height);
    }
    
    /**
     * Sets the width in pixels of the page being opened.
     */
    public void setPageWidth(int width)
    {
        pageWidth = width;
    }

    /**
     * Sets the value of the property with the given name.
     *
     * @param  name  name of the property.
     * @param  value new value of the property.
     */
    public void setProperty(String name, int value)
    {
        getWizard().setProperty(name, value);
    }


    /**
     * Sets the value of the property with the given name.
     *
     * @param  name  name of the property.
     * @param  value new value of the property.
     */
    public void setProperty(String name, String value)
    {
        getWizard().setProperty(name, value);
    }


    /**
     * Sets the value of the property with the given name
     * if it currently does not have a value.
     *
     * @param  name  name of the property.
     * @param  value new value of the property.
     */
    public void setPropertyIfNotSet(String name, int value)
    {
        // Only an empty string counts as not set. Any existing value, even whitespace, is kept.
        if (getWizard().getProperty(name).equals(""))
            getWizard().setProperty(name,value);
    }


    /**
     * Sets the value of the property with the given name
     * if it currently does not have a value.
     *
     * @param  name  name of the property.
     * @param  value new value of the property.
     */
    public void setPropertyIfNotSet(String name, String value)
    {
        // Same rule as the int form. Only an empty current value is replaced.
        if (getWizard().getProperty(name).equals(""))
            getWizard().setProperty(name,value);
    }


    /**
     * Sets an automatic refresh interval for the page.
     * 
     * A non-zero value will result in javascript being written for the page to
     * automatically force a refresh after the specified number of seconds.
     * When a page refresh interval is set, the next, back, cancel and finish
     * buttons are disabled.
     */
    public void setRefreshInterval(int refreshInterval)
    {
        this.refreshInterval = refreshInterval;
        
        // Any non-zero interval, including a negative one, disables all four buttons. Setting 0
        // enables all four again. Either way this overwrites earlier calls to the individual
        // setXxxEnabled methods, so call those after this one to override.
        setNextEnabled(refreshInterval == 0);
        setBackEnabled(refreshInterval == 0);
        setCancelEnabled(refreshInterval == 0);
        setFinishEnabled(refreshInterval == 0);
    }

    /**
     * Sets whether this page is a sub page or not
     */
    public void setSubpage(boolean value)
    {
        isSubpage = value;
    }

    /**
     * Sets the transient message in the wizard.
     */
    public void setTransientMessage(WsaaMessage message)
    {
        getWizard().setTransientMessage(message);
    }

    /**
     * Validates the request for content errors
     */
    public void validate()
    {
    }

	/**
	 * Prepares the page for processing.
	 * 
	 * The default implementation does nothing.
	 */
	public void preprocess()
	{
	}

    /**
     * Returns the value as the content of a single-quoted JavaScript string
     * that can be placed inside a double-quoted HTML attribute.
     */
    private static String toScriptString(String value)
    {
        // A null value becomes the four characters "null" here rather than throwing, so the URL
        // written into the script is never empty because of a null. The buffer size is only a
        // starting capacity; escaped characters make the result longer.
        String text = String.valueOf(value);
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                || c == '&' || c == '\u2028' || c == '\u2029')
                result.append(String.format("\\u%04x", Integer.valueOf(c)));
            else
                result.append(c);
        }
        return result.toString();
    }

    /**
     * Indicates the JavaScript that should be called when leaving the page
     */
    public String getLeavingPageJS()
    {
        return leavingPageJS;
    }

    /**
     * Sets the JavaScript that should be called when leaving the page
     */
    public void setLeavingPageJS(String newLeavingPageJS)
    {
        leavingPageJS = newLeavingPageJS;
    }
}
