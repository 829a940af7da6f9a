/*
 * Builds WSDL readers that parse only the document they are given. Imported documents and embedded
 * XML schemas are not loaded.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.wsdl.factory.WSDLFactoryImpl;

import javax.wsdl.xml.WSDLReader;

/**
 * A WSDL factory implementation that prevents WSDL imports from being processed.
 */
public class NoImportWSDLFactoryImpl  extends WSDLFactoryImpl {

  public static final String IMPORT_DOCUMENTS_FEATURE = "javax.wsdl.importDocuments";
  
  public NoImportWSDLFactoryImpl() {
  }

  public WSDLReader newWSDLReader() {
    WSDLReader reader = super.newWSDLReader();
    reader.setFactoryImplName(this.getClass().getName());
    // A populated registry turns known extensions such as soap:binding into typed objects.
    // WSDLAnalyzer's instanceof SOAPBinding test depends on this.
    reader.setExtensionRegistry(newPopulatedExtensionRegistry());
    // Imports are still listed in the Definition, but their targets are not fetched.
    reader.setFeature(IMPORT_DOCUMENTS_FEATURE, false);
    reader.setFeature("com.ibm.wsdl.parseXMLSchemas", false);
    return reader;
  }
}
