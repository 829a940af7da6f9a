package com.ibm.dmh.model2;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbColumn;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.ui.Utils;
import com.ibm.dmh.util.ListUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ExpressionSolver;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.GenericMapVar;
import com.ibm.wsaa.util.vars.VarResolver;
import com.ibm.wsaa.util.vars.VarTracker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents the DMH model asset type object describing various characteristics of the asset types representable
 * within the data model.  Though this may seem very close in function to the model object, it is used entirely for mapping
 * between the encapsulated characteristics of the types that model and the definition of these types within the model.
 */
public class AssetType extends ObjectType {
	static final String copyright =
		"Licensed Material - Property of IBM\n" +
			"5655-D92\n" +
			"(C) Copyright IBM Corp. 2004\n" +
			"The source code for this program is not published or otherwise\n" +
			"divested of its trade secrets, irrespective of what has been\n" +
			"deposited with the U.S. Copyright Office.";

	/**
	 * The internal representation of the registry as a static map, accessed on the object type's name.  This
	 * map cannot be visible directly in order to protect its contents.  It maps the name to the corresponding
	 * AssetType.
	 */
	private static final Map registry = new TreeMap();

	/**
	 * The internal representation of the registry as a static map, accessed on the object type's id.  This
	 * map cannot be visible directly in order to protect its contents.  It maps the id to the corresponding
	 * AssetType.
	 */
	private static final Map idRegistry = new TreeMap();

	/**
	 * The internal representation of the registry as a static map, accessed on the object type's main table.
	 * This map cannot be visible directly in order to protect its contents.  It maps the main table to the
	 * corresponding AssetType.
	 */
	private static final Map mainTableRegistry = new HashMap();

	/** The cached list of AssetType names */
	private static String[] names = null;

	/** The cached list of AssetType ids */
	private static Integer[] ids = null;

	/** The cached list of AssetType instances */
	private static AssetType[] instances = null;

	/** The configuration file to load to initialize the registry */
	private static String configFileName = "wsaa-asset-types.xml";

	/** The last id assigned during initialization to an asset type configured without one */
	private static int largestId = -1;

	/** The list of columns to use as "ID" for this object */
	public String[] idColumns;

	/** The list of column types for the "ID" columns for this object */
	public char[] idColumnTypes;

	/** The name column to use as "NAME" for this object */
	public String nameColumn;

	/** Indicates whether this AssetType is currently an enabled one. */
	protected boolean isEnabled;

	/** The physical table containing instances of this object type */
	public String physicalTable;

	/** Indicates if this type should be treated as a file. */
	protected boolean isFile;

	/**
	 * Indicates whether this is actually a "real" asset type, or whether the entry exists only to provide
	 * a way to represent something that it isn't technically for purposes of the AssetReference usage.
	 */
	protected boolean isReal;

	/** The "main" table type for this class */
	public String mainTable;

	/** The non-base Java class capable of representing this AssetType. */
	public String className;

	/** The list of column filter code to be added to the "where" clause in joins on this "ID" */
	public String idFilter;

	/** The list of SubAssetTypes for this AssetType */
	public List subAssetTypes = new LinkedList();

	/**
	 * AssetType ID for an unknown asset in the data model.
	 */
	public static final int ID_UNKNOWN_TYPE = 0; // Unknown asset type.

	/**
	 * AssetType for an unknown asset in the data model.
	 */
	public static AssetType UNKNOWN_TYPE;

	/**
	 * Largest AssetType ID for MVS assets in the data model.
	 */
	public static final int ID_MAX_MVS = 99;

	/**
	 * AssetType ID for an activity log entry in the data model.
	 */
	public static final int ID_ACTIVITY_LOG_ENTRY = 45; // Activity log entry.

	/**
	 * AssetType for an activity log entry in the data model.
	 */
	public static AssetType ACTIVITY_LOG_ENTRY;

	/**
	 * AssetType ID for an analysis queue row in the data model.
	 */
	public static final int ID_ANALYSIS_QUEUE_ROW = 36; // Analysis queue row.

	/**
	 * AssetType for an analysis queue row in the data model.
	 */
	public static AssetType ANALYSIS_QUEUE_ROW;

	/**
	 * AssetType ID for an application in the data model.
	 */
	public static final int ID_APPLICATION = 26; // Application.

	/**
	 * AssetType for an application in the data model.
	 */
	public static AssetType APPLICATION;

	/**
	 * AssetType ID for an application component in the data model.
	 */
	public static final int ID_APPLICATION_COMPONENT = 37; // Application component.

	/**
	 * AssetType for an application component in the data model.
	 */
	public static AssetType APPLICATION_COMPONENT;

	/**
	 * AssetType ID for a batch job in the data model.
	 */
	public static final int ID_BATCH_JOB = 7; // Batch job.

	/**
	 * AssetType for a batch job in the data model.
	 */
	public static AssetType BATCH_JOB;

	/**
	 * AssetType ID for a BMS map definition in the data model.
	 */
	public static final int ID_BMS_MAP_DEFINITION = 13; // BMS map definition.

	/**
	 * AssetType for a BMS map definition in the data model.
	 */
	public static AssetType BMS_MAP_DEFINITION;

	/**
	 * AssetType ID for a BMS map set definition in the data model.
	 */
	public static final int ID_BMS_MAP_SET_DEFINITION = 20; // BMS map set definition.

	/**
	 * AssetType for a BMS map set definition in the data model.
	 */
	public static AssetType BMS_MAP_SET_DEFINITION;

	/**
	 * AssetType ID for a change impact row in the data model.
	 */
	public static final int ID_CHANGE_IMPACT_ROW = 38; // Change impact row.

	/**
	 * AssetType for a change impact row in the data model.
	 */
	public static AssetType CHANGE_IMPACT_ROW;

	/**
	 * AssetType ID for a CICS group in the data model.
	 */
	public static final int ID_CICS_GROUP = 33; // CICS group.

	/**
	 * AssetType for a CICS group in the data model.
	 */
	public static AssetType CICS_GROUP;

