/*
 * Gathers the string constants that the designer's project code shares: property keys, a template
 * path, portlet type labels, feature-id suffixes and parent page names. The interface has no
 * methods or state, so a class that implements it or names it reads exactly these values.
 */
package com.valvatia.designer.eclipse.wizards.project;

import java.io.File;

public interface IValvatiaProjectConstants
{
	/**
	 * The path is built with File.separator and begins with a separator, so it is meant to be
	 * appended to a directory path. On Unix it is "/Templates/Project/wpf.war"; on Windows the
	 * same segments are joined with backslashes.
	 */
	public static final String WAR_RELATIVE_PATH = File.separator + "Templates" + File.separator + "Project" + File.separator + "wpf.war";
	/**
	 * Keys mix a "valvatia.designer." prefix with short names such as "installable.dir" and
	 * mixed-case ones such as "isWP6.portal". Property lookups compare the exact text, so callers
	 * must use these constants rather than retyping the strings.
	 */
	public static final String PROP_APP_CONTEXT = "valvatia.designer.serverAppContext";
	public static final String PROP_INSTALLABLE_APP_DIR = "installable.dir";
	public static final String PROP_INSTALLED_APPS_DIR = "installed.dir";
	public static final String PROP_WAR_NAME = "war.name";
	public static final String PROP_SERVER_PORT = "valvatia.designer.serverPort";
	public static final String PROP_SERVER_HOST_NAME = "valvatia.designer.serverHostName";
	public static final String TARGET_PROJECT_FOLDER = "valvatia.designer.project.targetfolder";
	public static final String PROP_WPS_ROOT = "wps_root";
	public static final String PROP_WP_SERVER_AVAILABLE = "wps.server.available";
	public static final String PROP_WPS_ROOT_SOLUTIONS = "wps_root_solutions";
	public static final String OUTPUT_LOC = "valvatia.designer.project.outputLocation";
	public static final String SERVER_TYPE = "valvatia.designer.project.serverType";
	public static final String IS_WP6_PORTAL = "isWP6.portal";
	public static final String PROP_ORACLE_ROOT = "oracle_root";
	public static final String PROP_ORACLE_SERVER_AVAILABLE = "oracle.server.available";
	/**
	 * The key is the literal string shown here. Anything stored under it is found only through
	 * this exact spelling, not through the pattern of the neighbouring keys.
	 */
	public static final String PROP_ORACLE_ROOT_SOLUTIONS = "oacle_root_solutions";
	public static final String WEBAPP_RUNTIME_VERSION = "valvatia.webapp.version";
	public static final String PORTLET_API_NAME = "portlet.api.name";
	public static final String PORTLET_API_KEY = "portlet.api.key";
	public static final String JSR_168_PORTLET = "jsr.portlet";
	public static final String WPS_PORTLET = "wps.portlet";
	public static final String IS_JSR_4WP = "isJSR4WP";
	public static final String PROP_JSR_ALLOWED = "isJSRAllowed";
	public static final String PORTLET_FOR_WP = "portlet.for.wp";
	public static final String ORACLE_PORTLET = "oracle.portlet";
	public static final String PROP_JSR_PORTLET_OUTPUT_FOLDER = "jsr.portlet.output";
	public static final String PROP_WPS_PORTLET_OUTPUT_FOLDER = "wps.portlet.output";
	public static final String PROP_ORACLE_PORTLET_OUTPUT_FOLDER = "oracle.portlet.output";
	public static final String PROP_JSR_PORTLET_NAME = "jsr.portlet.name";
	public static final String PROP_WPS_PORTLET_NAME = "wps.portlet.name";
	public static final String PROP_ORACLE_PORTLET_NAME = "oracle.portlet.name";
	public static final String PROP_WPS_DO_ADMIN = "do.wps.admin";
	public static final String PROP_WPS_ADMIN_USER = "wps.admin.user";
	public static final String PROP_WPS_ADMIN_PASSWD = "wps.admin.passwd";
	public static final String PROP_WPS_ADMIN_URL = "wps.admin.url";
	public static final String PROP_ORACLE_AS_DO_ADMIN = "do.was.oracle.admin";
	public static final String PROP_ORACLE_AS_ADMIN_USER = "oracle.was.admin.user";
	public static final String PROP_ORACLE_AS_ADMIN_PASSWD = "oracle.was.admin.passwd";
	public static final String PROP_ORACLE_AS_ADMIN_URL = "oracle.was.admin.url";
	public static final String PROP_ORACLE_DO_ADMIN = "do.oracle.admin";
	public static final String PROP_ORACLE_ADMIN_USER = "oracle.admin.user";
	public static final String PROP_ORACLE_ADMIN_PASSWD = "oracle.admin.passwd";
	public static final String PROP_ORACLE_ADMIN_URL = "oracle.admin.url";
	public static final String PROP_ORACLE_PROVIDER_PORT = "oracle.provider.port";
	public static final String PROP_ORACLE_PROVIDER_CONTEXT = "oracle.provider.context";
	public static final String PROP_WPS_ADMIN_USER_SOLUTIONS = "wps.admin.user.solutions";
	public static final String PROP_WPS_ADMIN_PASSWD_SOLUTIONS = "wps.admin.passwd.solutions";
	public static final String PROP_WPS_ADMIN_URL_SOLUTIONS = "wps.admin.url.solutions";
	public static final String PROP_WPS_PARENT_PAGE_SOLUTIONS = "wps.parent.page.name.solutions";
	public static final String PROP_WP_VERSION = "wps.version";
	public static final String PROP_STATE_AREA = "state.area";
	public static final String PROP_WAS_DO_ADMIN = "do.was.admin";
	public static final String PROP_WAS_ADMIN_SERVER = "was.admin.server";
	public static final String PROP_EAR_NAME = "ear.name";
	public static final String J2EE_VERSION = "j2ee.version";
	/**
	 * Unlike the key constants around them, these three hold readable values containing spaces,
	 * such as "J2EE 1.3".
	 */
	public static final String J2EE_12 = "J2EE 1.2";
	public static final String J2EE_13 = "J2EE 1.3";
	public static final String J2EE_14 = "J2EE 1.4";
	public static final String ASK = "ask";



