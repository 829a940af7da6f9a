package com.ibm.assetlocator.tables.analyzers.j2eeclient;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;
import com.ibm.assetlocator.tables.analyzers.ejb.EjbRefsTable;

/**
 * This class provides attributes for a GUI which can use the logical J2EE constrcut attributes to a GUI or 
 * other tool which can visibally show metadata to a customer.  This table allows for to the ejb references
 * which are now non remote, but local within an ear file to be associated with the related_field, related_id
 * calling artifact.  The ejb references are used for loading identified ejb-jar artifacts accessable from the
 * local ear file.
 */
public interface J2eeClientEjbRefsTable extends ExternalFeaturesTable, EjbRefsTable {
    /**
     * Attribute values for the J2EE Client EJB Reference Table.
     */
    public static final String J2EECLIENT_REFS_TABLE_NAME = "DMH_JC_REF_NHRTL";
}
