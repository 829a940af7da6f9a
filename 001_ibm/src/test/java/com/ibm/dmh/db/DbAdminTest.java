/*
 * Creates the database once for the class through TestDatabase, then runs DbAdmin queries, updates
 * and logins against it. Rows inserted by one test remain for the later ones. The network test
 * swaps the connection URL and restores it in finally.
 */
package com.ibm.dmh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.assetlocator.persistency.DBPersistencyHelper;
import com.ibm.dmh.model.DmhPreparedStatement;
import com.ibm.dmh.model.DmhSqlQuery;
import com.ibm.wsaa.util.ConfigMgr;


import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DbAdmin on the DB2 stand-in: an embedded Derby database created from the shipped schema, with the
 * configuration that the start-up leaves in place after the licence check.
 */
public class DbAdminTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void createDatabaseAndInitialize() throws Exception {
        TestDatabase.initializeBehindTheCheck(tmp.getRoot(), "WsaaWar", "dmhtest", "dmhpw", false, false);
    }

    @Test
    public void initializeChecksTheDatabaseAndReadsTheSchemaVersion() {
        assertTrue(DbAdmin.hasBeenInitialized);
        assertEquals(ConfigMgr.get("Internal.dbVersion"), "v" + DbAdmin.getInfo().version);
        assertEquals("UDB", DbAdmin.getInfo().os);
        // The catalog queries of DbMetaData found the tables, their columns and their indexes.
        DbTable attr = DbAdmin.getMetaData().getTable("dmh.dmh_system_attr");
        assertEquals("SYS_ATTR_ID", attr.getColumn(1).getName());
        assertFalse(attr.indexes.isEmpty());
    }

    @Test
    public void queryWithOptimizeForRuns() {
        // The extra condition selects the row with SYS_ATTR_ID 500, which exists before any test
        // inserts, and the query returns its SYS_INT_ATTR, expected to be 410.
        DmhSqlQuery q = new DmhSqlQuery("SYS_INT_ATTR", "${ts}.DMH_SYSTEM_ATTR", " AND SYS_ATTR_ID=500", "");
        q.setOptimizeFor1RowRequested(true);
        assertTrue(q.generateSQL().toString().endsWith("OPTIMIZE FOR 1 ROW"));
        // Runs the very text that ends in OPTIMIZE FOR 1 ROW, so the database used here must
        // accept that clause.
        assertEquals(410, ((Number)DbAdmin.runQuerySingleRow(q.generateSQL().toString())[0]).intValue());
    }

    @Test
    public void duplicateKeyReachesTheCodeAsSqlcode803() {
        try {
            // Row 500 already exists, so the insert breaks the key. The failure arrives as a
            // RuntimeException whose SQLException cause must carry -803.
            DbAdmin.runUpdate("insert into ${ts}.DMH_SYSTEM_ATTR (SYS_ATTR_ID) values (500)");
            fail();
        } catch (RuntimeException e) {
            assertEquals(-803, ((SQLException)e.getCause()).getErrorCode());
        }
    }

    @Test
    public void duplicateIdIsRetriedWithTheNextId() throws Exception {
        Map row = new HashMap();
        row.put("SYS_INT_ATTR", Integer.valueOf(7));
        // The first id tried, 500, is taken, so the call returns the next id it used, 501.
        assertEquals(501, new DBPersistencyHelper().storeRecordUniquely(
            DbAdmin.getMetaData().getTable("DMH_SYSTEM_ATTR"), "SYS_ATTR_ID", null, 500, row, false));
    }

    @Test
    public void updateSetsAColumnThatItsWhereClauseAlsoNames() throws Exception {
        DbTable attr = DbAdmin.getMetaData().getTable("DMH_SYSTEM_ATTR");
        Map row = new HashMap();
        row.put("SYS_ATTR_ID", Integer.valueOf(610));
        row.put("SYS_INT_ATTR", Integer.valueOf(1));
        new DBPersistencyHelper().saveRecord(attr, row, false);
        // from 1 to 2, on the row that still holds 1
        Map values = new HashMap();
        values.put("SYS_INT_ATTR", Integer.valueOf(2));
        // values holds the new value and row the old ones, so the update changes SYS_INT_ATTR from
        // 1 to 2 on a row found by that same column.
        new DBPersistencyHelper().updateTableValues(attr, values, row, false);
        assertEquals(2, TestDatabase.count("SELECT SYS_INT_ATTR FROM ${ts}.DMH_SYSTEM_ATTR WHERE SYS_ATTR_ID = 610"));
    }

    /** As the running application has it: the database server, and a thread's next request after its connection was closed. */
    @Test
    public void statementCachedOnAClosedConnectionIsPreparedAgainOnTheDatabaseServer() throws Exception {
        int port;
        // Port 0 makes the OS pick a free port. The socket is closed at once so the database
        // server can bind to that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port, "dmhadmin", "dmhpw");
        server.start(null);
        String url = ConfigMgr.get("Common.Database.url");
        // Rewrites the in-memory URL into its network form on that port; JdbcDriverAdmin.init then
        // reads the changed setting.
        ConfigMgr.set("Common.Database.url", url.replace(":memory:", "://localhost:" + port + "/memory:"), false);
        JdbcDriverAdmin.init();
        try {
            // Tries to log in up to 100 times, 100 ms apart, which allows about ten seconds for
            // the server to start.
            for (int i = 0; i < 100 && !DbAdmin.authenticateUser("dmhadmin", "dmhpw"); i++) {
                Thread.sleep(100);
            }
            String sql = "SELECT SYS_INT_ATTR FROM $(SCHEMA).DMH_SYSTEM_ATTR";
            new DmhPreparedStatement(sql);
            DbAdmin.closeThreadConnection();
            new DmhPreparedStatement(sql);
        } finally {
            // Restores the embedded URL and driver setup and stops the server, so later tests use
            // the in-memory database even if this test fails.
            DbAdmin.closeThreadConnection();
            ConfigMgr.set("Common.Database.url", url, false);
            JdbcDriverAdmin.init();
            server.shutdown();
        }
    }

    @Test
    public void wrongPasswordIsRefusedAtLogin() {
        // The thread's connection is closed first, so the two logins below start without it.
        DbAdmin.closeThreadConnection();
        assertFalse(DbAdmin.authenticateUser("dmhadmin", "wrong"));
        assertTrue(DbAdmin.authenticateUser("dmhadmin", "dmhpw"));
    }
}
