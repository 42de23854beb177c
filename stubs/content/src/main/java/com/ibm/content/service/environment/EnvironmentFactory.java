// Stand-in for the content repository API: makes the Environment of a login.
package com.ibm.content.service.environment;

import java.util.Locale;

public class EnvironmentFactory {
	private static final EnvironmentFactory INSTANCE = new EnvironmentFactory();

	public static EnvironmentFactory getInstance() {
		return INSTANCE;
	}

	public Environment createEnvironment() {
		return createEnvironment(Locale.getDefault());
	}

	public Environment createEnvironment(Locale locale) {
		return new Environment(locale);
	}
}
