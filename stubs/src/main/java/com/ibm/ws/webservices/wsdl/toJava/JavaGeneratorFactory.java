// Stand-in for com.ibm.ws.webservices.wsdl.toJava.JavaGeneratorFactory of the application server's
// WSDL-to-Java tools: only the key under which a binding entry holds its Java interface name (the
// key Apache Axis 1.4 uses for the same).
package com.ibm.ws.webservices.wsdl.toJava;

import org.apache.axis.wsdl.toJava.JavaBindingWriter;

public class JavaGeneratorFactory {
    public static final Object INTERFACE_NAME = JavaBindingWriter.INTERFACE_NAME;
}
