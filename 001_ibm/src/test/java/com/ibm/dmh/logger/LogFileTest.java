/*
 * Checks that LogFile, once a write takes the file past maxLogSize, cuts it down to resizeLogSize
 * characters, with wrapping, appending and automatic flushing on and the log kept in a temporary
 * folder.
 */
package com.ibm.dmh.logger;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aResizedLogKeepsResizeLogSizeCharacters() throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("keepPrevLogNum", "1");
        settings.put("maxLogSize", "200");
        settings.put("resizeLogSize", "100");
        settings.put("doWrap", "true");
        settings.put("appendToFile", "true");
        settings.put("autoFlush", "true");
        settings.put("logDir", tmp.getRoot().getPath());
        LogFile log = new LogFile("app.log", settings);
        // The "Logging started" header and three lines stay within 200; the fourth line passes it.
        for (int i = 0; i < 4; i++) {
            log.print("A line of the log, fifty characters long, padded.\n");
        }
        log.destroy();
        // The log is destroyed before the length is read; every line is ASCII, so 100 characters
        // are 100 bytes.
        assertEquals(100, new File(tmp.getRoot(), "app.log").length());
    }
}
