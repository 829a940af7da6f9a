package com.ibm.dmh.model;

import com.ibm.dmh.WsaaExternalConfig;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.Db2TableViewDO;
import com.ibm.dmh.graph.DmhDiagramBean;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.wizard.ia.DmhIAWizard;
import com.ibm.dmh.uiview.wizard.reldef.UserDefRelDef;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhHelp;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;
import com.ibm.dmh.util.DmhThreadInfo;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * Generic component
 *
 * A generic component represents a logical part of an application system.
 * Subclasses represent the concrete kinds of components and override the
 * rendering, naming and attribute methods declared here.
 *
 * @see DmhComponentType
 */
public class DmhComponent {
	static final String copyright = "Licensed Material - Property of IBM\n" + "5655-D92\n" + "(C) Copyright IBM Corp. 2000, 2002\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office.";

	/**
	 * the DateFormatter to properly format LocaleTimestamps
	 */
	public static SimpleDateFormat viewTimestampFormat = new SimpleDateFormat(ConfigMgr.get("Common.UI.viewTimestampFormat"));

	/**
	 * DMH objects type
	 * 
	 * @see DmhComponentType
	 */
	private DmhComponentType type = DmhComponentType.UNKNOWN_COMPONENT;

	/**
	 * DMH component key for the component
	 */
	private DmhComponentKey key = DmhComponentKey.UNKNOWN_KEY;
	
	/**
	 * The current request
	 */
	protected DmhRequest dmhRequest = null;
	
	/**
	 * Component name
	 */
	protected String name = null;
	
	/**
	 * <code>isRenderingDetails</code> should be set to <code>true</code>
	 * if we are rendering the details page for this component.
	 * 
	 * @see #isRenderingDetails()
	 * @see #setRenderingDetails(boolean)
	 * @see #isTabbedContent()
	 */
	protected boolean isRenderingDetails = false;

	/**
	 * <code>threadInfo</code> is a link back to the
	 * current thread from which we are running
	 */
	private DmhThreadInfo threadInfo = null;
	
	/**
	 * <ul>
	 * <li><code>true</code> - Replace blanks with the HTML character entity
	 * <code>&amp;nbsp;</code>.
	 * <li><code>false</code> - Do not replace blanks.
	 * </ul>
	 */
	private boolean keepBlanksInNames = false;
	
	/**
	 * Delete confirmation state: no confirmation
	 * @see DmhComponent#getDeleteConfirmationState()
	 */
	public static final int CONFIRM_NONE = 0;
	
	/**
	 * Delete confirmation state: confirmation required
	 * @see DmhComponent#getDeleteConfirmationState()
	 */
	public static final int CONFIRM_NEEDED = 1;
	
	/**
	 * Delete confirmation state: confirmed
	 * @see DmhComponent#getDeleteConfirmationState()
	 */
	public static final int CONFIRM_DONE = 2;

	/**
	 * This keeps every instance built with a request, type and key.
	 */
	private DmhComponent() {
	}

	/**
	 * Constructor
	 * @param request - current request
	 * @param newType - DMH object type
	 * @param newKey - DMH component key
	 */
	public DmhComponent(DmhRequest request, DmhComponentType newType, DmhComponentKey newKey) {
		// Several methods, such as isDeleteAvailable and getDeleteConfirmationState, dereference
		// the request, so it must not be null.
		dmhRequest = request;
		type = newType;
		// setKey replaces a null key with UNKNOWN_KEY, so the key field is never null.
		setKey(newKey);
	}

	/**
	 * Constructor that builds the key from a string.
	 * @param request - current request
	 * @param newType - DMH object type
	 * @param newKey - DMH component key
	 */
	public DmhComponent(DmhRequest request, DmhComponentType newType, String newKey) {
		dmhRequest = request;
		type = newType;
		// Here the key object is always new, so the UNKNOWN_KEY substitution in setKey does not
		// apply.
		setKey(new DmhComponentKey(newKey));
	}

	/**
	 * DMH component access method
	 * @return - get component type.
	 */
	public final DmhComponentType getType() {
		return type;
	}

	/**
	 * DMH component set method
	 * @param newType - component type
	 */
	protected final void setType(DmhComponentType newType) {
		type = newType;
	}

	/**
	 * Get name from DB for this component's key
	 */
	public String getNameFromDB() {
		// this is meant to be derived by the subclasses
		return null;
	}


	/**
	 * Has the component been created in the database? A component exists
	 * when its meta component has a non-zero count and a name is found
	 * in the database.
	 */
	public boolean exists() {
		// A RuntimeException while building the meta component or counting is treated as a zero
		// count, so the method answers false instead of failing. The name lookup runs only for a
		// non-zero count and is outside the try, so its exceptions propagate.
		boolean is = false;
		int count = 0;
		
		try{
			DmhMetaComponent metaComponent = null;
			metaComponent = DmhModel.makeMetaComponent(getType());
			count = metaComponent.getScopedCountIntUncached();
		}catch(java.lang.RuntimeException e){
			count = 0;
			is = false;
		}
		if (count != 0) {
			// count == 0 means the component is not created in the database
			if (getNameFromDB() != null)
				is = true;
		}
		return is;
	}

	/**
	 * It is necessary to call this method once everywhere that a human-readable
	 * database string is displayed or returned.
	 */
	public final String convertHTMLSpecialCharacters(String in) {
		return DmhView.toXMLSafeString(in);
	}

	/**
	 * Component name access method. <code>getName()</code> should be used rather
	 * than <code>getNameFromDB()</code> so that
	 * <code>convertHTMLSpecialCharacters(<i>retval</i>)</code> is correct.
	 */
	public String getName() {
		// The raw name is cached in the name field on the first call. If getNameFromDB returns
		// null, nothing is cached and the lookup repeats on every call. The returned value is
		// trimmed and HTML-converted, so it can differ from the cached raw name.
		String retval;
		int i;
		
		if (name == null) {
			name = getNameFromDB();
		}
		retval = name;
		i = 0;
		
		//  This code strips trailing spaces from the component's name
		if (retval != null) {
			// This leaves i at the length without trailing blanks. For example, "ABC  " has length
			// 5 and gives i = 3, and an all-blank name gives 0, which yields an empty string. Only
			// ' ' is stripped; leading blanks and tabs are kept.
			for (i = retval.length(); 
					i > 0 && retval.charAt(i - 1) == ' '; 
						i-- ) {
				// loop through the name to know that length of a name beyond trailing spaces
			}
		}
		
		if (retval != null &&  i > -1) {
			retval = retval.substring(0,i);
		}
		// Conversion runs after trimming and before the blank replacement, so the &nbsp; entities
		// added below are not themselves converted.
		retval = convertHTMLSpecialCharacters(retval);
		
		//  This code replaces, if set, all the blank spaces in the component's name with &nbsp; 
		if (retval != null && isKeepBlanksInNames()) {
			retval = DmhString.replace(retval, " ", "&nbsp;");
		}
		return retval;
	}
	
