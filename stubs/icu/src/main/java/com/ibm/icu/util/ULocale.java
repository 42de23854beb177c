// Stand-in for the Unicode library's ULocale (never fetched), for the Eclipse bundles that call it.
// It hands on to java.util.Locale and its categories.
package com.ibm.icu.util;

import java.util.Locale;

public final class ULocale {

	public enum Category {
		DISPLAY, FORMAT;

		Locale.Category java() {
			return Locale.Category.valueOf(name());
		}
	}

	private final Locale locale;

	public ULocale(String localeId) {
		locale = Locale.forLanguageTag(localeId.replace('_', '-'));
	}

	private ULocale(Locale locale) {
		this.locale = locale;
	}

	public String getBaseName() {
		return locale.toString();
	}

	public static ULocale getDefault(Category category) {
		return new ULocale(Locale.getDefault(category.java()));
	}

	public static void setDefault(Category category, ULocale newLocale) {
		Locale.setDefault(category.java(), newLocale.locale);
	}
}
