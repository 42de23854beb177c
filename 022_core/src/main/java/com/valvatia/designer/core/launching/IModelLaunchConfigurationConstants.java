package com.valvatia.designer.core.launching;

/**
 * Ids of the model launch configuration type and the attributes its launch configurations hold.
 */
public interface IModelLaunchConfigurationConstants {

	public static final String ID_WEBAPP_MODEL = "com.valvatia.designer.core.launching.webappModel"; //$NON-NLS-1$

	public static final String ATTR_USE_DEFAULT = ID_WEBAPP_MODEL + ".USE_DEFAULT"; //$NON-NLS-1$
	public static final String ATTR_SERVER_HOST = ID_WEBAPP_MODEL + ".SERVER_HOST"; //$NON-NLS-1$
	public static final String ATTR_SERVER_PORT = ID_WEBAPP_MODEL + ".SERVER_PORT"; //$NON-NLS-1$
	public static final String ATTR_APP_CONTEXT = ID_WEBAPP_MODEL + ".APP_CONTEXT"; //$NON-NLS-1$
	public static final String ATTR_SERVLET_PATH = ID_WEBAPP_MODEL + ".SERVLET_PATH"; //$NON-NLS-1$
	public static final String ATTR_REDIRECT_JSP = ID_WEBAPP_MODEL + ".REDIRECT_JSP"; //$NON-NLS-1$
	public static final String ATTR_ENABLE_TRACING = ID_WEBAPP_MODEL + ".ENABLE_TRACING"; //$NON-NLS-1$
	public static final String ATTR_BROWSER_COMMAND = ID_WEBAPP_MODEL + ".BROWSER_COMMAND"; //$NON-NLS-1$
	public static final String ATTR_USE_NAMED_MODEL = ID_WEBAPP_MODEL + ".USE_NAMED_MODEL"; //$NON-NLS-1$
	public static final String ATTR_MODEL_NAME = ID_WEBAPP_MODEL + ".MODEL_NAME"; //$NON-NLS-1$
	public static final String ATTR_RUN_WITH_PROFILES = ID_WEBAPP_MODEL + ".RUN_WITH_PROFILES"; //$NON-NLS-1$
}
