// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.SymTabEntry of the application server's WSDL
// tools: an entry of the symbol table (over the Apache Axis 1.4 entry it stands for, where there is
// one), with its XML name, its Java name and its dynamic variables.
package com.ibm.ws.webservices.wsdl.symbolTable;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public abstract class SymTabEntry {
    final org.apache.axis.wsdl.symbolTable.SymTabEntry axis;
    private String name;
    private final Map vars = new HashMap();

    SymTabEntry(org.apache.axis.wsdl.symbolTable.SymTabEntry axis, String name) {
        this.axis = axis;
        this.name = name;
    }

    public QName getQName() {
        return axis.getQName();
    }

    /** The Java name, set from the JAX-RPC mapping (see MappingMetaData). */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDynamicVar(Object key) {
        return vars.get(key);
    }

    public void setDynamicVar(Object key, Object value) {
        vars.put(key, value);
    }
}
