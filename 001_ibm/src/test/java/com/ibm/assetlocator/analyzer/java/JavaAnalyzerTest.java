/*
 * Runs Java sources through the Java analyzer by way of AnalyzerTestSupport and checks both the
 * returned data objects and the stored import and method rows. The first test covers generics,
 * varargs, a field declarator list, a constructor, a javadoc author tag and a nested class. The
 * second expects a syntax error to come out as a BadResourceException wrapping the parser's
 * ParseException.
 */
package com.ibm.assetlocator.analyzer.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzerTestSupport;

import java.util.Arrays;
import java.util.Enumeration;

import org.junit.Test;

/** A Java source file through the Java analyzer (and its generated parser), stored as the scanner stores it. */
public class JavaAnalyzerTest extends AnalyzerTestSupport {

    @Test
    public void aSourceFileYieldsItsPackageImportsClassesAndMethods() throws Exception {
        AnalyzedResourceCollection result = analyze("Java", "A.java", "/** @author Jane Roe */\npackage p.q;\n"
            + "import java.util.*;\nimport java.io.File;\npublic abstract class A<T> extends B<T> implements C, D {\n"
            + "  private java.util.Map<String, List<T>> map = new HashMap<String, List<T>>(), other;\n"
            + "  A(int n) { super(\"a\"); }\n"
            + "  public String name(final T t, int... rest) throws IOException { return t.toString(); }\n"
            + "  static class Inner { int x[]; }\n}");
        Enumeration e = result.getAnalyzedResources();
        // The test expects the nested class Inner to come before A in the enumeration.
        JavaAnalyzedResourceDO inner = (JavaAnalyzedResourceDO) e.nextElement(), a = (JavaAnalyzedResourceDO) e.nextElement();
        assertEquals("Inner", inner.getClassName());
        // The array declarator x[] is recorded by its name alone.
        assertEquals(Arrays.asList("x"), inner.getFields());
        assertEquals("A", a.getClassName());
        assertEquals("p.q", a.getPackage());
        assertEquals("Jane Roe", a.getAuthorInfo());
        // The superclass is recorded without its type arguments, so B<T> gives B.
        assertEquals("B", a.getSuperClass());
        // Both declarators of the one field declaration, map and other, count as fields.
        assertEquals(Arrays.asList("map", "other"), a.getFields());
        assertEquals("[IOException]", a.getExceptionsThrown().toString());
        // Only t.toString() is expected as an invocation; the super("a") call in the constructor
        // is not listed.
        assertEquals("[toString]", a.getMethodInvocations().toString());
        int id = a.getId();
        assertEquals(Arrays.asList("java.io.File", "java.util.*"),
            column("select IMPORTS from DMH.DMH_JAVA_IMPORTS where ASSET_ID=" + id + " order by 1"));
        // The constructor is stored among the methods under its class name A, which sorts before
        // name.
        assertEquals(Arrays.asList("A", "name"),
            column("select METHODS from DMH.DMH_JAVA_METHODS where ASSET_ID=" + id + " order by 1"));
    }

    @Test
    public void aMalformedFileFailsAsABadResource() throws Exception {
        try {
            analyze("Java", "Bad.java", "public class A { void f( { } }");
            fail();
        } catch (BadResourceException e) {
            // The cause's exact class is compared, so a subclass of ParseException would fail this
            // assertion.
            assertEquals(ParseException.class, e.getCause().getClass());
        }
    }
}
