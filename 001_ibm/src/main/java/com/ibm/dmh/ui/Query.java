package com.ibm.dmh.ui;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model2.AssetType;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Assembles a select from an optional temp table joined to the main table by ID columns, plus one
 * table-list fragment per group of compatible props. All aliases start with aliasChar.
 */
class Query {
    public char aliasChar;  
    public  String gtTable, mainTable;
  public  String gtTableAlias, mainTableAlias;
  public  String[] gtIdColumns, mainIdColumns;
  public int tableCount = 0;
  private  List columns = new LinkedList();
  public boolean isDistinct = false;
  private  List where = new LinkedList();
  private  List orderBy = new LinkedList();
  private  List tableListFragments = new LinkedList();

  public Query(char aliasChar, AssetType assetType,
    String gtTable, String [] gtIdColumns, boolean isDistinct){
    this.aliasChar = aliasChar;
    this.gtTable = gtTable;
    this.gtIdColumns = gtIdColumns;
    this.mainTable = assetType.mainTable;
    this.mainIdColumns = assetType.idColumns;
    // E.g. aliasChar 'T' gives T_IDTEMP and T_MAIN.
    this.gtTableAlias = "" + aliasChar + "_" + 
      "IDTEMP";

    this.mainTableAlias = aliasChar + "_" + 
      "MAIN";

    this.isDistinct = isDistinct;
  }

  
    /**
     *  Adds/gets a table list fragment for this query.
     *  Returns a map from the table aliases within this fragment prop
     *  (which are not fixed) to the ones being used within the query.
     */
    public Map addPropTables(Prop p) {
      Map m = new HashMap();
      String[] newTableNames = new String[p.tables.length];
      String[] newTableAliases = new String[p.tables.length];
      for (int i = 0; i < p.tables.length; i++) {
        String t = p.tables[i];
        // "(subselect) AS Q" splits at the last " AS ", keeping " AS" in the name and giving alias
        // Q. "SCHEMA.TAB X" splits at the first space into name and alias, so a regular entry must
        // contain a space.
        if (t.charAt(0) == '(') {  // Complex table
          newTableNames[i] = t.substring(0, t.lastIndexOf(" AS ") + 3);
          newTableAliases[i] = t.substring(t.lastIndexOf(" AS ") + 4);
        }else {  // regular table
          newTableNames[i] = t.substring(0, t.indexOf((int) ' '));
          newTableAliases[i] = t.substring(t.indexOf((int) ' ')+1);
        } // End if (t.charAt(0) == `(') else
      } // End for i

      // Special case - we're almost certainly using the main table which
      // has a specified alias & its main table alias
      if (newTableNames[0].equals(this.mainTable)) {
        // The prop's alias for the main table maps onto the query's main alias, and the main table
        // is not listed again. p.tables must not be empty here.
        m.put(newTableAliases[0], aliasChar + "_MAIN");
        // Hackish:  remove the alias/table from the array
          String[] trimmedNames = new String[newTableNames.length - 1];
          String[] trimmedAliases = new String[newTableAliases.length - 1];
          for (int i = 0; i < trimmedNames.length; i++) {
            trimmedNames[i] = newTableNames[i+1];
            trimmedAliases[i] = newTableAliases[i+1];
          } // End for i
          newTableNames = trimmedNames;
          newTableAliases = trimmedAliases;
      } // End if table name is the main table

      // If no other tables, we don't need this as a compatibability indicator
      if (newTableNames.length > 0) {
        TableListFragment tlf = null;
        Iterator i = tableListFragments.iterator();
        // The first compatible fragment is reused.
        while (i.hasNext() && tlf == null) {
          tlf = (TableListFragment) i.next();
          if (!tlf.isCompatible(newTableNames, p.nonJoinWheres)) {
            tlf = null;
          } // End if (!tlf.isCompatible())
        } // End while i.hasNext && tlf == null

        // If no compatible fragment was found, create a new one;
        // otherwise map any unmapped alias into the found one
        if (tlf == null) {
          tlf = new TableListFragment();
          for (int k = 0; k < newTableNames.length; k++) {
            // New aliases are aliasChar plus a running count, e.g. T1, T2; tableCount is what
            // PropLookupQuery checks against its table limit.
            String newAlias =  aliasChar + "" + (++tableCount);
            tlf.addTable(newTableNames[k], newAlias);
            m.put(newTableAliases[k], newAlias);
          } // End for k

          // Add the where clauses to join this to the rest of the query
          for (int k = 0; k < mainIdColumns.length; k++) {
            // Main ID columns pair with p.idColumns by position, so the prop needs at least as
            // many idColumns.
            tlf.addWhereClause(
              mainTableAlias + "." + mainIdColumns[k] + "=" +
              p.idColumns[k], m);
          } // End for k

          // Add the prop's where clauses
          for (int k = 0; k < p.wheres.length; k++) {
            tlf.addWhereClause(p.wheres[k], m);
          } // end for k

          tlf.nonJoinWheres = p.nonJoinWheres;
          tableListFragments.add(tlf);
        } else {
          for (int k = 0; k < newTableNames.length; k++) {
            // A table already in the fragment reuses its alias; an alias the prop already mapped
            // keeps its first mapping.
            int x  = tlf.tables.indexOf(newTableNames[k]);
            if (x == -1) {
              String newAlias = aliasChar + "" + (++tableCount);
              tlf.addTable(newTableNames[k], newAlias);
              m.put(newTableAliases[k], newAlias);
            } else{
              if (!m.containsKey(newTableAliases[k])) {
              m.put(newTableAliases[k], tlf.tableAliases.get(x));
              }
        } // End if x == -1 else
          } // End for k

          // If there are non-join where clauses, we don't need to 
          // add them b/c we know they were added when this tableListFragment
          // was created
          if (tlf.nonJoinWheres.length <= 0) {
            for (int k = 0; k < p.wheres.length; k++) {
              tlf.addWhereClause(p.wheres[k], m);
            } // End for k
          } // End if tlf.nonJoinWheres.length <= 0        
     } // End if else compatible
      } // End if we have other tables outside the temp table

      return m;
    } // End addPropTables

