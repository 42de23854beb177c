/*
 * Fills each value of a profile with one property of the current user's locale. getLocale tries
 * the portal user's first preferred language, then the request's locale, then the JVM default.
 * updateProfileValues then reads, for every profile value, the Locale bean property whose name
 * equals the value's name.
 */
package com.valvatia.ibmportal.profiles;

import com.valvatia.ibmportal.util.PortalUserInfo;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileUpdateValue;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.ibm.wps.puma.User;
import com.ibm.wps.puma.UserManager;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.apache.log4j.Logger;

/**
 * This is the user profile property updater class that will update a property
 * with the user's locale info. Use it in your profile settings as:
 * com.valvatia.ibmportal.profiles.WPSLocaleProfileValue
 * 
 */
public class WPSLocaleProfileValue implements ProfileUpdateValue {

	public void updateProfileValues(HttpServletRequest req, Profile profile, String string,
			String string2, ModelInstanceCreator instanceCreator) {
		Logger logger = Logger.getLogger(getClass());
		Locale loc = getLocale(req, logger);
		Iterator valuesIter = profile.getValues();
		while (valuesIter.hasNext()) {
			ProfileValue value = (ProfileValue) valuesIter.next();
			String propertyName = value.getName();
			try {
				// The value name is used as a bean property name, so "language" calls
				// getLanguage() and stores, say, "en". A name with no getter, or a null result,
				// throws and is only logged, which leaves that value as it was.
				Object result = BeanUtils.getSimpleProperty(loc, propertyName);
				value.setData(result.toString());
			} catch (Throwable e) {
				logger.error("Error invoking Locale method: " + propertyName, e);
				e.printStackTrace();
			}
		}
	}

	private Locale getLocale(HttpServletRequest req, Logger logger) {
		Locale loc = null;
		if (req != null) {
			String uid = (String) UserInfoHandlerFactory.getUserInfo(req).getAttribute(
					PortalUserInfo.USER_InternalID);
			if (uid != null) {
				UserManager ubm = UserManager.instance();
				try {
					// findById is called reflectively with the internal id string. Any failure
					// here, including a null user or a null language array, leaves loc null, so
					// the JVM default is used below.
					User u = (User) MethodUtils.invokeMethod(ubm, "findById", uid);
					Locale[] locales = u.getPreferredLanguage();
					if (locales.length > 0) {
						loc = locales[0];
						logger.debug("Using WPS Preferred Language  " + loc);
					} else {
						logger.debug("Using WPS Preferred Language Locale " + loc);
						loc = req.getLocale();
						if (loc != null)
							logger.debug("Using HttpServletRequest Locale " + loc);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else {
				loc = req.getLocale();
				if (loc != null)
					logger.debug("Using HttpServletRequest Locale " + loc);
			}
		}
		if (loc == null) {
			loc = Locale.getDefault();
			logger.debug("Using JVM Default Locale " + loc);
		}
		return loc;
	}

}
