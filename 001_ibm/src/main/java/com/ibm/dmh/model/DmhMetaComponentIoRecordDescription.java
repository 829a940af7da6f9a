/*
 * Builds the SQL and HTML table rows for listing I/O record descriptions, which are
 * dmh_data_record rows keyed by compile unit, data store, alias and instruction.
 * buildcmpntBuildScopedSql returns either a precomputed count or a count or key query narrowed by
 * application, site, advanced-search and name-pattern scope. The key columns it selects line up,
 * in order, with the $(KEY1) to $(KEY4) placeholders of LIST_ROW_QUERY, which fetches the display
 * columns for one record. RowRenderer turns each such row into six HTML cells in the order of
 * getTableRowHeaderData's headers, escaping database text with escapeHtml and linking to the
 * related data store, program, source location and site.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhTable;
import com.ibm.dmh.uiview.DmhTableRowRenderer;
import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;

public class DmhMetaComponentIoRecordDescription extends DmhMetaComponent implements DmhViewIPagable {

  static final String copyright =
    "Licensed Material - Property of Example Corp\n" + "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n"
    + "The source code for this program is not published or otherwise\n"
    + "divested of its trade secrets, irrespective of what has been\n"
    + "deposited with the U.S. Copyright Office.";

  /**
   * The four key columns, in the same order as the $(KEY1) to $(KEY4) predicates below and as the
   * key select in buildcmpntBuildScopedSql.
   */
  private static final String KEY =
    " dr.comp_unit_id, dr.data_store_id, dr.alias_id, dr.instruction ";

  /**
   * dmh_data_store is left-outer-joined, so a record without a matching data store still yields a
   * row with a null data_store_name. Every other table is inner-joined, so a record missing its
   * alias, symbol, compile unit, member, library or site yields no row at all. comp_unit_id is
   * selected twice, the second time as cuid.
   */
  private static final String LIST_ROW_QUERY =
    "SELECT " + KEY + ", sym.symbol_text " + ", cu.comp_unit_name " + ", lib.library_name "
    + ", lib.library_id " + ", mem.member_name " + ", mem.member_id "
    + ", cu.comp_unit_id as cuid " + ", site.name as site_name " + ", site.site_id "
    + ", ds.data_store_name " + "FROM   $(SCHEMA).dmh_symbol sym "
    + ", $(SCHEMA).dmh_data_record dr "
    + "  LEFT OUTER JOIN $(SCHEMA).dmh_data_store ds ON "
    + "ds.comp_unit_id = dr.comp_unit_id and "
    + "ds.data_store_id = dr.data_store_id "

    + ", $(SCHEMA).dmh_data_elmt_alas dea " + ", $(SCHEMA).dmh_compile_unit cu "
    + ", $(SCHEMA).dmh_library lib " + ", $(SCHEMA).dmh_member mem "
    + ", $(SCHEMA).dmh_site site " + "WHERE " + "dr.comp_unit_id = $(KEY1) "
    + "and dr.data_store_id = $(KEY2) " + "and dr.alias_id = $(KEY3) " + "and dr.instruction = $(KEY4) " + " and dr.comp_unit_id = dea.comp_unit_id " + " and dr.comp_unit_id = cu.comp_unit_id "
    + " and dr.alias_id = dea.alias_id " + " and dea.symbol_id = sym.symbol_id "
    + " and cu.member_id = mem.member_id " + " and mem.library_id = lib.library_id "
    + " and lib.site_id = site.site_id ";

  public DmhMetaComponentIoRecordDescription() {
    super(getComponentType());
    setAnnotatable(false);
    setAllowUserDefinedRelationships(true);
  }

  public static DmhComponentType getComponentType() {
    return DmhComponentType.IO_RECORD_DESCRIPTION;
  }

  public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope scope,
    DmhSqlQuery queryModifier) {
    String qs = null;

    // The precomputed instances column is valid only when nothing narrows the set: no
    // advanced-search predicates, no active scope and no query modifier. For example, countFlag
    // true with a null scope gives the instances query with the component type's string form
    // appended after the equals sign.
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
      // dr is always the driving table, and the advanced-search delegate relies on that alias. A
      // non-count query joins alias and symbol at once because its ORDER BY symbol_text needs sym.
      qFrom.append(" $(SCHEMA).dmh_data_record   dr          ");
      if (countFlag) {
        qWhat.append(" count(*) ");
      } else {
        qWhat.append(" dr.comp_unit_id, " + "dr.data_store_id, "
                     + "dr.alias_id, " + "dr.instruction ");
        qFrom.append(" , $(SCHEMA).dmh_data_elmt_alas dea      ");
        qFrom.append(" , $(SCHEMA).dmh_symbol         sym      ");
        // Every WHERE fragment starts with " and", which stays valid because the assembled query
        // begins with WHERE 1=1.
        qWhere.append(" and dr.comp_unit_id = dea.comp_unit_id ");
        qWhere.append(" and dr.alias_id     = dea.alias_id     ");
        qWhere.append(" and dea.symbol_id   = sym.symbol_id    ");
      }
      if (scope != null) {
        if (scope.getApplication() != null) {
          qWhere.append(" and dr.comp_unit_id in  ");
          qWhere.append("   (select cu.comp_unit_id ");
          // Node-only scope takes compile units from members attached directly to the application.
          // Otherwise dmh_appl_closure widens the set to members of every descendant application.
          if (scope.getApplicationNodeOnly()) {
            qWhere.append("       from $(SCHEMA).dmh_appl_cmpnt   ac");
            qWhere.append("          , $(SCHEMA).dmh_compile_unit cu");
            qWhere.append("     where ac.application_id = ");
            qWhere.append(scope.getApplication().getKey().toString());
            qWhere.append("       and ac.cmpnt_type_id  = ");
            qWhere.append(DmhComponentType.MEMBER);
            qWhere.append("       and ac.related_id_1   = cu.member_id ) ");
          } else {
            qWhere.append("       from $(SCHEMA).dmh_appl_closure apcl");
            qWhere.append("          , $(SCHEMA).dmh_appl_cmpnt   ac  ");
            qWhere.append("          , $(SCHEMA).dmh_compile_unit cu  ");
            qWhere.append("     where apcl.application_id = ");
            qWhere.append(scope.getApplication().getKey().toString());
            qWhere.append("       and apcl.descend_appl_id = ac.application_id");
            qWhere.append("       and ac.cmpnt_type_id  = ");
            qWhere.append(DmhComponentType.MEMBER);
            qWhere.append("       and ac.related_id_1   = cu.member_id ) ");
          }
        }
        // A correlated EXISTS keeps only records whose compile unit belongs to a member in a
        // library of the given site.
        if (scope.getSite() != null) {
          qWhere.append(" and exists                                   ");
          qWhere.append("   (select mem.member_id                      ");
          qWhere.append("       from $(SCHEMA).dmh_member       mem    ");
          qWhere.append("          , $(SCHEMA).dmh_library      lib    ");
          qWhere.append("          , $(SCHEMA).dmh_compile_unit cu     ");
          qWhere.append("     where lib.site_id     = ");
          qWhere.append(scope.getSite().getKey().toString());
          qWhere.append("       and lib.library_id  = mem.library_id   ");
          qWhere.append("       and mem.member_id   = cu.member_id     ");
          qWhere.append("       and cu.comp_unit_id   = dr.comp_unit_id) ");
        }
        if (scope.getProject() != null) {
          // a project scope is not supported for io record descriptions
          return null;
        }
        // Advanced predicates are added only when a scope is given, after the application and site
        // filters.
        addAdvancedSearchPredicates(qWhat, qFrom, qWhere);
        if (scope.getPattern() != null) {
          // A count query has not joined dea and sym yet, so it adds them here for the pattern. A
          // non-count query already has them, and adding them again would repeat the aliases.
          if (countFlag) {
            qFrom.append(" , $(SCHEMA).dmh_data_elmt_alas dea ");
            qFrom.append(" , $(SCHEMA).dmh_symbol         sym ");
            qWhere.append(" and dr.comp_unit_id = dea.comp_unit_id ");
            qWhere.append(" and dr.alias_id     = dea.alias_id     ");
            qWhere.append(" and dea.symbol_id   = sym.symbol_id    ");
          }
          qWhere.append( DmhModel.createWhereClause(scope.getPattern(), "and", "sym.symbol_text"));
        }
      }
      if (!countFlag) {
        qOrder.append(" ORDER BY symbol_text");
      }
      // put together Select/From/Where/Order clauses
      qWhat.insert(0, "SELECT ").append(" FROM ").append(qFrom);
      qWhat.append(" WHERE 1=1 ").append(qWhere);
      qWhat.append(qOrder);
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
    // Passes dr.comp_unit_id, two nulls and this component type to the inherited method. qFrom
    // always starts with the dr alias, so that column resolves.
    super.addAdvancedSearchPredicates(qWhat, qFrom, qWhere, " dr.comp_unit_id", null, null,
      getComponentType());
  }

  /**
   * The same parameterised query serves every request. The caller fills in the schema and key
   * placeholders.
   */
  public final String getListRowQuery(DmhRequest dmhRequest) {
    return LIST_ROW_QUERY;
  }

  public String[] getTableRowHeaderData(DmhRequest dmhRequest) {
    // Six headers, matching the six cells RowRenderer fills in the same order.
    String[] h = new String[6];
    int i = 0;
    h[i++] = getType().getDescription(dmhRequest);
    h[i++] = DmhMessageText.getText("metaComponent_operation");
    h[i++] = DmhComponentType.DATA_STORE.getDescription(dmhRequest);
    h[i++] = DmhComponentType.PROGRAM.getDescription(dmhRequest);
    h[i++] = DmhMessageText.getText("metaComponent_sourceLocation");
    h[i++] = DmhComponentType.SITE.getDescription(dmhRequest);
    // addAnnotTextHeaders receives the six headers and the value 1, and its result replaces h, so
    // the returned array may be longer. RowRenderer passes the same 1 to addAnnotTextData, which
    // keeps headers and cells aligned.
    h = addAnnotTextHeaders(dmhRequest, h, 1);
    return h;
  }

  class RowRenderer extends DmhTableRowRenderer {

    RowRenderer(DmhTable table) {
      super(table);
    }

    /**
     * Reads one row produced by LIST_ROW_QUERY and fills the cells in header order: symbol,
     * operation, data store, program, source location, site.
     */
    public Object[] getData(DmhResultSet rs) throws DmhException {
      String[] data = new String[6];
      int i = 0;

      int    cuId   = rs.getInt("comp_unit_id");
      int    dsId   = rs.getInt("data_store_id");
      int    aliasId= rs.getInt("alias_id");
      // The instruction is trimmed so that column padding does not enter the component key.
      String inst   = rs.getString("instruction").trim();

      // The key is the three-part key's string form, then "_", then the trimmed instruction. For
      // example, instruction "READ " contributes "_READ".
      String key =new DmhComponentKey(cuId,dsId, aliasId).toString()+"_"+inst;

      DmhComponentIoRecordDescription r = new DmhComponentIoRecordDescription(dmhRequest, key,
        rs.getString("symbol_text"));

      data[i++] = "<a href=" + r.getDetailsUrl() + ">"
                  + escapeHtml(rs.getString("symbol_text")) + "</a>";

      // The operation cell shows the untrimmed instruction, escaped.
      data[i++] = escapeHtml(rs.getString("instruction"));

      DmhComponentDataStore d =
        new DmhComponentDataStore(dmhRequest,
          new DmhComponentKey(rs.getInt("cuid"), rs.getInt("data_store_id")));

      String dsName = rs.getString("data_store_name");
      // data_store_name is null when the left outer join found no data store, and it can also be
      // blank. Either case renders a non-breaking space instead of a link.
      if (dsName != null && !dsName.trim().equals("")) {
        data[i++] = "<a href=" + d.getDetailsUrl() + ">"
                    + escapeHtml(dsName)
                    + "</a>";
      } else {
        data[i++] = "&nbsp;";
      }

      DmhComponentProgram prg =
        new DmhComponentProgram(dmhRequest, rs.getInt("cuid"));
      data[i++] = "<a href=" + prg.getDetailsUrl() + ">"
                  + escapeHtml(rs.getString("comp_unit_name"))
                  + "</a>";

      DmhComponentLibrary lib =
        new DmhComponentLibrary(dmhRequest,
          rs.getInt("library_id"), rs.getString("library_name"));

      DmhComponentMember mem =
        new DmhComponentMember(dmhRequest,
          rs.getInt("member_id"), rs.getString("member_name"));

      DmhSourceLocation  src =
        new DmhSourceLocation(dmhRequest, lib, mem);

      // unique per comp_unit_id and alias_id pair
      DmhComponentDataElement dea =
        new DmhComponentDataElement(dmhRequest,
          new DmhComponentKey(cuId, aliasId).toString(), rs.getString("symbol_text"));
      src.setDea(dea);
      data[i++] = src.getDetailsLink(true);
      // Make anchor out of the Site linked column
      DmhComponentSite s =
        new DmhComponentSite(dmhRequest, rs.getString("site_id"));
      data[i++] = "<a href=" + s.getDetailsUrl() + ">"
                  + escapeHtml(rs.getString("site_name"))
                  + "</a>";
      // The annotation cells are added against the record component r with the same offset 1 used
      // for the headers.
      data = addAnnotTextData(dmhRequest, r, data, 1);
      return data;
    }
  }

  /**
   * Null passes through. Otherwise the five HTML-special characters are replaced, so a<b becomes
   * a&lt;b.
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
