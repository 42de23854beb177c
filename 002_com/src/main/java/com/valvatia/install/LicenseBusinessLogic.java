/*
 * Reports whether the verified factory license limits the application server to WebSphere alone,
 * and prints the answer when run directly.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.webapp.util.License;
import com.valvatia.webapp.util.LicenseUtils;

import java.util.List;

/**
 *  License related business logic used by the installer.
 */

public class LicenseBusinessLogic {
    
	public static boolean isPortletFactory(){
		BSConfig.getProperty("asdf");
		License factoryLicense = LicenseUtils.verifyFactoryLicense();
		List l = factoryLicense.getRestrictionValues("appserver");
		// True only when there is exactly one appserver value and it equals WebSphere, compared
		// case-sensitively; none or several values give false.
		if (l.isEmpty() || (l.size()>1)) {
			return false;
		} else {
			String appserver = (String)l.get(0);
			if ( appserver.equals("WebSphere") ) {
				return true;
			}
			return false;
		}
	}
	
	public static void main(String[] argv){
		System.out.println("isPortletFactory  =  " + isPortletFactory());
	}
}
