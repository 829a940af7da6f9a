/*
 * Groups three field names, for reference name, type and link, that EjbRefsTable and
 * EjbLocalRefsTable both inherit; it has no table name.
 */
package com.ibm.assetlocator.tables.analyzers.ejb;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * @abstract ejb refs tables
 */
public interface AbstractEjbRefsTable extends ExternalFeaturesTable {
  public static final String EJB_REF_NAME_FIELD = "EJB_REF_NAME";
  public static final String EJB_REF_TYPE_FIELD = "EJB_REF_TYPE";
  public static final String EJB_REF_LINK_FIELD = "EJB_REF_LINK";
}
