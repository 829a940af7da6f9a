package com.ibm.dmh.external;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.CrawlerManager;
import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model2.AnnotationType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgrTable;
import com.ibm.dmh.ui.QueryService;
import com.ibm.wsaa.util.ConfigMgr;

import db2derby.Db2Server;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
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

    public static final File HOME = new File("../001_ibm/src/main/home").getAbsoluteFile();
    public static final String CONFIG = new File(HOME, "config").getPath();
    public static final String USER = "dmhadmin", PASSWORD = "dmhadmin";

    public static synchronized void init() throws Exception {
        if (CommonInitializer.isInitialized) return;
        File tmp = Files.createTempDirectory("dmhtest").toFile();
        System.setProperty("derby.stream.error.file", new File(tmp, "derby.log").getPath());
        System.setProperty("derby.connection.requireAuthentication", "true");
        System.setProperty("derby.authentication.provider", "BUILTIN");
        System.setProperty("derby.user." + USER, PASSWORD);
        MsgMgrTable.init();
        ConfigMgr.load(CONFIG);
        ConfigMgr.set("Common.wsaaHome", HOME.getPath(), false);
        ConfigMgr.set("Common.logDir", tmp.getPath(), false);
        String url = "jdbc:db2derby:memory:external";
        Class.forName(ConfigMgr.get("Common.Database.driver"));
        try (Connection c = DriverManager.getConnection(url + ";create=true", USER, PASSWORD)) {
            Db2Server.createSchema(c, new InputStreamReader(
                DbAdmin.class.getResourceAsStream("dmh-schema.sql"), StandardCharsets.UTF_8));
            // the repository's site, as an installed repository has it
            c.createStatement().executeUpdate("insert into DMH.DMH_SITE (SITE_ID, NAME, DESCRIPTION, HTTP_IP_NAME, FFS_IP_NAME, UPDATE_TIMESTAMP)"
                + " values (1, 'LOCAL', 'Local site', 'localhost', 'localhost', current timestamp)");
        }
        ConfigMgr.set("Common.Database.url", url, false);
        LoggerMgr.init("WsaaExternalLogger");
        DbAdmin.initialize(false);
        AssetType.init();
        LinkType.init();
        AnnotationType.init();
        ImpactMngr.init();
        DmhMetaComponentMember.init();
        TablesInitializer.initialize();
        try (Connection c = DriverManager.getConnection(url, USER, PASSWORD)) {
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
     * (once: its logger, init(), startApp()'s mapping), then the crawl of the queued roots.
     */
    public static synchronized void scan(File tree) throws Exception {
        init();
        ConfigMgr.set("Common.wsaaHome", HOME.getPath(), false); // after the direct API's reloads
        if (crawlers == null) {
            AssetLocatorApplication app = AssetLocatorApplication.getInstance();
            Field logger = AssetLocatorApplication.class.getDeclaredField("logger");
            logger.setAccessible(true);
            logger.set(null, LoggerMgr.getMainLogger());
            Method init = AssetLocatorApplication.class.getDeclaredMethod("init");
            init.setAccessible(true);
            init.invoke(app);
            crawlers = CrawlerManager.getSingleton();
            AnalyzerManager.getSingleton().updateResourceMapping();
        }
        QueryService.addDistScanRoot(tree.getName(), USER, "", ConfigMgr.get("Common.Site_distributed.name"),
            "FileSystem", null, Collections.singletonMap("path", tree.getPath()), true);
        crawlers.invokeAllCrawlers();
    }
}
