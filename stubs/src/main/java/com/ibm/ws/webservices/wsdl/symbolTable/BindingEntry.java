// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.BindingEntry of the application server's WSDL
// tools: a WSDL binding of the symbol table with its operations, over the Apache Axis 1.4 BindingEntry.
package com.ibm.ws.webservices.wsdl.symbolTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.BindingOperation;

import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;

public class BindingEntry extends SymTabEntry {
    private final List operations = new ArrayList();

    BindingEntry(org.apache.axis.wsdl.symbolTable.BindingEntry axis) {
        super(axis, null);
        for (Object o : axis.getBinding().getBindingOperations()) {
            BindingOperation op = (BindingOperation) o;
            Parameters ps = axis.getParameters(op.getOperation());
            List params = new ArrayList();
            if (ps != null)
                for (Object p : ps.list)
                    params.add(new BindingParamEntry((Parameter) p));
            operations.add(new BindingOperationEntry(op, params));
        }
    }

    /** The BindingOperationEntry of each operation, in the order of the binding. */
    public Iterator getOperations() {
        return operations.iterator();
    }

    public javax.wsdl.Binding getBinding() {
        return ((org.apache.axis.wsdl.symbolTable.BindingEntry) axis).getBinding();
    }
}
