/*
 * Fills a map from component type id to a CmpEntry, holding an instance count and a change time,
 * when the object is built. The map answers last-modified questions for the explore, details and
 * summary pages. Each page method folds the change times of fixed type lists into a maximum. It
 * adds application, project and analysis-queue types depending on the request's scope and
 * cmpntType parameter. getPageLastModified picks the page method by name and replaces a
 * non-positive result with a time one year ahead.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

import java.util.HashMap;

/**
 * Snapshot of dmh_cmpnt_type taken at construction. It holds instance counts and change times used
 * to compute page last-modified times. Entries exist only for types listed in countsComponents,
 * applComponents, projComponents and anqComponents.
 */
public class DmhCachedData
{
    static final String copyright =
"Licensed Material - Property of Examplesoft\n" +
"5665-I49, 5655-D92\n" +
"(C) Copyright Examplesoft 2002\n" +
"The source code for this program is not published or otherwise\n" +
"divested of its trade secrets, irrespective of what has been\n" +
"deposited with the U.S. Copyright Office.";


    private DmhRequest dmhRequest = null;
    /**
     * Keys are Integer component type ids and values are CmpEntry objects; a type missing from
     * dmh_cmpnt_type or from the cached lists has no entry.
     */
    private HashMap componentCountsAndTimesMap = null;



    public class CmpEntry
    {
        private int cmpntTypeId;
        private int instances;
        private long change_time_millis;
        /**
         * Set only by the two-argument constructor, which also stores -1 as the instance count.
         */
        private boolean isLazyInit = false;


        public CmpEntry(int cmpntTypeId, int instances, long change_time_millis)
        {
            this.cmpntTypeId = cmpntTypeId;
            this.instances = instances;
            this.change_time_millis = change_time_millis;
        }

        public CmpEntry(int cmpntTypeId, long change_time_millis)
        {
          this (cmpntTypeId, -1, change_time_millis);
          this.isLazyInit = true;
        }

        /**
         * A lazy entry whose count is still -1 asks getUpdatedInstancesCount and stores what comes
         * back; other entries return the count read at construction.
         */
        public int getInstances()
        {
          if ((this.isLazyInit)&&(instances==-1))
              instances = getUpdatedInstancesCount(this.cmpntTypeId, this.instances);
          return instances;
        }

        public long getChangeTimeMillis()
        {
          return change_time_millis;
        }
    }



    public DmhCachedData(DmhRequest dmhReq)
    {
        dmhRequest = dmhReq;
        componentCountsAndTimesMap = new HashMap(100);
        // Runs the query at once, so a database failure propagates out of the constructor.
        initialize();
    }



    private void initialize()
    {
        // Read-only query with a DB2 hint for 100 rows; the map is also created with an initial
        // capacity of 100.
        String sql = "" +
            "select cmpnt_type_id, instances, change_timestamp " +
            " from $(SCHEMA).dmh_cmpnt_type " +
            " for fetch only " +
            " optimize for 100 rows";
        DmhResultSet rs = null;
        try
        {
            rs = DmhDatabase.executeQuery(sql);

            while (rs.next())
            {
                // The same column is read twice: the boxed form becomes the map key, the int form
                // is used for the membership tests.
                Integer cmpntTypeId = new Integer(rs.getInt("cmpnt_type_id"));

                int cmpntTypeId1 = rs.getInt("cmpnt_type_id");

                // only component types listed in countsComponents, applComponents, projComponents
                // and anqComponents are cached
                int i = 0;
                // The loop ends with i == countsComponents.length when the type is not listed, and
                // the row is then skipped unless it is an appl, proj or anq type.
                for (i = 0; i < countsComponents.length; i++){
                    if (cmpntTypeId1 == countsComponents[i]){
                        break;
                    }
                }

                // A type listed in countsComponents is kept; any other type is kept only if it
                // equals the application component, change impact row or analysis queue row id.
                if (i < countsComponents.length || cmpntTypeId1 == applComponents[0]
                    || cmpntTypeId1 == projComponents[0] || cmpntTypeId1 == anqComponents[0]){

                    int instances = rs.getInt("instances");
                    // A null change_timestamp would throw here and end the load.
                    long change_timestamp = rs.getTimestamp("change_timestamp").getTime();

                    CmpEntry entry = null;
                    // Library and DB2 table types get lazy entries, so the instances column read
                    // for them is not stored.
                    switch ( cmpntTypeId.intValue() ) {
                        case DmhComponentType.ID_LIBRARY:
                        case DmhComponentType.ID_DB2_TABLE:
                            entry = new CmpEntry(cmpntTypeId.intValue(), change_timestamp);
                            break;
                        default:
                            entry = new CmpEntry(cmpntTypeId.intValue(), instances, change_timestamp);
                            break;
                    }

                    componentCountsAndTimesMap.put(cmpntTypeId, entry);
                }
            }
        }
        finally
        {
            // The result set is closed whether or not reading succeeded.
            if (rs != null)
            {
                rs.close();
                rs = null;
            }
        }
    }

