// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.Type of the application server's WSDL tools: a
// symbol-table entry for a schema type definition (Apache Axis 1.4 Type).
package com.ibm.ws.webservices.wsdl.symbolTable;

public class Type extends TypeEntry {
    Type(org.apache.axis.wsdl.symbolTable.TypeEntry axis, String name) {
        super(axis, name);
    }
}
