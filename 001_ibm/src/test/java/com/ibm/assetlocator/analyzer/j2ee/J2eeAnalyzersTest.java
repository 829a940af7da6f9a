/*
 * Exercises the J2EE analyzers directly on small archives built in a temporary folder. Nothing is
 * stored in the database here. Each test builds an archive, gives it an AnalysisContext whose
 * IDsMapping holds an id for it, and runs a fresh analyzer of the configured class. Where an
 * archive yields sub-resources, the children helper reads each SemanticAdditionalAnalysis entry by
 * reflection and runs the named analyzer on it. Results are checked on the returned data objects
 * and their external-feature holders.
 */
package com.ibm.assetlocator.analyzer.j2ee;

import com.ibm.dmh.db.TestDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.analyzer.SemanticAdditionalAnalysis;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler.filesystem.FileSystemResource;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.IDsMapping;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.wsaa.util.ConfigMgr;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The J2EE analyzers, run on small archives as the scanner runs them, over an in-memory database. */
public class J2eeAnalyzersTest {

    /**
     * One folder serves every test; each test uses its own archive names, so no test reads another
     * test's files.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        TestDatabase.initializeBehindTheCheck(tmp.getRoot(), "WsaaWar", "j2ee", "dmhpw", false, false);
        // Narrows the configured analyzer list to the archive and J2EE types before any analyzer
        // is built from the registry.
        ConfigMgr.set("AssetLocator.General.Analyzers", "Archive ArchiveManifest Ear War Servlet Filter Listener EjbJar Ejb J2eeClient Rar XML WSDD", false);
    }

    /**
     * Entries alternate between entry path and content, as every call below passes them; the
     * archive is written into the shared temporary folder.
     */
    static File archive(String name, String... entries) throws Exception {
        return TestDatabase.archive(new File(tmp.getRoot(), name), entries);
    }

    /** A new analyzer of this type. */
    static Analyzer analyzer(String type) throws Exception {
        // Builds a new instance on each call from the configured class's constructor that takes
        // the type's AnalyzerDescriptor, instead of taking an analyzer from the manager.
        return (Analyzer) Class.forName(ConfigMgr.get("Analyzers." + type + ".implementingClass"))
            .getConstructor(com.ibm.assetlocator.analyzer.AnalyzerDescriptor.class)
            .newInstance(AnalyzerManager.getSingleton().getAnalyzerInfo(type));
    }

    /** The resources the analyzer of this type yields for the descriptor. */
    static List<AnalyzedResourceDO> analyze(String type, ResourceDescriptor desc, AnalysisContext context) throws Exception {
        // Only analyzeResource runs: nothing is stored and no children are analyzed, unlike
        // AnalyzerTestSupport.analyze.
        AnalyzedResourceCollection found = analyzer(type).analyzeResource(desc, context);
        return Collections.list(found.getAnalyzedResources());
    }

    /** The resources of the semantic additional analyses of r, by analyzer type, as the scanner runs them. */
    static java.util.Map<String, List<AnalyzedResourceDO>> children(AnalyzedResourceDO r, AnalysisContext context) throws Exception {
        // TreeMap keys the children by analyzer type; several entries of one type append to one
        // list in the order getAdditionalAnalysis returns them.
        java.util.Map<String, List<AnalyzedResourceDO>> children = new java.util.TreeMap<>();
        // The analyzer type and descriptor are private fields of SemanticAdditionalAnalysis;
        // renaming either makes this helper throw NoSuchFieldException.
        java.lang.reflect.Field type = SemanticAdditionalAnalysis.class.getDeclaredField("analyzerType");
        java.lang.reflect.Field desc = SemanticAdditionalAnalysis.class.getDeclaredField("desc");
        type.setAccessible(true);
        desc.setAccessible(true);
        for (Object aa : r.getAdditionalAnalysis()) {
            String t = (String) type.get(aa);
            // Each child runs with the parent's context, so values the parent's analysis put there
            // stay visible to it.
            children.computeIfAbsent(t, k -> new ArrayList<>()).addAll(analyze(t, (ResourceDescriptor) desc.get(aa), context));
        }
        return children;
    }

    /**
     * Gives the descriptor's unique id the physical id 1 in a fresh IDsMapping, as
     * AnalyzerTestSupport.analyze does before it runs an analyzer.
     */
    static AnalysisContext context(ResourceDescriptor desc) throws Exception {
        AnalysisContext context = new AnalysisContext();
        new IDsMapping(context).setContext(desc.getUniqueID(), Integer.valueOf(1));
        return context;
    }

