package com.ibm.dmh.model;
import com.ibm.dmh.metrics.config.MetricsAttribute;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import java.io.PrintWriter;

/**
 * A compile unit or included member.
 */
public class DmhComponentMember extends DmhComponent implements DmhViewITabbedContent {

    /**
     * This has no isProgram() guard. Getting the programs that include this member applies to any
     * member.
     */
    private DmhComponent[] getIncludingPrograms() {
        DmhComponentProgram[] pgm = null;
        DmhResultSet rs = getMetaForIncludingPrograms().getResultsScoped(dmhRequest, null);
        pgm = new DmhComponentProgram[rs.getRowCount()];
        // The array is sized from getRowCount() before reading. The bound stops writes past its
        // end if more rows come back than were counted. If fewer come back, the trailing slots
        // stay null.
        for (int i = 0; rs.next() && i < pgm.length; i++) {
            pgm[i] = new DmhComponentProgram(dmhRequest, new DmhComponentKey(rs.getInt("COMP_UNIT_ID")));
        }
        return pgm;
    }

    private DmhComponent[] getBatchJobsInvokingThisProgram() {
        // Non-program members get null rather than an empty array, and callers must check for it.
        // The same applies to the other isProgram() guards in this class.
        if (!isProgram()) {
            return null;
        }
        DmhResultSet rs = getMetaForBatchJobsInvokingThisProgram().getResultsScoped(dmhRequest, null);
        DmhComponentBatchJob[] cmpnts = new DmhComponentBatchJob[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpnts.length; i++) {
            cmpnts[i] = new DmhComponentBatchJob(dmhRequest, new DmhComponentKey(rs.getInt("BATCH_JOB_ID")));
        }
        return cmpnts;
    }

    private DmhComponent[] getEntryPoints() {
        if (!isProgram()) {
            return null;
        }
        DmhResultSet rs = getMetaForEntryPoints().getResultsScoped(dmhRequest, null);
        DmhComponentEntryPoint[] cmpnts = new DmhComponentEntryPoint[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpnts.length; i++) {
            // Entry points are keyed by compile unit id plus sequence, so one program can have
            // several.
            cmpnts[i] = new DmhComponentEntryPoint(dmhRequest, new DmhComponentKey(rs.getInt("COMP_UNIT_ID"), rs
                    .getInt("SEQUENCE")));
        }
        return cmpnts;
    }

