// Stand-in for com.ibm.websphere.asynchbeans.WorkEvent of the application server's asynchronous beans
// API: the event passed to a WorkListener (the project reads nothing from it).
package com.ibm.websphere.asynchbeans;

public interface WorkEvent {
}
