package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.model.DmhScanningOptions;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.scanning.ScanningMgr;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.wizard.so.DmhCOBOLOptions;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;
import java.util.Set;

/**
 * This class represents a HTML form that summarizes an Inventory request
 * and queues it.
 * @see DmhWizard
 * @see DmhWizardPage
 */
class DmhQueuePage extends DmhInventoryWizardPage {
    static final String copyright = "Licensed Material - Property of Example Corp.\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

    public static final String ID = "queue";


    /**
     * Constructs a DmhQueuePage.
     */
    DmhQueuePage(DmhWizard wizard) {
        super(wizard);
        setPageSize(800,650);
    }

    /**
     * Returns the properties that will be saved in the wizard's state file.
     *
     * @param props
     *        [IN] - Set<String>: property names
     */
    public void addPropertyNames(Set props) {
        props.add("another");
    }

    /**
     * Returns the ID of this page.
     */
    public String getID() {
        return ID;
    }

    /**
     * Returns the next page to be displayed in the wizard.
     *
     * @param direction
     *        [IN] - String: page direction
     * @return String: next page
     */
    protected String getNextPageId(String direction) {
        String result = super.getNextPageId(direction);
        // "another" is 1 only when the user pressed the "more" button rendered below.
        if (direction.equals("NEXT")) {
            int another = getPropertyInt("another", 0);
            // The wizard restarts at the first page it contains from site, cnrtype and cnr, in
            // that order. If none exist, the result from super is kept.
            if (another==1) {
                // Inventory the next object type
                DmhWizardPage page = getInventoryWizard().getPage("site");
                if (page==null) page = getInventoryWizard().getPage("cnrtype");
                if (page==null) page = getInventoryWizard().getPage("cnr");
                if (page!=null)
                    result = page.getID();
            }
        }
        else
        if (direction.equals("BACK"))
            result = getInventoryWizard().getPreviousMajorPageId(getID());
        return result;
    }


    /**
     * Processes the user input from this page.
     */
    protected void process() {
        // Initialize
        int parentId = 0;
        int resmgr = getPropertyInt("resmgr", 0);
        int containerId = 0;

        // If the user selected a CM project, we don't automatically save a container.
        if (!getResourceManagerType(resmgr).equals("CM")) {
            // Save the container
            int fieldCount = getPropertyInt("fieldCount", 0);
            // Each field creates or reuses one container, nested under the previous one. fld1=A
            // and fld2=B make B a child of A, and containerId ends as B. If fieldCount is 0,
            // containerId stays 0.
            for (int i=1; i<=fieldCount; i++) {
                String fld     = getProperty("fld"+i);
                String cnrType = getProperty("tfld"+i);
                containerId = DmhMetaComponentLibrary.getContainerId(getInventoryWizard().getSite().getKey().getId1(), fld, cnrType);
                // -1 means no container exists yet for this site, name and type.
                if (containerId == -1)
                    containerId = DmhMetaComponentLibrary.create(getInventoryWizard().getSite().getKey().getId1(), fld, cnrType, resmgr, parentId);
                parentId = containerId;
            }
        }

        // Assign concatenation sets to containers (if required)
        DmhChooseConcatSetPage concatSet = (DmhChooseConcatSetPage)getInventoryWizard().getPage("concat");
        // Runs after the container loop, so the containers from this request exist.
        if (concatSet != null)  concatSet.assignConcatenationSets();

        // Create an application (if required)
        int applId = 0;
        DmhApplicationPage application = (DmhApplicationPage)getInventoryWizard().getPage("app");
        // Without an application page, a fresh one is built, so createApplication is always
        // called. An applId of 0 is not recorded.
        if (application == null) application = new DmhApplicationPage(getInventoryWizard());
        if (application != null) {
            applId = application.createApplication();
            if (applId!=0)
                setProperty("applId", String.valueOf(applId));
        }

        // Save the component for the next page
        if (getResourceManagerType(resmgr).equals("CM")) {
            // For CM, the key is the application ID, which is 0 if none was created.
            setProperty("key", String.valueOf(applId));
            setProperty("cmpntType", String.valueOf(DmhComponentType.ID_APPLICATION));
        }
        else {
            setProperty("key", String.valueOf(containerId));
            setProperty("cmpntType", String.valueOf(DmhComponentType.ID_LIBRARY));
        }
        // Builds "type.key" from the values just set. Type 23 with key 57 gives "23.57".
        String currKey = getPropertyInt("cmpntType", 0)+"."+getPropertyInt("key", 0);
        setProperty("prevKey", currKey);

        // Save the COBOL scanning options
        DmhCOBOLOptions cobol = (DmhCOBOLOptions)getInventoryWizard().getPage("coboloptions");
        if (cobol != null) {
            // initialize must run before the options are read and saved.
            cobol.initialize();
            DmhScanningOptionsWizard scanningWizard = cobol.getScanningOptionsWizard();
            scanningWizard.getScanningOptions(""); // Get the options associated with the property
            scanningWizard.saveSettings();
        }

        // Queue the request
        queueRequest(containerId, applId);

        // Set the database updated flag in the wizard
        getInventoryWizard().setDatabaseUpdated(true);
        setTransientMessage(MsgMgr.dmh5114i());
    }