    private DmhComponent[] getCicsTransactions() {
        if (!isProgram()) {
            return null;
        }
        // The query is run directly rather than through a meta component. The finally block closes
        // the result set even if building a component throws.
        String query = getTransactionSqlCics();
        // If executeQuery throws, the exception propagates; this empty array is only returned when
        // the query succeeds.
        DmhComponent[] cmpts = new DmhComponent[0];
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(query);
            cmpts = new DmhComponentCicsTransaction[rs.getRowCount()];
            // Here the index is tested before next(), so the result set is not advanced once the
            // array is full.
            for (int i = 0; i < cmpts.length && rs.next(); i++) {
                DmhComponentKey key = new DmhComponentKey(rs.getInt("TRANSACTION_ID"));
                cmpts[i] = (new DmhComponentCicsTransaction(DmhRequest.currentRequest(), key));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return cmpts;
    }

    private DmhComponent[] getImsTransactions() {
        if (!isProgram()) {
            return null;
        }
        String query = getTransactionSqlIms();
        DmhComponent[] cmpts = new DmhComponent[0];
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(query);
            cmpts = new DmhComponentImsTransaction[rs.getRowCount()];
            for (int i = 0; i < cmpts.length && rs.next(); i++) {
                DmhComponentKey key = new DmhComponentKey(rs.getInt("TRANSACTION_ID"));
                cmpts[i] = (new DmhComponentImsTransaction(DmhRequest.currentRequest(), key));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        return cmpts;
    }

    /**
     * This has no isProgram() guard. The modifier alone decides which tables are returned.
     */
    private DmhComponent[] getDb2Tables() {
        DmhSqlQuery mod = getDb2TablesQueryModifier();
        DmhMetaComponentDB2Table meta = new DmhMetaComponentDB2Table();
        meta.setQueryModifier(mod);

        DmhResultSet rs = meta.getResultsScoped(dmhRequest, null);
        DmhComponentDB2Table[] cmpts = new DmhComponentDB2Table[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpts.length; i++) {
            cmpts[i] = new DmhComponentDB2Table(dmhRequest, new DmhComponentKey(rs.getInt("db2_table_id")));
        }
        return cmpts;
    }

    private DmhComponent[] getDb2Columns() {
        DmhSqlQuery mod = getDb2ColumsQueryModifier();
        DmhMetaComponentDB2Column meta = new DmhMetaComponentDB2Column();
        meta.setQueryModifier(mod);

        DmhResultSet rs = meta.getResultsScoped(dmhRequest, null);
        DmhComponentDB2Column[] cmpts = new DmhComponentDB2Column[rs.getRowCount()];

        for (int i = 0; rs.next() && i < cmpts.length; i++) {
            // Columns are keyed by table id plus column id, since a column id alone is read per
            // table here.
            cmpts[i] = new DmhComponentDB2Column(dmhRequest, new DmhComponentKey(rs.getInt("db2_table_id"), rs
                    .getInt("db2_column_id")));
        }
        return cmpts;
    }

    private DmhComponent[] getDataStores() {
        if (!isProgram()) {
            return null;
        }
        DmhMetaComponentDataStore meta = getMetaForDataStores();
        DmhResultSet rs = meta.getResultsScoped(dmhRequest, null);

        DmhComponentDataStore[] cmpts = new DmhComponentDataStore[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpts.length; i++) {
            // Data stores are keyed by compile unit id plus data store id.
            cmpts[i] = new DmhComponentDataStore(dmhRequest, new DmhComponentKey(rs.getInt("COMP_UNIT_ID"), rs
                    .getInt("DATA_STORE_ID")));

        }
        return cmpts;
    }

    private DmhComponent[] getDataSets() {
        if (!isProgram()) {
            return null;
        }
        DmhResultSetArray rsa = getDataSetRsa();
        DmhComponentDataSet[] cmpts = new DmhComponentDataSet[rsa.getRowCount()];

        for (int i = 0; rsa.next() && i < cmpts.length; i++) {
            cmpts[i] = new DmhComponentDataSet(dmhRequest, new DmhComponentKey(rsa.getInt("DATASET_ID")));
        }
        return cmpts;
    }

    /**
     * Relationship names match case-insensitively. An unknown name returns null, as do
     * program-only relationships on a member that is not a program. A null relationshipName throws
     * NullPointerException.
     */
    public DmhComponent[] getRelatedComponentsComponentSpecific(String relationshipName) {

        DmhComponent[] cmpts = null;
        if (relationshipName.equalsIgnoreCase("ProgramsThatIncludeThis")) {
            cmpts = getIncludingPrograms();
        } else if (relationshipName.equalsIgnoreCase("FilesNeededToBuild")) {
            if (isProgram()) {
                cmpts = getProgram().getFilesNeededToBuild();
            }
        } else if (relationshipName.equalsIgnoreCase("DataElementsTopLevel")) {
            cmpts = getDataElementsTopLevel();
        } else if (relationshipName.equalsIgnoreCase("DataElements")) {
            cmpts = getDataElements();
        } else if (relationshipName.equalsIgnoreCase("Statements")) {
            cmpts = getStatements();
        } else if (relationshipName.equalsIgnoreCase("ControlTransferStatements")) {
            cmpts = getControlTransferStatements();
        } else if (relationshipName.equalsIgnoreCase("EntryPoint")) {

            cmpts = getEntryPoints();

        } else if (relationshipName.equalsIgnoreCase("RunUnit")) {
            cmpts = getRunUnits();
        } else if (relationshipName.equalsIgnoreCase("BatchJob")) {
            cmpts = getBatchJobsInvokingThisProgram();
        } else if (relationshipName.equalsIgnoreCase("CicsTransaction")) {
            cmpts = getCicsTransactions();
        } else if (relationshipName.equalsIgnoreCase("ImsTransaction")) {
            cmpts = getImsTransactions();
        } else if (relationshipName.equalsIgnoreCase("Db2Column")) {
            cmpts = getDb2Columns();

        } else if (relationshipName.equalsIgnoreCase("Db2Table")) {
            cmpts = getDb2Tables();
        } else if (relationshipName.equalsIgnoreCase("DataSet")) {
            cmpts = getDataSets();
        } else if (relationshipName.equalsIgnoreCase("DataStore")) {
            cmpts = getDataStores();
        } else if (relationshipName.equalsIgnoreCase("Container")) {
            // The runtime array type is DmhComponentLibrary[], so the stored element must be a
            // DmhComponentLibrary or Java throws ArrayStoreException. The same holds for
            // DmhComponentSite[] in the Site branch.
            cmpts = new DmhComponentLibrary[1];
            cmpts[0] = getLibrary();
        } else if (relationshipName.equalsIgnoreCase("Site")) {
            cmpts = new DmhComponentSite[1];
            cmpts[0] = getSite();
        }
        return cmpts;

    }

    private DmhComponent[] getRunUnits() {
        if (!isProgram()) {
            return null;
        }

        DmhResultSet rs = getMetaForRunUnits().getResultsScoped(dmhRequest, null);
        DmhComponentRunUnit[] cmpnts = new DmhComponentRunUnit[rs.getRowCount()];
        for (int i = 0; rs.next() && i < cmpnts.length; i++) {
            int id = rs.getInt("RUN_UNIT_ID");
            cmpnts[i] = new DmhComponentRunUnit(dmhRequest, new DmhComponentKey(id));

        }
        return cmpnts;
    }

    private DmhMetaComponentRunUnit getMetaForRunUnits() {
        // The fragments are added to the select list, the FROM clause and the WHERE clause. They
        // rely on the run-unit meta query aliasing its table as ru. DISTINCT keeps one row per run
        // unit even if it holds this compile unit several times. For a key that prints as 42, the
        // derived table is "... WHERE target_cu_id = 42 ) r".
        DmhSqlQuery mod = new DmhSqlQuery("", new StringBuffer().append(
                ", (SELECT DISTINCT run_unit_id FROM $(SCHEMA).dmh_run_unit_cntnt     WHERE target_cu_id = ").append(
                getKey()).append(" ) r ").toString(), " and r.run_unit_id = ru.run_unit_id ", "");
        DmhMetaComponentRunUnit ru = new DmhMetaComponentRunUnit();
        ru.setQueryModifier(mod);
        return ru;
    }

    private int getEbCout(String nameInSelect) {
        int count = 0;
        String ebQuery = DmhEbusinessProgramInfo.getEbusnessVeluesQuery(getKeyId(), true).toString();
        DmhResultSet rs = null;
        try {
            rs = DmhDatabase.executeQuery(ebQuery);
            // Only the first row is read. No row gives 0. nameInSelect must be a column alias
            // produced by the e-business values query.
            if (rs.next()) {
                count = rs.getInt(nameInSelect);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return count;
    }

    /**
     * Get attribute values specific to members
     * 
     * @param attributeName the name of the attribute to get the value for
     * @return the value of the specified attribute
     */
    public String getAttributeComponentSpecific(String attributeName) {
        String attributeValue = null;
        // A name registered in MetricsConfig always wins, so registering one of the names tested
        // below would shadow that branch.
        MetricsAttribute ma = MetricsConfig.lookup(attributeName);
        if (ma != null) {
            attributeValue = getAttributeFromAttributeTable(ma.getId());
        } else if (attributeName.equalsIgnoreCase("NumberOfLinesInFile")) {
            // A line count of -1 is shown as an empty string rather than "-1".
            if (getLineCount() == -1) {
                attributeValue = "";
            } else {
                attributeValue = new StringBuffer().append("").append(getLineCount()).toString();
            }
        } else if (attributeName.equalsIgnoreCase("NumberOfBlankLines")) {
            attributeValue = getAttributeFromAttributeTable(29);
        } else if (attributeName.equalsIgnoreCase("NumberOfCommentLines")) {
            attributeValue = getAttributeFromAttributeTable(27);
        } else if (attributeName.equalsIgnoreCase("NumberOfNoncommentLines")) {
            attributeValue = getAttributeFromAttributeTable(28);
        } else if (attributeName.equalsIgnoreCase("NumberOfSplittingNodes")) {
            attributeValue = getAttributeFromAttributeTable(83);
        } else if (attributeName.equalsIgnoreCase("NumberOfVariablesDefined")) {
            attributeValue = new StringBuffer().append("").append(getDataElementCount()).toString();

        } else if (attributeName.equalsIgnoreCase("HalsteadEffort")) {
            attributeValue = getAttributeFromAttributeTable(602);
        } else if (attributeName.equalsIgnoreCase("EssentialComplexity")) {
            attributeValue = getAttributeFromAttributeTable(603);
        } else if (attributeName.equalsIgnoreCase("CyclomaticComplexity")) {

            attributeValue = getAttributeFromAttributeTable(604);

        } else if (attributeName.equalsIgnoreCase("NumberOfScreenIOs")) {
            attributeValue = new StringBuffer().append("").append(getEbCout("screen")).toString();
        } else if (attributeName.equalsIgnoreCase("NumberOfDataIOs")) {
            attributeValue = new StringBuffer().append("").append(getEbCout("data")).toString();

        } else if (attributeName.equalsIgnoreCase("EBusinessTransformationIndex")) {
            attributeValue = new StringBuffer().append("").append(getEbCout("eb")).toString();
        } else if (attributeName.equalsIgnoreCase("NumberOfExternalControlFlowTransfers")) {
            attributeValue = new StringBuffer().append("").append(getEbCout("flow")).toString();
        } else if (attributeName.equalsIgnoreCase("FileSource")) {

            try {
                attributeValue = getFileContent();
            } catch (RuntimeException e) {
                attributeValue = "";
            }

        }

        // Attribute names matched by no branch return null.
        return attributeValue;

    }

    public String getDetailsLink(boolean isFullyQualified) {
        String link;
        if (isFullyQualified) {
            String url = getDetailsUrl();
            // The fully qualified form uses the source location's fully qualified name as link
            // text. The other form defers to the inherited link.
            link = DmhView.makeLink(dmhRequest, url, getSourceLocation().getFullyQualifiedName());
        } else {
            link = getDetailsLink();
        }
        return link;
    }

    private void renderBatchJobsUsingInclude(PrintWriter out) {

        // This joins from the batch job through job step, invoked run unit, run unit content and
        // compile unit to the compile-unit include row for this member. It relies on the batch job
        // query aliasing its table as job.
        DmhSqlQuery mod = new DmhSqlQuery(", job.batch_job_name ",
                ", $(SCHEMA).dmh_job_step       js , $(SCHEMA).dmh_invoke_ru      iru , $(SCHEMA).dmh_run_unit_cntnt ruc , $(SCHEMA).dmh_compile_unit   cu , $(SCHEMA).dmh_file           file , $(SCHEMA).dmh_cu_include     ci ",
                new StringBuffer().append(" and file.file_id      = job.member_id  AND job.batch_job_id = js.batch_job_id  AND js.batch_job_id = iru.batch_job_id  AND js.job_step_seq  = iru.job_step_seq  AND iru.run_unit_id = ruc.run_unit_id  AND ruc.target_cu_id = cu.comp_unit_id  AND cu.comp_unit_id = ci.comp_unit_id  AND ci.member_id =  ").append(
                        getKey().toString()).append(" ").toString(), "", "");
        // One job can reach the same member through several steps, run units or compile units.
        // DISTINCT collapses those into a single row.
        mod.setDistinctRequested(true);
        DmhMetaComponentBatchJob bj = new DmhMetaComponentBatchJob();

        bj.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        // The search toolbar gets its own meta component without the modifier. Only the list
        // itself is restricted to jobs using this include.
        searchForm.setMetaComponent(new DmhMetaComponentBatchJob());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_batchJobsWhereUsedDescription", getName()));

        cl.setRenderSelection(false);
        // The site column is hidden in each of these lists.
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, bj, DmhViewComponentList.InitialView.PAGED);

    }

    private void renderCicsTransactionsUsingInclude(PrintWriter out) {

        // This finds transactions whose run unit contains a compile unit that includes this
        // member. The fragment relies on the transaction query aliasing its table as tran.
        DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_run_unit_cntnt ruc , $(SCHEMA).dmh_compile_unit   cu ",
                new StringBuffer().append(
                        " and tran.run_unit_id = ruc.run_unit_id  AND ruc.target_cu_id = cu.comp_unit_id  and "
                                + "cu.comp_unit_id in    (SELECT ci.comp_unit_id FROM $(SCHEMA).dmh_cu_include ci where ci.member_id = ")
                        .append(getKey().toString()).append(") ").toString(), "", "");
        DmhMetaComponentCicsTransaction trans = new DmhMetaComponentCicsTransaction();

        trans.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        searchForm.setMetaComponent(new DmhMetaComponentCicsTransaction());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_cicstransactionsWhereUsedDescription", getName()));
        cl.setRenderSelection(false);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, trans, DmhViewComponentList.InitialView.PAGED);

    }

    private void renderImsTransactionsUsing(PrintWriter out) {

        // This uses the same joins as the CICS variant, applied to the IMS transaction meta.
        DmhSqlQuery mod = new DmhSqlQuery("", ", $(SCHEMA).dmh_run_unit_cntnt ruc , $(SCHEMA).dmh_compile_unit   cu ",
                new StringBuffer().append(
                        " and tran.run_unit_id = ruc.run_unit_id  AND ruc.target_cu_id = cu.comp_unit_id  and "
                                + "cu.comp_unit_id in    (SELECT ci.comp_unit_id FROM $(SCHEMA).dmh_cu_include ci where ci.member_id = ")
                        .append(getKey().toString()).append(") ").toString(), "", "");
        DmhMetaComponentImsTransaction trans = new DmhMetaComponentImsTransaction();

        trans.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        searchForm.setMetaComponent(new DmhMetaComponentImsTransaction());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_imstransactionsWhereUsedDescription", getName()));
        cl.setRenderSelection(false);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, trans, DmhViewComponentList.InitialView.PAGED);

    }

