/*
 * Configures an installed server engine after its files are in place, and can also undo that
 * configuration. main runs the constructor first, which loads the install properties; a missing
 * properties file or an install type of 0 throws an Error before anything else happens. One "-u"
 * argument selects unInstall, and anything else selects install, which records a timestamp, asks
 * for license agreement and then calls run. run applies the optional work items chosen by
 * install.* flags, rewrites scripts and descriptors for the detected HTTP type, and finishes in
 * endInstall. installProp, context and serverUrl are shared between these steps; writeBWFFile
 * fills context and serverUrl, and later steps only read them, so both keep their initial values
 * when shortcut work is not selected.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogManager;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.ExtProperties;
import com.valvatia.util.IObscure;
import com.valvatia.util.LicenseAgreement;
import com.valvatia.util.ObscureFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Because the class implements Runnable, run can be handed to a thread. run skips the timestamp,
 * license and System.exit steps that install wraps around it.
 */
public class InstallBS implements Runnable {
  /**
   * Slot numbers in workItem for the three work items that checkWorkItems can enable.
   * workItemCount is the array length, so each slot number must stay below it.
   */
  private final static int propertiesWork = 2;
  private final static int startupWork = 6;
  private final static int shortcutWork = 7;
  private final static int workItemCount = 9;
  /**
   * This array is static, so every instance shares it. checkWorkItems clears all slots before
   * setting any, so flags from an earlier run never carry over into a checked run.
   */
  private static boolean[] workItem = new boolean[workItemCount];

  /**
   * Filled by initProps from the InstallProperties singleton. requiredProps may add a server.name
   * entry, recoverInstallProps adds server.http.port, and storeRecord clones the table instead of
   * changing it.
   */
  private Properties installProp;
  /**
   * Stays null until install, run, test or unInstall fetches the singleton. Methods that log must
   * therefore run after one of those entry points.
   */
  private InstallLogger          logger   = null;
  /**
   * Built only by writeBWFFile from the host, the optional port and the context. writeCompleteFile
   * records it only when it is non-null and non-blank.
   */
  private String serverUrl = null;
  /**
   * Static flag that install reads to decide whether to call System.exit. A GUI caller sets it
   * through setIsGui before starting install.
   */
  private static boolean isGui = false;

  /**
   * Stays "" unless writeBWFFile derives a value for the current HTTP type. run then writes it
   * into the factory properties, application.xml and web.xml, and writeCompleteFile records it.
   */
  private String context = ""; //context for automation engine

  /**
   * Created in run only for HTTP_WEBLOGIC, and in uninstallAppServer on that path. It stays null
   * when the WlUtils constructor throws. The weblogic-only branches of setupServerProps,
   * writeBWFFile and updateWLConfigXml dereference it.
   */
  private WlUtils utils = null;
  
  // this flag is used to confirm the internal test for debugging.
  private final static boolean isDebug = new Boolean(System.getProperty("isDebug", "false")).booleanValue();
  /**
   * Parsed like isDebug: only the system property value "true", in any letter case, turns it on.
   * When set, writeBWFFile and writeCompleteFile also log the full exception object.
   */
  private final static boolean isVerbose = new Boolean(System.getProperty("isVerbose", "false")).booleanValue();

  /**
   * Both branches first construct the instance, so a missing install.properties or an install type
   * of 0 ends the JVM with an Error before install or uninstall starts.
   */
  public static void main(String[] args) {

      InstallBS ibs = new InstallBS();
    	// Only exactly one argument equal to "-u", ignoring case, selects uninstall. No arguments,
    	// a null array, more than one argument or any other single argument all run the install.
    	if (args != null && args.length == 1 && args[0].equalsIgnoreCase("-u")) {
          ibs.unInstall();
      } else {
          ibs.install();
      }
  }