    /** The values r holds for the external feature table, by column. */
    static java.util.Map external(AnalyzedResourceDO r, String table) throws Exception {
        // externalSemanticFeatures is private; the holder returns one table's values keyed by
        // column, and callers cast each value to Object[] or List to suit the table.
        java.lang.reflect.Field f = AnalyzedResourceDO.class.getDeclaredField("externalSemanticFeatures");
        f.setAccessible(true);
        return ((com.ibm.assetlocator.analyzer.dataobject.ExternalSemanticFeatureHolder) f.get(r)).getValuesForExternalTable(table);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void warYieldsServletsMappingsFiltersAndListeners() throws Exception {
        // The web.xml uses the 2.3 DTD and declares one filter, one listener and one servlet, with
        // mappings for the filter and the servlet.
        FileSystemResource war = new FileSystemResource(archive("shop.war", "WEB-INF/web.xml",
            "<?xml version=\"1.0\"?><!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
            + " \"http://java.sun.com/dtd/web-app_2_3.dtd\"><web-app><display-name>Shop</display-name>"
            + "<filter><filter-name>F</filter-name><filter-class>a.F</filter-class></filter>"
            + "<filter-mapping><filter-name>F</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
            + "<listener><listener-class>a.L</listener-class></listener>"
            + "<servlet><servlet-name>S</servlet-name><servlet-class>a.S</servlet-class></servlet>"
            + "<servlet-mapping><servlet-name>S</servlet-name><url-pattern>/s</url-pattern></servlet-mapping></web-app>"));
        AnalysisContext context = context(war);
        List<AnalyzedResourceDO> wars = analyze("War", war, context);
        assertEquals("Shop", wars.get(0).getResourceName());
        // Servlets, filters and listeners are checked on the children of the war resource, under
        // the types Servlet, Filter and Listener.
        java.util.Map<String, List<AnalyzedResourceDO>> children = children(wars.get(0), context);
        AnalyzedResourceDO servlet = children.get("Servlet").get(0);
        assertEquals("S", servlet.getSemanticFeature("NAME"));
        assertEquals("a.S", servlet.getSemanticFeature("IMPLEMENTING_CLASS"));
        // The URL pattern sits in the external table DMH_SRVLT_URL_PTRN as an array whose first
        // element is /s.
        assertEquals("/s", ((Object[]) external(servlet, "DMH_SRVLT_URL_PTRN").get("URL_PATTERN"))[0]);
        assertEquals("a.F", children.get("Filter").get(0).getSemanticFeature("CLASS_NAME"));
        assertEquals("a.L", children.get("Listener").get(0).getSemanticFeature("CLASS_NAME"));
    }

    @Test
    public void ejbJarYieldsItsBeansTheirTypesAndQueries() throws Exception {
        // Declares one stateless session bean and one container-managed entity bean with a finder
        // query; the EJB-QL escapes > as &gt;.
        FileSystemResource jar = new FileSystemResource(archive("orders.jar", "META-INF/ejb-jar.xml",
            "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\"><enterprise-beans>"
            + "<session><ejb-name>Cart</ejb-name><ejb-class>a.CartBean</ejb-class><session-type>Stateless</session-type>"
            + "<transaction-type>Container</transaction-type></session>"
            + "<entity><ejb-name>Order</ejb-name><ejb-class>a.OrderBean</ejb-class><persistence-type>Container</persistence-type>"
            + "<prim-key-class>java.lang.Integer</prim-key-class><reentrant>false</reentrant><query><query-method>"
            + "<method-name>findBig</method-name><method-params><method-param>int</method-param></method-params></query-method>"
            + "<ejb-ql>SELECT OBJECT(o) FROM Order o WHERE o.total &gt; ?1</ejb-ql></query></entity>"
            + "</enterprise-beans></ejb-jar>"));
        AnalysisContext context = context(jar);
        // The test expects the beans in the order the descriptor lists them: Cart at 0 and Order
        // at 1.
        List<AnalyzedResourceDO> beans = children(analyze("EjbJar", jar, context).get(0), context).get("Ejb");
        assertEquals("Cart", beans.get(0).getSemanticFeature("NAME"));
        assertEquals(com.ibm.assetlocator.tables.analyzers.ejb.EjbTable.SESSION, beans.get(0).getSemanticFeature("EJB_TYPE"));
        assertEquals("a.OrderBean", beans.get(1).getSemanticFeature("EJB_CLASS"));
        assertEquals(com.ibm.assetlocator.tables.analyzers.ejb.EjbTable.ENTITY, beans.get(1).getSemanticFeature("EJB_TYPE"));
        java.util.Map query = external(beans.get(1), "DMH_EJB_QUERY");
        // The stored query holds a plain >, so the XML entity has been decoded.
        assertEquals("SELECT OBJECT(o) FROM Order o WHERE o.total > ?1", ((Object[]) query.get("EJBQL"))[0]);
    }

    @Test
    public void earYieldsItsModulesRarItsConnectorClientItsMainClass() throws Exception {
        FileSystemResource ear = new FileSystemResource(archive("shop.ear", "META-INF/application.xml",
            "<application><display-name>App</display-name><module><web><web-uri>shop.war</web-uri>"
            + "<context-root>shop</context-root></web></module><module><ejb>orders.jar</ejb></module></application>"));
        AnalysisContext context = context(ear);
        assertEquals("App", analyze("Ear", ear, context).get(0).getResourceName());
        // The Ear leaves each web module's context root in the context under "CONTEXT ROOT ID: "
        // plus its web-uri, where a later War analysis in the same context can read it.
        assertEquals("shop", context.getContext("CONTEXT ROOT ID: shop.war"));

        FileSystemResource rar = new FileSystemResource(archive("eis.rar", "META-INF/ra.xml",
            "<connector><display-name>EIS</display-name><vendor-name>V</vendor-name><spec-version>1.0</spec-version>"
            + "<eis-type>T</eis-type><version>2</version><resourceadapter>"
            + "<managedconnectionfactory-class>a.Mcf</managedconnectionfactory-class>"
            + "<transaction-support>XATransaction</transaction-support>"
            + "<reauthentication-support>false</reauthentication-support></resourceadapter></connector>"));
        AnalyzedResourceDO connector = analyze("Rar", rar, context(rar)).get(0);
        assertEquals("a.Mcf", connector.getSemanticFeature("MNG_CON_FACT"));
        // Compared with Integer 2, so the transaction support is stored as a number, not as the
        // text XATransaction.
        assertEquals(Integer.valueOf(2), connector.getSemanticFeature("TRANSACTION_SUPP"));

        FileSystemResource client = new FileSystemResource(archive("client.jar", "META-INF/application-client.xml",
            "<application-client><display-name>C</display-name></application-client>",
            "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nMain-Class: a.Main\n"));
        // The main class comes from the manifest's Main-Class attribute and is read from the
        // analyzer's private field mainClass.
        assertEquals("a.Main", field(analyze("J2eeClient", client, context(client)).get(0), "mainClass"));
    }

    @Test
    public void probingAnOrdinaryJarLeavesNoTempCopyOfIt() throws Exception {
        // This jar has no deployment descriptor; the test expects neither EjbJar nor J2eeClient to
        // accept it.
        FileSystemResource jar = new FileSystemResource(archive("plainprobe.jar", "p/readme.txt", "hello"));
        for (String type : new String[] {"EjbJar", "J2eeClient"})
            assertFalse(type, analyzer(type).canAnalyze(jar));
        // Counts entries in the system temporary directory whose names begin with the archive's
        // name; zero means that probing left no copy behind.
        assertEquals(0, new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("plainprobe.jar")).length);
    }

