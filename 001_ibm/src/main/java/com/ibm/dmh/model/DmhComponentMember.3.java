package com.ibm.dmh.model;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewComponentList;
import com.ibm.dmh.uiview.DmhViewGenericTable;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewSearchForm;
import com.ibm.dmh.uiview.wizard.ia.DmhIAWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.StringUtils;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DmhComponentMember
  extends DmhComponent
  implements DmhViewITabbedContent
{

  // -----------------------------------------------------------------------
  //                   I N S T A N C E   S T A T E
  // -----------------------------------------------------------------------

  //
  // Cached attribute values
  //
  private Long hashsum = null;

  /**
   * Renders member metrics for this member.
   *
   * If single line is true, each property is rendered on one line separated by
   * commas (e.g. 'a=1, b=2')
   *
   * If single line is false, each property occupies one row (e.g. 'a' '1'
   * 'b' '2').
   *
   * @param rows the rows to fill
   * @param row the first row available
   * @return the next row available after this render is finished
   */
  @Override
  public int getAttributesToRender(String[][] rows, int row)
  {
    final boolean isSingleLine = true;

    String desc = "";    
    String value = "";
    List items = new ArrayList();

    // Program with same hash sum
    if (getHashsum() != 0L && DmhMetaComponentMember.getSameHashsumCount(getHashsum()) > 1)
    {
      // Shown only for a non-zero hash sum, since 0 stands for "no hash sum". The count includes
      // this member, so more than 1 means at least one other member shares it.
      desc = DmhMessageText.getText("component_metrics_same_hashsum");
      value = DmhMetaComponentMember.getSummaryLinkForHashsum(getHashsum());
      
      if (isSingleLine) 
      {
        // Non-breaking spaces keep each "label: value" pair together, so the HTML can wrap only at
        // the ", " between items.
        desc = StringUtils.replace(desc, " ", "&nbsp;");
        items.add(desc+value);
      } 
      else 
      {
        rows[row][0] = desc;
        rows[row++][1] = value;
      }
    }
    
    // Number of lines for source members
    if (getLineCount() > -1)
    {
      // A count of 0 is still shown; only negative counts are skipped.
      desc = DmhMessageText.getText
             (
                "component_colon", 
                DmhComponentAttribute.NUMBER_OF_MEMBER_RECORDS.getDescription()
             );
      value = getLineCountString();

      if (isSingleLine) 
      {
        desc = StringUtils.replace(desc, " ", "&nbsp;");
        items.add(desc+value);
      } 
      else 
      {
        rows[row][0] = desc;
        rows[row++][1] = value;
      }
    }

    // Rest of member metrics
    DmhResultSet rs = null;
    try
    {
      // Member numerical attributes
      String sql = "SELECT char(numattr.attr_num_value) as value, "
              + "attrname.description "
              + "FROM $(SCHEMA).dmh_mem_num_attr numattr, "
              + "$(SCHEMA).dmh_attr_name attrname "
              + "WHERE numattr.attr_type_id = attrname.attr_type_id "
              + "AND numattr.member_id = " + getKey().getId1()
              + " AND numattr.attr_type_id IN (27, 28, 29, 83)";

      // Component unit numerical attributes
      sql += "UNION ALL "
              + "SELECT char(numattr.attr_num_value) as value, "
              + "attrname.description "
              + "FROM $(SCHEMA).dmh_cu_num_attr numattr, "
              + "$(SCHEMA).dmh_attr_name attrname "
              + "WHERE numattr.attr_type_id = attrname.attr_type_id "
              + "AND numattr.comp_unit_id = " + getKey().getId1()
              + " AND numattr.attr_type_id IN (26)";

      // Member character data attributes, excluding some attribute types
      sql += "UNION ALL "
              + "SELECT charattr.attr_char_value as value, "
              + "attrname.description "
              + "FROM $(SCHEMA).dmh_mem_char_attr charattr, "
              + "$(SCHEMA).dmh_attr_name attrname "
              + "WHERE charattr.attr_type_id = attrname.attr_type_id "
              + "AND charattr.member_id = " + getKey().getId1() + " "
              + "AND charattr.attr_type_id NOT IN (56, 124, 125, 601) ";

      // This ORDER BY sorts the whole UNION ALL result. Each fragment above must end with a space
      // or closing parenthesis so the next keyword stays separate.
      sql += "ORDER BY description";

      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);

      while (rs.next())
      {
        value = rs.getString("value");
        desc = rs.getString("description");
        desc = DmhMessageText.getText("component_colon", desc);

        if (isSingleLine) 
        {
          desc = StringUtils.replace(desc, " ", "&nbsp;");
          items.add(desc+value);
        } 
        else 
        {
          rows[row][0] = desc;
          rows[row++][1] = value;
        }
      }
    }
    finally
    {
      // Closed in finally so the result set is released when reading or formatting throws. Query
      // errors are not caught here and reach the caller.
      if (rs != null)
        rs.close();
    }

    // When using row for single line
    if (isSingleLine) 
    {
      // Sort strings and get them in one
      Collections.sort(items);
      // In single-line mode every metric ends up in this one row, labelled with the metrics tab
      // name and joined with ", ", so the method always returns row + 1. The row is written even
      // when no metric was found, with an empty value.
      rows[row][0] = DmhMessageText.getText("component_colon", DmhMessageText.getText("component_tab_metrics"));
      rows[row++][1] = StringUtils.join(items.iterator(), ", ");
    }

    // Done
    return row;
  }

  public long getHashsum()
  {
    // Only the first lookup reaches the database. A 0 result is cached too, so a member without a
    // hash sum is not queried again.
    if (hashsum != null)
      return hashsum.longValue();

    long hSum = 0;

    if (DmhDatabase.hasHashsums())
    {
      DmhResultSet rs = null;
      try
      {
        // Get the hash sum
        String sql = "SELECT hashsum FROM $(SCHEMA).dmh_file WHERE file_id = "
                + getKey().getId1();
        rs = DmhDatabase.executeQuery(sql);
        if (rs.next())
          hSum = Long.parseLong(rs.getString(1));
      }
      catch (Exception e)
      {
        // Any failure, including a null or non-numeric hashsum column from Long.parseLong, falls
        // back to 0, which callers read as "no hash sum".
        hSum = 0;
      }
      finally
      {
        if (rs != null)
          rs.close();
      }
    }

    hashsum = new Long(hSum);
    return hashsum.longValue();
  }

  /**
   * Get the string representations of the comma separated values of the attribute from the attribute table.
   * @param attributeId attribute id
   * @return String representations of the comma separated values of the attribute.
   */
  public String getAttributeFromAttributeTable(final int attributeId)
  {
    // The same id is matched against member_id and comp_unit_id. With no matching rows the result
    // is "". Values from several rows are joined with "," and no space, in no guaranteed order,
    // since the union has no ORDER BY.
    String value = "";
    DmhResultSet rs = null;
    try
    {
      // Member numerical attributes
      String sql = " SELECT char(numattr.attr_num_value) as value     FROM $(SCHEMA).dmh_mem_num_attr numattr   WHERE numattr.member_id = "
                   + getKey().getId1() + " AND numattr.attr_type_id = " + attributeId;

      // Component unit numerical attributes
      sql += " UNION ALL SELECT char(numattr.attr_num_value) as value FROM $(SCHEMA).dmh_cu_num_attr numattr    WHERE numattr.comp_unit_id = "
              + getKey().getId1() + " AND numattr.attr_type_id = " + attributeId;

      // Member character data attributes
      sql += " UNION ALL SELECT charattr.attr_char_value as value     FROM $(SCHEMA).dmh_mem_char_attr charattr WHERE charattr.member_id = "
              + getKey().getId1() + " AND charattr.attr_type_id = " + attributeId;

      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);

      String separator = "";
      while (rs.next())
      {
        value = value + separator + rs.getString("value");
        separator = ",";
      }
      return value;
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }

  /**
   * Updates the value of the specified attribute type id in the attribute table to attributeValue,
   * or deletes the attribute when attributeValue is null.
   * @param attributeId attribute id
   * @param attributeValue new value to store to attribute table.
   */
  public void setAttributeInNumAttributeTable(final int attributeId, final Integer attributeValue)
  {
    if(attributeValue == null)
      deleteAttribute(attributeId);
    else
    {
      // Any value in the three attribute tables counts as existing. Otherwise a new row is
      // inserted.
      boolean exists = !StringUtils.isEmpty(getAttributeFromAttributeTable(attributeId));
      if(exists)
      {
        //update it
        String sql = "update $(SCHEMA).dmh_mem_num_attr set attr_num_value=" + attributeValue + " , create_tool_id=" + 1000600 + " where member_id = " + getKeyId() + " and attr_type_id=" + attributeId;
        DmhDatabase.executeUpdate(sql);

      }else
      {
        //insert new
        String sql = "insert into $(SCHEMA).dmh_mem_num_attr values (" + getKeyId() + " , " + attributeId + " , " + attributeValue + " , " + 1000600 +")";
        DmhDatabase.executeUpdate(sql);
      }
      // Commit is reached only on the update and insert paths.
      DmhDatabase.commit();

    }

  }

  private void deleteAttribute(final int attributeId)
  {
    String sql = "delete from $(SCHEMA).dmh_mem_num_attr where member_id = " + getKeyId() + " and attr_type_id=" + attributeId;
    DmhDatabase.executeUpdate(sql);
  }

  @Override
  protected String getCreateImpactUrl()
  {
    // The type id is passed as text along with the full key.
    String typeId = String.valueOf(getType().getId());
    String linkData = DmhIAWizard.getCreateNewIAURLForStmtRange
                      (
                              typeId,
                              getKey()
                      );

    return linkData;
  }

  // Get the summary page action links for this member: delete (when allowed)
  // and annotate.
  public String getSummaryActionLinks()
  {
    StringBuffer links = new StringBuffer(128);
    boolean isAny = false;
    String link = null;

    // Determine if this member is available to be deleted
    boolean allowDelete = true;

    // Distributed members cannot be deleted
    if ( allowDelete )
    {
      if ( isDistributedMember() )
      {
        allowDelete = false;
      }
    }

    // Included members that are still in use cannot be deleted
    if ( allowDelete )
    {
      if ( isInclude() )
      {
        // PROC members are in use when a job step references them; other includes are in use when
        // a compilation unit includes them.
        String table = getMemberTypeCd().equals("PROC") ? "dmh_job_step" : "dmh_cu_include";
    	  
        // The EXISTS stops at the first reference; the outer query yields 1 only when one exists.
        String sql = "SELECT 1 FROM SYSIBM.SYSDUMMY1 WHERE EXISTS "
              + "(SELECT 1 FROM $(SCHEMA)."+table+" WHERE member_id = ?)";

        int used = DmhDatabase.executeReusableQueryForSingleInt(sql, new Object[]{new Integer(getKey().getId1())}, 0);

        // Any non-zero result blocks the delete link.
        allowDelete = (used == 0);
      }
    }

    // Get the delete action first
    if ( allowDelete )
    {
      link = getDeleteLink();
      if (link != null)
      {
        // Delete comes before annotate, and ", " separates links only after one has been added.
        // The result always ends with "&nbsp;", so it is never empty.
        if ( isAny )
          links.append(", ");
        links.append(link);
        isAny = true;
      }
    }

    // Annotate
    link = getAnnotateLink("component_annotate");
    if (link != null)
    {
      if ( isAny )
        links.append(", ");
      links.append(link);
      isAny = true;
    }

    // Trailing whitespace
    links.append("&nbsp;");

    return links.toString();
  }

  //
  // The following views provide customized rendering
  // for program and include members.
  //

  /**
   * For a member that is not a program, list the source members it includes
   *
   */
  private int renderIncludedSourceNames(PrintWriter out)
  {
    // Returns the number of rows listed. Programs return 0 and render nothing.
    int result = 0;

    if (isProgram())
      return result;

    String sql = "select  mi.member_name , t.description  "
            + "from    $(SCHEMA).dmh_mem_include mi , $(SCHEMA).dmh_incl_type t "
            + "where      t.incl_type_id = mi.incl_type_id  "
            + "and mi.member_id = " + getKey() + " "
            + "order by 1 ";

    DmhResultSet rs = null;
    DmhResultSetArray rsa = null;
    try
    {

      rs = DmhDatabase.executeQuery(sql);

      rsa = new DmhResultSetArray();
      rsa.addColumn("name");
      rsa.addColumn("type");
      String nameLink;
      while (rs.next())
      {
        rsa.addRow();

        // The summary link is scoped by member name, not by key.
        DmhScope scope = new DmhScope(dmhRequest);
        scope.setPattern(rs.getString("member_name"));

        // create a link to summary
        String url = (new DmhMetaComponentMember()).getSummaryUrl(dmhRequest, scope);
        nameLink = DmhView.makeLink(dmhRequest, url, rs.getString("member_name"));
        rsa.setString(1, nameLink);
        rsa.setString(2, rs.getString("description"));
        result++;

      }

      // The table is rendered even with no rows, so the not-found message appears.
      DmhViewGenericTable table = new DmhViewGenericTable(dmhRequest, rsa);
      table.setShowTopBorder(false);
      table.setRenderMessageNotFound(true);
      table.setTitleText(DmhMessageText.getText("component_sourceincludedbynonprogram", getName()));
      table.setHeading(1, DmhMessageText.getText("component_memincludedsource"));
      table.setHeading(2, DmhMessageText.getText("component_memincludedtype"));
      table.render(out, DmhViewComponentList.InitialView.PAGED);
      return result;
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }

  /**
   * Get a list of batch jobs that invoke this program.
   *
   * @param out
   */
  private void renderBatchJobsInvokingThis(PrintWriter out)
  {
    // Retrieve a list of batch jobs which call this program.
    if (!isProgram())
      return;

    // Create the MetaComponent based on the program
    DmhMetaComponentBatchJob mc = getMetaForBatchJobsInvokingThisProgram();
    
    // Create a ComponentList to display the list.
    DmhViewComponentList cl = new DmhViewComponentList();
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_batchjobsinvokingprogram"));
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  // Create the MetaComponent based on the program
  private DmhMetaComponentBatchJob getMetaForBatchJobsInvokingThisProgram() 
  {
    // The FROM fragment starts with ", " and the WHERE fragment with " AND " because both are
    // appended to the base batch job query, whose alias job must exist. DISTINCT keeps a job once
    // when several run units reach this program.
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        new StringBuffer()
      .append(", (SELECT DISTINCT iru.batch_job_id FROM $(SCHEMA).dmh_invoke_ru iru ")
        .append("JOIN $(SCHEMA).dmh_run_unit_cntnt ruc ON ruc.run_unit_id = iru.run_unit_id ")
        .append(" WHERE ruc.target_cu_id = ").append(getProgram().getKeyId())
        .append(") job1 ").toString(), 
        " AND job1.batch_job_id = job.batch_job_id ", 
        ""
      );

    DmhMetaComponentBatchJob mc = new DmhMetaComponentBatchJob();

    mc.setQueryModifier(mod);

    return mc;
  }

  /**
   * Get a list of transactions that invoke this program.
   *
   * @param out
   */
  private void renderTransactionsInvokingThis(PrintWriter out)
  {
    // Retrieve a list of transactions which call this program.
    if (!isProgram())
      return;

    String sql = getTransactionSql();
    DmhResultSetArray rsa = DmhResultSetArray.create(sql);

    while (rsa.next())
    {
      String txnName = rsa.getString("transaction_name");
      int txnId = rsa.getInt("transaction_id");
      String txnType = rsa.getString("region_type_cd");

      // Create the txn (CICS/IMS) based on ID (and region type)
      DmhComponentTransaction txn = null;
      // Only region type "C" is treated as CICS; any other value, including null, is rendered as
      // IMS.
      if("C".equals(txnType))
      {
        txn = new DmhComponentCicsTransaction(dmhRequest, txnId, txnName);
        DmhComponentCicsOnlineRegion region = new DmhComponentCicsOnlineRegion(
          dmhRequest, rsa.getInt("REGION_ID"), rsa.getString("REGION_NAME"));
        // Name columns are overwritten in place with HTML links before the table renders them.
        rsa.setString("TRANSACTION_NAME", txn.getDetailsLink());
        rsa.setString("REGION_NAME", region.getDetailsLink());
      }
      else
      {
        txn = new DmhComponentImsTransaction(dmhRequest, txnId, txnName);
        DmhComponentImsSubsystem region = new DmhComponentImsSubsystem(dmhRequest, rsa.getInt("REGION_ID"), rsa.getString("REGION_NAME"));
        rsa.setString("TRANSACTION_NAME", txn.getDetailsLink());
        rsa.setString("REGION_NAME", region.getDetailsLink());
      }
    }

    // The loop above consumed every row while replacing names with links, so the cursor must be
    // rewound before rendering.
    rsa.beforeFirst();

    // Create a ComponentList to display the list.
    String ruTitle = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);

    DmhViewGenericTable cl = new DmhViewGenericTable(dmhRequest, rsa);
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_transactionsinvokingprogram"));
    cl.hideColumnWithHeading("TRANSACTION_ID");
    cl.hideColumnWithHeading("REGION_ID");
    cl.hideColumnWithHeading("REGION_TYPE_CD");
    // Heading indexes are positions in the SELECT list built by
    // getTransactionSqlWithTransactionType (1 transaction_name, 3 run_unit_name, 5 region_name).
    // Reordering those columns means updating these indexes and the hidden column names.
    cl.setHeading(1, DmhMessageText.getText("metaComponent_transaction"));
    cl.setHeading(3, ruTitle);
    cl.setHeading(5, DmhMessageText.getText("metaComponent_online_region"));
    cl.renderNameAsDetailsLink(DmhComponentType.RUN_UNIT, ruTitle, "RUN_UNIT_ID");
    cl.render(out);

    rsa.close();
  }

  private String getTransactionSql()
  {
    return getTransactionSqlWithTransactionType(null);
  }

  private String getTransactionSqlCics()
  {
    return getTransactionSqlWithTransactionType("C");
  }

  private String getTransactionSqlIms()
  {
    return getTransactionSqlWithTransactionType("I");
  }

  private String getTransactionSqlWithTransactionType(String RegionTypeCd)
  {
    // Retrieve a list of transactions which call this program.
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT DISTINCT")
            .append("  txn.transaction_name")
            .append(", txn.transaction_id")
            .append(", eps_ru.ep_symbol AS run_unit_name")
            .append(", ru.run_unit_id")
            .append(", region.region_name")
            .append(", region.region_id")
            .append(", region.region_type_cd")
            .append(" FROM")
            .append("  $(SCHEMA).dmh_transaction txn")
            .append(", $(SCHEMA).dmh_run_unit_cntnt ruc")
            .append(", $(SCHEMA).dmh_run_unit ru")
            .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
            .append(", $(SCHEMA).dmh_online_region region")
            .append(" WHERE")
            .append(new StringBuffer().append("    ruc.target_cu_id = ").append(getProgram().getKeyId()).toString())
            .append(" AND ruc.run_unit_id = txn.run_unit_id")
            .append(" AND ruc.run_unit_id = ru.run_unit_id")
            .append(" AND txn.region_id = region.region_id");

    // A null or empty code adds no filter. Otherwise only its first character is compared.
    if (!StringUtils.isEmpty(RegionTypeCd))
    sql.append(new StringBuffer().append(" AND txn.region_type_cd = '").append(RegionTypeCd.substring(0,1)).append("' ").toString());

    sql.append(" ORDER BY transaction_name, run_unit_name, region_name");

    return sql.toString();
  }

  /**
   * Get a list of batch jobs that include this source member.
   *
   * @param out
   */
  private void renderBatchJobsIncludingThis(PrintWriter out)
  {
    // Retrieve a list of batch jobs which include this source member.
    if (!isInclude())
      return;

    // Create the meta-member based on the source member
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        new StringBuffer()
      .append(", (SELECT DISTINCT js.batch_job_id FROM $(SCHEMA).dmh_job_step js ").append("      WHERE js.member_id = ").append(getKey())
      .append(") jsjob ").toString(), 
        " and jsjob.batch_job_id = job.batch_job_id ", 
        ""
      );

    // Jobs are limited to those with a step referencing this member, each listed once.
    DmhMetaComponentBatchJob mc = new DmhMetaComponentBatchJob();

    mc.setQueryModifier(mod);

    // Create a ComponentList to display the list.
    DmhViewComponentList cl = new DmhViewComponentList();

    mc.addComponentListActions(cl);
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_memincludingbjs"));
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));

    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  /**
   * Get a list of programs that include this source member
   * The source member search affects this list.
   *
   * @param out
   */
  private void renderProgramsIncludingThis(PrintWriter out)
  {
    // Retrieve a list of programs which include this source member.
    if (!isInclude())
      return;

    // This list is rendered only on the member details page.
    if (!isMemberDetailsPage())
      return;

    // Create the meta-member and set the query modifier
    DmhMetaComponentProgram mc = getMetaForIncludingPrograms();

    DmhViewSearchForm searchForm = new DmhViewSearchForm();

    // The search form gets its own program meta component, without the including-programs modifier
    // used by mc.
    searchForm.setMetaComponent(new DmhMetaComponentProgram());
    searchForm.setSearchTextRequired(false);

    // Create a ComponentList to display the list.
    DmhViewComponentList cl = new DmhViewComponentList();

    mc.addComponentListActions(cl);
    cl.setSearchToolbar(searchForm);
    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_memincludingpgms", getName()));
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }

  // Create the MetaComponentProgram and set the query modifier.
  private DmhMetaComponentProgram getMetaForIncludingPrograms() 
  {
    // Same append pattern: the derived table cicu limits programs to compilation units that
    // include this member.
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        new StringBuffer()
      .append(", (SELECT DISTINCT ci.comp_unit_id FROM $(SCHEMA).dmh_cu_include ci ")
        .append("    WHERE ci.member_id = ").append(getKey()).append(" ")
        .append(") cicu ").toString(), " and cicu.comp_unit_id = cu.comp_unit_id ", 
        ""
      );

    DmhMetaComponentProgram mc = new DmhMetaComponentProgram();

    mc.setQueryModifier(mod);
    return mc;
  }

  //
  // The following views provide customized rendering
  // for members of type=BATCH_JOB.
  //
  /**
   * If this is a batch job member then list the constituent steps
   *
   */
  private void renderBatchJobSteps(PrintWriter out)
  {
    // Retrieve a list of steps in this batch job.
    if (!isBatchJob())
      return;
    // Create the meta-member based on the batch job
    DmhSqlQuery mod = new DmhSqlQuery
      (
        "",
        ", $(SCHEMA).dmh_batch_job job ", new StringBuffer().append(" and js.batch_job_id = job.batch_job_id ").append(" and job.batch_job_id = ").append(getBatchJob().getKey())
      .append("").toString(), 
        " job_step_seq, "
      );

    DmhMetaComponentJobStep mc = new DmhMetaComponentJobStep();

    mc.setQueryModifier(mod);
    // Create a ComponentList to display the list
    DmhViewComponentList cl = new DmhViewComponentList();

    cl.setShowTopBorder(false);
    cl.setRenderMessageNotFound(true);
    cl.setTitleText(DmhMessageText.getText("component_stepsdefinedinbatchjob"));
    cl.hideColumnWithHeading(getType().getDescription(dmhRequest));
    // The procedure column is kept only when the job uses external procedures or includes.
    if ( !hasExternalProceduresOrIncludes() )
      cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_proc"));
    cl.hideColumnWithHeading(DmhComponentType.SITE.getDescription(dmhRequest));
    cl.hideColumnWithHeading(DmhMessageText.getText("metaComponent_stepsequence"));
    cl.renderScoped(dmhRequest, out, mc, DmhViewComponentList.InitialView.PAGED);
  }
  
}
