/*
 * Stands in for the application server's asynchronous-beans Work: a unit of work that a
 * WorkManager runs on one of its threads (only the members the project calls).
 */
package com.ibm.websphere.asynchbeans;

public interface Work extends Runnable {
    void release();
}
