package com.ibm.dmh;

import com.ibm.assetlocator.tablemanagers.TablesInitializer;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerCfgException;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhMetaComponentMember;
import com.ibm.dmh.model2.AnnotationType;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.LinkType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.MsgMgrTable;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

public class CommonInitializer {

   // //////////////////////////////////////////////////////////////////////
   // Fields
   // //////////////////////////////////////////////////////////////////////
   public static boolean isInitialized = false;

   public static WsaaException initException = null;
   public static Logger mainLogger = null;
   public static String wsaaConfig;
   public static String WSAA_VERSION = "v550";

   /**
    * This method should be the first method called from the DMH APIs before using any other DMH
    * classes.
    * 
    * @param wsaaConfigParam Path to the config directory containing Common.cfg.
    * @param mainLoggerName The name of the Standard log.
    * @throws com.ibm.dmh.msg.WsaaException if there are errors.
    */
   public synchronized static void init(String wsaaConfigParam, String mainLoggerName)
         throws WsaaException
   {
      init(wsaaConfigParam, mainLoggerName, false);
   }

   /**
    * This method should be the first method called from the DMH APIs before using any other DMH
    * classes.
    * 
    * This method dynamically determines the location of the Common.cfg file. Each candidate path
    * is accepted if it contains a Common.cfg file directly or in a 'config' subdirectory. The
    * candidates are tried in this order:
    * 
    * <ul>
    * <li>The path passed in by the caller (for example by a servlet).</li>
    * <li>The 'wsaaConfig_&lt;version&gt;' and then the 'wsaaConfig' System Property (these
    * properties can be passed in on the command line using the -Dname=value syntax, ex:
    * -DwsaaConfig=/path).</li>
    * <li>The 'wsaaHome' System Property.</li>
    * <li>The 'WSAA_HOME_&lt;version&gt;', 'WSAA_HOME', 'WSAA_CONFIG_&lt;version&gt;' and
    * 'WSAA_CONFIG' environment variables.</li>
    * </ul>
    * 
    * @param wsaaConfig Path to the config directory containing Common.cfg.
    * @param mainLoggerName The name of the Standard log.
    * @param autoCommitEnabled Whether database auto-commit is enabled.
    * @throws com.ibm.dmh.msg.WsaaException if there are errors.
    */
   public synchronized static void init(String wsaaConfig, String mainLoggerName,
         boolean autoCommitEnabled) throws WsaaException
   {

      if (isInitialized) {
         return;
      }

      try {

         try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder();
         }
         catch (Exception e) {
            // No usable XML implementation was found. Point the JAXP factories at the
            // Xalan and Xerces implementations.
            System.setProperty("javax.xml.transform.TransformerFactory",
                  "org.apache.xalan.processor.TransformerFactoryImpl");
            System.setProperty("javax.xml.parsers.SAXParserFactory",
                  "org.apache.xerces.jaxp.SAXParserFactoryImpl");
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                  "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");

            // Have another go, if this fails inform the user where the problem lies.
            try {
               DocumentBuilderFactory.newInstance().newDocumentBuilder();
            }
            catch (Exception e2) {
               System.err
                     .println("Unable to instantiate an XML parser....aborting initialization.");
               e.printStackTrace(System.err);
               throw new WsaaException(e2);
            }

         }
         MsgMgrTable.init();

         // Get the wsaaConfig directory. Each candidate path is accepted if it contains
         // Common.cfg directly or in a 'config' subdirectory:
         // 1) The path passed in by the caller
         // 2) The 'wsaaConfig_<version>' System Property
         // 3) The 'wsaaConfig' System Property
         // 4) The 'wsaaHome' System Property
         // 5) The 'WSAA_HOME_<version>' environment variable
         // 6) The 'WSAA_HOME' environment variable
         // 7) The 'WSAA_CONFIG_<version>' environment variable
         // 8) The 'WSAA_CONFIG' environment variable
         // 1)
         wsaaConfig = getWsaaConfig("Servlet init", wsaaConfig);
         // 2)
         if (wsaaConfig == null) {
            wsaaConfig = getWsaaConfig("Property wsaaConfig_" + WSAA_VERSION, System
                  .getProperty("wsaaConfig_" + WSAA_VERSION));
         }
         // 3)
         if (wsaaConfig == null) {
            wsaaConfig = getWsaaConfig("Property wsaaConfig", System.getProperty("wsaaConfig"));
         }
         // 4)
         if (wsaaConfig == null) {
            wsaaConfig = getWsaaConfig("Property wsaaHome", System.getProperty("wsaaHome"));
         }

