// Stand-in for the content repository API: AccessDeniedException.
package com.ibm.content.exception;

public class AccessDeniedException extends ServiceException {
	public AccessDeniedException(String message) {
		super(message);
	}
}
