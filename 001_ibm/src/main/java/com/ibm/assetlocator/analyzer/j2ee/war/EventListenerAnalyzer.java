/*
 * Turns each listener entry of a servlet-listener resource descriptor into one analyzed resource
 * record that holds the listener's class name and a short name derived from it. analyzeResource
 * checks the descriptor type and passes the descriptor's children to analyzeListeners. For each
 * listener, analyzeListeners creates a record, adds it to the collection, fills it and then
 * registers it. Registration reads the NAME feature, so a record must be filled before it is
 * registered. A PersistencyHelperException from any listener ends the loop and is rethrown as
 * BadResourceException with the same message.
 */
package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.Util;
import com.ibm.etools.j2ee.common.Listener;

import java.util.Iterator;

public class EventListenerAnalyzer extends Analyzer 
{
	
	public EventListenerAnalyzer(AnalyzerDescriptor ad)
	{
		super(ad);
	}

	/**
	 * Returns false, so the analysis context is reported as unchanged by this analyzer.
	 */
	public boolean isAnalyzerChangingContext()
	{
		return false;
	}
	
	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
		throws BadResourceException
	{
		AssertUtil.pre(resourceDesc instanceof ServletListenerResourceDescriptor, "Not a Resource" + resourceDesc.getClass().getName());
		ServletListenerResourceDescriptor resource = (ServletListenerResourceDescriptor)resourceDesc;
		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
		// The URI and physical ID are computed once here and shared by every record made from this
		// descriptor.
		analyzeListeners(resource.getChildren(), analyzedResourceCollection, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
		return analyzedResourceCollection;
	}
	
	protected void analyzeListeners(Iterator listeners, AnalyzedResourceCollection analyzedResourceCollection, 
											String URI, Integer phyisicalID, AnalysisContext context)
		throws BadResourceException
	{
		try 
		{
			while(listeners.hasNext()) 
			{	
				Listener listener = (Listener)listeners.next();
				AnalyzedResourceDO listenerResource = new AnalyzedResourceDO(this,URI, phyisicalID, context);
				analyzedResourceCollection.addAnalyzedResource(listenerResource);
				analyzeListener(listener, listenerResource);
				registerInScopeSpace(listenerResource, context);
			}
		}
		catch( PersistencyHelperException e ) {
			e.printStackTrace();
			throw new BadResourceException(e.getMessage());
			}
	}

	protected void analyzeListener(Listener listener, AnalyzedResourceDO listenerResource)
		throws PersistencyHelperException
	{
		String className = listener.getListenerClassName();
		// NAME gets the result of Util.getClassFromPackageClass, and CLASS_NAME gets the full
		// listener class name as read.
		String name = Util.getClassFromPackageClass(className);
		listenerResource.setSemanticFeature("NAME", name);
		listenerResource.setSemanticFeature("CLASS_NAME", className);
	}
	
	private void registerInScopeSpace(AnalyzedResourceDO resource, AnalysisContext context)
	{
		// The scope space comes from the CURRENT_SCOPE_SPACE context entry. Registration is queued
		// on the record as a post-storing functor, with the trimmed NAME and an empty extra-info
		// string.
		ConcreteScopeSpace scope_space = (ConcreteScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");
		String name = (String)resource.getSemanticFeature("NAME");
		ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(resource, name.trim(), "", scope_space);
		resource.addPostStoringFunctor(functor);
	}
}
