// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.BindingParamEntry of the application server's
// WSDL tools: one parameter of a binding operation (an Apache Axis 1.4 Parameter); the JAX-RPC mapping
// stores its Java type under "parameterType".
package com.ibm.ws.webservices.wsdl.symbolTable;

import org.apache.axis.wsdl.symbolTable.Parameter;

public class BindingParamEntry extends SymTabEntry {
    private final Parameter parameter;

    BindingParamEntry(Parameter parameter) {
        super(null, parameter.getName());
        this.parameter = parameter;
    }

    public Parameter getParameter() {
        return parameter;
    }
}
