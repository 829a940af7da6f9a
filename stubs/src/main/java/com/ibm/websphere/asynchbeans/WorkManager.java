/*
 * Stands in for the application server's asynchronous-beans WorkManager, which the server binds in
 * JNDI; outside that server no such binding exists and the project uses its own thread pool.
 */
package com.ibm.websphere.asynchbeans;

public interface WorkManager {
    void startWork(Work work, long startTimeout, WorkListener listener) throws WorkException;
}
