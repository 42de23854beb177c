package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.LocalizedResourceBuilderBase;
import com.valvatia.util.Enumerator;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reloads localized resource data when the user's locale changes. It then clears the localization
 * objects that depend on that data.
 */
public class RuntimeLocalizationHelper extends BuilderHelper {

    /**
     * Update the user data for resources
     * 
     * @param webAppAccess
     *            is the access interface to the web app server
     */
    public void updateResourceVariables(WebAppAccess webAppAccess) {
        Locale locale = null;
        // The property key is spelled as shown here. Only the exact text "true" selects the locale
        // from the action; anything else uses the request locale.
        String getLocaleFromAction = (String) getProperty(webAppAccess, "getLocalFromAction");
        if (StringUtil.equals("true", getLocaleFromAction)) {
            locale = (Locale) getIndirectValue(webAppAccess, "usersLocaleAction");
        } else {
            locale = webAppAccess.getHttpServletRequest().getLocale();
        }

        String currentLocale = webAppAccess.getVariables().getString("currentLocale");
        // The locale's string form, for example "en_US", is compared with the stored one. When
        // they match, nothing is reloaded.
        if (locale.toString().equals(currentLocale)) {
            return;
        }
        // The new locale is recorded first, then the bundle data is reloaded, and only then are
        // the localization objects cleared.
        webAppAccess.getVariables().setString("currentLocale", locale.toString());

        updateResources(webAppAccess, locale);
        resetLJOs(webAppAccess);
    }

    /**
     * Perform the update on the locale user based on a supplied locale
     * 
     * @param webAppAccess
     *            is the access interface to the web app server
     */
    private void updateResources(WebAppAccess webAppAccess, Locale locale) {
        // Each child describes one bundle. LocaleInfoVarName names the variable holding its loaded
        // Language and Country, and ResourceDataVarName names the variable that receives the data.
        IXml resourceVariables = webAppAccess.getVariables().getXmlElement("ResourceVariables",
                "ResourceInformation/ResourceVariables");

        if (resourceVariables != null) {
            for (IXml child = resourceVariables.getFirstChildElement(); child != null; child = child
                    .getNextSiblingElement()) {
                String infoVariableName = child.getText("LocaleInfoVarName");
                IXml localeInfo = webAppAccess.getVariables().getXml(infoVariableName);
                if (localeInfo != null) {
                    String language = localeInfo.getText("Language");
                    String country = localeInfo.getText("Country");
                    // Only language and country are compared, so the variant never triggers a
                    // reload.
                    if (!locale.getLanguage().equals(language) || !locale.getCountry().equals(country)) {

                        String resourceBundleName = localeInfo.getText("ResourceBundleName");
                        IXml xmlData = null;
                        try {
                            // Any failure in the load, including a missing bundle, is rethrown
                            // wrapped. That stops the remaining bundles from loading.
                            xmlData = (IXml) webAppAccess.callMethod("runtimeResourceHelper.getLocaleData",
                                    resourceBundleName, locale.getLanguage(), locale.getCountry());
                            String dataVariableName = child.getText("ResourceDataVarName");
                            webAppAccess.getVariables().setXml(dataVariableName, xmlData);
                        } catch (Throwable ex) {
                            throw new WrappedException(ex);
                        }
                        // The stored language and country change only after the new data has been
                        // stored.
                        localeInfo.setText("Language", locale.getLanguage());
                        localeInfo.setText("Country", locale.getCountry());
                    }
                }
            }
        }
    }

    /**
     * Resets the localization object variables after the locale changes.
     * 
     * @param webAppAccess
     *            is the access interface to the web app server
     */
    private void resetLJOs(WebAppAccess webAppAccess) {
        IXml ljoVariables = webAppAccess.getVariables().getXmlElement("ResourceVariables",
                "ResourceInformation/LocalizationObjects");
        if (ljoVariables != null) {
            for (IXml child = ljoVariables.getFirstChildElement(); child != null; child = child
                    .getNextSiblingElement()) {
                // Each child's text is a variable name. Unknown names are skipped, and known ones
                // are set to null.
                String variableName = child.getText();
                Variable variable = webAppAccess.getVariables().getVariable(variableName);
                if (variable != null) {
                    variable.setValue((Object) null);
                }
            }
        }
    }

    /**
     * Get the data from a resource bundle based on the specificed decriptors
     * for locale and country
     * 
     * @param bundleName
     *            is the name of the resource bundle
     * @param language
     *            is the language to use
     * @param country
     *            is the country for the resource
     * @return the xml data fof the locale
     * @throws MissingResourceException
     *             is thrown when the resource cannot be found
     */
    public IXml getLocaleData(String bundleName, String language, String country) throws MissingResourceException {
        // Always true, so every key passes through makeXmlElementName before becoming an element
        // name.
        final boolean forceValid = true;

        IXml localeData = XmlUtil.create("Data");

        LocalizedResourceBuilderBase localizedResourceBuilderBase = new LocalizedResourceBuilderBase();
        ResourceBundle bundle = localizedResourceBuilderBase.getResourceBundle(bundleName, language, country);

        Enumeration enumeration = bundle.getKeys();
        for (Iterator iterator = new Enumerator(enumeration); iterator.hasNext();) {
            String key = (String) iterator.next();
            Object value = bundle.getObject(key);

            if (value instanceof String) {
                String stringValue = (String) value;
                // Strings beginning with an XML declaration are parsed as XML. All other strings
                // are stored as element text.
                if (stringValue.startsWith("<?xml")) {
                    try {
                        IXml xml = XmlUtil.parseXml(stringValue);
                        // Values with multiple roots are logged as a failure
                        String rootName = xml.getName();
                        if (XmlUtil.hasMultipleRoots(stringValue, rootName)) {
                            String msg = com.valvatia.builders.webapp.Messages.getString("LocalizedResourceBuilder.0");
                            msg = StringUtil.printf(msg, key, rootName);
                            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
                        }
                        IXml child = localeData.addChildElement(forceValid ? makeXmlElementName(key) : key);
                        child.addChildElement(xml);
                    } catch (IOException e) {
                        String msg = StringUtil.printf(com.valvatia.builders.webapp.Messages.getString("LocalizedResourceBuilder.Error_parsing_resource_XML_for__24"),
                                key);
                        LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
                    }
                } else {
                    localeData.addChildWithText(forceValid ? makeXmlElementName(key) : key, stringValue);
                }
            } else if (value instanceof IXml) {
                // IXml values are added as a child of an element named after the converted key.
                IXml child = localeData.addChildElement(makeXmlElementName(key));
                child.addChildElement((IXml) value);
            } else {
                // Values of any other type are logged with their class and text and left out of
                // the result.
                String msg = StringUtil
                        .printf(com.valvatia.builders.webapp.Messages.getString("LocalizedResourceBuilder.Unhandled_type_building_resource_data___key__25"),
                                key, value.getClass(), value.toString());
                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
            }
        }

        return localeData;
    }

    /**
     * Make a valid XML element from a (probably invalid) key.
     * 
     * @param strName
     *            is the name of the document
     * @return a valid xml name
     */
    private static String makeXmlElementName(String strName) {
        // Delegates so keys here get the same element names as in LocalizedResourceBuilder.
        return LocalizedResourceBuilder.makeXmlElementName(strName);
    }
}
