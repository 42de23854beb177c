/*
 * Builds an enterprise application archive for the Valvatia Automation Engine out of an existing
 * directory tree. The constructor resolves the root directory, loads install.properties, and
 * derives the ear directory, web URI, temporary and output paths for the detected server type
 * (WebSphere or iPlanet), then picks the component files to pack. run prepares the directories,
 * renames preset web-directory entries to the real web URI, checks that each component exists, and
 * writes the web part as a jar in the temporary directory before packing it with the remaining
 * entries into the ear at fakeEarPath. setIsStandAlone must be called before construction and
 * addClassPath before run, because both write static state those steps read. On failure,
 * handleError writes the ready file, logs and exits the JVM.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class EarCreator {
  private static final String EOL = System.getProperty("line.separator");
  private static final String FAIL_MSG = "failed to assemble application for Valvatia Automation Engine";
  private static final String WAR_PRESET_DIRNAME = "valvatia.war";

  /**
   * Shared by every instance and assigned in init only for the iPlanet and WebSphere server types;
   * for any other type they keep their earlier value, which is null on first use.
   */
  private static String  tmpEarDir        = null;
  private static String  installableApps  = null;  
  /**
   * True only when the isDebug system property equals "true" ignoring case; any other value or an
   * absent property gives false.
   */
  private static boolean isDebug          = (new Boolean(System.getProperty("isDebug", "false"))).booleanValue();
  private static boolean isStandAlone     = true;
  /**
   * Held as a single string separated by the platform path separator; getManifest rewrites it into
   * the space-separated Class-Path attribute.
   */
  private static String  classpath        = null;  //built up through addClassPath
  
  private String rootDirectory  = null;
  private String earDirPath     = null;  //the fully qualified path of the ear directory
  private String webUri         = null;  //the uri of this application, the web directory
  private InstallLogger logger  = null;
  private Properties installProps   = null;
  /**
   * Paths relative to earDirPath; after replaceWebUri, the entries belonging to the web
   * application start with webUri, and makeEar uses that prefix to decide which archive each entry
   * goes into.
   */
  private String[] compFileNames; 
  private String  applicationName    = null;
  private String readyFilePath = null;  
  /**
   * Target file of the finished ear, placed in installableApps and named after applicationName.
   */
  private String fakeEarPath          = null;

  /**
   * All path resolution and validation happens here, so construction itself may terminate the JVM.
   */
  public EarCreator() throws IOException {
    init();
  }
  public String getWebUri() {
    return webUri;
  }
  public String getEarDirPath() {
	  return earDirPath;
  }
  public String getFakeEarPath() {
	  return fakeEarPath;
  }
  
  public String getApplicationName() {
	  return applicationName;
  }
  public static void setIsStandAlone(boolean b) {
    isStandAlone = b;
  }
  /**
     adds entries to the classpath string, skipping duplicates
  */
  public static void addClassPath(String cp) throws IOException {
    // classpath starts as null, so the first call builds the path from nothing.
    classpath = SetupUtils.noDuplicatesInPath(classpath, cp);
  }
  private void init() throws IOException {
    // Stand-alone mode resolves the root against the working directory; otherwise it uses the
    // configured home directory.
    if (isStandAlone) {
      rootDirectory  = SetupUtils.getMyCanonical("..");
    } else {
      rootDirectory = SetupUtils.getMyCanonical(BSConfig.getHomedir());
    }
    // These early exits use their own codes (-1, -2) and call System.exit directly, so no ready
    // file is written, unlike handleError's -100.
    if (rootDirectory.length() == 0) {
      System.out.println("valvatia root directory is empty");
      System.exit(-1);
    }
    
    File webInfDir = new File(rootDirectory);
    if (!webInfDir.exists()) {
      System.out.println("valvatia root directory does not exist");
      System.exit(-2);
    }

    logger = InstallLogger.getInstance();
    //load install.properties
    try {
      // Always read relative to the working directory, whichever way the root directory was
      // resolved.
      FileInputStream in = new FileInputStream(new StringBuffer("..").append(File.separator).append("config").append(File.separator).append("install.properties").toString());
      installProps = new Properties();
      installProps.load(in);
      in.close();
    } catch (Exception e) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "failed to load install properties", e);
      handleError();
    }
    // The root is treated as the WEB-INF level: for a root of /opt/apps/engine/web/WEB-INF,
    // earDirPath is /opt/apps/engine and webUri is web.
    earDirPath      = webInfDir.getParentFile().getParentFile().getAbsolutePath();
    webUri          = webInfDir.getParentFile().getName();


    // iPlanet puts the temporary directory four levels above the root and installableApps inside
    // the root; WebSphere puts both under the WebSphere home's installableApps directory.
    if(SetupUtils.getHttpType() == Constants.HTTP_IPLANET ){
      tmpEarDir = new StringBuffer(webInfDir.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()).append(File.separator).append("tmp_valvatia_ear_dir_for_install").toString();
		    installableApps = new StringBuffer().append(webInfDir).append(File.separator).append("installableApps").toString();
    }else if(SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE){
      tmpEarDir = new StringBuffer(String.valueOf(WasUtils.getHome())).append(File.separator).append("installableApps").append(File.separator).append("tmp_valvatia_ear_dir_for_install").toString();
		    installableApps = new StringBuffer(String.valueOf(WasUtils.getHome())).append(File.separator).append("installableApps").toString();
    }
	  // With earDirPath /opt/apps/engine the name is engine, and on iPlanet engine.ear, which then
	  // becomes the last path segment of fakeEarPath.
	  applicationName = new File(earDirPath).getName();
	  if(SetupUtils.getHttpType() == Constants.HTTP_IPLANET ){
        applicationName = new StringBuffer(applicationName).append(".ear").toString();
     }    
    fakeEarPath = SetupUtils.getMyCanonical(new StringBuffer(String.valueOf(installableApps)).append(File.separator).append(applicationName).toString());
 
    //verify the directory structure
    verifyDirStructure();
    //set the ear files used by this application
    setEarFileNames();
    // Read after the paths are set; handleError calls made earlier in init read it in createReadyFile.
    readyFilePath = System.getProperty("readyFilePath", "").trim();
    if (isDebug) {
      System.out.println(new StringBuffer("valvatia root directory: ").append(rootDirectory).toString());
      System.out.println(new StringBuffer("ready file absolute path: ").append(readyFilePath).toString());
      System.out.println(new StringBuffer("fake ear path: ").append(fakeEarPath).toString());
    }
  }
  /**
     prepare tmpEarDir and installableApps for the ear, else exit
  */
  private void prepareEarDirs() {
    if (isDebug) {
      System.out.println(new StringBuffer("tmpEarDir=").append(tmpEarDir).toString());
    }
    // Deleting first stops leftovers from an earlier run from being packed into the new ear.
    File file = new File(tmpEarDir);
    SetupUtils.deleteFile(file);  //ensure a fresh start

    if (!file.exists()) {
      boolean result = file.mkdirs();
      if (!result) {
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, new StringBuffer("unable to create temporary ear directory ").append(file.getAbsolutePath()).toString());
        handleError();
      }
    }
	// installableApps is only created if missing; existing contents, including an older ear, are
	// kept here and replaced later in makeEar.
	file = new File(installableApps);
	if (!file.exists()) {
		boolean result = file.mkdirs();
		if (!result) {
			logger.writeLogEntry(InstallLogger.TYPE_ERROR, new StringBuffer("unable to create installableApps directory ").append(file.getAbsolutePath()).toString());
			handleError();
		}
	}

  }
  /**
       verify the directory structure under valvatia root dir
  */
  private void verifyDirStructure() throws IOException {
       boolean isValid = false;
       if(SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE){
         isValid = WasUtils.verifyWas();         
       }else if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET){
         isValid = IasUtils.verifyIas();
       }
       // An invalid structure is only logged and init carries on; when the server type is neither
       // WebSphere nor iPlanet, isValid stays false and is logged too.
       if(!isValid){
          logger.writeLogEntry(InstallLogger.TYPE_ERROR, "Invalid directory structure");
       }           
  }
  
  /**
     set items for the ear file, which is platform dependent
  */
  private void setEarFileNames() {
    Vector vec = new Vector(8);
    try {
      // WebSphere 5 lists the whole web directory and META-INF as entries, while the other cases
      // list single descriptor files, with WebSphere adding its binding and extension files and
      // iPlanet its own web descriptor.
      if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE &&
            WasUtils.getVersion() == Constants.WAS_VERSION_5) {    //WAS 5 is simpler than others
      vec.add(WAR_PRESET_DIRNAME);
      vec.add("META-INF");
      } else {
          vec.add(new StringBuffer(WAR_PRESET_DIRNAME).append(File.separator).append("WEB-INF").append(File.separator).append("web.xml").toString());
          vec.add(new StringBuffer("META-INF").append(File.separator).append("application.xml").toString());
          if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE) {
          vec.add(new StringBuffer(WAR_PRESET_DIRNAME).append(File.separator).append("WEB-INF").append(File.separator).append("ibm-web-bnd.xmi").toString());
          vec.add(new StringBuffer(WAR_PRESET_DIRNAME).append(File.separator).append("WEB-INF").append(File.separator).append("ibm-web-ext.xmi").toString());
          vec.add(new StringBuffer("META-INF").append(File.separator).append("ibm-application-bnd.xmi").toString());
          vec.add(new StringBuffer("META-INF").append(File.separator).append("ibm-application-ext.xmi").toString());
          } else if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
          vec.add(new StringBuffer(WAR_PRESET_DIRNAME).append(File.separator).append("WEB-INF").append(File.separator).append("ias-web.xml").toString());
          }
      }
    } catch (IOException e) {
      // The IOException can only come from reading the WebSphere version; handleError exits, so
      // the empty vector below is never used.
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, "failed to generated items for ear files");
      handleError();
      }
    compFileNames = new String[vec.size()];
    for (int i = 0; i < vec.size(); i++) {
      compFileNames[i] = (String)vec.elementAt(i);
    }
  }

  /**
     run the program
  */
  private void run() {
    // replaceWebUri must run before checkFileExistence and makeEar, since both resolve
    // compFileNames against the real web directory.
    try {
      prepareEarDirs();
      replaceWebUri(webUri);
      checkFileExistence();
      makeEar();
    } catch (Exception e) {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
      handleError();
    }
  }
  /**
     replace the preset web directory (valvatia.war) in ear files with the actual web root
     @param webUri the web directory of the application
  */
  private void replaceWebUri(String webUri) {
    // Rejected because makeEar sends every entry starting with webUri into the web archive, so
    // META-INF as webUri would pull the ear descriptors into the war.
    if (webUri.equals("META-INF")) {
      logger.writeLogEntry("web uri can't be META-INF");
      handleError();
    }
      
    // Entries under the preset web directory are renamed to the real one, e.g. with webUri
    // "myweb", "valvatia.war/WEB-INF/web.xml" becomes "myweb/WEB-INF/web.xml"; the +1 drops the
    // separator after the preset name.
    for (int i = 0; i < compFileNames.length; i++) {
      // An exact match is the WebSphere 5 whole-directory entry, which has no separator to strip.
      if (compFileNames[i].equals(WAR_PRESET_DIRNAME))
        compFileNames[i] = webUri;
      else if (compFileNames[i].startsWith(WAR_PRESET_DIRNAME))
        compFileNames[i] = new StringBuffer(webUri).append(File.separator).append(compFileNames[i].substring(WAR_PRESET_DIRNAME.length()+1)).toString();
    }
  }
  /**
     validate if these required files exist in earDirPath, else exit
  */
  private void checkFileExistence() {
    File compFile = null;
    String compFileName = null;
    for (int i = 0; i < compFileNames.length; i++) {
      compFileName = new StringBuffer(earDirPath).append(File.separator).append(compFileNames[i]).toString();
      compFile = new File(compFileName);
      // The first missing file ends the program, so later missing files are not reported.
      if (!compFile.exists()) {
        logger.writeLogEntry(new StringBuffer("missing file: ").append(compFileName).toString());
        handleError();
      }    
    }
  }
  
  /**
      pack the web application into tmpEarDir, then pack the ear file to fakeEarPath
  */
  private void makeEar() throws IOException {
    File file = new File(tmpEarDir);
    JarOutputStream jos = null;
    // On iPlanet the web archive becomes tmpEarDir/web.war for webUri web; on WebSphere it has no
    // extension.
    String webAppName = new StringBuffer(tmpEarDir).append(File.separator).append(webUri).toString();
	if(SetupUtils.getHttpType() == Constants.HTTP_IPLANET ){
	 webAppName = new StringBuffer(webAppName).append(".war").toString();
	}
    jos = new JarOutputStream(
            new FileOutputStream(webAppName),
            getManifest());  //add classpath

    for (int i = 0; i < compFileNames.length; i++) {
      // Only web-directory entries go into this inner archive, passed together with the web root
      // earDirPath/webUri.
      if (compFileNames[i].startsWith(webUri)) {
        if (isDebug) {
          System.out.println(new StringBuffer("earDirPath + File.separator + compFileNames[i]=").append(earDirPath).append(File.separator).append(compFileNames[i]).toString());
        }
        
        SetupUtils.addFileToZip(jos, new StringBuffer(earDirPath).append(File.separator).append(compFileNames[i]).toString(), 
                                          new StringBuffer(earDirPath).append(File.separator).append(webUri).toString());
      }
    }
    jos.closeEntry();
    jos.close();

    // The old ear is removed and an empty file created before the new one is written into it.
    file = new File(fakeEarPath);
    if (file.exists()) {
      file.delete();
    }
    file.createNewFile();
    jos = new JarOutputStream(
            new FileOutputStream(file));
    // Every entry outside the web directory, such as META-INF or its descriptors, goes into the
    // ear next to the inner web archive.
    for (int i = 0; i < compFileNames.length; i++) {
      if (!compFileNames[i].startsWith(webUri)) {
        SetupUtils.addFileToZip(jos, new StringBuffer(earDirPath).append(File.separator).append(compFileNames[i]).toString(),earDirPath);
      }
    }
	if(SetupUtils.getHttpType() == Constants.HTTP_IPLANET ){

	SetupUtils.addFileToZip(jos, new StringBuffer(tmpEarDir).append(File.separator).append(webUri).append(".war").toString(),tmpEarDir);
	} else {
	SetupUtils.addFileToZip(jos, new StringBuffer(tmpEarDir).append(File.separator).append(webUri).toString(),tmpEarDir);
	}
    
    
    
    jos.closeEntry();
    jos.close();

    logger.writeLogEntry(new StringBuffer("Application file is put to ").append(fakeEarPath).toString());

    //delete tmpEarDir
    SetupUtils.deleteFile(tmpEarDir);    
  }
  /**
     handle any errors that come up, then exit
  */
  private void handleError() {
    // The ready file is written before exiting so that any process waiting for it is signalled on
    // failure as well.
    createReadyFile();
    logger.writeLogEntry(FAIL_MSG);
    logger.flushMessage();
    System.exit(-100);
  }
  /**
     create a file to signal that the program is done
  */
  private void createReadyFile() {
    // Still null when handleError runs before init has read the property; an empty property means
    // no ready file is written.
    if (readyFilePath == null) {
      readyFilePath = System.getProperty("readyFilePath", "").trim();
    }
    if (readyFilePath.length() != 0) {
      try {
        // The canonical path is stored back, so a later call reuses it; a failure to create the
        // file is only logged.
        readyFilePath = SetupUtils.getMyCanonical(readyFilePath);
        File file = new File(readyFilePath);
        file.createNewFile();
      } catch (Exception e) {
        logger.writeLogEntry(InstallLogger.TYPE_ERROR, new StringBuffer("failed to create file ").append(readyFilePath).toString(), e);
      }
    }
  }
  /**
     create classpath for manifest
  */
  private Manifest getManifest() throws IOException {
    Manifest mf=new Manifest();
    mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION,"1.0");

    String newClasspath = "";  //classpath separated by whitespace
    // With no classpath the manifest carries just its version.
    if (classpath == null || classpath.trim().length() == 0) {
      return mf;
    }

    //remove quotes
    classpath = Port.deQuoteFilename(classpath);
    //for each element in classpath, if no whitespace, add to newClasspath, else reject
    StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
    while(st.hasMoreTokens()) {  //tokenize classpath on platform specific separator
      String libpath = st.nextToken();
      // Entries containing a space are dropped because Class-Path values are space-separated; on
      // Unix, "a.jar:lib/b c.jar" yields "a.jar " with a trailing space.
      if (libpath.indexOf(" ") == -1)
        newClasspath += new StringBuffer(libpath).append(" ").toString();
      else 
        logger.writeLogEntry(InstallLogger.TYPE_WARN, new StringBuffer(libpath).append(" is not included in classpath of Automation Engine").toString());
    }

    mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, newClasspath);
    return mf;

  }

  public static void main(String[] args) throws IOException {
    EarCreator c = new EarCreator();
    c.run();
    // Reached only when run succeeds, since every error path exits inside run; the ready file then
    // signals normal completion.
    c.createReadyFile();
    if(c.logger != null){
      c.logger.flush();
    }
  }
}