	/**
	 * Useful way to compare two components
	 */
	public final boolean equals(DmhComponent cmpnt) {
		// This overloads rather than overrides Object.equals, so equals(Object) and hash-based
		// collections still compare identity. Only the keys are compared: components of different
		// types with equal keys are equal here. The key is never null because setKey substitutes
		// UNKNOWN_KEY.
		boolean b = false;
		if (cmpnt != null)
			b = key.equals(cmpnt.getKey());
		return b;
	}

	/**
	 * Component name set method.
	 * @param newName - component name, not null
	 */
	public final void setName(String newName) {
		// A null value makes the next getName() call read the name from the database again.
		name = newName;
	}

	/**
	 * DMH key access method.
	 * @return the component key
	 */
	public final DmhComponentKey getKey() {
		return key;
	}

	/**
	 * @return the key as an int, or 0 if the key is not numeric
	 */
	public int getKeyId(){
		// A key whose string form is not an integer, including one beyond the int range, gives 0.
		// That 0 cannot be told apart from a key that really is 0.
		int id = 0;
		try{
			id = Integer.parseInt(getKey().toString());
		}
		catch(NumberFormatException e){
			//do nothing
		}
		return id;
	}

	/**
	 * DMH key set method.
	 * @param newKey - component key. If null set to {@link DmhComponentKey#UNKNOWN_KEY}
	 * @see DmhComponentKey#UNKNOWN_KEY
	 */
	public final void setKey(DmhComponentKey newKey) {
		if (newKey != null) {
			key = newKey;
		} else {
			key = DmhComponentKey.UNKNOWN_KEY;
		}
	}

	/**
	 * @return The URL to the help text for this DMH component
	 */
	public String getPageHelpURL() {
		//get detail view help URL
		return DmhHelp.getPageHelpURL();
	}

	/**
	 * @return The URL of the detail view of this DMH component
	 */
	public String getDetailsUrl() {
		// The link is built from the thread's current request, not from the dmhRequest field,
		// which this local hides.
		DmhRequest dmhRequest = DmhRequest.currentRequest();
		String linkData = "DmhPageServlet?pagetype=details" + "&cmpntType=" + this.getType().getId() + "&key=" + this.getKey();
		
		// Append the project parameter to specify that we are in Project context.
		linkData = DmhMetaComponentProject.addProjectContextParameter(dmhRequest, linkData);
		
		// Applications, projects and sites are rendered with the scoped servlet URL
		if (this.getType() == DmhComponentType.APPLICATION || this.getType() == DmhComponentType.PROJECT || this.getType() == DmhComponentType.SITE) {
			linkData = dmhRequest.getDmhUrlBean().renderServletUrlWithScope(linkData);
		} else {
			linkData = dmhRequest.getDmhUrlBean().renderServletUrl(linkData);
		}
		return linkData;
	}
	
	/**
	 * @return the actions of this component; none by default
	 */
	public String[] getActions() {
		return new String[]{};
	}
	
	/**
	 * Subtitle to display when this generic component is rendered.
	 * @return - a String that is the subtitle
	 */
	public String getDetailsSubtitle() {
		return "";
	}

	/**
	 * Header information to display when a DMH component is shown in
	 * a detailed-view form.
	 *
	 * @return - array of name - value pairs to render
	 */
	public String[][] getDetailsHeader() {
		// This reads the raw field rather than getName(), so the value is not trimmed or converted
		// and is null until a name has been loaded or set.
		String[][] h = new String[1][2];
		h[0][0] = "Generic component instance name:&nbsp;";
		h[0][1] = name;
		return h;
	}

	/**
	 * Adds the rows of the component's own attributes (such as metrics) to the details header,
	 * starting at row; a component without any adds none.
	 *
	 * @return the next row available
	 */
	public int getAttributesToRender(String[][] rows, int row) {
		return row;
	}


	/**
	 * Display name of this component
	 * @return - name of this component
	 */
	public String toString() {
		return (getName());
	}
	
	/**
	 * Returns the HTML link to the create URL for this component
	 */
	public static String getCreateLink() {
		return "";
	}

	/**
	 * Returns the HTML link to the details page for this component
	 *
	 * @return -  a String of HTML code
	 */
	public String getDetailsLink() {
		return getDetailsLink(null);
	}

	/**
	 * Returns the HTML link to the details page for this component
	 *
	 * @param target - target attribute
	 * @return -  a String of HTML code
	 */
	public String getDetailsLink(String target) {
		// Both URL and name non-blank give a link. A blank URL with a name gives the plain name. A
		// blank name gives the &nbsp; placeholder.
		String s = "&nbsp;";
		
		String url = getDetailsUrl();
		if (url == null) {
			url = "";
		}
		if ((url == null || url.trim().equals("")) && (getName() != null  && !getName().trim().equals("")))  {
			s = (getName());
		}
		if (url != null && getName() != null && !url.trim().equals("") && !getName().trim().equals(""))  {
			s = DmhView.makeLink(dmhRequest, url, getName(), target);
		}
		return s;
	}

