package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbColumn;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.vars.MapVar;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.util.ListUtils;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A named field of an asset type or raw detail view, registered under "hlq.name". The registry and
 * cached arrays are static and shared by all callers.
 */
public class Prop implements Comparable {

	/** Map of prop names to their instances */
	protected static final Map registry = new HashMap();
	private static String[] names;
	private static Prop[] instances;
	
	/**
	 * Values of propType. VALUE replaces the other two once a non-empty value is set.
	 */
	public static final int ASSET_TYPE = 1;
	public static final int RAW = 2;
	public static final int VALUE = 3;
	
	public String hlq;
	public String name;
	public String fullName;
	public String value;
	
	public String label;
	public String valueColumn;
	public String where;
	
	public boolean isSpacePadded;		
	public boolean isPipeDelimited;		
	public boolean isSpaceDelimited;
				
	/** Min and max (inclusive) occurrences of this property within an asset */
	public int minQty;
	public int maxQty;
	
	/** Id columns within the underlying tables */
	public String[] idColumns;
	public AssetType assetType;
	
	/** False when this prop's asset type isn't enabled */
	public boolean isEnabled;
	
	/** Tables joined for this prop, the where conditions, and the where conditions that aren't joins */
	public String[] tables;
	public String[] wheres;
	public String[] nonJoinWheres;
	
	public RawQuery[] rawQueries;
	public int rawQueryColumnIndex = 0;
	
	public String sortPropName;
	private Prop sortProp;
	
	/** Names of the props referenced as $P{...} within this prop's value */
	public Set dependentPropNames = new HashSet();
	
	public Set dependentProps = new HashSet();
	
	/** Non-list props which should be sorted in coordination with this list-prop */
	public LinkedList propsToSort = new LinkedList();
	
	/** Data-type of the associated table column or SQL type represented by a raw query */
	public int dataType;
	
	/** Either ASSET_TYPE, RAW, or VALUE */
	public int propType;
	
	/** size of db column */
	public int size;
	
	public PropMap displayMap;
	public PropMap resolveMap;
	public PropMap bitMap;
	
	public Hyperlink hyperlink;
	
	public boolean isList;
	public boolean isSearchable = false;
	public boolean makeDistinct = false;
	private boolean sortable = true;
	
	public String[] applyREs = null;
	
	/** (db props) The number of tables to which this prop is joined */
	public int numTables;
	
	
	public static Prop lookup(String hlq, String name) throws WsaaException
	{
		Prop x = lookup(hlq, name, null);
		if (x == null)
		{
			// On a miss, the error is logged and thrown instead of returning null.
			WsaaMessage msg = MsgMgr.dmh5012e(hlq + "." + name, "Prop");
			LoggerMgr.getMainLogger().log(1, msg);
			throw new WsaaException(msg);
		}
		return x;
	}
	
	public static Prop lookup(String hlq, String name, Prop defaultValue)
	{
		// 1st preference is the fully qualified property name  (e.g. getResourceData.VolumeSerial)
		// 2nd preference is the non-qualified name  (e.g. VolumeSerial)
		String fullName = hlq == null ? name : hlq + "." + name;
		Prop x = (Prop)registry.get(fullName);
		// Falls back to the bare name. With a null hlq, only the bare name is searched.
		if (x == null) x = (Prop)registry.get(name);
		return x == null ? defaultValue : x;
	}
	
	
	/** Looks up the comma-delimited prop names. */
	public static Prop[] lookup(String hlq, String propNames, boolean includeDependents) throws WsaaException
	{
		return lookup(hlq, StringUtils.split(propNames, ","), includeDependents);
	}

	
	public static Prop[] lookup(String hlq, String[] propNames, boolean includeDependents) throws WsaaException
	{
		Prop[] props = new Prop[propNames.length];
		for (int i = 0; i < propNames.length; i++)
			props[i] = Prop.lookup(hlq, propNames[i]);
		
		return includeDependents ? lookupDependents(hlq, props) : props;
	}
	
	
	public static Prop[] lookupDependents(String hlq, Prop[] props) throws WsaaException
	{
		List propList = new LinkedList();
		HashSet dependentProps = new HashSet();
		
		for (int i = 0; i < props.length; i++)
		{
			Prop p = props[i];
			propList.add(p);
			
			if (p.hyperlink != null && p.hyperlink.dependentProps != null)
				for (int j = 0; j < p.hyperlink.dependentProps.length; j++)
					dependentProps.add(p.hyperlink.dependentProps[j]);
			
			dependentProps.addAll(p.dependentProps);
		}
		// Props requested directly are not repeated as dependents. Requested props come first, and
		// dependents follow in no fixed order.
		dependentProps.removeAll(propList);
		
		// always exclude the asset id field for real asset types
		if (AssetType.lookup(hlq).isReal())
			dependentProps.remove(Prop.lookup(hlq, "Id"));
		
		propList.addAll(dependentProps);

		return (Prop[])propList.toArray(new Prop[propList.size()]);
	}
	
	
	public static String[] getAllNames()
	{
		// Built on first call and reused until reset or removeName clears it.
		if (names == null)
			names = (String[])registry.keySet().toArray(new String[registry.size()]);
		
		return names;
	}
	
	
	public static Prop[] getAll()
	{
		if (instances == null)
			instances = (Prop[])registry.values().toArray(new Prop[registry.size()]);
		
		return instances;
	}
	
	
	public static void reset()
	{
		registry.clear();
		names = null;
		instances = null;
	}

	
	
