package com.ibm.dmh.external.services.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dmh.external.ExternalTestSetup;
import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.scanning.ScanningMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import remoterequest.RemoteRequestServer;

/**
 * The jobs of the external API through the client proxy, against the web service deployed as
 * src/main/webapp/WEB-INF/server-config.wsdd deploys it, served on a free localhost port.
 */
public class WsaaServiceProxyTest {

    /**
     * Started once in serveAndLogin and stopped in stop; proxy and token are built from it in that
     * order.
     */
    static SimpleAxisServer server;
    static WsaaService proxy;
    static WsaaAuthToken token;

    @BeforeClass
    public static void serveAndLogin() throws Exception {
        ExternalTestSetup.init();
        // The service reads its configuration location from this property, so it must be set
        // before the server starts.
        System.setProperty("wsaaConfig", ExternalTestSetup.CONFIG);
        // analyze asks the host's remote request server (its stand-in) whether the container exists,
        // unless the direct API was started in this JVM (as the engine test does).
        File libraries = Files.createTempDirectory("libraries").toFile();
        new File(libraries, "/src/remote").mkdirs();
        // Port 0 lets the remote request server pick a free port; the port it got is written into
        // the configuration that analyze reads.
        ConfigMgr.set("Common.RemoteRequest.port", "" + RemoteRequestServer.start(libraries, 0).getAddress().getPort(), false);
        server = new SimpleAxisServer();
        server.setMyConfig(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
        // A server socket on port 0 takes a free port, which is read back below to build the
        // endpoint URL.
        server.setServerSocket(new ServerSocket(0));
        server.start(true);
        proxy = new WsaaServiceServiceLocator().getWsaaService(
            new URL("http://localhost:" + server.getServerSocket().getLocalPort() + "/dmhws/services/WsaaService"));
        // All tests share this one token, so every call after this runs as the shipped user.
        token = proxy.login(ExternalTestSetup.USER, ExternalTestSetup.PASSWORD);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void loginVersionAndAssetTypes() throws Exception {
        try {
            proxy.login(ExternalTestSetup.USER, "wrong");
            fail();
        } catch (RemoteException e) {
            // The server's fault message reaches the client inside the RemoteException's message.
            assertTrue(e.getMessage(), e.getMessage().contains("Check userid and password"));
        }
        assertTrue(proxy.getVersion().contains("RAA WS engine"));
        // The first type the server lists is Program.
        assertEquals("Program", proxy.getAllAssetTypes(token)[0].getName());
        assertTrue(proxy.getAssetType(token, "Program").getRelationshipNames().length > 0);
        WsaaAssetType file = proxy.getAssetType(token, "File");
        // Clearing the name here shows that the attribute and relationship names checked below
        // arrived with the bean and are not recomputed from its name on the client.
        file.setName(null); // the names the server computed came with it
        assertTrue(Arrays.asList(file.getAttributeNames()).contains("ContainerName"));
        assertTrue(Arrays.asList(file.getRelationshipNames()).contains("Container"));
    }

    @Test
    public void scannedFolderAndFile() throws Exception {
        File tree = Files.createTempDirectory("remote").toFile();
        Files.write(new File(tree, "C.java").toPath(), "public class C { }\n".getBytes());
        // The scan fills the database with the folder and its one file, so the query below finds
        // them.
        ExternalTestSetup.scan(tree);
        WsaaQuery query = new WsaaQuery();
        query.setAssetTypeName("File");
        query.setContainerNamePattern(tree.getPath());
        query.setRequestedAttributeNames(new String[] { "ContainerName" });
        // A fresh WsaaPagingData has page size 0, which returns all rows, here the single scanned
        // file.
        WsaaAsset[] files = proxy.getAssets(token, query, new WsaaPagingData());
        assertEquals(1, files.length);
        assertEquals(tree.getPath(), files[0].getAttributeValue("ContainerName"));
        WsaaAssetKey folder = proxy.getRelatedAssets(token, files[0].getKey(), "Container")[0];
        // Following Container from the file and then Contains from the folder leads back to the
        // same file.
        assertEquals(files[0].getKey().getId(), proxy.getRelatedAssets(token, folder, "Contains")[0].getId());
        proxy.setAttributeValue(token, folder, "ExternalAnnotation", "remote");
        assertEquals("remote", proxy.getAttributeValue(token, folder, "ExternalAnnotation"));
        // Impact analysis of the file returns the key of the new Project at once.
        assertEquals("Project", proxy.impactAnalysis(token, new WsaaAssetKey[] { files[0].getKey() }).getTypeName());
    }

    @Test
    public void analyzedContainerIsQueriedAndASiteAnnotated() throws Exception {
        // With scanning marked as running, the status right after analyze reads Incomplete.
        ScanningMgr.statusSetRunning();
        assertTrue(proxy.analyze(token, "/src/remote", "B.cbl", null));
        assertEquals("Incomplete", proxy.getAnalysisStatus(token));
        // The status is reset so that later tests do not see a running scan.
        ScanningMgr.statusSetNotRunning();

        WsaaQuery query = new WsaaQuery();
        query.setAssetTypeName("Container");
        query.setNamePattern("/src/remote");
        // Only the container that analyze registered matches the exact name.
        assertEquals(1, proxy.getAssetCount(token, query));
        WsaaPagingData page = new WsaaPagingData();
        page.setPageNumber(1);
        // Page 1 with 10 rows holds the single match.
        page.setPageSize(10);
        WsaaAssetKey key = proxy.getAssets(token, query, page)[0].getKey();
        assertEquals("/src/remote", proxy.getAsset(token, key).getAttributeValue("Name"));
        // Analyze registered the container but put no file into it.
        assertEquals(0, proxy.getRelatedAssets(token, key, "Contains").length);

        // Site 1 is the site that ExternalTestSetup inserts.
        WsaaAssetKey site = new WsaaAssetKey("1", "Site");
        proxy.setAttributeValue(token, site, "ExternalAnnotation", "remote");
        assertEquals("remote", proxy.getAttributeValue(token, site, "ExternalAnnotation"));
        try {
            proxy.delete(token, site);
            // Deleting a site fails, and the fault arrives as a RemoteException.
            fail("a site is not deletable");
        } catch (RemoteException e) {
        }
        // An impact analysis with no seed keys still returns a Project.
        assertEquals("Project", proxy.impactAnalysis(token, new WsaaAssetKey[0]).getTypeName());
    }
}
