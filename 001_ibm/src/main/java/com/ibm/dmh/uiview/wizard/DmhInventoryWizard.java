package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentApplication;
import com.ibm.dmh.model.DmhComponentConcatenationSet;
import com.ibm.dmh.model.DmhComponentLibrary;
import com.ibm.dmh.model.DmhComponentSite;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.uiview.wizard.so.DmhCOBOLOptions;
import com.ibm.dmh.uiview.wizard.so.DmhOtherOptions;
import com.ibm.dmh.uiview.wizard.so.DmhPLIOptions;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizard;
import com.ibm.dmh.uiview.wizard.so.DmhScanningOptionsWizardPage;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.util.Set;

/**
 * 
 * The Inventory Wizard Bean lets the user add components to the repository.
 */

public class DmhInventoryWizard extends DmhWizard {
    static final String copyright =
        "Licensed Material - Property of Acme\n"
            + "5655-D92\n"
            + "(C) Copyright Acme Inc. 2000, 2001\n"
            + "The source code for this program is not published or otherwise\n"
            + "divested of its trade secrets, irrespective of what has been\n"
            + "deposited with the U.S. Copyright Office.";

    /** Wizard type that selects the default concatenation set of a component. */
    public static final String TYPE_DEFAULT_CONCAT = "defaultConcat";
    /** Wizard type that creates a new inventory queue. */
    public static final String TYPE_INVENTORY = "inventory";
    /** Wizard type that creates a new concatenation set. */
    public static final String TYPE_NEW_CONCAT = "newConcat";
    /** Wizard type that requeues an existing component. */
    public static final String TYPE_REQUEUE = "requeue";
    /** Wizard type that lets the user start or edit the inventory queue. */
    public static final String TYPE_START_QUEUE = "start";
    /** Wizard type that updates a concatenation set. */
    public static final String TYPE_UPDATE_CONCAT = "updateConcat";
	/** Wizard type that creates a new site. */
	public static final String TYPE_NEW_SITE = "newSite";
	/** Wizard type that updates a site. */
	public static final String TYPE_UPDATE_SITE = "updateSite";

    // Number of MVS resource managers, cached on first access.
    int resourceManagerCount = -1;
    /**
     * Filled lazily by getSite() and never cleared, so the first site resolved stays for the life
     * of this wizard.
     */
    private DmhComponentSite site = null;

    static {
        // Each wizard type is registered at class load under the same string as its TYPE_
        // constant, because that string is what the URLs carry in wizardType. A new type needs
        // both a constant and a registration here.
        registerType("defaultConcat", DmhInventoryWizard.class);
        registerType("inventory", DmhInventoryWizard.class);
        registerType("requeue", DmhInventoryWizard.class);
        registerType("newConcat", DmhInventoryWizard.class);
        registerType("updateConcat", DmhInventoryWizard.class);
        registerType("start", DmhInventoryWizard.class);
        registerType("newSite", DmhInventoryWizard.class);
        registerType("updateSite", DmhInventoryWizard.class);
    }

    /**
     * Returns a link that starts this wizard and creates a new concatenation set.
     * @param linkText text that will appear for the link anchor
     * @param targetWindow the name of the target window
     * @return an HTML hyperlink
     */
    public static String getCreateConcatLink(String linkText, String targetWindow) {
        return getLink(TYPE_NEW_CONCAT, linkText, targetWindow);
    }

    /**
     * Returns the servlet URL that executes this wizard to create a concatenation set.
     *
     * @return the servlet URL that executes this wizard
     */
    public static String getCreateConcatURL() {
        // Needs a current request, because the relative servlet URL is rendered through that
        // request's URL bean.
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        String linkData = "DmhPageServlet?pagetype=DmhWizard";
        linkData += "&wizardType=" + TYPE_NEW_CONCAT + "&dialog=1&jump=1";
        linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
        return linkData;
    }

    /**
     * Gets a link that starts this wizard in a window to select the default
	 * concatenation set of a component.
     *
     * @param cmpnt the component for which concatenation component specifications are required
     * @param linkText text that will appear for the link anchor
     * @param targetWindow the name of the target window
     * @return an HTML hyperlink
     */
    public static String getDefaultConcatLink(DmhComponent cmpnt, String linkText, String targetWindow) {
        String linkData = getDefaultConcatURL(cmpnt.getType().getId(), cmpnt.getKey().getId1());
        return getLinkFromURL(linkData, linkText, targetWindow);
    }

