package com.ibm.dmh.model;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Responsible for returning home page links, summary page links, detail
 * page links based on a page, component type or component type and id
 * combination.
 */
public class DmhHTMLLinkManager
{
	static final String copyright = "Licensed Material - Property of Example Corp.\n" + "5655-D92\n" + "(C) Copyright Example Corp. 2000, 2001\n" + "The source code for this program is not published or otherwise\n" + "divested of its trade secrets, irrespective of what has been\n" + "deposited with the U.S. Copyright Office.";

	/**
	 * Values matched against link.page_type_id. Rows whose page type is null or 0 match every page
	 * type.
	 */
	public final static int HOME_LINKS = 1;
	public final static int SUMMARY_LINKS = 2;
	public final static int DETAILS_LINKS = 3;
	
	/**
	 * Returns a list of HTML Links for the user to customize.
	 */
	public static ArrayList getHomePageLinks()
	{
		// A component type of 0 matches only links whose cmpnt_type_id is null or 0.
		return getLinks(HOME_LINKS, 0, null, null);
	}
	
	/**
	 * Returns a list of HTML Links for the user to customize.
	 */
	public static ArrayList getHomePageLinks(int cmpntType)
	{
		return getLinks(HOME_LINKS, cmpntType, null, null);
	}
	
	/**
	 * Returns a list of HTML Links for the user to customize.
	 */
	public static ArrayList getSummaryPageLinks(int cmpntType)
	{
		return getLinks(SUMMARY_LINKS, cmpntType, null, null);
	}
	
	/**
	 * Returns a list of HTML Links for the user to customize.
	 */
	public static ArrayList getDetailsPageLinks(DmhComponent cmpnt)
	{
		// cmpnt must not be null, and neither may its type or key.
		int cmpntType = cmpnt.getType().getId();
		String key = cmpnt.getKey().toString();
		return getLinks(DETAILS_LINKS, cmpntType, key, cmpnt);
	}
	
	/**
	 * Returns a list of HTML Links for the user to customize.
	 */
	public static ArrayList getDetailsPageLinks(int cmpntType, String key)
	{
		
		return getLinks(DETAILS_LINKS, cmpntType, key, null);
	}
	

