/*
 * Renders the last page of the scanning options wizard as an HTML table that shows the affected
 * components and the COBOL and PL/I scanner settings built from the wizard's current properties,
 * and writes those settings when the wizard finishes. Which language rows appear depends on the
 * 'lang' property: an empty value shows both, "COB" or "PLI" shows just that one. All data comes
 * from getScanningOptionsWizard(), so this page holds no state of its own.
 */
package com.ibm.dmh.uiview.wizard.so;

import com.ibm.dmh.model.DmhScanningOptions;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;

/**
 *  This class implements the Summary wizard page.
 */
public class DmhSummary
       extends DmhScanningOptionsWizardPage
{
    static final String copyright =
        "Licensed Material - Property of IBM" + "\n" +
        "5655-D92" + "\n" +
        "(C) Copyright IBM Corp. 2000, 2001" + "\n" +
        "The source code for this program is not published or otherwise" + "\n" +
        "divested of its trade secrets, irrespective of what has been" + "\n" +
        "deposited with the U.S. Copyright Office.";

    /**
     * The wizard looks this page up by this ID to disable Finish when the summary is its only
     * page.
     */
    public static final String ID = "scanningoptionssummary";

    // constructor
    public DmhSummary(DmhWizard wizard) {
        super(wizard);
        setPageSize(750, 600);
    }

    public String getID() {
        return ID;
    }

    /** 
     * Method which the wizard overrides to specify the page
     * instruction.  The page instruction is the descriptive message displayed near
     * the top of the page which helps users understand what type of 
     * data pages are displaying.
     *
     * @return  String    text to be placed into HTML instruction tag.
     */
    public String getInstructions()
    {
        return DmhMessageText.getText("scanningOptions_instructions_summary");
    } // end getInstructions()

    // render
    protected void renderPage(PrintWriter out) {

        getPropertyInt("cmpntType", 0);
        // An empty language turns off language filtering, so a multi-component list shows every
        // component.
        String items = getScanningOptionsWizard().getComponentLinkOrList("");
        String lang = getProperty("lang");
        
        String assetType = getScanningOptionsWizard().getTextForAssetType();
        // The same 'lang' value drives the filter here: "COB" drops the PL/I settings, "PLI" drops
        // the COBOL ones, and "" keeps both.
        DmhScanningOptions so = getScanningOptionsWizard().getScanningOptions(lang);

        String defaultScanner = DmhMessageText.getText("scanningOptions_scanner_100");

        out.println("<TABLE cellpadding=\"5\" cellspacing=\"0\" border=\"1\">");

        out.println("<TR>");
        out.print("<TD nowrap>");
        out.print(DmhMessageText.getText("scanningOptions_summary_affected", assetType));
        out.println("</TD>");
        out.print("<TD>");
        out.print(items);
        out.println("</TD>");
        out.println("</TR>");

        String[] options = null;

        // If no components were resolved, only the affected-assets row is printed.
        if ((lang.equals("") || lang.equals("COB")) && getScanningOptionsWizard().getComponents().size() > 0) {
            out.println("<TR>");
            out.print("<TD nowrap>");
            out.print(DmhMessageText.getText("scanningOptions_summary_cobol_options"));
            out.println("</TD>");
            out.print("<TD>");

            options = so.toConfiguredCobolHTML();

            // A null result means nothing is configured, so the default scanner text is shown;
            // otherwise element 1 holds the HTML to display.
            out.print((options != null) ? options[1] : defaultScanner);
            out.println("</TD>");
            out.println("</TR>");
        }

        if ((lang.equals("") || lang.equals("PLI")) && getScanningOptionsWizard().getComponents().size() > 0) {


            options = so.toConfiguredPliHTML();

            out.println("<TR>");
            out.print("<TD nowrap>");
            out.print(DmhMessageText.getText("scanningOptions_summary_pli_options"));
            out.println("</TD>");
            out.print("<TD>");
            out.print((options != null) ? options[1] : defaultScanner);
            out.println("</TD>");
            out.println("</TR>");
        }

        out.println("</TABLE>");

    } // end renderPage()

    // process
    protected void process() {

        super.process();

        // Settings are saved only on finish; saveSettings then stores one options set for each
        // resolved component.
        if (isFinished()) {
            getScanningOptionsWizard().saveSettings();
        }

    } // end process()

} // end class DmhSummary
