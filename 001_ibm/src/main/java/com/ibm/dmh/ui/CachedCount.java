/*
 * Holds one SQL query's count together with when it was cached and the time it stops being valid.
 */
package com.ibm.dmh.ui;

import com.ibm.wsaa.util.ConfigMgr;

public class CachedCount
{
    String sqlQuery;
    int count;
    long cachedTime;
    long timeout;

    public CachedCount(String sqlQuery, int count)
    {
        this.sqlQuery = sqlQuery;
        this.count = count;
        this.cachedTime = System.currentTimeMillis();
        // The configured value is added in milliseconds: with 60000, the entry expires one minute
        // after it is built.
        this.timeout = cachedTime + Integer.parseInt(ConfigMgr.get("Common.ExpireTimerTasks.countCacheTimeout"));
    }
}
