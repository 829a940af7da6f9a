package com.ibm.dmh.util;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.LocaleMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>This is quick 'n dirty loader for XML config files. These files are
 * looked up in the configured config search paths.</p>
 */
public class XmlConfigLoader {
	
  /**
   * <p>Loads an xml config file from the config search paths.
   * The following naming conventions are observed:</p>
   * <pre>configs/DAM.xml
   * configs/DAM-system.xml
   * configs/DAM-user.xml</pre>
   * 
   * @param xmlBaseName ex. configs/DAM
   
   * @return Element representing the root of the document
   * @throws WsaaException
   */
  public static Element getRootElement(String xmlBaseName)
	throws WsaaException
  {
	return getRootElement(xmlBaseName, null, true);
  }
	
  /**
   * <p>Loads an xml config file from the config search paths.
   * The following naming conventions are observed:</p>
   * <pre>configs/DAM.xml
   * configs/DAM-system.xml
   * configs/DAM-user.xml</pre>
   * 
   * @param xmlBaseName ex. configs/DAM
   * @param vr the VarResolver to use, or null.
   * @param throwExceptionOnWarning
   * @return Element representing the root of the document
   * @throws WsaaException
   */
  public static Element getRootElement(String xmlBaseName, VarResolver vr, boolean throwExceptionOnWarning)
	throws WsaaException
  {
	Document document = null;
	// A resolver that is passed in brings its earlier tracker warnings into the warning check
	// below.
	if (vr == null) vr = new VarResolver();

	// Construct a list of configs to read
	List l = new LinkedList();
	
	// Base, then -system, then -user. Each is looked for in every search path in order, and the
	// first file found becomes the document.
	String[] fileNames = {
			xmlBaseName + ".xml",
			xmlBaseName + "-system.xml",
			xmlBaseName + "-user.xml" };
	
	String[] searchPaths = ConfigMgr.getConfigSearchPaths();
	String encoding = LocaleMgr.getExternalDefaultEncoding();
	
	// Build a list of files
	for (int i=0; i<fileNames.length; i++)
	{
		for (int j=0; j<searchPaths.length; j++)
		{
			// Find entries relative to the search path (a folder named twice in it is read once)
			String f = new File(searchPaths[j] + '/' + fileNames[i]).toPath().toAbsolutePath().normalize().toString();
			if (new File(f).exists() && !l.contains(f))
				l.add(f);
		}
	}
	
	// If no file is found in any path, the load fails with the list of searched paths.
	if (l.isEmpty())
		throw new WsaaException(
				MsgMgr.dmh7907e(
				xmlBaseName,
				StringUtils.join(searchPaths, ",")));

	
	// Parse the documents
	try
	{
		for (Iterator i=l.iterator(); i.hasNext();)
		{	
			XmlLoader xmlLoader = 
				new XmlLoader((String) i.next(), encoding, vr);
			// Only 1 doc supported.
			// All others merge into the first.
			if (document == null)
			{
				// The first file's root element and its attributes are kept. Later files add only
				// their root's children, deep-imported and appended in list order.
				document = xmlLoader.getDocument();
			}
			else
			{
				NodeList nl = xmlLoader.getRootElement().getChildNodes(); 
				for (int j=0; j<nl.getLength(); j++)
					document.getDocumentElement().appendChild(
							document.importNode(nl.item(j), true));
			} 
		}

	}
	catch (Exception e)
	{
		// A failure in any one file aborts the whole load.
		throw new WsaaException(MsgMgr.dmh7908e(xmlBaseName), e);
	} 
	
	// Check warnings
	if (throwExceptionOnWarning && vr.getTrackerWarnings().size() > 0)
		throw new WsaaException(MsgMgr.dmh7909w(
		xmlBaseName,
		"\n" + StringUtils.join(vr.getTrackerWarnings().iterator(), "\n")));
	
	// document is never null here, because the list was non-empty and every file parsed.
	return document.getDocumentElement();
  }
  
}
