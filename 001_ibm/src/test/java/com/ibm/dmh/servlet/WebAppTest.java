package com.ibm.dmh.servlet;

import com.ibm.dmh.db.TestDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.ibm.wsaa.util.ConfigMgr;


import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;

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

/**
 * The web application in Jetty (web.xml, the pages) on the shipped home folder, with the database
 * at an in-memory stand-in made from the shipped schema. The test begins behind the licence check:
 * it does what CommonInitializer.init does after it, then the container starts the servlets.
 */
public class WebAppTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static final File HOME = new File("src/main/home").getAbsoluteFile();
    static Server server;
    static String base;

    @BeforeClass
    public static void start() throws Exception {
        // The shipped home folder, with its folders and the database moved to the test's own.
        File home = tmp.newFolder("home");
        File config = new File(home, "config");
        config.mkdir();
        for (File f : new File(HOME, "config").listFiles()) {
            Files.copy(f.toPath(), new File(config, f.getName()).toPath());
        }
        String url = "jdbc:db2derby:memory:webapp";
        File common = new File(config, "Common.cfg");
        Files.writeString(common.toPath(), Files.readString(common.toPath())
            .replace("wsaaHome=.", "wsaaHome=" + home.getPath()).replace("logDir=logs", "logDir=" + home.getPath() + "/logs")
            .replace("tempDir=temp", "tempDir=" + home.getPath()).replace("url=jdbc:db2derby://localhost:1527/dmhdb", "url=" + url).replace("password=dmhadmin", "password=dmhpw"));
        File work = new File(config, "WorkProcessor.cfg");
        Files.writeString(work.toPath(), Files.readString(work.toPath()).replace("=temp/", "=" + home.getPath() + "/"));

        MsgMgrTable.init();
        ConfigMgr.load(config.getPath());
        System.setProperty("derby.stream.error.file", new File(home, "derby.log").getPath());
        TestDatabase.create("webapp");
        // What CommonInitializer.init does after the licence check.
        LoggerMgr.init("WsaaWar");
        DbAdmin.closeThreadConnection(); // another test may have started DbAdmin on its own database
        DbAdmin.hasBeenInitialized = false;
        DbAdmin.initialize(false);
        AssetType.init();
        LinkType.init();
        AnnotationType.init();
        ImpactMngr.init();
        DmhMetaComponentMember.init();
        TablesInitializer.initialize();
        DbAdmin.closeThreadConnection();
        CommonInitializer.wsaaConfig = config.getPath();
        CommonInitializer.isInitialized = true;

        server = new Server(0);
        WebAppContext web = new WebAppContext("src/main/webapp", "/dmh");
        web.setAttribute("org.eclipse.jetty.containerInitializers",
            Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        web.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        web.addBean(new ServletContainerInitializersStarter(web), true);
        web.setParentLoaderPriority(true);
        web.setThrowUnavailableOnStartupException(true);
        server.setHandler(web);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/dmh/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static HttpURLConnection open(String path, String password, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setInstanceFollowRedirects(false);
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
        return c;
    }

    static String page(String path, String form) throws Exception {
        HttpURLConnection c = open(path, "dmhpw", form);
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void logInWithTheDatabasePassword() throws Exception {
        HttpURLConnection none = open("DmhPageServlet", null, "pagetype=sql");
        assertEquals(401, none.getResponseCode());
        assertTrue(none.getHeaderField("WWW-Authenticate").toUpperCase().startsWith("BASIC REALM="));
        assertEquals(401, open("DmhPageServlet", "wrong", "pagetype=sql").getResponseCode());
        assertTrue(page("DmhPageServlet", "pagetype=sql").contains("name=\"sql\""));
    }

    @Test
    public void adHocSelectRunsAndOtherStatementsAreRefused() throws Exception {
        String form = "pagetype=sql&dialogBean=com.ibm.dmh.uiview.DmhViewAdHocQueryBean&submit=Run&sql=";
        String select = page("DmhPageServlet", form + URLEncoder.encode("SELECT SITE_ID FROM DMH.DMH_SITE", "UTF-8"));
        assertTrue(select, select.contains("SITE_ID") && !select.contains("DMH5106E"));
        String delete = page("DmhPageServlet", form + URLEncoder.encode("DELETE FROM DMH.DMH_SITE", "UTF-8"));
        assertTrue(delete, delete.contains("DMH5106E"));
    }

    @Test
    public void urlApiRedirectsToTheListOfMatchingAssets() throws Exception {
        HttpURLConnection c = open("UrlApi?AssetType=Program&s_Name=PAY", null, null);
        assertEquals(302, c.getResponseCode());
        String to = c.getHeaderField("Location");
        assertTrue(to, to.contains("pagetype=summary") && to.contains("cmpntType=Program") && to.contains("iText=PAY"));
    }

    @Test
    public void logViewListsAndShowsTheLogFiles() throws Exception {
        LoggerMgr.getMainLogger().log(1, "written for the log view");
        assertTrue(page("LogViewServlet", null).contains("viewFile=WsaaWar.log"));
        assertTrue(page("LogViewServlet?viewFile=WsaaWar.log", null).contains("written for the log view"));
    }

    @Test
    public void svgsbServesTheScrollbarScripts() throws Exception {
        File dir = new File(CommonInitializer.wsaaConfig, "svgsb");
        dir.mkdirs();
        Files.writeString(new File(dir, "DmhSVGScroll.js").toPath(), "function scroll() {}");
        assertEquals("function scroll() {}", page("svgsb/DmhSVGScroll.js", null).trim());
        assertTrue(page("svgsb/none.js", null).contains("File not found"));
    }

    @Test
    public void searchAllShowsTheSearchForm() throws Exception {
        assertTrue(page("DmhPageServlet", "pagetype=searchall").contains("name=\"search\""));
    }

    @Test
    public void wizardsShowTheirFirstPage() throws Exception {
        for (String type : new String[] {"inventory", "start", "newConcat", "newSite", "scanningOptions", "BmWiz",
                "CqWiz", "CqImportWiz", "SrWiz", "DreWiz", "RelDefCreate", "setLanguage"}) {
            String p = page("DmhPageServlet", "pagetype=DmhWizard&dialog=1&jump=1&wizardType=" + type);
            assertTrue(type, p.contains("wiz_caption_heading") && p.contains("name=\"dialogBean\"") && !p.contains("DMH5105E"));
        }
    }
    @Test
    public void createUpdateAndDeleteAnApplication() throws Exception {
        assertTrue(page("DmhPageServlet", "pagetype=create&cmpntType=26&mode=2&sName=APP1&desc=First")
            .contains("pagetype=details&cmpntType=26&key=1"));
        assertTrue(page("DmhPageServlet", "pagetype=details&cmpntType=26&key=1").contains("APP1"));
        HttpURLConnection update = open("DmhPageServlet?pagetype=update&cmpntType=26&key=1&mode=2", "dmhpw",
            "app_name=APP2&long_name=APP2&description=Second");
        assertEquals(302, update.getResponseCode());
        assertTrue(update.getHeaderField("Location").contains("pagetype=details"));
        assertTrue(page("DmhPageServlet", "pagetype=details&cmpntType=26&key=1").contains("APP2"));
        HttpURLConnection delete = open("DmhPageServlet?pagetype=summary&cmpntType=26&cmpntDelete=1&cmpntDeleteType=26", "dmhpw", "");
        assertEquals(302, delete.getResponseCode());
        String count = page("DmhPageServlet", "pagetype=sql&dialogBean=com.ibm.dmh.uiview.DmhViewAdHocQueryBean&submit=Run&sql="
            + URLEncoder.encode("SELECT COUNT(*) AS APPLS FROM DMH.DMH_APPLICATION", "UTF-8"));
        assertTrue(count, count.replaceAll("\\s+", "").contains(">0<"));
    }
    @Test
    public void queryServletAnswersPingAndTheEndOfCrawlSignal() throws Exception {
        assertTrue(page("DmhAlQueryServlet?SQL=PING", null).contains("<PING>OK</PING>"));
        assertTrue(page("DmhAlQueryServlet?SQL=SIGNAL&FLAG=END_OF_CRAWL", null).contains("<END_OF_CRAWL>OK</END_OF_CRAWL>"));
    }

    @Test
    public void aSiteShowsInTheQueryServletViewsAndOnItsDetailsPage() throws Exception {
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
        String counts = page("DmhAlQueryServlet?SQL=CountView&Name=Summary&S=SITE77", null).replaceAll("\\s+", "");
        assertTrue(counts, counts.contains("<b>Results</b>") && counts.contains("Name=Site&SearchProps=&SearchVals='>1</a>"));
    }

    @Test
    public void queryServletAdminActionReportsBackAfterTheRedirect() throws Exception {
        HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=Site&Action=ReloadUi", "dmhpw", null);
        assertEquals(302, c.getResponseCode());
        String to = c.getHeaderField("Location");
        assertTrue(to, to.contains("&Msgs="));
        assertTrue(page(to.substring(to.indexOf("DmhAlQueryServlet")), null).contains("DMH5296I"));
    }

    @Test
    public void exploreShowsTheAssetCounts() throws Exception {
        String p = page("DmhPageServlet", "pagetype=explore");
        assertTrue(p, p.contains("Bms Map") && !p.contains("Exception"));
    }

    @Test
    public void workQueueViewQueuesAndCancelsWork() throws Exception {
        // The test work ends at once, so only the messages are certain; a cancel of no work counts none.
        String[] actions = {"SerialTest", "DMH7902I SerialTest", "Cancel&ActionParam=Ids&Ids=99999", "DMH7903I 0"};
        for (int i = 0; i < actions.length; i += 2) {
            HttpURLConnection c = open("DmhAlQueryServlet?SQL=ListView&Name=WorkProcessor&Action=" + actions[i], "dmhpw", null);
            assertEquals(302, c.getResponseCode());
            String to = c.getHeaderField("Location");
            String p = page(to.substring(to.indexOf("DmhAlQueryServlet")), null);
            assertTrue(p, p.contains("<h3>Work queue</h3>") && p.contains(actions[i + 1]));
        }
    }
}