	/**
	 * Indexes prop name (actually 'id')
	 */
	public static void addName(String hlq, String name, Status status) 
	{
		String key = hlq + "." + name;
		// On a duplicate, the first registration is kept and an error is recorded.
		if (registry.containsKey(key)) status.addErrorMsg("<Prop>", "Duplicate name encountered: [" + key + "]");
		else registry.put(key, new Prop(hlq, name));
	}
	
	
	public static void removeName(String hlq, String name)
	{
		registry.remove(hlq + "." + name);
		
		// reset cached arrays
		names = null;
		instances = null;
	}
	
	
	/**
	 * Registered by addName with only its name; setAttrs fills in the rest.
	 */
	public Prop(String hlq, String name)
	{
		this.hlq = hlq;
		this.name = name;
		this.label = "";
		fullName = hlq + "." + name;
	}
	
	
	public Prop(String hlq, String name, String label, int dataType, PropMap displayMap, PropMap resolveMap, Hyperlink hyperlink)
	{
		this.hlq = hlq;
		this.name = name;
		fullName = hlq + "." + name;
		
		this.dataType = dataType;
		this.displayMap = displayMap;
		this.resolveMap = resolveMap;
		
		this.hyperlink = hyperlink;
	}
	
	//////////////////////////////////////////////////////////////////////
	// DBDATASOURCE build-related methods (begin)
	//////////////////////////////////////////////////////////////////////

