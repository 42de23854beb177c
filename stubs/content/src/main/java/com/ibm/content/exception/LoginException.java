// Stand-in for the content repository API: LoginException.
package com.ibm.content.exception;

public class LoginException extends ServiceException {
	public LoginException(String message) {
		super(message);
	}
}
