// Stand-in for com.ibm.websphere.asynchbeans.Work of the application server's asynchronous beans API:
// the type of the work AsynchBeanWorkManager hands to the server's WorkManager. Outside that server
// no WorkManager is bound in JNDI, so WorkProcessor falls back to its BackupWorkManager.
package com.ibm.websphere.asynchbeans;

public interface Work {
}
