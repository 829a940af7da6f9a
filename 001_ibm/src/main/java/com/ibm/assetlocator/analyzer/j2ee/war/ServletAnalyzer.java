/*
 * Turns each servlet of a servlet resource descriptor into one analyzed resource record. The
 * record gets name, display name, description, web type, implementing class or JSP, and
 * security-role text. It also gets external features for URL patterns and init parameters. For
 * every servlet, a ServletFunctor is queued to write each URL pattern, prefixed with the context
 * root, to ServletMappingManager under the context's URL space. A scope-space registration is also
 * queued, using extra info formatted from the record's physical asset ID. Persistence failures
 * during analysis are printed and rethrown as BadResourceException.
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
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.tablemanagers.ServletMappingManager;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.j2ee.common.SecurityRoleRef;
import com.ibm.etools.webapplication.JSPType;
import com.ibm.etools.webapplication.Servlet;
import com.ibm.etools.webapplication.ServletMapping;
import com.ibm.etools.webapplication.ServletType;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ServletAnalyzer extends Analyzer 
{
	/**
	 * Placeholder written in place of an init-parameter value that is null or empty.
	 */
	protected static final String NONE = "null";

	public ServletAnalyzer(AnalyzerDescriptor ad)
	{
		super(ad);
	}

	public boolean isAnalyzerChangingContext()
	{
		return false;
	}

	public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context)
		throws BadResourceException
	{
		AssertUtil.pre(resourceDesc instanceof ServletResourceDescriptor, "Not a Resource" + resourceDesc.getClass().getName());
		ServletResourceDescriptor resource = (ServletResourceDescriptor)resourceDesc;
		AnalyzedResourceCollection analyzedResourceCollection = new AnalyzedResourceCollection();
		analyzeServlets(resource.getChildren(), analyzedResourceCollection, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
		return analyzedResourceCollection;
	}

	/**
	 * Each servlet goes through three steps in order: a new record is added to the collection,
	 * filled, and then registered. The URI and physical ID are shared by all records.
	 */
	protected void analyzeServlets(Iterator servlets, AnalyzedResourceCollection analyzedResourceCollection, 
										   String URI, Integer phyisicalID, AnalysisContext context)
		throws BadResourceException
	{
		try 
		{
			while(servlets.hasNext()) 
			{	
				Servlet servlet = (Servlet)servlets.next();
				AnalyzedResourceDO servletResource = new AnalyzedResourceDO(this,URI, phyisicalID, context);
				analyzedResourceCollection.addAnalyzedResource(servletResource);
				analyzeServlet(servlet, servletResource, context);
				registerInScopeSpace(servletResource, context);
			}
		}
		catch( PersistencyHelperException e ) {
			e.printStackTrace();
			throw new BadResourceException(e.getMessage());
		}
	}

	protected void analyzeServlet(Servlet servlet, AnalyzedResourceDO servletResource, AnalysisContext context)
		throws PersistencyHelperException
	{
		String name = servlet.getServletName();
		String displayName = servlet.getDisplayName();
		String description = servlet.getDescription();
		// The functor is queued for every servlet. A servlet without mappings simply produces no
		// rows when it runs.
		servletResource.addPostStoringFunctor(new ServletFunctor(servletResource, context, servlet));

		servletResource.setSemanticFeature("NAME", name);
		servletResource.setSemanticFeature("DISPLAY_NAME", displayName);
		servletResource.setSemanticFeature("DESCRIPTION", description);
		servletResource.setSemanticFeature("WEB_TYPE", getWebType(servlet));
		// Adds a name text and a description text to the record for each security role ref, in
		// list order.
		getRoleInfo(servlet, servletResource);
		Map values = new Hashtable();
		// The URL pattern array may be empty. The parameter feature below is set even when there
		// are no parameters, with empty arrays.
		values.put("URL_PATTERN", getMappings(servlet));
		servletResource.setExternalSemanticFeature("DMH_SRVLT_URL_PTRN", values);
		values = new Hashtable();
		values.put("PARAMETER_NAME", getParameterInfo(servlet)[0]);
		values.put("PARAMETER_VALUE", getParameterInfo(servlet)[1]);
		servletResource.setExternalSemanticFeature("DMH_SRVLT_PARAMS", values);
		servletResource.setSemanticFeature("IMPLEMENTING_CLASS", getImplementedClass(servlet));
        servletResource.setSemanticFeature("IMPLEMENTING_JSP", getImplementedJsp(servlet));
	}

	/**
	 * Any web type that is not a servlet type is labelled "Jsp Servlet".
	 */
	private String getWebType(Servlet servlet) {
		if (servlet.getWebType().isServletType())
			return "Java Servlet";
		else
			return "Jsp Servlet";
	}
    
    /**
     * Gives the servlet class name only for servlet-typed entries, otherwise an empty string.
     */
    private String getImplementedClass(Servlet servlet)
    {
    	if ( servlet.getWebType().isServletType() ) 
        	return  ((ServletType)servlet.getWebType()).getClassName();
    	return "";
    }
    
    /**
     * Gives the JSP file only for JSP-typed entries, otherwise an empty string.
     */
    private String getImplementedJsp(Servlet servlet)
	{
		if ( servlet.getWebType().isJspType() ) 
			return  ((JSPType)servlet.getWebType()).getJspFile();
		return "";
	}

	/**
	 * The array length is taken from the mapping list size, and the loop advances the iterator
	 * exactly that many times. Both the URL_PATTERN feature and ServletFunctor.action call this
	 * method, so the action reads the servlet's mappings again when it runs.
	 */
	protected final String[] getMappings(Servlet servlet) 
    {
        int size = servlet.getMappings().size();
        Iterator j = servlet.getMappings().iterator();
        j.hasNext();
        String[] urlp = new String[size];
        ServletMapping mapping = null;
        for ( int i = 0; i < size; i++ ) 
        {
            mapping = (ServletMapping)j.next();
            urlp[i] = mapping.getUrlPattern();
        }
        return urlp;
	}

	/**
	 * Reads parameters as Properties and enumerates the keys. The order of the names follows the
	 * key enumeration, not declaration order.
	 */
	private String[][] getParameterInfo(Servlet servlet) {
		Properties props = servlet.getParamsAsProperties();
		int size = props.size();
		Enumeration iterator = props.keys();
		String[] names = new String[size];
		String[] values = new String[size];
		String[][] resArray = new String[2][size];
		resArray[0] = names;
		resArray[1] = values;
		String name = null;
		for ( int i = 0; i < size; i++ ) {
			name = (String)iterator.nextElement();
			names[i] = name;
			values[i] = (String)props.get(name);
			// For example, a parameter debug with value "" is stored as names [debug] and values
			// ["null"].
			values[i] = ((values[i] == null) || (values[i].equals(""))) ? NONE : values[i];
		}
		return resArray;
	}
	
	/**
	 * Adds two text entries per security role ref, first the name and then the description.
	 */
	private void getRoleInfo(Servlet servlet, AnalyzedResourceDO servletDO) {
		int size = servlet.getSecurityRoleRefs().size();
		Iterator iterator = servlet.getSecurityRoleRefs().iterator();
		SecurityRoleRef ref ;
		for(int i=0; i<size; i++) {
			ref = (SecurityRoleRef)iterator.next();
			servletDO.addText(ref.getName());
			servletDO.addText(ref.getDescription());
		}
		
	}
	/**
	 * Captures one servlet, its record and the analysis context. The action uses the record's
	 * table ID and ID as the asset key for every URL pattern row.
	 */
	private class ServletFunctor implements AnalyzedResourceFunctor {
		AnalyzedResourceDO servletResource;
		AnalysisContext context;
		Servlet servlet;

		ServletFunctor(AnalyzedResourceDO servletResource, AnalysisContext context, Servlet servlet) {
			this.servletResource = servletResource;
			this.context = context;
			this.servlet = servlet;
		}

		public void action() throws AssetLocatorException {
			String contextroot = (String)context.getContext("CURRENT_CONTEXT_ROOT");
			if (contextroot == null) contextroot = "";
			// A missing context root becomes empty, and one trailing slash is removed. For
			// example, "/app/" becomes "/app".
			if (contextroot.endsWith("/")) contextroot = contextroot.substring(0, contextroot.length() - 1);
			String[] urlpatterns = getMappings(servlet);
			Short urlspace = (Short)context.getContext("URLSPACE");
			// Without a URLSPACE entry, the action fails before any pattern is written.
			if (urlspace == null)
				throw new BadResourceException(MsgMgr.dmh5320e());
			for(int i=0;i<urlpatterns.length;i++)  {
				String servletUrlPattern = urlpatterns[i]; 
				// A null pattern becomes empty. With a root of "/app" it is then stored as
				// "/app/".
				if (servletUrlPattern == null) servletUrlPattern = "";
				if ( ! contextroot.trim().equals("") )
					servletUrlPattern = contextroot + '/' + servletUrlPattern;
				try{
					// collapse doubled slashes left by joining the context root
					servletUrlPattern = servletUrlPattern.replaceAll("//","/");
					ServletMappingManager.addServletMapping(urlspace, servletUrlPattern, new AssetID( servletResource.getTableID(), servletResource.getId() )) ;
				} catch (PersistencyHelperException  e ) {
					// A storage failure is wrapped with the servlet's display name and stops the
					// remaining patterns.
					throw new AssetLocatorException(MsgMgr.dmh5321e(servlet.getDisplayName()),e);
				}
			}
			
		}
	}
	 
	/**
	 * Unlike the listener and filter analyzers, this passes extra info formatted by
	 * JavaClassScopeSpace.formatExtraInfo from the physical asset ID, together with the trimmed
	 * NAME.
	 */
	private void registerInScopeSpace(AnalyzedResourceDO resource, AnalysisContext context)
	{
		ConcreteScopeSpace scope_space = (ConcreteScopeSpace)context.getContext("CURRENT_SCOPE_SPACE");
		String name = (String)resource.getSemanticFeature("NAME");
		String extra_info = JavaClassScopeSpace.formatExtraInfo(resource.getPhysicalAssetID());
		ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(resource, name.trim(), extra_info, scope_space);
		resource.addPostStoringFunctor(functor);
	}
}
