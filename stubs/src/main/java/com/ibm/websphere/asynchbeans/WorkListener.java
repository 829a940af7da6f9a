// Stand-in for com.ibm.websphere.asynchbeans.WorkListener of the application server's asynchronous
// beans API: the type of the listener AsynchBeanWorkManager hands to the server's WorkManager.
package com.ibm.websphere.asynchbeans;

public interface WorkListener {
}
