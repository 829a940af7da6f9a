package com.ibm.dmh.ui;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CachedCountService
{
    private static Map cachedCounts = new HashMap();
    private static Logger logger = LoggerMgr.getMainLogger();
    private static boolean isCachingEnabled = false;
    private static int cachingHoldCount = 0;
    static
    {
        logger.log(1,
                "Count caching is [" + (isCachingEnabled ? "enabled" : "disabled") + "]");
    }

    /**
     * There are times when we don't want to store cached results while
     * a particular block of logic is executed.  This call puts things
     * in a state where any outstanding cached data is removed, and casching
     * will be suspended untill startCaching() puts us back into normal
     * mode.
     */
    public static synchronized void stopCaching()
    {
        cachingHoldCount++;

        if (cachingHoldCount == 1)
        {
            // clear the data that we have
            cachedCounts.clear();
        }
        logger.log(2, "CashedCountService.stopCaching() called.  cachingHoldCount=["
                + cachingHoldCount + "]");
    }

    /**
     * Releases one hold placed by stopCaching().
     */
    public static synchronized void startCaching()
    {
        cachingHoldCount--;
        if (cachingHoldCount < 0)
        {
            cachingHoldCount = 0;
        }
        // if cachingHoldCount has gone from 1 to 0, then we
        // return to normal caching behavior

        logger.log(2, "CashedCountService.startCaching() called.  cachingHoldCount=["
                + cachingHoldCount + "]");
    }

    public static synchronized boolean isCachingEnabled()
    {
        // when caching is enabled, cachingHoldCount should be 0 and
        // isCachingEnabled should be true.
        return cachingHoldCount == 0 && isCachingEnabled;
    }

    /**
     * Returns a count value for the passed in Sql query that have previously been cached.  Cached values
     * expire after a defined timeout period.
     * 
     * @param sqlQuery
     * 
     * @return CachedCount object with the sqlQuery argument as well as the count value.
     */
    public static CachedCount getCachedCount(String sqlQuery)
    {
        if (!isCachingEnabled())
        {
            return null;
        }

        CachedCount cc = (CachedCount) cachedCounts.get(sqlQuery);
        if (cc != null)
        {
            long currentTime = System.currentTimeMillis();
            if (cc.timeout <= currentTime)
            {
                // timeout passed, so we need to delete this guy
                for (Iterator i = cachedCounts.values().iterator(); i.hasNext();)
                {
                    cc = (CachedCount) i.next();
                    if (cc.timeout < currentTime)
                    {
                        i.remove();
                    }
                }
                // Null because it is beyond the cached timeout time
                return null;
            }
            else if (ProcessMgr.hasRunSince(ProcessMgr.MVS_SCANNER, cc.cachedTime)
                    || ProcessMgr.hasRunSince(ProcessMgr.DIST_SCAN_PP, cc.cachedTime)
                    || ProcessMgr.hasRunSince(ProcessMgr.DIST_RUNTIME_PP, cc.cachedTime))
            {
                // previously cached data is suspect - data tables have been
                // updated - so we must clear
                // what we had previously saved and return null
                cachedCounts.remove(sqlQuery);
                return null;
            }

            return cc;
        }
        else
        {
            return null;
        }
    }

    /**
     * Saves the passed in count value for the corresponding SQL query.
     * 
     * @param sqlQuery
     * @param count
     */
    public static void setCachedCount(String sqlQuery, int count)
    {
        if (isCachingEnabled())
        {
            cachedCounts.put(sqlQuery, new CachedCount(sqlQuery, count));
        }
    }

    public static void clearCachedCounts(String[] tables)
    {
        if (tables == null)
        {
            cachedCounts.clear();
        }
        else
        {
            logger.log(2,
                    "CashedCountService.clearCachedCounts() called on the following tables: [" + StringUtils.join(tables, ",") + "]");

            for (int i = 0; i < tables.length; i++)
            {
                tables[i] = tables[i].toUpperCase();
            }

            scan:
                for (Iterator i = cachedCounts.keySet().iterator(); i.hasNext();)
                {
                    String s = ((String) i.next()).toUpperCase();

                    for (int ii = 0; ii < tables.length; ii++)
                    {
                        if (s.indexOf(tables[ii]) != -1)
                        {
                            i.remove();
                            continue scan;
                        }
                    }
                }
        }
    }
}
