package com.ibm.assetlocator;

import com.ibm.assetlocator.analyzer.AnalyzerManager;
import com.ibm.assetlocator.crawler.CrawlerManager;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlerResourceDO;
import com.ibm.assetlocator.crawler.persistencyObjects.SiteResourceDO;
import com.ibm.assetlocator.gui.AssetLocatorFrame;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.ResourceDOException;
import com.ibm.assetlocator.pp.PostProcessorManager;
import com.ibm.assetlocator.tables.crawler.CrawlRootTable;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.CronException;
import com.ibm.assetlocator.util.CronSpec;
import com.ibm.assetlocator.util.Lock;
import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This is the main AssetLocator (Scanner) application class. It runs either in GUI mode (showing an AssetLocatorFrame) or in non-GUI mode
 * (running the crawl loop in a background "cron" thread).
 */
public final class AssetLocatorApplication implements Runnable {
    public final static String ERRORCODE_POST_PROCESSOR_ERROR = "POST_PROCESSOR_ERROR"; //$NON-NLS-1$        
    
    public static AssetLocatorApplication uniqueInstance = null;

    private AnalyzerManager analyzerManager = null;
    
    private CrawlerManager crawlerManager = null;

    private Thread cron = null;

    /**
     * stopNow and pauseNow are read and written only inside synchronized methods, so this object's
     * monitor guards both.
     */
    private boolean stopNow = false;

    private boolean pauseNow = false;

    public AssetLocatorFrame gui = null;

    public boolean isGUIMode = false; // If false, then non GUI (run as background) mode
    
    // The site (if only one defined)
    private SiteResourceDO site = null;    

    private static Logger logger;

    private final static String i18n_RUNNING = MsgMgr.dmh5403i().getTitle().toString();
    private final static String i18n_POST_PROCESSING = MsgMgr.dmh5407i().getTitle().toString();
    private final static String i18n_FINISHED = MsgMgr.dmh5406i().getTitle().toString();

