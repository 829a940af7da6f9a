// Stand-in for com.ibm.ws.webservices.wsdl.ImportResolver of the application server's WSDL tools:
// opens a document that a WSDL or schema imports, by its location.
package com.ibm.ws.webservices.wsdl;

import java.io.InputStream;

public interface ImportResolver {
    InputStream resolve(String location);
}
