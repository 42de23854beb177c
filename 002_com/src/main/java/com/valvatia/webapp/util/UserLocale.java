package com.valvatia.webapp.util;

import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.util.Locale;

/***
 * This class contains a static method to get the Locale of the user.
 * 
 */
public class UserLocale {

    /***
     * This is the name of the variable in the model that contains the user's 
     * Locale information. There must be a Text child element named "Language" containing
     * the language, and optionally a Text child element named "Country" containing the country. 
     */
    private final static String LOCALE_INFO_VARIABLE_NAME = "LocaleInfo";
    private final static String LOCALE_INFO_COUNTRY_ELEMENT = "Country";
    private final static String LOCALE_INFO_LANGUAGE_ELEMENT = "Language";

    /***
     * Returns the Locale of the current user. 
     * This method calls UserLocale.getCurrentLocale(WebAppAccess), passing the WebAppAccess from
     * the CurrentWebAppAccessStack.
     * @return the locale
     */
    public static Locale getCurrentLocale() {
        WebAppAccess webAppAccess = null;
        try {
            // Any failure reading the stack is treated as having no WebAppAccess. The result then
            // falls back to the JVM default locale.
            webAppAccess = CurrentWebAppAccessStack.peek();
        } catch (Exception noWebAppAccess) {
        }
        return getCurrentLocale(webAppAccess);
    }

    /***
     * Returns the Locale of the current user, from the webAppAccess object. This method will
     * first check for the "LocaleInfo" variable (LOCALE_INFO_VARIABLE_NAME) in the model; if found
     * then the Locale will be returned based on that information. If that information isn't present, then
     * the request locale will be used.

     * @return the locale
     */
    public static Locale getCurrentLocale(WebAppAccess webAppAccess) {
        // Without an app there is neither a model variable nor a request to consult.
        if (webAppAccess == null) {
            return Locale.getDefault();
        }
        
        // First look for the LocaleInfo variable
        IXml localeInfo = null;
        try {
            localeInfo = webAppAccess.getVariables().getXml(LOCALE_INFO_VARIABLE_NAME);
        } catch (VariableNotFoundException noVariable) {
            localeInfo = null;
        }
        
        // Found the LocaleInfo variable; see if we can create a locale from that
        if (localeInfo != null) {
            String language = localeInfo.getText(LOCALE_INFO_LANGUAGE_ELEMENT);
            String country = localeInfo.getText(LOCALE_INFO_COUNTRY_ELEMENT);
            
            // If language was found, create the locale from that; else continue on using the request locale
            if (!StringUtil.isEmpty(language)) {
                if (!StringUtil.isEmpty(country)) {
                    return new Locale(language, country);
                } else {
                    return new Locale(language);
                }
            }
        }
        
        // If we got here, the locale was not found in the LocaleInfo variable
        // Use the request locale
        return webAppAccess.getHttpServletRequest().getLocale();
    }
}
