/*
 * Models an online data store whose details are loaded lazily from the database. getInfo runs one
 * query joining the store to its region, its site and, optionally, its data set. It fills name,
 * site, data-store type, region, data set, update time and user through the setters. Each getter
 * calls getInfo only while its own field is still null. The region type code decides both the type
 * string and which region class is built; renderDetails lists the compile units that use the
 * store, and for CICS files the help key and asset-type text change.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public class DmhComponentOnlineDataStore
	extends DmhComponent
{
	static final String copyright =
		"Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * These fields act as a cache, with null meaning not loaded. If getInfo finds no row, or the
	 * region code is neither C nor I, the affected fields stay null and every later getter call
	 * queries again.
	 */
	private DmhComponentDataSet dataSet = null;
	private String dataStoreType = null;
	private DmhComponent region = null;
	private DmhComponentSite site = null;
	private String updateTimestamp = null;
	private String updateUser = null;

	private DmhComponentOnlineDataStore()
	{
		super(null, null, (DmhComponentKey)null);
	}



	public DmhComponentOnlineDataStore(DmhRequest request, DmhComponentKey key)
	{
		super(request, DmhComponentType.ONLINE_DATA_STORE, key);
	}



	public DmhComponentOnlineDataStore(DmhRequest dmhRequest, int id, String name)
	{
		super(dmhRequest, DmhComponentType.ONLINE_DATA_STORE, new DmhComponentKey(id));
		this.name = name;
	}


	/**
	 * numOfGenericActions must equal the number of assignments below, or the array index
	 * overflows.
	 */
	public String[] getActions()
	{
		int     numOfGenericActions  = 1;
		String[] actions =
			new String[numOfGenericActions];
		int idx = 0;
		actions[idx++] = getAnnotateLink("annotationText_manage_text");

		return actions;
	}

	/**
	 * The first getter called loads every cached field at once, so later getters usually return
	 * without a query.
	 */
	public DmhComponentDataSet getDataSet()
	{
		if (dataSet == null)
		{
			getInfo();	// sets dataSet
		}
		return dataSet;
	}



	public String getDataStoreType()
	{
		if (dataStoreType == null)
		{
			getInfo();	// sets dataStoreType
		}
		return dataStoreType;
	}


	/**
	 * Builds five rows: name, data set, region, site and last update.
	 */
	public String[][] getDetailsHeader()
	{
			int    items = 5;
			String h[][] = new String[items][2];
			int    i     = 0;

			// Definition
			h[i][0] = DmhMessageText.getText("component_colon"
					, getPageTitle());
			h[i++][1] = getName();

			// Data Set
			h[i][0] = DmhMessageText.getText("component_colon"
				, DmhComponentType.DATA_SET.getDescription(dmhRequest).trim());
			h[i++][1] = getDataSet().getDetailsLink();

			// Region
			h[i][0] = DmhMessageText.getText("component_colon"
				, getRegion().getType().getDescription(dmhRequest).trim());
			// The region label comes from the region object's own type, so it follows whichever
			// region class getInfo built.
			h[i++][1] = getRegion().getDetailsLink();

			// Site
			h[i][0] = DmhMessageText.getText("component_colon"
				, DmhComponentType.SITE.getDescription(dmhRequest).trim());
			h[i++][1] = getSite().getDetailsLink();

			// Update timestamps
			h[i][0] = DmhMessageText.getText("component_databaseupdated");
			h[i++][1] = DmhMessageText.getText("component_databaseupdateddata",
				getUpdateTimestamp(), getUpdateUser());

			return h;
	}


	/**
	 * The query is bound to the key's id1 and fills every cached field from one row.
	 */
	private void getInfo()
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT");
		sql.append("  VALUE(ds.dataset_id, 0) AS dataset_id");
		sql.append(", VALUE(ds.dataset_name, '') AS dataset_name");
		sql.append(", reg.region_id");
		sql.append(", reg.region_name");
		sql.append(", reg.region_type_cd");
		sql.append(", site.site_id");
		sql.append(", site.name as site_name");
		sql.append(", date(ods.create_timestamp) as date");
		sql.append(", time(ods.create_timestamp) as time");
		sql.append(", ods.create_user_id");
		sql.append(", ods.file_name");
		sql.append(" FROM");
		sql.append("  $(SCHEMA).dmh_online_dstore ods");
		// The LEFT OUTER JOIN keeps stores that have no data set, and VALUE turns their missing id
		// and name into 0 and an empty string.
		sql.append(" LEFT OUTER JOIN $(SCHEMA).dmh_dataset ds ON ds.dataset_id = ods.dataset_id");
		sql.append(", $(SCHEMA).dmh_online_region reg");
		sql.append(", $(SCHEMA).dmh_site site");
		sql.append(" WHERE");
		sql.append("     ods.online_dstore_id = ?");
		// Region and site are inner joins, so a store lacking either returns no row, and only the
		// not-found log line is written.
		sql.append(" AND ods.region_id = reg.region_id");
		sql.append(" AND reg.site_id = site.site_id");

		DmhResultSet rs = null;
		try
		{
			rs = DmhDatabase.executeReusableQuery(sql.toString(), new Object[] {new Integer(getKey().getId1())});
			if (rs.next())
			{
				// Trimming is enabled before any column is read, so every value below is affected.
				rs.setAutoTrim(true);
				setName(rs.getString("file_name"));
				setSite(new DmhComponentSite(dmhRequest, rs.getString("site_id"), rs.getString("site_name")));
				if (rs.getString("region_type_cd").equals("C"))
				{
					setDataStoreType("CICSFILE");
					setRegion(new DmhComponentCicsOnlineRegion(dmhRequest, rs.getInt("region_id"), rs.getString("region_name")));
				}
				else if (rs.getString("region_type_cd").equals("I"))
				{
					setDataStoreType("IMSSEGMT");
					setRegion(new DmhComponentImsSubsystem(dmhRequest, rs.getInt("region_id"), rs.getString("region_name")));
				}
				// With no data set joined, this component gets id "0" and an empty name.
				setDataSet(new DmhComponentDataSet(dmhRequest, rs.getString("dataset_id"), rs.getString("dataset_name")));
				// Date and time come back as separate columns and are combined into one
				// locale-formatted string.
				setUpdateTimestamp(getLocaleTimestamp(rs.getObject("date").toString(), rs.getObject("time").toString()));
				setUpdateUser(rs.getString("create_user_id"));
			}
			else
			{
				// Logging the key text lets a lookup that matched no row be traced.
				if (DmhLog.isEnabled)
				{
					DmhLog.write("DmhComponentDataStore.getInfo() - key not found:" + getKey().toString());
				}
			}
		}
		finally
		{
			if (rs != null) rs.close();
		}
	}

