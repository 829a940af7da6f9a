/*
 * Runs the compiled bytes of the nested Sample class through the ClassFile analyzer by way of
 * AnalyzerTestSupport.analyze, then reads the stored rows back with SQL. The first two queries
 * select the class row by its asset id. The method and field queries select rows by the class's
 * physical asset id instead. The last query joins the method-reference rows to the run method's
 * row.
 */
package com.ibm.assetlocator.analyzer.bytecode;

import static org.junit.Assert.assertEquals;

import com.ibm.assetlocator.analyzer.AnalyzerTestSupport;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A compiled class through the class-file analyzer and its method and field children (granularity Fine). */
public class ClassFileAnalyzerTest extends AnalyzerTestSupport {

    /**
     * Sample is only here to be compiled: it gives a known set of three methods (the implicit
     * constructor, run and size), one field, and three distinct calls inside run.
     */
    public static class Sample implements Runnable {
        private List<String> names;
        public void run() { names.add(String.valueOf(size())); }
        int size() { return names.size(); }
    }

    @Test
    public void aClassFileYieldsItsMethodsFieldsAndTheMethodsItCalls() throws Exception {
        // Loads the class file from the test classpath by its binary name, with the $ separator,
        // relative to this test's package.
        byte[] bytes = getClass().getResourceAsStream("ClassFileAnalyzerTest$Sample.class").readAllBytes();
        AnalyzedResourceDO c = (AnalyzedResourceDO) analyze("ClassFile", "Sample.class", bytes).getAnalyzedResources().nextElement();
        String sample = Sample.class.getName(), physical = " and PHYSICAL_ID=" + c.getPhysicalAssetID();
        assertEquals(Arrays.asList(sample), column("select FULL_NAME from DMH.DMH_BYTECODE_CLASS where ASSET_ID=" + c.getId()));
        assertEquals(Arrays.asList("java.lang.Runnable"), column("select INTERFACE from DMH.DMH_BYTECODE_CLASS where ASSET_ID=" + c.getId()));
        // The constructor is stored under its bytecode name <init>, and ordering by the first
        // column gives the listed order.
        assertEquals(Arrays.asList("<init>", "run", "size"), column("select NAME from DMH.DMH_METHOD_BYTECDE where 1=1" + physical + " order by 1"));
        assertEquals(Arrays.asList("names java.util.List"), column("select NAME || ' ' || TYPE from DMH.DMH_FIELD_BYTECODE where 1=1" + physical));
        // Each reference is stored as owner class, a space and the parameter types in parentheses,
        // so run's calls to size, String.valueOf and List.add sort into this order.
        assertEquals(Arrays.asList(sample + ".size ()", "java.lang.String.valueOf (int)", "java.util.List.add (java.lang.Object)"),
            column("select r.METHOD_REFS from DMH.DMH_M_BCD_MTHD_RFS r, DMH.DMH_METHOD_BYTECDE m where r.ASSET_ID=m.ASSET_ID"
                + " and m.NAME='run' and m.PHYSICAL_ID=" + c.getPhysicalAssetID() + " order by 1"));
    }
}
