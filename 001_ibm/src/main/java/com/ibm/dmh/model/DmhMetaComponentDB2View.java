package com.ibm.dmh.model;

import com.ibm.dmh.uiview.DmhViewIPagable;
import com.ibm.dmh.util.DmhRequest;

/***********************************************************************************************
 * The DmhMetaComponentDB2View class holds meta data describing DB2 views used in the DMH UI.
 * The class extends the DmhMetaComponentDB2Table class and implements the interface for paging.
 **********************************************************************************************/

public class DmhMetaComponentDB2View extends DmhMetaComponentDB2Table implements DmhViewIPagable
{
	static final String copyright =
	   "Licensed Material - Property of Acme Software\n" +
	   "5655-D92\n" +
	   "(C) Copyright Acme Software 2000, 2001\n" +
	   "The source code for this program is not published or otherwise\n" +
	   "divested of its trade secrets, irrespective of what has been\n" +
	   "deposited with the U.S. Copyright Office.";
	
  final int MAX_LIST_COLUMNS = 4;

  /**
   * Instantiate a DmhMetaComponentDB2View instance.
   */
  public DmhMetaComponentDB2View()
  {
    // With the view type, getType omits the type column and scope predicates use the view type id.
    super(DmhComponentType.DB2_VIEW);
  }
  /**
   * @see com.ibm.dmh.uiview.DmhViewIPagable#getComponentType()
   */
  public DmhComponentType getComponentType()
  {
    return getType();
  }
  /**
   * This method provides a generalized SQL query for basic component searches and
   * constructs one based on the scope passed, restricted to DB2 views.
   *
   * The count version of the query simply returns the number of DB2 views in the
   * database.
   * @params boolean countFlag: true if counting components (as opposed to selecting)
   * @params DmhScope queryScope: describes current scope within the application
   * @params DmhSqlQuery queryModifier: query modifier understood by this class to modify SQL phrases
   * @see com.ibm.dmh.uiview.DmhViewIPagable#buildcmpntBuildScopedSql()
   */
  public String buildcmpntBuildScopedSql(boolean countFlag, DmhScope queryScope, DmhSqlQuery queryModifier)
  {
    // For a plain count only type 44's stored instance total is read. That is a single row, so no
    // SUM is needed.
    String qs = null;

    // The count can be taken from the model table only when counting with
    // no advanced search, no active scope and no query modifier.
    if (countFlag == false || needsAdvancedSearchPredicates() == true
        || (queryScope != null && queryScope.isActive() == true)
        || queryModifier != null)
    {

      // Correct the query as needed and have the superclass generate the actual string

      DmhSqlQuery mod = new DmhSqlQuery("", "", " and db2t.cmpnt_type_id = 44 ", "", "");
      // The caller's modifier is merged into the view predicate. The merged modifier is never
      // null, so the superclass always builds SQL instead of using its table-plus-view count.
      mod.modifyUsing(queryModifier);
      // Through getComponentType, the superclass application predicates use the view type id.
      String sql = super.buildcmpntBuildScopedSql(countFlag, queryScope, mod);
      qs = sql;
    }

    else
    {
      // Only allow counting in the model table...
      qs = "SELECT instances FROM $(SCHEMA).dmh_cmpnt_type where cmpnt_type_id = 44";

    }

    return qs;
  }
  /**
   * @see com.ibm.dmh.uiview.DmhViewIPagable#getListRowQuery(DmhRequest)
   */
  public String getListRowQuery(DmhRequest request)
  {
  	// Views are rows of dmh_db2_table too, so the table row query serves unchanged.
  	return super.getListRowQuery(request);
  }  
  
  
}
