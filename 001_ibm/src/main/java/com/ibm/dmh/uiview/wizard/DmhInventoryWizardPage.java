package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.util.DmhMessageText;

/**
 * Base class that extends DmhWizard page with useful features for the Inventory Wizard Bean.
 */

abstract class DmhInventoryWizardPage extends DmhWizardPage {
    static final String copyright =
        "Licensed Material - Property of Acme\n"
            + "5655-D92\n"
            + "(C) Copyright Acme Inc. 2000, 2001\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n"
            + "deposited with the U.S. Copyright Office.";

    /**
     * Constructs a page of the given wizard.
     *
     * @param wizard a reference to the parent wizard
     */
    public DmhInventoryWizardPage(DmhWizard wizard) {
        super(wizard);
    }

    /**
     * Implementation of abstract method on DmhWizardPage. Returns the page instructions based
     * on the current page id.
     *
     * @return page instructions
     */
    public String getInstructions() {
        // For example, page id "cnr" reads the message key "inventoryBean_subtitle_cnr".
        return DmhMessageText.getText("inventoryBean_subtitle_" + getWizard()
            .getCurrentPageId());
    }

    /**
     * Returns a reference to the parent wizard as the more specific Inventory Wizard Bean type.
     *
     * @return the parent wizard bean.
     */
    public DmhInventoryWizard getInventoryWizard() {
        // Valid because these pages are only added to DmhInventoryWizard.
        return (DmhInventoryWizard) super.getWizard();
    }

    /**
     * Gets resource manager name from database.
     */
    String getResourceManagerName(int resmgr) {

        // The id is bound as a query parameter rather than concatenated into the SQL.
        String sql = "SELECT resource_name"
            + " FROM $(SCHEMA).dmh_resource_mngr" + " WHERE resource_mngr_id = ?";
        String result = DmhDatabase.executeReusableQueryForSingleString(sql,
            new Object[] { new Integer(resmgr) }, "");
        // The query result must not be null here. trim() removes leading and trailing blanks.
        result = result.trim();
        return result;
	}

	/**
	 * Returns a resource manager type description given the
	 * primary key of the resource manager.
	 * @param resmgrId the primary key of the resource manager
	 * @return a resource manager type description
	 */
	protected String getResourceManagerType(int resmgrId) {
		return DmhMetaComponentLibrary.getResourceManagerType(resmgrId);
	}

    /**
     * Implementation of abstract method on DmhWizardPage. Returns the title of the wizard page
     * based on the current page id.
     *
     * @return the title of the wizard page
     */
    public String getTitle() {
        return DmhMessageText.getText("inventoryBean_title_" + getWizard().getCurrentPageId());
    }
}
