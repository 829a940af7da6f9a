/*
 * Runs the start-up initializers once for the class against the shipped home folder, with a
 * database created by TestDatabase in a temporary folder. It then checks what they read: schema
 * version, distribution flag, loggers, asset, link and annotation types, wizard settings and
 * status texts. All tests share this one initialized state, and some init methods run in more than
 * one test, so a second call must work.
 */
package com.ibm.dmh;

import com.ibm.dmh.db.TestDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.logger.BackupLogger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model2.AnnotationType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkGroup;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.qp.WorkStatus;
import com.ibm.dmh.ui.UiConfig;
import com.ibm.dmh.uiview.wizard.dre.DreWizConfig;
import com.ibm.dmh.uiview.wizard.sr.SrWizConfig;
import com.ibm.wsaa.util.ConfigMgr;


import java.io.File;
import java.util.StringTokenizer;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start-up steps after the licence check, run on the shipped home folder (src/main/home) as
 * CommonInitializer loads it, with the database at an in-memory stand-in made from the shipped schema.
 */
public class ShippedConfigTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void loadTheHomeFolder() throws Exception {
        TestDatabase.initializeBehindTheCheck(tmp.getRoot(), "WsaaWar", "shipped", "dmhpw", false, false);
        // Load errors from the shipped files are recorded in loadErrorsException, which must stay
        // null.
        assertNull(ConfigMgr.loadErrorsException);
    }

    @Test
    public void databaseMatchesTheConfiguredSchemaVersionAndDistribution() {
        // The configured version is the database's schema version with a v in front.
        assertEquals(ConfigMgr.get("Internal.dbVersion"), "v" + DbAdmin.getInfo().version);
        assertTrue(ConfigMgr.getBoolean("Common.isDistEnabled"));
        assertTrue(DbAdmin.getInfo().isDistEnabled);
    }

    @Test
    public void everyLoggerTheCodeNamesIsConfigured() {
        for (String name : new String[] {"WsaaWar", "Console", "DistScanner", "WsaaDistScanWar",
                "WsaaExternalLogger", "ImpactAnalysis", "ImpactAnalysisFrame"}) {
            // A BackupLogger counts as an unconfigured name here, so none of the names the code
            // uses may get one.
            assertFalse(name, LoggerMgr.getLogger(name) instanceof BackupLogger);
        }
        LoggerMgr.getMainLogger().log(1, "written");
        // The main logger writes WsaaWar.log into the temporary root given to the initialization.
        assertTrue(new File(tmp.getRoot(), "WsaaWar.log").exists());
    }

    @Test
    public void annotationTypesAreStored() throws Exception {
        AnnotationType.init();
        assertEquals(151, AnnotationType.lookup("Comment").id.intValue());
    }

    @Test
    public void theStepsAfterTheDatabaseRunOnTheShippedFiles() throws Exception {
        AssetType.init();
        LinkType.init();
        ImpactMngr.init();
        DmhMetaComponentMember.init();
        TablesInitializer.initialize();
        assertTrue(UiConfig.init(true));
        assertEquals("DMH.DMH_CPP", AssetType.lookup("Cpp").mainTable);
    }

    @Test
    public void typesReloadedAtRunTimeAreTheOnesListed() throws Exception {
        // Runs the same init calls twice. After each pass, looking up the first name must return
        // the same object that getAll lists first, so a reload that rebuilt only the name index or
        // only the list fails on the second pass. LinkGroup has no init call of its own here.
        for (int load = 0; load < 2; load++) { // the second load as the query servlet's reload action
            AssetType.init();
            LinkType.init();
            AnnotationType.init();
            assertSame(AssetType.lookup(AssetType.getAllNames()[0]), AssetType.getAll()[0]);
            assertSame(LinkType.lookup(LinkType.getAllNames()[0]), LinkType.getAll()[0]);
            assertSame(LinkGroup.lookup(LinkGroup.getAllNames()[0]), LinkGroup.getAll()[0]);
            assertSame(AnnotationType.lookup(AnnotationType.getAllNames()[0]), AnnotationType.getAll()[0]);
        }
    }

    @Test
    public void scanRootWizardKnowsEveryCrawlerAndRuntimeWizardBothTypes() throws Exception {
        SrWizConfig.init();
        // StringTokenizer splits the configured scanner list on whitespace, and every name in it
        // must have a resource type.
        for (StringTokenizer st = new StringTokenizer(ConfigMgr.get("AssetLocator.General.Scanners")); st.hasMoreTokens();) {
            assertNotNull(SrWizConfig.getResourceType(st.nextToken()));
        }
        DreWizConfig.init();
        assertNotNull(DreWizConfig.getDreType("1"));
        assertNotNull(DreWizConfig.getDreType("2"));
    }

    @Test
    public void workQueueStatusTextsAreShipped() {
        assertEquals("Completed", WorkStatus.getLocalizedStatusText(WorkStatus.COMPLETED));
    }
}