	/**
	 * Returns the HTML link that sends the user to the manage annotation text dialog
	 * for the text associated with this component
	 * 
	 * @param text the link's text 
	 * @return a String of HTML code, <code>null</code> if {@link #getMetaComponent() getMetaComponent()}<code>.isAnnotatable()</code>
	 *         <code> == false</code>
	 */
	public String getAnnotateLink(String text) {
		// The result is null when the type is not annotatable or when a BMS map has no
		// dmh_map_file row. The first matching instanceof branch decides which type and key the
		// annotation is kept against.
		String servletLink = null;
		if (getMetaComponent().isAnnotatable()) {			
			String cmpntType = getType().toString();
			String key = getKey().toString();

			// Program and batch job annotations are kept against their member,
			// IMS DBD and PSB annotations against their file.
			if (this instanceof DmhComponentProgram) {
				DmhComponentProgram p = (DmhComponentProgram) this;
				cmpntType = p.getMember().getType().toString();
				key = p.getMember().getKey().toString();
				
			} else if (this instanceof DmhComponentBatchJob) {
				DmhComponentBatchJob b = (DmhComponentBatchJob) this;
				cmpntType = b.getMember().getType().toString();
				key = b.getMember().getKey().toString();

			} else if (this instanceof DmhComponentImsDbd) {
				DmhComponentImsDbd d = (DmhComponentImsDbd) this;
				cmpntType = d.getFile().getType().toString();
				key = d.getFile().getKey().toString();

			} else if (this instanceof DmhComponentImsPsb) {
				DmhComponentImsPsb p = (DmhComponentImsPsb) this;
				cmpntType = p.getFile().getType().toString();
				key = p.getFile().getKey().toString();

			} else if (this instanceof DmhComponentMember) {
				DmhComponentMember m = (DmhComponentMember) this;
				if (m.isBMSMap()) {

					String sql = "SELECT 1 FROM $(SCHEMA).dmh_map_file WHERE file_id = ?";
					int exists = DmhDatabase.executeReusableQueryForSingleInt(sql,
							new Object[] { new Integer(m.getKey().getId1()) }, 0);
					
					// A result of 0 means no row for the map's file id. Clearing cmpntType then
					// suppresses the link.
					if (exists == 0) {
						cmpntType = null;
					}
					
				}
			}

			if (cmpntType != null) {

				String linkData = "DmhPageServlet?pagetype=DmhManageAnnotText" + 
						"&cmpntType=" + cmpntType + "&key=" + key + "&dialog=1";

				// The window target is built from type and key, so each component gets its own
				// dialog window and opening it again reuses that window.
				String targetData = "manageAnnotText_" + cmpntType + "_" + key;

				servletLink = DmhView.makeServletLink(dmhRequest, linkData, DmhMessageText.getText(text), targetData);
			}
		}
		return servletLink;
	}
	
	
	/**
	 * Will this component support deletion?
	 *
	 * @return true if the component can be deleted, false if delete function is not supported.
	 */
	public boolean isDeleteAvailable() {
		// Deletion needs an administrator and is never offered in project context.
		boolean deleteAvailable = dmhRequest.isUserAdministrator();
		
		if (deleteAvailable && DmhMetaComponentProject.isInProjectContext(dmhRequest)) {
			deleteAvailable = false;
		}
		
		return deleteAvailable;
	}
	
	/**
	 * Returns the HTML link to the delete confirmation URL for this component 
	 * @param text - link text
	 * @return HTML string for delete link
	 */
	public String getDeleteLink(String text) {
		String s = null;
		
		if (!isDeleteAvailable()) {
			return null;
		}
		if (text == null) {
			text = DmhMessageText.getText("component_delete");
		}

		s = getDeleteUrl();
		// A blank delete URL is treated as no URL, so no empty anchor is written.
		if (s != null && s.trim().equals("")) {
			s = null;
		}
		if (s != null) {
			String name = getName();
			// Backslashes are doubled first so the escapes added on the next lines are not doubled
			// again. For example, O'Brien becomes O\&#039;Brien. The name is embedded in a
			// double-quoted script string inside a single-quoted onClick attribute.
			name = DmhString.replace(getName(), "\\", "\\\\");
			name = DmhString.replace(name, "'", "\\&#039;");
			name = DmhString.replace(name, "&quot;", "\\&quot;");
			String confirm = "";
			// With the default of true the link asks in the browser. A subclass returning false
			// relies on the confirm parameter from getDeleteUrl instead.
			if (useImmediateDeleteConfirmation()) {
				confirm = " onClick='return confirm(\"" + getDeleteConfirmationText(name) + "\")'";
			}
			s = "\"" + s + "\"";
			s = "<a href=" + s + confirm + ">" + text + "</a>";
		}
		return s;
	}
	
	/**
	 * Returns the confirmation text for this component
	 */
	public String getDeleteConfirmationText(String name) {
	
		String text = null;
		text = DmhMessageText.getText("component_confirmdelete", name);
		return text;
	}
	
	/**
	 * Returns the HTML link to the delete confirmation URL for this component
	 * @return HTML string for delete link
	 */
	public String getDeleteLink() {
		return (getDeleteLink(DmhMessageText.getText("component_delete")));
	}

	/**
	 * Deletes the component.  The confirmation should have occured before
	 * this is called.
	 */
	public void deleteComponent() {
	}
	
	/**
	 * @return The URL of the delete confirmation for this component
	 */
	public String getDeleteUrl() {		

		// Compute the URL for the delete button
		DmhURL url = DmhURL.getCurrentServletURL();
		// The delete request goes back to the current servlet URL with the key and the type string
		// added.
		url.addQueryItem("cmpntDelete", getKey().toString());
		url.addQueryItem("cmpntDeleteType", getType().toString());

		// Add a confirm parameter if we are not in the confirmed state
		if (getDeleteConfirmationState() == CONFIRM_NONE && getDeleteConfirmationText() != null) {
			url.addQueryItem("confirm", String.valueOf(CONFIRM_NEEDED));
		}

		// If we are in the confirmed state we have been doing the delete 
		// processing and now need to clear that state.
		else if (getDeleteConfirmationState() == CONFIRM_DONE) {
			// The confirm parameter is dropped so that links rendered after a completed delete do
			// not ask again.
			url.removeQueryItem("confirm");
		}
		return url.toString();
	}

	/**
	 * Deletes all annotation text associated with this component
	 */
	public void deleteAnnotationText() {
		DmhAnnotationText.deleteTextFor(dmhRequest, this);
	}

	/**
	 * Renders search fields for this component. Subclasses
	 * <b>may</b> override this method. The
	 * following method <code>hasGlobalSearch</code> should also be overridden as
	 * specified.
	 *
	 * @see #hasGlobalSearch()
	 * @param out - PrintWriter to write to
	 */
	public void renderGlobalSearch(PrintWriter out) {
		out.flush();
	}

	/**
	 * Whether this component offers a global search. Subclasses that return
	 * true should override <code>renderGlobalSearch</code> to render the
	 * search fields.
	 *
	 * @see #renderGlobalSearch(PrintWriter)
	 * @return - whether this is supported.
	 */
	public boolean hasGlobalSearch() {
		return false;
	}

	/**
	 * Render the DMH component in more detail than the summary view.
	 * Default render method does nothing.
	 *
	 * @param out - PrintWriter to write to
	 */
	public void renderDetails(PrintWriter out) {
		out.flush();
	}

	/**
	 * Render the DMH component in diagram form. Default render method does nothing.
	 *
	 * @param out - PrintWriter to write to
	 */
	public void renderDiagram(PrintWriter out) {
		out.flush();
	}

	/**
	 * Get locale timestamp.
	 *
	 * @param date - value from DMH database for date.
	 * @param time - value from DMH database for time string
	 * @return - string representing the timestamp for the Locale of the browser.
	 */
	public String getLocaleTimestamp(String date, String time) {
		// The combined text must be in the form Timestamp.valueOf accepts, yyyy-mm-dd hh:mm:ss
		// with optional fractions. Anything else, including a null part, throws
		// IllegalArgumentException.
		return (getLocaleTimestamp(date + " " + time));
	}

