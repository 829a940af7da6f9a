package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.pp.AbstractPP;
import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.msg.WsaaException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * General class of the graph. Connect builds the edges and Hashtable graph
 * than holds the connected graph
 * 
 */
public class ALGraph {

	protected Hashtable graph;

	private Hashtable map;

	final public static String SIZE_QUERY = "SELECT COUNT(*) from ";

	public final static String JAVA="DMH_JAVA";

	public final static int DEFAULT_LANG_OBJECT_ID = 1;

	public final static int DEFAULT_ORPHAN_ID = 2;

	public final static int INTERFACE_PARENT_ID = 3;

	public final static int CLASS_WITH_NO_INTERFACE_ID = 4;

	RuntimeAsset CLASS_WITH_NO_INTERFACE_ID_ASSET;

	RuntimeAsset DEFAULT_ORPHAN_ID_ASSET;

	RuntimeAsset INTERFACE_PARENT_ID_ASSET;

	public final static String OBJECT = "Object";

	public final static String JAVA_LANG = "java.lang";

	int JAVA_LANG_OBJECT_ID = DEFAULT_LANG_OBJECT_ID;


	public static PersistencyHelper ph;
	
	public static Logger logger;

	/**
	 * ======================== constructor of the ALGraph class
	 * =============================
	 * 
	 * @param crawlRoot
	 *            -
	 */
	public ALGraph(Logger _logger, CrawlRootResourceDO crawlRoot) throws ViewException {
		this.logger=_logger;
		try {
			ph = PersistencyHelperManager.getPersistencyHelper();			
			graph = new Hashtable<Integer, RuntimeAsset>();
			map = new Hashtable<String, HashSet>();			
			init(crawlRoot);
		} catch (PersistencyHelperException e) {
			logger.logErr(2, e);
			throw new ViewException(e);
		} catch (ViewException e) {
			logger.logErr(2, e);
			throw new ViewException(e);
		} catch (ResourceDOException e) {
			logger.logErr(2, e);
			throw new ViewException(e);
		}
		catch (Exception e) {
			logger.logErr(2, e);
			throw new ViewException(e);
		}
	}

	/**
	 * ======================== initialization method of the class
	 * =============================
	 * 
	 * @param crawlRoot
	 *            -
	 */
	private void init(CrawlRootResourceDO crawlRoot) throws ViewException, PersistencyHelperException, ResourceDOException, WsaaException{
		String[] columns=RuntimeAsset.getColumns();
		Iterator valuesIt = null;
		if (crawlRoot != null) {
			// get iterator per crawlRoot
			valuesIt = AbstractPP.getAllAssetsForCrawlRoot(ph.getTableByName(JAVA), null, columns, crawlRoot);
		} else {
			//get full list
			valuesIt = PersistencyHelperManager.getPersistencyHelper().getAllTableValues(
					null, ph.getTableByName(JAVA), columns, false);
		}
		if (valuesIt != null && valuesIt.hasNext()) {
			populateHashtable(valuesIt);
			findObjectPlace();
			DEFAULT_ORPHAN_ID_ASSET = createArtificialObject("Orphan",
					DEFAULT_ORPHAN_ID);
			INTERFACE_PARENT_ID_ASSET = createArtificialObject("Interface",
					INTERFACE_PARENT_ID);
			CLASS_WITH_NO_INTERFACE_ID_ASSET = createArtificialObject(
					"CLASS_WITH_NO_INTERFACE", CLASS_WITH_NO_INTERFACE_ID);
		}
	}

