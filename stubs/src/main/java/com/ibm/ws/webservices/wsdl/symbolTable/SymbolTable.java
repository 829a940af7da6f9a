// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.SymbolTable of the application server's WSDL
// tools: the types, bindings and services of WSDL documents. The work is done by the Apache Axis 1.4
// symbol table; this class hands out its entries as the entry classes of this package (one object
// per Axis entry, so what is set on an entry stays). Imported WSDL documents are not followed (the
// callers populate each one themselves); imported schema documents are opened through the
// MetaInfo's ImportResolver when there is one.
package com.ibm.ws.webservices.wsdl.symbolTable;

import com.ibm.ws.webservices.engine.utils.XMLUtils;
import com.ibm.ws.webservices.tools.resource.ToolEnv;
import com.ibm.ws.webservices.wsdl.ImportResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.wsdl.symbolTable.BaseType;
import org.apache.axis.wsdl.symbolTable.BaseTypeMapping;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.ibm.wsdl.factory.WSDLFactoryImpl;

public class SymbolTable {
    /** Key of the dynamic variable that marks a type Axis read as a wrapped array; the value is its item QName. */
    public static final Object WRAPPED_ARRAY_PATTERN = "wrapped array pattern";

    /** The Axis table, its protected add() opened; imports are not followed by Axis. */
    private static class Table extends org.apache.axis.wsdl.symbolTable.SymbolTable {
        Table(BaseTypeMapping btm, boolean verbose, boolean nowrap) {
            super(btm, false, verbose, nowrap);
        }

        void addDefinition(String context, Definition def, Document doc)
                throws IOException, SAXException, WSDLException, ParserConfigurationException {
            add(context, def, doc);
        }
    }

    private final ToolEnv env;
    private final MetaInfo metaInfo;
    private final Table table;
    private final Map entries = new IdentityHashMap();

    /** The two flags are Axis's verbose and nowrap. */
    public SymbolTable(ToolEnv env, MetaInfo metaInfo, boolean verbose, boolean nowrap) {
        this.env = env;
        this.metaInfo = metaInfo;
        this.table = new Table(metaInfo.baseTypeMapping, verbose, nowrap);
    }

    /**
     * Adds the WSDL document doc (read from context) to the table; def is its definition, or null
     * to read it from doc without its imports. Types the documents use but do not define throw
     * IOException (after the rest has been added), reported as a warning to the ToolEnv.
     */
    public void populateUsingDefinition(String context, Document doc, Definition def)
            throws IOException, SAXException, WSDLException, ParserConfigurationException {
        if (def == null) {
            WSDLReader reader = new WSDLFactoryImpl().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            reader.setFeature("javax.wsdl.importDocuments", false);
            reader.setFeature("com.ibm.wsdl.parseXMLSchemas", false);
            def = reader.readWSDL(context, doc);
        }
        ImportResolver resolver = metaInfo.importResolver;
        NodeList schemaNodes = doc.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "*");
        for (int i = 0; resolver != null && i < schemaNodes.getLength(); i++) {
            org.w3c.dom.Element e = (org.w3c.dom.Element) schemaNodes.item(i);
            String location = e.getAttribute("schemaLocation");
            if ((e.getLocalName().equals("import") || e.getLocalName().equals("include")) && location.length() > 0) {
                InputStream in = resolver.resolve(location);
                if (in != null)
                    table.populateTypes(null, XMLUtils.newDocument(in));
            }
        }
        try {
            table.addDefinition(context, def, doc);
        } catch (IOException e) {
            env.reportWarning(e.getMessage());
            throw e;
        } finally {
            for (Object o : table.getTypes()) {
                org.apache.axis.wsdl.symbolTable.TypeEntry t = (org.apache.axis.wsdl.symbolTable.TypeEntry) o;
                if (t.getItemQName() != null && !entries.containsKey(t))
                    getType(t).setDynamicVar(WRAPPED_ARRAY_PATTERN, t.getItemQName());
            }
        }
    }

    /** All type and element entries. */
    public Vector getTypes() {
        Vector types = new Vector();
        for (Object o : table.getTypes())
            types.add(getType((org.apache.axis.wsdl.symbolTable.TypeEntry) o));
        return types;
    }

    public BindingEntry getBindingEntry(QName name) {
        org.apache.axis.wsdl.symbolTable.BindingEntry b = table.getBindingEntry(name);
        return b == null ? null : (BindingEntry) entries.computeIfAbsent(b, k -> new BindingEntry(b));
    }

    public ServiceEntry getServiceEntry(QName name) {
        org.apache.axis.wsdl.symbolTable.ServiceEntry s = table.getServiceEntry(name);
        return s == null ? null : (ServiceEntry) entries.computeIfAbsent(s, k -> new ServiceEntry(s));
    }

    /** The binding and service entries, for the JAX-RPC mapping. */
    public List getBindingsAndServices() {
        List list = new ArrayList();
        for (Object v : table.getHashMap().values())
            for (Object e : (Vector) v)
                if (e instanceof org.apache.axis.wsdl.symbolTable.BindingEntry)
                    list.add(getBindingEntry(((org.apache.axis.wsdl.symbolTable.SymTabEntry) e).getQName()));
                else if (e instanceof org.apache.axis.wsdl.symbolTable.ServiceEntry)
                    list.add(getServiceEntry(((org.apache.axis.wsdl.symbolTable.SymTabEntry) e).getQName()));
        return list;
    }

    /** The entry for an Axis type; a schema base type is named by its Java type. */
    public TypeEntry getType(org.apache.axis.wsdl.symbolTable.TypeEntry t) {
        return (TypeEntry) entries.computeIfAbsent(t, k -> {
            if (t instanceof org.apache.axis.wsdl.symbolTable.UndefinedType)
                return new UndefinedType(t);
            if (t instanceof org.apache.axis.wsdl.symbolTable.UndefinedElement)
                return new UndefinedElement(t);
            if (t instanceof org.apache.axis.wsdl.symbolTable.Element)
                return new Element(t, null);
            return new Type(t, t instanceof BaseType ? metaInfo.baseTypeMapping.getBaseName(t.getQName()) : null);
        });
    }
}
