package com.ibm.assetlocator.crawler.pvcs;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.crawler.Crawler;
import com.ibm.assetlocator.crawler.CrawlerInfo;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.retriever.FileSystemRetrieval;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.resource.CollectionResource;
import com.ibm.assetlocator.resource.ResourceIterator;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.ProcessRunResult;
import com.ibm.assetlocator.util.Util;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Defined parameters are<br>
 * <b>workfileBaseLocation </b> : the base path on the local
 * machine of where pvcs should checkout the files
 * <br>
 * <br>
 * <b>doIncrementalGet </b> : doIncrementalGet true will set flag in the get command (-u).
 * <br>
 * <br>
 * <b>rootDelimiter </b> : defines the charterer that delimiter the values in
 * the IUC appication that indicates the pvsc root value.<br>
 */
public class PvcsCrawler extends Crawler
{
    private String workfileBaseLocation = null;
    private boolean doIncrementalGet = false;
    private String rootDelimiter = " ";



    private static final String PCLI_CMD = "pcli";
    private static final String GET_COMMAND_PREFIX = "get"; 

    /**
     * @param ci
     * @throws ConfigException
     */
    public PvcsCrawler(CrawlerInfo ci) throws ConfigException
    {
        super(ci);

        // read the application params for pvcs
        workfileBaseLocation = getStringParamter("workfileBaseLocation");
        doIncrementalGet = getBooleanParamter("doIncrementalGet");
        rootDelimiter = getStringParamter("rootDelimiter");

        if(rootDelimiter.equals("<space>"))
            rootDelimiter = " ";
    }


    /**
     * Creating a PVCS resource from a URL is not supported; this always throws.
     * @throws AssetLocatorException
     */    
   	public Resource getResource(URL urlPath, CrawlRootResourceDO scanRoot) throws AssetLocatorException 
   	{
   	    // not supported
   	    throw new AssetLocatorException(MsgMgr.dmh5740e());
    }


   	private String[] createGetCommandString(PvcsRoot root, String ouputDir)
   	{
   	    List getCommand = new LinkedList();
   	    getCommand.add(PCLI_CMD);
   	    getCommand.add(GET_COMMAND_PREFIX);

   	    // set the root as part of the command
   	    getCommand.add(new StringBuffer("-pr").append(root.pvcsProjectDBLocation).toString());

   	    // set the users invormation
   	    if(root.pvcsUser != null)
   	        getCommand.add(new StringBuffer("-id").append(root.pvcsUser).toString());
        
   	    //  attached the 'r' - revision identifier and '-u' update identifier
   	    if(root.pvcsLable != null)
   	    {
   	        getCommand.add("-r");
   	        getCommand.add(root.pvcsLable);    
   	    }

   	    if(doIncrementalGet)
            getCommand.add("-u");


   	    // insert the -a (and see if we need to use the output flag)
   	   
   	    getCommand.add("-o");
   	    getCommand.add(new StringBuffer("-a").append(ouputDir).toString());
           


   	    // insert the zip flag 
   	    getCommand.add("-z");

            String nameOfThePvcsProject = root.pvcsProjectName;
   	    if(nameOfThePvcsProject != null)
   	        getCommand.add(nameOfThePvcsProject);
   	    else
   	        getCommand.add("/");

   	    // the project name is passed once more as the project path
   	    if(root.pvcsProjectName != null)
   	    {
   	        String projectPath = root.pvcsProjectName;
                        
                            
   	        getCommand.add(projectPath);
   	    }
   	    return (String[])getCommand.toArray(new String[0]);
   	}



    /**
     * Checks the PVCS project of the given crawl root out into a local directory
     * (workfileBaseLocation/crawl root id) using 'pcli get', and returns the
     * resource for that directory.
     * The pvcs user is passed as '-id user:password'.
     */
    public Resource init(CrawlRootResourceDO crawlRoot, AnalysisContext ctx) throws BadResourceException
    {
        // create a pvcsRoot  object which will contain in one place all the require params 
	// that was define in application properties	
    	PvcsRoot root = new PvcsRoot(crawlRoot);

        if(root == null)
        {
            BadResourceException bre = new BadResourceException(MsgMgr.dmh5744i(crawlRoot.getName()));
            LoggerMgr.getMainLogger().logErr(2, bre);
            throw bre;
        }


        // return the crawlRoot id un order to create a unique path on the file system for this pvcs project
        Integer crawlerKey = new Integer(crawlRoot.getId());
        if(crawlerKey == null)
        {
            BadResourceException bre = new BadResourceException(MsgMgr.dmh5743e(crawlRoot.getName()));
            LoggerMgr.getMainLogger().logErr(2, bre);
            throw bre;
        }




    	// create local directory to hold pvcs workfiles   
        String rootBaseDirectory = new StringBuffer().append(workfileBaseLocation).append(File.separatorChar).append(crawlerKey).toString();
                    
        File rootFile = new File(rootBaseDirectory);
    	// Always create the directory, it will only be created if it doesn't already exist
        rootFile.mkdirs();
    	


        // call the PVCS client in order to check the project to local file system
        ProcessRunResult prr = null;
        try
        {
            prr = Util.runProcess(createGetCommandString(root, rootBaseDirectory));

    	    

            if(prr.getExitCode() != 0)
            {
                throw new BadResourceException(new StringBuffer().append(prr.getInputMessages()).append(prr.getErrorMessages()).append("Exit Code: ").append(prr.getExitCode()).toString());
            }
        }
        catch(Exception exc)
        {
    	    // return a bad resource exception for run time exceptions as well as non-successfull returns
                
            String projectsLocation = root.pvcsProjectDBLocation;
            if(root.pvcsProjectName != null)
                projectsLocation = new StringBuffer().append(projectsLocation).append(",").append(root.pvcsProjectName).toString();

            BadResourceException bre = new BadResourceException(MsgMgr.dmh5745e(projectsLocation), exc);
            LoggerMgr.getMainLogger().logErr(2, bre);
            throw bre;              
        }
                

        crawlRoot.setProperty(FileSystemRetrieval.FILE_SYSTEM_PATH, workfileBaseLocation);
        // now create the actual PvcsResource
        try {
           rootBaseDirectory = new StringBuffer(new File(workfileBaseLocation).getCanonicalPath()).append(File.separatorChar).append(crawlerKey).toString();
        }
        catch (IOException ioe) {
          LoggerMgr.getMainLogger().logErr(2, ioe);
        }
    	return new PvcsResource(rootFile, new PathAccess(rootBaseDirectory));
    }



    public ResourceIterator list(CollectionResource resource, AnalysisContext ctx) throws BadResourceException
    {
        if(!(resource instanceof PvcsResource))
            throw new BadResourceException(MsgMgr.dmh5235e(resource.toString()));

        // request the parent class to do the work
        return resource.getSubResources();

    }

    protected boolean isDepthOK(int depth)
    {
        return true;
    }


}