	/**
	 * Get locale timestamp given combined date + time string
	 *
	 * @param dateAndTime - value from DMH database for date + time
	 * @return - string representing the timestamp for the Locale of the browser.
	 */
	public String getLocaleTimestamp(String dateAndTime) {
		Timestamp ts = Timestamp.valueOf(dateAndTime);
		String timeStamp;
		synchronized (viewTimestampFormat) {
			timeStamp = viewTimestampFormat.format(ts);
		}
		return timeStamp;
	}

	/**
	 * Debugging method that returns the base attributes of this component
	 * as a piece of HTML.
	 *
	 * @return - String with the type, key and name of this component
	 */
	public String dump() {
		String ret = null;
		ret = "<br><b> DmhComponent</b> type = " + type;
		ret = ret + " key = " + key;
		ret = ret + " name = " + name;
		return(ret);
	}

	/**
	 * Displays the annotation text for this component.
	 * If null return a message saying that there is none
	 * @param out
	 */
	public void renderAnnotTextOrMessage(PrintWriter out) {
		// The OrMessage variants pass showEmptyMessage as true, so a message is shown when there
		// is no text.
		renderAnnotText(out, true, true);
	}
	/**
	 * Displays the annotation text for this component.
	 * If null return a message saying that there is none
	 * @param out
	 * @param isShowTopBorder 
	 */
	public void renderAnnotTextOrMessage(PrintWriter out, boolean isShowTopBorder) {
		renderAnnotText(out, true, isShowTopBorder);
	}
	
	/**
	 * Display the annotation text for this component. This is
	 * for input and update to/of the text
	 * @param out
	 */
	public void renderAnnotText(PrintWriter out) {
		renderAnnotText(out,false,true);
	}
	
	/**
	 * Display the annotation text for this component. This is
	 * for input and update to/of the text
	 * @param out
	 * @param showEmptyMessage 
	 * @param isShowTopBorder 
	 */
	public void renderAnnotText(PrintWriter out, boolean showEmptyMessage, boolean isShowTopBorder) {
		
		if (shouldRenderAnnotText()) {
			DmhView.renderAnnotText(out, dmhRequest, this, showEmptyMessage, isShowTopBorder);
		}
	}
	
	
	/**
	 * get summary information annotation text
	 * @param textType
	 * @return the annotation text of the given type
	 */
	public String getSummaryAnnotText(Integer textType) {
		// A null textType fails on unboxing.
		DmhAnnotationText annotText = new DmhAnnotationText(dmhRequest, getType(), getKey(), textType.intValue(), null);
		return annotText.getValue();
	}

	/**
	 * @return The page title for the details page of this component
	 */
	public String getPageTitle() {
		return getPageTitle(true);
	}
	
	public String getPageTitle(boolean isIncludeProjCtx) {
		String result = null;
		result = DmhMessageText.getText("viewPageDetails_pageTitle", getAssetTypeText(), getDetailsSubtitle());
		if (isIncludeProjCtx) {
			if (DmhMetaComponentProject.isInProjectContext(dmhRequest)) {
				// A project page gets no project prefix, since the page is the project itself.
				if (!(this instanceof DmhComponentProject)) {
					String label = DmhMessageText.getText("componentProject_impactProjectTitle");
					result = label + " " + result;
				}
			}
		}
		return result;
	}
		
	/**
	 * @return The asset type text name for display
	 */
	public String getAssetTypeText() {
		return getType().getDescription(dmhRequest);
	}
	
	/**
	 * Output instruction text for this page
	 * @param out
	 */
	public void renderPageInstructions(PrintWriter out) {
		//to be overridden - implementation here just flushes out.
		out.flush();
	}

	/**
	 * Performs database update of the component. Nothing is updated by default.
	 */
	public boolean updateComponent() {
		return false;
	}

	public void addRemoveComponent() {
	}
	/**
	 * Calculate the URL for redirecting a user after creating a component.
	 * @param dmhRequest
	 * @return the URL, <code>null</code> by default
	 */
	public String createUrlForAfterCreateComponent(DmhRequest dmhRequest) {
		return null;
	}
	
	/**
	 * Get the state of the confirmation
	 * @return the confirmation state
	 */
	public int getDeleteConfirmationState() 
	{
		return dmhRequest.getUrlParameterInt("confirm");
	}
	/**
	 * Determines whether to have the warning dialog pop up as the page is
	 * rendered instead of after the user has pressed delete.
	 * 
	 * @return <ul>
	 * 	<li>true = prompt immediately when page is rendered
	 * 	<li>false = prompt after user has pressed delete
	 * </ul>
	 */
	public boolean useImmediateDeleteConfirmation() 
	{
		return true;
	}

	/**
	 * Returns the delete confirmation text.
	 */
	public String getDeleteConfirmationText() 
	{
		// Default to not doing confirmation.  Part panels that want it
		// should override this method to return whatever text the part
		// needs to indicate.
		return null;
	}

	/**
	 * Returns the HTML link that is to be displayed as the last column of the
	 * summary table for this component.
	 */
	public String getSummaryActionLinks() 
	{
		return null;
	}
	
	/**
	 * Distinguish whether a component is rendering only for its details, or for
	 * something like a diagram, tab view, or paged table.
	 * 
	 * @return <ul>
	 * 	<li><code>true</code> = the component is rendering details</li>
	 *  <li><code>false</code> = not rendering details (but possibly for something else)</li>
	 * </ul>
	 * @see #isTabbedContent()
	 */
	public boolean isRenderingDetails() {
		return isRenderingDetails;
	}
	
	/**
	 * @param isRenderingDetails <ul>
	 * 	<li><code>true</code> = the component is rendering details</li>
	 *  <li><code>false</code> = not rendering details (but possibly for something else)</li>
	 * </ul>
	 */
	public void setRenderingDetails(boolean isRenderingDetails) {
		this.isRenderingDetails = isRenderingDetails;
	}

	/**
	 * <ul>
	 * <li><code>true</code> = This object renders it own
	 * details differently depending on whether the object is
	 * rendered in the context of a tabbed content.</li>
	 * 
	 * <li><code>false</code> = The details are the same
	 * regardless of context within the tabbed content.</li>
	 * </ul>
	 * @return <code>(this instanceof DmhViewITabbedContent)</code>
	 */
	public boolean isTabbedContent() {
		if (this instanceof DmhViewITabbedContent) {
			return true;
		}
		return false;
	}
	
