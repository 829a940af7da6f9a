// Stand-in for com.ibm.websphere.asynchbeans.WorkException of the application server's asynchronous
// beans API: what WorkManager.startWork throws.
package com.ibm.websphere.asynchbeans;

public class WorkException extends Exception {
}
