package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.ServerVersion;

import java.io.File;

/**
 * Constants used by the install classes.
 */
public class Constants {
	final public static String NO_ATTRS = "1.1";

	public static final String majorReleaseVersion =
		ServerVersion.getMajorReleaseVersion();
	static final String shortcutPath =  "Valvatia/Factory"+majorReleaseVersion;

	// ----- config file names -------

	static final String CONFIGDIR = BSConfig.getHomedir() + File.separator + "config";
	public static final String INSTALL_DIR = BSConfig.getHomedir() + File.separator + "install";
	static final String LOGDIR = BSConfig.getHomedir() + File.separator + "logs";
	static final String LIBDIR = BSConfig.getHomedir() + File.separator + "lib";
	static final String CLIENTLIBSDIR = BSConfig.getHomedir() + File.separator + "clientLibs";
	static final String BINDIR = BSConfig.getHomedir() + File.separator + "bin";
	static final String JBUILDER_UNINSTALL_UTIL = BINDIR + File.separator + "protectJBuilder.exe";

  static final String bowstreetprops_path = CONFIGDIR + File.separator + "valvatia.properties";
  static final String clusterprops_path   = CONFIGDIR + File.separator + "cluster.properties";
  static final String serverprops_path    = CONFIGDIR + File.separator + "server.properties";
  static final String mimefile_path       = CONFIGDIR + File.separator + "mimetypes.properties";
  static final String methodclass_path    = CONFIGDIR + File.separator + "methodclass.xml";
	static final String servlet_path        = CONFIGDIR + File.separator + "servlets.properties";

  static final String compfile_name   = BSConfig.getHomedir() + File.separator + "bin" +
  		File.separator + "setup.complete";


	// ----- common LDAP object names -------

	static final String BST_HOME_CONTAINER        = "valvatia";
	static final String VALVATIA_ADMINISTRATORS  = "valvatia Administrators";
	static final String DEV                       = "Dev";
	static final String DEV_TEMPLATES             = "Templates";
	static final String EXAMPLES                  = "Examples";

  // server types
  public static final int UNKNOWN  		      = 0;
  public static final int CLUSTERADMIN 	    = 2;
  public static final int DEVELOPMENT  	    = 3;
  public static final int STANDALONE 	      = 4;

  public static final String SERVERTYPE_J2EE_DEPLOYMENT  	 = "Deployment";
  public static final String SERVERTYPE_J2EE_DEVELOPMENT     = "Development";
  public static final String SERVERTYPE_J2EE_STANDALONE      = "Standalone";

  // cant connect to warehouse
  public static final String ADDRESS_NOT_CONNECT_TO_WAREHOUSE = "";

  // J2EE server types
  public final static int HTTP_VALVATIA   = 0;
  public final static int HTTP_WEBLOGIC    = 1;
  public final static int HTTP_WEBSPHERE   = 2;
  public final static int HTTP_IPLANET     = 3;

  // Tomcat target types
  public static final int HTTP_TOMCAT    = 4;

  // layout type
  public final static int LAYOUT_J2EE   = 0;
  public final static int LAYOUT_CLASSIC   = 1;

  // WebSphere edition target types
  public static final int WAS_EDITION_UNKNOWN = -99;
  public static final int WAS_EDITION_AES     = 0;
  public static final int WAS_EDITION_AE      = 1;

  // WebSphere version target types
  public static final int WAS_VERSION_UNKNOWN = -99;
  public static final int WAS_VERSION_4 = 4;
  public static final int WAS_VERSION_5       = 5;

  // WebLogic version target types
  public static final int WL_TYPE_UNKNOWN = -99;
  public static final int WL_TYPE_SERVER = 0;
  public static final int WL_TYPE_COMMERCE_SERVER  = 1;
  public static final int WL_TYPE_PORTAL_SERVER    = 2;

  // factory and portal local shortcuts location
  public static final String FACTORY_SHORTCUTS_PATH = BSConfig.getHomedir() + File.separator +
  		".." + File.separator + "factory" + File.separator + "pages";
  public static final String PORTAL_SHORTCUTS_PATH = BSConfig.getHomedir() + File.separator +
  		".." + File.separator + "portal" + File.separator + "pages";

  /** constants for generating "nicer" xml	**/
  public static final String EOL = System.getProperty("line.separator", "\n");
	public static final String XMLHEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

  public final static String  WlConfigXmlComment = XMLHEAD + EOL +
  	"<!--" +
	"If your domain is active, please do not edit the config.xml file. Any changes made to that file while the domain is active will not have any effect on the domain's configuration and are likely to be lost. If your domain is inactive, you may edit this file with an XML editor. If you do so, please refer to the configuration documentation at http://edocs.bea.com/wls/docs60/adminguide/config_xml.html.  In general, we recommend that changes to your configuration file be made through the Administration Console." +
	"-->";

}
