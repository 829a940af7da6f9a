package com.ibm.dmh.model2;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.ui.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a simple class that represents a Link Group object in the data model. You can get the name of the object's
 * type using the object's getClass().getName() method. It has four fields - name, table, role1, and role2, but there
 * really isn't much to it.
 * 
 * You can look up existing objects using the static lookup() methods.
 */
public class LinkGroup extends ObjectType
{
	/** Hash of existing instances. Keys are names, values are instances. */
	private static final Map registry = new HashMap();

	/** String array of names in the registry. Only initialized if it is needed. */
	private static String[] names;

	/** Array of instances in the registry. Only initialized if it is needed. */
	private static LinkGroup[] instances;

	/** The table this Link Group refers to. */
	public final String table;

	/** The first role of this Link Group. */
	public final String role1;

	/** The second role of this Link Group. */
	public final String role2;

	/**
	 * Looks up the LinkGroup and returns it. Uses the LinkGroup's name.
	 * 
	 * @param name The name of the LinkGroup to be looked up, required.
	 * @return The LinkGroup with the given name.
	 * @throws WsaaException If the LinkGroup cannot be found.
	 */
	public static LinkGroup lookup(String name) throws WsaaException
	{
		// Null from the two-argument lookup means not found, so a missing name is logged at level
		// 2 and turned into an exception instead of being returned.
		LinkGroup x = lookup(name, null);
		if (x == null)
		{
			WsaaMessage msg = MsgMgr.dmh5012e(name, "LinkGroup");
			LoggerMgr.getMainLogger().log(2, msg);
			throw new WsaaException(msg);
		}
		return x;
	}

	/**
	 * This method reads from the static HashMap registry: key=name, value=LinkGroup. It searches for the given name and
	 * returns the appropriate LinkGroup. If no such LinkGroup exists, it returns the defaultValue, which may be null.
	 * 
	 * @param name The name of the object to return (LinkGroups are indexed by name).
	 * @param defaultValue The default value of the LinkGroup if not LinkGroup exists.
	 * @return The given name's LinkGroup if it exists, or defaultValue if it doesn't.
	 */
	public static LinkGroup lookup(String name, LinkGroup defaultValue)
	{
		// A null name is looked up like any other key, since HashMap permits a null key.
		LinkGroup x = (LinkGroup) registry.get(name);
		return (x == null ? defaultValue : x);
	}

	/**
	 * Returns the names of the registered LinkGroups in a String array. This array is built the first time this method
	 * is called, and is kept until reset() is called.
	 * 
	 * @return A list of all LinkGroup names.
	 */
	public static String[] getAllNames()
	{
		if (names == null)
		{
			// HashMap keeps no order, so the names come out in no particular order. The same array
			// is handed to every caller until reset(), so changes made to it are seen by later
			// callers.
			names = (String[]) registry.keySet().toArray(new String[registry.size()]);
		}
		return names;
	}

	/**
	 * Returns the registered LinkGroups in an array. This array is built the first time this method is called, and is
	 * kept until reset() is called.
	 * 
	 * @return A list of all LinkGroups.
	 */
	public static LinkGroup[] getAll()
	{
		if (instances == null)
		{
			// Built once and shared by all callers until reset(), like the names array.
			instances = (LinkGroup[]) registry.values().toArray(new LinkGroup[registry.size()]);
		}
		return instances;
	}

	/**
	 * Clears the registry and the cached arrays.
	 */
	public static void reset()
	{
		registry.clear();
		// Dropping the cached arrays makes the next getAllNames or getAll call rebuild them from
		// the now-empty registry.
		names = null;
		instances = null;
	}

	/**
	 * Constructs a new, immutable instance of LinkGroup and registers it in the LinkGroup registry. Instances are
	 * created by LinkType.init, which cycles through the Link Groups in the model file; invalid fields are reported to
	 * the given Status rather than thrown.
	 * 
	 * @param name The display name of the Link Group, required and non-empty.
	 * @param table The table of the Link Group, required and must be an existing table.
	 * @param role1 The first role, required and non-empty.
	 * @param role2 The second role, required and non-empty.
	 * @param status The Status object of LinkType.init, used to write validation errors.
	 */
	LinkGroup(String name, String table, String role1, String role2, Status status)
	{
		this.name = name;
		this.table = Utils.resolveTable(table);
		this.role1 = role1;
		this.role2 = role2;
		// The instance is registered before validation, so a Link Group with invalid fields can
		// still be found by lookup. A second group with the same name replaces the first.
		registry.put(name, this);

		// Perform some validation.
		if ((name == null) || name.equals(""))
		{
			// Errors are collected in status rather than thrown, so one load can report every bad
			// Link Group.
			status.addErrorMsg ( "<LinkGroup>",
								 new StringBuffer().append("Invalid field encountered (must be non-empty): name=[").append(name).append("]").toString() );
		}
		// Utils.resolveTable returns "" for an empty argument and for a table that does not exist.
		if ((table == null) || this.table.equals(""))
		{
		       status.addErrorMsg (
		                 new StringBuffer().append("<LinkGroup name='").append(name).append("'>").toString(),
		                 new StringBuffer().append("Invalid field encountered (must be existing table): table=[").append(table).append("]").toString() );
		}
		if ( (role1 == null) || role1.equals("") )
		{
		       status.addErrorMsg (
		                 new StringBuffer().append("<Role1 name='").append(name).append("'>").toString(),
		                 new StringBuffer().append("Invalid field encountered (must be non-empty): name=[").append(role1).append("]").toString() );
		}
		if ( (role2 == null) || role2.equals("") )
		{
		       status.addErrorMsg (
		                 new StringBuffer().append("<Role2 name='").append(name).append("'>").toString(),
		                 new StringBuffer().append("Invalid field encountered (must be non-empty): name=[").append(role2).append("]").toString() );
		}

	}

	/**
	 * This static package-friendly method is intended to clear out or remove the registry entries.
	 */
	static void clearRegistry()
	{
		// The map and the cached names and instances arrays are cleared. LinkType.init calls this
		// before reloading.
		registry.clear();
		names = null;
		instances = null;
	}
}
