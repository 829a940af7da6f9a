package com.ibm.assetlocator.analyzer;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.DirectoryDescriptor;
import com.ibm.assetlocator.crawler2analyzer.FileDescriptor;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A TypeResolver is in charge for mapping resources to handlers.
 * The handlers are analyzers (for files only).
 * 
 * Analyzers are specified by their 'type', while the
 * actual implementation of the handler is given by a class.
 * 
 * <resource_type>=<handler_type>{<whitespace><handler_type>}
 * 
 * Once a resource is crawled, the resource is passed to the TypeResolver,
 * which resolves a list of handlers that apply to it.
 * 
 * Example
 * -------
 * For the following configuration section
 * 
 * [Admin.ResourceMapping]
 * java=JavaAnalyzer   
 * 
 * The resolver will map java files to the JavaAnalyzer handler. Java files
 * are files with the .java extension. Php files will not map to the JavaAnalyzer handler.
 */
public class TypeResolver
{
	private static final String DEFAULT_EXT = "<other>";  // cannot conflict with an actual extension

	private AnalyzerManager analyzerManager = null;

	private Hashtable resourceMapping = null;

	private Hashtable optionalResourceMapping = null;

	private Hashtable defaultResourceMapping = null;
	

	/**
	 * Constructor.
	 * Gives a TypeResolver the analyzer manager
	 * 
	 * @param analyzerManager the source of all analyzers
	 */
	public TypeResolver(AnalyzerManager analyzerManager)
	{
		this.analyzerManager = analyzerManager;
		updateResourceMapping();
	}
	
	/**
	 * Returns a Vector containing all possible types that might apply
	 * to a given resource extension. This can be useful for looking up default 
	 * registry entries for a given resource, even when it has not been crawled
	 * yet.
	 */
	public Vector getAnalyzerTypesForExtension(String extension)
	{
		String lowerExt = extension.toLowerCase();
		Vector types = new Vector();
		
		Vector resourceTypes = (Vector) resourceMapping.get(lowerExt);
		Vector optionalTypes = (Vector) this.optionalResourceMapping.get(lowerExt);
		Vector defaultTypes = getDefaultResourceMappingFor(lowerExt);
		
		if (null != resourceTypes) {
			types.addAll((Vector) resourceMapping.get(lowerExt));	
		}
		
		if (null != optionalTypes) {
			types.addAll((Vector) this.optionalResourceMapping.get(lowerExt));
		}
		
		if (null == resourceTypes && null == optionalTypes && null != defaultTypes) {
			types.addAll(defaultTypes);
		}
		
		return types;
	}


	/**
	 * Returns a vector of handlers (typically analyzers) for the given resource.
	 * Note that all these handlers are expected to be proper handlers, that is
	 * some code or analysis exists that understands the resource
	 * to a certain extent.
	 */
	public Vector getHandlers(FileDescriptor resource)
	{
		return getFileHandlers(resource);
	}


	/**
	 * Returns a vector of handlers (typically analyzers) for the given resource.
	 * Note that all these handlers are expected to be proper handlers, that is
	 * some code or analysis exists that understands the resource
	 * to a certain extent.
	 */
	public Vector getHandlers(DirectoryDescriptor resource)
	{
		return getDirectoryHandlers(resource);
	}
	

	/**
	 * Always fails: only file and directory descriptors are supported.
	 */
	public Vector getHandlers(ResourceDescriptor resource)
	{	
		String id = null;
		
		try
		{
			id = resource.getUniqueID();
		}
		catch (BadResourceException bre)
		{
			id = "";
		}
		
		throw new BaseRuntimeException(MsgMgr.dmh5200e(id, resource.getClass().getName()));
	}
	

	/**
	 * Returns a vector of handlers (typically analyzers) for the given file.
	 * Note that all these handlers are expected to be proper handlers, that is
	 * some code or analysis exists that understands the resource
	 * to a certain extent.
	 */
	public Vector getFileHandlers(FileDescriptor resource) 
	{
		Vector handlers = new Vector();
		Analyzer analyzer = null;
		String contentType = resource.getContentType();
			
		if ("".equals(contentType)) 
		{
			contentType = "<none>";
		}
		
		String analyzerType = null;
		Vector analyzerTypes = (Vector) resourceMapping.get(contentType.toLowerCase());

		if (analyzerTypes != null) 
		{
			for (int i = 0; i < analyzerTypes.size(); i++) 
			{
				analyzerType = (String) analyzerTypes.get(i);
				analyzer = analyzerManager.getAnalyzerForType(analyzerType);

				handlers.add(analyzer);
			}
		}

		this.findContentBasedResponder(resource, handlers, contentType, optionalResourceMapping);
		
		if (0 == handlers.size()) {
			analyzerTypes = this.getDefaultResourceMappingFor(contentType.toLowerCase());
			
			if (null != analyzerTypes) {
				this.findContentBasedResponder(resource, handlers, DEFAULT_EXT, defaultResourceMapping);
			}
		}

		return handlers;
	}
	

