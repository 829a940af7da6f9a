/*
 * Tests VarResolver, which replaces ${name{arg}} references in a string with values from the vars
 * registered under each name. The var registered under the empty name serves plain ${key}
 * references. A reference that cannot be resolved is left in the text and counted as a tracker
 * warning. The last test resolves parts of asset names against a test database.
 */
package com.ibm.wsaa.util.vars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.dmh.db.TestDatabase;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.ui.vars.proto.AssetVar;
import com.ibm.wsaa.util.ExpressionSolver;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VarResolverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resolvesNamedAndBlankVariables() {
        Map tables = new HashMap();
        tables.put("Program", "DMH.PROGRAMS");
        Map blank = new HashMap();
        blank.put("ts", "DMH");
        // ${TS} and ${program} both resolve although the keys are ts and Program, so this blank
        // var's lookups ignore case.
        blank.put("Program", "Program");
        VarResolver vr = new VarResolver();
        vr.addVar("ATTable", new GenericMapVar(tables), null);
        vr.addVar("", new GenericMapVar(blank, true), null);
        // References nest: ${program} first becomes Program, which is then the argument of
        // ATTable. $P{Name} is not a ${...} reference and stays as written.
        assertEquals("select * from DMH.PROGRAMS where S='DMH' and $P{Name}",
            vr.resolveString("select * from ${ATTable{${program}}} where S='${TS}' and $P{Name}"));
        assertTrue(vr.getTrackerWarnings().isEmpty());

        // Both unresolved references stay as written, and each adds one warning.
        assertEquals("${nope} ${X{a}}", vr.resolveString("${nope} ${X{a}}"));
        assertEquals(2, vr.getTrackerWarnings().size());
    }

    @Test
    public void defaultsAreTrackedAndExpressionsSolved() {
        Map props = new HashMap();
        props.put("ResourceMngrName", "FileSystem");
        VarResolver vr = new VarResolver();
        VarTracker vt = new VarTracker(false, true);
        // ${Other} is missing from props, so it takes the default unknown, and that use counts as
        // one warning.
        vr.addVar("", new GenericMapVar(props, "unknown"), vt);
        assertTrue(ExpressionSolver.solveBoolean(vr.resolveString("${ResourceMngrName}==FileSystem && ${Other}==unknown")));
        assertEquals(1, vr.getTrackerWarnings().size());
        // resolveBoolean resolves the string and then solves it. FileSystem is not CVS and 2>10 is
        // false, so the negation is true.
        assertTrue(vr.resolveBoolean("!(${ResourceMngrName}=='CVS' || 2>10)"));
        // Multiplication binds tighter: 2*3 gives 6, plus 1 gives 7.
        assertEquals(7, ExpressionSolver.solveMath("1+2*3"));
    }

    @Test
    public void assetIdPartsCountFromOne() throws Exception {
        TestDatabase.initializeBehindTheCheck(tmp.getRoot(), "WsaaWar", "vars", "dmhpw", false, false);
        AssetType.init();
        VarResolver vr = new VarResolver();
        vr.addVar("A", new AssetVar(), null);
        // The IdN argument picks the Nth underscore-separated part of the name, counting from one:
        // ABC from ABC with Id1, and DEF from ABC_DEF with Id2.
        assertEquals("ABC DEF", vr.resolveString("${A{Program,ABC,Id1}} ${A{Program,ABC_DEF,Id2}}"));
    }
}
