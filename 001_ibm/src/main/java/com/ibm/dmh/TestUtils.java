package com.ibm.dmh;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.UiConfig;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * Container for all the utility methods used for testing.
 */
public class TestUtils {

   public static String getUrlContents(String urlTxt, String user, String password)
         throws Exception
   {

      // We can either support a fully formed URL or just an app path
      // starting with '/'
      String url = urlTxt;
      if (urlTxt.startsWith("/")) {
         loadWsaaConfig();
         url = ConfigMgr.get("Common.AppServer.protocol") + "://" + ConfigMgr.get("Common.hostName")
               + ":" + ConfigMgr.get("Common.AppServer.port") + urlTxt;
      }

      // For the apps that need to login, hook the security system
      Authenticator.setDefault(new WsaaAuthenticator(user, password));

      // Read the contents of the page into a single string
      URLConnection connection = new URL(url).openConnection();
      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      StringBuffer sb = new StringBuffer();
      String s;
      try {
         while ((s = in.readLine()) != null) {
            sb.append(s);
         }
      }
      finally {
         in.close();
      }
      return sb.toString();
   }

   /**
    * Runs a command with the given arguments, environment and working directory, collecting its
    * standard output and error streams until it ends or the timeout (in seconds) is reached.
    */
   public static ProcessResults runProcess(String command, String[] args, String workingDir,
         String[] envVar, int timeout, boolean display)
   {

      if (args == null) {
         args = new String[0];
      }

      // Set up the full command to execute (command and all arguments)
      String[] cmdArray = new String[args.length + 1];
      cmdArray[0] = command;
      for (int i = 1; i < cmdArray.length; i++) {
         cmdArray[i] = args[i - 1];
      }

      ProcessResults pr = new ProcessResults(command, workingDir, args);
      try {
         Process process = Runtime.getRuntime().exec(cmdArray, envVar, new File(workingDir));
         OutputWatcherThread outWatcher = new OutputWatcherThread(OutputWatcherThread.STDOUT,
               process, timeout, display);
         OutputWatcherThread errWatcher = new OutputWatcherThread(OutputWatcherThread.STDERR,
               process, timeout, display);

         outWatcher.start();
         errWatcher.start();

         if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
            process.destroyForcibly();
         }
         pr.returnCode = process.waitFor();

         // Wait for the threads to finish their gets
         outWatcher.join(timeout * 1000L);
         errWatcher.join(timeout * 1000L);

         pr.stdout = outWatcher.buffer.toString();
         pr.stderr = errWatcher.buffer.toString();

      }
      catch (Exception e) {
         pr.exception = e;
      }

