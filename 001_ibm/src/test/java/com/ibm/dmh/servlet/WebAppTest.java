/*
 * Runs the web application in an embedded Jetty server on a copy of the shipped home folder and an
 * in-memory Derby database, and drives its servlets and JSPs over HTTP as a browser does. start()
 * rewrites the copied configuration to point at temporary folders, that database and a local
 * remote request server, initializes the shared managers, then starts the container once for the
 * whole class. All tests share that server and database, so each inserts its rows under ids of its
 * own and compares counts with live queries. Helpers open authenticated requests, run SQL on
 * separate connections, fill wizard forms from the returned HTML and fetch the compressed diagrams
 * a page embeds.
 */
package com.ibm.dmh.servlet;

import com.ibm.dmh.db.TestDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.assetlocator.crawler.CrawlerManager;
import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.assetlocator.tables.crawler.RuntimeEnvironmentTable;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.WsaaContext;
import com.ibm.dmh.WsaaUser;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.ControlTransferDO;
import com.ibm.dmh.dataobj.zos.PsbDO;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.graph.DmhIAOverviewDiagram;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.ia.assets.ControlTransferFactory;
import com.ibm.dmh.ia.assets.PsbFactory;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.metrics.config.MetricsConfig;
import com.ibm.dmh.model.DmhComponentAttribute;
import com.ibm.dmh.model.DmhHTMLLinkManager;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model2.AnnotationType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgrTable;
import com.ibm.dmh.scanning.appl.ApplMgr;
import com.ibm.dmh.scanning.appl.ApplWork;
import com.ibm.dmh.ui.QueryService;
import com.ibm.wsaa.util.ConfigMgr;


import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpServer;
import db2derby.Db2Server;
import remoterequest.RemoteRequestServer;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The web application in Jetty (web.xml, the pages) on the shipped home folder, with the database
 * at an in-memory stand-in made from the shipped schema. The test begins behind the licence check:
 * it does what CommonInitializer.init does after it, then the container starts the servlets.
 */
public class WebAppTest {

    /**
     * One folder for the whole class: it holds the copied home, the host's libraries and every
     * scan tree, so folder names must not repeat across tests.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolved against the working directory, so the tests expect to run from the module's folder;
     * the shipped files here are only read.
     */
    static final File HOME = new File("src/main/home").getAbsoluteFile();
    /**
     * Started once in start() and stopped in stop(); every request of the tests goes to it.
     */
    static Server server;
    /**
     * Answers the application's remote requests; its port replaces the shipped one in Common.cfg.
     */
    static HttpServer host;
    /**
     * The folder the remote request server is started over; tests create folders in it for the
     * libraries and files the host is asked for, such as PAY.SOURCE or a copy of a scanned file.
     */
    static File libraries;
    /**
     * The application's root URL, ending in /dmh/, known only once the connector has its port.
     */
    static String base;

