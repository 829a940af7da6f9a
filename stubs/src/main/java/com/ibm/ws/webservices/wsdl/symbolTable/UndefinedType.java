// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.UndefinedType of the application server's WSDL
// tools: a type the WSDL refers to but does not define (Apache Axis 1.4 UndefinedType).
package com.ibm.ws.webservices.wsdl.symbolTable;

public class UndefinedType extends Type {
    UndefinedType(org.apache.axis.wsdl.symbolTable.TypeEntry axis) {
        super(axis, null);
    }
}