	/**
	 * AssetType ID for a CICS online region in the data model.
	 */
	public static final int ID_CICS_ONLINE_REGION = 11; // CICS online region.

	/**
	 * AssetType for a CICS online region in the data model.
	 */
	public static AssetType CICS_ONLINE_REGION;

	/**
	 * AssetType ID for a CICS transaction in the data model.
	 */
	public static final int ID_CICS_TRANSACTION = 6; // CICS transaction.

	/**
	 * AssetType for a CICS transaction in the data model.
	 */
	public static AssetType CICS_TRANSACTION;

	/**
	 * AssetType ID for a CICS pipeline in the data model.
	 */
	public static final int ID_CICS_PIPELINE = 61; // CICS pipeline.

	/**
	 * AssetType for a CICS pipeline in the data model.
	 */
	public static AssetType CICS_PIPELINE;

	/**
	 * AssetType ID for a CICS URI map in the data model.
	 */
	public static final int ID_CICS_URI_MAP = 62; // CICS URI Map.

	/**
	 * AssetType for a CICS URI map in the data model.
	 */
	public static AssetType CICS_URI_MAP;

	/**
	 * AssetType ID for a CICS web service in the data model.
	 */
	public static final int ID_CICS_WEB_SERVICE = 60; // CICS web service.

	/**
	 * AssetType for a CICS web service in the data model.
	 */
	public static AssetType CICS_WEB_SERVICE;

	/**
	 * AssetType ID for a concatenation set in the data model.
	 */
	public static final int ID_CONCATENATION_SET = 31; // Concatenation set.

	/**
	 * AssetType for a concatenation set in the data model.
	 */
	public static AssetType CONCATENATION_SET;

	/**
	 * AssetType ID for a control transfer from one program to another in the data model.
	 */
	public static final int ID_CONTROL_TRANSFER = 10; // Control transfer from one program to another.

	/**
	 * AssetType for a control transfer from one program to another in the data model.
	 */
	public static AssetType CONTROL_TRANSFER;

	/**
	 * AssetType ID for a data element in the data model.
	 */
	public static final int ID_DATA_ELEMENT = 2; // Data element.

	/**
	 * AssetType for a data element in the data model.
	 */
	public static AssetType DATA_ELEMENT;

	/**
	 * AssetType ID for a data element name in the data model.
	 */
	public static final int ID_DATA_ELEMENT_NAME = 35; // Data element name.

	/**
	 * AssetType for a data element name in the data model.
	 */
	public static AssetType DATA_ELEMENT_NAME;

	/**
	 * AssetType ID for a data element reference in the data model.
	 */
	public static final int ID_DATA_ELEMENT_REFERENCE = 32; // Data element reference.

	/**
	 * AssetType for a data element reference in the data model.
	 */
	public static AssetType DATA_ELEMENT_REFERENCE;

	/**
	 * AssetType ID for a data set in the data model.
	 */
	public static final int ID_DATA_SET = 4; // Data set.

	/**
	 * AssetType for a data set in the data model.
	 */
	public static AssetType DATA_SET;

	/**
	 * AssetType ID for a data store in the data model.
	 */
	public static final int ID_DATA_STORE = 3; // Data store.

	/**
	 * AssetType for a data store in the data model.
	 */
	public static AssetType DATA_STORE;

	/**
	 * AssetType ID for a DB2 column in the data model.
	 */
	public static final int ID_DB2_COLUMN = 40; // DB2 column.

	/**
	 * AssetType for a DB2 column in the data model.
	 */
	public static AssetType DB2_COLUMN;

	/**
	 * AssetType ID for a DB2 stored procedure in the data model.
	 */
	public static final int ID_DB2_STORED_PROCEDURE = 41; // DB2 stored procedure.

	/**
	 * AssetType for a DB2 stored procedure in the data model.
	 */
	public static AssetType DB2_STORED_PROCEDURE;

	/**
	 * AssetType ID for a DB2 subsystem in the data model.
	 */
	public static final int ID_DB2_SUBSYSTEM = 42; // DB2 subsystem.

	/**
	 * AssetType for a DB2 subsystem in the data model.
	 */
	public static AssetType DB2_SUBSYSTEM;

	/**
	 * AssetType ID for a DB2 table in the data model.
	 */
	public static final int ID_DB2_TABLE = 39; // DB2 table.

	/**
	 * AssetType for a DB2 table in the data model.
	 */
	public static AssetType DB2_TABLE;

	/**
	 * AssetType ID for a DB2 view in the data model.
	 */
	public static final int ID_DB2_VIEW = 44; // DB2 view.

	/**
	 * AssetType for a DB2 view in the data model.
	 */
	public static AssetType DB2_VIEW;

	/**
	 * AssetType ID for a DD name in the data model.
	 */
	public static final int ID_DD_NAME = 27; // DD name.

	/**
	 * AssetType for a DD name in the data model.
	 */
	public static AssetType DD_NAME;

	/**
	 * AssetType ID for a BMS transaction entry point in the data model.
	 */
	public static final int ID_ENTRY_POINT = 16; // BMS transaction entry point.

	/**
	 * AssetType for a BMS transaction entry point in the data model.
	 */
	public static AssetType ENTRY_POINT;

	/**
	 * AssetType ID for a generic component in the data model.
	 */
	public static final int ID_GENERIC_COMPONENT = 99; // Generic component.

	/**
	 * AssetType for a generic component in the data model.
	 */
	public static AssetType GENERIC_COMPONENT;

	/**
	 * AssetType ID for an IMS database definition block in the data model.
	 */
	public static final int ID_IMS_DBD = 21; // IMS database definition block.

	/**
	 * AssetType for an IMS database definition block in the data model.
	 */
	public static AssetType IMS_DBD;

	/**
	 * AssetType ID for an IMS PCB in the data model.
	 */
	public static final int ID_IMS_PCB = 46; // IMS PCB.

	/**
	 * AssetType for an IMS PCB in the data model.
	 */
	public static AssetType IMS_PCB;

	/**
	 * AssetType ID for an IMS program specification block in the data model.
	 */
	public static final int ID_IMS_PSB = 22; // IMS program specification block.