	/**
	 * Adds metadata to existing properties, computed based on implicit mapping to DB tables and columns
	 */
	public static void addAttrs(AssetType assetType, Element n, Status status)
	{
		// An explicit asset type overrides the element's assetTypes list.
		String[] assetTypeNames = assetType == null ? ListUtils.getList(n.getAttribute("assetTypes")) : new String[] { assetType.name };
		
		String[] name = ListUtils.getList(n.getAttribute("names"), "<not-specified>");
		String[] values = ListUtils.getList(n.getAttribute("values"), "", name.length);		
		String[] labels = ListUtils.getList(n.getAttribute("labels"), "", name.length);
		String qty = StringUtils.getString(n.getAttribute("qty"), "1");
		String table = StringUtils.getString(n.getAttribute("table"), "<not-specified>");
		String where = StringUtils.getString(n.getAttribute("where"), "");
		// may hold multiple columns, in the order needed to build the id
		String idColumn = StringUtils.getString(n.getAttribute("idColumn"), "<not-specified>");
		String[] valueColumn = ListUtils.getList(n.getAttribute("valueColumns"), "null", name.length);		
		String[] sortOn = ListUtils.getList(n.getAttribute("sortOn"), "", name.length);
		String[] isSortable = ListUtils.getList(n.getAttribute("isSortable"), "true", name.length);
		
		String[] isSpacePadded = ListUtils.getList(n.getAttribute("isSpacePadded"), "false", name.length);
		String[] isPipeDelimited = ListUtils.getList(n.getAttribute("isPipeDelimited"), "false", name.length);		
		String[] isSpaceDelimited = ListUtils.getList(n.getAttribute("isSpaceDelimited"), "false", name.length);
		
		String[] displayMaps = ListUtils.getList(n.getAttribute("displayMaps"), "", name.length);
		String[] resolveMaps = ListUtils.getList(n.getAttribute("resolveMaps"), "", name.length);
		String[] bitMaps = ListUtils.getList(n.getAttribute("bitMaps"), "", name.length);
		
		String[] applyREs = ListUtils.getList(n.getAttribute("applyREs"), "", name.length);

		String makeDistinct = StringUtils.getString(n.getAttribute("makeDistinct"), "false");

		
		AssetType[] assetTypes = new AssetType[assetTypeNames.length];
		for (int i = 0; i < assetTypeNames.length; i++)
		{
			assetTypes[i] = AssetType.lookup(assetTypeNames[i], null);
			if (assetTypes[i] == null)
				status.addErrorMsg("<Prop name=\'" + name[0] + "'>", "Unknown AssetType encountered: [" + assetTypeNames[i] + "]");
		}

		int x = name.length;  // save some typing
		// Every per-name list needs exactly one token per name. Any mismatch rejects the whole
		// element, and no prop in it gets attributes.
		if (labels.length != x || valueColumn.length != x || sortOn.length != x || isSortable.length != x || 
    	    isSpacePadded.length != x || isPipeDelimited.length != x || isSpaceDelimited.length != x || 
    	    displayMaps.length != x || resolveMaps.length != x || bitMaps.length != x || applyREs.length != x  || values.length != x) 
		{
			status.addErrorMsg("<Prop>", "Field tokens don't match up for prop '" + name[0] + "' on asset type '" + assetTypes[0] + "':  " + 
				"name#=[" + name.length + "], " +
			    "values#=[" + values.length + "], " +			
				"labels#=[" + labels.length + "], " +
				"valueColumn#=[" + valueColumn.length + "], " +
				"sortOn#=[" + sortOn.length + "], " +
				"isSortable#=[" + isSortable.length + "], " +
			    "isSpacePadded#=[" + isSpacePadded.length + "], " +
				"isSpaceDelimited#=[" + isSpaceDelimited.length + "], " +
				"isPipeDelimited#=[" + isPipeDelimited.length + "].  " +
				"displayMaps#=[" + displayMaps.length + "].  " +
				"resolveMaps#=[" + resolveMaps.length + "].  " +
				"bitMaps#=[" + bitMaps.length + "].  " +
				"applyREs#=[" + applyREs.length + "].  " +
				"Please verify contents of wsaa-ui-config.xml");
		}
		else
		{
			// Each name is applied to every listed asset type, so the prop must already be
			// registered through addName. qty, table, where, idColumn and makeDistinct are shared
			// by all names.
			for (int i = 0; i < name.length; i++)
				for (int j = 0; j < assetTypes.length; j++)
				{
					AssetType at = assetTypes[j];
					if (at == null) continue;
					Prop p = Prop.lookup(at.name, name[i], null);
					if (p == null)
					{
						System.err.println("TEMP:  Prop not found: [" + at.name + "." + name[i] + "]");
						continue;
					}
					// The null dataType makes the type come from column metadata.
					p.setAttrs(Prop.ASSET_TYPE, null, qty, labels[i], idColumn, valueColumn[i], isSpacePadded[i].equals("true"), isPipeDelimited[i].equals("true"), isSpaceDelimited[i].equals("true"), 
							isSortable[i].equals("true"), table, where, sortOn[i], displayMaps[i], resolveMaps[i], bitMaps[i], applyREs[i], null, 0, values[i], 
							makeDistinct.equals("true"), status);
				}
		}
	}
	
	
	/**
	 * Adds metadata to raw properties, based on the raw SQL
	 */
	public static void addRawAttrs(String detailViewName, Element n, Status status)
	{
		String[] name = ListUtils.getList(n.getAttribute("names"), "<not-specified>");
		String[] values = ListUtils.getList(n.getAttribute("values"), "", name.length);
		String[] labels = ListUtils.getList(n.getAttribute("labels"), "", name.length);
		String[] dataTypes = ListUtils.getList(n.getAttribute("dataTypes"), "", name.length);
		String qty = StringUtils.getString(n.getAttribute("qty"), "1");
		
		String[] isSpacePadded = ListUtils.getList(n.getAttribute("isSpacePadded"), "false", name.length);
		String[] isPipeDelimited = ListUtils.getList(n.getAttribute("isPipeDelimited"), "false", name.length);		
		String[] isSpaceDelimited = ListUtils.getList(n.getAttribute("isSpaceDelimited"), "false", name.length);
		String[] isSortable = ListUtils.getList(n.getAttribute("isSortable"), "true", name.length);
		
		String[] displayMaps = ListUtils.getList(n.getAttribute("displayMaps"), "", name.length);
		String[] resolveMaps = ListUtils.getList(n.getAttribute("resolveMaps"), "", name.length);
		String[] bitMaps = ListUtils.getList(n.getAttribute("bitMaps"), "", name.length);
		String[] applyREs = ListUtils.getList(n.getAttribute("applyREs"), "", name.length);
		
		String loc = "<Prop name='" + detailViewName + "." + name[0] + "'>";  // just use first prop name, associated with raw query
		int x = name.length;  // save some typing
		if (labels.length != x || dataTypes.length != x || 
				isSpacePadded.length != x || isPipeDelimited.length != x || isSpaceDelimited.length != x || isSortable.length != x || 
				displayMaps.length != x || resolveMaps.length != x || bitMaps.length != x || applyREs.length != x || values.length != x) 
		{
			status.addErrorMsg(loc, "Field tokens don't match up for raw prop '" + detailViewName  + "." + name[0] + "':  " + 
				"name#=[" + name.length + "], " +
				"values#=[" + values.length + "], " +			
				"labels#=[" + labels.length + "], " +
				"isSpacePadded#=[" + isSpacePadded.length + "], " +
				"isSpaceDelimited#=[" + isSpaceDelimited.length + "], " +
				"isPipeDelimited#=[" + isPipeDelimited.length + "].  " +
				"isSortable#=[" + isSortable.length + "].  " +
				"displayMaps#=[" + displayMaps.length + "].  " +
				"resolveMaps#=[" + resolveMaps.length + "].  " +
				"bitMaps#=[" + bitMaps.length + "].  " +
				"applyREs#=[" + applyREs.length + "].  " +
				"Please verify contents of wsaa-ui-config.xml");
		}
		else
		{
			RawQuery[] rawQueries = null;
			
			try
			{
				// each Sql child's text is a raw query
				NodeList nl = XPathAPI.selectNodeList(n, "Sql/text()");
				// With no Sql children, rawQueries stays null.
				if (nl.getLength() > 0) rawQueries = new RawQuery[nl.getLength()];
				
				for (int i = 0; i < nl.getLength(); i++)
					rawQueries[i] = new RawQuery(nl.item(i).getNodeValue());
			}
			catch (TransformerException e) 
			{
				e.printStackTrace(System.err);
			}
						
			// optionally verify that the raw SQL is valid
			if (ConfigMgr.getBoolean("Internal.Debug.verifyRawQueries") && rawQueries != null)
			{
				Statement st = null;
				int i = 0;
				try
				{
					st = DbAdmin.getStatement();
					VarResolver vr = new VarResolver();
					Map blankVarMap = new HashMap();
					blankVarMap.put("tschema", ConfigMgr.get("Common.Database.schema"));
					vr.setVar("", new MapVar(blankVarMap));
					
					for (i = 0; i < rawQueries.length; i++)
						st.executeQuery(rawQueries[i].getQuery(vr));
				}
				catch (Exception e)
				{
					status.addException(loc, "Invalid raw sql specified:  " + rawQueries[i].sqlQuery, e);
				}
				finally { DbAdmin.close(st); }
			}
			
			for (int i = 0; i < name.length; i++)
			{
				Prop p = Prop.lookup(detailViewName, name[i], null);
				if (p == null)
				{
					status.addErrorMsg("<Prop name='" + detailViewName + "." + name[i] + "'>", "Prop not found: [" + detailViewName + "." + name[i] + "]");
					continue;
				}
				// Result columns are 1-based, as in JDBC, so the i-th name reads column i+1. All
				// names in the element share one rawQueries array.
				p.setAttrs(Prop.RAW, dataTypes[i], qty, labels[i], "", "", isSpacePadded[i].equals("true"), isPipeDelimited[i].equals("true"), isSpaceDelimited[i].equals("true"), 
						isSortable[i].equals("true"), "", "", "", displayMaps[i], resolveMaps[i], bitMaps[i], applyREs[i], rawQueries, i+1, values[i], false, status);
			}
		}
	}
	
	
	public static boolean propExists(String name, Prop[] props)
	{
		for (int i = 0; i < props.length; i++)
			if (props[i].name.equals(name)) return true;
		
		return false;
	}

	
	public void setAttrs(int propType, String dataType, String qty, String desc, String idColumns, String valueColumn, boolean isSpacePadded, boolean isPipeDelimited, boolean isSpaceDelimited, 
			boolean isSortable, String table, String where, String sortOnPropName, String displayMap, String resolveMap, String bitMap, String applyREs, 
			RawQuery[] rawQueries, int rawQueryColumnIndex, String value, boolean makeDistinct, Status status) 
	{
		try
		{
			this.propType = propType;
			if (propType == Prop.ASSET_TYPE) this.assetType = AssetType.lookup(hlq);
			
			label = desc;
			this.isSpacePadded = isSpacePadded;
			this.isPipeDelimited = isPipeDelimited;
			this.isSpaceDelimited = isSpaceDelimited;
			this.sortPropName = sortOnPropName;
			this.value = value;
			this.makeDistinct = makeDistinct;
			this.sortable = isSortable;
			
			
			// perform AT variable substitution
			if (assetType != null)
			{
				table = replaceATVars(assetType, table);
				where = replaceATVars(assetType, where);
				idColumns = replaceATVars(assetType, idColumns);
				valueColumn = replaceATVars(assetType, valueColumn);
			}
			
			
			// Only the field changes here. The rest of this method still branches on the propType
			// argument, so a VALUE prop passed as ASSET_TYPE still has its tables and where
			// parsed.
			if (value != null && !value.equals("")) this.propType = Prop.VALUE;
			
			
			// check and apply optional value maps for this field (e.g. to replace 0/1 with get/put)
			this.displayMap = PropMap.lookup(hlq, displayMap, null);
			if (!displayMap.equals("") && this.displayMap == null) 
					status.addErrorMsg("<Prop name='" + fullName + "'>",  "Unknown Map encountered: [" + displayMap + "]");

			// check and apply optional resolve maps for this field
			this.resolveMap = PropMap.lookup(hlq, resolveMap, null);
			if (!resolveMap.equals("") && this.resolveMap == null) 
					status.addErrorMsg("<Prop name='" + fullName + "'>",  "Unknown Map encountered: [" + resolveMap + "]");
			
			// check and apply optional bit map for this field
			this.bitMap = PropMap.lookup(hlq, bitMap, null);
			if (!bitMap.equals("") && this.bitMap == null) 
					status.addErrorMsg("<Prop name='" + fullName + "'>", "Unknown Map encountered: [" + bitMap + "]");
			
			// verify name <= 18 characters
			if (name.length() > 18) 
					status.addErrorMsg("<Prop name='" + fullName + "'>", "Invalid field encountered (must be 18 or less characters): name=[" + name+ "]");
			
			// convert the reg-ex's to arrays
			if (applyREs != null && !applyREs.equals(""))
			{
				this.applyREs = StringUtils.split(applyREs);
				for (int i = 0; i < this.applyREs.length; i++)
					if (!this.applyREs[i].matches("s/.*/.*/.*"))
						status.addErrorMsg("<Prop name='" + fullName + "'>", "Invalid regular expression specified: [" + this.applyREs[i] + "]");
			}
			
			// qty is either a single number or a min-max range
			if (qty != null && !qty.equals(""))
			{
				// Examples: "3" gives 3..3, "2-5" gives 2..5, and "1-n" gives 1..99999. An empty
				// lower bound gives 0. A non-numeric lower bound or single number throws
				// NumberFormatException, which the catch below records.
				if (qty.indexOf('-') == -1)
				{
					minQty = maxQty = Integer.parseInt(qty);
				}
				else
				{
					String[] s = StringUtils.split(qty, '-');
					minQty = (s[0].length() > 0) ? Integer.parseInt(s[0]) : 0;
					maxQty = (s.length > 1 && StringUtils.isNumeric(s[1])) ? Integer.parseInt(s[1]) : 99999;
				}
			}
			else 
			{
				maxQty = 1;
				minQty = 1;
			}
			
			// parse tables/where
			if (propType == Prop.ASSET_TYPE)
			{
				// the property is only enabled if its asset type is enabled
				isEnabled = assetType.isEnabled();
				
				tables = splitTables(table);
				numTables = tables.length;
	
				// Alias substitution, column checks and metadata lookup happen only for enabled
				// asset types. A disabled prop keeps its raw table text and a dataType of 0.
				if (isEnabled)
				{
					for (int i = 0; i < tables.length; i++)
					{
						if (tables[i].charAt(0) == '(')
						{
							// table expression: the alias follows the last " AS "
							tables[i] = tables[i].replaceAll(" as ", " AS ");
							if (tables[i].indexOf(" AS ") == -1) status.addErrorMsg("<Prop name='" + fullName + "'>", "Invalid field encountered (must include an alias in table...e.g. ' as X'): table=[" + tables[i] + "]");
								
							String alias = tables[i].substring(tables[i].lastIndexOf(" AS ") + 4);
							String placeHolder = "\0" + (char)(i + 1);  // replace each table alias with "\0" followed by the table's 1-based index
							tables[i] = tables[i].replaceAll(" AS " + alias, " AS " + placeHolder);
							where = StringUtils.replace(where, alias + ".", placeHolder + ".");
							idColumns = StringUtils.replace(idColumns, alias + ".", placeHolder + ".");
							valueColumn = StringUtils.replace(valueColumn, alias + ".", placeHolder + ".");
						}
						else
						{
							// An unqualified table name is prefixed with the configured schema.
							if (tables[i].indexOf('.') == -1) tables[i] = ConfigMgr.get("Common.Database.schema") + "." + tables[i];
							// A plain table must be written as "TABLE alias". The alias is
							// everything after the first space.
							if (tables[i].indexOf(' ') == -1) status.addErrorMsg("<Prop name='" + fullName + "'>", "Invalid field encountered (must include an alias in table): table=[" + tables[i] + "]");
							String tableName = Utils.trimTableName(tables[i]);
							if (DbAdmin.getMetaData().getTable(tableName) == null) status.addErrorMsg("<Prop name='" + fullName + "'>", "Invalid field encountered (must be a valid db table): table=[" + tableName + "]");
							
							String alias = tables[i].substring(tables[i].indexOf(' ')+1);
							String placeHolder = "\0" + (char)(i + 1);  // replace each table alias with "\0" followed by the table's 1-based index
							tables[i] = StringUtils.replace(tables[i], " " + alias, " " + placeHolder);  // note that the space in front of each alias prevents replacing portions of other aliases (e.g. 'a' within 'FieldTypeAlias')
							where = StringUtils.replace(where, alias + ".", placeHolder + ".");
							idColumns = StringUtils.replace(idColumns, alias + ".", placeHolder + ".");
							valueColumn = StringUtils.replace(valueColumn, alias + ".", placeHolder + ".");
						}
					}

					// verify that all columns can be found in the specified tables
					Utils.verifyColumnsExist("<Prop name='" + fullName + "'>@where", tables, where, status);
					Utils.verifyColumnsExist("<Prop name='" + fullName + "'>@idColumns", tables, idColumns, status);
					Utils.verifyColumnsExist("<Prop name='" + fullName + "'>@valueColumn", tables, valueColumn, status);

					DbColumn c = null;
					
					// get the column metadata (size and data-type) when the value column refers to a table alias placeholder
					if (valueColumn.charAt(0) == '\0')
					{
						String[] s = StringUtils.split(valueColumn, '.');
						String tableName = tables[s[0].charAt(1)-1];  // the character after "\0" is the 1-based index of the table
						
						if (tableName.charAt(0) != '(')
						{
							// Drops the alias, leaving the schema-qualified table name.
							tableName = tableName.substring(0, tableName.indexOf(' '));	
							c = DbAdmin.getMetaData().getColumn(tableName, s[1]);
						}
						else
						{
							// query the table expression to read the column's metadata
							String tableExpr = "select * from " + tableName.replaceAll(s[0], "TEMP") + " optimize for 1 row";

							Statement st = null;
							ResultSet rs = null;
							try
							{
								st = DbAdmin.getStatement();
								rs = st.executeQuery(tableExpr);
								ResultSetMetaData rsmd = rs.getMetaData();
								int columnNum = 0;
								// Matching ignores case. When names repeat, the last matching
								// column wins.
								for (int i = 1; i <= rsmd.getColumnCount(); i++)
									if (rsmd.getColumnName(i).equalsIgnoreCase(s[1])) columnNum = i;
								
								if (columnNum == 0) status.addErrorMsg("<Prop name='" + fullName + "'>", "Could not find column [" + s[1] + "] in table expression:  " + tableExpr);
								else c = new DbColumn(null, s[1], rsmd.getColumnType(columnNum), rsmd.getColumnDisplaySize(columnNum), null, null);
							}
							catch (Exception e)
							{
								status.addErrorMsg("<Prop name='" + fullName + "'>", "Could not execute table expression:  " + tableExpr);
							}
							finally { DbAdmin.close(st, rs); }
						}
					}
					// Also reached when the value column has no alias placeholder, e.g. a literal
					// or an expression.
					if (c == null) 
					{
						size = 256;  // just assume something longer than 256 (for grouping purposes) if the size can't be determined
						this.dataType = Types.VARCHAR;  // assume it can be represented as a string
					}
					else 
					{
						size = (int)c.getSize();
						this.dataType = c.getType();
					}
				}
				
				this.where = where;
				this.idColumns = ListUtils.getList(idColumns, "");
				this.valueColumn = valueColumn;
				
				where = where.replaceAll(" AND ", " and ");  // normalize the keyword before splitting
				wheres = StringUtils.split(where, " and ");
				
				// build the array of non-join where conditions
				List l = new LinkedList();
				for (int i = 0; i < wheres.length; i++)
					if (!wheres[i].matches(".*\\..*=.*\\..*")) l.add(wheres[i]);
				this.nonJoinWheres = (String[])l.toArray(new String[l.size()]);
			}
			else if (propType == Prop.RAW)
			{
				this.rawQueries = rawQueries;
				this.rawQueryColumnIndex = rawQueryColumnIndex;
				this.valueColumn = name;
			}
			
			// set the data type
			if (StringUtils.isNumeric(dataType))
				this.dataType = Integer.parseInt(dataType);
			else if (dataType != null && !dataType.equals(""))
				this.dataType = SqlUtil.getSqlType(dataType);
			
			// Only enabled props report a missing type. isEnabled is assigned only in the
			// ASSET_TYPE branch above.
			if (this.dataType == 0 && isEnabled)
					status.addErrorMsg("<Prop name='" + fullName + "'>",  "Could not determine data-type, or data-type not specified.");
			
			// it's a list if it can have multiple values, is delimited, or is an array type
			this.isList = maxQty > 1 || isPipeDelimited || isSpaceDelimited || this.dataType == Types.ARRAY;
			
			
			// collect the names of other props referenced as $P{...} in the value
			if (value != null && value.length() > 0)
			{
				// Captures the name up to the first '}' or ',', so "$P{Owner,x}" yields "Owner".
				Pattern p = Pattern.compile("\\$P\\{([^\\}\\,]+)");	
				
				String v = value;
				Matcher matcher;
				// A fresh matcher runs on the rest of the string after each hit, so every
				// reference is collected. The set merges repeats.
				while ((matcher = p.matcher(v)).find())
				{
					String pName = matcher.group(1);
					dependentPropNames.add(pName);
					v = v.substring(matcher.end());
				}
			}
			
		}
		catch (Exception e)
		{
			// Any failure stops setup midway. Fields already assigned keep their values, and the
			// error is recorded on status instead of propagating.
			status.addException(null, "Exception caught in Prop() constructor.", e);
		}
	}
	
	
	private static String replaceATVars(AssetType at, String s)
	{
		// Strings without any $AT{ marker are returned untouched.
		if (s.indexOf("$AT{") == -1) return s;  // optimize for what is fast to check
		
		if (s.indexOf("$AT{mainTable}") != -1) s = StringUtils.replace(s, "$AT{mainTable}", at.mainTable);
		if (s.indexOf("$AT{id}") != -1) s = StringUtils.replace(s, "$AT{id}", at.id.toString());
		if (s.indexOf("$AT{ids}") != -1) s = StringUtils.replace(s, "$AT{ids}", StringUtils.join(at.getIds(), ", "));
		if (s.indexOf("$AT{idColumn}") != -1) s = StringUtils.replace(s, "$AT{idColumn}", at.idColumns[0]);
		// $AT{idColumn} and $AT{idColumn1} both mean the first id column. The closing brace keeps
		// the shorter token from matching inside the numbered ones. A numbered token past the
		// asset type's id column count throws, and setAttrs records the exception.
		if (s.indexOf("$AT{idColumn1}") != -1) s = StringUtils.replace(s, "$AT{idColumn1}", at.idColumns[0]);
		if (s.indexOf("$AT{idColumn2}") != -1) s = StringUtils.replace(s, "$AT{idColumn2}", at.idColumns[1]);
		if (s.indexOf("$AT{idColumn3}") != -1) s = StringUtils.replace(s, "$AT{idColumn3}", at.idColumns[2]);
		if (s.indexOf("$AT{idColumn4}") != -1) s = StringUtils.replace(s, "$AT{idColumn4}", at.idColumns[3]);
		
		return s;
	}
	
	
	// DBDATASOURCE build-related methods (end)
	