    @Test
    public void warOfAnEarWithAnEmptyContextRootGetsTheRootContext() throws Exception {
        // The ear gives root.war an empty context-root element.
        FileSystemResource ear = new FileSystemResource(archive("root.ear", "META-INF/application.xml",
            "<application><display-name>Root</display-name><module><web><web-uri>root.war</web-uri>"
            + "<context-root></context-root></web></module></application>"));
        AnalysisContext context = context(ear);
        analyze("Ear", ear, context);
        FileSystemResource war = new FileSystemResource(archive("root.war", "WEB-INF/web.xml", "<web-app><display-name>Root</display-name></web-app>"));
        ((IDsMapping) context.getContextSure(IDsMapping.DESCRIPTOERS_IDS)).setContext(war.getUniqueID(), Integer.valueOf(2));
        // An empty context root ends up as "/" in the War's private context_root field.
        assertEquals("/", field(analyze("War", war, context).get(0), "context_root"));
    }

    @Test
    public void webservicesXmlYieldsItsPortComponents() throws Exception {
        // Reads the web-service module files from the test classpath; each is added under
        // WEB-INF/, with its text decoded as UTF-8, after a minimal web.xml.
        File module = new File(getClass().getResource("/webservices/module/WEB-INF").toURI());
        String[] files = {"webservices.xml", "wsdl/Quote.wsdl", "schema/Order.xsd", "Quote_mapping.xml"};
        List<String> entries = new ArrayList<>(java.util.Arrays.asList("WEB-INF/web.xml", "<web-app/>"));
        for (String f : files) {
            entries.add("WEB-INF/" + f);
            entries.add(new String(java.nio.file.Files.readAllBytes(new File(module, f).toPath()), StandardCharsets.UTF_8));
        }
        FileSystemResource war = new FileSystemResource(archive("quote.war", entries.toArray(new String[0])));
        AnalysisContext context = context(war);
        // The port components come from the war's webservices.xml, analyzed as a child of type
        // WSDD.
        List<AnalyzedResourceDO> services = children(analyze("War", war, context).get(0), context).get("WSDD");
        java.util.Map ports = external(services.get(0), "DMH_WS_PORTCOM");
        // Each DMH_WS_PORTCOM column holds a List, and its first entry belongs to the first port
        // component.
        assertEquals("QuotePC", ((List) ports.get("NAME")).get(0));
        assertEquals("QuotePort", ((List) ports.get("WSDL_PORT_LP")).get(0));
        assertEquals("QuoteServlet", ((List) ports.get("SERVICE_IMPL_BEAN")).get(0));
    }
}