    /**
     * Everything the servlets read when they start must be ready before server.start(): the
     * configuration, the database with its tables and the initialized flag.
     */
    @BeforeClass
    public static void start() throws Exception {
        // The host's remote request server: its stand-in, over a folder of the test's own.
        host = RemoteRequestServer.start(libraries = tmp.newFolder("libraries"), 0);

        // The shipped home folder, with its folders and the database moved to the test's own.
        File home = tmp.newFolder("home");
        File config = new File(home, "config");
        config.mkdir();
        // Copied rather than loaded in place, so the edits below never touch the shipped files.
        for (File f : new File(HOME, "config").listFiles()) {
            Files.copy(f.toPath(), new File(config, f.getName()).toPath());
        }
        // The same name is used by TestDatabase.create and by every direct query through sql().
        String url = "jdbc:db2derby:memory:webapp";
        File common = new File(config, "Common.cfg");
        // Each replace matches the shipped text exactly; if a shipped value differs, its
        // replacement does nothing and the application keeps the shipped setting. The password
        // dmhpw is the one TestDatabase.create gives user dmhadmin and the one page() logs in
        // with.
        Files.writeString(common.toPath(), Files.readString(common.toPath())
            .replace("wsaaHome=.", "wsaaHome=" + home.getPath()).replace("logDir=logs", "logDir=" + home.getPath() + "/logs")
            .replace("tempDir=temp", "tempDir=" + home.getPath()).replace("url=jdbc:db2derby://localhost:1527/dmhdb", "url=" + url).replace("password=dmhadmin", "password=dmhpw")
            .replace("port=8090", "port=" + host.getAddress().getPort()));
        File work = new File(config, "WorkProcessor.cfg");
        // Work processor paths under temp/ are moved into the test's home folder.
        Files.writeString(work.toPath(), Files.readString(work.toPath()).replace("=temp/", "=" + home.getPath() + "/"));

        MsgMgrTable.init();
        // As CommonInitializer.init loads it: the config folder, then <wsaaHome>/config (here the same folder).
        ConfigMgr.load(config.getPath() + File.pathSeparator + home.getPath() + "/config");
        // Set before the database is first opened below, since Derby reads it when it boots.
        System.setProperty("derby.stream.error.file", new File(home, "derby.log").getPath());
        // Creates the schema only the first time this name is seen in the JVM, and sets Derby's
        // authentication properties for dmhadmin.
        TestDatabase.create("webapp");
        // What CommonInitializer.init does after the licence check.
        LoggerMgr.init("WsaaWar");
        DbAdmin.closeThreadConnection(); // another test may have started DbAdmin on its own database
        // Clearing the flag makes initialize run again, now on this database, even if DbAdmin was
        // initialized earlier in the same JVM.
        DbAdmin.hasBeenInitialized = false;
        // The argument is the autoCommit setting, as TestDatabase.initializeBehindTheCheck names
        // it.
        DbAdmin.initialize(false);
        AssetType.init();
        LinkType.init();
        AnnotationType.init();
        ImpactMngr.init();
        DmhMetaComponentMember.init();
        // The scanner's tables come after the type registries, as in
        // TestDatabase.initializeBehindTheCheck.
        TablesInitializer.initialize();
        // Ends the start-up thread's connection once the set-up is written; closing it is what
        // commits, as the crawl test relies on.
        DbAdmin.closeThreadConnection();
        // wsaaConfig is the copied config folder, which the svgsb test and the scanning helpers
        // use as their base; isInitialized tells the servlets' start-up that initialization is
        // done.
        CommonInitializer.wsaaConfig = config.getPath();
        CommonInitializer.isInitialized = true;


        // Port 0 again; base is built from the port the connector got.
        server = new Server(0);
        // The context path /dmh is what base and the Location checks in the tests expect.
        WebAppContext web = new WebAppContext("src/main/webapp", "/dmh");
        // JSP support for embedded Jetty: the Jasper initializer, an instance manager and the bean
        // that starts the container initializers.
        web.setAttribute("org.eclipse.jetty.containerInitializers",
            Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        web.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        web.addBean(new ServletContainerInitializersStarter(web), true);
        // Classes come from the test's class path first, so the application uses the same classes
        // and static state that start() has just initialized.
        web.setParentLoaderPriority(true);
        // A servlet failing at start makes server.start() throw, failing the class at once instead
        // of each test separately.
        web.setThrowUnavailableOnStartupException(true);
        server.setHandler(web);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dmh/";
        // Requested here so it is surely the container's first request, whatever order the tests
        // run in.
        firstRequest = page(WIZARD + "newSite&newSite=1", null);
    }

    /** The container's first request: an inventory wizard type, registered at start. */
    static String firstRequest;

    @Test
    public void inventoryWizardTypeAnswersTheFirstRequest() {
        // The page is the assertion's message, so a failure shows what came back.
        assertTrue(firstRequest, firstRequest.contains("name=\"newSiteName\""));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        host.stop(0);
    }

    /**
     * Redirects are not followed, so tests can read the 302 and its Location. A null password
     * sends no Authorization header; a non-null form makes the request a POST with that body, and
     * an empty string gives an empty POST.
     */
    static HttpURLConnection open(String path, String password, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setInstanceFollowRedirects(false);
        // The Basic credentials are always for user dmhadmin; only the password varies.
        if (password != null) {
            c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(("dmhadmin:" + password).getBytes(StandardCharsets.UTF_8)));
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The response is fetched when the caller first asks for the code or a stream.
        return c;
    }

    /**
     * Always logs in with dmhpw, fails with the path as the message unless the answer is 200, and
     * decodes the body as UTF-8.
     */
    static String page(String path, String form) throws Exception {
        HttpURLConnection c = open(path, "dmhpw", form);
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first column of the first row of a query, or the count of rows an update changed. */
    static Object sql(String sql, Object... values) throws Exception {
        // A new connection per call, in JDBC's default auto-commit, so each insert is committed
        // and visible to the application at once.
        try (Connection c = DriverManager.getConnection("jdbc:db2derby:memory:webapp", "dmhadmin", "dmhpw");
                PreparedStatement st = c.prepareStatement(sql)) {
            // Values bind in order to the question marks, starting at index 1.
            for (int i = 0; i < values.length; i++) {
                st.setObject(i + 1, values[i]);
            }
            // execute() is false for an update, so the changed row count is returned; the delete
            // in the impact analysis test uses it.
            if (!st.execute()) {
                return st.getUpdateCount();
            }
            ResultSet rs = st.getResultSet();
            // Only the first row's first column, or null when no row matches. A COUNT(*) comes
            // back as an Integer, which equals(1) and assertEquals against an int rely on.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    static String createApplication(String name) throws Exception {
        // The created application's details link in the answer carries its key, which the regex
        // captures; without such a link the test fails.
        Matcher m = Pattern.compile("pagetype=details&cmpntType=26&key=(\\d+)")
            .matcher(page("DmhPageServlet", "pagetype=create&cmpntType=26&mode=2&desc=&sName=" + name));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void logInWithTheDatabasePassword() throws Exception {
        // Without credentials the servlet must answer 401 and challenge with Basic authentication.
        HttpURLConnection none = open("DmhPageServlet", null, "pagetype=sql");
        assertEquals(401, none.getResponseCode());
        assertTrue(none.getHeaderField("WWW-Authenticate").toUpperCase().startsWith("BASIC REALM="));
        assertEquals(401, open("DmhPageServlet", "wrong", "pagetype=sql").getResponseCode());
        assertTrue(page("DmhPageServlet", "pagetype=sql").contains("name=\"sql\""));
        // Built by hand: the credentials hold no colon between user and password, and they must
        // still be refused with 401.
        HttpURLConnection noColon = (HttpURLConnection) new URL(base + "DmhPageServlet").openConnection();
        noColon.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("dmhadmin".getBytes(StandardCharsets.UTF_8)));
        assertEquals(401, noColon.getResponseCode());
    }

    @Test
    public void aMessageIdWithoutItsTokenCountStillShowsThePage() throws Exception {
        // msgId 7894 comes without the token count that the test's name says goes with it, and the
        // search page must still render.
        String p = page("DmhPageServlet?msgId=7894", "pagetype=searchall");
        assertTrue(p, p.contains("name=\"search\""));
    }

    @Test
    public void adHocSelectRunsAndOtherStatementsAreRefused() throws Exception {
        // dialogBean and submit=Run make the ad hoc query bean run the sql field.
        String form = "pagetype=sql&dialogBean=com.ibm.dmh.uiview.DmhViewAdHocQueryBean&submit=Run&sql=";
        String select = page("DmhPageServlet", form + URLEncoder.encode("SELECT SITE_ID FROM DMH.DMH_SITE", "UTF-8"));
        // DMH5106E is the refusal that only a statement other than a select must bring.
        assertTrue(select, select.contains("SITE_ID") && !select.contains("DMH5106E"));
        String delete = page("DmhPageServlet", form + URLEncoder.encode("DELETE FROM DMH.DMH_SITE", "UTF-8"));
        assertTrue(delete, delete.contains("DMH5106E"));
        String bad = page("DmhPageServlet", form + URLEncoder.encode("SELECT NOPE FROM DMH.DMH_SITE", "UTF-8"));
        // A failing select reports DMH5025E naming the bad column, and the message's markup does
        // not show up escaped as visible text.
        assertTrue(bad, bad.contains("DMH5025E") && bad.contains("NOPE") && !bad.contains("&lt;code&gt;"));
    }

    @Test
    public void urlApiRedirectsToTheListOfMatchingAssets() throws Exception {
        // No credentials are sent; the API answers with a redirect built from its parameters.
        HttpURLConnection c = open("UrlApi?AssetType=Program&s_Name=PAY", null, null);
        assertEquals(302, c.getResponseCode());
        String to = c.getHeaderField("Location");
        // AssetType becomes cmpntType and the s_Name search value becomes iText on the summary
        // page.
        assertTrue(to, to.contains("pagetype=summary") && to.contains("cmpntType=Program") && to.contains("iText=PAY"));
    }

    @Test
    public void logViewListsAndShowsTheLogFiles() throws Exception {
        // Written through the main logger so that WsaaWar.log, named by LoggerMgr.init in start(),
        // holds this text.
        LoggerMgr.getMainLogger().log(1, "written for the log view");
        assertTrue(page("LogViewServlet", null).contains("viewFile=WsaaWar.log"));
        assertTrue(page("LogViewServlet?viewFile=WsaaWar.log", null).contains("written for the log view"));
    }

    @Test
    public void svgsbServesTheScrollbarScripts() throws Exception {
        // The svgsb folder is looked up under the copied config folder; a script of the test's own
        // is written there so the served text is known.
        File dir = new File(CommonInitializer.wsaaConfig, "svgsb");
        dir.mkdirs();
        Files.writeString(new File(dir, "DmhSVGScroll.js").toPath(), "function scroll() {}");
        assertEquals("function scroll() {}", page("svgsb/DmhSVGScroll.js", null).trim());
        // A missing script still answers 200, with a not-found text in the body.
        assertTrue(page("svgsb/none.js", null).contains("File not found"));
    }

    @Test
    public void searchAllShowsTheSearchForm() throws Exception {
        assertTrue(page("DmhPageServlet", "pagetype=searchall").contains("name=\"search\""));
    }

    @Test
    public void summarySearchFormAndASearchThatMatchesNothing() throws Exception {
        String dataElements = page("DmhPageServlet", "pagetype=summary&cmpntType=2");
        // The data element summary offers select-all and deselect-all links for its datatype list.
        assertTrue(dataElements, dataElements.contains("javascript:selectAllInList('datatype')")
            && dataElements.contains("deselectAllInList('datatype')"));
        String none = page("DmhPageServlet", "pagetype=summary&cmpntType=26&iText=NOSUCHAPP&Submit=1");
        // split with limit -1 keeps trailing empty pieces, so equal piece counts mean as many <div
        // as </div>; for example <div><div></div></div> splits into three pieces either way.
        assertEquals(none, none.split("<div", -1).length, none.split("</div>", -1).length);
    }

    @Test
    public void wizardsShowTheirFirstPage() throws Exception {
        for (String type : new String[] {"scanningOptions"}) { // the others run to their end below
            String p = page("DmhPageServlet", "pagetype=DmhWizard&dialog=1&jump=1&wizardType=" + type);
            // dialog=1 and jump=1 open the wizard at its first page; DMH5105E must not appear
            // there.
            assertTrue(type, p.contains("wiz_caption_heading") && p.contains("name=\"dialogBean\"") && !p.contains("DMH5105E"));
        }
    }
    @Test
    public void createUpdateAndDeleteAnApplication() throws Exception {
        // Creates through the page form, then reads the details page back by the key the answer's
        // link carried.
        String key = createApplication("APP1");
        assertTrue(page("DmhPageServlet", "pagetype=details&cmpntType=26&key=" + key).contains("APP1"));
        // The update posts new names to a URL naming the key and answers with a redirect to the
        // details page.
        HttpURLConnection update = open("DmhPageServlet?pagetype=update&cmpntType=26&mode=2&key=" + key, "dmhpw",
            "app_name=APP2&long_name=APP2&description=Second");
        assertEquals(302, update.getResponseCode());
        assertTrue(update.getHeaderField("Location").contains("pagetype=details"));
        assertTrue(page("DmhPageServlet", "pagetype=details&cmpntType=26&key=" + key).contains("APP2"));
        // Deleting is an empty POST to the summary URL naming the type and key to delete.
        HttpURLConnection delete = open("DmhPageServlet?pagetype=summary&cmpntType=26&cmpntDeleteType=26&cmpntDelete=" + key, "dmhpw", "");
        assertEquals(302, delete.getResponseCode());
        // The row is gone from the table, checked on a connection of the test's own.
        assertEquals(0, sql("SELECT COUNT(*) FROM DMH.DMH_APPLICATION WHERE APPLICATION_ID = ?", Integer.valueOf(key)));
    }
    @Test
    public void queryServletAnswersPingAndTheEndOfCrawlSignal() throws Exception {
        // Both control requests answer with a small tagged body naming the request and OK.
        assertTrue(page("DmhAlQueryServlet?SQL=PING", null).contains("<PING>OK</PING>"));
        assertTrue(page("DmhAlQueryServlet?SQL=SIGNAL&FLAG=END_OF_CRAWL", null).contains("<END_OF_CRAWL>OK</END_OF_CRAWL>"));
    }

    @Test
    public void aSiteShowsInTheQueryServletViewsAndOnItsDetailsPage() throws Exception {
        // Inserted directly, so the site exists before the query servlet and the details page are
        // asked for it.
        try (Connection c = DriverManager.getConnection("jdbc:db2derby:memory:webapp", "dmhadmin", "dmhpw");
                PreparedStatement st = c.prepareStatement("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME, DESCRIPTION, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?)")) {
            st.setInt(1, 77);
            st.setString(2, "SITE77");
            st.setString(3, "Seventy-seven");
            st.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            st.executeUpdate();
        }
        String list = page("DmhAlQueryServlet?SQL=ListView&Name=Site", null);
        assertTrue(list, list.contains("<td class=\"table_data\">SITE77</td>"));
        String detail = page("DmhAlQueryServlet?SQL=DetailView&Name=Site&Id=77", null);
        assertTrue(detail, detail.contains("<h3>Site - SITE77</h3>") && detail.contains("Seventy-seven"));
        String details = page("DmhPageServlet", "pagetype=details&cmpntType=25&key=77");
        assertTrue(details, details.contains("SITE77") && details.contains("Seventy-seven") && !details.contains("Exception"));
        page("DmhPageServlet", "pagetype=details&key=77"); // no component type: answered, not a server error
        // Whitespace is removed so the count link can be matched whatever the page's layout.
        String counts = page("DmhAlQueryServlet?SQL=CountView&Name=Summary&S=SITE77", null).replaceAll("\\s+", "");
        // The summary for S=SITE77 counts one site, linked to the site list.
        assertTrue(counts, counts.contains("<b>Results</b>") && counts.contains("Name=Site&SearchProps=&SearchVals='>1</a>"));
    }

    @Test
    public void listViewExportsItsRowsAsCsvWhateverTheirCharacters() throws Exception {
        // The euro sign lies outside ISO-8859-1, so only a UTF-8 export can carry it.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 7801, "SITE\u20ac7801");
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=Site&ExportFormat=CSV", "dmhpw", null);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            byte[] csv = in.readAllBytes();
            // Content-Length must count encoded bytes, not characters: the euro sign alone is
            // three bytes in UTF-8.
            assertEquals(c.getContentLength(), csv.length);
            assertTrue(new String(csv, StandardCharsets.UTF_8).contains("SITE\u20ac7801"));
        }
    }

    @Test
    public void queryServletAdminActionReportsBackAfterTheRedirect() throws Exception {
        // An admin action sent on a list view runs, then redirects back to the view.
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=Site&Action=ReloadUi", "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        String to = c.getHeaderField("Location");
        // The action's messages travel in the redirect's Msgs parameter.
        assertTrue(to, to.contains("&Msgs="));
        // Only the part from the servlet name on is kept, since page() puts base in front itself.
        assertTrue(page(to.substring(to.indexOf("DmhAlQueryServlet")), null).contains("DMH5296I"));
    }

    /** A Java class, a JSP and a C++ file: name, language, analyzer table, asset name. */
    static final String[][] SCANNED = {{"Hello.java", "java", "DMH_JAVA", "Hello"}, {"index.jsp", "jsp", "DMH_JSP", "index"}, {"a.cpp", "cpp", "DMH_CPP", "a"}};

    /** Stores (once) the SCANNED files as the scanner does: the file, and its asset in the analyzer's table. */
    static synchronized void scanned() throws Exception {
        // The first file's row marks that all three are stored, so tests may call this any number
        // of times; synchronized keeps two callers from inserting at once. equals(1) holds because
        // the count is an Integer.
        boolean stored = sql("SELECT COUNT(*) FROM DMH.DMH_FILE WHERE FILE_ID = 2100").equals(1);
        for (int i = 0; i < SCANNED.length && !stored; i++) {
            // File ids 2100, 2101 and 2102, each stored as the distributed scanner's tool.
            sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
                2100 + i, SCANNED[i][0], SCANNED[i][1], "MAIN", QueryService.TOOL_DIST, "C", new Timestamp(System.currentTimeMillis()));
            // Each asset, ids 2110 to 2112, goes into its language's table with PHYSICAL_ID naming
            // its file.
            sql("INSERT INTO DMH." + SCANNED[i][2] + " (ASSET_ID, NAME, PHYSICAL_ID) VALUES (?, ?, ?)", 2110 + i, SCANNED[i][3], 2100 + i);
        }
    }

    @Test
    public void scannedFilesShowTheirDetailsAndTheScanRootsItsList() throws Exception {
        scanned();
        String[] headings = {"Java Class - Hello", "Jsp - index", "Cpp - a"};
        for (int i = 0; i < headings.length; i++) {
            // Type 9 details for each stored file id must head with its analyzer type and asset
            // name.
            String p = page("DmhPageServlet", "pagetype=details&cmpntType=9&key=" + (2100 + i));
            assertTrue(p, p.contains("<h3>" + headings[i] + "</h3>") && p.contains("<b>Physical id</b>"));
        }
        // A type above 99 has no page of the z/OS model (no DmhComponentType): its details are its detail view.
        HttpURLConnection d = open("DmhPageServlet?pagetype=details&cmpntType=103&key=1", "dmhpw", null);
        // The answer is a redirect to the query servlet's detail view of Java class 1, checked
        // through its Location.
        assertTrue(d.getHeaderField("Location"), d.getHeaderField("Location").contains("?SQL=DetailView&Name=JavaClass&Id=1"));
        // The scan root queue actions redirect to this list.
        String p = page("DmhAlQueryServlet?SQL=ListView&Name=DistScanRoot", null);
        // The scan root list shows its heading and its Last scanned column; DMH5297E would be the
        // view's error.
        assertTrue(p, p.contains("<h3>Dist Scan Root</h3>") && p.contains(">Last scanned</th>") && !p.contains("DMH5297E"));
    }

    @Test
    public void summariesCountTheStoredRows() throws Exception {
        scanned();
        String members = page("DmhPageServlet", "pagetype=summary&cmpntType=9");
        // The expected count is queried at the moment of the check, since other tests add files
        // too.
        assertTrue(members, members.contains("Member&nbsp;(" + sql("SELECT COUNT(*) FROM DMH.DMH_FILE") + ")"));
        String counts = page("DmhAlQueryServlet?SQL=CountView&Name=Summary", null).replaceAll("\\s+", "");
        assertTrue(counts, counts.contains("Name=Site&SearchProps=&SearchVals='>" + sql("SELECT COUNT(*) FROM DMH.DMH_SITE") + "</a>"));
        // A program's two data elements, one at the top level: the top-level filter counts only that one.
        sql("INSERT INTO DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) VALUES (?, ?, ?)", 2950, "PGM2950", 2100);
        for (int i = 0; i < 2; i++) {
            sql("INSERT INTO DMH.DMH_SYMBOL (SYMBOL_ID, SYMBOL_TEXT) VALUES (?, ?)", 2950 + i, "FIELD" + i);
            // Both aliases share ROOT_ALIAS_ID 2950, so only alias 2950 is its own root and the
            // top-level filter should count it alone of the two.
            sql("INSERT INTO DMH.DMH_DATA_ELMT_ALAS (ALIAS_ID, COMP_UNIT_ID, SYMBOL_ID, ROOT_ALIAS_ID) VALUES (?, ?, ?, ?)", 2950 + i, 2950, 2950 + i, 2950);
        }
        String tops = page("DmhPageServlet", "pagetype=summary&cmpntType=2&DEAtops=1");
        // Again the expected number comes from a live count, which covers rows of other tests as
        // well.
        assertTrue(tops, tops.contains("&nbsp;(" + sql("SELECT COUNT(*) FROM DMH.DMH_DATA_ELMT_ALAS WHERE ALIAS_ID = ROOT_ALIAS_ID") + ")"));
    }

    @Test
    public void exploreShowsTheAssetCountsAndTheHomePageSearchReachesIt() throws Exception {
        scanned();
        String p = page("DmhPageServlet", "pagetype=explore");
        // The explore page lists asset types such as Bms Map and offers its own search field.
        assertTrue(p, p.contains("Bms Map") && !p.contains("Exception") && p.contains("name=\"iText\""));
        // With scanned() run, exactly one Java class is counted.
        assertTrue(p, p.replaceAll("\\s+", "").contains("Name=JavaClass&SearchProps=&SearchVals='>1</a>"));
        String search = page("DmhPageServlet", "pagetype=searchall");
        // The home page's search posts to the explore page through a hidden pagetype field.
        assertTrue(search, search.contains("<INPUT type=\"HIDDEN\" name=\"pagetype\" value=\"explore\"/>"));
        String found = page("DmhPageServlet?pagetype=explore&iText=Hello*&Submit=1", null).replaceAll("\\s+", "");
        // Hello* matches the stored Hello, and the count link carries the search property and
        // value.
        assertTrue(found, found.contains("Name=JavaClass&SearchProps=Name&SearchVals=Hello*'>1</a>"));
    }

    @Test
    public void anEmptySearchValueSearchesEverything() throws Exception {
        // An empty search value must not turn into a filter that breaks the query.
        String list = page("DmhAlQueryServlet?SQL=ListView&Name=Site&SearchProps=Name&SearchVals=", null);
        assertTrue(list, list.contains("<h3>Sites</h3>") && !list.contains("DMH5297E"));
        String counts = page("DmhAlQueryServlet?SQL=CountView&Name=Summary&SearchProps=Name&SearchVals=", null);
        assertTrue(counts, counts.contains("<b>Results</b>") && !counts.contains("Exception"));
    }

    /** An action of the work queue view; the page it redirects back to, with the action's message. */
    static String queueAction(String action) throws Exception {
        // Every queue action is sent on the work processor's list view and answered with a
        // redirect.
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=WorkProcessor&Action=" + action, "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        String to = c.getHeaderField("Location");
        // Following the redirect by hand shows the list with the action's message.
        String p = page(to.substring(to.indexOf("DmhAlQueryServlet")), null);
        assertTrue(p, p.contains("<h3>Work queue</h3>"));
        return p;
    }

    @Test
    public void workQueueViewQueuesAndCancelsWork() throws Exception {
        // DMH7902I names the work that was queued.
        assertTrue(queueAction("SerialTest").contains("DMH7902I SerialTest"));
        // The three works run one after another, none rejected as a duplicate.
        Pattern done = Pattern.compile("<td class=\"table_data\">SerialTest</td><td class=\"table_data\">4</td>");
        // Counts the rows showing SerialTest in status 4; three are expected once all have run.
        long finished = 0;
        // Up to 100 polls 100 ms apart, each loading the whole list, until three rows match.
        for (int i = 0; i < 100 && finished < 3; i++) {
            Thread.sleep(100);
            finished = done.matcher(page("DmhAlQueryServlet?SQL=ListView&Name=WorkProcessor", null)).results().count();
        }
        assertEquals(3, finished);
        // Canceling an id that no work has reports zero works canceled.
        assertTrue(queueAction("Cancel&ActionParam=Ids&Ids=99999").contains("DMH7903I 0")); // no such work
    }

    @Test
    public void workQueueViewRunsConcurrentWorkSetsItsFlagAndDeletesIt() throws Exception {
        assertTrue(queueAction("ConcurrentTest").contains("DMH7902I ConcurrentTest"));
        // The three works run side by side; finished work stays listed (status 4) until deleted.
        Pattern done = Pattern.compile("<td class=\"table_data\">(\\d+)</td><td class=\"table_data\">ConcurrentTest</td><td class=\"table_data\">4</td>");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 100 && ids.size() < 3; i++) {
            Thread.sleep(100);
            // Cleared each round, because every page load lists all matching rows again.
            ids.clear();
            for (Matcher m = done.matcher(page("DmhAlQueryServlet?SQL=ListView&Name=WorkProcessor", null)); m.find(); ) {
                ids.add(Integer.valueOf(m.group(1)));
            }
        }
        assertEquals(3, ids.size());
        // Sets Flag2 on the first finished work through the _FlagName and _Id parameters.
        queueAction("SetFlag&_FlagName=Flag2&_Id=" + ids.get(0));
        // ColumnProps limits the view to id, name and flags, so the flag cell follows the name
        // cell.
        String flags = page("DmhAlQueryServlet?SQL=ListView&Name=WorkProcessor&ColumnProps=WorkId,Name,FlagsSet", null);
        assertTrue(flags, flags.contains(ids.get(0) + "</td><td class=\"table_data\">ConcurrentTest</td><td class=\"table_data\">Flag2</td>"));
        String p = queueAction("Delete&ActionParam=Ids&Ids=" + ids.get(0));
        // DMH7904I 1 reports one row deleted, and the id's row is no longer listed.
        assertTrue(p, p.contains("DMH7904I 1") && !p.contains("<tr><td class=\"table_data\">" + ids.get(0) + "</td>"));
    }

