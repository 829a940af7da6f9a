package com.ibm.dmh.metrics.config;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.ModelFileException;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.Status;
import com.ibm.dmh.util.XmlConfigLoader;
import com.ibm.wsaa.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Handles the metrics definition XML file.
 */
public class MetricsConfig {

	static final String copyright = "Licensed Material - Property of Example Corp.\n5655-D92\n(C) Copyright Example Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

	/**
	 * Map used to hold Metric names as keys and Metric IDs as values.
	 */
	private static final Map nameMetricToIdAttributesMap = new HashMap();
	/**
	 * Sorted map used to hold metric IDs as keys and metric MetricsAttributes as
	 * values
	 */
	private static final SortedMap idMetricsAttributesMap = new TreeMap();

	/** error/warning status object */
	private static Status status = null;

	/** Name of the xml metrics definition file; without the .xml xtension */
	private static String configFileName = "wsaa-metrics";

	/** Used to know whether this class has been initialized */
	private static boolean initialized = false;

	// /////////////////////////////////////////////////////////////////////////
	//
	// STATIC METHODS
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 *
	 * Look up a metric, given its name OR its metric id.
	 *
	 * This method can be called with a metric name or with a String version of a
	 * metric id.
	 *
	 * @return the MetricsAttribute associated with the Metric name/id String.
	 */
	public static MetricsAttribute lookup(String name) {
		// A purely numeric string is treated as an id. A metric whose name is all digits therefore
		// cannot be found by name.
		initialize();
		if (name == null) {
			return null;
		}
		Integer id;
		if (StringUtils.isNumeric(name)) {
			id = new Integer(name);
		} else {
			id = (Integer) nameMetricToIdAttributesMap.get(name);
		}
		// An unknown name gives a null id, so the result is null.
		return lookup(id);
	}


	/**
	 * Look up a metric, given its metric id.
	 *
	 * @return the MetricsAttribute for the metric id passed in.
	 */
	public static MetricsAttribute lookup(Integer id) {
		initialize();
		if (id == null)
			return null;
		MetricsAttribute x = (MetricsAttribute) idMetricsAttributesMap.get(id);
		// An unknown id gets a new placeholder each call. The placeholder is never stored, so it
		// won't appear in getAllMetricsAttributes.
		if (x == null)
			x = new MetricsAttribute(id.intValue());
		return x;
	}


	/**
	 * Look up a metric, given its metric id.
	 *
	 * @param id the metric id.
	 *
	 * @return the MetricAttribute for the metric id.
	 */
	public static MetricsAttribute lookup(int id) {
		initialize();
		return lookup(new Integer(id));
	}


	/*
	 * Return ALL of the metrics found in the xml file.
	 *
	 * @return a MetricsAttribute[] of ALL metrics attributes
	 */
	public static MetricsAttribute[] getAllMetricsAttributes() {
		initialize();
		// The result is ordered by ascending id because the map is a TreeMap.
		return
			(MetricsAttribute[])
			idMetricsAttributesMap.values().toArray(
				new MetricsAttribute[idMetricsAttributesMap.size()]);
	}



	/**
	 * Returns a Integer[] of ALL metrics attributes found in the xml file.
	 *
	 * @return an Integer[] of ALL metrics attribute ids
	 */
	public static Integer[] getAllIds() {
		initialize();
		return (Integer[]) idMetricsAttributesMap.keySet().toArray(
				new Integer[idMetricsAttributesMap.size()]);
	}

