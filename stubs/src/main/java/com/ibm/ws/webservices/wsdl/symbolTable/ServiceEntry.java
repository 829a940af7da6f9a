// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.ServiceEntry of the application server's WSDL
// tools: a WSDL service of the symbol table; its name is the Java service interface.
package com.ibm.ws.webservices.wsdl.symbolTable;

public class ServiceEntry extends SymTabEntry {
    ServiceEntry(org.apache.axis.wsdl.symbolTable.ServiceEntry axis) {
        super(axis, null);
    }
}