    /**
     * Returns the servlet URL that executes this wizard to select the default
     * concatenation set of a component.
     *
     * @param cmpntType the type of component for which a concatenation specification is required
     * @param key the primary key of the component for which a concatenation specification is required
     * @return the servlet URL that executes this wizard
     */
    public static String getDefaultConcatURL(int cmpntType, int key) {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        String linkData = "DmhPageServlet?pagetype=DmhWizard";
        // For example, type 23 with key 42 gives
        // "...&wizardType=defaultConcat&dialog=1&jump=1&key=42&cmpntType=23".
        linkData += "&wizardType=" + TYPE_DEFAULT_CONCAT + "&dialog=1&jump=1&key=" + key + "&cmpntType=" + cmpntType;
        linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
        return linkData;
    }

    /**
     * Returns a link that starts this wizard and creates a new inventory queue.
     * @param linkText text that will appear for the link anchor
     * @param targetWindow the name of the target window
     * @return an HTML hyperlink
     */
    public static String getInventoryLink(String linkText, String targetWindow) {
        return getLink(TYPE_INVENTORY, linkText, targetWindow);
    }

    /**
     * Returns the servlet URL that executes this wizard to create an inventory queue.
     *
     * @return the servlet URL that executes this wizard
     */
    public static String getInventoryURL() {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        String linkData = "DmhPageServlet?pagetype=DmhWizard";
        linkData += "&wizardType=" + TYPE_INVENTORY + "&dialog=1&jump=1";
        linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
        return linkData;
    }

    /**
     * Gets a link that starts this wizard in a window to requeue an existing
	 * repository object. The URL is passed to getLinkFromURL().
     *
     * @param cmpnt the component to requeue
     * @param linkText text that will appear for the link anchor
     * @param targetWindow the name of the target window
     * @return an HTML hyperlink that is the servlet URL that executes this
     * wizard
     */
    public static String getRequeueLink(DmhComponent cmpnt, String linkText, String targetWindow) {
        String linkData = getRequeueURL(cmpnt);
        return getLinkFromURL(linkData, linkText, targetWindow);
    }

	/**
	 * Gets the servlet URL that starts this wizard to update an existing
	 * site.
	 * @param site the site to be updated
	 * @return the servlet URL that executes this wizard
	 */
	public static String getUpdateSiteURL(DmhComponentSite site) {
		String linkData;
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		linkData = "DmhPageServlet?pagetype=DmhWizard" + "&wizardType=" + TYPE_UPDATE_SITE + "&dialog=1&jump=1";
		// Appends the string form of the key object itself, whereas the requeue URL uses
		// getKey().getId1().
		linkData += "&site=" + site.getKey();
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
		return linkData;
	}

	/**
	 * Gets the servlet URL that starts this wizard to create a new site.
	 * @return the servlet URL that executes this wizard
	 */
	public static String getNewSiteURL() {
		String linkData;
		DmhRequest dmhRequest = DmhRequest.currentRequest();

		// The newSite=1 flag is passed along with the newSite wizard type.
		linkData = "DmhPageServlet?pagetype=DmhWizard" + "&wizardType=" + TYPE_NEW_SITE + "&dialog=1&jump=1&newSite=1";
		linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
		return linkData;
	}

	/**
	 * Gets a link that starts this wizard in a window to create a new site.
	 * 
	 * @param linkText
	 *            the text that should appear for the link anchor
	 * @return the HTML hyperlink containing the URL
	 */
	public static String getNewSiteLink(String linkText) {
		String linkData;

		linkData = DmhInventoryWizard.getLinkFromURL(DmhInventoryWizard.getNewSiteURL(), linkText, TYPE_NEW_SITE);
		return linkData;
	}

	/**
	 * Gets a link that starts this wizard in a window to edit a site.
	 * 
	 * @param site
	 *            the site to edit
	 * @param linkText
	 *            the text that should appear for the link anchor
	 * @param targetWindow
	 *            the name of the target window
	 * @return the HTML hyperlink containing the URL
	 */
	public static String getUpdateSiteLink(DmhComponentSite site, String linkText, String targetWindow) {
		String linkData;

		linkData = getLinkFromURL(getUpdateSiteURL(site), linkText, targetWindow);
		return linkData;
	}

