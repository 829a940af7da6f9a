// Stand-in for com.ibm.ws.webservices.wsdl.NoopFactory of the application server's WSDL tools: the
// Apache Axis 1.4 factory that generates nothing and maps XML schema base types to Java names.
package com.ibm.ws.webservices.wsdl;

public class NoopFactory extends org.apache.axis.wsdl.gen.NoopFactory implements GeneratorFactory {
}
