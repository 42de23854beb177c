package com.valvatia.util;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the per-package resource classes (the ...Res classes). A subclass is a singleton
 * that loads its bundle once and hands it out through static accessors.
 * <p>
 * A Res class that keeps its texts in its own contents table and whose callers call a static
 * getString (Res.getString(key)) extends this class instead of ListResourceBundle (whose
 * getString cannot be called statically), passes its table to {@link #BaseRes(Object[][])}
 * and declares: <code>static final Res theResObj = new Res(); private Res() { super(contents); }
 * public static String getString(String key) { return theResObj.res.getString(key); }</code>
 */
public class BaseRes
{
	/** the loaded bundle */
	protected ResourceBundle res;

	/** the locale of the loaded bundle */
	protected Locale locale;

	/**
	 * Loads the bundle of the given base name for the default locale.
	 */
	protected BaseRes(String bundleName)
	{
		res = ResourceBundle.getBundle(bundleName);
		locale = res.getLocale();
	}

	/**
	 * Makes the bundle from a contents table of key/value pairs, as a ListResourceBundle has it.
	 */
	protected BaseRes(final Object[][] contents)
	{
		res = new ListResourceBundle() {
			protected Object[][] getContents() {
				return contents;
			}
		};
		locale = res.getLocale();
	}
}
