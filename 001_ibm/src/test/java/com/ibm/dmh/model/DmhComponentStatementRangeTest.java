package com.ibm.dmh.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Stack;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DmhComponentStatementRangeTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** The configuration the components read when loaded. */
    @BeforeClass
    public static void configure() throws Exception {
        Files.write(new File(tmp.getRoot(), "Common.cfg").toPath(),
            Arrays.asList("[UI]", "viewTimestampFormat=yyyy-MM-dd HH:mm:ss"));
        ConfigMgr.load(tmp.getRoot() + File.pathSeparator);
    }

    /** PERFORM, its synthetic return and the next statement, chained as DmhControlFlow does. */
    @Test
    public void performRangeAsTheControlFlowWalksIt() {
        DmhComponentStatementPerform perform = new DmhComponentStatementPerform(null, new DmhComponentKey(1, 10, 8));
        DmhComponentStatementPerformReturn ret = new DmhComponentStatementPerformReturn(null, new DmhComponentKey(0, 0, 0));
        DmhComponentStatement next = new DmhComponentStatement(null, new DmhComponentKey(1, 11, 8));
        perform.setNextStatement(ret);
        ret.setPreviousStatement(perform);
        ret.setNextStatement(next);

        // outside the range mode the flow passes over the perform return
        Stack flows = new Stack();
        assertTrue(perform.getFlowStmt(flows, 1));
        assertSame(next, ((DmhRelatedStatementsByFlow) flows.pop()).getToStmt());
        assertTrue(perform.getFlowStmt(flows, 2));
        assertSame(ret, ((DmhRelatedStatementsByFlow) flows.pop()).getToStmt());

        // the synthetic return is never reported as dead code
        assertFalse(ret.isDeadCode());
        assertTrue(next.isDeadCode());

        // matchRange finds the range of a defining statement by key
        DmhComponentStatementRange range = perform;
        assertTrue(range.equals(new DmhComponentStatementPerform(null, new DmhComponentKey(1, 10, 8))));
        assertFalse(range.equals(new DmhComponentStatementEntry(null, new DmhComponentKey(1, 12, 8))));
    }
}
