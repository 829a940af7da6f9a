// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.Element of the application server's WSDL tools: a
// symbol-table entry for a schema element declaration (Apache Axis 1.4 Element).
package com.ibm.ws.webservices.wsdl.symbolTable;

public class Element extends TypeEntry {
    Element(org.apache.axis.wsdl.symbolTable.TypeEntry axis, String name) {
        super(axis, name);
    }
}
