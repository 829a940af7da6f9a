package com.ibm.dmh.model;

/**
 * A DmhSqlQuery object holds a snippet of a SQL query that either provides a part of it
 * (e.g. "What" columns, "Order by" clause), or replaces one that was there before (e.g. "Where" clause).
 * In either case, this object can be passed among classes for further processing, and the
 * final SQL is built with generateSQL().
 */
public class DmhSqlQuery
{
  static final String copyright = "Licensed Material - Property of Example Corp\n5655-D92\n(C) Copyright Example Corp. 2000, 2001\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

  StringBuffer what   = null;
  StringBuffer from   = null;
  StringBuffer where  = null;
  StringBuffer group  = null;
  StringBuffer order  = null;

  StringBuffer saveWhat   = null;
  StringBuffer saveFrom   = null;
  StringBuffer saveWhere  = null;
  StringBuffer saveGroup  = null;
  StringBuffer saveOrder  = null;
  boolean      saveDistinct = false;
  boolean      saveOptimize = false;
  
  DmhSqlQuery   union               = null;  // Query appended to this one with UNION
  boolean isDistinctRequested       = false;
  boolean isCountRequested          = false; // Used if we want to return the count of rows only
  boolean isOptimizeFor1RowRequested  = false; // Adds OPTIMIZE FOR 1 ROW unless a count is requested
  boolean isOptimizationSet         = false;
  boolean isUnionAll                = true;

/** Args in this call will be saved as-is. */
public DmhSqlQuery(String inWhat, String inFrom, String inWhere, String inOrder)
{ setWhat(inWhat); setFrom(inFrom); setWhere(inWhere); setGroup(""); setOrder(inOrder); }

/** Args in this call will be saved as-is. */
public DmhSqlQuery(String inWhat, String inFrom, String inWhere, String inGroup, String inOrder)
{ setWhat(inWhat); setFrom(inFrom); setWhere(inWhere); setGroup(inGroup); setOrder(inOrder); }

/** Treat internal clauses as empty strings. */
public DmhSqlQuery()
{ setWhat(""); setFrom(""); setWhere(""); setGroup(""); setOrder(""); }

/**
 * Replaces each clause with the text of the matching argument and snapshots the result into the
 * save buffers. A target is cleared before its argument is read, so passing this object's own
 * buffer leaves that clause empty; the four-argument form relies on this to empty group.
 */
public void setClauses(StringBuffer sbWhat, StringBuffer sbFrom, StringBuffer sbWhere, StringBuffer sbGroup, StringBuffer sbOrder)
{
  what.setLength(0);  what.append(sbWhat.toString());
  from.setLength(0);  from.append(sbFrom.toString());
  where.setLength(0); where.append(sbWhere.toString());
  group.setLength(0); group.append(sbGroup.toString());
  order.setLength(0); order.append(sbOrder.toString());

  // Save copies, so later changes to the clauses don't affect the saved ones.
  saveWhat  = new StringBuffer().append(what);
  saveFrom  = new StringBuffer().append(from);
  saveWhere = new StringBuffer().append(where);
  saveGroup = new StringBuffer().append(group);
  saveOrder = new StringBuffer().append(order);
}

/**
 * The group clause comes out empty.
 */
public void setClauses(StringBuffer sbWhat, StringBuffer sbFrom, StringBuffer sbWhere, StringBuffer sbOrder)
{ group.setLength(0); setClauses(sbWhat, sbFrom, sbWhere, group, sbOrder); }

public String getWhat()  { return what.toString();  }
public String getFrom()  { return from.toString();  }
public String getWhere() { return where.toString(); }
public String getGroup() { return group.toString(); }
public String getOrder() { return order.toString(); }

public void setWhat(String s)
{
  if (what == null)             what = new StringBuffer(s);
  else { what.setLength(0);     what.append(s); }
}

public void setFrom(String s)
{
  if (from == null)             from = new StringBuffer(s);
  else { from.setLength(0);     from.append(s); }
}

public void setWhere(String s)
{
  if (where == null)            where = new StringBuffer(s);
  else { where.setLength(0);    where.append(s); }
}

public void setGroup(String s)
{
  if (group == null)            group = new StringBuffer(s);
  else { group.setLength(0);    group.append(s); }
}

public void setOrder(String s)
{
  if (order == null)            order = new StringBuffer(s);
  else { order.setLength(0);    order.append(s); }
}

public void appendWhat(String s)  { what.append(s);  }
public void appendFrom(String s)  { from.append(s);  }
public void appendWhere(String s) { where.append(s); }
public void appendGroup(String s) { group.append(s); }
public void appendOrder(String s) { order.append(s); }

public void setDistinctRequested(boolean r) { isDistinctRequested = r; }
public boolean isDistinctRequested() { return isDistinctRequested; }

public void setCountRequested(boolean r) { isCountRequested = r; }
public boolean isCountRequested() { return isCountRequested; }

/**
 * isOptimizationSet records that the flag was set explicitly, so modifyUsing copies it from
 * another query even when it is false.
 */
public void setOptimizeFor1RowRequested(boolean r) { isOptimizeFor1RowRequested = r; isOptimizationSet = true; }
public boolean isOptimizeFor1RowRequested() { return isOptimizeFor1RowRequested; }

/**
 * An "order by" clause cannot be added if the query does a count(*).
 */
public boolean canUseOrderBy()
{ return !isCountRequested(); }

/**
 * If the order by clause is empty or contains only white space,
 * make sure the StringBuffer variable is truly empty.
 */
public boolean hasNoOrderBy()
{
  // Clearing whitespace-only text matters because generateSQL writes ORDER BY whenever order has
  // any length.
  if (order.length() == 0)              return true;
  else if (order.toString().trim().equals("")) { order.setLength(0); return true; }
  else                                  return false;
}

/**
 * Debug text only; the count, optimize and union settings are not shown.
 */
public String toString()
{
  StringBuffer ret = new StringBuffer();
  ret.append("DmhSqlQuery \n what = ");  ret.append(what);
  ret.append("\n from = ");              ret.append(from);
  ret.append("\n where = ");             ret.append(where);
  ret.append("\n group = ");             ret.append(group);
  ret.append("\n order = ");             ret.append(order);
  ret.append("\n isDistinctRequested = "); ret.append(isDistinctRequested); ret.append("\n");
  return ret.toString();
}


/** Union with ALL. */
public void setUnionAll(DmhSqlQuery union) { setUnion(union, true); }
/** Plain union, without ALL. */
public void setUnion(DmhSqlQuery union)    { setUnion(union, false); }

public void setUnion(DmhSqlQuery union,  boolean isUnionAll) { this.union = union; this.isUnionAll = isUnionAll; }

public DmhSqlQuery getUnion() { return union; } 
public boolean     isUnion()  { return union != null; }
/**
 * Reports false when there is no union, even though the field defaults to true.
 */
public boolean     isUnionAll() { return isUnion() && isUnionAll; }
    
/**
 * If the order passed in starts with a comma, assume the caller
 * wishes to append it to existing order by clauses.  If not, assume
 * the caller is overriding the order by clause here.
 */
protected void modifyOrder(String order)
{
  // An empty string leaves the order unchanged. For example, "A.X" followed by ", A.Y" gives "A.X,
  // A.Y", while "A.Y" alone replaces it. Replacing swaps in a new buffer, so saveOrder is
  // unaffected.
  if (order.length() > 0) {
    if (order.trim().startsWith(","))
      this.order.append(order);
    else
      this.order = new StringBuffer(order);
  }
}


/**
 * Given another query object, add its contents to ours.  Also, set any flags.
 */
public void modifyUsing(DmhSqlQuery qm)
{
  // A null query changes nothing.
  if (qm == null)
    return;
    
  // On the first union, build the union query from the saved clauses
  // modified by the other query's union.
  if (!isUnion() && qm.isUnion())
  {
    if (saveWhat == null)
      modifyUsing(qm, what, from, where, group);
    else
      modifyUsing(qm, saveWhat, saveFrom, saveWhere, saveGroup);
  }

  // The union branch uses only the saved clauses plus the other query's union part. This query's
  // own clauses still take the other query's plain clauses below. If this query already has a
  // union, the other query's union is ignored.
  what.append(qm.getWhat());
  from.append(qm.getFrom());
  where.append(qm.getWhere());
  group.append(qm.getGroup());
  modifyOrder(qm.getOrder());
  
  // Distinct can be switched on this way but never off.
  if (qm.isDistinctRequested())
    setDistinctRequested(true);
    
  if (qm.isOptimizationSet)
    isOptimizeFor1RowRequested = qm.isOptimizeFor1RowRequested();
}


/**
 * The new branch starts with an empty order, so any ORDER BY in the SQL comes from the union query
 * at the end of the chain.
 */
private void modifyUsing(DmhSqlQuery qm, StringBuffer sWhat, StringBuffer sFrom, StringBuffer sWhere, StringBuffer sGroup)
{
  DmhSqlQuery u = new DmhSqlQuery();
  u.setClauses(sWhat, sFrom, sWhere, sGroup, new StringBuffer());
  u.modifyUsing(qm.getUnion());

  setUnion(u, qm.isUnionAll());
}


/**
 * This method is the real workhorse of the class.  It can take the clauses or modifiers
 * we have set and turn them into valid SQL which can be used in the final processing
 * of a query.
 */
public StringBuffer generateSQL()
{
  // Example: what "A.X", from "T A", where " AND A.Y=1" gives "SELECT A.X FROM T A WHERE 1=1  AND
  // A.Y=1". Because of "1=1", where must be empty or start with AND or OR.
  StringBuffer ret = new StringBuffer(256);
  ret.append("SELECT ");
  if (isDistinctRequested())
    ret.append("DISTINCT ");
    
  // Without distinct, a count replaces the column list.
  if (isCountRequested() && !isDistinctRequested()) // If distinct is requested, the count is wrapped around the whole query below
    ret.append("COUNT(*)");
  else
    ret.append(what);
  
  ret.append(" FROM ");
  ret.append(from);
  ret.append(" WHERE 1=1 ");
  ret.append(where);
  
  if (group.length() > 0)
  { ret.append(" GROUP BY ");  ret.append(group); }
  
  // Must check isUnion because an order by cannot be used with a union unless it applies to the entire query.
  if (!isUnion() && order.length() > 0 && !isCountRequested())
  { ret.append(" ORDER BY "); ret.append(order); }
  
  // Example: "SELECT COUNT(*) FROM(SELECT DISTINCT A.X FROM T A WHERE 1=1 ) AS COUNT_DISTINCT".
  // This happens before any union is appended, so the wrapper covers this branch only.
  if (isDistinctRequested() && isCountRequested())
  {
    ret.insert(0, "SELECT COUNT(*) FROM(");
    ret.append(") AS COUNT_DISTINCT");
  }

  // Generate for the semi-recursive child.  Within the child query, this step will repeat itself.
  // Note that a union should have only one "order by" clause tagged onto its end.
  if (isUnion())
  {
    // The child builds its own SQL the same way, so the chain ends at the first query without a
    // union.
    ret.append(" UNION");
    if (isUnionAll())
      ret.append(" ALL");
    ret.append(" ");
    ret.append(getUnion().generateSQL());
  }

  // A count returns one row, so the hint is left off. The hint goes once, at the end of the statement.
  if (isOptimizeFor1RowRequested() && !isCountRequested() && !ret.toString().endsWith(" OPTIMIZE FOR 1 ROW"))
  { ret.append(" OPTIMIZE FOR 1 ROW"); }
  return ret;
}

}
