package com.ibm.assetlocator.crawler;

import com.ibm.dmh.db.TestDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.pp.PostProcessorManager;
import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgrTable;
import com.ibm.dmh.ui.QueryService;
import com.ibm.wsaa.util.ConfigMgr;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scanner's crawl on the shipped home folder, behind the licence check: the test sets up what
 * CommonInitializer does after it (database, asset and link types, tables), then runs the steps
 * of AssetLocatorApplication: site registration, analyzer and crawler managers, the crawl of the
 * scan roots that the web application queued.
 */
public class ScanTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static final File HOME = new File("src/main/home").getAbsoluteFile();

    static SiteResourceDO site;
    static CrawlerManager crawlers;

    @BeforeClass
    public static void initializeAsTheScannerDoes() throws Exception {
        MsgMgrTable.init();
        ConfigMgr.load(new File(HOME, "config").getPath());
        ConfigMgr.set("Common.wsaaHome", HOME.getPath(), false);
        ConfigMgr.set("Common.logDir", tmp.getRoot().getPath(), false);
        System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
        String url = TestDatabase.create("scan");
        ConfigMgr.set("Common.Database.url", url, false);
        ConfigMgr.set("Common.Database.password", "dmhpw", false);
        LoggerMgr.init("DistScanner");
        DbAdmin.initialize(true);
        AssetType.init();
        LinkType.init();
        TablesInitializer.initialize();

        // AssetLocatorApplication.main after CommonInitializer.init: its logger, then init()
        // (site and pattern registration, analyzer and crawler managers), then startApp()'s mapping.
        AssetLocatorApplication app = AssetLocatorApplication.getInstance();
        Field logger = AssetLocatorApplication.class.getDeclaredField("logger");
        logger.setAccessible(true);
        logger.set(null, LoggerMgr.getMainLogger());
        Method init = AssetLocatorApplication.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(app);
        site = app.getSite();
        crawlers = CrawlerManager.getSingleton();
        AnalyzerManager.getSingleton().updateResourceMapping();
    }

    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static void zip(File f, String entry, byte[] data) throws Exception {
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
            z.putNextEntry(new java.util.zip.ZipEntry(entry));
            z.write(data);
        }
    }

    static int count(String sql) {
        return ((Number) DbAdmin.runQuerySingleRow(sql)[0]).intValue();
    }

    static int queue(String name, File tree) throws Exception {
        return queue(name, "FileSystem", Collections.singletonMap("path", tree.getPath()));
    }

    static int queue(String name, String crawler, Map properties) throws Exception {
        return QueryService.addDistScanRoot(name, "dmhadmin", "", ConfigMgr.get("Common.Site_distributed.name"),
            crawler, null, properties, true);
    }

    static int filesOf(int root) {
        return count("select count(*) from ${ts}.DMH_FILE F, ${ts}.DMH_FILE_TO_CONT T, ${ts}.DMH_CONTAINER C"
            + " where F.FILE_ID=T.FILE_ID and T.CONTAINER_ID=C.CONTAINER_ID and C.CRAWL_ROOT_ID=" + root);
    }

    static int genericRow(String name) {
        return count("select ROW_ID from ${ts}.DMH_GENERIC where NAME like '" + name + "%'");
    }

    @Test
    public void queuedRootIsCrawledAndEachFileStoredAsItsAssetType() throws Exception {
        File tree = tmp.newFolder("tree");
        write(tree, "notes.dat", "some data\n");
        write(tree, "sub/more.dat", "more data\n");
        write(tree, "src/A.java", "package p;\npublic class A { int f; void m() { } }\n");
        write(tree, "page.html", "<html><body><a href=\"A.html\">a</a></body></html>\n");
        write(tree, "readme.txt", "plain words\n");
        byte[] cls = Files.readAllBytes(new File("target/classes/com/ibm/assetlocator/BadResourceException.class").toPath());
        Files.write(new File(tree, "BadResourceException.class").toPath(), cls);
        zip(new File(tree, "lib.jar"), "p/BadResourceException.class", cls);
        zip(new File(tree, "app.war"), "WEB-INF/web.xml", "<web-app><display-name>app</display-name></web-app>".getBytes(StandardCharsets.UTF_8));
        write(tree, "view.jsp", "<%@ page import=\"p.A\" %><html><body><%= new p.A() %></body></html>\n");
        write(tree, "PAY.cbl", "       IDENTIFICATION DIVISION.\n       PROGRAM-ID. PAY.\n       PROCEDURE DIVISION.\n           STOP RUN.\n");
        write(tree, "calc.cpp", "#include \"calc.h\"\nint g(int x) { return x; }\n");
        write(tree, "Q.wsdl", "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:q\">"
            + "<portType name=\"QPort\"/><service name=\"QService\"/></definitions>\n");
        int id = queue("tree", tree);
        List roots = crawlers.invokeAllCrawlers();
        assertEquals(1, roots.size());
        assertEquals(0, count("select count(*) from ${ts}.DMH_ANALYSIS_QUEUE where ANALYSIS_TYPE_CD=20 and RELATED_ID_1=" + id));
        assertEquals(1, count("select count(*) from ${ts}.DMH_JAVA where NAME like 'A%'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_HTML where NAME like 'page%'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_TEXT where NAME like 'readme%'"));
        for (String t : new String[] {"BYTECODE_CLASS", "ARCHIVE", "WAR", "JSP", "COBOL", "CPP", "WSDL"})
            assertTrue(t, count("select count(*) from ${ts}.DMH_" + t) > 0);
        assertEquals(2, count("select count(*) from ${ts}.DMH_BYTECODE_CLASS where NAME like 'BadResourceException%'"));
        assertEquals(12, filesOf(id));
        assertEquals(2, count("select count(*) from ${ts}.DMH_GENERIC where NAME like '%ore%' or NAME like 'notes%'"));
        assertEquals(3, count("select STATUS from ${ts}.DMH_CRAWL_ROOT where CRAWL_ROOT_ID=" + id));
    }

    @Test
    public void postProcessingLinksAClassToTheClassItExtends() throws Exception {
        File tree = tmp.newFolder("pp");
        write(tree, "q/Base.java", "package q;\npublic class Base { }\n");
        write(tree, "q/Sub.java", "package q;\npublic class Sub extends Base { }\n");
        queue("pp", tree);
        crawlers.invokeAllCrawlers();
        PostProcessorManager.doScannerNonIncrementalPP();
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_H H, ${ts}.DMH_JAVA P, ${ts}.DMH_JAVA C"
            + " where H.P_TABLE=103 and H.P_ID=P.ASSET_ID and P.NAME like 'Base%' and H.C_ID=C.ASSET_ID and C.NAME like 'Sub%'"));
    }

    @Test
    public void malformedFileIsLoggedAsBadResourceAndTheRestStored() throws Exception {
        File tree = tmp.newFolder("bad");
        write(tree, "broken.xml", "<a><b></a>\n");
        write(tree, "notxml.xml", "no markup here\n");
        write(tree, "good.dat", "fine\n");
        int id = queue("bad", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_ACTIVITY_LOG L, ${ts}.DMH_FILE F"
            + " where L.RELATED_ID_1=F.FILE_ID and F.FILE_NAME like '%notxml.xml'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_XML where NAME='broken'"));
        assertEquals(3, filesOf(id));
    }

    @Test
    public void rescanReanalyzesOnlyTheChangedFile() throws Exception {
        File tree = tmp.newFolder("rescan");
        File changed = write(tree, "changed.dat", "first\n");
        write(tree, "same.dat", "kept\n");
        queue("rescan", tree);
        crawlers.invokeAllCrawlers();
        int changedRow = genericRow("changed");
        int sameRow = genericRow("same");
        Files.write(changed.toPath(), "second, longer\n".getBytes(StandardCharsets.UTF_8));
        queue("rescan", tree);
        crawlers.invokeAllCrawlers();
        assertTrue(genericRow("changed") > changedRow);
        assertEquals(sameRow, genericRow("same"));
    }

    @Test
    public void rootQueuedForDeleteIsRemovedWithItsFiles() throws Exception {
        File tree = tmp.newFolder("gone");
        write(tree, "old.dat", "old\n");
        int id = queue("gone", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, filesOf(id));
        // The web application's "QueueForDelete" action (22).
        QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), new String[] {"" + id}, 22,
            QueryService.TOOL_DIST, "dmhadmin");
        crawlers.invokeAllCrawlers();
        assertEquals(0, count("select count(*) from ${ts}.DMH_CRAWL_ROOT where CRAWL_ROOT_ID=" + id));
        assertEquals(0, filesOf(id));
        assertEquals(0, count("select count(*) from ${ts}.DMH_GENERIC where NAME like 'old%'"));
    }
    @Test
    public void pvcsProjectIsFetchedWithPcliAndScanned() throws Exception {
        File db = tmp.newFolder("pvcsdb");
        write(db, "proj/src/fetched.dat", "from pvcs\n");
        ConfigMgr.set("Scanners.Pvcs_General.workfileBaseLocation", tmp.newFolder("pvcswork").getPath(), false);
        Map properties = new HashMap();
        properties.put("dbLocation", db.getPath());
        properties.put("projectName", "proj");
        int id = queue("pvcsroot", "Pvcs", properties);
        crawlers.invokeAllCrawlers();
        assertEquals(1, filesOf(id));
    }

    @Test
    public void clearCaseViewIsListedWithCleartoolAndScanned() throws Exception {
        File views = tmp.newFolder("views");
        write(views, "view1/vobs/inview.dat", "in the view\n");
        int id = queue("view1", "ClearCase", Collections.singletonMap("viewPath", views.getPath()));
        crawlers.invokeAllCrawlers();
        assertEquals(1, filesOf(id));
    }

    /** The crawlers run their scripts as bin/<name>.sh in the working folder, which a start makes the home folder. */
    static void homeBinInWorkingFolder() throws Exception {
        File bin = new File("bin");
        if (!bin.exists()) {
            Files.createSymbolicLink(bin.toPath(), new File(HOME, "bin").toPath());
            bin.deleteOnExit();
        }
    }

    static void run(File dir, String... command) throws Exception {
        assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }

    static void pump(InputStream in, OutputStream out) {
        try (InputStream i = in; OutputStream o = out) {
            byte[] b = new byte[8192];
            for (int n; (n = i.read(b)) > 0; o.flush())
                o.write(b, 0, n);
        } catch (IOException e) {
        }
    }

    @Test
    public void cvsModuleIsCheckedOutFromAPasswordServerAndScanned() throws Exception {
        File repo = tmp.newFolder("cvsroot");
        File src = tmp.newFolder("cvssrc");
        write(src, "fromcvs.txt", "from cvs\n");
        write(src, "sub/b.dat", "more\n");
        run(src, "cvs", "-d", repo.getPath(), "init");
        run(src, "cvs", "-d", repo.getPath(), "import", "-m", "first", "mod", "vendor", "start");
        // The password server as inetd starts it for a connection: the user anon with any password,
        // run as an unprivileged user (the server refuses root), locks in a folder it may write.
        File locks = tmp.newFolder("cvslocks");
        locks.setWritable(true, false);
        tmp.getRoot().setExecutable(true, false);
        String user = System.getProperty("user.name");
        write(repo, "CVSROOT/passwd", "anon::" + ("root".equals(user) ? "nobody" : user) + "\n");
        Files.write(new File(repo, "CVSROOT/config").toPath(), ("SystemAuth=no\nLockDir=" + locks + "\n").getBytes(),
            StandardOpenOption.APPEND);
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread inetd = new Thread(() -> {
            try (ServerSocket ss = server; Socket s = ss.accept()) {
                Process p = new ProcessBuilder("cvs", "-f", "--allow-root=" + repo, "pserver")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                InputStream request = s.getInputStream();
                new Thread(() -> pump(request, p.getOutputStream())).start();
                pump(p.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
            }
        });
        inetd.setDaemon(true);
        inetd.start();
        homeBinInWorkingFolder();
        ConfigMgr.set("Scanners.CVSS_General.checkoutDirectory", tmp.newFolder("cvswork").getPath(), false);
        Map properties = new HashMap();
        properties.put("serverType", "pserver");
        properties.put("hostname", "localhost");
        properties.put("port", "" + server.getLocalPort());
        properties.put("user", "anon");
        properties.put("pw", "any");
        properties.put("path", repo.getPath());
        properties.put("module", "mod");
        int id = queue("cvsroot", "CVSS", properties);
        crawlers.invokeAllCrawlers();
        assertEquals(2, filesOf(id));
        assertEquals(1, count("select count(*) from ${ts}.DMH_TEXT where NAME like 'fromcvs%'"));
    }

    @Test
    public void applicationServerConfigurationIsExportedWithTheServersToolAndAnalyzed() throws Exception {
        homeBinInWorkingFolder();
        // The roots name the server folder as %wasHome%, the configured server: the stand-in's.
        ConfigMgr.set("Common.AppServer.home", new File("../stubs/was").getCanonicalPath(), false);
        for (String crawler : new String[] {"WAS4AE", "WAS5"}) {
            Map properties = new HashMap();
            properties.put("XMLConfigFilename", new File(tmp.getRoot(), crawler + ".xml").getPath());
            properties.put("wasHome", "%wasHome%");
            properties.put("nameServicePort", "8880");
            properties.put("hostName", "localhost");
            properties.put("nameServiceNode", "localhost");
            properties.put("adminNodeName", "node1");
            properties.put("javaHome", System.getProperty("java.home"));
            properties.put("wsExtDirs", "lib/ext");
            properties.put("dbDriverPath", "lib");
            int id = queue(crawler, crawler, properties);
            crawlers.invokeAllCrawlers();
            assertEquals(crawler, 1, filesOf(id));
        }
        assertEquals(2, count("select count(distinct VERSION) from ${ts}.DMH_W4AECELL where NAME='standinCell'"));
        assertEquals(2, count("select count(*) from ${ts}.DMH_DPL_EAR where NAME='standinApp' and EAR_FILE_NAME like '%standinApp.ear'"));
    }
}
