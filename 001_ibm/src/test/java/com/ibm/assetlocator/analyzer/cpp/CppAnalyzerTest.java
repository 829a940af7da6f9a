/*
 * Runs C++ sources through the Cpp analyzer by way of AnalyzerTestSupport. The first test reads
 * the returned resources in order. A global resource comes first, holding defines, global
 * variables, functions and includes. One resource per class follows, and these are compared as
 * concatenated strings and against DMH_CPP rows. The second test builds a file with many
 * unparsable lines and expects a BadResourceException.
 */
package com.ibm.assetlocator.analyzer.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzerTestSupport;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A C++ file through the C++ analyzer (its generated parser, limits from Analyzers.cfg), stored as the scanner stores it. */
public class CppAnalyzerTest extends AnalyzerTestSupport {

    @Test
    public void aSourceFileYieldsItsClassesFunctionsIncludesAndDefines() throws Exception {
        Enumeration e = analyze("Cpp", "shape.cpp", "#include <stdio.h>\n#include \"shape.h\"\n#define MAX 10\n"
            + "class Shape {\npublic:\n  virtual double area() const = 0;\n  int sides;\n};\n"
            + "class Circle : public Shape {\n  double r;\n};\n"
            + "double Circle::area() const { double r2 = r * r; return 3.14 * r2; }\n"
            + "int count = 0;\n"
            + "int main(int argc, char **argv) { printf(\"%d\", MAX); return 0; }\n").getAnalyzedResources();
        // The global resource must be the first one in the enumeration, or this cast fails.
        CppGlobalAnalyzedResourceDO global = (CppGlobalAnalyzedResourceDO) e.nextElement();
        assertEquals(Arrays.asList("MAX"), global.getDefines());
        assertEquals(Arrays.asList("count"), global.getVariables());
        // The function name is expected with a trailing space, exactly as the analyzer returns it.
        assertEquals(Arrays.asList("main "), global.getFunctions());
        assertEquals(Arrays.asList("shape.h", "stdio.h"), column(
            "select INCLUDE_FILES from DMH.DMH_CPP_INC_FILES where ASSET_ID=" + global.getId() + " order by 1"));
        Map classes = new HashMap();
        while (e.hasMoreElements()) {
            CppClassAnalyzedResourceDO c = (CppClassAnalyzedResourceDO) e.nextElement();
            // Each class is keyed by name, with its parents, functions and variables joined as
            // strings. For example, Circle gives "Shape" + "[area]" + "[r, r2]", so the local r2
            // from Circle::area counts among Circle's variables.
            classes.put(c.getClassName(), c.getParents() + c.getFunctions() + c.getVariables());
        }
        assertEquals("[area][, sides]", classes.get("Shape"));
        assertEquals("Shape [area][r, r2]", classes.get("Circle"));
        // TYPE=0, together with excluding the global resource's id, picks out only the class rows.
        assertEquals(Arrays.asList("Circle", "Shape"), column(
            "select CLASS_NAME from DMH.DMH_CPP where TYPE=0 and ASSET_ID<>" + global.getId() + " order by 1"));
    }

    @Test
    public void moreErrorsThanAllowedFailAsABadResource() throws Exception {
        StringBuilder errors = new StringBuilder("int f() { return 1; }\n");
        // Appends 101 unparsable lines (i runs from 0 to 100 inclusive); the test expects this
        // many errors to pass the limit read from Analyzers.cfg.
        for (int i = 0; i <= 100; i++)
            errors.append("@@ ;\n");
        try {
            analyze("Cpp", "bad.cpp", errors.toString());
            // Reaching fail means the file was accepted; the expected exception is caught and
            // ignored, so the test passes.
            fail();
        } catch (BadResourceException expected) {
        }
    }
}
