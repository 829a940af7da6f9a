/*
 * Loads the shipped home folder with no database, then queues works as the pages do and watches
 * their status through the shipped WorkProcessor.cfg and WorkRules.cfg. Works change status in the
 * background, so waitForStatus polls a work instead of asserting at once. HeldWork blocks in run()
 * until its latch is counted down, which lets a test keep a serial queue busy while it adds more
 * work.
 */
package com.ibm.dmh.qp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.dmh.db.TestDatabase;
import com.ibm.dmh.qp.work.LongRunningTask;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

/** The work processor on the shipped WorkProcessor.cfg and WorkRules.cfg, as the pages queue work. */
public class WorkProcessorTest {

    @BeforeClass
    public static void loadTheHomeFolder() throws Exception {
        // Logs go to the module's target folder; the null database and false tables skip DbAdmin
        // and the type tables.
        TestDatabase.initializeBehindTheCheck(new File("target").getAbsoluteFile(), "WsaaWar", null, null, false, false);
        // As in an application server: the work managers are first looked up in JNDI.
        ConfigMgr.set("WorkProcessor.useAsynchBeansIfPresent", "true", false);
        // A failure while the processor read its configuration would be held here.
        assertNull(WorkProcessor.initException);
    }

    /** Runs until released. */
    static class HeldWork extends AbstractWork {
        /**
         * Transient keeps the latch out of the work's serialized form; only the test counts it
         * down, once.
         */
        final transient CountDownLatch release = new CountDownLatch(1);

        public void run() {
            try {
                release.await();
            } catch (InterruptedException e) {
                addException(e);
            }
        }
    }

    static void waitForStatus(AbstractWork w, int status) throws InterruptedException {
        // Up to 200 checks 50 ms apart, about ten seconds, then the assertion reports the last
        // status seen.
        for (int i = 0; i < 200 && w.getStatus() != status; i++) {
            Thread.sleep(50);
        }
        assertEquals(status, w.getStatus());
    }

    /** Outside the application server no asynchronous-beans WorkManager is bound, so the backup pool serves. */
    @Test
    public void fallsBackToBackupWorkManager() {
        assertTrue(WorkProcessor.workManagers.get("Serial") instanceof BackupWorkManager);
    }

    @Test
    public void everyWorkNameTheCodeQueuesHasRules() {
        for (String name : new String[] {"ImpactAnalysis", "ApplicationAnalysis", "DistRuntimePP", "E2ePP",
                "ValidateCq", "ConcurrentTest", "SerialTest"}) {
            assertNotNull(name, WorkRules.getWorkRules(name));
        }
    }

    @Test
    public void concurrentTestWorkRunsToCompletion() throws Exception {
        AbstractWork w = new LongRunningTask("Concurrent test message 1", 2, 0);
        WorkProcessor.addWork("ConcurrentTest", w, "dmhadmin", "dmhadmin");
        waitForStatus(w, WorkStatus.COMPLETED);
    }

    @Test
    public void serialQueueRejectsASecondWorkOfTheSameNameUntilTheFirstIsCanceled() throws Exception {
        HeldWork first = new HeldWork();
        WorkProcessor.addWork("E2ePP", first, "dmhadmin", "dmhadmin");
        waitForStatus(first, WorkStatus.STARTED);
        AbstractWork second = new LongRunningTask("Serial test message 2", 1, 0);
        WorkProcessor.addWork("E2ePP", second, "dmhadmin", "dmhadmin");
        assertEquals(WorkStatus.REJECTED, second.getStatus());

        // Canceling the running first work frees the serial queue, so the third is accepted; the
        // first is released only afterwards, letting its blocked thread end.
        assertTrue(WorkProcessor.cancelWork(first));
        AbstractWork third = new LongRunningTask("Serial test message 3", 1, 0);
        WorkProcessor.addWork("E2ePP", third, "dmhadmin", "dmhadmin");
        first.release.countDown();
        waitForStatus(third, WorkStatus.COMPLETED);
    }
}
