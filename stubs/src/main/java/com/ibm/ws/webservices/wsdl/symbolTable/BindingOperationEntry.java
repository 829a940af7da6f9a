// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.BindingOperationEntry of the application
// server's WSDL tools: one operation of a binding with its parameters (from the Apache Axis 1.4
// BindingEntry); its name is the Java method name.
package com.ibm.ws.webservices.wsdl.symbolTable;

import java.util.List;

import javax.wsdl.BindingOperation;

public class BindingOperationEntry extends SymTabEntry {
    private final BindingOperation operation;
    private final List parameters;

    BindingOperationEntry(BindingOperation operation, List parameters) {
        super(null, operation.getName());
        this.operation = operation;
        this.parameters = parameters;
    }

    public BindingOperation getBindingOperation() {
        return operation;
    }

    public int numParameters() {
        return parameters.size();
    }

    public BindingParamEntry getParameter(int i) {
        return (BindingParamEntry) parameters.get(i);
    }
}
