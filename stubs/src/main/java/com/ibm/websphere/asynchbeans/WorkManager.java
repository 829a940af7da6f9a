// Stand-in for com.ibm.websphere.asynchbeans.WorkManager of the application server's asynchronous
// beans API. Only the server binds one in JNDI; here the lookup in AsynchBeanWorkManager fails and
// WorkProcessor uses its BackupWorkManager instead.
package com.ibm.websphere.asynchbeans;

public interface WorkManager {
    void startWork(Work work, long startTimeout, WorkListener listener) throws WorkException;
}
