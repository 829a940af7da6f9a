/*
 * Builds the SQL that lists or counts data set components, and turns each listed row into table
 * cells. getQueryScoped reads the hide-temporary URL flag and page type, may add a name filter to
 * a query modifier, and passes it to buildcmpntBuildScopedSql. That method fills separate select,
 * from, where and order buffers from the scope's application, site, project, advanced search and
 * name pattern, then joins them. getListRowQuery supplies the per-row query whose columns
 * DSetRowRenderer reads by name. getActions offers a link that flips the hide-temporary flag the
 * other methods read.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.uiview.DmhViewISelectable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

/**
 * Data set meta component; the constructor marks its rows selectable and allows user-defined
 * relationships, and getRenderSelection later decides whether a checkbox column is added.
 */
public class DmhMetaComponentDataSet extends DmhMetaComponent implements DmhViewIPagable, DmhViewISelectable {

    static final String copyright =
        "Licensed Material - Property of IBM\n5655-D92\n" +
        "(C) Copyright IBM Corp. 2000, 2004\n" +
        "The source code for this program is not published or otherwise\n" +
        "divested of its trade secrets, irrespective of what has been\n" +
        "deposited with the U.S. Copyright Office.";

    private static final String KEY = " ds.dataset_id ";
    /**
     * URL parameter read as an int; any nonzero value hides data sets whose name starts with '&',
     * in summary lists and in counts.
     */
    private static final String HIDE_TEMPORARY_DATASETS = "hideTempDataSets";
    /**
     * Row query with $(SCHEMA) and $(KEY) placeholders; it joins the site table so each row
     * carries the four columns dataset_name, dataset_id, site_name and site_id that
     * DSetRowRenderer fetches by name.
     */
    private static final String LIST_ROW_QUERY =
    "SELECT    dataset_name "+
    ", dataset_id "+
    ", site.name as site_name "+
    ", site.site_id "+
    "FROM $(SCHEMA).dmh_dataset ds "+
    ", $(SCHEMA).dmh_site site "+
    "WHERE ds.site_id = site.site_id "+
    "and dataset_id = $(KEY)";

    public DmhMetaComponentDataSet() {
        super(DmhMetaComponentDataSet.getComponentType());

        setSelectable(true);
        setAllowUserDefinedRelationships(true);
    }

    public static DmhComponentType getComponentType() {
        return DmhComponentType.DATA_SET;
    }
    /**
     * The temp filter is added only when pagetype is "summary" and the flag is nonzero, creating a
     * modifier if none exists; countFlag is passed as false, so the result selects ids ordered by
     * name. Example: pagetype=summary, hideTempDataSets=1 appends " and ds.dataset_name not like
     * '&%' ".
     */
    public String getQueryScoped(DmhRequest dmhRequest, DmhScope scope){
        DmhSqlQuery newModifier = getQueryModifier();

        int noTemps = dmhRequest.getUrlParameterInt(HIDE_TEMPORARY_DATASETS);
        String pagetype = dmhRequest.getUrlParameterString("pagetype");
        if (pagetype.equals("summary")) {
            if (noTemps != 0) {
                if (newModifier == null) {
                    newModifier = new DmhSqlQuery();
                }
                newModifier.appendWhere(" and ds.dataset_name not like '&%' ");
            }
        }
        return buildcmpntBuildScopedSql(false, scope, newModifier);
    }