    /**
     * Queues a scanning request for the given container and application,
     * using the filters chosen on the container page.
     */
    protected void queueRequest(int containerId, int applId) {
        // The cnr page must exist; a missing page would fail on the first call below.
        DmhContainerPage libPage = (DmhContainerPage)getInventoryWizard().getPage("cnr");
        String fileFilter = libPage.getMemberFilter();
        String siteName = getInventoryWizard().getSite().getName();
        String resourceManagerTypeName = getResourceManagerType(getPropertyInt("resmgr", 0));
        String timestamp = libPage.getTimestampFilter();
        boolean scanDirs = libPage.isScanDirs();
        // For CM, containerId is 0.
        ScanningMgr.queueRequest(containerId, applId, fileFilter, siteName, resourceManagerTypeName, timestamp, scanDirs);
    }


    /**
     * Renders this page as HTML.
     *
     * @param out
     *        [IN] - PrintWriter: Output stream
     */
    protected void renderPage(PrintWriter out) {
        // Initialize
        setProperty("another", "0");

        // A two-column item/value table. Each row is added first, then its cells are set with
        // 1-based indexes.
        DmhResultSetArray rsa = new DmhResultSetArray();
        rsa.addColumn(DmhMessageText.getText("inventoryBean_queue_heading_item"));
        rsa.addColumn(DmhMessageText.getText("inventoryBean_queue_heading_value"));
        rsa.addRow();
        rsa.setString(1, DmhMessageText.getText("inventoryBean_queue_site"));
        rsa.setString(2, getInventoryWizard().getSite().getName());

        // Get the label associated with the selected resource manager type
        DmhContainerTypePage libTypePage = new DmhContainerTypePage(getInventoryWizard());
        String resmgrName = libTypePage.getResourceManagerName();

        // Get the containers associated with the selected resource manager type
        DmhContainerPage libPage = (DmhContainerPage)getInventoryWizard().getPage("cnr");
        rsa.addRow();
        rsa.setString(1,resmgrName);
        rsa.setString(2,libPage.getContainersString());

        String TS = libPage.getTimestampFilter();

        // Determine the contents of the header filter field
        String MF = libPage.getMemberFilter();

        // If the member filter was specified, show it on the tables
        if (MF != null && MF.length()>0) {
            rsa.addRow();
            rsa.setString(1, DmhMessageText.getText("inventoryBean_queue_member_filter"));
            rsa.setString(2, MF);
        }
        else
        if (libPage.allowMemberFilter()) {
            rsa.addRow();
            rsa.setString(1,DmhMessageText.getText("inventoryBean_queue_member_filter"));
            rsa.setString(2, "*");
        }

        // If the timestamp filter was specified, show it on the table
        if (TS != null && TS.length()>0) {
            rsa.addRow();
            rsa.setString(1, DmhMessageText.getText("inventoryBean_queue_timestamp_filter"));
            rsa.setString(2, TS);
        }

        // Add the "Scan Directories" property where a directory choice is allowed
        if (libPage.allowDirectoryChoice()) {
            rsa.addRow();
            rsa.setString(1, DmhMessageText.getText("inventoryBean_scan_directories"));
            rsa.setString(2, String.valueOf(libPage.isScanDirs()));
        }

        // If an application was created, show it on the table
        DmhApplicationPage applPage = (DmhApplicationPage)getInventoryWizard().getPage("app");
        String applName = applPage==null ? null : applPage.getApplicationString();
        if (applName != null && applName.length()>0) {
            rsa.addRow();
            rsa.setString(1, DmhComponentType.APPLICATION.getDescription(getRequest()));
            rsa.setString(2, applName);
        }

        // If COBOL scanning options were specified, show them on the table
        DmhCOBOLOptions cobol = (DmhCOBOLOptions)getInventoryWizard().getPage("coboloptions");
        if (cobol != null) {
            DmhScanningOptionsWizard scanningWizard = cobol.getScanningOptionsWizard();
            DmhScanningOptions so = scanningWizard.getScanningOptions("");
            if (so != null) {
                String[] options = so.toConfiguredAllHTML(true);
                // Only an exact label/value pair of two non-null strings produces a row.
                if (options!=null && options.length==2 && options[0]!=null && options[1]!=null) {
                    rsa.addRow();
                    rsa.setString(1, options[0]);
                    rsa.setString(2, options[1]);
                }
            }
        }


        // If concatenation sets were specified, show them on the table
        DmhChooseConcatSetPage concat = (DmhChooseConcatSetPage)getInventoryWizard().getPage("concat");
        String concats = concat==null ? null : concat.getConcatenationSetsAsHTML();
        if (concats != null && concats.length()>0) {
            rsa.addRow();
            rsa.setString(1, DmhMessageText.getText("inventoryBean_queue_concat_sets"));
            rsa.setString(2, concats);
        }

        // Render the table
        DmhViewGenericTable table = new DmhViewGenericTable(getRequest(), rsa);
        table.setCountInHeading(false);
        table.setShowTopBorder(true);
        // Value lists such as containers can be long, so the value column wraps.
        table.setColumnWrapped(2, true);
        table.setHeading(1, DmhMessageText.getText("inventoryBean_queue_heading_item"));
        table.setHeading(2, DmhMessageText.getText("inventoryBean_queue_heading_value"));
        table.render(out);

        // Choose instructions based on the wizard type (Inventory, or requeue)
        String instructions = null;
        if (getInventoryWizard().getWizardType().equals("requeue"))
            instructions = DmhMessageText.getText("inventoryBean_queue_instructions_requeue");
        else
            instructions = DmhMessageText.getText("inventoryBean_queue_instructions");

        // Render the closing instructions
        out.print("<label class=\"wiz_input_text\">");

        out.print(instructions);
        out.println("</label>");

        // Render the buttons
        if (!getInventoryWizard().getWizardType().equals("requeue")) {
            out.print("<p class=\"wiz_input_text\">");

            String more = DmhMessageText.getText("inventoryBean_queue_more");
            // The click sets the hidden field to 1 before submitting. Its default of 0 leaves
            // getNextPageId on the normal path.
            String onClick = "document.forms[0].another.value = '1';";
            out.println("<div align=right>");
            out.println("<input type=\"hidden\" name=\"another\" value=\"0\">");
            renderButton(out, "anotherButton", more, getCurrentPageId(), getInventoryWizard().getFirstPageId(), "NEXT", onClick);
            out.println("</div>");

        }
    }
}
