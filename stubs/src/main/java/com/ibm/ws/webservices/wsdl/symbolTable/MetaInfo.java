// Stand-in for com.ibm.ws.webservices.wsdl.symbolTable.MetaInfo of the application server's WSDL
// tools: what a SymbolTable is built with (the base type mapping, the resolver for imported schemas).
package com.ibm.ws.webservices.wsdl.symbolTable;

import com.ibm.ws.webservices.wsdl.ImportResolver;

import org.apache.axis.wsdl.symbolTable.BaseTypeMapping;

public class MetaInfo {
    BaseTypeMapping baseTypeMapping;
    ImportResolver importResolver;

    public void setBaseTypeMapping(BaseTypeMapping baseTypeMapping) {
        this.baseTypeMapping = baseTypeMapping;
    }

    public void setImportResolver(ImportResolver importResolver) {
        this.importResolver = importResolver;
    }
}
