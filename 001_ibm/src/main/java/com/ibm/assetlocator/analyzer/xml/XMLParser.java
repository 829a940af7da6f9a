package com.ibm.assetlocator.analyzer.xml;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.dmh.msg.MsgMgr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.util.HashSet;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class performs an XML parse
 * 
 */

public class XMLParser extends DefaultHandler implements LexicalHandler
{

  /**
   * The reader is created by class name, so Xerces must be on the classpath. The apache.org
   * feature IDs below are Xerces features.
   */
  static String parserClass = "org.apache.xerces.parsers.SAXParser";

  // Minimal stand-in returned in place of external entities and DTDs.
  static String dtd = "<?xml encoding=\"US-ASCII\"?>";
  static InputSource s_dtdInputSource = null;

  // indicates if this XML has elements found
  private HashSet elementsFound = null;
  // indicates if this XML has attributes found
  private HashSet attributesFound = null;
  // the free form text of this XML document
  private StringBuffer freeText = null;
  // the name specified in the Document Type Declaration, if any
  private String dtdName = null;
  // the external subset DTD public form identifier
  private String dtdPublicID = null;
  // the external subset DTD system id, if any
  private String dtdSystemID = null;
  // the list of entities found within this document
  private HashSet internalEntities = null;

  // set once an element has been seen
  private boolean docValid = false;

  static
  {
    s_dtdInputSource = new InputSource(new ByteArrayInputStream(dtd
        .getBytes()));
  }

  public XMLParser()
  {
    super();

    this.elementsFound = new HashSet();
    this.attributesFound = new HashSet();
    this.internalEntities = new HashSet();

    this.freeText = new StringBuffer();
  }

  /**
   * @param BufferedReader
   * @throws BadResourceException
   */
  public void parse(BufferedReader br) throws BadResourceException
  {
    try
    {
      // The flag is cleared so a second parse on the same instance must find its own element.
      docValid = false; // reset doc validity

      // non-validating parser
      XMLReader parser = XMLReaderFactory.createXMLReader(parserClass);

      // With namespaces off, startElement receives the raw qName, prefix included, and that name
      // is what gets recorded.
      parser.setFeature("http://xml.org/sax/features/validation", false);
      parser.setFeature("http://xml.org/sax/features/namespaces", false);
      // External entities and the external DTD are not loaded, so parsing does not read files or
      // URLs that the document names.
      parser.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature(
          "http://apache.org/xml/features/nonvalidating/load-external-dtd",
          false);
      try
      {
        // Parsers that do not recognise secure processing throw SAXException here. That is ignored
        // and parsing goes on without it.
        parser.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      }
      catch (SAXException se)
      {
        // feature not available in this parser
      }
      // Parsing continues after fatal errors so a malformed file still yields the names seen so
      // far. fatalError below chooses which errors stop it.
      parser.setFeature(
          "http://apache.org/xml/features/continue-after-fatal-error", true);

      parser.setContentHandler(this);
      parser.setErrorHandler(this);
      parser.setEntityResolver(this);

      // This property is required for comment, startDTD and startEntity to be called.
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", this);

      parser.parse(new InputSource(br));
     
      // A document in which no element was seen is rejected. Every failure, this one included, is
      // rethrown wrapped with message dmh7571e.
      if(docValid == false)
      {
        throw new BadResourceException();
      }

    }
    catch (Exception e)
    {
      throw new BadResourceException(MsgMgr.dmh7571e(), e);
    }

  }

  /**
   * @param String
   */
  public void addText(String newText)
  {
    if (newText != null)
    {
      // Each piece is trimmed and prefixed with one space, and empty pieces are skipped. For
      // example, "  foo " then "bar" gives " foo bar".
      newText = newText.trim();
      if (newText.length() > 0)
        freeText.append(" " + newText);
    }
  }

  /**
   * @return attributesFound
   */
  public HashSet getAttributesFound()
  {
    return attributesFound;
  }

  /**
   * @return dtdName
   */
  public String getDtdName()
  {
    return dtdName;
  }

  /**
   * @return dtdSystemID
   */
  public String getDtdSystemID()
  {
    return dtdSystemID;
  }

  /**
   * @return dtdPublicID
   */
  public String getDtdPublicID()
  {
    return dtdPublicID;
  }

  /**
   * @return elementsFound
   */
  public HashSet getElementsFound()
  {
    return elementsFound;
  }

  /**
   * @return freeText
   */
  public StringBuffer getFreeText()
  {
    return freeText;
  }

  /**
   * @return internalEntities
   */
  public HashSet getInternalEntities()
  {
    return internalEntities;
  }

  /**
   * @param HashSet
   *          set of elements to set attributesFound to
   */
  public void setAttributesFound(HashSet attributes)
  {
    attributesFound = attributes;
  }

  /**
   * @param String
   */
  public void setDtdName(String newDtdName)
  {
    dtdName = newDtdName;
  }

