/*
 * Records and reads the run state of named background processes as rows of the DMH_SYSTEM_ATTR
 * table. Each row is keyed by the process id in SYS_ATTR_ID and holds the state in SYS_INT_ATTR
 * and the time of the last change in UPDATE_TIMESTAMP. Every public method holds one static lock
 * and binds the persistency helper and table through init before use. Persistence errors are
 * logged and reported as a NOT_DEFINED status, or as false. The conditional setter builds a read,
 * compare and write step from the getter and setter under that same lock.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class ProcessStatus {
    /**
     * Helper and table handle, filled lazily by init; they are only touched while sLock is held.
     */
    private static PersistencyHelper ph = null;
    private static DbTable table = null;

    /**
     * Shared by all public methods, so reads and writes of a process row never interleave within
     * this JVM.
     */
    private final static Object sLock = new Object();

    private ProcessStatus() {
    }

    /**
     * A state value from 1 to 4 plus an optional timestamp; a null timestamp tells
     * setProcessStatus to stamp the row with the database server time.
     */
    public static class Status {
        public final int state;
        private Timestamp timestamp;

        public final static int RUNNING = 1;
        public final static int PENDING = 2;
        public final static int NOT_RUNNING = 3;
        /**
         * Besides its own meaning, this is what callers get when no row exists or a database step
         * fails.
         */
        public final static int NOT_DEFINED = 4;

        public Status(int _state, Timestamp _timestamp) {
            this(_state);
            // A caller that passes a timestamp must pass a real one; leaving it out goes through
            // the one-argument constructor instead.
            AssertUtil.pre(_timestamp != null);
            timestamp = _timestamp;
        }

        public Status(int _state) {
            AssertUtil.pre(_state >= RUNNING && _state <= NOT_DEFINED);
            state = _state;
        }

        public Timestamp getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Instances come only from the constants below, because the constructor is private; id selects
     * the row and name is written to SYS_CHAR_ATTR.
     */
    public static class WsaaProcess {
        final int id;
        final String name;

        private WsaaProcess(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public static final WsaaProcess ZOS_SYSTEM_QUEUE = new WsaaProcess(110, "MvsScanner");
    }

    /**
     * @return old process status
     */
    public static Status setProcessStatus(WsaaProcess p, Status s) {
        synchronized (sLock) {
            try {
                // Reads the current row first, both to return it to the caller and to choose
                // between an insert and an update.
                init();
                Map oldWhereMap = new HashMap(2);
                oldWhereMap.put("SYS_ATTR_ID", new Integer(p.id));
                Object[] oldRes = ph.getTableValues(oldWhereMap, table, new String[] { "SYS_INT_ATTR",
                        "UPDATE_TIMESTAMP" });
                Status oldStatus = (oldRes == null ? new Status(Status.NOT_DEFINED) : new Status(
                        ((Integer) oldRes[0]).intValue(), (Timestamp) oldRes[1]));
                Map valuesMap = new HashMap(4);
                valuesMap.put("SYS_INT_ATTR", new Integer(s.state));
                valuesMap.put("SYS_CHAR_ATTR", p.name);
                if (null != s.getTimestamp()) {
                    valuesMap.put("UPDATE_TIMESTAMP", s.getTimestamp());
                } else {
                    Timestamp ts = DbUtil.getServerTime();
                    valuesMap.put("UPDATE_TIMESTAMP", ts);

                }
                // A missing row must be inserted with its key column; an existing row is updated
                // in place, matched by the same key.
                if (oldStatus.state == Status.NOT_DEFINED) {
                    valuesMap.put("SYS_ATTR_ID", new Integer(p.id));
                    ph.saveRecord(table, valuesMap, false);
                } else {
                    Map whereMap = new HashMap(2);
                    whereMap.put("SYS_ATTR_ID", new Integer(p.id));
                    ph.updateTableValues(table, valuesMap, whereMap, false);
                }
                // Returns the pre-change status only after the commit succeeds; a failed commit
                // yields NOT_DEFINED instead.
                try {
                    DbAdmin.doCommit();
                    return oldStatus;
                } catch (SQLException e1) {
                    LoggerMgr.getMainLogger().logErr(1, MsgMgr.dmh5261e().toString(), e1);
                    return new Status(Status.NOT_DEFINED);
                }
            } catch (PersistencyHelperException e) {
                LoggerMgr.getMainLogger().logErr(1, MsgMgr.dmh5261e().toString(), e);
                return new Status(Status.NOT_DEFINED);
            }
        }
    }

    public static Status getProcessStatus(WsaaProcess p) {
        synchronized (sLock) {
            try {
                init();
                Map whereMap = new HashMap(2);
                whereMap.put("SYS_ATTR_ID", new Integer(p.id));
                Object[] res = ph.getTableValues(whereMap, table, new String[] { "SYS_INT_ATTR",
                        "UPDATE_TIMESTAMP" });
                if (res == null) {
                    return new Status(Status.NOT_DEFINED);
                } else {
                    return new Status(((Integer) res[0]).intValue(), (Timestamp) res[1]);
                }
            } catch (PersistencyHelperException e) {
                LoggerMgr.getMainLogger().logErr(1, MsgMgr.dmh5261e().toString(), e);
                return new Status(Status.NOT_DEFINED);
            }
        }
    }

    /**
     * Changes state only if the stored state equals pConditionalState. For example, with stored
     * RUNNING, condition RUNNING and new PENDING, the result is PENDING. If the write or commit
     * fails, setProcessStatus returns NOT_DEFINED, which does not match RUNNING, so the caller
     * gets RUNNING back. The nested calls take sLock again, which Java monitors allow, so the read
     * and write stay atomic here.
     */
    public static Status setProcessStatatusConditional(WsaaProcess pProcess, int pConditionalState, Status pNewStatus) {
        synchronized (sLock) {
            Status res = getProcessStatus(pProcess);
            if (res.state == pConditionalState) {
                if (setProcessStatus(pProcess, pNewStatus).state == res.state) {
                    res = pNewStatus;
                }
            }

            return res;
        }
    }

    /**
     * returns true if proc1 has lastupdated after proc2
     * */
    public static boolean lastUpdatedAfter(WsaaProcess proc1, WsaaProcess proc2) {
        synchronized (sLock) {
            try {
                init();
                Timestamp proc1time = null;
                Timestamp proc2time = null;
                Map whereMap = new HashMap(2);
                whereMap.put("SYS_ATTR_ID", new Integer(proc1.id));
                Object[] res = ph.getTableValues(whereMap, table, new String[] { "UPDATE_TIMESTAMP" });
                // A process with no row counts as last updated at epoch zero. Because after is
                // strict, two processes without rows compare as false.
                proc1time = (res == null ? new Timestamp(0) : (Timestamp) res[0]);

                // Reuses the map; put replaces the previous id under the same key.
                whereMap.put("SYS_ATTR_ID", new Integer(proc2.id));
                res = ph.getTableValues(whereMap, table, new String[] { "UPDATE_TIMESTAMP" });
                proc2time = (res == null ? new Timestamp(0) : (Timestamp) res[0]);

                LoggerMgr.getMainLogger().log(2,
                        (new StringBuffer()).append(proc1.name).append(".LastUpdated=[").append(proc1time).append(
                                "], ").append(proc2.name).append(".LastUpdated=[").append(proc2time).append(
                                "], 1-after-2=[").append(proc1time.after(proc2time)).append("]").toString());
                return proc1time.after(proc2time);
            } catch (PersistencyHelperException e) {
                LoggerMgr.getMainLogger().logErr(1, MsgMgr.dmh5261e().toString(), e);
                return false;
            }
        }
    }

    /**
     * Runs on first use, and again if either handle is still null, so a failed lookup is retried
     * on the next call.
     */
    private static void init() throws PersistencyHelperException {
        if (ph == null || table == null) {
            ph = PersistencyHelperManager.getPersistencyHelper();
            table = ph.getTableByName("DMH_SYSTEM_ATTR");
        }
    }

}
