// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.TypeEntry of the application server's WSDL
// tools: a schema type or element of the symbol table, over the Apache Axis 1.4 TypeEntry.
package com.ibm.ws.webservices.wsdl.symbolTable;

public abstract class TypeEntry extends SymTabEntry {
    TypeEntry(org.apache.axis.wsdl.symbolTable.TypeEntry axis, String name) {
        super(axis, name);
    }
}
