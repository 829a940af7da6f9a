/* Stands in for the application server's asynchronous-beans WorkException: a Work could not be started. */
package com.ibm.websphere.asynchbeans;

public class WorkException extends Exception {
}