    /**
     * Returns -1 in the most cases and gets a live value if instances is -2
     */
    int getUpdatedInstancesCount(int cmpntTypeId, int instances)
    {

      // Only an input of -2 triggers a live count, and only for the DB2 table or library types;
      // any other input, including the -1 held by lazy entries, comes back unchanged.
      if (instances==-2)
      {
       if (cmpntTypeId == DmhComponentType.ID_DB2_TABLE )
       {
         // The count comes from the metacomponent's scoped count query for the request returned by
         // DmhRequest.currentRequest, run through querySingleInt.
         DmhRequest dmhRequest = DmhRequest.currentRequest();
         DmhMetaComponent metaCmpnt =
             DmhModel.makeMetaComponent(cmpntTypeId);
         String sql = metaCmpnt.getCountQueryScoped(dmhRequest, null);
         instances= DmhDatabase.querySingleInt(sql);
       }
       else
       if (cmpntTypeId == DmhComponentType.ID_LIBRARY )
       {
         DmhRequest dmhRequest = DmhRequest.currentRequest();
         DmhMetaComponent metaCmpnt =
             DmhModel.makeMetaComponent(cmpntTypeId);
         String sql = metaCmpnt.getCountQueryScoped(dmhRequest, null);
         instances = DmhDatabase.querySingleInt(sql);
       }
      }
      return instances;
    }



    /**
     * Returns null for a type id with no cached entry.
     */
    public CmpEntry getComponentCachedData(Integer inCompId)
    {
        return (CmpEntry) componentCountsAndTimesMap.get(inCompId);
    }

    /**
     * Base list scanned by every page method; membership here also decides which rows the
     * constructor caches.
     */
    private final static int[] countsComponents = {
      1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 23, 24,
      25, 26, 27, 28, 29, 30, 31, 33, 34, 39, 40, 41, 42, 43, 44, 21, 22 };


    private final static int[] applComponents = { DmhComponentType.ID_APPLICATION_COMPONENT };

    private final static int[] projComponents = { DmhComponentType.ID_CHANGE_IMPACT_ROW };

    private final static int[] anqComponents = { DmhComponentType.ID_ANALYSIS_QUEUE_ROW };

    /**
     * Returns the larger of maxTimeMillis and the change times of the listed types, skipping ids
     * with no entry; starting at 0 with entries at 500 and 300 gives 500.
     */
    public long getLastModifiedTimeMillis(int[] componentList,
                                        long maxTimeMillis)
    {
        for (int i=0; i < componentList.length; i++)
        {
            Integer key = new Integer(componentList[i]);
            CmpEntry entry = (CmpEntry) componentCountsAndTimesMap.get(key);
            long tm;
            if (entry != null)
                if ((tm=entry.getChangeTimeMillis()) > maxTimeMillis)
                    maxTimeMillis = tm;
        }
        return maxTimeMillis;
    }


