package com.ibm.dmh.model2;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is a simple class that represents a Link Type object in the data model. You can get the name of the object's
 * type using the object's getClass().getName() method. This object type has the following fields: integer Id (unique),
 * unique String name (required and non-blank), String label, and LinkGroup linkGroup. The static lookup(name,default)
 * and lookup(id,default) methods can be used to look up an instance. The static lookup(name) and lookup(id) methods
 * always return the instance or throw an exception if it cannot be found. The getAll() method returns an array of all
 * instances.
 */

public class LinkType extends ObjectType
{
	/** Map of existing instances. Keys are names, values are instances. */
	private static final Map registry = new TreeMap();

	/** Map of existing instances. Keys are Id, and values are LinkType. */
	private static final Map idRegistry = new TreeMap();

	/** String array of names in the registry. Only initialized if it is needed. */
	private static String[] names;

	/** Array of ids in the registry. Only initialized if it is needed. */
	private static Integer[] ids;

	/** Array of instances in the registry. Only initialized if it is needed. */
	private static LinkType[] instances;

	/**
	 * This is the config file we load objects from.
	 */
	private static String configFileName = "wsaa-link-types.xml";

	/**
	 * Null when the LinkType names an unknown group; init records that in its status but still
	 * builds the type.
	 */
	public final LinkGroup linkGroup;

	/*
	 * Lookup-related methods.
	 */

	/**
	 * Looks up the LinkType and returns it. Uses the LinkType's name.
	 * 
	 * @param name The name of the LinkType to be looked up.
	 * @return The LinkType with the given name.
	 * @throws DataObjectException If the LinkType cannot be found.
	 */
	public static LinkType lookup(String name) throws DataObjectException
	{
		LinkType x = lookup(name, null);
		if (x == null)
		{
			WsaaMessage msg = MsgMgr.dmh5012e(name, "LinkType");
			LoggerMgr.getMainLogger().log(2, msg);
			throw new DataObjectException(msg);
		}
		return x;
	}

	/**
	 * Looks up the instance by name. If the argument is a number, then that is used as the id.
	 * 
	 * @param name The name of the LinkType to be looked up. It may be just a number to be interpeted as the id, too.
	 * @param defaultValue The default value of the LinkType if not LinkType exists.
	 * @return The LinkType with the given name, or defaultValue if it cannot be found.
	 */
	public static LinkType lookup(String name, LinkType defaultValue)
	{
		// Digit-only input is always treated as an id, so a LinkType whose name is all digits
		// cannot be found by name here.
		if (StringUtils.isNumeric(name))
		{
			return lookup(new Integer(name), defaultValue);
		}
		LinkType x = (LinkType) registry.get(name);
		return (x == null ? defaultValue : x);
	}

	/**
	 * This method reads from the static id registry: key=id, value=LinkType. It searches for the given id and returns
	 * the appropriate LinkType. If no such LinkType exists, it returns the defaultValue.
	 * 
	 * @param id The id of the LinkType to be looked up.
	 * @param defaultValue The value to return if no LinkType has the given id.
	 * @return The LinkType with the given id, or defaultValue if it cannot be found.
	 */
	public static LinkType lookup(Integer id, LinkType defaultValue)
	{
		LinkType x = (LinkType) idRegistry.get(id);
		return (x == null ? defaultValue : x);
	}

	/**
	 * This method reads from the static id registry: key=id, value=LinkType. It searches for the given id and returns
	 * the appropriate LinkType. If no such LinkType exists, it throws a DataObjectException.
	 * 
	 * @param id The id of the LinkType to be looked up.
	 * @return The LinkType with the given id.
	 * @throws DataObjectException If the LinkType cannot be found.
	 */
	public static LinkType lookup(Integer id) throws DataObjectException
	{
		LinkType x = lookup(id, null);
		if (x == null)
		{
			WsaaMessage msg = MsgMgr.dmh5012e(String.valueOf(id), "LinkType");
			LoggerMgr.getMainLogger().log(2, msg);
			throw new DataObjectException(msg);
		}
		return x;
	}

