/*
 * Runs the external API in process through WsaaExternalEngine, with no web service in between. The
 * shared embedded database is set up first, and the direct API is then started once to get the
 * token every test uses. The tests scan temporary trees through ExternalTestSetup.scan, then
 * query, relate, annotate, delete and run impact analysis on what was scanned. Because the direct
 * API keeps its context and connection on the calling thread, one test also checks that
 * related-asset lookups do not leave result sets open on that thread.
 */
package com.ibm.dmh.external.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dmh.db.TestDatabase;
import com.ibm.dmh.external.ExternalTestSetup;
import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaExternalException;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.scanning.ScanningMgr;
import com.ibm.dmh.util.DmhThreadResourceManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the external API through the in-process engine, on the shipped configuration and an
 * embedded database (see ExternalTestSetup).
 */
public class WsaaExternalEngineTest {

    /**
     * Set once by initializeDirectApi and shared by all the tests.
     */
    static WsaaAuthToken token;

    @BeforeClass
    public static void initializeDirectApi() throws Exception {
        ExternalTestSetup.init();
        // Starting the direct API logs in the shipped user and returns that user's token, so every
        // test runs as that user.
        token = WsaaExternalEngine.initializeDirectApi(ExternalTestSetup.CONFIG, ExternalTestSetup.USER, ExternalTestSetup.PASSWORD);
    }

    @Test
    public void loginVersionAndAssetTypes() throws Exception {
        // on the thread that has the direct API's context and connection, every time
        for (int i = 0; i < 2; i++)
            try {
                // Each failed login must throw a WsaaExternalException, the second just as the
                // first, on the same thread and context.
                WsaaExternalEngine.login(ExternalTestSetup.USER, "wrong");
                fail();
            } catch (WsaaExternalException e) {
            }
        // Here the version must begin with the engine text; over SOAP the proxy test only checks
        // that it contains it.
        assertTrue(WsaaExternalEngine.getVersion().startsWith("RAA WS engine"));
        assertEquals("Program", WsaaExternalEngine.getAssetTypes(token)[0].getName());
    }

    @Test
    public void analyzedContainerIsQueriedAndASiteAnnotated() throws Exception {
        // analyze queues the request and starts the queue's program (stand-ins in stubs/bin), which leaves it queued.
        assertTrue(WsaaExternalEngine.analyze(token, "/src/app", "A.cbl", null));
        // The scanning manager's last message records that analyze queued the request.
        assertEquals("DMH5169I", ScanningMgr.getLastMessage().getIdentifier());
        assertEquals("Incomplete", WsaaExternalEngine.getAnalysisStatus(token));
        ScanningMgr.statusSetNotRunning(); // as the program does at its end
        // Once scanning is marked as not running, the queued request reads Pending and no longer
        // Incomplete.
        assertEquals("Pending", WsaaExternalEngine.getAnalysisStatus(token));

        WsaaQuery query = new WsaaQuery();
        query.setAssetTypeName("Container");
        // The wildcard matches the /src/app container queued by analyze but not APP.COBOL from the
        // setup, so the count is 1.
        query.setNamePattern("/src/*");
        assertEquals(1, WsaaExternalEngine.getAssetCount(token, query));
        WsaaPagingData page = new WsaaPagingData();
        page.setPageNumber(1);
        page.setPageSize(10);
        WsaaAsset[] found = WsaaExternalEngine.getAssets(token, query, page);
        assertEquals(1, found.length);
        WsaaAssetKey key = found[0].getKey();
        WsaaAsset asset = WsaaExternalEngine.getAsset(token, key);
        assertEquals("/src/app", asset.getAttributeValue("Name"));
        assertEquals(0, WsaaExternalEngine.getRelatedAssets(token, key, "Contains").length);

        WsaaQuery siteQuery = new WsaaQuery();
        siteQuery.setAssetTypeName("Site");
        // The same paging object, page 1 of 10, is reused here for the site query.
        WsaaAsset[] sites = WsaaExternalEngine.getAssets(token, siteQuery, page);
        WsaaExternalEngine.setAttributeValue(token, sites[0].getKey(), "ExternalAnnotation", "reviewed");
        assertEquals("reviewed", WsaaExternalEngine.getAttributeValue(token, sites[0].getKey(), "ExternalAnnotation"));
        try {
            // Deleting a site must fail with a WsaaExternalException.
            WsaaExternalEngine.delete(token, sites[0].getKey());
            fail("a site is not deletable");
        } catch (WsaaExternalException e) {
        }
    }