//------------------------------------------------------------------
// getName
//------------------------------------------------------------------

	public String getNameFromDB()
	{
		// A name given to the constructor is kept as is; only a null name triggers the load.
		if (name == null)
		{
			getInfo();
		}
		return name;
	}



	public DmhComponent getRegion()
	{
		if (region == null)
		{
			getInfo();	// sets region
		}
		return region;
	}

	/**
	 * Returns the key text of the region built by getInfo.
	 */
	public String getRegionId()
	{
		return getRegion().getKey().toString();
	}

	//------------------------------------------------------------------
	// default help is by component type
	//------------------------------------------------------------------
		public String getPageHelpURL()
		{
			// For a CICS file the key item is extended and upper-cased; for example, a key of abc
			// becomes ABC_CICSFILE.
			String result = super.getPageHelpURL();
			// For CICS files the help key gets the data store type appended
			if (isCICSFile())
			{
				DmhURL url = new DmhURL(result);
				String key = url.getQueryItem("key");
				key = key + "_";
				key = key + getDataStoreType();
				key = key.toUpperCase();
				url.addQueryItem("key", key);
				result = url.toString();
			}

			return result;
		}


	public DmhComponentSite getSite()
	{
		if (site == null)
		{
			getInfo();
		}
		return site;
	}

	public String getSummaryActionLinks()
	{
		// Adds the annotate link when getAnnotateLink returns one, then always appends &nbsp;, so
		// the result is never empty.
		StringBuffer buffer = new StringBuffer(128);
		boolean isAny = false;
		String link = null;

		link = getAnnotateLink("component_annotate");
		if (link != null)
		{
			if (isAny)
			{
				buffer.append(", ");
			}
			buffer.append(link);
			isAny = true;
		}

		buffer.append("&nbsp;");
		return buffer.toString();
	}



	public String getUpdateTimestamp()
	{
		if (updateTimestamp == null)
		{
			getInfo();
		}
		return updateTimestamp;
	}




	public String getUpdateUser()
	{
		if (updateUser == null)
		{
			getInfo();
		}
		return updateUser;
	}


	/**
	 * The subquery aliased ods finds compile units run by transactions in this store's region,
	 * along with the store's file name and region type. The outer conditions match these to the
	 * meta component's dst rows by compile unit and data-store name, pairing CICS regions with
	 * CICSFILE and IMS regions with FILE. The result is shown in full, with the site and type
	 * columns hidden.
	 */
	public void renderDetails(PrintWriter out)
	{
		DmhMetaComponentDataStore mc = new DmhMetaComponentDataStore();
		DmhSqlQuery sql = new DmhSqlQuery(
			", cu.comp_unit_name"
			, new StringBuffer()
			  .append(", $(SCHEMA).dmh_compile_unit cu")
			  .append(", (SELECT DISTINCT reg.region_type_cd, ods.file_name, ruc.target_cu_id as comp_unit_id FROM $(SCHEMA).dmh_online_dstore ods")
			  .append(", $(SCHEMA).dmh_transaction tran")
			  .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
			  .append(", $(SCHEMA).dmh_online_region reg")
			  .append(" WHERE ods.online_dstore_id = ").append(getKey().getId1())
			  .append(" AND ods.region_id = tran.region_id")
			  .append(" AND ods.region_id = reg.region_id")
			  .append(" AND tran.run_unit_id = ruc.run_unit_id")
			  .append(") ods")
			  .toString()

			, new StringBuffer()
			  .append(" AND ods.comp_unit_id = dst.comp_unit_id ")
			  .append(" AND ods.comp_unit_id = cu.comp_unit_id")
			  .append(" AND ods.file_name = dst.data_store_name")
			  .append(" AND ((ods.region_type_cd = 'C' AND dst.data_store_type_cd = 'CICSFILE')")
			  .append(" OR (ods.region_type_cd = 'I' AND dst.data_store_type_cd = 'FILE'))")
			  .toString()

			, ", comp_unit_name "
		);
		mc.setQueryModifier(sql);
		DmhViewComponentList cl = new DmhViewComponentList();
		cl.setEmptyTableMessage(DmhMessageText.getText("metaComponent_online_dstore_not_used"));
		cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
		cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_type"));
		cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.SHOW_ALL);
	}

	public void setDataSet(DmhComponentDataSet dataSet)
	{
		this.dataSet = dataSet;
	}



	public void setDataStoreType(String value)
	{
		dataStoreType = value;
	}



	public void setRegion(DmhComponent region)
	{
		this.region = region;
	}



	public void setSite(DmhComponentSite site)
	{
		this.site = site;
	}



	public void setUpdateTimestamp(String value)
	{
		updateTimestamp = value;
	}




	public void setUpdateUser(String value)
	{
		updateUser = value;
	}

	/**
	 * Putting the constant first makes a null type, from an unknown region code or a missing row,
	 * give false; calling getDataStoreType may run getInfo.
	 */
	public boolean isCICSFile()
	{
		return "CICSFILE".equals(getDataStoreType());
	}

	/**
	 * The superclass text is replaced only for CICS files; every other type keeps it.
	 */
	public String getAssetTypeText()
	{
		String text = super.getAssetTypeText();
		if (isCICSFile())
		{
			text = DmhMessageText.getText("component_asset_type_cics_file");
		}
		return text;
	}

}
