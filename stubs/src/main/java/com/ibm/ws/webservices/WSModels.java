// Stand-in for com.ibm.ws.webservices.WSModels of the application server's web services runtime:
// reads a module's web services descriptors (webservices.xml, webservicesclient.xml) from its
// archive into the descriptor models; null when the module has no such descriptor.
package com.ibm.ws.webservices;

import com.ibm.etools.j2ee.common.DescriptorNode;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.etools.webservice.wsclient.WebServicesClient;
import com.ibm.etools.webservice.wsdd.WebServices;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WSModels {
    public static WebServices getWebServices(LoadStrategy loadStrategy, String uri) throws IOException {
        try (InputStream in = loadStrategy.getInputStream(uri)) {
            return new WebServices(DescriptorNode.parse(in));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static WebServicesClient getWebServicesClient(LoadStrategy loadStrategy, String uri) throws IOException {
        try (InputStream in = loadStrategy.getInputStream(uri)) {
            return new WebServicesClient(DescriptorNode.parse(in));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
