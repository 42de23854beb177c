/*
 * Holds the string constants shared by the publish code: server type names, Ant target names, Ant
 * property keys and wizard data keys. AppServerInfo implements this interface so it can use these
 * names unqualified. For example, isWASGreaterThan4 and the portal path helpers compare a server
 * type string against them with equals.
 */
package com.valvatia.designer.webapp.wizards.publish;

/**
 * This interface contains the constants used by the generate Portlet ant scripts
 */
public interface IPublishConstants {
    
    //app server types
    public static final String APP_SERVER_WEBSPHERE_4X = "WebSphere4"; //$NON-NLS-1$
    /**
     * Server type values are matched by exact, case-sensitive equality, so a stored type that
     * differs in case or spacing falls into the default branches of AppServerInfo.
     */
    public static final String APP_SERVER_WEBSPHERE_5X = "WebSphere5"; //$NON-NLS-1$
    public static final String APP_SERVER_WEBSPHERE_6X = "WebSphere6"; //$NON-NLS-1$
    public static final String APP_SERVER_WSEXPRESS = "WebSphere Workplace Services Express"; //$NON-NLS-1$
    public static final String APP_SERVER_WEBLOGIC = "Weblogic"; //$NON-NLS-1$
    /**
     * Has the same text as the literal that DeploymentRunner compares with wpf.servername when it
     * picks the stand-alone output location; that comparison uses the literal, so changing this
     * value does not change it.
     */
    public static final String APP_SERVER_TOMCAT = "Tomcat"; //$NON-NLS-1$
    public static final String APP_SERVER_JBOSS = "JBoss"; //$NON-NLS-1$
    public static final String APP_SERVER_WPS = "WPS"; //$NON-NLS-1$
    public static final String APP_SERVER_WSAD = "Embedded Test Application Server"; //$NON-NLS-1$
    public static final String APP_SERVER_WSAD_PORTLET = "Embedded Test Portal Server"; //$NON-NLS-1$
    public static final String APP_SERVER_WSAD_PORTLET_5022 = "Embedded Test Portal Server PTK 5.0.2.2"; //$NON-NLS-1$
    public static final String APP_SERVER_SUN_ONE = "SunOne"; //$NON-NLS-1$
    public static final String APP_SERVER_GENERIC = "Generic"; //$NON-NLS-1$
    

    // targets
    public static final String TARGET_PUBLISH = "doPublish"; //$NON-NLS-1$
    /**
     * Target names must match the target names in the build file exactly, since Ant selects
     * targets by name.
     */
    public static final String TARGET_CREATE_WPS_PORTLET_WAR = "dualwar"; //$NON-NLS-1$
    public static final String TARGET_CREATE_JSR168_WAR = "jsr168War"; //$NON-NLS-1$  
    
    // ant properties
    public static final String PROP_PORTLET_NAME = "warfile"; //$NON-NLS-1$
    public static final String PROP_PORTLET_NAME_EAR = "earfile"; //$NON-NLS-1$
    public static final String PROP_PORTLET_OUTPUT_FOLDER = "output.location"; //$NON-NLS-1$
    /**
     * Has the same key as PROP_CONTEXT below, so both constants address the same Ant property.
     */
    public static final String PROP_PORTLET_CONTEXT = "context"; //$NON-NLS-1$
    public static final String PROP_WAR_LOCATION = "war.location"; //$NON-NLS-1$
    public static final String PROP_TO_DIR = "todir"; //$NON-NLS-1$
    public static final String PROP_OVERWRITE = "overwrite"; //$NON-NLS-1$
    /**
     * Shares its text with the project property key that DeploymentRunner reads to build the
     * dotValvatia path, though the two are used in different maps.
     */
    public static final String PROP_TARGET_LOCATION = "project.location"; //$NON-NLS-1$
    public static final String PROP_ADDL_ANT_FILE = "addl.ant.file"; //$NON-NLS-1$
    /**
     * The same key that DeploymentRunner reads from each wpf.signature file to match a deployed
     * application to its project.
     */
    public static final String PROJECT_NAME = "project.name"; //$NON-NLS-1$
    
    public static final String PROP_META_INF_DIR = "meta.inf.dir"; //$NON-NLS-1$
    
    public static final String META_INF_12 = "META-INF12"; //$NON-NLS-1$
    public static final String META_INF_13 = "META-INF13"; //$NON-NLS-1$
    public static final String META_INF_14 = "META-INF14"; //$NON-NLS-1$
	
    public static final String SERVER_ROOT = "$server_root$"; //$NON-NLS-1$
    public static final String JRE_HOME = "jre.home"; //$NON-NLS-1$
    public static final String PROP_PORT_FILE = "port.property.file"; //$NON-NLS-1$
    public static final String PROP_C2A_LIB_DIR = "c2a.lib.dir"; //$NON-NLS-1$
    public static final String PROP_PB_PORTLET_LIB = "pb.portlet.lib"; //$NON-NLS-1$
    public static final String PROP_IS_RAD6 = "is.rad6"; //$NON-NLS-1$

    public static final String PROP_CONTEXT = "context"; //$NON-NLS-1$
    public static final String PROP_WEB_APP_NAME = "web_app_name"; //$NON-NLS-1$
    public static final String PROP_DIST_DIR = "dist.dir"; //$NON-NLS-1$
    public static final String PROP_WEB_INF_DIR = "web-inf.dir"; //$NON-NLS-1$
    public static final String PROP_HOSTNAME = "hostname"; //$NON-NLS-1$
    public static final String PROP_FACTORY_WEB_XML = "factory.web.xml"; //$NON-NLS-1$
    /**
     * Has the same key as PROP_PORTLET_NAME, so setting either one sets the same Ant property.
     */
    public static final String PROP_WARFILE = "warfile"; //$NON-NLS-1$
    public static final String PROP_ROOT_DIRECTORY = "rootDirectory"; //$NON-NLS-1$
    
    public static final String PROP_FACTORY_DEPLOY_WAR_FILENAME = "factory.deploy.war.filename";
	public static final String PROP_FACTORY_DEPLOY_WAR_FOLDER = "factory.deploy.war.folder";
    
	public static final String IS_MODIFY_WEBAPP = "wizard.isModifyWebapp";
	public static final String IS_ADD_WIZARD = "wizard.isAddWizard";
	
}
