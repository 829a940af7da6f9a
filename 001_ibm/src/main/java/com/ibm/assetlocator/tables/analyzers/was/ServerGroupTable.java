package com.ibm.assetlocator.tables.analyzers.was;

/**
 * This is the table with all the ServerGroup attributes we need to find.
 */
public interface ServerGroupTable extends AppServerTable
{

}