    @Test
    public void applicationDiagramIsWrittenStreamedAndShownThroughACustomLink() throws Exception {
        // A fresh application's details page embeds an SVG diagram.
        String key = createApplication("DIAG");
        assertTrue(diagram("pagetype=details&cmpntType=26&key=" + key).contains("<svg"));
        // Registers link 7 with a handler class for details pages of applications.
        sql("INSERT INTO DMH.DMH_HTML_LINK (LINK_ID, PAGE_TYPE_ID, CMPNT_TYPE_ID, CLASS_NAME) VALUES (?, ?, ?, ?)",
            7, DmhHTMLLinkManager.DETAILS_LINKS, AssetType.ID_APPLICATION, "com.ibm.dmh.uiview.DmhViewBasicDiagramLinkHandler");
        // The details page now offers the custom link by its id.
        assertTrue(page("DmhPageServlet", "pagetype=details&cmpntType=26&key=" + key).contains("linkTypeId=7"));
        // Opening the custom link gives a page embedding the diagram as an SVG object.
        String link = page("DmhPageServlet", "pagetype=DmhCustomLink&linkTypeId=7&cmpntType=26&key=" + key);
        assertTrue(link, link.contains("<object type=\"image/svg+xml\""));
    }

    @Test
    public void annotationTextIsSavedAndShown() throws Exception {
        String key = createApplication("NOTED");
        // The annotation page of an application; its text field's name, annot_ and a number, is
        // read from the page.
        String form = "pagetype=DmhManageAnnotText&dialogBean=com.ibm.dmh.uiview.DmhViewManageAnnotTextBean&cmpntType=26&key=" + key;
        Matcher m = Pattern.compile("name=\"(annot_\\d+)\"").matcher(page("DmhPageServlet", form));
        assertTrue(m.find());
        // Posting that field with text saves it and reports DMH5013I; + is a space in form
        // encoding.
        assertTrue(page("DmhPageServlet", form + "&" + m.group(1) + "=Kept+for+later").contains("DMH5013I"));
        String p = page("DmhPageServlet", "pagetype=DmhManageAnnotText&cmpntType=26&key=" + key);
        // Reopened, the page shows the saved text in its textarea.
        assertTrue(p, p.contains(">Kept for later</textarea>"));
    }

    @Test
    public void scanningOptionsShowEachTab() throws Exception {
        // Each of the six tabs must render with an active tab and no exception.
        for (int tab = 1; tab <= 6; tab++) {
            String p = page("DmhPageServlet", "pagetype=DmhScanningOptions&tab=" + tab);
            assertTrue(p, p.contains("active_tab") && !p.contains("Exception"));
        }
    }

