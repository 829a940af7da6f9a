package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.OrderedMap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

// <p>A component that represents an IMS SEGMENT.</p>
//
// <P>This object instance exists as a "stub" until some function causes its
// attributes to be filled in.  Normally this would happen in one of two ways:</p>
//
// <UL>
// <li>It is obtained as the result of a query that has been rendered by DmhViewComponentList,
// in which case the query was responsible for creating the object and filling in the appropriate
// attributes.</li>
//
// <li>It is instantiated through a URL request, in which case the attributes
// are filled in by querying the database.</li>
// </UL>

public class DmhComponentImsSegment extends DmhComponent implements DmhViewITabbedContent {

	static final String copyright =
		"Licensed Material - Property of Example Corp\n" +
		"5655-D92\n" +
		"(C) Copyright Example Corp. 2000, 2001\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	private DmhComponentImsDbd imsDbd;
	private int length = -1;

	private final int TAB_FIELDS         = 1;
	private final int TAB_RUN_UNITS      = 2;


	// This constructor is only for the factory method.
	private DmhComponentImsSegment() {
		super((DmhRequest) null, (DmhComponentType) null, (DmhComponentKey) null);
	}

	// Normal constructor.
	public DmhComponentImsSegment(DmhRequest dmhRequest, DmhComponentKey key) {
		super(dmhRequest, DmhComponentType.IMS_SEGMENT, key);
	}

	// Constructor that can be used if the segment id is known.
	// Some attributes may fill in later as needed, for example, by calling getName().
	public DmhComponentImsSegment(DmhRequest dmhRequest, int id) {
		super(dmhRequest, DmhComponentType.IMS_SEGMENT, new DmhComponentKey(id));
	}

	// Constructor that can be used if both the name and segment id are known.
	public DmhComponentImsSegment(DmhRequest dmhRequest, int id, String name) {
		super(dmhRequest, DmhComponentType.IMS_SEGMENT, new DmhComponentKey(id));
		setName(name);
	}

	// Constructor that can be used if the segment id has a non-integer representation.
	// Some attributes may fill in later as needed, for example, by calling getName().
	public DmhComponentImsSegment(DmhRequest dmhRequest, String id) {
		super(dmhRequest, DmhComponentType.IMS_SEGMENT, new DmhComponentKey(id));
	}

	// <p>Return a two-dimensional array of strings containing attributes
	// of this component that should appear at the top of the details
	// rendering, before the tabbed area and other details.</p>
	//
	// <p>The attributes are name/value pairs.</p>
	public String[][] getDetailsHeader() {
		String[][] header = new String[3][2];
		int i = 0;
		header[i][0] = DmhMessageText.getText("component_colon", getType().getDescription(dmhRequest).trim());
		header[i++][1] = getName();
		header[i][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("componentIms_length"));
		header[i++][1] = String.valueOf(getLength());
		header[i][0] = DmhMessageText.getText("component_colon", DmhComponentType.IMS_DBD.getDescription(dmhRequest));
		header[i++][1] = (getImsDbd() == null) ? "" : imsDbd.getDetailsLink();
		return header;
	}

	public DmhComponentImsDbd getImsDbd() {
		if (imsDbd == null) {
			getInfo();
		}
		return imsDbd;
	}

	private void getInfo() {
		String qry =
			"SELECT " +
			"  seg.segment_name" +
			", seg.segment_length" +
			", seg.dbd_id" +
			", seg.parent_name" +
			", dbd.dbdname" +
			", dbd.dbd_id" +
			" FROM " +
			"  $(SCHEMA).dmh_ims_segment seg" +
			", $(SCHEMA).dmh_ims_dbd dbd" +
			" WHERE" +
			"  seg.segment_id = " + getKey().getId1() +
			" AND seg.dbd_id = dbd.dbd_id";

		DmhResultSet rs = null;
		try {
			rs = DmhDatabase.executeQuery(qry);
			rs.setAutoTrim(true);
			if (! rs.next()) {
				return;
			}
			setName(rs.getString("segment_name"));
			setLength(rs.getInt("segment_length"));
			setImsDbd(new DmhComponentImsDbd(dmhRequest, rs.getInt("dbd_id"), rs.getString("dbdname")));
		} finally {
			if (rs != null) rs.close();
		}
	}

	// <p>Return the length, in bytes, of the IMS segment.</p>
	public int getLength() {
		if (length == -1) {
			getInfo();
		}
		return length;
	}

	// <p>Return the segment name from the database, which may be different from
	// what was used to construct this object.</p>
	public String getNameFromDB() {
		getInfo();
		return name;
	}

