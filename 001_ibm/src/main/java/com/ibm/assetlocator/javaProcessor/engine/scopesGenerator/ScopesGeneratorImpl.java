/*
 * Base for scope generators. The constructor requires a non-null bridge and non-null services,
 * keeps both, and caches the services logger for subclasses. The system class-loader info is read
 * straight from the bridge on each call. ScopesIteratorImpl wraps a set of scopes into the
 * iterator handed back to the engine.
 */
package com.ibm.assetlocator.javaProcessor.engine.scopesGenerator;

import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.logger.Logger;

import java.util.Iterator;
import java.util.Set;

public abstract class ScopesGeneratorImpl implements ScopesGenerator {

	/**
	 * The server to detect the scopes for
	 */
	protected AnalyzableUnitBridge serverBridge;
	
	/**
	 * Services provided by the j2ee engine.
	 */
	protected Services services;
	
	protected Logger logger;
	
	
	/**
	 * @param server
	 * @param services
	 */
	public ScopesGeneratorImpl(AnalyzableUnitBridge server, Services services) {
		AssertUtil.pre(server != null,"server==null");
		AssertUtil.pre(services != null,"services==null");
		
		this.serverBridge = server;
		this.services = services;
		
		this.logger = this.services.getLogger();		
	}	
	
	protected Scope.ClassLoaderInfo generateSystemClassLoaderInfos(){		
		return serverBridge.getSystemClassLoader();	
	}
	
	
		
	///\\ The interator that is returned to the engine call
	public static class ScopesIteratorImpl implements ScopesIterator{
		
		private Iterator it;
		
		private final int count;
		
		public ScopesIteratorImpl(Set list) {
			this.it = list.iterator();
			
			// The size is taken once here, so getScopesCount stays the total as scopes are
			// consumed; with three scopes it keeps returning 3, which the engine uses as the
			// progress denominator.
			this.count = list.size();
		}
		
		public Scope nextScope() {
			// Throws ClassCastException if the set holds something other than a Scope.
			return (Scope)next();
		}

		public boolean hasNext() {
			return it.hasNext();
		}
		
		public Object next()
		{
			return it.next();
		}
		
		/**
		 * Removal is refused, so the scope set cannot be changed through this iterator.
		 */
		public void remove(){
			throw new JavaProcessorRuntimeException();
		}

		public int getScopesCount() {
			return count;
		}		
	}
	
}
