package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponentConcatenationSet;
import com.ibm.dmh.model.DmhComponentLibrary;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhCSVTokenizer;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRemoteRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhURL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DmhViewAddContainersBean extends DmhViewDialogBean {

	static final String copyright = "Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2000, 2001\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";

	/**
	 * The persistence concatenation set that contains our list of libraries
	 */
	DmhComponentConcatenationSet concatSet = null;
	
	/**
	 * Cached list of container names.
	 */
	List containerNames = null;
	
	/**
	 * The list of container names passed in from the HTTP request
	 */
	String containers = null;
	
	/**
	 * Reflects the "done" request value as of the last call to isDone().
	 */
	boolean isDone = false;

	/**
	 * This is the site that the containers are to be added to, if supplied or known.
	 * If it isn't supplied or known, it is initialized
	 * to -1
	 */
	int siteId = -1;

	/**
	 * Same as DmhViewBean.DmhViewBean().
	 */	
	public DmhViewAddContainersBean() {
		super();

		containers = getRequestString("containers", null);
		
		siteId = getRequestInt("site", -1);
		
		DmhView.setTargetFrame(getRequest(), "_blank");
	}
	
	/**
	 * Add the containers to the concatenation set.  Each container
	 * is removed from the concatenation set first so that it is
	 * not added twice.
	 * 
	 * @param containers
	 * 			the list of DmhComponentLibrary objects to add to
	 * 			the concatenation set.  Cannot be  null, may be empty.
	 */
	protected void addContainersToConcatenationSet(List containers) {
		// add each to the concatenation set
		Iterator i = containers.iterator();
		while (i.hasNext()) {
			DmhComponentLibrary container = (DmhComponentLibrary) i.next();
			// cleanse the concatenation set
			getConcatenationSet().removeContainer(container);
			getConcatenationSet().addContainer(container);
		}		
	}

	/**
	 * Lists the URL to use when persisting data.  This code returns
	 * the request URL without the site, container and container type
	 * parameters.
	 * @return DmhURL to post data on
	 */
	public DmhURL getURL() {
		DmhURL url = DmhURL.getRequestURL();
		url.removeQueryItem("site");
		url.removeQueryItem("container");
		url.removeQueryItem("cnrType");
		
		return url;
	}

	/**
	 * Converts the list of container names into DmhComponentLibrary objects,
	 * creating them when necessary. Any container not already contained in the database will
	 * be added, any container that does exist will be found and used.
	 * 
	 * @param containers
	 * 			the list that receives the DmhComponentLibrary objects.  Cannot  be null.
	 */
	protected void addContainersToDatabase(List containers) {
		int resMgrId = -1;
		String cnrType = getResourceManagerType();
		resMgrId = DmhMetaComponentLibrary.getResourceManagerId(cnrType);
		//The PDS, NTFS and PAN resource managers are a special case
		int pdsResMgrId = DmhMetaComponentLibrary.getResourceManagerId("PDS");
		int ntfsResMgrId = DmhMetaComponentLibrary.getResourceManagerId("NTFS");
		int panResMgrId = DmhMetaComponentLibrary.getResourceManagerId("PAN");
		
		// Convert the strings into components
		Iterator i = getContainerNames().iterator();
		while (i.hasNext()) {
			String name = (String) i.next();

			name = DmhMetaComponentLibrary.getNormalizedName(name, getResourceManagerType());
			DmhComponentLibrary container = null;
			
			//Look for any existing libraries of this name at the site, so that
			//whatever's already there is reused if it can be.
			List matches = DmhMetaComponentLibrary.getContainers (getSite(), name, -1);
			if (DmhLog.isEnabled) {
				DmhLog.write("Looking for matches for "+name+" count="+matches.size());
			}
			Iterator j = matches.iterator();
			while (j.hasNext()) {
				DmhComponentLibrary cnr = (DmhComponentLibrary)j.next();
				
				if (cnrType.equals("PDS") || cnrType.equals("NTFS") || cnrType.equals("PAN") ) {
					//Discard any match that isn't a PDS, NTFS or PAN library.
					if ( cnr.getResourceManagerId() != pdsResMgrId && 
					 	  cnr.getResourceManagerId() != ntfsResMgrId &&
					 	  cnr.getResourceManagerId() != panResMgrId) {
					 	   j.remove();
					}
				} else {
					//Discard any match with a different resource manager.
					if (resMgrId != cnr.getResourceManagerId() ) {
						j.remove();
					}
				}
			}
			
			//All the possibly matches have been discarded - we need to create a library.
			if (matches.isEmpty()) {
				int id = DmhMetaComponentLibrary.create (getSite(), name, cnrType, resMgrId, 0);
				container = new DmhComponentLibrary(getRequest(), id);
			} else {
				container = (DmhComponentLibrary)(matches.get(0)); 
			}
			
			containers.add(container);
		}
	}

	/**
	 * Returns the current concatenation set for adding to,
	 * identified by the "key" request parameter.
	 * @return DmhComponentConcatenationSet, or null if no key was given
	 */	
	public DmhComponentConcatenationSet getConcatenationSet() {
		if (concatSet == null) {
			int concatSetId = getRequest().getUrlParameterInt("key");
			if (concatSetId != 0) {
				concatSet = new DmhComponentConcatenationSet(getRequest(), concatSetId);
			}
		}
		return concatSet;
	}

	/**
	 * Lists the link to go to at the details information
	 * for the current concat set
	 * @return String HTML output for page and frame detail link
	 */
	public String getConcatSetDetailsLink() {
		return getConcatenationSet().getDetailsLink();
	}
	
	/**
	 * Cleanses and tokenizes the containers string.
	 * @return List of cleansed container names
	 */
	List getContainerNames() {
		if (containerNames == null) {
			String containers = getContainers();
			containers = DmhString.replace(containers, "\r", " ");
			containers = DmhString.replace(containers, "\n", " ");
			DmhCSVTokenizer tokens = new DmhCSVTokenizer(containers, DmhCSVTokenizer.COMMAS_AND_SPACES);
			containerNames = tokens.getTokens();
			ListIterator i = containerNames.listIterator();
			while (i.hasNext()) {
				String name = (String) i.next();
				if (!getResourceManagerType().equals("NTFS")) {
					name = name.toUpperCase();
				}
				name = name.trim();
				if (!getResourceManagerType().equals("NTFS")) {
					name = DmhString.strip(name, "'");
				}
				name = DmhString.strip(name, "\"");
				i.set(name);
			}
		}
		return containerNames;
	}
	
	/**
	 * @return a string representation of the containers currently displayed.
	 */
	public String getContainers() {
		if (containers == null) {
			containers = getRequestString("containers", getRequest().getUrlParameterString("containers"));
			if (containers != null) {
				if (!getResourceManagerType().equals("NTFS")) {
					containers = containers.toUpperCase();
				}
				if (getResourceManagerType().equals("NTFS")) {
					containers = DmhString.replace(containers, "\\", "/");
					while (containers.indexOf("//") > -1) {
						containers = DmhString.replace(containers, "//", "/");
					}
				}
				setRequestString("containers", containers);
			}
		}
		return containers;
	}

	/**
	 * Returns the resource manager type we are going to be mapping
	 * the container type to.  This will be one of the following:
	 * <ul>
	 * <li> "PDS"
	 * <li> "NTFS"
	 * <li> "PAN"
	 * </ul>
	 * This method reads the "cnrType" request parameter
	 * and falls back to a default when it is not one of these.
	 * @return String resource manager type
	 */
	public String getResourceManagerType() {
		String rmType = getRequest().getUrlParameterString("cnrType");
		if (!rmType.equals("PDS") 
			&& !rmType.equals("NTFS")
			&& !rmType.equals("PAN")) {
			// they didn't say which resource manager to use, we are going with default.
			if (getRequest().isPostProcessingOnMVS()) {
				rmType = "PDS";
			}
			else {
				rmType = "NTFS";
			}
		}
		return rmType;
	}
	
	/**
	 * Determines and returns the site id that the containers will be added to.
	 * The site is taken from the bean, the "site" request parameter, the first
	 * container of the concatenation set, or the first site by name, in that order.
	 * 
	 * @return int siteId
	 * @throws IllegalStateException if no site can be determined
	 */
	public int getSite() {
		if (siteId == -1 || siteId == 0) {
			siteId = dmhRequest.getUrlParameterInt("site");
		}

		if (siteId == -1 || siteId == 0) {
			// use the associated objects passed to try to figure out the site
		
			List cnrs = getConcatenationSet() == null ? null : getConcatenationSet().getContainers();
			if (cnrs != null && cnrs.size() > 0) {
				DmhComponentLibrary cnr = (DmhComponentLibrary)cnrs.get(0);
				siteId = cnr.getSite().getKey().getId1();
			}
		}
		
		if (siteId == -1 || siteId == 0) {
			String sql = 
				"SELECT site_id "+
				"FROM $(SCHEMA).dmh_site "+
				"WHERE name = (SELECT MIN(name) FROM $(SCHEMA).dmh_site)";
			siteId = DmhDatabase.querySingleInt(sql, -1);
		}

		if (siteId == -1 || siteId == 0) {
			throw new IllegalStateException ("siteId was "+siteId+".   Cannot add containers to the concatenation set.  url="+DmhURL.getRequestURL().toString());
		}
		
		return siteId;
	}

	/**
	 * Tests for the 'done' request value.
	 * 
	 * @return boolean true if the containers have been added, false otherwise
	 */
	public boolean isDone() {
		if (getRequestInt("done", 0) == 1) {
			isDone = true;
		}
		else {
			isDone = false;
		}
		return isDone;
	}

	/**
	 * Tests for the 'validated' request parameter to determine if the containers have been validated.
	 * 
	 * @return boolean - true if this form has been validated, false if it has yet to be validated.
	 */
	boolean isValidated() {
		int validated = getRequestInt("validated", 0);
		return validated == 1;
	}
	
	/**
	 * Once the containers have been validated, adds them to the database
	 * and the concatenation set and marks the request as done.
	 */
	protected void process() {
	
		if (isValidated()) {
			List containers = new ArrayList<>();
			addContainersToDatabase(containers);
			
			addContainersToConcatenationSet(containers);
			
			setRequestInt("done", 1);
	
		}
	}

	/**
	 * Sets the site that the containers are added to.
	 * 
	 * @param siteId site that these containers reside within.
	 */
	public void setSite(int siteId) {
		this.siteId = siteId;
	}
	
	/**
	 * Sets the validated request property.
	 * 
	 * @param validated boolean
	 */
	void setValidated(boolean validated) {
		setRequestInt("validated", validated == true ? 1 : 0);
	}
 
	/**
	 * Checks each container name for invalid characters and asks whether
	 * the container exists. Sets an error message for the first unexpected
	 * error, for missing containers, or when no containers were given;
	 * otherwise marks the request as validated.
	 */
	protected void validate() {
		// if we've been through the validation process already,
		// no need to run this again.
		if (isValidated()) {
			return;
		}

		Iterator i = getContainerNames().iterator();
		
		String missingContainers = null;
		boolean allgood = true;
		
		WsaaMessage unexpectedError = null;
		String rmType = getResourceManagerType();
		while (i.hasNext() && unexpectedError == null) {
			String name = (String) i.next();
			// make sure the container name is a good one
			int badCharIdx = DmhMetaComponentLibrary.getIndexOfFirstInvalidCharacter(name, rmType);
			if (badCharIdx != -1) {
				unexpectedError = MsgMgr.dmh5536e(String.valueOf(name.charAt(badCharIdx)),name);
				continue;
			}
			// see if the container resolves
			WsaaMessage cnrMessage = DmhRemoteRequest.containerExists(name, rmType);

			if (cnrMessage != null) { //if it worked, there's nothing more to be done
		
				if (cnrMessage.getMessageNumber() == 5156) {
					missingContainers = missingContainers == null ? "" : missingContainers+", ";
					missingContainers += name;
				} else {				
					unexpectedError = cnrMessage;
				}
			
			}
		}
		if (unexpectedError != null) {
			setMessage(unexpectedError);	
		} else
		if (missingContainers != null) {
			setMessage (MsgMgr.dmh5107e(missingContainers));
		} else
		// fail if the user didn't specify any containers
		if (getContainerNames().isEmpty()) {
			setMessage(MsgMgr.dmh5108e());
		} else {
			setValidated(true);
		}
	}
}