	// <p>Renders the contents of the tabbed area in the details portion of the
	// application, showing information about the IMS segment.</p>
	public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
	{
		int tabId = tabbedContent.getSelectedTabId();
		switch (tabId) {
			case TAB_FIELDS:         renderFields(out);           break;
			case TAB_RUN_UNITS:      renderRunUnits(out);         break;
		}
	}


	private void renderRunUnits(PrintWriter out) {
		//  we want all the run units that use each segment
		//   any run unit used by any PCBs that share the same DBD
		//    as this segment
		StringBuffer where = new StringBuffer();
		where.append(" AND ru.run_unit_id IN (")
		    .append(" SELECT inv.run_unit_id")

			.append(" FROM")
			.append("  $(SCHEMA).dmh_ims_segment seg")
			.append(", $(SCHEMA).dmh_ims_dbd dbd")
			// for the dbd get its library (for afm filtering)
			.append(" JOIN $(SCHEMA).dmh_member memd ON memd.member_id = dbd.member_id")
			.append(" JOIN $(SCHEMA).dmh_library libd ON libd.library_id = memd.library_id")
			.append(" JOIN $(SCHEMA).dmh_ims_lib_usage libud ON libud.library_id = libd.library_id")


			.append(", $(SCHEMA).dmh_ims_pcb pcb")
			// for pcb, get the psb and its library (for afm filtering)

			.append(" JOIN $(SCHEMA).dmh_ims_psb psb ON psb.psb_id = pcb.psb_id")
			.append(" JOIN $(SCHEMA).dmh_member memp ON memp.member_id = psb.member_id")
			.append(" JOIN $(SCHEMA).dmh_library libp ON libp.library_id = memp.library_id") 
			.append(" JOIN $(SCHEMA).dmh_ims_lib_usage libup ON libup.library_id = libp.library_id")


			.append(", $(SCHEMA).dmh_invoke_ru inv")

			.append(" WHERE seg.segment_id = ").append(getKey().getId1())

			// get the pcbs for the dbd
			.append(" AND seg.dbd_id = dbd.dbd_id")
			.append(" AND dbd.dbdname = pcb.dbdname")

			// get the dbrus for the pcbs
			.append(" AND pcb.psb_id = inv.psb_id")

			// filter results according to lib usage
			// NOTE: we need both PSB library AND DBD library to be in use
			.append(" AND libup.region_id = libud.region_id")


			.append(" UNION")
			.append(" SELECT  tran.run_unit_id")
			.append("  FROM")
			.append("  $(SCHEMA).dmh_ims_segment seg")
			.append(", $(SCHEMA).dmh_ims_dbd dbd")
			// for the dbd get its library (for afm filtering)
			.append(" JOIN $(SCHEMA).dmh_member memd ON memd.member_id = dbd.member_id")
			.append(" JOIN $(SCHEMA).dmh_library libd ON libd.library_id = memd.library_id")
			.append(" JOIN $(SCHEMA).dmh_ims_lib_usage libud ON libud.library_id = libd.library_id")


			.append(", $(SCHEMA).dmh_ims_pcb pcb")
			// for pcb, get the psb and its library (for afm filtering)

			.append(" JOIN $(SCHEMA).dmh_ims_psb psb ON psb.psb_id = pcb.psb_id")
			.append(" JOIN $(SCHEMA).dmh_member memp ON memp.member_id = psb.member_id")
			.append(" JOIN $(SCHEMA).dmh_library libp ON libp.library_id = memp.library_id") 
			.append(" JOIN $(SCHEMA).dmh_ims_lib_usage libup ON libup.library_id = libp.library_id")


			.append(", $(SCHEMA).dmh_transaction tran")


			.append(" WHERE seg.segment_id = ").append(getKey().getId1())
			// get the pcbs for the dbd
			.append(" AND seg.dbd_id = dbd.dbd_id")
			.append(" AND dbd.dbdname = pcb.dbdname")

			// get the transactions for the pcbs
			.append(" AND pcb.psb_id = tran.psb_id")
			// filter results according to lib usage
			// NOTE: we need both PSB library AND DBD library to be in use
			.append(" AND libup.region_id = libud.region_id")
			.append(")");
		DmhSqlQuery mod = new DmhSqlQuery("", "", where.toString(), "");
		DmhViewIPagable mc = new DmhMetaComponentRunUnit();
		mc.setQueryModifier(mod);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setRenderMessageNotFound(true);
		cl.setShowTopBorder(false);
		cl.setTitleText(DmhMessageText.getText("componentIms_run_units_for_dbd_title"));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
	}


