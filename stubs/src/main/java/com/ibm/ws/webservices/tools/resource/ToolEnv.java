// Stand-in for com.ibm.ws.webservices.tools.resource.ToolEnv of the application server's WSDL tools:
// the environment (files, messages, Java context) a tool works in; the analyzers pass one that allows
// nothing, and the symbol table reports its warnings to it.
package com.ibm.ws.webservices.tools.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.eclipse.emf.ecore.resource.ResourceSet;

public interface ToolEnv {
    boolean fileExists(String fileName);

    PrintWriter getPrintWriter(String fileName) throws IOException;

    OutputStream getOutputStream(String fileName) throws IOException;

    InputStream getInputStream(String fileName) throws IOException;

    char getSeparatorChar();

    void mkdir(String dirName) throws IOException;

    void report(String message);

    void reportWarning(String message);

    void reporterr(String message);

    boolean isJavaIntrospectionAllowed();

    void setJavaContext(ResourceSet context);

    ResourceSet getJavaContext();
}
