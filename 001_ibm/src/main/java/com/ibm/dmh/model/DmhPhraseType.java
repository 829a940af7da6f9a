package com.ibm.dmh.model;

/**
 * Abstract and holds only phrase type codes, so it is never instantiated.
 */
abstract class DmhPhraseType {
    /**
     * CICS map phrase type.
     */
    public static final int CICS_MAP		= 296;

    /**
     * CICS mapset phrase type.
     */
    public static final int CICS_MAPSET		= 302;

    /**
     * CICS transaction id phrase type.
     */
    public static final int CICS_TRANSID	= 510;
}
