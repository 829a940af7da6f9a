package com.ibm.assetlocator.crawler.retriever;

import com.ibm.assetlocator.crawler.CrawlerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.FileResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.PhysicalResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.runtime.AssetLocatorRunTimeException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.PathManipulator;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

public class FileRetriever {

	private static CrawlerManager crawlerManager;
	private static Throwable crawlerManagerError;
	
	static {	
            try {
            	    // obtain the crawler manager for the distributed site
            		SiteResourceDO site = SiteResourceDO.getDistributedSite();
            		crawlerManager = CrawlerManager.createSingleton(site);
            }  catch (Throwable e) {
            		crawlerManagerError = e;
            		System.err.println(e);
            		e.printStackTrace(System.err);
            }
    }	
	
	public static String getFilePath(String table, int physicalId) throws PersistencyHelperException, ResourceDOException {
		// obtain resource DO from the persistency manager
		PhysicalResourceDO resourceDO = PhysicalResourceDO.getResourceDO(physicalId, 
																		 table.equalsIgnoreCase("DMH_CONTAINER"));
		if(resourceDO == null)
			return null;
		
		return resourceDO.getFullPathName().toString();
	}	

	public static String getFileContent(String table, int physicalId)
			throws AssetLocatorException, WsaaException {

		ByteArrayOutputStream baos = getFileByteArray(table, physicalId);
		
		// handle null return value 
		if(baos == null)
			return null;

		// obtain resource DO from the persistency manager
		PhysicalResourceDO resourceDO = PhysicalResourceDO.getResourceDO(physicalId, 
																		 table.equalsIgnoreCase("DMH_CONTAINER"));
		// handle null return value 
		if(resourceDO == null)
			return null;
		
		String fileContent = null;
		
		// first attempt to get the encoding, currently this is relevant only for FileResourcDO objects
		// the rest use the default encoding
		if(resourceDO instanceof FileResourceDO)
		{
			// get the file extention so we can get the source encoding
			String fileName = ((FileResourceDO)resourceDO).getFileName();
			String extension = new PathManipulator(fileName).getFileExtention();
			String encoding;
			try {
				if(	(encoding = resourceDO.getCrawlRoot().getSourceEncoding(extension)) != null)
					fileContent = baos.toString(encoding);


			} 
			// the encoding could not be used, so no content is returned
			catch (ParseException pe) {
				return null;				
			} 
			catch (UnsupportedEncodingException uee) {
				return null;				
			}
		}
		
		// fall back to the default encoding
		if(fileContent == null)
			fileContent = baos.toString();	

		if (fileContent.equalsIgnoreCase(""))
		{
			fileContent = "getResourceStream returned an empty stream";
		}
		
		return fileContent;
	}

	public static byte[] getFileBytes(String table, int physicalId)
			throws AssetLocatorException, WsaaException {

		ByteArrayOutputStream baos = getFileByteArray(table, physicalId);
		
		// handle null return value 
		if(baos == null)
			return null;
		return baos.toByteArray();
	}
	

	private static ByteArrayOutputStream getFileByteArray(String table,
			int physicalId) throws AssetLocatorException, WsaaException {
		// obtain resource DO from the persistency manager
		PhysicalResourceDO resourceDO = PhysicalResourceDO.getResourceDO(physicalId, 
																		 table.equalsIgnoreCase("DMH_CONTAINER"));
		// handle null return value 
		if(resourceDO == null)
			return null;

		// get the retriever that should be used to obtain the desired file.
		if (crawlerManager == null)
			throw new IllegalStateException("crawler manager is not available", crawlerManagerError);
		Retrieval retrieval = crawlerManager.getRetriever(resourceDO.getCrawlerInstance().getType());
		String path = resourceDO.getFullPathName().toString();
		if (retrieval == null)
			throw new AssetLocatorException(MsgMgr.dmh7618e(resourceDO
					.getCrawlerInstance().getType()));

		PathAccess pathObj = new PathAccess(path);
		ByteArrayOutputStream baos = null;
		try {
			baos = retrieval.getResource(resourceDO.getCrawlRoot(), pathObj.toString());
		} catch (AssetLocatorRunTimeException alre) {
			throw new AssetLocatorException(alre);
		}
		return baos;
	}

}
