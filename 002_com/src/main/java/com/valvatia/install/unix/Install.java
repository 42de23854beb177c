/*
 * Runs an interactive console installer on Unix that puts a web application archive into an
 * application-server directory layout. run() drives every step in a fixed order: find the archive,
 * read a license path, pick a server type (HTTP_* code), ask for and create the destination,
 * unzip, patch WEB-INF/bin/setup, run LibWork with the chosen JDK, copy the license and optionally
 * launch the graphical setup. Each step leaves its result in instance fields (httpType, earDir,
 * warDir, webInfDir, javaHome, wasHome and others) that later steps read, so the order in run()
 * must be kept. Every shell command goes through runUnixCmd, which stores the output and exit code
 * in fields that callers inspect right after the call.
 */
package com.valvatia.install.unix;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Holds the answers and paths gathered during one installer run; main() makes one instance and
 * calls run().
 */
public class Install {
    /**
     * Exit code of the last runUnixCmd call; it is -1 for an empty command and keeps its previous
     * value if starting or reading the process throws, so callers check it right after the mkdir
     * they care about.
     */
    private int exitValue = 0;
    /**
     * Standard output of the last runUnixCmd call with one trailing EOL removed; it is null before
     * any command and after an empty one, and getEnvVariable reads its value from here.
     */
    private String stdout = null;
    private String stderr = null;
    /**
     * Absolute directory the installer was started in, taken from pwd by the constructor;
     * locateTaz and unpackFiles look for the archive here.
     */
    private String startDir = null;
    private String licensePath = null;
    /**
     * One of the HTTP_* codes; it starts as HTTP_VALVATIA "0", which is also the placeholder value
     * that setHttpType replaces in the setup script.
     */
    private String httpType = "0";
    /**
     * Ear root of the install; it equals warDir for HTTP_WEBLOGIC, is warDir's parent for
     * HTTP_WEBSPHERE and HTTP_IPLANET, and is not set by the HTTP_TOMCAT path.
     */
    private String earDir = null;
    private String warDir = null;
    /**
     * warDir + "/WEB-INF", set in run() only after the destination is confirmed; the setup, lib
     * and bin steps all build their paths from it.
     */
    private String webInfDir = null;
    private String appName = null;
    private String webUri = null;
    /**
     * Cell subdirectory of installedApps; it is only asked for when wasVersion starts with
     * WAS_VERSION_5.
     */
    private String wasCellName = null;
    private String wasHome = "";
    private static final String WAS_VERSION_4 = "4";
	private static final String WAS_VERSION_5 = "5";
	/**
	 * Defaults to version 4; getDestDirWas overwrites it from the files it finds under wasHome.
	 */
	private String wasVersion = WAS_VERSION_4;
    /**
     * Set to WAS_EDITION_AE or WAS_EDITION_AES by getWasEdition; the shown code never assigns
     * WAS_EDITION_UNKNOWN.
     */
    private String wasEdition = null;
    private String iasHome = "";
    private String iasAppPath = "";
    private String tcHome = "";
    private String instArchComp = "";
    private String javaHome = "";
    /**
     * Single reader on System.in shared by every prompt, so all answers come from one buffered
     * stream in order; run() drops it at the end.
     */
    private BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    /**
     * Base name of the installation archive; ".jar" is appended wherever the file is used.
     */
    private static final String instArch = "valvatia-install";
    private static final String HTTP_VALVATIA = "0";
    private static final String HTTP_WEBLOGIC = "1";
    private static final String HTTP_WEBSPHERE = "2";
    private static final String HTTP_IPLANET = "3";
    private static final String HTTP_TOMCAT = "4";
    /**
     * Text that setJavaHome looks for after "JAVA_HOME=" in the setup script and replaces with the
     * JDK the user chose.
     */
    private static final String JRE_VALVATIA = "../jre1.3";
    private static final String WAS_EDITION_UNKNOWN = "-99";
    private static final String WAS_EDITION_AES = "0"; //advanced edition single server
    private static final String WAS_EDITION_AE = "1"; //advanced edition
    private static final String EOL = Util.EOL;
    /**
     * Copied from Util when the class loads; in debug mode several prompts fall back to built-in
     * default paths and run() skips its two confirmations.
     */
    private static boolean isDebug = Util.isDebug;
    private static final boolean isVerbose = Util.isVerbose;

    /**
     * With no working directory given, pwd runs in the JVM's own directory, so startDir is where
     * the installer was launched.
     */
    private Install() {
        this.startDir = runUnixCmd("pwd",false);
    }

    /**
     * Both paths are shell-quoted, so spaces or quotes in them reach cp as single arguments; the
     * target is the config directory under the unpacked WEB-INF.
     */
    private void copyLicense(String licensePath) {
        runUnixCmd("cp " + shellQuote(licensePath) + " " + shellQuote(this.warDir +"/WEB-INF/config"),false);
    }

    /**
     * Runs com.valvatia.install.LibWork with the chosen JDK from WEB-INF/bin, so the relative
     * classpath entries such as ../lib and ../classes resolve inside WEB-INF; a missing bin
     * directory exits with status 1.
     */
    private void doLibWork() {
        java.io.File file = new File(this.webInfDir +"/bin");
        if(! file.exists()) {
            System.out.println("Unable to locate the " + this.webInfDir + "/bin directory.");
            System.out.println("The installation has been aborted.");
            System.exit(1);
        }
        String classpath = "";
        classpath += "'../lib/*'";
        classpath += ":../classes";
        classpath += ":../lib";
        classpath += ":'../apiLib/*'";
        classpath += ":../install";
        String workingDir=this.webInfDir + "/bin";
        // rootDirectory=.. points at WEB-INF as seen from bin, and httpType hands the selected
        // server code to LibWork.
        String cmd = shellQuote(this.javaHome + "/bin/java") + " -classpath " + classpath +" -Dvalvatia.httpType=" + this.httpType + " -Dvalvatia.layoutType=0 -Dvalvatia.rootDirectory=.. com.valvatia.install.LibWork";
        debug("doing lib work at " + workingDir);
        debug("cmd = " + cmd);
        // This overload prints the command's output, so LibWork's messages appear on the console.
        runUnixCmd(cmd,workingDir);
        // clear out jars and zips in lib for IPLANET
        if(this.httpType.equals(HTTP_IPLANET)) {
            runUnixCmd("rm -rf " + shellQuote(this.webInfDir + "/lib") + "/*.zip",false,workingDir);
            runUnixCmd("rm -rf " + shellQuote(this.webInfDir + "/lib") + "/*.jar",false,workingDir);
        }
    }
    