    /**
     * Gets the servlet URL that starts this wizard to requeue an existing object.
     *
     * @param component the component to requeue
     * @return the servlet URL that executes this wizard
     */
    public static String getRequeueURL(DmhComponent component) {
        DmhRequest dmhRequest = DmhRequest.currentRequest();

        // The field and field count parameters direct the wizard to the
        // correct page.
        DmhURL parms = new DmhURL();
        // Type 26 is an application component.
        if (component.getType().getId() == DmhComponentType.ID_APPLICATION) {
            // The cast relies on type id 26 being a DmhComponentApplication.
            DmhComponentApplication app = (DmhComponentApplication) component;

            // Other applications get no items here, so only rqtype is added for them.
            if (app.isChangeManApplication()) {
                // The resource manager is always the one registered as "CM", not one taken from
                // the component.
                int resmgrId = DmhMetaComponentLibrary.getResourceManagerId("CM");
                parms.addQueryItem("resmgr", String
                    .valueOf(resmgrId));
                parms.addQueryItem("prevResMgr",
                    DmhMetaComponentLibrary.getResourceManagerType(resmgrId));
                // fld1 is the parent application name and fld2 the application name, so
                // getParentApplication() must not return null.
                parms.addQueryItem("fld" + "1", app
                    .getParentApplication().getNameFromDB());
                parms.addQueryItem("fld" + "2", app
                    .getNameFromDB());
                parms.addQueryItem("fieldCount", "2");
                parms.addQueryItem("applId", String
                    .valueOf(-2));
                // With more than one site the wizard opens on the site page so the user can
                // choose; otherwise it goes straight to the container page.
                if (DmhChooseSitePage.getSiteCount() > 1) {
                    parms.addQueryItem("page", String
                        .valueOf("site"));
                }
                else {
                    parms.addQueryItem("page", String
                        .valueOf("cnr"));
                }
            }
        }
        // Type 23 is a container component.
        else if (component.getType().getId() == DmhComponentType.ID_LIBRARY) {
            DmhComponentLibrary cnr = (DmhComponentLibrary) component;

            // Containers keep their own resource manager, which is sent both as an id and as its
            // type description.
            int resmgrId = cnr.getResourceManagerId();
            String prevResMgr = DmhMetaComponentLibrary.getResourceManagerType(resmgrId);
            parms.addQueryItem("resmgr", String
                .valueOf(resmgrId));
            parms.addQueryItem("prevResMgr",
                prevResMgr);
			// The container must have a site, because its key is sent unchecked.
			parms.addQueryItem("site", String.valueOf(cnr.getSite().getKey().getId1()));

            DmhComponentLibrary parentCnr = cnr.getParentContainer();
            // A top-level container is described by one name field.
            if (parentCnr == null) {
                parms.addQueryItem("fieldCount", "1");
                parms.addQueryItem("fld" + "1", cnr
                    .getNameFromDB());
            }
            else {
                // fld0 carries the parent's key and is not counted in fieldCount. Only the name
                // fields fld1 and fld2 are counted.
                parms.addQueryItem("fld" + "0",
                    String.valueOf(parentCnr.getKey().getId1()));
                parms.addQueryItem("fieldCount", "2");
                parms.addQueryItem("fld" + "1",
                    parentCnr.getNameFromDB());
                parms.addQueryItem("fld" + "2", cnr
                    .getNameFromDB());
            }

            parms.addQueryItem("page", "cnr");
        }

        // rqtype is always added, so the query is never empty. The constructor reads it back to
        // decide whether to include the site pages.
        parms.addQueryItem("rqtype", String
            .valueOf(component.getType().getId()));
        String parmsString = parms.getQuery();
        if (parmsString.length() > 0) {
            parmsString = "&" + parmsString;
        }

        String linkData = "DmhPageServlet?pagetype=DmhWizard";
		linkData += "&wizardType=" + TYPE_REQUEUE + "&dialog=1&jump=1" + parmsString;
        linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
        return linkData;
    }

    /**
     * Gets a link that starts this wizard and lets the user start or edit the
     * inventory queue.
     *
     * @param linkText text that will appear for the link anchor
     * @param targetWindow the name of the target window
     * @return an HTML hyperlink to invoke this wizard
     */
    public static String getStartLink(String linkText, String targetWindow) {
        return getLinkFromURL(getStartURL(), linkText, targetWindow);
    }

    /**
     * Returns the servlet URL that executes this wizard that lets the user
	 * start or edit the inventory queue.
     *
     * @return the servlet URL that executes this wizard
     */
    public static String getStartURL() {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        String linkData = "DmhPageServlet?pagetype=DmhWizard";
        linkData += "&wizardType=" + TYPE_START_QUEUE + "&dialog=1&jump=1";
        linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
        return linkData;
    }

    /**
	 * Returns a link that starts this wizard and updates a concatenation set.
     * @param cmpnt the concatenation set to update
     * @param linkText text that will appear for the link anchor
     * @param targetWindow the name of the target window
     * @return an HTML hyperlink
     */
    public static String getUpdateConcatLink(DmhComponentConcatenationSet cmpnt, String linkText, String targetWindow) {
        return getLinkFromURL(getUpdateConcatURL(cmpnt.getKey().getId1()), linkText, targetWindow);
    }