	/**
	 * AssetType for an IMS program specification block in the data model.
	 */
	public static AssetType IMS_PSB;

	/**
	 * AssetType ID for an IMS segment in the data model.
	 */
	public static final int ID_IMS_SEGMENT = 47; // IMS segment.

	/**
	 * AssetType for an IMS segment in the data model.
	 */
	public static AssetType IMS_SEGMENT;

	/**
	 * AssetType ID for an IMS subsystem in the data model.
	 */
	public static final int ID_IMS_SUBSYSTEM = 30; // IMS subsystem.

	/**
	 * AssetType for an IMS subsystem in the data model.
	 */
	public static AssetType IMS_SUBSYSTEM;

	/**
	 * AssetType ID for an IMS transaction in the data model.
	 */
	public static final int ID_IMS_TRANSACTION = 29; // IMS transaction.

	/**
	 * AssetType for an IMS transaction in the data model.
	 */
	public static AssetType IMS_TRANSACTION;  

	/**
	 * AssetType ID for an I/O record description in the data model.
	 */
	public static final int ID_IO_RECORD_DESCRIPTION = 24; // I/O record description.

	/**
	 * AssetType for an I/O record description in the data model.
	 */
	public static AssetType IO_RECORD_DESCRIPTION;

	/**
	 * AssetType ID for a job step in the data model.
	 */
	public static final int ID_JOB_STEP = 8; // Job step.

	/**
	 * AssetType for a job step in the data model.
	 */
	public static AssetType JOB_STEP;

	/**
	 * AssetType ID for a label in the data model.
	 */
	public static final int ID_LABEL = 34; // Label.

	/**
	 * AssetType for a label in the data model.
	 */
	public static AssetType LABEL;

	/**
	 * AssetType ID for a program library in the data model.
	 */
	public static final int ID_LIBRARY = 23; // Program library.

	/**
	 * AssetType for a program library in the data model.
	 */
	public static AssetType LIBRARY;

	/**
	 * AssetType ID for a literal in the data model.
	 */
	public static final int ID_LITERAL = 12; // Literal.

	/**
	 * AssetType for a literal in the data model.
	 */
	public static AssetType LITERAL;

	/**
	 * AssetType ID for a member in the data model.
	 */
	public static final int ID_MEMBER = 9; // Member.

	/**
	 * AssetType for a member in the data model.
	 */
	public static AssetType MEMBER;

	/**
	 * AssetType ID for an online data store in the data model.
	 */
	public static final int ID_ONLINE_DATA_STORE = 19; // Online data store.

	/**
	 * AssetType for an online data store in the data model.
	 */
	public static AssetType ONLINE_DATA_STORE;

	/**
	 * AssetType ID for a program in the data model.
	 */
	public static final int ID_PROGRAM = 1; // Program.

	/**
	 * AssetType for a program in the data model.
	 */
	public static AssetType PROGRAM;

	/**
	 * AssetType ID for a project in the data model.
	 */
	public static final int ID_PROJECT = 28; // Project.

	/**
	 * AssetType for a project in the data model.
	 */
	public static AssetType PROJECT;

	/**
	 * AssetType ID for a run unit in the data model.
	 */
	public static final int ID_RUN_UNIT = 5; // Run unit.

	/**
	 * AssetType for a run unit in the data model.
	 */
	public static AssetType RUN_UNIT;

	/**
	 * AssetType ID for a site table in the data model.
	 */
	public static final int ID_SITE = 25; // Site table.

	/**
	 * AssetType for a site table in the data model.
	 */
	public static AssetType SITE;

	/**
	 * AssetType ID for a SQL column reference in the data model.
	 */
	public static final int ID_SQL_COLUMN_REFERENCE = 14; // SQL column reference.

	/**
	 * AssetType for a SQL column reference in the data model.
	 */
	public static AssetType SQL_COLUMN_REFERENCE;

	/**
	 * AssetType ID for a SQL cursor reference in the data model.
	 */
	public static final int ID_SQL_CURSOR_REFERENCE = 18; // SQL cursor reference.

	/**
	 * AssetType for a SQL cursor reference in the data model.
	 */
	public static AssetType SQL_CURSOR_REFERENCE;

	/**
	 * AssetType ID for a SQL stored procedure reference in the data model.
	 */
	public static final int ID_SQL_STORED_PROCEDURE_REFERENCE = 43; // SQL stored procedure reference.

	/**
	 * AssetType for a SQL stored procedure reference in the data model.
	 */
	public static AssetType SQL_STORED_PROCEDURE_REFERENCE;

	/**
	 * AssetType ID for a SQL table reference in the data model.
	 */
	public static final int ID_SQL_TABLE_REFERENCE = 15; // SQL table reference.

	/**
	 * AssetType for a SQL table reference in the data model.
	 */
	public static AssetType SQL_TABLE_REFERENCE;

	/**
	 * AssetType ID for a statement in the data model.
	 */
	public static final int ID_STATEMENT = 17; // Statement.

	/**
	 * AssetType for a statement in the data model.
	 */
	public static AssetType STATEMENT;

	/**
	 * Retrieves the AssetType for the specified string.  If the "name" string passed in is numeric, then a
	 * lookup on the id is done.  If the asset type does not exist in the registry, an error is logged and an
	 * exception is thrown.
	 * 
	 * @param name the string, or asset type name, representing the desired AssetType.
	 * @return the corresponding AssetType with the specified name.
	 * @throws DataObjectException if no such AssetType exists.
	 */
	public static AssetType lookup(String name) throws DataObjectException {
		// Unlike the two-argument form, a missing name is logged and thrown as DataObjectException
		// instead of returning a default.
		AssetType x = lookup(name, null);
		if (x == null) {
			WsaaMessage msg = MsgMgr.dmh5012e(name, "AssetType");
			LoggerMgr.getMainLogger().log(2, msg);
			throw new DataObjectException(msg);
		}
		return x;
	}

