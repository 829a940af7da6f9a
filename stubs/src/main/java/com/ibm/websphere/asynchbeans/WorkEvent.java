/* Stands in for the application server's asynchronous-beans WorkEvent: what a WorkListener is told. */
package com.ibm.websphere.asynchbeans;

public interface WorkEvent {
}
