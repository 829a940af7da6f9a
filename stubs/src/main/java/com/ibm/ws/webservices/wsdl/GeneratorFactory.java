// Stand-in for com.ibm.ws.webservices.wsdl.GeneratorFactory of the application server's WSDL tools:
// the Apache Axis 1.4 generator factory, whose base type mapping the symbol table uses.
package com.ibm.ws.webservices.wsdl;

public interface GeneratorFactory extends org.apache.axis.wsdl.gen.GeneratorFactory {
}
