/*
 * Builds a class-path scope from the three sample classes plus library class files copied out of
 * the running JVM, then runs the whole-program analyzer and the pattern detector over it. setUp
 * writes a minimal Common.cfg and an inline analysis configuration into static state, and tearDown
 * puts that state back. One test reads the call graph and type graph. The other two search an
 * instruction-sequence pattern and check the call site it found; the last one also passes the
 * match to ClassComponentLocator through proxy objects.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators.ClassComponentLocator;
import com.ibm.assetlocator.javaProcessor.javaLayer.PatternsDetectorFactory;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.CallGraphMethod;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.ResultsStructure;
import com.ibm.assetlocator.javaProcessor.javaLayer.analysis.results.TypeGraphUtils;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.DirElement;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeFactory;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The whole-program analysis and the pattern search over the three sample classes below.
 */
public class JanJavaAnalyzerTest {

    public static class Base {
        public void run() { }
    }

    public static class Derived extends Base {
        public void run() { }
    }

    /**
     * Each method gives the analysis one call to find: a virtual call on a Base, a naming lookup
     * with a constant name, and Class.forName with a constant class name.
     */
    public static class Caller {
        public void call(Base b) { b.run(); }

        public Object find(javax.naming.Context ctx) throws javax.naming.NamingException {
            return ctx.lookup("jdbc/MyDS");
        }