	/**
	 * ======================== populate the hashtable
	 * =============================
	 * 
	 * @param it
	 *            -
	 */
	private void populateHashtable(Iterator it) throws ViewException, PersistencyHelperException, ResourceDOException {
		RuntimeAsset currAsset = null;
		int period = 0;
		while (it.hasNext()) {
			currAsset = new RuntimeAsset((Object[]) it.next());
			currAsset.setIsArtificial(false);
			int classIndex = currAsset.getId();
			String className = currAsset.getclassName();
			String packageName = currAsset.getpackage();
			if (currAsset.getsuperClass().equals("") && (currAsset.getclassType() == 0 || currAsset.getclassType() == 2) &&
					!( className.equals(OBJECT) && packageName.equals(JAVA_LANG)))
				currAsset.setsuperClass(OBJECT);//Object is the only class that dont have a father
			graph.put(new Integer(classIndex), currAsset);
			HashSet set;
			if ((period = className.lastIndexOf('.')) != -1) {
				className = className.substring(period + 1);
			}
			if ((set = (HashSet) map.get(className)) == null) {
				// class name was not entered yet to the map, create a new one
				set = new HashSet();
				set.add(currAsset);
				map.put(className, set);
			} else {// class name already exist in the map, update it
				set.add(currAsset);
			}
		}
	}

	/**
	 * ======================== - find the java.lang.object in the graph
	 * =============================
	 * 
	 */
	private void findObjectPlace() throws ViewException {
			HashSet set;
			if ((set = (HashSet) map.get(OBJECT)) != null) { // yes there is at
																// least one
																// object....
				RuntimeAsset asset;
				for (Iterator it = set.iterator(); it.hasNext();) {
					asset = (RuntimeAsset) it.next();
					if (asset.getpackage().equals(JAVA_LANG)) {
						// found it !!!  
						JAVA_LANG_OBJECT_ID = asset.getId();
						break;
					}
				}
			}
			if (JAVA_LANG_OBJECT_ID == DEFAULT_LANG_OBJECT_ID) { // its the
																	// artificial
																	// one...
				// we need to create this class
				createArtificialObject(OBJECT,
						DEFAULT_LANG_OBJECT_ID);
			}
	}

	/**
	 * ======================== create the artificial object
	 * =============================
	 * 
	 * @param name
	 *            -
	 * @param index
	 *            -
	 * @return -
	 */
	private RuntimeAsset createArtificialObject(String name, int index) {
		RuntimeAsset asset = new RuntimeAsset();
		asset.setIsArtificial(true);
		asset.setclassName(name);
		if (name.equals(OBJECT)){
			asset.setpackage(JAVA_LANG);
		}
		asset.setindex(index);
		asset.setsuperClass("");
		graph.put(new Integer(index), asset);
		HashSet set;
		if ((set = (HashSet) map.get(name)) == null) {// No class with
														// this name - creates a
														// new one
			set = new HashSet();
			set.add(asset);
			map.put(name, set);
		} else {// There is at least a single class with this name - update
				// it
			set.add(asset);
		}
		return asset;
	}

	/**
	 * ======================== return the graph
	 * =============================
	 * 
	 * @return -
	 */
	Hashtable getGraph() {
		return graph;
	}

	/**
	 * ======================== return spessific asset by it's id
	 * =============================
	 * 
	 * @param index
	 *            -
	 * @return -
	 */
	RuntimeAsset getAsset(int index) {
		return (RuntimeAsset) graph.get(new Integer(index));
	}

	/**
	 * ======================== return the map
	 * =============================
	 * 
	 * @return -
	 */
	Hashtable getMap() {
		return map;
	}

	/**
	 * ======================== delete the map
	 * =============================
	 * 
	 */
	void deleteMap() {
		map = null;
	}

	/**
	 * ======================== connect HIERARCHY
	 * =============================
	 * 
	 */
	public void connectHierarchy() throws ViewException {
		ConnectHierarchy hierarchy = new ConnectHierarchy(this);
		hierarchy.connect();
	}

	/**
	 * ======================== connect Interface
	 * =============================
	 * 
	 */
	public void connectInterface() throws ViewException {
		ConnectInterface implement = new ConnectInterface(this);
		implement.connect();
	}

	/**
	 * ======================== connect REFERENCE
	 * =============================
	 * 
	 */
	public void connectReference() throws ViewException {
		ConnectReference reference = new ConnectReference(this);
		reference.connect();
	}

}
