/*
 * Holds string constants shared across the navigator plug-in: its plug-in and project nature IDs,
 * the documentation plug-in ID, a web archive file name, the navigator view ID and branding names.
 */
package com.valvatia.designer.eclipse.navigator;

public interface INavEclipseConstants {

    public static final String PLUGIN_ID = "com.valvatia.designer.nav";
    public static final String UI_NATURE_ID = "com.valvatia.designer.nav.nature"; 
    public static final String DOC_PLUGIN_ID = "com.valvatia.designer.doc";
    public static final String WAR_NAME = "wpf.war";
    public static final String ID_NAVIGATOR_VIEW = "com.valvatia.designer.views.Navigator";

    public static final String COMPANY_NAME = "IBM";
    public static final String PRODUCT_NAME = "IBM";
}