    private void renderOtherFilesWithErrorsUsingInclude(PrintWriter out) {

        // quotes are doubled so the values stay SQL string literals
        DmhSqlQuery mod = new DmhSqlQuery("", new StringBuffer().append(
                ", (SELECT DISTINCT mi.member_id as file_id     FROM $(SCHEMA).dmh_mem_include mi     WHERE mi.member_name = '").append(
                String.valueOf(getName()).replace("'", "''")).append("') miFile ").toString(), new StringBuffer().append(
                " AND miFile.file_id = mem.file_id AND mem.file_type_cd = 'MAIN' AND mem.analysis_status_cd = 'E' "
                        + " AND miFile.file_id NOT IN (SELECT cicu.member_id FROM   $(SCHEMA).dmh_cu_include ci   JOIN $(SCHEMA).dmh_compile_unit cicu ON cicu.comp_unit_id = ci.comp_unit_id WHERE ci.member_id = ")
                        .append(getKey()).append(" ) ").append(" AND mem.language_cd = '")
                        .append(String.valueOf(getLanguageCd()).replace("'", "''"))
                        .append("' ").toString(), "", "");
        DmhMetaComponentMember member = new DmhMetaComponentMember();
        member.setQueryModifier(mod);

        DmhViewSearchForm searchForm = new DmhViewSearchForm();
        // The search toolbar uses the program meta, while the list below is built from the member
        // meta.
        searchForm.setMetaComponent(new DmhMetaComponentProgram());
        searchForm.setSearchTextRequired(false);
        DmhViewComponentList cl = new DmhViewComponentList();
        cl.setSearchToolbar(searchForm);

        cl.setShowTopBorder(false);
        cl.setRenderMessageNotFound(true);
        cl.setTitleText(DmhMessageText.getText("viewPageDetails_programsWhereRefdDescription", getName()));
        cl.setRenderSelection(false);
        cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
        cl.renderScoped(dmhRequest, out, member, DmhViewComponentList.InitialView.PAGED);

    }

    public void setAttributeValue(String attributeName, String attributeValue) {
        // Only the name is trimmed, not the value. So "5" is stored as 5, but " 5" or "5.0" throws
        // DmhException.
        attributeName = attributeName.trim();
        MetricsAttribute mat = MetricsConfig.lookup(attributeName);
        if (mat == null) {
            // Names not in MetricsConfig are left to the superclass without numeric parsing.
            super.setAttributeValue(attributeName, attributeValue);
        } else {
            Integer attributeValueInteger = null;
            // A null value is passed on as a null Integer instead of being parsed.
            if (attributeValue != null) {
                try {
                    attributeValueInteger = new Integer(attributeValue);
                } catch (NumberFormatException e) {
                    throw new DmhException("DmhComponentMember.setAttributeValue "
                            + "- invoked with unsupported attribute type for: '" + attributeName + "' ("
                            + attributeValue + ") - expected numeric value.");
                }
            }
            setAttributeInNumAttributeTable(mat.getId(), attributeValueInteger);
        }
    }

}