	/**
	 * Should the annotation text be displayed when rendering details?
	 * Batch jobs and programs defer to their member. Otherwise the answer is
	 * <b>no</b> where <code>isTabbedContent() &amp;&amp; !isRenderingDetails()</code>,
	 * and whether the component is annotatable in all other cases.
	 * 
	 * @return whether to render the annotation text
	 */
	protected boolean shouldRenderAnnotText() {

		// Batch jobs and programs defer to their member, matching getAnnotateLink, which keeps
		// their annotations against the member.
		if (this instanceof DmhComponentBatchJob) {
			return ((DmhComponentBatchJob) this).getMember().shouldRenderAnnotText();
			
		} else if (this instanceof DmhComponentProgram) {
			return ((DmhComponentProgram) this).getMember().shouldRenderAnnotText();
		}
		
		// Tabbed content shows annotations only while its details page is being rendered.
		if (isTabbedContent() && !isRenderingDetails()) {
			return false;
		}
		return getMetaComponent().isAnnotatable();
	}
	
	/**
	 * @return the meta component associated to this component.
	 */
	public DmhMetaComponent getMetaComponent() {
		return DmhModel.makeMetaComponent(type);
	}

	/**
	 * Generic method for getting the value of an attribute for
	 * a component given the attribute name.
	 *
	 * @param attributeName - attribute name
	 * @return - attribute value associated with a given attribute for this component
	 */
	public String getAttributeValue(String attributeName) {
		String value = null;
		
		// Names are trimmed and compared ignoring case, so " name" matches "Name". A null name
		// fails on trim.
		attributeName = attributeName.trim();
		
		if (attributeName.equalsIgnoreCase("Name")) {
			// This is the raw database value, not converted for HTML as getName() would be.
			value = getNameFromDB().trim();	// trim removes trailing spaces
		} else if (attributeName.equalsIgnoreCase("DetailsURL")) {
			value = getDetailsUrl();
		} else if (attributeName.equalsIgnoreCase("AnalysisStatus")) {
			value = getAnalysisStatusCodeFull();
		} else if (attributeName.equalsIgnoreCase("ExternalAnnotation")) {
			value = getAnnotateValue(WsaaExternalConfig.ExternalAnnotationAttributeCode);
		} else if (attributeName.equalsIgnoreCase("Site")) {
			DmhComponentSite s = getSite();
			if (s != null) {
				value = s.getNameFromDB().trim();
			}
		} else if (attributeName.equalsIgnoreCase("SourceLocation")) {
			DmhSourceLocation sl = getSourceLocation();
			if (sl != null) {
				value = sl.getFullyQualifiedName();
			}
		} else if (attributeName.equalsIgnoreCase("DefinitionLine")) {
			// The base getSourceLocation(boolean) returns the same location whatever the flag is.
			DmhSourceLocation sl = getSourceLocation(true);
			if (sl != null) {
				value = "" + sl.getMemberLine();
			}
		} else if (attributeName.equalsIgnoreCase("DefinitionColumn")) {
			DmhSourceLocation sl = getSourceLocation(true);
			if (sl != null) {
				value = "" + sl.getMemberColumn();
			}
		} else if (attributeName.equalsIgnoreCase("Language")) {
			DmhSourceLocation sl = getSourceLocation();
			if (sl != null) {
				value = sl.getMem().getLanguageCd();
			}
		} else if (attributeName.equalsIgnoreCase("FileType")) {
			DmhSourceLocation sl = getSourceLocation();
			if (sl != null) {
				value = sl.getMem().getMemberTypeCd();
			}
		} else if (attributeName.equalsIgnoreCase("ContainerName")) {
			DmhSourceLocation sl = getSourceLocation();
			if (sl != null) {
				value = sl.getLib().getNameFromDB();
			}
		} else if (attributeName.equalsIgnoreCase("ContainerAccessMethod")) {
			DmhSourceLocation sl = getSourceLocation();
			if (sl != null) {
				value = sl.getLib().getLibType();
			}
		} else if (attributeName.equalsIgnoreCase("FileName")) {
			DmhSourceLocation sl = getSourceLocation();
			if (sl != null) {
				value = sl.getMem().getNameFromDB();
			}
		} else if (attributeName.equalsIgnoreCase("ViewSourceURL")) {
			DmhSourceLocation sl = getSourceLocation();
			if (sl != null) {
				value = sl.getDetailsUrl();
			}
		} else if (attributeName.equalsIgnoreCase("ProgramStructureURL")) {
			DmhURL url = getDiagramBeanURL(DmhDiagramBean.TYPE_PROGRAM_STRUCTURE);
			if (url != null) {
				value = url.toString();
			}
		} else if (attributeName.equalsIgnoreCase("ProgramName")) {
			DmhComponentProgram p = getProgram();
			if (p != null) {
				value = p.getNameFromDB().trim();
			}
		} else if (attributeName.equalsIgnoreCase("RegionName")) {
			DmhComponent r = getRegion();
			if (r != null) {
				value = r.getNameFromDB().trim();
			}
		} else if (attributeName.equalsIgnoreCase("GroupName")) {
			DmhComponentCicsGroup g = getGroup();
			if (g != null) {
				value = g.getNameFromDB().trim();
			}
		} else if (attributeName.equalsIgnoreCase("RunUnitName")) {
			DmhComponentRunUnit ru = getRunUnit();
			if (ru != null) {
				value = ru.getNameFromDB().trim();
			}
		} else if (attributeName.equalsIgnoreCase("CanBeImpactSeed")) {
			value = "false";
			if (getMetaComponent().canAnalyzeImpact()) {
				value = "true";
			}
		} else {
			// Unknown names go to the subclass hook, and a null result there is taken as
			// unsupported. A supported subclass attribute whose value is null therefore still
			// throws. The branches above, for example Site with no site, return null without
			// throwing.
			value = getAttributeComponentSpecific(attributeName);
			if (value == null) {
				String errMsg ="DmhComponent.getAttributeValue - " +
					"invoked with unsupported attribute name: '" + attributeName + "'.";				
				throw new DmhException(errMsg);
			}
		}
		
		return value;
	}

	/**
	 * Get component specific attributes in subclasses. Any subclass that has
	 * 	attributes other than the ones already handled by DmhComponent will 
	 * 	override this method to obtain the attributes
	 * @param attributeName
	 * @return the attribute value
	 */
	public String getAttributeComponentSpecific(String attributeName) {
		// The base hook returns null for every name, so any name not handled in getAttributeValue
		// throws.
		if(attributeName == null){
			return null;
		}
		else{
			return null;
		}
	}
	/**
	 * Get the Run Unit component for this component. Used for getAttributeValue
	 * @return the Run Unit component
	 */
	public DmhComponentRunUnit getRunUnit() {
		return null;
	}
	
	/**
	 * Get the CICS group that it belongs to
	 * @return the CICS Group
	 */
	public DmhComponentCicsGroup getGroup() {
		return null;
	}
	
	/**
	 * Get the component region
	 * @return the CICS Region
	 */
	public DmhComponent getRegion() {
		return null;
	}
	
	/**
	 * Get the component program
	 * @return the program
	 */
	public DmhComponentProgram getProgram() {
		return null;
	}
	
