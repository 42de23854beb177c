/*
 * Resolves a ResourceBundle for a bundle name, language and country. It tries ServiceClassLoader
 * first and, on MissingResourceException, the class loader of the caller's class; a second failure
 * propagates to the caller. LocaleAware bundles are given the same locale. The constants name the
 * LocaleInfo variable, the tag property and the webapp flag that LocalizedResourceBuilder shares.
 */
package com.valvatia.builders.webapp;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.locale.LocaleAware;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedResourceBuilderBase implements IExemplar {
	public static final String LOCALIZED_RESOURCE_VARIABLE = "Localized Resource Variable";
	public static final String LOCALIZEDRESOURCE_LOCALINFO_VARIABLE = "LocaleInfo";

	protected static final String DEFAULT_LOCALE_UNAVAILABLE = "valvatia.LocalizedResource_DefaultInfoUnavailable";

	public LocalizedResourceBuilderBase() {
		super();
	}

	public Object newInstance() {
		return new LocalizedResourceBuilderBase();
	}

	public ResourceBundle getResourceBundle(String bundleName, String language, String country) throws MissingResourceException {
		return getResourceBundle(bundleName, language, country, this);
	}

	/**
	 * The instance overload passes this, so a subclass's own class loader is the fallback.
	 */
	public static ResourceBundle getResourceBundle(String bundleName, String language, String country, Object caller) throws MissingResourceException {

		Locale locale = new Locale(language, country);
		ResourceBundle bundle = null;
		try {
			bundle = ServiceClassLoader.getResourceBundle(bundleName, locale);
		} catch (MissingResourceException e) {
			// fall back to the caller's classloader
			bundle = ResourceBundle.getBundle(bundleName, locale, caller.getClass().getClassLoader());
		}

		if (bundle != null && bundle instanceof LocaleAware) {
			((LocaleAware) bundle).setLocale(locale);
		}

		return bundle;
	}

}
