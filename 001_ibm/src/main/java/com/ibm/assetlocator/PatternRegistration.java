/*
 * Registers XML pattern definition files in the database for one site. startRegistration first
 * runs init, which loads the PatternDO records stored for the site into a map keyed by pattern
 * name. It then runs loadPatternsFromConfiguration, which walks the patterns directory and creates
 * a PatternDO only for files whose name is not already in that map. getPatternFileAsStream uses
 * the same directory walk to open a single pattern file by name.
 */
package com.ibm.assetlocator;

import com.ibm.assetlocator.crawler.persistencyObjects.PatternDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PatternRegistration {

    /** Pointer to the current working site */
    private SiteResourceDO mSite;
    
    /** Defines the patterns currently stored in the database */
    private Map mPatternDos;
    
    /**
     * The platform's separator character, used to build the patterns directory path on every
     * operating system.
     */
    private static char sFs = File.separatorChar;
    private static Logger sLogger;


    /** Constructor */
    public PatternRegistration(SiteResourceDO pSite) {
        // sLogger is static, so every construction replaces the logger shared by all instances.
        mSite = pSite;
        sLogger = LoggerMgr.getMainLogger();
    }
    
    /** Initializes the class */
    protected void init() throws ResourceDOException, PersistencyHelperException {
        // Load the currently existing pattern dos
        mPatternDos = new HashMap();
        // Uses the pattern name as the map key; if two stored records have the same name, the
        // later one in the array replaces the earlier one.
        PatternDO dbAllPatterns[] = PatternDO.getAllInstances(mSite);
        for( int i=0; i < dbAllPatterns.length; i++ )
            mPatternDos.put( dbAllPatterns[i].getName(), dbAllPatterns[i]);
    }
    

    /**
     * Scans the patterns directories
     */
    private static void getAllPatternFiles(File pDir, List pFilesContainer, String pPatternName) {
        // Walks the tree depth-first in listing order, recursing into each subdirectory. It keeps
        // only names ending in lowercase ".xml", so "A.XML" is skipped.
        File currentFiles[] = pDir.listFiles();

        for (int i = 0; i < currentFiles.length; i++) {
            File file = currentFiles[i];
            if (file.isDirectory()) {
                getAllPatternFiles(file, pFilesContainer, pPatternName);
            } else {
                // add only if it has suffix .xml
                if (file.getName().endsWith(".xml")) {
                    // With no name given, every XML file is collected; with name "Foo", only files
                    // named exactly "Foo.xml" match, in any subdirectory.
                    if (pPatternName == null) {
                        pFilesContainer.add(file);
                    } else if (pPatternName != null
                            && file.getName().equals(pPatternName + ".xml")) {
                        pFilesContainer.add(file);
                    }
                }
            }
        }
    }
    
	/** Registers all the available patterns */
	protected void loadPatternsFromConfiguration() throws ResourceDOException, PersistencyHelperException {
	    List fileList = new LinkedList();
        // For example, a wsaaHome of "/w" gives "/w/assetloc/config/patterns" on a system that
        // uses "/" as the separator.
        String patternHome = ConfigMgr.get("Common.wsaaHome")  + sFs + "assetloc" + 
                					sFs + "config" + sFs + "patterns";
        getAllPatternFiles(new File(patternHome), fileList, null);
        //for every pattern file registered in the config directory
        for (Iterator fileIter = fileList.iterator(); 
        									fileIter.hasNext();) {
            // get the next file patterns Iterator
        	File file = (File) fileIter.next();
       	
            // get Pattern name (Remove the extension in case of .xml)
            String patternName = file.getName();
            // "Foo.xml" has length 7; removing the last 4 characters leaves "Foo", which is the
            // key used in the map.
            if (patternName.endsWith(".xml") || patternName.endsWith(".XML")) {
                //chop the extension
                patternName = patternName.substring(0, patternName.length()-4);
            }

            // remove the pattern name from the ones we have recorded in the database
            PatternDO patternDO = (PatternDO) mPatternDos.remove(patternName);
            // remove both looks up the name and takes it out of the map, so a pattern already in
            // the database is skipped and its file is not read again.
            if (patternDO == null){
            	// Collect the load problems of this pattern file
            	Status status = new Status(file.getAbsolutePath() + " load");
				
            	try {
            		// Warnings from variable resolution during loading become error messages on
            		// the status, which blocks creation of the pattern below.
            		VarResolver vr = new VarResolver();
            		XmlLoader xmlLoader = new XmlLoader(file.getAbsolutePath(),
            							null, vr);
            		
            		Iterator i = vr.getTrackerWarnings().iterator();
		            while (i.hasNext())
            			status.addErrorMsg(file.getAbsolutePath(), (String)i.next());

            		Element rootElement = xmlLoader.getRootElement();

            		// Retrieve the pattern's attributes
            		Node l_label=null, l_description = null;
            		// The label and description are read from attributes of the root element only
            		// when loading produced no errors.
            		if( !status.errorsOccurred() ){
            			try {
            				// Get the two attributes of the element
            				l_label = XPathAPI.selectSingleNode(rootElement, "@label");
            				l_description = XPathAPI.selectSingleNode(rootElement, "@description");
            			} catch (TransformerException e) {
            				e.printStackTrace();
            			}

            			// Create an instance of the patternDO
            			String lable = l_label.getNodeValue(),
            			desc = l_description.getNodeValue();
            			// createInstance takes the description before the label, which is the
            			// reverse of the order they are read in.
            			patternDO = PatternDO.createInstance(mSite, patternName, desc, lable);
            			
            		} else { // The document was invalid
            		    // An invalid document is logged and skipped, and the loop goes on to the
            		    // next file.
            		    LoggerMgr.getMainLogger().logErr(1,status.toString());
        			}
        		} catch (Exception e) {
        		    // Any exception from one file is logged so that the remaining pattern files
        		    // are still processed.
        		    LoggerMgr.getMainLogger().logErr(1, e);
            	}
            }
        }
    }

    /** Registers the pattern informations */
    public void startRegistration() throws ResourceDOException, PersistencyHelperException {
    	// init must run first because loadPatternsFromConfiguration reads and removes entries in
    	// the map that init fills.
    	init();
        loadPatternsFromConfiguration();
    }
    
    /**
     * Returns null when no file named pPatternName + ".xml" exists under the patterns directory.
     */
    public static InputStream getPatternFileAsStream(String pPatternName) throws FileNotFoundException{
    	InputStream is = null;
    	
    	List fileList = new LinkedList();   	
		String patternHome = ConfigMgr.get("Common.wsaaHome") + sFs + 
    					"assetloc" + sFs + "config" + sFs + "patterns";
		getAllPatternFiles(new File(patternHome), fileList, pPatternName);
		// If several subdirectories contain the name, the first one found by the depth-first walk
		// is opened.
		if( fileList.size() >= 1 ){
			File file = (File)fileList.get(0);
			
			is = new BufferedInputStream(new FileInputStream(file));
			// Marks the start of the buffered stream.
			is.mark(0);
		}
		
		return is;

    }

    // *************************************************************
    // Test routine.
    // *************************************************************
    public static void main(String[] args)
        throws SQLException, WsaaException
    {
        // Sets up the shared environment under the name "DistScanner" before any database access.
        try {
            // A failed initialization is printed and stops the test routine.
            CommonInitializer.init(null, "DistScanner");
        } catch (WsaaException e1) {
            e1.printStackTrace();
            throw e1;
        }

        // Registers patterns for the site from SiteRegistration, then commits the database work
        // that registration did.
        SiteRegistration siteReg = new SiteRegistration();
        SiteResourceDO site = siteReg.getSite();
        
		PatternRegistration patternReg = new PatternRegistration(site);
		patternReg.startRegistration();
        DbAdmin.doCommit();
    }    
}