	private static ArrayList getLinks(int pageType, int cmpntType, String key, DmhComponent cmpnt)
	{
		return getLinks(pageType, cmpntType, key, 0, cmpnt);
	}
	
	
	/**
	 * Returns the DmhHTMLLinkHandler for the link type ID
	 */
	public static DmhHTMLLinkHandler getHandlerWithId(int linkTypeId)
	{
		DmhHTMLLinkHandler link = null;
		
		DmhRequest req = DmhRequest.currentRequest();
		String key = req.getParameter("key");
		// A non-zero linkTypeId selects the row by link id alone, so page and component type are
		// ignored. Returns null when no row matches or the link is not available.
		ArrayList links = getLinks(0, 0, key, linkTypeId, null);
		if (links.size() > 0)
		    link = (DmhHTMLLinkHandler) links.get(0);

		return link;
	}
	
	
	/**
	 * Does the real work getting the links.  If linkTypeID parm is specified
	 * then a link will only be returned with that type ID.
	 */
	private static ArrayList getLinks(int pageType, int cmpntType, String key, int linkTypeId, DmhComponent cmpnt)
	{
		ArrayList result = new ArrayList();
		
		DmhResultSet rs = null;
		try
		{
			String sql = null;
			// linkTypeId, pageType and cmpntType are ints, so only digits are spliced into the SQL
			// text.
			if (linkTypeId != 0)
			{
				sql = new StringBuffer()
					.append("SELECT link.link_id, link.page_type_id, section.description as section_text, link.cmpnt_type_id, link.protocol, link.domain, link.port, link.path, link.link_text, link.target, link.class_name ")
					.append("FROM ")
					.append("$(SCHEMA).dmh_html_link link ")
					.append("LEFT OUTER JOIN ").append("$(SCHEMA).dmh_html_link_sect section ")
					.append("ON section.section_id = link.section_id ")
					.append("WHERE link.link_id = ").append(linkTypeId)
					.append(" ORDER BY link.link_text")
					.toString();
			}
			else
			{
				sql = new StringBuffer()
					.append("SELECT link.link_id, link.page_type_id, section.description as section_text, link.cmpnt_type_id, link.protocol, link.domain, link.port, link.path, link.link_text, link.target, link.class_name ")
					.append("FROM ")
					.append("$(SCHEMA).dmh_html_link link ")
					.append("LEFT OUTER JOIN ").append("$(SCHEMA).dmh_html_link_sect section ")
					.append("ON section.section_id = link.section_id ")
					.append("WHERE (link.page_type_id IS NULL OR link.page_type_id = 0 OR link.page_type_id = ").append(pageType).append(") ")
					.append("AND (link.cmpnt_type_id IS NULL OR link.cmpnt_type_id = 0 OR link.cmpnt_type_id = ").append(cmpntType).append(") ")
					.append("ORDER BY link.link_text")
					.toString();			}

			DmhRequest dmhRequest = DmhRequest.currentRequest();
			rs = DmhDatabase.executeQuery(sql);
			rs.setAutoTrim(true);
			while (rs.next())
			{
				int linkId = rs.getInt("link_id");
				int pageTypeId = rs.getInt("page_type_id");
				String sectionText = rs.getString("section_text");
				int cmpntTypeId = rs.getInt("cmpnt_type_id");
				String protocol = rs.getString("protocol");
				String domain = rs.getString("domain");
				String path = rs.getString("path");
				int port = rs.getInt("port");
				String linkText = rs.getString("link_text");
				String target = rs.getString("target");
				String className = rs.getString("class_name");

				if (sectionText == null)
					sectionText = "";
				// Missing location parts default to this web application's configured protocol,
				// port, host and path.
				if (protocol == null)
					protocol = ConfigMgr.get("Common.WsaaWebApp.protocol");
				if (port == 0)
					port = ConfigMgr.getInt("Common.WsaaWebApp.port");
				if (domain == null)
					domain = ConfigMgr.get("Common.WsaaWebApp.hostname");
				if (path == null)
					path = ConfigMgr.get("Common.WsaaWebApp.webPath");
				if (linkText == null)
					linkText = "";
				if (target == null)
					target = "";
				if (className == null)
					className = "";
				// From here on key is non-null, and it stays that way for later rows.
				if (key == null)
					key = "";

				// If the link has no component type then take it from the
				// request and look up the component when a key is given.
				if (cmpntTypeId == 0)
				{
					// Rows without a component type take it from the request. A component built
					// here is kept in cmpnt and reused by every later row.
					cmpntTypeId = dmhRequest.getUrlParameterInt("cmpntType");
					if (cmpntTypeId != 0)
					{
						if (key.length() > 0)
						{
							if (cmpnt == null)
							{
								cmpnt = DmhModel.makeComponent(dmhRequest, key, String.valueOf(cmpntTypeId));
							}

							// we show component member specific links based on 
							// the type of the member, rather than the member itself.
							if (cmpntTypeId == DmhComponentType.ID_MEMBER)
							{
								DmhComponentMember member = (DmhComponentMember) cmpnt;
								if (member.isProgram())
									cmpntTypeId = DmhComponentType.ID_PROGRAM;
								else if (member.isBatchJob())
									cmpntTypeId = DmhComponentType.ID_BATCH_JOB;
							}
						}
					}
				}

				// Build the url from its parts.
				StringBuffer url = new StringBuffer();
				// With an empty protocol the domain is skipped too, so the URL starts at the port
				// or path.
				if (protocol.equals("") == false)
				{
					url.append(protocol);
					url.append("://");
				}
				if (protocol.equals("") == false)
					url.append(domain);
				if (protocol.equalsIgnoreCase("http"))
				{
					// if the port is 80, the default then don't print it out at all
					if (port == 80 || port == 0)
					{
						// no port
					}
					else
					{
						url.append(":");
						url.append(port);
					}
				}
				else if (protocol.equalsIgnoreCase("https"))
				{
					// if the port is 443, the default then don't print it out at all
					if (port == 443 || port == 0)
					{
						// no port
					}
					else
					{
						url.append(":");
						url.append(port);
					}
				}
				else
				{
					if (port == 0)
					{
						// no port
					}
					else
					{
						url.append(":");
						url.append(port);
					}
				}
				
				if (path.equals("") == false)
				{
					// A path of "&x=1" becomes "/?&x=1", so it is still read as a query string.
					if (!path.startsWith("/"))
						url.append("/");
					if (path.startsWith("&"))
						url.append("?");
					
					url.append(path);
				}

				// Auto append the resource specific parms to the link url.
				// We will append linkType, cmpntType, key and projCtx.
				if ((className == null) || (className.equals("")))
				{
					try
					{
						DmhURL urlTemp = new DmhURL(url.toString());
						// This uses the method argument, not the row's cmpntTypeId. When the
						// argument is 0, it falls back to the request parameter.
						String cmpntTypeParm = (cmpntType == 0) ? dmhRequest.getParameter("cmpntType") : ""+cmpntType;
						String keyParm = (key == null) ? dmhRequest.getParameter("key") : key;
						String projCtx = dmhRequest.getParameter("projCtx");
						
						urlTemp.addQueryItemFirst("linkType", String.valueOf(linkId));
						if ((cmpntTypeParm != null) && !cmpntTypeParm.equals(""))
							urlTemp.addQueryItem("cmpntType", cmpntTypeParm);

						// allow the key to be empty.
						if ((keyParm != null) && !keyParm.equals(""))
						{
							urlTemp.addQueryItem("key", keyParm);
							// key1 to key3 are added only for the parts the key actually has.
							DmhComponentKey fullKey = new DmhComponentKey(keyParm);
							if (fullKey.hasId1())
								urlTemp.addQueryItem("key1", String.valueOf(fullKey.getId1()));
							if (fullKey.hasId2())
								urlTemp.addQueryItem("key2", String.valueOf(fullKey.getId2()));
							if (fullKey.hasId3())
								urlTemp.addQueryItem("key3", String.valueOf(fullKey.getId3()));
						}
						if ((projCtx != null) && !projCtx.equals(""))
							urlTemp.addQueryItem("projCtx", projCtx);
						
						url = new StringBuffer(urlTemp.toString());
						// look for the ${...} placeholders and replace them with their values.
						if (url.indexOf("%24%7B") != -1)
						{
							String s = url.toString();
							s = s.replaceAll("%24%7BcmpntType%7D", (cmpntTypeParm == null) ? "" : cmpntTypeParm);
							s = s.replaceAll("%24%7BcmpntTypeName%7D", (cmpntTypeParm == null) ? "" : AssetType.lookup(cmpntTypeParm).name);
							// Runs of whitespace before an underscore become a dot, so "AB  _CD"
							// turns into "AB.CD".
							s = s.replace("%24%7Bkey%7D", keyParm.replaceAll("\\s+_", "."));
							s = s.replace("%24%7BprojCtx%7D", (projCtx == null) ? "" : projCtx);
							url = new StringBuffer(s);
						}
					}
					catch (DmhException e)
					{
						DmhLog.writeAlways("Custom link config error url="+url.toString(), e);
						// A null url makes the plain-link branch below skip this row.
						url = null;
					}
					if (DmhLog.isEnabled)
					    DmhLog.write("rewritten url="+url);
				}

				DmhIHTMLLink link = null;
				// If the link has a class name defined for it then use it
				// instead of the simple link.
				if ((className != null) && (!className.equals("")))
				{
					DmhIHTMLLinkHandler handler = loadClass(linkId, className);
					if (handler != null)
					{
						HashMap defaultValues = new HashMap();
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_PAGE_TYPE_ID, String.valueOf(pageTypeId));
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_CMPNT_TYPE_ID, String.valueOf(cmpntTypeId));
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_COMPONENT, cmpnt);
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_PROTOCOL, protocol);
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_DOMAIN, domain);
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_PORT, String.valueOf(port));
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_LINK_TEXT, linkText);
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_TARGET, target);
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_CLASS_NAME, className);
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_SECTION_TEXT, sectionText);
						// url is non-null here because it is only nulled in the plain-link branch.
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_URL, url.toString());
						defaultValues.put(DmhIHTMLLinkHandler.DEFAULT_KEY, key);

						// set the default values into the handler
						handler.setDefaultValues(defaultValues);
						
						link = handler;
					}
				}
				else
				{
					// Don't create a link if anything important is missing.
					if ((url != null) && (linkText.equals("") == false))
					{
						link = new DmhHTMLLink(linkText, url.toString(), target, sectionText);
					}
				}

				// Handlers are filtered by isAvailable just like plain links.
				if ((link != null) && link.isAvailable())
					result.add(link);
			}
		}
		catch (Throwable t)
		{
			if (DmhLog.isEnabled)
			    DmhLog.write("Getting HTML links", t);
		}
		finally
		{
			// The result set is closed even when row processing fails.
			if (rs != null)
				rs.close();
		}

		sort(result);

		return result;
	}

	public static void sort(List links)
	{
		Collections.sort(links, new LinkComparator());
	}

	/**
	 * Loaded on first use and cached. Concurrent first calls each store the same Class.
	 */
	private static Class handlerClass;
	
	/**
	 * Attempts to load a class having the given classname, and checks if it is
	 * assignable to DmhIHTMLLinkHandler.  Returns null on failure.
	 */
	private static DmhIHTMLLinkHandler loadClass(int linkId, String className)
	{
		DmhIHTMLLinkHandler linkHandler = null;
		// "a.b.MyLink.class" becomes "a.b.MyLink".
		if (className.endsWith(".class"))
			className = className.substring(0, className.length()-6);
		// Handler classes must be visible to the class loader of DmhIHTMLLinkHandler.
		ClassLoader loader = (handlerClass != null ? handlerClass : (handlerClass = classForName("com.ibm.dmh.model.DmhIHTMLLinkHandler"))).getClassLoader();
		try
		{
			Class linkClass = loader.loadClass(className);
			if ((handlerClass != null ? handlerClass : (handlerClass = classForName("com.ibm.dmh.model.DmhIHTMLLinkHandler"))).isAssignableFrom(linkClass) == true)
			{
				// The class needs an accessible no-argument constructor. The link id is set before
				// the manager calls setDefaultValues.
				linkHandler = (DmhIHTMLLinkHandler) linkClass.newInstance();
				linkHandler.setLinkTypeId(linkId);
			}
			else
			{
				// Caught by the Throwable handler below, so the caller gets null instead of an
				// exception.
				throw new IllegalArgumentException("Link class doesn't extend DmhIHTMLLinkHandler.  type="+linkId+" name="+className);
			}
		}
		catch (NoClassDefFoundError e)
		{
			DmhLog.writeAlways("LinkHandler Class def error. type="+linkId+" name="+className);
		}
		catch (ClassNotFoundException e)
		{
			DmhLog.writeAlways("LinkHandler cannot be loaded. type="+linkId+" name="+className);		}
		catch (InstantiationException e)
		{
			DmhLog.writeAlways("LinkHandler cannot be instantiated. type="+linkId+" name="+className);
		}
		catch (IllegalAccessException e)
		{
			DmhLog.writeAlways("LinkHandler cannot be accessed. type="+linkId+" name="+className);
		}
		catch (Throwable e)
		{
			DmhLog.writeAlways("LinkHandler exception. type="+linkId+" name="+className, e);
		}
	
		return linkHandler;
	}
	
	// INTERNAL
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turned into an Error so the call can sit inside an expression without a checked
			// exception.
			throw new NoClassDefFoundError(e.getMessage());		
		}
	}

}
