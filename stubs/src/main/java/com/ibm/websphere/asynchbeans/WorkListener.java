/* Stands in for the application server's asynchronous-beans WorkListener: the state changes of a Work. */
package com.ibm.websphere.asynchbeans;

public interface WorkListener {
    void workAccepted(WorkEvent we);

    void workRejected(WorkEvent we);

    void workStarted(WorkEvent we);

    void workCompleted(WorkEvent we);
}