  /**
   * @param String
   *          Public Id to set dtdPublicID to
   */
  public void setDtdPublicID(String newDtdPublicID)
  {
    dtdPublicID = newDtdPublicID;
  }

  /**
   * @param String
   *          System Id to set dtdSystemID to
   */
  public void setDtdSystemID(String newDtdSystemID)
  {
    dtdSystemID = newDtdSystemID;
  }

  /**
   * @param HashSet
   *          set of elements to set elementsFound to
   */
  public void setElementsFound(HashSet elements)
  {
    elementsFound = elements;
  }

  /**
   * @param StringBuffer
   */
  public void setFreeText(StringBuffer newFreeText)
  {
    freeText = newFreeText;
  }

  /**
   * @param HashSet
   *          set of entities to set internalEntities to
   */
  public void setInternalEntities(HashSet entities)
  {
    internalEntities = entities;
  }

  /**
   * Method startDTD. Stores the DTD doctype name
   * 
   * @param String
   *          containing the name of the doc type
   * @param String
   *          containing the DTD's Public Id
   * @param String
   *          containing the DTD's System Id
   */
  public void startDTD(String name, String publicId, String systemId)
  {
    // Use the name from the doctype declaration (i.e. the root element),
    // not the name of the DTD file.
    this.setDtdName(name);
    this.setDtdSystemID(systemId);
    this.setDtdPublicID(publicId);

  }

  /**
   * Method comment
   * 
   * @param char[] array containing the comment
   * @param int starting point of the comment in the array
   * @param int length of the comment
   */
  public void comment(char[] ch, int start, int length)
  {
    addText(new String(ch, start, length));
  }

  /**
   * Method startEntity
   * 
   * @param String
   *          containing the name of the entity
   */
  public void startEntity(String entity)
  {
    // SAX reports the external DTD subset under the name "[dtd]". It is not an entity of the
    // document, so it is not recorded.
    if (!entity.equals("[dtd]"))
      internalEntities.add(entity);
  }

  /**
   * Method startCDATA
   */
  public void startCDATA()
  {
  }

  /**
   * Method endCDATA
   */
  public void endCDATA()
  {
  }

  /**
   * Method endDTD
   */
  public void endDTD()
  {
  }

  /**
   * Method endEntity
   * 
   * @param String
   *          containing the name of the entity
   */
  public void endEntity(String entity)
  {
  }

  /**
   * Method startElement
   * 
   * @param String
   *          containing the URI of the element
   * @param String
   *          containing the localName of the element
   * @param String
   *          containing the qName of the element
   * @param Attributes
   */
  public void startElement(String uri, String localName, String qName,
      Attributes atts)
  {
    // Seeing any element is what makes the parse count as successful.
    docValid = true;
    elementsFound.add(qName);
    if (atts != null)
    {
      int len = atts.getLength();
      for (int i = 0; i < len; i++)
      {
        // Attribute names go into the set, while their values go only into the free text.
        String attrib = atts.getQName(i);
        attributesFound.add(attrib);
        addText(atts.getValue(i));
      }
    }
  }

  /**
   * Method characters
   * 
   * @param char[] array containing the characters
   * @param int starting point of the characters in the array
   * @param int length of characters
   */
  public void characters(char[] ch, int start, int length)
  {
    // SAX may split one text node into several calls. Each chunk is trimmed separately, so a word
    // split across chunks gains a space.
    addText(new String(ch, start, length));
  }

  /**
   * Skipped Entities
   * 
   * @param String
   *          name of the entity
   */
  public void skippedEntity(String name)
  {
    // Entities that the parser does not expand are recorded together with the expanded ones.
    internalEntities.add(name);
  }

  /**
   * Resolves external entities like DTD, schema and entity.
   */
  public InputSource resolveEntity(String publicId, String systemId)
  {
    try
    {
      // Fall back to the stand-in source instead of fetching the entity.
      InputSource is = super.resolveEntity(publicId, systemId);
      if (is != null)
      {
        return is;
      }
      return newStandInSource();
    }
    catch (Exception ex)
    {
    }
    return newStandInSource();
  }

  /**
   * A new byte stream is built on each call because a stream read by one parse cannot be read
   * again.
   */
  private static InputSource newStandInSource()
  {
    return new InputSource(new ByteArrayInputStream(dtd.getBytes()));
  }

  // DefaultHandler functions
  /**
   * Method warning
   * 
   * @param SAXParseException
   */
  public void warning(SAXParseException ex)
  {
  }

  /**
   * Method error
   * 
   * @param SAXParseException
   */
  public void error(SAXParseException ex)
  {
  }

  /**
   * Method fatalError
   * 
   * @param SAXParseException
   * @throws SAXParseException
   */
  public void fatalError(SAXParseException ex) throws SAXParseException
  {
    String msg = ex.getMessage();
    // Only this message stops the parse. All other fatal errors are ignored, and parsing continues
    // as configured above.
    if (msg.startsWith("Reference is not allowed in prolog"))
    {
      throw ex;
    }
  }

}
