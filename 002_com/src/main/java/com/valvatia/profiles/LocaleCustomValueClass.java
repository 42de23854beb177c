/*
 * Fills a profile's CountryCode and LanguageCode values from the request's locale, but only when
 * the caller passed no explicit profile name.
 */
package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class LocaleCustomValueClass implements ProfileUpdateValue {
	
	public static final String COUNTRY_CODE_ENTRY = "CountryCode";
	public static final String LANGUAGE_CODE_ENTRY = "LanguageCode";

	public void updateProfileValues(HttpServletRequest request, Profile profile, String transformationName, String strProfile, ModelInstanceCreator creator) {
		// If the user chose a profile themselves don't change anything
		if ((strProfile != null) && (strProfile.length() > 0)) {
			// An explicitly chosen profile keeps its stored values untouched.
			return;
		}
		
		Locale locale = request.getLocale();
		if (locale != null) {
			Iterator values = profile.getValues();
			while (values.hasNext()) {
				ProfileValue value = (ProfileValue) values.next();
				String entryname = value.getName();
				// Entry names match exactly and case-sensitively; other values are skipped.
				if (entryname.equals(COUNTRY_CODE_ENTRY)) {
					// A language-only locale such as "en" sets an empty country code.
					value.setData(locale.getCountry());
				} else if (entryname.equals(LANGUAGE_CODE_ENTRY)) {
					value.setData(locale.getLanguage());	
				}
			}
		}
		
	}

}