	private Vector getDirectoryHandlers(DirectoryDescriptor resource) 
	{
		Vector handlers = new Vector();

		return handlers;
	}
	
	/**
	 * Adds the first analyzer of the mapping for <code>contentType</code> that is not
	 * yet a handler and accepts the resource.
	 */
	private void findContentBasedResponder(FileDescriptor resource, Vector handlers, String contentType, Hashtable resourceMapping) 
	{
		Vector analyzerTypes = (Vector) resourceMapping.get(contentType.toLowerCase());
		
		if (analyzerTypes != null) 
		{
			for (int i = 0; i < analyzerTypes.size(); i++) 
			{
				String analyzerType = (String) analyzerTypes.get(i);
				
				Analyzer analyzer = analyzerManager.getAnalyzerForType(analyzerType);
	
				if (!handlers.contains(analyzer) && analyzer.canAnalyze(resource)) 
				{
					handlers.add(analyzer);
					return;
				}
			}
		}
	}
	
	/**
	 * Fills the given mapping table
	 * from the given section in the configuration file
	 * 
	 * As a side effect all invalid analyzer types are dropped
	 * 
	 * @return void
	 */
	protected void getTypeMappings(String sectionName, Hashtable mappingTable)
	{
		String extension = null;
		String analyzerType = null;
		String analyzersList = null;
		Vector mappings = null;
		
		// for all section entries
		Enumeration extensions = ConfigMgr.getSection("Admin." + sectionName).keys();
		
		while (extensions.hasMoreElements())
		{
			mappings = new Vector();
			
			extension = ((String) extensions.nextElement()).toLowerCase();
			
			// get all whitespace separated analyzer types for this resource type
			analyzersList = ConfigMgr.get("Admin." + sectionName + "." + extension);
			StringTokenizer stk = new StringTokenizer(analyzersList);
			while (stk.hasMoreTokens())
			{
				analyzerType = stk.nextToken();
				if (analyzerManager.getAnalyzerInfo(analyzerType) == null)
				{
					LoggerMgr.getMainLogger().log(1, MsgMgr.dmh5134w(analyzerType));
					LoggerMgr.getMainLogger().log(1, MsgMgr.dmh5144w(analyzerType, extension));
					continue; // skip invalid mapping
				}

				mappings.addElement(analyzerType);
				
			}

			// The first mapping for an extension wins; later duplicates are only reported.
			if (mappingTable.containsKey(extension))
			{
				LoggerMgr.getMainLogger().log(2, MsgMgr.dmh5135w(extension));
				LoggerMgr.getMainLogger().log(2, MsgMgr.dmh5144w(analyzersList, extension));
			}
			else
			{
				mappingTable.put(extension, mappings);
			}
		}
	}
	
	/**
	 * Updates the internal resource maps (hash tables)
	 * from the resource mapping sections in the configuration file
	 * 
	 * As a side effect all invalid analyzer types are dropped
	 * 
	 * @return void
	 */
	public void updateResourceMapping()
	{		
		resourceMapping = new Hashtable();
		getTypeMappings("ResourceMapping", resourceMapping);
		
		optionalResourceMapping = new Hashtable();
		getTypeMappings("ContentBasedResourceMapping", optionalResourceMapping);
		
		defaultResourceMapping = new Hashtable();
		getTypeMappings("DefaultResourceMapping", defaultResourceMapping);
	}
	
	/**
	 * Retrieves an analyzerTypes list if we have a default to match <code>contentType</code> and no
	 * previous analyzerTypes list matched the file under consideration.
	 * 
	 * @param contentType the resource content type to match
	 * 
	 * @return Vector the analyzerTypes list or null if no appropriate analyzerTypes list was found
	 */
	private Vector getDefaultResourceMappingFor(String contentType) {
		Vector analyzerTypes = (Vector) this.defaultResourceMapping.get(DEFAULT_EXT);
		
		if (analyzerTypes != null) {
			Object oTheRealDeal = this.defaultResourceMapping.get(contentType);
			
			if (null != oTheRealDeal) {
				analyzerTypes = null;
			}
		}
		
		return analyzerTypes;
	}
}