  /**
   * The install entry point. It writes the timestamp, obtains agreement, runs the configuration,
   * closes the log and then exits unless a GUI flag is set. When agreement is refused, only the
   * license step and the log close happen.
   */
  private void install() {

    // show the License Agreement screen unless running in silent mode or debug mode.
    // obtainAgreement returns whether or not the user agreed to the license.

    boolean userAgrees = false;

    // The logger is fetched first so that a failure while writing the timestamp can be recorded.
    logger = InstallLogger.getInstance();

    try {
      // If the timestamp cannot be written, the method logs a fatal entry and returns at once.
      // Nothing is configured and System.exit is not reached.
      SetupUtils.setupInstallTimeStamp();
    }
    catch (IOException e) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Fatal Exception: " + e.getMessage()
                         + SetupUtils.traceBackToString(e));
      return;
    }
    
    // The mode system property must equal "silentmode" exactly. Debug mode also skips the license
    // prompt.
    if (System.getProperty("mode", "").equals("silentmode") || isDebug) {
      userAgrees = true;
    }
    else {
      LicenseAgreement la = new LicenseAgreement("FactoryLicense");
      try {
        // An IOException leaves userAgrees false. The configuration is then skipped, but the log
        // is still closed and the process still exits.
        if (la.obtainAgreement()) {
            userAgrees = true;
        }
      }
      catch (IOException e) {
        System.out.println("Error obtaining agreement");
        System.out.println(e.getMessage() + SetupUtils.traceBackToString(e));
      }
    }

    if (userAgrees) {
        // run always ends in endInstall, which closes the logger itself and stops LogManager.
        run();
    }

    // Close our log file
    logger.close();
    
    // Without a GUI the JVM exits with status 0 whether the configuration was skipped, failed or
    // succeeded. The counts reach callers through the log, the completion file or the console
    // message.
    if (!getIsGui()) {
        System.exit(0);
    }
  }

  /**
   * Prints the result of SetupUtils.isWsad and ends the JVM with status -1 whether or not that
   * call throws.
   */
  private void test() {
    try {
      logger = InstallLogger.getInstance();
      System.out.println(SetupUtils.isWsad());
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.exit(-1);
  }

  /**
   * Loading the properties here means every entry point, uninstall included, sees installProp and
   * a valid install type before it starts.
   */
  public InstallBS() {
    // Initialize the install properties from install.properties
    initProps();
    // Its switch has only a default branch, so it returns without change for every HTTP type.
    setAppServerProps();
  }


  /**
   * Runs the configuration steps in a fixed order: work items, script edits, descriptor updates
   * and archive creation, then endInstall. Later steps read context and serverUrl set during
   * doWork, and most step failures are logged so that the remaining steps still run.
   */
  public void run() {

    logger = InstallLogger.getInstance();

    // The WlUtils helper exists only for HTTP_WEBLOGIC. If its constructor throws, the error is
    // counted and utils stays null for the later weblogic branches.
    if(SetupUtils.getHttpType()==Constants.HTTP_WEBLOGIC){
      try{
        utils = new WlUtils(installProp);
      }catch (IOException e){
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
      }
    }

    try{
      // A failed reset is logged as an error and the run continues. That error still counts
      // against the completion file written in endInstall.
      BSConfig.reset();
    }catch(Exception e){
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
    }

    try {

      // An Error from this check skips every remaining step inside the try. The catch below logs
      // it, and endInstall still runs.
      SetupUtils.verifyInstallType(getInstallType());

      // Check per flow mode (install.*)
      if (checkSilent() && checkWorkItems()) {
        // Reached only when install.stop is not "true" and the required properties exist. Because
        // && short-circuits, checkWorkItems is not evaluated at all when checkSilent fails, so
        // workItem keeps its earlier contents in that case.
        doWork();
      }

      // we need to remove http stack specific files.
      removeHttpStack();

      // Set JAVA_HOME in the helper scripts
      replaceJavaHome("compileJSP");
      // Each call edits one helper script under bin. A script that does not exist is skipped, with
      // a log entry only in debug mode.
      replaceJavaHome("resetproperty");
      replaceJavaHome("obscure");
      replaceJavaHome("deployment"+File.separator+"setEnv");
      // genbuilderapi is edited only on Windows; the other scripts are edited on every OS.
      if(SetupUtils.osIsWindows()){
          replaceJavaHome("genbuilderapi");
      }
      replaceJavaHome("migrate-profilesets");

      //update context info in factory properties and portlet factory properties
      try {
          // The same two entries go into both deployment property files. context is still "" when
          // writeBWFFile did not run or found no context, and rootDirectory is the canonical home
          // directory.
          Properties props = new Properties();
          props.setProperty("context", context);
          props.setProperty("rootDirectory", SetupUtils.getMyCanonical(BSConfig.getHomedir()));
          SetupUtils.saveProperties(props, BSConfig.getHomedir() +File.separator+"bin"+File.separator+"deployment"+File.separator+"factory.properties",true);
          SetupUtils.saveProperties(props, BSConfig.getHomedir() +File.separator+"bin"+File.separator+"deployment"+File.separator+"portlet_factory.properties",true);
      } catch (IOException e) {
          // Failing to write these files counts only as a warning, so the completion file can
          // still be written.
          logger.writeLogEntry(InstallLogger.TYPE_WARN, e);
      }
      //update the weblogic config.xml
      if (SetupUtils.getHttpType() == Constants.HTTP_WEBLOGIC) {
          try{
              updateWLConfigXml();
          }catch (IOException ee){
              logger.writeLogEntry(InstallLogger.TYPE_WARN, "failed to update config.xml", ee);
          }
      }

      //IAS
      if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
          // For HTTP_IPLANET the GUID is replaced before the archive is built below.
          IasUtils.replaceGuid();
      }
      //app servers deployed from an ear file
      if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE || SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
          try{
              EarUtils utils = new EarUtils(installProp);
              utils.modifyApplicationXml(context);
              // Under WSAD the web settings also receive the context, and the ear build below is
              // skipped.
              if (SetupUtils.isWsad()) {
                  utils.modifyWsadWebSetting(context);
              }
          }catch(IOException ee){
              logger.writeLogEntry(InstallLogger.TYPE_WARN, "failed to update application.xml", ee);
          }
          // Outside WSAD an ear file is built. setIsStandAlone(false) must be called before
          // EarCreator.main so that the creator runs in its embedded mode.
          if(!SetupUtils.isWsad()){
              logger.writeLogEntry("Creating ear file for the Automation Engine");
              EarCreator.setIsStandAlone(false);
              try{
                  // For HTTP_WEBSPHERE at version 5 the completion file is written before the ear
                  // is built. endInstall writes it again, with final counts, when no errors were
                  // logged.
                  if(SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE && WasUtils.getVersion()==Constants.WAS_VERSION_5){
                      writeCompleteFile();
                  }
                  EarCreator.main(null);
              }catch(IOException ee){
                  logger.writeLogEntry(InstallLogger.TYPE_WARN, "failed to create application ear file", ee);
              }
          }

      }

      // web.xml receives the context for every HTTP type, not only the ear-based ones.
      try{
          EarUtils utils = new EarUtils(installProp);
          utils.updateWebXml(context);
      }catch (IOException ee){
          logger.writeLogEntry(InstallLogger.TYPE_WARN, "failed to update web.xml", ee);
      }

      // For HTTP_TOMCAT, any Exception, not only IOException, is logged as an error, and the run
      // carries on.
      if(SetupUtils.getHttpType() == Constants.HTTP_TOMCAT){
          try{
              updateTcServerXml();
          }catch(Exception ee){
              logger.writeLogEntry(InstallLogger.TYPE_ERROR, "unable to update server.xml ", ee);
          }
      }

      //copy some jar files to the lib dir for WAS4
      was4copyLibs();

      //delete development only files for deployment installs
      removeDevOnlyFiles();

      //create the register batch/shell files for WAS and iAS
      createRegFile();

      // Debug mode edits login, logging, cluster and weblogic files after all the regular steps
      // are done.
      if(isDebug){
          setDebugValues();
      }
     }
    catch (Error e) {
      // Only Errors are caught here, such as those from verifyInstallType, and endInstall still
      // runs after them. A RuntimeException from any step leaves run before endInstall.
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
    }

    endInstall();

  }


  /**
   * Decides which optional steps doWork performs, and returns whether their required properties
   * are present. The flags only add: install.all sets slots 2, 6 and 7, and each specific flag
   * sets its own slot. For example, install.all false and install.startup true enables only the
   * startup script step.
   */
  private boolean checkWorkItems() {

    // Clearing every slot first means a flag that is now unset cannot stay enabled from an earlier
    // call on the shared static array.
    for (int ii = 0; ii < workItemCount; ii++) {
      workItem[ii] = false;
    }

    if ( SetupUtils.isTrue(installProp.get("install.all")) ) {
      workItem[propertiesWork] = true;
      workItem[startupWork] = true;
      workItem[shortcutWork] = true;
    }

    if ( SetupUtils.isTrue(installProp.get("install.properties")) ) {
      workItem[propertiesWork] = true;
    }

    if ( SetupUtils.isTrue(installProp.get("install.startup")) ) {
      workItem[startupWork] = true;
    }

    if ( SetupUtils.isTrue(installProp.get("install.shortcut")) ) {
      workItem[shortcutWork] = true;
    }

    // Setting the flags comes first because requiredProps reads workItem to decide which property
    // lists to check.
    if (!requiredProps()) {
      return false;
    }

    return true;
  }


  /**
   * Runs the selected steps in order: properties, then the startup script, then the shortcut. An
   * exception or Error from any step stops the steps after it and is logged as fatal. The boolean
   * results of storeProperties and setupRunScript are not read here.
   */
  private void doWork() {
    try {

      if (workItem[propertiesWork]) {
        storeProperties();
      }

      if (workItem[startupWork]) {
        setupRunScript();
      }

      if (workItem[shortcutWork]) {
        writeBWFFile();
      }

    }
    catch (Exception e) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Fatal Exception: " + e.getMessage() + SetupUtils.traceBackToString(e));
    }
    catch (Error e) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Fatal Error: " + e.getMessage() + SetupUtils.traceBackToString(e));
    }
  }


  /**
   * Called by the constructor and by recoverInstallProps, so every path has installProp set and a
   * non-zero install type. Both failure cases throw Error, which main does not catch.
   */
  private void initProps() {

    File file = new File(InstallProperties.instFile);
    if (!file.exists()) {
      throw new Error(InstallProperties.instFile + " does not exist");
    }

    // installProp refers to the table held by the InstallProperties singleton. persistInstallProps
    // later saves that singleton.
    installProp = InstallProperties.getInstance().getInstallProperties();

    // An install type of 0 is rejected. Later code branches on types 2, 3 and 4.
    if (getInstallType() == 0) {
      throw new Error("invalid value for factory type: property install.factoryType");
    }
  }


  /**
   * Returns false only when install.stop is exactly the string "true"; "TRUE" or "yes" do not stop
   * the install. The message goes to the console and the log, and any failure while logging is
   * ignored.
   */
  private boolean checkSilent() {

    if (installProp.get("install.stop") != null &&
        installProp.get("install.stop").toString().equals("true")) {
      String msg = "Auto install can not proceed until the install.properties file is configured.";
      System.out.println(msg);
      try {
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, msg);
      }
      catch (Exception e) {}
      return false;
    }

    return true;
  }


  /**
   * Returns false when a property list needed by a selected work item is incomplete. Each missing
   * key is logged by checkForProps. The startup list is empty and the cluster list is empty or
   * null, so in practice only a missing install.factoryType makes the result false.
   */
  private boolean requiredProps() {
    String[] requiredProperties        = {"install.factoryType", "server.name"};
    String[] requiredStartupScript     = new String[]{}; //no required props
    String[] requiredClusterProperties    = null;

    if (SetupUtils.getIsWebApp()) {
      requiredClusterProperties = new String[]{};  //no extra required props
    }

    boolean retval = true;

    // default server.name to localhost when it is missing
    if (installProp.getProperty("server.name") == null) {
      // Defaulting server.name before the check means it never counts as missing. For example, a
      // file with only install.factoryType passes.
      installProp.put("server.name", "localhost");
    }

    if (!checkForProps(requiredProperties)) {
      logger.writeLogEntry("Unable to install properties");
      retval = false;
    }

    // When properties work is selected, the base list is checked a second time, so a missing key
    // is logged again. The cluster list is checked only when getIsWebApp made it non-null.
    if (workItem[propertiesWork]) {
      if (!checkForProps(requiredProperties)) {
        retval = false;
        logger.writeLogEntry("Unable to install properties");
      }

      if (requiredClusterProperties != null && !checkForProps(requiredClusterProperties)) {
        retval = false;
        logger.writeLogEntry("Unable to install properties");
      }
    }

    if ( workItem[startupWork] &&
         !checkForProps(requiredStartupScript)
    ) {
      retval = false;
      logger.writeLogEntry("Unable to install startup script");
    }

    return retval;
  }


  /**
   * Checks every key without stopping at the first gap, so all missing keys are logged in one
   * pass. An empty array returns true, and a key counts as present even when its value is empty.
   */
  private boolean checkForProps(String[] requiredInstallProps) {
    boolean retval = true;

    for (int ii = 0; ii < requiredInstallProps.length; ii++) {
      if (installProp.get(requiredInstallProps[ii]) == null) {
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Missing required install.properties value: " + requiredInstallProps[ii]);
        retval = false;
      }
    }

    return retval;
  }


  /**
   * Finishes a run: saves properties, optionally stores a record, writes the completion file when
   * the log holds no errors, prints the totals, closes the log and stops LogManager. The silent
   * mode steps come after the log is closed.
   */
  private void endInstall() {

    if (!isDebug) {
      // Debug runs leave install.properties unchanged on disk.
      persistInstallProps();
    }

    // In record mode, a copy of the properties with obscured passwords goes to the file named by
    // recordFileName.
    if (System.getProperty("mode", "").equals("recordmode")) {
    	storeRecord();
    }

    int errorCount   = logger.getErrorCount();

    // Only a run with zero logged errors produces the completion file and restores the Windows
    // shortcuts. Warnings alone do not block it.
    if(errorCount == 0){
      writeCompleteFile();
      if (SetupUtils.osIsWindows()) {
        try {
          SetupUtils.restoreShortcuts();
        }
        catch (Exception e) {
          logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
        }
      }
    }

    int warningCount = logger.getWarningCount();
    // The error count is read again because restoreShortcuts may have logged an error after the
    // first read.
    errorCount = logger.getErrorCount();

    String msg = "Configuration of Automation Engine completed with " + errorCount + " errors and " + warningCount + " warnings.";
    logger.writeLogEntry(msg);
    System.out.println(msg);

    logger.close();
    // In silent mode the last log record is appended to the silent install log named by
    // silentLogFileName. An empty marker file, webengine.ready, is then created under LOGDIR;
    // createNewFile leaves an existing marker as it is.
    if(System.getProperty("mode", "").equals("silentmode")){
    	try {
          SetupUtils.appendFile(System.getProperty("silentLogFileName",""), logger.getLastRecord());
        }
        catch (Exception e) {
          System.out.println("unable to append configuration results to silent install log");
          e.printStackTrace();
        }
      File file = new File(Constants.LOGDIR + "/webengine.ready");
      try
      {
    	  file.createNewFile();
      }
      catch(Exception e)
      {
    	  e.printStackTrace();
      }
    }
    // LogManager is stopped last, after the marker file, so the logging above can still be
    // recorded.
    LogManager.stop();
  }


    /**
     * A failed save is only a warning, so it does not block the completion file. endInstall calls
     * this before it counts errors.
     */
    private void persistInstallProps() {
        try {
            logger.writeLogEntry("Saving install properties");
            InstallProperties.getInstance().store();
        } catch (Exception e) {
      logger.writeLogEntry(InstallLogger.TYPE_WARN, "Unable to save install.properties: " + e.getMessage() + SetupUtils.traceBackToString(e));
        }
    }

  /**
   * Writes server, cluster and then valvatia properties, and resets BSConfig after the writes. An
   * exception stops the remaining writes.
   */
  private boolean storeProperties() {

      try {
          logger.writeLogEntry("Configuring server.properties");
          setupServerProps();

          logger.writeLogEntry("Configuring cluster.properties");
          setupClusterProps();

          setupValvatiaProps();

          BSConfig.reset();
      } catch (Exception e) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Exception storing Properties: " + e.getMessage() + SetupUtils.traceBackToString(e));
          // doWork does not read this result. The failure shows only as a logged error, which
          // keeps endInstall from writing the completion file.
          return false;
      }

      return true;
  }

  /**
   * Builds server.properties entries and saves them through saveProperties. Install type 2 turns
   * off the timestamp check on the service directory, and every other type turns it on. The
   * protocol handler list depends on the HTTP type.
   */
  private void setupServerProps() throws IOException {
    Hashtable bht = new Hashtable(10);

    if (getInstallType() == 2) {
      bht.put("server.service.directory.checkTimestamp", "false");
    }
    else {
      bht.put("server.service.directory.checkTimestamp", "true");
    }

    // server.http.port is copied from installProp. If the key is missing, putTo leaves it out
    // instead of storing null.
    putTo(bht, "server.http.port");

    // For HTTP_WEBLOGIC, the SSL port is read through utils. Any exception, including one caused
    // by a null utils, is printed, and https.port is then not set.
    if (SetupUtils.getHttpType() == Constants.HTTP_WEBLOGIC) {
        String sslPort="";
        try{
            sslPort = utils.getSslPort(BSConfig.getHomedir());
        }catch(Exception e){
            e.printStackTrace();
        }
        if(isDebug){
            System.out.println("detected ssl port: "+sslPort);
        }
        // A null or blank SSL port leaves server.https.port unset, so an existing value in the
        // file is not overwritten by an empty one.
        if(sslPort!=null && sslPort.trim().length()!=0){
            bht.put("server.https.port", sslPort);
        }
    }

    if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE) {
          // WebSphere gets an extra handler package in front, joined with "|". Other server types
          // get only the product security package.
          bht.put("java.protocol.handler.pkgs", "com.ibm.net.ssl.internal.www.protocol|com.valvatia.security");
    }
    else {
          bht.put("java.protocol.handler.pkgs", "com.valvatia.security");
    }

    SetupUtils.saveProperties(bht, Constants.serverprops_path, true);
  }


  /**
   * Types 3 and 4 select the reloading builder manager and the "development" server type. Every
   * other type selects the plain XML manager and "deployment". For example, type 2 yields
   * deployment.
   */
  private void setupValvatiaProps() throws IOException {
    Properties props = new Properties();
    if ( getInstallType() != 3 &&
         getInstallType() != 4 ) {
      props.setProperty("valvatia.settings.buildermanagerclass", "com.valvatia.generation.implementation.XmlBuilderManager");
      props.setProperty("valvatia.server.type", "deployment");
    }
    else {
      props.setProperty("valvatia.settings.buildermanagerclass", "com.valvatia.generation.implementation.ReloadingXmlBuilderManager");
      props.setProperty("valvatia.server.type", "development");
    }

    // For HTTP_IPLANET a JSP scriptlet is added that throws when a generated page is requested
    // without a webAppAccess object.
    if(SetupUtils.getHttpType()==Constants.HTTP_IPLANET){
        String key="pageprocessor.iAS.preconditionCode";
        String value="<% if(webAppAccess==null) throw new com.valvatia.webapp.engine.WebAppRuntimeException(\"Direct access to dynamically generated JSP files is not allowed.\"); %>";
        props.setProperty(key, value);
    }

    ExtProperties.store(props, Constants.bowstreetprops_path, true);
  }


  /**
   * Hashtable.put throws NullPointerException for a null value. That exception is swallowed, so a
   * missing install property leaves the key absent rather than failing the step.
   */
  private void putTo(Hashtable bht, String key) {
    String value = (String)installProp.get(key);
    try {
      bht.put(key, value);
    }
    catch (Exception e) {}
  }


  /**
   * Writes cluster.properties entries. The compiler defaults to "javac", and the method classpath
   * comes from SetupUtils. The profile cache wait is "60" for types other than 3 and 4, and "1"
   * for those two.
   */
  private void setupClusterProps() throws IOException {

    Hashtable pht = new Hashtable(10);

    pht.put("valvatia.methods.compiler", installProp.getProperty("valvatia.methods.compiler", "javac"));
    pht.put("valvatia.methods.classPath", SetupUtils.getMethodClasspath(installProp));

    if (getInstallType() != 3 &&
        getInstallType() != 4) {
       pht.put("valvatia.profiles.cache.waitTime", "60");
    }
    else {
      pht.put("valvatia.profiles.cache.waitTime", "1");
    }

    SetupUtils.saveProperties(pht, Constants.clusterprops_path, true);
  }


  /**
   * Only HTTP_WEBLOGIC edits a start script. HTTP_WEBSPHERE and HTTP_IPLANET report success
   * without changing anything, and any other type returns false, which doWork does not read.
   */
  private boolean setupRunScript() throws IOException {
    if(SetupUtils.getHttpType()==Constants.HTTP_WEBLOGIC){
      return setupWlRunScript();
    }else if(SetupUtils.getHttpType()==Constants.HTTP_WEBSPHERE){
      return setupWasRunScript();
    }else if(SetupUtils.getHttpType()==Constants.HTTP_IPLANET){
      return true;
    }else{
      return false;
    }
  }

  /**
   * modify weblogic start script
   * add Valvatia Jars to the class path
   */
  private boolean setupWlRunScript() throws IOException {
    String classPathAdditions = "";
    // The script is left untouched, and the step reports success, unless
    // install.updateWebLogicScript is true.
    if (!SetupUtils.isTrue(this.installProp.get("install.updateWebLogicScript"))) {
      return true;
    }
    if(classPathAdditions==null || classPathAdditions.trim().length()==0){
      classPathAdditions = "";
    }

    classPathAdditions = classPathAdditions.trim();
    // The entries to add are merged, without duplicates, with the JDK tools.jar path. That path is
    // "" when no JDK is configured.
    classPathAdditions = SetupUtils.noDuplicatesInPath(classPathAdditions, getAdditionalWlLibCp());
    if (isDebug) {
      System.out.println("bow class path to add: " + classPathAdditions);
    }

    // This is the start script path from install.webLogicScriptPath. A missing file is logged as a
    // plain entry and returns false.
    String fileName = installProp.getProperty("install.webLogicScriptPath");

    File file = new File(fileName);
    if (!file.exists()) {
      logger.writeLogEntry("weblogic start script " + fileName + " does not exist");
      return false;
    }

    // Any earlier .bak is deleted and a fresh copy is made before editing. If the copy fails, the
    // method returns before the script is touched.
    String bakName = fileName + ".bak";
    File bak = new File(bakName);
    if (bak.exists()) {
      bak.delete();
      logger.writeLogEntry("removed " + bak.getAbsolutePath());
    }
    try {
      SetupUtils.copy(fileName, bakName);
      logger.writeLogEntry("renamed " + fileName + " to " + bakName);
    } catch (Exception e) {
      logger.writeLogEntry("failed to rename " + fileName + " to " + bakName);
      logger.writeLogEntry(InstallLogger.TYPE_ERROR,e);
      return false;
    }

    String bowPathKey = null;
    // Windows scripts assign the variable with "set NAME", and other scripts with "NAME". The same
    // key is matched case-insensitively at the start of each trimmed line.
    if(SetupUtils.osIsWindows()){
      bowPathKey = "set AUTOMATION_ENGINE_CLASS_PATH";
    }else{
      bowPathKey = "AUTOMATION_ENGINE_CLASS_PATH";
    }

    String bowPathValue = SetupUtils.getValue(fileName,bowPathKey,true);
    if(isDebug){
      System.out.println("existing bow classpath: "+bowPathValue);
    }
    // With no existing value, the additions are used with every trailing path separator stripped.
    // For example, "a.jar;" on Windows becomes "a.jar". An existing value is merged with the
    // additions instead.
    if (bowPathValue == null || bowPathValue.trim().length() == 0) {
      bowPathValue = classPathAdditions;
      while(bowPathValue.endsWith(File.pathSeparator)){
        bowPathValue = bowPathValue.substring(0,bowPathValue.length()-1);
      }
    } else {
      bowPathValue = bowPathValue.trim();
      bowPathValue = SetupUtils.noDuplicatesInPath(classPathAdditions, bowPathValue);
    }
    bowPathValue = Port.deQuoteFilename(bowPathValue);
    if(isDebug){
      System.out.println("bow classpath to set: "+bowPathValue);
    }
    // Each -classpath argument gets a reference to the variable in the OS's own syntax, so the jar
    // list is kept only on the assignment line.
    String bowPathAddon = null;
    if(SetupUtils.osIsWindows()){
      bowPathAddon = "%AUTOMATION_ENGINE_CLASS_PATH%";
    }else{
      bowPathAddon = "${AUTOMATION_ENGINE_CLASS_PATH}";
    }
    ArrayList list = new ArrayList(1000);
    int index = -1;
    String head = null;
    String tail = null;
    try {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      String line;
      boolean isFound=false;
      boolean isBowKeyExist=false;
      String cp1=" -classpath ";
      String cp2=" -cp ";
      // Every existing assignment line for the variable is dropped. One fresh assignment, followed
      // by a blank line, is inserted just before the first line that contains a classpath option,
      // so reruns do not pile up assignments.
      while ((line = in.readLine()) != null) {
        if (line.trim().toLowerCase().startsWith(bowPathKey.toLowerCase())) {
          isBowKeyExist = true;
          continue;
        }
        // "-cp" is rewritten to "-classpath" first, so the search below finds both spellings.
        line = SetupUtils.replaceStr(line,cp2,cp1,true);

        index = line.toLowerCase().indexOf(cp1);
        if (index != -1){
          if(!isFound){
            isFound = true;
            // When an old assignment was dropped, a trailing blank line in front of it is removed
            // as well. Otherwise each rerun would leave one more empty line in the script.
            if (isBowKeyExist && list.size()>0 && ((String) list.get(list.size() - 1)).trim().length() == 0) {
              list.remove(list.size()-1);
            }

            list.add(bowPathKey + "=" + bowPathValue);
            list.add("");
          }
          // The line is split into three parts. For example, "java -classpath x.jar Main" gives
          // head "java -classpath ", classpath "x.jar" and tail "Main", and the middle part
          // becomes the variable reference merged with "x.jar".
          head = line.substring(0, index + cp1.length());
          String wlClassPath = SetupUtils.getClassPath(line);
          tail = line.substring(index + cp1.length() + wlClassPath.length()).trim();
          String newClassPath = SetupUtils.noDuplicatesInPath(bowPathAddon, wlClassPath);
          // add double quote
          if((bowPathValue.indexOf(" ")!=-1 || SetupUtils.isQuoted(wlClassPath)) && !SetupUtils.isQuoted(newClassPath)){
            newClassPath = "\""+newClassPath+"\"";
          }
          line = head + newClassPath + " " + tail;
          list.add(line);
        }else{
          list.add(line);
        }
      }
      in.close();
      // The script is rewritten in place from the collected lines. The .bak copy stays as the
      // pre-edit version.
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
      for (int i = 0; i < list.size(); i++) {
        out.println( (String) list.get(i));
      } // for

      out.close();
      return true;
    }
    catch (Exception e) {
    	logger.writeLogEntry("failed to set classpath for weblogic start script");
    	logger.writeLogEntry(InstallLogger.TYPE_ERROR,e);
    	// On a read or write failure the step returns false. The .bak copy made above is still in
    	// place.
    	return false;
    }
  }

  private boolean setupWasRunScript(){
    return true;
  }

  private void writeBWFFile() throws IOException {
    logger.writeLogEntry("Installing server shortcut");
    try {
      File BWFFile = new File(Constants.FACTORY_SHORTCUTS_PATH+File.separator+"bowstreetwebfactory.html");

      PrintWriter pw = new PrintWriter(
          new FileOutputStream(BWFFile));
      pw.println("<HTML>");
      pw.println("<HEAD>");
      pw.print("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0;URL=http://");

      String serverName = installProp.getProperty("server.name", "127.0.0.1");
      serverUrl=serverName;

      String portString = (String) installProp.get("server.http.port");
      // Port 80, an empty value or a missing port is left out of the URL. For example, host "h"
      // with port "8080" gives "h:8080", while port "80" gives "h".
      if (portString != null && portString.trim().length() != 0 && !portString.trim().equals("80")) {
        serverUrl = serverUrl+":" + portString;
      }
      // For HTTP_WEBLOGIC the web app name is appended, and also becomes the context, only when it
      // differs from the default web app of the configured target.
      if(SetupUtils.getHttpType()==Constants.HTTP_WEBLOGIC){
        String targetWebApp = installProp.getProperty("install.webLogic.webAppComponent.name");
        String defaultWebApp = utils.getDefaultWebApp(BSConfig.getHomedir(), installProp.getProperty("install.webLogic.webAppComponent.target"));
        if(targetWebApp!=null && defaultWebApp!=null && !targetWebApp.equals(defaultWebApp)){
          serverUrl=serverUrl+"/"+targetWebApp;
          context = targetWebApp;
        }
      }else if(SetupUtils.getHttpType()==Constants.HTTP_WEBSPHERE){
        if(isDebug){
          System.out.println("set websphere context  in shortcut");
        }
        // For HTTP_WEBSPHERE a slash is inserted into the URL when the context lacks one, but
        // context itself keeps the raw value. For example, "wf" gives URL "h:8080/wf" and context
        // "wf". An empty context is logged as an error and adds nothing.
        context = installProp.getProperty("install.webSphere.webModule.context", "").trim();
        if (context == null || context.length()==0){
          logger.writeLogEntry(InstallLogger.TYPE_ERROR, "install.webSphere.webModule.context should not be empty");
        } else {
          if(!context.startsWith("/")){
            serverUrl=serverUrl + "/";
          }
        }
        serverUrl=serverUrl+context;
      }else if(SetupUtils.getHttpType()==Constants.HTTP_IPLANET){
          if(isDebug){
              System.out.println("set iplanet context in shortcut");
          }
          // For HTTP_IPLANET the context is the web URI under /NASApp, with exactly one slash
          // between them. For example, "app" or "/app" both give "/NASApp/app". An empty URI is
          // logged as an error and leaves context unchanged.
          EarCreator ec = new EarCreator();
          String webUri = ec.getWebUri();
          if(webUri==null || webUri.length()==0){
              logger.writeLogEntry(InstallLogger.TYPE_ERROR,"iplanet context should not be empty");
          }else{
              if(!webUri.startsWith("/")){
                  context = "/NASApp/"+webUri;
              }else{
                  context = "/NASApp"+webUri;
              }
          }
          serverUrl=serverUrl+context;
      }else if(SetupUtils.getHttpType()==Constants.HTTP_TOMCAT){
          // For HTTP_TOMCAT the web URI is appended and becomes the context whenever it is
          // non-blank; there is no default-app comparison.
          String targetWebApp = TcUtils.getWebUri();
          if(targetWebApp!=null && targetWebApp.trim().length()!=0){
              serverUrl=serverUrl+"/"+targetWebApp;
              context = targetWebApp;
          }
      }
      pw.print(serverUrl);
      pw.print("/webengine/factory/admin/FactoryAdmin");
      pw.println("\">");
      pw.println("</HEAD>");
      pw.println("</HTML>");
      pw.close();
    }
    catch (IOException ioe) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Error writing " + Constants.FACTORY_SHORTCUTS_PATH + File.separator
                          + "ValvatiaWebFactory.html " + ioe.getMessage()
                          + SetupUtils.traceBackToString(ioe));
      if (isVerbose) {
    	  logger.writeLogEntry(ioe);
      }
    }
  }


  /**
   * Creates the completion file and then stores a summary into the same file. The summary holds
   * the HTTP type, server URL, edition, host, port, context, and the error and warning counts at
   * the moment of the call. A later call replaces these with newer counts.
   */
  private void writeCompleteFile() {
    try {
      SetupUtils.writeCompleteFile(Constants.compfile_name);

      Properties props = new Properties();
      props.setProperty("httpType",new Integer(SetupUtils.getHttpType()).toString());
      if(serverUrl!=null && serverUrl.trim().length()!=0){
        props.setProperty("serverUrl",serverUrl);
      }

      // The WebSphere edition is recorded when it can be read. A failure to read it is logged only
      // in debug mode, and the entry is then omitted.
      if(SetupUtils.getHttpType()==Constants.HTTP_WEBSPHERE){
        try{
          props.setProperty("wasEdition",new Integer(WasUtils.getEdition()).toString());
        }catch(IOException ee){
          if(isDebug){
            logger.writeLogEntry(InstallLogger.TYPE_WARN,"failed to set wasEdition",ee);
          }
        }
      }

      props.setProperty("host",installProp.getProperty("server.name",""));
      props.setProperty("port",installProp.getProperty("server.http.port",""));
      props.setProperty("context",context);
      props.setProperty("error",new Integer(logger.getErrorCount()).toString());
      props.setProperty("warning",new Integer(logger.getWarningCount()).toString());
      // A failure while storing the summary is only a warning. An IOException from creating the
      // file itself is handled below as an error.
      try
      {
      	ExtProperties.store(props,Constants.compfile_name, true);
      }
      catch(Exception e)
      {
    	logger.writeLogEntry(InstallLogger.TYPE_WARN,"failure during update the setup.complete file");
        logger.writeLogEntry(e);
      }
    }
    catch (IOException ioe) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Error writing " + Constants.compfile_name + " file"
                          + ioe.getMessage() + SetupUtils.traceBackToString(ioe));
      if (isVerbose) {
        logger.writeLogEntry(ioe);
      }
    }
  }


  /**
   * Delegates to the singleton each time, so the value follows whatever InstallProperties
   * currently holds.
   */
  private int getInstallType() {
      return InstallProperties.getInstance().getInstallType();
  }

  private Properties getInstallProperties() {
      return installProp;
  }

  // uninstall

  private static final String unInstLogFile = BSConfig.getHomedir()+File.separator+"logs"+File.separator+"uninstall.log";
  /**
   * Reverses the configuration in order: properties, app server entries, files, shortcuts.
   * endUninstall runs in the finally block even when a step throws, and it writes the uninstall
   * marker.
   */
  private void unInstall(){

    try {
      if (isVerbose) {
        System.out.println("entering uninstall automation engine");
      }

      // initialize logging to capture install process
      logger = InstallLogger.getInstance();

      // Reloads the properties and adds the HTTP port from the current server configuration.
      recoverInstallProps();

      uninstallAppServer();

      uninstallFiles();

      uninstallShortcuts();
    }
    catch (Exception e) {
      if (logger != null) {
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
      }
    }
    finally {
      endUninstall();
    }

    logger.close();
  }


  /**
   * initProps reassigns installProp, so the port is written into the table it loads. The value
   * comes from BSConfig, with "" when unset.
   */
  private void recoverInstallProps() {
    installProp = new Properties();
    initProps();
    loadPropertyFromBSConfig(installProp, "server.http.port");
  }

  /**
   * Copies one key from BSConfig into the given table. A missing key becomes an empty string
   * rather than being left out.
   */
  private void loadPropertyFromBSConfig(Properties props, String key) {
    props.setProperty(key, BSConfig.getProperty(key, ""));
  }

  /**
   * Stores a copy of installProp with three password entries replaced by their obscured form.
   * installProp itself keeps the plain values. A missing recordFileName gives an empty path, and
   * the store failure is then only a warning.
   */
  private void storeRecord() {
    String fileName = System.getProperty("recordFileName","").trim();
    Properties props = (Properties) installProp.clone();
    ObscureFactory obscureFactory = ObscureFactory.getInstance();
    IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
    props.setProperty("valvatia.directory.access.LDSPass", obscureHandler.obscure((String)installProp.get("valvatia.directory.access.LDSPass")));
    props.setProperty("install.valvatia.adminPassword", obscureHandler.obscure((String)installProp.get("install.valvatia.adminPassword")));
    props.setProperty("install.ldap.adminPassword",obscureHandler.obscure((String)installProp.get("install.ldap.adminPassword")));
    try{
       ExtProperties.store(props,fileName,true);
     }catch (Exception e) {
       logger.writeLogEntry(InstallLogger.TYPE_WARN,"unable to create record file for webengine configuration, file name: "+fileName);
     }
  }

  private void uninstallFiles() {
  }

  /**
   * Creates uninstall.ready under LOGDIR, making parent folders when needed, and fills it with the
   * error and warning counts. It then logs the totals and closes the log. Any exception is only
   * printed.
   */
  private void endUninstall() {
    String complete_file_name=Constants.LOGDIR+"/uninstall.ready";
    try {
      File file = new File(complete_file_name);
      File parent = file.getParentFile();
      if(!parent.exists()){
        parent.mkdirs();
      }
      file.createNewFile();
      Properties props = new Properties();
      props.setProperty("error",Integer.toString(logger.getErrorCount()));
      props.setProperty("warning",Integer.toString(logger.getWarningCount()));
      ExtProperties.store(props, complete_file_name, true);
      if (logger != null) {
        int warningCount = logger.getWarningCount();
        int errorCount = logger.getErrorCount();
        String msg = "Uninstallation completed with " + errorCount + " errors and " + warningCount + " warnings.";
        logger.writeLogEntry(msg);
        logger.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Deletes descriptor and script files that belong to HTTP types other than the detected one.
   * Some files are deleted on every run, whatever the type. Deletions logged through
   * deleteFileVerbose are reported, while the others run without a log entry.
   */
  private void removeHttpStack()
  {
    File file = null;
	if (SetupUtils.getHttpType() != Constants.HTTP_WEBLOGIC) {
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"weblogic.xml",logger);
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+".."+File.separator+"factory"+File.separator+"login"+File.separator+"wlslogout.jsp",logger);
      SetupUtils.deleteFile(BSConfig.getHomedir()+File.separator+"work"+File.separator+"source"+File.separator+"com"+File.separator+"valvatia"+File.separator+"examples"+File.separator+"WLDebugBase");
    }

    if (SetupUtils.getHttpType() != Constants.HTTP_WEBSPHERE) {
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"ibm-web-bnd.xmi",logger);
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"ibm-web-ext.xmi",logger);
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+".."+File.separator+".."+File.separator+"META-INF"+File.separator+"ibm-application-bnd.xmi",logger);
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+".."+File.separator+".."+File.separator+"META-INF"+File.separator+"ibm-application-ext.xmi",logger);
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"bin"+File.separator+"websphere_redeploy.bat",logger);
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"bin"+File.separator+"websphere_redeploy.sh",logger);
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"bin"+File.separator+"websphere_redeploy.tcl",logger);
    }

      file = null;
      file = new File(BSConfig.getHomedir()+"/jre1.3");
      SetupUtils.deleteFile(file);

      file = new File(BSConfig.getHomedir()+"/install/WebEngine.ico");
      SetupUtils.deleteFile(file);

	if (SetupUtils.getHttpType() != Constants.HTTP_IPLANET) {
      SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"ias-web.xml",logger);
    }
	
    // On HTTP_WEBSPHERE with the portlet edition, the install guides for the other three server
    // types are removed. Under WSAD the readme in classes is also removed.
    if(SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE)
    {
    	if (LicenseBusinessLogic.isPortletFactory()) {
    		SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"config/install.properties.guide.iplanet",logger);
    		SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"config/install.properties.guide.weblogic",logger);
    		SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"config/install.properties.guide.tomcat",logger);
    	}
    	if (SetupUtils.isWsad()) {
    		SetupUtils.deleteFileVerbose(BSConfig.getHomedir()+File.separator+"classes/readme.txt",logger);
    	}
    }

  }
  /*
   * set "JAVA_HOME" in a batch or shell script to the configured JDK path.
   */
  private void replaceJavaHome(String batchFileName){
      String fileName = null;
      // Windows uses the .bat script. Elsewhere the .sh script is preferred, with the
      // extensionless name as a fallback; for example, "obscure" becomes bin/obscure.sh, or else
      // bin/obscure.
      if(SetupUtils.osIsWindows()){
          fileName=BSConfig.getHomedir()+"/bin/"+batchFileName+".bat";
      }else{
          fileName=BSConfig.getHomedir()+"/bin/"+batchFileName+".sh";
          File file=new File(fileName);
          if(!file.exists()){
                fileName=BSConfig.getHomedir()+"/bin/"+batchFileName;
          }
      }
      try{
        File file = new File(fileName);
        // A missing script is skipped silently outside debug mode, so optional helpers need not
        // exist.
        if(!file.exists()){
            if (isDebug) {
                logger.writeLogEntry(InstallLogger.TYPE_INFO,fileName + " does not exist");
            }
            return;
        }
      if(SetupUtils.osIsWindows()){
        // JAVA_HOME is set to the configured JDK path. Windows uses the "set JAVA_HOME" form, and
        // other systems use the plain assignment.
        SetupUtils.setValue(fileName,"set JAVA_HOME",SetupUtils.getJdkPath(installProp),false);
      }else{
        SetupUtils.setValue(fileName,"JAVA_HOME",SetupUtils.getJdkPath(installProp),false);
      }
    }catch(IOException e){
      logger.writeLogEntry(InstallLogger.TYPE_ERROR,"error modifying "+fileName);
    }
  }

  /**
   * Works only on Windows. It removes the product shortcut folder from the All Users Start Menu,
   * found relative to the parent of user.home, and also from the All Users.WIN2000 layout when
   * that folder exists.
   */
  private void uninstallShortcuts(){
    if (SetupUtils.osIsWindows()) {
      String userHome = System.getProperty("user.home");
      if (userHome == null) {
    	logger.writeLogEntry(InstallLogger.TYPE_WARN,"user home is not defined, shortcuts are not removed");
        return;
      }
      SetupUtils.deleteFile(new File(userHome + "/../All Users/Start Menu/" + Constants.shortcutPath));
      // also check parallel dir structure - All Users.WIN2000
      File file = new File(userHome +File.separator+ "../All Users.WIN2000");
      if (file.exists()) {
        SetupUtils.deleteFile(new File(userHome + "/../All Users.WIN2000/Start Menu/" + Constants.shortcutPath));
      }
    }
  }

  /**
   * The switch has only a default branch, so the method returns without change for every HTTP
   * type.
   */
  private void setAppServerProps(){
    switch(SetupUtils.getHttpType()){
    default:
      return;
    }
  }

  /**
   * Adds or updates the Application and WebAppComponent entries in config.xml from install
   * properties, then rewrites the file. Each missing property is logged as an error, but the
   * update still goes ahead, so the errors then block the completion file.
   */
  private void updateWLConfigXml() throws IOException {
      if (SetupUtils.getHttpType() != Constants.HTTP_WEBLOGIC) {
          return;
      }

    //check if the required properties are missing
    if(installProp.getProperty("install.webLogic.application.name","").trim().length()==0)
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Missing required install.properties value: install.webLogic.application.name");
    if(installProp.getProperty("install.webLogic.webAppComponent.name","").trim().length()==0)
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Missing required install.properties value: install.webLogic.webAppComponent.name");
    if(installProp.getProperty("install.webLogic.webAppComponent.target","").trim().length()==0)
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Missing required install.properties value: install.webLogic.webAppComponent.target");
    if(installProp.getProperty("install.webLogic.webAppComponent.ServletReloadCheckSecs","").trim().length()==0)
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Missing required install.properties value: install.webLogic.webAppComponent.ServletReloadCheckSecs");

    //update config.xml
    TaggedData webAppNode = utils.getWebAppNode();
    //application node and domain node
    TaggedData appNode = null;
    TaggedData domainNode = null;
    // With no existing web app node, new Application and WebAppComponent elements are added under
    // the domain root. Otherwise the existing node's parent and grandparent are reused, so reruns
    // update entries in place.
    if(webAppNode==null){
      //add application and webapp node
      domainNode  = utils.getConfigXml();
      appNode = domainNode.addElement("Application");
      webAppNode = appNode.addElement("WebAppComponent");
    }else{
        domainNode = webAppNode.getParent().getParent();
        appNode    = webAppNode.getParent();
    }
      appNode.setAttribute("Deployed", "true");
      appNode.setAttribute("Name",installProp.getProperty("install.webLogic.application.name"));
      File homeDirFile = new File(SetupUtils.getMyCanonical(BSConfig.getHomedir()));
      //path should be {deploy dir}
      String path = homeDirFile.getParentFile().getParentFile().getAbsolutePath();
      appNode.setAttribute("Path",  path);
      webAppNode.setAttribute("Name",  installProp.getProperty("install.webLogic.webAppComponent.name"));
      webAppNode.setAttribute("Targets",  installProp.getProperty("install.webLogic.webAppComponent.target"));
      webAppNode.setAttribute("ServletReloadCheckSecs",  installProp.getProperty("install.webLogic.webAppComponent.ServletReloadCheckSecs"));
      webAppNode.setAttribute("URI", homeDirFile.getParentFile().getName());

      String configPath = homeDirFile.getParentFile().getParentFile().getParentFile().getAbsolutePath()+File.separator+"config.xml";
      try{
          // The whole domain tree is written out, and then the fixed header comment is inserted
          // into the new file. Failures are logged as errors.
          domainNode.writeXml(new FileWriter(configPath));
          SetupUtils.insertStrToFile(Constants.WlConfigXmlComment,configPath);
      }catch(Exception e){
          logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
      }
  }

  /**
   * Does nothing unless the HTTP type is HTTP_TOMCAT.
   */
  private void updateTcServerXml() throws IOException{
      if(SetupUtils.getHttpType()!=Constants.HTTP_TOMCAT){
          return;
      }
      updateTcWebApp();
  }

  /**
   * Finds the Context element for the web URI, or creates one under the Host, then sets its
   * attributes and rewrites server.xml in the conf directory. For example, URI "wf" gives path
   * "/wf", docBase "wf", debug "0" and reloadable "true".
   */
  private void updateTcWebApp() throws IOException{
      //update server.xml
      TaggedData contextNode = TcUtils.getContextNode();
      //Host node
      TaggedData hostNode = null;
      if(contextNode==null){
        //add context node
        hostNode = TcUtils.getHostNode();
        contextNode = hostNode.addElement("Context");
      }

      contextNode.setAttribute("path",  "/"+TcUtils.getWebUri());
      contextNode.setAttribute("docBase", TcUtils.getWebUri());
      contextNode.setAttribute("debug",  "0");
      contextNode.setAttribute("reloadable", "true");

      try{
          String confDir = TcUtils.getConfDir();
          File config = new File(confDir + File.separator+"server.xml");
          String configPath = config.getAbsolutePath();
          TaggedData serverNode = TcUtils.getServerNode();
          serverNode.writeXml(new FileWriter(configPath));
      }catch(Exception e){
          logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
      }
  }

  /**
   * Returns the JDK's lib/tools.jar path, for example "/opt/jdk/lib/tools.jar" for JDK "/opt/jdk".
   * It returns "" when the JDK path cannot be read or is blank, and logs an error in both cases.
   */
  private String getAdditionalWlLibCp(){
    String jdkPath = null;
    try{
      jdkPath = SetupUtils.getJdkPath(installProp);
    }catch (Exception e){
      logger.writeLogEntry(InstallLogger.TYPE_ERROR,e);
      return "";
    }
    if(jdkPath==null || jdkPath.trim().length()==0){
      logger.writeLogEntry(InstallLogger.TYPE_ERROR,"failed to add tools.jar to the classpath of weblogic start script");
      return "";
    }else{
      return jdkPath + File.separator + "lib" + File.separator + "tools.jar";
    }
  }

   /**
    * Static, so it affects every instance. It must be set before install runs for that method to
    * skip System.exit.
    */
   public static void setIsGui(boolean isGui){
       InstallBS.isGui = isGui;
   }
   public static boolean getIsGui(){
       return isGui;
   }

   /**
    * Removes the Application element that holds the web app from config.xml and rewrites the file
    * at the same path that updateWLConfigXml computes. A missing web app node is only a warning,
    * and the file is then left as it is.
    */
   private void unConfigConfigXml() throws IOException {
        if (SetupUtils.getHttpType() != Constants.HTTP_WEBLOGIC) {
            return;
        }

      //update config.xml
      TaggedData webAppNode = utils.getWebAppNode();
      //application node and domain node
      TaggedData appNode = null;
      TaggedData domainNode = null;
      if(webAppNode==null){
        logger.writeLogEntry(InstallLogger.TYPE_WARN,"didn't find the webapp node in config.xml");
        return;
      }else{
          domainNode = webAppNode.getParent().getParent();
          appNode    = webAppNode.getParent();
      }
      appNode.removeElementNode();

      File homeDirFile = new File(SetupUtils.getMyCanonical(BSConfig.getHomedir()));
      String configPath = homeDirFile.getParentFile().getParentFile().getParentFile().getAbsolutePath()+File.separator+"config.xml";
      try{
          domainNode.writeXml(new FileWriter(configPath));
          SetupUtils.insertStrToFile(Constants.WlConfigXmlComment,configPath);
      }catch(Exception e){
          logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
      }
  }

  /**
   * Uninstall does not go through run, so the WlUtils helper is created here. Only HTTP_WEBLOGIC
   * has app server entries to remove.
   */
  private void uninstallAppServer(){
    if(SetupUtils.getHttpType()==Constants.HTTP_WEBLOGIC){
      try{
        utils = new WlUtils(installProp);
        unConfigConfigXml();
      }catch (IOException ee){
              logger.writeLogEntry(InstallLogger.TYPE_WARN, "failed to update config.xml", ee);
          }
      }
  }

    /**
     * Writes helper scripts that register and remove the generated ear. For HTTP_WEBSPHERE this
     * happens only on Windows with the AES edition, and for HTTP_IPLANET on every OS. Any
     * exception is printed only in debug mode and is not counted as an error.
     */
    private void createRegFile(){
        try{
            String fileName=null;
            if(SetupUtils.getHttpType()==Constants.HTTP_WEBSPHERE){
                EarCreator ec = new EarCreator();
                if(SetupUtils.osIsWindows() && WasUtils.getEdition()==Constants.WAS_EDITION_AES)
                {
                    //write the register and remove scripts for WAS
                    fileName=Constants.BINDIR+File.separator+"registerOnWas.bat";
                    PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                    String command="cd ";
                    if (SetupUtils.osIsWindows()) {
                        command += "/d ";
                    }
                    command += WasUtils.getHome() + File.separator + "bin";
                    out.println(command);
                    command="call SEAppInstall -install "+ec.getFakeEarPath()+" -configFile \""+WasUtils.getHome()+File.separator+"config"+File.separator+"server-cfg.xml"+"\"";
                    out.println(command);
                    out.close();

                    fileName=Constants.BINDIR+File.separator+"removeFromWas.bat";
                    out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                    command="cd ";
                    if (SetupUtils.osIsWindows()) {
                        command += "/d ";
                    }
                    command += WasUtils.getHome() + File.separator + "bin";
                    out.println(command);
                    String applicationName = ec.getApplicationName();
                    // A trailing ".ear" is stripped from the application name for the uninstall
                    // command; for example, "wf.ear" becomes "wf".
                    if(applicationName.endsWith(".ear")){
                        applicationName = applicationName.substring(0,applicationName.length()-".ear".length());
                    }
                    command="call SEAppInstall -uninstall "+applicationName+" -configFile \""+WasUtils.getHome()+File.separator+"config"+File.separator+"server-cfg.xml"+"\""+" -delete false";
                    out.println(command);
                    out.close();
                }
            }else if(SetupUtils.getHttpType()==Constants.HTTP_IPLANET){
                EarCreator ec = new EarCreator();
                 fileName=Constants.BINDIR+File.separator+"registerOnIas";
                if(SetupUtils.osIsWindows()){
                    fileName = fileName +".bat";
                }else{
                    fileName = fileName +".sh";
                }
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                String command="cd ";
                if (SetupUtils.osIsWindows()) {
                    command += "/d ";
                }
                command += IasUtils.getHome() + File.separator + "bin";
                out.println(command);
                // Windows batch files run the tool with "call", and shell scripts run it with "./"
                // from the bin folder entered just above.
                if(SetupUtils.osIsWindows()){
                    command = "call ";
                }else{
                    command = "./";
                }
                command = command+ "j2eeappreg -reregapp "+ec.getFakeEarPath();
                out.println(command);
                out.close();

                //remove from iAS
                fileName=fileName=Constants.BINDIR+File.separator+"removeFromIas";
                if(SetupUtils.osIsWindows()){
                    fileName = fileName +".bat";
                }else{
                    fileName = fileName +".sh";
                }
                out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                command="cd ";
                if (SetupUtils.osIsWindows()) {
                    command += "/d ";
                }
                command += IasUtils.getHome() + File.separator + "bin";
                out.println(command);
                if(SetupUtils.osIsWindows()){
                    command = "call ";
                }else{
                    command = "./";
                }
                command = command + "j2eeappreg -remove "+ec.getFakeEarPath();
                out.println(command);
                out.close();
            }
        }catch(Exception e){
            if(isDebug)
                e.printStackTrace();
        }
    }

    /**
     * Only install type 2 deletes the designer folder and the db_utils model.
     */
    private void removeDevOnlyFiles(){
        if(getInstallType()==2){
            File file = new File(BSConfig.getHomedir()+File.separator+"../factory/designer");
            SetupUtils.deleteFile(file);
            file = new File(BSConfig.getHomedir()+File.separator+"models/factory/core/db_utils.model");
            SetupUtils.deleteFile(file);
        }
    }
    /**
     * Debug-only edits: the login form is prefilled and submits itself, the setup script gets
     * -DisDebug=true, and logging, cluster and weblogic settings are changed. Each edit first
     * checks with grep whether its result is already present, so reruns do not duplicate text. Any
     * exception is printed and skips the remaining edits.
     */
    private void setDebugValues(){
        try{
        String fileName = null;
        String oldStr=null;
        String newStr=null;
        fileName=BSConfig.getHtmlRootDir()+"/factory/login/default_login.jsp";
        oldStr="name=\"j_username\"";
        newStr="name=\"j_username\" value=\"system\"";
        // grep returns null when the text is absent, and only then is the replacement made.
        if(SetupUtils.grep(fileName,newStr)==null){
            SetupUtils.globalreplace(fileName,oldStr,newStr);
        }
        oldStr="type=\"password\"";
        newStr="type=\"password\" value=\"PASSWORD_PLACEHOLDER\"";
        if(SetupUtils.grep(fileName,newStr)==null){
            SetupUtils.globalreplace(fileName,oldStr,newStr);
        }
        oldStr="</html>";
        newStr="</html>";
        newStr = newStr+SetupUtils.EOL;
        newStr = newStr+SetupUtils.EOL+"<script language=\"javascript\">";
        newStr = newStr+SetupUtils.EOL+"document.loginform.submit();";
        newStr = newStr+SetupUtils.EOL+"</script>";
        if(SetupUtils.grep(fileName,"document.loginform.submit();")==null){
            SetupUtils.globalreplace(fileName,oldStr,newStr);
        }
        fileName=BSConfig.getHomedir()+"/bin/"+Port.setupFile();
        // -DisDebug=true is inserted before the httpType option in the setup script, once only.
        if(SetupUtils.grep(fileName,"-DisDebug=true")==null){
            SetupUtils.globalreplace(fileName,"-Dbowstreet.httpType=","-DisDebug=true -Dbowstreet.httpType=");
        }

        // Turns off server statistics and the event sink, and sends abnormal events straight to
        // the console.
        fileName = BSConfig.getHomedir()+"/config/logging.properties";
        SetupUtils.setProperty(fileName, "logging.serverStats.enabled", "false");
        SetupUtils.setProperty(fileName, "logging.event.criterion.abnormal.flushImmediately", "true");
        SetupUtils.setProperty(fileName, "logging.event.criterion.abnormal.driver.eventSink.enabled", "false");
        SetupUtils.setProperty(fileName, "logging.event.criterion.abnormal.driver.defaultConsoleDriver.enabled", "true");

        //debug configuration for the Jikes compiler
        String jikesPath = "";
         if(SetupUtils.osIsWindows()){
             jikesPath = "C:\\pl\\jikes\\bin\\jikes";
         }else{
             jikesPath="/home/devuser/pl/jikes/bin/jikes";
         }
            fileName = BSConfig.getHomedir()+"/config/cluster.properties";
            SetupUtils.setProperty(fileName, "valvatia.methods.compiler", jikesPath);
            Properties props=SetupUtils.loadPropertyFile(fileName);
            String key = "valvatia.methods.classPath";
            String value =props.getProperty(key);
            // When the method classpath has no rt.jar, the JDK's jre/lib/rt.jar is appended using
            // the platform path separator.
            if(value.indexOf("rt.jar")<0){
                value = value + System.getProperty("path.separator") + SetupUtils.getJdkPath(installProp)+File.separator+"jre"+File.separator+"lib"+File.separator+"rt.jar";
                SetupUtils.setProperty(fileName,key,value);
            }
         // For HTTP_WEBLOGIC on Windows only, a jsp-descriptor block is inserted in front of the
         // closing weblogic-web-app tag. Version 7 gets two extra parameters in that block.
         if(SetupUtils.getHttpType()==Constants.HTTP_WEBLOGIC && SetupUtils.osIsWindows()){
            //set debug on Weblogic
            fileName = BSConfig.getHomedir()+"/weblogic.xml";
            oldStr="</weblogic-web-app>";
            newStr="";
            newStr = newStr +SetupUtils.EOL+"  <jsp-descriptor>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>compileCommand</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>"+jikesPath+"</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>verbose</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>true</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>keepgenerated</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>true</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>pageCheckSeconds</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>1</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <param-name>packagePrefix</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>jsp_servlet</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>noTryBlocks</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>false</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>precompile</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>false</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>compilerSupportsEncoding</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>true</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>superclass</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>weblogic.servlet.jsp.JspBase</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";

            WlUtils utils = new WlUtils(installProp);
            if(utils.getVersion()==WlUtils.VERSION_7){
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>exactMapping</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>true</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            newStr = newStr +SetupUtils.EOL+"  <jsp-param>";
            newStr = newStr +SetupUtils.EOL+"    <param-name>debug</param-name>";
            newStr = newStr +SetupUtils.EOL+"    <param-value>false</param-value>";
            newStr = newStr +SetupUtils.EOL+"  </jsp-param>";
            }
            newStr = newStr +SetupUtils.EOL+"  </jsp-descriptor>";
            newStr = newStr +SetupUtils.EOL;
            newStr = newStr +SetupUtils.EOL;
            newStr = newStr +SetupUtils.EOL+"</weblogic-web-app>";
            //only add the jsp descriptor once
            if(SetupUtils.grep(fileName,"<param-value>"+jikesPath+"</param-value>")==null){
                    SetupUtils.globalreplace(fileName,oldStr,newStr);
            }
        //copy packInstall.bat
        try{
            //a missing source file only ends up in the exception.
            if(SetupUtils.osIsWindows()){
                // The copy is attempted only on Windows. Any failure, such as a missing source
                // file, is ignored.
                SetupUtils.copy("C:\\project\\install\\packInstall.bat",BSConfig.getHomedir()+"/bin/packInstall.bat");
            }
        }catch(Exception ee){}
      }
     }catch(Exception e){
         e.printStackTrace();
     }
    }

    /**
     * For HTTP_WEBSPHERE version 4 outside a portal server, four XML jars are copied from the
     * client lib folder to the lib folder. An IOException is logged as an error, which keeps
     * endInstall from writing the completion file.
     */
    private void was4copyLibs(){
      //copy four XML jars to the lib dir on WAS4
      try {
        if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE
            && WasUtils.getVersion() == Constants.WAS_VERSION_4
            && !WasUtils.isPortalServer()) {
          SetupUtils.copy(Constants.CLIENTLIBSDIR + File.separator + "crimson-113.jar", Constants.LIBDIR + File.separator + "crimson-113.jar");
          SetupUtils.copy(Constants.CLIENTLIBSDIR + File.separator + "sax2.jar", Constants.LIBDIR + File.separator + "sax2.jar");
          SetupUtils.copy(Constants.CLIENTLIBSDIR + File.separator + "xercesImpl.jar", Constants.LIBDIR + File.separator + "xercesImpl.jar");
          SetupUtils.copy(Constants.CLIENTLIBSDIR + File.separator + "xmlParserAPIs.jar", Constants.LIBDIR + File.separator + "xmlParserAPIs.jar");
        }
      }
      catch (IOException e) {
        logger.writeLogEntry(InstallLogger.TYPE_ERROR,"failed to copy WAS4 libraries");
        e.printStackTrace();
      }
    }
}