    public void addColumn(String column, String name, Map aliases) {
      if (aliases != null) {
        column = SqlUtil.insertAliases(column, aliases);
      }
      // Columns appear in the select in the order added; PropLookupQuery reads results by this
      // position.
      columns.add(column + " as " + name);
    }

    public void addWhere(String where, Map aliases) {
      if (aliases != null) {
        where = SqlUtil.insertAliases(where, aliases);
      } // End if aliases != null
      // The check runs after alias substitution, so only identical final text is skipped.
      if (!this.where.contains(where)) {
        this.where.add(where);
      } // End if need to add where
    } // End addWhere

    public void addOrderBy(Prop p, boolean ascending) {
      Map m = addPropTables(p);
      addColumn(p.valueColumn, p.name, m);
      String s = p.name;
      // On z/OS, order by only the first 255 characters of long fields
      if (DbAdmin.getInfo().os.equals("zOS")) {
        // E.g. on zOS a prop of size 300 orders by substr(NAME, 1, 255).
        s = (p.size > 255) ? "substr(" + p.name + ", 1, 255)" : p.name;
      } // End if (DbAdmin.getInfo().os.equals("zOS"))
      orderBy.add(s + " " + (ascending ? " asc" : "desc"));
    } // End addOrderBy


    public String toString() {
      LinkedList tables = new LinkedList();
      LinkedList wheres = new LinkedList();
      
      // gt table becomes a table and there's a join from it to the main
      if (gtTable != null){
      // Tables are listed as temp table, main table, then fragments in creation order.
      tables.add(gtTable + " " + gtTableAlias);
      for (int i = 0; i < gtIdColumns.length; i++) {
        wheres.add(gtTableAlias + "." + gtIdColumns[i] + "=" +
          mainTableAlias + "." + mainIdColumns[i]);
      } // End for i
      }
      tables.add(mainTable + " " + mainTableAlias);
      Iterator i = tableListFragments.iterator();
      while (i.hasNext()){
        TableListFragment tlf = (TableListFragment) i.next();
        Iterator tNames = tlf.tables.iterator();
        Iterator tAliases = tlf.tableAliases.iterator();
        Iterator tWheres = tlf.allWheres.iterator();
        while (tNames.hasNext()) {
          tables.add(tNames.next() + " " + tAliases.next());
        } // End while tNames.hasNext()
        while (tWheres.hasNext()) {
          wheres.add(tWheres.next());
        } // End while tWheres.hasNext())
      } // End while i.hasNext()
      wheres.addAll(where);

      StringBuffer sb = new StringBuffer();
      sb.append("select ");
      sb.append(isDistinct ? " distinct " : "");
      sb.append(StringUtils.join(columns.iterator(), ","));
      sb.append(" from ");
      sb.append(StringUtils.join(tables.iterator(), ","));
      sb.append(" where ");
      // "1=1" keeps the where clause valid when there are no conditions.
      sb.append("(" + (wheres.isEmpty() ? "1=1" : StringUtils.join(wheres.iterator(), " and ")) + ")");
      if (!orderBy.isEmpty()) {
        sb.append(" order by ");
        sb.append(StringUtils.join(orderBy.iterator(), ","));
      }
      return sb.toString();
    } // End toString

}
