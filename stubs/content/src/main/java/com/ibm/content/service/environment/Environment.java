// Stand-in for the content repository API: the locale a login works in.
package com.ibm.content.service.environment;

import java.util.Locale;

public class Environment {
	private final Locale locale;

	Environment(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