    public long getPageLastModified(DmhRequest dmhRequest,
                                                                    String pageType)
    {
      // An unrecognized pageType leaves 0, which the check below turns into a future time.
      long outTs = 0;

      if (pageType.equals("explore"))
        outTs = getExplorePageLastModifiedTimeMillis(dmhRequest);
      else if (pageType.equals("details"))
        outTs = getDetailsPageLastModifiedTimeMillis(dmhRequest);
      else if (pageType.equals("summary"))
        outTs = getSummaryPageLastModifiedTimeMillis(dmhRequest);

      // 31536000000 ms is 365 days of 86,400,000 ms each, so a page with no known change time
      // reports a time a year ahead.
      if (outTs<=0)
         outTs = System.currentTimeMillis()+31536000000l; //currentTime+1 year
      return outTs;
  }

    /**
     * Unlike the details and summary pages, this one does not fold in analysis queue rows.
     */
    public long getExplorePageLastModifiedTimeMillis(DmhRequest dmhRequest)
    {
       long maxTimeMillis = 0;
       // add in all component types
       maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.countsComponents,
                                                 maxTimeMillis);

       // add in appropriate types based on scope
       DmhScope scope = dmhRequest.getScope();
       // When the scope is inactive, only the base list contributes.
       if (scope.isActive())
       {
           if (scope.getApplication() != null)
           {
               maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.applComponents,
                                                         maxTimeMillis);
           }
           if (scope.getProject() != null)
           {
               maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.projComponents,
                                                         maxTimeMillis);
           }
       }
       return maxTimeMillis;

    }

    public long getDetailsPageLastModifiedTimeMillis(DmhRequest dmhRequest)
    {
       long maxTimeMillis = 0;
       // add in all component types
       maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.countsComponents,
                                                 maxTimeMillis);
       // add in appropriate types based on scope
       DmhScope scope = dmhRequest.getScope();
       if (scope.isActive())
       {
           if (scope.getApplication() != null)
           {
               maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.applComponents,
                                                         maxTimeMillis);
           }
           if (scope.getProject() != null)
           {
               maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.projComponents,
                                                         maxTimeMillis);
           }
       }
       // add in anq components always
       maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.anqComponents, maxTimeMillis);

       // check the component type parameter for additional dependencies
       int cmpntType = dmhRequest.getUrlParameterInt("cmpntType");
       // The cmpntType URL parameter selects extra types to fold into the maximum.
       if (cmpntType == DmhComponentType.ID_APPLICATION)
       {
           maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.applComponents, maxTimeMillis);
       }
       if (cmpntType == DmhComponentType.ID_PROJECT)
       {
           maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.applComponents, maxTimeMillis);
       }
       return maxTimeMillis;
    }

    /**
     * Folds the same type lists, in the same order, as the details page method.
     */
    public long getSummaryPageLastModifiedTimeMillis(DmhRequest dmhRequest)
    {
        long maxTimeMillis = 0;
        // add in all component types
        maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.countsComponents,
                                                  maxTimeMillis);
        // add in appropriate types based on scope
        DmhScope scope = dmhRequest.getScope();
        if (scope.isActive())
        {
            if (scope.getApplication() != null)
            {
                maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.applComponents,
                                                          maxTimeMillis);
            }
            if (scope.getProject() != null)
            {
                maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.projComponents,
                                                          maxTimeMillis);
            }
        }
        // add in anqs always
        maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.anqComponents, maxTimeMillis);
        // check the component type parameter for additional dependencies
        int cmpntType = dmhRequest.getUrlParameterInt("cmpntType");
        if (cmpntType == DmhComponentType.ID_APPLICATION)
        {
            maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.applComponents, maxTimeMillis);
        }
        if (cmpntType == DmhComponentType.ID_PROJECT)
        {
            maxTimeMillis = getLastModifiedTimeMillis(DmhCachedData.applComponents, maxTimeMillis);
        }
        return maxTimeMillis;
    }

}  // end class DmhCachedData
