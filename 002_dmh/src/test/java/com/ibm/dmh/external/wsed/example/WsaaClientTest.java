/*
 * Runs the same client calls against the in-process engine through LocalWSAAImpl and against the
 * web service through WSAAImpl. The web service is served by an Axis SimpleAxisServer in this JVM.
 * Both clients are static and connected once for the whole class, so the tests share them and the
 * engine's state, including the scanning status they switch through ScanningMgr. checkQuery holds
 * the query, attribute, relationship and impact analysis checks that both clients must pass.
 */
package com.ibm.dmh.external.wsed.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dmh.external.ExternalTestSetup;
import com.ibm.dmh.external.wsaadata.Asset;
import com.ibm.dmh.external.wsaadata.WsaaDataFactory;
import com.ibm.dmh.external.wsed.WSAA;
import com.ibm.dmh.external.wsed.WsedWsaaPlugin;
import com.ibm.dmh.external.wsed.impl.AssetQueryImpl;
import com.ibm.dmh.external.wsed.impl.LocalWSAAImpl;
import com.ibm.dmh.external.wsed.impl.QueryImpl;
import com.ibm.dmh.external.wsed.impl.WSAAImpl;
import com.ibm.dmh.scanning.ScanningMgr;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in's client API: LocalWSAAImpl on the in-process engine (WSAA_HOME is the shipped home
 * folder, see the pom), and WSAAImpl against the web service on a free localhost port.
 */
public class WsaaClientTest {

    static SimpleAxisServer server;
    static LocalWSAAImpl local;
    static WSAAImpl remote;

    @BeforeClass
    public static void connect() throws Exception {
        ExternalTestSetup.init();
        new WsedWsaaPlugin();
        local = new LocalWSAAImpl();
        // The local client connects with host localhost and an empty port, as the in-process
        // engine needs no port.
        local.connect(new WsedWsaaExample.Info("localhost", "", ExternalTestSetup.USER, ExternalTestSetup.PASSWORD));
        System.setProperty("wsaaConfig", ExternalTestSetup.CONFIG);
        server = new SimpleAxisServer();
        server.setMyConfig(new FileProvider("../003_external/src/main/webapp/WEB-INF/server-config.wsdd"));
        // Port 0 lets the system pick a free port, and the remote client reads the actual port
        // back from the socket.
        server.setServerSocket(new ServerSocket(0));
        server.start(true);
        remote = new WSAAImpl();
        remote.connect(new WsedWsaaExample.Info("localhost", "" + server.getServerSocket().getLocalPort(),
            ExternalTestSetup.USER, ExternalTestSetup.PASSWORD));
    }

    @AfterClass
    public static void stop() {
        // server is still null if connect failed before creating it.
        if (server != null) server.stop();
    }

    @Test
    public void scanQueryAttributesRelationshipsClearDeadCodeAndDeleteLocally() throws Exception {
        // While scanning is marked running, a scan request only queues the file: the overall
        // status is Incomplete and the file has no scan status yet. After clearQueue and the
        // status set back to not running, the overall status is Completed.
        ScanningMgr.statusSetRunning();
        local.scan("/src/local/A.cbl");
        assertEquals("Incomplete", local.getScanStatus());
        assertNull(local.getScanStatus("/src/local/A.cbl"));
        local.clearQueue();
        ScanningMgr.statusSetNotRunning();
        assertEquals("Completed", local.getScanStatus());
        checkQuery(local, "/src/local");
        Asset program = WsaaDataFactory.instance().createAsset();
        program.setId("1");
        program.setType("Program");
        assertEquals(0, local.getDeadCode(program).length); // an analyzed program without statements
        local.delete("/src/local/A.cbl", true); // no File asset was made (the scan did not run): nothing to delete
    }

    @Test
    public void scannedFileHasItsScanStatusAndIsDeletedLocally() throws Exception {
        // A real file in a new temporary folder is scanned, so the file and its folder get status
        // C from both clients. Statuses are compared after trim.
        File file = new File(Files.createTempDirectory("scanned").toFile(), "C.dat");
        Files.write(file.toPath(), "data\n".getBytes());
        ExternalTestSetup.scan(file.getParentFile());
        assertEquals("C", local.getScanStatus(file.getPath()).trim());
        assertEquals("C", remote.getScanStatus(file.getPath()).trim());
        assertEquals("C", remote.getScanStatus(file.getParent()).trim()); // its folder
        // Deleting the scanned file removes its scan status.
        local.delete(file.getPath(), true);
        assertNull(local.getScanStatus(file.getPath()));
    }

    @Test
    public void aWrongPasswordIsRefusedLocally() throws Exception {
        LocalWSAAImpl wrong = new LocalWSAAImpl();
        AssetQueryImpl query = new AssetQueryImpl();
        query.setType("Container");
        query.setNamePattern("*");
        // The loop runs two cases once each. A connect with a wrong password must throw, and so
        // must a query on the client that never connected.
        for (int i = 0; i < 2; i++)
            try {
                if (i == 0) wrong.connect(new WsedWsaaExample.Info("localhost", "", ExternalTestSetup.USER, "wrong"));
                else wrong.getAssets(query);
                fail();
            } catch (Exception e) {
            }
        // The shared local client still answers the same query afterwards.
        assertTrue(local.getAssets(query).length > 0);
    }

    @Test
    public void scanQueryAttributesAndRelationshipsRemotely() throws Exception {
        // Same steps as the local test, through the web service, without clearing the queue.
        ScanningMgr.statusSetRunning();
        remote.scan("/src/remote/B.cbl");
        assertEquals("Incomplete", remote.getScanStatus());
        ScanningMgr.statusSetNotRunning();
        checkQuery(remote, "/src/remote");
    }

    private static void checkQuery(WSAA wsaa, String container) throws Exception {
        AssetQueryImpl query = new AssetQueryImpl();
        query.setType("Container");
        query.setNamePattern(container);
        query.setAttributeNames(new String[] { "Name" });
        Asset[] found = wsaa.getAssets(query);
        // The scan request made a container named after the folder, and it is found here by its
        // exact name.
        assertEquals(1, found.length);
        assertEquals(container, wsaa.getAttributeValue(found[0], "Name"));
        // The new container contains nothing yet.
        assertEquals(0, wsaa.getRelatedAssets(found[0], "Contains").length);
        wsaa.setAllAttributeValues(found[0]);
        assertEquals(5, found[0].getAttributeValues().size()); // Name, CanBeImpactSeed, DetailsURL, ExternalAnnotation, AnalysisStatus
        wsaa.setAllRelationships(found[0]);
        assertEquals(2, found[0].getRelationships().size());
        assertEquals("Project", wsaa.impactAnalysis(new Asset[0]).getType()); // returns when the analysis has ended
        QueryImpl dataElements = new QueryImpl();
        dataElements.setNamePattern("CUST*");
        // An impact analysis started from a query on data elements named CUST* reports status C.
        assertEquals("C", wsaa.impactAnalysis(dataElements).getAnalysisStatus());
    }
}
