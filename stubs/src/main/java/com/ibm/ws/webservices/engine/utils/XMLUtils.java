// Stand-in for com.ibm.ws.webservices.engine.utils.XMLUtils of the application server's web services
// engine: the Apache Axis 1.4 XML helpers (newDocument(InputStream) parses namespace-aware).
package com.ibm.ws.webservices.engine.utils;

public class XMLUtils extends org.apache.axis.utils.XMLUtils {
}