	/**
	 * Retrieves the AssetType for the specified string.  If the "name" string passed in is numeric, then a
	 * lookup on the id is done; otherwise the name, and then the main table, is looked up.  If the asset type
	 * does not exist in the registry, or the "name" is null, then the default is returned.
	 * 
	 * @param name the string, or asset type name, representing the desired AssetType.
	 * @param defaultValue the value returned when no AssetType is found.
	 * @return the corresponding AssetType with the specified name if present or the default otherwise.
	 */
	public static AssetType lookup(String name, AssetType defaultValue) {
		// Returns before the TreeMap get, which throws NullPointerException on a null key.
		if (name == null)
			return defaultValue;

		// A string of digits is always taken as an id, so a type whose name is all digits cannot
		// be found by name. A digit string beyond the int range makes the Integer constructor
		// throw NumberFormatException.
		if (StringUtils.isNumeric(name)) {
			return lookup(new Integer(name), defaultValue);
		}

		AssetType x = (AssetType) registry.get(name);
		if (x == null) {
			// Fallback to the main table: a bare table name is qualified with the current schema
			// and the key is upper-cased. Example: "prog" with schema "dmh" looks up "DMH.PROG";
			// "x.prog" looks up "X.PROG".
			x = (AssetType) mainTableRegistry.get(((name.indexOf('.') == -1) ? DbAdmin.getSchemaName() + "." + name : name).toUpperCase());
		}

		return (x == null) ? defaultValue : x;
	}

	/**
	 * Retrieves the AssetType for the specified id.  If the asset type does not exist in the registry, an
	 * error is logged and an exception is thrown.
	 * 
	 * @param id the id representing the desired AssetType.
	 * @return the corresponding AssetType with the specified id.
	 * @throws DataObjectException if no such AssetType exists.
	 */
	public static AssetType lookup(Integer id) throws DataObjectException {
		AssetType x = lookup(id, null);
		if (x == null) {
			WsaaMessage msg = MsgMgr.dmh5012e(id.toString(), "AssetType");
			LoggerMgr.getMainLogger().log(2, msg);
			throw new DataObjectException(msg);
		}
		return x;
	}

	/**
	 * Retrieves the AssetType for the specified id.  If the asset type does not exist in the registry, an
	 * error is logged and an exception is thrown.
	 * 
	 * @param id the id representing the desired AssetType.
	 * @return the corresponding AssetType with the specified id.
	 * @throws DataObjectException if no such AssetType exists.
	 */
	public static AssetType lookup(int id) throws DataObjectException {
		return lookup(new Integer(id));
	}

	/**
	 * Retrieves the AssetType for the specified id.  If the asset type does not exist in the registry, then
	 * the default is returned.
	 * 
	 * @param id the id representing the desired AssetType.
	 * @param defaultValue the value returned when no AssetType is found.
	 * @return the AssetType with the specified id if present or the default otherwise.
	 */
	public static AssetType lookup(Integer id, AssetType defaultValue) {
		// A null id throws NullPointerException here, since idRegistry is a TreeMap with natural
		// ordering.
		AssetType x = (AssetType) idRegistry.get(id);
		return (x == null) ? defaultValue : x;
	}

	/**
	 * Retrieves the AssetType for the specified id.  If the asset type does not exist in the registry, then
	 * the default is returned.
	 * 
	 * @param id the id representing the desired AssetType.
	 * @param defaultValue the value returned when no AssetType is found.
	 * @return the AssetType with the specified id if present or the default otherwise.
	 */
	public static AssetType lookup(int id, AssetType defaultValue) {
		return lookup(new Integer(id), defaultValue);
	}

	/**
	 * Retrieves the names of all AssetType(s) in the registry.
	 * 
	 * @return the names of all AssetType(s) in the registry.
	 */
	public static String[] getAllNames() {
		// Built once and shared: later changes to the registries are not seen until reset() sets
		// the caches back to null, and a caller writing into the returned array changes it for
		// every caller.
		if (names == null) {
			// Sorted by name, since registry is a TreeMap; includes sub types and pseudo types.
			names = (String[]) registry.keySet().toArray(new String[registry.size()]);
		}
		return names;
	}

	/**
	 * Retrieves the ids of all AssetType(s) in the registry.
	 * 
	 * @return the ids of all AssetType(s) in the registry.
	 */
	public static Integer[] getAllIds() {
		if (ids == null) {
			// Sorted ascending; pseudo types have no id entry and never appear here.
			ids = (Integer[]) idRegistry.keySet().toArray(new Integer[idRegistry.size()]);
		}
		return ids;
	}

	/**
	 * Retrieves all AssetType(s) in the registry.
	 * 
	 * @return all AssetType(s) in the registry.
	 */
	public static AssetType[] getAll() {
		if (instances == null) {
			// In name order; includes sub types and pseudo types.
			instances = (AssetType[]) registry.values().toArray(new AssetType[registry.size()]);
		}
		return instances;
	}

	/**
	 * Clears the instance collections for the developer to requery.  The instance registries are
	 * completely cleared by this method.
	 */
	public static void reset() {
		registry.clear();
		idRegistry.clear();
		mainTableRegistry.clear();

		names = null;
		ids = null;
		instances = null;
	}

	/**
	 * Adds a pseudo object to the registry for enablement purposes.  It cannot be persisted, nor does it have
	 * a corresponding table entry.
	 * 
	 * @param name the name of the new object.
	 * @param label the label of the new object.
	 */
	public static void addPseudoAssetType(String name, String label) {
		AssetType at = new AssetType(name, label, false);
		// Registered by name only, with no id or main table, so getAllIds and id lookups never
		// return it; it replaces any type of the same name.
		registry.put(name, at);
	}