    @Test
    public void cobolFileDetailsAndTheFileSummaryShowTheirTexts() throws Exception {
        // A COBOL member in a container of a site, joined through DMH_FILE_TO_CONT.
        sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
            9101, "PAYCALC", "COB", "MAIN", 1, "C", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 9101, "SITE9101");
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, CONTAINER_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", 9101, "/src/cobol", "NTFS", 9101);
        sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?)", 9101, 9101);
        String details = page("DmhPageServlet", "pagetype=details&cmpntType=9&key=9101");
        // The member details show the language data label and no NOT found text.
        assertTrue(details, details.contains("Memlanguagedata") && !details.contains("NOT found"));
        // the metric of wsaa-metrics.xml, described in DMH_ATTR_NAME
        String summary = page("DmhPageServlet", "pagetype=summary&cmpntType=9");
        // Lines of code must come with its description.
        assertTrue(summary, summary.contains("Lines of code") && !summary.contains("Description missing"));
        // The metrics configuration must have loaded without errors; its status is the assertion's
        // message.
        assertTrue(MetricsConfig.getStatus().toString(), !MetricsConfig.getStatus().errorsOccurred());
    }

    /**
     * The scanner's crawl (AssetLocatorApplication after its start) of the scan root of one file, in tmp/root; the file's id.
     * Its post-processor manager is then the JVM's only one: the tests that scan run after the web application's
     * post-processing test (JUnit's order of the names).
     */
    static Object scanned(String root, String name, String text) throws Exception {
        // The pattern folder the scanner reads, relative to the copied config folder.
        new File(CommonInitializer.wsaaConfig, "../assetloc/config/patterns").mkdirs();
        // newFolder fails if the folder exists, so each caller passes a root name no other test
        // uses.
        File tree = tmp.newFolder(root);
        Files.writeString(new File(tree, name).toPath(), text);
        // The scanner is started again for each crawl and hands back its crawler manager.
        CrawlerManager crawlers = TestDatabase.startScanner();
        // The root is added under the configured distributed site with the file system crawler and
        // the tree's path.
        QueryService.addDistScanRoot(root, "dmhadmin", "", ConfigMgr.get("Common.Site_distributed.name"), "FileSystem", null,
            Collections.singletonMap("path", tree.getPath()), true);
        crawlers.invokeAllCrawlers();
        // The file is looked up by name; if that name were stored twice, only the first row found
        // comes back.
        return sql("SELECT FILE_ID FROM DMH.DMH_FILE WHERE FILE_NAME = ?", name);
    }

    @Test
    public void scannedFileIsRetrievedAndShownInTheSourceViewer() throws Exception {
        // A COBOL file scanned into the tmp/tree root; its id is kept.
        Object id = scanned("tree", "PAY.cbl", "       PROGRAM-ID. PAY.\n");
        File tree = new File(tmp.getRoot(), "tree");

        // Retrieved without credentials, as an attachment named after the scanned file.
        HttpURLConnection file = open("RetrieveFileServlet?Table=DMH_FILE&Id=" + id, null, null);
        assertEquals("attachment; filename=\"PAY.cbl\"", file.getHeaderField("Content-Disposition"));
        assertEquals("       PROGRAM-ID. PAY.\n", new String(file.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The source viewer asks the host for the member: the folder's copy of the scanned file.
        new File(libraries, tree.getPath()).mkdirs();
        // The source viewer reads this copy, not the scanned file, so its text differs on purpose.
        Files.writeString(new File(libraries, tree.getPath() + "/PAY.cbl").toPath(), "LINE ONE\nLINE TWO\n");
        // line=2 asks the viewer to mark the second line.
        String source = page("DmhPageServlet", "pagetype=DmhSourceViewer&CodeType=Text&line=2&Id=" + id);
        // Each line gets an anchor such as L1, and the requested line is in bold.
        assertTrue(source, source.contains("L1\"></a>LINE ONE") && source.contains("<b>LINE TWO</b>"));
    }

    @Test
    public void scannedMemberDetailsPageShowsTheLanguageName() throws Exception {
        // A root name of its own, since tmp folders may not repeat.
        Object id = scanned("cobol", "PAYLANG.cbl", "       PROGRAM-ID. PAYLANG.\n");
        String p = page("DmhPageServlet", "pagetype=details&cmpntType=9&key=" + id);
        assertTrue(p, p.contains("Memlanguagedata: Cobol, cbl"));
    }

    @Test
    public void scanRootApplicationHasItsDetailsPage() throws Exception {
        scanned("approot", "APP.txt", "text\n");
        // The crawl created a default application named after the root, found here by its short
        // name.
        Object appl = sql("SELECT APPLICATION_ID FROM DMH.DMH_APPLICATION WHERE SHORT_NAME = ?", "approot");
        String p = page("DmhPageServlet", "pagetype=details&cmpntType=26&key=" + appl);
        assertTrue(p, p.contains("Default Application for Crawl Root approot") && !p.contains("Exception"));
    }

    @Test
    public void dataSetViewerShowsTheDataSet() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 88, "SITE88");
        // A data set at site 88 with GDG_BASE_ID 0.
        sql("INSERT INTO DMH.DMH_DATASET (DATASET_ID, DATASET_NAME, SITE_ID, GDG_BASE_ID, CREATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?)",
            5, "PAY.MASTER", 88, 0, new Timestamp(System.currentTimeMillis()));
        String p = page("DmhPageServlet", "pagetype=DmhDataSetViewer&Id=5");
        // The viewer heads with the data set name and shows its dds tab.
        assertTrue(p, p.contains("<h3>PAY.MASTER</h3>") && p.contains("Tab dds") && !p.contains("Exception"));
    }

    @Test
    public void containersAreAddedToAConcatenationSet() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 99, "SITE99");
        // The site's resource manager of type PDS, id 4.
        sql("INSERT INTO DMH.DMH_RESOURCE_MNGR (RESOURCE_MNGR_ID, RESOURCE_TYPE, SITE_ID, CREATE_TOOL_ID) VALUES (?, ?, ?, ?)", 4, "PDS", 99, -1);
        // the columns DmhMetaComponentConcatenationSet.create writes
        sql("INSERT INTO DMH.DMH_INCLUDE_CONCAT (CONCAT_SET_ID, CONCAT_SET_NAME, CREATE_USER_ID) VALUES (?, ?, ?)", 3, "COPYLIBS", "DMHADMIN");
        // The host accepts only libraries it has; these folders give it both.
        new File(libraries, "PAY.COPY").mkdir();
        new File(libraries, "PAY.COPY2").mkdir();
        // The names are typed in lower case, with a blank and quotes; the page saves both under
        // the site and redraws without its text area.
        String p = page("DmhPageServlet?pagetype=DmhAddContainers&key=3&site=99&cnrType=PDS",
            "dialogBean=com.ibm.dmh.uiview.DmhViewAddContainersBean&containers=" + URLEncoder.encode("pay.copy, 'pay.copy2'", "UTF-8"));
        assertTrue(p, !p.contains("<textarea") && !p.contains("Exception"));
        // Two containers named PAY.COPY... at site 99 are in set 3, so both the lower-case and the
        // quoted names were read as library names.
        assertEquals(2, sql("SELECT COUNT(*) FROM DMH.DMH_CONTAINER C, DMH.DMH_LIBINCL_CONCAT L WHERE L.CONCAT_SET_ID = 3"
            + " AND L.LIBRARY_ID = C.CONTAINER_ID AND C.SITE_ID = 99 AND C.CONTAINER_NAME LIKE 'PAY.COPY%'"));
    }

    @Test
    public void deletedConcatenationSetTakesItsMembersSqlAssignmentAlong() throws Exception {
        sql("INSERT INTO DMH.DMH_INCLUDE_CONCAT (CONCAT_SET_ID, CONCAT_SET_NAME, CREATE_USER_ID) VALUES (?, ?, ?)", 8, "SQLLIBS", "DMHADMIN");
        // Member 9204's attribute names set 8 as its SQL concatenation set.
        sql("INSERT INTO DMH.DMH_MEM_NUM_ATTR (MEMBER_ID, ATTR_TYPE_ID, ATTR_NUM_VALUE) VALUES (?, ?, ?)", 9204, DmhComponentAttribute.ID_SOURCE_SQL_CONCATENATION_SET_ID, 8);
        // confirm=2 deletes set 8 through the summary page, answered with a redirect.
        HttpURLConnection delete = open("DmhPageServlet?pagetype=summary&cmpntType=31&confirm=2&cmpntDeleteType=31&cmpntDelete=8", "dmhpw", "");
        assertEquals(302, delete.getResponseCode());
        // The member's attribute went with the set.
        assertEquals(0, sql("SELECT COUNT(*) FROM DMH.DMH_MEM_NUM_ATTR WHERE ATTR_NUM_VALUE = 8"));
    }

    @Test
    public void detailsPagesShowTransactionsAndMapsWithoutTheirGroupRunUnitOrMapSet() throws Exception {
        // Site 0 and run unit 0 name no stored row.
        sql("INSERT INTO DMH.DMH_ONLINE_REGION (REGION_ID, REGION_NAME, REGION_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", 9201, "CICSA", "C", 0);
        sql("INSERT INTO DMH.DMH_TRANSACTION (TRANSACTION_ID, TRANSACTION_NAME, REGION_ID, REGION_TYPE_CD, RUN_UNIT_ID) VALUES (?, ?, ?, ?, ?)", 9201, "TRNC", 9201, "C", 0);
        sql("INSERT INTO DMH.DMH_TRANSACTION (TRANSACTION_ID, TRANSACTION_NAME, REGION_ID, REGION_TYPE_CD, RUN_UNIT_ID) VALUES (?, ?, ?, ?, ?)", 9202, "TRNI", 9201, "I", 0);
        // Map set 0 names no stored row either.
        sql("INSERT INTO DMH.DMH_MAP (MAP_ID, MAPSET_ID, MAP_NAME) VALUES (?, ?, ?)", 9203, 0, "MAPA");
        // Each row gives the type, key and expected name; the page must not link a missing parent
        // as key -1.
        for (String[] t : new String[][] {{"6", "9201", "TRNC"}, {"29", "9202", "TRNI"}, {"13", "9203", "MAPA"}}) {
            String p = page("DmhPageServlet", "pagetype=details&cmpntType=" + t[0] + "&key=" + t[1]);
            assertTrue(p, p.contains(t[2]) && !p.contains("key=-1") && !p.contains("Exception"));
        }
    }

    @Test
    public void cicsTransactionSummaryAndARunUnitsTabListTheTransactionBesideItsGroupChoice() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 9801, "SITE9801");
        sql("INSERT INTO DMH.DMH_ONLINE_REGION (REGION_ID, REGION_NAME, REGION_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", 9801, "CICSR", "C", 9801);
        sql("INSERT INTO DMH.DMH_CICS_GROUP (GROUP_ID, NAME, REGION_ID) VALUES (?, ?, ?)", 9801, "GRPR", 9801);
        sql("INSERT INTO DMH.DMH_EP_SYMBOL (EP_SYMBOL_ID, EP_SYMBOL) VALUES (?, ?)", 9801, "RUNR");
        // Run unit 9801 at the same site, with timestamp 0.
        sql("INSERT INTO DMH.DMH_RUN_UNIT (RUN_UNIT_ID, EP_SYMBOL_ID, SITE_ID, UPDATE_TIMESTAMP, ANALYSIS_STATUS_CD) VALUES (?, ?, ?, ?, ?)", 9801, 9801, 9801, new Timestamp(0), "C");
        sql("INSERT INTO DMH.DMH_TRANSACTION (TRANSACTION_ID, TRANSACTION_NAME, REGION_ID, REGION_TYPE_CD, RUN_UNIT_ID) VALUES (?, ?, ?, ?, ?)", 9801, "TRNR", 9801, "C", 9801);
        // The transaction summary and run unit 9801's tab 3 both list TRNR.
        for (String url : new String[] {"pagetype=summary&cmpntType=6&Submit=1&iText=TRNR", "pagetype=details&cmpntType=5&tab=3&key=9801"}) {
            String p = page("DmhPageServlet", url);
            // The group choice shows the region and the group joined by an arrow.
            assertTrue(p, p.contains(">TRNR</a>") && p.contains(">CICSR -> GRPR</option>"));
        }
    }

    @Test
    public void summariesOfTypesWithoutSiteOrApplicationScopeOfferNeither() throws Exception {
        // Literals (12), job steps (8) and online data stores (19) are not scoped by site or application.
        for (String type : new String[] {"12", "8", "19"}) {
            String p = page("DmhPageServlet", "pagetype=summary&cmpntType=" + type);
            // Neither the site nor the application field may appear on these summaries.
            assertTrue(type, !p.contains("name=\"site\"") && !p.contains("name=\"application\""));
        }
    }

    @Test
    public void dataElementListTellsTheElementsOfACopybookFromTheProgramsOwn() throws Exception {
        // A program (compile unit 9301) in member 9302, one element declared there and one in the copybook 9303.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 9301, "SITE9301");
        // One statement inserts both containers; PAY.COBOL holds the program, PAY.COPY the
        // copybook.
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, CONTAINER_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)", 9301, "PAY.COBOL", "PDS", 9301, 9302, "PAY.COPY", "PDS", 9301);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)",
            9302, "PAYROLL", "COB", "MAIN", 1, "C", now, 9303, "PAYREC", "COB", "INCL", 1, "C", now);
        sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?), (?, ?)", 9301, 9302, 9302, 9303);
        sql("INSERT INTO DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) VALUES (?, ?, ?)", 9301, "PAYROLL", 9302);
        sql("INSERT INTO DMH.DMH_SYMBOL (SYMBOL_ID, SYMBOL_TEXT) VALUES (?, ?), (?, ?)", 9301, "WS-TOTAL", 9302, "PR-NAME");
        // Alias 1 lies in member 9302, the program's own; alias 2 in member 9303, the copybook.
        sql("INSERT INTO DMH.DMH_DATA_ELMT_ALAS (COMP_UNIT_ID, ALIAS_ID, MEMBER_ID, SYMBOL_ID, DATA_TYPE_CD, LOGICAL_LENGTH, PHYS_LENGTH, LEVEL) VALUES (?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?)",
            9301, 1, 9302, 9301, "PD", 7, 4, 1, 9301, 2, 9303, 9302, "AN", 20, 20, 5);
        String p = page("DmhPageServlet", "pagetype=summary&cmpntType=2");
        // The program's element is marked as not in a copybook; the other is marked yes, with
        // library(member) as its title.
        assertTrue(p, p.contains(">Deaincopyno<") && p.contains("title=\"PAY.COPY(PAYREC)\">Deaincopyyes<"));
    }

    /** Posts a wizard page to its form's action as its buttons do: the given fields, then the page's hidden fields. */
    static String post(String wizardPage, String fields) throws Exception {
        // The form's action path after /dmh/; the body still goes URL-encoded, as open() sends
        // every form.
        Matcher a = Pattern.compile("<form method=\"post\" enctype=\"multipart/form-data\" action=\"/dmh/([^\"]*)\"").matcher(wizardPage);
        assertTrue(wizardPage, a.find());
        StringBuilder form = new StringBuilder(fields);
        // Hidden fields in the page's own order, matched whatever the case of the tag.
        Matcher m = Pattern.compile("(?i)<input type=\"hidden\"\\s+name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(wizardPage);
        while (m.find()) {
            // Entities are undone with &amp; last, so a value written &amp;lt; becomes &lt;, not
            // <.
            String value = m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
            // Names are appended as they stand and values encoded; the given fields come first, so
            // a servlet reading one value of a name gets the given one over a hidden one.
            form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // Posted through page(), so the answer must be 200.
        return page(a.group(1), form.toString());
    }

    /** Refreshes the impact analysis progress page until the work processor has finished the analysis. */
    static String analyzed(String progressPage) throws Exception {
        // Refreshes while the Finish button is disabled, up to 100 times 200 ms apart.
        for (int i = 0; i < 100 && progressPage.contains("name=\"finish\" value=\"Finish\" disabled"); i++) {
            Thread.sleep(200);
            // custom1 with direction SAME reloads the same progress page.
            progressPage = post(progressPage, "direction=SAME&sameButton=custom1");
        }
        return progressPage;
    }

    @Test
    public void impactAnalysisIsCreatedRunByTheWorkProcessorRenamedAndRerun() throws Exception {
        // Site 66 and data set 6 are the analysis' seed.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 66, "SITE66");
        sql("INSERT INTO DMH.DMH_DATASET (DATASET_ID, DATASET_NAME, SITE_ID, GDG_BASE_ID, CREATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?)",
            6, "PAY.INPUT", 66, 0, new Timestamp(System.currentTimeMillis()));
        // The data set's "create impact analysis" link; name and description are derived from the data set.
        String p = page("DmhPageServlet?pagetype=DmhWizard&wizardType=createSpecIA&dialog=1&jump=1&assetType=4&key=6&delim=.", null);
        // The first page carries the data set's name and the description built from its name, site
        // and id.
        assertTrue(p, p.contains("value=\"PAY.INPUT\"") && p.contains("PAY.INPUT-SITE66 [6]"));
        p = post(p, "direction=NEXT");
        // The analysis id comes in a hidden field written in upper case.
        Matcher m = Pattern.compile("NAME=\"S_iaId\" VALUE=\"(\\d+)\"").matcher(p);
        assertTrue(p, m.find() && p.contains("name=\"iaLevel\""));
        Integer id = Integer.valueOf(m.group(1));
        String impacts = "SELECT COUNT(*) FROM DMH.DMH_CHANGE_IMPACT WHERE PROJECT_ID = ?";
        // Level 2 is chosen on the second page, then the progress page is polled to its end.
        p = analyzed(post(p, "direction=NEXT&iaLevel=2"));
        // Completed, and impact rows were stored for the project.
        assertTrue(p, p.contains(">Completed</td>") && (Integer) sql(impacts, id) > 0);
        // Finishing sends the opener to the new project's details page.
        assertTrue(post(p, "direction=NEXT&finished=1").contains("redirectWindow(window.opener, \"/dmh/DmhPageServlet?pagetype=details&cmpntType=28&key=" + id));
        // The overview diagram closes each line once, and the distributed one's view box takes in its data drum.
        String svg = diagram("pagetype=details&cmpntType=28&key=" + id);
        // A line element is present, and no style attribute follows an element already closed.
        assertTrue(svg, svg.contains("<line ") && !svg.contains("/>\n style="));
        DmhIAOverviewDiagram ia = new DmhIAOverviewDiagram();
        // One direct, one data and one indirect impact fill the diagram's counters.
        ia.putVariables(Map.of("$(DIRECT_COUNT)", "1", "$(DATA_COUNT)", "1", "$(INDIRECT_COUNT)", "1"));
        svg = ia.getDistributedDiagram().toString();
        Matcher box = Pattern.compile("viewBox=\"0 0 \\d+ (\\d+)\"").matcher(svg);
        Matcher drum = Pattern.compile("#drum\" x=\"\\d+\" y=\"(\\d+)\" width=\"\\d+\" height=\"(\\d+)\"").matcher(svg);
        // The view box height must pass the drum's bottom, its y plus its height: a drum at y 200
        // of height 50 needs a height above 250.
        assertTrue(svg, box.find() && drum.find()
            && Integer.parseInt(box.group(1)) > Integer.parseInt(drum.group(1)) + Integer.parseInt(drum.group(2)));

        // The rename wizard for the same project.
        p = page("DmhPageServlet?pagetype=DmhWizard&wizardType=renameIA&dialog=1&jump=1&iaId=" + id, null);
        // Finishing answers with refreshParent() and saves the new name.
        assertTrue(post(p, "direction=NEXT&finished=1&iaName=PAYIN").contains("refreshParent();"));
        assertEquals("PAYIN", sql("SELECT NAME FROM DMH.DMH_CHANGE_PROJECT WHERE PROJECT_ID = ?", id));

        // The impact rows are removed so that rows found after the rerun can only come from it.
        sql("DELETE FROM DMH.DMH_CHANGE_IMPACT WHERE PROJECT_ID = ?", id);
        p = page("DmhPageServlet?pagetype=DmhWizard&wizardType=reanalyzeIA&dialog=1&jump=1&iaId=" + id, null);
        // Rerun at level 1, then polled to its end.
        p = analyzed(post(p, "direction=NEXT&iaLevel=1"));
        assertTrue(p, p.contains(">Completed</td>") && (Integer) sql(impacts, id) > 0);
    }

    @Test
    public void impactAnalysisScopeListsTheCicsGroupsItReached() throws Exception {
        // Project 3100 with two groups in one region; only group 3120 is among its impacts.
        sql("INSERT INTO DMH.DMH_CHANGE_PROJECT (PROJECT_ID, NAME) VALUES (?, ?)", 3100, "IA3100");
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 3177, "SITE3177");
        sql("INSERT INTO DMH.DMH_ONLINE_REGION (REGION_ID, REGION_NAME, REGION_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", 3110, "CICS3110", "C", 3177);
        for (int i = 0; i < 2; i++) {
            sql("INSERT INTO DMH.DMH_CICS_GROUP (GROUP_ID, NAME, REGION_ID) VALUES (?, ?, ?)", 3120 + i, "GRP312" + i, 3110);
        }
        sql("INSERT INTO DMH.DMH_CHANGE_IMPACT (PROJECT_ID, IMPACT_ID, CMPNT_TYPE_ID, RELATED_ID_1, IN_SCOPE_FLAG) VALUES (?, ?, ?, ?, ?)", 3100, 1, AssetType.ID_CICS_GROUP, 3120, "T");
        // The scope parameter carries project 3100, so the summary lists only groups the analysis
        // reached.
        String p = page("DmhPageServlet", "pagetype=summary&cmpntType=33&scope=0_0_3100_0_");
        assertTrue(p, p.contains("GRP3120") && !p.contains("GRP3121"));
    }

    @Test
    public void projectDiagramNamesTheComponentTypesItsUrlAdds() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Project 4900 of the impact analysis project type, with a batch job and its step.
        sql("INSERT INTO DMH.DMH_CHANGE_PROJECT (PROJECT_ID, NAME, DESCRIPTION, PROJECT_TYPE_ID, CREATE_USER_ID, CREATE_TIMESTAMP, UPDATE_USER_ID, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            4900, "IA4900", "", ImpactMngr.IA_PROJECT_TYPE, "DMHADMIN", now, "DMHADMIN", now);
        sql("INSERT INTO DMH.DMH_BATCH_JOB (BATCH_JOB_ID, BATCH_JOB_NAME, MEMBER_ID, SITE_ID) VALUES (?, ?, ?, ?)", 4900, "PAYJOB49", 0, 0);
        sql("INSERT INTO DMH.DMH_JOB_STEP (BATCH_JOB_ID, JOB_STEP_SEQ, JOB_STEP_NAME) VALUES (?, ?, ?)", 4900, 1, "STEP49");
        // Two impacts: the job, and its step with origin impact 1.
        sql("INSERT INTO DMH.DMH_CHANGE_IMPACT (PROJECT_ID, IMPACT_ID, CMPNT_TYPE_ID, RELATED_ID_1, RELATED_ID_2, IN_SCOPE_FLAG, ORIGIN_IMPACT_ID) VALUES (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)",
            4900, 1, AssetType.ID_BATCH_JOB, 4900, 0, "T", 0, 4900, 2, AssetType.ID_JOB_STEP, 4900, 1, "T", 1);
        // Job steps are not among the full impact diagram's own types, the second diagram of the page: the URL adds them.
        Matcher m = Pattern.compile("data=\"(DmhPageServlet/[^\"]+_2\\.svgz)\"").matcher(page("DmhPageServlet", "pagetype=details&cmpntType=28&key=4900&cmpntTypeIds=7,8"));
        assertTrue(m.find());
        // An svgz is gzip-compressed, so it is read through GZIPInputStream.
        try (InputStream in = new GZIPInputStream(open(m.group(1), "dmhpw", null).getInputStream())) {
            String svg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(svg, svg.contains(">PAYJOB49</text>") && svg.contains(">STEP49</text>"));
        }
    }

    /** A host site SITE<siteId> with a library holding one analyzed COBOL member. */
    private void hostMember(int siteId, int libraryId, String library, int memberId, String member) throws Exception {
        // Site, PDS library and analyzed COBOL member; no compile unit is stored.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME, UPDATE_TIMESTAMP) VALUES (?, ?, ?)", siteId, "SITE" + siteId, new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, CONTAINER_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", libraryId, library, "PDS", siteId);
        sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
            memberId, member, "COB", "MAIN", 1, "C", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?)", libraryId, memberId);
    }

    @Test
    public void membersStatementRangeImpactAnalysisRunsToItsEnd() throws Exception {
        hostMember(2277, 2201, "PAY.COBOL", 2200, "PAYCALC");
        // The member page's "create stmtrange impactproject" link.
        String mp = page("DmhPageServlet", "pagetype=details&cmpntType=9&key=2200");
        // The link's path inside its submitAction call, ending in stmtRange=1.
        Matcher link = Pattern.compile("submitAction\\('/dmh/(DmhPageServlet\\?[^']*stmtRange=1)'").matcher(mp);
        assertTrue(mp, link.find());
        String p = page(link.group(1), null);
        // The statement range wizard opens on the member without DMH5124E.
        assertTrue(p, p.contains("PAYCALC") && !p.contains("DMH5124E"));
        p = post(p, "direction=NEXT&iaStart=1&iaEnd=5");
        Matcher m = Pattern.compile("NAME=\"S_iaId\" VALUE=\"(\\d+)\"").matcher(p);
        assertTrue(p, m.find());
        // Back on the first page, a new end alone is stored.
        p = post(post(p, "direction=BACK"), "direction=NEXT&iaStart=1&iaEnd=3");
        // Only the end changed, to 3, in the project's focus row.
        assertEquals(3, sql("SELECT RANGE_END_LINE FROM DMH.DMH_CHANGE_FOCUS WHERE PROJECT_ID = ?", Integer.valueOf(m.group(1))));
        // Level 2 runs to completion with impacts stored.
        p = analyzed(post(p, "direction=NEXT&iaLevel=2"));
        assertTrue(p, p.contains(">Completed</td>") && (Integer) sql("SELECT COUNT(*) FROM DMH.DMH_CHANGE_IMPACT WHERE PROJECT_ID = ?", Integer.valueOf(m.group(1))) > 0);
    }

    @Test
    public void wholeMemberSeedsShowAsAnalyzedAndReachTheirLibrarysApplication() throws Exception {
        hostMember(2377, 2301, "LOAN.COBOL", 2300, "LOANCALC");
        // Application LOANS holds library 2301, so the member's analysis can reach it.
        sql("INSERT INTO DMH.DMH_APPL_CMPNT (APPLICATION_ID, CMPNT_TYPE_ID, RELATED_ID_1, RELATED_ID_2) VALUES (?, ?, ?, ?)", Integer.valueOf(createApplication("LOANS")), AssetType.ID_LIBRARY, 2301, 0);
        // The form of a member list's selection, the member ticked.
        String p = page("DmhPageServlet?pagetype=DmhWizard&wizardType=createSpecIA&dialog=1&jump=1&assetType=9&delim=_&reqParm=components", "components=2300");
        // NEXT creates the project; its id is in the hidden S_iaId field.
        Matcher m = Pattern.compile("NAME=\"S_iaId\" VALUE=\"(\\d+)\"").matcher(p = post(p, "direction=NEXT"));
        assertTrue(p, m.find());
        assertTrue(analyzed(post(p, "direction=NEXT&iaLevel=2")).contains(">Completed</td>"));
        String project = page("DmhPageServlet", "pagetype=details&cmpntType=28&key=" + m.group(1));
        // A whole member shows the actual range 0, 0 and is not shown as not analyzed.
        assertTrue(project, project.contains("LOAN.COBOL(LOANCALC)</a>&nbsp;Actual range: 0, 0") && !project.contains("Not analyzed"));
        String details = page("DmhPageServlet", "pagetype=details&cmpntType=28&tab=3&key=" + m.group(1));
        // Tab 3 lists the application, the library and the site reached.
        assertTrue(details, details.contains(">LOANS</a>") && details.contains(">LOAN.COBOL<") && details.contains(">SITE2377<"));
    }

    @Test
    public void ddNamesListADdWithoutDisposition() throws Exception {
        hostMember(4677, 4601, "PAY.JCL", 4600, "PAYJOB");
        // Job PAYJOB stored against the member and its site.
        sql("INSERT INTO DMH.DMH_BATCH_JOB (BATCH_JOB_ID, BATCH_JOB_NAME, MEMBER_ID, SITE_ID) VALUES (?, ?, ?, ?)", 4600, "PAYJOB", 4600, 4677);
        sql("INSERT INTO DMH.DMH_DATASET (DATASET_ID, DATASET_NAME, SITE_ID) VALUES (?, ?, ?)", 4600, "PAY.MASTER", 4677);
        // A DD with a data set and status SHR.
        sql("INSERT INTO DMH.DMH_DD_CONCAT (BATCH_JOB_ID, CONCATENATION_SEQ, DATASET_ID, DD_NAME, JOB_STEP_SEQ, STATUS) VALUES (?, ?, ?, ?, ?, ?)", 4600, 1, 4600, "PAYIN", 1, "SHR");
        // A DD in the same step with no data set and no status, only SYSOUT=*.
        sql("INSERT INTO DMH.DMH_DD_CONCAT (BATCH_JOB_ID, CONCATENATION_SEQ, DD_NAME, DATASET_PARM, JOB_STEP_SEQ) VALUES (?, ?, ?, ?, ?)", 4600, 1, "PAYPRT", "SYSOUT=*", 1);
        String p = page("DmhPageServlet", "pagetype=summary&cmpntType=27&Submit=1&iText=PAY*");
        // Both DDs are listed: the data set with SHR, and the SYSOUT parameter of the one without
        // disposition.
        assertTrue(p, p.contains("PAY.MASTER") && p.contains("SHR&nbsp;") && p.contains("SYSOUT=*"));
    }

    @Test
    public void unreferencedMembersLeaveOutThoseInARunUnit() throws Exception {
        hostMember(4777, 4701, "UNREF.COBOL", 4700, "UNREFPGM");
        hostMember(4778, 4702, "REFD.COBOL", 4710, "REFDPGM");
        sql("INSERT INTO DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) VALUES (?, ?, ?)", 4710, "REFDPGM", 4710);
        // Run unit 4710 targets REFDPGM's compile unit.
        sql("INSERT INTO DMH.DMH_RUN_UNIT_CNTNT (RUN_UNIT_ID, TARGET_CU_ID) VALUES (?, ?)", 4710, 4710);
        // unref=1 asks for members no run unit refers to.
        String p = page("DmhPageServlet", "pagetype=summary&cmpntType=9&unref=1");
        assertTrue(p, p.contains("UNREFPGM") && !p.contains("REFDPGM"));
    }

    @Test
    public void statementsAreFoundByTheirAnnotationText() throws Exception {
        hostMember(4877, 4801, "STMT.COBOL", 4800, "STMTPGM");
        sql("INSERT INTO DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) VALUES (?, ?, ?)", 4800, "STMTPGM", 4800);
        sql("INSERT INTO DMH.DMH_STMT_TYPE (STMT_TYPE_ID, DESCRIPTION) VALUES (?, ?)", 4800, "MOVE");
        for (int line : new int[] {10, 20}) {
            sql("INSERT INTO DMH.DMH_CU_STMT (COMP_UNIT_ID, FILE_LINE_NO, MEMBER_ID, SOURCE_LINE_NO, STMT_TYPE_ID, VERB_COLUMN_NO) VALUES (?, ?, ?, ?, ?, ?)", 4800, line, 4800, line, 4800, 8);
        }
        String form = "pagetype=DmhManageAnnotText&dialogBean=com.ibm.dmh.uiview.DmhViewManageAnnotTextBean&cmpntType=17&key=4800_20_8";
        Matcher m = Pattern.compile("name=\"(annot_\\d+)\"").matcher(page("DmhPageServlet", form));
        assertTrue(m.find());
        assertTrue(page("DmhPageServlet", form + "&" + m.group(1) + "=Rounding+checked").contains("DMH5013I"));
        // annots=Rounding* matches the saved annotation text.
        String p = page("DmhPageServlet", "pagetype=summary&cmpntType=17&annots=Rounding*");
        assertTrue(p, p.contains("Sourceline: 20<") && !p.contains("Sourceline: 10<"));
    }

    @Test
    public void analysisReachingAnApplicationThatIsItsOwnParentEnds() throws Exception {
        hostMember(2577, 2501, "CYC.COBOL", 2500, "CYCCALC");
        // Application CYCA, made its own parent below, contains library 2501.
        String appl = createApplication("CYCA");
        sql("UPDATE DMH.DMH_APPLICATION SET PARENT_APPL_ID = APPLICATION_ID WHERE APPLICATION_ID = ?", Integer.valueOf(appl)); // top level to the pages
        sql("INSERT INTO DMH.DMH_APPL_CMPNT (APPLICATION_ID, CMPNT_TYPE_ID, RELATED_ID_1, RELATED_ID_2) VALUES (?, ?, ?, ?)", Integer.valueOf(appl), AssetType.ID_LIBRARY, 2501, 0);
        String p = page("DmhPageServlet?pagetype=DmhWizard&wizardType=createSpecIA&dialog=1&jump=1&assetType=9&delim=_&reqParm=components", "components=2500");
        Matcher m = Pattern.compile("NAME=\"S_iaId\" VALUE=\"(\\d+)\"").matcher(p = post(p, "direction=NEXT"));
        assertTrue(p, m.find());
        // Level 5 lets the analysis walk up the parent chain; analyzed() stops after 100 polls, so
        // an endless analysis fails the Completed check instead of hanging.
        p = analyzed(post(p, "direction=NEXT&iaLevel=5"));
        assertTrue(p, p.contains(">Completed</td>"));
        // The application itself is listed as reached.
        assertTrue(page("DmhPageServlet", "pagetype=details&cmpntType=28&tab=3&key=" + m.group(1)).contains(">CYCA</a>"));
    }

    @Test
    public void helpPageAndDashboardScriptsAnswer() throws Exception {
        // DmhHelp.getPageHelpURL links help.jsp?key=<page key>; without a help bundle the topic is the default one.
        String help = page("help.jsp?key=DETAILS_26", null);
        // The help page shows the key as its heading and index.htm as its topic.
        assertTrue(help, help.contains("<h3>DETAILS_26</h3>") && help.contains("<p>index.htm</p>"));
        // The script includes of DmhViewComponentCounts and MetricsDashboard.
        for (String script : new String[] {"dashboard/homepage.jsp", "dashboard/mainpage.jsp"}) {
            HttpURLConnection c = open(script, null, null);
            assertEquals(200, c.getResponseCode());
            // Both scripts are served as JavaScript.
            assertTrue(script, c.getContentType().startsWith("text/javascript"));
        }
    }

    /** Polls a query until it gives the expected value, as the work processor runs the work in the background. */
    static Object awaited(Object expected, String sql, Object... values) throws Exception {
        // Each call opens a new connection, so rows committed by the work processor are seen.
        Object got = sql(sql, values);
        // Up to 100 more tries 200 ms apart; expected.equals needs the same type, such as Integer
        // for a count.
        for (int i = 0; i < 100 && !expected.equals(got); i++) {
            Thread.sleep(200);
            got = sql(sql, values);
        }
        // The last value is returned on time-out, so the caller's assertEquals shows what was
        // there.
        return got;
    }

    @Test
    public void scanRootQueuedForPostprocessingIsPostprocessedAtTheEndOfCrawlSignal() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 55, "SITE55");
        sql("INSERT INTO DMH.DMH_RESOURCE_MNGR (RESOURCE_MNGR_ID, RESOURCE_NAME, RESOURCE_TYPE, SITE_ID) VALUES (?, ?, ?, ?)", 55, "FileSystem", "FileSystem", 55);
        // Root 55 of status 1 under a file system resource manager at site 55.
        sql("INSERT INTO DMH.DMH_CRAWL_ROOT (CRAWL_ROOT_ID, CRAWL_ROOT_NAME, RESOURCE_MNGR_ID, STATUS, USERNAME) VALUES (?, ?, ?, ?, ?)", 55, "pproot", 55, 1, "dmhadmin");
        // The queue action for root 55 answers with a redirect.
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=DistScanRoot&Action=QueueForPostprocessing&ActionParam=Ids&Ids=55", "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        // The end-of-crawl signal starts the post-processing of queued roots.
        assertTrue(page("DmhAlQueryServlet?SQL=SIGNAL&FLAG=END_OF_CRAWL", null).contains("<END_OF_CRAWL>OK</END_OF_CRAWL>"));
        // The root's status reaches 6 once post-processed.
        assertEquals(6, awaited(6, "SELECT STATUS FROM DMH.DMH_CRAWL_ROOT WHERE CRAWL_ROOT_ID = ?", 55));

        // A scanned root of developed code (runtime environment of type 1 with the shipped JDBC pattern). A process has
        // one post-processor manager, here the web side's, so the scan's post-processing step hands the root to the web
        // side's post-processors of each root: they store the pattern's instances in its code.
        File tree = tmp.newFolder("jndi"), lib = tmp.newFolder("jndilib"), patterns = new File(CommonInitializer.wsaaConfig, "../assetloc/config/patterns");
        // The source looks up jdbc/Orders through a naming context, the call the JDBC pattern is
        // checked against.
        File source = new File(tree, "Finder.java");
        Files.writeString(source.toPath(), "public class Finder {\n  Object find(javax.naming.Context c) throws Exception { return c.lookup(\"jdbc/Orders\"); }\n}\n");
        // The system compiler, present only in a JDK, writes Finder.class beside the source; 0
        // means success.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        new File(lib, "javax/naming").mkdirs();
        // The runtime's own Context.class is copied into the library folder used as the
        // environment's class path.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("javax/naming/Context.class")) {
            Files.copy(in, new File(lib, "javax/naming/Context.class").toPath());
        }
        patterns.mkdirs();
        // The shipped JDBC pattern configuration is copied into the pattern folder the scanner
        // reads.
        Files.copy(new File(HOME, "assetloc/config/patterns/Java/J2EE/JDBCPatternsConfig.xml").toPath(), new File(patterns, "JDBCPatternsConfig.xml").toPath());
        CrawlerManager crawlers = TestDatabase.startScanner();
        String site = ConfigMgr.get("Common.Site_distributed.name");
        // A developed-code runtime environment with the copied class path and the JDBC pattern.
        QueryService.addDistRuntimeEnv("developed", "", site, RuntimeEnvironmentTable.RUNTIME_ENV_TYPE_DEVELOPED, Collections.singletonMap("classpath", lib.getPath()), new String[] {"JDBCPatternsConfig"});
        // The root uses that environment, so its post-processing applies the pattern.
        QueryService.addDistScanRoot("jndi", "dmhadmin", "", site, "FileSystem", "developed", Collections.singletonMap("path", tree.getPath()), true);
        crawlers.invokeAllCrawlers();
        DbAdmin.closeThreadConnection(); // the crawl's work, committed as the scanner does at its end
        // One JNDI open-connection instance is stored, for class Finder.
        assertEquals(1, sql("SELECT COUNT(*) FROM DMH.DMH_PTRN_DETECTOR WHERE NAME = 'JDBC-open-connection-jndi' AND CLASS_NAME = 'Finder'"));
        // The crawled root reached status 6 as well.
        assertEquals(6, sql("SELECT STATUS FROM DMH.DMH_CRAWL_ROOT WHERE CRAWL_ROOT_NAME = 'jndi'"));
        // Saved again without patterns, the runtime environment keeps none.
        int env = QueryService.addDistRuntimeEnv("developed", "", site, RuntimeEnvironmentTable.RUNTIME_ENV_TYPE_DEVELOPED, Collections.singletonMap("classpath", lib.getPath()), new String[0]);
        // Saving again with no patterns leaves no pattern rows for the environment.
        assertEquals(0, sql("SELECT COUNT(*) FROM DMH.DMH_RE_JP WHERE RUNTIME_ENV_ID = ?", env));
    }

    @Test
    public void importedCustomQueryIsValidatedByTheWorkProcessor() throws Exception {
        // One query with one column, marked for search and for view.
        String xml = "<CqExport><CustomQuery name=\"VALIDATED\"><CqQuery>SELECT NAME FROM DMH.DMH_SITE</CqQuery>"
            + "<CqColumn name=\"NAME\" label=\"Name\" sqlType=\"12\" isSearchColumn=\"true\" isViewColumn=\"true\" defaultViewColSeq=\"1\"/></CustomQuery></CqExport>";
        String p = page("DmhPageServlet?pagetype=DmhWizard&wizardType=CqImportWiz&dialog=1&jump=1", null);
        // The XML is pasted in as the local input.
        p = post(p, "direction=NEXT&XmlInputType=XmlLocal&XmlLocal=" + URLEncoder.encode(xml, "UTF-8"));
        // Cqs=0 picks the first query listed.
        post(p, "direction=NEXT&finished=1&Cqs=0");
        Object id = sql("SELECT CQ_ID FROM DMH.DMH_CUSTOM_QUERY WHERE NAME = ?", "VALIDATED");
        // ValidateCq queues validation of the given ids from a list view.
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=Site&Action=ValidateCq&ActionParam=Ids&Ids=" + id, "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        // IS_VALID turns Y once the work processor has validated the query.
        assertEquals("Y", awaited("Y", "SELECT IS_VALID FROM DMH.DMH_CUSTOM_QUERY WHERE CQ_ID = ?", id));
        // The detail view of a custom query redirects to its result rows.
        c = open("DmhAlQueryServlet?SQL=DetailView&Name=CustomQuery&Id=" + id, "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        String to = c.getHeaderField("Location");
        String rows = page(to.substring(to.indexOf("DmhAlQueryServlet")), null);
        assertTrue(rows, rows.contains("VALIDATED") && !rows.contains("DMH5297E"));
        // Deleting removes the row and redirects to the custom query list.
        c = open("DmhAlQueryServlet?SQL=ListView&Name=CustomQuery&Action=DeleteRows&ActionParam=Ids&Ids=" + id, "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        assertEquals(0, sql("SELECT COUNT(*) FROM DMH.DMH_CUSTOM_QUERY WHERE CQ_ID = ?", id));
        to = c.getHeaderField("Location");
        String list = page(to.substring(to.indexOf("DmhAlQueryServlet")), null);
        assertTrue(list, list.contains("<h3>Custom queries</h3>") && !list.contains("DMH5297E"));
    }

    @Test
    public void cqImportWizardReadsAUrlLineByLineAndSavesItsOwnQueriesWhileAnotherRuns() throws Exception {
        // Newlines sit inside the tag and the query; %s takes the query name.
        String xml = "<CqExport><CustomQuery\nname=\"%s\"><CqQuery>SELECT NAME\nFROM DMH.DMH_SITE</CqQuery></CustomQuery></CqExport>";
        File file = tmp.newFile("cqs.xml");
        Files.writeString(file.toPath(), String.format(xml, "FROMURL"));
        // The XML is read from a file URL.
        String p = press(page(WIZARD + "CqImportWiz", null), "next", "XmlInputType=XmlUrl&XmlUrl=" + URLEncoder.encode(file.toURI().toString(), "UTF-8"));
        // Another user's import wizard lists its own queries meanwhile.
        press(page(WIZARD + "CqImportWiz", null), "next", "XmlInputType=XmlLocal&XmlLocal=" + URLEncoder.encode(String.format(xml, "FROMLOCAL"), "UTF-8"));
        // The first wizard still saves its own query, FROMURL.
        press(p, "finish", "Cqs=0");
        // The query's newline is kept as read from the URL.
        assertEquals("SELECT NAME\nFROM DMH.DMH_SITE", sql("SELECT Q.FRAGMENT FROM DMH.DMH_CQ_QUERY Q, DMH.DMH_CUSTOM_QUERY C WHERE Q.CQ_ID = C.CQ_ID AND C.NAME = ?", "FROMURL"));
    }

    @Test
    public void endToEndPostprocessorLinksTheAssetsOfAUserDefinedRelationship() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 44, "SITE44");
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, SITE_ID) VALUES (?, ?, ?)", 44, "LIB44", 44);
        // The link definition file in the copied config folder: site SITE44 to container LIB44.
        Files.writeString(new File(CommonInitializer.wsaaConfig, "wsaa-e2e.xml").toPath(), "<WsaaE2E><Link name=\"SITE44LIBS\">"
            + "<Source><AssetRef assetTypeName=\"Site\"><Search name=\"SITE44\"/></AssetRef></Source>"
            + "<Target><AssetRef assetTypeName=\"Container\"><Search name=\"LIB44\"/></AssetRef></Target></Link></WsaaE2E>");
        // The action starts the end-to-end post-processor as work.
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=Site&Action=StartE2EPostProcessor", "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        // One link joins site 44 as source to container 44 as target once the work has run.
        assertEquals(1, awaited(1, "SELECT COUNT(*) FROM DMH.DMH_LINK_SOURCE S, DMH.DMH_LINK_TARGET T WHERE S.LINK_ID = T.LINK_ID"
            + " AND S.ASSET_TYPE_ID = 25 AND S.ASSET_ID_1 = 44 AND T.ASSET_TYPE_ID = 101 AND T.ASSET_ID_1 = 44"));
    }

    @Test
    public void applicationAnalysisReportsTheComponentTypesOfEachApplication() throws Exception {
        int key = Integer.parseInt(createApplication("COUNTED"));
        // Two components, of types 13 and 1.
        sql("INSERT INTO DMH.DMH_APPL_CMPNT (APPLICATION_ID, CMPNT_TYPE_ID, RELATED_ID_1) VALUES (?, ?, ?), (?, ?, ?)", key, 13, 1, key, 1, 2);
        // No page calls ApplMgr.start: it is started here in the direct API's request context.
        WsaaContext context = WsaaContext.getWsaaContext(new WsaaUser("dmhadmin", "dmhpw"));
        // ApplMgr.start queues the work inside that context.
        ApplWork work = ApplMgr.start();
        // The context's resources are released once the work is queued.
        context.releaseResources();
        // The row of this work id showing status 4.
        Pattern done = Pattern.compile("<td class=\"table_data\">" + work.getWorkId() + "</td><td class=\"table_data\">ApplicationAnalysis</td><td class=\"table_data\">4</td>");
        for (int i = 0; i < 100 && !done.matcher(page("DmhAlQueryServlet?SQL=ListView&Name=WorkProcessor", null)).find(); i++) {
            Thread.sleep(100);
        }
        // The message lists the two types in ascending order, 1 then 13, though 13 was inserted
        // first.
        assertTrue(Arrays.toString(work.getMessages()), Arrays.asList(work.getMessages()).contains("Completed application: COUNTED, 2 components of types 1, 13"));
    }

    @Test
    public void programStructureDiagramIsOfferedOnTheProgramAndDrawn() throws Exception {
        // A COBOL main program in a member of a library at a site.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 9001, "SITE9001");
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, CONTAINER_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", 9001, "PAY.COBOL", "PDS", 9001);
        sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
            9001, "PAYROLL", "COB", "MAIN", 1, "C", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?)", 9001, 9001);
        sql("INSERT INTO DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) VALUES (?, ?, ?)", 9001, "PAYROLL", 9001);
        String details = page("DmhPageServlet", "pagetype=details&cmpntType=1&key=9001");
        // The details page offers the structure diagram, type 10000.
        assertTrue(details, details.contains("pagetype=DmhDiagram&cmpntType=1&key=9001&diagramTypeId=10000"));
        // The diagram shows the compile unit's name.
        String svg = diagram("pagetype=DmhDiagram&cmpntType=1&key=9001&diagramTypeId=10000");
        assertTrue(svg, svg.contains("<svg") && svg.contains("PAYROLL"));
    }

    /** The diagram's SVG that the page of this form embeds. */
    static String diagram(String form) throws Exception {
        // The first embedded DmhPageServlet/... data URL on the page.
        Matcher m = Pattern.compile("data=\"(DmhPageServlet/[^\"]+)\"").matcher(page("DmhPageServlet", form));
        assertTrue(m.find());
        // The diagram comes gzip-compressed.
        try (InputStream in = new GZIPInputStream(open(m.group(1), "dmhpw", null).getInputStream())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sixty seconds, so a diagram that never ends fails the test.
     */
    @Test(timeout = 60000)
    public void programDiagramsOfAMemberAreDrawnFromItsProgram() throws Exception {
        // Member 9611 holds program 9612: its paragraph MAIN-PARA performs SUB-PARA, which ends in STOP RUN.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 9611, "SITE9611");
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, CONTAINER_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", 9611, "PAY.COBOL2", "PDS", 9611);
        sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
            9611, "PAYMEM", "COB", "MAIN", 1, "C", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?)", 9611, 9611);
        sql("INSERT INTO DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) VALUES (?, ?, ?)", 9612, "PAYPGM", 9611);
        sql("INSERT INTO DMH.DMH_EP_SYMBOL (EP_SYMBOL_ID, EP_SYMBOL) VALUES (?, ?)", 9611, "PAYENTRY");
        sql("INSERT INTO DMH.DMH_ENTRY_POINT (COMP_UNIT_ID, EP_SYMBOL_ID, MEMBER_ID, SEQUENCE) VALUES (?, ?, ?, ?)", 9612, 9611, 9611, 1);
        sql("INSERT INTO DMH.DMH_SYMBOL (SYMBOL_ID, SYMBOL_TEXT) VALUES (?, ?), (?, ?)", 9611, "MAIN-PARA", 9612, "SUB-PARA");
        sql("INSERT INTO DMH.DMH_CU_LABEL (COMP_UNIT_ID, LABEL_ID, SYMBOL_ID) VALUES (?, ?, ?), (?, ?, ?)", 9612, 1, 9611, 9612, 2, 9612);
        int[][] stmts = {{1, 4631, 8}, {2, 4633, 8}, {3, 4014, 12}, {4, 4635, 12}, {5, 4633, 8}, {6, 4635, 12}};
        for (int[] st : stmts) {
            sql("INSERT INTO DMH.DMH_CU_STMT (COMP_UNIT_ID, FILE_LINE_NO, MEMBER_ID, SOURCE_LINE_NO, STMT_TYPE_ID, VERB_COLUMN_NO) VALUES (?, ?, ?, ?, ?, ?)",
                9612, st[0], 9611, st[0], st[1], st[2]);
        }
        int[][] labelUses = {{2, 8, 1}, {3, 12, 2}, {5, 8, 2}};
        for (int[] use : labelUses) {
            sql("INSERT INTO DMH.DMH_CU_DATA_USE (CMPNT_TYPE_ID, COMP_UNIT_ID, MEMBER_ID, SOURCE_LINE_NO, VERB_COLUMN_NO, RELATED_ID) VALUES (?, ?, ?, ?, ?, ?)",
                AssetType.ID_LABEL, 9612, 9611, use[0], use[1], use[2]);
        }
        // The structure diagram shows the entry point's name.
        String structure = diagram("pagetype=DmhDiagram&cmpntType=9&key=9611&diagramTypeId=10000");
        assertTrue(structure, structure.contains("PAYENTRY"));
        // mode=1 of flow diagram 10001 reaches SUB-PARA.
        String flow = diagram("pagetype=DmhDiagram&cmpntType=9&key=9611&diagramTypeId=10001&mode=1");
        assertTrue(flow, flow.contains("SUB-PARA"));
    }

    @Test(timeout = 60000)
    public void performThruStartsAtItsFirstLabel() throws Exception {
        // Program 9712 in member 9711: MAIN-PARA performs A-PARA THRU B-PARA, then stops; the THRU label's use is stored first.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 9711, "SITE9711");
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, CONTAINER_TYPE_CD, SITE_ID) VALUES (?, ?, ?, ?)", 9711, "PAY.COBOL3", "PDS", 9711);
        sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
            9711, "THRUMEM", "COB", "MAIN", 1, "C", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?)", 9711, 9711);
        sql("INSERT INTO DMH.DMH_COMPILE_UNIT (COMP_UNIT_ID, COMP_UNIT_NAME, MEMBER_ID) VALUES (?, ?, ?)", 9712, "THRUPGM", 9711);
        sql("INSERT INTO DMH.DMH_SYMBOL (SYMBOL_ID, SYMBOL_TEXT) VALUES (?, ?), (?, ?), (?, ?)", 9711, "MAIN-PARA", 9712, "A-PARA", 9713, "B-PARA");
        sql("INSERT INTO DMH.DMH_CU_LABEL (COMP_UNIT_ID, LABEL_ID, SYMBOL_ID) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)", 9712, 1, 9711, 9712, 2, 9712, 9712, 3, 9713);
        int[][] stmts = {{1, 4631, 8}, {2, 4633, 8}, {3, 4014, 12}, {4, 4635, 12}, {5, 4633, 8}, {6, 4635, 12}, {7, 4633, 8}, {8, 4635, 12}};
        for (int[] st : stmts) {
            sql("INSERT INTO DMH.DMH_CU_STMT (COMP_UNIT_ID, FILE_LINE_NO, MEMBER_ID, SOURCE_LINE_NO, STMT_TYPE_ID, VERB_COLUMN_NO) VALUES (?, ?, ?, ?, ?, ?)",
                9712, st[0], 9711, st[0], st[1], st[2]);
        }
        int[][] labelUses = {{2, 8, 1, 8}, {3, 12, 3, 31}, {3, 12, 2, 20}, {5, 8, 2, 8}, {7, 8, 3, 8}};
        for (int[] use : labelUses) {
            sql("INSERT INTO DMH.DMH_CU_DATA_USE (CMPNT_TYPE_ID, COMP_UNIT_ID, MEMBER_ID, SOURCE_LINE_NO, FILE_LINE_NO, VERB_COLUMN_NO, RELATED_ID, TOKEN_COLUMN_NO) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                AssetType.ID_LABEL, 9712, 9711, use[0], use[0], use[1], use[2], use[3]);
        }
        // The member is deleted even when the diagram fails.
        try {
            String flow = diagram("pagetype=DmhDiagram&cmpntType=9&key=9711&diagramTypeId=10001&mode=1");
            // The perform's node reads MAIN-PARA -> A-PARA THRU B-PARA, with > escaped.
            assertTrue(flow, flow.contains(":MAIN-PARA -&gt; A-PARA THRU B-PARA<"));
        } finally {
            sql("DELETE FROM DMH.DMH_FILE WHERE FILE_ID = ?", 9711); // the member summary lists all members on one page
        }
    }

    @Test
    public void zosDataObjectsOfTheImpactAnalysisLoadFromTheirKeyAlone() throws Exception {
        // Program 9721 calls the literal 'SUBPGM' from member 9722: its control transfer 1, as its factory builds it.
        sql("INSERT INTO DMH.DMH_LITERAL (LITERAL_ID, LITERAL_TEXT) VALUES (?, ?)", 9721, "'SUBPGM'");
        sql("INSERT INTO DMH.DMH_CONTROL_XFER (CMPNT_TYPE_ID, COMP_UNIT_ID, MEMBER_ID, RELATED_ID, TRANSFER_TYPE, XFER_ID, XFER_SEQ) VALUES (?, ?, ?, ?, ?, ?, ?)",
            AssetType.ID_LITERAL, 9721, 9722, 9721, "CALL", 1, 1);
        // Key 9721, 1, 1 matches the stored row's compile unit, transfer id and sequence.
        ControlTransferDO xfer = (ControlTransferDO) new ControlTransferFactory().getDataObject(new DataObjectKeyImpl(9721, 1, 1));
        assertEquals("'SUBPGM'", xfer.getName());
        assertEquals(9722, xfer.getFileId());
        // PSB 9723, named by a run unit, has no row of its own.
        PsbDO psb = (PsbDO) new PsbFactory().getDataObject(new DataObjectKeyImpl(9723));
        // Without a row the file id is -1 and no file object is loaded.
        assertEquals(-1, psb.getFileId());
        assertEquals(null, psb.getFileDO());
    }

    /**
     * Opens a wizard of the appended type at its first page.
     */
    static final String WIZARD = "DmhPageServlet?pagetype=DmhWizard&dialog=1&jump=1&wizardType=";

    /** Presses a wizard page's button: the fields its script sets (direction, pages, finished), the given fields, then post. */
    static String press(String wizardPage, String button, String fields) throws Exception {
        // The button's onClick script, found by the button's name.
        Matcher b = Pattern.compile("name=\"" + button + "\" value=\"[^\"]*\" onClick=\"([^\"]*)\"").matcher(wizardPage);
        assertTrue(wizardPage, b.find());
        StringBuilder form = new StringBuilder(fields);
        // Each forms[0].field.value='x' assignment is appended as field=x without encoding; an
        // onClick setting direction to NEXT adds &direction=NEXT.
        for (Matcher m = Pattern.compile("forms\\[0\\]\\.(\\w+)\\.value='([^']*)'").matcher(b.group(1)); m.find(); ) {
            form.append('&').append(m.group(1)).append('=').append(m.group(2));
        }
        // post() then adds the page's hidden fields after these.
        return post(wizardPage, form.toString());
    }

    @Test
    public void inventoryWizardsMakeASiteQueueALibraryStartTheQueueGroupTheLibraryAndSetAFileLanguage() throws Exception {
        // A new site HOST1 made by the first wizard.
        assertTrue(press(page(WIZARD + "newSite&newSite=1", null), "finish", "newSiteName=HOST1").contains("refreshParent();"));
        Object site = sql("SELECT SITE_ID FROM DMH.DMH_SITE WHERE NAME = ?", "HOST1");
        // The host's resource managers and their container templates: the rows its stand-in ships for the site.
        try (Connection c = DriverManager.getConnection("jdbc:db2derby:memory:webapp", "dmhadmin", "dmhpw")) {
            Db2Server.createSchema(c, Files.newBufferedReader(new File("../stubs/host/resource-managers.sql").toPath()));
        }
        // The site, then resource manager 1, are picked on the first pages.
        String p = press(press(page(WIZARD + "inventory", null), "next", "site=" + site), "next", "resmgr=1");
        // The host refuses a library it does not have.
        assertTrue(press(p, "next", "fld1=PAY.NONE&MF=*").contains("DMH5156E PAY.NONE"));
        // A lone quote is a name that starts with a wrong character.
        assertTrue(press(p, "next", "fld1='&MF=*").contains("DMH5028E"));
        // The host has the library once its folder exists.
        new File(libraries, "PAY.SOURCE").mkdir();
        p = press(p, "next", "fld1=PAY.SOURCE&MF=*");
        // Presses next at most six times, stopping at the first page without it.
        for (int i = 0; i < 6 && p.contains("name=\"next\""); i++) {
            p = press(p, "next", ""); // scanning options, application, concatenation sets, queue
        }
        // The start queue lists the library's queue type (DMH_QUEUE_TYPE), not the distributed scanner's.
        assertTrue(p, p.contains("name=\"startQ\"") && p.contains("value=\"10\">Analyze library</option>") && !p.contains("Scan distributed"));
        Object library = sql("SELECT CONTAINER_ID FROM DMH.DMH_CONTAINER WHERE CONTAINER_NAME = ?", "PAY.SOURCE");
        // The library's queue row holds the scan parameters built from the wizard's fields.
        assertEquals("MF=* SITE=HOST1 PDS SUBDIR=N", sql("SELECT ANALYSIS_PARMS FROM DMH.DMH_ANALYSIS_QUEUE WHERE CMPNT_TYPE_ID_1 = 23 AND RELATED_ID_1 = ?", library));
        // Starting the queue saves the user's JOB cards; off MVS it then launches DMH6000Run (stand-ins in stubs/bin).
        assertTrue(press(page(WIZARD + "start", null), "finish", "").contains("<p class=\"info_message\">DMH5169I"));
        // Four JOB card rows, attribute types 74 to 77.
        assertEquals(4, sql("SELECT COUNT(*) FROM DMH.DMH_USER_CHAR_ATTR WHERE ATTR_TYPE_ID BETWEEN 74 AND 77"));

        // A concatenation set named COPY1.
        p = press(page(WIZARD + "newConcat", null), "next", "concatSetName=COPY1");
        press(post(p, "add=" + library), "finish", ""); // the Add button posts the chosen library
        // The set contains the library.
        assertEquals("COPY1", sql("SELECT I.CONCAT_SET_NAME FROM DMH.DMH_INCLUDE_CONCAT I, DMH.DMH_LIBINCL_CONCAT L"
            + " WHERE L.CONCAT_SET_ID = I.CONCAT_SET_ID AND L.LIBRARY_ID = ?", library));

        // File 701 of unknown language in the library.
        sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
            701, "PAYSUB", "UNKN", "MAIN", 1, "C", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?)", library, 701);
        press(page(WIZARD + "setLanguage&components=701", null), "finish", "newLanguage=COB");
        // TRIM, as the stored code may be padded.
        assertEquals("COB", sql("SELECT TRIM(LANGUAGE_CD) FROM DMH.DMH_FILE WHERE FILE_ID = ?", 701));
    }

    @Test
    public void wizardsSaveABookmarkACustomQueryItsImportAScanRootAndARuntimeEnvironment() throws Exception {
        // urlParm names the parameter u that holds the URL to bookmark.
        press(page(WIZARD + "BmWiz&urlParm=u&u=" + URLEncoder.encode("DmhPageServlet?pagetype=explore", "UTF-8"), null), "finish", "Name=HOME&User=dmhadmin");
        assertEquals("DmhPageServlet?pagetype=explore", sql("SELECT URL FROM DMH.DMH_BOOKMARK WHERE NAME = ?", "HOME"));

        String p = press(page(WIZARD + "CqWiz", null), "next", "Name=SITES&User=dmhadmin");
        p = press(p, "next", "SqlQuery=" + URLEncoder.encode("select NAME as SiteName, SITE_ID as SiteId from ${tschema}.DMH_SITE", "UTF-8"));
        p = press(press(p, "next", ""), "next", ""); // column types, search columns
        p = press(p, "next", "VC_CurrColsString=SiteName,SiteId"); // the view columns the page's script posts
        p = press(press(press(p, "next", ""), "next", ""), "finish", ""); // special columns, sort, summary
        // DMH5358I names the saved query.
        assertTrue(p, p.contains("DMH5358I SITES"));
        Object cq = sql("SELECT CQ_ID FROM DMH.DMH_CUSTOM_QUERY WHERE NAME = ?", "SITES");
        // The query's exported XML, by its id.
        String xml = new String(open("DmhAlQueryServlet?SQL=ListView&Name=CustomQuery&Action=ExportCq&ActionParam=Ids&Ids=" + cq, "dmhpw", null)
            .getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Search columns are exported as Y.
        assertTrue(xml, xml.contains("isSearchColumn=\"Y\""));
        p = press(page(WIZARD + "CqImportWiz", null), "next", "XmlInputType=XmlLocal&XmlLocal=" + URLEncoder.encode(xml, "UTF-8"));
        press(p, "finish", "Cqs=0");
        // Four search columns: two in SITES and two in its import, which takes the same name.
        assertEquals(4, sql("SELECT COUNT(*) FROM DMH.DMH_CQ_COLUMN C, DMH.DMH_CUSTOM_QUERY Q WHERE C.CQ_ID = Q.CQ_ID AND Q.NAME = ? AND C.IS_SEARCH_COL = 'Y'", "SITES"));
        // Edited, the query keeps its name, which its import shares, but takes no other query's.
        sql("INSERT INTO DMH.DMH_CUSTOM_QUERY (NAME) VALUES (?)", "TAKEN");
        p = page(WIZARD + "CqWiz&Id=" + cq, null);
        // Renaming to a name another query holds is refused.
        assertTrue(press(p, "next", "Name=TAKEN&User=dmhadmin").contains("is not unique"));
        // Keeping its own name is accepted.
        assertTrue(!press(p, "next", "Name=SITES&User=dmhadmin").contains("is not unique"));

        // A distributed site: the file system crawler's resource manager and a pattern it found.
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME, UPDATE_TIMESTAMP) VALUES (?, ?, ?)", 700, "DIST700", new Timestamp(System.currentTimeMillis()));
        // The file system resource manager of DIST700, created by the distributed tool.
        sql("INSERT INTO DMH.DMH_RESOURCE_MNGR (RESOURCE_MNGR_ID, RESOURCE_NAME, RESOURCE_TYPE, SITE_ID, CREATE_TOOL_ID) VALUES (?, ?, ?, ?, ?)", 700, "FileSystem", "FileSystem", 700, QueryService.TOOL_DIST);
        // Pattern 700 found at the site.
        sql("INSERT INTO DMH.DMH_JP_PATTERN (JP_PATTERN_ID, LABEL, SITE_ID) VALUES (?, ?, ?)", 700, "Servlets", 700);
        // Scan root SRC at site 700 with resource manager 700.
        p = press(press(page(WIZARD + "SrWiz", null), "next", "Name=SRC&User=dmhadmin&SiteId=700"), "next", "ResourceMngrId=700");
        p = press(press(p, "next", "path=/src"), "next", "RuntimeEnvId=0");
        // QueueNow queues the root at once; DMH7893I names it.
        assertTrue(press(p, "finish", "QueueNow=true").contains("DMH7893I SRC"));
        // WITH UR: the crawl of another test may hold its scan root's row.
        Object root = sql("SELECT CRAWL_ROOT_ID FROM DMH.DMH_CRAWL_ROOT WHERE CRAWL_ROOT_NAME = ? WITH UR", "SRC");
        // One queue row of analysis type 20 for the root.
        assertEquals(1, sql("SELECT COUNT(*) FROM DMH.DMH_ANALYSIS_QUEUE WHERE ANALYSIS_TYPE_CD = 20 AND RELATED_ID_1 = ?", root));

        // Runtime environment DEV at site 700 with a class path.
        p = press(press(page(WIZARD + "DreWiz", null), "next", "DreName=DEV&DreSiteId=700&DreTypeId=1"), "next", "Dreclasspath=/lib/a.jar");
        assertTrue(press(p, "finish", "DreJpPatterns=700").contains("DMH7890I DEV"));
        // The environment keeps pattern 700.
        assertEquals(700, sql("SELECT J.JP_PATTERN_ID FROM DMH.DMH_RUNTIME_ENV E, DMH.DMH_RE_JP J WHERE J.RUNTIME_ENV_ID = E.RUNTIME_ENV_ID AND E.NAME = ?", "DEV"));
    }

    @Test
    public void scanRootWizardEditsARootWhoseResourceTypeIsNotConfigured() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME, UPDATE_TIMESTAMP) VALUES (?, ?, ?)", 7900, "DIST7900", new Timestamp(System.currentTimeMillis()));
        // A resource type, Retired, with no configured page.
        sql("INSERT INTO DMH.DMH_RESOURCE_MNGR (RESOURCE_MNGR_ID, RESOURCE_NAME, RESOURCE_TYPE, SITE_ID, CREATE_TOOL_ID) VALUES (?, ?, ?, ?, ?)", 7900, "Retired", "Retired", 7900, QueryService.TOOL_DIST);
        sql("INSERT INTO DMH.DMH_CRAWL_ROOT (CRAWL_ROOT_ID, CRAWL_ROOT_NAME, RESOURCE_MNGR_ID, USERNAME, STATUS) VALUES (?, ?, ?, ?, ?)", 7900, "OLD", 7900, "dmhadmin", 1);
        // The root's stored path field.
        sql("INSERT INTO DMH.DMH_CRAWL_ROOT_DAT (CRAWL_ROOT_ID, FIELD, IDX, DATA) VALUES (?, ?, ?, ?)", 7900, "path", 0, "/old");
        // No page of the type's own: the resource manager page leads to the summary, and its fields stay as stored.
        String p = press(press(page(WIZARD + "SrWiz&Id=7900", null), "next", "Name=NEW"), "next", "");
        // Saving under the new name reports DMH7890I.
        assertTrue(p, press(p, "finish", "").contains("DMH7890I NEW"));
        // The stored path is unchanged.
        assertEquals("/old", sql("SELECT DATA FROM DMH.DMH_CRAWL_ROOT_DAT WHERE CRAWL_ROOT_ID = ?", 7900));
    }

    @Test
    public void savedBookmarkIsListedOpenedAndDeleted() throws Exception {
        press(page(WIZARD + "BmWiz&urlParm=u&u=" + URLEncoder.encode("DmhPageServlet?pagetype=searchall", "UTF-8"), null), "finish", "Name=SEARCH&User=dmhadmin");
        // The bookmark's id.
        Object id = sql("SELECT BM_ID FROM DMH.DMH_BOOKMARK WHERE NAME = ?", "SEARCH");
        // Edited to expire 30 days after its creation, it gets that expiry at once.
        press(page(WIZARD + "BmWiz&Id=" + id, null), "finish", "ExpireMethod=1&ExpireTime=30");
        // Checked in SQL as the creation time plus 30 days.
        assertEquals(1, sql("SELECT COUNT(*) FROM DMH.DMH_BOOKMARK WHERE BM_ID = ? AND EXPIRE_TIMESTAMP = CREATE_TIMESTAMP + 30 DAYS", id));
        String list = page("DmhAlQueryServlet?SQL=ListView&Name=Bookmark", null);
        assertTrue(list, list.contains("<td class=\"table_data\">SEARCH</td><td class=\"table_data\">DmhPageServlet?pagetype=searchall</td>"));
        // Opening the bookmark redirects to its URL and counts the access.
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=DetailView&Name=Bookmark&Id=" + id, "dmhpw", null);
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/dmh/DmhPageServlet?pagetype=searchall"));
        // One access recorded.
        assertEquals(1, sql("SELECT ACCESSED_COUNT FROM DMH.DMH_BOOKMARK WHERE BM_ID = ?", id));
        // DeleteRows removes it, answered with a redirect.
        assertEquals(302, open("DmhAlQueryServlet?SQL=ListView&Name=Bookmark&Action=DeleteRows&ActionParam=Ids&Ids=" + id, "dmhpw", null).getResponseCode());
        assertEquals(0, sql("SELECT COUNT(*) FROM DMH.DMH_BOOKMARK WHERE BM_ID = ?", id));
    }

    @Test
    public void bookmarkThisPageFromTheActionsMenuSavesThePage() throws Exception {
        String path = "DmhPageServlet?pagetype=summary&cmpntType=26";
        // The menu link's javascript: body, still percent-encoded.
        Matcher m = Pattern.compile("href=\"javascript:([^\"]*)\">Bookmark this page<").matcher(page(path, null));
        assertTrue(m.find());
        // The menu's link as a browser follows it: its javascript: URL, percent-decoded, run with the page's script.
        Context js = Context.enter();
        try {
            Scriptable scope = js.initStandardObjects();
            // A window object with the page's location and an open() that records the URL it gets.
            js.evaluateString(scope, "var opened, window = { location: { href: '" + base + path + "' }, open: function(u) { opened = u; } };", "page", 1, null);
            // The page's script, which defines the functions the link calls.
            js.evaluateString(scope, Files.readString(new File("src/main/webapp/dmh.js").toPath()), "dmh.js", 1, null);
            // The link's script, decoded as a browser would, run in the same scope.
            js.evaluateString(scope, URLDecoder.decode(m.group(1), "UTF-8"), "href", 1, null);
            // The recorded URL starts with /dmh/, which is cut since page() adds base.
            press(page(Context.toString(scope.get("opened", scope)).substring("/dmh/".length()), null), "finish", "Name=APPS&User=dmhadmin");
        } finally {
            // Leaves the script context even on failure.
            Context.exit();
        }
        // The saved URL is the full address of the bookmarked page.
        assertEquals(base + path, sql("SELECT URL FROM DMH.DMH_BOOKMARK WHERE NAME = ?", "APPS"));
    }

    @Test
    public void viewsEscapeTheirValues() throws Exception {
        // A method named <init>, whose angle brackets must be escaped in HTML.
        sql("INSERT INTO DMH.DMH_METHOD_BYTECDE (ASSET_ID, NAME, PHYSICAL_ID) VALUES (?, ?, ?)", 2500, "<init>", 2500);
        String list = page("DmhAlQueryServlet?SQL=ListView&Name=Method", null);
        // The list shows it as &lt;init&gt;.
        assertTrue(list, list.contains("<td class=\"table_data\">&lt;init&gt;</td>"));
        String detail = page("DmhAlQueryServlet?SQL=DetailView&Name=Method&Id=2500", null);
        // The detail heading escapes it the same way.
        assertTrue(detail, detail.contains("<h3>Method - &lt;init&gt;</h3>"));
    }

    @Test
    public void siteMetricsTabsComputeTheirStatistics() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME, UPDATE_TIMESTAMP) VALUES (?, ?, ?)", 2600, "SITE2600", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, SITE_ID) VALUES (?, ?, ?)", 2600, "LIB2600", 2600);
        // The attribute type id of line counts, taken from the configuration.
        Integer lines = Integer.valueOf(ConfigMgr.get("InternalConfiguration.Database.LINE_COUNT_ATTR_TYPE_ID"));
        for (int i = 0; i < 2; i++) { // two text files of 10 and 20 lines, their line counts as the scanner stores them
            sql("INSERT INTO DMH.DMH_FILE (FILE_ID, FILE_NAME, LANGUAGE_CD, FILE_TYPE_CD, CREATE_TOOL_ID, ANALYSIS_STATUS_CD, UPDATE_TIMESTAMP) VALUES (?, ?, ?, ?, ?, ?, ?)",
                2600 + i, "M2600" + i, "TEXT", "MAIN", 1, "C", new Timestamp(System.currentTimeMillis()));
            sql("INSERT INTO DMH.DMH_FILE_TO_CONT (CONTAINER_ID, FILE_ID) VALUES (?, ?)", 2600, 2600 + i);
            sql("INSERT INTO DMH.DMH_MEM_NUM_ATTR (MEMBER_ID, ATTR_TYPE_ID, ATTR_NUM_VALUE) VALUES (?, ?, ?)", 2600 + i, lines, 10 + 10 * i);
        }
        for (int tab = 4; tab <= 5; tab++) {
            // Each right-aligned cell start becomes |, so the statistics read in a row.
            String p = page("DmhPageServlet", "pagetype=details&cmpntType=25&key=2600&attribute=" + lines + "&tab=" + tab).replaceAll("<td class=\"table_data\" align=\"RIGHT\">", "|");
            // Line counts 10 and 20 give average 15, sum 30 and standard deviation 5.00, the
            // square root of (25 + 25) / 2.
            assertTrue(p, p.contains("|15</td>\n|30</td>\n|5.00</td>")); // average, sum, deviation
            assertTrue(p, !p.contains("Description missing")); // the details' choice 105, the number of files
        }
        // The number of files has three columns: a sort by a later one sorts by the last.
        String files = page("DmhPageServlet", "pagetype=details&cmpntType=25&key=2600&attribute=105&tab=5&orderCol=8&orderDir=desc");
        // The files count links to the two MAIN files.
        assertTrue(files, files.contains("&mtype=MAIN'>2</a></td>"));
    }

    @Test
    public void aFolderInAnArchiveOpensItsArchive() throws Exception {
        // An archive asset, lib.jar.
        sql("INSERT INTO DMH.DMH_ARCHIVE (ASSET_ID, NAME, PHYSICAL_ID) VALUES (?, ?, ?)", 2700, "lib.jar", 2700);
        String p = page("DmhPageServlet", "pagetype=details&cmpntType=23&key=2700");
        // Its details page heads with its type and name.
        assertTrue(p, p.contains("<h3>Archive - lib.jar</h3>"));
    }

    @Test
    public void relationshipDefinitionWizardSavesTheDefinitionAndLinksItsAssets() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 7700, "SITE7700");
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, SITE_ID) VALUES (?, ?, ?)", 7700, "LIB7700", 7700);
        // Name and description first, then the source's type, name and criteria, then the
        // target's.
        String p = press(page(WIZARD + "RelDefCreate", null), "next", "Name=SITELIBS&Description=d");
        p = press(press(p, "next", "SourceAssetType=Site"), "next", "SourceSearchName=SITE7700&SourceCriteria=");
        p = press(press(p, "next", ""), "next", "TargetAssetType=Container");
        p = press(press(p, "next", "TargetSearchName=LIB7700&TargetCriteria="), "next", "");
        // Direction=1 finishes the wizard.
        assertTrue(press(p, "finish", "Direction=1").contains("refreshParent();"));
        // The definition is a link of type 101 with its name and search patterns as link data; its assets are linked at once.
        Object link = sql("SELECT LINK_ID FROM DMH.DMH_LINK_DATA WHERE LINK_TYPE_ID = 101 AND VALUE = ?", "SITELIBS");
        // Data type 211 holds the target's search as key=value pairs joined by commas.
        assertEquals("AssetType.id=Container, Attribs.ignoreCase=off, Asset.name=LIB7700", sql("SELECT VALUE FROM DMH.DMH_LINK_DATA WHERE LINK_ID = ? AND DATA_TYPE_ID = 211", link));
        // Site 7700 is linked to container 7700 under the definition's link.
        assertEquals(1, sql("SELECT COUNT(*) FROM DMH.DMH_LINK_SOURCE S, DMH.DMH_LINK_TARGET T WHERE S.LINK_ID = ? AND T.LINK_ID = ?"
            + " AND S.ASSET_TYPE_ID = 25 AND S.ASSET_ID_1 = 7700 AND T.ASSET_TYPE_ID = 101 AND T.ASSET_ID_1 = 7700", link, link));
    }

    @Test
    public void recalculatedRelationshipDefinitionSkipsTheCriteriaPieceAfterACommaInAValue() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME) VALUES (?, ?)", 7950, "SITE7950");
        sql("INSERT INTO DMH.DMH_CONTAINER (CONTAINER_ID, CONTAINER_NAME, SITE_ID) VALUES (?, ?, ?)", 7950, "LIB7950", 7950);
        // Link 7950 of type 101, with its source search in row 210 and its target search in row
        // 211.
        sql("INSERT INTO DMH.DMH_LINK (LINK_ID, LINK_TYPE_ID) VALUES (?, ?)", 7950, 101);
        sql("INSERT INTO DMH.DMH_LINK_DATA (LINK_ID, DATA_TYPE_ID, VALUE, LINK_TYPE_ID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)", 7950, 210,
            "AssetType.id=Site, Asset.name=SITE7950", 101, 7950, 211, "AssetType.id=Container, Name=LIB7950,LIB7951", 101);
        // The target's Name criterion was typed with a comma, so its stored search holds a piece without '='.
        assertEquals(302, open("DmhAlQueryServlet?SQL=ListView&Name=Site&Action=RecalculateUserRels&ActionParam=Ids&Ids=7950", "dmhpw", null).getResponseCode());
        // The recalculation still links container 7950 as target.
        assertEquals(1, sql("SELECT COUNT(*) FROM DMH.DMH_LINK_TARGET WHERE LINK_ID = ? AND ASSET_ID_1 = ?", 7950, 7950));
    }

    @Test
    public void userDefinedRelationshipsTabNamesARelatedDb2Table() throws Exception {
        sql("INSERT INTO DMH.DMH_SITE (SITE_ID, NAME, UPDATE_TIMESTAMP) VALUES (?, ?, ?)", 7800, "SITE7800", new Timestamp(System.currentTimeMillis()));
        sql("INSERT INTO DMH.DMH_SYMBOL (SYMBOL_ID, SYMBOL_TEXT) VALUES (?, ?)", 7800, "PAY.ORDERS");
        // A table whose full name and name both come from symbol 7800.
        sql("INSERT INTO DMH.DMH_DB2_TABLE (DB2_TABLE_ID, CMPNT_TYPE_ID, FULLNAME_SYM_ID, NAME_SYM_ID) VALUES (?, ?, ?, ?)", 7800, AssetType.ID_DB2_TABLE, 7800, 7800);
        // A link of site 7800 as source to the table as target.
        sql("INSERT INTO DMH.DMH_LNK_RELD_ASSTS (LINK_ID, LINK_TYPE_ID, SRC_TYPE_ID, SRC_ID_1, SRC_ID_2, SRC_ID_3, SRC_OR_TRGT, TRGT_TYPE_ID, TRGT_ID_1, TRGT_ID_2, TRGT_ID_3)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 7800, 101, AssetType.ID_SITE, 7800, 0, 0, "S", AssetType.ID_DB2_TABLE, 7800, 0, 0);
        sql("INSERT INTO DMH.DMH_LINK_DATA (LINK_ID, DATA_TYPE_ID, VALUE, LINK_TYPE_ID) VALUES (?, ?, ?, ?)", 7800, 201, "SITETABLES", 101);
        // A DB2 table's name comes through a JOIN on its symbol, which must follow the table it joins.
        String p = page("DmhPageServlet", "pagetype=details&cmpntType=25&key=7800&tab=100001");
        // The tab names the related table and the relationship.
        assertTrue(p, p.contains("PAY.ORDERS") && p.contains("SITETABLES"));
    }
}