    /**
     * Returns the servlet URL that executes this wizard to update a concatenation set.
     *
     * @param key the primary key of a concatenation set
     * @return the servlet URL that executes this wizard
     */
    public static String getUpdateConcatURL(int key) {
        DmhRequest dmhRequest = DmhRequest.currentRequest();
        String linkData = "DmhPageServlet?pagetype=DmhWizard";
        // Uses the same property name that DmhNewConcatSetPage sets, so the update page opens on
        // the given set.
        linkData += "&wizardType=" + TYPE_UPDATE_CONCAT + "&dialog=1&jump=1&" + "newConcatSetId"
			+ "=" + key;
        linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
        return linkData;
    }

    /**
     * Constructs an inventory wizard bean.
     */
    public DmhInventoryWizard() {
        // Pages are shown in the order they are added. Any type not matched below, including an
        // unregistered one, builds the inventory/requeue sequence.
        String wizardType = getWizardType();

        // The new set is created first and then filled on the update page.
        if (wizardType.equals(TYPE_NEW_CONCAT)) {
            addPage(new DmhNewConcatSetPage(this));
            addPage(new DmhUpdateConcatSetPage(this));
        }
        else if (wizardType.equals(TYPE_UPDATE_CONCAT)) {
            addPage(new DmhUpdateConcatSetPage(this));
        }
		else if (wizardType.equals(TYPE_NEW_SITE)) {
			addPage(new DmhNewUpdateSitePage(this));
		}
		else if (wizardType.equals(TYPE_UPDATE_SITE)) {
			addPage(new DmhNewUpdateSitePage(this));
		}
        else if (wizardType.equals(TYPE_DEFAULT_CONCAT)) {
            // Page to select a concatenation set for the component.
            addPage(new DmhDefaultConcatSetPage(this));

            // The user either picks an existing set or creates one and then fills it.
            addPage(new DmhNewConcatSetPage(this));
            addPage(new DmhUpdateConcatSetPage(this));

			// Do not refresh the parent when the user cancels.
            setRefreshParentWhenCancelled(false);
        }
        else if (wizardType.equals(TYPE_START_QUEUE)) {
            addPage(new DmhStartQueuePage(this));
        }
        else { // inventory or requeue

            // Type 26 is an application component.
            if (wizardType.equals(TYPE_INVENTORY) ||
                wizardType.equals(TYPE_REQUEUE) &&
                getRequest().getUrlParameterInt(
                    "rqtype") == DmhComponentType.ID_APPLICATION) {
				// Choose site and new site pages are included for inventory
				// and when requeueing an application object.
        	    addPage(new DmhChooseSitePage(this));
				// Because && binds tighter than ||, inventory always gets the site pages, but
				// requeue gets them only when rqtype is 26.
				addPage(new DmhNewUpdateSitePage(this));
            }

            // With at most one MVS resource manager, ctPage stays null and rmType stays empty, so
            // the "CM" checks below treat the manager as not ChangeMan.
            DmhContainerTypePage ctPage = null;
            String rmType = "";

			// The resource type page is considered only if the database
			// contains more than one MVS resource manager.
            if (getMVSResourceManagerCount() > 1) {
                // The page is built even for requeue, because rmType is read from it.
                ctPage = new DmhContainerTypePage(this);

				// Omitted for requeue.
                if (!wizardType.equals(TYPE_REQUEUE)) {
                    addPage(ctPage);
                }
                // The type is read once, while the page list is being built, so the page list does
                // not change if the choice later changes.
                rmType = ctPage.getResourceManagerType();
            }

			addPage(new DmhContainerPage(this));

            // Scanning options apply only to a new inventory, and all option pages share one
            // scanning wizard.
            if (wizardType.equals(TYPE_INVENTORY)) {
                DmhScanningOptionsWizard scanningWizard = new DmhScanningOptionsWizard();
                DmhScanningOptionsWizardPage page;

				// The COBOL and PL/I option pages are always added; the
				// "other" page only for scanner settings 2 or 3.
                page = new DmhCOBOLOptions(this);
                page.setScanningWizard(scanningWizard);
                addPage(page);
                page = new DmhPLIOptions(this);
                page.setScanningWizard(scanningWizard);
                addPage(page);

                // Both settings default to 1, which adds no "other" page.
                int cobolScanner = getPropertyInt("cobolScanner", DmhScanningOptionsWizard.ID_PROPRIETARY_SCANNER);
                int pliScanner = getPropertyInt("pliScanner", DmhScanningOptionsWizard.ID_PROPRIETARY_SCANNER);
                if (cobolScanner == DmhScanningOptionsWizard.ID_COMPILER_BASIC
                    || cobolScanner == DmhScanningOptionsWizard.ID_COMPILER_ENHANCED
                    || pliScanner == DmhScanningOptionsWizard.ID_COMPILER_BASIC
                    || pliScanner == DmhScanningOptionsWizard.ID_COMPILER_ENHANCED) {
                    page = new DmhOtherOptions(this);
                    page.setScanningWizard(scanningWizard);
                    addPage(page);
                }
            }

			// The application page is left out for ChangeMan resource managers.
            if (!rmType.equals("CM")) {
                // Still added when no resource type page exists, since rmType is then empty.
                addPage(new DmhApplicationPage(this));
            }

			// Concatenation set pages are left out for ChangeMan resource
			// managers and for requeue.
            if (!rmType.equals("CM") && !wizardType.equals(TYPE_REQUEUE)) {
				// Concatenation sets for files
				addPage(new DmhChooseConcatSetPage(this));
				addPage(new DmhNewConcatSetPage(this));
				addPage(new DmhUpdateConcatSetPage(this));
            }
            // The queue page is always present, for both inventory and requeue.
            addPage(new DmhQueuePage(this));
            if (!wizardType.equals(TYPE_REQUEUE)) {
				// The page that starts the queue is only for insert.
                addPage(new DmhStartQueuePage(this));
            }

			// Do not refresh the parent when the user cancels.
            setRefreshParentWhenCancelled(false);
        }
    }

