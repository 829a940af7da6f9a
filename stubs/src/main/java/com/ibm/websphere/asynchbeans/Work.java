// Stand-in for com.ibm.websphere.asynchbeans.Work of the application server's asynchronous beans API:
// only the members AsynchBeanWorkManager implements. Outside that server no WorkManager is bound in
// JNDI, so WorkProcessor falls back to its BackupWorkManager.
package com.ibm.websphere.asynchbeans;

public interface Work extends Runnable {
    void release();
}
