/*
 * Declares a table-name constant and a member-list column constant on top of
 * ExternalFeaturesTable's constants.
 */
package com.ibm.assetlocator.tables.analyzers.was;

import com.ibm.assetlocator.tables.analyzers.ExternalFeaturesTable;

public interface ServerGroupMembersTable extends ExternalFeaturesTable
{
    public static final String TABLE_NAME = "DMH_W4AESVRGROUP_M";
    /**
     * This column constant ends in _COLUMN, whereas its value is simply "MEMBER_LIST".
     */
    public static final String MEMBERS_LIST_COLUMN = "MEMBER_LIST";
}
