/*
 * Loads one project's change-impact rows into a map keyed by impact id, gives each row a display
 * name, and marks which rows to include. addRecords builds a single UNION ALL query through
 * createChangeImpactSELECT and runs it. That query has one branch per named component type, each
 * joined to the table that holds its name, plus a last branch for every other type. Each row
 * becomes a DmhImpactRecord through addRecord, and addNamesToDistributedAssets then fills names
 * for types above the MVS id limit through a property lookup. include later sets each loaded
 * record's include flag from optional component-type and impact-type sets. The debug URL parameter
 * read at construction widens the query and is passed to every record.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.OrderedMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DmhImpactRecordList
{
  /**
   * Records keyed by the Integer impact id, so callers must look up with an Integer and cast the
   * result to DmhImpactRecord.
   */
  OrderedMap records = new OrderedMap();
  DmhRequest dmhRequest;
  /**
   * Debug level from the "debug" URL parameter. Above zero it adds description columns to the
   * query, and it is copied into each record built by addRecord.
   */
  int debugging = 0;
  
  /**
   * Binds the list to DmhRequest.currentRequest(), so the list must be created while a request is
   * current, because the debug parameter is read from it right away.
   */
  public DmhImpactRecordList()
  {
    dmhRequest = DmhRequest.currentRequest();
    debugging = dmhRequest.getUrlParameterInt("debug");
  }
  
  public DmhRequest getRequest()
  {
    return dmhRequest;
  }

  /**
   * namedComponents decides which optional component types get a branch that joins in their name;
   * null means all of them. A type left out still returns its rows through the catch-all branch,
   * but with an empty name. Example: a set holding only PROGRAM gives branches for application,
   * data element, entry point and program, then the catch-all with those four ids excluded.
   */
  public void addRecords(DmhComponentProject project, Set namedComponents)
  {
    String sql = createChangeImpactSELECT(project, namedComponents);
    addRecords(project, sql);
  }
  
  /**
   * Runs the query, adds one record per row, then fills names for distributed asset types. Any
   * exception is rethrown as DmhException, and the result set is closed in finally whether loading
   * succeeds or fails.
   */
  void addRecords(DmhComponentProject project, String sql)
  {
    DmhResultSet rs = null;
    try
    {
      rs = DmhDatabase.executeQuery(sql);
      rs.setAutoTrim(true);
      while (rs.next())
      {
        int impactId = rs.getInt("impact_id");
        int impactTypeId = rs.getInt("impact_type_id");
        int originImpactId = rs.getInt("origin_impact_id");
        int cmpntTypeId = rs.getInt("cmpnt_type_id");
        int extraId1 = rs.getInt("extra_id1");
        int extraId2 = rs.getInt("extra_id2");
        int id1 = rs.getInt("id1");
        int id2 = rs.getInt("id2");
        int id3 = rs.getInt("id3");
        String name = rs.getString("name");
        String text1 = rs.getString("extra_text1");
        // Any flag value other than "F" counts as in scope. A null flag makes equals throw, and
        // the catch below wraps that as DmhException.
        boolean isInScope = !rs.getString("in_scope_flag").equals("F");
        addRecord(impactId, impactTypeId, originImpactId, cmpntTypeId, id1, id2, id3, name, extraId1, extraId2, text1, isInScope);
      }
      // Must run after the loop, because name filling only updates records already in the map.
      addNamesToDistributedAssets(project);
    }
    catch (Exception e)
    {
      throw new DmhException(e);
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
    return;
  }

  /**
   * Reads the distinct component type ids stored for the project and calls addNamesForType for
   * each one above AssetType.ID_MAX_MVS. Nothing is caught here, so a failure reaches addRecords
   * and is wrapped there.
   */
  private void addNamesToDistributedAssets(DmhComponentProject project)
  {
    String sql = "SELECT DISTINCT cmpnt_type_id FROM $(SCHEMA).dmh_change_impact WHERE project_id = ? ORDER BY 1";
    DmhResultSet rs = null;
    try
    {
      // The project id is bound as a parameter here, while the main query writes project.getKey()
      // into the SQL text.
      rs = DmhDatabase.executeReusableQuery(sql, project.getKey().getId1());
      while (rs.next())
      {
        int cmpntTypeId = rs.getInt("cmpnt_type_id");
        // component type ids above 99 are distributed asset types
        if (cmpntTypeId > AssetType.ID_MAX_MVS)
          addNamesForType(cmpntTypeId);
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }
  
  /**
   * Collects the distinct id1 values of this type's records and fetches their "Name" property in
   * one lookup. Each returned name is then copied onto every record whose type and id1 match. If
   * the asset type has no "Name" property, nothing changes and the records keep the empty name
   * from the catch-all branch.
   */
  private void addNamesForType(int cmpntTypeId)
  {
    // Repeats the caller's test, so a direct call for an MVS type does nothing.
    if (cmpntTypeId <= AssetType.ID_MAX_MVS)
      return;
    // The set drops repeated ids: three records whose id1 is 42 yield a single "42" in the lookup.
    Set idSet = new HashSet();
    Iterator i = keyList().iterator();
    while (i.hasNext())
    {
      DmhImpactRecord ir = (DmhImpactRecord)get(i.next());
      if (ir.getComponentTypeId() == cmpntTypeId)
        idSet.add(String.valueOf(ir.getId1()));
    }
    String[] ids = (String[])idSet.toArray(new String[idSet.size()]);
    AssetType at = AssetType.lookup(cmpntTypeId, null);
    try
    {
      // A null result means the type defines no "Name" property, so the name query is skipped.
      Prop p = Prop.lookup(at.getName(), "Name", null);
      if (p != null)
      {
        DataSet nameSet = QueryService.doPropLookupQuery(at, ids, "Name", ids.length, 1);
        while (nameSet.next())
        {
          String idStr = nameSet.getString("Id");
          String name = nameSet.getString("Name");
          // Returned ids are strings parsed back to int to compare with id1. A non-numeric id
          // raises NumberFormatException, which is rethrown below with its own message.
          int id = Integer.parseInt(idStr);
          // Scans every record for each returned name, because several impact records can point at
          // the same asset id. The cost grows as names times records.
          Iterator recordIter = keyList().iterator();
          while (recordIter.hasNext())
          {
            DmhImpactRecord ir = (DmhImpactRecord)get(recordIter.next());
            if (cmpntTypeId == ir.getComponentTypeId() && id == ir.getId1())
              ir.setName(name);
          }
        }
      }
    }
    catch (NumberFormatException e)
    {
      throw new DmhException("Getting names of distributed asset", e);
    }
    catch (WsaaException e)
    {
      throw new DmhException(e);
    }
  }

  /**
   * Each record keeps a reference to this list and the list's debug level. The key is the impact
   * id boxed as Integer, so a later record with the same impact id is stored under the same key.
   */
  public void addRecord(int impactId, int impactTypeId, int originImpactId, int cmpntTypeId, int id1, int id2, int id3, String name, int extraId1, int extraId2, String text1, boolean isInScope)
  {
    DmhImpactRecord ir = new DmhImpactRecord(this, impactId, impactTypeId, originImpactId, cmpntTypeId, id1, id2, id3, name, extraId1, extraId2, text1, isInScope);
    ir.setDebugging(debugging);
    records.put(new Integer(impactId), ir);
  }
  
  /**
   * Keys are Integer impact ids; pass them to get and cast the result to DmhImpactRecord.
   */
  public List keyList()
  {
    return records.keyList();
  }
  
  public Object get(Object key)
  {
    return records.get(key);
  }

  /**
   * Filters on component types only; the impact type filter is left open by passing null.
   */
  public void includeComponents(Set cmpntTypes)
  {
    include(cmpntTypes, null);
  }

  /**
   * Filters on impact type ids only; the component filter is left open by passing null.
   */
  public void includeImpactTypes(Set impactTypeIds)
  {
    include(null, impactTypeIds);
  }
  
  /**
   * Sets the include flag on every loaded record. A record whose origin impact id is 0 is always
   * included. Any other record must match both filters, and a filter that is null or empty matches
   * everything. Example: cmpntTypes {PROGRAM} and impactTypeIds {3}. A PROGRAM record with origin
   * 7 and impact type 5 is excluded. The same record with impact type 3 is included.
   */
  public void include(Set cmpntTypes, Set impactTypeIds)
  {
    // Turning an empty set into null makes it mean "no filter" rather than "match nothing".
    if (cmpntTypes != null && cmpntTypes.size() == 0)
      cmpntTypes = null;
    if (impactTypeIds != null && impactTypeIds.size() == 0)
      impactTypeIds = null;

    Iterator i = records.keySet().iterator();
    while (i.hasNext())
    {
      // Every call overwrites the flag, so a second call replaces the earlier result rather than
      // narrowing it.
      DmhImpactRecord ir = (DmhImpactRecord)records.get(i.next());
      boolean include = false;
      if (ir.getOriginImpactId() == 0)
      {
        // if this is a new direct impact record, then always include it.
        include = true;
      }
      else
      {
        // if a set of included component types is provided, and this is not a new impact, include the record 
        // if it matches one of the component types. Otherwise include it. 
        boolean cmpntTypeMatch = true;
        if (cmpntTypes != null)
        {
          int cmpntTypeId = ir.getComponentTypeId();
          // Ids with no known type resolve to AssetType.UNKNOWN_TYPE, so such records match only
          // if the caller's set holds UNKNOWN_TYPE. The set must hold AssetType objects, not ids.
          AssetType cmpntType = AssetType.lookup(cmpntTypeId, AssetType.UNKNOWN_TYPE);
          if (cmpntTypes.contains(cmpntType))
            cmpntTypeMatch = true;
          else
            cmpntTypeMatch = false;
        }
        // if a set of included impact type IDs is provided, and this is not a new impact, include the record 
        // if it matches one of the impact type IDs. Otherwise include it. 
        boolean impactTypeMatch = true;
        if (impactTypeIds != null)
        {
          int impactTypeId = ir.getImpactTypeId();
          // The set must hold Integer values; a set of Long or String never matches.
          if (impactTypeIds.contains(new Integer(impactTypeId)))
            impactTypeMatch = true;
          else
            impactTypeMatch = false;
        }
        // include the record only if it matches both the component type and the impact type filters.
        include = (impactTypeMatch && cmpntTypeMatch);
      }
      ir.setInclude(include);
    }
  }

  /**
   * Each branch selects the standard change-impact columns plus name, extra_id1, extra_id2 and
   * extra_text1. Every branch must give the same number of columns in the same order for UNION ALL
   * to work, so a new branch needs all four extras. usedTypes gathers each type that has its own
   * branch, so the catch-all branch can exclude those types.
   */
  private String createChangeImpactSELECT(DmhComponentProject project, Set namedComponents)
  {
    StringBuffer sql = new StringBuffer();
    StringBuffer standardSelect = new StringBuffer(" SELECT DISTINCT ci.impact_id, ci.impact_type_id, ci.origin_impact_id, ci.cmpnt_type_id, ci.related_id_1 as id1, ci.related_id_2 as id2, ci.related_id_3 as id3, ci.in_scope_flag");
    StringBuffer standardFrom = new StringBuffer(" FROM $(SCHEMA).dmh_change_impact ci");
    // The project key's string form is placed directly into the SQL text, and every branch repeats
    // this clause.
    StringBuffer standardWhere = 
      new StringBuffer(new StringBuffer().append
        (" WHERE ci.project_id = ")
        .append(project.getKey())
        .append(" ")
        .toString());
    // Debug columns go into standardSelect, so every branch gains them and the column counts still
    // agree. The outer joins keep rows that have no matching description.
    if (debugging > 0)
    {
      standardSelect.append(", it.description itdesc, cmptype.description ctdesc");
      standardFrom.append(" LEFT OUTER JOIN $(SCHEMA).dmh_impact_type it on ci.impact_type_id = it.impact_type_id ");
      standardFrom.append(" LEFT OUTER JOIN $(SCHEMA).dmh_cmpnt_type cmptype on ci.cmpnt_type_id = cmptype.cmpnt_type_id ");
    }
    
    Set usedTypes = new HashSet();

    // Application, data element and entry point always get a branch, whatever namedComponents
    // holds.
    usedTypes.add(AssetType.APPLICATION);
    // The buffer is empty only before the first branch, so that branch gets no UNION ALL. Later
    // branches are separated by the trailing space of the previous branch and the leading space of
    // standardSelect.
    if (sql.length() != 0)
      sql.append("UNION ALL");
    sql.append(standardSelect);
    sql.append(", app.short_name as name");
    sql.append(", 0 as extra_id1");
    sql.append(", 0 as extra_id2");
    sql.append(", '' as extra_text1");
    sql.append(standardFrom);
    sql.append(", $(SCHEMA).dmh_application app");
    sql.append(standardWhere);
    sql.append(new StringBuffer().append
      ("  and ci.cmpnt_type_id = ")
      .append(AssetType.APPLICATION.getId())
      .toString());
    sql.append("  and ci.related_id_1 = app.application_id ");
    sql.append(" ");
    
    usedTypes.add(AssetType.DATA_ELEMENT);
    if (sql.length() != 0)
      sql.append("UNION ALL");
    sql.append(standardSelect);
    sql.append(", sym.symbol_text as name");
    // For data elements, extra_id1 carries the root alias id of the matched alias.
    sql.append(", dea.root_alias_id as extra_id1");
    sql.append(", 0 as extra_id2");
    sql.append(", '' as extra_text1");
    sql.append(standardFrom);
    sql.append(", $(SCHEMA).dmh_data_elmt_alas dea");
    sql.append(", $(SCHEMA).dmh_symbol sym");
    sql.append(standardWhere);
    sql.append(new StringBuffer().append
      ("  and ci.cmpnt_type_id = ")
      .append(AssetType.DATA_ELEMENT.getId())
      .toString());
    sql.append("  and ci.related_id_1 = dea.comp_unit_id and ci.related_id_2 = dea.alias_id ");
    sql.append("  and dea.symbol_id = sym.symbol_id");
    sql.append(" ");
    
    usedTypes.add(AssetType.ENTRY_POINT);
    if (sql.length() != 0)
      sql.append("UNION ALL");
    sql.append(standardSelect);
    sql.append(", eps_ep.ep_symbol as name");
    sql.append(", 0 as extra_id1");
    sql.append(", 0 as extra_id2");
    sql.append(", '' as extra_text1");
    sql.append(standardFrom);
    sql.append(", $(SCHEMA).dmh_entry_point ep");
    sql.append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ep ON eps_ep.ep_symbol_id = ep.ep_symbol_id");
    sql.append(standardWhere);
    sql.append(new StringBuffer().append
      ("  and ci.cmpnt_type_id = ")
      .append(AssetType.ENTRY_POINT.getId())
      .toString());
    sql.append("  and ci.related_id_1 = ep.comp_unit_id ");
    sql.append("  and ci.related_id_2 = ep.sequence ");
    sql.append(" ");
    
    // The optional branches from here on are added only when namedComponents is null or holds the
    // type.
    if (namedComponents == null || namedComponents.contains(AssetType.DATA_STORE))
    {
      usedTypes.add(AssetType.DATA_STORE);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", ds.data_store_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      // This is the only branch that puts data in extra_text1: the data store type code.
      sql.append(", ds.data_store_type_cd as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_data_store ds");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.DATA_STORE.getId())
        .toString());
      sql.append("  and ci.related_id_1 = ds.comp_unit_id ");
      sql.append("  and ci.related_id_2 = ds.data_store_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.CICS_TRANSACTION))
    {
      usedTypes.add(AssetType.CICS_TRANSACTION);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", tran.transaction_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_transaction tran");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.CICS_TRANSACTION.getId())
        .toString());
      sql.append("  and ci.related_id_1 = tran.transaction_id ");
      sql.append(" ");    
    }
    
    // IMS transactions join the same transaction table as CICS; only the cmpnt_type_id filter
    // tells the two apart.
    if (namedComponents == null || namedComponents.contains(AssetType.IMS_TRANSACTION))
    {
      usedTypes.add(AssetType.IMS_TRANSACTION);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", tran.transaction_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_transaction tran");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.IMS_TRANSACTION.getId())
        .toString());
      sql.append("  and ci.related_id_1 = tran.transaction_id ");
      sql.append(" ");    
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.ONLINE_DATA_STORE))
    {
      usedTypes.add(AssetType.ONLINE_DATA_STORE);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", ods.file_name as name");
      // For online data stores, extra_id1 carries the region id.
      sql.append(", ods.region_id as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_online_dstore ods");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.ONLINE_DATA_STORE.getId())
        .toString());
      sql.append("  and ci.related_id_1 = ods.online_dstore_id ");
      sql.append(" ");    
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.PROGRAM))
    {
      usedTypes.add(AssetType.PROGRAM);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", cu.comp_unit_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_compile_unit cu");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.PROGRAM.getId())
        .toString());
      sql.append("  and ci.related_id_1 = cu.comp_unit_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.DATA_SET))
    {
      usedTypes.add(AssetType.DATA_SET);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", ds.dataset_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_dataset ds");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.DATA_SET.getId())
        .toString());
      sql.append("  and ci.related_id_1 = ds.dataset_id ");
      sql.append(" ");
    }
    
    // The name comes from the data store linked through the data record, and extra_id1 carries
    // that store's id.
    if (namedComponents == null || namedComponents.contains(AssetType.IO_RECORD_DESCRIPTION))
    {
      usedTypes.add(AssetType.IO_RECORD_DESCRIPTION);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", ds.data_store_name as name");
      sql.append(", ds.data_store_id as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_data_record dr");
      sql.append(", $(SCHEMA).dmh_data_store ds");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.IO_RECORD_DESCRIPTION.getId())
        .toString());
      sql.append("  and ci.related_id_1 = dr.comp_unit_id ");
      sql.append("  and ci.related_id_2 = dr.alias_id ");
      sql.append("  and ci.related_id_1 = ds.comp_unit_id ");
      sql.append("  and dr.data_store_id = ds.data_store_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.BATCH_JOB))
    {
      usedTypes.add(AssetType.BATCH_JOB);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", bj.batch_job_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_batch_job bj");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.BATCH_JOB.getId())
        .toString());
      sql.append("  and ci.related_id_1 = bj.batch_job_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.JOB_STEP))
    {
      usedTypes.add(AssetType.JOB_STEP);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", js.job_step_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_job_step js");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.JOB_STEP.getId())
        .toString());
      sql.append("  and ci.related_id_1 = js.batch_job_id ");
      sql.append("  and ci.related_id_2 = js.job_step_seq ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.LITERAL))
    {
      usedTypes.add(AssetType.LITERAL);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", lit.literal_text as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_literal lit");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.LITERAL.getId())
        .toString());
      sql.append("  and ci.related_id_1 = lit.literal_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.SQL_COLUMN_REFERENCE))
    {
      // SQL column references get an empty name. The DB2 table and column ids go in the extras for
      // the record to resolve.
      usedTypes.add(AssetType.SQL_COLUMN_REFERENCE);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", '' as name");
      sql.append(", sqlc.db2_table_id as extra_id1");
      sql.append(", sqlc.db2_column_id as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_sql_column sqlc");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.SQL_COLUMN_REFERENCE.getId())
        .toString());
      sql.append("  and ci.related_id_1 = sqlc.comp_unit_id ");
      sql.append("  and ci.related_id_2 = sqlc.sql_column_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.SQL_TABLE_REFERENCE))
    {
      // SQL table references also get an empty name, with the DB2 table id in extra_id1.
      usedTypes.add(AssetType.SQL_TABLE_REFERENCE);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", '' as name");
      sql.append(", sqlt.db2_table_id as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_sql_table sqlt");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.SQL_TABLE_REFERENCE.getId())
        .toString());
      sql.append("  and ci.related_id_1 = sqlt.comp_unit_id ");
      sql.append("  and ci.related_id_2 = sqlt.sql_table_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.DB2_COLUMN))
    {
      usedTypes.add(AssetType.DB2_COLUMN);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", symc.symbol_text as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_db2_column db2c");
      sql.append("  JOIN $(SCHEMA).dmh_symbol symc ON symc.symbol_id = db2c.name_sym_id");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.DB2_COLUMN.getId())
        .toString());
      sql.append("  and ci.related_id_1 = db2c.db2_table_id ");
      sql.append("  and ci.related_id_2 = db2c.db2_column_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.DB2_TABLE))
    {
      usedTypes.add(AssetType.DB2_TABLE);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", symt.symbol_text as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_db2_table db2t");
      sql.append("  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.DB2_TABLE.getId())
        .toString());
      sql.append("  and ci.related_id_1 = db2t.db2_table_id ");
      sql.append(" ");
    }
    
    // Views are also named when only DB2_TABLE is requested, so asking for tables names views too.
    // The view name comes from the same db2 table row and its full-name symbol.
    if (namedComponents == null || namedComponents.contains(AssetType.DB2_TABLE) || namedComponents.contains(AssetType.DB2_VIEW))
    {
      usedTypes.add(AssetType.DB2_VIEW);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", symt.symbol_text as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_db2_table db2t");
      sql.append("  JOIN $(SCHEMA).dmh_symbol symt ON symt.symbol_id = db2t.fullname_sym_id");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.DB2_VIEW.getId())
        .toString());
      sql.append("  and ci.related_id_1 = db2t.db2_table_id ");
      sql.append(" ");
    }
    
    if (namedComponents == null || namedComponents.contains(AssetType.MEMBER))
    {
      usedTypes.add(AssetType.MEMBER);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", file.file_name as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_file file ");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.MEMBER.getId())
        .toString());
      sql.append("  and ci.related_id_1 = file.file_id ");
      sql.append(" ");
    }
    
    // Run unit names come from the entry point symbol, the same way as entry points.
    if (namedComponents == null || namedComponents.contains(AssetType.RUN_UNIT))
    {
      usedTypes.add(AssetType.RUN_UNIT);
      if (sql.length() != 0)
        sql.append("UNION ALL");
      sql.append(standardSelect);
      sql.append(", eps_ru.ep_symbol as name");
      sql.append(", 0 as extra_id1");
      sql.append(", 0 as extra_id2");
      sql.append(", '' as extra_text1");
      sql.append(standardFrom);
      sql.append(", $(SCHEMA).dmh_run_unit ru ");
      sql.append("  JOIN $(SCHEMA).dmh_ep_symbol eps_ru ON eps_ru.ep_symbol_id = ru.ep_symbol_id");
      sql.append(standardWhere);
      sql.append(new StringBuffer().append
        ("  and ci.cmpnt_type_id = ")
        .append(AssetType.RUN_UNIT.getId())
        .toString());
      sql.append("  and ci.related_id_1 = ru.run_unit_id ");
      sql.append(" ");
    }
    
    // Finally, get all the dynamic component types that are not already handled above.
    
    if (sql.length() != 0)
      sql.append("UNION ALL");
    // The catch-all adds no name join and gives an empty name and zero extras. Its rows for
    // distributed types are the ones addNamesToDistributedAssets names later.
    sql.append(standardSelect);
    sql.append(", '' as name");
    sql.append(", 0 as extra_id1");
    sql.append(", 0 as extra_id2");
    sql.append(", '' as extra_text1");
    sql.append(standardFrom);
    sql.append(standardWhere);

    // Builds the exclusion list from usedTypes; the order inside NOT IN does not matter. The three
    // branches that are always added put entries into usedTypes, so the list is never empty.
    // Example: an empty namedComponents gives " and ci.cmpnt_type_id not in (a, b, c) " with those
    // three ids.
    Iterator cmpntTypes = usedTypes.iterator();
    boolean first = true;
    while (cmpntTypes.hasNext())
    {
      AssetType cmpntType = (AssetType)cmpntTypes.next();
      if (first)
        sql.append(" and ci.cmpnt_type_id not in (");
      else
        sql.append(", ");
      sql.append(cmpntType.getId());
      first = false;
    }
    if (!first)
      sql.append(") ");
    sql.append(" "); 

    // ORDER BY applies to the whole union, so rows reach addRecord in ascending impact id order.
    sql.append(" ORDER BY impact_id");
    return sql.toString();
  }

}
