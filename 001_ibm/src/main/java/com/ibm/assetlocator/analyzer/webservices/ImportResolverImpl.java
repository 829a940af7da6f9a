/*
 * Resolves WSDL imports through the inherited ModuleWSDLLocator. The WSDL file given at
 * construction serves as the parent location for every lookup.
 */
package com.ibm.assetlocator.analyzer.webservices;

import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.ws.webservices.client.ModuleWSDLLocator;
import com.ibm.ws.webservices.wsdl.ImportResolver;

import java.io.InputStream;

public class ImportResolverImpl extends ModuleWSDLLocator implements ImportResolver
{

  private final String mainFile;

  public ImportResolverImpl(String currentWSDLFile, InputStream is, LoadStrategy ls)
  {
    super(currentWSDLFile, is, ls);
    // Keeps the starting WSDL so that each import is resolved relative to it and not relative to
    // an earlier import.
    this.mainFile = currentWSDLFile; 
  }

  public InputStream resolve(String location) {
    System.out.println(" Resolver location = " + location);
    // The location is logged to standard output before the lookup, and the byte stream of the
    // resulting source is returned.
    return getImportInputSource(mainFile, location).getByteStream();
  }
}