	public String toString()
	{
		return name;
	}
	
	public boolean isSortable()
	{
		// Sortable only when configured as sortable and there is a single value that every asset has.
		return sortable && !isList && minQty >= 1;
	}
	
	public boolean isGroupable()
	{
		// On z/OS, a column of 256 or more is not groupable. This includes the 256 assumed when
		// the size is unknown.
		return isSortable() && (size < 256 || !isZos);
	}
	
	/**
	 * Evaluated when the class is first loaded, so DbAdmin info must be available by then.
	 */
	private static boolean isZos = DbAdmin.getInfo().os.equals("zOS");

	
	public static String getPropNamesAsString(Prop[] p)
	{
		StringBuffer sb = new StringBuffer();
		if (p == null) return "";
		
		// A null entry leaves an empty slot so positions line up; [A, null, B] gives "A,,B".
		for (int i = 0; i < p.length; i++) sb.append("," + (p[i] != null ? p[i].name : ""));
		return sb.length() > 0 ? sb.substring(1) : "";
	}
	
	
	public static String getPropDescsAsString(Prop[] p)
	{
		StringBuffer sb = new StringBuffer();
		if (p == null) return "";
		
		for (int i = 0; i < p.length; i++) sb.append("," + (p[i] != null ? p[i].label.replaceAll(",", "\\\\,") : ""));
		return sb.length() > 0 ? sb.substring(1) : "";
	}
		
	
	public static boolean propsAreSingleRow(Prop[] p)
	{
		// Null entries are ignored, and an empty array counts as single-row.
		for (int i = 0; i < p.length; i++)
			if (p[i] != null && (p[i].minQty != 1 || p[i].maxQty != 1)) return false;
		
		return true;
	}
	
	
	/** Sets the prop used to sort the value of this prop */
	public void setSortProp(Prop prop)
	{
		sortProp = prop;
		
		// the sort prop is now dependent on this property
		if (this != prop && prop != null) dependentProps.add(prop);
	}
	
