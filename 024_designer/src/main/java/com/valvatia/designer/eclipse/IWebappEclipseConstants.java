/*
 * String constants for the webapp designer: the plugin id, the project nature ids, the WAR file
 * name and its prefix, and a view id, all shared by any class that references this interface.
 */
package com.valvatia.designer.eclipse;

public interface IWebappEclipseConstants {
	//feature id
    public static final String PLUGIN_ID = "com.valvatia.designer.webapp";

    // nature ids
    public static final String WEBAPP_NATURE_ID = "com.valvatia.designer.webapp.nature";
    public static final String UI_NATURE_ID = "com.valvatia.designer.ui.nature";
    public static final String STRUTS_NATURE_ID = "com.valvatia.designer.struts.nature";
    public static final String JSF_NATURE_ID = "com.valvatia.designer.jsf.nature";
    
    //war prefix and full name
    public static final String WAR_NAME_PREFIX = "wpf";
    /**
     * Equals WAR_NAME_PREFIX plus the ".war" extension, so a change to one needs the same change
     * to the other.
     */
    public static final String WAR_NAME        = "wpf.war";
    
    //views
	public static final String PROFILESET_NAVIGATOR_VIEW_ID = "com.valvatia.designer.views.profileset.navigator";

}