	/**
	 * Get the Site component for this component
	 * @return the site component
	 */
	public DmhComponentSite getSite() {
		return null;
	}
	
	/**
	 * Generic method for setting the value of an attribute for a component given the
	 * attribute name and the new attribute value.
	 *
	 * @param attributeName - attribute name, not null
	 * @param attributeValue - attribute value - new value of component
	 */
	public void setAttributeValue(String attributeName, String attributeValue) {
		attributeName = attributeName.trim();
		
		// Only these two attributes can be set. "Name" only replaces the cached name field;
		// nothing is written to the database here.
		if (attributeName.equalsIgnoreCase("ExternalAnnotation")) {
			setAnnotateValue(WsaaExternalConfig.ExternalAnnotationAttributeCode, attributeValue);
		} else if (attributeName.equalsIgnoreCase("Name")) { 
			setName(attributeValue);
		} else {
			String errMsg ="DmhComponent.setAttributeValue - " +
				"invoked with unsupported attribute name: '" + attributeName + "' (" + attributeValue + ").";
			throw new DmhException(errMsg);
		}
	}

	/**
	 * Generic method for getting a list of DmhComponent items related to 'this' component
	 * given the relationship name supplied.
	 *
	 * @param relationshipName - relationship name
	 * @return an array of component object which are related to the current component
	 */
	public DmhComponent[] getRelatedComponents(String relationshipName) {
		// DmhComponent related components
		DmhComponent[] cmpts = null;
		
		relationshipName = relationshipName.trim();
		// Every relationship name is resolved by the subclass hook. An empty array means no
		// related components, while null means unsupported and throws. With the base hook this
		// method always throws.
		cmpts = getRelatedComponentsComponentSpecific(relationshipName);
		if (cmpts == null) {
			String errMsg ="DmhComponent.getAttributeValue - " +
				"invoked with unsupported relationship name: '" + relationshipName + "'.";
			
			throw new DmhException(errMsg);
		}		
		return cmpts;
	}

	/**
	 * Get component specific related components in subclasses. Any subclass that has
	 * 	related components other than the ones already handled by DmhComponent will 
	 * 	override this method to obtain the related components
	 * @param relationshipName
	 * @return the component specific related components
	 */
	public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {
		if(relationshipName == null){
			return null;
		}
		else{
			return null;
		}
	}
	
	/**
	 * Returns an empty list of the files needed to build this component.
	 * Derived classes override with the members that this component
	 * needs to recreate its build process.
	 *
	 * @return - Array of DmhComponentMember.
	 */
	protected DmhComponentMember[] getFilesNeededToBuild() {
		// Returns an empty array, never null, so callers can iterate without a check.
		return new DmhComponentMember[0];
	}
	
	/**
	 * Gets the annotation text that has been attached to the component.<br>
	 * This assumes that there is only one annotation text for a given type.
	 *
	 * @param annotationCode 
	 * @return the string associated with the component that matches the type
	 */
	private String getAnnotateValue(int annotationCode) {
		DmhAnnotationText annotation = new DmhAnnotationText( dmhRequest, type, key, annotationCode, "" );
		return annotation.getValue();
	}

	/**
	 * Sets the annotation text for the component to the new value.<br>
	 * This assumes only one annotation text for a given type.<br>
	 *
	 * @param annotationCode 
	 * @param attributeValue - the new text to set to the value in the annotation
	 */
	private void setAnnotateValue(int annotationCode, String attributeValue) {
		DmhAnnotationText annotation = new DmhAnnotationText( dmhRequest, type, key, annotationCode, "" );
		annotation.setValue(attributeValue);
		return;
	}

	/**
	 * Gets the code for the analysis status of a component
	 * for this component and its sub components.
	 * @return - the code value representing the status
	 */
	public String getAnalysisStatusCd(){
		return "";
	}
	
	/**
	 * Gets the full text of the "worst" analysis status for this
	 * component and any subcomponents.
	 */
	public String getAnalysisStatusCodeFull(){
		// Subclasses that have the capability of representing a status of all thier
		// subcomponents will override this.
		return(getAnalysisStatusCd());
	}
	
	/**
	 * Gets the location of a component
	 * @return - the source location, <code>null</code> by default
	 */
	public DmhSourceLocation getSourceLocation() {
		return null;
	}

	/**
	 * Get source location.
	 * @param includeFragment - if true then get file with sub-file fragment identification
	 * @return the DmhSourceLocation for this component
	 */
	public DmhSourceLocation getSourceLocation(boolean includeFragment) {
		if (includeFragment) {
			return(getSourceLocation());
		}
		else {
			return(getSourceLocation());
		}
	}
	
	/**
	 * Gets the DMH thread running this component
	 * @return the thread info
	 */
	public DmhThreadInfo getThreadInfo() {
	
		// The thread info is bound once, to the thread that first asks. A component later used on
		// another thread keeps that first value.
		if (threadInfo == null) {
			threadInfo = DmhThreadInfo.currentThreadInfo();
		}
		return threadInfo;
	}
	/**
	 * Using the component type id and key get the activity records for this component
	 * @param cmpntTypeId
	 * @param key
	 * @return the activity records
	 */
	public DmhResultSetArray getActivityRecords(int cmpntTypeId, int key) {
		return getActivityRecords(cmpntTypeId, -1, key);
	}

	/**
	 * Get the activity records
	 * @param cmpntTypeId1
	 * @param cmpntTypeId2 - second type id, -1 if none
	 * @param key
	 * @return the activity records
	 */
	public DmhResultSetArray getActivityRecords(int cmpntTypeId1, int cmpntTypeId2, int key) {
		
		String cmpntTypeIds = String.valueOf(cmpntTypeId1);
		// A second type of -1 is left out. For example, types 12 and 15 give IN (12, 15). Only
		// related_id_1 is matched, and rows come back in creation order.
		if (cmpntTypeId2 != -1) {
			cmpntTypeIds = cmpntTypeIds + ", " + cmpntTypeId2;
		}
		String sql = "SELECT rc, analysis_type, message_text FROM $(SCHEMA).dmh_activity_log "
			+ "WHERE cmpnt_type_id IN (" + cmpntTypeIds + ") "
			+ "AND related_id_1 = " + key + " "
			+ "ORDER BY CREATE_TIMESTAMP";

		DmhResultSetArray rsa = DmhResultSetArray.create(sql);
		// Trailing blanks are removed from column values as they are read.
		rsa.setAutoTrim(true);
		return rsa;
	}

	/**
	 * Get the activity records
	 * @return the activity records
	 */
	public DmhResultSetArray getActivityRecords() {
		
		// Only the first key part is used, so components that differ only in later key parts share
		// these records.
		return getActivityRecords(getType().getId(), getKey().getId1());
	}

