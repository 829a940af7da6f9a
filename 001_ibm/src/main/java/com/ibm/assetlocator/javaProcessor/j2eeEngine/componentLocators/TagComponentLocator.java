/*
 * Finds the tag components of a J2EE server that a found pattern belongs to as its source, while
 * asking for target components always fails. belongAsSource gets the server's tag map from Cache
 * and passes it to the inherited findSourceRecursive, starting from the pattern's method node,
 * which fills the returned collection. isSame overrides the base class check that compares a file
 * location with a tag component.
 */
package com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.EarBridge;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.javaProcessor.utils.FileLocation;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashSet;
import java.util.Map;

public class TagComponentLocator extends ComponentLocatorImpl {
	
	/**
	 * Constructor 
	 * @param services the engine services.
	 */
	public TagComponentLocator(Services services) {
		super(services);
	}
	
	/**
	 * @see ComponentLocatorImpl#belongAsSource(J2eeServerBridge, FoundPatternInfo)
	 */
	public ComponentCollection belongAsSource (J2eeServerBridge server, FoundPatternInfo pattern) 
			throws JavaProcessorException {
		AssertUtil.pre (server != null);
		AssertUtil.pre (pattern != null);
		ComponentCollection ret = new ComponentCollectionImpl();
		// The map of tags for this server comes from Cache.
		Map servlets = Cache.getTags(server);
		// The search starts with an empty set and 0.
		findSourceRecursive (pattern, getMethodNode (pattern), servlets, ret, new HashSet(), 0);	
		return ret;	
	}	
	
	/**
	 * @see ComponentLocatorImpl#belongAsTarget(J2eeServerBridge, Component, FoundPatternInfo)
	 */
	public ComponentCollection belongAsTarget (J2eeServerBridge server, Component source, FoundPatternInfo pattern) 
			throws JavaProcessorException {
		// This locator can't resolve targets, so callers get an exception on every call.
		throw new JavaProcessorException (MsgMgr.dmh7140e(TagComponentLocator.class.getName()));
	}		

	/**
	 * @see ComponentLocatorImpl#isSame(FileLocation, Component)
	 */
	protected boolean isSame (FileLocation servletLocation, Component servlet) {
		try {
			// The cast assumes the component is a TagBridge; any other type throws
			// ClassCastException, which is not caught here.
			return ((EarBridge.WarBridge.TagBridge)servlet).isSame(servletLocation);
		} catch (AssetNotFoundException e) {
			// A missing asset is logged and counts as no match, so the caller's search goes on
			// instead of failing.
			services.getLogger().logErr (1, e);
			return false; 
		}
	}	
}
