/*
 * Reads Quote.wsdl from a test module folder into a javax.wsdl Definition, then fills a
 * SymbolTable from it. An ImportResolverImpl given the same load strategy handles the schema the
 * WSDL imports. The module's JAX-RPC mapping file is then applied to the filled table. The
 * assertions check that a type from the imported schema and an element from the WSDL get their
 * mapped Java names. They also check the names of the service locator and the binding's interface,
 * and that the binding has a single operation with two parameters.
 */
package com.ibm.assetlocator.analyzer.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.etools.j2ee.commonarchivecore.strategy.DirectoryArchiveLoadStrategy;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.ws.webservices.client.ModuleWSDLLocator;
import com.ibm.ws.webservices.engine.utils.XMLUtils;
import com.ibm.ws.webservices.wsdl.NoopFactory;
import com.ibm.ws.webservices.wsdl.mapping.MappingMetaData;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingOperationEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.Element;
import com.ibm.ws.webservices.wsdl.symbolTable.MetaInfo;
import com.ibm.ws.webservices.wsdl.symbolTable.SymbolTable;
import com.ibm.ws.webservices.wsdl.symbolTable.Type;
import com.ibm.ws.webservices.wsdl.symbolTable.TypeEntry;
import com.ibm.ws.webservices.wsdl.toJava.JavaGeneratorFactory;
import com.ibm.wsdl.xml.WSDLReaderImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * A module's WSDL, its schema import resolved through ImportResolverImpl, read into the symbol table
 * the way WebServiceEndpointAnalyzer reads it, with the module's JAX-RPC mapping.
 */
public class ImportResolverImplTest {

    @Test
    public void wsdlYieldsTypesBindingOperationsAndServiceWithJavaNames() throws Exception {
        // The load strategy serves the module's files by paths relative to the module root, so the
        // WSDL, the schema it imports and the mapping file all come from the same folder.
        LoadStrategy ls = new DirectoryArchiveLoadStrategy(new File(getClass().getResource("/webservices/module").toURI()));
        String wsdl = "WEB-INF/wsdl/Quote.wsdl";
        Definition def = new WSDLReaderImpl().readWSDL(new ModuleWSDLLocator(wsdl, ls.getInputStream(wsdl), ls));
        MetaInfo metaInfo = new MetaInfo();
        // The resolver is built from the same two inputs the locator got: the WSDL's path inside
        // the module and the module's load strategy.
        metaInfo.setImportResolver(new ImportResolverImpl(wsdl, null, ls));
        metaInfo.setBaseTypeMapping(new NoopFactory().getBaseTypeMapping());
        SymbolTable st = new SymbolTable(null, metaInfo, false, false);
        // The DOM document is parsed from a second stream of the WSDL, and the Definition read
        // above is passed alongside it.
        st.populateUsingDefinition(wsdl, XMLUtils.newDocument(ls.getInputStream(wsdl)), def);
        MappingMetaData mapping = MappingMetaData.loadFromFile("WEB-INF/Quote_mapping.xml", ls);
        // The mapping is applied only after the table is populated, and every Java name asserted
        // below is read after both steps.
        mapping.postSymbolTable(st);

        // Entries are keyed by local name only, so a type and an element sharing a local part
        // would overwrite each other. Here they are Order and Price, which differ.
        Map<String, TypeEntry> types = new HashMap<>();
        for (Object o : st.getTypes())
            types.put(((TypeEntry) o).getQName().getLocalPart(), (TypeEntry) o);
        assertEquals(Type.class, types.get("Order").getClass()); // defined by the imported schema
        assertEquals("com.acme.quote.OrderBean", types.get("Order").getName());
        assertEquals(Element.class, types.get("Price").getClass());
        assertEquals("com.acme.quote.Price", types.get("Price").getName());
        assertEquals("com.acme.quote", mapping.getPackageMappings().get("urn:quote"));
        assertEquals("com.acme.quote.QuoteServiceLocator", st.getServiceEntry(new QName("urn:quote", "QuoteService")).getName());

        BindingEntry binding = st.getBindingEntry(new QName("urn:quote", "QuoteBinding"));
        assertEquals("com.acme.quote.Quote", binding.getDynamicVar(JavaGeneratorFactory.INTERFACE_NAME));
        Iterator ops = binding.getOperations();
        // Only the first operation is taken, and hasNext is asserted false at the end, so the
        // binding must hold exactly one.
        BindingOperationEntry op = (BindingOperationEntry) ops.next();
        assertEquals("getQuote", op.getBindingOperation().getName());
        // The WSDL operation keeps its name getQuote while the symbol table entry carries the Java
        // method name the mapping gives, price.
        assertEquals("price", op.getName());
        assertEquals(2, op.numParameters());
        assertEquals("java.lang.String", op.getParameter(0).getDynamicVar("parameterType"));
        assertEquals("com.acme.quote.OrderBean", op.getParameter(1).getDynamicVar("parameterType"));
        assertFalse(ops.hasNext());
    }
}
