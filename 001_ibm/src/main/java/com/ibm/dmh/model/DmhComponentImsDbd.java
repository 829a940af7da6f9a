/*
 * Represents one DBD component, identified by a key whose first id is the DBD id. Its name, type,
 * holding member, library and site are loaded together by one joined query the first time any of
 * them is needed. Details are shown as an eight-row header and four tabs (segments, PSBs, data
 * sets, subsystems), each filled by its own query when selected. Actions, activity and queue
 * records, deletion and annotation are all delegated to the member holding the DBD, so most public
 * methods need getFile to find a matching row.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTableAttribute;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IMS DBD component.
 * File update details, segments of this DBD, PSBs that access this DBD,
 * data sets and IMS subsystems.
 */
public class DmhComponentImsDbd
extends DmhComponent
implements DmhViewITabbedContent
{

static final String copyright =
"Licensed Material - Property of Acme\n"
+ "5655-D92\n"
+ "(C) Copyright Acme Corp. 2000, 2001\n"
+ "The source code for this program is not published or otherwise\n"
+ "divested of its trade secrets, irrespective of what has been\n"
+ "deposited with the U.S. Copyright Office.";


/**
 * Tab ids are registered with labels in renderDetails and matched against the selected id in
 * renderContent. They only need to be distinct, but each value must agree between those two
 * methods.
 */
private static final int TAB_DATA_SETS     = 4;
private static final int TAB_PSBS          = 2;
private static final int TAB_SEGMENTS      = 1;
private static final int TAB_SUBSYSTEMS    = 3;


/**
 * Cached results of getInfo. Null means not loaded yet, or no row matched, in which case each
 * getter runs the query again and still returns null.
 */
private DmhComponentLibrary container = null;
private DmhComponentMember file = null;
private DmhComponentSite site = null;
private String type = null;

/**
 * Passes null request, type and key, and can only be called from inside this class.
 */
private DmhComponentImsDbd() {
	super(null, null, (DmhComponentKey) null);
}

/**
 * Constructor for component with complex key
 */
public DmhComponentImsDbd(DmhRequest dmhRequest, DmhComponentKey key) {
	// The DBD id is taken from getId1 of this key in every query below.
	super(dmhRequest, DmhComponentType.IMS_DBD, key);
}

/**
 * Constructor for component with single-id key.
 */
public DmhComponentImsDbd(DmhRequest dmhRequest, int id) {
	super(dmhRequest, DmhComponentType.IMS_DBD, new DmhComponentKey(id));
}

/**
 * Constructor for component with single-id key and name.
 */
public DmhComponentImsDbd(DmhRequest dmhRequest, int id, String name) {
	// The name is set without touching the database. getInfo overwrites it if a later getter
	// triggers a load.
	super(dmhRequest, DmhComponentType.IMS_DBD, new DmhComponentKey(id));
	setName(name);
}

/**
 * Constructor for component with string key.
 */
public DmhComponentImsDbd(DmhRequest dmhRequest, String keyString) {
	super(dmhRequest, DmhComponentType.IMS_DBD, new DmhComponentKey(keyString));
}

/**
 * Get list of supported actions (verbs) for this component.
 * @return zero-length array if none
 */
public String[]
getActions()
{
	// Copies the member's action list into a new list before converting it, so the returned array
	// does not share storage with the member's list.
	List actions = new ArrayList();
	actions.addAll(getFile().getActionsList());

	return (String[]) actions.toArray(new String[actions.size()]);
}

/**
 * @return DmhComponentLibrary
 */
public DmhComponentLibrary getContainer() {
	if (container == null)
		getInfo();
	return container;
}

/**
 * @return String
 */
public String getDBDType() {
	if (type == null)
		getInfo();
	return type;
}

/**
 * @see com.ibm.dmh.model.DmhComponent#getActivityRecords()
 */
public DmhResultSetArray
getActivityRecords()
{
	// Activity is looked up by the holding member's type id and member id rather than the DBD's
	// own key, so it reports on the member's file.
	return getActivityRecords(getFile().getType().getId(), getFile().getKey().getId1());
}


/**
 * @see com.ibm.dmh.model.DmhComponent#getQueueRecords()
 */
public DmhResultSetArray
getQueueRecords()
{
	return getQueueRecords(getFile().getType().getId(), getFile().getKey().getId1());
}

/**
 * Get details table header.
 */
public String[][]
getDetailsHeader()
{
	int outIx, rowIx;

	// Eight label/value pairs fill rows 0 to 7. Labels go in column 0 and values in column 1, and
	// rowIx advances only after each value is written. Adding a row means enlarging the array, or
	// an ArrayIndexOutOfBoundsException follows.
	String[][] header = new String[8][2];

	/*
	 * Build table header rows
	 */
	outIx = 0;
	rowIx = 0;
	header[rowIx][outIx]   = DmhMessageText.getText("component_colon",getType().getDescription(dmhRequest).trim());
	header[rowIx++][outIx+1] = getName();
	header[rowIx][outIx]   = DmhMessageText.getText("component_colon",DmhMessageText.getText("componentIms_type"));
	// The raw dbd_type code loaded by getInfo is turned into display text here.
	header[rowIx++][outIx+1] = DmhMetaComponentImsDbd.getDBDTypeString(getDBDType());
	header[rowIx][outIx]   = DmhMessageText.getText("component_colon", DmhComponentAttribute.NUMBER_OF_MEMBER_RECORDS.getDescription());
	header[rowIx++][outIx+1] = getFile	().getLineCountString();
	header[rowIx][outIx]   = DmhMessageText.getText("component_analysisststus");
	header[rowIx++][outIx+1] = getFile().getMemberAnalysisStatusString();
	header[rowIx][outIx]   = DmhMessageText.getText("component_colon", DmhComponentType.MEMBER.getDescription(dmhRequest).trim());
	header[rowIx++][outIx+1] = getFile().getName();
	header[rowIx][outIx]   = DmhMessageText.getText("component_colon", DmhComponentType.LIBRARY.getDescription(dmhRequest));
	// Library and site are shown as detail links rather than plain names. Both rely on getInfo
	// having found a row.
	header[rowIx++][outIx+1] = getContainer().getDetailsLink();
	header[rowIx][outIx]   = DmhMessageText.getText("component_colon", DmhComponentType.SITE.getDescription(dmhRequest));
	header[rowIx++][outIx+1] = getSite().getDetailsLink();
	header[rowIx][outIx]   = DmhMessageText.getText("component_databaseupdated");
	header[rowIx++][outIx+1] = DmhMessageText.getText("component_databaseupdateddata",getFile().getUpdateTimestamp(),getFile().getUpdateUser());

	return header;
}

/**
 * Get file.
 * @return the member holding this DBD, null if not found in the database
 */
public DmhComponentMember getFile() {
	if (file == null)
		getInfo();
	return file;
}

/**
 * Get component info from database.
 */
private void
getInfo()
{
	// Joins the DBD to its member, the member's library and that library's site. The id is bound
	// through the ? placeholder, and only the first row read is used.
	StringBuffer sql = new StringBuffer();
	sql.append("SELECT")
		.append("  dbd.dbdname")
		.append(", dbd.dbd_type")
		.append(", mem.member_id")
		.append(", mem.member_name")
		.append(", lib.library_id")
		.append(", lib.library_name")
		.append(", site.site_id")
		.append(", site.name AS site_name")
		.append(" FROM")
		.append("  $(SCHEMA).dmh_ims_dbd dbd")
		.append(", $(SCHEMA).dmh_member mem")
		.append(", $(SCHEMA).dmh_library lib")
		.append(", $(SCHEMA).dmh_site site")
		.append(" WHERE")
		.append("   dbd.dbd_id = ?")
		.append(" AND dbd.member_id = mem.member_id")
		.append(" AND mem.library_id = lib.library_id")
		.append(" AND lib.site_id = site.site_id");

	DmhResultSet rs = null;
	try {
		rs = DmhDatabase.executeReusableQuery(sql.toString(), getKey().getId1());
		// Auto-trim strips padding from the returned character columns before they are stored as
		// names and the type code.
		rs.setAutoTrim(true);
		if (rs.next()) {
			// Only setters run here, never the lazy getters, so loading cannot recurse into
			// getInfo.
			setName(rs.getString("dbdname"));
			setContainer(new DmhComponentLibrary(
									dmhRequest,
									rs.getInt("library_id"),
									rs.getString("library_name")));
			setSite(new DmhComponentSite(
									dmhRequest,
									rs.getInt("site_id"),
									rs.getString("site_name")));
			setDBDType(rs.getString("dbd_type"));
         
			setFile(new DmhComponentMember(
									dmhRequest,
									rs.getInt("member_id"),
									rs.getString("member_name")));
		}
	} finally {
		// The finally block closes the result set even when reading a row throws.
		if (rs != null) rs.close();
	}
}

/**
 * Gets the name from the database.
 * @return String
 */
public String getNameFromDB() {
	// Unlike a plain name read, this triggers the database load when no name was given to the
	// constructor.
	if (name == null)
		getInfo();
	return name;
}

/**
 * @return DmhComponentSite
 */
public DmhComponentSite getSite() {
	if (site == null)
		getInfo();
	return site;
}

/**
 * Render component content. 
 * Render tab-specific content on the selected tab.
 */
public void
renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
{
	// Any tab id other than the four constants renders nothing.
	int tab = tabbedContent.getSelectedTabId();
	if(tab == TAB_SEGMENTS)
	{
		renderSegments(out);
	}
	else if (tab == TAB_PSBS)
	{
		renderPSBs(out);
	}
	else if(tab == TAB_SUBSYSTEMS)
	{
		renderSubsystems(out);
	}
	else if(tab == TAB_DATA_SETS)
	{
		renderDataSets(out);
	}
}

private void
renderDataSets(PrintWriter out)
{
	// The arguments are the select list, the from list, the where predicates (each starting with "
	// AND ") and the order-by list. The chain runs from the DBD to its DD names, then to DD
	// concatenation entries with the same name, then to their data set and batch job. Rows are
	// kept only when the data set's site equals the site of the DBD's library. The DBD id is
	// appended as a number rather than bound.
	DmhSqlQuery sql = new DmhSqlQuery(
			"ds.dataset_name, ds.dataset_id, dd.dd_name, bj.batch_job_name, bj.batch_job_id",

			" $(SCHEMA).dmh_dataset ds,"
				+" $(SCHEMA).dmh_ims_dbd_dd dbd_dd,"
				+" $(SCHEMA).dmh_member file,"
				+" $(SCHEMA).dmh_library cnr,"
				+" $(SCHEMA).dmh_ims_dbd dbd,"
				+" $(SCHEMA).dmh_dd_concat dd,"
				+" $(SCHEMA).dmh_job_step js,"
				+" $(SCHEMA).dmh_batch_job bj"

			,new StringBuffer()
				.append(" AND dbd.dbd_id = ").append(getKey().getId1())
				.append(" AND dbd.member_id = file.member_id")
				.append(" AND file.library_id = cnr.library_id")
				.append(" AND dbd.dbd_id = dbd_dd.dbd_id")
				.append(" AND dbd_dd.ddname = dd.dd_name")
				.append(" AND dd.dataset_id = ds.dataset_id")
				.append(" AND dd.batch_job_id = js.batch_job_id")
				.append(" AND dd.job_step_seq = js.job_step_seq")
				.append(" AND js.batch_job_id = bj.batch_job_id")
				.append(" AND cnr.site_id = ds.site_id").toString()

			,"dataset_name, ddname"
		);
	String dataSetHeading = DmhComponentType.DATA_SET.getDescription(dmhRequest);
	String batchJobHeading = DmhComponentType.BATCH_JOB.getDescription(dmhRequest);

	// The headings set by position 1, 3 and 4 follow the select list: data set name, DD name and
	// batch job name. The two id columns supply the keys for the detail links.
	DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, sql.generateSQL().toString());
	table.setRenderMessageNotFound(true);
	table.setShowTopBorder(false);
	table.setTitleText(DmhMessageText.getText("componentIms_ims_dd_datasets_title"));
	table.renderNameAsDetailsLink(DmhComponentType.DATA_SET, dataSetHeading, "DATASET_ID");
	table.renderNameAsDetailsLink(DmhComponentType.BATCH_JOB, batchJobHeading, "BATCH_JOB_ID");
	table.setHeading(1,dataSetHeading);
	table.setHeading(3,DmhComponentType.DD_NAME.getDescription(dmhRequest));
	table.setHeading(4,batchJobHeading);
	table.render(out);
}

