package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * DMH Scope
 * 
 */
public class DmhScope {

	static final String copyright = "Licensed Material - Property of Sample Vendor\n"
			+ "5655-D92\n"
			+ "(C) Copyright Sample Vendor 2000, 2001\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";
	
	/**
	 * The value of a pattern to be applied as scope search criteria; can contain wildcard characters.
	 */
	private String pattern = null;
	/**
	 * The current filter,  a string comma-delimited list of filter keywords
	 */
	private String filter = null;
	/**
	 * The current filter items, a list of filter keywords
	 */
	private List<String> filterItems = null;
	/**
	 * True if only Applications can be chosen for scope (no other levels such as sites)
	 */
	private boolean applicationXOR = false;

    /**
     * True if only application nodes displayed.  Routines are not displayed.
     */
    private boolean applicationNodeOnly = false;

	/**
	 * The current site to be used in the user's scope
	 */
	private DmhComponentSite site = null;
	/**
	 * The current application to be used in the user's scope
	 */
	private DmhComponentApplication application = null;
	/**
	 * The current project to be used in the user's scope
	 */
	private DmhComponentProject project = null;
	/**
	 * The DmhRequest that is associated with this scope
	 */
	private DmhRequest dmhRequest = null;
	
	/**
	 * The User ID of the User
	 */
	private String user = null;
	
	/**
	 * The id of the current project type
	 */
	private int projectTypeId = 0;

	/**
	 * Filter keywords
	 */
	public static final String FILTER_NONE = "";
	public static final String FILTER_PROJECT_SEED_IMPACT = "S";
	public static final String FILTER_PROJECT_DIRECT_IMPACT = "D";
	public static final String FILTER_PROJECT_INDIRECT_IMPACT = "I";
	public static final String FILTER_PROJECT_BOUNDARY_IMPACT = "B";
	public static final String FILTER_PROJECT_NONSEGMENTS_IMPACT = "NSEG";
	public static final String FILTER_PROJECT_SEGMENTS_IMPACT = "SEG";
	public static final String FILTER_PROJECT_IN_SCOPE = "INSCOPE";
	public static final String FILTER_PROJECT_OUT_SCOPE = "OUTSCOPE";

	/**
	 * Constructs an empty default scope.
	 * 
	 */
	public DmhScope() {
		reset();
	}

