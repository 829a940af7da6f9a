/*
 * Runs admin tools against a database set up once under a temporary folder, and checks the rows
 * they leave or the text they print. printed captures System.out around one tool run, and
 * registerSiteAndPatterns puts a site and its patterns in place for the tests that count, time or
 * delete rows. The database lives for the whole class, so rows one test writes remain for the
 * next.
 */
package com.ibm.assetlocator;

import static com.ibm.dmh.db.TestDatabase.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.assetlocator.analyzer.was.XMLConfigAnalyzerConfiguration;
import com.ibm.assetlocator.crawler.CrawlerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.util.CountTableRows;
import com.ibm.assetlocator.util.DeleteDistributedTablesRows;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.TestDatabase;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.SqlTimerUtil;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin tools with a main, each from the point after CommonInitializer's licence check (the
 * start-up after it is set up here as the scanner's tests do), on a database of their own.
 */
public class AdminToolsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startBehindTheLicenceCheck() throws Exception {
        TestDatabase.initializeBehindTheCheck(tmp.getRoot(), "Console", "admin", "dmhpw", true, true);
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so lambdas that call main methods or
     * throwing constructors can be passed to printed.
     */
    interface Tool {
        void run() throws Exception;
    }

    /**
     * Swaps System.out for an in-memory stream during the run and returns what was printed,
     * decoded with the platform charset; the finally restores the old stream even when the tool
     * throws, so later output is not captured.
     */
    static String printed(Tool tool) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            tool.run();
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }

    /** PatternRegistration.main after the check. */
    static SiteResourceDO registerSiteAndPatterns() throws Exception {
        SiteResourceDO site = new SiteRegistration().getSite();
        new PatternRegistration(site).startRegistration();
        DbAdmin.doCommit();
        return site;
    }

    @Test
    public void patternRegistrationRegistersEachPatternFileOfTheHomeOnce() throws Exception {
        // Emptying the table first makes the count below depend only on the two registrations, so
        // a second run that added a duplicate row would fail.
        DbAdmin.runUpdate("delete from ${ts}.DMH_JP_PATTERN");
        registerSiteAndPatterns();
        SiteResourceDO site = registerSiteAndPatterns();
        assertEquals(1, count("select count(*) from ${ts}.DMH_JP_PATTERN where NAME='JDBCPatternsConfig'"
            + " and LABEL='JDBC' and SITE_ID=" + site.getId()));
    }

    @Test
    public void countTableRowsPrintsTheRowsOfEveryTable() throws Exception {
        registerSiteAndPatterns();
        // The lambda only constructs the tool, so the counting and printing happen in its
        // constructor.
        String text = printed(() -> new CountTableRows());
        // The expected line is the table name, two tabs, the count read directly from DMH_SITE and
        // a newline; the whole output doubles as the failure message.
        assertTrue(text, text.contains("Getting table: DMH_SITE\t\t" + count("select count(*) from ${ts}.DMH_SITE") + "\n"));
        assertTrue(text.contains("Total Count: "));
        assertFalse(text, text.contains("failed"));
    }

    @Test
    public void deleteDistributedTablesRowsRemovesWhatTheScannerWrote() throws Exception {
        // The scanner's start after the check (AssetLocatorApplication.init: site, patterns, analyzers, crawlers).
        TestDatabase.startScanner();
        // One folder holding one text file, registered as a file-system scan root of the
        // configured distributed site, so the crawl should yield exactly one DMH_TEXT row.
        File tree = tmp.newFolder("tree");
        Files.write(new File(tree, "notes.txt").toPath(), "some words\n".getBytes());
        QueryService.addDistScanRoot("tree", "dmhadmin", "", ConfigMgr.get("Common.Site_distributed.name"),
            "FileSystem", null, Collections.singletonMap("path", tree.getPath()), true);
        CrawlerManager.getSingleton().invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_TEXT"));
        // setAccessible lets the test call the no-argument constructor even if it is not public;
        // creating the instance performs the deletion.
        Constructor tool = DeleteDistributedTablesRows.class.getDeclaredConstructor();
        tool.setAccessible(true);
        tool.newInstance();
        for (String table : new String[] {"DMH_TEXT", "DMH_ASSETS", "DMH_CRAWL_ROOT", "DMH_FILE", "DMH_CONTAINER",
                "DMH_RESOURCE_MNGR", "DMH_JP_PATTERN", "DMH_SITE"})
            assertEquals(table, 0, count("select count(*) from ${ts}." + table));
    }

    @Test
    public void sqlTimerCountsTheRowsAndTimesTheQuery() throws Exception {
        registerSiteAndPatterns();
        String text = printed(() -> SqlTimerUtil.timeQuery("select SITE_ID from DMH.DMH_SITE optimize for 15 rows"));
        assertTrue(text, text.contains("Row count = 1\n"));
        // split yields one more piece than there are separators, so five "time = " lines give six
        // pieces, and 6 - 1 = 5.
        assertEquals(5, text.split("time = ").length - 1);
    }

    @Test
    public void analyzerConfigurationGeneratorPrintsTheSectionsOfTheCellAnalyzers() throws Exception {
        String text = printed(() -> XMLConfigAnalyzerConfiguration.main(new String[] {
            "com.ibm.assetlocator.analyzer.was.was5.WAS5CellAnalyzer", "data/AnalyzerConfigurationWAS5.xml"}));
        assertTrue(text, text.contains("[WAS5Cell]\n"));
        // Each xpath line must be followed at once by its field count.
        assertTrue(text.contains("xpath = //Application\nnumOfFields = 4\n"));
        assertTrue(text.contains("xpath = //WebModule\nnumOfFields = 4\n"));
        assertTrue(text.contains("[DeployedEAR_Field2]\nName = EAR_FILE_NAME\n"));
        assertTrue(text.contains("i18n.DeployedEAR.EAR_FILE_NAME=Ear file name\n"));
    }
}
