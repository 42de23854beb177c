package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.designer.webapp.wizards.publish.IPublishConstants;

/**
 * Factory class to create the correct IAppserverInfo class for the selected App Server Type
 * 
 */
public class AppServerInfoFactory implements IPublishConstants {


	/**
	 * Matching is exact and case-sensitive. A null or unknown type gets DefaultAppServerInfo, and
	 * both embedded portal variants share WSADPortletInfo.
	 */
	public static IAppServerInfo getAppServerInfo(String appServerType) {

		if ( "Tomcat".equals(appServerType) ) {
			return new TomcatInfo();
		} else if ( "WebSphere5".equals(appServerType) ) {
			return new WebSphere5Info();	
		} else if ( "WebSphere6".equals(appServerType) ) {
			return new WebSphere6Info();			
		} else if ( "WebSphere Workplace Services Express".equals(appServerType) ) {
			return new WSExpressInfo();
		} else if ( "Embedded Test Application Server".equals(appServerType) ) {
			return new WSADInfo();		
		} else if ( "Embedded Test Portal Server".equals(appServerType) ) {
			return new WSADPortletInfo();
		} else if ( "Embedded Test Portal Server PTK 5.0.2.2".equals(appServerType) ) {
			return new WSADPortletInfo();
		} else if ( "Generic".equals(appServerType) ) {
			return new GenericInfo();
		}

		return new DefaultAppServerInfo();
	}

	/**
	 * Get an array containing the app server names that we know about.  
	 * Used to populate combo on App Server Wizard Page.
	 * 
	 */
	public static String[] getKnowAppServerTypes() {

		// Each name here must match a branch in getAppServerInfo, or it silently gets
		// DefaultAppServerInfo.
		return new String[] { "Tomcat", "Embedded Test Application Server", "Embedded Test Portal Server", "Embedded Test Portal Server PTK 5.0.2.2", "WebSphere6", "WebSphere5", "WebSphere Workplace Services Express", "Generic" };
		
	}
	
}
