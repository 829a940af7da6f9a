// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.UndefinedElement of the application server's WSDL
// tools: a element the WSDL refers to but does not define (Apache Axis 1.4 UndefinedElement).
package com.ibm.ws.webservices.wsdl.symbolTable;

public class UndefinedElement extends Element {
    UndefinedElement(org.apache.axis.wsdl.symbolTable.TypeEntry axis) {
        super(axis, null);
    }
}