	/**
	 * Initialize the object. Reads the configuration file and sets up the various
	 * collections used to store parsed xml values. Status and errors are handled
	 * here.
	 */
	public static void initialize() {
		if (initialized)
			return;
		// The flag is set before loading, so a failed or partial load is never retried, and nested
		// calls from below return at once.
		initialized = true;
		Logger logger = LoggerMgr.getMainLogger();
		idMetricsAttributesMap.clear();
		status = new Status(configFileName + " load");
		try {
			Element rootElement = XmlConfigLoader.getRootElement(configFileName,
					null, true);
			logger.log(3, "Iterating through MetricsAttribute objects...");
			//
			// Process all the MetricsAttribute tags inside of MetricsAttributes
			//
			NodeList nl = XPathAPI.selectNodeList(rootElement,
					"MetricsAttributes/MetricsAttribute");
			for (int j = 0; j < nl.getLength(); j++) {
				MetricsAttribute x = new MetricsAttribute((Element) nl.item(j), status);
				// On a duplicate name the first id stays mapped, but the later attribute is still
				// added by id below.
				if (nameMetricToIdAttributesMap.containsKey(x.getName())) {
					status.addErrorMsg("<MetricsAttribute>","Duplicate name encountered: ["
							+ x.getName() + "]");
				} else {
					// An entry with id -1 is still mapped by name but is kept out of the id map.
					// Lookups by that name then build a placeholder.
					nameMetricToIdAttributesMap.put(x.getName(), x.getId()); // map name to id
				}
				if (x.getId().intValue() !=-1) {
					// If two entries share an id, the later one replaces the earlier.
					idMetricsAttributesMap.put(x.getId(), x);	// map id to attr
				}
			}
		} catch (Exception e) {
			status.addException(null, null, e);
		}
		logger.log(2, status.toString());
		// Load errors are printed and logged at level 0 but never thrown. Callers must check
		// getStatus.
		if (status.errorsOccurred()) {
			WsaaException e = new ModelFileException(configFileName, status);
			// print out stack trace as well....
			e.printStackTrace();
			logger.log(0, status.toString());
			logger.logErr(0, e);
		} else {
			logger.log(2, status.toString());
		}
	}

	// returns the status object, where any warnings and/or errors may be found.
	public static Status getStatus() {
		initialize();
		return status;
	}

	// This method returns an array of MetricsAttribute objects that all happen to contain
	// an attribute of the name and value specified.
	// Note that the id = -1 (uknown) attribute is excluded.
	public static MetricsAttribute[] getMetricsAttributesWithAttribute(String attributeName, String attributeValue)
	{
		initialize();
		return getMetricsAttributesWithAttribute(attributeName, attributeValue, true);
	}
	public static MetricsAttribute[] getMetricsAttributesWithoutAttribute(String attributeName, String attributeValue)
	{
		initialize();
		return getMetricsAttributesWithAttribute(attributeName, attributeValue, false);
	}
	private static MetricsAttribute[] getMetricsAttributesWithAttribute(String attributeName, String attributeValue, boolean equals)
	{
		initialize();
		// This works on a copy, removing entries that fail the test.
		SortedMap nameMetricAttributesMapWithAttributeMap = new TreeMap(idMetricsAttributesMap);
		Iterator iter = idMetricsAttributesMap.values().iterator();
		while(iter.hasNext())
		{
			MetricsAttribute ma = (MetricsAttribute)iter.next();
			// A missing attribute reads as "", so an attributeValue of "" matches metrics lacking
			// it. A null attributeValue matches nothing, so "with" returns none and "without"
			// returns all.
			if(equals ? ma.getAttribute(attributeName).equals(attributeValue) : !ma.getAttribute(attributeName).equals(attributeValue))
			{
				continue;
			}
			nameMetricAttributesMapWithAttributeMap.remove(ma.getId());
		}
		return (MetricsAttribute[])nameMetricAttributesMapWithAttributeMap.values().toArray(new MetricsAttribute[nameMetricAttributesMapWithAttributeMap.size()]);
	}

	// Returns an array of names of the metrics that do not contain the attribute name and val specifed
	public static String[] getMetricsAttributeNamesForMetricsWithoutAttribute(String name, String val)
	{
		initialize();
		// The names come back in ascending id order.
		MetricsAttribute [] mat = getMetricsAttributesWithoutAttribute(name, val);
		String [] s = new String[mat.length];
		for(int i = 0; i<s.length; i++)
		{
			s[i] = mat[i].getName();
		}
		return s;
	}

} // end MetricsConfig
