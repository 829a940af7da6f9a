/*
 * Tests ConfigMgr, which loads from a list of directories and keeps static state. That state is
 * read through keys of the form File.key or File.Section.key, where File is a .cfg file name
 * without its extension. Before each test, load writes fresh files into a temporary folder and
 * loads them. reload reads the files again, and save writes values given to set back into the
 * files.
 */
package com.ibm.wsaa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigMgrTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so that a test can rewrite this file and then reload it.
     */
    private File common;

    private static void write(File f, String... lines) throws Exception {
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    @Before
    public void load() throws Exception {
        File first = tmp.newFolder("config");
        File second = tmp.newFolder("home");
        common = new File(first, "Common.cfg");
        // The password is stored through PasswordUtil.encode. get returns it decoded, and
        // isEncoded reports that it was encoded.
        write(common, "# settings", "wsaaHome=/opt/wsaa", "[Database]", "schema = DMH",
            "password=" + PasswordUtil.encode("s3cret"), "[WorkRules]", "deleteAfter=1d 12h");
        write(new File(second, "Common.cfg"), "wsaaHome=/elsewhere");
        write(new File(second, "Urls.cfg"), "DistServlet=/wsaa/dist");
        // Both directories hold a Common.cfg. Only the wsaaHome of the first one is read back,
        // while Urls.cfg is found only in the second.
        ConfigMgr.load(first + File.pathSeparator + second + File.pathSeparator);
    }

    @Test
    public void looksUpKeysOfFilesAndSections() {
        assertEquals("/opt/wsaa", ConfigMgr.get("Common.wsaaHome"));   // the earlier directory wins
        assertEquals("DMH", ConfigMgr.get("Common.Database.schema"));
        assertEquals("/wsaa/dist", ConfigMgr.get("Urls.DistServlet"));
        assertEquals("s3cret", ConfigMgr.get("Common.Database.password"));
        assertTrue(ConfigMgr.isEncoded("Common.Database.password"));
        // 1d 12h is read as 36 hours, 24 plus 12, each of 3600000 milliseconds.
        assertEquals(36 * 3600000L, ConfigMgr.getTime("Common.WorkRules.deleteAfter"));
        assertEquals("DMH", ConfigMgr.getSection("Common.Database").get("schema"));
        // No line of these files is reported as an error, so loadErrorsException is null.
        assertNull(ConfigMgr.loadErrorsException);
    }

    @Test
    public void missingKeyThrowsUnlessDefaulted() {
        assertEquals("x", ConfigMgr.get("Common.Database.none", "x"));
        assertTrue(ConfigMgr.getBoolean("Urls.none", true));
        // Without a default, both a missing key in an existing section and a key of a file that
        // was never loaded throw ConfigRuntimeException.
        for (String key : new String[] {"Common.Database.none", "Nofile.key"}) {
            try {
                ConfigMgr.get(key);
                fail(key);
            } catch (ConfigRuntimeException expected) {
            }
        }
    }

    @Test
    public void reloadsAChangedFile() throws Exception {
        // bad line has no equals sign. reload still reads the rest of the file and names that line
        // in loadErrorsException.
        write(common, "[Database]", "schema=NEW", "bad line");
        ConfigMgr.reload();
        assertEquals("NEW", ConfigMgr.get("Common.Database.schema"));
        assertTrue(ConfigMgr.loadErrorsException.getMessage().contains("bad line"));
    }

    @Test
    public void setAndSaveWriteBack() throws Exception {
        ConfigMgr.set("Common.Database.schema", "OTHER", false);
        ConfigMgr.set("Common.Debug.logLevel", "3", false);
        // The third argument true stores the value encoded, as isEncoded confirms after reload.
        ConfigMgr.set("Common.Database.user", "u", true);
        ConfigMgr.save();
        ConfigMgr.reload();
        assertEquals("OTHER", ConfigMgr.get("Common.Database.schema"));
        assertEquals(3, ConfigMgr.getInt("Common.Debug.logLevel"));
        assertEquals("u", ConfigMgr.get("Common.Database.user"));
        assertTrue(ConfigMgr.isEncoded("Common.Database.user"));
        // save keeps keys and comment lines that set did not touch, such as deleteAfter and the
        // first comment.
        assertEquals("1d 12h", ConfigMgr.get("Common.WorkRules.deleteAfter"));
        assertEquals("# settings", Files.readAllLines(common.toPath()).get(0));
        // logLevel was set in the Debug section, and the map of Common.cfg has no plain logLevel
        // key.
        assertFalse(ConfigMgr.getConfigMap("Common.cfg").containsKey("logLevel"));
    }
}
