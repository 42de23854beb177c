// Stand-in for the content repository API: who is logged in (see com.ibm.content.service.LoginService).
package com.ibm.content.model.dataTypes;

import com.ibm.content.exception.LoginException;
import com.ibm.content.service.environment.Environment;

public class LoginContext {
	private final Environment environment;
	private final String userId;

	/** A null user id is the local server identity; an empty one is anonymous. */
	public LoginContext(Environment environment, String userId) {
		this.environment = environment;
		this.userId = userId;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public boolean isAnonymous() {
		return "".equals(userId);
	}

	/** Throws LoginException where no one is logged in. */
	public static void check(LoginContext loginContext) throws LoginException {
		if (loginContext == null) {
			throw new LoginException("Not logged in to the content repository");
		}
	}
}
