/*
 * Drives the scanner end to end against a test database. A class-level setup initializes the
 * database and starts the crawler manager once. Each test then writes files or archives into the
 * shared temporary folder, queues them as a distributed scan root and runs every crawler. Results
 * are checked as rows, links and per-root file counts in SQL. Some tests also run post-processors,
 * query the Java views through a fake servlet request, or start local cvs and HTTP servers. One
 * database and one crawler manager serve all tests, so names and query filters are chosen to pick
 * out each test's own rows.
 */
package com.ibm.assetlocator.crawler;

import com.ibm.dmh.db.TestDatabase;
import static com.ibm.dmh.db.TestDatabase.archive;
import static com.ibm.dmh.db.TestDatabase.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.assetlocator.AssetLocatorApplication;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.pp.PostProcessorManager;
import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.views.ViewsManager;
import com.ibm.assetlocator.tablemanagers.ServletMappingManager;
import com.ibm.assetlocator.tables.crawler.RuntimeEnvironmentTable;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.ui.QueryService;
import com.ibm.wsaa.util.ConfigMgr;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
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

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

    /**
     * A class rule, so the folder and every tree and archive created in it last across all tests
     * and the single setup.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started once in the setup and shared by every test. Each test queues its roots before
     * calling invokeAllCrawlers on it.
     */
    static CrawlerManager crawlers;

    @BeforeClass
    public static void initializeAsTheScannerDoes() throws Exception {
        // Runs once before any test. The password given here is the one the end-of-scan test later
        // expects inside the servlet signal's Basic authorization header.
        TestDatabase.initializeBehindTheCheck(tmp.getRoot(), "DistScanner", "scan", "dmhpw", true, true);
        crawlers = TestDatabase.startScanner();
    }

    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Queues a tree as a FileSystem root whose only property is the tree's path.
     */
    static int queue(String name, File tree) throws Exception {
        return queue(name, "FileSystem", Collections.singletonMap("path", tree.getPath()));
    }

    static int queue(String name, String crawler, Map properties) throws Exception {
        // Adds the root as user dmhadmin under the configured distributed site name and returns
        // its id. The tests use that id as CRAWL_ROOT_ID in their queries.
        return QueryService.addDistScanRoot(name, "dmhadmin", "", ConfigMgr.get("Common.Site_distributed.name"),
            crawler, null, properties, true);
    }

    static int filesOf(int root) {
        // Counts a root's stored files by joining each file through its container membership to
        // the container's CRAWL_ROOT_ID.
        return count("select count(*) from ${ts}.DMH_FILE F, ${ts}.DMH_FILE_TO_CONT T, ${ts}.DMH_CONTAINER C"
            + " where F.FILE_ID=T.FILE_ID and T.CONTAINER_ID=C.CONTAINER_ID and C.CRAWL_ROOT_ID=" + root);
    }

    static int genericRow(String name) {
        // Reads the ROW_ID value of the DMH_GENERIC row whose name starts with the prefix, not a
        // tally. The rescan test compares these ids before and after a second crawl.
        return count("select ROW_ID from ${ts}.DMH_GENERIC where NAME like '" + name + "%'");
    }

    @Test
    public void queuedRootIsCrawledAndEachFileStoredAsItsAssetType() throws Exception {
        // Twelve files go into the tree: one for each analyzer checked below, plus plain data
        // files at the top and in a subfolder.
        File tree = tmp.newFolder("tree");
        write(tree, "notes.dat", "some data\n");
        write(tree, "sub/more.dat", "more data\n");
        write(tree, "src/A.java", "package p;\npublic class A { int f; void m() { } }\n");
        write(tree, "page.html", "<html><body><a href=\"A.html\">a</a></body></html>\n");
        write(tree, "readme.txt", "plain words\n");
        // The compiled BadResourceException from the build output serves as real bytecode. It is
        // stored once loose and once inside lib.jar, which is why two BYTECODE_CLASS rows are
        // expected.
        byte[] cls = Files.readAllBytes(new File("target/classes/com/ibm/assetlocator/BadResourceException.class").toPath());
        Files.write(new File(tree, "BadResourceException.class").toPath(), cls);
        // ISO-8859-1 maps each byte to exactly one char, so every byte value of the class file is
        // kept in the String handed to archive.
        archive(new File(tree, "lib.jar"), "p/BadResourceException.class", new String(cls, StandardCharsets.ISO_8859_1));
        archive(new File(tree, "app.war"), "WEB-INF/web.xml", "<web-app><display-name>app</display-name></web-app>");
        write(tree, "view.jsp", "<%@ page import=\"p.A\" %><html><body><%= new p.A() %></body></html>\n");
        // The COBOL source follows the fixed layout, its statements starting after seven leading
        // spaces.
        write(tree, "PAY.cbl", "       IDENTIFICATION DIVISION.\n       PROGRAM-ID. PAY.\n       PROCEDURE DIVISION.\n           STOP RUN.\n");
        write(tree, "calc.cpp", "#include \"calc.h\"\nint g(int x) { return x; }\n");
        // The WSDL holds only an empty port type and an empty service, with no types, messages or
        // bindings.
        write(tree, "Q.wsdl", "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:q\">"
            + "<portType name=\"QPort\"/><service name=\"QService\"/></definitions>\n");
        // Only this root is queued, so the crawl is expected to return exactly one crawled root.
        int id = queue("tree", tree);
        List roots = crawlers.invokeAllCrawlers();
        assertEquals(1, roots.size());
        // After the crawl, no analysis queue entry of type 20 may remain for this root.
        assertEquals(0, count("select count(*) from ${ts}.DMH_ANALYSIS_QUEUE where ANALYSIS_TYPE_CD=20 and RELATED_ID_1=" + id));
        assertEquals(1, count("select count(*) from ${ts}.DMH_JAVA where NAME like 'A%'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_HTML where NAME like 'page%'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_TEXT where NAME like 'readme%'"));
        // Each table named DMH_ plus the type must hold at least one row. The check is only
        // greater than zero because other tests store rows in the same tables.
        for (String t : new String[] {"BYTECODE_CLASS", "ARCHIVE", "WAR", "JSP", "COBOL", "CPP", "WSDL"})
            assertTrue(t, count("select count(*) from ${ts}.DMH_" + t) > 0);
        // Two rows: the loose class file and the copy inside lib.jar.
        assertEquals(2, count("select count(*) from ${ts}.DMH_BYTECODE_CLASS where NAME like 'BadResourceException%'"));
        // 12 equals the number of files written to the tree, so the entries inside lib.jar and
        // app.war add no file rows for this root.
        assertEquals(12, filesOf(id));
        // notes% matches notes.dat and %ore% matches more.dat, so exactly these two plain data
        // files must be in DMH_GENERIC.
        assertEquals(2, count("select count(*) from ${ts}.DMH_GENERIC where NAME like '%ore%' or NAME like 'notes%'"));
        // The root's STATUS is read as a value and must be 3 after its crawl.
        assertEquals(3, count("select STATUS from ${ts}.DMH_CRAWL_ROOT where CRAWL_ROOT_ID=" + id));
    }

    @Test
    public void postProcessingLinksAClassToTheClassItExtends() throws Exception {
        File tree = tmp.newFolder("pp");
        write(tree, "q/Base.java", "package q;\npublic class Base { }\n");
        write(tree, "q/Sub.java", "package q;\npublic class Sub extends Base { }\n");
        queue("pp", tree);
        crawlers.invokeAllCrawlers();
        // The extends link is looked for only after doScannerNonIncrementalPP has run over the
        // crawled data.
        PostProcessorManager.doScannerNonIncrementalPP();
        // The hierarchy link's parent id must be Base's asset and its child id Sub's, with P_TABLE
        // equal to 103.
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_H H, ${ts}.DMH_JAVA P, ${ts}.DMH_JAVA C"
            + " where H.P_TABLE=103 and H.P_ID=P.ASSET_ID and P.NAME like 'Base%' and H.C_ID=C.ASSET_ID and C.NAME like 'Sub%'"));
    }

    /** Runs a query of the Java views of a scanned root as the query servlet's client sends it. */
    static ViewResponse viewQuery(int root, Map params) throws Exception {
        // The request proxy answers only two methods. getParameterValues returns a one-element
        // array, and getParameter reads the params map. Every other method returns null, so a
        // parameter absent from the map comes back as {null} from getParameterValues and as null
        // from getParameter.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(ScanTest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getParameterValues")
                ? new String[] {(String) params.get(args[0])} : method.getName().equals("getParameter") ? params.get(args[0]) : null);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Everything the view manager writes to the response is collected in memory. isReady
        // always answers true, and a write listener is ignored.
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(javax.servlet.WriteListener listener) { }
        };
        // Only getOutputStream is served. Calls that set status, headers or content type return
        // null and have no effect.
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(ScanTest.class.getClassLoader(),
            new Class[] {HttpServletResponse.class}, (proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);
        new ViewsManager(CrawlRootResourceDO.getSingleInstance(root), false).doQuery(req, res);
        // The body is read back with ObjectInputStream and cast to ViewResponse, so the test fails
        // if the manager wrote anything other than one serialized ViewResponse.
        return (ViewResponse) new ObjectInputStream(new ByteArrayInputStream(body.toByteArray())).readObject();
    }

    @Test
    public void javaViewsAnswerAPackageQueryOnTheJavaAnalyzer() throws Exception {
        File tree = tmp.newFolder("javaViews");
        write(tree, "vw/Top.java", "package vw;\npublic class Top { }\n");
        int root = queue("javaViews", tree);
        crawlers.invokeAllCrawlers();
        // The parameters ask the Java analyzer for the package view of vw with graph version 1.
        Map params = new HashMap();
        params.put("ANALYZER", "Java");
        params.put("VIEW_TYPE", "PACKAGE");
        params.put("GRAPH_VERSION", "1");
        params.put("PACKAGE", "vw");
        ViewResponse response = viewQuery(root, params);
        // The response's toString is the assertion message, so a failed status shows what the view
        // reported.
        assertEquals(response.toString(), ViewResponse.SUCCESS, response.getStatus());
    }

    @Test
    public void javaViewsAnswerAHierarchyQueryWithTheSuperclass() throws Exception {
        File tree = tmp.newFolder("javaHierarchy");
        write(tree, "h/Top.java", "package h;\npublic class Top { }\n");
        write(tree, "h/Below.java", "package h;\npublic class Below extends Top { }\n");
        int root = queue("javaHierarchy", tree);
        crawlers.invokeAllCrawlers();
        // Asset ids are read as values through count. Top is narrowed by PACKAGE='h' because the
        // package view test also stores a class named Top, in vw.
        int below = count("select ASSET_ID from ${ts}.DMH_JAVA where NAME like 'Below%'");
        int top = count("select ASSET_ID from ${ts}.DMH_JAVA where NAME like 'Top%' and PACKAGE='h'");
        Map params = new HashMap();
        params.put("ANALYZER", "Java");
        params.put("VIEW_TYPE", "RELATION");
        params.put("GRAPH_VERSION", "1");
        // The hierarchy relation is requested for Below's node, upward only. Top's asset id must
        // appear among the result keys as a Long.
        params.put("NODE_ID", String.valueOf(below));
        params.put("RELATION_TYPE", "HIERARCHY");
        params.put("HIERARCHY_UP", "1");
        ViewResponse response = viewQuery(root, params);
        assertEquals(response.toString(), ViewResponse.SUCCESS, response.getStatus());
        assertTrue(response.toString(), response.getResults().containsKey(Long.valueOf(top)));
    }

    @Test
    public void malformedFileIsLoggedAsBadResourceAndTheRestStored() throws Exception {
        File tree = tmp.newFolder("bad");
        // broken.xml has mismatched tags, notxml.xml has no markup at all, and good.dat is plain
        // data. The assertions expect only the markup-free file to be logged, while broken.xml
        // still gets an XML row.
        write(tree, "broken.xml", "<a><b></a>\n");
        write(tree, "notxml.xml", "no markup here\n");
        write(tree, "good.dat", "fine\n");
        int id = queue("bad", tree);
        crawlers.invokeAllCrawlers();
        // The activity log entry is tied to the file through RELATED_ID_1, and exactly one must
        // point at notxml.xml.
        assertEquals(1, count("select count(*) from ${ts}.DMH_ACTIVITY_LOG L, ${ts}.DMH_FILE F"
            + " where L.RELATED_ID_1=F.FILE_ID and F.FILE_NAME like '%notxml.xml'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_XML where NAME='broken'"));
        // All three files are still stored for the root despite the logged failure.
        assertEquals(3, filesOf(id));
    }

    @Test
    public void xmlTextCommentsAndAttributeValuesAreInTheFreeText() throws Exception {
        File tree = tmp.newFolder("xmltext");
        // The comment, the attribute value and the element text each carry a distinct word, so the
        // three LIKE clauses show that each part reached FREE_TEXT.
        write(tree, "xmltext.xml", "<!-- release notes --><config name=\"alphaname\">gammatext</config>\n");
        queue("xmltext", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_XML where NAME='xmltext' and FREE_TEXT like '%release notes%'"
            + " and FREE_TEXT like '%alphaname%' and FREE_TEXT like '%gammatext%'"));
    }

    @Test
    public void nestedArchiveLeavesNoTempCopyBehind() throws Exception {
        File tree = tmp.newFolder("nested");
        // The inner jar is named after the temporary root folder, a name unique to this run, so
        // the later listing of java.io.tmpdir can only match copies made from this archive.
        String name = tmp.getRoot().getName() + ".jar";
        File inner = archive(new File(tmp.getRoot(), name), "n/nestednotes.txt", "inner words\n");
        // The inner jar is packed into outer.zip under lib/, making it an archive inside an
        // archive.
        archive(new File(tree, "outer.zip"), "lib/" + name, read(inner));
        queue("nested", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_TEXT where NAME like 'nestednotes%'"));
        // A leftover copy would be a file in the system temp folder whose name starts with tmp and
        // ends with the inner jar's name. None may remain after the crawl.
        File[] left = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith("tmp") && n.endsWith(name));
        assertEquals(0, left.length);
    }

    @Test
    public void rescanReanalyzesOnlyTheChangedFile() throws Exception {
        File tree = tmp.newFolder("rescan");
        // Both files exist before the first crawl. Only changed.dat is rewritten, with different
        // and longer content, before the second crawl.
        File changed = write(tree, "changed.dat", "first\n");
        write(tree, "same.dat", "kept\n");
        queue("rescan", tree);
        crawlers.invokeAllCrawlers();
        int changedRow = genericRow("changed");
        int sameRow = genericRow("same");
        Files.write(changed.toPath(), "second, longer\n".getBytes(StandardCharsets.UTF_8));
        queue("rescan", tree);
        crawlers.invokeAllCrawlers();
        // A higher ROW_ID shows the changed file's row was written anew, while the unchanged file
        // must keep the id it had.
        assertTrue(genericRow("changed") > changedRow);
        assertEquals(sameRow, genericRow("same"));
    }

    @Test
    public void rescanOfAChangedFileLeavesTheLinkOfAWarToABeanOnce() throws Exception {
        // The war's and the bean's rows name their archive's folder, not a file, as their physical resource.
        File tree = tmp.newFolder("relink");
        // The jar and the war are built in the temporary root, outside the tree, and reach the
        // tree only packed inside relink.ear.
        File jar = archive(new File(tmp.getRoot(), "relink.jar"), "META-INF/ejb-jar.xml", "<ejb-jar><display-name>Relink</display-name><enterprise-beans>"
            + "<session><ejb-name>Rcart</ejb-name><home>a.RcartHome</home><remote>a.Rcart</remote><ejb-class>a.RcartBean</ejb-class>"
            + "<session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>");
        // The war's ejb-ref names the bean Rcart through ejb-link, which is the reference behind
        // the link counted at the end.
        File war = archive(new File(tmp.getRoot(), "relink.war"), "WEB-INF/web.xml", "<web-app><display-name>Relink</display-name><ejb-ref>"
            + "<ejb-ref-name>ejb/Rcart</ejb-ref-name><ejb-ref-type>Session</ejb-ref-type><home>a.RcartHome</home><remote>a.Rcart</remote>"
            + "<ejb-link>Rcart</ejb-link></ejb-ref></web-app>");
        archive(new File(tree, "relink.ear"), "META-INF/application.xml", "<application><display-name>Relink</display-name>"
            + "<module><web><web-uri>relink.war</web-uri><context-root>relink</context-root></web></module><module><ejb>relink.jar</ejb></module>"
            + "</application>", "relink.war", read(war), "relink.jar", read(jar));
        // The tree is crawled twice with different changed.dat content while the ear stays the
        // same. After the second crawl the war's link of type 209 must exist exactly once.
        for (String text : new String[] {"first\n", "second\n"}) {
            write(tree, "changed.dat", text);
            queue("relink", tree);
            crawlers.invokeAllCrawlers();
        }
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_WAR W where L.S_ID=W.ASSET_ID and W.NAME='Relink' and L.TYPE=209"));
    }

    @Test
    public void rootQueuedForDeleteIsRemovedWithItsFiles() throws Exception {
        File tree = tmp.newFolder("gone");
        write(tree, "old.dat", "old\n");
        int id = queue("gone", tree);
        crawlers.invokeAllCrawlers();
        // One stored file before the delete is queued.
        assertEquals(1, filesOf(id));
        // The web application's "QueueForDelete" action (22).
        QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), new String[] {"" + id}, 22,
            QueryService.TOOL_DIST, "dmhadmin");
        // This crawl handles the queued delete. The root row, its files and the generic row of
        // old.dat must all be gone afterwards.
        crawlers.invokeAllCrawlers();
        assertEquals(0, count("select count(*) from ${ts}.DMH_CRAWL_ROOT where CRAWL_ROOT_ID=" + id));
        assertEquals(0, filesOf(id));
        assertEquals(0, count("select count(*) from ${ts}.DMH_GENERIC where NAME like 'old%'"));
    }

    @Test
    public void webServiceEndpointIsLinkedToItsWsdlServiceAndRemovedWithItsRoot() throws Exception {
        // The total asset count before this test stores anything. After the delete, the count must
        // be back to exactly this number.
        int assets = count("select count(*) from ${ts}.DMH_ASSETS");
        File tree = tmp.newFolder("wsgone");
        File ws = new File(getClass().getResource("/webservices/module/WEB-INF").toURI());
        // The web service description is named after the WSDL's service (its port component's
        // row is not an asset and stays: named apart from the other tests').
        archive(new File(tree, "ws.war"), "WEB-INF/web.xml", "<web-app><display-name>Ws</display-name></web-app>",
            "WEB-INF/webservices.xml", read(new File(ws, "webservices.xml")).replace(">Quote<", ">QuoteService<").replace("QuotePC", "WsPC"),
            "WEB-INF/wsdl/Quote.wsdl", read(new File(ws, "wsdl/Quote.wsdl")), "WEB-INF/schema/Order.xsd", read(new File(ws, "schema/Order.xsd")),
            "WEB-INF/Quote_mapping.xml", read(new File(ws, "Quote_mapping.xml")));
        int id = queue("wsgone", tree);
        crawlers.invokeAllCrawlers();
        PostProcessorManager.doScannerNonIncrementalPP();
        // The endpoint named QuoteService must have exactly one link of type 2127 to a WSDL
        // service row.
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_WS_ENDPOINT E, ${ts}.DMH_WSDL_SERVICE S"
            + " where L.S_ID=E.ASSET_ID and E.NAME='QuoteService' and L.T_ID=S.ASSET_ID and L.TYPE=2127"));
        QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), new String[] {"" + id}, 22,
            QueryService.TOOL_DIST, "dmhadmin");
        crawlers.invokeAllCrawlers();
        // The WSDL's parts and the endpoint go with the war, the root's data with the root.
        assertEquals(assets, count("select count(*) from ${ts}.DMH_ASSETS"));
        // Besides the assets, the root's own entries in DMH_CRAWL_ROOT_DAT must be removed.
        assertEquals(0, count("select count(*) from ${ts}.DMH_CRAWL_ROOT_DAT where CRAWL_ROOT_ID=" + id));
    }

    @Test
    public void webServicesOfTwoRootsAreLinkedOnceAtTheEndOfTheScan() throws Exception {
        File ws = new File(getClass().getResource("/webservices/module/WEB-INF").toURI());
        // Each of the two roots gets a war whose endpoint is named Twice and whose port component
        // is TwicePC. Both roots are queued before a single crawl runs them together.
        for (String root : new String[] {"twice1", "twice2"}) {
            archive(new File(tmp.newFolder(root), "twice.war"), "WEB-INF/web.xml", "<web-app><display-name>Twice</display-name></web-app>",
                "WEB-INF/webservices.xml", read(new File(ws, "webservices.xml")).replace(">Quote<", ">Twice<").replace("QuotePC", "TwicePC"),
                "WEB-INF/wsdl/Quote.wsdl", read(new File(ws, "wsdl/Quote.wsdl")), "WEB-INF/schema/Order.xsd", read(new File(ws, "schema/Order.xsd")),
                "WEB-INF/Quote_mapping.xml", read(new File(ws, "Quote_mapping.xml")));
            queue(root, new File(tmp.getRoot(), root));
        }
        crawlers.invokeAllCrawlers();
        // As the scanner does once the roots of its crawl are scanned.
        PostProcessorManager.doScannerNonIncrementalPP();
        // Each root's Twice endpoint must be linked once with type 2126, giving 2 in all after the
        // single post-processing run.
        assertEquals(2, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_WS_ENDPOINT E where L.S_ID=E.ASSET_ID and E.NAME='Twice' and L.TYPE=2126"));
    }

    @Test
    public void webServiceWhoseWsdlsImportEachOtherIsStored() throws Exception {
        File tree = tmp.newFolder("wscycle");
        File ws = new File(getClass().getResource("/webservices/module/WEB-INF").toURI());
        // The service's WSDL imports the one of its messages, port type and binding, which imports it back.
        String[] wsdl = read(new File(ws, "wsdl/Quote.wsdl")).split("(?=<types>)|(?=  <service)");
        // Quote.wsdl is piece 0, an import of Back.wsdl, then piece 2. Back.wsdl is piece 0, an
        // import of Quote.wsdl, piece 1 and a closing </definitions>, which piece 1 lacks because
        // it ends before the service.
        archive(new File(tree, "cycle.war"), "WEB-INF/web.xml", "<web-app><display-name>Cycle</display-name></web-app>",
            "WEB-INF/webservices.xml", read(new File(ws, "webservices.xml")).replace(">Quote<", ">Cycle<").replace("QuotePC", "CyclePC"),
            "WEB-INF/wsdl/Quote.wsdl", wsdl[0] + "<import namespace=\"urn:quote\" location=\"Back.wsdl\"/>\n" + wsdl[2],
            "WEB-INF/wsdl/Back.wsdl", wsdl[0] + "<import namespace=\"urn:quote\" location=\"Quote.wsdl\"/>\n" + wsdl[1] + "</definitions>",
            "WEB-INF/schema/Order.xsd", read(new File(ws, "schema/Order.xsd")), "WEB-INF/Quote_mapping.xml", read(new File(ws, "Quote_mapping.xml")));
        queue("wscycle", tree);
        crawlers.invokeAllCrawlers();
        // Exactly one endpoint row shows the two mutually importing WSDLs were stored without the
        // crawl looping or failing.
        assertEquals(1, count("select count(*) from ${ts}.DMH_WS_ENDPOINT where NAME='Cycle'"));
    }

    @Test
    public void warWhoseTagLibraryAndErrorPageHaveNoRowsStillLinksItsWelcomeFile() throws Exception {
        // The tag library's and the error page's files hold no markup, so neither has a row of
        // its own: each is a broken reference.
        File tree = tmp.newFolder("norows");
        // index.html is real markup and gets a row of its own, so it is the one link of type 203
        // expected from the war named Norows.
        archive(new File(tree, "norows.war"), "WEB-INF/web.xml", "<web-app><display-name>Norows</display-name>"
            + "<welcome-file-list><welcome-file>index.html</welcome-file></welcome-file-list>"
            + "<error-page><error-code>404</error-code><location>/oops.xml</location></error-page>"
            + "<taglib><taglib-uri>/tags</taglib-uri><taglib-location>/WEB-INF/tags.tld</taglib-location></taglib></web-app>",
            "index.html", "<html><body>hi</body></html>", "oops.xml", "no markup here\n", "WEB-INF/tags.tld", "no markup here\n");
        int id = queue("norows", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_WAR W where L.S_ID=W.ASSET_ID and W.NAME='Norows' and L.TYPE=203"));
        // The root still ends with STATUS 3, the same value a clean crawl reaches in the first
        // test.
        assertEquals(3, count("select STATUS from ${ts}.DMH_CRAWL_ROOT where CRAWL_ROOT_ID=" + id));
    }

    @Test
    public void rootQueuedForDeleteTakesTheServletAndFilterMappingsOfItsWar() throws Exception {
        File tree = tmp.newFolder("mapped");
        archive(new File(tree, "mapped.war"), "WEB-INF/web.xml", "<web-app><display-name>Mapped</display-name>"
            + "<filter><filter-name>Log</filter-name><filter-class>a.Log</filter-class></filter>"
            + "<filter-mapping><filter-name>Log</filter-name><url-pattern>/mapped/*</url-pattern></filter-mapping>"
            + "<servlet><servlet-name>Mapped</servlet-name><servlet-class>a.Mapped</servlet-class></servlet>"
            + "<servlet-mapping><servlet-name>Mapped</servlet-name><url-pattern>/mapped/*</url-pattern></servlet-mapping></web-app>");
        int id = queue("mapped", tree);
        crawlers.invokeAllCrawlers();
        // The cross join of the two tables gives 1 only if each holds exactly one matching row.
        assertEquals(1, count("select count(*) from ${ts}.DMH_SRVLMAP S, ${ts}.DMH_FLTRMAP F where S.URL_PATTERN like '%/mapped/*' and F.PATTERN like '%/mapped/*'"));
        QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), new String[] {"" + id}, 22, QueryService.TOOL_DIST, "dmhadmin");
        crawlers.invokeAllCrawlers();
        // After the delete crawl, neither mapping table keeps a row for the pattern.
        assertEquals(0, count("select count(*) from ${ts}.DMH_SRVLMAP where URL_PATTERN like '%/mapped/*'"));
        assertEquals(0, count("select count(*) from ${ts}.DMH_FLTRMAP where PATTERN like '%/mapped/*'"));
    }

    @Test
    public void servletUrlTakesItsExtensionPatternButNotTheExactPatternOfItsFolder() throws Exception {
        short space = 905;
        // The mappings are added straight to the manager under space 905, without any crawl, with
        // asset ids 1 and 2.
        ServletMappingManager.addServletMapping(space, "/shop/*.do", new AssetID((short) 1, 1));
        ServletMappingManager.addServletMapping(space, "/shop/cart", new AssetID((short) 1, 2));
        AssetID found = new AssetID((short) 0, 0);
        assertTrue(ServletMappingManager.getIdForUrl(space, "/shop/a/buy.do", found));
        assertEquals(1, found.getId());
        // /shop/cart/item lies under /shop/cart, but the exact pattern only matches its own URL,
        // so the lookup must return false.
        assertFalse(ServletMappingManager.getIdForUrl(space, "/shop/cart/item", found));
    }

    @Test
    public void pageIsStoredWithItsTextAsWrittenAndAnEmptyBaseUrl() throws Exception {
        File tree = tmp.newFolder("quoted");
        // The apostrophe in the link text must appear in FREE_TEXT as written. In the SQL below it
        // is doubled inside the string literal.
        write(tree, "annspage.html", "<html><body><a href=\"b.html\">Ann's</a></body></html>\n");
        queue("quoted", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_HTML where NAME='annspage' and BASE_URL='' and FREE_TEXT like '%Ann''s%'"));
    }

    @Test
    public void pageWithTwoLinksOfATypeIsLinkedToBoth() throws Exception {
        File tree = tmp.newFolder("twolinks");
        // The page references a.html and b.jsp once by anchor and once by iframe. The loop expects
        // two links of each of types 801 and 826, one for each target.
        write(tree, "twolinks.html", "<html><body><a href=\"a.html\">a</a> <a href=\"b.jsp\">b</a><iframe src=\"a.html\"/><iframe src=\"b.jsp\"/></body></html>\n");
        // Both link targets are written to the same tree as the page.
        write(tree, "a.html", "<html><body>a</body></html>\n");
        write(tree, "b.jsp", "<html><body>b</body></html>\n");
        queue("twolinks", tree);
        crawlers.invokeAllCrawlers();
        for (int type : new int[] {801, 826})
            assertEquals("" + type, 2, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_HTML H where L.S_ID=H.ASSET_ID and H.NAME='twolinks' and L.TYPE=" + type));
    }

    @Test
    public void pageIsStoredWithItsTitleHeadingsAndMetaValuesOnce() throws Exception {
        File tree = tmp.newFolder("titled");
        // The same page is written as .html and as .jsp, so one set of checks runs against
        // DMH_HTML and DMH_JSP and their heading tables.
        String page = "<html><head><title>Shop</title><meta name=\"author\" content=\"Ann\"><meta name=\"keywords\" content=\"cart,pay\">"
            + "<meta name=\"description\" content=\"The shop\"></head><body><h1>Goods</h1><h2>Cart</h2></body></html>\n";
        write(tree, "titled.html", page);
        write(tree, "titled.jsp", page);
        queue("titled", tree);
        crawlers.invokeAllCrawlers();
        for (String t : new String[] {"HTML", "JSP"}) {
            assertEquals(t, 1, count("select count(*) from ${ts}.DMH_" + t + " where NAME='titled' and TITLE='Shop' and AUTHOR='Ann' and KEYWORDS='cart,pay' and DESCRIPTION='The shop'"));
            // Exactly two heading rows are expected for the page: Goods as h1 and Cart as h2. A
            // second store of the same headings would raise the count.
            assertEquals(t, 2, count("select count(*) from ${ts}.DMH_" + t + "_HEADINGS H, ${ts}.DMH_" + t + " P where H.ASSET_ID=P.ASSET_ID and P.NAME='titled'"
                + " and (H.HEADING='Goods' and H.HEADING_TYPE='h1' or H.HEADING='Cart' and H.HEADING_TYPE='h2')"));
        }
    }

    @Test
    public void rootDeletedAndQueuedAgainIsStoredAndLinkedAgain() throws Exception {
        // Its files keep their ids: the delete takes their URL mappings, properties, memberships and rows along, a store its rows.
        File tree = tmp.newFolder("again");
        write(tree, "again.jsp", "<html><body><a href=\"b.html\">b</a></body></html>\n");
        write(tree, "b.html", "<html><body>b</body></html>\n");
        // Again imports q.B, whose source is in the same tree.
        write(tree, "p/Again.java", "package p;\nimport q.B;\npublic class Again { B b; }\n");
        write(tree, "q/B.java", "package q;\npublic class B { }\n");
        // Two rounds on one tree. Each queues and crawls the root, checks the JSP link of type
        // 801, STATUS 3 and the Java link of type 511, then deletes the root. The second round
        // shows a deleted root is stored and linked again.
        for (int i = 0; i < 2; i++) {
            int id = queue("again", tree);
            crawlers.invokeAllCrawlers();
            assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_JSP J where L.S_ID=J.ASSET_ID and J.NAME='again' and L.TYPE=801"));
            assertEquals(3, count("select STATUS from ${ts}.DMH_CRAWL_ROOT where CRAWL_ROOT_ID=" + id));
            assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_JAVA J where L.S_ID=J.ASSET_ID and J.NAME='Again' and L.TYPE=511"));
            QueryService.addToScanQueue(AssetType.lookup("DistScanRoot"), new String[] {"" + id}, 22, QueryService.TOOL_DIST, "dmhadmin");
            crawlers.invokeAllCrawlers();
            // After each delete, no application component of the application named again may
            // remain.
            assertEquals(0, count("select count(*) from ${ts}.DMH_APPL_CMPNT C, ${ts}.DMH_APPLICATION A where C.APPLICATION_ID=A.APPLICATION_ID and A.SHORT_NAME='again'"));
            // Counts are never negative, so requiring their sum to be 0 asserts that neither the
            // Java import of q.B nor the JSP hyperlink to b.html remains.
            assertEquals(0, count("select count(*) from ${ts}.DMH_JAVA_IMPORTS where IMPORTS='q.B'") + count("select count(*) from ${ts}.DMH_JSP_HYPER_LNKS where HYPER_LINK like '%b.html'"));
        }
    }

    @Test
    public void toolbarPlaceholderImagesHaveTheSizeOfAToolbarIcon() {
        // As the scanner window's toolbar loads its Start, Stop and Pause icons.
        for (String name : new String[] {"play", "stop", "pause", "pause_off"})
            assertEquals(name, 16, new javax.swing.ImageIcon(com.ibm.assetlocator.util.Util.getImageFromJar(ConfigMgr.get(
                "InternalConfiguration.General.ImagesDir") + name + ".gif", com.ibm.assetlocator.gui.AssetLocatorFrame.class)).getIconWidth());
    }
    @Test
    public void pvcsProjectIsFetchedWithPcliAndScanned() throws Exception {
        // The Pvcs crawler gets the database folder, the project name proj, and a separate work
        // folder set in configuration. A single stored file shows the project's one file was
        // fetched and scanned.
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
        // The root's name, view1, matches the view folder under views that holds vobs/inview.dat,
        // and the root's viewPath names the views folder.
        int id = queue("view1", "ClearCase", Collections.singletonMap("viewPath", views.getPath()));
        crawlers.invokeAllCrawlers();
        assertEquals(1, filesOf(id));
    }

    /** The crawlers run their scripts as bin/<name>.sh in the working folder, which a start makes the home folder. */
    static void homeBinInWorkingFolder() throws Exception {
        // The link is created only when no bin exists in the working folder, so an existing bin is
        // left untouched. A created link is removed when the JVM exits.
        File bin = new File("bin");
        if (!bin.exists()) {
            Files.createSymbolicLink(bin.toPath(), new File(TestDatabase.HOME, "bin").toPath());
            bin.deleteOnExit();
        }
    }

    static void run(File dir, String... command) throws Exception {
        // Runs a command in the given folder with the test's own standard streams, and fails the
        // test unless the command exits with 0.
        assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }

    static void pump(InputStream in, OutputStream out) {
        // Copies in chunks of up to 8192 bytes until read returns 0 or less, flushing after each
        // chunk so the other side gets data at once. Both streams are closed at the end, and an
        // IOException just ends the copy.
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
        // A fresh repository is created, then the source folder is imported as module mod with
        // vendor tag vendor and release tag start.
        run(src, "cvs", "-d", repo.getPath(), "init");
        run(src, "cvs", "-d", repo.getPath(), "import", "-m", "first", "mod", "vendor", "start");
        // The password server as inetd starts it for a connection: the user anon with any password,
        // run as an unprivileged user (the server refuses root), locks in a folder it may write.
        File locks = tmp.newFolder("cvslocks");
        locks.setWritable(true, false);
        // The temporary root is made traversable by all users, so a server process running as
        // another user can reach the repository and the lock folder under it.
        tmp.getRoot().setExecutable(true, false);
        String user = System.getProperty("user.name");
        write(repo, "CVSROOT/passwd", "anon::" + ("root".equals(user) ? "nobody" : user) + "\n");
        // The lines are appended, so the settings cvs init wrote stay. SystemAuth=no keeps the
        // password server to the passwd file written above.
        Files.write(new File(repo, "CVSROOT/config").toPath(), ("SystemAuth=no\nLockDir=" + locks + "\n").getBytes(),
            StandardOpenOption.APPEND);
        // A loopback socket on a free port with a backlog of 1. The thread below accepts a single
        // connection, which is all the one crawl needs.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread inetd = new Thread(() -> {
            // Both the listening socket and the accepted connection close when the thread ends, so
            // no second connection is served.
            try (ServerSocket ss = server; Socket s = ss.accept()) {
                Process p = new ProcessBuilder("cvs", "-f", "--allow-root=" + repo, "pserver")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                InputStream request = s.getInputStream();
                // Client bytes go to the server process on a second thread while this thread
                // copies the process output back, so neither direction waits on the other.
                new Thread(() -> pump(request, p.getOutputStream())).start();
                pump(p.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
            }
        });
        // A daemon thread, so an accept that never returns does not keep the JVM alive.
        inetd.setDaemon(true);
        inetd.start();
        homeBinInWorkingFolder();
        // The checkout goes into a fresh folder under the temporary root.
        ConfigMgr.set("Scanners.CVSS_General.checkoutDirectory", tmp.newFolder("cvswork").getPath(), false);
        Map properties = new HashMap();
        properties.put("serverType", "pserver");
        properties.put("hostname", "localhost");
        // The port is the one the ServerSocket was given, so the crawler connects to the thread
        // above.
        properties.put("port", "" + server.getLocalPort());
        properties.put("user", "anon");
        properties.put("pw", "any");
        properties.put("path", repo.getPath());
        properties.put("module", "mod");
        int id = queue("cvsroot", "CVSS", properties);
        crawlers.invokeAllCrawlers();
        // Both imported files, fromcvs.txt and sub/b.dat, must be stored for the root.
        assertEquals(2, filesOf(id));
        assertEquals(1, count("select count(*) from ${ts}.DMH_TEXT where NAME like 'fromcvs%'"));
    }

    @Test
    public void applicationServerConfigurationIsExportedWithTheServersToolAndAnalyzed() throws Exception {
        homeBinInWorkingFolder();
        // The roots name the server folder as %wasHome%, the configured server: the stand-in's.
        ConfigMgr.set("Common.AppServer.home", new File("../stubs/was").getCanonicalPath(), false);
        // The local copy of the cell's application: the root maps its source node to the folder holding it.
        File apps = tmp.newFolder("installedApps");
        // The war and the EJB jar are built outside installedApps and reach that folder only
        // packed inside the ear.
        File war = archive(new File(tmp.getRoot(), "standinWeb.war"), "WEB-INF/web.xml", "<web-app><display-name>StandinWeb</display-name></web-app>");
        File jar = archive(new File(tmp.getRoot(), "standinEjb.jar"), "META-INF/ejb-jar.xml", "<ejb-jar><display-name>StandinEJB</display-name>"
            + "<enterprise-beans><session><ejb-name>Cart</ejb-name><home>a.CartHome</home><remote>a.Cart</remote><ejb-class>a.CartBean</ejb-class>"
            + "<session-type>Stateless</session-type></session><session><ejb-name>Order</ejb-name><home>a.OrderHome</home><remote>a.Order</remote>"
            + "<ejb-class>a.OrderBean</ejb-class><session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>");
        archive(new File(apps, "standinApp.ear"), "META-INF/application.xml", "<application><display-name>StandinEAR</display-name>"
            + "<module><web><web-uri>standinWeb.war</web-uri><context-root>standin</context-root></web></module>"
            + "<module><ejb>standinEjb.jar</ejb></module></application>", "standinWeb.war", read(war), "standinEjb.jar", read(jar));
        // Both crawler types run in turn against the same server folder and the same application
        // folder. Each root writes its export to its own XML file named after the crawler.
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
            // applArchives maps node1, the same name given as adminNodeName, to the folder holding
            // the ear.
            properties.put("applArchives", "node1=" + apps);
            int id = queue(crawler, crawler, properties);
            crawlers.invokeAllCrawlers();
            // The exported configuration, the mapped EAR and the war and EJB jar inside it.
            assertEquals(crawler, 4, filesOf(id));
        }
        // Across the two crawls the cell named standinCell must be stored with two distinct
        // VERSION values. Two deployed-EAR rows must name the ear file and node1.
        assertEquals(2, count("select count(distinct VERSION) from ${ts}.DMH_W4AECELL where NAME='standinCell'"));
        assertEquals(2, count("select count(*) from ${ts}.DMH_DPL_EAR where NAME='standinApp' and EAR_FILE_NAME like '%standinApp.ear' and SOURCE_NODE='node1'"));
        // Each deployed EAR's archive is analyzed: the EAR, contained in the cell and linked to the
        // deployed EAR by the topology post-processor, and the war inside it.
        assertEquals(2, children("DMH_W4AECELL", "standinCell", "DMH_EAR"));
        assertEquals(2, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_DPL_EAR D, ${ts}.DMH_EAR E"
            + " where L.S_ID=D.ASSET_ID and L.T_ID=E.ASSET_ID and L.TYPE=1501 and E.NAME='StandinEAR'"));
        assertTrue(children("DMH_EAR", "StandinEAR", "DMH_WAR") > 0);
        // The deployed web and EJB modules are linked to the war and EJB jar, the deployed EJBs to
        // the EJBs; the EJB references of the web module and of Order to the deployed Cart, and from
        // the war and the EJB Order to the EJB Cart.
        int[][] links = {{1502, 137, 111, 2}, {1503, 138, 115, 2}, {1504, 139, 116, 4}, {1509, 137, 139, 2}, {1509, 111, 116, 2},
            {1506, 139, 139, 2}, {1506, 116, 116, 2}};
        // Each row of links is {link type, source table, target table, expected count}. The counts
        // fit one link per deployed item in each of the two crawls; for example, 4 for type 1504
        // is two beans, Cart and Order, times two crawls.
        for (int[] l : links)
            assertEquals("" + l[0], l[3], count("select count(*) from ${ts}.DMH_LINKS_R where TYPE=" + l[0] + " and S_TABLE=" + l[1] + " and T_TABLE=" + l[2]));
    }

    @Test
    public void failedConfigurationExportIsNotScannedFromAnEarlierExport() throws Exception {
        homeBinInWorkingFolder();
        File config = new File(tmp.getRoot(), "earlierExport.xml");
        // An earlier export is copied to the file the root names as its output. A crawl that fell
        // back on that leftover file would store it, so zero files shows the failed export ends
        // the root's scan.
        Files.copy(new File("../stubs/was/config/cell.xml").toPath(), config.toPath());
        Map properties = new HashMap();
        properties.put("XMLConfigFilename", config.getPath());
        // A server folder without the server's tools: the export fails.
        properties.put("wasHome", tmp.newFolder("noServer").getPath());
        properties.put("nameServicePort", "8880");
        properties.put("nameServiceNode", "localhost");
        properties.put("adminNodeName", "node1");
        properties.put("javaHome", System.getProperty("java.home"));
        properties.put("wsExtDirs", "lib/ext");
        properties.put("dbDriverPath", "lib");
        int id = queue("failedExport", "WAS4AE", properties);
        crawlers.invokeAllCrawlers();
        assertEquals(0, filesOf(id));
    }

    static String read(File f) throws Exception {
        // Each byte becomes exactly one char, so binary archives and class files can travel as
        // Strings into archive.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Child links from the parent table's asset named parent to assets of the child table. */
    static int children(String parentTable, String parent, String childTable) {
        // Joins the child link table to both asset tables by asset id. C_TABLE limits the child
        // side to the child table's type id, so an id that happens to match a row in another table
        // is not counted.
        return count("select count(*) from ${ts}.DMH_LINKS_C L, ${ts}." + parentTable + " P, ${ts}." + childTable + " C"
            + " where L.P_ID=P.ASSET_ID and P.NAME='" + parent + "' and L.C_ID=C.ASSET_ID and L.C_TABLE="
            + AssetType.lookup(childTable, null).id);
    }

    @Test
    public void j2eeArchivesTagLibraryWebServicesAndUserAssetsAreStoredWithTheirLinks() throws Exception {
        File tree = tmp.newFolder("j2ee");
        File ws = new File(getClass().getResource("/webservices/module/WEB-INF").toURI());
        // The WSDL's schema import is replaced with an inline Order type, so this war needs no
        // schema file. The regex stops at the last "/>" on the import's line.
        File war = archive(new File(tmp.getRoot(), "quote.war"), "WEB-INF/web.xml", "<web-app><display-name>Quote</display-name></web-app>",
            "WEB-INF/webservices.xml", read(new File(ws, "webservices.xml")),
            "WEB-INF/wsdl/Quote.wsdl", read(new File(ws, "wsdl/Quote.wsdl")).replaceAll("<xsd:import .*/>", "<xsd:complexType name=\"Order\"/>"),
            "WEB-INF/Quote_mapping.xml", read(new File(ws, "Quote_mapping.xml")), "index.html", "<html><body>quote</body></html>");
        File ejb = archive(new File(tmp.getRoot(), "orders.jar"), "META-INF/ejb-jar.xml",
            "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><display-name>Orders</display-name><enterprise-beans>"
            + "<session><ejb-name>Cart</ejb-name><home>a.CartHome</home><remote>a.Cart</remote><local-home>a.CartLocalHome</local-home><local>a.CartLocal</local>"
            + "<ejb-class>a.CartBean</ejb-class><session-type>Stateless</session-type>"
            + "<transaction-type>Container</transaction-type></session></enterprise-beans></ejb-jar>");
        archive(new File(tree, "shop.ear"), "META-INF/application.xml", "<application><display-name>Shop</display-name>"
            + "<module><web><web-uri>quote.war</web-uri><context-root>quote</context-root></web></module>"
            + "<module><ejb>orders.jar</ejb></module></application>", "quote.war", read(war), "orders.jar", read(ejb));
        // orders.jar is also copied loose into the tree, so the EJB jar is stored twice, inside
        // the ear and on its own. Hence two rows named Orders.
        Files.copy(ejb.toPath(), new File(tree, "orders.jar").toPath());
        // The rar carries a manifest and an ra.xml whose managed connection factory class, a.Mcf,
        // is checked later.
        archive(new File(tree, "eis.rar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n", "META-INF/ra.xml",
            "<connector><display-name>EIS</display-name><vendor-name>V</vendor-name><spec-version>1.0</spec-version>"
            + "<eis-type>T</eis-type><version>2</version><resourceadapter>"
            + "<managedconnectionfactory-class>a.Mcf</managedconnectionfactory-class><connectionfactory-interface>a.Cf</connectionfactory-interface>"
            + "<connectionfactory-impl-class>a.CfImpl</connectionfactory-impl-class><connection-interface>a.C</connection-interface>"
            + "<connection-impl-class>a.CImpl</connection-impl-class><transaction-support>XATransaction</transaction-support>"
            + "<reauthentication-support>false</reauthentication-support></resourceadapter></connector>");
        write(tree, "greet.tld", "<taglib><tlib-version>1.0</tlib-version><jsp-version>1.2</jsp-version><short-name>greet</short-name>"
            + "<uri>urn:greet</uri><tag><name>hello</name><tag-class>a.Hello</tag-class></tag></taglib>");
        // The .asset file declares a user asset Printer with one property, and a Reference link
        // whose target is looked up in DMH_EAR by NAME Shop. That target exists only once the ear
        // in the same tree has been stored.
        write(tree, "devices.asset", "<Assets><Asset name=\"Printer\" type=\"Device\" id=\"printer\" description=\"floor 2\">"
            + "<Property name=\"room\" value=\"212\"/></Asset><Link type=\"Reference\"><Source><AssetRef idref=\"printer\"/></Source>"
            + "<Target><DBAssetRef table=\"DMH_EAR\"><DBColumn name=\"NAME\" value=\"Shop\"/></DBAssetRef></Target></Link></Assets>");
        queue("j2ee", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_EAR where NAME='Shop'"));
        assertTrue(children("DMH_EAR", "Shop", "DMH_WAR") > 0);
        assertEquals(2, count("select count(*) from ${ts}.DMH_EJBJAR where NAME='Orders'"));
        // Each of the two Orders rows has a child link to its Cart bean, giving 2.
        assertEquals(2, children("DMH_EJBJAR", "Orders", "DMH_EJB"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_RAR where NAME='EIS' and MNG_CON_FACT='a.Mcf'"));
        assertEquals(1, children("DMH_TAGLIB", "greet", "DMH_TAG"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_C L, ${ts}.DMH_WAR W, ${ts}.DMH_WS_ENDPOINT E"
            + " where L.P_ID=W.ASSET_ID and W.NAME='Quote' and L.C_ID=E.ASSET_ID and L.TYPE=2120 and E.NAME='Quote'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_WS_PORTCOM where NAME='QuotePC'"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_USERINPUTASSET A, ${ts}.DMH_USRINASST_PRPS P"
            + " where A.NAME='Printer' and A.TYPE='Device' and P.ASSET_ID=A.ASSET_ID and P.PROPS_NAME='room' and P.PROPS_VALUE='212'"));
        // The user asset's link to the EAR it names and the endpoint's to its WSDL are made by the
        // post-processing after the scan.
        PostProcessorManager.doScannerNonIncrementalPP();
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_WS_ENDPOINT E where L.S_ID=E.ASSET_ID and E.NAME='Quote' and L.TYPE=2126"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_USERINPUTASSET A, ${ts}.DMH_EAR E"
            + " where L.S_ID=A.ASSET_ID and A.NAME='Printer' and L.T_ID=E.ASSET_ID and E.NAME='Shop' and L.S_TABLE=140 and L.TYPE=2012"));
        // A page inside the war is mapped to its URL under the context root, by its path inside the archive.
        assertEquals("/quote/index.html", DbAdmin.runQuerySingleRow("select URL from ${ts}.DMH_URLMAP U, ${ts}.DMH_HTML H"
            + " where U.T_INDEX=H.ASSET_ID and H.NAME='index'")[0]);
    }

    @Test
    public void endOfScanIsSignalledToTheWebApplication() throws Exception {
        List<String> got = new java.util.ArrayList<>();
        // A local HTTP server on a free loopback port records each request's URI and Authorization
        // header. It answers 200, and the -1 length means no body.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
            new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Authorization"));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        try {
            // The web application's port is pointed at this server before the crawl, so the
            // end-of-crawl signal arrives here.
            ConfigMgr.set("Common.WsaaWebApp.port", "" + server.getAddress().getPort(), false);
            File tree = tmp.newFolder("signal");
            write(tree, "s.dat", "s\n");
            int id = queue("signal", tree);
            List roots = crawlers.invokeAllCrawlers();
            // signalServletEndOfCrawl is called through reflection, with setAccessible, on the
            // application singleton with the roots just crawled.
            Method end = AssetLocatorApplication.class.getDeclaredMethod("signalServletEndOfCrawl", List.class);
            end.setAccessible(true);
            end.invoke(AssetLocatorApplication.getInstance(), roots);
            // Exactly one request must arrive. It carries Basic authentication of the configured
            // database user name and the password from the setup, Base64-encoded as name:password.
            assertEquals(Collections.singletonList("/dmh/DmhAlQueryServlet?SQL=SIGNAL&FLAG=END_OF_CRAWL Basic "
                + java.util.Base64.getEncoder().encodeToString((ConfigMgr.get("Common.Database.username") + ":dmhpw").getBytes())), got);
            assertEquals(1, count("select count(*) from ${ts}.DMH_ANALYSIS_QUEUE where ANALYSIS_TYPE_CD=21 and RELATED_ID_1=" + id));
            // Queued for the server's post-processing, with the time of its scan.
            assertEquals(4, count("select STATUS from ${ts}.DMH_CRAWL_ROOT where LAST_SCANNED is not null and CRAWL_ROOT_ID=" + id));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it bound to
            // its port.
            server.stop(0);
        }
    }

    @Test
    public void postProcessingStoresTheInstancesOfAShippedPatternFoundInTheScannedCode() throws Exception {
        File tree = tmp.newFolder("jndi");
        File source = write(tree, "Finder.java", "public class Finder {\n"
            + "  Object find(javax.naming.Context c) throws Exception { return c.lookup(\"jdbc/Orders\"); }\n}\n");
        // The source is compiled in place by the system compiler, which leaves Finder.class beside
        // Finder.java in the tree. A return of 0 means the compile succeeded.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        // The runtime environment's class path holds the library the code calls.
        File lib = tmp.newFolder("jndilib");
        new File(lib, "javax/naming").mkdirs();
        // The class bytes are read from the running JVM's own javax/naming/Context and copied to
        // the matching path under jndilib.
        try (java.io.InputStream in = ClassLoader.getSystemResourceAsStream("javax/naming/Context.class")) {
            Files.copy(in, new File(lib, "javax/naming/Context.class").toPath());
        }
        ConfigMgr.set("Common.tempDir", tmp.newFolder("jnditemp").getPath(), false);
        // A developed-code runtime environment (type 1) with the shipped JDBC pattern, as the web
        // application's runtime environment wizard stores it, and a scan root that uses it.
        String siteName = ConfigMgr.get("Common.Site_distributed.name");
        QueryService.addDistRuntimeEnv("developed", "", siteName, RuntimeEnvironmentTable.RUNTIME_ENV_TYPE_DEVELOPED, Collections.singletonMap("classpath", lib.getPath()),
            new String[] {"JDBCPatternsConfig"});
        // The root is added directly rather than through queue because its sixth argument names
        // the runtime environment called developed.
        QueryService.addDistScanRoot("jndi", "dmhadmin", "", siteName, "FileSystem", "developed",
            Collections.singletonMap("path", tree.getPath()), true);
        List roots = crawlers.invokeAllCrawlers();
        // Only DevelopedAssetsLinkPP runs, on the single crawled root the crawl returned.
        new com.ibm.assetlocator.pp.javaProcessor.DevelopedAssetsLinkPP().doPostProcessing(
            (com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO) roots.get(0));
        // The class's lookup of "jdbc/Orders" is stored as an instance of the pattern, the data
        // source (an unfound target) as its target.
        assertEquals(1, count("select count(*) from ${ts}.DMH_PTRN_DETECTOR where NAME='JDBC-open-connection-jndi'"
            + " and CLASS_NAME='Finder' and STABLE=104 and TTABLE=142 and PATTERN_XML like '%jdbc/Orders%'"));
    }

    @Test
    public void beanWithoutHomeAndRemoteInterfacesIsLinkedToItsLocalInterface() throws Exception {
        File tree = tmp.newFolder("localbean");
        // The bean has no home or remote interface. Its local interface is named as
        // BadResourceException, whose class file is packed into the jar so the link has a class to
        // point to.
        archive(new File(tree, "local.jar"), "META-INF/ejb-jar.xml", "<ejb-jar><display-name>LocalOnly</display-name><enterprise-beans>"
            + "<session><ejb-name>LocalOnly</ejb-name><local-home>a.LocalOnlyHome</local-home><local>com.ibm.assetlocator.BadResourceException</local>"
            + "<ejb-class>a.LocalOnlyBean</ejb-class><session-type>Stateless</session-type></session></enterprise-beans></ejb-jar>",
            "com/ibm/assetlocator/BadResourceException.class", read(new File("target/classes/com/ibm/assetlocator/BadResourceException.class")));
        queue("localbean", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_EJB E"
            + " where L.S_ID=E.ASSET_ID and E.NAME='LocalOnly' and L.TYPE=315"));
    }

    @Test
    public void entityBeanIsLinkedToItsPrimaryKeyClassAsSuch() throws Exception {
        File tree = tmp.newFolder("pkbean");
        // BadResourceException serves as the primary key class and is packed in the jar. The bean
        // must get one link of type 306 and none of type 315, the type the local-only bean test
        // expects.
        archive(new File(tree, "pk.jar"), "META-INF/ejb-jar.xml", "<ejb-jar><display-name>PkJar</display-name><enterprise-beans>"
            + "<entity><ejb-name>Keyed</ejb-name><home>a.KeyedHome</home><remote>a.Keyed</remote><ejb-class>a.KeyedBean</ejb-class>"
            + "<persistence-type>Bean</persistence-type><prim-key-class>com.ibm.assetlocator.BadResourceException</prim-key-class>"
            + "<reentrant>False</reentrant></entity></enterprise-beans></ejb-jar>",
            "com/ibm/assetlocator/BadResourceException.class", read(new File("target/classes/com/ibm/assetlocator/BadResourceException.class")));
        queue("pkbean", tree);
        crawlers.invokeAllCrawlers();
        String links = "select count(*) from ${ts}.DMH_LINKS_R L, ${ts}.DMH_EJB E where L.S_ID=E.ASSET_ID and E.NAME='Keyed' and L.TYPE=";
        assertEquals(1, count(links + 306));
        assertEquals(0, count(links + 315));
    }

    @Test
    public void earAndClientWithoutDisplayNameAreListedUnderTheirFileNames() throws Exception {
        File tree = tmp.newFolder("unnamed");
        archive(new File(tree, "unnamedapp.ear"), "META-INF/application.xml", "<application><description>no name</description></application>");
        archive(new File(tree, "unnamedclient.jar"), "META-INF/application-client.xml", "<application-client><description>no name</description></application-client>");
        queue("unnamed", tree);
        crawlers.invokeAllCrawlers();
        // Neither descriptor has a display name, so each asset's short name is expected to be a
        // type prefix followed by the file name without its extension. trim drops any trailing
        // padding from the stored value.
        assertEquals("Ear:unnamedapp", String.valueOf(DbAdmin.runQuerySingleRow("select A.SHORTNAME from ${ts}.DMH_ASSETS A, ${ts}.DMH_EAR E"
            + " where A.INDEX_IN_TABLE=E.ASSET_ID and A.TABLE_ID=" + AssetType.lookup("DMH_EAR", null).id + " and E.NAME='unnamedapp'")[0]).trim());
        assertEquals("J2eeClient:unnamedclient", String.valueOf(DbAdmin.runQuerySingleRow("select A.SHORTNAME from ${ts}.DMH_ASSETS A, ${ts}.DMH_J2EECLIENT C"
            + " where A.INDEX_IN_TABLE=C.ASSET_ID and A.TABLE_ID=" + AssetType.lookup("DMH_J2EECLIENT", null).id + " and C.NAME='unnamedclient'")[0]).trim());
    }

    @Test
    public void tagWithAVariableOfNoDescriptionIsStoredWithItsVariable() throws Exception {
        File tree = tmp.newFolder("tagvar");
        write(tree, "vars.tld", "<taglib><tlib-version>1.0</tlib-version><jsp-version>1.2</jsp-version><short-name>vars</short-name>"
            + "<tag><name>greeter</name><tag-class>a.Greeter</tag-class><variable><name-given>who</name-given>"
            + "<variable-class>java.lang.String</variable-class></variable></tag></taglib>");
        queue("tagvar", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_TAG_VRBL V, ${ts}.DMH_TAG T where V.ASSET_ID=T.ASSET_ID and T.NAME='greeter'"
            + " and V.VRBL_NAME='who' and V.CLASS='java.lang.String'"));
    }

    @Test
    public void rootGivenWithADotDotSegmentIsCrawled() throws Exception {
        File tree = tmp.newFolder("dotdot");
        write(tree, "dotdot.dat", "reached\n");
        // The path goes into dotdot and back out through "..", naming the same folder again. One
        // stored file shows the crawler follows such a path.
        int id = queue("dotdot", new File(tree, "../dotdot"));
        crawlers.invokeAllCrawlers();
        assertEquals(1, filesOf(id));
    }

    @Test
    public void webArchiveEjbJarAndClientAreStoredWholeAndTheirReferencesLinked() throws Exception {
        File tree = tmp.newFolder("web");
        // The class bytes, read one byte per char, are packed as the Item bean's ejb-class, so the
        // entity bean has a bean class to link to.
        String cls = read(new File("target/classes/com/ibm/assetlocator/BadResourceException.class"));
        archive(new File(tree, "shopweb.war"), "WEB-INF/web.xml", "<web-app><display-name>ShopWeb</display-name><servlet><servlet-name>Hello</servlet-name>"
            + "<display-name>Hello page</display-name><description>greets</description><servlet-class>a.Hello</servlet-class></servlet></web-app>",
            "WEB-INF/greet.tld", "<taglib><tlib-version>1.0</tlib-version><jsp-version>1.2</jsp-version><short-name>greet</short-name>"
            + "<tag><name>hello</name><tag-class>a.Hello</tag-class></tag></taglib>",
            "index.jsp", "<%@ taglib uri=\"WEB-INF/greet.tld\" prefix=\"g\" %><html><body><img src=\"logo.gif\"/><g:hello/></body></html>",
            "page.html", "<html><body><img src=\"logo.gif\"/></body></html>", "logo.gif", "GIF89a");
        archive(new File(tree, "shopejb.jar"), "META-INF/ejb-jar.xml", "<ejb-jar><display-name>ShopEjb</display-name><enterprise-beans>"
            + "<session><description>the cart</description><ejb-name>Cart</ejb-name><home>a.CartHome</home><remote>a.Cart</remote>"
            + "<ejb-class>a.CartBean</ejb-class><session-type>Stateless</session-type></session>"
            + "<entity><ejb-name>Item</ejb-name><home>a.ItemHome</home><remote>a.Item</remote><ejb-class>com.ibm.assetlocator.BadResourceException</ejb-class>"
            + "<persistence-type>Bean</persistence-type><prim-key-class>java.lang.String</prim-key-class><reentrant>False</reentrant><ejb-ref>"
            + "<ejb-ref-name>ejb/Cart</ejb-ref-name><ejb-ref-type>Session</ejb-ref-type><home>a.CartHome</home><remote>a.Cart</remote><ejb-link>Cart</ejb-link>"
            + "</ejb-ref></entity></enterprise-beans></ejb-jar>", "com/ibm/assetlocator/BadResourceException.class", cls);
        archive(new File(tree, "client.jar"), "META-INF/application-client.xml",
            "<application-client><display-name>Client</display-name><description>a client</description></application-client>");
        queue("web", tree);
        crawlers.invokeAllCrawlers();
        assertEquals(1, count("select count(*) from ${ts}.DMH_SERVLET where DISPLAY_NAME='Hello page' and WEB_TYPE='Java Servlet'"));
        assertEquals(1, children("DMH_WAR", "ShopWeb", "DMH_SERVLET"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_EJB where NAME='Cart' and DESCRIPTION='the cart' and EJB_LOCAL=''"));
        assertEquals(1, count("select count(*) from ${ts}.DMH_J2EECLIENT where NAME='Client' and DESCRIPTION='a client'"));
        // The post-processors link the entity bean to its bean class and to the session bean it
        // references, the JSP to its tag library and image, the page to the image.
        int[][] links = {{302, 116, 104}, {305, 116, 116}, {904, 119, 121}, {812, 119, 126}, {812, 120, 126}};
        // Each row is {link type, source table, target table}, and each combination must occur
        // exactly once.
        for (int[] l : links)
            assertEquals("" + l[0], 1, count("select count(*) from ${ts}.DMH_LINKS_R where TYPE=" + l[0]
                + " and S_TABLE=" + l[1] + " and T_TABLE=" + l[2]));
    }

    @Test
    public void aScheduledScannerResumedFromAPauseWaitsForItsNextScan() throws Exception {
        // Both timer settings are set before startApp. The test then expects the cron thread to
        // enter a timed wait rather than scan at once.
        ConfigMgr.set("Admin.Scanner.ShouldUseTimer", "true", false);
        ConfigMgr.set("Admin.Scanner.TimeToScan", "0,30 2-4 *", false);
        AssetLocatorApplication app = AssetLocatorApplication.getInstance();
        java.lang.reflect.Field cron = AssetLocatorApplication.class.getDeclaredField("cron");
        cron.setAccessible(true);
        try {
            app.startApp();
            Thread t = (Thread) cron.get(app);
            // Polls every 10 ms until the cron thread is in a timed wait, so the pause and resume
            // happen while it is waiting for its schedule.
            while (t.getState() != Thread.State.TIMED_WAITING)
                Thread.sleep(10);
            app.pause();
            app.resume();
            // After resume, the thread must still be alive after a join of up to 1000 ms, so it is
            // still running and has not ended.
            t.join(1000);
            assertTrue(t.isAlive());
        } finally {
            // Cleanup pauses and stops the thread and waits for it to end. It then clears the stop
            // flag through reflection and turns the timer off, so later tests find the application
            // as before.
            app.pause();
            app.stopThread();
            ((Thread) cron.get(app)).join();
            Method stop = AssetLocatorApplication.class.getDeclaredMethod("setShouldThreadStop", boolean.class);
            stop.setAccessible(true);
            stop.invoke(app, false);
            ConfigMgr.set("Admin.Scanner.ShouldUseTimer", "false", false);
        }
    }
}