    //prompt to ask user if he/she wants to continue
    private void doYouWantToContinue(){
    	doYouWantToContinue("");
    }
    /**
     * The prefix is printed in front of the question; any answer other than y or Y, including an
     * empty one, ends the JVM with status 1, so callers only get control back after a yes.
     */
    private void doYouWantToContinue(String prefix){
        String answer = getAnswer(prefix + "Do you want to continue? [Y/N]: ");
        if(! answer.equalsIgnoreCase("y")) {
            System.exit(1);
        }
    }    

    /**
     * Each branch fills warDir, and all but the HTTP_TOMCAT branch also fill earDir; an unknown
     * code ends the JVM with status -3.
     */
    private void getDestDir() {
        if(this.httpType.equals(HTTP_WEBSPHERE)) {
            getDestDirWas();
        }
        else if(this.httpType.equals(HTTP_WEBLOGIC)) {
            getDestDirWl();
        }
        else if(this.httpType.equals(HTTP_IPLANET)) {
            getDestDirIas();
        }
        else if(this.httpType.equals(HTTP_TOMCAT)) {
            getDestDirTc();
        }
        else {
            System.out.println("unrecognizable http type: " + this.httpType);
            System.exit(-3);
        }
    }
    
    /**
     * Repeats the prompt until the directory has APPS, bin/kguidgen, bin/j2eeappreg and
     * usr/java/jre/lib/ext. It then makes the path absolute, requires both APPS and the ext
     * directory to be writable, and asks for the application and web names that form earDir and
     * warDir.
     */
    private void getDestDirIas(){
    	boolean isSet = false;
    	while(!isSet){
    		this.iasHome = getAnswer("Enter path for the IPlanet Application Server directory (e.x.: /usr/iplanet/ias6/ias):");
    		if(this.iasHome.trim().length() == 0){
    			System.out.println("The path can't be empty");
    			continue;
    		}
    		// Trailing separators are stripped so the appended "/APPS" style suffixes don't
    		// produce double slashes; "/opt/ias/" becomes "/opt/ias".
    		this.iasHome = rTrimFileSeparator(this.iasHome.trim());
    		if(! Util.isDirExists(this.iasHome)){
    			System.out.println(this.iasHome + "  does not exist, please retry.");
    			continue;
    		}
    		if(! Util.isDirExists(this.iasHome + "/APPS")){
    			System.out.println(this.iasHome + "/APPS" + "  does not exist, please retry.");
    			continue;
    		}
    		if(! Util.isFileExists(this.iasHome + "/bin/kguidgen")){
    			System.out.println(this.iasHome + "/bin/kguidgen" + "  does not exist, please retry.");
    			continue;
    		}
    		if(! Util.isFileExists(this.iasHome + "/bin/j2eeappreg")){
    			System.out.println(this.iasHome + "/bin/j2eeappreg" + "  does not exist, please retry.");
    			continue;
    		}
    		if(! Util.isDirExists(this.iasHome + "/usr/java/jre/lib/ext")){
    			System.out.println(this.iasHome + "/usr/java/jre/lib/ext does not exist, please retry.");
    			continue;
    		}
    		isSet = true;
    	}
    	// Running pwd inside the directory turns a relative entry into an absolute one; typing
    	// "ias" from /usr/iplanet gives "/usr/iplanet/ias".
    	this.iasHome = runUnixCmd("pwd",false,this.iasHome);
    	this.iasAppPath = this.iasHome + "/APPS";
        // makeSureDirIsWritable either returns once the directory is writable or ends the JVM.
        makeSureDirIsWritable(this.iasAppPath);
        makeSureDirIsWritable(this.iasHome + "/usr/java/jre/lib/ext");    	
    	
        boolean isPathDecided = false;
        while(! isPathDecided) {
            iecho("");
            System.out.println("Please enter application name (e.x.: valvatia):");
            this.appName = getAnswer("NOTE: make sure the application name does NOT end with extension \".ear\".");
            // An empty name, or one ending in ".ear", is rejected without a message and the loop
            // asks for both names again.
            if(this.appName.length() == 0 || this.appName.endsWith(".ear")){
            	continue;
            }
            iecho("");
            System.out.println("Please enter web uri (e.x.: valvatia):");
            this.webUri = getAnswer("NOTE: make sure the web uri does NOT end with extension \".war\".");
            if(this.webUri.length() == 0 || this.webUri.endsWith(".war")){
            	continue;
            }
            this.earDir = this.iasAppPath + "/" + this.appName;
            this.warDir = this.earDir + "/" + this.webUri;
            // The overwrite question is asked only when both earDir and warDir/WEB-INF/lib already
            // exist; if either is missing the path is taken as it is.
            if(! Util.isDirExists(this.earDir)
                    || ! Util.isDirExists(this.warDir + "/WEB-INF/lib")) {
                isPathDecided = true;
            } else {
                String answer = getAnswer("This application exists on your machine, are you sure you want to overwrite it? [Y/N]: ");
                if(answer.equalsIgnoreCase("y")) {
                    isPathDecided = true;
                }
            }
            // mkdir -p creates every missing level up to warDir; if it fails, isPathDecided is
            // reset so both names are asked for again.
            runUnixCmd("mkdir -p " + shellQuote(this.warDir),false);
            if(this.exitValue != 0) {
                System.out.println("Unable to create new installation directory " + this.warDir);
                isPathDecided = false;
            } else {
                // Both paths are replaced by their absolute forms from pwd, which later steps use
                // to build every other path.
                this.earDir = runUnixCmd("pwd",false,this.earDir);
                this.warDir = runUnixCmd("pwd",false,this.warDir);
            }
        }    	
    }
    
    /**
     * Removes every trailing File.separator, not just one: "/a/b//" becomes "/a/b" and "/" becomes
     * the empty string; null or empty input is returned unchanged.
     */
    private String rTrimFileSeparator(String str){
    	if(str == null || str.length() == 0){
    		return str;
    	}
    	while(str.endsWith(java.io.File.separator)){
    		str = str.substring(0,str.length() - 1);
    	}
    	return str;
    }

