/*
 * Describes IMS PSB components to the list and search views. buildcmpntBuildScopedSql builds the
 * SQL that counts or lists PSB keys under an optional scope. getListRowQuery takes one PSB key
 * through its $(KEY1) placeholder and fetches that PSB with its source file, container, region and
 * site. getTableRowHeaderData and RowRenderer.getData fill arrays with the same seven slots in the
 * same order, so a column added to one must be added to the other.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentImsPsb extends DmhMetaComponent implements
		DmhViewIPagable {

	static final String copyright =
	    "Licensed Material - Property of Acme\n5655-D92\n(C) Copyright Acme Group 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Enables user-defined relationships on every PSB meta component once the base class has been
	 * set up with the PSB type.
	 */
	public DmhMetaComponentImsPsb() {
		super(getComponentType());
		setAllowUserDefinedRelationships(true);
	}

	public static DmhComponentType getComponentType() {
		return DmhComponentType.IMS_PSB;
	}

	/**
	 * Sized for the seven header slots and the seven data slots filled below; both arrays are then
	 * passed to the annotation helpers.
	 */
	private int MAX_LIST_COLUMNS = 7;
	/**
	 * PSBs are reached through the member that holds them, so advanced search terms are joined on
	 * psb.member_id against the MEMBER type rather than on the PSB key.
	 */
	void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom,
			StringBuffer qWhere) {
		/*
		 * We will always be scoping to the MEMBER table because
		 * the related component is directly contained in the MEMBER table 
		 * so include this in the advanced search predicates
		 * in addition to any other scopable entity advanced search
		 * terms already built
		 */
		super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere,
				"psb.member_id", null, null,
				DmhComponentType.MEMBER); 
	}

	/**
	 * Returns either a count query or a key query for PSBs. A count with no advanced search, no
	 * active scope and no modifier reads the stored instance total for the PSB type instead of
	 * scanning dmh_ims_psb. Any other case is assembled clause by clause and rendered by
	 * DmhSqlQuery.
	 */
	public String buildcmpntBuildScopedSql(boolean countFlag,
			DmhScope scope, DmhSqlQuery queryModifier) {

		String qs = null;

		// Use simpler, "fast" SQL if possible:
		if ( countFlag
				&& !needsAdvancedSearchPredicates()
				&& (scope == null || scope.isActive() == false)
				&& queryModifier == null ) {
			
			qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
			// The component type is appended through its string form to complete the comparison.
			qs = qs + getComponentType();

			return qs;
		}

		// Otherwise sophisticated SQL needed:
		StringBuffer qWhat = new StringBuffer(128);
		StringBuffer qFrom = new StringBuffer(128);
		StringBuffer qWhere = new StringBuffer(256);
		StringBuffer qOrder = new StringBuffer(128);
		StringBuffer qGroup = new StringBuffer(128);

		DmhSqlQuery query = new DmhSqlQuery();
		query.setCountRequested(countFlag);
		query.setDistinctRequested(false);

		/* Starts with performance hint: */
		query.setOptimizeFor1RowRequested(true);

		qWhat.append(" psb.psb_id");

		qFrom.append(" $(SCHEMA).dmh_ims_psb psb ");

		// Each WHERE fragment below opens with its own AND, so fragments can be put before or
		// after one another in any order. Derived tables placed in front of psb in qFrom end with
		// a comma; those placed after it start with one.
		if (scope != null) {

			// Respect the scope:

			if (scope.getApplication() != null) {

				StringBuffer qApp = new StringBuffer(255);

				// Node-only scope joins the application's own MEMBER components directly.
				// Otherwise the derived table collects members from every descendant application
				// in dmh_appl_closure, and DISTINCT stops a member shared by two descendants from
				// doubling PSB rows.
				if ( scope.getApplicationNodeOnly() ) {

					qFrom.insert(0, " $(SCHEMA).dmh_appl_cmpnt ac," );

					qApp.append(" AND ac.application_id = ");
					qApp
							.append(scope.getApplication().getKey()
									.toString());

					qApp.append(" AND ac.cmpnt_type_id  = ");
					qApp.append(DmhComponentType.MEMBER);

					qApp.append(" AND ac.related_id_1   = psb.member_id");

					qWhere.insert(0,qApp);

				} else {

					qApp.append(" (SELECT DISTINCT ac.related_id_1 as member_id ");
					qApp.append("  FROM $(SCHEMA).dmh_appl_closure apcl ");
					qApp.append("     , $(SCHEMA).dmh_appl_cmpnt   ac   ");
					qApp.append(" WHERE apcl.application_id = ");
					qApp.append(scope.getApplication().getKey()
							.toString());
					qApp.append("   AND apcl.descend_appl_id = ac.application_id ");
					qApp.append("   AND ac.cmpnt_type_id = ");
					qApp.append(DmhComponentType.MEMBER);
					qApp.append(" ) as tmpapcl, ");

					qFrom.insert(0, qApp);
					qWhere.append(" AND tmpapcl.member_id = psb.member_id ");

				}
			}

			// Site scope keeps PSBs whose member sits in a library of that site; this derived
			// table comes after psb, hence its leading comma.
			if (scope.getSite() != null) {

				qFrom.append(",  (SELECT mem.member_id AS file_id");
				qFrom.append("      FROM $(SCHEMA).dmh_member   mem");
				qFrom.append("         , $(SCHEMA).dmh_library  lib");
				qFrom.append("     WHERE ");
				qFrom.append("           mem.library_id = lib.library_id");
				qFrom.append("       AND lib.site_id    = ");
				qFrom.append(scope.getSite().getKey().toString());
			
				qFrom.append("    ) AS file ");

				qWhere.append(" AND file.file_id = psb.member_id");
				
			}

			// Project scope keeps the PSBs listed in the project's change impact. INSCOPE is
			// tested first, so if both filter items are present, only rows not flagged 'F' remain;
			// if neither is present, the flag is not tested.
			if (scope.getProject() != null) {

				StringBuffer qProj = new StringBuffer(255);

				qProj.append(" ( SELECT DISTINCT ");
				qProj.append("    ci.related_id_1 AS key1 ");
				qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
				qProj.append("   WHERE ci.project_id = ");

				qProj.append(scope.getProject().getKey().toString());
				qProj.append("     and ci.cmpnt_type_id = ");

				qProj.append(DmhComponentType.IMS_PSB);

				if (scope.hasFilterItem("INSCOPE")) {
					qProj.append("   and ci.in_scope_flag <> 'F' ");

				} else if (scope.hasFilterItem("OUTSCOPE")) {
					// ci.in_scope_flag = 'F'
					qProj.append("   and ci.in_scope_flag = 'F' ");
				}

				qProj.append(" ) as imp, ");

				// Inserted at position 0 after any application table, so the project table comes
				// first in FROM.
				qFrom.insert(0, qProj);
				qWhere.insert(0, " and imp.key1 = psb.psb_id ");

			}

			// This runs only when a scope is given; with a null scope, no advanced search terms
			// are added.
			addAdvancedSearchPredicates(qWhat, qFrom, qWhere);

			// Filter on the PSB name pattern:
			if (scope.getPattern() != null) {
				qWhere.append(DmhModel.createWhereClause(
						scope.getPattern(),
						"and",
						"psb.psbname"
					));
			}

		} // endif scope != null

		// psb_id breaks ties between equal names so the order is stable; counts skip ordering.
		if (!countFlag) {

			// Order it unless Counting:
	
			qOrder.append("psb.psbname, psb.psb_id");

		}

		query.setClauses(qWhat, qFrom, qWhere, qGroup, qOrder);

		// The caller's modifier is applied after all scope clauses are set, so it works on the
		// complete query.
		query.modifyUsing(queryModifier);

		qs = query.generateSQL().toString();

		return qs;
	}

	/**
	 * Selects one PSB by $(KEY1), with every column RowRenderer reads. The two outer joins keep a
	 * PSB whose library has no region usage; VALUE then gives region id 0 and an empty region name
	 * instead of nulls.
	 */
	public final String getListRowQuery(DmhRequest dmhRequest) {
		
		StringBuffer sql = new StringBuffer(1024)
		   .append("SELECT")
		   .append("  psb.psb_id")
		   .append(", psb.psbname")
		   .append(", psb.compat")
		   .append(", psb.language")
		   .append(", psb.member_id")
		   .append(", file.file_name")
		   .append(", file.file_type_cd")
		   .append(", file.language_cd")
		   .append(", file.create_tool_id")
		   .append(", cnr.container_id")
		   .append(", cnr.container_name")
		   .append(", VALUE(reg.region_id, 0) AS region_id")
		   .append(", VALUE(reg.region_name, '') AS region_name")
		   .append(", site.site_id AS site_id")
		   .append(", site.name AS site_name")
		   .append(" FROM $(SCHEMA).dmh_ims_psb psb")
		   .append(" JOIN $(SCHEMA).dmh_file file ON file.file_id = psb.member_id")
		   .append(" JOIN $(SCHEMA).dmh_file_to_cont f2c ON f2c.file_id = file.file_id")
		   .append(" JOIN $(SCHEMA).dmh_container cnr ON cnr.container_id = f2c.container_id")
		   .append(" JOIN $(SCHEMA).dmh_site site ON site.site_id = cnr.site_id")
		   .append(" LEFT OUTER JOIN $(SCHEMA).dmh_ims_lib_usage lu ON lu.library_id = cnr.container_id")
		   .append(" LEFT OUTER JOIN $(SCHEMA).dmh_online_region reg ON reg.region_id = lu.region_id")
		   .append(" WHERE psb.psb_id = $(KEY1)");
		
		return sql.toString();
	}

	class RowRenderer extends DmhTableRowRenderer {
	    RowRenderer(DmhTable table) {
	    	super(table);
		}
		/**
		 * Trims strings first, then fills the seven slots in the same order as
		 * getTableRowHeaderData and passes the array with the source file to addAnnotTextData.
		 */
		public Object[] getData(DmhResultSet rs) throws DmhException {

			String[] data = new String[MAX_LIST_COLUMNS];

			rs.setAutoTrim(true);

			DmhComponentImsPsb psb = new DmhComponentImsPsb(dmhRequest,
		      rs.getInt("psb_id"), rs.getString("psbname"));
			DmhComponentMember file = new DmhComponentMember(dmhRequest,
				 rs.getInt("member_id"), rs.getString("file_name"));
			file.setCreateToolId(rs.getString("create_tool_id"));
			file.setMemberTypeCd(rs.getString("file_type_cd"));
			file.setLanguageCd(rs.getString("language_cd"));
			file.setLibrary(new DmhComponentLibrary(dmhRequest, 
			  rs.getInt("container_id"), rs.getString("container_name")));
			DmhComponentImsSubsystem region = new DmhComponentImsSubsystem(dmhRequest,
			   rs.getInt("region_id"), rs.getString("region_name"));
			DmhComponentSite site = new DmhComponentSite(dmhRequest,
				rs.getInt("site_id"), rs.getString("site_name"));
			int i = 0;
			data[i++] = psb.getDetailsLink();
			data[i++] = psb.getSummaryActionLinks();
			data[i++] = rs.getString("compat");
			data[i++] = rs.getString("language");
			data[i++] = file.getSourceLink();
			data[i++] = region.getDetailsLink();
			data[i++] = site.getDetailsLink();
			data = addAnnotTextData(dmhRequest, file, data, 1);
			return data;
		}
	};

    public DmhTableRowRenderer getRowRenderer(DmhTable table) {
	    return new RowRenderer(table);
    }

	/**
	 * Headers must match getData slot for slot. The count passed to the annotation helper depends
	 * on whether a selection column is rendered.
	 */
	public String[] getTableRowHeaderData(DmhRequest dmhRequest) {

		String[] h = new String[MAX_LIST_COLUMNS];
		int i = 0;
		h[i++] = DmhComponentType.IMS_PSB.getDescription(dmhRequest);
		h[i++] = DmhMessageText.getText("metaComponent_action");
		h[i++] = DmhMessageText.getText("componentIms_compatibility");
		h[i++] = DmhMessageText.getText("componentIms_language");
		h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
		h[i++] = DmhComponentType.IMS_SUBSYSTEM.getDescription(dmhRequest);
		h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
		h = addAnnotTextHeaders(dmhRequest, h,
		    getRenderSelection() ? 2 : 1); // include "select" checkbox column?	
		return h;
		
	}

	boolean needsAdvancedSearchPredicates() {
		
 		return super.needsAdvancedSearchPredicates();
	}
}
