// Stand-in for com.ibm.ws.webservices.wsdl.mapping.MappingMetaData of the application server's WSDL
// tools: a JAX-RPC mapping file (JSR-109 java-wsdl-mapping) read from a module archive, and its
// Java names put on a SymbolTable: types, service interfaces, the service endpoint interface of each
// binding (dynamic variable JavaGeneratorFactory.INTERFACE_NAME), the Java method of each binding
// operation and the Java type of each of its parameters (dynamic variable "parameterType"). What the
// file does not map gets the JAX-RPC default name (Apache Axis 1.4 naming rules).
package com.ibm.ws.webservices.wsdl.mapping;

import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.ws.webservices.engine.utils.XMLUtils;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingOperationEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.BindingParamEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.Element;
import com.ibm.ws.webservices.wsdl.symbolTable.SymTabEntry;
import com.ibm.ws.webservices.wsdl.symbolTable.SymbolTable;
import com.ibm.ws.webservices.wsdl.symbolTable.TypeEntry;
import com.ibm.ws.webservices.wsdl.toJava.JavaGeneratorFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MappingMetaData {
    private final HashMap packageMappings = new HashMap();
    /** "element " or "type " + QName of a schema type or element, to its Java type. */
    private final Map javaTypes = new HashMap();
    /** QName of a WSDL service, to its Java service interface. */
    private final Map serviceInterfaces = new HashMap();
    /** QName of a WSDL binding, to its service-endpoint-interface-mapping element. */
    private final Map endpointMappings = new HashMap();

    public static MappingMetaData loadFromFile(String location, LoadStrategy loadStrategy)
            throws IOException, ParserConfigurationException, SAXException {
        Document doc = XMLUtils.newDocument(loadStrategy.getInputStream(location));
        MappingMetaData m = new MappingMetaData();
        for (org.w3c.dom.Element e : children(doc.getDocumentElement(), "package-mapping"))
            m.packageMappings.put(text(e, "namespaceURI"), text(e, "package-type"));
        for (org.w3c.dom.Element e : children(doc.getDocumentElement(), "java-xml-type-mapping")) {
            String scope = "element".equals(text(e, "qname-scope")) ? "element " : "type ";
            QName name = qname(e, "root-type-qname");
            String anonymous = text(e, "anonymous-type-qname");
            if (name == null && anonymous != null) {
                int colon = anonymous.lastIndexOf(':', anonymous.indexOf('>') < 0 ? anonymous.length() : anonymous.indexOf('>'));
                name = new QName(anonymous.substring(0, colon), anonymous.substring(colon + 1));
            }
            m.javaTypes.put(scope + name, text(e, "java-type"));
        }
        for (org.w3c.dom.Element e : children(doc.getDocumentElement(), "service-interface-mapping"))
            m.serviceInterfaces.put(qname(e, "wsdl-service-name"), text(e, "service-interface"));
        for (org.w3c.dom.Element e : children(doc.getDocumentElement(), "service-endpoint-interface-mapping"))
            m.endpointMappings.put(qname(e, "wsdl-binding"), e);
        return m;
    }

    /** Namespace URI to Java package. */
    public HashMap getPackageMappings() {
        return packageMappings;
    }

    /** Puts the Java names of this mapping (or the default ones) on the entries of the table. */
    public void postSymbolTable(SymbolTable symbolTable) {
        for (Object o : symbolTable.getTypes()) {
            TypeEntry t = (TypeEntry) o;
            String mapped = (String) javaTypes.get((t instanceof Element ? "element " : "type ") + t.getQName());
            if (mapped != null || t.getName() == null && t.getQName().getLocalPart().matches("[^>\\[]*"))
                t.setName(mapped != null ? mapped : defaultName(t.getQName()));
        }
        for (Object o : symbolTable.getBindingsAndServices()) {
            SymTabEntry entry = (SymTabEntry) o;
            if (!(entry instanceof BindingEntry)) {
                String mapped = (String) serviceInterfaces.get(entry.getQName());
                entry.setName(mapped != null ? mapped : defaultName(entry.getQName()));
                continue;
            }
            BindingEntry binding = (BindingEntry) entry;
            org.w3c.dom.Element seiMapping = (org.w3c.dom.Element) endpointMappings.get(binding.getQName());
            binding.setDynamicVar(JavaGeneratorFactory.INTERFACE_NAME, seiMapping != null
                    ? text(seiMapping, "service-endpoint-interface")
                    : defaultName(binding.getBinding().getPortType().getQName()));
            for (java.util.Iterator i = binding.getOperations(); i.hasNext();) {
                BindingOperationEntry op = (BindingOperationEntry) i.next();
                org.w3c.dom.Element methodMapping = null;
                for (org.w3c.dom.Element m : children(seiMapping, "service-endpoint-method-mapping"))
                    if (op.getBindingOperation().getName().equals(text(m, "wsdl-operation")))
                        methodMapping = m;
                if (methodMapping != null)
                    op.setName(text(methodMapping, "java-method-name"));
                Map paramTypes = new HashMap();
                for (org.w3c.dom.Element p : children(methodMapping, "method-param-parts-mapping"))
                    paramTypes.put(Integer.valueOf(text(p, "param-position")), text(p, "param-type"));
                for (int k = 0; k < op.numParameters(); k++) {
                    BindingParamEntry param = op.getParameter(k);
                    Object type = paramTypes.get(k);
                    if (type == null && param.getParameter().getType() != null)
                        type = symbolTable.getType(param.getParameter().getType()).getName();
                    param.setDynamicVar("parameterType", type);
                }
            }
        }
    }

    private String defaultName(QName name) {
        String pkg = (String) packageMappings.get(name.getNamespaceURI());
        return (pkg != null ? pkg : Utils.makePackageName(name.getNamespaceURI())) + "." + Utils.xmlNameToJavaClass(name.getLocalPart());
    }

    /** The child elements called name (any namespace); none when parent is null. */
    private static java.util.List<org.w3c.dom.Element> children(org.w3c.dom.Element parent, String name) {
        java.util.List<org.w3c.dom.Element> list = new java.util.ArrayList<>();
        for (org.w3c.dom.Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element && name.equals(n.getLocalName()))
                list.add((org.w3c.dom.Element) n);
        return list;
    }

    private static String text(org.w3c.dom.Element parent, String name) {
        NodeList l = parent.getElementsByTagNameNS("*", name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** A prefixed QName element value, its prefix resolved where it is declared. */
    private static QName qname(org.w3c.dom.Element parent, String name) {
        NodeList l = parent.getElementsByTagNameNS("*", name);
        if (l.getLength() == 0)
            return null;
        String value = l.item(0).getTextContent().trim();
        int colon = value.indexOf(':');
        String ns = colon < 0 ? "" : l.item(0).lookupNamespaceURI(value.substring(0, colon));
        return new QName(ns == null ? "" : ns, value.substring(colon + 1));
    }
}