/**
 * Render component info and tabbed content.
 */
public void renderDetails(PrintWriter out) {

	// Removes the pg paging parameter from the base URL of the tab set.
	DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this);
	DmhURL url = tabbedContent.getBaseURL();
	url.removeQueryItem("pg");

	tabbedContent.add(TAB_SEGMENTS,DmhMessageText.getText("componentIms_dbd_segments"));
	tabbedContent.add(TAB_PSBS,DmhMessageText.getText("componentIms_psbs"));
	tabbedContent.add(TAB_DATA_SETS,DmhMessageText.getText("componentIms_ims_dd_datasets"));
	tabbedContent.add(TAB_SUBSYSTEMS,DmhMessageText.getText("componentIms_ims_subsystems"));

	tabbedContent.render(out);
}

/**
 * Render PSBs table.
 * @param out where to write
 */
private void
renderPSBs(PrintWriter out)
{
	// The select and from strings begin with ", " because they are added to the PSB meta
	// component's own lists. PCBs are matched to this DBD by name. The two library-usage aliases
	// require the PSB's library and the DBD's library to share a region_id, which restricts the
	// result to PSBs in the same regions. The order adds pcb_sequence.
	DmhSqlQuery mod =
		new DmhSqlQuery(
			 ", psb.psbname, pcb.pcb_sequence, pcb.pcbname, plib.library_name, plib.library_id"
     
		,  ", $(SCHEMA).dmh_ims_pcb pcb"
			  + ", $(SCHEMA).dmh_member pmbr"
			  + ", $(SCHEMA).dmh_library plib"
			  + ", $(SCHEMA).dmh_ims_lib_usage plus"
			  + ", $(SCHEMA).dmh_ims_dbd dbd"
			  + ", $(SCHEMA).dmh_member dmbr"
			  + ", $(SCHEMA).dmh_ims_lib_usage dlus"
		, new StringBuffer()
			  .append(" AND dbd.dbd_id = ").append(getKey().getId1())
			  .append(" AND dbd.dbdname = pcb.dbdname")
			  .append(" AND dbd.member_id = dmbr.member_id")
			  .append(" AND dmbr.library_id = dlus.library_id")
			  .append(" AND pcb.psb_id = psb.psb_id")
			  .append(" AND psb.member_id = pmbr.member_id")
			  .append(" AND pmbr.library_id = plib.library_id")
			  .append(" AND pmbr.library_id = plus.library_id")
			  .append(" AND plus.region_id = dlus.region_id")
			  .toString()
		,", pcb.pcb_sequence");
	  
	DmhMetaComponentImsPsb mc = new DmhMetaComponentImsPsb();
	mc.setQueryModifier(mod);
	DmhResultSetArray rsa = DmhResultSetArray.create(mc.getQueryScoped(dmhRequest));
	// The first pass replaces PCB, PSB and library names in place with detail links. A PCB is
	// keyed by psb_id plus pcb_sequence. beforeFirst then rewinds so the table reads from the
	// first row.
	while (rsa.next()) {
		DmhComponentImsPcb pcb =
				new DmhComponentImsPcb(
						dmhRequest,
						rsa.getInt("psb_id"),
						rsa.getInt("pcb_sequence"),
						rsa.getString("pcbname"));
		rsa.setString("pcbname", pcb.getDetailsLink());

		DmhComponentImsPsb psb =
					  new DmhComponentImsPsb(
							 dmhRequest,
							 rsa.getInt("psb_id"),
							 rsa.getString("psbname"));
		rsa.setString("psbname", psb.getDetailsLink());
		   
		DmhComponentLibrary lib =
				  new DmhComponentLibrary(
						 dmhRequest,
						 rsa.getInt("library_id"),
						 rsa.getString("library_name"));
		rsa.setString("library_name", lib.getDetailsLink());
	}
	rsa.beforeFirst();
  
	// The attached search form needs no search text and hides site criteria.
	DmhViewSearchForm searchForm = new DmhViewSearchForm();
	searchForm.setSearchTextRequired(false);
	searchForm.setAttachedToTable(true);
	searchForm.setMetaComponent(DmhModel.makeMetaComponent(DmhComponentType.IMS_PSB));
	searchForm.setShowSiteCriteria(false);
	searchForm.render(dmhRequest, out);
  
	DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest,rsa);
	table.setRenderMessageNotFound(true);
	table.setShowTopBorder(false);
	// Headings are set by column position, and the two id columns are hidden by name, so
	// reordering the select list means changing these lines.
	table.setHeading(3,DmhMessageText.getText("componentIms_sequence"));                                
	table.hideColumnWithHeading("PSB_ID");
	table.hideColumnWithHeading("LIBRARY_ID");
	table.setHeading(2,DmhComponentType.IMS_PSB.getDescription(dmhRequest));
	table.setHeading(4,DmhComponentType.IMS_PCB.getDescription(dmhRequest));
	table.setHeading(5,DmhComponentType.LIBRARY.getDescription(dmhRequest));
	table.renderPaged(out);
	// The array is closed only after the paged table has been rendered from it.
	rsa.close();
  }

  /**
   * Render segments.
   */
  private void
  renderSegments(PrintWriter out)
  {
	StringBuffer sql = new StringBuffer();
	// An empty parent name is returned as the HTML non-breaking space. That string matches no
	// segment name in segLinks, so such rows get an empty parent link.
	sql.append("SELECT")
	  .append("  seg.segment_name")
	  .append(", seg.segment_id")
	  .append(", CASE seg.parent_name WHEN '' THEN '&nbsp;' ELSE seg.parent_name END AS parent_name")
	  .append(", seg.segment_length")
	  .append(" FROM")
	  .append("  $(SCHEMA).dmh_ims_segment seg")
	  .append(" WHERE")
	  .append("    seg.dbd_id = ").append(getKey().getId1())
	  .append(" ORDER BY segment_name");

	// Built in a separate first pass because a parent may come after its child in segment_name
	// order, so every link must exist before any parent is resolved.
	Map segLinks = new HashMap(); // segment_name,link
   
	DmhResultSetArray rsa;
	rsa = DmhResultSetArray.create(sql.toString());
	rsa.setAutoTrim(true);
	while (rsa.next()) {
	   DmhComponentImsSegment seg =
				 new DmhComponentImsSegment(
					 dmhRequest,
					 rsa.getInt("segment_id"),
					 rsa.getString("segment_name"));
		segLinks.put(rsa.getString("segment_name"), seg.getDetailsLink());
	   }
	   rsa.beforeFirst();

	   DmhComponentImsSegment.List segments = new DmhComponentImsSegment.List();

	   // insert links
	   while (rsa.next()) {
			// Example: segment B with parent A finds both links, while root segment A with parent
			// '&nbsp;' gets segLink only and parentLink "".
			String seg = rsa.getString("segment_name");
			String parent = rsa.getString("parent_name");
		  
			String segLink = (String) segLinks.get(seg);
			String parentLink = (String) segLinks.get(parent);
		  
			if (segLink != null) rsa.setString("segment_name", segLink);
			if (parentLink != null) rsa.setString("parent_name", parentLink);
		  
			// Missing links become empty strings before being passed to the segment list.
			if (segLink == null) segLink = "";
			if (parentLink == null) parentLink = "";
		  
			// The length is converted to text here. fill later writes the collected entries into
			// the two-column result, which is what the table displays.
			segments.add(parentLink, segLink, String.valueOf(rsa.getInt("segment_length")));
	   }

	   rsa.beforeFirst();
	   DmhResultSetArray result = new DmhResultSetArray();
	   result.addColumn("name");
	   result.addColumn("length");
  
	   segments.fill(result); // add segments to the data
  
	   DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest,result);
	   table.setRenderMessageNotFound(true);
	   table.setShowTopBorder(false);
	   table.setHeading(1,DmhMessageText.getText("componentIms_segment"));
	   table.setHeading(2,DmhMessageText.getText("componentIms_length"));
	   // Column 2 (length) is right-justified.
	   table.setColumnJustification(2,DmhTableAttribute.RIGHT_JUSTIFY);
	   table.render(out);
  }

  /**
   * Render IMS subsystems table.
   * @param out where to write
   */
  private void
  renderSubsystems(PrintWriter out)
  {
       // The select and order strings are empty, so only tables and predicates are added. The imss
       // alias belongs to the subsystem meta component's query, and the predicates keep subsystems
       // whose region uses the library holding the DBD's member.
       DmhSqlQuery mod = 
	  new DmhSqlQuery(
		""
		, ", $(SCHEMA).dmh_ims_dbd dbd"
		  + ", $(SCHEMA).dmh_member mem"
		  + ", $(SCHEMA).dmh_ims_lib_usage ilu"
      , new StringBuffer()
         .append(" AND dbd.dbd_id = ").append(getKey().getId1())
         .append(" AND dbd.member_id = mem.member_id")
         .append(" AND mem.library_id = ilu.library_id")
         .append(" AND ilu.region_id = imss.region_id")
         .toString()
    ,"");
  
    DmhViewIPagable mc = new DmhMetaComponentImsSubsystem();
    mc.setQueryModifier(mod);
    
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setRenderMessageNotFound(true);
    cl.setShowTopBorder(false);
    // SHOW_ALL renders the whole list in its initial view.
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);
  }

