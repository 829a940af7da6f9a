package com.ibm.dmh.external.services.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dmh.external.ExternalTestSetup;
import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.external.util.WsaaExternalEngine;
import com.ibm.dmh.scanning.ScanningMgr;

import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the external API through the client proxy, against the web service deployed as
 * src/main/webapp/WEB-INF/server-config.wsdd deploys it, served on a free localhost port.
 */
public class WsaaServiceProxyTest {

    static SimpleAxisServer server;
    static WsaaService proxy;
    static WsaaAuthToken token;

    @BeforeClass
    public static void serveAndLogin() throws Exception {
        ExternalTestSetup.init();
        System.setProperty("wsaaConfig", ExternalTestSetup.CONFIG);
        // The direct API is started in this JVM too (the engine test does the same); with it,
        // analyze skips asking the web application (/dmh) whether the container exists.
        WsaaExternalEngine.initializeDirectApi(ExternalTestSetup.CONFIG, ExternalTestSetup.USER, ExternalTestSetup.PASSWORD);
        server = new SimpleAxisServer();
        server.setMyConfig(new FileProvider("src/main/webapp/WEB-INF/server-config.wsdd"));
        server.setServerSocket(new ServerSocket(0));
        server.start(true);
        proxy = new WsaaServiceServiceLocator().getWsaaService(
            new URL("http://localhost:" + server.getServerSocket().getLocalPort() + "/dmhws/services/WsaaService"));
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
            assertTrue(e.getMessage(), e.getMessage().contains("Check userid and password"));
        }
        assertTrue(proxy.getVersion().contains("RAA WS engine"));
        assertEquals("Program", proxy.getAllAssetTypes(token)[0].getName());
        assertTrue(proxy.getAssetType(token, "Program").getRelationshipNames().length > 0);
    }

    @Test
    public void analyzedContainerIsQueriedAndASiteAnnotated() throws Exception {
        ScanningMgr.statusSetRunning();
        assertTrue(proxy.analyze(token, "/src/remote", "B.cbl", null));
        assertEquals("Incomplete", proxy.getAnalysisStatus(token));
        ScanningMgr.statusSetNotRunning();

        WsaaQuery query = new WsaaQuery();
        query.setAssetTypeName("Container");
        query.setNamePattern("/src/remote");
        assertEquals(1, proxy.getAssetCount(token, query));
        WsaaPagingData page = new WsaaPagingData();
        page.setPageNumber(1);
        page.setPageSize(10);
        WsaaAssetKey key = proxy.getAssets(token, query, page)[0].getKey();
        assertEquals("/src/remote", proxy.getAsset(token, key).getAttributeValue("Name"));
        assertEquals(0, proxy.getRelatedAssets(token, key, "Contains").length);

        WsaaAssetKey site = new WsaaAssetKey("1", "Site");
        proxy.setAttributeValue(token, site, "ExternalAnnotation", "remote");
        assertEquals("remote", proxy.getAttributeValue(token, site, "ExternalAnnotation"));
        try {
            proxy.delete(token, site);
            fail("a site is not deletable");
        } catch (RemoteException e) {
        }
        assertEquals("Project", proxy.impactAnalysis(token, new WsaaAssetKey[0]).getTypeName());
    }
}