         try {
            // 5)
            if (wsaaConfig == null) {
               wsaaConfig = getWsaaConfig("EnvVar WSAA_HOME_" + WSAA_VERSION, System
                     .getenv("WSAA_HOME_" + WSAA_VERSION));
            }
            // 6)
            if (wsaaConfig == null) {
               wsaaConfig = getWsaaConfig("EnvVar WSAA_HOME", System.getenv("WSAA_HOME"));
            }
            // 7)
            if (wsaaConfig == null) {
               wsaaConfig = getWsaaConfig("EnvVar WSAA_CONFIG_" + WSAA_VERSION, System
                     .getenv("WSAA_CONFIG_" + WSAA_VERSION));
            }
            // 8)
            if (wsaaConfig == null) {
               wsaaConfig = getWsaaConfig("EnvVar WSAA_CONFIG", System.getenv("WSAA_CONFIG"));
            }
         }
         catch (Throwable t) {
            // If reading the environment fails, log it and continue.
            LoggerMgr.getMainLogger().logErr(1, t);
         }

         if (wsaaConfig == null) {
            WsaaMessage msg = MsgMgr.dmh5132e();
            LoggerMgr.getMainLogger().log(1, msg);
            throw new WsaaException(msg);
         }
         else if (!new File(wsaaConfig).exists() || !new File(wsaaConfig).canRead()) {
            WsaaMessage msg = MsgMgr.dmh5517e(wsaaConfig);
            LoggerMgr.getMainLogger().log(1, msg);
            throw new WsaaException(msg);
         }
         System.setProperty("wsaaConfig", wsaaConfig);
         CommonInitializer.wsaaConfig = wsaaConfig;

         char fsc = File.separatorChar;
         char psc = File.pathSeparatorChar;

         // Load Common.cfg from the wsaaConfig directory
         try {
            ConfigMgr.load(wsaaConfig + psc);

            // Load avail configuration files from the wsaaHome/config directory
            String wsaaHome = ConfigMgr.get("Common.wsaaHome");
            ConfigMgr.load(wsaaConfig + psc + wsaaHome + fsc + "config");

         }
         catch (ConfigRuntimeException e) {
            throw new WsaaException(MsgMgr.dmh7774e(e.getMessage()), e);
         }

         // Initialize the LoggerMgr
         long startTime;
         try {
            startTime = System.currentTimeMillis();
            LoggerMgr.init(mainLoggerName);
            LoggerMgr.getMainLogger().log(1,
                  "* Initialized LoggerMgr.  Time=[" + (System.currentTimeMillis() - startTime)
                        + "ms]");
         }
         catch (LoggerCfgException e) {
            e.printStackTrace(System.err);
            WsaaMessage msg = MsgMgr.dmh5344e();
            LoggerMgr.getMainLogger().log(1, msg);
            throw new WsaaException(msg, e);
         }

         Logger logger = LoggerMgr.getMainLogger();

         mainLogger = logger;

         // Verify license
         String key = ConfigMgr.get("Common.License.key", (String) null);
         if (key == null) {
            logger.log(1, "* Could not locate license key.  Product will not initialize.");
            throw new WsaaException(MsgMgr.dmh9992e("No valid license found",
               "A valid license could not be located on the system.",
               "Initialization halted", "Contact Acme Software support to obtain a valid license."));
         }

         // Extract the expiration date from the key and verify that it is current
         String exp = key.substring(40, 51);
         long expTime = Long.parseLong(exp, 16);
         long currTime = Calendar.getInstance().getTimeInMillis();
         long endTime = 2524626000006L; // Jan 1 2050
         if (expTime < currTime) {
            logger.log(1, "* License is expired.  Product will not initialize.");
            throw new WsaaException(MsgMgr.dmh9992e("License expired",
               "A valid license could not be located on the system.",
               "Initialization halted", "Contact Acme Software support to obtain a valid license."));
         }
         else if (expTime > endTime) {
            logger.log(1, "* The license key specified is not valid.");
            throw new WsaaException(MsgMgr.dmh9992e("License invalid",
               "A valid license could not be located on the system.",
               "Initialization halted", "Contact Acme Software support to obtain a valid license."));
         }
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
         logger.log(1, "* License check passed.  License good until ["
               + sdf.format(new Date(expTime)) + "]");

