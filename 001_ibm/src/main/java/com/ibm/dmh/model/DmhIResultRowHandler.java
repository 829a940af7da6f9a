/*
 * Declares per-row callbacks for a DmhResultSet: read a row into an Object array, render that
 * array, or process the row directly.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhException;

public interface DmhIResultRowHandler
{

    Object[] getData(DmhResultSet rs) throws DmhException;

    void renderRow(Object[] data) throws DmhException;

    void processRow(DmhResultSet rs) throws DmhException;

}
