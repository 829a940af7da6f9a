/*
 * Feeds WSDL text through the analyze helper of AnalyzerTestSupport and checks what the WSDL
 * analyzer and its child analyzers store in the DMH_WSDL tables. The first test uses an inline
 * WSDL with one service, port, binding, port type and operation, plus a schema with a complex type
 * and an element. Each table is then read, filtered by the analyzed resource's physical asset id.
 * The second test expects truncated markup to end in BadResourceException. The third passes the
 * module's Quote.wsdl on its own and expects its service to be stored despite its schema import.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import static org.junit.Assert.assertEquals;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzerTestSupport;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;

import java.util.Arrays;

import org.junit.Test;

/** A WSDL file through the WSDL analyzer and the service, port, binding, port-type and type analyzers of its children. */
public class WSDLAnalyzerTest extends AnalyzerTestSupport {

    @Test
    public void aWsdlYieldsItsServicesPortsBindingsOperationsAndTypes() throws Exception {
        // The analysis result enumerates analyzed resources. The first is cast to
        // AnalyzedResourceDO, and its physical asset id scopes every query below.
        AnalyzedResourceDO wsdl = (AnalyzedResourceDO) analyze("WSDL", "Quote.wsdl", "<?xml version=\"1.0\"?>\n"
            + "<definitions name=\"Quote\" targetNamespace=\"urn:quote\" xmlns:tns=\"urn:quote\"\n"
            + "    xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"\n"
            + "    xmlns=\"http://schemas.xmlsoap.org/wsdl/\">\n"
            + "  <types><xsd:schema targetNamespace=\"urn:quote\">\n"
            + "    <xsd:complexType name=\"Order\"><xsd:sequence><xsd:element name=\"qty\" type=\"xsd:int\"/></xsd:sequence></xsd:complexType>\n"
            + "    <xsd:element name=\"Price\" type=\"xsd:float\"/>\n"
            + "  </xsd:schema></types>\n"
            + "  <message name=\"getQuoteRequest\"><part name=\"symbol\" type=\"xsd:string\"/><part name=\"order\" type=\"tns:Order\"/></message>\n"
            + "  <message name=\"getQuoteResponse\"><part name=\"price\" type=\"xsd:float\"/></message>\n"
            + "  <portType name=\"QuotePT\">\n"
            + "    <operation name=\"getQuote\"><input message=\"tns:getQuoteRequest\"/><output message=\"tns:getQuoteResponse\"/></operation>\n"
            + "  </portType>\n"
            + "  <binding name=\"QuoteBinding\" type=\"tns:QuotePT\">\n"
            + "    <soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n"
            + "    <operation name=\"getQuote\"><soap:operation soapAction=\"\"/>\n"
            + "      <input><soap:body use=\"literal\" namespace=\"urn:quote\"/></input><output><soap:body use=\"literal\" namespace=\"urn:quote\"/></output>\n"
            + "    </operation>\n"
            + "  </binding>\n"
            + "  <service name=\"QuoteService\">\n"
            + "    <port name=\"QuotePort\" binding=\"tns:QuoteBinding\"><soap:address location=\"http://localhost/quote\"/></port>\n"
            + "  </service>\n"
            + "</definitions>\n").getAnalyzedResources().nextElement();
        // Every query appends this clause, so only rows stored for this WSDL are read even though
        // other WSDLs share the tables.
        String of = " where PHYSICAL_ID=" + wsdl.getPhysicalAssetID();
        assertEquals(Arrays.asList("QuoteService"), column("select NAME from DMH.DMH_WSDL_SERVICE" + of));
        // The two columns are concatenated with a space, so one string checks both the port's name
        // and its SOAP address location.
        assertEquals(Arrays.asList("QuotePort http://localhost/quote"), column("select NAME || ' ' || PORT_SOAP_ADDRESS from DMH.DMH_WSDL_PORT" + of));
        assertEquals(Arrays.asList("QuoteBinding QuotePT"), column("select NAME || ' ' || PORTTYPE_NAME from DMH.DMH_WSDL_BIND" + of));
        // Operations are reached through their port type. The clause is rewritten to qualify
        // PHYSICAL_ID with t, and the ASSET_ID join keeps only the operations of QuotePT.
        assertEquals(Arrays.asList("getQuote"), column("select o.NAME from DMH.DMH_WSDL_OPR o, DMH.DMH_WSDL_PORTTYPE t"
            + of.replace("PHYSICAL_ID", "t.PHYSICAL_ID") + " and o.ASSET_ID=t.ASSET_ID and t.NAME='QuotePT'"));
        // Order comes from the schema's complexType and Price from its global element. Ordering by
        // the first column makes the list comparison independent of the order of insertion.
        assertEquals(Arrays.asList("Order", "Price"), column("select NAME from DMH.DMH_WSDL_TYPE" + of + " and NAMESPACE='urn:quote' order by 1"));
    }

    @Test(expected = BadResourceException.class)
    public void aMalformedWsdlIsABadResource() throws Exception {
        // The definitions and portType elements are never closed, so parsing fails and the
        // analyzer is expected to throw BadResourceException.
        analyze("WSDL", "Broken.wsdl", "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\"><portType name=\"B\">\n");
    }

    @Test
    public void aWsdlImportingASchemaByARelativePathIsAnalyzedWithoutIt() throws Exception {
        // The module's Quote.wsdl is read as raw bytes and analyzed under another file name,
        // without the module folder around it. Its relative schema import therefore has nothing to
        // resolve against, yet the service row must still be stored.
        byte[] quote = java.nio.file.Files.readAllBytes(new java.io.File(getClass().getResource("/webservices/module/WEB-INF/wsdl/Quote.wsdl").toURI()).toPath());
        AnalyzedResourceDO wsdl = (AnalyzedResourceDO) analyze("WSDL", "Imports.wsdl", quote).getAnalyzedResources().nextElement();
        assertEquals(Arrays.asList("QuoteService"), column("select NAME from DMH.DMH_WSDL_SERVICE where PHYSICAL_ID=" + wsdl.getPhysicalAssetID()));
    }
}
