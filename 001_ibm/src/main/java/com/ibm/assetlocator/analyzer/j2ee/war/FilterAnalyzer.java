/*
 * Turns each filter of a filter resource descriptor into one analyzed resource record with its
 * name, display name, description, class name and init parameters. The descriptor's mapping table
 * is keyed by filter name. When it holds a list for a filter, a FilterFunctor is queued on the
 * record to write each mapping to FilterMappingManager. Each mapping is prefixed with the context
 * root and written under the context's URL space, keyed by the record's table ID and ID. Every
 * filter also gets a queued scope-space registration. Persistence failures during analysis are
 * logged and rethrown as BadResourceException.
 */
package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.AnalyzedResourceFunctor;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.scopespace.ConcreteScopeSpace;
import com.ibm.assetlocator.tablemanagers.FilterMappingManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.webapplication.Filter;
import com.ibm.etools.webapplication.InitParam;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterAnalyzer extends Analyzer{
	/**
	 * Placeholder written in place of an init-parameter value that is null or empty.
	 */
	protected static final String NONE = "null";

	public FilterAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

	public boolean isAnalyzerChangingContext() {
		return false;
	}

	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
		throws BadResourceException
	{
		AssertUtil.pre(resourceDesc instanceof FilterResourceDescriptor, "Not a Resource" + resourceDesc.getClass().getName());
		FilterResourceDescriptor resource = (FilterResourceDescriptor)resourceDesc;
		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
		analyzeFilters(
			resource.getChildren(),
			analyzedResourceCollection,
			getURI(resourceDesc),
			getPhysicalID(resourceDesc, context),
			context,
			resource.getMappings());
		return analyzedResourceCollection;
	}
	
	protected void analyzeFilters(
		Iterator filters,
		AnalyzedResourceCollection analyzedResourceCollection,
		String URI,
		Integer phyisicalID,
		AnalysisContext context,
		Map mappings)
		throws BadResourceException {
		try {
			while (filters.hasNext()) {
				Filter filter = (Filter) filters.next();
				AnalyzedResourceDO filterResource = new AnalyzedResourceDO(this, URI, phyisicalID, context);
				analyzedResourceCollection.addAnalyzedResource(filterResource);
				analyzeFilter(filter, filterResource, context, mappings);
			}
		} catch (PersistencyHelperException e) {
			logErr(e);
			throw new BadResourceException(e.getMessage());
		}
	}

	protected void analyzeFilter(
		Filter filter,
		AnalyzedResourceDO filterResource,
		AnalysisContext context,
		Map mappings)
		throws PersistencyHelperException {
		String name = filter.getName();
		String displayName = filter.getDisplayName();
		String description = filter.getDescription();
		String className = filter.getFilterClassName();

		// The looked-up entry must be a List of FilterMap, because the functor casts each element.
		// A filter whose name has no entry gets no functor, so no URL mappings are stored for it.
		List filterMappings = (List) mappings.get(name);
		if (null != filterMappings) {
			filterResource.addPostStoringFunctor(new FilterFunctor(filterResource, context, filter, filterMappings));
		}

		filterResource.setSemanticFeature("NAME", name);
		filterResource.setSemanticFeature("DISPLAY_NAME", displayName);
		filterResource.setSemanticFeature("DESCRIPTION", description);
		filterResource.setSemanticFeature("CLASS_NAME", className);

		Map values = new Hashtable();

		values = new Hashtable();
		// The parameter feature is set only when the filter has at least one init param. Each
		// getParameterInfo call builds fresh arrays, with row 0 for names and row 1 for values.
		if ( getParameterInfo(filter)[0].length > 0 ) {
			values.put("PARAM_NAME", getParameterInfo(filter)[0]);
			values.put("PARAM_VALUE", getParameterInfo(filter)[1]);
			filterResource.setExternalSemanticFeature("DMH_FLTR_PARAMS", values);
		}

		// Registration runs last, because it reads the NAME feature set above.
		registerInScopeSpace(filterResource, context);
	}

	/**
	 * Builds two arrays sized to the init-param list, filled in list order so that index i names
	 * and values the same param. For example, params a="x" and b="" give names [a, b] and values
	 * [x, "null"]. Names are copied as they are.
	 */
	private String[][] getParameterInfo(Filter filter) {
		List params = filter.getInitParams();
		int size = params.size();
		Iterator iterator = params.iterator();
		String[] names = new String[size];
		String[] values = new String[size];
		String[][] resArray = new String[2][size];
		resArray[0] = names;
		resArray[1] = values;
		int i = 0;
		while (iterator.hasNext()) {
			InitParam param = (InitParam) iterator.next();
			names[i] = param.getParamName();
			values[i] = param.getParamValue();
			values[i] = ((values[i] == null) || (values[i].equals(""))) ? NONE : values[i];
			i++;
		}
		return resArray;
	}
	 
	/**
	 * Captures one filter, its mapping list and the analysis context for its action. The action
	 * uses the record's table ID and ID as the asset key for every mapping row it writes.
	 */
	private class FilterFunctor implements AnalyzedResourceFunctor {
		AnalyzedResourceDO filterResource;
		AnalysisContext context;
		Filter filter;
		List mappings;

		FilterFunctor(AnalyzedResourceDO servletResource, AnalysisContext context, Filter filter, List filterMappings) {
			this.filterResource = servletResource;
			this.context = context;
			this.filter = filter;
			this.mappings = filterMappings;
		}

		public void action() throws AssetLocatorException {
			// The context root defaults to empty when it is missing, and one trailing slash is
			// removed. For example, "/shop/" becomes "/shop".
			String contextroot = (String) context.getContext("CURRENT_CONTEXT_ROOT");
			if (contextroot == null)
				contextroot = "";
			if (contextroot.endsWith("/"))
				contextroot = contextroot.substring(0, contextroot.length() - 1);

			// Without a URLSPACE entry, the action fails before any mapping is written.
			Short urlspace  = (Short) context.getContext("URLSPACE");
			if (urlspace == null)
				throw new BadResourceException(MsgMgr.dmh5320e());

			Iterator iter = mappings.iterator();

			while (iter.hasNext()) {
				FilterMap fltrMap = (FilterMap) iter.next();
				// Null entries in the list are skipped. The others give a pattern and an integer
				// mapping type.
				if (null != fltrMap) {

					String mapping = fltrMap.getMapping();
					Integer mappingType = new Integer(fltrMap.getMappingType());
					if (! contextroot.trim().equals("")) 
						mapping = contextroot + '/' + mapping;
						
					try {
						// collapse doubled slashes left by joining the context root
						mapping = mapping.replaceAll("//", "/");
						FilterMappingManager.addFilterMapping(urlspace, mapping, new AssetID(filterResource.getTableID(), filterResource.getId()), mappingType);
					} catch (PersistencyHelperException e) {
						// A storage failure is wrapped with the filter's display name and stops
						// the remaining mappings of this filter.
						throw new AssetLocatorException(MsgMgr.dmh7647e(filter.getDisplayName()), e);
					}
				}
			}
		}
	}

	/**
	 * Uses the CURRENT_SCOPE_SPACE context entry, the trimmed NAME and an empty extra-info string,
	 * queued as a post-storing functor.
	 */
	private void registerInScopeSpace(AnalyzedResourceDO resource, AnalysisContext context) {
		ConcreteScopeSpace scope_space =
			(ConcreteScopeSpace) context.getContext("CURRENT_SCOPE_SPACE");
		String name = (String) resource.getSemanticFeature("NAME");
		ScopeSpaceRegFunctor functor =
			new ScopeSpaceRegFunctor(resource, name.trim(), "", scope_space);
		resource.addPostStoringFunctor(functor);
	}
}
