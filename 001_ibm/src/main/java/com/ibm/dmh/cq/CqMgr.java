package com.ibm.dmh.cq;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class allows a CQ to be exported to XML format, and also provides a method for importing CQs, which are in XML format.
 *
 * @see com.ibm.dmh.cq.Cq
 */
public class CqMgr {

	/**
	 * Exports CustomQuery objects to an XML string.
	 * @param ids ids of the custom queries to export
	 * @return an XML string containing all data for these CQ ids, in Asset Locator's native XML format.
	 * @throws WsaaException
	 */
	public static String exportCqs(String[] ids) throws WsaaException {
		// The export is one CqExport root that wraps each query's own XML, so importCqs can find
		// every CustomQuery element beneath it.
		StringBuffer s = new StringBuffer("<CqExport version=\"1.0\">\n");
		//loop for each CQ id
		for (int i = 0 ; i < ids.length ; i++){
			// Each id must be decimal integer text. A non-numeric id throws NumberFormatException,
			// which is unchecked and is not wrapped in WsaaException.
			Cq cq = new Cq(Integer.parseInt(ids[i]));
			s.append(cq.persistToXml());
		}
		s.append("</CqExport>\n");
		return s.toString();
	}

	/**
	 * Imports Custom Queries from the contents of an Asset Locator-generated XML string.
	 * @param xml a content of a exported by the exportCqs(String[]) method.
	 * @return an array of loaded Cq objects (not saved to the database)
	 * @throws WsaaException
	 */
	public static Cq[] importCqs(String xml) throws WsaaException {
		List l = new LinkedList();

		Element rootElement = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// imported content is untrusted: reject DOCTYPE declarations so no external entities are resolved
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(new InputSource(new StringReader(xml)));
			rootElement = doc.getDocumentElement();

		} catch (Exception e) {
			// Any parser setup or parse failure becomes a WsaaException that carries the parser's
			// message. A document that declares a DOCTYPE fails here too.
			throw new WsaaException(MsgMgr.dmh5435e(e.getMessage()), e);
		}

		// getElementsByTagName searches all descendants, not just direct children. A root with no
		// CustomQuery elements gives an empty array.
		NodeList nl = rootElement.getElementsByTagName("CustomQuery");
		for (int i = 0; i < nl.getLength(); i++) {
			Cq rs = new Cq((Element) nl.item(i));
			l.add(rs);
		}
		return (Cq[]) l.toArray(new Cq[l.size()]);
	}
}
