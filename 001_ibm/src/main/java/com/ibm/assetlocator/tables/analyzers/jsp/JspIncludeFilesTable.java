package com.ibm.assetlocator.tables.analyzers.jsp;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

/**
 * This class extends ExternalFeaturesTable and therefore
 * contains one multi-valued properties of form <Field; value>.
 * In this case the multi-value field is <JSP_INCLUDE_FILES_FIELD>,
 * used for the table DMH_JSP_INCL_FILES.  Each value is stored separate record in the table.  The table is
 * used to store the values of the related_field.related_id row.
 */
public interface JspIncludeFilesTable extends ExternalFeaturesTable {
    /**
     * Attribute values for the Jsp Include Files.
     */
    public static final String JSP_INCLUDE_FILES_TABLE_NAME = "DMH_JSP_INCL_FILES";
    /**
     * Each record holds one included file. Included files are kept apart from forward files, which
     * go to DMH_JSP_FWRD_FILES under FORWARD_FILES.
     */
    public static final String JSP_INCLUDE_FILES_FIELD = "INCLUDE_FILES";
}