	/** Gets the prop used to sort the value of this prop */
	public Prop getSortProp()
	{
		return sortProp;
	}
	
	public Set getDependentProps()
	{
		return dependentProps;	
	}
	
	/* @param tables  All tables applicable to the related prop  (possibly including a comma-delimited inner table expression) */
	public String[] splitTables(String tables)
	{
		// Commas inside parentheses are masked with U+2000 so the list splits only at top level,
		// then restored. For example, "T1 a, (select x, y from T2) AS b" yields two entries.
		if (tables.indexOf('(') == -1) return ListUtils.getList(tables, "");
		
		// mask commas inside parentheses so they don't split the list
		char[] cArray = tables.toCharArray();
		int numParens = 0;
		for (int i = 0; i < cArray.length; i++)
		{
			char c = cArray[i];
			if (c == '(') numParens++;
			else if (c == ')') numParens--;
			else if (numParens > 0 && c == ',') cArray[i] = (char)8192;
		}
		String[] s = ListUtils.getList(new String(cArray), "");
		for (int i = 0; i < s.length; i++) s[i] = s[i].replace((char)8192, ',');
		return s;
	}
	
	
	/**
	 * Orders by short name only, so same-named props under different hlq compare as equal.
	 */
	public int compareTo(Object p)
	{
		return name.compareTo(((Prop)p).name);
	}
}
