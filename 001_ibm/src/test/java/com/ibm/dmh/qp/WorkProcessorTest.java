package com.ibm.dmh.qp;

import static org.junit.Assert.assertTrue;

import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Outside the application server no asynchronous-beans WorkManager is bound, so the backup pool serves. */
    @Test
    public void fallsBackToBackupWorkManager() throws Exception {
        File dir = tmp.newFolder("config");
        Files.write(new File(dir, "WorkProcessor.cfg").toPath(), Arrays.asList(
            "useAsynchBeansIfPresent=true", "workManagers=scan",
            "shutdownPersistFile=" + new File(dir, "work.ser").getPath().replace('\\', '/'),
            "[AsynchBeanWorkManagerJNDIs]", "scan=wm/scan",
            "[Backup_scan]", "threadPoolSize=1", "queueSize=5", "threadPriority=5"));
        ConfigMgr.load(dir.getPath());
        assertTrue(WorkProcessor.workManagers.get("scan") instanceof BackupWorkManager);
    }
}