    /**
	 * Implementation of abstract method on DmhWizard. Adds to the set of
	 * property values that can be specified implicitly.
	 * 
	 * @param props a set of property names
     */
    public void addPropertyNames(Set props) {
        super.addPropertyNames(props);
        props.add("resmgr");
    }

    /**
     * Returns the number of MVS resource managers in the database.
     *
     * @return number of MVS resource managers in the database.
     */
    public int getMVSResourceManagerCount() {
        // -1 means not yet read. Any real count, including 0, is cached after the first call.
        if (resourceManagerCount == -1) {
            resourceManagerCount = DmhMetaComponentLibrary.getResourceManagerCount(0);
        }
        return resourceManagerCount;
    }

	/**
	 * Gets the currently chosen site for this wizard.
	 * @return the current site selected by the user
	 */
	public DmhComponentSite getSite() {
		// The site is resolved once. Later changes on the site page are not picked up after that.
		if (site == null) {
			// Get the site page directly, or create one if this wizard
			// does not contain it.
			DmhChooseSitePage sitePage = (DmhChooseSitePage) getPage("site");
			// Wizards without the site page, such as the concatenation set wizards, use a
			// temporary page only to read the site.
			if (sitePage == null) {
                sitePage = new DmhChooseSitePage(this);
			}
			site = sitePage.getSite();
		}
		return site;
	}

    /**
     * Implementation of abstract method on DmhWizard. Returns the window title
     * based on the wizard type and the message key
     * inventoryBean_window_title_TYPE.
     *
     * @return the window title
     */
    public String getTitle() {
        // For example, the requeue type reads the message key
        // "inventoryBean_window_title_requeue".
        return DmhMessageText.getText("inventoryBean_window_title_" + getWizardType());
    }

    /**
     * Implementation of abstract method on DmhWizard. Performs initialization
     * needed by this bean.
     */
    protected void initializeWizard() {

        // With only one resource manager and none given, the resource type
        // need not be chosen by the user.
        if (getRequest().getUrlParameterInt("resmgr") == 0
            && getMVSResourceManagerCount() == 1) {

            // Use the PDS resource manager, or NTFS if there is no PDS one.
            String resourceType = "PDS";
            // -1 is treated as "no such resource manager".
            int resmgrId = DmhMetaComponentLibrary.getResourceManagerId(resourceType);
            if (resmgrId == -1) {
                resourceType = "NTFS";
                resmgrId = DmhMetaComponentLibrary.getResourceManagerId(resourceType);
            }

            // Skip the resource type page and start on the container page.
            if (getCurrentPageId().equals("cnr")) {
                setProperty("page", "cnr");
            }
            // If neither a PDS nor an NTFS manager exists, resmgr is set to "-1".
            setProperty("resmgr", String
                .valueOf(resmgrId));
            // Moves the start past the resource type page only when that page is first.
            if (getFirstPageId().equals("cnrtype")) {
                setFirstPageId("cnr");
            }
        }
    }
}