    @Test(timeout = 60000)
    public void impactAnalysisOfAProjectRunsToItsEnd() throws Exception {
        // An empty seed array is enough to create a Project; its key comes back before the
        // analysis has finished.
        WsaaAssetKey project = WsaaExternalEngine.impactAnalysis(token, new WsaaAssetKey[0]);
        assertEquals("Project", project.getTypeName());
        assertTrue(Integer.parseInt(project.getId()) > 0);
        String status;
        // Polls every 100 ms while the status is I; the 60000 ms timeout ends the test if it never
        // leaves I.
        while ((status = WsaaExternalEngine.getAttributeValue(token, project, "AnalysisStatus")).equals("I"))
            Thread.sleep(100);
        assertEquals("C", status);

    }

    @Test
    public void scannedFileHasItsStatusAndIsDeletedAsIsAContainerWithItsFiles() throws Exception {
        File tree = Files.createTempDirectory("scanned").toFile();
        new File(tree, "sub").mkdir();
        Files.write(new File(tree, "A.dat").toPath(), "data\n".getBytes());
        Files.write(new File(tree, "sub/B.dat").toPath(), "more\n".getBytes());
        ExternalTestSetup.scan(tree);
        WsaaAsset file = WsaaExternalEngine.getAssets(token, query("File", "A.dat"), new WsaaPagingData())[0];
        // The status is trimmed because the stored code may carry padding.
        assertEquals("C", file.getAttributeValue("AnalysisStatus").trim());
        WsaaExternalEngine.delete(token, file.getKey());
        // When nothing matches, getAssets returns null, not an empty array.
        assertNull(WsaaExternalEngine.getAssets(token, query("File", "A.dat"), new WsaaPagingData()));

        WsaaAsset sub = WsaaExternalEngine.getAssets(token, query("Container", new File(tree, "sub").getPath()), new WsaaPagingData())[0];
        // Deleting the sub folder also removes B.dat, its file, as the last assertion checks.
        WsaaExternalEngine.delete(token, sub.getKey());
        assertNull(WsaaExternalEngine.getAssets(token, query("Container", new File(tree, "sub").getPath()), new WsaaPagingData()));
        assertNull(WsaaExternalEngine.getAssets(token, query("File", "B.dat"), new WsaaPagingData()));
    }