      return pr;
   }

   public static class ProcessResults {

      public String stdout;
      public String stderr;
      public String command;
      public String location;
      public String args;
      public int returnCode;
      public Exception exception;

      ProcessResults(String command, String location, String[] args) {
         this.command = command;
         this.location = location;
         this.args = "";
         for (int i = 0; i < args.length; i++) {
            this.args += "," + args[i];
         }
         this.args = this.args.length() > 0 ? this.args.substring(1) : this.args;
      }

      @Override
      public String toString()
      {
         StringBuffer sb = new StringBuffer();
         sb
               .append("\n================================================================================\n");
         sb.append("Command:   " + command + "\n");
         sb.append("Args:      " + args + "\n");
         sb.append("Location:  " + location + "\n");

         if (stdout != null) {
            sb
                  .append("--STDOUT------------------------------------------------------------------------\n");
            sb.append(stdout + "\n");
         }
         if (stderr != null) {
            sb
                  .append("--STDERR------------------------------------------------------------------------\n");
            sb.append(stderr + "\n");
         }
         if (exception != null) {
            sb
                  .append("--EXCEPTION---------------------------------------------------------------------\n");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            exception.printStackTrace(new PrintStream(baos));
            sb.append(baos.toString() + "\n");
         }
         sb
               .append("================================================================================\n");

         return sb.toString();
      }
   }

   /**
    * Class used by the runProcess method. Instances of this thread will wait on the input or error
    * stream of a process and append them to a StringBuffer. This thread ends as soon as the end of
    * the stream is reached or if a timeout occurs. This thread must be started by the user.
    * 
    * @see #runProcess
    */
   public static class OutputWatcherThread extends Thread {

      public static int STDOUT = 1;
      public static int STDERR = 2;
      public Process process;
      public StringBuffer buffer = new StringBuffer();
      public int type;
      public int timeout;
      public boolean display;

      /**
       * @param type Either <code>STDOUT</code> or <code>STDERR</code>.
       * @param process The process used to obtain the input stream from.
       * @param timeout Timeout (in seconds).
       * @param display Whether to echo the stream to System.out as it is read.
       */
      public OutputWatcherThread(int type, Process process, int timeout, boolean display)
      {
         this.process = process;
         this.timeout = timeout;
         this.display = display;
         this.type = type;
      }

      /**
       * Method to start reading stream.
       */
      public void run()
      {
         long timeoutTime = System.currentTimeMillis() + (timeout * 1000);
         InputStream is = type == STDOUT ? process.getInputStream() : process.getErrorStream();
         InputStreamReader reader = new InputStreamReader(is);

         // Start reading the stream
         int read = 0;
         try {
            while (((read = reader.read()) != -1) && System.currentTimeMillis() < timeoutTime) {
               buffer.append((char) read);
               if (display) {
                  System.out.print((char) read);
               }
            }
         }
         catch (Exception e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
            e.printStackTrace(new PrintStream(baos));
            buffer.append(baos.toString());
         }
         finally {
            try {
               is.close();
            }
            catch (IOException e) {
            }
         }
      }
   }

   public static class WsaaAuthenticator extends Authenticator {

      String user;
      String pw;

      public WsaaAuthenticator(String user, String pw) {
         this.user = user;
         this.pw = pw;
      }

      @Override
      protected PasswordAuthentication getPasswordAuthentication()
      {
         return new PasswordAuthentication(user, pw.toCharArray());
      }

   }

   public static void printTitle(String title)
   {
      System.out.println();
      System.out
            .println("================================================================================");
      System.out.println("   " + title);
      System.out
            .println("================================================================================");
   }

   public static void printSection(String section)
   {
      System.out.println();
      System.out
            .println("--------------------------------------------------------------------------------");
      System.out.println(section + "...");
   }

   public static String getWsaaConfigDir()
   {
      String wsaaConfig = System.getProperty("wsaaConfig");
      try {
         if (wsaaConfig == null) {
            wsaaConfig = new File("../WsaaMain/config").getCanonicalPath();
         }
      }
      catch (Exception e) {
         e.printStackTrace(System.err);
      }
      return wsaaConfig;
   }

   public static String getWsaaUser()
   {
      return System.getProperty("wsaaUser", ConfigMgr.get("Common.Database.username"));
   }

   public static String getWsaaPw()
   {
      return System.getProperty("wsaaPw", ConfigMgr.get("Common.Database.password"));
   }

   private static boolean wsaaIsInitialized = false;

   public static void initializeWsaa(boolean forceReinitialize, boolean verbose)
         throws WsaaException
   {

      if (wsaaIsInitialized && !forceReinitialize) {
         return;
      }

      String wsaaConfig = getWsaaConfigDir();

      if (verbose) {
         System.out.println("wsaaConfig=[" + wsaaConfig + "]");
      }

      if (verbose) {
         printSection("Running CommonInitializer");
      }
      CommonInitializer.init(wsaaConfig, "Console");
      if (verbose) {
         System.out.println("...done.");
      }

      UiConfig.init(false);

      wsaaIsInitialized = true;
   }

   private static boolean configIsLoaded = false;

   public static void loadWsaaConfig() throws ConfigRuntimeException
   {

      if (configIsLoaded) {
         // Already loaded, no need to load it again.
         return;
      }

      String wsaaConfig = getWsaaConfigDir();

      if (wsaaConfig == null || wsaaConfig.equals("")) {

         throw new ConfigRuntimeException(
               "The wsaaConfig System property was not found or does not exist.  Cannot load default configuration files.");
      }

      // Load Common.cfg from the wsaaConfig directory
      ConfigMgr.load(wsaaConfig);

      // Load avail configuration files from the wsaaHome/config directory
      String wsaaHome = ConfigMgr.get("Common.wsaaHome");
      if (!wsaaHome.equalsIgnoreCase(wsaaConfig + "/config")) {
         ConfigMgr.load(wsaaConfig + File.pathSeparator + wsaaHome + "/config");
      }

      configIsLoaded = true;

   }

   /**
    * Tests that the content of a given URL contains the specified string.
    * @param testName Name of the test that is being executed 
    * @param uri the relative uri of the APP as it appears in the URL, as such it is appended
    *        to the base URL of all Waas apps: <code>Urls.WsaaWebAppPath</code> and fetched. 
    * @param whatToFind <code>String[]</code> containing strings that should appear in the content
    *        of the URL. If a pattern is not found the test fails.
    */
   public static void testUriContent(String testName, String uri, String[] whatToFind)
   {
      try {
         initializeWsaa(false, true);
      }
      catch (WsaaException e) {
         e.printStackTrace();
         TestCase.fail(testName + " exception ocurred: " + e);
      }
      String baseUrl = ConfigMgr.get("Urls.WsaaWebAppPath");
      String url = baseUrl + uri;
      testUrlContent(testName, url, whatToFind);
   }
   
   /**
    * Tests that the content of a given URL contains the specified string.
    * @param testName Name of the test that is being executed 
    * @param url the URL to be tested.
    * @param whatToFind <code>String[]</code> containing strings that should appear in the content
    *        of the URL. If a pattern is not found the test fails.
    */
   public static void testUrlContent(String testName, String url, String[] whatToFind)
   {
      try {
         initializeWsaa(false, true);
         String user = getWsaaUser();
         String password = getWsaaPw();
         String page = getUrlContents(url, user, password);
         for (int i = 0; i < whatToFind.length; i++) {
            boolean found = page.indexOf(whatToFind[i]) >= 0;
            TestCase.assertTrue(testName + " Expected to find '" + whatToFind[i] + "' - not found in url: "
                  + url + ".", found);
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         TestCase.fail(testName + " exception ocurred: " + e);
      }
   }

}
