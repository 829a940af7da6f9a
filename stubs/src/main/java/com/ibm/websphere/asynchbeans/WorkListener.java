// Stand-in for com.ibm.websphere.asynchbeans.WorkListener of the application server's asynchronous
// beans API: the callbacks AsynchBeanWorkManager implements.
package com.ibm.websphere.asynchbeans;

public interface WorkListener {
    void workAccepted(WorkEvent we);

    void workRejected(WorkEvent we);

    void workStarted(WorkEvent we);

    void workCompleted(WorkEvent we);
}