         // Initialize the Database Admin Tool.
         startTime = System.currentTimeMillis();
         DbAdmin.initialize(autoCommitEnabled);

         logger.log(1, "* Initialized DbAdmin.  Time=["
               + (System.currentTimeMillis() - startTime) + "ms]");

         // Verify database schema version
         startTime = System.currentTimeMillis();
         try {
            int schemaVersion = DbAdmin.getInfo().version;
            // If schemaVersion is 0, there has been a problem with the database initialization
            if (schemaVersion == 0) {
               throw new WsaaException(MsgMgr.dmh7775e());
            }
            else if (!ConfigMgr.get("Internal.dbVersion").equals("v" + schemaVersion)) {
               throw new WsaaException(MsgMgr.dmh7776e("v" + schemaVersion, ConfigMgr
                     .get("Internal.dbVersion")));
            }
            // check distribution-enablement
            if (ConfigMgr.getBoolean("Common.isDistEnabled") && !DbAdmin.getInfo().isDistEnabled)
            {
               throw new WsaaException(MsgMgr.dmh7777e());
            }
         }
         catch (Exception e) {
            throw new WsaaException(e);
         }
         finally {
            DbAdmin.closeThreadConnection();
         }
         logger.log(1, "* Verified database schema.  Time=["
               + (System.currentTimeMillis() - startTime) + "ms]");

         // Initialize AssetType
         startTime = System.currentTimeMillis();
         AssetType.init();
         logger.log(1, "* Initialized AssetType.  Time=["
               + (System.currentTimeMillis() - startTime) + "ms]");

         // Initialize LinkType
         startTime = System.currentTimeMillis();
         LinkType.init();
         logger.log(1, "* Initialized LinkType.  Time=["
               + (System.currentTimeMillis() - startTime) + "ms]");

         // Initialize AnnotationType
         startTime = System.currentTimeMillis();
         AnnotationType.init();
         logger.log(1, "* Initialized AnnotationType.  Time=["
               + (System.currentTimeMillis() - startTime) + "ms]");

         // Initialize Impact Analysis
         startTime = System.currentTimeMillis();
         ImpactMngr.init();
         logger.log(1, "* Initialized ImpactManager.  Time=["
               + (System.currentTimeMillis() - startTime) + "ms]");

         // Initialize metanode system
         startTime = System.currentTimeMillis();
         DmhMetaComponentMember.init();
         logger.log(1, "* Initialized DmhMetaComponentMember.  Time=["
               + (System.currentTimeMillis() - startTime) + "ms]");

         if (ConfigMgr.getBoolean("Common.isDistEnabled")) {
            // Initialize TablesManager
            startTime = System.currentTimeMillis();
            TablesInitializer.initialize();
            logger.log(1, "* Initialized TablesManager.  Time=["
                  + (System.currentTimeMillis() - startTime) + "ms]");
         }

         // Mark successful initialization
         isInitialized = true;

      }
      catch (WsaaException e) {
         initException = e;
         throw e;
      }
   }

   /**
    * <p>
    * Find the WsaaConfig directory itself. This diretory locates Common.cfg and related
    * configuration files.
    * 
    * <p>
    * There are 2 types of locaton you can provide.
    * <ul>
    * <li>The WsaConfig directory where Common.cfg sits itelf. We check that &lt;path&gt;/Common.cfg
    * exist (and readble) and if so we use the directory.</li>
    * <li>A WsaaHome directory that has a subdirectory config in which Common.cfg and other configu
    * files sit. We check that &lt;path&gt;/config/Common.cfg exists (and is readable) and if so we
    * use &lt;path&gt;/config as the wsaaConfig.</li>
    * </ul>
    * 
    * @param method Just use to log something intereteresting for support.
    * @param path The path that is presented to us to start the search.
    * @return Either null if no valid configuration direcory can be identified from the path given
    *         or the wsaaConfig directory.
    */
   private static String getWsaaConfig(String method, String path)
   {
      String newPath = null;

      if (StringUtils.isEmpty(path)) {
         return null;
      }

      // Check for /path/config/Common.cfg' and readability
      File f = new File(path + "/config/Common.cfg");
      if (f.exists() && f.canRead()) {
         newPath = f.getParent();
      }

      // Check for '/path/Common.cfg' and readability
      f = new File(path + "/Common.cfg");
      if (f.exists() && f.canRead()) {
         newPath = f.getParent();
      }

      if (newPath != null) {
         System.out.println("Found wsaaConfig using method [" + method + "]");
      }

      return newPath;

   }

}