    @Test(timeout = 60000)
    public void scannedFilesAndFoldersAnswerFiltersAttributesRelationshipsAndImpactAnalysis() throws Exception {
        File tree = Files.createTempDirectory("scanned").toFile(), sub = new File(tree, "sub");
        sub.mkdir();
        Files.write(new File(tree, "A.java").toPath(), "public class A { void f() { new B().g(); } }\n".getBytes());
        Files.write(new File(sub, "B.java").toPath(), "public class B { void g() { } }\n".getBytes());
        ExternalTestSetup.scan(tree);
        WsaaQuery files = query("File", null);
        // The container pattern limits the query to files directly in sub, so only B.java matches,
        // whatever the name pattern.
        files.setContainerNamePattern(sub.getPath());
        files.setRequestedAttributeNames(new String[] { "Name", "ContainerName" });
        WsaaAsset[] found = WsaaExternalEngine.getAssets(token, files, new WsaaPagingData());
        assertEquals(1, found.length);
        assertEquals(sub.getPath(), found[0].getAttributeValue("ContainerName"));
        WsaaAssetKey b = found[0].getKey(), folder = WsaaExternalEngine.getRelatedAssets(token, b, "Container")[0];
        assertEquals("C", WsaaExternalEngine.getAttributeValue(token, b, "AnalysisStatus").trim());
        assertEquals(sub.getPath(), WsaaExternalEngine.getAttributeValue(token, folder, "Name"));
        assertEquals(b.getId(), WsaaExternalEngine.getRelatedAssets(token, folder, "Contains")[0].getId());
        // ContainedIn leads from the sub folder up to the scan root.
        assertEquals(tree.getPath(), WsaaExternalEngine.getAttributeValue(token,
            WsaaExternalEngine.getRelatedAssets(token, folder, "ContainedIn")[0], "Name"));

        WsaaExternalEngine.setAttributeValue(token, b, "ExternalAnnotation", "reviewed");
        assertEquals("reviewed", WsaaExternalEngine.getAttributeValue(token, b, "ExternalAnnotation"));
        // Impact analysis seeded with B.java; it then runs on while the loop below polls its
        // status.
        WsaaAssetKey project = WsaaExternalEngine.impactAnalysis(token, new WsaaAssetKey[] { b });
        while (WsaaExternalEngine.getAttributeValue(token, project, "AnalysisStatus").equals("I"))
            Thread.sleep(100);
        assertEquals("C", WsaaExternalEngine.getAttributeValue(token, project, "AnalysisStatus"));
        // its impacted assets: the file, its two folders, the site, the scan root's application
        files = query("File", null);
        files.setProject(project);
        // The project's query finds exactly one file, the seed.
        assertEquals(1, WsaaExternalEngine.getAssetCount(token, files));
        List<String> impacted = new ArrayList<String>();
        for (WsaaAssetKey k : WsaaExternalEngine.getRelatedAssets(token, project, "ImpactedAsset"))
            impacted.add(k.getTypeName());
        Collections.sort(impacted);
        // Sorted, so the assertion does not depend on the order in which related assets are
        // returned.
        assertEquals(Arrays.asList("Application", "Container", "Container", "File", "Site"), impacted);
        // Counts the project rows before the refused call so that the test can show the call
        // created none.
        int projects = TestDatabase.count("select count(*) from DMH.DMH_CHANGE_PROJECT");
        try {
            WsaaExternalEngine.impactAnalysis(token, new WsaaAssetKey[] { folder });
            fail("a folder is no seed of the analysis");
        } catch (WsaaExternalException e) {
        }
        // A refused seed leaves no project row behind.
        assertEquals(projects, TestDatabase.count("select count(*) from DMH.DMH_CHANGE_PROJECT"));
    }

    @Test
    public void relatedAssetsOfARunUnitLeaveNoResultSetOpen() throws Exception {
        // Inserts run unit 1 directly into the shared in-memory database, which none of the API's
        // calls create.
        try (Connection c = DriverManager.getConnection("jdbc:db2derby:memory:external", ExternalTestSetup.USER, ExternalTestSetup.PASSWORD)) {
            c.createStatement().executeUpdate("insert into DMH.DMH_RUN_UNIT (RUN_UNIT_ID, EP_SYMBOL_ID, SITE_ID) values (1, 0, 1)");
        }
        // The number of open result sets before the lookups; only the difference counts.
        int open = openResultSets();
        for (String name : new String[] { "Program", "BatchJob", "CicsTransaction", "ImsTransaction" })
            assertNull(name, WsaaExternalEngine.getRelatedAssets(token, new WsaaAssetKey("1", "RunUnit"), name));
        assertEquals(open, openResultSets());
    }

    /** The result sets still open on this thread (the direct API keeps its context between calls). */
    static int openResultSets() {
        // Passing false gives null when the thread holds no resources, which the loop treats as an
        // empty list.
        List<?> resources = DmhThreadResourceManager.getResources(false);
        int open = 0;
        for (Object r : resources == null ? Collections.emptyList() : resources)
            if (r instanceof DmhResultSet) open++;
        return open;
    }

    /**
     * The name may be null, as in the file queries that filter by container instead.
     */
    static WsaaQuery query(String type, String name) {
        WsaaQuery query = new WsaaQuery();
        query.setAssetTypeName(type);
        query.setNamePattern(name);
        return query;
    }
}