    /**
     * Returns the path of the assetloc config directory below the wsaa home.
     * @return the config directory path, ending with a file separator
     */
    public  static String getConfigFullPath() {
        String fs = File.separator;
        // With Common.wsaaHome set to /opt/wsaa on a Unix system this returns
        // /opt/wsaa/assetloc/config/, so callers can append a file name directly.
        return ConfigMgr.get("Common.wsaaHome") + fs + "assetloc" + fs + "config" + fs; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private AssetLocatorApplication() {
    }

    /**
     * Returns the single application instance, creating it on first use.
     */
    public static AssetLocatorApplication getInstance() {
        // Lazy creation without locking; main() makes the first call before the cron thread or the
        // frame exists.
        if (uniqueInstance == null)
            uniqueInstance = new AssetLocatorApplication();
        return uniqueInstance;
    }

    // Closes the database connections of the current thread
    public void cleanup() {
        DbAdmin.closeAllThreadConnections();
    }

    /**
     * Performs a clean exit.
     * 
     * @param errorCode
     */
    public void cleanUpAndExit(int errorCode) {
        // If cleanup fails the process ends with -1 and errorCode is lost; exit() does not return,
        // so only one exit runs.
        try {
            cleanup();
            LoggerMgr.destroy();                    
        } catch (Exception e) {
            System.err.println("Trouble cleaning up system before exiting, going to exit anyway..."); //$NON-NLS-1$
            // Terminate with an error code of -1
            exit(-1);
        }
        // Clean exit using the passed in error code
        exit(errorCode);
    }

    public static void main(String[] args) {
        AssetLocatorApplication app = null;

        // JVM prerequisite is 1.4
        System.out.println("JVM version detected: [" + System.getProperty("java.version") + "]");  //$NON-NLS-1$
        // For "1.3.1" the parts are 1 and 3, so the run aborts; "1.4.2", "11.0.2" or a single part
        // like "9" pass.
        String[] version = StringUtils.split(System.getProperty("java.version"), '.');
        if (version.length > 1 && StringUtils.isNumeric(version[0]) && StringUtils.isNumeric(version[1])
                && Integer.parseInt(version[0]) == 1 && Integer.parseInt(version[1]) < 4) {
            System.err.println("JVM prerequisite is [1.4]...aborting.");  //$NON-NLS-1$
            System.exit(1);
        }
        
        try {
            // Local initialization
            CommonInitializer.init(null, "DistScanner", true); //$NON-NLS-1$

            logger = LoggerMgr.getMainLogger();
            app = AssetLocatorApplication.getInstance();
            app.init();

            // The lock prevents a second instance from running at the same time
            try {
                // Taken after init(), so a second instance still registers the site and patterns
                // before it finds the lock and exits with 1.
                new Lock("lock_file_site_X_");
            } catch (IOException e) {
                System.err.println("Aborting: failed to initialize - seems to be another instance is running:"); //$NON-NLS-1$               
                System.exit(1);
            }

            app.isGUIMode = ConfigMgr.get("Admin.Scanner.GUIMode").equals("true");  //$NON-NLS-1$
            // Any value starting with t or T turns GUI mode on, for example "True"; any other
            // value turns it off. The config value must be exactly "true".
            if (System.getProperty("GUIMode") != null) //$NON-NLS-1$  override with system property
                    app.isGUIMode = System.getProperty("GUIMode").toLowerCase().startsWith("t") ? true : false;  //$NON-NLS-1$
            System.out.println("GUIMode=[" + app.isGUIMode + "]"); //$NON-NLS-1$

            String GUIString = app.isGUIMode ? " GUI mode" : " non GUI mode"; //$NON-NLS-1$ //$NON-NLS-2$
            logger.log(1, MsgMgr.dmh5069i(GUIString));
            logger.log(1, MsgMgr.dmh5045i());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            DbAdmin.closeAllThreadConnections();
            // Exit codes: 1 for an old JVM or a held lock, 2 for any other startup failure, 9 from
            // init().
            System.exit(2);
        }

        try {
            // startApp() returns once the cron thread is started; main then ends and the
            // non-daemon cron thread keeps the JVM running.
            if (app.isGUIMode) {
                app.createUI();
            } else {
                app.startApp();
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Only when in GUI mode. Creates and shows the AssetLocatorFrame.
     * Assumes <code>CommonInitializer.init()</code> had already been called.
     */
    private void createUI() {
        gui = new AssetLocatorFrame(MsgMgr.dmh5393i().getTitle().toString(), this);
        gui.setVisible(true);
    }

    /**
     * One time initialization for application (not threads): registers the site and its patterns and creates the analyzer and crawler managers.
     */
    private void init() throws ConfigException, PersistencyHelperException {

        /* Must switch to distributed site first AND verify that it exists */
        SiteRegistration siteRegistration = null;
        try {
            siteRegistration = new SiteRegistration();
            site = siteRegistration.getSite();
            if (site == null) {
                WsaaMessage message = MsgMgr.dmh5147e(ConfigMgr.get("Common.Site_distributed.name"));
                logger.log(1, message); //$NON-NLS-1$
                System.err.println(message);
                // cleanUpAndExit() does not return, so PatternRegistration is never built with a
                // null site.
                cleanUpAndExit(9);
            }
            // This will take care of the pattern matching
            PatternRegistration patternRegistration = new PatternRegistration(site);
            patternRegistration.startRegistration();
        } catch (ResourceDOException e) {
            logger.log(1, MsgMgr.dmh5098e()); //$NON-NLS-1$
            logger.logErr(1, e);
            cleanUpAndExit(9);
        } catch (PersistencyHelperException e) {
            logger.log(1, MsgMgr.dmh5099e()); //$NON-NLS-1$
            logger.logErr(1, e);
            cleanUpAndExit(9);
        } catch (WsaaException wsaE) {
            logger.log(1, wsaE.getMessage());
            System.err.println(wsaE.getMessage());
            cleanUpAndExit(9);
        }

        analyzerManager = AnalyzerManager.getSingleton();

        try {
            crawlerManager = CrawlerManager.createSingleton(site);
        } catch (SQLException sqle) {
            logger.log(1, MsgMgr.dmh5054e());
            logger.log(1, MsgMgr.dmh5034i("<Dmh>"));
            logger.logErr(1, sqle);
            cleanUpAndExit(9);
        } catch (AssetLocatorException ale) {
            logger.log(1, MsgMgr.dmh5054e());
            logger.log(1, MsgMgr.dmh5034i("<Dmh>"));
            logger.logErr(1, ale);
            cleanUpAndExit(9);
        }
        logger.log(1, MsgMgr.dmh5044i());
    }

    /**
     * Starts the cron thread, unless it is already running.
     */
    public void startApp() {

        // don't start a new crawler when one is already running
        if (cron != null && cron.isAlive()) {
            return;
        }

        // update the resource mapping right before any crawling runs
        analyzerManager.updateResourceMapping();

        cron = new Thread(this, "cron"); //$NON-NLS-1$

        // OK to set it to false since it's guarenteed to not be running when this code executes
        setShouldThreadStop(false);
        cron.start();
    }

    /**
     * Implements this interface's <code>run</code> method from the <code> Runnable</code> interface.
     */
    public void run() {
        // Catch and log everything, then release the thread's connections
        try {
            // Credentials are set on the cron thread itself. Catching Throwable keeps errors from
            // ending the thread unlogged, and the finally block releases this thread's
            // connections.
            DbAdmin.setThreadUser(ConfigMgr.get("Common.Database.username"), ConfigMgr.get("Common.Database.password"));  //$NON-NLS-1$
            mainLoop();
        } catch (Throwable e) { // Catch the whole thing incase run-time exception occurs
            logger.logErr(1, e);
        } finally {
            cleanup();
        }
    }

    /**
     * Runs the crawl and post processing, once or on the configured schedule, and stops when requested.
     */
    private void mainLoop() throws ConfigException, PersistencyHelperException {
        boolean shouldUseTimer = false; // should we use the Timer or run right away?
        boolean firstTime = true;
        boolean crawlerStopped = false;
        
        shouldUseTimer = ConfigMgr.get("Admin.Scanner.ShouldUseTimer").equals("true");  //$NON-NLS-1$
        try {
            // firstTime is cleared during the first pass, so without a timer the second pass logs
            // the end and leaves the loop.
            while (true) {
            	
                // Without a timer, run only once
                if (!shouldUseTimer && !firstTime) {
                    logger.log(1, MsgMgr.dmh5408i().getTitle().toString());
                    break;
                }
                if (shouldUseTimer) {
    
                    // Sleep until it is time to do the crawl again
                    long timeToSleep = computeTimeToSleep();
                    if (firstTime) {
                        logger.log(1, MsgMgr.dmh5060i(getNextTimeString(timeToSleep)));
                    } else {
                        logger.log(1, MsgMgr.dmh5059i(getNextTimeString(timeToSleep)));
                    }
                    try {
                        Thread.sleep(timeToSleep);
                    } catch (InterruptedException ie) {
                        if (!shouldStop()) {
                            continue;
                        }
                        crawlerStopped = true;
                        logger.log(1, MsgMgr.dmh5061e());
                        break;
                    }
                    logger.log(1, MsgMgr.dmh5071i());
                } else {
                    logger.log(1, MsgMgr.dmh5062i());
                }
    
                if (isGUIMode) {
                    AssetLocatorFrame.setCurrentStatus(i18n_RUNNING);
                }
    
                /*
                 * Update configuration settings before each crawl. This is the one and only place where we reload the config.
                 */
                if (firstTime) {
                    firstTime = false;
                }
                // flush crawl root cache, since data may have updated
                CrawlerResourceDO.flushCrawlRootCach();
                ConfigMgr.reload();
                // After the reload() and before the crawl, check whether the thread should stop
                if (shouldStop()) {
                    break;
                }
    
                List scanRootList = doCrawl();
                // doCrawl() sets the stop flag when crawling fails, so this check skips post
                // processing and signalling after a failed crawl.
                if (shouldStop()) {
                    break;
                }
    
                // run post processors:
                AssetLocatorFrame.setCurrentStatus(i18n_POST_PROCESSING);
                
                PostProcessorManager.doScannerNonIncrementalPP();
                    
                // Close DB connections for current thread - will open again when
                // needed.
                DbAdmin.closeAllThreadConnections();

                // Queue the scan roots for post processing and signal the server
                signalServletEndOfCrawl(scanRootList);
                AssetLocatorFrame.setCurrentStatus(i18n_FINISHED);
            }
        } catch (PersistencyHelperException e) { 
            // In GUI or timer mode the exception reaches run(), which logs it, after the finally
            // block has run; a single non-GUI run logs it here and still exits with 0.
            if (isGUIMode || shouldUseTimer) {
                throw e;  //throw after the finally block
            } 
            
            logger.logErr(1, e);
        } 
        // Always report the finish to the GUI, or exit when running once without GUI
        finally {
        	// crawlerStopped is true only after an interrupted sleep. A single non-GUI run exits
        	// the process here, and cleanUpAndExit() does the connection cleanup that run() would
        	// otherwise do.
        	if (isGUIMode) {
        		gui.crawlerFinished(crawlerStopped);
        	} else {
	        	if (!shouldUseTimer) {
	                cleanUpAndExit(0); // Clean exit   
	        	}
	            System.out.println(""); //$NON-NLS-1$
        	}
        }

    }

    /**
     * Computes the time needed for the thread to sleep before another crawl is run.
     * 
     * @return milliseconds until the next scheduled crawl, or 0 if the schedule is invalid
     */
    private long computeTimeToSleep() {
        String timeToCrawl = null;
        timeToCrawl = ConfigMgr.get("Admin.Scanner.TimeToScan");

        CronSpec cronSpec = null;

        try {
            cronSpec = new CronSpec(timeToCrawl);
            Calendar rightNow = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); the minus one below passes 0 to 6,
            // so a Wednesday gives 3.
            int dayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
            int hour = rightNow.get(Calendar.HOUR_OF_DAY);
            int minute = rightNow.get(Calendar.MINUTE);
            int second = rightNow.get(Calendar.SECOND);

            return cronSpec.getTimeToSleep(second, minute, hour, dayOfWeek - 1);
        } catch (CronException ce) {
            logger.log(1, MsgMgr.dmh5064w());
            setShouldThreadStop(true);
            return 0;
        }
    }

    /**
     * Returns the date timeToSleep milliseconds from now as a string.
     * 
     * @param timeToSleep
     * @return
     */
    private String getNextTimeString(long timeToSleep) {
        Date rightNow = new Date();
        // A timeToSleep of 90000 gives the time 90 seconds from now, printed in the default time
        // zone.
        Date nextTime = new Date(rightNow.getTime() + timeToSleep);
        return nextTime.toString();

    }

    /**
     * The flag is seen only at the next shouldStop() check; resume() clears a pause so a paused
     * thread is woken to see it.
     */
    public synchronized void stopThread() {
        stopNow = true;
        resume();
    }

    // With synchronize instead of volatile, since public methods.
    public synchronized boolean shouldStop() {
        return stopNow;
    }

    public synchronized boolean shouldPause() {
        return pauseNow;
    }

    /*
     * Sets the stop flag; only used internally by startApp(), doCrawl() and computeTimeToSleep().
     */
    private synchronized void setShouldThreadStop(boolean flag) {
        stopNow = flag;
    }

    // Only acts when paused: clears the flag and interrupts the cron thread.
    public synchronized void resume() {
        if (pauseNow) {
            // Locks are taken in the order this, then cron; code holding cron's monitor must not
            // wait for this object.
            synchronized (cron) {
                pauseNow = false;
                // Wake the cron thread
                cron.interrupt();
            }
        }
    }

    public synchronized void pause() {
        pauseNow = true;
        // Only set the flag, do not interrupt the thread.
    }

    /**
     * Runs all crawlers and returns the crawled scan roots; on failure logs the error and asks the thread to stop.
     */
    private List doCrawl() {
    	// Starts empty so a failed crawl returns an empty list, never null.
    	List scanRootList = new ArrayList();
        try {
        	logger.log(1, MsgMgr.dmh5031i());  //START STEP 1 - CRAWL AND UPDATE
            scanRootList = crawlerManager.invokeAllCrawlers();
        } catch (Exception e) {
            logger.logErr(1, e);
            setShouldThreadStop(true);
        }
		return scanRootList;
    }

    private void exit(int errorCode) {
        System.exit(errorCode);
    }

    /**
     * @return the site
     */
    public SiteResourceDO getSite() {
        return site;
    }

    public void signalServletStartOfPPCrawl() {
        AssetLocatorFrame.setCurrentStatus(i18n_POST_PROCESSING);
    }

    public void signalServletStartOfCrawl() {
        AssetLocatorFrame.setCurrentStatus(i18n_RUNNING);
    }

    private void signalServletEndOfCrawl(List pScanRootList) throws PersistencyHelperException{
        IScanRootQueueManager scanRootManager = ScanRootQueueManager.getInstance();
        // do we have any  post processors to be run ? 
        if (PostProcessorManager.hasNonIncrementalScannerPP()) {
        	// Every element must be a CrawlRootResourceDO, or the cast throws ClassCastException.
        	// With no such post processor nothing is queued.
        	Iterator iter = pScanRootList.iterator();
        	while (iter.hasNext())
        	{
        		CrawlRootResourceDO crawlRoot = (CrawlRootResourceDO) iter.next();        		
        		scanRootManager.insertScanRootForPP(crawlRoot); 
        		// A root whose scan and post-processing succeeded is now queued for the server's
        		// post-processing, as the crawler marks it when no such post processor exists.
        		if (crawlRoot.getStatus() == CrawlRootTable.CRAWL_ROOT_STATUS_SCANNING) {
        			crawlRoot.setStatus(CrawlRootTable.CRAWL_ROOT_STATUS_QUEUED_FOR_POSTPROCESSING);
        			crawlRoot.setLastScanned(new Timestamp(new Date().getTime()));
        			try {
        				crawlRoot.update();
        			} catch (ResourceDOException e) {
        				logger.logErr(1, e);
        			}
        		}
        	}
        }
    	// The server is signalled after every crawl, even when nothing was queued; the boolean
    	// result is not checked.
    	ISignalManager signalMger = SignalManager.getInstance(); 
    	signalMger.signalServer();        
    }
}