	/**
	 * Each link key here has a separate companion key with a ".path" suffix below. The key and its
	 * ".path" companion are distinct strings, so each must be stored and read on its own.
	 */
	public static final String LINK_FACTORY = "link.factory"; 
	public static final String LINK_WP = "link.wp";
	public static final String LINK_ORACLE = "link.oracle";
	public static final String LINK_JSR168 = "link.jsr168";
	public static final String LINK_FACTORY_PATH = "link.factory.path";
	public static final String LINK_WP_PATH = "link.wp.path";
	public static final String LINK_ORACLE_PATH = "link.oracle.path";
	public static final String LINK_JSR168_PATH = "link.jsr168.path";

	// project properties constants

	public static final String PROJ_PROP_SHOW_UPDATE_MENU = "com.valvatia.showUpdateMenu";
	/**
	 * Project-level keys share the com.valvatia prefix, unlike the wizard keys above.
	 */
	public static final String PROJ_J2EEHELPER_EXISTS = "com.valvatia.j2eeHelperExists";
	public static final String PROJ_J2EEHELPER = "com.valvatia.j2eeHelper";

	public static final String PROP_PROJECT_DOMAIN = "valvatia.designer.projectDomain";
	public static final String PROP_PORTLET_TYPE = "designer.portletType";
	public static final String PROP_PB_PORTLET_LIB = "pb.portlet.lib";
	public static final String PROP_EXT_PB_PORTLET_LIB = "ext.pb.portlet.lib";


	/**
	 * These labels contain spaces and mixed case. Any equality test against them must match the
	 * whole text, for example "JSR 168 Portlet", character for character.
	 */
	public static final String PORTLET_TYPE_WP = "WebSphere Portlet";
	public static final String PORTLET_TYPE_JSR168 = "JSR 168 Portlet";
	public static final String PORTLET_TYPE_ORACLE = "Oracle Portlet";
	public static final String PORTLET_STRING = "WSADPortletString";
	public static final String PORTLET_PASSWORD = "WSADPortletPassword";
	public static final String PORTLET_USER = "WSADPortletUser";
	public static final String PORTLET_FOLLOWUP_URL = "WSADPortalFollupUrl";

	// feature models

	public static final String PROP_RUN_STANDALONE_MODELS = "run.standalone";

	/**
	 * Each suffix starts with a dot, so it is joined to a base id rather than used alone. For
	 * example, "abc" plus this suffix gives "abc.Workforce_Administration". An endsWith test
	 * against the suffix matches only when a dot comes right before "Workforce_Administration".
	 */
	public static final String WFM_FEATURE_ID_SUFFIX = ".Workforce_Administration";
	public static final String WFM_UPDATE_SCRIPTS_PROP = "updateWFMScripts";
	public static final String DASHBOARD_FEATURE_ID_SUFFIX = ".Sales_Dashboard";
	public static final String DASHBOARD_EXEC_FEATURE_ID_SUFFIX = ".Executive_Dashboard";
	public static final String DASHBOARD_UPDATE_SCRIPTS_PROP = "updateDashboardScripts";
	public static final String ECOMMERCE_FEATURE_ID_SUFFIX = ".eCommerce";
	public static final String SCHEDULER_FEATURE_ID_SUFFIX = ".Alerts_Scheduler";
	public static final String ALERTS_FEATURE_ID_SUFFIX = ".Alerts_Module";
	public static final String ECOMMERCE_UPDATE_SCRIPTS_PROP = "updateECommerceScripts";

	/**
	 * Both values are fixed names. The WP5 value contains a space ("wps.My Portal"), and that
	 * space must be kept.
	 */
	public static final String WP5_PARENT_PAGE = "wps.My Portal";
	public static final String WP6_PARENT_PAGE = "ibm.portal.Home.Welcome";
}
