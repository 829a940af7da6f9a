// Stand-in for com.ibm.ws.webservices.client.ModuleWSDLLocator of the application server's web
// services client: a WSDLLocator that reads a module's WSDL and the documents it imports from the
// module archive (through its LoadStrategy), locations taken relative to the importing document.
package com.ibm.ws.webservices.client;

import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import javax.wsdl.xml.WSDLLocator;

import org.xml.sax.InputSource;

public class ModuleWSDLLocator implements WSDLLocator {
    private final String wsdlFile;
    private final InputStream wsdlStream;
    private final LoadStrategy loadStrategy;
    private String latestImportURI;

    public ModuleWSDLLocator(String wsdlFile, InputStream wsdlStream, LoadStrategy loadStrategy) {
        this.wsdlFile = wsdlFile;
        this.wsdlStream = wsdlStream;
        this.loadStrategy = loadStrategy;
    }

    public InputSource getBaseInputSource() {
        InputSource source = new InputSource(wsdlStream);
        source.setSystemId(wsdlFile);
        return source;
    }

    /** The document at importLocation, relative to parentLocation in the archive; null if it cannot be opened. */
    public InputSource getImportInputSource(String parentLocation, String importLocation) {
        try {
            latestImportURI = new URI(null, null, parentLocation, null)
                    .resolve(new URI(null, null, importLocation, null)).normalize().getPath();
            InputSource source = new InputSource(loadStrategy.getInputStream(latestImportURI));
            source.setSystemId(latestImportURI);
            return source;
        } catch (IOException | URISyntaxException e) {
            return null;
        }
    }

    public String getBaseURI() {
        return wsdlFile;
    }

    public String getLatestImportURI() {
        return latestImportURI;
    }

    public void close() {
    }
}