	private void renderFields(PrintWriter out) {
		StringBuffer qry = new StringBuffer();

		qry.append("SELECT")
			.append("  field.field_name")
			.append(", field.field_position")
			.append(", field.field_length")
			.append(", field.field_type")
			.append(", field.key_type")
			.append(" FROM")
			.append("  $(SCHEMA).dmh_ims_field field")
			.append(" WHERE")
			.append(" field.segment_id = ")
			.append(getKey().getId1())
			.append(" ORDER BY")
			.append(" field_position")
			;

		DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, qry.toString());
		table.setRenderMessageNotFound(true);
		table.setShowTopBorder(false);
		table.setHeading(1, DmhMessageText.getText("componentIms_field"));
		table.setHeading(2, DmhMessageText.getText("componentIms_offset"));
		table.setHeading(3, DmhMessageText.getText("componentIms_length"));
		table.setHeading(4, DmhMessageText.getText("componentIms_type"));
		table.setHeading(5, DmhMessageText.getText("componentIms_key_type"));
		table.render(out);
	}

	// Set the imsDbd attribute. 
	public void setImsDbd(DmhComponentImsDbd aImsDbd) {
		imsDbd = aImsDbd;
	}

	// Set the length, in bytes, of the IMS segment. 
	public void setLength(int aLength) {
		length = aLength;
	}

	// <p>Renders the tabbed area in the details portion of the application,
	// showing information about the IMS segment.</p>
	public void renderDetails(PrintWriter out) {
		DmhViewTabbedContent dtc = new DmhViewTabbedContent(this);
		DmhURL url = dtc.getBaseURL();
		url.removeQueryItem("pg");
		dtc.add(TAB_FIELDS, DmhMessageText.getText("componentIms_fields"));
		dtc.add(TAB_RUN_UNITS, DmhMessageText.getText("componentIms_run_units"));
		dtc.render(out);
	}


	// A list of segments.  This is really a special map that knows
	// how to create itself from the straight listing of segments
	// from the database.
	public static class List extends OrderedMap {

		public void add(String parName, String segName) {
			add(parName, segName, "");
		}

		public void add(String parName, String segName, String data) {
			List segs = this;
			Segment toSeg = (Segment) segs.get(segName);
			Segment segPar = (Segment) segs.get(parName);
			if (segPar == null) {
				segPar = new Segment(parName);
				segs.put(parName, segPar);
			}
			if (toSeg == null) {
				toSeg = new Segment(segName);
				segs.put(segName, toSeg);
			}
			toSeg.setData(data);
			segPar.addSegment(toSeg);
		}

		// Fills a DmhResultSetArray with the segment listing.  The first column
		// gets the segment name, an optional second column the extra data.
		public void fill(DmhResultSetArray rows) {
			Iterator it = keyList().iterator();
			while (it.hasNext()) {
				Segment seg = (Segment) get(it.next());
				if (seg.name.length() == 0) {
					seg.fill(rows);
				}
			}
		}
	}


	// Knowledge of segment hierarchy.
	private static class Segment {

		String name;
		String data;
		java.util.List childSegments = new ArrayList();

		private Segment(String segName) {
			name = segName;
		}

		// What extra data is associated with the segment?
		private void setData(String aData) {
			data = aData;
		}

		private void addSegment(Segment seg) {
			childSegments.add(seg);
		}

		// Extract segment information from the hierarchy table.
		private static void add(OrderedMap segs, String parName, String segName) {
			add(segs, parName, segName, "");
		}

		// Extract segment information from the hierarchy table.
		private static void add(OrderedMap segs, String parName, String segName, String data)
		{
			Segment toSeg = (Segment) segs.get(segName);
			Segment segPar = (Segment) segs.get(parName);
			if (segPar == null) {
				segPar = new Segment(parName);
				segs.put(parName, segPar);
			}
			if (toSeg == null) {
				toSeg = new Segment(segName);
				segs.put(segName, toSeg);
			}
			toSeg.setData(data);
			segPar.addSegment(toSeg);
		}

		// Fill the array with the segment name and data.
		private void fill(DmhResultSetArray rows) {
			fill(rows, 0);
		}

		// Fill the array with the segment name and data.
		private void fill(DmhResultSetArray rows, int level)
		{
			if (name.length() > 0) {
				rows.addRow();
				rows.setString(1, "<div style=\"font-family: Courier New; font-size: 12px; margin-left: " +
					(14 * (level - 1)) + "px;\">" + name + "</div>");
				if (rows.getColumnCount() > 1) {
					rows.setString(2, data);
				}
			}
			if (! childSegments.isEmpty()) {
				Iterator seg = childSegments.iterator();
				while (seg.hasNext()) {
					Segment childSeg = (Segment) seg.next();
					childSeg.fill(rows, level + 1);
				}
			}
		}

	}

}