	/**
	 * Get the queue records for this component
	 * @param cmpntTypeId1
	 * @param key1
	 * @return queue records
	 */
	public DmhResultSetArray getQueueRecords(int cmpntTypeId1, int key1) {
		
		StringBuffer sql = new StringBuffer();
		// The outer join keeps queue rows that have no dmh_queue_type row. VALUE gives them an
		// empty description and a run order of 0, so they sort first. Only rows with related_id_2
		// = 0 are matched.
		sql.append("SELECT analysis_type_cd, analysis_parms, value(t.description, '') as description")
			.append(", VALUE(t.queue_run_order, 0) AS queue_run_order")
 			.append(" FROM ")
			.append(" $(SCHEMA).dmh_analysis_queue q ")
			.append(" LEFT OUTER JOIN $(SCHEMA).dmh_queue_type t ON t.queue_type_id = q.analysis_type_cd ")
		    .append(new StringBuffer().append(" WHERE q.related_id_1 = ").append(key1).toString())
			.append(" AND q.related_id_2 = 0")
			.append(new StringBuffer().append(" AND q.cmpnt_type_id_1 = ").append(cmpntTypeId1).toString())
			.append(" ORDER BY queue_run_order, q.create_timestamp");
		
		DmhResultSetArray rsa = DmhResultSetArray.create(sql.toString());
		rsa.setAutoTrim(true);
		return rsa;
	}

	/**
	 * Get the queue records for this component
	 * @return the queue records
	 */
	public DmhResultSetArray getQueueRecords() {
		
		// Only the first key part is used, as in getActivityRecords().
		return getQueueRecords(getType().getId(), getKey().getId1());
	}
	
	/**
	 * Returns the setting of the flag whether to keep all the 
	 * blanks in the component's name or replace them with &nbsp;
	 */
	public boolean isKeepBlanksInNames() {
		return keepBlanksInNames;
	}
	
	/**
	 * Sets the flag whether to keep all the blanks in the component's name
	 * or replace them with &nbsp;
	 */
	public void setKeepBlanksInNames(boolean b) {
		keepBlanksInNames = b;
	}
	
	public DmhHTMLLinkHandler getHandledHTMLLink(int linkTypeId) {
		// fill in the default values
		HashMap properties = new HashMap();
		// These defaults are handed to the handler. An unknown link type id returns null without
		// them.
		properties.put("CMPNT_TYPE_ID", String.valueOf(getType().getId()));
		properties.put("COMPONENT", this);
		properties.put("KEY", getKey().toString());
		DmhHTMLLinkHandler link = DmhHTMLLinkManager.getHandlerWithId(linkTypeId);
		if (link != null) {
			link.setDefaultValues(properties);
		}
		return link;
	}
	
	/**
	 * Gets the URL of the program structure diagram
	 * @return DmhURL for the link
	 */
	public DmhURL getDiagramBeanURL(int diagramBeanId) {
		// only the program structure diagram is supported
		if (diagramBeanId != DmhDiagramBean.TYPE_PROGRAM_STRUCTURE){
			// Any other id is coerced, so every caller gets the program structure diagram.
			diagramBeanId = DmhDiagramBean.TYPE_PROGRAM_STRUCTURE;
		}
		DmhURL url = null;
		DmhDiagramBean bean = getDiagramBean(diagramBeanId);
		
		if (bean != null) {
			url = new DmhURL(bean.getDetailsURL());
		}
		return url;
	}
	
	/**
	 * Finds the diagram bean of the given diagram type for this component.
	 * @param diagramBeanId
	 * @return the diagram bean, or <code>null</code> if there is none
	 */
	public DmhDiagramBean getDiagramBean(int diagramBeanId){
		// The scan takes the first bean in set order whose diagram type matches and returns null
		// when none does.
		SortedSet beans = DmhDiagramBean.getBeansForComponent(this);
		DmhDiagramBean bean = null;
		Iterator i = beans.iterator();
		while ((bean == null) && i.hasNext()) {
			bean = (DmhDiagramBean) i.next();
			// Resetting to null keeps the loop going past beans of other types.
			if (bean.getDiagramTypeId() != diagramBeanId) {
				bean = null;
			}
		}
		return bean;
	}
	
	protected String getCreateImpactUrl() {
		String typeId = String.valueOf(getType().getId()); 
		return DmhIAWizard.getCreateNewIAURLzOS(typeId, getKey());
	}
	
