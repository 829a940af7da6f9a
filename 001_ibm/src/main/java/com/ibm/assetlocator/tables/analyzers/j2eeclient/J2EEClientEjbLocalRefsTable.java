package com.ibm.assetlocator.tables.analyzers.j2eeclient;

import com.ibm.assetlocator.tables.analyzers.ejb.EjbLocalRefsTable;

/**
 * This class provides attributes for a GUI which can use the logical J2EE construct local attributes to a GUI or 
 * other tool which can visibally show metadata to a customer.  This table allows for to the ejb references
 * which are now non remote, but local within an ear file to be associated with the related_field, related_id
 * calling artifact.  The ejb references are used for loading identified ejbs from either the remote ejb
 * analyzer or the local ejb analyzer.
 *  
 */
public interface J2EEClientEjbLocalRefsTable extends EjbLocalRefsTable {
// Inherites from EJB Local References Table.  No further items are created here.
}
