// Stand-in for the content repository API: logs in to the in-memory repository.
package com.ibm.content.service;

import com.ibm.content.exception.LoginException;
import com.ibm.content.model.dataTypes.LoginContext;
import com.ibm.content.service.environment.Environment;

import javax.security.auth.Subject;

public class LoginService {

	/**
	 * A local login runs inside the server and is trusted: the password, realm and subject are
	 * not checked. A null user id logs in as the server, an empty one anonymously (read only).
	 */
	public LoginContext loginLocal(Environment environment, String userId, String password, String realm, Subject subject)
			throws LoginException {
		if (environment == null) {
			throw new LoginException("No environment to log in with");
		}
		return new LoginContext(environment, userId);
	}
}
