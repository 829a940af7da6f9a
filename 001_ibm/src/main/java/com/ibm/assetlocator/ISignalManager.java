package com.ibm.assetlocator;

/**
 * The signal manager is responsible for communicating with the server. As the
 * name says, this communication is very simple - just a "signal" - then the
 * server wakes up and knows it should do something.
 */

public interface ISignalManager {
    /**
     * AssetLocatorApplication calls this after each crawl and ignores the returned boolean.
     */
    public boolean signalServer();

}