    /**
     * For counts with no advanced search, no temp hiding, no active scope and no modifier, the
     * precomputed instance count from dmh_cmpnt_type is returned instead of counting rows; every
     * other case builds the query from four buffers.
     */
    public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope, DmhSqlQuery queryModifier){
        String qs=null;
        int noTemps = DmhRequest.currentRequest().getUrlParameterInt(HIDE_TEMPORARY_DATASETS);
        if (countFlag
        && !needsAdvancedSearchPredicates()
        && noTemps==0
        && (scope==null || (scope != null && !scope.isActive()))
        && queryModifier==null ) {
            qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
            // The component type is concatenated as its string form to finish the cmpnt_type_id
            // predicate.
            qs = qs + getComponentType();
            return qs;
        }
        StringBuffer qWhat   = new StringBuffer(128);
        StringBuffer qFrom   = new StringBuffer(128);
        StringBuffer qWhere  = new StringBuffer(256);
        StringBuffer qOrder  = new StringBuffer(128);

        if(countFlag){
            qWhat.append(" count(*) ");
        }else{
            qWhat.append(" ds.dataset_id ");
        }

        qFrom.append(" $(SCHEMA).dmh_dataset ds ");

        // With a null scope none of the scope, advanced-search, pattern or temp predicates are
        // added, so a count then counts every data set row.
        if(scope!=null){
            if(scope.getApplication()!=null){
                // Negated application scope excludes only data sets assigned directly to that
                // application; descendant applications are not consulted here.
                if (scope.getApplicationXOR()) {
                 // application overlap negated;
                    qWhere.append(" and ds.dataset_id not in ");
                    qWhere.append("    (select ac.related_id_1 ");
                    qWhere.append("       from $(SCHEMA).dmh_appl_cmpnt ac ");
                    qWhere.append("      where ac.application_id = ");
                    qWhere.append(scope.getApplication().getKey().toString());
                    qWhere.append("        and ac.cmpnt_type_id  = ");
                    qWhere.append(getComponentType());
                    qWhere.append("     ) ");
                } else {
                    StringBuffer qApp = new StringBuffer(255);
                    // Derived table that UNIONs four sources of data set ids for the application
                    // and all its descendants from the closure table: direct assignments; data
                    // sets in dd concatenations of batch jobs whose member is assigned with
                    // related_id_2 = 0; online data stores matched by file name and region to
                    // transactions' run units; and dd data sets of run unit invocations whose PSB
                    // has a segment named like the data store. UNION removes duplicate ids.
                    if(!scope.getApplicationNodeOnly()){
                        // application including its descendant applications;
                        qApp.append(" (select distinct ac.related_id_1 as dataset_id ");
                        qApp.append("    from $(SCHEMA).dmh_appl_closure apcl");
                        qApp.append("       , $(SCHEMA).dmh_appl_cmpnt  ac   ");
                        qApp.append("   where apcl.application_id = ").append(scope.getApplication().getKey().toString());
                        qApp.append("     and apcl.descend_appl_id = ac.application_id");
                        qApp.append("     and ac.cmpnt_type_id  = ").append(getComponentType());
                        qApp.append("  UNION");
                        qApp.append("  select distinct ds.dataset_id");
                        qApp.append("    from $(SCHEMA).dmh_appl_closure apcl");
                        qApp.append("       , $(SCHEMA).dmh_appl_cmpnt   ac  ");
                        qApp.append("       , $(SCHEMA).dmh_batch_job    job ");
                        qApp.append("       , $(SCHEMA).dmh_dd_concat    dd  ");
                        qApp.append("       , $(SCHEMA).dmh_dataset      ds  ");
                        qApp.append("   where apcl.application_id = ").append(scope.getApplication().getKey().toString());
                        qApp.append("     and apcl.descend_appl_id = ac.application_id ");
                        qApp.append("     and ac.cmpnt_type_id = ").append(DmhComponentType.MEMBER);
                        qApp.append("     and ac.related_id_2 = 0 ");
                        qApp.append("     and ac.related_id_1 = job.member_id    ");
                        qApp.append("     and job.batch_job_id = dd.batch_job_id ");
                        qApp.append("     and dd.dataset_id = ds.dataset_id ");

                        // UNION dataset datastores (CICS online transactions)
                        qApp.append(" UNION");
                        qApp.append("  SELECT DISTINCT ods.dataset_id");
                        qApp.append("   FROM $(SCHEMA).dmh_appl_closure apcl");
                        qApp.append("   JOIN $(SCHEMA).dmh_appl_cmpnt ac ON ac.application_id = apcl.descend_appl_id");
                        qApp.append("   JOIN $(SCHEMA).dmh_transaction txn ON txn.transaction_id = ac.related_id_1");
                        qApp.append("        AND ac.related_id_2 = 0 AND ac.cmpnt_type_id = 6");
                        qApp.append("   JOIN $(SCHEMA).dmh_run_unit_cntnt ruc ON ruc.run_unit_id = txn.run_unit_id");
                        qApp.append("   JOIN $(SCHEMA).dmh_data_store dstore ON dstore.comp_unit_id = ruc.target_cu_id");
                        qApp.append("        AND dstore.data_store_type_cd = 'CICSFILE'");
                        qApp.append("   JOIN $(SCHEMA).dmh_online_dstore ods ON ods.file_name = dstore.data_store_name");
                        qApp.append("        AND ods.region_id = txn.region_id");
                        qApp.append("   WHERE apcl.application_id = "+scope.getApplication().getKey().toString());

                        // UNION IMS datastores
                        qApp.append(" UNION");
                        qApp.append("  SELECT DISTINCT dd.dataset_id");
                        qApp.append("   FROM");
                        qApp.append("         $(SCHEMA).dmh_appl_closure apcl");
                        qApp.append("    JOIN $(SCHEMA).dmh_appl_cmpnt ac ON ac.application_id = apcl.descend_appl_id");
                        qApp.append("    JOIN $(SCHEMA).dmh_transaction txn ON txn.transaction_id = ac.related_id_1");
                        qApp.append("         AND ac.cmpnt_type_id = 29 AND ac.related_id_2 = 0");
                        qApp.append("    JOIN $(SCHEMA).dmh_invoke_ru iru ON iru.run_unit_id = txn.run_unit_id");
                        qApp.append("    JOIN $(SCHEMA).dmh_run_unit_cntnt ruc ON ruc.run_unit_id = iru.run_unit_id");
                        qApp.append("    JOIN $(SCHEMA).dmh_dd_concat dd ON dd.batch_job_id = iru.batch_job_id AND dd.job_step_seq = iru.job_step_seq");
                        qApp.append("    JOIN $(SCHEMA).dmh_data_store dstore ON dstore.comp_unit_id = ruc.target_cu_id AND dstore.data_store_type_cd = 'IMSSEGMT'");
                        qApp.append("    JOIN $(SCHEMA).dmh_ims_psb psb ON psb.psb_id = iru.psb_id");
                        qApp.append("    JOIN $(SCHEMA).dmh_ims_pcb_segmnt pcb_seg ON pcb_seg.psb_id = psb.psb_id AND pcb_seg.segment_name = dstore.data_store_name");
                        qApp.append("   WHERE");
                        qApp.append("    apcl.application_id = "+scope.getApplication().getKey().toString());

                        // The alias and trailing comma let the derived table sit before the
                        // dataset table, giving FROM "( ... ) as tmpapcl,  $(SCHEMA).dmh_dataset
                        // ds".
                        qApp.append(" ) as tmpapcl, ");
                        qFrom.insert(0,qApp);
                        qWhere.append(" and ds.dataset_id = tmpapcl.dataset_id ");
                    } else {
                        // application node only;
                        qFrom.insert(0, " $(SCHEMA).dmh_appl_cmpnt ac,");
                        qApp.append(" and ac.application_id = ").append(scope.getApplication().getKey().toString());
                        qApp.append(" and ac.cmpnt_type_id  = ").append(getComponentType());
                        qApp.append(" and ac.related_id_1   = ds.dataset_id");

                        qWhere.insert(0, qApp);
                    }

                }
            }
            if(scope.getSite()!=null){
                qWhere.append(" and ds.site_id = ");
                qWhere.append(scope.getSite().getKey().toString());
                qWhere.append("  ");
            }
           // add project scope
            if(scope.getProject()!=null){
                // Project derived table of change-impact ids for data sets. INSCOPE wins over
                // OUTSCOPE through else-if; "S" keeps rows with direct impact and origin 0, while
                // "B" drops any id that has such a row in the same project.
                StringBuffer qProj = new StringBuffer(255);
                qProj.append(" ( select distinct ");
                qProj.append("    ci.related_id_1 as key1");
                qProj.append("   FROM $(SCHEMA).dmh_change_impact ci ");
                qProj.append("   WHERE ci.project_id = ");
                qProj.append(scope.getProject().getKey().toString());
                qProj.append("     and ci.cmpnt_type_id = ");
                qProj.append(DmhComponentType.DATA_SET);
                if(scope.hasFilterItem("INSCOPE")){
                  qProj.append("   and ci.in_scope_flag <> 'F' ");
                } else if(scope.hasFilterItem("OUTSCOPE")){
                  qProj.append("   and ci.in_scope_flag = 'F' ");
                }
                if(scope.hasFilterItem("S")){
                  qProj.append("   and ci.direct_impact > 0 ");
                  qProj.append("   and ci.origin_impact_id = 0 ");
                } else if(scope.hasFilterItem("B")){
                  qProj.append("   and ci.related_id_1 not in  (");
                  qProj.append("     SELECT ci1.related_id_1 FROM $(SCHEMA).dmh_change_impact ci1 ");
                  qProj.append("     WHERE ci1.project_id = ci.project_id ");
                  qProj.append("       and ci1.cmpnt_type_id = ci.cmpnt_type_id ");
                  qProj.append("       and ci1.direct_impact > 0 ");
                  qProj.append("       and ci1.origin_impact_id = 0 ");
                  qProj.append("   )");
                }
                qProj.append(" ) as imp, ");
                // Inserted at position 0 after any application table, so FROM reads "( ... ) as
                // imp, ( ... ) as tmpapcl, ... ds" when both scopes are set.
                qFrom.insert(0,qProj);
                qWhere.insert(0," and imp.key1 = ds.dataset_id ");
            }
            // Runs only for a non-null scope, after the project and application tables are in
            // place.
            addAdvancedSearchPredicates(qWhat,qFrom, qWhere);
            if( scope.getPattern() != null ){
                qWhere.append(DmhModel.createWhereClause(scope.getPattern(), "and", "ds.dataset_name") );
            }
            // Counts add the temp filter here; lists get it only through the modifier built in
            // getQueryScoped.
            if(countFlag && noTemps!=0) {
                qWhere.append(" and ds.dataset_name not like '&%' ");
            }
        }
        // Counts carry no ORDER BY, since the select holds only count(*).
        if(!countFlag){
            qOrder.append(" ORDER BY dataset_name ");
        }
        // Modifier pieces come last; its order text is appended directly after " ORDER BY
        // dataset_name ".
        if(queryModifier!=null){
            qWhat.append(queryModifier.getWhat());
            qFrom.append(queryModifier.getFrom());
            qWhere.append(queryModifier.getWhere());
            qOrder.append(queryModifier.getOrder());
        }
        // "WHERE 1=1" lets every predicate start with "and". Example: list, null scope, no
        // modifier gives "SELECT  ds.dataset_id  FROM  $(SCHEMA).dmh_dataset ds  WHERE 1=1  ORDER
        // BY dataset_name ".
        qWhat.insert(0,"SELECT ")
        .append(" FROM ").append(qFrom)
        .append(" WHERE 1=1 ").append(qWhere);
        qWhat.append(qOrder);
        qs = qWhat.toString();
      return qs;
    }

    /**
     * Adds no data set specific rules; the result is the superclass decision.
     */
    boolean needsAdvancedSearchPredicates(){
       boolean changed = false;
       changed = super.needsAdvancedSearchPredicates();
       return changed;
    }

    /**
     * Hands the superclass the data set id column so its shared predicates attach to the ds table.
     */
    void addAdvancedSearchPredicates(StringBuffer qWhat,StringBuffer qFrom,StringBuffer qWhere){
        super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, "ds.dataset_id",
        null, null, getComponentType());
  
    }

    /**
     * The request is not consulted; every row uses the same query text.
     */
    public final String getListRowQuery(final DmhRequest dmhRequest) {
        return LIST_ROW_QUERY;
    }

    /**
     * Name, actions and site columns, plus one more when a selection checkbox is rendered.
     */
    private int getNumberOfSummaryColumns() {
        int size = 3;
        if ( getRenderSelection() ) {
            size++;
        }
        return size;
    }

    /**
     * Header order must match DSetRowRenderer.getData. Annotation headers get position 2 with a
     * checkbox and 1 without, which in both cases is just past the name column.
     */
    public String[] getTableRowHeaderData(final DmhRequest dmhRequest) {

        final String[] headers = new String[getNumberOfSummaryColumns()];
        int index = 0;
        if ( getRenderSelection() ) {
            headers[index++] = getSelectionHeading();
        }
        headers[index++] = (getType()).getDescription(dmhRequest);
        headers[index++] = DmhMessageText.getText("metaComponent_action");
        headers[index++] = (DmhComponentType.SITE).getDescription(dmhRequest);

        return this.addAnnotTextHeaders(dmhRequest, headers, getRenderSelection() ? 2 : 1);

    }

    /**
     * Inner class so it can read the outer request and selection state while building each row.
     */
    class DSetRowRenderer extends DmhTableRowRenderer {

        DSetRowRenderer(final DmhTable table) {
            super(table);
        }

        public Object[] getData(final DmhResultSet resultSet)
        throws DmhException {
            Object[] data =
                new Object[DmhMetaComponentDataSet.this.getNumberOfSummaryColumns()];
            final int columns = resultSet.getColumnCount();
            // LIST_ROW_QUERY yields four columns, so fewer means the result set does not come from
            // that query.
            if (columns < 4) {
                throw new DmhException(
                    "DmhMetaComponentRunUnit - to few columns for a row in the list, "+
                    "expected 5; received: " + columns);
            }
            // The data set component, built from the row's id string, supplies the details URL,
            // action links and checkbox.
            final DmhComponentDataSet dataSet = new DmhComponentDataSet(
                DmhMetaComponentDataSet.this.dmhRequest, resultSet.getString("dataset_id"));
            int index = 0;
            if (DmhMetaComponentDataSet.this.getRenderSelection()) {
                data[index++] =
                    DmhMetaComponentDataSet.this.getComponentCheckboxString(dataSet, null);
            }
            String name = resultSet.getString("dataset_name");
            // The name is escaped before it is placed inside the anchor markup.
            name = DmhView.toXMLSafeString(name);
            data[index++] = "<a href=" + dataSet.getDetailsUrl() + ">" + name + "</a>";
            data[index++] = dataSet.getSummaryActionLinks();
            // Site id and name come from the joined site columns of the same row.
            final DmhComponentSite site = new DmhComponentSite(
                DmhMetaComponentDataSet.this.dmhRequest, resultSet.getString("site_id"),
                resultSet.getString("site_name"));
            data[index++] = site.getDetailsLink();

            // Annotation data uses the same position as the headers so cells stay under their
            // headings.
            data = DmhMetaComponentDataSet.this.addAnnotTextData(
                DmhMetaComponentDataSet.this.dmhRequest, dataSet, data,
                DmhMetaComponentDataSet.this.getRenderSelection() ? 2 : 1);

            return data;
        }
    }

    public DmhTableRowRenderer getRowRenderer(final DmhTable table) {
        return new DSetRowRenderer(table);
    }

    /**
     * The key goes in unquoted; for example "42" gives " ds.dataset_id =42".
     */
    public static String getKeySqlPhrase(String key) {
        return "" + " ds.dataset_id =" + key;
    }

    /**
     * Returns one link that flips the hide flag. Only a summary page with the flag set offers
     * "show" and also records on the scope that an extra filter is active; every other case offers
     * "hide" with the flag set to 1.
     */
    public String[] getActions(final DmhRequest dmhRequest) {
        final String[] actions = new String[1];

        String pagetype = dmhRequest.getUrlParameterString("pagetype");

        int noTemps = dmhRequest.getUrlParameterInt(HIDE_TEMPORARY_DATASETS);
        String urlString;
        String text;

        if (pagetype.equals("summary") && noTemps != 0) {
            urlString = dmhRequest.getDmhUrlBean().modifyUrlParm("",
                HIDE_TEMPORARY_DATASETS + "=", "0");
            text = DmhMessageText.getText("component_showtempdatasets");

            dmhRequest.getScope().setAdditionalActiveFilterDescription(
                DmhMessageText.getText("metaComponent_additionalfilteractive"));

        } else {
            urlString = dmhRequest.getDmhUrlBean().modifyUrlParm("",
                HIDE_TEMPORARY_DATASETS + "=", "1");
            text = DmhMessageText.getText("component_hidetempdatasets");
        }

        actions[0] = DmhView.makeLink(dmhRequest, urlString, text);

        return actions;
    }
}
