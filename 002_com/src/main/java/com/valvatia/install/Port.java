package com.valvatia.install;

/**
 * Maps the running OS to one of the platform constants and picks script and file names to match.
 * Detection runs once, on first use, and the result is shared by every caller.
 */
public class Port
{
  /**
   * Only ever null or one of the constants below, so the == and != comparisons in this class hold
   * by reference.
   */
  static private String                 platform = null;
  static final private String           NT = "NT";
  static final private String           SOLARIS = "SOLARIS";
  static final private String           SUNOS = "SUNOS";
  static final private String           AIX = "AIX";
  static final private String           LINUX = "LINUX";

  /**
   * Constructed only for its side effect of setting the static platform; the instance itself holds
   * nothing.
   */
  public Port() {
    
    String    osname = System.getProperty("os.name");
    
    // Windows NT and Windows 2000 both count as NT.
    if ( (osname.indexOf("Windows NT") == -1) &&
         (osname.indexOf("Windows 2000") == -1)             ) {
    
      if (osname.indexOf("Solaris") != -1)
        platform = SOLARIS;
      else if (osname.indexOf("SunOS") != -1)
        platform = SUNOS;
      else if (osname.indexOf("AIX") != -1)
        platform = AIX;
      else if (osname.indexOf("Linux") != -1)
        platform = LINUX;
      else  {
        // An unrecognized OS is reported and then treated as NT, so it gets the Windows file
        // names.
        System.out.println("Platform " + osname + " is not supported.  Supported platforms " +
                           "are Windows NT, Solaris, and AIXs.");
          platform = NT;
      }
    }
    else
      platform = NT;
  }

  /**
   *  Get the name of the server script file
   */
  public static String serverFile() {
    // Detection is lazy; every static method triggers it before reading platform.
    if (platform == null) new Port();
    // Anything not in the Unix-like list, including the fallback case, gets the Windows name.
    if (platform != SOLARIS && platform != SUNOS && platform != AIX && platform != LINUX) {
      return "server.bat";
    }
    else
      return "server";
  }
  
  /**
   *  Get the name of the setup script file
   */
  public static String setupFile() {
    if (platform == null) new Port();
    if (platform != SOLARIS && platform != SUNOS && platform != AIX && platform != LINUX) {
      return "setup.bat";
    }
    else
      return "setup";
  }
  
  /**
   *  Get the name of the upgrade directory list file
   */
  public static String upgradeDirFile() {
    if (platform == null) new Port();
    if (platform != SOLARIS && platform != SUNOS && platform != AIX && platform != LINUX) {
      return "dirlistNT";
    }
    else
      return "dirlistUNIX";
  }
  
  /**
   *  Get the name of the weblogic starup batch file
   */
  public static String weblogicBatchFile() {
    if (platform == null) new Port();
    if (platform != SOLARIS && platform != SUNOS && platform != AIX && platform != LINUX) {
      return "startWebLogic.cmd";
    }
    else
      return "startWebLogic.sh";
  }
  
  /**
   *  Get the name of the weblogic starup batch file
   */
  public static String weblogicBatchFile7() {
    if (platform == null) new Port();
    if (platform != SOLARIS && platform != SUNOS && platform != AIX && platform != LINUX) {
      return "startWLS.cmd";
    }
    else
      return "startWLS.sh";
  }
  
  /**
   *  Get the name of the commerce server startup batch file
   */
  public static String weblogicCommerceBatchFile() {
    if (platform == null) new Port();
    if (platform != SOLARIS && platform != SUNOS && platform != AIX && platform != LINUX) {
      return "StartCommerce.bat";
    }
    else
      return "StartCommerce.sh";
  }
  
  /**
   *  Get the name of the portal startup batch file
   */
  public static String weblogicPortalBatchFile() {
    if (platform == null) new Port();
    if (platform != SOLARIS && platform != SUNOS && platform != AIX && platform != LINUX) {
      return "startPortal.bat";
    }
    else
      return "startPortal.sh";
  }
  
  /**
   *  Get the type of product based on the OS
   */
  public static String determineSKU() {

    if (platform == null) new Port();
    String versionType = null;

    versionType = "MX102";
    
    // For example, NT yields "MX102-000N-US", and SOLARIS and SUNOS share "MX102-000S-US".
    if (platform == NT) {
      return versionType + "-000N" + "-US";
    }
    else if (platform == SOLARIS) {
      return versionType + "-000S" + "-US";
    }
    else if (platform == SUNOS) {
      return versionType + "-000S" + "-US";
    }
    else if (platform == AIX) {
      return versionType + "-000L" + "-US";
    }
    else
      return versionType + "-000N" + "-US";
  }
  
 /**
   *  Make sure that files with space in the file name are 
   *  quoted on Windows
   */
  public static String quoteFilename(String path) {
    
    String fn = null;
    if (path == null) return path;

    // trim spaces around the file name
    fn = path.trim();
    
    if (platform == null) new Port();
    // Quoting applies only on NT and only when the trimmed name contains a space. For example,
    // C:\Program Files\x becomes "C:\Program Files\x". Elsewhere the name is returned trimmed but
    // unquoted.
    if (platform == NT && fn.indexOf(" ") > -1) {
      // Names that are already quoted are not quoted twice.
      if (fn.startsWith("\"") && fn.endsWith("\"")) {
        return fn;
      }
      else
        return "\"" + fn + "\"";
    }
    else
      return fn;
  }
  
 /**
   *  Remove quotes from a file name if present
   */
  public static String deQuoteFilename(String path) {
    
    if (path == null) return null;
    
    // Removes one pair of enclosing quotes only. The name is not trimmed first, so leading or
    // trailing spaces prevent the match.
    if (path.startsWith("\"") && path.endsWith("\"")) {
      return path.substring(1, path.length()-1);
    }
    else
      return path;
  }
}
