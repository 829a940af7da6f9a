package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value field is <JSP_FORWARD_FILES_FIELD>,
 * used for the table DMH_JSP_FWRD_FILES.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JspForwardFilesTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the Jsp forward files.
     */
    public static final String JSP_FORWARD_FILES_TABLE_NAME = "DMH_JSP_FWRD_FILES";
    /**
     * Each record holds one forward file. JspFrefsTable is a separate table, DMH_JSP_FREFS, that
     * lets forward files be found by the calling file id.
     */
    public static final String JSP_FORWARD_FILES_FIELD = "FORWARD_FILES";
}