        public Class load() throws ClassNotFoundException {
            // The string is Base's binary name, with $ before the nested class name, which is the
            // form Class.getName returns.
            return Class.forName("com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JanJavaAnalyzerTest$Base");
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Scope scope;
    /**
     * These are ConfigMgr's search paths from before setUp loads the temporary folder, kept so
     * that tearDown can reload them.
     */
    private String[] configPaths;

    private static Element xml(String text) throws Exception {
        return new XMLParser(new ByteArrayInputStream(text.getBytes("UTF-8"))).getRootElement();
    }

    @Before
    public void setUp() throws Exception {
        // The sample classes are analyzed; the library holding javax.naming.Context, and Class with its
        // supertypes, is not.
        File classes = tmp.newFolder("classes");
        File library = tmp.newFolder("library");
        // Every class whose name starts with java goes to the library folder; this includes
        // javax.naming.Context and the java.lang types. The nested sample classes go to the
        // analyzed folder.
        for (Class c : new Class[] {Base.class, Derived.class, Caller.class, javax.naming.Context.class,
                                       Class.class, Object.class, java.io.Serializable.class,
                                       java.lang.reflect.GenericDeclaration.class, java.lang.reflect.AnnotatedElement.class,
                                       java.lang.reflect.Type.class, java.lang.constant.Constable.class,
                                       java.lang.invoke.TypeDescriptor.class, java.lang.invoke.TypeDescriptor.OfField.class}) {
            // Class files are read as resources named after the binary name with dots turned into
            // slashes. For example, Base maps to .../JanJavaAnalyzerTest$Base.class.
            String entry = c.getName().replace('.', '/') + ".class";
            File f = new File(c.getName().startsWith("java") ? library : classes, entry);
            f.getParentFile().mkdirs();
            try (InputStream in = ClassLoader.getSystemResourceAsStream(entry)) {
                Files.copy(in, f.toPath());
            }
        }
        File cfg = tmp.newFolder("cfg");
        Files.write(new File(cfg, "Common.cfg").toPath(), ("logDir=" + tmp.newFolder("log")).getBytes("UTF-8"));
        configPaths = ConfigMgr.getConfigSearchPaths();
        ConfigMgr.load(cfg.getPath());
        // Set directly on the static field. The hgConstruction and cgConstruction values are field
        // names of JANConfiguration, the same kind of values that ShippedJavaProcessorConfigTest
        // checks for the shipped file.
        JavaProcessorConfiguration.rootElement = xml("<JavaProcessorConfig><JANConfiguration>"
            + "<hgConstruction value='HG_CLASS_PATH'/><cgConstruction value='CG_CHA'/><eagerEHG value='false'/>"
            + "<noCG value='false'/><noDynLoadResolution value='false'/></JANConfiguration></JavaProcessorConfig>");
        scope = ScopeFactory.createScope(
            ScopeFactory.createClassLoaderInfo(Arrays.asList(new DirElement(classes.getPath(), true),
                                                             new DirElement(library.getPath(), false))),
            new HashSet(), tmp.newFolder("hg").getPath());
    }

    @After
    public void tearDown() {
        // Both settings are static, so leaving them in place would carry this configuration into
        // other tests run in the same JVM.
        JavaProcessorConfiguration.rootElement = null;
        ConfigMgr.load(String.join(File.pathSeparator, configPaths));
    }

    @Test
    public void findsTheCallersOfAnOverrideAndTheSubclasses() throws Exception {
        ResultsStructure rs = new JanJavaAnalyzer().analyzeScope(scope);

        List callers = new ArrayList();
        // Call-graph methods are keyed by return type, binary class name, method name and
        // parameter types, for example "void ...JanJavaAnalyzerTest$Derived.run()".
        CallGraphMethod run = rs.getCallGraph().getMethod("void " + Derived.class.getName() + ".run()");
        // The sources of Derived.run are the methods that call it. Caller.call reaches it only
        // through b.run() on a Base parameter, so the graph must add the override as a target of
        // that virtual call.
        for (CallGraphMethod.MethodIterator it = run.getMethodSourcesAsMethods(); it.hasNext(); ) {
            callers.add(it.nextCallGraphMethod().getSignature());
        }
        // Comparing whole lists means the test also fails if any other method is linked as a
        // caller.
        assertEquals(Arrays.asList("void " + Caller.class.getName() + ".call(" + Base.class.getName() + ")"), callers);
        assertTrue(TypeGraphUtils.getHierarchySubTree(rs.getTypeGraph(), Base.class.getName())
                   .contains(Derived.class.getName()));
    }

    @Test
    public void detectorFindsTheJndiNameLookedUp() throws Exception {
        // exact='false' on a target typed javax.naming.Context. Operand index 1 is resolved as a
        // String, and the result below shows that it is the name argument.
        Element patterns = xml("<Patterns><InstructionsSequence name='jndi'><Invocation name='lookup'>"
            + "<Callsite name='c' method='java.lang.Object lookup(java.lang.String)'>"
            + "<Target name='t' class='javax.naming.Context' exact='false'/>"
            + "<ResolvedOperands><Operand name='jndiName' index='1' type='String'/></ResolvedOperands>"
            + "</Callsite></Invocation></InstructionsSequence></Patterns>");
        List found = new ArrayList();
        PatternsDetectorFactory.createDetector().searchPatterns(scope, patterns, found::add);

        assertEquals(1, found.size());
        FoundPatternInfo.Invocation lookup = (FoundPatternInfo.Invocation)
            ((FoundPatternInfo) found.get(0)).getInstructionsSequence().nextInstruction();
        assertEquals(Caller.class.getName(), lookup.getContainingClass());
        FoundPatternInfo.Operand name = (FoundPatternInfo.Operand) lookup.getOperands().nextElement();
        // The resolutions hold the single constant that Caller.find passes.
        assertEquals(Arrays.asList("jdbc/MyDS"), name.getResolutions());
    }

    @Test
    public void classLocatorLooksUpTheClassThatForNameLoads() throws Exception {
        // Same pattern shape as above, here for Class.forName(String) on java.lang.Class with
        // exact='true'.
        Element patterns = xml("<Patterns><InstructionsSequence name='forName'><Invocation name='forName'>"
            + "<Callsite name='c' method='java.lang.Class forName(java.lang.String)'>"
            + "<Target name='t' class='java.lang.Class' exact='true'/>"
            + "<ResolvedOperands><Operand name='Class name' index='1' type='String'/></ResolvedOperands>"
            + "</Callsite></Invocation></InstructionsSequence></Patterns>");
        List found = new ArrayList();
        PatternsDetectorFactory.createDetector().searchPatterns(scope, patterns, found::add);
        assertEquals(1, found.size());

        // The server knows the class, so the target is the server's class component.
        Component base = (Component) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Component.class},
            (proxy, method, args) -> method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy)
                : method.getName().equals("equals") ? (Object) (proxy == args[0]) : Base.class.getName());
        // The Component proxy answers hashCode and equals by identity, so contains can find it; it
        // answers every other method, including getName, with Base's name. The bridge answers its
        // own getClass method with that component, whatever the arguments, and answers every other
        // method with null. Object.getClass is final and never reaches a handler.
        J2eeServerBridge server = (J2eeServerBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {J2eeServerBridge.class}, (proxy, method, args) -> method.getName().equals("getClass") ? base : null);
        ComponentCollection targets = new ClassComponentLocator(null).belongAsTarget(server, null, (FoundPatternInfo) found.get(0));
        assertEquals(1, targets.size());
        assertTrue(targets.contains(base));
    }
}
