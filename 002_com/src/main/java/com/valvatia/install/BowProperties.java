/*
 * Holds only string constants used by the install code. Most are dotted property keys under the
 * "install." or "valvatia." prefixes. The rest are literal values: directory-server type names,
 * administrator DN fragments, user-defined-root marker names and the two option strings "-i" and
 * "-u". There is no state and no behaviour, so the only rule a caller must keep is using these
 * constants rather than retyping the texts. Property lookups match keys exactly, including case.
 */
package com.valvatia.install;

public class BowProperties
{
	public static final String INSTALL_ALL               = "install.all";
	public static final String INSTALL_PROPERTIES        = "install.properties";
	public static final String INSTALL_LDAP              = "install.ldap";
	/**
	 * The key text ends in "models", not "templates", so search files by the constant rather than
	 * by the field name.
	 */
	public static final String INSTALL_TEMPLATES         = "install.models";
	public static final String INSTALL_STARTUP           = "install.startup";
	public static final String INSTALL_UPGRADE           = "install.upgrade";
  public static final String INSTALL_SHORTCUT	         = "install.shortcut";
	/**
	 * The key is mixed case, and a properties file must spell it exactly this way for a lookup to
	 * find it.
	 */
	public static final String INSTALL_NTSERVICE         = "install.NTService";
	public static final String INSTALL_UPDATE_WEBLOGIC_BATCH = "install.updateWebLogicScript";
  public static final String INSTALL_WEBLOGIC_BATCH_PATH   = "install.webLogicScriptPath";

	public static final String SVR_NAME                  = "server.name";
	public static final String SVR_PORT                  = "server.http.port";
	public static final String SVR_SECURE_PORT           = "server.https.port";
	public static final String UNIQUEIDPREFIX 	         = "valvatia.engine.uniqueIDPrefix";
	public static final String HEAP_SIZE                 = "install.heapSize";

	public static final String ROOT_CONTEXT              = "valvatia.directory.structure.root";
	public static final String INSTALL_FACTORYTYPE       = "install.factoryType";
  /**
   * The key text is spelled as shown here, and any properties file that sets it must use the same
   * spelling.
   */
  public static final String CLUSTER_SKIP_REGISTRATION = "install.skipRegistreringWithAdmin";

  // LDAP server defaults
  public static final String SERVER_DN            = "valvatia.directory.access.LDSUser";
  public static final String SERVER_PSWD          = "valvatia.directory.access.LDSPass";
	public static final String DEFAULT_USER_OC_NAME = "valvatia.directory.ldap.user.objectClass.default";
  public static final String DEFAULT_USER_OC_ID   = "valvatia.directory.ldap.user.namingAttribute.default";

	public static final String VALVATIA_ADMIN        = "install.valvatia.adminUser";
	public static final String VALVATIA_ADMIN_PSWD   = "install.valvatia.adminPassword";

	public static final String LDAP_TYPE                   = "valvatia.directory.LDAPType";
  public static final String LDAP_PORT                   = "install.ldap.port";
	public static final String LDAP_PRNT                   = "install.ldap.parentContainer";
	public static final String LDAP_HOST                   = "install.ldap.host";
	public static final String NDS_TREE                    = "install.nds.tree";

	// DN supplied by TYPE of LDAP server
  public static final String SU_DN_ACTIVE_DIRECTORY      = "cn=Administrator,cn=users,";
	public static final String SU_DN_LDIF                  = "o=valvatia,c=US";
	public static final String SU_DN_NDS_8                 = "cn=admin,";
	public static final String SU_DN_NETSCAPE_4            = "cn=Directory Manager";
	public static final String SU_DN_SECWAY_31             = "cn=root";


	/**
	 * These values are plain identifiers, not DN text. There are separate entries for both
	 * ACTIVE_DIRECTORY and AD, and EDIR has no SU_DN_ counterpart above.
	 */
	public static final String USER_DEF_SU_DN_ACTIVE_DIRECTORY      = "USER_DEF_ROOT_ACTIVE_DIRECTORY";
  public static final String USER_DEF_SU_DN_LDIF                  = "USER_DEF_ROOT_LDIF";
  public static final String USER_DEF_SU_DN_NDS_8                 = "USER_DEF_ROOT_NDS";
  public static final String USER_DEF_SU_DN_EDIR                  = "USER_DEF_ROOT_EDIR";
  public static final String USER_DEF_SU_DN_NETSCAPE_4            = "USER_DEF_ROOT_NETSCAPE";
  public static final String USER_DEF_SU_DN_AD                    = "USER_DEF_ROOT_AD";
  public static final String USER_DEF_SU_DN_SECWAY_31             = "USER_DEF_ROOT_SECWAY";

	/**
	 * These are property keys holding the chosen admin DN and password, as distinct from the
	 * literal DN values in SU_DN_* above.
	 */
	public static final String SU_PSWD                 = "install.ldap.adminPassword";
	public static final String SU_DN                   = "install.ldap.adminUser";

	public static final String BOWSTREETROOT              = "valvatia.directory.structure.valvatiaRoot";
	public static final String SERVICEMETADATA            = "valvatia.directory.structure.service.metadata";
	public static final String DEFAULT_COMPANY_CONTAINER  = "valvatia.directory.structure.defaultCompanyContainer";

	// Directory server types
	public static final String DIR_NDS_8	      =	"Novell NDS 8";
	public static final String DIR_EDIRECTORY   = "Novell eDirectory";
	public static final String DIR_SECWAY_31    = "IBM SecureWay Directory 3";
	public static final String DIR_NETSCAPE_4   = "Netscape Directory Server 4";
	public static final String DIR_LDIF		      = "Local Directory";
  public static final String DIR_ACTIVE_DIRECTORY = "Microsoft Active Directory";

	public static final String USE_EXISTING_LDAP          = "install.ldap.useExisting";

	/**
	 * These keys share the "install.internal." prefix, which keeps them apart from the user-facing
	 * install settings.
	 */
	public static final String SETUP_ACLS                  = "install.internal.setupACLs";
	public static final String LDAP_OBJECTS                = "install.internal.LDAPObjects";
	public static final String LDAP_SCHEMA                 = "install.internal.LDAPSchema";

	public static final String START_SCRIPT                = "install.startScript";
  public static final String STOP_INSTALL                = "install.stop";

  public static final String WAREHOUSE_URL               = "valvatia.warehouse.url";

	/**
	 * These are short option strings rather than property keys, unlike the other constants here.
	 */
	public static final String INSTALL                     = "-i";
	public static final String UNINSTALL                   = "-u";

  public static final String COMPILER_PATH               = "valvatia.methods.compiler";
  public static final String METHOD_CLASSPATH            = "valvatia.methods.classPath";
  
}
