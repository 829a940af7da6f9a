package com.ibm.dmh.external;

import com.ibm.assetlocator.crawler.CrawlerManager;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.TestDatabase;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model2.AnnotationType;
import com.ibm.dmh.ui.QueryService;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

/**
 * What CommonInitializer.init does after the licence check, on the shipped home folder
 * (001_ibm/src/main/home) with the database at an embedded Derby database made from the shipped
 * schema and its one site. The shipped user and password are kept, so that a reload of the shipped configuration
 * (as the direct API does) still reaches this database; its URL is read once, by DbAdmin.
 */
public class ExternalTestSetup {

    public static final File HOME = TestDatabase.HOME;
    public static final String CONFIG = new File(HOME, "config").getPath();
    public static final String USER = "dmhadmin", PASSWORD = "dmhadmin";

    public static synchronized void init() throws Exception {
        if (CommonInitializer.isInitialized) return;
        TestDatabase.initializeBehindTheCheck(Files.createTempDirectory("dmhtest").toFile(), "WsaaExternalLogger",
            "external", PASSWORD, false, true);
        AnnotationType.init();
        ImpactMngr.init();
        DmhMetaComponentMember.init();
        try (Connection c = DriverManager.getConnection(ConfigMgr.get("Common.Database.url"), USER, PASSWORD)) {
            // the repository's site, as an installed repository has it
            c.createStatement().executeUpdate("insert into DMH.DMH_SITE (SITE_ID, NAME, DESCRIPTION, HTTP_IP_NAME, FFS_IP_NAME, UPDATE_TIMESTAMP)"
                + " values (1, 'LOCAL', 'Local site', 'localhost', 'localhost', current timestamp)");
            // an analyzed program (member, library) with a data element, and the instance counts of
            // the program, data element, site and project types, as the analysis keeps them
            c.createStatement().executeUpdate("update DMH.DMH_CMPNT_TYPE set INSTANCES = 1 where CMPNT_TYPE_ID in (1, 2, 25, 28)");
            c.createStatement().executeUpdate("insert into DMH.DMH_SYMBOL (SYMBOL_ID, SYMBOL_TEXT) values (1, 'CUST-NAME')");
            c.createStatement().executeUpdate("insert into DMH.DMH_DATA_ELMT_ALAS (ALIAS_ID, ROOT_ALIAS_ID, PARENT_ALIAS_ID, COMP_UNIT_ID, MEMBER_ID, SYMBOL_ID, LEVEL, DATA_TYPE_CD)"
                + " values (1, 1, 0, 1, 1, 1, 1, 'X')");
            c.createStatement().executeUpdate("insert into DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) values (1, 'PROG1', 1)");
            c.createStatement().executeUpdate("insert into DMH.DMH_FILE (FILE_ID, FILE_NAME, ANALYSIS_STATUS_CD, LANGUAGE_CD, UPDATE_TIMESTAMP)"
                + " values (1, 'PROG1', 'C', 'COB', current timestamp)");
            c.createStatement().executeUpdate("insert into DMH.DMH_FILE_TO_CONT (FILE_ID, CONTAINER_ID) values (1, 1)");
            c.createStatement().executeUpdate("insert into DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, SITE_ID) values (1, 'APP.COBOL', 1)");
        }
        CommonInitializer.wsaaConfig = CONFIG;
        CommonInitializer.isInitialized = true;
    }

    static CrawlerManager crawlers;

    /**
     * The scanner's crawl of a folder, as 001_ibm's ScanTest runs it: a scan root queued as the web
     * application queues it, then the steps of AssetLocatorApplication after the licence check
     * (once), then the crawl of the queued roots.
     */
    public static synchronized void scan(File tree) throws Exception {
        init();
        ConfigMgr.set("Common.wsaaHome", HOME.getPath(), false); // after the direct API's reloads
        if (crawlers == null)
            crawlers = TestDatabase.startScanner();
        QueryService.addDistScanRoot(tree.getName(), USER, "", ConfigMgr.get("Common.Site_distributed.name"),
            "FileSystem", null, Collections.singletonMap("path", tree.getPath()), true);
        crawlers.invokeAllCrawlers();
    }
}