	/**
	 * Constructs a scope from the <code>DmhRequest</code>.
	 * 
	 */
	public DmhScope(DmhRequest request) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.DmhScope " + request);
		// Only the request is stored; every other field keeps its initializer, so the scope starts
		// inactive.
		dmhRequest = request;
	}

	/**
	 * Copy constructor: constructs a scope identical to the <code>other</code> scope.
	 * 
	 * @param other
	 *            the other instance to copy into this instance
	 */
	public DmhScope(DmhScope other) {
		if (other != null) {
			dmhRequest = other.getDmhRequest();
			pattern = other.getPattern();
			// setFilter rebuilds filterItems as a new list, so later addFilterItem calls on either
			// scope never change the other's items.
			setFilter(other.getFilter());
			site = other.getSite();
			application = other.getApplication();
			project = other.getProject();
			// Copies through getUser, so the copy holds the blank-to-null, 8-character padded or
			// cut form rather than the raw value.
			user = other.getUser();
			projectTypeId = other.getProjectTypeId();
			// applicationNodeOnly and additionalActiveFilterDescription are not copied and keep
			// their defaults in the new scope.
			applicationXOR = other.getApplicationXOR();
		}
	}
      /**
       * a string, if non-null, which describes overall filters which may be applied to a page.
       * This string can be used to describe the filter on the page.
       */
      private String additionalActiveFilterDescription = null;

	/**
	 * Resets a scope so it no longer "isActive()".
	 */
	public void reset() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.reset");
		// Clears every field that isActive inspects; dmhRequest, applicationNodeOnly and the
		// filter description are kept.
		pattern = null;
		setFilter(null);
		site = null;
		application = null;
		project = null;
		user = null;
		projectTypeId = 0;
		applicationXOR = false;
	}

	/**
	 * Get the DmhRequest that is associated with this scope
	 */
	public DmhRequest getDmhRequest() {
		return dmhRequest;
	}
	
	/**
	 * Gets the scope project type id.
	 * 
	 * @return the scope project type id.
	 */
	public int getProjectTypeId()
		{
		return projectTypeId;
		}

	/**
	 * Sets the scope project type id
	 * 
	 * @param typeId the item type to use for the scope project type
	 */
	public void setProjectTypeId(
		int typeId)
		{
		this.projectTypeId = typeId;
		}

	/**
	 * Sets the scope application
	 * @param applicationId an application id
	 */
	public void setApplication(String applicationId) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setApplication: " + applicationId);
		DmhComponentApplication app = null;
		// Null, blank and "0" all mean "no application". "0" is compared untrimmed here and in
		// setProject, while setSite trims before comparing.
		if (applicationId != null && !applicationId.equals("0") && !applicationId.trim().equals("")) {
			// With a scope built by the default constructor, dmhRequest is still null here.
			app = new DmhComponentApplication(dmhRequest, applicationId);
		}
		setApplication(app);
	}

	/**
	 * Sets the scope project
	 * @param projectId a project id
	 */
	public void setProject(String projectId) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setProject: " + projectId);
		DmhComponentProject proj = null;
		if (projectId != null && !projectId.equals("0") && !projectId.trim().equals("")) {
			proj = new DmhComponentProject(dmhRequest, projectId);
		}
		setProject(proj);
	}
	/**
	 * Sets the scope site
	 * @param siteId a site id
	 */
	public void setSite(String siteId) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setSite: " + siteId);
		DmhComponentSite site = null;
		if (siteId != null && !siteId.trim().equals("0") && !siteId.trim().equals("")) {
			site = new DmhComponentSite(dmhRequest, siteId);
		}
		setSite(site);
	}

	/**
	 * Sets the Scope application
	 * 
	 * @param applicationComponent
	 *            the DmhComponent application to use as the application for the scope
	 */
	public void setApplication(DmhComponentApplication applicationComponent) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setApplication: " + applicationComponent);
		// A component whose key id is "0" clears the application just as null does.
		if (applicationComponent != null && !applicationComponent.getKey().getId().equals("0")) {
			application = applicationComponent;
		} else {
			application = null;
		}
	}
	
	/**
	 * Sets the Scope project
	 * 
	 * @param projectComponent the DmhComponent project to use as the project for the scope
	 */
	public void setProject(DmhComponentProject projectComponent) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setProject: " + projectComponent);
		if (projectComponent != null && !projectComponent.getKey().getId().equals("0")) {
			project = projectComponent;
		} else {
			project = null;
		}
	}
	
	/**
	 * Sets the Scope site
	 * 
	 * @param siteComponent the DmhComponent site to use as the site for the scope
	 */
	public void setSite(DmhComponentSite siteComponent) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setSite: " + siteComponent);
		if (siteComponent != null && !siteComponent.getKey().getId().equals("0")) {
			site = siteComponent;
		} else {
			site = null;
		}
	}
	
	/**
	 * Sets the pattern as a String; wildcard characters OK.
	 * 
	 * @param newPattern
	 *            the pattern this scope will compare objects against (wildcard chars OK)
	 */
	public void setPattern(String newPattern) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setPattern: " + newPattern);

		// A blank pattern is stored as null so isActive and toString treat it as absent; a
		// non-blank pattern keeps its surrounding spaces.
		if (newPattern != null && newPattern.trim().equals("")) {
			newPattern = null;
		}
		pattern = newPattern;
	}

	/**
	 * Returns the pattern as a String; wildcard characters OK.
	 * 
	 * @return <code>pattern</code>
	 */
	public String getPattern() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.getPattern: " + pattern);
		return pattern;
	}

	/**
	 * Sets the filter. The given newFilter is an optional comma-delimited list of one or more filter keywords.
	 * 
	 * @param newFilter
	 *            the filter to apply
	 */
	public void setFilter(String newFilter) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setFilter: " + newFilter);

		if (newFilter != null) {
			newFilter = newFilter.trim();
			// "0" counts as no filter because urlScope writes "0" for an absent filter; this keeps
			// toString and setFromString round-tripping.
			if (newFilter.equals("") || newFilter.equals("0")) {
				newFilter = null;
			}
		}
		if (newFilter != null) {
			String[] items = StringUtils.split(newFilter, ",");
			// Arrays.asList returns a fixed-size list, so it is copied into a LinkedList that
			// addFilterItem can append to.
			filterItems = new LinkedList<String>(Arrays.asList(items));
			// Rejoining keeps the filter string and filterItems built from the same split items.
			filter = StringUtils.join(items, ",");
		} else {
			filter = null;
			filterItems = null;
		}
	}

	/**
	 * Adds a filter item to a the current filter.
	 * 
	 * @param item
	 *            the filter item to apply
	 */
	public void addFilterItem(String item) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setFilter: " + item);

		if (item != null) {
			item = item.trim();
			if (item.equals("") || item.equals("0")) {
				item = null;
			}
		}
		if (item == null) {
			return;
		}
		
		// filter and filterItems are null together, so a null filter means the list must be
		// created here.
		if (filter == null) {
			filterItems = new LinkedList<String>();
			filterItems.add(item);
			filter = item;
		} else {
			// No duplicate check is made. An item containing commas is stored as one item, though
			// the filter string then reads as several.
			filterItems.add(item);
			filter = filter  + "," + item;
		}
	}
	
	/**
	 * Determine if a filter item exists.
	 * Wildcard characters (*) may be used in the filter item.
	 * 
	 * @param filterItem - a filter item
	 * 
	 * @return <code>true</code> if a filter item exists, <code>false</code> otherwise
	 */
	public boolean hasFilterItem(String filterItem) {
		boolean result = false; 

		if (filterItems != null) {
			// filterItem must be non-null once a filter is set. Without a wildcard, matching uses
			// List.contains and is case-sensitive.
			if (filterItem.indexOf("*") == -1) {
				if (filterItems.contains(filterItem)) {
					result = true;
				}
			} else {
				String item = this.getFilterItem(filterItem);
				result = (item != null);
			}
		}

		return result;
	}

	/**
	 * Fetches a filter item that matches the given filter item.
	 * Wildcard characters (*) may be used in the filter item.
	 * Note that the result filter item may differ from the given filter item
	 * if wildcard characters are used in the given filter item.
	 * 
	 * @param filterItem - a filter item
	 * @return filter item from the filter item list that matches the given filter item, if any, otherwise null
	 */
	public String getFilterItem(String filterItem) {
		String result = null; 

		if (filterItems != null) {
			if (filterItem.indexOf("*") == -1) {
				int idx = filterItems.indexOf(filterItem);
				if (idx > -1) {
					result = filterItems.get(idx);
				}
			} else {
				// use DmhString to do the wildcard comparison
				Iterator i = filterItems.iterator();
				// Stops at the first stored item that matches, in insertion order.
				while (i.hasNext() && result == null) {
					String item = (String)i.next();
					if (DmhString.isLike(item, filterItem)) {
						result = item;
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Determine if two filter items exist.
	 * Wildcard characters (*) may be used in the filter item.
	 * These filter items may be set on the Scope using setFilter() or addFilterItem(),
	 * such as "setFilter("NC,OBJ")".  
	 * An <b>AND</b> comparison is performed with the two requested filter items.
	 * For example, suppose the Scope filter contained these filter items ...
	 * <ul>
	 * <li>NC
	 * <li>NOBJ
     * <li>OBJ
	 * </ul>
	 * A call to this method with the <i>scopeFilterItem1</i> = "NC" and <i>scopeFilterItem2</i> = "NOBJ" 
	 * will return <b>true</b> because both NC and NOBJ are in the Scope filter.
	 * 
	 * @param scopeFilterItem1 - first filter item for the <b>AND</b> comparison
	 * @param scopeFilterItem2 - second filter item for the <b>AND</b> comparison
	 * @return <code>true</code> if both filter items exists, <code>false</code> otherwise
	 */
	public boolean hasFilterItems(String scopeFilterItem1, String scopeFilterItem2) {

		boolean result = false; 
		if (filterItems != null) {
			// Each item is checked on its own, so either one may carry a wildcard.
			if (hasFilterItem(scopeFilterItem1) && hasFilterItem(scopeFilterItem2)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the filter.
	 * 
	 * @return <code>filter</code>
	 */
	public String getFilter() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.getFilter: " + filter);

		return filter;
	}

	/**
	 * Returns the application.
	 * 
	 * @return <code>application</code>
	 */
	public DmhComponentApplication getApplication() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.getApplication: " + application);
		return application;
	}
	
	/**
	 * Returns the project.
	 * 
	 * @return <code>project</code>
	 */
	public DmhComponentProject getProject() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.getProject: " + project);
		return project;
	}
	
	/**
	 * Returns the site.
	 * 
	 * @return <code>site</code>
	 */
	public DmhComponentSite getSite() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.getSite: " + site);
		return site;
	}

	/**
	 * Sets the user name
	 * 
	 * @param userId
	 */
	public void setUser(String userId) {
		user = userId;
	}

	/**
	 * Returns the user name for the user selected as the scope, padded or cut to 8 characters
	 * 
	 * @return <code>user</code>
	 */
	public String getUser() {
		String result = user;
		// A blank user is reported as null.
		if (result != null && result.trim().equals("")) { result = null; }
        // Pads with spaces and cuts to 8 characters: "abc" becomes "abc     " and "LONGUSERID"
        // becomes "LONGUSER".
        if (result != null) { result = (result + "        ").substring(0,8); }
        return result;
	}

	/**
	 * Returns <code>true</code> if this is an active scope: a scope is "active" when it has a pattern,
	 * a site, application or project, a filter, a user or a project type.
	 * 
	 * @return <code>true</code> if the user's scope is active, <code>false</code> otherwise
	 */
	public boolean isActive() {
		boolean active = false;
		if (this != null) {
			if (pattern != null && !pattern.trim().equals("")) {
				active = true;
			} else if (site != null || application != null || project != null) {
				active = true;
			} else if (filter != null && !filter.equals("") && !filter.equals("0")) {
				active = true;
			} else if (user != null) {
				active = true;
			} else if (projectTypeId != 0) {
				active = true;
			}
		}
		return active;
	}

	/**
	 * Set the scope values from a String scope in the format ss_sa_sp_sf_spat 
	 * (or shorter formats - ss_sa_sp_ or ss_sa_ - where the missing values are treated as empty values)
	 * where ss=site,sa=application,sp=project,sf=filter,spat=pattern
	 */
	public void setFromString(String text) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setFromString: " + text);
		String ss = "";
		String sa = "";
		String sp = "";
		String sf = "";
		String spat = "";

		if (text != null) {
			// Both "_" and "." split fields. Empty fields yield no token, so later values move
			// into earlier slots.
			StringTokenizer tokens = new StringTokenizer(text, "_.");
			int tokenIndex = 0;
			while (tokens.hasMoreTokens()) { 
				String token = tokens.nextToken();
				switch (tokenIndex) {
					// Fields that are absent stay "", and the setters below turn that into "not
					// set".
					case 0: ss = token; break;
					case 1: sa = token; break;
					case 2: sp = token; break;
					case 3: sf = token; break;
					case 4: spat = token; break;
					default: break;
				}
				tokenIndex++;
			}

			// if there was a pattern with '_' components, make sure the result pattern includes the original pattern
			int pos = 0;
			int count = 0;
			// Finds the fourth "_", searching from index 1. If there are fewer than four, pos ends
			// at -1 and the tokenized pattern is kept.
			while (pos != -1 && count < 4) {
				pos = text.indexOf("_", pos+1);
				count++;
			}
			if (pos > 0) {
				// Everything after the fourth "_" becomes the pattern, keeping any "_" or "."
				// inside it. "0_0_0_0_*A_*" gives "*A_*" rather than the token "*A".
				spat = text.substring(pos+1);
			}
		}
		// All five parts are always set, so a value missing from text clears that part. User and
		// project type are untouched.
		setSite(ss);
		setApplication(sa);
		setProject(sp);
		setFilter(sf);
		setPattern(spat);
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setFromString result: " + this.toString());
	}

	private static String urlScope(DmhComponent site, DmhComponent application, DmhComponent project,
			String filterText, String patternText) {
		// "0" marks an absent site, application, project or filter, matching what the setters
		// treat as empty. A missing pattern is left empty.
		String ss = "0";
		String sa = "0";
		String sp = "0";
		String sf = "0";
		String spat = "";
		if (site != null) {
			ss = site.getKey().toString();
		}
		if (application != null) {
			sa = application.getKey().toString();
		}
		if (project != null) {
			sp = project.getKey().toString();
		}
		if (filterText != null) {
			sf = filterText;
		}
		if (patternText != null) {
			spat = patternText;
		}
		// Gives at least "0_0_0_0_", which setFromString reads back as an empty scope.
		return ss + "_" + sa + "_" + sp + "_" + sf + "_" + spat;
	}
	
	/**
	 * Builds a string representation of the "total scope": the scope that means "no scope at all".
	 */
	public static String getTotalScopeString() {
		// Returns "0_0_0_0_".
		return urlScope(null, null, null, null, null);
	}

	/**
	 * Builds a 'legal' string representation of the "scope" parameter that could be passed
	 * to another URL to set a scope (ss_sa_sp_sf_spat) where
	 *  ss=site, sa=application, sp=project, sf=filter, spat=pattern
	 * 
	 * 
	 * @see com.ibm.dmh.model.DmhScope#getTotalScopeString()
	 * 
	 */
	public String toString() {
		// Only site, application, project, filter and pattern are encoded; user, project type and
		// the flags are not carried.
		return urlScope(this.site, this.application, this.project, this.filter, this.pattern);
	}

	/**
	 * Build this scope from the parameters of the request associated with this scope.
	 */
	public void setFromRequest() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setFromRequest");

		// initialize scope from Request Parameters, if found
        if (dmhRequest.getParameter("scope") != null)
		{
			// dmhRequest must be non-null; the default constructor leaves it null.
			setFromString(dmhRequest.getParameter("scope"));
		}

		// Overwrite with URL parameters if any
		String submit = dmhRequest.getParameter("Submit");
        // Individual URL parameters override the "scope" string only when a non-blank "Submit" is
        // present.
        if (submit != null && !submit.trim().equals("")) {
			if (dmhRequest.getUrlParameterString("application").length() > 0) {
				setApplication( 
					new DmhComponentApplication(
						dmhRequest, 
						dmhRequest.getUrlParameterInt("application")));
			}
			if (dmhRequest.getUrlParameterString("site").length() > 0) {
				setSite( 
					new DmhComponentSite(
						dmhRequest, 
						dmhRequest.getUrlParameterInt("site")));
			}
			if (dmhRequest.getUrlParameterString("project").length() > 0) {
				setProject( 
					new DmhComponentProject(
						dmhRequest,
						dmhRequest.getUrlParameterInt("project")));
			}			
			String filter = dmhRequest.getParameter("filter");
			// An empty "filter" or "iText" value clears that part. An absent parameter leaves the
			// value from "scope" in place.
			if (filter != null) {
				setFilter(filter);
			}
			String pText = dmhRequest.getParameter("iText");
			if (pText != null) {
				setPattern(pText);
			}
		}
		// Runs whether or not the form was submitted.
		setUserFromRequest();
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setFromRequest: " + this.toString());
	}

	/**
	 * Build the user scope value from the request that created the current scope. 
	 * Uses the 'user' parameter, or the 'currentUser' parameter
	 */
	public void setUserFromRequest() {

		String cuser = dmhRequest.getParameter("user");
		// "user" wins over "currentUser". If neither is present, the user is cleared to null.
		if (cuser == null) { cuser = dmhRequest.getParameter("currentUser"); }
		// "1" stands for the requesting user's own id.
		if (cuser != null && cuser.trim().equals("1")) { cuser = dmhRequest.getUserId(); }
        if (cuser != null) { cuser = cuser.toUpperCase(); }
        this.setUser(cuser);
	}

	/**
	 * Sets if only Applications can be chosen for scope (no other levels/sites)
	 * 
	 * @param xor flag to indicate if Applications are the only available scope levels
	 */
	public void setApplicationXOR(boolean xor) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setApplicationXOR: " + xor);
		this.applicationXOR = xor;
	}

	/**
	 * Returns if only Applications can be chosen for scope (no other levels/sites)
	 * 
	 * @return <code>true</code> if the Applications are the only levels allowed in current scope
	 */
	public boolean getApplicationXOR() {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.getApplicationXOR: " + applicationXOR);
		return applicationXOR;
	}
	
	/**
		 * Sets if only Application nodes can be chosen for scope 
	 * @param nodeOnly flag to indicate if only Application nodes can be displayed.
         *                              This means that no routines can be chosen.
	 */
	public void setApplicationNodeOnly(boolean nodeOnly) {
		if (DmhLog.isEnabled)
			DmhLog.write("DmhScope.setApplicationNodeOnly: " + nodeOnly);
		this.applicationNodeOnly = nodeOnly;
	}

	/**
		 * Returns if only Application nodes can be chosen for scope 
		 * @return <code>true</code> if the only Application nodes are the only nodes allowed in current scope
		 */
		public boolean getApplicationNodeOnly() {
			if (DmhLog.isEnabled)
				DmhLog.write("DmhScope.getApplicationNodeOnly: " + this.applicationNodeOnly);
			return applicationNodeOnly;
		}
	/**
	 * For Testing purposes only.
	 */
	public static void main(String[] args) {

		System.out.println("Testing ...");
		DmhScope scope = new DmhScope();

		// The pattern should print as "*A_*"; the second case should keep its trailing "_".
		String scopeStr = "0_0_0_0_*A_*";
		scope.setFromString(scopeStr);
		System.out.println("Result = " + scope.getPattern());

		scopeStr = "0_0_0_0_*A_*_";
		scope.setFromString(scopeStr);
		System.out.println("Result = " + scope.getPattern());
		
		String filter = "  FOO , BAR" ;
		scope.setFilter(filter);
		System.out.println("hasFilterItem('FOO')=" + scope.hasFilterItem("FOO"));
		// Prints false because exact matching is case-sensitive.
		System.out.println("hasFilterItem('Foo')=" + scope.hasFilterItem("Foo"));
		System.out.println("hasFilterItem('BAR')=" + scope.hasFilterItem("BAR"));
        
		scope.addFilterItem("abc");
		scope.addFilterItem(null);
		scope.addFilterItem("CUID123456");		

		System.out.println("hasFilterItem('CUID')=" + scope.hasFilterItem("CUID*"));		
		System.out.println("getFilterItem('CUID')=" + scope.getFilterItem("CUID*"));		
		System.out.println("getFilterItem('missing')=" + scope.getFilterItem("missing"));	
		System.out.println("hasFilterItems('FOO','BAR')=" + scope.hasFilterItems("FOO", "BAR"));		
		System.out.println("hasFilterItems('FOO','BAR1')=" + scope.hasFilterItems("FOO", "BAR1"));
		System.out.println("hasFilterItems('FOO','BAR*')=" + scope.hasFilterItems("FOO", "BAR*"));

		System.out.println("scope=" + scope);
		
		scope.setFilter(null);
		System.out.println("getFilterItem('missing')=" + scope.getFilterItem("missing"));	
		scope.addFilterItem("foo");
		System.out.println("getFilterItem('foo')=" + scope.getFilterItem("foo"));	

		System.out.println("scope=" + scope);
	}
      /**
       * Get a string which describes overall filters to a page, if any.
       *
       * @return a description (or null if none)
       */
      public String getAdditionalActiveFilterDescription() {
         return additionalActiveFilterDescription;
      }

      /**
       * Set a string which describes overall filters to a page, if any.
       *
       * @param description a description or null
       */
      public void setAdditionalActiveFilterDescription(String description) {
         additionalActiveFilterDescription = description;
      }
}
