/*
 * Holds the key of an analysis queue entry: two related ids, a type code and a timestamp. The
 * constructor sets all four values once, and since no setters exist, the getters always return
 * those values.
 */
package com.ibm.assetlocator;

import java.sql.Timestamp;

/**
 * 
 *         <p>
 *         key for the analysis queue
 *         </p>
 */
public class AnalysisQueueKey {
    private int mRelatedId1;

    private int mRelatedId2;

    private int mType;

    private Timestamp mTimeStamp;

    /**
     * The second argument becomes the second related id; the timestamp reference is stored as
     * passed, not copied.
     */
    public AnalysisQueueKey(int pRelatedId1, int pRealtedId2, int pType, Timestamp pTimeStamp) {
        mRelatedId1 = pRelatedId1;
        mRelatedId2 = pRealtedId2;
        mType = pType;
        mTimeStamp = pTimeStamp;
    }

    public int getRelatedId1() {
        return mRelatedId1;
    }

    public int getRelatedId2() {
        return mRelatedId2;
    }

    public Timestamp geTimeStamp() {
        return mTimeStamp;
    }

    public int getType() {
        return mType;
    }
}