	/**
	 * Returns the names of the registered LinkTypes in a String array that is sorted by name. This array is built the
	 * first time this method is called, and is kept until reset() is called.
	 * 
	 * @return A list of all LinkType names, case-sensitive.
	 */
	public static String[] getAllNames()
	{
		if (names == null)
		{
			// registry is a TreeMap keyed by name, so this array is in ascending name order. It is
			// shared among callers until reset().
			names = (String[]) registry.keySet().toArray(new String[registry.size()]);
		}
		return names;
	}

	/**
	 * Returns the ids of the registered LinkTypes in a numeric array that is ordered by id. This array is built the
	 * first time this method is called, and is kept until reset() is called.
	 * 
	 * @return A list of all LinkType ids, numerically in increasing order.
	 */
	public static Integer[] getAllIds()
	{
		if (ids == null)
		{
			// idRegistry is a TreeMap, so ids come out in increasing numeric order.
			ids = (Integer[]) idRegistry.keySet().toArray(new Integer[idRegistry.size()]);
		}
		return ids;
	}

	/**
	 * Returns the registered LinkTypes in an array that is sorted by name. This array is built the first time this
	 * method is called, and is kept until reset() is called.
	 * 
	 * @return A list of all LinkTypes.
	 */
	public static LinkType[] getAll()
	{
		if (instances == null)
		{
			// Values follow the name order of registry, so they line up index for index with
			// getAllNames.
			instances = (LinkType[]) registry.values().toArray(new LinkType[registry.size()]);
		}
		return instances;
	}

	/**
	 * Clears the registries and the cached arrays.
	 */
	public static void reset()
	{
		registry.clear();
		idRegistry.clear();
		names = null;
		ids = null;
		instances = null;
	}

	/*
	 * Init-related methods.
	 */