	/**
	 * Initializes the registry with a configuration file and synchronizes the DMH_CMPNT_TYPE table with it.
	 * 
	 * @throws WsaaException Thrown on any initialization error.
	 */
	public static void init() throws WsaaException {
		Statement st = null;
		ResultSet rs = null;
		// Upper-case schema used to qualify DMH_CMPNT_TYPE in every statement below.
		String DMH = DbAdmin.getSchemaName().toUpperCase();

		List changedAssetTypes = new LinkedList();
		Set newAssetTypes = new HashSet();

		Logger logger = LoggerMgr.getMainLogger();

		// The cached arrays (names, ids, instances) are cleared here along with the registries.
		registry.clear();
		idRegistry.clear();
		mainTableRegistry.clear();

		names = null;
		ids = null;
		instances = null;

		// Collects errors from every phase; init throws once at the end if any were recorded.
		Status status = new Status(configFileName + " load");

		try {
			VarResolver vr = new VarResolver();
			Map m = new HashMap();
			// Lets the configuration refer to the schema name through the variables ts and
			// tSchema.
			m.put("ts", DbAdmin.getSchemaName());
			m.put("tSchema", DbAdmin.getSchemaName());
			vr.addVar("", new GenericMapVar(m), new VarTracker(false, true));

			XmlLoader xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr);
			// Warnings from variable resolution are recorded as errors, which skips parsing below
			// and the database steps guarded by errorsOccurred.
			status.addErrorMsgs(configFileName, vr.getTrackerWarnings());
			Element rootElement = xmlLoader.getRootElement();

			if (!status.errorsOccurred()) {
				logger.log(3, "Iterating through AssetType objects...");

				NodeList nl = XPathAPI.selectNodeList(rootElement, "AssetTypes/AssetType");
				for (int j = 0; j < nl.getLength(); j++) {
					AssetType x = new AssetType((Element) nl.item(j), status);

					// A duplicate name keeps the first entry in the name registry, but the
					// duplicate still overwrites the main table and id entries below and is still
					// counted as new.
					if (registry.containsKey(x.name)) {
						status.addErrorMsg("<AssetType>", "Duplicate name encountered: [" + x.name + "]");
					} else {
						registry.put(x.name, x);
					}

					// lookup(String) reads this map with an upper-case, schema-qualified key, so
					// main table values only match in that form.
					if (x.mainTable != null) {
						mainTableRegistry.put(x.mainTable, x);
					}

					// -1 marks a type configured without an id; it gets one from its database row
					// or from Step 1.
					if (x.id.intValue() != -1) {
						idRegistry.put(x.id, x);
					}

					// Every parsed type starts out as new; those found in DMH_CMPNT_TYPE are
					// removed from this set while the table is read.
					newAssetTypes.add(x);
				}
			}

			// Below is some extra processing to ensure that the AssetType ids
			// in the dmh_cmpnt_type table exist and are valid, with the existing
			// files.	  
			if (!status.errorsOccurred()) {
				try {
					st = DbAdmin.getStatement();
					rs = st.executeQuery("select CMPNT_TYPE_ID,NAME,MAIN_TABLE,DESCRIPTION from " + DMH + ".DMH_CMPNT_TYPE");
					while (rs.next()) {
						Integer id = new Integer(rs.getInt(1));
						String name = StringUtils.getString(rs.getString(2), "", true);
						String mainTable = StringUtils.getString(rs.getString(3), "", true);
						AssetType at = null;

						// Rows are matched on id first and on name only when the id is not
						// registered; a row matching neither is reported to stderr and left in the
						// table.
						if (idRegistry.containsKey(id)) {
							at = (AssetType) idRegistry.get(id);
						} else if (registry.containsKey(name)) {
							at = (AssetType) registry.get(name);
						} else {
							System.err.println("Unknown AssetType encountered in DMH_CMPNT_TYPE: id=[" + id + "] name=[" + name + "]");
							continue;
						}

						// A type that already has a row is never inserted in Step 3, whether or
						// not it needs updating.
						newAssetTypes.remove(at);
						// A configured id must equal the row id; a type configured without one
						// (-1) takes the row id, so stored ids stay the same across loads.
						if ((at.id.intValue() != -1) && !at.id.equals(id)) {
							status.addErrorMsg(null, "Name and IDs don't match for asset type in DMH_CMPNT_TYPE and wsaa-asset-types.xml: " + " id=[" + id + "] name=[" + name + "]");
						} else if (at.id.intValue() == -1) {
							at.id = id;
						}

						// Only a change of name or main table causes an update; a changed label
						// alone leaves DESCRIPTION as stored.
						if (at.name.equals(name) && at.mainTable.equals(mainTable)) {
							continue;
						}

						changedAssetTypes.add(at);
					}
				} catch (SQLException e) {
					status.addException(null, "SQLException occurred trying to query the DMH_CMPNT_TYPE table.", e);
				} finally {
					DbAdmin.close(st, rs);
				}
			}

			// At this point we should have an updated list of Assets, some new, some deleted, and some altered.
			// Step 1: assign Ids to the assets that don't have them.
			if (!status.errorsOccurred()) {
				idRegistry.clear(); // re-add all assets by id, now that all assets have ids.
				// Restarts at 1000 on every init, so a type with neither a configured id nor a
				// matching DMH_CMPNT_TYPE row gets the lowest free id from 1000 upward.
				largestId = 1000;
				// Iteration is TreeMap name order, so ids handed out from 1000 follow the
				// alphabetical order of the names. Sub types are in this map too, put there by
				// name in the constructor, so they return to idRegistry here.
				Iterator i = registry.values().iterator();
				while (i.hasNext()) {
					AssetType at = (AssetType) i.next();

					if (at.id.intValue() == -1) {
						// Find the next available integer id.  Start with 1000,
						// and check to see if it is taken.  If so add 1 to it until
						// an available one is found.  Assign the first one found and
						// move onto the next asset type.
						at.id = new Integer(largestId++);
						// The check sees only types already re-added in this pass, in name order;
						// a configured id later in that order that equals the one assigned here is
						// then reported as a duplicate below.
						while (idRegistry.containsKey(at.id)) {
							at.id = new Integer(at.id.intValue() + 1);
						}
						// Leaves largestId at the id just given, so the next type without an id
						// first tries that same value, finds it taken and moves one past it.
						// Example: with 1000 and 1001 free, two such types get 1000, then 1001.
						// shortValue keeps only the low 16 bits, which equals the id while ids
						// stay at or below 32767.
						largestId = at.id.shortValue();
					}

					if (idRegistry.containsKey(at.id)) {
						status.addErrorMsg("<AssetType>", "Duplicate id encountered: [" + at.id + "]");
					} else {
						idRegistry.put(at.id, at);
					}
				}
			}

			// Step 2: update the changed.
			try {
				// Step 2 runs whatever the status holds; it acts on the list collected so far, and
				// errors already recorded still make init throw afterwards. All updates are
				// committed together after the loop.
				st = DbAdmin.getStatement();

				Iterator i = changedAssetTypes.iterator();
				while (i.hasNext()) {
					AssetType at = (AssetType) i.next();

					logger.log(2, "Updating row in DMH_CMPNT_TYPE for asset type [" + at.name + "]");
					// sqlQuote doubles quotes in each value; varchar(..., 64) cuts the label to
					// the 64 characters DESCRIPTION receives.
					String query = "update " + DMH + ".DMH_CMPNT_TYPE set " + "NAME='" + sqlQuote(at.name) + "'," + "MAIN_TABLE='" + sqlQuote(at.mainTable) + "'," + "DESCRIPTION=varchar('" + sqlQuote(at.label) + "', 64) " + "where CMPNT_TYPE_ID=" + at.id;
					// executeUpdate returns the affected row count; anything other than one row
					// for the id is recorded as an error, but the loop continues and the commit
					// still runs.
					int j = st.executeUpdate(query);
					if (j != 1) {
						status.addErrorMsg(null, "Row update into DMH_CMPNT_TYPE for asset type [" + at.name + "] didn't work.");
					}
				}

				DbAdmin.doCommit();
			} catch (SQLException e) {
				status.addException(null, "SQLException occurred trying to update the DMH_CMPNT_TYPE table.", e);
			} finally {
				DbAdmin.close(st, null);
			}

			// Step 3: add the new:
			if (status.errorsOccurred()) {
				newAssetTypes.clear();
			}
			String query = null;
			// query is declared before the try so the statement that failed can be quoted in the
			// error message.
			try {
				st = DbAdmin.getStatement();

				Iterator i = newAssetTypes.iterator();
				while (i.hasNext()) {
					AssetType at = (AssetType) i.next();

					// Uses at.id, so it has to run after Step 1 has given every type an id other
					// than -1.
					query = "insert into " + DMH + ".DMH_CMPNT_TYPE (CMPNT_TYPE_ID,NAME,MAIN_TABLE,DESCRIPTION) values (" + at.id + ", '" + sqlQuote(at.name) + "', '" + sqlQuote(at.mainTable) + "', " + "varchar('" + sqlQuote(at.label) + "', 64))";
					int j = st.executeUpdate(query);
					if (j != 1) {
						status.addErrorMsg(null, "Row insert into DMH_CMPNT_TYPE for asset type [" + at.name + "] didn't work.");
					}
				}

				DbAdmin.doCommit();
			} catch (SQLException e) {
				status.addException(null, "SQLException occurred trying to add to the DMH_CMPNT_TYPE table on query [" + query + "].", e);
			} finally {
				DbAdmin.close(st, null);
			}

		} catch (Exception e) {
			// Any other exception, including failures loading the XML or evaluating the XPath, is
			// folded into the status so it is reported through the single throw below.
			status.addException(null, null, e);
		}