/**
 * Set container.
 * @param container library holding the DBD member
 */
public void setContainer(DmhComponentLibrary container) {
	this.container = container;
}

/**
 * Set DBD type.
 * @param type DBD type code
 */
public void setDBDType(String type) {
	this.type = type;
}

/**
 * Set file.
 * @param file member holding the DBD
 */
public void setFile(DmhComponentMember file) {
	this.file = file;
}

/**
 * Set site.
 * @param site site of the DBD library
 */
public void setSite(DmhComponentSite site) {
	this.site = site;
}

/**
 * Delete the DBD component through its member.
 */
public void
deleteComponent()
{
	// Deletion goes through the holding member, and then the member's annotation text is removed.
	getFile().deleteComponent();
	getFile().deleteAnnotationText();
}

/**
 * Set rendering style for the details display.
 */
public void
setRenderingDetails(boolean isRenderingDetails)
{
	// The flag is passed to the member as well, so the member's own rendering follows this
	// component's mode.
	super.setRenderingDetails(isRenderingDetails);
	getFile().setRenderingDetails(isRenderingDetails);
}
/**
 * Render the annotation of the member holding this DBD.
 */
public void
renderAnnotTextOrMessage(PrintWriter out, boolean isShowTopBorder)
{
	// Always shows the member's annotation text, passing true as the first flag and leaving only
	// the top border up to the caller.
	getFile().renderAnnotText(out, true, isShowTopBorder);
}

  /**
   * Return summary action links.
   */
  public String getSummaryActionLinks() {
	  StringBuffer buffer = new StringBuffer(128);

	  String link;
	  // isAny decides whether a ", " separator is needed, and a null link is skipped. Example:
	  // with both links present the result is "delete, annotate&nbsp;". With neither it is just
	  // "&nbsp;", so the cell is never blank.
	  boolean isAny = false;
	  if ((link = getDeleteLink()) != null) {
		  if (isAny)
			  buffer.append(", ");
		  buffer.append(link);
		  isAny = true;
	  }
	  if ((link = getAnnotateLink("component_annotate")) != null) {
		  if (isAny)
			  buffer.append(", ");
		  buffer.append(link);
		  isAny = true;
	  }

	  buffer.append("&nbsp;");
	  return buffer.toString();
  }

}
