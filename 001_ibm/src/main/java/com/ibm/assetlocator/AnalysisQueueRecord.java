package com.ibm.assetlocator;

/**
 * 
 *         <p>
 *         holds info about an analysis request to be saved in the analysis queue
 *         </p>
 */
public class AnalysisQueueRecord {
    private AnalysisQueueKey mKey;

    private String mUser;

    /**
     * Pairs a queue key with a user name; both are stored exactly as given, with no null check.
     */
    public AnalysisQueueRecord(AnalysisQueueKey pKey, String pUser) {
        mKey = pKey;
        mUser = pUser;
    }

    public AnalysisQueueKey getKey() {
        return mKey;
    }

    public String getUser() {
        return mUser;
    }
}