	/**
	 * This is the initialization method of the LinkType class that loads the configuration and initializes the
	 * LinkGroup and LinkType registries.
	 * 
	 * @throws WsaaException If the config file contains errors or cannot be loaded.
	 */
	public static void init() throws WsaaException
	{
		Logger logger = LoggerMgr.getMainLogger();
		String idString;

		// Both LinkType maps and the LinkGroup registry are emptied first, so the maps hold only
		// entries from this load.
		registry.clear();
		idRegistry.clear();
		names = null;
		ids = null;
		instances = null;
		LinkGroup.clearRegistry();

		Status status = new Status(configFileName + " load");
		try
		{
			VarResolver vr = new VarResolver();
			XmlLoader xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);

			// Warnings from variable resolution are added through addErrorMsgs. If status then
			// reports errors, the file is not parsed and init ends with ModelFileException.
			status.addErrorMsgs(configFileName, vr.getTrackerWarnings());

			Element rootElement = xmlLoader.getRootElement();
			if (!status.errorsOccurred())
			{
				try
				{
					/*
					 * Load Link Groups.
					 */
					logger.log(3, "Iterating through LinkGroup objects...");
					// Link Groups are built first because each LinkType below resolves its group
					// attribute against the LinkGroup registry.
					NodeList nl = XPathAPI.selectNodeList(rootElement, "LinkGroups/LinkGroup");
					for (int j = 0; j < nl.getLength(); j++)
					{
						Element e = (Element) nl.item(j);
						new LinkGroup(e.getAttribute("name"), e.getAttribute("table"),
								(((Element) XPathAPI.selectSingleNode(e, "Role1")).getAttribute("name")),
								(((Element) XPathAPI.selectSingleNode(e, "Role2")).getAttribute("name")), status);
					}

					/*
					 * LinkTypes.
					 */
					logger.log(3, "Iterating through LinkType objects...");
					nl = XPathAPI.selectNodeList(rootElement, "LinkTypes/LinkType");
					for (int j = 0; j < nl.getLength(); j++)
					{
						Element e = (Element) nl.item(j);
						// An absent id becomes -1, which marks the type for automatic numbering
						// below.
						idString = StringUtils.getString(e.getAttribute("id"), "-1");
						String name = StringUtils.getString(e.getAttribute("name"), "");
						String group = StringUtils.getString(e.getAttribute("group"), "");
						LinkGroup lg = LinkGroup.lookup(group, null);
						// An unknown group is recorded but does not stop the loop, so every bad
						// reference in the file is reported in one pass.
						if (lg == null)
						{
							status.addErrorMsg(new StringBuffer().append("<LinkType name='").append(name)
									.append("'>").toString(), new StringBuffer()
									.append("Unknown LinkGroup encountered: [").append(group).append("]").toString());
						}
						// The constructor throws on an empty name. The outer handler catches that
						// exception, and the load ends at this entry.
						LinkType lt =
								new LinkType(new Integer(idString), name, lg);
						// perform some validation, e.g. check for uniqueness
						if (registry.containsKey(lt.name))
						{
							status.addErrorMsg("<LinkType>", new StringBuffer()
									.append("Duplicate name encountered: [").append(lt.name).append("]").toString());
						}
						else
						{
							registry.put(lt.name, lt);
						}
					}

					// map Numeric IDs; types without an id get the next free one starting at 10000
					short maxId = 10000;
					// Iteration is in name order, so automatic ids are handed out alphabetically.
					// With no explicit ids, types "a" and "b" get 10000 and 10001.
					Iterator i = registry.values().iterator();
					while (i.hasNext())
					{
						LinkType lt = (LinkType) i.next();
						if (lt.id.intValue() == -1)
						{
							// maxId++ yields the current value and then advances it. The inner
							// loop then skips ids already in idRegistry.
							lt.id = new Integer(maxId++);
							while (idRegistry.containsKey(lt.id))
							{
								lt.id = new Integer(1 + lt.id.shortValue());
							}
							// maxId is set back to the id just taken. The next unnumbered type
							// starts at that same id, finds it taken, and the loop moves it up by
							// one.
							maxId = lt.id.shortValue();
						}
						// An id equal to one put in earlier in name order, whether explicit or
						// assigned, is reported as a duplicate and left out of idRegistry.
						if (idRegistry.containsKey(lt.id))
						{
							status.addErrorMsg("<LinkType>", new StringBuffer()
									.append("Duplicate id encountered: [").append(lt.id).append("]").toString());
						}
						else
						{
							idRegistry.put(lt.id, lt);
						}
					}
				}
				catch (TransformerException e)
				{
					// XPath failures go into status without a location, and control still reaches
					// the final error check.
					status.addException(null, null, e);
				}
			}
		}
		catch (Exception e)
		{
			// Any other failure, such as a name rejected by the constructor, ends parsing here.
			// Entries registered so far stay in the maps.
			status.addException("LinkType.init()", null, e);
		}

		logger.log(2, status.toString());
		// Errors from any step surface as one ModelFileException that carries the whole status,
		// after the report has been logged.
		if (status.errorsOccurred())
		{
			throw new ModelFileException(configFileName, status);
		}

		logger.log(2, status.toString());
	}

	/*
	 * These are not meant to be called outside of this class's initialization (init) method.
	 */

	/**
	 * Constructs a new instance of LinkType. This constructor is private to ensure that the data objects are a finite
	 * and known set. This constructor works together with lookup() and init() to complete that goal.
	 * 
	 * @param id The id of the LinkType, or -1 to have one assigned by init().
	 * @param name The name of the LinkType, required and non-empty.
	 * @param linkGroup The LinkGroup this LinkType belongs to.
	 * @throws WsaaException If the name is null or empty.
	 */
	private LinkType(Integer id, String name, LinkGroup linkGroup) throws WsaaException
	{
		// Only this check throws. Other field problems are left to init to record in its status.
		if ((name == null) || name.equals(""))
		{
			WsaaMessage msg = MsgMgr.dmh5010e("");
			LoggerMgr.getMainLogger().log(2, msg);
			throw new WsaaException(msg);
		}
		this.id = id;
		this.name = name;
		this.linkGroup = linkGroup;
	}

	/**
	 * Returns a String representation of the object, namely "[id]name".
	 * 
	 * @return The id enclosed in brackets, followed by the name.
	 */
	public String toString()
	{
		return new StringBuffer().append("[").append(id).append("]").append(name).toString();
	}
}