	/**
	 * Render the Metrics Overview tab
	 */
	public void renderMetricsOverview(PrintWriter out) {
		DmhInfoMetricsOverview metrics = new DmhInfoMetricsOverview();
		metrics.render(this, out);
	}

	
	/**
	 * Render the detailed Metrics Details tab
	 */
	public void renderMetricsDetails(PrintWriter out) {
		DmhInfoMetricsDetails metricsDetail = new DmhInfoMetricsDetails();
		metricsDetail.render(this, out);
	}
	
	
	/**
	 * Render the active, saved user-defined relationships for this asset.
	 */
	public void renderUserDefinedRelationships(PrintWriter out, boolean renderTopBorder, boolean renderNoneTable) {
		
		// Get the SELECT statement that will form the basis of the table that will present all the results
		String sql4SourceTargets = UserDefRelDef.createUserRelatedSELECT(this.getType().getId(), this.getKey().getId1(), this.getKey().getId2(), this.getKey().getId3(), this);
		
		// If the SELECT statement is not empty then we will present the results in a table
		if (sql4SourceTargets.length() > 0) {
			
			// Get the related assets information for display
			DmhResultSet sourceTargetRs = null;
			
			// The table columns are filled by position, so columns 1 to 4 here must match the
			// setString calls and the headings set further down.
			DmhResultSetArray rsa = new DmhResultSetArray();
			rsa.addColumn("trgt_type_id");
			rsa.addColumn("trgt_asset_name");
			rsa.addColumn("link_name");
			rsa.addColumn("src_or_trgt");
			try {
				sourceTargetRs = DmhDatabase.executeQuery(sql4SourceTargets);
				sourceTargetRs.setAutoTrim(true);
				while (sourceTargetRs.next()) {
					
					// These are the fields for the related asset (i.e. trgt!)
					int srcTrgtTypeId = sourceTargetRs.getInt("TRGT_TYPE_ID");
					String srcTrgtAssetName = sourceTargetRs.getString("TRGT_ASSET_NAME"); 
					// Row ids are normalised before the key is built: a negative first id becomes
					// 0, and a second or third id of 0 or less becomes -1. The key then uses as
					// many parts as are positive. For example, (5, 0, 0) gives key 5 and (5, 7, 0)
					// gives 5.7. A row of (5, 0, 9) gives the three-part key 5, -1, 9, because
					// only the third id is tested first.
					int id1 = (sourceTargetRs.getInt("TRGT_ID_1") < 0 ? 0 : sourceTargetRs.getInt("TRGT_ID_1"));
					int id2 = (sourceTargetRs.getInt("TRGT_ID_2") <= 0 ? -1 : sourceTargetRs.getInt("TRGT_ID_2"));
					int id3 = (sourceTargetRs.getInt("TRGT_ID_3") <= 0 ? -1 : sourceTargetRs.getInt("TRGT_ID_3"));
					
					DataObjectKey srcTrgtKey = null;
					if (id3 > 0) {
						srcTrgtKey = new DataObjectKeyImpl(id1, id2, id3);
					} else {
						if (id2 > 0) {
							srcTrgtKey = new DataObjectKeyImpl(id1, id2);
						} else {
							srcTrgtKey = new DataObjectKeyImpl(id1);
						}
					}
					
					// Tables and views share an id space; ask the data object which one it is
					if (srcTrgtTypeId == DmhComponentType.ID_DB2_TABLE || srcTrgtTypeId == DmhComponentType.ID_DB2_VIEW) {
						// The rewritten type id feeds the asset type label and the details URL
						// below. A data object lookup is made for every table or view row.
						if (Db2TableViewDO.getTableViewDO(srcTrgtKey).isView()) {
							srcTrgtTypeId = DmhComponentType.ID_DB2_VIEW;
						} else {
							srcTrgtTypeId = DmhComponentType.ID_DB2_TABLE;
						}
					}

					// Unknown type ids give UNKNOWN_TYPE instead of failing.
					AssetType srcTrgtAssetType = AssetType.lookup(srcTrgtTypeId, AssetType.UNKNOWN_TYPE);

					
					// These are the fields for the user-defined relationship
					String relName = sourceTargetRs.getString("LINK_DATA");
					int relId = sourceTargetRs.getInt("LINK_ID");
					
					// This is the role (i.e. source or target) of our CURRENT asset in the relationship
					String assetIsSrcTrgt = ""; 
					// S is tested before T, so a value containing both letters is shown as source.
					// A value with neither letter leaves the role empty. A failure while reading
					// the column ends in the catch block below like any other row error.
					if (sourceTargetRs.getString("SRC_OR_TRGT").indexOf('S') >= 0 || sourceTargetRs.getString("SRC_OR_TRGT").indexOf('s') >= 0) {
						assetIsSrcTrgt = DmhMessageText.getText("component_role_source");
					} else if (sourceTargetRs.getString("SRC_OR_TRGT").indexOf('T') >= 0 || sourceTargetRs.getString("SRC_OR_TRGT").indexOf('t') >= 0) {
						assetIsSrcTrgt = DmhMessageText.getText("component_role_target");
					}
								
					// Create the look links
					StringBuffer srcTrgtDetailsUrl = new StringBuffer();
					srcTrgtDetailsUrl.append(ConfigMgr.get("Urls.DistServlet"));
					// Key parts are joined with dots, for example 5.7.
					srcTrgtDetailsUrl.append("?SQL=DetailView&Name=").append(srcTrgtTypeId).append("&Id=").append(srcTrgtKey.toString("."));
					String srcTrgtDetailsLink = "&nbsp;";
					String url = srcTrgtDetailsUrl.toString();
					if (url == null) {
						url = "";
					}
					// Same link rule as getDetailsLink: link, plain name, or the &nbsp;
					// placeholder.
					if ((url == null || url.trim().equals("")) && (srcTrgtAssetName != null  && !srcTrgtAssetName.trim().equals("")))  {
						srcTrgtDetailsLink = (srcTrgtAssetName);
					}
					if (url != null && srcTrgtAssetName != null && !url.trim().equals("") && !srcTrgtAssetName.trim().equals(""))  {
						srcTrgtDetailsLink = DmhView.makeLink(dmhRequest, url, srcTrgtAssetName, null);
					}

					StringBuffer relDetailsUrl = new StringBuffer();
					relDetailsUrl.append(ConfigMgr.get("Urls.DistServlet"));
					relDetailsUrl.append("?SQL=DetailView&Name=UserRelationship&Id=").append(relId);
					String relDetailsLink = "&nbsp;";
					url = relDetailsUrl.toString();
					if (url == null) {
						url = "";
					}
					if ((url == null || url.trim().equals("")) && (relName != null  && !relName.trim().equals("")))  {
						relDetailsLink = (relName);
					}
					if (url != null && relName != null && !url.trim().equals("") && !relName.trim().equals(""))  {
						relDetailsLink = DmhView.makeLink(dmhRequest, url, relName, null);
					}
					
					rsa.addRow();
					rsa.setString(1, srcTrgtDetailsLink);
					rsa.setString(2, srcTrgtAssetType.getLabel());
					rsa.setString(3, relDetailsLink);
					rsa.setString(4, assetIsSrcTrgt);
				}
			} catch (Exception e) {
				// Any failure while querying or building rows is logged and rethrown as a
				// DmhException whose message carries the SELECT text. The finally block closes the
				// result set on both the normal and the failing path.
				DmhException exc = new DmhException(MsgMgr.dmh5355e(sql4SourceTargets));
				LoggerMgr.getMainLogger().logErr(2, exc);
				throw exc;
			} finally {
				if (sourceTargetRs != null) {
					sourceTargetRs.close();
				}
			}

			// Present the results as a pageable table
			DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
			if (!renderTopBorder) {
				table.setShowTopBorder(false);
			}
			String titleText = DmhMessageText.getText(
					"component_title_table_related_assets", AssetType.lookup(this.getType().getId(), AssetType.UNKNOWN_TYPE).getLabel());
			table.setTitleText(titleText);
			
			table.setHeading(1, DmhMessageText.getText("component_title_asset_column"));
			table.setHeading(2, DmhMessageText.getText("component_title_asset_type_column"));
			table.setHeading(3, DmhMessageText.getText("component_title_asset_rel_column"));
			table.setColumnWrapped(3, true);
			table.setHeading(4, DmhMessageText.getText("component_title_asset_role_column"));
			
			table.renderPaged(out);
		} else {
			// An empty SELECT means there are no user-defined relationships to show. The caption
			// and the "none" line are written only when renderNoneTable is set. The div wrapper is
			// written only when a top border is wanted.
			if (renderNoneTable) {
				if (renderTopBorder) {
					out.println("<div class=\"table_top\">" );
				}
				String titleText = DmhMessageText.getText(
						"component_title_table_related_assets", AssetType.lookup(this.getType().getId(), AssetType.UNKNOWN_TYPE).getLabel());
								
				DmhViewComponentList.renderCaptionToolbar(out, titleText);
				DmhViewComponentList.renderCaptionToolbar(out, DmhMessageText.getText("metaComponent_none"));
				if (renderTopBorder) {
					out.println("</div>" );
				}
			}
		}
	}
}
