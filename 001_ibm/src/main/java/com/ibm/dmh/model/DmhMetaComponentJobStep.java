/*
 * Builds the SQL and HTML table rows for listing job steps from dmh_job_step, keyed by batch job
 * id and step sequence. buildcmpntBuildScopedSql returns either a precomputed count or a count or
 * key query. That query is narrowed only by advanced search, a name pattern and an optional query
 * modifier, and any application, site or project scope makes it return null. The key pair it
 * selects matches the $(KEY1) and $(KEY2) placeholders of getListRowQuery. RowRenderer renders
 * those rows as SUMMARY_COLUMNS cells in the header order of getTableRowHeaderData.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentJobStep extends DmhMetaComponent implements DmhViewIPagable {

  static final String copyright =
    "Licensed Material - Property of Example Corp\n" + "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n"
    + "The source code for this program is not published or otherwise\n"
    + "divested of its trade secrets, irrespective of what has been\n"
    + "deposited with the U.S. Copyright Office.";

  /**
   * Sizes both the header array and each row's cell array. Adding a column means changing this
   * value and both fillers together.
   */
  private static final int SUMMARY_COLUMNS = 5;

  public DmhMetaComponentJobStep() {
    super(getComponentType());
    setAnnotatable(false);
  }

  public static DmhComponentType getComponentType() {
    return DmhComponentType.JOB_STEP;
  }

  public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope,
    DmhSqlQuery queryModifier) {
    String qs = null;

    // The precomputed instances column is used only when no advanced search, no active scope and
    // no query modifier narrow the count.
    boolean simpleCount = (countFlag && (!needsAdvancedSearchPredicates())
                           && ((scope == null) || !scope.isActive())
                           && (queryModifier == null));
    if (simpleCount) {
      qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = ";
      qs = qs + getComponentType();
    } else {
      StringBuffer qWhat = new StringBuffer(128);
      StringBuffer qFrom = new StringBuffer(128);
      StringBuffer qWhere = new StringBuffer(256);
      StringBuffer qOrder = new StringBuffer(128);
      qFrom.append(" $(SCHEMA).dmh_job_step js ");
      if (countFlag) {
        qWhat.append(" count(*) ");
      } else {
        qWhat.append(" js.batch_job_id, js.job_step_seq ");
      }
      // Job steps cannot be scoped by application, site or project. Any of them yields null before
      // advanced or pattern predicates are added.
      if (scope != null) {
        if (scope.getApplication() != null) {
          return null;
        }
        if (scope.getSite() != null) {
          return null;
        }
        if (scope.getProject() != null) {
          return null;
        }
        addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
        if (scope.getPattern() != null) {
          qWhere.append( DmhModel.createWhereClause(scope.getPattern(), "and", "js.job_step_name"));
        }
      }
      if (!countFlag) {
        // qOrder holds only the column here. " ORDER BY " is prefixed during assembly, and count
        // queries never get it.
        qOrder.append(" " + "job_step_name" + " ");
      }
      // Modifier text is appended raw to each clause, so it must bring its own leading commas and
      // "and". Its order text is inserted ahead of job_step_name with no separator added. For
      // example, "x, " gives ORDER BY x,  job_step_name.
      if (queryModifier != null) {
        qWhat.append(queryModifier.getWhat());
        qFrom.append(queryModifier.getFrom());
        qWhere.append(queryModifier.getWhere());
        if (!countFlag) {
          qOrder.insert(0, queryModifier.getOrder());
        }
      }
      // put together Select/From/Where/Order clauses
      qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
      qWhat.append(" WHERE 1=1 ").append(qWhere);
      if (!countFlag) {
        qOrder.insert(0, " ORDER BY ");
        qWhat.append(qOrder);
      }
      qs = qWhat.toString();
    }
    return qs;
  }

  boolean needsAdvancedSearchPredicates() {
    boolean changed = false;
    changed = super.needsAdvancedSearchPredicates();
    return changed;
  }

  void addAdvancedSearchPredicates(StringBuffer qWhat, StringBuffer qFrom,
    StringBuffer qWhere) {
    super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, " js.batch_job_id", null, null,
      getComponentType());
  }

  public final String getListRowQuery(DmhRequest dmhRequest) {
    StringBuffer sql = new StringBuffer();

    // The left outer join with VALUE turns a missing dmh_file into id 0 and a blank name. The run
    // unit joins through dmh_invoke_ru are inner, so a step yields one row per invoked run unit
    // and none if it invokes nothing.
    sql.append("SELECT").append("  js.batch_job_id")
        .append(", js.member_id")
        .append(", js.job_step_name")
        .append(", js.proc_step_name")
        .append(", js.job_step_seq")
        .append(", ru.run_unit_id")
        .append(", eps_ru.ep_symbol AS ru_name")
        .append(", js.execution_parm")
        .append(", VALUE(procMem.file_id, 0) AS proc_member_id")
        .append(", VALUE(procMem.file_name, ' ') AS proc_member_name").append(" FROM $(SCHEMA).dmh_job_step js")
        .append(" LEFT OUTER JOIN $(SCHEMA).dmh_file procMem ON procMem.file_id = js.member_id")
        .append(", $(SCHEMA).dmh_run_unit ru")
        .append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id")
        .append(", $(SCHEMA).dmh_invoke_ru rui").append(" WHERE js.batch_job_id = $(KEY1)")
        .append(" AND js.job_step_seq = $(KEY2)").append(" AND js.job_step_seq = rui.job_step_seq")
        .append(" AND rui.batch_job_id = js.batch_job_id").append(" AND rui.run_unit_id = ru.run_unit_id");
    return sql.toString();
  }

  public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
    String[] h = new String[SUMMARY_COLUMNS];
    int i = 0;
    h[i++] = getType().getDescription(dmhRequest);
    h[i++] = DmhMessageText.getText("metaComponent_stepsequence");
    h[i++] = DmhComponentType.RUN_UNIT.getDescription(dmhRequest);
    h[i++] = DmhMessageText.getText("metaComponent_proc");
    h[i++] = DmhMessageText.getText("metaComponent_stepexecparameters");
    return h;
  }

  class RowRenderer extends DmhTableRowRenderer {

    RowRenderer(DmhTable table) {
      super(table);
    }

    public Object[] getData(DmhResultSet rs) throws DmhException {

      String[] data = new String[SUMMARY_COLUMNS];
      int i = 0;

      // A non-empty proc step name is appended after a dot. For example, step STEP1 with proc step
      // COMP shows as STEP1.COMP, and with no proc step as STEP1.
      String proc = rs.getString("proc_step_name").trim();
      if (!proc.equals("")) {
        proc = "." + proc;
      }

      String jobStep = escapeHtml(rs.getString("job_step_name").trim()
                        + proc);
      // Both names are empty, so a non-breaking space keeps the cell from collapsing.
      if (jobStep.length() == 0) {
        jobStep = "&nbsp;";
      }
      data[i++] = jobStep;
      data[i++] = escapeHtml(rs.getString("job_step_seq"));

      DmhComponentRunUnit ru =
        new DmhComponentRunUnit(dmhRequest,
          rs.getInt("run_unit_id"),
          rs.getString("ru_name"));
      data[i++] = ru.getDetailsLink();

      int batchJobId = rs.getInt("batch_job_id");
      int procMemId = rs.getInt("proc_member_id");
      rs.getInt("member_id");
      DmhComponentMember procMem = new DmhComponentMember(dmhRequest, procMemId,
        rs.getString("proc_member_name"));
      String procLink = "&nbsp;";
      // An id of 0 is the VALUE default for no matching file. The link is also left out when the
      // id equals the batch job id.
      if (procMemId != 0 && procMemId != batchJobId) {
        procLink = procMem.getDetailsLink();
      }
      data[i++] = procLink;

      // The trailing non-breaking space keeps the cell non-empty when the parameter is empty.
      data[i++] = escapeHtml(rs.getString("execution_parm")) + "&nbsp;";
      return data;
    }
  }

  /**
   * Null passes through. Otherwise the five HTML-special characters are replaced, so a"b becomes
   * a&quot;b.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int j = 0; j < s.length(); j++) {
      char c = s.charAt(j);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public DmhTableRowRenderer getRowRenderer(DmhTable table) {
    return new RowRenderer(table);
  }
}
