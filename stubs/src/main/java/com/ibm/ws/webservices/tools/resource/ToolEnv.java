// Stand-in for com.ibm.ws.webservices.tools.resource.ToolEnv of the application server's WSDL tools:
// the environment a tool works in; the symbol table reports its warnings to it.
package com.ibm.ws.webservices.tools.resource;

public interface ToolEnv {
    void reportWarning(String message);
}