		logger.log(2, status.toString());
		if (status.errorsOccurred()) {
			// Thrown before the constants below are bound, so after a failed init they keep the
			// values from the last successful one, or null if there was none.
			throw new ModelFileException(configFileName, status);
		}

		logger.log(2, status.toString());

		// The following hooks up fixed characteristics of the various types for easier processing in the engines.
		UNKNOWN_TYPE = lookup(ID_UNKNOWN_TYPE);
		ACTIVITY_LOG_ENTRY = lookup(ID_ACTIVITY_LOG_ENTRY);
		ANALYSIS_QUEUE_ROW = lookup(ID_ANALYSIS_QUEUE_ROW);
		APPLICATION = lookup(ID_APPLICATION);
		APPLICATION_COMPONENT = lookup(ID_APPLICATION_COMPONENT);
		BATCH_JOB = lookup(ID_BATCH_JOB);
		BMS_MAP_DEFINITION = lookup(ID_BMS_MAP_DEFINITION);
		BMS_MAP_SET_DEFINITION = lookup(ID_BMS_MAP_SET_DEFINITION);
		CHANGE_IMPACT_ROW = lookup(ID_CHANGE_IMPACT_ROW);
		CICS_GROUP = lookup(ID_CICS_GROUP);
		CICS_ONLINE_REGION = lookup(ID_CICS_ONLINE_REGION);
		CICS_TRANSACTION = lookup(ID_CICS_TRANSACTION);
		CICS_PIPELINE = lookup(ID_CICS_PIPELINE);
		CICS_URI_MAP = lookup(ID_CICS_URI_MAP);
		CICS_WEB_SERVICE = lookup(ID_CICS_WEB_SERVICE);
		CONCATENATION_SET = lookup(ID_CONCATENATION_SET);
		CONTROL_TRANSFER = lookup(ID_CONTROL_TRANSFER);
		DATA_ELEMENT = lookup(ID_DATA_ELEMENT);
		DATA_ELEMENT_NAME = lookup(ID_DATA_ELEMENT_NAME);
		DATA_ELEMENT_REFERENCE = lookup(ID_DATA_ELEMENT_REFERENCE);
		DATA_SET = lookup(ID_DATA_SET);
		DATA_STORE = lookup(ID_DATA_STORE);
		DB2_COLUMN = lookup(ID_DB2_COLUMN);
		DB2_STORED_PROCEDURE = lookup(ID_DB2_STORED_PROCEDURE);
		DB2_SUBSYSTEM = lookup(ID_DB2_SUBSYSTEM);
		DB2_TABLE = lookup(ID_DB2_TABLE);
		DB2_VIEW = lookup(ID_DB2_VIEW);
		DD_NAME = lookup(ID_DD_NAME);
		ENTRY_POINT = lookup(ID_ENTRY_POINT);
		GENERIC_COMPONENT = lookup(ID_GENERIC_COMPONENT);
		IMS_DBD = lookup(ID_IMS_DBD);
		IMS_PCB = lookup(ID_IMS_PCB);
		IMS_PSB = lookup(ID_IMS_PSB);
		IMS_SEGMENT = lookup(ID_IMS_SEGMENT);
		IMS_SUBSYSTEM = lookup(ID_IMS_SUBSYSTEM);
		IMS_TRANSACTION = lookup(ID_IMS_TRANSACTION);
		IO_RECORD_DESCRIPTION = lookup(ID_IO_RECORD_DESCRIPTION);
		JOB_STEP = lookup(ID_JOB_STEP);
		LABEL = lookup(ID_LABEL);
		LIBRARY = lookup(ID_LIBRARY);
		LITERAL = lookup(ID_LITERAL);
		MEMBER = lookup(ID_MEMBER);
		ONLINE_DATA_STORE = lookup(ID_ONLINE_DATA_STORE);
		PROGRAM = lookup(ID_PROGRAM);
		PROJECT = lookup(ID_PROJECT);
		RUN_UNIT = lookup(ID_RUN_UNIT);
		SITE = lookup(ID_SITE);
		SQL_COLUMN_REFERENCE = lookup(ID_SQL_COLUMN_REFERENCE);
		SQL_CURSOR_REFERENCE = lookup(ID_SQL_CURSOR_REFERENCE);
		SQL_STORED_PROCEDURE_REFERENCE = lookup(ID_SQL_STORED_PROCEDURE_REFERENCE);
		SQL_TABLE_REFERENCE = lookup(ID_SQL_TABLE_REFERENCE);
		STATEMENT = lookup(ID_STATEMENT);
	}

	/**
	 * Creates an unnamed AssetType that is not real.
	 */
	protected AssetType() {
		this(null, null, false);
	}

	/**
	 * Creates an AssetType with only a name, a label and the "real" flag set; all other fields are left empty.
	 * 
	 * @param name the name of the AssetType.
	 * @param label the label of the AssetType.
	 * @param isReal flag indicating whether the AssetType is real.
	 */
	private AssetType(String name, String label, boolean isReal) {
		// isEnabled and isFile are left at false, and the id is not set here.
		this.name = name;
		this.label = label;
		this.isReal = isReal;

		// There is no information for these fields below.
		this.physicalTable = null;
		this.mainTable = null;
		this.idColumns = null;
		this.idColumnTypes = null;
		this.idFilter = null;
		this.nameColumn = null;
		this.className = null;
	}

	/**
	 * Creates an AssetType from its configuration element, registering its sub types and reporting any
	 * invalid fields to the given status.
	 * 
	 * @param e the AssetType configuration element.
	 * @param status the status collecting the errors found.
	 */
	private AssetType(Element e, Status status) {
		this.name = StringUtils.getString(e.getAttribute("name"), "");
		this.className = StringUtils.getString(e.getAttribute("className"), "");
		this.label = StringUtils.getString(e.getAttribute("label"), "");
		String mainTableString = StringUtils.getString(e.getAttribute("mainTable"), "");
		this.mainTable = Utils.resolveTable(mainTableString);
		this.idFilter = StringUtils.getString(e.getAttribute("idFilter"), null);
		this.idColumns = ListUtils.getList(e.getAttribute("idColumns"), null);
		this.nameColumn = StringUtils.getString(e.getAttribute("nameColumn"), "");
		// One type code per id column, at the same index; codes are filled only for enabled types
		// below, and stay '\0' for disabled types or columns that are not found.
		this.idColumnTypes = new char[idColumns.length];

		String idString = StringUtils.getString(e.getAttribute("id"), "-1");
		String isEnabledString = StringUtils.getString(e.getAttribute("enabled"), "true");

		// A non-numeric id becomes -1; it is reported as an error only for enabled types.
		this.id = (StringUtils.isNumeric(idString)) ? new Integer(idString) : new Integer("-1");

		// On a parse failure the flag keeps its default false and the error is recorded.
		try {
			isEnabled = ExpressionSolver.solveBoolean(isEnabledString);
		} catch (Exception x) {
			status.addErrorMsg("<AssetType name='" + name + "'>", "Invalid field encountered (must be boolean expression): enabled=[" + isEnabledString + "]");
		}

		this.physicalTable = StringUtils.getString(e.getAttribute("physicalTable"), "");

		String isFileString = StringUtils.getString(e.getAttribute("isFile"), "true");
		try {
			isFile = ExpressionSolver.solveBoolean(isFileString);
		} catch (Exception x) {
			status.addErrorMsg("<AssetType name='" + name + "'>", "Invalid field encountered (must be boolean expression): isFile=[" + isFileString + "]");
		}

		String isRealString = StringUtils.getString(e.getAttribute("isReal"), "true");
		try {
			// Configured types default to real, unlike pseudo types.
			isReal = ExpressionSolver.solveBoolean(isRealString);
		} catch (Exception x) {
			status.addErrorMsg("<AssetType name='" + name + "'>", "Invalid field encountered (must be boolean expression): isReal=[" + isRealString + "]");
		}

		// getElementsByTagName matches AssetSubType elements at any depth below this element, in
		// document order.
		NodeList nl = e.getElementsByTagName("AssetSubType");
		for (int i = 0; i < nl.getLength(); i++) {
			// Sub types go straight into the static maps before their parent is added, with no
			// duplicate check, so a later entry with the same name or id replaces an earlier one.
			AssetSubType ast = new AssetSubType(this, (Element) nl.item(i), status);
			idRegistry.put(ast.id, ast);
			registry.put(ast.name, ast);
			subAssetTypes.add(ast);
		}

		// Disabled types skip all checks below, so a bad id, empty name or unknown table is
		// accepted for them and idColumnTypes stays unfilled.
		if (!isEnabled)
			return; // Nothing else is required.

		if (!StringUtils.isNumeric(idString)) {
			status.addErrorMsg("<AssetType name='" + name + "'>", "Invalid field encountered (must be numerical): id=[" + idString + "]");
		}

		if (name.equals("")) {
			status.addErrorMsg("<AssetType>", "Invalid field encountered (must be non-empty): name=[" + name + "]");
		}

		// An empty resolved table for a non-empty attribute is taken to mean the table does not
		// exist.
		if (!mainTableString.equals("") && mainTable.equals("")) {
			status.addErrorMsg("<AssetType name='" + name + "'>", "Invalid field encountered (must be existing table): mainTable=[" + mainTableString + "]");
		}

		if (!"".equals(nameColumn) && !"".equals(mainTable)) {
			DbColumn c = DbAdmin.getMetaData().getColumn(mainTable, nameColumn);
			if (c == null) {
				status.addErrorMsg("<AssetType name='" + name + "'>", "Invalid field encountered (must be existing column): nameColumn=[" + nameColumn + "]");
			}
		}

		for (int i = 0; i < idColumns.length; i++) {
			DbColumn c = DbAdmin.getMetaData().getColumn(mainTable, idColumns[i]);
			if (c == null) {
				status.addErrorMsg("<AssetType name='" + name + "'>", "Invalid field encountered (must be existing column): idColumn=[" + idColumns[i] + "]");
				continue;
			}
			switch (c.getType()) {
				case java.sql.Types.CHAR :
					this.idColumnTypes[i] = 'C';
					break;
				case java.sql.Types.INTEGER :
					this.idColumnTypes[i] = 'I';
					break;
				case java.sql.Types.SMALLINT :
					this.idColumnTypes[i] = 'I';
					break;
				case java.sql.Types.VARCHAR :
					this.idColumnTypes[i] = 'C';
					break;
				case java.sql.Types.TIMESTAMP :
					this.idColumnTypes[i] = 'T';
					break;
				default :
					this.idColumnTypes[i] = 'T';
					break;
			}
		}
	}

	/**
	 * Retrieves the name of this object as a String.
	 * 
	 * @return the String name of this object.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Retrieves the last id assigned during initialization to an asset type configured without one.
	 * 
	 * @return the last assigned id, or -1 if none was assigned.
	 */
	public static int getLargestId() {
		// Still -1 only until init reaches Step 1; after that it is at least 1000 even when no
		// type needed an id.
		return largestId;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public boolean isReal() {
		return isReal;
	}

	public Integer[] getIds() {
		// The type's own id comes first, followed by its sub type ids in configuration order.
		if (subAssetTypes.isEmpty())
			return new Integer[] { id };
		List l = new LinkedList();
		l.add(id);
		for (Iterator i = subAssetTypes.iterator(); i.hasNext();) {
			AssetSubType ast = (AssetSubType) i.next();
			l.add(ast.id);
		}
		return (Integer[]) l.toArray(new Integer[l.size()]);
	}

	public boolean isFile() {
		return isFile;
	}

	/**
	 * 
	 * @param requestedAssetTypeName
	 * @return true if requestedAssetTypeName can be mapped to a valid zos asset type
	 */

	public static boolean isValidZOSAssetType(String requestedAssetTypeName) {
		if (requestedAssetTypeName == null)
			return false;
		requestedAssetTypeName = normalizeTypeToName(requestedAssetTypeName);

		// Validity here depends only on DmhComponentType knowing the name, not on this registry.
		DmhComponentType dmhType = DmhComponentType.getComponentTypeByName(requestedAssetTypeName);
		if (dmhType != null)
			return true;
		return false;

	}

	/**
	 * 
	 * @param requestedAssetTypeName
	 * @return true if requestedAssetTypeName can be mapped to a valid distributed asset type
	 */
	public static boolean isValidDistributeAssetType(String requestedAssetTypeName) {
		if (requestedAssetTypeName == null)
			return false;
		requestedAssetTypeName = normalizeTypeToName(requestedAssetTypeName);

		AssetType at = lookup(requestedAssetTypeName, null);
		// Distributed types are real types with ids 100 to 299.
		return (at != null && at.id.intValue() >= 100 && at.id.intValue() < 300 && at.isReal());
	}

	/**
	 * 
	 * @param requestedAssetTypeName
	 * @return true if requestedAssetTypeName can be mapped to a valid WAS asset type
	 */
	public static boolean isValidWASAssetType(String requestedAssetTypeName) {
		if (requestedAssetTypeName == null)
			return false;
		requestedAssetTypeName = normalizeTypeToName(requestedAssetTypeName);

		AssetType at = lookup(requestedAssetTypeName, null);
		// WAS types are real types with ids from 150 up, so ids 150 to 299 count as both WAS and
		// distributed.
		return (at != null && at.id.intValue() >= 150 && at.isReal());
	}

	//1 convert the requestedAssetTypeName to internal asset type name
	//2 return true if the asset type exists as a distributed or zOS asset type
	public static boolean isValidAssetType(String requestedAssetTypeName) {
		if (requestedAssetTypeName == null)
			return false;
		//1 convert the requestedAssetTypeName to internal asset type name
		requestedAssetTypeName = normalizeTypeToName(requestedAssetTypeName);
		//2 check to see if assetType exists as a distributed or zOS asset type
		if (!(isValidDistributeAssetType(requestedAssetTypeName)) && !(isValidZOSAssetType(requestedAssetTypeName)))
			return false;

		return true;
	}

	/**
	 * 
	 * @param requestedAssetTypeName
	 * @return internal asset name for requestedAssetTypeName; a numeric value is looked up as an id,
	 * and null is returned if that lookup fails
	 */
	private static String normalizeTypeToName(String requestedAssetTypeName) {
		String returnName = requestedAssetTypeName;
		if (StringUtils.isNumeric(requestedAssetTypeName)) {
			try {
				// The one-argument lookup logs an error before throwing, so an unknown numeric id
				// leaves a log entry and a stack trace and yields null, which the registry lookup
				// in the callers turns into false.
				returnName = lookup(requestedAssetTypeName).getName();
			} catch (Throwable e) {
				e.printStackTrace();
				returnName = null;
			}
		}
		return returnName;
	}

	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 */
	private static String sqlQuote(String s) {
		// Doubles each single quote, so it's becomes it''s. A null passes through, and string
		// concatenation then writes the text null between the quotes.
		return (s == null) ? null : s.replace("'", "''");
	}

}