    // wraps a value in single quotes so that /bin/sh takes it as one literal word
    private String shellQuote(String str) {
        StringBuffer sb = new StringBuffer("'");
        for(int i = 0;i < str.length();i++) {
            char c = str.charAt(i);
            // Each single quote becomes '\'' which closes the quoted word, adds an escaped quote
            // and reopens it; for example it's becomes 'it'\''s'.
            if(c == '\'') {
                sb.append("'\\''");
            } else {
                sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
    
    /**
     * Asks until an existing server root is given, makes it absolute and requires its webapps
     * directory to be writable, then asks for a context name that becomes webUri and the last part
     * of warDir. earDir is left as it was.
     */
    private void getDestDirTc(){
        this.tcHome = "";
        while(this.tcHome.trim().length() == 0) {
        	this.tcHome = getAnswer("Enter path for the root directory of Tomcat Application Server (e.x.: /usr/jakarta-tomcat-4.0.4):");
        	// getAnswer already trims, so a blank entry arrives here as an empty string and the
        	// loop asks again.
        	if(this.tcHome == null || this.tcHome.trim().length() == 0){
        		iecho("You must enter a full path name.");
        		iecho("");
        		this.tcHome = "";
        		continue;
        	}
        	this.tcHome = rTrimFileSeparator(this.tcHome.trim());
        	
            if(! Util.isDirExists(this.tcHome)) {
                iecho(this.tcHome+ " directory does not exist, please retry.");
                iecho("");
                this.tcHome = "";
            }
        }
        this.tcHome = runUnixCmd("pwd",false,this.tcHome);
        makeSureDirIsWritable(this.tcHome + "/webapps");
        
        boolean isContextDecided = false;
        while(! isContextDecided) {
            this.webUri = getAnswer("Please enter context (e.x.: valvatia5):");
            // An empty context is asked for again without a message.
            if(this.webUri.length() == 0) {
                continue;
            }
            this.warDir = this.tcHome + "/webapps/" + this.webUri;
            // Only an existing WEB-INF/lib counts as an installed application; declining the
            // overwrite asks for another context.
            if(Util.isFileExists(warDir + "/WEB-INF/lib")) {
                String answer = getAnswer("This application exists on your machine, are you sure you want to overwrite it? [Y/N]: ");
                if(answer.equalsIgnoreCase("Y")) {
                    isContextDecided = true;
                }
            }
            else 
            {
                isContextDecided = true;
            }
        }
        // Unlike the HTTP_IPLANET path, a failed mkdir does not ask again; the user either stops
        // or goes on with warDir as it was typed.
        runUnixCmd("mkdir -p " + shellQuote(this.warDir),false);
        if(this.exitValue != 0) {
            doYouWantToContinue("Unable to create new installation directory " + this.warDir + ". " );
        } else {
            this.warDir = runUnixCmd("pwd",false,this.warDir);
        }    	
    }

    /**
     * Asks until the home directory exists and its layout shows a version, then makes the path
     * absolute and reads edition and cell. Finally it asks for ear and war names that must end in
     * ".ear" and ".war", and creates warDir.
     */
    private void getDestDirWas() {
        this.wasHome = "";
        while(this.wasHome.length() == 0) {
            this.wasHome = getAnswer("Enter path for the IBM WebSphere Home directory (e.x.: /opt/WebSphere/AppServer):");
            // In debug mode a blank answer is replaced by a default path before the empty check,
            // so the loop can go on without typing.
            if(isDebug) {
            	if (this.wasHome == null || this.wasHome.trim().length() == 0){
            		this.wasHome = "/opt/WebSphere/AppServer";
            	}
            }
	       	if(this.wasHome == null || this.wasHome.trim().length() == 0){
        		iecho("You must enter a full path name.");
        		continue;
        	}
	       	this.wasHome = rTrimFileSeparator(this.wasHome.trim());            
            if(! Util.isDirExists(this.wasHome)) {
                iecho(this.wasHome + " does not exist, please retry.");
                iecho("");
                this.wasHome = "";
                continue;
            }
            
            // Version 5 is recognized by a properties/version directory, checked first; otherwise
            // properties/com/ibm/websphere/product.xml means version 4, and with neither the path
            // is cleared and asked for again.
            if(Util.isDirExists(this.wasHome + "/properties/version")){
            	debug("install on websphere 5");
            	this.wasVersion = WAS_VERSION_5;
            	// wasHome is not empty here, so continue leaves the loop at its next condition
            	// check.
            	continue;
            }
            else if(Util.isFileExists(this.wasHome + "/properties/com/ibm/websphere/product.xml")){
            	debug("install on websphere 4");
            	this.wasVersion = WAS_VERSION_4;
            	continue;
            }
            
            iecho(this.wasHome + "/properties/com/ibm/websphere/product.xml does not exist, please retry.");
            iecho("");
            this.wasHome = "";
        }
        
        // The home is made absolute before getWasEdition and getWasCellName build paths from it.
        this.wasHome = runUnixCmd("pwd",false,this.wasHome);
        
        // The edition has to be known before the overwrite question below; the cell is only
        // prompted for with version 5.
        this.getWasEdition();
        this.getWasCellName();

        boolean isPathDecided = false;
        while(! isPathDecided) {
       	    iecho("");
            iecho("Please enter application name (e.x.: valvatia.ear):");
            this.appName = getAnswer("NOTE: make sure the application name ends with extension \".ear\".");
            // Here the name must end in ".ear", the opposite of the HTTP_IPLANET rule; any other
            // name is asked for again.
            if(! this.appName.endsWith(".ear")){
            	continue;
            }
            iecho("");
            this.webUri = getAnswer("Please enter web uri (e.x.: valvatia.war):");
            if(! this.webUri.endsWith(".war")){
            	continue;
            }
            
            if(wasVersion.startsWith(WAS_VERSION_5)) {
            	// With version 5 the cell sits between installedApps and the ear, for example
            	// <home>/installedApps/cell1/valvatia.ear/valvatia.war.
            	this.earDir = this.wasHome + "/installedApps/" + this.wasCellName+ "/" + this.appName;
            } else {
            	this.earDir = this.wasHome + "/installedApps/" + this.appName;
            }
            
            this.warDir = this.earDir + "/" + this.webUri;
            
            String question = null;
            // An existing install is recognized by earDir together with WEB-INF/ibm-web-bnd.xmi;
            // without both, the names are accepted at once.
            if(Util.isDirExists(this.earDir)
                    && Util.isFileExists(this.warDir + "/WEB-INF/ibm-web-bnd.xmi")) {
                // The single-server edition gets a plain overwrite question; the other edition
                // first gets a longer notice, and declining either one asks for new names.
                if(this.wasEdition.equals(WAS_EDITION_AES)) {
                    question = "This application exists on your machine, are you sure you want to overwrite it?";
                }
                else {
                    question = "It appears that you are not installing the Automation Engine on the WebSphere";
                    question += "\n" + "Advanced Single Server Edition, and this application exists in the ";
                    question += "\n" + "installedApps directory. If you have installed this application on the ";
                    question += "\n" + "WebSphere Advance Server, you need to remove this application from your";
                    question += "\n" + "WebSphere Application Server before you continue. If you say \"n\" for ";
                    question += "\n" + "this question, you can specify new application name for the Automation ";
                    question += "\n" + "Engine.";
                    iecho(question);
                    question = "Do you want to continue?";
                }                
                String answer = getAnswer(question + " [Y/N]: ");
                if(answer.equalsIgnoreCase("y")) {
                    isPathDecided = true;
                }
            } else {
                isPathDecided = true;
            }
        }
        // After a failed mkdir the user may go on, but earDir and warDir then keep the form they
        // were typed in rather than the absolute form.
        runUnixCmd("mkdir -p " + shellQuote(this.warDir),false);
        if(this.exitValue != 0) {
            doYouWantToContinue("Unable to create new installation directory " + this.warDir + ". " );
        } else {
            this.earDir = runUnixCmd("pwd",false,this.earDir);
            this.warDir = runUnixCmd("pwd",false,this.warDir);
        }
    }

    /**
     * The user types warDir itself, and earDir is set equal to it at the end. A missing directory
     * is created after confirmation, while an existing one must pass the config.xml check below.
     */
    private void getDestDirWl() {
        this.warDir = "";
        while(this.warDir.length() == 0) {
            iecho("");         
            iecho("Enter the destination directory where you want to install the new version:");
            iecho("The destination directory should be a subdirectory under <WebLogic Domain directory>/applications.");
            iecho("For example, /bea/wlserver6.1/config/<yourdomain>/applications/valvatia.");
            this.warDir = getAnswer("");
            // In debug mode a blank answer is replaced by a default domain path.
            if(isDebug) {
                if(this.warDir == null || this.warDir.trim().length() == 0) {
                    this.warDir = "/home/installer/bea7/user_projects/mydomain/applications/valvatia";
                }
            }
            iecho("");
            if(this.warDir == null || this.warDir.trim().length() == 0){
            	iecho("You must enter a full path name.");
            	continue;
            }
            
            this.warDir = rTrimFileSeparator(this.warDir.trim());
            if(! Util.isDirExists(this.warDir)) {
                iecho("");
                iecho("New installation directory " + this.warDir + " does not exist.");
                iecho("If you continue, Installation will create this directory for you.");
                // Returns only on a yes; otherwise the installer ends with status 1.
                doYouWantToContinue();
                runUnixCmd("mkdir -p " + shellQuote(this.warDir),false);
                if(this.exitValue != 0) {
                    iecho("Unable to create new installation directory " + this.warDir + ".");
                    // Clearing warDir makes the loop ask for the directory again.
                    this.warDir = "";
                } else {
                    this.warDir = runUnixCmd("pwd",false,this.warDir);                    
                }
            } else {
            	this.warDir = runUnixCmd("pwd",false,this.warDir);
                // An existing destination must sit two levels below a directory holding
                // config.xml, e.g. <domain>/applications/valvatia. Directories created just above
                // skip this check.
                if(! Util.isFileExists(this.warDir + "/../../config.xml")) {
                    iecho(this.warDir + "/../../config.xml does not exist,this is not a valid weblogic server directory");
                    iecho("");
                    this.warDir = "";
                }
            }
        }
        // getBeaHome counts its parent levels from earDir, which is why it mirrors warDir here.
        this.earDir = this.warDir;
    }

    private void getHttpType() {
    	
        // On AIX the server type is fixed to HTTP_WEBSPHERE and the method returns before any menu
        // is shown.
        String osname = runUnixCmd("uname",false);
        if(osname.equals("AIX")) {
            this.httpType = HTTP_WEBSPHERE;
            return;
        }
        
        // the license is not consulted on AIX, which always uses WebSphere
        SimpleLicenseParser util = new SimpleLicenseParser(this.licensePath);
        Vector vec = new Vector();
        // Choices are collected in a fixed order (WebLogic, WebSphere, SunOne, Tomcat), and that
        // order becomes the menu numbering.
        if(util.isAppServerSupported("WebLogic")) {
            vec.addElement(new AppServer(HTTP_WEBLOGIC,"WebLogic 6.1 (or later)"));
        }
        if(util.isAppServerSupported("WebSphere")) {
            vec.addElement(new AppServer(HTTP_WEBSPHERE,"WebSphere 4.0 (or later)"));
        }        
        if(util.isAppServerSupported("SunOne")) {
            vec.addElement(new AppServer(HTTP_IPLANET,"SunOne (iPlanet) 6.5 (or later)"));
        } 
        if(util.isAppServerSupported("Tomcat")) {
            vec.addElement(new AppServer(HTTP_TOMCAT,"Tomcat (4.0.4 development supported)"));
        }            
            
        // No licensed server ends the JVM with status -2; exactly one is selected without a
        // prompt, and several bring up the numbered menu.
        if(vec.size() == 0) {
            iecho("no app server is supported with the current license: " + this.licensePath);
            System.exit(-2);
        }
        else if(vec.size() != 1) {
            iecho("");
            iecho("");
            iecho("");
            iecho("Select Automation Engine Deployment Configuration");
            iecho("");
            iecho("Valvatia supports the installation of the Automation Engine on the following Application Server:");
            iecho("");
            String selectionStr = "";
            int i = 0;
            // validHttpTypes maps menu number minus one to a code; with a license for WebLogic and
            // Tomcat the menu reads 1/2, and answering 2 selects HTTP_TOMCAT "4".
            String[] validHttpTypes = new String[vec.size()];
            for(i = 0;i < vec.size();i++) {
                AppServer server = (AppServer)vec.get(i);
                iecho((i + 1) + ": " + server.getText());
                selectionStr += (i + 1) + "/";
                validHttpTypes[i] = server.getHttpType();
            }
            // Drops the trailing slash, so "1/2/" becomes "1/2" in the prompt.
            if(selectionStr.length() > 0) {
                selectionStr = selectionStr.substring(0,selectionStr.length() - 1);
            }
            // httpType stays HTTP_VALVATIA until a valid choice is made.
            this.httpType = HTTP_VALVATIA;
            boolean bDecided = false;
            while(! bDecided) {
                String selection = getAnswer("Which deployment configuration would you like? [" + selectionStr + "]: ");
                for(i = 0;i < vec.size();i++) {
                    // The answer must equal a menu number exactly as a string, so "02" or "two"
                    // matches nothing and the question repeats.
                    if(selection.equals(new Integer(i + 1).toString())) {
                        bDecided = true;
                        this.httpType = validHttpTypes[Integer.parseInt(selection) - 1];
                        debug("httpType=" + this.httpType);
                        break;
                    }
                }
            }
            iecho("");
        }
        else {
            this.httpType = ((AppServer)vec.get(0)).getHttpType();
        }
        // The warning is printed only for HTTP_TOMCAT, whether it was picked from the menu or was
        // the only licensed choice.
        if(this.httpType.equals(HTTP_TOMCAT)) {
        	String warning = "WARNING: Only TOMCAT 4.0.4 is fully tested for Valvatia Automation Engine Development by Valvatia QA. ";
        	warning += "Deployment is not supported on Tomcat, and Automation Engine is not tested on any other versions of Tomcat. ";
        	warning += "You can continue to install factory if you install on Tomcat other than version 4.0.4 or you try to install Automation Engine in deploy mode, ";
        	warning += "but the automation engine won't be configured.";
        	iecho(warning);
        	iecho("");
        }
    }

    /**
     * True only when WEB-INF/bin/setup.complete exists; run() deletes this marker through
     * setNotConfigured before the configuration step, so a marker left by an overwritten install
     * is cleared first.
     */
    private boolean getIsConfigured() {
        if(Util.isFileExists(this.webInfDir + "/bin/setup.complete")) {
            return true;
        }
        return false;
    }

    /**
     * Repeats until the typed path names an existing file; the path is returned exactly as typed,
     * not made absolute, and its contents are not read here.
     */
    private String getLicensePath() {
        String licensePath = "";
        while(licensePath.length() == 0) {
            iecho("");
            iecho("");
            iecho("Enter full absolute path and filename for the Valvatia license file.");
            iecho("License will be copied from this location to final Valvatia installation ");
            licensePath = getAnswer("directory (example: /tmp/licenses.xml):");
            // In debug mode a blank answer falls back to a default license path.
            if(isDebug) {
                if(licensePath == null || licensePath.trim().length() == 0) {
                    licensePath = "/home/installer/factory/licenses.xml";
                }
            }
            if(licensePath == null || licensePath.trim().length() == 0){
            	iecho("You must enter a full path.");
            	continue;
            }
            if(! Util.isFileExists(licensePath)) {
                iecho("file " + licensePath + " does not exist");
                iecho("");
                licensePath = "";
            }
        }
        return licensePath;
    }

    private String getBeaHome() throws IOException {
        // earDir equals warDir for HTTP_WEBLOGIC. For
        // /home/installer/bea7/user_projects/mydomain/applications/valvatia, four levels up is
        // /home/installer/bea7, where registry.xml is looked for first. Five levels up is tried
        // next, for a layout one directory deeper. If neither is found, IOException is thrown.
        String beaHome = this.earDir + "/../../../..";
        File file = new File(beaHome + "/registry.xml");
        if(! file.exists()) {
            beaHome = this.earDir + "/../../../../..";
            file = new File(beaHome + "/registry.xml");
            if(! file.exists()) {
                throw new IOException("failed to detect Bea Home");
            }
        }
        // The canonical path resolves the ".." segments, giving a plain directory such as
        // /home/installer/bea7.
        file = new File(beaHome);
        return file.getCanonicalPath();
    }

    /**
     * Starts from a guess for each server type and then asks until <javaHome>/bin/java exists, so
     * it only returns with a usable JDK path, made absolute through pwd. An unknown type ends the
     * JVM with status -2.
     */
    private void getJavaHome() {
        this.javaHome = "";
        if(this.httpType.equals(HTTP_WEBLOGIC)) {
            try {
                File beaHome = new File(getBeaHome());
                File[] files = beaHome.listFiles();
                // getBeaHome found registry.xml inside beaHome, so it is a directory and listFiles
                // returns an array; the first entry whose name starts with "jdk" in any case wins,
                // in whatever order the listing gives.
                for(int i = 0;i < files.length;i++) {
                    if(files[i].getName().toLowerCase().startsWith("jdk")) {
                        this.javaHome = files[i].getAbsolutePath();
                        break;
                    }
                }
            }
            catch(IOException e) {
                this.javaHome = "";
            }
        }
        else if(this.httpType.equals(HTTP_WEBSPHERE)) {
            this.javaHome = this.wasHome + "/java";
        }else if(this.httpType.equals(HTTP_IPLANET)) {
            this.javaHome = this.iasHome + "/usr/java";
        }
        else if(this.httpType.equals(HTTP_TOMCAT )) {   
        	// An unset variable comes back as an empty string, because echo prints just a newline
        	// and the trailing EOL is stripped.
        	this.javaHome = getEnvVariable("JAVA_HOME");
        }else {
            iecho("wrong http type");
            System.exit(-2);
        }
        // Blank input or a directory without bin/java keeps the prompt going.
        while(this.javaHome.trim().length() == 0
                || ! Util.isFileExists(this.javaHome + "/bin/java")) {
            iecho("");
            this.javaHome = getAnswer("Please enter the path of the JDK Home directory. The java command must exist in the \"bin\" subdirectory of the JDK Home. (e.x.: /usr/jdk):");
            if(! Util.isFileExists(this.javaHome + "/bin/java")) {
                iecho(this.javaHome + "/bin/java does not exist");
                iecho("");
            }
        }
        // The absolute path is what setJavaHome writes into the setup script and what doLibWork
        // and config use to call java.
        this.javaHome = runUnixCmd("pwd",false,this.javaHome);
    }

    /**
     * Does anything only for HTTP_WEBSPHERE with version 5; it repeats until installedApps/<cell>
     * exists, and an empty answer keeps the loop going whatever the directory check says.
     */
    private void getWasCellName() {
        if(this.httpType.equals(HTTP_WEBSPHERE)
           && wasVersion.startsWith(WAS_VERSION_5)) {
            iecho("");
            iecho("");
            this.wasCellName = "";
            while(this.wasCellName.length() == 0) {
                this.wasCellName = getAnswer("Please specify the cell of the WebSphere Application Server that you want to install Automation Engine into. (e.x.: " + getWasCellNameDefault() + "):");
                if(! Util.isDirExists(this.wasHome + "/installedApps/" + this.wasCellName)) {
                    iecho(this.wasHome + "/installedApps/" + this.wasCellName + " does not exist");
                    this.wasCellName = "";
                }
            }
        }
    }

    /**
     * Returns the cell already set, else the first entry listed under installedApps in whatever
     * order the listing gives, else an empty string when that directory is missing or empty. The
     * result is used only as the example in the prompt.
     */
    private String getWasCellNameDefault() {
        if(this.wasCellName != null && this.wasCellName.length() != 0) {
            return this.wasCellName;
        }

        File file = new File(this.wasHome + "/installedApps");
        File[] subdirs = file.listFiles();
        if(subdirs == null || subdirs.length == 0) {
            return "";
        }
        else {
            return subdirs[0].getName();
        }
    }

    /**
     * The multi-server edition is assumed only when config/server-cfg.xml is absent and
     * bin/adminserver.sh is present; every other combination counts as the single-server edition.
     */
    private void getWasEdition() {
        if(! Util.isFileExists(this.wasHome + "/config/server-cfg.xml")
           && Util.isFileExists(this.wasHome + "/bin/adminserver.sh")) {
            this.wasEdition = WAS_EDITION_AE;
        }
        else {
            this.wasEdition = WAS_EDITION_AES;
        }
    }

    // puts text to stdout
    private void iecho(String text) {
        System.out.println(text);
    }

    /**
     * Sets instArchComp to the archive file name and ends the JVM with status 1 when that file is
     * not in the start directory.
     */
    private void locateTaz() {
        this.instArchComp = instArch + ".jar";
        if(! Util.isFileExists(this.startDir + "/" + this.instArchComp)) {
            iecho("");
            iecho("The installation archive " + this.instArchComp + " could not be found.");
            iecho("Please ensure you are in the same directory as " + this.instArchComp + ".");
            System.exit(1);
        }
    }

    /**
     * A blank path exits with status -4 and a missing directory with status -5; while the
     * directory is not writable, each pass asks whether to continue, a no exits, and a yes checks
     * again.
     */
    private void makeSureDirIsWritable(String dirToCheck) {
        boolean isDirWritable = false;
        if(dirToCheck == null || dirToCheck.trim().length() == 0) {
            iecho("it is an empty directory");
            System.exit(-4);
        }
        if(! Util.isDirExists(dirToCheck)) {
            iecho(dirToCheck + " is not a valid directory");
            System.exit(-5);
        }
        File file = new File(dirToCheck);
        while(! Util.isDirExists(dirToCheck) || ! file.canWrite()) {
            iecho(dirToCheck + " is not writable, please make sure it is writable. ");
            doYouWantToContinue();
        }

    }

    /**
     * Changes HTTP_TYPE=0 in WEB-INF/bin/setup to the selected code through Util.globalreplace,
     * for example HTTP_TYPE=2 for HTTP_WEBSPHERE; a missing setup file ends the JVM with status 1.
     */
    private void setHttpType() {
        File file = new File(this.webInfDir + "/bin/setup");
        if(! file.exists()) {
            iecho("");
            iecho("Unable to locate the " + this.webInfDir + "/bin/setup file.");
            iecho("The installation has been aborted.");
            System.exit(1);
        }
        Util.globalreplace(this.webInfDir + "/bin/setup",
                               "HTTP_TYPE=0",
                               "HTTP_TYPE=" + this.httpType);
    }

    // executes cmd in current or an unspecified working dir
    private String runUnixCmd(String cmd) {
        // Prints the command's output and runs in the JVM's current directory.
        return runUnixCmd(cmd,true,null);
    }
    
    /**
     * Runs in the JVM's current directory; output is printed only when bPrintOutput is true.
     */
    private String runUnixCmd(String cmd, boolean bPrintOutput) {
    	return runUnixCmd(cmd,bPrintOutput,null);
    }
    
    // executes cmd in passed working dir
    private String runUnixCmd(String cmd,String workingDir) {
        return runUnixCmd(cmd, true,workingDir);
    }
    
    /**
     * Passes cmd to /bin/sh -c, so quoting, globs and $VAR expansion all apply; a null or blank
     * workingDir keeps the JVM's directory. It reads stdout to the end, then stderr, waits for the
     * exit code and returns stdout, which is null when an exception was caught.
     */
    private String runUnixCmd(String cmd, boolean bPrintOutput, String workingDir) {
        this.stdout = null;
        this.stderr = null;

        // An empty command runs nothing: it returns null and sets exitValue to -1.
        if(cmd == null || cmd.trim().length() == 0) {
            this.exitValue = -1;
            return this.stdout;
        }

        try {
            Process process = null;
            String[] shcmds = {"/bin/sh","-c",cmd};
            File file = null;
            if(workingDir != null && workingDir.trim().length() != 0) {
                file = new File(workingDir);
            }
            process = Runtime.getRuntime().exec(shcmds,null,file);
	        // Lists the three argv entries in verbose mode, so the exact string handed to the
	        // shell can be seen.
	        verbose("command to execute", shcmds);

            String line = null;
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuffer sb = new StringBuffer();

            // Lines are joined again with EOL and one trailing EOL is cut afterwards; output
            // "a\nb\n" gives "a" + EOL + "b", and a single blank line gives "".
            while((line = in.readLine()) != null) {
                sb.append(line).append(EOL);
            }
            this.stdout = sb.toString();
            if(this.stdout != null && this.stdout.endsWith(EOL)) {
                this.stdout = this.stdout.substring(0,this.stdout.length() - EOL.length());
            }
            if(bPrintOutput && this.stdout != null && this.stdout.trim().length() != 0) {
                System.out.println(this.stdout);
            }
            
            in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            sb = new StringBuffer();
            while((line = in.readLine()) != null) {
                sb.append(line).append(EOL);
            }
            this.stderr = sb.toString();
            if(this.stderr != null && this.stderr.endsWith(EOL)) {
                this.stderr = this.stderr.substring(0,this.stderr.length() - EOL.length());
            }
            // Standard error is printed whenever it is not blank, whatever bPrintOutput says.
            if(this.stderr != null && this.stderr.trim().length() != 0) {
                System.out.println(this.stderr);
            }

            // exitValue is set only after the process has ended, so callers can test it as soon as
            // the call returns.
            process.waitFor();
            this.exitValue = process.exitValue();
            process.destroy();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return this.stdout;
    }

    /**
     * Swaps JAVA_HOME=../jre1.3 in WEB-INF/bin/setup for the chosen JDK path through
     * Util.globalreplace; a missing setup file ends the JVM with status 1.
     */
    private void setJavaHome() {
        java.io.File file = new File(this.webInfDir + "/bin/setup");
        if(! file.exists()) {
            iecho("");
            iecho("Unable to locate the " + this.webInfDir + "/bin/setup file.");
            iecho("The installation has been aborted.");
            System.exit(1);
        }
        Util.globalreplace(this.webInfDir + "/bin/setup",
                               "JAVA_HOME=" + JRE_VALVATIA,
                               "JAVA_HOME=" + this.javaHome);
    }

    /**
     * File.delete returns false instead of throwing when the marker does not exist, so this does
     * nothing on a fresh install.
     */
    private void setNotConfigured() {
        java.io.File file = new File(this.webInfDir + "/bin/setup.complete");
        file.delete();
    }

    private void unpackFiles() throws IOException {
        // An unset variable yields an empty string, which simply fails the comparison below.
        String skipUnpack = getEnvVariable("valvatia_skipUnpack");
        // Setting valvatia_skipUnpack=true in the environment skips the unzip and keeps whatever
        // is already in warDir.
        if(skipUnpack.equalsIgnoreCase("true")) {
            return;
        }
        iecho("");
        iecho("");
        iecho("");
        iecho("Installing the new version. This could take several minutes.");
        // Progress is shown for the main unzip into warDir and turned off before the META-INF
        // unzip.
        Util.setIsDisplayUnzipProcess(true);
        Util.unzip(this.startDir + "/" + instArch + ".jar",
                             this.warDir,"valvatia.war");
        // Only the ear-style layouts of HTTP_WEBSPHERE and HTTP_IPLANET get META-INF, which is
        // unzipped into earDir/META-INF; a failed mkdir is reported but the unzip is still
        // attempted.
        if(this.httpType.equals(HTTP_WEBSPHERE)
           || this.httpType.equals(HTTP_IPLANET)) {
            runUnixCmd("mkdir -p " + shellQuote(this.earDir + "/META-INF"),false);
            if(this.exitValue != 0) {
                iecho("Unable to create new installation directory " + this.earDir + "/META-INF.");
            }
            Util.setIsDisplayUnzipProcess(false);
            Util.unzip(this.startDir + "/" + instArch + ".jar", this.earDir + "/META-INF", "META-INF");
        }
        iecho("");
    }
    
    /**
     * Either argument may be null: strcat(null, "x") gives "x", strcat("a", null) gives "a", and
     * two nulls give null.
     */
    private String strcat(String first,String second) {
        if(first == null) {
            return second;
        }
        if(second == null) {
            return first;
        }
        return first + second;
    }
    
    /**
     * Same null rules as strcat, but non-null parts are joined with EOL between them.
     */
    private String strcatln(String first,String second) {
        if(first == null) {
            return second;
        }
        if(second == null) {
            return first;
        }
        return first + EOL + second;
    }
    
    private String getAnswer() {
        // A null prompt prints nothing and just reads the next line.
        return getAnswer(null);
    }
    
    private String getAnswerln(String prompt) {
        return getAnswer(prompt + EOL);
    }
    
    //gets user response from the keyboard
    private String getAnswer(String prompt) {
        String answer = null;
        if(prompt != null && prompt.trim().length() != 0) {
            System.out.print(prompt);
            if(! prompt.endsWith(" ") && ! prompt.endsWith(EOL)) {
                System.out.print(" ");
            }
        }
        try{
            answer = in.readLine();
        }catch(Exception e){
            e.printStackTrace();
        }
        return answer.trim();
    }
    
    /**
     * Reads the variable by running echo $key in the shell, so the value is what /bin/sh sees,
     * with the trailing newline removed; JAVA_HOME=/usr/jdk gives "/usr/jdk". A blank key prints a
     * message and returns null.
     */
    private String getEnvVariable(String key) {
        if(key != null && key.trim().length() != 0){
            this.runUnixCmd("echo $" + key,false);
            return this.stdout;
        }else{
            System.out.println("key is empty");
            return null;
        }
    }    
    
    //launches the graphical setup program
    private void config(String rootDirectory) {
        String classpath = ".";
        classpath += ":../install";
        classpath += ":'../lib/*'";
        classpath += ":'../apiLib/*'";
        classpath += ":../lib";
        classpath += ":../classes";
        String cmd = shellQuote(this.javaHome + "/bin/java");
        cmd += " -classpath " + classpath;
        cmd += " -mx128m";
        cmd += " -Dvalvatia.httpType=" + this.httpType;
        cmd += " -Dvalvatia.layoutType=0";
        cmd += " -Dvalvatia.rootDirectory=..";
        cmd += " com.valvatia.install.util.PanelTree ";
        debug("running config in " + rootDirectory);
        debug("config command = " + cmd);
        runUnixCmd(cmd,true,rootDirectory);
    }
    
    /**
     * True only when the license supports WebSphere, none of WebLogic, Tomcat or SunOne, and has
     * no Portal component license; any other mix counts as the generic build.
     */
    private boolean isPortletFactory(){
    	SimpleLicenseParser util = new SimpleLicenseParser(licensePath);        
        if(util.isAppServerSupported("WebSphere")
        		&& !util.isAppServerSupported("WebLogic")
        		&& !util.isAppServerSupported("Tomcat")
        		&& !util.isAppServerSupported("SunOne")
        		&& !util.hasLicenseForComponent("Portal")){
        	if(isDebug){
        		iecho("This is ibm only build");
        	}
        	return true;
        }
        if(isDebug){
    		iecho("This is generic build");
    	}        
        return false;
    }

    /**
     * Outside debug mode the user confirms twice, at the start and before unpacking; a no at
     * either point ends the JVM with status 1.
     */
    private void run() {
        iecho("Welcome to the Valvatia Installation Program.");
        iecho("");
        iecho("This program will install Valvatia Automation Engine.");
        if(! isDebug) {
            doYouWantToContinue();
        }
        iecho("");
        //locate the installation archive
        locateTaz();
        //ask for license path, validate existence
        this.licensePath = getLicensePath();
        SimpleLicenseParser util = new SimpleLicenseParser(this.licensePath);        
        //decide which app server options are allowed and ask user to choose one
        getHttpType();
        if(this.httpType.equals(HTTP_WEBSPHERE)) {
            iecho("");
            iecho("");
            iecho("Please make sure that you have privilege to create subdirectory under the AppServer directory");
            iecho("");
        }
        //get destination directory
        getDestDir();
        //ask user if wants to continue
        iecho(" ");
        iecho(" ");
        iecho("Setup is ready to install Valvatia Automation Engine into ");
        iecho(this.warDir);
        iecho("");
        if(! isDebug) {
            doYouWantToContinue();
        }
        
        // webInfDir is set only after the destination is confirmed; setHttpType, getJavaHome,
        // doLibWork and the configuration steps all build their paths from it.
        this.webInfDir = this.warDir + "/WEB-INF";
        //unpack files
        try{
            unpackFiles();
        }catch(IOException e){
            iecho("failed to unpack Valvatia Automation Engine");
            e.printStackTrace();
            System.exit(1);
        }
        //copies the generic docs unless this is a portlet factory build, then removes them
        if(! isPortletFactory()) {
            // The glob sits outside the quotes so the shell expands it to each entry of
            // genericDocs; genericDocs is removed on the next line in either case.
            runUnixCmd("cp -r " + shellQuote(this.warDir + "/factory/genericDocs") + "/* " + shellQuote(this.warDir));
        }        
        runUnixCmd("rm -rf " + shellQuote(this.warDir + "/factory/genericDocs"));

        //set http type in setup
        setHttpType();
        iecho("");
        iecho("");
        iecho("Installation was successful.  You must now configure Valvatia Automation Engine");

        // WEB-INF/bin must exist before getJavaHome and the setup edits below; without it the
        // installer stops with status 1.
        if(! Util.isDirExists(this.webInfDir + "/bin")) {
            iecho("");
            iecho("Unable to locate the " + this.webInfDir + "/bin directory.");
            iecho("The installation has been aborted.");
            System.exit(1);
        }

        // getJavaHome comes first because setJavaHome writes the path into setup and doLibWork
        // uses it to start java; the license is copied into WEB-INF/config afterwards.
        getJavaHome();
        setJavaHome();
        doLibWork();
        copyLicense(this.licensePath);
        util = new SimpleLicenseParser(this.licensePath);        
        // The marker is deleted before configuration, so getIsConfigured below only sees a marker
        // that appears after this point.
        setNotConfigured();

        // valvatia_skipConfig=true skips both chmod calls and the configuration prompts, so
        // isConfigured then stays false.
        if(! getEnvVariable("valvatia_skipConfig").equalsIgnoreCase("true")) {
            String answer;
        
            // Makes setup executable so the command-line configuration can be run.
            runUnixCmd("chmod +x " + shellQuote(this.webInfDir + "/bin/setup"),false);
            String osname = runUnixCmd("uname",false);
            // On Linux only a notice is printed; the graphical program is offered only on other
            // systems where DISPLAY is not blank.
            if(osname.equalsIgnoreCase("Linux")){
            	iecho("NOTE: Due to problems with Java programs interacting with the Linux X-Windows server, please use the \"silent install\" feature.\n\n");
                }
            else{

                    String display = getEnvVariable("DISPLAY");
                    if(display != null && display.trim().length() != 0) {
                    iecho("It appears your environment supports X-Windows.  We recommend");
                    iecho("using the graphical configuration program, however, some");
                    iecho("X-Windows Servers do not interact well with Java.  If you");
                    iecho("experience problems running the graphical setup, there is a");
                    iecho("command line version of setup that you may have to use");
                    iecho("instead.");
                    iecho("");
                    answer = getAnswer("Do you want to launch Valvatia Automation Engine Configuration program? [Y/N]: ");
                    if(answer.equalsIgnoreCase("Y")) {
                        // ../jre1.3 is removed relative to the JVM's current directory before the
                        // graphical program is launched.
                        runUnixCmd("rm -rf " + "../jre1.3",false);
                        config(this.webInfDir + "/lib");
                     }
                     }
                    
                      
            else {
           // we're not using X-Windows, alert user to NON-X-Windows
                    iecho("It does not appear you are configured to use X-Windows");
                    iecho("(your DISPLAY environment variable is not set). ");
                    iecho("Valvatia Automation Engine supports both a graphical (X-Windows based) ");
                    iecho("and non-graphic configuration program.  Please consult");
                    iecho("the documentation for details.  The setup program is");
                    iecho(this.webInfDir + "/bin/setup");
                    iecho("Please ensure you configure Valvatia Automation Engine before attempting");
                    iecho("to run it.");
           }
            }
    
    

            // The glob outside the quotes makes every file in WEB-INF/bin executable.
            runUnixCmd("chmod +x " + shellQuote(this.webInfDir + "/bin") + "/*",false);
        }
        
        // Decides whether the closing instructions below tell the user to configure first.
        boolean isConfigured = getIsConfigured();
        boolean isDeployed = false;

        // For HTTP_WEBSPHERE the same deployment instruction is printed, only prefixed differently
        // depending on whether configuration finished.
        if(this.httpType.equals(HTTP_WEBSPHERE)) {
            String instruction = "install " + this.wasHome + "/installableApps/" + this.appName;
            instruction += "\nin WebSphere Admin Console to register the Automation Engine on ";
            instruction += "\n" + "WebSphere Application Server.";
            instruction += "\n";
            instruction += "\nNOTE: When you install the Factory with the Install Enterprise ";
            instruction += "\nApplication Wizard in the WebSphere Administrative Console, ";
            instruction += "\nplease leave the Application Name blank.";
            iecho("");
            iecho("");
            if(! isConfigured) {
                iecho("After you configured the Automation Engine, please " + instruction);
            }
            else {
                iecho("Please " + instruction);
            }
        }
        
        // For HTTP_IPLANET an unconfigured install only gets the deploy-later notice; a configured
        // one gets the instruction text and the registerOnIas.sh step.
        if(this.httpType.equals(HTTP_IPLANET)) {
            String instruction = "In order to use the Automation Engine you will first need to ";
            instruction += "launch the j2eeappreg to deploy " + this.webInfDir + "/installableApps/" + this.appName + ".ear ";
            instruction += "on iPlanet.  If the configuration produced any errors, you should ";
            instruction += "make the necessary changes and re-run setup ";
            instruction += "(located in " + this.webInfDir + "/bin).   ";
            instruction += "\n";
            instruction += "\n";
            instruction += "\n";
            iecho("");
            if(! isConfigured) {
                isDeployed = false;
                iecho("After you have configured the Automation Engine, please deploy " + this.webInfDir + "/installableApps/" + this.appName + ".ear on the iPlanet Application Server.  You will not be able to use the Automation Engine until you deploy it.  Refer to the installation document for specific instructions on deploying the Automation Engine with iPlanet.");
            }
            else if (Util.isFileExists(this.webInfDir + "/bin/setup.complete")) {
                iecho(instruction);
                iecho("If the configuration did not produce any errors, please deploy the Automation Engine on IPlanet application server by running " + this.webInfDir + "/bin/registerOnIas.sh");
            }
           
        }
        
        iecho("");
        iecho("");
        // Drops the console reader; no prompt follows in run().
        this.in = null;
    }

    /**
     * Runs c.sh through the shell in the JVM's current directory and prints its output.
     */
    private void test() {
        runUnixCmd("c.sh");
    }

    private void debug(String message) {
        if(isDebug) {
            System.out.println(message);
        }
    }

    private void verbose(String message) {
        if(isVerbose) {
            System.out.println(message);
        }
    }

    /**
     * In debug mode prints the key and then each element of objs on its own line between banner
     * lines.
     */
    private void debug(String key, Object[] objs) {
        if(!isDebug) return;
        System.out.println("======begin of debug statement==========");
        System.out.println(key+":");
        for(int i=0; i<objs.length; i++) {
            System.out.println(objs[i]);
        }
        System.out.println("======end   of debug statement==========");
    }

    /**
     * Same layout as the debug version but controlled by isVerbose; runUnixCmd uses it to show
     * each command's argv.
     */
    private void verbose(String key, Object[] objs) {
        if(!isVerbose) return;
        System.out.println("======begin of verbose statement==========");
        System.out.println(key+":");
        for(int i=0; i<objs.length; i++) {
            System.out.println(objs[i]);
        }
        System.out.println("======end   of verbose statement==========");
    }

    public static void main(String[] args) {
        // The constructor records startDir before run() begins asking questions.
        Install install = new Install();
        install.run();
    }
}
